/*
 * Carries one measure, one dimension and a threshold configuration for a threshold request,
 * passing the filters and engine configuration to ComputationParams. The getters return the stored
 * references.
 */
package com.zoho.nlp.computationengine.params;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.ThresholdConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;

/**
 * Inputs for the comparison of one measure over a dimension with a threshold. Fields are set only in a constructor.
 */
public class ThresholdParams extends ComputationParams
{
    private final ComputationMeasure measure;
    private final ComputationDimension dimension;
    /**
     * Holds whatever the caller passed. This class reads nothing from it, so the threshold
     * settings are interpreted only by code that calls getThresholdConfiguration.
     */
    private final ThresholdConfiguration thresholdConfiguration;

    /**
     * Arguments are stored without checks, so a null for any of them is kept and returned by its
     * getter.
     */
    public ThresholdParams(ComputationMeasure measure, ComputationDimension dimension, ComputationCriteria[] filterCriteria, CEConfiguration cNEngineConfiguration, ThresholdConfiguration thresholdConfiguration)
    {
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.dimension = dimension;
        this.thresholdConfiguration = thresholdConfiguration;
    }

    public ComputationMeasure getMeasure()
    {
        return this.measure;
    }

    public ComputationDimension getDimension()
    {
        return this.dimension;
    }

    public ThresholdConfiguration getThresholdConfiguration()
    {
        return this.thresholdConfiguration;
    }
}
