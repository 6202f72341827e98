/*
 * Flags a measure as low-variance when its coefficient of variation is at or below 15 percent.
 * getInsights walks the parent meta and then each child meta that is not blacklisted. For each
 * measure that validate accepts, it runs two single-row queries, one for the standard deviation
 * and one for the mean, and divides them. It then narrates the percentage against the lone
 * non-date dimension. Insights from the parent and the children go into one list, parent first.
 */
package com.zoho.nlp.insights.category.singlenondatecolumn;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.meta.InsightChildMeta;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.db.meta.InsightPCMeta;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * When the coefficient of variation (in percent) is at most THRESHOLD_LOW_VARIANCE_PERCENTAGE, the data are said to be low-variance data
 * The smaller value of the coefficient of variation indicates a lower dispersion of data points around the mean, and a higher value indicates a higher dispersion around the mean.
 */
public class LowVarianceInsight extends InsightFinder {
	/**
	 * Upper bound in percent, and the check is inclusive: a ratio of exactly 15.0 still yields an
	 * insight.
	 */
	private static final Double THRESHOLD_LOW_VARIANCE_PERCENTAGE = 15.0D;
	
	LowVarianceInsight(InsightPCMeta insightPCMeta,
			InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightDBAPIImpl, dbProp);
	}
	
	/**
	 * Accepts a measure only when it has no window function or a NORMAL one, the dimensions hold
	 * exactly one non-date column, and its aggregate function resolves to SUM, COUNT or
	 * DISTINCT_COUNT. getInsights depends on that single non-date column when it reads
	 * nonDateCols[0].
	 */
	private boolean validate(InsightMeasure measureCol, InsightDimension[] dimensionCols) {
		InsightDimension[] nonDateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getSecond();
		Function function = measureCol.getFunction();
		WindowFunction wf = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;
		boolean noWindow = (wf == null || wf.equals(WindowFunction.NORMAL));
		QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(function);
		QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol, sqlMeaFun); 
		return noWindow && nonDateCols.length == 1 && (sqlMeaAggFun == QueryFunction.SUM ||sqlMeaAggFun == QueryFunction.COUNT || sqlMeaAggFun == QueryFunction.DISTINCT_COUNT);
	}

	@Override
	public Insight[] getInsights() throws NLPException {
		List<Insight> insights = new ArrayList<>();
				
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

	@Override
	public Boolean isThreadSafe() {
		return Boolean.TRUE;
	}
	
	/**
	 * Any exception, including an NLPException from a query, is wrapped as INSIGHT_FAILED. One
	 * failing measure therefore stops the rest of this meta and every later meta in the call.
	 */
	private void getInsights(InsightMeta insightMeta, List<Insight> insights) throws NLPException {
		try {
			InsightMeasure[] measureCols = insightMeta.getMeasures();
			InsightDimension[] dimensionCols = insightMeta.getDimensions();
			for (InsightMeasure measureCol : measureCols) {
				if (validate(measureCol, dimensionCols)) {
					InsightDimension[] nonDateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getSecond();
					// The deviation passes STANDARD_DEVIATION through getAggMeasureFunction, the
					// same mapping that validate applies. A formula measure gets its own DB API
					// from the factory.
					QueryColumn measureQueryColumn = new QueryColumn(measureCol, InsightFinderUtil.getAggMeasureFunction(measureCol, QueryFunction.STANDARD_DEVIATION));
					QueryColumn[] selectColumns = new QueryColumn[] { measureQueryColumn };
					InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measureCol.isFormulaColumn());
					QueryData stdDeviationdata = insightDBAPIImpl.getQueryData(selectColumns, null, null, null, null, null, null, dbProp, insightMeta, false);
					Double standardDeviation = getValue(stdDeviationdata, measureQueryColumn);
					
					// The mean uses plain AVG rather than getAggMeasureFunction, with the same API
					// and meta as the deviation query.
					QueryColumn measureMeanQueryColumn = new QueryColumn(measureCol, QueryFunction.AVG);
					selectColumns = new QueryColumn[] { measureMeanQueryColumn };
					QueryData meanData = insightDBAPIImpl.getQueryData(selectColumns, null, null, null, null, null, null, dbProp, insightMeta, false);
					Double mean = getValue(meanData, measureMeanQueryColumn);
					
					// Example: a deviation of 12 and a mean of 80 give 0.15 * 100 = 15.0, which
					// passes; a deviation of 10 and a mean of -40 give 25.0, which fails. A zero
					// mean yields Infinity or NaN, and both fail the <= test. If either query
					// returns anything other than one row, getValue gives null, unboxing here
					// throws, and the catch turns it into INSIGHT_FAILED.
					Double coefficientOfVariationPercent = Math.abs(standardDeviation/mean) * 100;
					if (coefficientOfVariationPercent <= THRESHOLD_LOW_VARIANCE_PERCENTAGE) {
						// The narrated percentage is wrapped with its format digits set to 2.
						GenericDouble roundOffPCT = new GenericDouble(coefficientOfVariationPercent);
						roundOffPCT.setFormatDigits(2);
						InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measureCol,
								insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(),
								getInsightSubCategoryLabel(), dbProp);
						Insight insight = InsightNarrator.getLowVarianceInsight(measureCol, nonDateCols[0], roundOffPCT, insightGroup, dbProp.getInsightConfiguration());
						insights.add(insight);
					}
				}
			}

		} catch (Exception e) {
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
	}
	
	/**
	 * Reads the one cell stored under the column's DB alias and parses it as a double. Any row
	 * count other than one returns null, and a non-numeric cell makes parseDouble throw.
	 */
	private Double getValue(QueryData queryData, QueryColumn column) {
		QueryRowData[] queryRowData = queryData.getSQLRowData();
		if (queryRowData.length == 1) {
			Double value = Double.parseDouble(queryRowData[0].getData(column.getDBAliasColName()).getValue());
			return value;
		}
		return null;
	}
	
	@Override
	public String getInsightCategoryLabel() {
		return SingleNonDateInsightCategory.INSIGHT_CATEGORY_NAME;
	}

	@Override
	public String getInsightSubCategoryLabel() {
		return "VARIANCE";
	}

	@Override
	public String getDescriptiveNameForLog() {
		return "LOW_VARIANCE_SINGLE_DIMENSION";
	}
}
