/*
 * Finds the seasonal pattern of a measure over a date dimension, for all rows or separately per
 * category value. Both public methods go through computeSeasonality, which fetches the aggregated
 * series, asks the forecast API for the season length and the season component, and finds the
 * largest and smallest component values within the first season. Each of those positions is then
 * mapped onto every date that repeats it one season later, two seasons later, and so on.
 */
package com.zoho.nlp.computationengine.Finder;

import com.zoho.nlp.computationengine.CategorySeasonality;
import com.zoho.nlp.computationengine.OngoingDateDetails;
import com.zoho.nlp.computationengine.Seasonality;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.SeasonalityConfiguration;
import com.zoho.nlp.computationengine.configuration.TimeSeriesAPIImplementation;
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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Seasonality of a measure over a date dimension from the season component of the forecast API:
 * the season length, the 1-based positions of the high and the low within one season, and the
 * dates that fall on those positions.
 */
public class SeasonalityEngine {

    private final Meta meta;
    private final CEDataProcessor dataProcessor;
    /**
     * Handed to the forecast API factory on each computation.
     */
    private final Object serviceContext;
    private final CEConfiguration cNEngineConfiguration;
    private final CEDataOperator cEDataOperator;
    private final CEInmemoryDataCache cEDataCache;

    private static final Logger LOGGER = Logger.getLogger(SeasonalityEngine.class.getName());

    public SeasonalityEngine(Meta meta, CEDataProcessor dataProcessor, Object serviceContext, CEConfiguration cNEngineConfiguration, CEDataOperator cEDataOperator, CEInmemoryDataCache cEDataCache) {
        this.meta = meta;
        this.dataProcessor = dataProcessor;
        this.serviceContext = serviceContext;
        this.cNEngineConfiguration = cNEngineConfiguration;
        this.cEDataOperator = cEDataOperator;
        this.cEDataCache = cEDataCache;
    }

    /**
     * Returns null when the series is too short or has no season.
     */
    public Seasonality getSeasonality(ComputationMeasure measure, ComputationDimension dateDimension, SeasonalityConfiguration seasonalityConfiguration) throws Exception {
        LOGGER.log(Level.INFO, "Seasonality Engine : getSeasonality() call");
        // No filters, so the whole data forms one series.
        return computeSeasonality(measure, dateDimension, new FilterColumn[0], seasonalityConfiguration);
    }

    /**
     * The seasonality of each configured category value; categories without a season map to
     * null. Returns null when no category value is configured.
     */
    public CategorySeasonality getSeasonality(ComputationMeasure measure, ComputationDimension dateDimension, ComputationDimension groupDimension, SeasonalityConfiguration seasonalityConfiguration,
            CategoryConfiguration categoryConfiguration) throws Exception {
        LOGGER.log(Level.INFO, "Seasonality Engine : CategorySeasonality getSeasonality() call");
        // Here a missing category list yields null rather than a result with an empty map.
        if (categoryConfiguration == null || categoryConfiguration.getCategoryValues() == null) {
            return null;
        }
        Map<String, Seasonality> categorySeasonalityMap = new LinkedHashMap<>();
        // Each category value restricts the rows with an equality filter on groupDimension and
        // gets its own fetch and API call; a repeated category value replaces its earlier entry.
        for (String categoryValue : categoryConfiguration.getCategoryValues()) {
            categorySeasonalityMap.put(categoryValue, computeSeasonality(measure, dateDimension, new FilterColumn[]{ComputationUtil.getEqualFilter(groupDimension, categoryValue)}, seasonalityConfiguration));
        }
        return new CategorySeasonality(meta, getOngoingDateDetails(), categorySeasonalityMap);
    }

    private Seasonality computeSeasonality(ComputationMeasure measure, ComputationDimension dateDimension, FilterColumn[] filters, SeasonalityConfiguration seasonalityConfiguration) throws Exception {
        List<Pair<String, Double>> series = ComputationUtil.getMeasureSeries(meta, dataProcessor, measure, dateDimension, filters, cNEngineConfiguration, cEDataOperator, cEDataCache);
        // Falls back to the DEFAULT implementation when there is no configuration or it names no
        // implementation.
        TimeSeriesAPIImplementation apiImplementation = seasonalityConfiguration != null && seasonalityConfiguration.getApiImplementation() != null ? seasonalityConfiguration.getApiImplementation()
                : TimeSeriesAPIImplementation.DEFAULT;
        InsightForecastAPI forecastAPI = InsightTimeSeriesAPIFactory.getInsightForecastAPI(0, apiImplementation, serviceContext);
        // The series must be strictly longer than the API's minimum input length; a series of
        // exactly that length returns null.
        if (series.size() <= forecastAPI.getMinInputDates()) {
            return null;
        }
        ArrayList<Long> dateVals = new ArrayList<>();
        ArrayList<Double> values = new ArrayList<>();
        for (Pair<String, Double> point : series) {
            // Date keys must parse as longs because the API takes dates as numbers; a non-numeric
            // key throws NumberFormatException.
            dateVals.add(Long.valueOf(point.getFirst()));
            values.add(point.getSecond());
        }
        double[] season = forecastAPI.getSeasonalityComponent(dateVals, values, null);
        Integer frequency = forecastAPI.getSeasonality(dateVals, values, null);
        // A season needs at least two positions, and the component must cover one full season so
        // the scan below stays in bounds.
        if (season == null || frequency == null || frequency < 2 || season.length < frequency) {
            return null;
        }
        int high = 0;
        int low = 0;
        // Only the first season is scanned, and the strict comparisons keep the earliest position
        // on ties: for frequency 4 and season {1, 3, 3, -2}, high is index 1 and low is index 3,
        // reported as positions 2 and 4.
        for (int i = 1; i < frequency; i++) {
            if (season[i] > season[high]) {
                high = i;
            }
            if (season[i] < season[low]) {
                low = i;
            }
        }
        // The positions become 1-based here, while getDatesAt takes the 0-based index.
        return new Seasonality(meta, getOngoingDateDetails(), frequency, high + 1, getDatesAt(dateVals, high, frequency), low + 1, getDatesAt(dateVals, low, frequency), Boolean.TRUE);
    }

    /**
     * The dates at position, position + frequency, position + 2 * frequency, ...
     */
    private static String[] getDatesAt(List<Long> dateVals, int position, int frequency) {
        // For ten dates, position 1 and frequency 4 this collects the dates at indexes 1, 5 and 9,
        // each as its decimal string.
        List<String> dates = new ArrayList<>();
        for (int i = position; i < dateVals.size(); i += frequency) {
            dates.add(String.valueOf(dateVals.get(i)));
        }
        return dates.toArray(new String[0]);
    }

    private OngoingDateDetails getOngoingDateDetails() {
        // The ongoing-date exclusion flag is false when there is no configuration.
        return new OngoingDateDetails(false, cNEngineConfiguration != null && cNEngineConfiguration.isOngDateExcluded(), null);
    }
}
