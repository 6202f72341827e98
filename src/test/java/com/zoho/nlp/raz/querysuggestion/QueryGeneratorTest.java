package com.zoho.nlp.raz.querysuggestion;

import static org.junit.Assert.assertTrue;

import com.zoho.nlp.raz.util.RAZConstants;

import java.util.Collections;
import java.util.List;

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
		List<String> questions = QueryGeneratorEngineTest.questions(new QueryGenerator(RAZConstants.DEFAULT_DB_ID, null).getQuerySuggestion());
		assertTrue(questions.toString(), questions.contains("Sales by Order Date"));

		List<String> withoutRecent = QueryGeneratorEngineTest.questions(new QueryGenerator(RAZConstants.DEFAULT_DB_ID, null)
				.getQuerySuggestion(Collections.singleton("Sales by Order Date")));
		assertTrue(withoutRecent.toString(), !withoutRecent.contains("Sales by Order Date"));
	}
}
