/*
 * Both public methods fetch the measure over the date dimension with
 * ComputationUtil.getMeasureSeries, choose the two dates to compare with getComparedDates, and
 * build each Trend through the private getTrend from the values at those dates. getCategoryTrend
 * fixes the dates from the unfiltered series first, then fetches one filtered series per category
 * and, in the same pass, tracks the categories with the highest and lowest percentage change,
 * keeping ties. The engine holds only its constructor arguments.
 */
package com.zoho.nlp.computationengine.Finder;

import com.zoho.nlp.computationengine.CategoryDateTrend;
import com.zoho.nlp.computationengine.OngoingDateDetails;
import com.zoho.nlp.computationengine.Trend;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.TrendConfiguration;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataoperator.CEDataOperator;
import com.zoho.nlp.computationengine.dataprocessor.CEDataProcessor;
import com.zoho.nlp.computationengine.dataprocessor.util.FilterColumn;
import com.zoho.nlp.computationengine.helper.CEInmemoryDataCache;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.insights.trend.TrendType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Trend between two dates of a measure: the last two dates for the RECENT scope, the first and
 * the last date otherwise. The trend is up, down or flat as the value at the later date is
 * higher, lower or the same.
 */
public class DateTrendEngine {

    private final Meta meta;
    /**
     * May be null; the comparison then spans the first and the last date.
     */
    private final TrendConfiguration trendConfiguration;
    private final CEDataProcessor dataProcessor;
    private final CEConfiguration cNEngineConfiguration;
    private final CEDataOperator cEDataOperator;
    private final CEInmemoryDataCache cEDataCache;

    private static final Logger LOGGER = Logger.getLogger(DateTrendEngine.class.getName());

    public DateTrendEngine(Meta meta, TrendConfiguration trendConfiguration, CEDataProcessor dataProcessor, CEConfiguration cNEngineConfiguration, CEDataOperator cEDataOperator,
            CEInmemoryDataCache cEDataCache) {
        this.meta = meta;
        this.trendConfiguration = trendConfiguration;
        this.dataProcessor = dataProcessor;
        this.cNEngineConfiguration = cNEngineConfiguration;
        this.cEDataOperator = cEDataOperator;
        this.cEDataCache = cEDataCache;
    }

    /**
     * Null with fewer than two dates.
     */
    public Trend getTrend(ComputationMeasure measure, ComputationDimension dateDimension) throws Exception {
        LOGGER.log(Level.INFO, "Date Trend Engine : getTrend() call");
        // Unfiltered series; its entry order is taken as date order when the compared dates are
        // picked.
        List<Pair<String, Double>> series = ComputationUtil.getMeasureSeries(meta, dataProcessor, measure, dateDimension, new FilterColumn[0], cNEngineConfiguration, cEDataOperator, cEDataCache);
        Pair<String, String> dates = getComparedDates(series);
        if (dates == null) {
            return null;
        }
        Map<String, Double> values = toMap(series);
        // Values are looked up by date key once the map is built, so the two dates are matched by
        // key, not by position.
        return getTrend(values.get(dates.getFirst()), values.get(dates.getSecond()), dates);
    }

    /**
     * The trend of each category value of textDimension (the configured ones, or all) between the
     * two dates of the whole data, with the categories of the highest and the lowest change in
     * percent. A category without a value at both dates is left out. Null with fewer than two
     * dates or no category left.
     */
    public CategoryDateTrend getCategoryTrend(ComputationMeasure measure, ComputationDimension dateDimension, ComputationDimension textDimension, CategoryConfiguration categoryConfiguration)
            throws Exception {
        LOGGER.log(Level.INFO, "Date Trend Engine : getCategoryTrend() call");
        // The dates are fixed once from the unfiltered data, so every category is compared over
        // the same two dates even where its own series starts or ends elsewhere.
        Pair<String, String> dates = getComparedDates(ComputationUtil.getMeasureSeries(meta, dataProcessor, measure, dateDimension, new FilterColumn[0], cNEngineConfiguration, cEDataOperator,
                cEDataCache));
        if (dates == null) {
            return null;
        }
        List<String> categories = new ArrayList<>();
        // Configured category values are used as given; otherwise every value of textDimension in
        // the series is tried.
        if (categoryConfiguration != null && categoryConfiguration.getCategoryValues() != null) {
            for (String value : categoryConfiguration.getCategoryValues()) {
                categories.add(value);
            }
        } else {
            for (Pair<String, Double> value : ComputationUtil.getMeasureSeries(meta, dataProcessor, measure, textDimension, new FilterColumn[0], cNEngineConfiguration, cEDataOperator, cEDataCache)) {
                categories.add(value.getFirst());
            }
        }
        Map<String, Trend> categoryTrendMap = new LinkedHashMap<>();
        List<String> bestCat = new ArrayList<>();
        List<String> worstCat = new ArrayList<>();
        Double bestPct = null;
        Double worstPct = null;
        for (String category : categories) {
            // The date series filtered to one category; a category with no value at either
            // compared date gets a null trend and is skipped.
            Map<String, Double> values = toMap(ComputationUtil.getMeasureSeries(meta, dataProcessor, measure, dateDimension,
                    new FilterColumn[]{ComputationUtil.getEqualFilter(textDimension, category)}, cNEngineConfiguration, cEDataOperator, cEDataCache));
            Trend trend = getTrend(values.get(dates.getFirst()), values.get(dates.getSecond()), dates);
            if (trend == null) {
                continue;
            }
            categoryTrendMap.put(category, trend);
            Double pct = trend.getChangeInPct();
            // A trend with a null change (start value 0) stays in the map but takes no part in the
            // best and worst lists.
            if (pct != null) {
                // A strictly higher change resets the list and the equality check then adds the
                // category, while an equal change only appends, so ties collect; e.g. changes
                // A=10, B=20, C=20, D=-5 give best [B, C] at 20 and worst [D] at -5.
                if (bestPct == null || pct > bestPct) {
                    bestPct = pct;
                    bestCat = new ArrayList<>();
                }
                if (pct.equals(bestPct)) {
                    bestCat.add(category);
                }
                // The same rule mirrored for the lowest change; the first category with a change
                // starts both lists.
                if (worstPct == null || pct < worstPct) {
                    worstPct = pct;
                    worstCat = new ArrayList<>();
                }
                if (pct.equals(worstPct)) {
                    worstCat.add(category);
                }
            }
        }
        // Empty when no category had values at both dates.
        if (categoryTrendMap.isEmpty()) {
            return null;
        }
        CategoryDateTrend categoryDateTrend = new CategoryDateTrend(meta, getOngoingDateDetails(), categoryTrendMap);
        categoryDateTrend.setBestCat(bestCat);
        categoryDateTrend.setBestCatPct(bestPct);
        categoryDateTrend.setWorstCat(worstCat);
        categoryDateTrend.setWorstCatPct(worstPct);
        categoryDateTrend.setDateRange(dates);
        return categoryDateTrend;
    }

    private Pair<String, String> getComparedDates(List<Pair<String, Double>> series) {
        // Needs two entries; with d1..d4 in order, RECENT compares d3 with d4 and any other scope
        // d1 with d4.
        if (series.size() < 2) {
            return null;
        }
        boolean recent = trendConfiguration != null && trendConfiguration.getTrendScope() == TrendConfiguration.TrendScope.RECENT;
        String first = recent ? series.get(series.size() - 2).getFirst() : series.get(0).getFirst();
        return new Pair<>(first, series.get(series.size() - 1).getFirst());
    }

    private Trend getTrend(Double from, Double to, Pair<String, String> dates) {
        if (from == null || to == null) {
            return null;
        }
        // The direction compares raw values, so it is set even when the start value is 0 and the
        // percentage is not.
        TrendType trendType = to > from ? TrendType.UPTREND : (to < from ? TrendType.DOWNTREND : TrendType.FLAT);
        Trend trend = new Trend(meta, getOngoingDateDetails(), trendType);
        // The change is relative to the start's absolute value, so its sign follows the direction:
        // 50 to 60 gives 20, and -50 to -40 gives 20 as well, not -20.
        trend.setChangeInPct(from != 0 ? (to - from) / Math.abs(from) * 100 : null);
        // Date keys are parsed as longs, so each must be a decimal integer string or Long.valueOf
        // throws NumberFormatException.
        trend.setCategoryDateRange(new Pair<>(Long.valueOf(dates.getFirst()), Long.valueOf(dates.getSecond())));
        return trend;
    }

    /**
     * A repeated key keeps its first position but takes the last value.
     */
    private static Map<String, Double> toMap(List<Pair<String, Double>> series) {
        Map<String, Double> map = new LinkedHashMap<>();
        for (Pair<String, Double> point : series) {
            map.put(point.getFirst(), point.getSecond());
        }
        return map;
    }

    /**
     * The second flag is true only when a configuration exists and it excludes the ongoing date.
     */
    private OngoingDateDetails getOngoingDateDetails() {
        return new OngoingDateDetails(false, cNEngineConfiguration != null && cNEngineConfiguration.isOngDateExcluded(), null);
    }
}
