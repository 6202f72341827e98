/*
 * Finds, for each measure, the date periods with the highest and lowest period-over-period growth
 * and narrates them as one insight, but only while the year-over-year insight flag is enabled.
 * getInsights walks the parent, child and formula metas, skipping blacklisted ones. For each
 * measure, validate checks for exactly one date dimension and an allowed aggregate. noOfDates then
 * counts distinct raw date values, and at least three are needed before two growth queries fetch
 * the top and bottom periods whose dates and values feed the narrator.
 */
package com.zoho.nlp.insights.category.singledatecolumn;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteDBAPI;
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
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class TimeOverTimeInsight extends InsightFinder {

	private static final Logger LOGGER = Logger.getLogger(InsightSQLiteDBAPI.class.getName());

	public TimeOverTimeInsight(InsightPCMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightDBAPIImpl, dbProp);
	}

	/**
	 * Only the first entry of measureCols is examined. Any count of date dimensions other than one
	 * rejects the measure. Otherwise the grouped aggregate must be SUM, COUNT, DISTINCT_COUNT,
	 * FORMULA or AVG, with no window function other than NORMAL. FORMULA and AVG are accepted for
	 * any meta here, and percent measures are not excluded.
	 */
	public boolean validate(InsightMeasure[] measureCols, InsightDimension[] dimensionCols) {
		InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols)
				.getFirst();
		if (dateCols.length != 1) {
			return false;
		} // to check if date is present

		InsightMeasure measureCol = measureCols[0];
		QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
		QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
		WindowFunction wf = measureCol.getWindowFunction() != null
				? measureCol.getWindowFunction().getWindowFunctionType()
				: null;
		boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL);

		return noWindow && grpMeaFun != null && (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.COUNT
					|| grpMeaFun == QueryFunction.DISTINCT_COUNT || grpMeaFun == QueryFunction.FORMULA
					|| grpMeaFun == QueryFunction.AVG);
	}

	@Override
	public Insight[] getInsights() throws NLPException {
		List<Insight> insights = new ArrayList<>();

		// With the flag off, an empty array is returned and no query runs.
		if (NLPUtil.isYOYInsightEnabled()) {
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

			for (InsightFormulaMeta insightFormulaMeta : insightPCMeta.getInsightFormulaMetas()) {
				if (!insightFormulaMeta.isMetaBlackListed()) {
					getInsights(insightFormulaMeta, insights);
				}
			}
		}

		return insights.toArray(new Insight[insights.size()]);
	}

	/**
	 * A non-NLPException thrown for any measure is wrapped as INSIGHT_FAILED and ends the loop, so
	 * later measures of this meta are not processed.
	 */
	private void getInsights(InsightMeta insightMeta, List<Insight> insights) throws NLPException {
		try {
			InsightMeasure[] measureCols = insightMeta.getMeasures();
			InsightDimension[] dimensionCols = insightMeta.getDimensions();

			for (int i = 0; i < measureCols.length; i++) {
				InsightMeasure measure = measureCols[i];
				if (validate(InsightFinderUtil.getInsightMetaArr(measure), dimensionCols) == false)
					continue;

				InsightDBAPIFactory.getInsightDBAPIInterface(measure.isFormulaColumn());

				InsightDimension[] dateCols = InsightFinderUtil
						.getDateAndNonDateDimIndeces(dimensionCols).getFirst();
				Object[] maxValues = null;
				Object[] minValues = null;
				InsightDimension dateCol = dateCols[0];
				QueryFunction[] dateFuns = InsightFinderUtil.getDateGrpFunctions(dateCol, null, dbProp, insightMeta);
				int noOfDates = noOfDates(dateCol, insightMeta);
				// The date count depends only on the date column and the meta, not on the measure.
				// When it is below three the method returns, skipping this measure and every
				// remaining one of the meta.
				if (noOfDates < 3) {
					return;
				}
				// The growth column aggregates the measure with the function getAggMeasureFunction
				// derives from SUM, and is grouped by the date buckets from dateFuns.
				QueryColumn measQryCol = new QueryColumn(measure,
						InsightFinderUtil.getAggMeasureFunction(measure, QueryFunction.SUM));
				QueryColumn dateQryCol = new QueryColumn(dateCol, dateFuns);

				// The ascending result is taken as the lowest growth and the descending one as the
				// highest. In each result, index 0 is read as the date and index 1 as the growth
				// value.
				minValues = this.insightDBAPIImpl.getTimeOverTimeGrowth(measQryCol, dateQryCol, 1, Sort.ASCENDING, 2, dbProp,
						insightMeta);
				maxValues = this.insightDBAPIImpl.getTimeOverTimeGrowth(measQryCol, dateQryCol, 1, Sort.DESCENDING, 1, dbProp,
						insightMeta);

				String highGrowthDate = new String(maxValues[0].toString());
				String lowGrowthDate = new String(minValues[0].toString());
				// Growth values are parsed from their string form. A non-numeric value throws
				// NumberFormatException, which the catch below wraps as INSIGHT_FAILED.
				Double highGrowthValue = new Double(maxValues[1].toString());
				Double lowGrowthValue = new Double(minValues[1].toString());

				GenericDouble highGrowthNumeric = new GenericDouble(highGrowthValue);
				GenericDouble lowGrowthNumeric = new GenericDouble(lowGrowthValue);

				highGrowthNumeric.setFormatDigits(2);
				lowGrowthNumeric.setFormatDigits(2);

				InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measure,
						insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(),
						getInsightSubCategoryLabel(), dbProp);
				// The date column's first grouping function, turned back into a Function, is
				// passed to the narrator along with the measure's own function.
				Insight insight = InsightNarrator.getTimeOverTimeInsight(measure, dateCol, highGrowthNumeric,
						lowGrowthNumeric, highGrowthDate, lowGrowthDate, measure.getFunction(),
						InsightFinderUtil.getFunction(dateFuns[0]), insightGroup, null,
						dbProp.getInsightConfiguration());
				insights.add(insight);
			}
		} catch (NLPException ne) {
			throw ne;
		} catch (Exception e) {
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
	}

	@Override
	public Boolean isThreadSafe() {
		return Boolean.TRUE;
	}

	@Override
	public String getInsightCategoryLabel() {
		return SingleDateInsightCategory.INSIGHT_CATEGORY_NAME;
	}

	@Override
	public String getInsightSubCategoryLabel() {
		return "MINMAX";
	}

	@Override
	public String getDescriptiveNameForLog() {
		return "TIME_OVER_TIME";
	}

	/**
	 * Counts distinct raw date values by grouping the date column with ACTUAL and returning the
	 * number of rows; it returns 0 when no data or no rows come back. It queries through a DB API
	 * from the factory for non-formula columns, not through the instance's insightDBAPIImpl. For
	 * example, three rows holding two distinct dates give 2, below the minimum of three.
	 */
	private int noOfDates(InsightColumn dateColumn, InsightMeta insightMeta) throws Exception {
		QueryColumn dateQueryColumn = new QueryColumn(dateColumn, QueryFunction.ACTUAL);
		List<QueryColumn> selectColumns = new ArrayList<>();
		selectColumns.add(dateQueryColumn);
		List<QueryColumn> groupByColumns = new ArrayList<>();
		groupByColumns.add(dateQueryColumn);
		InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(false);
		QueryData countQueryData = insightDBAPIImpl.getQueryData(
				selectColumns.toArray(new QueryColumn[selectColumns.size()]),
				groupByColumns.toArray(new QueryColumn[groupByColumns.size()]), null, null, null, null, null, dbProp,
				insightMeta, Boolean.FALSE);
		if (countQueryData != null) {
			QueryRowData[] rowData = countQueryData.getSQLRowData();
			if (rowData != null) {
				return rowData.length;
			}
		}
		return 0;
	}
}
