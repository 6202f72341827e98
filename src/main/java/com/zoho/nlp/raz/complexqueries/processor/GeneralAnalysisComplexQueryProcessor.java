/*
 * Answers general-analysis questions through three calls that must run in order on the same
 * objects. getQueryExtractionDetails turns the concept JSON into details holding one shared
 * condition, getComplexQueryData computes for the algorithm named first, and getQueryOutput
 * renders what was computed. The condition carries periodicity, outlier deviation and focus,
 * thresholds, top/bottom limits and correlation settings, and both later stages read it again, so
 * a value parsed once decides both what is computed and which rows or sentences are shown. Outlier
 * requests use the engine's outlier calls and also receive descriptive insights. Contribution
 * computes one category concentration per measure and dimension, and Correlation correlates the
 * first two measures overall or per category. Other names map to one insight config run by the
 * SQLite insight engine, and percentages and correlations are rounded to two places before every
 * threshold test, so answers agree with the numbers printed beside them.
 */
package com.zoho.nlp.raz.complexqueries.processor;

import com.zoho.nlp.computationengine.CategoryConcentration;
import com.zoho.nlp.computationengine.CategoryCorrelation;
import com.zoho.nlp.computationengine.CategoryOutlierParams;
import com.zoho.nlp.computationengine.CategoryOutliers;
import com.zoho.nlp.computationengine.Correlation;
import com.zoho.nlp.computationengine.Finder.ComputationUtil;
import com.zoho.nlp.insights.correlation.CorrelationAlgorithm;
import com.zoho.nlp.computationengine.Finder.CorrelationType;
import com.zoho.nlp.computationengine.Outliers;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.CorrelationConfiguration;
import com.zoho.nlp.computationengine.configuration.OutlierConfiguration;
import com.zoho.nlp.computationengine.configuration.TimeSeriesAPIImplementation;
import com.zoho.nlp.computationengine.configuration.TrendConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.CriteriaType;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.computationengine.helper.InsightsColumnConversion;
import com.zoho.nlp.computationengine.params.CategoryConcentrationParams;
import com.zoho.nlp.computationengine.params.CategoryCorrelationParams;
import com.zoho.nlp.computationengine.params.CorrelationParams;
import com.zoho.nlp.computationengine.params.OutlierParams;
import com.zoho.nlp.computationengine.params.TopDataFinderParams;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.DescriptiveInsights;
import com.zoho.nlp.insights.InsightConstants;
import com.zoho.nlp.insights.InsightService;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.FiscalYear;
import com.zoho.nlp.insights.configuration.WeekConfiguration;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.InsightDateUtil;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.engine.InsightSQLiteEngine;
import com.zoho.nlp.insights.finder.CategoryCorrelationInsightConfig;
import com.zoho.nlp.insights.finder.CriteriaForecastInsightConfig;
import com.zoho.nlp.insights.finder.CriteriaSeasonalityInsightConfig;
import com.zoho.nlp.insights.finder.CriteriaSumInsightConfig;
import com.zoho.nlp.insights.finder.CriteriaTSOutlierInsightConfig;
import com.zoho.nlp.insights.finder.CriteriaTrendInsightConfig;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.DimMinMaxInsightConfig;
import com.zoho.nlp.insights.finder.ForecastInsightConfig;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.MeasureCorrelationInsightConfig;
import com.zoho.nlp.insights.finder.ParetoAnalysisInsightConfig;
import com.zoho.nlp.insights.finder.PeakAndValleyInsightConfig;
import com.zoho.nlp.insights.finder.PercentChangeOverTimeInsightConfig;
import com.zoho.nlp.insights.finder.PercentChangeRecentPeriodInsightConfig;
import com.zoho.nlp.insights.finder.SeasonalityInsightConfig;
import com.zoho.nlp.insights.finder.SumInsightConfig;
import com.zoho.nlp.insights.finder.TimeOverTimeInsightConfig;
import com.zoho.nlp.insights.finder.TimeSeriesOutlierInsightConfig;
import com.zoho.nlp.insights.finder.TrendInsightConfig;
import com.zoho.nlp.insights.group.InsightPriority;
import com.zoho.nlp.insights.insightdata.CategoryTimeSeriesTrendInsight;
import com.zoho.nlp.insights.insightdata.CriteriaSumInsight;
import com.zoho.nlp.insights.insightdata.CriteriaTSOutlierInsight;
import com.zoho.nlp.insights.insightdata.CriteriaTimeSeriesForecastInsight;
import com.zoho.nlp.insights.insightdata.CriteriaTimeSeriesSeasonalityInsight;
import com.zoho.nlp.insights.insightdata.CriteriaTimeSeriesTrendInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.MeasureCorrelationInsight;
import com.zoho.nlp.insights.insightdata.ParetoAnalysisInsight;
import com.zoho.nlp.insights.insightdata.SumInsight;
import com.zoho.nlp.insights.insightdata.TimeSeriesSeasonalityInsight;
import com.zoho.nlp.insights.narration.DateNarrationUtil;
import com.zoho.nlp.insights.timeseries.Outlier;
import com.zoho.nlp.insights.timeseries.TimeSeriesUtil;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.raz.complexqueries.ComplexQueryConceptCondition;
import com.zoho.nlp.raz.complexqueries.ComplexQueryMeta;
import com.zoho.nlp.raz.complexqueries.Concept;
import com.zoho.nlp.raz.complexqueries.Deviation;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.Direction;
import com.zoho.nlp.raz.complexqueries.OutputType;
import com.zoho.nlp.raz.complexqueries.computation.ComplexQueryData;
import com.zoho.nlp.raz.complexqueries.computation.GeneralAnalysisQueryData;
import com.zoho.nlp.raz.complexqueries.extraction.ComplexQueryConceptDetails;
import com.zoho.nlp.raz.complexqueries.extraction.GeneralAnalysisConceptDetails;
import com.zoho.nlp.raz.complexqueries.interpretation.ComplexQueryOutput;
import com.zoho.nlp.raz.complexqueries.interpretation.CorrelationQueryOutput;
import com.zoho.nlp.raz.complexqueries.interpretation.OutlierQueryOutput;
import com.zoho.nlp.raz.complexqueries.response.ColumnHeader;
import com.zoho.nlp.raz.complexqueries.response.HTMLResponse;
import com.zoho.nlp.raz.complexqueries.response.TableResponse;
import com.zoho.nlp.raz.complexqueries.response.TokenProperty;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.visualization.engine.VisualizationEngine;
import com.zoho.nlp.visualization.narration.InsightData;
import com.zoho.nlp.visualization.pictorialvisualization.viztype.VizType;
import com.zoho.nlp.visualization.util.ValueFormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles "general analysis" complex queries. It parses the concept JSON, picks a path from the
 * first requested algorithm (Outlier, Contribution, Correlation or one of the generic insight
 * configs), runs the computation and turns the result into HTML lines, charts and tables.
 */
public class GeneralAnalysisComplexQueryProcessor extends ComplexQueryProcessor {
    /**
     * Logs the exceptions that helper methods catch and absorb. A failed meta refinement (SEVERE)
     * falls back to the unrefined meta, a failed date relabelling of a concentration map (WARNING)
     * leaves the map as it was at that point, and a failed millisecond conversion (SEVERE) keeps
     * the raw key.
     */
    private static final Logger LOGGER = Logger.getLogger(GeneralAnalysisComplexQueryProcessor.class.getName());

    /**
     * First stage of the three-call flow. It builds exactly one condition object, fills it from
     * periodicity and from each algorithm's configuration entry, and hands it over inside the
     * returned details, where getComplexQueryData and getQueryOutput read it again. Algorithm
     * names are stored in request order because only the first one later picks the computation
     * path.
     */
    @Override
    public ComplexQueryConceptDetails getQueryExtractionDetails(JSONObject conceptDetailsJSON) throws Exception {
        // output_type is required, and getString throws if it is missing. Values other than what,
        // boolean or how_many leave the output type null, which the outlier output treats like a
        // yes/no or count question.
        String outputTypeString = conceptDetailsJSON.getString("output_type");
        // Created before any parsing so that periodicity and every algorithm's configuration write
        // into the same instance. A later algorithm may overwrite fields set by an earlier one.
        ComplexQueryConceptCondition complexQueryConceptCondition = new ComplexQueryConceptCondition();
        // Stays null unless one of the five known names matches below.
        ComplexQueryConceptCondition.Periodicity periodicity = null;
        OutputType outputType = null;

        // Unlike periodicity below, output types match exactly and in lower case, so "What" or
        // "HOW_MANY" leave the type null.
        if (outputTypeString.equals("what")) {
            outputType = OutputType.WHAT;
        } else if (outputTypeString.equals("boolean")) {
            outputType = OutputType.BOOLEAN;
        } else if (outputTypeString.equals("how_many")) {
            outputType = OutputType.HOW_MANY;
        }
        // The literal text "null" counts as no periodicity. Matching ignores case, and an unknown
        // value sets the periodicity to null.
        if (conceptDetailsJSON.has("periodicity") && !conceptDetailsJSON.getString("periodicity").equals("null")) {
            // Read a second time rather than reused from the check above. The check guarantees
            // that the key exists and is not the text "null".
            String periodicityString = conceptDetailsJSON.getString("periodicity");
            if (periodicityString.equalsIgnoreCase("YEARLY")){
                periodicity=ComplexQueryConceptCondition.Periodicity.YEARLY;
            } else if (periodicityString.equalsIgnoreCase("QUARTERLY")) {
               periodicity= ComplexQueryConceptCondition.Periodicity.QUARTERLY;
            } else if (periodicityString.equalsIgnoreCase("MONTHLY")) {
                periodicity= ComplexQueryConceptCondition.Periodicity.MONTHLY;
            } else if (periodicityString.equalsIgnoreCase("WEEKLY")) {
                periodicity= ComplexQueryConceptCondition.Periodicity.WEEKLY;
            } else if (periodicityString.equalsIgnoreCase("DAILY")) {
                periodicity= ComplexQueryConceptCondition.Periodicity.DAILY;
            }
            // Runs only inside this branch. Without the key, or with the text "null",
            // setPeriodicity is never called and the condition keeps whatever periodicity it
            // started with.
            complexQueryConceptCondition.setPeriodicity(periodicity);
        }
        // The output type may still be null here. The outlier output later answers a null type
        // with a single sentence rather than a table.
        GeneralAnalysisConceptDetails generalAnalysisConceptDetails = new GeneralAnalysisConceptDetails(Concept.GENERAL_ANALYSIS, outputType);
        // Without an algorithms key no algorithms are set on the details.
        if (conceptDetailsJSON.has("algorithms") && conceptDetailsJSON.get("algorithms") != null) {
            // Names go into a list first so that their JSON order is kept. The first entry becomes
            // the target algorithm in getComplexQueryData.
            ArrayList<String> algorithmsList = new ArrayList<String>();
            // Defaults to an empty object, so the has() lookups below simply find nothing when no
            // configurations are sent and no per-algorithm null check is needed.
            JSONObject configurations = new JSONObject();
            if (conceptDetailsJSON.has("configurations") && conceptDetailsJSON.get("configurations") != null) {
                configurations = conceptDetailsJSON.getJSONObject("configurations");
            }
            // Each entry must be a JSON string. Any other type fails the cast with
            // ClassCastException.
            for (Object algo : conceptDetailsJSON.getJSONArray("algorithms")) {
                String algorithmInStr = (String) algo;
                // Every name is recorded, including names that the later switches do not know, and
                // duplicates are kept as well.
                algorithmsList.add(algorithmInStr);
                if (configurations.has(algorithmInStr)) {
                    // Configuration is applied only for algorithms that have an entry under
                    // configurations with the exact same name.
                    updateConfigurations(algorithmInStr, configurations.getJSONObject(algorithmInStr), complexQueryConceptCondition);
                }
            }
            // Example: ["Contribution", "Correlation"] is stored in that order, so Contribution is
            // computed, while a Correlation configuration entry can still have set direction or
            // correlation algorithm on the shared condition.
            generalAnalysisConceptDetails.setAlgorithms(algorithmsList.toArray(new String[0]));
        }
        // Attached even when no algorithms were sent, so the later stages always find a condition
        // object on these details.
        generalAnalysisConceptDetails.setComplexQueryConceptCondition(complexQueryConceptCondition);
        return generalAnalysisConceptDetails;
    }

    /**
     * Second stage. It fills only the fields the chosen path needs. The Outlier request keeps its
     * outlier result and gains descriptive insights and a summary JSON. Contribution gets
     * descriptive insights plus the refined meta. Correlation gets either a CategoryCorrelation
     * with a category dimension or descriptive insights, and every other name gets descriptive
     * insights and the summary JSON. getQueryOutput picks its rendering from which of these are
     * set.
     */
    @Override
    public ComplexQueryData getComplexQueryData(ComplexQueryMeta complexQueryMeta, ComplexQueryConceptDetails queryDetails,
            ComplexQueryProcessorConfiguration complexQueryProcessorConfiguration) throws Exception {
        // The cast assumes the details came from getQueryExtractionDetails of this processor. Any
        // other detail type fails with ClassCastException.
        GeneralAnalysisConceptDetails generalAnalysisConceptDetails = (GeneralAnalysisConceptDetails) queryDetails;
        // Starts with no computation result. The outlier step below may replace this object, and
        // the generic branch then writes its insights onto whichever object is current.
        GeneralAnalysisQueryData generalAnalysisQueryData = new GeneralAnalysisQueryData(null);

        // Only a request for exactly one algorithm named Outlier gets a computed Outliers or
        // CategoryOutliers result here. That object is kept, and because Outlier is neither
        // Contribution nor Correlation, the generic branch below also attaches descriptive
        // insights to it. getOutlierQueryOutput reads both. This match ignores case, while the
        // branches below and the switch in getAppropriateInsightConfigForAlgorithm match exact
        // text.
        if (generalAnalysisConceptDetails.getAlgorithms().length == 1
                && generalAnalysisConceptDetails.getAlgorithms()[0].equalsIgnoreCase("Outlier")) {
            // When validation fails, the returned object carries a non-zero error index, which
            // makes getQueryOutput send it to the error message whatever else gets attached below.
            generalAnalysisQueryData = getOutlierComplexQueryData(complexQueryMeta, generalAnalysisConceptDetails, complexQueryProcessorConfiguration);
        }
        // The three lists collect insight-layer columns converted from the refined meta. These are
        // the types that the insight engine and the contribution and correlation helpers all take.
        List<InsightMeasure> insightMeasureList = new ArrayList<>();
        List<InsightDimension> insightDimensionList = new ArrayList<>();
        List<InsightCriteria> insightCriteriaList = new ArrayList<>();
        // MEDIUM is the default priority handed to the descriptive configuration. Only the
        // mixed-dimension case below raises it.
        InsightPriority insightPriority = InsightPriority.MEDIUM;
        // Set by the dimension loop below and read only for the priority decision.
        boolean hasDateColumn = false, hasNonDateColumn = false;
        // Only the first algorithm chooses the path. Any further algorithms only fed their
        // configuration into the condition in getQueryExtractionDetails.
        String targetAlgorithm = (generalAnalysisConceptDetails.getAlgorithms() != null
                && generalAnalysisConceptDetails.getAlgorithms().length > 0) ? generalAnalysisConceptDetails.getAlgorithms()[0] : null;
        // Refinement depends on the algorithm. Contribution drops date dimensions and sets aside
        // the filter on the target column, and Correlation may change the date function. If
        // refinement throws, the unrefined meta is used.
        ComplexQueryMeta refinedComplexQueryMeta = getRefinedComplexQueryMeta(complexQueryMeta, targetAlgorithm, generalAnalysisConceptDetails.getComplexQueryConceptCondition());
        // Measures keep their order. Correlation later pairs the first two, so the order of
        // measures in the query decides which pair is correlated.
        for (Measure measure : refinedComplexQueryMeta.getMeasures()) {
            insightMeasureList.add(InsightColumnUtil.getInsightMeasure(measure));
        }
        // The flags see only the refined dimensions. Contribution drops date dimensions unless a
        // dimension is the only one, so for Contribution a date and a region do not raise the
        // priority.
        for (Dimension dimension : refinedComplexQueryMeta.getDimensions()) {
            if (dimension.getColumnType() == ColumnType.DATE) {
                hasDateColumn = true;
            } else {
                hasNonDateColumn = true;
            }
            insightDimensionList.add(InsightColumnUtil.getInsightDimension(dimension));
        }
        // Priority is raised only when both kinds of dimension are present, for example a date and
        // a region. Two date dimensions alone stay MEDIUM.
        if (hasDateColumn && hasNonDateColumn) {
            insightPriority = InsightPriority.HIGH;
        }
        for (Criteria criteria : refinedComplexQueryMeta.getCriteria()) {
            // This sets the flag on the caller's Criteria objects. The refined meta holds the same
            // instances, not copies.
            criteria.setZiaCriteria(true);
            // Here the time zone comes from the computation-engine configuration, while the
            // outlier step reads it from the processor configuration's own time-zone getter.
            insightCriteriaList.add(InsightColumnUtil.getInsightCriteria(criteria, complexQueryProcessorConfiguration.getCeConfiguration().getTimeZone()));
        }
        // The arrays are built once and shared by every path below, so Contribution, Correlation
        // and the generic engine all see the same converted columns.
        InsightDimension[] insightDimensions = insightDimensionList.toArray(new InsightDimension[0]);
        InsightMeasure[] insightMeasures = insightMeasureList.toArray(new InsightMeasure[0]);
        InsightCriteria[] insightCriteria = insightCriteriaList.toArray(new InsightCriteria[0]);
        // English is fixed here for descriptive narration. The outlier table narrates dates in the
        // engine configuration's language instead, and Contribution date labels also use English.
        DescriptiveIOConf descriptiveIOConf = new DescriptiveIOConf(InsightService.DEFAULT, Language.ENGLISH.getValue(), "in", complexQueryProcessorConfiguration.getCeConfiguration().getTimeZone());
        descriptiveIOConf.setInsightPriority(insightPriority);
        DescriptiveInsights insights;
        JSONObject jsonObject;
        // The refined meta must travel with the result, because getQueryOutput reads its response
        // filter criteria to choose or filter the categories it reports.
        if (targetAlgorithm != null && targetAlgorithm.equals("Contribution")){
            // Contribution receives the refined arrays, so the response-filter criterion set aside
            // during refinement does not narrow the concentration.
            generalAnalysisQueryData = getContributionQueryData(insightMeasures, insightDimensions, insightCriteria, descriptiveIOConf, complexQueryProcessorConfiguration);
            generalAnalysisQueryData.setComplexQueryMeta(refinedComplexQueryMeta);
            // Contribution returns here, so no insight engine runs and no summary JSON is built
            // for it.
            return generalAnalysisQueryData;
        } else if (targetAlgorithm != null && targetAlgorithm.equals("Correlation")){
            // Correlation returns straight away. Its result has either a CategoryCorrelation as
            // computation result or descriptive insights, and never the summary JSON.
            return getCorrelationQueryData(insightMeasures, insightDimensions, insightCriteria, descriptiveIOConf, generalAnalysisConceptDetails, complexQueryProcessorConfiguration);
        } else{
            // A name the switch does not know yields an empty array, and a null algorithm yields
            // null. Either is passed on to getInsights as is.
            DescriptiveIC[] descriptiveICs = getAppropriateInsightConfigForAlgorithm(targetAlgorithm, insightDimensions, insightMeasures, insightCriteria);
            // A new engine is created per request from the database details, the descriptive
            // configuration built above and the service context.
            InsightSQLiteEngine insightSQLiteEngine = new InsightSQLiteEngine(complexQueryProcessorConfiguration.getDbDetails(), descriptiveIOConf, complexQueryProcessorConfiguration.getServiceContext());
            // The user property is set before getInsights so that it is in effect for this run.
            insightSQLiteEngine.setUserProp("ZIA_INSIGHTS_CONFIG_ENABLE", true);
            // The configs may be an empty array or null, as noted above. Whatever insights come
            // back, possibly none, are stored as they are.
            insights = insightSQLiteEngine.getInsights(insightDimensions, insightMeasures, insightCriteria, descriptiveICs);
            // The summary JSON is stored as well, but getQueryOutput reads it only when the
            // descriptive insights are null.
            jsonObject = insightSQLiteEngine.getInsightSummary(insights, insightDimensions, insightMeasures, null, true);
            // Stored on whichever object is current, either the empty default or the outlier
            // result from above. getOutlierQueryOutput takes its chart from the first of these
            // insights.
            generalAnalysisQueryData.setDescriptiveInsights(insights);
            generalAnalysisQueryData.setJsonObject(jsonObject);
        }
        // For the generic path, including the Outlier case, this is the only return.
        return generalAnalysisQueryData;
    }

    /**
     * Third stage. Outlier results and validation errors are handed to getOutlierQueryOutput.
     * Everything else is read in a fixed priority: descriptive insights first, then a computation
     * result, then the summary JSON, so a result with insights never reaches the other two
     * branches.
     */
    @Override
    public ComplexQueryOutput getQueryOutput(ComplexQueryConceptDetails complexQueryConceptDetails, ComplexQueryData complexQueryData,
            ComplexQueryProcessorConfiguration complexQueryProcessorConfiguration) throws NLPException {
        // Outlier results take their own output path, whatever the other fields hold.
        if (complexQueryData.getComputationResult() instanceof Outliers
                || complexQueryData.getComputationResult() instanceof CategoryOutliers
                || (complexQueryData.getErrorMessageIndex() != null && complexQueryData.getErrorMessageIndex() != 0)) {
            // The check runs on the base type before any cast, so a non-outlier data object with a
            // non-zero error index is still routed to the outlier error reply.
            return getOutlierQueryOutput(complexQueryConceptDetails, complexQueryData, complexQueryProcessorConfiguration);
        }
        else{
            // The same output type serves contribution, correlation and generic insight answers on
            // this path.
            ComplexQueryOutput complexQueryOutput = new CorrelationQueryOutput();
            GeneralAnalysisQueryData generalAnalysisQueryData = (GeneralAnalysisQueryData) complexQueryData;
            GeneralAnalysisConceptDetails generalAnalysisConceptDetails = (GeneralAnalysisConceptDetails) complexQueryConceptDetails;
            DescriptiveInsights descriptiveInsights = generalAnalysisQueryData.getDescriptiveInsights();
            // Keys are line numbers and each value maps token text to its style. Because tokens
            // are map keys, putting the same text twice on one line keeps a single token with the
            // later style.
            Map<Integer, Map<String, TokenProperty>> lineToTokens = new LinkedHashMap<>();
            // All three stay null unless a branch below sets them, and null ones are left out of
            // the final array.
            JSONObject pictorialJSON = null,chartJSON = null,tableJSON = null;
            // Ends as the last insight iterated, or null when there are no insights.
            InsightData insightData=null;
            // This flag is cleared for good once a Pareto insight is shown as a table. From then
            // on no chart is taken for that insight or for any later insight in the loop.
            boolean isVisualNarrationRequired = true;
            // Insights take precedence. A Correlation run whose engine found no correlation still
            // returns an insights object with no entries, so it lands here, adds no line, and the
            // other two branches are not consulted.
            if (descriptiveInsights != null){
                // Insights are processed in the order the engine or the Contribution step returned
                // them, which is also the order of lines in the answer.
                for (InsightData descriptiveID : descriptiveInsights.getInsightData()) {
                    // An engine is built for every insight, even when only the narration, or no
                    // engine output at all, is used for it.
                    VisualizationEngine visualizationEngine = new VisualizationEngine(descriptiveID);
                    // Pareto insights come from the Contribution step and also from the Pareto and
                    // Contribution insight configs.
                    if (descriptiveID instanceof ParetoAnalysisInsight) {
                        ParetoAnalysisInsight paretoAnalysisInsight = (ParetoAnalysisInsight) descriptiveID;
                        // The table form is used unless the question is yes/no or asks for a
                        // single top or bottom contributor (rank 1). Those cases get sentences
                        // instead. With a null output type this branch adds neither a table nor a
                        // narration.
                        if (generalAnalysisConceptDetails.getOutputType() != OutputType.BOOLEAN
                                && (generalAnalysisConceptDetails.getComplexQueryConceptCondition().getTopBot() == null
                                || generalAnalysisConceptDetails.getComplexQueryConceptCondition().getTopBot().getLimit() != 1)) {
                            if (generalAnalysisConceptDetails.getOutputType() == OutputType.WHAT || generalAnalysisConceptDetails.getOutputType() == OutputType.HOW_MANY) {
                                // The response filter comes from the meta that getComplexQueryData
                                // stored on the data. When a filter exists, the table keeps only
                                // the categories it names.
                                tableJSON = getContributionTable(paretoAnalysisInsight.getCategoryConcentration(),
                                        paretoAnalysisInsight.getMeasure(), paretoAnalysisInsight.getNonDateDimension(),
                                        generalAnalysisQueryData.getComplexQueryMeta().getResponseFilterCriteria(),
                                        generalAnalysisConceptDetails.getComplexQueryConceptCondition(), complexQueryProcessorConfiguration);
                                isVisualNarrationRequired = false;
                            }
                        } else {
                            // Reached for BOOLEAN questions and for a top or bottom limit of
                            // exactly 1, for example a "which region contributes most" question
                            // with TOP 1.
                            String[] contributionNarrations = getContributionNarration(paretoAnalysisInsight.getCategoryConcentration(),
                                    paretoAnalysisInsight.getMeasure(), paretoAnalysisInsight.getNonDateDimension(),
                                    generalAnalysisQueryData.getComplexQueryMeta().getResponseFilterCriteria(),
                                    generalAnalysisConceptDetails.getOutputType(), generalAnalysisConceptDetails.getComplexQueryConceptCondition(),
                                    complexQueryProcessorConfiguration);
                            // Null means the insight carried no concentration, and then no line is
                            // added.
                            if (contributionNarrations != null) {
                                for (String contributionNarration : contributionNarrations) {
                                    Map<String, TokenProperty> narration = new LinkedHashMap<>();
                                    // Each sentence is one plain black token, not bold, on its own
                                    // line.
                                    narration.put(contributionNarration, new TokenProperty(false, "black"));
                                    // Lines are numbered consecutively from 1 by using the current
                                    // map size plus one. HTMLResponse renders them in that order.
                                    lineToTokens.put(lineToTokens.size() + 1, narration);
                                }
                            }
                        }
                    } else if (descriptiveID instanceof MeasureCorrelationInsight) {
                        MeasureCorrelationInsight measureCorrelationInsight = (MeasureCorrelationInsight) descriptiveID;
                        // For output types other than WHAT and BOOLEAN the narration is an empty
                        // map, which still takes a line number.
                        Map<String, TokenProperty> correlationNarrationTokens = getCorrelationNarration(measureCorrelationInsight.getCorrelation(),
                                generalAnalysisConceptDetails.getOutputType(), generalAnalysisConceptDetails.getComplexQueryConceptCondition());
                        lineToTokens.put(lineToTokens.size() + 1, correlationNarrationTokens);
                    } else {
                        Map<String, TokenProperty> insight = new LinkedHashMap<>();
                        // Generic insights are narrated by the visualization engine. Its
                        // insightval array holds the sentence split into tokens.
                        JSONObject narrationJSON = visualizationEngine.getNarrationJSON();
                        JSONArray jsonArray = narrationJSON.getJSONArray("insightval");
                        StringBuilder labelBuilder = new StringBuilder();
                        // Only each entry's token text is read, and the pieces are joined in order
                        // with no separator, so any other per-token detail in the narration JSON
                        // is not carried over.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            labelBuilder.append(jsonArray.getJSONObject(i).getString("token"));
                        }
                        insight.put(labelBuilder.toString(), new TokenProperty(false, "black"));
                        // Criteria-based insights get a bold "column - value" title line placed
                        // just before their narration line, so the reader can tell which category
                        // each line covers.
                        if (descriptiveID instanceof CriteriaTimeSeriesForecastInsight || descriptiveID instanceof CriteriaTimeSeriesSeasonalityInsight ||
                                descriptiveID instanceof CriteriaTimeSeriesTrendInsight || descriptiveID instanceof CriteriaTSOutlierInsight || descriptiveID instanceof CriteriaSumInsight) {

                            // Both start empty, and the branch below that matches the insight's
                            // type overwrites them for every type named in the condition above.
                            String columnName = "";
                            String criteriaValue = "";
                            if (descriptiveID instanceof CriteriaTimeSeriesForecastInsight) {
                                CriteriaTimeSeriesForecastInsight criteriaTimeSeriesForecastInsight = (CriteriaTimeSeriesForecastInsight) descriptiveID;
                                columnName = criteriaTimeSeriesForecastInsight.getDimension().getDisplayColumnName();
                                criteriaValue = criteriaTimeSeriesForecastInsight.getCriteriaValue();
                            } else if (descriptiveID instanceof CriteriaTimeSeriesSeasonalityInsight) {
                                CriteriaTimeSeriesSeasonalityInsight criteriaTimeSeriesSeasonalityInsight = (CriteriaTimeSeriesSeasonalityInsight) descriptiveID;
                                columnName = criteriaTimeSeriesSeasonalityInsight.getNonDateDimension().getDisplayColumnName();
                                criteriaValue = criteriaTimeSeriesSeasonalityInsight.getCriteriaValue();
                            } else if (descriptiveID instanceof CriteriaTimeSeriesTrendInsight) {
                                CriteriaTimeSeriesTrendInsight criteriaTimeSeriesTrendInsight = (CriteriaTimeSeriesTrendInsight) descriptiveID;
                                columnName = criteriaTimeSeriesTrendInsight.getNonDateDimension().getDisplayColumnName();
                                criteriaValue = criteriaTimeSeriesTrendInsight.getCriteriaValue();
                            } else if (descriptiveID instanceof CriteriaTSOutlierInsight) {
                                CriteriaTSOutlierInsight criteriaTSOutlierInsight = (CriteriaTSOutlierInsight) descriptiveID;
                                columnName = criteriaTSOutlierInsight.getNonDateDimension().getDisplayColumnName();
                                criteriaValue = criteriaTSOutlierInsight.getCriteriaValue();
                            } else if (descriptiveID instanceof CriteriaSumInsight) {
                                CriteriaSumInsight criteriaSumInsight = (CriteriaSumInsight) descriptiveID;
                                columnName = criteriaSumInsight.getDimension().getDisplayColumnName();
                                criteriaValue = criteriaSumInsight.getCriteriaValue();
                            }
                            // Example: dimension display name Region and criteria value East give
                            // the title "Region - East".
                            String title = columnName + " - " + criteriaValue;
                            Map<String, TokenProperty> titleTokens = new LinkedHashMap<>();
                            titleTokens.put(title, new TokenProperty(true, "black"));
                            // The title takes the next line number, so the narration put just
                            // after it lands directly below.
                            lineToTokens.put(lineToTokens.size() + 1, titleTokens);
                        }
                        lineToTokens.put(lineToTokens.size() + 1, insight);
                    }
                    // Sum, seasonality, forecast, trend and criteria-sum insights never contribute
                    // a chart. Each qualifying insight overwrites chartJSON, so only the last
                    // one's chart reaches the output.
                    if (isVisualNarrationRequired && !(descriptiveID instanceof SumInsight || descriptiveID instanceof TimeSeriesSeasonalityInsight
                                || descriptiveID instanceof CriteriaTimeSeriesForecastInsight || descriptiveID instanceof CriteriaTimeSeriesSeasonalityInsight
                                || descriptiveID instanceof CriteriaTimeSeriesTrendInsight || descriptiveID instanceof CategoryTimeSeriesTrendInsight
                                || descriptiveID instanceof CriteriaSumInsight)) {
                        // getJSONObject throws JSONException if the pictorial JSON lacks
                        // pictorialval or chart. That exception propagates out of getQueryOutput.
                        pictorialJSON = visualizationEngine.getPictorialJSON();
                        chartJSON = pictorialJSON.getJSONObject("pictorialval").getJSONObject("chart");
                    }
                    // The last insight in the list becomes the output's insight data.
                    insightData=descriptiveID;
                }
            }
            else if (generalAnalysisQueryData.getComputationResult() != null) {
                // Only a CategoryCorrelation result is rendered here. Any other computation type
                // leaves the answer with no lines, chart or table.
                if (generalAnalysisQueryData.getComputationResult() instanceof CategoryCorrelation) {
                    CategoryCorrelation categoryCorrelation = (CategoryCorrelation) generalAnalysisQueryData.getComputationResult();
                    if (generalAnalysisConceptDetails.getOutputType() == OutputType.HOW_MANY) {
                        // HOW_MANY gets a single "Total : n" line counting the categories that
                        // pass the threshold.
                        Map<String, TokenProperty> correlationNarrationTokens = getCorrelationNarrationForCount(categoryCorrelation, generalAnalysisConceptDetails.getComplexQueryConceptCondition());
                        lineToTokens.put(lineToTokens.size() + 1, correlationNarrationTokens);
                    }
                    else {
                        // Every other output type, including null, gets the threshold-filtered
                        // table. The category dimension set in getCorrelationQueryData names its
                        // first column.
                        tableJSON = getCorrelationTable(categoryCorrelation, generalAnalysisQueryData.getCategoryDimension(),
                                generalAnalysisConceptDetails.getComplexQueryConceptCondition());
                    }
                }
            }
            else if(generalAnalysisQueryData.getJsonObject()!=null){
                Map<String, TokenProperty> line1Tokens = null;
                String insightSummary = generalAnalysisQueryData.getJsonObject().getString("insight_summary");
                // When the summary carries rows, the answer is returned as a table straight away
                // and no HTML line is built.
                if (generalAnalysisQueryData.getJsonObject().getJSONObject("insight_summary").has("rows")) {
                    // The table reply returned here carries only pictorial JSON, with no HTML
                    // response and no pictorial array.
                    return getComplexQueryOutputForTable(generalAnalysisQueryData.getJsonObject().getJSONObject("insight_summary"));
                }
                line1Tokens = new LinkedHashMap<>();
                // The summary is a single bold token.
                line1Tokens.put(insightSummary, new TokenProperty(true, "black"));
                // The summary text is the only line, so it always takes key 1.
                lineToTokens.put(1, line1Tokens);
            }
            // Output parts are always in the order html, then visual, then table. The visual and
            // table parts appear only when set above.
            JSONArray pictorialJSONArray = new JSONArray();
            // HTML is generated even when no line was added, so every answer on this path has an
            // html entry first.
            String response = HTMLResponse.generateHTMLResponse(lineToTokens, false);
            complexQueryOutput.setHtmlResponse(response);
            JSONObject htmlJSON = new JSONObject();
            htmlJSON.put("type", "html");
            htmlJSON.put("value", response);
            pictorialJSONArray.put(htmlJSON);
            // The chart comes only from the descriptive-insight loop. The correlation and summary
            // branches never set it.
            if(chartJSON!=null) {
                JSONObject visualJSON = new JSONObject();
                visualJSON.put("type", "visual");
                visualJSON.put("value", chartJSON);
                pictorialJSONArray.put(visualJSON);
            }
            if(tableJSON!=null) {
                JSONObject visualJSON = new JSONObject();
                visualJSON.put("type", "table");
                visualJSON.put("value", tableJSON);
                pictorialJSONArray.put(visualJSON);
            }
            // Both the array and the insight data are set on the output. The insight data stays
            // null when there were no insights.
            complexQueryOutput.setPictorialJSONArray(pictorialJSONArray);
            complexQueryOutput.setInsightData(insightData);
            return complexQueryOutput;
        }

    }
    /**
     * Builds the meta the chosen algorithm works on. Measures pass through untouched. For a null
     * algorithm the input is returned as is.
     */
    private ComplexQueryMeta getRefinedComplexQueryMeta(ComplexQueryMeta complexQueryMeta, String targetAlgorithm, ComplexQueryConceptCondition complexQueryConceptCondition){
        // Any exception, including a failed clone, returns the caller's meta. Flags already set on
        // its criteria in the loop below stay set.
        try {
            if (targetAlgorithm == null) {
                return complexQueryMeta;
            }
            // The measures array is reused by reference, not copied.
            Measure[] refinedMeasures = complexQueryMeta.getMeasures();
            // New lists hold the chosen dimensions and criteria, so the caller's arrays are never
            // reordered or shortened.
            ArrayList<Dimension> refinedDimensions = new ArrayList<>();
            ArrayList<Criteria> refinedCriteria = new ArrayList<>();
            Dimension targetDimension = null, dateDimension = null;
            Criteria responseFilterCriteria = null;
            // Dimensions keep their original order in the refined list.
            for (Dimension dimension : complexQueryMeta.getDimensions()) {
                // "Contribution" is matched exactly here, while the Outlier check in
                // getComplexQueryData ignores case.
                if (targetAlgorithm.equals("Contribution")) {
                    // For Contribution the dimension is kept if it is the only one, or if it is
                    // not a date. Example: [Order Date, Region] keeps only Region, while [Order
                    // Date] alone keeps Order Date. The target dimension is the last one kept.
                    boolean isContributionDimension = (complexQueryMeta.getDimensions().length == 1)      //single column
                            || (dimension.getColumnType() != ColumnType.DATE);                                    //non-date column
                    if (isContributionDimension) {
                        targetDimension = dimension;
                        refinedDimensions.add(dimension);
                    }
                } else {
                    // For every other algorithm all dimensions are kept, and only date dimensions
                    // are replaced by clones.
                    if (dimension.getColumnType() == ColumnType.DATE) {
                        // The date dimension is cloned so that the function changes below do not
                        // alter the caller's Dimension.
                        dateDimension = (Dimension) dimension.clone();
                        if (targetAlgorithm.equals("Correlation") && complexQueryConceptCondition.getPeriodicity() != null) {
                            // Example: Correlation with MONTHLY gives FULLDATE, and with YEARLY
                            // gives ABS_MONTH. A date criterion in the loop below can still
                            // replace it.
                            dateDimension.setFunction(getBestFunctionForPeriodicity(complexQueryConceptCondition.getPeriodicity()));
                        }
                        // With several date dimensions each is cloned and kept, but dateDimension
                        // ends up pointing at the last clone, which is the only one the criteria
                        // loop below can change.
                        refinedDimensions.add(dateDimension);
                    } else {
                        // Non-date dimensions are shared with the caller's meta, not cloned.
                        refinedDimensions.add(dimension);
                    }
                }
            }
            // The criteria flag is set here on the caller's objects, and again in
            // getComplexQueryData.
            for (Criteria criteria : complexQueryMeta.getCriteria()) {
                criteria.setZiaCriteria(true);
                // This loop runs after the dimension loop, so a date criterion's type overrides
                // the periodicity-based function set above. With several date criteria, the last
                // one wins. Example: a YEAR criterion sets ABS_MONTH.
                if (targetAlgorithm.equals("Correlation") && dateDimension != null && criteria.getColumnType() == ColumnType.DATE) {
                        dateDimension.setFunction(getBestFunctionForCriteriaType(criteria.getCriteriaType()));
                        // For Correlation, date criteria remain filters as well. They only also
                        // choose the date function.
                        refinedCriteria.add(criteria);
                }
                // For Contribution, a criterion on the target column, or one without metadata,
                // becomes the response filter instead of narrowing the data. The percentages are
                // then computed over all categories and the filter only selects which categories
                // are reported. If several criteria match, the last one is the filter. When no
                // target dimension was found, every criterion matches here.
                else if (targetAlgorithm.equals("Contribution") && (targetDimension == null
                        || criteria.getMetaDataInformation() == null
                        || Objects.equals(criteria.getMetaDataInformation().getColumnID(), targetDimension.getColumnID()))) {
                    // The filter is not added to the refined criteria, so it never reaches the
                    // computation. getQueryOutput uses it only when building the Contribution
                    // table or sentences.
                    responseFilterCriteria = criteria;
                } else {
                    // Everything else is kept as a filter, including every criterion for
                    // algorithms other than Correlation and Contribution.
                    refinedCriteria.add(criteria);
                }
            }
            // The refined meta is a fresh object built from the lists above.
            ComplexQueryMeta refinedComplexQueryMeta = new ComplexQueryMeta(refinedMeasures, refinedDimensions.toArray(new Dimension[0]), refinedCriteria.toArray(new Criteria[0]));
            // Target dimension and response filter stay null for every algorithm except
            // Contribution.
            refinedComplexQueryMeta.setTargetDimension(targetDimension);
            refinedComplexQueryMeta.setResponseFilterCriteria(responseFilterCriteria);
            return refinedComplexQueryMeta;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error in refining complex query meta", e);
            // The caller continues with the original meta, its dimensions and criteria not
            // narrowed by algorithm.
            return complexQueryMeta;
        }
    }
    /**
     * Converts a summary JSON holding "columns" and "rows" arrays into a TABLE response. Cells are
     * matched to columns by position, and rows with no cells are skipped. A row with fewer cells
     * than columns throws IndexOutOfBoundsException, and extra cells are ignored.
     */
    private ComplexQueryOutput getComplexQueryOutputForTable(JSONObject jsonObject){
        // Used when the insight summary carries rows. The summary object's columns and rows arrays
        // are read directly.
        ComplexQueryOutput complexQueryOutput = new CorrelationQueryOutput();
        List<ColumnHeader> columnHeaders=new ArrayList<ColumnHeader>();
        // Column names come from each entry's toString, and every column is declared PLAIN
        // whatever its content.
        JSONArray columnsArray=jsonObject.getJSONArray("columns");
        for (Object s : columnsArray) {
            columnHeaders.add(new ColumnHeader(s.toString(), "PLAIN"));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        List<String> rowDetails = new ArrayList<String>();
        // These initial values are replaced on every pass of the loop, and each row gets a fresh
        // list and map.
        Map<String, Object> row1 = new LinkedHashMap<String, Object>();
        JSONArray rowsArray=jsonObject.getJSONArray("rows");
        for(Object array : rowsArray){
            rowDetails = new ArrayList<String>();
            row1 = new LinkedHashMap<String, Object>();
            // Each rows entry must itself be a JSON array. Any other value fails this cast.
            JSONArray row=(JSONArray) array;
            for (Object rowElement : row) {
                // Cells become strings through toString, so a numeric cell 12.5 is stored as
                // "12.5".
                rowDetails.add(rowElement.toString());
            }
            if (rowDetails.size() > 0) {
                for (int i = 0; i <columnHeaders.size(); i++) {
                    // Row maps are keyed by column name, so two columns with the same name
                    // collapse into one cell holding the later value.
                    row1.put(columnHeaders.get(i).getName(), rowDetails.get(i));
                }
                rows.add(row1);
            }
        }
        JSONObject tableResponse = TableResponse.generateJSONOutput(columnHeaders, rows);
        JSONObject tableAndBarJson = new JSONObject();
        tableAndBarJson.put(VizType.TABLE.name(), tableResponse);
        // Only the pictorial JSON is set, under the TABLE key. No HTML response and no pictorial
        // array are added.
        complexQueryOutput.setPictorialJSON(tableAndBarJson);
        return complexQueryOutput;
    }
    /**
     * Builds a two-column Metrics/value table. Only SumInsight entries produce rows, each with the
     * joined label tokens and prefix + value + suffix.
     */
    private ComplexQueryOutput getDefaultComplexQueryOutput(DescriptiveInsights descriptiveInsights){
        // The output shape matches the summary-table reply above: a TABLE entry in the pictorial
        // JSON and nothing else.
        ComplexQueryOutput complexQueryOutput = new CorrelationQueryOutput();
        List<ColumnHeader> columnHeaders=new ArrayList<ColumnHeader>();
        columnHeaders.add(new ColumnHeader("Metrics", "PLAIN"));
        columnHeaders.add(new ColumnHeader("value", "PLAIN"));
        List<Map<String, Object>> rows = new ArrayList<>();
        List<String> rowDetails = new ArrayList<String>();
        Map<String, Object> row1 = new LinkedHashMap<String, Object>();
        for (InsightData descriptiveID : descriptiveInsights.getInsightData()) {
            rowDetails = new ArrayList<String>();
            row1 = new LinkedHashMap<String, Object>();
            // The pictorial JSON is requested for every insight, even though only SumInsight
            // entries are read.
            VisualizationEngine visualizationEngine = new VisualizationEngine(descriptiveID);
            JSONObject jsonObject = visualizationEngine.getPictorialJSON();
            if (descriptiveID instanceof SumInsight) {
                // The path read is pictorialval, widget, sum, primaryValue. Each getJSONObject
                // throws JSONException if a level is missing.
                JSONObject widgetJSON = jsonObject.getJSONObject("pictorialval").getJSONObject("widget");
                JSONObject sumJSON = widgetJSON.getJSONObject("sum").getJSONObject("primaryValue");
                JSONArray labelArray = sumJSON.getJSONObject("label").getJSONArray("value");
                StringBuilder labelBuilder = new StringBuilder();
                for (int i = 0; i < labelArray.length(); i++) {
                    // Label tokens are joined with no separator, as in the narration code of
                    // getQueryOutput.
                    labelBuilder.append(labelArray.getJSONObject(i).getString("token"));
                }
                JSONObject dataObject = sumJSON.getJSONObject("data");
                // optString falls back to an empty string, so a missing prefix or suffix simply
                // drops out. Example: prefix "$", value "120" and no suffix give "$120".
                String prefix = dataObject.optString("prefix", "");
                String value = dataObject.optString("value", "");
                String suffix = dataObject.optString("suffix", "");
                rowDetails.add(labelBuilder.toString());
                rowDetails.add(prefix + value + suffix);
            }
            // Non-Sum insights leave the list empty and are skipped.
            if (rowDetails.size() > 0) {
                for (int i = 0; i < columnHeaders.size(); i++) {
                    row1.put(columnHeaders.get(i).getName(), rowDetails.get(i));
                }
                rows.add(row1);
            }
        }
        JSONObject tableResponse = TableResponse.generateJSONOutput(columnHeaders, rows);
        JSONObject tableAndBarJson = new JSONObject();
        tableAndBarJson.put(VizType.TABLE.name(), tableResponse);
        complexQueryOutput.setPictorialJSON(tableAndBarJson);
        return complexQueryOutput;
    }
    /**
     * Maps an algorithm name to a single insight config built over the given columns. Names must
     * match exactly, including case and spacing.
     */
    private DescriptiveIC[] getAppropriateInsightConfigForAlgorithm(String algorithm, InsightDimension[] insightDimensions, InsightMeasure[] insightMeasures, InsightCriteria[] insightCriteria){
        if (algorithm != null) {
            // Every case adds exactly one config, so the result has one element for a known name
            // and none for an unknown one.
            ArrayList<DescriptiveIC> descriptiveICS = new ArrayList<DescriptiveIC>();
            // A single InsightMeta carries all dimensions, measures and criteria, and the chosen
            // config receives it whole.
            InsightMeta insightMeta = new InsightMeta();
            insightMeta.setDimensions(insightDimensions);
            insightMeta.setMeasures(insightMeasures);
            insightMeta.setCriteria(insightCriteria);
            // A switch on String uses equals, so "sum" or "Sum " match nothing and fall through to
            // default.
            switch (algorithm) {
                case "Min & Max":
                    descriptiveICS.add(new PeakAndValleyInsightConfig(insightMeta));
                    break;
                case "Category Min & Max":
                    descriptiveICS.add(new DimMinMaxInsightConfig(insightMeta));
                    break;
                case "Sum":
                    descriptiveICS.add(new SumInsightConfig(insightMeta));
                    break;
                case "Category Sum":
                    descriptiveICS.add(new CriteriaSumInsightConfig(insightMeta));
                    break;
                // Pareto and Contribution are served by the same insight config.
                case "Pareto":
                case "Contribution":
                    descriptiveICS.add(new ParetoAnalysisInsightConfig(insightMeta));
                    break;
                case "Time-over-Time":
                    descriptiveICS.add(new TimeOverTimeInsightConfig(insightMeta));
                    break;
                case "Change Over Recent Period":
                    descriptiveICS.add(new PercentChangeRecentPeriodInsightConfig(insightMeta));
                    break;
                case "Change Over Period":
                    descriptiveICS.add(new PercentChangeOverTimeInsightConfig(insightMeta));
                    break;
                case "Correlation":
                    descriptiveICS.add(new MeasureCorrelationInsightConfig(insightMeta));
                    break;
                case "Category Correlation":
                    descriptiveICS.add(new CategoryCorrelationInsightConfig(insightMeta));
                    break;
                case "Forecast":
                    // Every time-series config (forecast, seasonality, outlier) uses the DEFAULT
                    // API implementation, and both trend configs use the ZLABS scope. Keep the
                    // category and plain variants in step.
                    ForecastInsightConfig forecastInsightConfig = new ForecastInsightConfig(insightMeta);
                    forecastInsightConfig.setApiImplementation(TimeSeriesAPIImplementation.DEFAULT);
                    descriptiveICS.add(forecastInsightConfig);
                    break;
                case "Category Forecast":
                    CriteriaForecastInsightConfig criteriaForecastInsightConfig = new CriteriaForecastInsightConfig(insightMeta);
                    criteriaForecastInsightConfig.setApiImplementation(TimeSeriesAPIImplementation.DEFAULT);
                    descriptiveICS.add(criteriaForecastInsightConfig);
                    break;
                case "Seasonality":
                    SeasonalityInsightConfig seasonalityInsightConfig = new SeasonalityInsightConfig(insightMeta);
                    seasonalityInsightConfig.setApiImplementation(TimeSeriesAPIImplementation.DEFAULT);
                    descriptiveICS.add(seasonalityInsightConfig);
                    break;
                case "Category Seasonality":
                    CriteriaSeasonalityInsightConfig criteriaSeasonalityInsightConfig = new CriteriaSeasonalityInsightConfig(insightMeta);
                    criteriaSeasonalityInsightConfig.setApiImplementation(TimeSeriesAPIImplementation.DEFAULT);
                    descriptiveICS.add(criteriaSeasonalityInsightConfig);
                    break;
                case "Trend":
                    TrendInsightConfig trendInsightConfig = new TrendInsightConfig(insightMeta);
                    trendInsightConfig.setTrendConfiguration(new TrendConfiguration(TrendConfiguration.TrendScope.ZLABS));
                    descriptiveICS.add(trendInsightConfig);
                    break;
                case "Category Trend":
                    CriteriaTrendInsightConfig criteriaTrendInsightConfig = new CriteriaTrendInsightConfig(insightMeta);
                    criteriaTrendInsightConfig.setTrendConfiguration(new TrendConfiguration(TrendConfiguration.TrendScope.ZLABS));
                    descriptiveICS.add(criteriaTrendInsightConfig);
                    break;
                case "Outlier":
                    TimeSeriesOutlierInsightConfig outlierInsightConfig = new TimeSeriesOutlierInsightConfig(insightMeta);
                    outlierInsightConfig.setApiImplementation(TimeSeriesAPIImplementation.DEFAULT);
                    descriptiveICS.add(outlierInsightConfig);
                    break;
                case "Category Outlier":
                    CriteriaTSOutlierInsightConfig criteriaTSOutlierInsightConfig = new CriteriaTSOutlierInsightConfig(insightMeta);
                    criteriaTSOutlierInsightConfig.setApiImplementation(TimeSeriesAPIImplementation.DEFAULT);
                    descriptiveICS.add(criteriaTSOutlierInsightConfig);
                    break;
                default:
                    break;
            }
            return descriptiveICS.toArray(new DescriptiveIC[0]);
        }
        return null;
    }
    /**
     * Computes outliers for the first measure over the date dimension. The result is a
     * CategoryOutliers when a non-date dimension has no focused value or a periodicity is given.
     * Otherwise it is a single Outliers series. A failed validation returns a result with no
     * computation and the error index set.
     */
    public GeneralAnalysisQueryData getOutlierComplexQueryData(ComplexQueryMeta complexQueryMeta, GeneralAnalysisConceptDetails outlierConceptDetails,
            ComplexQueryProcessorConfiguration complexQueryProcessorConfiguration) throws Exception {
        // The codes are 0 for success, 1 for no meta, 2 for no measures and 3 for no date
        // dimension. getOutlierQueryOutput turns non-zero codes into messages.
        Integer validationIndex = validate(complexQueryMeta);
        GeneralAnalysisQueryData outlierQueryData;
        // Zero is the only code that runs a computation. Codes 1 to 3 go to the else branch.
        if (validationIndex == 0) {
            // Only the first measure is analysed. Any others are ignored.
            Measure measure = complexQueryMeta.getMeasures()[0];
            // Both start null and are filled by the loop below. Validation has already made sure
            // that a date dimension exists.
            Dimension dateDimension = null, nonDateDimension = null;
            // A fresh configuration is built for each call. The category path below may add a
            // period to it before it goes to the engine.
            OutlierConfiguration outlierConfiguration = new OutlierConfiguration();
            outlierConfiguration.setApiImplementation(TimeSeriesAPIImplementation.DEFAULT);
            // If there are several dimensions of a kind, the last one wins. Both are cloned so
            // function changes stay local.
            for (Dimension dimension : complexQueryMeta.getDimensions()) {
                if (dimension.getColumnType() == ColumnType.DATE) {
                    dateDimension = (Dimension) dimension.clone();
                } else {
                    nonDateDimension = (Dimension) dimension.clone();
                }
            }
            // The measure is converted to its insight form first and then to the computation form
            // the engine takes.
            ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(InsightColumnUtil.getInsightMeasure(measure));
            // Converted from the clone, so the caller's own Dimension is not the object handed on.
            ComputationDimension dateDim = ComputationEngineConversion.convertInsightDimToComputationDim(InsightColumnUtil.getInsightDimension(dateDimension));
            // Each criterion is flagged and converted one by one. The original Criteria array is
            // kept too and stored on the result.
            List<ComputationCriteria> computationCriteriaList = new LinkedList<ComputationCriteria>();
            Criteria[] criterias = complexQueryMeta.getCriteria();
            for (Criteria criteria : criterias) {
                criteria.setZiaCriteria(true);
                computationCriteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(
                        InsightColumnUtil.getInsightCriteria(criteria, complexQueryProcessorConfiguration.getTimeZone())));
            }
            // The array is sized to the list length, so toArray fills it in place.
            ComputationCriteria[] filterCriteria = computationCriteriaList.toArray(new ComputationCriteria[computationCriteriaList.size()]);
            List<ComputationCriteria> refinedCriteria = new ArrayList<>();
            List<ComputationCriteria> dateCriteria = new ArrayList<>();
            // segregating date criteria from other criteria
            if (filterCriteria != null && filterCriteria.length > 0) {
                for (ComputationCriteria computationCriteria : filterCriteria) {
                    // This ColumnType is the computation engine's enum, written out in full
                    // because the imported ColumnType belongs to a different package.
                    if (computationCriteria.getColumnType() == com.zoho.nlp.computationengine.data.ColumnType.DATE) {
                            // date criteria are kept when drilled down or when the output type is WHAT
                            if (outlierConceptDetails.getComplexQueryConceptCondition().isDrilledDown() || outlierConceptDetails.getOutputType() == OutputType.WHAT) {
                                refinedCriteria.add(computationCriteria);
                            }
                        // Every date criterion is collected here, whether or not it was kept
                        // above. The list is used only to choose the date function for a
                        // drill-down.
                        dateCriteria.add(computationCriteria);
                    } else {
                        // Non-date criteria are always kept as filters.
                        refinedCriteria.add(computationCriteria);
                    }
                }
            }
            // checking whether a date dimension is present
            if (dateDim == null) {
                // With no converted date dimension, the measure function is forced to ACTUAL.
                computationMeasure.setFunction(Function.ACTUAL);
            } else if (outlierConceptDetails.getComplexQueryConceptCondition().isDrilledDown() && !dateCriteria.isEmpty()) {
                // On a drill-down the granularity comes from the first date criterion. It is one
                // step finer than the filter: a YEAR filter is analysed by ABS_MONTH, an
                // ABS_QUARTER filter by ABS_WEEK.
                dateDim.setFunction(getBestComputationFunctionForCriteriaType(dateCriteria.get(0).getCriteriaType()));
            }
            // Stays null unless the category path below sets it, so the single-series call further
            // down always passes a null category.
            ComputationDimension categoryDimension = null;
            // The category path runs when a non-date dimension exists and no single value is
            // focused, or whenever a periodicity is asked for, even without a non-date dimension.
            if ((nonDateDimension != null && outlierConceptDetails.getComplexQueryConceptCondition().getFocused_String()==null) || outlierConceptDetails.getComplexQueryConceptCondition().getPeriodicity()!=null) {
                // Stays null when only a periodicity led here. The engine then receives no
                // non-date dimension.
                ComputationDimension nonDateDim = null;
                String[] categoryValues = null;
                if (nonDateDimension != null) {
                    nonDateDim = ComputationEngineConversion.convertInsightDimToComputationDim(InsightColumnUtil.getInsightDimension(nonDateDimension));
                    categoryDimension = nonDateDim;
                    // The third and fourth arguments are null here, whereas the correlation path
                    // passes its criteria and engine configuration in those positions. This
                    // TopDataFinderParams and the CategoryConfiguration below receive the same
                    // RAZUtil category value.
                    TopDataFinderParams topDataFinderParams = new TopDataFinderParams(computationMeasure, nonDateDim, null, null, RAZUtil.getComplexQueryCategoryValue(), InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
                    // The literal text "null" counts as no focused value. A real focused value
                    // limits the categories to that one. Otherwise the engine supplies the top
                    // categories for the measure.
                    if (!Objects.equals(outlierConceptDetails.getComplexQueryConceptCondition().getFocused_String(), "null") && outlierConceptDetails.getComplexQueryConceptCondition().getFocused_String()!=null) {
                        // Example: focused value "West" makes the category list ["West"], so only
                        // that category is analysed.
                        categoryValues = new String[]{outlierConceptDetails.getComplexQueryConceptCondition().getFocused_String()};
                    } else {
                        // Asks the engine for the top values of this dimension as ranked by the
                        // measure.
                        categoryValues = complexQueryProcessorConfiguration.getComputationEngine().getTopDataGroupByDimension(topDataFinderParams);
                    }
                }
                // Runs only when a periodicity was requested. A category run entered through a
                // non-date dimension without periodicity keeps the function from the drill-down
                // step or the dimension's own.
                if (outlierConceptDetails.getComplexQueryConceptCondition().getPeriodicity() != null) {
                    // On a drill-down the function chosen from the date criterion by
                    // getBestComputationFunctionForCriteriaType above is kept. Otherwise the
                    // periodicity sets it, for example YEARLY gives ABS_MONTH.
                    if (!outlierConceptDetails.getComplexQueryConceptCondition().isDrilledDown()) {
                        dateDim.setFunction(getBestComputationFunctionForPeriodicity(outlierConceptDetails.getComplexQueryConceptCondition().getPeriodicity()));
                    }
                    // The period follows the periodicity one for one, for example MONTHLY gives
                    // ABS_MONTH.
                    outlierConfiguration.setPeriod(getOutlierPeriodConfiguration(outlierConceptDetails.getComplexQueryConceptCondition().getPeriodicity()));
                }
                // With only a periodicity and no non-date dimension, both the category dimension
                // and the value list are null here.
                CategoryConfiguration categoryConfiguration = new CategoryConfiguration(categoryDimension, categoryValues, RAZUtil.getComplexQueryCategoryValue(), true);
                // Only the refined criteria are sent, so date filters are dropped unless the
                // question was drilled down or asks WHAT.
                CategoryOutlierParams categoryOutlierParams = new CategoryOutlierParams(computationMeasure, dateDim, nonDateDim, refinedCriteria.toArray(new ComputationCriteria[0]), complexQueryProcessorConfiguration.getCeConfiguration(),
                        categoryConfiguration, outlierConfiguration);
                // The engine returns per-category outlier series. getOutlierQueryOutput and
                // getSimpleResponse read them through getCategoryOutliersZlabsMap.
                CategoryOutliers categoryOutliers = complexQueryProcessorConfiguration.getComputationEngine().getDateWiseOutlier(categoryOutlierParams);
                GeneralAnalysisQueryData outlierQueryData1 = new GeneralAnalysisQueryData(categoryOutliers);
                outlierQueryData1.setMeasure(measure);
                // getSimpleResponse formats anomaly dates with this stored dimension's function
                // when it compares them with the focused date.
                outlierQueryData1.setDateDimension(dateDimension);
                // The full criteria array, date filters included, is kept on the result.
                outlierQueryData1.setCriteria(criterias);
                // With a periodicity the categories are periods, so the date dimension is reported
                // as the category column.
                if (outlierConceptDetails.getComplexQueryConceptCondition().getPeriodicity() != null) {
                    // Example: a YEARLY question reports the date column as the "category" that
                    // the outlier table names.
                    outlierQueryData1.setCategoryDimension(dateDimension);
                } else {
                    outlierQueryData1.setCategoryDimension(nonDateDimension);
                }
                return outlierQueryData1;
            }
            // The single-series path is reached when there is no periodicity and either there is
            // no non-date dimension or a focused value is set.
            OutlierParams outlierParams = new OutlierParams(computationMeasure, dateDim, categoryDimension, refinedCriteria.toArray(new ComputationCriteria[refinedCriteria.size()]), complexQueryProcessorConfiguration.getCeConfiguration(), outlierConfiguration);
            // A plain Outliers result. getQueryOutput recognises it by type and routes it to the
            // outlier rendering.
            Outliers outliers = complexQueryProcessorConfiguration.getComputationEngine().getOutlier(outlierParams);
            if (outlierConceptDetails.getComplexQueryConceptCondition().getPeriodicity() != null) {
                if (!outlierConceptDetails.getComplexQueryConceptCondition().isDrilledDown()) {
                    dateDim.setFunction(getBestComputationFunctionForPeriodicity(outlierConceptDetails.getComplexQueryConceptCondition().getPeriodicity()));
                }
                outlierConfiguration.setPeriod(getOutlierPeriodConfiguration(outlierConceptDetails.getComplexQueryConceptCondition().getPeriodicity()));
            }
            // The measure, the date clone and all criteria travel with the result for the reply
            // builders.
            outlierQueryData = new GeneralAnalysisQueryData(outliers);
            outlierQueryData.setMeasure(measure);
            outlierQueryData.setDateDimension(dateDimension);
            outlierQueryData.setCriteria(criterias);
        } else {
            // The cast selects the Outliers constructor overload, and the computation result
            // itself stays null.
            outlierQueryData = new GeneralAnalysisQueryData((Outliers) null);
            // The first measure and the first dimension are kept when present. Each is null
            // otherwise, for example when the meta itself is null.
            outlierQueryData.setMeasure(complexQueryMeta != null && complexQueryMeta.getMeasures() != null && complexQueryMeta.getMeasures().length > 0
                    ? complexQueryMeta.getMeasures()[0] : null);
            outlierQueryData.setCategoryDimension(complexQueryMeta != null && complexQueryMeta.getDimensions() != null && complexQueryMeta.getDimensions().length > 0
                    ? complexQueryMeta.getDimensions()[0] : null);
            // This non-zero index is what makes getQueryOutput route the object to the validation
            // message.
            outlierQueryData.setErrorMessageIndex(validationIndex);
        }
        return outlierQueryData;
    }
    /**
     * Renders an outlier result. Validation errors come first, then a fixed "0 Outliers" message,
     * then a sentence for BOOLEAN, HOW_MANY or a missing output type, and otherwise a table and
     * chart.
     */
    public ComplexQueryOutput getOutlierQueryOutput(ComplexQueryConceptDetails outlierComplexConceptDetails,
                                                    ComplexQueryData complexQueryData, ComplexQueryProcessorConfiguration complexQueryProcessorConfiguration) throws NLPException {
        // Both casts assume objects produced by this processor's earlier stages.
        GeneralAnalysisConceptDetails outlierConceptDetails = (GeneralAnalysisConceptDetails) outlierComplexConceptDetails;
        GeneralAnalysisQueryData generalAnalysisQueryData = (GeneralAnalysisQueryData) complexQueryData;
        ComplexQueryOutput complexQueryOutput = new OutlierQueryOutput();
        // Stays false unless a check below finds nothing to report. A result of any other type
        // never sets it.
        boolean isNoOutlier = false;
        Outliers outliers;
        // A null index and 0 both mean validation passed.
        if (complexQueryData.getErrorMessageIndex() != null && complexQueryData.getErrorMessageIndex() != 0) {
            // Codes 1, 2 and 3 each map to one fixed sentence. The reply has an HTML response but
            // no pictorial array.
            String errorResponse = getValidationErrorResponse(complexQueryData.getErrorMessageIndex());
            complexQueryOutput.setHtmlResponse(errorResponse);
            return complexQueryOutput;
        }
        if (complexQueryData.getComputationResult() instanceof Outliers) {
            outliers = (Outliers) complexQueryData.getComputationResult();
            // Both counts are taken up front, and the deviation decides which ones matter.
            int lowerAnomaliesSize = outliers.getLowerAnomalies().size();
            int upperAnomaliesSize = outliers.getUpperAnomalies().size();
            // Only the side the question asks about counts. Example: with POSITIVE deviation, 0
            // upper and 3 lower anomalies still gives the "0 Outliers" reply.
            if (outlierConceptDetails.getComplexQueryConceptCondition().getDeviation() == null) {
                // Without a deviation, the reply is "0 Outliers" only if both sides are empty.
                if ((lowerAnomaliesSize + upperAnomaliesSize) == 0) {
                    isNoOutlier = true;
                }
            } else if (outlierConceptDetails.getComplexQueryConceptCondition().getDeviation().equals(Deviation.POSITIVE) && upperAnomaliesSize == 0
                    || outlierConceptDetails.getComplexQueryConceptCondition().getDeviation().equals(Deviation.NEGATIVE) && lowerAnomaliesSize == 0) {
                isNoOutlier = true;
            }
        } else if (complexQueryData.getComputationResult() instanceof CategoryOutliers) {
            CategoryOutliers categoryOutliers = (CategoryOutliers) complexQueryData.getComputationResult();
            // For categories the deviation is not consulted. Any category with an anomaly on
            // either side means there are outliers.
            ArrayList<Map.Entry<String, Outliers>> entries = new ArrayList<>(categoryOutliers.getCategoryOutliersZlabsMap().entrySet());
            // Starts true and is cleared by the first category with any anomaly, so a map with no
            // categories also gives "0 Outliers".
            isNoOutlier = true;
            for (Map.Entry<String, Outliers> entry : entries) {
                if (!(entry.getValue().getLowerAnomalies().isEmpty() && entry.getValue().getUpperAnomalies().isEmpty())) {
                    isNoOutlier = false;
                    break;
                }
            }
        }

        if (isNoOutlier) {
            // The no-outlier reply is returned as HTML only, with no pictorial array.
            String html = getNoOutlierResponse();
            complexQueryOutput.setHtmlResponse(html);
            return complexQueryOutput;
        }
        // A null output type is answered like BOOLEAN or HOW_MANY, with a single HTML sentence.
        if (outlierConceptDetails.getOutputType() == OutputType.BOOLEAN || outlierConceptDetails.getOutputType() == OutputType.HOW_MANY || outlierConceptDetails.getOutputType() == null) {
            // The sentence becomes the single html entry, and no table or chart is produced for
            // these output types.
            String html = getSimpleResponse(outlierConceptDetails, generalAnalysisQueryData);
            JSONObject htmlJSON = new JSONObject();
            htmlJSON.put("type", "html");
            htmlJSON.put("value", html);
            JSONArray pictorialJSONArray = new JSONArray();
            pictorialJSONArray.put(htmlJSON);
            complexQueryOutput.setPictorialJSONArray(pictorialJSONArray);
            return complexQueryOutput;
        } else {
            JSONObject pictorialJSON = null, chartJSON = null;
            // The table is built first and placed both under TABLE in the pictorial JSON and as
            // the first entry of the pictorial array.
            JSONObject tableResponse = getOutlierTableResponse(outlierConceptDetails, generalAnalysisQueryData, complexQueryProcessorConfiguration);
            // Bar Json sample
            final String sampleBarJSONString = "{\"seriesdata\":{\"chartdata\":[{\"type\":\"BAR\",\"seriesindex\":0,\"data\":[[[\"Delivery Truck\",0.38],[\"Express Air\",0.78],[\"Regular Air\",0.9]]]}]},\"metadata\":{\"axes\":{\"x\":[0],\"y\":[[1]]},\"columns\":[{\"dataindex\":0,\"columnname\":\"Ship Mode\",\"datatype\":\"ordinal\",\"ordinal\":{}},{\"dataindex\":1,\"columnname\":\"correlation co-eff\",\"datatype\":\"numeric\",\"numeric\":{}}]},\"highlighters\":{\"axes\":{\"x\":{\"showticklabel\":true,\"showdatalabel\":true}}},\"visualType\":\"BAR\",\"visualSubType\":\"SINGLE_SERIES_VERTICAL\"}";
            JSONObject barJSONObject = new JSONObject(sampleBarJSONString); // Sample
            // The BAR entry is parsed from the constant string above, so it is the same for every
            // query. Only the TABLE entry reflects the computed outliers.
            JSONObject tableAndBarJson = new JSONObject();
            tableAndBarJson.put(VizType.BAR.name(), barJSONObject);
            tableAndBarJson.put(VizType.TABLE.name(), tableResponse);
            complexQueryOutput.setPictorialJSON(tableAndBarJson);
            DescriptiveInsights descriptiveInsights = generalAnalysisQueryData.getDescriptiveInsights();
            // The chart comes from the first descriptive insight. The outlier result must
            // therefore carry insights with at least one entry, which getComplexQueryData attaches
            // through the generic insight branch.
            VisualizationEngine visualizationEngine = new VisualizationEngine(descriptiveInsights.getInsightData()[0]);
            // getJSONObject throws JSONException when the pictorial JSON lacks pictorialval or
            // chart.
            pictorialJSON= visualizationEngine.getPictorialJSON();
            chartJSON= pictorialJSON.getJSONObject("pictorialval").getJSONObject("chart");
            JSONObject tableJSON = new JSONObject();
            tableJSON.put("type", "table");
            tableJSON.put("value", tableResponse);
            JSONArray pictorialJSONArray = new JSONArray();
            // The order here is table, then visual, unlike getQueryOutput, where the visual entry
            // precedes the table.
            pictorialJSONArray.put(tableJSON);
            if(chartJSON!=null) {
                JSONObject visualJSON = new JSONObject();
                visualJSON.put("type", "visual");
                visualJSON.put("value", chartJSON);
                pictorialJSONArray.put(visualJSON);
            }
            complexQueryOutput.setPictorialJSONArray(pictorialJSONArray);
            return complexQueryOutput;
        }
    }
    /**
     * Builds the one-line answer for BOOLEAN and HOW_MANY outlier questions. A drill-down asks
     * whether anomalies exist at all. Otherwise the question is whether the focused date (and, for
     * categories, the focused value) is an anomaly.
     */
    private String getSimpleResponse(GeneralAnalysisConceptDetails outlierConceptDetails, GeneralAnalysisQueryData outlierQueryData) throws NLPException {
        // Every reply is a single line, built in line1Tokens and rendered at the end.
        Map<Integer, Map<String, TokenProperty>> lineToTokens = new LinkedHashMap<>();
        Map<String, TokenProperty> line1Tokens = new LinkedHashMap<>();
        if (outlierQueryData.getComputationResult() instanceof Outliers) {
            Outliers outliers = (Outliers) outlierQueryData.getComputationResult();
            // BOOLEAN answers yes or no. The else branch further down counts anomalies and also
            // serves a null output type, which getOutlierQueryOutput sends here.
            if (outlierConceptDetails.getOutputType() == OutputType.BOOLEAN) {
                // With a deviation, only anomalies on that side are considered.
                if (outlierConceptDetails.getComplexQueryConceptCondition().getDeviation() != null) {
                    // Drilled down: the question is whether the chosen side has any anomaly at
                    // all, with no date comparison.
                    if (outlierConceptDetails.getComplexQueryConceptCondition().isDrilledDown()) {
                        if (outlierConceptDetails.getComplexQueryConceptCondition().getDeviation() == Deviation.POSITIVE) {
                            if (!outliers.getUpperAnomalies().isEmpty()) {
                                line1Tokens.put("Yes. Upper anomaly is present", new TokenProperty(true, "black"));
                            } else {
                                line1Tokens.put("No it doesn't have any upper outlier", new TokenProperty(false, "black"));
                            }
                        }
                        // A separate if rather than else, but a deviation holds one value, so at
                        // most one of the two blocks adds a line.
                        if (outlierConceptDetails.getComplexQueryConceptCondition().getDeviation() == Deviation.NEGATIVE) {
                            if (!outliers.getLowerAnomalies().isEmpty()) {
                                line1Tokens.put("Yes it has a lower anomaly(s)", new TokenProperty(true, "black"));
                            } else {
                                line1Tokens.put("No it doesn't have any lower outlier", new TokenProperty(false, "black"));
                            }
                        }
                    } else {
                        // Not drilled down: the focused date must match one of the two anomalies
                        // that selectAnomalies keeps on the chosen side.
                        if (outlierConceptDetails.getComplexQueryConceptCondition().getDeviation() == Deviation.POSITIVE) {
                            Outlier[] upperOutliers = selectAnomalies(outliers.getUpperAnomalies());
                            // Only the two anomalies chosen by selectAnomalies are compared with
                            // the focused date. Each date is formatted with the date dimension's
                            // function before the string comparison, so the focused date must use
                            // the same format.
                            boolean isUpperAnomaly = false;
                            // Example: with upper anomalies in three months, a focused date that
                            // matches the second-ranked one gives yes, while one matching only the
                            // third-ranked one gives no.
                            for (Outlier upperOutlier : upperOutliers) {
                                if (ComputationUtil.getFormattedDateFromMillisecond(upperOutlier.getDateTime(), outlierQueryData.getDateDimension().getFunction())
                                        .equals(outlierConceptDetails.getComplexQueryConceptCondition().getFocused_Date())) {
                                    line1Tokens.put("Yes, it is an upper anomaly", new TokenProperty(true, "black"));
                                    isUpperAnomaly = true;
                                    break;
                                }
                            }
                            if (!isUpperAnomaly) {
                                line1Tokens.put("No, it is not an upper anomaly", new TokenProperty(true, "black"));
                            }
                        } else {
                            // This else covers NEGATIVE and any other non-null deviation.
                            Outlier[] lowerOutliers = selectAnomalies(outliers.getLowerAnomalies());
                            boolean isLowerAnomaly = false;
                            for (Outlier lowerOutlier : lowerOutliers) {
                                if (ComputationUtil.getFormattedDateFromMillisecond(lowerOutlier.getDateTime(), outlierQueryData.getDateDimension().getFunction())
                                        .equals(outlierConceptDetails.getComplexQueryConceptCondition().getFocused_Date())) {
                                    line1Tokens.put("Yes, it is a lower anomaly", new TokenProperty(true, "black"));
                                    isLowerAnomaly = true;
                                    break;
                                }
                            }
                            if (!isLowerAnomaly) {
                                line1Tokens.put("No, it is not a lower anomaly", new TokenProperty(true, "black"));
                            }
                        }
                    }
                } else {
                    // No deviation and drilled down: an anomaly on either side counts.
                    if (outlierConceptDetails.getComplexQueryConceptCondition().isDrilledDown()) {
                        if (outliers.getLowerAnomalies().isEmpty() && outliers.getUpperAnomalies().isEmpty()) {
                            line1Tokens.put("No it doesn't have any outlier", new TokenProperty(false, "black"));
                        } else {
                            line1Tokens.put("Yes it has an outlier(s)", new TokenProperty(true, "black"));
                        }
                    } else {
                        // Both sides are narrowed to their top two before the focused date is
                        // compared.
                        Outlier[] upperOutliers = selectAnomalies(outliers.getUpperAnomalies());
                        Outlier[] lowerOutliers = selectAnomalies(outliers.getLowerAnomalies());
                        boolean isOutlierPresent = false;
                        // Upper anomalies are checked first. Lower ones are looked at only when no
                        // upper anomaly matched the focused date.
                        for (Outlier upperOutlier : upperOutliers) {
                            if (ComputationUtil.getFormattedDateFromMillisecond(upperOutlier.getDateTime(), outlierQueryData.getDateDimension().getFunction())
                                    .equals(outlierConceptDetails.getComplexQueryConceptCondition().getFocused_Date())) {
                                line1Tokens.put("Yes, it is an upper anomaly", new TokenProperty(true, "black"));
                                // The loop does not break, but a second match would only put the
                                // same sentence again under the same key.
                                isOutlierPresent = true;
                            }
                        }
                        if (!isOutlierPresent) {
                            for (Outlier lowerOutlier : lowerOutliers) {
                                if (ComputationUtil.getFormattedDateFromMillisecond(lowerOutlier.getDateTime(), outlierQueryData.getDateDimension().getFunction())
                                        .equals(outlierConceptDetails.getComplexQueryConceptCondition().getFocused_Date())) {
                                    line1Tokens.put("Yes, it is a lower anomaly", new TokenProperty(true, "black"));
                                    isOutlierPresent = true;
                                }
                            }
                        }
                        if (!isOutlierPresent) {
                            // Unlike the deviation branches, this negative reply names no side.
                            line1Tokens.put("It is not an anomaly", new TokenProperty(true, "black"));
                        }
                    }
                }
            } else {
                // HOW_MANY counts every anomaly on the requested side, not just the two that
                // selectAnomalies would keep.
                if (outlierConceptDetails.getComplexQueryConceptCondition().getDeviation() != null) {
                    if (outlierConceptDetails.getComplexQueryConceptCondition().getDeviation() == Deviation.POSITIVE) {
                        int noOfUpperAnomalies = outliers.getUpperAnomalies().size();
                        // Example: 4 upper anomalies give "There are 4 upper outlier(s)".
                        line1Tokens.put("There are " + String.valueOf(noOfUpperAnomalies) + " upper outlier(s)", new TokenProperty(true, "black"));
                    } else {
                        int noOfLowerAnomalies = outliers.getLowerAnomalies().size();
                        line1Tokens.put("There are " + String.valueOf(noOfLowerAnomalies) + " lower outlier(s)", new TokenProperty(true, "black"));
                    }
                } else {
                    int noOfUpperAnomalies = outliers.getUpperAnomalies().size();
                    int noOfLowerAnomalies = outliers.getLowerAnomalies().size();
                    int totalNoOfOutliers = noOfUpperAnomalies + noOfLowerAnomalies;
                    // With no deviation given, the count is upper plus lower. Example: 3 upper and
                    // 2 lower give "There are 5 outliers".
                    line1Tokens.put("There are " + String.valueOf(totalNoOfOutliers) + " outliers", new TokenProperty(true, "black"));
                }
            }
        } else if (outlierQueryData.getComputationResult() instanceof CategoryOutliers) {
            // Category results are answered through the map from getCategoryOutliersZlabsMap,
            // looked up by category value.
            CategoryOutliers categoryOutliers = (CategoryOutliers) outlierQueryData.getComputationResult();
            if (outlierConceptDetails.getOutputType() == OutputType.BOOLEAN) {
                if (outlierConceptDetails.getComplexQueryConceptCondition().getDeviation() != null) {
                    // Drilled down: the search covers every category and stops at the first one
                    // with an anomaly on the chosen side.
                    if (outlierConceptDetails.getComplexQueryConceptCondition().isDrilledDown()) {
                        if (outlierConceptDetails.getComplexQueryConceptCondition().getDeviation() == Deviation.POSITIVE) {
                            boolean isAnomalyPresent = false;
                            // A single category with an upper anomaly is enough for "yes". The
                            // search stops at the first one found.
                            for (Map.Entry<String, Outliers> entry : categoryOutliers.getCategoryOutliersZlabsMap().entrySet()) {
                                if (!entry.getValue().getUpperAnomalies().isEmpty()) {
                                    line1Tokens.put("Yes. Upper anomaly is present", new TokenProperty(true, "black"));
                                    isAnomalyPresent = true;
                                    break;
                                }
                            }
                            if (!isAnomalyPresent) {
                                line1Tokens.put("No it doesn't have any upper outlier", new TokenProperty(false, "black"));
                            }
                        }
                        if (outlierConceptDetails.getComplexQueryConceptCondition().getDeviation() == Deviation.NEGATIVE) {
                            boolean isAnomalyPresent = false;
                            for (Map.Entry<String, Outliers> entry : categoryOutliers.getCategoryOutliersZlabsMap().entrySet()) {
                                if (!entry.getValue().getLowerAnomalies().isEmpty()) {
                                    line1Tokens.put("Yes. Lower anomaly is present", new TokenProperty(true, "black"));
                                    isAnomalyPresent = true;
                                    break;
                                }
                            }
                            if (!isAnomalyPresent) {
                                line1Tokens.put("No it doesn't have any lower outlier", new TokenProperty(false, "black"));
                            }
                        }
                    } else {
                        // A non-drilled category question needs a focused value. Without one the
                        // user is asked to specify it.
                        if (outlierConceptDetails.getComplexQueryConceptCondition().getFocused_String() != null) {
                            // A focused value that is not a key of the category map gets the
                            // "There is no value" reply instead of yes or no.
                            Outliers focusedOutlier = categoryOutliers.getCategoryOutliersZlabsMap().get(outlierConceptDetails.getComplexQueryConceptCondition().getFocused_String());
                            // POSITIVE compares only the focused category's top two upper
                            // anomalies with the focused date. The else branch does the same for
                            // lower anomalies.
                            if (outlierConceptDetails.getComplexQueryConceptCondition().getDeviation() == Deviation.POSITIVE) {
                                boolean isOutlier = false;
                                if (focusedOutlier != null) {
                                    Outlier[] upperOutliers = selectAnomalies(focusedOutlier.getUpperAnomalies());
                                    for (Outlier upperOutlier : upperOutliers) {
                                        if (ComputationUtil.getFormattedDateFromMillisecond(upperOutlier.getDateTime(), outlierQueryData.getDateDimension().getFunction())
                                                .equals(outlierConceptDetails.getComplexQueryConceptCondition().getFocused_Date())) {
                                            line1Tokens.put("Yes, it is an upper anomaly", new TokenProperty(true, "black"));
                                            isOutlier = true;
                                            break;
                                        }
                                    }
                                    if (!isOutlier) {
                                        line1Tokens.put("No, it is not an upper anomaly", new TokenProperty(true, "black"));
                                    }
                                } else {
                                    // The focused value is echoed in the reply, for example "There
                                    // is no value West for the specified column".
                                    line1Tokens.put("There is no value "+ outlierConceptDetails.getComplexQueryConceptCondition().getFocused_String()+ " for the specified column", new TokenProperty(true, "black"));
                                }
                            } else {
                                boolean isOutlier = false;
                                if (focusedOutlier != null) {
                                    Outlier[] lowerOutliers = selectAnomalies(focusedOutlier.getLowerAnomalies());
                                    for (Outlier lowerOutlier : lowerOutliers) {
                                        if (ComputationUtil.getFormattedDateFromMillisecond(lowerOutlier.getDateTime(), outlierQueryData.getDateDimension().getFunction())
                                                .equals(outlierConceptDetails.getComplexQueryConceptCondition().getFocused_Date())) {
                                            line1Tokens.put("Yes, it is a lower anomaly", new TokenProperty(true, "black"));
                                            isOutlier = true;
                                            break;
                                        }
                                    }
                                    if (!isOutlier) {
                                        line1Tokens.put("No, it is not a lower anomaly", new TokenProperty(true, "black"));
                                    }
                                } else {
                                    line1Tokens.put("There is no value " + outlierConceptDetails.getComplexQueryConceptCondition().getFocused_String()+" for the specified column", new TokenProperty(true, "black"));
                                }
                            }
                        } else {
                            // A null focused value reaches this reply. The literal text "null"
                            // does not, and is looked up as a category name instead.
                            line1Tokens.put("Specify a value for the column mentioned", new TokenProperty(true, "black"));
                        }
                    }
                } else {
                    // No deviation and drilled down: any category with an anomaly on either side
                    // gives yes.
                    if (outlierConceptDetails.getComplexQueryConceptCondition().isDrilledDown()) {
                        boolean isAnomalyPresent = false;
                        for (Map.Entry<String, Outliers> entry : categoryOutliers.getCategoryOutliersZlabsMap().entrySet()) {
                            if (!entry.getValue().getLowerAnomalies().isEmpty() || !entry.getValue().getUpperAnomalies().isEmpty()) {
                                line1Tokens.put("Yes it has an outlier(s)", new TokenProperty(true, "black"));
                                isAnomalyPresent = true;
                                break;
                            }
                        }
                        if (!isAnomalyPresent) {
                            line1Tokens.put("No it doesn't have any outlier", new TokenProperty(false, "black"));
                        }
                    } else{
                        // Here the literal text "null" is what counts as an absent focused value.
                        if (!Objects.equals(outlierConceptDetails.getComplexQueryConceptCondition().getFocused_String(), "null")) {
                        // Here, unlike the deviation branch above, a null focused value passes the
                        // check and is used for the lookup.
                        Outliers focusedOutlier = categoryOutliers.getCategoryOutliersZlabsMap().get(outlierConceptDetails.getComplexQueryConceptCondition().getFocused_String());
                        boolean isOutlier = false;
                        if (focusedOutlier != null) {
                            Outlier[] upperOutliers = selectAnomalies(focusedOutlier.getUpperAnomalies());
                            Outlier[] lowerOutliers = selectAnomalies(focusedOutlier.getLowerAnomalies());
                            for (Outlier upperOutlier : upperOutliers) {
                                // Either side counts. The first match among the top two upper
                                // anomalies, then the top two lower ones, ends the search.
                                if (ComputationUtil.getFormattedDateFromMillisecond(upperOutlier.getDateTime(), outlierQueryData.getDateDimension().getFunction())
                                        .equals(outlierConceptDetails.getComplexQueryConceptCondition().getFocused_Date())) {
                                    line1Tokens.put("Yes, it is an outlier", new TokenProperty(true, "black"));
                                    isOutlier = true;
                                    break;
                                }
                            }
                            if (!isOutlier) {
                                for (Outlier lowerOutlier : lowerOutliers) {
                                    if (ComputationUtil.getFormattedDateFromMillisecond(lowerOutlier.getDateTime(), outlierQueryData.getDateDimension().getFunction())
                                            .equals(outlierConceptDetails.getComplexQueryConceptCondition().getFocused_Date())) {
                                        line1Tokens.put("Yes, it is an outlier", new TokenProperty(true, "black"));
                                        isOutlier = true;
                                        break;
                                    }
                                }
                            }
                            if (!isOutlier) {
                                line1Tokens.put("No, it is not an outlier", new TokenProperty(true, "black"));
                            }
                        } else {
                            line1Tokens.put("There is no value " + outlierConceptDetails.getComplexQueryConceptCondition().getFocused_String() + " for the specified column", new TokenProperty(true, "black"));
                        }
                    }
                        else{
                            // Only the literal text "null" leads to this request for a value.
                            line1Tokens.put("Specify a value for the column mentioned", new TokenProperty(true, "black"));
                        }
                    }
                }
            } else {
                // HOW_MANY on categories reports the count for the focused value only, not a sum
                // over all categories.
                if (!Objects.equals(outlierConceptDetails.getComplexQueryConceptCondition().getFocused_String(), "null")) {
                    // The count covers the focused category only. A value that is not a key gets
                    // the "There is no value" reply.
                    Outliers outliers = categoryOutliers.getCategoryOutliersZlabsMap().get(outlierConceptDetails.getComplexQueryConceptCondition().getFocused_String());
                    if (outliers != null) {
                        if(outlierConceptDetails.getComplexQueryConceptCondition().getDeviation()!=null) {
                            if (outlierConceptDetails.getComplexQueryConceptCondition().getDeviation() == Deviation.POSITIVE) {
                                int noOfUpperAnomalies = outliers.getUpperAnomalies().size();
                                line1Tokens.put("There are " + String.valueOf(noOfUpperAnomalies) + " upper outlier(s)", new TokenProperty(true, "black"));
                            } else {
                                int noOfLowerAnomalies = outliers.getLowerAnomalies().size();
                                line1Tokens.put("There are " + String.valueOf(noOfLowerAnomalies) + " lower outlier(s)", new TokenProperty(true, "black"));
                            }
                        }
                        else{
                            int noOfUpperAnomalies = outliers.getUpperAnomalies().size();
                            int noOfLowerAnomalies = outliers.getLowerAnomalies().size();
                            // Example: 2 upper and 1 lower anomaly in the focused category give
                            // "There are 3 outliers".
                            int totalNoOfOutliers=noOfUpperAnomalies+noOfLowerAnomalies;
                            line1Tokens.put("There are " + String.valueOf(totalNoOfOutliers) + " outliers", new TokenProperty(true, "black"));
                        }
                    } else {
                        line1Tokens.put("There is no value " + outlierConceptDetails.getComplexQueryConceptCondition().getFocused_String() + " for the specified column", new TokenProperty(true, "black"));
                    }
                } else {
                    // Reached only for the literal focused text "null".
                    line1Tokens.put("Specify a value for the column mentioned", new TokenProperty(true, "black"));
                }
            }
        }
        lineToTokens.put(1, line1Tokens);
        String response = HTMLResponse.generateHTMLResponse(lineToTokens, false);
        return response;
    }
    /**
     * A fixed, bold one-line reply. It ignores output type, deviation and focus, because
     * getOutlierQueryOutput returns it before any of those are consulted.
     */
    private String getNoOutlierResponse() {
        Map<Integer, Map<String, TokenProperty>> lineToTokens = new LinkedHashMap<>();
        Map<String, TokenProperty> line1Tokens = new LinkedHashMap<>();
        line1Tokens.put("There are 0 Outliers!", new TokenProperty(true, "black"));
        lineToTokens.put(1, line1Tokens);
        return HTMLResponse.generateHTMLResponse(lineToTokens, false);
    }
    /**
     * Turns an anomaly map into Outlier objects and returns at most the two that rank first under
     * TimeSeriesUtil's deviation comparator. Each inner map is read through the keys
     * DeviationPercentage, ContextualSignificance, Expected, Actual and Difference, and a missing
     * key passes null into the Outlier. The map key goes in as the first constructor argument, and
     * callers later pass getDateTime to millisecond-date formatters. Example: five anomalies give
     * a two-element array, one gives one, and an empty map gives an empty array.
     */
    public static Outlier[] selectAnomalies(Map<String, Map<String, Double>> anomalies) {
        // The result list, which receives at most the first two sorted outliers.
        List<Outlier> selectedAnomalies = new ArrayList<Outlier>();
        List<Outlier> outliers = new ArrayList<Outlier>();
        // Every anomaly is converted before sorting, so the ranking sees the whole map rather than
        // its iteration order.
        for (Map.Entry<String, Map<String, Double>> entry : anomalies.entrySet()) {
            String key = entry.getKey();
            Map<String, Double> value = entry.getValue();

            Double dp = value.get("DeviationPercentage");
            Double cs = value.get("ContextualSignificance");
            Double expected = value.get("Expected");
            Double actual = value.get("Actual");
            Double difference = value.get("Difference");
            // The last constructor argument is always null here.
            Outlier outlier = new Outlier(key, expected, actual, difference, dp, cs, null);
            outliers.add(outlier);
        }
        Comparator<Outlier> deviationComparator = TimeSeriesUtil.getDeviationComparator();
        // The sort happens in place and only the first two survive, so this comparator decides
        // which anomalies every yes/no answer and every outlier table row is about.
        Collections.sort(outliers, deviationComparator);
        // These guards keep the method working for maps with zero or one entry.
        if (outliers.size() > 0) {
            selectedAnomalies.add(outliers.get(0));
            if (outliers.size() > 1) {
                selectedAnomalies.add(outliers.get(1));
            }
        }
        return selectedAnomalies.toArray(new Outlier[selectedAnomalies.size()]);
    }
    /**
     * Builds the outlier table for WHAT questions. Each row holds a narrated date, the actual
     * value, the expected value and the deviation percentage, rounded to 2 places. The category
     * form adds the category as the first column. Returns null when the result is neither Outliers
     * nor CategoryOutliers.
     */
    private JSONObject getOutlierTableResponse(GeneralAnalysisConceptDetails outlierConceptDetails, GeneralAnalysisQueryData outlierQueryData,
            ComplexQueryProcessorConfiguration complexQueryProcessorConfiguration) throws NLPException {
        // Only the two result types that the outlier step produces are handled, and each path
        // returns its own table.
        if (outlierQueryData.getComputationResult() instanceof Outliers) {
            Outliers outliers = (Outliers) outlierQueryData.getComputationResult();
            // The result's own dimensions are converted back to insight dimensions and split into
            // date and non-date arrays.
            Pair<InsightDimension[], InsightDimension[]> dateAndNonDateDimensions = InsightFinderUtil
                    .getDateAndNonDateDimIndeces(InsightsColumnConversion.convertComputationDimensionToInsightDimension(outliers.getMeta().getDimensions()));
            // Dates are formatted with the function of the first date dimension in the result's
            // own meta, which may differ from the caller's after the granularity changes made
            // during computation.
            InsightDimension dateDimension = dateAndNonDateDimensions.getFirst()[0];
            if (outliers != null) {
                // Four columns in the order date, actual, expected and deviation. Each row's
                // values below are added in the same order and matched to headers by position.
                List<ColumnHeader> columnHeaders = new ArrayList<ColumnHeader>();
                columnHeaders.add(new ColumnHeader("Outliers", "PLAIN"));
                columnHeaders.add(new ColumnHeader("Value", "PLAIN"));
                columnHeaders.add(new ColumnHeader("Expected Value", "PLAIN"));
                columnHeaders.add(new ColumnHeader("Deviation", "PLAIN"));
                // The deviation chooses the rows. POSITIVE gives up to two upper anomalies,
                // NEGATIVE or any other non-null deviation gives up to two lower ones, and no
                // deviation gives up to two of each.
                if (outlierConceptDetails.getComplexQueryConceptCondition().getDeviation() != null) {
                    if (outlierConceptDetails.getComplexQueryConceptCondition().getDeviation() == Deviation.POSITIVE) {
                        List<Map<String, Object>> rows = new ArrayList<>();
                        List<String> rowDetails = new ArrayList<String>();
                        Map<String, Object> row1 = new LinkedHashMap<String, Object>();
                        Outlier[] upperOutliers = selectAnomalies(outliers.getUpperAnomalies());
                        for (Outlier upperOutlier : upperOutliers) {
                            rowDetails = new ArrayList<String>();
                            row1 = new LinkedHashMap<String, Object>();
                            // Milliseconds are first converted with the fiscal-year and week
                            // settings, then narrated in the configured language.
                            String formattedDate = InsightDateUtil.MillisecondDateConversion(complexQueryProcessorConfiguration.getFiscalYear(),
                                    complexQueryProcessorConfiguration.getWeekConfiguration(), upperOutlier.getDateTime(), dateDimension.getFunction());
                            String narrationDate = DateNarrationUtil.getDateNarration(formattedDate, dateDimension.getFunction(),
                                    complexQueryProcessorConfiguration.getCeConfiguration().getLanguage(), complexQueryProcessorConfiguration.getFiscalYear(),
                                    complexQueryProcessorConfiguration.getWeekConfiguration(), null);
                            rowDetails.add(narrationDate);
                            // Values are rounded to 2 places and stored as strings. Example:
                            // 1234.5678 becomes "1234.57".
                            rowDetails.add(String.valueOf(ValueFormatUtil.formatToPrecision(upperOutlier.getActualValue(), 2)));
                            rowDetails.add(String.valueOf(ValueFormatUtil.formatToPrecision(upperOutlier.getExpectedValue(), 2)));
                            // The deviation column is the anomaly's deviation percentage, rounded
                            // the same way and shown without a percent sign.
                            rowDetails.add(String.valueOf(ValueFormatUtil.formatToPrecision(upperOutlier.getDeviationPercentage(), 2)));
                            for (int i = 0; i < columnHeaders.size(); i++) {
                                row1.put(columnHeaders.get(i).getName(), rowDetails.get(i));
                            }
                            rows.add(row1);
                        }
                        return TableResponse.generateJSONOutput(columnHeaders, rows);
                    } else {
                        ArrayList<Map<String, Object>> rows = new ArrayList<>();
                        List<String> rowDetails = new ArrayList<String>();
                        Map<String, Object> row1 = new LinkedHashMap<String, Object>();
                        Outlier[] lowerOutliers = selectAnomalies(outliers.getLowerAnomalies());
                        for (Outlier lowerOutlier : lowerOutliers) {
                            rowDetails = new ArrayList<String>();
                            row1 = new LinkedHashMap<String, Object>();
                            String formattedDate = InsightDateUtil.MillisecondDateConversion(complexQueryProcessorConfiguration.getFiscalYear(),
                                    complexQueryProcessorConfiguration.getWeekConfiguration(), lowerOutlier.getDateTime(), dateDimension.getFunction());
                            String narrationDate = DateNarrationUtil.getDateNarration(formattedDate, dateDimension.getFunction(),
                                    complexQueryProcessorConfiguration.getCeConfiguration().getLanguage(), complexQueryProcessorConfiguration.getFiscalYear(),
                                    complexQueryProcessorConfiguration.getWeekConfiguration(), null);
                            rowDetails.add(narrationDate);
                            rowDetails.add(String.valueOf(ValueFormatUtil.formatToPrecision(lowerOutlier.getActualValue(), 2)));
                            rowDetails.add(String.valueOf(ValueFormatUtil.formatToPrecision(lowerOutlier.getExpectedValue(), 2)));
                            rowDetails.add(String.valueOf(ValueFormatUtil.formatToPrecision(lowerOutlier.getDeviationPercentage(), 2)));
                            for (int i = 0; i < columnHeaders.size(); i++) {
                                row1.put(columnHeaders.get(i).getName(), rowDetails.get(i));
                            }
                            rows.add(row1);
                        }
                        return TableResponse.generateJSONOutput(columnHeaders, rows);
                    }
                } else {
                    List<Map<String, Object>> rows = new ArrayList<>();
                    List<String> rowDetails = new ArrayList<String>();
                    Map<String, Object> row1 = new LinkedHashMap<String, Object>();
                    // When no deviation is given, the upper anomaly rows come first, then the
                    // lower ones, with at most two of each.
                    Map<String, Map<String, Double>> upperAnomalies = outliers.getUpperAnomalies();
                    Map<String, Map<String, Double>> lowerAnomalies = outliers.getLowerAnomalies();
                    Outlier[] upperOutliers = selectAnomalies(outliers.getUpperAnomalies());
                    for (Outlier upperOutlier : upperOutliers) {
                        rowDetails = new ArrayList<String>();
                        row1 = new LinkedHashMap<String, Object>();
                        String formattedDate = InsightDateUtil.MillisecondDateConversion(complexQueryProcessorConfiguration.getFiscalYear(),
                                complexQueryProcessorConfiguration.getWeekConfiguration(), upperOutlier.getDateTime(), dateDimension.getFunction());
                        String narrationDate = DateNarrationUtil.getDateNarration(formattedDate, dateDimension.getFunction(),
                                complexQueryProcessorConfiguration.getCeConfiguration().getLanguage(), complexQueryProcessorConfiguration.getFiscalYear(),
                                complexQueryProcessorConfiguration.getWeekConfiguration(), null);
                        rowDetails.add(narrationDate);
                        rowDetails.add(String.valueOf(ValueFormatUtil.formatToPrecision(upperOutlier.getActualValue(), 2)));
                        rowDetails.add(String.valueOf(ValueFormatUtil.formatToPrecision(upperOutlier.getExpectedValue(), 2)));
                        rowDetails.add(String.valueOf(ValueFormatUtil.formatToPrecision(upperOutlier.getDeviationPercentage(), 2)));
                        for (int i = 0; i < columnHeaders.size(); i++) {
                            row1.put(columnHeaders.get(i).getName(), rowDetails.get(i));
                        }
                        rows.add(row1);
                    }
                    Outlier[] lowerOutliers = selectAnomalies(outliers.getLowerAnomalies());
                    for (Outlier lowerOutlier : lowerOutliers) {
                        rowDetails = new ArrayList<String>();
                        row1 = new LinkedHashMap<String, Object>();
                        String formattedDate = InsightDateUtil.MillisecondDateConversion(complexQueryProcessorConfiguration.getFiscalYear(),
                                complexQueryProcessorConfiguration.getWeekConfiguration(), lowerOutlier.getDateTime(), dateDimension.getFunction());
                        String narrationDate = DateNarrationUtil.getDateNarration(formattedDate, dateDimension.getFunction(),
                                complexQueryProcessorConfiguration.getCeConfiguration().getLanguage(), complexQueryProcessorConfiguration.getFiscalYear(),
                                complexQueryProcessorConfiguration.getWeekConfiguration(), null);
                        rowDetails.add(narrationDate);
                        rowDetails.add(String.valueOf(ValueFormatUtil.formatToPrecision(lowerOutlier.getActualValue(), 2)));
                        rowDetails.add(String.valueOf(ValueFormatUtil.formatToPrecision(lowerOutlier.getExpectedValue(), 2)));
                        rowDetails.add(String.valueOf(ValueFormatUtil.formatToPrecision(lowerOutlier.getDeviationPercentage(), 2)));
                        for (int i = 0; i < columnHeaders.size(); i++) {
                            row1.put(columnHeaders.get(i).getName(), rowDetails.get(i));
                        }
                        rows.add(row1);
                    }
                    return TableResponse.generateJSONOutput(columnHeaders, rows);
                }
            }
        } else if (outlierQueryData.getComputationResult() instanceof CategoryOutliers) {
            // The same steps for per-category results, with the category key as an extra first
            // column.
            CategoryOutliers categoryOutliers = (CategoryOutliers) outlierQueryData.getComputationResult();
            Pair<InsightDimension[], InsightDimension[]> dateAndNonDateDimensions = InsightFinderUtil
                    .getDateAndNonDateDimIndeces(InsightsColumnConversion.convertComputationDimensionToInsightDimension(categoryOutliers.getMeta().getDimensions()));
            InsightDimension dateDimension = dateAndNonDateDimensions.getFirst()[0];
            if (categoryOutliers != null) {
                List<ColumnHeader> columnHeaders = new ArrayList<ColumnHeader>();
                // Five columns. Every row starts with the category key, so each anomaly can be
                // traced to its category.
                columnHeaders.add(new ColumnHeader("Outlier Category", "PLAIN"));
                columnHeaders.add(new ColumnHeader("Outliers", "PLAIN"));
                columnHeaders.add(new ColumnHeader("Value", "PLAIN"));
                columnHeaders.add(new ColumnHeader("Expected Value", "PLAIN"));
                columnHeaders.add(new ColumnHeader("Deviation", "PLAIN"));
                // Categories are walked in the map's iteration order, which sets the row order.
                Map<String, Outliers> outliers = categoryOutliers.getCategoryOutliersZlabsMap();
                if (outlierConceptDetails.getComplexQueryConceptCondition().getDeviation() != null) {
                    if (outlierConceptDetails.getComplexQueryConceptCondition().getDeviation() == Deviation.POSITIVE) {
                        List<Map<String, Object>> rows = new ArrayList<>();
                        List<String> rowDetails = new ArrayList<String>();
                        Map<String, Object> row1 = new LinkedHashMap<String, Object>();
                        // Each category adds at most two rows, in the map's iteration order.
                        for (Map.Entry<String, Outliers> entry : outliers.entrySet()) {
                            String key = entry.getKey();
                            Outliers value = entry.getValue();
                            Outlier[] upperOutliers = selectAnomalies(value.getUpperAnomalies());
                            for (Outlier upperOutlier : upperOutliers) {
                                rowDetails = new ArrayList<String>();
                                row1 = new LinkedHashMap<String, Object>();
                                String formattedDate = InsightDateUtil.MillisecondDateConversion(complexQueryProcessorConfiguration.getFiscalYear(),
                                        complexQueryProcessorConfiguration.getWeekConfiguration(), upperOutlier.getDateTime(), dateDimension.getFunction());
                                String narrationDate = DateNarrationUtil.getDateNarration(formattedDate, dateDimension.getFunction(),
                                        complexQueryProcessorConfiguration.getCeConfiguration().getLanguage(), complexQueryProcessorConfiguration.getFiscalYear(),
                                        complexQueryProcessorConfiguration.getWeekConfiguration(), null);
                                // The category key goes first, matching the first header.
                                rowDetails.add(key);
                                rowDetails.add(narrationDate);
                                rowDetails.add(String.valueOf(ValueFormatUtil.formatToPrecision(upperOutlier.getActualValue(), 2)));
                                rowDetails.add(String.valueOf(ValueFormatUtil.formatToPrecision(upperOutlier.getExpectedValue(), 2)));
                                rowDetails.add(String.valueOf(ValueFormatUtil.formatToPrecision(upperOutlier.getDeviationPercentage(), 2)));
                                for (int i = 0; i < columnHeaders.size(); i++) {
                                    row1.put(columnHeaders.get(i).getName(), rowDetails.get(i));
                                }
                                rows.add(row1);
                            }
                        }
                        // A category with no anomaly on the chosen side adds no rows.
                        return TableResponse.generateJSONOutput(columnHeaders, rows);
                    } else {
                        ArrayList<Map<String, Object>> rows = new ArrayList<>();
                        List<String> rowDetails = new ArrayList<String>();
                        Map<String, Object> row1 = new LinkedHashMap<String, Object>();
                        for (Map.Entry<String, Outliers> entry : outliers.entrySet()) {
                            String key = entry.getKey();
                            Outliers value = entry.getValue();
                            Outlier[] lowerOutliers = selectAnomalies(value.getLowerAnomalies());
                            for (Outlier lowerOutlier : lowerOutliers) {
                                rowDetails = new ArrayList<String>();
                                row1 = new LinkedHashMap<String, Object>();
                                String formattedDate = InsightDateUtil.MillisecondDateConversion(complexQueryProcessorConfiguration.getFiscalYear(),
                                        complexQueryProcessorConfiguration.getWeekConfiguration(), lowerOutlier.getDateTime(), dateDimension.getFunction());
                                String narrationDate = DateNarrationUtil.getDateNarration(formattedDate, dateDimension.getFunction(),
                                        complexQueryProcessorConfiguration.getCeConfiguration().getLanguage(), complexQueryProcessorConfiguration.getFiscalYear(),
                                        complexQueryProcessorConfiguration.getWeekConfiguration(), null);
                                rowDetails.add(key);
                                rowDetails.add(narrationDate);
                                rowDetails.add(String.valueOf(ValueFormatUtil.formatToPrecision(lowerOutlier.getActualValue(), 2)));
                                rowDetails.add(String.valueOf(ValueFormatUtil.formatToPrecision(lowerOutlier.getExpectedValue(), 2)));
                                rowDetails.add(String.valueOf(ValueFormatUtil.formatToPrecision(lowerOutlier.getDeviationPercentage(), 2)));
                                for (int i = 0; i < columnHeaders.size(); i++) {
                                    row1.put(columnHeaders.get(i).getName(), rowDetails.get(i));
                                }
                                rows.add(row1);
                            }
                        }
                        return TableResponse.generateJSONOutput(columnHeaders, rows);
                    }
                } else {
                    List<Map<String, Object>> rows = new ArrayList<>();
                    List<String> rowDetails = new ArrayList<String>();
                    Map<String, Object> row1 = new LinkedHashMap<String, Object>();
                    // Per category, up to two upper rows are followed by up to two lower rows.
                    // Example: 3 categories give at most 12 rows.
                    for (Map.Entry<String, Outliers> entry : outliers.entrySet()) {
                        String key = entry.getKey();
                        Outliers value = entry.getValue();
                        Map<String, Map<String, Double>> upperAnomalies = value.getUpperAnomalies();
                        Map<String, Map<String, Double>> lowerAnomalies = value.getLowerAnomalies();
                        Outlier[] upperOutliers = selectAnomalies(upperAnomalies);
                        for (Outlier upperOutlier : upperOutliers) {
                            rowDetails = new ArrayList<String>();
                            row1 = new LinkedHashMap<String, Object>();
                            String formattedDate = InsightDateUtil.MillisecondDateConversion(complexQueryProcessorConfiguration.getFiscalYear(),
                                    complexQueryProcessorConfiguration.getWeekConfiguration(), upperOutlier.getDateTime(), dateDimension.getFunction());
                            String narrationDate = DateNarrationUtil.getDateNarration(formattedDate, dateDimension.getFunction(),
                                    complexQueryProcessorConfiguration.getCeConfiguration().getLanguage(), complexQueryProcessorConfiguration.getFiscalYear(),
                                    complexQueryProcessorConfiguration.getWeekConfiguration(), null);
                            rowDetails.add(key);
                            rowDetails.add(narrationDate);
                            rowDetails.add(String.valueOf(ValueFormatUtil.formatToPrecision(upperOutlier.getActualValue(), 2)));
                            rowDetails.add(String.valueOf(ValueFormatUtil.formatToPrecision(upperOutlier.getExpectedValue(), 2)));
                            rowDetails.add(String.valueOf(ValueFormatUtil.formatToPrecision(upperOutlier.getDeviationPercentage(), 2)));
                            for (int i = 0; i < columnHeaders.size(); i++) {
                                row1.put(columnHeaders.get(i).getName(), rowDetails.get(i));
                            }
                            rows.add(row1);
                        }
                        Outlier[] lowerOutliers = selectAnomalies(lowerAnomalies);
                        for (Outlier lowerOutlier : lowerOutliers) {
                            rowDetails = new ArrayList<String>();
                            row1 = new LinkedHashMap<String, Object>();
                            String formattedDate = InsightDateUtil.MillisecondDateConversion(complexQueryProcessorConfiguration.getFiscalYear(),
                                    complexQueryProcessorConfiguration.getWeekConfiguration(), lowerOutlier.getDateTime(), dateDimension.getFunction());
                            String narrationDate = DateNarrationUtil.getDateNarration(formattedDate, dateDimension.getFunction(),
                                    complexQueryProcessorConfiguration.getCeConfiguration().getLanguage(), complexQueryProcessorConfiguration.getFiscalYear(),
                                    complexQueryProcessorConfiguration.getWeekConfiguration(), null);
                            rowDetails.add(key);
                            rowDetails.add(narrationDate);
                            rowDetails.add(String.valueOf(ValueFormatUtil.formatToPrecision(lowerOutlier.getActualValue(), 2)));
                            rowDetails.add(String.valueOf(ValueFormatUtil.formatToPrecision(lowerOutlier.getExpectedValue(), 2)));
                            rowDetails.add(String.valueOf(ValueFormatUtil.formatToPrecision(lowerOutlier.getDeviationPercentage(), 2)));
                            for (int i = 0; i < columnHeaders.size(); i++) {
                                row1.put(columnHeaders.get(i).getName(), rowDetails.get(i));
                            }
                            rows.add(row1);
                        }
                    }

                    return TableResponse.generateJSONOutput(columnHeaders, rows);
                }
            }
        }
        // Reached only when the computation result is neither type, for example when it is null.
        return null;
    }
    /**
     * Picks the date granularity one step finer than a date filter, so a filtered range still has
     * several points: YEAR gives ABS_MONTH, ABS_QUARTER gives ABS_WEEK, ABS_MONTH or ABS_WEEK
     * gives FULLDATE, and FULLDATE gives HOUR. Anything else gives FULLDATE.
     */
    private Function getBestComputationFunctionForCriteriaType(CriteriaType criteriaType)
    {
        if (criteriaType == CriteriaType.YEAR) {
            return Function.ABS_MONTH;
        } else if (criteriaType == CriteriaType.ABS_QUARTER) {
            return Function.ABS_WEEK;
        } else if (criteriaType == CriteriaType.ABS_MONTH || criteriaType == CriteriaType.ABS_WEEK) {
            return Function.FULLDATE;
        } else if(criteriaType==CriteriaType.FULLDATE){
            return Function.HOUR;
        }
        else {
            // A null criteria type also lands here, since each check above is a plain ==
            // comparison.
            return Function.FULLDATE;
        }
    }
    /**
     * The same idea for a periodicity: YEARLY gives ABS_MONTH, QUARTERLY gives ABS_WEEK, and every
     * other periodicity gives FULLDATE.
     */
    private Function getBestComputationFunctionForPeriodicity(ComplexQueryConceptCondition.Periodicity periodicity)
    {
        if (periodicity == ComplexQueryConceptCondition.Periodicity.YEARLY) {
            return Function.ABS_MONTH;
        } else if (periodicity == ComplexQueryConceptCondition.Periodicity.QUARTERLY) {
            return Function.ABS_WEEK;
        } else{
            // A null periodicity also lands here and gives FULLDATE.
            return Function.FULLDATE;
        }
    }
    /**
     * Counterpart of getBestComputationFunctionForCriteriaType for the RAZ Function and
     * CriteriaType types used by Dimension. ABS_MONTH and ABS_WEEK reach the FULLDATE default, so
     * both methods give the same mapping and should be changed together.
     */
    private com.zoho.nlp.function.Function getBestFunctionForCriteriaType(com.zoho.nlp.criteria.CriteriaType criteriaType) {
        // Called only from getRefinedComplexQueryMeta for Correlation, where a date criterion's
        // result overrides the one chosen from the periodicity.
        if (criteriaType == com.zoho.nlp.criteria.CriteriaType.YEAR) {
            return com.zoho.nlp.function.Function.ABS_MONTH;
        }
        if (criteriaType == com.zoho.nlp.criteria.CriteriaType.ABS_QUARTER) {
            return com.zoho.nlp.function.Function.ABS_WEEK;
        }
        if (criteriaType == com.zoho.nlp.criteria.CriteriaType.FULLDATE) {
            return com.zoho.nlp.function.Function.HOUR;
        }
        return com.zoho.nlp.function.Function.FULLDATE;
    }
    /**
     * Counterpart of getBestComputationFunctionForPeriodicity for Dimension's Function type. Keep
     * the two in step.
     */
    private com.zoho.nlp.function.Function getBestFunctionForPeriodicity(ComplexQueryConceptCondition.Periodicity periodicity) {
        // Called only from getRefinedComplexQueryMeta, before any date criterion can override its
        // result.
        if (periodicity == ComplexQueryConceptCondition.Periodicity.YEARLY) {
            return com.zoho.nlp.function.Function.ABS_MONTH;
        }
        if (periodicity == ComplexQueryConceptCondition.Periodicity.QUARTERLY) {
            return com.zoho.nlp.function.Function.ABS_WEEK;
        }
        return com.zoho.nlp.function.Function.FULLDATE;
    }
    /**
     * Maps a periodicity to the matching outlier period, for example MONTHLY to ABS_MONTH. A null
     * periodicity gives null.
     */
    private OutlierConfiguration.Period getOutlierPeriodConfiguration(ComplexQueryConceptCondition.Periodicity periodicity)
    {
        // The null check matters because a switch on a null enum value throws
        // NullPointerException.
        if (periodicity != null){
            switch(periodicity) {
                // getQueryExtractionDetails only produces YEARLY, QUARTERLY, MONTHLY, WEEKLY and
                // DAILY. HOURLY is mapped here for conditions built elsewhere.
                case QUARTERLY: return OutlierConfiguration.Period.ABS_QUARTER;
                case YEARLY: return OutlierConfiguration.Period.YEAR;
                case MONTHLY: return OutlierConfiguration.Period.ABS_MONTH;
                case WEEKLY: return OutlierConfiguration.Period.ABS_WEEK;
                case HOURLY: return OutlierConfiguration.Period.HOUR;
                case DAILY: return OutlierConfiguration.Period.DAILY;
                // Any constant not listed maps to null, as does a null periodicity below.
                default: return null;
            }
        }
        return null;
    }
    /**
     * Correlation version of getOutlierPeriodConfiguration, with the same mapping. Keep the two in
     * step.
     */
    private CorrelationConfiguration.Period getCorrelationPeriodConfiguration(ComplexQueryConceptCondition.Periodicity periodicity)
    {
        // The same null guard as in the outlier version, for the same reason.
        if (periodicity != null){
            switch(periodicity) {
                case QUARTERLY: return CorrelationConfiguration.Period.ABS_QUARTER;
                case YEARLY: return CorrelationConfiguration.Period.YEAR;
                case MONTHLY: return CorrelationConfiguration.Period.ABS_MONTH;
                case WEEKLY: return CorrelationConfiguration.Period.ABS_WEEK;
                case HOURLY: return CorrelationConfiguration.Period.HOUR;
                case DAILY: return CorrelationConfiguration.Period.DAILY;
                default: return null;
            }
        }
        return null;
    }
    /**
     * Checks in order for a meta, then a measures array, then at least one DATE dimension. The
     * first check that fails decides the code.
     */
    private Integer validate(ComplexQueryMeta complexQueryMeta) {
        if (complexQueryMeta != null) {
            // Only a null measures array gives code 2. An empty array passes this check.
            if (complexQueryMeta.getMeasures() != null) {
                // A null dimensions array gives the same code 3 as dimensions with no DATE column.
                if (complexQueryMeta.getDimensions() != null) {
                    boolean isDatePresent = false;
                    for (Dimension dimension : complexQueryMeta.getDimensions()) {
                        // One DATE dimension is enough, and the loop stops at the first.
                        if (dimension.getColumnType() == ColumnType.DATE) {
                            isDatePresent = true;
                            break;
                        }
                    }
                    if (!isDatePresent) {
                        return 3; // Date Dimension Aggregation not present
                    }
                } else {
                    return 3; // Date Dimension Aggregation not present
                }
            } else {
                return 2; // Measure aggregation not present
            }
        } else {
            // Code 1: there is no meta at all.
            return 1;
        }
        return 0; // Success

    }
    /**
     * Texts for the codes from validate. An unknown code leaves the line empty.
     */
    private String getValidationErrorResponse(Integer errorIndex) {
        Map<Integer, Map<String, TokenProperty>> lineToTokens = new LinkedHashMap<>();
        Map<String, TokenProperty> line1Tokens = new LinkedHashMap<>();
        // The Integer is unboxed for each comparison. getOutlierQueryOutput calls this only after
        // checking that the index is non-null and non-zero.
        if (errorIndex == 1) {
            line1Tokens.put("Meta could not be identified", new TokenProperty(true, "black"));
        } else if (errorIndex == 2) {
            line1Tokens.put("1 measure needs to be specified", new TokenProperty(true, "black"));
        } else if (errorIndex == 3) {
            line1Tokens.put("At least 1 date dimension needs to be specified", new TokenProperty(true, "black"));
        }
        lineToTokens.put(1, line1Tokens);
        return HTMLResponse.generateHTMLResponse(lineToTokens, false);
    }
    /**
     * Copies one algorithm's configuration JSON onto the shared condition. Algorithms are applied
     * in request order, so when two of them set the same field, the later one wins. Unknown
     * algorithm names are ignored.
     */
    private void updateConfigurations(String algorithm, JSONObject configurationJSON,
                                             ComplexQueryConceptCondition complexQueryConceptCondition) {
        // Called once for each algorithm that has a configuration entry, in request order, always
        // on the same condition.
        if (algorithm != null) {
            switch (algorithm) {
                case "Outlier":
                    // Each key is read only if it is present and not JSON null. The extra != null
                    // check guards against a Java null.
                    if (configurationJSON.has("deviation") && configurationJSON.get("deviation") != JSONObject.NULL
                        && configurationJSON.get("deviation") != null) {
                        String deviation = configurationJSON.getString("deviation");
                        // Deviation must match exactly in lower case. Any other text leaves the
                        // deviation unset, which means both sides are considered.
                        if (deviation.equals("positive")) {
                            complexQueryConceptCondition.setDeviation(Deviation.POSITIVE);
                        } else if (deviation.equals("negative")) {
                            complexQueryConceptCondition.setDeviation(Deviation.NEGATIVE);
                        }
                    }
                    // Each Outlier configuration resets drill-down to false unless it says "yes",
                    // in any case.
                    Boolean isDrillDown = false;
                    if(configurationJSON.has("IS_DRILL_DOWN") && configurationJSON.get("IS_DRILL_DOWN") != JSONObject.NULL
                            && configurationJSON.get("IS_DRILL_DOWN") != null && configurationJSON.getString("IS_DRILL_DOWN").equalsIgnoreCase("yes")){
                        isDrillDown = true;
                    }
                    complexQueryConceptCondition.setDrilledDown(isDrillDown);
                    if (configurationJSON.has("focused_date") && configurationJSON.get("focused_date") != JSONObject.NULL
                            && configurationJSON.get("focused_date") != null) {
                        // Stored as sent, with no parsing or validation here.
                        complexQueryConceptCondition.setFocused_Date(configurationJSON.getString("focused_date"));
                    }
                    if (configurationJSON.has("focused_date_type") && configurationJSON.get("focused_date_type") != JSONObject.NULL
                            && configurationJSON.get("focused_date_type") != null) {
                        complexQueryConceptCondition.setFocused_Date_Type(configurationJSON.getString("focused_date_type"));
                    }
                    if (configurationJSON.has("focused_string") && configurationJSON.get("focused_string") != JSONObject.NULL
                            && configurationJSON.get("focused_string") != null) {
                        // JSON null is rejected, but the string "null" is stored as text, which is
                        // why the outlier code later compares the focused value with "null".
                        complexQueryConceptCondition.setFocused_String(configurationJSON.getString("focused_string"));
                    }
                    break;
                // Contribution and Correlation share the threshold and top/bottom parsing. Only
                // Correlation goes on to the direction block.
                case "Contribution":
                case "Correlation":
                    // Both keys must be present and non-null, or no threshold or top/bottom limit
                    // is set at all.
                    if (configurationJSON.has("threshold_type") && 
                            configurationJSON.get("threshold_type") != JSONObject.NULL &&
                            configurationJSON.get("threshold_type") != null &&
                            configurationJSON.has("threshold_value") &&
                            configurationJSON.get("threshold_value") != JSONObject.NULL &&
                            configurationJSON.get("threshold_value") != null) {
                        // Threshold types match exactly in lower case, and an unknown type sets
                        // nothing.
                        String type = configurationJSON.getString("threshold_type");
                        // threshold_value must be a JSON object, for example {"min": 10, "max":
                        // 20} for "between". "above" and "equal" read only min, "below" reads only
                        // max, and "top" and "bottom" read rank. A missing key throws
                        // JSONException from getDouble or getInt.
                        JSONObject value = configurationJSON.getJSONObject("threshold_value");
                        if (type.equals("above")) {
                            // Example: {"threshold_type":"above","threshold_value":{"min":10}}
                            // sets ABOVE with min 10, and a category contributing 12.5% then
                            // passes checkConditions.
                            complexQueryConceptCondition.setThresholdState(ComplexQueryConceptCondition.ThresholdState.ABOVE);
                            complexQueryConceptCondition.setMinValue(value.getDouble("min"));
                        } else if (type.equals("below")) {
                            complexQueryConceptCondition.setThresholdState(ComplexQueryConceptCondition.ThresholdState.BELOW);
                            complexQueryConceptCondition.setMaxValue(value.getDouble("max"));
                        } else if (type.equals("between")) {
                            complexQueryConceptCondition.setThresholdState(ComplexQueryConceptCondition.ThresholdState.BETWEEN);
                            complexQueryConceptCondition.setMinValue(value.getDouble("min"));
                            complexQueryConceptCondition.setMaxValue(value.getDouble("max"));
                        } else if (type.equals("equal")) {
                            complexQueryConceptCondition.setThresholdState(ComplexQueryConceptCondition.ThresholdState.EQUAL);
                            complexQueryConceptCondition.setMinValue(value.getDouble("min"));
                        } else if (type.equals("top")) {
                            // Example: {"threshold_type":"top","threshold_value":{"rank":3}} keeps
                            // the first three categories in the table. A rank of 1 instead
                            // switches Contribution answers from a table to a sentence.
                            ComplexQueryConceptCondition.TopBot topBot = new ComplexQueryConceptCondition.TopBot(ComplexQueryConceptCondition.TopBot.TopBotType.TOP, value.getInt("rank"));
                            complexQueryConceptCondition.setTopBot(topBot);
                        } else if (type.equals("bottom")) {
                            ComplexQueryConceptCondition.TopBot topBot = new ComplexQueryConceptCondition.TopBot(ComplexQueryConceptCondition.TopBot.TopBotType.BOTTOM, value.getInt("rank"));
                            complexQueryConceptCondition.setTopBot(topBot);
                        }
                    }
                    // Direction and correlation algorithm apply only to Correlation. An unknown
                    // algorithm name leaves the choice unset, which later defaults to PEARSONS.
                    if (algorithm.equals("Correlation")) {
                        if (configurationJSON.has("direction") && configurationJSON.get("direction") != JSONObject.NULL
                                && configurationJSON.get("direction") != null) {
                            String direction = configurationJSON.getString("direction");
                            // Direction, like deviation, matches only exact lower-case text.
                            if (direction.equals("positive")) {
                                complexQueryConceptCondition.setDirection(Direction.POSITIVE);
                            } else if (direction.equals("negative")) {
                                complexQueryConceptCondition.setDirection(Direction.NEGATIVE);
                            }
                        }
                        if (configurationJSON.has("correlation_algorithm") && configurationJSON.get("correlation_algorithm") != JSONObject.NULL
                                && configurationJSON.get("correlation_algorithm") != null) {
                            String correlationAlgorithm = configurationJSON.getString("correlation_algorithm");
                            // Algorithm names are case-sensitive and capitalised, for example
                            // "Spearmans". The text "spearmans" is ignored.
                            if (correlationAlgorithm.equals("Pearsons")) {
                                complexQueryConceptCondition.setCorrelationAlgorithm(CorrelationAlgorithm.PEARSONS);
                            } else if (correlationAlgorithm.equals("Spearmans")) {
                                complexQueryConceptCondition.setCorrelationAlgorithm(CorrelationAlgorithm.SPEARMANS);
                            } else if (correlationAlgorithm.equals("Kendalls")) {
                                complexQueryConceptCondition.setCorrelationAlgorithm(CorrelationAlgorithm.KENDALLS);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Computes one category concentration for every measure and dimension pair and wraps each one
     * in a ParetoAnalysisInsight. Example: 2 measures and 3 dimensions give 6 insights.
     */
    private GeneralAnalysisQueryData getContributionQueryData(InsightMeasure[] insightMeasures, InsightDimension[] insightDimensions, InsightCriteria[] insightCriteria, DescriptiveIOConf descriptiveIOConf,
            ComplexQueryProcessorConfiguration complexQueryProcessorConfiguration) throws NLPException {
        // The meta is built only to attach to the returned insights. The concentration calls use
        // converted columns directly.
        InsightMeta insightMeta = new InsightMeta();
        insightMeta.setMeasures(insightMeasures);
        insightMeta.setDimensions(insightDimensions);
        insightMeta.setCriteria(insightCriteria);
        ArrayList<DescriptiveID> insightData = new ArrayList<>();
        // Measures form the outer loop, so insights come out grouped by measure: M1 with D1, M1
        // with D2, then M2 with D1 and so on.
        for (InsightMeasure insightMeasure : insightMeasures) {
            for (InsightDimension insightDimension : insightDimensions) {
                ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(insightMeasure);
                ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(insightDimension);
                // Criteria are converted again for every pair, so each call gets its own array.
                ComputationCriteria[] computationCriteria = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightCriteria);
                // Each concentration uses the query's criteria, which after refinement no longer
                // hold the response filter. The null arguments are passed as they are.
                CategoryConcentrationParams categoryConcentrationParams = new CategoryConcentrationParams(computationMeasure, computationDimension, null, computationCriteria, complexQueryProcessorConfiguration.getCeConfiguration(), null);
                CategoryConcentration categoryConcentration = complexQueryProcessorConfiguration.getComputationEngine().getConcentration(categoryConcentrationParams);
                // Each insight stores its own measure and dimension, which getQueryOutput reads
                // back for table headers and sentences.
                ParetoAnalysisInsight paretoAnalysisInsight = new ParetoAnalysisInsight(insightMeasure, insightDimension, null, categoryConcentration, descriptiveIOConf);
                insightData.add(paretoAnalysisInsight);
            }
        }
        // The insights keep the loop order, which becomes the order of tables and lines in the
        // answer.
        DescriptiveInsights insights = new DescriptiveInsights(insightData.toArray(new DescriptiveID[insightData.size()]));
        insights.setInsightMeta(insightMeta);
        insights.setInsightConfiguration(descriptiveIOConf);
        // The computation result stays null, so getQueryOutput renders these through the
        // descriptive-insight path.
        GeneralAnalysisQueryData generalAnalysisQueryData = new GeneralAnalysisQueryData(null);
        generalAnalysisQueryData.setDescriptiveInsights(insights);
        return generalAnalysisQueryData;
    }

    /**
     * Replaces millisecond keys with narrated date labels when the contribution column is a date,
     * so labels match the user's criteria values and read well in tables. Non-date columns are
     * left unchanged.
     */
    private void preProcessDateValuesInConcentration(Map<String,Pair<String,String>> concentrationMap, InsightDimension contributionDimension, ComplexQueryProcessorConfiguration complexQueryProcessorConfiguration) {
        try {
            // The column type is checked on the contribution dimension. A null dimension throws
            // here, and the catch below logs it.
            if (concentrationMap != null && contributionDimension.getColumnType() == ColumnType.DATE) {
                // The keys are copied because the loop removes and re-inserts entries in the map
                // it would otherwise be iterating.
                List<String> dateValues = new ArrayList<>(concentrationMap.keySet());
                for (String dateInMS : dateValues) {
                    // formatDateValue never throws. If a key cannot be converted, it stays as the
                    // raw millisecond string.
                    String formattedDateValue = formatDateValue(dateInMS, contributionDimension.getFunction(), complexQueryProcessorConfiguration.getFiscalYear(), complexQueryProcessorConfiguration.getWeekConfiguration(), Language.ENGLISH);
                    // Remove-then-put moves each entry to the end of the LinkedHashMap. Because
                    // every key is handled once in the original order, the final order matches the
                    // original: [a, b, c] becomes [b, c, A], then [c, A, B], then [A, B, C].
                    Pair<String, String> concentrationValue = concentrationMap.remove(dateInMS);
                    // If two millisecond keys narrate to the same label, the later entry replaces
                    // the earlier one.
                    concentrationMap.put(formattedDateValue, concentrationValue);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occurred while pre-processing category concentration map", e);
        }
    }
    /**
     * Two steps: InsightDateUtil turns the millisecond string into date text for the given
     * function under the fiscal-year and week settings, and DateNarrationUtil then makes that
     * readable in the given language. On any exception the raw input is returned unchanged.
     */
    private String formatDateValue(String dateInMS, com.zoho.nlp.function.Function dateFunction, FiscalYear fiscalYear, WeekConfiguration weekConfiguration, Language language){
        try {
            return DateNarrationUtil.getDateNarration(InsightDateUtil.MillisecondDateConversion(fiscalYear, weekConfiguration, dateInMS, dateFunction), dateFunction, language,fiscalYear, weekConfiguration, null);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while converting milliseconds to date format", e);
            return dateInMS;
        }
    }
    /**
     * Builds sentences for Contribution questions: yes/no checks on the categories named in the
     * response filter, a single highest or lowest contributor for rank 1, or one sentence per
     * category. Returns null when there is no concentration.
     */
    private String[] getContributionNarration(CategoryConcentration categoryConcentration, InsightMeasure measure, InsightDimension contributionDimension,
            Criteria responseFilter, OutputType outputType, ComplexQueryConceptCondition complexQueryConceptCondition, ComplexQueryProcessorConfiguration complexQueryProcessorConfiguration) {
        if (categoryConcentration != null) {
            // Holds the category being narrated, and every sentence below names it.
            String targetCategory = null;
            ArrayList<String> narrations = new ArrayList<>();
            // The concentration is copied so that the date relabelling and lookups leave the
            // engine's map untouched.
            LinkedHashMap<String, Pair<String, String>> concentrationMap = new LinkedHashMap<>(categoryConcentration.getConcentrationMap());
            // Date keys are relabelled before any lookup, so criteria values are compared with,
            // and sentences show, the narrated date form.
            preProcessDateValuesInConcentration(concentrationMap, contributionDimension, complexQueryProcessorConfiguration);
            // Each criteria value found as a key gets its own sentence. Values that are not
            // present produce nothing.
            if (outputType == OutputType.BOOLEAN && responseFilter != null) {
                // Each criteria value is checked in the order the filter lists them.
                String targetCategorys[] = responseFilter.getCriteriaValues();
                for (String target : targetCategorys) {
                    // A key must equal the value exactly, including case.
                    if (concentrationMap.containsKey(target)) {
                        Pair<String, String> concentrationValue = concentrationMap.get(target);
                        targetCategory = target;
                        // The second element of each pair is the category's percentage share, and
                        // the first is its measure value.
                        Double value = ValueFormatUtil.formatToPrecision(Double.parseDouble(concentrationValue.getSecond()), 2);
                        // A threshold takes precedence over a top or bottom limit. The limit is
                        // consulted only when no threshold state is set.
                        if (complexQueryConceptCondition.getThresholdState() != null) {
                            switch (complexQueryConceptCondition.getThresholdState()) {
                                case ABOVE:
                                    Double formattedThresholdAboveValue = ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMinValue(), 2);
                                    // Both sides are rounded to 2 places before the strict
                                    // comparison. Example: 24.996 rounds to 25.0, which is not
                                    // above 25, so the answer is "No".
                                    if (value > formattedThresholdAboveValue) {
                                        // Example: share 31.256 rounds to 31.26, and with min 25
                                        // the reply is "Yes, East has contributed 31.26% of Sales,
                                        // which is above 25.0%".
                                        narrations.add(String.format("Yes, %s has contributed %s%% of %s, which is above %s%%", targetCategory, value, measure.getDisplayColumnName(), formattedThresholdAboveValue));
                                    }
                                    else {
                                        narrations.add(String.format("No, %s has contributed %s%% of %s, which is below %s%%", targetCategory, value, measure.getDisplayColumnName(), formattedThresholdAboveValue));
                                    }
                                    break;
                                case BELOW:
                                    // BELOW reads the max value, which the below and between
                                    // configurations set.
                                    Double formattedThresholdBelowValue = ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMaxValue(), 2);
                                    if (value < formattedThresholdBelowValue) {
                                        narrations.add(String.format("Yes, %s has contributed %s%% of %s, which is below %s%%", targetCategory, value, measure.getDisplayColumnName(), formattedThresholdBelowValue));
                                    }
                                    else {
                                        narrations.add(String.format("No, %s has contributed %s%% of %s, which is above %s%%", targetCategory, value, measure.getDisplayColumnName(), formattedThresholdBelowValue));
                                    }
                                    break;
                                case BETWEEN:
                                    Double formattedMinValue = ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMinValue(), 2);
                                    Double formattedMaxValue = ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMaxValue(), 2);
                                    // Both bounds are excluded. With min 10 and max 20, exactly
                                    // 10.0 or 20.0 answers "No".
                                    if (value > formattedMinValue && value < formattedMaxValue) {
                                        narrations.add(String.format("Yes, %s has contributed %s%% of %s, which lies between %s%% and %s%%", targetCategory, value, measure.getDisplayColumnName(), formattedMinValue, formattedMaxValue));
                                    }
                                    else {
                                        narrations.add(String.format("No, %s has contributed %s%% of %s, which does not lie between %s%% and %s%%", targetCategory, value, measure.getDisplayColumnName(), formattedMinValue, formattedMaxValue));
                                    }
                                    break;
                                case EQUAL:
                                    Double formattedThresholdValue = ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMinValue(), 2);
                                    // Equality is checked after rounding. Example: 24.999 and 25
                                    // both become 25.0 and answer "Yes".
                                    if(value.equals(formattedThresholdValue)) {
                                        narrations.add(String.format("Yes, %s has contributed %s%% of %s", targetCategory, value, measure.getDisplayColumnName()));
                                    }
                                    else {
                                        narrations.add(String.format("No, %s has contributed %s%% of %s", targetCategory, value, measure.getDisplayColumnName()));
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else if (complexQueryConceptCondition.getTopBot() != null) {
                            // The first rank keys count as top and the last rank keys as bottom,
                            // so the map's iteration order defines the ranking. Example: 8
                            // categories with TOP 3 check membership in keys 1 to 3.
                            ArrayList<String> categories = new ArrayList<>(concentrationMap.keySet());
                            // The limit from the top or bottom setting. Ranks larger than the
                            // category count are clipped by Math.min and Math.max below.
                            int rank = complexQueryConceptCondition.getTopBot().getLimit();
                            if (complexQueryConceptCondition.getTopBot().getType() == ComplexQueryConceptCondition.TopBot.TopBotType.TOP) {
                                // Example: 5 categories with TOP 8 keep all 5, since the end index
                                // is clipped to the list size.
                                categories = new ArrayList<>(categories.subList(0, Math.min(rank, categories.size())));
                            } else if (complexQueryConceptCondition.getTopBot().getType() == ComplexQueryConceptCondition.TopBot.TopBotType.BOTTOM) {
                                // Example: 8 categories with BOTTOM 3 keep indices 5 to 7.
                                categories = new ArrayList<>(categories.subList(Math.max(0, categories.size() - rank), categories.size()));
                            }
                            boolean isCategoryInTargetList = categories.contains(targetCategory);
                            // Rank 1 gets the top or least contributor wording. Any other rank,
                            // including 0, gets the "among the" wording.
                            if (rank == 1) {
                                if (isCategoryInTargetList && complexQueryConceptCondition.getTopBot().getType() == ComplexQueryConceptCondition.TopBot.TopBotType.TOP) {
                                    narrations.add(String.format("Yes, %s is the top contributor, contributing %s%% of %s", targetCategory, value, measure.getDisplayColumnName()));
                                }
                                else if (complexQueryConceptCondition.getTopBot().getType() == ComplexQueryConceptCondition.TopBot.TopBotType.TOP) {
                                    narrations.add(String.format("No, %s is not the top contributor, contributing only %s%% of %s", targetCategory, value, measure.getDisplayColumnName()));
                                }
                                else if (isCategoryInTargetList && complexQueryConceptCondition.getTopBot().getType() == ComplexQueryConceptCondition.TopBot.TopBotType.BOTTOM) {
                                    narrations.add(String.format("Yes, %s is the least contributor, contributing %s%% of %s", targetCategory, value, measure.getDisplayColumnName()));
                                }
                                else if (complexQueryConceptCondition.getTopBot().getType() == ComplexQueryConceptCondition.TopBot.TopBotType.BOTTOM) {
                                    narrations.add(String.format("No, %s is not the least contributor, contributing %s%% of %s", targetCategory, value, measure.getDisplayColumnName()));
                                }
                            }
                            else {
                                if (isCategoryInTargetList && complexQueryConceptCondition.getTopBot().getType() == ComplexQueryConceptCondition.TopBot.TopBotType.TOP) {
                                    narrations.add(String.format("Yes, %s is among the top %s contributors, contributing %s%% of %s", targetCategory, rank, value, measure.getDisplayColumnName()));
                                }
                                else if (complexQueryConceptCondition.getTopBot().getType() == ComplexQueryConceptCondition.TopBot.TopBotType.TOP) {
                                    narrations.add(String.format("No, %s is not among the top %s contributors, contributing only %s%% of %s", targetCategory, rank, value, measure.getDisplayColumnName()));
                                }
                                else if (isCategoryInTargetList && complexQueryConceptCondition.getTopBot().getType() == ComplexQueryConceptCondition.TopBot.TopBotType.BOTTOM) {
                                    narrations.add(String.format("Yes, %s is among the least %s contributors, contributing %s%% of %s", targetCategory, rank, value, measure.getDisplayColumnName()));
                                }
                                else if (complexQueryConceptCondition.getTopBot().getType() == ComplexQueryConceptCondition.TopBot.TopBotType.BOTTOM) {
                                    narrations.add(String.format("No, %s is not among the least %s contributors, contributing %s%% of %s", targetCategory, rank, value, measure.getDisplayColumnName()));
                                }
                            }
                        }
                        else {
                            // Without a threshold or limit, the sentence just states the share.
                            narrations.add(String.format("The %s has contributed %s%% of %s", targetCategory, value, measure.getDisplayColumnName()));
                        }
                    }
                }
            } else if (complexQueryConceptCondition.getTopBot() != null && complexQueryConceptCondition.getTopBot().getLimit() == 1) {
                if (complexQueryConceptCondition.getTopBot().getType() == ComplexQueryConceptCondition.TopBot.TopBotType.TOP) {
                    Pair<String, Pair<String, String>> highestContributionDetails = categoryConcentration.getHighestContributorCategory();
                    // The nested pair holds the category's measure value and share. Its second
                    // element, the share, is rounded to 2 places.
                    Double value = ValueFormatUtil.formatToPrecision(Double.parseDouble(highestContributionDetails.getSecond().getSecond()), 2);
                    // The count uses the relabelled map, so it is the number of categories, for
                    // example "among the 4 Region".
                    narrations.add(String.format("%s is the highest contributor among the %s %s and contributed %s%% of %s", highestContributionDetails.getFirst(),
                            concentrationMap.size(), contributionDimension.getDisplayColumnName(), value, measure.getDisplayColumnName()));
                } else if (complexQueryConceptCondition.getTopBot().getType() == ComplexQueryConceptCondition.TopBot.TopBotType.BOTTOM) {
                    Pair<String, Pair<String, String>> lowestContributionDetails = categoryConcentration.getLowestContributorCategory();
                    Double value = ValueFormatUtil.formatToPrecision(Double.parseDouble(lowestContributionDetails.getSecond().getSecond()), 2);
                    narrations.add(String.format("%s is the least contributor among the %s %s and contributed %s%% of %s", lowestContributionDetails.getFirst(),
                            concentrationMap.size(), contributionDimension.getDisplayColumnName(), value, measure.getDisplayColumnName()));
                }
            } else {
                // This covers yes/no questions without a response filter and any other case that
                // reaches this method: one sentence per category in map order.
                for (Map.Entry<String, Pair<String, String>> entry : concentrationMap.entrySet()) {
                    String target = entry.getKey();
                    Pair<String, String> concentrationValue = entry.getValue();
                    targetCategory = target;
                    Double value = ValueFormatUtil.formatToPrecision(Double.parseDouble(concentrationValue.getSecond()), 2);
                    narrations.add(String.format("The %s has contributed %s%% of %s", targetCategory, value, measure.getDisplayColumnName()));
                }
            }
            // An empty array is possible, for example when no filter value matches a key.
            return narrations.toArray(new String[narrations.size()]);
        }
        return null;
    }
    /**
     * Builds the Contribution table of category, measure value and percentage share. It keeps only
     * the categories named in the response filter and those passing the threshold, then applies
     * the top or bottom limit. Returns null when there is no concentration.
     */
    private JSONObject getContributionTable(CategoryConcentration categoryConcentration, InsightMeasure measure, InsightDimension contributionDimension,
            Criteria responseFilter, ComplexQueryConceptCondition complexQueryConceptCondition, ComplexQueryProcessorConfiguration complexQueryProcessorConfiguration) {
        if (categoryConcentration != null) {
            List<ColumnHeader> columnHeaders = new ArrayList<ColumnHeader>();
            // Headers are the category column by display name, then the measure, then its
            // percentage share, for example "% of Sales".
            columnHeaders.add(new ColumnHeader(contributionDimension.getDisplayColumnName(), "PLAIN"));
            columnHeaders.add(new ColumnHeader(measure.getDisplayColumnName(), "NUMBER"));
            columnHeaders.add(new ColumnHeader("% of " + measure.getDisplayColumnName(), "NUMBER"));
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            // A copy, so the relabelling and retainAll below leave the engine's map untouched.
            LinkedHashMap<String,Pair<String,String>> concentrationMap = new LinkedHashMap<>(categoryConcentration.getConcentrationMap());
            // check if group by column is date and then change date values in ms to Date format
            preProcessDateValuesInConcentration(concentrationMap, contributionDimension, complexQueryProcessorConfiguration);
            // With no filter, or a filter without values, every category is a candidate.
            if(responseFilter!=null && responseFilter.getCriteriaValues()!=null){
                Set<String> targetCategory = new HashSet<>(Arrays.asList(responseFilter.getCriteriaValues()));
                // Keys must equal the criteria values exactly. Date keys were relabelled just
                // above, so the filter values must use the same narrated form.
                concentrationMap.keySet().retainAll(targetCategory);
            }
            for (String category : concentrationMap.keySet()) {
                List<String> rowDetails = new ArrayList<String>();
                // Categories with no percentage are left out, as are those that fail the
                // threshold.
                if(concentrationMap.get(category).getSecond() != null && checkConditions(complexQueryConceptCondition, Double.parseDouble(concentrationMap.get(category).getSecond()))) {
                    rowDetails.add(category);
                    // The pair's first element is the measure value. Both numbers are rounded to 2
                    // places and stored as strings.
                    rowDetails.add(String.valueOf(ValueFormatUtil.formatToPrecision(Double.parseDouble(concentrationMap.get(category).getFirst()), 2)));
                    rowDetails.add(String.valueOf(ValueFormatUtil.formatToPrecision(Double.parseDouble(concentrationMap.get(category).getSecond()), 2)));
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    for (int columnIndex = 0; columnIndex < columnHeaders.size(); columnIndex++) {
                        row.put(columnHeaders.get(columnIndex).getName(), rowDetails.get(columnIndex));
                    }
                    rows.add(row);
                }
            }
            // The top or bottom limit is applied after the threshold filter. Example: 10
            // categories, 4 above the threshold and TOP 3 give the first 3 of those 4.
            if(complexQueryConceptCondition.getTopBot() != null) {
                ComplexQueryConceptCondition.TopBot topBot = complexQueryConceptCondition.getTopBot();
                int limit = topBot.getLimit();
                if(topBot.getType() == ComplexQueryConceptCondition.TopBot.TopBotType.TOP){
                    // subList returns a view of the rows list, which is passed straight to the
                    // table generator.
                    rows = rows.subList(0, Math.min(limit, rows.size()));
                }

                else if(topBot.getType() == ComplexQueryConceptCondition.TopBot.TopBotType.BOTTOM){
                    // Example: 7 rows with BOTTOM 2 keep rows 5 and 6, the last two.
                    int fromIndex = Math.max(0, rows.size() - limit);
                    rows = rows.subList(fromIndex, rows.size());
                }
            }
            return TableResponse.generateJSONOutput(columnHeaders, rows);
        }
        return null;
    }
    /**
     * Applies the condition's threshold to a percentage after rounding both sides to 2 places.
     * Comparisons are strict and BETWEEN excludes both ends. With no threshold state every value
     * passes.
     */
    private boolean checkConditions(ComplexQueryConceptCondition complexQueryConceptCondition, Double actualValue) {
        // Rounding the input first makes the comparison agree with the number shown in the table.
        actualValue = ValueFormatUtil.formatToPrecision(actualValue, 2);
        // Objects.equals tolerates a null state, which falls through to the final else.
        if (Objects.equals(complexQueryConceptCondition.getThresholdState(), ComplexQueryConceptCondition.ThresholdState.ABOVE)) {
            return (actualValue > ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMinValue(), 2));
        } else if (Objects.equals(complexQueryConceptCondition.getThresholdState(), ComplexQueryConceptCondition.ThresholdState.BELOW)) {
            return (actualValue < ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMaxValue(), 2));
        } else if (Objects.equals(complexQueryConceptCondition.getThresholdState(), ComplexQueryConceptCondition.ThresholdState.BETWEEN)) {
            return (actualValue > ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMinValue(), 2) && actualValue < ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMaxValue(), 2));
        } else if (Objects.equals(complexQueryConceptCondition.getThresholdState(), ComplexQueryConceptCondition.ThresholdState.EQUAL)) {
            // Example: EQUAL with min 12.5 passes 12.499 and 12.504, since both round to 12.5.
            return actualValue.equals(ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMinValue(), 2));
        } else {
            return true;
        }
    }
    /**
     * Correlates the first two measures over the first date dimension. A non-date dimension or a
     * periodicity gives a per-category CategoryCorrelation. Otherwise a single correlation is
     * wrapped as a MeasureCorrelationInsight. Fewer than two measures, or no date dimension, gives
     * empty insights.
     */
    private GeneralAnalysisQueryData getCorrelationQueryData(InsightMeasure[] insightMeasures, InsightDimension[] insightDimensions, InsightCriteria[] insightCriteria, DescriptiveIOConf descriptiveIOConf,
            GeneralAnalysisConceptDetails generalAnalysisConceptDetails, ComplexQueryProcessorConfiguration complexQueryProcessorConfiguration) throws Exception {
        // The meta is attached to the insights returned at the end. The category path returns
        // before it is used.
        InsightMeta insightMeta = new InsightMeta();
        insightMeta.setMeasures(insightMeasures);
        insightMeta.setDimensions(insightDimensions);
        insightMeta.setCriteria(insightCriteria);
        ArrayList<DescriptiveID> insightData = new ArrayList<>();
        InsightMeasure measure1 = null, measure2 = null;
        // Only the first two measures are used, and any further measure is ignored.
        if (insightMeasures.length > 1) {
            measure1 = insightMeasures[0];
            measure2 = insightMeasures[1];
            // Dimensions are split into date and non-date arrays, and only the first of each is
            // used.
            Pair<InsightDimension[], InsightDimension[]> dateAndNonDateDimensions = InsightFinderUtil.getDateAndNonDateDimIndeces(insightDimensions);
            if (dateAndNonDateDimensions.getFirst().length > 0) {
                InsightDimension dateDimension = dateAndNonDateDimensions.getFirst()[0];
                // Example: dimensions [Order Date, Region, Segment] use Order Date and Region.
                InsightDimension nonDateDimension = dateAndNonDateDimensions.getSecond().length > 0 ? dateAndNonDateDimensions.getSecond()[0] : null;
                ComputationMeasure computationMeasure1 = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measure1);
                ComputationMeasure computationMeasure2 = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measure2);
                Pair<ComputationMeasure, ComputationMeasure> computationMeasures = new Pair<>(computationMeasure1, computationMeasure2);
                ComputationDimension computationDateDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateDimension);
                ComputationDimension computationNonDateDimension =
                        nonDateDimension != null ? ComputationEngineConversion.convertInsightDimToComputationDim(nonDateDimension) : null;
                // The same criteria array goes to the top-category lookup and to the correlation
                // call.
                ComputationCriteria[] computationCriteria = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightCriteria);
                CorrelationConfiguration correlationConfiguration = new CorrelationConfiguration();
                // PEARSONS is used when the question named no known algorithm.
                CorrelationAlgorithm correlationAlgorithm= generalAnalysisConceptDetails.getComplexQueryConceptCondition().getCorrelationAlgorithm() != null? generalAnalysisConceptDetails.getComplexQueryConceptCondition().getCorrelationAlgorithm() : CorrelationAlgorithm.PEARSONS;
                correlationConfiguration.setCorrelationAlgorithm(correlationAlgorithm);
                // Either a non-date dimension or a periodicity leads to a per-category
                // correlation.
                if (computationNonDateDimension != null || generalAnalysisConceptDetails.getComplexQueryConceptCondition().getPeriodicity() != null) {
                    ComputationDimension categoryDimension = null;
                    String[] categoryValues = null;
                    if(computationNonDateDimension != null){
                        categoryDimension = computationNonDateDimension;
                        // Here the criteria and the engine configuration are passed to the lookup,
                        // unlike in the outlier step.
                        TopDataFinderParams topDataFinderParams = new TopDataFinderParams(computationMeasure1, categoryDimension, computationCriteria,
                                complexQueryProcessorConfiguration.getCeConfiguration(), RAZUtil.getComplexQueryCategoryValue(), InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
                        // Top categories are ranked by the first measure only.
                        categoryValues = complexQueryProcessorConfiguration.getComputationEngine().getTopDataGroupByDimension(topDataFinderParams);
                    }
                    // With a periodicity the date dimension becomes the category dimension and the
                    // period is set. categoryValues keeps whatever the non-date lookup produced,
                    // or stays null.
                    if(generalAnalysisConceptDetails.getComplexQueryConceptCondition().getPeriodicity()!=null){
                        // The date dimension replaces the non-date one as category dimension, but
                        // the non-date dimension is still passed separately to the params below.
                        categoryDimension = computationDateDimension;
                        correlationConfiguration.setPeriod(getCorrelationPeriodConfiguration(generalAnalysisConceptDetails.getComplexQueryConceptCondition().getPeriodicity()));
                    }
                    CategoryConfiguration categoryConfiguration = new CategoryConfiguration(categoryDimension, categoryValues, RAZUtil.getComplexQueryCategoryValue(),
                            true);
                    // Both measures, the date and non-date dimensions, the criteria and the
                    // configuration with its algorithm and period go to the engine in one call.
                    CategoryCorrelationParams categoryCorrelationParams = new CategoryCorrelationParams(computationMeasures, computationDateDimension, computationNonDateDimension,
                            computationCriteria, correlationConfiguration, complexQueryProcessorConfiguration.getCeConfiguration(), categoryConfiguration);
                    CategoryCorrelation categoryCorrelation = complexQueryProcessorConfiguration.getComputationEngine().getCorrelation(categoryCorrelationParams);
                    // Returned without descriptive insights, so getQueryOutput renders it through
                    // the computation-result branch.
                    GeneralAnalysisQueryData generalAnalysisQueryData = new GeneralAnalysisQueryData(categoryCorrelation);
                    // The non-date dimension names the table's category column when it exists, and
                    // the date dimension otherwise.
                    generalAnalysisQueryData.setCategoryDimension(InsightColumnUtil.getRAZDimension(nonDateDimension != null ? nonDateDimension : dateDimension, complexQueryProcessorConfiguration.getDbDetails()));
                    return generalAnalysisQueryData;
                } else {
                    // A single-series correlation of the two measures along the date dimension.
                    CorrelationParams correlationParams = new CorrelationParams(computationMeasures, computationDateDimension, computationCriteria,
                            complexQueryProcessorConfiguration.getCeConfiguration(), correlationConfiguration);
                    Correlation correlation = complexQueryProcessorConfiguration.getComputationEngine().getCorrelation(correlationParams);
                    // When the engine finds no correlation, no insight is added and the answer has
                    // no narration line.
                    if (correlation != null) {
                        Pair<InsightMeasure, InsightMeasure> insightMeasurePair = new Pair<>(measure1, measure2);
                        MeasureCorrelationInsight measureCorrelationInsight = new MeasureCorrelationInsight(correlation, insightMeasurePair, descriptiveIOConf);
                        insightData.add(measureCorrelationInsight);
                    }
                }
            }
        }
        // Reached on the single-correlation path and whenever there are too few measures or no
        // date dimension, and the insights may then be empty.
        DescriptiveInsights insights = new DescriptiveInsights(insightData.toArray(new DescriptiveID[insightData.size()]));
        insights.setInsightMeta(insightMeta);
        insights.setInsightConfiguration(descriptiveIOConf);
        GeneralAnalysisQueryData generalAnalysisQueryData = new GeneralAnalysisQueryData(null);
        generalAnalysisQueryData.setDescriptiveInsights(insights);
        return generalAnalysisQueryData;
    }
    /**
     * Builds the narration for a single correlation rounded to 2 places. WHAT describes its
     * strength and sign. BOOLEAN answers a direction or threshold question. Other output types get
     * an empty map, and a null correlation gives null.
     */
    private Map<String, TokenProperty> getCorrelationNarration(Correlation correlation, OutputType outputType, ComplexQueryConceptCondition complexQueryConceptCondition) {
        if (correlation != null){
            // Column names come from the correlation's own measure pair, not from the query's
            // measures.
            Pair<String, String> correlatedMeasurePair = correlation.getMeasurePair();
            String columnName1 = correlatedMeasurePair.getFirst();
            String columnName2 = correlatedMeasurePair.getSecond();
            // All comparisons below use this rounded value, so 0.504 is treated as 0.5.
            Double formattedCorrelationValue = ValueFormatUtil.formatToPrecision(correlation.getCorrelationValue(), 2);
            String description = null;
            Map<String, TokenProperty> narrationTokens = new LinkedHashMap<>();
            if (outputType == OutputType.WHAT) {
                // A value of exactly 0.0 takes the else branch.
                if (formattedCorrelationValue > 0) {
                    narrationTokens.put("There is a ", new TokenProperty(false, "black"));
                    // Example: 0.72 gives "There is a moderate positive correlation of 0.72
                    // between ...".
                    narrationTokens.put(getCorrelationRelationShip(formattedCorrelationValue) + " correlation ", new TokenProperty(true, "black"));
                    description = "of " + formattedCorrelationValue + " between " + columnName1 + " and " + columnName2 + ". This indicates that as "
                            + columnName1 + " increases, " + columnName2 + " tend to rise correspondingly";
                    narrationTokens.put(description, new TokenProperty(false, "black"));
                } else {
                    narrationTokens.put("There is a ", new TokenProperty(false, "black"));
                    narrationTokens.put(getCorrelationRelationShip(formattedCorrelationValue) + " correlation ", new TokenProperty(true, "black"));
                    description = "of " + formattedCorrelationValue + " between " + columnName1 + " and " + columnName2 + ". This indicates that as "
                            + columnName1 + " decreases, " + columnName2 + " tend to rise correspondingly";
                    narrationTokens.put(description, new TokenProperty(false, "black"));
                }
            } else if (outputType == OutputType.BOOLEAN) {
                // A direction takes precedence over any threshold. The cut-offs are strict: 0.5
                // answers "No" to a positive question and 0.51 answers "Yes". The negative check
                // works the same way at -0.5.
                if(complexQueryConceptCondition.getDirection() == Direction.POSITIVE){
                    if(formattedCorrelationValue > 0.5){
                        narrationTokens.put("Yes, " + columnName1 + " and " + columnName2 + " are ", new TokenProperty(false, "black"));
                        // The matched direction is bold, green for a positive match and, below,
                        // red for a negative one.
                        narrationTokens.put("positively correlated", new TokenProperty(true, "green"));
                        narrationTokens.put(", with a correlation value of " + formattedCorrelationValue, new TokenProperty(false, "black"));
                    }
                    else {
                        narrationTokens.put("No, " + columnName1 + " and " + columnName2 + " are ", new TokenProperty(false, "black"));
                        narrationTokens.put("not positively correlated", new TokenProperty(false, "black"));
                        narrationTokens.put(", with a correlation value of " + formattedCorrelationValue, new TokenProperty(false, "black"));
                    }
                }
                else if(complexQueryConceptCondition.getDirection() == Direction.NEGATIVE){
                    if(formattedCorrelationValue < -0.5){
                        narrationTokens.put("Yes, " + columnName1 + " and " + columnName2 + " are ", new TokenProperty(false, "black"));
                        narrationTokens.put("negatively correlated", new TokenProperty(true, "red"));
                        narrationTokens.put(", with a correlation value of " + formattedCorrelationValue, new TokenProperty(false, "black"));
                    }
                    else {
                        narrationTokens.put("No, " + columnName1 + " and " + columnName2 + " are ", new TokenProperty(false, "black"));
                        narrationTokens.put("not negatively correlated", new TokenProperty(false, "black"));
                        narrationTokens.put(", with a correlation value of " + formattedCorrelationValue, new TokenProperty(false, "black"));
                    }
                }
                else if(complexQueryConceptCondition.getThresholdState() == ComplexQueryConceptCondition.ThresholdState.ABOVE){
                    // Threshold checks round both sides to 2 places and compare strictly, as in
                    // checkConditions.
                    if(formattedCorrelationValue > ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMinValue(), 2)){
                        description = "Yes, the correlation of " + columnName1 + " and " + columnName2 + " is " + formattedCorrelationValue + ", which is above " +
                                ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMinValue(), 2);
                    }
                    else{
                        description = "NO, the correlation of " + columnName1 + " and " + columnName2 + " is " + formattedCorrelationValue + ", which is not above " +
                                ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMinValue(), 2);
                    }
                    narrationTokens.put(description, new TokenProperty(false, "black"));
                }
                else if(complexQueryConceptCondition.getThresholdState() == ComplexQueryConceptCondition.ThresholdState.BELOW){
                    if(formattedCorrelationValue < ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMaxValue(), 2)){
                        description = "Yes, the correlation of " + columnName1 + " and " + columnName2 + " is " + formattedCorrelationValue + ", which is below " +
                                ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMaxValue(), 2);
                    }
                    else{
                        description = "No, the correlation of " + columnName1 + " and " + columnName2 + " is " + formattedCorrelationValue + ", which is not below " +
                                ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMaxValue(), 2);
                    }
                    narrationTokens.put(description, new TokenProperty(false, "black"));
                }
                else if(complexQueryConceptCondition.getThresholdState() == ComplexQueryConceptCondition.ThresholdState.BETWEEN){
                    if(formattedCorrelationValue > ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMinValue(), 2) &&
                            formattedCorrelationValue < ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMaxValue(), 2)){
                        description = "Yes, the correlation of " + columnName1 + " and " + columnName2 + " is " + formattedCorrelationValue + ", which lies between " +
                                ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMinValue(), 2) + " and " +
                                ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMaxValue(), 2);
                    }
                    else{
                        description = "No, the correlation of " + columnName1 + " and " + columnName2 + " is " + formattedCorrelationValue + ", which does not lie between " +
                                ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMinValue(), 2) + " and " +
                                ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMaxValue(), 2);
                    }
                    narrationTokens.put(description, new TokenProperty(false, "black"));
                }
            }
            // BOOLEAN with neither a direction nor an ABOVE, BELOW or BETWEEN threshold, and any
            // output type other than WHAT and BOOLEAN, return an empty map.
            return narrationTokens;
        }
        return null;
    }
    /**
     * Counts the categories whose rounded correlation passes the threshold. Example: values 0.72,
     * 0.31 and -0.55 with ABOVE 0.5 give "Total : 1". With no threshold state, or no condition,
     * every category is counted.
     */
    private Map<String, TokenProperty> getCorrelationNarrationForCount(CategoryCorrelation categoryCorrelation, ComplexQueryConceptCondition complexQueryConceptCondition){
        if(categoryCorrelation != null) {
            // Each map entry is one category, so the total counts categories.
            int totalCount = 0;
            for (Map.Entry<String, Correlation> map : categoryCorrelation.getCorrelation().entrySet()) {
                // A null condition counts every category.
                if (complexQueryConceptCondition != null) {
                    Double formattedCorrelationValue = ValueFormatUtil.formatToPrecision(map.getValue().getCorrelationValue(), 2);
                    if (complexQueryConceptCondition.getThresholdState() == ComplexQueryConceptCondition.ThresholdState.ABOVE) {
                        if (formattedCorrelationValue > ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMinValue(), 2)) {
                            totalCount++;
                        }
                    } else if (complexQueryConceptCondition.getThresholdState() == ComplexQueryConceptCondition.ThresholdState.BELOW) {
                        if (formattedCorrelationValue < ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMaxValue(), 2)) {
                            totalCount++;
                        }
                    } else if (complexQueryConceptCondition.getThresholdState() == ComplexQueryConceptCondition.ThresholdState.BETWEEN) {
                        if (formattedCorrelationValue < ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMaxValue(), 2) &&
                                formattedCorrelationValue > ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMinValue(), 2)) {
                            totalCount++;
                        }
                    } else {
                        // EQUAL and a missing threshold state both count every category.
                        totalCount++;
                    }
                } else {
                    totalCount++;
                }
            }
            Map<String, TokenProperty> narrationTokens = new LinkedHashMap<>();
            // Rendered as a bold "Total : " followed by the plain number.
            narrationTokens.put("Total : ", new TokenProperty(true, "black"));
            narrationTokens.put(String.valueOf(totalCount), new TokenProperty(false, "black"));
            return narrationTokens;
        }
        else{
            return null;
        }
    }
    /**
     * Builds a table of category, correlation value and correlation type, filtered by the
     * threshold. The header uses the dimension's column name, not its display name.
     */
    private JSONObject getCorrelationTable(CategoryCorrelation categoryCorrelation, Dimension categoryDimension, ComplexQueryConceptCondition complexQueryConceptCondition) {
        if (categoryCorrelation != null) {
            List<ColumnHeader> columnHeaders = new ArrayList<ColumnHeader>();
            // getColumnName is used here, whereas the Contribution table uses display names.
            columnHeaders.add(new ColumnHeader(categoryDimension.getColumnName(), "PLAIN"));
            columnHeaders.add(new ColumnHeader("Correlation Value", "NUMBER"));
            columnHeaders.add(new ColumnHeader("Correlation Type", "PLAIN"));
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            // Rows follow the iteration order of the engine's correlation map.
            for (Map.Entry<String, Correlation> map : categoryCorrelation.getCorrelation().entrySet()) {
                List<String> rowDetails = new ArrayList<String>();
                Map<String, Object> row1 = new LinkedHashMap<String, Object>();
                // The rounded value feeds both the threshold check and the displayed number.
                Double formattedCorrelationValue = ValueFormatUtil.formatToPrecision(map.getValue().getCorrelationValue(), 2);
                // With a null condition no row is added, so the table has headers only.
                if (complexQueryConceptCondition != null) {
                    if (complexQueryConceptCondition.getThresholdState() == ComplexQueryConceptCondition.ThresholdState.ABOVE) {
                        if (formattedCorrelationValue > ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMinValue(), 2)) {
                            rowDetails.add(map.getKey());
                            rowDetails.add(String.valueOf(formattedCorrelationValue));
                            rowDetails.add(getCorrelationType(formattedCorrelationValue));
                        }
                    }
                    else if (complexQueryConceptCondition.getThresholdState() == ComplexQueryConceptCondition.ThresholdState.BELOW) {
                        if (formattedCorrelationValue < ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMaxValue(), 2)) {
                            rowDetails.add(map.getKey());
                            rowDetails.add(String.valueOf(formattedCorrelationValue));
                            rowDetails.add(getCorrelationType(formattedCorrelationValue));
                        }
                    }
                    else if(complexQueryConceptCondition.getThresholdState() == ComplexQueryConceptCondition.ThresholdState.BETWEEN){
                        if (formattedCorrelationValue < ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMaxValue(), 2) &&
                                formattedCorrelationValue > ValueFormatUtil.formatToPrecision(complexQueryConceptCondition.getMinValue(), 2)) {
                            rowDetails.add(map.getKey());
                            rowDetails.add(String.valueOf(formattedCorrelationValue));
                            rowDetails.add(getCorrelationType(formattedCorrelationValue));
                        }
                    }
                    else{
                        rowDetails.add(map.getKey());
                        rowDetails.add(String.valueOf(formattedCorrelationValue));
                        rowDetails.add(getCorrelationType(formattedCorrelationValue));
                    }
                }
                // Categories that fail the threshold leave rowDetails empty and are skipped.
                if (rowDetails.size() > 0) {
                    for (int i = 0; i < columnHeaders.size(); i++) {
                        row1.put(columnHeaders.get(i).getName(), rowDetails.get(i));
                    }
                    rows.add(row1);
                }
            }
            return TableResponse.generateJSONOutput(columnHeaders, rows);
        }
        return null;
    }
    /**
     * Names the strength of a correlation in bands of 0.40 to 0.59, 0.60 to 0.79 and 0.80 or more,
     * on either side. Inputs are rounded to 2 places, so no value falls between bands. Values from
     * 0 to 0.39 read "positive" and values from -0.01 to -0.39 read "negative". Exactly 0.0 reads
     * "positive".
     */
    private String getCorrelationRelationShip(double correlationVal) {
        String correlationRelationShip = null;
        // Examples: 0.65 gives "moderate positive", -0.45 gives "negative", -0.85 gives "strong
        // negative" and 0.2 gives "positive".
        if (correlationVal >= 0.40 && correlationVal <= 0.59) {
            correlationRelationShip = "positive";
        } else if (correlationVal >= 0.60 && correlationVal <= 0.79) {
            correlationRelationShip = "moderate positive";
        } else if (correlationVal >= 0.80) {
            correlationRelationShip = "strong positive";
        } else if (correlationVal <= -0.4 && correlationVal >= -0.59) {
            correlationRelationShip = "negative";
        } else if (correlationVal <= -0.6 && correlationVal >= -0.79) {
            correlationRelationShip = "moderate negative";
        } else if (correlationVal <= -0.8) {
            correlationRelationShip = "strong negative";
        } else if (correlationVal < 0.0) {
            correlationRelationShip = "negative";
        } else {
            correlationRelationShip = "positive";
        }
        return correlationRelationShip;
    }
    /**
     * Labels a rounded correlation for the table. Only values beyond ±0.5 count, so exactly 0.5
     * gives "No Correlation". A null value gives null.
     */
    private static String getCorrelationType(Double value){
        if(value != null) {
            CorrelationType correlationType= null;
            // Example: 0.51 gives "positive", -0.5 gives "No Correlation" and -0.51 gives
            // "negative".
            if (value > 0.5) {
                return "positive";
            } else if (value < -0.5) {
                return "negative";
            } else {
                return "No Correlation";
            }
        }
        return null;
    }
}
