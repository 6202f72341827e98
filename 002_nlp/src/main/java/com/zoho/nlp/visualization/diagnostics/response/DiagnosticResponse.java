package com.zoho.nlp.visualization.diagnostics.response;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.trace.InsightsTracer;

import org.json.JSONObject;

/**
 * How one kind of diagnostic insight is shown in the "why" part of a diagnosis: a title and
 * subtitle ({"insightval": [...]}), a table, and a narration. Any part may be null when the insight
 * has nothing to show there.
 */
public abstract class DiagnosticResponse {

	public abstract JSONObject getTitle(DiagnosticID diagnosticID) throws NLPException;

	public abstract JSONObject getSubTitle(DiagnosticID diagnosticID) throws NLPException;

	public abstract JSONObject getPictorialVal(DiagnosticID diagnosticID) throws NLPException;

	public abstract JSONObject getNarration(DiagnosticID diagnosticID, InsightsTracer diagnosticInsightsTracer) throws NLPException;

}
