package com.zoho.nlp.insights.diagnostic.category.diagnosticaggregate;

import com.zoho.nlp.computationengine.Average;
import com.zoho.nlp.computationengine.AverageCategoryAggregate;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.CategoryAggregateParams;
import com.zoho.nlp.computationengine.params.TopDataFinderParams;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightConstants;
import com.zoho.nlp.insights.InsightStatsUtil;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.diagnostic.ComputationEngineConversion;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticOverallConfiguration;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.CausalColumns;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticCriteria;
import com.zoho.nlp.insights.diagnostic.finder.DiagnosticInsightFinder;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticAverageInsight;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticInsightData;
import com.zoho.nlp.insights.diagnostic.meta.DiagnosticInsightMeta;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.stats.InsightsStatsOperation;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Compares the average of the analyzed measure in each value of each causal dimension against the
 * mean of the other values' averages.
 */
public class DiagnosticAverageIF extends DiagnosticInsightFinder {
	private static final Logger LOGGER = Logger.getLogger(DiagnosticAverageIF.class.getName());

	public DiagnosticAverageIF(DiagnosticInsightMeta diagnosticInsightMeta,DBProp dbProp) {
		super(diagnosticInsightMeta,dbProp);
	}

	public DiagnosticAverageIF(DiagnosticInsightMeta diagnosticInsightMeta,DiagnosticOverallConfiguration diagnosticOverallConfiguration,DBProp dbProp) {
		super(diagnosticInsightMeta,diagnosticOverallConfiguration,dbProp);
	}

	/**
	 * True only when at least one causal factor converts to a dimension and the analyzed column's
	 * function is not FORMULA. Causal measures alone never qualify.
	 */
	public boolean validate(DiagnosticInsightMeta diagnosticInsightMeta) {
		Pair<ComputationMeasure[], ComputationDimension[]> colIndices = ComputationEngineConversion
				.convertCausalColumnsToMeasuresDimensions(diagnosticInsightMeta.getDiagnosticFactors(),dbProp.getdBDetails());
		ComputationMeasure[] causalMeasures = colIndices.getFirst();
		ComputationDimension[] causalDimensions = colIndices.getSecond();
		if (causalDimensions != null && causalDimensions.length > 0
				&& !diagnosticInsightMeta.getAnalyzeColumn().getFunction().equals(Function.FORMULA)) {
			return true;
		}
		return false;
	}

	
	//This status is used to determine whether multi threading has to be enabled for this insight finder or not
	@Override
	public Boolean isThreadSafe() {
		return Boolean.TRUE;
	}
	
	//The Label Name for the main Insight Category
	@Override
	public String getInsightCategoryLabel() {
		return "AGGREGATE_INSIGHT_CATEGORY";
	}
	
	//The Label Name for the sub category of Insights
	@Override
	public String getInsightSubCategoryLabel() {
		return "CAUSALFACTORS";
	}

	//The Descriptive name for the Insight Finder for logging purpose
	@Override
	public String getDescriptiveNameForLog() {
		return "CAUSALFACTORS_FOR_MEASURES";
	}

	


	//This method will be called internally by insight category to get the insights data
	@Override
	public DiagnosticInsightData[] getDiagnosticInsightData() throws NLPException {
		// If the meta is blacklisted, has no causal factors or fails validate, nothing is added
		// and an empty array is returned.
		Set<DiagnosticInsightData> diagnosticInsightData = new LinkedHashSet<>();

		DiagnosticInsightMeta diagnosticInsightMeta = this.diagnosticInsightMeta;
		getInsightsData(diagnosticInsightMeta, diagnosticOverallConfiguration, diagnosticInsightData);

		return diagnosticInsightData.toArray(new DiagnosticInsightData[diagnosticInsightData.size()]);
	}
	
	//This method will call the doDiagnosticAverageAnalysis method
	private void getInsightsData(DiagnosticInsightMeta diagnosticInsightMeta,DiagnosticOverallConfiguration diagnosticOverallConfiguration, Set<DiagnosticInsightData> diagnosticInsightData)
			throws NLPException {
		// NLPException passes through unchanged. Any other exception is wrapped as INSIGHT_FAILED,
		// so callers only see NLPException.
		try {

			CausalColumns[] diagnosticFactors = diagnosticInsightMeta.getDiagnosticFactors();
			if (!diagnosticInsightMeta.isMetaBlackListed() && (null != diagnosticFactors && diagnosticFactors.length > 0)) {

				AnalyzeColumn analyzeColumn = diagnosticInsightMeta.getAnalyzeColumn();
				LOGGER.log(Level.INFO, "validating...");
				if (validate(diagnosticInsightMeta)) {
					LOGGER.log(Level.INFO, "validated");
					doDiagnosticAverageAnalysis(analyzeColumn, diagnosticInsightMeta, diagnosticInsightData);
				}
			}
		} catch (NLPException ne) {
			throw ne;
		} catch (Exception e) {
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
	}

	/**
	 * Makes two engine calls per causal dimension and adds one insight to the set holding the
	 * results for all dimensions.
	 */
	private void doDiagnosticAverageAnalysis(AnalyzeColumn analyzeColumn,DiagnosticInsightMeta diagnosticInsightMeta,
			Set<DiagnosticInsightData> diagnosticInsightData) throws Exception {
		
		// Getting the required data from the received DB meta data.
		Pair<ComputationMeasure[], ComputationDimension[]> colIndices = ComputationEngineConversion
				.convertCausalColumnsToMeasuresDimensions(diagnosticInsightMeta.getDiagnosticFactors(),dbProp.getdBDetails());
		ComputationMeasure[] causalMeasures = colIndices.getFirst();
		ComputationDimension[] causalDimensions = colIndices.getSecond();
		DiagnosticOverallConfiguration diagnosticConfiguration = dbProp.getDiagnosticConfiguration();
		ComputationEngine computationEngine = diagnosticConfiguration.getComputationEngine();

		ComputationMeasure computationMeasure = ComputationEngineConversion
				.convertAnalyzeColumnToComputatoinMeasure(analyzeColumn);
		// The measure is always averaged here, whatever function the analyzed column has.
		computationMeasure.setFunction(com.zoho.nlp.computationengine.data.Function.AVERAGE);

		DiagnosticCriteria[] criteria = diagnosticInsightMeta.getCriteria();
		ComputationCriteria[] computationCriteria = ComputationEngineConversion
				.convertDiagnosticCriteriaToComputationCriteria(criteria);

		Pair<ComputationDimension[], ComputationDimension[]> dimIndices = ComputationEngineConversion
				.getDateAndNonDateDimIndeces(causalDimensions);
		if (dimIndices != null) {
			ComputationDimension[] second = dimIndices.getSecond();
		}
		// The aggregate call always receives null as its date dimension.
		ComputationDimension dateDimension = null;
		Map<ComputationDimension, Map<String, Double>> averageIncreaseMap = new HashMap<>();
		Map<ComputationDimension, Map<String, Double>> averageDecreaseMap = new HashMap<>();
		// Each dimension has its own entry in both maps. A repeated dimension overwrites the
		// earlier entry.
		for (ComputationDimension dimension : causalDimensions) {
			// First picks at most MAX_CATEGORY_INSIGHTS top values of the dimension. The averages
			// are then limited to MAX_DIAGNOSTIC_CATEGORY_INSIGHTS of those values.
			TopDataFinderParams topDataFinderParams = new TopDataFinderParams(computationMeasure, dimension,
					computationCriteria, dbProp.getDiagnosticConfiguration().getcNEngineConfiguration(),
					InsightConstants.MAX_CATEGORY_INSIGHTS,InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
			String[] values = computationEngine.getTopDataGroupByDimension(topDataFinderParams);
			// once we have topDataGroupByDimension, we are going to get the
			// average dimension
			CategoryConfiguration categoryConfiguration = new CategoryConfiguration(dimension, values,
					InsightConstants.MAX_DIAGNOSTIC_CATEGORY_INSIGHTS,InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
			CategoryAggregateParams categoryAggregateParams = new CategoryAggregateParams(computationMeasure, dateDimension,dimension, computationCriteria,dbProp.getDiagnosticConfiguration().getcNEngineConfiguration(), categoryConfiguration);
			AverageCategoryAggregate categoryAggregate = computationEngine.getAverage(categoryAggregateParams);

			Map<String, Average> avgValues = categoryAggregate.getDiagnosticAggregateMap();
			Pair<Map<String, Double>, Map<String, Double>> averageIncreaseDecrease = calculateAvgIncreaseDecrease(avgValues);
			averageIncreaseMap.put(dimension, averageIncreaseDecrease.getFirst());
			averageDecreaseMap.put(dimension, averageIncreaseDecrease.getSecond());
			// Counts one CE_CALLS per dimension, although two engine calls are made for it.
			InsightStatsUtil.updateStats("CE_CALLS", 1, InsightsStatsOperation.INCREMENT);

		}
		// once we got the average data, we are going to calculate the difference below and above avg
		// below avg (decrease) and above avg(increase)
		// calculate avg for the selected
		// loop through all the other not selected items and sum up and avg
		// deduct avg of #2 from avg of #1
		// if avg >= 0 , then it is an increase , other decrease
		
		if(averageDecreaseMap != null || averageIncreaseMap != null) {
			DiagnosticAverageInsight causalFactorsDimensionInsight = new DiagnosticAverageInsight(analyzeColumn, diagnosticInsightMeta.getDiagnosticFactors(),
					averageIncreaseMap, averageDecreaseMap, diagnosticOverallConfiguration);
			diagnosticInsightData.add(causalFactorsDimensionInsight);
		}

	}

	/**
	 * For each value, subtracts the plain mean of the other values' averages from its own average.
	 * Other values are not weighted by row count. Example: A=10, B=4, C=7 gives A 10-5.5=4.5
	 * (increase), B 4-8.5=-4.5 (decrease), C 7-7=0 (increase). Each value lands in exactly one of
	 * the two maps, unless it is the only value, which lands in neither.
	 */
	private Pair<Map<String, Double>, Map<String, Double>> calculateAvgIncreaseDecrease(Map<String, Average> avgValues) {
	    Map<String, Double> averageIncrease = new HashMap<>();
	    Map<String, Double> averageDecrease = new HashMap<>();

	    // Compares every value with every other value, so the work grows with the square of the
	    // number of values.
	    for (String selectedKey : avgValues.keySet()) {
	        double value = avgValues.get(selectedKey).getAverage();
	        double sumExcludingSelected = 0.0;
	        int countExcludingSelected = 0;
	        for (String otherKey : avgValues.keySet()) {
	            if (!otherKey.equals(selectedKey)) {
	                sumExcludingSelected += avgValues.get(otherKey).getAverage();
	                countExcludingSelected++;
	            }
	        }

	        if (countExcludingSelected == 0) {
	            continue;
	        }
	        double avgExcludingSelected = sumExcludingSelected / countExcludingSelected;
	        double increaseDecrease = value - avgExcludingSelected;

	        // A difference of exactly zero counts as an increase.
	        if (increaseDecrease >= 0) {
	            averageIncrease.put(selectedKey, increaseDecrease);
	        } else {
	            averageDecrease.put(selectedKey, increaseDecrease);
	        }
	    }

	    return new Pair<>(averageIncrease, averageDecrease);
	}

	
}
