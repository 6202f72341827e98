/*
 * Holds a display style and a list of strings, and serialises them as JSON under ALT_TOKEN_STYLE
 * (the enum constant name) and ALT_TOKEN_VALUES.
 */
package com.zoho.nlp.insights.narration;

import org.json.JSONArray;
import org.json.JSONObject;

public class AltToken {
    public enum Style {
        ORDERED_LIST,
        UNORDERED_LIST,
        TEXT,
    }

    private final Style style;
    private final String[] values;

    /**
     * With no values, the array is empty and getJSON writes an empty list. A null array makes
     * getJSON throw NullPointerException.
     */
    public AltToken(Style style, String... values) {
        this.style = style;
        this.values = values;
    }

    public JSONObject getJSON() {
        JSONObject jsonObject = new JSONObject();
        JSONArray valueArray = new JSONArray();
        for (String value : values) {
            valueArray.put(value);
        }
        jsonObject.put("ALT_TOKEN_STYLE", style.name());
        jsonObject.put("ALT_TOKEN_VALUES", valueArray);
        return jsonObject;
    }

    /**
     * Returns the stored array itself, so a caller's changes show up in later getJSON and toString
     * output.
     */
    public String[] getValues() {
        return values;
    }

    @Override
    public String toString() {
        return getJSON().toString();
    }
}
