package com.zoho.nlp.computationengine.Finder;

import com.zoho.nlp.computationengine.CategoryCoEffVariation;
import com.zoho.nlp.computationengine.CoEffVariation;
import com.zoho.nlp.computationengine.Mode;
import com.zoho.nlp.computationengine.OngoingDateDetails;
import com.zoho.nlp.computationengine.StandardDeviation;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataoperator.CEDataOperator;
import com.zoho.nlp.computationengine.dataprocessor.CEDataProcessor;
import com.zoho.nlp.computationengine.dataprocessor.util.FilterColumn;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryColumn;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryData;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryRowData;
import com.zoho.nlp.computationengine.helper.CEInmemoryDataCache;
import com.zoho.nlp.dataholder.Pair;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Spread of a measure: the coefficient of variation (sample standard deviation over the mean, in
 * percent), the sample standard deviation and the mode.
 */
public class CVEngine {

    private final Meta meta;
    private final CEDataProcessor dataProcessor;
    private final CEConfiguration cNEngineConfiguration;
    private final CEDataOperator cEDataOperator;
    private final CEInmemoryDataCache cEDataCache;

    private static final Logger LOGGER = Logger.getLogger(CVEngine.class.getName());

    public CVEngine(Meta meta, CEDataProcessor dataProcessor, CEConfiguration cNEngineConfiguration, CEDataOperator cEDataOperator, CEInmemoryDataCache cEDataCache) {
        this.meta = meta;
        this.dataProcessor = dataProcessor;
        this.cNEngineConfiguration = cNEngineConfiguration;
        this.cEDataOperator = cEDataOperator;
        this.cEDataCache = cEDataCache;
    }

    /**
     * Over the values of the dimension (aggregated); null with fewer than two values or a mean of 0.
     */
    public CoEffVariation getCV(ComputationMeasure measure, ComputationDimension dimension) throws Exception {
        LOGGER.log(Level.INFO, "CV Engine : getCV() call");
        Double cv = getCV(ComputationUtil.getValues(ComputationUtil.getMeasureSeries(meta, dataProcessor, measure, dimension, new FilterColumn[0], cNEngineConfiguration, cEDataOperator, cEDataCache)));
        return cv != null ? new CoEffVariation(meta, getOngoingDateDetails(), cv) : null;
    }

    /**
     * For each value of primaryDimension: the coefficient of variation of the measure over the
     * values of secondaryDimension (aggregated), or over its rows when secondaryDimension is null.
     * A value whose coefficient cannot be taken maps to null.
     */
    public CategoryCoEffVariation getCV(ComputationMeasure measure, ComputationDimension primaryDimension, ComputationDimension secondaryDimension) throws Exception {
        LOGGER.log(Level.INFO, "CV Engine : CategoryCoEffVariation getCV() call");
        Map<String, Double> categoryCVMap = new LinkedHashMap<>();
        for (Pair<String, Double> category : ComputationUtil.getMeasureSeries(meta, dataProcessor, measure, primaryDimension, new FilterColumn[0], cNEngineConfiguration, cEDataOperator, cEDataCache)) {
            FilterColumn[] filters = {ComputationUtil.getEqualFilter(primaryDimension, category.getFirst())};
            double[] values = secondaryDimension != null
                    ? ComputationUtil.getValues(ComputationUtil.getMeasureSeries(meta, dataProcessor, measure, secondaryDimension, filters, cNEngineConfiguration, cEDataOperator, cEDataCache))
                    : ComputationUtil.getMeasureValues(meta, dataProcessor, measure, filters, cNEngineConfiguration, cEDataOperator, cEDataCache);
            categoryCVMap.put(category.getFirst(), getCV(values));
        }
        return new CategoryCoEffVariation(meta, getOngoingDateDetails(), categoryCVMap);
    }

    /**
     * Sample standard deviation of the values of the rows; null with fewer than two values.
     */
    public StandardDeviation getStdDev(ComputationMeasure measure) throws Exception {
        LOGGER.log(Level.INFO, "CV Engine : getStdDev() call");
        double[] values = ComputationUtil.getMeasureValues(meta, dataProcessor, measure, new FilterColumn[0], cNEngineConfiguration, cEDataOperator, cEDataCache);
        if (values.length < 2) {
            return null;
        }
        return new StandardDeviation(meta, getOngoingDateDetails(), ComputationUtil.calculateStandardDeviation(values));
    }

    /**
     * Each value of the measure mapped to the number of rows holding it, least frequent first, so
     * the last entry is the mode. Null when there are no values.
     */
    public Mode getMode(ComputationMeasure measure) throws Exception {
        LOGGER.log(Level.INFO, "CV Engine : getMode() call");
        QueryColumn measQueryColumn = new QueryColumn(measure, QueryFunction.ACTUAL);
        QueryData queryData = dataProcessor.getMode(measQueryColumn, ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));
        Map<String, String> modeMap = new LinkedHashMap<>();
        for (QueryRowData queryRowData : queryData.getSQLRowData()) {
            String value = queryRowData.getData(measQueryColumn.getDBAliasColName()).getValue();
            if (value != null) {
                modeMap.put(value, queryRowData.getData("occurence").getValue());
            }
        }
        return modeMap.isEmpty() ? null : new Mode(meta, getOngoingDateDetails(), modeMap);
    }

    private static Double getCV(double[] values) {
        if (values.length < 2) {
            return null;
        }
        double mean = ComputationUtil.calculateMean(values);
        if (mean == 0) {
            return null;
        }
        return ComputationUtil.calculateStandardDeviation(values, mean) / Math.abs(mean) * 100;
    }

    private OngoingDateDetails getOngoingDateDetails() {
        return new OngoingDateDetails(false, cNEngineConfiguration != null && cNEngineConfiguration.isOngDateExcluded(), null);
    }
}
