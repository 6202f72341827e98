/*
 * Base for a diagnostic result that can be visualized: it keeps the overall configuration given at
 * construction and returns it as is, while each subclass builds its own InsightGroup.
 */
package com.zoho.nlp.insights.diagnostic.insightdata;

import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticOverallConfiguration;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.visualization.narration.VisualizationData;

public abstract class DiagnosticInsightData extends VisualizationData {

	/**
	 * Set once in the constructor; this class has no setter for it.
	 */
	private DiagnosticOverallConfiguration diagnosticOverallConfiguration;
	
	public abstract InsightGroup getInsightGroup();
	
	public DiagnosticInsightData(DiagnosticOverallConfiguration diagnosticOverallConfiguration){
		this.diagnosticOverallConfiguration=diagnosticOverallConfiguration;
	}

	public DiagnosticOverallConfiguration getDiagnosticOverallConfiguration() {
		return diagnosticOverallConfiguration;
	}
	
	
}
