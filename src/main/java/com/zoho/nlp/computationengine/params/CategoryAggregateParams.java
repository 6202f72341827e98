/*
 * Holds the inputs for a per-category aggregate: the measure, the date dimension, the group
 * dimension whose categories split the result, and a category configuration, along with the filter
 * criteria and engine configuration held by the parent. Every value is stored as given and read
 * back through a getter; none is checked or copied.
 */
package com.zoho.nlp.computationengine.params;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;

/**
 * Inputs for the sum, average or count of one measure per category of the group dimension. Fields are set only in a constructor.
 */
public class CategoryAggregateParams extends ComputationParams
{
    private final ComputationMeasure measure;
    private final ComputationDimension dateDimension;
    private final ComputationDimension groupDimension;
    private final CategoryConfiguration categoryConfiguration;

    public CategoryAggregateParams(ComputationMeasure measure, ComputationDimension dateDimension, ComputationDimension groupDimension, ComputationCriteria[] filterCriteria, CEConfiguration cNEngineConfiguration, CategoryConfiguration categoryConfiguration)
    {
        // The filter criteria and engine configuration go to the ComputationParams constructor,
        // and only the fields specific to this computation are kept in this class.
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.dateDimension = dateDimension;
        this.groupDimension = groupDimension;
        // A null category configuration is stored as null, with no default put in its place.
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

    public ComputationDimension getGroupDimension()
    {
        return this.groupDimension;
    }

    public CategoryConfiguration getCategoryConfiguration()
    {
        return this.categoryConfiguration;
    }
}
