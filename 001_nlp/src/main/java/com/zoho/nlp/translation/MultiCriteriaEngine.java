package com.zoho.nlp.translation;

import com.zoho.nlp.translation.model.TranslationModelConstants;

/**
 * Several values in one criteria ("east, west and north"): read as string criteria over the
 * models trained for several criteria.
 */
public class MultiCriteriaEngine extends StringEngine {

    @Override
    public String getNLPCriteriaModel() {
        return TranslationModelConstants.TRANSLATION_MULTICRITERIA;
    }
}
