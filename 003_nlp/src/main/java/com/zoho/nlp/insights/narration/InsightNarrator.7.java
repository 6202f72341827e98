package com.zoho.nlp.insights.narration;

import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.configuration.InsightConfiguration;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.QueryFunction;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InsightNarrator {

	/**
	 * Builds the date-grouped category narration from the up, down and no-change trend lists. It
	 * returns null when all three lists are empty, or when the percentage the chosen branch needs
	 * is null.
	 */
	public static Insight getDateGrpCategoryInsightsNarration(InsightColumn catDBCol, InsightMeasure measurecol, Map<String,String[]> catVSAnalysisData,List<String> bestCat,Double bestCatPct,List<String> worstCat,Double worstCatPct,List<String> upTrendList,List<String> downTrendList,List<String> noChangeTrendList, InsightColumn insightDateCol, String startDateVal,String endDateVal ,QueryFunction dateFun,InsightGroup insightGrpName,InsightConfiguration insightConfiguration) throws NLPException{
		
		
		// Only the three trend lists are counted; bestCat and worstCat are extra detail and do not
		// add to the total.
		int totalCat = (upTrendList.size())+(downTrendList.size())+(noChangeTrendList.size());
		
//		<--------These are our NLP Narration holders --------->
		
		List<String> allCategories = new ArrayList<String>();
		allCategories.addAll(upTrendList);allCategories.addAll(downTrendList);allCategories.addAll(noChangeTrendList); //allCategories
		// Categories are ordered up, then down, then no-change, so the multi-category text lists
		// trend groups in that order.
		String[] allTrendedCategories= allCategories.toArray(new String[allCategories.size()]);
		List<InsNRCol> insNRCols = new ArrayList<InsNRCol>();
		List<InsNRNum> insNRNums = new ArrayList<InsNRNum>();
		List<InsNRTxt> insNRTxts = new ArrayList<InsNRTxt>();
		List<InsNRDate> insNRDates = new ArrayList<InsNRDate>();
		// The measure column is always the first column token; the single-category cases add the
		// category column after it.
		InsNRCol insNRCol = new InsNRCol(measurecol); insNRCols.add(insNRCol);
		
		//<---------Category Name -------->
		
		String insightCategory = "INSIGHT_DATE_GRP_CAT";
		String insightSubCategory = null;

		// With no categories in any trend list, the sub-category stays null and the method returns
		// null.
		if(totalCat >0)
		{
			//				<---Possible UpTrend Cases------->//
			
			if(upTrendList.size()>0 && downTrendList.isEmpty()){
				// No down trends and more than one category means a mix of up-trend and no-change
				// categories, such as 2 up and 1 unchanged.
				if(totalCat > 1){
					// A null bestCatPct leaves the sub-category null, so no insight is produced
					// for this case.
					if(bestCatPct != null){
						InsNRMultiTxt insNRMultiTxt1 = new InsNRMultiTxt(allTrendedCategories, catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
						insNRMultiTxt1.setAltToken(catDBCol.getMetaAsAltToken());
						insNRTxts.add(insNRMultiTxt1);
						InsNRDate insNRDate1 = new InsNRDate(InsightFinderUtil.getFunction(dateFun),startDateVal);insNRDates.add(insNRDate1);
						InsNRDate insNRDate2 = new InsNRDate(InsightFinderUtil.getFunction(dateFun),endDateVal);insNRDates.add(insNRDate2);
						GenericDouble num2 = new GenericDouble(bestCatPct);
						PercentFormat pc = new PercentFormat();
						// Percentages are shown with two decimal places.
						pc.setDecimalPoints(2);
						InsNRNum insNRNum2 = new InsNRNum(pc,num2,InsightNarrationType.NUMBER); insNRNums.add(insNRNum2);
						InsNRMultiTxt insNRTxt2 = new InsNRMultiTxt(bestCat.toArray(new String[bestCat.size()]), catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
						insNRTxt2.setAltToken(catDBCol.getMetaAsAltToken());
						insNRTxts.add(insNRTxt2);
						insightSubCategory = "INSIGHT_DATE_GRP_CASE1_SC";
						//<----!!Case 2 Possible Scenario------!!>
						if(noChangeTrendList.size() > 0 && noChangeTrendList.size() >0){
							insightSubCategory = "INSIGHT_DATE_GRP_CASE2_SC";
							InsNRMultiTxt insNRTxt3 = new InsNRMultiTxt(noChangeTrendList.toArray(new String[noChangeTrendList.size()]), catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
							insNRTxt3.setAltToken(catDBCol.getMetaAsAltToken());
							insNRTxts.add(insNRTxt3);
						}
					}
				}
				else{
					// Here totalCat is 1, so the only category is the single up-trend entry.
					if(bestCatPct != null){
						InsNRSingleTxt insNRTxt1 = new InsNRSingleTxt(upTrendList.get(0),InsightNarrationType.KEY_TEXT_VALUE, Boolean.TRUE, Boolean.TRUE);insNRTxt1.setAltToken(catDBCol.getMetaAsAltToken()); insNRTxts.add(insNRTxt1);
						// The category column is added only when one category is named, as a
						// second column token.
						InsNRCol insNRCol2 = new InsNRCol(catDBCol, Boolean.TRUE);insNRCols.add(insNRCol2);
						GenericDouble num1 = new GenericDouble(bestCatPct);
						PercentFormat pc = new PercentFormat();
						pc.setDecimalPoints(2);
						InsNRNum insNRNum1 = new InsNRNum(pc,num1,InsightNarrationType.NUMBER); insNRNums.add(insNRNum1);
						InsNRDate insNRDate1 = new InsNRDate(InsightFinderUtil.getFunction(dateFun),startDateVal);insNRDates.add(insNRDate1);
						InsNRDate insNRDate2 = new InsNRDate(InsightFinderUtil.getFunction(dateFun),endDateVal);insNRDates.add(insNRDate2);
						insightSubCategory = "INSIGHT_DATE_GRP_CASE3_SC";
						}
					}
					
				
				}
			
//			<---------Possible DownTrend Cases -------->//
			
			else if(downTrendList.size()>0 && upTrendList.isEmpty()){
				// No up trends and more than one category means a mix of down-trend and no-change
				// categories.
				if(totalCat > 1){
					if(worstCatPct != null){
						InsNRMultiTxt insNRMultiTxt1 = new	InsNRMultiTxt(allTrendedCategories, catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
						insNRMultiTxt1.setAltToken(catDBCol.getMetaAsAltToken());
						insNRTxts.add(insNRMultiTxt1);
						InsNRDate insNRDate1 = new InsNRDate(InsightFinderUtil.getFunction(dateFun),startDateVal);insNRDates.add(insNRDate1);
						InsNRDate insNRDate2 = new InsNRDate(InsightFinderUtil.getFunction(dateFun),endDateVal);insNRDates.add(insNRDate2);
						GenericDouble num2 = new GenericDouble(worstCatPct);
						PercentFormat pc = new PercentFormat();
						pc.setDecimalPoints(2);
						InsNRNum insNRNum2 = new InsNRNum(pc,num2,InsightNarrationType.NUMBER); insNRNums.add(insNRNum2);
						InsNRMultiTxt insNRTxt2 = new InsNRMultiTxt(worstCat.toArray(new String[worstCat.size()]), catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
						insNRTxt2.setAltToken(catDBCol.getMetaAsAltToken());
						insNRTxts.add(insNRTxt2);
						insightSubCategory = "INSIGHT_DATE_GRP_CASE4_SC";
						// Only 1 to 3 no-change categories switch to case 5; with 4 or more the
						// narration stays case 4 and omits them.
						if(noChangeTrendList.size() > 0 && noChangeTrendList.size() <= 3){
							InsNRMultiTxt insNRTxt3 = new InsNRMultiTxt(noChangeTrendList.toArray(new String[noChangeTrendList.size()]), catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
							insNRTxt3.setAltToken(catDBCol.getMetaAsAltToken());
							insNRTxts.add(insNRTxt3);insightSubCategory = "INSIGHT_DATE_GRP_CASE5_SC";
						}
						
					}
				}
				else if(worstCatPct != null){
					// Exactly one category exists and it is the down-trend entry.
					InsNRSingleTxt insNRTxt1 = new InsNRSingleTxt(downTrendList.get(0),InsightNarrationType.KEY_TEXT_VALUE, Boolean.TRUE, Boolean.TRUE);insNRTxt1.setAltToken(catDBCol.getMetaAsAltToken()); insNRTxts.add(insNRTxt1);
					InsNRCol insNRCol2 = new InsNRCol(catDBCol, Boolean.TRUE);insNRCols.add(insNRCol2);
					GenericDouble num1 = new GenericDouble(worstCatPct);
					PercentFormat pc = new PercentFormat();
					pc.setDecimalPoints(2);
					InsNRNum insNRNum1 = new InsNRNum(pc,num1,InsightNarrationType.NUMBER); insNRNums.add(insNRNum1);
					InsNRDate insNRDate1 = new InsNRDate(InsightFinderUtil.getFunction(dateFun),startDateVal);insNRDates.add(insNRDate1);
					InsNRDate insNRDate2 = new InsNRDate(InsightFinderUtil.getFunction(dateFun),endDateVal);insNRDates.add(insNRDate2);
					insightSubCategory = "INSIGHT_DATE_GRP_CASE6_SC";					
				}
			}
			
//			<---Possibility of Both (Up and Down Trends)--->//
			
			else if(upTrendList.size()>0 && downTrendList.size()>0){
				
				// Both percentages are required; if either is null, no tokens are built and the
				// method returns null.
				if (bestCatPct != null && worstCatPct != null ){
					
					// Up-trend names come before down-trend names, followed by the best, then the
					// worst category and percentage pairs.
					InsNRMultiTxt insNRMultiTxt1 = new InsNRMultiTxt(upTrendList.toArray(new String[upTrendList.size()]), catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);insNRMultiTxt1.setAltToken(catDBCol.getMetaAsAltToken()); insNRTxts.add(insNRMultiTxt1);
					InsNRMultiTxt insNRMultiTxt2 = new InsNRMultiTxt(downTrendList.toArray(new String[downTrendList.size()]), catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);	insNRMultiTxt2.setAltToken(catDBCol.getMetaAsAltToken()); insNRTxts.add(insNRMultiTxt2);
					InsNRDate insNRDate1 = new InsNRDate(InsightFinderUtil.getFunction(dateFun),startDateVal);insNRDates.add(insNRDate1);
					InsNRDate insNRDate2 = new InsNRDate(InsightFinderUtil.getFunction(dateFun),endDateVal);insNRDates.add(insNRDate2);
					InsNRMultiTxt insNRTxt3 = new InsNRMultiTxt(bestCat.toArray(new String[bestCat.size()]), catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);insNRTxt3.setAltToken(catDBCol.getMetaAsAltToken()); 
					insNRTxts.add(insNRTxt3);
					GenericDouble num3 = new GenericDouble(bestCatPct); 
					PercentFormat pc = new PercentFormat();
					pc.setDecimalPoints(2);
					InsNRNum insNRNum1 = new InsNRNum(pc,num3,InsightNarrationType.NUMBER); insNRNums.add(insNRNum1);
					InsNRMultiTxt insNRTxt4 = new InsNRMultiTxt(worstCat.toArray(new String[worstCat.size()]), catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE); insNRTxt4.setAltToken(catDBCol.getMetaAsAltToken());
					insNRTxts.add(insNRTxt4);
					GenericDouble num4 = new GenericDouble(worstCatPct); 
					PercentFormat pc2 = new PercentFormat();
					pc2.setDecimalPoints(2);
					InsNRNum insNRNum2 = new InsNRNum(pc2,num4,InsightNarrationType.NUMBER); 
					insNRNums.add(insNRNum2);
					insightSubCategory = "INSIGHT_DATE_GRP_CASE7_SC";
				}
			}
			
//			<----------- Possible No Change Cases------->
			 else{	// upTrendList is empty and down trend list is Empty ---> only NoChange is left
				// Only no-change categories remain, so totalCat here is the size of
				// noChangeTrendList.
				if(totalCat >1){	
					InsNRMultiTxt insNRMultiTxt = new	InsNRMultiTxt(noChangeTrendList.toArray(new String[noChangeTrendList.size()]), catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);insNRMultiTxt.setAltToken(catDBCol.getMetaAsAltToken()); insNRTxts.add(insNRMultiTxt);
					InsNRDate insNRDate1 = new InsNRDate(InsightFinderUtil.getFunction(dateFun),startDateVal);insNRDates.add(insNRDate1);
					InsNRDate insNRDate2 = new InsNRDate(InsightFinderUtil.getFunction(dateFun),endDateVal);insNRDates.add(insNRDate2);
					insightSubCategory = "INSIGHT_DATE_GRP_CASE8_SC";
				}
				else{
					// This single no-change text uses the two-argument constructor, unlike the
					// KEY_TEXT_VALUE tokens in the other cases.
					InsNRSingleTxt insNRTxt1 = new InsNRSingleTxt(noChangeTrendList.get(0), Boolean.TRUE);insNRTxt1.setAltToken(catDBCol.getMetaAsAltToken()); insNRTxts.add(insNRTxt1);
					InsNRCol insNRCol2 = new InsNRCol(catDBCol, Boolean.TRUE); insNRCols.add(insNRCol2);
					InsNRDate insNRDate1 = new InsNRDate(InsightFinderUtil.getFunction(dateFun),startDateVal);insNRDates.add(insNRDate1);
					InsNRDate insNRDate2 = new InsNRDate(InsightFinderUtil.getFunction(dateFun),endDateVal);insNRDates.add(insNRDate2);
					insightSubCategory = "INSIGHT_DATE_GRP_CASE9_SC";
				}
			}
			
			// insightCategory is never null, so this check depends only on whether a branch set
			// the sub-category.
			if(insightCategory != null && insightSubCategory != null){
				InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory,insightSubCategory);
				insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
				insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
				insightNarrationHolder.setInsightTextVals(insNRTxts.toArray(new InsNRTxt[insNRTxts.size()]));
				insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
				return getInsight(new InsightNarratorBuilder(insightNarrationHolder),insightGrpName,insightConfiguration);
			}
		}
		return null;
	}
	/**
	 * Picks a correlation band and narrates the two column names with the value. A null or zero
	 * value returns null.
	 */
	public static Insight getCorrelationInsightNarration(String firstMeaCol, String secondMeaCol,Double correlationVal,InsightGroup insightGroup,InsightConfiguration insightConfiguration) throws NLPException{

		String insightCategory = "INSIGHT_CORRELATION_CAT";
		String insightSubCategory = null;
		InsightNarrationType insightNarrationType = InsightNarrationType.NUMBER;
		if(correlationVal != null && correlationVal != 0){

			// Bands follow the absolute strength of the correlation. For example, 0.5 gives case
			// 1, 0.7 gives case 2, and 0.85 gives case 3. The negative cases mirror these, so -0.7
			// gives case 5.
			if(correlationVal >= 0.40 && correlationVal <= 0.59){
				insightSubCategory = "INSIGHT_CORRELATION_INSIGHT_CASE1_SC";
				insightNarrationType = InsightNarrationType.POSITIVE_NUMBER;
			}
			else if(correlationVal >= 0.60 && correlationVal <= 0.79){
				insightSubCategory = "INSIGHT_CORRELATION_INSIGHT_CASE2_SC";
				insightNarrationType = InsightNarrationType.POSITIVE_NUMBER;

			}
			else if(correlationVal >= 0.80){
				// Positive values map to POSITIVE_NUMBER and negative values to NEGATIVE_NUMBER.
				// The type stays NUMBER only when no band matches.
				insightSubCategory = "INSIGHT_CORRELATION_INSIGHT_CASE3_SC";
				insightNarrationType = InsightNarrationType.POSITIVE_NUMBER;

			}
			else if(correlationVal <= -0.40 && correlationVal >= -0.59){
				insightSubCategory = "INSIGHT_CORRELATION_INSIGHT_CASE4_SC";
				insightNarrationType = InsightNarrationType.NEGATIVE_NUMBER;

			}
			else if(correlationVal <= -0.60 && correlationVal >= -0.79){
				insightSubCategory = "INSIGHT_CORRELATION_INSIGHT_CASE5_SC";
				insightNarrationType = InsightNarrationType.NEGATIVE_NUMBER;

			}
			else if(correlationVal <= -0.80){
				insightSubCategory = "INSIGHT_CORRELATION_INSIGHT_CASE6_SC";
				insightNarrationType = InsightNarrationType.NEGATIVE_NUMBER;
			}
			// The first column name gets TRUE as its third argument, and the second name gets
			// FALSE.
			InsNRSingleTxt insNRCol1 = new InsNRSingleTxt(firstMeaCol,InsightNarrationType.KEY_TEXT_VALUE,Boolean.TRUE,Boolean.TRUE);
			InsNRSingleTxt insNRCol2 = new InsNRSingleTxt(secondMeaCol,InsightNarrationType.KEY_TEXT_VALUE,Boolean.FALSE,Boolean.TRUE);
			// The value is formatted to 3 digits, for example 0.8123 is narrated with 3 digits.
			GenericDouble correNumVal = new GenericDouble(correlationVal); correNumVal.setFormatDigits(3);
			InsNRNum insNRNum1 = new InsNRNum(correNumVal,insightNarrationType);
			InsNRSingleTxt[] insNRTxts = {insNRCol1 ,insNRCol2};
			InsNRNum[] insNRNums = {insNRNum1};

			InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory,insightSubCategory);
			insightNarrationHolder.setInsightTextVals(insNRTxts);
			insightNarrationHolder.setInsightNumVals(insNRNums);

			// A value outside every band, such as 0.3, leaves the sub-category null. The holder is
			// then discarded and null is returned.
			if(insightCategory != null && insightSubCategory != null){
				return getInsight(new InsightNarratorBuilder(insightNarrationHolder),insightGroup,insightConfiguration);
			}
		}
		return null;
	}



	
}
