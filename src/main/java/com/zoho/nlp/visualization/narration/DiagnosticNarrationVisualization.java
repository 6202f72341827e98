package com.zoho.nlp.visualization.narration;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;

/**
 * Narrates one kind of diagnostic insight. getTimeStatsKey names the stats entry under which the
 * narration time is recorded.
 */
public interface DiagnosticNarrationVisualization {

	NarrationInsightData getDiagnosticNarrationInsightData(DiagnosticID diagnosticInsightData) throws NLPException;

	NarrationInsightData getInsightDataTitle(DiagnosticID insightData) throws NLPException;

	NarrationInsightData getInsightDataDescription(DiagnosticID insightData) throws NLPException;

	String getTimeStatsKey();

}
