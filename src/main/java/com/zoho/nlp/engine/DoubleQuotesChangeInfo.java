package com.zoho.nlp.engine;

/**
 * How many tokens a quoted value shifted at one token position when its words were joined into
 * one token: before the position, at it, and after it. Used to move NER and auto-suggest spans
 * between the joined and the original token lists.
 */
public class DoubleQuotesChangeInfo {

    final int previousChange;
    final int currentChange;
    final int nextChange;

    public DoubleQuotesChangeInfo(int previousChange, int currentChange, int nextChange) {
        this.previousChange = previousChange;
        this.currentChange = currentChange;
        this.nextChange = nextChange;
    }
}
