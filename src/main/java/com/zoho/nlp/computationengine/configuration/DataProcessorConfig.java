package com.zoho.nlp.computationengine.configuration;

/**
 * Per-call settings a data processor needs to run a query. Each processor kind has its own
 * subclass.
 */
public abstract class DataProcessorConfig {
}
