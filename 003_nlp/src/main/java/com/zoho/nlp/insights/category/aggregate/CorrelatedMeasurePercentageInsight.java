/*
 * Produces an insight relating the totals of two summed measures, run once per non-blacklisted
 * meta, parent first and then each child. validate is the gate, requiring exactly two qualifying
 * SUM-aggregated measures. getMeasureWiseAggrValue then fetches each candidate measure's
 * aggregated value in its own single-column query. When exactly two values come back, the narrator
 * builds one total-accounted insight from them. Insights are collected in a HashSet shared across
 * metas, so insights that compare equal collapse into one and the returned order is not defined.
 */
package com.zoho.nlp.insights.category.aggregate;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.dataholder.CellInfo;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.SQLUtil;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.db.meta.InsightChildMeta;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.db.meta.InsightPCMeta;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CorrelatedMeasurePercentageInsight extends InsightFinder {

	CorrelatedMeasurePercentageInsight(InsightPCMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightDBAPIImpl, dbProp);
	}

	/**
	 * Counts measures whose window function is absent or NORMAL, that are not PERCENT typed, that
	 * aggregate to SUM, and that either sit beside at least one dimension or carry a SQL function
	 * other than SUM; only a count of exactly two passes. Example: measures A and B summed over
	 * one dimension pass, but adding a third summed measure C makes the count three and fails. A
	 * PERCENT-typed measure is never counted.
	 */
	public static boolean validate(InsightMeasure[] measureCols, InsightDimension[] dimensionCols) {

		int sumMeasureColCount = 0;

		for (InsightMeasure measureCol : measureCols) {

			Function function = measureCol.getFunction();
			WindowFunction windowFunction = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;
			QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(function);
			QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol, sqlMeaFun);

			if (windowFunction == null || windowFunction.equals(WindowFunction.NORMAL)){

				boolean notPercent = measureCol.getScalarDatatype() != Datatype.PERCENT;
				if (notPercent && (dimensionCols.length > 0 || (sqlMeaFun != null && sqlMeaFun != QueryFunction.SUM)) && sqlMeaAggFun == QueryFunction.SUM) {

					sumMeasureColCount++;
				}
			}
		}

		return sumMeasureColCount == 2;
	}

	@Override
	public Insight[] getInsights() throws NLPException {

		Set<Insight> insights = new HashSet<>();
		InsightMeta insightParentMeta = insightPCMeta.getInsightParentMeta();

		if (!insightParentMeta.isMetaBlackListed()){

			getInsights(insightParentMeta, insights);
		}

		InsightChildMeta[] insightChildrentMeta = insightPCMeta.getInsightChildrentMeta();

		for (InsightMeta insightChildMeta : insightChildrentMeta) {

			if (!insightChildMeta.isMetaBlackListed()){

				getInsights(insightChildMeta, insights);
			}
		}

		return insights.toArray(new Insight[insights.size()]);
	}

	/**
	 * NLPException is rethrown unchanged and any other exception is wrapped as INSIGHT_FAILED, so
	 * callers see a single exception type.
	 */
	private void getInsights(InsightMeta insightMeta, Set<Insight> insights) throws NLPException {

		try {

			InsightMeasure[] measureCols = insightMeta.getMeasures();
			InsightDimension[] dimensionCols = insightMeta.getDimensions();

			if (CorrelatedMeasurePercentageInsight.validate(measureCols, dimensionCols)) {

				Map<InsightMeasure, Numeric> sumMeasureColVSVal = getMeasureWiseAggrValue(measureCols, dimensionCols, this.dbProp, insightMeta);

				// The value map uses a looser filter than validate, because it ignores PERCENT
				// type and window functions. It also drops measures whose query does not return
				// exactly one row. Its size is therefore checked again, and any count other than
				// two yields no insight.
				if (sumMeasureColVSVal.size() == 2) {

					Set<InsightMeasure> sumInsightColsSet = sumMeasureColVSVal.keySet();
					InsightMeasure[] sumInsightColsArr = sumInsightColsSet.toArray(new InsightMeasure[sumInsightColsSet.size()]);
					// The LinkedHashMap keeps the order of getMeasures, so the first and second
					// measures follow that array.
					InsightMeasure firstMeasureCol = sumInsightColsArr[0];
					InsightMeasure secondMeasureCol = sumInsightColsArr[1];
					Numeric firstMeasureVal = sumMeasureColVSVal.get(firstMeasureCol);
					Numeric secondMeasureVal = sumMeasureColVSVal.get(secondMeasureCol);

					InsightGroup insightGroup = new InsightsNarrationEngine().getCommonInsightGroup(insightMeta, this.getInsightCategoryLabel(), this.getInsightSubCategoryLabel(), this.dbProp);
					Insight insight = InsightNarrator.getTotalAccountedInsightNarration(firstMeasureCol, firstMeasureVal, secondMeasureCol, secondMeasureVal, insightGroup, this.dbProp.getInsightConfiguration());
					insights.add(insight);
				}
			}
		} catch (NLPException ne) {

			throw ne;
		} catch (Exception e) {

			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
	}

	/**
	 * Returns each qualifying measure mapped to its aggregated value, in measure order. Each
	 * measure gets one query with null for every other query part, run on the DB API chosen by
	 * whether that measure is a formula column.
	 */
	private Map<InsightMeasure, Numeric> getMeasureWiseAggrValue(InsightMeasure[] measureCols, InsightDimension[] dimensionCols, DBProp dbProp, InsightMeta insightParentMeta) throws Exception {

		Map<InsightMeasure, Numeric> sumMeasureColVSVal = new LinkedHashMap<>();

		for (InsightMeasure measureCol : measureCols) {

			Function function = measureCol.getFunction();
			QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(function);
			QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol, sqlMeaFun);

			if ((dimensionCols.length > 0 || (sqlMeaFun != null && sqlMeaFun != QueryFunction.SUM)) && sqlMeaAggFun == QueryFunction.SUM) {

				List<QueryColumn> queryColList = new ArrayList<>();

				QueryColumn queryColAvg = new QueryColumn(measureCol, sqlMeaAggFun);
				queryColList.add(queryColAvg);

				QueryColumn[] selectColumns = queryColList.toArray(new QueryColumn[queryColList.size()]);
				Map<String, QueryColumn> dispColVSQueryColumn = SQLUtil.getDispColVSQueryCol(selectColumns);

				InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measureCol.isFormulaColumn());
				QueryData queryData = insightDBAPIImpl.getQueryData(selectColumns, null, null, null, null, null, null, dbProp, insightParentMeta, Boolean.FALSE);
				QueryRowData[] rowDataArr = queryData.getSQLRowData();

				// A single row means one total came back; a null, empty or multi-row result leaves
				// the measure out of the map.
				if (rowDataArr != null && rowDataArr.length == 1) {

					QueryRowData rowData = rowDataArr[0];

					for (@SuppressWarnings("rawtypes")Iterator iterator = dispColVSQueryColumn.entrySet().iterator(); iterator.hasNext();) {

						@SuppressWarnings("unchecked")Map.Entry<String, QueryColumn> entry = (Map.Entry<String, QueryColumn>) iterator.next();
						String dispCol = entry.getKey();
						QueryColumn queryCol = entry.getValue();

						CellInfo cellInfo = rowData.getData(dispCol);
						String aggValStr = cellInfo.getValue();

						// The string is parsed against the one select column. A repeated put for
						// the same measure overwrites, so each measure keeps one value.
						Numeric aggVal = InsightSQLiteUtil.getNumericVal(queryColAvg, aggValStr);

						sumMeasureColVSVal.put(measureCol, aggVal);
					}
				}
			}
		}

		return sumMeasureColVSVal;
	}

	@Override
	public Boolean isThreadSafe(){

		return Boolean.TRUE;
	}

	@Override
	public String getInsightCategoryLabel() {

		return AggregateInsightCategory.INSIGHT_CATEGORY_NAME;
	}

	/**
	 * Both labels go into the insight group, so this finder's insights are filed under the
	 * aggregate category with their own subcategory.
	 */
	@Override
	public String getInsightSubCategoryLabel() {

		return "MEASURE_COMPARISION";
	}

	@Override
	public String getDescriptiveNameForLog() {

		return "PERCENT_BTW_MEASURES";
	}
}
