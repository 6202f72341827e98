package com.zoho.nlp.insights.narration;
import com.zoho.nlp.dataholder.format.Format;
import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.genericnumber.GenericInt;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.InsightConfiguration;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.timeseries.TrendType;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import java.util.ArrayList;
import java.util.List;

public class InsightNarrator {

	public static Insight getMinMaxValWithDateWF(InsightMeasure m1, InsightDimension d1,
			Numeric minAvgVal, Numeric maxAvgVal,
			String[] minAvgValYears, String[] maxAvgValYears, WindowFunction winF, Function dateFun, InsightGroup group, InsightConfiguration config) throws NLPException {
		String insightCat = "INSIGHT_MINMAX_WINDOWFUNCTION_CAT";
		String insightSubCat = getTemplateSubCategoryForMinMaxWF(winF, minAvgVal, maxAvgVal);
		// Only the three percentage window functions get a fresh PercentFormat fixed at 2 decimal
		// places. Every other window function keeps the measure's own format, which is left as it
		// is.
		Format insFormat = (winF == WindowFunction.DIFFERENCE_PERCENTAGE || winF == WindowFunction.GROUP_100_PERCENTAGE || winF == WindowFunction.TOTAL_PERCENTAGE) ? new PercentFormat() : m1.getFormat();

		if (insFormat instanceof PercentFormat) {
			((PercentFormat) insFormat).setDecimalPoints(2);
		}

		if (insightSubCat != null) {
			// The max entries are added before the min entries in both the number list and the
			// date list. Index 0 is the max and index 1 the min in each, so keep the two lists in
			// step when reordering.
			List<InsNRCol> insNRCols = new ArrayList<>();
			InsNRCol measNRCol = new InsNRCol(m1);

			insNRCols.add(measNRCol);

			List<InsNRNum> insNRNums = new ArrayList<>();
			List<InsNRDate> insNRDates = new ArrayList<>();

			// The sign test is on toLong(), so a value of 0 is narrated as NEGATIVE_NUMBER. It
			// cannot reach here under DIFFERENCE or DIFFERENCE_PERCENTAGE, because the sub
			// category would be null.
			InsightNarrationType narrationTypeMax = (maxAvgVal.toLong() > 0) ? InsightNarrationType.POSITIVE_NUMBER : InsightNarrationType.NEGATIVE_NUMBER;

			InsNRNum maxNRNum = new InsNRNum(insFormat, maxAvgVal, narrationTypeMax);

			insNRNums.add(maxNRNum);

			InsNRDate maxNRDate = new InsNRDate(dateFun, maxAvgValYears);

			insNRDates.add(maxNRDate);

			InsightNarrationType narrationTypeMin = (minAvgVal.toLong() > 0) ? InsightNarrationType.POSITIVE_NUMBER : InsightNarrationType.NEGATIVE_NUMBER;

			InsNRNum minNRNum = new InsNRNum(insFormat, minAvgVal, narrationTypeMin);

			insNRNums.add(minNRNum);

			InsNRDate minNRDate = new InsNRDate(dateFun, minAvgValYears);

			insNRDates.add(minNRDate);

			InsightNarrationHolder infoHolder = new InsightNarrationHolder(insightCat, insightSubCat);

			infoHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));

			infoHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));

			infoHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));

			return getInsight(new InsightNarratorBuilder(infoHolder), group, config);
		}

		return null;
	}

	/**
	 * Picks the sub category from the window function and the signs of both values. For DIFFERENCE
	 * and DIFFERENCE_PERCENTAGE, a max or min whose toLong() is exactly 0 matches no case and
	 * yields null. TOTAL_PERCENTAGE and GROUP_100_PERCENTAGE ignore the signs. Any other window
	 * function yields null, and the caller then returns null.
	 */
	private static String getTemplateSubCategoryForMinMaxWF(WindowFunction winF, Numeric minAvgVal, Numeric maxAvgVal) {
		if (winF.equals(WindowFunction.DIFFERENCE)) {
			if (maxAvgVal.toLong() > 0 && minAvgVal.toLong() > 0) {
				return "INSIGHT_MINMAX_WINDOWFUNCTION_CASE1_SC";
			} else if (maxAvgVal.toLong() > 0 && minAvgVal.toLong() < 0) {
				return "INSIGHT_MINMAX_WINDOWFUNCTION_CASE2_SC";
			} else if (maxAvgVal.toLong() < 0 && minAvgVal.toLong() > 0) {
				return "INSIGHT_MINMAX_WINDOWFUNCTION_CASE3_SC";
			} else if (maxAvgVal.toLong() < 0 && minAvgVal.toLong() < 0) {
				return "INSIGHT_MINMAX_WINDOWFUNCTION_CASE4_SC";
			}
		} else if (winF.equals(WindowFunction.DIFFERENCE_PERCENTAGE)) {
			if (maxAvgVal.toLong() > 0 && minAvgVal.toLong() > 0) {
				return "INSIGHT_MINMAX_WINDOWFUNCTION_CASE5_SC";
			} else if (maxAvgVal.toLong() > 0 && minAvgVal.toLong() < 0) {
				return "INSIGHT_MINMAX_WINDOWFUNCTION_CASE6_SC";
			} else if (maxAvgVal.toLong() < 0 && minAvgVal.toLong() > 0) {
				return "INSIGHT_MINMAX_WINDOWFUNCTION_CASE7_SC";
			} else if (maxAvgVal.toLong() < 0 && minAvgVal.toLong() < 0) {
				return "INSIGHT_MINMAX_WINDOWFUNCTION_CASE8_SC";
			}
		} else if (winF.equals(WindowFunction.TOTAL_PERCENTAGE) || winF.equals(WindowFunction.GROUP_100_PERCENTAGE)) {
			return "INSIGHT_MINMAX_WINDOWFUNCTION_CASE9_SC";
		}

		return null;
	}

	private static Insight getAvgTotAggDateInsightWF(InsightColumn m1, Function dateFun,
			Numeric avgTotAggVal,
			String[] years, String type, WindowFunction winF, InsightGroup group, Language lang, String countryCode) {

		return null;
	}


	public static Insight getStartEndCompInsightNarration(QueryColumn column, Numeric yearOneValue, Numeric yearTwoValue,
			String yearOne, Function yearOneDateFun, String yearTwo, Function yearTwoDateFun, Double changePct, InsightGroup group, List<InsightNarrationHolder> timeInfoArr, InsightConfiguration config) throws NLPException {
		// If either year, either date function or changePct is null, the method returns null and
		// builds nothing.
		if (yearOne != null && yearTwo != null && yearOneDateFun != null && yearTwoDateFun != null && changePct != null) {
			String insightCategory = "INSIGHT_START_END_COMP_CAT";
			String insightSubCategory = null;

			List<InsNRCol> insNRCols = new ArrayList<>();
			List<InsNRDate> insNRDates = new ArrayList<>();
			List<InsNRFun> insNRFuns = new ArrayList<>();
			List<InsNRNum> insNRNums = new ArrayList<>();

			if (changePct != null && !changePct.isInfinite()) {
				// Double.equals(0d) is false for -0.0, so a negative zero change skips this case
				// and falls into the non-zero branches.
				if (changePct.equals(0d)) {
					// Change Percent = 0

					InsNRCol insNRCol1 = new InsNRCol(column.getInsightCol());

					insNRCols.add(insNRCol1);

					InsNRDate insNRDate1 = new InsNRDate(yearOneDateFun, yearOne);

					insNRDates.add(insNRDate1);

					InsNRDate insNRDate2 = new InsNRDate(yearTwoDateFun, yearTwo);

					insNRDates.add(insNRDate2);

					insightSubCategory = "INSIGHT_START_END_COMP_CASE1_SC";
				} else {
					// Change Percent != 0 && Finite

					InsNRFun insNRFun1 = new InsNRFun(column.getFunction(), Boolean.TRUE);
					insNRFuns.add(insNRFun1);

					InsNRCol insNRCol1 = new InsNRCol(column.getInsightCol());

					insNRCols.add(insNRCol1);

					// Zero is handled above, so this else branch receives every remaining finite
					// value that is not greater than 0.
					if (changePct > 0d) {
						// Change Percent > 0 && Finite

						InsNRDate insNRDate1 = new InsNRDate(yearOneDateFun, yearOne);

						insNRDates.add(insNRDate1);

						InsNRDate insNRDate2 = new InsNRDate(yearTwoDateFun, yearTwo);

						insNRDates.add(insNRDate2);

						InsNRNum insNRNum1 = new InsNRNum(column.getInsightCol().getFormat(), yearOneValue, InsightNarrationType.NUMBER);

						insNRNums.add(insNRNum1);

						InsNRNum insNRNum2 = new InsNRNum(column.getInsightCol().getFormat(), yearTwoValue, InsightNarrationType.NUMBER);

						insNRNums.add(insNRNum2);

						// Up to 300 the change is shown as a percentage with 2 decimals, so 125.5
						// is narrated as a percent.
						if (changePct <= 300) {
							// Change Percent > 0 && Finite && Change Percent <= 300

							GenericDouble chgPCTDbl = new GenericDouble(changePct);
							PercentFormat pc = new PercentFormat();
							pc.setDecimalPoints(2);

							InsNRNum insNRNum3 = new InsNRNum(pc, chgPCTDbl, InsightNarrationType.POSITIVE_NUMBER);

							insNRNums.add(insNRNum3);

							insightSubCategory = "INSIGHT_START_END_COMP_CASE2_SC";
						} else {
							// Change Percent > 0 && Finite && Change Percent > 300

							GenericDouble chgPCTDbl = new GenericDouble(changePct / 100);

							InsNRNum insNRNum3 = new InsNRNum(chgPCTDbl, InsightNarrationType.POSITIVE_NUMBER);

							insNRNums.add(insNRNum3);

							insightSubCategory = "INSIGHT_START_END_COMP_CASE3_SC";
						}
					} else {
						// Change Percent < 0 && Finite

						InsNRDate insNRDate1 = new InsNRDate(yearOneDateFun, yearOne);

						insNRDates.add(insNRDate1);

						InsNRDate insNRDate2 = new InsNRDate(yearTwoDateFun, yearTwo);

						insNRDates.add(insNRDate2);

						InsNRNum insNRNum1 = new InsNRNum(column.getInsightCol().getFormat(), yearOneValue, InsightNarrationType.NUMBER);

						insNRNums.add(insNRNum1);

						InsNRNum insNRNum2 = new InsNRNum(column.getInsightCol().getFormat(), yearTwoValue, InsightNarrationType.NUMBER);

						insNRNums.add(insNRNum2);

						if (changePct <= 300) {
							// Change Percent < 0 && Finite && Change Percent <= 300

							GenericDouble chgPCTDbl = new GenericDouble(changePct);
							PercentFormat pc = new PercentFormat();
							pc.setDecimalPoints(2);

							InsNRNum insNRNum3 = new InsNRNum(pc, chgPCTDbl, InsightNarrationType.NEGATIVE_NUMBER);

							insNRNums.add(insNRNum3);

							insightSubCategory = "INSIGHT_START_END_COMP_CASE4_SC";
						} else {
							// Change Percent < 0 && Finite && Change Percent > 300

							GenericDouble chgPCTDbl = new GenericDouble(changePct / 100);

							InsNRNum insNRNum3 = new InsNRNum(chgPCTDbl, InsightNarrationType.NEGATIVE_NUMBER);

							insNRNums.add(insNRNum3);

							insightSubCategory = "INSIGHT_START_END_COMP_CASE5_SC";
						}
					}
				}
			} else {
				// Change Percent is infinite

				InsNRFun insNRFun1 = new InsNRFun(column.getFunction(), Boolean.TRUE);
				insNRFuns.add(insNRFun1);

				InsNRCol insNRCol1 = new InsNRCol(column.getInsightCol(), Boolean.TRUE);
				InsNRCol pluralisedCol = new InsNRCol(column.getInsightCol(), Boolean.TRUE);

				insNRCols.add(insNRCol1);
				insNRCols.add(pluralisedCol);

				InsNRDate insNRDate1 = new InsNRDate(yearOneDateFun, yearOne);

				insNRDates.add(insNRDate1);

				InsNRDate insNRDate2 = new InsNRDate(yearTwoDateFun, yearTwo);

				insNRDates.add(insNRDate2);

				InsNRNum insNRNum1 = new InsNRNum(column.getInsightCol().getFormat(), yearOneValue, InsightNarrationType.NUMBER);

				insNRNums.add(insNRNum1);

				InsNRNum insNRNum2 = new InsNRNum(column.getInsightCol().getFormat(), yearTwoValue, InsightNarrationType.NUMBER);

				insNRNums.add(insNRNum2);

				InsNRNum insNRNum3 = new InsNRNum(yearTwoValue, InsightNarrationType.POSITIVE_NUMBER);

				insNRNums.add(insNRNum3);

				insightSubCategory = "INSIGHT_START_END_COMP_CASE6_SC";
			}

			if (insightCategory != null && insightSubCategory != null) {
				InsightNarrationHolder infoHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);

				infoHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
				infoHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
				infoHolder.setInsightFuns(insNRFuns.toArray(new InsNRFun[insNRFuns.size()]));
				infoHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));

				InsightNarratorBuilder builder = new InsightNarratorBuilder(infoHolder);

				// Extra time holders supplied by the caller are attached to the same builder,
				// after the comparison holder.
				builder.addAllInfoHolders(timeInfoArr);

				return getInsight(builder, group, config);
			}
		}

		return null;
	}

	public static Insight getTrendInsight(InsightMeasure m1, TrendType trend, InsightGroup group, InsightConfiguration config) throws NLPException{

		List<InsNRCol> insNRCols = new ArrayList<>();

		// The measure column is marked with Boolean.TRUE here, as in getSeasonalityInsight.
		InsNRCol measureInsNRCol = new InsNRCol(m1,Boolean.TRUE);

		insNRCols.add(measureInsNRCol);

		String insightCat = "INSIGHT_TIMESERIES_TREND_CAT";

		String insightSubCat = null;

		// A trend value other than the three handled here leaves the sub category null, and that
		// null is still passed to the holder.
		if (trend != null) {
			switch (trend) {
			case UPTREND:
				insightSubCat = "INSIGHT_TIMESERIES_TREND_CASE1_SC";

				break;
			case FLAT:
				insightSubCat = "INSIGHT_TIMESERIES_TREND_CASE2_SC";

				break;
			case DOWNTREND:
				insightSubCat = "INSIGHT_TIMESERIES_TREND_CASE3_SC";

				break;

			default:
				break;
			}
		} else {
			insightSubCat = "$col1$ shows a decreasing trend";
		}

		InsightNarrationHolder infoHolder = new InsightNarrationHolder(insightCat,insightSubCat);

		infoHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));

		return getInsight(new InsightNarratorBuilder(infoHolder), group, config);
	}

	public static Insight getSeasonalityInsight(InsightMeasure m1,Function dateFun,int freq,int highVal,int lowVal,InsightGroup group,InsightConfiguration config) throws NLPException{
		String insightCategory = "INSIGHT_TS_SEASONALITY_CAT";

		String insightSubCategory = null;

		List<InsNRCol> insNRCols = new ArrayList<InsNRCol>();

		InsNRCol insNRMeasure = new InsNRCol(m1,Boolean.TRUE);

		insNRCols.add(insNRMeasure);


		List<InsNRDateFun> insNRDateFuns = new ArrayList<InsNRDateFun>();

		// The first date function entry is pluralised only when freq is above 1. The second entry
		// is always singular.
		InsNRDateFun insDateFunctionPlural = freq > 1 ? new InsNRDateFun(dateFun, true) : new InsNRDateFun(dateFun);
		InsNRDateFun insDateFunctionSingular = new InsNRDateFun(dateFun);

		insNRDateFuns.add(insDateFunctionPlural);
		insNRDateFuns.add(insDateFunctionSingular);

		InsNRDatePrep insNRDatePrep =new InsNRDatePrep(dateFun);
		InsNRDatePrep[] insNRDatePreps = {insNRDatePrep};

		List<InsNRNum> insNRNums = null;

		// The number order depends on the branch. CASE1 adds freq, high, low, and CASE2 adds freq,
		// low, high. When highVal equals lowVal, the CASE2 order is used.
		if(highVal < lowVal){
			insightSubCategory = "INSIGHT_TS_SEASONALITY_CASE1_SC";
			insNRNums = new ArrayList<InsNRNum>();

			InsNRNum frequencyNum = new InsNRNum(new GenericInt(freq),InsightNarrationType.NUMBER);
			insNRNums.add(frequencyNum);

			InsNRNum maxNum = new InsNRNum(new GenericInt(highVal),InsightNarrationType.NUMBER);
			insNRNums.add(maxNum);

			InsNRNum minNum = new InsNRNum(new GenericInt(lowVal),InsightNarrationType.NUMBER);
			insNRNums.add(minNum);
		}else{
			insightSubCategory = "INSIGHT_TS_SEASONALITY_CASE2_SC";
			insNRNums = new ArrayList<InsNRNum>();

			InsNRNum frequencyNum = new InsNRNum(new GenericInt(freq),InsightNarrationType.NUMBER);
			insNRNums.add(frequencyNum);

			InsNRNum minNum = new InsNRNum(new GenericInt(lowVal),InsightNarrationType.NUMBER);
			insNRNums.add(minNum);

			InsNRNum maxNum = new InsNRNum(new GenericInt(highVal),InsightNarrationType.NUMBER);
			insNRNums.add(maxNum);
		}

		InsightNarrationHolder infoHolder = new InsightNarrationHolder(insightCategory,insightSubCategory);

		infoHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
		infoHolder.setInsightDateFuns(insNRDateFuns.toArray(new InsNRDateFun[insNRDateFuns.size()]));
		infoHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
		infoHolder.setInsNRDatePreps(insNRDatePreps);

		return getInsight(new InsightNarratorBuilder(infoHolder), group, config);
	}

}
