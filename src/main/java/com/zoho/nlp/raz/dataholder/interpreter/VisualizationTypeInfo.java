package com.zoho.nlp.raz.dataholder.interpreter;

import com.zoho.nlp.analytics.interpretation.VisualizationType;

/**
 * The visualization asked for a query, shared by the rules engines so that one rule can change
 * what the next ones see.
 */
public class VisualizationTypeInfo {

	private VisualizationType visualizationType;

	public VisualizationTypeInfo(VisualizationType visualizationType) {
		this.visualizationType = visualizationType;
	}

	public VisualizationType getVisualizationType() {
		return visualizationType;
	}

	public void setVisualizationType(VisualizationType visualizationType) {
		this.visualizationType = visualizationType;
	}
}
