package com.zoho.nlp.wordprediction;

/**
 * Where the cursor stands in the typed query: after a space (the last word is complete), at the
 * end of the text suggestions are asked after, or elsewhere.
 */
public enum QueryCursorPos {
    QUERY_ENDS_WITH_SPACE,
    QUERY_SUGGESTIONAFTER_EQUAL,
    QUERY_SUGGESTIONAFTER_NOT_EQUAL
}
