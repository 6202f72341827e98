package com.zoho.nlp.translation;

import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.model.TranslationModelConstants;
import com.zoho.nlp.translation.translator.string.ExtractStringQueryDetails;

import opennlp.tools.util.Span;

/**
 * String criteria ("is East", "starts with A"). The values are cut from the criteria as the user
 * typed it, so they keep their case.
 */
public class StringEngine extends AbstractEngine {

    @Override
    public String getNLPCriteriaModel() {
        return TranslationModelConstants.TRANSLATION_STRINGCRITERIA;
    }

    @Override
    protected StandardCriteria getCriteria(String rawCriteria, String[] tokens, Span[] namedEntitySpans, Span[] groupSpans) {
        return new ExtractStringQueryDetails().extractStringCriteria(namedEntitySpans, groupSpans, tokens, rawCriteria);
    }
}
