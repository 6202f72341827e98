package com.zoho.nlp.insights.narration;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dataholder.format.NumberFormat;
import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.InsightConfiguration;
import com.zoho.nlp.insights.correlation.CorrelatedEntity;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.QueryFunction;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtilAPI;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.nondatecol.OnlyOneNonDateColByDateAggInsightHolder;
import com.zoho.nlp.insights.trend.GrowthByCategoryDate;
import com.zoho.nlp.insights.trend.GrowthByDate;
import com.zoho.nlp.insights.visualization.InsightWidgetType3;
import com.zoho.nlp.insights.visualization.WidgetFunction;
import com.zoho.nlp.insights.visualization.WidgetValue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds narrated Insight objects from correlation, growth and per-category aggregate results.
 * Each insight pairs a category and subcategory key with the columns, texts, numbers and dates
 * that fill it.
 */
public class InsightNarrator
{	
	/**
	 * Returns null when correlatedEntity is null. Otherwise it always builds one insight, because
	 * both keys are set before the check at the end.
	 */
	private static Insight getCriteriaCorrelationInsight(CorrelatedEntity correlatedEntity, InsightDimension nonDateDimension, InsightGroup insightGroup, InsightConfiguration insightConfiguration) throws NLPException
	{
		Insight correlationInsight = null;
		
		if(correlatedEntity != null)
		{
			String insightCategory = "INSIGHT_ONLY_ONE_NONDATE_CORRELATION_CAT";
			String insightSubCategory = null;
			Double correlation = correlatedEntity.getCorrelation();
			correlatedEntity.getpValue();
			
			InsightNarrationType insightNarrType = null;
			// Unboxing the correlation throws a NullPointerException if it is null. A correlation
			// of exactly zero takes the decreasing subcategory.
			if(correlation > 0)
			{
				insightSubCategory = "INSIGHT_ONLY_ONE_NONDATE_CORRELATION_INC_SC";
				insightNarrType = InsightNarrationType.POSITIVE_NUMBER;
			}
			else
			{
				insightSubCategory = "INSIGHT_ONLY_ONE_NONDATE_CORRELATION_DEC_SC";
				insightNarrType = InsightNarrationType.NEGATIVE_NUMBER;
			}
			
			InsNRCol insNRCol = new InsNRCol(correlatedEntity.getInsightMeasure(), Boolean.TRUE);
			Pair<String, String> criteriaValues = correlatedEntity.getCorrelatedEntites();
			
			String firstCatVal = criteriaValues.getFirst();
			String secondCatVal = criteriaValues.getSecond();
			
			// Both compared category values take the same non-date dimension meta as their
			// alternate token, so they are narrated as values of that one column.
			InsNRSingleTxt insNRTxt1 = new InsNRSingleTxt(firstCatVal, InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
			insNRTxt1.setAltToken(nonDateDimension.getMetaAsAltToken());
			InsNRSingleTxt insNRTxt2 = new InsNRSingleTxt(secondCatVal, InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
			insNRTxt2.setAltToken(nonDateDimension.getMetaAsAltToken());
			 
			InsNRCol insiNRCols [] = new InsNRCol [] {insNRCol}; 
			InsNRSingleTxt finalInsNRTextVals [] = new InsNRSingleTxt[] {insNRTxt1, insNRTxt2};
			
			
			NumberFormat nf = new NumberFormat();
			nf.setDecimalPoints(2);
			InsNRNum insNRNum = new InsNRNum(nf, new GenericDouble(correlation), insightNarrType);
			InsNRNum insiNRNums [] = new InsNRNum [] {insNRNum}; 
			
			if(insightCategory != null && insightSubCategory != null)
			{
				InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
				insightNarrationHolder.setInsightCols(insiNRCols);
				insightNarrationHolder.setInsightTextVals(finalInsNRTextVals);
				insightNarrationHolder.setInsightNumVals(insiNRNums);
				
				InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);
				correlationInsight = getInsight(insightNarratorBuilder, insightGroup, insightConfiguration);
			}
		}
		
		return correlationInsight;
	}
	
	/**
	 * Returns an empty map when growthByCategoryDate is null. At most one insight is stored per
	 * category value, keyed by that value.
	 */
	public static Map<String, Insight> getOnlyOneNonDateColTrendInsightNarration (InsightMeasure measure, InsightDimension nonDateColumn, GrowthByCategoryDate growthByCategoryDate,
			Set<String> allowedCriteria, QueryFunction sqlDateFun, InsightMeta insightMeta, String insightCategoryLabel, String insightSubCategoryLabel, DBProp dbProp) throws NLPException
	{
		Map<String, Insight> catValVSInsightNarratorHolder = new HashMap<String, Insight>();
		
		if(growthByCategoryDate != null)
		{
			InsNRCol insNRCol = new InsNRCol(measure);
			InsNRCol insiNRCols [] = new InsNRCol [] {insNRCol};

			 Map<String, Pair<Double,String>> largetstPositiveChangePctCatMap = growthByCategoryDate.getLargestPostiveChangePctCatMap();
			 Map<String, Pair<Double,String>> largetstNegativeChangePctCatMap = growthByCategoryDate.getLargestNegativeChangePctCatMap();

			 PercentFormat pf = new PercentFormat();
			 
			 pf.setDecimalPoints(2);
			 pf.setShowSign(true);
			 
			 // Only the positive map is walked. A category that appears only in the negative map
			 // is never narrated.
			 for (Iterator<Map.Entry<String, Pair<Double,String>>> iterator = largetstPositiveChangePctCatMap.entrySet().iterator(); iterator.hasNext(); )
			 {
				 String catVal = null;
				 Pair<Double, String> postiveLargestPctChg = null;
				 Pair<Double, String> negativeLargestPctChg = null;
				 
				 Map.Entry<String, Pair<Double,String>> entry = iterator.next();
				 
				 catVal = entry.getKey();
				 postiveLargestPctChg = entry.getValue();
				 
				 // The key check alone does not ensure a non-null value. A null pair is dropped by
				 // the condition below, like a missing key.
				 if(largetstNegativeChangePctCatMap.containsKey(catVal))
				 {
					 negativeLargestPctChg = largetstNegativeChangePctCatMap.get(catVal);
				 }

				 // allowedCriteria is read only once both pairs exist, so it may be null only
				 // while no category has both.
				 if(postiveLargestPctChg != null && negativeLargestPctChg != null && allowedCriteria.contains(catVal))
				 {
					 Double posLargestPctChg = postiveLargestPctChg.getFirst();
					 String posLargestPctChgDate = postiveLargestPctChg.getSecond();
					 
					 Double negLargetstPctChg = negativeLargestPctChg.getFirst();
					 String negLargetstPctChgDate = negativeLargestPctChg.getSecond();
					 
					 List<InsNRDateFun> insNRDateFuns = new ArrayList<InsNRDateFun>();
					 List<InsNRDate> insNRDates = new ArrayList<InsNRDate>();
					 List<InsNRNum> insNRNums = new ArrayList<InsNRNum>();
					 
					 String insightCategory = "INSIGHT_ONLY_ONE_DATE_COL_TREND_CAT";
					 String insightSubCategory = null;
					 
					 
					 // If any rate or date in either pair is null, the subcategory stays null and
					 // the category gets no insight.
					 if(posLargestPctChg != null && posLargestPctChgDate != null && negLargetstPctChg != null && negLargetstPctChgDate != null)
					 {
						 // only changes of more than 10 percent either way are narrated
						 if(negLargetstPctChg < -10.0D)
						 {
							 // A date-function token is added once per insight, even when two
							 // dates follow.
							 InsNRDateFun insNRDateFun = new InsNRDateFun(InsightFinderUtil.getFunction(sqlDateFun));
							 insNRDateFuns.add(insNRDateFun);
							 
							 InsNRDate insNRDate = new InsNRDate(InsightFinderUtil.getFunction(sqlDateFun), negLargetstPctChgDate);
							 insNRDates.add(insNRDate);
							 
							 GenericDouble insNRDbl = new GenericDouble(negLargetstPctChg);
							 InsNRNum insNRNum = new InsNRNum(pf, insNRDbl, InsightNarrationType.NEGATIVE_NUMBER);
							 insNRNums.add(insNRNum);
							 
							 if(posLargestPctChg > 10.0D)
							 {
								InsNRDate insNRDate1 = new InsNRDate(InsightFinderUtil.getFunction(sqlDateFun), posLargestPctChgDate);
								insNRDates.add(insNRDate1);
								
								GenericDouble insNRDb = new GenericDouble(posLargestPctChg);
								InsNRNum insNRNum1 = new InsNRNum(pf, insNRDb, InsightNarrationType.POSITIVE_NUMBER);
								insNRNums.add(insNRNum1);
								
								insightSubCategory = "INSIGHT_ONLY_ONE_DATE_COL_TREND_CASE1_SC";
							 }
							 else
							 {
								 insightSubCategory = "INSIGHT_ONLY_ONE_DATE_COL_TREND_CASE2_SC";
							 }
						 }
						 else if(posLargestPctChg > 10.0D)
						 {
							 InsNRDateFun insNRDateFun = new InsNRDateFun(InsightFinderUtil.getFunction(sqlDateFun));
							 insNRDateFuns.add(insNRDateFun);
							 
							 InsNRDate insNRDate = new InsNRDate(InsightFinderUtil.getFunction(sqlDateFun), posLargestPctChgDate);
							 insNRDates.add(insNRDate);
							 
							 GenericDouble insNRDbl = new GenericDouble(posLargestPctChg);
							 InsNRNum insNRNum = new InsNRNum(pf, insNRDbl, InsightNarrationType.POSITIVE_NUMBER);
							 insNRNums.add(insNRNum);
							 
							 insightSubCategory = "INSIGHT_ONLY_ONE_DATE_COL_TREND_CASE3_SC";
						 }
					 }
					 
					 // A null subcategory means neither threshold was crossed, so no map entry is
					 // written.
					 if(insightCategory != null && insightSubCategory != null)
					 {
						 InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
						 insightNarrationHolder.setInsightCols(insiNRCols);
						 insightNarrationHolder.setInsightDateFuns(insNRDateFuns.toArray(new InsNRDateFun[insNRDateFuns.size()]));
						 insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
						 insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
						 
						 InsightsNarrationEngine insightsNarrationEngine = new InsightsNarrationEngine();
						 // The group is built per category value, so each insight is scoped to its
						 // own category.
						 InsightGroup insightGroup = insightsNarrationEngine.getCriteriaInsightGroup(catVal, measure, nonDateColumn, insightMeta, insightCategoryLabel, insightSubCategoryLabel,
								 dbProp);
						 
						 InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);
						 Insight insight = getInsight(insightNarratorBuilder, insightGroup, dbProp.getInsightConfiguration());
						 
						 catValVSInsightNarratorHolder.put(catVal, insight);
					 }
				 }
			 }
		}
		
		return catValVSInsightNarratorHolder;
	}
	
	/**
	 * Produces, for each holder, a list holding the SUM insight and then the min/max insight, in
	 * that order. Either one may be absent.
	 */
	public static Map<String, List<Insight>> getOnlyOneNonDateColAggInsightNarration (Map<QueryColumn, OnlyOneNonDateColByDateAggInsightHolder[]> measureColVSOnlyOneNonDateColByDateAggInsightHolder, InsightDimension nonDateColumn,  
			QueryFunction sqlDateFun, String insightCategoryLabel, String insightSubCategoryLabel, DBProp dbProp, InsightMeta insightMeta) throws NLPException
	{
		Map<String, List<Insight>> catValVSInsightNarratorHolder = new HashMap<String, List<Insight>>();
		
		for (Iterator<Map.Entry<QueryColumn, OnlyOneNonDateColByDateAggInsightHolder[]>> iteratorMeasureCol = measureColVSOnlyOneNonDateColByDateAggInsightHolder.entrySet().iterator(); iteratorMeasureCol.hasNext(); )
		{
			Map.Entry<QueryColumn, OnlyOneNonDateColByDateAggInsightHolder[]> entry = iteratorMeasureCol.next();
			QueryColumn meaQueryColumn = entry.getKey();
			QueryFunction[] meaSQLFun = meaQueryColumn.getSQLFunction();
			OnlyOneNonDateColByDateAggInsightHolder onlyOneNonDateColByDateAggInsightHolderArr [] = entry.getValue();
			
			List<Insight> insights = null;
			// Each holder gets a fresh list. A later holder with the same category value, under
			// this or another measure column, replaces the earlier list in the result map.
			for(int i = 0 ; i < onlyOneNonDateColByDateAggInsightHolderArr.length ; i++)
			{
				insights = new ArrayList<Insight>();
				OnlyOneNonDateColByDateAggInsightHolder onlyOneNonDateColByDateAggInsightHolder = onlyOneNonDateColByDateAggInsightHolderArr[i];
				Numeric minVal = onlyOneNonDateColByDateAggInsightHolder.getMinVal();
				String minValDate = onlyOneNonDateColByDateAggInsightHolder.getMinValDate();
				Numeric maxVal = onlyOneNonDateColByDateAggInsightHolder.getMaxVal();
				String maxValDate = onlyOneNonDateColByDateAggInsightHolder.getMaxValDate();
				Numeric sumVal = onlyOneNonDateColByDateAggInsightHolder.getTotalVal();
				Numeric avgVal = onlyOneNonDateColByDateAggInsightHolder.getAvgVal();
				String catVal = onlyOneNonDateColByDateAggInsightHolder.getCatValue();
				
				String insightCategory = "INSIGHT_ONLY_ONE_NONDATE_AGG_CAT"; 
				String insightSubCategory = null;
				
				InsNRFun insNRFuns [] = null;
				InsNRCol insNRCols [] = null;
				InsNRNum insNRNums [] = null;
				InsNRDate insNRDates [] = null;
				InsightWidgetType3 insightWidget = null;
				
				InsightsNarrationEngine insightsNarrationEngine = new InsightsNarrationEngine();
				// The measure column's insight column must be an InsightMeasure, or this cast
				// throws a ClassCastException.
				InsightGroup insightGroup = insightsNarrationEngine.getCriteriaInsightGroup(catVal, (InsightMeasure)meaQueryColumn.getInsightCol(), nonDateColumn, insightMeta, insightCategoryLabel,
						insightSubCategoryLabel, dbProp);
				
				// The total is narrated only when the column carries exactly one SQL function and
				// that function is SUM. Any other shape, including more than one function, skips
				// it.
				if(meaSQLFun.length == 1 && meaSQLFun[0] == QueryFunction.SUM)
				{
					insightSubCategory = "INSIGHT_ONLY_ONE_NONDATE_AGG_CASE1_SC";
					
					InsNRFun insNRFun = new InsNRFun(InsightFinderUtil.getFunction(meaSQLFun[0]), Boolean.TRUE);
					InsNRCol insNRCol = new InsNRCol(meaQueryColumn.getInsightCol());
					InsNRNum insNRNum = new InsNRNum(meaQueryColumn.getInsightCol().getFormat(), sumVal, InsightNarrationType.NUMBER);
					
					insNRFuns = new InsNRFun [] {insNRFun};
					insNRCols = new InsNRCol [] {insNRCol};
					insNRNums = new InsNRNum [] {insNRNum};
					
					InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
					insightNarrationHolder.setInsightFuns(insNRFuns);
					insightNarrationHolder.setInsightCols(insNRCols);
					insightNarrationHolder.setInsightNumVals(insNRNums);
					
					InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);
					Insight sumInsight = InsightNarrator.getInsight(insightNarratorBuilder, insightGroup, dbProp.getInsightConfiguration());
					
					insights.add(sumInsight);
				}
				
				// All four of the min value, max value, min date and max date are required. If any
				// is null, no min/max insight is produced.
				if(minVal != null && maxVal != null && minValDate != null && maxValDate != null)
				{
					// Both the number array and the date array are ordered min then max. The
					// template for this subcategory depends on that order.
					insightSubCategory = "INSIGHT_ONLY_ONE_NONDATE_AGG_CASE2_SC"; 
					
					InsNRNum insNRNum = new InsNRNum(meaQueryColumn.getInsightCol().getFormat(), minVal, InsightNarrationType.NEGATIVE_NUMBER);
					InsNRNum insNRNum1 = new InsNRNum(meaQueryColumn.getInsightCol().getFormat(), maxVal, InsightNarrationType.POSITIVE_NUMBER);
					
					InsNRCol insNRCol = new InsNRCol(meaQueryColumn.getInsightCol());
					
					InsNRDate minDate = new InsNRDate(InsightFinderUtil.getFunction(sqlDateFun), minValDate);
					InsNRDate maxDate = new InsNRDate(InsightFinderUtil.getFunction(sqlDateFun), maxValDate);
					
					insNRCols = new InsNRCol [] {insNRCol};
					insNRDates = new InsNRDate[] {minDate, maxDate};
					insNRNums = new InsNRNum [] {insNRNum, insNRNum1};
					
					// CASE3 replaces CASE2 and appends the average as a third number. It needs the
					// same single-SUM rule as above plus a non-null average.
					if(meaSQLFun.length == 1 && meaSQLFun[0] == QueryFunction.SUM && avgVal != null)
					{
						insightSubCategory = "INSIGHT_ONLY_ONE_NONDATE_AGG_CASE3_SC"; 
						
						InsNRNum insNRNum2 = new InsNRNum(meaQueryColumn.getInsightCol().getFormat(), avgVal, InsightNarrationType.NUMBER);
						insNRNums = new InsNRNum [] {insNRNum, insNRNum1, insNRNum2};
					}
					
					try
					{
						insightWidget = new InsightWidgetType3();
						
						insightWidget.setDataColumn(meaQueryColumn.getInsightCol());
						WidgetValue widgetValue1 = new WidgetValue();
						widgetValue1.setWidgetFunction(WidgetFunction.AVERAGE);
						
						WidgetValue widgetValue2 = new WidgetValue();
						widgetValue2.setWidgetFunction(WidgetFunction.MINIMUM);
						
						WidgetValue widgetValue3 = new WidgetValue();
						widgetValue3.setWidgetFunction(WidgetFunction.MAXIMUM);
						
						// The widget slots are filled as average first, then minimum, then
						// maximum. This is a different order from the narrated numbers.
						insightWidget.setPrimaryValue(widgetValue1);
						insightWidget.setSecondaryValue(widgetValue2);
						insightWidget.setTernaryValue(widgetValue3);
					}
					catch(Exception ex)
					{
						// Any failure while building the widget ends the whole method. It surfaces
						// as this visualization error code, not as the underlying exception.
						throw new NLPException(InsightExceptions.INSIGHT_VISUALIZATION_EXCEPTION);
					}
					
					InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
					insightNarrationHolder.setInsightCols(insNRCols);
					insightNarrationHolder.setInsightDates(insNRDates);
					insightNarrationHolder.setInsightNumVals(insNRNums);
					insightNarrationHolder.setInsightVisualization(insightWidget);
	
					InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);
					Insight minMaInsight = getInsight(insightNarratorBuilder, insightGroup, dbProp.getInsightConfiguration());
					
					insights.add(minMaInsight);
				}
				
				// The list is stored even when it is empty, so every holder's category value
				// appears as a key.
				catValVSInsightNarratorHolder.put(catVal, insights);
			}
		}
		
		return catValVSInsightNarratorHolder;
	}
	
	/**
	 * growthByDate must be non-null, since it is read before any check. Positive-change insights
	 * are always added before negative ones.
	 */
	public static ArrayList<Insight> getGrowthInsightNarration(GrowthByDate growthByDate, GrowthByCategoryDate growthByCategoryDate, QueryFunction sqlDateFun, InsightDimension nonDateCol, InsightGroup insightGroup,
			InsightConfiguration insightConfiguration) throws NLPException
	{
		ArrayList<Insight> insights = new ArrayList<Insight>();
		new InsightSQLiteUtilAPI();
		
		QueryColumn meaQueryCol = growthByDate.getMeasureColumn();
		Double largestNegativePctChg = growthByDate.getLargestNegativeChangeInPct();
		String largetNegativePctChgDates [] = growthByDate.getLargestNegativeChangeInPctDate(); 
		Numeric largetstNegativeValChg = growthByDate.getLargestNegativeChangeInValue();
		String largestNegativeValChgDates [] = growthByDate.getLargestNegativeChangeInValueDate();
		
		Double largestPositivePctChg = growthByDate.getLargestPositiveChangeInPct();
		String largetPositivePctChgDates [] = growthByDate.getLargestPositiveChangeInPctDate();
		Numeric largetstPositiveValChg = growthByDate.getLargestPositiveChangeInValue();
		String largestPositiveValChgDates [] = growthByDate.getLargestPositiveChangeInValueDate();
		
		// Without category growth, each direction yields at most one insight, and a null result is
		// skipped. With category growth, each direction yields a list drawn from the
		// date-to-category growth map.
		if(growthByCategoryDate == null)
		{
			// A change of exactly 10.0 or -10.0 percent is not narrated, and a null rate skips
			// that direction.
			if(largestPositivePctChg != null && largestPositivePctChg > 10.0)
			{
				Insight insight = handleGrowthByDateNarration(largetPositivePctChgDates, largestPositiveValChgDates, sqlDateFun, largetstPositiveValChg, largestPositivePctChg,
						meaQueryCol, insightGroup, insightConfiguration);
				
				if(insight != null)
				{
					insights.add(insight);
				}
			}
			
			if(largestNegativePctChg != null && largestNegativePctChg < -10.0D)
			{
				Insight insight = handleGrowthByDateNarration(largetNegativePctChgDates, largestNegativeValChgDates, sqlDateFun, largetstNegativeValChg, largestNegativePctChg, meaQueryCol,
						insightGroup, insightConfiguration);
				
				if(insight != null)
				{
					insights.add(insight);
				}
			}
		}
		else
		{
			Map<String, Map<String, Pair<Numeric, Double>>> growthByCatDate = growthByCategoryDate.getDateVSCatVSGrowth();
			 
			if(largestPositivePctChg != null && largestPositivePctChg > 10.0D)
			{	
				ArrayList<Insight> positiveChangeInsights = handleGrowthByDateNarration(largetPositivePctChgDates, largestPositiveValChgDates, sqlDateFun, nonDateCol, largetstPositiveValChg,
						largestPositivePctChg, meaQueryCol, growthByCatDate, insightGroup, insightConfiguration);
				
				insights.addAll(positiveChangeInsights);
			}
			
			if(largestNegativePctChg != null && largestNegativePctChg < -10.0D)
			{
				ArrayList<Insight> negativeChangeInsights = handleGrowthByDateNarration(largetNegativePctChgDates, largestNegativeValChgDates, sqlDateFun, nonDateCol, largetstNegativeValChg,
						largestNegativePctChg, meaQueryCol, growthByCatDate, insightGroup, insightConfiguration);
				
				insights.addAll(negativeChangeInsights);
			}
		}
		
		return insights; 
	}
}
