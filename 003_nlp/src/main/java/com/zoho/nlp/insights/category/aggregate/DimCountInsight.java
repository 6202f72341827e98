/*
 * Produces a count insight for each eligible dimension of the parent meta that has more than one
 * distinct value. validate picks dimensions of plain, org, enum, email or URL column type used
 * with the ACTUAL function. getInsights then runs one single-column distinct-count query per such
 * dimension on the non-formula DB API and narrates the result. Child metas are not examined, and a
 * blacklisted parent yields an empty array.
 */
package com.zoho.nlp.insights.category.aggregate;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.dataholder.CellInfo;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.SQLUtil;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.db.meta.InsightPCMeta;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DimCountInsight extends InsightFinder {

	DimCountInsight(InsightPCMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightDBAPIImpl, dbProp);
	}

	/**
	 * Null dimensions, dimensions with any function other than ACTUAL, and column types outside
	 * the five listed are all rejected.
	 */
	public boolean validate(InsightDimension dim) {

		if (dim != null) {

			Function function = dim.getFunction();
			ColumnType columnType = dim.getColumnType();

			if ((columnType == ColumnType.PLAIN || columnType == ColumnType.ORG || columnType == ColumnType.ENUM || columnType == ColumnType.EMAIL || columnType == ColumnType.URL) && function == Function.ACTUAL) {

				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}

	@Override
	public Insight[] getInsights() throws NLPException {

		// The LinkedHashSet keeps insights in dimension order while collapsing equal ones.
		Set<Insight> insights = new LinkedHashSet<>();
		InsightMeta insightParentMeta = insightPCMeta.getInsightParentMeta();

		if (!insightParentMeta.isMetaBlackListed()){

			getInsights(insightParentMeta, insights);
		}

		return insights.toArray(new Insight[insights.size()]);
	}

	private void getInsights(InsightMeta insightMeta, Set<Insight> insights) throws NLPException {

		try {

			InsightDimension[] dimensionCols = insightMeta.getDimensions();

			for (InsightDimension dim : dimensionCols) {

				if (validate(dim)) {

					List<QueryColumn> queryColList = new ArrayList<>();
					// The count function is fixed, and the SQL aggregate for it is derived per
					// dimension, so the query asks for the number of distinct values in that
					// column.
					Function function = Function.DISTINCT_COUNT;

					if (function != null) {

						QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(dim, InsightFinderUtil.getSQLFunction(function));
						QueryColumn queryColAvg = new QueryColumn(dim, sqlMeaAggFun);
						queryColList.add(queryColAvg);

						QueryColumn[] selectColumns = queryColList.toArray(new QueryColumn[queryColList.size()]);
						Map<String, QueryColumn> dispColVSQueryColumn = SQLUtil.getDispColVSQueryCol(selectColumns);

						// Passing false selects the non-formula DB API, and the query gets null
						// for its filter, grouping and sort arguments.
						InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(false);
						QueryData queryData = insightDBAPIImpl.getQueryData(selectColumns, null, null, null, null, null, null, dbProp, insightMeta, Boolean.FALSE);
						QueryRowData[] rowDataArr = queryData.getSQLRowData();

						// Only a single-row result is used; a null or empty result produces no
						// insight for this dimension.
						if (rowDataArr != null && rowDataArr.length == 1) {

							QueryRowData rowData = rowDataArr[0];

							for (@SuppressWarnings("rawtypes")Iterator iterator = dispColVSQueryColumn.entrySet().iterator(); iterator.hasNext();) {

								@SuppressWarnings("unchecked")Map.Entry<String, QueryColumn> entry = (Map.Entry<String, QueryColumn>) iterator.next();
								String dispCol = entry.getKey();
								QueryColumn queryCol = entry.getValue();

								CellInfo cellInfo = rowData.getData(dispCol);
								String aggValStr = cellInfo.getValue();

								Numeric aggVal = InsightSQLiteUtil.getNumericVal(queryColAvg, aggValStr);

								// Counts of zero or one are skipped. For example, a column whose
								// rows all hold the same value counts 1 and produces nothing,
								// while a column with 5 distinct values produces one insight.
								if (aggVal.toLong() > 1) {

									// The group is built from the query column's dimension
									// together with the meta's criteria and this finder's category
									// and subcategory labels.
									InsightGroup insightGroup = new InsightsNarrationEngine().getDimensionInsightGroup((InsightDimension) queryCol.getInsightCol(), insightMeta.getCriteria(), insightMeta, this.getInsightCategoryLabel(), this.getInsightSubCategoryLabel(), this.dbProp);
									Insight insight = InsightNarrator.getCountInsightNarration(queryCol, null, aggVal, insightGroup, this.dbProp.getInsightConfiguration());
									insights.add(insight);
								}
							}
						}
					}
				}
			}
		} catch (NLPException ne) {

			throw ne;
		} catch (Exception e) {

			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
	}

	@Override
	public Boolean isThreadSafe(){

		return Boolean.TRUE;
	}

	@Override
	public String getInsightCategoryLabel() {

		return AggregateInsightCategory.INSIGHT_CATEGORY_NAME;
	}

	@Override
	public String getInsightSubCategoryLabel() {

		return "COUNT";
	}

	@Override
	public String getDescriptiveNameForLog() {

		return "AGGREGATE_DIMENSION_COUNT";
	}
}
