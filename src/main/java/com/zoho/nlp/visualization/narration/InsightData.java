package com.zoho.nlp.visualization.narration;

import com.zoho.nlp.insights.configuration.InsightsOverallConf;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.group.InsightGroup;

import java.util.logging.Logger;

/**
 * What an insight finder found, before it is narrated or drawn. The configuration is the
 * request's InsightsOverallConf (DescriptiveIOConf or DiagnosticIOConf); InsightsOverallConfiguration
 * is never built on its own, so the constructors take the wider type and keep the request's one.
 */
public abstract class InsightData extends VisualizationData {
	
    private static final Logger LOGGER = Logger.getLogger(InsightData.class.getName());
    
	private InsightsOverallConf insightsOverallConfiguration;
	/**
	 * A primitive, so it is false whenever the single-argument constructor is used.
	 */
	private boolean diagnosable;
	private InsightMeta insightMeta;
	
	public abstract InsightGroup getInsightGroup();
	
	public InsightData(InsightsOverallConfiguration insightsOverallConfiguration){
		this.insightsOverallConfiguration=(InsightsOverallConf) insightsOverallConfiguration;
	}

	/**
	 * Passing a null diagnosable throws NullPointerException when it is unboxed into the primitive
	 * field.
	 */
	public InsightData(InsightMeta insightMeta, InsightsOverallConfiguration insightsOverallConfiguration,Boolean diagnosable){
			this.insightsOverallConfiguration=(InsightsOverallConf) insightsOverallConfiguration;
			this.diagnosable = diagnosable;
			this.insightMeta = insightMeta;
	}
	
	/**
	 * Boxes the primitive field, so this never returns null.
	 */
	public Boolean getDiagnosableStatus(){
		return this.diagnosable;
	}

	public InsightsOverallConf getInsightsOverallConfiguration() {
		return insightsOverallConfiguration;
	}

	/**
	 * Null when the single-argument constructor was used.
	 */
	public InsightMeta getInsightMeta(){
		return this.insightMeta;
	}

}
