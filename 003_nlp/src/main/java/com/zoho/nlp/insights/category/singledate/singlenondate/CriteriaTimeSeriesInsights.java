/*
 * Builds per-category time-series insights for each eligible measure by splitting its data on one
 * non-date dimension and comparing how each category changed over time. getInsights visits the
 * parent meta, then the child metas, then the formula metas, skipping blacklisted ones. For each
 * measure that passes validate, it queries the top category values and hands them to
 * handleCriteriaTimeSeriesInsightsMultiThread. That method runs one CTSCallable per category on a
 * thread pool and collects each task's trend, seasonality and forecast insights. It also gathers
 * best and worst change percentages and trend-direction lists in instance fields, then narrates
 * one summary insight over the queried date range.
 */
package com.zoho.nlp.insights.category.singledate.singlenondate;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.dataholder.CellInfo;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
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
import com.zoho.nlp.insights.db.meta.InsightChildMeta;
import com.zoho.nlp.insights.db.meta.InsightFormulaMeta;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.db.meta.InsightPCMeta;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.insights.timeseries.InsightForecastAPI;
import com.zoho.nlp.insights.timeseries.InsightTimeSeriesAPIFactory;
import com.zoho.nlp.insights.trend.TrendType;
import com.zoho.nlp.insights.timeseries.ZLabsForecastAPI;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Logger;

public class CriteriaTimeSeriesInsights extends InsightFinder {
	private static final String TREND_KEY = "trend";
	private static final String SEASON_KEY = "season";

	/**
	 * Upper bound on date points, passed to every per-category task.
	 */
	private static final Integer DATE_POINT_LIMIT = 1000;

	/**
	 * These lists and percentages are instance fields, reset for each measure before its best,
	 * worst and trend results are gathered and narrated.
	 */
	private List<String> bestCat, worstCat, upTrendList = new ArrayList<>(), downTrendList = new ArrayList<String>();
	private List<String> noChangeTrendList = new ArrayList<>();
	private Double bestCatPct, worstCatPct;
	
	private static final Logger LOGGER = Logger.getLogger(CriteriaTimeSeriesInsights.class.getName());
	
	/**
	 * The list fields start empty here, but handleCriteriaTimeSeriesInsightsMultiThread replaces
	 * all of them again before each measure is processed.
	 */
	CriteriaTimeSeriesInsights(InsightPCMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightDBAPIImpl, dbProp);
		bestCat = new ArrayList<String>();
		worstCat = new ArrayList<String>();
	}

	@Override
	public Insight[] getInsights() throws NLPException {
		// Insights are appended in visiting order (parent, children, formulas), so the returned
		// array keeps that grouping.
		List<Insight> insights = new ArrayList<Insight>();
		
		{//For parent
			InsightMeta insightParentMeta = this.insightPCMeta.getInsightParentMeta();
			if(!insightParentMeta.isMetaBlackListed()) {
				getInsights(insightParentMeta , insights);
			}
		}
		
		//For Children
		InsightChildMeta[] insightChildrentMeta = this.insightPCMeta.getInsightChildrentMeta();
		for (InsightMeta insightChildMeta : insightChildrentMeta) {
			if(!insightChildMeta.isMetaBlackListed()) {
				getInsights(insightChildMeta , insights);
			}
		}
		
		// For Formulas
		InsightFormulaMeta[] insightFormulaMetas = this.insightPCMeta.getInsightFormulaMetas();
		for (InsightFormulaMeta insightFormulaMeta : insightFormulaMetas) {
			if(!insightFormulaMeta.isMetaBlackListed()) {
				getInsights(insightFormulaMeta , insights);
			}
		}
		
		Insight[] insightArr = insights.toArray(new Insight[insights.size()]);
		
		return insightArr;
	}

	/**
	 * Processes each measure of one meta in turn and appends every insight it produces to the
	 * shared list; a measure that fails validate produces nothing.
	 */
	private void getInsights(InsightMeta insightMeta, List<Insight> insights) throws NLPException {
		
		InsightMeasure[] measureCols = insightMeta.getMeasures();
		InsightDimension[] dimensionCols = insightMeta.getDimensions();
		for (int i = 0; i < measureCols.length; i++) {
			InsightMeasure measureCol = measureCols[i];
			
			boolean isValidMeasure = validate( measureCol , dimensionCols);
			if(!isValidMeasure) { continue; }
			
			// The date/non-date split repeats the one validate already did, and validate
			// guarantees both arrays are non-empty, so dateCols[0] exists.
			Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
            InsightDimension[] dateCols = dimIndeces.getFirst();
            InsightDimension[] nonDateCols = dimIndeces.getSecond();
            
            InsightDimension dateCol = dateCols[0];
            // Only one non-date dimension is analysed: the one getBestColumn picks for the current
            // database details.
            InsightDimension nonDateCol = (InsightDimension) InsightColumnUtil.getBestColumn(nonDateCols, dbProp.getdBDetails());
            
            Function measureFunction = measureCol.getFunction();
            QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(measureFunction);
            InsightFinderUtil.getAggMeasureFunction(measureCol, sqlMeaFun);
            
            Set<String> nonDateValues = new HashSet<String>();
            QueryColumn nonDateQueryColumn = new QueryColumn(nonDateCol , QueryFunction.ACTUAL);
			// Counting the date column per category value gives the number of time points each
			// category has; the query sorts on this second select column.
			QueryColumn timePoints = new QueryColumn(dateCol , QueryFunction.COUNT);
			List<QueryColumn> selColumns = new ArrayList<>();
			selColumns.add(nonDateQueryColumn);
			selColumns.add(timePoints);
			List<QueryColumn> groupByCols = new ArrayList<>();
			groupByCols.add(nonDateQueryColumn);
			List<FilterColumn> whereFilters = new ArrayList<FilterColumn>();
			FilterColumn<String> criteriaNotNull = new FilterColumn<String>(nonDateCol, FilterType.NOT_NULL,QueryFunction.ACTUAL);
			whereFilters.add(criteriaNotNull);
			// Caps how many category values are fetched, which also bounds the thread pool size
			// later.
			Integer criteriaLimit = SingleDateSIngleDimensionCategoryHelper.MAX_CRITERIA_LIMIT;
			
			try {
				// The category query always uses the non-formula database API, even when the
				// measure is a formula column.
				InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(false);
			// Criteria values ordered by their number of time points, highest first
			QueryData queryData = insightDBAPIImpl.getQueryData(selColumns.toArray(new QueryColumn[selColumns.size()]), groupByCols.toArray(new QueryColumn[groupByCols.size()]), 2, Sort.DESCENDING, whereFilters.toArray(new FilterColumn[whereFilters.size()]), null, criteriaLimit, dbProp, insightMeta, Boolean.FALSE);
			QueryRowData[] queryRowData = queryData.getSQLRowData();
			// Null row data leaves the set empty, so no tasks run for this measure.
			if(queryRowData != null) {
				for (QueryRowData row : queryRowData){
					CellInfo cellInfo = row.getData(nonDateQueryColumn.getDBAliasColName());
					// The HashSet drops duplicate values but does not keep the count-descending
					// order of the query.
					nonDateValues.add(cellInfo.getValue());
				}
			}
			// An empty set skips the measure entirely; newFixedThreadPool would reject a pool size
			// of zero.
			if(nonDateValues.size() > 0) {
				
				handleCriteriaTimeSeriesInsightsMultiThread( measureCol, dateCol, nonDateCol, nonDateValues.toArray(new String[nonDateValues.size()]), insights, dbProp, insightMeta);
			}
			}catch(NLPException ne){
				throw ne;
			}catch(Exception ex){
				NLPException nlpException = new NLPException(InsightExceptions.INSIGHT_FAILED, ex);
				throw nlpException;
			}
		}
		
	}


	/**
	 * Accepts a measure only when its grouped function is SUM, COUNT, DISTINCT_COUNT or FORMULA,
	 * its datatype is not PERCENT, it has no window, and at least one date and one non-date
	 * dimension exist; for example, an AVG measure or a percent column is rejected.
	 */
	public boolean validate(InsightMeasure measureCol, InsightDimension[] dimensionCols) {
		Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
		InsightDimension[] dateColIndeces = dimIndeces.getFirst();
        InsightDimension[] nonDateColIndeces = dimIndeces.getSecond();
        
        QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
        QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
        
        boolean testMesure = grpMeaFun != null && (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.COUNT || grpMeaFun == QueryFunction.DISTINCT_COUNT || grpMeaFun == QueryFunction.FORMULA);

		boolean window = InsightFinderUtil.isWindowPresent(measureCol);
		boolean notPercent = measureCol.getScalarDatatype() != Datatype.PERCENT;
		return notPercent && !window && dateColIndeces.length > 0 && nonDateColIndeces.length > 0 && testMesure;
	}

	
	@Override
	public Boolean isThreadSafe() {
		return Boolean.TRUE;
	}
	
	/**
	 * Computes per-category insights in parallel, then folds their change percentages and trends
	 * into one summary insight for the measure.
	 */
	private void handleCriteriaTimeSeriesInsightsMultiThread(InsightMeasure measureCol, InsightDimension dateCol, InsightDimension nonDateCol, String[] nonDateValues, List<Insight> insights, DBProp dbProp, InsightMeta insightMeta) throws NLPException {
		// Resetting here keeps one measure's best, worst and trend results from leaking into the
		// next measure's narration.
		bestCat = new ArrayList<String>();
		worstCat = new ArrayList<String>();
		upTrendList = new ArrayList<>();
		downTrendList = new ArrayList<String>();
		noChangeTrendList = new ArrayList<>();
		bestCatPct = null;
		worstCatPct = null;
        		try {
        			// SUM is the base function handed to getAggMeasureFunction, which derives the
        			// aggregate actually applied to the measure.
        			QueryColumn measureQueryColumn = new QueryColumn(measureCol, InsightFinderUtil.getAggMeasureFunction(measureCol, QueryFunction.SUM));
	        		QueryFunction[] dateFuns = InsightFinderUtil.getDateGrpFunctions(dateCol, null, dbProp, insightMeta);
	        		// When the forecast service is ZLabsForecastAPI, raw date values are sent;
	        		// otherwise the dates are grouped by the date functions chosen for the column.
	        		QueryColumn dateQueryColumn  = useDefaultAPI() ? new QueryColumn(dateCol, QueryFunction.ACTUAL) : new QueryColumn(dateCol, dateFuns);
        			ArrayList taskList = new ArrayList();
        			// Formula measures get the formula-capable database API, which every task
        			// shares.
        			InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measureCol.isFormulaColumn());
        			for (String filterValue : nonDateValues) {
				    // Each task filters nonDateCol to a single category value and receives the
				    // shared measure and date columns.
				    Callable callable = new CTSCallable(insightDBAPIImpl , measureQueryColumn , dateQueryColumn , nonDateCol  , filterValue , DATE_POINT_LIMIT ,  dbProp , insightMeta );
				    ((CTSCallable)callable).setCategoryLabel(getInsightCategoryLabel());
                    ((CTSCallable)callable).setSubCategoryLabel(getInsightSubCategoryLabel());
				    taskList.add(callable);
			      }
				List taskResults = null;
				ExecutorService executor = null;
				try{
				// One thread per category; the size is at least one because the caller checks for
				// an empty array.
				executor = Executors.newFixedThreadPool(nonDateValues.length);
				// invokeAll blocks until every task finishes and returns futures in task order, so
				// the results are read in category-array order.
				taskResults = (List)executor.invokeAll(taskList);
				}catch(Exception e) {
				if(e instanceof NLPException){
				 throw e;
				}
				throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
				}finally {
				 // Shutdown runs whether invokeAll succeeds or fails, so pool threads are not left
				 // running.
				 if(executor != null) executor.shutdown();
				}
			      if(taskResults != null) {
                          for(Object testResultObj : taskResults) {
                              if(testResultObj != null) {
                                  Future future = (Future)testResultObj;
                                  // The task's result is read back as the CTSCallable itself; an
                                  // exception thrown inside a task surfaces here from get() and is
                                  // wrapped by the outer catch.
                                  CTSCallable ctsc = (CTSCallable)future.get();
                                  Pair<TrendType,Double> trendAndChangeInPercent = ctsc.getTrendAndChangeInPct();
				  final String filterValue = ctsc.getCriteria();
                                  
                                  // Each of the three per-category insights is optional, and only
                                  // non-null ones are added.
                                  Insight trendInsight = ctsc.getTrendInsight();
				  if(trendInsight != null){
				  insights.add(trendInsight);
				  }
				  Insight seasonalityInsight = ctsc.getSeasonalityInsight();
				  if(seasonalityInsight != null){
				   insights.add(seasonalityInsight);
				   }
				   Insight forecastInsight = ctsc.getForecastInsight();
				   if(forecastInsight != null){
				   insights.add(forecastInsight);
				   }

              if(trendAndChangeInPercent != null){
                          TrendType trend = trendAndChangeInPercent.getFirst();
				
              Double chgInPct = trendAndChangeInPercent.getSecond();
              if(chgInPct != null){
                  // Positive changes compete for best: a strictly higher value replaces the list,
                  // and an equal value is appended. With changes 12.5, 30 and 30, bestCat holds
                  // the two 30 categories and bestCatPct is 30. Positive infinity is never taken
                  // as best.
                  if(chgInPct > 0.0) {
                     if((bestCatPct == null || ( (chgInPct > 0 && chgInPct > bestCatPct) || (chgInPct < 0 && chgInPct < bestCatPct))) && chgInPct != Double.POSITIVE_INFINITY && chgInPct != Double.NaN) {
                       bestCat = new ArrayList<String>();
				 bestCat.add(filterValue);
				   bestCatPct = chgInPct;
                     }
                     else if(Objects.equals(chgInPct, bestCatPct)) {
				   bestCat.add(filterValue);
                     }
                  }
  		else if(chgInPct < 0.0){
                      if((worstCatPct == null || ( (chgInPct > 0 && chgInPct > worstCatPct) || (chgInPct < 0 && chgInPct < worstCatPct)))  &&  chgInPct != Double.NEGATIVE_INFINITY && chgInPct != Double.NaN) {
                       worstCat = new ArrayList<String>();
				   worstCat.add(filterValue);
				   worstCatPct = chgInPct;
	            }
	            		else if(Objects.equals(chgInPct, worstCatPct)) { 
	                 	worstCat.add(filterValue);
	            }
	         }

                // Only a known trend places the category in one of the flat, up or down lists used
                // by the narration.
                if(trend != null && trend != TrendType.UNKNOWN) {
	            	switch(trend) {
	            		case FLAT: noChangeTrendList.add(filterValue); break;
	            		case UPTREND: upTrendList.add(filterValue); break;
	            		case DOWNTREND: downTrendList.add(filterValue); break;
				default:;
	            		}
               }
                    
                    }
			}
                        }
                    }
			
			}
			// The date range is queried after all tasks finish; if either bound is missing, no
			// summary insight is added, but the per-category insights already appended remain.
			Pair<String, String> startEndDates = getStartEndDates(dateCol, dbProp, insightMeta);
			if(startEndDates != null){
				String startDate = startEndDates.getFirst();
				String endDate = startEndDates.getSecond();
				// The date grouping function is looked up separately for the narration and
				// converted to its SQL form when passed in.
				Function refinedDateFun = new InsightSQLiteUtilAPI().getBestGrpByDateFun(dateCol, dbProp, insightMeta);
				InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measureCol, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel() , getInsightSubCategoryLabel() , dbProp);
				Insight insight = InsightNarrator.getDateGrpCategoryInsightsNarration(nonDateCol, measureCol, null, bestCat, bestCatPct, worstCat, worstCatPct, upTrendList, downTrendList, noChangeTrendList, dateCol, startDate, endDate, InsightFinderUtil.getSQLFunction(refinedDateFun) , insightGroup , dbProp.getInsightConfiguration());
				insights.add(insight);
			}
        } catch (Exception ex) {
                    throw new NLPException(InsightExceptions.INSIGHT_FAILED , ex);
        }
        
    }

	
	/**
	 * Runs one ungrouped query selecting the MIN and MAX of the date column and returns them as
	 * (start, end), or null.
	 */
	private Pair<String , String> getStartEndDates(InsightDimension dateColumn, DBProp dbProp, InsightMeta insightMeta) throws Exception{
		QueryFunction[] maxFun = InsightFinderUtil.getDateGrpFunctions(dateColumn, QueryFunction.MAX, dbProp, insightMeta); 
		QueryFunction[] minFun = InsightFinderUtil.getDateGrpFunctions(dateColumn, QueryFunction.MIN, dbProp, insightMeta);
		List<QueryColumn> dateQuerySelectCols = new ArrayList<QueryColumn>();
		QueryColumn startDateQueryCol = new QueryColumn(dateColumn, minFun);
		QueryColumn endDateQueryCol = new QueryColumn(dateColumn, maxFun);
		dateQuerySelectCols.add(startDateQueryCol);
		dateQuerySelectCols.add(endDateQueryCol);
		QueryData minMaxDate = null;
		InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(false);
		minMaxDate = insightDBAPIImpl.getQueryData(dateQuerySelectCols.toArray(new QueryColumn[dateQuerySelectCols.size()]), null, null,null, null, null, null,dbProp, insightMeta, Boolean.FALSE);
		String startDate = null;
		String endDate = null;
		
		QueryRowData[] minMaxQryData = minMaxDate.getSQLRowData();
		// Any row count other than exactly one leaves both dates null, so the method returns null.
		if(minMaxQryData != null && minMaxQryData .length == 1) {
			CellInfo[] cellInfoArr = minMaxQryData[0].getCellInfoArr();
			for (int i = 0; i < cellInfoArr.length; i++) {
				CellInfo cellInfo = cellInfoArr[i];
				QueryColumn qryCol = cellInfo.getQueryColumn();
				// Cells are matched by alias name rather than position, so the order of the
				// returned cells does not matter.
				if(qryCol.getDBAliasColName().equals( startDateQueryCol.getDBAliasColName() ) ){
					startDate = cellInfo.getValue();
				}
				else if(qryCol.getDBAliasColName().equals( endDateQueryCol.getDBAliasColName() ) ){
					endDate = cellInfo.getValue();
				}
			}
			
		}
		if(startDate != null && endDate != null) {
			return new Pair<String, String>(startDate, endDate);
		}
		return null;
	}
	
	@Override
	public String getInsightCategoryLabel() {
		return "CRITERIA_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel() {
		return "TREND";
	}

  private boolean useDefaultAPI() {
          // Asks the factory for the forecast API under this service context; only a
          // ZLabsForecastAPI result makes the date column go unaggregated.
          InsightForecastAPI insightForecastAPI = InsightTimeSeriesAPIFactory.getInsightForecastAPI(0 , dbProp.getServiceContext());
          return insightForecastAPI instanceof ZLabsForecastAPI;
           
      }
	@Override
        public String getDescriptiveNameForLog(){
                 return "TIMESERIES_FOR_CRITERIA";
        }
}
