package com.zoho.nlp.raz.conversation.SuggestedQueries;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.raz.querysuggestion.QueryGeneratorEngineTest;
import com.zoho.nlp.raz.util.RAZConstants;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The questions a conversation starts with: the templates of
 * home/conf/nlp/querysuggestion/initial_suggested_queries.xml filled with the demo data model's
 * measures and tables, then the questions of the query engine.
 */
public class SuggestedQueriesGeneratorTest {

	@BeforeClass
	public static void loadModels() throws Exception {
		QueryGeneratorEngineTest.loadModels();
	}

	@Test
	public void theHostCallFillsTemplatesWithTheDemoModelAndDropsThoseWithoutReports() throws Exception {
		DBDetails<Long> dbDetails = new DBDetails<>(RAZConstants.DEFAULT_DB_ID);
		List<String> questions = QueryGeneratorEngineTest.questions(
				new SuggestedQueriesGenerator(dbDetails).getSuggestedQueries(null, Language.ENGLISH, null, null, dbDetails));
		assertTrue(questions.toString(), questions.contains("Show sales by month"));
		// The template indexes move on through the deduplicated tables, so the help question
		// takes the table after the one the comparison used.
		assertTrue(questions.toString(), questions.contains("What can i ask about customers"));
		assertTrue(questions.toString(), questions.contains("Sales by order date"));
		// The demo model has no reports: the ${viewname} templates are dropped and the dashboard
		// sub-category is off by default.
		assertFalse(questions.toString(), questions.stream().anyMatch(question -> question.startsWith("Open") || question.contains("dashboard")));
	}
}
