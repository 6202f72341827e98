/*
 * Holds the inputs for a time series computation broken down by a group dimension. These are a
 * measure, a date dimension, a group dimension, a category configuration and a time series
 * configuration, while the filter criteria and engine configuration go to ComputationParams.
 * Values are fixed at construction and read through getters. equals and hashCode use only these
 * five fields, so instances built with different filter criteria or engine configuration still
 * count as equal and hash alike.
 */
package com.zoho.nlp.computationengine.params;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.TimeSeriesConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;

import java.util.Objects;

public class CategoryTimeSeriesParams extends ComputationParams
{
    private ComputationMeasure measure;
    private ComputationDimension dateDimension;
    private ComputationDimension groupDimension;
    private CategoryConfiguration categoryConfiguration;
    private TimeSeriesConfiguration timeSeriesConfiguration;

    /**
     * Unlike CategoryForecastParams, the time series and category configurations come before the
     * filter criteria and engine configuration in the argument list. Every argument is stored as
     * given, with no defaults or null checks.
     */
    public CategoryTimeSeriesParams(ComputationMeasure measure, ComputationDimension dateDimension,
                                        ComputationDimension groupDimension, TimeSeriesConfiguration 
                                        timeSeriesConfiguration, CategoryConfiguration categoryConfiguration,
                                        ComputationCriteria[] filterCriteria, CEConfiguration cNEngineConfiguration)
    {
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.dateDimension = dateDimension;
        this.groupDimension = groupDimension;
        this.categoryConfiguration = categoryConfiguration;
        this.timeSeriesConfiguration = timeSeriesConfiguration;
    }

    public ComputationMeasure getMeasure()
    {
        return this.measure;
    }

    public ComputationDimension getDateDimension()
    {
        return this.dateDimension;
    }
    
    public ComputationDimension getGroupDimension()
    {
        return this.groupDimension;
    }
    
    public CategoryConfiguration getCategoryConfiguration()
    {
        return this.categoryConfiguration;
    }

    public TimeSeriesConfiguration getTimeSeriesConfiguration()
    {
        return this.timeSeriesConfiguration;
    }

    /**
     * Combines the same five fields that equals compares, using a multiplier of 31. From the seed
     * 7, the first step gives 217 + measure hash. Each field is hashed through Objects.hashCode, so
     * a null field contributes 0. equals accepts nulls through
     * Objects.equals.
     */
    @Override
    public int hashCode()
    {
        int hash = 7;
        
        hash = 31 * hash + Objects.hashCode(this.measure); 
        hash = 31 * hash + Objects.hashCode(this.dateDimension); 
        hash = 31 * hash + Objects.hashCode(this.groupDimension); 
        hash = 31 * hash + Objects.hashCode(this.categoryConfiguration); 
        hash = 31 * hash + Objects.hashCode(this.timeSeriesConfiguration);
                  
        return hash;
    }

    @Override
    public boolean equals(Object otherParamObject)
    {
        // The same reference returns true at once and skips the five field comparisons.
        if(this == otherParamObject)
        {
            return true;
        }

        // The pattern match rejects null and any other type, including sibling ComputationParams
        // classes such as TimeSeriesParams, and binds otherParams for the comparisons below. An
        // instance of a subclass of CategoryTimeSeriesParams would pass this test.
        if(otherParamObject instanceof CategoryTimeSeriesParams otherParams)
        {
            // Each field is read through its getter and compared with Objects.equals, so two nulls
            // match and a null against a non-null does not. The filter criteria held by
            // ComputationParams play no part, which keeps this in line with hashCode.
            return Objects.equals(this.getMeasure(), otherParams.getMeasure()) &&
                   Objects.equals(this.getDateDimension(), otherParams.getDateDimension()) &&
                   Objects.equals(this.getGroupDimension(), otherParams.getGroupDimension())  && 
                   Objects.equals(this.getCategoryConfiguration(), otherParams.getCategoryConfiguration()) &&
                   Objects.equals(this.getTimeSeriesConfiguration(), otherParams.getTimeSeriesConfiguration());
        }
        
        return false;
    }
}
