package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.threshold.Threshold;
import com.zoho.nlp.insights.threshold.ThresholdResult;

import java.util.ArrayList;

/**
 * For one value of a category, the periods of a date dimension where a measure exceeds or meets a
 * threshold. It holds and groups what the two-text-dimension insight does, with the date dimension
 * in the place of the second text dimension.
 */
public class ThresholdForMultiDimOneDateOneEnumInsight extends ThresholdForMultiDimTwoEnumInsight {

	public ThresholdForMultiDimOneDateOneEnumInsight(InsightMeta insightMeta, InsightMeasure measure, InsightDimension criteriaDimension, String criteriaValue, InsightDimension dateDimension, ArrayList<ThresholdResult> exceededValues, ArrayList<ThresholdResult> equalValues, Threshold threshold, Double thresholdValue, InsightsOverallConfiguration insightsOverallConfiguration) {
		super(insightMeta, measure, criteriaDimension, criteriaValue, dateDimension, exceededValues, equalValues, threshold, thresholdValue, insightsOverallConfiguration);
	}

	public InsightDimension getDateDimension() {
		return getTextDimension();
	}

}
