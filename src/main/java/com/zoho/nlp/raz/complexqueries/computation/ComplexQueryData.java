package com.zoho.nlp.raz.complexqueries.computation;

import com.zoho.nlp.computationengine.ComputationResult;

/**
 * What a complex query processor computed for a question: the computation engine's result, and
 * the index of the validation error message when the question failed validation (null or 0 when
 * it passed).
 */
public abstract class ComplexQueryData {

    private final ComputationResult computationResult;
    private Integer errorMessageIndex;

    protected ComplexQueryData(ComputationResult computationResult) {
        this.computationResult = computationResult;
    }

    public ComputationResult getComputationResult() {
        return computationResult;
    }

    public Integer getErrorMessageIndex() {
        return errorMessageIndex;
    }

    public void setErrorMessageIndex(Integer errorMessageIndex) {
        this.errorMessageIndex = errorMessageIndex;
    }
}
