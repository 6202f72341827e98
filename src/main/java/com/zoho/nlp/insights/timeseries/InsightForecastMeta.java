/*
 * Narrows the generic insight metadata to one measure over one date column, plus filter criteria,
 * for forecasting.
 */
package com.zoho.nlp.insights.timeseries;

import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.meta.InsightMeta;

/**
 * Holds the information about the insight.
 * 
 */
public class InsightForecastMeta extends InsightMeta
{
    InsightMeasure mainMeasure;
    
    InsightDimension dateColumn;
        
    /**
     * Fills the inherited measures and dimensions fields with single-element arrays, and the
     * criteria field with the given filters array as passed. The named fields stay available for
     * direct access.
     */
    public InsightForecastMeta(InsightMeasure mainMeasure,InsightDimension dateColumn,
                               InsightCriteria[] filterColumns){
        this.mainMeasure = mainMeasure;
        measures = new InsightMeasure[]{mainMeasure};
        this.dateColumn = dateColumn;
        dimensions = new InsightDimension[]{dateColumn};
        criteria   = filterColumns;
    }
    
    /**
     * This metadata has no backing table, so any caller asking for one gets
     * UnsupportedOperationException.
     */
    @Override
    public String getTableName() {
        
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public InsightMeasure getMainMeasure(){
        return mainMeasure;
    }
    
    public InsightDimension getDateColumn(){
        return dateColumn;
    }
    
}
