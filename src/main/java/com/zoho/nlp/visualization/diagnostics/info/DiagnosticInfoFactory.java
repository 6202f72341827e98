/*
 * Picks the diagnostic info implementation that matches the runtime class of an InsightData,
 * creating a fresh object on each call. Eight insight types are mapped one to one to a finder
 * class; anything else, including null, yields null.
 */
package com.zoho.nlp.visualization.diagnostics.info;

import com.zoho.nlp.insights.insightdata.CategoryWiseInclineDeclineInsight;
import com.zoho.nlp.insights.insightdata.CriteriaTSOutlierInsight;
import com.zoho.nlp.insights.insightdata.CriteriaWiseInclineDeclineInsight;
import com.zoho.nlp.insights.insightdata.PercentChangeOverTimeInsight;
import com.zoho.nlp.insights.insightdata.PercentChangeRecentPeriodInsight;
import com.zoho.nlp.insights.insightdata.TimeOverTimeInsight;
import com.zoho.nlp.insights.insightdata.TimeSeriesOutliersInsight;
import com.zoho.nlp.insights.insightdata.YearOverYearInsight;
import com.zoho.nlp.visualization.diagnostics.info.finder.CategoryWiseInclineDeclineInfo;
import com.zoho.nlp.visualization.diagnostics.info.finder.CriteriaTSOutlierInfo;
import com.zoho.nlp.visualization.diagnostics.info.finder.CriteriaWiseInclineDeclineInfo;
import com.zoho.nlp.visualization.diagnostics.info.finder.OutlierInfo;
import com.zoho.nlp.visualization.diagnostics.info.finder.PercentChangeOverTimeInfo;
import com.zoho.nlp.visualization.diagnostics.info.finder.PercentChangeRecentPeriodInfo;
import com.zoho.nlp.visualization.diagnostics.info.finder.TimeOverTimeInfo;
import com.zoho.nlp.visualization.diagnostics.info.finder.YearOverYearInfo;
import com.zoho.nlp.visualization.narration.InsightData;

public class DiagnosticInfoFactory {
    
    /**
     * Checks run top to bottom, so an object that is an instance of more than one listed type gets
     * the first match; put a subtype before its parent when adding a branch.
     */
    public static DiagnosticInfo getInstance(InsightData insightData) 
    {
        if(insightData instanceof PercentChangeRecentPeriodInsight)
        {
            return new PercentChangeRecentPeriodInfo();
        }
        else if(insightData instanceof PercentChangeOverTimeInsight)
        {
            return new PercentChangeOverTimeInfo();
        }
        else if(insightData instanceof TimeOverTimeInsight)
        {
            return new TimeOverTimeInfo();
        }
        else if(insightData instanceof CategoryWiseInclineDeclineInsight)
        {
            return new CategoryWiseInclineDeclineInfo();
        }
        else if(insightData instanceof CriteriaWiseInclineDeclineInsight)
        {
            return new CriteriaWiseInclineDeclineInfo();
        }
        else if(insightData instanceof YearOverYearInsight)
        {
          return new YearOverYearInfo();  
        }
        else if(insightData instanceof TimeSeriesOutliersInsight)
        {
            // TimeSeriesOutliersInsight maps to OutlierInfo, whose name does not follow the
            // insight name as the other branches do.
            return new OutlierInfo();
        }
        else if(insightData instanceof CriteriaTSOutlierInsight)
        {
          return new CriteriaTSOutlierInfo();
        }
        // Reached for null input too, since instanceof is false for null; callers must check the
        // result before using it.
        return null;
    }
    
}
