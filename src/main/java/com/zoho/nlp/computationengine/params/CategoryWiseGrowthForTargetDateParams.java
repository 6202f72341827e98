/*
 * Carries the inputs for a per-category growth-toward-target-date computation: four measures, a
 * category dimension, a date dimension, filter criteria and its own configuration type. The
 * constructor fixes those values. The target date, previous date and category filter value are
 * plain strings outside the constructor, changed only through their setters. The filter criteria
 * array is handed to ComputationParams and also kept here as filterDateCriteria.
 */
package com.zoho.nlp.computationengine.params;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryWiseTargetDateGrowthConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;

/*
Parameters related information required to do the computation for GrowthForTargetDate
 */
public class CategoryWiseGrowthForTargetDateParams extends ComputationParams
{
    private ComputationMeasure targetMeasure; 
    private ComputationMeasure targetKeyInfMeasure;
    private ComputationMeasure pctChangeApplMeasure;
    private ComputationMeasure absChangeApplMeasure;
    private ComputationDimension categoryDimension;
    private ComputationDimension dateDimension;
    private ComputationCriteria[] filterDateCriteria;
    private CategoryWiseTargetDateGrowthConfiguration categoryWiseTargetDateGrowthConfiguration;

    /**
     * These three values are not constructor arguments. Each reads as null until its setter runs,
     * and every later setter call overwrites the earlier value.
     */
    private String targetDate;
    private String prevDate;
    private String filterCatVal;

    /**
     * The first argument becomes targetMeasure. The absolute-change measure comes before the
     * percent-change measure in this argument list, the reverse of the field order, so callers
     * must follow the parameter order and not the field declarations.
     */
    public CategoryWiseGrowthForTargetDateParams(ComputationMeasure measure,
             ComputationMeasure targetKeyInfMeasure, ComputationMeasure absChangeApplMeasure, 
             ComputationMeasure pctChangeApplMeasure, ComputationDimension categoryDimension,
             ComputationDimension dateDim, ComputationCriteria[] filterCriteria,
             CEConfiguration cNEngineConfiguration, CategoryWiseTargetDateGrowthConfiguration categoryConfiguration)
    {
        super(filterCriteria, cNEngineConfiguration);
        this.targetMeasure = measure;
        this.targetKeyInfMeasure = targetKeyInfMeasure;
        this.absChangeApplMeasure = absChangeApplMeasure;
        this.pctChangeApplMeasure = pctChangeApplMeasure;
        this.categoryDimension = categoryDimension;
        this.dateDimension = dateDim;
        // Keeps the reference received here, so getFilterDateCriteria returns the same array
        // object the caller passed in.
        this.filterDateCriteria = filterCriteria;
        this.categoryWiseTargetDateGrowthConfiguration = categoryConfiguration;
    }

    public ComputationMeasure getTargetMeasure()
    {
        return this.targetMeasure;
    }
    
    public ComputationMeasure getTargetKeyInfMeasure()
    {
        return this.targetKeyInfMeasure;
    }

    public ComputationDimension getDateDimension()
    {
        return this.dateDimension;
    }

    public ComputationMeasure getPctChangeApplMeasure()
    {
        return this.pctChangeApplMeasure;    
    }

    public ComputationMeasure getAbsChangeApplMeasure()
    {
        return this.absChangeApplMeasure;
    }

    public ComputationDimension getCategoryDimension()
    {
        return this.categoryDimension;
    }

    public ComputationCriteria[] getFilterDateCriteria()
    {
        return this.filterDateCriteria;    
    }

    public CategoryWiseTargetDateGrowthConfiguration getCategoryWiseTargetDateGrowthConfiguration()
    {
        return this.categoryWiseTargetDateGrowthConfiguration;
    }

    public String getTargetDate()
    {
        return this.targetDate;
    }

    public void setPrevDate(String prevDate)
    {
        this.prevDate = prevDate;
    }

    public String getFilterCatVal()
    {
        return this.filterCatVal;
    }

    public void setFilterCatVal(String filterCatVal)
    {
        this.filterCatVal = filterCatVal;
    }

    public void setTargetDate(String targetDate)
    {
        this.targetDate = targetDate;
    }

    public String getPrevDate()
    {
        return this.prevDate;
    }
}
