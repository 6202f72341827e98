/*
 * Pairs a template string with a count of how many placeholders of each type it uses.
 */
package com.zoho.nlp.conversation.SuggestedQueries;

import java.util.HashMap;
import java.util.Map;

public class TemplatePlaceHolderType {

    String template = null;
    Map<PlaceHolderType, Integer> placeHoldersUsed = new HashMap<>();

    /**
     * Increments the count for the type, starting from 0, so adding MEASURE twice gives
     * {MEASURE=2}.
     */
    public void addPlaceHolder(PlaceHolderType type) {
        placeHoldersUsed.put(type, placeHoldersUsed.getOrDefault(type,0)+1);
    }

    public String getTemplate() {
        return template;
    }

    public Map<PlaceHolderType, Integer> getPlaceHoldersUsed() {
        return placeHoldersUsed;
    }

    public void setTemplate(String template){
        this.template = template;
    }
}
