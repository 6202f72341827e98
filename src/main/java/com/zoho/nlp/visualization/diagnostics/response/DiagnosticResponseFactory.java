/*
 * Chooses a response object for a diagnostic insight based on its runtime type. Each call creates
 * a new instance, so no response state is shared between calls.
 */
package com.zoho.nlp.visualization.diagnostics.response;

import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.diagnostic.insightdata.ExtremeValuesInsight;
import com.zoho.nlp.insights.diagnostic.insightdata.MeasureGrowthAnomalyInsight;
import com.zoho.nlp.insights.diagnostic.insightdata.OutlierDrilledDownInsight;
import com.zoho.nlp.insights.insightdata.AvgChangeOverStdDevInsight;
import com.zoho.nlp.insights.insightdata.ChangeInCountOverPreviousDateInsight;
import com.zoho.nlp.insights.insightdata.MeasureRangeBucketCountInsight;
import com.zoho.nlp.insights.insightdata.TopContributorsOfKeyInfInsight;

public class DiagnosticResponseFactory {
    
    /**
     * Checks proceed in a fixed order and the first instanceof match wins, so a subtype placed
     * after its parent type would never be reached. Adding a new diagnostic kind requires a new
     * branch here.
     */
    public static DiagnosticResponse getDiagnosticResponse(DiagnosticID diagnosticID){
        if(diagnosticID instanceof ChangeInCountOverPreviousDateInsight){
            return new ChangeInCountOverPreviousDateResponse();
        }else if(diagnosticID instanceof  TopContributorsOfKeyInfInsight){
            return new TopContributorsOfKeyInfInsightResponse();
        }else if(diagnosticID instanceof OutlierDrilledDownInsight){
            return new OutlierDrillDownResponse();
        }else if(diagnosticID instanceof MeasureGrowthAnomalyInsight){
            return new GrowthAnamolyResponse();
        }else if(diagnosticID instanceof AvgChangeOverStdDevInsight){
            return new AvgChangeOverStdDevResponse();
        }else if(diagnosticID instanceof MeasureRangeBucketCountInsight){
            return new MeasureRangeBucketResponse();
        }else if(diagnosticID instanceof ExtremeValuesInsight){
            return new ExtremeValuesResponse();
        }
        // Types without a branch, and a null argument, yield null, so the caller must check before
        // using the response.
        return null;
    }
}
