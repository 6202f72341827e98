/*
 * Builds a variance insight that compares the standard deviations of exactly two summed measures.
 * For the parent meta and each non-blacklisted child, validate must count exactly two measures
 * that aggregate to SUM, have no window function or a NORMAL one, and are not percentages. It also
 * requires either that the meta has dimensions or that the measure's own SQL function is something
 * other than SUM. getValidMeasures then reapplies only the dimension and SUM rules, and its set
 * must also hold two measures. Those two are queried for standard deviation and narrated only when
 * both use the DIMENSION function.
 */
package com.zoho.nlp.insights.category.aggregate;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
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

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

public class MeasuresStandardDeviationInsight extends InsightFinder {

	private static final Logger LOGGER = Logger.getLogger(MeasuresStandardDeviationInsight.class.getName());

	MeasuresStandardDeviationInsight(InsightPCMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightDBAPIImpl, dbProp);
	}

	@Override
	public Insight[] getInsights() throws NLPException {
		// A HashSet drops duplicate insights, but the order of the returned array is unspecified.
		Set<Insight> insights = new HashSet<Insight>();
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
	 * Every exception, NLPException included, is wrapped here as INSIGHT_FAILED, so an inner
	 * NLPException arrives as the cause.
	 */
	private void getInsights(InsightMeta insightMetaData, Set<Insight> insights) throws NLPException {
		try {
			InsightMeasure[] measureCols = insightMetaData.getMeasures();
			InsightDimension[] dimensionCols = insightMetaData.getDimensions();

			if (validate(measureCols, dimensionCols)) {
				Set<InsightMeasure> sumInsightColsSet = getValidMeasures(measureCols, dimensionCols, dbProp);
				// getValidMeasures skips the window and percent checks, so it can return more than
				// two measures even after validate passed. Example: two summed measures plus a
				// summed percent measure give a count of two in validate but three here, and no
				// insight is produced.
				if(sumInsightColsSet.size()==2){
				// Because the source is a HashSet, which measure is first and which is second does
				// not follow input order.
				InsightMeasure[] sumInsightColsArr = sumInsightColsSet.toArray(new InsightMeasure[sumInsightColsSet.size()]);
				InsightMeasure firstMeasureCol = sumInsightColsArr[0];
				InsightMeasure secondMeasureCol = sumInsightColsArr[1];
				handleStdDevInsight(insights, firstMeasureCol, secondMeasureCol, dbProp, insightMetaData);
				}
			}
		}
		catch (Exception e) {
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
	}

	/**
	 * Example: with no dimension columns, a measure whose SQL function is SUM fails the middle
	 * test even though it aggregates to SUM. With one dimension column, the same measure passes
	 * it. A measure array with three or more qualifying measures returns false.
	 */
	public static boolean validate(InsightMeasure[] measureCols, InsightDimension[] dimensionCols) {
		int sumMeasureColCount = 0;
		for (InsightMeasure measureCol : measureCols) {
			com.zoho.nlp.function.Function function = measureCol.getFunction();
			com.zoho.nlp.function.WindowFunction windowFunction = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;
			QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(function);
			QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol,sqlMeaFun);
			boolean notPercent = measureCol.getScalarDatatype() != Datatype.PERCENT;
			if ((windowFunction == null || windowFunction.equals(WindowFunction.NORMAL)) && notPercent && (dimensionCols.length > 0 || (sqlMeaFun != null && sqlMeaFun != QueryFunction.SUM)) && sqlMeaAggFun == QueryFunction.SUM) {
				sumMeasureColCount++;
			}
		}
		return sumMeasureColCount == 2;
	}

	private void handleStdDevInsight(Set<Insight> insights, InsightMeasure firstMeaCol, InsightMeasure secondMeaCol, DBProp dbProp, InsightMeta insightMeta) throws NLPException {
		try {
			com.zoho.nlp.function.Function firstMeaFun = firstMeaCol.getFunction();
			com.zoho.nlp.function.Function secondMeaFun = secondMeaCol.getFunction();
			// If either measure uses a function other than DIMENSION, the method returns without
			// adding anything and without raising an error.
			if (firstMeaFun != null && secondMeaFun != null && firstMeaFun == com.zoho.nlp.function.Function.DIMENSION && secondMeaFun == com.zoho.nlp.function.Function.DIMENSION) {
				InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(false);
				// Each standard deviation is queried from the measure wrapped with the ACTUAL
				// function, one database call per measure.
				QueryColumn firstMeaQryCol = new QueryColumn(firstMeaCol, QueryFunction.ACTUAL);
				Double firstMeaStdDev = insightDBAPIImpl.getStdDev(firstMeaQryCol, dbProp, insightMeta, false);
				QueryColumn secondMeaQryCol = new QueryColumn(secondMeaCol, QueryFunction.ACTUAL);
				Double secondMeaStdDev = insightDBAPIImpl.getStdDev(secondMeaQryCol, dbProp, insightMeta, false);
				InsightGroup insightGroup = new InsightsNarrationEngine().getCommonInsightGroup(insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
				Insight insight = InsightNarrator.getStdDevInsightNarration(firstMeaCol, firstMeaStdDev, secondMeaCol, secondMeaStdDev, insightGroup, dbProp.getInsightConfiguration());
				insights.add(insight);
			}
		}
		catch (NLPException ne) {
			throw ne;
		}
		catch (Exception e) {
			// Non-NLP failures are wrapped with a message naming the standard deviation step;
			// NLPException is rethrown unchanged above.
			NLPException ne = new NLPException(InsightExceptions.INSIGHT_FAILED, e, "Exception occured while handling standard deviation insights");
			throw ne;
		}

	}
	@Override
	public Boolean isThreadSafe() {
		return true;
	}

	/**
	 * A measure is kept when it aggregates to SUM and either the meta has dimensions or its SQL
	 * function is non-null and not SUM. The result is compared with a size of two by the caller.
	 */
	private Set<InsightMeasure> getValidMeasures(InsightMeasure[] measureCols, InsightDimension[] dimensionCols, DBProp dbProp) {
		Set<InsightMeasure> measureList = new HashSet<InsightMeasure>();
		for (InsightMeasure measureCol : measureCols) {
			com.zoho.nlp.function.Function function = measureCol.getFunction();
			QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(function);
			QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol,sqlMeaFun);
			if ((dimensionCols.length > 0 || (sqlMeaFun != null && sqlMeaFun != QueryFunction.SUM)) && sqlMeaAggFun == QueryFunction.SUM) {
				measureList.add(measureCol);
			}
		}
		return measureList;
	}

	@Override
	public String getInsightCategoryLabel() {
		return "AGGREGATE_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel() {
		return "VARIANCE";
	}
	
	
	@Override
	public String getDescriptiveNameForLog(){
		return "AGGREGATE_MEASURE_STANDARD_DEVIATION";
	}

}
