package com.zoho.nlp.computationengine.configuration;

/**
 * Creates the data processor configuration. The data lives in in-memory SQLite tables, so the
 * configuration is the in-memory one.
 */
public class DataProcessorConfigFactory {

    public static DataProcessorConfig getDataProcessorConfig() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        return new InmemoryDataProcessorConfig();
    }
}
