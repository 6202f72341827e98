/*
 * Holds the inputs for a per-category trend: one measure over a date dimension, split by a text
 * dimension, with a trend configuration and a category configuration. The two constructors differ
 * only in whether a category configuration is given, and the six-argument form leaves it null.
 * Criteria and engine configuration go to the parent, and every other value is stored unchanged.
 */
package com.zoho.nlp.computationengine.params;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.TrendConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;

/**
 * Inputs for the trend of one measure over a date dimension, per category of a text dimension. Fields are set only in a constructor.
 */
public class CategoryDateTrendParams extends ComputationParams
{
    private final ComputationMeasure measure;
    private final ComputationDimension dateDimension;
    private final ComputationDimension textDimension;
    private final TrendConfiguration trendConfiguration;
    private final CategoryConfiguration categoryConfiguration;

    /**
     * categoryConfiguration left null.
     */
    public CategoryDateTrendParams(ComputationMeasure measure, ComputationDimension dateDimension, ComputationDimension textDimension, ComputationCriteria[] filterCriteria, CEConfiguration cNEngineConfiguration, TrendConfiguration trendConfiguration)
    {
        // The parent receives the criteria and engine configuration first, since the super call
        // must precede the field assignments.
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.dateDimension = dateDimension;
        this.textDimension = textDimension;
        this.trendConfiguration = trendConfiguration;
        // Readers of getCategoryConfiguration get null from an object built this way and must
        // handle that case.
        this.categoryConfiguration = null;
    }

    /**
     * Takes the same arguments in the same order as the six-argument constructor, with the
     * category configuration appended, so a call moves between the two by adding or dropping the
     * last argument.
     */
    public CategoryDateTrendParams(ComputationMeasure measure, ComputationDimension dateDimension, ComputationDimension textDimension, ComputationCriteria[] filterCriteria, CEConfiguration cNEngineConfiguration, TrendConfiguration trendConfiguration, CategoryConfiguration categoryConfiguration)
    {
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.dateDimension = dateDimension;
        this.textDimension = textDimension;
        this.trendConfiguration = trendConfiguration;
        this.categoryConfiguration = categoryConfiguration;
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

    /**
     * Returns the trend configuration exactly as passed in, and null if null was given.
     */
    public TrendConfiguration getTrendConfiguration()
    {
        return this.trendConfiguration;
    }

    public CategoryConfiguration getCategoryConfiguration()
    {
        return this.categoryConfiguration;
    }
}
