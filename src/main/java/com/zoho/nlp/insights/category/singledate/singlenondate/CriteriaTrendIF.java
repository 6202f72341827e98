/*
 * Finds trend insights for a measure split by a category column over a date column. getInsightData
 * walks the measures of the insight meta, runs each through validate, then picks a date column and
 * a category column. Both come from a CriteriaTrendInsightConfig when one supplies target indexes;
 * otherwise the first non-seasonal date dimension and the category dimension of the DB-level
 * configuration are used. handleCriteriaTrendInsight converts these to computation-engine types
 * and asks the engine for one category time series. It adds one insight per category trend plus
 * one summary insight with best and worst categories and up, down and flat lists. All results go
 * into a single list passed down from getInsightData, and exceptions other than NLPException are
 * wrapped as INSIGHT_FAILED.
 */
package com.zoho.nlp.insights.category.singledate.singlenondate;

import com.zoho.nlp.computationengine.CategoryTimeSeries;
import com.zoho.nlp.computationengine.CategoryTrend;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.insights.trend.TrendType;
import com.zoho.nlp.computationengine.Trend;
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
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.finder.CriteriaTrendInsightConfig;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightConf;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.insightdata.CategoryTimeSeriesTrendInsight;
import com.zoho.nlp.insights.insightdata.CriteriaTimeSeriesTrendInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.translation.datastructure.string.StringCriteria;
import com.zoho.nlp.translation.datastructure.string.StringIndvCriteria;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CriteriaTrendIF extends DescriptiveIF
{
	private static final Logger LOGGER = Logger.getLogger(CriteriaTrendIF.class.getName());
	
	public CriteriaTrendIF(InsightMeta insightPCMeta,DBProp dbProp)
	{
		super(insightPCMeta,dbProp);
	}
	
	/**
	 * Same as the two-argument constructor, but also hands a descriptive configuration to the
	 * parent constructor.
	 */
	public CriteriaTrendIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration,DBProp dbProp)
	{
		super(insightPCMeta,insightConfiguration,dbProp);
	}
	
	/**
	 * A measure qualifies only when all of these hold: its grouped aggregation is one of the
	 * listed functions, it has no window, it is not a percent column, and the dimensions include
	 * at least one date and one non-date column. For example, a SUM over a PERCENT column is
	 * rejected.
	 */
	public boolean validate(InsightMeasure measureCol, InsightDimension[] dimensionCols) 
	{
		Pair<InsightDimension[],InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
		InsightDimension[] dateColIndeces = dimIndeces.getFirst();
		InsightDimension[] nonDateColIndeces = dimIndeces.getSecond();
		
		// The measure's own function is mapped to a SQL function first, and the aggregation used
		// after grouping is then derived from the measure and that function; a null result fails
		// testMesure.
		QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
		QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
		boolean testMesure = (grpMeaFun != null && (grpMeaFun == QueryFunction.SUM ||
				 									grpMeaFun == QueryFunction.COUNT || 
				 									grpMeaFun == QueryFunction.DISTINCT_COUNT || 
				 									grpMeaFun == QueryFunction.FORMULA || 
				 									grpMeaFun == QueryFunction.AVG || 
				 									grpMeaFun == QueryFunction.MIN || 
				 									grpMeaFun == QueryFunction.MAX || 
				 									grpMeaFun == QueryFunction.MEDIAN ||
				 									grpMeaFun == QueryFunction.STANDARD_DEVIATION ||
				 									grpMeaFun == QueryFunction.MODE ||
				 									grpMeaFun == QueryFunction.PERCENTILE ||
				 									grpMeaFun == QueryFunction.VARIANCE));
				 									
		boolean window = InsightFinderUtil.isWindowPresent(measureCol);
		boolean notPercent = measureCol.getColumnType() != ColumnType.PERCENT;										
		return notPercent && !window && dateColIndeces.length > 0 && nonDateColIndeces.length > 0 && testMesure;
	}
	
	/**
	 * The methods here keep per-call results in local variables and lists and declare no mutable
	 * fields of their own.
	 */
	@Override
	public Boolean isThreadSafe() 
	{
		return true;
	}
	
	@Override
	public String getInsightCategoryLabel() 
	{
		return "CRITERIA_INSIGHT_CATEGORY";
	}
	
	@Override
	public String getInsightSubCategoryLabel() 
	{
		return "TREND";
	}
	
	@Override
	public String getDescriptiveNameForLog() 
	{
		return "TREND_FOR_CRITERIA";
	}
	
	/**
	 * Besides naming the time statistics, this key also labels the "Validated" trace message added
	 * for each measure that passes validate.
	 */
	@Override
	public String getTimeStatsKey() 
	{
		return "CRITERIA_TREND_INSIGHT";
	}
	
	/**
	 * Returns an empty array when the meta is blacklisted or no measure passes validation.
	 */
	@Override
	public DescriptiveID[] getInsightData() throws NLPException
	{
		List<DescriptiveID> insights = new ArrayList<DescriptiveID>();
		// Starting meta; the private overload may swap it for one carried by a
		// CriteriaTrendInsightConfig.
		InsightMeta insightMeta = this.insightPCMeta;
		getInsightData(insightMeta, this.insightConfig,insights);
		return insights.toArray(new DescriptiveID[insights.size()]);
	}
	
	private void getInsightData(InsightMeta insightMeta,InsightConf insightConfiguration, List<DescriptiveID> insights) throws NLPException
	{
		try 
		{
			// A blacklisted meta produces no insights at all.
			if(insightMeta.isMetaBlackListed() == false)
			{
				// A null here means "not configured": the date column is then chosen
				// automatically, the category column comes from the DB configuration, and
				// handleCriteriaTrendInsight builds a default trend configuration.
				Integer targetDateColIndex = null;
				Integer targetNonDateColIndex = null;
				TrendConfiguration trendConfiguration = null;
				// Only a CriteriaTrendInsightConfig supplies targets; any other configuration type
				// leaves all three defaults in place.
				if(insightConfiguration != null && insightConfiguration instanceof CriteriaTrendInsightConfig) 
				{
					CriteriaTrendInsightConfig criteriaTrendInsightConfig = (CriteriaTrendInsightConfig) insightConfiguration;
					// The override meta, when present, supplies the measures, dimensions and
					// criteria used for every measure below.
					if(criteriaTrendInsightConfig.getInsightMeta() != null) {
						insightMeta = criteriaTrendInsightConfig.getInsightMeta();
					}
					targetDateColIndex = criteriaTrendInsightConfig.getTargetDateColIndex();
					targetNonDateColIndex = criteriaTrendInsightConfig.getTargetNonDateColIndex();
					trendConfiguration = criteriaTrendInsightConfig.getTrendConfiguration();
				}
				InsightMeasure[] measureCols = insightMeta.getMeasures();
				InsightDimension[] dimensionCols = insightMeta.getDimensions();
				// Each measure is handled on its own, and every result is appended to the same
				// insights list.
				for(int i = 0; i < measureCols.length; i++)
				{
					InsightMeasure measureCol = measureCols[i];
					LOGGER.log(Level.INFO, "validating...");
					if(validate(measureCol, dimensionCols))
					{
						insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace("Validated"));
						LOGGER.log(Level.INFO, "validated");
						Pair<InsightDimension[],InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
						InsightDimension[] dateCols = dimIndeces.getFirst();
						InsightDimension[] nonDateCols = dimIndeces.getSecond();
					
						InsightDimension dateCol = null;
						InsightDimension nonDateCol = null;
						
						// The target index points into the full dimensionCols array, not into
						// dateCols; with dimensions [Region, OrderDate], index 1 selects
						// OrderDate. The chosen column is used as is.
						if(targetDateColIndex != null) {
							dateCol = dimensionCols[targetDateColIndex];
						}
						else {
							// This needs at least one non-seasonal date dimension. Otherwise the
							// measure is skipped.
							InsightDimension[] nonSeasonalDateCols = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateCols).getSecond();
							if(nonSeasonalDateCols.length == 0) {
								// Skips only this measure; later measures are still processed.
								continue;
							}
							dateCol = nonSeasonalDateCols[0];
						}
						
						if(targetNonDateColIndex != null) {
							nonDateCol = dimensionCols[targetNonDateColIndex];
						}
						else {
						    // Without a target index, the same category dimension from the
						    // DB-level configuration is used for every measure; this cast requires
						    // that configuration to be a DescriptiveIOConf.
						    nonDateCol = ((DescriptiveIOConf) dbProp.getInsightConfiguration()).getCategoryDimension();
						}
						// No explicit category values are passed; the engine's category
						// configuration decides which values are included.
						handleCriteriaTrendInsight(measureCol, dateCol, nonDateCol, null, trendConfiguration, insights, this.dbProp,insightMeta);
					}
				}
			}
		}
		catch(NLPException ne) 
		{
			throw ne;
		}
		catch(Exception ex) 
		{
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, ex);
		}
	}
	
	/**
	 * Builds the engine request from the measure, the date column, the category column and the
	 * meta's criteria. It runs one time-series computation and turns each category's Trend into
	 * insights appended to the shared list.
	 */
	private void handleCriteriaTrendInsight(InsightMeasure measureCol, InsightDimension dateCol, InsightDimension nonDateCol, String[] nonDateValues, TrendConfiguration trendConfiguration, List<DescriptiveID> insights, DBProp dbProp, InsightMeta insightMeta) throws Exception {
		
		DescriptiveIOConf insightConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
		
		// The meta's criteria are converted so that the series is computed over the same filters
		// as the insight.
		ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
		
		ComputationEngine computationEngine = dbProp.getInsightConfiguration().getComputationEngine();
		
		
		ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
		ComputationDimension dateDim = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
		ComputationDimension nonDateDim = ComputationEngineConversion.convertInsightDimToComputationDim(nonDateCol);
		
		// Falls back to a trend configuration with the ZLABS_INSIGHTS scope when none was
		// configured.
		if(trendConfiguration == null) {
			trendConfiguration = new TrendConfiguration(TrendConfiguration.TrendScope.ZLABS_INSIGHTS);
		}
		
		// Category settings: the split dimension, the configuration's sorted category values, a
		// cap of MAX_CATEGORY_INSIGHTS and the DEFAULT_VALUE_DATE_CATEGORY constant.
		CategoryConfiguration categoryConfiguration = new CategoryConfiguration(nonDateDim, 
				insightConfiguration.getSortedCategoryValues(),
				InsightConstants.MAX_CATEGORY_INSIGHTS, InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
		TimeSeriesConfiguration timeSeriesConfiguration = new TimeSeriesConfiguration(trendConfiguration, 
				new ForecastConfiguration(TimeSeriesAPIImplementation.SERVICE));
		
		CategoryTimeSeriesParams categoryTimeSeriesParams = new CategoryTimeSeriesParams(computationMeasure, dateDim, nonDateDim, 
				timeSeriesConfiguration, categoryConfiguration, computationCriterias, insightConfiguration.getcNEngineConfiguration());
		
		// A single call returns the series and trends for every category at once.
		CategoryTimeSeries categoryTimeSeries = computationEngine.getTimeSeries(categoryTimeSeriesParams);
		
		// A missing series or category trend yields no insights for this measure.
		if(categoryTimeSeries!=null && categoryTimeSeries.getCategoryTrend()!=null) 
		{
			LOGGER.log(Level.INFO, "Computation Output is not null");
			CategoryTrend categoryTrend = categoryTimeSeries.getCategoryTrend();
			List<String> upTrendList = new ArrayList<String>();
			List<String> downTrendList = new ArrayList<String>();
			List<String> noChangeTrendList = new ArrayList<String>();
			
			List<String> bestCat = new ArrayList<String>();
			List<String> worstCat = new ArrayList<String>();
			Double bestCatPct = null;
			Double worstCatPct = null;
			
			Map<String, Trend> categoryTrendMap = categoryTrend.getCategoryTrendMap();
			for(String value: categoryTrendMap.keySet())
			{
				if(categoryTrendMap.containsKey(value))
				{
					TrendType trendType = categoryTrendMap.get(value).getTrendType();
					
					// Each category gets its own insight, whether or not its change in percent is
					// known.
					CriteriaTimeSeriesTrendInsight criteriaTimeSeriesTrendInsight = new CriteriaTimeSeriesTrendInsight(insightMeta,measureCol, nonDateCol, dateCol, value,categoryTrendMap.get(value), insightConfiguration);
					insights.add(criteriaTimeSeriesTrendInsight);
					
					TrendType trend = categoryTrendMap.get(value).getTrendType();
					
					Double chgInPct = categoryTrendMap.get(value).getChangeInPct();
					// A category whose change in percent is null takes no part in best/worst
					// selection and is also left out of the up, down and flat lists.
					if(chgInPct != null)
					{
						// Best is the largest positive change, and ties are collected. For
						// example, with changes A +10, B +25 and C +25 visited in that order,
						// bestCat ends as [B, C] and bestCatPct as 25. A change of exactly zero is
						// neither best nor worst.
						if(chgInPct > 0)
						{
							//Pick Max --> Best
							if(bestCatPct == null || chgInPct > bestCatPct)
							{
								// A positive-infinite change never becomes the best category.
								if(chgInPct != Double.POSITIVE_INFINITY && chgInPct != Double.NaN)
								{
									bestCat = new ArrayList<String>();
									bestCat.add(value);
									bestCatPct = chgInPct;
								}
							}
							else if(Objects.equals(chgInPct, bestCatPct))
							{
								// A change equal to the current best adds a tie instead of
								// replacing the list.
								bestCat.add(value);
							}
						}
						else if(chgInPct < 0)
						{
							//Pick Min --> Worst
							if(worstCatPct == null || chgInPct < worstCatPct)
							{
								// Mirror of the best case: the most negative change wins and
								// negative infinity is kept out. For example, changes -5 then -12
								// leave worstCat as the -12 category.
								if(chgInPct != Double.NEGATIVE_INFINITY && chgInPct != Double.NaN)
								{
									worstCat = new ArrayList<String>();
									worstCat.add(value);
									worstCatPct = chgInPct;
								}
							}
							else if(Objects.equals(chgInPct, worstCatPct))
							{
								worstCat.add(value);
							}
						}
						// A category with a null trend type, or a type other than these three,
						// lands in none of the lists.
						if(trend != null)
						{
							switch(trend)
							{
								case FLAT:
									noChangeTrendList.add(value);
									break;

								case UPTREND:
									upTrendList.add(value);
									break;

								case DOWNTREND:
									downTrendList.add(value);
									break;	
							}
						}
					}
				}
			}
			// The summary insight is added only when both ends of the date range are known;
			// bestCatPct or worstCatPct may still be null if no category had a positive or
			// negative change.
			if(categoryTrend.getDateRange() != null) {
				String startDate = categoryTrend.getDateRange().getFirst();
				String endDate = categoryTrend.getDateRange().getSecond();
				
				if(startDate != null && endDate != null) {
					CategoryTimeSeriesTrendInsight categoryTimeSeriesTrendInsight = new CategoryTimeSeriesTrendInsight(insightConfiguration,
							categoryTrend, measureCol, nonDateCol, dateCol, bestCatPct, worstCatPct, upTrendList, downTrendList, noChangeTrendList, bestCat, worstCat, startDate, endDate, categoryTrend.isDateInMs());
					// Copies the date column's function onto the summary insight.
					categoryTimeSeriesTrendInsight.setDateFunction(dateCol.getFunction());
					insights.add(categoryTimeSeriesTrendInsight);
				}
			}
			
		}
		
	}
	
	/**
	 * Builds an included EQUALS criterion on the category column for one value, copying the
	 * column's identity, type, function and allowed functions from nonDateCol.
	 */
	private InsightCriteria constructInsightCriteria(InsightDimension nonDateCol, String filterValue) 
	{
		Long clusterId = nonDateCol.getClusterID();
		Long tableID = nonDateCol.getTableID();
		Long columnId = nonDateCol.getColumnID();
		String tableName = nonDateCol.getTableName();
		String columnName = nonDateCol.getColumnName();
		ColumnType columnType = nonDateCol.getColumnType();
		Function function = nonDateCol.getFunction();
		
		// A single string condition of the individual-values kind that keeps only rows equal to
		// filterValue.
		CriteriaType criteriaType = CriteriaType.INDIVIDUAL_VALUES;
		StringCriteria standardCriteria = new StringCriteria();
		
	    StringIndvCriteria stringIndvCriteria = new StringIndvCriteria();
	    stringIndvCriteria.setStringValue(filterValue);
	    stringIndvCriteria.setCriteriaIncluded(Boolean.TRUE);
	    stringIndvCriteria.setStringIndvCriteriaType(StringIndvCriteria.StringIndvCriteriaType.EQUALS);
	    
	    standardCriteria.setStringCriteria(new StringIndvCriteria[] {stringIndvCriteria});
		
		Boolean isCriteriaIncluded = Boolean.TRUE;

		InsightCriteria insightCriteria = new InsightCriteria(clusterId, tableID, columnId, tableName, columnName , columnType , function , criteriaType, standardCriteria, isCriteriaIncluded);
		insightCriteria.setAllFunctionsAllowed(nonDateCol.isAllFunctionsAllowed());
		insightCriteria.setAllowedFunctions(nonDateCol.getAllowedFunctions());
		
		// The criteria values repeat the one filter value so that they match the string criterion.
		insightCriteria.setCriteriaValues(new String[] {filterValue});
		return insightCriteria;
	}
	
}
