/*
 * Builds per-region insights over a summed sales measure, a plain region dimension and a monthly
 * order-date dimension, and checks the narration each finder returns. The text must name the
 * region, the measure and the values, or the finder returns null when a needed field is missing.
 * The shipped templates are set up once before the class. The last test drives InsightNarrator
 * directly and checks which insights it appends, and in what order, for a sum measure and for an
 * average one. The fixtures are static and package-visible so ExplainDataNarrationTest can reuse
 * them.
 */
package com.zoho.nlp.visualization.narration.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.computationengine.Aggregate;
import com.zoho.nlp.computationengine.CategoryAggregate;
import com.zoho.nlp.computationengine.CategoryPeakValley;
import com.zoho.nlp.computationengine.Correlation;
import com.zoho.nlp.computationengine.PeakValley;
import com.zoho.nlp.computationengine.Trend;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightService;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.insightdata.CategoryTimeSeriesTrendInsight;
import com.zoho.nlp.insights.insightdata.CriteriaMinMaxInsight;
import com.zoho.nlp.insights.insightdata.CriteriaSumInsight;
import com.zoho.nlp.insights.insightdata.CriteriaTimeSeriesTrendInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.MeasureCorrelationInsight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.xml.InsightNarrationTemplatesHandlerTest;
import com.zoho.nlp.insights.trend.TrendType;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Narrations of the per-region insights of a monthly sales table: the region, the measure and the
 * values are told; a case the data cannot fill is not narrated.
 */
public class CriteriaNarrationTest {

	/**
	 * Shared with ExplainDataNarrationTest, which calls the setup below and then reads these
	 * fields; region stays private because only this class uses it.
	 */
	static DescriptiveIOConf conf;
	static InsightMeasure sales;
	private static InsightDimension region;
	static InsightDimension orderDate;

	@BeforeClass
	public static void shippedTemplatesAndASalesTable() {
		// Runs first so the narrations below are built from the templates it sets up.
		InsightNarrationTemplatesHandlerTest.pointAtTheShippedTemplates();
		conf = new DescriptiveIOConf(InsightService.DEFAULT, "en", "US", TimeZone.getTimeZone("UTC"));
		sales = new InsightMeasure(1L, 1L, 2L, "sales", "Sales", ColumnType.NUMBER, Function.SUM);
		region = new InsightDimension(1L, 1L, 3L, "sales", "Region", ColumnType.PLAIN, Function.ACTUAL);
		orderDate = new InsightDimension(1L, 1L, 4L, "sales", "Order Date", ColumnType.DATE, Function.ABS_MONTH);
	}

	/**
	 * Builds a West peak/valley from one max and one min value, each with its date given alone and
	 * as a one-item list; the other arguments are null or empty.
	 */
	private static PeakValley peakValley(String max, String maxDate, String min, String minDate) {
		return new PeakValley(null, null, max, "West", maxDate, Arrays.asList(maxDate), min, "West", minDate, Arrays.asList(minDate), null,
				new ArrayList<>(), null);
	}

	private static CategoryPeakValley westPeakValley(PeakValley west) {
		Map<String, PeakValley> byRegion = new LinkedHashMap<>();
		byRegion.put("West", west);
		return new CategoryPeakValley(null, null, byRegion);
	}

	@Test
	public void peakOfARegionNamesRegionMeasureAndValues() throws Exception {
		CriteriaMinMaxInsight insight = new CriteriaMinMaxInsight(null, sales, region, orderDate, Function.ABS_MONTH, "West",
				westPeakValley(peakValley("450.0", "202411", "120.0", "202412")), conf);
		String narration = new CriteriaMinMaxNarration().getNarrationInsightData(insight).getInsightInStr();
		assertTrue(narration, narration.contains("West"));
		assertTrue(narration, narration.contains("Sales"));
		assertTrue(narration, narration.contains("450"));
		assertTrue(narration, narration.contains("120"));
	}

	@Test
	public void peakWithoutItsPeriodIsNotNarrated() throws Exception {
		// Only the max date differs from the test above, and that alone makes the narration null.
		CriteriaMinMaxInsight insight = new CriteriaMinMaxInsight(null, sales, region, orderDate, Function.ABS_MONTH, "West",
				westPeakValley(peakValley("450.0", null, "120.0", "202412")), conf);
		assertNull(new CriteriaMinMaxNarration().getNarrationInsightData(insight));
	}

	@Test
	public void fallingTrendOfARegionNamesRegionAndChange() throws Exception {
		Trend trend = new Trend(null, null, TrendType.DOWNTREND);
		// The change is negative, and the check looks for "25", so it holds whether or not the
		// text shows the sign.
		trend.setChangeInPct(-25.0);
		CriteriaTimeSeriesTrendInsight insight = new CriteriaTimeSeriesTrendInsight(null, sales, region, orderDate, "West", trend, conf);
		String narration = new CriteriaTSTrendNarration().getNarrationInsightData(insight).getInsightInStr();
		assertTrue(narration, narration.contains("West"));
		assertTrue(narration, narration.contains("downward"));
		assertTrue(narration, narration.contains("25"));
	}

	@Test
	public void totalOfARegionNamesRegionAndValue() throws Exception {
		CriteriaSumInsight insight = new CriteriaSumInsight(null, sales, region, orderDate, "East", new Aggregate(3600.0, null, null, null), conf);
		String narration = new CriteriaSumNarration().getNarrationInsightData(insight).getInsightInStr();
		assertTrue(narration, narration.contains("East"));
		// Any of three number forms is accepted, so the test does not fix how the template formats
		// 3600.
		assertTrue(narration, narration.contains("3,600") || narration.contains("3600") || narration.contains("3.6"));
	}

	@Test
	public void flatRegionsAreNotToldAsFalling() throws Exception {
		// Four regions are passed as flat; the narration must say they stayed flat rather than
		// count them among the falling ones.
		List<String> flat = Arrays.asList("North", "South", "Central", "Mid");
		CategoryTimeSeriesTrendInsight insight = new CategoryTimeSeriesTrendInsight(conf, null, sales, region, orderDate, null, -30.0, new ArrayList<>(),
				Arrays.asList("West"), flat, null, Arrays.asList("West"), "202401", "202412", false);
		String narration = new CategoryTimeSeriesTrendNarration().getNarrationInsightData(insight).getInsightInStr();
		assertTrue(narration, narration.contains("stayed flat"));
	}

	@Test
	public void aCorrelationJustUnderABandIsTold() throws Exception {
		InsightMeasure profit = new InsightMeasure(1L, 1L, 5L, "sales", "Profit", ColumnType.NUMBER, Function.SUM);
		// The only check is that a coefficient of 0.595 gives some narration rather than null.
		MeasureCorrelationInsight insight = new MeasureCorrelationInsight(new Correlation(null, null, null, 0.595), new Pair<>(sales, profit), conf);
		assertNotNull(new MeasureCorrelationNarration().getNarrationInsightData(insight));
	}

	@Test
	public void eachRegionGetsItsTotalThenItsPeakAndAnAverageMeasureNoTotal() {
		Map<String, Aggregate> sums = new LinkedHashMap<>();
		sums.put("East", new Aggregate(3600.0, null, null, null));
		sums.put("West", new Aggregate(2400.0, null, null, null));
		Map<String, PeakValley> peaks = new LinkedHashMap<>();
		peaks.put("West", peakValley("450.0", "202411", "120.0", "202412"));
		// Built through an empty anonymous subclass, with only the conf passed in.
		DBProp dbProp = new DBProp(null, conf, null) {
		};
		List<DescriptiveID> insights = new ArrayList<>();
		InsightNarrator.getOnlyOneNonDateColAggInsightNarration2(sales, region, orderDate, Function.ABS_MONTH, new CategoryAggregate(null, null, sums),
				new CategoryPeakValley(null, null, peaks), dbProp, null, insights);
		// For SUM the method appends a total per region in map order, East then West, then one
		// peak insight for West, the only region with peaks: 2 + 1 = 3.
		assertEquals(3, insights.size());
		assertEquals("East", ((CriteriaSumInsight) insights.get(0)).getCriteriaValue());
		assertEquals("West", ((CriteriaSumInsight) insights.get(1)).getCriteriaValue());
		assertEquals("West", ((CriteriaMinMaxInsight) insights.get(2)).getCriteriaValue());

		InsightMeasure averageSales = new InsightMeasure(1L, 1L, 2L, "sales", "Sales", ColumnType.NUMBER, Function.AVERAGE);
		List<DescriptiveID> averageInsights = new ArrayList<>();
		InsightNarrator.getOnlyOneNonDateColAggInsightNarration2(averageSales, region, orderDate, Function.ABS_MONTH, new CategoryAggregate(null, null, sums),
				new CategoryPeakValley(null, null, peaks), dbProp, null, averageInsights);
		// With AVERAGE the per-region totals are left out, leaving only West's peak insight.
		assertEquals(1, averageInsights.size());
		assertTrue(averageInsights.get(0) instanceof CriteriaMinMaxInsight);
	}

}
