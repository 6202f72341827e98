/*
 * Builds date criteria from the date NER and chunk spans, and treats a result that holds no single
 * date and no range as no criteria.
 */
package com.zoho.nlp.translation;

import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.datastructure.date.DateCriteria;
import com.zoho.nlp.translation.model.TranslationModelConstants;
import com.zoho.nlp.translation.translator.date.ExtractTemporalQueryDetails;

import opennlp.tools.util.Span;

/**
 * Date criteria: one date or range per chunk group; none when no date is read.
 */
public class TemporalEngine extends AbstractEngine {

    @Override
    public String getNLPCriteriaModel() {
        return TranslationModelConstants.TRANSLATION_DATE;
    }

    @Override
    protected StandardCriteria getCriteria(String rawCriteria, String[] tokens, Span[] namedEntitySpans, Span[] groupSpans) {
        // rawCriteria is not passed on, so only the tokens and spans decide the dates.
        DateCriteria criteria = new ExtractTemporalQueryDetails().extractDateCriteria(namedEntitySpans, groupSpans, tokens);
        // A null result is returned as null. A result with both arrays empty is also turned into
        // null, so callers see no criteria in both cases.
        if (criteria != null && criteria.getIndvDateCriteria().length == 0 && criteria.getDateRangeCriteria().length == 0) {
            return null;
        }
        return criteria;
    }
}
