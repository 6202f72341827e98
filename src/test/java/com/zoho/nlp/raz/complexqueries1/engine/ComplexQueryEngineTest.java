package com.zoho.nlp.raz.complexqueries1.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.agents.tools.handlers.DataModelQueryHandlerAPI;
import com.zoho.nlp.conversation.skills.configurations.ModelDetails;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.insights.configuration.WeekConfiguration;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.raz.RAZResource;
import com.zoho.nlp.raz.complexqueries1.ComplexQueryConfiguration;
import com.zoho.nlp.raz.complexqueries1.ComplexQueryResult;
import com.zoho.nlp.raz.complexqueries1.LLMServiceHandler;
import com.zoho.nlp.raz.complexqueries1.extraction.ExtractorImplementation;
import com.zoho.nlp.raz.complexqueries1.interpretation.InterpreterImplementation;
import com.zoho.nlp.raz.engine.RAZEngineTest;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.threadlocal.NLPThreadLocal;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A complex question on the demo data (home/demo/sales1.tsv in the Sales table of the demo data
 * model, its Category as the Product column, database 0): the extraction splits it into a
 * diagnosis and a forecast, the diagnostics and the computation engine compute them, and the
 * interpretation narrates both.
 */
public class ComplexQueryEngineTest {

	private static final File DB_FILE = new File("0");

	/**
	 * The host's LLM (RAZ_COMPLEX_QUERY_OPENAI_HANDLER_CLASS) for this test: it answers from what
	 * it is given, the conversation, the data model prompt ("DataModel = {...}") and the task
	 * prompt ("Today is yyyy-MM-dd" names the day). Extraction: the question splits before each
	 * "and" that starts a new question; a "why" part is a diagnosis of the month it names against
	 * the month before, a "will" part a monthly forecast of its period; a part that names no
	 * numeric column of the model asks about the one before. Interpretation: the forecast values
	 * of the data it is sent, one per period.
	 */
	public static class PromptReadingLLM implements LLMServiceHandler {

		@Override
		public String extractQueryDetails(String conversation, String dataModelPrompt, String prompt, Long orgID, Object userDetails, ModelDetails modelDetails) {
			JSONArray turns = new JSONArray(conversation);
			String question = turns.getJSONObject(turns.length() - 1).getString("content");
			Matcher today = Pattern.compile("Today is (\\d{4}-\\d{2}-\\d{2})").matcher(prompt == null ? "" : prompt);
			LocalDate date = today.find() ? LocalDate.parse(today.group(1)) : LocalDate.now();
			JSONObject dataModel = new JSONObject(dataModelPrompt.substring(dataModelPrompt.indexOf('{')));

			JSONArray combinations = new JSONArray();
			String[] measure = null;
			for (String part : question.toLowerCase(Locale.ENGLISH).split("\\s+and\\s+(?=(?:what|why|how|when|which)\\b)")) {
				String[] named = findMeasure(dataModel, part);
				measure = named != null ? named : measure;
				if (measure == null) {
					continue;
				}
				String[] dateColumn = findDateColumn(dataModel, measure[0]);
				JSONObject combination = new JSONObject();
				JSONObject extraction = new JSONObject();
				extraction.put("measure", new JSONArray().put(column(measure, "sum")));
				extraction.put("dimension", new JSONArray().put(column(dateColumn, "absmonth")));
				combination.put("data_extraction", new JSONArray().put(extraction));
				if (part.startsWith("why")) {
					LocalDate target = monthNamed(part, date);
					JSONObject diagnosis = new JSONObject();
					diagnosis.put("target_date", new JSONArray().put(month(dateColumn, target)));
					diagnosis.put("comparator_date", new JSONArray().put(month(dateColumn, target.minusMonths(1))));
					diagnosis.put("direction", part.matches(".*\\b(drop|dropped|fall|fell|decline|declined|decrease|decreased)\\b.*") ? "negative" : "positive");
					diagnosis.put("type", "one_vs_one");
					combination.put("analysis_method", "diagnosis");
					combination.put("diagnosis_configuration", diagnosis);
				} else if (part.matches(".*\\b(will|forecast|predict)\\b.*")) {
					Matcher months = Pattern.compile("next (\\d+) months").matcher(part);
					int period = months.find() ? Integer.parseInt(months.group(1)) : part.contains("next quarter") ? 3 : part.contains("next year") ? 12 : 1;
					combination.put("analysis_method", "Forecast");
					combination.put("forecast_configuration", new JSONObject().put("forecast_period", period));
				} else {
					continue;
				}
				combinations.put(combination);
			}
			return new JSONObject().put("user_query", question).put("combinations", combinations).toString();
		}

		@Override
		public String interpretQuery(String conversation, String data, String prompt, Long orgID, Object userDetails, ModelDetails modelDetails) {
			JSONObject dataJSON = new JSONObject(data);
			String measure = dataJSON.getJSONObject("meta").getJSONArray("measures").getJSONObject(0).getString("column_name");
			StringBuilder narration = new StringBuilder("Forecast of ").append(measure).append(':');
			JSONArray forecast = dataJSON.getJSONObject("result").getJSONArray("forecasted_dates");
			for (int i = 0; i < forecast.length(); i++) {
				JSONObject point = forecast.getJSONObject(i);
				String date = point.get("date").toString();
				if (date.matches("\\d+")) {
					LocalDate day = java.time.Instant.ofEpochMilli(Long.parseLong(date)).atZone(ZoneOffset.UTC).toLocalDate();
					date = day.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + day.getYear();
				}
				narration.append(i == 0 ? " " : ", ").append(date).append(' ').append(point.get("predicted_value"));
			}
			return new JSONObject().put("insight", new JSONObject().put("narration", narration.append('.').toString())).toString();
		}

		/**
		 * The first numeric column of the model whose name the text holds, as table and column
		 * names (type 0 is text, 10 a date, 4 an auto number).
		 */
		private static String[] findMeasure(JSONObject dataModel, String text) {
			for (Object cluster : dataModel.getJSONArray("clusters")) {
				for (Object table : ((JSONObject) cluster).getJSONArray("tables")) {
					for (Object col : ((JSONObject) table).getJSONArray("cols")) {
						JSONObject columnJSON = (JSONObject) col;
						int type = columnJSON.getInt("t");
						String name = columnJSON.getString("cn").toLowerCase(Locale.ENGLISH);
						if (type != 0 && type != 4 && type != 10 && !columnJSON.has("cp") && Pattern.compile("\\b" + Pattern.quote(name) + "\\b").matcher(text).find()) {
							return new String[] { ((JSONObject) table).getString("tn"), columnJSON.getString("cn") };
						}
					}
				}
			}
			return null;
		}

		private static String[] findDateColumn(JSONObject dataModel, String tableName) {
			for (Object cluster : dataModel.getJSONArray("clusters")) {
				for (Object table : ((JSONObject) cluster).getJSONArray("tables")) {
					if (((JSONObject) table).getString("tn").equals(tableName)) {
						for (Object col : ((JSONObject) table).getJSONArray("cols")) {
							if (((JSONObject) col).getInt("t") == 10) {
								return new String[] { tableName, ((JSONObject) col).getString("cn") };
							}
						}
					}
				}
			}
			return null;
		}

		/**
		 * The last month of the name the text holds, not after today; this month when none.
		 */
		private static LocalDate monthNamed(String text, LocalDate today) {
			for (int month = 1; month <= 12; month++) {
				String name = java.time.Month.of(month).getDisplayName(TextStyle.FULL, Locale.ENGLISH).toLowerCase(Locale.ENGLISH);
				if (Pattern.compile("\\b" + name + "\\b").matcher(text).find()) {
					LocalDate named = LocalDate.of(today.getYear(), month, 1);
					return named.isAfter(today) ? named.minusYears(1) : named;
				}
			}
			return today.withDayOfMonth(1);
		}

		private static JSONObject column(String[] column, String function) {
			return new JSONObject().put("table_name", column[0]).put("column_name", column[1]).put("function", function);
		}

		private static JSONObject month(String[] column, LocalDate month) {
			String value = month.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH) + " " + month.getYear();
			return column(column, "absmonth").put("type", "date_criteria").put("sub_type", "individual").put("date_type", "absmonth").put("values", new JSONArray().put(value));
		}
	}

	/**
	 * The LLM above, whose forecasts also carry the month before the question as a date criterion
	 * (the period the forecast starts from).
	 */
	public static class DatedForecastLLM extends PromptReadingLLM {

		@Override
		public String extractQueryDetails(String conversation, String dataModelPrompt, String prompt, Long orgID, Object userDetails, ModelDetails modelDetails) {
			JSONObject extracted = new JSONObject(super.extractQueryDetails(conversation, dataModelPrompt, prompt, orgID, userDetails, modelDetails));
			for (Object combination : extracted.getJSONArray("combinations")) {
				JSONObject extraction = ((JSONObject) combination).getJSONArray("data_extraction").getJSONObject(0);
				JSONObject dimension = extraction.getJSONArray("dimension").getJSONObject(0);
				extraction.put("criteria", new JSONArray().put(PromptReadingLLM.month(new String[] { dimension.getString("table_name"), dimension.getString("column_name") }, LocalDate.of(2025, 3, 1))));
			}
			return extracted.toString();
		}
	}

	/**
	 * The LLM above, whose diagnoses name quarters (the fourth against the third of 2024) and
	 * extract no date criterion: the date column keeps its month function.
	 */
	public static class QuarterLLM extends PromptReadingLLM {

		@Override
		public String extractQueryDetails(String conversation, String dataModelPrompt, String prompt, Long orgID, Object userDetails, ModelDetails modelDetails) {
			JSONObject extracted = new JSONObject(super.extractQueryDetails(conversation, dataModelPrompt, prompt, orgID, userDetails, modelDetails));
			JSONObject diagnosis = extracted.getJSONArray("combinations").getJSONObject(0).getJSONObject("diagnosis_configuration");
			for (String[] period : new String[][] { { "target_date", "Q4 2024" }, { "comparator_date", "Q3 2024" } }) {
				diagnosis.getJSONArray(period[0]).getJSONObject(0).put("function", "absquarter").put("date_type", "absquarter").put("values", new JSONArray().put(period[1]));
			}
			return extracted.toString();
		}
	}

	/**
	 * The LLM above, whose diagnoses give the quarters as ranges of their days (1 October to 31
	 * December 2024 against 1 July to 30 September 2024), as "between october and december" reads.
	 */
	public static class QuarterRangeLLM extends PromptReadingLLM {

		@Override
		public String extractQueryDetails(String conversation, String dataModelPrompt, String prompt, Long orgID, Object userDetails, ModelDetails modelDetails) {
			JSONObject extracted = new JSONObject(super.extractQueryDetails(conversation, dataModelPrompt, prompt, orgID, userDetails, modelDetails));
			JSONObject diagnosis = extracted.getJSONArray("combinations").getJSONObject(0).getJSONObject("diagnosis_configuration");
			for (Object[] period : new Object[][] { { "target_date", 10, 12, 31 }, { "comparator_date", 7, 9, 30 } }) {
				JSONObject range = new JSONObject().put("from", new JSONObject().put("day", 1).put("month", period[1]).put("year", 2024))
						.put("to", new JSONObject().put("day", period[3]).put("month", period[2]).put("year", 2024));
				diagnosis.getJSONArray((String) period[0]).getJSONObject(0).put("function", "actual").put("sub_type", "range").put("range", range);
			}
			return extracted.toString();
		}
	}

	/**
	 * The LLM above, whose interpretations also carry an empty list of narration tokens.
	 */
	public static class EmptyTokensLLM extends PromptReadingLLM {

		@Override
		public String interpretQuery(String conversation, String data, String prompt, Long orgID, Object userDetails, ModelDetails modelDetails) {
			JSONObject interpreted = new JSONObject(super.interpretQuery(conversation, data, prompt, orgID, userDetails, modelDetails));
			interpreted.getJSONObject("insight").put("narration_tokens", new JSONArray());
			return interpreted.toString();
		}
	}

	/**
	 * An LLM that reads every question as the outliers of Sales over a date range from November
	 * 2024 to February 2025 (a range criterion, no date dimension), and narrates the date
	 * dimension and the outliers of the data it is sent.
	 */
	public static class RangeOutlierLLM extends PromptReadingLLM {

		@Override
		public String extractQueryDetails(String conversation, String dataModelPrompt, String prompt, Long orgID, Object userDetails, ModelDetails modelDetails) {
			JSONObject dataModel = new JSONObject(dataModelPrompt.substring(dataModelPrompt.indexOf('{')));
			String[] measure = PromptReadingLLM.findMeasure(dataModel, "sales");
			JSONObject range = new JSONObject().put("from", new JSONObject().put("day", 1).put("month", 11).put("year", 2024)).put("to", new JSONObject().put("day", 28).put("month", 2).put("year", 2025));
			JSONObject criterion = PromptReadingLLM.column(PromptReadingLLM.findDateColumn(dataModel, measure[0]), "actual").put("type", "date_criteria").put("sub_type", "range").put("range", range);
			JSONObject extraction = new JSONObject().put("measure", new JSONArray().put(PromptReadingLLM.column(measure, "sum"))).put("criteria", new JSONArray().put(criterion));
			JSONObject combination = new JSONObject().put("analysis_method", "Outlier").put("data_extraction", new JSONArray().put(extraction));
			return new JSONObject().put("user_query", "unusual sales").put("combinations", new JSONArray().put(combination)).toString();
		}

		@Override
		public String interpretQuery(String conversation, String data, String prompt, Long orgID, Object userDetails, ModelDetails modelDetails) {
			JSONObject dataJSON = new JSONObject(data);
			JSONObject dimension = dataJSON.getJSONObject("meta").getJSONArray("dimensions").getJSONObject(0);
			JSONObject outliers = dataJSON.getJSONObject("result");
			String narration = dimension.getString("column_name") + " " + dimension.getString("function") + ", outliers: "
					+ (outliers.getJSONArray("lower_outliers").length() + outliers.getJSONArray("upper_outliers").length());
			return new JSONObject().put("insight", new JSONObject().put("narration", narration)).toString();
		}
	}

	/**
	 * An LLM that reads every question as the weekly growth of Sales in 2031, and narrates the
	 * weeks and their totals of the data it is sent.
	 */
	public static class WeeklyGrowthLLM extends PromptReadingLLM {

		@Override
		public String extractQueryDetails(String conversation, String dataModelPrompt, String prompt, Long orgID, Object userDetails, ModelDetails modelDetails) {
			JSONObject dataModel = new JSONObject(dataModelPrompt.substring(dataModelPrompt.indexOf('{')));
			String[] measure = PromptReadingLLM.findMeasure(dataModel, "sales");
			String[] date = PromptReadingLLM.findDateColumn(dataModel, measure[0]);
			JSONObject year = PromptReadingLLM.column(date, "actual").put("type", "date_criteria").put("sub_type", "individual").put("date_type", "year").put("values", new JSONArray().put("2031"));
			JSONObject extraction = new JSONObject().put("measure", new JSONArray().put(PromptReadingLLM.column(measure, "sum")))
					.put("dimension", new JSONArray().put(PromptReadingLLM.column(date, "absweek"))).put("criteria", new JSONArray().put(year));
			JSONObject combination = new JSONObject().put("analysis_method", "Time Over Time").put("data_extraction", new JSONArray().put(extraction));
			return new JSONObject().put("user_query", "weekly sales growth").put("combinations", new JSONArray().put(combination)).toString();
		}

		@Override
		public String interpretQuery(String conversation, String data, String prompt, Long orgID, Object userDetails, ModelDetails modelDetails) {
			StringBuilder narration = new StringBuilder("Weeks:");
			for (Object week : new JSONObject(data).getJSONObject("result").getJSONArray("time_over_time_growth")) {
				narration.append(' ').append(((JSONObject) week).optString("abs_date")).append(' ').append(((JSONObject) week).getString("actual_value"));
			}
			return new JSONObject().put("insight", new JSONObject().put("narration", narration.toString())).toString();
		}
	}

	/**
	 * The LLM above, whose diagnoses are by week: the days of 9 to 15 June 2031 against 2 to 8
	 * June 2031, the date column by week.
	 */
	public static class WeeklyDiagnosisLLM extends PromptReadingLLM {

		@Override
		public String extractQueryDetails(String conversation, String dataModelPrompt, String prompt, Long orgID, Object userDetails, ModelDetails modelDetails) {
			JSONObject extracted = new JSONObject(super.extractQueryDetails(conversation, dataModelPrompt, prompt, orgID, userDetails, modelDetails));
			JSONObject combination = extracted.getJSONArray("combinations").getJSONObject(0);
			combination.getJSONArray("data_extraction").getJSONObject(0).getJSONArray("dimension").getJSONObject(0).put("function", "absweek");
			for (Object[] period : new Object[][] { { "target_date", 9, 15 }, { "comparator_date", 2, 8 } }) {
				JSONObject range = new JSONObject().put("from", new JSONObject().put("day", period[1]).put("month", 6).put("year", 2031))
						.put("to", new JSONObject().put("day", period[2]).put("month", 6).put("year", 2031));
				combination.getJSONObject("diagnosis_configuration").getJSONArray((String) period[0]).getJSONObject(0).put("function", "actual").put("sub_type", "range").put("range", range);
			}
			return extracted.toString();
		}
	}

	/**
	 * The LLM above, whose diagnoses ask why one Product value, Technology, moved: July 2032
	 * against June 2032 (a target influencer makes it a WHY).
	 */
	public static class ValueWhyLLM extends PromptReadingLLM {

		@Override
		public String extractQueryDetails(String conversation, String dataModelPrompt, String prompt, Long orgID, Object userDetails, ModelDetails modelDetails) {
			JSONObject extracted = new JSONObject(super.extractQueryDetails(conversation, dataModelPrompt, prompt, orgID, userDetails, modelDetails));
			JSONObject diagnosis = extracted.getJSONArray("combinations").getJSONObject(0).getJSONObject("diagnosis_configuration");
			diagnosis.getJSONArray("target_date").getJSONObject(0).put("values", new JSONArray().put("Jul 2032"));
			diagnosis.getJSONArray("comparator_date").getJSONObject(0).put("values", new JSONArray().put("Jun 2032"));
			String table = diagnosis.getJSONArray("target_date").getJSONObject(0).getString("table_name");
			diagnosis.put("target_influencer", new JSONArray().put(PromptReadingLLM.column(new String[] { table, "Product" }, "actual").put("type", "string_criteria").put("values", new JSONArray().put("Technology"))));
			return extracted.toString();
		}
	}

	@BeforeClass
	public static void loadDemo() throws Exception {
		RAZEngineTest.loadModels();
		// The demo has no host combination validator: the default one accepts every combination.
		RAZResource.useDefaultImplementations = Boolean.TRUE;
		DB_FILE.delete();
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + DB_FILE.getPath())) {
			try (Statement statement = connection.createStatement()) {
				// The demo file has no region, quantity or customer: those columns stay empty.
				statement.execute("create table \"Sales\" (\"Order Date\" integer, \"Product\" text, \"Sales\" real, \"Region\" text, \"Quantity\" integer, \"Customer ID\" integer)");
				statement.execute("create table \"Customers\" (\"Customer ID\" integer, \"Customer Name\" text, \"City\" text)");
			}
			List<String> rows = Files.readAllLines(Paths.get("home/demo/sales1.tsv"), StandardCharsets.UTF_8);
			try (PreparedStatement insert = connection.prepareStatement("insert into \"Sales\" (\"Order Date\", \"Product\", \"Sales\") values (?, ?, ?)")) {
				for (String row : rows.subList(1, rows.size())) {
					String[] cells = row.split("\t");
					insert.setLong(1, LocalDate.parse(cells[1]).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
					insert.setString(2, cells[0]);
					insert.setDouble(3, Double.parseDouble(cells[2]));
					insert.addBatch();
				}
				insert.executeBatch();
			}
		}
	}

	@AfterClass
	public static void removeDatabase() {
		RAZResource.useDefaultImplementations = Boolean.FALSE;
		DB_FILE.delete();
	}

	/**
	 * The engine's answer to a question, the host's LLM being the given class and its extraction
	 * prompt dated 2025-04-10.
	 */
	private static ComplexQueryResult ask(Class<? extends LLMServiceHandler> llm, String question) throws Exception {
		return ask(llm, question, null);
	}

	/**
	 * The engine's answer to a question, with the host's week configuration.
	 */
	private static ComplexQueryResult ask(Class<? extends LLMServiceHandler> llm, String question, WeekConfiguration weekConfiguration) throws Exception {
		Map<String, String> dynamic = NLPResourceManager.getNLPResource().getDynamicPropValueMap();
		dynamic.put("RAZ_COMPLEX_QUERY_OPENAI_HANDLER_CLASS", llm.getName());
		dynamic.put("za.askzia.complex_query_extraction.prompt.for.zia.turbo", "Today is 2025-04-10. Split the question into analyses.");
		String dataModel = DataModelQueryHandlerAPI.getDataModel(0L, null).getString("dataModel");
		NLPThreadLocal.init();
		try {
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_QUERY_LANGUAGE", Language.ENGLISH);
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME", "RAZ");
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_DB_ID", 0L);
			NLPThreadLocal.setAttribute("LLM_DATA_MODEL_PROMPT", dataModel);
			ComplexQueryConfiguration configuration = new ComplexQueryConfiguration(new DBDetails<Long>(0L), TimeZone.getTimeZone("UTC"), null, weekConfiguration,
					ExtractorImplementation.LLM_OPENAI, InterpreterImplementation.LLM_OPENAI, null, null);
			return new ComplexQueryEngine(configuration).getComplexQueryResult(question);
		} finally {
			NLPThreadLocal.close();
			dynamic.remove("RAZ_COMPLEX_QUERY_OPENAI_HANDLER_CLASS");
			dynamic.remove("za.askzia.complex_query_extraction.prompt.for.zia.turbo");
		}
	}

	/**
	 * The text of a why's responses, one line each: the narrations' tokens, the other values
	 * without their markup.
	 */
	/** Adds sales of the 10th of the given months of 2032 ({ month, product, sales }). */
	private static void insertSales2032(Object[][] sales) throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + DB_FILE.getPath());
				PreparedStatement insert = connection.prepareStatement("insert into \"Sales\" (\"Order Date\", \"Product\", \"Sales\") values (?, ?, ?)")) {
			for (Object[] sale : sales) {
				insert.setLong(1, LocalDate.of(2032, (Integer) sale[0], 10).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
				insert.setString(2, (String) sale[1]);
				insert.setInt(3, (Integer) sale[2]);
				insert.execute();
			}
		}
	}

	private static void deleteSales2032() throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + DB_FILE.getPath()); Statement statement = connection.createStatement()) {
			statement.execute("delete from \"Sales\" where \"Order Date\" >= " + LocalDate.of(2032, 1, 1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
		}
	}

	private static String whyText(JSONArray responses) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < responses.length(); i++) {
			Object value = responses.getJSONObject(i).get("value");
			if (value instanceof JSONArray) {
				for (Object token : ((JSONArray) value).getJSONObject(0).getJSONArray("insightval")) {
					text.append(((JSONObject) token).getString("token"));
				}
			} else {
				text.append(value.toString().replaceAll("<[^>]+>", ""));
			}
			text.append('\n');
		}
		return text.toString();
	}

	@Test
	public void whyDidSalesDropAndWhatWillTheyBe() throws Exception {
		ComplexQueryResult result = ask(PromptReadingLLM.class, "why did sales drop in March and what will they be next quarter");

		assertNotNull(result);
		System.out.println(result.toJSON().toString(1));
		System.out.println(result.getStringResponse());
		// The diagnosis: March against February 2025, Technology (a Product) drove the drop.
		JSONArray responses = result.getResponses();
		assertTrue(responses.getJSONObject(0).getString("value"), responses.getJSONObject(0).getString("value").contains("Reasons for the Decrease in Sales (from February 2025 to March 2025)"));
		assertTrue(responses.getJSONObject(1).getString("value"), responses.getJSONObject(1).getString("value").contains("<span style=\"color: black;font-weight: bold;\">Technology</span><span style=\"color: black;\"> from </span><span style=\"color: black;\">Product</span>"));
		JSONArray drivers = responses.getJSONObject(2).getJSONObject("value").getJSONArray("refreshRows");
		assertEquals(1, drivers.length());
		assertEquals("[\"Technology from Product\",\"1.75K\",\"102.04 %\"]", drivers.getJSONArray(0).toString());
		// The forecast: the three months after March, from the monthly totals.
		assertTrue(result.getStringResponse(), result.getStringResponse().contains("Forecast of Sales: April 2025 5157.46, May 2025 5291.39, June 2025 5425.32."));
	}

	@Test
	public void aForecastWithADateCriterionDropsTheDate() throws Exception {
		ComplexQueryResult result = ask(DatedForecastLLM.class, "what will sales be next quarter");

		// The same forecast as without the criterion: the months up to March, not March alone.
		assertNotNull(result);
		assertTrue(result.getStringResponse(), result.getStringResponse().contains("Forecast of Sales: April 2025 5157.46, May 2025 5291.39, June 2025 5425.32."));
	}

	@Test
	public void anEmptyTokenListLeavesThePlainNarration() throws Exception {
		ComplexQueryResult result = ask(EmptyTokensLLM.class, "what will sales be next quarter");

		assertNotNull(result);
		assertTrue(result.getStringResponse(), result.getStringResponse().contains("Forecast of Sales: April 2025 5157.46, May 2025 5291.39, June 2025 5425.32."));
	}

	@Test
	public void aDiagnosisOfAQuarterComparesQuarters() throws Exception {
		JSONArray responses = ask(QuarterLLM.class, "why did sales drop in the fourth quarter").getResponses();

		// 12345 in Q3 2024 to 12180 in Q4: Technology 6390 to 5670.
		assertTrue(responses.getJSONObject(0).getString("value"), responses.getJSONObject(0).getString("value").contains("(from Q3 2024 to Q4 2024)"));
		assertEquals("[[\"Technology from Product\",\"720.00\",\"436.36 %\"]]", responses.getJSONObject(2).getJSONObject("value").getJSONArray("refreshRows").toString());
	}

	@Test
	public void aDiagnosisOfAQuarterAsARangeComparesQuarters() throws Exception {
		JSONArray responses = ask(QuarterRangeLLM.class, "why did sales drop between october and december").getResponses();

		// The same drivers as the quarters named as such: the range's date column by quarter.
		assertEquals("[[\"Technology from Product\",\"720.00\",\"436.36 %\"]]", responses.getJSONObject(2).getJSONObject("value").getJSONArray("refreshRows").toString());
	}

	@Test
	public void weeksStartOnTheDayOfTheWeekConfiguration() throws Exception {
		// Saturday 7 June 2031, then Monday 9, Saturday 14 and Sunday 15 June.
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + DB_FILE.getPath());
				PreparedStatement insert = connection.prepareStatement("insert into \"Sales\" (\"Order Date\", \"Product\", \"Sales\") values (?, 'Technology', ?)")) {
			for (int[] sale : new int[][] { { 7, 5 }, { 9, 7 }, { 14, 3 }, { 15, 4 } }) {
				insert.setLong(1, LocalDate.of(2031, 6, sale[0]).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
				insert.setInt(2, sale[1]);
				insert.execute();
			}
		}
		try {
			ComplexQueryResult result = ask(WeeklyGrowthLLM.class, "weekly sales growth in 2031", new WeekConfiguration(WeekConfiguration.WeekMode.ISO_8601, WeekConfiguration.FirstDayOfWeek.MONDAY));

			// Weeks from Monday: 2 to 8 June and 9 to 15 June (Sunday-week totals would be 5, 10, 4).
			assertTrue(result.getStringResponse(), result.getStringResponse().contains("Weeks: week 23 of 2031 5.00 week 24 of 2031 14.00"));
			// The diagnosis of the week of 9 June against the week before, by the same weeks: each
			// day from 2 to 15 June sells 10 of every product, Technology 30 from 9 June.
			try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + DB_FILE.getPath());
					PreparedStatement insert = connection.prepareStatement("insert into \"Sales\" (\"Order Date\", \"Product\", \"Sales\") values (?, ?, ?)")) {
				for (int day = 2; day <= 15; day++) {
					for (String product : new String[] { "Furniture", "Office Supplies", "Technology" }) {
						insert.setLong(1, LocalDate.of(2031, 6, day).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
						insert.setString(2, product);
						insert.setInt(3, day >= 9 && product.equals("Technology") ? 30 : 10);
						insert.execute();
					}
				}
			}
			JSONArray responses = ask(WeeklyDiagnosisLLM.class, "why did sales rise in june", new WeekConfiguration(WeekConfiguration.WeekMode.ISO_8601, WeekConfiguration.FirstDayOfWeek.MONDAY)).getResponses();
			assertEquals("[[\"Technology from Product\",\"149.00\",\"100.0 %\"]]", responses.getJSONObject(2).getJSONObject("value").getJSONArray("refreshRows").toString());
		} finally {
			try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + DB_FILE.getPath()); Statement statement = connection.createStatement()) {
				statement.execute("delete from \"Sales\" where \"Order Date\" >= " + LocalDate.of(2031, 1, 1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
			}
		}
	}

	@Test
	public void anOutlierOverADateRangeIsByMonth() throws Exception {
		ComplexQueryResult result = ask(RangeOutlierLLM.class, "which months of sales were unusual from november to february");

		// The range's date column by month (the range has no function of its own): the four
		// monthly totals 4670, 3105, 4660, 4745 hold no outlier.
		assertNotNull(result);
		assertTrue(result.getStringResponse(), result.getStringResponse().contains("Order Date ABS_MONTH, outliers: 0"));
	}

	@Test
	public void aWhyAboutOneValueIsToldOnceWithItsMeasureAsImpact() throws Exception {
		// June 2032: Technology and Furniture 2 sales of 100 each; July 2032: Technology 4 of 150,
		// Furniture 2 of 100.
		insertSales2032(new Object[][] { { 6, "Technology", 100 }, { 6, "Technology", 100 }, { 6, "Furniture", 100 }, { 6, "Furniture", 100 },
				{ 7, "Technology", 150 }, { 7, "Technology", 150 }, { 7, "Technology", 150 }, { 7, "Technology", 150 }, { 7, "Furniture", 100 }, { 7, "Furniture", 100 } });
		try {
			String text = whyText(ask(ValueWhyLLM.class, "why did technology push sales up in july").getResponses());
			// The block once; its impact is the measure's change (200 to 600, 400 of the overall
			// 400); the count's change (2 to 4 rows, 2 of the overall 2) is a reason, a plain number.
			assertEquals(text, 1, text.split("Impact Details of Technology", -1).length - 1);
			assertTrue(text, text.contains("Impact Details of Technology\nAmong Products, total Sales for Technology rose from $200.00 in June 2032 to $600.00 in July 2032 (200.00%), 100.00% of the overall change.\n"));
			assertTrue(text, text.contains("Among Products, the number of records for Technology rose from 2 in June 2032 to 4 in July 2032 (100.00%), 100.00% of the overall change.\n"));
		} finally {
			deleteSales2032();
		}
	}

	@Test
	public void aWhyAboutAValueWithNoRowsInTheComparatorTellsItsChange() throws Exception {
		// June 2032: Furniture 1 sale of 100; July 2032: Furniture 100, Technology, new, 2 of 150.
		insertSales2032(new Object[][] { { 6, "Furniture", 100 }, { 7, "Furniture", 100 }, { 7, "Technology", 150 }, { 7, "Technology", 150 } });
		try {
			String text = whyText(ask(ValueWhyLLM.class, "why did technology push sales up in july").getResponses());
			// Technology counts 0 in June: 0 to 300 of the overall 100 to 400, 0 to 2 of its 1 to 3 records.
			assertTrue(text, text.contains("Impact Details of Technology\nAmong Products, total Sales for Technology rose from $0.00 in June 2032 to $300.00 in July 2032, 100.00% of the overall change.\n"));
			assertTrue(text, text.contains("Among Products, the number of records for Technology rose from 0 in June 2032 to 2 in July 2032, 100.00% of the overall change.\n"));
		} finally {
			deleteSales2032();
		}
	}
}
