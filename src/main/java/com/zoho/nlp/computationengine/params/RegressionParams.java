/*
 * Carries the inputs for a regression request: a dependent measure, the independent measures, a
 * list of all measures, a date dimension, a second dimension and a category configuration. The
 * filters and engine configuration are passed to ComputationParams. The getters return the stored
 * references.
 */
package com.zoho.nlp.computationengine.params;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;

/**
 * Inputs for the best fit line of a dependent measure on independent measures over a date dimension. Fields are set only in a constructor.
 */
public class RegressionParams extends ComputationParams
{
    private final ComputationMeasure dependentMeasure;
    /**
     * Stored by reference, without copying.
     */
    private final ComputationMeasure[] independentMeasures;
    /**
     * This is taken as a separate argument rather than built from the dependent and independent
     * measures. Nothing here keeps it consistent with them; the caller decides what it holds.
     */
    private final ComputationMeasure[] allMeasures;
    private final ComputationDimension dateDimension;
    /**
     * Kept apart from dateDimension. Both share a type, so the constructor cannot tell them apart
     * if the arguments are swapped.
     */
    private final ComputationDimension dimension;
    private final CategoryConfiguration categoryConfiguration;

    public RegressionParams(ComputationMeasure dependentMeasure, ComputationMeasure[] independentMeasures, ComputationMeasure[] allMeasures, ComputationDimension dateDimension, ComputationDimension dimension, ComputationCriteria[] filterCriteria, CEConfiguration cNEngineConfiguration, CategoryConfiguration categoryConfiguration)
    {
        super(filterCriteria, cNEngineConfiguration);
        this.dependentMeasure = dependentMeasure;
        this.independentMeasures = independentMeasures;
        this.allMeasures = allMeasures;
        this.dateDimension = dateDimension;
        this.dimension = dimension;
        this.categoryConfiguration = categoryConfiguration;
    }

    public ComputationMeasure getDependentMeasure()
    {
        return this.dependentMeasure;
    }

    public ComputationMeasure[] getIndependentMeasures()
    {
        return this.independentMeasures;
    }

    public ComputationMeasure[] getAllMeasures()
    {
        return this.allMeasures;
    }

    public ComputationDimension getDateDimension()
    {
        return this.dateDimension;
    }

    public ComputationDimension getDimension()
    {
        return this.dimension;
    }
}
