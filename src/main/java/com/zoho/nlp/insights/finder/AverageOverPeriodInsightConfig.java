package com.zoho.nlp.insights.finder;

import com.zoho.nlp.insights.db.meta.InsightMeta;

/**
 * Per-request setting of the finder: dateColIndex (null until set: the finder then picks its own).
 */
public class AverageOverPeriodInsightConfig extends DescriptiveIC {

	private Integer dateColIndex;

	public AverageOverPeriodInsightConfig(InsightMeta insightMeta) {
		super(insightMeta);
	}

	public void setDateColIndex(Integer dateColIndex) {
		this.dateColIndex = dateColIndex;
	}

	public Integer getDateColIndex() {
		return dateColIndex;
	}

}
