/*
 * Finds the highest and lowest values of a measure, with the average. getPeakValley(measure) scans
 * raw values from ComputationUtil.getMeasureValues. The other public methods fetch (dimension
 * value, measure value) series through ComputationUtil.getMeasureSeries, which may be filtered to
 * one category by an equality filter. Each series goes to the private series overload, which
 * collects ties, the average and data points into a PeakValley. The grouped methods gather the
 * per-category PeakValley objects in insertion order and then pick the overall extremes.
 */
package com.zoho.nlp.computationengine.Finder;

import com.zoho.nlp.computationengine.CategoryPeakValley;
import com.zoho.nlp.computationengine.OngoingDateDetails;
import com.zoho.nlp.computationengine.PeakValley;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Highest and lowest values of a measure: over its rows, over the values of a dimension, or per
 * category value of a grouping dimension.
 */
public class PeaKValleyEngine {

    private final Meta meta;
    private final CEDataProcessor dataProcessor;
    /**
     * May be null; besides being handed to each fetch, it is only read for its ongoing-date
     * exclusion flag.
     */
    private final CEConfiguration cNEngineConfiguration;
    private final CEDataOperator cEDataOperator;
    private final CEInmemoryDataCache cEDataCache;

    private static final Logger LOGGER = Logger.getLogger(PeaKValleyEngine.class.getName());

    public PeaKValleyEngine(Meta meta, CEDataProcessor dataProcessor, CEConfiguration cNEngineConfiguration, CEDataOperator cEDataOperator, CEInmemoryDataCache cEDataCache) {
        this.meta = meta;
        this.dataProcessor = dataProcessor;
        this.cNEngineConfiguration = cNEngineConfiguration;
        this.cEDataOperator = cEDataOperator;
        this.cEDataCache = cEDataCache;
    }

    /**
     * Highest, lowest and average of the values of the rows; null when there are none.
     */
    public PeakValley getPeakValley(ComputationMeasure measure) throws Exception {
        LOGGER.log(Level.INFO, "PeakValley Engine : getPeakValley() call");
        double[] values = ComputationUtil.getMeasureValues(meta, dataProcessor, measure, new FilterColumn[0], cNEngineConfiguration, cEDataOperator, cEDataCache);
        if (values.length == 0) {
            return null;
        }
        // Seeding with the first element rather than 0 keeps an all-negative input right; for
        // example, {-3, -1} gives max -1 and min -3.
        double max = values[0];
        double min = values[0];
        for (double value : values) {
            max = Math.max(max, value);
            min = Math.min(min, value);
        }
        // Raw values carry no dimension value, so the positions that the series overload fills
        // with categories, dates and tie lists are null or empty here.
        return new PeakValley(meta, getOngoingDateDetails(), String.valueOf(max), null, null, new ArrayList<>(), String.valueOf(min), null, null, new ArrayList<>(),
                String.valueOf(ComputationUtil.calculateMean(values)), new ArrayList<>(), null);
    }

    /**
     * The values of dimension holding the highest and the lowest measure; each value of dimension
     * maps to its peak and valley over dateDimension (when given).
     */
    public CategoryPeakValley getCategoryPeakValley(ComputationMeasure measure, ComputationDimension dimension, ComputationDimension dateDimension) throws Exception {
        LOGGER.log(Level.INFO, "PeakValley Engine : getCategoryPeakValley() call");
        // Unfiltered series with one entry per value of dimension; it feeds both the per-category
        // loop and the overall extremes.
        List<Pair<String, Double>> series = ComputationUtil.getMeasureSeries(meta, dataProcessor, measure, dimension, new FilterColumn[0], cNEngineConfiguration, cEDataOperator, cEDataCache);
        if (series.isEmpty()) {
            return null;
        }
        Map<String, PeakValley> categoryPeakValleyMap = new LinkedHashMap<>();
        // Without dateDimension the per-category map stays empty and only the overall peak and
        // valley are set.
        if (dateDimension != null) {
            for (Pair<String, Double> category : series) {
                // When dateDimension is a date column, the nested result carries this category and
                // the dates where its peak and valley fall.
                PeakValley peakValley = getPeakValley(ComputationUtil.getMeasureSeries(meta, dataProcessor, measure, dateDimension,
                        new FilterColumn[]{ComputationUtil.getEqualFilter(dimension, category.getFirst())}, cNEngineConfiguration, cEDataOperator, cEDataCache), dateDimension, measure, category.getFirst());
                if (peakValley != null) {
                    categoryPeakValleyMap.put(category.getFirst(), peakValley);
                }
            }
        }
        CategoryPeakValley categoryPeakValley = new CategoryPeakValley(meta, getOngoingDateDetails(), categoryPeakValleyMap);
        // The series is known to be non-empty here, so overall is not null; with a null category
        // and a non-date dimension, its category fields hold the dimension values of the peak and
        // valley.
        PeakValley overall = getPeakValley(series, dimension, measure, null);
        categoryPeakValley.setMaxCategories(overall.getMaxCategories());
        categoryPeakValley.setMaxValue(overall.getMaxValue());
        categoryPeakValley.setMinCategories(overall.getMinCategories());
        categoryPeakValley.setMinValue(overall.getMinValue());
        categoryPeakValley.setUnAccountedMeasureValues(new ArrayList<>());
        List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPoints = new ArrayList<>();
        // The series overload returns a single header-and-rows pair, which is wrapped in a list
        // for the setter.
        dataPoints.add(overall.getDataPoints());
        categoryPeakValley.setDataPoints(dataPoints);
        return categoryPeakValley;
    }

    /**
     * For each configured value of groupDimension, the peak and valley of the measure over the
     * values of dimension; the highest and lowest over all of them, as "category" values of
     * groupDimension. Null when no category has data.
     */
    public CategoryPeakValley getPeakValley(ComputationMeasure measure, ComputationDimension dimension, ComputationDimension groupDimension, ComputationDimension dateDimension,
            CategoryConfiguration categoryConfiguration) throws Exception {
        LOGGER.log(Level.INFO, "PeakValley Engine : grouped getPeakValley() call");
        List<String> categories = new ArrayList<>();
        // Configured values are used as given. Otherwise the categories are every value in the
        // unfiltered series over groupDimension.
        if (categoryConfiguration != null && categoryConfiguration.getCategoryValues() != null) {
            for (String value : categoryConfiguration.getCategoryValues()) {
                categories.add(value);
            }
        } else {
            for (Pair<String, Double> value : ComputationUtil.getMeasureSeries(meta, dataProcessor, measure, groupDimension, new FilterColumn[0], cNEngineConfiguration, cEDataOperator, cEDataCache)) {
                categories.add(value.getFirst());
            }
        }
        Map<String, PeakValley> categoryPeakValleyMap = new LinkedHashMap<>();
        List<String> maxCategories = new ArrayList<>();
        List<String> minCategories = new ArrayList<>();
        Double max = null;
        Double min = null;
        for (String category : categories) {
            PeakValley peakValley = getPeakValley(ComputationUtil.getMeasureSeries(meta, dataProcessor, measure, dimension,
                    new FilterColumn[]{ComputationUtil.getEqualFilter(groupDimension, category)}, cNEngineConfiguration, cEDataOperator, cEDataCache), dimension, measure, category);
            // A category with no data is skipped and does not take part in the overall extremes.
            if (peakValley == null) {
                continue;
            }
            categoryPeakValleyMap.put(category, peakValley);
            // The strings come from String.valueOf(double), which Double.parseDouble reads back to
            // the same value, so the exact comparisons below still find ties.
            double categoryMax = Double.parseDouble(peakValley.getMaxValue());
            double categoryMin = Double.parseDouble(peakValley.getMinValue());
            // Same reset-then-add tie rule as for the changes in GrowthEngine; for example,
            // category maxima A=10, B=12 and C=12 give max 12 with [B, C].
            if (max == null || categoryMax > max) {
                max = categoryMax;
                maxCategories = new ArrayList<>();
            }
            if (categoryMax == max) {
                maxCategories.add(category);
            }
            if (min == null || categoryMin < min) {
                min = categoryMin;
                minCategories = new ArrayList<>();
            }
            if (categoryMin == min) {
                minCategories.add(category);
            }
        }
        if (categoryPeakValleyMap.isEmpty()) {
            return null;
        }
        CategoryPeakValley categoryPeakValley = new CategoryPeakValley(meta, getOngoingDateDetails(), categoryPeakValleyMap);
        categoryPeakValley.setMaxCategories(maxCategories);
        // max and min are non-null here, since at least one category reached the loop body.
        categoryPeakValley.setMaxValue(String.valueOf(max));
        categoryPeakValley.setMinCategories(minCategories);
        categoryPeakValley.setMinValue(String.valueOf(min));
        categoryPeakValley.setUnAccountedMeasureValues(new ArrayList<>());
        return categoryPeakValley;
    }

    /**
     * Peak and valley of a series over a dimension; the first dimension value holding each is the
     * category (or the date, for a date dimension). Null for an empty series.
     */
    private PeakValley getPeakValley(List<Pair<String, Double>> series, ComputationDimension dimension, ComputationMeasure measure, String category) {
        if (series.isEmpty()) {
            return null;
        }
        double max = series.get(0).getSecond();
        double min = series.get(0).getSecond();
        double sum = 0;
        // Seeded from the first point; the average is sum divided by series size.
        for (Pair<String, Double> point : series) {
            max = Math.max(max, point.getSecond());
            min = Math.min(min, point.getSecond());
            sum += point.getSecond();
        }
        List<String> maxCategories = new ArrayList<>();
        List<String> minCategories = new ArrayList<>();
        List<Object[]> points = new ArrayList<>();
        for (Pair<String, Double> point : series) {
            // Exact comparison against values from the same series finds every tie, listed in
            // series order.
            if (point.getSecond() == max) {
                maxCategories.add(point.getFirst());
            }
            if (point.getSecond() == min) {
                minCategories.add(point.getFirst());
            }
            points.add(new Object[]{point.getFirst(), point.getSecond()});
        }
        List<List<Object[]>> values = new ArrayList<>();
        values.add(points);
        // For a date dimension, the category fields take the given category (null for an overall
        // call) and the date fields take the first dimension value at the peak and valley.
        // Otherwise the category fields take those dimension values and the dates are null. For
        // example, date series [(Jan,5),(Feb,9),(Mar,9)] gives peak 9 with ties [Feb, Mar] at Feb,
        // and valley 5 at Jan.
        boolean isDate = dimension.getColumnType() == ColumnType.DATE;
        String maxAt = maxCategories.get(0);
        String minAt = minCategories.get(0);
        return new PeakValley(meta, getOngoingDateDetails(), String.valueOf(max), isDate ? category : maxAt, isDate ? maxAt : null, maxCategories, String.valueOf(min), isDate ? category : minAt,
                isDate ? minAt : null, minCategories, String.valueOf(sum / series.size()), new ArrayList<>(), new Pair<>(new ComputationColumn[]{dimension, measure}, values));
    }

    /**
     * Built fresh for each result; its second argument is true only when a configuration is
     * present and excludes the ongoing date.
     */
    private OngoingDateDetails getOngoingDateDetails() {
        return new OngoingDateDetails(false, cNEngineConfiguration != null && cNEngineConfiguration.isOngDateExcluded(), null);
    }
}
