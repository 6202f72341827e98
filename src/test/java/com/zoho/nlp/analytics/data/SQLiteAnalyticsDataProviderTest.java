/*
 * Runs SQLiteAnalyticsDataProvider.getData against a SQLite file written afresh for each test and
 * checks the aggregated rows it returns: grouping through a lookup column, dates grouped by month
 * or year, numbers bucketed under RANGE, criteria on years, quarters, date ranges, months, buckets
 * and relative dates, and the error for a column the table lacks. Column metadata comes from the
 * data model loaded once per class, while each test fills its Column objects by hand with table
 * and column IDs of that model. Results are sorted by their first cell before comparison, so the
 * query's row order is never asserted.
 */
package com.zoho.nlp.analytics.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zoho.nlp.computationengine.exception.ComputationEngineExceptions;
import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.data.DataRowWise;
import com.zoho.nlp.dataholder.Column;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.raz.RAZResource;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.scalarIdentifier.ScalarIdentifierResources;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.translation.datastructure.date.DateCriteria;
import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria;
import com.zoho.nlp.translation.datastructure.date.DateRangeCriteria;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The provider on the demo data model (home/demo/datamodel.xml): a column of the Customers table
 * is read through the Sales table's Customer ID lookup column, and a column the SQLite table lacks
 * is an error.
 */
public class SQLiteAnalyticsDataProviderTest {

	/**
	 * The tests write this file and expect getData with the database ID 8 of dbDetails to read it,
	 * so the name and the ID change together.
	 */
	private static final File DB_FILE = new File("8");

	private final DBDetails<Long> dbDetails = new DBDetails<Long>(8L);

	/**
	 * Runs once before any test: points the resource paths at the home directory and its data
	 * model file, then loads the scalar identifier models from home.
	 */
	@BeforeClass
	public static void loadDataModel() throws Exception {
		// These are static fields, so the paths stay set for every later test in the same JVM.
		RAZResource.basePath = "home";
		RAZConstants.demo_DM_XML_PATH = "home/demo/datamodel.xml";
		ScalarIdentifierResources.loadScalarIdentifierEngineModels("home", Boolean.FALSE);
	}

	/**
	 * Before each test: opens the thread-local context, then rebuilds the database file from
	 * nothing.
	 */
	@Before
	public void writeTables() throws Exception {
		NLPThreadLocal.init();
		// Deleting first makes the connection below create an empty file, so rows of an earlier
		// test never carry over; delete just returns false when no file exists.
		DB_FILE.delete();
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + DB_FILE.getPath()); Statement statement = connection.createStatement()) {
			statement.execute("create table \"Sales\" (\"Region\" text, \"Sales\" real, \"Customer ID\" integer)");
			statement.execute("create table \"Customers\" (\"Customer ID\" integer, \"Customer Name\" text, \"City\" text)");
			// Customer ID links the two tables: customer 1 (Chennai) has sales 10 and 5, customer
			// 2 (Austin) has 20.
			insert(connection, "insert into \"Sales\" values (?, ?, ?)", new Object[][] { { "East", 10, 1 }, { "West", 20, 2 }, { "West", 5, 1 } });
			insert(connection, "insert into \"Customers\" values (?, ?, ?)", new Object[][] { { 1, "Acme Corp", "Chennai" }, { 2, "Globex", "Austin" } });
		}
	}

	/**
	 * Binds each row's values to the placeholders by position (JDBC parameters start at 1) and
	 * sends all rows as one batch; each row must hold as many values as the statement has
	 * placeholders.
	 */
	private static void insert(Connection connection, String sql, Object[][] rows) throws Exception {
		try (PreparedStatement insert = connection.prepareStatement(sql)) {
			for (Object[] row : rows) {
				for (int i = 0; i < row.length; i++) {
					insert.setObject(i + 1, row[i]);
				}
				insert.addBatch();
			}
			insert.executeBatch();
		}
	}

	@After
	public void removeTables() {
		// Closes the thread-local context opened in writeTables and removes the file, so no test
		// sees another's data.
		NLPThreadLocal.close();
		DB_FILE.delete();
	}

	/**
	 * Fills a Column of any subtype with the model's metadata for the given table and column ID,
	 * plus the table and column names, type and function; it returns the same object, so callers
	 * keep its subtype.
	 */
	private <T extends Column> T column(T column, long tableID, long columnID, String tableName, String columnName, ColumnType type, Function function) {
		column.setMetaDataInformation(DataModelAPI.getMetaDataInfo(dbDetails, 1L, tableID, columnID));
		column.setTableName(tableName);
		column.setColumnName(columnName);
		column.setColumnType(type);
		column.setFunction(function);
		return column;
	}

	@Test
	public void salesByCityAreReadThroughTheLookupColumn() throws Exception {
		// City is column 203 of table 2, Customers, while the measure and the criterion are
		// columns 104 and 101 of table 1.
		Dimension city = column(new Dimension(), 2L, 203L, "Customers", "City", ColumnType.PLAIN, Function.ACTUAL);
		Measure sales = column(new Measure(), 1L, 104L, "Sales", "Sales", ColumnType.DECIMAL_NUMBER, Function.SUM);
		Criteria region = column(new Criteria(), 1L, 101L, "Sales", "Region", ColumnType.PLAIN, Function.ACTUAL);
		region.setCriteriaType(CriteriaType.INDIVIDUAL_VALUES);
		// Both regions are included, so the criterion keeps all three Sales rows.
		region.setCriteriaValue(new String[] { "East", "West" });
		region.setCriteriaInclusion(Boolean.TRUE);

		String[][] rows = ((DataRowWise) new SQLiteAnalyticsDataProvider().getData(new Dimension[] { city }, new Measure[] { sales }, new Criteria[] { region }, dbDetails, null)).getData();

		// Sorting on the city fixes the order; Chennai sums 10 + 5 = 15.0 and Austin 20.0, each
		// sum given as a decimal string.
		Arrays.sort(rows, (a, b) -> a[0].compareTo(b[0]));
		assertArrayEquals(new String[][] { { "Austin", "20.0" }, { "Chennai", "15.0" } }, rows);
	}

	/**
	 * Sums Sales by the given dimension under the criteria and returns the rows sorted by their
	 * first cell; with no criteria the varargs pass an empty array.
	 */
	private String[][] sumOfSales(Dimension dimension, Criteria... criteria) throws Exception {
		Measure sales = column(new Measure(), 1L, 104L, "Sales", "Sales", ColumnType.DECIMAL_NUMBER, Function.SUM);
		String[][] rows = ((DataRowWise) new SQLiteAnalyticsDataProvider().getData(new Dimension[] { dimension }, new Measure[] { sales }, criteria, dbDetails, null)).getData();
		Arrays.sort(rows, (a, b) -> a[0].compareTo(b[0]));
		return rows;
	}

	/**
	 * Epoch milliseconds, as a decimal string, of midnight UTC on the first day of the month;
	 * start(2024, 1) is the key the assertions expect for 2024 under YEAR.
	 */
	private static String start(int year, int month) {
		return String.valueOf(LocalDate.of(year, month, 1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
	}

	/**
	 * Dates (text or epoch milliseconds) are grouped by the start of their month or year, a criterion
	 * on a month matches the text dates of that month, and a number under RANGE is grouped by its
	 * bucket (about five buckets of a round width over the column's values, 3 to 40 here).
	 */
	@Test
	public void datesAreGroupedByTheirPeriodAndNumbersByTheirRange() throws Exception {
		// Order Date has no declared type, so SQLite keeps text dates and an integer epoch value
		// side by side in it.
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + DB_FILE.getPath()); Statement statement = connection.createStatement()) {
			statement.execute("drop table \"Sales\"");
			statement.execute("create table \"Sales\" (\"Order Date\", \"Sales\" real, \"Quantity\" integer)");
			// The third row is 10 January 2025 UTC: the start of January plus 9 days of 86,400,000
			// ms.
			insert(connection, "insert into \"Sales\" values (?, ?, ?)", new Object[][] { { "2024-03-05", 10, 3 }, { "2024-03-20", 20, 12 },
					{ Long.parseLong(start(2025, 1)) + 9 * 86400000L, 5, 40 } });
		}
		Dimension month = column(new Dimension(), 1L, 103L, "Sales", "Order Date", ColumnType.DATE, Function.ABS_MONTH);
		// Both March 2024 text dates fall under the March key, 10 + 20 = 30.0; the epoch row falls
		// under January 2025.
		assertArrayEquals(new String[][] { { start(2024, 3), "30.0" }, { start(2025, 1), "5.0" } }, sumOfSales(month));
		Dimension year = column(new Dimension(), 1L, 103L, "Sales", "Order Date", ColumnType.DATE, Function.YEAR);
		assertArrayEquals(new String[][] { { start(2024, 1), "30.0" }, { start(2025, 1), "5.0" } }, sumOfSales(year));

		Criteria march = column(new Criteria(), 1L, 103L, "Sales", "Order Date", ColumnType.DATE, Function.ABS_MONTH);
		march.setCriteriaType(CriteriaType.INDIVIDUAL_VALUES);
		march.setCriteriaValue(new String[] { start(2024, 3) });
		march.setCriteriaInclusion(Boolean.TRUE);
		// Only the March 2024 rows pass the month criterion, so the January 2025 row drops out.
		assertArrayEquals(new String[][] { { start(2024, 3), "30.0" } }, sumOfSales(month, march));

		Dimension quantity = column(new Dimension(), 1L, 105L, "Sales", "Quantity", ColumnType.NUMBER, Function.RANGE);
		// Quantities 3, 12 and 40 land in buckets 10 wide that start at multiples of 10; buckets
		// 20 - 29 and 30 - 39 hold no rows and are absent.
		assertArrayEquals(new String[][] { { "0 - 9", "10.0" }, { "10 - 19", "20.0" }, { "40 - 49", "5.0" } }, sumOfSales(quantity));
	}

	/**
	 * Builds an included criterion on one Sales column with function ACTUAL and a single value.
	 */
	private Criteria criterion(long columnID, String columnName, ColumnType type, CriteriaType criteriaType, String value) {
		Criteria criterion = column(new Criteria(), 1L, columnID, "Sales", columnName, type, Function.ACTUAL);
		criterion.setCriteriaType(criteriaType);
		criterion.setCriteriaValue(new String[] { value });
		criterion.setCriteriaInclusion(Boolean.TRUE);
		return criterion;
	}

	/**
	 * A year, a quarter, a one-string date range, a month of every year and a bucket of a RANGE
	 * number keep the rows of the period or bucket they name.
	 */
	@Test
	public void periodsAndBucketsKeepTheirRows() throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + DB_FILE.getPath()); Statement statement = connection.createStatement()) {
			statement.execute("drop table \"Sales\"");
			statement.execute("create table \"Sales\" (\"Order Date\", \"Sales\" real, \"Quantity\" integer)");
			// Dates 5 March 2024, 20 April 2024, 31 March 2025 and 10 January 2025, with sales 10,
			// 20, 40 and 5 and quantities 3, 12, 19 and 40.
			insert(connection, "insert into \"Sales\" values (?, ?, ?)", new Object[][] { { "2024-03-05", 10, 3 }, { "2024-04-20", 20, 12 }, { "2025-03-31", 40, 19 },
					{ Long.parseLong(start(2025, 1)) + 9 * 86400000L, 5, 40 } });
		}
		Dimension year = column(new Dimension(), 1L, 103L, "Sales", "Order Date", ColumnType.DATE, Function.YEAR);
		// 2025 keeps the March 2025 row (40) and the January 2025 epoch row (5), 45.0.
		assertArrayEquals(new String[][] { { start(2025, 1), "45.0" } }, sumOfSales(year, criterion(103L, "Order Date", ColumnType.DATE, CriteriaType.YEAR, "2025")));
		// Q2 2024 runs April to June, so only the 20 April row stays.
		assertArrayEquals(new String[][] { { start(2024, 1), "20.0" } }, sumOfSales(year, criterion(103L, "Order Date", ColumnType.DATE, CriteriaType.ABS_QUARTER, "Q2 2024")));
		// Both ends of the range are kept: 5 March and 20 April pass, 10 + 20 = 30.0.
		assertArrayEquals(new String[][] { { start(2024, 1), "30.0" } },
				sumOfSales(year, criterion(103L, "Order Date", ColumnType.DATE, CriteriaType.RANGE, "05 Mar 2024 00:00:00 to 20 Apr 2024 23:59:59")));
		// Mar matches March of 2024 and of 2025, each summed under its own year.
		assertArrayEquals(new String[][] { { start(2024, 1), "10.0" }, { start(2025, 1), "40.0" } }, sumOfSales(year, criterion(103L, "Order Date", ColumnType.DATE, CriteriaType.MONTH, "Mar")));
		// 10 - 19 keeps quantities 12 and 19; 19 shows that an integer bucket keeps its upper
		// bound.
		assertArrayEquals(new String[][] { { start(2024, 1), "20.0" }, { start(2025, 1), "40.0" } }, sumOfSales(year, criterion(105L, "Quantity", ColumnType.NUMBER, CriteriaType.RANGE, "10 - 19")));
		// A decimal bucket ends before its upper bound, which starts the next bucket: 20 is in "20 - 30".
		assertArrayEquals(new String[][] { { start(2024, 1), "10.0" } }, sumOfSales(year, criterion(104L, "Sales", ColumnType.CURRENCY, CriteriaType.RANGE, "10 - 20")));
	}

	/**
	 * A value at the lower bound of a bucket of a fractional width is in that bucket, as the
	 * bucket's criterion keeps it (0.6 / 0.2 is 2.9999999999999996 in floating point).
	 */
	@Test
	public void aValueAtTheLowerBoundOfAFractionalBucketIsInThatBucket() throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + DB_FILE.getPath()); Statement statement = connection.createStatement()) {
			statement.execute("drop table \"Sales\"");
			statement.execute("create table \"Sales\" (\"Sales\" real, \"Discount\" real)");
			// Discounts 0, 0.6, 0.7 and 1 carry sales 1, 2, 4 and 8.
			insert(connection, "insert into \"Sales\" values (?, ?)", new Object[][] { { 1, 0 }, { 2, 0.6 }, { 4, 0.7 }, { 8, 1 } });
		}
		Dimension discount = column(new Dimension(), 1L, 107L, "Sales", "Discount", ColumnType.DECIMAL_NUMBER, Function.RANGE);
		// Buckets here are 0.2 wide: 0.6 and 0.7 share 0.6 - 0.8 (2 + 4 = 6.0), and 1 opens 1.0 -
		// 1.2 instead of closing the bucket before it.
		assertArrayEquals(new String[][] { { "0.0 - 0.2", "1.0" }, { "0.6 - 0.8", "6.0" }, { "1.0 - 1.2", "8.0" } }, sumOfSales(discount));
		// The criterion for that bucket keeps exactly the rows the grouping put in it.
		assertArrayEquals(new String[][] { { "0.6 - 0.8", "6.0" } }, sumOfSales(discount, criterion(107L, "Discount", ColumnType.DECIMAL_NUMBER, CriteriaType.RANGE, "0.6 - 0.8")));
	}

	/**
	 * A relative date, as a complex question writes it ("last 3 month"), keeps the days its
	 * standard criteria name (from three months ago to today), whatever its type.
	 */
	@Test
	public void aRelativeDateKeepsTheDaysOfItsStandardCriteria() throws Exception {
		LocalDate today = LocalDate.now(ZoneOffset.UTC);
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + DB_FILE.getPath()); Statement statement = connection.createStatement()) {
			statement.execute("drop table \"Sales\"");
			statement.execute("create table \"Sales\" (\"Order Date\", \"Sales\" real)");
			// Rows are today (10), 200 days ago (20) and midnight UTC three months ago in epoch
			// milliseconds (5); 200 days lies beyond three months, so 10 + 5 = 15.0 should remain.
			insert(connection, "insert into \"Sales\" values (?, ?)", new Object[][] { { today.toString(), 10 }, { today.minusDays(200).toString(), 20 },
					{ today.minusMonths(3).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(), 5 } });
		}
		// The bounds are given as year, month and day: the start three months before today, the
		// end today, and the start-day row must count.
		DateRangeCriteria days = new DateRangeCriteria();
		days.setStartDate(new DateIndvCriteria(today.minusMonths(3).getYear(), today.minusMonths(3).getMonthValue(), today.minusMonths(3).getDayOfMonth()));
		days.setEndDate(new DateIndvCriteria(today.getYear(), today.getMonthValue(), today.getDayOfMonth()));
		DateCriteria lastThreeMonths = new DateCriteria();
		lastThreeMonths.addDateRangeCriteria(days);
		Criteria relative = criterion(103L, "Order Date", ColumnType.DATE, CriteriaType.MONTH, "last 3 month");
		relative.setFunction(Function.RELATIVE);
		relative.setStandardCriteria(lastThreeMonths);
		Measure sales = column(new Measure(), 1L, 104L, "Sales", "Sales", ColumnType.DECIMAL_NUMBER, Function.SUM);
		// With no dimension the result is a single row holding the overall sum.
		assertArrayEquals(new String[][] { { "15.0" } }, ((DataRowWise) new SQLiteAnalyticsDataProvider().getData(null, new Measure[] { sales }, new Criteria[] { relative }, dbDetails, null)).getData());
	}

	@Test
	public void aColumnTheTableLacksIsAnError() {
		// Product, column 102, is in the data model but not among the columns writeTables creates.
		Dimension product = column(new Dimension(), 1L, 102L, "Sales", "Product", ColumnType.PLAIN, Function.ACTUAL);
		Measure sales = column(new Measure(), 1L, 104L, "Sales", "Sales", ColumnType.DECIMAL_NUMBER, Function.SUM);
		// fail throws an AssertionError, which the NLPException catch does not take, so a call
		// that raises no error still fails the test.
		try {
			new SQLiteAnalyticsDataProvider().getData(new Dimension[] { product }, new Measure[] { sales }, null, dbDetails, null);
			fail("Product is not a column of the SQLite table");
		} catch (NLPException e) {
			// The error must carry the data-fetch code, not just be any NLPException.
			assertEquals(ComputationEngineExceptions.GET_DATA_EXCEPTION, e.getErrorCode());
		}
	}
}
