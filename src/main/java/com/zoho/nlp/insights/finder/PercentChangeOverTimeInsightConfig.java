package com.zoho.nlp.insights.finder;

import com.zoho.nlp.insights.db.meta.InsightMeta;

/**
 * Per-request setting of the finder: targetDateColIndex (null until set: the finder then picks its own).
 */
public class PercentChangeOverTimeInsightConfig extends DescriptiveIC {

	private Integer targetDateColIndex;

	public PercentChangeOverTimeInsightConfig(InsightMeta insightMeta) {
		super(insightMeta);
	}

	public void setTargetDateColIndex(Integer targetDateColIndex) {
		this.targetDateColIndex = targetDateColIndex;
	}

	public Integer getTargetDateColIndex() {
		return targetDateColIndex;
	}

}
