/*
 * Finds threshold insights for a measure charted against two non-date dimensions, one on the X
 * axis and one on the color axis. The public getInsights skips blacklisted metadata. For each
 * measure that passes validate, it picks out the two axis columns and hands them to
 * doThresholdAnalysis. That method runs every threshold defined on the measure in one of two ways.
 * When a user property enables it, the computation engine does the work. Otherwise SQL queries run
 * against the insight database, one per X-axis value returned by getEnumValues. Either way, the
 * categories at or above the threshold are split into exceeded and equal ThresholdResult lists,
 * and one narrated Insight per group is appended to a shared list.
 */
package com.zoho.nlp.insights.category.multinondatecolumn;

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
import com.zoho.nlp.insights.category.singledate.singlenondate.SingleDateSIngleDimensionCategoryHelper;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.CellInfo;
import com.zoho.nlp.insights.dataholder.ChartAxis;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps no fields of its own: every method works on locals plus the inherited insightPCMeta,
 * insightDBAPIImpl and dbProp, and results go only into the list passed in.
 */
public class ThresholdForMultiDimTwoEnum extends InsightFinder {

	public ThresholdForMultiDimTwoEnum(InsightMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl,
			DBProp dbProp) {
		super(insightPCMeta, insightDBAPIImpl, dbProp);
	}

	/**
	 * Examines only the finder's own metadata; blacklisted metadata yields an empty array, not
	 * null.
	 */
	@Override
	public Insight[] getInsights() throws NLPException {
		List<Insight> insights = new ArrayList<Insight>();

		InsightMeta insightParentMeta = insightPCMeta;
		if (!insightParentMeta.isMetaBlackListed()) {
			getInsights(insightParentMeta, insights);
		}
		return insights.toArray(new Insight[insights.size()]);
	}

	/**
	 * Accepts a measure only if all of these hold: there are exactly two non-date columns, their
	 * axes include both X_AXIS and COLOR_AXIS and neither is UNSET, the measure is not a PERCENT
	 * datatype, it has no window function or a NORMAL one, and its grouped aggregate is SUM,
	 * COUNT, DISTINCT_COUNT, FORMULA or AVG.
	 */
	private boolean validate(InsightMeasure m, InsightDimension[] datecols, InsightDimension[] nonDateCols,
			InsightMeta insightMeta) {
		QueryFunction meaFun = InsightFinderUtil.getSQLFunction(m.getFunction());
		QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(m, meaFun);

		WindowFunction wf = (m.getWindowFunction() != null) ? m.getWindowFunction().getWindowFunctionType() : null;
		// A missing window function counts the same as NORMAL.
		boolean noWindow = ((wf == null) || wf.equals(WindowFunction.NORMAL)) ? true : false;
		boolean notPercent = (m.getScalarDatatype() == Datatype.PERCENT) ? false : true;
		Set<ChartAxis> axis = new HashSet<>();
		for (InsightDimension nonDateCol : nonDateCols) {
			axis.add(nonDateCol.getChartAxis());
		}
		// The axes are gathered into a set, so two columns both on the X axis give {X_AXIS}, which
		// lacks COLOR_AXIS, and the measure is rejected.
		boolean thresholdCriteria = (nonDateCols.length == 2 && axis.contains(ChartAxis.X_AXIS)
				&& axis.contains(ChartAxis.COLOR_AXIS) && !axis.contains(ChartAxis.UNSET));
		return (thresholdCriteria && notPercent && noWindow && ((grpMeaFun != null) && (grpMeaFun == QueryFunction.SUM
				|| grpMeaFun == QueryFunction.COUNT || grpMeaFun == QueryFunction.DISTINCT_COUNT
				|| grpMeaFun == QueryFunction.FORMULA || grpMeaFun == QueryFunction.AVG)));
	}

	/**
	 * Splits the dimensions into date and non-date columns once, then treats each measure on its
	 * own; the first failure aborts the remaining measures.
	 */
	private void getInsights(InsightMeta insightMeta, List<Insight> insights) throws NLPException {
		InsightMeasure[] insightMeasures = insightMeta.getMeasures();
		Pair<InsightDimension[], InsightDimension[]> dateNonDateColumns = InsightFinderUtil
				.getDateAndNonDateDimIndeces(insightMeta.getDimensions());
		InsightDimension[] datecols = dateNonDateColumns.getFirst();
		InsightDimension[] nonDateCols = dateNonDateColumns.getSecond();

		for (InsightMeasure insightMeasure : insightMeasures) {
			if (validate(insightMeasure, datecols, nonDateCols, insightMeta)) {
				try {
					InsightDimension colorAxisColumn = null;
					InsightDimension xAxisColumn = null;
					// Because validate demanded exactly two columns whose axis set holds both
					// X_AXIS and COLOR_AXIS, one column has each axis and both variables end up
					// set.
					for (InsightDimension nonDateCol : nonDateCols) {
						if (nonDateCol.getChartAxis() == ChartAxis.COLOR_AXIS) {
							colorAxisColumn = nonDateCol;
						}

						else if (nonDateCol.getChartAxis() == ChartAxis.X_AXIS) {
							xAxisColumn = nonDateCol;
						}

					}

					// A date column is passed only when there is exactly one; with none or
					// several, null makes getEnumValues count color values instead of dates.
					doThresholdAnalysis(insightMeasure, colorAxisColumn, xAxisColumn,
							datecols.length == 1 ? datecols[0] : null, insights, insightMeta);
				} catch (NLPException ne) {
					throw ne;
				} catch (Exception e) {
					NLPException nLPException = new NLPException(InsightExceptions.INSIGHT_FAILED, e);
					throw nLPException;
				}

			}
		}
	}

	@Override
	public Boolean isThreadSafe() {
		return true;
	}

	@Override
	public String getInsightCategoryLabel() {
		return "MULTI_DIMENSION_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel() {
		return "THRESHOLD";
	}

	@Override
	public String getDescriptiveNameForLog() {
		return "THRESHOLD_WITH_ENUM_FOR_CRITERIA";
	}

	/**
	 * Runs once per threshold on the measure and appends insights to the shared list; it does
	 * nothing when the measure has no thresholds.
	 */
	private void doThresholdAnalysis(InsightMeasure insightMeasure, InsightDimension colorAxisColumn,
			InsightDimension xaxisColumn, InsightDimension datecol, List<Insight> insights, InsightMeta insightMeta)
			throws Exception {
		Threshold[] thresholds = insightMeasure.getThresholds();
		if (thresholds != null) {

			for (Threshold threshold : thresholds) {
				Function thresholdFunction = threshold.getFunction();
				com.zoho.nlp.insights.threshold.Threshold.Scope thresholdScope = threshold.getScope();
				threshold.getThresholdType();

				InsightsOverallConfiguration insightConfiguration = dbProp.getInsightConfiguration();

				// The flag defaults to false and is read again for every threshold, so without the
				// user property the SQL branch below runs.
				if (NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false)) {
					ComputationEngine computationEngine = insightConfiguration.getComputationEngine();
					ComputationMeasure computationMeasure = ComputationEngineConversion
							.convertInsightMeasureToComputatoinMeasure(insightMeasure);
					ComputationDimension computationDimension = ComputationEngineConversion
							.convertInsightDimToComputationDim(xaxisColumn);
					ComputationDimension categoryDimension = ComputationEngineConversion
							.convertInsightDimToComputationDim(colorAxisColumn);
					ComputationCriteria[] computationCriterias = ComputationEngineConversion
							.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
					// Entire-table scope, and per-cell scope with the CONSTANT function, both pass
					// only the static value; other per-cell functions pass only a map copied from
					// the per-cell values. Any other scope leaves the configuration null.
					ThresholdConfiguration thresholdConfiguration = null;
					if (thresholdScope == com.zoho.nlp.insights.threshold.Threshold.Scope.ENTIRE_TABLE) {
						thresholdConfiguration = new ThresholdConfiguration(threshold.getThesholdStaticValue(), null);
					} else if (thresholdScope == com.zoho.nlp.insights.threshold.Threshold.Scope.PER_CELL) {
						if (thresholdFunction == Function.CONSTANT) {
							thresholdConfiguration = new ThresholdConfiguration(threshold.getThesholdStaticValue(),
									null);
						} else {
							// The map is copied entry by entry into a new HashMap before it goes
							// to the engine.
							Map<String, Double> categoryThresholdMap = new HashMap<String, Double>();
							for (String key : threshold.getThresholdValuesPerCell().keySet()) {
								categoryThresholdMap.put(key, threshold.getThresholdValuesPerCell().get(key));
							}
							thresholdConfiguration = new ThresholdConfiguration(null, categoryThresholdMap);

						}
					}
					CategoryThresholdParams categoryThresholdParams = new CategoryThresholdParams(computationMeasure,
							computationDimension, categoryDimension, computationCriterias,
							insightConfiguration.getcNEngineConfiguration(), thresholdConfiguration);
					CategoryThresholdLine categoryThresholdLine = computationEngine
							.getThreshold(categoryThresholdParams);
					Map<String, ThresholdLine> categoryThresholdLineMap = categoryThresholdLine
							.getCategoryThresholdLineMap();
					// One insight is built per key of the engine's category map, and that key also
					// names the insight group.
					for (String catVal : categoryThresholdLineMap.keySet()) {
						ThresholdLine thresholdLine = categoryThresholdLineMap.get(catVal);
						Map<String, Pair<String, Double>> exceedListMap = thresholdLine.getExceededList();
						Map<String, Pair<String, Double>> equalListMap = thresholdLine.getEqualList();

						ArrayList<ThresholdResult> exceededValues1 = new ArrayList<ThresholdResult>();
						ArrayList<ThresholdResult> equalValues1 = new ArrayList<ThresholdResult>();
						Double thresholdValue = null;
						// A non-null static value wins. Otherwise the value is looked up under
						// this category key, which gives null when the per-cell map has no such
						// key.
						if (threshold.getThesholdStaticValue() != null) {
							thresholdValue = threshold.getThesholdStaticValue();
						} else {
							thresholdValue = threshold.getThresholdValuesPerCell().get(catVal);
						}
						// Each engine pair holds the actual value first and the percent change
						// second. The second is turned into text so it can be parsed with the
						// measure's column type, like the first.
						for (String key : exceedListMap.keySet()) {
							ThresholdResult thresholdResult = new ThresholdResult(key);
							thresholdResult.setThresholdValue(thresholdValue);
							thresholdResult.setActualValue(InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(),
									exceedListMap.get(key).getFirst()));
							thresholdResult.setPctIncrease(InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(), String.valueOf(exceedListMap.get(key).getSecond())));
							exceededValues1.add(thresholdResult);
						}
						for (String key : equalListMap.keySet()) {
							ThresholdResult thresholdResult = new ThresholdResult(key);
							thresholdResult.setThresholdValue(thresholdValue);
							thresholdResult.setActualValue(InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(),
									equalListMap.get(key).getFirst()));
							thresholdResult.setPctIncrease(InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(), String.valueOf(equalListMap.get(key).getSecond())));
							equalValues1.add(thresholdResult);
						}

						// The engine path passes its exceeded and equal lists to the same narrator
						// call as the SQL path, so both paths produce insights of the same shape.
						InsightGroup insightGroup = new InsightsNarrationEngine().getCriteriaInsightGroup(catVal,
								insightMeasure, xaxisColumn, insightMeta, getInsightCategoryLabel(),
								getInsightSubCategoryLabel(), dbProp);
						Insight thresholdInsight = InsightNarrator.getThresholdForXAxisDimInsight(
								insightMeasure.getFunction(), insightMeasure, colorAxisColumn, exceededValues1,
								equalValues1, threshold, thresholdValue, insightGroup, dbProp.getInsightConfiguration());
						insights.add(thresholdInsight);
						
					}
				} else {
					// SQL path: the X-axis values come first, and each one then gets its own
					// grouped query.
					Set<String> enumValues = getEnumValues(colorAxisColumn, xaxisColumn, datecol, insightMeta);
					ArrayList<QueryColumn> selectQueryColumns = new ArrayList<>();
					ArrayList<QueryColumn> groupByQueryColumns = new ArrayList<>();

					// The rows hold values already aggregated per dimension values: an average
					// measure is averaged, every other one (counts too) summed. The HAVING filter
					// below uses the same aggregate.
					QueryFunction measureFun = InsightFinderUtil.getAggMeasureFunction(insightMeasure,
							InsightFinderUtil.getSQLFunction(insightMeasure.getFunction()) == QueryFunction.AVG ? QueryFunction.AVG : QueryFunction.SUM);
					// The same measure column serves in the select list and, through measureFun,
					// in the HAVING filter, so both see the same aggregate.
					QueryColumn measureQueryColumn = new QueryColumn(insightMeasure, measureFun);
					selectQueryColumns.add(measureQueryColumn);
					// No X-axis values means no queries and no insights for this threshold.
					if (!enumValues.isEmpty()) {
						for (String enumValue : enumValues) {
							QueryColumn colorAxisQueryColumn = new QueryColumn(colorAxisColumn, QueryFunction.ACTUAL);
							selectQueryColumns.add(colorAxisQueryColumn);
							groupByQueryColumns.add(colorAxisQueryColumn);
							// The threshold follows the engine path's rules but per X-axis value.
							// Entire-table scope, or per-cell CONSTANT, takes the static value;
							// other per-cell functions look up this X-axis value. For example, a
							// per-cell map {"North"=50.0} gives 50.0 for "North" and null for
							// "South". A null per-cell map or another scope leaves it null.
							Double thresholdValue = null;
							if (thresholdScope == com.zoho.nlp.insights.threshold.Threshold.Scope.ENTIRE_TABLE) {
								thresholdValue = threshold.getThesholdStaticValue();
							} else if (thresholdScope == com.zoho.nlp.insights.threshold.Threshold.Scope.PER_CELL) {
								if (thresholdFunction == Function.CONSTANT) {
									thresholdValue = threshold.getThesholdStaticValue();
								} else if (threshold.getThresholdValuesPerCell() != null) {
									thresholdValue = threshold.getThresholdValuesPerCell().get(enumValue);
								}
							}
							// The WHERE clause restricts rows to one X-axis value. Rows are
							// grouped by the color column, and the HAVING clause keeps only groups
							// whose aggregated measure is at least the threshold. Each insight
							// therefore lists the color categories that reach the threshold within
							// a single X-axis value.
							FilterColumn filterColumn = new FilterColumn(xaxisColumn, FilterType.EQUAL,
									QueryFunction.ACTUAL);
							filterColumn.addFilterData(enumValue);
							FilterColumn[] whereQueryColumns = { filterColumn };
							// GREATER_THAN_OR_EQUAL keeps groups equal to the threshold too; the
							// loop below files those under equalValues.
							FilterColumn<Double> thresholdFilter = new FilterColumn<Double>(insightMeasure,
									FilterType.GREATER_THAN_OR_EQUAL, measureFun);
							thresholdFilter.addFilterData(thresholdValue);
							FilterColumn[] havingQueryColumns = { thresholdFilter };
							// Rows come back sorted ascending, and the null in the limit position
							// means no row cap, unlike the query in getEnumValues.
							QueryData queryData = insightDBAPIImpl.getQueryData(
									selectQueryColumns.toArray(new QueryColumn[selectQueryColumns.size()]),
									groupByQueryColumns.toArray(new QueryColumn[groupByQueryColumns.size()]),
									2, Sort.ASCENDING, whereQueryColumns,
									havingQueryColumns, null, dbProp, insightMeta,
									Boolean.FALSE);
							QueryRowData[] queryRowDatas = queryData.getSQLRowData();
							ArrayList<ThresholdResult> exceededValues = new ArrayList<ThresholdResult>();
							ArrayList<ThresholdResult> equalValues = new ArrayList<ThresholdResult>();
							// Each row holds one color category with its aggregated measure, read
							// back through the columns' database alias names.
							for (QueryRowData queryRowData : queryRowDatas) {
								String categoryString = queryRowData
										.getData(colorAxisQueryColumn.getDBAliasColName()).getValue();
								String actualValue = queryRowData.getData(measureQueryColumn.getDBAliasColName())
										.getValue();
								Numeric actualValueNumeric = InsightSQLiteUtil.getNumericVal(measureQueryColumn,
										actualValue);
								// The threshold is parsed as the measure's numeric type so it can
								// be compared with the actual value. The sign of the percent
								// change between them picks the list: positive means exceeded,
								// zero means equal, and negative ends the run with an exception.
								Double chgPct = GenericArithmeticUtil.changeInPercent(InsightSQLiteUtil.getNumericVal(measureQueryColumn, String.valueOf(thresholdValue)),
										actualValueNumeric);
								ThresholdResult thresholdResult = new ThresholdResult(categoryString);
								thresholdResult.setActualValue(actualValueNumeric);
								// The percent change goes through String.valueOf, so it is stored
								// as the same numeric type as the measure.
								thresholdResult.setPctIncrease(InsightSQLiteUtil.getNumericVal(measureQueryColumn, String.valueOf(chgPct)));
								if (chgPct > 0) {
									exceededValues.add(thresholdResult);
								} else if (chgPct == 0) {
									equalValues.add(thresholdResult);
								} else {
									// rows below the threshold should have been removed by the having filter
									throw new NLPException(InsightExceptions.INSIGHTS_EXECUTION_EXCEPTION, null,
											"There is an error in SQLite Engine");
								}
							}
							// The insight group is keyed by this X-axis value, so each X-axis
							// value yields its own insight listing the color categories that
							// reached the threshold.
							InsightGroup insightGroup = new InsightsNarrationEngine().getCriteriaInsightGroup(
									enumValue, insightMeasure, xaxisColumn, insightMeta, getInsightCategoryLabel(),
									getInsightSubCategoryLabel(), dbProp);
							Insight thresholdInsight = InsightNarrator.getThresholdForXAxisDimInsight(
									insightMeasure.getFunction(), insightMeasure, colorAxisColumn, exceededValues,
									equalValues, threshold, thresholdValue, insightGroup, dbProp.getInsightConfiguration());
							insights.add(thresholdInsight);

						}
					}
				}
			}

		}
	}

	/**
	 * Returns up to MAX_CRITERIA_LIMIT distinct non-null X-axis values. They come from a query
	 * grouped by the X-axis column that counts the date column when one is given, else the color
	 * column, and sorts in descending order. The values go into a HashSet, so the sort order is
	 * lost and the caller visits them in no fixed order.
	 */
	private Set<String> getEnumValues(InsightDimension colorAxisColumn, InsightDimension xAxisColumn,
			InsightDimension datecol, InsightMeta insightMeta) throws NLPException {
		Set<String> enumValues = new HashSet<String>();
		QueryColumn xaxisQueryColumn = new QueryColumn(xAxisColumn, QueryFunction.ACTUAL);

		QueryColumn points = datecol == null ? new QueryColumn(colorAxisColumn, QueryFunction.COUNT)
				: new QueryColumn(datecol, QueryFunction.COUNT);
		List<QueryColumn> selColumns = new ArrayList<>();
		selColumns.add(xaxisQueryColumn);
		selColumns.add(points);
		List<QueryColumn> groupByCols = new ArrayList<>();
		groupByCols.add(xaxisQueryColumn);
		List<FilterColumn> whereFilters = new ArrayList<>();
		// The NOT_NULL filter keeps null X-axis values out, so every value returned can be used as
		// an equality filter later.
		FilterColumn<String> criteriaNotNull = new FilterColumn<String>(xAxisColumn, FilterType.NOT_NULL,
				QueryFunction.ACTUAL);
		whereFilters.add(criteriaNotNull);
		Integer criteriaLimit = SingleDateSIngleDimensionCategoryHelper.MAX_CRITERIA_LIMIT;
		try {
			QueryData queryData = insightDBAPIImpl.getQueryData(selColumns.toArray(new QueryColumn[selColumns.size()]),
					groupByCols.toArray(new QueryColumn[groupByCols.size()]), 2,
					Sort.DESCENDING, whereFilters.toArray(new FilterColumn[whereFilters.size()]), null, criteriaLimit, dbProp,
					insightMeta, Boolean.FALSE);
			QueryRowData[] queryRowData = queryData.getSQLRowData();
			// A null row array gives an empty set, which makes the caller skip the SQL queries.
			if (queryRowData != null) {
				for (QueryRowData row : queryRowData) {
					CellInfo cellInfo = row.getData(xaxisQueryColumn.getDBAliasColName());
					enumValues.add(cellInfo.getValue());
				}

			}
		} catch (NLPException ne) {
			throw ne;
		} catch (Exception ex) {
			NLPException nlpException = new NLPException(InsightExceptions.INSIGHT_FAILED, ex);
			throw nlpException;
		}

		return enumValues;
	}

	/**
	 * Creates a new ThresholdCalculator from dbProp on every call and returns whatever it computes
	 * for the given function, group-by column and filter column.
	 */
	private Double getThresholdValueForFunction(Function thresholdFunction, InsightMeasure insightMeasure,
			InsightDimension groupByCol, InsightDimension filterCol, InsightMeta insightMeta) throws Exception {
		ThresholdCalculator thresholdCalculator = new ThresholdCalculator(dbProp);
		return thresholdCalculator.getThresholdValue(thresholdFunction, insightMeasure, groupByCol, filterCol,
				insightMeta);
	}

	/**
	 * Same as the overload above, but it also hands the calculator a single filter value for the
	 * filter column.
	 */
	private Double getThresholdValueForFunction(Function thresholdFunction, InsightMeasure insightMeasure,
			InsightDimension groupByCol, InsightDimension filterCol, String filterValue, InsightMeta insightMeta)
			throws Exception {
		ThresholdCalculator thresholdCalculator = new ThresholdCalculator(dbProp);
		return thresholdCalculator.getThresholdValue(thresholdFunction, insightMeasure, groupByCol, filterCol,
				filterValue, insightMeta);
	}

}
