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
 * The values of a text dimension where a measure exceeds or meets a threshold.
 */
public class ThresholdForSingleDimEnumInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(ThresholdForSingleDimEnumInsight.class.getName());

	private InsightMeasure measure;
	private InsightDimension textDimension;
	private ArrayList<ThresholdResult> exceededValues;
	private ArrayList<ThresholdResult> equalValues;
	private Threshold threshold;
	private Double thresholdValue;

	public ThresholdForSingleDimEnumInsight(InsightMeasure measure, InsightDimension textDimension, ArrayList<ThresholdResult> exceededValues, ArrayList<ThresholdResult> equalValues, Threshold threshold, Double thresholdValue, DescriptiveIOConf insightsOverallConfiguration) {
		super(insightsOverallConfiguration);
		this.measure = measure;
		this.textDimension = textDimension;
		this.exceededValues = exceededValues;
		this.equalValues = equalValues;
		this.threshold = threshold;
		this.thresholdValue = thresholdValue;
	}

	@Override
	public InsightGroup getInsightGroup() {
		InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(measure, "DIMENSION_INSIGHT_CATEGORY", "THRESHOLD",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		insightGroup.setInsightLabel("INSIGHT_THRESHOLD_CAT");
		insightGroup.setDisplayName("Threshold");
		return insightGroup;
	}

	public InsightMeasure getMeasure() {
		return measure;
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
