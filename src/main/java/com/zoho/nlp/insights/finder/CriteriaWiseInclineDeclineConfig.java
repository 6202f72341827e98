package com.zoho.nlp.insights.finder;

import com.zoho.nlp.insights.db.meta.InsightMeta;

/**
 * Per-request setting of the finder: targetDateColIndex, targetNonDateColIndex (null until set: the finder then picks its own).
 */
public class CriteriaWiseInclineDeclineConfig extends DescriptiveIC {

	private Integer targetDateColIndex;
	private Integer targetNonDateColIndex;

	public CriteriaWiseInclineDeclineConfig(InsightMeta insightMeta) {
		super(insightMeta);
	}

	public void setTargetDateColIndex(Integer targetDateColIndex) {
		this.targetDateColIndex = targetDateColIndex;
	}

	public Integer getTargetDateColIndex() {
		return targetDateColIndex;
	}

	public void setTargetNonDateColIndex(Integer targetNonDateColIndex) {
		this.targetNonDateColIndex = targetNonDateColIndex;
	}

	public Integer getTargetNonDateColIndex() {
		return targetNonDateColIndex;
	}

}
