package com.zoho.nlp.data;

/**
 * Data a data provider returns for a request. Each layout of the data has its own subclass.
 */
public abstract class RAZData {
}
