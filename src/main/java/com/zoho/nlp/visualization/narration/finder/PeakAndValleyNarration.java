/*
 * Narrates a peak-and-valley insight for a measure over a date dimension. The main entry point
 * collects info notes: one for an excluded ongoing date when the narrator returns it, and one per
 * non-null unaccounted measure value. It converts the min and max values by the measure's column
 * type and passes them, with the dates at which each occurs, to getMinMaxValWithDate. That method
 * narrates both extremes with their dates, or only the columns under a subcategory picked by date
 * granularity when NarrationVizUtil.isMinMaxSame says the extremes match. Title and description
 * narrations are built separately from the measure column and from the start and end dates;
 * explanation returns null.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.computationengine.CategoryPeakValley;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.InsightsOverallConf;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.PeakAndValleyInsight;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRDate;
import com.zoho.nlp.insights.narration.InsNRDatePrep;
import com.zoho.nlp.insights.narration.InsNRFun;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

import java.util.ArrayList;
import java.util.List;

public class PeakAndValleyNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		// The cast assumes a PeakAndValleyInsight; other DescriptiveID subtypes throw
		// ClassCastException.
		PeakAndValleyInsight peakAndValleyInsight = (PeakAndValleyInsight) insightData;
		CategoryPeakValley peakValley = peakAndValleyInsight.getPeakValley();
		
		String minValue = peakValley.getMinValue();
		String maxValue = peakValley.getMaxValue();
		List<String> minCategoryList = peakValley.getMinCategories();
		List<String> maxCategoryList = peakValley.getMaxCategories();
		List<InsightNarrationHolder> infoHolders = new ArrayList<InsightNarrationHolder>();
		// addInfoForExclOngDate may return null, and only a non-null note is kept; the info
		// variable is reused below for the per-value notes.
		InsightNarrationHolder info = InsightNarrator.addInfoForExclOngDate(peakAndValleyInsight.getInsightsOverallConfiguration().getcNEngineConfiguration().isOngDateExcluded(),peakValley.getOngoingDateDetails(),peakAndValleyInsight.getDateDimension());
		if (info != null) {
			infoHolders.add(info);
		}
		// A null list or a null element is skipped; each remaining unaccounted value adds its own
		// info note, so duplicate values add duplicate notes.
		if(peakValley.getUnAccountedMeasureValues()!=null) {
			for (String value : peakValley.getUnAccountedMeasureValues()) {
				if(value!=null) {
					info = NarrationVizUtil.getInfoForPeakAndValleyInsight(peakAndValleyInsight.getMeasure(),peakAndValleyInsight.getDateDimension(), value);
					infoHolders.add(info);
				}
			}
		}
		// Min and max strings are parsed into Numerics of the measure column type, and each
		// category list becomes the array of dates where that extreme occurs; min comes before max
		// in every argument pair.
		return getMinMaxValWithDate(peakAndValleyInsight.getMeasure(),peakAndValleyInsight.getDateDimension(),
				InsightSQLiteUtil.getNumericVal(peakAndValleyInsight.getMeasure().getColumnType(),minValue),InsightSQLiteUtil.getNumericVal(peakAndValleyInsight.getMeasure().getColumnType(),maxValue), 
				minCategoryList.toArray(new String[minCategoryList.size()]),maxCategoryList.toArray(new String[maxCategoryList.size()]),
				peakAndValleyInsight.getMeasure().getFunction(), peakAndValleyInsight.getDateFunction(),peakAndValleyInsight.getInsightGroup(),infoHolders,(DescriptiveIOConf)peakAndValleyInsight.getInsightsOverallConfiguration());
	}

	@Override
	public String getTimeStatsKey() {
		return "PEAK_AND_VALLEY_INSIGHT_NR";
	}

	/**
	 * Assembles the main narration. The measure column always comes first in the column list and
	 * the date column second in both branches, and the info holders are attached to the builder
	 * rather than to the holder.
	 */
	private static NarrationInsightData getMinMaxValWithDate(InsightColumn measureColumn, InsightColumn dateColumn, Numeric minAvgValue, Numeric maxAvgValue,
			String[] minAvgValYears, String[] maxAvgValYears, Function measureFunction, Function dateFunction, InsightGroup insightGroup, List<InsightNarrationHolder> infoHolders, DescriptiveIOConf insightConfiguration)
			throws NLPException {

		String insightCat = "INSIGHT_PEAK_VALLEY_CAT";
		String insightSubCat = "INSIGHT_SUB_CATEGORY_DEFAULT";
		List<InsNRCol> insNRCols = new ArrayList<InsNRCol>();
		InsNRCol measureNRCol = new InsNRCol(measureColumn);
		insNRCols.add(measureNRCol);
		List<InsNRFun> insNRFuns = new ArrayList<InsNRFun>();
		InsNRFun insMeasureFunSmall = null;
		// No aggregation function is narrated when the measure's axis label is modified; the null
		// still fills the single function slot.
		if ( ! InsightColumnUtil.isAxisLabelModified(measureColumn)) {
			insMeasureFunSmall = new InsNRFun(measureFunction);
		}
		insNRFuns.add(insMeasureFunSmall);
		InsightNarrationHolder insightNarrationHolder = null;

		// Values are compared as doubles through NarrationVizUtil.isMinMaxSame; in the matching
		// case no numbers, dates or date preposition are attached.
		if (NarrationVizUtil.isMinMaxSame(minAvgValue.toDouble(), maxAvgValue.toDouble())) {
			// Date functions outside those listed in getSubCategory yield a null subcategory for
			// the holder.
			insightSubCat = getSubCategory(dateFunction);
			insightNarrationHolder = new InsightNarrationHolder(insightCat, insightSubCat);
			InsNRCol dateNRCol = new InsNRCol(dateColumn);
			insNRCols.add(dateNRCol);
		} else {
			InsNRCol dateNRCol = new InsNRCol(dateColumn);
			insNRCols.add(dateNRCol);
			InsNRDatePrep insNRDatePrep = new InsNRDatePrep(dateFunction);
			InsNRDatePrep[] insNRDatePreps = { insNRDatePrep };

			List<InsNRNum> insNRNums = new ArrayList<InsNRNum>();
			List<InsNRDate> insNRDates = new ArrayList<InsNRDate>();

			// Max is added before min in both the number and date lists, so position 0 pairs the
			// peak value with its dates and position 1 pairs the valley with its dates.
			InsNRNum maxNRNum = new InsNRNum(measureColumn.getFormat(), maxAvgValue, InsightNarrationType.NUMBER);
			// Each InsNRDate takes the whole array of dates where that extreme occurs, so an
			// extreme reached at several dates is narrated as one entry.
			InsNRDate maxNRDate = new InsNRDate(true, insightConfiguration, dateFunction, maxAvgValYears);

			insNRNums.add(maxNRNum);
			insNRDates.add(maxNRDate);

			InsNRNum minNRNum = new InsNRNum(measureColumn.getFormat(), minAvgValue, InsightNarrationType.NUMBER);
			InsNRDate minNRDate = new InsNRDate(true, insightConfiguration, dateFunction, minAvgValYears);

			insNRNums.add(minNRNum);
			insNRDates.add(minNRDate);
			
			insightNarrationHolder = new InsightNarrationHolder(insightCat, insightSubCat);
			insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
			insightNarrationHolder.setInsNRDatePreps(insNRDatePreps);
			insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
		}

		// Both branches assign the holder, so it is non-null here; columns and functions are set
		// last because both branches share them.
		insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
		insightNarrationHolder.setInsightFuns(insNRFuns.toArray(new InsNRFun[insNRFuns.size()]));
		InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);
		// Info notes ride on the builder as separate holders rather than being merged into the
		// main holder.
		insightNarratorBuilder.addAllInfoHolders(infoHolders);

		return NarrationVizUtil.getInsight(insightNarratorBuilder, insightGroup, insightConfiguration);
	}
	
	/**
	 * Maps a date function to the equal-extremes subcategory by granularity. Absolute and relative
	 * forms share a case, e.g. MONTH and ABS_MONTH both give the month key, and FULLDATE, WEEKDAY
	 * and DAY all give the day key; any other function returns null.
	 */
	private static String getSubCategory(Function function) {

		switch (function) {
		case YEAR:
			return "INSIGHT_PEAK_VALLEY_MIN_MAX_EQUAL_CASE_YEAR";
		case ABS_QUARTER:
		case QUARTER:
			return "INSIGHT_PEAK_VALLEY_MIN_MAX_EQUAL_CASE_QUARTER";
		case ABS_MONTH:
		case MONTH:
			return "INSIGHT_PEAK_VALLEY_MIN_MAX_EQUAL_CASE_MONTH";
		case ABS_WEEK:
		case WEEK:
			return "INSIGHT_PEAK_VALLEY_MIN_MAX_EQUAL_CASE_WEEK";
		case FULLDATE:
		case WEEKDAY:
		case DAY:
			return "INSIGHT_PEAK_VALLEY_MIN_MAX_EQUAL_CASE_DAY";
		case HOUR:
			return "INSIGHT_PEAK_VALLEY_MIN_MAX_EQUAL_CASE_HOUR";
		default:
            break;	
		}			 
		return null;
	}

	@Override
	public NarrationInsightData getInsightDataTitle(DescriptiveID insightData) throws NLPException {
		// Only the measure column is needed for the title; the cast assumes a
		// PeakAndValleyInsight.
		PeakAndValleyInsight peakAndValleyInsight = (PeakAndValleyInsight) insightData;
		InsightMeasure insightMeasure = peakAndValleyInsight.getMeasure();
		return getTitle(insightMeasure,insightData.getInsightGroup(),insightData.getInsightsOverallConfiguration());
	}

	@Override
	public NarrationInsightData getInsightDataDescription(DescriptiveID insightData) throws NLPException {
		String insightCategory = "INSIGHT_CORRELATION_CAT";
        String insightSubCategory = null;
		
		PeakAndValleyInsight peakAndValleyInsight = (PeakAndValleyInsight) insightData;
		// Only YEAR, ABS_QUARTER, ABS_MONTH, ABS_WEEK and FULLDATE select a subcategory; others,
		// such as MONTH or QUARTER, leave it null and the method returns null.
		if(peakAndValleyInsight.getDateFunction()==Function.YEAR){
			insightSubCategory = "INSIGHT_DESCRIPTION_CASE1";
		}else if(peakAndValleyInsight.getDateFunction()==Function.ABS_QUARTER){
			insightSubCategory = "INSIGHT_DESCRIPTION_CASE2";
		}else if(peakAndValleyInsight.getDateFunction()==Function.ABS_MONTH){
			insightSubCategory = "INSIGHT_DESCRIPTION_CASE3";
		}else if(peakAndValleyInsight.getDateFunction()==Function.ABS_WEEK){
			insightSubCategory = "INSIGHT_DESCRIPTION_CASE4";
		}else if(peakAndValleyInsight.getDateFunction()==Function.FULLDATE){
			insightSubCategory = "INSIGHT_DESCRIPTION_CASE5";
		}
		if(insightSubCategory!=null) {
			// The start and end dates share the insight's date function and are passed in that
			// order, start first.
			InsNRDate startDate = new InsNRDate(true, peakAndValleyInsight.getInsightsOverallConfiguration(), peakAndValleyInsight.getDateFunction(), peakAndValleyInsight.getStartDate());
			InsNRDate endDate = new InsNRDate(true, peakAndValleyInsight.getInsightsOverallConfiguration(), peakAndValleyInsight.getDateFunction(), peakAndValleyInsight.getEndDate());
			InsNRDate[] insNRDates = { startDate, endDate };

			InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory,
					insightSubCategory);
			insightNarrationHolder.setInsightDates(insNRDates);
			InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);
			return NarrationVizUtil.getInsight(insightNarratorBuilder, insightData.getInsightGroup(),insightData.getInsightsOverallConfiguration());
		}
		return null;
	}

	@Override
	public NarrationInsightData getInsightDataExplanation(DescriptiveID insightData) throws NLPException {
		return null;
	}
	
	/**
	 * Builds the title from the measure column alone, using the constructor with two Boolean.FALSE
	 * flags instead of the one-argument form used in the other narrations.
	 */
	private NarrationInsightData getTitle(InsightColumn firstMeaCol,InsightGroup insightGroup, InsightsOverallConf insightConfiguration) throws NLPException {
	    String insightCategory = "INSIGHT_PEAK_VALLEY_CAT";
	    String insightSubCategory = "INSIGHT_TITLE";

	    InsNRCol insNRCol1 = new InsNRCol(firstMeaCol,Boolean.FALSE,Boolean.FALSE);

	    InsNRCol[] insNRCols = { insNRCol1 };
	    InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
	    insightNarrationHolder.setInsightCols(insNRCols);
	    return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup,insightConfiguration);
	  }

}
