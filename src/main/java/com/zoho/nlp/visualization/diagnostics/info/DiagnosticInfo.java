/*
 * Declares the contract for diagnostic helpers: from one InsightData, build a narration title or
 * question and a JSON array of diagnostic details, either of which may fail with NLPException.
 */
package com.zoho.nlp.visualization.diagnostics.info;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.visualization.narration.InsightData;
import com.zoho.nlp.visualization.narration.NarrationInsightData;

import org.json.JSONArray;

public interface DiagnosticInfo {
    
    public NarrationInsightData getDiagnosticTitleQuestion(InsightData insightData) throws NLPException;
    
    public JSONArray getDiagnosticInfoJSON(InsightData insightData) throws NLPException;
}
