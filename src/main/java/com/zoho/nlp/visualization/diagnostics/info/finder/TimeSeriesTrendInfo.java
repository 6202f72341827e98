/*
 * Implements the diagnostic-info interface for time-series trend insights, but both of its methods
 * return null, so callers receive no diagnostic entries and no title for this insight type.
 */
package com.zoho.nlp.visualization.diagnostics.info.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.insightdata.TimeSeriesTrendInsight;
import com.zoho.nlp.visualization.diagnostics.info.DiagnosticInfo;
import com.zoho.nlp.visualization.diagnostics.info.util.DiagnosticInfoUtil;
import com.zoho.nlp.visualization.narration.InsightData;
import com.zoho.nlp.visualization.narration.NarrationInsightData;

import org.json.JSONArray;

public class TimeSeriesTrendInfo implements DiagnosticInfo {

	@Override
	public JSONArray getDiagnosticInfoJSON(InsightData insightData) throws NLPException {
		
		TimeSeriesTrendInsight timeSeriesTrendInsight=(TimeSeriesTrendInsight) insightData;
		
		InsightMeasure insightMeasure=timeSeriesTrendInsight.getMeasure();
		
		InsightDimension insightDimension=timeSeriesTrendInsight.getDateDimension();
		
		DiagnosticInfoUtil.getAnalyseColumnJSON(String.valueOf(insightMeasure.getTableID()), String.valueOf(insightMeasure.getColumnID()), insightMeasure.getFunction());
		
		DiagnosticInfoUtil.getDiagnosticCriteriaJSON(String.valueOf(insightDimension.getTableID()), String.valueOf(insightDimension.getColumnID()), insightDimension.getFunction());
		
		return null;
	}

	@Override
	public NarrationInsightData getDiagnosticTitleQuestion(InsightData insightData) throws NLPException {
		
		
		return null;
	}

}
