/*
 * Contract for turning fetched complex query data and the extracted query details into a
 * ComplexQueryResult, under a given configuration.
 */
package com.zoho.nlp.raz.complexqueries1.interpretation;

import com.zoho.nlp.raz.complexqueries1.ComplexQueryConfiguration;
import com.zoho.nlp.raz.complexqueries1.ComplexQueryResult;
import com.zoho.nlp.raz.complexqueries1.extraction.ComplexQueryDetails;
import com.zoho.nlp.raz.complexqueries1.visualization.ComplexQueryData;

public interface ComplexQueryInterpreter {
    /**
     * Receives both the data arrays and the details array in one call, so a single result is
     * produced for the whole set.
     */
    public ComplexQueryResult interpret(ComplexQueryData complexQueryData[], ComplexQueryDetails[] complexQueryDetails, ComplexQueryConfiguration complexQueryConfiguration);
}
