package com.zoho.nlp.insights.finder;

import com.zoho.nlp.insights.db.meta.InsightMeta;

/**
 * Per-request setting of the finder: primaryMeaColIndex, secondaryMeaColIndex (null until set: the finder then picks its own).
 */
public class MeasureStandardDeviationInsightConfig extends DescriptiveIC {

	private Integer primaryMeaColIndex;
	private Integer secondaryMeaColIndex;

	public MeasureStandardDeviationInsightConfig(InsightMeta insightMeta) {
		super(insightMeta);
	}

	public void setPrimaryMeaColIndex(Integer primaryMeaColIndex) {
		this.primaryMeaColIndex = primaryMeaColIndex;
	}

	public Integer getPrimaryMeaColIndex() {
		return primaryMeaColIndex;
	}

	public void setSecondaryMeaColIndex(Integer secondaryMeaColIndex) {
		this.secondaryMeaColIndex = secondaryMeaColIndex;
	}

	public Integer getSecondaryMeaColIndex() {
		return secondaryMeaColIndex;
	}

}
