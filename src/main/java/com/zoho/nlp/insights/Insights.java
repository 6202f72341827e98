package com.zoho.nlp.insights;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.insights.configuration.InsightsOverallConf;
import com.zoho.nlp.insights.exception.ErrorLog;
import com.zoho.nlp.visualization.narration.InsightData;

/**
 * This class is the abstract class for all insights and hold the visualization data(the one in which insights are derived) as variable
 * Insight Data can be Single column , Multi column , Criteria etc
 * */
public abstract class Insights {
	/**
	 * This holds the vis data using which the insights are derived
	 * against which other information needs to be added in further sub classes like SingleDimensionInsight 
	 * Eg : Column information against which Insight was derived , insightGroup(calculations) etc
	 * */
	protected InsightData[] abstractVisualizationData;

	/**
	 * This is to store timestats of processing a Insight
	 * */
	protected InsightStats timeStats;

	/**
	 * This is to store insight error log
	 * */
	protected ErrorLog errorLog;

	/**
	 * This has all configurations used for a particular insight like ; Language , isZiaInsightTemplates , fiscal year etc
	 * */
	protected InsightsOverallConf abstractInsightsOverallConfiguration;

	/**
	 * Not set by the constructor; stays null until setDbDetails is called.
	 */
	protected DBDetails dbDetails;
	
	//this is to store all additional details the model will need to derive explainability
	protected ModelExplainability modelExplainability;
	
	/**
	 * Visualisation Data and Explainability can be null
	 * @param abstractVisualizationData
	 * @param modelExplainability
	 */
	public Insights(InsightData[] abstractVisualizationData,ModelExplainability modelExplainability) {
		this.abstractVisualizationData = abstractVisualizationData;
		this.modelExplainability = modelExplainability;
	}

	/**
	 * timeStats, errorLog and the configuration are only set through these setters, so each is
	 * null until its setter runs.
	 */
	public void setTimeStats(InsightStats timeStats) {
		this.timeStats = timeStats;
	}

	public void setErrorLog(ErrorLog errorLog) {
		this.errorLog = errorLog;
	}

	public void setInsightConfiguration(InsightsOverallConf abstractInsightsOverallConfiguration) {
		this.abstractInsightsOverallConfiguration = abstractInsightsOverallConfiguration;
	}

	public InsightData[] getInsightData() {
		return abstractVisualizationData;
	}

	public InsightStats getTimeStats() {
		return timeStats;
	}

	public ErrorLog getErrorLog() {
		return errorLog;
	}

	public InsightsOverallConf getAbstractInsightsOverallConfiguration() {
		return abstractInsightsOverallConfiguration;
	}

	public DBDetails getDbDetails() {
		return dbDetails;
	}

	public void setDbDetails(DBDetails dbDetails) {
		this.dbDetails = dbDetails;
	}
	
	/**
	 * Returns null, not 0, when no data was given. Unboxing the result into an int then throws
	 * NullPointerException.
	 */
	public Integer getInsightDataCount() { 
		if(this.abstractVisualizationData!=null) {
			return abstractVisualizationData.length;
		}
		return null;
	}

}
