/*
 * Builds top/bottom criteria from the NER spans, chunk spans and tokens of the criteria.
 */
package com.zoho.nlp.translation;

import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.model.TranslationModelConstants;
import com.zoho.nlp.translation.translator.topbot.ExtractTopBottomQueryDetails;

import opennlp.tools.util.Span;

/**
 * Top/bottom criteria ("top 5", "bottom 10 %").
 */
public class TopBottomEngine extends AbstractEngine {

    @Override
    public String getNLPCriteriaModel() {
        return TranslationModelConstants.TRANSLATION_TOPBOTTOMCRITERIA;
    }

    @Override
    protected StandardCriteria getCriteria(String rawCriteria, String[] tokens, Span[] namedEntitySpans, Span[] groupSpans) {
        // rawCriteria is not used here, so the values come from the tokens and not from the user's
        // casing.
        return new ExtractTopBottomQueryDetails().extractTopBottomCriteria(namedEntitySpans, groupSpans, tokens);
    }
}
