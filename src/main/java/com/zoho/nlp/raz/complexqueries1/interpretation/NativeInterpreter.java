/*
 * Turns the computed results of a complex query into a ComplexQueryResult that holds display
 * items, a table, or both. interpret walks the ComplexQueryData entries in order, and the keys in
 * each entry's computation result JSON pick a branch. Diagnostic, prescriptive and descriptive
 * results append html, table or insight items to one shared responses array. Any other entry with
 * a JSON form is turned into a table by the converter that the query's concept selects. Each
 * converter returns an object with a "colHead" array of [label, type] pairs and a "refreshRows"
 * array of string rows.
 */
package com.zoho.nlp.raz.complexqueries1.interpretation;

import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.dataholder.format.Format;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.raz.complexqueries.response.HTMLResponse;
import com.zoho.nlp.raz.complexqueries.response.TokenProperty;
import com.zoho.nlp.raz.complexqueries.response.WordToken;
import com.zoho.nlp.raz.complexqueries1.ComplexQueryConfiguration;
import com.zoho.nlp.raz.complexqueries1.ComplexQueryMeta;
import com.zoho.nlp.raz.complexqueries1.ComplexQueryResult;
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
import com.zoho.nlp.visualization.util.ValueFormatUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no per-call state apart from the logger, so one instance can serve many calls, and each
 * converter builds its output only from its own arguments.
 */
public class NativeInterpreter implements ComplexQueryInterpreter{

	private static final Logger LOGGER = Logger.getLogger(NativeInterpreter.class.getName());
	
	/**
	 * Returns null when no entry produced a table or a response, and also when any exception is
	 * thrown inside the try block.
	 */
	@Override
	public ComplexQueryResult interpret(ComplexQueryData[] complexQueryData, ComplexQueryDetails[] complexQueryDetails, ComplexQueryConfiguration complexQueryConfiguration) {
		// The trace opened here is closed in the finally block, so it ends on a normal return, a
		// null return and an exception alike.
		NLPTracer.startMethodAction("Complex Query Interpretation", new StringTrace(""), Boolean.TRUE);
		// The first details element must be a CQStaticQueryDetails; this cast runs before the try,
		// so a wrong type or an empty array reaches the caller instead of the catch below.
		CQStaticQueryDetails cqStaticQueryDetails = (CQStaticQueryDetails) complexQueryDetails[0];
		Long startTime = System.currentTimeMillis();
		try {
			
			// Maps a line number to the styled tokens of that line; after the loop it is rendered
			// into htmlResponse only if it holds at least one line.
			Map<Integer, Map<WordToken, TokenProperty>> lineToTokens = new LinkedHashMap<>();
			// Holds the table of the last entry that reached a converter, so a later tabular entry
			// replaces an earlier one.
			JSONObject tableJSON = null;
			// The transformed query of the first details element is the query text that is passed
			// into the result.
			String query = complexQueryDetails[0].getTransformedQuery();
			
			JSONArray conversation = new JSONArray();
			JSONObject userQueryJSON = new JSONObject();
			userQueryJSON.put("role", "user");
			userQueryJSON.put("content", query);
			conversation.put(userQueryJSON);
			
			// The fallback query and the meta are worked out once from the static details and are
			// only used to build the final result.
			String fallBackQuery = ComplexQueryUtil.getFallBackQuery(cqStaticQueryDetails, complexQueryConfiguration.getDbDetails());
			ComplexQueryMeta meta = ComplexQueryUtil.getMeta(cqStaticQueryDetails);
			
			// The configuration is cast per branch, to DiagnosticsConfig or InsightsConfig, while
			// the concept selects the table converter and the cache flag.
			ConceptConfiguration conceptConfiguration = cqStaticQueryDetails.getConceptConfiguration();
			CQStaticQueryDetails.Concept concept = cqStaticQueryDetails.getConcept();
			
			// Stays null until a response branch runs; the check after the loop uses this to tell
			// "nothing to show" apart from an empty list.
			JSONArray responses = null;
			// The branches are tested in the order diagnostic_insights, diagnostic_why_insights,
			// prescriptive_insights, descriptive_insights, so a result JSON holding two of these
			// keys is handled only by the earlier one; an entry without any of them falls through
			// to the table converters.
			for(ComplexQueryData targetComplexQueryData : complexQueryData) {
				
				if(targetComplexQueryData.getComputationResultJSON() != null && targetComplexQueryData.getComputationResultJSON().has("diagnostic_insights")) {
					LOGGER.log(Level.INFO, "Diagnostic Insights Native Interpretation");
					NLPTracer.addMessageAction("Complex Query Interpretation", new StringTrace("Diagnostic Insights Native Interpretation"));
					if(responses == null) {
						responses = new JSONArray();
					}
					// If the configuration is not a DiagnosticsConfig, the ClassCastException is
					// caught below and the whole interpretation returns null.
					DiagnosticsConfig diagnosticsConfig = (DiagnosticsConfig) conceptConfiguration;
					// Only the first measure names the diagnostics, even when the meta holds more
					// than one.
					String measureColumnName = targetComplexQueryData.getComplexQueryMeta().getMeasures()[0].getColumnName();
					String diagnosticChange = targetComplexQueryData.getComputationResultJSON().getString("diagnostic_change");
					JSONObject diagnosticInsightsJSON = targetComplexQueryData.getComputationResultJSON().getJSONObject("diagnostic_insights");
					
					// The three parts are appended in a fixed order: a title flagged isTitle, then
					// the narration as html, then the table.
					String title = ComplexQueryUtil.getDiagnosticWhatTitle(diagnosticChange, measureColumnName, diagnosticsConfig);
					String narration = ComplexQueryUtil.getDiagnosticWhatNarration(diagnosticChange, diagnosticInsightsJSON, measureColumnName);
					JSONObject tableResponse = ComplexQueryUtil.getDiagnosticWhatTableResponse(diagnosticInsightsJSON);
					
					JSONObject titleHtmlResp = new JSONObject();
					titleHtmlResp.put("type", "html");
					titleHtmlResp.put("value", title);
					titleHtmlResp.put("isTitle", Boolean.TRUE);
					responses.put(titleHtmlResp);
					
					JSONObject narrationHtmlResp = new JSONObject();
					narrationHtmlResp.put("type", "html");
					narrationHtmlResp.put("value", narration);
					responses.put(narrationHtmlResp);
					
					JSONObject tableResp = new JSONObject();
					tableResp.put("type", "table");
					tableResp.put("value", tableResponse);
					responses.put(tableResp);
				}else if(targetComplexQueryData.getComputationResultJSON() != null && targetComplexQueryData.getComputationResultJSON().has("diagnostic_why_insights")) {
					LOGGER.log(Level.INFO, "Diagnostic Insights (WHY) Native Interpretation");
					NLPTracer.addMessageAction("Complex Query Interpretation", new StringTrace("Diagnostic Insights (WHY) Native Interpretation"));
					
					if(responses == null) {
						responses = new JSONArray();
					}
					// The why branch uses no concept configuration; its titles come from the
					// change, the measure and each influencer name.
					String measureColumnName = targetComplexQueryData.getComplexQueryMeta().getMeasures()[0].getColumnName();
					String diagnosticChange = targetComplexQueryData.getComputationResultJSON().getString("diagnostic_change");
					JSONObject diagnosticInsightsJSON = targetComplexQueryData.getComputationResultJSON().getJSONObject("diagnostic_why_insights");
					// Each name in key_influencers must also be a key of diagnostic_why_insights,
					// because getJSONObject throws on a missing key and the call then returns
					// null.
					JSONArray keyInfluencers = targetComplexQueryData.getComputationResultJSON().getJSONArray("key_influencers");
					
					// For each influencer this appends an impact title, the impact details object
					// as returned, and then, if there are why items, a why title followed by every
					// item. For example, two influencers with three and zero why items add 2+1+3
					// and then 2 entries, 8 in all.
					for(int ind=0; ind < keyInfluencers.length(); ind++) {
						String keyInfluencer = keyInfluencers.getString(ind);
						JSONObject targetDiagnosticInsightsJSON = diagnosticInsightsJSON.getJSONObject(keyInfluencer);
						
						String impactDetailsTitle = ComplexQueryUtil.getDiagnosticImpactDetailsTitle(keyInfluencer);
						JSONObject impactDetails = ComplexQueryUtil.getDiagnosticImpactDetails(targetDiagnosticInsightsJSON);
						String title = ComplexQueryUtil.getDiagnosticWhyTitle(diagnosticChange, measureColumnName, keyInfluencer);
						JSONArray whyResponse = ComplexQueryUtil.getDiagnosticWhyResponse(targetDiagnosticInsightsJSON);
						
						JSONObject impactDetailsTitleRespJSON = new JSONObject();
						impactDetailsTitleRespJSON.put("type", "html");
						impactDetailsTitleRespJSON.put("value", impactDetailsTitle);
						impactDetailsTitleRespJSON.put("isTitle", Boolean.TRUE);
						responses.put(impactDetailsTitleRespJSON);
						responses.put(impactDetails);
						
						// When there are no why items, the why title is skipped as well, so a
						// title never appears without content under it.
						if(whyResponse.length() > 0) {
							JSONObject titleRespJSON = new JSONObject();
							titleRespJSON.put("type", "html");
							titleRespJSON.put("value", title);
							titleRespJSON.put("isTitle", Boolean.TRUE);
							responses.put(titleRespJSON);
							
							for(int i=0; i < whyResponse.length(); i++) {
								responses.put(whyResponse.getJSONObject(i));
							}
						}
					}
				}else if(targetComplexQueryData.getComputationResultJSON() != null && targetComplexQueryData.getComputationResultJSON().has("prescriptive_insights")) {
					LOGGER.log(Level.INFO, "Prescriptive Insights Native Interpretation");
					NLPTracer.addMessageAction("Complex Query Interpretation", new StringTrace("Prescriptive Insights Native Interpretation"));
					
					if(responses == null) {
						responses = new JSONArray();
					}
					// The section title is the fixed word "Recommendations", bold and black,
					// rendered as a single line keyed 1.
					Map<Integer, Map<WordToken, TokenProperty>> titleLineToken = new LinkedHashMap<>();
					Map<WordToken, TokenProperty> titleTokens = new LinkedHashMap<>();
					titleTokens.put(new WordToken("Recommendations"), new TokenProperty(true, "black"));
					titleLineToken.put(1, titleTokens);
					String title = HTMLResponse.generateHTMLResponseNew(titleLineToken, false);
					JSONObject titleJSON = new JSONObject();
					titleJSON.put("type", "html");
					titleJSON.put("value", title);
					titleJSON.put("isTitle", Boolean.TRUE);
					responses.put(titleJSON);
					
					JSONArray prescriptiveInsights = targetComplexQueryData.getComputationResultJSON().getJSONArray("prescriptive_insights");
					for(int ind=0; ind < prescriptiveInsights.length(); ind++) {
						JSONObject prescriptiveInsight = prescriptiveInsights.getJSONObject(ind);
						// Headings are numbered from 1, so the entry at index 0 with heading "Cut
						// costs" becomes "1. Cut costs".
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
						
						// Each recommendation list is wrapped as one insight: an "insight" item
						// whose value array holds one object, with the preprocessed
						// recommendations under "insightval".
						JSONObject recommendationAsInsight = new JSONObject();
						JSONArray processedRecommendation = ComplexQueryUtil.preProcessRecommendations(recommendations);
						recommendationAsInsight.put("insightval", processedRecommendation);
						JSONArray recommendationsResp = new JSONArray();
						recommendationsResp.put(recommendationAsInsight);
						JSONObject recommendationRespJSON = new JSONObject();
						recommendationRespJSON.put("type", "insight");
						recommendationRespJSON.put("value", recommendationsResp);
						// The heading is appended without isTitle, unlike the section title, and
						// always directly before its own insight item.
						responses.put(headingRespJSON);
						responses.put(recommendationRespJSON);
					}
				}else if(targetComplexQueryData.getComputationResultJSON() != null && targetComplexQueryData.getComputationResultJSON().has("descriptive_insights")) {
					// If the configuration is not an InsightsConfig, the cast fails and the catch
					// returns null.
					InsightsConfig insightsConfig = (InsightsConfig) conceptConfiguration;
					if(responses == null) {
						responses = new JSONArray();
					}
					Map<Integer, Map<WordToken, TokenProperty>> titleLineToken = new LinkedHashMap<>();
					Map<WordToken, TokenProperty> titleTokens = new LinkedHashMap<>();
					// Every "Main Narration" value becomes one bold token followed by a space, so
					// all of them render together as one title line.
					for (Object mainNarrationItem : targetComplexQueryData.getComputationResultJSON().getJSONObject("descriptive_insights").getJSONArray("Main Narration")) {
						JSONObject jsonObject = (JSONObject) mainNarrationItem;
						titleTokens.put(new WordToken(jsonObject.getString("value") + " "), new TokenProperty(true, "black"));
					}
					// Only the first value of the first focussed criterion is appended. For
					// example, the narration "Sales rose" with the value "East" gives the title
					// "Sales rose (East)".
					if(insightsConfig.getFocussedCriteria() != null && insightsConfig.getFocussedCriteria().length > 0) {
						String focussedCriteriaValue = insightsConfig.getFocussedCriteria()[0].getCriteriaValues()[0];
						titleTokens.put(new WordToken("(" + focussedCriteriaValue + ")"), new TokenProperty(true, "black"));
					}
					titleLineToken.put(1, titleTokens);
					String title = HTMLResponse.generateHTMLResponseNew(titleLineToken, false);
					JSONObject titleJSON = new JSONObject();
					titleJSON.put("type", "html");
					titleJSON.put("value", title);
					titleJSON.put("isTitle", Boolean.TRUE);
					responses.put(titleJSON);

					// Each entry of "Insights" adds a group heading as html without isTitle,
					// followed by an insight item that carries its InsightValues array unchanged.
					for (Object insightEntry : targetComplexQueryData.getComputationResultJSON().getJSONObject("descriptive_insights").getJSONArray("Insights")) {
						JSONObject jsonObject = (JSONObject) insightEntry;
						// The maps are rebuilt for each group so that the tokens of the main title
						// or of the previous group do not carry over into this heading.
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
				} else if(targetComplexQueryData.toJSON() != null){ 
					JSONObject targetComplexQueryDataJSON = targetComplexQueryData.toJSON();
					JSONObject resultJSON = targetComplexQueryDataJSON.getJSONObject("result");
					
					// When several dimensions share a kind, the last one of each kind wins; a kind
					// that is absent stays null, and a concept that needs it then throws, which
					// the catch turns into a null result.
					Dimension nonDateDimension = null;
					Dimension dateDimension = null;
					// As in the diagnostic branches, only the first measure supplies the column
					// label and the number format.
					Measure measure = targetComplexQueryData.getComplexQueryMeta().getMeasures()[0];
					for (Dimension dimension : targetComplexQueryData.getComplexQueryMeta().getDimensions()) {
						if (dimension.getColumnType() != ColumnType.DATE) {
							nonDateDimension = dimension;
						} else {
							dateDimension = dimension;
						}
					}
					
					// A concept that is not listed here leaves tableJSON unchanged, so the entry
					// adds nothing.
					if (concept == CQStaticQueryDetails.Concept.CORRELATION) {
						tableJSON = convertToTabularFormatForCorrelation(resultJSON);
					}else if (concept == CQStaticQueryDetails.Concept.CATEGORY_CORRELATION) {
						tableJSON = convertToTabularFormatForCategoryCorrelation(resultJSON, nonDateDimension.getDisplayColumnName());
					} else if (concept == CQStaticQueryDetails.Concept.CONTRIBUTION) {
						tableJSON = convertToTabularFormatForContribution(resultJSON, nonDateDimension.getDisplayColumnName(), measure.getDisplayColumnName(), measure.getFormat());
					}  else if (concept == CQStaticQueryDetails.Concept.OUTLIER) {
						// The first column of the outlier table takes the date dimension's label,
						// because each of its rows begins with the outlier's abs_date.
						tableJSON = convertToTabularFormatForOutliers(resultJSON, dateDimension.getDisplayColumnName(), "Actual " + measure.getDisplayColumnName(), "Expected " + measure.getDisplayColumnName(), measure.getFormat());
					} else if (concept == CQStaticQueryDetails.Concept.CATEGORY_OUTLIER) {
						tableJSON = convertToTabularFormatForCategoryOutliers(resultJSON, nonDateDimension.getDisplayColumnName(), dateDimension.getDisplayColumnName(), "Actual " + measure.getDisplayColumnName(), "Expected " + measure.getDisplayColumnName(), measure.getFormat());
					} else if (concept == CQStaticQueryDetails.Concept.CATEGORY_TIME_OVER_TIME_GROWTH) {
						tableJSON = convertToTabularFormatForCategoryTimeOverTime(resultJSON, nonDateDimension.getDisplayColumnName());
					}  else if (concept == CQStaticQueryDetails.Concept.TIME_OVER_TIME_GROWTH) {
						tableJSON = convertTimeOverTimeGrowth(resultJSON, dateDimension.getDisplayColumnName(), measure.getDisplayColumnName(), measure.getFormat());
					}
				}
			}
			
			// Rendered only when lines were collected; otherwise the result carries a null html
			// response.
			String htmlResponse = lineToTokens.isEmpty() ? null : HTMLResponse.generateHTMLResponseNew(lineToTokens, false);
		
			// Returning null rather than an empty result lets the caller tell that nothing was
			// interpreted.
			if(tableJSON == null && responses == null) {
				return null;
			}
			
			// Results are marked for caching for every concept except INSIGHTS and DEFAULT.
			boolean storeRespInCache = concept != CQStaticQueryDetails.Concept.INSIGHTS && concept != CQStaticQueryDetails.Concept.DEFAULT;
			ComplexQueryResult complexQueryResult = new ComplexQueryResult(query, fallBackQuery, meta, htmlResponse, storeRespInCache);
			// The table and the responses are each set only when present, so a result can carry
			// either one or both.
			if(tableJSON != null) {
				complexQueryResult.setTableJSONObject(tableJSON);
			}
			if(responses != null) {
				complexQueryResult.setResponses(responses);
			}
			
			// The full result JSON goes into the trace, which allows the output of each call to be
			// inspected.
			NLPTracer.addMessageAction("Complex Query Interpretation", new StringTrace("Interpretations: " + complexQueryResult.toJSON()));
			
			return complexQueryResult;
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while interpreting the complex query", e);
			NLPTracer.addMessageAction("Complex Query Interpretation", new StringTrace("Exception occurred while interpreting the complex query " + e.getMessage()));
			return null;
		}finally {
			// The finally block also runs after both returns, so the recorded time covers the
			// whole interpretation, including the failures caught above.
			Long endTime = System.currentTimeMillis();
			NLPTracer.endMethodAction("Complex Query Interpretation", new StringTrace(""), startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);
		}
	}
	
	

	/**
	 * Builds a table of one column and one row holding the coefficient exactly as given. For
	 * example {"correlation_coefficient":"0.82"} gives colHead [["Correlation
	 * Coefficient","NUMBER"]] and refreshRows [["0.82"]].
	 */
	public static JSONObject convertToTabularFormatForCorrelation(JSONObject inputJson) {
        JSONArray colHead = new JSONArray();
        colHead.put(new JSONArray().put("Correlation Coefficient").put("NUMBER"));

        JSONArray refreshRows = new JSONArray();
        
    	JSONArray row = new JSONArray();
    	String coefficient = inputJson.getString("correlation_coefficient");
    	row.put(coefficient);

        refreshRows.put(row);
        
        JSONObject output = new JSONObject();
        output.put("colHead", colHead);
        output.put("refreshRows", refreshRows);

        return output;
    }
	
	/**
	 * Each top-level key is a category value with its own correlation, and it becomes one row of
	 * the form [category, coefficient]; the rows follow the order in which the JSONObject's key
	 * set iterates.
	 */
	private JSONObject convertToTabularFormatForCategoryCorrelation(JSONObject inputJson, String columnName) {
        JSONArray colHead = new JSONArray();
        colHead.put(new JSONArray().put(columnName).put("PLAIN"));
        colHead.put(new JSONArray().put("Correlation Coefficient").put("NUMBER"));

        JSONArray refreshRows = new JSONArray();
        // The keys are copied into a list before the loop, which then only reads from the input.
        List<String> regions = new ArrayList<>(inputJson.keySet());

        for (String region : regions) {
            JSONObject data = inputJson.getJSONObject(region);
            String coefficient = data.getString("correlation_coefficient");
            JSONArray row = new JSONArray();
            row.put(region);
            row.put(coefficient);

            refreshRows.put(row);
        }

        JSONObject output = new JSONObject();
        output.put("colHead", colHead);
        output.put("refreshRows", refreshRows);

        return output;
    }

	/**
	 * Reads the per-category entries under "contribution". Each actualValue is parsed and
	 * formatted with the measure's format, while percentageValue only gets a percent sign added.
	 * For example "East" with 1200 and "40" gives ["East", formatted 1200, "40%"].
	 */
	public static JSONObject convertToTabularFormatForContribution(JSONObject inputJson, String dimensionColName, String measureColName, Format format) {
	        JSONObject contributionData = inputJson.getJSONObject("contribution");

	        JSONArray colHead = new JSONArray();
	        colHead.put(new JSONArray().put(dimensionColName).put("PLAIN"));
	        colHead.put(new JSONArray().put(measureColName).put("NUMBER"));
	        colHead.put(new JSONArray().put("Contribution %").put("NUMBER"));

	        JSONArray refreshRows = new JSONArray();
	        List<String> regions = new ArrayList<>(contributionData.keySet());

	        for (String region : regions) {
	            JSONObject data = contributionData.getJSONObject(region);
	            // A value that is not numeric makes parseDouble throw, and interpret then returns
	            // null.
	            String actualValue = ValueFormatUtil.getFormatValue(Double.parseDouble(data.getString("actualValue")), format, Language.ENGLISH, "IN");
	            String percentage = data.getString("percentageValue") + "%";

	            JSONArray row = new JSONArray();
	            row.put(region);
	            row.put(actualValue);
	            row.put(percentage);

	            refreshRows.put(row);
	        }

	        JSONObject output = new JSONObject();
	        output.put("colHead", colHead);
	        output.put("refreshRows", refreshRows);

	        return output;
	    }
	
	/**
	 * All upper outliers are listed before all lower outliers. Both arrays must be present,
	 * because getJSONArray throws on a missing key, whereas the category variant skips absent
	 * ones.
	 */
	public JSONObject convertToTabularFormatForOutliers(
            JSONObject inputJson,
            String nonDateDimColName,
            String actualMeasureValue,
            String expectedMeasureValue,
            Format format) {

        JSONArray colHead = new JSONArray();
        colHead.put(new JSONArray().put(nonDateDimColName).put("PLAIN"));
        colHead.put(new JSONArray().put(actualMeasureValue).put("NUMBER"));
        colHead.put(new JSONArray().put(expectedMeasureValue).put("NUMBER"));
        colHead.put(new JSONArray().put("Difference").put("NUMBER"));
        colHead.put(new JSONArray().put("Difference in Percentage").put("NUMBER"));

        JSONArray refreshRows = new JSONArray();

        processOutliers(inputJson.getJSONArray("upper_outliers"), refreshRows, format);
        processOutliers(inputJson.getJSONArray("lower_outliers"), refreshRows, format);

        JSONObject result = new JSONObject();
        result.put("colHead", colHead);
        result.put("refreshRows", refreshRows);

        return result;
    }

    /**
     * Appends one row per outlier: the abs_date, then actual, expected and difference formatted
     * with the measure format and fixed language and region arguments, then the deviation with "%"
     * added but not formatted.
     */
    private void processOutliers(JSONArray outliers, JSONArray refreshRows, Format format) {
        for (int i = 0; i < outliers.length(); i++) {
            JSONObject outlier = outliers.getJSONObject(i);
            JSONObject details = outlier.getJSONObject("outlier_details");

            String date = outlier.getString("abs_date");
            String actual = details.getString("actual_value");
            String expected = details.getString("expected_value");
            String diff = details.getString("difference");
            String deviation = details.getString("deviation_in_percentage") + "%";

            JSONArray row = new JSONArray();
            row.put(date);
            row.put(ValueFormatUtil.getFormatValue(Double.parseDouble(actual), format, Language.ENGLISH, "IN"));
            row.put(ValueFormatUtil.getFormatValue(Double.parseDouble(expected), format, Language.ENGLISH, "IN"));
            row.put(ValueFormatUtil.getFormatValue(Double.parseDouble(diff), format, Language.ENGLISH, "IN"));
            row.put(deviation);

            refreshRows.put(row);
        }
    }
    
    /**
     * For each category key, the upper outliers come before the lower ones. Either array may be
     * missing, and a category with neither adds no rows.
     */
    private JSONObject convertToTabularFormatForCategoryOutliers(JSONObject inputJson, String nonDateColumnName, String dateColName,
    		String actualMeasureValue, String expectedMeasureValue, Format format) {

        JSONArray colHead = new JSONArray();
        colHead.put(new JSONArray().put(nonDateColumnName).put("PLAIN"));
        colHead.put(new JSONArray().put(dateColName).put("PLAIN"));
        colHead.put(new JSONArray().put(actualMeasureValue).put("NUMBER"));
        colHead.put(new JSONArray().put(expectedMeasureValue).put("NUMBER"));
        colHead.put(new JSONArray().put("Difference").put("NUMBER"));
        colHead.put(new JSONArray().put("Difference in Percentage").put("NUMBER"));

        JSONArray refreshRows = new JSONArray();

        for (String region : inputJson.keySet()) {
            JSONObject regionData = inputJson.getJSONObject(region);
            if (regionData.has("upper_outliers")) {
                processOutliers(region, regionData.getJSONArray("upper_outliers"), refreshRows, format);
            }
            if (regionData.has("lower_outliers")) {
                processOutliers(region, regionData.getJSONArray("lower_outliers"), refreshRows, format);
            }
        }

        JSONObject output = new JSONObject();
        output.put("colHead", colHead);
        output.put("refreshRows", refreshRows);

        return output;
    }

    /**
     * Works like the other processOutliers but puts the category value first, so the six row cells
     * line up with the six column headings.
     */
    private void processOutliers(String region, JSONArray outliers, JSONArray refreshRows, Format format) {
        for (int i = 0; i < outliers.length(); i++) {
            JSONObject outlier = outliers.getJSONObject(i);
            JSONObject details = outlier.getJSONObject("outlier_details");

            String date = outlier.getString("abs_date");
            String actual = details.getString("actual_value");
            String expected = details.getString("expected_value");
            String diff = details.getString("difference");
            String deviation = details.getString("deviation_in_percentage") + "%";

            JSONArray row = new JSONArray();
            row.put(region);
            row.put(date);
            row.put(ValueFormatUtil.getFormatValue(Double.parseDouble(actual), format, Language.ENGLISH, "IN"));
            row.put(ValueFormatUtil.getFormatValue(Double.parseDouble(expected), format, Language.ENGLISH, "IN"));
            row.put(ValueFormatUtil.getFormatValue(Double.parseDouble(diff), format, Language.ENGLISH, "IN"));
            row.put(deviation);

            refreshRows.put(row);
        }
    }

    
    /**
     * For each category it builds a row of the form [category, highest, lowest, average]. Highest
     * and lowest are rendered as "period (pct%)", so the period "Q2" with growth "12.5" gives "Q2
     * (12.5%)", and the average only gets a percent sign added.
     */
    private static JSONObject convertToTabularFormatForCategoryTimeOverTime(JSONObject inputJson, String nonDateColName) {
        JSONArray colHead = new JSONArray();
        colHead.put(new JSONArray().put(nonDateColName).put("PLAIN"));
        colHead.put(new JSONArray().put("Highest Growth").put("PLAIN"));
        colHead.put(new JSONArray().put("Lowest Growth").put("PLAIN"));
        colHead.put(new JSONArray().put("Average Growth Percentage").put("NUMBER"));

        JSONArray refreshRows = new JSONArray();

        // The rows follow the iteration order of the input's key set.
        List<String> regionList = new ArrayList<>(inputJson.keySet());

        for (int i = 0; i < regionList.size(); i++) {
            String region = regionList.get(i);
            JSONObject regionData = inputJson.getJSONObject(region);

            JSONObject highestGrowth = regionData.getJSONObject("highest_growth");
            JSONObject lowestGrowth = regionData.getJSONObject("lowest_growth");
            String averageGrowth = regionData.getString("average_growth_percentage");

            String highestGrowthStr = highestGrowth.getString("period") + " (" + highestGrowth.getString("growth_percentage") + "%)";
            String lowestGrowthStr = lowestGrowth.getString("period") + " (" + lowestGrowth.getString("growth_percentage") + "%)";
            String averageGrowthStr = averageGrowth + "%";

            JSONArray row = new JSONArray();
            row.put(region);
            row.put(highestGrowthStr);
            row.put(lowestGrowthStr);
            row.put(averageGrowthStr);

            refreshRows.put(row);
        }

        JSONObject output = new JSONObject();
        output.put("colHead", colHead);
        output.put("refreshRows", refreshRows);

        return output;
    }

    /**
     * Adds one row per element of time_over_time_growth, in array order: the date, the value
     * formatted with the measure format, and the growth percentage.
     */
    public static JSONObject convertTimeOverTimeGrowth(JSONObject inputJson,  String dateColumnName, String measureCol, Format format) {

        JSONArray colHead = new JSONArray();
        colHead.put(new JSONArray().put(dateColumnName).put("PLAIN"));
        colHead.put(new JSONArray().put(measureCol).put("NUMBER"));
        colHead.put(new JSONArray().put("Growth Percentage").put("NUMBER"));

        JSONArray refreshRows = new JSONArray();
        JSONArray growthArray = inputJson.getJSONArray("time_over_time_growth");

        for (int i = 0; i < growthArray.length(); i++) {
            JSONObject entry = growthArray.getJSONObject(i);
            String date = entry.getString("abs_date");
            String rawValue = entry.getString("actual_value");
            String growth = entry.getString("growth_percentage");
            // A growth of "-" means no previous period to compare with
            String formattedGrowth = growth.equals("-") ? "-" : growth + "%";
            JSONArray row = new JSONArray();
            row.put(date);
            // Only the measure value passes through the formatter; the growth text is shown as
            // given, apart from the added percent sign.
            row.put(ValueFormatUtil.getFormatValue(Double.parseDouble(rawValue), format, Language.ENGLISH, "IN"));
            row.put(formattedGrowth);

            refreshRows.put(row);
        }

        JSONObject output = new JSONObject();
        output.put("colHead", colHead);
        output.put("refreshRows", refreshRows);
        return output;
    }
	
}
