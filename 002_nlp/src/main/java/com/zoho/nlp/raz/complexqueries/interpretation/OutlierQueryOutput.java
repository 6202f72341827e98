package com.zoho.nlp.raz.complexqueries.interpretation;

import com.zoho.nlp.raz.complexqueries.ComplexQueryType;

/**
 * The output of a complex query answered by the outlier processor.
 */
public class OutlierQueryOutput extends ComplexQueryOutput {

    public OutlierQueryOutput() {
        super(ComplexQueryType.COMPLEX_QUERY_OUTLIER);
    }
}
