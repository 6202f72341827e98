/*
 * Holds the inputs for a time series computation of one measure over a date dimension, with a time
 * series configuration. The filter criteria and engine configuration are passed to
 * ComputationParams. equals and hashCode both include the filter criteria, read back through
 * getFilterCriteria, whereas CategoryTimeSeriesParams leaves them out.
 */
package com.zoho.nlp.computationengine.params;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.TimeSeriesConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;

import java.util.Arrays;
import java.util.Objects;

public class TimeSeriesParams extends ComputationParams
{
    private ComputationMeasure measure;
    private ComputationDimension dateDimension;
    private TimeSeriesConfiguration timeSeriesConfiguration;

    public TimeSeriesParams(ComputationMeasure measure, ComputationDimension dateDimension,
                                        TimeSeriesConfiguration timeSeriesConfiguration,
                                        ComputationCriteria[] filterCriteria,
                                        CEConfiguration cNEngineConfiguration)
    {
        super(filterCriteria, cNEngineConfiguration);
        this.measure = measure;
        this.dateDimension = dateDimension;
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

    public TimeSeriesConfiguration getTimeSeriesConfiguration()
    {
        return this.timeSeriesConfiguration;
    }

    @Override
    public int hashCode()
    {
        // Folds four values with a multiplier of 78 from a seed of 7, so the first step gives 546
        // plus the measure hash. The filter criteria array is hashed by content with
        // Arrays.hashCode, so arrays holding equal criteria in the same order give the same hash,
        // and a null array adds 0.
        int hash = 7;
        
        hash = 78 * hash + Objects.hashCode(this.getMeasure()); 
        hash = 78 * hash + Objects.hashCode(this.getDateDimension()); 
        hash = 78 * hash + Objects.hashCode(this.getTimeSeriesConfiguration()); 
        hash = 78 * hash + Arrays.hashCode(this.getFilterCriteria());
                  
        return hash;
    }

    @Override
    public boolean equals(Object otherParamObject)
    {
        if(this == otherParamObject)
        {
            return true;
        }

        if(!(otherParamObject instanceof TimeSeriesParams otherTimeSeriesParams))
        {
            return false;
        }
        
        // A null measure, date dimension or time series configuration on either side makes the
        // result false, even when both sides are null. Only the same-reference check above lets
        // such an instance be equal to anything.
        if(otherTimeSeriesParams.getMeasure() == null || this.getMeasure() == null)
        {
            return false;
        }
        
        if(otherTimeSeriesParams.getDateDimension() == null || this.getDateDimension() == null)
        {
            return false;
        }
        
        if(otherTimeSeriesParams.getTimeSeriesConfiguration() == null || this.getTimeSeriesConfiguration() == null)
        {
            return false;
        }
        
        // Arrays.equals compares the filter criteria element by element in order, and it also
        // returns true when both arrays are null.
        return Objects.equals(otherTimeSeriesParams.getMeasure(), this.getMeasure()) &&
               Objects.equals(otherTimeSeriesParams.getDateDimension(), this.getDateDimension()) &&
               Objects.equals(otherTimeSeriesParams.getTimeSeriesConfiguration(), this.getTimeSeriesConfiguration()) &&
               (((otherTimeSeriesParams.getFilterCriteria() == null) && (this.getFilterCriteria() == null)) || 
                (Arrays.equals(otherTimeSeriesParams.getFilterCriteria(), this.getFilterCriteria())));
    }
}
