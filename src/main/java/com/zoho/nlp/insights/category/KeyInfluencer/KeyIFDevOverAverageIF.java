/*
 * Produces key-influencer insights that compare one target date's value against the average of the
 * other dates, both for rows matching a key-influencer value and for all rows. getInsightData
 * gathers the report and diagnostic inputs, and validate gates the work on the date dimension,
 * window, key-influencer and measure functions. Two time-over-time growth results are then fetched
 * from the computation engine, one without and one with the key-influencer criterion, along with a
 * category average. getKeyIFContributionChangeData turns the per-date values into deviations and
 * adds an insight when the deviation's sign matches the requested change.
 */
package com.zoho.nlp.insights.category.KeyInfluencer;

import com.zoho.nlp.computationengine.AverageCategoryAggregate;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.TimeOverTimeGrowth;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.GrowthConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.computationengine.params.CategoryAggregateParams;
import com.zoho.nlp.computationengine.params.TimeOverTimeGrowthParams;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.function.WindowFunctionHolder;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightStatsUtil;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.ReportEntities;
import com.zoho.nlp.insights.dataholder.keyinfluencer.KeyInfluencer;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticCriteria;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.diagnostic.finder.DiagnosticIF;
import com.zoho.nlp.insights.diagnostic.helper.DiagnosticUtil;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.diagnostic.insightdata.KeyInfDevOverAverageInsight;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.trace.StringTrace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KeyIFDevOverAverageIF extends DiagnosticIF {
    /**
     * Hands every input to DiagnosticIF; getInsightData reads them back through the inherited
     * accessors and the dbProp field.
     */
    public KeyIFDevOverAverageIF(ReportEntities reportEntities, KeyInfluencer keyInfluencers, DiagnosticEntities diagnosticEntities, DBProp dbProp) {
        super(reportEntities, keyInfluencers, diagnosticEntities, dbProp);
    }
    private static final Logger LOGGER = Logger.getLogger(KeyIFDevOverAverageIF.class.getName());

    /**
     * Returns true only when every condition below holds; keyInfluencer and analyzeColumn are
     * dereferenced without null checks once a date and criteria exist, so callers must pass
     * non-null values.
     */
    public boolean validate(InsightDimension[] reportDimensions, AnalyzeColumn analyzeColumn, KeyInfluencer keyInfluencer, DiagnosticEntities diagnosticEntities) {

        /*
        Applies conditions on the non-seasonal date dimension, the measure function and the key influencer function.
        if no date present, then return false.
         */
        Boolean isDateColPresent = InsightFinderUtil.getDateAndNonDateDimIndeces(reportDimensions).getFirst() != null;

        // At least one diagnostic criterion is required, because the first one carries the target
        // date used by the category average in getInsightData.
        DiagnosticCriteria[] diagnosticCriteria = diagnosticEntities.getDiagnosticCriteria();
        if (isDateColPresent && reportDimensions.length >= 1 && diagnosticCriteria.length >= 1) {
            InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(reportDimensions).getFirst();
            // Only the first non-seasonal date dimension is checked; if the returned non-seasonal
            // array is empty, indexing [0] throws ArrayIndexOutOfBoundsException instead of
            // returning false.
            InsightDimension nonSeasonalDate = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateCols).getSecond()[0];

            QueryFunction meaFun = InsightFinderUtil.getSQLFunction(analyzeColumn.getFunction());
            // The allowed-function list below is checked against this aggregate function derived
            // from meaFun, not against meaFun itself.
            QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(analyzeColumn, meaFun);
            WindowFunctionHolder wfh = analyzeColumn.getWindowFunctionHolder();
            // A missing holder counts as no window function, the same as NORMAL.
            WindowFunction wf = wfh != null ? wfh.getWindowFunctionType() : null;
            Function keyInfFun = keyInfluencer.getKeyInfluencerColumn().getFunction();
            // A null first non-seasonal date falls through to the final return false.
            if( nonSeasonalDate != null ) {
                boolean notSeasonal = !InsightFinderUtil.isSeasonalDateFunction(nonSeasonalDate.getFunction());
                boolean notDateTime = !nonSeasonalDate.getFunction().equals(Function.DATE_TIME);
                boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL);
                // Example: an AVG measure with an ACTUAL key influencer and no window passes these
                // terms, while a key influencer with any function other than ACTUAL or RANGE fails
                // whatever the measure is.
                return noWindow && notSeasonal && notDateTime && ( keyInfFun == Function.ACTUAL  || keyInfFun == Function.RANGE)
                    && (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.ACTUAL || grpMeaFun == QueryFunction.COUNT || grpMeaFun == QueryFunction.DISTINCT_COUNT || grpMeaFun == QueryFunction.FORMULA || grpMeaFun == QueryFunction.AVG);
            }
        }
        // Reached when no date dimension exists, the report has no dimensions, or there are no
        // diagnostic criteria.
        return false;
    }

    /**
     * The methods shown keep their working values in local variables, writing results only to the
     * list passed in and messages to insightsTracer.
     */
    @Override
    public Boolean isThreadSafe() {
        return true;
    }

    @Override
    public String getInsightCategoryLabel() {
        return "EXPLAINDATA_INSIGHT_CATEGORY";
    }

    @Override
    public String getInsightSubCategoryLabel() {
        return "AVERAGE";
    }

    @Override
    public String getDescriptiveNameForLog() {
        return "THRESHOLD_AVG_PCT_CHANGE";
    }

    /**
     * Every trace message written by getKeyIFContributionChangeData is filed under this key.
     */
    @Override
    public String getTimeStatsKey() {
        return "CHANGE_OVER_PREVIOUS_DATE_KEY_INF_INSIGHT";
    }

    /**
     * Collects results in a fresh list through the private overload, so an empty array is returned
     * when validation fails or no insight qualifies; other failures surface as NLPException.
     */
    @Override
    public DiagnosticID[] getInsightData() throws NLPException {
        List<DiagnosticID> insights = new ArrayList<>();
        getInsightData(getDiagnosticEntities ().getAnalyzeColumn(), getReportEntities ().getInsightDimensions(), getDiagnosticEntities (), getReportEntities ().getInsightCriteria(), getKeyInfluencers (), insights);
        return insights.toArray(new DiagnosticID[insights.size()]);
    }

    private void getInsightData(AnalyzeColumn analyzeColumn, InsightDimension[] reportDimensions,
                                DiagnosticEntities diagnosticEntities,
                                InsightCriteria[] reportCriteria,
                                KeyInfluencer keyInfluencer, List<DiagnosticID> insightData) throws NLPException {
        try {
            InsightDimension[] dateDimensions = InsightFinderUtil.getDateAndNonDateDimIndeces(reportDimensions).getFirst();

            // The cast requires the DB properties to hold a DiagnosticIOConf; any other type
            // throws ClassCastException, which the catch below wraps.
            DiagnosticIOConf insightOverallConfiguration = (DiagnosticIOConf) dbProp.getInsightConfiguration();

            /*
            Extracts the seasonal and non-seasonal date Dims separately
            */
            InsightDimension dateCol = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateDimensions).getSecond()[0];
            InsightMeasure targetMeasure = DiagnosticUtil.convertToInsightMeasures(analyzeColumn);
            // The first entry of targetCriteria supplies the target date that
            // getKeyIFContributionChangeData looks up in the growth maps.
            InsightCriteria[] targetCriteria = DiagnosticUtil.convertDiagnostiCriteriaToInsightCriteria(diagnosticEntities.getDiagnosticCriteria());

            if (validate(reportDimensions, analyzeColumn, keyInfluencer, diagnosticEntities)) {
                if (keyInfluencer != null) {
                    // Converting the Key Influencer to InsightDim and InsightCriteria
                    InsightDimension targetKeyInfDim = InsightColumnUtil.getInsightDimension(keyInfluencer.getKeyInfluencerColumn());
                    // This criterion restricts rows to the key influencer's value, taken from its
                    // data string; the same value is later shown in the insight.
                    InsightCriteria targetKeyInfCriteria = InsightColumnUtil.getInsightCriteria(keyInfluencer.getKeyInfluencerColumn(), keyInfluencer.getKeyInfluencerData().getKeyInfluencerDataString());
                    LOGGER.log(Level.INFO, "validating...");
                    LOGGER.log(Level.INFO, "validated");
                    if (dateCol != null) {

                        List<InsightCriteria> insightCriteriaList = new ArrayList<>();
                        // Report criteria apply to both growth queries and to the category
                        // average.
                        insightCriteriaList.addAll(Arrays.asList(reportCriteria));

                        ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(targetMeasure);
                        // The date dimension keeps its function, which later chooses the growth
                        // period in getTimeOverTimePctGrowth.
                        ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);

                        // A third diagnostic criterion, when present, narrows every query too; the
                        // first two criteria are never added to this list.
                        if( diagnosticEntities.getDiagnosticCriteria().length >
                            2) {
                            DiagnosticCriteria verbosityCriteria = diagnosticEntities.getDiagnosticCriteria()[2];
                            InsightCriteria verbosityInsightCriteria = DiagnosticUtil.convertDiagnosticCriteriaToInsightCriteria(verbosityCriteria);
                            insightCriteriaList.add(verbosityInsightCriteria);
                        }

                        // This array is built before the key-influencer criterion is appended, so
                        // the overall growth ignores the key influencer; appending earlier would
                        // make both series identical.
                        ComputationCriteria[] computationInsightCriteria = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightCriteriaList.toArray(new InsightCriteria[0]));

                        /*
                        Extracts the change over previous date for overall values, then for the key influencer value
                         */
                        TimeOverTimeGrowth timeOverTimeGrowthFromPrevDateForOverall = getTimeOverTimePctGrowth(computationMeasure, computationDimension, computationInsightCriteria, insightOverallConfiguration, null, null);

                        // Appending to the same list means the focused query keeps all overall
                        // criteria plus the key-influencer one.
                        insightCriteriaList.add(targetKeyInfCriteria);
                        ComputationCriteria[] computationCriteria = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightCriteriaList.toArray(new InsightCriteria[0]));
                        TimeOverTimeGrowth timeOverTimeGrowthFromPrevDateForFocusedValue = getTimeOverTimePctGrowth(computationMeasure, computationDimension, computationCriteria, insightOverallConfiguration, null, null);
                        //Applying criteria on Dimension Category and Criteria for target Date

                        CategoryConfiguration categoryConfiguration = new CategoryConfiguration(computationDimension,
                                new String[]{diagnosticEntities.getDiagnosticCriteria()[0].getDateCriteriaValues()[0]}, null, Boolean.FALSE, Boolean.TRUE);
                        // computationDimension fills both dimension arguments, and
                        // computationCriteria already includes the key-influencer criterion.
                        CategoryAggregateParams categoryAggregateParams = new CategoryAggregateParams(computationMeasure, computationDimension, computationDimension, computationCriteria, insightOverallConfiguration.getcNEngineConfiguration(), categoryConfiguration);

                        // Category Average of selected key influencer
                        AverageCategoryAggregate averageCategoryAggregate = insightOverallConfiguration.getComputationEngine().getAverage(categoryAggregateParams);

                        // Of the category average, only getOverallAverage() is used downstream,
                        // where it is passed into each insight.
                        getKeyIFContributionChangeData(diagnosticEntities.getChange(), keyInfluencer, keyInfluencer.getCausalEffectValue(), targetMeasure, dateCol, targetKeyInfDim, targetCriteria, targetKeyInfCriteria, timeOverTimeGrowthFromPrevDateForFocusedValue, timeOverTimeGrowthFromPrevDateForOverall, averageCategoryAggregate, insightData, insightOverallConfiguration);

                    }
                }
            }
        } catch (Exception e) {
            // Failures from validation, conversion or engine calls become an NLPException with
            // INSIGHT_FAILED; errors inside getKeyIFContributionChangeData are caught there and
            // never reach this catch.
            throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
        }
    }

    /**
     * Reads the per-date values from the two growth maps, averages every date except the target,
     * and builds a KeyInfDevOverAverageInsight when the key influencer's deviation runs in the
     * requested direction. Nothing is added when either growth result is null, the target date is
     * absent, or a value is missing.
     */
    void getKeyIFContributionChangeData(DiagnosticEntities.Change insightChange, KeyInfluencer keyInfluencer,
                                        Double causalVal, InsightMeasure measure, InsightDimension dateCol,
                                        InsightDimension targetKeyInfDim, InsightCriteria[] targetCriteria,
                                        InsightCriteria targetKeyInfCriteria,
                                        TimeOverTimeGrowth timeOverTimeGrowthFromPrevDateForFocusedValue,
                                        TimeOverTimeGrowth timeOverTimeGrowthFromPrevDateForOverall,
                                        AverageCategoryAggregate averageCategoryAggregate,
                                        List<DiagnosticID> insightData,
                                        DiagnosticIOConf insightOverallConfiguration) throws NLPException {
        try {
            // compare the target date value against the average of the remaining dates, for the key influencer and overall
            if (timeOverTimeGrowthFromPrevDateForFocusedValue != null && timeOverTimeGrowthFromPrevDateForOverall != null) {
                // All four accumulators stay at zero unless both target values are present.
                double totalSumKeyInf = 0;
                double totalSumOverall = 0;
                double targetDateOverall = 0;
                double targetDateKeyInfVal = 0;
                Map<String, Pair<String, String>> focusedValueMap = timeOverTimeGrowthFromPrevDateForFocusedValue.getCategoryGrowthMap();
                Map<String, Pair<String, String>> overallValueMap = timeOverTimeGrowthFromPrevDateForOverall.getCategoryGrowthMap();
                List<String> overallValueKeyList = new ArrayList<>(overallValueMap.keySet());
                // Start and end dates come from the focused growth only and are copied onto every
                // insight.
                Pair<String, String> startEndDates = timeOverTimeGrowthFromPrevDateForFocusedValue.getStartEndDates();
                // Both this list and the entry list focusedValueList come from the same map, so
                // the index found in the keys is valid for the entries. The overall map gets its
                // own index, targetIndexOvr, because its positions can differ.
                List<String> keysList = new ArrayList<>(focusedValueMap.keySet());
                // The target date is the first date value of the first target criterion. It must
                // match a growth map key exactly, or indexOf returns -1, the targetIndex != -1
                // check fails and nothing is produced.
                String targetKey = targetCriteria[0].getDateCriteriaValues()[0];
                int targetIndex = keysList.indexOf(targetKey);
                int targetIndexOvr = overallValueKeyList.indexOf(targetKey);
                List<Map.Entry<String, Pair<String, String>>> focusedValueList = new ArrayList<>(focusedValueMap.entrySet());
                List<Map.Entry<String, Pair<String, String>>> overallValueList = new ArrayList<>(overallValueMap.entrySet());
                int totalDatesOverall = overallValueList.size();
                int totalDatesKeyInf = focusedValueList.size();
                // Only the focused index is tested; if the target is missing from the overall map,
                // targetIndexOvr is -1, get(-1) throws IndexOutOfBoundsException, and the catch
                // below logs it.
                if (targetIndex != -1) {
                    // The date is skipped when either target value is null, so parseDouble is
                    // never given a null target value.
                    if(  focusedValueList.get(targetIndex).getValue().getFirst() == null || overallValueList.get(targetIndexOvr).getValue().getFirst() == null  ) {
                        // This trace is written when either target value is null, not when the
                        // index is -1.
                        insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace(String.format("Target index = -1")));
                    }
                    else {
                        targetDateKeyInfVal = Double.parseDouble(focusedValueList.get(targetIndex).getValue().getFirst());
                        targetDateOverall = Double.parseDouble(overallValueList.get(targetIndexOvr).getValue().getFirst());
                        // Every date is summed, the target included, so that avgKeyInf and
                        // avgOverall can subtract the target back out. A null value on any date
                        // makes parseDouble throw, and no insight is produced.
                        for (Map.Entry<String, Pair<String, String>> entry : focusedValueList) {
                            totalSumKeyInf += Double.parseDouble(entry.getValue().getFirst());
                        }
                        for (Map.Entry<String, Pair<String, String>> entry : overallValueList) {
                            totalSumOverall += Double.parseDouble(entry.getValue().getFirst());
                        }
                        // Example: focused values 10, 20, 30 with target 30 give sum 60 and
                        // avgKeyInf = (60 - 30) / 2 = 15. With a single date the divisor is 0,
                        // giving 0.0 / 0 = NaN, which the NaN check below filters out.
                        double avgKeyInf = (totalSumKeyInf - targetDateKeyInfVal) / (totalDatesKeyInf - 1);
                        // Example: overall values 100, 120, 170 with target 170 give sum 390 and
                        // avgOverall = (390 - 170) / 2 = 110.
                        double avgOverall = (totalSumOverall - targetDateOverall) / (totalDatesOverall - 1);
                        // In the example diffVal = 30 - 15 = 15; its sign is what the requested
                        // change direction is matched against.
                        double diffVal = targetDateKeyInfVal - avgKeyInf;
                        // Gives (15 / 15) * 100 = 100 in the example; a zero avgKeyInf makes it
                        // infinite or NaN, and only deviationImpactPct is tested for NaN.
                        double percentDevKeyInf = ((targetDateKeyInfVal - avgKeyInf) / avgKeyInf) * 100;
                        // Unlike percentDevKeyInf, this value is the plain difference with no
                        // division by the average: 170 - 110 = 60 in the example.
                        double percentDevOverall = targetDateOverall - avgOverall;

                        // Gives 15 / 60 * 100 = 25 in the example, the key influencer's deviation
                        // as a percentage of the overall deviation.
                        double deviationImpactPct = getDeviationImpactPercentage(avgKeyInf, avgOverall, targetDateKeyInfVal, targetDateOverall);
                        insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace(String.format("Deviation impact percentage = %s", String.valueOf(deviationImpactPct))));
                        // Only NaN is rejected; when the overall target equals its average but the
                        // key-influencer value differs, the result is infinite and still passes.
                        if (!Double.isNaN(deviationImpactPct)) {
                            // An INCREASE request keeps only positive deviations; a zero diffVal
                            // matches neither branch and is traced as invalidated.
                            if (insightChange.equals(DiagnosticEntities.Change.INCREASE) && diffVal > 0) {
                                KeyInfDevOverAverageInsight keyInfDevOverAverageInsight = new KeyInfDevOverAverageInsight(measure, dateCol, targetKeyInfDim, String.valueOf(percentDevKeyInf), String.valueOf(percentDevOverall), targetCriteria[0].getDateCriteriaValues()[0], targetKeyInfCriteria.getCriteriaValues()[0], String.valueOf(diffVal), String.valueOf(deviationImpactPct), keyInfluencer.getCausalEffectValue(), averageCategoryAggregate.getOverallAverage(), insightOverallConfiguration);
                                keyInfDevOverAverageInsight.setStartDate(startEndDates.getFirst());
                                keyInfDevOverAverageInsight.setEndDate(startEndDates.getSecond());
                                insightData.add(keyInfDevOverAverageInsight);
                            } else if (insightChange.equals(DiagnosticEntities.Change.DECREASE) && diffVal < 0) {
                                // Built the same way as in the INCREASE branch; only the sign test
                                // differs.
                                KeyInfDevOverAverageInsight keyInfDevOverAverageInsight = new KeyInfDevOverAverageInsight(measure, dateCol, targetKeyInfDim, String.valueOf(percentDevKeyInf), String.valueOf(percentDevOverall), targetCriteria[0].getDateCriteriaValues()[0], targetKeyInfCriteria.getCriteriaValues()[0], String.valueOf(diffVal), String.valueOf(deviationImpactPct), keyInfluencer.getCausalEffectValue(), averageCategoryAggregate.getOverallAverage(), insightOverallConfiguration);
                                keyInfDevOverAverageInsight.setStartDate(startEndDates.getFirst());
                                keyInfDevOverAverageInsight.setEndDate(startEndDates.getSecond());
                                insightData.add(keyInfDevOverAverageInsight);
                            }
                            else {
                                // Also reached for any change value other than INCREASE or
                                // DECREASE.
                                insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace(String.format("[ %s ] got invalidated : Insight Change and changePercentage are different.", keyInfluencer.getKeyInfluencerData().getKeyInfluencerDataString())));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so a bad date value drops this key influencer's
            // insight without failing the whole run.
            LOGGER.log(Level.WARNING, "Exception occurred in KeyIFChangeOverPreviousDateIF", e);
        }
    }

    /**
     * Divides the key influencer's deviation by the overall deviation and scales it to a
     * percentage, e.g. (30 - 15) / (170 - 110) * 100 = 25. Null arguments throw
     * NullPointerException on unboxing, and equal overall values give an infinite or NaN result.
     */
    Double getDeviationImpactPercentage(Double keyInfAverage, Double overallAverage, Double keyInfValForTargetDate, Double ovrValForTargetDate) {
        return ((keyInfValForTargetDate - keyInfAverage) / (ovrValForTargetDate - overallAverage)) * 100;
    }

    /**
     * Builds a growth request from the measure, date dimension and criteria and runs it on the
     * engine held by the diagnostic configuration; a non-null config is used as given and skips
     * the switch.
     */
    TimeOverTimeGrowth getTimeOverTimePctGrowth(ComputationMeasure computationMeasure, ComputationDimension computationDimension, ComputationCriteria[] computationCriterias, DiagnosticIOConf insightOverallConfiguration, GrowthConfiguration config, Function measFunction) throws Exception {
        // The growth period comes from the date dimension's function when no configuration is
        // passed. Any other function leaves config null. The method then returns null, and the
        // null check at the start of getKeyIFContributionChangeData skips the insight.
        if (config == null && computationDimension.getFunction() != null) {
            switch (computationDimension.getFunction()) {
                case YEAR:
                    config = new GrowthConfiguration(GrowthConfiguration.Period.YEAR, GrowthConfiguration.OrderBy.DIMENSION, true);
                    break;
                case ABS_QUARTER:
                    config = new GrowthConfiguration(GrowthConfiguration.Period.QUARTER, GrowthConfiguration.OrderBy.DIMENSION, true);
                    break;
                case ABS_MONTH:
                    config = new GrowthConfiguration(GrowthConfiguration.Period.MONTH, GrowthConfiguration.OrderBy.DIMENSION, true);
                    break;
                case ABS_WEEK:
                    config = new GrowthConfiguration(GrowthConfiguration.Period.WEEK, GrowthConfiguration.OrderBy.DIMENSION, true);
                    break;
                case FULLDATE:
                    config = new GrowthConfiguration(GrowthConfiguration.Period.DAY, GrowthConfiguration.OrderBy.DIMENSION, true);
                    break;
                default:
                    break;
            }
        }
        // Both calls from getInsightData pass a null config, so their period always comes from the
        // date dimension's function.
        if (config != null) {
            CEConfiguration cNEngineConfiguration = insightOverallConfiguration.getcNEngineConfiguration();
            TimeOverTimeGrowthParams timeOverTimeGrowthParams = new TimeOverTimeGrowthParams(computationMeasure, computationDimension, computationCriterias, cNEngineConfiguration, config);
            ComputationEngine computationEngine = insightOverallConfiguration.getComputationEngine();
            TimeOverTimeGrowth timeOverTimeGrowth = computationEngine.getTimeOverTimeGrowth(timeOverTimeGrowthParams);
            return timeOverTimeGrowth;
        }
        return null;
    }

}
