/*
 * Runs ComputationEngine end to end against SQLite tables in one shared in-memory database. Each
 * series is built by formula, so the expected forecasts, outliers, seasons, trends, correlations
 * and growth totals can be worked out by hand. loadSales creates the common tables and selects the
 * SQLite data provider through a system property before any test runs. Other tests add their own
 * tables, through allRegionTable or plain inserts, on the same class-wide connection. Each test
 * gets a fresh engine from engine(), which reaches the data only through DB_URL, and asserts on
 * the engine's result objects.
 */
package com.zoho.nlp.computationengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.analytics.data.AnalyticsDataProviderFactory;
import com.zoho.nlp.analytics.data.SQLiteAnalyticsDataProvider;
import com.zoho.nlp.computationengine.configuration.AbsoluteWeekDisplayType;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.CorrelationConfiguration;
import com.zoho.nlp.computationengine.configuration.ForecastConfiguration;
import com.zoho.nlp.computationengine.configuration.GrowthConfiguration;
import com.zoho.nlp.computationengine.configuration.OutlierConfiguration;
import com.zoho.nlp.computationengine.configuration.TimeSeriesAPIImplementation;
import com.zoho.nlp.computationengine.configuration.TimeSeriesConfiguration;
import com.zoho.nlp.computationengine.configuration.TrendConfiguration;
import com.zoho.nlp.computationengine.configuration.WeekConfiguration;
import com.zoho.nlp.computationengine.data.ColumnType;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.computationengine.params.CategoryConcentrationParams;
import com.zoho.nlp.computationengine.params.CategoryTimeOverTimeGrowthParams;
import com.zoho.nlp.computationengine.params.CorrelationParams;
import com.zoho.nlp.computationengine.params.ForecastParams;
import com.zoho.nlp.computationengine.params.OutlierParams;
import com.zoho.nlp.computationengine.params.SeasonalityParams;
import com.zoho.nlp.computationengine.params.TimeOverTimeGrowthParams;
import com.zoho.nlp.computationengine.params.TimeSeriesParams;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.insights.timeseries.ForecastData;
import com.zoho.nlp.insights.timeseries.ForecastResult;
import com.zoho.nlp.insights.trend.TrendType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.IntToDoubleFunction;
import java.util.function.IntToLongFunction;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Monthly sales (24 months, a yearly season, an upward trend, one spike) of two regions, with the
 * quantity sold, in a SQLite database; the computation engine reads them through the SQLite data
 * provider.
 */
public class ComputationEngineTest {

    /**
     * mode=memory with cache=shared lets every connection opened on this URL, the data provider's
     * included, see the same tables.
     */
    private static final String DB_URL = "jdbc:sqlite:file:cetest?mode=memory&cache=shared";
    /**
     * Row index counted from the first January, so monthStart(17) is a June.
     */
    private static final int SPIKE_MONTH = 17;
    /**
     * UTC puts the engine's month boundaries on the same UTC midnights that monthStart produces.
     */
    private static final CEConfiguration CONF = new CEConfiguration(null, TimeZone.getTimeZone("UTC"));
    // Kept open for the whole class: the shared in-memory database lives as long as a connection to it.
    private static Connection connection;

    /**
     * Base 1000, 20 more each month, a sine of amplitude 300 with a 12-month period, and 800 extra
     * at SPIKE_MONTH. For month 1: 1000 + 20 + 300 * sin(pi / 6) = 1170; for month 17: 1000 + 340
     * + 150 + 800 = 2290.
     */
    private static double sales(int month) {
        return 1000 + 20 * month + 300 * Math.sin(2 * Math.PI * month / 12) + (month == SPIKE_MONTH ? 800 : 0);
    }

    /**
     * Epoch milliseconds of UTC midnight on the first day of the month, month 0 being the first
     * January; the engine's results are keyed by these values as strings.
     */
    private static long monthStart(int month) {
        return LocalDate.of(2022, 1, 1).plusMonths(month).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    /**
     * The three tables share one schema: sales holds both regions for 24 months, short_sales four
     * East months, and flat_sales a constant 500 for 24 months.
     */
    @BeforeClass
    public static void loadSales() throws Exception {
        connection = DriverManager.getConnection(DB_URL);
        try (Statement statement = connection.createStatement()) {
            for (String table : new String[]{"sales", "short_sales", "flat_sales"}) {
                statement.execute("create table " + table + " (month integer, region text, amount real, quantity real)");
            }
        }
        try (PreparedStatement insert = connection.prepareStatement("insert into sales values (?, ?, ?, ?)");
                PreparedStatement insertShort = connection.prepareStatement("insert into short_sales values (?, 'East', ?, 1)");
                PreparedStatement insertFlat = connection.prepareStatement("insert into flat_sales values (?, 'East', 500, 1)")) {
            for (int month = 0; month < 24; month++) {
                // East sells 60%, West 40%; the quantity follows the sales with a small wobble.
                for (Object[] region : new Object[][]{{"East", 0.6}, {"West", 0.4}}) {
                    double share = (Double) region[1];
                    insert.setLong(1, monthStart(month));
                    insert.setString(2, (String) region[0]);
                    // The shares 0.6 and 0.4 add up to 1, so summing amount over both regions
                    // gives back sales(month).
                    insert.setDouble(3, sales(month) * share);
                    // The wobble (month % 3 - 1) * 2 cycles through -2, 0 and 2; for month 0, East
                    // gets (100 - 2) * 0.6 = 58.8.
                    insert.setDouble(4, (sales(month) / 10 + (month % 3 - 1) * 2) * share);
                    insert.addBatch();
                }
                insertFlat.setLong(1, monthStart(month));
                insertFlat.addBatch();
                // Only four months go to short_sales, too few for tooFewDatesGiveNoForecast to get
                // a forecast.
                if (month < 4) {
                    insertShort.setLong(1, monthStart(month));
                    insertShort.setDouble(2, sales(month));
                    insertShort.addBatch();
                }
            }
            insert.executeBatch();
            insertShort.executeBatch();
            insertFlat.executeBatch();
        }
        // AnalyticsDataProviderFactory reads this property to pick the provider, so it has to be
        // set before the first engine runs a query.
        System.setProperty(AnalyticsDataProviderFactory.RAZ_DATA_PROVIDER, SQLiteAnalyticsDataProvider.class.getName());
    }

    /** Creates the table with a row of region 'All' and quantity 1 for each of the rows' dates and amounts. */
    private static void allRegionTable(String table, int rows, IntToLongFunction date, IntToDoubleFunction amount) throws Exception {
        try (Statement statement = connection.createStatement()) {
            statement.execute("create table " + table + " (month integer, region text, amount real, quantity real)");
        }
        try (PreparedStatement insert = connection.prepareStatement("insert into " + table + " values (?, 'All', ?, 1)")) {
            for (int row = 0; row < rows; row++) {
                insert.setLong(1, date.applyAsLong(row));
                insert.setDouble(2, amount.applyAsDouble(row));
                insert.executeUpdate();
            }
        }
    }

    /**
     * Groups the month column by absolute month: one bucket per calendar month of each year.
     */
    private static ComputationDimension month(String table) {
        return new ComputationDimension(1L, 1L, 1L, table, "month", ColumnType.DATE, Function.ABS_MONTH);
    }

    /**
     * Sums the column, so the rows of several regions in one month add up.
     */
    private static ComputationMeasure measure(String table, String column) {
        return new ComputationMeasure(1L, 1L, 3L, table, column, ColumnType.DECIMAL_NUMBER, Function.SUM, null);
    }

    private static ComputationEngine engine() {
        // The data provider reads the database named by the id: the shared in-memory one.
        return new ComputationEngine(new DBDetails<>(DB_URL), null);
    }

    @Test
    public void salesSeries() throws Exception {
        ComputationEngine engine = engine();
        ComputationMeasure sales = measure("sales", "amount");
        ComputationDimension month = month("sales");

        // Three months past the data, rows 24 to 26, each allowed 2% of the formula value.
        ForecastResult forecast = engine.getForecast(new ForecastParams(sales, month, null, new ForecastConfiguration(3), CONF, null));
        ForecastData[] points = forecast.getResultSet();
        assertEquals(3, points.length);
        for (int h = 0; h < 3; h++) {
            // Forecast timestamps continue the monthly grid: month 24 is the January after the
            // data ends.
            assertEquals(monthStart(24 + h), (long) points[h].getTimestamp());
            // Without the spike, the next months are the trend plus the season of a year before.
            assertEquals(sales(24 + h), points[h].getPredictedValue(), sales(24 + h) * 0.02);
        }

        OutlierConfiguration outlierConfiguration = new OutlierConfiguration();
        outlierConfiguration.setApiImplementation(TimeSeriesAPIImplementation.DEFAULT);
        Outliers outliers = engine.getOutlier(new OutlierParams(sales, month, null, null, CONF, outlierConfiguration));
        assertTrue(outliers.getLowerAnomalies().isEmpty());
        // Only the spike month is flagged, and its actual value is the full sales(17), 2290 by the
        // formula.
        assertEquals(1, outliers.getUpperAnomalies().size());
        assertEquals(sales(SPIKE_MONTH), outliers.getUpperAnomalies().values().iterator().next().get("Actual"), 0.01);

        Trend trend = engine.getTrend(sales, month, null, new TrendConfiguration(TrendConfiguration.TrendScope.ZLABS_INSIGHTS), CONF);
        // The 20 added each month gives the uptrend despite the seasonal swings.
        assertEquals(TrendType.UPTREND, trend.getTrendType());

        // The sine repeats every 12 months, hence a season frequency of 12.
        assertEquals(Integer.valueOf(12), engine.getSeasonality(new SeasonalityParams(sales, month, null, CONF)).getSeasonFrequency());

        // In each region quantity is a tenth of amount plus a small wobble, so summed per month
        // the two measures correlate almost perfectly.
        Correlation correlation = engine.getCorrelation(new CorrelationParams(new ComputationMeasure[]{sales, measure("sales", "quantity")}, month, null, CONF, new CorrelationConfiguration()));
        assertTrue(correlation.getCorrelationValue() > 0.95);

        TimeOverTimeGrowth growth = engine.getTimeOverTimeGrowth(new TimeOverTimeGrowthParams(sales, month, null, CONF, new GrowthConfiguration(GrowthConfiguration.Period.MONTH)));
        Map<String, com.zoho.nlp.dataholder.Pair<String, String>> growthMap = growth.getCategoryGrowthMap();
        // The first month has no previous month, so its growth value is null.
        assertNull(growthMap.get(String.valueOf(monthStart(0))).getSecond());
        // Month 1 against month 0: (1170 - 1000) / 1000 * 100 = 17 percent.
        assertEquals((sales(1) - sales(0)) / sales(0) * 100, Double.parseDouble(growthMap.get(String.valueOf(monthStart(1))).getSecond()), 0.01);

        ComputationDimension region = new ComputationDimension(1L, 1L, 2L, "sales", "region", ColumnType.PLAIN, Function.ACTUAL);
        CategoryConcentration concentration = engine.getConcentration(new CategoryConcentrationParams(sales, region, null, CONF));
        // East holds 60% of every month, so it is the highest contributor.
        assertEquals("East", concentration.getHighestContributorCategory().getFirst());
    }

    /**
     * Visits from April 2022 to March 2025, 19% up every November and 17% down every March, with a
     * planted rise (July 2023) and a planted drop (January 2024): the sharp seasonal months are no
     * outliers, the planted ones are, and the seasonal highs are the Novembers.
     */
    @Test
    public void sharpSeasonalMonthsAreNoOutliers() throws Exception {
        // Factors are indexed by calendar month from January: index 10 (November) is +19% and
        // index 2 (March) -17%.
        double[] season = {0, -0.03, -0.17, -0.04, -0.02, 0, 0.01, 0.02, 0.03, 0.05, 0.19, 0.04};
        // A fixed seed keeps the noise, and so the expected outliers, the same on every run.
        java.util.Random noise = new java.util.Random(38);
        // Row m lies at monthStart(m + 3), so its calendar month is (m + 3) % 12. Row 15
        // (monthStart(18), a July) is raised by 30% and row 21 (monthStart(24), a January) cut by
        // 20%; amounts grow 0.4% a row, carry 1% noise and are rounded.
        allRegionTable("visits", 36, month -> monthStart(month + 3), month -> Math.round(1600 * (1 + 0.004 * month) * (1 + season[(month + 3) % 12]) * (1 + 0.01 * noise.nextGaussian())
                * (month == 15 ? 1.3 : month == 21 ? 0.8 : 1)));
        OutlierConfiguration outlierConfiguration = new OutlierConfiguration();
        outlierConfiguration.setApiImplementation(TimeSeriesAPIImplementation.DEFAULT);
        Outliers outliers = engine().getOutlier(new OutlierParams(measure("visits", "amount"), month("visits"), null, null, CONF, outlierConfiguration));
        assertEquals(java.util.Collections.singleton(String.valueOf(monthStart(18))), outliers.getUpperAnomalies().keySet());
        assertEquals(java.util.Collections.singleton(String.valueOf(monthStart(24))), outliers.getLowerAnomalies().keySet());
        Seasonality seasonality = engine().getSeasonality(new SeasonalityParams(measure("visits", "amount"), month("visits"), null, CONF));
        // monthStart(10) is the first November in the data, and so the first seasonal peak.
        assertEquals(String.valueOf(monthStart(10)), seasonality.getSeasonalPeaks()[0]);
    }

    /**
     * A florist's monthly revenue, January 2023 to November 2025, highest every December (x1.38)
     * and lowest every January (x0.65): the season names December and January, and the forecast
     * follows it, within 5% of the trend times the month's factor.
     */
    @Test
    public void aOneMonthPeakBesideAOneMonthLowIsTheSeasonOfTheForecast() throws Exception {
        // Rows start at monthStart(12), a January, so month % 12 is the calendar month from
        // January: 0.65 in January, 1.38 in December.
        double[] season = {0.65, 0.9, 1.0, 0.95, 1.02, 1.05, 0.98, 0.97, 1.0, 1.03, 1.1, 1.38};
        java.util.Random noise = new java.util.Random(12);
        allRegionTable("florist", 35, month -> monthStart(12 + month), month -> 5000 * (1 + 0.006 * month) * season[month % 12] * (1 + 0.02 * noise.nextGaussian()));
        Seasonality seasonality = engine().getSeasonality(new SeasonalityParams(measure("florist", "amount"), month("florist"), null, CONF));
        // Periods are numbered from 1: 12 is December and 1 is January.
        assertEquals(Integer.valueOf(12), seasonality.getHighPeriod());
        assertEquals(Integer.valueOf(1), seasonality.getLowPeriod());
        ForecastData[] points = engine().getForecast(new ForecastParams(measure("florist", "amount"), month("florist"), null, new ForecastConfiguration(3), CONF, null)).getResultSet();
        for (int h = 0; h < 3; h++) {
            // Row 35 + h continues the formula without noise; for h = 0, a December, 5000 * 1.21 *
            // 1.38 = 8349, with 5% allowed either way.
            double planted = 5000 * (1 + 0.006 * (35 + h)) * season[(35 + h) % 12];
            assertEquals(planted, points[h].getPredictedValue(), planted * 0.05);
        }
    }

    /**
     * Monthly revenue with a trend and 8% noise but no season: a season of six harmonics takes up
     * some of the noise, but counted with the coefficients it fitted it explains too little to be
     * kept, so no yearly season is found.
     */
    @Test
    public void monthlyNoiseHasNoSeason() throws Exception {
        java.util.Random noise = new java.util.Random(1);
        allRegionTable("noisy", 35, month -> monthStart(12 + month), month -> 5000 * (1 + 0.006 * month) * (1 + 0.08 * noise.nextGaussian()));
        // getSeasonality returns null when no season is kept.
        assertNull(engine().getSeasonality(new SeasonalityParams(measure("noisy", "amount"), month("noisy"), null, CONF)));
    }

    /**
     * Kilograms from April 2022 to March 2024 (each February seen twice), a sharp season, the
     * second February 15% down (a closed market): that February is the one outlier, and the first,
     * an ordinary one, is not taken for a rise.
     */
    @Test
    public void anAnomalyInAMonthSeenInTwoYearsStaysInItsYear() throws Exception {
        // Calendar factors from January: February is 0.8 and December 1.3.
        double[] season = {0.85, 0.8, 0.9, 0.95, 1.0, 1.02, 1.05, 1.05, 0.98, 0.97, 1.05, 1.3};
        java.util.Random noise = new java.util.Random(1);
        // Rows start at monthStart(3), an April; row 10 (monthStart(13)) is the first February and
        // row 22 (monthStart(25)) the second one, cut by 15%.
        allRegionTable("eel", 24, month -> monthStart(month + 3), month -> 800 * (1 + 0.004 * month) * season[(month + 3) % 12] * (1 + 0.015 * noise.nextGaussian()) * (month == 22 ? 0.85 : 1));
        OutlierConfiguration outlierConfiguration = new OutlierConfiguration();
        outlierConfiguration.setApiImplementation(TimeSeriesAPIImplementation.DEFAULT);
        Outliers outliers = engine().getOutlier(new OutlierParams(measure("eel", "amount"), month("eel"), null, null, CONF, outlierConfiguration));
        // No upper anomaly: the first February, with its ordinary value, is not flagged.
        assertTrue(outliers.getUpperAnomalies().isEmpty());
        assertEquals(java.util.Collections.singleton(String.valueOf(monthStart(25))), outliers.getLowerAnomalies().keySet());
    }

    /**
     * Revenue by quarter, Q2 2022 to Q4 2024 (11 quarters, the last holding one month of three),
     * 1.2% up a quarter, highest every Q4 and lowest every Q1: the quarterly season is kept, its
     * full profile fitted, and the trend rises instead of following the part-quarter down.
     */
    @Test
    public void elevenQuartersKeepTheirSeasonAndTheTrendRises() throws Exception {
        // Factors by quarter of the year: Q1 0.8, Q2 0.97, Q3 1.0, Q4 1.23.
        double[] season = {0.8, 0.97, 1.0, 1.23};
        java.util.Random noise = new java.util.Random(3);
        // Quarter q starts at monthStart(3 + 3q), so the first one is a Q2 and (q + 1) % 4 is its
        // quarter of the year counted from Q1. Row 10 (monthStart(33), a Q4) is divided by 3 to
        // hold one month's revenue; the trend is 1.2% a quarter.
        allRegionTable("quarters", 11, quarter -> monthStart(3 + 3 * quarter), quarter -> 100000 * (1 + 0.012 * quarter) * season[(quarter + 1) % 4] * (1 + 0.02 * noise.nextGaussian()) / (quarter == 10 ? 3 : 1));
        ComputationMeasure revenue = measure("quarters", "amount");
        // The same month column, grouped by absolute quarter.
        ComputationDimension quarter = new ComputationDimension(1L, 1L, 1L, "quarters", "month", ColumnType.DATE, Function.ABS_QUARTER);
        Seasonality seasonality = engine().getSeasonality(new SeasonalityParams(revenue, quarter, null, CONF));
        // monthStart(9) opens the first Q4 in the data and monthStart(12) the Q1 after it.
        assertEquals(String.valueOf(monthStart(9)), seasonality.getSeasonalPeaks()[0]);
        assertEquals(String.valueOf(monthStart(12)), seasonality.getSeasonalLows()[0]);
        Trend trend = engine().getTrend(revenue, quarter, null, new TrendConfiguration(TrendConfiguration.TrendScope.ZLABS_INSIGHTS), CONF);
        // The divided last quarter must not turn the trend down.
        assertEquals(TrendType.UPTREND, trend.getTrendType());
    }

    /**
     * A monthly time series asked in a time zone other than the machine's: the forecast months
     * start at midnight of that zone, as the months of the data do.
     */
    @Test
    public void forecastMonthsStartInTheRequestsTimeZone() throws Exception {
        // Kolkata is UTC+5:30, so its midnights fall 5.5 hours before the UTC ones.
        ZoneId kolkata = ZoneId.of("Asia/Kolkata");
        TimeSeries series = engine().getTimeSeries(new TimeSeriesParams(measure("sales", "amount"), month("sales"), new TimeSeriesConfiguration(
                new TrendConfiguration(TrendConfiguration.TrendScope.ZLABS_INSIGHTS), new ForecastConfiguration(3, TimeSeriesAPIImplementation.DEFAULT)),
                null, new CEConfiguration(null, TimeZone.getTimeZone(kolkata))));
        // Index 24 is the first point after the 24 data months of sales, and its first element is
        // the timestamp.
        Object[] firstForecast = series.getForecastResult().getDataPoints().get(0).getSecond().get(0).get(24);
        // Expected: midnight of the first forecast month in Kolkata, 5.5 hours before the UTC
        // monthStart(24).
        assertEquals(String.valueOf(LocalDate.of(2024, 1, 1).atStartOfDay(kolkata).toInstant().toEpochMilli()), String.valueOf(firstForecast[0]));
    }

    @Test
    public void tooFewDatesGiveNoForecast() throws Exception {
        // short_sales has four months, and getForecast returns null for it rather than an empty
        // result.
        ForecastResult forecast = engine().getForecast(new ForecastParams(measure("short_sales", "amount"), month("short_sales"), null, new ForecastConfiguration(3), CONF, null));
        assertNull(forecast);
    }

    @Test
    public void flatSeriesHasNoTrend() throws Exception {
        // flat_sales is 500 every month: a trend is still returned, typed FLAT.
        Trend trend = engine().getTrend(measure("flat_sales", "amount"), month("flat_sales"), null, new TrendConfiguration(TrendConfiguration.TrendScope.ZLABS_INSIGHTS), CONF);
        assertNotNull(trend);
        assertEquals(TrendType.FLAT, trend.getTrendType());
    }

    /**
     * Growth sorted by its rate, over 40 months: the first month, which has no growth, comes last
     * in both orders.
     */
    @Test
    public void growthSortedByRateEndsWithTheMonthWithoutGrowth() throws Exception {
        java.util.Random noise = new java.util.Random(5);
        // 40 months of 1000 to 1200 from a seeded Random, so the rates are random but repeatable.
        allRegionTable("monthly_visits", 40, month -> monthStart(month), month -> 1000 + 200 * noise.nextDouble());
        TimeOverTimeGrowth growth = engine().getTimeOverTimeGrowth(new TimeOverTimeGrowthParams(measure("monthly_visits", "amount"), month("monthly_visits"), null, CONF,
                new GrowthConfiguration(GrowthConfiguration.Period.MONTH)));
        for (com.zoho.nlp.computationengine.dataprocessor.util.Sort sort : new com.zoho.nlp.computationengine.dataprocessor.util.Sort[]{
                com.zoho.nlp.computationengine.dataprocessor.util.Sort.ASCENDING, com.zoho.nlp.computationengine.dataprocessor.util.Sort.DESCENDING}) {
            org.json.JSONArray periods = growth.toJSON(null, sort).getJSONArray("time_over_time_growth");
            assertEquals(40, periods.length());
            // The month without growth is entry 39, printed as "-" in place of a number; the
            // assertion message names the sort order.
            assertEquals(sort.toString(), "-", String.valueOf(periods.getJSONObject(39).get("growth_percentage")));
            // Only the pairs among entries 0 to 38 are compared, since entry 39 holds no number.
            for (int i = 1; i < 39; i++) {
                double previous = periods.getJSONObject(i - 1).getDouble("growth_percentage");
                double current = periods.getJSONObject(i).getDouble("growth_percentage");
                assertTrue(sort + " " + periods, sort == com.zoho.nlp.computationengine.dataprocessor.util.Sort.ASCENDING ? previous <= current : previous >= current);
            }
        }
    }

    /**
     * Orders of two channels, monthly from February 2023 to July 2025 (month m from 0: online
     * 100 + 10m, store 60 + 5m), grouped by year and by quarter: the totals are the months' ones.
     */
    @Test
    public void growthByQuarterAndYear() throws Exception {
        try (Statement statement = connection.createStatement()) {
            statement.execute("create table orders (month integer, channel text, amount real, quantity real)");
        }
        try (PreparedStatement insert = connection.prepareStatement("insert into orders values (?, ?, ?, 1)")) {
            // Month m lies at monthStart(13 + m), from a February to the July 29 months later; the
            // two channels together sell 160 + 15m.
            for (int m = 0; m < 30; m++) {
                for (Object[] channel : new Object[][]{{"Online", 100 + 10 * m}, {"Store", 60 + 5 * m}}) {
                    insert.setLong(1, monthStart(13 + m));
                    insert.setString(2, (String) channel[0]);
                    insert.setDouble(3, (Integer) channel[1]);
                    insert.executeUpdate();
                }
            }
        }
        ComputationMeasure orders = measure("orders", "amount");
        Map<String, com.zoho.nlp.dataholder.Pair<String, String>> years = engine().getTimeOverTimeGrowth(
                new TimeOverTimeGrowthParams(orders, month("orders"), null, CONF, new GrowthConfiguration(GrowthConfiguration.Period.YEAR))).getCategoryGrowthMap();
        // Three calendar years, m 0 to 10, 11 to 22 and 23 to 29: 11 * 160 + 15 * 55 = 2585, 12 *
        // 160 + 15 * 198 = 4890 and 7 * 160 + 15 * 182 = 3850, each keyed by its January.
        assertEquals(3, years.size());
        assertEquals(2585, Double.parseDouble(years.get(String.valueOf(monthStart(12))).getFirst()), 0.01);
        assertEquals(4890, Double.parseDouble(years.get(String.valueOf(monthStart(24))).getFirst()), 0.01);
        assertEquals(3850, Double.parseDouble(years.get(String.valueOf(monthStart(36))).getFirst()), 0.01);
        // A year's growth is its change against the previous year, in percent.
        assertEquals((4890 - 2585) * 100.0 / 2585, Double.parseDouble(years.get(String.valueOf(monthStart(24))).getSecond()), 0.01);
        assertEquals((3850 - 4890) * 100.0 / 4890, Double.parseDouble(years.get(String.valueOf(monthStart(36))).getSecond()), 0.01);

        Map<String, com.zoho.nlp.dataholder.Pair<String, String>> quarters = engine().getTimeOverTimeGrowth(
                new TimeOverTimeGrowthParams(orders, month("orders"), null, CONF, new GrowthConfiguration(GrowthConfiguration.Period.QUARTER))).getCategoryGrowthMap();
        // Four quarters in each of the first two years and three in the last make 11, and their
        // totals add up to the years' 11325.
        assertEquals(11, quarters.size());
        double total = 0;
        for (com.zoho.nlp.dataholder.Pair<String, String> quarter : quarters.values()) {
            total += Double.parseDouble(quarter.getFirst());
        }
        assertEquals(11325, total, 0.01);
        // The first quarter holds only m 0 and 1: 160 + 175 = 335; the next one, m 2 to 4, is 615.
        assertEquals(335, Double.parseDouble(quarters.get(String.valueOf(monthStart(12))).getFirst()), 0.01);
        assertEquals((615 - 335) * 100.0 / 335, Double.parseDouble(quarters.get(String.valueOf(monthStart(15))).getSecond()), 0.01);
        // The last quarter, monthStart(42), holds only m 29, 595, against 1695 for m 26 to 28.
        assertEquals((595 - 1695) * 100.0 / 1695, Double.parseDouble(quarters.get(String.valueOf(monthStart(42))).getSecond()), 0.01);

        ComputationDimension channel = new ComputationDimension(1L, 1L, 2L, "orders", "channel", ColumnType.PLAIN, Function.ACTUAL);
        // Growth per channel, limited to Online and Store: each channel gets its own yearly growth
        // map plus one summary value.
        Map<String, com.zoho.nlp.dataholder.Pair<TimeOverTimeGrowth, String>> channels = engine().getTimeOverTimeGrowth(new CategoryTimeOverTimeGrowthParams(orders, month("orders"), channel, null, CONF,
                new GrowthConfiguration(GrowthConfiguration.Period.YEAR), new CategoryConfiguration(channel, new String[]{"Online", "Store"}, null, false))).getCategoryWiseGrowthMap();
        // Store in the middle year: 12 * 60 + 5 * 198 = 1710.
        assertEquals(1710, Double.parseDouble(channels.get("Store").getFirst().getCategoryGrowthMap().get(String.valueOf(monthStart(24))).getFirst()), 0.01);
        // Online's yearly totals are 1650, 3180 and 2520; its summary value is the mean of its two
        // yearly growth rates.
        assertEquals(((3180 - 1650) * 100.0 / 1650 + (2520 - 3180) * 100.0 / 3180) / 2, Double.parseDouble(channels.get("Online").getSecond()), 0.01);
    }

    /**
     * Growth by week: each week is labelled by its first day (Sunday, the host's first day of the
     * week in home/conf/translation/date_properties.xml and without date settings), the week that
     * holds its rows: Monday 12 June 2023 is in the week of Sunday 11 June. A configuration whose
     * weeks start on Monday gets Monday weeks, and the next request on the thread its own weeks.
     */
    @Test
    public void growthByWeekIsLabelledByTheWeekOfItsRows() throws Exception {
        try (Statement statement = connection.createStatement()) {
            statement.execute("create table rides (month integer, region text, amount real, quantity real)");
        }
        try (PreparedStatement insert = connection.prepareStatement("insert into rides values (?, 'All', ?, 1)")) {
            // Rides on the 10th (a Saturday), 12th, 17th and 18th of one June, with amounts 5, 7,
            // 3 and 4.
            for (Object[] ride : new Object[][]{{10, 5}, {12, 7}, {17, 3}, {18, 4}}) {
                insert.setLong(1, LocalDate.of(2023, 6, (Integer) ride[0]).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
                insert.setDouble(2, (Integer) ride[1]);
                insert.executeUpdate();
            }
        }
        CEConfiguration mondays = new CEConfiguration(null, TimeZone.getTimeZone("UTC"));
        mondays.setWeekConfiguration(new WeekConfiguration(WeekConfiguration.WeekMode.ISO_8601, WeekConfiguration.FirstDayOfWeek.MONDAY, AbsoluteWeekDisplayType.MEDIUM));
        // Monday weeks: the week of the 5th holds the 10th (5); the week of the 12th holds the
        // 12th, 17th and 18th (7 + 3 + 4 = 14).
        assertEquals("2023-06-05 5.0;2023-06-12 14.0;", weeklyTotals(mondays));
        // Sunday weeks: the 4th holds the 10th (5), the 11th holds the 12th and 17th (10), the
        // 18th holds the 18th (4). It runs after the Monday request, so a week setting left behind
        // by that request would show here.
        assertEquals("2023-06-04 5.0;2023-06-11 10.0;2023-06-18 4.0;", weeklyTotals(CONF));
    }

    /**
     * Renders each week key, epoch milliseconds, as its UTC date followed by its total; the
     * expected strings need the map to yield its weeks in date order.
     */
    private static String weeklyTotals(CEConfiguration configuration) throws Exception {
        Map<String, com.zoho.nlp.dataholder.Pair<String, String>> weeks = engine().getTimeOverTimeGrowth(
                new TimeOverTimeGrowthParams(measure("rides", "amount"), month("rides"), null, configuration, new GrowthConfiguration(GrowthConfiguration.Period.WEEK))).getCategoryGrowthMap();
        StringBuilder totals = new StringBuilder();
        for (Map.Entry<String, com.zoho.nlp.dataholder.Pair<String, String>> week : weeks.entrySet()) {
            totals.append(java.time.Instant.ofEpochMilli(Long.parseLong(week.getKey())).atZone(ZoneOffset.UTC).toLocalDate()).append(' ').append(week.getValue().getFirst()).append(';');
        }
        return totals.toString();
    }
}
