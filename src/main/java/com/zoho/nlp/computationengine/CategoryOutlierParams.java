/*
 * Holds, unchanged, what an outlier computation per category needs: the measure, the date
 * dimension it runs over, the non-date dimension whose values form the categories, and optional
 * category and outlier settings. Filter criteria and the engine configuration go to
 * ComputationParams through super, so this class keeps only the five fields below. No argument is
 * checked, so a null reaches the matching getter as it was given.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.OutlierConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.ComputationParams;

/**
 * Inputs for the outliers of one measure over a date dimension, per category of a non-date dimension. Fields are set only in a constructor.
 */
public class CategoryOutlierParams extends ComputationParams
{
    /**
     * Stored as passed; neither constructor checks it or the dimensions for null.
     */
    private final ComputationMeasure measure;
    private final ComputationDimension dimension;
    /**
     * The dimension whose values split the data into categories, kept apart from dimension, which
     * the outliers are taken along.
     */
    private final ComputationDimension nonDateDimension;
    private final CategoryConfiguration categoryConfiguration;
    private final OutlierConfiguration outlierConfiguration;

    /**
     * categoryConfiguration, outlierConfiguration left null.
     */
    public CategoryOutlierParams(ComputationMeasure measure, ComputationDimension dimension, ComputationDimension nonDateDimension, ComputationCriteria[] filterCriteria, CEConfiguration cNEngineConfiguration)
    {
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.dimension = dimension;
        this.nonDateDimension = nonDateDimension;
        this.categoryConfiguration = null;
        this.outlierConfiguration = null;
    }

    /**
     * Full form: both configurations may still be null, and with both null the object matches what
     * the shorter constructor builds.
     */
    public CategoryOutlierParams(ComputationMeasure measure, ComputationDimension dimension, ComputationDimension nonDateDimension, ComputationCriteria[] filterCriteria, CEConfiguration cNEngineConfiguration, CategoryConfiguration categoryConfiguration, OutlierConfiguration outlierConfiguration)
    {
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.dimension = dimension;
        this.nonDateDimension = nonDateDimension;
        this.categoryConfiguration = categoryConfiguration;
        this.outlierConfiguration = outlierConfiguration;
    }

    public ComputationMeasure getMeasure()
    {
        return this.measure;
    }

    public ComputationDimension getDimension()
    {
        return this.dimension;
    }

    public ComputationDimension getNonDateDimension()
    {
        return this.nonDateDimension;
    }

    public CategoryConfiguration getCategoryConfiguration()
    {
        return this.categoryConfiguration;
    }

    /**
     * Returns the stored reference itself; null when the shorter constructor was used.
     */
    public OutlierConfiguration getOutlierConfiguration()
    {
        return this.outlierConfiguration;
    }
}
