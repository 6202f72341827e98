/*
 * Serves as one front for many statistical computations over measures and dimensions: correlation,
 * trends, sums, averages, counts, concentration, growth, peaks and valleys, variation, thresholds,
 * outliers, seasonality, forecasts, time series, date ranges, top values, skewness and regression.
 * Most public methods take the same path. They build a Meta from the request's measures,
 * dimensions, filters and configuration, pass it to the data operator's populateData with the
 * database details, service context, processor and cache, then build a new engine for that one
 * call and return its result. Each call is wrapped in tracer bookkeeping: a call counter, start,
 * end or exception actions, and an elapsed-time stat under a per-API label.
 */
package com.zoho.nlp.computationengine;

import com.zlabs.ml.wrapper.exception.MLException;
import com.zoho.nlp.computationengine.Finder.AverageEngine;
import com.zoho.nlp.computationengine.Finder.CVEngine;
import com.zoho.nlp.computationengine.Finder.ConcentrationEngine;
import com.zoho.nlp.computationengine.Finder.CorrelationEngine;
import com.zoho.nlp.computationengine.Finder.CountEngine;
import com.zoho.nlp.computationengine.Finder.DateEngine;
import com.zoho.nlp.computationengine.Finder.DateTrendEngine;
import com.zoho.nlp.computationengine.Finder.ForeCastEngine;
import com.zoho.nlp.computationengine.Finder.GrowthEngine;
import com.zoho.nlp.computationengine.Finder.OutlierEngine;
import com.zoho.nlp.computationengine.Finder.PeaKValleyEngine;
import com.zoho.nlp.computationengine.Finder.RegressionEngine;
import com.zoho.nlp.computationengine.Finder.SeasonalityEngine;
import com.zoho.nlp.computationengine.Finder.SkewnessEngine;
import com.zoho.nlp.computationengine.Finder.SumEngine;
import com.zoho.nlp.computationengine.Finder.ThresholdEngine;
import com.zoho.nlp.computationengine.Finder.TimeSeriesEngine;
import com.zoho.nlp.computationengine.Finder.TopDataFinderEngine;
import com.zoho.nlp.computationengine.Finder.TrendEngine;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.CorrelationConfiguration;
import com.zoho.nlp.computationengine.configuration.TrendConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataoperator.CEDataOperator;
import com.zoho.nlp.computationengine.dataoperator.CEDataOperatorFactory;
import com.zoho.nlp.computationengine.dataprocessor.CEDataProcessor;
import com.zoho.nlp.computationengine.dataprocessor.CEInmemoryDataProcessor;
import com.zoho.nlp.computationengine.exception.ComputationEngineExceptions;
import com.zoho.nlp.computationengine.helper.CEInmemoryDataCache;
import com.zoho.nlp.computationengine.helper.MetaPreProcessor;
import com.zoho.nlp.computationengine.params.AggregateParams;
import com.zoho.nlp.computationengine.params.CategoryAggregateParams;
import com.zoho.nlp.computationengine.params.CategoryCoEffVariationParams;
import com.zoho.nlp.computationengine.params.CategoryConcentrationParams;
import com.zoho.nlp.computationengine.params.CategoryCorrelationParams;
import com.zoho.nlp.computationengine.params.CategoryDateTrendParams;
import com.zoho.nlp.computationengine.params.CategoryForecastParams;
import com.zoho.nlp.computationengine.params.CategoryGrowthParams;
import com.zoho.nlp.computationengine.params.CategoryPeakValleyParams;
import com.zoho.nlp.computationengine.params.CategoryTimeOverTimeGrowthParams;
import com.zoho.nlp.computationengine.params.CategoryTimeSeriesParams;
import com.zoho.nlp.computationengine.params.CategoryTrendParams;
import com.zoho.nlp.computationengine.params.CategoryWiseGrowthForTargetDateParams;
import com.zoho.nlp.computationengine.params.CoEffVariationParams;
import com.zoho.nlp.computationengine.params.CorrelationParams;
import com.zoho.nlp.computationengine.params.CountParams;
import com.zoho.nlp.computationengine.params.ForecastParams;
import com.zoho.nlp.computationengine.params.GrowthParams;
import com.zoho.nlp.computationengine.params.ImpactPctComponents;
import com.zoho.nlp.computationengine.params.MeasureCorrelationParams;
import com.zoho.nlp.computationengine.params.ModeParams;
import com.zoho.nlp.computationengine.params.OutlierParams;
import com.zoho.nlp.computationengine.params.PeakValleyParams;
import com.zoho.nlp.computationengine.params.RegressionParams;
import com.zoho.nlp.computationengine.params.SeasonalityParams;
import com.zoho.nlp.computationengine.params.SkewnessParams;
import com.zoho.nlp.computationengine.params.StandardDeviationParams;
import com.zoho.nlp.computationengine.params.ThresholdParams;
import com.zoho.nlp.computationengine.params.TimeOverTimeGrowthParams;
import com.zoho.nlp.computationengine.params.TimeSeriesParams;
import com.zoho.nlp.computationengine.params.TopDataFinderParams;
import com.zoho.nlp.computationengine.params.TrendParams;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.timeseries.ForecastResult;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.stats.Function;
import com.zoho.nlp.stats.IntegerStats;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.stats.Operation;
import com.zoho.nlp.trace.StringTrace;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An instance keeps one processor, operator, cache and tracer for its whole life, and every API
 * call shares them. Each constructor creates its own CEInmemoryDataCache, so results stored by the
 * time-series methods last only as long as this object and are never seen by another
 * ComputationEngine.
 */
public class ComputationEngine {

    /**
     * Context object that this class never inspects. It is forwarded to populateData on every call
     * and to the engines that accept it: sum, average, trend, outlier, seasonality, forecast, time
     * series and skewness. It is null under the processor-only constructor.
     */
    private final Object serviceContext;
    /**
     * Every populateData call and every engine receives this same processor, and closeConnection
     * hands it back to the operator. The operator is built from this processor in each
     * constructor, so the two stay paired for the instance's lifetime.
     */
    private final CEDataProcessor dataProcessor;
    /**
     * Forwarded to populateData on every call and to the sum and average engines. It is null under
     * the processor-only constructor, so those calls then receive null.
     */
    private final DBDetails dBDetails;
    /**
     * Built once by CEDataOperatorFactory from the processor and tracer. It does the population
     * step for every API, is passed into each engine, and is the object closeConnection delegates
     * to.
     */
    private final CEDataOperator cEDataOperator;
    /**
     * Shared by every call on this instance. populateData and all engines receive it, and
     * getTimeSeries and its category overload also use it to store and look up whole computed
     * results keyed by their params object.
     */
    private final CEInmemoryDataCache cEDataCache;
    /**
     * Receives the CE_CALLS counter, the start, end, exception and message actions, and the timing
     * stats of every API except closeConnection. It is either supplied by the caller or created by
     * a constructor.
     */
    private final InsightsTracer insightsTracer;

    /**
     * java.util.logging logger, used here only for the creation message in each constructor and
     * the preload status in preLoadData.
     */
    private static final Logger LOGGER = Logger.getLogger(ComputationEngine.class.getName());

    /**
     * Uses the caller's tracer. The assignment order matters: the tracer field is set before the
     * processor and operator are obtained, because both are created with it, and the operator
     * needs the processor obtained just before it.
     */
    public ComputationEngine(DBDetails dBDetails, Object serviceContext, InsightsTracer insightsTracer) {
        this.dBDetails = dBDetails;
        this.serviceContext = serviceContext;
        this.insightsTracer = insightsTracer;
        // The processor comes from CEInmemoryDataProcessor.getInstance rather than a constructor,
        // with this instance's tracer passed in.
        this.dataProcessor = CEInmemoryDataProcessor.getInstance(this.insightsTracer);
        this.cEDataOperator = CEDataOperatorFactory.getCEDataOperator(dataProcessor, this.insightsTracer);
        // Each instance gets a new cache, so nothing this object caches is visible to any other
        // ComputationEngine.
        this.cEDataCache = new CEInmemoryDataCache();
        LOGGER.log(Level.INFO, "ComputationEngine instance has been created");
    }

    /**
     * Wired the same way as the tracer-taking constructor, except that a new InsightsTracer is
     * created here. This class has no getter for the tracer, so the caller keeps no reference to
     * the traces it records.
     */
    public ComputationEngine(DBDetails dBDetails, Object serviceContext) {
        this.dBDetails = dBDetails;
        this.serviceContext = serviceContext;
        // The tracer must exist before the next two lines, because the processor and operator are
        // both created with it.
        this.insightsTracer = new InsightsTracer();
        this.dataProcessor = CEInmemoryDataProcessor.getInstance(this.insightsTracer);
        this.cEDataOperator = CEDataOperatorFactory.getCEDataOperator(dataProcessor, this.insightsTracer);
        this.cEDataCache = new CEInmemoryDataCache();
        LOGGER.log(Level.INFO, "ComputationEngine instance has been created");
    }

    /**
     * Takes a processor the caller has already built, with no database. dBDetails and
     * serviceContext stay null, so every populateData call and every engine that takes them
     * receive null. A new tracer is created, and the operator is still obtained from the factory
     * for the given processor.
     */
    public ComputationEngine(CEDataProcessor dataProcessor) {
         this.dataProcessor = dataProcessor;
         this.serviceContext = null;
         this.dBDetails = null;
         this.insightsTracer = new InsightsTracer();
         // The operator is paired with the caller's processor, so closeConnection later hands that
         // same processor back to this operator.
         this.cEDataOperator = CEDataOperatorFactory.getCEDataOperator(dataProcessor, this.insightsTracer);
         this.cEDataCache = new CEInmemoryDataCache();
         LOGGER.log(Level.INFO, "ComputationEngine instance has been created");
    }


    /**
     * Records no tracer action or stat, unlike the API methods. Nothing in this class prevents
     * further API calls after it returns.
     */
    public void closeConnection() throws NLPException {
        try {
            // A SQLException from the operator is caught and replaced by an NLPException tagged
            // SQLITE_CONNECTION_CLOSE_EXCEPTION that keeps the original as its cause.
            cEDataOperator.closeConnection(dataProcessor);
        } catch (SQLException e) {
            throw new NLPException(ComputationEngineExceptions.SQLITE_CONNECTION_CLOSE_EXCEPTION, e);
        }
    }

    /**
     * This method will preload the data and store it in memory for more efficient results computation going forward
     * Preloading is not mandatory and data will automatically be fetched if required for compoutation.
     * @param computationMeasures Array of ComputationMeasure
     * @param computationDimensions Array of ComputationDimension
     * @param computationCriterias Array of ComputationCriteria
     * @return PreLoadDataStatus
     * @throws NLPException 
     */
    public PreLoadDataStatus preLoadData(ComputationMeasure[] computationMeasures, ComputationDimension[] computationDimensions, ComputationCriteria[] computationCriterias) throws NLPException {
        // Sits before the try block, so CE_CALLS rises by one on every call, whether it succeeds,
        // fails, or, for the time-series methods, is answered from the cache. Each API method
        // opens with this same increment.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        // Opens a trace action under this API's label. The finally block always closes it with
        // endMethodAction, even after a failure has been recorded with exceptionEndMethodAction.
        insightsTracer.startMethodAction("POPULATE DATA API", new StringTrace(""));
        // Unlike most computation methods, this start value is never reset, so the recorded time
        // covers both Meta building and population.
        long start = System.currentTimeMillis();
        try {
            // Uses the three-array form of getMeta, with no configuration argument.
            Meta meta = MetaPreProcessor.getMeta(computationMeasures, computationDimensions, computationCriterias);
            // Every other API passes null in this position, so only preloading gets a status
            // object back from populateData and can report whether data was fetched.
            PreLoadDataStatus preLoadDataStatus = new PreLoadDataStatus();
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, preLoadDataStatus);
            // The only value logged is isDataFetched. The status object itself is returned to the
            // caller unchanged.
            LOGGER.log(Level.INFO, "preload data status : {0}", preLoadDataStatus.isDataFetched());
            return preLoadDataStatus;
        } catch (NLPException nlpEx) {
            // An NLPException is traced with its error message, then rethrown as is. There is no
            // broader catch here, so a runtime exception passes through unwrapped and leaves only
            // the end action from finally in the trace.
            insightsTracer.exceptionEndMethodAction("POPULATE DATA API", new StringTrace(nlpEx.getErrorMessage()));
            throw nlpEx;
        } finally {
            // Taken in finally so the elapsed time is recorded on failure as well. For example,
            // start 1000 and finally at 1800 add 800 ms to the POPULATE DATA API stat.
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("POPULATE DATA API", new StringTrace(""));
            insightsTracer.updateStats("POPULATE DATA API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get correlation coefficients between varioues computation measures and one computation dimension
     * @param correlationParams CorrelationParams
     * @return Correlation
     * @throws NLPException
     * @throws Exception
     */
    public Correlation getCorrelation(CorrelationParams correlationParams) throws NLPException, Exception {
        // Uses the CORRELATION API label, which all four correlation overloads share, so their
        // call times merge into one stat.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("CORRELATION API", new StringTrace(""));
        // This first start value is kept only if Meta building or population throws. In that case
        // the recorded time covers the failed attempt from the top of the try block.
        long start = System.currentTimeMillis();
        try {
            // The Meta covers the measures, the single dimension, the filters and the engine
            // configuration. The correlation configuration does not enter it; it reaches only the
            // engine.
            Meta meta = MetaPreProcessor.getMeta(correlationParams.getMeasures(), correlationParams.getDimension(), correlationParams.getFilterCriteria(), correlationParams.getcNEngineConfiguration());
            // Population runs before the engine is built. The engine then receives the same
            // processor, operator and cache that populateData was given.
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            // Resetting start here makes the recorded time cover only engine construction and
            // computation. For example, a call at 1000, population ending at 1400 and a result at
            // 1650 record 250 ms, not 650.
            start = System.currentTimeMillis();
            // A new engine is built for each call, so no engine state survives between calls apart
            // from what the shared processor, operator and cache hold.
            CorrelationEngine correlationEngine = new CorrelationEngine(meta, correlationParams.getCorrelationConfiguration(), dataProcessor, correlationParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            return correlationEngine.getCorrelation(correlationParams.getMeasures(), correlationParams.getDimension());
        } catch (NLPException ne) {
            // Recorded with getErrorMessage and rethrown unchanged, so the caller sees the
            // engine's own error code.
            insightsTracer.exceptionEndMethodAction("CORRELATION API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            // Any other exception is traced through toString, which gives the class name and
            // message, then wrapped as COMPUTATION_EXCEPTION with the original as cause. So
            // although the signature declares Exception, only NLPException or an Error can escape.
            insightsTracer.exceptionEndMethodAction("CORRELATION API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            // Runs after whichever catch ran, so a failed call leaves both an exception-end action
            // and an end action for the same label.
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("CORRELATION API", new StringTrace(""));
            insightsTracer.updateStats("CORRELATION API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get category correlation details between various  computation measures and a computation dimension with a category computation dimension
     * @param categoryCorrelationParams CategoryCorrelationParams
     * @return CategoryCorrelation
     * @throws NLPException
     * @throws Exception
     */
    public CategoryCorrelation getCorrelation(CategoryCorrelationParams categoryCorrelationParams) throws NLPException, Exception {
        // Same path as the CorrelationParams overload, but the text dimension is added to the
        // Meta. The category configuration is not in the Meta; it goes only to
        // getCategoryCorrelation.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("CORRELATION API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            // The Meta gets three column groups (measures, dimension and text dimension) plus
            // filters and configuration, so population sees the category column as well.
            Meta meta = MetaPreProcessor.getMeta(categoryCorrelationParams.getMeasures(), categoryCorrelationParams.getDimension(), categoryCorrelationParams.getTextDimension(), categoryCorrelationParams.getFilterCriteria(), categoryCorrelationParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            CorrelationEngine correlationEngine = new CorrelationEngine(meta, categoryCorrelationParams.getCorrelationConfiguration(), dataProcessor, categoryCorrelationParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            // The engine splits the result by the text dimension's categories, following the
            // category configuration given here.
            return correlationEngine.getCategoryCorrelation(categoryCorrelationParams.getMeasures(), categoryCorrelationParams.getDimension(), categoryCorrelationParams.getTextDimension(), categoryCorrelationParams.getCategoryConfiguration());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("CORRELATION API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("CORRELATION API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("CORRELATION API", new StringTrace(""));
            insightsTracer.updateStats("CORRELATION API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get Correlation coefficients between one computation measure and one computation dimension 
     * @param measure ComputationMeasure
     * @param dateDimension ComputationDimension
     * @param textDimension normal dimension
     * @param filterCriteria Array of ComputationCriteria
     * @param correlationConfiguration CorrelationConfiguration
     * @param cNEngineConfiguration CEConfiguration
     * @return MeasureCorrelation data
     * @throws NLPException
     * @throws Exception
     */
    public MeasureCorrelation getCorrelation(ComputationMeasure measure, ComputationDimension dateDimension, ComputationDimension textDimension, ComputationCriteria[] filterCriteria, CorrelationConfiguration correlationConfiguration, CEConfiguration cNEngineConfiguration) throws NLPException, Exception {
        // Loose-argument form of the MeasureCorrelationParams overload below. It differs in that
        // getMeasureCorrelation always receives null as its category configuration, while the
        // params form forwards getCorrelationCategoryConfiguration.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("CORRELATION API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            // The caller's cNEngineConfiguration goes into the Meta and again into the engine
            // constructor, so the same object governs population and computation.
            Meta meta = MetaPreProcessor.getMeta(measure, dateDimension, textDimension, filterCriteria, cNEngineConfiguration);
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            CorrelationEngine correlationEngine = new CorrelationEngine(meta, correlationConfiguration, dataProcessor, cNEngineConfiguration, cEDataOperator, cEDataCache);
            // The last argument is always null in this overload.
            return correlationEngine.getMeasureCorrelation(measure, dateDimension, textDimension, null);
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("CORRELATION API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("CORRELATION API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("CORRELATION API", new StringTrace(""));
            insightsTracer.updateStats("CORRELATION API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get Correlation coefficients between one computation measure and one computation dimension 
     * @param measureCorrelationParams MeasureCorrelationParams
     * @return MeasureCorrelation
     * @throws NLPException
     * @throws Exception 
     */
    public MeasureCorrelation getCorrelation(MeasureCorrelationParams measureCorrelationParams) throws NLPException, Exception {
        // Same Meta, population and engine as the loose-argument overload. Here the category
        // configuration comes from the params object instead of being fixed to null.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("CORRELATION API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(measureCorrelationParams.getMeasure(), measureCorrelationParams.getDateDimension(), measureCorrelationParams.getTextDimension(), measureCorrelationParams.getFilterCriteria(), measureCorrelationParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            CorrelationEngine correlationEngine = new CorrelationEngine(meta, measureCorrelationParams.getCorrelationConfiguration(), dataProcessor, measureCorrelationParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            // getCorrelationCategoryConfiguration may itself be null, in which case this call
            // matches the loose-argument overload.
            return correlationEngine.getMeasureCorrelation(measureCorrelationParams.getMeasure(), measureCorrelationParams.getDateDimension(), measureCorrelationParams.getTextDimension(), measureCorrelationParams.getCorrelationCategoryConfiguration());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("CORRELATION API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("CORRELATION API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("CORRELATION API", new StringTrace(""));
            insightsTracer.updateStats("CORRELATION API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get trend of a measure over a date dimension
     * @param trendParams TrendParams
     * @return Trend
     * @throws NLPException
     * @throws Exception 
     */
    public Trend getDateTrend(TrendParams trendParams) throws NLPException, Exception {
        // Uses the DATE TREND API label, shared with the category overload. The Meta holds only
        // the measure and the date dimension; the trend configuration is handed to the engine
        // alone.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("DATE TREND API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(trendParams.getMeasure(), trendParams.getDateDimension(), trendParams.getFilterCriteria(), trendParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            // Data is gathered before the engine exists, and the trend configuration is only read
            // by DateTrendEngine.
            DateTrendEngine dateTrendEngine = new DateTrendEngine(meta, trendParams.getTrendConfiguration(), dataProcessor, trendParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            return dateTrendEngine.getTrend(trendParams.getMeasure(), trendParams.getDateDimension());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("DATE TREND API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("DATE TREND API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("DATE TREND API", new StringTrace(""));
            insightsTracer.updateStats("DATE TREND API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get category trend of a measure over a date dimension
     * @param categoryTrendParams CategoryDateTrendParams
     * @return CategoryDateTrend
     * @throws NLPException
     * @throws Exception 
     */
    public CategoryDateTrend getDateTrend(CategoryDateTrendParams categoryTrendParams) throws NLPException, Exception {
        // Same as getDateTrend(TrendParams), with the text dimension added to the Meta. The
        // category configuration is passed at call time, not at construction.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("DATE TREND API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(categoryTrendParams.getMeasure(), categoryTrendParams.getDateDimension(), categoryTrendParams.getTextDimension(), categoryTrendParams.getFilterCriteria(), categoryTrendParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            DateTrendEngine dateTrendEngine = new DateTrendEngine(meta, categoryTrendParams.getTrendConfiguration(), dataProcessor, categoryTrendParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            // getCategoryTrend receives the text dimension and category configuration, so its
            // result is grouped per category instead of being a single trend.
            return dateTrendEngine.getCategoryTrend(categoryTrendParams.getMeasure(), categoryTrendParams.getDateDimension(), categoryTrendParams.getTextDimension(), categoryTrendParams.getCategoryConfiguration());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("DATE TREND API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("DATE TREND API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("DATE TREND API", new StringTrace(""));
            insightsTracer.updateStats("DATE TREND API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get sum of a measure grouped by a dimension
     * @param aggregateParams AggregateParams
     * @return Aggregate
     * @throws NLPException
     * @throws Exception 
     */
    public Aggregate getSum(AggregateParams aggregateParams) throws NLPException, Exception {
        // SumEngine is one of the engines that also receive dBDetails and serviceContext, so it is
        // given the database details directly as well as the populated cache. Both sum overloads
        // record under SUM API.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("SUM API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            // The Meta has the measure and the date dimension only; the sum is grouped by that
            // dimension.
            Meta meta = MetaPreProcessor.getMeta(aggregateParams.getMeasure(), aggregateParams.getDateDimension(), aggregateParams.getFilterCriteria(), aggregateParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            // dBDetails and serviceContext are passed in addition to the operator and cache; under
            // the processor-only constructor both are null.
            SumEngine sumEngine = new SumEngine(meta, dataProcessor, aggregateParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache, dBDetails, serviceContext);
            return sumEngine.getSum(aggregateParams.getMeasure(), aggregateParams.getDateDimension());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("SUM API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("SUM API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("SUM API", new StringTrace(""));
            insightsTracer.updateStats("SUM API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get sum of a measure grouped by a computation dimension and category dimension
     * @param categoryAggregateParams CategoryAggregateParams
     * @return CategoryAggregate
     * @throws NLPException
     * @throws Exception 
     */
    public CategoryAggregate getSum(CategoryAggregateParams categoryAggregateParams) throws NLPException, Exception {
        // Adds the group dimension to the Meta, so population sees the measure, the date dimension
        // and the category column. The category configuration reaches only getSum.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("SUM API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(categoryAggregateParams.getMeasure(), categoryAggregateParams.getDateDimension(), categoryAggregateParams.getGroupDimension(), categoryAggregateParams.getFilterCriteria(), categoryAggregateParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            SumEngine sumEngine = new SumEngine(meta, dataProcessor, categoryAggregateParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache, dBDetails, serviceContext);
            // The four-argument getSum returns a CategoryAggregate, unlike the two-argument one
            // used by the plain sum overload.
            return sumEngine.getSum(categoryAggregateParams.getMeasure(), categoryAggregateParams.getDateDimension(), categoryAggregateParams.getGroupDimension(), categoryAggregateParams.getCategoryConfiguration());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("SUM API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("SUM API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("SUM API", new StringTrace(""));
            insightsTracer.updateStats("SUM API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get average of a measure grouped by a computation dimension and category dimension
     * @param categoryAggregateParams CategoryAggregateParams
     * @return AverageCategoryAggregate
     * @throws NLPException
     * @throws Exception 
     */
    public AverageCategoryAggregate getAverage(CategoryAggregateParams categoryAggregateParams) throws NLPException, Exception {
        // Builds the Meta exactly as getSum(CategoryAggregateParams) does, from the same params
        // type. It differs only in using AverageEngine and the AVERAGE API label.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("AVERAGE API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(categoryAggregateParams.getMeasure(), categoryAggregateParams.getDateDimension(), categoryAggregateParams.getGroupDimension(), categoryAggregateParams.getFilterCriteria(), categoryAggregateParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            // Like SumEngine, AverageEngine receives dBDetails and serviceContext as well as the
            // cache and operator.
            AverageEngine averageEngine = new AverageEngine(meta, dataProcessor, categoryAggregateParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache, dBDetails, serviceContext);
            return averageEngine.getAverage(categoryAggregateParams.getMeasure(), categoryAggregateParams.getDateDimension(), categoryAggregateParams.getGroupDimension(), categoryAggregateParams.getCategoryConfiguration());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("AVERAGE API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("AVERAGE API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("AVERAGE API", new StringTrace(""));
            insightsTracer.updateStats("AVERAGE API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get count of a measure grouped by a computation dimension and category dimension
     * @param categoryAggregateParams CategoryAggregateParams
     * @return CategoryCount
     * @throws NLPException
     * @throws Exception 
     */
    public CategoryCount getCount(CategoryAggregateParams categoryAggregateParams) throws NLPException, Exception {
        // Shares the COUNT API label with getCountForAggregateFormula and getCount(CountParams).
        // Here start is never reset, so this overload's recorded time includes population, while
        // getCount(CountParams) records only computation, and the merged stat mixes both.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("COUNT API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(categoryAggregateParams.getMeasure(), categoryAggregateParams.getDateDimension(), categoryAggregateParams.getGroupDimension(), categoryAggregateParams.getFilterCriteria(), categoryAggregateParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            // CountEngine takes no dBDetails or serviceContext, only the processor, configuration,
            // operator and cache.
            CountEngine countEngine = new CountEngine(meta, dataProcessor, categoryAggregateParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            // getCategoryRecordsCount is given the date dimension, group dimension and category
            // configuration, so counts come per category.
            return countEngine.getCategoryRecordsCount(categoryAggregateParams.getMeasure(), categoryAggregateParams.getDateDimension(), categoryAggregateParams.getGroupDimension(), categoryAggregateParams.getCategoryConfiguration());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("COUNT API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("COUNT API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("COUNT API", new StringTrace(""));
            insightsTracer.updateStats("COUNT API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get the original count for mentioned aggregate formula
     * @param categoryAggregateParams CategoryAggregateParams
     * @return CategoryCount
     * @throws NLPException
     * @throws Exception 
     */
    public CategoryCount getCountForAggregateFormula(CategoryAggregateParams categoryAggregateParams) throws NLPException, Exception {
        // Same Meta, population and missing start reset as getCount(CategoryAggregateParams),
        // under the same COUNT API label.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("COUNT API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(categoryAggregateParams.getMeasure(), categoryAggregateParams.getDateDimension(), categoryAggregateParams.getGroupDimension(), categoryAggregateParams.getFilterCriteria(), categoryAggregateParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            CountEngine countEngine = new CountEngine(meta, dataProcessor, categoryAggregateParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            // getActual receives only the measure and the group dimension. The date dimension
            // enters the Meta alone, and the category configuration is not passed anywhere in this
            // method.
            return countEngine.getActual(categoryAggregateParams.getMeasure(), categoryAggregateParams.getGroupDimension());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("COUNT API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("COUNT API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("COUNT API", new StringTrace(""));
            insightsTracer.updateStats("COUNT API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get Concentration of a measure over a primary and a secondary dimension
     * @param categoryConcentrationParams CategoryConcentrationParams
     * @return CategoryConcentration
     * @throws NLPException 
     */
    public CategoryConcentration getConcentration(CategoryConcentrationParams categoryConcentrationParams) throws NLPException {
        // Uses a primary and a secondary dimension instead of a date and a group dimension. Both
        // go into the Meta, so population sees all three columns before ConcentrationEngine runs.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("CONCENTRATION API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(categoryConcentrationParams.getMeasure(), categoryConcentrationParams.getPrimaryDimension(), categoryConcentrationParams.getSecondaryDimension(), categoryConcentrationParams.getFilterCriteria(), categoryConcentrationParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            ConcentrationEngine concentrationEngine = new ConcentrationEngine(meta, dataProcessor, categoryConcentrationParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            // The engine gets the measure and both dimensions and no configuration object apart
            // from the CEConfiguration given at construction.
            return concentrationEngine.getConcentration(categoryConcentrationParams.getMeasure(), categoryConcentrationParams.getPrimaryDimension(), categoryConcentrationParams.getSecondaryDimension());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("CONCENTRATION API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("CONCENTRATION API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("CONCENTRATION API", new StringTrace(""));
            insightsTracer.updateStats("CONCENTRATION API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get impact factor for every category of a target measure and an absolute and percentage value changes
     * @param categoryWiseGrowthParams CategoryWiseGrowthForTargetDateParams
     * @return CategoryChangeFromPrevDate
     * @throws NLPException 
     */
    public CategoryChangeFromPrevDate getCatWiseGrowthFromPrevYear(CategoryWiseGrowthForTargetDateParams categoryWiseGrowthParams) throws NLPException {
        // Uses the GROWTH API label, shared with getChangeFromPrevDATE,
        // getCategoryImpactComponents and both getGrowth overloads. The Meta is built from arrays
        // because three measures are involved: the target, the percentage-change measure and the
        // absolute-change measure.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("GROWTH API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            // Measure order in the array is target, percentage, absolute; dimension order is date,
            // then category. The filters come from getFilterDateCriteria, not a general filter
            // getter.
            Meta meta = MetaPreProcessor.getMeta(new ComputationMeasure[]{categoryWiseGrowthParams.getTargetMeasure(), categoryWiseGrowthParams.getPctChangeApplMeasure(), categoryWiseGrowthParams.getAbsChangeApplMeasure()}, new ComputationDimension[]{categoryWiseGrowthParams.getDateDimension(), categoryWiseGrowthParams.getCategoryDimension()}, categoryWiseGrowthParams.getFilterDateCriteria(), categoryWiseGrowthParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            ConcentrationEngine concentrationEngine = new ConcentrationEngine(meta, dataProcessor, categoryWiseGrowthParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            // The absolute-change measure is passed before the percentage-change measure, the
            // reverse of the Meta array. Limit and order are read from
            // getCategoryWiseTargetDateGrowthConfiguration; if it is null, the resulting
            // NullPointerException is caught below and rethrown as a COMPUTATION_EXCEPTION
            // NLPException.
            return concentrationEngine.getTargetYearChange(categoryWiseGrowthParams.getTargetMeasure(), categoryWiseGrowthParams.getAbsChangeApplMeasure(), categoryWiseGrowthParams.getPctChangeApplMeasure(), categoryWiseGrowthParams.getDateDimension(), categoryWiseGrowthParams.getCategoryDimension(), categoryWiseGrowthParams.getCategoryWiseTargetDateGrowthConfiguration().getLimit(), categoryWiseGrowthParams.getCategoryWiseTargetDateGrowthConfiguration().getOrder());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("GROWTH API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("GROWTH API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("GROWTH API", new StringTrace(""));
            insightsTracer.updateStats("GROWTH API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get impact factors of change between two dates for various categories
     * @param categoryWiseGrowthParams CategoryWiseGrowthForTargetDateParams
     * @return ImpactPctComponents
     * @throws NLPException 
     */
    public ImpactPctComponents getChangeFromPrevDATE(CategoryWiseGrowthForTargetDateParams categoryWiseGrowthParams) throws NLPException {
        // Takes the same params type as getCatWiseGrowthFromPrevYear but builds a smaller Meta,
        // which depends on whether a category dimension is present.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("GROWTH API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            // Assigned in exactly one of the two branches below, so it is never null when
            // populateData runs.
            Meta meta = null;
            // With a category dimension, only the target measure is loaded, over the date and
            // category dimensions. Without one, the measure from getTargetKeyInfMeasure joins the
            // target over the date dimension alone, so the Meta always has one measure per
            // dimension.
            if(categoryWiseGrowthParams.getCategoryDimension() != null) {
                meta = MetaPreProcessor.getMeta(new ComputationMeasure[]{categoryWiseGrowthParams.getTargetMeasure()}, new ComputationDimension[]{categoryWiseGrowthParams.getDateDimension(),categoryWiseGrowthParams.getCategoryDimension()}, categoryWiseGrowthParams.getFilterDateCriteria(), categoryWiseGrowthParams.getcNEngineConfiguration());
            } else {
                meta = MetaPreProcessor.getMeta(new ComputationMeasure[]{categoryWiseGrowthParams.getTargetMeasure(),categoryWiseGrowthParams.getTargetKeyInfMeasure()}, new ComputationDimension[]{categoryWiseGrowthParams.getDateDimension()}, categoryWiseGrowthParams.getFilterDateCriteria(), categoryWiseGrowthParams.getcNEngineConfiguration());
            }
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            ConcentrationEngine concentrationEngine = new ConcentrationEngine(meta, dataProcessor, categoryWiseGrowthParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            // The engine receives both measures, the category dimension (possibly null), the
            // target and previous dates, the filter category value and the order in every case.
            // The limit is not used here. A null growth configuration ends as
            // COMPUTATION_EXCEPTION, as in getCatWiseGrowthFromPrevYear.
            return concentrationEngine.getChangeFromPrevDate(categoryWiseGrowthParams.getTargetMeasure(), categoryWiseGrowthParams.getTargetKeyInfMeasure(), categoryWiseGrowthParams.getDateDimension(), categoryWiseGrowthParams.getCategoryDimension(), categoryWiseGrowthParams.getTargetDate(), categoryWiseGrowthParams.getPrevDate(), categoryWiseGrowthParams.getFilterCatVal(), categoryWiseGrowthParams.getCategoryWiseTargetDateGrowthConfiguration().getOrder());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("GROWTH API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("GROWTH API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("GROWTH API", new StringTrace(""));
            // Unlike most stats in this class, this one carries Function.AVERAGE, while
            // getCatWiseGrowthFromPrevYear and both getGrowth overloads record the same GROWTH API
            // label without it.
            insightsTracer.updateStats("GROWTH API", new LongStats(end - start, true, Operation.UPDATE, Function.AVERAGE));
        }
    }

    /**
     * Get impact factors of change between two dates for various categories
     * @param categoryWiseGrowthParams CategoryWiseGrowthForTargetDateParams
     * @return CategoryImpactPctComponents
     * @throws NLPException 
     */
    public CategoryImpactPctComponents getCategoryImpactComponents(CategoryWiseGrowthForTargetDateParams categoryWiseGrowthParams) throws NLPException {
        // Builds the Meta with the same branch as getChangeFromPrevDATE. The engine call, however,
        // takes neither the previous date nor the getTargetKeyInfMeasure measure, only the target
        // measure, date, category dimension, filter category value and target date.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("GROWTH API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = null;
            // A null category dimension switches population to the two-measure, date-only form,
            // and that null is also passed to getCategoryImpactComponents.
            if(categoryWiseGrowthParams.getCategoryDimension() != null) {
                meta = MetaPreProcessor.getMeta(new ComputationMeasure[]{categoryWiseGrowthParams.getTargetMeasure()}, new ComputationDimension[]{categoryWiseGrowthParams.getDateDimension(),categoryWiseGrowthParams.getCategoryDimension()}, categoryWiseGrowthParams.getFilterDateCriteria(), categoryWiseGrowthParams.getcNEngineConfiguration());
            } else {
                meta = MetaPreProcessor.getMeta(new ComputationMeasure[]{categoryWiseGrowthParams.getTargetMeasure(),categoryWiseGrowthParams.getTargetKeyInfMeasure()}, new ComputationDimension[]{categoryWiseGrowthParams.getDateDimension()}, categoryWiseGrowthParams.getFilterDateCriteria(), categoryWiseGrowthParams.getcNEngineConfiguration());
            }
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            ConcentrationEngine concentrationEngine = new ConcentrationEngine(meta, dataProcessor, categoryWiseGrowthParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            return concentrationEngine.getCategoryImpactComponents(categoryWiseGrowthParams.getTargetMeasure(), categoryWiseGrowthParams.getDateDimension(), categoryWiseGrowthParams.getCategoryDimension(), categoryWiseGrowthParams.getFilterCatVal(), categoryWiseGrowthParams.getTargetDate());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("GROWTH API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("GROWTH API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("GROWTH API", new StringTrace(""));
            // Recorded with Function.AVERAGE, like getChangeFromPrevDATE.
            insightsTracer.updateStats("GROWTH API", new LongStats(end - start, true, Operation.UPDATE, Function.AVERAGE));
        }
    }

    /**
     * Get distinct count of a dimension or of a measure
     * @param countParams CountParams
     * @return Count
     * @throws NLPException 
     */
    public Count getDistinctCount(CountParams countParams) throws NLPException {
        // Uses the DISTINCT COUNT API label, separate from the COUNT API used by getCount.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("DISTINCT COUNT API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            // Both the measure and the dimension go into the Meta, whichever one is used for
            // counting below.
            Meta meta = MetaPreProcessor.getMeta(countParams.getMeasure(), countParams.getDimension(), countParams.getFilterCriteria(), countParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            CountEngine countEngine = new CountEngine(meta, dataProcessor, countParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            // The dimension takes precedence. If both are set, the distinct dimension count is
            // returned and the measure only influences population; the measure count is reached
            // only when the dimension is null.
            if (countParams.getDimension() != null) {
                return countEngine.getDistinctDimensionCount(countParams.getDimension());
            } else {
                return countEngine.getDistinctMeasureCount(countParams.getMeasure());
            }
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("DISTINCT COUNT API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("DISTINCT COUNT API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("DISTINCT COUNT API", new StringTrace(""));
            insightsTracer.updateStats("DISTINCT COUNT API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get count of dimension values or records count of a measure
     * @param countParams CountParams
     * @return Count
     * @throws NLPException 
     */
    public Count getCount(CountParams countParams) throws NLPException {
        // Same precedence as getDistinctCount, but it counts values rather than distinct values
        // and records under COUNT API. Unlike the category count overloads sharing that label, it
        // resets start after population.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("COUNT API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(countParams.getMeasure(), countParams.getDimension(), countParams.getFilterCriteria(), countParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            CountEngine countEngine = new CountEngine(meta, dataProcessor, countParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            // A non-null dimension selects getDimensionCount; otherwise getMeasureCount runs on
            // the measure.
            if (countParams.getDimension() != null) {
                return countEngine.getDimensionCount(countParams.getDimension());
            } else {
                return countEngine.getMeasureCount(countParams.getMeasure());
            }
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("COUNT API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("COUNT API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("COUNT API", new StringTrace(""));
            insightsTracer.updateStats("COUNT API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get peak and valley points of a measure
     * @param peakValleyParams PeakValleyParams
     * @return PeakValley
     * @throws NLPException 
     */
    public PeakValley getPeakValley(PeakValleyParams peakValleyParams) throws NLPException {
        // Uses the PEAK AND VALLEY API label. The Meta holds only the measure and filters, with no
        // dimension, so peaks and valleys are found over the measure's values as PeaKValleyEngine
        // orders them.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("PEAK AND VALLEY API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(peakValleyParams.getMeasure(), peakValleyParams.getFilterCriteria(), peakValleyParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            PeaKValleyEngine peaKValleyEngine = new PeaKValleyEngine(meta, dataProcessor, peakValleyParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            // getPeakValley receives only the measure; no dimension reaches the engine.
            return peaKValleyEngine.getPeakValley(peakValleyParams.getMeasure());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("PEAK AND VALLEY API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("PEAK AND VALLEY API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("PEAK AND VALLEY API", new StringTrace(""));
            insightsTracer.updateStats("PEAK AND VALLEY API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get category wise peak and valley points of a measure
     * @param categoryPeakValleyParams CategoryPeakValleyParams
     * @return CategoryPeakValley
     * @throws NLPException 
     */
    public CategoryPeakValley getPeakValley(CategoryPeakValleyParams categoryPeakValleyParams) throws NLPException {
        // Populates the measure, dimension and group dimension together. The date dimension from
        // getdateDimension is not in the Meta but is passed to whichever engine method is chosen.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("PEAK AND VALLEY API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(categoryPeakValleyParams.getMeasure(), categoryPeakValleyParams.getDimension(), categoryPeakValleyParams.getGroupDimension(), categoryPeakValleyParams.getFilterCriteria(), categoryPeakValleyParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            PeaKValleyEngine peaKValleyEngine = new PeaKValleyEngine(meta, dataProcessor, categoryPeakValleyParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            // With a group dimension, the five-argument getPeakValley runs with the category
            // configuration. Otherwise getCategoryPeakValley runs with the dimension and date
            // dimension and no configuration. Both paths return a CategoryPeakValley.
            if(categoryPeakValleyParams.getGroupDimension() != null) {
                return peaKValleyEngine.getPeakValley(categoryPeakValleyParams.getMeasure(), categoryPeakValleyParams.getDimension(), categoryPeakValleyParams.getGroupDimension(), categoryPeakValleyParams.getdateDimension(), categoryPeakValleyParams.getCategoryConfiguration());
            } else {
                return peaKValleyEngine.getCategoryPeakValley(categoryPeakValleyParams.getMeasure(), categoryPeakValleyParams.getDimension(), categoryPeakValleyParams.getdateDimension());
            }
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("PEAK AND VALLEY API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("PEAK AND VALLEY API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("PEAK AND VALLEY API", new StringTrace(""));
            insightsTracer.updateStats("PEAK AND VALLEY API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get coefficient of variation of a measure
     * @param coEffVariationParams CoEffVariationParams
     * @return CoEffVariation
     * @throws NLPException 
     */
    public CoEffVariation getCV(CoEffVariationParams coEffVariationParams) throws NLPException {
        // Records under COVARIANCE API, shared with the category overload, even though
        // CVEngine.getCV is what runs. The Meta holds the measure, one dimension and the filters.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("COVARIANCE API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(coEffVariationParams.getMeasure(), coEffVariationParams.getDimension(), coEffVariationParams.getFilterCriteria(), coEffVariationParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            // CVEngine also backs getStDev and getMode, each built fresh per call.
            CVEngine cVEngine = new CVEngine(meta, dataProcessor, coEffVariationParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            return cVEngine.getCV(coEffVariationParams.getMeasure(), coEffVariationParams.getDimension());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("COVARIANCE API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("COVARIANCE API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("COVARIANCE API", new StringTrace(""));
            insightsTracer.updateStats("COVARIANCE API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get coefficient of variation of a measure over a primary and a secondary dimension
     * @param coEffVariationParams CategoryCoEffVariationParams
     * @return CategoryCoEffVariation
     * @throws NLPException 
     */
    public CategoryCoEffVariation getCV(CategoryCoEffVariationParams coEffVariationParams) throws NLPException {
        // Same as getCV(CoEffVariationParams), with a primary and a secondary dimension in both
        // the Meta and the engine call.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("COVARIANCE API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(coEffVariationParams.getMeasure(), coEffVariationParams.getPrimaryDimension(), coEffVariationParams.getSecondaryDimension(), coEffVariationParams.getFilterCriteria(), coEffVariationParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            CVEngine cVEngine = new CVEngine(meta, dataProcessor, coEffVariationParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            return cVEngine.getCV(coEffVariationParams.getMeasure(), coEffVariationParams.getPrimaryDimension(), coEffVariationParams.getSecondaryDimension());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("COVARIANCE API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("COVARIANCE API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("COVARIANCE API", new StringTrace(""));
            insightsTracer.updateStats("COVARIANCE API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get areas if the measure is above the threshold values grouped by a computation dimension and a category dimension
     * @param categoryThresholdParams CategoryThresholdParams
     * @return CategoryThresholdLine
     * @throws NLPException 
     */
    public CategoryThresholdLine getThreshold(CategoryThresholdParams categoryThresholdParams) throws NLPException {
        // Unlike most engines, ThresholdEngine receives its threshold and category configurations
        // at construction rather than at call time. Both threshold overloads record under
        // THRESHOLD API.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("THRESHOLD API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            // The Meta covers the measure, the dimension and the category dimension, so population
            // includes the category column.
            Meta meta = MetaPreProcessor.getMeta(categoryThresholdParams.getMeasure(), categoryThresholdParams.getDimension(), categoryThresholdParams.getCategoryDimension(), categoryThresholdParams.getFilterCriteria(), categoryThresholdParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            ThresholdEngine thresholdEngine = new ThresholdEngine(meta, dataProcessor, categoryThresholdParams.getThresholdConfiguration(), categoryThresholdParams.getCategoryConfiguration(), categoryThresholdParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            return thresholdEngine.getCategoryThreshold(categoryThresholdParams.getMeasure(), categoryThresholdParams.getDimension(), categoryThresholdParams.getCategoryDimension());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("THRESHOLD API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("THRESHOLD API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("THRESHOLD API", new StringTrace(""));
            insightsTracer.updateStats("THRESHOLD API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get areas if the measure is above the threshold values
     * @param tresholdParams ThresholdParams
     * @return ThresholdLine
     * @throws NLPException 
     */
    public ThresholdLine getThreshold(ThresholdParams tresholdParams) throws NLPException {
        // Same engine as the category overload, with null as the category configuration and the
        // Meta built from the measure and one dimension only.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("THRESHOLD API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(tresholdParams.getMeasure(), tresholdParams.getDimension(), tresholdParams.getFilterCriteria(), tresholdParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            // The fourth argument is the category configuration and is always null in this
            // overload.
            ThresholdEngine thresholdEngine = new ThresholdEngine(meta, dataProcessor, tresholdParams.getThresholdConfiguration(), null, tresholdParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            return thresholdEngine.getThreshold(tresholdParams.getMeasure(), tresholdParams.getDimension());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("THRESHOLD API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("THRESHOLD API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("THRESHOLD API", new StringTrace(""));
            insightsTracer.updateStats("THRESHOLD API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get time over time growth of a measure over a dimension
     * @param timeOverTimeGrowthParams TimeOverTimeGrowthParams
     * @return TimeOverTimeGrowth
     * @throws NLPException 
     */
    public TimeOverTimeGrowth getTimeOverTimeGrowth(TimeOverTimeGrowthParams timeOverTimeGrowthParams) throws NLPException {
        // Uses the TIME OVER TIME API label. Population is driven by a dimension derived through
        // GrowthEngine.getGroupingDimension from the requested dimension and the time-over-time
        // configuration, while the engine still receives the dimension as requested.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("TIME OVER TIME API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            // The grouping dimension exists only inside the Meta, so what is populated can differ
            // from the dimension passed to getTimeOverTimeGrowth below.
            Meta meta = MetaPreProcessor.getMeta(timeOverTimeGrowthParams.getMeasure(), GrowthEngine.getGroupingDimension(timeOverTimeGrowthParams.getDimension(), timeOverTimeGrowthParams.getTimeOverTimeGrowthConfiguration()), timeOverTimeGrowthParams.getFilterCriteria(), timeOverTimeGrowthParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            // The time-over-time configuration is given at construction; getGrowth passes null in
            // this position.
            GrowthEngine growthEngine = new GrowthEngine(meta, dataProcessor, timeOverTimeGrowthParams.getTimeOverTimeGrowthConfiguration(), timeOverTimeGrowthParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            return growthEngine.getTimeOverTimeGrowth(timeOverTimeGrowthParams.getMeasure(), timeOverTimeGrowthParams.getDimension());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("TIME OVER TIME API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("TIME OVER TIME API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("TIME OVER TIME API", new StringTrace(""));
            insightsTracer.updateStats("TIME OVER TIME API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get time over time growth of a measure over a date dimension grouped by a non-date dimension
     * @param categoryTimeOverTimeGrowthParams CategoryTimeOverTimeGrowthParams
     * @return CategoryTimeOverTimeGrowth
     * @throws NLPException 
     */
    public CategoryTimeOverTimeGrowth getTimeOverTimeGrowth(CategoryTimeOverTimeGrowthParams categoryTimeOverTimeGrowthParams) throws NLPException {
        // Derives the grouping dimension from the date dimension as the plain overload does and
        // adds the non-date dimension. start is not reset, so its recorded time includes
        // population, unlike the plain overload that shares its label.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("TIME OVER TIME API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(categoryTimeOverTimeGrowthParams.getMeasure(), GrowthEngine.getGroupingDimension(categoryTimeOverTimeGrowthParams.getDateDimension(), categoryTimeOverTimeGrowthParams.getTimeOverTimeGrowthConfiguration()), categoryTimeOverTimeGrowthParams.getNonDateDimension(), categoryTimeOverTimeGrowthParams.getFilterCriteria(), categoryTimeOverTimeGrowthParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            GrowthEngine growthEngine = new GrowthEngine(meta, dataProcessor, categoryTimeOverTimeGrowthParams.getTimeOverTimeGrowthConfiguration(), categoryTimeOverTimeGrowthParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            // The engine gets the original date dimension, the non-date dimension and the category
            // configuration.
            return growthEngine.getcategoryTimeOverTimeGrowth(categoryTimeOverTimeGrowthParams.getMeasure(), categoryTimeOverTimeGrowthParams.getDateDimension(), categoryTimeOverTimeGrowthParams.getNonDateDimension(), categoryTimeOverTimeGrowthParams.getCategoryConfiguration());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("TIME OVER TIME API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("TIME OVER TIME API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("TIME OVER TIME API", new StringTrace(""));
            insightsTracer.updateStats("TIME OVER TIME API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get standard deviation of a measure
     * @param standardDeviationParams StandardDeviationParams
     * @return StandardDeviation
     * @throws NLPException 
     */
    public StandardDeviation getStDev(StandardDeviationParams standardDeviationParams) throws NLPException {
        // Uses the STANDARD DEVIATION API label. The Meta has the measure and filters only, so the
        // deviation is taken over the measure's values without grouping.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("STANDARD DEVIATION API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(standardDeviationParams.getMeasure(), standardDeviationParams.getFilterCriteria(), standardDeviationParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            CVEngine cVEngine = new CVEngine(meta, dataProcessor, standardDeviationParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            // getStdDev receives only the measure.
            return cVEngine.getStdDev(standardDeviationParams.getMeasure());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("STANDARD DEVIATION API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("STANDARD DEVIATION API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("STANDARD DEVIATION API", new StringTrace(""));
            insightsTracer.updateStats("STANDARD DEVIATION API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get mode of a measure
     * @param modeParams ModeParams
     * @return Mode
     * @throws NLPException 
     */
    public Mode getMode(ModeParams modeParams) throws NLPException {
        // Same Meta as getStDev, with CVEngine.getMode computing the mode instead, under MODE API.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("MODE API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(modeParams.getMeasure(), modeParams.getFilterCriteria(), modeParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            CVEngine cVEngine = new CVEngine(meta, dataProcessor, modeParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            return cVEngine.getMode(modeParams.getMeasure());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("MODE API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("MODE API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("MODE API", new StringTrace(""));
            insightsTracer.updateStats("MODE API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get trend of a measure over a dimension.
     * @param measure ComputationMeasure
     * @param dimension ComputationDimension
     * @param filterCriterias Array of ComputationCriteria
     * @param trendConfiguration TrendConfiguration
     * @param cNEngineConfiguration CEConfiguration
     * @return Trend
     * @throws NLPException 
     */
    public Trend getTrend(ComputationMeasure measure, ComputationDimension dimension, ComputationCriteria[] filterCriterias, TrendConfiguration trendConfiguration, CEConfiguration cNEngineConfiguration) throws NLPException {
        // Uses TREND API, shared with the four-argument and category overloads. TrendEngine here
        // takes the service context and a null category configuration.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("TREND API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(measure, dimension, filterCriterias, cNEngineConfiguration);
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            // Constructor arguments in order: Meta, trend configuration, processor, service
            // context, CE configuration, category configuration (null here), operator, cache.
            TrendEngine trendEngine = new TrendEngine(meta, trendConfiguration, dataProcessor, serviceContext, cNEngineConfiguration, null, cEDataOperator, cEDataCache);
            return trendEngine.getTrend(measure, dimension);
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("TREND API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("TREND API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("TREND API", new StringTrace(""));
            insightsTracer.updateStats("TREND API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get trend of a measure over a dimension.
     * @param measure ComputationMeasure
     * @param dimension ComputationDimension
     * @param filterCriterias Array of ComputationCriteria
     * @param trendConfiguration TrendConfiguration
     * @return Trend
     * @throws NLPException
     */
    public Trend getTrend(ComputationMeasure measure, ComputationDimension dimension, ComputationCriteria[] filterCriterias, TrendConfiguration trendConfiguration) throws NLPException {
        // Identical to the five-argument getTrend, except that no CEConfiguration is accepted, so
        // null is passed both to getMeta and to TrendEngine.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("TREND API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            // The null configuration reaches MetaPreProcessor, so population runs with whatever
            // defaults it applies for a missing configuration.
            Meta meta = MetaPreProcessor.getMeta(measure, dimension, filterCriterias, null);
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            TrendEngine trendEngine = new TrendEngine(meta, trendConfiguration, dataProcessor, serviceContext, null, null, cEDataOperator, cEDataCache);
            return trendEngine.getTrend(measure, dimension);
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("TREND API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("TREND API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("TREND API", new StringTrace(""));
            insightsTracer.updateStats("TREND API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get category trend of a measure over a dimension.
     * @param categoryTrendParams CategoryTrendParams
     * @return CategoryTrend
     * @throws NLPException
     */
    public CategoryTrend getTrend(CategoryTrendParams categoryTrendParams) throws NLPException {
        // Category form of getTrend. The group dimension joins the Meta, and the category
        // configuration is passed twice: to the TrendEngine constructor and to getTrend.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("TREND API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(categoryTrendParams.getMeasure(), categoryTrendParams.getDimension(), categoryTrendParams.getGroupDimension(), categoryTrendParams.getFilterCriteria(), categoryTrendParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            TrendEngine trendEngine = new TrendEngine(meta, categoryTrendParams.getTrendConfiguration(), dataProcessor, serviceContext, categoryTrendParams.getcNEngineConfiguration(), categoryTrendParams.getCategoryConfiguration(), cEDataOperator, cEDataCache);
            // The four-argument getTrend returns a CategoryTrend grouped by the group dimension.
            return trendEngine.getTrend(categoryTrendParams.getMeasure(), categoryTrendParams.getDimension(), categoryTrendParams.getGroupDimension(), categoryTrendParams.getCategoryConfiguration());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("TREND API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("TREND API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("TREND API", new StringTrace(""));
            insightsTracer.updateStats("TREND API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get Outliers of a measure over a dimension
     * @param outlierParams OutlierParams
     * @return Outliers
     * @throws NLPException
     */
    public Outliers getOutlier(OutlierParams outlierParams) throws NLPException {
        // Uses the OUTLIER API label, shared with getDateWiseOutlier, the category outlier
        // overload and getExtremeValues. The outlier configuration is given per call, not at
        // construction.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("OUTLIER API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(outlierParams.getMeasure(), outlierParams.getDimension(), outlierParams.getFilterCriteria(), outlierParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            // OutlierEngine takes the service context as well as the shared processor, operator
            // and cache.
            OutlierEngine outlierEngine = new OutlierEngine(meta, dataProcessor, serviceContext, outlierParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            return outlierEngine.getOutlier(outlierParams.getMeasure(), outlierParams.getDimension(), outlierParams.getOutlierConfiguration());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("OUTLIER API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("OUTLIER API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("OUTLIER API", new StringTrace(""));
            insightsTracer.updateStats("OUTLIER API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get Outliers of a measure over a dimension grouped by a category dimension
     * @param categoryOutlierParams CategoryOutlierParams
     * @return CategoryOutliers
     * @throws NLPException
     */
    public CategoryOutliers getOutlier(CategoryOutlierParams categoryOutlierParams) throws NLPException {
        // Populates the measure, the dimension and the non-date dimension. The category and
        // outlier configurations are passed to the engine call.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("OUTLIER API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(categoryOutlierParams.getMeasure(), categoryOutlierParams.getDimension(), categoryOutlierParams.getNonDateDimension(), categoryOutlierParams.getFilterCriteria(), categoryOutlierParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            OutlierEngine outlierEngine = new OutlierEngine(meta, dataProcessor, serviceContext, categoryOutlierParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            // The five-argument getOutlier groups outliers by the non-date dimension's categories.
            return outlierEngine.getOutlier(categoryOutlierParams.getMeasure(), categoryOutlierParams.getDimension(), categoryOutlierParams.getNonDateDimension(), categoryOutlierParams.getCategoryConfiguration(), categoryOutlierParams.getOutlierConfiguration());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("OUTLIER API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("OUTLIER API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("OUTLIER API", new StringTrace(""));
            insightsTracer.updateStats("OUTLIER API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get category outliers of a measure for complex queries
     * @param categoryOutlierParams CategoryOutlierParams
     * @return CategoryOutliers
     * @throws NLPException 
     */
    public CategoryOutliers getDateWiseOutlier(CategoryOutlierParams categoryOutlierParams) throws NLPException {
        // Same Meta, population and engine as getOutlier(CategoryOutlierParams), differing only in
        // the engine method called.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("OUTLIER API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(categoryOutlierParams.getMeasure(), categoryOutlierParams.getDimension(), categoryOutlierParams.getNonDateDimension(), categoryOutlierParams.getFilterCriteria(), categoryOutlierParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            OutlierEngine outlierEngine = new OutlierEngine(meta, dataProcessor, serviceContext, categoryOutlierParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            // getCategoryOutliersForComplexQuery receives the same five arguments as the category
            // getOutlier.
            return outlierEngine.getCategoryOutliersForComplexQuery(categoryOutlierParams.getMeasure(), categoryOutlierParams.getDimension(), categoryOutlierParams.getNonDateDimension(), categoryOutlierParams.getCategoryConfiguration(), categoryOutlierParams.getOutlierConfiguration());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("OUTLIER API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("OUTLIER API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("OUTLIER API", new StringTrace(""));
            insightsTracer.updateStats("OUTLIER API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get seasonality of a measure over a dimension grouped by a category dimension
     * @param categorySeasonalityParams CategorySeasonalityParams
     * @return CategorySeasonality
     * @throws NLPException
     */
    public CategorySeasonality getSeasonality(CategorySeasonalityParams categorySeasonalityParams) throws NLPException {
        // Uses the SEASONALITY API label, shared with the plain overload. The group dimension
        // joins the Meta, and both the seasonality and category configurations go to the engine
        // call.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("SEASONALITY API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(categorySeasonalityParams.getMeasure(), categorySeasonalityParams.getDimension(), categorySeasonalityParams.getGroupDimension(), categorySeasonalityParams.getFilterCriteria(), categorySeasonalityParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            // SeasonalityEngine takes the service context and no per-request configuration at
            // construction.
            SeasonalityEngine seasonalityEngine = new SeasonalityEngine(meta, dataProcessor, serviceContext, categorySeasonalityParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            return seasonalityEngine.getSeasonality(categorySeasonalityParams.getMeasure(), categorySeasonalityParams.getDimension(), categorySeasonalityParams.getGroupDimension(), categorySeasonalityParams.getSeasonalityConfiguration(), categorySeasonalityParams.getCategoryConfiguration());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("SEASONALITY API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("SEASONALITY API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("SEASONALITY API", new StringTrace(""));
            insightsTracer.updateStats("SEASONALITY API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get seasonality of a measure over a dimension
     * @param seasonalityParams SeasonalityParams
     * @return Seasonality
     * @throws NLPException
     */
    public Seasonality getSeasonality(SeasonalityParams seasonalityParams) throws NLPException {
        // Plain form of getSeasonality, with the measure and one dimension in the Meta and only
        // the seasonality configuration passed to the engine.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("SEASONALITY API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(seasonalityParams.getMeasure(), seasonalityParams.getDimension(), seasonalityParams.getFilterCriteria(), seasonalityParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            SeasonalityEngine seasonalityEngine = new SeasonalityEngine(meta, dataProcessor, serviceContext, seasonalityParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            return seasonalityEngine.getSeasonality(seasonalityParams.getMeasure(), seasonalityParams.getDimension(), seasonalityParams.getSeasonalityConfiguration());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("SEASONALITY API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("SEASONALITY API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("SEASONALITY API", new StringTrace(""));
            insightsTracer.updateStats("SEASONALITY API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get forecast values for a measure over a dimension
     * @param forecastParams ForecastParams
     * @return ForecastResult
     * @throws NLPException
     */
    public ForecastResult getForecast(ForecastParams forecastParams) throws NLPException {
        // Uses the FORECAST API label, shared with the delegating overload and the category
        // overload. ForeCastEngine receives the service context, and the forecast configuration is
        // given per call.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("FORECAST API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(forecastParams.getMeasure(), forecastParams.getDimension(), forecastParams.getFilterCriteria(), forecastParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            // A new ForeCastEngine is built for each call from the shared processor, operator and
            // cache.
            ForeCastEngine foreCastEngine = new ForeCastEngine(meta, dataProcessor, serviceContext, forecastParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            return foreCastEngine.getForecast(forecastParams.getMeasure(), forecastParams.getDimension(), forecastParams.getForecastConfiguration());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("FORECAST API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("FORECAST API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("FORECAST API", new StringTrace(""));
            insightsTracer.updateStats("FORECAST API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get forecast values for a measure over a dimension, with the default forecast configuration.
     */
    public ForecastResult getForecast(ComputationMeasure measure, ComputationDimension dimension, ComputationCriteria[] filterCriterias, CEConfiguration cNEngineConfiguration, CategoryConfiguration categoryConfiguration) throws NLPException {
        // Delegates to getForecast(ForecastParams), so CE_CALLS rises once and the FORECAST API
        // stats come from the delegate. The ForecastParams constructor used here takes no forecast
        // configuration argument.
        return getForecast(new ForecastParams(measure, dimension, filterCriterias, cNEngineConfiguration, categoryConfiguration));
    }

    /**
     * Get forecast values for a measure grouped by a category dimension
     * @param categoryForecastParams CategoryForecastParams
     * @return CategoryForecast
     * @throws NLPException
     */
    public CategoryForecast getForecast(CategoryForecastParams categoryForecastParams) throws NLPException {
        // Category form of getForecast. The group dimension joins the Meta, and the category and
        // forecast configurations go to the engine call.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("FORECAST API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(categoryForecastParams.getMeasure(), categoryForecastParams.getDimension(), categoryForecastParams.getGroupDimension(), categoryForecastParams.getFilterCriteria(), categoryForecastParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            ForeCastEngine foreCastEngine = new ForeCastEngine(meta, dataProcessor, serviceContext, categoryForecastParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            return foreCastEngine.getForecast(categoryForecastParams.getMeasure(), categoryForecastParams.getDimension(), categoryForecastParams.getGroupDimension(), categoryForecastParams.getCategoryConfiguration(), categoryForecastParams.getForecastConfiguration());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("FORECAST API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("FORECAST API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("FORECAST API", new StringTrace(""));
            insightsTracer.updateStats("FORECAST API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get time series of a measure over a date dimension
     * @param timeSeriesParams TimeSeriesParams
     * @return TimeSeries
     * @throws NLPException
     */
    public TimeSeries getTimeSeries(TimeSeriesParams timeSeriesParams) throws NLPException {
        // The only API, together with its category overload, that checks the cache for a whole
        // computed result before doing any work.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("TIME SERIES API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            // On a hit, the stored object is returned and Meta building, population and
            // computation are skipped. CE_CALLS and the start and end actions are still recorded,
            // and because start is not reset the time covers the whole lookup.
            if (cEDataCache.isResultComputed(timeSeriesParams)) {
                // The cast holds as long as entries stored under TimeSeriesParams are TimeSeries
                // objects; in this class only the line that caches below stores them.
                return (TimeSeries) cEDataCache.getComputedResult(timeSeriesParams);
            } else {
                Meta meta = MetaPreProcessor.getMeta(timeSeriesParams.getMeasure(), timeSeriesParams.getDateDimension(), timeSeriesParams.getFilterCriteria(), timeSeriesParams.getcNEngineConfiguration());
                cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
                start = System.currentTimeMillis();
                // TimeSeriesEngine receives the service context after the cache, a different
                // argument order from the other engines.
                TimeSeriesEngine timeSeriesEngine = new TimeSeriesEngine(meta, timeSeriesParams.getTimeSeriesConfiguration(), dataProcessor, timeSeriesParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache, serviceContext);
                TimeSeries timeSeries = timeSeriesEngine.getTimeSeries(timeSeriesParams.getMeasure(), timeSeriesParams.getDateDimension());
                // Stored only after a successful computation. A failure leaves nothing cached, so
                // the next call with the same params computes again.
                cEDataCache.cacheComputedResult(timeSeriesParams, timeSeries);
                return timeSeries;
            }
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("TIME SERIES API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("TIME SERIES API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("TIME SERIES API", new StringTrace(""));
            insightsTracer.updateStats("TIME SERIES API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get time series of a measure over a date dimension for every category of a category dimension
     * @param categoryTimeSeriesParams CategoryTimeSeriesParams
     * @return CategoryTimeSeries
     * @throws NLPException
     */
    public CategoryTimeSeries getTimeSeries(CategoryTimeSeriesParams categoryTimeSeriesParams) throws NLPException {
        // Same caching path as getTimeSeries(TimeSeriesParams), keyed by the category params. The
        // Meta holds the measure, date dimension, filters and configuration, while the group
        // dimension and category configuration are passed to the engine call.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("TIME SERIES API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            if (cEDataCache.isResultComputed(categoryTimeSeriesParams)) {
                // Stored entries for these params come from the cacheComputedResult call below,
                // which stores a CategoryTimeSeries.
                return (CategoryTimeSeries) cEDataCache.getComputedResult(categoryTimeSeriesParams);
            } else {
                Meta meta = MetaPreProcessor.getMeta(categoryTimeSeriesParams.getMeasure(), categoryTimeSeriesParams.getDateDimension(), categoryTimeSeriesParams.getFilterCriteria(), categoryTimeSeriesParams.getcNEngineConfiguration());
                cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
                start = System.currentTimeMillis();
                TimeSeriesEngine timeSeriesEngine = new TimeSeriesEngine(meta, categoryTimeSeriesParams.getTimeSeriesConfiguration(), dataProcessor, categoryTimeSeriesParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache, serviceContext);
                CategoryTimeSeries categoryTimeSeries = timeSeriesEngine.getCategoryTimeSeries(categoryTimeSeriesParams.getMeasure(), categoryTimeSeriesParams.getDateDimension(), categoryTimeSeriesParams.getGroupDimension(), categoryTimeSeriesParams.getCategoryConfiguration());
                // Only successful results are cached, so an exception leaves the next identical
                // call free to recompute.
                cEDataCache.cacheComputedResult(categoryTimeSeriesParams, categoryTimeSeries);
                return categoryTimeSeries;
            }
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("TIME SERIES API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("TIME SERIES API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("TIME SERIES API", new StringTrace(""));
            insightsTracer.updateStats("TIME SERIES API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get change in values of a measure grouped by a dimension
     * @param growthParams GrowthParams
     * @return Growth
     * @throws NLPException
     */
    public Growth getGrowth(GrowthParams growthParams) throws NLPException {
        // Shares the GROWTH API label. GrowthEngine gets null as its time-over-time configuration,
        // and getLargestChange runs on the measure and dimension as given.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("GROWTH API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(growthParams.getMeasure(), growthParams.getDimension(), growthParams.getFilterCriteria(), growthParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            // The third constructor argument is the time-over-time configuration, null here,
            // unlike getTimeOverTimeGrowth.
            GrowthEngine growthEngine = new GrowthEngine(meta, dataProcessor, null, growthParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            return growthEngine.getLargestChange(growthParams.getMeasure(), growthParams.getDimension());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("GROWTH API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("GROWTH API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("GROWTH API", new StringTrace(""));
            insightsTracer.updateStats("GROWTH API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get change in values of a measure grouped by a dimension and category dimension
     * @param categoryGrowthParams CategoryGrowthParams
     * @return CategoryGrowth
     * @throws NLPException
     */
    public CategoryGrowth getGrowth(CategoryGrowthParams categoryGrowthParams) throws NLPException {
        // Category form of getGrowth. The group dimension joins the Meta, and the category
        // configuration goes to getLargestChange.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("GROWTH API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(categoryGrowthParams.getMeasure(), categoryGrowthParams.getDimension(), categoryGrowthParams.getGroupDimension(), categoryGrowthParams.getFilterCriteria(), categoryGrowthParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            GrowthEngine growthEngine = new GrowthEngine(meta, dataProcessor, null, categoryGrowthParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            return growthEngine.getLargestChange(categoryGrowthParams.getMeasure(), categoryGrowthParams.getDimension(), categoryGrowthParams.getGroupDimension(), categoryGrowthParams.getCategoryConfiguration());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("GROWTH API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("GROWTH API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("GROWTH API", new StringTrace(""));
            insightsTracer.updateStats("GROWTH API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get start and end dates of a data
     * @param dateDimension ComputationDimension
     * @param computationCriteria Array of ComputationCriteria
     * @param ceConfiguration CEConfiguration
     * @return Date
     * @throws Exception 
     */
    public Date getStartAndEndDate(ComputationDimension dateDimension, ComputationCriteria[] computationCriteria, CEConfiguration ceConfiguration) throws Exception {
        // Declares throws Exception and catches only NLPException, so any other exception passes
        // through unwrapped, without an exception-end action, while finally still records the end
        // action and time. The Meta is built from the date dimension alone, with no measure.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("DATE RANGE API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(dateDimension, computationCriteria, ceConfiguration);
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            // DateEngine takes the configuration as its last argument and receives no service
            // context.
            DateEngine dateEngine = new DateEngine(meta, dataProcessor, cEDataOperator, cEDataCache, ceConfiguration);
            return dateEngine.getStartEndDates(dateDimension);
        } catch (NLPException nlpEx) {
            insightsTracer.exceptionEndMethodAction("DATE RANGE API", new StringTrace(nlpEx.getErrorMessage()));
            throw nlpEx;
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("DATE RANGE API", new StringTrace(""));
            insightsTracer.updateStats("DATE RANGE API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get top values of a dimension
     * @param topDataFinderParams TopDataFinderParams
     * @return Array of String
     * @throws NLPException 
     */
    public String[] getTopDataGroupByDimension(TopDataFinderParams topDataFinderParams) throws NLPException {
        // Uses the CATEGORY DATA API label. The number of values and the null-inclusion flag are
        // fixed at construction of TopDataFinderEngine, not passed per call.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("CATEGORY DATA API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(topDataFinderParams.getMeasure(), topDataFinderParams.getDimension(), topDataFinderParams.getFilterCriteria(), topDataFinderParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            // getNoOfValues sets how many values are requested, and includeNullValues decides
            // whether null dimension values may be among them.
            TopDataFinderEngine topDateFinderEngine = new TopDataFinderEngine(meta, dataProcessor, topDataFinderParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache, topDataFinderParams.getNoOfValues(), topDataFinderParams.includeNullValues());
            String[] topData = topDateFinderEngine.getTopData(topDataFinderParams.getMeasure(), topDataFinderParams.getDimension());   
            // Adds a message trace before returning, so getDimension must be non-null here. For
            // example, 3 values of a column named Region that come back as East, West, North
            // produce "Top 3 values of Region: [East, West, North]".
            insightsTracer.addMessageAction("CATEGORY DATA API", new StringTrace(String.format("Top %s values of %s: %s", topDataFinderParams.getNoOfValues(), topDataFinderParams.getDimension().getColumnName(), Arrays.toString(topData))));
            return topData;
        } catch (NLPException nlpEx) {
            insightsTracer.exceptionEndMethodAction("CATEGORY DATA API", new StringTrace(nlpEx.getErrorMessage()));
            // Only NLPException is traced and rethrown; the signature allows no other checked
            // exception, so anything else escaping is an unchecked exception and passes through
            // unwrapped.
            throw nlpEx;
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("CATEGORY DATA API", new StringTrace(""));
            insightsTracer.updateStats("CATEGORY DATA API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get extreme values of a measure over a dimension
     * @param categoryOutlierParams OutlierParams
     * @return ExtremeValues
     * @throws NLPException
     */
    public ExtremeValues getExtremeValues(OutlierParams categoryOutlierParams) throws NLPException {
        // Takes OutlierParams and records under OUTLIER API. The Meta includes the non-date
        // dimension, but getExtremeValues receives only the measure and the dimension.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("OUTLIER API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            Meta meta = MetaPreProcessor.getMeta(categoryOutlierParams.getMeasure(), categoryOutlierParams.getDimension(), categoryOutlierParams.getNonDateDimension(), categoryOutlierParams.getFilterCriteria(), categoryOutlierParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            start = System.currentTimeMillis();
            // A new OutlierEngine is built per call, as in the outlier methods.
            OutlierEngine outlierEngine = new OutlierEngine(meta, dataProcessor, serviceContext, categoryOutlierParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            return outlierEngine.getExtremeValues(categoryOutlierParams.getMeasure(), categoryOutlierParams.getDimension());
        } catch (NLPException ne) {
            insightsTracer.exceptionEndMethodAction("OUTLIER API", new StringTrace(ne.getErrorMessage()));
            throw ne;
        } catch (Exception e) {
            insightsTracer.exceptionEndMethodAction("OUTLIER API", new StringTrace(e.toString()));
            throw new NLPException(ComputationEngineExceptions.COMPUTATION_EXCEPTION, e);
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("OUTLIER API", new StringTrace(""));
            insightsTracer.updateStats("OUTLIER API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get skewness details of a measure over a dimension
     * @param skewnessParams SkewnessParams
     * @return Skewness
     * @throws Exception 
     */
    public Skewness getSkewness(SkewnessParams skewnessParams) throws Exception {
        // Declares throws Exception and catches only NLPException, so other exceptions pass
        // through unwrapped. start is not reset, so SKEWNESS API time includes population.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("SKEWNESS API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            // The Meta is grouped by getGroupByDimension, the same dimension later given to
            // getSkewness.
            Meta meta = MetaPreProcessor.getMeta(skewnessParams.getMeasure(), skewnessParams.getGroupByDimension(), skewnessParams.getFilterCriteria(), skewnessParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            // The skewness configuration is given at construction, after the cache, instead of per
            // call.
            SkewnessEngine skewnessEngine = new SkewnessEngine(meta, dataProcessor, serviceContext, skewnessParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache, skewnessParams.getSkewnessConfiguration());
            return skewnessEngine.getSkewness(skewnessParams.getMeasure(), skewnessParams.getGroupByDimension());
        } catch (NLPException nlpEx) {
            insightsTracer.exceptionEndMethodAction("SKEWNESS API", new StringTrace(nlpEx.getErrorMessage()));
            throw nlpEx;
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("SKEWNESS API", new StringTrace(""));
            insightsTracer.updateStats("SKEWNESS API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

    /**
     * Get coefficients for regression
     * @param regressionParams RegressionParams
     * @return Array of double
     * @throws NLPException
     * @throws MLException 
     */
    public double[] getCoefficientsForBestFitLine(RegressionParams regressionParams) throws NLPException, MLException {
        // Uses the REGRESSION API label, with no start reset, so the time includes population. The
        // Meta takes every measure from getAllMeasures and the date dimension wrapped in a
        // one-element array.
        insightsTracer.updateStats("CE_CALLS", new IntegerStats(1, false, Operation.UPDATE));
        insightsTracer.startMethodAction("REGRESSION API", new StringTrace(""));
        long start = System.currentTimeMillis();
        try {
            // getAllMeasures feeds population, while the engine call separates the dependent
            // measure from the independent measures.
            Meta meta = MetaPreProcessor.getMeta(regressionParams.getAllMeasures(), new ComputationDimension[]{regressionParams.getDateDimension()}, regressionParams.getFilterCriteria(), regressionParams.getcNEngineConfiguration());
            cEDataOperator.populateData(meta, dBDetails, serviceContext, dataProcessor, cEDataCache, null);
            RegressionEngine regressionEngine = new RegressionEngine(meta, dataProcessor, regressionParams.getcNEngineConfiguration(), cEDataOperator, cEDataCache);
            // The engine receives the dependent measure, the independent measures and the date
            // dimension, and the coefficient array is returned unchanged.
            return regressionEngine.getCoeffForBestFitLine(regressionParams.getDependentMeasure(), regressionParams.getIndependentMeasures(), regressionParams.getDateDimension());
        } catch (NLPException | MLException nlpEx) {
            // In a multi-catch, nlpEx offers only members common to both exception types, and
            // getMessage is one of them. Both types are rethrown unchanged, and anything else
            // passes through unwrapped.
            insightsTracer.exceptionEndMethodAction("REGRESSION API", new StringTrace(nlpEx.getMessage()));
            throw nlpEx;
        } finally {
            long end = System.currentTimeMillis();
            insightsTracer.endMethodAction("REGRESSION API", new StringTrace(""));
            insightsTracer.updateStats("REGRESSION API", new LongStats(end - start, true, Operation.UPDATE));
        }
    }

}
