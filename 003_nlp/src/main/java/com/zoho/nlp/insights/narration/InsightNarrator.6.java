package com.zoho.nlp.insights.narration;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.configuration.InsightConfiguration;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.QueryFunction;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InsightNarrator {
	
	
	/**
	 * Returns the category with the lowest percentage in catVSGrowth. An empty map gives a pair of
	 * two nulls. Every value must carry a non-null percentage.
	 */
	private static Pair<String,Double> getWorstCatBasedOnPct(Map<String, Pair<Numeric, Double>> catVSGrowth)
	{
		Double pct = null;
		String category = null;
		
		Iterator entries = catVSGrowth.entrySet().iterator();
	    while (entries.hasNext()) {
	        Map.Entry<String, Pair<Numeric,Double>> entry = (Map.Entry<String, Pair<Numeric,Double>>) entries.next();
	        String cat = entry.getKey();
	        Pair<Numeric,Double> growthVal = entry.getValue();
	        
	        Double temp = growthVal.getSecond();
	        
	        // The null check on category runs first, so the first entry is taken without comparing
	        // against the still-null pct. Strict less-than means a tie keeps the entry met earlier
	        // in the map's iteration order.
	        if(category == null || temp.compareTo(pct) < 0)
	        {
	        	// Most hit category
	        	category = cat;
	        	// percentage change 
	        	pct = temp;
	        }
	    }
	    
	    return new Pair<String,Double> (category,pct);
	}
	
	
	public static Insight getLastTwoDatesGrpCategoryInsightsNarration(InsightColumn catDBCol, InsightMeasure measureCol,Map<String, String[]> catVSAnalysisData,
			List<String> bestCat,Double bestCatPct, List<String> worstCat, Double worstCatPct, List<String> upTrendList, List<String> downTrendList, List<String> noChangeTrendList, QueryFunction sqlDateFun,String startDateTimeStamp, String endDateTimeStamp, InsightGroup insightGrpName, InsightConfiguration insightConfiguration) throws NLPException {
		String insightCategory = "INSIGHT_LAST_TWO_DATES_CAT";
		String insightSubCategory = null;
		
		// Counts every classified category. Each branch except the mixed up/down case needs more
		// than one category before it picks a sub-category.
		int totalCat = upTrendList.size()+downTrendList.size()+noChangeTrendList.size();
		
		// Get all top categories
		List<String> allCategories = new ArrayList<>();
		// Up, then down, then no-change is the order the categories appear in allTrendedCategories
		// and so in the narrated list.
		allCategories.addAll(upTrendList);
		allCategories.addAll(downTrendList);
		allCategories.addAll(noChangeTrendList);
		
		// List of all category trendings identified
		String[] allTrendedCategories = allCategories.toArray(new String[allCategories.size()]);
		
		//List of top dates relation
		InsNRDate lastDate = new InsNRDate(InsightFinderUtil.getFunction(sqlDateFun),endDateTimeStamp);
		
		// Only the end timestamp becomes a narration date.
		InsNRDate[] insNRDates = new InsNRDate[] {lastDate};

		//List of top cols
		List<InsNRCol> insNRCols = new ArrayList<>();
		//List of dateFuns
		List<InsNRDateFun> insNRDateFuns = new ArrayList<>();
		
		//List of top numbers
		List<InsNRNum> insNRNums = new ArrayList<>();
		//List of top texts
		List<InsNRTxt> insNRTxts = new ArrayList<>();
		
		InsNRCol insNRCol = new InsNRCol(measureCol);
		insNRCols.add(insNRCol);
		
		//Case1:UpTre
		if(upTrendList.size() > 0 && downTrendList.isEmpty())
		{
			
			InsNRMultiTxt insNRMultiTxt1 = new InsNRMultiTxt(allTrendedCategories,catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
			insNRMultiTxt1.setAltToken(catDBCol.getMetaAsAltToken());
			insNRTxts.add(insNRMultiTxt1);
			InsNRDateFun insNRDateFun1 = new InsNRDateFun(InsightFinderUtil.getFunction(sqlDateFun));
			insNRDateFuns.add(insNRDateFun1);

			// The best growth is shown as a positive percentage with two decimals, e.g. 12.3456
			// shows as 12.35%.
			GenericDouble num2 = new GenericDouble(bestCatPct);
			PercentFormat pc = new PercentFormat();
			pc.setDecimalPoints(2);
			InsNRNum insNRNum2 = new InsNRNum(pc, num2, InsightNarrationType.POSITIVE_NUMBER);
			insNRNums.add(insNRNum2);
			
			InsNRMultiTxt insNRTxt2 = new InsNRMultiTxt(bestCat.toArray(new String[bestCat.size()]), catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
			insNRTxt2.setAltToken(catDBCol.getMetaAsAltToken());
			insNRTxts.add(insNRTxt2);
			
			if(totalCat  > 1)
			{
				insightSubCategory = "INSIGHT_LAST_TWO_DATES_CASE1_SC";
				
				// If there are nochange categories
				if(noChangeTrendList.size() > 0 && noChangeTrendList.size() > 0)
				{
					insightSubCategory = "INSIGHT_LAST_TWO_DATES_CASE2_SC";
					InsNRMultiTxt insNRTxt3 = new InsNRMultiTxt(noChangeTrendList.toArray(new String[noChangeTrendList.size()]),catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
					insNRTxt3.setAltToken(catDBCol.getMetaAsAltToken());
					insNRTxts.add(insNRTxt3);
				}
			}
		}
		//Case2:DownTre
		else if(downTrendList.size() > 0 && upTrendList.isEmpty())
		{
			
			// Downward only. With a single category nothing is built and the method returns null.
			if(totalCat>1)
			{
				//Ex: % Growth on OrderData
				InsNRDateFun insNRDateFun1 = new InsNRDateFun(InsightFinderUtil.getFunction(sqlDateFun));
				insNRDateFuns.add(insNRDateFun1);
				
				//Ex: Credit card,Transaction,Gift card are the top categories
				InsNRMultiTxt insNRMultiTxt1 = new InsNRMultiTxt(allTrendedCategories,catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
				insNRMultiTxt1.setAltToken(catDBCol.getMetaAsAltToken());
				insNRTxts.add(insNRMultiTxt1);

				GenericDouble num2 = new GenericDouble(worstCatPct);
				PercentFormat pc = new PercentFormat();
				pc.setDecimalPoints(2);
				//Ex: -50%
				InsNRNum insNRNum2 = new InsNRNum(pc, num2, InsightNarrationType.NEGATIVE_NUMBER);
				insNRNums.add(insNRNum2);
				
				//Ex: Transaction
				InsNRMultiTxt insNRTxt2 = new InsNRMultiTxt(worstCat.toArray(new String[worstCat.size()]), catDBCol.getDisplayColumnName(), InsightNarrationType.NEGATIVE_NUMBER, Boolean.FALSE, Boolean.TRUE);
				insNRTxt2.setAltToken(catDBCol.getMetaAsAltToken());
				insNRTxts.add(insNRTxt2);
				
				// CASE3 becomes CASE4 when no-change categories exist, adding their list as the
				// third text.
				insightSubCategory = "INSIGHT_LAST_TWO_DATES_CASE3_SC";
				if(noChangeTrendList.size() > 0 && noChangeTrendList.size() > 0)
				{
					insightSubCategory = "INSIGHT_LAST_TWO_DATES_CASE4_SC";
					InsNRMultiTxt insNRTxt3 = new InsNRMultiTxt(noChangeTrendList.toArray(new String[noChangeTrendList.size()]),catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
					insNRTxt3.setAltToken(catDBCol.getMetaAsAltToken());
					insNRTxts.add(insNRTxt3);
				}
			}
		}
		//Case3: UpTre and DownTre
		else if(upTrendList.size() > 0 && downTrendList.size() > 0)
		{
			insightSubCategory = "INSIGHT_LAST_TWO_DATES_CASE5_SC";
			// Ex:Dairy,Household are the top and bottom Subcategories
			InsNRMultiTxt insNRTxt1 = new InsNRMultiTxt(bestCat.toArray(new String[bestCat.size()]),catDBCol.getDisplayColumnName(), InsightNarrationType.POSITIVE_NUMBER, Boolean.FALSE, Boolean.TRUE);
			insNRTxt1.setAltToken(catDBCol.getMetaAsAltToken());
			insNRTxts.add(insNRTxt1);
			
			//Ex: % Growth on OrderData
			InsNRDateFun insNRDateFun1 = new InsNRDateFun(InsightFinderUtil.getFunction(sqlDateFun));
			insNRDateFuns.add(insNRDateFun1);
			
			//Ex: Transaction
			InsNRMultiTxt insNRTxt2 = new InsNRMultiTxt(worstCat.toArray(new String[worstCat.size()]), catDBCol.getDisplayColumnName(), InsightNarrationType.NEGATIVE_NUMBER, Boolean.FALSE, Boolean.TRUE);
			insNRTxt2.setAltToken(catDBCol.getMetaAsAltToken());
			insNRTxts.add(insNRTxt2);

			GenericDouble num1 = new GenericDouble(bestCatPct);
			PercentFormat pc = new PercentFormat();
			pc.setDecimalPoints(2);
			InsNRNum insNRNum1 = new InsNRNum(pc, num1, InsightNarrationType.POSITIVE_NUMBER);
			insNRNums.add(insNRNum1);

			GenericDouble num2 = new GenericDouble(worstCatPct);
			PercentFormat pc2 = new PercentFormat();
			pc2.setDecimalPoints(2);
			InsNRNum insNRNum2 = new InsNRNum(pc2, num2, InsightNarrationType.NEGATIVE_NUMBER);
			insNRNums.add(insNRNum2);
			
		}
		//Case4:NoChange and no upTre,downTre
		else if(totalCat>1)
		{
			insightSubCategory = "INSIGHT_LAST_TWO_DATES_CASE6_SC";
			InsNRMultiTxt insNRMultiTxt1 = new InsNRMultiTxt(noChangeTrendList.toArray(new String[noChangeTrendList.size()]),catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
			insNRMultiTxt1.setAltToken(catDBCol.getMetaAsAltToken());
			insNRTxts.add(insNRMultiTxt1);
			
			//Ex: % Growth on OrderData
			InsNRDateFun insNRDateFun1 = new InsNRDateFun(InsightFinderUtil.getFunction(sqlDateFun));
			insNRDateFuns.add(insNRDateFun1);
		}
		// A null result means no sub-category matched, and callers must handle it.
		if(insightCategory == null || insightSubCategory == null)
		{
			return null;
		}
		
		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
		// Each toArray keeps the order in which the pieces were added above.
		insightNarrationHolder.setInsightDateFuns(insNRDateFuns.toArray(new InsNRDateFun[insNRDateFuns.size()]));
		insightNarrationHolder.setInsightDates(insNRDates);
		insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
		insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
		insightNarrationHolder.setInsightTextVals(insNRTxts.toArray(new InsNRTxt[insNRTxts.size()]));

		//Integration with NLG
		return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGrpName, insightConfiguration);
		
	}
}
