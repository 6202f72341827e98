package com.zoho.nlp.raz.conversation.skills;

/**
 * One form-handler entry of a skill in the conversation skills XML: the entity the form asks
 * for, the message that asks for it and how many times it is asked.
 */
public class FormHolder {

    private String entityName;
    private String response;
    private int limit;

    public FormHolder(String entityName, String response, int limit) {
        this.entityName = entityName;
        this.response = response;
        this.limit = limit;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getResponse() {
        return response;
    }

    public int getLimit() {
        return limit;
    }
}
