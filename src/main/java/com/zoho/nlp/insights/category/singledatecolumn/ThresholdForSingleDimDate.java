/*
 * Finds threshold insights for a chart whose single date dimension sits on the X axis. For each
 * qualifying measure and each of its thresholds, it collects the dates whose aggregated value is
 * above or equal to the threshold and narrates them into one insight. getInsights skips
 * blacklisted metadata, splits the dimensions into date and non-date columns, and calls validate
 * on each measure before doThresholdAnalysis. doThresholdAnalysis takes one of two paths, chosen
 * by a user property: the computation engine's threshold line, or a grouped query with a HAVING
 * filter run through the insight database API. Both paths fill an exceeded list and an equal list
 * of ThresholdResult and pass them, with an insight group, to InsightNarrator.
 */
package com.zoho.nlp.insights.category.singledatecolumn;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.ThresholdLine;
import com.zoho.nlp.computationengine.configuration.ThresholdConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.ThresholdParams;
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
import java.util.List;
import java.util.Map;

/**
 * Declares no fields of its own; the metadata, database API and properties held by InsightFinder
 * drive every query and narration here.
 */
public class ThresholdForSingleDimDate extends InsightFinder {
	
	public ThresholdForSingleDimDate(InsightMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightDBAPIImpl, dbProp);
	}

	@Override
	public Insight[] getInsights() throws NLPException {
		List<Insight> insights = new ArrayList<>();
		InsightMeta insightParentMeta = this.insightPCMeta;
		// Blacklisted metadata produces an empty array rather than null.
		if( !insightParentMeta.isMetaBlackListed() ){
			getInsights(insightParentMeta, insights);
		}
		return insights.toArray( new Insight[insights.size()] );
	}
	
	/**
	 * Returns true only when all of these hold: there is exactly one date dimension and it is on
	 * the X axis, every non-date dimension has an UNSET axis, the measure is not a percent, its
	 * window function is absent or NORMAL, and its aggregate resolves to SUM, COUNT,
	 * DISTINCT_COUNT, FORMULA or AVG.
	 */
	private boolean validate( InsightMeasure insightMeasure, InsightDimension[] datecols, InsightDimension[] nonDateCols, InsightMeta insightMeta ) {
		// The measure's function is mapped to a SQL function first, and the grouping aggregate is
		// derived from the measure and that function; a null aggregate fails validation.
		QueryFunction meaFun = InsightFinderUtil.getSQLFunction(insightMeasure.getFunction());
		QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction( insightMeasure, meaFun );

		WindowFunction wf = insightMeasure.getWindowFunction() != null ? insightMeasure.getWindowFunction().getWindowFunctionType() : null;
		boolean noWindow = wf == null || (wf.equals(WindowFunction.NORMAL));

		boolean notPercent = insightMeasure.getScalarDatatype() != Datatype.PERCENT;

		boolean thresholdDateAllowed = ( datecols.length == 1 && datecols[0].getChartAxis() == ChartAxis.X_AXIS );
		// Every non-date column's axis is checked. Having no non-date columns passes.
		boolean textColCheck = true;
		for (InsightDimension nonDateCol : nonDateCols) {
			textColCheck = textColCheck && nonDateCol.getChartAxis() == ChartAxis.UNSET;
		}

		return (
			thresholdDateAllowed && textColCheck && notPercent && noWindow && grpMeaFun != null &&
				(grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.COUNT ||
					grpMeaFun == QueryFunction.DISTINCT_COUNT || grpMeaFun == QueryFunction.FORMULA ||
					grpMeaFun == QueryFunction.AVG)
		);
	}
	
	private void getInsights(InsightMeta insightMeta, List<Insight> insights) throws NLPException {
		InsightMeasure[] insightMeasures = insightMeta.getMeasures();
		// The pair's first array holds the date dimensions and its second holds the rest; validate
		// checks both arrays for each measure.
		Pair<InsightDimension[], InsightDimension[]> dateNonDateColumns = InsightFinderUtil.getDateAndNonDateDimIndeces(insightMeta.getDimensions());
		InsightDimension[] datecols = dateNonDateColumns.getFirst();
		InsightDimension[] nonDateCols = dateNonDateColumns.getSecond();
		for (InsightMeasure insightMeasure : insightMeasures) {
			// Passing validate guarantees that datecols has exactly one element, so datecols[0]
			// below is in range.
			if(validate(insightMeasure, datecols, nonDateCols, insightMeta)) {
				try {
					doThresholdAnalysis(insightMeasure, datecols[0], insights, insightMeta);
				}
				catch (NLPException ne) {
					// Engine exceptions pass through unchanged, while any other exception is
					// wrapped as INSIGHT_FAILED; either way the loop ends, so later measures are
					// not analysed and no partial list is returned.
					throw ne;
				}
				catch (Exception e) {
					NLPException nLPException = new NLPException(InsightExceptions.INSIGHT_FAILED, e);
					throw nLPException;
				}
			}
		}
	}
	
	private void doThresholdAnalysis(InsightMeasure insightMeasure, InsightDimension xAxisDimension, List<Insight> insights, InsightMeta insightMeta) throws Exception{
		Threshold[] thresholds = insightMeasure.getThresholds();
		// A measure without thresholds yields no insight; each threshold that reaches either path
		// adds exactly one insight, even when both result lists end up empty.
		if(thresholds != null) {
			for(Threshold threshold : thresholds) {
				Double thresholdValue    = threshold.getThesholdStaticValue();

				// Both paths start only when the threshold carries a static value, so a threshold
				// without one is skipped here even if its function could compute a dynamic value
				// below.
				if (thresholdValue != null) {
					InsightsOverallConfiguration insightConfiguration = dbProp.getInsightConfiguration();
					// A boolean user property, false when unset, selects the computation-engine
					// path; otherwise the query path runs.
					if(NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE",false)) {

						ComputationEngine computationEngine = insightConfiguration.getComputationEngine();
						ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure( insightMeasure );
						ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim( xAxisDimension );
						ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria( insightMeta.getCriteria() );
						// Only the static value reaches the engine; the threshold's function and
						// scope are not consulted on this path.
						ThresholdConfiguration thresholdConfiguration = new ThresholdConfiguration(thresholdValue, null);
						ThresholdParams thresholdParams = new ThresholdParams(computationMeasure, computationDimension, computationCriterias, insightConfiguration.getcNEngineConfiguration(), thresholdConfiguration);

						ThresholdLine thresholdLine = computationEngine.getThreshold(thresholdParams);
						// Each map is keyed by the label that becomes the ThresholdResult key. The
						// pair's first element is the actual value as text and its second is the
						// percent change, and both are converted to Numeric with the measure's
						// column type.
						Map<String, Pair<String, Double>> exceedListMap = thresholdLine.getExceededList();
						Map<String, Pair<String, Double>> equalListMap = thresholdLine.getEqualList();
						ArrayList<ThresholdResult> exceededValues = new ArrayList<>();
						ArrayList<ThresholdResult> equalValues = new ArrayList<>();
						for (String key : exceedListMap.keySet()) {
							ThresholdResult thresholdResult = new ThresholdResult(key);
							thresholdResult.setThresholdValue(thresholdValue);
							thresholdResult.setActualValue(InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(),exceedListMap.get(key).getFirst()));
							thresholdResult.setPctIncrease(InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(),String.valueOf(exceedListMap.get(key).getSecond())));

							exceededValues.add(thresholdResult);
						}
						for (String key : equalListMap.keySet()) {
							ThresholdResult thresholdResult = new ThresholdResult(key);
							thresholdResult.setThresholdValue(thresholdValue);
							thresholdResult.setActualValue(InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(),equalListMap.get(key).getFirst()));
							thresholdResult.setPctIncrease(InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(),String.valueOf(equalListMap.get(key).getSecond())));

							equalValues.add(thresholdResult);
						}
						// The insight group is built from this finder's category and subcategory
						// labels, the same as on the query path.
						InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(insightMeasure, insightMeta.getCriteria(), insightMeta, this.getInsightCategoryLabel(), this.getInsightSubCategoryLabel(), dbProp);
						Insight thresholdInsight = InsightNarrator.getThresholdForXAxisDateInsight(insightMeasure.getFunction(), insightMeasure, xAxisDimension, exceededValues, equalValues, threshold, thresholdValue, insightGroup, dbProp.getInsightConfiguration());
						insights.add(thresholdInsight);
					}
					else {

						Function thresholdFunction = threshold.getFunction();

						Threshold.Scope thresholdScope = threshold.getScope();
						// CONSTANT is tested first, so a CONSTANT function counts as static even
						// with ENTIRE_TABLE scope; any other non-null function counts as dynamic
						// only with ENTIRE_TABLE scope.
						boolean isStaticThreshold = (thresholdFunction == Function.CONSTANT);
						boolean isDynamicThreshold = (thresholdFunction != null && thresholdScope == Threshold.Scope.ENTIRE_TABLE);
						// The value read above is discarded so that only the branch below sets it;
						// in the static case the same static value is read again.
						thresholdValue = null;
						if (isStaticThreshold) {
							thresholdValue = threshold.getThesholdStaticValue();
						} else if (isDynamicThreshold) {
							// The dynamic value comes from a new ThresholdCalculator, given the
							// function, measure, date dimension and metadata.
							thresholdValue = this.getThresholdValueForFunction(thresholdFunction, insightMeasure, xAxisDimension, insightMeta);
						} else {
							// This skips only this threshold, so later thresholds of this
							// measure are still evaluated.
							continue;
						}

						// An average measure is averaged here, every other one summed, and the
						// HAVING filter uses the same aggregate as the selected value.
						QueryFunction grpMeaFun = InsightFinderUtil.getSQLFunction(insightMeasure.getFunction()) == QueryFunction.AVG ? QueryFunction.AVG : QueryFunction.SUM;
						QueryColumn measureQueryColumn = new QueryColumn( insightMeasure, grpMeaFun);
						// The date grouping functions depend on the date dimension, properties and
						// metadata; the same functions build the NOT_NULL filter, so that filter
						// applies to the grouped date expression rather than the raw column.
						QueryFunction[] dateFuns = InsightFinderUtil.getDateGrpFunctions( xAxisDimension, null, this.dbProp, insightMeta );
						QueryColumn dateQueryColumn = new QueryColumn(xAxisDimension, dateFuns);

						// The HAVING filter compares each group's aggregate with thresholdValue
						// using greater-than-or-equal, so dates below the threshold never come
						// back.
						FilterColumn<Double> thresholdFilter = new FilterColumn<Double>(insightMeasure, FilterType.GREATER_THAN_OR_EQUAL, grpMeaFun);
						thresholdFilter.addFilterData(thresholdValue);
						FilterColumn<String> criteriaNotNull = new FilterColumn<String>(xAxisDimension, FilterType.NOT_NULL, dateFuns);

						// The measure is selected first and the date second, and grouping is by
						// the date expression alone, so each row holds one date bucket with its
						// aggregate.
						QueryColumn[] selectCols = new QueryColumn[]{measureQueryColumn,dateQueryColumn};
						QueryColumn[] groupByCols = new QueryColumn[]{dateQueryColumn};

						FilterColumn[] whereColumns = new FilterColumn[]{criteriaNotNull};
						FilterColumn[] havingColumns  = new FilterColumn[]{thresholdFilter};

						// Rows are requested in ascending order, and each value below is looked up
						// by its column's database alias rather than by position.
						QueryData queryData = this.insightDBAPIImpl.getQueryData(selectCols, groupByCols, 2, Sort.ASCENDING, whereColumns, havingColumns, null, this.dbProp, insightMeta, Boolean.FALSE);
						QueryRowData[] queryRowDatas = queryData.getSQLRowData();

						ArrayList<ThresholdResult> exceededValues = new ArrayList<>();
						ArrayList<ThresholdResult> equalValues = new ArrayList<>();

						for(QueryRowData queryRowData : queryRowDatas) {
							String dateString = queryRowData.getData(dateQueryColumn.getDBAliasColName()).getValue();
							String actualValue = queryRowData.getData(measureQueryColumn.getDBAliasColName()).getValue();
							// The actual value is converted through the measure query column, so
							// it shares one numeric form with the converted threshold.
							Numeric actualValueNumeric = InsightSQLiteUtil.getNumericVal(measureQueryColumn, actualValue);
							// The change is measured from the threshold to the date's aggregate. A
							// positive value means the date exceeds the threshold.
							Double chgPct = GenericArithmeticUtil.changeInPercent(InsightSQLiteUtil.getNumericVal(measureQueryColumn, String.valueOf(thresholdValue)), actualValueNumeric);

							// With a threshold of 100, an aggregate of 150 gives a positive change
							// and goes to exceededValues, while an aggregate of exactly 100 gives
							// zero and goes to equalValues.
							ThresholdResult thresholdResult = new ThresholdResult(dateString);
							thresholdResult.setThresholdValue(thresholdValue);
							thresholdResult.setActualValue(actualValueNumeric);
							thresholdResult.setPctIncrease(InsightSQLiteUtil.getNumericVal(measureQueryColumn, String.valueOf(chgPct)));

							// The HAVING filter only returns aggregates at or above the threshold, so a
							// negative change means the query result disagrees with the filter and
							// is reported as an engine error.
							if (chgPct > 0)
								exceededValues.add(thresholdResult);
							else if (chgPct == 0) {
								equalValues.add(thresholdResult);
							}
							else
								throw new NLPException(InsightExceptions.INSIGHTS_EXECUTION_EXCEPTION, null ,"There is an error in SQLite Engine");
						}
						// Runs after the row loop, so a single insight carries all qualifying
						// dates for this threshold.
						InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(insightMeasure, insightMeta.getCriteria(), insightMeta, this.getInsightCategoryLabel(), this.getInsightSubCategoryLabel(), dbProp);
						Insight thresholdInsight = InsightNarrator.getThresholdForXAxisDateInsight(insightMeasure.getFunction(), insightMeasure, xAxisDimension, exceededValues, equalValues, threshold, thresholdValue, insightGroup, dbProp.getInsightConfiguration());
						insights.add(thresholdInsight);
					}
				}
			}
		}
	}

	/**
	 * A new calculator is created on each call and shares only dbProp with this finder.
	 */
	private Double getThresholdValueForFunction(Function thresholdFunction, InsightMeasure insightMeasure, InsightDimension xAxisDimension, InsightMeta insightMeta) throws Exception {
		return new ThresholdCalculator(dbProp).getThresholdValue( thresholdFunction, insightMeasure, xAxisDimension, insightMeta );
	}

	/**
	 * Each call builds its own result lists and calculator, and the class declares no fields, so
	 * calls share nothing created here.
	 */
	@Override
	public Boolean isThreadSafe() {
		return Boolean.TRUE;
	}

	@Override
	public String getInsightCategoryLabel() {
		// Passed as the category when the insight group is built on either path.
		return "DATE_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel() {
		// Passed as the subcategory beside the category label when the insight group is built.
		return "THRESHOLD";
	}

	@Override
	public String getDescriptiveNameForLog() {
		// Returns a fixed name; nothing in this class reads it.
		return "THRESHOLD_FOR_X_AXIS_DATE";
	}
}
