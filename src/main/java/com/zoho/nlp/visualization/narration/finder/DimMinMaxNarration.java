/*
 * Narrates which dimension values hold the lowest and highest measure values, their amounts, and
 * the percent gap between them. It reads the CategoryPeakValley, converts min and max with the
 * measure's column type, computes the change with GenericArithmeticUtil.changeInPercent, and fills
 * a holder with the default sub-category. Null is returned for missing values, empty category
 * lists, or a change that is null, NaN or infinite.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.computationengine.CategoryPeakValley;
import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.DimMinMaxInsight;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRFun;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.InsNRSingleTxt;
import com.zoho.nlp.insights.narration.InsNRTxt;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

/**
 * Narrates the values of a dimension where a measure is lowest and highest, and how far apart they
 * are in percent.
 */
public class DimMinMaxNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		DimMinMaxInsight dimMinMaxInsight = (DimMinMaxInsight) insightData;
		CategoryPeakValley peakValley = dimMinMaxInsight.getPeakValley();
		if (peakValley == null || peakValley.getMinValue() == null || peakValley.getMaxValue() == null || peakValley.getMinCategories() == null
				|| peakValley.getMinCategories().isEmpty() || peakValley.getMaxCategories() == null || peakValley.getMaxCategories().isEmpty()) {
			return null;
		}
		InsightMeasure measure = dimMinMaxInsight.getMeasure();
		InsightDimension dimension = dimMinMaxInsight.getDimension();
		Numeric minValue = InsightSQLiteUtil.getNumericVal(measure.getColumnType(), peakValley.getMinValue());
		Numeric maxValue = InsightSQLiteUtil.getNumericVal(measure.getColumnType(), peakValley.getMaxValue());
		// How much higher the highest value is than the lowest, in percent.
		Double diffPct = GenericArithmeticUtil.changeInPercent(minValue, maxValue);
		// Rejecting NaN and infinity keeps a non-finite number out of the text; the whole
		// narration is dropped instead.
		if (diffPct == null || diffPct.isNaN() || diffPct.isInfinite()) {
			return null;
		}
		PercentFormat percentFormat = new PercentFormat();
		percentFormat.setDecimalPoints(2);
		// get(0) takes the first listed category, so when several tie, for example two values
		// sharing the minimum, only the first is named. The two trailing flags are false, true for
		// both names.
		InsNRSingleTxt minCategory = new InsNRSingleTxt(peakValley.getMinCategories().get(0), InsightNarrationType.KEY_TEXT_VALUE, false, true);
		// Both category names carry the dimension's meta as their alternate token.
		minCategory.setAltToken(dimension.getMetaAsAltToken());
		InsNRSingleTxt maxCategory = new InsNRSingleTxt(peakValley.getMaxCategories().get(0), InsightNarrationType.KEY_TEXT_VALUE, false, true);
		maxCategory.setAltToken(dimension.getMetaAsAltToken());
		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder("INSIGHT_ONLY_ONE_NONDATE_CAT", "INSIGHT_SUB_CATEGORY_DEFAULT");
		// The measure column gets true; the dimension gets FALSE then TRUE.
		insightNarrationHolder.setInsightCols(new InsNRCol[] { new InsNRCol(measure, true), new InsNRCol(dimension, Boolean.FALSE, Boolean.TRUE) });
		insightNarrationHolder.setInsightFuns(new InsNRFun[] { new InsNRFun(measure.getFunction(), false) });
		// Numbers are ordered min, max, then gap, matching the text values min then max. Min is
		// typed negative, max positive, and the gap plain with two decimals.
		insightNarrationHolder.setInsightNumVals(new InsNRNum[] { new InsNRNum(measure.getFormat(), minValue, InsightNarrationType.NEGATIVE_NUMBER),
				new InsNRNum(measure.getFormat(), maxValue, InsightNarrationType.POSITIVE_NUMBER),
				new InsNRNum(percentFormat, new GenericDouble(diffPct), InsightNarrationType.NUMBER) });
		insightNarrationHolder.setInsightTextVals(new InsNRTxt[] { minCategory, maxCategory });
		return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), dimMinMaxInsight.getInsightGroup(),
				dimMinMaxInsight.getInsightsOverallConfiguration());
	}

	@Override
	public String getTimeStatsKey() {
		// Constant key for this type; ExplainDataNarration builds its own key by prefixing keys
		// like this one.
		return "DIM_MIN_MAX_INSIGHT_NR";
	}

}
