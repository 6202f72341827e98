/*
 * Measures how much one key influencer value contributed to the change of a measure between a
 * target date and the date before it. The public getInsightData reads the analyzed measure, the
 * first date dimension and the target date criteria, then runs getTimeOverTimePctGrowth twice:
 * once with the report filters alone and once with the key influencer criteria added.
 * getKeyIFContributionChangeData compares the two growth maps at the target and previous dates and
 * adds a single insight to the list. validate is a separate check of whether the measure and date
 * setup suit this analysis.
 */
package com.zoho.nlp.insights.category.explainData;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.TimeOverTimeGrowth;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.GrowthConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.computationengine.params.TimeOverTimeGrowthParams;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.category.singledatecolumn.TimeOverTimeIF;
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
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.insightdata.KeyIFChangeOverPreviousDateInsight;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Adds at most one insight per getInsightData call, and only when a key influencer, a date
 * dimension and a target criteria are all present.
 */
public class KeyIFChangeOverPreviousDateIF extends DiagnosticIF {
	
	public KeyIFChangeOverPreviousDateIF(ReportEntities reportEntities, KeyInfluencer keyInfluencers,
			DiagnosticEntities diagnosticEntities, DBProp dbProp) {
		super(reportEntities, keyInfluencers, diagnosticEntities, dbProp);
	}

	private static final Logger LOGGER = Logger.getLogger(TimeOverTimeIF.class.getName());

	/**
	 * Returns true only when there is a date dimension and a target criteria, the first date
	 * function is neither seasonal nor DATE_TIME, and there is no window function or only NORMAL.
	 * The aggregated measure function must also be SUM, COUNT, DISTINCT_COUNT, FORMULA or AVG.
	 */
	public boolean validate(InsightMeasure[] measureCols, InsightDimension[] dimensionCols,
			InsightCriteria targetCriteria, String[] drivingColumnValue) {
		// The first element of the returned pair holds the date dimensions.
		InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getFirst( );
		if (!(dateCols.length >= 1 && targetCriteria != null)) {
			return false;
		}
		// Only the first measure is inspected, so an empty array throws here.
		InsightMeasure measureCol = measureCols[0];
		QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
		// The aggregate function derived here, not the raw measure function, is what the return
		// statement checks.
		QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
		WindowFunction wf = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;
		boolean notSeasonal = !InsightFinderUtil.isSeasonalDateFunction(dateCols[0].getFunction());
		// The first date column must carry a non-null function, since equals is called on it
		// directly.
		boolean notDateTime = !dateCols[0].getFunction().equals(Function.DATE_TIME);
		boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL);
		boolean drivingColumnPresent = (drivingColumnValue!= null);
		return (noWindow && notSeasonal && notDateTime) && (grpMeaFun != null && (grpMeaFun == QueryFunction.SUM
				|| grpMeaFun == QueryFunction.COUNT || grpMeaFun == QueryFunction.DISTINCT_COUNT
				|| grpMeaFun == QueryFunction.FORMULA || grpMeaFun == QueryFunction.AVG));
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
	public String getInsightSubCategoryLabel() {
		return "AVERAGE";
	}

	@Override
	public String getDescriptiveNameForLog() {
		return "THRESHOLD_AVG_PCT_CHANGE";
	}

	@Override
	public String getTimeStatsKey() {
		return "CHANGE_OVER_PREVIOUS_DATE_KEY_INF_INSIGHT";
	}

	/**
	 * Collects into a list and converts it to an array; if any precondition fails, the array is
	 * empty.
	 */
	@Override
	public DiagnosticID[] getInsightData() throws NLPException {
		List<DiagnosticID> insights = new ArrayList<DiagnosticID>();
		getInsightData(getDiagnosticEntities().getAnalyzeColumn(), getReportEntities().getInsightDimensions(),
				getDiagnosticEntities().getDiagnosticCriteria(), getReportEntities().getInsightCriteria(),
				getKeyInfluencers(), insights);
		return insights.toArray(new DiagnosticID[insights.size()]);
	}

	private void getInsightData(AnalyzeColumn analyzeColumn, InsightDimension[] reportDimensions,
			DiagnosticCriteria[] diagnosticCriteria, InsightCriteria[] reportCriteria, KeyInfluencer keyInfluencer,
			List<DiagnosticID> insightData) throws NLPException {
		try {
			InsightDimension[] dateDimensions =  InsightFinderUtil.getDateAndNonDateDimIndeces(reportDimensions).getFirst();
			// Only the first diagnostic criteria is used, and its date value later selects the
			// target entry in the growth map.
			InsightCriteria targetCriteria = DiagnosticUtil.convertDiagnostiCriteriaToInsightCriteria(diagnosticCriteria)[0];
			if (dateDimensions == null || dateDimensions.length == 0 || targetCriteria == null) {
				return;
			}
			InsightDimension dateCol = dateDimensions[0];
			InsightMeasure targetMeasure = DiagnosticUtil.convertToInsightMeasures(analyzeColumn);
			
			Integer preferredDateColIndex = null;
			GrowthConfiguration config = null;
			// Without a key influencer nothing is produced and the list stays empty.
			if (keyInfluencer != null) {
				InsightDimension targetKeyInfDim = InsightColumnUtil.getInsightDimension(keyInfluencer.getKeyInfluencerColumn( ));
				InsightCriteria targetKeyInfCriteria = InsightColumnUtil.getInsightCriteria(keyInfluencer.getKeyInfluencerColumn( ), keyInfluencer.getKeyInfluencerData( ).getKeyInfluencerDataString( ));
				LOGGER.log(Level.INFO, "validating...");
				// The returned values are discarded, so any exception from reading the criteria
				// values surfaces between the two log lines, before any growth query runs.
				targetKeyInfCriteria.getCriteriaValues( );
				LOGGER.log(Level.INFO, "validated");
				if(dateCol!=null) {
					DiagnosticIOConf insightOverallConfiguration = (DiagnosticIOConf) dbProp.getInsightConfiguration();
					List<InsightCriteria> insightCriteriaList = new ArrayList<InsightCriteria>();
					
					// Copying the report criteria into a separate list lets the first growth run
					// use the report filters alone.
					insightCriteriaList.addAll(Arrays.asList(reportCriteria));

					// With config passed as null, the period comes from the date function; a null
					// measure function keeps the measure's own function.
					TimeOverTimeGrowth timeOverTimeGrowthFromPrevDateForOverall = getTimeOverTimePctGrowth( targetMeasure, dateCol, insightCriteriaList.toArray(new InsightCriteria[0]), insightOverallConfiguration, null, null);
											
					// The key influencer filter is added only after the overall run, so the second
					// run is narrowed to that value and the order of these calls matters.
					insightCriteriaList.add(targetKeyInfCriteria);

					TimeOverTimeGrowth timeOverTimeGrowthFromPrevDateForFocusedValue = getTimeOverTimePctGrowth( targetMeasure, dateCol, insightCriteriaList.toArray(new InsightCriteria[0]), insightOverallConfiguration, null, null);

					getKeyIFContributionChangeData(targetMeasure, dateCol, targetKeyInfDim, targetCriteria,
							targetKeyInfCriteria, timeOverTimeGrowthFromPrevDateForFocusedValue, timeOverTimeGrowthFromPrevDateForOverall, insightData, insightOverallConfiguration);
				}
			}
		} catch (NLPException ne) {
			// NLPException passes through unchanged, while any other failure, including number
			// parsing below, is wrapped as INSIGHT_FAILED.
			throw ne;
		} catch (Exception e) {
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
	}


	/**
	 * Both growth maps are keyed by date string, with Pair first read as the measure value and
	 * second as the change percentage. Positions in the focused map decide which date counts as
	 * previous.
	 */
	void getKeyIFContributionChangeData(InsightMeasure measure, InsightDimension dateCol,
			InsightDimension targetKeyInfDim, InsightCriteria targetCriteria, InsightCriteria targetKeyInfCriteria,
			TimeOverTimeGrowth timeOverTimeGrowthFromPrevDateForFocusedValue, TimeOverTimeGrowth timeOverTimeGrowthFromPrevDateForOverall,
			List<DiagnosticID> insightData, DiagnosticIOConf insightOverallConfiguration) throws NLPException {
		Map<String, Pair<String, String>> focusedValueMap = timeOverTimeGrowthFromPrevDateForFocusedValue.getCategoryGrowthMap();
		Map<String, Pair<String, String>> overallValueMap = timeOverTimeGrowthFromPrevDateForOverall.getCategoryGrowthMap();
		List<String> keysList = new ArrayList<String>(focusedValueMap.keySet());
		// The first date criteria value must match a key of the focused map exactly.
		String targetKey = targetCriteria.getDateCriteriaValues( )[0];
		Double changePercentage;
		// A target date absent from the map gives -1 here, and the positional lookups below then
		// throw.
		int targetIndex = keysList.indexOf(targetKey);
		List<Map.Entry<String,Pair<String, String>>> focusedValueList = new ArrayList<Map.Entry<String,Pair<String, String>>>(focusedValueMap.entrySet());
		// The overall previous value is looked up by the focused map's previous date, so the
		// overall map is expected to contain every date of the focused map.

		// The entry just before the target date is the previous period
		String prevDateInMs = focusedValueList.get(targetIndex-1).getKey();
		// Map values are strings, so a non-numeric value raises NumberFormatException.
		Double focValueContForTargetYear = Double.parseDouble(focusedValueMap.get(targetKey).getFirst());
		Double focValueContForPrevYear = Double.parseDouble(focusedValueList.get(targetIndex-1).getValue().getFirst());
		Double overallValueContForTargetYear = Double.parseDouble(overallValueMap.get(targetKey).getFirst());
		Double overallValueContForPrevYear = Double.parseDouble(overallValueMap.get(prevDateInMs).getFirst());
		// The change percentage comes straight from the engine's growth result for the focused
		// value; it is not recomputed here.
		changePercentage = Double.parseDouble(focusedValueMap.get(targetKey).getSecond());
		// Example: if the focused value rises from 100 to 120 and the overall value from 500 to
		// 540, the impact is 20 / 40 * 100 = 50.
		Double impactPercentage = getTrendImpactPercentage(focValueContForTargetYear, focValueContForPrevYear, overallValueContForTargetYear, overallValueContForPrevYear);
		
		// The focused values, both deltas, both percentages and the two date keys are stored as
		// strings alongside the key influencer's first criteria value.
		KeyIFChangeOverPreviousDateInsight keyIFChangeOverPreviousYearInsight = new KeyIFChangeOverPreviousDateInsight(
				null, measure, null, dateCol, targetKeyInfDim, String.valueOf(focValueContForTargetYear),String.valueOf(focValueContForPrevYear), 
				String.valueOf(focValueContForTargetYear - focValueContForPrevYear), String.valueOf(overallValueContForTargetYear - overallValueContForPrevYear),
				String.valueOf(changePercentage), String.valueOf(impactPercentage), targetCriteria.getDateCriteriaValues()[0], prevDateInMs, 
				targetKeyInfCriteria.getCriteriaValues()[0], null, insightOverallConfiguration);
		insightData.add(keyIFChangeOverPreviousYearInsight);
	}

	// Share of the overall change that comes from the key influencer value, in percent
	Double getTrendImpactPercentage(Double catValForTargetYear, Double catValForPrevYear, Double ovrValForTargetYear,
			Double ovrValForPrevYear) {
		// These are Double operations, so an unchanged overall value yields Infinity or NaN
		// instead of throwing, and a null argument throws on unboxing.
		return ((catValForTargetYear - catValForPrevYear) / (ovrValForTargetYear - ovrValForPrevYear)) * 100;
	}

	/**
	 * Converts the insight column objects to computation engine types and asks the engine for
	 * period-over-period growth. An explicit config skips the period mapping, and a non-null
	 * measFunction replaces the measure's function.
	 */
	TimeOverTimeGrowth getTimeOverTimePctGrowth(InsightMeasure measure, InsightDimension dateDim,
			InsightCriteria[] filterCriteria, DiagnosticIOConf insightOverallConfiguration, GrowthConfiguration config,
			Function measFunction) throws Exception {
		ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measure);
		if(measFunction!=null) {
			computationMeasure.setFunction(ComputationEngineConversion.getComputationColumnFunction(measFunction));
		}
		ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateDim);
		ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(filterCriteria);
		// Only YEAR, ABS_QUARTER, ABS_MONTH, ABS_WEEK and FULLDATE map to a period; any other
		// function leaves config null and the method returns null.
		if (config == null && dateDim.getFunction() != null) {
			switch (dateDim.getFunction()) {
			case YEAR:
				// Each mapped period orders by the dimension, so entries follow date order, not
				// measure value.
				config = new GrowthConfiguration(GrowthConfiguration.Period.YEAR, GrowthConfiguration.OrderBy.DIMENSION);
				break;
			case ABS_QUARTER:
				config = new GrowthConfiguration(GrowthConfiguration.Period.QUARTER, GrowthConfiguration.OrderBy.DIMENSION);
				break;
			case ABS_MONTH:
				config = new GrowthConfiguration(GrowthConfiguration.Period.MONTH, GrowthConfiguration.OrderBy.DIMENSION);
				break;
			case ABS_WEEK:
				config = new GrowthConfiguration(GrowthConfiguration.Period.WEEK, GrowthConfiguration.OrderBy.DIMENSION);
				break;
			case FULLDATE:
				config = new GrowthConfiguration(GrowthConfiguration.Period.DAY, GrowthConfiguration.OrderBy.DIMENSION);
				break;
			default:
				break;
			}
		}

		if (config != null) {
			// Both the engine configuration and the engine itself come from the diagnostic
			// configuration passed in by the caller.
			CEConfiguration cNEngineConfiguration = insightOverallConfiguration.getcNEngineConfiguration();
			TimeOverTimeGrowthParams timeOverTimeGrowthParams = new TimeOverTimeGrowthParams(computationMeasure, computationDimension, computationCriterias, cNEngineConfiguration, config);
			ComputationEngine computationEngine = insightOverallConfiguration.getComputationEngine();
			TimeOverTimeGrowth timeOverTimeGrowth = computationEngine.getTimeOverTimeGrowth(timeOverTimeGrowthParams);
			return timeOverTimeGrowth;
		}
		return null;
	}
}
