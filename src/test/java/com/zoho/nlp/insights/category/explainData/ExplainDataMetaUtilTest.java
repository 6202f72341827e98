/*
 * Tests two helpers of ExplainDataMetaUtil. getFocusedValue turns the focused criteria of an
 * InsightMeta into one display string, or null when none is set. toExplainData walks an array of
 * insights and wraps each one of the given class with the supplied factory. Every other insight is
 * left in place as the same object.
 */
package com.zoho.nlp.insights.category.explainData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.computationengine.Aggregate;
import com.zoho.nlp.computationengine.Trend;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightService;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.ExplainDataSumInsight;
import com.zoho.nlp.insights.insightdata.SumInsight;
import com.zoho.nlp.insights.insightdata.TimeSeriesTrendInsight;
import com.zoho.nlp.insights.trend.TrendType;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.TimeZone;

import org.junit.Test;

public class ExplainDataMetaUtilTest {

	private static InsightCriteria criteria(String... values) {
		// Builds a criterion on the Region column with the given values. Only the values differ
		// between calls.
		InsightCriteria criteria = new InsightCriteria(1L, 1L, 3L, "sales", "Region", ColumnType.PLAIN, Function.ACTUAL, null, null, Boolean.TRUE);
		criteria.setCriteriaValues(values);
		return criteria;
	}

	@Test
	public void focusedValuesAreJoinedAndNoFocusGivesNone() {
		InsightMeta meta = new InsightMeta();
		// A fresh InsightMeta has no focused criteria, and that gives null rather than an empty
		// string.
		assertNull(ExplainDataMetaUtil.getFocusedValue(meta));
		meta.setFocusedCriteria(new InsightCriteria[] { criteria("West", "North") });
		// Both values of the one criterion are joined with ", " in the order they were set.
		assertEquals("West, North", ExplainDataMetaUtil.getFocusedValue(meta));
	}

	@Test
	public void onlyInsightsOfTheOrdinaryTypeTakeTheirExplainDataForm() {
		DescriptiveIOConf conf = new DescriptiveIOConf(InsightService.DEFAULT, "en", "US", TimeZone.getTimeZone("UTC"));
		InsightMeasure sales = new InsightMeasure(1L, 1L, 2L, "sales", "Sales", ColumnType.NUMBER, Function.SUM);
		InsightDimension orderDate = new InsightDimension(1L, 1L, 4L, "sales", "Order Date", ColumnType.DATE, Function.ABS_MONTH);
		SumInsight sum = new SumInsight(sales, null, new Aggregate(3600.0, null, null, null), conf);
		TimeSeriesTrendInsight trend = new TimeSeriesTrendInsight(null, conf, sales, orderDate, new Trend(null, null, TrendType.DOWNTREND));
		// The result array keeps the input positions. Index 0 holds the converted sum insight and
		// index 1 holds the trend insight.
		DescriptiveID[] found = ExplainDataMetaUtil.toExplainData(new DescriptiveID[] { sum, trend }, SumInsight.class,
				insight -> new ExplainDataSumInsight(insight, "West"));
		assertTrue(found[0] instanceof ExplainDataSumInsight);
		// The wrapper holds the very instance that was passed in, not a copy.
		assertSame(sum, ((ExplainDataSumInsight) found[0]).getInsight());
		// The focused value comes from the factory lambda, not from the insight.
		assertEquals("West", ((ExplainDataSumInsight) found[0]).getFocusedValue());
		// The trend insight is not a SumInsight, so it passes through untouched: the same object
		// at the same index.
		assertSame(trend, found[1]);
	}
}
