package com.zoho.nlp.insights.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightService;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.ReportEntities;
import com.zoho.nlp.insights.diagnostic.DiagnosticInsights;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticCriteria;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainBy;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainByColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticIC;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.diagnostic.insightdata.MeasureGrowthAnomalyInsight;
import com.zoho.nlp.insights.insightdata.KeyIFChangeOverPreviousDateInsight;
import com.zoho.nlp.insights.insightdata.MeasureRangeBucketCountInsight;
import com.zoho.nlp.insights.finder.KeyIFChangeOverPreviousYearInsightConfig;
import com.zoho.nlp.insights.finder.KeyIFDeviationOverAverageInsightConfig;
import com.zoho.nlp.insights.finder.keyinfluencer.ChangeInCountOverPrevDateInsightConfig;
import com.zoho.nlp.insights.finder.keyinfluencer.ExtremeValuesInsightConfig;
import com.zoho.nlp.insights.finder.keyinfluencer.MeasureBucketRangeInsightConfig;
import com.zoho.nlp.insights.finder.keyinfluencer.MeasureGrowthAnomalyInsightConfig;
import com.zoho.nlp.insights.finder.keyinfluencer.MissingContributorInsightConfig;
import com.zoho.nlp.insights.finder.keyinfluencer.OutlierDrillDownInsightConfig;
import com.zoho.nlp.insights.finder.keyinfluencer.TopContributorsOfKeyInfInsightConfig;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.raz.RAZResource;
import com.zoho.nlp.translation.datastructure.date.DateCriteria;
import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria;
import com.zoho.nlp.translation.datastructure.date.DateRangeCriteria;
import com.zoho.nlp.visualization.diagnostics.engine.DiagnosticVisualizationEngine;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.Month;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;

/**
 * getDiagnosticInsights on the sales table of InsightSQLiteEngineTest, changed so that East, the
 * largest region, drops in December 2023 and stays the largest (and West does not drop), with the explain-by columns picked
 * from the data model (Region, Product, Quantity and the Customers table's City and Customer Name,
 * read through the lookup column): December against November names East first, and the
 * visualization renders it.
 */
public class DiagnosticInsightsTest {

	@AfterClass
	public static void removeDatabase() {
		RAZResource.useDefaultImplementations = Boolean.FALSE;
		InsightSQLiteEngineTest.removeDatabase();
	}

	private static String[] month(int month) {
		return new String[] { String.valueOf(LocalDate.of(2023, month, 1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()) };
	}

	private static DiagnosticCriteria period(int month) {
		return period(month(month));
	}

	/** A period given by its dates: epoch milliseconds or text such as 2023-12-01. */
	private static DiagnosticCriteria period(String[] dates) {
		return period(dates, Function.ACTUAL);
	}

	/** A period given by its dates and the function of its period (ABS_MONTH keeps all its days). */
	private static DiagnosticCriteria period(String[] dates, Function function) {
		DiagnosticCriteria criteria = new DiagnosticCriteria(1L, 1L, 103L, "Sales", "Order Date", ColumnType.DATE, function, CriteriaType.INDIVIDUAL_VALUES, null, Boolean.TRUE, dates);
		criteria.setDateCriteriaValues(dates);
		return criteria;
	}

	/**
	 * A period given as a date range of its first and last day, as a complex question's range
	 * ("01 Dec 2023 00:00:00 to 31 Dec 2023 23:59:59") translates: the range and a plugin format
	 * that names its type; its date comes from the program.
	 */
	private static DiagnosticCriteria range(int month, int lastDay) {
		DateRangeCriteria days = new DateRangeCriteria();
		days.setRangeType(DateRangeCriteria.RangeType.BETWEEN);
		days.setStartDate(new DateIndvCriteria(2023, month, 1));
		days.setEndDate(new DateIndvCriteria(2023, month, lastDay));
		DateCriteria dates = new DateCriteria();
		dates.addDateRangeCriteria(days);
		dates.addPluginFormat(new HashMap<>(Collections.singletonMap("range", "between")));
		String value = String.format("01 %1$s 2023 00:00:00 to %2$d %1$s 2023 23:59:59", Month.of(month).getDisplayName(TextStyle.SHORT, Locale.ENGLISH), lastDay);
		DiagnosticCriteria criteria = new DiagnosticCriteria(1L, 1L, 103L, "Sales", "Order Date", ColumnType.DATE, Function.ACTUAL, CriteriaType.RANGE, dates, Boolean.TRUE, new String[] { value });
		criteria.setDateCriteriaValues(InsightColumnUtil.getDateCriteriaValuesInMS(Function.ACTUAL, CriteriaType.RANGE, dates, TimeZone.getTimeZone("UTC")));
		return criteria;
	}

	/** The why text of the first driver. */
	private static String why(DiagnosticInsights insights) throws Exception {
		return why(new DiagnosticID[] { ((DiagnosticID[]) insights.getInsightData())[0] });
	}

	/** The why text of the last driver of the insights. */
	private static String why(DiagnosticID[] insights) throws Exception {
		return tokens(new DiagnosticVisualizationEngine(insights, null).toWhyJSON()
				.getJSONObject("diagnosticknowmore").getJSONObject("impactDetails").getJSONArray("value"));
	}

	/**
	 * The text of narration tokens.
	 */
	private static String tokens(JSONArray tokens) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < tokens.length(); i++) {
			text.append(tokens.getJSONObject(i).getString("token"));
		}
		return text.toString();
	}

	/**
	 * The narrations of the "why" entries of the insights, one a line.
	 */
	private static String whys(DiagnosticInsights insights) throws Exception {
		StringBuilder text = new StringBuilder();
		JSONArray whys = new DiagnosticVisualizationEngine((DiagnosticID[]) insights.getInsightData(), null).toWhyJSON().getJSONObject("diagnosticknowmore").getJSONArray("why");
		for (int i = 0; i < whys.length(); i++) {
			text.append(tokens(whys.getJSONObject(i).getJSONObject("narration").getJSONArray("1"))).append('\n');
		}
		return text.toString();
	}

	/**
	 * The narration of the first "why" entry of the insights.
	 */
	private static String firstWhy(DiagnosticID[] insights) throws Exception {
		return tokens(new DiagnosticVisualizationEngine(insights, null).toWhyJSON()
				.getJSONObject("diagnosticknowmore").getJSONArray("why").getJSONObject(0).getJSONObject("narration").getJSONArray("1"));
	}

	/**
	 * Gives the sales table the other columns of the demo data model: each row of a region and month
	 * is split evenly among the three customers (Customers table, reached through the Customer ID
	 * lookup column), each customer buying one product. In December East, still the largest region,
	 * sells 450 (600 in November) and West 310 (300 in November).
	 */
	private static void addCustomers() throws Exception {
		String[][] customers = { { "Acme Corp", "Chennai", "Laptop" }, { "Globex", "Austin", "Phone" }, { "Initech", "London", "Tablet" } };
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:0")) {
			try (Statement statement = connection.createStatement()) {
				statement.execute("create table \"Customers\" (\"Customer ID\" integer, \"Customer Name\" text, \"City\" text)");
				statement.execute("alter table \"Sales\" rename to \"Region Sales\"");
				statement.execute("create table \"Sales\" (\"Order Date\" integer, \"Region\" text, \"Product\" text, \"Sales\" real, \"Quantity\" integer, \"Customer ID\" integer)");
			}
			try (PreparedStatement insert = connection.prepareStatement("insert into \"Customers\" values (?, ?, ?)")) {
				for (int c = 0; c < customers.length; c++) {
					insert.setInt(1, c + 1);
					insert.setString(2, customers[c][0]);
					insert.setString(3, customers[c][1]);
					insert.addBatch();
				}
				insert.executeBatch();
			}
			try (Statement statement = connection.createStatement();
					ResultSet rows = statement.executeQuery("select \"Order Date\", \"Region\", \"Sales\" from \"Region Sales\"");
					PreparedStatement insert = connection.prepareStatement("insert into \"Sales\" values (?, ?, ?, ?, ?, ?)")) {
				while (rows.next()) {
					boolean december = rows.getLong(1) == Long.parseLong(month(12)[0]);
					double sales = december && rows.getString(2).equals("East") ? 450 : december && rows.getString(2).equals("West") ? 310 : rows.getDouble(3);
					for (int c = 0; c < customers.length; c++) {
						insert.setLong(1, rows.getLong(1));
						insert.setString(2, rows.getString(2));
						insert.setString(3, customers[c][2]);
						insert.setDouble(4, sales / customers.length);
						insert.setInt(5, 1);
						insert.setInt(6, c + 1);
						insert.addBatch();
					}
				}
				insert.executeBatch();
			}
		}
	}

	@Test
	public void theDropOfDecemberIsExplainedByEast() throws Exception {
		InsightSQLiteEngineTest.loadSales();
		addCustomers();
		// The demo has no host combination validator: the default one accepts every combination.
		RAZResource.useDefaultImplementations = Boolean.TRUE;
		InsightDimension[] dimensions = { new InsightDimension(1L, 1L, 103L, "Sales", "Order Date", ColumnType.DATE, Function.ABS_MONTH) };
		InsightMeasure[] measures = { new InsightMeasure(1L, 1L, 104L, "Sales", "Sales", ColumnType.DECIMAL_NUMBER, Function.SUM) };
		ReportEntities report = new ReportEntities(measures, dimensions, new InsightCriteria[0]);
		DiagnosticEntities entities = new DiagnosticEntities(new AnalyzeColumn(1L, 1L, 104L, "Sales", "Sales", ColumnType.DECIMAL_NUMBER, Function.SUM),
				null,
				new DiagnosticCriteria[] { period(12), period(11) }, DiagnosticEntities.Change.DECREASE);
		DiagnosticIOConf conf = new DiagnosticIOConf(InsightService.DEFAULT, "en", "US", TimeZone.getTimeZone("UTC"));
		DescriptiveIOConf descriptiveConf = new DescriptiveIOConf(InsightService.DEFAULT, "en", "US", TimeZone.getTimeZone("UTC"));

		DiagnosticInsights insights = new InsightSQLiteEngine(new DBDetails<Long>(0L), descriptiveConf).getDiagnosticInsights(report, entities,
				new DiagnosticIC[] { new KeyIFChangeOverPreviousYearInsightConfig() }, conf);
		// The picked columns include one of the joined Customers table.
		StringBuilder explainBy = new StringBuilder();
		for (ExplainBy column : entities.getExplainByColumns()) {
			explainBy.append(column.getExplainByColumn().getColumnName()).append(';');
		}
		assertTrue(explainBy.toString(), explainBy.toString().contains("Region;") && explainBy.toString().contains("City;"));
		JSONObject json = new DiagnosticVisualizationEngine((DiagnosticID[]) insights.getInsightData(), null).toJSON();

		System.out.println(json.toString(1));
		// The first driver row: East, whose sales fell 25% (600 to 450), 150 of the overall drop of 130.
		JSONObject rows = json.getJSONObject("diagnostic").getJSONObject("drivers").getJSONObject("rowDetails");
		assertEquals("East", rows.getJSONObject("1").getJSONObject("1").getString("value"));
		assertEquals(-25.0, rows.getJSONObject("1").getJSONObject("2").getDouble("changepct"), 1e-9);
		assertEquals("150.00", rows.getJSONObject("1").getJSONObject("2").getString("value"));

		// Why: the first driver's insight.
		String why = "Among Regions, total Sales for East fell from 600.00 in November 2023 to 450.00 in December 2023 (-25.00%), 115.38% of the overall change.";
		assertEquals(why, why(insights));

		// The criteria dates as text name the same months.
		DiagnosticEntities textDates = new DiagnosticEntities(entities.getAnalyzeColumn(), null,
				new DiagnosticCriteria[] { period(new String[] { "2023-12-01" }), period(new String[] { "2023-11-01" }) }, DiagnosticEntities.Change.DECREASE);
		assertEquals(why, why(new InsightSQLiteEngine(new DBDetails<Long>(0L), descriptiveConf).getDiagnosticInsights(report, textDates,
				new DiagnosticIC[] { new KeyIFChangeOverPreviousYearInsightConfig() }, conf)));

		// Text dates inside the months, with the months' function, name the same months.
		DiagnosticEntities insideMonths = new DiagnosticEntities(entities.getAnalyzeColumn(), null, new DiagnosticCriteria[] {
				period(new String[] { "2023-12-15" }, Function.ABS_MONTH), period(new String[] { "2023-11-20" }, Function.ABS_MONTH) }, DiagnosticEntities.Change.DECREASE);
		assertEquals(why, why(new InsightSQLiteEngine(new DBDetails<Long>(0L), descriptiveConf).getDiagnosticInsights(report, insideMonths,
				new DiagnosticIC[] { new KeyIFChangeOverPreviousYearInsightConfig() }, conf)));

		// The periods as date ranges: each range is read as its days, dated by its start.
		DiagnosticEntities ranges = new DiagnosticEntities(entities.getAnalyzeColumn(), null, new DiagnosticCriteria[] {
				range(12, 31), range(11, 30) }, DiagnosticEntities.Change.DECREASE);
		assertEquals(month(12)[0], ranges.getDiagnosticCriteria()[0].getDateCriteriaValues()[0]);
		assertEquals(why, why(new InsightSQLiteEngine(new DBDetails<Long>(0L), descriptiveConf).getDiagnosticInsights(report, ranges,
				new DiagnosticIC[] { new KeyIFChangeOverPreviousYearInsightConfig() }, conf)));

		// A report of East alone, by customer: each of its customers fell 50.00 (200.00 to 150.00),
		// Globex too, though over all regions Globex rose with a Monitor sold in North.
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:0");
				PreparedStatement insert = connection.prepareStatement("insert into \"Sales\" values (?, 'North', 'Monitor', 300, 1, 2)")) {
			insert.setLong(1, Long.parseLong(month(12)[0]));
			insert.execute();
		}
		InsightCriteria eastOnly = ExplainDataInsightsTest.region("East");
		DiagnosticEntities byCustomer = new DiagnosticEntities(entities.getAnalyzeColumn(), new ExplainBy[] { new ExplainBy(new ExplainByColumn(1L, 2L, 202L, "Customers", "Customer Name", ColumnType.PLAIN, Function.ACTUAL)) },
				new DiagnosticCriteria[] { period(12), period(11) }, DiagnosticEntities.Change.DECREASE);
		JSONObject drivers = new DiagnosticVisualizationEngine((DiagnosticID[]) new InsightSQLiteEngine(new DBDetails<Long>(0L), descriptiveConf).getDiagnosticInsights(
				new ReportEntities(measures, dimensions, new InsightCriteria[] { eastOnly }), byCustomer, new DiagnosticIC[] { new KeyIFChangeOverPreviousYearInsightConfig() }, conf)
				.getInsightData(), null).toJSON().getJSONObject("diagnostic").getJSONObject("drivers");
		assertEquals("3 drivers of the change in Total Sales", tokens(drivers.getJSONObject("title").getJSONArray("insightval")));
		StringBuilder customers = new StringBuilder();
		for (int row = 1; row <= 3; row++) {
			JSONObject driver = drivers.getJSONObject("rowDetails").getJSONObject(String.valueOf(row));
			customers.append(driver.getJSONObject("1").getString("value")).append(' ').append(driver.getJSONObject("2").getString("value")).append(';');
		}
		assertTrue(customers.toString(), customers.toString().contains("Globex 50.00;"));
	}

	@Test
	public void aReportOfARegionAndAQuantityStillGetsFiveExplainByColumns() throws Exception {
		InsightSQLiteEngineTest.loadSales();
		addCustomers();
		RAZResource.useDefaultImplementations = Boolean.TRUE;
		InsightDimension[] dimensions = { new InsightDimension(1L, 1L, 103L, "Sales", "Order Date", ColumnType.DATE, Function.ABS_MONTH),
				new InsightDimension(1L, 1L, 101L, "Sales", "Region", ColumnType.PLAIN, Function.ACTUAL) };
		InsightMeasure[] measures = { new InsightMeasure(1L, 1L, 104L, "Sales", "Sales", ColumnType.DECIMAL_NUMBER, Function.SUM),
				new InsightMeasure(1L, 1L, 105L, "Sales", "Quantity", ColumnType.NUMBER, Function.SUM) };
		DiagnosticEntities entities = new DiagnosticEntities(new AnalyzeColumn(1L, 1L, 104L, "Sales", "Sales", ColumnType.DECIMAL_NUMBER, Function.SUM), null,
				new DiagnosticCriteria[] { period(12), period(11) }, DiagnosticEntities.Change.DECREASE);
		new InsightSQLiteEngine(new DBDetails<Long>(0L), new DescriptiveIOConf(InsightService.DEFAULT, "en", "US", TimeZone.getTimeZone("UTC")))
				.getDiagnosticInsights(new ReportEntities(measures, dimensions, new InsightCriteria[0]), entities,
						new DiagnosticIC[] { new KeyIFChangeOverPreviousYearInsightConfig() }, new DiagnosticIOConf(InsightService.DEFAULT, "en", "US", TimeZone.getTimeZone("UTC")));
		// Region and Quantity from the report, then the best columns of the data model fill the
		// slots left: Product, City and Customer Name.
		StringBuilder explainBy = new StringBuilder();
		for (ExplainBy column : entities.getExplainByColumns()) {
			explainBy.append(column.getExplainByColumn().getColumnName()).append(';');
		}
		assertEquals("Region;Quantity;Product;City;Customer Name;", explainBy.toString());
	}

	/**
	 * The sales table with customers, plus a product sold only in December 2023: Monitor, 300 in
	 * North (December 1470 in all, November 1300).
	 */
	private static DiagnosticInsights newProductInDecember(DiagnosticIC[] configs) throws Exception {
		InsightSQLiteEngineTest.loadSales();
		addCustomers();
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:0");
				PreparedStatement insert = connection.prepareStatement("insert into \"Sales\" values (?, 'North', 'Monitor', 300, 1, 2)")) {
			insert.setLong(1, Long.parseLong(month(12)[0]));
			insert.execute();
		}
		return diagnose(12, 11, configs);
	}

	/**
	 * The diagnosis of the month target of 2023 against the month comparator, with the given
	 * finders, on the sales table as it stands.
	 */
	private static DiagnosticInsights diagnose(int target, int comparator, DiagnosticIC[] configs) throws Exception {
		return diagnose(period(target), period(comparator), configs);
	}

	/**
	 * As above, the periods given as criteria, the report with the given criteria.
	 */
	private static DiagnosticInsights diagnose(DiagnosticCriteria target, DiagnosticCriteria comparator, DiagnosticIC[] configs, InsightCriteria... reportCriteria) throws Exception {
		RAZResource.useDefaultImplementations = Boolean.TRUE;
		ReportEntities report = new ReportEntities(new InsightMeasure[] { new InsightMeasure(1L, 1L, 104L, "Sales", "Sales", ColumnType.DECIMAL_NUMBER, Function.SUM) },
				new InsightDimension[] { new InsightDimension(1L, 1L, 103L, "Sales", "Order Date", ColumnType.DATE, Function.ABS_MONTH) }, reportCriteria);
		DiagnosticEntities entities = new DiagnosticEntities(new AnalyzeColumn(1L, 1L, 104L, "Sales", "Sales", ColumnType.DECIMAL_NUMBER, Function.SUM), null,
				new DiagnosticCriteria[] { target, comparator }, DiagnosticEntities.Change.INCREASE);
		return new InsightSQLiteEngine(new DBDetails<Long>(0L), new DescriptiveIOConf(InsightService.DEFAULT, "en", "US", TimeZone.getTimeZone("UTC")))
				.getDiagnosticInsights(report, entities, configs, new DiagnosticIOConf(InsightService.DEFAULT, "en", "US", TimeZone.getTimeZone("UTC")));
	}

	@Test
	public void aProductSoldOnlyInDecemberIsAMissingDriver() throws Exception {
		DiagnosticInsights insights = newProductInDecember(new DiagnosticIC[] { new KeyIFChangeOverPreviousYearInsightConfig(), new MissingContributorInsightConfig() });

		JSONObject diagnostic = new DiagnosticVisualizationEngine((DiagnosticID[]) insights.getInsightData(), null).toJSON().getJSONObject("diagnostic");
		JSONArray row = diagnostic.getJSONObject("missing_drivers").getJSONArray("rowDetails").getJSONArray(0);
		// Monitor is not also a driver from 0: North, Austin, Globex and West are.
		assertEquals("4 drivers of the change in Total Sales", tokens(diagnostic.getJSONObject("drivers").getJSONObject("title").getJSONArray("insightval")));
		assertEquals("Monitor", row.getJSONObject(0).getString("value"));
		assertEquals("POSITIVE", row.getJSONObject(1).getString("changeType"));
		assertEquals("Among Products, Monitor had no Sales in November 2023; in December 2023 its total Sales was 300.00, 20.41% of the overall 1.47K.", tokens(row.getJSONArray(2)));

		// The months as text dates find the same driver.
		insights = diagnose(period(new String[] { "2023-12-01" }), period(new String[] { "2023-11-01" }), new DiagnosticIC[] { new KeyIFChangeOverPreviousYearInsightConfig(), new MissingContributorInsightConfig() });
		assertEquals(row.toString(), new DiagnosticVisualizationEngine((DiagnosticID[]) insights.getInsightData(), null).toJSON().getJSONObject("diagnostic")
				.getJSONObject("missing_drivers").getJSONArray("rowDetails").getJSONArray(0).toString());
	}

	@Test
	public void oneAgainstTheOtherMonthsHasAWhy() throws Exception {
		DiagnosticInsights insights = newProductInDecember(new DiagnosticIC[] { new KeyIFDeviationOverAverageInsightConfig() });

		// North: 710 in December (410 + Monitor's 300) against its average of 350 in January to November; all: 1470 against 1150.
		assertEquals("Among Regions, total Sales for North in December 2023 was above its average of the other months (102.86%), 112.50% of the overall deviation.", why(insights));
		// The months as text dates: the same why.
		assertEquals(why(insights), why(diagnose(period(new String[] { "2023-12-01" }), period(new String[] { "2023-11-01" }), new DiagnosticIC[] { new KeyIFDeviationOverAverageInsightConfig() })));
	}

	@Test
	public void theCountChangeOfADrillDownHasAWhy() throws Exception {
		DiagnosticInsights insights = newProductInDecember(new DiagnosticIC[] { new ChangeInCountOverPrevDateInsightConfig() });

		// Austin (the city of Monitor's customer): 3 rows in November (one a region), 4 in December; all: 9 and 10.
		assertEquals("Among Cities, the number of records for Austin rose from 3 in November 2023 to 4 in December 2023 (33.33%), 100.00% of the overall change.", firstWhy((DiagnosticID[]) insights.getInsightData()));
	}

	@Test
	public void theCountChangesAreNoDrivers() throws Exception {
		JSONObject drivers = new DiagnosticVisualizationEngine((DiagnosticID[]) newProductInDecember(new DiagnosticIC[] { new KeyIFChangeOverPreviousYearInsightConfig() })
				.getInsightData(), null).toJSON().getJSONObject("diagnostic").getJSONObject("drivers");
		DiagnosticInsights insights = newProductInDecember(new DiagnosticIC[] { new KeyIFChangeOverPreviousYearInsightConfig(), new ChangeInCountOverPrevDateInsightConfig() });

		// North (400 to 710), Monitor (0 to 300), Austin and Globex (433.33 to 690), West (300 to 310) of the rise of 170; the count changes (3 to 4 records) are whys, not drivers.
		assertEquals("5 drivers of the change in Total Sales", tokens(drivers.getJSONObject("title").getJSONArray("insightval")));
		assertEquals(drivers.toString(), new DiagnosticVisualizationEngine((DiagnosticID[]) insights.getInsightData(), null).toJSON().getJSONObject("diagnostic").getJSONObject("drivers").toString());
		assertTrue(whys(insights), whys(insights).contains("Among Cities, the number of records for Austin rose from 3 in November 2023 to 4 in December 2023 (33.33%), 100.00% of the overall change.\n"));
	}

	@Test
	public void aValueOfOneMonthIsATopContributor() throws Exception {
		DiagnosticInsights insights = newProductInDecember(new DiagnosticIC[] { new TopContributorsOfKeyInfInsightConfig() });

		// Globex (Monitor's buyer): Monitor, sold in December only, 0 to 300; its Phone fell (-43.33).
		assertTrue(whys(insights), whys(insights).contains("Within Customer Name Globex, total Sales rose most from November 2023 to December 2023 for Monitor (300.00) among Products.\n"));
	}

	@Test
	public void theRangeBucketOfADrillDownHasAWhy() throws Exception {
		DiagnosticInsights insights = newProductInDecember(new DiagnosticIC[] { new MeasureBucketRangeInsightConfig() });

		DiagnosticID north = null;
		for (DiagnosticID insight : (DiagnosticID[]) insights.getInsightData()) {
			if (insight instanceof MeasureRangeBucketCountInsight && ((MeasureRangeBucketCountInsight) insight).getKeyInfValue().equals("North")) {
				north = insight;
			}
		}
		// North in November (the second criterion): three rows of 133.33 (400 split among the customers), all in one bucket.
		assertEquals("100 - 150 was the most common range of Sales in November 2023 (100.00% of the records).", firstWhy(new DiagnosticID[] { north }));
	}

	@Test
	public void theRangeBucketOfAReportWithCriteriaCountsItsRows() throws Exception {
		InsightSQLiteEngineTest.loadSales();
		addCustomers();
		DiagnosticInsights insights = diagnose(period(2), period(1), new DiagnosticIC[] { new MeasureBucketRangeInsightConfig() }, ExplainDataInsightsTest.region("East"));

		DiagnosticID globex = null;
		for (DiagnosticID insight : (DiagnosticID[]) insights.getInsightData()) {
			globex = ((MeasureRangeBucketCountInsight) insight).getKeyInfValue().equals("Globex") ? insight : globex;
		}
		// Globex (of the joined Customers table) in January within East: its one row of 166.67, not its three of all regions.
		assertEquals("150 - 200 was the most common range of Sales in January 2023 (100.00% of the records).", firstWhy(new DiagnosticID[] { globex }));
	}

	@Test
	public void aGrowthOfTheSecondMonthCanBeUnusual() throws Exception {
		InsightSQLiteEngineTest.loadSales();
		addCustomers();
		DiagnosticInsights insights = diagnose(2, 1, new DiagnosticIC[] { new MeasureGrowthAnomalyInsightConfig() });

		// East's growth of February (500 to 510, 2.00%) is above the third quartile (1.90%) of
		// its months' growths; January, the first month, has none.
		StringBuilder anomalies = new StringBuilder();
		for (DiagnosticID insight : (DiagnosticID[]) insights.getInsightData()) {
			if (insight instanceof MeasureGrowthAnomalyInsight) {
				anomalies.append(((MeasureGrowthAnomalyInsight) insight).getKeyInfValue()).append(';');
			}
		}
		assertTrue(anomalies.toString(), anomalies.toString().contains("East;"));
		// Its why: East's other growths average -0.86% (the drop of December, -25%, among them).
		assertTrue(whys(insights), whys(insights).contains("Among Regions, total Sales for East rose from 500.00 to 510.00 in February 2023 (2.00%), an unusual change against its average growth of -0.86% in the other months.\n"));
	}

	@Test
	public void aGrowthAtTheThirdQuartileIsNotUnusual() throws Exception {
		InsightSQLiteEngineTest.loadSales();
		addCustomers();
		// South, sold from June 2023 on: its growths of July to December are 10.00%, 4.55%,
		// 13.04%, 1.54%, 6.06% and 7.14%; of the six, the third quartile is 10.00% (July).
		double[] south = { 100, 110, 115, 130, 132, 140, 150 };
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:0");
				PreparedStatement insert = connection.prepareStatement("insert into \"Sales\" values (?, 'South', 'Laptop', ?, 1, 1)")) {
			for (int month = 0; month < south.length; month++) {
				insert.setLong(1, Long.parseLong(month(6 + month)[0]));
				insert.setDouble(2, south[month]);
				insert.addBatch();
			}
			insert.executeBatch();
		}
		// July's growth is the third quartile, not above it; September's is above it.
		String[] anomalies = new String[2];
		int[] targets = { 7, 9 };
		for (int i = 0; i < targets.length; i++) {
			StringBuilder values = new StringBuilder();
			for (DiagnosticID insight : (DiagnosticID[]) diagnose(targets[i], targets[i] - 1, new DiagnosticIC[] { new MeasureGrowthAnomalyInsightConfig() }).getInsightData()) {
				if (insight instanceof MeasureGrowthAnomalyInsight) {
					values.append(((MeasureGrowthAnomalyInsight) insight).getKeyInfValue()).append(';');
				}
			}
			anomalies[i] = values.toString();
		}
		assertFalse(anomalies[0], anomalies[0].contains("South;"));
		assertTrue(anomalies[1], anomalies[1].contains("South;"));
	}

	/**
	 * The sales table with customers and, in December 2023, six more days of North's Laptop
	 * sales (10 to 13 a day) beside the first of the month, where every other row is dated.
	 */
	private static void addDecemberDays() throws Exception {
		InsightSQLiteEngineTest.loadSales();
		addCustomers();
		double[] sales = { 10, 12, 11, 13, 12, 11 };
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:0");
				PreparedStatement insert = connection.prepareStatement("insert into \"Sales\" values (?, 'North', 'Laptop', ?, 1, 1)")) {
			for (int day = 0; day < sales.length; day++) {
				insert.setLong(1, LocalDate.of(2023, 12, day + 2).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
				insert.setDouble(2, sales[day]);
				insert.addBatch();
			}
			insert.executeBatch();
		}
	}

	@Test
	public void theExtremeDayOfDecemberIsATable() throws Exception {
		addDecemberDays();
		DiagnosticInsights insights = diagnose(period(month(12), Function.ABS_MONTH), period(month(11), Function.ABS_MONTH), new DiagnosticIC[] { new KeyIFDeviationOverAverageInsightConfig(), new ExtremeValuesInsightConfig() });

		// December's days: the first (1170) against the mean of the other six (11.50).
		JSONObject extremeValues = new DiagnosticVisualizationEngine((DiagnosticID[]) insights.getInsightData(), null).toJSON().getJSONObject("diagnostic").getJSONObject("extremeValues");
		assertEquals("Extreme values of Sales", tokens(extremeValues.getJSONArray("title")));
		JSONArray row = extremeValues.getJSONObject("table").getJSONArray("rows").getJSONArray(0);
		assertEquals("Dec 1, 2023", row.getJSONObject(0).getJSONObject("value").getJSONObject("widgetlabel").getString("label"));
		assertEquals("11.50", row.getJSONObject(1).getJSONObject("value").getJSONObject("widgetdata").getString("value"));
		assertEquals("10073.91", row.getJSONObject(3).getJSONObject("value").getJSONObject("widgetdata").getString("value"));
	}

	@Test
	public void theDrillDownsHaveTheirWhys() throws Exception {
		addDecemberDays();
		DiagnosticInsights insights = diagnose(period(month(12), Function.ABS_MONTH), period(month(11), Function.ABS_MONTH), new DiagnosticIC[] { new TopContributorsOfKeyInfInsightConfig(), new OutlierDrillDownInsightConfig() });

		// Acme Corp (North's Laptop buyer): North 133.33 to 205.67 (136.67 and the days' 69), West 100.00 to 103.33.
		String whys = whys(insights);
		assertEquals(whys, insights.getInsightData().length, whys.split("\n").length);
		assertTrue(whys, whys.contains("Within Customer Name Acme Corp, total Sales rose most from November 2023 to December 2023 for North (72.33) and West (3.33) among Regions.\n"));
		assertTrue(whys, whys.contains("For North, total Sales was unusually high for December 1, 2023.\n"));
	}

	@Test
	public void aDriverFromZeroHasNoChangeInPercent() throws Exception {
		InsightSQLiteEngineTest.loadSales();
		addCustomers();
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:0");
				PreparedStatement insert = connection.prepareStatement("insert into \"Sales\" values (?, 'North', 'Monitor', ?, 1, 2)")) {
			insert.setLong(1, Long.parseLong(month(11)[0]));
			insert.setDouble(2, 0);
			insert.addBatch();
			insert.setLong(1, Long.parseLong(month(12)[0]));
			insert.setDouble(2, 300);
			insert.addBatch();
			insert.executeBatch();
		}
		DiagnosticInsights insights = diagnose(12, 11, new DiagnosticIC[] { new KeyIFChangeOverPreviousYearInsightConfig() });

		// Monitor, 0 in November, is the second driver: no change in percent, its why without one.
		JSONObject monitor = new DiagnosticVisualizationEngine((DiagnosticID[]) insights.getInsightData(), null).toJSON().getJSONObject("diagnostic")
				.getJSONObject("drivers").getJSONObject("rowDetails").getJSONObject("2");
		assertEquals("Monitor", monitor.getJSONObject("1").getString("value"));
		assertEquals("300.00", monitor.getJSONObject("2").getString("value"));
		assertFalse(monitor.getJSONObject("2").has("changepct"));
		DiagnosticID monitorInsight = null;
		for (DiagnosticID insight : (DiagnosticID[]) insights.getInsightData()) {
			monitorInsight = ((KeyIFChangeOverPreviousDateInsight) insight).getKeyInfValue().equals("Monitor") ? insight : monitorInsight;
		}
		assertEquals("Among Products, total Sales for Monitor rose from 0.00 in November 2023 to 300.00 in December 2023, 176.47% of the overall change.",
				why(new DiagnosticID[] { monitorInsight }));
	}
}
