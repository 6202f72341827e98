/*
 * Turns a parsed static complex query into computed results for each of its query metas. It first
 * checks that both the skill and the requested concept are enabled, and fails early with a
 * user-facing message stored in a thread-local attribute if either is off. For each meta it
 * converts the raw measures, dimensions and criteria into insight and computation-engine forms,
 * then picks one engine or insight call based on the concept. Each non-null result is wrapped in a
 * ComplexQueryData, holding either the engine object or a JSON payload, and the wrappers are
 * collected in meta order. The DEFAULT concept is lenient: any failure returns whatever was
 * collected so far, while every other concept rethrows. Tracing wraps the whole run, and results
 * are traced on every exit path.
 */
package com.zoho.nlp.raz.complexqueries1.processor;

import com.zoho.nlp.NLPExceptions;
import com.zoho.nlp.computationengine.CategoryConcentration;
import com.zoho.nlp.computationengine.CategoryCorrelation;
import com.zoho.nlp.computationengine.CategoryForecast;
import com.zoho.nlp.computationengine.CategoryOutlierParams;
import com.zoho.nlp.computationengine.CategoryOutliers;
import com.zoho.nlp.computationengine.CategorySeasonality;
import com.zoho.nlp.computationengine.CategorySeasonalityParams;
import com.zoho.nlp.computationengine.CategoryTimeOverTimeGrowth;
import com.zoho.nlp.computationengine.CategoryTrend;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.Correlation;
import com.zoho.nlp.insights.correlation.CorrelationAlgorithm;
import com.zoho.nlp.computationengine.Finder.SkewnessMethod;
import com.zoho.nlp.computationengine.Forecast;
import com.zoho.nlp.computationengine.MeasureCorrelation;
import com.zoho.nlp.computationengine.Mode;
import com.zoho.nlp.computationengine.OngoingDateDetails;
import com.zoho.nlp.computationengine.Outliers;
import com.zoho.nlp.computationengine.Seasonality;
import com.zoho.nlp.computationengine.Skewness;
import com.zoho.nlp.computationengine.StandardDeviation;
import com.zoho.nlp.computationengine.TimeOverTimeGrowth;
import com.zoho.nlp.computationengine.Trend;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CorrelationConfiguration;
import com.zoho.nlp.computationengine.configuration.ForecastConfiguration;
import com.zoho.nlp.computationengine.configuration.GrowthConfiguration;
import com.zoho.nlp.computationengine.configuration.OutlierConfiguration;
import com.zoho.nlp.computationengine.configuration.SeasonalityConfiguration;
import com.zoho.nlp.computationengine.configuration.SkewnessConfiguration;
import com.zoho.nlp.computationengine.configuration.TimeSeriesAPIImplementation;
import com.zoho.nlp.computationengine.configuration.TrendConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.helper.ComputationColumnUtil;
import com.zoho.nlp.computationengine.params.CategoryConcentrationParams;
import com.zoho.nlp.computationengine.params.CategoryCorrelationParams;
import com.zoho.nlp.computationengine.params.CategoryForecastParams;
import com.zoho.nlp.computationengine.params.CategoryTimeOverTimeGrowthParams;
import com.zoho.nlp.computationengine.params.CategoryTrendParams;
import com.zoho.nlp.computationengine.params.CorrelationParams;
import com.zoho.nlp.computationengine.params.ForecastParams;
import com.zoho.nlp.computationengine.params.MeasureCorrelationParams;
import com.zoho.nlp.computationengine.params.ModeParams;
import com.zoho.nlp.computationengine.params.OutlierParams;
import com.zoho.nlp.computationengine.params.SeasonalityParams;
import com.zoho.nlp.computationengine.params.SkewnessParams;
import com.zoho.nlp.computationengine.params.StandardDeviationParams;
import com.zoho.nlp.computationengine.params.TimeOverTimeGrowthParams;
import com.zoho.nlp.computationengine.params.TopDataFinderParams;
import com.zoho.nlp.conversation.skills.SkillAPI;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.DescriptiveInsights;
import com.zoho.nlp.insights.InsightConstants;
import com.zoho.nlp.insights.InsightService;
import com.zoho.nlp.insights.PrescriptiveInsights;
import com.zoho.nlp.insights.PrescriptiveOpenAiInsight;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.ReportEntities;
import com.zoho.nlp.insights.diagnostic.DiagnosticInsights;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticCriteria;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticIC;
import com.zoho.nlp.insights.diagnostic.helper.DiagnosticUtil;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.diagnostic.insightdata.KeyInfDevOverAverageInsight;
import com.zoho.nlp.insights.diagnostic.insightdata.MeasureGrowthAnomalyInsight;
import com.zoho.nlp.insights.diagnostic.insightdata.OutlierDrilledDownInsight;
import com.zoho.nlp.insights.engine.InsightSQLiteEngine;
import com.zoho.nlp.insights.exception.DiagnosticExceptions;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.group.InsightPriority;
import com.zoho.nlp.insights.insightdata.ChangeInCountOverPreviousDateInsight;
import com.zoho.nlp.insights.insightdata.KeyIFChangeOverPreviousDateInsight;
import com.zoho.nlp.insights.insightdata.PrescriptiveID;
import com.zoho.nlp.insights.insightdata.TopContributorsOfKeyInfInsight;
import com.zoho.nlp.insights.timeseries.ForecastResult;
import com.zoho.nlp.insights.trace.stats.DiagnosticInsightsRequestType;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.raz.complexqueries1.CategoryConfiguration;
import com.zoho.nlp.raz.complexqueries1.ComplexQueryConfiguration;
import com.zoho.nlp.raz.complexqueries1.ComplexQueryMeta;
import com.zoho.nlp.raz.complexqueries1.extraction.CQStaticQueryDetails;
import com.zoho.nlp.raz.complexqueries1.extraction.ComplexQueryDetails;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.ConceptConfiguration;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.CorrelationConfig;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.DiagnosticsConfig;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.Direction;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.ForecastConfig;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.InsightsConfig;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.Periodicity;
import com.zoho.nlp.raz.complexqueries1.util.ComplexQueryUtil;
import com.zoho.nlp.raz.complexqueries1.visualization.ComplexQueryData;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.visualization.diagnostics.engine.DiagnosticVisualizationEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles complex queries whose concept is fixed on the parsed details before any computation
 * starts. It keeps no state of its own. It reads the complexQueryDetails and
 * complexQueryConfiguration it inherits from its parent, and only inside generateComplexQueryData.
 */
public class CQStaticQueryProcessor extends ComplexQueryProcessor
{
    /**
     * Class-wide java.util.logging logger. Messages below use the {0} placeholder form, so the
     * concept or count is filled in only when the level is logged.
     */
    private static final Logger LOGGER = Logger.getLogger(CQStaticQueryProcessor.class.getName());

    /**
     * Passes both objects straight to the parent. complexQueryDetails must really be a
     * CQStaticQueryDetails, because generateComplexQueryData casts it without an instanceof check,
     * before its try block.
     */
    public CQStaticQueryProcessor(ComplexQueryDetails complexQueryDetails, ComplexQueryConfiguration complexQueryConfiguration)
    {
        super(complexQueryDetails, complexQueryConfiguration);
    }

    /**
     * Computes one result per query meta for the single concept on the details and returns them as
     * an array. A meta that lacks the dimensions its concept needs, or whose engine call returns
     * null, adds nothing. For any concept except DEFAULT, NLPException and other exceptions are
     * rethrown after user-facing error text is set. For DEFAULT they are swallowed, and the
     * possibly empty partial list is returned instead.
     */
    @Override
    public ComplexQueryData[] generateComplexQueryData() throws Exception
    {
        // Opens a traced method action that the finally block always closes with endMethodAction
        // under the same label. Changing either label alone leaves the trace unbalanced.
        NLPTracer.startMethodAction("Complex Query - Static Query Processor", new StringTrace(""), true);
        // Taken before the try so that the finally block can report the elapsed time even when
        // validation or computation throws.
        Long startTime = System.currentTimeMillis();

        // Shared by every concept branch and read again in the finally trace. It is also returned
        // when the DEFAULT concept swallows an error, so partial results from earlier metas
        // survive.
        ArrayList<ComplexQueryData> complexQueryDataList = new ArrayList<>();

        // Precondition: the details object must be a CQStaticQueryDetails. A ClassCastException
        // here is raised outside the try, so it skips the error-message mapping and the finally
        // trace.
        CQStaticQueryDetails cqStaticQueryDetails = (CQStaticQueryDetails) complexQueryDetails;
        CQStaticQueryDetails.Concept concept = cqStaticQueryDetails.getConcept();
        // May be null. Its concrete type depends on the concept: CorrelationConfig,
        // ForecastConfig, DiagnosticsConfig or InsightsConfig, each downcast in its own branch.
        ConceptConfiguration conceptConfiguration = cqStaticQueryDetails.getConceptConfiguration();
        // May be null. The diagnosis and recommendation branches check for null before asking it
        // whether the DIAGNOSTIC_INSIGHTS skill is allowed.
        SkillConfiguration skillConfiguration = complexQueryConfiguration.getSkillConfiguration();

        try
        {
            LOGGER.log(Level.INFO, "Query Concept: {0}", concept);
            NLPTracer.addMessageAction("Complex Query - Static Query Processor", new StringTrace("Query Concept: " + concept));

            // Returns two flags, skill_enabled and concept_enabled. org.json's getBoolean throws a
            // JSONException if either key is missing, and that lands in the generic catch below.
            JSONObject conceptEnabledDetails = ComplexQueryUtil.isConceptEnabled(concept, conceptConfiguration, complexQueryConfiguration);
            Boolean isSkillEnabled = conceptEnabledDetails.getBoolean("skill_enabled");
            Boolean isConceptEnabled = conceptEnabledDetails.getBoolean("concept_enabled");
            // The skill flag is checked first and takes precedence. When the skill is off, the
            // concept-specific report messages below are never set, even if the concept is also
            // off.
            if (!isSkillEnabled || !isConceptEnabled)
            {
                if (!isSkillEnabled)
                {
                    // Only a recommendation request records structured skill error details. For
                    // every other concept, a disabled skill is only logged and traced before the
                    // throw.
                    if (concept == CQStaticQueryDetails.Concept.RECOMMENDATION)
                    {
                        LOGGER.log(Level.WARNING, "The Recommendation Skill is not enabled");
                        NLPTracer.addMessageAction("Complex Query - Static Query Processor", new StringTrace("The Recommendation Skill is not enabled"));

                        // Looks up error details for the PRESCRIPTIVE_INSIGHTS skill using the
                        // service context and database details. The thread-local attribute is
                        // written only for a non-null answer, so a null leaves any earlier value
                        // in place.
                        JSONObject errorInfoJSON = SkillAPI.getErrorInfoDetails("PRESCRIPTIVE_INSIGHTS", skillConfiguration, complexQueryConfiguration.getServiceContext(), complexQueryConfiguration.getDbDetails(), "openai");
                        if (errorInfoJSON != null)
                            NLPThreadLocal.setAttribute("SKILL_ERROR_MSG", errorInfoJSON);
                    }
                    else
                    {
                        LOGGER.log(Level.WARNING, "The Concept - {0} is not enabled", concept);
                        NLPTracer.addMessageAction("Complex Query - Static Query Processor", new StringTrace("The Concept - " + concept + " is not enabled"));
                    }

                    // Caught by the NLPException handler of this same try. Its code matches none
                    // of the mapped codes there, so no message is overwritten. It is rethrown,
                    // except for DEFAULT, where an empty array is returned.
                    throw new NLPException(NLPExceptions.INSIGHTS_AS_SKILL_COMPUTATION_ERROR);
                }

                // Reached only when the skill is on but the concept is disabled for this report.
                // Each case stores a different user-facing HTML message under
                // INSIGHTS_AS_SKILL_ERROR_MSG before throwing.
                if (concept == CQStaticQueryDetails.Concept.DIAGNOSIS)
                {
                    LOGGER.log(Level.WARNING, "The Key Driver Analysis is not enabled for the report");
                    NLPTracer.addMessageAction("Complex Query - Static Query Processor", new StringTrace("The Key Driver Analysis is not enabled for the report"));
                    // Asks the user to enable the diagnostic analysis feature for this report in
                    // the report's insight settings. The catch keeps this text because the error
                    // code thrown below is not remapped there.
                    NLPThreadLocal.setAttribute("INSIGHTS_AS_SKILL_ERROR_MSG", "Sorry, your request cannot be answered. Please enable the <b>Key Driver Analysis</b> for this report in <b>Zia Insights Settings</b> and try again.");
                }
                else if (concept == CQStaticQueryDetails.Concept.RECOMMENDATION)
                {
                    LOGGER.log(Level.WARNING, "The Recommendation Skill is not enabled for the report");
                    NLPTracer.addMessageAction("Complex Query - Static Query Processor", new StringTrace("The Recommendation Skill is not enabled for the report"));
                    // Same key as the diagnosis case, with text that points at the recommendations
                    // setting nested under the same settings area.
                    NLPThreadLocal.setAttribute("INSIGHTS_AS_SKILL_ERROR_MSG", "Sorry, your request cannot be answered. Please enable the Recommendations skill for this report in <b>Zia Insights Settings > Key Driver Analysis</b> and try again.");
                }
                else
                {
                    // Logged at INFO rather than WARNING, unlike the two named cases above. The
                    // message is generic and does not name the concept.
                    LOGGER.log(Level.INFO, "The Concept - {0} is not enabled for the report", concept);
                    NLPTracer.addMessageAction("Complex Query - Static Query Processor", new StringTrace("The Concept - " + concept + " is not enabled for the report"));
                    NLPThreadLocal.setAttribute("INSIGHTS_AS_SKILL_ERROR_MSG", "Sorry, your request cannot be handled. This insight skill has been disabled in Zia Insights, for the above report. <br><br>You can enable this in Zia Insights settings of the report and try again.");
                }

                // Concept disabled for the report. Uses the same error code as the disabled-skill
                // path, so callers can tell the two apart only by the thread-local message.
                throw new NLPException(NLPExceptions.INSIGHTS_AS_SKILL_COMPUTATION_ERROR);
            }

            // One pass per query meta. Each concept branch adds at most one ComplexQueryData per
            // meta, so the output array is never longer than the meta list and keeps its order.
            for (ComplexQueryMeta complexQueryMeta : cqStaticQueryDetails.getComplexQueryMetas())
            {
                // Null when the meta has no explicit category. The branches that consult it prefer
                // it over the first non-date dimension.
                CategoryConfiguration categoryConfiguration = complexQueryMeta.getCategoryConfiguration();

                // The insight-form arrays are used directly by the diagnosis, recommendation and
                // descriptive-insights branches. They are also the input to the computation-engine
                // conversions below.
                InsightMeasure[] insightMeasures = InsightColumnUtil.getInsightMeasures(complexQueryMeta.getMeasures());
                InsightDimension[] insightDimensions = InsightColumnUtil.getInsightDimensions(complexQueryMeta.getDimensions());
                InsightCriteria[] insightCriteria = InsightColumnUtil.getInsightCriteria(complexQueryMeta.getCriteria());

                // These counts explain most skipped metas, since many branches silently add
                // nothing without a date dimension or without a non-date dimension.
                LOGGER.log(Level.INFO, "Number of measures: {0}", insightMeasures.length);
                LOGGER.log(Level.INFO, "Number of dimensions: {0}", insightDimensions.length);
                LOGGER.log(Level.INFO, "Number of criteria: {0}", insightCriteria.length);

                NLPTracer.addMessageAction("Complex Query - Static Query Processor", new StringTrace("Number of measures: " + insightMeasures.length));
                NLPTracer.addMessageAction("Complex Query - Static Query Processor", new StringTrace("Number of dimensions: " + insightDimensions.length));
                NLPTracer.addMessageAction("Complex Query - Static Query Processor", new StringTrace("Number of criteria: " + insightCriteria.length));

                // Converted for every meta, even for concepts that only use the insight forms. The
                // statistical branches index computationMeasures[0], and the correlation branches
                // also index [1], so the query must carry that many measures.
                ComputationMeasure[] computationMeasures = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(insightMeasures);
                ComputationDimension[] computationDimensions = ComputationEngineConversion.convertInsightDimToComputationDim(insightDimensions);

                // Splits the dimensions in two. The code below uses getFirst() as the date
                // dimensions and getSecond() as the non-date ones, always taking index 0 of
                // whichever side it needs.
                Pair<ComputationDimension[], ComputationDimension[]> computationDateAndNonDateDimensions = ComputationColumnUtil.getDateAndNonDateDimensions(computationDimensions);
                // Criteria are converted once and shared by every engine call in the branch,
                // including most top-category lookups.
                ComputationCriteria[] computationCriteria = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightCriteria);

                // Fetched again on each iteration but taken from the same configuration object, so
                // every meta uses the same engine and CE configuration.
                ComputationEngine computationEngine = complexQueryConfiguration.getComputationEngine();
                CEConfiguration ceConfiguration = complexQueryConfiguration.getCeConfiguration();

                // Picks the grouping dimension in this order: the category configuration's
                // dimension, then the first non-date dimension, then the first date dimension, and
                // otherwise null. For example, with dimensions [Region, Order Date] and no
                // category configuration, Region is used.
                if (concept == CQStaticQueryDetails.Concept.CONTRIBUTION)
                {
                    ComputationDimension computationDimension = null;
                    if(categoryConfiguration != null)
                    {
                        computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(InsightColumnUtil.getInsightDimension(categoryConfiguration.getCategoryDimension()));
                    }
                    else if (computationDateAndNonDateDimensions.getSecond().length > 0)
                    {
                        computationDimension = computationDateAndNonDateDimensions.getSecond()[0];
                    }
                    else if (computationDateAndNonDateDimensions.getFirst().length > 0)
                    {
                        computationDimension = computationDateAndNonDateDimensions.getFirst()[0];
                    }

                    // Only the first measure is analysed. The two null arguments are left unset
                    // and the CE configuration is passed through unchanged.
                    CategoryConcentrationParams categoryConcentrationParams = new CategoryConcentrationParams(computationMeasures[0], computationDimension, null, computationCriteria, ceConfiguration, null);

                    CategoryConcentration categoryConcentration = computationEngine.getConcentration(categoryConcentrationParams);
                    if(categoryConcentration != null)
                    {
                        ComplexQueryData complexQueryData;
                        // Filtering runs only when explicit category values were given. A category
                        // configuration without values keeps the full concentration. The week
                        // configuration from the CE configuration goes along with the filter.
                        if(categoryConfiguration != null && categoryConfiguration.getCategories() != null)
                        {
                            CategoryConcentration filteredCategoryConcentration = ComplexQueryUtil.getCategoryFilteredConcentration(categoryConcentration, categoryConfiguration, ceConfiguration.getWeekConfiguration());
                            complexQueryData = new ComplexQueryData(cqStaticQueryDetails, complexQueryMeta, filteredCategoryConcentration);
                        }
                        else
                        {
                            complexQueryData = new ComplexQueryData(cqStaticQueryDetails, complexQueryMeta, categoryConcentration);
                        }
                        complexQueryDataList.add(complexQueryData);
                    }
                }
                else if (concept == CQStaticQueryDetails.Concept.CORRELATION)
                {
                    // Plain correlation always uses Pearson's algorithm. It sets no period, unlike
                    // the category variants, which read one from the concept configuration.
                    CorrelationConfiguration correlationConfiguration = new CorrelationConfiguration();
                    correlationConfiguration.setCorrelationAlgorithm(CorrelationAlgorithm.PEARSONS);

                    // Correlates exactly the first two measures. Any further measures are ignored,
                    // and fewer than two raises ArrayIndexOutOfBoundsException.
                    Pair<ComputationMeasure, ComputationMeasure> correlationMeasures = new Pair<>(computationMeasures[0], computationMeasures[1]);
                    ComputationDimension dateDimension = null;
                    // The date dimension is optional here. With no date dimension, null is passed
                    // and the engine decides how to pair the values.
                    if (computationDateAndNonDateDimensions.getFirst().length > 0)
                    {
                        dateDimension = computationDateAndNonDateDimensions.getFirst()[0];
                    }

                    CorrelationParams correlationParams = new CorrelationParams(correlationMeasures, dateDimension, computationCriteria, ceConfiguration, correlationConfiguration);

                    Correlation correlation = computationEngine.getCorrelation(correlationParams);
                    if(correlation != null)
                    {
                        ComplexQueryData complexQueryData = new ComplexQueryData(cqStaticQueryDetails, complexQueryMeta, correlation);
                        complexQueryDataList.add(complexQueryData);
                    }
                }
                else if (concept == CQStaticQueryDetails.Concept.CATEGORY_CORRELATION)
                {
                    // A null configuration casts without error. A configuration of another concept
                    // type would throw ClassCastException here, before the null check below.
                    CorrelationConfig correlationConfig = (CorrelationConfig) conceptConfiguration;
                    Periodicity periodicity = null;
                    CorrelationConfiguration correlationConfiguration = new CorrelationConfiguration();
                    // With a configuration, both the algorithm and the periodicity come from it.
                    // Without one, the algorithm falls back to Pearson's and the period is left
                    // null.
                    if (conceptConfiguration != null)
                    {
                        periodicity = correlationConfig.getPeriodicity();
                        correlationConfiguration.setCorrelationAlgorithm(correlationConfig.getCorrelationAlgorithm());
                    }
                    else
                        correlationConfiguration.setCorrelationAlgorithm(CorrelationAlgorithm.PEARSONS);

                    // Maps the extracted periodicity to the engine's period type. A null
                    // periodicity gives a null period, which is still set explicitly on the
                    // configuration.
                    CorrelationConfiguration.Period period = periodicity != null ? ComplexQueryUtil.getCorrelationPeriodConfiguration(periodicity) : null;
                    correlationConfiguration.setPeriod(period);

                    Pair<ComputationMeasure,ComputationMeasure> correlationMeasures = new Pair<>(computationMeasures[0], computationMeasures[1]);
                    ComputationDimension dateDimension = null;
                    ComputationDimension categoryDimension = null;
                    String[] categoryValues = null;
                    // Category values come from the explicit configuration values verbatim. If
                    // those are absent, the engine returns the top group values of the category
                    // dimension for the first measure, under the query criteria, using
                    // RAZUtil.getComplexQueryCategoryValue() and the default date category.
                    if (categoryConfiguration != null)
                    {
                        categoryDimension = ComputationEngineConversion.convertInsightDimToComputationDim(InsightColumnUtil.getInsightDimension(categoryConfiguration.getCategoryDimension()));
                        if (categoryConfiguration.getCategories() != null)
                            categoryValues = categoryConfiguration.getCategories();
                        else
                        {
                            TopDataFinderParams topDataFinderParams = new TopDataFinderParams(computationMeasures[0], categoryDimension, computationCriteria, ceConfiguration, RAZUtil.getComplexQueryCategoryValue(), InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
                            categoryValues = computationEngine.getTopDataGroupByDimension(topDataFinderParams);
                        }
                    }
                    else if (computationDateAndNonDateDimensions.getSecond().length > 0)
                    {
                        categoryDimension = computationDateAndNonDateDimensions.getSecond()[0];
                        TopDataFinderParams topDataFinderParams = new TopDataFinderParams(computationMeasures[0], categoryDimension, computationCriteria, ceConfiguration, RAZUtil.getComplexQueryCategoryValue(), InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
                        categoryValues = computationEngine.getTopDataGroupByDimension(topDataFinderParams);
                    }
                    else
                        categoryDimension = computationDateAndNonDateDimensions.getFirst()[0];
                    // Set independently of the category choice. When the only dimension is a date,
                    // the branch above also makes it the category, so the same dimension fills
                    // both roles.
                    if (computationDateAndNonDateDimensions.getFirst().length > 0)
                        dateDimension = computationDateAndNonDateDimensions.getFirst()[0];

                    // Fully qualified because the imported CategoryConfiguration from the
                    // complex-queries package has the same simple name. The engine needs its own
                    // configuration type.
                    com.zoho.nlp.computationengine.configuration.CategoryConfiguration ceCategoryConfiguration = new com.zoho.nlp.computationengine.configuration.CategoryConfiguration(categoryDimension, categoryValues, RAZUtil.getComplexQueryCategoryValue(), true);

                    // The measure pair is unpacked back into a two-element array because this
                    // params type takes a measure array rather than a Pair.
                    CategoryCorrelationParams categoryCorrelationParams = new CategoryCorrelationParams(new ComputationMeasure[] {correlationMeasures.getFirst(), correlationMeasures.getSecond()}, dateDimension, categoryDimension, computationCriteria, correlationConfiguration, ceConfiguration, ceCategoryConfiguration);

                    // The same overloaded getCorrelation name returns a different result type for
                    // each params type: Correlation, CategoryCorrelation or MeasureCorrelation.
                    CategoryCorrelation categoryCorrelation = computationEngine.getCorrelation(categoryCorrelationParams);
                    if(categoryCorrelation != null)
                    {
                        ComplexQueryData complexQueryData = new ComplexQueryData(cqStaticQueryDetails, complexQueryMeta, categoryCorrelation);
                        complexQueryDataList.add(complexQueryData);
                    }
                }
                else if (concept == CQStaticQueryDetails.Concept.INTER_CATEGORY_CORRELATION)
                {
                    // Setup mirrors the category correlation branch: the same cast, algorithm
                    // fallback, period mapping and category choice. The difference is that only
                    // the first measure is passed on, to MeasureCorrelationParams.
                    CorrelationConfig correlationConfig = (CorrelationConfig) conceptConfiguration;
                    Periodicity periodicity = null;
                    CorrelationConfiguration correlationConfiguration = new CorrelationConfiguration();
                    if (conceptConfiguration != null)
                    {
                        periodicity = correlationConfig.getPeriodicity();
                        correlationConfiguration.setCorrelationAlgorithm(correlationConfig.getCorrelationAlgorithm());
                    }
                    else
                        correlationConfiguration.setCorrelationAlgorithm(CorrelationAlgorithm.PEARSONS);

                    CorrelationConfiguration.Period period = periodicity != null ? ComplexQueryUtil.getCorrelationPeriodConfiguration(periodicity) : null;
                    correlationConfiguration.setPeriod(period);

                    ComputationDimension dateDimension = null;
                    ComputationDimension categoryDimension = null;
                    String[] categoryValues = null;
                    // Same precedence as above: explicit categories, then engine top values for
                    // the configured dimension, then the first non-date dimension with looked-up
                    // values, and finally the first date dimension.
                    if (categoryConfiguration != null)
                    {
                        categoryDimension = ComputationEngineConversion.convertInsightDimToComputationDim(InsightColumnUtil.getInsightDimension(categoryConfiguration.getCategoryDimension()));
                        if (categoryConfiguration.getCategories() != null)
                            categoryValues = categoryConfiguration.getCategories();
                        else
                        {
                            TopDataFinderParams topDataFinderParams = new TopDataFinderParams(computationMeasures[0], categoryDimension, computationCriteria, ceConfiguration, RAZUtil.getComplexQueryCategoryValue(), InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
                            categoryValues = computationEngine.getTopDataGroupByDimension(topDataFinderParams);
                        }
                    }
                    else if (computationDateAndNonDateDimensions.getSecond().length > 0)
                    {
                        categoryDimension = computationDateAndNonDateDimensions.getSecond()[0];
                        TopDataFinderParams topDataFinderParams = new TopDataFinderParams(computationMeasures[0], categoryDimension, computationCriteria, ceConfiguration, RAZUtil.getComplexQueryCategoryValue(), InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
                        categoryValues = computationEngine.getTopDataGroupByDimension(topDataFinderParams);
                    }
                    else
                        categoryDimension = computationDateAndNonDateDimensions.getFirst()[0];

                    if (computationDateAndNonDateDimensions.getFirst().length > 0)
                        dateDimension = computationDateAndNonDateDimensions.getFirst()[0];

                    com.zoho.nlp.computationengine.configuration.CategoryConfiguration ceCategoryConfiguration = new com.zoho.nlp.computationengine.configuration.CategoryConfiguration(categoryDimension, categoryValues, RAZUtil.getComplexQueryCategoryValue(), true);
                    // Unlike CategoryCorrelationParams, this takes a single measure together with
                    // the category configuration. The argument order also differs, with the CE
                    // configuration placed last.
                    MeasureCorrelationParams measureCorrelationParams = new MeasureCorrelationParams(computationMeasures[0], dateDimension, categoryDimension, computationCriteria, correlationConfiguration, ceCategoryConfiguration, ceConfiguration);
                    MeasureCorrelation measureCorrelation = computationEngine.getCorrelation(measureCorrelationParams);
                    if(measureCorrelation != null)
                    {
                        ComplexQueryData complexQueryData = new ComplexQueryData(cqStaticQueryDetails, complexQueryMeta, measureCorrelation);
                        complexQueryDataList.add(complexQueryData);
                    }
                }
                else if (concept == CQStaticQueryDetails.Concept.OUTLIER)
                {
                    // Outliers are detected only over time. A meta with no date dimension yields
                    // no result and no error.
                    if (computationDateAndNonDateDimensions.getFirst().length > 0)
                    {
                        ComputationDimension dateDimension = computationDateAndNonDateDimensions.getFirst()[0];
                        OutlierConfiguration outlierConfiguration = new OutlierConfiguration();
                        // Both outlier branches use the default time-series implementation and the
                        // same fixed 0.7 deviation percentage. Changing one without the other
                        // makes their results inconsistent.
                        outlierConfiguration.setApiImplementation(TimeSeriesAPIImplementation.DEFAULT);
                        outlierConfiguration.setDeviationPercentage(0.7);

                        OutlierParams outlierParams = new OutlierParams(computationMeasures[0], dateDimension, null, computationCriteria, ceConfiguration, outlierConfiguration);
                        Outliers outliers = computationEngine.getOutlier(outlierParams);
                        if(outliers != null)
                        {
                            ComplexQueryData complexQueryData = new ComplexQueryData(cqStaticQueryDetails, complexQueryMeta, outliers);
                            complexQueryDataList.add(complexQueryData);
                        }
                    }
                }
                else if (concept == CQStaticQueryDetails.Concept.CATEGORY_OUTLIER)
                {
                    // Needs a date dimension plus a category source, either an explicit category
                    // configuration or a non-date dimension. For example, dimensions [Order Date]
                    // alone, with no configuration, produce nothing.
                    if (computationDateAndNonDateDimensions.getFirst().length > 0 && (computationDateAndNonDateDimensions.getSecond().length > 0 || categoryConfiguration != null))
                    {
                        ComputationDimension dateDimension = computationDateAndNonDateDimensions.getFirst()[0];
                        OutlierConfiguration outlierConfiguration = new OutlierConfiguration();
                        outlierConfiguration.setApiImplementation(TimeSeriesAPIImplementation.DEFAULT);
                        outlierConfiguration.setDeviationPercentage(0.7);

                        ComputationDimension categoryDimension;
                        String[] categoryValues;

                        // An explicit category configuration wins over the first non-date
                        // dimension. The guard above ensures the else branch always has a non-date
                        // dimension to read.
                        if (categoryConfiguration != null)
                        {
                            categoryDimension = ComputationEngineConversion.convertInsightDimToComputationDim(InsightColumnUtil.getInsightDimension(categoryConfiguration.getCategoryDimension()));
                            if (categoryConfiguration.getCategories() != null)
                                categoryValues = categoryConfiguration.getCategories();
                            else
                            {
                                TopDataFinderParams topDataFinderParams = new TopDataFinderParams(computationMeasures[0], categoryDimension, computationCriteria, ceConfiguration, RAZUtil.getComplexQueryCategoryValue(), InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
                                categoryValues = computationEngine.getTopDataGroupByDimension(topDataFinderParams);
                            }
                        }
                        else
                        {
                            categoryDimension = computationDateAndNonDateDimensions.getSecond()[0];
                            TopDataFinderParams topDataFinderParams = new TopDataFinderParams(computationMeasures[0], categoryDimension, computationCriteria, ceConfiguration, RAZUtil.getComplexQueryCategoryValue(), InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
                            categoryValues = computationEngine.getTopDataGroupByDimension(topDataFinderParams);
                        }

                        com.zoho.nlp.computationengine.configuration.CategoryConfiguration ceCategoryConfiguration = new com.zoho.nlp.computationengine.configuration.CategoryConfiguration(categoryDimension, categoryValues, RAZUtil.getComplexQueryCategoryValue(), true);

                        CategoryOutlierParams categoryOutlierParams = new CategoryOutlierParams(computationMeasures[0], dateDimension, categoryDimension, computationCriteria, ceConfiguration, ceCategoryConfiguration, outlierConfiguration);
                        CategoryOutliers categoryOutliers = computationEngine.getOutlier(categoryOutlierParams);
                        if(categoryOutliers != null)
                        {
                            ComplexQueryData complexQueryData = new ComplexQueryData(cqStaticQueryDetails, complexQueryMeta, categoryOutliers);
                            complexQueryDataList.add(complexQueryData);
                        }
                    }
                }
                else if (concept == CQStaticQueryDetails.Concept.FORECAST)
                {
                    // Cast before the date check, but dereferenced only inside it. A forecast meta
                    // with a date dimension therefore requires a non-null ForecastConfig.
                    ForecastConfig forecastConfig = (ForecastConfig) conceptConfiguration;
                    if (computationDateAndNonDateDimensions.getFirst().length > 0)
                    {
                        ComputationDimension dateDimension = computationDateAndNonDateDimensions.getFirst()[0];

                        ForecastConfiguration forecastConfiguration;
                        // A null point count falls back to the no-argument ForecastConfiguration,
                        // leaving the horizon to the engine's own default.
                        if (forecastConfig.getPointsToForecast() != null)
                            forecastConfiguration = new ForecastConfiguration(forecastConfig.getPointsToForecast());
                        else
                            forecastConfiguration = new ForecastConfiguration();

                        ForecastParams forecastParams = new ForecastParams(computationMeasures[0], dateDimension, computationCriteria, forecastConfiguration, ceConfiguration, null);
                        // getForecast returns a ForecastResult for plain params. It has to be
                        // rewrapped below, because ComplexQueryData is built from the Forecast
                        // type.
                        ForecastResult forecastResult = computationEngine.getForecast(forecastParams);
                        if(forecastResult != null)
                        {
                            // Builds the Forecast from the result set and its date-in-milliseconds
                            // flag. The first argument is null and the ongoing-date details have
                            // both flags false, so no current-period handling is requested.
                            Forecast forecast = new Forecast(null, new OngoingDateDetails(false, false, null), forecastResult.getResultSet(), forecastResult.isDateInMS());
                            ComplexQueryData complexQueryData = new ComplexQueryData(cqStaticQueryDetails, complexQueryMeta, forecast);
                            complexQueryDataList.add(complexQueryData);
                        }
                    }
                }
                else if (concept == CQStaticQueryDetails.Concept.CATEGORY_FORECAST)
                {
                    ForecastConfig forecastConfig = (ForecastConfig) conceptConfiguration;
                    // Needs both a date and a non-date dimension. Unlike the correlation and
                    // category-outlier branches, it never reads the category configuration and
                    // always takes the first non-date dimension.
                    if (computationDateAndNonDateDimensions.getFirst().length > 0 && computationDateAndNonDateDimensions.getSecond().length > 0)
                    {
                        ComputationDimension dateDimension = computationDateAndNonDateDimensions.getFirst()[0];
                        ComputationDimension categoryDimension = computationDateAndNonDateDimensions.getSecond()[0];

                        ForecastConfiguration forecastConfiguration;
                        if (forecastConfig.getPointsToForecast() != null)
                            forecastConfiguration = new ForecastConfiguration(forecastConfig.getPointsToForecast());
                        else
                            forecastConfiguration = new ForecastConfiguration();

                        // Top category values are looked up with null criteria, while the forecast
                        // itself below receives the query criteria.
                        TopDataFinderParams topDataFinderParams = new TopDataFinderParams(computationMeasures[0], categoryDimension, null, ceConfiguration, RAZUtil.getComplexQueryCategoryValue(), InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
                        String[] categoryValues = computationEngine.getTopDataGroupByDimension(topDataFinderParams);

                        com.zoho.nlp.computationengine.configuration.CategoryConfiguration ceCategoryConfiguration = new com.zoho.nlp.computationengine.configuration.CategoryConfiguration(categoryDimension, categoryValues, RAZUtil.getComplexQueryCategoryValue(), true);

                        CategoryForecastParams categoryForecastParams = new CategoryForecastParams(computationMeasures[0], dateDimension, categoryDimension, computationCriteria, forecastConfiguration, ceConfiguration, ceCategoryConfiguration);
                        CategoryForecast categoryForecast = computationEngine.getForecast(categoryForecastParams);
                        if(categoryForecast != null)
                        {
                            ComplexQueryData complexQueryData = new ComplexQueryData(cqStaticQueryDetails, complexQueryMeta, categoryForecast);
                            complexQueryDataList.add(complexQueryData);
                        }
                    }
                }
                else if (concept == CQStaticQueryDetails.Concept.TREND)
                {
                    // Trend over time for the first measure. A meta without a date dimension is
                    // skipped.
                    if (computationDateAndNonDateDimensions.getFirst().length > 0)
                    {
                        ComputationDimension dateDimension = computationDateAndNonDateDimensions.getFirst()[0];

                        // Plain trends use the ZLABS scope, while the category trend below uses
                        // COMPLEX_QUERIES. Each scope is passed to the engine as given.
                        TrendConfiguration trendConfiguration = new TrendConfiguration(TrendConfiguration.TrendScope.ZLABS);

                        // This getTrend overload takes its inputs as separate arguments, not a
                        // params object.
                        Trend trend = computationEngine.getTrend(computationMeasures[0], dateDimension, computationCriteria, trendConfiguration, ceConfiguration);
                        if(trend != null)
                        {
                            ComplexQueryData complexQueryData = new ComplexQueryData(cqStaticQueryDetails, complexQueryMeta, trend);
                            complexQueryDataList.add(complexQueryData);
                        }
                    }
                }
                else if (concept == CQStaticQueryDetails.Concept.CATEGORY_TREND)
                {
                    // Same dimension rule as the category forecast: one date and one non-date
                    // dimension are required, and the category configuration is not consulted.
                    if (computationDateAndNonDateDimensions.getFirst().length > 0 && computationDateAndNonDateDimensions.getSecond().length > 0)
                    {
                        ComputationDimension dateDimension = computationDateAndNonDateDimensions.getFirst()[0];
                        ComputationDimension categoryDimension = computationDateAndNonDateDimensions.getSecond()[0];

                        TrendConfiguration trendConfiguration = new TrendConfiguration(TrendConfiguration.TrendScope.COMPLEX_QUERIES);

                        // Top values are again looked up without criteria and with the shared
                        // category value setting, before the trend is computed per category.
                        TopDataFinderParams topDataFinderParams = new TopDataFinderParams(computationMeasures[0], categoryDimension, null, ceConfiguration, RAZUtil.getComplexQueryCategoryValue(), InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
                        String[] categoryValues = computationEngine.getTopDataGroupByDimension(topDataFinderParams);

                        com.zoho.nlp.computationengine.configuration.CategoryConfiguration ceCategoryConfiguration = new com.zoho.nlp.computationengine.configuration.CategoryConfiguration(categoryDimension, categoryValues, RAZUtil.getComplexQueryCategoryValue(), true);

                        CategoryTrendParams categoryTrendParams = new CategoryTrendParams(computationMeasures[0], dateDimension, categoryDimension, computationCriteria, ceConfiguration, trendConfiguration, ceCategoryConfiguration);
                        CategoryTrend categoryTrend = computationEngine.getTrend(categoryTrendParams);
                        if(categoryTrend != null)
                        {
                            ComplexQueryData complexQueryData = new ComplexQueryData(cqStaticQueryDetails, complexQueryMeta, categoryTrend);
                            complexQueryDataList.add(complexQueryData);
                        }
                    }
                }
                else if (concept == CQStaticQueryDetails.Concept.SEASONALITY)
                {
                    // Seasonality for the first measure against the first date dimension, using a
                    // default SeasonalityConfiguration.
                    if (computationDateAndNonDateDimensions.getFirst().length > 0)
                    {
                        ComputationDimension dateDimension = computationDateAndNonDateDimensions.getFirst()[0];
                        SeasonalityConfiguration seasonalityConfiguration = new SeasonalityConfiguration();

                        SeasonalityParams seasonalityParams = new SeasonalityParams(computationMeasures[0], dateDimension, computationCriteria, seasonalityConfiguration, ceConfiguration);
                        Seasonality seasonality = computationEngine.getSeasonality(seasonalityParams);
                        if(seasonality != null)
                        {
                            ComplexQueryData complexQueryData = new ComplexQueryData(cqStaticQueryDetails, complexQueryMeta, seasonality);
                            complexQueryDataList.add(complexQueryData);
                        }
                    }
                }
                else if (concept == CQStaticQueryDetails.Concept.CATEGORY_SEASONALITY)
                {
                    // Requires both dimension kinds. Category values come from a top-value lookup
                    // with null criteria, as in the other time-based category branches.
                    if (computationDateAndNonDateDimensions.getFirst().length > 0 && computationDateAndNonDateDimensions.getSecond().length > 0)
                    {
                        ComputationDimension dateDimension = computationDateAndNonDateDimensions.getFirst()[0];
                        ComputationDimension categoryDimension = computationDateAndNonDateDimensions.getSecond()[0];
                        SeasonalityConfiguration seasonalityConfiguration = new SeasonalityConfiguration();

                        TopDataFinderParams topDataFinderParams = new TopDataFinderParams(computationMeasures[0], categoryDimension, null, ceConfiguration, RAZUtil.getComplexQueryCategoryValue(), InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
                        String[] categoryValues = computationEngine.getTopDataGroupByDimension(topDataFinderParams);

                        com.zoho.nlp.computationengine.configuration.CategoryConfiguration ceCategoryConfiguration = new com.zoho.nlp.computationengine.configuration.CategoryConfiguration(categoryDimension, categoryValues, RAZUtil.getComplexQueryCategoryValue(), true);

                        CategorySeasonalityParams categorySeasonalityParams = new CategorySeasonalityParams(computationMeasures[0], dateDimension, categoryDimension, computationCriteria, seasonalityConfiguration, ceConfiguration, ceCategoryConfiguration);
                        CategorySeasonality categorySeasonality = computationEngine.getSeasonality(categorySeasonalityParams);
                        if(categorySeasonality != null)
                        {
                            ComplexQueryData complexQueryData = new ComplexQueryData(cqStaticQueryDetails, complexQueryMeta, categorySeasonality);
                            complexQueryDataList.add(complexQueryData);
                        }
                    }
                }
                else if (concept == CQStaticQueryDetails.Concept.TIME_OVER_TIME_GROWTH)
                {
                    // Time-over-time growth needs a date dimension. The growth period follows the
                    // date dimension's function.
                    if (computationDateAndNonDateDimensions.getFirst().length > 0)
                    {
                        ComputationDimension dateDimension = computationDateAndNonDateDimensions.getFirst()[0];

                        // The date dimension's function is mapped to a growth period, and an
                        // unmapped function falls back to YEAR. Results are ordered by the
                        // dimension, so periods come out in date order rather than by value.
                        GrowthConfiguration.Period period = ComplexQueryUtil.getGrowthPeriodFromFunction(dateDimension.getFunction());
                        if (period == null)
                            period = GrowthConfiguration.Period.YEAR;
                        GrowthConfiguration growthConfiguration = new GrowthConfiguration(period, GrowthConfiguration.OrderBy.DIMENSION);

                        TimeOverTimeGrowthParams timeOverTimeGrowthParams = new TimeOverTimeGrowthParams(computationMeasures[0], dateDimension, computationCriteria, ceConfiguration, growthConfiguration);
                        TimeOverTimeGrowth timeOverTimeGrowth = computationEngine.getTimeOverTimeGrowth(timeOverTimeGrowthParams);
                        if(timeOverTimeGrowth != null)
                        {
                            ComplexQueryData complexQueryData = new ComplexQueryData(cqStaticQueryDetails, complexQueryMeta, timeOverTimeGrowth);
                            complexQueryDataList.add(complexQueryData);
                        }
                    }
                }
                else if (concept == CQStaticQueryDetails.Concept.CATEGORY_TIME_OVER_TIME_GROWTH)
                {
                    // Category growth uses the same period derivation and YEAR fallback as plain
                    // growth, on the first date and first non-date dimensions.
                    if (computationDateAndNonDateDimensions.getFirst().length > 0 && computationDateAndNonDateDimensions.getSecond().length > 0)
                    {
                        ComputationDimension dateDimension = computationDateAndNonDateDimensions.getFirst()[0];
                        ComputationDimension categoryDimension = computationDateAndNonDateDimensions.getSecond()[0];

                        GrowthConfiguration.Period period = ComplexQueryUtil.getGrowthPeriodFromFunction(dateDimension.getFunction());
                        if (period == null)
                            period = GrowthConfiguration.Period.YEAR;
                        GrowthConfiguration growthConfiguration = new GrowthConfiguration(period, GrowthConfiguration.OrderBy.DIMENSION);

                        TopDataFinderParams topDataFinderParams = new TopDataFinderParams(computationMeasures[0], categoryDimension, null, ceConfiguration, RAZUtil.getComplexQueryCategoryValue(), InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
                        String[] categoryValues = computationEngine.getTopDataGroupByDimension(topDataFinderParams);

                        com.zoho.nlp.computationengine.configuration.CategoryConfiguration ceCategoryConfiguration = new com.zoho.nlp.computationengine.configuration.CategoryConfiguration(categoryDimension, categoryValues, RAZUtil.getComplexQueryCategoryValue(), true);

                        CategoryTimeOverTimeGrowthParams categoryTimeOverTimeGrowthParams = new CategoryTimeOverTimeGrowthParams(computationMeasures[0], dateDimension, categoryDimension, computationCriteria, ceConfiguration, growthConfiguration, ceCategoryConfiguration);
                        CategoryTimeOverTimeGrowth categoryTimeOverTimeGrowth = computationEngine.getTimeOverTimeGrowth(categoryTimeOverTimeGrowthParams);
                        if(categoryTimeOverTimeGrowth != null)
                        {
                            ComplexQueryData complexQueryData = new ComplexQueryData(cqStaticQueryDetails, complexQueryMeta, categoryTimeOverTimeGrowth);
                            complexQueryDataList.add(complexQueryData);
                        }
                    }
                }
                else if (concept == CQStaticQueryDetails.Concept.STANDARD_DEVIATION)
                {
                    // Standard deviation ignores all dimensions. Only the first measure and the
                    // criteria reach the engine, so the grouping in the query has no effect.
                    StandardDeviationParams standardDeviationParams = new StandardDeviationParams(computationMeasures[0], computationCriteria, ceConfiguration);
                    StandardDeviation standardDeviation = computationEngine.getStDev(standardDeviationParams);
                    if(standardDeviation != null)
                    {
                        ComplexQueryData complexQueryData = new ComplexQueryData(cqStaticQueryDetails, complexQueryMeta, standardDeviation);
                        complexQueryDataList.add(complexQueryData);
                    }
                }
                else if (concept == CQStaticQueryDetails.Concept.SKEWNESS)
                {
                    // Grouping dimension: the first non-date dimension, else the first date
                    // dimension, else null. Unlike the contribution branch, the category
                    // configuration is not consulted.
                    ComputationDimension computationDimension = null;
                    if (computationDateAndNonDateDimensions.getSecond().length > 0)
                    {
                        computationDimension = computationDateAndNonDateDimensions.getSecond()[0];
                    }
                    else if (computationDateAndNonDateDimensions.getFirst().length > 0)
                    {
                        computationDimension = computationDateAndNonDateDimensions.getFirst()[0];
                    }

                    // Skewness always uses the moment-based method. No other method is reachable
                    // from this processor.
                    SkewnessConfiguration skewnessConfiguration = new SkewnessConfiguration(SkewnessMethod.MOMENT_BASED_SKEWNESS);

                    SkewnessParams skewnessParams = new SkewnessParams(computationMeasures[0], computationDimension, computationCriteria, ceConfiguration, skewnessConfiguration);
                    Skewness skewness = computationEngine.getSkewness(skewnessParams);
                    if(skewness != null)
                    {
                        ComplexQueryData complexQueryData = new ComplexQueryData(cqStaticQueryDetails, complexQueryMeta, skewness);
                        complexQueryDataList.add(complexQueryData);
                    }
                }
                else if (concept == CQStaticQueryDetails.Concept.MODE)
                {
                    // Like standard deviation, the mode ignores dimensions and uses only the first
                    // measure and the criteria.
                    ModeParams modeParams = new ModeParams(computationMeasures[0], computationCriteria, ceConfiguration);
                    Mode mode = computationEngine.getMode(modeParams);
                    if(mode != null)
                    {
                        ComplexQueryData complexQueryData = new ComplexQueryData(cqStaticQueryDetails, complexQueryMeta, mode);
                        complexQueryDataList.add(complexQueryData);
                    }
                }
                else if(concept == CQStaticQueryDetails.Concept.DIAGNOSIS)
                {
                    // The request type from the configuration decides the output shape below. Only
                    // WHAT and WHY produce output, and any other value computes the insights but
                    // adds nothing.
                    DiagnosticInsightsRequestType diagnosticInsightsRequestType = null;
                    // The concept configuration must be a non-null DiagnosticsConfig, because its
                    // getters are called unconditionally below.
                    DiagnosticsConfig diagnosticsConfig = (DiagnosticsConfig) conceptConfiguration;
                    // Only the first raw measure is analysed. It is converted directly from the
                    // meta, not taken from the already converted insight measures.
                    InsightMeasure insightMeasure = InsightColumnUtil.getInsightMeasure(complexQueryMeta.getMeasures()[0]);
                    AnalyzeColumn analyzeColumn = DiagnosticUtil.convertInsightMeasuresToAnalyzeColumn(insightMeasure);
                    // getDateDimension returns the first DATE-typed raw dimension, or null when
                    // there is none, and that value is converted as is.
                    InsightDimension dateDimension = InsightColumnUtil.getInsightDimension(getDateDimension(complexQueryMeta.getDimensions()));

                    // The two criteria are added in a fixed order, target first and comparator
                    // second. The array handed to DiagnosticEntities keeps that order.
                    LinkedList<DiagnosticCriteria> diagnosticCriteria = new LinkedList<>();
                    diagnosticCriteria.add(diagnosticsConfig.getTargetCriteria());
                    diagnosticCriteria.add(diagnosticsConfig.getComparatorCriteria());

                    diagnosticInsightsRequestType = diagnosticsConfig.getDiagnosticInsightsRequestType();

                    // The report entities are narrowed to the single analysed measure and the date
                    // dimension, but keep all of the query's criteria.
                    ReportEntities reportEntities = new ReportEntities(new InsightMeasure[]{insightMeasure}, new InsightDimension[]{dateDimension}, insightCriteria);
                    // The second argument is left null. getChange turns the direction into
                    // INCREASE or DECREASE, or null when the direction is neither.
                    DiagnosticEntities diagnosticEntities = new DiagnosticEntities(analyzeColumn, null, diagnosticCriteria.toArray(new DiagnosticCriteria[diagnosticCriteria.size()]), getChange(diagnosticsConfig.getDirection()));
                    // The language is fixed to English here, unlike the descriptive-insights
                    // branch, which takes it from its configuration.
                    DiagnosticIOConf diagnosticIOConf = new DiagnosticIOConf(InsightService.DEFAULT, Language.ENGLISH.getValue(), "in", complexQueryConfiguration.getTimeZone());
                    // The weeks of the question, as its computation engine's; none leaves the default.
                    if(complexQueryConfiguration.getWeekConfiguration() != null) {
                        diagnosticIOConf.setWeekConfiguration(complexQueryConfiguration.getWeekConfiguration());
                    }

                    // Starts empty and is filled by applyDiagnosticConfigurations. Its contents
                    // are passed to the engine as an array afterwards.
                    List<DiagnosticIC> diagnosticICS = new ArrayList<>();

                    // LLM assistance needs a non-null skill configuration that allows
                    // DIAGNOSTIC_INSIGHTS. A missing configuration disables it instead of failing.
                    Boolean isLLMEnabled = skillConfiguration != null && skillConfiguration.isSkillAllowed("DIAGNOSTIC_INSIGHTS");
                    // Must run before getDiagnosticInsights, because it fills diagnosticICS from
                    // the concept configuration, request type, user query and service context.
                    ComplexQueryUtil.applyDiagnosticConfigurations(diagnosticsConfig, diagnosticICS, reportEntities, diagnosticEntities, diagnosticIOConf, diagnosticInsightsRequestType, isLLMEnabled, complexQueryConfiguration.getDbDetails(), cqStaticQueryDetails.getUserQuery(), complexQueryConfiguration.getServiceContext());

                    // This conf only builds the SQLite engine. The diagnostic conf prepared above
                    // is the one passed with the request itself.
                    DescriptiveIOConf descriptiveIOConf = new DescriptiveIOConf(InsightService.DEFAULT, Language.ENGLISH.getValue(), "in", complexQueryConfiguration.getTimeZone());
                    InsightSQLiteEngine insightSQLiteEngine = new InsightSQLiteEngine(complexQueryConfiguration.getDbDetails(), descriptiveIOConf, complexQueryConfiguration.getServiceContext());

                    // A null result adds nothing for this meta. Insufficient data or zero
                    // influencers surface as NLPExceptions, which the catch below maps to
                    // messages.
                    DiagnosticInsights diagnosticInsights = insightSQLiteEngine.getDiagnosticInsights(reportEntities, diagnosticEntities, diagnosticICS.toArray(new DiagnosticIC[0]), diagnosticIOConf);
                    if(diagnosticInsights != null)
                    {
                        // WHAT: every returned diagnostic insight is visualised together in one
                        // JSON object.
                        if(diagnosticInsightsRequestType == DiagnosticInsightsRequestType.WHAT)
                        {
                            DiagnosticVisualizationEngine diagnosticVisualizationEngine = new DiagnosticVisualizationEngine((DiagnosticID[]) diagnosticInsights.getInsightData(), null);
                            JSONObject diagnosticVisualJSON = diagnosticVisualizationEngine.toJSON();

                            JSONObject diagnosticResponse = new JSONObject();
                            // The change is stored as a string next to the visual JSON so the
                            // reader knows which direction was analysed.
                            diagnosticResponse.put("diagnostic_change", ComplexQueryUtil.getDiagnosticChangeInString(diagnosticEntities.getChange()));
                            diagnosticResponse.put("diagnostic_insights", diagnosticVisualJSON);

                            // No computation object exists for this concept, so a null result is
                            // passed and the JSON payload set afterwards carries the answer.
                            ComplexQueryData diagnosticComplexQueryData =  new ComplexQueryData(cqStaticQueryDetails, complexQueryMeta, null);
                            diagnosticComplexQueryData.setComputationResultJSON(diagnosticResponse);

                            complexQueryDataList.add(diagnosticComplexQueryData);
                        }
                        else if(diagnosticInsightsRequestType == DiagnosticInsightsRequestType.WHY)
                        {
                            // WHY: keeps only influencers that both appear in the insights and
                            // were targeted in the configuration. An empty match throws an
                            // exception, which the catch turns into a no-influencers message.
                            List<String> matchingKeyInfluencers = Arrays.asList(ComplexQueryUtil.getMatchingKeyInfluencers((DiagnosticID[]) diagnosticInsights.getInsightData(), diagnosticsConfig.getTargetKeyInfluencers()));
                            if(matchingKeyInfluencers.isEmpty())
                                throw new NLPException(DiagnosticExceptions.ZERO_KEY_INFLUENCER_EXCEPTION);

                            // Group the diagnostic insights by the key influencer they describe
                            LinkedHashMap<String, ArrayList<DiagnosticID>> matchedDiagnosticIDsMap = new LinkedHashMap<>();
                            // The data is cast to DiagnosticID[] again. Each of the six checked
                            // insight types exposes a key influencer value; any other type leaves
                            // keyInfValue null and is skipped.
                            for(DiagnosticID diagnosticID : (DiagnosticID[]) diagnosticInsights.getInsightData())
                            {
                                String keyInfValue = null;
                                if(diagnosticID instanceof KeyIFChangeOverPreviousDateInsight)
                                {
                                    KeyIFChangeOverPreviousDateInsight keyIFChangeOverPreviousDateInsight = (KeyIFChangeOverPreviousDateInsight) diagnosticID;
                                    keyInfValue = keyIFChangeOverPreviousDateInsight.getKeyInfValue();
                                }
                                else if(diagnosticID instanceof TopContributorsOfKeyInfInsight)
                                {
                                    TopContributorsOfKeyInfInsight topContributorsOfKeyInfInsight = (TopContributorsOfKeyInfInsight) diagnosticID;
                                    keyInfValue = topContributorsOfKeyInfInsight.getKeyInfValue();
                                }
                                else if(diagnosticID instanceof ChangeInCountOverPreviousDateInsight)
                                {
                                    ChangeInCountOverPreviousDateInsight changeInCountOverPreviousDateInsight = (ChangeInCountOverPreviousDateInsight) diagnosticID;
                                    keyInfValue = changeInCountOverPreviousDateInsight.getKeyInfValue();
                                }
                                else if(diagnosticID instanceof OutlierDrilledDownInsight)
                                {
                                    OutlierDrilledDownInsight outlierDrilledDownInsight = (OutlierDrilledDownInsight) diagnosticID;
                                    keyInfValue = outlierDrilledDownInsight.getKeyInfValue();
                                }
                                else if(diagnosticID instanceof MeasureGrowthAnomalyInsight)
                                {
                                    MeasureGrowthAnomalyInsight measureGrowthAnomalyInsight = (MeasureGrowthAnomalyInsight) diagnosticID;
                                    keyInfValue = measureGrowthAnomalyInsight.getKeyInfValue();
                                }
                                else if(diagnosticID instanceof KeyInfDevOverAverageInsight)
                                {
                                    KeyInfDevOverAverageInsight keyIFDeviationOverAverageInsight = (KeyInfDevOverAverageInsight) diagnosticID;
                                    keyInfValue = keyIFDeviationOverAverageInsight.getKeyInfValue();
                                }

                                // Insights whose influencer was not matched are dropped. Matched
                                // ones are appended in engine order under their influencer.
                                if(keyInfValue != null && matchingKeyInfluencers.contains(keyInfValue))
                                {
                                    // Get-or-create followed by put. The put is what stores a
                                    // newly created list, and it is harmless for an existing one.
                                    ArrayList<DiagnosticID> diagnosticIDs = matchedDiagnosticIDsMap.containsKey(keyInfValue) ? matchedDiagnosticIDsMap.get(keyInfValue) : new ArrayList<>();
                                    diagnosticIDs.add(diagnosticID);
                                    matchedDiagnosticIDsMap.put(keyInfValue, diagnosticIDs);
                                }
                            }

                            JSONObject diagnosticWhyJSON = new JSONObject();
                            // Walks the matched list, not the map. A matched influencer with no
                            // grouped insight is omitted from the why JSON. For example, matches
                            // [A, B] with insights only for A give a why object holding A, while
                            // key_influencers still lists A and B.
                            for(String targetKeyInf : matchingKeyInfluencers)
                            {
                                if(matchedDiagnosticIDsMap.containsKey(targetKeyInf))
                                {
                                    ArrayList<DiagnosticID> diagnosticIDS = matchedDiagnosticIDsMap.get(targetKeyInf);
                                    DiagnosticVisualizationEngine diagnosticVisualizationEngine = new DiagnosticVisualizationEngine(diagnosticIDS.toArray(new DiagnosticID[0]), null);
                                    // Each influencer's insights get their own visualization
                                    // engine and the why-form JSON, stored under the influencer
                                    // value as key.
                                    JSONObject diagnosticWhyJSONForKeyInf = diagnosticVisualizationEngine.toWhyJSON();
                                    diagnosticWhyJSON.put(targetKeyInf, diagnosticWhyJSONForKeyInf);
                                }
                            }

                            JSONObject diagnosticResponseJSON = new JSONObject();
                            diagnosticResponseJSON.put("diagnostic_change",  ComplexQueryUtil.getDiagnosticChangeInString(diagnosticEntities.getChange()));
                            diagnosticResponseJSON.put("diagnostic_why_insights", diagnosticWhyJSON);
                            // The full matched list is sent, including influencers that had no
                            // insight in the why object.
                            diagnosticResponseJSON.put("key_influencers", matchingKeyInfluencers);

                            ComplexQueryData diagnosticComplexQueryData =  new ComplexQueryData(cqStaticQueryDetails, complexQueryMeta, null);
                            diagnosticComplexQueryData.setComputationResultJSON(diagnosticResponseJSON);

                            complexQueryDataList.add(diagnosticComplexQueryData);
                        }
                    }
                }
                else if(concept == CQStaticQueryDetails.Concept.RECOMMENDATION)
                {
                    // Copied into ArrayLists because Arrays.asList views are fixed-size, and the
                    // addAll calls below would otherwise throw UnsupportedOperationException.
                    ArrayList<InsightDimension> recommendationInsightsDimensions = new ArrayList<>(Arrays.asList(insightDimensions));
                    ArrayList<InsightMeasure> recommendationInsightsMeasures = new ArrayList<>(Arrays.asList(insightMeasures));

                    // Uses the same DIAGNOSTIC_INSIGHTS skill gate as the diagnosis branch. A null
                    // skill configuration turns column suggestion off.
                    Boolean isLLMColumnSuggestionEnabled = skillConfiguration != null && skillConfiguration.isSkillAllowed("DIAGNOSTIC_INSIGHTS");

                    // Extra explainable columns are suggested from the query's measures. A null
                    // result leaves just the query's own columns, and any suggestions are appended
                    // after them.
                    Pair<InsightDimension[], InsightMeasure[]> explainableDimensionsAndMeasures = ComplexQueryUtil.getExplainableColumns(insightMeasures, isLLMColumnSuggestionEnabled, complexQueryConfiguration.getDbDetails(), cqStaticQueryDetails.getUserQuery(), complexQueryConfiguration.getTimeZone(), complexQueryConfiguration.getServiceContext());
                    if(explainableDimensionsAndMeasures != null)
                    {
                        recommendationInsightsDimensions.addAll(Arrays.asList(explainableDimensionsAndMeasures.getFirst()));
                        recommendationInsightsMeasures.addAll(Arrays.asList(explainableDimensionsAndMeasures.getSecond()));
                    }

                    DescriptiveIOConf descriptiveIOConf = new DescriptiveIOConf(InsightService.DEFAULT, Language.ENGLISH.getValue(), "in", complexQueryConfiguration.getTimeZone());
                    // Recommendations ask for MEDIUM priority insights, unlike descriptive
                    // insights, which take their priority from the concept configuration.
                    descriptiveIOConf.setInsightPriority(InsightPriority.MEDIUM);

                    InsightSQLiteEngine insightSQLiteEngine = new InsightSQLiteEngine(complexQueryConfiguration.getDbDetails(), descriptiveIOConf, complexQueryConfiguration.getServiceContext());
                    // The user query and the widened column lists are passed, together with the
                    // query criteria and fixed argument values. The result is dereferenced right
                    // after without a null check.
                    PrescriptiveInsights prescriptiveInsights = insightSQLiteEngine.getPrescriptiveInsights(null, cqStaticQueryDetails.getUserQuery(), recommendationInsightsDimensions.toArray(new InsightDimension[0]), recommendationInsightsMeasures.toArray(new InsightMeasure[0]), insightCriteria, Boolean.valueOf(true), Boolean.valueOf(true), null);

                    PrescriptiveID[] prescriptiveInsightsData = (PrescriptiveID[]) prescriptiveInsights.getInsightData();

                    JSONArray prescriptiveInsightsArray = new JSONArray();
                    // Only entries of the one prescriptive subtype checked here add their JSON.
                    // Other entries are dropped, so the array can be empty even when insights were
                    // produced.
                    for(PrescriptiveID prescriptiveID : prescriptiveInsightsData)
                    {
                        if(prescriptiveID instanceof PrescriptiveOpenAiInsight)
                        {
                            JSONObject openAiInsights = ((PrescriptiveOpenAiInsight) prescriptiveID).getOpenAiInsights();
                            prescriptiveInsightsArray.put(openAiInsights);
                        }
                    }
                    JSONObject finalJson = new JSONObject();
                    // The payload always has a prescriptive_insights key, even when its array is
                    // empty.
                    finalJson.put("prescriptive_insights", prescriptiveInsightsArray);

                    ComplexQueryData diagnosticComplexQueryData =  new ComplexQueryData(cqStaticQueryDetails, complexQueryMeta, null);
                    diagnosticComplexQueryData.setComputationResultJSON(finalJson);

                    complexQueryDataList.add(diagnosticComplexQueryData);
                }
                else if (concept == CQStaticQueryDetails.Concept.INSIGHTS || concept == CQStaticQueryDetails.Concept.DEFAULT)
                {
                    // Re-read from the details rather than the local variable. The value must be a
                    // non-null InsightsConfig, since its language and priority are read
                    // immediately.
                    InsightsConfig insightsConfig = (InsightsConfig) cqStaticQueryDetails.getConceptConfiguration();

                    // Unlike the diagnosis and recommendation branches, the language comes from
                    // the configuration and the preferred descriptive category is passed along.
                    DescriptiveIOConf descriptiveIOConf = new DescriptiveIOConf(InsightService.DEFAULT, insightsConfig.getLanguage().getValue(), "in", complexQueryConfiguration.getTimeZone(), complexQueryConfiguration.getDescriptivePreferredCategory());
                    descriptiveIOConf.setInsightPriority(insightsConfig.getInsightPriority());

                    InsightMeasure focussedMeasure = null;
                    InsightCriteria[] focussedCriteria = null;
                    // Focused criteria are considered only when the configuration lists some. For
                    // example, with one criterion carrying ["East"] and another carrying no
                    // values, only the first is kept; if neither carried values, focussedCriteria
                    // becomes null.
                    if(insightsConfig.getFocussedCriteria() != null && insightsConfig.getFocussedCriteria().length != 0)
                    {
                        focussedCriteria = InsightColumnUtil.getInsightCriteria(insightsConfig.getFocussedCriteria());
                        List<InsightCriteria> newFocussedCriteriaList = new ArrayList<>();

                        // Keep only the focussed criteria that carry values
                        for (InsightCriteria insightCriteria1 : focussedCriteria)
                        {
                            if (insightCriteria1.getCriteriaValues() != null && insightCriteria1.getCriteriaValues().length > 0)
                            {
                                newFocussedCriteriaList.add(insightCriteria1);
                            }
                        }
                        if (!newFocussedCriteriaList.isEmpty())
                            focussedCriteria = newFocussedCriteriaList.toArray(new InsightCriteria[0]);
                        else
                            focussedCriteria = null;
                    }
                    // A focused measure is used only alongside surviving focused criteria. Without
                    // them it is ignored, even when configured.
                    if(focussedCriteria != null && insightsConfig.getFocussedMeasure() != null)
                    {
                        focussedMeasure = InsightColumnUtil.getInsightMeasure(insightsConfig.getFocussedMeasure());
                    }

                    // Checks every query column, plus the focused measure and criteria, against
                    // the report meta. Any unsupported column aborts with a permission error,
                    // which the catch turns into a column-disabled message.
                    boolean hasUnsupportedColumns = ComplexQueryUtil.hasUnsupportedColumns(insightsConfig.getReportMeta(), insightDimensions, insightMeasures, insightCriteria, focussedMeasure, focussedCriteria);
                    if(hasUnsupportedColumns)
                        throw new NLPException(NLPExceptions.INSIGHTS_AS_SKILL_COLUMN_PERMISSION_ERROR);

                    InsightSQLiteEngine insightSQLiteEngine = new InsightSQLiteEngine(complexQueryConfiguration.getDbDetails(), descriptiveIOConf, complexQueryConfiguration.getServiceContext());
                    // The insights are computed over the full query columns, with the optional
                    // focus narrowing them.
                    DescriptiveInsights descriptiveInsights = insightSQLiteEngine.getInsights(insightDimensions, insightMeasures, insightCriteria, focussedMeasure, focussedCriteria);

                    ComplexQueryData insightsQueryData = new ComplexQueryData(cqStaticQueryDetails, complexQueryMeta, null);
                    JSONObject finalJson = new JSONObject();
                    // Unlike prescriptive insights, this result is not checked for null before
                    // toJSON is called.
                    finalJson.put("descriptive_insights", descriptiveInsights.toJSON());
                    insightsQueryData.setComputationResultJSON(finalJson);

                    complexQueryDataList.add(insightsQueryData);
                }
            }
        }
        catch (NLPException nlpException)
        {
            // Errors are swallowed for the default concept so that an empty result is returned
            if(concept != CQStaticQueryDetails.Concept.DEFAULT)
            {
                // The message stays null unless one of the codes below matches. A null message
                // leaves any text stored earlier, such as from the disabled-concept checks,
                // untouched.
                String errorMessage = null;
                // Both diagnostic messages depend on whether a view is selected. With a view, the
                // user is asked to configure factors; without one, they are asked to save the
                // report first.
                if (nlpException.getErrorCode() == DiagnosticExceptions.INSUFFICIENT_DATA_EXCEPTION)
                    errorMessage = complexQueryConfiguration.getSelectedViewId() != null ? "Sorry, we could not process the analysis due to insufficient data. Try configuring the factors." : "Sorry, we could not process the analysis due to insufficient data. <br><br>We suggest you to <b>save</b> the report and configure the <b>Key Driver</b> settings within <b>Zia Insights</b>, to better explain the influencers behind this change.";

                else if (nlpException.getErrorCode() == DiagnosticExceptions.ZERO_KEY_INFLUENCER_EXCEPTION)
                    errorMessage = complexQueryConfiguration.getSelectedViewId() != null ? "Sorry, we could not identify any significant influencers to explain this change. Try configuring the factors." : "Sorry, we could not identify any significant influencers to explain this change. <br><br>We suggest you to <b>save</b> the report and configure the <b>Key Driver</b> settings within <b>Zia Insights</b>, to better explain the influencers behind this change.";

                // A separate if-chain from the diagnostic codes above. It overwrites the message
                // only when one of the insight-level codes matches.
                if (nlpException.getErrorCode() == InsightExceptions.INSIGHTS_NO_DATA_EXCEPTION)
                    errorMessage = "Sorry, couldn't generate insights, as there is no data.";
                else if (nlpException.getErrorCode() == InsightExceptions.INSIGHTS_EXCEED_MAXDATA)
                    errorMessage = "Sorry, couldn't generate insights, as data points limit exceeded.";
                else if (nlpException.getErrorCode() == NLPExceptions.INSIGHTS_AS_SKILL_COLUMN_PERMISSION_ERROR)
                    errorMessage = "Sorry, couldn't generate insights. This column has been disabled in Zia Insights, for the above report. <br><br>You can enable this in Zia Insights settings of the report and try again.";

                // Written to the thread-local attribute for the caller to read. It is skipped when
                // no code matched, so earlier text is kept.
                if (errorMessage != null)
                    NLPThreadLocal.setAttribute("INSIGHTS_AS_SKILL_ERROR_MSG", errorMessage);

                // The original exception is rethrown unchanged, so callers see the same error code
                // that was mapped here.
                throw nlpException;
            }
        }
        catch (Exception e)
        {
            // NLPExceptions never reach this handler because the more specific one above takes
            // them. Everything else is logged at SEVERE and traced with its message.
            LOGGER.log(Level.SEVERE, "Exception occurred while computing complex query", e);
            NLPTracer.addMessageAction("Complex Query - Static Query Processor", new StringTrace("Exception occurred while computing complex query: " + e.getMessage()));
            // Only DEFAULT suppresses the failure. Every other concept propagates it after
            // logging.
            if(concept != CQStaticQueryDetails.Concept.DEFAULT)
                throw e;
        }
        finally
        {
            // Runs on success and on every failure path, so the trace always shows what had been
            // computed, possibly an empty or partial list.
            NLPTracer.addMessageAction("Complex Query - Static Query Processor", new StringTrace("Computed Results: " + ComplexQueryUtil.getCQDataAsString(complexQueryDataList)));

            Long endTime = System.currentTimeMillis();
            // Closes the action opened at the start. The start time taken before the try makes the
            // duration cover validation too.
            NLPTracer.endMethodAction("Complex Query - Static Query Processor", new StringTrace(""), startTime, endTime, TimeNotation.MILLI_SECOND, true);
        }

        // Empty when no meta produced a result, or when DEFAULT swallowed an error before the
        // first result.
        return complexQueryDataList.toArray(new ComplexQueryData[0]);
    }

    /**
     * Returns the first dimension whose column type is DATE, or null when there is none or the
     * array is empty. Only the diagnosis branch uses it.
     */
    private Dimension getDateDimension(Dimension[] dimensions)
    {
        for (Dimension dimension : dimensions)
        {
            if (dimension.getColumnType() == ColumnType.DATE)
                return dimension;
        }

        return null;
    }

    /**
     * Maps POSITIVE to INCREASE and NEGATIVE to DECREASE. Any other value, including null, returns
     * null.
     */
    private DiagnosticEntities.Change getChange(Direction direction)
    {
        if(direction == Direction.POSITIVE)
            return DiagnosticEntities.Change.INCREASE;
        else if(direction == Direction.NEGATIVE)
            return DiagnosticEntities.Change.DECREASE;
        return null;
    }
}
