/*
 * Carries one threshold result over two dimensions: the criteria dimension with its chosen value,
 * a second text dimension whose values were tested, the results that exceeded the threshold and
 * those that equalled it, and the threshold with its numeric value. The constructor hands the meta
 * and configuration to the superclass and stores the rest, and the getters expose those fields
 * unchanged. getInsightGroup builds a criteria-keyed group for the chosen value.
 * ThresholdForMultiDimOneDateOneEnumInsight reuses this class with a date dimension in the
 * text-dimension slot.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.insights.threshold.Threshold;
import com.zoho.nlp.insights.threshold.ThresholdResult;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * For one value of a category, the values of a second text dimension where a measure exceeds or
 * meets a threshold.
 */
public class ThresholdForMultiDimTwoEnumInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(ThresholdForMultiDimTwoEnumInsight.class.getName());

	private InsightMeasure measure;
	private InsightDimension criteriaDimension;
	private String criteriaValue;
	private InsightDimension textDimension;
	private ArrayList<ThresholdResult> exceededValues;
	private ArrayList<ThresholdResult> equalValues;
	private Threshold threshold;
	private Double thresholdValue;

	public ThresholdForMultiDimTwoEnumInsight(InsightMeta insightMeta, InsightMeasure measure, InsightDimension criteriaDimension, String criteriaValue, InsightDimension textDimension, ArrayList<ThresholdResult> exceededValues, ArrayList<ThresholdResult> equalValues, Threshold threshold, Double thresholdValue, InsightsOverallConfiguration insightsOverallConfiguration) {
		// This passes false, where the trend, outlier and time-over-time insights pass true.
		super(insightMeta, insightsOverallConfiguration, false);
		this.measure = measure;
		this.criteriaDimension = criteriaDimension;
		this.criteriaValue = criteriaValue;
		this.textDimension = textDimension;
		// Both result lists are stored by reference, and the getters return those same lists, so
		// any caller that changes one changes it for every reader.
		this.exceededValues = exceededValues;
		this.equalValues = equalValues;
		this.threshold = threshold;
		this.thresholdValue = thresholdValue;
	}

	@Override
	public InsightGroup getInsightGroup() {
		// The configuration is read once and used both for the sorted category values and as the
		// engine's last argument, so both come from the same settings.
		DescriptiveIOConf descriptiveIOConf = (DescriptiveIOConf) getInsightsOverallConfiguration();
		// Passing criteriaValue together with the sorted category values ties the group to one
		// value of the criteria dimension, not only to the measure.
		InsightGroup insightGroup = new InsightsNarrationEngine().getCriteriaInsightGroup2(criteriaValue, descriptiveIOConf.getSortedCategoryValues(),
				measure, criteriaDimension, getInsightMeta(), "CRITERIA_INSIGHT_CATEGORY", "THRESHOLD", descriptiveIOConf);
		// These setters run after the engine builds the group, so the threshold label and name
		// always win.
		insightGroup.setInsightLabel("INSIGHT_THRESHOLD_CAT");
		insightGroup.setDisplayName("Threshold");
		return insightGroup;
	}

	public InsightMeasure getMeasure() {
		return measure;
	}

	public String getCriteriaValue() {
		return criteriaValue;
	}

	public InsightDimension getTextDimension() {
		return textDimension;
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
