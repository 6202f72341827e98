/*
 * Builds a diagnostic insight on how far the average of the analysed measure for one
 * key-influencer value lies from the other values of that influencer's dimension. getInsightData()
 * takes the analyse column, report dimensions and criteria from the entities held by DiagnosticIF
 * and turns them into insight types. If the measure is not a formula, it passes them to
 * findAverageChangeOfKeyInfluencer. That method asks the configured ComputationEngine twice: first
 * for the influencer dimension's groups, to count peers, then for averages restricted to the
 * influencer value. It appends at most one DiagnosticAverageInsight to the result list it is
 * given.
 */
package com.zoho.nlp.insights.category.KeyInfluencer;

import com.zoho.nlp.computationengine.AverageCategoryAggregate;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.helper.InsightsColumnConversion;
import com.zoho.nlp.computationengine.params.CategoryAggregateParams;
import com.zoho.nlp.computationengine.params.TopDataFinderParams;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightConstants;
import com.zoho.nlp.insights.InsightStatsUtil;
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
import com.zoho.nlp.insights.diagnostic.finder.DiagnosticIF;
import com.zoho.nlp.insights.diagnostic.helper.DiagnosticUtil;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticAverageInsight;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.trace.StringTrace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AverageChangeOfKeyInfluencerIF extends DiagnosticIF {
	private static final Logger LOGGER = Logger.getLogger(AverageChangeOfKeyInfluencerIF.class.getName());

	public AverageChangeOfKeyInfluencerIF(
			ReportEntities reportEntities, KeyInfluencer keyInfluencers, 
			DiagnosticEntities diagnosticEntities,DBProp dbProp) {
		super(reportEntities, keyInfluencers, diagnosticEntities, dbProp);		
	}

	/**
	 * Returns true for every function except FORMULA, so formula columns produce no insight.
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
		return "AVERAGE_CHANGE_OF_KEY_INF_INSIGHT";
	}

	/**
	 * Collects insights into a list that the private overload fills, then copies it to an array,
	 * which is empty when validation fails or no aggregate comes back.
	 */
	@Override
	public DiagnosticID[] getInsightData() throws Exception {
		List<DiagnosticID> diagnosticInsightData = new ArrayList<>();
		getInsightData(getDiagnosticEntities().getAnalyzeColumn(),getReportEntities().getInsightDimensions(),getDiagnosticEntities().getDiagnosticCriteria(),
				getReportEntities().getInsightCriteria(),getKeyInfluencers(),diagnosticInsightData);
		return diagnosticInsightData.toArray(new DiagnosticID[diagnosticInsightData.size()]);		
	}

	/**
	 * Any failure other than an NLPException, including an empty converted criteria or
	 * date-dimension array, comes out as an NLPException with INSIGHT_FAILED.
	 */
	private void getInsightData(AnalyzeColumn analyzeColumn, InsightDimension[] reportDimensions,DiagnosticCriteria[] diagnosticCriteria,
			InsightCriteria[] reportCriteria,KeyInfluencer keyInfluencer,List<DiagnosticID> diagnosticInsightData) throws Exception {
		try {
			InsightMeasure targetMeasure = DiagnosticUtil.convertToInsightMeasures(
					analyzeColumn);
			// Only the first converted diagnostic criterion is used as the target filter.
			InsightCriteria targetCriteria = DiagnosticUtil.convertDiagnostiCriteriaToInsightCriteria(diagnosticCriteria)[0];
			InsightDimension dateDimensions[] = InsightFinderUtil.getDateAndNonDateDimIndeces(reportDimensions).getFirst();
			InsightDimension targetKeyInfDim = InsightColumnUtil.getInsightDimension(keyInfluencer.getKeyInfluencerColumn());
			InsightCriteria targetKeyInfCriteria = InsightColumnUtil.getInsightCriteria(keyInfluencer.getKeyInfluencerColumn(), keyInfluencer.getKeyInfluencerData().getKeyInfluencerDataString());
			LOGGER.log(Level.INFO, "validating...");
			if (validate(analyzeColumn)) {
				insightsTracer.addMessageAction(
						InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()),
						new StringTrace("Validated"));
				LOGGER.log(Level.INFO, "validated");
				List<InsightCriteria> insightCriteriaList = new ArrayList();
				// The first date dimension of the report is the time axis for the average; the
				// non-date dimensions are ignored here.
				InsightDimension targetDateDimension = dateDimensions[0];
				// Report criteria and the diagnostic criterion are merged into one filter list,
				// skipping a null array or a null target criterion.
				if(reportCriteria!= null && reportCriteria.length>0) {
					insightCriteriaList.addAll(Arrays.asList(reportCriteria));
				}
				if(targetCriteria!=null) insightCriteriaList.add(targetCriteria);
				// RANGE influencers get a labelled group name such as "Age in the range 20-30" for
				// column Age and value 20-30; other functions use the bare value "20-30".
				String insightGroupName = keyInfluencer.getKeyInfluencerColumn().getFunction()==Function.RANGE?targetKeyInfCriteria.getColumnName()+" in the range "+targetKeyInfCriteria.getCriteriaValues()[0]:targetKeyInfCriteria.getCriteriaValues()[0];
				findAverageChangeOfKeyInfluencer(targetMeasure, targetKeyInfDim, targetDateDimension, insightCriteriaList.toArray(new InsightCriteria[0]), targetKeyInfCriteria.getCriteriaValues()[0], insightGroupName,diagnosticInsightData);
			}
		} catch (NLPException ne) {
			// An NLPException is rethrown as is so that its own code is not replaced by
			// INSIGHT_FAILED.
			throw ne;
		}catch (Exception e) {
			throw new NLPException(InsightExceptions.INSIGHT_FAILED,e);
		}
	}

	/**
	 * Computes the influencer's average and its difference from the peers, and adds a
	 * DiagnosticAverageInsight to diagnosticInsightData only when the engine returns an aggregate.
	 */
	public void findAverageChangeOfKeyInfluencer(InsightMeasure targetMeasure,InsightDimension keyInfDimension, 
			InsightDimension dateDimension, InsightCriteria[] insightCriteria, String keyInfValue, String insightGroupName,List<DiagnosticID> diagnosticInsightData) throws Exception{			
		DiagnosticIOConf insightConfiguration = (DiagnosticIOConf) dbProp.getInsightConfiguration();
		ComputationEngine computationEngine = insightConfiguration.getComputationEngine();				
		ComputationMeasure  computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(targetMeasure);
		// Whatever aggregate the target measure had, the computation is forced to AVERAGE.
		computationMeasure.setFunction(com.zoho.nlp.computationengine.data.Function.AVERAGE);
		ComputationCriteria[] computationCriteria = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightCriteria);
		ComputationDimension keyInfDim = ComputationEngineConversion.convertInsightDimToComputationDim(keyInfDimension);
		ComputationDimension targetDateDim = null;
		if(dateDimension != null) {
			 targetDateDim = ComputationEngineConversion.convertInsightDimToComputationDim(dateDimension);			 
		}
		TopDataFinderParams topDataFinderParams = new TopDataFinderParams(
				computationMeasure, keyInfDim, computationCriteria,
				insightConfiguration.getcNEngineConfiguration(),
				null, InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
		// The top groups of the influencer dimension under the same criteria serve only to count
		// the peers of the key value.
		String[] values = computationEngine.getTopDataGroupByDimension(topDataFinderParams);
		int totalPeers = values.length;
		String keyInfCategory[] = {keyInfValue};
		// The category configuration holds just the key-influencer value, so the aggregate map is
		// looked up by that one key.
		CategoryConfiguration categoryConfiguration = new CategoryConfiguration(
					keyInfDim, keyInfCategory,
				InsightConstants.MAX_DIAGNOSTIC_CATEGORY_INSIGHTS,
				InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
		CategoryAggregateParams categoryAggregateParams = new CategoryAggregateParams(
				computationMeasure, targetDateDim, keyInfDim, computationCriteria,
				insightConfiguration.getcNEngineConfiguration(),
				categoryConfiguration);
		AverageCategoryAggregate categoryAggregate = computationEngine
				.getAverage(categoryAggregateParams);
		// A null aggregate leaves the result list unchanged.
		if(categoryAggregate!=null) {
			double overallAverageAggregate = categoryAggregate.getOverallAverage();
			double averageOfKeyInf = categoryAggregate.getDiagnosticAggregateMap().get(keyInfCategory[0]).getAverage();
			// average over the remaining peers, i.e. all groups except the key influencer value
			double averageExclKeyInf = (overallAverageAggregate - averageOfKeyInf) / (totalPeers-1);
			// Continuing that example, the change is 50 - (-10) = 60.
			double averageChange = averageOfKeyInf-averageExclKeyInf;
			InsightDimension dimColumn = InsightsColumnConversion.convertComputationDimensionToInsightDimension(keyInfDim);
			DiagnosticAverageInsight diagnosticAverageInsight = new DiagnosticAverageInsight(targetMeasure, dimColumn, keyInfCategory[0], 
					insightGroupName, averageChange, insightConfiguration);
			diagnosticInsightData.add(diagnosticAverageInsight);
		}
	}
}
