/*
 * Converts a missing-driver diagnosis into a single narration template. It parses the three
 * figures the insight holds as strings and orders the two dates by the change type. It then fills
 * the text, function, column, number, date-preposition and date slots, and
 * NarrationVizUtil.getInsight renders them for the insight's group. No title or description is
 * produced.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.dataholder.format.Format;
import com.zoho.nlp.dataholder.format.NumberFormat;
import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.insightdata.ZeroCountFilterInsight;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRDate;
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
 * Builds the narration for a missing driver: a value of an explain-by column that has data on only
 * one of the two compared dates. It names the date without data and the value's share of the
 * overall on the date with data (NO_CONTRIBUTION: the target date has none; else the value is new
 * on the target date).
 */
public class ZeroCountFilterNarration implements DiagnosticNarrationVisualization {

	@Override
	public NarrationInsightData getDiagnosticNarrationInsightData(DiagnosticID diagnosticInsightData) throws NLPException {
		ZeroCountFilterInsight insight = (ZeroCountFilterInsight) diagnosticInsightData;
		InsightMeasure measure = insight.getMeasure();
		DiagnosticIOConf insightsOverallConfiguration = (DiagnosticIOConf) insight.getInsightsOverallConfiguration();
		// Only the exact string NO_CONTRIBUTION counts as missing on the target date. Any other
		// change type, null included, is treated as new on the target date.
		boolean missingOnTarget = "NO_CONTRIBUTION".equals(insight.getChangeType());

		InsNRTxt[] insNRTxts = { new InsNRSingleTxt(insight.getKeyInfValue(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE) };
		// A modified axis label leaves null in the single function slot in place of the measure's
		// function.
		InsNRFun[] insNRFuns = { !InsightColumnUtil.isAxisLabelModified(measure) ? new InsNRFun(measure.getFunction(), Boolean.FALSE) : null };
		// col1 is the measure, col2 the target date dimension and col3 the key influencer
		// dimension; the third flag is set on both dimensions.
		InsNRCol[] insNRCols = { new InsNRCol(measure, Boolean.FALSE, Boolean.FALSE), new InsNRCol(insight.getTargetDateDimension(), Boolean.FALSE, Boolean.TRUE),
				new InsNRCol(insight.getKeyInfDimension(), Boolean.FALSE, Boolean.TRUE) };
		// Without a measure format, amounts use two decimals with thousands, millions or billions
		// units. The three figures arrive as strings, so a null makes Double.parseDouble throw
		// NullPointerException and non-numeric text throws NumberFormatException.
		Format numberFormat = measure.getFormat() != null ? measure.getFormat() : new NumberFormat(2, UnitType.THOUSANDS_MILLIONS_BILLIONS);
		// The share gets its own percent format with two decimals; only num2 uses it.
		PercentFormat pc = new PercentFormat();
		pc.setDecimalPoints(2);
		// num1 the value on the date with data, num2 its share of the overall there, num3 that overall.
		InsNRNum[] insNRNums = { new InsNRNum(numberFormat, new GenericDouble(Double.parseDouble(insight.getTargetValue())), InsightNarrationType.NUMBER),
				new InsNRNum(pc, new GenericDouble(Double.parseDouble(insight.getPctOfOverall())), InsightNarrationType.NUMBER),
				new InsNRNum(numberFormat, new GenericDouble(Double.parseDouble(insight.getOverallValue())), InsightNarrationType.NUMBER) };
		// date1 the date without data, date2 the date with data.
		String dateWithout = missingOnTarget ? insight.getTargetDate() : insight.getPrevDate();
		// Example with target date T and previous date P: with NO_CONTRIBUTION, date1 is T and
		// date2 is P; with any other change type, date1 is P and date2 is T.
		String dateWith = missingOnTarget ? insight.getPrevDate() : insight.getTargetDate();
		// Both dates use the same true flag as in TopContributorsOfKeyInfNarration and the target
		// date dimension's function.
		InsNRDate[] insNRDates = { new InsNRDate(true, insightsOverallConfiguration, insight.getTargetDateDimension().getFunction(), dateWithout),
				new InsNRDate(true, insightsOverallConfiguration, insight.getTargetDateDimension().getFunction(), dateWith) };

		// One fixed subcategory covers both directions; the direction shows only through which
		// date fills date1.
		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder("INSIGHT_KEYIF_MISSING", "INSIGHT_SUB_CATEGORY_DEFAULT");
		insightNarrationHolder.setInsightFuns(insNRFuns);
		insightNarrationHolder.setInsightTextVals(insNRTxts);
		insightNarrationHolder.setInsightCols(insNRCols);
		insightNarrationHolder.setInsightNumVals(insNRNums);
		// The date preposition follows the target date dimension's function, the same function
		// used to read both dates.
		insightNarrationHolder.setInsNRDatePreps(new InsNRDatePrep[] { new InsNRDatePrep(insight.getTargetDateDimension().getFunction()) });
		insightNarrationHolder.setInsightDates(insNRDates);
		return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), insight.getInsightGroup(), insightsOverallConfiguration);
	}

	/**
	 * This insight has no separate title or description, so both methods return null.
	 */
	@Override
	public NarrationInsightData getInsightDataTitle(DiagnosticID insightData) throws NLPException {
		return null;
	}

	@Override
	public NarrationInsightData getInsightDataDescription(DiagnosticID insightData) throws NLPException {
		return null;
	}

	@Override
	public String getTimeStatsKey() {
		return "MISSING_CONTRIBUTOR_INSIGHT_NR";
	}
}
