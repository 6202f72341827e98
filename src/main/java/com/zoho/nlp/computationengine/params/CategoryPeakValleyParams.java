/*
 * Holds the inputs for finding peaks and valleys of one measure over a dimension, optionally split
 * by a group dimension. The two constructors differ only in the category configuration, and both
 * pass criteria and engine configuration to the parent. The date dimension is the only value set
 * after construction, through its setter, so the order of calls decides what a reader gets from
 * its getter.
 */
package com.zoho.nlp.computationengine.params;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;

/**
 * Inputs for the peaks and valleys of one measure over a dimension, per category of an optional group dimension. Only the date dimension is set after construction.
 */
public class CategoryPeakValleyParams extends ComputationParams
{
    private final ComputationMeasure measure;
    private final ComputationDimension dimension;
    private final ComputationDimension groupDimension;
    private final CategoryConfiguration categoryConfiguration;
    /**
     * The only field that is not final; neither constructor assigns it, so it stays null until
     * setdateDimension runs.
     */
    private ComputationDimension dateDimension;

    /**
     * categoryConfiguration left null.
     */
    public CategoryPeakValleyParams(ComputationMeasure measure, ComputationDimension dimension, ComputationDimension groupDimension, ComputationCriteria[] filterCriteria, CEConfiguration cNEngineConfiguration)
    {
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.dimension = dimension;
        this.groupDimension = groupDimension;
        this.categoryConfiguration = null;
    }

    /**
     * Takes the same arguments as the five-argument constructor, with a category configuration
     * appended and stored as given.
     */
    public CategoryPeakValleyParams(ComputationMeasure measure, ComputationDimension dimension, ComputationDimension groupDimension, ComputationCriteria[] filterCriteria, CEConfiguration cNEngineConfiguration, CategoryConfiguration categoryConfiguration)
    {
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.dimension = dimension;
        this.groupDimension = groupDimension;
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

    /**
     * The date dimension the peaks and valleys are dated by; null until set.
     */
    public ComputationDimension getdateDimension()
    {
        return this.dateDimension;
    }

    /**
     * A second call replaces the earlier value, and passing null returns the field to its unset
     * state.
     */
    public void setdateDimension(ComputationDimension dateDimension)
    {
        this.dateDimension = dateDimension;
    }
}
