package com.zoho.nlp.computationengine.dataprocessor;

import com.zoho.nlp.insights.trace.InsightsTracer;

/**
 * The SQLite processor over the in-memory tables that the in-memory data operator fills. Its
 * connection properties are set by that operator.
 */
public class CEInmemoryDataProcessor extends CESQLiteDataProcessorImpl {

    public CEInmemoryDataProcessor(InsightsTracer insightsTracer) {
        super(insightsTracer);
    }

    /**
     * A new processor per call, so each ComputationEngine has its own connection.
     */
    public static CEInmemoryDataProcessor getInstance(InsightsTracer insightsTracer) {
        return new CEInmemoryDataProcessor(insightsTracer);
    }
}
