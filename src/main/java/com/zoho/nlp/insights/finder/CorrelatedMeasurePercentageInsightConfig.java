package com.zoho.nlp.insights.finder;

import com.zoho.nlp.insights.db.meta.InsightMeta;

/**
 * Per-request setting of the finder: firstMeasureIndex, secondMeasureIndex (null until set: the finder then picks its own).
 */
public class CorrelatedMeasurePercentageInsightConfig extends DescriptiveIC {

	private Integer firstMeasureIndex;
	private Integer secondMeasureIndex;

	public CorrelatedMeasurePercentageInsightConfig(InsightMeta insightMeta) {
		super(insightMeta);
	}

	public void setFirstMeasureIndex(Integer firstMeasureIndex) {
		this.firstMeasureIndex = firstMeasureIndex;
	}

	public Integer getFirstMeasureIndex() {
		return firstMeasureIndex;
	}

	public void setSecondMeasureIndex(Integer secondMeasureIndex) {
		this.secondMeasureIndex = secondMeasureIndex;
	}

	public Integer getSecondMeasureIndex() {
		return secondMeasureIndex;
	}

}
