/*
 * Holds a measure's threshold result over one dimension: the dimension, the results that exceeded
 * and equalled the threshold, and the threshold with its value. getInsightGroup builds a measure
 * group and takes its category from the overridable getInsightCategory.
 * ThresholdForSingleDimEnumInsight overrides only that category and reuses everything else,
 * including the dateDimension field, to hold its text dimension.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.insights.threshold.Threshold;
import com.zoho.nlp.insights.threshold.ThresholdResult;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * The periods of a date dimension where a measure exceeds or meets a threshold.
 */
public class ThresholdForSingleDimDateInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(ThresholdForSingleDimDateInsight.class.getName());

	private InsightMeasure measure;
	private InsightDimension dateDimension;
	private ArrayList<ThresholdResult> exceededValues;
	private ArrayList<ThresholdResult> equalValues;
	private Threshold threshold;
	private Double thresholdValue;

	public ThresholdForSingleDimDateInsight(InsightMeasure measure, InsightDimension dateDimension, ArrayList<ThresholdResult> exceededValues, ArrayList<ThresholdResult> equalValues, Threshold threshold, Double thresholdValue, DescriptiveIOConf insightsOverallConfiguration) {
		// This uses the configuration-only superclass constructor, with no InsightMeta, unlike the
		// two-dimension threshold insight.
		super(insightsOverallConfiguration);
		this.measure = measure;
		this.dateDimension = dateDimension;
		this.exceededValues = exceededValues;
		this.equalValues = equalValues;
		this.threshold = threshold;
		this.thresholdValue = thresholdValue;
	}

	@Override
	public InsightGroup getInsightGroup() {
		// The category comes from a method call rather than a literal, so a subclass can move the
		// group: the text-dimension subclass returns DIMENSION_INSIGHT_CATEGORY here.
		InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(measure, getInsightCategory(), "THRESHOLD",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		insightGroup.setInsightLabel("INSIGHT_THRESHOLD_CAT");
		insightGroup.setDisplayName("Threshold");
		return insightGroup;
	}

	/**
	 * The category of the insight group: a date dimension's.
	 */
	protected String getInsightCategory() {
		return "DATE_INSIGHT_CATEGORY";
	}

	public InsightMeasure getMeasure() {
		return measure;
	}

	/**
	 * For the text-dimension subclass, this field holds a text dimension, and getTextDimension
	 * returns it through this getter.
	 */
	public InsightDimension getDateDimension() {
		return dateDimension;
	}

	public ArrayList<ThresholdResult> getExceededValues() {
		return exceededValues;
	}

	public ArrayList<ThresholdResult> getEqualValues() {
		return equalValues;
	}

	public Threshold getThreshold() {
		return threshold;
	}

	public Double getThresholdValue() {
		return thresholdValue;
	}

}
