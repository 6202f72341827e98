package com.zoho.nlp.computationengine.configuration;

import com.zoho.nlp.exception.NLPException;

/**
 * One date grouping: turns epoch milliseconds into the grouping's key, and gives the SQLite
 * expression that computes that key from a column of epoch milliseconds.
 */
public abstract class DateOperation {

    public abstract String convert(String timeInMillis, CEConfiguration cEConfiguration) throws NLPException;

    public abstract String getSqliteFunction(String columnName, CEConfiguration cEConfiguration);

    /**
     * The time zone of the request, or the default one.
     */
    protected static java.util.TimeZone getTimeZone(CEConfiguration cEConfiguration) {
        return cEConfiguration != null && cEConfiguration.getTimeZone() != null ? cEConfiguration.getTimeZone() : java.util.TimeZone.getDefault();
    }
}
