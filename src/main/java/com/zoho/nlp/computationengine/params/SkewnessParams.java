/*
 * Carries one measure, the dimension it is grouped by and a skewness configuration for a skewness
 * request. The filters and engine configuration are passed to ComputationParams. Each getter
 * returns its stored reference.
 */
package com.zoho.nlp.computationengine.params;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.SkewnessConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;

/**
 * Inputs for the skewness of one measure grouped by a dimension. Fields are set only in a constructor.
 */
public class SkewnessParams extends ComputationParams
{
    private final ComputationMeasure measure;
    /**
     * The dimension that groups the measure's values, read through getGroupByDimension. The
     * constructor does not check it for null.
     */
    private final ComputationDimension groupByDimension;
    private final SkewnessConfiguration skewnessConfiguration;

    /**
     * The skewness configuration is the last argument, after the engine configuration. Neither is
     * checked.
     */
    public SkewnessParams(ComputationMeasure measure, ComputationDimension groupByDimension, ComputationCriteria[] filterCriteria, CEConfiguration cNEngineConfiguration, SkewnessConfiguration skewnessConfiguration)
    {
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.groupByDimension = groupByDimension;
        this.skewnessConfiguration = skewnessConfiguration;
    }

    public ComputationMeasure getMeasure()
    {
        return this.measure;
    }

    public ComputationDimension getGroupByDimension()
    {
        return this.groupByDimension;
    }

    public SkewnessConfiguration getSkewnessConfiguration()
    {
        return this.skewnessConfiguration;
    }
}
