/*
 * Tests the QueryGenerator host call for the default database, reusing the engine test's model
 * loading and response parsing. One test checks that a known suggestion appears, and that it is
 * left out when passed in as a recent question. The other test walks the "queryjson" "eqt" tokens
 * of every suggestion and checks that each column token carries exactly one id.
 */
package com.zoho.nlp.raz.querysuggestion;

import static org.junit.Assert.assertTrue;

import com.zoho.nlp.raz.util.RAZConstants;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The older host call of the same suggestions: a generator for a database id and the host's
 * request.
 */
public class QueryGeneratorTest {

	@BeforeClass
	public static void loadModels() throws Exception {
		QueryGeneratorEngineTest.loadModels();
	}

	@Test
	public void theHostCallSuggestsQuestionsAndLeavesOutRecentOnes() throws Exception {
		// A fresh generator is built for each call, with null as its second argument.
		List<String> questions = QueryGeneratorEngineTest.questions(new QueryGenerator(RAZConstants.DEFAULT_DB_ID, null).getQuerySuggestion());
		assertTrue(questions.toString(), questions.contains("Sales by Order Date"));

		List<String> withoutRecent = QueryGeneratorEngineTest.questions(new QueryGenerator(RAZConstants.DEFAULT_DB_ID, null)
				.getQuerySuggestion(Collections.singleton("Sales by Order Date")));
		assertTrue(withoutRecent.toString(), !withoutRecent.contains("Sales by Order Date"));
	}

	@Test
	public void theColumnsOfASuggestionCarryTheirIDs() throws Exception {
		JSONArray suggestions = new JSONObject(new QueryGenerator(RAZConstants.DEFAULT_DB_ID, null).getQuerySuggestion()).getJSONArray("querysuggestion");
		int columns = 0;
		for (int i = 0; i < suggestions.length(); i++) {
			JSONArray tokens = suggestions.getJSONObject(i).getJSONObject("queryjson").getJSONArray("eqt");
			for (int j = 0; j < tokens.length(); j++) {
				JSONObject token = tokens.getJSONObject(j);
				// Tokens holding "ts" are counted as column tokens; optJSONArray returns null when
				// "cid" is absent or not an array, so such a token fails the assertion instead of
				// throwing.
				if (token.has("ts")) {
					columns++;
					assertTrue(token.toString(), token.optJSONArray("cid") != null && token.getJSONArray("cid").length() == 1);
				}
			}
		}
		// Requires at least one column token, so the loop cannot pass by checking nothing.
		assertTrue(columns > 0);
	}
}
