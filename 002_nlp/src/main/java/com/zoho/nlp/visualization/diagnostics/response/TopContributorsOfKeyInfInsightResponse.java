package com.zoho.nlp.visualization.diagnostics.response;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.visualization.engine.VisualizationEngine;

import org.json.JSONObject;

/**
 * Shows the values that contributed most to a key influencer. It has no title, subtitle or table: only the narration carries content.
 */
public class TopContributorsOfKeyInfInsightResponse extends DiagnosticResponse {

	@Override
	public JSONObject getTitle(DiagnosticID diagnosticID) throws NLPException {
		return null;
	}

	@Override
	public JSONObject getSubTitle(DiagnosticID diagnosticID) throws NLPException {
		return null;
	}

	@Override
	public JSONObject getPictorialVal(DiagnosticID diagnosticID) throws NLPException {
		return null;
	}

	@Override
	public JSONObject getNarration(DiagnosticID diagnosticID, InsightsTracer diagnosticInsightsTracer) throws NLPException {
		return new VisualizationEngine(diagnosticID, diagnosticInsightsTracer).getNarrationJSON();
	}

}
