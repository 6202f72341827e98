/*
 * Checks how RAZVisualization picks a visualization type from the words of a question.
 */
package com.zoho.nlp.raz.interpretation;

import static org.junit.Assert.assertEquals;

import com.zoho.nlp.analytics.interpretation.VisualizationType;

import org.junit.Test;

public class RAZVisualizationTest {

	@Test
	public void namedChartGivesItsType() {
		// "Pie" with a capital letter still names the pie chart.
		assertEquals(VisualizationType.CHART__PIE, new RAZVisualization(new String[] { "Pie", "chart" }).getVisualizationType());
	}

	@Test
	public void widestMatchWins() {
		// "bar" alone is a bar chart, but "stacked bar" covers more words.
		assertEquals(VisualizationType.CHART__STACKED_BAR, new RAZVisualization(new String[] { "stacked", "bar" }).getVisualizationType());
	}

	@Test
	public void noReportWordsLeaveItUnknown() {
		// Both a null word array and words that name no chart leave the type UNKNOWN.
		assertEquals(VisualizationType.UNKNOWN, new RAZVisualization(null).getVisualizationType());
		assertEquals(VisualizationType.UNKNOWN, new RAZVisualization(new String[] { "revenue" }).getVisualizationType());
	}
}
