/*
 * Holds, unchanged, the measure, the dimension it is read over, the dimension whose values form
 * categories and the threshold settings for a threshold comparison. Filter criteria and engine
 * configuration are passed to ComputationParams. The single constructor sets no category
 * configuration.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.ThresholdConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.ComputationParams;

/**
 * Inputs for the comparison of one measure with a threshold, per category of a dimension. Fields are set only in a constructor.
 */
public class CategoryThresholdParams extends ComputationParams
{
    private final ComputationMeasure measure;
    private final ComputationDimension dimension;
    private final ComputationDimension categoryDimension;
    /**
     * Taken from the caller and kept as passed, null included.
     */
    private final ThresholdConfiguration thresholdConfiguration;
    private final CategoryConfiguration categoryConfiguration;

    /**
     * categoryConfiguration left null.
     */
    public CategoryThresholdParams(ComputationMeasure measure, ComputationDimension dimension, ComputationDimension categoryDimension, ComputationCriteria[] filterCriteria, CEConfiguration cNEngineConfiguration, ThresholdConfiguration thresholdConfiguration)
    {
        // Has to come first in the constructor; the filters and engine configuration are held by
        // ComputationParams, not by fields here.
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.dimension = dimension;
        this.categoryDimension = categoryDimension;
        this.thresholdConfiguration = thresholdConfiguration;
        this.categoryConfiguration = null;
    }

    public ComputationMeasure getMeasure()
    {
        return this.measure;
    }

    public ComputationDimension getDimension()
    {
        return this.dimension;
    }

    public ComputationDimension getCategoryDimension()
    {
        return this.categoryDimension;
    }

    public ThresholdConfiguration getThresholdConfiguration()
    {
        return this.thresholdConfiguration;
    }

    /**
     * The only constructor assigns null to this field, so every instance returns null here.
     */
    public CategoryConfiguration getCategoryConfiguration()
    {
        return this.categoryConfiguration;
    }
}
