package com.zoho.nlp.conversation.SuggestedQueries;

import java.util.ArrayList;
import java.util.List;

/**
 * A suggested-query pattern such as "total ${measure} by ${tablename}", with the placeholders
 * found in it.
 */
public class Template {
    private final String pattern;
    private final List<Placeholder> placeholders;

    public Template(String pattern) {
        this.pattern = pattern;
        this.placeholders = new ArrayList<>();
    }

    public void addPlaceHolder(Placeholder placeholder) {
        placeholders.add(placeholder);
    }

    public String getPattern() {
        return pattern;
    }

    public List<Placeholder> getPlaceholders() {
        return placeholders;
    }
}
