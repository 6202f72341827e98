package com.zoho.nlp.visualization.diagnostics.response;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.visualization.engine.VisualizationEngine;

import org.json.JSONObject;

/**
 * How one kind of diagnostic insight is shown in the "why" part of a diagnosis: a title and
 * subtitle ({"insightval": [...]}), a table, and a narration. Any part may be null when the insight
 * has nothing to show there. By default a response has no title, subtitle or table, and its
 * narration is the insight's own narration.
 */
public abstract class DiagnosticResponse {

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
		return new VisualizationEngine(diagnosticID, diagnosticInsightsTracer).getNarrationJSON();
	}

}
