/*
 * Turns computed complex-query data into a ComplexQueryResult holding an HTML narration, an
 * optional table and a list of typed response entries. interpret goes through each
 * ComplexQueryData in order. Results that carry diagnostic, diagnostic-why, prescriptive or
 * descriptive insight keys are formatted locally into one shared JSON array of html, table and
 * insight entries. Any other item with a JSON form is sent to an OpenAI LLM handler together with
 * the user query and a stored prompt, and the narration it returns becomes one line of word
 * tokens. After the loop, those lines are rendered to HTML and packed with the query, fallback
 * query, meta, table and entries. Tracing brackets the whole call, and any exception inside the
 * try returns null.
 */
package com.zoho.nlp.raz.complexqueries1.interpretation;

import com.zoho.nlp.conversation.skills.configurations.ModelDetails;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.raz.complexqueries.response.HTMLResponse;
import com.zoho.nlp.raz.complexqueries.response.TokenProperty;
import com.zoho.nlp.raz.complexqueries.response.WordToken;
import com.zoho.nlp.raz.complexqueries1.ComplexQueryConfiguration;
import com.zoho.nlp.raz.complexqueries1.ComplexQueryMeta;
import com.zoho.nlp.raz.complexqueries1.ComplexQueryResult;
import com.zoho.nlp.raz.complexqueries1.LLMServiceHandler;
import com.zoho.nlp.raz.complexqueries1.LLMServiceHandlerFactory;
import com.zoho.nlp.raz.complexqueries1.extraction.CQStaticQueryDetails;
import com.zoho.nlp.raz.complexqueries1.extraction.ComplexQueryDetails;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.ConceptConfiguration;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.DiagnosticsConfig;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.InsightsConfig;
import com.zoho.nlp.raz.complexqueries1.util.ComplexQueryUtil;
import com.zoho.nlp.raz.complexqueries1.visualization.ComplexQueryData;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.util.NLPUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The interpreter keeps no per-call state in fields, so every value below is local to one
 * interpret call.
 */
public class OpenAIInterpreter implements ComplexQueryInterpreter{

	private static final Logger LOGGER = Logger.getLogger(OpenAIInterpreter.class.getName());

	@Override
	public ComplexQueryResult interpret(ComplexQueryData[] complexQueryData, ComplexQueryDetails[] complexQueryDetails, ComplexQueryConfiguration complexQueryConfiguration) {
		// Opens the trace action that the finally block closes with the elapsed time measured from
		// startTime.
		NLPTracer.startMethodAction("Complex Query Interpretation", new StringTrace(""), Boolean.TRUE);
		// This cast and the index run before the try. An empty array or a details object of
		// another type therefore propagates to the caller instead of returning null.
		CQStaticQueryDetails cqStaticQueryDetails = (CQStaticQueryDetails) complexQueryDetails[0];
		Long startTime = System.currentTimeMillis();
		try{
			// When no OpenAI handler is available the method returns null, and the finally block
			// still ends the trace.
			LLMServiceHandler llmHandler = com.zoho.nlp.raz.complexqueries1.LLMServiceHandlerFactory.getLLMServiceHandler(InterpreterImplementation.LLM_OPENAI);
			if(llmHandler == null){
				return null;
			}
			// Holds one narration line per LLM-interpreted item, keyed 1, 2, 3 and so on in
			// insertion order, for the final HTML rendering.
			Map<Integer, Map<WordToken, TokenProperty>> lineToTokens = new LinkedHashMap<>();
			JSONObject tableJSON = null ;
			String query = complexQueryDetails[0].getTransformedQuery();
			// The conversation holds a single user message with the transformed query, and the
			// same array is sent on every LLM call in the loop.
			JSONArray conversation = new JSONArray();
			JSONObject userQueryJSON = new JSONObject();
			userQueryJSON.put("role", "user");
			userQueryJSON.put("content", query);
			conversation.put(userQueryJSON);
			String fallBackQuery = ComplexQueryUtil.getFallBackQuery(cqStaticQueryDetails, complexQueryConfiguration.getDbDetails());
			ComplexQueryMeta meta = ComplexQueryUtil.getMeta(cqStaticQueryDetails);
			ConceptConfiguration conceptConfiguration = cqStaticQueryDetails.getConceptConfiguration();
			CQStaticQueryDetails.Concept concept =  cqStaticQueryDetails.getConcept();
			JSONObject responseJSON = null;
			// Created lazily by whichever native branch runs first. It stays null when only the
			// LLM path runs, and then setResponses is skipped.
			JSONArray responses = null;
			// Branches are tested in a fixed order and the first matching key wins. An item with
			// no such key and a null toJSON adds nothing.
			for(ComplexQueryData targetComplexQueryData :complexQueryData){
				if(targetComplexQueryData.getComputationResultJSON() != null && targetComplexQueryData.getComputationResultJSON().has("diagnostic_insights")){
					LOGGER.log(Level.INFO, "Diagnostic Insights Native Interpretation");
					NLPTracer.addMessageAction("Complex Query Interpretation", new StringTrace("Diagnostic Insights Native Interpretation"));
					if(responses==null){
						responses = new JSONArray();
					}
					String title;
					String narration;
					JSONObject tableResponse;
					// Assumes the concept configuration is a DiagnosticsConfig whenever this key
					// appears. A mismatch throws, and the catch returns null for the whole result.
					DiagnosticsConfig diagnosticsConfig = (DiagnosticsConfig) conceptConfiguration;
					// Only the first measure is used, so the item's meta must have at least one
					// measure.
					String measureColumnName = targetComplexQueryData.getComplexQueryMeta().getMeasures()[0].getColumnName();
					String diagnosticChange = targetComplexQueryData.getComputationResultJSON().getString("diagnostic_change");
					JSONObject diagnosticInsightsJSON = targetComplexQueryData.getComputationResultJSON().getJSONObject("diagnostic_insights");
					title = ComplexQueryUtil.getDiagnosticWhatTitle(diagnosticChange, measureColumnName, diagnosticsConfig);
					narration = ComplexQueryUtil.getDiagnosticWhatNarration(diagnosticChange, diagnosticInsightsJSON, measureColumnName);
					tableResponse = ComplexQueryUtil.getDiagnosticWhatTableResponse(diagnosticInsightsJSON);
					// Each what-diagnostic item adds exactly three entries in this order: a title
					// html flagged isTitle, a narration html, and a table.
					JSONObject titleHtmlResp = new JSONObject();
					titleHtmlResp.put("type", "html");
					titleHtmlResp.put("value", title);
					titleHtmlResp.put("isTitle", true);
					responses.put(titleHtmlResp);

					JSONObject narrationHtmlResp = new JSONObject();
					narrationHtmlResp.put("type", "html");
					narrationHtmlResp.put("value", narration);

					responses.put(narrationHtmlResp);

					JSONObject tableResp = new JSONObject();
					tableResp.put("type", "table");
					tableResp.put("value", tableResponse);
					responses.put(tableResp);
				}else if(targetComplexQueryData.getComputationResultJSON() != null && targetComplexQueryData.getComputationResultJSON().has("diagnostic_why_insights")){
					LOGGER.log(Level.INFO, "Diagnostic Insights (WHY) Native Interpretation");
					NLPTracer.addMessageAction("Complex Query Interpretation", new StringTrace("Diagnostic Insights (WHY) Native Interpretation"));
					if(responses==null){
						responses = new JSONArray();
					}
					String title;
					JSONObject impactDetails;
					JSONArray whyResponse;
					String measureColumnName = targetComplexQueryData.getComplexQueryMeta().getMeasures()[0].getColumnName();
					String diagnosticChange = targetComplexQueryData.getComputationResultJSON().getString("diagnostic_change");
					JSONObject diagnosticInsightsJSON = targetComplexQueryData.getComputationResultJSON().getJSONObject("diagnostic_why_insights");
					// key_influencers sets both the order and the keys read from
					// diagnostic_why_insights. A name missing there makes getJSONObject throw.
					JSONArray keyInfluencers = targetComplexQueryData.getComputationResultJSON().getJSONArray("key_influencers");
					for(int ind=0; ind<keyInfluencers.length(); ind++){
						String keyInfluencer = keyInfluencers.getString(ind);
						JSONObject targetDiagnosticInsightsJSON = diagnosticInsightsJSON.getJSONObject(keyInfluencer);
						String impactDetailsTitle = ComplexQueryUtil.getDiagnosticImpactDetailsTitle(keyInfluencer);
						impactDetails = ComplexQueryUtil.getDiagnosticImpactDetails(targetDiagnosticInsightsJSON);
						title = ComplexQueryUtil.getDiagnosticWhyTitle(diagnosticChange, measureColumnName, keyInfluencer);
						whyResponse = ComplexQueryUtil.getDiagnosticWhyResponse(targetDiagnosticInsightsJSON);
						JSONObject impactDetailsTitleRespJSON = new JSONObject();
						impactDetailsTitleRespJSON.put("type", "html");
						impactDetailsTitleRespJSON.put("value", impactDetailsTitle);
						impactDetailsTitleRespJSON.put("isTitle", true);
						responses.put(impactDetailsTitleRespJSON);
						// The impact details object is appended as returned, without a type
						// wrapper like the other entries get.
						responses.put(impactDetails);
						// The why title is added only when there are why entries. For example, two
						// influencers with 3 and 0 entries add impact title, impact, why title and
						// 3 entries, then impact title and impact, for 8 entries in all.
						if(whyResponse.length()>0) {
							JSONObject titleRespJSON = new JSONObject();
							titleRespJSON.put("type", "html");
							titleRespJSON.put("value", title);
							titleRespJSON.put("isTitle", true);
							responses.put(titleRespJSON);
							for (int i = 0; i < whyResponse.length(); i++) {
								responses.put(whyResponse.getJSONObject(i));
							}
						}
					}
				}else if(targetComplexQueryData.getComputationResultJSON() != null && targetComplexQueryData.getComputationResultJSON().has("prescriptive_insights")){
					LOGGER.log(Level.INFO, "Prescriptive Insights Native Interpretation");
					NLPTracer.addMessageAction("Complex Query Interpretation", new StringTrace("Prescriptive Insights Native Interpretation"));
					if(responses==null){
						responses = new JSONArray();
					}
					Map<Integer, Map<WordToken, TokenProperty>> titleLineToken = new LinkedHashMap<>();
					Map<WordToken, TokenProperty> titleTokens = new LinkedHashMap<>();
					titleTokens.put(new WordToken("Recommendations"), new TokenProperty(true, "black"));
					titleLineToken.put(1, titleTokens);
					String title  = HTMLResponse.generateHTMLResponseNew(titleLineToken, false);
					JSONObject titleJSON = new JSONObject();
					titleJSON.put("type", "html");
					titleJSON.put("value", title);
					titleJSON.put("isTitle", true);
					responses.put(titleJSON);
					JSONArray prescriptiveInsights = targetComplexQueryData.getComputationResultJSON().getJSONArray("prescriptive_insights");
					for(int ind=0; ind<prescriptiveInsights.length(); ind++){
						JSONObject prescriptiveInsight = prescriptiveInsights.getJSONObject(ind);
						// Headings are numbered from 1, so index 0 with heading "Cut costs"
						// becomes "1. Cut costs".
						String heading =  (ind + 1) + ". " + prescriptiveInsight.getString("heading");
						JSONArray recommendations = prescriptiveInsight.getJSONArray("recommendation");
						Map<Integer, Map<WordToken, TokenProperty>> headingLineToken = new LinkedHashMap<>();
						Map<WordToken, TokenProperty> headingTokens = new LinkedHashMap<>();
						headingTokens.put(new WordToken(heading), new TokenProperty(true, "black"));
						headingLineToken.put(1, headingTokens);
						String headingHTML  = HTMLResponse.generateHTMLResponseNew(headingLineToken, false);
						JSONObject headingRespJSON = new JSONObject();
						headingRespJSON.put("type", "html");
						headingRespJSON.put("value", headingHTML);
						// The processed recommendations are wrapped in a one-element array of an
						// object under insightval, so each heading gets exactly one insight entry.
						JSONObject recommendationAsInsight = new JSONObject();
						JSONArray processedRecommendation = ComplexQueryUtil.preProcessRecommendations(recommendations);
						recommendationAsInsight.put("insightval", processedRecommendation);
						JSONArray recommendationsResp = new JSONArray();
						recommendationsResp.put(recommendationAsInsight);
						JSONObject recommendationRespJSON = new JSONObject();
						recommendationRespJSON.put("type", "insight");
						recommendationRespJSON.put("value", recommendationsResp);
						// Each heading html is immediately followed by its insight entry, so
						// entries come in pairs.
						responses.put(headingRespJSON);
						responses.put(recommendationRespJSON);
					}
				}else if(targetComplexQueryData.getComputationResultJSON() != null && targetComplexQueryData.getComputationResultJSON().has("descriptive_insights")){
					// Assumes an InsightsConfig here. As in the diagnostic branch, a mismatch ends
					// in the catch with a null result.
					InsightsConfig insightsConfig = (InsightsConfig) conceptConfiguration;
					if(responses==null){
						responses = new JSONArray();
					}
					Map<Integer, Map<WordToken, TokenProperty>> titleLineToken = new LinkedHashMap<>();
					Map<WordToken, TokenProperty> titleTokens = new LinkedHashMap<>();
					// Every Main Narration value gets a trailing space so the tokens read as
					// spaced words, and all of them form one bold black title line.
					for(Object narrationObject : targetComplexQueryData.getComputationResultJSON().getJSONObject("descriptive_insights").getJSONArray("Main Narration")){
						JSONObject jsonObject = (JSONObject) narrationObject;
						titleTokens.put(new WordToken(jsonObject.getString("value") + " "), new TokenProperty(true, "black"));
					}
					// Only the first value of the first focused criterion is shown, wrapped in
					// parentheses, for example "(East)" after the narration.
					if(insightsConfig.getFocussedCriteria() != null && insightsConfig.getFocussedCriteria().length > 0){
						String focussedCriteriaValue = insightsConfig.getFocussedCriteria()[0].getCriteriaValues()[0];
						titleTokens.put(new WordToken("("+ focussedCriteriaValue + ")"), new TokenProperty(true, "black"));
					}
					titleLineToken.put(1, titleTokens);
					String title  = HTMLResponse.generateHTMLResponseNew(titleLineToken, false);
					JSONObject titleJSON = new JSONObject();
					titleJSON.put("type", "html");
					titleJSON.put("value", title);
					titleJSON.put("isTitle", true);
					responses.put(titleJSON);
					// Each insight group adds a group-name html without isTitle, then an insight
					// entry whose value is the group's InsightValues array as given.
					for(Object insightObject : targetComplexQueryData.getComputationResultJSON().getJSONObject("descriptive_insights").getJSONArray("Insights")){
						JSONObject jsonObject = (JSONObject) insightObject;
						// Fresh maps for each group keep the previous group's or the title's
						// tokens out of this group's heading.
						titleLineToken = new LinkedHashMap<>();
						titleTokens = new LinkedHashMap<>();
						titleTokens.put(new WordToken(jsonObject.getString("Group")), new TokenProperty(true, "black"));
						titleLineToken.put(1, titleTokens);
						String insightGroupName = HTMLResponse.generateHTMLResponseNew(titleLineToken, false);
						JSONObject insightGroupTitleJSON = new JSONObject();
						insightGroupTitleJSON.put("type", "html");
						insightGroupTitleJSON.put("value", insightGroupName);
						responses.put(insightGroupTitleJSON);
						JSONObject insightsValuesJSONObject = new JSONObject();
						insightsValuesJSONObject.put("type", "insight");
						insightsValuesJSONObject.put("value", jsonObject.getJSONArray("InsightValues"));
						responses.put(insightsValuesJSONObject);
					}
				}else if(targetComplexQueryData.toJSON() != null){
					JSONObject targetComplexQueryDataJSON = targetComplexQueryData.toJSON();
					LinkedHashMap<WordToken, TokenProperty> narrationTokens = new LinkedHashMap<>();
					String prompt = NLPUtil.getModelPrompt("complex_query_interpretation");
					NLPTracer.startMethodAction("Complex Query LLM Interpretation Call", new StringTrace(""), Boolean.TRUE);
					Long interpretationStartTime = System.currentTimeMillis();
					// Model details come from the skill configuration's ZIA
					// COMPLEX_QUERY_SUMMARIZATION sub-skill entry.
					ModelDetails modelDetails = NLPUtil.getSubSkillModelDetails(complexQueryConfiguration.getSkillConfiguration(), "ZIA", "COMPLEX_QUERY_SUMMARIZATION");
					// The call receives the conversation, the item's data and the prompt as
					// strings, plus the database id cast to Long and the service context.
					String response = llmHandler.interpretQuery(conversation.toString(), targetComplexQueryDataJSON.toString(),prompt,(Long) complexQueryConfiguration.getDbDetails().getDbId(),complexQueryConfiguration.getServiceContext(), modelDetails);
					Long interpretationEndTime = System.currentTimeMillis();
					// A nested trace action times only the LLM call, separately from the whole
					// interpretation.
					NLPTracer.endMethodAction("Complex Query LLM Interpretation Call", new StringTrace(""), interpretationStartTime, interpretationEndTime, com.zoho.nlp.trace.dataholder.TimeNotation.MILLI_SECOND, Boolean.TRUE);
					// The response must be valid JSON with an insight object. Otherwise this
					// throws and the whole result becomes null.
					responseJSON = new JSONObject(response);
					JSONObject insightsJSON = responseJSON.getJSONObject("insight");
					// A tokenized narration with per-word highlights is preferred. If it is
					// absent, empty or malformed, the plain narration string becomes a single
					// unhighlighted token.
					Boolean isTokenizedNarrationAdded = addTokenizedNarrations(insightsJSON, narrationTokens);
					if(!isTokenizedNarrationAdded){
						String narration = insightsJSON.getString("narration");
						narrationTokens.put(new WordToken(narration), new TokenProperty(false, "black"));
					}
					// The table is taken only when the concept allows it and the response has one.
					// A later LLM item overwrites an earlier table, so the last one wins.
					if(isTableStructureApplicable(cqStaticQueryDetails.getConcept(), targetComplexQueryData.getComplexQueryMeta().getDimensions()) && responseJSON.has("table")){
						tableJSON = responseJSON.getJSONObject("table");
					}
					// Using size+1 as the key gives line numbers 1, 2, 3 in the order the LLM
					// items appear.
					lineToTokens.put(lineToTokens.size()+1, narrationTokens);
				}
			}

			// With no LLM-interpreted items there is no narration, and the HTML stays null.
			String htmlResponse = lineToTokens.isEmpty()?null:HTMLResponse.generateHTMLResponseNew(lineToTokens,false);

			// Results are marked for caching for every concept except INSIGHTS and DEFAULT.
			boolean storeRespInCache = concept != CQStaticQueryDetails.Concept.INSIGHTS && concept != CQStaticQueryDetails.Concept.DEFAULT;
			ComplexQueryResult complexQueryResult =  new ComplexQueryResult(query, fallBackQuery, meta, htmlResponse, storeRespInCache);
			if(tableJSON != null ){
				complexQueryResult.setTableJSONObject(tableJSON);
			}
			if(responses!=null){
				complexQueryResult.setResponses(responses);
			}
			// Records the full result JSON in the trace before returning it.
			NLPTracer.addMessageAction("Complex Query Interpretation", new StringTrace("Interpretations: "+complexQueryResult.toJSON()));
			return complexQueryResult;
		}catch (Exception e){
			// Any failure during interpretation, including casts and JSON lookups, is logged and
			// traced, and null is returned. The finally block still closes the trace.
			LOGGER.log(Level.SEVERE, "Exception occurred while interpreting the complex query", e);
			NLPTracer.addMessageAction("Complex Query Interpretation", new StringTrace("Exception occurred while interpreting the complex query "+e.getMessage()));
			return null;
		}finally {
			Long endTime = System.currentTimeMillis();
			NLPTracer.endMethodAction("Complex Query Interpretation", new StringTrace(""), startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);
		}
	}

	/**
	 * CORRELATION and SKEWNESS never get a table and the listed concepts always do. Any other
	 * concept gets one only when some dimension is not a date.
	 */
	private boolean isTableStructureApplicable(CQStaticQueryDetails.Concept concept, Dimension[] dimensions){
		if(concept == CQStaticQueryDetails.Concept.CORRELATION || concept == CQStaticQueryDetails.Concept.SKEWNESS){
			return false;
		}
		else if(concept == CQStaticQueryDetails.Concept.CONTRIBUTION || concept == CQStaticQueryDetails.Concept.CATEGORY_CORRELATION || concept == CQStaticQueryDetails.Concept.OUTLIER || concept == CQStaticQueryDetails.Concept.CATEGORY_OUTLIER || concept == CQStaticQueryDetails.Concept.TIME_OVER_TIME_GROWTH || concept == CQStaticQueryDetails.Concept.CATEGORY_TIME_OVER_TIME_GROWTH || concept == CQStaticQueryDetails.Concept.INTER_CATEGORY_CORRELATION){
			return true;
		}
		return isNonDateColumnAvailable(dimensions);
	}

	/**
	 * Returns true at the first non-date dimension. An empty array, or one holding only date
	 * columns, returns false.
	 */
	private boolean isNonDateColumnAvailable(Dimension[] complexQueryDims){
		for(Dimension dim : complexQueryDims){
			if(dim.getColumnType() != ColumnType.DATE){
				return true;
			}
		}
		return false;
	}

	/**
	 * Balances brackets by counting every bracket character in the whole string, string contents
	 * included, then appending the missing closers. Excess closers are left as they are, and any
	 * parse failure returns null.
	 */
	private JSONObject fixAndParseJsonSafe(String input) {
		try {
			String safeInput = input;

			int openCurly = 0, closeCurly = 0;
			int openSquare = 0, closeSquare = 0;

			// Step 1: Count brackets
			for (char c : safeInput.toCharArray()) {
				if (c == '{') openCurly++;
				else if (c == '}') closeCurly++;
				else if (c == '[') openSquare++;
				else if (c == ']') closeSquare++;
			}

			// Step 2: Append missing brackets
			StringBuilder sb = new StringBuilder(safeInput);
			// Square closers are appended before curly ones. For example, {"a":[1,2 counts one
			// open curly and one open square and becomes {"a":[1,2]} before parsing.
			for (int i = 0; i < openSquare - closeSquare; i++) sb.append(']');
			for (int i = 0; i < openCurly - closeCurly; i++) sb.append('}');

			safeInput = sb.toString();

			// Step 3: Try parsing
			return new JSONObject(safeInput);

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns true only when narration_tokens exists and yields at least one token. The caller
	 * uses false to fall back to the plain narration.
	 */
	private Boolean addTokenizedNarrations(JSONObject insightsJSON, LinkedHashMap<WordToken, TokenProperty> responseTokens){
		try {
			if (insightsJSON.has("narration_tokens")) {
				// Tokens go into a local map and are merged only after the whole array is read, so
				// a failing element adds no partial narration.
				LinkedHashMap<WordToken, TokenProperty> tokens = new LinkedHashMap<>();
				JSONArray tokenizedNarration = insightsJSON.getJSONArray("narration_tokens");
				for (int i=0;i<tokenizedNarration.length();i++) {
					JSONObject tokenJSON = tokenizedNarration.getJSONObject(i);
					String word = tokenJSON.getString("text");
					// A token without a highlight flag is shown unhighlighted, and every token is
					// colored black.
					Boolean isHighlight = tokenJSON.has("highlight")?tokenJSON.getBoolean("highlight"):Boolean.FALSE;
					tokens.put(new WordToken(word), new TokenProperty(isHighlight, "black"));
				}
				responseTokens.putAll(tokens);
				// An empty narration_tokens array merges nothing and returns false, so the plain
				// narration is used instead.
				return !tokens.isEmpty();
			}
		}catch (Exception e){
			// Parsing errors are logged and traced rather than thrown, so the LLM item still gets
			// a narration through the fallback.
			LOGGER.log(Level.SEVERE, "Exception occurred while adding tokenized narrations", e);
			NLPTracer.addMessageAction("Complex Query Interpretation", new StringTrace("Exception occurred while adding tokenized narrations "+e.getMessage()));
		}
		return Boolean.FALSE;
	}
}
