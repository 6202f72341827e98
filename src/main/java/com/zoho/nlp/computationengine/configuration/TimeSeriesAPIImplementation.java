/*
 * Two implementation choices carried by the time-series configurations.
 */
package com.zoho.nlp.computationengine.configuration;

public enum TimeSeriesAPIImplementation {
    DEFAULT,
    SERVICE
}
