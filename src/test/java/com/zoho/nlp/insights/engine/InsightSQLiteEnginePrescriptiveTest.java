/*
 * Checks what InsightSQLiteEngine hands its LLM when it builds prescriptive insights, a summary
 * and a ranking over the sales table that InsightSQLiteEngineTest.loadSales writes. The three LLM
 * class-name properties are pointed at the two nested echo classes, so each LLM answer is the
 * prompt the engine sent, and assertions can search that prompt for the question, the generated
 * insights and raw rows. A second test runs PrescriptiveUtil.pIIColumnRemoval on cloned columns.
 */
package com.zoho.nlp.insights.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.DescriptiveInsights;
import com.zoho.nlp.insights.InsightService;
import com.zoho.nlp.insights.PrescriptiveInsights;
import com.zoho.nlp.insights.PrescriptiveOpenAiInsight;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightColumnPriority;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.llm.InsightSummaries;
import com.zoho.nlp.insights.llm.InsightsOpenAiConfig;
import com.zoho.nlp.insights.prescriptive.PrescriptiveUtil;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.resource.NLPResourceManager;

import java.io.File;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;

/**
 * getPrescriptiveInsights, getInsightSummary and getTopInsights on the sales table of
 * InsightSQLiteEngineTest. The LLM is the host's (classes named by property); the stand-ins here
 * answer with the prompt they were sent, so the test sees what the engine hands the LLM.
 */
public class InsightSQLiteEnginePrescriptiveTest {

	/**
	 * The SQLite file of database 0, which loadSales writes and which removeDatabase deletes once
	 * every test in the class has run.
	 */
	private static final File DB_FILE = new File("0");

	/** The host's prescriptive LLM: one recommendation holding the prompt it got. */
	public static class PromptEchoPrescriptive extends com.zoho.nlp.insights.llm.PrescriptiveInsights {
		/**
		 * Parses chatGPTInput as a JSON array and reads the content of its first message, then
		 * returns that text as the single recommendation under "prescriptive_insights"; the test's
		 * count of 1 rests on this one-element array.
		 */
		@Override
		public JSONObject processAnalyticsSide(String chatGPTInput, String modelPrompt, String dataModel, Long objId, String userQueries, Long dbId, Object serviceContext) {
			JSONObject recommendation = new JSONObject().put("prompt", new JSONArray(chatGPTInput).getJSONObject(0).getString("content"));
			return new JSONObject().put("prescriptive_insights", new JSONArray().put(recommendation));
		}

		/**
		 * Both getLLMConfig overloads return a default InsightsOpenAiConfig, so no model settings
		 * have to be configured for the echo.
		 */
		@Override
		public InsightsOpenAiConfig getLLMConfig(Object serviceContext, Long dbId) {
			return new InsightsOpenAiConfig();
		}

		@Override
		public InsightsOpenAiConfig getLLMConfig(int i, Object serviceContext, Long dbId) {
			return new InsightsOpenAiConfig();
		}
	}

	/** The host's summary and ranking LLM: answers with the prompt it got. */
	public static class PromptEchoSummary extends InsightSummaries {
		/**
		 * Returns {"prompt": first message content} with nothing else; the same class serves both
		 * the summary and the ranked-insight property, so both results are read through
		 * getString("prompt").
		 */
		@Override
		public JSONObject processAnalyticsSide(String chatGptInput, String modelPrompt, String dataModel, Long objId, String inputQuery, Long dbId, Object serviceContext, Boolean needTabularOutput) {
			return new JSONObject().put("prompt", new JSONArray(chatGptInput).getJSONObject(0).getString("content"));
		}

		@Override
		public InsightsOpenAiConfig getLLMConfig(Object serviceContext, Long dbId) {
			return new InsightsOpenAiConfig();
		}

		@Override
		public InsightsOpenAiConfig getLLMConfig(int i, Object serviceContext, Long dbId) {
			return new InsightsOpenAiConfig();
		}
	}

	@AfterClass
	public static void removeDatabase() {
		DB_FILE.delete();
	}

	@Test
	public void prescriptiveInsightsAndSummaryCarryTheSalesTable() throws Exception {
		InsightSQLiteEngineTest.loadSales();
		// Copies the current dynamic properties and overrides only the three LLM class names;
		// updateDynamicProp runs before the engine is built or called.
		HashMap<String, String> llmClasses = new HashMap<>(NLPResourceManager.getNLPResource().getDynamicPropValueMap());
		llmClasses.put("APP_PROPERTY_OPENAI_PRESCRIPTIVE_INSIGHT_CLASS", PromptEchoPrescriptive.class.getName());
		llmClasses.put("APP_PROPERTY_OPENAI_INSIGHT_SUMMARY_CLASS", PromptEchoSummary.class.getName());
		llmClasses.put("APP_PROPERTY_OPENAI_RANKED_INSIGHT_CLASS", PromptEchoSummary.class.getName());
		NLPResourceManager.getNLPResource().updateDynamicProp(llmClasses);
		DescriptiveIOConf conf = new DescriptiveIOConf(InsightService.DEFAULT, "en", "US", TimeZone.getTimeZone("UTC"));
		InsightDimension[] dimensions = { new InsightDimension(1L, 1L, 103L, "Sales", "Order Date", ColumnType.DATE, Function.ABS_MONTH),
				new InsightDimension(1L, 1L, 101L, "Sales", "Region", ColumnType.PLAIN, Function.ACTUAL) };
		InsightMeasure[] measures = { new InsightMeasure(1L, 1L, 104L, "Sales", "Sales", ColumnType.DECIMAL_NUMBER, Function.SUM) };
		HashMap<String, Object> serviceContext = new HashMap<>();
		// The service context carries an objId; the same map is handed to the engine's
		// constructor.
		serviceContext.put("objId", 7L);
		InsightSQLiteEngine engine = new InsightSQLiteEngine(new DBDetails<Long>(0L), conf, serviceContext);

		// One question, month-of-date and Region dimensions, summed Sales and no criteria; the
		// echo turns the answer into exactly one recommendation.
		PrescriptiveInsights prescriptive = engine.getPrescriptiveInsights("How are sales by region?", dimensions, measures, new InsightCriteria[0], true, true, null);
		assertEquals(1, prescriptive.getInsightDataCount().intValue());
		String prompt = ((PrescriptiveOpenAiInsight) prescriptive.getInsightData()[0]).getOpenAiInsights().getString("prompt");
		System.out.println("prescriptive prompt: " + prompt);
		// "West,60.0" is West's December row (loadSales plants 60 there), so the prompt must carry
		// table rows as well as the question and the insight list.
		assertTrue(prompt, prompt.contains("Context: How are sales by region?") && prompt.contains("Generated Insights: [") && prompt.contains("West,60.0"));

		// getInsights supplies the descriptive insights that the summary and the ranking are built
		// from.
		DescriptiveInsights insights = engine.getInsights(dimensions, measures, new InsightCriteria[0]);
		JSONObject summary = engine.getInsightSummary(insights, dimensions, measures, new InsightCriteria[0], false);
		System.out.println("summary: " + summary);
		// The summary prompt must name the aggregated measure as SUM(Sales) and number its
		// insights starting at "[1]. ".
		assertTrue(String.valueOf(summary), summary.getString("prompt").contains("SUM(Sales)") && summary.getString("prompt").contains("[1]. "));
		// Asking for 2 top insights must put the words "top two insights" into the ranking prompt.
		JSONObject top = engine.getTopInsights(insights.getInsightData(), 2, dimensions, measures, new InsightCriteria[0], null);
		System.out.println("top: " + top);
		assertTrue(String.valueOf(top), top.getString("prompt").contains("top two insights"));
	}

	/**
	 * A copy of a personal-data column is still left out of the prescriptive data, and keeps its
	 * priority.
	 */
	@Test
	public void aCopiedPersonalColumnStaysOutOfThePrescriptiveData() throws Exception {
		// Both columns are built with HIGH priority and the same trailing flags, and are never
		// passed to an engine.
		InsightDimension customer = new InsightDimension(1L, 1L, 105L, "Sales", "Customer", ColumnType.PLAIN, Function.ACTUAL, false, InsightColumnPriority.HIGH, true);
		InsightMeasure salary = new InsightMeasure(1L, 1L, 106L, "Sales", "Salary", ColumnType.DECIMAL_NUMBER, Function.SUM, false, InsightColumnPriority.HIGH, true);
		// The clones are what pIIColumnRemoval receives, so clone() has to carry over whatever
		// marks a column for removal.
		InsightDimension customerCopy = (InsightDimension) customer.clone();
		InsightMeasure salaryCopy = (InsightMeasure) salary.clone();
		// Both arrays must come back empty, so the cloned measure and the cloned dimension are
		// each removed.
		Pair<InsightMeasure[], InsightDimension[]> left = PrescriptiveUtil.pIIColumnRemoval(new InsightMeasure[] { salaryCopy }, new InsightDimension[] { customerCopy });
		assertEquals(0, left.getFirst().length);
		assertEquals(0, left.getSecond().length);
		// Removal must leave the clones' priority as HIGH.
		assertEquals(InsightColumnPriority.HIGH, customerCopy.getColPriority());
		assertEquals(InsightColumnPriority.HIGH, salaryCopy.getColPriority());
	}
}
