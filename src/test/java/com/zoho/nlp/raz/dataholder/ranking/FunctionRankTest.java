/*
 * Checks that a cloned FunctionRank keeps the window function name and span of its ranked
 * function.
 */
package com.zoho.nlp.raz.dataholder.ranking;

import static org.junit.Assert.assertEquals;

import com.zoho.nlp.function.RankedFunction;

import opennlp.tools.util.Span;

import org.junit.Test;

public class FunctionRankTest {

	@Test
	public void aCopyKeepsTheWindowFunction() {
		RankedFunction runningTotal = new RankedFunction("sum", null, 0.9, false);
		runningTotal.setWindowFunction("running total", new Span(0, 2));

		// One function was passed in, so index 0 of the clone's list is its copy.
		RankedFunction copy = ((FunctionRank) new FunctionRank(runningTotal).clone()).getFunctionRank().get(0);
		assertEquals("running total", copy.getWindowFunction());
		assertEquals(new Span(0, 2), copy.getWindowFunctionSpan());
	}
}
