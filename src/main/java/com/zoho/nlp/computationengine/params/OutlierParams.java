/*
 * Carries the inputs for an outlier request through two constructors that differ only in whether
 * an OutlierConfiguration is given. Neither constructor delegates to the other. Each one assigns
 * the measure and both dimensions itself and passes the filters and engine configuration to
 * ComputationParams.
 */
package com.zoho.nlp.computationengine.params;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.OutlierConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;

/**
 * Inputs for the outliers of one measure over a date dimension, with an optional non-date dimension. Fields are set only in a constructor.
 */
public class OutlierParams extends ComputationParams
{
    private final ComputationMeasure measure;
    private final ComputationDimension dimension;
    /**
     * This is separate from dimension. It may be passed as null, since neither constructor checks
     * it.
     */
    private final ComputationDimension nonDateDimension;
    private final OutlierConfiguration outlierConfiguration;

    /**
     * outlierConfiguration left null.
     */
    public OutlierParams(ComputationMeasure measure, ComputationDimension dimension, ComputationDimension nonDateDimension, ComputationCriteria[] filterCriteria, CEConfiguration cNEngineConfiguration)
    {
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.dimension = dimension;
        this.nonDateDimension = nonDateDimension;
        // With this constructor getOutlierConfiguration returns null, so readers of that getter
        // must handle a missing configuration.
        this.outlierConfiguration = null;
    }

    /**
     * A field added to this class must be assigned in both constructors. They do not chain, and
     * Java requires every final field to be set in each constructor.
     */
    public OutlierParams(ComputationMeasure measure, ComputationDimension dimension, ComputationDimension nonDateDimension, ComputationCriteria[] filterCriteria, CEConfiguration cNEngineConfiguration, OutlierConfiguration outlierConfiguration)
    {
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.dimension = dimension;
        this.nonDateDimension = nonDateDimension;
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

    public OutlierConfiguration getOutlierConfiguration()
    {
        return this.outlierConfiguration;
    }
}
