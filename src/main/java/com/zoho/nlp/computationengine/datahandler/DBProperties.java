package com.zoho.nlp.computationengine.datahandler;

/**
 * Where a data processor finds its data. Each store has its own subclass.
 */
public abstract class DBProperties {
}
