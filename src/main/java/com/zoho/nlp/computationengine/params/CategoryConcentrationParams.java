/*
 * Carries the inputs for a concentration computation. The shorter constructor takes a primary
 * dimension alone, and the longer one adds a secondary dimension and a category configuration.
 * Both pass the criteria and engine configuration to the parent and store the rest unchanged. The
 * getters return what was stored, so after the shorter constructor any reader gets null for the
 * secondary dimension and the category configuration.
 */
package com.zoho.nlp.computationengine.params;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;

/**
 * Inputs for the share each category of the primary dimension holds of one measure, per value of an optional secondary dimension. Fields are set only in a constructor.
 */
public class CategoryConcentrationParams extends ComputationParams
{
    private final ComputationMeasure measure;
    private final ComputationDimension primaryDimension;
    private final ComputationDimension secondaryDimension;
    private final CategoryConfiguration categoryConfiguration;

    /**
     * secondaryDimension, categoryConfiguration left null.
     */
    public CategoryConcentrationParams(ComputationMeasure measure, ComputationDimension primaryDimension, ComputationCriteria[] filterCriteria, CEConfiguration cNEngineConfiguration)
    {
        // Java requires the super call to come first, so the criteria and configuration are handed
        // over before any field of this class is assigned.
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.primaryDimension = primaryDimension;
        this.secondaryDimension = null;
        this.categoryConfiguration = null;
    }

    /**
     * Passing null for secondaryDimension here gives the same secondary dimension as the shorter
     * constructor, while categoryConfiguration is still kept as given.
     */
    public CategoryConcentrationParams(ComputationMeasure measure, ComputationDimension primaryDimension, ComputationDimension secondaryDimension, ComputationCriteria[] filterCriteria, CEConfiguration cNEngineConfiguration, CategoryConfiguration categoryConfiguration)
    {
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.primaryDimension = primaryDimension;
        this.secondaryDimension = secondaryDimension;
        this.categoryConfiguration = categoryConfiguration;
    }

    public ComputationMeasure getMeasure()
    {
        return this.measure;
    }

    public ComputationDimension getPrimaryDimension()
    {
        return this.primaryDimension;
    }

    public ComputationDimension getSecondaryDimension()
    {
        return this.secondaryDimension;
    }

    public CategoryConfiguration getCategoryConfiguration()
    {
        return this.categoryConfiguration;
    }
}
