package com.zoho.nlp.conversation.SuggestedQueries;

/**
 * A placeholder of a template pattern: its type and the token span it covers (start inclusive,
 * end exclusive).
 */
public class Placeholder {
    private final PlaceHolderType type;
    private final int start;
    private final int end;

    public Placeholder(PlaceHolderType type, int start, int end) {
        this.type = type;
        this.start = start;
        this.end = end;
    }

    public PlaceHolderType getType() {
        return type;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
