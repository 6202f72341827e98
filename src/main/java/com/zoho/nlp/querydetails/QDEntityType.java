package com.zoho.nlp.querydetails;

/**
 * The kind of an entity found in a question (measure, dimension, criteria...). Each engine
 * provides its own set of kinds.
 */
public interface QDEntityType {
}
