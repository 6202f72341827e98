package com.zoho.nlp.computationengine.params;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;

/**
 * Inputs for the coefficient of variation of one measure over a primary dimension, per value of a secondary one. Fields are set only in a constructor.
 */
public class CategoryCoEffVariationParams extends ComputationParams
{
    private final ComputationMeasure measure;
    private final ComputationDimension primaryDimension;
    private final ComputationDimension secondaryDimension;

    public CategoryCoEffVariationParams(ComputationMeasure measure, ComputationDimension primaryDimension, ComputationDimension secondaryDimension, ComputationCriteria[] filterCriteria, CEConfiguration cNEngineConfiguration)
    {
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.primaryDimension = primaryDimension;
        this.secondaryDimension = secondaryDimension;
    }

    public ComputationMeasure getMeasure()
    {
        return this.measure;
    }

    public ComputationDimension getPrimaryDimension()
    {
        return this.primaryDimension;
    }

    public ComputationDimension getSecondaryDimension()
    {
        return this.secondaryDimension;
    }
}
