/*
 * Holds the inputs for a forecast of one measure over one dimension, together with a category
 * configuration and a forecast configuration. The filter criteria and engine configuration go to
 * ComputationParams. Unlike CategoryForecastParams, it has no group dimension. Every field is set
 * only in a constructor and read through a getter.
 */
package com.zoho.nlp.computationengine.params;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.ForecastConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;

public class ForecastParams extends ComputationParams
{
    private ComputationMeasure measure;
    private ComputationDimension dimension;
    private CategoryConfiguration categoryConfiguration;
    private ForecastConfiguration forecastConfiguration;

    /**
     * Without a forecast configuration argument, a new default ForecastConfiguration is created,
     * so getForecastConfiguration is never null on this path.
     */
    public ForecastParams(ComputationMeasure measure, ComputationDimension dimension,
                                        ComputationCriteria[] filterCriteria,
                                        CEConfiguration cNEngineConfiguration,
                                        CategoryConfiguration categoryConfiguration)
    {
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.dimension = dimension;
        this.categoryConfiguration = categoryConfiguration;
        this.forecastConfiguration = new ForecastConfiguration();
    }

    /**
     * The supplied forecast configuration sits after filterCriteria and before the engine
     * configuration. It is stored as given, null included.
     */
    public ForecastParams(ComputationMeasure measure, ComputationDimension dimension,
                                        ComputationCriteria[] filterCriteria,
                                        ForecastConfiguration forecastConfiguration,
                                        CEConfiguration cNEngineConfiguration,
                                        CategoryConfiguration categoryConfiguration)
    {
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.dimension = dimension;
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

    public CategoryConfiguration getCategoryConfiguration()
    {
        return this.categoryConfiguration;
    }

    public ForecastConfiguration getForecastConfiguration()
    {
        return this.forecastConfiguration;
    }
}
