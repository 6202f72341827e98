package com.zoho.nlp.computationengine.params;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;

/**
 * Inputs for the count or distinct count of one measure, per value of a dimension. Fields are set only in a constructor.
 */
public class CountParams extends ComputationParams
{
    private final ComputationMeasure measure;
    private final ComputationDimension dimension;

    public CountParams(ComputationMeasure measure, ComputationDimension dimension, ComputationCriteria[] filterCriteria, CEConfiguration cNEngineConfiguration)
    {
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.dimension = dimension;
    }

    public ComputationMeasure getMeasure()
    {
        return this.measure;
    }

    public ComputationDimension getDimension()
    {
        return this.dimension;
    }
}
