package com.zoho.nlp.raz.complexqueries.interpretation;

import com.zoho.nlp.raz.complexqueries.ComplexQueryType;

/**
 * The output of a complex query answered by the recommendation processor.
 */
public class RecommendationQueryOutput extends ComplexQueryOutput {

    public RecommendationQueryOutput() {
        super(ComplexQueryType.RECOMMENDATION);
    }
}
