/*
 * Carries the inputs for a per-category seasonality computation: a measure, a dimension, a group
 * dimension, category settings and seasonality settings. The filter criteria and the engine
 * configuration are handed to ComputationParams. The two constructors differ only in where the
 * SeasonalityConfiguration comes from. Fields are assigned only in the constructors and read
 * through getters; there are no setters.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.SeasonalityConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.ComputationParams;

public class CategorySeasonalityParams extends ComputationParams {

    private ComputationMeasure measure;
    private ComputationDimension dimension;
    private ComputationDimension groupDimension;
    private CategoryConfiguration categoryConfiguration;
    private SeasonalityConfiguration seasonalityConfiguration;

    /**
     * Builds a new default SeasonalityConfiguration, so callers that need no custom seasonality
     * settings can leave that argument out.
     */
    public CategorySeasonalityParams(ComputationMeasure measure, ComputationDimension dimension, ComputationDimension groupDimension, final ComputationCriteria[] filterCriteria, CEConfiguration cNEngineConfiguration, CategoryConfiguration categoryConfiguration) {
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.dimension = dimension;
        this.groupDimension = groupDimension;
        this.categoryConfiguration = categoryConfiguration;
        this.seasonalityConfiguration = new SeasonalityConfiguration();
    }

    /**
     * Stores the given SeasonalityConfiguration as passed; note it sits before the engine
     * configuration in the argument list, while the category configuration stays last.
     */
    public CategorySeasonalityParams(ComputationMeasure measure, ComputationDimension dimension, ComputationDimension groupDimension, final ComputationCriteria[] filterCriteria, SeasonalityConfiguration seasonalityConfiguration, CEConfiguration cNEngineConfiguration, CategoryConfiguration categoryConfiguration) {
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.dimension = dimension;
        this.groupDimension = groupDimension;
        this.categoryConfiguration = categoryConfiguration;
        this.seasonalityConfiguration = seasonalityConfiguration;
    }

    public ComputationMeasure getMeasure() {
        return measure;
    }

    public ComputationDimension getDimension() {
        return dimension;
    }

    public ComputationDimension getGroupDimension() {
        return groupDimension;
    }

    public CategoryConfiguration getCategoryConfiguration() {
        return categoryConfiguration;
    }

    public SeasonalityConfiguration getSeasonalityConfiguration() {
        return seasonalityConfiguration;
    }
}
