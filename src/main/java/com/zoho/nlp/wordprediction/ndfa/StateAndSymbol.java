package com.zoho.nlp.wordprediction.ndfa;

/**
 * A state token of a template and the symbol typed after it, or null when none follows.
 */
public class StateAndSymbol {

    private final String state;
    private final String symbol;

    public StateAndSymbol(String state, String symbol) {
        this.state = state;
        this.symbol = symbol;
    }

    public String getState() {
        return state;
    }

    public String getSymbol() {
        return symbol;
    }
}
