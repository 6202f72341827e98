package com.zoho.nlp.raz.complexqueries.interpretation;

import com.zoho.nlp.raz.complexqueries.ComplexQueryType;

/**
 * The output of a complex query answered by the diagnosis processor.
 */
public class DiagnosisQueryOutput extends ComplexQueryOutput {

    public DiagnosisQueryOutput() {
        super(ComplexQueryType.COMPLEX_QUERY_DIAGNOSIS);
    }
}
