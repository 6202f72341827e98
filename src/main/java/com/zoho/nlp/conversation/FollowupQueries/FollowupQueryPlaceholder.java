package com.zoho.nlp.conversation.FollowupQueries;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A placeholder of a followup query pattern: its type, the whitespace-token span it covers (start
 * inclusive, end exclusive) and the key whose enum value fills it.
 */
public class FollowupQueryPlaceholder {

    @JsonProperty("type")
    private final FollowupQueryPlaceholderType type;

    @JsonProperty("start")
    private final int start;

    @JsonProperty("end")
    private final int end;

    @JsonProperty("key")
    private final String key;

    @JsonCreator
    public FollowupQueryPlaceholder(@JsonProperty("type") FollowupQueryPlaceholderType type, @JsonProperty("start") int start,
            @JsonProperty("end") int end, @JsonProperty("key") String key) {
        this.type = type;
        this.start = start;
        this.end = end;
        this.key = key;
    }

    public FollowupQueryPlaceholderType getType() {
        return type;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getKey() {
        return key;
    }
}
