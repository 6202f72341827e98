/*
 * Computes the sample skewness of a measure with commons-math's Skewness, either across values
 * aggregated per group or across the raw row values. Whenever no number can be given, whether from
 * too few values or a NaN result, the method returns null instead of a Skewness object.
 */
package com.zoho.nlp.computationengine.Finder;

import com.zoho.nlp.computationengine.OngoingDateDetails;
import com.zoho.nlp.computationengine.Skewness;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.SkewnessConfiguration;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataoperator.CEDataOperator;
import com.zoho.nlp.computationengine.dataprocessor.CEDataProcessor;
import com.zoho.nlp.computationengine.dataprocessor.util.FilterColumn;
import com.zoho.nlp.computationengine.helper.CEInmemoryDataCache;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Skewness of a measure (SkewnessMethod.MOMENT_BASED_SKEWNESS): positive when the values trail off
 * to the high side, negative to the low side, 0 for a symmetric spread.
 */
public class SkewnessEngine {

    private final Meta meta;
    private final CEDataProcessor dataProcessor;
    private final Object serviceContext;
    private final CEConfiguration cNEngineConfiguration;
    private final CEDataOperator cEDataOperator;
    private final CEInmemoryDataCache cEDataCache;
    private final SkewnessConfiguration skewnessConfiguration;

    private static final Logger LOGGER = Logger.getLogger(SkewnessEngine.class.getName());

    public SkewnessEngine(Meta meta, CEDataProcessor dataProcessor, Object serviceContext, CEConfiguration cNEngineConfiguration, CEDataOperator cEDataOperator, CEInmemoryDataCache cEDataCache,
            SkewnessConfiguration skewnessConfiguration) {
        this.meta = meta;
        this.dataProcessor = dataProcessor;
        this.serviceContext = serviceContext;
        this.cNEngineConfiguration = cNEngineConfiguration;
        this.cEDataOperator = cEDataOperator;
        this.cEDataCache = cEDataCache;
        this.skewnessConfiguration = skewnessConfiguration;
    }

    /**
     * Over the measure aggregated per value of groupByDimension, or over the rows when it is null.
     * Null with fewer than three values or no spread.
     */
    public Skewness getSkewness(ComputationMeasure measure, ComputationDimension groupByDimension) throws Exception {
        LOGGER.log(Level.INFO, "Skewness Engine : getSkewness() call");
        // With a group dimension each group contributes one aggregated value; without one every
        // row contributes its own value, so the two can differ sharply for the same measure.
        double[] values = groupByDimension != null
                ? ComputationUtil.getValues(ComputationUtil.getMeasureSeries(meta, dataProcessor, measure, groupByDimension, new FilterColumn[0], cNEngineConfiguration, cEDataOperator, cEDataCache))
                : ComputationUtil.getMeasureValues(meta, dataProcessor, measure, new FilterColumn[0], cNEngineConfiguration, cEDataOperator, cEDataCache);
        // The corrected formula divides by (n - 1)(n - 2), so two or fewer values cannot give a
        // result.
        if (values.length < 3) {
            return null;
        }
        // The bias-corrected third standardized moment.
        double skewness = new org.apache.commons.math3.stat.descriptive.moment.Skewness().evaluate(values);
        // A NaN result, for example from a NaN among the values, is reported as null rather than
        // as a Skewness holding NaN.
        if (Double.isNaN(skewness)) {
            return null;
        }
        // The ongoing-date flag comes from the configuration and is false without one.
        return new Skewness(meta, new OngoingDateDetails(false, cNEngineConfiguration != null && cNEngineConfiguration.isOngDateExcluded(), null), skewness);
    }
}
