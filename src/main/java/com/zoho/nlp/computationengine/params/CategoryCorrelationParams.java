/*
 * Holds the inputs for correlating several measures over one dimension within each category of a
 * text dimension, together with a correlation configuration and a category configuration. A single
 * constructor sets every field after handing the criteria and engine configuration to the parent.
 */
package com.zoho.nlp.computationengine.params;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.CorrelationConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;

/**
 * Inputs for the correlation of measures over a date dimension, per category of a text dimension. Fields are set only in a constructor.
 */
public class CategoryCorrelationParams extends ComputationParams
{
    private final ComputationMeasure[] measures;
    private final ComputationDimension dimension;
    private final ComputationDimension textDimension;
    private final CorrelationConfiguration correlationConfiguration;
    private final CategoryConfiguration categoryConfiguration;

    /**
     * The correlation configuration comes before the engine configuration in the argument list;
     * their types differ, so swapping the two at a call does not compile.
     */
    public CategoryCorrelationParams(ComputationMeasure[] measures, ComputationDimension dimension, ComputationDimension textDimension, ComputationCriteria[] filterCriteria, CorrelationConfiguration correlationConfiguration, CEConfiguration cNEngineConfiguration, CategoryConfiguration categoryConfiguration)
    {
        super(filterCriteria, cNEngineConfiguration);
        // The measures array is stored by reference, not copied, so changes a caller makes to it
        // after construction show up through getMeasures.
        this.measures = measures;
        this.dimension = dimension;
        this.textDimension = textDimension;
        this.correlationConfiguration = correlationConfiguration;
        this.categoryConfiguration = categoryConfiguration;
    }

    /**
     * Returns the stored array itself, so writing into it changes what every later reader of these
     * params sees.
     */
    public ComputationMeasure[] getMeasures()
    {
        return this.measures;
    }

    public ComputationDimension getDimension()
    {
        return this.dimension;
    }

    public ComputationDimension getTextDimension()
    {
        return this.textDimension;
    }

    public CorrelationConfiguration getCorrelationConfiguration()
    {
        return this.correlationConfiguration;
    }

    public CategoryConfiguration getCategoryConfiguration()
    {
        return this.categoryConfiguration;
    }
}
