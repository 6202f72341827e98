/*
 * Carries the inputs for a top-values request: one measure, one dimension, how many values to
 * return and whether to include null values. The filters and engine configuration are passed to
 * ComputationParams. The count and the flag are boxed types, so either may be null.
 */
package com.zoho.nlp.computationengine.params;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;

/**
 * Inputs for the values of a dimension that hold the most of one measure. Fields are set only in a constructor.
 */
public class TopDataFinderParams extends ComputationParams
{
    private final ComputationMeasure measure;
    private final ComputationDimension dimension;
    /**
     * No range is enforced here; a zero, negative or null count is stored as given.
     */
    private final Integer noOfValues;
    private final Boolean includeNullValues;

    public TopDataFinderParams(ComputationMeasure measure, ComputationDimension dimension, ComputationCriteria[] filterCriteria, CEConfiguration cNEngineConfiguration, Integer noOfValues, Boolean includeNullValues)
    {
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.dimension = dimension;
        this.noOfValues = noOfValues;
        this.includeNullValues = includeNullValues;
    }

    public ComputationMeasure getMeasure()
    {
        return this.measure;
    }

    public ComputationDimension getDimension()
    {
        return this.dimension;
    }

    public Integer getNoOfValues()
    {
        return this.noOfValues;
    }

    /**
     * Named without a get prefix. A caller that unboxes a null result to boolean gets a
     * NullPointerException.
     */
    public Boolean includeNullValues()
    {
        return this.includeNullValues;
    }
}
