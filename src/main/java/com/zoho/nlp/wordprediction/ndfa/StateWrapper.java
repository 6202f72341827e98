package com.zoho.nlp.wordprediction.ndfa;

/**
 * A state token of a template with the result of NDFAUtil.validateState: whether it is allowed
 * here, and the state codes (itself and its synonyms) it stands for.
 */
public class StateWrapper {

    private final String state;
    private Boolean validState;
    private String[] refinedState;

    public StateWrapper(String state) {
        this.state = state;
        this.validState = Boolean.FALSE;
        this.refinedState = new String[]{state};
    }

    public String getState() {
        return state;
    }

    public Boolean isValidState() {
        return validState;
    }

    public void setValidState(Boolean validState) {
        this.validState = validState;
    }

    public String[] getRefinedState() {
        return refinedState;
    }

    public void setRefinedState(String[] refinedState) {
        this.refinedState = refinedState;
    }
}
