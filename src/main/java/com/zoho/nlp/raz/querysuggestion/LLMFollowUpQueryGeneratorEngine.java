/*
 * Builds a text prompt from the conversation context, the insight metadata and the generated
 * insights, sends it through the follow-up query generation LLM feature, and reshapes the returned
 * JSON into a flat list of suggestions. getQuerySuggestion picks one of four private builders by
 * GenerationLevel. Each builder collects metadata strings, plus a data model string for the
 * related and all levels, assembles a prompt and calls the shared featureProcessor.
 * transformQueries then reads three fixed category arrays from the response and emits each query
 * as plain text, as HTML-escaped markup and with an empty queryjson object.
 */
package com.zoho.nlp.raz.querysuggestion;

import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.llm.FeatureCategory;
import com.zoho.nlp.insights.llm.InsightsLLMFeaturesFactory;
import com.zoho.nlp.insights.llm.LLMUtil;
import com.zoho.nlp.insights.llm.OpenAiEngine;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.visualization.narration.InsightData;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class LLMFollowUpQueryGeneratorEngine {

	private static final Logger LOGGER = Logger.getLogger(LLMFollowUpQueryGeneratorEngine.class.getName());
	private final DBDetails dBDetails;
	private final String serviceName;

	/**
	 * LLM feature instance, obtained once in the constructor for the follow-up query generation
	 * category; every generation level sends its prompt through this same processor.
	 */
	private final OpenAiEngine featureProcessor;

	/**
	 * The factory lookup declares reflection exceptions, and they propagate from here, so
	 * construction fails rather than leaving an engine without a processor.
	 */
	public LLMFollowUpQueryGeneratorEngine(DBDetails dBDetails) throws ClassNotFoundException,
			InstantiationException, IllegalAccessException {
		this.dBDetails = dBDetails;
		this.serviceName = "RAZ";
		this.featureProcessor = InsightsLLMFeaturesFactory.getFeatureInstance(FeatureCategory.FOLLOW_UP_QUERY_GENERATION);
	}

	/**
	 * Selects which prompt is built; each value maps to exactly one private builder in
	 * getQuerySuggestion.
	 */
	public enum GenerationLevel {
		RELATED,
		DIAGNOSTIC_QUERIES,
		INSIGHT_QUERIES,
		ALL,
	}

	/**
	 * Returns a JSON string of the form {"querysuggestion":[...]}, or null when the chosen builder
	 * returned null. Exceptions from the metadata helpers, the LLM call or the JSON reshaping are
	 * not caught here and reach the caller.
	 */
	public String getQuerySuggestion(JSONObject conversationContext, InsightData[] insightData, InsightMeta insightMeta,
			GenerationLevel generationLevel ,Object serviceContext, Language ziaLanguage) throws Exception {
		JSONObject result = new JSONObject();

		switch (generationLevel) {
			case RELATED:
				// Related queries need the data model and the insight metadata but no generated
				// insights, so insightData is not passed.
				result = getFollowUpRelatedQueries(conversationContext, insightMeta, ziaLanguage, serviceContext, dBDetails);
				break;
			case DIAGNOSTIC_QUERIES:
				result = getFollowUpDiagnosticQueries(conversationContext, insightMeta, insightData, ziaLanguage, serviceContext, dBDetails);
				break;
			case INSIGHT_QUERIES:
				// Without insights no LLM call is made, and an empty suggestion list is returned.
				if (insightData != null && insightData.length > 0){
					result = getFollowUpInsightQueries(conversationContext, insightData, insightMeta, ziaLanguage, serviceContext, dBDetails);
				} else {
					// This early return skips transformQueries but yields the same shape that a
					// response with no queries would produce.
					return new JSONObject().put("querysuggestion", new JSONArray()).toString();
				}
				break;
			case ALL:
				result = getFollowUpQueries(conversationContext, insightMeta, insightData, ziaLanguage, serviceContext, dBDetails);
				break;
			default:
				// Unreachable for the four current values; a null generationLevel throws
				// NullPointerException at the switch itself instead of arriving here.
				throw new IllegalArgumentException("Invalid GenerationLevel provided: " + generationLevel);
		}

		if (result != null) {
			JSONObject followUpQueries = transformQueries(result);
			return followUpQueries.toString();
		}

		return null;
	}

	/**
	 * Flattens the three category arrays into one list, in the fixed order Related, Insight,
	 * Diagnostic. For example, a response with 3 related, 0 insight and 5 diagnostic queries
	 * yields 8 suggestions, the three related ones first.
	 */
	private JSONObject transformQueries(JSONObject original) {
		JSONObject result = new JSONObject();
		JSONArray querySuggestions = new JSONArray();

		// getJSONObject throws JSONException when the response has no FollowUpQueries key, which
		// fails the whole call.
		JSONObject followUp = original.getJSONObject("FollowUpQueries");
		// This array fixes the output order of the suggestions regardless of the order the keys
		// appear in the response.
		String[] categories = { "RelatedQueries", "InsightQueries", "DiagnosticQueries" };

		for (String category : categories) {
			// Every category key must be present, even when its array is empty; a missing key
			// throws. The per-level prompts therefore show all three keys in their example output,
			// with empty arrays for the categories they do not ask for.
			JSONArray queries = followUp.getJSONArray(category);
			for (int i = 0; i < queries.length(); i++) {
				JSONObject queryObj = queries.getJSONObject(i);
				// An item without a string "query" field throws, so one malformed item discards
				// the whole list rather than being skipped.
				String queryText = queryObj.getString("query");
				JSONObject suggestion = new JSONObject();
				suggestion.put("query", queryText);
				// The escaped text is wrapped in a span with a fixed colour, so the markup stays
				// well formed whatever the LLM returned.
				suggestion.put("queryhtml", "<span style=\"color: #6688cf;\">" + escapeHtml(queryText) + "</span>");
				suggestion.put("queryjson", new JSONObject()); // Default empty JSON object
				querySuggestions.put(suggestion);
			}
		}

		result.put("querysuggestion", querySuggestions);
		return result;
	}

	// Generated query text is placed inside markup, so special characters are escaped
	private static String escapeHtml(String text) {
		// '&' is replaced first. Otherwise the '&' of entities added later would be escaped again.
		// For example, "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	private JSONObject getFollowUpQueries(JSONObject convContext, InsightMeta insightMeta, InsightData[] insightData,
			Language language, Object serviceContext, DBDetails dbDetails)
			throws NLPException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		// Only the cluster of the first measure scopes the data model; an empty measures array
		// throws ArrayIndexOutOfBoundsException here.
		Set<Long> clusterID = new HashSet<>();
		clusterID.add(insightMeta.getMeasures()[0].getClusterID());
		String[] metaUsedForInsightGeneration = LLMUtil.getMetaUsedForInsightCreation(insightMeta.getDimensions(),
				insightMeta.getMeasures(), insightMeta.getCriteria());
		// The data model string is used twice: inserted into the prompt text and also passed as
		// the second argument of process.
		String dataModel = DataModelAPI.getDataModelString(dbDetails, null, clusterID, Boolean.FALSE);
		String[] generatedInsights = LLMUtil.getGeneratedInsights(insightData);
		// The combined prompt asks for all three categories at once, so the response can fill
		// every array that transformQueries reads.
		String userQuery = constructUserPrompt(convContext.toString(), dataModel, metaUsedForInsightGeneration,
				generatedInsights);
		return featureProcessor.process(userQuery, dataModel, (Long) null, language, serviceContext, dbDetails,
				Boolean.valueOf(false), null);
	}

	private JSONObject getFollowUpRelatedQueries(JSONObject convContext, InsightMeta insightMeta, Language language,
			Object serviceContext, DBDetails dbDetails)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException, NLPException {

		// Same single-cluster scoping as the combined level, with the same precondition of at
		// least one measure.
		Set<Long> clusterID = new HashSet<>();
		clusterID.add(insightMeta.getMeasures()[0].getClusterID());
		String[] metaUsedForInsightGeneration = LLMUtil.getMetaUsedForInsightCreation(insightMeta.getDimensions(),
				insightMeta.getMeasures(), insightMeta.getCriteria());
		String dataModel = DataModelAPI.getDataModelString(dbDetails, null, clusterID, Boolean.FALSE);
		String userQuery = constructUserPromptForRelatedQueries(convContext.toString(), dataModel,
				metaUsedForInsightGeneration);
		return featureProcessor.process(userQuery, dataModel, (Long) null, language, serviceContext, dbDetails, Boolean.valueOf(false), null);
	}

	private JSONObject getFollowUpDiagnosticQueries(JSONObject convContext, InsightMeta insightMeta,
			InsightData[] insightData, Language language, Object serviceContext, DBDetails dbDetails)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException, NLPException {
		// The diagnostic and insight levels build no data model; they pass null to process and
		// rely on the insight metadata and generated insights alone.
		String[] metaUsedForInsightGeneration = LLMUtil.getMetaUsedForInsightCreation(insightMeta.getDimensions(),
				insightMeta.getMeasures(), insightMeta.getCriteria());
		String[] generatedInsights = LLMUtil.getGeneratedInsights(insightData);
		String userQuery = constructUserPromptForDiagnosticQueries(convContext.toString(),
				metaUsedForInsightGeneration, generatedInsights);
		return featureProcessor.process(userQuery, null, (Long) null, language, serviceContext, dbDetails, Boolean.valueOf(false), null);
	}

	private JSONObject getFollowUpInsightQueries(JSONObject convContext, InsightData[] insightData,
			InsightMeta insightMeta, Language language,Object serviceContext, DBDetails dbDetails)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException, NLPException {
		// Unlike the diagnostic path, this one is reached only when insightData has at least one
		// element, because getQuerySuggestion checks that first.
		String[] metaUsedForInsightGeneration = LLMUtil.getMetaUsedForInsightCreation(insightMeta.getDimensions(),
				insightMeta.getMeasures(), insightMeta.getCriteria());
		String[] generatedInsights = LLMUtil.getGeneratedInsights(insightData);
		String userQuery = constructUserPromptForInsightQueries(convContext.toString(), metaUsedForInsightGeneration,
				generatedInsights);
		return featureProcessor.process(userQuery, null, (Long) null, language, serviceContext, dbDetails ,Boolean.valueOf(false), null);
	}

	/**
	 * Prompt for the related level. Meta columns are written as numbered lines starting at 1; for
	 * example {"Sales", "Region"} becomes "1. Sales" and "2. Region". It asks for three breakdown
	 * queries and shows an example with only RelatedQueries filled.
	 */
	private String constructUserPromptForRelatedQueries(String conversation, String datamodel, String[] metaColumns) {
		StringBuilder sb = new StringBuilder();
		sb.append(
				"You are tasked with generating follow-up queries based on the provided context. The category for the queries is \"RelatedQueries.\"\n\n")
				.append("Context:\n\n")
				.append("- **Conversation History**: \n").append(conversation).append("\n")
				.append("- **Datamodel**: \n").append(datamodel).append("\n")
				.append("- **Meta Columns**: \n");
		for (int i = 0; i < metaColumns.length; i++) {
			sb.append(i + 1).append(". ").append(metaColumns[i]).append("\n");
		}
		sb.append("\n\n**Instructions**:  \n")
				.append("Use the provided datamodel and meta_columns to identify dimensions (categorical columns) that explain the metric (e.g., \"Sales\"). Generate three follow-up queries focusing on breaking down the metric by the identified dimensions.\n\n")
				.append("**Example Output**:  \n").append("{\n  \"FollowUpQueries\": {\n")
				.append("    \"RelatedQueries\": [\n")
				.append("      {\"query\": \"Breakdown Sales by Product Category.\"},\n")
				.append("      {\"query\": \"Breakdown Sales by Region.\"},\n")
				.append("      {\"query\": \"Breakdown Sales by Month.\"}\n")
				.append("    ],\n")
				.append("    \"InsightQueries\": [],\n")
				.append("    \"DiagnosticQueries\": []\n")
				.append("  }\n}");

		return sb.toString();
	}

	/**
	 * Prompt for the insight level. Each generated insight becomes a numbered line starting at 1,
	 * and the prompt asks for five questions about anomalies, trends or projections. The example
	 * output fills only InsightQueries and leaves the other two arrays empty.
	 */
	private String constructUserPromptForInsightQueries(String conversation, String[] metaColumns,
			String[] generatedInsights) {
		StringBuilder sb = new StringBuilder();
		sb.append(
				"You are tasked with generating follow-up queries based on the provided context. The category for the queries is \"InsightQueries.\"\n\n")
				.append("Context:\n\n")
				.append("- **Conversation History**: \n").append(conversation).append("\n")
				.append("- **Generated Insights**: \n");
		for (int i = 0; i < generatedInsights.length; i++) {
			sb.append(i + 1).append(". ").append(generatedInsights[i]).append("\n");
		}
		sb.append("\n\n**Instructions**:  \n")
				.append("Use the generated insights to create five concise follow-up questions focusing on anomalies, trends, or projections.\n\n")
				.append("**Example Output**:  \n").append("{\n  \"FollowUpQueries\": {\n")
				.append("    \"RelatedQueries\": [],\n")
				.append("    \"InsightQueries\": [\n")
				.append("      {\"query\": \"Why did Sales decrease by 85% in 2023?\"},\n")
				.append("      {\"query\": \"What is the trend for Sales in 2023 compared to 2022?\"},\n")
				.append("      {\"query\": \"Which Product Category contributed most to the decline in 2023?\"},\n")
				.append("      {\"query\": \"What is the percentage drop in Sales for Stationery in 2023?\"},\n")
				.append("      {\"query\": \"What factors drove the 77% decline in Sales from 2019 to 2023?\"}\n")
				.append("    ],\n")
				.append("    \"DiagnosticQueries\": []\n")
				.append("  }\n}");

		return sb.toString();
	}

	/**
	 * Prompt for the diagnostic level. It numbers the generated insights in the same way and asks
	 * for questions about the causes of trends or anomalies. The example output fills only
	 * DiagnosticQueries.
	 */
	private String constructUserPromptForDiagnosticQueries(String conversation, String[] metaColumns,
			String[] generatedInsights) {
		StringBuilder sb = new StringBuilder();
		sb.append(
				"You are tasked with generating follow-up queries based on the provided context. The category for the queries is \"DiagnosticQueries.\"\n\n")
				.append("Context:\n\n")
				.append("- **Conversation History**: \n").append(conversation).append("\n")
				.append("- **Generated Insights**: \n");
		for (int i = 0; i < generatedInsights.length; i++) {
			sb.append(i + 1).append(". ").append(generatedInsights[i]).append("\n");
		}
		sb.append("\n\n**Instructions**:  \n")
				.append("Use the diagnosable insights to craft diagnostic questions addressing the cause of specific trends or anomalies.\n\n")
				.append("**Example Output**:  \n").append("{\n  \"FollowUpQueries\": {\n")
				.append("    \"RelatedQueries\": [],\n")
				.append("    \"InsightQueries\": [],\n")
				.append("    \"DiagnosticQueries\": [\n")
				.append("      {\"query\": \"What caused the significant drop in Sales in 2022?\"},\n")
				.append("      {\"query\": \"Why did Furniture Sales decline by 142% in 2023?\"},\n")
				.append("      {\"query\": \"What external factors affected Grocery Sales in 2023?\"},\n")
				.append("      {\"query\": \"How did regional performance impact the 2023 Sales drop?\"},\n")
				.append("      {\"query\": \"Were there inventory issues driving the decline in Stationery Sales in 2023?\"}\n")
				.append("    ]\n")
				.append("  }\n}");

		return sb.toString();
	}

	/**
	 * Combined prompt used by the ALL level. It explains all three categories first, then gives
	 * the context, then the expected output. Within the context block, the conversation and data
	 * model strings are inserted as they are. Meta columns and insights are written as numbered
	 * lines after their keys, not as JSON arrays.
	 */
	public static String constructUserPrompt(String conversationHistory, String datamodel, String[] metaColumns,
			String[] generatedInsights) {
		StringBuilder userPrompt = new StringBuilder();

		// Instruction Section
		userPrompt.append(
				"You are tasked with generating follow-up queries based on the conversation history, datamodel, and provided insights. ");
		userPrompt.append(
				"The type of follow-up queries depends on the category specified in the user prompt: **RelatedQueries**, **InsightQueries**, or **DiagnosticQueries**. ");
		userPrompt.append("For each category, the required context must be integrated appropriately.\n\n");
		userPrompt.append("---\n\n");

		// Context Section
		userPrompt.append("### **Context Usage Instructions**\n\n");

		// RelatedQueries Section
		userPrompt.append("#### **1. RelatedQueries**\n");
		userPrompt.append("- **Objective:** Generate queries that explore the metric (e.g., \"Sales\") further by breaking it down across relevant dimensions.\n");
		userPrompt.append("- **How to Use Context:**\n");
		userPrompt.append("  - Use the **datamodel** and **meta_columns** to identify key dimensions (e.g., categorical columns like \"Region,\" \"Product Category,\" etc.).\n");
		userPrompt.append("  - Formulate three follow-up queries that provide a deeper breakdown of the metric based on these dimensions.\n");
		userPrompt.append("  - **Example:** \"Breakdown Sales by Product Category.\"\n\n");

		// InsightQueries Section
		userPrompt.append("#### **2. InsightQueries**\n");
		userPrompt.append("- **Objective:** Create direct follow-up questions based on identified insights and directly answered by the insights.\n");
		userPrompt.append("- **How to Use Context:**\n");
		userPrompt.append("  - Refer to the **generated insights** for trends, anomalies, and projections.\n");
		userPrompt.append("  - Formulate five concise follow-up questions addressing key insights.\n");
		userPrompt.append("  - **Example:** \"Is there any outliers or Trends present in the data?\"\n\n");

		// DiagnosticQueries Section
		userPrompt.append("#### **3. DiagnosticQueries**\n");
		userPrompt.append("- **Objective:** Create focused questions to diagnose the causes of specific trends or anomalies.\n");
		userPrompt.append("- **How to Use Context:**\n");
		userPrompt.append("  - Utilize **diagnosable insights** that mention significant drops, increases, or notable shifts in metrics.\n");
		userPrompt.append("  - Formulate five diagnostic follow-up questions targeting the underlying causes.\n");
		userPrompt.append("  - **Example:** \"What caused the significant drop in Sales in 2022?\"\n\n");

		userPrompt.append("---\n\n");

		// Context
		userPrompt.append("### **Context**\n\n");
		userPrompt.append("{\n");
		userPrompt.append("    \"conversation\": ").append(conversationHistory).append(",\n");

		userPrompt.append("    \"datamodel\": ").append(datamodel).append(",\n");

		userPrompt.append("    \"meta_columns\": ");
		// Numbering starts at 1 for each list separately; with two meta columns and three
		// insights, the lines run 1–2 under meta_columns and then 1–3 under generated_insights.
		for (int i = 0; i < metaColumns.length; i++) {
			userPrompt.append(i + 1).append(". ").append(metaColumns[i]).append("\n");

		}

		userPrompt.append("    \"generated_insights\": ");
		for (int i = 0; i < generatedInsights.length; i++) {
			userPrompt.append(i + 1).append(". ").append(generatedInsights[i]).append("\n");
		}

		userPrompt.append("}\n\n");
		userPrompt.append("---\n\n");

		// Expected Output Format Section
		userPrompt.append("### **Expected Output Format**\n\n");
		// The expected output fills all three categories, matching the keys transformQueries
		// requires to be present.
		userPrompt.append("{\n");
		userPrompt.append("  \"FollowUpQueries\": {\n");
		userPrompt.append("    \"RelatedQueries\": [\n");
		userPrompt.append("      {\"query\": \"Breakdown Sales by Product Category.\"},\n");
		userPrompt.append("      {\"query\": \"Breakdown Sales by Region.\"},\n");
		userPrompt.append("      {\"query\": \"Breakdown Sales by Month.\"}\n");
		userPrompt.append("    ],\n");
		userPrompt.append("    \"InsightQueries\": [\n");
		userPrompt.append("      {\"query\": \"Why did Sales decrease by 85% in 2023?\"},\n");
		userPrompt.append("      {\"query\": \"What is the trend for Sales in 2023 compared to 2022?\"},\n");
		userPrompt.append("      {\"query\": \"Which Product Category contributed most to the decline in 2023?\"},\n");
		userPrompt.append("      {\"query\": \"What is the percentage drop in Sales for Stationery in 2023?\"},\n");
		userPrompt.append("      {\"query\": \"What factors drove the 77% decline in Sales from 2019 to 2023?\"}\n");
		userPrompt.append("    ],\n");
		userPrompt.append("    \"DiagnosticQueries\": [\n");
		userPrompt.append("      {\"query\": \"What caused the significant drop in Sales in 2022?\"},\n");
		userPrompt.append("      {\"query\": \"Why did Furniture Sales decline by 142% in 2023?\"},\n");
		userPrompt.append("      {\"query\": \"What external factors affected Grocery Sales in 2023?\"},\n");
		userPrompt.append("      {\"query\": \"How did regional performance impact the 2023 Sales drop?\"},\n");
		userPrompt.append("      {\"query\": \"Were there inventory issues driving the decline in Stationery Sales in 2023?\"}\n");
		userPrompt.append("    ]\n");
		userPrompt.append("  }\n");
		userPrompt.append("}\n");

		return userPrompt.toString();
	}
}
