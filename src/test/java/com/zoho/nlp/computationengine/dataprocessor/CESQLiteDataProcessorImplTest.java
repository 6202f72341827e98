/*
 * Loads six sales rows into an in-memory SQLite table and queries them back through
 * CESQLiteDataProcessorImpl. The queries cover sums per month with a filter, month keys with an
 * excluding filter, each region's share of the total, and dropping the ongoing month. Setup runs
 * once per test and inserts the rows through InmemoryDataHandler. It registers the table and its
 * Meta in a CEInmemoryDataCache held by the config that every query receives. Each test opens its
 * own connection and closes it afterwards, so a row one test inserts never reaches another.
 */
package com.zoho.nlp.computationengine.dataprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.InmemoryDataProcessorConfig;
import com.zoho.nlp.computationengine.data.ColumnType;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.datahandler.InmemoryDataHandler;
import com.zoho.nlp.computationengine.datahandler.SQLiteDBProperties;
import com.zoho.nlp.computationengine.datahandler.SQLiteUtil;
import com.zoho.nlp.computationengine.dataprocessor.util.CEdatefunctions;
import com.zoho.nlp.computationengine.dataprocessor.util.FilterColumn;
import com.zoho.nlp.computationengine.dataprocessor.util.FilterType;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryColumn;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryData;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryRowData;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.computationengine.helper.CEInmemoryDataCache;
import com.zoho.nlp.data.DataRowWise;
import com.zoho.nlp.insights.trace.InsightsTracer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Sales rows loaded into an in-memory SQLite table and read back grouped by month and region. The
 * table holds the days; the month grouping happens in the query.
 */
public class CESQLiteDataProcessorImplTest {

    /**
     * The Meta built in setup lists month and region as dimensions and sales as the measure, and
     * each row array follows that order: date, region, amount.
     */
    private final ComputationDimension region = new ComputationDimension(1L, 1L, 2L, "Sales", "Region", ColumnType.PLAIN, Function.ACTUAL);
    private final ComputationMeasure sales = new ComputationMeasure(1L, 1L, 3L, "Sales", "Amount", ColumnType.NUMBER, Function.SUM, null);
    private final ComputationDimension month = new ComputationDimension(1L, 1L, 1L, "Sales", "Date", ColumnType.DATE, Function.ABS_MONTH);

    private Connection connection;
    private SQLiteDBProperties properties;
    private CESQLiteDataProcessorImpl processor;
    private InmemoryDataProcessorConfig config;

    @Before
    public void load() throws Exception {
        // An in-memory SQLite database lives only as long as this connection, so closing it in
        // close() throws the table away.
        connection = DriverManager.getConnection("jdbc:sqlite::memory:");
        // SQLite user-defined functions belong to a connection, so they are added here before the
        // connection is wrapped in properties and queried.
        SQLiteUtil.addUserDefinedFunctions(connection);
        properties = new SQLiteDBProperties(connection);
        Meta meta = new Meta(new ComputationMeasure[] {sales}, new ComputationDimension[] {month, region}, null);
        DataRowWise rows = new DataRowWise();
        // Expected totals: East is 100 + 50 = 150 in January and 70 in February, and West is 30 in
        // January and 20 in March. That makes East 220 overall, West 50, and 270 in all.
        rows.addData(new String[] {day(2024, 1, 5), "East", "100"});
        rows.addData(new String[] {day(2024, 1, 20), "East", "50"});
        rows.addData(new String[] {day(2024, 1, 9), "West", "30"});
        rows.addData(new String[] {day(2024, 2, 1), "East", "70"});
        rows.addData(new String[] {day(2024, 3, 31), "West", "20"});
        // The empty amount is March's only East value, and the first test expects its sum to come
        // back as null.
        rows.addData(new String[] {day(2024, 3, 2), "East", ""});
        InmemoryDataHandler handler = new InmemoryDataHandler();
        handler.createTable(properties, "Sales_T", meta);
        handler.insertData(properties, "Sales_T", meta.getDimensions(), meta.getMeasures(), rows);

        CEInmemoryDataCache cache = new CEInmemoryDataCache();
        cache.addDataInMetaTableMap(meta, "Sales_T");
        config = new InmemoryDataProcessorConfig();
        config.setMeta(meta);
        config.setcEDataCache(cache);
        // The UTC zone matches day(), so a month grouped in the query starts at the same midnight
        // that day() yields for the first of the month.
        config.setcNEngineConfiguration(new CEConfiguration(null, TimeZone.getTimeZone("UTC")));
        processor = new CESQLiteDataProcessorImpl(properties, new InsightsTracer());
    }

    @After
    public void close() throws Exception {
        connection.close();
    }

    /**
     * Returns the epoch milliseconds of UTC midnight as a string, the form the date column is
     * loaded in; for example, day(2024, 1, 1) is midnight of 1 January 2024.
     */
    private static String day(int year, int month, int day) {
        return String.valueOf(LocalDate.of(year, month, day).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
    }

    /**
     * Selects SUM(amount) and the date grouped to its month, grouped by that month; where may be
     * null to query every row.
     */
    private QueryData monthlySales(FilterColumn[] where) throws Exception {
        QueryColumn amount = new QueryColumn(sales, QueryFunction.SUM);
        // The month column's functions come from SQLiteUtil.getDateGrpFunctions, while callers
        // read results through a new QueryColumn on the same dimension with ABS_MONTH. Both must
        // resolve to the same alias for the lookup to work.
        QueryColumn period = new QueryColumn(month, SQLiteUtil.getDateGrpFunctions(month, QueryFunction.ACTUAL));
        return processor.getQueryData(new QueryColumn[] {amount, period}, new QueryColumn[] {period}, 2, Sort.ASCENDING, where, null, null, config);
    }

    /**
     * Collects one value per result row, in row order, read by the column's alias; a null value
     * stays in the list as null.
     */
    private static List<String> column(QueryData data, QueryColumn column) {
        List<String> values = new ArrayList<>();
        for (QueryRowData row : data.getSQLRowData()) {
            values.add(row.getData(column.getDBAliasColName()).getValue());
        }
        return values;
    }

    @Test
    public void sumsPerMonthStartInMillisForOneRegion() throws Exception {
        // Filtering on East removes West's 30 and 20, leaving three months of East rows.
        FilterColumn<String> east = new FilterColumn<>(region, FilterType.EQUAL, QueryFunction.ACTUAL);
        east.addFilterData("East");
        QueryData data = monthlySales(new FilterColumn[] {east});
        QueryColumn period = new QueryColumn(month, new QueryFunction[] {QueryFunction.ABS_MONTH});
        // Without formatting, each period comes back as the millis of its month's first day, so 5
        // and 20 January both fall under day(2024, 1, 1).
        assertEquals(Arrays.asList(day(2024, 1, 1), day(2024, 2, 1), day(2024, 3, 1)), column(data, period));
        // March holds only an empty amount, which is stored as null and sums to null.
        assertEquals(Arrays.asList("150", "70", null), column(data, new QueryColumn(sales, QueryFunction.SUM)));
    }

    @Test
    public void formattedDatesGiveMonthKeysAndNotEqualDropsAPeriod() throws Exception {
        // With date formatting on, the month comes back as a yyyyMM key such as "202401" instead
        // of millis.
        config.setFormatDateColumn(true);
        FilterColumn<String> notFebruary = new FilterColumn<>(month, FilterType.NOT_EQUAL, new QueryFunction[] {QueryFunction.ABS_MONTH});
        // The filter value is the February month start, compared against the month value of each
        // row, so both January rows and both March rows stay.
        notFebruary.addFilterData(day(2024, 2, 1));
        QueryData data = monthlySales(new FilterColumn[] {notFebruary});
        QueryColumn period = new QueryColumn(month, new QueryFunction[] {QueryFunction.ABS_MONTH});
        assertEquals(Arrays.asList("202401", "202403"), column(data, period));
        // With both regions, January is 100 + 50 + 30 = 180. March holds 20 plus an empty amount,
        // and SQL SUM skips the null, giving 20.
        assertEquals(Arrays.asList("180", "20"), column(data, new QueryColumn(sales, QueryFunction.SUM)));
    }

    @Test
    public void concentrationGivesEachRegionsShareLargestFirst() throws Exception {
        QueryColumn amount = new QueryColumn(sales, QueryFunction.SUM);
        QueryColumn regionColumn = new QueryColumn(region, QueryFunction.ACTUAL);
        // The share is each region's sum divided by the total of all regions: East gives 220 / 270
        // * 100, about 81.48, and sorts ahead of West at 50 / 270.
        QueryData data = processor.getMeasureConcentration(amount, regionColumn, new ArrayList<>(), null, config, config.getcNEngineConfiguration());
        QueryRowData[] rows = data.getSQLRowData();
        assertEquals(2, rows.length);
        assertEquals("East", rows[0].getData(regionColumn.getDBAliasColName()).getValue());
        assertEquals(220.0 / 270 * 100, Double.parseDouble(rows[0].getData("concentration").getValue()), 1e-9);
        // Every row carries the same overall total, so reading it from the second row checks that
        // it is not only on the first.
        assertEquals("270", rows[1].getData("totalMeasureSum").getValue());
    }

    @Test
    public void ongoingMonthIsLeftOutOnlyWhenItIsTheLatest() throws Exception {
        List<FilterColumn> filters = new ArrayList<>();
        // The latest data is March 2024, which is not the current month, so no ongoing month
        // exists: the call returns false and adds no filter.
        assertFalse(CEdatefunctions.addFilterInfoForExclOngDate(config.getcNEngineConfiguration(), month, processor, filters, config));
        assertEquals(0, filters.size());

        DataRowWise today = new DataRowWise();
        // A row dated now opens a fourth month group, which is the current and latest month.
        today.addData(new String[] {String.valueOf(System.currentTimeMillis()), "East", "5"});
        new InmemoryDataHandler().insertData(properties, "Sales_T", config.getMeta().getDimensions(), config.getMeta().getMeasures(), today);
        assertEquals(4, monthlySales(null).getSQLRowData().length);
        // Now the latest month is ongoing, so the call adds a filter to the same list, and that
        // filter drops the fourth group.
        assertTrue(CEdatefunctions.addFilterInfoForExclOngDate(config.getcNEngineConfiguration(), month, processor, filters, config));
        assertEquals(3, monthlySales(filters.toArray(new FilterColumn[0])).getSQLRowData().length);
    }

    @Test
    public void noSelectColumnsGiveNoResult() throws Exception {
        // With no select columns the processor returns null instead of running a query.
        assertNull(processor.getQueryData(null, null, null, null, null, null, null, config));
    }
}
