/*
 * Checks the explain-data narrations of a sum and of an outlier for one focused region, reusing
 * the templates and sales fixtures that CriteriaNarrationTest sets up. Each narration must name
 * the region and the values found, and the finder returns null when the sum or the outlier's value
 * is missing. The first test gets its finder from NarrationVisualizationFactory for the insight;
 * the others create the finder class directly.
 */
package com.zoho.nlp.visualization.narration.finder;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.computationengine.Aggregate;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.insightdata.ExplainDataOutlierInsight;
import com.zoho.nlp.insights.insightdata.ExplainDataSumInsight;
import com.zoho.nlp.insights.insightdata.SumInsight;
import com.zoho.nlp.insights.timeseries.Outlier;
import com.zoho.nlp.visualization.narration.NarrationVisualizationFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Explain-data narrations of a sales table focused on one region: the region is named, then what
 * was found on its slice.
 */
public class ExplainDataNarrationTest {

	private static DescriptiveIOConf conf;
	private static InsightMeasure sales;
	private static InsightDimension orderDate;

	@BeforeClass
	public static void shippedTemplates() {
		// Calling the other class's setup fills its static fields, which are null until then, so
		// the copies below must come after it.
		CriteriaNarrationTest.shippedTemplatesAndASalesTable();
		conf = CriteriaNarrationTest.conf;
		sales = CriteriaNarrationTest.sales;
		orderDate = CriteriaNarrationTest.orderDate;
	}

	@Test
	public void totalOfTheFocusedRegionNamesRegionThenTotal() throws Exception {
		ExplainDataSumInsight insight = new ExplainDataSumInsight(new SumInsight(sales, null, new Aggregate(3600.0, null, null, null), conf), "West");
		String narration = NarrationVisualizationFactory.getInstance(insight).getNarrationInsightData(insight).getInsightInStr();
		// The region lead must open the text, not merely appear somewhere in it.
		assertTrue(narration, narration.startsWith("For West"));
		assertTrue(narration, narration.contains("Sales"));
		assertTrue(narration, narration.contains("3,600") || narration.contains("3600") || narration.contains("3.6"));
	}

	@Test
	public void noTotalOfTheSliceGivesNoLeadEither() throws Exception {
		ExplainDataSumInsight insight = new ExplainDataSumInsight(new SumInsight(sales, null, new Aggregate(null, null, null, null), conf), "West");
		assertNull(new ExplainDataSumNarration().getNarrationInsightData(insight));
	}

	@Test
	public void outlierOnTheExplainedDateNamesRegionDateAndDeviation() throws Exception {
		// The checks below expect the second and fifth numbers, 120.0 and -70.0, in the text; "70"
		// matches with or without the sign.
		Outlier outlier = new Outlier("202412", 400.0, 120.0, -280.0, -70.0, 2.0, conf);
		ExplainDataOutlierInsight insight = new ExplainDataOutlierInsight(null, sales, null, orderDate, null, null, null, null, outlier, "West", conf);
		String narration = new ExplainDataOutlierNarration().getNarrationInsightData(insight).getInsightInStr();
		assertTrue(narration, narration.contains("West"));
		assertTrue(narration, narration.contains("202412"));
		assertTrue(narration, narration.contains("120"));
		assertTrue(narration, narration.contains("70"));
	}

	@Test
	public void outlierWithoutItsActualValueIsNotNarrated() throws Exception {
		// The same outlier with its third and fourth values null gives no narration.
		Outlier outlier = new Outlier("202412", 400.0, null, null, -70.0, 2.0, conf);
		ExplainDataOutlierInsight insight = new ExplainDataOutlierInsight(null, sales, null, orderDate, null, null, null, null, outlier, "West", conf);
		assertNull(new ExplainDataOutlierNarration().getNarrationInsightData(insight));
	}
}
