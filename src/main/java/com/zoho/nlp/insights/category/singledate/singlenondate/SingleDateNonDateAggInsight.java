/*
 * Turns each qualifying measure into narrated insights about how its total for each category of
 * one non-date column moves across buckets of one date column. The public getInsights() picks the
 * meta, runs the per-measure method for every measure and collects the results. Each measure must
 * pass validate(); metas with child tables are skipped. When the ZIA_INSIGHTS_CE_ENGINE_ENABLE
 * user property is on, the ComputationEngine computes sums and peaks/valleys. Otherwise
 * getAllowedCriteria picks the busiest categories, a grouped query is run for them, and
 * OnlyOneNonDateColByDateAggInsight analyses the rows before InsightNarrator builds the insights.
 */
package com.zoho.nlp.insights.category.singledate.singlenondate;

import com.zoho.nlp.computationengine.CategoryAggregate;
import com.zoho.nlp.computationengine.CategoryPeakValley;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.CategoryAggregateParams;
import com.zoho.nlp.computationengine.params.CategoryPeakValleyParams;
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
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.datamodelapi.InsightsDataModelAPIFactory;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.FilterColumn;
import com.zoho.nlp.insights.db.FilterType;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtilAPI;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.SingleDateNonDateAggInsightConfig;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.nondatecol.OnlyOneNonDateColByDateAggInsight;
import com.zoho.nlp.insights.nondatecol.OnlyOneNonDateColByDateAggInsightHolder;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class SingleDateNonDateAggInsight extends InsightFinder {

	private static final Logger LOGGER = Logger.getLogger(SingleDateNonDateAggInsight.class.getName());
	
	public SingleDateNonDateAggInsight(InsightMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightDBAPIImpl, dbProp);
	}
	public SingleDateNonDateAggInsight(InsightMeta insightPCMeta, InsightConfiguration insightConfiguration, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightConfiguration, insightDBAPIImpl, dbProp);
	}
	
	/**
	 * Overridden method to get the generated Category Aggregate Insights
	 * 
	 * @return Insight[] - the generated insights
	 */
	@Override
	public Insight[] getInsights() throws NLPException {
		// Insights from every measure accumulate in this one list; if no measure qualifies, the
		// returned array is empty rather than null.
		List<Insight> insights = new ArrayList<>();
		InsightMeta insightMeta = this.insightPCMeta;
		this.getInsights(insightMeta, this.insightConfiguration, insights);
		return insights.toArray(new Insight[insights.size()]);
	}
	
	/**
	 * Method to generate Category Aggregate of measure columns for each possible categories
	 *  
	 * @param insightMeta - insightMeta for computing insight
	 * @param insightConfiguration - configuration for insight, may carry its own insightMeta
	 * @param insights - list in which the insight is added 
	 */
	private void getInsights(InsightMeta insightMeta, InsightConfiguration insightConfiguration, List<Insight> insights) throws NLPException {
		
		// Only a SingleDateNonDateAggInsightConfig can replace the meta, and only when its own
		// meta is non-null; any other configuration keeps the meta passed in.
		if(insightConfiguration != null && insightConfiguration instanceof SingleDateNonDateAggInsightConfig) {
			SingleDateNonDateAggInsightConfig singleDateNonDateAggInsightConfig = (SingleDateNonDateAggInsightConfig) insightConfiguration; 
			if(singleDateNonDateAggInsightConfig.getInsightMeta() != null) {
				insightMeta = singleDateNonDateAggInsightConfig.getInsightMeta();
			}
		}
		
		// Every measure is paired with the same full dimension array, and validate() decides per
		// measure whether it yields anything.
		InsightMeasure[] measureCols = insightMeta.getMeasures(); 
		InsightDimension[] dimensionCols = insightMeta.getDimensions();
		for(InsightMeasure measureCol : measureCols) {
			this.getInsights(measureCol, dimensionCols, insightMeta, insights);
		}
		
	}
	
	/**
	 * The method to compute measure Aggregation for each category.
	 *  
	 * @param insightPCInfo - measure column
	 * @param dimensionCols - dimension columns of this condition
	 * @param insightMeta - meta info for getting insights
	 * @param insights - list in which the insight is added 
	 */
	private void getInsights(InsightMeasure insightPCInfo, InsightDimension[] dimensionCols,
			InsightMeta insightMeta, List<Insight> insights) throws NLPException {
		// A measure that fails validate() adds nothing and raises no error.
		if(this.validate(insightPCInfo, dimensionCols)) {
			try {
				// A meta with child tables produces no insights for this measure; the whole
				// computation is bypassed rather than failed.
				if(!insightMeta.hasChildTables(InsightsDataModelAPIFactory.getAnalyticsDataModelImpl(), dbProp.getdBDetails())) {
					Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
					InsightDimension[] dateCols = dimIndeces.getFirst();
					InsightDimension[] nonDateCols = dimIndeces.getSecond();
					InsightSQLiteUtilAPI insightSQLiteUtilAPI = new InsightSQLiteUtilAPI();
					// validate() has already ensured at least one date dimension, so index 0
					// exists; any further date dimensions are ignored.
					InsightDimension dateColumn = dateCols[0];
					InsightDimension nonDateColumn = (InsightDimension)InsightColumnUtil.getBestColumn(nonDateCols, dbProp.getdBDetails());
					// The same date function is used later in both the select and the group-by
					// lists, so each result row is one date bucket per category.
					Function refinedDateFun =  insightSQLiteUtilAPI.getBestGrpByDateFun(dateColumn, dbProp, insightMeta);
					QueryFunction refinedDateSQLFun = InsightFinderUtil.getSQLFunction(refinedDateFun);

					// This local holds the overall configuration from dbProp and shadows the
					// inherited insightConfiguration field inside this block.
					InsightsOverallConfiguration insightConfiguration = dbProp.getInsightConfiguration();
					
					// When the property is on, this branch returns early, so the SQL path below
					// never runs for this measure.
					if(NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false)) {
					
						ComputationEngine computationEngine = dbProp.getInsightConfiguration().getComputationEngine();
						ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(insightPCInfo);
						ComputationDimension dateDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateColumn);
						ComputationDimension nonDateDimension = ComputationEngineConversion.convertInsightDimToComputationDim(nonDateColumn);
						ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
						// Caps the engine's category output at
						// InsightConstants.MAX_CATEGORY_INSIGHTS.
						CategoryConfiguration categoryConfiguration = new CategoryConfiguration(InsightConstants.MAX_CATEGORY_INSIGHTS, false);
						CategoryAggregateParams categoryAggregateParams = new CategoryAggregateParams(computationMeasure, dateDimension, nonDateDimension, computationCriterias, insightConfiguration.getcNEngineConfiguration(), categoryConfiguration);
						// Two separate engine calls are made with the same measure, dimensions and
						// criteria: one for per-category sums, one for peaks and valleys, and both
						// results feed a single narration call.
						CategoryAggregate categoryAggregate = computationEngine.getSum(categoryAggregateParams);
						CategoryPeakValleyParams categoryPeakValleyParams = new CategoryPeakValleyParams(computationMeasure, dateDimension, nonDateDimension, computationCriterias, insightConfiguration.getcNEngineConfiguration());
						CategoryPeakValley categoryPeakValley = computationEngine.getPeakValley(categoryPeakValleyParams);
						
						Map<String, List<Insight>> catValVSInsigt = InsightNarrator.getOnlyOneNonDateColAggInsightNarration1(insightPCInfo, dateColumn, nonDateColumn, categoryAggregate, categoryPeakValley, refinedDateSQLFun, this.getInsightCategoryLabel(), this.getInsightSubCategoryLabel(), this.dbProp, insightMeta);
						
						// The narration map is keyed by category value, but only its insight lists
						// are used; the keys are read and ignored.
						for(Map.Entry<String, List<Insight>> entry : catValVSInsigt.entrySet()) {
							String key = entry.getKey();
							List<Insight> value = entry.getValue();
							insights.addAll(value);
						}
						return;
					}
					
					// An empty set, meaning no non-null category values, ends this measure with no
					// insights.
					Set<String> allowedCriteria = this.getAllowedCriteria(dateColumn, nonDateColumn, insightMeta);
					if(allowedCriteria.size() > 0) {
						List<QueryColumn> measureSelectCols = new ArrayList<>();
						List<FilterColumn> whereColumns = new ArrayList<>();
						QueryFunction meaFun = InsightFinderUtil.getSQLFunction(insightPCInfo.getFunction());
						QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(insightPCInfo, meaFun);
						boolean window = InsightFinderUtil.isWindowPresent(insightPCInfo);
						// Only a SUM aggregate without a window adds a measure column. COUNT and
						// DISTINCT_COUNT measures pass validate() but leave measureSelectCols
						// empty, so this path yields nothing for them. The NOT_NULL filter drops
						// rows whose measure is null before summing.
						if(!window && grpMeaFun != null && (grpMeaFun == QueryFunction.SUM)) {
							
							measureSelectCols.add(new QueryColumn(insightPCInfo, grpMeaFun));
							whereColumns.add(new FilterColumn(insightPCInfo, FilterType.NOT_NULL, QueryFunction.ACTUAL));
						}
						
						if(measureSelectCols.size() > 0) {
							List<QueryColumn> selectCols = new ArrayList<>();
							// Select order is date bucket, category, then the measure sums; the
							// group-by list repeats the first two with the same functions so the
							// query groups exactly by what it selects.
							QueryColumn dateSelectQueryCol = new QueryColumn(dateColumn, refinedDateSQLFun);
							QueryColumn nonDateSelectQueryCol = new QueryColumn(nonDateColumn, QueryFunction.ACTUAL);
							selectCols.add(dateSelectQueryCol);
							selectCols.add(nonDateSelectQueryCol);
							selectCols.addAll(measureSelectCols);

							List<QueryColumn> groupByCols = new ArrayList<>();
							QueryColumn dateGrpQueryCol = new QueryColumn(dateColumn, refinedDateSQLFun);
							QueryColumn nonDateGrpQueryCol = new QueryColumn(nonDateColumn, QueryFunction.ACTUAL);
							groupByCols.add(dateGrpQueryCol);
							groupByCols.add(nonDateGrpQueryCol);

							// One EQUAL filter holds every allowed category value, so only rows
							// belonging to the categories chosen by getAllowedCriteria reach the
							// aggregation.
							FilterColumn<String> criteriaFilter = new FilterColumn<>(nonDateColumn, FilterType.EQUAL, QueryFunction.ACTUAL);
							allowedCriteria.forEach(criteria -> criteriaFilter.addFilterData(criteria));
							whereColumns.add(criteriaFilter);
							
							// The query runs through an interface fetched from the factory, not
							// through the instance handed to the constructor.
							InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(false);

							// Rows are sorted ascending on select position 1, the date bucket, so
							// each category's values reach the analyser in time order. No row
							// limit is passed.
							QueryData queryData = insightDBAPIImpl.getQueryData(selectCols.toArray(new QueryColumn[selectCols.size()]),
									groupByCols.toArray(new QueryColumn[groupByCols.size()]),
									1, Sort.ASCENDING,
									whereColumns.toArray(new FilterColumn[whereColumns.size()]), null, null,
									this.dbProp, insightMeta, Boolean.FALSE);
							// The analyser is told which select columns are measures, date and
							// category; analyze must run before the holders are read, since the
							// holders map comes from that analysis.
							OnlyOneNonDateColByDateAggInsight onlyOneNonDateColByDateAggInsight = new OnlyOneNonDateColByDateAggInsight(measureSelectCols.toArray(new QueryColumn[measureSelectCols.size()]), dateSelectQueryCol, nonDateSelectQueryCol);
							onlyOneNonDateColByDateAggInsight.analyze(queryData);
							Map<QueryColumn, OnlyOneNonDateColByDateAggInsightHolder[]> measureColVSOnlyOneNonDateColByDateAggInsightHolder = onlyOneNonDateColByDateAggInsight.getOnlyOneNonDateColByDateAggInsightHolders();
							Map<String, List<Insight>> catValVSInsigt = InsightNarrator.getOnlyOneNonDateColAggInsightNarration(measureColVSOnlyOneNonDateColByDateAggInsightHolder, nonDateColumn, refinedDateSQLFun, this.getInsightCategoryLabel(), this.getInsightSubCategoryLabel(), this.dbProp, insightMeta);
							
							for(Map.Entry<String, List<Insight>> entry : catValVSInsigt.entrySet()) {
								String key = entry.getKey();
								List<Insight> value = entry.getValue();
								insights.addAll(value);
							}
						}
					}
				}
			}
			catch (NLPException ne) {
				throw ne;
			}
			catch (Exception e) {
				throw new NLPException(InsightExceptions.INSIGHT_FAILED, e, "Exception occured while handling only one date and non date col agg insights");
			}
		}
	}
	
	/**
	 * Accepts a measure only if its group function is SUM, COUNT or DISTINCT_COUNT, it has no
	 * window, it is not a percent, and the dimensions hold at least one date and one non-date
	 * column. For example, SUM of sales over [order date, region] passes, while an AVG measure, a
	 * percent measure, or dimensions of only [order date] fail.
	 */
	public boolean validate(InsightMeasure measureCol, InsightDimension[] dimensionCols) {
		Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
		InsightDimension[] dateColIndeces = dimIndeces.getFirst();
		InsightDimension[] nonDateColIndeces = dimIndeces.getSecond();
		
		QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
		QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
		// A null group function fails the test rather than throwing.
		boolean testMesure = (grpMeaFun != null
				&& (grpMeaFun == QueryFunction.SUM
				|| grpMeaFun == QueryFunction.COUNT
				|| grpMeaFun == QueryFunction.DISTINCT_COUNT));
		boolean window = InsightFinderUtil.isWindowPresent(measureCol);
		boolean notPercent = measureCol.getScalarDatatype() != Datatype.PERCENT;
		return notPercent && !window && testMesure && dateColIndeces.length > 0 && nonDateColIndeces.length > 0;
	}
	
	/**
	 * Reports TRUE; per-call data lives in locals, and results are written only to the list passed
	 * in by the caller.
	 */
	@Override
	public Boolean isThreadSafe() {
		return Boolean.TRUE;
	}
	
	/**
	 * Get the allowed categories for this condition
	 * 
	 * @param dateColumn - date column
	 * @param nonDateColumn - non date column
	 * @param insightMeta - meta info for the query
	 * 
	 * @return Set<String> - the allowed categories 
	 */
	private Set<String> getAllowedCriteria(InsightDimension dateColumn, InsightDimension nonDateColumn, InsightMeta insightMeta) throws NLPException {
		Set<String> nonDateValues = new HashSet<>();
		QueryColumn nonDateQueryColumn = new QueryColumn(nonDateColumn, QueryFunction.ACTUAL);
		QueryColumn timePoints = new QueryColumn(dateColumn, QueryFunction.COUNT);
		List<QueryColumn> selColumns = new ArrayList<>();
		selColumns.add(nonDateQueryColumn);
		selColumns.add(timePoints);
		
		List<QueryColumn> groupByCols = new ArrayList<>();
		groupByCols.add(nonDateQueryColumn);
		
		List<FilterColumn> whereFilters = new ArrayList<>();
		// The NOT_NULL filter keeps a null category out of the allowed set and, through the EQUAL
		// filter later, out of the main query.
		FilterColumn<String> criteriaNotNull = new FilterColumn<>(nonDateColumn, FilterType.NOT_NULL, QueryFunction.ACTUAL);
		whereFilters.add(criteriaNotNull);
		
		Integer criteriaLimit = SingleDateSIngleDimensionCategoryHelper.MAX_CRITERIA_LIMIT;
		try {
			InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(false);

			QueryData queryData = insightDBAPIImpl.getQueryData(selColumns.toArray(new QueryColumn[selColumns.size()]),
					groupByCols.toArray(new QueryColumn[groupByCols.size()]),
					2, Sort.DESCENDING,
					whereFilters.toArray(new FilterColumn[whereFilters.size()]), null, criteriaLimit,
					this.dbProp, insightMeta, Boolean.FALSE);
			QueryRowData[] queryRowData = queryData.getSQLRowData();
			// A null row array gives an empty set, which the caller treats as no categories to
			// analyse.
			if(queryRowData != null) {
				for(QueryRowData row : queryRowData) {
					CellInfo cellInfo = row.getData(nonDateQueryColumn.getDBAliasColName());
					nonDateValues.add(cellInfo.getValue());
				}
			}
		}
		catch (NLPException ne) {
			throw ne;
		}
		catch (Exception ex) {
			NLPException nlpException = new NLPException(InsightExceptions.INSIGHT_FAILED, ex);
			throw nlpException; 
		}
		
		return nonDateValues;
	}
	/**
	 * Both fixed labels are passed to whichever narration path runs, so every insight from this
	 * finder carries the same category and sub-category.
	 */
	@Override
	public String getInsightCategoryLabel() {
		return "CRITERIA_INSIGHT_CATEGORY";
	}
	@Override
	public String getInsightSubCategoryLabel() {
		return "GRAND_TOTAL";
	}

	@Override
	public String getDescriptiveNameForLog() {
		return "CRITERIA_AGGREGATES";
	}


}
