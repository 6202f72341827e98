/*
 * Computes period-over-period growth of a measure and the largest rises and falls between
 * neighbouring dimension values. Each public method fetches an ordered list of (dimension value,
 * measure value) pairs through ComputationUtil.getMeasureSeries. It may first filter the data to
 * one category value with an equality filter. It then walks each pair of neighbours.
 * computeTimeOverTimeGrowth keeps each value with its percent growth, while both getLargestChange
 * overloads feed every change into an Extremes accumulator that keeps ties. Every result is
 * wrapped with the shared meta and a freshly built OngoingDateDetails.
 */
package com.zoho.nlp.computationengine.Finder;

import com.zoho.nlp.computationengine.CategoryGrowth;
import com.zoho.nlp.computationengine.CategoryTimeOverTimeGrowth;
import com.zoho.nlp.computationengine.Growth;
import com.zoho.nlp.computationengine.OngoingDateDetails;
import com.zoho.nlp.computationengine.TimeOverTimeGrowth;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.GrowthConfiguration;
import com.zoho.nlp.computationengine.data.ColumnType;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataoperator.CEDataOperator;
import com.zoho.nlp.computationengine.dataprocessor.CEDataProcessor;
import com.zoho.nlp.computationengine.dataprocessor.util.FilterColumn;
import com.zoho.nlp.computationengine.helper.CEInmemoryDataCache;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.genericnumber.Numeric;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Change of a measure from one dimension value to the next (period over period for dates): the
 * growth of every period, and the largest rises and falls in value and in percent. The growth in
 * percent is (value - previous) / |previous| * 100; it is null after a previous value of 0.
 */
public class GrowthEngine {

    private final Meta meta;
    private final CEDataProcessor dataProcessor;
    /**
     * May be null; null means a date dimension is not regrouped and gaps between dates do not
     * suppress a growth value.
     */
    private final GrowthConfiguration growthConfiguration;
    /**
     * May be null; besides being handed to each series fetch, it is only read for its ongoing-date
     * exclusion flag.
     */
    private final CEConfiguration cNEngineConfiguration;
    private final CEDataOperator cEDataOperator;
    private final CEInmemoryDataCache cEDataCache;

    private static final Logger LOGGER = Logger.getLogger(GrowthEngine.class.getName());

    public GrowthEngine(Meta meta, CEDataProcessor dataProcessor, GrowthConfiguration growthConfiguration, CEConfiguration cNEngineConfiguration, CEDataOperator cEDataOperator,
            CEInmemoryDataCache cEDataCache) {
        this.meta = meta;
        this.dataProcessor = dataProcessor;
        this.growthConfiguration = growthConfiguration;
        this.cNEngineConfiguration = cNEngineConfiguration;
        this.cEDataOperator = cEDataOperator;
        this.cEDataCache = cEDataCache;
    }

    /**
     * Each period (in ascending order) mapped to its value and its growth from the period before
     * (null for the first period, and for a period whose previous one is missing from the data,
     * unless discontinuous dates are allowed). Null when there is no data.
     */
    public TimeOverTimeGrowth getTimeOverTimeGrowth(ComputationMeasure measure, ComputationDimension dimension) throws Exception {
        LOGGER.log(Level.INFO, "Growth Engine : getTimeOverTimeGrowth() call");
        // No filters; the dimension is swapped for its grouping form, so a date column is bucketed
        // by the configured period before growth is taken.
        return computeTimeOverTimeGrowth(measure, getGroupingDimension(dimension, growthConfiguration), new FilterColumn[0]);
    }

    /**
     * The period-over-period growth of each configured category value of nonDateDimension, with
     * the average of its growth percentages. Null when no category has data.
     */
    public CategoryTimeOverTimeGrowth getcategoryTimeOverTimeGrowth(ComputationMeasure measure, ComputationDimension dateDimension, ComputationDimension nonDateDimension,
            CategoryConfiguration categoryConfiguration) throws Exception {
        LOGGER.log(Level.INFO, "Growth Engine : getcategoryTimeOverTimeGrowth() call");
        // Without configured category values nothing is fetched, not even the unfiltered series.
        if (categoryConfiguration == null || categoryConfiguration.getCategoryValues() == null) {
            return null;
        }
        // Built once, since the regrouped date dimension is the same for every category.
        ComputationDimension groupingDimension = getGroupingDimension(dateDimension, growthConfiguration);
        Map<String, Pair<TimeOverTimeGrowth, String>> categoryWiseGrowthMap = new LinkedHashMap<>();
        for (String categoryValue : categoryConfiguration.getCategoryValues()) {
            // A category whose filtered series is empty gets null here and is left out of the
            // result map.
            TimeOverTimeGrowth growth = computeTimeOverTimeGrowth(measure, groupingDimension, new FilterColumn[]{ComputationUtil.getEqualFilter(nonDateDimension, categoryValue)});
            if (growth != null) {
                // Average growth skips null entries (the first period, a gap in dates, or a
                // previous value of 0). For example, growths "10.0", null and "-4.0" give sum 6
                // and count 2, so the average is "3.0"; when all are null the average is null.
                double sum = 0;
                int count = 0;
                for (Pair<String, String> valueAndGrowth : growth.getCategoryGrowthMap().values()) {
                    if (valueAndGrowth.getSecond() != null) {
                        // Growths are stored as strings by computeTimeOverTimeGrowth, so they are
                        // parsed back here.
                        sum += Double.parseDouble(valueAndGrowth.getSecond());
                        count++;
                    }
                }
                categoryWiseGrowthMap.put(categoryValue, new Pair<>(growth, count > 0 ? String.valueOf(sum / count) : null));
            }
        }
        // The LinkedHashMap keeps categories in their configured order.
        return categoryWiseGrowthMap.isEmpty() ? null : new CategoryTimeOverTimeGrowth(meta, getOngoingDateDetails(), categoryWiseGrowthMap);
    }

    /**
     * The largest rise and fall from one dimension value to the next, in value and in percent,
     * with the values (and the ones before them) where they happen. Null with fewer than two
     * values.
     */
    public Growth getLargestChange(ComputationMeasure measure, ComputationDimension dimension) throws Exception {
        LOGGER.log(Level.INFO, "Growth Engine : getLargestChange() call");
        // Unlike getTimeOverTimeGrowth, the dimension is used as given, without regrouping by the
        // configured period, and neighbours are compared without any date continuity check.
        List<Pair<String, Double>> series = ComputationUtil.getMeasureSeries(meta, dataProcessor, measure, dimension, new FilterColumn[0], cNEngineConfiguration, cEDataOperator, cEDataCache);
        // At least two values are needed to form one change.
        if (series.size() < 2) {
            return null;
        }
        Growth growth = new Growth(meta, getOngoingDateDetails());
        Map<String, Pair<Numeric, Double>> dateVSGrowth = new LinkedHashMap<>();
        Extremes extremes = new Extremes();
        for (int i = 1; i < series.size(); i++) {
            // For example, a previous value of 200 and a current value of 150 give a change of -50
            // and a percent of -25.0. A previous value of -50 and a current value of 50 give a
            // change of 100 and a percent of 200.0, because the divisor is the absolute previous
            // value.
            double change = series.get(i).getSecond() - series.get(i - 1).getSecond();
            Double pct = getGrowthPct(series.get(i - 1).getSecond(), series.get(i).getSecond());
            dateVSGrowth.put(series.get(i).getFirst(), new Pair<>(new GenericDouble(change), pct));
            // The place is recorded as (current, previous), so firsts yields the dates of a change
            // and seconds the dates before them.
            extremes.add(new Pair<>(series.get(i).getFirst(), series.get(i - 1).getFirst()), change, pct);
        }
        growth.setDateVSCatVSGrowth(dateVSGrowth);
        // Only a change above zero counts as a rise, so when every change is zero or negative the
        // value is null; the same rule, mirrored, applies to falls below.
        growth.setLargestPositiveChangeInValue(extremes.maxChange != null && extremes.maxChange > 0 ? new GenericDouble(extremes.maxChange) : null);
        growth.setLargestPositiveChangeInValueDate(firsts(extremes.maxChangeAt));
        growth.setLargestPositiveChangeInValuePrevDate(seconds(extremes.maxChangeAt));
        growth.setLargestPositiveChangeInPct(extremes.maxPct != null && extremes.maxPct > 0 ? extremes.maxPct : null);
        growth.setLargestPositiveChangeInPctDate(firsts(extremes.maxPctAt));
        growth.setLargestPositiveChangeInPctPrevDate(seconds(extremes.maxPctAt));
        growth.setLargestNegativeChangeInValue(extremes.minChange != null && extremes.minChange < 0 ? new GenericDouble(extremes.minChange) : null);
        growth.setLargestNegativeChangeInValueDate(firsts(extremes.minChangeAt));
        growth.setLargestNegativeChangeInValuePrevDate(seconds(extremes.minChangeAt));
        growth.setLargestNegativeChangeInPct(extremes.minPct != null && extremes.minPct < 0 ? extremes.minPct : null);
        growth.setLargestNegativeChangeInPctDate(firsts(extremes.minPctAt));
        growth.setLargestNegativeChangeInPctPrevDate(seconds(extremes.minPctAt));
        return growth;
    }

    /**
     * Within each configured category value of groupDimension, the change from one dimension
     * value to the next; the largest rises and falls over all categories, as (category, dimension
     * value) pairs. Null when no category has two values.
     */
    public CategoryGrowth getLargestChange(ComputationMeasure measure, ComputationDimension dimension, ComputationDimension groupDimension, CategoryConfiguration categoryConfiguration)
            throws Exception {
        LOGGER.log(Level.INFO, "Growth Engine : CategoryGrowth getLargestChange() call");
        if (categoryConfiguration == null || categoryConfiguration.getCategoryValues() == null) {
            return null;
        }
        Map<String, Map<String, Pair<Numeric, Double>>> dateVSCatVSGrowth = new LinkedHashMap<>();
        // Filled for every configured category, including ones whose series has fewer than two
        // values.
        Map<String, List<Pair<ComputationColumn[], List<List<Object[]>>>>> categoryDataPoints = new LinkedHashMap<>();
        Extremes extremes = new Extremes();
        for (String categoryValue : categoryConfiguration.getCategoryValues()) {
            List<Pair<String, Double>> series = ComputationUtil.getMeasureSeries(meta, dataProcessor, measure, dimension,
                    new FilterColumn[]{ComputationUtil.getEqualFilter(groupDimension, categoryValue)}, cNEngineConfiguration, cEDataOperator, cEDataCache);
            categoryDataPoints.put(categoryValue, getDataPoints(series, dimension, measure));
            for (int i = 1; i < series.size(); i++) {
                double change = series.get(i).getSecond() - series.get(i - 1).getSecond();
                Double pct = getGrowthPct(series.get(i - 1).getSecond(), series.get(i).getSecond());
                // Keyed by dimension value first, then by category. Dimension values appear in the
                // order first met across categories, and a category without a value at some
                // dimension value has no entry under it.
                dateVSCatVSGrowth.computeIfAbsent(series.get(i).getFirst(), k -> new LinkedHashMap<>()).put(categoryValue, new Pair<>(new GenericDouble(change), pct));
                // The place here is (category, dimension value), not (current, previous), and the
                // whole pair sets are passed to the *Cat setters.
                extremes.add(new Pair<>(categoryValue, series.get(i).getFirst()), change, pct);
            }
        }
        // Empty when no category had two values; the data points alone are not returned.
        if (dateVSCatVSGrowth.isEmpty()) {
            return null;
        }
        CategoryGrowth categoryGrowth = new CategoryGrowth(meta, getOngoingDateDetails());
        categoryGrowth.setDateVSCatVSGrowth(dateVSCatVSGrowth);
        categoryGrowth.setCategoryDataPoints(categoryDataPoints);
        categoryGrowth.setLargestPositiveChangeInValue(extremes.maxChange != null && extremes.maxChange > 0 ? new GenericDouble(extremes.maxChange) : null);
        categoryGrowth.setLargestPositiveChangeInValueCat(extremes.maxChangeAt);
        categoryGrowth.setLargestPositiveChangeInPct(extremes.maxPct != null && extremes.maxPct > 0 ? extremes.maxPct : null);
        categoryGrowth.setLargestPositiveChangeInPctCat(extremes.maxPctAt);
        categoryGrowth.setLargestNegativeChangeInValue(extremes.minChange != null && extremes.minChange < 0 ? new GenericDouble(extremes.minChange) : null);
        categoryGrowth.setLargestNegativeChangeInValueCat(extremes.minChangeAt);
        categoryGrowth.setLargestNegativeChangeInPct(extremes.minPct != null && extremes.minPct < 0 ? extremes.minPct : null);
        categoryGrowth.setLargestNegativeChangeInPctCat(extremes.minPctAt);
        return categoryGrowth;
    }

    private TimeOverTimeGrowth computeTimeOverTimeGrowth(ComputationMeasure measure, ComputationDimension dimension, FilterColumn[] filters) throws Exception {
        // An empty series means no data, so the result is null rather than an empty growth map.
        List<Pair<String, Double>> series = ComputationUtil.getMeasureSeries(meta, dataProcessor, measure, dimension, filters, cNEngineConfiguration, cEDataOperator, cEDataCache);
        if (series.isEmpty()) {
            return null;
        }
        // The continuity check applies only to a date dimension with a configuration whose
        // discontinuous flag is not TRUE; a null flag counts as false through Boolean.TRUE.equals.
        boolean discontinuousAllowed = growthConfiguration == null || Boolean.TRUE.equals(growthConfiguration.considerDiscontinuousDateValues()) || dimension.getColumnType() != ColumnType.DATE;
        Map<String, Pair<String, String>> categoryGrowthMap = new LinkedHashMap<>();
        for (int i = 0; i < series.size(); i++) {
            Double pct = null;
            // When the check fails, the period keeps its value but its growth stays null.
            if (i > 0 && (discontinuousAllowed || isPreviousPeriod(series.get(i - 1).getFirst(), series.get(i).getFirst(), dimension.getFunction()))) {
                pct = getGrowthPct(series.get(i - 1).getSecond(), series.get(i).getSecond());
            }
            // Value and growth are stored as strings; for example, 12.5 becomes "12.5".
            categoryGrowthMap.put(series.get(i).getFirst(), new Pair<>(String.valueOf(series.get(i).getSecond()), pct != null ? String.valueOf(pct) : null));
        }
        TimeOverTimeGrowth timeOverTimeGrowth = new TimeOverTimeGrowth(meta, getOngoingDateDetails(), categoryGrowthMap);
        timeOverTimeGrowth.setDataPoints(getDataPoints(series, dimension, measure));
        return timeOverTimeGrowth;
    }

    private static boolean isPreviousPeriod(String previous, String current, Function dateFunction) {
        // The period expected before current under dateFunction, as computed by ComputationUtil; a
        // match with current itself is also accepted.
        String expected = ComputationUtil.getPreviousPeriodInMs(current, dateFunction);
        return expected.equals(previous) || expected.equals(current);
    }

    private static Double getGrowthPct(double previous, double current) {
        // A previous value of 0 gives null rather than a division by zero. Dividing by the
        // absolute value keeps the sign of the change, so a rise from a negative value is still
        // positive.
        return previous != 0 ? (current - previous) / Math.abs(previous) * 100 : null;
    }

    /**
     * A date dimension is grouped by the configured period, when one is set. The meta of a growth
     * request is built from this dimension, so that its data is loaded by that period.
     */
    public static ComputationDimension getGroupingDimension(ComputationDimension dimension, GrowthConfiguration growthConfiguration) {
        // The dimension is returned unchanged when there is no configuration or period, or when
        // the column is not a date.
        if (growthConfiguration == null || growthConfiguration.getPeriod() == null || dimension.getColumnType() != ColumnType.DATE) {
            return dimension;
        }
        Function function;
        switch (growthConfiguration.getPeriod()) {
            case YEAR:
                function = Function.YEAR;
                break;
            case QUARTER:
                function = Function.ABS_QUARTER;
                break;
            case WEEK:
                function = Function.ABS_WEEK;
                break;
            case DAY:
                function = Function.FULLDATE;
                break;
            // Any period other than YEAR, QUARTER, WEEK or DAY groups by ABS_MONTH.
            default:
                function = Function.ABS_MONTH;
                break;
        }
        // All identifying fields are copied, and only the date function is replaced.
        return new ComputationDimension(dimension.getClusterID(), dimension.getTableID(), dimension.getColumnID(), dimension.getTableName(), dimension.getColumnName(), dimension.getColumnType(),
                function);
    }

    /**
     * Builds one column header (dimension, measure) with one block of rows, each row being
     * [dimension value, measure value] in series order.
     */
    private static List<Pair<ComputationColumn[], List<List<Object[]>>>> getDataPoints(List<Pair<String, Double>> series, ComputationDimension dimension, ComputationMeasure measure) {
        List<Object[]> points = new ArrayList<>();
        for (Pair<String, Double> point : series) {
            points.add(new Object[]{point.getFirst(), point.getSecond()});
        }
        List<List<Object[]>> values = new ArrayList<>();
        values.add(points);
        List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPoints = new ArrayList<>();
        dataPoints.add(new Pair<>(new ComputationColumn[]{dimension, measure}, values));
        return dataPoints;
    }

    private static Set<String> firsts(Set<Pair<String, String>> pairs) {
        // A LinkedHashSet keeps first-seen order and drops repeated dates, such as one previous
        // date shared by two tied changes.
        Set<String> result = new LinkedHashSet<>();
        for (Pair<String, String> pair : pairs) {
            result.add(pair.getFirst());
        }
        return result;
    }

    private static Set<String> seconds(Set<Pair<String, String>> pairs) {
        Set<String> result = new LinkedHashSet<>();
        for (Pair<String, String> pair : pairs) {
            result.add(pair.getSecond());
        }
        return result;
    }

    /**
     * Built fresh for each result; its second argument is true only when a configuration is
     * present and excludes the ongoing date.
     */
    private OngoingDateDetails getOngoingDateDetails() {
        return new OngoingDateDetails(false, cNEngineConfiguration != null && cNEngineConfiguration.isOngDateExcluded(), null);
    }

    /**
     * The largest and smallest change in value and in percent, with every place each occurs
     * (ties keep all).
     */
    private static class Extremes {
        /**
         * All four extremes stay null until the first add; minPct and maxPct stay null if every
         * percent passed in is null.
         */
        private Double maxChange;
        private Double minChange;
        private Double maxPct;
        private Double minPct;
        private Set<Pair<String, String>> maxChangeAt = new LinkedHashSet<>();
        private Set<Pair<String, String>> minChangeAt = new LinkedHashSet<>();
        private Set<Pair<String, String>> maxPctAt = new LinkedHashSet<>();
        private Set<Pair<String, String>> minPctAt = new LinkedHashSet<>();

        private void add(Pair<String, String> at, double change, Double pct) {
            // A strictly larger change starts a new place set, and the equality check then adds
            // the current place; a tie only adds. For example, changes 5 at a, 8 at b and 8 at c
            // leave maxChangeAt as {b, c}.
            if (maxChange == null || change > maxChange) {
                maxChange = change;
                maxChangeAt = new LinkedHashSet<>();
            }
            if (change == maxChange) {
                maxChangeAt.add(at);
            }
            if (minChange == null || change < minChange) {
                minChange = change;
                minChangeAt = new LinkedHashSet<>();
            }
            if (change == minChange) {
                minChangeAt.add(at);
            }
            // Null percents are skipped, so the percent extremes consider only defined growths.
            if (pct != null) {
                if (maxPct == null || pct > maxPct) {
                    maxPct = pct;
                    maxPctAt = new LinkedHashSet<>();
                }
                if (pct.equals(maxPct)) {
                    maxPctAt.add(at);
                }
                if (minPct == null || pct < minPct) {
                    minPct = pct;
                    minPctAt = new LinkedHashSet<>();
                }
                if (pct.equals(minPct)) {
                    minPctAt.add(at);
                }
            }
        }
    }
}
