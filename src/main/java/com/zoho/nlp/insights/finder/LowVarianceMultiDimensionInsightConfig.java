package com.zoho.nlp.insights.finder;

import com.zoho.nlp.insights.db.meta.InsightMeta;

/**
 * Per-request setting of the finder: primiaryDimIndex, secondaryDimIndex (null until set: the finder then picks its own).
 */
public class LowVarianceMultiDimensionInsightConfig extends DescriptiveIC {

	private Integer primiaryDimIndex;
	private Integer secondaryDimIndex;

	public LowVarianceMultiDimensionInsightConfig(InsightMeta insightMeta) {
		super(insightMeta);
	}

	public void setPrimiaryDimIndex(Integer primiaryDimIndex) {
		this.primiaryDimIndex = primiaryDimIndex;
	}

	public Integer getPrimiaryDimIndex() {
		return primiaryDimIndex;
	}

	public void setSecondaryDimIndex(Integer secondaryDimIndex) {
		this.secondaryDimIndex = secondaryDimIndex;
	}

	public Integer getSecondaryDimIndex() {
		return secondaryDimIndex;
	}

}
