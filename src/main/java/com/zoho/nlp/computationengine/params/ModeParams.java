package com.zoho.nlp.computationengine.params;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationMeasure;

/**
 * Inputs for the most frequent value of one measure. Fields are set only in a constructor.
 */
public class ModeParams extends ComputationParams
{
    private final ComputationMeasure measure;

    public ModeParams(ComputationMeasure measure, ComputationCriteria[] filterCriteria, CEConfiguration cNEngineConfiguration)
    {
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
    }

    public ComputationMeasure getMeasure()
    {
        return this.measure;
    }
}
