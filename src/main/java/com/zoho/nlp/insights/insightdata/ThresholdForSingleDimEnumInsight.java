package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.threshold.Threshold;
import com.zoho.nlp.insights.threshold.ThresholdResult;

import java.util.ArrayList;

/**
 * The values of a text dimension where a measure exceeds or meets a threshold. It holds what the
 * date-dimension insight does, with the text dimension in the place of the date dimension, and
 * groups under the dimension category.
 */
public class ThresholdForSingleDimEnumInsight extends ThresholdForSingleDimDateInsight {

	public ThresholdForSingleDimEnumInsight(InsightMeasure measure, InsightDimension textDimension, ArrayList<ThresholdResult> exceededValues, ArrayList<ThresholdResult> equalValues, Threshold threshold, Double thresholdValue, DescriptiveIOConf insightsOverallConfiguration) {
		super(measure, textDimension, exceededValues, equalValues, threshold, thresholdValue, insightsOverallConfiguration);
	}

	@Override
	protected String getInsightCategory() {
		return "DIMENSION_INSIGHT_CATEGORY";
	}

	public InsightDimension getTextDimension() {
		return getDateDimension();
	}

}
