package com.zoho.nlp.querydetails.analytics;

import com.zoho.nlp.querydetails.QDEntityType;

/**
 * Kinds of entity the analytics engine finds in a question. Stored conversations hold the
 * ordinal, so the order must not change.
 */
public enum RAZQDEntityType implements QDEntityType {
    MEASURE,
    DIMENSION,
    CRITERIA,
    FORECAST,
    TREND,
    RECOMMENDATION,
    CORRELATION;

    /**
     * All kinds in ordinal order, typed as the common interface.
     */
    public static QDEntityType[] getAllValues() {
        return values();
    }
}
