/*
 * Turns a diagnostic insight about a key influencer's change between a target date and the
 * previous date into a narration. The interface method casts the insight, reads its measure,
 * dimensions, dates and string-encoded figures, and passes them to a static builder. The builder
 * parses the figures and wraps each one as a narration part: text, function, columns, numbers, a
 * date preposition and dates. It picks a category and sub-category from the change category, the
 * measure's function and the sign of the percentage change. It then gives the filled holder to
 * NarrationVizUtil.getInsight.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.dataholder.format.NumberFormat;
import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.insightdata.KeyIFChangeOverPreviousDateInsight;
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

import java.util.ArrayList;
import java.util.List;

public class KeyIFChangeOverPreviousDateNarration implements DiagnosticNarrationVisualization{

	@Override
	public NarrationInsightData getDiagnosticNarrationInsightData(DiagnosticID diagnosticInsightData) throws NLPException {
		// The cast throws ClassCastException for any other DiagnosticID subtype, so this
		// visualization can only be given KeyIFChangeOverPreviousDateInsight data.
		KeyIFChangeOverPreviousDateInsight keyIFChangeOverPreviousDateInsight	=	(KeyIFChangeOverPreviousDateInsight)diagnosticInsightData;
		
		InsightMeasure measure																		=	keyIFChangeOverPreviousDateInsight.getMeasure();
		InsightDimension targetDateDimension 														= 	keyIFChangeOverPreviousDateInsight.getTargetDateDimension();
		InsightDimension keyInfDimension 															= 	keyIFChangeOverPreviousDateInsight.getKeyInfDimension();
		InsightMeasure targetKeyInfMeasure															=	keyIFChangeOverPreviousDateInsight.getTargetKeyInfMeasure();
		String contForTargetDate																	=	keyIFChangeOverPreviousDateInsight.getContForTargetDate();
		String contForPrevDate																		=	keyIFChangeOverPreviousDateInsight.getContForPrevDate();
		String pctChange																			=	keyIFChangeOverPreviousDateInsight.getPctChange();
		String targetValueChange																	=	keyIFChangeOverPreviousDateInsight.getTargetChange();
		String overallChange																		=	keyIFChangeOverPreviousDateInsight.getOverallChange();
		String impactPercentage																		=	keyIFChangeOverPreviousDateInsight.getImpactPercentage();
		String targetDate																			=	keyIFChangeOverPreviousDateInsight.getTargetDate();
		String prevDate																				=	keyIFChangeOverPreviousDateInsight.getPrevDate();
		String keyInfValue																			=	keyIFChangeOverPreviousDateInsight.getKeyInfValue();

		// The configuration is cast the same way and is used later both to render the two dates
		// and to build the final insight.
		DiagnosticIOConf	insightsOverallConfiguration											=	(DiagnosticIOConf)keyIFChangeOverPreviousDateInsight.getInsightsOverallConfiguration();
		// A fresh empty list is passed, so this path adds no extra info holders to the builder.
		List<InsightNarrationHolder> infoHolder															=	new ArrayList<>();
		return getKeyIFChangeOverPreviousDateNarration(measure, targetKeyInfMeasure,targetDateDimension, keyInfDimension, contForTargetDate, contForPrevDate,
				 targetValueChange, overallChange, pctChange, impactPercentage, targetDate, prevDate,keyInfValue,insightsOverallConfiguration, keyIFChangeOverPreviousDateInsight.getChangeCategory(),keyIFChangeOverPreviousDateInsight.getInsightGroup(),infoHolder);
	}

	
	/**
	 * No separate title is produced here, and callers receive null.
	 */
	@Override
	public NarrationInsightData getInsightDataTitle(DiagnosticID insightData) throws NLPException {
		return null;
	}


	/**
	 * Likewise no separate description is built, and the result is null.
	 */
	@Override
	public NarrationInsightData getInsightDataDescription(DiagnosticID insightData) throws NLPException {
		return null;
	}
	
	@Override
	public String getTimeStatsKey() {
		return "CHANGE_OVER_PREVIOUS_DATE_KEY_INF_INSIGHT_NR";
	}

	/**
	 * All six figures arrive as strings and are parsed with Double.parseDouble, so a null or
	 * non-numeric contForTargetDate, contForPrevDate, targetValueChange, overallChange, pctChange
	 * or impactPercentage throws before any holder is built. The measure and the
	 * targetDateDimension are dereferenced without checks.
	 */
	private static NarrationInsightData getKeyIFChangeOverPreviousDateNarration(InsightMeasure measure, InsightMeasure targetKeyInfMeasure, InsightDimension targetDateDimension, InsightDimension keyInfDimension, String contForTargetDate, String contForPrevDate, String targetValueChange, String overallChange, String pctChange, String impactPercentage, String targetDate, String prevDate, String keyInfValue, DiagnosticIOConf insightsOverallConfiguration, String changeCat, InsightGroup insightGroup,List<InsightNarrationHolder> infoHolders ) throws NLPException {
		// Any non-null change category, whatever its value, selects the count-change category;
		// only null gives the plain change category.
		String insightCat	=	changeCat != null ? "INSIGHT_KEYIF_COUNT_CHANGE":"INSIGHT_KEYIF_CHANGE";
		List<InsNRCol> insNRCols	=	new ArrayList<>();
		List<InsNRTxt> insNRTxts	=	new ArrayList<>();
		List<InsNRNum> insNRNums	=	new ArrayList<>();
		List<InsNRFun> insNRFuns		=	new ArrayList<>();
		List<InsNRDatePrep> insNRDatePreps								=	new ArrayList<>();
		List<InsNRDate> insNRDates										=	new ArrayList<>();
		InsNRSingleTxt insNRTxt = new InsNRSingleTxt(keyInfValue, InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
		insNRTxts.add(insNRTxt);
		// When the measure's axis label was modified, no function part is built, but null is still
		// added, so the function array always has exactly one entry.
		InsNRFun insNRFun = !InsightColumnUtil.isAxisLabelModified(measure) ? new InsNRFun(measure.getFunction(),Boolean.FALSE) : null;
		insNRFuns.add(insNRFun);
		
		InsNRCol insNRCol = new InsNRCol(measure, Boolean.FALSE, Boolean.FALSE);
		insNRCols.add(insNRCol);
		InsNRCol insNRCol2 = new InsNRCol(targetDateDimension, Boolean.FALSE, Boolean.TRUE);
		insNRCols.add(insNRCol2);
		// The third column is the key influencer: the target measure when one is given, otherwise
		// the key influencer dimension.
		if(targetKeyInfMeasure != null)
		{
			InsNRCol insNRCol3 = new InsNRCol(targetKeyInfMeasure, Boolean.FALSE, Boolean.TRUE);
			insNRCols.add(insNRCol3);
		}
		else {
			InsNRCol insNRCol3 = new InsNRCol(keyInfDimension, Boolean.FALSE, Boolean.TRUE);
			insNRCols.add(insNRCol3);
		}
		// One percent format with two decimals serves both percentages added below.
		PercentFormat pc = new PercentFormat();
		pc.setDecimalPoints(2);
		double targetDateCont	=	Double.parseDouble(contForTargetDate);
		double prevDateCont		=	Double.parseDouble(contForPrevDate);
		double targetChange		=	Double.parseDouble(targetValueChange);
		double overallValueChange	=	Double.parseDouble(overallChange);
		GenericDouble num1	=	new GenericDouble(targetDateCont);
		GenericDouble num2	=	new GenericDouble(prevDateCont);
		GenericDouble num3	=	new GenericDouble(targetChange);
		GenericDouble num4	=	new GenericDouble(overallValueChange);
		InsNRNum insNRNum1 = null;
		InsNRNum insNRNum2 = null;
		InsNRNum insNRNum3	= null;
		InsNRNum insNRNum4	= null;
		// Absolute figures use the measure's own format when it has one; otherwise one two-decimal
		// format with thousands/millions/billions units is shared by all four.
		if(measure.getFormat() == null)
		{
			NumberFormat numberFormat	=	new NumberFormat(2, UnitType.THOUSANDS_MILLIONS_BILLIONS);
			insNRNum1 = new InsNRNum(numberFormat, num1, InsightNarrationType.NUMBER);
			insNRNum2 = new InsNRNum(numberFormat, num2, InsightNarrationType.NUMBER);
			insNRNum3 = new InsNRNum(numberFormat, num3, InsightNarrationType.NUMBER);
			insNRNum4 = new InsNRNum(numberFormat, num4, InsightNarrationType.NUMBER);
		}
		else
		{
			insNRNum1 = new InsNRNum(measure.getFormat(), num1, InsightNarrationType.NUMBER);
			insNRNum2 = new InsNRNum(measure.getFormat(), num2, InsightNarrationType.NUMBER);
			insNRNum3 = new InsNRNum(measure.getFormat(), num3, InsightNarrationType.NUMBER);
			insNRNum4 = new InsNRNum(measure.getFormat(), num4, InsightNarrationType.NUMBER);
		}
		// The number parts end up in this order: target-date contribution, previous-date
		// contribution, percentage change, impact percentage, target change, overall change. The
		// arrays keep insertion order, so moving an add shifts the position of every later value
		// in the holder.
		insNRNums.add(insNRNum1);
		insNRNums.add(insNRNum2);
		double pctChangeValue	=	Double.parseDouble(pctChange);
		GenericDouble num5	=	new GenericDouble(pctChangeValue);
		String insightSubCat;
		// Only a strictly positive change counts as growth, so 0 and NaN fall into the decline
		// branches. For example, pctChange "-12.5" on a non-RANGE measure with a key influencer
		// dimension gives INSIGHT_KEY_INF_CAT_DECLINE.
		boolean isPctChangePositive	=	pctChangeValue > 0 ? true:false;
		// RANGE measures are checked first, so they get the _FOR_RANGE sub-categories whether or
		// not a key influencer dimension exists; a non-RANGE measure without that dimension falls
		// into the measure key influencer sub-categories.
		if(measure.getFunction() == Function.RANGE)
			insightSubCat	= isPctChangePositive ? "INSIGHT_KEY_INF_CAT_GROWTH_FOR_RANGE": "INSIGHT_KEY_INF_CAT_DECLINE_FOR_RANGE";
		else if(measure.getFunction() != Function.RANGE && keyInfDimension != null )
			insightSubCat	= isPctChangePositive ? "INSIGHT_KEY_INF_CAT_GROWTH": "INSIGHT_KEY_INF_CAT_DECLINE";
		else
			insightSubCat	= isPctChangePositive ? "INSIGHT_MEASURE_KEY_INF_CAT_GROWTH": "INSIGHT_MEASURE_KEY_INF_CAT_DECLINE";
		// A value that totalled 0 on the previous date has no change in percent (infinite): its
		// sentence leaves the percentage out.
		if(Double.isInfinite(pctChangeValue))
			insightSubCat	+= "_FROM_ZERO";
		// Positive infinity passes the > 0 test, so a rise from zero gives GROWTH_FROM_ZERO and a
		// positive-number style, while negative infinity gives DECLINE_FROM_ZERO.
		InsightNarrationType insightNarrationType1 = isPctChangePositive ? InsightNarrationType.POSITIVE_NUMBER : InsightNarrationType.NEGATIVE_NUMBER;
		InsNRNum insightPct1	=	new InsNRNum(pc, num5,insightNarrationType1);
		insNRNums.add(insightPct1);
		// The preposition and both dates use the target date dimension's function, so the target
		// and previous dates are rendered at the same granularity; the target date is added first.
		InsNRDatePrep insNRDatePrep	=	new InsNRDatePrep(targetDateDimension.getFunction());
		insNRDatePreps.add(insNRDatePrep);
		InsNRDate insNRDate	=	new InsNRDate(true, insightsOverallConfiguration, targetDateDimension.getFunction(), targetDate);
		insNRDates.add(insNRDate);
		InsNRDate insNRDate1 =	new InsNRDate(true, insightsOverallConfiguration, targetDateDimension.getFunction(), prevDate);
		insNRDates.add(insNRDate1);
		double impactPct	=	Double.parseDouble(impactPercentage);
		GenericDouble num6	=	new GenericDouble(impactPct);
		// The impact percentage takes its sign style from the percentage change, not from its own
		// sign, so an impact of 3 next to a change of -5 is still styled as a negative number.
		InsightNarrationType insightNarrationType2 = isPctChangePositive ? InsightNarrationType.POSITIVE_NUMBER : InsightNarrationType.NEGATIVE_NUMBER;
		InsNRNum insightPct2	=	new InsNRNum(pc, num6, insightNarrationType2);
		insNRNums.add(insightPct2);

		insNRNums.add(insNRNum3);
		insNRNums.add(insNRNum4);

		// The category and sub-category are fixed at construction, and every part array is set
		// before the builder is created from the holder.
		InsightNarrationHolder insightNarrationHolder=	new InsightNarrationHolder(insightCat, insightSubCat);
		insightNarrationHolder.setInsightFuns(insNRFuns.toArray(new InsNRFun[insNRFuns.size()]));
		insightNarrationHolder.setInsightTextVals(insNRTxts.toArray(new InsNRTxt[insNRTxts.size()]));
		insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
		insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
		insightNarrationHolder.setInsNRDatePreps(insNRDatePreps.toArray(new InsNRDatePrep[insNRDatePreps.size()]));
		insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
		InsightNarratorBuilder insightNarratorBuilder=	new InsightNarratorBuilder(insightNarrationHolder);
		insightNarratorBuilder.addAllInfoHolders(infoHolders);
		return NarrationVizUtil.getInsight(insightNarratorBuilder, insightGroup,insightsOverallConfiguration);
	}


}
