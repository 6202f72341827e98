/*
 * Finds extreme values of the analysed measure over time as a key-influencer diagnostic. The
 * public getInsightData passes the report and diagnostic entities to a private helper, which first
 * runs validate and then builds a date dimension, the target measure and a combined criteria list.
 * It converts these to computation-engine types and asks the engine held in the insight
 * configuration for extreme values. A result with at least one lower or upper value becomes a
 * single ExtremeValuesInsight. Progress is written both to the logger and to the insights tracer
 * under the key from getTimeStatsKey.
 */
package com.zoho.nlp.insights.category.KeyInfluencer;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.ExtremeValues;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.OutlierParams;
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
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticCriteria;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.diagnostic.finder.DiagnosticIF;
import com.zoho.nlp.insights.diagnostic.helper.DiagnosticUtil;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.diagnostic.insightdata.ExtremeValuesInsight;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.visualization.narration.InsightData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Diagnostic finder whose only output is at most one ExtremeValuesInsight per call to
 * getInsightData.
 */
public class ExtremeValuesIF extends DiagnosticIF {
    public ExtremeValuesIF(ReportEntities reportDimensions, KeyInfluencer keyInfluencer, DiagnosticEntities diagnosticEntities, DBProp dbProp) {
        super(reportDimensions, keyInfluencer, diagnosticEntities, dbProp);
    }

    @Override
    public Boolean isThreadSafe() {
        return true;
    }

    private static final Logger LOGGER = Logger.getLogger(ExtremeValuesIF.class.getName());


    @Override
    public String getInsightCategoryLabel() {
        return "";
    }

    @Override
    public String getInsightSubCategoryLabel() {
        return "";
    }

    @Override
    public String getDescriptiveNameForLog() {
        return "";
    }

    /**
     * Besides naming the time statistic, this key is passed through
     * InsightStatsUtil.getDisplayStatsConstants to tag every tracer message the helper writes.
     */
    @Override
    public String getTimeStatsKey() {
        return "EXTREME_VALUE_KEY_INF_INSIGHT";
    }


    /**
     * Returns true only when the report has a date dimension, there is at least one diagnostic
     * criterion, and the first non-seasonal date dimension is neither seasonal nor DATE_TIME. The
     * analysed column must also have no window function other than NORMAL, and its grouped
     * aggregation must be SUM, ACTUAL, COUNT, DISTINCT_COUNT, FORMULA or AVG; every other case
     * returns false.
     */
    public boolean validate(InsightDimension[] reportDimensions, AnalyzeColumn analyzeColumn, DiagnosticEntities diagnosticEntities) {
        // The first element of the pair holds the date dimensions and is null when the report has
        // none.
        boolean isDateColPresent = InsightFinderUtil.getDateAndNonDateDimIndeces(reportDimensions).getFirst() != null;
        DiagnosticCriteria[] diagnosticCriteria = diagnosticEntities.getDiagnosticCriteria();
        if (isDateColPresent && reportDimensions.length >= 1 && diagnosticCriteria.length >= 1) {
            InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(reportDimensions).getFirst();
            InsightDimension nonSeasonalDate = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateCols).getSecond()[0];
            QueryFunction meaFun = InsightFinderUtil.getSQLFunction(analyzeColumn.getFunction());
            // The aggregation used when the measure is grouped is derived from the column together
            // with its plain SQL function, and it is this grouped function that is checked below.
            QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(analyzeColumn, meaFun);
            WindowFunctionHolder wfh = analyzeColumn.getWindowFunctionHolder();
            WindowFunction wf = wfh != null ? wfh.getWindowFunctionType() : null;
            if (nonSeasonalDate != null) {
                boolean notSeasonal = !InsightFinderUtil.isSeasonalDateFunction(nonSeasonalDate.getFunction());
                boolean notDateTime = !nonSeasonalDate.getFunction().equals(Function.DATE_TIME);
                // A missing holder and a NORMAL window type are both treated as having no window.
                boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL);
                return noWindow && notSeasonal && notDateTime && (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.ACTUAL ||
                        grpMeaFun == QueryFunction.COUNT || grpMeaFun == QueryFunction.DISTINCT_COUNT || grpMeaFun == QueryFunction.FORMULA || grpMeaFun == QueryFunction.AVG);
            }
        }
        return false;
    }

    @Override
    public InsightData[] getInsightData() throws Exception {
        // The helper fills this list, so the returned array is empty when validation fails or the
        // engine finds nothing.
        List<DiagnosticID> insights = new ArrayList<>();
        getInsightData(getDiagnosticEntities().getAnalyzeColumn(), getReportEntities().getInsightDimensions(), getDiagnosticEntities(), getReportEntities().getInsightCriteria(), getKeyInfluencers(), insights);
        return insights.toArray(new DiagnosticID[0]);
    }

    /**
     * Gathers entities, queries the computation engine and appends any insight to insightData; the
     * caller supplies the list and reads it afterwards.
     */
    private void getInsightData(AnalyzeColumn analyzeColumn, InsightDimension[] reportDimensions, DiagnosticEntities diagnosticEntities, InsightCriteria[] reportCriteria, KeyInfluencer keyInfluencer, List<DiagnosticID> insightData) throws NLPException {
        try {
            LOGGER.log(Level.INFO, "validating");
            insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace("Validating"));

            if (validate(reportDimensions, analyzeColumn, diagnosticEntities)) {
                LOGGER.log(Level.INFO, "validated");
                insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace("Validated"));
                DiagnosticCriteria[] diagnosticCriteria = diagnosticEntities.getDiagnosticCriteria();
                InsightDimension[] dateDimensions = InsightFinderUtil.getDateAndNonDateDimIndeces(reportDimensions).getFirst();
                // Only the first diagnostic criterion becomes the target, even when several are
                // given.
                InsightCriteria targetCriteria = DiagnosticUtil.convertDiagnostiCriteriaToInsightCriteria(diagnosticCriteria)[0];
                // This is the same first non-seasonal date dimension that validate checked, so it
                // is not seasonal and not DATE_TIME.
                InsightDimension dateCol = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateDimensions).getSecond()[0];
                InsightMeasure targetMeasure = DiagnosticUtil.convertToInsightMeasures(analyzeColumn);
                // The drill-down below calls setFunction on this clone rather than on dateCol, and
                // it is the clone that is grouped on and placed in the insight.
                InsightDimension descendantDateCol = (InsightDimension) dateCol.clone();
                // A date target criteria is analysed two date levels further down
                if (targetCriteria.getColumnType().equals(ColumnType.DATE)) {
                    // The second lookup starts from the result of the first, so the column ends up
                    // two descendant levels below dateCol's function; non-date targets keep
                    // dateCol's own level.
                    Function singleDrillDownDate = InsightFinderUtil.getAllowedDescendantDateFunction(dateCol.getFunction(), dateCol);
                    descendantDateCol.setFunction(singleDrillDownDate);
                    Function doubleDrillDownDate = InsightFinderUtil.getAllowedDescendantDateFunction(singleDrillDownDate, descendantDateCol);
                    descendantDateCol.setFunction(doubleDrillDownDate);
                }


                if (dateCol != null) {
                    DiagnosticIOConf insightOverallConfiguration = (DiagnosticIOConf) dbProp.getInsightConfiguration();
                    ComputationEngine computationEngine = insightOverallConfiguration.getComputationEngine();

                    ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(targetMeasure);
                    ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(descendantDateCol);
                    // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList
                    // before add; calling add on the fixed-size list would throw
                    // UnsupportedOperationException.
                    List<InsightCriteria> insightCriteriaList = new ArrayList<>(Arrays.asList(reportCriteria));
                    // The engine filters by all report criteria plus the target criterion, which
                    // is added last.
                    insightCriteriaList.add(targetCriteria);
                    ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightCriteriaList.toArray(new InsightCriteria[0]));
                    OutlierParams outlierParams = new OutlierParams(computationMeasure, computationDimension, null, computationCriterias, insightOverallConfiguration.getcNEngineConfiguration(), null);

                    // The engine groups the measure by the possibly drilled-down date column and
                    // returns the lower and upper extreme values it finds.
                    ExtremeValues extremeValues = computationEngine.getExtremeValues(outlierParams);

                    // A null result and a result with both lists empty are handled alike: a tracer
                    // message is written and no insight is added.
                    if (extremeValues == null || (extremeValues.getLowerExtremeValues().isEmpty() && extremeValues.getUpperExtremeValues().isEmpty())) {
                        insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace("No extreme values found"));
                    } else {
                        // The insight records the drilled-down date column and the change taken
                        // from the diagnostic entities, along with the engine's extreme values.
                        ExtremeValuesInsight extremeValuesInsight = new ExtremeValuesInsight(targetMeasure, null, descendantDateCol, extremeValues, diagnosticEntities.getChange(), null, insightOverallConfiguration);
                        insightData.add(extremeValuesInsight);
                    }
                }
            }
        } catch (CloneNotSupportedException ex) {
            // Only clone can raise this checked exception here, and it is rethrown unchecked.
            throw new RuntimeException(ex);

        }
        catch(NLPException ne){throw ne;}
        catch (Exception e) {
            // An NLPException is rethrown unchanged by the catch above so it is not wrapped twice;
            // any other exception is wrapped as INSIGHT_FAILED with the original as its cause.
            throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
        }
    }
}
