/*
 * Insight configuration that adds one setting to the base meta, the index of a target date column,
 * which stays null until setTargetDateColIndex is called.
 */
package com.zoho.nlp.insights.finder;

import com.zoho.nlp.insights.db.meta.InsightMeta;

public class TimeSeriesInsightConfig extends InsightConfiguration{

	private Integer targetDateColIndex;
	
	public TimeSeriesInsightConfig(InsightMeta insightMeta) {
		super(insightMeta);
	}

	public void setTargetDateColIndex(Integer targetDateColIndex) {
		this.targetDateColIndex = targetDateColIndex;
	}

	public Integer getTargetDateColIndex() {
		return targetDateColIndex;
	}
	
	
	

}
