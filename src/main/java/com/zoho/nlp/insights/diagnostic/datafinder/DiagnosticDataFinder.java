/*
 * Builds the row data that diagnostic analysis runs on. It turns an analyze column, its explain-by
 * columns and the report's entities into measures, dimensions and criteria, then fetches them
 * through the analytics data provider. Each of the three public fetch methods fills fresh lists
 * through getInsightColumns, converts them to provider measures, dimensions and criteria, and
 * calls getData. The full and drill-down paths may replace a result of more than 9999 rows with a
 * 10000-row stratified sample, whose column comes from getSamplingColumn. Categorical explain-by
 * factors can add value-list filters built through the translation engine. All methods share the
 * tracer passed to the constructor and record named start, message and end actions on it.
 */
package com.zoho.nlp.insights.diagnostic.datafinder;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.analytics.AnalyticsUtil;
import com.zoho.nlp.analytics.data.AnalyticsDataProvider;
import com.zoho.nlp.analytics.data.AnalyticsDataProviderFactory;
import com.zoho.nlp.analytics.datamodelapi.AnalyticsDataModelInterface;
import com.zoho.nlp.analytics.mapper.AnalyticsEntityInfo;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.TopDataFinderParams;
import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.data.DataRowWise;
import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dataholder.RAZEntityType;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.datamodel.data.PrimaryColumnDataAPI;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightConstants;
import com.zoho.nlp.insights.configuration.SamplingConfig;
import com.zoho.nlp.insights.dataholder.InsightColumnPriority;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.ReportEntities;
import com.zoho.nlp.insights.dataholder.SamplingColumn;
import com.zoho.nlp.insights.datamodelapi.InsightsDataModelAPIFactory;
import com.zoho.nlp.insights.diagnostic.DiagnosticFactor;
import com.zoho.nlp.insights.diagnostic.DiagnosticIndvCategoricalFactor;
import com.zoho.nlp.insights.diagnostic.DiagnosticTopBotCategoricalFactor;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainBy;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainByColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainByFactor;
import com.zoho.nlp.insights.diagnostic.helper.DiagnosticUtil;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;
import com.zoho.nlp.stats.IntegerStats;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.stats.Operation;
import com.zoho.nlp.stats.StringStats;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.translation.TranslationEngine;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.querydetails.TranslationQueryDetails;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no state besides the tracer. Each call builds its own measure, dimension and criteria
 * lists, so nothing carries over from one call to the next.
 */
public class DiagnosticDataFinder extends AbstractDiagnosticDataFinder
{
    private static final Logger LOGGER = Logger.getLogger(DiagnosticDataFinder.class.getName());
    
    /**
     * Every method here calls this tracer before doing any other work, so it must not be null. It
     * records timings, data sizes and sampling choices under the action labels used in each
     * method.
     */
    private InsightsTracer diagnosticInsightsTracer;

    public DiagnosticDataFinder(InsightsTracer diagnosticInsightsTracer) {
        this.diagnosticInsightsTracer = diagnosticInsightsTracer;
    }
    
    /**
     * Fetches data for the combined diagnostic flow, calling getInsightColumns with isTopBotNeeded
     * true so categorical explain-by columns can get top/bottom or individual-value filters.
     * Returns null when no provider is configured, when the provider returns null, or when a
     * ClassNotFoundException, IllegalAccessException or InstantiationException is caught. An
     * NLPException propagates to the caller.
     */
    @Override
    public RAZData getDiagnosticDataFinder(AnalyzeColumn analyzeColumn, ExplainBy[] explainBy,
            InsightCriteria targetCriteria, DiagnosticIOConf diagnosticIOConf,
            ReportEntities reportEntities, DBDetails dBDetails, Object serviceContext) throws Exception {//No I18N
        
        diagnosticInsightsTracer.startMethodAction("Constructing Diagnostic Raz Data", new StringTrace(""));
        List<InsightMeasure> insightMeasures = new ArrayList<>();
        List<InsightDimension> insightDimensions = new ArrayList<>();
        List<InsightCriteria> insightCriteriaList = new ArrayList<>();
        
        // getting measures, dimensions, criteria
        getInsightColumns(analyzeColumn, explainBy, targetCriteria, reportEntities, insightMeasures, insightDimensions,
                insightCriteriaList, diagnosticIOConf, dBDetails, true);
        
        // after retrieving the measures, dimensions for diagnostics,
        // getting the RAZData in Anaytics format
        RAZData razData = null;
        // The sample is kept apart from razData so the stats can report its size, or -1, even when
        // the full data is kept because sampling failed.
        RAZData sampledRazData = null;
        try {
            
            // Conversion happens inside the try so that a reflective or class-loading failure from
            // here on is logged and turned into a null result below instead of being thrown.
            Measure[] razMeasures = InsightColumnUtil.getRAZMeasures(insightMeasures.toArray(new InsightMeasure[insightMeasures.size()]), dBDetails);
            Dimension[] razDimensions = InsightColumnUtil.getRAZDimensions(insightDimensions.toArray(new InsightDimension[insightDimensions.size()]), dBDetails);
            Criteria[] razCriteria = InsightColumnUtil.getRAZCriteria(insightCriteriaList.toArray(new InsightCriteria[insightCriteriaList.size()]), dBDetails);

            // The provider is looked up on every call. If none is configured, fetching is skipped,
            // the action is closed and null is returned.
            AnalyticsDataProvider razDataProvider  = AnalyticsDataProviderFactory.getRAZDataProvider();
            
            if (razDataProvider != null) {
                Long diagnosticDataLoadStart, diagnosticDataLoadEnd, diagnosticSampleDataLoadStart, diagnosticSampleDataLoadEnd, diagnosticRazDataTime, diagnosticSampleDataTime;
                
                try {
                    diagnosticDataLoadStart = System.currentTimeMillis();
                    razData = razDataProvider.getData(razDimensions, razMeasures, razCriteria, dBDetails, serviceContext);
                    diagnosticDataLoadEnd = System.currentTimeMillis();
                    // Wall-clock time of the full fetch in milliseconds, traced before any
                    // sampling starts.
                    diagnosticRazDataTime = diagnosticDataLoadEnd - diagnosticDataLoadStart;
                    diagnosticInsightsTracer.addMessageAction("Constructing Diagnostic Raz Data", new StringTrace((String.format("Raz Data Load Time(in ms) : %s", diagnosticRazDataTime))));
                    
                    if(razData != null) {
                        
                        // triggering the sampling flow if raz data size is more than 9999
                        if(((DataRowWise)razData).getData().length > 9999) {
                            // Sampling starts only above 9999 rows: 15000 rows triggers it, 9999
                            // does not. The row count is read by casting to DataRowWise, so the
                            // provider must return that type on this path.
                            diagnosticInsightsTracer.updateStats("SAMPLING_USED", new StringStats("true"));
                            LOGGER.log(Level.INFO, "RazData is above 9999, so Sampling is triggered");
                            // Next, serviceContext is cast to a raw Map and given
                            // limitDecimalPoint = 2. Callers on this path must therefore pass a
                            // mutable Map, and nothing here removes the entry afterwards.
                            diagnosticSampleDataLoadStart = System.currentTimeMillis();
                            ((Map)serviceContext).put("limitDecimalPoint", 2);
                            // With no dimensions there is nothing to stratify on, so the full data
                            // is returned even though it is above the threshold.
                            if(razDimensions.length > 0) {
                                
                                // The analyze column is converted again so its measure can be used
                                // to find the dimension most associated with it.
                                InsightMeasure targetMeasure = DiagnosticUtil.convertToInsightMeasures(analyzeColumn);
                                
                                SamplingColumn samplingColumn = getSamplingColumn(targetMeasure, razDimensions, dBDetails); 
                                // If no associated column matches a fetched dimension, the first
                                // fetched dimension becomes the sampling column, with HIGH
                                // priority and its own function and PII flag.
                                if(samplingColumn == null) {
                                    Dimension dim = razDimensions[0];
                                    samplingColumn = new SamplingColumn(dim.getClusterID(), dim.getTableID(), dim.getColumnID(), dim.getTableName(), dim.getColumnName(),
                                      dim.getColumnType(), dim.getFunction(), false, InsightColumnPriority.HIGH, dim.isPIIColumn());
                                }
                                diagnosticInsightsTracer.addMessageAction("Constructing Diagnostic Raz Data", new StringTrace(String.format("Selected Dimension for Sampling : %s",samplingColumn.getColumnName())));
                                
                                // Requests a stratified sample of 10000 rows over the chosen
                                // column, using the same dimensions, measures and criteria as the
                                // full fetch.
                                SamplingConfig samplingConfig = new SamplingConfig(samplingColumn, 10000, SamplingConfig.SamplingAlgorithm.STRATIFIED_SAMPLING);
                                sampledRazData = razDataProvider.getSampleData(razDimensions, razMeasures, razCriteria, dBDetails, serviceContext, samplingConfig);
                                // A null sample leaves razData as the full result, so the caller
                                // still gets data, only unsampled.
                                if(sampledRazData == null) {
                                    LOGGER.log(Level.INFO, "SampledRazData returned null");
                                    diagnosticInsightsTracer.addMessageAction("Constructing Diagnostic Raz Data", new StringTrace("Sampling RazData is null"));
                                } else {
                                    razData = sampledRazData;
                                }

                                // -1 in the stats marks a null sample, which keeps it distinct
                                // from a sample that returned zero rows.
                                int sampledDataSize = sampledRazData!= null ?((DataRowWise)sampledRazData).getData().length : -1;
                                diagnosticInsightsTracer.updateStats("SAMPLING_DATA_SIZE", new IntegerStats(sampledDataSize));

                                diagnosticSampleDataLoadEnd = System.currentTimeMillis();
                                diagnosticSampleDataTime = diagnosticSampleDataLoadEnd - diagnosticSampleDataLoadStart;
                                diagnosticInsightsTracer.addMessageAction("Constructing Diagnostic Raz Data", new StringTrace((String.format("Raz SampledData Load Time(in ms) : %s", diagnosticSampleDataTime))));
                            }
                        
                        }

                        // This records the duration of the full fetch only, not the sampling time.
                        // It is recorded only when the provider returned data.
                        diagnosticInsightsTracer.updateStats("GET_DATA_AVG_TIME", new LongStats(diagnosticDataLoadEnd - diagnosticDataLoadStart, true, Operation.UPDATE));
                    }
                    else
                    {
                        LOGGER.log(Level.INFO, "RazData returned null");
                        diagnosticInsightsTracer.addMessageAction("Constructing Diagnostic Raz Data", new StringTrace("RazData is null"));
                    }
                }
                catch(NLPException exception)
                {
                   // Provider errors reach the caller unchanged; only the three reflective
                   // exception types below become a null result.
                   throw exception;
                }
            }
            diagnosticInsightsTracer.endMethodAction("Constructing Diagnostic Raz Data", new StringTrace(""));

            return razData;
        }
        catch(ClassNotFoundException | IllegalAccessException | InstantiationException  ex) {
            // Callers must treat null as "no data", because this failure is logged rather than
            // thrown.
            LOGGER.log(Level.SEVERE, "Exception while populating data for Diagnostic Engine", ex);//No I18N
            diagnosticInsightsTracer.endMethodAction("Constructing Diagnostic Raz Data", new StringTrace(""));
            return null;
        }
    }
    //For individual Explain By diagnostic flow (diagnostic by category)
    @Override
    public RAZData getIndvlExplBYDiagnosticDataFinder(AnalyzeColumn analyzeColunm, ExplainBy[] explainBy,
            InsightCriteria targetCriteria, DiagnosticIOConf diagnosticIOConf, ReportEntities reportEntities, DBDetails dBDetails,
            Object serviceContext) throws Exception 
    {
        // Fetches data for the diagnostic-by-category flow. getInsightColumns is called with
        // isTopBotNeeded false, so the only criteria are the report's and the target criteria. No
        // sampling is applied here, whatever the row count, and the result is returned as fetched.
        diagnosticInsightsTracer.startMethodAction("Constructing Diagnostic Raz Data (Individual ExplainBy Columns)", new StringTrace(""));
        List<InsightMeasure> insightMeasures = new ArrayList<>();
        List<InsightDimension> insightDimensions = new ArrayList<>();
        List<InsightCriteria> insightCriteriaList = new ArrayList<>();
        
        // getting measures, dimensions, criteria
        getInsightColumns(analyzeColunm, explainBy, targetCriteria, reportEntities, insightMeasures, insightDimensions, insightCriteriaList, diagnosticIOConf, dBDetails, Boolean.FALSE);
        
        // after retrieving the measures, dimensions for diagnostics,
        // getting the RAZData in Anaytics format
        RAZData razData = null;
        try {
            
            // Same conversion and provider lookup as the full flow. A missing provider leaves
            // razData null, and null is returned.
            Measure[] razMeasures = InsightColumnUtil.getRAZMeasures(insightMeasures.toArray(new InsightMeasure[insightMeasures.size()]), dBDetails);
            Dimension[] razDimensions = InsightColumnUtil.getRAZDimensions(insightDimensions.toArray(new InsightDimension[insightDimensions.size()]), dBDetails);
            Criteria[] razCriteria = InsightColumnUtil.getRAZCriteria(insightCriteriaList.toArray(new InsightCriteria[insightCriteriaList.size()]), dBDetails);
            AnalyticsDataProvider razDataProvider  = AnalyticsDataProviderFactory.getRAZDataProvider();
            
            if (razDataProvider != null) {
                Long diagnosticDataLoadStart, diagnosticDataLoadEnd;
                
                try {
                    diagnosticDataLoadStart = System.currentTimeMillis();
                    razData = razDataProvider.getData(razDimensions, razMeasures, razCriteria, dBDetails, serviceContext);
                    diagnosticDataLoadEnd = System.currentTimeMillis();
                }
                catch(NLPException exception)
                {
                   throw exception;
                }
            }
            
            // The size is traced only for row-wise data. A null result, or another RAZData type,
            // is returned without a size message.
            if(razData instanceof DataRowWise) {
                diagnosticInsightsTracer.addMessageAction("Constructing Diagnostic Raz Data (Individual ExplainBy Columns)", new StringTrace(String.format("Raz Data Size : %s", ((DataRowWise) razData).getData().length)));
            }

            diagnosticInsightsTracer.endMethodAction("Constructing Diagnostic Raz Data (Individual ExplainBy Columns)", new StringTrace(""));
            
            return razData;
        }
        catch(ClassNotFoundException | IllegalAccessException | InstantiationException  ex)
        {
            LOGGER.log(Level.SEVERE, "Exception while populating data for Diagnostic Engine", ex);//No I18N
            diagnosticInsightsTracer.endMethodAction("Constructing Diagnostic Raz Data (Individual ExplainBy Columns)", new StringTrace(""));
            return null;
        }
    }
    
    /**
     * Collects the same columns as the full flow, then regroups the report's first date dimension
     * before fetching. When drillDownDateFunction is null, razDataSize is passed to
     * DiagnosticUtil.getBestDrillDownFunction to choose the date function; otherwise razDataSize
     * only feeds a log message.
     */
    @Override
    public RAZData getDrilledDownDiagnosticDataFinder(AnalyzeColumn analyzeColunm, ExplainBy[] explainBy,
        InsightCriteria targetCriteria, DiagnosticIOConf diagnosticOverallConfiguration,
        ReportEntities reportEntities, int razDataSize, Function drillDownDateFunction, DBDetails dbDetails, Object serviceContext) throws Exception 
    {
        diagnosticInsightsTracer.startMethodAction("Diagnostic Raz Data Construction with Drill Down Approach", new StringTrace(""));
        List<InsightMeasure> insightMeasures = new ArrayList<>();
        List<InsightDimension> insightDimensions = new ArrayList<>();
        List<InsightCriteria> insightCriteriaList = new ArrayList<>();
        
        getInsightColumns(analyzeColunm, explainBy, targetCriteria, reportEntities, insightMeasures, insightDimensions, insightCriteriaList, diagnosticOverallConfiguration, dbDetails, true);
        try
        {
            // An NLPException from the fetch propagates to the caller. Reflective failures are
            // caught below and give null.
            RAZData razData = getProcessedDrillDownData(reportEntities, insightMeasures, insightDimensions, insightCriteriaList, razDataSize, drillDownDateFunction, dbDetails, serviceContext);
            diagnosticInsightsTracer.endMethodAction("Diagnostic Raz Data Construction with Drill Down Approach", new StringTrace(""));
            return razData;
        }
        catch (ClassNotFoundException | IllegalAccessException | InstantiationException  ex)
        {
            LOGGER.log(Level.SEVERE, "Exception while populating drill down data for Diagnostic Engine", ex);//No I18N
            diagnosticInsightsTracer.endMethodAction("Diagnostic Raz Data Construction with Drill Down Approach", new StringTrace(""));
            return null;
        }
    }
    
    /**
     * Fills the three output lists, which must be mutable. Measures come from the analyze and
     * explain-by conversion. Dimensions are the report's first date dimension, if there is one,
     * followed by the explain-by dimensions. Criteria are the per-explain-by filters, then the
     * report's criteria, with targetCriteria appended last, null included.
     */
    public void getInsightColumns(AnalyzeColumn analyzeColumn, 
        ExplainBy[] explainByColumns, 
        InsightCriteria targetCriteria,
        ReportEntities reportEntities, 
        List<InsightMeasure> insightMeasures,
        List<InsightDimension> insightDimensions, 
        List<InsightCriteria> insightCriteria, 
        DiagnosticIOConf diagnosticIOConf, DBDetails dbDetails,
        Boolean isTopBotNeeded) throws Exception 
    {
        diagnosticInsightsTracer.startMethodAction("Constructing InsightColumns for Diagnostics", new StringTrace(""));
        //for target measure
        InsightMeasure targetMeasure = DiagnosticUtil.convertToInsightMeasures(analyzeColumn);
        ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(targetMeasure);
        
        //for criterias: the report's, then the target criteria
        ComputationCriteria[] computationCriteria = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(reportEntities.getInsightCriteria());
        
        // Without a target criteria, the top/bottom values are computed over the report's rows.
        if (targetCriteria != null)
            computationCriteria = ArrayUtils.add(computationCriteria, ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(targetCriteria));

        // Measures from this pair go straight into the output list. Its dimensions are appended
        // after the report's date dimension, so that date dimension, when present, is always first
        // in the list.
        Pair<InsightMeasure[], InsightDimension[]> colIndices = DiagnosticUtil.convertToInsightMeasuresAndDimensions(analyzeColumn, explainByColumns);
        
        insightMeasures.addAll(Arrays.asList(colIndices.getFirst()));
        
        //for report columns (retriving date dimension )
        InsightDimension[] reportDimensions = reportEntities.getInsightDimensions();
        // Only the report's first date dimension is used. Further date dimensions and all non-date
        // report dimensions are left out of the fetch.
        InsightDimension[] dateDims = InsightFinderUtil.getDateAndNonDateDimIndeces(reportDimensions).getFirst();
        
        if (dateDims != null && dateDims.length > 0) 
        {
            insightDimensions.add(dateDims[0]);
        }
        
        //for explain by columns
        insightDimensions.addAll(Arrays.asList(colIndices.getSecond()));

        // Value filters are built only when requested. The individual explain-by flow passes false
        // and gets groups filtered only by report and target criteria.
        if(isTopBotNeeded){
        // getting top and bottom criteria values for explain by columns
            for (ExplainBy explainBy : explainByColumns) 
            {
                ExplainByColumn explainByColumn = explainBy.getExplainByColumn();
                // Filters are built only for explain-by columns whose type is not a measure type
                // and whose function is neither COUNT nor DISTINCT_COUNT. A factor of any other
                // kind, or a null factor, adds nothing.
                if(!InsightFinderUtil.getMeasureColumnTypes().contains(explainByColumn.getColumnType()) && (explainByColumn.getFunction() != Function.COUNT && explainByColumn.getFunction() != Function.DISTINCT_COUNT))
                {
                    InsightDimension explainByDimension = DiagnosticUtil.convertToInsightDimension(explainByColumn);
        
                    //top-bot criteria for top-bot categorical factor
                    if (explainBy.getExplainByFactor() != null && (explainBy.getExplainByFactor().getDiagnosticFactor() instanceof DiagnosticTopBotCategoricalFactor))
                    {
                        // The distinct value count of the explain-by column decides whether a
                        // top/bottom filter is built at all.
                        int srlCount = PrimaryColumnDataAPI.getDistinctDataCount(dbDetails, explainByColumn.getIDHolder(),true);
                        diagnosticInsightsTracer.addMessageAction("Constructing InsightColumns for Diagnostics", new StringTrace(String.format("Srl count for %s: %s", explainByDimension.getColumnName(), srlCount)));
                        // Boolean columns, and columns with 1 to 5 distinct values, get no filter.
                        // A count of 0 or below, or above 5, builds one. For example, 12 distinct
                        // values builds the filter; 4 does not.
                        if(explainBy.getExplainByColumn().getColumnType()!=ColumnType.BOOLEAN && (srlCount <= 0 || srlCount > 5)) {
                            // The factor's diagnostic measure is ranked under the report criteria
                            // plus the target criteria, so the chosen values come from the same
                            // filtered rows that the analysis uses.
                            insightCriteria.add(getInsightCriteriaForCategoricalTopBot(explainBy.getExplainByFactor(), DiagnosticUtil.convertDiagnosticMeasureToComputationMeasure(((DiagnosticTopBotCategoricalFactor)explainBy.getExplainByFactor().getDiagnosticFactor()).getDiagnosticMeasure()), explainByDimension, computationCriteria, diagnosticIOConf));
                        } else {
                            diagnosticInsightsTracer.addMessageAction("Constructing InsightColumns for Diagnostics", new StringTrace(String.format("Jumping the top 5 filter flow for \"%s\" as the srl count is less than 5",explainByDimension.getColumnName())));
                        }
                    }// for individual category
                    else if (explainBy.getExplainByFactor() != null && (explainBy.getExplainByFactor() .getDiagnosticFactor() instanceof DiagnosticIndvCategoricalFactor)) 
                    {
                        // Individual-value factors carry their values themselves, so no
                        // computation engine call or distinct count is needed.
                        insightCriteria.add(getInsightCriteriaForCategoricalIndvValues(explainBy.getExplainByFactor(), explainByDimension));
                    }
                }
            }
        }
        
        //for report criteria and target criteria
        Collections.addAll(insightCriteria, reportEntities.getInsightCriteria());
        insightCriteria.add(targetCriteria);
        diagnosticInsightsTracer.endMethodAction("Constructing InsightColumns for Diagnostics", new StringTrace(""));

    }
    
    /**
     * Builds an individual-values filter on the explain-by dimension holding its top or bottom
     * values for the given measure. The computation engine groups by the dimension under the given
     * criteria, limited by the factor's top/bot value. The factor must wrap a
     * DiagnosticTopBotCategoricalFactor, or the cast throws ClassCastException.
     */
    public InsightCriteria getInsightCriteriaForCategoricalTopBot(ExplainByFactor explainByFactor, ComputationMeasure computationMeasure, InsightDimension explainByDimension, ComputationCriteria[] computationCriteria, DiagnosticIOConf diagnosticOverallConfiguration) throws Exception 
    {
        DiagnosticFactor diagnosticFactor = explainByFactor.getDiagnosticFactor();
        DiagnosticTopBotCategoricalFactor diagnosticTopBotCategoricalFactor = (DiagnosticTopBotCategoricalFactor) diagnosticFactor;
        ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(explainByDimension);
        
        // The engine configuration and the engine itself both come from the same DiagnosticIOConf,
        // so both must be set on it.
        TopDataFinderParams topDataFinderParams = new TopDataFinderParams(computationMeasure, computationDimension, computationCriteria, diagnosticOverallConfiguration.getcNEngineConfiguration(), diagnosticTopBotCategoricalFactor.getDiagnosticFactorTopBotValue(), InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
        ComputationEngine computationEngine = diagnosticOverallConfiguration.getComputationEngine();
        
        String[] values = computationEngine.getTopDataGroupByDimension(topDataFinderParams);
        
        // Values {"A","B"} are joined as "A,B,", with a trailing comma after every value, and that
        // text is what the translator parses.
        StringBuilder concatValue = new StringBuilder();
        
        for (String value : values) 
        {
            concatValue.append(value);
            concatValue.append(",");
        }
        
        TranslationEngine TransEngine = new TranslationEngine();
        TranslationQueryDetails tqd =  TransEngine.translate(concatValue.toString(), TranslationEngine.TranslationType.STRING_CRITERIA, true, "RAZ", Language.ENGLISH);
        
        // The parsed criteria becomes the filter's standard criteria. setCriteriaValues below
        // keeps the raw values next to it, so the filter carries both forms.
        StandardCriteria stdCriteria = tqd.getCriteria();
        InsightCriteria insightCriteria = new InsightCriteria(explainByDimension.getClusterID(),explainByDimension.getTableID(), explainByDimension.getColumnID(), explainByDimension.getTableName(), explainByDimension.getColumnName(), explainByDimension.getColumnType(), explainByDimension.getFunction(), CriteriaType.INDIVIDUAL_VALUES,stdCriteria, true);
        
        insightCriteria.setCriteriaValues(values);
        insightCriteria.setZiaCriteria(true);
        
        return insightCriteria;
    }

    /**
     * Same construction as the top/bottom method, except the values come from the factor instead
     * of the computation engine. The factor must wrap a DiagnosticIndvCategoricalFactor, or the
     * cast throws ClassCastException.
     */
    public InsightCriteria getInsightCriteriaForCategoricalIndvValues(ExplainByFactor explainByFactor, InsightDimension explainByDimension) throws Exception 
    {
        DiagnosticFactor diagnosticFactor = explainByFactor.getDiagnosticFactor();
        DiagnosticIndvCategoricalFactor diagnosticTopBotCategoricalFactor = (DiagnosticIndvCategoricalFactor) diagnosticFactor;
        // The factor's stored values are used as given, with no ranking, limit or distinct count
        // applied.
        String[] values = diagnosticTopBotCategoricalFactor.getData();

        StringBuilder concatValue = new StringBuilder();
        
        for (String value : values) 
        {
            concatValue.append(value);
            concatValue.append(",");
        }
        
        TranslationEngine TransEngine = new TranslationEngine();
        TranslationQueryDetails tqd =  TransEngine.translate(concatValue.toString(), TranslationEngine.TranslationType.STRING_CRITERIA, true, "RAZ", Language.ENGLISH);
        
        StandardCriteria stdCriteria = tqd.getCriteria();
        InsightCriteria insightCriteria = new InsightCriteria(explainByDimension.getClusterID(),explainByDimension.getTableID(), explainByDimension.getColumnID(), explainByDimension.getTableName(), explainByDimension.getColumnName(), explainByDimension.getColumnType(), explainByDimension.getFunction(), CriteriaType.INDIVIDUAL_VALUES,stdCriteria, true);

        insightCriteria.setCriteriaValues(values);
        insightCriteria.setZiaCriteria(true);
        return insightCriteria;
    }
    
    /**
     * Returns null when the report has no date dimension, the clone fails, no date function is
     * available, or no data provider is configured. Otherwise it returns the data fetched with
     * the date dimension regrouped for the drill-down, sampled when a sample was taken.
     */
    private RAZData getProcessedDrillDownData(ReportEntities reportEntities, List<InsightMeasure> measures, List<InsightDimension> dimensions, List<InsightCriteria> criteria, int razDataSize, Function drillDownDateFunction, DBDetails dBDetails, Object serviceContext) throws ClassNotFoundException, InstantiationException, IllegalAccessException, NLPException 
    {
        InsightDimension dateDim = null;
        Function dateFunction = null;
        InsightDimension[] reportDimensions = reportEntities.getInsightDimensions();
        InsightDimension[] dateDims = InsightFinderUtil.getDateAndNonDateDimIndeces(reportDimensions).getFirst();

        // The report's first date dimension is cloned before its function is changed. Its original
        // function is saved in dateFunction for the fallback below.
        if (dateDims.length > 0) 
        {
            try 
            {
                dateDim = (InsightDimension) dateDims[0].clone();
                dateFunction = dateDim.getFunction();
            } 
            catch (Exception e) 
            {
                // A failed clone leaves dateDim null, which skips the whole fetch so that null is
                // returned.
                LOGGER.log(Level.WARNING, "Unable to clone insight date dimension for diagnostics, so skipping the flow");
            }
        }

        Long diagnosticDataLoadStart, diagnosticDataLoadEnd, diagnosticSampleDataLoadStart, diagnosticSampleDataLoadEnd, diagnosticRazDataTime, diagnosticSampleDataTime;
        RAZData razData = null;
        RAZData sampledRazData = null;
        if(dateDim != null) 
        {
            // An explicit drill-down function takes precedence. Otherwise DiagnosticUtil chooses
            // one from razDataSize, and if it chooses none the clone keeps its original function.
            if(drillDownDateFunction!=null) 
            {
                dateDim.setFunction(drillDownDateFunction);
            }
            else 
            {
                Function bestFunctionForDiagnostic = DiagnosticUtil.getBestDrillDownFunction(razDataSize,dateDim);
                if(bestFunctionForDiagnostic!=null) 
                {
                    dateDim.setFunction(bestFunctionForDiagnostic);
                } 
                else
                {
                    dateDim.setFunction(dateFunction);
                }
            }
            
            List<InsightDimension> dateDimensions = new ArrayList<>();    
            List<InsightDimension> processedDim = new ArrayList<>();
            // A date dimension with a null function also skips the fetch, and null is returned.
            if(dateDim.getFunction() != null) 
            {
                // Any date dimensions already in the list, which getInsightColumns added from the
                // report, are dropped. The regrouped clone is placed first, followed by the
                // non-date dimensions.
                Pair<InsightDimension[],InsightDimension[]> dateANdNonDateDims = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensions.toArray(new InsightDimension[dimensions.size()]));
                InsightDimension[] nonDateDims = dateANdNonDateDims.getSecond();
                processedDim.add(dateDim);
                Collections.addAll(processedDim, nonDateDims);
                Measure[] razMeasures = InsightColumnUtil.getRAZMeasures(measures.toArray(new InsightMeasure[measures.size()]), dBDetails);
                Dimension[] razDimensions = InsightColumnUtil.getRAZDimensions(processedDim.toArray(new InsightDimension[processedDim.size()]), dBDetails);
                Criteria[] razCriteria = InsightColumnUtil.getRAZCriteria(criteria.toArray(new InsightCriteria[criteria.size()]), dBDetails);
                AnalyticsDataProvider razDataProvider  = AnalyticsDataProviderFactory.getRAZDataProvider();
                if (razDataProvider != null) 
                {
                    try
                    {
                        diagnosticDataLoadStart = System.currentTimeMillis();
                        razData = razDataProvider.getData(razDimensions, razMeasures, razCriteria, dBDetails, serviceContext);
                        diagnosticDataLoadEnd = System.currentTimeMillis();
    
                        // Unlike the full flow, the load time is recorded before the null check,
                        // so a null result still counts toward the average.
                        diagnosticInsightsTracer.updateStats("GET_DATA_AVG_TIME", new LongStats(diagnosticDataLoadEnd - diagnosticDataLoadStart, true, Operation.UPDATE));
                        diagnosticInsightsTracer.addMessageAction("Constructing Diagnostic Raz Data", new StringTrace((String.format("Raz Data Load Time(in ms) : %s", diagnosticDataLoadEnd - diagnosticDataLoadStart))));
                        // triggering the sampling flow if raz data size is more than 9999
                        if(razData != null && ((DataRowWise)razData).getData().length > 9999) 
                        {
                            // Same 9999-row threshold, limitDecimalPoint entry on the Map context
                            // and 10000-row stratified sample as the full flow. Here no
                            // SAMPLING_USED or SAMPLING_DATA_SIZE stats are written.
                            LOGGER.log(Level.INFO, "RazData is above 9999, so Sampling is triggered");
                            diagnosticSampleDataLoadStart = System.currentTimeMillis();
                            ((Map)serviceContext).put("limitDecimalPoint", 2);
                            if(razDimensions.length > 0)
                            {
                                // The association lookup uses the measure at index 1 of the
                                // measure list, so that list must hold at least two measures, or
                                // get throws IndexOutOfBoundsException.
                                SamplingColumn samplingColumn = getSamplingColumn(measures.get(1), razDimensions, dBDetails);
                                
                                if (samplingColumn == null) 
                                {
                                    Dimension dim = razDimensions[0];
                                    samplingColumn = new SamplingColumn(dim.getClusterID(), dim.getTableID(), dim.getColumnID(), dim.getTableName(), dim.getColumnName(),
                                      dim.getColumnType(), dim.getFunction(), false, InsightColumnPriority.HIGH, dim.isPIIColumn());
                                }
                                diagnosticInsightsTracer.addMessageAction("Constructing Diagnostic Raz Data", new StringTrace(String.format("Selected Dimension for Sampling : %s",samplingColumn.getColumnName())));
                                
                                SamplingConfig samplingConfig = new SamplingConfig(samplingColumn, 10000, SamplingConfig.SamplingAlgorithm.STRATIFIED_SAMPLING);
                                sampledRazData = razDataProvider.getSampleData(razDimensions, razMeasures, razCriteria, dBDetails, serviceContext, samplingConfig);
                                // A null sample keeps the full drill-down data as the result.
                                if(sampledRazData == null)
                                {
                                    LOGGER.log(Level.INFO, "SampledRazData returned null");
                                    diagnosticInsightsTracer.addMessageAction("Constructing Diagnostic Raz Data", new StringTrace("Sampling RazData is null"));
                                }
                                else
                                {
                                    razData = sampledRazData;
                                }

                                diagnosticSampleDataLoadEnd = System.currentTimeMillis();
                                diagnosticSampleDataTime = diagnosticSampleDataLoadEnd - diagnosticSampleDataLoadStart;
                                diagnosticInsightsTracer.addMessageAction("Constructing Diagnostic Raz Data", new StringTrace((String.format("Raz SampledData Load Time(in ms) : %s", diagnosticSampleDataTime))));
                            }
                        }
                    }
                    catch(NLPException exception)
                    {
                       throw exception;
                    }
                }
            }
        }
        // razDataSize is the caller's value, not the size of the data fetched here, and it only
        // triggers this log message.
        if(razDataSize < 20)
        {
            LOGGER.log(Level.INFO, "Drill Down raz data for diagnostics is less than 20");
        }
        
        return razData;
    }
    
    /**
     * Chooses the stratification column. It wraps the measure as a single measure entity and asks
     * the data model for its best associated dimension columns. It returns the first of those, in
     * the data model's order, whose column ID equals a fetched dimension's column ID. Returns null
     * when none match, which both callers replace with the first dimension.
     */
    private SamplingColumn getSamplingColumn(InsightMeasure insightMeasure, Dimension[] razDimensions, DBDetails dbDetails) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        MetaDataInfo mdi = DataModelAPI.getMetaDataInfo(dbDetails, insightMeasure.getClusterID(), insightMeasure.getTableID(), insightMeasure.getColumnID());
        List<EntityInfo> entityInfoList = Collections.singletonList(new AnalyticsEntityInfo(new String[]{insightMeasure.getColumnName()},null,null,mdi, RAZQDEntityType.MEASURE,true, false));
        MapperCombination mapperCombination = new MapperCombination(entityInfoList.toArray(new EntityInfo[0]), 0.0, 0);

        AnalyticsDataModelInterface analyticsDataModelImpl = InsightsDataModelAPIFactory.getAnalyticsDataModelImpl();
        List<MetaDataInfo> bestDimensionCol = analyticsDataModelImpl.getBestAssociatedColumns(mapperCombination, AnalyticsUtil.getDimensionColumnTypes(), RAZEntityType.DIMENSION, true, dbDetails);
        for(MetaDataInfo mdf:bestDimensionCol)
        {
            for(Dimension dim:razDimensions)
            {
                // Columns are matched by column ID alone; cluster and table IDs are not compared.
                if(dim.getColumnID().equals(mdf.getColumnID()))
                {
                    // The sampling column copies the matched dimension's details, including its
                    // function, with HIGH priority.
                    return new SamplingColumn(dim.getClusterID(), dim.getTableID(), dim.getColumnID(), dim.getTableName(), dim.getColumnName(),
                            dim.getColumnType(), dim.getFunction(), false, InsightColumnPriority.HIGH, dim.isPIIColumn());
                }
            }
        }
        return null;
    }
    
}
