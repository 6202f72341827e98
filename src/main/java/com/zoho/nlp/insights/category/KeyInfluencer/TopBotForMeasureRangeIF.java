/*
 * Produces at most one measure-range bucket insight for a key influencer value. validate requires
 * a report date dimension, at least two diagnostic criteria, a usable non-seasonal date and a key
 * influencer function of ACTUAL or RANGE. getInsightData then turns the analyzed measure into a
 * COUNT measure and derives a range dimension from it. It combines the report criteria with the
 * key influencer and second diagnostic criteria and calls the computation engine's
 * getConcentration. A non-empty concentration map becomes a MeasureRangeBucketCountInsight added
 * to the caller's list, and a nested comparator orders ChangeFromPrevDate values by the size of
 * their absolute change.
 */
package com.zoho.nlp.insights.category.KeyInfluencer;

import com.zoho.nlp.computationengine.CategoryConcentration;
import com.zoho.nlp.computationengine.ChangeFromPrevDate;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.CategoryConcentrationParams;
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
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainBy;
import com.zoho.nlp.insights.diagnostic.finder.DiagnosticIF;
import com.zoho.nlp.insights.diagnostic.helper.DiagnosticUtil;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.insightdata.MeasureRangeBucketCountInsight;
import com.zoho.nlp.trace.StringTrace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds a measure range bucket count insight. It counts rows of the analyzed measure per value
 * range, filtered by the report criteria, the key influencer value and the second diagnostic
 * criterion, over the report's first non-seasonal date.
 */
public class TopBotForMeasureRangeIF extends DiagnosticIF {


    public TopBotForMeasureRangeIF(ReportEntities reportEntities, KeyInfluencer keyInfluencers, DiagnosticEntities diagnosticEntities, DBProp dbProp) {
        super(reportEntities, keyInfluencers, diagnosticEntities, dbProp);
    }

    private static final Logger LOGGER = Logger.getLogger(TopBotForMeasureRangeIF.class.getName());

    /**
     * Uses the same checks as OutlierDrillDownIF.validate except for two points. It needs two
     * diagnostic criteria, because getInsightData reads diagnosticCriteria[1], and it accepts only
     * ACTUAL or RANGE as the key influencer function.
     */
    public boolean validate(InsightDimension[] reportDimensions, AnalyzeColumn analyzeColumn, KeyInfluencer keyInfluencer, DiagnosticEntities diagnosticEntities) {
        // A null date array counts as no date dimension and leads to false.
        Boolean isDateColPresent = InsightFinderUtil.getDateAndNonDateDimIndeces(reportDimensions).getFirst() != null;
        DiagnosticCriteria[] diagnosticCriteria = diagnosticEntities.getDiagnosticCriteria();
        if (isDateColPresent && reportDimensions.length >= 1 && diagnosticCriteria.length >= 2) {
            InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(reportDimensions).getFirst();
            // Only the first non-seasonal date is checked, and getInsightData later uses this same
            // date as its date dimension.
            InsightDimension nonSeasonalDate = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateCols).getSecond()[0];
            QueryFunction meaFun = InsightFinderUtil.getSQLFunction(analyzeColumn.getFunction());
            QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(analyzeColumn, meaFun);
            WindowFunctionHolder wfh = analyzeColumn.getWindowFunctionHolder();
            // A missing holder is treated as no window function.
            WindowFunction wf = wfh != null ? wfh.getWindowFunctionType() : null;
            Function keyInfFun = keyInfluencer.getKeyInfluencerColumn().getFunction();
            if (nonSeasonalDate!=null) {
                boolean notSeasonal = !InsightFinderUtil.isSeasonalDateFunction(nonSeasonalDate.getFunction());
                boolean notDateTime = !nonSeasonalDate.getFunction().equals(Function.DATE_TIME);
                boolean noWindow = wf==null || wf.equals(WindowFunction.NORMAL);

                // For example, a key influencer with function SUM gives false here even when every
                // other check passes. ACTUAL with a COUNT aggregate, no window function and a
                // non-seasonal, non-DATE_TIME date gives true.
                return  noWindow
                        && notSeasonal
                        && notDateTime
                        && (keyInfFun == Function.ACTUAL || keyInfFun == Function.RANGE)
                        && (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.ACTUAL || grpMeaFun == QueryFunction.COUNT || grpMeaFun == QueryFunction.DISTINCT_COUNT
                        || grpMeaFun == QueryFunction.FORMULA || grpMeaFun == QueryFunction.AVG);
            }
        }
        return false;
    }


    @Override
    public Boolean isThreadSafe() {
        return Boolean.TRUE;
    }

    @Override
    public String getInsightCategoryLabel() {
        return "AGGREGATE_INSIGHT_CATEGORY";
    }

    @Override
    public String getInsightSubCategoryLabel () {
        return "CAUSALFACTORS";
    }

    @Override
    public String getDescriptiveNameForLog() {
        return "CAUSALFACTORS_FOR_MEASURES";
    }

    @Override
    public String getTimeStatsKey() {
        return "TOP_BOT_CONTRIBUTORS_KEY_INF_INSIGHT";
    }

    /**
     * Returns an empty array when validation fails or the concentration map is empty, and a
     * one-element array otherwise.
     */
    @Override
    public DiagnosticID[] getInsightData() throws NLPException {
        List<DiagnosticID> insights = new ArrayList<>();
        getInsightData(getDiagnosticEntities().getAnalyzeColumn(), getReportEntities().getInsightDimensions(), getDiagnosticEntities(), getDiagnosticEntities().getExplainByColumns(), getKeyInfluencers(), insights);
        return insights.toArray(new DiagnosticID[insights.size()]);
    }

    private void getInsightData(AnalyzeColumn analyzeColumn, InsightDimension[] reportDimensions, DiagnosticEntities diagnosticEntities, ExplainBy[] explainByColumn, KeyInfluencer keyInfluencer, List<DiagnosticID> insightData) throws NLPException {
        try {
            // Validating and Validated bracket the check, so a trace lacking Validated means
            // validate returned false or threw.
            insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace(String.format("Validating")));
            if(validate(reportDimensions, analyzeColumn, keyInfluencer, diagnosticEntities)) {
                LOGGER.log(Level.INFO, "validated");
                insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace(String.format("Validated")));

                DiagnosticCriteria[] diagnosticCriteria = diagnosticEntities.getDiagnosticCriteria();
                // The magnitude measure keeps the analyzed column's own function. A clone set to
                // COUNT is what the engine aggregates and what the insight reports.
                InsightMeasure targetMeasureMagnitude = DiagnosticUtil.convertToInsightMeasures(analyzeColumn);
                InsightMeasure targetCountMeasure = (InsightMeasure) targetMeasureMagnitude.clone();
                targetCountMeasure.setFunction(Function.COUNT);

                // Uses the second diagnostic criterion, which validate guarantees exists; its
                // first date criteria value is also passed to the insight below.
                InsightCriteria targetCriteria = DiagnosticUtil.convertDiagnosticCriteriaToInsightCriteria(diagnosticCriteria[1]);
                InsightDimension categoryRangeDimension = DiagnosticUtil.convertInsightColumnToInsightDimension(targetMeasureMagnitude);
                categoryRangeDimension.setFunction(Function.RANGE);
                InsightCriteria targetKeyInfCriteria = InsightColumnUtil.getInsightCriteria(keyInfluencer.getKeyInfluencerColumn(), keyInfluencer.getKeyInfluencerData().getKeyInfluencerDataString());
                // Filter order is the report criteria first, then the key influencer criterion, then the diagnostic criterion.
                List<InsightCriteria> filterCriteria = new ArrayList<>(Arrays.asList(getReportEntities().getInsightCriteria()));
                filterCriteria.add(targetKeyInfCriteria);
                filterCriteria.add(targetCriteria);

                InsightDimension[] dateDimensions = InsightFinderUtil.getDateAndNonDateDimIndeces(reportDimensions).getFirst();
                // This is the first non-seasonal date that validate checked, so it is not null
                // here.
                InsightDimension targetDateDimension = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateDimensions).getSecond()[0];

                ComputationMeasure targetMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(targetCountMeasure) ;
                // The range dimension handed to the engine is derived from the COUNT computation
                // measure.
                ComputationDimension catRangeDimension = ComputationEngineConversion.convertComputationMeasureToComputationDimensionRange(targetMeasure);
                ComputationDimension dateDimension = ComputationEngineConversion.convertInsightDimToComputationDim(targetDateDimension);
                ComputationCriteria[] targetCompCriteria = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(filterCriteria.toArray(new InsightCriteria[0]));

                CategoryConcentrationParams categoryConcentrationParams = new CategoryConcentrationParams(targetMeasure, catRangeDimension, dateDimension, targetCompCriteria, dbProp.getInsightConfiguration().getcNEngineConfiguration(), null);
                CategoryConcentration categoryConcentration = dbProp.getInsightConfiguration().getComputationEngine().getConcentration(categoryConcentrationParams);
                // A null result or an empty concentration map adds nothing and only traces No
                // range bucket Found.
                if (categoryConcentration != null && !categoryConcentration.getConcentrationMap().isEmpty()) {
                    // The key influencer column is cast to InsightDimension, so a column of
                    // another type raises ClassCastException, which the catch wraps as
                    // INSIGHT_FAILED. The insight also takes the total sum and the concentration
                    // map from the engine result.
                    MeasureRangeBucketCountInsight measureRangeBucketCountInsight = new MeasureRangeBucketCountInsight(targetCountMeasure, (InsightDimension) keyInfluencer.getKeyInfluencerColumn(), targetDateDimension, keyInfluencer.getKeyInfluencerData().getKeyInfluencerDataString(),
                            diagnosticCriteria[1].getDateCriteriaValues()[0], categoryConcentration.getTotalSum(), categoryConcentration.getConcentrationMap(), diagnosticEntities.getChange(), (DiagnosticIOConf) dbProp.getInsightConfiguration());
                    insightData.add(measureRangeBucketCountInsight);
                }
                else
                {
                    insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace(String.format("No range bucket Found")));
                }
            }
        } catch (Exception e) {
            throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
        }
    }
    /**
     * Compares the magnitudes of the absolute change strings, parsed with Double.parseDouble. A
     * non-numeric string throws NumberFormatException and a null one throws NullPointerException.
     * Example: changes of 5 and -8 become 5 and 8, compare returns a positive value, and the -8
     * change sorts before the 5 change.
     */
    public static class absChangeComparator implements Comparator<ChangeFromPrevDate> {
        @Override
        public int compare(ChangeFromPrevDate change1, ChangeFromPrevDate change2)
        {
            double pctChange1 = Math.abs(Double.parseDouble(change1.getAbsChange()));
            double pctChange2 = Math.abs(Double.parseDouble(change2.getAbsChange()));

            // Descending order of absolute change
            return Double.compare(pctChange2, pctChange1);
        }
    }
}
