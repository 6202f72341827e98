package com.zoho.nlp.translation;

import com.zoho.nlp.translation.model.TranslationModelConstants;

/**
 * Several dates in one criteria ("january and march 2024"): the date translation over the models
 * trained for several dates.
 */
public class MultiDateCriteriaEngine extends TemporalEngine {

    @Override
    public String getNLPCriteriaModel() {
        return TranslationModelConstants.TRANSLATION_MULTIDATECRITERIA;
    }
}
