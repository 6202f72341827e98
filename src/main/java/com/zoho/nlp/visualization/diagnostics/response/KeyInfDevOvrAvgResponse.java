/*
 * A diagnostic response whose title, subtitle and pictorial value are always null. Its only output
 * is the narration JSON from a VisualizationEngine built on each call.
 */
package com.zoho.nlp.visualization.diagnostics.response;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.visualization.engine.VisualizationEngine;

import org.json.JSONObject;

/**
 * It does not extend DiagnosticResponse, so these methods match that contract by name only and are
 * not overrides.
 */
public class KeyInfDevOvrAvgResponse{

	
	 public JSONObject getTitle(DiagnosticID diagnosticID) throws NLPException {
		 return null;
	 }

	 public JSONObject getSubTitle(DiagnosticID diagnosticID) throws NLPException {
		 return null;
	 }

	 public JSONObject getPictorialVal(DiagnosticID diagnosticID) throws NLPException {
		 
		 return null;
	 }

	 public JSONObject getNarration(DiagnosticID diagnosticID, InsightsTracer diagnosticInsightsTracer) throws NLPException {
		 VisualizationEngine visualizationEngine = new VisualizationEngine(diagnosticID, diagnosticInsightsTracer);
		 return visualizationEngine.getNarrationJSON();
	 }
}
