package com.zoho.nlp.raz.autosuggestion.suggester.criteria;

import com.zoho.nlp.raz.autosuggestion.ASEngineConstants;

/**
 * Suggests the top/bottom criteria for the "topbottom" template token.
 */
public class TopBottomCriteriaSuggester {

    /**
     * A copy of the initial top/bottom criteria, so callers may change it.
     */
    public static String[] getTopBotCriteria() {
        return ASEngineConstants.INITIAL_TOPBOTTOM_CRITERIA.clone();
    }
}
