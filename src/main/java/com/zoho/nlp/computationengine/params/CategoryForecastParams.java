/*
 * Holds the inputs for a forecast that is split by a grouping dimension. These are a measure, a
 * dimension, a group dimension, a category configuration and a forecast configuration. The filter
 * criteria and engine configuration are passed up to ComputationParams. Every field is set once in
 * a constructor and only read back through getters, since the class has no setters. The two
 * constructors differ only in where the forecast configuration comes from.
 */
package com.zoho.nlp.computationengine.params;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.ForecastConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;

public class CategoryForecastParams extends ComputationParams
{
    private ComputationMeasure measure;
    private ComputationDimension dimension;
    private ComputationDimension groupDimension;
    private CategoryConfiguration categoryConfiguration;
    private ForecastConfiguration forecastConfiguration;

    /**
     * Used when the caller has no forecast settings. The forecast configuration is then a fresh
     * ForecastConfiguration from its no-argument constructor, so getForecastConfiguration is never
     * null on this path.
     */
    public CategoryForecastParams(ComputationMeasure measure, ComputationDimension dimension,
                                        ComputationDimension groupDimension, ComputationCriteria[] filterCriteria,
                                        CEConfiguration cNEngineConfiguration,
                                        CategoryConfiguration categoryConfiguration)
    {
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.dimension = dimension;
        this.groupDimension = groupDimension;
        this.categoryConfiguration = categoryConfiguration;
        this.forecastConfiguration = new ForecastConfiguration();
    }

    /**
     * Takes the forecast configuration as an extra argument between filterCriteria and the engine
     * configuration. It is stored as given, so a null argument leaves getForecastConfiguration
     * returning null.
     */
    public CategoryForecastParams(ComputationMeasure measure, ComputationDimension dimension,
                                        ComputationDimension groupDimension, ComputationCriteria[] filterCriteria,
                                        ForecastConfiguration forecastConfiguration,
                                        CEConfiguration cNEngineConfiguration,
                                        CategoryConfiguration categoryConfiguration)
    {
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.dimension = dimension;
        this.groupDimension = groupDimension;
        this.categoryConfiguration = categoryConfiguration;
        this.forecastConfiguration = forecastConfiguration;
    }

    public ComputationMeasure getMeasure()
    {
        return this.measure;
    }

    public ComputationDimension getDimension()
    {
        return this.dimension;
    }

    public ComputationDimension getGroupDimension()
    {
        return this.groupDimension;
    }
    
    public CategoryConfiguration getCategoryConfiguration()
    {
        return this.categoryConfiguration;
    }

    public ForecastConfiguration getForecastConfiguration()
    {
        return this.forecastConfiguration;
    }
}
