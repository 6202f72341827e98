package com.zoho.nlp.insights.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.DescriptiveInsights;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.InsightService;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.inmemory.sqlite.SQLiteDBProp;
import com.zoho.nlp.insights.db.meta.InsightParentMeta;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.MeasureCorrelationInsightConfig;
import com.zoho.nlp.insights.finder.SumInsightConfig;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.group.InsightRootType;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.translation.datastructure.string.StringCriteria;
import com.zoho.nlp.translation.datastructure.string.StringIndvCriteria;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;

/**
 * The explain-data forms of getInsights on the sales table of InsightSQLiteEngineTest (West drops
 * in the last month), focused on the measure Sales and on Region = West, and the insight group
 * names, built the way the insight data classes and finders build them.
 */
public class ExplainDataInsightsTest {

	private static final InsightDimension DATE = new InsightDimension(1L, 1L, 103L, "Sales", "Order Date", ColumnType.DATE, Function.ABS_MONTH);
	private static final InsightDimension REGION = new InsightDimension(1L, 1L, 101L, "Sales", "Region", ColumnType.PLAIN, Function.ACTUAL);
	private static final InsightMeasure SALES = new InsightMeasure(1L, 1L, 104L, "Sales", "Sales", ColumnType.DECIMAL_NUMBER, Function.SUM);

	@AfterClass
	public static void removeDatabase() {
		new File("0").delete();
	}

	private static DescriptiveIOConf conf() {
		return new DescriptiveIOConf(InsightService.DEFAULT, "en", "US", TimeZone.getTimeZone("UTC"));
	}

	/** Region equal to the value, with its values, as a report or the complex-queries caller hands it in. */
	static InsightCriteria region(String value) {
		StringIndvCriteria equalsValue = new StringIndvCriteria();
		equalsValue.setStringValue(value);
		equalsValue.setCriteriaIncluded(true);
		equalsValue.setStringIndvCriteriaType(StringIndvCriteria.StringIndvCriteriaType.EQUALS);
		StringCriteria stringCriteria = new StringCriteria();
		stringCriteria.setStringCriteria(new StringIndvCriteria[] { equalsValue });
		InsightCriteria criteria = new InsightCriteria(1L, 1L, 101L, "Sales", "Region", ColumnType.PLAIN, Function.ACTUAL, CriteriaType.INDIVIDUAL_VALUES, stringCriteria, Boolean.TRUE);
		criteria.setCriteriaValues(new String[] { value });
		return criteria;
	}

	/** Explain data on Sales (beside an average of it) for West; newFlow picks the explain-data finders. */
	private static DescriptiveInsights explain(boolean newFlow) throws Exception {
		InsightSQLiteEngineTest.loadSales();
		InsightSQLiteEngine engine = new InsightSQLiteEngine(new DBDetails<Long>(0L), conf());
		if (newFlow) {
			engine.setUserProp("EXPLAIN_DATA_NEW_FLOW", true);
		}
		InsightMeasure average = new InsightMeasure(1L, 1L, 104L, "Sales", "Sales", ColumnType.DECIMAL_NUMBER, Function.AVERAGE);
		return engine.getInsights(new InsightDimension[] { DATE, REGION }, new InsightMeasure[] { average, SALES }, new InsightCriteria[0], SALES,
				new InsightCriteria[] { region("West") });
	}

	private static String narrations(DescriptiveInsights insights) {
		JSONArray json = insights.toJSON().getJSONArray("insights");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < json.length(); i++) {
			text.append(json.getJSONObject(i).getString("narration")).append('\n');
		}
		return text.toString();
	}

	/**
	 * The explain-data finders work on West alone or on West beside its peers, only on the focused
	 * measure, and name West; the focused column leaves the returned dimensions.
	 */
	@Test
	public void explainDataFindersNameTheFocusedValueAndMeasure() throws Exception {
		DescriptiveInsights insights = explain(true);
		assertEquals("[SUM_Sales]", Arrays.toString(insights.getInsightMeta().getMeasures()));
		assertEquals("[ABS_MONTH_Order Date]", Arrays.toString(insights.getInsightMeta().getDimensions()));
		String text = narrations(insights);
		assertTrue(text, text.contains("For West: Total Sales from January 2023 to December 2023 is 2810.00."));
		assertTrue(text, text.contains("West beside its peers: Sales is lowest for West (2810.00) and highest for East (6660.00) among Region"));
		assertTrue(text, text.contains("For West: Total Sales fell from 200.00 in January 2023 to 60.00 in December 2023, a change of -70.00%."));
		// The outliers of the focused slice: a focus on a column other than a date.
		assertTrue(text, text.contains("Total Sales was unusually low for December 2023."));
		assertFalse(text, text.contains("Average") || text.contains("null"));
		assertEquals(null, insights.getErrorLog());
	}

	/**
	 * Without the new flow the focused criterion joins the criteria: the insights are those of West,
	 * and the ones about a value sit in its group.
	 */
	@Test
	public void focusedCriteriaFilterTheOrdinaryFinders() throws Exception {
		DescriptiveInsights insights = explain(false);
		String text = narrations(insights);
		assertTrue(text, text.contains("Total Sales for West is 2810.00."));
		assertTrue(text, text.contains("Sales for West was lowest at 60.00 in December 2023 and highest at 300.00 in November 2023, averaging 234.17."));
		assertFalse(text, text.contains("East") || text.contains("North") || text.contains("Average"));
		boolean westGroup = false;
		for (Object insight : insights.getInsightData()) {
			String groupName = ((DescriptiveID) insight).getInsightGroup().getGroupName();
			assertTrue(groupName, groupName.equals("Insights for total Sales") || groupName.equals("Insights for Region - West"));
			westGroup |= groupName.endsWith("West");
		}
		assertTrue(westGroup);
	}

	/**
	 * With per-request configurations (used when ZIA_INSIGHTS_CONFIG_ENABLE is on) only their
	 * finders run, on the focused measure and the focused criteria; when they find nothing the
	 * request fails with a zero output.
	 */
	@Test
	public void configurationsRunOnlyTheirFindersOnTheFocus() throws Exception {
		InsightSQLiteEngineTest.loadSales();
		InsightSQLiteEngine engine = new InsightSQLiteEngine(new DBDetails<Long>(0L), conf());
		engine.setUserProp("ZIA_INSIGHTS_CONFIG_ENABLE", true);
		InsightMeasure average = new InsightMeasure(1L, 1L, 104L, "Sales", "Sales", ColumnType.DECIMAL_NUMBER, Function.AVERAGE);
		DescriptiveInsights insights = engine.getInsights(new InsightDimension[] { DATE, REGION }, new InsightMeasure[] { average, SALES }, new InsightCriteria[0],
				SALES, new InsightCriteria[] { region("West") }, new DescriptiveIC[] { new SumInsightConfig(null) });
		assertEquals("Total Sales from January 2023 to December 2023 is 2810.00.\n", narrations(insights));
		// A correlation needs two measures: nothing found and no error met is a zero output.
		try {
			engine.getInsights(new InsightDimension[] { DATE, REGION }, new InsightMeasure[] { average, SALES }, new InsightCriteria[0], SALES,
					new InsightCriteria[] { region("West") }, new DescriptiveIC[] { new MeasureCorrelationInsightConfig(null) });
			fail();
		} catch (NLPException e) {
			assertSame(InsightExceptions.INSIGHT_ZERO_OUTPUT_EXCEPTION, e.getErrorCode());
		}
	}

	/**
	 * Configurations read from JSON: an element that is not an object is left out, and the valid
	 * one beside it still runs alone on the focused measure.
	 */
	@Test
	public void aJSONConfigurationThatIsNotAnObjectLeavesTheOthers() throws Exception {
		InsightSQLiteEngineTest.loadSales();
		InsightSQLiteEngine engine = new InsightSQLiteEngine(new DBDetails<Long>(0L), conf(), new HashMap<String, Object>());
		engine.setUserProp("ZIA_INSIGHTS_CONFIG_ENABLE", true);
		JSONArray configurations = new JSONArray().put("SumInsightConfig").put(new JSONObject().put("insightConfig", "SumInsightConfig"));
		DescriptiveInsights insights = engine.getInsights(new InsightDimension[] { DATE, REGION }, new InsightMeasure[] { SALES }, new InsightCriteria[0],
				SALES, new InsightCriteria[0], configurations, true);
		assertEquals("Total Sales from January 2023 to December 2023 is 13730.00.\n", narrations(insights));
	}

	/** The group names and ranks, from the forms the finders (DBProp) and the insight data classes use. */
	@Test
	public void groupNamesNameTheMeasureAndTheCriteriaValue() throws Exception {
		InsightSQLiteEngineTest.loadSales();
		DescriptiveIOConf conf = conf();
		conf.setSortedCategoryValues(new String[] { "East", "North", "West" });
		InsightParentMeta meta = new InsightParentMeta();
		meta.setDimensions(new InsightDimension[] { DATE, REGION });
		meta.setMeasures(new InsightMeasure[] { SALES });
		meta.setCriteria(new InsightCriteria[] { region("West") });
		SQLiteDBProp dbProp = new SQLiteDBProp(new DBDetails<Long>(0L), conf, null);

		assertEquals("Insights for Sales",
				new InsightsNarrationEngine().getMeasureInsightGroup(SALES, meta.getCriteria(), meta, "DATE_INSIGHT_CATEGORY", "TREND", dbProp).getGroupName());
		InsightGroup measureGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(SALES, "DATE_INSIGHT_CATEGORY", "TREND", conf);
		assertEquals("Insights for total Sales", measureGroup.getGroupName());
		assertEquals(InsightRootType.MEASURE, measureGroup.getInsightRootType());

		// The category rank follows the value's place among the sorted values: 10 for the first.
		InsightGroup westGroup = new InsightsNarrationEngine().getCriteriaInsightGroup("West", SALES, REGION, meta, "CRITERIA_INSIGHT_CATEGORY", "TREND", dbProp);
		assertEquals("Insights for Region - West", westGroup.getGroupName());
		assertEquals(10.0 / 3, westGroup.getCategoryRankScore(), 1e-9);
		InsightGroup eastGroup = new InsightsNarrationEngine().getCriteriaInsightGroup2("East", conf.getSortedCategoryValues(), SALES, REGION, meta,
				"CRITERIA_INSIGHT_CATEGORY", "TREND", conf);
		assertEquals("Insights for Region - East", eastGroup.getGroupName());
		assertEquals(10.0, eastGroup.getCategoryRankScore(), 1e-9);

		InsightGroup common = new InsightsNarrationEngine().getCommonInsightGroup(meta, "AGGREGATE_INSIGHT_CATEGORY", "CORRELATION", dbProp);
		assertEquals("", common.getGroupName());
		assertEquals(InsightRootType.INSIGHT_COMMON_GROUP, common.getInsightRootType());
		assertEquals(InsightRootType.INSIGHT_COMMON_GROUP,
				new InsightsNarrationEngine().getDimensionInsightGroup(REGION, meta.getCriteria(), meta, "AGGREGATE_INSIGHT_CATEGORY", "COUNT", dbProp).getInsightRootType());
		assertEquals("Insights For Criteria - West", new InsightsNarrationEngine().getKeyInfGroup(SALES, "KEY_INFLUENCER_INSIGHT_CATEGORY", "MEASURE_COMPARISION",
				"West", new DiagnosticIOConf(InsightService.DEFAULT, "en", "US", TimeZone.getTimeZone("UTC"))).getGroupName());

		assertEquals("Insights for total Sales by Region where Region is West", new InsightsNarrationEngine().getGroupName2(new InsightMeasure[] { SALES },
				new InsightDimension[] { REGION }, new InsightCriteria[] { region("West") }, conf));
		assertEquals("total $measure$ by $dimension$ where $criteriakey$ is $stringcriteria$",
				new InsightsNarrationEngine().getAnonymizedNarration(new InsightDimension[] { REGION }, new InsightMeasure[] { SALES }, new InsightCriteria[] { region("West") }, dbProp));
	}
}
