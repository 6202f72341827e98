/*
 * Carries one measure, one date dimension and a trend configuration for a trend request, passing
 * the filters and engine configuration to ComputationParams. CategoryTrendParams carries the same
 * kinds of values plus a group dimension and a category configuration.
 */
package com.zoho.nlp.computationengine.params;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.TrendConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;

/**
 * Inputs for the trend of one measure over a date dimension. Fields are set only in a constructor.
 */
public class TrendParams extends ComputationParams
{
    private final ComputationMeasure measure;
    /**
     * Named dateDimension here but dimension in CategoryTrendParams. The type is the same, and the
     * constructor does not check that it is a date.
     */
    private final ComputationDimension dateDimension;
    private final TrendConfiguration trendConfiguration;

    public TrendParams(ComputationMeasure measure, ComputationDimension dateDimension, ComputationCriteria[] filterCriteria, CEConfiguration cNEngineConfiguration, TrendConfiguration trendConfiguration)
    {
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.dateDimension = dateDimension;
        this.trendConfiguration = trendConfiguration;
    }

    public ComputationMeasure getMeasure()
    {
        return this.measure;
    }

    public ComputationDimension getDateDimension()
    {
        return this.dateDimension;
    }

    public TrendConfiguration getTrendConfiguration()
    {
        return this.trendConfiguration;
    }
}
