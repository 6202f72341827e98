/*
 * Runs descriptive insight finders against SQLite tables through the computation engine and checks
 * which insights they give. loadSales creates and fills the sales, one_month and flat tables in a
 * shared in-memory database and sets the system property that makes the analytics data provider
 * SQLite. Each test then builds a finder from meta(), which names the month, region and amount
 * columns, and from dbProp(), which ties DBDetails, the computation engine and UTC settings to the
 * same database URL. The static connection and the system property are shared by all tests.
 */
package com.zoho.nlp.insights.category;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.analytics.data.AnalyticsDataProviderFactory;
import com.zoho.nlp.analytics.data.SQLiteAnalyticsDataProvider;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightService;
import com.zoho.nlp.insights.category.aggregate.MinMaxIF;
import com.zoho.nlp.insights.category.singledate.singlenondate.CategoryLastDateTrendIF;
import com.zoho.nlp.insights.category.singledate.singlenondate.SteadyShareIF;
import com.zoho.nlp.insights.category.singledatecolumn.PercentChangeOverTimeIF;
import com.zoho.nlp.insights.category.singledatecolumn.PercentChangeRecentPeriodIF;
import com.zoho.nlp.insights.category.singlenondatecolumn.DimMInMaxIF;
import com.zoho.nlp.insights.category.singlenondatecolumn.ParetoAnalysisIF;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.inmemory.sqlite.SQLiteDBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.CategoryLastDateTrendInsightConfig;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightExecutor;
import com.zoho.nlp.insights.insightdata.CategoryLastDateTrendInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.MinMaxInsight;
import com.zoho.nlp.insights.insightdata.ParetoAnalysisInsight;
import com.zoho.nlp.insights.insightdata.PercentChangeOverTimeInsight;
import com.zoho.nlp.insights.narration.xml.InsightNarrationTemplatesHandlerTest;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.visualization.narration.NarrationVisualizationFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Descriptive finders on SQLite tables read through the computation engine: 12 months of sales of
 * three regions where West drops in the last month, the same table with one month only, and a
 * flat table where every region sells the same.
 */
public class DescriptiveFindersTest {

	/**
	 * Shared-cache mode lets every connection opened on this URL, including the engine's, see the
	 * same in-memory database.
	 */
	private static final String DB_URL = "jdbc:sqlite:file:finderstest?mode=memory&cache=shared";
	// Kept open for the whole class: the shared in-memory database lives as long as a connection to it.
	private static Connection connection;

	/**
	 * Start of a month as UTC epoch milliseconds, counting months from the first month of the
	 * data: monthStart(0) is its first day and monthStart(11) the first day eleven months later.
	 */
	private static long monthStart(int month) {
		return LocalDate.of(2023, 1, 1).plusMonths(month).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
	}

	@BeforeClass
	public static void loadSales() throws Exception {
		connection = DriverManager.getConnection(DB_URL);
		try (Statement statement = connection.createStatement()) {
			for (String table : new String[] { "sales", "one_month", "flat" }) {
				// All three tables have the same columns: month as epoch millis, region, amount.
				statement.execute("create table " + table + " (month integer, region text, amount real)");
			}
		}
		try (PreparedStatement sales = connection.prepareStatement("insert into sales values (?, ?, ?)");
				PreparedStatement oneMonth = connection.prepareStatement("insert into one_month values (?, ?, ?)");
				PreparedStatement flat = connection.prepareStatement("insert into flat values (?, ?, 100)")) {
			String[] regions = { "East", "North", "West" };
			double[] base = { 500, 300, 200 };
			for (int month = 0; month < 12; month++) {
				for (int r = 0; r < regions.length; r++) {
					// A steady rise of 10 a month: East in month 11 is 500 + 10 × 11 = 610, the
					// maximum the range test expects.
					double amount = base[r] + 10 * month;
					if (month == 11 && "West".equals(regions[r])) {
						// West's last month falls to 60 from 200 + 10 × 10 = 300 the month before,
						// which gives the minimum of 60.
						amount = 60;
					}
					sales.setLong(1, monthStart(month));
					sales.setString(2, regions[r]);
					sales.setDouble(3, amount);
					sales.addBatch();
					flat.setLong(1, monthStart(month));
					flat.setString(2, regions[r]);
					flat.addBatch();
					// one_month gets month 0 only, one row per region.
					if (month == 0) {
						oneMonth.setLong(1, monthStart(month));
						oneMonth.setString(2, regions[r]);
						oneMonth.setDouble(3, amount);
						oneMonth.addBatch();
					}
				}
			}
			// The batches run only here; until then no row is in the tables.
			sales.executeBatch();
			oneMonth.executeBatch();
			flat.executeBatch();
		}
		// Set after the data is in place and before any finder runs, so the factory picks the
		// SQLite provider.
		System.setProperty(AnalyticsDataProviderFactory.RAZ_DATA_PROVIDER, SQLiteAnalyticsDataProvider.class.getName());
	}

	private static InsightMeta meta(String table, Function measureFunction) {
		InsightMeta meta = new InsightMeta();
		// Index 0 is the month date dimension, index 1 the region dimension, which the trend
		// config refers to.
		meta.setDimensions(new InsightDimension[] { new InsightDimension(1L, 1L, 1L, table, "month", ColumnType.DATE, Function.ABS_MONTH),
				new InsightDimension(1L, 1L, 2L, table, "region", ColumnType.PLAIN, Function.ACTUAL) });
		meta.setMeasures(new InsightMeasure[] { new InsightMeasure(1L, 1L, 3L, table, "amount", ColumnType.DECIMAL_NUMBER, measureFunction) });
		return meta;
	}

	private static DBProp dbProp() {
		// DBDetails is keyed by the same URL, so the engine reaches the database that loadSales
		// filled.
		DBDetails<String> dbDetails = new DBDetails<>(DB_URL);
		// UTC for both the insight conf and the engine conf keeps month grouping in line with the
		// UTC month starts inserted.
		DescriptiveIOConf conf = new DescriptiveIOConf(InsightService.DEFAULT, "en", "US", TimeZone.getTimeZone("UTC"));
		conf.setComputationEngine(new ComputationEngine(dbDetails, null));
		conf.setcNEngineConfiguration(new CEConfiguration(null, TimeZone.getTimeZone("UTC")));
		return new SQLiteDBProp(dbDetails, conf, null);
	}

	@Test
	public void lastMonthTrendNamesTheDroppingRegion() throws Exception {
		CategoryLastDateTrendInsightConfig config = new CategoryLastDateTrendInsightConfig(meta("sales", Function.SUM));
		config.setTargetDateColIndex(0);
		config.setTargetNonDateColIndex(1);
		DescriptiveID[] insights = new CategoryLastDateTrendIF(meta("sales", Function.SUM), config, dbProp()).getInsightData();
		assertEquals(1, insights.length);
		CategoryLastDateTrendInsight trend = (CategoryLastDateTrendInsight) insights[0];
		assertEquals(List.of("West"), trend.getWorstCat());
		// West goes from 300 to 60: (60 − 300) / 300 = −80%, below −50.
		assertTrue(trend.getWorstCatPct() < -50);
		assertTrue(trend.getDownTrendList().contains("West"));
	}

	@Test
	public void topContributorIsTheLargestRegion() throws Exception {
		DescriptiveID[] insights = new ParetoAnalysisIF(meta("sales", Function.SUM), dbProp()).getInsightData();
		assertEquals(1, insights.length);
		ParetoAnalysisInsight pareto = (ParetoAnalysisInsight) insights[0];
		assertEquals("region", pareto.getNonDateDimension().getColumnName());
		// Totals: East 12 × 500 + 10 × 66 = 6660, North 3600 + 660 = 4260, West 2750 + 60 = 2810,
		// so East contributes most.
		assertEquals("East", pareto.getCategoryConcentration().getHighestContributorCategory().getFirst());
	}

	@Test
	public void regionsWithEqualTotalsGiveNoHighestAndLowest() throws Exception {
		// flat gives equal totals of 1200 per region and so no insight; sales gives one.
		assertEquals(0, new DimMInMaxIF(meta("flat", Function.SUM), dbProp()).getInsightData().length);
		assertEquals(1, new DimMInMaxIF(meta("sales", Function.SUM), dbProp()).getInsightData().length);
	}

	@Test
	public void rangeOfARawMeasure() throws Exception {
		DescriptiveID[] insights = new MinMaxIF(meta("sales", Function.ACTUAL), dbProp()).getInsightData();
		assertEquals(1, insights.length);
		MinMaxInsight range = (MinMaxInsight) insights[0];
		assertEquals(60d, range.getMinValue().toDouble(), 1e-9);
		assertEquals(610d, range.getMaxValue().toDouble(), 1e-9);
	}

	@Test
	public void oneMonthIsTooShortForARecentChange() throws Exception {
		InsightMeta oneMonth = meta("one_month", Function.SUM);
		// Only the month dimension is kept, so the change is over time alone; one month gives no
		// insight, twelve months give one.
		oneMonth.setDimensions(new InsightDimension[] { oneMonth.getDimensions()[0] });
		assertEquals(0, new PercentChangeRecentPeriodIF(oneMonth, dbProp()).getInsightData().length);
		InsightMeta sales = meta("sales", Function.SUM);
		sales.setDimensions(new InsightDimension[] { sales.getDimensions()[0] });
		assertEquals(1, new PercentChangeRecentPeriodIF(sales, dbProp()).getInsightData().length);
	}

	@Test
	public void aVariationAtTheThresholdIsNotSteady() {
		// A coefficient of variation of 15% is not below the threshold of 15%.
		Map<String, Double> cvs = new LinkedHashMap<>();
		cvs.put("East", 15d);
		cvs.put("West", 20d);
		// Neither 15 nor 20 is below 15, so no region is steady until North with 10 is added.
		assertEquals(0, SteadyShareIF.getMostSteadyValues(cvs).getSecond().length);
		cvs.put("North", 10d);
		assertArrayEquals(new String[] { "North" }, SteadyShareIF.getMostSteadyValues(cvs).getSecond());
	}

	@Test
	public void fallOfMoreThanThreeHundredPercentIsToldInTimes() throws Exception {
		try (Statement statement = connection.createStatement()) {
			// Created inside the test on the shared connection, so it lives in the same database
			// the finder reads.
			statement.execute("create table swing (month integer, region text, amount real)");
			// From 100 to −400 is (−400 − 100) / 100 = −500%, a fall of more than 300%.
			statement.execute("insert into swing values (" + monthStart(0) + ", 'East', 100), (" + monthStart(1) + ", 'East', -400)");
		}
		InsightMeta swing = meta("swing", Function.SUM);
		swing.setDimensions(new InsightDimension[] { swing.getDimensions()[0] });
		PercentChangeOverTimeIF finder = new PercentChangeOverTimeIF(swing, dbProp());
		// The tracer is set on the finder before getInsightData runs.
		finder.setInsightsTracer(new InsightsTracer());
		DescriptiveID[] insights = finder.getInsightData();
		assertEquals(1, insights.length);
		PercentChangeOverTimeInsight change = (PercentChangeOverTimeInsight) insights[0];
		assertEquals("INSIGHT_START_END_COMP_CASE5_SC", change.getStartEndSubCategory());
		// Narration needs the shipped templates, which the other test helper points to.
		InsightNarrationTemplatesHandlerTest.pointAtTheShippedTemplates();
		String narration = NarrationVisualizationFactory.getInstance(change).getNarrationInsightData(change).getInsightInStr();
		// The message is the narration itself, so a failure shows the text that was built.
		assertTrue(narration, narration.contains("times") && !narration.contains("%"));
	}

	@Test
	public void aFailingFinderLeavesTheOthersInTheMultiThreadedRun() throws Exception {
		// An anonymous subclass whose getInsightData always throws.
		ParetoAnalysisIF failing = new ParetoAnalysisIF(meta("sales", Function.SUM), dbProp()) {
			@Override
			public DescriptiveID[] getInsightData() {
				throw new IllegalStateException("finder failed");
			}
		};
		// The true argument selects the multi-threaded run that this test is about.
		InsightExecutor executor = new InsightExecutor(true);
		executor.addInsightFinders(new DescriptiveIF[] { failing, new ParetoAnalysisIF(meta("sales", Function.SUM), dbProp()) });
		DescriptiveID[] insights = executor.generate();
		// The exception from the failing finder does not stop the run: the insight of the working
		// finder is still returned.
		assertEquals(1, insights.length);
		assertTrue(insights[0] instanceof ParetoAnalysisInsight);
	}
}
