package com.zoho.nlp.computationengine.dataprocessor;

import com.zoho.nlp.computationengine.datahandler.DBProperties;
import com.zoho.nlp.insights.trace.InsightsTracer;

/**
 * A data processor that queries SQLite. It holds the connection properties and the tracer that
 * counts the queries it runs; without a given tracer it uses a fresh one.
 */
public abstract class CESQLiteDataProcessor extends CEDataProcessor {

    private DBProperties properties;
    private final InsightsTracer insightsTracer;

    public CESQLiteDataProcessor(DBProperties properties, InsightsTracer insightsTracer) {
        this.properties = properties;
        this.insightsTracer = insightsTracer != null ? insightsTracer : new InsightsTracer();
    }

    public CESQLiteDataProcessor(DBProperties properties) {
        this(properties, null);
    }

    public CESQLiteDataProcessor(InsightsTracer insightsTracer) {
        this(null, insightsTracer);
    }

    public CESQLiteDataProcessor() {
        this(null, null);
    }

    public DBProperties getProperties() {
        return properties;
    }

    public void setProperties(DBProperties properties) {
        this.properties = properties;
    }

    public InsightsTracer getInsightsTracer() {
        return insightsTracer;
    }
}
