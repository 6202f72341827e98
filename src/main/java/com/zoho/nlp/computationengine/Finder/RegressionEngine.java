/*
 * Fits an ordinary least-squares line of one measure on several others, each first aggregated over
 * the same date dimension with no filters. Every series is fetched through
 * ComputationUtil.getMeasureSeries with the collaborators held in the fields, turned into a
 * date-keyed map, and joined on the dependent series' dates; only dates present in every series
 * become regression rows. The rows go to commons-math OLSMultipleLinearRegression, whose
 * parameters are reordered so the intercept comes last.
 */
package com.zoho.nlp.computationengine.Finder;

import com.zlabs.ml.wrapper.exception.MLException;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataoperator.CEDataOperator;
import com.zoho.nlp.computationengine.dataprocessor.CEDataProcessor;
import com.zoho.nlp.computationengine.dataprocessor.util.FilterColumn;
import com.zoho.nlp.computationengine.exception.ComputationEngineExceptions;
import com.zoho.nlp.computationengine.helper.CEInmemoryDataCache;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;

/**
 * Least-squares line of a dependent measure on independent measures, all aggregated per date.
 */
public class RegressionEngine {

    /**
     * Collaborators passed unchanged to every series fetch.
     */
    private final Meta meta;
    private final CEDataProcessor dataProcessor;
    private final CEConfiguration cNEngineConfiguration;
    private final CEDataOperator cEDataOperator;
    private final CEInmemoryDataCache cEDataCache;

    private static final Logger LOGGER = Logger.getLogger(RegressionEngine.class.getName());

    public RegressionEngine(Meta meta, CEDataProcessor dataProcessor, CEConfiguration cNEngineConfiguration, CEDataOperator cEDataOperator, CEInmemoryDataCache cEDataCache) {
        this.meta = meta;
        this.dataProcessor = dataProcessor;
        this.cNEngineConfiguration = cNEngineConfiguration;
        this.cEDataOperator = cEDataOperator;
        this.cEDataCache = cEDataCache;
    }

    /**
     * Coefficient i is the change of the dependent measure per unit of independent measure i; the
     * last one is the intercept. Only dates where every measure has a value count. Throws
     * MLException when there are fewer dates than coefficients or the fit cannot be made.
     */
    public double[] getCoeffForBestFitLine(ComputationMeasure dependentMeasure, ComputationMeasure[] independentMeasures, ComputationDimension dateDimension) throws NLPException, MLException {
        LOGGER.log(Level.INFO, "Regression Engine : getCoeffForBestFitLine() call");
        Map<String, Double> dependent;
        List<Map<String, Double>> independents = new ArrayList<>();
        // An NLPException from a fetch passes through as it is, and any other exception is wrapped
        // as COMPUTATION_EXCEPTION, so a fetch failure reaches callers only as NLPException.
        try {
            dependent = toMap(ComputationUtil.getMeasureSeries(meta, dataProcessor, dependentMeasure, dateDimension, new FilterColumn[0], cNEngineConfiguration, cEDataOperator, cEDataCache));
            for (ComputationMeasure independentMeasure : independentMeasures) {
                independents.add(toMap(ComputationUtil.getMeasureSeries(meta, dataProcessor, independentMeasure, dateDimension, new FilterColumn[0], cNEngineConfiguration, cEDataOperator, cEDataCache)));
            }
        } catch (NLPException ne) {
            throw ne;
        } catch (Exception e) {
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        }
        List<double[]> rows = new ArrayList<>();
        List<Double> ys = new ArrayList<>();
        // Rows follow the dependent series' date order; dates found only in an independent series
        // are never visited and so are dropped.
        for (Map.Entry<String, Double> entry : dependent.entrySet()) {
            double[] row = new double[independents.size()];
            boolean complete = true;
            // The scan stops at the first independent series that lacks this date; the 0 written
            // then is only filler, since the incomplete row is discarded.
            for (int i = 0; i < row.length && complete; i++) {
                Double value = independents.get(i).get(entry.getKey());
                complete = value != null;
                row[i] = complete ? value : 0;
            }
            if (complete) {
                rows.add(row);
                ys.add(entry.getValue());
            }
        }
        // OLS needs more rows than estimated parameters, which are the independent measures plus
        // the intercept: with two independent measures there are three parameters, so at least
        // four complete dates are needed, and three dates throw.
        if (rows.size() <= independentMeasures.length + 1) {
            throw new MLException("Too few dates for a best fit line: " + rows.size());
        }
        OLSMultipleLinearRegression regression = new OLSMultipleLinearRegression();
        try {
            regression.newSampleData(ys.stream().mapToDouble(Double::doubleValue).toArray(), rows.toArray(new double[0][]));
            double[] parameters = regression.estimateRegressionParameters();
            // commons-math puts the intercept first.
            double[] coefficients = new double[parameters.length];
            // Parameters {b0, b1, ..., bk} become {b1, ..., bk, b0}; for example {5, 2, -1}
            // becomes {2, -1, 5}, so coefficients[i] lines up with independentMeasures[i].
            System.arraycopy(parameters, 1, coefficients, 0, parameters.length - 1);
            coefficients[parameters.length - 1] = parameters[0];
            return coefficients;
        } catch (RuntimeException e) {
            throw new MLException("The best fit line cannot be made", e);
        }
    }

    /**
     * A repeated key overwrites the earlier value but keeps its first position, so row order
     * follows the fetched series.
     */
    private static Map<String, Double> toMap(List<Pair<String, Double>> series) {
        Map<String, Double> map = new LinkedHashMap<>();
        for (Pair<String, Double> point : series) {
            map.put(point.getFirst(), point.getSecond());
        }
        return map;
    }
}
