/*
 * Carries the measures to correlate, the dimension they are compared over and a correlation
 * configuration, with the filters and engine configuration passed to ComputationParams. Measures
 * arrive either as an array or as a pair. The pair constructor turns the pair into an array and
 * delegates, so both paths end in the same stored state.
 */
package com.zoho.nlp.computationengine.params;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CorrelationConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.dataholder.Pair;

/**
 * Inputs for the correlation of measures over one dimension. Fields are set only in a constructor.
 */
public class CorrelationParams extends ComputationParams
{
    /**
     * Holds the caller's array reference. Its length is not checked, so it may hold any number of
     * measures, including none, or be null.
     */
    private final ComputationMeasure[] measures;
    private final ComputationDimension dimension;
    private final CorrelationConfiguration correlationConfiguration;

    public CorrelationParams(ComputationMeasure[] measures, ComputationDimension dimension, ComputationCriteria[] filterCriteria, CEConfiguration cNEngineConfiguration, CorrelationConfiguration correlationConfiguration)
    {
        super(filterCriteria, cNEngineConfiguration);
        this.measures = measures;
        this.dimension = dimension;
        this.correlationConfiguration = correlationConfiguration;
    }

    /**
     * The two measures of the pair, first and second.
     */
    public CorrelationParams(Pair<ComputationMeasure, ComputationMeasure> measurePair, ComputationDimension dimension, ComputationCriteria[] filterCriteria, CEConfiguration cNEngineConfiguration, CorrelationConfiguration correlationConfiguration)
    {
        // Builds a new two-element array with the first measure at index 0 and the second at index
        // 1. A null measurePair throws NullPointerException here, before any field is set.
        this(new ComputationMeasure[] {measurePair.getFirst(), measurePair.getSecond()}, dimension, filterCriteria, cNEngineConfiguration, correlationConfiguration);
    }

    public ComputationMeasure[] getMeasures()
    {
        return this.measures;
    }

    public ComputationDimension getDimension()
    {
        return this.dimension;
    }

    public CorrelationConfiguration getCorrelationConfiguration()
    {
        return this.correlationConfiguration;
    }
}
