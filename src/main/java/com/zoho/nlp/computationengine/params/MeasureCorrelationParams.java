/*
 * Carries one measure, a date dimension and a text dimension, together with two configurations,
 * for correlating that measure between categories. The constructor passes the filters and engine
 * configuration to ComputationParams. The getters return each stored reference.
 */
package com.zoho.nlp.computationengine.params;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.CorrelationConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;

/**
 * Inputs for the correlation of one measure between the categories of a text dimension, over a date dimension. Fields are set only in a constructor.
 */
public class MeasureCorrelationParams extends ComputationParams
{
    private final ComputationMeasure measure;
    private final ComputationDimension dateDimension;
    private final ComputationDimension textDimension;
    private final CorrelationConfiguration correlationConfiguration;
    private final CategoryConfiguration correlationCategoryConfiguration;

    /**
     * Unlike CorrelationParams and CategoryTrendParams, this constructor takes the engine
     * configuration last, after both configurations. The date dimension comes before the text
     * dimension, and since both share a type, swapping them compiles.
     */
    public MeasureCorrelationParams(ComputationMeasure measure, ComputationDimension dateDimension, ComputationDimension textDimension, ComputationCriteria[] filterCriteria, CorrelationConfiguration correlationConfiguration, CategoryConfiguration correlationCategoryConfiguration, CEConfiguration cNEngineConfiguration)
    {
        // Neither dimension is checked for its kind; the constructor stores whatever is passed in.
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.dateDimension = dateDimension;
        this.textDimension = textDimension;
        this.correlationConfiguration = correlationConfiguration;
        this.correlationCategoryConfiguration = correlationCategoryConfiguration;
    }

    public ComputationMeasure getMeasure()
    {
        return this.measure;
    }

    public ComputationDimension getDateDimension()
    {
        return this.dateDimension;
    }

    public ComputationDimension getTextDimension()
    {
        return this.textDimension;
    }

    public CorrelationConfiguration getCorrelationConfiguration()
    {
        return this.correlationConfiguration;
    }

    public CategoryConfiguration getCorrelationCategoryConfiguration()
    {
        return this.correlationCategoryConfiguration;
    }
}
