/*
 * Sorts each aggregated value of a measure into above, at or below a threshold, either once for
 * the whole data or once per category value with per-category thresholds. Series come from
 * ComputationUtil.getMeasureSeries, and getThresholdLine does the sorting and the percentage
 * arithmetic for both public methods. Thresholds come from the ThresholdConfiguration held since
 * construction: the per-category map first, then the single threshold value.
 */
package com.zoho.nlp.computationengine.Finder;

import com.zoho.nlp.computationengine.CategoryThresholdLine;
import com.zoho.nlp.computationengine.OngoingDateDetails;
import com.zoho.nlp.computationengine.ThresholdLine;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.ThresholdConfiguration;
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
 * Compares a measure, aggregated per dimension value, with a threshold: each value lands in the
 * exceeded, equal or receded list as (measure value, difference from the threshold in percent of
 * it).
 */
public class ThresholdEngine {

    private final Meta meta;
    private final CEDataProcessor dataProcessor;
    private final ThresholdConfiguration thresholdConfiguration;
    private final CategoryConfiguration categoryConfiguration;
    private final CEConfiguration cNEngineConfiguration;
    private final CEDataOperator cEDataOperator;
    private final CEInmemoryDataCache cEDataCache;

    private static final Logger LOGGER = Logger.getLogger(ThresholdEngine.class.getName());

    public ThresholdEngine(Meta meta, CEDataProcessor dataProcessor, ThresholdConfiguration thresholdConfiguration, CategoryConfiguration categoryConfiguration, CEConfiguration cNEngineConfiguration,
            CEDataOperator cEDataOperator, CEInmemoryDataCache cEDataCache) {
        this.meta = meta;
        this.dataProcessor = dataProcessor;
        this.thresholdConfiguration = thresholdConfiguration;
        this.categoryConfiguration = categoryConfiguration;
        this.cNEngineConfiguration = cNEngineConfiguration;
        this.cEDataOperator = cEDataOperator;
        this.cEDataCache = cEDataCache;
    }

    /**
     * Against the configured threshold value; null when none is set.
     */
    public ThresholdLine getThreshold(ComputationMeasure measure, ComputationDimension dimension) throws Exception {
        LOGGER.log(Level.INFO, "Threshold Engine : getThreshold() call");
        // No configuration counts the same as no threshold value.
        Double threshold = thresholdConfiguration != null ? thresholdConfiguration.getThresholdValue() : null;
        if (threshold == null) {
            return null;
        }
        return getThresholdLine(ComputationUtil.getMeasureSeries(meta, dataProcessor, measure, dimension, new FilterColumn[0], cNEngineConfiguration, cEDataOperator, cEDataCache), threshold);
    }

    /**
     * For each category value of categoryDimension (the configured ones, or all), the threshold
     * line of its rows, against the threshold of that category in the configured map, or else the
     * configured threshold value. Categories with no threshold are left out.
     */
    public CategoryThresholdLine getCategoryThreshold(ComputationMeasure measure, ComputationDimension dimension, ComputationDimension categoryDimension) throws Exception {
        LOGGER.log(Level.INFO, "Threshold Engine : getCategoryThreshold() call");
        List<String> categories = new ArrayList<>();
        // Configured category values take precedence; otherwise the categories are the keys of the
        // measure aggregated over categoryDimension, one per returned point.
        if (categoryConfiguration != null && categoryConfiguration.getCategoryValues() != null) {
            for (String value : categoryConfiguration.getCategoryValues()) {
                categories.add(value);
            }
        } else {
            for (Pair<String, Double> value : ComputationUtil.getMeasureSeries(meta, dataProcessor, measure, categoryDimension, new FilterColumn[0], cNEngineConfiguration, cEDataOperator,
                    cEDataCache)) {
                categories.add(value.getFirst());
            }
        }
        Map<String, ThresholdLine> categoryThresholdLineMap = new LinkedHashMap<>();
        for (String category : categories) {
            Double threshold = null;
            if (thresholdConfiguration != null) {
                Map<String, Double> categoryThresholdMap = thresholdConfiguration.getCategoryThresholdMap();
                // A category missing from the map, or mapped to null, uses the general threshold
                // value; without any configuration the threshold stays null and every category is
                // skipped, giving an empty map rather than null.
                threshold = categoryThresholdMap != null && categoryThresholdMap.get(category) != null ? categoryThresholdMap.get(category) : thresholdConfiguration.getThresholdValue();
            }
            if (threshold != null) {
                // Each category is measured over dimension, with its rows restricted by an
                // equality filter on categoryDimension.
                categoryThresholdLineMap.put(category, getThresholdLine(ComputationUtil.getMeasureSeries(meta, dataProcessor, measure, dimension,
                        new FilterColumn[]{ComputationUtil.getEqualFilter(categoryDimension, category)}, cNEngineConfiguration, cEDataOperator, cEDataCache), threshold));
            }
        }
        return new CategoryThresholdLine(meta, getOngoingDateDetails(), categoryThresholdLineMap);
    }

    private ThresholdLine getThresholdLine(List<Pair<String, Double>> series, double threshold) {
        // Each map is keyed by the series key in series order; a repeated key keeps only its last
        // entry.
        Map<String, Pair<String, Double>> exceeded = new LinkedHashMap<>();
        Map<String, Pair<String, Double>> equal = new LinkedHashMap<>();
        Map<String, Pair<String, Double>> receded = new LinkedHashMap<>();
        for (Pair<String, Double> point : series) {
            // Each value is unboxed, so the series must hold no null values.
            double value = point.getSecond();
            // Dividing by the absolute threshold ties the sign to the direction: threshold 200 and
            // value 250 give 25, threshold -50 and value -40 give 20. A zero threshold leaves the
            // percentage null instead of dividing by zero.
            Double pct = threshold != 0 ? (value - threshold) / Math.abs(threshold) * 100 : null;
            // The measure value is kept as the text of the double, for example "250.0".
            Pair<String, Double> entry = new Pair<>(String.valueOf(value), pct);
            if (value > threshold) {
                exceeded.put(point.getFirst(), entry);
            } else if (value == threshold) {
                equal.put(point.getFirst(), entry);
            } else {
                receded.put(point.getFirst(), entry);
            }
        }
        return new ThresholdLine(meta, getOngoingDateDetails(), exceeded, equal, receded);
    }

    private OngoingDateDetails getOngoingDateDetails() {
        return new OngoingDateDetails(false, cNEngineConfiguration != null && cNEngineConfiguration.isOngDateExcluded(), null);
    }
}
