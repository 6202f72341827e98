/*
 * Finds how a SUM-aggregated measure rose or fell over time within each value of one non-date
 * dimension, and turns the result into narrated insights. The public getInsights delegates to a
 * private overload that fills a shared list. For each measure that passes validate, it resolves
 * one date column and one non-date column: either pinned by a CriteriaWiseInclineDeclineConfig or
 * chosen automatically. A user property then picks the path: the computation engine's category
 * growth, or direct DB queries guarded by a distinct-count check and narrowed by
 * getAllowedCriteria. Failures other than NLPException are wrapped as INSIGHT_FAILED.
 */
package com.zoho.nlp.insights.category.singledate.singlenondate;

import com.zoho.nlp.computationengine.CategoryGrowth;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.CategoryGrowthParams;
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
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtilAPI;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.CriteriaWiseInclineDeclineConfig;
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.trend.GrowthByCategoryDate;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class CriteriaWiseInclineDecline extends InsightFinder {

	private static final Logger LOGGER = Logger.getLogger(CriteriaWiseInclineDecline.class.getName());


	
	public CriteriaWiseInclineDecline(InsightMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl , DBProp dbProp) {
		super(insightPCMeta, insightDBAPIImpl, dbProp);
		
	}
	
	/**
	 * A CriteriaWiseInclineDeclineConfig passed here lets getInsights replace the meta and pin the
	 * date and non-date column indexes.
	 */
	public CriteriaWiseInclineDecline(InsightMeta insightPCMeta, InsightConfiguration insightConfiguration, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightConfiguration, insightDBAPIImpl, dbProp);
	}

	@Override
	public Insight[] getInsights() throws NLPException
	{
		// Stays empty when the meta is blacklisted or no measure validates, giving a zero-length
		// array.
		List<Insight> insights = new ArrayList<Insight>();
		InsightMeta insightMeta = insightPCMeta;
		getInsights(insightMeta, insightConfiguration, insights);
		return insights.toArray(new Insight[insights.size()]);
	}
	
	private void getInsights(InsightMeta insightMeta, InsightConfiguration insightConfiguration, List<Insight> insights) throws NLPException 
	{
		try {
			// A blacklisted meta produces no insights and no queries.
			if(!insightMeta.isMetaBlackListed())
			{	
				// Null indexes mean the columns are chosen automatically further down.
				Integer targetDateColIndex = null, targetNonDateColIndex = null;
				if(insightConfiguration != null && insightConfiguration instanceof CriteriaWiseInclineDeclineConfig)
				{
					CriteriaWiseInclineDeclineConfig criteriaWiseInclineDeclineConfig = (CriteriaWiseInclineDeclineConfig) insightConfiguration;

					InsightMeta insightMetaParam = criteriaWiseInclineDeclineConfig.getInsightMeta();
					// The configured meta replaces the finder's own meta only when it is non-null;
					// the pinned indexes are read either way.
					if(insightMetaParam != null)
					{
						insightMeta = insightMetaParam;
					}
					// These indexes point into the full dimensionCols array, not into the date or
					// non-date subsets.
					targetDateColIndex = criteriaWiseInclineDeclineConfig.getTargetDateColIndex();
					targetNonDateColIndex = criteriaWiseInclineDeclineConfig.getTargetNonDateColIndex();
				}
				InsightSQLiteUtilAPI insightSQLiteUtilAPI = new InsightSQLiteUtilAPI();
				InsightMeasure[] measureCols = insightMeta.getMeasures();
				InsightDimension[] dimensionCols = insightMeta.getDimensions();
				// Each measure is handled on its own, and its insights are appended to the same
				// list.
				for (InsightMeasure measureCol : measureCols) 
				{
					// validate requires at least one date and one non-date dimension, so
					// dateCols[0] below always exists on the automatic path.
					if(validate(measureCol, dimensionCols))
					{
						// Dim Col Extraction - Start
						Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);

						InsightDimension[] dateCols = dimIndeces.getFirst();
						InsightDimension[] nonDateCols = dimIndeces.getSecond(); 
						InsightDimension dateCol = null, nonDateCol = null;
						if(targetDateColIndex != null)
						{
							// A pinned index is used as given, with no check that it names a date
							// dimension.
							dateCol = dimensionCols[targetDateColIndex];
						}
						else
						{
							dateCol = dateCols[0];
						}
						if(targetNonDateColIndex != null)
						{
							nonDateCol = dimensionCols[targetNonDateColIndex];
						}
						else
						{
							// Without a pinned index, InsightColumnUtil ranks the non-date
							// dimensions using the DB details and returns one.
							nonDateCol = (InsightDimension) InsightColumnUtil.getBestColumn(nonDateCols, dbProp.getdBDetails());
						}
						// Dim Col Extraction - End
						// Fun Extraction - Start
						QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
						QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
						// Picks the date grouping level for this column from the DB properties and
						// meta, then maps it to a QueryFunction used in both paths.
						Function refinedDateFun = insightSQLiteUtilAPI.getBestGrpByDateFun(dateCol, this.dbProp, insightMeta);
						QueryFunction refinedDateSQLFun = InsightFinderUtil.getSQLFunction(refinedDateFun);
						InsightsOverallConfiguration insightOverallConfiguration = dbProp.getInsightConfiguration();
						
						// With ZIA_INSIGHTS_CE_ENGINE_ENABLE unset, the default false selects the
						// DB-query path.
						if(NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false)) {

							ComputationEngine computationEngine = insightOverallConfiguration.getComputationEngine();
							ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
							ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
							ComputationDimension computationDimension2 = ComputationEngineConversion.convertInsightDimToComputationDim(nonDateCol);
							
							ComputationCriteria[] computationCriterias = null;
							// Each meta criterion is converted one to one; with none, the engine
							// receives null rather than an empty array.
							InsightCriteria[] insightCriterias = insightMeta.getCriteria();
							if(insightCriterias != null && insightCriterias.length > 0) {
								List<ComputationCriteria> criteriaList = new ArrayList<>();
								for(InsightCriteria criteria : insightCriterias) {
									criteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));
								}
								computationCriterias = criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
							}
							
							CategoryConfiguration categoryConfiguration = new CategoryConfiguration(InsightConstants.MAX_CATEGORY_INSIGHTS, true);
							CategoryGrowthParams categoryGrowthParams = new CategoryGrowthParams(computationMeasure, computationDimension, computationDimension2, computationCriterias, insightOverallConfiguration.getcNEngineConfiguration(), categoryConfiguration);
							
							CategoryGrowth growthByCategoryDate = computationEngine.getGrowth(categoryGrowthParams);

							// A null growth result adds nothing for this measure.
							if(growthByCategoryDate != null) {
								// Null is passed for the allowed criteria, so this path does no
								// top-value filtering.
								Map<String, Insight> catValVSInsight = InsightNarrator.getOnlyOneNonDateColTrendInsightNarration1(measureCol, nonDateCol, growthByCategoryDate, null, refinedDateSQLFun, insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
								insights.addAll(catValVSInsight.values());
							}						
							
						} else {
						
						// Fun Extraction - End
						// Query Build - Start
						QueryColumn meaQueryCol = new QueryColumn(measureCol, grpMeaFun);
						QueryColumn dateQueryCol = new QueryColumn(dateCol, refinedDateSQLFun);
						QueryColumn nonDateQueryCol = new QueryColumn(nonDateCol, QueryFunction.ACTUAL);
						QueryColumn nonDateQryDCCol = new QueryColumn(nonDateCol, QueryFunction.DISTINCT_COUNT);
						// validate accepts only SUM, so this branch runs for every validated
						// measure.
						if(grpMeaFun != null)
						{
							// The distinct-count query always uses the non-formula DB API. The
							// later largest-change query picks its API by whether the measure is a
							// formula column.
							InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(false);
							// Distinct Count Query
							QueryData nonDateQryDCData = insightDBAPIImpl.getQueryData(new QueryColumn[]{nonDateQryDCCol}, null, null, null, null, null, null, dbProp, insightMeta, Boolean.FALSE);
							GrowthByCategoryDate growthByCategoryDate = null;
							QueryRowData[] nonDateQryDCRowDataArr = nonDateQryDCData.getSQLRowData();

							// Distinct Count Checking
							if(nonDateQryDCRowDataArr != null && nonDateQryDCRowDataArr.length == 1)
							{
								CellInfo nonDateQryCellInfo = nonDateQryDCRowDataArr[0].getCellInfoMap().get(nonDateQryDCCol.getDBAliasColName());
								if(nonDateQryCellInfo != null && nonDateQryCellInfo.getValue() != null)
								{
									// Non-integer text makes parseInt throw; the outer catch wraps
									// this as INSIGHT_FAILED.
									Integer dc = Integer.parseInt(nonDateQryCellInfo.getValue());
									// A column with more distinct values than
									// GROWTH_CATEGORY_VALUES_COUNT_THRESHOLD skips the
									// largest-change query, so narration receives null growth.
									if(dc <= InsightConstants.GROWTH_CATEGORY_VALUES_COUNT_THRESHOLD)
									{
										insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measureCol.isFormulaColumn());
										growthByCategoryDate = (GrowthByCategoryDate) insightDBAPIImpl.getLargestChange(meaQueryCol, dateQueryCol, nonDateQueryCol, dbProp, insightMeta, Boolean.FALSE);
									}
								}
							}
							// Runs even when growth is null, costing one grouped query per
							// validated measure.
							Set<String> allowedCriteria = getAllowedCriteria(dateCol, nonDateCol, insightMeta);
							Map<String, Insight> catValVSInsight = InsightNarrator.getOnlyOneNonDateColTrendInsightNarration(measureCol, nonDateCol, growthByCategoryDate, allowedCriteria, refinedDateSQLFun, insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
							insights.addAll(catValVSInsight.values());
						}
						
						}
					}
				}
			}
		}
		catch(NLPException ne)
		{
			// NLPException is rethrown unchanged so its code is kept; every other exception is
			// wrapped below.
			throw ne;
		}
		catch (Exception e) 
		{
			throw new NLPException(InsightExceptions.INSIGHT_FAILED,e);
		}
		return;
	}
	
	/**
	 * Accepts a measure only if its aggregate resolves to SUM, it has no window, and it is not a
	 * percent. The dimensions must also include both a date and a non-date column. For example, an
	 * AVG measure, or a SUM over percent values, is rejected.
	 */
	public boolean validate(InsightMeasure measureCol, InsightDimension[] dimensionCols)
	{
		Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
		InsightDimension[] dateColIndeces = dimIndeces.getFirst();
		InsightDimension[] nonDateColIndeces = dimIndeces.getSecond(); 
		QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
		QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
		// Because SUM is compared by identity, a null aggregate fails the same way a non-SUM one
		// does.
		boolean testMesure = grpMeaFun != null && grpMeaFun == QueryFunction.SUM;
		boolean window = InsightFinderUtil.isWindowPresent(measureCol);
		boolean notPercent = measureCol.getScalarDatatype() != Datatype.PERCENT;
		return notPercent && !window && dateColIndeces.length > 0 && nonDateColIndeces.length > 0 && testMesure;
	}

	@Override
	public Boolean isThreadSafe() {
		// getInsights builds its list, its InsightSQLiteUtilAPI and its query columns afresh on
		// each call.
		return true;
	}
	
	// Top non-date values ordered by their count of date points
	private Set<String> getAllowedCriteria(InsightDimension dateColumn, InsightDimension nonDateColumn, InsightMeta insightMeta) throws NLPException
	{
		// A HashSet drops the descending order, so callers can only test whether a value is in the
		// top group.
		Set<String> nonDateValues = new HashSet();
		QueryColumn nonDateQueryColumn = new QueryColumn(nonDateColumn, QueryFunction.ACTUAL);
		// COUNT on the date column gives the number of date points per non-date value.
		QueryColumn timePoints = new QueryColumn(dateColumn, QueryFunction.COUNT);
		List<QueryColumn> selColumns = new ArrayList();
		selColumns.add(nonDateQueryColumn);
		selColumns.add(timePoints);
		List<QueryColumn> groupByCols = new ArrayList();
		groupByCols.add(nonDateQueryColumn);
		
		// The number of returned values is capped by the helper's MAX_CRITERIA_LIMIT.
		Integer criteriaLimit = SingleDateSIngleDimensionCategoryHelper.MAX_CRITERIA_LIMIT;
		try {
			InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(false);
			// Selects each non-date value with its date count, groups by the value, and sorts
			// descending by the second selected column, the count. For example, A with 10 points,
			// B with 7 and C with 3, under a limit of 2, yields {A, B}.
			QueryData queryData = insightDBAPIImpl.getQueryData(selColumns.toArray(new QueryColumn[selColumns.size()]), groupByCols.toArray(new QueryColumn[groupByCols.size()]), 2, Sort.DESCENDING, null, null, criteriaLimit, dbProp, insightMeta, Boolean.FALSE);
			QueryRowData[] queryRowData = queryData.getSQLRowData();
			if (queryRowData != null) {
				for(QueryRowData row : queryRowData) {
					CellInfo cellInfo = row.getData(nonDateQueryColumn.getDBAliasColName());
					// Duplicate values collapse in the set; a null value is added as null.
					nonDateValues.add(cellInfo.getValue());
				}
			}
			return nonDateValues;
		} catch (NLPException ne) {
			throw ne;
		} catch(Exception ex) {
			NLPException nlpException = new NLPException(InsightExceptions.INSIGHT_FAILED,ex);
			throw nlpException;
		}
	}
	
	@Override
	public String getInsightCategoryLabel() {
		// Passed to the narrator as each insight's category label.
		return "CRITERIA_INSIGHT_CATEGORY";
	}
	
	@Override
	public String getInsightSubCategoryLabel() {
		// Passed to the narrator as each insight's subcategory label.
		return "INCLINE_DECLINE";
	}
	
	@Override
	public String getDescriptiveNameForLog() {
		return "CRITERIA_WISE_INCLINE_DECLINE";
	}

}
