package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.visualization.narration.VisualizationData;

import java.util.logging.Logger;

public abstract class InsightData extends VisualizationData {
	
    private static final Logger LOGGER = Logger.getLogger(InsightData.class.getName());
    
	private InsightsOverallConfiguration insightsOverallConfiguration;
	/**
	 * A primitive, so it is false whenever the single-argument constructor is used.
	 */
	private boolean diagnosable;
	private InsightMeta insightMeta;
	
	public abstract InsightGroup getInsightGroup();
	
	public InsightData(InsightsOverallConfiguration insightsOverallConfiguration){
		this.insightsOverallConfiguration=insightsOverallConfiguration;
	}

	/**
	 * Passing a null diagnosable throws NullPointerException when it is unboxed into the primitive
	 * field.
	 */
	public InsightData(InsightMeta insightMeta, InsightsOverallConfiguration insightsOverallConfiguration,Boolean diagnosable){
			this.insightsOverallConfiguration=insightsOverallConfiguration;
			this.diagnosable = diagnosable;
			this.insightMeta = insightMeta;
	}
	
	/**
	 * Boxes the primitive field, so this never returns null.
	 */
	public Boolean getDiagnosableStatus(){
		return this.diagnosable;
	}

	public InsightsOverallConfiguration getInsightsOverallConfiguration() {
		return insightsOverallConfiguration;
	}

	/**
	 * Null when the single-argument constructor was used.
	 */
	public InsightMeta getInsightMeta(){
		return this.insightMeta;
	}

}
