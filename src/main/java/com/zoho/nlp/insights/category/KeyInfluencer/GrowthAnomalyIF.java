/*
 * Finds cases where one key-influencer value's growth of a measure stands out in a target period.
 * validate screens the report's first measure and date dimension. getInsightData takes the first
 * date dimension and the first diagnostic criteria, then runs two time-over-time growth queries
 * through the computation engine: one with the report filters only, and one that also filters on
 * the influencer's value. getChangeOverAverageGrowth then checks the focused target growth against
 * the interquartile range of all focused growths, in the direction of the causal effect. On a hit
 * it adds a MeasureGrowthAnomalyInsight to a shared list, which the public getInsightData returns
 * as an array.
 */
package com.zoho.nlp.insights.category.KeyInfluencer;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.TimeOverTimeGrowth;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.GrowthConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.TimeOverTimeGrowthParams;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.insights.ComputationEngineConversion;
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
import com.zoho.nlp.insights.diagnostic.insightdata.MeasureGrowthAnomalyInsight;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GrowthAnomalyIF extends DiagnosticIF{

	/**
	 * Passes all entities and the database properties to DiagnosticIF, whose getters the insight
	 * methods below read.
	 */
	public GrowthAnomalyIF(ReportEntities reportEntities,
                           KeyInfluencer keyInfluencers, DiagnosticEntities diagnosticEntities, DBProp dbProp) {
		super(reportEntities, keyInfluencers, diagnosticEntities, dbProp);

	}
	private static final Logger LOGGER = Logger.getLogger(GrowthAnomalyIF.class.getName());


	/**
	 * Accepts only when a date dimension and a target criteria exist, the first date dimension
	 * uses neither a seasonal nor a DATE_TIME function, the first measure has no window function
	 * or a NORMAL one, and its grouped aggregate is SUM, COUNT, DISTINCT_COUNT, FORMULA or AVG.
	 * measureCols must hold at least one element, since index 0 is read without a check.
	 */
	public boolean validate(InsightMeasure[] measureCols,InsightDimension[] dimensionCols,InsightCriteria targetCriteria){
		InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getFirst();
		if(dateCols.length>=1 && targetCriteria !=null){
			InsightMeasure measureCol = measureCols[0];
			QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
			// The grouped aggregate is derived from the measure and its SQL function, and this is
			// what the allowed-function check tests, not meaFun itself.
			QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol,meaFun);
			WindowFunction wf = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;
			boolean notSeasonal = !InsightFinderUtil.isSeasonalDateFunction(dateCols[0].getFunction());
			boolean notDateTime = !dateCols[0].getFunction().equals(Function.DATE_TIME);
			boolean noWindow = (wf==null || wf.equals(WindowFunction.NORMAL));
			return noWindow && notSeasonal && notDateTime && grpMeaFun!=null && (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.COUNT || grpMeaFun == QueryFunction.DISTINCT_COUNT || grpMeaFun == QueryFunction.FORMULA || grpMeaFun == QueryFunction.AVG);
		}else{
			return false;
		}
	}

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

	@Override
	public String getTimeStatsKey() {
		return "GROWTH_ANOMALY_KEY_INF_INSIGHT";
	}

	@Override
	public DiagnosticID[] getInsightData() throws NLPException {

		List<DiagnosticID> insights = new ArrayList<>();
		getInsightData(getDiagnosticEntities().getAnalyzeColumn(),getReportEntities().getInsightDimensions(),getDiagnosticEntities().getDiagnosticCriteria(),getReportEntities().getInsightCriteria(),getKeyInfluencers(),insights);

		return insights.toArray(new DiagnosticID[insights.size()]);

	}
	/**
	 * Returns without adding anything when there is no date dimension, no target criteria or no
	 * key influencer. An NLPException is rethrown unchanged, and any other exception is wrapped as
	 * INSIGHT_FAILED.
	 */
	private void getInsightData(AnalyzeColumn analyzeColumn, InsightDimension[] reportDimensions,DiagnosticCriteria[] diagnosticCriteria,InsightCriteria[] reportCriteria,KeyInfluencer keyInfluencer, List<DiagnosticID> insightData) throws NLPException  {
		try {
			InsightDimension[] dateDimensions = InsightFinderUtil.getDateAndNonDateDimIndeces(reportDimensions).getFirst();
			// Only the first converted diagnostic criteria is used as the target; its first date
			// value later serves as the key into the growth maps.
			InsightCriteria targetCriteria= DiagnosticUtil.convertDiagnostiCriteriaToInsightCriteria(diagnosticCriteria)[0];
			if(dateDimensions!= null && dateDimensions.length!=0 && targetCriteria!=null) {
				InsightDimension dateCol = dateDimensions[0];
				InsightMeasure targetMeasure = DiagnosticUtil.convertToInsightMeasures(analyzeColumn);
				GrowthConfiguration config = null;
				if(keyInfluencer!=null) {
					InsightDimension targetKeyInfDim = InsightColumnUtil.getInsightDimension(keyInfluencer.getKeyInfluencerColumn());
					// The criteria filters the influencer's column to its single data string; this
					// is the filter that separates the focused series from the overall one.
					InsightCriteria targetKeyInfCriteria = InsightColumnUtil.getInsightCriteria(keyInfluencer.getKeyInfluencerColumn(), keyInfluencer.getKeyInfluencerData().getKeyInfluencerDataString());
					LOGGER.log(Level.INFO,"validating...");
					LOGGER.log(Level.INFO,"validated");
					InsightDimension descendantDateCol = null;
					// The date column is cloned so that a descendant date function can be set
					// without changing dateCol, which the growth queries below still use.
					descendantDateCol = (InsightDimension) dateCol.clone();
					// The descendant function is applied only when the target criteria is on a
					// date column.
					if(targetCriteria.getColumnType().equals(ColumnType.DATE)) {
						descendantDateCol.setFunction(InsightFinderUtil.getAllowedDescendantDateFunction(dateCol.getFunction(),dateCol));
					}
					if(descendantDateCol!=null) {
						if(config==null && descendantDateCol.getFunction()!=null) {
							switch(descendantDateCol.getFunction()) {
								case YEAR:
									config = new GrowthConfiguration(GrowthConfiguration.Period.YEAR, GrowthConfiguration.OrderBy.GROWTH_PERCENTAGE);
									break;
								case ABS_QUARTER:
									config = new GrowthConfiguration(GrowthConfiguration.Period.QUARTER, GrowthConfiguration.OrderBy.GROWTH_PERCENTAGE);
									break;
								case ABS_MONTH:
									config = new GrowthConfiguration(GrowthConfiguration.Period.MONTH, GrowthConfiguration.OrderBy.GROWTH_PERCENTAGE);
									break;
								case ABS_WEEK:
									config = new GrowthConfiguration(GrowthConfiguration.Period.WEEK, GrowthConfiguration.OrderBy.GROWTH_PERCENTAGE);
									break;
								case FULLDATE:           
									config = new GrowthConfiguration(GrowthConfiguration.Period.DAY, GrowthConfiguration.OrderBy.GROWTH_PERCENTAGE); 
									break;
								default:
									break;            
							}
						}            
						// The configuration is cast to DiagnosticIOConf because the growth queries
						// need its computation engine and its engine configuration.
						DiagnosticIOConf insightOverallConfiguration = (DiagnosticIOConf)dbProp.getInsightConfiguration();


						//Find time over time growth pct for overall
						List<InsightCriteria> insightCriteriaList = new ArrayList<>();
						// The overall growth is queried before the influencer criteria is appended
						// to the shared list. Reversing these steps would make both series
						// focused.
						insightCriteriaList.addAll(Arrays.asList(reportCriteria));
						// Passing null for both config and function lets getTimeOverTimePctGrowth
						// derive the period from dateCol and keep the measure's own aggregate.
						TimeOverTimeGrowth timeOverTimeCountGrowthFromPrevDateForOverall = getTimeOverTimePctGrowth(targetMeasure, dateCol, insightCriteriaList.toArray(new InsightCriteria[0]),insightOverallConfiguration, null,null);
						insightCriteriaList.add(targetKeyInfCriteria);

						//Find time over time growth pct for the focused key influencer value
						TimeOverTimeGrowth timeOverTimeCountGrowthFromPrevDateForFocusedValue = getTimeOverTimePctGrowth(targetMeasure, dateCol, insightCriteriaList.toArray(new InsightCriteria[0]),insightOverallConfiguration, null,null);

						// The sign of the causal effect value decides whether the target growth
						// must lie above Q3 or below Q1 to count.
						getChangeOverAverageGrowth(targetMeasure, dateCol, targetKeyInfDim, keyInfluencer.getCausalEffectValue(), targetCriteria, targetKeyInfCriteria,
								timeOverTimeCountGrowthFromPrevDateForFocusedValue, timeOverTimeCountGrowthFromPrevDateForOverall, insightData, insightOverallConfiguration);

					}
				}

			}

		} catch (NLPException ne) {
			throw ne;
		} catch (Exception e) {
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
	}

	/**
	 * Tests the target growth against the spread of every non-null growth in the focused series,
	 * including the target's own. Example: growths 5, 10, 15 and 40 with the target at 40 and a
	 * positive causal value give Q3 = (15+40)/2 = 27.5, and 40 > 27.5 returns true.
	 */
	boolean ifTargetYearExceedsExpectedRange(TimeOverTimeGrowth timeOverTimeGrowthFromPrevDateForFocusedValue,double causalVal,InsightCriteria targetCriteria ) {
		Map<String, Pair<String, String>> focusedValueMap = timeOverTimeGrowthFromPrevDateForFocusedValue.getCategoryGrowthMap();
		String targetKey = targetCriteria.getDateCriteriaValues()[0];
		List<Double> measureVals = new ArrayList<>();
		// Entries with a null second element are left out of the quartiles, so the first period of
		// a series does not affect the range.
		for (Map.Entry<String, Pair<String, String>> entry : focusedValueMap.entrySet() ) {
			if(entry.getValue().getSecond() !=null) {
				measureVals.add(Double.parseDouble(entry.getValue().getSecond()));
			}
		}
		// The target key has to be in the map and its growth must be non-null, or this lookup and
		// the parse fail.
		String measureValForTargetDateString= focusedValueMap.get(targetKey).getSecond();
		double measureValForTargetDate = Double.parseDouble(measureValForTargetDateString);
		Pair<Double, Double> iqr = calculateInterquartileRange(measureVals.toArray(new Double[0]));
		// With exactly two growths no range is computed and the result is false.
		return (iqr != null && (causalVal> 0 ? (measureValForTargetDate > iqr.getSecond()) : (measureValForTargetDate < iqr.getFirst())));

	}

	/**
	 * The period before the target is found by position in the focused map, and the overall map
	 * is read at that period's key, so the target must not come first.
	 */
	void getChangeOverAverageGrowth(InsightMeasure measure, InsightDimension dateCol, InsightDimension targetKeyInfDim,double causalVal,
									InsightCriteria targetCriteria,InsightCriteria targetKeyInfCriteria,
									TimeOverTimeGrowth timeOverTimeGrowthFromPrevDateForFocusedValue, TimeOverTimeGrowth timeOverTimeGrowthFromPrevDateForOverall,
									List<DiagnosticID> insightData, DiagnosticIOConf insightOverallConfiguration) {

		Map<String, Pair<String, String>> focusedValueMap = timeOverTimeGrowthFromPrevDateForFocusedValue.getCategoryGrowthMap();
		Map<String, Pair<String, String>> overallValueMap = timeOverTimeGrowthFromPrevDateForOverall.getCategoryGrowthMap();
		// The first date value of the target criteria is the key looked up in both the focused and
		// the overall maps.
		String targetKey = targetCriteria.getDateCriteriaValues()[0];
		double sum = 0.0;
		int size = 0;
		List<Double> growthValues = new ArrayList<>();
		List<String> keysForMap = new ArrayList<>();
		// Only periods with non-null growth add to sum and size, so otherAverage is averaged over
		// those periods alone.
		for (Map.Entry<String, Pair<String, String>> entry : focusedValueMap.entrySet() ) {
			if(entry.getValue().getSecond() !=null) {
				keysForMap.add(entry.getKey());
				growthValues.add(Double.parseDouble(entry.getValue().getSecond()));
				sum = sum+ Double.parseDouble(entry.getValue().getSecond());
				size++;
			}
		}
		List<String> keysList = new ArrayList<>(focusedValueMap.keySet());
		// The position comes from the key order of the map itself, so targetIndex - 1 is the
		// period listed just before the target.
		int targetIndex = keysList.indexOf(targetKey);

		List<Map.Entry<String, Pair<String, String>>> focusedValueList = new ArrayList<>(focusedValueMap.entrySet());

		Double focValueContForTargetDate = Double.parseDouble(focusedValueMap.get(targetKey).getSecond());
		// The first period of a series has no growth: like the sum above, it adds nothing (0).
		Double focValueContForPrevDate = focusedValueList.get(targetIndex - 1).getValue().getSecond() != null ? Double.parseDouble(focusedValueList.get(targetIndex - 1).getValue().getSecond()) : 0.0;
		Double overallValueContForTargetDate = Double.parseDouble(overallValueMap.get(targetKey).getSecond());
		String prevKey = focusedValueList.get(targetIndex - 1).getKey();
		// The previous key is found in the focused map and then read from the overall map, so both
		// series must contain that period.
		Double overallValueContForPrevDate = overallValueMap.get(prevKey).getSecond() != null ? Double.parseDouble(overallValueMap.get(prevKey).getSecond()) : 0.0;
		// Uses the growth values, not the measure values. Example: focused 30 versus 10 and
		// overall 25 versus 15 give (20/10)*100 = 200.
		Double impactPercentage = getTrendImpactPercentage(focValueContForTargetDate, focValueContForPrevDate, overallValueContForTargetDate,overallValueContForPrevDate );
		// The first element of each pair is the measure value that the insight reports for the
		// target and previous periods.
		String measValForTargetDate = focusedValueMap.get(targetKey).getFirst();
		String measValForPrevDate = focusedValueList.get(targetIndex-1).getValue().getFirst();

		String growthFromPrevYear = focusedValueMap.get(targetKey).getSecond(); 
		double growthForSelectedYear = Double.parseDouble(growthFromPrevYear);
		// This is the mean growth of the other counted periods. Example: growths 10, 20 and 30
		// with the target at 30 give (60-30)/2 = 15. With only one counted period, the 0/0 gives
		// NaN.
		double otherAverage = (sum - growthForSelectedYear)/(size-1);
		if(ifTargetYearExceedsExpectedRange(timeOverTimeGrowthFromPrevDateForFocusedValue,causalVal,targetCriteria)) {
			// The insight's target date is the period key of its growth (epoch milliseconds), which
			// its narration reads; the criteria value as written may be "Aug 2024".
			MeasureGrowthAnomalyInsight growthAnomalyInsight = new MeasureGrowthAnomalyInsight(measure, dateCol, targetKeyInfDim,
					String.valueOf(growthForSelectedYear), measValForTargetDate,measValForPrevDate, String.valueOf(otherAverage), String.valueOf(impactPercentage), targetKey, targetKeyInfCriteria.getCriteriaValues()[0],
					insightOverallConfiguration);
			// At most one insight is added per call, and only when the target falls outside the
			// expected range.
			insightData.add(growthAnomalyInsight);
		}

	}

	/**
	 * This is the share of the overall change in growth that comes from the focused value, as a
	 * percentage. When the overall change is zero, double division returns Infinity or NaN rather
	 * than throwing.
	 */
	Double getTrendImpactPercentage(Double catValForTargetYear, Double catValForPrevYear,Double ovrValForTargetYear, Double ovrValForPrevYear ) {
		return (((catValForTargetYear - catValForPrevYear)/(ovrValForTargetYear-ovrValForPrevYear)) *100);
	}

	/**
	 * Calculate the first and third quartiles; returns null for an array of size 2.
	 */
	Pair<Double, Double> calculateInterquartileRange(Double[] values) {

		// base case - given array of size 2
		if (values.length == 2) {
			// With two values the halves would be single points, so no range is given; callers
			// treat null as not anomalous.
			return null;
		}

		// sort the array
		Arrays.sort(values);

		// compute the median and quartile indices
		int  medianIndex = values.length/2;
		// Example with 5 values: medianIndex is 2 and the upper part has 3 values, so the lower
		// index is 1 and the upper index is 3. The odd branch then takes values[1] and values[3].
		int lowerQuartileIndex = (values.length - medianIndex) / 2;
		int upperQuartileIndex = medianIndex + (values.length - medianIndex) / 2;

		// compute Q1 (25th percentile) and Q3 (75th percentile)
		double Q1, Q3;
		// each half has an even length
		if ((values.length - medianIndex) % 2 == 0) {
			// Example with 4 values: medianIndex is 2 and the lower index is 1, so Q1 = (v0+v1)/2
			// and Q3 = (v2+v3)/2.
			Q1 = (values[lowerQuartileIndex - 1] + values[lowerQuartileIndex]) / 2.0;
			Q3 = (values[upperQuartileIndex - 1] + values[upperQuartileIndex]) / 2.0;
		}
		// each half has an odd length
		else {
			// With one value, both indices are 0 and both quartiles equal that value.
			Q1 = values[lowerQuartileIndex];
			Q3 = values[upperQuartileIndex];
		}

		// return Q1 and Q3
		return new Pair<>(Q1, Q3);
	}


	/**
	 * Converts the measure, date column and filters to computation-engine types and asks the
	 * engine for period-over-period growth. It returns null when no period can be set.
	 */
	TimeOverTimeGrowth getTimeOverTimePctGrowth(
			InsightMeasure measure, InsightDimension dateCol, InsightCriteria[] filterCriteria, DiagnosticIOConf insightOverallConfiguration, 
			GrowthConfiguration config, Function measFunction) throws Exception {
		ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measure);
		// A non-null measFunction replaces the measure's own aggregate; both callers pass null, so
		// the measure keeps its aggregate.
		if(measFunction!=null) {
			computationMeasure.setFunction(ComputationEngineConversion.getComputationColumnFunction(measFunction));
		}
		ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
		ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(filterCriteria);
		// When no config is given, the period comes from the date function: YEAR, ABS_QUARTER,
		// ABS_MONTH, ABS_WEEK or FULLDATE. Results are ordered by the date dimension, and the
		// positional previous-period lookup relies on that map order. Any other function leaves
		// config null.
		if(config==null && dateCol.getFunction()!=null) {
			switch(dateCol.getFunction()) {
				case YEAR:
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
		if(config!=null) {
			CEConfiguration cNEngineConfiguration = insightOverallConfiguration.getcNEngineConfiguration();
			TimeOverTimeGrowth timeOverTimeGrowth = null;
			TimeOverTimeGrowthParams timeOverTimeGrowthParams = new TimeOverTimeGrowthParams(computationMeasure, computationDimension, computationCriterias, cNEngineConfiguration,
					config);

			ComputationEngine computationEngine = insightOverallConfiguration.getComputationEngine();
			// The engine and its configuration both come from the insight configuration, so both
			// queries in one run share the same engine.
			timeOverTimeGrowth = computationEngine.getTimeOverTimeGrowth(timeOverTimeGrowthParams);

			return timeOverTimeGrowth;
		}
		return null;
	}

}
