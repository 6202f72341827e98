/*
 * Finds per-category time-series insights for each measure that passes validate: it picks one date
 * column and one category column, then gets trend, seasonality and forecast results for each
 * category value. When the ZIA_INSIGHTS_CE_ENGINE_ENABLE user property is on, a computation engine
 * works out the categories and results itself. Otherwise a grouped query picks the category
 * values, and one CTSCallable per value runs in a thread pool. Every per-category insight, plus a
 * summary insight (best and worst change, and the up, down and flat category lists over the data's
 * date range), is appended to one shared list. The non-engine path keeps that summary in instance
 * fields, which it resets at the start of each measure.
 */
package com.zoho.nlp.insights.category.singledate.singlenondate;

import com.zoho.nlp.computationengine.CategoryDateTrend;
import com.zoho.nlp.computationengine.CategoryForecast;
import com.zoho.nlp.computationengine.CategorySeasonality;
import com.zoho.nlp.computationengine.CategorySeasonalityParams;
import com.zoho.nlp.computationengine.CategoryTrend;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.insights.trend.TrendType;
import com.zoho.nlp.computationengine.Seasonality;
import com.zoho.nlp.computationengine.Trend;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.TrendConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.CategoryDateTrendParams;
import com.zoho.nlp.computationengine.params.CategoryForecastParams;
import com.zoho.nlp.computationengine.params.CategoryTrendParams;
import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightConstants;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.CellInfo;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.FilterColumn;
import com.zoho.nlp.insights.db.FilterType;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtilAPI;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.CriteriaTimeSeriesInsightConfig;
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.insights.timeseries.ForecastResult;
import com.zoho.nlp.insights.timeseries.InsightForecastAPI;
import com.zoho.nlp.insights.timeseries.InsightTimeSeriesAPIFactory;
import com.zoho.nlp.insights.timeseries.ZLabsForecastAPI;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.translation.datastructure.string.StringCriteria;
import com.zoho.nlp.translation.datastructure.string.StringIndvCriteria;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Logger;

/**
 * Insight finder for category-filtered time series; its category and sub-category labels go into
 * every insight group it builds and are handed to each CTSCallable.
 */
public class CriteriaTimeSeriesInsights extends InsightFinder {
	
	private static final String TREND_KEY     = "trend";
	private static final String SEASON_KEY    = "season";
	/**
	 * Passed to every CTSCallable as its limit on date points when it queries one category's
	 * series.
	 */
	private static final Integer DATE_POINT_LIMIT = 1000;
	/**
	 * These trend lists and the best/worst fields are filled only by the non-engine path. They are
	 * instance state and are reset for each measure, so each summary reads only that measure's
	 * categories.
	 */
	private List<String> upTrendList = new ArrayList<>();
    private List<String> downTrendList = new ArrayList<>();
    /**
     * Holds every category tied for the largest finite positive change seen so far, so ties give
     * several entries.
     */
    private List<String> bestCat;
    private List<String> worstCat;
    private List<String> noChangeTrendList = new ArrayList<>();
    /**
     * Stays null until the first finite positive change is recorded; later values only replace it
     * when strictly larger.
     */
    private Double bestCatPct;
    private Double worstCatPct;
	private static final Logger LOGGER = Logger.getLogger(CriteriaTimeSeriesInsights.class.getName());
	
	/**
	 * Both constructors start bestCat and worstCat as empty lists, so these fields are never null
	 * before the first measure pass.
	 */
	public CriteriaTimeSeriesInsights(InsightMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightDBAPIImpl, dbProp);
		this.bestCat = new ArrayList<>();
		this.worstCat = new ArrayList<>();
	}

	public CriteriaTimeSeriesInsights(InsightMeta insightPCMeta, InsightConfiguration insightConfiguration, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightConfiguration, insightDBAPIImpl, dbProp);
		this.bestCat = new ArrayList<>();
		this.worstCat = new ArrayList<>();
	}

	@Override
	public Insight[] getInsights() throws NLPException {
		List<Insight> insights = new ArrayList<Insight>();
		InsightMeta insightMeta = this.insightPCMeta;
		getInsights(insightMeta, this.insightConfiguration, insights);
		return insights.toArray(new Insight[insights.size()]);		
	}

	/**
	 * An optional CriteriaTimeSeriesInsightConfig can replace the meta and fix which date and
	 * non-date columns are used; without it, the first date column and the best-scored non-date
	 * column are chosen for each measure.
	 */
	private void getInsights(InsightMeta insightMeta, InsightConfiguration insightConfiguration, List<Insight> insights) throws NLPException {
		if(!insightMeta.isMetaBlackListed()) {
			Integer targetDateColIndex = null;
			Integer targetNonDateColIndex = null;
			// The instanceof test is already false for null, so any other configuration type
			// leaves both target indices null and the meta unchanged.
			if(insightConfiguration!=null && insightConfiguration instanceof CriteriaTimeSeriesInsightConfig) {
				CriteriaTimeSeriesInsightConfig criteriaTimeSeriesInsightConfig = (CriteriaTimeSeriesInsightConfig)insightConfiguration;
				if(criteriaTimeSeriesInsightConfig.getInsightMeta()!=null) {
					insightMeta = criteriaTimeSeriesInsightConfig.getInsightMeta();
				}
				targetDateColIndex = criteriaTimeSeriesInsightConfig.getTargetDateColIndex();
				targetNonDateColIndex = criteriaTimeSeriesInsightConfig.getTargetNonDateColIndex();
			}
			InsightMeasure[] measureCols = insightMeta.getMeasures();
			InsightDimension[] dimensionCols = insightMeta.getDimensions();
			// Each measure is handled on its own; insights from all measures build up in the same
			// list, and a failure on one measure stops the whole run with an exception.
			for(int i=0;i<measureCols.length;i++){
				InsightMeasure measureCol = measureCols[i];
				if(this.validate(measureCol, dimensionCols)){
					Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
					InsightDimension[] dateCols = dimIndeces.getFirst();
					InsightDimension[] nonDateCols = dimIndeces.getSecond();
					InsightDimension dateCol = null;
					InsightDimension nonDateCol = null;
					
					if(targetDateColIndex!=null) {
						// The target index points into the full dimensionCols array, not into the
						// split date array, so it must be a position in the meta's dimension list.
						dateCol = dimensionCols[targetDateColIndex];
					}
					else {
						// validate has already made sure at least one date dimension exists, so
						// index 0 is present here.
						dateCol = dateCols[0];
					}
					if(targetNonDateColIndex!=null) {
						nonDateCol = dimensionCols[targetNonDateColIndex];
					}
					else {
						// The helper ranks the non-date candidates using the database details from
						// dbProp and returns one column.
						nonDateCol = (InsightDimension) InsightColumnUtil.getBestColumn(nonDateCols, this.dbProp.getdBDetails());
					}
					
					if(NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false))  {
						try{
							// The engine path passes null for the category values because the
							// engine finds the categories itself.
							handleCriteriaTimeSeriesInsightsMultiThread(measureCol, dateCol, nonDateCol, null, insights, dbProp, insightMeta);
						}catch (NLPException ne) {
							// NLPExceptions pass through unchanged; any other exception is wrapped
							// as INSIGHT_FAILED with the cause kept.
							throw ne;
						}
						catch(Exception ex){
							NLPException nlpException = new NLPException(InsightExceptions.INSIGHT_FAILED, ex);
							throw nlpException;
						}
					}
					else {
							Function measureFunction = measureCol.getFunction();
						    QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(measureFunction);
						    InsightFinderUtil.getAggMeasureFunction(measureCol, sqlMeaFun);
						    Set<String> nonDateValues = new HashSet<String>();
								
						    // Set QueryColumn
							QueryColumn nonDateQueryColumn = new QueryColumn(nonDateCol, QueryFunction.ACTUAL);
							// Counts the date values in each category group, giving a measure of
							// how many time points each category has.
							QueryColumn timePoints = new QueryColumn(dateCol,QueryFunction.COUNT);
							// Set SELECT columns
							List<QueryColumn> selColumns = new ArrayList<QueryColumn>();
							selColumns.add(nonDateQueryColumn);
							selColumns.add(timePoints);
							// Set GROUP BY columns
							List<QueryColumn> groupByCols = new ArrayList<QueryColumn>();
							groupByCols.add(nonDateQueryColumn);
							// Set WHERE condition
							List<FilterColumn> whereFilters = new ArrayList<FilterColumn>();
							// Rows with a null category are filtered out, so no null value is
							// turned into a filter value for a task.
							FilterColumn<String> criteriaNotNull = new FilterColumn<String>(nonDateCol, FilterType.NOT_NULL, QueryFunction.ACTUAL);
							whereFilters.add(criteriaNotNull);
							Integer criteriaLimit = SingleDateSIngleDimensionCategoryHelper.MAX_CRITERIA_LIMIT;
							try {
								// Execute Query
								InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(false);
								// Groups by category and orders by select position 2 (the date
								// count) in descending order, capped at MAX_CRITERIA_LIMIT, so the
								// categories with the most date rows are kept.
								QueryData queryData = insightDBAPIImpl.getQueryData(selColumns.toArray(new QueryColumn[selColumns.size()]), groupByCols.toArray(new QueryColumn[groupByCols.size()]), 2, Sort.DESCENDING, whereFilters.toArray(new FilterColumn[whereFilters.size()]), null, criteriaLimit, dbProp, insightMeta, Boolean.FALSE);
								// Retrieve column values from QueryData
								QueryRowData[] queryRowData = queryData.getSQLRowData();
								if (queryRowData != null) {
									for (QueryRowData row : queryRowData) {
										CellInfo cellInfo = row.getData(nonDateQueryColumn.getDBAliasColName());
										// The Set removes any duplicate category values before
										// they become tasks; its iteration order decides the task
										// order later on.
										nonDateValues.add(cellInfo.getValue());
									}
								}

								// Skipping the call when there are no categories also avoids
								// making a fixed thread pool of size zero, which Executors rejects
								// with an IllegalArgumentException.
								if (nonDateValues.size() > 0) {
									handleCriteriaTimeSeriesInsightsMultiThread(measureCol, dateCol, nonDateCol, nonDateValues.toArray(new String[nonDateValues.size()]), insights, dbProp, insightMeta);
								}
							}catch (NLPException ne) {
								throw ne;
							}
							catch(Exception ex){
								NLPException nlpException = new NLPException(InsightExceptions.INSIGHT_FAILED, ex);
								throw nlpException;
							}
						}	
					}
			}
		}
	}

	
	/**
	 * Accepts a measure only when all five checks pass. For example, a SUM measure that is not a
	 * percentage, has no window and sits beside one date and one text dimension passes. An
	 * average-aggregated measure, a PERCENT datatype, a windowed measure, or metadata with no date
	 * or no non-date dimension each fails it.
	 */
	public boolean validate(InsightMeasure measureCol, InsightDimension[] dimensionCols) {
		Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
		InsightDimension[] dateColIndeces = dimIndeces.getFirst();
		InsightDimension[] nonDateColIndeces = dimIndeces.getSecond();
		
		
		QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
		QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol,meaFun);
		// A null group function is rejected first, then only SUM, COUNT, DISTINCT_COUNT and
		// FORMULA are allowed.
		boolean testMesure = (grpMeaFun!=null) && (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.COUNT || grpMeaFun == QueryFunction.DISTINCT_COUNT || grpMeaFun == QueryFunction.FORMULA);
		boolean window = InsightFinderUtil.isWindowPresent(measureCol); //Insight Window filters (e.g. last 2 years/ last 5 quarter) are not supported for this insight
		boolean notPercent =(measureCol.getScalarDatatype()!=Datatype.PERCENT);  //Percent(%) type of measure columns are not supported for this insight
		
		return notPercent && !window && dateColIndeces.length>0 && nonDateColIndeces.length>0 && testMesure;
	}
	
	@Override
	public Boolean isThreadSafe() {
		return Boolean.TRUE;
	}
	
	/**
	 * Builds every insight for one measure, date column and category column and appends them to
	 * insights. nonDateValues is read only on the non-engine path, which is why the engine caller
	 * may pass null. Any exception thrown inside, NLPException included, is wrapped again at the
	 * end as INSIGHT_FAILED.
	 */
	private void handleCriteriaTimeSeriesInsightsMultiThread(InsightMeasure measureCol, InsightDimension dateCol, InsightDimension nonDateCol, String[] nonDateValues, List<Insight> insights, DBProp dbProp, InsightMeta insightMeta) throws NLPException {
		
		try 
		{
			
			// 1. Prepare the measuerQueryColumn with only aggregate of sum and its non computed values will be considered
			// 2. Add measure values, filter values and date point values
			QueryColumn measureQueryColumn = new QueryColumn(measureCol, InsightFinderUtil.getAggMeasureFunction(measureCol,QueryFunction.SUM));
			QueryFunction[] dateFuns =  InsightFinderUtil.getDateGrpFunctions(dateCol, null, dbProp, insightMeta);
			// When the forecast API is a ZLabsForecastAPI, raw date values (ACTUAL) are queried;
			// otherwise the date group functions bucket the dates before they reach each task.
			QueryColumn dateQueryColumn = useDefaultAPI() ? new QueryColumn(dateCol, QueryFunction.ACTUAL) : new QueryColumn(dateCol, dateFuns);
			
			// 3. Prepare the multi Thread execution
			ArrayList taskList = new ArrayList();
			// The DB API implementation depends on whether the measure is a formula column, so
			// formula measures are queried through a different backend from plain ones.
			InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measureCol.isFormulaColumn());
			InsightsOverallConfiguration insightConfiguration = this.dbProp.getInsightConfiguration();
			
			boolean isCEEngineEnable = NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false);
			if(isCEEngineEnable) {
				// The engine path turns the meta's criteria, the measure and both dimensions into
				// the engine's own types, and reuses them for the trend, seasonality and forecast
				// requests.
				ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
				ComputationEngine computationEngine = this.dbProp.getInsightConfiguration().getComputationEngine();
				ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
				ComputationDimension dateDim = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
				ComputationDimension nonDateDim = ComputationEngineConversion.convertInsightDimToComputationDim(nonDateCol);

				//handling trend insight
				if(NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false)) {

					TrendConfiguration trendConfiguration = new TrendConfiguration(TrendConfiguration.TrendScope.ZLABS_INSIGHTS);
					CategoryConfiguration categoryConfiguration = new CategoryConfiguration(InsightConstants.MAX_CATEGORY_INSIGHTS, false);

					// The category trend request carries the engine configuration from the overall
					// insight settings, the ZLABS_INSIGHTS trend scope and a cap of
					// MAX_CATEGORY_INSIGHTS categories.
					CategoryTrendParams categoryTrendParams = new CategoryTrendParams(computationMeasure, dateDim, nonDateDim, computationCriterias, insightConfiguration.getcNEngineConfiguration(), trendConfiguration, categoryConfiguration);
					CategoryTrend categoryTrend = computationEngine.getTrend(categoryTrendParams);
					if(categoryTrend !=null) {

						// These locals hide the instance fields with the same names, so the engine
						// path never reads or changes the summary state of the non-engine path.
						List<String> upTrendList=new ArrayList<>();
						List<String> downTrendList=new ArrayList<>();
						List<String> noChangeTrendList=new ArrayList<>();
						List<String> bestCat = new ArrayList<>();
						List<String> worstCat = new ArrayList<>();
						Double bestCatPct = null;
						Double worstCatPct = null;

						Map<String, Trend> categoryTrendMap = categoryTrend.getCategoryTrendMap();
						for (String value : categoryTrendMap.keySet()) {
							// Each category gets its own insight group built from its value, so
							// its trend insight is narrated as limited to that category.
							InsightGroup insightGroup = new InsightsNarrationEngine().getCriteriaInsightGroup(value, measureCol, nonDateCol, insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);

							if(categoryTrendMap.containsKey(value)) {
								TrendType trendType = categoryTrendMap.get(value).getTrendType();
								com.zoho.nlp.insights.trend.TrendType trendType1 = ComputationEngineConversion.getTrendType(trendType);
								Insight trendInsight = InsightNarrator.getTrendInsight(measureCol, trendType1, insightGroup, this.dbProp.getInsightConfiguration());
								insights.add(trendInsight);

								TrendType trend = categoryTrendMap.get(value).getTrendType();
								// A null change leaves the category out of both the best/worst
								// tracking and the trend lists, because the switch below runs only
								// inside this check. For example, changes A=12.5, B=12.5, C=-4 and
								// D=+Infinity give bestCat [A, B] at 12.5 and worstCat [C] at -4;
								// D is dropped because it fails the infinity test and cannot equal
								// a finite best.
								Double chgInPct = categoryTrendMap.get(value).getChangeInPct();
								if(chgInPct != null){
									if(chgInPct > 0){
										// To ignore positive infinity 
										if((bestCatPct == null || chgInPct > bestCatPct) && chgInPct != Double.POSITIVE_INFINITY && chgInPct != Double.NaN){
											// A strictly larger change starts a new list, so ties
											// recorded for the old best are dropped.
											bestCat = new ArrayList<>();								
											bestCat.add(value);
											bestCatPct = chgInPct;
										}

										else if(Objects.equals(chgInPct, bestCatPct)){										
											bestCat.add(value);										
										}							
									}
									// To ignore negative infinity
									else if(chgInPct < 0 && chgInPct != Double.NEGATIVE_INFINITY && chgInPct != Double.NaN){
										if(worstCatPct == null || chgInPct < worstCatPct){										
											worstCat = new ArrayList<>();								
											worstCat.add(value);
											worstCatPct = chgInPct;
										}

										else if(Objects.equals(chgInPct, worstCatPct)){										
											worstCat.add(value);										
										}								
									}
									if(trend != null) {

										switch (trend) {

										case FLAT: 
											noChangeTrendList.add(value);
											break;

										case UPTREND: 
											upTrendList.add(value);	
											break;

										case DOWNTREND: 
											downTrendList.add(value);	
											break;

										default: 
											break;
										}
									}
								}
							}

						}

						// The summary is built from the lists gathered over all categories and
						// is added to insights once.
						if(categoryTrend.getDateRange()!=null) {
							String startDate = categoryTrend.getDateRange().getFirst();
							String endDate = categoryTrend.getDateRange().getSecond();

							//handling dateGrp based insight
							Function refinedDateFun = new InsightSQLiteUtilAPI().getBestGrpByDateFun(dateCol, dbProp, insightMeta);
							InsightGroup insightGroup1 = new InsightsNarrationEngine().getMeasureInsightGroup(measureCol, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), this.dbProp);
							Insight insight = InsightNarrator.getDateGrpCategoryInsightsNarration(nonDateCol, measureCol, null, bestCat, bestCatPct, worstCat, worstCatPct, upTrendList, downTrendList, noChangeTrendList, dateCol, startDate, endDate, InsightFinderUtil.getSQLFunction(refinedDateFun), insightGroup1, this.dbProp.getInsightConfiguration());
							insights.add(insight);
						}

					}
					//handling dateGrp based insight
					else {
						trendConfiguration = new TrendConfiguration(TrendConfiguration.TrendScope.OVERALL);
						CategoryDateTrendParams categoryDateTrendParams = new CategoryDateTrendParams(computationMeasure, dateDim, nonDateDim, computationCriterias, insightConfiguration.getcNEngineConfiguration(), trendConfiguration);
						CategoryDateTrend categoryDateTrend = computationEngine.getDateTrend(categoryDateTrendParams);
						if(categoryDateTrend !=null) {

							Map<String, Trend> categoryTrendMap = categoryDateTrend.getCategoryTrendMap();
							for (String value : categoryTrendMap.keySet()) {
								InsightGroup insightGroup = new InsightsNarrationEngine().getCriteriaInsightGroup(value, measureCol, nonDateCol, insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);

								if(categoryTrendMap.containsKey(value)) {
									TrendType trendType = categoryTrendMap.get(value).getTrendType();
									com.zoho.nlp.insights.trend.TrendType trendType1 = ComputationEngineConversion.getTrendType(trendType);
									Insight trendInsight = InsightNarrator.getTrendInsight(measureCol, trendType1, insightGroup, this.dbProp.getInsightConfiguration());
									insights.add(trendInsight);
								}

							}
							List<String> upTrendList = categoryDateTrend.getUpTrendList();
							List<String> downTrendList = categoryDateTrend.getDownTrendList();
							List<String> noChangeTrendList = categoryDateTrend.getNoChangeTrendList();
							List<String> bestCat = categoryDateTrend.getBestCat();
							List<String> worstCat = categoryDateTrend.getWorstCat();
							Double bestCatPct = categoryDateTrend.getBestCatPct();
							Double worstCatPct = categoryDateTrend.getWorstCatPct();
							String startDate = categoryDateTrend.getDateRange().getFirst();
							String endDate = categoryDateTrend.getDateRange().getSecond();
							
							if(startDate!=null && endDate!=null) {
								Function refinedDateFun = new InsightSQLiteUtilAPI().getBestGrpByDateFun(dateCol, dbProp, insightMeta);
								InsightGroup insightGroup1 = new InsightsNarrationEngine().getMeasureInsightGroup(measureCol, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), this.dbProp);
								Insight insight = InsightNarrator.getDateGrpCategoryInsightsNarration(nonDateCol, measureCol, null, bestCat, bestCatPct, worstCat, worstCatPct, upTrendList, downTrendList, noChangeTrendList, dateCol, startDate, endDate, InsightFinderUtil.getSQLFunction(refinedDateFun), insightGroup1, this.dbProp.getInsightConfiguration());
								insights.add(insight);
							}
						}
					}
				}
				//handling seasonality insight
				CategoryConfiguration categoryConfiguration    = new CategoryConfiguration(InsightConstants.MAX_CATEGORY_INSIGHTS, false);
				CategorySeasonalityParams categorySeasonalityParams = new CategorySeasonalityParams(computationMeasure, dateDim, nonDateDim, computationCriterias,  insightConfiguration.getcNEngineConfiguration(), categoryConfiguration);
				CategorySeasonality categorySeasonality = computationEngine.getSeasonality(categorySeasonalityParams);
				if(categorySeasonality !=null) {		

					Map<String, Seasonality> categorySeasonalityMap = categorySeasonality.getCategorySeasonalityMap();
					for (String filterValue : categorySeasonalityMap.keySet()) {
						Seasonality seasonality = categorySeasonalityMap.get(filterValue);
						// Categories whose seasonality entry is null get no seasonality insight.
						if(seasonality != null) {       
							Function dateFunction = dateCol.getFunction();
							InsightGroup insightGroup = new InsightsNarrationEngine().getCriteriaInsightGroup(filterValue, measureCol, nonDateCol, insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
							Insight seasonalityInsight = InsightNarrator.getSeasonalityInsight(measureCol, dateFunction, seasonality.getSeasonFrequency(), seasonality.getHighPeriod(), seasonality.getLowPeriod(), insightGroup, this.dbProp.getInsightConfiguration());
							insights.add(seasonalityInsight);
						}

					}										
				}
				
			    //handling forecast insight
				CategoryForecastParams caregoryForecastParams = new CategoryForecastParams(computationMeasure, dateDim, nonDateDim, computationCriterias,  insightConfiguration.getcNEngineConfiguration(), categoryConfiguration);
				CategoryForecast categoryForecast = computationEngine.getForecast(caregoryForecastParams);
				if(categoryForecast !=null) {

					Map<String, ForecastResult> categoryForecastMap = categoryForecast.getCategoryForecastMap();
					for (String val : categoryForecastMap.keySet()) {
						InsightGroup insightGroup = new InsightsNarrationEngine().getCriteriaInsightGroup(val, measureCol, nonDateCol, insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
						ForecastResult forecastResult = categoryForecastMap.get(val);
						Function dateFunction = dateCol.getFunction();
						// The last measure value from the forecast result is passed along so the
						// narration can compare the forecast against it.
						Insight forecastInsight = InsightNarrator.getForecastInsight(measureCol, dateFunction, forecastResult.getLastMeasureValue(), forecastResult, false, insightGroup, this.dbProp.getInsightConfiguration());
						insights.add(forecastInsight);
					}
				}		
			}else {
			
				// Resetting every summary field here makes sure the summary for this measure does
				// not carry categories or percentages from an earlier measure run on this
				// instance.
				this.upTrendList = new ArrayList<>();
				this.downTrendList = new ArrayList<>();
				this.noChangeTrendList = new ArrayList<>();
				this.bestCat = new ArrayList<>();
				this.worstCat = new ArrayList<>();
				this.bestCatPct = null;
				this.worstCatPct = null;
				// Each category value becomes one task that queries and analyses only that
				// category's series, using DATE_POINT_LIMIT as the limit on date points.
				for (String filterValue : nonDateValues) {
					// Pass required parameter to CTSCallable
					Callable callable = new CTSCallable(insightDBAPIImpl, measureQueryColumn, dateQueryColumn, nonDateCol, filterValue, DATE_POINT_LIMIT, dbProp, insightMeta);
					((CTSCallable) callable).setCategoryLabel(getInsightCategoryLabel());
					((CTSCallable) callable).setSubCategoryLabel(getInsightSubCategoryLabel());
					taskList.add(callable);
				}
				List taskResults = null;
				ExecutorService executor = null;
				try {
					// The pool has one thread per category, so all tasks can run at once;
					// invokeAll blocks until every task has completed or failed.
					executor = Executors.newFixedThreadPool(nonDateValues.length);
					taskResults= executor.invokeAll(taskList);
				}
				catch(Exception e){
					if(e instanceof NLPException) {
						throw e;
					}
					else {
						throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
					}
				}
				finally {
					if(executor!=null) {
						// Shutting down in finally releases the threads whether or not invokeAll
						// succeeded; by then no submitted task is still running.
						executor.shutdown();
					}
				}

				// invokeAll returns futures in task-list order, so insights and tied best/worst
				// entries follow the category order of the task list.
				if(taskResults!=null) {
					for (Object testResultObj : taskResults) {
						if (testResultObj != null) {
							Future future = (Future) testResultObj;
							// Each task's result is the CTSCallable itself, and its getters hold
							// that category's insights. If the task threw, get raises an
							// ExecutionException, which the outer catch wraps as INSIGHT_FAILED.
							CTSCallable ctsc = (CTSCallable)future.get();

							// A null pair means the task produced no trend figures, so the
							// category still adds its insights but stays out of the summary lists.
							Pair<com.zoho.nlp.insights.trend.TrendType, Double> trendAndChangeInPercent = ctsc.getTrendAndChangeInPct();
							String filterValue = ctsc.getCriteria();
							Insight trendInsight = ctsc.getTrendInsight();
							if (trendInsight != null) {
								insights.add(trendInsight);
							}
							
							Insight seasonalityInsight = ctsc.getSeasonalityInsight();
							if (seasonalityInsight != null) {
								insights.add(seasonalityInsight);
							}

							Insight forecastInsight = ctsc.getForecastInsight();
							if (forecastInsight != null) {
								insights.add(forecastInsight);
							}
							
							if(trendAndChangeInPercent!=null) {
								com.zoho.nlp.insights.trend.TrendType trend = trendAndChangeInPercent.getFirst();
								Double chgInPct = trendAndChangeInPercent.getSecond();
								if(chgInPct != null){
									if(chgInPct > 0){
										// To ignore positive infinity 
										if((this.bestCatPct == null || chgInPct > this.bestCatPct) && chgInPct != Double.POSITIVE_INFINITY && chgInPct != Double.NaN){
											this.bestCat = new ArrayList<>();								
											this.bestCat.add(filterValue);
											this.bestCatPct = chgInPct;
										}

										else if(Objects.equals(chgInPct, this.bestCatPct)){										
											this.bestCat.add(filterValue);										
										}							
									}
									// To ignore negative infinity
									else if(chgInPct < 0 && chgInPct != Double.NEGATIVE_INFINITY && chgInPct != Double.NaN){
										if(this.worstCatPct == null || chgInPct < this.worstCatPct){										
											this.worstCat = new ArrayList<>();								
											this.worstCat.add(filterValue);
											this.worstCatPct = chgInPct;
										}
										
										else if(Objects.equals(chgInPct, this.worstCatPct)){										
											this.worstCat.add(filterValue);										
										}								
									}
									// UNKNOWN and null trends are left out of every trend list,
									// although the category can still have been recorded as best
									// or worst above.
									if(trend != null && trend != com.zoho.nlp.insights.trend.TrendType.UNKNOWN) {

										switch (trend) {

										case FLAT: 
											this.noChangeTrendList.add(filterValue);
											break;

										case UPTREND: 
											this.upTrendList.add(filterValue);	
											break;

										case DOWNTREND: 
											this.downTrendList.add(filterValue);	
											break;

										default: 
											break;
										}
									}
								}
							}

						}
					}
				}
				
				// The summary covers the whole date range of the data; if either end cannot be
				// read, no summary insight is added for this measure.
				Pair<String, String> startEndDates = this.getStartEndDates(dateCol, dbProp, insightMeta);
				if(startEndDates!=null) {
				String startDate = startEndDates.getFirst();
				String endDate = startEndDates.getSecond();
				Function refinedDateFun = new InsightSQLiteUtilAPI().getBestGrpByDateFun(dateCol, dbProp, insightMeta);
				InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measureCol, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), this.dbProp);
				Insight insight = InsightNarrator.getDateGrpCategoryInsightsNarration(nonDateCol, measureCol, null, this.bestCat, this.bestCatPct, this.worstCat, this.worstCatPct, this.upTrendList, this.downTrendList, this.noChangeTrendList,  dateCol, startDate, endDate, InsightFinderUtil.getSQLFunction(refinedDateFun), insightGroup, this.dbProp.getInsightConfiguration());
				insights.add(insight);
			}
			}
		}catch(Exception ex){
			throw new NLPException(InsightExceptions.INSIGHT_FAILED,ex);
		}
	}
	
	/**
	 * Runs one aggregate query selecting the MIN and MAX of the date column under its date-group
	 * functions, with no grouping, sorting or filters. It returns the pair (start, end), or null
	 * unless exactly one row comes back and both values are found.
	 */
	private Pair<String, String>  getStartEndDates(InsightDimension dateColumn, DBProp dbProp, InsightMeta insightMeta) throws Exception {
		QueryFunction[] maxFun = InsightFinderUtil.getDateGrpFunctions(dateColumn, QueryFunction.MAX, dbProp, insightMeta);
		QueryFunction[] minFun = InsightFinderUtil.getDateGrpFunctions(dateColumn, QueryFunction.MIN, dbProp, insightMeta);
		List<QueryColumn> dateQuerySelectCols = new ArrayList<QueryColumn>();
		QueryColumn startDateQueryCol = new QueryColumn(dateColumn, minFun);
		QueryColumn endDateQueryCol = new QueryColumn(dateColumn, maxFun);
		
		dateQuerySelectCols.add(startDateQueryCol);
		dateQuerySelectCols.add(endDateQueryCol);
		InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(false);
		QueryData minMaxDate = insightDBAPIImpl.getQueryData(dateQuerySelectCols.toArray(new QueryColumn[dateQuerySelectCols.size()]), null, null, null, null, null, null, dbProp, insightMeta, Boolean.FALSE);
		String startDate=null;
		String endDate=null;
		QueryRowData[] minMaxQryData = minMaxDate.getSQLRowData();
		// Any row count other than one (no rows, or several) leaves both dates null, so the method
		// returns null.
		if (minMaxQryData != null && minMaxQryData.length==1) {
			CellInfo[] cellInfoArr = minMaxQryData[0].getCellInfoArr();
			for(int i=0;i<cellInfoArr.length;i++) {
				CellInfo cellInfo = cellInfoArr[i];
				QueryColumn qryCol = cellInfo.getQueryColumn();
				// Cells are matched by database alias rather than position, so the result does not
				// depend on the column order the DB layer returns.
				if(qryCol.getDBAliasColName().equals(startDateQueryCol.getDBAliasColName())) {
					startDate=cellInfo.getValue();
				}
				else if(qryCol.getDBAliasColName().equals(endDateQueryCol.getDBAliasColName())) {
					endDate=cellInfo.getValue();
				}
			}
		}
		if(startDate==null || endDate==null) {
			return null;
		}
		Pair<String, String> startEndDatePair = new Pair<String, String>(startDate, endDate);
		return startEndDatePair;
	}

	@Override
	public String getInsightCategoryLabel() {
		// This label goes into every insight group this class builds and is also given to each
		// CTSCallable.
		return "CRITERIA_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel() {
		return "TREND";
	}
	
	/**
	 * True when the forecast API the factory returns for index 0 and the service context is a
	 * ZLabsForecastAPI. That choice decides whether raw or grouped dates are queried.
	 */
	private boolean useDefaultAPI() {
		InsightForecastAPI insightForecastAPI = InsightTimeSeriesAPIFactory.getInsightForecastAPI(0, this.dbProp.getServiceContext());
		return (insightForecastAPI instanceof ZLabsForecastAPI) ? true : false;
	}

	@Override
	public String getDescriptiveNameForLog() {
		return "TIMESERIES_FOR_CRITERIA";
	}
	
	
	/**
	 * Builds a single-value criteria on the category column: an included EQUALS match on
	 * filterValue, also stored as the criteria's only value. It copies the column's cluster, table
	 * and column IDs and names, its type and its function.
	 */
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
		insightCriteria.setCriteriaValues(new String[] {filterValue});
		return insightCriteria;
	}

}
