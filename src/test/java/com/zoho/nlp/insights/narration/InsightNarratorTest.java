package com.zoho.nlp.insights.narration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.configuration.InsightConfiguration;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.group.InsightRootType;
import com.zoho.nlp.insights.group.InsightType;
import com.zoho.nlp.insights.narration.xml.InsightNarrationTemplatesHandlerTest;
import com.zoho.nlp.insights.trend.TrendType;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

public class InsightNarratorTest {

	private static InsightMeasure sales;
	private static InsightGroup group;
	private static InsightConfiguration configuration;

	@BeforeClass
	public static void setUp() {
		InsightNarrationTemplatesHandlerTest.pointAtTheShippedTemplates();
		sales = new InsightMeasure(1L, 1L, 1L, "Orders", "Sales", ColumnType.CURRENCY, Function.SUM);
		sales.setSynonymUsed("sales");
		group = new InsightGroup("Insights for Sales", InsightRootType.MEASURE, InsightType.Parent, Language.ENGLISH);
		configuration = new InsightConfiguration(null, "en", "US", TimeZone.getTimeZone("UTC"));
	}

	@Test
	public void theTrendTemplateIsFilledWithTheMeasure() throws NLPException {
		assertEquals("Sales shows an upward trend.", InsightNarrator.getTrendInsight(sales, TrendType.UPTREND, group, configuration).getInsightInStr());
		assertEquals("Sales shows a downward trend.", InsightNarrator.getTrendInsight(sales, TrendType.DOWNTREND, group, configuration).getInsightInStr());
	}

	@Test
	public void aNarrationWithoutTemplateIsAnError() {
		try {
			InsightNarrator.getTrendInsight(sales, TrendType.UNKNOWN, group, configuration);
			fail("narrated without a template");
		} catch (NLPException e) {
			assertEquals(InsightExceptions.INSIGHT_TEMPLATE_NOT_FOUND_EXCEPTION.getErrorNumCode(), e.getErrorNumCode());
		}
	}

	@Test
	public void theOngoingPeriodIsNotedOnlyWhenItWasLeftOut() {
		InsightDimension orderDate = new InsightDimension(1L, 1L, 2L, "Orders", "Order Date", ColumnType.DATE, Function.ABS_MONTH);
		assertNull(InsightNarrator.addInfoForExclOngDate(true, false, orderDate, "202412"));
		assertNull(InsightNarrator.addInfoForExclOngDate(false, true, orderDate, "202412"));
		InsightNarrationHolder info = InsightNarrator.addInfoForExclOngDate(true, true, orderDate, "202412");
		assertEquals("INFO_ONGOING_DATE_EXCLUDED", info.getInsightSubCategory());
		assertEquals("202412", info.getInsightDates()[0].getDates()[0].getDateTimeStr());
	}
}
