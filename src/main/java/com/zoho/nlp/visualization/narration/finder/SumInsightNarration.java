/*
 * Turns a grand-total insight into narration arguments. The insight group's label picks the case,
 * the aggregate's sum is the only number, and the measure function is the only function. A missing
 * aggregate, a missing sum, or a measure function other than SUM or FORMULA yields null before
 * anything is built. The holder under INSIGHT_SUM_CAT then goes to NarrationVizUtil.getInsight
 * with the insight's group and configuration.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.computationengine.Aggregate;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.SumInsight;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRDate;
import com.zoho.nlp.insights.narration.InsNRFun;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Narrates the grand total of a measure: alone (CASE1), across a non-date dimension (CASE2) or over
 * the date range of a date dimension (CASE3), the same cases as the insight label.
 */
public class SumInsightNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		SumInsight sumInsight = (SumInsight) insightData;
		InsightMeasure measure = sumInsight.getMeasure();
		Aggregate aggregate = sumInsight.getAggregate();
		Function measureFunction = measure.getFunction();
		// Only a SUM or FORMULA measure has a grand total to tell.
		if (aggregate == null || aggregate.getSum() == null || (measureFunction != Function.SUM && measureFunction != Function.FORMULA)) {
			return null;
		}
		// Any label other than CASE2 or CASE3 falls through with just the measure column and an
		// empty date array.
		String insightSubCategory = sumInsight.getInsightGroup().getInsightLabel();
		InsightDimension dimension = sumInsight.getDimension();
		List<InsNRCol> insNRCols = new ArrayList<InsNRCol>();
		insNRCols.add(new InsNRCol(measure));
		List<InsNRDate> insNRDates = new ArrayList<InsNRDate>();
		if ("INSIGHT_SUM_CASE2_SC".equals(insightSubCategory)) {
			// CASE2 needs a dimension on the insight, and so does CASE3, for the function that
			// formats its dates.
			insNRCols.add(new InsNRCol(dimension));
		} else if ("INSIGHT_SUM_CASE3_SC".equals(insightSubCategory)) {
			// Start date first, end date second.
			insNRDates.add(new InsNRDate(true, sumInsight.getInsightsOverallConfiguration(), dimension.getFunction(), aggregate.getRange().getFirst()));
			// CASE3 needs the aggregate's range to be present, and both of its ends are formatted
			// with the dimension's function and the insight's configuration.
			insNRDates.add(new InsNRDate(true, sumInsight.getInsightsOverallConfiguration(), dimension.getFunction(), aggregate.getRange().getSecond()));
		}
		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder("INSIGHT_SUM_CAT", insightSubCategory);
		// By this point the function can only be SUM or FORMULA, and it always carries the TRUE
		// flag.
		insightNarrationHolder.setInsightFuns(new InsNRFun[] { new InsNRFun(measureFunction, Boolean.TRUE) });
		insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
		insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
		// The sum is wrapped as a GenericDouble and shown in the measure's own format.
		insightNarrationHolder.setInsightNumVals(new InsNRNum[] { new InsNRNum(measure.getFormat(), new GenericDouble(aggregate.getSum()), InsightNarrationType.NUMBER) });
		return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), sumInsight.getInsightGroup(), sumInsight.getInsightsOverallConfiguration());
	}

	@Override
	public String getTimeStatsKey() {
		return "SUM_INSIGHT_NR";
	}

}
