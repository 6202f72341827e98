package com.zoho.nlp.insights.dataholder.keyinfluencer;

import com.zoho.nlp.insights.dataholder.InsightColumn;

/**
 * One driver of the analysed measure: a column, the value of it that drives the measure, its
 * causal effect on the measure (positive when it raises the measure) and the weight of the edge
 * from it to the measure in the influence graph. The time period (the target or comparator
 * criteria value it was found in) is set once the drivers of both periods are compared.
 */
public class KeyInfluencer {

	private final InsightColumn keyInfluencerColumn;
	private final KeyInfluencerData keyInfluencerData;
	private final InsightColumn targetInsightMeasure;
	private final double causalEffectValue;
	private final double edgeWeightValue;
	private String timePeriod;

	public KeyInfluencer(InsightColumn keyInfluencerColumn, KeyInfluencerData keyInfluencerData, InsightColumn targetInsightMeasure,
			double causalEffectValue, double edgeWeightValue) {
		this.keyInfluencerColumn = keyInfluencerColumn;
		this.keyInfluencerData = keyInfluencerData;
		this.targetInsightMeasure = targetInsightMeasure;
		this.causalEffectValue = causalEffectValue;
		this.edgeWeightValue = edgeWeightValue;
	}

	public InsightColumn getKeyInfluencerColumn() {
		return keyInfluencerColumn;
	}

	public KeyInfluencerData getKeyInfluencerData() {
		return keyInfluencerData;
	}

	/**
	 * The measure column the influencer drives.
	 */
	public InsightColumn getTargetInsightMeasure() {
		return targetInsightMeasure;
	}

	public double getCausalEffectValue() {
		return causalEffectValue;
	}

	public double getEdgeWeightValue() {
		return edgeWeightValue;
	}

	/**
	 * Null until the influencer is assigned to a period.
	 */
	public String getTimePeriod() {
		return timePeriod;
	}

	public void setTimePeriod(String timePeriod) {
		this.timePeriod = timePeriod;
	}

	@Override
	public String toString() {
		return keyInfluencerColumn.getColumnName() + "=" + keyInfluencerData + " (causal effect " + causalEffectValue + ", edge weight " + edgeWeightValue
				+ (timePeriod != null ? ", " + timePeriod : "") + ")";
	}
}
