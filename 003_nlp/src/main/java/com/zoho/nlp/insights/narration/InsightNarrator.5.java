package com.zoho.nlp.insights.narration;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.InsightConfiguration;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.db.QueryFunction;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InsightNarrator {

	/**
	 * Builds one date-growth narration for the measure, without a category breakdown.
	 * Subcategories 7 and 8 cover growth and decline when the largest value change and the largest
	 * percent change fall on the same dates. Subcategories 9 and 10 cover differing dates. Returns
	 * null unless the percent change lies beyond ±10.
	 */
	private static Insight handleGrowthByDateNarration(String[] largetPctChgDates, String[] largestValChgDates, QueryFunction sqlDateFun, Numeric largetstValChg, Double largestPctChg,QueryColumn meaQueryCol, InsightGroup insightGroup,InsightConfiguration insightConfiguration) throws NLPException {
		// Changes within ±10 percent are not narrated. isPositive stays null and the method
		// returns null. For example, 10.0 and -10.0 give null, 10.5 counts as growth and -12 as
		// decline.
		Boolean isPositive=null;
		if(largestPctChg>10)
		{
			isPositive=Boolean.TRUE;
		}
		else if (largestPctChg < -10) {
			isPositive=Boolean.FALSE;
		}
		
		List<InsNRDatePrep> insNRDatePreps = new ArrayList<>();
		List<InsNRDate> insNRDates = new ArrayList<>();
		List<InsNRNum> insNRNums = new ArrayList<>();
		String insightCategory = "INSIGHT_DATE_GROWT_CAT";
		String insightSubCategory = null;
		PercentFormat pf = new PercentFormat();
		pf.setDecimalPoints(2);
		pf.setShowSign(true);
		if(isPositive!=null)
		{
			// Arrays.equals compares the arrays element by element, so two distinct arrays holding
			// the same dates count as one period. Two null arrays also match.
			if(Arrays.equals(largetPctChgDates,largestValChgDates))
			{
				InsightNarrationType insightNarrationType=InsightNarrationType.NUMBER;
				if(isPositive)
				{
					insightSubCategory = "INSIGHT_DATE_GROWTH_CASE7_SC";
					insightNarrationType = InsightNarrationType.POSITIVE_NUMBER;
				}
				else {
					insightSubCategory = "INSIGHT_DATE_GROWTH_CASE8_SC";
					insightNarrationType = InsightNarrationType.NEGATIVE_NUMBER;
				}
				Function fun=InsightFinderUtil.getFunction(sqlDateFun);
				InsNRDatePrep insNRDatePrep1 = new InsNRDatePrep(fun);
				insNRDatePreps.add(insNRDatePrep1);
				InsNRDate insNRDate1 = new InsNRDate(fun,largetPctChgDates);
				insNRDates.add(insNRDate1);
				InsNRNum insNRNum1 = new InsNRNum(meaQueryCol.getInsightCol().getFormat(),largetstValChg,insightNarrationType);
				insNRNums.add(insNRNum1);
				// Only this overload sets format digits on the percent number. The percent numbers
				// in the breakdown overload are built without it.
				GenericDouble num2 = new GenericDouble(largestPctChg);
				num2.setFormatDigits(2);
				InsNRNum insNRNum2 = new InsNRNum(pf,num2,insightNarrationType);
				insNRNums.add(insNRNum2);
			}
			else {
				InsightNarrationType insightNarrationType=InsightNarrationType.NUMBER;
				if(isPositive)
				{
					insightSubCategory = "INSIGHT_DATE_GROWTH_CASE9_SC";
					insightNarrationType = InsightNarrationType.POSITIVE_NUMBER;
				}
				else {
					insightSubCategory = "INSIGHT_DATE_GROWTH_CASE10_SC";
					insightNarrationType = InsightNarrationType.NEGATIVE_NUMBER;
				}
				Function fun=InsightFinderUtil.getFunction(sqlDateFun);
				InsNRDatePrep insNRDatePrep1 = new InsNRDatePrep(fun);
				insNRDatePreps.add(insNRDatePrep1);
				// Value-change dates are added before percent-change dates, so the holder's date
				// array keeps that order.
				InsNRDate insNRDate1 = new InsNRDate(fun,largestValChgDates);
				insNRDates.add(insNRDate1);
				InsNRDate insNRDate2 = new InsNRDate(fun,largetPctChgDates);
				insNRDates.add(insNRDate2);
				InsNRNum insNRNum1 = new InsNRNum(meaQueryCol.getInsightCol().getFormat(),largetstValChg,insightNarrationType);
				insNRNums.add(insNRNum1);
				GenericDouble num2 = new GenericDouble(largestPctChg);
				num2.setFormatDigits(2);
				InsNRNum insNRNum2 = new InsNRNum(pf,num2,insightNarrationType);
				insNRNums.add(insNRNum2);
			}
			if(insightCategory!=null && insightSubCategory!=null)
			{
				InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory,insightSubCategory);
				insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
				insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
				insightNarrationHolder.setInsNRDatePreps(insNRDatePreps.toArray(new InsNRDatePrep[insNRDatePreps.size()]));
				return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightConfiguration);
			}
		}
		return null;
	}
	
	/**
	 * Builds date-growth narrations with a breakdown by the non-date category column. When both
	 * largest changes share dates, a single insight combines the overall change with the leading
	 * category's figures (cases 1 to 4, 11 and 12). Otherwise separate absolute and percentage
	 * insights are built (cases 5 and 6), each added only when non-null. The returned list may be
	 * empty.
	 */
	private static ArrayList<Insight> handleGrowthByDateNarration(String[] largetPctChgDates, String[] largestValChgDates, QueryFunction sqlDateFun, InsightDimension nonDateCol,Numeric largetstValChg, Double largestPctChg,QueryColumn meaQueryCol,Map<String, Map<String, Pair<Numeric,Double>>> growthByCatDate, InsightGroup insightGroup,InsightConfiguration insightConfiguration) throws NLPException {
		ArrayList<Insight> insights = new ArrayList<>();
		// Uses the same ±10 percent threshold as the single-insight overload.
		Boolean isPositive=null;
		if(largestPctChg>10)
		{
			isPositive=Boolean.TRUE;
		}
		else if (largestPctChg < -10) {
			isPositive=Boolean.FALSE;
		}
		PercentFormat pf = new PercentFormat();
		pf.setDecimalPoints(2);
		pf.setShowSign(true);
		
		InsNRCol insNRCol =new InsNRCol(meaQueryCol.getInsightCol());
		InsNRCol[] insNRCols = new InsNRCol[] {insNRCol};
		List<InsNRDateFun> insNRDateFuns = new ArrayList<>();
		Function sqlFun1=InsightFinderUtil.getFunction(sqlDateFun);
		InsNRDateFun insNRDateFun1 = new InsNRDateFun(sqlFun1);
		insNRDateFuns.add(insNRDateFun1);
		String insightCategory = "INSIGHT_DATE_GROWT_CAT";
		if(Arrays.equals(largetPctChgDates,largestValChgDates))
		{
			List<InsNRDate> insNRDates = new ArrayList<>();
			List<InsNRNum> insNRNums = new ArrayList<>();
			List<InsNRSingleTxt> insTxtNums = new ArrayList<>();
			String insightSubCategory = null;
			Insight insight = new Insight(insightGroup);
			InsNRDate insNRDate1 = new InsNRDate(sqlFun1,largetPctChgDates);
			insNRDates.add(insNRDate1);
			InsightNarrationType insightNarrationType=null;
			if(isPositive)
			{
				insightSubCategory = "INSIGHT_DATE_GROWTH_CASE1_SC";
				insightNarrationType = InsightNarrationType.POSITIVE_NUMBER;
			}
			else {
				insightSubCategory = "INSIGHT_DATE_GROWTH_CASE2_SC";
				insightNarrationType = InsightNarrationType.NEGATIVE_NUMBER;
			}
			InsNRNum insNRNum1 = new InsNRNum(meaQueryCol.getInsightCol().getFormat(),largetstValChg,insightNarrationType);
			insNRNums.add(insNRNum1);
			GenericDouble num2 = new GenericDouble(largestPctChg);
			InsNRNum insNRNum2 = new InsNRNum(pf,num2,insightNarrationType);
			insNRNums.add(insNRNum2);
			if(insightCategory!=null && insightSubCategory!=null)
			{
				InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory,insightSubCategory);
				insightNarrationHolder.setInsightCols(insNRCols);
				insightNarrationHolder.setInsightDateFuns(insNRDateFuns.toArray(new InsNRDateFun[insNRDateFuns.size()]));
				insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
				insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
				insightNarrationHolder.setInsightTextVals(insTxtNums.toArray(new InsNRSingleTxt[insTxtNums.size()]));
				updateInsight(insight, new InsightNarratorBuilder(insightNarrationHolder), insightConfiguration);
				// These lists are replaced rather than cleared, so the arrays already handed to
				// the first holder stay intact. The category narration below therefore starts from
				// empty date-function, date and number lists and carries only what it adds itself.
				insNRDateFuns = new ArrayList<>();
				insNRDates = new ArrayList<>();
				insNRNums = new ArrayList<>();
				insTxtNums = new ArrayList<>();
			}
			// Category growth is looked up by the first date of the shared period. With no entry
			// for that date, only the overall narration is produced.
			Map<String, Pair<Numeric,Double>> catVSGrowth = growthByCatDate.get(largetPctChgDates[0]);
			if(catVSGrowth!=null)
			{
				Pair<String, Numeric> bestORworstCatByVal = isPositive?getBestCatBasedOnVal(catVSGrowth):getWorstCatBasedOnVal(catVSGrowth);
				Pair<String, Double> bestOrWorstCatByPct = isPositive?getBestCatBasedOnPct(catVSGrowth):getWorstCatBasedOnPct(catVSGrowth);
				// When one category leads by both value and percent, only its name is narrated.
				// Otherwise both names are given, followed by the value of the value leader and
				// the percent of the percent leader.
				if(bestORworstCatByVal.getFirst().equals(bestOrWorstCatByPct.getFirst()))
				{
					InsNRSingleTxt insNRTxt = new InsNRSingleTxt(bestORworstCatByVal.getFirst(),InsightNarrationType.KEY_TEXT_VALUE,Boolean.TRUE,Boolean.TRUE);
					insNRTxt.setAltToken(nonDateCol.getMetaAsAltToken());
					insTxtNums.add(insNRTxt);
					insightSubCategory = isPositive?"INSIGHT_DATE_GROWTH_CASE3_SC":"INSIGHT_DATE_GROWTH_CASE11_SC";
				}
				else {
					InsNRSingleTxt insNRTxt = new InsNRSingleTxt(bestORworstCatByVal.getFirst(),InsightNarrationType.KEY_TEXT_VALUE,Boolean.TRUE,Boolean.TRUE);
					insNRTxt.setAltToken(nonDateCol.getMetaAsAltToken());
					insTxtNums.add(insNRTxt);
					InsNRSingleTxt insNRTxt2 = new InsNRSingleTxt(bestOrWorstCatByPct.getFirst(),InsightNarrationType.KEY_TEXT_VALUE,Boolean.TRUE,Boolean.TRUE);
					insNRTxt2.setAltToken(nonDateCol.getMetaAsAltToken());
					insTxtNums.add(insNRTxt2);
					InsNRNum insNRSubNum1 = new InsNRNum(meaQueryCol.getInsightCol().getFormat(),bestORworstCatByVal.getSecond(),insightNarrationType);
					insNRNums.add(insNRSubNum1);
					GenericDouble subNum2 = new GenericDouble(bestOrWorstCatByPct.getSecond());
					InsNRNum insNRSubNum2 = new InsNRNum(pf,subNum2,insightNarrationType);
					insNRNums.add(insNRSubNum2);
					insightSubCategory = isPositive?"INSIGHT_DATE_GROWTH_CASE4_SC":"INSIGHT_DATE_GROWTH_CASE12_SC";
				}
				if(insightCategory!=null && insightSubCategory!=null)
				{
					InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory,insightSubCategory);
					insightNarrationHolder.setInsightCols(insNRCols);
					insightNarrationHolder.setInsightDateFuns(insNRDateFuns.toArray(new InsNRDateFun[insNRDateFuns.size()]));
					insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
					insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
					insightNarrationHolder.setInsightTextVals(insTxtNums.toArray(new InsNRSingleTxt[insTxtNums.size()]));
					// This is called only before the category narration, never before the overall
					// one.
					insight.updateWhiteSpace(InsightContentType.INSIGHT_NARRATION);
					updateInsight(insight, new InsightNarratorBuilder(insightNarrationHolder), insightConfiguration);
					insNRDateFuns = new ArrayList<>();
					insNRDates = new ArrayList<>();
					insNRNums = new ArrayList<>();
					insTxtNums = new ArrayList<>();
				}
				
			}
			// The insight is kept only when its insightval array holds at least one entry after
			// the narrations above.
			boolean isEmpty = insight.getInsight().getJSONArray("insightval").length() == 0;
			if (!isEmpty) {
				insights.add(insight);
			}
		}
		else {
			String insightSubCategoryAbsoulute = null;
			String insightSubCategoryPercentage = null;
			InsightNarrationType insightNarrationType=null;
			if(isPositive)
			{
				insightSubCategoryAbsoulute = "INSIGHT_DATE_GROWTH_CASE5_1_SC";
				insightSubCategoryPercentage ="INSIGHT_DATE_GROWTH_CASE5_2_SC";
				insightNarrationType = InsightNarrationType.POSITIVE_NUMBER;
			}
			else {
				insightSubCategoryAbsoulute = "INSIGHT_DATE_GROWTH_CASE6_1_SC";
				insightSubCategoryPercentage = "INSIGHT_DATE_GROWTH_CASE6_2_SC";
				InsightNarrationType type=insightNarrationType;
				insightNarrationType = InsightNarrationType.NEGATIVE_NUMBER;
			}
			
			ArrayList<InsNRDate> absDates = new ArrayList<>();
			InsNRDate absDate = new InsNRDate(sqlFun1,largestValChgDates);
			absDates.add(absDate);
			
			ArrayList<InsNRNum> absNums = new ArrayList<>();
			InsNRNum absChange = new InsNRNum(meaQueryCol.getInsightCol().getFormat(),largetstValChg,insightNarrationType);
			absNums.add(absChange);
			
			// The absolute narration takes its category from the first value-change date. The
			// percentage one below takes it from the first percent-change date, since the two
			// periods differ in this branch.
			Map<String, Pair<Numeric,Double>> catVSGrowth = growthByCatDate.get(largestValChgDates[0]);
			Pair<String, Numeric> bestOrWorstCatByVal = isPositive?getBestCatBasedOnVal(catVSGrowth):getWorstCatBasedOnVal(catVSGrowth) ;
			InsNRNum absCatContribution = new InsNRNum(meaQueryCol.getInsightCol().getFormat(),bestOrWorstCatByVal.getSecond(),insightNarrationType);
			absNums.add(absCatContribution);
			
			ArrayList<InsNRTxt> absTxts = new ArrayList<>();
			InsNRSingleTxt absCat = new InsNRSingleTxt(bestOrWorstCatByVal.getFirst(),InsightNarrationType.KEY_TEXT_VALUE,Boolean.TRUE,Boolean.TRUE);
			absCat.setAltToken(nonDateCol.getMetaAsAltToken());
			absTxts.add(absCat);
			
			InsightNarrationHolder absInsightNarrationHolder = new InsightNarrationHolder(insightCategory,insightSubCategoryAbsoulute);
			absInsightNarrationHolder.setInsightCols(insNRCols);
			absInsightNarrationHolder.setInsightDateFuns(insNRDateFuns.toArray(new InsNRDateFun[insNRDateFuns.size()]));
			absInsightNarrationHolder.setInsightDates(absDates.toArray(new InsNRDate[absDates.size()]));
			absInsightNarrationHolder.setInsightNumVals(absNums.toArray(new InsNRNum[absNums.size()]));
			absInsightNarrationHolder.setInsightTextVals(absTxts.toArray(new InsNRTxt[absTxts.size()]));
			Insight absInsight = getInsight(new InsightNarratorBuilder(absInsightNarrationHolder), insightGroup, insightConfiguration);
			if(absInsight!=null)
			{
				insights.add(absInsight);
			}
			
			ArrayList<InsNRDate> pctDates = new ArrayList<>();
			InsNRDate pctDate = new InsNRDate(sqlFun1,largetPctChgDates);
			pctDates.add(pctDate);
			
			ArrayList<InsNRNum> pctNums = new ArrayList<>();
			InsNRNum pctChange = new InsNRNum(pf,new GenericDouble(largestPctChg),insightNarrationType);
			pctNums.add(pctChange);
			
			Map<String, Pair<Numeric,Double>> catVSGrowthPct = growthByCatDate.get(largetPctChgDates[0]);
			Pair<String, Double> bestOrWorstCatByPct = isPositive?getBestCatBasedOnPct(catVSGrowthPct):getWorstCatBasedOnPct(catVSGrowthPct);
			InsNRNum pctCatContribution = new InsNRNum(pf,new GenericDouble(bestOrWorstCatByPct.getSecond()),insightNarrationType);
			pctNums.add(pctCatContribution);
			
			ArrayList<InsNRTxt> pctTxts = new ArrayList<>();
			InsNRSingleTxt pctCat = new InsNRSingleTxt(bestOrWorstCatByPct.getFirst(),InsightNarrationType.KEY_TEXT_VALUE,Boolean.TRUE,Boolean.TRUE);
			pctCat.setAltToken(nonDateCol.getMetaAsAltToken());
			pctTxts.add(pctCat);
			
			InsightNarrationHolder pctInsightNarrationHolder = new InsightNarrationHolder(insightCategory,insightSubCategoryPercentage);
			pctInsightNarrationHolder.setInsightCols(insNRCols);
			pctInsightNarrationHolder.setInsightDateFuns(insNRDateFuns.toArray(new InsNRDateFun[insNRDateFuns.size()]));
			pctInsightNarrationHolder.setInsightDates(pctDates.toArray(new InsNRDate[pctDates.size()]));
			pctInsightNarrationHolder.setInsightNumVals(pctNums.toArray(new InsNRNum[pctNums.size()]));
			pctInsightNarrationHolder.setInsightTextVals(pctTxts.toArray(new InsNRTxt[pctTxts.size()]));
			Insight pctInsight = getInsight(new InsightNarratorBuilder(pctInsightNarrationHolder), insightGroup, insightConfiguration);
			if(pctInsight!=null)
			{
				insights.add(pctInsight);
			}
		}
		return insights;
	}
	
	/**
	 * Returns the category with the largest value change, comparing the Numeric part of each pair
	 * with GenericArithmeticUtil.compareTo.
	 */
	private static Pair<String,Numeric> getBestCatBasedOnVal(Map<String, Pair<Numeric,Double>> catVSGrowth)
	{
		String bestCategory = null;
		Numeric bestVal = null;
		Iterator iterator = catVSGrowth.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Pair<Numeric,Double>> entry = (Map.Entry<String, Pair<Numeric,Double>>) iterator.next();
	        String category=entry.getKey();
	        Pair<Numeric,Double> growthVal=entry.getValue();
	        Numeric val = growthVal.getFirst();
	        // The strict comparison keeps the first category met in iteration order when values
	        // tie. An empty map yields a pair of two nulls.
	        if(bestCategory==null || GenericArithmeticUtil.compareTo(val, bestVal)>0)
	        {
	        	bestCategory=category;
	        	bestVal=val;
	        }
		}
		return new Pair<String,Numeric>(bestCategory, bestVal);
	}
	
	/**
	 * Returns the category with the smallest value change. Ties and an empty map are handled as in
	 * getBestCatBasedOnVal.
	 */
	private static Pair<String,Numeric> getWorstCatBasedOnVal(Map<String, Pair<Numeric,Double>> catVSGrowth)
	{
		String bestCategory = null;
		Numeric bestVal = null;
		Iterator iterator = catVSGrowth.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Pair<Numeric,Double>> entry = (Map.Entry<String, Pair<Numeric,Double>>) iterator.next();
	        String category=entry.getKey();
	        Pair<Numeric,Double> growthVal=entry.getValue();
	        Numeric val = growthVal.getFirst();
	        if(bestCategory==null || GenericArithmeticUtil.compareTo(val, bestVal)<0)
	        {
	        	bestCategory=category;
	        	bestVal=val;
	        }
		}
		return new Pair<String,Numeric>(bestCategory, bestVal);
	}
	
	/**
	 * Returns the category with the highest percent change, read from the Double part of each
	 * pair. Ties keep the first category met, and an empty map yields two nulls.
	 */
	private static Pair<String,Double> getBestCatBasedOnPct(Map<String, Pair<Numeric,Double>> catVSGrowth)
	{
		String bestCategory = null;
		Double bestPct = null;
		Iterator iterator = catVSGrowth.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Pair<Numeric,Double>> entry = (Map.Entry<String, Pair<Numeric,Double>>) iterator.next();
	        String category=entry.getKey();
			Pair<Numeric,Double> growthVal=entry.getValue();
			Double pct=growthVal.getSecond();
			// Double.compareTo ranks NaN above every other value and 0.0 above -0.0, so a NaN
			// percent wins.
			if(bestCategory==null || pct.compareTo(bestPct)>0)
	        {
	        	bestCategory=category;
	        	bestPct=pct;
	        }
		}
		return new Pair<String,Double>(bestCategory, bestPct);
	}

}
