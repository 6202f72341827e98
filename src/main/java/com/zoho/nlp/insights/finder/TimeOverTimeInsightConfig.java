/*
 * Carries the settings a time-over-time finder reads for one request, on top of the meta that
 * DescriptiveIC holds. Both fields start null and change only through their setters, which store
 * whatever is passed without checks.
 */
package com.zoho.nlp.insights.finder;

import com.zoho.nlp.computationengine.configuration.GrowthConfiguration;
import com.zoho.nlp.insights.db.meta.InsightMeta;

/**
 * Per-request setting of the finder: growthConfiguration, targetDateDimIndex (null until set: the finder then picks its own).
 */
public class TimeOverTimeInsightConfig extends DescriptiveIC {

	/**
	 * Kept by reference, so later changes the caller makes to the same GrowthConfiguration object
	 * are seen here.
	 */
	private GrowthConfiguration growthConfiguration;
	private Integer targetDateDimIndex;

	public TimeOverTimeInsightConfig(InsightMeta insightMeta) {
		super(insightMeta);
	}

	public void setGrowthConfiguration(GrowthConfiguration growthConfiguration) {
		this.growthConfiguration = growthConfiguration;
	}

	public GrowthConfiguration getGrowthConfiguration() {
		return growthConfiguration;
	}

	public void setTargetDateDimIndex(Integer targetDateDimIndex) {
		this.targetDateDimIndex = targetDateDimIndex;
	}

	public Integer getTargetDateDimIndex() {
		return targetDateDimIndex;
	}

}
