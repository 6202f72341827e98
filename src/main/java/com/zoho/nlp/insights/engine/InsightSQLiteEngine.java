/*
 * Runs insight requests against the database described by DBDetails: descriptive insights,
 * including focused ExplainData requests, diagnostic key-driver insights, and LLM-backed
 * summaries, top insights and prescriptive insights. Most request methods first fill
 * NLPThreadLocal and InsightThreadLocal with this engine's context, test mode, caching flag and
 * user properties. They then build refined meta through InsightMetaPreprocessor, attach a fresh
 * ComputationEngine and CEConfiguration to the IO configuration, preload data, and hand off to a
 * generator or processor. closeInsights ends each traced request: it copies time stats and the
 * error log into the result, clears the thread locals and closes the computation engine's
 * connection. One InsightsTracer per engine collects stats and trace steps across every call.
 */
package com.zoho.nlp.insights.engine;

import com.zoho.nlp.analytics.AnalyticsUtil;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.PreLoadDataStatus;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.TopDataFinderParams;
import com.zoho.nlp.data.DataRowWise;
import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datamodel.SealMode;
import com.zoho.nlp.datamodel.meta.RAZDefaultType;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.DescriptiveInsightGenerator;
import com.zoho.nlp.insights.DescriptiveInsights;
import com.zoho.nlp.insights.InsightConstants;
import com.zoho.nlp.insights.InsightGenerator;
import com.zoho.nlp.insights.InsightStatsUtil;
import com.zoho.nlp.insights.Insights;
import com.zoho.nlp.insights.PrescriptiveInsights;
import com.zoho.nlp.insights.PrescriptiveOpenAiInsight;
import com.zoho.nlp.insights.config.InsightConfigurationTemp;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.InsightsOverallConf;
import com.zoho.nlp.insights.configuration.WeekConfiguration;
import com.zoho.nlp.insights.dataholder.ChartAxis;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.ReportEntities;
import com.zoho.nlp.insights.dataholder.keyinfluencer.KeyInfluencer;
import com.zoho.nlp.insights.db.InsightUtil;
import com.zoho.nlp.insights.db.inmemory.sqlite.SQLiteDBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.diagnostic.DiagnosticDefaultRangeNumericalFactor;
import com.zoho.nlp.insights.diagnostic.DiagnosticFactor;
import com.zoho.nlp.insights.diagnostic.DiagnosticFactorTopBot;
import com.zoho.nlp.insights.diagnostic.DiagnosticIndvCategoricalFactor;
import com.zoho.nlp.insights.diagnostic.DiagnosticInsightGenerator;
import com.zoho.nlp.insights.diagnostic.DiagnosticInsights;
import com.zoho.nlp.insights.diagnostic.DiagnosticModelExplainability;
import com.zoho.nlp.insights.diagnostic.DiagnosticNumericdefaultRangeType;
import com.zoho.nlp.insights.diagnostic.DiagnosticTopBotCategoricalFactor;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticCriteria;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticIC;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainBy;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainByColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainByFactor;
import com.zoho.nlp.insights.diagnostic.explainbycols.ExplainByFinder;
import com.zoho.nlp.insights.diagnostic.helper.DiagnosticUtil;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.diagnostic.insightdata.ExtremeValuesInsight;
import com.zoho.nlp.insights.diagnostic.insightdata.KeyInfDevOverAverageInsight;
import com.zoho.nlp.insights.diagnostic.keydriver.IndivExplainByKeyInfluencersProcessor;
import com.zoho.nlp.insights.diagnostic.keydriver.KeyInfluencersProcessor;
import com.zoho.nlp.insights.diagnostic.keydriver.KeyInfluencersProcessorFactory;
import com.zoho.nlp.insights.diagnostic.keydriver.OpenAIKeyInfProcessor;
import com.zoho.nlp.insights.diagnostic.meta.DiagnosticTopBottomValueType;
import com.zoho.nlp.insights.exception.DiagnosticExceptions;
import com.zoho.nlp.insights.exception.ErrorLog;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.InsightConf;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.group.InsightPriority;
import com.zoho.nlp.insights.insightdata.ChangeInCountOverPreviousDateInsight;
import com.zoho.nlp.insights.insightdata.KeyIFChangeOverPreviousDateInsight;
import com.zoho.nlp.insights.insightdata.PrescriptiveID;
import com.zoho.nlp.insights.insightdata.ZeroCountFilterInsight;
import com.zoho.nlp.insights.llm.InsightsLLMEngine;
import com.zoho.nlp.insights.llm.LLMUtil;
import com.zoho.nlp.insights.prescriptive.PrescriptiveDataProvider;
import com.zoho.nlp.insights.prescriptive.PrescriptiveSampleDataProvider;
import com.zoho.nlp.insights.threadlocal.InsightThreadLocal;
import com.zoho.nlp.insights.threadlocal.InsightThreadLocalUtil;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.insights.trace.stats.InsightsRequestType;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.stats.IntegerStats;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.stats.Operation;
import com.zoho.nlp.stats.StringStats;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.visualization.narration.InsightData;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Per-engine request settings (test mode, caching, user properties, tracer) are copied into
 * thread-local state by each request. The IO configuration, DBDetails and service context come
 * from InsightAbstractEngine and are shared by every call on one instance. Each descriptive or
 * diagnostic call replaces the configuration's computation engine and, for descriptive calls, its
 * target criteria, so overlapping calls on one engine share those settings.
 */
public class InsightSQLiteEngine extends InsightAbstractEngine{
    
   private static final Logger LOGGER = Logger.getLogger(InsightSQLiteEngine.class.getName());
   /**
    * Copied into InsightThreadLocal as INSIGHT_DEVELOPMENT_MODE, and only while it is true;
    * enableTesting is the setter shown here.
    */
   Boolean testMode = false;
   /**
    * Written to InsightThreadLocal under INSIGHT_CACHE_KEY by every request setup; it stays true
    * unless setChaching changes it.
    */
   Boolean enableCaching = true;
   
   /**
    * Placed in NLPThreadLocal as the user property map by each request setup, so properties set
    * through setUserProp before a call travel with that request's thread-local state.
    */
   public Map<String, Boolean> userPropsMap = new HashMap<>();
   
   /**
    * One tracer for the life of the engine: request methods record their steps and stats here, and
    * getInsightsTracer hands the same object to callers afterwards.
    */
   private InsightsTracer insightsTracer = new InsightsTracer();
    
    /**
     * The service context given here becomes the NLPThreadLocal request context, and the
     * JSON-configuration getInsights overload casts it to a Map and writes into it.
     */
    public InsightSQLiteEngine(DBDetails dbDetails, DescriptiveIOConf insightConfiguration, Object serviceContext) {
        super(dbDetails, insightConfiguration, serviceContext);
    }

    public InsightSQLiteEngine(DBDetails dbDetails, DescriptiveIOConf insightConfiguration) {
        super(dbDetails, insightConfiguration, null);
    }
    
    /**
     * Passes null DBDetails and a null service context to the base class; the request setup
     * methods read this.dbDetails.getDbId() whenever they run outside the complex-queries flow.
     */
    public InsightSQLiteEngine(DescriptiveIOConf insightConfiguration) {
        super(null, insightConfiguration, null);
    }
    
    public InsightSQLiteEngine(DescriptiveIOConf insightConfiguration, Object serviceContext) {
        super(null, insightConfiguration, serviceContext);
    }

    public InsightsTracer getInsightsTracer() {
        return insightsTracer;
    }
    
    /**
     * A null value is stored as false rather than left out, so after this call the key is present
     * and reads as disabled.
     */
    public void setUserProp(String property, Boolean propertyValue) {
        if(propertyValue!=null){
            userPropsMap.put(property, propertyValue);
        }else{userPropsMap.put(property, false);}
    }
    
    /**
     * Plain descriptive request: no focused measure, no focused criteria and no per-insight
     * configurations, so the main overload traces it as the non-focused request type.
     */
    @Override
    public DescriptiveInsights getInsights(InsightDimension[] insightDimensions, InsightMeasure[] insightMeasures, InsightCriteria[] insightCriteria) throws NLPException {
        return getInsights(insightDimensions, insightMeasures, insightCriteria, null, null, null);
    }
    
    /**
     * Focused request without per-insight configurations; a non-null focused measure or focused
     * criteria array switches the traced request type to EXPLAIN_DATA.
     */
    @Override
    public DescriptiveInsights getInsights(InsightDimension[] insightDimensions, InsightMeasure[] insightMeasures, InsightCriteria[] insightCriteria, InsightMeasure focusedMeasure, InsightCriteria[] focusedCriteria) throws NLPException {
        return getInsights(insightDimensions, insightMeasures, insightCriteria, focusedMeasure, focusedCriteria, null);
    }
    
    /**
     * Unfocused request whose configurations reach the generator only when one of the two
     * configuration user properties checked in the main overload is enabled.
     */
    @Override
    public DescriptiveInsights getInsights(InsightDimension[] insightDimensions, InsightMeasure[] insightMeasures, InsightCriteria[] insightCriteria, DescriptiveIC[] insightConfigurations) throws NLPException {
        return getInsights(insightDimensions, insightMeasures, insightCriteria, null, null, insightConfigurations);
    }
    
    /**
     * Prepares thread-local state for one request and records input sizes. NLPThreadLocal is set
     * up only outside the complex-queries flow; InsightThreadLocal is always re-initialised. The
     * three input arrays must be non-null because their lengths are traced, and any failure,
     * including a null array, is wrapped as INSIGHT_ENGINE_EXCEPTION. When it returns, it returns
     * TRUE.
     */
    public Boolean initInsights(InsightDimension[] insightDimensions, InsightMeasure[] insightMeasures, InsightCriteria[] insightCriteria) throws NLPException{
        try{
            if (!NLPUtil.isComplexQueriesFlow()){
                NLPThreadLocal.init();
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT", this.serviceContext);
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_DB_ID", this.dbDetails.getDbId());
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_USER_PROPERTY_MAP",this.userPropsMap);
                if (this.serviceName != null) {
                    NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME", serviceName.toUpperCase());
                }
                // A fresh exception queue for each request; closeInsights later reads its size
                // into the EXCEPTIONS stat.
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_NLPEXCEPTIONS", new LinkedList<NLPException>());
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_NLP_DATABASE_SEAL_MODE", SealMode.LIGHT_WEIGHT);
                
                // Cluster details are added only inside this guard, so in the complex-queries flow
                // the dimensions, measures and criteria are passed on without this step.
                InsightUtil.addClusterDetails(this.dbDetails, insightDimensions, insightMeasures, insightCriteria);
                
            }
            
            InsightThreadLocal.init();
            if(testMode){
                InsightThreadLocal.setAttribute("INSIGHT_DEVELOPMENT_MODE", testMode.toString());
            }
            
            InsightThreadLocal.setAttribute("INSIGHT_CACHE_KEY", enableCaching);
            
            insightsTracer.updateStats("DIMENSIONS", new IntegerStats(insightDimensions.length));
            insightsTracer.updateStats("MEASURES", new IntegerStats(insightMeasures.length));
            insightsTracer.updateStats("CRITERIA", new IntegerStats(insightCriteria.length));
            
            insightsTracer.updateStats("INSIGHTS_LANGUAGE", new StringStats(String.valueOf(this.insightsOverallConfiguration.getLanguage())));
            // Country falls back to UNKNOWN when none is configured; a configured code is
            // upper-cased, so "in" and "IN" are counted as one value.
            insightsTracer.updateStats("USER_COUNTRY", new StringStats(this.insightsOverallConfiguration.getCountryCode() != null ? this.insightsOverallConfiguration.getCountryCode().toUpperCase() : "UNKNOWN"));
            
        }catch(Exception ex){
            throw new NLPException(InsightExceptions.INSIGHT_ENGINE_EXCEPTION, ex); 
        }
        return Boolean.TRUE;
    }
    
    /**
     * Ends a request begun with initInsights. It accepts null, as the diagnostic LLM flow and
     * early failures pass: then only the cleanup steps run. With a result it attaches time stats,
     * the error log and the overall configuration and records the insight count. Failures here are
     * traced under the "Get InsightData" step even when a diagnostic or prescriptive request
     * called it, and are wrapped as INSIGHT_ENGINE_EXCEPTION.
     */
    public Boolean closeInsights(Insights insights) throws NLPException {
        try {
            if (insights != null) {
                // Stats and the error log are read through InsightThreadLocalUtil while this
                // request's InsightThreadLocal state is still present, that is before cleanAll
                // further down.
                insights.setTimeStats(InsightThreadLocalUtil.getInsightStats());
                insights.setErrorLog(InsightThreadLocalUtil.getInsightsErrorLog());
                insights.setInsightConfiguration(this.insightsOverallConfiguration);
                
                insightsTracer.updateStats("INSIGHTS", new IntegerStats(insights.getInsightDataCount()));
            }
            // Read before the thread locals are closed and cleaned, so the EXCEPTIONS stat below
            // can still be recorded after cleanup.
            Queue<NLPException> insightsExceptions = (Queue<NLPException>) NLPThreadLocal.getAttribute("NLP_THREADLOCAL_NLPEXCEPTIONS");
            if (!NLPUtil.isComplexQueriesFlow()) {
                NLPThreadLocal.close();
            }
            InsightThreadLocal.cleanAll();
            // The configuration keeps the computation engine attached by the last request, so that
            // engine's connection is closed here; the engine object itself stays on the
            // configuration.
            if (this.insightsOverallConfiguration.getComputationEngine() != null) {
                this.insightsOverallConfiguration.getComputationEngine().closeConnection();
            }
            if (insightsExceptions != null) {
                insightsTracer.updateStats("EXCEPTIONS", new IntegerStats(insightsExceptions.size()));
            }
            
        } catch (Exception ex) {
            insightsTracer.exceptionEndMethodAction("Get InsightData", new StringTrace(ex.getMessage()));
            throw new NLPException(InsightExceptions.INSIGHT_ENGINE_EXCEPTION, ex);
        }
        return Boolean.TRUE;
    }
    
    /**
     * Main descriptive flow. It builds the refined meta, attaches a computation engine and its
     * configuration, preloads data, ranks category values, runs the generator and finally strips
     * focused dimensions from the returned meta. closeInsights runs in finally, and
     * checkAndThrowException after it, because the zero-result check reads the error log that
     * closeInsights attaches. insights stays null until generation returns, so failures before
     * that point propagate unchanged.
     */
    @Override
    public DescriptiveInsights getInsights(InsightDimension[] insightDimensions, InsightMeasure[] insightMeasures, InsightCriteria[] insightCriteria, InsightMeasure focusedMeasure, InsightCriteria[] focusedCriteria, DescriptiveIC[] insightConfigurations) throws NLPException {
        DescriptiveInsights insights = null;
        DescriptiveIOConf descriptiveIOConf = null;
        SQLiteDBProp dbProp = null;
        try{
            // The trace step starts before initInsights, so a failure inside setup is still ended
            // through exceptionEndMethodAction below.
            insightsTracer.startMethodAction("Get InsightData", new StringTrace(""));
            initInsights(insightDimensions, insightMeasures, insightCriteria);
            insightsTracer.updateStats("REQ_ID", new StringStats(InsightStatsUtil.generateInsightsReqId()));

            InsightPriority insightPriority = this.insightsOverallConfiguration.getInsightPriority();
            insightsTracer.updateStats("INSIGHTS_VERBOSITY", new StringStats(insightPriority.name()));

            // Neither focus means a plain request; either one makes it ExplainData, and only then
            // is the focused criteria array cleaned of nulls, a null array becoming an empty one.
            if(focusedCriteria == null && focusedMeasure == null){
                insightsTracer.updateStats("REQUEST_TYPE", new StringStats(InsightsRequestType.ZIA_INSIGHTS.toString()));
            }else{
                LOGGER.log(Level.INFO, "ExplainData flow");
                insightsTracer.updateStats("REQUEST_TYPE", new StringStats(InsightsRequestType.EXPLAIN_DATA.toString()));
                focusedCriteria = getNullRemovedFoucsedCriteria(focusedCriteria);
            }
            
            // descriptiveIOConf stays null if this check fails; the fiscal-year,
            // computation-engine and category calls below are made on it directly.
            if(this.insightsOverallConfiguration instanceof DescriptiveIOConf){
                descriptiveIOConf = this.insightsOverallConfiguration;
            }
            
            long metaPreprocessStart = System.currentTimeMillis();
            // Focus handling happens inside getRefindePCMeta; no key influencers exist on this
            // path, hence the null argument.
            InsightMeta insightMeta = getRefindePCMeta(insightDimensions, insightMeasures, insightCriteria, focusedMeasure, focusedCriteria, null,this.insightsOverallConfiguration);
            long metaPreprocessEnd = System.currentTimeMillis();
            insightsTracer.updateStats("INSIGHT META PREPROCESSOR", new LongStats(metaPreprocessEnd - metaPreprocessStart, true, Operation.UPDATE));
            LOGGER.log(Level.INFO, "InsightMeta has been constructed");
            
            insightsTracer.updateStats("REFINED_DIMENSIONS", new IntegerStats(insightMeta.getDimensions().length));
            insightsTracer.updateStats("REFINED_MEASURES", new IntegerStats(insightMeta.getMeasures().length));
            
            // dbProp supplies the configuration read just below and is handed to the generator;
            // the ComputationEngine created after it is the one every later preload and top-value
            // query uses.
            dbProp = new SQLiteDBProp(this.dbDetails, this.insightsOverallConfiguration, this.serviceContext);
            Long endInsertData = null;
            
            ComputationEngine computationEngine = new ComputationEngine(this.dbDetails, this.serviceContext, insightsTracer);

            // Language, time zone and week settings come from the configuration returned by
            // dbProp, cast to DescriptiveIOConf.
            DescriptiveIOConf insightOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
            // creating ce configuration object with language from top
            Language language = insightOverallConfiguration.getLanguage();
            TimeZone timeZone = insightOverallConfiguration.getTimeZone();
            CEConfiguration ceConfiguration = new CEConfiguration(language, timeZone);
            // Descriptive requests set the OngDateExcluded flag to true, as getDiagnosticInsights
            // does; getLLMDiagnosticInsights sets it to false.
            ceConfiguration.setOngDateExcluded(true);
            
            // setting ce configurations to insight's iO configurations
            insightOverallConfiguration.setcNEngineConfiguration(ceConfiguration);
           
           // The fiscal year comes from the engine's own configuration, while the week rules come
           // from the dbProp configuration, converted through ComputationEngineConversion.
           ceConfiguration.setComputationFiscalYear(descriptiveIOConf.getFiscalYear());
           WeekConfiguration weekconfiguration = insightOverallConfiguration.getWeekConfiguration();
           ceConfiguration.setWeekConfiguration(ComputationEngineConversion.getCEWeekConfiguration(weekconfiguration));

            // computation engine is kept in the iO configuration
            descriptiveIOConf.setComputationEngine(computationEngine);
            // The same CE configuration object is set on both configuration references, so each
            // sees identical CE settings.
            descriptiveIOConf.setcNEngineConfiguration(ceConfiguration);
            
            // Must follow setComputationEngine above, because preLoadMeta takes the engine from
            // the overall configuration; it throws when no data comes back, which stops the
            // request before any generator runs.
            preLoadMeta(insightMeta);
            
            // get category dimension and sorted dimension values
            
            if (insightMeta.getMeasures().length > 0 && insightMeta.getDimensions().length > 0){
                // Only the first refined measure and the first non-date dimension are used to rank
                // category values, capped at MAX_CATEGORY_INSIGHTS with
                // DEFAULT_VALUE_DATE_CATEGORY. When the meta has no measure, no dimension or no
                // non-date dimension, neither sorted values nor a category dimension are set on
                // the configuration.
                ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(insightMeta.getMeasures()[0]);
                Pair<InsightDimension[], InsightDimension[]> dateNonDateDimensions = InsightFinderUtil.getDateAndNonDateDimIndeces(insightMeta.getDimensions());
                if ( dateNonDateDimensions.getSecond().length > 0 ){
                    // A failure while ranking is logged and dropped, so generation still runs,
                    // just without sorted category values or a category dimension.
                    try {
                        InsightDimension nonDateDimension = dateNonDateDimensions.getSecond()[0];
                        ComputationDimension dimension = ComputationEngineConversion.convertInsightDimToComputationDim(nonDateDimension);
                        ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
                        TopDataFinderParams topDataFinderParams = new TopDataFinderParams(computationMeasure, dimension, computationCriterias, insightOverallConfiguration.getcNEngineConfiguration(), InsightConstants.MAX_CATEGORY_INSIGHTS, InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
                        String[] values = computationEngine.getTopDataGroupByDimension(topDataFinderParams);
                        descriptiveIOConf.setSortedCategoryValues( values );
                        descriptiveIOConf.setCategoryDimension(nonDateDimension);
                    }catch(Exception e){
                        LOGGER.log(Level.SEVERE, "Exception while calculating category values", e);
                    }

                }
            }
            
            InsightGenerator insightGenerator;
            // Per-insight configurations reach the generator only when either user property is on;
            // otherwise any supplied configurations are ignored.
            if (NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CONFIG_ENABLE", false) || NLPUtil.getUserPropertyBooleanValue("USER_PROPERTY_DIAGNOSTIC_ENABLED", false)) {
                insightGenerator = (InsightGenerator) new DescriptiveInsightGenerator(insightMeta, insightConfigurations, dbProp, insightsTracer);
            } else {
                insightGenerator = (InsightGenerator) new DescriptiveInsightGenerator(insightMeta, dbProp, insightsTracer);
            }
            LOGGER.log(Level.INFO,"Insights generated");
            insights = (DescriptiveInsights) insightGenerator.getInsights();
            insights.setDbDetails(this.dbDetails);
            // Focused-criteria columns are removed only from the meta attached to the result;
            // generation just above worked with the full dimension list.
            List<InsightDimension> fcRemovedDimensions = getDimensionsRemovingFC(insightMeta.getDimensions(), focusedCriteria);
            insightMeta.setDimensions(fcRemovedDimensions.toArray(new InsightDimension[fcRemovedDimensions.size()]));
            insights.setInsightMeta(insightMeta);
            Long endInsightsFinder = System.currentTimeMillis();
            if (endInsertData != null) {
                InsightThreadLocalUtil.addModuleWiseTimeLog("EXECUTION_TIME", endInsightsFinder - endInsertData);
            }
            
            insightsTracer.endMethodAction("Get InsightData", new StringTrace(""));
        } catch(NLPException nlpEx){
            insightsTracer.exceptionEndMethodAction("Get InsightData", new StringTrace(nlpEx.getErrorMessage()));
            throw nlpEx;
        } catch(Exception ex){
            insightsTracer.exceptionEndMethodAction("Get InsightData", new StringTrace(ex.toString()));
            throw new NLPException(InsightExceptions.INSIGHT_ENGINE_EXCEPTION, ex); 
        } finally {
            closeInsights(insights);
        }
        // Turns a non-null result with zero insight data into an exception, even though
        // generation itself succeeded; an exception already thrown above is not replaced.
        checkAndThrowException(insights);
        insightsTracer.endMethodAction("Get InsightData", new StringTrace(""));
        return insights;
    }
    
    /**
     * Returns the dimensions the preprocessor keeps for an unfocused request under the given
     * configuration, or null when building the meta failed.
     */
    public InsightDimension[] getDimensionsUsed(InsightDimension[] insightDimensions, InsightMeasure[] insightMeasures, InsightCriteria[] insightCriteria, DescriptiveIOConf insightConfiguration) {
        InsightMeta insightMeta = getInsightMeta(insightDimensions, insightMeasures, insightCriteria, insightConfiguration);
        if(insightMeta!=null) {
            return insightMeta.getDimensions();
        }
        return null;
    }
    /**
     * Same as getDimensionsUsed but returns the refined measures; a failed meta build gives null.
     */
    public InsightMeasure[] getMeasuresUsed(InsightDimension[] insightDimensions, InsightMeasure[] insightMeasures, InsightCriteria[] insightCriteria, DescriptiveIOConf insightConfiguration) {
        InsightMeta insightMeta = getInsightMeta(insightDimensions, insightMeasures, insightCriteria, insightConfiguration);
        if(insightMeta!=null) {
            return insightMeta.getMeasures();
        }
        return null;
    }
    
    /**
     * Runs a standalone meta build: the same thread-local setup as initInsights but without
     * tracing or cluster details, then unfocused refinement with the given configuration. Any
     * exception is logged and turned into null. The finally block closes NLPThreadLocal and cleans
     * InsightThreadLocal on every path.
     */
    private InsightMeta getInsightMeta(InsightDimension[] insightDimensions, InsightMeasure[] insightMeasures, InsightCriteria[] insightCriteria, DescriptiveIOConf insightConfiguration) {
        try {
            if (!NLPUtil.isComplexQueriesFlow()) {
                NLPThreadLocal.init();
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT", this.serviceContext);
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_DB_ID", this.dbDetails.getDbId());
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_USER_PROPERTY_MAP", this.userPropsMap);
                if (this.serviceName != null) {
                    NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME", serviceName.toUpperCase());
                }
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_NLPEXCEPTIONS", new LinkedList<NLPException>());
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_NLP_DATABASE_SEAL_MODE", SealMode.LIGHT_WEIGHT);
            }

            InsightThreadLocal.init();
            if (testMode) {
                InsightThreadLocal.setAttribute("INSIGHT_DEVELOPMENT_MODE", testMode.toString());
            }

            InsightThreadLocal.setAttribute("INSIGHT_CACHE_KEY", enableCaching);
            // No focus and no key influencers, so getRefindePCMeta takes its last branch, which
            // also clears the configuration's target criteria.
            return getRefindePCMeta(insightDimensions, insightMeasures, insightCriteria, null, null, null, insightConfiguration);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while getting Insight Meta", e);
            return null;
        }finally {
            NLPThreadLocal.close();
            InsightThreadLocal.cleanAll();
        }
    }
    
    /**
     * Uses the DBDetails argument, not the engine's own, for both the thread-local database id and
     * the preprocessor. Any exception is logged without its cause and returned as null, even
     * though Exception is declared; thread locals are cleared in finally.
     */
    public InsightColumn getBestRelatedColumn(RAZDefaultType targetType, DBDetails dbDetails, Long clusterID, InsightMeasure[] measures, InsightDimension[] dimensions, InsightCriteria[] criterias) throws Exception {
        try {
               if (!NLPUtil.isComplexQueriesFlow()) {
                NLPThreadLocal.init();
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT", this.serviceContext);
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_DB_ID", dbDetails.getDbId());
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_USER_PROPERTY_MAP", this.userPropsMap);
                if (this.serviceName != null) {
                    NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME", serviceName.toUpperCase());
                }
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_NLPEXCEPTIONS", new LinkedList<NLPException>());
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_NLP_DATABASE_SEAL_MODE", SealMode.LIGHT_WEIGHT);
            }

            InsightThreadLocal.init();
            if (testMode) {
                InsightThreadLocal.setAttribute("INSIGHT_DEVELOPMENT_MODE", testMode.toString());
            }

            InsightThreadLocal.setAttribute("INSIGHT_CACHE_KEY", enableCaching);
        // This preprocessor is built without the engine's tracer, unlike the one in
        // getRefindePCMeta.
        InsightMetaPreprocessor insightMetaPreprocessor = new InsightMetaPreprocessor(dbDetails);
        return insightMetaPreprocessor.getBestRelatedColumn(targetType, dbDetails, clusterID, measures, dimensions, criterias);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while getting best Related column");
            return null;
        }finally {
            NLPThreadLocal.close();
            InsightThreadLocal.cleanAll();
        }
    }
    
    /**
     * Decides how focus shapes the meta that InsightMetaPreprocessor refines. With focused
     * criteria and EXPLAIN_DATA_NEW_FLOW off, criteria are merged and a focused measure replaces
     * all measures. With the flag on, one focused criterion becomes the configuration's target and
     * the others join the regular criteria. Without focused criteria the target is cleared and the
     * inputs pass through. The boolean argument tells the preprocessor whether focus applied;
     * keyInfluencers is not read here.
     */
    private InsightMeta getRefindePCMeta(InsightDimension[] insightDimensions, InsightMeasure[] insightMeasures, InsightCriteria[] insightCriteria, InsightMeasure focusedMeasure, InsightCriteria[] focusedCriteria, KeyInfluencer[] keyInfluencers, DescriptiveIOConf insightConfiguration) throws NLPException {
        
        InsightMetaPreprocessor pcs = new InsightMetaPreprocessor(dbDetails, insightsTracer);
        if(focusedCriteria!=null && focusedCriteria.length>0 && !NLPUtil.getUserPropertyBooleanValue("EXPLAIN_DATA_NEW_FLOW",false)) {
            List<InsightDimension> fcInsightDimensions = new ArrayList<>();
            List<InsightMeasure> fcInsightMeasures = new ArrayList<>();
            List<InsightCriteria> fcInsightCriteria = new ArrayList<>();
            // populateFCDimMeaCri always adds the focused measure, even a null one, so that list
            // is used only when a focused measure exists; otherwise the original measures go
            // through.
            populateFCDimMeaCri(insightDimensions, insightMeasures, insightCriteria, focusedMeasure, focusedCriteria, fcInsightDimensions, fcInsightMeasures, fcInsightCriteria);
            if(focusedMeasure !=null) {
                return pcs.getInsightMeta(fcInsightDimensions.toArray(new InsightDimension[fcInsightDimensions.size()]), fcInsightMeasures.toArray(new InsightMeasure[fcInsightMeasures.size()]), fcInsightCriteria.toArray(new InsightCriteria[fcInsightCriteria.size()]), true, null, insightConfiguration);
            }
            return pcs.getInsightMeta(fcInsightDimensions.toArray(new InsightDimension[fcInsightDimensions.size()]), insightMeasures, fcInsightCriteria.toArray(new InsightCriteria[fcInsightCriteria.size()]), true, null, insightConfiguration);
        }
        else if(focusedCriteria!=null && focusedCriteria.length>0 && NLPUtil.getUserPropertyBooleanValue("EXPLAIN_DATA_NEW_FLOW",false)) {
            // A single focused criterion becomes the target whatever its axis. With several, if
            // none lies on X_AXIS or Y_AXIS the loop sets nothing and the configuration keeps the
            // target it already had.
            if (focusedCriteria.length > 1) {
                // the first focused criterion on the X or Y axis becomes the target criterion
                for (InsightCriteria criteria : focusedCriteria) {
                    if (criteria.getChartAxis().equals(ChartAxis.X_AXIS) || criteria.getChartAxis().equals(ChartAxis.Y_AXIS)) {
                        insightConfiguration.setTargetCriteria(criteria);
                        break;
                    }
                }
            } else {
                insightConfiguration.setTargetCriteria((focusedCriteria[0]));
            }
            // Copied into a mutable list so focused criteria can be appended; insightCriteria must
            // be non-null here because Arrays.asList rejects a null array.
            List<InsightCriteria> refinedCriteriaList = new ArrayList<InsightCriteria>(Arrays.asList(insightCriteria));

            // Identity comparison: only the exact target object is skipped, so an equal but
            // separate criterion still joins the filters. E.g. focused [month = Jan on X, region =
            // East] gives target month = Jan and adds region = East to the regular criteria.
            for (InsightCriteria focusedCriterion : focusedCriteria) {
                if (focusedCriterion != insightConfiguration.getTargetCriteria()) {
                    refinedCriteriaList.add(focusedCriterion);
                }
            }
            // Matches on column name only and the first match wins; table names are not compared,
            // and when no dimension matches, the target column is not set here.
            for (int i = 0; i < insightDimensions.length; i++) {
                if (Objects.equals(insightConfiguration.getTargetCriteria().getColumnName(), insightDimensions[i].getColumnName())) {
                    insightConfiguration.setTargetCriteriaColumn(insightDimensions[i]);
                    break;
                }
            }

            // A focused measure replaces every measure while dimensions pass through whole; the
            // focused criteria go along as the fifth argument in both returns of this branch.
            if (focusedMeasure != null) {
                List<InsightMeasure> fcInsightMeasures = new ArrayList<>();
                fcInsightMeasures.add(focusedMeasure);
                return pcs.getInsightMeta(insightDimensions, fcInsightMeasures.toArray(new InsightMeasure[fcInsightMeasures.size()]), refinedCriteriaList.toArray(new InsightCriteria[0]), true, focusedCriteria, insightConfiguration);
            }
            return pcs.getInsightMeta(insightDimensions, insightMeasures, refinedCriteriaList.toArray(new InsightCriteria[0]), true, focusedCriteria, insightConfiguration);
        }
        else {
            // Cleared on each unfocused call because the configuration object outlives a single
            // request, and a target set by an earlier focused call would otherwise remain.
            insightConfiguration.setTargetCriteria(null);
            return pcs.getInsightMeta(insightDimensions, insightMeasures, insightCriteria, false, null, insightConfiguration);
        }
    }
    
    /**
     * Acts only when a result exists but holds zero insight data; a null result means an exception
     * is already propagating, and non-empty results pass. The error log picks the exception: an
     * entry keyed by this class's name gives INSIGHTS_DATA_EXCEPTION, an empty log
     * INSIGHT_ZERO_OUTPUT_EXCEPTION, any other entries INSIGHTS_EXECUTION_EXCEPTION. The data and
     * execution exceptions carry the log as JSON, the zero-output one a fixed message.
     */
    private void checkAndThrowException(Insights queryInsights) throws NLPException {
        if (queryInsights != null && queryInsights.getInsightDataCount() == 0) {
            LOGGER.log(Level.INFO, "insights data is zero");
            // No error log is kept for a request that met no error: it counts as an empty one.
            ErrorLog errorLog = queryInsights.getErrorLog() != null ? queryInsights.getErrorLog() : new ErrorLog();
            JSONObject jSONObject = errorLog.toJSONObject();
            String logMessage = jSONObject.toString();
            LOGGER.log(Level.SEVERE, logMessage);
            // Checked before the emptiness test, so an entry from this engine wins even when other
            // classes logged errors too.
            if (errorLog.getExceptionsMap().containsKey(InsightSQLiteEngine.class.getName())) {
                insightsTracer.exceptionEndMethodAction("Get InsightData", new StringTrace(InsightExceptions.INSIGHTS_DATA_EXCEPTION.getErrorMessage()));
                throw (new NLPException(InsightExceptions.INSIGHTS_DATA_EXCEPTION, null, logMessage));
            }
            if (errorLog.getExceptionsMap().isEmpty()) {
                insightsTracer.exceptionEndMethodAction("Get InsightData", new StringTrace(InsightExceptions.INSIGHT_ZERO_OUTPUT_EXCEPTION.getErrorMessage()));
                throw (new NLPException(InsightExceptions.INSIGHT_ZERO_OUTPUT_EXCEPTION, null, "Need To identify the meta"));
            } else {
                insightsTracer.exceptionEndMethodAction("Get InsightData", new StringTrace(InsightExceptions.INSIGHTS_EXECUTION_EXCEPTION.getErrorMessage()));
                throw (new NLPException(InsightExceptions.INSIGHTS_EXECUTION_EXCEPTION, null, logMessage));
            }
        }   
    }
    
    /**
     * Never returns null: a null array gives an empty one, and null entries are dropped in order,
     * e.g. [a, null, b] becomes [a, b]. An empty result makes getRefindePCMeta treat the request
     * as unfocused, so a focused measure sent without criteria is not applied there.
     */
    private InsightCriteria[] getNullRemovedFoucsedCriteria(InsightCriteria[] focusedCriteria) {
        List<InsightCriteria> refinedFocusedCriteriaList = new ArrayList<>();
        if(focusedCriteria!=null) {
            for (InsightCriteria focusedCriterion : focusedCriteria) {
                if (focusedCriterion != null) {
                    refinedFocusedCriteriaList.add(focusedCriterion);
                }
            }
        }
        return refinedFocusedCriteriaList.toArray(new InsightCriteria[refinedFocusedCriteriaList.size()]);
    }
    
    /**
     * Fills the three caller-owned lists: every dimension, exactly one measure (the focused one,
     * possibly null), and the criteria merged by InsightUtil.addInsightCriteria.
     */
    private void populateFCDimMeaCri(InsightDimension[] insightDimensions, InsightMeasure[] insightMeasures, InsightCriteria[] insightCriteria, InsightMeasure focusedMeasure, InsightCriteria[] focusedCriteria, List<InsightDimension> fcInsightDimensions, List<InsightMeasure> fcInsightMeasures, List<InsightCriteria> fcInsightCriteria) {
        fcInsightDimensions.addAll(Arrays.asList(insightDimensions));
        fcInsightMeasures.add((focusedMeasure));
        fcInsightCriteria.addAll(InsightUtil.addInsightCriteria(insightCriteria, focusedCriteria));
    }
    
    /**
     * Drops each dimension whose table and column pair equals that of a focused criterion,
     * compared through Pair equality in a HashSet. E.g. focused criterion (Sales, Region) removes
     * dimension Sales.Region but keeps Orders.Region. Null dimensions and null criteria are
     * skipped in this branch, while with no focused criteria the array is copied whole, nulls
     * included.
     */
    private List<InsightDimension> getDimensionsRemovingFC(InsightDimension[] insightDimensions, InsightCriteria[] focusedCriteria) {
        List<InsightDimension> refinedDimensions = new ArrayList<>();
        if(focusedCriteria!=null && focusedCriteria.length>0) {
            Set<Pair<String,String>> criteriaTblColName = new HashSet<>();
            for (InsightCriteria focusedCriterion : focusedCriteria) {
                if (focusedCriterion != null ) {
                    String focusedCriteriaTblName = focusedCriterion.getTableName();
                    String focusedCriteriaColName = focusedCriterion.getColumnName();
                    Pair<String, String> criterionTblColName = new Pair<>(focusedCriteriaTblName, focusedCriteriaColName);
                    criteriaTblColName.add(criterionTblColName);
                }
            }
            for (int i = 0; i < insightDimensions.length; i++) {
                InsightDimension targetInsightDimension = insightDimensions[i];
                if (targetInsightDimension != null) {
                    String targetDimTblName = targetInsightDimension.getTableName();
                    String targetDimColName = targetInsightDimension.getColumnName();
                    Pair<String, String> focusedDimTblColName = new Pair<>(targetDimTblName, targetDimColName);
                    if (!criteriaTblColName.contains(focusedDimTblColName)) {
                        refinedDimensions.add(targetInsightDimension);
                    }
                }
            }
        }else {
            refinedDimensions.addAll(Arrays.asList(insightDimensions));
        }
        return refinedDimensions;
    }
    
    /**
     * Loads data for the refined meta into the configuration's computation engine before
     * generation and enforces the row-count rules. Meta with non-linear functions is preloaded per
     * dimension, with no row checks. Otherwise one combined load runs: one row leads to a
     * drill-down, zero rows or nothing fetched throws INSIGHTS_NO_DATA_EXCEPTION, and an
     * INSIGHTS_EXCEED_MAXDATA failure leads to a drill-up unless DRILL_UP_DATA_DISABLE is set. A
     * null meta does nothing.
     */
    private void preLoadMeta(InsightMeta insightParentMeta) throws NLPException {
        if (insightParentMeta != null) {
            if (InsightUtil.hasNonLinearFunctions(insightParentMeta)) {
                preLoadMetaForNonLinearFunctions(insightParentMeta);
            } else {
                insightsTracer.startMethodAction("Preload Data", new StringTrace(""));
                ComputationEngine computationEngine = this.insightsOverallConfiguration.getComputationEngine();
                PreLoadDataStatus preLoadDataStatus;
                ComputationMeasure[] computationMeasureArray = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(insightParentMeta.getMeasures());
                ComputationDimension[] computationDimensionArray = ComputationEngineConversion.convertInsightDimToComputationDim(insightParentMeta.getDimensions());
                ComputationCriteria[] computationCriteriasArray = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightParentMeta.getCriteria());
                try {
                    preLoadDataStatus = computationEngine.preLoadData(computationMeasureArray, computationDimensionArray, computationCriteriasArray);
                    // One row with dimensions present is retried at a finer level through
                    // InsightUtil.drillDownAndLoadData; if that still yields one row the request
                    // continues with a warning instead of failing.
                    if (preLoadDataStatus.isDataFetched() && preLoadDataStatus.getTotalRowFetched() == 1 && computationDimensionArray != null) {
                        insightsTracer.addMessageAction("Preload Data", new StringTrace("Only one data point if fetched. Trying to drill down the points"));
                        LOGGER.log(Level.INFO, "Single datapoint flow");
                        preLoadDataStatus = InsightUtil.drillDownAndLoadData(insightParentMeta, preLoadDataStatus, this.insightsOverallConfiguration);
                        if (preLoadDataStatus.isDataFetched() && preLoadDataStatus.getTotalRowFetched() == 1) {
                            insightsTracer.addMessageAction("Preload Data", new StringTrace("Only one data point is fetched. So continuing with the same"));
                            LOGGER.log(Level.WARNING, InsightExceptions.INSIGHTS_DATA_INSUFFICIENT_EXCEPTION.getErrorMessage());
                        }
                    } else if (!preLoadDataStatus.isDataFetched() || preLoadDataStatus.getTotalRowFetched() == 0) {
                        throw new NLPException(InsightExceptions.INSIGHTS_NO_DATA_EXCEPTION, null, "No user data available");
                    }
                    if (preLoadDataStatus.isDataFetched()) {
                        insightsTracer.updateStats("ROWS_FETCHED", new IntegerStats(preLoadDataStatus.getTotalRowFetched()));
                    }
                    insightsTracer.endMethodAction("Preload Data", new StringTrace(""));
                } catch (NLPException e) {
                    // Only the too-much-data error is recoverable, and only while drill-up is
                    // allowed; every other NLPException ends the trace step and propagates.
                    if (NLPUtil.getUserPropertyBooleanValue("DRILL_UP_DATA_DISABLE", false) || e.getErrorCode() != InsightExceptions.INSIGHTS_EXCEED_MAXDATA) {
                        insightsTracer.exceptionEndMethodAction("Preload Data", new StringTrace(e.getErrorMessage()));
                        throw e;
                    } else {
                        try {
                            insightsTracer.addMessageAction("Preload Data", new StringTrace("Drilling Up the date functions as the data points are more"));
                            // Coarsens the date functions and reloads; one row continues with a
                            // warning, a fetched result with zero rows throws no-data, and larger
                            // counts are recorded as ROWS_FETCHED.
                            preLoadDataStatus = InsightUtil.drillUpAndLoadData(insightParentMeta, this.insightsOverallConfiguration);
                            if (preLoadDataStatus.isDataFetched() && preLoadDataStatus.getTotalRowFetched() == 1) {
                                insightsTracer.addMessageAction("Preload Data", new StringTrace("Only one data point is fetched, So continuing with the same"));
                                LOGGER.log(Level.WARNING, InsightExceptions.INSIGHTS_DATA_INSUFFICIENT_EXCEPTION.getErrorMessage());
                            } else if (preLoadDataStatus.isDataFetched() && preLoadDataStatus.getTotalRowFetched() == 0) {
                                throw new NLPException(InsightExceptions.INSIGHTS_NO_DATA_EXCEPTION, null, "No user data available");
                            } else if (preLoadDataStatus.isDataFetched()) {
                                insightsTracer.updateStats("ROWS_FETCHED", new IntegerStats(preLoadDataStatus.getTotalRowFetched()));
                                insightsTracer.addMessageAction("Preload Data", new StringTrace(String.format("RazData Size: %s", preLoadDataStatus.getTotalRowFetched())));

                            }
                            insightsTracer.endMethodAction("Preload Data", new StringTrace(""));
                        } catch (NLPException nlpEx) {
                            insightsTracer.exceptionEndMethodAction("Preload Data", new StringTrace(e.getErrorMessage()));
                            throw e;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Each dimension is loaded on its own with every measure and criterion, so every preload holds
     * one dimension. Results are only traced, never checked, so empty data does not stop the
     * request here. For DEFAULT or HIGH priority one more load pairs the first date dimension with
     * the first non-date dimension, when both kinds exist.
     */
    private void preLoadMetaForNonLinearFunctions(InsightMeta insightMeta) throws NLPException {
        insightsTracer.startMethodAction("Check & Preload Data - Non Linear Functions", new StringTrace(""));
        ComputationEngine computationEngine = this.insightsOverallConfiguration.getComputationEngine();
        ComputationMeasure[] computationMeasures = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(insightMeta.getMeasures());
        ComputationCriteria[] computationCriteria = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
        InsightDimension[] insightDimensions = insightMeta.getDimensions();
        for (InsightDimension insightDimension : insightDimensions) {
            ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(insightDimension);
            ComputationDimension[] computationDimensions = {computationDimension};
            PreLoadDataStatus preLoadDataStatus = computationEngine.preLoadData(computationMeasures, computationDimensions, computationCriteria);
            if (preLoadDataStatus.isDataFetched()) {
                insightsTracer.updateStats("ROWS_FETCHED", new IntegerStats(preLoadDataStatus.getTotalRowFetched(), false, Operation.UPDATE));
            }
            insightsTracer.addMessageAction("Check & Preload Data - Non Linear Functions", new StringTrace(String.format("PreLoadStatus for %s - \"isDataFetched\" - %s, \"rowsFetched\" - %s", insightDimension.getDisplayColumnName(), preLoadDataStatus.isDataFetched(), preLoadDataStatus.getTotalRowFetched())));
        }

        if ( (this.insightsOverallConfiguration.getInsightPriority() == InsightPriority.DEFAULT || this.insightsOverallConfiguration.getInsightPriority() == InsightPriority.HIGH)) {

            Pair<InsightDimension[], InsightDimension[]> dateNonDateDimensions = InsightFinderUtil.getDateAndNonDateDimIndeces(insightMeta.getDimensions());
            if (dateNonDateDimensions.getFirst().length > 0 && dateNonDateDimensions.getSecond().length > 0) {
                InsightDimension dateDimension = dateNonDateDimensions.getFirst()[0];
                InsightDimension bestNonDateDim = dateNonDateDimensions.getSecond()[0];

                ComputationDimension computationDimension1 = ComputationEngineConversion.convertInsightDimToComputationDim(dateDimension);
                ComputationDimension computationDimension2 = ComputationEngineConversion.convertInsightDimToComputationDim(bestNonDateDim);
                ComputationDimension[] computationDimensions = {computationDimension1, computationDimension2};
                PreLoadDataStatus preLoadDataStatus = computationEngine.preLoadData(computationMeasures, computationDimensions, computationCriteria);

                if (preLoadDataStatus.isDataFetched()) {
                    insightsTracer.updateStats("ROWS_FETCHED", new IntegerStats(preLoadDataStatus.getTotalRowFetched(), false, Operation.UPDATE));
                }
                insightsTracer.addMessageAction("Check & Preload Data - Non Linear Functions", new StringTrace(String.format("PreLoadStatus of Date + Best Non Date + Measures Set - \"isDataFetched\" - %s, \"rowsFetched\" - %s", preLoadDataStatus.isDataFetched(), preLoadDataStatus.getTotalRowFetched())));
            }
        }
        insightsTracer.endMethodAction("Check & Preload Data - Non Linear Functions", new StringTrace(""));
    }
    
    /**
     * Preloads each meta in turn with the configuration's engine and ignores the returned status;
     * a null or empty array does nothing.
     */
    private void preLoadMeta(InsightMeta[] insightMeta) throws NLPException {
        if (insightMeta != null && insightMeta.length > 0) {
            ComputationEngine computationEngine = this.insightsOverallConfiguration.getComputationEngine();
            for(InsightMeta meta:insightMeta) {
                ComputationMeasure[] computationMeasureArray = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(meta.getMeasures());
                ComputationDimension[] computationDimensionArray = ComputationEngineConversion.convertInsightDimToComputationDim(meta.getDimensions());
                ComputationCriteria[] computationCriteriasArray = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(meta.getCriteria());
                computationEngine.preLoadData(computationMeasureArray, computationDimensionArray, computationCriteriasArray);
            }
        }
    }
    
    /**
     * Wraps the request in a bare InsightMeta so InsightConfigurationTemp can resolve the JSON
     * configurations against it; the focused measure is not placed on that meta. Any exception is
     * logged without its cause and gives null, which the caller passes on as having no
     * configurations.
     */
    private DescriptiveIC[] getInsightConf(JSONArray insightJSONArrConf,InsightDimension[] insightDimensions, InsightMeasure[] insightMeasures, InsightCriteria[] insightCriteria, InsightMeasure insightFocussedMeasure, InsightCriteria[] insightFocussedCriteria) {
        try {
            InsightMeta insightMeta = new InsightMeta();
            insightMeta.setDimensions(insightDimensions);
            insightMeta.setMeasures(insightMeasures);
            insightMeta.setCriteria(insightCriteria);
            insightMeta.setFocusedCriteria(insightFocussedCriteria);

            InsightConfigurationTemp insightConfigurationTemp = new InsightConfigurationTemp();
            return insightConfigurationTemp.getInsightConfigurations(insightMeta, insightJSONArrConf, dbDetails);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Issue while getting insight configuration from system properties");
            return null;
        }
    }
    
    /**
     * Converts the JSON configuration array, then runs the normal descriptive request. The
     * conversion gets its own short thread-local setup, closed again before the call below
     * initialises it afresh. serviceContext must be a Map, because implementationType is written
     * into it: 0 during conversion and 1 afterwards, which is the value the descriptive request
     * then sees.
     */
    public DescriptiveInsights getInsights(InsightDimension[] insightDimensions, InsightMeasure[] insightMeasures, InsightCriteria[] insightCriteria, InsightMeasure focusedMeasure, InsightCriteria[] focusedCriteria, JSONArray insightConfJSONArr,Boolean useConf) throws NLPException {
        NLPThreadLocal.init();
        InsightThreadLocal.init();
        NLPThreadLocal.setAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT", this.serviceContext);
        ((Map)serviceContext).put("implementationType", 0);
        DescriptiveIC[] insightConfArr = getInsightConf(insightConfJSONArr,insightDimensions, insightMeasures, insightCriteria, focusedMeasure, focusedCriteria);
        ((Map)serviceContext).put("implementationType", 1);
        NLPThreadLocal.close();
        InsightThreadLocal.cleanAll();
        return getInsights(insightDimensions, insightMeasures, insightCriteria, focusedMeasure, focusedCriteria, insightConfArr);
    }
    
    /**
     * Turns on development mode for every later request on this instance.
     */
    public void enableTesting() {
        testMode= true;
    }
    
    /**
     * Takes effect at the next request setup, which copies the flag into InsightThreadLocal.
     */
    public void setChaching(Boolean enableCaching){
        this.enableCaching = enableCaching;
    }
    
    /**
     * Diagnostic flow that returns the key influencer processor's JSON instead of a
     * DiagnosticInsights object. It attaches a new computation engine and CE configuration to the
     * given DiagnosticIOConf, makes sure explain-by columns and their factors exist, traces column
     * counts and criteria, then hands everything to the processor. Unlike getDiagnosticInsights,
     * text dates are not converted to milliseconds. closeInsights(null) runs on every path, so
     * only cleanup happens there.
     */
    public JSONObject getLLMDiagnosticInsights(ReportEntities reportEntities, DiagnosticEntities diagnosticEntities, DiagnosticIC[] diagnosticInsightConfigurations, DiagnosticIOConf dc) throws NLPException{
        
        LOGGER.log(Level.INFO, "getDiagnostic Insights LLM flow");
        SQLiteDBProp dbProp = null;
        try{
            insightsTracer.startMethodAction("Get DiagnosticData", new StringTrace(""));
            initInsights(reportEntities.getInsightDimensions(), reportEntities.getInsightMeasures(), reportEntities.getInsightCriteria());

            ComputationEngine computationEngine = new ComputationEngine(this.dbDetails, this.serviceContext, insightsTracer);
            Language language = dc.getLanguage();
            TimeZone timeZone = dc.getTimeZone();
            CEConfiguration ceConfiguration = new CEConfiguration(language,timeZone);
            WeekConfiguration weekconfiguration = dc.getWeekConfiguration();
            ceConfiguration.setWeekConfiguration(ComputationEngineConversion.getCEWeekConfiguration(weekconfiguration));
            ceConfiguration.setOngDateExcluded(false);
            
            dc.setComputationEngine(computationEngine);
            dc.setcNEngineConfiguration(ceConfiguration);
            dbProp = new SQLiteDBProp(this.dbDetails, dc, this.serviceContext);
            
            // Explain-by work runs when no columns were given or when some dimension column still
            // lacks a factor; getExplainByColumns fills them in place on diagnosticEntities, which
            // the count below reads back.
            if(diagnosticEntities.getExplainByColumns()==null || isExplainByFactorsToBeFetched(diagnosticEntities.getExplainByColumns())) {
                ExplainBy[] explainBy = getExplainByColumns(reportEntities, diagnosticEntities, dc);
                insightsTracer.addMessageAction("Get DiagnosticData", new StringTrace(String.format("Factors Used: %s", getFactorsUsedForAnalysis(explainBy))));
            }
            insightsTracer.updateStats("KDA_COLUMNS", new IntegerStats(diagnosticEntities.getExplainByColumns().length));

            // The three groups are read by index: 0 dimension columns, 1 measures used as
            // dimensions, 2 measure columns, as the stat names below label them.
            ExplainBy[][] categorisedExplainByColumns = DiagnosticUtil.categoriseExplainByColumns(diagnosticEntities.getExplainByColumns());

            insightsTracer.updateStats("KDA_DIM_COLUMNS", new IntegerStats(categorisedExplainByColumns[0].length));
            insightsTracer.updateStats("KDA_MEA_AS_DIM_COLUMNS", new IntegerStats(categorisedExplainByColumns[1].length));
            insightsTracer.updateStats("KDA_MEA_COLUMNS", new IntegerStats(categorisedExplainByColumns[2].length));

            DiagnosticCriteria targetDiagnosticCriteria = null;
            DiagnosticCriteria comparatorCriteria = null;

            // A null array and an empty one are only traced; a non-empty array must hold at least
            // two entries, target at index 0 and comparator at 1, either of which may be null.
            if(diagnosticEntities.getDiagnosticCriteria() == null){
                LOGGER.log(Level.INFO, "Diagnostic Criteria is null");
                insightsTracer.addMessageAction("Get DiagnosticData", new StringTrace("Diagnostic Criteria is null"));
            }
            else if(diagnosticEntities.getDiagnosticCriteria().length != 0){
                targetDiagnosticCriteria = diagnosticEntities.getDiagnosticCriteria()[0];
                comparatorCriteria = diagnosticEntities.getDiagnosticCriteria()[1];
                if (targetDiagnosticCriteria != null) {
                    insightsTracer.addMessageAction("Get DiagnosticData", new StringTrace(String.format("Target Criteria : %s", Arrays.toString(targetDiagnosticCriteria.getCriteriaValues()))));

                }
                if (comparatorCriteria != null) {
                    insightsTracer.addMessageAction("Get DiagnosticData", new StringTrace(String.format("Comparator Criteria : %s", Arrays.toString(comparatorCriteria.getCriteriaValues()))));
                }
            }else{
                LOGGER.log(Level.INFO, "Diagnostic Criteria is empty");
                insightsTracer.addMessageAction("Get DiagnosticData", new StringTrace("Diagnostic Criteria is Empty"));
            }

            // The processor receives the full request context, and its JSON result is returned
            // unchanged.
            OpenAIKeyInfProcessor openAIKeyInfProcessor = new OpenAIKeyInfProcessor(insightsTracer);
            JSONObject keyInfluencers = openAIKeyInfProcessor.processKeyInfluencers(reportEntities, diagnosticEntities, dc, this.dbDetails, this.serviceContext);
            return keyInfluencers;

            
        } catch(NLPException e){
            insightsTracer.exceptionEndMethodAction("Get DiagnosticData", new StringTrace(e.getErrorMessage()));
            throw e;
        } catch(Exception ex){
            insightsTracer.exceptionEndMethodAction("Get DiagnosticData", new StringTrace(ex.toString()));
            throw new NLPException(InsightExceptions.INSIGHT_ENGINE_EXCEPTION, ex);
        } finally {
            closeInsights(null);
        }
    }

    /**
     * Finds key drivers for the analysed measure and turns them into diagnostic insights. Setup
     * follows the descriptive flow: thread locals, a new computation engine with OngDateExcluded
     * true, and text dates converted to epoch milliseconds. Supplied key influencers are only
     * narrated; otherwise a processor chosen from the comparator criteria computes them, and
     * getTopKeyDriverInsights ranks and trims the result. Zero influencers or zero insights throw
     * ZERO_KEY_INFLUENCER_EXCEPTION; other non-NLP failures become
     * DIAGNOSTIC_INTERNAL_ENGINE_EXCEPTION.
     */
    @Override
        public DiagnosticInsights getDiagnosticInsights(ReportEntities reportEntities, DiagnosticEntities diagnosticEntities, DiagnosticIC[] diagnosticInsightConfigurations, DiagnosticIOConf dc) throws NLPException {
        ExplainBy[] explainBy;
        LOGGER.log(Level.INFO, "getDiagnostic Insights flow");
        DiagnosticInsights insights = null;
        SQLiteDBProp dbProp = null;
        try{
            insightsTracer.startMethodAction("Get DiagnosticData", new StringTrace(""));
            initInsights(reportEntities.getInsightDimensions(), reportEntities.getInsightMeasures(), reportEntities.getInsightCriteria());
            // Supplied influencers also choose the request id kind: generateDiagnosticWhyRequestId
            // with them, generateDiagnosticWhatRequestId without.
            KeyInfluencer[] keyInfluencers = diagnosticEntities != null ? diagnosticEntities.getKeyInfluencers() : null; 
            insightsTracer.updateStats("REQ_ID", new StringStats(keyInfluencers != null ? InsightStatsUtil.generateDiagnosticWhyRequestId() : InsightStatsUtil.generateDiagnosticWhatRequestId()));

            ComputationEngine computationEngine = new ComputationEngine(this.dbDetails, this.serviceContext, insightsTracer);
            CEConfiguration ceConfiguration = new CEConfiguration(dc.getLanguage() , dc.getTimeZone());
            ceConfiguration.setWeekConfiguration(ComputationEngineConversion.getCEWeekConfiguration(dc.getWeekConfiguration()));
            ceConfiguration.setOngDateExcluded(true);
            
            dc.setComputationEngine(computationEngine);
            dc.setcNEngineConfiguration(ceConfiguration);
            dbProp = new SQLiteDBProp(this.dbDetails, dc, this.serviceContext);
            // Rewrites the criteria objects in place before any processor or generator reads
            // diagnosticEntities, so they see millisecond date values.
            setTextDatesInMS(diagnosticEntities.getDiagnosticCriteria());
            
            // Unlike the LLM flow, factors are filled only when no columns are given at all; given
            // columns are used with the factors they already carry.
            if(diagnosticEntities.getExplainByColumns() == null) {
                explainBy = getExplainByColumns(reportEntities, diagnosticEntities, dc);
                insightsTracer.addMessageAction("Get DiagnosticData", new StringTrace(String.format("Factors Used: %s", getFactorsUsedForAnalysis(explainBy))));
            }

         
            ExplainBy[][] categorisedExplainByColumns = DiagnosticUtil.categoriseExplainByColumns(diagnosticEntities.getExplainByColumns());

            insightsTracer.updateStats("KDA_COLUMNS", new IntegerStats(diagnosticEntities.getExplainByColumns().length));
            insightsTracer.updateStats("KDA_DIM_COLUMNS", new IntegerStats(categorisedExplainByColumns[0].length));
            insightsTracer.updateStats("KDA_MEA_AS_DIM_COLUMNS", new IntegerStats(categorisedExplainByColumns[1].length));
            insightsTracer.updateStats("KDA_MEA_COLUMNS", new IntegerStats(categorisedExplainByColumns[2].length));

            
            // Null means the influencers are to be computed; a supplied array, even an empty one,
            // goes straight to the generator in the else branch.
            if(keyInfluencers == null) {

            // Same index convention as the LLM flow: entry 0 is the target criteria, entry 1 the
            // comparator.
            DiagnosticCriteria targetDiagnosticCriteria = diagnosticEntities.getDiagnosticCriteria() != null ? diagnosticEntities.getDiagnosticCriteria()[0] : null;
            DiagnosticCriteria comparatorCriteria = diagnosticEntities.getDiagnosticCriteria() != null ? diagnosticEntities.getDiagnosticCriteria()[1] : null;
            if (targetDiagnosticCriteria != null) {
                insightsTracer.addMessageAction("Get DiagnosticData", new StringTrace(String.format("Target Criteria : %s", Arrays.toString(targetDiagnosticCriteria.getCriteriaValues()))));

            }
            if (comparatorCriteria != null) {
                insightsTracer.addMessageAction("Get DiagnosticData", new StringTrace(String.format("Comparator Criteria : %s", Arrays.toString(comparatorCriteria.getCriteriaValues()))));
            }

            // The factory picks the processor from the comparator criteria, which is null when no
            // diagnostic criteria were given.
            KeyInfluencersProcessor processor = KeyInfluencersProcessorFactory.getKeyInfluencers(comparatorCriteria, insightsTracer);
            keyInfluencers = processor.processKeyInfluencers(reportEntities, diagnosticEntities, dc, this.dbDetails, this.serviceContext);
            
            // Fallback only when the user property is on and the main processor found nothing; it
            // reuses the main processor's Python stats list.
            if(NLPUtil.getUserPropertyBooleanValue("DIAGNOSTIC_INSIGHTS_USE_INDV_EXP_BY_COL_ENABLE", false) && keyInfluencers.length == 0){
                IndivExplainByKeyInfluencersProcessor indivProcessor = new IndivExplainByKeyInfluencersProcessor(insightsTracer, processor.getPythonStatsList());
                keyInfluencers = indivProcessor.processKeyInfluencers(reportEntities, diagnosticEntities, dc, this.dbDetails, this.serviceContext);
            }

            
            if(keyInfluencers!=null && keyInfluencers.length!=0) {
                insightsTracer.addMessageAction("Get DiagnosticData", new StringTrace(String.format("Final Key Influencers: %s", Arrays.toString(keyInfluencers))));
                //getting the insights
                InsightGenerator diagnosticInsightGenerator = new DiagnosticInsightGenerator(diagnosticEntities, reportEntities, keyInfluencers, diagnosticInsightConfigurations, dbProp, insightsTracer);
                // Raw generator output; getTopKeyDriverInsights then reorders and caps it and
                // pairs it with the influencers that produced an insight.
                insights = (DiagnosticInsights) diagnosticInsightGenerator.getInsights();
                insightsTracer.endMethodAction("Get DiagnosticData", new StringTrace(""));
                DiagnosticInsights finalDiagnosticinsights = getTopKeyDriverInsights((DiagnosticID[]) insights.getInsightData(), keyInfluencers, targetDiagnosticCriteria, comparatorCriteria, dc);
                // Ranking can leave no insight data even when influencers exist, and that is
                // reported the same way as finding none.
                if (finalDiagnosticinsights.getInsightData().length == 0) {
                    LOGGER.log(Level.WARNING, DiagnosticExceptions.ZERO_KEY_INFLUENCER_EXCEPTION.getLogMessage());
                    insightsTracer.addMessageAction("Get DiagnosticData", new StringTrace("No Insights generated"));
                    throw new NLPException(DiagnosticExceptions.ZERO_KEY_INFLUENCER_EXCEPTION);
                }
                return finalDiagnosticinsights;
            }
            else {
                LOGGER.log(Level.WARNING, DiagnosticExceptions.ZERO_KEY_INFLUENCER_EXCEPTION.getLogMessage());
                insightsTracer.addMessageAction("Get DiagnosticData", new StringTrace("No key Influencers Found"));
                throw new NLPException(DiagnosticExceptions.ZERO_KEY_INFLUENCER_EXCEPTION);
            }
            }
            else {
                InsightGenerator diagnosticInsightGenerator = new DiagnosticInsightGenerator(diagnosticEntities, reportEntities, keyInfluencers, diagnosticInsightConfigurations, dbProp,insightsTracer);
                insights = (DiagnosticInsights) diagnosticInsightGenerator.getInsights();
                insightsTracer.endMethodAction("Get DiagnosticData", new StringTrace(""));
                // Supplied influencers skip ranking and capping, but a null or empty result still
                // counts as no key influencers.
                if(insights == null || insights.getInsightData().length == 0){
                    throw new NLPException(DiagnosticExceptions.ZERO_KEY_INFLUENCER_EXCEPTION);
                }
            }
        } catch(NLPException e){
            insightsTracer.exceptionEndMethodAction("Get DiagnosticData", new StringTrace(e.getErrorMessage()));
            throw e;
        } catch(Exception ex){
            // Wrapped with the diagnostic engine code, unlike the descriptive flow's
            // INSIGHT_ENGINE_EXCEPTION.
            insightsTracer.exceptionEndMethodAction("Get DiagnosticData", new StringTrace(ex.toString()));
            throw new NLPException(DiagnosticExceptions.DIAGNOSTIC_INTERNAL_ENGINE_EXCEPTION, ex);
        } finally {
            closeInsights(insights);
        }
        return insights;
    }
    
    /**
     * The finders match the date criteria values with the computation engine's dates, epoch
     * milliseconds of the start of each period, and the data provider filters on the criteria
     * values. A period date given as text (2024-05-01, or 2024-05-15 inside the month, read in
     * UTC as the data provider reads text dates) becomes, in both, the epoch milliseconds of the
     * start of the period of its criteria's function (the day itself for ACTUAL); other values
     * (Mar 2025, a range) are kept.
     */
    private static void setTextDatesInMS(DiagnosticCriteria[] diagnosticCriteria) {
        if (diagnosticCriteria == null) {
            return;
        }
        for (DiagnosticCriteria criteria : diagnosticCriteria) {
            // Only DATE-typed criteria with non-null date values are touched; both the date values
            // and the plain criteria values are rewritten, each with the criterion's own function.
            String[] values = criteria != null && criteria.getColumnType() == ColumnType.DATE ? criteria.getDateCriteriaValues() : null;
            if (values == null) {
                continue;
            }
            criteria.setDateCriteriaValues(getTextDatesInMS(values, criteria.getFunction()));
            criteria.setCriteriaValues(getTextDatesInMS(criteria.getCriteriaValues(), criteria.getFunction()));
        }
    }

    /**
     * Works on a clone, so the input array is left as it is. Integers, negative ones included, are
     * taken as already in milliseconds; nulls and unparsable text are kept. Worked example:
     * "2024-05-15" with MONTH parses as 2024-05-15T00:00, moves to 2024-05-01T00:00 and becomes
     * 1714521600000 in UTC.
     */
    private static String[] getTextDatesInMS(String[] values, Function function) {
        String[] valuesInMS = values.clone();
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null || values[i].trim().matches("-?\\d+")) {
                continue;
            }
            try {
                // A space becomes T so "2024-05-01 10:30" parses as an ISO local date-time;
                // exactly ten characters is read as a bare date, anything else must include a
                // time.
                String text = values[i].trim().replace(' ', 'T');
                LocalDateTime date = text.length() == 10 ? LocalDate.parse(text).atStartOfDay() : LocalDateTime.parse(text);
                valuesInMS[i] = String.valueOf(getPeriodStart(date, function).toInstant(ZoneOffset.UTC).toEpochMilli());
            } catch (DateTimeParseException notDate) {
                LOGGER.log(Level.FINE, "Not a text date: {0}", values[i]);
            }
        }
        return valuesInMS;
    }

    /**
     * The start of the period of a date function, as the data provider groups dates: year,
     * quarter, month, week (from the host's first day of the week) or day.
     */
    private static LocalDateTime getPeriodStart(LocalDateTime date, Function function) {
        LocalDate day = date.toLocalDate();
        switch (function) {
            case YEAR:
                return day.withDayOfYear(1).atStartOfDay();
            case ABS_QUARTER:
            case QUARTER:
                // Quarter start month is (month - 1) / 3 * 3 + 1 with integer division: August,
                // month 8, gives 7 / 3 = 2, then 2 * 3 + 1 = 7, so July 1.
                return day.withMonth((day.getMonthValue() - 1) / 3 * 3 + 1).withDayOfMonth(1).atStartOfDay();
            case ABS_MONTH:
            case MONTH:
                return day.withDayOfMonth(1).atStartOfDay();
            case ABS_WEEK:
            case WEEK:
                // The first-day enum's ordinal is added to Sunday with wrap-around, so ordinal 0
                // gives Sunday and 1 gives Monday; with Monday, Wednesday 2024-05-15 moves back to
                // 2024-05-13.
                return day.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY.plus(CEConfiguration.getFirstDayOfWeek().ordinal()))).atStartOfDay();
            case FULLDATE:
            case DAY:
            case WEEKDAY:
                return day.atStartOfDay();
            // Functions outside the list, such as ACTUAL, keep the parsed value including its time
            // of day.
            default:
                return date;
        }
    }

    /**
     * Groups influencers by their time period, then makes sure the target and comparator periods
     * have entries, empty if no influencer falls in them. E.g. periods Q1, Q1, Q2 with target Q1
     * and comparator Q3 give Q1 with 2, Q2 with 1 and Q3 with 0. Keys come from a HashMap, so
     * their order is not fixed, and a null period, a missing target included, is kept as a null
     * key.
     */
    private Map<String, KeyInfluencer[]> categorizeKeyInfluencersByTimePeriod(KeyInfluencer[] keyInfluencers, String targetTimePeriod, String comparatorTimePeriod) {
        Map<String, List<KeyInfluencer>> categorizedMap = new HashMap<>();

        for (KeyInfluencer keyInfluencer : keyInfluencers) {
            String timePeriod = keyInfluencer.getTimePeriod();
            categorizedMap.computeIfAbsent(timePeriod, k -> new ArrayList<>()).add(keyInfluencer);
        }

        categorizedMap.putIfAbsent(targetTimePeriod, new ArrayList<>());
        categorizedMap.putIfAbsent(comparatorTimePeriod, new ArrayList<>());
        
        Map<String, KeyInfluencer[]> result = new HashMap<>();
        for (Map.Entry<String, List<KeyInfluencer>> entry : categorizedMap.entrySet()) {
            result.put(entry.getKey(), entry.getValue().toArray(new KeyInfluencer[0]));
        }
    
        return result;
    }
    
    /**
     * Orders the generator's diagnostic insights for output and builds the model explainability.
     * Insights split three ways: extreme-value insights, missing-contributor (zero count) insights
     * and the rest. The rest and the missing ones are each sorted by impact, highest first, and
     * each capped at maxKeyInf when set; output order is rest, then missing, then extremes,
     * uncapped. Each period value is the first criteria value of its criteria.
     */
    private DiagnosticInsights getTopKeyDriverInsights(DiagnosticID[] insights, KeyInfluencer[] keyInfluencers, DiagnosticCriteria targetTimePeriod, DiagnosticCriteria comparatorTimePeriod, DiagnosticIOConf dc) {
        // Extract time period values from criteria, with fallback to null if criteria itself is null
        String targetTimePeriodValue = targetTimePeriod != null ? targetTimePeriod.getCriteriaValues()[0] : null;
        String comparatorTimePeriodValue = comparatorTimePeriod != null ? comparatorTimePeriod.getCriteriaValues()[0] : null;

        // Categorize key influencers by time period
        Map<String, KeyInfluencer[]> categorizedKeyInf = categorizeKeyInfluencersByTimePeriod(keyInfluencers, targetTimePeriodValue, comparatorTimePeriodValue);
        
        // Lists to hold different types of insights
        List<DiagnosticID> insightDataList = new ArrayList<>();
        List<ZeroCountFilterInsight> missingContributorsInsightsList = new ArrayList<>();
        List<DiagnosticID> otherInsights = new ArrayList<>();
        
        // Null means no cap; the cap applies to each list separately, so up to twice maxKeyInf
        // ranked insights plus every extreme-value insight can be returned.
        Integer maxKeyInf = dc.getMaxKeyInf();
        
        // Set to store unique key influencer values for filtering
        Set<String> keyInfValues = new HashSet<>();

        // Process insights and categorize them
        for (DiagnosticID insightData : insights) {
            // Key influencer values are collected from change, deviation and missing-contributor
            // insights; other non-extreme insights still rank but add no value to the set.
            if (insightData instanceof ExtremeValuesInsight) {
                otherInsights.add(insightData);
            } else if (insightData instanceof ZeroCountFilterInsight) {
                keyInfValues.add(((ZeroCountFilterInsight) insightData).getKeyInfValue());
                missingContributorsInsightsList.add((ZeroCountFilterInsight) insightData);
            } else {
                if (insightData instanceof KeyIFChangeOverPreviousDateInsight) {
                    keyInfValues.add(((KeyIFChangeOverPreviousDateInsight) insightData).getKeyInfValue());
                } else if (insightData instanceof KeyInfDevOverAverageInsight) {
                    keyInfValues.add(((KeyInfDevOverAverageInsight) insightData).getKeyInfValue());
                }
                insightDataList.add(insightData);
            }
        }

        // Keep only the key influencers that have insights
        Map<String, KeyInfluencer[]> filteredCategorizedKeyInf = new LinkedHashMap<>();

        // A period with no influencers keeps an empty array, while a period whose influencers all
        // lack insights gets no entry at all, since nothing is put for it.
        for (Map.Entry<String, KeyInfluencer[]> entry : categorizedKeyInf.entrySet()) {
            if (entry.getValue().length == 0) {
                filteredCategorizedKeyInf.put(entry.getKey(), new KeyInfluencer[0]);
            }
            List<KeyInfluencer> filteredList = new ArrayList<>();
            for (KeyInfluencer keyInfluencer : entry.getValue()) {
                // Matching compares the influencer's data string with the key influencer values
                // recorded from the insights.
                if (keyInfValues.contains(keyInfluencer.getKeyInfluencerData().getKeyInfluencerDataString())) {
                    filteredList.add(keyInfluencer);
                }
            }

            if (!filteredList.isEmpty()) {
                filteredCategorizedKeyInf.put(entry.getKey(), filteredList.toArray(new KeyInfluencer[0]));
            }

        }

        // Missing contributors rank by their percentage of overall, read through
        // getImpactPercentage.
        missingContributorsInsightsList.sort((insight1, insight2) -> Double.compare(getImpactPercentage(insight2), getImpactPercentage(insight1)));

        if(maxKeyInf != null && missingContributorsInsightsList.size() > maxKeyInf){
            missingContributorsInsightsList = missingContributorsInsightsList.subList(0, maxKeyInf);
        }

        // A value of one period only that is a missing driver is not also a driver from or to 0.
        for (ZeroCountFilterInsight missing : missingContributorsInsightsList) {
            // Only the capped missing contributors remove anything: a change insight goes when its
            // value equals the missing one's and both dimensions have the same column ID, compared
            // with Objects.equals. Count changes (ChangeInCountOverPreviousDateInsight) and change
            // insights without a dimension stay.
            insightDataList.removeIf(insight -> insight instanceof KeyIFChangeOverPreviousDateInsight && !(insight instanceof ChangeInCountOverPreviousDateInsight)
                    && ((KeyIFChangeOverPreviousDateInsight) insight).getKeyInfDimension() != null && missing.getKeyInfValue().equals(((KeyIFChangeOverPreviousDateInsight) insight).getKeyInfValue())
                    && Objects.equals(missing.getKeyInfDimension().getColumnID(), ((KeyIFChangeOverPreviousDateInsight) insight).getKeyInfDimension().getColumnID()));
        }

        // Sorting insights by impactPercentage in descending order
        insightDataList.sort((insight1, insight2) -> Double.compare(getImpactPercentage(insight2), getImpactPercentage(insight1)));
        
        // E.g. maxKeyInf 3 with impacts 40, 10, 25, 5 and 30 keeps 40, 30 and 25, in that order.
        if (maxKeyInf != null && insightDataList.size() > maxKeyInf) {
            insightDataList = insightDataList.subList(0, maxKeyInf);
        }
        
        // Add missing contributors insights to the top-level list if not empty
        if (!missingContributorsInsightsList.isEmpty()) {
            insightDataList.addAll(missingContributorsInsightsList);
        }

        // Add other insights to the top-level list
        if (otherInsights.size() > 0) {
            insightDataList.addAll(otherInsights);
        }

        // Create the model explainability object from the filtered key influencers
        DiagnosticModelExplainability diagnosticModelExplainability = new DiagnosticModelExplainability(filteredCategorizedKeyInf);
        
        // Create the final diagnostic insights object
        DiagnosticInsights diagnosticInsights = new DiagnosticInsights(insightDataList.toArray(new DiagnosticID[0]), diagnosticModelExplainability);
        
        return diagnosticInsights;
    }
    
    /**
     * Parses the percentage each supported type stores as text; any other type counts as 0.0, so
     * it sorts after every positive impact. Text that is not a number throws
     * NumberFormatException.
     */
    private double getImpactPercentage(InsightData insightData) {
        if (insightData instanceof KeyIFChangeOverPreviousDateInsight) {
            return Double.parseDouble(((KeyIFChangeOverPreviousDateInsight) insightData).getImpactPercentage());
        } else if (insightData instanceof KeyInfDevOverAverageInsight) {
            return Double.parseDouble(((KeyInfDevOverAverageInsight) insightData).getImpactPercentage());
        } else if (insightData instanceof ZeroCountFilterInsight) {
            return Double.parseDouble(((ZeroCountFilterInsight) insightData).getPctOfOverall());
        }
        return 0.0;
    }
            
    /**
     * Public counterpart of getInsightMeta that refines against the engine's own configuration:
     * same thread-local setup and cleanup, no tracing, and any exception logged and returned as
     * null.
     */
    public InsightMeta getRefinedInsightMeta(InsightDimension[] insightDimensions, InsightMeasure[] insightMeasures, InsightCriteria[] insightCriteria) throws NLPException {

        try {
            if (!NLPUtil.isComplexQueriesFlow()) {
                NLPThreadLocal.init();
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT", this.serviceContext);
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_DB_ID", this.dbDetails.getDbId());
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_USER_PROPERTY_MAP", this.userPropsMap);
                if (this.serviceName != null) {
                    NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME", serviceName.toUpperCase());
                }
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_NLPEXCEPTIONS", new LinkedList<NLPException>());
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_NLP_DATABASE_SEAL_MODE", SealMode.LIGHT_WEIGHT);
            }

            InsightThreadLocal.init();
            if (testMode) {
                InsightThreadLocal.setAttribute("INSIGHT_DEVELOPMENT_MODE", testMode.toString());
            }

            InsightThreadLocal.setAttribute("INSIGHT_CACHE_KEY", enableCaching);

            return getRefindePCMeta(insightDimensions, insightMeasures, insightCriteria, null, null, null, insightsOverallConfiguration);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occurred while generation Insight Meta");
            return null;
        }finally {
            NLPThreadLocal.close();
            InsightThreadLocal.cleanAll();
        }
    }
    
    /**
     * Keeps at most the first five influencers in array order, with no sorting here; e.g. eight
     * influencers give elements 0 to 4, and five or fewer come back as the same array.
     */
    private KeyInfluencer[] getTopKeyInfluencersBasedOnCausalEffect(KeyInfluencer[] keyInfluencers) {
        
        int KEYINFLUENCERS_LIMIT = 5;
        int keyInfSize = keyInfluencers.length;
        
        if(keyInfSize <= KEYINFLUENCERS_LIMIT){
            return keyInfluencers;
        }
        
        KeyInfluencer[] top5KeyInf = Arrays.copyOfRange(keyInfluencers, 0, Math.min(KEYINFLUENCERS_LIMIT, keyInfSize));
        return top5KeyInf;
    }

    /**
     * Fills diagnosticEntities with explain-by columns and factors in place and returns them.
     * Given columns get default factors where none is set: measures with ACTUAL or RANGE get
     * DEFAULT_RANGE, and dimension columns other than COUNT and DISTINCT_COUNT get the top five
     * values of the analysed measure, resolved to concrete values by DiagnosticUtil under the
     * target, comparator and report criteria. Without given columns ExplainByFinder picks them.
     * Time spent is recorded as EXPLAINBY ENGINE.
     */
    private ExplainBy[] getExplainByColumns(ReportEntities reportEntities, DiagnosticEntities diagnosticEntities, DiagnosticIOConf diagnosticIOConf) throws NLPException {
        long expByEngStart = System.currentTimeMillis();
        insightsTracer.startMethodAction("ExplainBy Engine", new StringTrace(""));

        if(diagnosticEntities.getExplainByColumns() != null) {
            for(ExplainBy explainByColumn : diagnosticEntities.getExplainByColumns()){
                if(explainByColumn.getExplainByFactor() == null){
                    // Columns matching neither rule keep a null factor, e.g. a measure column
                    // whose function is neither ACTUAL nor RANGE.
                    if(AnalyticsUtil.isEntityTypeMeasure(explainByColumn.getExplainByColumn().getColumnType()) && (explainByColumn.getExplainByColumn().getFunction() == Function.ACTUAL || explainByColumn.getExplainByColumn().getFunction() == Function.RANGE)) {
                        DiagnosticDefaultRangeNumericalFactor defaultRangeNumericalFactor = new DiagnosticDefaultRangeNumericalFactor(DiagnosticNumericdefaultRangeType.DEFAULT_RANGE);
                        ExplainByFactor explainByFactor = new ExplainByFactor(defaultRangeNumericalFactor);
                        explainByColumn.setExplainByFactor(explainByFactor);
                    }
                    else if(AnalyticsUtil.isEntityTypeDimension(explainByColumn.getExplainByColumn().getColumnType()) && explainByColumn.getExplainByColumn().getFunction() != Function.COUNT && explainByColumn.getExplainByColumn().getFunction() != Function.DISTINCT_COUNT && explainByColumn.getExplainByFactor() == null){
                        // Top five categories by VALUE, ranked by the analyse column converted to
                        // a diagnostic measure.
                        DiagnosticTopBotCategoricalFactor topBotCategoricalFactor = new DiagnosticTopBotCategoricalFactor(DiagnosticFactorTopBot.TOP, DiagnosticTopBottomValueType.VALUE, 5, DiagnosticUtil.convertAnalyzeColumnToDiagnosticMeasure(diagnosticEntities.getAnalyzeColumn()));
                        DiagnosticIndvCategoricalFactor diagnosticIndvCategoricalFactor = DiagnosticUtil.getDiagnosticIndvCategoricalFactor(explainByColumn.getExplainByColumn(), topBotCategoricalFactor, diagnosticEntities.getTargetDiagnosticCriteria(),diagnosticEntities.getComparatorCriteria(),reportEntities.getInsightCriteria(),diagnosticIOConf);
                        ExplainByFactor explainByFactor = new ExplainByFactor(diagnosticIndvCategoricalFactor);
                        explainByColumn.setExplainByFactor(explainByFactor);
                    }
                    //User have given only top/bottom but the values are to be fetched;
                    else if(explainByColumn.getExplainByFactor() != null && explainByColumn.getExplainByFactor().getDiagnosticFactor() instanceof DiagnosticTopBotCategoricalFactor){
                        DiagnosticIndvCategoricalFactor diagnosticIndvCategoricalFactor = DiagnosticUtil.getDiagnosticIndvCategoricalFactor(explainByColumn.getExplainByColumn(),(DiagnosticTopBotCategoricalFactor)explainByColumn.getExplainByFactor().getDiagnosticFactor(), diagnosticEntities.getTargetDiagnosticCriteria(),diagnosticEntities.getComparatorCriteria(),reportEntities.getInsightCriteria(),diagnosticIOConf);
                        explainByColumn.setExplainByFactor(new ExplainByFactor(diagnosticIndvCategoricalFactor));
                    }
                }
            }
            insightsTracer.addMessageAction("ExplainBy Engine", new StringTrace("ExplainBy Columns are picked from configurations"));
        }
        else {
            ExplainByFinder explainByFinder = new ExplainByFinder(this.serviceContext, insightsTracer);
            ExplainBy[] explainBy = explainByFinder.getBestExplainBy(reportEntities, diagnosticEntities, this.dbDetails,diagnosticIOConf);
            LOGGER.log(Level.INFO, "Length of explainBy : {0}", explainBy.length);
            // Stored with setExplainBy and read back through getExplainByColumns for the trace and
            // the return value.
            diagnosticEntities.setExplainBy(explainBy);
            insightsTracer.addMessageAction("ExplainBy Engine", new StringTrace("ExplainBy Columns are auto picked"));
        }
        insightsTracer.updateStats("EXPLAINBY ENGINE", new LongStats(System.currentTimeMillis() - expByEngStart, true, Operation.UPDATE));
        insightsTracer.addMessageAction("ExplainBy Engine", new StringTrace(String.format("ExplainBy Columns: %s", Arrays.toString(diagnosticEntities.getExplainByColumns()))));
        
        insightsTracer.endMethodAction("ExplainBy Engine",new StringTrace(""));
        return diagnosticEntities.getExplainByColumns();
    }

    /**
     * Builds an HTML table for the trace message, one row per column whose factor and diagnostic
     * factor are both set. Individual categorical factors list their values joined by comma and
     * space, default-range factors show their range type, and any other factor type gives an empty
     * Factors cell. Columns without a factor are left out rather than shown empty.
     */
    private String getFactorsUsedForAnalysis(ExplainBy[] explainBy) {
        StringBuilder htmlBuilder = new StringBuilder();
        
        // Start the table and header
        htmlBuilder.append("\t<table border=\"1\">\n")
                   .append("\t\t<thead>\n")
                   .append("\t\t\t<tr>\n")
                   .append("\t\t\t\t<th>Column Name</th>\n")
                   .append("\t\t\t\t<th>Factors</th>\n")
                   .append("\t\t\t</tr>\n")
                   .append("\t\t</thead>\n")
                   .append("\t\t<tbody>\n");

        // Loop through explainBy and append relevant table rows
        for (ExplainBy explby : explainBy) {
            // Get the ExplainByColumn from ExplainBy object
            ExplainByColumn explainByColumn = explby.getExplainByColumn();
            
            // Get the ExplainByFactor from ExplainBy object
            ExplainByFactor explainByFactor = explby.getExplainByFactor();

            // Check if ExplainByFactor exists
            if (explainByFactor != null) {
                // Get the DiagnosticFactor from ExplainByFactor
                DiagnosticFactor diagnosticFactor = explainByFactor.getDiagnosticFactor();
                
                // Check if DiagnosticFactor exists
                if (diagnosticFactor != null) {
                    String columnName = explainByColumn.getColumnName();
                    String[] data = new String[]{};

                    // Handle different types of DiagnosticFactor
                    if (diagnosticFactor instanceof DiagnosticIndvCategoricalFactor) {
                        // Safely cast to DiagnosticIndvCategoricalFactor
                        data = ((DiagnosticIndvCategoricalFactor) diagnosticFactor).getData();
                    } else if (diagnosticFactor instanceof DiagnosticDefaultRangeNumericalFactor) {
                        // Safely cast to DiagnosticDefaultRangeNumericalFactor
                        DiagnosticNumericdefaultRangeType range = ((DiagnosticDefaultRangeNumericalFactor) diagnosticFactor).getRangeType();
                        data = new String[]{String.valueOf(range)};
                    }

                    // Append a row for this ExplainBy
                    htmlBuilder.append("\t\t\t<tr>\n");
                    htmlBuilder.append("\t\t\t\t<td>").append(columnName).append("</td>\n");
                    htmlBuilder.append("\t\t\t\t<td>").append(String.join(", ", data)).append("</td>\n");
                    htmlBuilder.append("\t\t\t</tr>\n");
                }
            }
        }

        // Close the table and body tags
        htmlBuilder.append("\t\t</tbody>\n")
                   .append("\t</table>");

        return htmlBuilder.toString();    
    }

    /**
     * True as soon as one dimension column with a function other than COUNT or DISTINCT_COUNT has
     * no factor, the case getExplainByColumns fills with top values; measure columns without
     * factors never trigger it. Null input gives false.
     */
    private Boolean isExplainByFactorsToBeFetched(ExplainBy[] explainBy) {
        if(explainBy != null) {
            for(ExplainBy indvExplainBy : explainBy){
                if(AnalyticsUtil.isEntityTypeDimension(indvExplainBy.getExplainByColumn().getColumnType()) && indvExplainBy.getExplainByColumn().getFunction() != Function.COUNT && indvExplainBy.getExplainByColumn().getFunction() != Function.DISTINCT_COUNT && indvExplainBy.getExplainByFactor() == null) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Asks InsightsLLMEngine to summarise already generated descriptive insights in the configured
     * language. No thread-local setup or closeInsights runs here, and any exception is logged
     * without its cause and returned as null, despite the checked exceptions declared.
     */
    public JSONObject getInsightSummary(DescriptiveInsights descriptiveInsights,InsightDimension [] insightDimension,InsightMeasure[] insightMeasure,InsightCriteria [] insightCriteria, Boolean needTabularOutput) throws ClassNotFoundException, InstantiationException, IllegalAccessException{
        try{
            
            SQLiteDBProp dbProp = null;
            dbProp = new SQLiteDBProp(this.dbDetails, this.insightsOverallConfiguration, this.serviceContext);
            DescriptiveIOConf insightOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
            Language language = insightOverallConfiguration.getLanguage();
            InsightsLLMEngine engine = new InsightsLLMEngine(this.dbDetails,insightsTracer);

            return engine.getInsightSummaries(descriptiveInsights,insightMeasure,insightDimension,insightCriteria,language,this.serviceContext,this.dbDetails, needTabularOutput);
        }catch(Exception e){
            LOGGER.log(Level.WARNING, "Exception occurred while generating Insight Summary");
            return null;
        }
    }
    
    /**
     * Same pattern as getInsightSummary, handing the given insight data to
     * InsightsLLMEngine.getTopInsights in the configured language; any failure gives null.
     */
    public JSONObject getTopInsights(InsightData[] insightData, int topCount, InsightDimension [] insightDimension,InsightMeasure[] insightMeasure,InsightCriteria [] insightCriteria, DescriptiveIC[] insightConfigurations){
        try{    

            SQLiteDBProp dbProp = null;
            dbProp = new SQLiteDBProp(this.dbDetails, this.insightsOverallConfiguration, this.serviceContext);
            DescriptiveIOConf insightOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
            Language language = insightOverallConfiguration.getLanguage();
            InsightsLLMEngine engine = new InsightsLLMEngine(this.dbDetails,insightsTracer);

            return engine.getTopInsights(insightData, insightMeasure, insightDimension, insightCriteria, language, serviceContext, dbDetails);

        }catch(Exception e){
            LOGGER.log(Level.WARNING, "Exception occurred while generating Top Insights");
            return null;
        }
    }
    
    /**
     * Overload without an input query; the query reaches the LLM engine as null.
     */
    public PrescriptiveInsights getPrescriptiveInsights(String conversationHistory, InsightDimension[] insightDimensions, InsightMeasure[] insightMeasures, InsightCriteria[] insightCriteria , Boolean isInsightDriven,Boolean isDataDriven,InsightConf config) throws NLPException {
        return getPrescriptiveInsights(conversationHistory, null, insightDimensions, insightMeasures, insightCriteria, isInsightDriven, isDataDriven, config);
    }

    /**
     * Asks the LLM engine for prescriptive insights from one of four inputs chosen by the two
     * flags: generated descriptive insights, the report data, both, or only the conversation
     * context. Data over 5000 rows is replaced by a sample from PrescriptiveSampleDataProvider.
     * Each element of the answer's prescriptive_insights array becomes one PrescriptiveID. Any
     * exception is logged and null returned; closeInsights runs in finally with the result, null
     * if it was not built. Both flags are unboxed, so they must be non-null.
     */
    public PrescriptiveInsights  getPrescriptiveInsights(String conversationHistory,String inputQuery, InsightDimension[] insightDimensions, InsightMeasure[] insightMeasures, InsightCriteria[] insightCriteria , Boolean isInsightDriven,Boolean isDataDriven,InsightConf config) throws NLPException {
        
        JSONObject output = null;
        PrescriptiveInsights prescriptiveInsights = null;

        try{

            LOGGER.log(Level.INFO, "get PrescriptiveInsights  flow");
            // initInsights runs before the trace step starts and needs non-null dimension, measure
            // and criteria arrays.
            initInsights(insightDimensions, insightMeasures, insightCriteria);
            insightsTracer.startMethodAction("Get Prescriptive Insights", new StringTrace(""));

            insightsTracer.addMessageAction("Get Prescriptive Insights", new StringTrace(String.format("InsightMeasures : %s", Arrays.toString(insightMeasures))));
            insightsTracer.addMessageAction("Get Prescriptive Insights", new StringTrace(String.format("InsightDimensions : %s", Arrays.toString(insightDimensions))));
            if(insightCriteria != null && insightCriteria.length >0){
                insightsTracer.addMessageAction("Get Prescriptive Insights", new StringTrace(String.format("InsightCriterias : %s", Arrays.toString(insightCriteria))));
            }
            insightsTracer.addMessageAction("Get Prescriptive Insights", new StringTrace(String.format("DataDriven Prescriptive Insights : %s", isDataDriven)));

            SQLiteDBProp dbProp = new SQLiteDBProp(this.dbDetails, this.insightsOverallConfiguration, this.serviceContext);
            DescriptiveIOConf insightOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
            Language language = insightOverallConfiguration.getLanguage();
            InsightsLLMEngine engine = new InsightsLLMEngine(this.dbDetails,insightsTracer);
        
            insightsTracer.updateStats("PRESCRIPTIVE_MEASURES", new IntegerStats(insightMeasures.length));
            insightsTracer.updateStats("PRESCRIPTIVE_DIMENSIONS", new IntegerStats(insightDimensions.length));

            // The four flag checks are independent ifs, but for non-null flags exactly one
            // matches, so exactly one branch sets output.
            if(isInsightDriven && !isDataDriven){

                LOGGER.log(Level.INFO, "InsightsDriven PrescriptiveInsights Flow");
                insightsTracer.addMessageAction("Get Prescriptive Insights", new StringTrace(String.format("InsightDriven Prescriptive Insights : %s", isInsightDriven)));
                // Runs the full descriptive flow, which performs its own setup and closeInsights
                // inside this request.
                DescriptiveInsights queryInsights = getInsights(insightDimensions, insightMeasures, insightCriteria, null, null,null);
                
                output = engine.getPrescriptiveInsights(conversationHistory,queryInsights.getInsightData(),null,insightMeasures,insightDimensions,insightCriteria, inputQuery, language,this.serviceContext,this.dbDetails);
            
            }
            if(isDataDriven && !isInsightDriven){
                LOGGER.log(Level.INFO, "DataDriven PrescriptiveInsights Flow");
                insightsTracer.addMessageAction("Get Prescriptive Insights", new StringTrace(String.format("DataDriven Prescriptive Insights : %s", isDataDriven)));
                PrescriptiveDataProvider prescriptiveDataProvider = new PrescriptiveDataProvider(insightsTracer);
                RAZData razData = prescriptiveDataProvider.getPrescriptiveData(insightMeasures,insightDimensions,insightCriteria,dbDetails,this.serviceContext);
                if(razData == null){
                    LOGGER.log(Level.WARNING, "RazData is null");
                    insightsTracer.addMessageAction("Get Prescriptive Insights", new StringTrace("RAZData is null"));
                }
                String[][] data = ((DataRowWise) razData).getData();
                insightsTracer.addMessageAction("Get Prescriptive Insights", new StringTrace(String.format("DataSize : %s", data.length)));
                // The row limit is inclusive: 5000 rows go whole as JSON, while 5001 lead to a
                // second fetch of sampled data.
                if(data.length <= 5000){
                    LOGGER.log(Level.INFO, "PrescriptiveInsights Data is less than 5000");
                    LOGGER.log(Level.INFO, "Length of prescriptive Data : {0}", data.length);
                    JSONObject jsonData = LLMUtil.getJsonData(insightDimensions,insightMeasures,razData);
                    output = engine.getPrescriptiveInsights(conversationHistory,null,jsonData,insightMeasures,insightDimensions,insightCriteria, inputQuery, language,this.serviceContext,this.dbDetails);
                   
                }else{
                    LOGGER.log(Level.INFO, "PrescriptiveInsights Data is greater than 5000, so sampling flow");
                    insightsTracer.addMessageAction("Get Prescriptive Insights", new StringTrace(String.format("DataSize Is greater than 2000")));
                    PrescriptiveSampleDataProvider prescriptiveSampleDataProvider = new PrescriptiveSampleDataProvider(insightsTracer);
                    RAZData sampleRazData = prescriptiveSampleDataProvider.getPrescriptiveData(insightMeasures,insightDimensions,insightCriteria,dbDetails,this.serviceContext);
                    if(sampleRazData == null){
                        LOGGER.log(Level.WARNING, "sampleRazData is null");
                        insightsTracer.addMessageAction("Get Prescriptive Insights", new StringTrace("Sampled RAZData is null"));
                    }
                    String[][] sampledData = ((DataRowWise) sampleRazData).getData();
                    LOGGER.log(Level.INFO, "Length of sampled prescriptive Data : {0}", sampledData.length);
                    insightsTracer.addMessageAction("Get Prescriptive Insights", new StringTrace(String.format("DataSize : %s", sampledData.length)));
                    JSONObject sampleJsonData = LLMUtil.getJsonData(insightDimensions,insightMeasures,sampleRazData);
                    output = engine.getPrescriptiveInsights(conversationHistory,null,sampleJsonData,insightMeasures,insightDimensions,insightCriteria, inputQuery, language,this.serviceContext,this.dbDetails);
                    
                }
            }
            if(isDataDriven && isInsightDriven){
                LOGGER.log(Level.INFO, "PrescriptiveInsights using Data and Insights");
                insightsTracer.addMessageAction("Get Prescriptive Insights", new StringTrace(String.format("InsightDriven and DataDriven Prescriptive Insights : %s", isDataDriven)));
                DescriptiveInsights queryInsights = getInsights(insightDimensions, insightMeasures, insightCriteria, null, null,null);
                PrescriptiveDataProvider prescriptiveDataProvider = new PrescriptiveDataProvider(insightsTracer);
                RAZData razData = prescriptiveDataProvider.getPrescriptiveData(insightMeasures,insightDimensions,insightCriteria,dbDetails,this.serviceContext);
                String[][] data = ((DataRowWise) razData).getData();
                if(data.length <= 5000){
                    JSONObject jsonData = LLMUtil.getJsonData(insightDimensions,insightMeasures,razData);
                    output = engine.getPrescriptiveInsights(conversationHistory,queryInsights.getInsightData(),jsonData,insightMeasures,insightDimensions,insightCriteria, inputQuery, language,this.serviceContext,this.dbDetails);
                    
                }else{
                    LOGGER.log(Level.INFO, "DataDriven and insightsDriven PrescriptiveInsights Data is greater than 5000, so sampling flow");
                    insightsTracer.addMessageAction("Get Prescriptive Insights", new StringTrace(String.format("DataSize Is greater than 2000")));
                    PrescriptiveSampleDataProvider prescriptiveSampleDataProvider = new PrescriptiveSampleDataProvider(insightsTracer);
                    RAZData sampleRazData = prescriptiveSampleDataProvider.getPrescriptiveData(insightMeasures,insightDimensions,insightCriteria,dbDetails,this.serviceContext);
                    String[][] sampledData = ((DataRowWise) sampleRazData).getData();
                    LOGGER.log(Level.INFO, "Length of sampled prescriptive Data : {0}", sampledData.length);
                    insightsTracer.addMessageAction("Get Prescriptive Insights", new StringTrace(String.format("DataSize : %s", sampledData.length)));
                    JSONObject sampleJsonData = LLMUtil.getJsonData(insightDimensions,insightMeasures,sampleRazData);
                    output = engine.getPrescriptiveInsights(conversationHistory,null,sampleJsonData,insightMeasures,insightDimensions,insightCriteria, inputQuery, language,this.serviceContext,this.dbDetails);
                    
                }

            }
            if(!isInsightDriven && !isDataDriven){
                LOGGER.log(Level.INFO, "PrescriptiveInsights using Context");
                output = engine.getPrescriptiveInsights(conversationHistory,null,null,insightMeasures,insightDimensions,insightCriteria, inputQuery, language,this.serviceContext,this.dbDetails);
            }
            
            insightsTracer.endMethodAction("Get Prescriptive Insights", new StringTrace(""));
            // output comes from whichever branch ran; an answer without a prescriptive_insights
            // array makes org.json throw JSONException, which the catch below turns into a null
            // return.
            JSONArray prescriptiveInsightsArray = output.getJSONArray("prescriptive_insights");

            // Iterate through the array using a for loop
            List<PrescriptiveID> prescriptiveInsightsArrays = new ArrayList<>();

            for (int i = 0; i < prescriptiveInsightsArray.length(); i++) {
                JSONObject insight = prescriptiveInsightsArray.getJSONObject(i);
                // Each element is wrapped together with the overall configuration taken from
                // dbProp.
                PrescriptiveOpenAiInsight prescriptiveOpenAiInsight=new PrescriptiveOpenAiInsight((InsightsOverallConf) dbProp.getInsightConfiguration(),insight);
                prescriptiveInsightsArrays.add(prescriptiveOpenAiInsight);
            }
            prescriptiveInsights = new PrescriptiveInsights(prescriptiveInsightsArrays.toArray(new PrescriptiveID[0]));

            return prescriptiveInsights;
        }catch(Exception e){
            // The exception is neither rethrown nor logged with its cause; callers only see null.
            LOGGER.log(Level.WARNING, "Exception occurred while generating Prescriptive Insights");
        }
        finally {
            // prescriptiveInsights is still null here when the catch ran, so then only cleanup
            // happens.
            closeInsights(prescriptiveInsights);
        }
        insightsTracer.endMethodAction("Get Prescriptive Insights", new StringTrace(""));
        
        return null;
    }
}
