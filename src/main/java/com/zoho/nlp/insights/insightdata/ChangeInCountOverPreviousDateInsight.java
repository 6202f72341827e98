package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;

/**
 * A key influencer whose number of records changed between the target date and the date before it
 * in the requested direction. It is the count form of the change over the previous date: its
 * change category selects the count narration, and the measure is the count of records.
 */
public class ChangeInCountOverPreviousDateInsight extends KeyIFChangeOverPreviousDateInsight {

	public static final String COUNT_CHANGE_CATEGORY = "COUNT";

	public ChangeInCountOverPreviousDateInsight(Double causalVal, InsightMeasure countMeasure, InsightDimension targetDateDimension,
			InsightDimension keyInfDimension, String countForTargetDate, String countForPrevDate, String targetChange,
			String overallChange, String pctChange, String impactPercentage, String targetDate, String prevDate, String keyInfValue,
			DiagnosticIOConf insightsOverallConfiguration) {
		super(causalVal, countMeasure, null, targetDateDimension, keyInfDimension, countForTargetDate, countForPrevDate,
				targetChange, overallChange, pctChange, impactPercentage, targetDate, prevDate, keyInfValue,
				COUNT_CHANGE_CATEGORY, insightsOverallConfiguration);
	}

}
