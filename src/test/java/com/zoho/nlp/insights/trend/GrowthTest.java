/*
 * Checks how GrowthByDate and GrowthByCategoryDate read rows of period-over-period change and keep
 * the largest rise and fall, in value and in percent. GrowthByDate also keeps every period where a
 * maximum occurs. The rows come from an in-memory SQLite database: row builds one SELECT of
 * literals named with the aliases and labels that the growth classes read, and each test joins
 * several of them with UNION ALL into one ResultSet. The result set is then passed to
 * analyzeGrowth, and the getters are read afterwards.
 */
package com.zoho.nlp.insights.trend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class GrowthTest {

	/**
	 * getDBAliasColName on these query columns gives the column names under which the result set
	 * carries each value.
	 */
	private static final QueryColumn SALES = new QueryColumn(new InsightMeasure(1L, 1L, 1L, "Orders", "Sales", ColumnType.DECIMAL_NUMBER, Function.SUM), QueryFunction.SUM);
	private static final QueryColumn MONTH = new QueryColumn(new InsightDimension(1L, 1L, 2L, "Orders", "Order Date", ColumnType.DATE, Function.ABS_MONTH), QueryFunction.ABS_MONTH);
	private static final QueryColumn REGION = new QueryColumn(new InsightDimension(1L, 1L, 3L, "Orders", "Region", ColumnType.PLAIN, Function.ACTUAL), QueryFunction.ACTUAL);

	/**
	 * Rows as the largest change query gives them: period, change in value and in percent (none
	 * for the first period).
	 */
	private static String row(String period, String region, String value, String pct) {
		// The period and region are quoted as SQL strings, while the value and percent are
		// inserted raw, so "null" becomes SQL NULL. The region column is left out entirely when
		// region is null, which gives the date-only shape.
		return "select '" + period + "' as \"" + MONTH.getDBAliasColName() + "\", " + (region == null ? "" : "'" + region + "' as \"" + REGION.getDBAliasColName() + "\", ")
				+ value + " as " + Growth.GROWTH_VALUE_LABEL + ", " + pct + " as " + Growth.GROWTH_PCT_LABEL;
	}

	@Test
	public void theLargestRiseAndFallAreFoundWithAllTheirPeriods() throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite::memory:"); Statement st = connection.createStatement()) {
			// The first period has no change. The value change 20 occurs in both 202402 and
			// 202404, a tie; the percent changes there differ (20.0 and 22.2).
			ResultSet rs = st.executeQuery(String.join(" union all ", row("202401", null, "null", "null"), row("202402", null, "20", "20.0"),
					row("202403", null, "-30", "-25.0"), row("202404", null, "20", "22.2"), row("202405", null, "5", "3.0")));
			GrowthByDate growth = new GrowthByDate(SALES, MONTH);
			growth.analyzeGrowth(rs);
			assertEquals(20.0, growth.getLargestPositiveChangeInValue().toDouble(), 1e-9);
			// Tied maxima keep all their periods, in row order: 202402 and 202404.
			assertArrayEquals(new String[] { "202402", "202404" }, growth.getLargestPositiveChangeInValueDate());
			assertEquals(22.2, growth.getLargestPositiveChangeInPct(), 1e-9);
			// The percent maximum is tracked apart from the value maximum, so only 202404 (22.2)
			// is kept, although both periods tie on value.
			assertArrayEquals(new String[] { "202404" }, growth.getLargestPositiveChangeInPctDate());
			assertEquals(-30.0, growth.getLargestNegativeChangeInValue().toDouble(), 1e-9);
			// Both the value minimum -30 and the percent minimum -25.0 fall in 202403.
			assertArrayEquals(new String[] { "202403" }, growth.getLargestNegativeChangeInPctDate());
		}
	}

	@Test
	public void aSeriesThatNeverFallsHasNoFall() throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite::memory:"); Statement st = connection.createStatement()) {
			// The changes are null, then 0, then +4 (10.0%); a zero change does not count as a
			// fall.
			ResultSet rs = st.executeQuery(String.join(" union all ", row("202401", null, "null", "null"), row("202402", null, "0", "0.0"), row("202403", null, "4", "10.0")));
			GrowthByDate growth = new GrowthByDate(SALES, MONTH);
			growth.analyzeGrowth(rs);
			// With no fall, the negative getters return null rather than 0 or an empty array.
			assertNull(growth.getLargestNegativeChangeInPct());
			assertNull(growth.getLargestNegativeChangeInValueDate());
			assertEquals(10.0, growth.getLargestPositiveChangeInPct(), 1e-9);
		}
	}

	@Test
	public void eachCategoryKeepsItsLargestRiseAndFall() throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite::memory:"); Statement st = connection.createStatement()) {
			// East changes +10.0%, +27.3% and then -10.0%; West changes -5.0% and then -42.1%, and
			// never rises.
			ResultSet rs = st.executeQuery(String.join(" union all ", row("202402", "East", "10", "10.0"), row("202402", "West", "-5", "-5.0"),
					row("202403", "East", "30", "27.3"), row("202403", "West", "-40", "-42.1"), row("202404", "East", "-14", "-10.0")));
			GrowthByCategoryDate growth = new GrowthByCategoryDate(SALES, MONTH, REGION);
			growth.analyzeGrowth(rs);
			assertEquals(27.3, growth.getLargestPostiveChangePctCatMap().get("East").getFirst(), 1e-9);
			// Each category keeps a pair of the extreme percent and its period: East rises most,
			// 27.3, in 202403.
			assertEquals("202403", growth.getLargestPostiveChangePctCatMap().get("East").getSecond());
			// East's only fall is in 202404, so that period is its largest fall.
			assertEquals("202404", growth.getLargestNegativeChangePctCatMap().get("East").getSecond());
			assertEquals(-42.1, growth.getLargestNegativeChangePctCatMap().get("West").getFirst(), 1e-9);
			// A category that never rises gets no entry in the rise map, so the lookup returns
			// null.
			assertNull(growth.getLargestPostiveChangePctCatMap().get("West"));
			// Period, then category, then a pair whose first element is the value change: West's
			// change in 202403 is -40.
			assertEquals(-40.0, growth.getDateVSCatVSGrowth().get("202403").get("West").getFirst().toDouble(), 1e-9);
		}
	}
}
