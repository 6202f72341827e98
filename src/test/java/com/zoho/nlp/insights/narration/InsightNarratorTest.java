/*
 * Checks that InsightNarrator fills narration templates read from the template XML file. Trend,
 * correlation and time-over-time insights become sentences that contain the measure, the column
 * names and formatted numbers. A trend with no template raises an NLPException carrying the
 * template-not-found code. The note about a left-out ongoing period is built only when both of its
 * flags are true. The class-level setup must run before any test, because it sets the template
 * file property; it then builds one measure, group and configuration that every test shares.
 */
package com.zoho.nlp.insights.narration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.GenericDouble;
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

import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

public class InsightNarratorTest {

	private static InsightMeasure sales;
	private static InsightGroup group;
	private static InsightConfiguration configuration;

	@BeforeClass
	public static void setUp() {
		// JUnit runs only this class's own @BeforeClass methods, so the other test class's setup
		// is called directly to set the template file path before any narration.
		InsightNarrationTemplatesHandlerTest.pointAtTheShippedTemplates();
		sales = new InsightMeasure(1L, 1L, 1L, "Orders", "Sales", ColumnType.CURRENCY, Function.SUM);
		// The synonym is lower case, yet the expected sentences begin with "Sales", so the
		// assertions do not show whether the synonym or the column name fills the template.
		sales.setSynonymUsed("sales");
		group = new InsightGroup("Insights for Sales", InsightRootType.MEASURE, InsightType.Parent, Language.ENGLISH);
		// The locale and zone are fixed here, so the expected strings do not depend on the machine
		// that runs the tests.
		configuration = new InsightConfiguration(null, "en", "US", TimeZone.getTimeZone("UTC"));
	}

	@Test
	public void theTrendTemplateIsFilledWithTheMeasure() throws NLPException {
		// The shipped English trend template is "$col1$ shows an upward trend." (asserted in the
		// template handler test); the downtrend has a template of its own.
		assertEquals("Sales shows an upward trend.", InsightNarrator.getTrendInsight(sales, TrendType.UPTREND, group, configuration).getInsightInStr());
		assertEquals("Sales shows a downward trend.", InsightNarrator.getTrendInsight(sales, TrendType.DOWNTREND, group, configuration).getInsightInStr());
	}

	@Test
	public void aNarrationWithoutTemplateIsAnError() {
		try {
			// No template exists for UNKNOWN, so the call must throw; reaching fail means a
			// sentence was produced instead.
			InsightNarrator.getTrendInsight(sales, TrendType.UNKNOWN, group, configuration);
			fail("narrated without a template");
		} catch (NLPException e) {
			// The numeric error code is compared rather than the message, so rewording the message
			// does not break the test.
			assertEquals(InsightExceptions.INSIGHT_TEMPLATE_NOT_FOUND_EXCEPTION.getErrorNumCode(), e.getErrorNumCode());
		}
	}

	@Test
	public void aCorrelationBetweenTwoBandsIsNarrated() throws NLPException {
		// The coefficient 0.595 is narrated with the word "moderately" and appears exactly as it
		// was passed.
		assertEquals("Sales and Profit move together moderately (correlation 0.595).", InsightNarrator.getCorrelationInsightNarration("Sales", "Profit", 0.595, group, configuration).getInsightInStr());
	}

	@Test
	public void theTimeOverTimeInsightCarriesItsNotes() throws NLPException {
		InsightDimension orderDate = new InsightDimension(1L, 1L, 2L, "Orders", "Order Date", ColumnType.DATE, Function.ABS_MONTH);
		GenericDouble high = new GenericDouble(12.5);
		GenericDouble low = new GenericDouble(-3.0);
		String growth = "The highest month-over-month growth of Sales was +12.50% in October 2024 and the lowest -3.00% in November 2024.";
		// Traced: 12.5 becomes "+12.50%" and -3.0 becomes "-3.00%" (two decimals, with a sign on
		// the gain), and "202410" under ABS_MONTH becomes "October 2024". The null notes argument
		// means nothing extra is attached.
		assertEquals(growth, InsightNarrator.getTimeOverTimeInsight(sales, orderDate, high, low, "202410", "202411", Function.SUM, Function.ABS_MONTH, group, null, configuration).getInsightInStr());
		// The note says that the ongoing period "202412" was left out of the series.
		List<InsightNarrationHolder> notes = Collections.singletonList(InsightNarrator.addInfoForExclOngDate(true, true, orderDate, "202412"));
		// Passing a notes list adds an "insightinfo" key to the insight's JSON; the narrated text
		// itself is not checked again here.
		assertTrue(InsightNarrator.getTimeOverTimeInsight(sales, orderDate, high, low, "202410", "202411", Function.SUM, Function.ABS_MONTH, group, notes, configuration).getInsight().has("insightinfo"));
	}

	@Test
	public void theOngoingPeriodIsNotedOnlyWhenItWasLeftOut() {
		InsightDimension orderDate = new InsightDimension(1L, 1L, 2L, "Orders", "Order Date", ColumnType.DATE, Function.ABS_MONTH);
		// When either flag is false, no note is built and null is returned instead of an empty
		// holder.
		assertNull(InsightNarrator.addInfoForExclOngDate(true, false, orderDate, "202412"));
		assertNull(InsightNarrator.addInfoForExclOngDate(false, true, orderDate, "202412"));
		InsightNarrationHolder info = InsightNarrator.addInfoForExclOngDate(true, true, orderDate, "202412");
		assertEquals("INFO_ONGOING_DATE_EXCLUDED", info.getInsightSubCategory());
		// The ongoing period is kept in its raw "yyyyMM" form, as the first date of the first date
		// entry.
		assertEquals("202412", info.getInsightDates()[0].getDates()[0].getDateTimeStr());
	}
}
