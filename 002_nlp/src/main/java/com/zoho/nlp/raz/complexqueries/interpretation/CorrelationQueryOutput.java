package com.zoho.nlp.raz.complexqueries.interpretation;

import com.zoho.nlp.raz.complexqueries.ComplexQueryType;

/**
 * The output of a complex query answered by the correlation processor.
 */
public class CorrelationQueryOutput extends ComplexQueryOutput {

    public CorrelationQueryOutput() {
        super(ComplexQueryType.COMPLEX_QUERY_CORRELATION);
    }
}
