package com.zoho.nlp.raz.complexqueries.interpretation;

import com.zoho.nlp.raz.complexqueries.ComplexQueryType;

/**
 * The output of a complex query answered by the forecast processor.
 */
public class ForecastQueryOutput extends ComplexQueryOutput {

    public ForecastQueryOutput() {
        super(ComplexQueryType.COMPLEX_QUERY_FORECAST);
    }
}
