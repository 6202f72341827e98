/*
 * Loads the language models and writes small SQLite tables into database 0's file, then runs
 * InsightSQLiteEngine.getInsights on them and checks the narrations of the insights it finds.
 * loadSales builds the shared Sales table (12 months, three regions, West dropping to 60 in
 * December); other tests reuse it or add Visits and Waste tables to the same file after calling
 * it. Narrations come either from each insight's narration renderer (narrate) or from the
 * "narration" field of toJSON. One test also builds two insight finders directly with a
 * hand-filled configuration, and one checks that an unknown database id fails with no file left
 * behind.
 */
package com.zoho.nlp.insights.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.DescriptiveInsights;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.InsightService;
import com.zoho.nlp.insights.category.singledate.singlenondate.CriteriaMinMaxIF;
import com.zoho.nlp.insights.category.singledate.singlenondate.CriteriaTimeSeriesIF;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.inmemory.sqlite.SQLiteDBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.insightdata.CriteriaMinMaxInsight;
import com.zoho.nlp.insights.insightdata.CriteriaTSOutlierInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.DimMinMaxInsight;
import com.zoho.nlp.insights.insightdata.ParetoAnalysisInsight;
import com.zoho.nlp.insights.insightdata.PeakAndValleyInsight;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.raz.RAZResource;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.scalarIdentifier.ScalarIdentifierResources;
import com.zoho.nlp.visualization.narration.NarrationVisualizationFactory;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Test;

/**
 * getInsights on 12 months of sales of three regions, West dropping in the last month. The table
 * is the Sales table of the demo data model (home/demo/datamodel.xml, database 0), so the data
 * provider reads it from the SQLite file named by the database id.
 */
public class InsightSQLiteEngineTest {

	/**
	 * Every test writes to and reads from this file; removeDatabase deletes it once the class has
	 * run.
	 */
	private static final File DB_FILE = new File("0");

	@AfterClass
	public static void removeDatabase() {
		DB_FILE.delete();
	}

	/**
	 * Picks the narration renderer for the insight's type and returns the filled template as plain
	 * text.
	 */
	private static String narrate(DescriptiveID insight) throws Exception {
		return NarrationVisualizationFactory.getInstance(insight).getNarrationInsightData(insight).getInsightInStr();
	}

	/**
	 * Loads the home folder's models and writes the sales table into the SQLite file of database 0
	 * (shared with DiagnosticInsightsTest).
	 */
	static void loadSales() throws Exception {
		// The resource paths are set before loadModels so the models and the demo data model are
		// read from the home folder.
		RAZResource.basePath = "home";
		RAZConstants.demo_DM_XML_PATH = "home/demo/datamodel.xml";
		NLPResourceManager.getNLPResource().loadModels("home");
		ScalarIdentifierResources.loadScalarIdentifierEngineModels("home", Boolean.FALSE);
		// Each call starts from an empty file; without the delete, a second call would fail on
		// "create table" because Sales would already exist.
		DB_FILE.delete();
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + DB_FILE.getPath())) {
			try (Statement statement = connection.createStatement()) {
				statement.execute("create table \"Sales\" (\"Order Date\" integer, \"Region\" text, \"Sales\" real)");
			}
			try (PreparedStatement insert = connection.prepareStatement("insert into \"Sales\" values (?, ?, ?)")) {
				String[] regions = { "East", "North", "West" };
				double[] base = { 500, 300, 200 };
				// Each month has one row per region: East 500 + 10*month, North 300 + 10*month,
				// West 200 + 10*month, so January is 500/300/200 and November 600/400/300.
				for (int month = 0; month < 12; month++) {
					for (int r = 0; r < regions.length; r++) {
						// Order Date is stored as epoch milliseconds of the first day of the month
						// at UTC midnight, which matches the UTC time zone each test passes in its
						// configuration.
						insert.setLong(1, LocalDate.of(2023, 1, 1).plusMonths(month).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
						insert.setString(2, regions[r]);
						// Only West's December (month 11, r 2) breaks the pattern: 60 where the
						// series gives 310.
						insert.setDouble(3, month == 11 && r == 2 ? 60 : base[r] + 10 * month);
						insert.addBatch();
					}
				}
				// All 36 rows go to SQLite in a single batch.
				insert.executeBatch();
			}
		}
	}

	@Test
	public void salesInsightsNameTheRegionsAndTheMeasure() throws Exception {
		loadSales();
		DescriptiveIOConf conf = new DescriptiveIOConf(InsightService.DEFAULT, "en", "US", TimeZone.getTimeZone("UTC"));
		InsightDimension[] dimensions = { new InsightDimension(1L, 1L, 103L, "Sales", "Order Date", ColumnType.DATE, Function.ABS_MONTH),
				new InsightDimension(1L, 1L, 101L, "Sales", "Region", ColumnType.PLAIN, Function.ACTUAL) };
		InsightMeasure[] measures = { new InsightMeasure(1L, 1L, 104L, "Sales", "Sales", ColumnType.DECIMAL_NUMBER, Function.SUM) };

		DescriptiveInsights insights = new InsightSQLiteEngine(new DBDetails<Long>(0L), conf).getInsights(dimensions, measures, new InsightCriteria[0]);

		// The group of a per-value insight stays in the JSON: West's outlier is in West's group.
		boolean westJSON = false;
		// optString is used because not every JSON insight carries a "group".
		JSONArray json = insights.toJSON().getJSONArray("insights");
		for (int i = 0; i < json.length(); i++) {
			westJSON |= json.getJSONObject(i).optString("group").equals("Insights for Region - West")
					&& json.getJSONObject(i).getString("narration").contains("unusually low for December 2023");
		}
		assertTrue(json.toString(), westJSON);

		boolean minMax = false;
		boolean pareto = false;
		boolean peak = false;
		boolean westOutlier = false;
		for (Object insight : insights.getInsightData()) {
			if (insight instanceof DimMinMaxInsight) {
				String text = narrate((DescriptiveID) insight);
				// Region totals: West 200..300 over 11 months is 2750, plus 60 gives 2810; East
				// 500..610 is 12 * 555 = 6660, the highest.
				assertTrue(text, text.contains("Sales") && text.contains("West (2810.00)") && text.contains("East (6660.00)"));
				minMax = true;
			} else if (insight instanceof ParetoAnalysisInsight) {
				String text = narrate((DescriptiveID) insight);
				// All sales total 6660 + 4260 + 2810 = 13730, and East's 6660 / 13730 is 48.51%.
				assertTrue(text, text.startsWith("East accounts for 48.51%") && text.contains("Region"));
				pareto = true;
			} else if (insight instanceof PeakAndValleyInsight) {
				// The engine's dates are epoch milliseconds: the narration names the months.
				String text = narrate((DescriptiveID) insight);
				// Month totals: November is 600 + 400 + 300 = 1300, January 500 + 300 + 200 =
				// 1000, while December falls to 610 + 410 + 60 = 1080.
				assertTrue(text, text.contains("1300.00 in November 2023") && text.contains("1000.00 in January 2023") && !text.contains("null"));
				peak = true;
			} else if (insight instanceof CriteriaTSOutlierInsight) {
				// West's December is unusual only among West's own months.
				westOutlier = narrate((DescriptiveID) insight).contains("unusually low for December 2023");
			}
		}
		// All four kinds of insight must have been found; a missing kind leaves its flag false.
		assertTrue(minMax && pareto && peak && westOutlier);
	}

	/**
	 * By month or quarter of the year, the peak and the low name the month or the quarter (the
	 * engine gives their number): November is highest, January lowest.
	 */
	@Test
	public void seasonalPeaksNameTheMonthOrQuarter() throws Exception {
		loadSales();
		DescriptiveIOConf conf = new DescriptiveIOConf(InsightService.DEFAULT, "en", "US", TimeZone.getTimeZone("UTC"));
		InsightMeasure[] measures = { new InsightMeasure(1L, 1L, 104L, "Sales", "Sales", ColumnType.DECIMAL_NUMBER, Function.SUM) };
		// Q1 sums months 0 to 2, 1530 + 930 + 630 = 3090; Q4 sums months 9 to 11, 1800 + 1200 +
		// 650 = 3650.
		String[][] cases = { { "MONTH", "peaked at 1300.00 in November and was lowest at 1000.00 in January" },
				{ "QUARTER", "peaked at 3650.00 in Q4 and was lowest at 3090.00 in Q1" } };
		for (String[] seasonal : cases) {
			// The function name from the case row is turned into a Function constant, so each run
			// groups the date by month or by quarter of the year.
			InsightDimension[] dimensions = { new InsightDimension(1L, 1L, 103L, "Sales", "Order Date", ColumnType.DATE, Function.valueOf(seasonal[0])) };
			StringBuilder peaks = new StringBuilder();
			for (Object insight : new InsightSQLiteEngine(new DBDetails<Long>(0L), conf).getInsights(dimensions, measures, new InsightCriteria[0]).getInsightData()) {
				if (insight instanceof PeakAndValleyInsight) {
					peaks.append(narrate((DescriptiveID) insight));
				}
			}
			assertTrue(peaks.toString(), peaks.toString().contains(seasonal[1]));
		}
	}

	/**
	 * A date taken as it is is grouped by the day, so the lowest and highest sales of each region
	 * are told with their day, by the engine's per-region aggregates and by the peak finder alike,
	 * and so are the start and end of the per-region trends.
	 */
	@Test
	public void regionPeaksOverARawDateNameTheirDay() throws Exception {
		loadSales();
		DescriptiveIOConf conf = new DescriptiveIOConf(InsightService.DEFAULT, "en", "US", TimeZone.getTimeZone("UTC"));
		InsightMeta meta = new InsightMeta();
		meta.setDimensions(new InsightDimension[] { new InsightDimension(1L, 1L, 103L, "Sales", "Order Date", ColumnType.DATE, Function.ACTUAL),
				new InsightDimension(1L, 1L, 101L, "Sales", "Region", ColumnType.PLAIN, Function.ACTUAL) });
		meta.setMeasures(new InsightMeasure[] { new InsightMeasure(1L, 1L, 104L, "Sales", "Sales", ColumnType.DECIMAL_NUMBER, Function.SUM) });
		// West's days run from 200 up to 300 on November 1, then down to the planted 60 on
		// December 1.
		String west = "Sales for West was lowest at 60.00 on December 1, 2023 and highest at 300.00 on November 1, 2023";
		StringBuilder engine = new StringBuilder();
		// The whole engine runs first, and only its per-region min/max insights are narrated.
		for (Object insight : new InsightSQLiteEngine(new DBDetails<Long>(0L), conf).getInsights(meta.getDimensions(), meta.getMeasures(), new InsightCriteria[0]).getInsightData()) {
			if (insight instanceof CriteriaMinMaxInsight) {
				engine.append(narrate((DescriptiveID) insight));
			}
		}
		assertTrue(engine.toString(), engine.toString().contains(west));

		// To run the finders without the engine, the configuration is given the computation
		// engine, its configuration, Region as the category dimension and the regions in sorted
		// order before the SQLiteDBProp instances are built from it.
		conf.setComputationEngine(new ComputationEngine(new DBDetails<Long>(0L), null));
		conf.setcNEngineConfiguration(new CEConfiguration(null, TimeZone.getTimeZone("UTC")));
		conf.setCategoryDimension(meta.getDimensions()[1]);
		conf.setSortedCategoryValues(new String[] { "East", "North", "West" });
		StringBuilder finders = new StringBuilder();
		for (DescriptiveIF finder : new DescriptiveIF[] { new CriteriaMinMaxIF(meta, new SQLiteDBProp(new DBDetails<Long>(0L), conf, null)),
				new CriteriaTimeSeriesIF(meta, new SQLiteDBProp(new DBDetails<Long>(0L), conf, null)) }) {
			// A tracer is attached to each finder before getInsightData is called.
			finder.setInsightsTracer(new InsightsTracer());
			for (Object insight : finder.getInsightData()) {
				finders.append(narrate((DescriptiveID) insight));
			}
		}
		assertTrue(finders.toString(), finders.toString().contains(west));
		// Every region's first day is above its last except West's (200 against 60), yet the trend
		// narration says all three rose.
		assertTrue(finders.toString(), finders.toString().contains("Sales rose for East, North and West from January 1, 2023 to December 1, 2023"));
	}

	/**
	 * A clinic's monthly visits of three departments, April 2022 to March 2025, highest every
	 * November and lowest every March, with one planted rise (Cardiology, July 2023) and one planted
	 * drop (Pediatrics, January 2024): the season names the month or quarter of the year, and only
	 * the planted months are unusual, per department and for the total.
	 */
	@Test
	public void theSeasonNamesItsMonthsAndOnlyPlantedMonthsAreUnusual() throws Exception {
		loadSales();
		// The Visits table goes into the same database 0 file as Sales, after loadSales has loaded
		// the models and recreated that file.
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + DB_FILE.getPath())) {
			try (Statement statement = connection.createStatement()) {
				statement.execute("create table \"Visits\" (\"Visit Date\" integer, \"Department\" text, \"Visits\" real)");
			}
			try (PreparedStatement insert = connection.prepareStatement("insert into \"Visits\" values (?, ?, ?)")) {
				String[] departments = { "Cardiology", "Pediatrics", "Radiology" };
				double[] base = { 800, 500, 300 };
				// January to December
				double[] season = { 0, -0.03, -0.17, -0.04, -0.02, 0, 0.01, 0.02, 0.03, 0.05, 0.19, 0.04 };
				// A fixed seed keeps the noise, and so the expected narrations, the same on every
				// run.
				Random noise = new Random(38);
				for (int month = 0; month < 36; month++) {
					for (int d = 0; d < departments.length; d++) {
						// Month 0 is April 2022, so (month + 3) % 12 maps it to index 3 (April);
						// on top of the season there is 0.4% growth per month and Gaussian noise
						// with a 1% standard deviation.
						double visits = base[d] * (1 + 0.004 * month) * (1 + season[(month + 3) % 12]) * (1 + 0.01 * noise.nextGaussian());
						// Month 15 is July 2023 (Cardiology times 1.6) and month 21 is January
						// 2024 (Pediatrics times 0.45); every other row is unchanged.
						visits *= d == 0 && month == 15 ? 1.6 : d == 1 && month == 21 ? 0.45 : 1;
						insert.setLong(1, LocalDate.of(2022, 4, 1).plusMonths(month).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
						insert.setString(2, departments[d]);
						// Visit counts are rounded to whole numbers before they are stored.
						insert.setDouble(3, Math.round(visits));
						insert.executeUpdate();
					}
				}
			}
		}
		DescriptiveIOConf conf = new DescriptiveIOConf(InsightService.DEFAULT, "en", "US", TimeZone.getTimeZone("UTC"));
		InsightMeasure[] measures = { new InsightMeasure(1L, 1L, 904L, "Visits", "Visits", ColumnType.DECIMAL_NUMBER, Function.SUM) };
		InsightDimension department = new InsightDimension(1L, 1L, 901L, "Visits", "Department", ColumnType.PLAIN, Function.ACTUAL);
		// Each case pairs a date function with the seasonal sentence expected for it.
		String[][] cases = { { "ABS_MONTH", "Visits repeats every 12 months: it is highest in November and lowest in March." },
				{ "ABS_QUARTER", "Visits repeats every 4 quarters: it is highest in Q4 and lowest in Q1." } };
		for (String[] seasonal : cases) {
			InsightDimension date = new InsightDimension(1L, 1L, 903L, "Visits", "Visit Date", ColumnType.DATE, Function.valueOf(seasonal[0]));
			StringBuilder narrations = new StringBuilder();
			StringBuilder unusual = new StringBuilder();
			JSONArray json = new InsightSQLiteEngine(new DBDetails<Long>(0L), conf).getInsights(new InsightDimension[] { date, department }, measures, new InsightCriteria[0])
					.toJSON().getJSONArray("insights");
			for (int i = 0; i < json.length(); i++) {
				narrations.append(json.getJSONObject(i).getString("narration")).append('\n');
				if (json.getJSONObject(i).getString("narration").contains("unusually")) {
					unusual.append(json.getJSONObject(i).getString("group")).append(": ").append(json.getJSONObject(i).getString("narration")).append('\n');
				}
			}
			assertTrue(narrations.toString(), narrations.toString().contains(seasonal[1]));
			if (seasonal[0].equals("ABS_MONTH")) {
				// Only the two planted months may be called unusual: under each of their
				// departments and in the total, with nothing from the seasonal swing or the noise.
				assertEquals("Insights for total Visits: Total Visits was unusually low for January 2024 and unusually high for July 2023.\n"
						+ "Insights for Department - Cardiology: Total Visits was unusually high for July 2023.\n"
						+ "Insights for Department - Pediatrics: Total Visits was unusually low for January 2024.\n", unusual.toString());
			}
		}
	}

	/**
	 * Waste of three drinks by month, 10 to 36 kg a month: the drinks' totals (252, 264, 276) vary by
	 * 4.55%, the month-and-drink cells by far more; the low variance is that of the totals.
	 */
	@Test
	public void lowVarianceByADateAndAColumnIsOverTheColumnsTotals() throws Exception {
		loadSales();
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + DB_FILE.getPath())) {
			try (Statement statement = connection.createStatement()) {
				statement.execute("create table \"Waste\" (\"Day\" integer, \"Drink\" text, \"Waste Kg\" real)");
			}
			try (PreparedStatement insert = connection.prepareStatement("insert into \"Waste\" values (?, ?, ?)")) {
				String[] drinks = { "Espresso", "Mocha", "Chai" };
				for (int month = 0; month < 12; month++) {
					for (int d = 0; d < drinks.length; d++) {
						insert.setLong(1, LocalDate.of(2024, 1, 1).plusMonths(month).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
						insert.setString(2, drinks[d]);
						// Each cell is 10 + 2*month + drink index, running from 10 (January,
						// Espresso) to 34 (December, Chai); over 12 months the totals are 120 +
						// 132 + 12*d, that is 252, 264 and 276.
						insert.setDouble(3, 10 + 2 * month + d);
						insert.executeUpdate();
					}
				}
			}
		}
		DescriptiveIOConf conf = new DescriptiveIOConf(InsightService.DEFAULT, "en", "US", TimeZone.getTimeZone("UTC"));
		InsightDimension[] dimensions = { new InsightDimension(1L, 1L, 803L, "Waste", "Day", ColumnType.DATE, Function.ABS_MONTH),
				new InsightDimension(1L, 1L, 801L, "Waste", "Drink", ColumnType.PLAIN, Function.ACTUAL) };
		InsightMeasure[] measures = { new InsightMeasure(1L, 1L, 804L, "Waste", "Waste Kg", ColumnType.DECIMAL_NUMBER, Function.SUM) };
		String json = new InsightSQLiteEngine(new DBDetails<Long>(0L), conf).getInsights(dimensions, measures, new InsightCriteria[0]).toJSON().toString();
		// The drinks' totals differ by at most 24 kg around 264, so the low-variance insight is
		// about them, not about the month-and-drink cells.
		assertTrue(json, json.contains("Total Waste Kg is much the same for every Drink, varying by only 4.55%."));
	}

	/** An unknown database id is an error and leaves no empty database file behind. */
	@Test
	public void anUnknownDatabaseLeavesNoFile() throws Exception {
		loadSales();
		DescriptiveIOConf conf = new DescriptiveIOConf(InsightService.DEFAULT, "en", "US", TimeZone.getTimeZone("UTC"));
		InsightDimension[] dimensions = { new InsightDimension(1L, 1L, 103L, "Sales", "Order Date", ColumnType.DATE, Function.ABS_MONTH) };
		InsightMeasure[] measures = { new InsightMeasure(1L, 1L, 104L, "Sales", "Sales", ColumnType.DECIMAL_NUMBER, Function.SUM) };
		File unknown = new File("99");
		// Any leftover file is removed first, so the later exists() check shows only what the
		// engine created.
		unknown.delete();
		try {
			new InsightSQLiteEngine(new DBDetails<Long>(99L), conf).getInsights(dimensions, measures, new InsightCriteria[0]);
			fail();
		} catch (NLPException e) {
			// The error must be the no-data code itself, compared by reference.
			assertSame(InsightExceptions.INSIGHTS_NO_DATA_EXCEPTION, e.getErrorCode());
		}
		// The engine must not leave an empty SQLite file named after the unknown id.
		assertFalse(unknown.exists());
	}

	/**
	 * The template fill: a list of values names the values (not their column), the engine's dates
	 * (epoch milliseconds) name their months, numbers without a format are rounded to two places,
	 * plurals read as plurals, and every insight found has a narration.
	 */
	@Test
	public void narrationsNameValuesAndDatesAndRoundNumbers() throws Exception {
		loadSales();
		DescriptiveIOConf conf = new DescriptiveIOConf(InsightService.DEFAULT, "en", "US", TimeZone.getTimeZone("UTC"));
		InsightDimension[] dimensions = { new InsightDimension(1L, 1L, 103L, "Sales", "Order Date", ColumnType.DATE, Function.ABS_MONTH),
				new InsightDimension(1L, 1L, 101L, "Sales", "Region", ColumnType.PLAIN, Function.ACTUAL) };
		InsightMeasure[] measures = { new InsightMeasure(1L, 1L, 104L, "Sales", "Sales", ColumnType.DECIMAL_NUMBER, Function.SUM) };
		StringBuilder narrations = new StringBuilder();
		for (Object insight : new InsightSQLiteEngine(new DBDetails<Long>(0L), conf).getInsights(dimensions, measures, new InsightCriteria[0]).getInsightData()) {
			narrations.append(narrate((DescriptiveID) insight)).append('\n');
		}
		String text = narrations.toString();
		assertTrue(text, text.contains("Sales rose for East, North and West from January 2023 to December 2023; West grew the most, by 55.00%."));
		// North's last month goes from 400 to 410 (+2.50%) and West's from 300 to 60 (-80.00%).
		assertTrue(text, text.contains("Sales rose the most for North (2.50%) and fell the most for West (-80.00%)."));
		// 234.17 is West's average, 2810 / 12.
		assertTrue(text, text.contains("averaging 234.17.") && text.contains("Sales of East and of North move together"));
		// Column names and date functions are pluralized (POS model and English word list).
		assertTrue(text, text.contains("There are 3 Regions.") && text.contains("Forecast of Sales for the next 3 months:"));
		// No value may print as null, and a list of regions must name the values rather than read
		// like "Region (...)".
		assertFalse(text, text.contains("null") || text.contains("Region ("));
	}
}
