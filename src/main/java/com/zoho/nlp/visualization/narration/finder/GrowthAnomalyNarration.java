/*
 * Builds diagnostic narration for a key influencer value whose growth is anomalous. The insight
 * carries its numbers as strings, which are parsed to doubles. The sign of the target-period
 * growth picks both the holder's subcategory and how the growth number is marked. The holder gets
 * texts, a function, columns, numbers and three date entries that all share the date column's
 * function, and is passed to NarrationVizUtil.getInsight. The title and description hooks return
 * null.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.dataholder.format.Format;
import com.zoho.nlp.dataholder.format.NumberFormat;
import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.diagnostic.insightdata.MeasureGrowthAnomalyInsight;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRDate;
import com.zoho.nlp.insights.narration.InsNRDateFun;
import com.zoho.nlp.insights.narration.InsNRDatePrep;
import com.zoho.nlp.insights.narration.InsNRFun;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.InsNRSingleTxt;
import com.zoho.nlp.insights.narration.InsNRTxt;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.insights.unit.UnitType;
import com.zoho.nlp.visualization.narration.DiagnosticNarrationVisualization;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

/**
 * Narrates a key influencer value whose growth over the period before the target lies outside its
 * usual range: its value on both periods, its growth, and its average growth over the other
 * periods (growth or decline by the sign of its growth).
 */
public class GrowthAnomalyNarration implements DiagnosticNarrationVisualization {

	@Override
	public NarrationInsightData getDiagnosticNarrationInsightData(DiagnosticID diagnosticInsightData) throws NLPException {
		// The caller must pass a MeasureGrowthAnomalyInsight, or this cast throws.
		MeasureGrowthAnomalyInsight insight = (MeasureGrowthAnomalyInsight) diagnosticInsightData;
		InsightMeasure measure = insight.getMeasure();
		// The configuration must be a DiagnosticIOConf. The same object feeds the date entry and
		// the final getInsight call.
		DiagnosticIOConf insightsOverallConfiguration = (DiagnosticIOConf) insight.getInsightsOverallConfiguration();
		// Double.parseDouble throws NumberFormatException on a non-numeric string and
		// NullPointerException on null, so both growth strings must be present and numeric; for
		// example "12.5" becomes 12.5.
		double growth = Double.parseDouble(insight.getGrowthForTargetDate());
		double otherAverageGrowth = Double.parseDouble(insight.getOtherAverageGrowth());
		// When the measure has no format, a number format with two decimals and thousand, million
		// or billion units is used for both period values.
		Format numberFormat = measure.getFormat() != null ? measure.getFormat() : new NumberFormat(2, UnitType.THOUSANDS_MILLIONS_BILLIONS);
		// One percent format with two decimals is shared by the growth and the average growth.
		PercentFormat pc = new PercentFormat();
		pc.setDecimalPoints(2);

		InsNRTxt[] insNRTxts = { new InsNRSingleTxt(insight.getKeyInfValue(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE) };
		// The array always has one slot, which holds null when the measure's axis label was
		// modified, so the measure's function is not named in that case.
		InsNRFun[] insNRFuns = { !InsightColumnUtil.isAxisLabelModified(measure) ? new InsNRFun(measure.getFunction(), Boolean.FALSE) : null };
		// The order is the measure first, then the key influencer dimension.
		InsNRCol[] insNRCols = { new InsNRCol(measure, Boolean.FALSE, Boolean.FALSE), new InsNRCol(insight.getKeyInfDimension(), Boolean.FALSE, Boolean.TRUE) };
		// num1 the value on the target period, num2 on the period before, num3 the growth, num4 the average growth of the other periods.
		InsNRNum[] insNRNums = { new InsNRNum(numberFormat, new GenericDouble(Double.parseDouble(insight.getMeasValForTargetDate())), InsightNarrationType.NUMBER),
				new InsNRNum(numberFormat, new GenericDouble(Double.parseDouble(insight.getMeasValForPrevDate())), InsightNarrationType.NUMBER),
				new InsNRNum(pc, new GenericDouble(growth), growth > 0 ? InsightNarrationType.POSITIVE_NUMBER : InsightNarrationType.NEGATIVE_NUMBER),
				new InsNRNum(pc, new GenericDouble(otherAverageGrowth), otherAverageGrowth > 0 ? InsightNarrationType.POSITIVE_NUMBER : InsightNarrationType.NEGATIVE_NUMBER) };
		// This one function drives the date prep, the target date and the date-function entries
		// below.
		Function dateFunction = insight.getDateCol().getFunction();

		// A growth of exactly 0.0 is not above zero, so it takes the decline subcategory and the
		// NEGATIVE_NUMBER marking, just like -3.2 would.
		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder("INSIGHT_KEYIF_GROWTH_ANOMALY", growth > 0 ? "INSIGHT_KEY_INF_CAT_GROWTH" : "INSIGHT_KEY_INF_CAT_DECLINE");
		insightNarrationHolder.setInsightFuns(insNRFuns);
		insightNarrationHolder.setInsightTextVals(insNRTxts);
		insightNarrationHolder.setInsightCols(insNRCols);
		insightNarrationHolder.setInsightNumVals(insNRNums);
		insightNarrationHolder.setInsNRDatePreps(new InsNRDatePrep[] { new InsNRDatePrep(dateFunction) });
		// Only the target date is given as a date; the earlier period appears only through its
		// measure value.
		insightNarrationHolder.setInsightDates(new InsNRDate[] { new InsNRDate(true, insightsOverallConfiguration, dateFunction, insight.getTargetDate()) });
		insightNarrationHolder.setInsightDateFuns(new InsNRDateFun[] { new InsNRDateFun(dateFunction, true) });
		return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), insight.getInsightGroup(), insightsOverallConfiguration);
	}

	/**
	 * No title is produced for this insight.
	 */
	@Override
	public NarrationInsightData getInsightDataTitle(DiagnosticID insightData) throws NLPException {
		return null;
	}

	/**
	 * No description is produced for this insight.
	 */
	@Override
	public NarrationInsightData getInsightDataDescription(DiagnosticID insightData) throws NLPException {
		return null;
	}

	@Override
	public String getTimeStatsKey() {
		return "GROWTH_ANOMALY_KEY_INF_INSIGHT_NR";
	}
}
