/*
 * Builds the interpretation result for a complex query from one or more computed query datasets.
 * interpret walks each ComplexQueryData entry: entries whose computation result JSON carries
 * diagnostic, diagnostic-why, prescriptive or descriptive insights are rendered locally into an
 * array of typed response blocks (html, table or insight), and every other entry with a non-null
 * toJSON is sent with the user's transformed query to the LLM service handler. Each LLM narration
 * becomes one numbered HTML line, and the last table the LLM returns is attached when the concept
 * allows tables. The helpers decide that table rule and turn highlighted narration tokens into
 * HTML tokens. Any exception inside the main try makes interpret return null.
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
 * Holds no instance state apart from the static logger, so each call to interpret builds its own
 * maps and arrays.
 */
public class QwenInterpreter implements ComplexQueryInterpreter {

    private static final Logger LOGGER = Logger.getLogger(QwenInterpreter.class.getName());

    @Override
    public ComplexQueryResult interpret(ComplexQueryData[] complexQueryData,ComplexQueryDetails[] complexQueryDetails, ComplexQueryConfiguration complexQueryConfiguration) {
        // The trace action opened here is closed in the finally block, so every exit from the try
        // records its duration, including the early null return and the exception path.
        NLPTracer.startMethodAction("Complex Query Interpretation", new StringTrace(""), Boolean.TRUE);
        // Only the first details entry is used, and it must be a CQStaticQueryDetails; because
        // this cast runs before the try, an empty array or another type throws to the caller
        // instead of producing null.
        CQStaticQueryDetails cqStaticQueryDetails = (CQStaticQueryDetails)complexQueryDetails[0];
        Long startTime = System.currentTimeMillis();
        try {
            LLMServiceHandler llmHandler = LLMServiceHandlerFactory.getLLMServiceHandler(InterpreterImplementation.LLM_QWEN);

            // With no handler available nothing is interpreted, not even the locally rendered
            // insight kinds; the finally block still ends the trace.
            if(llmHandler == null) {
                return null;
            }

            // Maps a 1-based line number to that line's narration tokens; LinkedHashMap keeps
            // insertion order, which is the order the lines are rendered into HTML.
            Map<Integer, Map<WordToken, TokenProperty>> lineToTokens = new LinkedHashMap<>();

            // Holds a single table, so when several LLM-interpreted entries return a table, the
            // last one overwrites the earlier ones.
            JSONObject tableJSON = null;

            String query = complexQueryDetails[0].getTransformedQuery();
            // The conversation sent to the LLM is a single user message holding the transformed
            // query; the same array is serialized again for every LLM call in the loop.
            JSONArray conversation = new JSONArray();
            JSONObject userQueryJSON = new JSONObject();
            userQueryJSON.put("role", "user");
            userQueryJSON.put("content", query);
            conversation.put(userQueryJSON);

            // The fallback query and the meta are computed once, before the loop, and go into the
            // result whichever branches run.
            String fallBackQuery = ComplexQueryUtil.getFallBackQuery(cqStaticQueryDetails, complexQueryConfiguration.getDbDetails());

            ComplexQueryMeta meta = ComplexQueryUtil.getMeta(cqStaticQueryDetails);

            ConceptConfiguration conceptConfiguration = cqStaticQueryDetails.getConceptConfiguration();
            CQStaticQueryDetails.Concept concept = cqStaticQueryDetails.getConcept();

            JSONObject responseJSON = null;

            // Stays null until a locally rendered insight branch runs, so setResponses is called
            // only when at least one such block exists.
            JSONArray responses = null;

            // Branches are tested in a fixed order (diagnostic_insights, diagnostic_why_insights,
            // prescriptive_insights, descriptive_insights, then the LLM path), so an entry
            // carrying several of these keys is handled only by the first match; an entry with a
            // null computation JSON and a null toJSON adds nothing.
            for (ComplexQueryData targetComplexQueryData : complexQueryData) {
                if(targetComplexQueryData.getComputationResultJSON() != null && targetComplexQueryData.getComputationResultJSON().has("diagnostic_insights")) {
                    LOGGER.log(Level.INFO, "Diagnostic Insights Native Interpretation");
                    NLPTracer.addMessageAction("Complex Query Interpretation", new StringTrace("Diagnostic Insights Native Interpretation"));
                    if(responses == null) {
                        responses = new JSONArray();
                    }
                    // Assumes the concept configuration is a DiagnosticsConfig whenever
                    // diagnostic_insights is present; a ClassCastException is caught below and
                    // turns the whole result into null.
                    DiagnosticsConfig diagnosticsConfig = (DiagnosticsConfig)conceptConfiguration;
                    // Only the first measure's column name is used; an empty measures array throws
                    // and the whole interpretation returns null.
                    String measureColumnName = targetComplexQueryData.getComplexQueryMeta().getMeasures()[0].getColumnName();
                    String diagnosticChange = targetComplexQueryData.getComputationResultJSON().getString("diagnostic_change");
                    JSONObject diagnosticInsightsJSON = targetComplexQueryData.getComputationResultJSON().getJSONObject("diagnostic_insights");

                    String title = ComplexQueryUtil.getDiagnosticWhatTitle(diagnosticChange, measureColumnName, diagnosticsConfig);
                    String narration = ComplexQueryUtil.getDiagnosticWhatNarration(diagnosticChange, diagnosticInsightsJSON, measureColumnName);
                    JSONObject tableResponse = ComplexQueryUtil.getDiagnosticWhatTableResponse(diagnosticInsightsJSON);

                    // Emits three blocks in a fixed order (title, narration, table), and only the
                    // first carries isTitle.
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

                } else if (targetComplexQueryData.getComputationResultJSON() != null && targetComplexQueryData.getComputationResultJSON().has("diagnostic_why_insights")) {

                    LOGGER.log(Level.INFO, "Diagnostic Insights (WHY) Native Interpretation");
                    NLPTracer.addMessageAction("Complex Query Interpretation", new StringTrace("Diagnostic Insights (WHY) Native Interpretation"));
                    if(responses == null) {
                        responses = new JSONArray();
                    }

                    String measureColumnName = targetComplexQueryData.getComplexQueryMeta().getMeasures()[0].getColumnName();
                    String diagnosticChange = targetComplexQueryData.getComputationResultJSON().getString("diagnostic_change");
                    JSONObject diagnosticInsightsJSON = targetComplexQueryData.getComputationResultJSON().getJSONObject("diagnostic_why_insights");
                    // Each name in key_influencers must also be a key of diagnosticInsightsJSON; a
                    // missing key makes getJSONObject throw, which discards everything built so
                    // far.
                    JSONArray keyInfluencers = targetComplexQueryData.getComputationResultJSON().getJSONArray("key_influencers");
                    for(int ind=0; ind<keyInfluencers.length(); ind++) {

                        String keyInfluencer = keyInfluencers.getString(ind);
                        JSONObject targetDiagnosticInsightsJSON = diagnosticInsightsJSON.getJSONObject(keyInfluencer);

                        String impactDetailsTitle = ComplexQueryUtil.getDiagnosticImpactDetailsTitle(keyInfluencer);
                        JSONObject impactDetails = ComplexQueryUtil.getDiagnosticImpactDetails(targetDiagnosticInsightsJSON);

                        String title = ComplexQueryUtil.getDiagnosticWhyTitle(diagnosticChange, measureColumnName, keyInfluencer);
                        JSONArray whyResponse = ComplexQueryUtil.getDiagnosticWhyResponse(targetDiagnosticInsightsJSON);

                        // For each influencer, an impact title block and the impact details object
                        // are appended as returned, followed by the why title and why blocks only
                        // when there are any. Example: two influencers, the first with 3 why
                        // entries and the second with none, yield 2 + 1 + 3 + 2 = 8 blocks.
                        JSONObject impactDetailsTitleRespJSON = new JSONObject();
                        impactDetailsTitleRespJSON.put("type", "html");
                        impactDetailsTitleRespJSON.put("value", impactDetailsTitle);
                        impactDetailsTitleRespJSON.put("isTitle", true);
                        responses.put(impactDetailsTitleRespJSON);
                        responses.put(impactDetails);

                        if(whyResponse.length() > 0) {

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
                } else if (targetComplexQueryData.getComputationResultJSON() != null && targetComplexQueryData.getComputationResultJSON().has("prescriptive_insights")) {
                    LOGGER.log(Level.INFO, "Prescriptive Insights Native Interpretation");
                    NLPTracer.addMessageAction("Complex Query Interpretation", new StringTrace("Prescriptive Insights Native Interpretation"));

                    if(responses == null) {
                        responses = new JSONArray();
                    }

                    Map<Integer, Map<WordToken, TokenProperty>> titleLineToken = new LinkedHashMap<>();
                    Map<WordToken, TokenProperty> titleTokens = new LinkedHashMap<>();
                    titleTokens.put(new WordToken("Recommendations"), new TokenProperty(true, "black"));
                    titleLineToken.put(1, titleTokens);
                    String title = HTMLResponse.generateHTMLResponseNew(titleLineToken, false);
                    JSONObject titleJSON = new JSONObject();
                    titleJSON.put("type", "html");
                    titleJSON.put("value", title);
                    titleJSON.put("isTitle", true);
                    responses.put(titleJSON);

                    JSONArray prescriptiveInsights = targetComplexQueryData.getComputationResultJSON().getJSONArray("prescriptive_insights");
                    for(int ind=0; ind<prescriptiveInsights.length(); ind++) {
                        JSONObject prescriptiveInsight = prescriptiveInsights.getJSONObject(ind);
                        // Headings are numbered from 1, so the entry at index 0 with heading
                        // "Sales dip" becomes "1. Sales dip".
                        String heading = (ind + 1) + ". " + prescriptiveInsight.getString("heading");
                        JSONArray recommendations = prescriptiveInsight.getJSONArray("recommendation");

                        Map<Integer, Map<WordToken, TokenProperty>> headingLineToken = new LinkedHashMap<>();
                        Map<WordToken, TokenProperty> headingTokens = new LinkedHashMap<>();
                        headingTokens.put(new WordToken(heading), new TokenProperty(true, "black"));
                        headingLineToken.put(1, headingTokens);
                        String headingHTML = HTMLResponse.generateHTMLResponseNew(headingLineToken, false);
                        JSONObject headingRespJSON = new JSONObject();
                        headingRespJSON.put("type", "html");
                        headingRespJSON.put("value", headingHTML);

                        // The preprocessed recommendations are wrapped as a single object under
                        // "insightval" inside a one-element array, which becomes the value of an
                        // "insight" block.
                        JSONObject recommendationAsInsight = new JSONObject();
                        JSONArray processedRecommendation = ComplexQueryUtil.preProcessRecommendations(recommendations);
                        recommendationAsInsight.put("insightval", processedRecommendation);

                        JSONArray recommendationsResp = new JSONArray();
                        recommendationsResp.put(recommendationAsInsight);
                        JSONObject recommendationRespJSON = new JSONObject();
                        recommendationRespJSON.put("type", "insight");
                        recommendationRespJSON.put("value", recommendationsResp);

                        // The heading block always precedes its recommendation block, and neither
                        // is marked isTitle.
                        responses.put(headingRespJSON);
                        responses.put(recommendationRespJSON);
                    }
                } else if (targetComplexQueryData.getComputationResultJSON() != null && targetComplexQueryData.getComputationResultJSON().has("descriptive_insights")) {
                    // Assumes the concept configuration is an InsightsConfig whenever
                    // descriptive_insights is present; any other type is caught below and yields
                    // null.
                    InsightsConfig insightsConfig = (InsightsConfig)conceptConfiguration;
                    if(responses == null) {
                        responses = new JSONArray();
                    }
                    Map<Integer, Map<WordToken, TokenProperty>> titleLineToken = new LinkedHashMap<>();
                    Map<WordToken, TokenProperty> titleTokens = new LinkedHashMap<>();
                    // The value of each Main Narration entry becomes a highlighted token with a
                    // trailing space, so the entries read as one sentence in the title line.
                    for (Object narrationObject:targetComplexQueryData.getComputationResultJSON().getJSONObject("descriptive_insights").getJSONArray("Main Narration")) {
                        JSONObject jsonObject = (JSONObject) narrationObject;
                        titleTokens.put(new WordToken(jsonObject.getString("value") + " "), new TokenProperty(true, "black"));
                    }
                    // Only the first value of the first focussed criterion is appended, in
                    // parentheses. Example: a narration "Revenue rose" and a criterion value
                    // "East" give the title "Revenue rose (East)".
                    if(insightsConfig.getFocussedCriteria() != null && insightsConfig.getFocussedCriteria().length > 0) {
                        String focussedCriteriaValue = insightsConfig.getFocussedCriteria()[0].getCriteriaValues()[0];
                        titleTokens.put(new WordToken("(" + focussedCriteriaValue + ")"), new TokenProperty(true, "black"));
                    }
                    titleLineToken.put(1, titleTokens);
                    String title = HTMLResponse.generateHTMLResponseNew(titleLineToken, false);
                    JSONObject titleJSON = new JSONObject();
                    titleJSON.put("type", "html");
                    titleJSON.put("value", title);
                    titleJSON.put("isTitle", true);
                    responses.put(titleJSON);

                    for (Object insightObject:targetComplexQueryData.getComputationResultJSON().getJSONObject("descriptive_insights").getJSONArray("Insights")) {
                        JSONObject jsonObject = (JSONObject) insightObject;
                        // The maps are replaced for each group, so each group heading is rendered
                        // as its own single-line HTML rather than accumulating earlier groups.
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
                        // InsightValues is passed through unchanged as the value of the insight
                        // block.
                        insightsValuesJSONObject.put("value", jsonObject.getJSONArray("InsightValues"));
                        responses.put(insightsValuesJSONObject);
                    }
                } else if (targetComplexQueryData.toJSON() != null) {
                    JSONObject targetComplexQueryDataJSON = targetComplexQueryData.toJSON();
                    LinkedHashMap<WordToken, TokenProperty> narrationTokens = new LinkedHashMap<>();
                    NLPTracer.startMethodAction("Complex Query LLM Interpretation Call", new StringTrace(""), Boolean.TRUE);
                    Long interpretationStartTime = System.currentTimeMillis();
                    // Model details come from the skill configuration for the ZIA sub-skill
                    // COMPLEX_QUERY_SUMMARIZATION, and the prompt is chosen by that model's name;
                    // if no details are returned, the NullPointerException is caught and the
                    // result becomes null.
                    ModelDetails modelDetails = NLPUtil.getSubSkillModelDetails(complexQueryConfiguration.getSkillConfiguration(), "ZIA", "COMPLEX_QUERY_SUMMARIZATION");
                    String prompt = NLPUtil.getModelPrompt("complex_query_interpretation", modelDetails.getModel());
                    // The db id is cast to Long, and the conversation and the entry's data are
                    // both passed as JSON strings.
                    String response = llmHandler.interpretQuery(conversation.toString(), targetComplexQueryDataJSON.toString(), prompt, (Long) complexQueryConfiguration.getDbDetails().getDbId(), complexQueryConfiguration.getServiceContext(), modelDetails);
                    Long interpretationEndTime = System.currentTimeMillis();
                    NLPTracer.endMethodAction("Complex Query LLM Interpretation Call", new StringTrace(""), interpretationStartTime, interpretationEndTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);

                    // The reply must parse as a JSON object with an "insight" object; otherwise
                    // the exception discards all blocks already built and the method returns null.
                    responseJSON = new JSONObject(response);
                    JSONObject insightsJSON = responseJSON.getJSONObject("insight");
                    // Highlight-aware narration tokens are preferred; the plain "narration" string
                    // is used as one unhighlighted token only when tokens are absent, empty or
                    // malformed.
                    Boolean isTokenizedNarrationAdded = addTokenizedNarrations(insightsJSON, narrationTokens);
                    if(!isTokenizedNarrationAdded) {
                        String narration = insightsJSON.getString("narration");
                        narrationTokens.put(new WordToken(narration), new TokenProperty(false, "black"));
                    }

                    // A table is kept only when both the concept's table rule passes and the LLM
                    // reply contains "table".
                    if(isTableStructureApplicable(cqStaticQueryDetails.getConcept(), targetComplexQueryData.getComplexQueryMeta().getDimensions()) && responseJSON.has("table")) {
                        tableJSON = responseJSON.getJSONObject("table");
                    }
                    lineToTokens.put(lineToTokens.size() + 1 , narrationTokens);
                }
            }

            // With no LLM-interpreted entries, for example when every entry was rendered locally,
            // the HTML response is null.
            String htmlResponse = lineToTokens.isEmpty() ? null : HTMLResponse.generateHTMLResponseNew(lineToTokens, false);

            // Results are flagged for caching for every concept except INSIGHTS and DEFAULT.
            boolean storeRespInCache = concept != CQStaticQueryDetails.Concept.INSIGHTS && concept != CQStaticQueryDetails.Concept.DEFAULT;
            ComplexQueryResult complexQueryResult = new ComplexQueryResult(query, fallBackQuery, meta, htmlResponse, storeRespInCache);

            if(tableJSON != null) {
                complexQueryResult.setTableJSONObject(tableJSON);
            }

            if(responses != null) {
                complexQueryResult.setResponses(responses);
            }

            NLPTracer.addMessageAction("Complex Query Interpretation", new StringTrace("Interpretations: " + complexQueryResult.toJSON()));

            return complexQueryResult;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while interpreting the complex query", e);
            NLPTracer.addMessageAction("Complex Query Interpretation", new StringTrace("Exception occurred while interpreting the complex query " + e.getMessage()));
            return null;
        } finally {
            Long endTime = System.currentTimeMillis();
            NLPTracer.endMethodAction("Complex Query Interpretation", new StringTrace(""), startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);
        }
    }

    /**
     * CORRELATION and SKEWNESS never get a table, the seven concepts listed next always do, and
     * every other concept gets one only when some dimension is not a date column.
     */
    private boolean isTableStructureApplicable(CQStaticQueryDetails.Concept concept, Dimension[] dimensions) {
        if(concept == CQStaticQueryDetails.Concept.CORRELATION || concept == CQStaticQueryDetails.Concept.SKEWNESS) {
            return false;
        }

        if(concept == CQStaticQueryDetails.Concept.CONTRIBUTION || concept == CQStaticQueryDetails.Concept.CATEGORY_CORRELATION
                || concept == CQStaticQueryDetails.Concept.OUTLIER || concept == CQStaticQueryDetails.Concept.CATEGORY_OUTLIER
                || concept == CQStaticQueryDetails.Concept.TIME_OVER_TIME_GROWTH || concept == CQStaticQueryDetails.Concept.CATEGORY_TIME_OVER_TIME_GROWTH
                || concept == CQStaticQueryDetails.Concept.INTER_CATEGORY_CORRELATION) {
            return true;
        }

        return isNonDateColumnAvailable(dimensions);
    }

    private boolean isNonDateColumnAvailable(Dimension[] dimensions) {
        // Returns true on the first non-date dimension; an empty array returns false, and a null
        // array throws NullPointerException from the for-each.
        for(Dimension dimension : dimensions) {
            if(dimension.getColumnType() != ColumnType.DATE) {
                return true;
            }
        }
        return false;
    }

    // Closes any unbalanced brackets before parsing; returns null if the input still cannot be parsed
    private JSONObject fixAndParseJsonSafe(String input) {
        // Example: the input {"a":[1,2 counts one unmatched '{' and one unmatched '[', so "]" and
        // then "}" are appended, giving {"a":[1,2]}, which parses.
        try {
            String safeInput = input;
            int openCurly = 0, closeCurly = 0, openSquare = 0, closeSquare = 0;

            // Every bracket character is counted, including any inside string values, and only the
            // totals are compared, not their nesting.
            for (char c : safeInput.toCharArray()) {
                if (c == '{') openCurly++;
                else if (c == '}') closeCurly++;
                else if (c == '[') openSquare++;
                else if (c == ']') closeSquare++;
            }

            StringBuilder sb = new StringBuilder(safeInput);
            // Square brackets are closed before curly ones; when there are more closers than
            // openers, the difference is negative and nothing is appended.
            for (int i = 0; i < (openSquare - closeSquare); i++) sb.append(']');
            for (int i = 0; i < (openCurly - closeCurly); i++) sb.append('}');

            safeInput = sb.toString();

            return new JSONObject(safeInput);

        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns TRUE only when narration_tokens exists and yields at least one token. Tokens are
     * gathered in a local map and copied into responseTokens only after the whole array parses, so
     * a malformed entry leaves the caller's map untouched and the caller falls back to the plain
     * narration.
     */
    private Boolean addTokenizedNarrations(JSONObject insightsJSON, LinkedHashMap<WordToken, TokenProperty> responseTokens) {
        try {
            if(insightsJSON.has("narration_tokens")) {
                LinkedHashMap<WordToken, TokenProperty> tokens = new LinkedHashMap<>();
                JSONArray tokenizedNarration = insightsJSON.getJSONArray("narration_tokens");
                for (int i = 0; i < tokenizedNarration.length(); i++) {
                    JSONObject tokenJSON = tokenizedNarration.getJSONObject(i);
                    String word = tokenJSON.getString("text");
                    // A token without a "highlight" flag is rendered unhighlighted.
                    Boolean isHighlight = tokenJSON.has("highlight") ? tokenJSON.getBoolean("highlight") : Boolean.FALSE;
                    tokens.put(new WordToken(word), new TokenProperty(isHighlight, "black"));
                }
                responseTokens.putAll(tokens);
                return !tokens.isEmpty();
            }
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while adding tokenized narrations", e);
            NLPTracer.addMessageAction("Complex Query Interpretation", new StringTrace("Exception occurred while adding tokenized narrations " + e.getMessage()));
        }
        // Reached both when narration_tokens is absent and after a caught exception, which tells
        // the caller to use the plain narration.
        return Boolean.FALSE;
    }
}
