/*
 * Builds diagnostic JSON and a narrated title for a date-growth insight that records the largest
 * positive and negative percentage and value changes between dates. getDiagnosticInfoJSON picks
 * one change in a fixed priority order and looks up the measure values at its date and previous
 * date. Those values come from a map that extractDataPoints builds from the insight's data points.
 * The map is keyed by narrated date text, so the lookups only match when both sides format dates
 * with identical week and month settings. getDiagnosticTitleQuestion applies the same priority to
 * build the title, and getDiagnosticInfoJSON calls it for that title.
 */
package com.zoho.nlp.visualization.diagnostics.info.finder;

import com.zoho.nlp.computationengine.CategoryGrowth;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.InsightsOverallConf;
import com.zoho.nlp.insights.configuration.MonthConfiguration;
import com.zoho.nlp.insights.configuration.WeekConfiguration;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.InsightDateUtil;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.insightdata.CategoryWiseInclineDeclineInsight;
import com.zoho.nlp.insights.narration.DateNarrationUtil;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRDate;
import com.zoho.nlp.insights.narration.InsNRDatePrep;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.narration.xml.AbsoluteWeekDisplayType;
import com.zoho.nlp.visualization.diagnostics.info.DiagnosticInfo;
import com.zoho.nlp.visualization.diagnostics.info.util.AbsoluteValue;
import com.zoho.nlp.visualization.diagnostics.info.util.DiagnosticInfoUtil;
import com.zoho.nlp.visualization.diagnostics.info.util.PercentageValue;
import com.zoho.nlp.visualization.narration.InsightData;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads every input from the CategoryWiseInclineDeclineInsight passed in; it keeps no state of its
 * own between calls.
 */
public class CategoryWiseInclineDeclineInfo implements DiagnosticInfo {

	/**
	 * Returns null when the insight label is one of the four excluded growth cases, otherwise a
	 * one-element array holding the full date-range diagnostic object. The argument must be a
	 * CategoryWiseInclineDeclineInsight, or the cast throws ClassCastException.
	 */
	@Override
	public JSONArray getDiagnosticInfoJSON(InsightData insightData) throws NLPException {
		JSONArray finalDiagnosticInfoArray = new JSONArray();
		JSONArray absJSONArray = null;
		
		CategoryWiseInclineDeclineInsight categoryWiseInclineDeclineInsight = (CategoryWiseInclineDeclineInsight) insightData;
		// Insights whose group label is in this list get no diagnostic body at all; the label is
		// compared by exact string equality.
		List<String> excludedLabels = Arrays.asList("INSIGHT_DATE_GROWTH_CASE11_SC", "INSIGHT_DATE_GROWTH_CASE12_SC", "INSIGHT_DATE_GROWTH_CASE3_SC", "INSIGHT_DATE_GROWTH_CASE4_SC");
		
		
		if (!excludedLabels.contains(categoryWiseInclineDeclineInsight.getInsightGroup().getInsightLabel())) {
			InsightMeasure insightMeasure = categoryWiseInclineDeclineInsight.getInsightMeasure();
			categoryWiseInclineDeclineInsight.getNonDateDimension();
			InsightDimension dateDimension = categoryWiseInclineDeclineInsight.getDateDimension();
			categoryWiseInclineDeclineInsight.getFunction();
			InsightsOverallConf descriptiveIO = categoryWiseInclineDeclineInsight.getInsightsOverallConfiguration();
			categoryWiseInclineDeclineInsight.getLargestNegativePctChg();
			String[] largetNegativePctChgDates = categoryWiseInclineDeclineInsight.getLargetNegativePctChgDates();
			categoryWiseInclineDeclineInsight.getLargetstNegativeValChg();
			String[] largestNegativeValChgDates = categoryWiseInclineDeclineInsight.getLargestNegativeValChgDates();
			String[] largestNegativePctChgPrevDates = categoryWiseInclineDeclineInsight.getLargestNegativePctChgPrevDates();
			String[] largestNegativeValChgPrevDates = categoryWiseInclineDeclineInsight.getLargestNegativeValChgPrevDates();
			
			categoryWiseInclineDeclineInsight.getLargestPositivePctChg();
			String[] largestPositivePctChgDates = categoryWiseInclineDeclineInsight.getLargetPositivePctChgDates();
			categoryWiseInclineDeclineInsight.getLargetstPositiveValChg();
			String[] largestPositiveValChgDates = categoryWiseInclineDeclineInsight.getLargestPositiveValChgDates();
			String[] largestPositivePctChgPrevDates = categoryWiseInclineDeclineInsight.getLargestPositivePctChgPrevDates();			
			String[] largestPositiveValChgPrevDates = categoryWiseInclineDeclineInsight.getLargestPositiveValChgPrevDates();
			InsightFinderUtil.getSQLFunction(categoryWiseInclineDeclineInsight.getFunction());
			CategoryGrowth growthByCategoryDate = categoryWiseInclineDeclineInsight.getGrowthByCategoryDate();
			String date = null;
			String prevDate = null;
			String change = null;
			Double lastDateChangePct = null;
			JSONObject absValueFrom = null;
			JSONObject absValueTo = null;
			categoryWiseInclineDeclineInsight.getInsightType();
			// The date dimension is converted to a computation dimension only to read its table
			// and column IDs for the criteria JSON; the grouping function still comes from the
			// insight's own date dimension.
			ComputationDimension insightDimension = ComputationEngineConversion.convertInsightDimToComputationDim(categoryWiseInclineDeclineInsight.getDateDimension());
			JSONObject analyseJSON = DiagnosticInfoUtil.getAnalyseColumnJSON(String.valueOf(insightMeasure.getTableID()),String.valueOf(insightMeasure.getColumnID()),insightMeasure.getFunction());
			JSONObject criteriaDateJSON = DiagnosticInfoUtil.getDiagnosticCriteriaJSON(String.valueOf(insightDimension.getTableID()),String.valueOf(insightDimension.getColumnID()),categoryWiseInclineDeclineInsight.getDateDimension().getFunction());
			absJSONArray = new JSONArray();

			// This week configuration is reused below, with its display type forced to MEDIUM, so
			// that date narration here matches the narration inside extractDataPoints.
			WeekConfiguration weekConfiguration = insightData.getInsightsOverallConfiguration().getWeekConfiguration();
			// Maps narrated date text to the measure value. A key present more than once keeps the
			// last value written.
			Map<String, Double> modifiedDataPoints = extractDataPoints(growthByCategoryDate, descriptiveIO, dateDimension, weekConfiguration);

			// Only the first non-null array is used, in this order: positive percentage, positive
			// value, negative percentage, negative value. Each date array is read at index 0
			// together with the matching previous-date array, which must then be non-null and
			// non-empty as well.
			if (largestPositivePctChgDates != null) {
				date = largestPositivePctChgDates[0];		
				prevDate = largestPositivePctChgPrevDates[0];		
				// Both dates are narrated with the MEDIUM week display and SHORT month form, the
				// same settings extractDataPoints uses for its keys. Changing either side alone
				// makes the lookups return null, which String.valueOf turns into the text "null".
				date = DateNarrationUtil.getDateNarration(date, categoryWiseInclineDeclineInsight.getDateDimension().getFunction(), insightData.getInsightsOverallConfiguration().getLanguage(), insightData.getInsightsOverallConfiguration().getFiscalYear(), new WeekConfiguration(weekConfiguration.getWeekMode(), weekConfiguration.getFirstDayOfWeek(), AbsoluteWeekDisplayType.MEDIUM), new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));
				prevDate = DateNarrationUtil.getDateNarration(prevDate, categoryWiseInclineDeclineInsight.getDateDimension().getFunction(), insightData.getInsightsOverallConfiguration().getLanguage(), insightData.getInsightsOverallConfiguration().getFiscalYear(), new WeekConfiguration(weekConfiguration.getWeekMode(), weekConfiguration.getFirstDayOfWeek(), AbsoluteWeekDisplayType.MEDIUM), new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));
				change = "increase";
				lastDateChangePct = categoryWiseInclineDeclineInsight.getLargestPositivePctChg();
				absValueFrom = new AbsoluteValue(prevDate,String.valueOf(modifiedDataPoints.get(prevDate))).toJSON();
				absValueTo = new AbsoluteValue(date,String.valueOf(modifiedDataPoints.get(date))).toJSON();
			}else if(largestPositiveValChgDates != null) {
				date = largestPositiveValChgDates[0];
				prevDate = largestPositiveValChgPrevDates[0];
				date = DateNarrationUtil.getDateNarration(date, categoryWiseInclineDeclineInsight.getDateDimension().getFunction(), insightData.getInsightsOverallConfiguration().getLanguage(), insightData.getInsightsOverallConfiguration().getFiscalYear(), new WeekConfiguration(weekConfiguration.getWeekMode(), weekConfiguration.getFirstDayOfWeek(), AbsoluteWeekDisplayType.MEDIUM), new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));
				prevDate = DateNarrationUtil.getDateNarration(prevDate, categoryWiseInclineDeclineInsight.getDateDimension().getFunction(), insightData.getInsightsOverallConfiguration().getLanguage(), insightData.getInsightsOverallConfiguration().getFiscalYear(), new WeekConfiguration(weekConfiguration.getWeekMode(), weekConfiguration.getFirstDayOfWeek(), AbsoluteWeekDisplayType.MEDIUM), new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));
				change = "increase";
				// The value-change branches report the percentage change of the same sign, so the
				// percentage shown belongs to that sign.
				lastDateChangePct = categoryWiseInclineDeclineInsight.getLargestPositivePctChg();
				absValueFrom = new AbsoluteValue(prevDate,String.valueOf(modifiedDataPoints.get(prevDate))).toJSON();
				absValueTo = new AbsoluteValue(date,String.valueOf(modifiedDataPoints.get(date))).toJSON();
			
			}else if(largetNegativePctChgDates != null) {
				date = largetNegativePctChgDates[0];
				prevDate = largestNegativePctChgPrevDates[0];
				date = DateNarrationUtil.getDateNarration(date, categoryWiseInclineDeclineInsight.getDateDimension().getFunction(), insightData.getInsightsOverallConfiguration().getLanguage(), insightData.getInsightsOverallConfiguration().getFiscalYear(), new WeekConfiguration(weekConfiguration.getWeekMode(), weekConfiguration.getFirstDayOfWeek(), AbsoluteWeekDisplayType.MEDIUM), new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));
				prevDate = DateNarrationUtil.getDateNarration(prevDate, categoryWiseInclineDeclineInsight.getDateDimension().getFunction(), insightData.getInsightsOverallConfiguration().getLanguage(), insightData.getInsightsOverallConfiguration().getFiscalYear(), new WeekConfiguration(weekConfiguration.getWeekMode(), weekConfiguration.getFirstDayOfWeek(), AbsoluteWeekDisplayType.MEDIUM), new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));
				change = "decrease";
				lastDateChangePct = categoryWiseInclineDeclineInsight.getLargestNegativePctChg();
				absValueFrom = new AbsoluteValue(prevDate,String.valueOf(modifiedDataPoints.get(prevDate))).toJSON();
				absValueTo = new AbsoluteValue(date,String.valueOf(modifiedDataPoints.get(date))).toJSON();
				
			}else if(largestNegativeValChgDates != null) {
				date = largestNegativeValChgDates[0];
				prevDate = largestNegativeValChgPrevDates[0];
				date = DateNarrationUtil.getDateNarration(date, categoryWiseInclineDeclineInsight.getDateDimension().getFunction(), insightData.getInsightsOverallConfiguration().getLanguage(), insightData.getInsightsOverallConfiguration().getFiscalYear(), new WeekConfiguration(weekConfiguration.getWeekMode(), weekConfiguration.getFirstDayOfWeek(), AbsoluteWeekDisplayType.MEDIUM), new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));
				prevDate = DateNarrationUtil.getDateNarration(prevDate, categoryWiseInclineDeclineInsight.getDateDimension().getFunction(), insightData.getInsightsOverallConfiguration().getLanguage(), insightData.getInsightsOverallConfiguration().getFiscalYear(), new WeekConfiguration(weekConfiguration.getWeekMode(), weekConfiguration.getFirstDayOfWeek(), AbsoluteWeekDisplayType.MEDIUM), new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));
				change = "decrease";
				lastDateChangePct = categoryWiseInclineDeclineInsight.getLargestNegativePctChg();
				absValueFrom = new AbsoluteValue(prevDate,String.valueOf(modifiedDataPoints.get(prevDate))).toJSON();
				absValueTo = new AbsoluteValue(date,String.valueOf(modifiedDataPoints.get(date))).toJSON();
			}
			// The range runs from the narrated previous date to the narrated current date, in that
			// order.
			JSONArray dateRangeJSON = DiagnosticInfoUtil.getDateRangeJSON(prevDate,date);
			// Adds the "from" value first and the "to" value second; readers of this array depend
			// on that order.
			absJSONArray.put(absValueFrom);
			absJSONArray.put(absValueTo);
			// A null percentage is written as the text "null", because String.valueOf on a null
			// Double gives that string.
			JSONObject percentageJSON = new PercentageValue(String.valueOf(lastDateChangePct),change).toJSON();
			JSONObject valueJSON = new JSONObject();
			// These two keys hold the absolute pair and the percentage; the key text must match
			// what consumers of this JSON read.
			valueJSON.put("absoulte", absJSONArray);
			valueJSON.put("percentage", percentageJSON);
			// Combines the measure, the date criteria, the date range and the values into one
			// object. Title and category are then added on top of it.
			JSONObject finalJson = DiagnosticInfoUtil.getFullDateRangeJSON(analyseJSON,criteriaDateJSON,dateRangeJSON,valueJSON);
			// Builds the whole narration a second time through getDiagnosticTitleQuestion and
			// keeps only its insight text.
			finalJson.put("title", getDiagnosticTitleQuestion(insightData).getInsight());
			finalJson.put("insightCategory", DiagnosticInfoUtil.getInsightCategory(insightData));
			finalDiagnosticInfoArray.put(finalJson);
			
			
			return finalDiagnosticInfoArray;
		} else {
			return null;
		}

	}

	/**
	 * Builds a one-sentence narration holding the measure column, the signed percentage change and
	 * its date. The date is passed to InsNRDate as the raw stored value, not narrated text.
	 */
	@Override
	public NarrationInsightData getDiagnosticTitleQuestion(InsightData insightData) throws NLPException {
		CategoryWiseInclineDeclineInsight categoryWiseInclineDeclineInsight = (CategoryWiseInclineDeclineInsight) insightData;
		InsightMeasure insightMeasure = categoryWiseInclineDeclineInsight.getInsightMeasure();
		categoryWiseInclineDeclineInsight.getNonDateDimension();
		InsightDimension dateDimension = categoryWiseInclineDeclineInsight.getDateDimension();
		DiagnosticInfoUtil.getAnalyseColumnJSON(String.valueOf(insightMeasure.getTableID()),String.valueOf(insightMeasure.getColumnID()),insightMeasure.getFunction());
		DiagnosticInfoUtil.getDiagnosticCriteriaJSON(String.valueOf(dateDimension.getTableID()),String.valueOf(dateDimension.getColumnID()),dateDimension.getFunction());
	
		categoryWiseInclineDeclineInsight.getLargestNegativePctChg();
		String[] largetNegativePctChgDates = categoryWiseInclineDeclineInsight.getLargetNegativePctChgDates();
		categoryWiseInclineDeclineInsight.getLargetstNegativeValChg();
		String[] largestNegativeValChgDates = categoryWiseInclineDeclineInsight.getLargestNegativeValChgDates();

		categoryWiseInclineDeclineInsight.getLargestPositivePctChg();
		String[] largetPositivePctChgDates = categoryWiseInclineDeclineInsight.getLargetPositivePctChgDates();
		categoryWiseInclineDeclineInsight.getLargetstPositiveValChg();
		String[] largestPositiveValChgDates = categoryWiseInclineDeclineInsight.getLargestPositiveValChgDates();
		InsightFinderUtil.getSQLFunction(categoryWiseInclineDeclineInsight.getFunction());

		Double lastDateChangePct = null;
		String date = null;
		

		// Each sign needs its percentage or value date array. The date comes from the
		// percentage dates when present, otherwise from the value dates.
		if(largestPositiveValChgDates != null || largetPositivePctChgDates != null) {
			date = largetPositivePctChgDates != null ? largetPositivePctChgDates[0] : largestPositiveValChgDates[0];
			lastDateChangePct = categoryWiseInclineDeclineInsight.getLargestPositivePctChg();
		}
		
		// This is tried only after the positive check, matching the order used for the
		// diagnostic body.
		else if(largestNegativeValChgDates != null || largetNegativePctChgDates != null) {
			date = largetNegativePctChgDates != null ? largetNegativePctChgDates[0] : largestNegativeValChgDates[0];
			lastDateChangePct = categoryWiseInclineDeclineInsight.getLargestNegativePctChg();
		}
		// The category is fixed. Only the subcategory varies, with the sign of the change.
		String insightCategory = "INSIGHT_DATE_GROWTH_CAT";
		String insightSubCategory = null;
			
		// Wraps the possibly null Double before the sign check below, so the null case fails at
		// that check instead.
		GenericDouble numVal = new GenericDouble(lastDateChangePct);
		List<InsNRCol> insNRCols = new ArrayList<>();
		List<InsNRDatePrep> insNRDatePreps = new ArrayList<>();
		List<InsNRNum> insNRNums = new ArrayList<>();
		List<InsNRDate> insNRDates = new ArrayList<>();
		
		InsNRCol insNRCol1= new InsNRCol(insightMeasure);
		insNRCols.add(insNRCol1);
		
		// Unboxing here throws NullPointerException when no date array is
		// set. getDiagnosticInfoJSON calls this method for its title, so it carries the same
		// precondition.
		if(lastDateChangePct<0) {
			// The percentage is narrated with two decimal places. For example, -12.345 goes down
			// the negative branch, is tagged NEGATIVE_NUMBER and uses subcategory CASE2.
			PercentFormat pc=new PercentFormat();
			pc.setDecimalPoints(2);
			InsNRNum insNRNum1 = new InsNRNum(pc, numVal,InsightNarrationType.NEGATIVE_NUMBER);
			insNRNums.add(insNRNum1);
			insightSubCategory = "DIAGNOSTIC_INSIGHT_TITLE_CASE2";
			
		}else {
		// A change of exactly zero lands here and is narrated as a positive number under
		// subcategory CASE1.
		PercentFormat pc = new PercentFormat();
		pc.setDecimalPoints(2);
		InsNRNum insNRNum1 = new InsNRNum(pc, numVal,InsightNarrationType.POSITIVE_NUMBER);
		insNRNums.add(insNRNum1);
		insightSubCategory = "DIAGNOSTIC_INSIGHT_TITLE_CASE1";
	     }
		// The overall configuration is cast to DescriptiveIOConf, so this method also needs that
		// concrete configuration type, or the cast throws ClassCastException.
		InsNRDate insNRDate1=new InsNRDate(false,(DescriptiveIOConf) insightData.getInsightsOverallConfiguration(), dateDimension.getFunction(), date);
		insNRDates.add(insNRDate1);
		 InsNRDatePrep insNRDatePrep = new InsNRDatePrep(dateDimension.getFunction());
		 insNRDatePreps.add(insNRDatePrep);
		
		// Each of the four narration arrays holds exactly one element: the measure column, the
		// number, the date and the date preposition for the date function.
		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory,insightSubCategory);
		insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
		insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
		insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
		insightNarrationHolder.setInsNRDatePreps(insNRDatePreps.toArray(new InsNRDatePrep[insNRDatePreps.size()]));

		InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);
		// The insight group and overall configuration decide how the holder is turned into the
		// final narration text.
		return NarrationVizUtil.getInsight(insightNarratorBuilder, insightData.getInsightGroup(),insightData.getInsightsOverallConfiguration());

	}

	/**
	 * Flattens every category's data points into one map from narrated date to value. Entries for
	 * the same date from different categories overwrite each other, so the last one visited wins.
	 */
	private Map<String, Double> extractDataPoints(CategoryGrowth categoryGrowth, InsightsOverallConf descriptiveIOConf,
			InsightDimension dateDimension, WeekConfiguration weekConfiguration) throws NLPException {
		List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPoints = categoryGrowth.getDataPoints();
		Map<String, Double> modifiedDataPoints = new HashMap<>();

		// Walks pairs, then the point lists in each pair, then each point. Only the second element
		// of each pair is read here.
		for (Pair<ComputationColumn[], List<List<Object[]>>> computationPair : dataPoints) {
			for (List<Object[]> pointList : computationPair.getSecond()) {
				for (Object point[] : pointList) {
					// Points with fewer than two entries cannot supply both a date and a value, so
					// they are skipped.
					if (point.length < 2) {
						continue;
					}
					// point[0] must be non-null, or toString throws NullPointerException.
					String dateVal = point[0].toString();
					// Converts the raw date value according to the date function before narrating
					// it.
					String outputDate = InsightDateUtil.MSDateConversion(descriptiveIOConf, dateVal,dateDimension.getFunction());
					// These narration settings must stay identical to the ones used in
					// getDiagnosticInfoJSON, because the resulting text is the map key looked up
					// there.
					String dateName = DateNarrationUtil.getDateNarration(outputDate, dateDimension.getFunction(),
							descriptiveIOConf.getLanguage(), descriptiveIOConf.getFiscalYear(),
							new WeekConfiguration(weekConfiguration.getWeekMode(),
									weekConfiguration.getFirstDayOfWeek(), AbsoluteWeekDisplayType.MEDIUM),
														new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));
					Double dataVal;
					// BigDecimal values are converted directly. Any other value goes through its
					// string form, so a non-numeric string throws NumberFormatException and a null
					// value throws NullPointerException.
					if (point[1] instanceof BigDecimal) {
						dataVal = ((BigDecimal) point[1]).doubleValue();
					} else {

						dataVal = Double.parseDouble(point[1].toString());
					}
					// A repeated narrated date, for example from two categories in the same month,
					// replaces the value stored earlier.
					modifiedDataPoints.put(dateName, dataVal);
				}
			}
		}
		// The map is empty when there are no data points, and every later lookup then yields null.
		return modifiedDataPoints;
	}



}
