/*
 * Narrates outliers for one category value by delegating to
 * TimeSeriesOutliersNarration.getOutlierNarration. It passes the insight's measure, its date
 * dimension's function, the outliers, the group and the configuration, and returns that call's
 * result unchanged, including null.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.insightdata.CriteriaTSOutlierInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;

/**
 * Narrates the unusual periods of a measure for one value of a category; the group names the value.
 */
public class CriteriaTSOutlierNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		CriteriaTSOutlierInsight outlierInsight = (CriteriaTSOutlierInsight) insightData;
		// Unlike the seasonality narration, there is no function on the insight to fall back from,
		// so getDateDimension() must be non-null here.
		return TimeSeriesOutliersNarration.getOutlierNarration(outlierInsight.getMeasure(), outlierInsight.getDateDimension().getFunction(),
				outlierInsight.getOutliers(), outlierInsight.getInsightGroup(), outlierInsight.getInsightsOverallConfiguration());
	}

	@Override
	public String getTimeStatsKey() {
		return "CRITERIA_OUTLIER_INSIGHT_NR";
	}

}
