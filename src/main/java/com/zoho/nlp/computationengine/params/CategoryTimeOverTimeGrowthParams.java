/*
 * Holds the inputs for period-over-period growth of one measure over a date dimension, split by
 * the categories of a non-date dimension, with a growth configuration and a category
 * configuration. A single constructor hands the criteria and engine configuration to the parent
 * and stores every other value unchanged for the getters to return.
 */
package com.zoho.nlp.computationengine.params;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.GrowthConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;

/**
 * Inputs for the period-over-period growth of one measure, per category of a non-date dimension. Fields are set only in a constructor.
 */
public class CategoryTimeOverTimeGrowthParams extends ComputationParams
{
    private final ComputationMeasure measure;
    private final ComputationDimension dateDimension;
    private final ComputationDimension nonDateDimension;
    private final GrowthConfiguration timeOverTimeGrowthConfiguration;
    private final CategoryConfiguration categoryConfiguration;

    /**
     * The growth configuration comes before the category configuration; their types differ, so the
     * two cannot be swapped at a call without a compile error.
     */
    public CategoryTimeOverTimeGrowthParams(ComputationMeasure measure, ComputationDimension dateDimension, ComputationDimension nonDateDimension, ComputationCriteria[] filterCriteria, CEConfiguration cNEngineConfiguration, GrowthConfiguration timeOverTimeGrowthConfiguration, CategoryConfiguration categoryConfiguration)
    {
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        // dateDimension and nonDateDimension share one type, so a call that swaps them still
        // compiles; each is stored where it is passed, with no check of its column type.
        this.dateDimension = dateDimension;
        this.nonDateDimension = nonDateDimension;
        this.timeOverTimeGrowthConfiguration = timeOverTimeGrowthConfiguration;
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

    public ComputationDimension getNonDateDimension()
    {
        return this.nonDateDimension;
    }

    public GrowthConfiguration getTimeOverTimeGrowthConfiguration()
    {
        return this.timeOverTimeGrowthConfiguration;
    }

    public CategoryConfiguration getCategoryConfiguration()
    {
        return this.categoryConfiguration;
    }
}
