/*
 * Tests SuggestionRankingEngine. A template gets a suggestion category from the entities it names,
 * in a fixed precedence order. Categories sort by weight, and those with no weight come last.
 */
package com.zoho.nlp.raz.autosuggestion.ranking;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SuggestionRankingEngineTest {

	@Test
	public void aTemplateTakesTheCategoryOfItsFirstEntityInPrecedenceOrder() {
		// "dimension" outranks "measure" even though both appear.
		assertEquals("dimension", SuggestionRankingEngine.getSuggestionCategory("dimension by measure"));
		// "measure" outranks "measurefunction", which gives "function" only when it stands alone,
		// as the next line shows.
		assertEquals("measure", SuggestionRankingEngine.getSuggestionCategory("measurefunction measure"));
		assertEquals("function", SuggestionRankingEngine.getSuggestionCategory("measurefunction"));
		assertEquals("datecriteria", SuggestionRankingEngine.getSuggestionCategory("in year"));
		assertEquals("criteria", SuggestionRankingEngine.getSuggestionCategory("in_criteria"));
		// A template with no recognised entity falls to "misc".
		assertEquals("misc", SuggestionRankingEngine.getSuggestionCategory("by"));
	}

	@Test
	public void criteriaRankFirstAndCategoriesWithoutAWeightLast() {
		List<String> categories = new ArrayList<>(Arrays.asList("column", "misc", "function", "dimension", "measure", "datecriteria"));
		// Sorts highest weight first. "column" has no weight and ends up after "misc".
		categories.sort(SuggestionRankingEngine.categoryWeightComparator);
		assertEquals("[datecriteria, measure, dimension, function, misc, column]", categories.toString());
	}
}
