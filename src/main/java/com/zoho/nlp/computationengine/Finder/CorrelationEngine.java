/*
 * Each public method fetches series through ComputationUtil.getMeasureSeries, turns them into
 * key-to-value maps and hands pairs of maps to correlate, which intersects their keys and runs the
 * algorithm chosen by getAlgorithm. getCategoryCorrelation repeats the two-measure path once per
 * category under an equality filter on the text dimension, while getMeasureCorrelation fetches one
 * series per category first and then correlates every pair. A date dimension is first regrouped by
 * the configured period through getGroupingDimension. Too few shared pairs or a NaN coefficient
 * come back as null, and the engine keeps no state besides its constructor arguments.
 */
package com.zoho.nlp.computationengine.Finder;

import com.zoho.nlp.computationengine.CategoryCorrelation;
import com.zoho.nlp.computationengine.Correlation;
import com.zoho.nlp.computationengine.MeasureCorrelation;
import com.zoho.nlp.computationengine.OngoingDateDetails;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.CorrelationConfiguration;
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
import com.zoho.nlp.insights.correlation.AbstractCorrelationAlgorithm;
import com.zoho.nlp.insights.correlation.CorrelationAlgorithm;
import com.zoho.nlp.insights.correlation.KendallsCorrelationImpl;
import com.zoho.nlp.insights.correlation.PearsonsCorrelationImpl;
import com.zoho.nlp.insights.correlation.SpearmansCorrelationImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Correlation of two series that share a dimension: two measures over the same dimension values,
 * or one measure of two category values over the same dates. Values are paired on the dimension
 * value; the coefficient is Pearson's (with p-value and standard error), Spearman's or Kendall's,
 * as configured, and needs at least three pairs.
 */
public class CorrelationEngine {

    /**
     * Smallest number of shared dimension values correlate accepts; with two pairs or fewer it
     * returns null before any algorithm runs.
     */
    private static final int MIN_PAIRS = 3;

    private final Meta meta;
    /**
     * May be null; getAlgorithm then falls back to Pearson's and getGroupingDimension leaves dates
     * ungrouped.
     */
    private final CorrelationConfiguration correlationConfiguration;
    private final CEDataProcessor dataProcessor;
    private final CEConfiguration cNEngineConfiguration;
    private final CEDataOperator cEDataOperator;
    private final CEInmemoryDataCache cEDataCache;

    private static final Logger LOGGER = Logger.getLogger(CorrelationEngine.class.getName());

    public CorrelationEngine(Meta meta, CorrelationConfiguration correlationConfiguration, CEDataProcessor dataProcessor, CEConfiguration cNEngineConfiguration, CEDataOperator cEDataOperator,
            CEInmemoryDataCache cEDataCache) {
        this.meta = meta;
        this.correlationConfiguration = correlationConfiguration;
        this.dataProcessor = dataProcessor;
        this.cNEngineConfiguration = cNEngineConfiguration;
        this.cEDataOperator = cEDataOperator;
        this.cEDataCache = cEDataCache;
    }

    /**
     * Correlation of the first two measures over the values of dimension; null when they share
     * fewer than three dimension values.
     */
    public Correlation getCorrelation(ComputationMeasure[] measures, ComputationDimension dimension) throws Exception {
        LOGGER.log(Level.INFO, "Correlation Engine : getCorrelation() call");
        // No filters apply; only measures[0] and measures[1] are used, and a null array or fewer
        // than two measures yields null.
        return getMeasuresCorrelation(measures, getGroupingDimension(dimension), new FilterColumn[0]);
    }

    /**
     * The correlation of the first two measures within each configured value of textDimension;
     * values with too little data are left out. Null when none has a correlation.
     */
    public CategoryCorrelation getCategoryCorrelation(ComputationMeasure[] measures, ComputationDimension dimension, ComputationDimension textDimension, CategoryConfiguration categoryConfiguration)
            throws Exception {
        LOGGER.log(Level.INFO, "Correlation Engine : getCategoryCorrelation() call");
        Map<String, Correlation> categoryCorrelationMap = new LinkedHashMap<>();
        // Computed once outside the loop so every category is grouped by the same period.
        ComputationDimension groupingDimension = getGroupingDimension(dimension);
        // When no values are configured, categories are ranked by the first measure only.
        for (String categoryValue : getCategoryValues(measures[0], textDimension, categoryConfiguration)) {
            // The filter narrows both measure series to the rows where textDimension equals this
            // value before they are paired.
            Correlation correlation = getMeasuresCorrelation(measures, groupingDimension, new FilterColumn[]{ComputationUtil.getEqualFilter(textDimension, categoryValue)});
            // Categories with fewer than three shared values or a NaN coefficient drop out rather
            // than mapping to null.
            if (correlation != null) {
                categoryCorrelationMap.put(categoryValue, correlation);
            }
        }
        return categoryCorrelationMap.isEmpty() ? null : new CategoryCorrelation(meta, getOngoingDateDetails(), categoryCorrelationMap);
    }

    /**
     * For each pair of values of textDimension (the configured ones, or the top values by the
     * measure up to the configured limit), the correlation of the measure of the one with the
     * measure of the other over the dates. Null when no pair has one.
     */
    public MeasureCorrelation getMeasureCorrelation(ComputationMeasure measure, ComputationDimension dateDimension, ComputationDimension textDimension, CategoryConfiguration categoryConfiguration)
            throws Exception {
        LOGGER.log(Level.INFO, "Correlation Engine : getMeasureCorrelation() call");
        ComputationDimension groupingDimension = getGroupingDimension(dateDimension);
        List<String> categoryValues = getCategoryValues(measure, textDimension, categoryConfiguration);
        List<Map<String, Double>> seriesList = new ArrayList<>();
        // Each category's series is fetched once up front, so n categories cost n queries rather
        // than two per pair.
        for (String categoryValue : categoryValues) {
            seriesList.add(toMap(ComputationUtil.getMeasureSeries(meta, dataProcessor, measure, groupingDimension, new FilterColumn[]{ComputationUtil.getEqualFilter(textDimension, categoryValue)},
                    cNEngineConfiguration, cEDataOperator, cEDataCache)));
        }
        List<Correlation> correlations = new ArrayList<>();
        // Every unordered pair i<j is visited once and no category meets itself; 4 categories give
        // 6 pairs, in the order (0,1),(0,2),(0,3),(1,2),(1,3),(2,3).
        for (int i = 0; i < categoryValues.size(); i++) {
            for (int j = i + 1; j < categoryValues.size(); j++) {
                // The same measure fills both measure slots; the pair names are the two category
                // values, not column names.
                Correlation correlation = correlate(seriesList.get(i), seriesList.get(j), new Pair<>(categoryValues.get(i), categoryValues.get(j)), groupingDimension, measure, measure);
                if (correlation != null) {
                    correlations.add(correlation);
                }
            }
        }
        if (correlations.isEmpty()) {
            return null;
        }
        // A single-entry map keyed by the one measure, holding the pair correlations in the order
        // they were found.
        Map<ComputationMeasure, List<Correlation>> measureCorrelationMap = new LinkedHashMap<>();
        measureCorrelationMap.put(measure, correlations);
        return new MeasureCorrelation(meta, getOngoingDateDetails(), measureCorrelationMap);
    }

    private Correlation getMeasuresCorrelation(ComputationMeasure[] measures, ComputationDimension dimension, FilterColumn[] filters) throws Exception {
        // Checked before any query, so a missing second measure yields null without fetching data.
        if (measures == null || measures.length < 2) {
            return null;
        }
        Map<String, Double> first = toMap(ComputationUtil.getMeasureSeries(meta, dataProcessor, measures[0], dimension, filters, cNEngineConfiguration, cEDataOperator, cEDataCache));
        Map<String, Double> second = toMap(ComputationUtil.getMeasureSeries(meta, dataProcessor, measures[1], dimension, filters, cNEngineConfiguration, cEDataOperator, cEDataCache));
        // The names are the column names of the two measures, in argument order.
        return correlate(first, second, new Pair<>(measures[0].getColumnName(), measures[1].getColumnName()), dimension, measures[0], measures[1]);
    }

    /**
     * Pairs the two series on their keys (in the order of the first) and correlates them.
     */
    private Correlation correlate(Map<String, Double> first, Map<String, Double> second, Pair<String, String> names, ComputationDimension dimension, ComputationMeasure firstMeasure,
            ComputationMeasure secondMeasure) {
        // Keys are kept in the first map's order and only when the second map also has them; e.g.
        // first {a,b,c,d} and second {b,d,c,e} give keys b,c,d, three pairs, enough to go on.
        List<String> keys = new ArrayList<>();
        for (String key : first.keySet()) {
            if (second.containsKey(key)) {
                keys.add(key);
            }
        }
        if (keys.size() < MIN_PAIRS) {
            return null;
        }
        // Row i holds the first series' value in column 0 and the second's in column 1, so the
        // coefficient is the off-diagonal entry (0,1) of the 2x2 result.
        double[][] data = new double[keys.size()][2];
        List<Object[]> firstPoints = new ArrayList<>();
        List<Object[]> secondPoints = new ArrayList<>();
        for (int i = 0; i < keys.size(); i++) {
            data[i][0] = first.get(keys.get(i));
            data[i][1] = second.get(keys.get(i));
            // The [key, value] points are recorded alongside so the result carries the paired data
            // behind the coefficient.
            firstPoints.add(new Object[]{keys.get(i), data[i][0]});
            secondPoints.add(new Object[]{keys.get(i), data[i][1]});
        }
        AbstractCorrelationAlgorithm algorithm = getAlgorithm(data);
        double value = algorithm.getCorrelationMatrix().getEntry(0, 1);
        // A NaN coefficient is reported as no correlation instead of being passed on.
        if (Double.isNaN(value)) {
            return null;
        }
        Correlation correlation = new Correlation(meta, getOngoingDateDetails(), names, value);
        // P-value and standard error are optional on the algorithm; each is set only when the
        // algorithm supplies it.
        if (algorithm.getCorrelationPValues() != null) {
            correlation.setpValue(algorithm.getCorrelationPValues().getEntry(0, 1));
        }
        if (algorithm.getCorrelationStandardErrors() != null) {
            correlation.setStdError(algorithm.getCorrelationStandardErrors().getEntry(0, 1));
        }
        List<List<Object[]>> firstValues = new ArrayList<>();
        firstValues.add(firstPoints);
        List<List<Object[]>> secondValues = new ArrayList<>();
        secondValues.add(secondPoints);
        // Two entries, one per series, each headed by [dimension, measure] and holding a single
        // list of points; in getMeasureCorrelation both headers carry the same measure.
        List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPoints = new ArrayList<>();
        dataPoints.add(new Pair<>(new ComputationColumn[]{dimension, firstMeasure}, firstValues));
        dataPoints.add(new Pair<>(new ComputationColumn[]{dimension, secondMeasure}, secondValues));
        correlation.setDataPoints(dataPoints);
        return correlation;
    }

    private AbstractCorrelationAlgorithm getAlgorithm(double[][] data) {
        // Falls back to Pearson's when there is no configuration or it names no algorithm.
        CorrelationAlgorithm algorithm = correlationConfiguration != null && correlationConfiguration.getCorrelationAlgorithm() != null ? correlationConfiguration.getCorrelationAlgorithm()
                : CorrelationAlgorithm.PEARSONS;
        switch (algorithm) {
            case SPEARMANS:
                return new SpearmansCorrelationImpl(data);
            case KENDALLS:
                return new KendallsCorrelationImpl(data);
            // Any value other than SPEARMANS and KENDALLS, PEARSONS included, lands here.
            default:
                return new PearsonsCorrelationImpl(data);
        }
    }

    /**
     * A date dimension is grouped by the configured period, when one is set.
     */
    private ComputationDimension getGroupingDimension(ComputationDimension dimension) {
        // Only a DATE dimension with a configured period is rebuilt; anything else, null included,
        // is returned unchanged.
        if (dimension != null && dimension.getColumnType() == ColumnType.DATE && correlationConfiguration != null && correlationConfiguration.getPeriod() != null) {
            // A copy keeping every identifying field, with the period turned into a date function
            // so the series query groups dates by that period.
            return new ComputationDimension(dimension.getClusterID(), dimension.getTableID(), dimension.getColumnID(), dimension.getTableName(), dimension.getColumnName(), dimension.getColumnType(),
                    ComputationUtil.toComputationDateFunction(correlationConfiguration.getPeriod()));
        }
        return dimension;
    }

    /**
     * The configured values, or else the top values of textDimension by the measure (as many as
     * the configured limit, all when none).
     */
    private List<String> getCategoryValues(ComputationMeasure measure, ComputationDimension textDimension, CategoryConfiguration categoryConfiguration) throws Exception {
        List<String> values = new ArrayList<>();
        // Configured values are used as given, in their order, and the limit does not apply to
        // them.
        if (categoryConfiguration != null && categoryConfiguration.getCategoryValues() != null) {
            for (String value : categoryConfiguration.getCategoryValues()) {
                values.add(value);
            }
            return values;
        }
        List<Pair<String, Double>> totals = ComputationUtil.getMeasureSeries(meta, dataProcessor, measure, textDimension, new FilterColumn[0], cNEngineConfiguration, cEDataOperator, cEDataCache);
        // Sorted by measure total, highest first; e.g. totals A=5, B=9, C=7 with limit 2 give [B,
        // C].
        totals.sort((a, b) -> Double.compare(b.getSecond(), a.getSecond()));
        Integer limit = categoryConfiguration != null ? categoryConfiguration.getLimit() : null;
        for (Pair<String, Double> total : totals) {
            // A null limit keeps every value; a limit of 0 gives an empty list, so nothing is
            // correlated.
            if (limit != null && values.size() >= limit) {
                break;
            }
            values.add(total.getFirst());
        }
        return values;
    }

    /**
     * LinkedHashMap keeps series order; a repeated key keeps its first position but takes the
     * later value.
     */
    private static Map<String, Double> toMap(List<Pair<String, Double>> series) {
        Map<String, Double> map = new LinkedHashMap<>();
        for (Pair<String, Double> point : series) {
            map.put(point.getFirst(), point.getSecond());
        }
        return map;
    }

    /**
     * The second flag follows the engine configuration's ongoing-date exclusion and is false when
     * there is no configuration.
     */
    private OngoingDateDetails getOngoingDateDetails() {
        return new OngoingDateDetails(false, cNEngineConfiguration != null && cNEngineConfiguration.isOngDateExcluded(), null);
    }
}
