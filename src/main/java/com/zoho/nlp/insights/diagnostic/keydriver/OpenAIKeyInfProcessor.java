/*
 * Gathers both periods' data for the language model and returns its answer. processKeyInfluencers
 * fetches the data through getData, which converts a period's criteria, fetches rows for the
 * analysed and all explain-by columns together and turns them into JSON with LLMUtil. Both JSON
 * objects, either possibly null, go with the request's language to InsightsLLMEngine. Unlike the
 * other processors this class does not implement KeyInfluencersProcessor and yields JSON rather
 * than KeyInfluencer objects.
 */
package com.zoho.nlp.insights.diagnostic.keydriver;

import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.insights.dataholder.ReportEntities;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.datafinder.AbstractDiagnosticDataFinder;
import com.zoho.nlp.insights.diagnostic.datafinder.DiagnosticDataFinder;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticCriteria;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainBy;
import com.zoho.nlp.insights.diagnostic.helper.DiagnosticUtil;
import com.zoho.nlp.insights.llm.InsightsLLMEngine;
import com.zoho.nlp.insights.llm.LLMUtil;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.trace.StringTrace;

import org.json.JSONObject;

/**
 * Has the language model explain the change: the rows of the target period and of the comparator
 * period (either may be missing) are handed to the key influencers feature of the insights
 * language model engine, whose JSON answer is returned as it is.
 */
public class OpenAIKeyInfProcessor {

	private final InsightsTracer insightsTracer;

	public OpenAIKeyInfProcessor(InsightsTracer insightsTracer) {
		this.insightsTracer = insightsTracer;
	}

	public JSONObject processKeyInfluencers(ReportEntities reportEntities, DiagnosticEntities diagnosticEntities, DiagnosticIOConf dc, DBDetails dbDetails,
			Object serviceContext) throws Exception {
		// The trace is ended only on a normal return; an exception from fetching or from the
		// engine propagates with the method action still open.
		insightsTracer.startMethodAction("Key Influencers Generation with Language Model", new StringTrace(""));
		AnalyzeColumn analyzeColumn = diagnosticEntities.getAnalyzeColumn();
		ExplainBy[] explainBy = diagnosticEntities.getExplainByColumns();
		// The periods are taken by name here, target and comparator criteria, not by index as the
		// individual-column processor does.
		JSONObject targetData = getData(analyzeColumn, explainBy, diagnosticEntities.getTargetDiagnosticCriteria(), reportEntities, dc, dbDetails, serviceContext);
		JSONObject comparatorData = getData(analyzeColumn, explainBy, diagnosticEntities.getComparatorCriteria(), reportEntities, dc, dbDetails,
				serviceContext);
		// A new engine is built per request, and dbDetails is passed both to its constructor and
		// to the call.
		JSONObject keyInfluencers = new InsightsLLMEngine(dbDetails, insightsTracer).KeyInfluencers(analyzeColumn, explainBy, targetData, comparatorData,
				dc.getLanguage(), serviceContext, dbDetails);
		insightsTracer.endMethodAction("Key Influencers Generation with Language Model", new StringTrace(""));
		return keyInfluencers;
	}

	/**
	 * Null when the period is not given or has no rows.
	 */
	private JSONObject getData(AnalyzeColumn analyzeColumn, ExplainBy[] explainBy, DiagnosticCriteria criteria, ReportEntities reportEntities,
			DiagnosticIOConf dc, DBDetails dbDetails, Object serviceContext) throws Exception {
		if (criteria == null) {
			return null;
		}
		// A new data finder is created on each call, so the target and comparator fetches use
		// separate instances.
		AbstractDiagnosticDataFinder diagnosticDataFinder = new DiagnosticDataFinder(insightsTracer);
		// All explain-by columns are fetched in one query here, whereas the individual-column
		// processor fetches each column on its own.
		RAZData razData = diagnosticDataFinder.getDiagnosticDataFinder(analyzeColumn, explainBy, DiagnosticUtil.convertDiagnosticCriteriaToInsightCriteria(criteria),
				dc, reportEntities, dbDetails, serviceContext);
		// Only a null result is mapped to null here; any other result is converted as it was
		// fetched.
		return razData != null ? LLMUtil.getJsonData(analyzeColumn, explainBy, razData) : null;
	}
}
