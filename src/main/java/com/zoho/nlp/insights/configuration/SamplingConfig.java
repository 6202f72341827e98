/*
 * Bundles a sampling request: the column to sample on, the target sample size and the algorithm to
 * use. All three are fixed at construction.
 */
package com.zoho.nlp.insights.configuration;

import com.zoho.nlp.insights.dataholder.SamplingColumn;

public class SamplingConfig {
    /**
     * STRATIFIED_SAMPLING is the only constant, so it is the only non-null value samplingAlgorithm
     * can hold.
     */
    public enum SamplingAlgorithm {
        STRATIFIED_SAMPLING
    }
    private final SamplingColumn samplingColumn;
    /**
     * Boxed, so it may be null; nothing here checks its range.
     */
    private final Integer sampleSize;
    private final SamplingAlgorithm samplingAlgorithm;

    public SamplingConfig(SamplingColumn samplingColumn, Integer sampleSize, SamplingAlgorithm samplingAlgorithm) {
        this.samplingColumn = samplingColumn;
        this.sampleSize = sampleSize;
        this.samplingAlgorithm = samplingAlgorithm;
    }

    public SamplingColumn getSamplingColumn() {
        return samplingColumn;
    }

    public Integer getSampleSize() {
        return sampleSize;
    }

    public SamplingAlgorithm getSamplingAlgorithm() {
        return samplingAlgorithm;
    }
}
