package com.zoho.nlp.insights.finder;

import com.zoho.nlp.insights.db.meta.InsightMeta;

/**
 * Per-request setting of the finder: targetNonDateColIndex (null until set: the finder then picks its own).
 */
public class SkewnessInsightConfig extends DescriptiveIC {

	private Integer targetNonDateColIndex;

	public SkewnessInsightConfig(InsightMeta insightMeta) {
		super(insightMeta);
	}

	public void setTargetNonDateColIndex(Integer targetNonDateColIndex) {
		this.targetNonDateColIndex = targetNonDateColIndex;
	}

	public Integer getTargetNonDateColIndex() {
		return targetNonDateColIndex;
	}

}
