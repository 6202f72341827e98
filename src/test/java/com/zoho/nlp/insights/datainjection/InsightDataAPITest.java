/*
 * Runs InsightDataAPI end to end against a SQLite report file. setUp creates an empty Sales table
 * in file "1" and points the resource paths at the demo home. It also builds an InsightMeta with a
 * Region dimension and a summed Sales measure. Each test fills the report, calls createTable
 * before insertData, and reads the insight table back through the data provider's connection.
 * Together the tests cover per-region sums, quoted and null cells, an empty report, and a single
 * yearly row.
 */
package com.zoho.nlp.insights.datainjection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightService;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.inmemory.sqlite.SQLiteDBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.threadlocal.InsightThreadLocal;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.raz.RAZResource;
import com.zoho.nlp.raz.util.RAZConstants;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The report is the Sales table of the demo data model (home/demo/datamodel.xml): its columns are
 * read from the model by their ids, and the data provider reads the rows from the SQLite file named
 * by the database id.
 */
public class InsightDataAPITest {

    /**
     * The file name "1" matches the database id passed to DBDetails, which is how the provider
     * finds the file.
     */
    private File report;
    private DBDetails<Long> dbDetails;
    private DescriptiveIOConf configuration;
    private SQLiteDBProp dbProp;
    private InsightDimension region;
    private InsightMeasure sales;
    private InsightMeta meta;

    @Before
    public void setUp() throws Exception {
        // Thread-local state is set up before any engine call, and cleanAll in tearDown undoes it.
        InsightThreadLocal.init();
        RAZResource.basePath = "home";
        RAZConstants.demo_DM_XML_PATH = "home/demo/datamodel.xml";
        report = new File("1");
        // Deleting first gives each test a fresh file. If an old file survived, the create table
        // below would fail because the table would already exist.
        report.delete();
        // This connection is closed before the data provider opens its own connection on the same
        // file.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + report.getPath());
                Statement statement = connection.createStatement()) {
            statement.executeUpdate("create table \"Sales\" (\"Region\" text, \"Sales\" real)");
        }
        dbDetails = new DBDetails<>(1L);
        configuration = new DescriptiveIOConf(InsightService.DEFAULT, "en", "IN", TimeZone.getTimeZone("UTC"));
        dbProp = new SQLiteDBProp(dbDetails, configuration, null);
        // Column ids 101 and 104 are read from the data model. ACTUAL groups by the raw region,
        // and SUM adds up the sales.
        region = new InsightDimension(1L, 1L, 101L, "Sales", "Region", ColumnType.PLAIN, Function.ACTUAL);
        sales = new InsightMeasure(1L, 1L, 104L, "Sales", "Sales", ColumnType.DECIMAL_NUMBER, Function.SUM);
        meta = new InsightMeta();
        meta.setDimensions(new InsightDimension[] {region});
        meta.setMeasures(new InsightMeasure[] {sales});
    }

    @After
    public void tearDown() throws Exception {
        // The provider's connection is closed first, so the file is no longer held open when it is
        // deleted.
        dbProp.getConnection().close();
        report.delete();
        InsightThreadLocal.cleanAll();
    }

    @Test
    public void reportRowsAreAggregatedIntoTheInsightTable() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + report.getPath());
                Statement statement = connection.createStatement()) {
            // Expected totals: East 10 + 5 = 15, West 7.
            statement.executeUpdate("insert into \"Sales\" values ('East', 10), ('East', 5), ('West', 7)");
        }
        InsightDataAPI insightDataAPI = new InsightDataAPI(dbProp);

        // createTable must come before insertData, which fills that table.
        assertTrue(insightDataAPI.createTable(meta));
        assertTrue(insightDataAPI.insertData(meta, dbDetails, configuration, null));
        // A report that has rows leaves the meta usable; the empty-report test below shows the
        // opposite case.
        assertFalse(meta.isMetaBlackListed());

        // A TreeMap sorts by region, so the string compared below does not depend on the order
        // rows come back.
        Map<String, Double> salesByRegion = new TreeMap<>();
        // INSIGHT_FORECASTED_HEADER is a column that insertData adds next to the report's columns.
        String query = "select " + region.getDBColumnName() + ", " + sales.getDBColumnName() + ", INSIGHT_FORECASTED_HEADER from " + meta.getTableName();
        try (Statement statement = dbProp.getConnection().createStatement(); ResultSet rs = statement.executeQuery(query)) {
            while (rs.next()) {
                salesByRegion.put(rs.getString(1), rs.getDouble(2));
                // Report rows are actual values, not forecasts.
                assertEquals("0", rs.getString(3));
            }
        }
        // Each region appears once, with its rows summed.
        assertEquals("{East=15.0, West=7.0}", salesByRegion.toString());
        assertTrue(insightDataAPI.dropTable(meta.getTableName()));
    }

    @Test
    public void cellsAreStoredAsTheyCameWithAMissingValueAsNull() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + report.getPath());
                Statement statement = connection.createStatement()) {
            // The doubled quote is SQL escaping for the single name O'Neil. Its sales value is
            // NULL.
            statement.executeUpdate("insert into \"Sales\" values ('East', 10), ('O''Neil', null)");
        }
        InsightDataAPI insightDataAPI = new InsightDataAPI(dbProp);

        assertTrue(insightDataAPI.createTable(meta));
        assertTrue(insightDataAPI.insertData(meta, dbDetails, configuration, null));

        Map<String, String> salesByRegion = new TreeMap<>();
        String query = "select " + region.getDBColumnName() + ", " + sales.getDBColumnName() + " from " + meta.getTableName();
        try (Statement statement = dbProp.getConnection().createStatement(); ResultSet rs = statement.executeQuery(query)) {
            while (rs.next()) {
                // getString returns null for a NULL cell, so a missing value shows as null in the
                // map.
                salesByRegion.put(rs.getString(1), rs.getString(2));
            }
        }
        // A quote is kept as it is, and the missing sales stay missing rather than repeating East's.
        assertEquals("{East=10.0, O'Neil=null}", salesByRegion.toString());
    }

    @Test
    public void aReportWithoutRowsBlacklistsTheMeta() throws Exception {
        // Nothing is inserted, so the report has no rows.
        InsightDataAPI insightDataAPI = new InsightDataAPI(dbProp);

        assertTrue(insightDataAPI.createTable(meta));
        assertTrue(insightDataAPI.insertData(meta, dbDetails, configuration, null));
        // insertData still reports success, but it flags the meta as blacklisted.
        assertTrue(meta.isMetaBlackListed());
    }

    @Test
    public void aSingleRowByDateWithoutCriteriaIsInserted() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + report.getPath());
                Statement statement = connection.createStatement()) {
            statement.executeUpdate("drop table \"Sales\"");
            // The table is rebuilt with an integer Order Date column that holds epoch
            // milliseconds.
            statement.executeUpdate("create table \"Sales\" (\"Order Date\" integer, \"Region\" text, \"Sales\" real)");
            // The two dates are 86,400,000 ms apart, one day, so they share a year.
            statement.executeUpdate("insert into \"Sales\" values (1672531200000, 'East', 10), (1672617600000, 'East', 5)");
        }
        InsightDimension orderDate = new InsightDimension(1L, 1L, 103L, "Sales", "Order Date", ColumnType.DATE, Function.YEAR);
        // Order Date replaces Region, so rows are grouped by year alone.
        meta.setDimensions(new InsightDimension[] {orderDate});
        InsightDataAPI insightDataAPI = new InsightDataAPI(dbProp);

        assertTrue(insightDataAPI.createTable(meta));
        // One row (the year 2023) and no criteria: there is no finer date level to fetch.
        assertTrue(insightDataAPI.insertData(meta, dbDetails, configuration, null));
        assertFalse(meta.isMetaBlackListed());
        try (Statement statement = dbProp.getConnection().createStatement();
                ResultSet rs = statement.executeQuery("select " + sales.getDBColumnName() + " from " + meta.getTableName())) {
            // There is exactly one row, and its value is 10 + 5 = 15.
            assertTrue(rs.next());
            assertEquals(15d, rs.getDouble(1), 1e-9);
            assertFalse(rs.next());
        }
    }
}
