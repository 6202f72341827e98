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
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import java.util.ArrayList;
import java.util.List;

/**
 * Static builders that turn computed measure values into Insight objects. Each method fills
 * parallel lists of columns, functions, numbers and dates, wraps them in an InsightNarrationHolder
 * under a category and subcategory, and hands them to getInsight. The order of entries in each
 * list is significant and is kept the same between branches.
 */
public class InsightNarrator
{

	/**
	 * Narrates how two measures relate. The smaller value's column and function always come first,
	 * and only that first function gets the TRUE flag. Both unequal orders share CASE2; equal
	 * values use CASE3 and carry no number.
	 */
	public static Insight getTotalAccountedInsightNarration(InsightColumn firstMeasureCol, Numeric firstMeasureVal, InsightColumn secondMeasureCol, Numeric secondMeasureVal, InsightGroup insightGroup, InsightConfiguration insightConfiguration) throws NLPException
	{
		int compare = GenericArithmeticUtil.compareTo(firstMeasureVal, secondMeasureVal);
		String insightCategory = "INSIGHT_TOTAL_ACCOUNTED_CAT";
		String insightSubCategory = null;
		List<InsNRCol> insNRCols = new ArrayList<>();
		List<InsNRFun> insNRFuns = new ArrayList<>();
		List<InsNRNum> insNRNums = new ArrayList<>();
		// firstMeasureVal is the smaller one here, so the operands are swapped to keep the larger
		// value as the first argument, matching the compare > 0 branch.
		if(compare < 0)
		{
			Double diffVal = GenericArithmeticUtil.compositionPercent(secondMeasureVal, firstMeasureVal);
			InsNRFun insNRFun1 = new InsNRFun(firstMeasureCol.getFunction(), Boolean.TRUE);
			insNRFuns.add(insNRFun1);
			InsNRFun insNRFun2 = new InsNRFun(secondMeasureCol.getFunction());
			insNRFuns.add(insNRFun2);
			InsNRCol insNRCol1 = new InsNRCol(firstMeasureCol);
			insNRCols.add(insNRCol1);
			InsNRCol insNRCol2 = new InsNRCol(secondMeasureCol);
			insNRCols.add(insNRCol2);
			GenericDouble numVal1 = new GenericDouble(diffVal);
			PercentFormat pc = new PercentFormat();
			// The composition percent is shown with two decimal places.
			pc.setDecimalPoints(2);
			InsNRNum insNRNum1 = new InsNRNum(pc, numVal1, InsightNarrationType.NUMBER);
			insNRNums.add(insNRNum1);
			insightSubCategory = "INSIGHT_TOTAL_ACCOUNTED_CASE2_SC";
		}
		else if(compare > 0)
		{
			Double diffVal = GenericArithmeticUtil.compositionPercent(firstMeasureVal, secondMeasureVal);
			InsNRFun insNRFun1 = new InsNRFun(secondMeasureCol.getFunction(), Boolean.TRUE);
			insNRFuns.add(insNRFun1);
			InsNRFun insNRFun2 = new InsNRFun(firstMeasureCol.getFunction());
			insNRFuns.add(insNRFun2);
			InsNRCol insNRCol1 = new InsNRCol(secondMeasureCol);
			insNRCols.add(insNRCol1);
			InsNRCol insNRCol2 = new InsNRCol(firstMeasureCol);
			insNRCols.add(insNRCol2);
			GenericDouble numVal1 = new GenericDouble(diffVal);
			PercentFormat pc = new PercentFormat();
			pc.setDecimalPoints(2);
			InsNRNum insNRNum1 = new InsNRNum(pc, numVal1, InsightNarrationType.NUMBER);
			insNRNums.add(insNRNum1);
			insightSubCategory = "INSIGHT_TOTAL_ACCOUNTED_CASE2_SC";
		}
		else
		{
			// Equal values have no percent to show, so no InsNRNum is added and the inputs keep
			// their original order.
			InsNRFun insNRFun1 = new InsNRFun(firstMeasureCol.getFunction());
			insNRFuns.add(insNRFun1);
			InsNRFun insNRFun2 = new InsNRFun(secondMeasureCol.getFunction());
			insNRFuns.add(insNRFun2);
			InsNRCol insNRCol1 = new InsNRCol(firstMeasureCol);
			insNRCols.add(insNRCol1);
			InsNRCol insNRCol2 = new InsNRCol(secondMeasureCol);
			insNRCols.add(insNRCol2);
			insightSubCategory = "INSIGHT_TOTAL_ACCOUNTED_CASE3_SC";
		}
		if(insightCategory != null && insightSubCategory != null)
		{
			InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
			insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
			insightNarrationHolder.setInsightFuns(insNRFuns.toArray(new InsNRFun[insNRFuns.size()]));
			insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
			return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightConfiguration);
		}
		return null;
	}

	/**
	 * queryCol and totalVal must be non-null. The subcategory is CASE2 only when the dimension has
	 * both a table and a column name; otherwise it is CASE1 with the query column alone.
	 */
	public static Insight getCountInsightNarration(QueryColumn queryCol, InsightColumn dimensionCol, Numeric totalVal, InsightGroup insightGroup, InsightConfiguration insightConfiguration) throws NLPException
	{
		List<InsNRCol> insNRCols = new ArrayList<>();
		List<InsNRNum> insNRNums = new ArrayList<>();
		// The third flag is TRUE only when totalVal.toLong() is above 1, so a total of 0 or 1
		// gives FALSE.
		InsNRCol insNRCol1 = new InsNRCol(queryCol.getInsightCol(), Boolean.TRUE, (totalVal.toLong() > 1) ? Boolean.TRUE : Boolean.FALSE);
		insNRCols.add(insNRCol1);

		InsNRNum insNRNum1 = new InsNRNum(totalVal, InsightNarrationType.NUMBER);
		insNRNums.add(insNRNum1);

		String insightCat = "INSIGHT_COUNT_CAT";
		String insightSubCat = "INSIGHT_COUNT_CASE1_SC";
		if(dimensionCol != null && dimensionCol.getTableName() != null && dimensionCol.getColumnName() != null)
		{
			InsNRCol insNRCol2 = new InsNRCol(dimensionCol);
			insNRCols.add(insNRCol2);
			insightSubCat = "INSIGHT_COUNT_CASE2_SC";
		}

		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCat, insightSubCat);
		insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
		insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
		return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightConfiguration);
	}

	/**
	 * Returns null unless the measure function is SUM or FORMULA. A non-date dimension gives
	 * CASE2, and a date range whose start and end differ gives CASE3. Anything else, including a
	 * null range or equal dates, stays at CASE1.
	 */
	public static Insight getSumInsightNarration(QueryColumn queryCol, InsightColumn dimCol, Numeric totalVal, Function measureFunction, Pair<String, String> startAndEndDates, Function dateFunction, InsightGroup insightGroup, InsightConfiguration insightConfiguration) throws NLPException
	{
		if(measureFunction != null && (measureFunction == Function.SUM || measureFunction == Function.FORMULA))
		{
			List<InsNRCol> insNRCols = new ArrayList<>();
			List<InsNRNum> insNRNums = new ArrayList<>();
			List<InsNRFun> insNRFuns = new ArrayList<>();
			List<InsNRDate> insNRDates = new ArrayList<>();
			InsNRFun insNRFun = new InsNRFun(measureFunction, Boolean.TRUE);
			insNRFuns.add(insNRFun);
			InsNRCol insNRCol1 = new InsNRCol(queryCol.getInsightCol());
			insNRCols.add(insNRCol1);
			// The total uses the measure column's own format, not a percent format.
			InsNRNum insNRNum1 = new InsNRNum(queryCol.getInsightCol().getFormat(), totalVal, InsightNarrationType.NUMBER);
			insNRNums.add(insNRNum1);
			
			String insightCat = "INSIGHT_SUM_CAT";
			String insightSubCat = "INSIGHT_SUM_CASE1_SC";
			if(dimCol != null && dimCol.getTableName() != null && dimCol.getColumnName() != null && dimCol.getColumnType() != ColumnType.DATE)
			{
				InsNRCol insNRCol2 = new InsNRCol(dimCol);
				insNRCols.add(insNRCol2);
				insightSubCat = "INSIGHT_SUM_CASE2_SC";
			}
			else if(dimCol != null && dimCol.getColumnType() == ColumnType.DATE && startAndEndDates != null && !startAndEndDates.getFirst().equals(startAndEndDates.getSecond()))
	        {
				// Start date first, end date second; the dates list is empty in every other case.
				InsNRDate insNRDate1 = new InsNRDate(dateFunction, startAndEndDates.getFirst());
				insNRDates.add(insNRDate1);
				InsNRDate insNRDate2 = new InsNRDate(dateFunction, startAndEndDates.getSecond());
				insNRDates.add(insNRDate2);
				insightSubCat = "INSIGHT_SUM_CASE3_SC";
	        }

			InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCat, insightSubCat);
			insightNarrationHolder.setInsightFuns(insNRFuns.toArray(new InsNRFun[insNRFuns.size()]));
			insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
			insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
			insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
			return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightConfiguration);
		}
		return null;
	}

	/**
	 * dateColumn must be non-null because its function is read straight away.
	 */
	public static Insight getAvgValGroupByDateColAlone(InsightColumn column, InsightColumn dateColumn, Numeric aggValue, InsightGroup insightGroup, InsightConfiguration insightConfiguration) throws NLPException
	{
		String insightCategory = "INSIGHT_AVG_CAT";
		String insightsubCategory = "INSIGHT_SUB_CATEGORY_DEFAULT";
		Function dateFunction = dateColumn.getFunction();
		List<InsNRCol> insNRCols = new ArrayList<>();
		List<InsNRNum> insNRNums = new ArrayList<>();
		List<InsNRDateFun> insNRDateFuns = new ArrayList<>();
		InsNRCol insNRCol1 = new InsNRCol(column);
		insNRCols.add(insNRCol1);	
		InsNRNum insNRNum = new InsNRNum(column.getFormat(), aggValue, InsightNarrationType.NUMBER);
		insNRNums.add(insNRNum);
		InsNRDateFun insNRDateFun1 = new InsNRDateFun(dateFunction);
		insNRDateFuns.add(insNRDateFun1);
		
		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightsubCategory);
	    insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
	    insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
	    insightNarrationHolder.setInsightDateFuns(insNRDateFuns.toArray(new InsNRDateFun[insNRDateFuns.size()]));
	    return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightConfiguration);
	}

	/**
	 * Returns null unless both columns are present and the measure function is SUM or AVERAGE. A
	 * zero change gives CASE3. Otherwise dateFunction must be YEAR, ABS_QUARTER, ABS_MONTH or
	 * ABS_WEEK, or null is returned.
	 */
	public static Insight getFinalDateInsightNarration(InsightColumn measureCol, InsightColumn dateColumn, Double chgInPct, Numeric endValue, String lastDate, Function dateFunction, Function measureFunction, InsightGroup insightGroup, List<InsightNarrationHolder> infoHolders, InsightConfiguration insightConfiguration) throws NLPException 
	{
		if(measureCol != null && dateColumn != null && (measureFunction == Function.SUM || measureFunction == Function.AVERAGE))
		{
			// chgInPct is unboxed here, so a null value throws NullPointerException instead of
			// returning null.
			if(chgInPct == 0D)
			{
				// A zero change carries no number and adds a date preposition. Unlike the other
				// branches, it does not attach infoHolders.
				String insightCategory = "INSIGHT_FINAL_DATE_CAT";
				String insightSubCategory = "INSIGHT_FINAL_DATE_CASE3_SC";
				List<InsNRCol> insNRCols = new ArrayList<>();
				InsNRCol insNRCol1 = new InsNRCol(measureCol);
				insNRCols.add(insNRCol1);

				List<InsNRFun> insNRFuns = new ArrayList<>();
				InsNRFun insNRFun1 = new InsNRFun(measureFunction);
				insNRFuns.add(insNRFun1);

				List<InsNRDateFun> insNRDateFuns = new ArrayList<>();
				InsNRDateFun insNRDateFun1 = new InsNRDateFun(dateFunction);
				insNRDateFuns.add(insNRDateFun1);

				List<InsNRDate> insNRDates = new ArrayList<>();
				InsNRDate insNRDate1 = new InsNRDate(dateFunction, lastDate);
				insNRDates.add(insNRDate1);
				
				List<InsNRDatePrep> insNRDatePreps = new ArrayList<>();
				InsNRDatePrep datePrep = new InsNRDatePrep(dateFunction);
				insNRDatePreps.add(datePrep);
				
				InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
				insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
				insightNarrationHolder.setInsightDateFuns(insNRDateFuns.toArray(new InsNRDateFun[insNRDateFuns.size()]));
				insightNarrationHolder.setInsightFuns(insNRFuns.toArray(new InsNRFun[insNRFuns.size()]));
				insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
				insightNarrationHolder.setInsNRDatePreps(insNRDatePreps.toArray(new InsNRDatePrep[insNRDatePreps.size()]));
				return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightConfiguration);
			}
			else if((dateFunction == Function.YEAR || dateFunction == Function.ABS_QUARTER || dateFunction == Function.ABS_MONTH || dateFunction == Function.ABS_WEEK) && dateFunction != null && measureFunction != null)
			{
				String insightCategory = "INSIGHT_FINAL_DATE_CAT";
				String insightSubCategory = null;
				List<InsNRCol> insNRCols = new ArrayList<>();
				List<InsNRFun> insNRFuns = new ArrayList<>();
				List<InsNRDateFun> insNRDateFuns = new ArrayList<>();
				List<InsNRNum> insNRNums = new ArrayList<>();
				List<InsNRDate> insNRDates = new ArrayList<>();

				InsNRDateFun insNRDateFun1 = new InsNRDateFun(dateFunction);
				insNRDateFuns.add(insNRDateFun1);
				InsNRDate insNRDate1 = new InsNRDate(dateFunction, lastDate);
				insNRDates.add(insNRDate1);
				InsNRFun insNRFun1 = new InsNRFun(measureFunction);
				insNRFuns.add(insNRFun1);
				InsNRCol insNRCol1 = new InsNRCol(measureCol, Boolean.TRUE);
				insNRCols.add(insNRCol1);
				
				GenericDouble numVal = new GenericDouble(chgInPct);
				// isInfinite is true for both positive and negative infinity. Either way, the end
				// value is narrated as a POSITIVE_NUMBER instead of a percent, and the measure
				// column is added a second time.
				if(chgInPct.isInfinite())
				{
					InsNRNum insNRNum1 = new InsNRNum(endValue, InsightNarrationType.POSITIVE_NUMBER);
					insNRNums.add(insNRNum1);
					InsNRCol pluralizedCol = new InsNRCol(measureCol, Boolean.TRUE);
					insNRCols.add(pluralizedCol);
					insightSubCategory = "INSIGHT_FINAL_DATE_CASE4_SC";
				}
				else if(chgInPct > 0D)
				{
					PercentFormat pc = new PercentFormat();
					pc.setDecimalPoints(2);
					// For example, a chgInPct of 12.3456 is shown to two decimal places under
					// CASE1.
					InsNRNum insNRNum1 = new InsNRNum(pc, numVal, InsightNarrationType.POSITIVE_NUMBER);
					insNRNums.add(insNRNum1);
					insightSubCategory = "INSIGHT_FINAL_DATE_CASE1_SC";
				}
				else
				{
					PercentFormat pc = new PercentFormat();
					pc.setDecimalPoints(2);
					// The raw negative value is passed as it stands; the NEGATIVE_NUMBER type
					// marks the direction.
					InsNRNum insNRNum1 = new InsNRNum(pc, numVal, InsightNarrationType.NEGATIVE_NUMBER);
					insNRNums.add(insNRNum1);
					insightSubCategory = "INSIGHT_FINAL_DATE_CASE2_SC";
				}
				InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
				insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
				insightNarrationHolder.setInsightFuns(insNRFuns.toArray(new InsNRFun[insNRFuns.size()]));
				insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
				insightNarrationHolder.setInsightDateFuns(insNRDateFuns.toArray(new InsNRDateFun[insNRDateFuns.size()]));
				insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
				InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);
				insightNarratorBuilder.addAllInfoHolders(infoHolders);
				return getInsight(insightNarratorBuilder, insightGroup, insightConfiguration);
            }
        }
		return null;
	}

	// Narrates the highest and lowest values of a measure with the dates they occurred on
	public static Insight getMinMaxValWithDate(InsightColumn measureColumn, InsightColumn dateColumn, Numeric minAvgValue, Numeric maxAvgValue, String[] minAvgValYears, String[] maxAvgValYears, Function measureFunction, Function dateFunction, InsightGroup insightGroup, List<InsightNarrationHolder> infoHolders, InsightConfiguration insightConfiguration) throws NLPException
	{
		String insightCat = "INSIGHT_PEAK_VALLEY_CAT";
		String insightSubCat = "INSIGHT_SUB_CATEGORY_DEFAULT";

		List<InsNRFun> insNRFuns = new ArrayList<>();
		// The FALSE flag here differs from the TRUE flag used in other narrations.
		InsNRFun insMeasureFunSmall = new InsNRFun(measureFunction, Boolean.FALSE);
		insNRFuns.add(insMeasureFunSmall);

		List<InsNRCol> insNRCols = new ArrayList<>();
		InsNRCol measureNRCol = new InsNRCol(measureColumn);
		insNRCols.add(measureNRCol);
		InsNRCol dateNRCol = new InsNRCol(dateColumn);
		insNRCols.add(dateNRCol);

		List<InsNRNum> insNRNums = new ArrayList<>();
		
		List<InsNRDate> insNRDates = new ArrayList<>();
		// The maximum is always added before the minimum. The numbers and dates lists stay
		// index-aligned, so the entry at index 0 is the maximum and its dates, and the entry at
		// index 1 is the minimum and its dates.
		InsNRNum maxNRNum = new InsNRNum(measureColumn.getFormat(), maxAvgValue, InsightNarrationType.NUMBER);
		InsNRDate maxNRDate = new InsNRDate(dateFunction, maxAvgValYears);
		insNRNums.add(maxNRNum);
		insNRDates.add(maxNRDate);
		InsNRNum minNRNum = new InsNRNum(measureColumn.getFormat(), minAvgValue, InsightNarrationType.NUMBER);
		InsNRDate minNRDate = new InsNRDate(dateFunction, minAvgValYears);
		insNRNums.add(minNRNum);
		insNRDates.add(minNRDate);

		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCat, insightSubCat);
		insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
		insightNarrationHolder.setInsightFuns(insNRFuns.toArray(new InsNRFun[insNRFuns.size()]));
		insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
		insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
		InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);
		// infoHolders are attached to the builder before getInsight is called.
		insightNarratorBuilder.addAllInfoHolders(infoHolders);
		return getInsight(insightNarratorBuilder, insightGroup, insightConfiguration);
	}

	private static Insight getAvgTotAggDateInsight(InsightColumn measureCol, Function dateFunction, Numeric targetValue, String[] targetYears, String functionType, Function measureFunction, InsightGroup insightGroup, Language lang, String countryCode)
	{
		return null;
	}

}
