/*
 * Common contract by which each concept's settings render themselves as one JSON object.
 */
package com.zoho.nlp.raz.complexqueries1.extraction.configuration;

import org.json.JSONObject;

public interface ConceptConfiguration {
    JSONObject toJSON();
}
