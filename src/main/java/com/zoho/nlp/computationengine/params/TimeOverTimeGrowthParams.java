/*
 * Carries one measure, one dimension and a GrowthConfiguration for a period-over-period growth
 * request, passing the filters and engine configuration to ComputationParams. Compared with
 * GrowthParams, the extra configuration is the only difference in what it stores.
 */
package com.zoho.nlp.computationengine.params;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.GrowthConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;

/**
 * Inputs for the period-over-period growth of one measure over a date dimension. Fields are set only in a constructor.
 */
public class TimeOverTimeGrowthParams extends ComputationParams
{
    private final ComputationMeasure measure;
    private final ComputationDimension dimension;
    /**
     * Typed as GrowthConfiguration, though the field and its getter are named for time-over-time
     * growth. It is stored and returned without checks.
     */
    private final GrowthConfiguration timeOverTimeGrowthConfiguration;

    /**
     * The configuration comes last, after the engine configuration. No argument is checked for
     * null.
     */
    public TimeOverTimeGrowthParams(ComputationMeasure measure, ComputationDimension dimension, ComputationCriteria[] filterCriteria, CEConfiguration cNEngineConfiguration, GrowthConfiguration timeOverTimeGrowthConfiguration)
    {
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.dimension = dimension;
        this.timeOverTimeGrowthConfiguration = timeOverTimeGrowthConfiguration;
    }

    public ComputationMeasure getMeasure()
    {
        return this.measure;
    }

    public ComputationDimension getDimension()
    {
        return this.dimension;
    }

    public GrowthConfiguration getTimeOverTimeGrowthConfiguration()
    {
        return this.timeOverTimeGrowthConfiguration;
    }
}
