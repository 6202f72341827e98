/*
 * Builds a diagnostic insight that scales a regression slope by the standard deviation of the
 * key-influencer measure, giving the change in the target measure per one standard deviation of
 * the influencer. getInsightData() gathers the influencer measure, the target measure and
 * qualifying explain-by measures into a regression input list. It then picks a date level two
 * steps finer than the report's date dimension when the criterion is on a date. Next it calls
 * getBestFitLineCoeff and getStdDeviation, which both go through the ComputationEngine in the
 * DBProp's configuration. At most one AvgChangeOverStdDevInsight is appended.
 */
package com.zoho.nlp.insights.category.KeyInfluencer;

import com.zlabs.ml.wrapper.exception.MLException;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.StandardDeviation;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.RegressionParams;
import com.zoho.nlp.computationengine.params.StandardDeviationParams;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.category.singlenondatecolumn.ParetoAnalysisIF;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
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
import com.zoho.nlp.insights.insightdata.AvgChangeOverStdDevInsight;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

public class AvgChangeOverStdDevIF extends DiagnosticIF {
    private static final Logger LOGGER = Logger.getLogger(ParetoAnalysisIF.class.getName());

    public AvgChangeOverStdDevIF(ReportEntities reportEntities, KeyInfluencer keyInfluencer, DiagnosticEntities diagnosticEntities, DBProp dbProp) {
        super(reportEntities, keyInfluencer, diagnosticEntities, dbProp);
    }

    /**
     * Returns true for every function except FORMULA.
     */
    public boolean validate(InsightColumn analyzeColumn) {
        if (!analyzeColumn.getFunction().equals(Function.FORMULA))
            return true;
        return false;
    }

    @Override
    public Boolean isThreadSafe() {
        return true;
    }

    @Override
    public String getInsightCategoryLabel() {
        return "AGGREGATE_INSIGHT_CATEGORY";
    }

    @Override
    public String getInsightSubCategoryLabel() {
        return "CAUSALFACTORS";
    }

    @Override
    public String getDescriptiveNameForLog() {
        return "CAUSALFACTORS_FOR_MEASURES";
    }

    @Override
    public String getTimeStatsKey() {
        return "AVERAGE_CHANGE_OVER_STD_DEV_KEY_INF_INSIGHT";
    }

    /**
     * Explain-by columns come from the diagnostic entities, and insights are gathered into a list
     * that becomes the returned array.
     */
    @Override
    public DiagnosticID[] getInsightData() throws NLPException {
        List<DiagnosticID> insights = new ArrayList<>();
        getInsightData(getDiagnosticEntities().getAnalyzeColumn(),
                getReportEntities().getInsightDimensions(), getDiagnosticEntities().getDiagnosticCriteria(),
                getDiagnosticEntities().getExplainByColumns(), getKeyInfluencers(), insights
        );
        return insights.toArray(new DiagnosticID[insights.size()]);
    }


    private void getInsightData(AnalyzeColumn analyzeColumn, InsightDimension[] reportDimensions, DiagnosticCriteria[] diagnosticCriteria,
    		ExplainBy[] explainByColumn, KeyInfluencer keyInfluencer, List<DiagnosticID> insightData) throws NLPException {
        try {
        	// Regression inputs keep a fixed order: the key-influencer measure first, then the
        	// target measure, then the other explain-by measures.
        	List<ComputationMeasure> measuresForCorrelation = new ArrayList<>();
        	InsightMeasure keyInfMeasure =  InsightColumnUtil.getInsightMeasure(keyInfluencer.getKeyInfluencerColumn());
			measuresForCorrelation.add(ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(keyInfMeasure));
        	InsightMeasure targetMeasure = DiagnosticUtil.convertToInsightMeasures(analyzeColumn);
        	measuresForCorrelation.add(ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(targetMeasure));
    		// An explain-by column joins only if its type is a measure type, its function is not
    		// RANGE, and its name differs from both the influencer and the target, so neither is
    		// added twice.
    		for (ExplainBy explainBy: explainByColumn) {
        		if(InsightFinderUtil.getMeasureColumnTypes().contains(explainBy.getExplainByColumn().getColumnType())
        				&& explainBy.getExplainByColumn().getFunction() != Function.RANGE) {
        			if(!Objects.equals(explainBy.getExplainByColumn().getColumnName(), keyInfluencer.getKeyInfluencerColumn().getColumnName()) &&
        					!Objects.equals(explainBy.getExplainByColumn().getColumnName(), targetMeasure.getColumnName()))
        				measuresForCorrelation.add(ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(DiagnosticUtil.convertToInsightMeasure(explainBy.getExplainByColumn())));
        		}
        	}
        	// This conversion, kept separate from the list entry, is the dependent variable of the
        	// regression.
        	ComputationMeasure computationMeasure = ComputationEngineConversion
                    .convertInsightMeasureToComputatoinMeasure(targetMeasure);
            InsightCriteria targetCriteria = DiagnosticUtil
                    .convertDiagnostiCriteriaToInsightCriteria(diagnosticCriteria)[0];
            InsightDimension[] dateDimensions = InsightFinderUtil.getDateAndNonDateDimIndeces(reportDimensions).getFirst();
            // The first date dimension is the base for the drill-down; an empty array throws and
            // is wrapped below.
            InsightDimension targetDateDimension = dateDimensions[0];
            // The clone takes the drill-down changes so that the report's own date dimension keeps
            // its function.
            InsightDimension descendantDateCol = (InsightDimension)targetDateDimension.clone();
            // for a date criteria, drill the date dimension down two levels
            if(targetCriteria.getColumnType().equals(ColumnType.DATE)) {
                // For a date criterion, the descendant function is found twice, the second time
                // from the first result, giving a level two steps below the report's; for other
                // criteria the clone keeps the original function.
                Function singleDrillDownDate = InsightFinderUtil.getAllowedDescendantDateFunction(targetDateDimension.getFunction(), targetDateDimension);
                descendantDateCol.setFunction(InsightFinderUtil.getAllowedDescendantDateFunction(targetDateDimension.getFunction(), targetDateDimension));
                Function doubleDrillDownDate = InsightFinderUtil.getAllowedDescendantDateFunction(singleDrillDownDate, descendantDateCol);
                descendantDateCol.setFunction(doubleDrillDownDate);
            }
            // A null function, whether no descendant exists or none was set, skips the insight.
            if(descendantDateCol.getFunction() != null) {
                InsightDimension targetKeyInfDim = InsightColumnUtil.getInsightDimension(keyInfluencer.getKeyInfluencerColumn());
                ComputationDimension dateDim = ComputationEngineConversion.convertInsightDimToComputationDim(descendantDateCol);
                ComputationCriteria dateCriteria = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(targetCriteria);
                // The regression runs per drilled-down date bucket, filtered by the target
                // criterion.
                double[] bestFitLineCoeffs = getBestFitLineCoeff(computationMeasure, measuresForCorrelation.toArray(new ComputationMeasure[measuresForCorrelation.size()]), dateDim, dateCriteria);
                // The standard deviation is taken from the key-influencer measure, not the target
                // measure, under the same criterion.
                StandardDeviation standardDeviation = getStdDeviation(keyInfMeasure, targetCriteria, dbProp);
                if(standardDeviation != null) {
                    // The first returned coefficient is the unit change; with a standard deviation
                    // of 4 and a coefficient of 2.5, avgChange is 4 * 2.5 = 10.
                    double avgChange = standardDeviation.getStDev() * bestFitLineCoeffs[0];
                    double unitChange = bestFitLineCoeffs[0];
                    AvgChangeOverStdDevInsight avgChangeOverStdDevInsight = new AvgChangeOverStdDevInsight(standardDeviation.getStDev(), keyInfluencer.getCausalEffectValue(), unitChange, avgChange, targetMeasure, keyInfMeasure, targetKeyInfDim.getColumnName().toUpperCase(), (DiagnosticIOConf) dbProp.getInsightConfiguration());
                    insightData.add(avgChangeOverStdDevInsight);
                }
            }
        }catch (Exception e) {
            // Every exception, NLPException included, is wrapped with INSIGHT_FAILED.
            throw new NLPException(InsightExceptions.INSIGHT_FAILED,e);
        }

    }

    /**
     * Packs the dependent measure followed by the independent ones into the full measure list,
     * uses the date dimension for both date slots with a single criterion, and returns the
     * engine's coefficient array as given.
     */
    double[] getBestFitLineCoeff(ComputationMeasure dependentCol,ComputationMeasure[] independentCols, ComputationDimension dateDim, ComputationCriteria targetDateCriteria) throws NLPException, MLException {
    	List<ComputationMeasure> allMeasureList = new ArrayList<>();
    	allMeasureList.add(dependentCol);
    	allMeasureList.addAll(Arrays.asList(independentCols));
        RegressionParams regressionParams = new RegressionParams(dependentCol, independentCols, allMeasureList.toArray(new ComputationMeasure[0]), dateDim, dateDim, new ComputationCriteria[]{targetDateCriteria}, dbProp.getInsightConfiguration().getcNEngineConfiguration(), null);
        ComputationEngine computationEngine = dbProp.getInsightConfiguration().getComputationEngine();
        return computationEngine.getCoefficientsForBestFitLine(regressionParams);
    }

    /**
     * Returns null when the measure is null or when the engine returns no standard deviation;
     * otherwise returns the engine's result for the measure under the single criterion.
     */
    private StandardDeviation getStdDeviation(InsightMeasure targetMeasure, InsightCriteria targetDateCriteria, DBProp dbProp) throws Exception {
        if(targetMeasure != null) {
            DiagnosticIOConf diagnosticIOConf= (DiagnosticIOConf) dbProp.getInsightConfiguration();
            ComputationEngine computationEngine = diagnosticIOConf.getComputationEngine();
            ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(targetMeasure);
            ComputationCriteria computationCriteria = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(targetDateCriteria);
            StandardDeviationParams firstStandardDeviationParams= new StandardDeviationParams(computationMeasure,new ComputationCriteria[] {computationCriteria},dbProp.getInsightConfiguration().getcNEngineConfiguration());
            StandardDeviation standardDeviation = computationEngine.getStDev(firstStandardDeviationParams);
            if(standardDeviation != null) {
                return standardDeviation;
            }
        }
        return null;
    }
}
