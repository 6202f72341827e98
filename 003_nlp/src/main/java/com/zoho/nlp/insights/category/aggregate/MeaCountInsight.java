/*
 * Produces count-style aggregate insights. It looks at the parent meta and each child meta that is
 * not blacklisted, and checks every measure in them with validate. A raw (ACTUAL) measure is
 * turned into a COUNT query, and an already-counted (COUNT) measure into a SUM query. Each becomes
 * one ungrouped query whose single value is narrated. Insights from all metas collect in one
 * HashSet, so results that are equal under Insight's equals come back only once.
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
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MeaCountInsight extends InsightFinder {

	MeaCountInsight(InsightPCMeta insightPCMeta,
			InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightDBAPIImpl, dbProp);
	}
	
	/**
	 * Accepts a measure only if all of these hold: it is not PERCENT, it has no window function
	 * other than NORMAL, and its aggregate SQL function resolves to COUNT. It must also either
	 * have at least one dimension or, with no dimensions, have a non-null SQL function other than
	 * COUNT. Only measures[0] is examined, so callers pass a one-element array per measure.
	 */
	public boolean validate(InsightMeasure[] measures, InsightDimension[] dimensionCols) {
		InsightMeasure measureCol = measures[0];
		Function function = measureCol.getFunction();
		// A missing window function is kept as null so that the next line can treat it the same as
		// NORMAL.
		WindowFunction windowFunction = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;
		boolean noWindow = windowFunction == null || windowFunction.equals(WindowFunction.NORMAL);
		QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(function);
		QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol, sqlMeaFun);
		boolean notPercent = measureCol.getScalarDatatype() != Datatype.PERCENT;
		// With zero dimensions, a measure whose own function is already COUNT is rejected, as is
		// one whose function maps to no SQL function.
		return notPercent &&  (noWindow) && ( dimensionCols.length > 0 || (sqlMeaFun != null && sqlMeaFun != QueryFunction.COUNT) ) && sqlMeaAggFun == QueryFunction.COUNT;
	}

	@Override
	public Insight[] getInsights() throws NLPException {

		// The parent meta is processed first and then the children, all feeding the same set.
		Set<Insight> insights = new HashSet<>();

		InsightMeta insightParentMeta = insightPCMeta.getInsightParentMeta();
		if (!insightParentMeta.isMetaBlackListed()) {
			getInsights(insightParentMeta, insights);
		}

		InsightChildMeta[] insightChildrentMeta = insightPCMeta.getInsightChildrentMeta();
		for (InsightMeta insightChildMeta : insightChildrentMeta) {
			if (!insightChildMeta.isMetaBlackListed()) {
				getInsights(insightChildMeta, insights);
			}
		}

		return insights.toArray(new Insight[insights.size()]);
	}

	/**
	 * Appends to the caller's set in place. An NLPException passes through unchanged, and any
	 * other exception is wrapped as INSIGHT_FAILED, so the caller sees only NLPException.
	 */
	private void getInsights(InsightMeta insightMeta, Set<Insight> insights)
					throws NLPException {
		try {
			InsightMeasure[] measureCols = insightMeta.getMeasures();
			InsightDimension[] dimensionCols = insightMeta.getDimensions();

			for (InsightMeasure measureCol : measureCols) {
				if ( validate(InsightFinderUtil.getInsightMetaArr(measureCol), dimensionCols)) {
					Function rawFunction = measureCol.getFunction();
					List<QueryColumn> queryColList = new ArrayList<>();
					Function function = null;
					// Picks the query function to run: ACTUAL is counted and COUNT is summed. Any
					// other raw function leaves function null, and that measure is skipped even
					// though it passed validate.
					if (rawFunction == Function.ACTUAL) {
						function = Function.COUNT;
					} else if (rawFunction == Function.COUNT) {
						function = Function.SUM;
					}
					if (function != null) {
						// The chosen function goes through getAggMeasureFunction, so the measure's
						// own aggregation rules can still change it before the column is queried.
						QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol, InsightFinderUtil.getSQLFunction(function));
						QueryColumn queryColAvg = new QueryColumn(measureCol, sqlMeaAggFun);
						queryColList.add(queryColAvg);

						QueryColumn[] selectColumns = queryColList.toArray(new QueryColumn[queryColList.size()]);
						Map<String, QueryColumn> dispColVSQueryColumn = SQLUtil.getDispColVSQueryCol(selectColumns);
						InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory
								.getInsightDBAPIInterface(measureCol.isFormulaColumn());
						
						// The query has no group-by, sort or limit, only the meta's own filtering,
						// so a well-formed result is a single total row.
						QueryData queryData = insightDBAPIImpl.getQueryData(selectColumns, null, null, null, null, null, null, dbProp , insightMeta, Boolean.FALSE);
						QueryRowData[] rowDataArr = queryData.getSQLRowData();
						
						// Anything other than exactly one row, including null or empty results,
						// produces no insight for this measure.
						if (rowDataArr != null && rowDataArr.length == 1) {

							QueryRowData rowData = rowDataArr[0];

							// The map was built from a single select column, so this loop runs
							// once per measure.
							for (Map.Entry<String, QueryColumn> entry : dispColVSQueryColumn.entrySet()) {
								String dispCol = entry.getKey();
								QueryColumn queryCol = entry.getValue();
								CellInfo cellInfo = rowData.getData(dispCol);
								String aggValStr = cellInfo.getValue();
								// The text is converted using queryColAvg, which is the same
								// column as queryCol here because only one column was selected.
								Numeric aggVal = InsightSQLiteUtil.getNumericVal(queryColAvg, aggValStr);
								InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup((InsightMeasure) queryCol.getInsightCol(), insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
								Insight insight = InsightNarrator.getCountInsightNarration(queryCol, null, aggVal, insightGroup, dbProp.getInsightConfiguration());
								insights.add(insight);
							}
							
						}
					}

				}

			}
		} catch (NLPException ne) {
			// Rethrown as is so that it is not wrapped a second time by the generic handler below.
			throw ne;
		} catch (Exception e) {
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}

	}

	@Override
	public Boolean isThreadSafe() {
		return true;
	}
	
	@Override
	public String getInsightCategoryLabel() {
		return "AGGREGATE_INSIGHT_CATEGORY";
	}
	
	@Override
	public String getInsightSubCategoryLabel() {
		return "COUNT";
	}

	@Override
	public String getDescriptiveNameForLog() {
		return "AGGREGATE_MEASURE_COUNT";
	}

}
