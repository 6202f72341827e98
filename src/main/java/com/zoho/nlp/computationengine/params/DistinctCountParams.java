package com.zoho.nlp.computationengine.params;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;

/**
 * The count parameters under the name the distinct count callers use; ComputationEngine takes
 * them as CountParams.
 */
public class DistinctCountParams extends CountParams
{
    public DistinctCountParams(ComputationMeasure measure, ComputationDimension dimension, ComputationCriteria[] filterCriteria, CEConfiguration cNEngineConfiguration)
    {
        super(measure, dimension, filterCriteria, cNEngineConfiguration);
    }
}
