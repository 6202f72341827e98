/*
 * Produces at most one drill-down outlier insight for a key influencer value. validate checks the
 * report's first non-seasonal date dimension, the analyzed column's window and aggregate
 * functions, and the key influencer's function. getInsightData then moves that date two levels
 * finer when the first diagnostic criterion is a date, filters by the report criteria plus that
 * criterion and the key influencer value, and asks the computation engine for time series
 * outliers. When any lower or upper anomaly comes back, the result becomes an
 * OutlierDrilledDownInsight appended to the caller's list, and progress is written to the
 * inherited insightsTracer.
 */
package com.zoho.nlp.insights.category.KeyInfluencer;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.Outliers;
import com.zoho.nlp.computationengine.configuration.OutlierConfiguration;
import com.zoho.nlp.computationengine.configuration.TimeSeriesAPIImplementation;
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
import com.zoho.nlp.insights.diagnostic.insightdata.OutlierDrilledDownInsight;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.trace.StringTrace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OutlierDrillDownIF extends DiagnosticIF {

    private static final Logger LOGGER = Logger.getLogger(OutlierDrillDownIF.class.getName());

    public OutlierDrillDownIF(ReportEntities reportEntities, KeyInfluencer keyInfluencers, DiagnosticEntities diagnosticEntities, DBProp dbProp) {
        super(reportEntities, keyInfluencers, diagnosticEntities, dbProp);
    }

    /**
     * getInsightData runs the outlier query only when this returns true. It later reads the first
     * diagnostic criterion and the first non-seasonal date, and the checks here ensure both exist.
     */
    public boolean validate(InsightDimension[] reportDimensions, AnalyzeColumn analyzeColumn, KeyInfluencer keyInfluencer, DiagnosticEntities diagnosticEntities) {
        // A null date-dimension array is treated as having no date dimension, which makes the
        // method return false.
        Boolean isDateColPresent = InsightFinderUtil.getDateAndNonDateDimIndeces(reportDimensions).getFirst() != null;
        DiagnosticCriteria[] diagnosticCriteria = diagnosticEntities.getDiagnosticCriteria();
        if (isDateColPresent && reportDimensions.length >= 1 && diagnosticCriteria.length >= 1) {
            InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(reportDimensions).getFirst();
            // Only the first non-seasonal date is considered; when that entry is null the checks
            // below are skipped and the result is false.
            InsightDimension nonSeasonalDate = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateCols).getSecond()[0];
            QueryFunction meaFun = InsightFinderUtil.getSQLFunction(analyzeColumn.getFunction());
            // The aggregate function checked below is derived from the analyzed column together
            // with the SQL function mapped from the column's own function.
            QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(analyzeColumn, meaFun);
            WindowFunctionHolder wfh = analyzeColumn.getWindowFunctionHolder();
            WindowFunction wf = wfh != null ? wfh.getWindowFunctionType() : null;
            Function keyInfFun = keyInfluencer.getKeyInfluencerColumn().getFunction();
            if (nonSeasonalDate!=null) {
                boolean notSeasonal = !InsightFinderUtil.isSeasonalDateFunction(nonSeasonalDate.getFunction());
                boolean notDateTime = !nonSeasonalDate.getFunction().equals(Function.DATE_TIME);
                boolean noWindow = wf==null || wf.equals(WindowFunction.NORMAL);

                // All five conditions must hold. For example, a non-seasonal, non-DATE_TIME date,
                // no window function, a key influencer with ACTUAL and an aggregate that resolves
                // to SUM give true. The same report with a window type other than NORMAL, or with
                // a key influencer function outside ACTUAL, RANGE, SUM and AVERAGE, gives false.
                return  noWindow
                        && notSeasonal
                        && notDateTime
                        && (keyInfFun == Function.ACTUAL || keyInfFun == Function.RANGE || keyInfFun == Function.SUM || keyInfFun == Function.AVERAGE)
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
        return "EXPLAINDATA_INSIGHT_CATEGORY";
    }

    @Override
    public String getInsightSubCategoryLabel () {
        return "AVERAGE";
    }

    @Override
    public String getDescriptiveNameForLog() {
        return "THRESHOLD_AVG_PCT_CHANGE";
    }

    @Override
    public String getTimeStatsKey() {
        return "OUTLIER_DRILL_DOWN_KEY_INF_INSIGHT";
    }

    /**
     * Collects into a fresh list, so the returned array is empty when validation fails or no
     * anomaly is found, and holds one element otherwise.
     */
    @Override
    public DiagnosticID[] getInsightData() throws NLPException {
        List<DiagnosticID> insights = new ArrayList<>();
        getInsightData(getDiagnosticEntities().getAnalyzeColumn(), getReportEntities().getInsightDimensions(), getDiagnosticEntities(), getReportEntities().getInsightCriteria(), getKeyInfluencers(), insights);
        return insights.toArray(new DiagnosticID[0]);
    }
    

    private void getInsightData(AnalyzeColumn analyzeColumn, InsightDimension[] reportDimensions, DiagnosticEntities diagnosticEntities, InsightCriteria[] reportCriteria, KeyInfluencer keyInfluencer, List<DiagnosticID> insightData) throws NLPException {
        try {
            // The Validating and Validated trace messages bracket the check, so a trace without
            // Validated means validate returned false or threw.
            insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace("Validating"));
            LOGGER.log(Level.INFO, "validating");
            if (validate( reportDimensions, analyzeColumn, keyInfluencer, diagnosticEntities)) {
                LOGGER.log(Level.INFO, "validated");
                insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace("Validated"));
                DiagnosticCriteria[] diagnosticCriteria = diagnosticEntities.getDiagnosticCriteria();
                InsightDimension[] dateDimensions = InsightFinderUtil.getDateAndNonDateDimIndeces(reportDimensions).getFirst();
                // Only the first converted diagnostic criterion is used; validate has ensured
                // there is at least one.
                InsightCriteria targetCriteria = DiagnosticUtil.convertDiagnostiCriteriaToInsightCriteria(diagnosticCriteria)[0];
                InsightDimension dateCol = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateDimensions).getSecond()[0];
                InsightMeasure targetMeasure = DiagnosticUtil.convertToInsightMeasures(analyzeColumn);
                InsightCriteria targetKeyInfCriteria = InsightColumnUtil.getInsightCriteria(keyInfluencer.getKeyInfluencerColumn(), keyInfluencer.getKeyInfluencerData().getKeyInfluencerDataString());
                // The drill-down is applied to the clone, and dateCol is passed separately at the
                // end as the actual date column.
                InsightDimension descendantDateCol = (InsightDimension) dateCol.clone();
                // Drilling happens only when the target criterion is on a DATE column; otherwise
                // the clone keeps dateCol's function and outliers are sought at the report's own
                // date level.
                if (targetCriteria.getColumnType().equals(ColumnType.DATE)) {
                    // Drill the date column down two levels below the criteria's date granularity
                    Function singleDrillDownDate = InsightFinderUtil.getAllowedDescendantDateFunction(dateCol.getFunction(),dateCol);
                    descendantDateCol.setFunction(singleDrillDownDate);
                    // The second step starts from the first step's result and receives the clone,
                    // which already carries that result, so the two calls move two levels down
                    // from dateCol's function.
                    Function doubleDrillDownDate = InsightFinderUtil.getAllowedDescendantDateFunction(singleDrillDownDate,descendantDateCol);
                    descendantDateCol.setFunction(doubleDrillDownDate);
                }
                // A null function here means no usable date level, so no outlier query runs and
                // nothing is added.
                if (descendantDateCol.getFunction()!=null) {
                    handleCriteriaTSOutliersMultiThread1(targetMeasure, descendantDateCol, dateCol, targetCriteria, targetKeyInfCriteria, reportCriteria, dbProp, insightData);
                }
            }
        } catch (NLPException ne) {
            throw ne;
        } catch (Exception e) {
            throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
        }
    }

    private void handleCriteriaTSOutliersMultiThread1(InsightMeasure measureCol, InsightDimension decendentDataCol, InsightDimension actualDateCol, InsightCriteria targetDateCriteria, InsightCriteria targetKeyInfCriteria, InsightCriteria[] reportCriteria, DBProp dbProp, List<DiagnosticID> insightData) throws NLPException {
        try {
            // One DiagnosticIOConf supplies the computation engine and the engine configuration,
            // and the same object is handed to the insight.
            DiagnosticIOConf insightConfiguration = (DiagnosticIOConf) dbProp.getInsightConfiguration();
            ComputationEngine computationEngine = insightConfiguration.getComputationEngine();
            ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
            ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(decendentDataCol);
            // Copies into a growable list because Arrays.asList is fixed-size, then appends the
            // target date criterion and the key influencer criterion after the report criteria. A
            // null reportCriteria array throws a NullPointerException here, which the catch wraps
            // as INSIGHT_FAILED.
            List<InsightCriteria> insightCriteriaList = new ArrayList<>(Arrays.asList(reportCriteria));
            insightCriteriaList.add(targetDateCriteria);
            insightCriteriaList.add(targetKeyInfCriteria);
            ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightCriteriaList.toArray(new InsightCriteria[0]));
            OutlierConfiguration outlierConfiguration = new OutlierConfiguration();
            outlierConfiguration.setApiImplementation(TimeSeriesAPIImplementation.DEFAULT);
            OutlierParams outlierParams = new OutlierParams(computationMeasure, computationDimension, null, computationCriterias, insightConfiguration.getcNEngineConfiguration(), outlierConfiguration);
            Outliers outliers = computationEngine.getOutlier(outlierParams);

            // An insight is built only when the engine returns a result with at least one lower or
            // upper anomaly; a null result or two empty lists only trace No Outliers Found.
            if( outliers!= null && (!outliers.getLowerAnomalies().isEmpty() || !outliers.getUpperAnomalies().isEmpty()))
            {
                // The insight is labelled with the first value of the key influencer criterion and
                // with the drilled date column; the undrilled date column is set afterwards as the
                // actual date column.
                OutlierDrilledDownInsight outlierDrilledDownInsight = new OutlierDrilledDownInsight(measureCol, getKeyInfluencers().getKeyInfluencerColumn(), outliers, getDiagnosticEntities().getChange(), targetKeyInfCriteria.getCriteriaValues()[0] , decendentDataCol, insightConfiguration);
                outlierDrilledDownInsight.setActualDateCol(actualDateCol);
                insightData.add(outlierDrilledDownInsight);
            }
            else
            {
                insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace("No Outliers Found"));
            }
        } catch (NLPException ne) {
            throw ne;
        } catch (Exception e) {
            throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
        }
    }
}
