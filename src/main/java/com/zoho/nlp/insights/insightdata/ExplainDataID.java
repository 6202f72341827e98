package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.insights.group.InsightGroup;

/**
 * What an explain-data finder found: the insight its ordinary finder found on the focused slice
 * (or on the focused value and its peers), and the focused value it explains.
 */
public abstract class ExplainDataID<T extends DescriptiveID> extends DescriptiveID {

	private final T insight;
	private final String focusedValue;

	public ExplainDataID(T insight, String focusedValue) {
		super(insight.getInsightMeta(), insight.getInsightsOverallConfiguration(), insight.getDiagnosableStatus());
		this.insight = insight;
		this.focusedValue = focusedValue;
	}

	/**
	 * The group of the ordinary insight, filed under the explain-data category.
	 */
	@Override
	public InsightGroup getInsightGroup() {
		InsightGroup insightGroup = insight.getInsightGroup();
		insightGroup.setCategoryLabel("EXPLAINDATA_INSIGHT_CATEGORY");
		return insightGroup;
	}

	public T getInsight() {
		return insight;
	}

	public String getFocusedValue() {
		return focusedValue;
	}

}
