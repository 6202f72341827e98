package com.zoho.nlp.insights.config;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.trace.stats.DiagnosticInsightsRequestType;

import java.util.Map;

import org.json.JSONObject;

/**
 * Interface which is used to get Backend Table configuration
 */
public interface InsightsBackendTableConfiguration {

    /**
     * Fetch Diagnostic configuration
     */
    Map<String, Object> getDiagnosticConfig(DiagnosticEntities entities, DBDetails dbDetails, DiagnosticInsightsRequestType requestType, Object connection, Boolean isDiagnosticsMeasureConfEnabled) throws Exception;
    /**
     * Fetch Diagnostic configuration for a measure
     */
    Map<String, Object> getDiagnosticConfigForMeasure(DiagnosticEntities entities, DBDetails dbDetails, DiagnosticInsightsRequestType requestType, Object connection, Boolean isDiagnosticsMeasureConfEnabled) throws Exception;
    /**
     * Fetch complex query extraction details JSON object
     */
    JSONObject getComplexQueryExtractionDetails(DBDetails dbDetails,Object connection, Boolean isDiagnosticsMeasureConfEnabled);
    /**
     * Fetch complex query concept JSON Object
     */
    JSONObject getComplexQueryConcept(DBDetails dbDetails,Object connection, Boolean isDiagnosticsMeasureConfEnabled);
}
