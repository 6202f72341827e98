/*
 * Detects whether a measure rises, falls or stays flat over a date dimension, for all rows or
 * separately per category value. Both public methods go through computeTrend, which fetches the
 * aggregated series and branches on the configured trend scope: COMPLEX_QUERIES takes direction
 * and strength from the values through the forecast API, while the other scopes ask it for a trend
 * component and compare the component's two ends. Every computed trend also carries the raw series
 * as data points, and the per-category method merges the date ranges of the category trends.
 */
package com.zoho.nlp.computationengine.Finder;

import com.zlabs.ml.timeseries.trendline.TrendHandler;
import com.zoho.nlp.computationengine.CategoryTrend;
import com.zoho.nlp.computationengine.OngoingDateDetails;
import com.zoho.nlp.computationengine.Trend;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.TimeSeriesAPIImplementation;
import com.zoho.nlp.computationengine.configuration.TrendConfiguration;
import com.zoho.nlp.computationengine.data.ColumnType;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataoperator.CEDataOperator;
import com.zoho.nlp.computationengine.dataprocessor.CEDataProcessor;
import com.zoho.nlp.computationengine.dataprocessor.util.FilterColumn;
import com.zoho.nlp.computationengine.helper.CEInmemoryDataCache;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.insights.timeseries.InsightForecastAPI;
import com.zoho.nlp.insights.timeseries.InsightTimeSeriesAPIFactory;
import com.zoho.nlp.insights.timeseries.ZLabsForecastAPI;
import com.zoho.nlp.insights.trend.TrendType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Trend of a measure over a date dimension, for the whole data or per category value.
 * COMPLEX_QUERIES reads direction and strength from the values themselves (TrendHandler); the
 * other scopes compare the first and last points of the trend component of the forecast API,
 * which needs more dated points than the API minimum.
 */
public class TrendEngine {

    private final Meta meta;
    private final TrendConfiguration trendConfiguration;
    private final CEDataProcessor dataProcessor;
    /**
     * Handed to the forecast API on every computation.
     */
    private final Object serviceContext;
    private final CEConfiguration cNEngineConfiguration;
    /**
     * Default category list, used when the per-call configuration is null.
     */
    private final CategoryConfiguration categoryConfiguration;
    private final CEDataOperator cEDataOperator;
    private final CEInmemoryDataCache cEDataCache;

    private static final Logger LOGGER = Logger.getLogger(TrendEngine.class.getName());

    public TrendEngine(Meta meta, TrendConfiguration trendConfiguration, CEDataProcessor dataProcessor, Object serviceContext, CEConfiguration cNEngineConfiguration,
            CategoryConfiguration categoryConfiguration, CEDataOperator cEDataOperator, CEInmemoryDataCache cEDataCache) {
        this.meta = meta;
        this.trendConfiguration = trendConfiguration;
        this.dataProcessor = dataProcessor;
        this.serviceContext = serviceContext;
        this.cNEngineConfiguration = cNEngineConfiguration;
        this.categoryConfiguration = categoryConfiguration;
        this.cEDataOperator = cEDataOperator;
        this.cEDataCache = cEDataCache;
    }

    /**
     * Returns null when the data has too few dates for a trend.
     */
    public Trend getTrend(ComputationMeasure measure, ComputationDimension dateDimension) throws Exception {
        LOGGER.log(Level.INFO, "Trend Engine : getTrend() call");
        // No filters, so the whole data forms one series.
        return computeTrend(measure, dateDimension, new FilterColumn[0]);
    }

    /**
     * The trend of each configured category value of groupDimension; categories without a trend
     * are left out. Returns null when no category has one.
     */
    public CategoryTrend getTrend(ComputationMeasure measure, ComputationDimension dateDimension, ComputationDimension groupDimension, CategoryConfiguration categoryConfiguration) throws Exception {
        LOGGER.log(Level.INFO, "Trend Engine : CategoryTrend getTrend() call");
        // A configuration passed to the call overrides the one held by the engine.
        CategoryConfiguration configuration = categoryConfiguration != null ? categoryConfiguration : this.categoryConfiguration;
        if (configuration == null || configuration.getCategoryValues() == null) {
            return null;
        }
        Map<String, Trend> categoryTrendMap = new LinkedHashMap<>();
        for (String categoryValue : configuration.getCategoryValues()) {
            // Each category value restricts the rows with an equality filter on groupDimension;
            // categories whose series is empty or too short yield null and are skipped.
            Trend trend = computeTrend(measure, dateDimension, new FilterColumn[]{ComputationUtil.getEqualFilter(groupDimension, categoryValue)});
            if (trend != null) {
                categoryTrendMap.put(categoryValue, trend);
            }
        }
        if (categoryTrendMap.isEmpty()) {
            return null;
        }
        CategoryTrend categoryTrend = new CategoryTrend(meta, getOngoingDateDetails(), categoryTrendMap);
        categoryTrend.setDateInMs(true);
        // The dates spanned by the category trends, earliest start to latest end.
        Long start = null;
        Long end = null;
        for (Trend trend : categoryTrendMap.values()) {
            Pair<Long, Long> range = trend.getCategoryDateRange();
            if (range != null) {
                // Keeps the smallest start and the largest end across the category trends: ranges
                // (100, 200) and (50, 150) give (50, 200). Trends without a range, such as
                // COMPLEX_QUERIES trends on a non-DATE dimension, are ignored.
                start = start == null || range.getFirst() < start ? range.getFirst() : start;
                end = end == null || range.getSecond() > end ? range.getSecond() : end;
            }
        }
        // start and end are set together, so a non-null start means end is set too; with no ranges
        // no date range is set.
        if (start != null) {
            categoryTrend.setDateRange(new Pair<>(String.valueOf(start), String.valueOf(end)));
        }
        return categoryTrend;
    }

    private Trend computeTrend(ComputationMeasure measure, ComputationDimension dateDimension, FilterColumn[] filters) throws Exception {
        List<Pair<String, Double>> series = ComputationUtil.getMeasureSeries(meta, dataProcessor, measure, dateDimension, filters, cNEngineConfiguration, cEDataOperator, cEDataCache);
        // An empty series gives null in every scope.
        if (series.isEmpty()) {
            return null;
        }
        double[] values = ComputationUtil.getValues(series);
        // Without a configuration the scope is ZLABS_INSIGHTS; only the ZLABS scope uses
        // ZLabsForecastAPI, and every other scope uses the factory's default implementation.
        TrendConfiguration.TrendScope scope = trendConfiguration != null ? trendConfiguration.getTrendScope() : TrendConfiguration.TrendScope.ZLABS_INSIGHTS;
        InsightForecastAPI forecastAPI = scope == TrendConfiguration.TrendScope.ZLABS ? new ZLabsForecastAPI(0, serviceContext)
                : InsightTimeSeriesAPIFactory.getInsightForecastAPI(0, TimeSeriesAPIImplementation.DEFAULT, serviceContext);

        Trend trend;
        if (scope == TrendConfiguration.TrendScope.COMPLEX_QUERIES) {
            // This branch needs only a non-empty series, not the API minimum; the sign of the
            // direction picks the type, and exactly zero gives FLAT.
            TrendHandler trendHandler = forecastAPI.getTrendDirectionAndStrength(values);
            TrendType trendType = trendHandler.getTrendDirection() > 0.0 ? TrendType.UPTREND : (trendHandler.getTrendDirection() < 0.0 ? TrendType.DOWNTREND : TrendType.FLAT);
            trend = new Trend(meta, getOngoingDateDetails(), trendType);
            trend.setTrendStrength(trendHandler.getTrendStrength());
            // Date keys are parsed as longs only for a DATE column, so other dimensions get no
            // date range here.
            if (dateDimension.getColumnType() == ColumnType.DATE) {
                trend.setCategoryDateRange(new Pair<>(Long.valueOf(series.get(0).getFirst()), Long.valueOf(series.get(series.size() - 1).getFirst())));
            }
        } else {
            // The series must be strictly longer than the API minimum; a series of exactly that
            // length gives null.
            if (series.size() <= forecastAPI.getMinInputDates()) {
                return null;
            }
            ArrayList<Long> dateVals = new ArrayList<>();
            ArrayList<Double> measureVals = new ArrayList<>();
            for (Pair<String, Double> point : series) {
                // In this branch date keys must parse as longs whatever the column type, or
                // NumberFormatException is thrown.
                dateVals.add(Long.valueOf(point.getFirst()));
                measureVals.add(point.getSecond());
            }
            double[] trendComponent = forecastAPI.getTrendComponent(dateVals, measureVals, null);
            if (trendComponent == null || trendComponent.length < 2) {
                return null;
            }
            double first = trendComponent[0];
            double last = trendComponent[trendComponent.length - 1];
            trend = new Trend(meta, getOngoingDateDetails(), getTrendType(first, last, values));
            // Percent change relative to the absolute first trend value: 80 to 100 gives 25, and
            // -80 to -60 also gives 25; a zero first value leaves it null.
            trend.setChangeInPct(first != 0 ? (last - first) / Math.abs(first) * 100 : null);
            trend.setCategoryDateRange(new Pair<>(dateVals.get(0), dateVals.get(dateVals.size() - 1)));
            // toDataPoints reads one component value per series point, so the component must be at
            // least as long as the series.
            trend.setTrendPoints(new Pair<>(new ComputationColumn[]{dateDimension, measure}, toDataPoints(series, trendComponent)));
        }
        // Both branches attach the raw series values as data points, in series order.
        List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPoints = new ArrayList<>();
        dataPoints.add(new Pair<>(new ComputationColumn[]{dateDimension, measure}, toDataPoints(series, values)));
        trend.setDataPoints(dataPoints);
        return trend;
    }

    /**
     * A change of the trend line smaller than a millionth of the mean absolute value is no change.
     */
    private static TrendType getTrendType(double first, double last, double[] values) {
        // The tolerance scales with the data: values {100, -100, 50} give a mean absolute value of
        // about 83.3, so a change of up to about 0.0000833 counts as FLAT. When every value is 0
        // the tolerance is 0 and only an exactly equal pair is FLAT.
        double scale = 0;
        for (double value : values) {
            scale += Math.abs(value);
        }
        scale = scale / values.length;
        // NaN at either end gives UNKNOWN; without this test it would fall through to DOWNTREND,
        // since NaN fails every comparison below.
        if (Double.isNaN(first) || Double.isNaN(last)) {
            return TrendType.UNKNOWN;
        } else if (Math.abs(last - first) <= 1e-6 * scale) {
            return TrendType.FLAT;
        }
        return last > first ? TrendType.UPTREND : TrendType.DOWNTREND;
    }

    /**
     * Pairs each series key with the value at the same index, wrapped in an outer list holding
     * this single series.
     */
    private static List<List<Object[]>> toDataPoints(List<Pair<String, Double>> series, double[] values) {
        List<Object[]> points = new ArrayList<>();
        for (int i = 0; i < series.size(); i++) {
            points.add(new Object[]{series.get(i).getFirst(), values[i]});
        }
        List<List<Object[]>> dataPoints = new ArrayList<>();
        dataPoints.add(points);
        return dataPoints;
    }

    private OngoingDateDetails getOngoingDateDetails() {
        // The ongoing-date flag is false when there is no configuration.
        return new OngoingDateDetails(false, cNEngineConfiguration != null && cNEngineConfiguration.isOngDateExcluded(), null);
    }
}
