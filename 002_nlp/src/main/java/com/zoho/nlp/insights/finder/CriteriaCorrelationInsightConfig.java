package com.zoho.nlp.insights.finder;

import com.zoho.nlp.insights.correlation.CorrelationAlgorithm;
import com.zoho.nlp.insights.db.meta.InsightMeta;

/**
 * Per-request setting of the finder: correlationAlgorithm, targetDateColIndex, targetNonDateColIndex (null until set: the finder then picks its own).
 */
public class CriteriaCorrelationInsightConfig extends DescriptiveIC {

	private CorrelationAlgorithm correlationAlgorithm;
	private Integer targetDateColIndex;
	private Integer targetNonDateColIndex;

	public CriteriaCorrelationInsightConfig(InsightMeta insightMeta) {
		super(insightMeta);
	}

	public void setCorrelationAlgorithm(CorrelationAlgorithm correlationAlgorithm) {
		this.correlationAlgorithm = correlationAlgorithm;
	}

	public CorrelationAlgorithm getCorrelationAlgorithm() {
		return correlationAlgorithm;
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
