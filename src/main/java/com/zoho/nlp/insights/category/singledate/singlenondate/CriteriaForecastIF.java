/*
 * Finds forecast insights for each value of one category column, forecast over a date column. The
 * public getInsightData starts from the finder's meta and configuration and fills a fresh list
 * through the private overload. That overload can take the meta, both target column indices and
 * the forecast API from a CriteriaForecastInsightConfig. It then validates each measure, picks a
 * date column and a category column, and calls handleCriteriaForecastInsight. That method asks the
 * computation engine for a category time series and appends one insight per category that has a
 * forecast result to the shared list.
 */
package com.zoho.nlp.insights.category.singledate.singlenondate;

import com.zoho.nlp.computationengine.CategoryForecast;
import com.zoho.nlp.computationengine.CategoryTimeSeries;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.ForecastConfiguration;
import com.zoho.nlp.computationengine.configuration.TimeSeriesAPIImplementation;
import com.zoho.nlp.computationengine.configuration.TimeSeriesConfiguration;
import com.zoho.nlp.computationengine.configuration.TrendConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.CategoryTimeSeriesParams;
import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightConstants;
import com.zoho.nlp.insights.InsightStatsUtil;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtilAPI;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.finder.CriteriaForecastInsightConfig;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightConf;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.insightdata.CriteriaTimeSeriesForecastInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.timeseries.ForecastResult;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.translation.datastructure.string.StringCriteria;
import com.zoho.nlp.translation.datastructure.string.StringIndvCriteria;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CriteriaForecastIF extends DescriptiveIF {

	
	private static final Logger LOGGER = Logger.getLogger(CriteriaForecastIF.class.getName());

	

	public CriteriaForecastIF(InsightMeta insightPCMeta, DBProp dbProp) {
		super(insightPCMeta, dbProp);
	}

	public CriteriaForecastIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp) {
		super(insightPCMeta, insightConfiguration, dbProp);
	}

	/**
	 * Returns true only if the measure's type is not PERCENT, it has no window, its aggregate
	 * function is one of the listed QueryFunction values, and the dimensions hold at least one
	 * date and at least one non-date column. For example, a SUM measure with one date and one text
	 * dimension passes, but the same measure with only date dimensions fails because the non-date
	 * array is empty.
	 */
	public boolean validate(InsightMeasure measureCol, InsightDimension[] dimensionCols) {
		
		Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
		InsightDimension[] dateColIndeces = dimIndeces.getFirst();
		InsightDimension[] nonDateColIndeces = dimIndeces.getSecond();
		
		QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
		// The aggregate used for the check comes from both the measure and its SQL function, so it
		// can differ from the measure's raw function.
		QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
		
		// The null test comes first, so a measure whose aggregate cannot be resolved is rejected
		// rather than compared.
		boolean testMesure = grpMeaFun != null && (grpMeaFun == QueryFunction.SUM
				|| grpMeaFun == QueryFunction.COUNT
				|| grpMeaFun == QueryFunction.DISTINCT_COUNT
				|| grpMeaFun == QueryFunction.FORMULA
				|| grpMeaFun == QueryFunction.AVG
				|| grpMeaFun == QueryFunction.MIN
				|| grpMeaFun == QueryFunction.MAX
				|| grpMeaFun == QueryFunction.MEDIAN
				|| grpMeaFun == QueryFunction.STANDARD_DEVIATION
				|| grpMeaFun == QueryFunction.MODE
				|| grpMeaFun == QueryFunction.PERCENTILE
				|| grpMeaFun == QueryFunction.VARIANCE
				);
		
		boolean window = InsightFinderUtil.isWindowPresent(measureCol);
		boolean notPercent = measureCol.getColumnType()!= ColumnType.PERCENT;
		return (notPercent && !window && dateColIndeces.length>0 && nonDateColIndeces.length>0 && testMesure);
	}
	
	
	/**
	 * The class declares no instance fields of its own, and every getInsightData call builds its
	 * own result list.
	 */
	@Override
	public Boolean isThreadSafe() {
		return Boolean.TRUE;
	}

	/**
	 * These four constants label the finder for category grouping, logging and timing stats;
	 * getTimeStatsKey is also the key for the "Validated" trace in the private getInsightData.
	 */
	@Override
	public String getInsightCategoryLabel() {
		return "CRITERIA_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel() {
		return "TREND";
	}

	@Override
	public String getDescriptiveNameForLog() {
		return "FORECAST_FOR_CRITERIA";
	}

	@Override
	public String getTimeStatsKey() {
		return "CRITERIA_FORECAST_INSIGHT";
	}

	/**
	 * Returns an empty array when the meta is blacklisted or no measure passes validation;
	 * otherwise it returns insights in the order the helper appended them.
	 */
	@Override
	public DescriptiveID[] getInsightData() throws NLPException {
		
		List<DescriptiveID> insights = new ArrayList<>();
		InsightMeta insightMeta = insightPCMeta;
				
		getInsightData(insightMeta, insightConfig, insights);
		
		return insights.toArray(new DescriptiveID[insights.size()]);
	}

	/**
	 * Results are appended to the caller's list rather than returned. An NLPException is rethrown
	 * unchanged, and any other exception is wrapped as INSIGHT_FAILED.
	 */
	private void getInsightData(InsightMeta insightMeta, InsightConf insightConfiguration, List<DescriptiveID> insights) throws NLPException {
		
		try {
			// The blacklist check uses the meta passed in, before any replacement meta from the
			// configuration is applied.
			if(insightMeta.isMetaBlackListed()) {
				return;
			}
			Integer targetDateColIndex = null; 
			Integer targetNonDateColIndex = null;
			TimeSeriesAPIImplementation configuredAPIImpl = null;
			// Configuration is read only from a CriteriaForecastInsightConfig. Its meta replaces
			// the passed one only when non-null, and a null index or API implementation keeps the
			// default choice made later in the loop.
			if(insightConfiguration != null && insightConfiguration instanceof CriteriaForecastInsightConfig) {
				CriteriaForecastInsightConfig criteriaForecastInsightConfig =  (CriteriaForecastInsightConfig) insightConfiguration;
				if(criteriaForecastInsightConfig.getInsightMeta() != null) {
					insightMeta = criteriaForecastInsightConfig.getInsightMeta();
				}
				targetDateColIndex = criteriaForecastInsightConfig.getTargetDateColIndex();
				targetNonDateColIndex = criteriaForecastInsightConfig.getTargetNonDateColIndex();
				configuredAPIImpl = criteriaForecastInsightConfig.getApiImplementation();
			}
			
			// Measures and dimensions come from the meta after any replacement, so the target
			// indices refer to positions in this dimensions array.
			InsightMeasure[] measureCols = insightMeta.getMeasures();
			InsightDimension[] dimensionCols = insightMeta.getDimensions();
			
			for(int i = 0; i < measureCols.length; i++) {
				
				InsightMeasure measureCol=measureCols[i];
				LOGGER.log(Level.INFO, "validating...");
				if(validate(measureCol, dimensionCols)) {
					
					insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace("Validated"));
					LOGGER.log(Level.INFO, "validated");
					Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
					InsightDimension[] dateCols = dimIndeces.getFirst();
					InsightDimension[] nonDateCols = dimIndeces.getSecond();
					
					InsightDimension dateCol = null;
					InsightDimension nonDateCol = null;
					// A target index is used as given. For example, targetDateColIndex 2 selects
					// dimensionCols[2] without checking that column against the date array
					// computed just above.
					if(targetDateColIndex != null) {
						dateCol = dimensionCols[targetDateColIndex];
					} 
					else {
						// With no target index, the first non-seasonal date dimension is used. If
						// there is none, the measure is skipped.
						InsightDimension[] nonSeasonalDateCols = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateCols).getSecond();
						if(nonSeasonalDateCols.length == 0) {
							continue;
						}
						dateCol = nonSeasonalDateCols[0];
					}
					if(targetNonDateColIndex != null) {
						nonDateCol = dimensionCols[targetNonDateColIndex];
					}
					else {
						// With no target index, the category column is the category dimension of
						// the overall DescriptiveIOConf, not an entry picked from nonDateCols.
						nonDateCol = ((DescriptiveIOConf)dbProp.getInsightConfiguration()).getCategoryDimension();
					}
					
					// Category values always come from the overall configuration, even when
					// targetNonDateColIndex has chosen a different category column.
					String[] nonDateValues = ((DescriptiveIOConf)dbProp.getInsightConfiguration()).getSortedCategoryValues();
					
					// SERVICE is the forecast API unless the configuration supplied one.
					TimeSeriesAPIImplementation apiImplementation = TimeSeriesAPIImplementation.SERVICE;
					if (configuredAPIImpl != null) {
						apiImplementation = configuredAPIImpl;
					}
					handleCriteriaForecastInsight(measureCol, dateCol, nonDateCol, nonDateValues, apiImplementation, insights, dbProp, insightMeta);
				}
			}
		}
		catch(NLPException ne) {
			throw ne;
		}
		catch (Exception ex) {
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, ex);
		}
	}

	/**
	 * Converts the measure, both columns and the meta's criteria to computation-engine types. It
	 * builds a category configuration capped at MAX_CATEGORY_INSIGHTS and a time-series
	 * configuration with trend scope ZLABS_INSIGHTS and the chosen forecast API, then asks the
	 * engine for a category time series.
	 */
	private void handleCriteriaForecastInsight(InsightMeasure measureCol, InsightDimension dateCol, InsightDimension nonDateCol, String[] nonDateValues, TimeSeriesAPIImplementation apiImplementation, List<DescriptiveID> insights, DBProp dbProp, InsightMeta insightMeta) throws Exception {
		
		DescriptiveIOConf insightConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
		// The meta's criteria are passed on so the engine computes the series under the same
		// filters as the meta.
		ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
		
		ComputationEngine computationEngine = dbProp.getInsightConfiguration().getComputationEngine();
		ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
		ComputationDimension dateDim = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
		ComputationDimension nonDateDim = ComputationEngineConversion.convertInsightDimToComputationDim(nonDateCol);
		CategoryConfiguration categoryConfiguration = new CategoryConfiguration(nonDateDim, nonDateValues, InsightConstants.MAX_CATEGORY_INSIGHTS, InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
		
		ForecastConfiguration forecastConfiguration = new ForecastConfiguration(apiImplementation);
		TimeSeriesConfiguration timeSeriesConfiguration = new TimeSeriesConfiguration(new TrendConfiguration(TrendConfiguration.TrendScope.ZLABS_INSIGHTS),forecastConfiguration);

		CategoryTimeSeriesParams categoryTimeSeriesParams = new CategoryTimeSeriesParams(computationMeasure, dateDim, nonDateDim, timeSeriesConfiguration, categoryConfiguration, computationCriterias,  insightConfiguration.getcNEngineConfiguration());
		CategoryTimeSeries categoryTimeSeries = computationEngine.getTimeSeries(categoryTimeSeriesParams);
		// A null series or a series without a category forecast adds nothing, and the method
		// returns normally.
		if(categoryTimeSeries!=null && categoryTimeSeries.getCategoryForecast()!=null) {
			LOGGER.log(Level.INFO, "Computation Output is not null");
			CategoryForecast categoryForecast = categoryTimeSeries.getCategoryForecast();
			Map<String, ForecastResult> categoryForecastMap = categoryForecast.getCategoryForecastMap();
			// Insights are appended in the map's key-set iteration order, one per category key.
			for (String val : categoryForecastMap.keySet()) {
				ForecastResult forecastResult = categoryForecastMap.get(val);
				// Categories whose forecast result is null are skipped, so the number of insights
				// can be smaller than the number of keys.
				if(forecastResult!=null) {
					// The date grouping function chosen for dateCol under this meta is attached to
					// each insight.
					Function refinedDateFun = new InsightSQLiteUtilAPI().getBestGrpByDateFun(dateCol, dbProp, insightMeta);
					CriteriaTimeSeriesForecastInsight criteriaTimeSeriesForecastInsight = new CriteriaTimeSeriesForecastInsight(insightMeta, measureCol, nonDateCol, val, forecastResult, insightConfiguration);
					criteriaTimeSeriesForecastInsight.setDateFunction(refinedDateFun);
					insights.add(criteriaTimeSeriesForecastInsight);
				}
			}

		}
	}
	
	@SuppressWarnings("unused")
	private InsightCriteria constructInsightCriteria(InsightDimension nonDateCol, String filterValue) {
		Long clusterId = nonDateCol.getClusterID();
		Long tableID = nonDateCol.getTableID();
		Long columnId = nonDateCol.getColumnID();
		String tableName = nonDateCol.getTableName();
		String columnName = nonDateCol.getColumnName();
		ColumnType columnType = nonDateCol.getColumnType();
		Function function = nonDateCol.getFunction();
		CriteriaType criteriaType = CriteriaType.INDIVIDUAL_VALUES;
		StringCriteria standardCriteria = new StringCriteria();
		StringIndvCriteria stringIndvCriteria = new StringIndvCriteria();
		stringIndvCriteria.setStringValue(filterValue);
		stringIndvCriteria.setCriteriaIncluded(Boolean.TRUE);
		stringIndvCriteria.setStringIndvCriteriaType(StringIndvCriteria.StringIndvCriteriaType.EQUALS);
		standardCriteria.setStringCriteria(new StringIndvCriteria[] {stringIndvCriteria});
		Boolean isCriteriaIncluded = Boolean.TRUE;
		InsightCriteria insightCriteria = new InsightCriteria(clusterId, tableID, columnId, tableName, columnName, columnType, function, criteriaType, standardCriteria, isCriteriaIncluded);
		insightCriteria.setAllFunctionsAllowed(nonDateCol.isAllFunctionsAllowed());
		insightCriteria.setAllowedFunctions(nonDateCol.getAllowedFunctions());
		insightCriteria.setCriteriaValues(new String[] {filterValue});
		return insightCriteria;
	}
}
