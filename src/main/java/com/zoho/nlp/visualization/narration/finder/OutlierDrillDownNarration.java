package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.diagnostic.insightdata.OutlierDrilledDownInsight;
import com.zoho.nlp.visualization.narration.DiagnosticNarrationVisualization;
import com.zoho.nlp.visualization.narration.NarrationInsightData;

/**
 * Narrates the unusual periods of the measure for one key influencer value, on the date drilled
 * down from the report's, as the outlier narration does, naming the value.
 */
public class OutlierDrillDownNarration implements DiagnosticNarrationVisualization {

	@Override
	public NarrationInsightData getDiagnosticNarrationInsightData(DiagnosticID diagnosticInsightData) throws NLPException {
		OutlierDrilledDownInsight insight = (OutlierDrilledDownInsight) diagnosticInsightData;
		return TimeSeriesOutliersNarration.getOutlierNarration(insight.getMeasure(), insight.getDrilledDownDateCol().getFunction(), insight.getOutliers(),
				insight.getKeyInfValue(), insight.getInsightGroup(), insight.getInsightsOverallConfiguration());
	}

	@Override
	public NarrationInsightData getInsightDataTitle(DiagnosticID insightData) throws NLPException {
		return null;
	}

	@Override
	public NarrationInsightData getInsightDataDescription(DiagnosticID insightData) throws NLPException {
		return null;
	}

	@Override
	public String getTimeStatsKey() {
		return "OUTLIER_DRILL_DOWN_KEY_INF_INSIGHT_NR";
	}
}
