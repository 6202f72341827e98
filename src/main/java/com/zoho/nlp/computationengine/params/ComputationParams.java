/*
 * Holds the two inputs shared by the request types that extend it. Each subclass sets them once
 * through this protected constructor via super, and they are read back through two getters.
 */
package com.zoho.nlp.computationengine.params;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;

/**
 * What every computation request carries: the filters on the data and the request configuration.
 */
public abstract class ComputationParams
{
    /**
     * The array is kept as given, not copied, so changes a caller makes to its elements after
     * construction are seen through getFilterCriteria.
     */
    private final ComputationCriteria[] filterCriteria;
    private final CEConfiguration cNEngineConfiguration;

    protected ComputationParams(ComputationCriteria[] filterCriteria, CEConfiguration cNEngineConfiguration)
    {
        this.filterCriteria = filterCriteria;
        this.cNEngineConfiguration = cNEngineConfiguration;
    }

    public ComputationCriteria[] getFilterCriteria()
    {
        return this.filterCriteria;
    }

    public CEConfiguration getcNEngineConfiguration()
    {
        return this.cNEngineConfiguration;
    }
}
