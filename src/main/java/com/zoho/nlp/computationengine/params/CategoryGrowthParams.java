/*
 * Holds the inputs for growth of one measure over a dimension, split by the categories of a group
 * dimension, with a category configuration. A single constructor hands the criteria and engine
 * configuration to the parent and stores the rest as given.
 */
package com.zoho.nlp.computationengine.params;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;

/**
 * Inputs for the growth of one measure over a date dimension, per category of the group dimension. Fields are set only in a constructor.
 */
public class CategoryGrowthParams extends ComputationParams
{
    private final ComputationMeasure measure;
    private final ComputationDimension dimension;
    private final ComputationDimension groupDimension;
    private final CategoryConfiguration categoryConfiguration;

    /**
     * The dimension the growth runs over is taken as the second argument and read back through
     * getDimension; the group dimension comes third.
     */
    public CategoryGrowthParams(ComputationMeasure measure, ComputationDimension dimension, ComputationDimension groupDimension, ComputationCriteria[] filterCriteria, CEConfiguration cNEngineConfiguration, CategoryConfiguration categoryConfiguration)
    {
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.dimension = dimension;
        this.groupDimension = groupDimension;
        // The category configuration is kept as passed, null included.
        this.categoryConfiguration = categoryConfiguration;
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
}
