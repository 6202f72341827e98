/*
 * Carries a response string, a JSON metadata object and an optional view id as a SkillResponse.
 * All three are set once in a constructor and are only read after that.
 */
package com.zoho.nlp.conversation.context;

import org.json.JSONObject;

public class ComplexSkillResponse extends SkillResponse {
    private final String response;
    private final JSONObject meta;

    private final Long viewId;

    /**
     * Sets viewId to null, so getViewId returns null for responses built without a view.
     */
    public ComplexSkillResponse(String response, JSONObject meta){
        this.response = response;
        this.meta = meta;
        this.viewId = null;
    }

    public ComplexSkillResponse(String response, JSONObject meta, Long viewId){
        this.response = response;
        this.meta = meta;
        this.viewId = viewId;
    }

    public String getResponse() {
        return response;
    }

    public JSONObject getMeta() {
        return meta;
    }

    public Long getViewId() {
        return viewId;
    }
}
