/*
 * Finds threshold insights for a measure charted against exactly one date dimension and one
 * non-date category dimension. The public getInsights walks the measures of the meta and keeps
 * those that validate accepts. For each threshold on such a measure, doThresholdAnalysis builds,
 * per category value, the dates whose aggregated measure exceeds or equals the threshold, and
 * turns each category into one narrated insight. Which of two layouts runs depends on which
 * dimension sits on the X axis and which on the color axis. Either layout hands the work to a
 * computation engine when a user property is set, or otherwise runs grouped, HAVING-filtered
 * queries itself, using getEnumValues and getDates first.
 */
package com.zoho.nlp.insights.category.singledate.singlenondate;

import com.zoho.nlp.computationengine.CategoryThresholdLine;
import com.zoho.nlp.computationengine.CategoryThresholdParams;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.ThresholdLine;
import com.zoho.nlp.computationengine.configuration.ThresholdConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.CellInfo;
import com.zoho.nlp.insights.dataholder.ChartAxis;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.FilterColumn;
import com.zoho.nlp.insights.db.FilterType;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.insights.threshold.Threshold;
import com.zoho.nlp.insights.threshold.ThresholdCalculator;
import com.zoho.nlp.insights.threshold.ThresholdResult;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Declares no instance fields of its own; the meta, database interface and properties come from
 * InsightFinder, and results travel down the private methods in one list owned by the public
 * getInsights.
 */
public class ThresholdForMultiDimOneDateOneEnum extends InsightFinder {

	/**
	 * Row cap for the date query in getDates, so at most this many distinct date buckets are read
	 * per call.
	 */
	private static final Integer DATE_POINT_LIMIT = 1000;

	/**
	 * The three arguments go to InsightFinder, whose insightPCMeta, insightDBAPIImpl and dbProp
	 * are read by every method below.
	 */
	public ThresholdForMultiDimOneDateOneEnum(InsightMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightDBAPIImpl, dbProp);
	}

	@Override
	public Insight[] getInsights() throws NLPException {
		List<Insight> insights = new ArrayList<>();
		InsightMeta insightParentMeta = this.insightPCMeta;
		if (!insightParentMeta.isMetaBlackListed()) {
			getInsights(insightParentMeta, insights);
		}
		return insights.toArray(new Insight[insights.size()]);
	}

	/*
	 * This method returns true if the results of all validation steps passed
	 */
	private boolean validate(InsightMeasure insightMeasure, InsightDimension[] datecols,
			InsightDimension[] nonDateCols, InsightMeta insightMeta) {

		// meaFun maps the measure's function to a query function, and grpMeaFun derives from it
		// the aggregate used when rows are grouped; a null grpMeaFun rejects the measure.
		QueryFunction meaFun = InsightFinderUtil.getSQLFunction(insightMeasure.getFunction());
		QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(insightMeasure, meaFun);

		// A missing window function counts as no window, and NORMAL is the only window type
		// accepted besides that.
		WindowFunction wf = insightMeasure.getWindowFunction() != null
				? insightMeasure.getWindowFunction().getWindowFunctionType()
				: null;
		boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL);
		boolean notPercent = insightMeasure.getScalarDatatype() != Datatype.PERCENT;
		// Needs exactly one date and one non-date dimension, each on the X or the color axis. Two
		// dimensions on the same axis pass this check but match neither branch of
		// doThresholdAnalysis, so they yield no insight.
		boolean thresholdCriteria = datecols.length == 1 && nonDateCols.length == 1
				&& (datecols[0].getChartAxis() == ChartAxis.X_AXIS || datecols[0].getChartAxis() == ChartAxis.COLOR_AXIS)
				&& (nonDateCols[0].getChartAxis() == ChartAxis.X_AXIS
						|| nonDateCols[0].getChartAxis() == ChartAxis.COLOR_AXIS);
		// Accepted aggregates are SUM, COUNT, DISTINCT_COUNT, FORMULA and AVG, and percent-typed
		// measures are excluded. For example, a measure whose grouped aggregate is any other
		// function fails here even with a valid dimension layout.
		return thresholdCriteria
				&& notPercent && noWindow && grpMeaFun != null
				&& (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.COUNT || grpMeaFun == QueryFunction.DISTINCT_COUNT
						|| grpMeaFun == QueryFunction.FORMULA || grpMeaFun == QueryFunction.AVG);
	}

	/**
	 * Splits the dimensions into date and non-date arrays once for all measures. Index 0 of both
	 * arrays is safe inside the loop because validate has already checked that each array holds
	 * exactly one entry.
	 */
	private void getInsights(InsightMeta insightMeta, List<Insight> insights) throws NLPException {
		InsightMeasure[] insightMeasures = insightMeta.getMeasures();
		Pair<InsightDimension[], InsightDimension[]> dateNonDateColumns = InsightFinderUtil.getDateAndNonDateDimIndeces(insightMeta.getDimensions());
		InsightDimension[] datecols = dateNonDateColumns.getFirst();
		InsightDimension[] nonDateCols = dateNonDateColumns.getSecond();

		for (InsightMeasure insightMeasure : insightMeasures) {
			if (validate(insightMeasure, datecols, nonDateCols, insightMeta)) {
				// NLPExceptions propagate unchanged, and any other exception is wrapped as
				// INSIGHT_FAILED, so one failing measure stops the whole run.
				try {
					doThresholdAnalysis(insightMeasure, datecols[0], nonDateCols[0], insights, insightMeta);
				}
				catch (NLPException ne) {
					throw ne;
				}
				catch (Exception e) {
					NLPException nLPException = new NLPException(InsightExceptions.INSIGHT_FAILED, e);
					throw nLPException;
				}
			}
		}
	}

	/**
	 * Adds insights for every threshold configured on the measure; a null threshold array adds
	 * nothing. Thrown exceptions are left to getInsights to wrap.
	 */
	private void doThresholdAnalysis(InsightMeasure insightMeasure, InsightDimension datecol,
			InsightDimension nonDateCol, List<Insight> insights, InsightMeta insightMeta) throws Exception {
		Threshold[] thresholds = insightMeasure.getThresholds();
		if (thresholds != null) {
			for (Threshold threshold : thresholds) {
				Function thresholdFunction = threshold.getFunction();
				Threshold.Scope thresholdScope = threshold.getScope();
				threshold.getThresholdType();

				// Built fresh for each threshold. The date or category column appended later in a
				// branch becomes select column 2, which the database queries sort on.
				ArrayList<QueryColumn> selectQueryColumns = new ArrayList<QueryColumn>();
				ArrayList<QueryColumn> groupByQueryColumns = new ArrayList<QueryColumn>();

				// Listed first in the select columns, so the column added next is column 2 in the
				// queries' sort argument.
				// The rows hold values already aggregated per dimension values: an average
				// measure is averaged, every other one (counts too) summed.
				QueryFunction measureFun = InsightFinderUtil.getAggMeasureFunction(insightMeasure,
						InsightFinderUtil.getSQLFunction(insightMeasure.getFunction()) == QueryFunction.AVG ? QueryFunction.AVG : QueryFunction.SUM);
				QueryColumn measureQueryColumn = new QueryColumn(insightMeasure, measureFun);

				selectQueryColumns.add(measureQueryColumn);
				// Starts null for each threshold and is assigned only in the database paths, once
				// per category or date.
				Double thresholdValue = null;
				// Category on the X axis and date on the color axis: one insight per category
				// value, each listing that category's dates.
				if (nonDateCol.getChartAxis()== ChartAxis.X_AXIS && datecol.getChartAxis()== ChartAxis.COLOR_AXIS){
					InsightsOverallConfiguration insightConfiguration = dbProp.getInsightConfiguration();
					// User property, default false, that routes this threshold to the computation
					// engine instead of direct queries.
					if (NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false)){
						ComputationEngine computationEngine = insightConfiguration.getComputationEngine();
						// Converts the measure, both dimensions and every criteria entry of the
						// meta into computation-engine types; the criteria array stays null when
						// the meta has none or an empty array.
						ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(insightMeasure);
						ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(datecol);
						ComputationDimension categoryDimension = ComputationEngineConversion.convertInsightDimToComputationDim(nonDateCol);
						ComputationCriteria[] computationCriterias = null;
						InsightCriteria[] insightCriterias = insightMeta.getCriteria();
						if (insightCriterias != null && insightCriterias.length > 0) {
							List<ComputationCriteria> criteriaList = new ArrayList<>();
							for( InsightCriteria criteria : insightCriterias) {
								criteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));
							}
							computationCriterias = criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
						}
						// ENTIRE_TABLE thresholds and constant PER_CELL thresholds both pass the
						// single static value. Other PER_CELL functions pass a copied per-cell map
						// instead. Any other scope leaves the configuration null.
						ThresholdConfiguration thresholdConfiguration = null;
						if ( thresholdScope == Threshold.Scope.ENTIRE_TABLE ) {
							thresholdConfiguration = new ThresholdConfiguration(threshold.getThesholdStaticValue(), null);
						} else if (thresholdScope == Threshold.Scope.PER_CELL) {
							if ( thresholdFunction == Function.CONSTANT ) {
								thresholdConfiguration = new ThresholdConfiguration(threshold.getThesholdStaticValue(), null);
							} else {
								Map<String, Double> categoryThresholdMap = new HashMap<>();
								for ( String key : threshold.getThresholdValuesPerCell().keySet() ) {
									categoryThresholdMap.put(key, threshold.getThresholdValuesPerCell().get(key));
								}
								thresholdConfiguration = new ThresholdConfiguration(null, categoryThresholdMap);
							}
						}
						// The category dimension is passed before the date dimension here; the
						// other layout passes them in the opposite order.
						CategoryThresholdParams categoryThresholdParams = new CategoryThresholdParams(computationMeasure,
								categoryDimension, computationDimension, computationCriterias, insightConfiguration.getcNEngineConfiguration(),
								 thresholdConfiguration);
						CategoryThresholdLine categoryThresholdLine = computationEngine.getThreshold(categoryThresholdParams);
						Map<String, ThresholdLine> categoryThresholdLineMap = categoryThresholdLine.getCategoryThresholdLineMap();
						// Each category in the engine result becomes one insight. The engine
						// returns, per key, the actual value as a string and the percent change,
						// so no change is computed locally on this path.
						for (String catVal : categoryThresholdLineMap.keySet()){
							ThresholdLine thresholdLine = categoryThresholdLineMap.get(catVal);
							Map<String, Pair<String, Double>> exceedListMap = thresholdLine.getExceededList();
							Map<String, Pair<String, Double>> equalListMap = thresholdLine.getEqualList();
							ArrayList<ThresholdResult> exceededValues1 = new ArrayList<ThresholdResult>();
							ArrayList<ThresholdResult> equalValues1 = new ArrayList<ThresholdResult>();
							for (String key : exceedListMap.keySet()){
								ThresholdResult thresholdResult = new ThresholdResult(key);
								thresholdResult.setThresholdValue(thresholdValue);
								// Values are parsed with the measure's column type, since this
								// path builds no query column to parse against.
								thresholdResult.setActualValue(InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(), exceedListMap.get(key).getFirst()));
								thresholdResult.setPctIncrease(InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(), String.valueOf(exceedListMap.get(key).getSecond())));
								exceededValues1.add(thresholdResult);
							}
							for (String key : equalListMap.keySet()){
								ThresholdResult thresholdResult = new ThresholdResult(key);
								thresholdResult.setThresholdValue(thresholdValue);
								thresholdResult.setActualValue(InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(), equalListMap.get(key).getFirst()));
								thresholdResult.setPctIncrease(InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(), String.valueOf(equalListMap.get(key).getSecond())));
								equalValues1.add(thresholdResult);
							}
							// The group names the category value the insight is about, under this
							// finder's category and subcategory labels.
							InsightGroup insightGroup1 = new InsightsNarrationEngine().getCriteriaInsightGroup(catVal, insightMeasure,
									nonDateCol, insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(),
									dbProp);
							Insight thresholdInsight1 = InsightNarrator.getThresholdForXAxisDateInsight(insightMeasure.getFunction(),
									insightMeasure, datecol, exceededValues1, equalValues1, threshold, thresholdValue,
									insightGroup1, dbProp.getInsightConfiguration());
							insights.add(thresholdInsight1);
						}
					} else{
						// Database path. Category values and dates are fetched first; if either
						// set is empty, no further query runs and this threshold adds nothing.
						Set<String> enumValues = getEnumValues(datecol, nonDateCol, insightMeta);
						Set<String> orderedDates = getDates(datecol, insightMeta);
						if (!enumValues.isEmpty() && !orderedDates.isEmpty()) {
							// The date column uses the grouping functions from InsightFinderUtil,
							// the same ones getDates uses, so each result row is one date bucket;
							// as column 2 it also sets the ascending sort.
							QueryFunction[] dateFuns = InsightFinderUtil.getDateGrpFunctions(datecol, null, dbProp, insightMeta);
							QueryColumn dateQueryColumn = new QueryColumn(datecol, dateFuns);
							selectQueryColumns.add(dateQueryColumn);
							groupByQueryColumns.add(dateQueryColumn);
							// One query per category value, visited in the hash set's iteration
							// order.
							for (String enumValue : enumValues) {
								// Threshold for this category: the static value for ENTIRE_TABLE
								// or constant PER_CELL, else the per-cell map entry keyed by this
								// category value, which is null when the value has no entry.
								if (thresholdScope == Threshold.Scope.ENTIRE_TABLE) {
									thresholdValue = threshold.getThesholdStaticValue();
                                } else if (thresholdScope == Threshold.Scope.PER_CELL) {
                                    if(thresholdFunction ==Function.CONSTANT){
                                        thresholdValue = threshold.getThesholdStaticValue();
                                    }else if(threshold.getThresholdValuesPerCell()!=null){
                                        thresholdValue = threshold.getThresholdValuesPerCell().get(enumValue);
                                    }
								}
								// A null threshold skips this category entirely, so neither a
								// query nor an insight is produced for it.
								if(thresholdValue!=null) {
                                    // Restricts rows to the current enum value. The HAVING filter
                                    // below then keeps only dates whose aggregated measure reaches the
                                    // threshold.
                                    FilterColumn filterColumn = new FilterColumn(nonDateCol, FilterType.EQUAL, QueryFunction.ACTUAL);
                                    filterColumn.addFilterData(enumValue);
                                    FilterColumn[] whereQueryColumns = {filterColumn};
                                    // The filter uses the same aggregate as the measure column selected
                                    // above. Changing one aggregate without the other would let
                                    // rows below the threshold reach the change-percent check.
                                    FilterColumn thresholdFilter = new FilterColumn<Double>(insightMeasure, FilterType.GREATER_THAN_OR_EQUAL, measureFun);
                                    thresholdFilter.addFilterData(thresholdValue);
                                    FilterColumn[] havingQueryColumns = {thresholdFilter};

									//Get query result
									QueryData queryData = insightDBAPIImpl.getQueryData(selectQueryColumns.toArray(new QueryColumn[selectQueryColumns.size()])
											, groupByQueryColumns.toArray(new QueryColumn[groupByQueryColumns.size()]), 2, Sort.ASCENDING, whereQueryColumns
											, havingQueryColumns, null, dbProp, insightMeta, Boolean.FALSE);

									//Organize Insight data
									QueryRowData[] queryRowDatas = queryData.getSQLRowData();
									ArrayList<ThresholdResult> exceededValues = new ArrayList<ThresholdResult>();
									ArrayList<ThresholdResult> equalValues = new ArrayList<ThresholdResult>();
									// Rows arrive sorted by date bucket, and each becomes a
									// ThresholdResult keyed by its date string and carrying this
									// category's threshold.
									for (QueryRowData queryRowData : queryRowDatas) {
										String dateString = queryRowData.getData(dateQueryColumn.getDBAliasColName()).getValue();
										String actualValue = queryRowData.getData(measureQueryColumn.getDBAliasColName()).getValue();
										Numeric actualValueNumeric = InsightSQLiteUtil.getNumericVal(measureQueryColumn, actualValue);
										// The threshold is passed as the base and the aggregate as
										// the new value. For example, against a threshold of 100,
										// an aggregate of 120 goes to the exceeded list and
										// exactly 100 to the equal list.
										Double chgPct = GenericArithmeticUtil.changeInPercent(InsightSQLiteUtil.getNumericVal(measureQueryColumn, String.valueOf(thresholdValue)), actualValueNumeric);
										ThresholdResult thresholdResult = new ThresholdResult(dateString);
										thresholdResult.setThresholdValue(thresholdValue);
										thresholdResult.setActualValue(actualValueNumeric);
										// The percent change is stored as a Numeric parsed from
										// its string form with the measure column's type.
										thresholdResult.setPctIncrease(InsightSQLiteUtil.getNumericVal(measureQueryColumn, String.valueOf(chgPct)));
										// The HAVING filter keeps only groups whose aggregate reaches
										// the threshold, so a change at or above zero is the only
										// expected outcome. A negative change means the filter and
										// this comparison disagree, so it is raised as an engine
										// error rather than skipped.
										if (chgPct > 0) {
											//exceeded
											exceededValues.add(thresholdResult);
										} else if (chgPct == 0) {
											//equal
											equalValues.add(thresholdResult);
										} else {
											throw new NLPException(InsightExceptions.INSIGHTS_EXECUTION_EXCEPTION, null, "There is an error in SQLite Engine");
										}
									}
									// Every category with a threshold yields an insight even when
									// no date reached it; both lists are then empty.
									InsightGroup insightGroup = new InsightsNarrationEngine().getCriteriaInsightGroup(enumValue, insightMeasure,
                                            nonDateCol, insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(),
                                            dbProp);
									// The value passed here is this category's own threshold,
									// shared by every date in its lists.
									Insight thresholdInsight = InsightNarrator.getThresholdForXAxisDateInsight(insightMeasure.getFunction(),
											insightMeasure, datecol, exceededValues, equalValues, threshold, thresholdValue,
											insightGroup, dbProp.getInsightConfiguration());
									insights.add(thresholdInsight);
								}
							}
						}
					}
				} else if (datecol.getChartAxis()== ChartAxis.X_AXIS && nonDateCol.getChartAxis()== ChartAxis.COLOR_AXIS) {
					// Date on the X axis and category on the color axis: still one insight per
					// category value, but per-cell thresholds are keyed by date.
					InsightsOverallConfiguration insightConfiguration = dbProp.getInsightConfiguration();
					// Same engine switch as the other layout; this path differs from it only in
					// the order of the dimensions inside the params.
					if (NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false)) {
						ComputationEngine computationEngine = insightConfiguration.getComputationEngine();
						ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(insightMeasure);
						ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(datecol);
						ComputationDimension categoryDimension = ComputationEngineConversion.convertInsightDimToComputationDim(nonDateCol);
						ComputationCriteria[] computationCriterias = null;
						InsightCriteria[] insightCriterias = insightMeta.getCriteria();
						if (insightCriterias != null && insightCriterias.length > 0) {
							List<ComputationCriteria> criteriaList = new ArrayList<>();
							for (InsightCriteria criteria : insightCriterias) {
								criteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));
							}
							computationCriterias = criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
						}
						ThresholdConfiguration thresholdConfiguration = null;
						if (thresholdScope == Threshold.Scope.ENTIRE_TABLE) {
							thresholdConfiguration = new ThresholdConfiguration(threshold.getThesholdStaticValue(), null);
						} else if (thresholdScope == Threshold.Scope.PER_CELL) {
							if (thresholdFunction == Function.CONSTANT) {
								thresholdConfiguration = new ThresholdConfiguration(threshold.getThesholdStaticValue(), null);
							} else {
								Map<String, Double> categoryThresholdMap = new HashMap<>();
								for (String key : threshold.getThresholdValuesPerCell().keySet()) {
									categoryThresholdMap.put(key, threshold.getThresholdValuesPerCell().get(key));
								}
								thresholdConfiguration = new ThresholdConfiguration(null, categoryThresholdMap);
							}
						}
						// Date dimension first and category dimension second, the reverse of the
						// other layout.
						CategoryThresholdParams categoryThresholdParams = new CategoryThresholdParams(computationMeasure,
								computationDimension, categoryDimension, computationCriterias, insightConfiguration.getcNEngineConfiguration(),
								thresholdConfiguration);
						CategoryThresholdLine categoryThresholdLine = computationEngine.getThreshold(categoryThresholdParams);
						Map<String, ThresholdLine> categoryThresholdLineMap = categoryThresholdLine.getCategoryThresholdLineMap();
						// Results arrive already grouped per category, with actual values and
						// percent changes filled in by the engine.
						for (String catVal : categoryThresholdLineMap.keySet()) {
							ThresholdLine thresholdLine = categoryThresholdLineMap.get(catVal);
							Map<String, Pair<String, Double>> exceedListMap = thresholdLine.getExceededList();
							Map<String, Pair<String, Double>> equalListMap = thresholdLine.getEqualList();
							ArrayList<ThresholdResult> exceededValues1 = new ArrayList<ThresholdResult>();
							ArrayList<ThresholdResult> equalValues1 = new ArrayList<ThresholdResult>();
							for (String key : exceedListMap.keySet()) {
								ThresholdResult thresholdResult = new ThresholdResult(key);
								thresholdResult.setThresholdValue(thresholdValue);
								thresholdResult.setActualValue(InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(), exceedListMap.get(key).getFirst()));
								thresholdResult.setPctIncrease(InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(), String.valueOf(exceedListMap.get(key).getSecond())));
								exceededValues1.add(thresholdResult);
							}
							for (String key : equalListMap.keySet()) {
								ThresholdResult thresholdResult = new ThresholdResult(key);
								thresholdResult.setThresholdValue(thresholdValue);
								thresholdResult.setActualValue(InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(), equalListMap.get(key).getFirst()));
								thresholdResult.setPctIncrease(InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(), String.valueOf(equalListMap.get(key).getSecond())));
								equalValues1.add(thresholdResult);
							}
							InsightGroup insightGroup1 = new InsightsNarrationEngine().getCriteriaInsightGroup(catVal, insightMeasure,
									nonDateCol, insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(),
									dbProp);
							Insight thresholdInsight1 = InsightNarrator.getThresholdForXAxisDateInsight(insightMeasure.getFunction(),
									insightMeasure, datecol, exceededValues1, equalValues1, threshold, thresholdValue,
									insightGroup1, dbProp.getInsightConfiguration());
							insights.add(thresholdInsight1);
						}
					} else {
						// Database path for this layout loops over dates rather than categories,
						// since per-cell thresholds here are looked up by date.
						Set<String> enumValues = getEnumValues(datecol, nonDateCol, insightMeta);
						Set<String> orderedDates = getDates(datecol, insightMeta);
						if (!enumValues.isEmpty() && !orderedDates.isEmpty()) {
							// The category column is grouped with ACTUAL, so each row of a
							// per-date query is one category value, and as column 2 it sets the
							// sort.
							QueryColumn enumQueryColumn = new QueryColumn(nonDateCol, QueryFunction.ACTUAL);
							selectQueryColumns.add(enumQueryColumn);
							groupByQueryColumns.add(enumQueryColumn);
							// Collects, per category value, the results from every date query.
							// Being a HashMap, it decides the order in which insights are added,
							// not the category query.
							Map<String, ArrayList<ThresholdResult>> enumVsDateAndExceededValues = new HashMap<String, ArrayList<ThresholdResult>>();
							// Dates come from getDates in ascending order, so each category's list
							// ends up in date order.
							for (String date : orderedDates) {
								// Threshold for this date: the static value for ENTIRE_TABLE or
								// constant PER_CELL, else the per-cell entry keyed by this date
								// string, null when absent.
								if (thresholdScope == Threshold.Scope.ENTIRE_TABLE) {
									thresholdValue = threshold.getThesholdStaticValue();
								} else if (thresholdScope == Threshold.Scope.PER_CELL) {
									if (thresholdFunction == Function.CONSTANT) {
										thresholdValue = threshold.getThesholdStaticValue();
									} else if (threshold.getThresholdValuesPerCell() != null) {
										thresholdValue = threshold.getThresholdValuesPerCell().get(date);
									}
								}
								// A null threshold skips this date, so no category gets a result
								// for it.
								if(thresholdValue!=null) {
									// The WHERE filter pins the query to one date bucket using the
									// same grouping functions as getDates, so the bucket string
									// matches the one read there.
									QueryFunction[] dateFuns = InsightFinderUtil.getDateGrpFunctions(datecol, null, dbProp, insightMeta);
									FilterColumn filterColumn = new FilterColumn(datecol, FilterType.EQUAL, dateFuns);
									filterColumn.addFilterData(date);
									FilterColumn[] whereQueryColumns = {filterColumn};
									// The HAVING filter keeps categories whose aggregate reaches
									// this date's threshold and uses the same aggregate as the
									// selected measure column.
									FilterColumn thresholdFilter = new FilterColumn<Double>(insightMeasure, FilterType.GREATER_THAN_OR_EQUAL, measureFun);
									thresholdFilter.addFilterData(thresholdValue);
									FilterColumn[] havingQueryColumns = {thresholdFilter};

									//Get query result
									QueryData queryData = insightDBAPIImpl.getQueryData(selectQueryColumns.toArray(new QueryColumn[selectQueryColumns.size()])
											, groupByQueryColumns.toArray(new QueryColumn[groupByQueryColumns.size()]), 2, Sort.ASCENDING, whereQueryColumns
											, havingQueryColumns, null, dbProp, insightMeta, Boolean.FALSE);

									QueryRowData[] queryRowDatas = queryData.getSQLRowData();
									for (QueryRowData queryRowData : queryRowDatas) {
										String enumValue = queryRowData.getData(enumQueryColumn.getDBAliasColName()).getValue();
										String actualValue = queryRowData.getData(measureQueryColumn.getDBAliasColName()).getValue();
										// Categories outside the capped set from getEnumValues are
										// dropped, so insights cover at most MAX_CRITERIA_LIMIT
										// category values.
										if (enumValues.contains(enumValue)) {
											// The first date that reaches a category's threshold
											// creates its list, and later dates append to it.
											if (enumVsDateAndExceededValues.containsKey(enumValue)) {
												ArrayList<ThresholdResult> dateAndExceededValues = enumVsDateAndExceededValues.get(enumValue);
												ThresholdResult thresholdResult = new ThresholdResult(String.valueOf(date));
												thresholdResult.setActualValue(InsightSQLiteUtil.getNumericVal(measureQueryColumn, actualValue));
												thresholdResult.setThresholdValue(thresholdValue);
												dateAndExceededValues.add(thresholdResult);
											} else {
												ArrayList<ThresholdResult> dateAndExceededValues = new ArrayList<ThresholdResult>();
												ThresholdResult thresholdResult = new ThresholdResult(date);
												thresholdResult.setActualValue(InsightSQLiteUtil.getNumericVal(measureQueryColumn, actualValue));
												thresholdResult.setThresholdValue(thresholdValue);
												dateAndExceededValues.add(thresholdResult);
												enumVsDateAndExceededValues.put(enumValue, dateAndExceededValues);
											}
										}
									}
								}
							}
							// Categories that never reached any date's threshold get an empty
							// list, so each accepted category still yields an insight.
							addEmptyValuesForThreshold(enumValues, enumVsDateAndExceededValues);
							for (Map.Entry<String, ArrayList<ThresholdResult>> entry : enumVsDateAndExceededValues.entrySet()) {
								//Organize Insight data
								ArrayList<ThresholdResult> exceededValues = new ArrayList<ThresholdResult>();
								ArrayList<ThresholdResult> equalValues = new ArrayList<ThresholdResult>();
								String enumValue = entry.getKey();
								ArrayList<ThresholdResult> datesAndValues = entry.getValue();
								// The change is computed only after all queries, from each
								// result's own stored threshold, because thresholds can differ per
								// date. For example, a date with threshold 50 and aggregate 50
								// goes to equal, while one with threshold 80 and aggregate 90 goes
								// to exceeded.
								for (ThresholdResult thresholdResult : datesAndValues) {
									Numeric actualValueNumeric = thresholdResult.getActualValue();
									Double chgPct = GenericArithmeticUtil.changeInPercent(InsightSQLiteUtil.getNumericVal(measureQueryColumn, String.valueOf(thresholdResult.getThresholdValue())), actualValueNumeric);
									thresholdResult.setPctIncrease(InsightSQLiteUtil.getNumericVal(measureQueryColumn, String.valueOf(chgPct)));
									// Rows reaching this point passed the HAVING filter (aggregate >=
									// threshold), so a negative change is treated as an engine
									// error, as in the other layout.
									if (chgPct > 0) {
										//exceeded
										exceededValues.add(thresholdResult);
									} else if (chgPct == 0) {
										//equal
										equalValues.add(thresholdResult);
									} else {
										throw new NLPException(InsightExceptions.INSIGHTS_EXECUTION_EXCEPTION, null, "There is an error in SQLite Engine");
									}
								}
								//add insight
								InsightGroup insightGroup = new InsightsNarrationEngine().getCriteriaInsightGroup(enumValue, insightMeasure,
										nonDateCol, insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(),
										dbProp);
								// Null is passed as the threshold value because dates in these
								// lists can carry different thresholds.
								Insight thresholdInsight = InsightNarrator.getThresholdForXAxisDateInsight(insightMeasure.getFunction(),
										insightMeasure, datecol, exceededValues, equalValues, threshold, null, insightGroup,
										dbProp.getInsightConfiguration());
								insights.add(thresholdInsight);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Groups by the category column with a COUNT of the date column, sorts descending on that
	 * count (column 2) and caps the rows at MAX_CRITERIA_LIMIT. The categories with the most date
	 * points therefore survive the cap, while the returned set keeps only membership.
	 */
	private Set<String> getEnumValues(InsightDimension dateCol, InsightDimension nonDateCol,
			InsightMeta insightMeta) throws NLPException
	{
		// Distinct non-null values of the non-date column, ordered by their number of date points
		Set<String> nonDateValues = new HashSet<String>();
		QueryColumn nonDateQueryColumn = new QueryColumn(nonDateCol, QueryFunction.ACTUAL);
		QueryColumn timePoints = new QueryColumn(dateCol, QueryFunction.COUNT);
		List<QueryColumn> selColumns = new ArrayList<QueryColumn>();
		selColumns.add(nonDateQueryColumn);
		selColumns.add(timePoints);
		List<QueryColumn> groupByCols = new ArrayList<QueryColumn>();
		groupByCols.add(nonDateQueryColumn);

		List<FilterColumn> whereFilters = new ArrayList<FilterColumn>();
		// The NOT_NULL filter sits in the WHERE clause, so null categories never take a slot under
		// the cap.
		FilterColumn<String> criteriaNotNull = new FilterColumn<String>(nonDateCol, FilterType.NOT_NULL, QueryFunction.ACTUAL);
		whereFilters.add(criteriaNotNull);
		Integer criteriaLimit = SingleDateSIngleDimensionCategoryHelper.MAX_CRITERIA_LIMIT;

		try {
			QueryData queryData = insightDBAPIImpl.getQueryData(selColumns.toArray(new QueryColumn[selColumns.size()])
					,groupByCols.toArray(new QueryColumn[groupByCols.size()]),2, Sort.DESCENDING,
					whereFilters.toArray(new FilterColumn[whereFilters.size()]), null, criteriaLimit,
					dbProp, insightMeta, Boolean.FALSE);
			QueryRowData[] queryRowData = queryData.getSQLRowData();
			// A null row array yields an empty set, which makes doThresholdAnalysis skip its
			// database path.
			if (queryRowData != null) {
				for (QueryRowData row : queryRowData) {
					CellInfo cellInfo = row.getData(nonDateQueryColumn.getDBAliasColName());
					nonDateValues.add(cellInfo.getValue());
				}
			}
			return nonDateValues;
		}catch (NLPException ne) {
			throw ne;
		}catch (Exception ex) {
			NLPException nlpException = new NLPException(InsightExceptions.INSIGHT_FAILED,ex);
			throw nlpException;
		}
	}

	/**
	 * Reads distinct date buckets sorted ascending on column 1, capped at DATE_POINT_LIMIT, with
	 * null buckets skipped. The LinkedHashSet keeps that ascending order, which the date-on-X
	 * layout depends on when it loops over dates.
	 */
	private Set<String> getDates(InsightDimension dateCol, InsightMeta insightMeta) throws NLPException {
		LinkedHashSet<String> orderedDates = new LinkedHashSet<String>();
        try {
            QueryFunction[] dateFuns = InsightFinderUtil.getDateGrpFunctions(dateCol, null, dbProp, insightMeta);
            QueryColumn dateQueryColumn = new QueryColumn(dateCol, dateFuns);
            QueryColumn selectColumns[] = { dateQueryColumn };
            QueryColumn[] groupByCols = { dateQueryColumn };
            QueryData queryData = insightDBAPIImpl.getQueryData(selectColumns, groupByCols, 1, Sort.ASCENDING, null, null,
                    DATE_POINT_LIMIT, dbProp, insightMeta, Boolean.FALSE);
            QueryRowData[] qr = queryData.getSQLRowData();
            for (QueryRowData queryRowData : qr) {
                String dateCellInfo = queryRowData.getData(dateQueryColumn.getDBAliasColName()).getValue();
                if (dateCellInfo != null) {
                    orderedDates.add(dateCellInfo);
                }
            }
            return orderedDates;
        }catch (NLPException ne) {
            throw ne;
        }catch (Exception ex) {
            NLPException nlpException = new NLPException(InsightExceptions.INSIGHT_FAILED, ex);
            throw nlpException;
        }
    }

    private Double getThresholdValueForFunction(Function thresholdFunction, InsightMeasure insightMeasure,
            InsightDimension groupByCol, InsightDimension filterCol, InsightMeta insightMeta) throws Exception {
        return new ThresholdCalculator(dbProp).getThresholdValue(thresholdFunction, insightMeasure, groupByCol,
                filterCol, insightMeta);
    }

    private Double getThresholdValueForFunction(Function thresholdFunction, InsightMeasure insightMeasure,
            InsightDimension groupByCol, InsightDimension filterCol, String filterValue, InsightMeta insightMeta)
            throws Exception {
        return new ThresholdCalculator(dbProp).getThresholdValue(thresholdFunction, insightMeasure, groupByCol,
                filterCol, filterValue, insightMeta);
    }

	/**
	 * Adds an empty list for each accepted category missing from the map and leaves existing
	 * entries untouched, so the map ends with at least one entry per accepted category.
	 */
	private void addEmptyValuesForThreshold(Set<String> acceptedEnumValues,
			Map<String, ArrayList<ThresholdResult>> enumVsDateAndExceededValues) {
		for (String enumValue : acceptedEnumValues) {
			if (!enumVsDateAndExceededValues.containsKey(enumValue)) {
				enumVsDateAndExceededValues.put(enumValue, new ArrayList<ThresholdResult>());
			}
		}
	}

	@Override
	public Boolean isThreadSafe() {
		return Boolean.TRUE;
	}

	@Override
	public String getInsightCategoryLabel() {
		return "CRITERIA_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel() {
		return "THRESHOLD";
	}

	@Override
	public String getDescriptiveNameForLog() {
		return "THRESHOLD_WITH_DATE_FOR_CRITERIA";
	}
}
