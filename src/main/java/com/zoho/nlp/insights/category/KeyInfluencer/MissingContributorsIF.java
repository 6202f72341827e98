/*
 * Finds the categories of each explain-by column that have a value in only one of two compared
 * periods, and turns each one into a zero-count insight. getInsightData first checks the report
 * and diagnostic setup through validate. It then adds one criterion holding both period values to
 * the report criteria. For each explain-by column that acts as a category, it asks the computation
 * engine for that category's values in the target and previous periods. Categories present in both
 * periods are skipped, and the rest are kept only when their change matches the requested
 * direction.
 */
package com.zoho.nlp.insights.category.KeyInfluencer;

import com.zoho.nlp.computationengine.CategoryImpactPctComponents;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.CategoryWiseGrowthForTargetDateParams;
import com.zoho.nlp.computationengine.params.ImpactPctComponents;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.function.WindowFunctionHolder;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightStatsUtil;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.ReportEntities;
import com.zoho.nlp.insights.dataholder.keyinfluencer.KeyInfluencer;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticCriteria;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainBy;
import com.zoho.nlp.insights.diagnostic.finder.DiagnosticIF;
import com.zoho.nlp.insights.diagnostic.helper.DiagnosticUtil;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.insightdata.ZeroCountFilterInsight;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.visualization.narration.InsightData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Diagnostic finder whose inputs (report entities, key influencers, diagnostic entities and DB
 * properties) are all held by the superclass. Beyond those it keeps only the static logger.
 */
public class MissingContributorsIF extends DiagnosticIF {

    private static final Logger LOGGER = Logger.getLogger(MissingContributorsIF.class.getName());

    public MissingContributorsIF(ReportEntities reportEntities, KeyInfluencer keyInfluencers, DiagnosticEntities diagnosticEntities, DBProp dbProp) {
        super(reportEntities, keyInfluencers, diagnosticEntities, dbProp);
    }

    @Override
    public Boolean isThreadSafe() {
        return true;
    }

    @Override
    public String getInsightCategoryLabel() {
        return "DIAGNOSTICS_INSIGHT_CATEGORY";
    }

    @Override
    public String getInsightSubCategoryLabel() {
        return "CAUSALFACTORS";
    }

    @Override
    public String getDescriptiveNameForLog() {
        return "MISSING_CONTRIBUTORS";
    }

    @Override
    public String getTimeStatsKey() {
        // Besides naming the timing stats, this key labels every tracer message this finder
        // writes, through getDisplayStatsConstants.
        return "MISSING_CONTRIBUTOR_INSIGHT";
    }

    /**
     * Returns true only when the report has a date dimension, there are at least two diagnostic
     * criteria (the two periods), some date dimension is non-seasonal, the first date dimension is
     * not DATE_TIME, no window function other than NORMAL is set, and the measure uses a supported
     * aggregate.
     */
    private boolean validate(AnalyzeColumn analyzeColumn, InsightDimension[] reportDimensions, DiagnosticEntities diagnosticEntities) {
        // getFirst() holds the date dimensions; null means the report has none, and the method
        // then returns false without reading the criteria.
        Boolean isDateColPresent = (InsightFinderUtil.getDateAndNonDateDimIndeces(reportDimensions).getFirst() != null);
        DiagnosticCriteria[] diagnosticCriteria = diagnosticEntities.getDiagnosticCriteria();
        if (isDateColPresent && diagnosticCriteria != null && diagnosticCriteria.length > 1) {
            InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(reportDimensions).getFirst();
            // True when at least one date dimension is non-seasonal; getInsightData later takes
            // the first of these as its time axis.
            boolean notSeasonal = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateCols).getSecond().length > 0;
            // This checks the first date dimension overall, which need not be the non-seasonal one
            // that is used later.
            boolean notDateTime = dateCols[0].getFunction() != Function.DATE_TIME;
            WindowFunctionHolder wfh = analyzeColumn.getWindowFunctionHolder();
            // A missing holder counts the same as no window function.
            WindowFunction wf = wfh != null ? wfh.getWindowFunctionType() : null;
            boolean noWindowFun = wf == null || wf == WindowFunction.NORMAL;

            Function measureFunction = analyzeColumn.getFunction();
            // Any other aggregate, for example MAX, makes validation fail and no insights are
            // produced.
            return notSeasonal && notDateTime && noWindowFun && (measureFunction == Function.SUM || measureFunction == Function.COUNT ||
                    measureFunction == Function.AVERAGE || measureFunction == Function.DISTINCT_COUNT || measureFunction == Function.FORMULA || measureFunction == Function.ACTUAL);
        }
        return false;
    }

    @Override
    public InsightData[] getInsightData() throws Exception {
        // Filled in place by the private overload.
        List<DiagnosticID> insightDataList = new ArrayList<>();
        getInsightData(getDiagnosticEntities().getAnalyzeColumn(), getReportEntities().getInsightDimensions(),
                getDiagnosticEntities(), getReportEntities().getInsightCriteria(), insightDataList);
        // The result is an empty array when validation fails or when no category qualifies.
        return insightDataList.toArray(new DiagnosticID[0]);
    }

    private void getInsightData(AnalyzeColumn analyzeColumn,
                                InsightDimension[] reportDimensions,
                                DiagnosticEntities diagnosticEntities,
                                InsightCriteria[] reportCriteria,
                                List<DiagnosticID> insightData) throws NLPException {

        try {

            // Computed before validation and only used after validate succeeds, so it is null only
            // on paths that never read it.
            InsightDimension[] dateDimensions = InsightFinderUtil.getDateAndNonDateDimIndeces(reportDimensions).getFirst();
            insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace("Validating"));
            LOGGER.log(Level.INFO, "validating...");
            if (validate(analyzeColumn, reportDimensions, diagnosticEntities)) {
                LOGGER.log(Level.INFO, "validated");
                insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace("Validated"));
                // validate has already ensured the non-seasonal list is non-empty, so index 0
                // exists.
                InsightDimension dateCol = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateDimensions).getSecond()[0];
                InsightCriteria[] targetCriteria = DiagnosticUtil.convertDiagnostiCriteriaToInsightCriteria(diagnosticEntities.getDiagnosticCriteria());
                InsightMeasure targetMeasure = DiagnosticUtil.convertToInsightMeasures(analyzeColumn);
                // Takes the first value of each of the first two criteria. Index 0 is the target
                // period and index 1 the previous one, matching setTargetDate and setPrevDate
                // below.
                String[] crValues = new String[]{targetCriteria[0].getCriteriaValues()[0], targetCriteria[1].getCriteriaValues()[0]};
                DiagnosticIOConf insightOverallConfiguration = (DiagnosticIOConf) dbProp.getInsightConfiguration();
                // Copies the first criterion's column metadata with null values, then sets both
                // period values on it, so one added filter carries the two periods at once.
                InsightCriteria multiDateCriteria = new InsightCriteria(targetCriteria[0].getClusterID(),
                        targetCriteria[0].getTableID(), targetCriteria[0].getColumnID(), targetCriteria[0].getTableName(),
                        targetCriteria[0].getColumnName(), targetCriteria[0].getColumnType(), targetCriteria[0].getFunction(),
                        targetCriteria[0].getCriteriaType(), null, true);
                multiDateCriteria.setZiaCriteria(true);
                multiDateCriteria.setCriteriaValues(crValues);
                // Arrays.asList is fixed-size, so it is wrapped in an ArrayList before the extra
                // criterion is added; the report's own array is not modified.
                List<InsightCriteria> insightCriteriaList = new ArrayList<>(Arrays.asList(reportCriteria));
                insightCriteriaList.add(multiDateCriteria);

                ComputationMeasure targetComputationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(targetMeasure);
                ComputationDimension targetDateDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
                ComputationCriteria[] computationCriteria = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightCriteriaList.toArray(new InsightCriteria[0]));

                if (diagnosticEntities.getExplainByColumns() != null) {
                    diagnosticEntities.getExplainByColumns();
                    for (ExplainBy explainBy : diagnosticEntities.getExplainByColumns()) {
                        // Only category-like columns are analysed. Columns of a measure type, and
                        // columns aggregated with COUNT or DISTINCT_COUNT, are skipped.
                        if (!InsightFinderUtil.getMeasureColumnTypes().contains(explainBy.getExplainByColumn().getColumnType())
                                && explainBy.getExplainByColumn().getFunction() != Function.COUNT && explainBy.getExplainByColumn().getFunction() != Function.DISTINCT_COUNT) {
                            InsightDimension targetExpByDim = DiagnosticUtil.convertToInsightDimension(explainBy.getExplainByColumn());
                            ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(targetExpByDim);

                            // The measure, the explain-by dimension, the date axis, the combined
                            // criteria and the engine configuration are passed; the other slots
                            // are left null.
                            CategoryWiseGrowthForTargetDateParams categoryWiseGrowthForTargetDateParams = new CategoryWiseGrowthForTargetDateParams(targetComputationMeasure, null, null, null,
                                    computationDimension, targetDateDimension, computationCriteria, dbProp.getInsightConfiguration().getcNEngineConfiguration(), null);
                            // The target date comes from criterion 0 and the previous date from
                            // criterion 1, each from its first date value.
                            categoryWiseGrowthForTargetDateParams.setTargetDate(targetCriteria[0].getDateCriteriaValues()[0]);
                            categoryWiseGrowthForTargetDateParams.setPrevDate(targetCriteria[1].getDateCriteriaValues()[0]);
                            CategoryImpactPctComponents categoryImpactPctComponents = dbProp.getInsightConfiguration().getComputationEngine().getCategoryImpactComponents(categoryWiseGrowthForTargetDateParams);
                            // A null result skips this column with no trace, and the loop moves on
                            // to the next explain-by column.
                            if (categoryImpactPctComponents != null) {
                                Map<String, ImpactPctComponents> categoryImpactMap = categoryImpactPctComponents.getCategoryImpactMap();
                                for (String driver : categoryImpactMap.keySet()) {
                                    ImpactPctComponents impactPctComponents = categoryImpactMap.get(driver);
                                    // only categories missing in one of the two periods are of interest
                                    if (!(impactPctComponents.getCurrentDateVal() == null || impactPctComponents.getPrevDateVal() == null)) {
                                        continue;
                                    }
                                    // Engine values arrive as strings, and a missing one counts as
                                    // 0.0. A non-numeric string throws NumberFormatException,
                                    // which the outer catch wraps.
                                    double FocValueContForPrevYear = impactPctComponents.getPrevDateVal() == null ? 0.0 : Double.parseDouble(impactPctComponents.getPrevDateVal());
                                    double FocValueContForTargetYear = impactPctComponents.getCurrentDateVal() == null ? 0.0 : Double.parseDouble(impactPctComponents.getCurrentDateVal());
                                    double OverallValueContForPrevYear = impactPctComponents.getOvrPrevDateVal() == null ? 0.0 : Double.parseDouble(impactPctComponents.getOvrPrevDateVal());
                                    double OverallValueContForTargetYear = impactPctComponents.getOvrCurrDateVal() == null ? 0.0 : Double.parseDouble(impactPctComponents.getOvrCurrDateVal());
                                    // Example: prevDateVal null and currentDateVal "40" give 40 -
                                    // 0 = 40. currentDateVal null and prevDateVal "30" give 0 - 30
                                    // = -30.
                                    double targetChange = (FocValueContForTargetYear - FocValueContForPrevYear);
                                    // Share of the overall total, taken in the period where the
                                    // category exists. Example: current 40 of an overall 200, with
                                    // the previous value missing, gives 40 / 200 * 100 = 20.
                                    double pctOfOvr = impactPctComponents.getPrevDateVal() == null ? (FocValueContForTargetYear / OverallValueContForTargetYear) * 100 :
                                            (FocValueContForPrevYear / OverallValueContForPrevYear) * 100;
                                    // focVal and ovrVal come from the same period as pctOfOvr, so
                                    // the insight describes the period in which the category has a
                                    // value.
                                    double focVal = impactPctComponents.getPrevDateVal() == null ? FocValueContForTargetYear : FocValueContForPrevYear;
                                    double ovrVal = impactPctComponents.getPrevDateVal() == null ? OverallValueContForTargetYear : OverallValueContForPrevYear;
                                    // Kept only when the change agrees with the requested
                                    // direction. Example: previous missing and current 40 give
                                    // change 40, so under INCREASE the type is POSITIVE.
                                    if (diagnosticEntities.getChange().equals(DiagnosticEntities.Change.INCREASE) && targetChange > 0.0) {
                                        // NO_CONTRIBUTION appears here only when the current value
                                        // is missing and the previous value is negative, since the
                                        // change is then minus the previous value.
                                        String changeType = impactPctComponents.getPrevDateVal() == null ? "POSITIVE" : "NO_CONTRIBUTION";
                                        this.insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace(String.format("Type of change: %s", changeType)));

                                        ZeroCountFilterInsight zeroCountFilterInsight = new ZeroCountFilterInsight(targetMeasure, null, dateCol, targetExpByDim, String.valueOf(focVal),
                                                String.valueOf(ovrVal), String.valueOf(pctOfOvr), changeType, targetCriteria[0].getDateCriteriaValues()[0], targetCriteria[1].getDateCriteriaValues()[0], driver, insightOverallConfiguration, 0.0);
                                        insightData.add(zeroCountFilterInsight);
                                    } else if (diagnosticEntities.getChange().equals(DiagnosticEntities.Change.DECREASE) && targetChange < 0.0) {
                                        // Example: current missing and previous 30 give change
                                        // -30, so under DECREASE the type is NO_CONTRIBUTION.
                                        // NEGATIVE arises only when the previous value is missing
                                        // and the current value is negative.
                                        String changeType = impactPctComponents.getPrevDateVal() == null ? "NEGATIVE" : "NO_CONTRIBUTION";
                                        this.insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace(String.format("Type of change: %s", changeType)));

                                        ZeroCountFilterInsight zeroCountFilterInsight = new ZeroCountFilterInsight(targetMeasure, null, dateCol, targetExpByDim, String.valueOf(focVal),
                                                String.valueOf(ovrVal), String.valueOf(pctOfOvr), changeType, targetCriteria[0].getDateCriteriaValues()[0], targetCriteria[1].getDateCriteriaValues()[0], driver, insightOverallConfiguration, 0.0);
                                        insightData.add(zeroCountFilterInsight);
                                    }
                                    // A zero change produces no insight, only a trace. This
                                    // includes the case where both period values are missing.
                                    if (targetChange == 0.0) {
                                        this.insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace("target value change  = 0"));
                                    }

                                }
                            }
                        }
                    }
                }
            }

        } catch (NLPException ne) {
            // NLP exceptions propagate unchanged so their original code is kept.
            throw ne;
        } catch (Exception e) {
            // Any other failure, such as a number-parse or index error, is reported as
            // INSIGHT_FAILED with the cause attached.
            throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
        }

    }

}
