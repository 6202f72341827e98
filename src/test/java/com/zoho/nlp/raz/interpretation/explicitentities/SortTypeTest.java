/*
 * Checks how ExplicitDimensionsHandler.getSortType reads a sort direction from arrays of words and
 * falls back to a window function name.
 */
package com.zoho.nlp.raz.interpretation.explicitentities;

import static org.junit.Assert.assertEquals;

import com.zoho.nlp.dataholder.SortType;

import org.junit.Test;

public class SortTypeTest {

	private final ExplicitDimensionsHandler handler = new ExplicitDimensionsHandler();

	@Test
	public void firstDirectionWordDecides() {
		// "highest" comes before "lowest", so the order is descending.
		assertEquals(SortType.DESCENDING, handler.getSortType(new String[][] { { "highest", "to", "lowest" } }, null));
		assertEquals(SortType.ASCENDING, handler.getSortType(new String[][] { { "in", "ascending", "order" } }, null));
	}

	@Test
	public void windowFunctionDecidesWithoutDirection() {
		// "sorted" names no direction, so the window function "total percentage" makes the order
		// descending.
		assertEquals(SortType.DESCENDING, handler.getSortType(new String[][] { { "sorted" } }, "total percentage"));
		// With no words, "running total" gives NO_SORT rather than DEFAULT.
		assertEquals(SortType.NO_SORT, handler.getSortType(null, "running total"));
		assertEquals(SortType.DEFAULT, handler.getSortType(null, null));
	}
}
