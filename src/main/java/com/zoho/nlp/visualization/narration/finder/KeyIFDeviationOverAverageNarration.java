/*
 * Turns a diagnostic insight about how a key influencer value deviates from the average on a
 * target date into a narration. The interface method casts the insight, reads its measure,
 * dimensions, date and string-encoded deviations, and calls a static builder. The builder wraps
 * these as narration parts and adds a period word that getFunctionValue derives from the date
 * dimension's function. It picks a growth or decline sub-category from the sign of the key
 * influencer deviation and gives the holder to NarrationVizUtil.getInsight.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.diagnostic.insightdata.KeyInfDevOverAverageInsight;
import com.zoho.nlp.insights.group.InsightGroup;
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
import com.zoho.nlp.visualization.narration.DiagnosticNarrationVisualization;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

import java.util.ArrayList;
import java.util.List;

public class KeyIFDeviationOverAverageNarration implements DiagnosticNarrationVisualization{

	@Override
	public NarrationInsightData getDiagnosticNarrationInsightData(DiagnosticID diagnosticInsightData) throws NLPException {
		// Throws ClassCastException unless the data is a KeyInfDevOverAverageInsight.
		KeyInfDevOverAverageInsight keyInfDevOverAverageInsight	=	(KeyInfDevOverAverageInsight)diagnosticInsightData;
		
		InsightMeasure measure																		=	keyInfDevOverAverageInsight.getMeasure();
		InsightDimension targetDateDimension 														= 	keyInfDevOverAverageInsight.getTargetDateDimension();
		InsightDimension keyInfDimension 															= 	keyInfDevOverAverageInsight.getKeyInfDimension();
		String keyInfDeviation																		=	keyInfDevOverAverageInsight.getKeyInfDeviation();
		String overallDeviation																		=	keyInfDevOverAverageInsight.getOverallDeviation();
		String impactPercentage																		=	keyInfDevOverAverageInsight.getImpactPercentage();
		String targetDate																			=	keyInfDevOverAverageInsight.getTargetDate();
		String keyInfValue																			=	keyInfDevOverAverageInsight.getKeyInfValue();

		DiagnosticIOConf	insightsOverallConfiguration											=	(DiagnosticIOConf)keyInfDevOverAverageInsight.getInsightsOverallConfiguration();
		// The list is empty, so the builder gets no additional info holders.
		List<InsightNarrationHolder> infoHolder															=	new ArrayList<>();
		return getKeyIFDeviationOverAverageNarration(measure, targetDateDimension, keyInfDimension, keyInfDeviation, overallDeviation, impactPercentage, targetDate,keyInfValue,insightsOverallConfiguration, keyInfDevOverAverageInsight.getInsightGroup(),infoHolder);
	}

	
	/**
	 * No title or description is built here; both this method and the next return null.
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
		return "CHANGE_OVER_PREVIOUS_DATE_KEY_INF_INSIGHT_NR";
	}

	/**
	 * The string figures are parsed with Double.parseDouble, so a null or non-numeric value
	 * throws; the measure and the targetDateDimension are dereferenced without checks.
	 */
	private static NarrationInsightData getKeyIFDeviationOverAverageNarration(InsightMeasure measure, InsightDimension targetDateDimension, InsightDimension keyInfDimension, String keyInfDeviation, String overallDeviation, String impactPercentage, String targetDate, String keyInfValue, DiagnosticIOConf insightsOverallConfiguration, InsightGroup insightGroup,List<InsightNarrationHolder> infoHolders ) throws NLPException {
		// The category is fixed and does not depend on any change category.
		String insightCat	=	"INSIGHT_KEYIF_DEVIATION";
		List<InsNRCol> insNRCols	=	new ArrayList<>();
		List<InsNRTxt> insNRTxts	=	new ArrayList<>();
		List<InsNRNum> insNRNums	=	new ArrayList<>();
		List<InsNRFun> insNRFuns		=	new ArrayList<>();
		List<InsNRDatePrep> insNRDatePreps								=	new ArrayList<>();
		List<InsNRDate> insNRDates										=	new ArrayList<>();
		InsNRSingleTxt insNRTxt = new InsNRSingleTxt(keyInfValue, InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
		insNRTxts.add(insNRTxt);
		// Null is added when the measure's axis label was modified, which keeps one entry in the
		// function array.
		InsNRFun insNRFun = !InsightColumnUtil.isAxisLabelModified(measure) ? new InsNRFun(measure.getFunction(),Boolean.FALSE) : null;
		insNRFuns.add(insNRFun);
		// The second text part is a period word, such as "month" for a MONTH or ABS_MONTH date
		// function, placed after the key influencer value.
		InsNRSingleTxt insNRTxt1 = new InsNRSingleTxt(getFunctionValue(targetDateDimension.getFunction()), InsightNarrationType.KEY_TEXT_VALUE);
		insNRTxts.add(insNRTxt1);
		InsNRCol insNRCol = new InsNRCol(measure, Boolean.FALSE, Boolean.FALSE);
		insNRCols.add(insNRCol);
		InsNRCol insNRCol2 = new InsNRCol(targetDateDimension, Boolean.FALSE, Boolean.TRUE);
		insNRCols.add(insNRCol2);
		// The key influencer dimension is always the third column; this path has no measure
		// alternative.
		InsNRCol insNRCol3 = new InsNRCol(keyInfDimension, Boolean.FALSE, Boolean.TRUE);
		insNRCols.add(insNRCol3);
		
		PercentFormat pc = new PercentFormat();
		pc.setDecimalPoints(2);
		double overallDeviationVal	=	Double.parseDouble(overallDeviation);
		GenericDouble num0	=	new GenericDouble(overallDeviationVal);
		double keyInfDeviationVal	=	Double.parseDouble(keyInfDeviation);
		GenericDouble num1	=	new GenericDouble(keyInfDeviationVal);
		// Each percentage takes its sign style from its own value, so a value of 0 or below, or
		// NaN, is styled negative. The number parts are ordered deviation, then impact.
		InsightNarrationType insightNarrationType1 = keyInfDeviationVal > 0  ? InsightNarrationType.POSITIVE_NUMBER : InsightNarrationType.NEGATIVE_NUMBER;
		InsNRNum insightPct1	=	new InsNRNum(pc, num1,insightNarrationType1);
		insNRNums.add(insightPct1);
		double impactPct	=	Double.parseDouble(impactPercentage);
		GenericDouble num3	=	new GenericDouble(impactPct);
		InsightNarrationType insightNarrationType2 = impactPct > 0  ? InsightNarrationType.POSITIVE_NUMBER : InsightNarrationType.NEGATIVE_NUMBER;
		InsNRNum insightPct2	=	new InsNRNum(pc, num3, insightNarrationType2);
		insNRNums.add(insightPct2);
		String insightSubCat;
		// RANGE measures get the _FOR_RANGE variants. The sign test matches the styling above, so
		// a deviation of -4.2 on a non-RANGE measure gives INSIGHT_KEY_INF_CAT_DECLINE.
		if(measure.getFunction() == Function.RANGE)
			insightSubCat	= keyInfDeviationVal > 0  ? "INSIGHT_KEY_INF_CAT_GROWTH_FOR_RANGE": "INSIGHT_KEY_INF_CAT_DECLINE_FOR_RANGE";
		else 
			insightSubCat	= keyInfDeviationVal > 0  ? "INSIGHT_KEY_INF_CAT_GROWTH": "INSIGHT_KEY_INF_CAT_DECLINE";
		// Only the target date is narrated, at the granularity of the date dimension's function.
		InsNRDatePrep insNRDatePrep	=	new InsNRDatePrep(targetDateDimension.getFunction());
		insNRDatePreps.add(insNRDatePrep);
		InsNRDate insNRDate	=	new InsNRDate(true, insightsOverallConfiguration, targetDateDimension.getFunction(), targetDate);
		insNRDates.add(insNRDate);


		// Every part array is set on the holder before the builder is created from it.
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

	/**
	 * Maps date functions to singular period words and pairs each absolute variant with its
	 * relative one. Any other function falls through to its toString, and a null function throws
	 * NullPointerException there, because every == check fails.
	 */
	private static String getFunctionValue(Function function) {
		if(function == Function.YEAR ){
			return "year";
		}
		else if(function == Function.ABS_MONTH || function == Function.MONTH ){
			return "month";
		}
		else if(function == Function.ABS_WEEK || function == Function.WEEK ){
			return "week";
		}
		else if(function == Function.ABS_QUARTER || function == Function.QUARTER ){
			return "quarter";
		}
		else if(function == Function.FULLDATE || function == Function.DAY || function == Function.DATE_TIME ){
			return "day";
		} else
		{
			return function.toString();
		}
	}

}
