/*
 * Holds the inputs for a seasonality computation of one measure over one dimension, plus a
 * seasonality configuration. The filter criteria and engine configuration go to ComputationParams.
 * Every field is fixed at construction and exposed only through getters.
 */
package com.zoho.nlp.computationengine.params;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.SeasonalityConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;

public class SeasonalityParams extends ComputationParams
{
    private ComputationMeasure measure;
    private ComputationDimension dimension;
    private SeasonalityConfiguration seasonalityConfiguration;

    /**
     * When no seasonality configuration is given, a new one is built with the no-argument
     * SeasonalityConfiguration constructor, so getSeasonalityConfiguration is non-null on this
     * path.
     */
    public SeasonalityParams(ComputationMeasure measure, ComputationDimension dimension,
                                   ComputationCriteria[] filterCriteria,
                                   CEConfiguration cNEngineConfiguration)
    {
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.dimension = dimension;
        this.seasonalityConfiguration = new SeasonalityConfiguration();
    }

    /**
     * Keeps the given configuration as is, so passing null here makes getSeasonalityConfiguration
     * return null.
     */
    public SeasonalityParams(ComputationMeasure measure, ComputationDimension dimension,
                                   ComputationCriteria[] filterCriteria,
                                   SeasonalityConfiguration seasonalityConfiguration,
                                   CEConfiguration cNEngineConfiguration)
    {
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.dimension = dimension;
        this.seasonalityConfiguration = seasonalityConfiguration;
    }

    public ComputationMeasure getMeasure()
    {
        return this.measure;
    }

    public ComputationDimension getDimension()
    {
        return this.dimension;
    }

    public SeasonalityConfiguration getSeasonalityConfiguration()
    {
        return this.seasonalityConfiguration;
    }
}
