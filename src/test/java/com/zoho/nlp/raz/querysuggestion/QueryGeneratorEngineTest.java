/*
 * Runs end-to-end checks of the suggestion engine on the demo database, with the models loaded
 * once per class through the engine test's loader. A shared helper, which other test classes also
 * use, parses a JSON response and lists the trimmed "query" string of each entry in its
 * "querysuggestion" array. One test asks for suggestions with no previous question; the other asks
 * for EXACT and RELATED follow-ups to a given question.
 */
package com.zoho.nlp.raz.querysuggestion;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.querysuggestion.datamodel.GenerationLevel;
import com.zoho.nlp.raz.engine.RAZEngineTest;
import com.zoho.nlp.raz.util.RAZConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Suggested questions on the demo data model (home/demo/datamodel.xml) from the templates of
 * home/conf/nlp/querysuggestion/query_suggestion_templates.txt.
 */
public class QueryGeneratorEngineTest {

	/**
	 * Every test here queries the default database id.
	 */
	private static final DBDetails<Long> DEMO_DB = new DBDetails<>(RAZConstants.DEFAULT_DB_ID);

	@BeforeClass
	public static void loadModels() throws Exception {
		// Other test classes call this method directly to get the same loaded models.
		RAZEngineTest.loadModels();
	}

	/**
	 * Expects a top-level "querysuggestion" array whose entries each have a "query" string;
	 * org.json throws a JSONException when either key is missing.
	 */
	public static List<String> questions(String response) {
		JSONArray suggestions = new JSONObject(response).getJSONArray("querysuggestion");
		List<String> questions = new ArrayList<>();
		for (int i = 0; i < suggestions.length(); i++) {
			questions.add(suggestions.getJSONObject(i).getString("query").trim());
		}
		return questions;
	}

	@Test
	public void theHostCallSuggestsQuestionsOnTheDemoColumns() throws Exception {
		// A null previous question asks for plain suggestions rather than follow-ups.
		List<String> questions = questions(new QueryGeneratorEngine(DEMO_DB).getQuerySuggestion(null, Language.ENGLISH));
		// The message prints the whole list when the expected question is absent.
		assertTrue(questions.toString(), questions.contains("Sales by Order Date"));
	}

	/**
	 * Follow-up questions to "total sales by region": EXACT ones use only Sales and Region,
	 * RELATED ones move on to the other columns.
	 */
	@Test
	public void followUpsUseTheColumnsOfThePreviousQuestion() throws Exception {
		QueryGeneratorEngine engine = new QueryGeneratorEngine(DEMO_DB);
		List<String> exact = questions(engine.getQuerySuggestion("total sales by region", GenerationLevel.EXACT, null, Language.ENGLISH));
		assertFalse(exact.isEmpty());
		for (String question : exact) {
			// Removing both column names must leave only lowercase letters and spaces; for example
			// "total Sales by Region" becomes "total  by ", which matches, while any other
			// capitalised column name would fail.
			assertTrue(question, question.replace("Sales", "").replace("Region", "").matches("[a-z ]*"));
		}
		List<String> related = questions(engine.getQuerySuggestion("total sales by region", GenerationLevel.RELATED, null, Language.ENGLISH));
		assertFalse(related.isEmpty());
		for (String question : related) {
			// Each RELATED follow-up must name neither of the earlier question's columns.
			assertFalse(question, question.contains("Sales") || question.contains("Region"));
		}
	}
}
