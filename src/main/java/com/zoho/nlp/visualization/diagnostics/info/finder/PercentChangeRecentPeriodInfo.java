/*
 * Turns a percent-change-over-recent-period insight into diagnostic JSON and a narrated title. The
 * entry method reads the insight's category growth map and takes its last two entries as the
 * previous and latest period. It builds date-range, absolute-value and percentage JSON, and
 * attaches a title produced by getDiagnosticTitleQuestion. The title method reads the same two
 * entries and recomputes the change from unrounded values. It then feeds the sign, the date and
 * the measure into a narration holder.
 */
package com.zoho.nlp.visualization.diagnostics.info.finder;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.MonthConfiguration;
import com.zoho.nlp.insights.configuration.WeekConfiguration;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.InsightDateUtil;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.insightdata.PercentChangeRecentPeriodInsight;
import com.zoho.nlp.insights.narration.DateNarrationUtil;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRDate;
import com.zoho.nlp.insights.narration.InsNRDatePrep;
import com.zoho.nlp.insights.narration.InsNRFun;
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
import com.zoho.nlp.visualization.util.ValueFormatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements DiagnosticInfo for PercentChangeRecentPeriodInsight data only; both methods cast
 * their argument to that type, so any other InsightData fails with a ClassCastException.
 */
public class PercentChangeRecentPeriodInfo implements DiagnosticInfo {
	
	/**
	 * Returns a one-element array holding the full date-range JSON, or null for the excluded
	 * insight label.
	 */
	public JSONArray getDiagnosticInfoJSON(InsightData insightData) throws NLPException{
		
		JSONArray finalDiagnosticInfoArray = new JSONArray();
    	PercentChangeRecentPeriodInsight percentChangeRecentPeriodInsight = (PercentChangeRecentPeriodInsight)insightData;
    	
    	// No diagnostic info is produced for this insight label
    	if(percentChangeRecentPeriodInsight.getInsightGroup().getInsightLabel().equals("INSIGHT_FINAL_DATE_CASE3_SC"))
    		return null;
    	
    	InsightMeasure insightMeasure = percentChangeRecentPeriodInsight.getMeasure();
    	InsightDimension insightDimension = percentChangeRecentPeriodInsight.getDateDimension();
    	
    	// The measure becomes the analysed column and the date dimension becomes the criteria
    	// column, each identified by table ID, column ID and function.
    	JSONObject analyseJSON = DiagnosticInfoUtil.getAnalyseColumnJSON(String.valueOf(insightMeasure.getTableID()), String.valueOf(insightMeasure.getColumnID()), insightMeasure.getFunction());
    	JSONObject criteriaDateJSON = DiagnosticInfoUtil.getDiagnosticCriteriaJSON(String.valueOf(insightDimension.getTableID()), String.valueOf(insightDimension.getColumnID()), insightDimension.getFunction());

		Map<String,Pair<String,String>> categoryGrowthMap = percentChangeRecentPeriodInsight.getTimeOverTimeGrowth().getCategoryGrowthMap();
		// Keys are taken in the map's iteration order, so the latest period must be the final
		// entry; for keys k1, k2, k3 the code compares k2 with k3.
		String[] keys = categoryGrowthMap.keySet().toArray(new String[0]);
		// The map needs at least two entries; with fewer, one of these indexes falls outside the
		// array and throws ArrayIndexOutOfBoundsException.
		String lastDate = keys[categoryGrowthMap.size()-1];
		String lastBeforeDate = keys[categoryGrowthMap.size()-2];
		// Converts each raw key into a date string using the overall configuration and the
		// insight's date function, before narration.
		String prev = InsightDateUtil.MSDateConversion((DescriptiveIOConf) insightData.getInsightsOverallConfiguration(), lastBeforeDate, percentChangeRecentPeriodInsight.getDateFunction());
		String actual = InsightDateUtil.MSDateConversion((DescriptiveIOConf) insightData.getInsightsOverallConfiguration(), lastDate, percentChangeRecentPeriodInsight.getDateFunction());

		WeekConfiguration weekConfiguration = insightData.getInsightsOverallConfiguration().getWeekConfiguration();
		// Both dates are narrated with the configured week mode and first day, but with a medium
		// week display and short month names, overriding the configured display styles.
		prev = DateNarrationUtil.getCriteriaDateNarration(prev, percentChangeRecentPeriodInsight.getDateFunction(), insightData.getInsightsOverallConfiguration().getLanguage(), insightData.getInsightsOverallConfiguration().getFiscalYear(), new WeekConfiguration(weekConfiguration.getWeekMode(),weekConfiguration.getFirstDayOfWeek(),AbsoluteWeekDisplayType.MEDIUM), new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));
		actual = DateNarrationUtil.getCriteriaDateNarration(actual, percentChangeRecentPeriodInsight.getDateFunction(), insightData.getInsightsOverallConfiguration().getLanguage(), insightData.getInsightsOverallConfiguration().getFiscalYear(), new WeekConfiguration(weekConfiguration.getWeekMode(),weekConfiguration.getFirstDayOfWeek(),AbsoluteWeekDisplayType.MEDIUM), new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));
		
		// The first element of each pair holds the measure value as text; a non-numeric value
		// makes parseDouble throw NumberFormatException.
		Double lastDateMeaValue = Double.parseDouble(categoryGrowthMap.get(lastDate).getFirst());
		Double lastDateBeforeMeaValue = Double.parseDouble(categoryGrowthMap.get(lastBeforeDate).getFirst());
		
		// Rounding to two places happens before the percentage is derived, so the JSON percentage
		// comes from the rounded values while the title uses unrounded ones.
		lastDateMeaValue = ValueFormatUtil.formatToPrecision(lastDateMeaValue, 2);
		lastDateBeforeMeaValue = ValueFormatUtil.formatToPrecision(lastDateBeforeMeaValue, 2);
		// Values are rebuilt as Numeric according to the measure's column type, so the change is
		// computed in that column's numeric kind.
		Numeric startValue = InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(), String.valueOf(lastDateBeforeMeaValue));
		Numeric endValue   = InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(), String.valueOf(lastDateMeaValue));
		Double lastDateChangePct = GenericArithmeticUtil.changeInPercent(startValue, endValue);

		String change = null;
		// A change of exactly zero is labelled "increase" here, matching the title, which treats
		// zero as the non-negative case.
		if(lastDateChangePct >= 0)
			change = "increase";
		else
			change = "decrease";
		
		String prefix = "NONE";
		String suffix = "NONE";
		insightData.getInsightsOverallConfiguration().getLanguage();
		// The date range runs from the previous period to the latest one, in the same order as the
		// two absolute values below.
		JSONArray dateRangeJSON = DiagnosticInfoUtil.getDateRangeJSON(prev, actual);
		JSONObject absValueFrom = new AbsoluteValue(prev, String.valueOf(lastDateBeforeMeaValue)).toJSON();
		JSONObject absValueTo = new AbsoluteValue(actual, String.valueOf(lastDateMeaValue)).toJSON();
		// The percentage is paired with its direction word, so consumers need not inspect the
		// sign.
		JSONObject percentageJSON = new PercentageValue(String.valueOf(lastDateChangePct), change).toJSON();
		JSONObject valueJSON = new JSONObject();
		
		JSONArray absJSONArray = new JSONArray();
		absJSONArray.put(absValueFrom);
		absJSONArray.put(absValueTo);
		
		valueJSON.put("percentage", percentageJSON);
		valueJSON.put("absoulte", absJSONArray);
		
    	// The analysed column, criteria, date range and values are merged into one object, which
    	// then receives the title and category.
    	JSONObject finalJson = DiagnosticInfoUtil.getFullDateRangeJSON(analyseJSON, criteriaDateJSON, dateRangeJSON, valueJSON);
		
    	// The title is built by a second, independent pass over the growth map rather than reusing
    	// the values computed above.
    	finalJson.put("title", getDiagnosticTitleQuestion(insightData).getInsight());
    	finalJson.put("insightCategory", DiagnosticInfoUtil.getInsightCategory(insightData));
    	
    	finalDiagnosticInfoArray.put(finalJson);
    	
    	return finalDiagnosticInfoArray;
	
	}
	
/**
 * Builds the narrated title for the latest change: it reads the last two growth-map entries as the
 * entry method does, picks a template by the sign of the change, and passes the measure, function,
 * percentage and latest date to the narrator.
 */
public NarrationInsightData getDiagnosticTitleQuestion(InsightData insightData) throws NLPException{
		
		PercentChangeRecentPeriodInsight percentChangeRecentPeriodInsight = (PercentChangeRecentPeriodInsight)insightData;
		InsightMeasure measure = percentChangeRecentPeriodInsight.getMeasure();
		InsightDimension insightDimension = percentChangeRecentPeriodInsight.getDateDimension();
		
		Map<String,Pair<String,String>> categoryGrowthMap = percentChangeRecentPeriodInsight.getTimeOverTimeGrowth().getCategoryGrowthMap();
		// The same ordering rule applies here: the final key is the latest period, and at least
		// two entries are required.
		String[] keys = categoryGrowthMap.keySet().toArray(new String[categoryGrowthMap.size()]);
		
		String lastDate = keys[categoryGrowthMap.size()-1];
		String lastBeforeDate = keys[categoryGrowthMap.size()-2];
		
		Double lastDateMeaValue = Double.parseDouble(categoryGrowthMap.get(lastDate).getFirst());
		Double lastDateBeforeMeaValue = Double.parseDouble(categoryGrowthMap.get(lastBeforeDate).getFirst());
		
		Numeric startValue = InsightSQLiteUtil.getNumericVal(measure.getColumnType(), String.valueOf(lastDateBeforeMeaValue));
		Numeric endValue   = InsightSQLiteUtil.getNumericVal(measure.getColumnType(), String.valueOf(lastDateMeaValue));

		// Unlike the entry method, these values are not rounded first, so the narrated percentage
		// can differ slightly from the JSON one.
		Double lastDateChangePct = GenericArithmeticUtil.changeInPercent(startValue, endValue);
		
		List<InsNRCol> insNRCols = new ArrayList<>();
		List<InsNRDatePrep> insNRDatePreps = new ArrayList<InsNRDatePrep>();
		List<InsNRNum> insNRNums = new ArrayList<InsNRNum>();
		List<InsNRDate> insNRDates = new ArrayList<InsNRDate>();
		
		
		InsNRCol insNRCol1 = new InsNRCol(measure);
		insNRCols.add(insNRCol1);

		// The function is narrated only when the axis label has not been modified
	InsNRFun insNRFun = null;
	if(!InsightColumnUtil.isAxisLabelModified(measure))
		insNRFun = new InsNRFun(measure.getFunction());
	// The array always has one slot, which stays null when the axis label was modified, so no
	// function appears in the narration.
	InsNRFun[] insNRFuns = {insNRFun};
		
		// FILL REQUIRED VALUES
		
		String insightCategory = "INSIGHT_FINAL_DATE_CAT";
		String insightSubCategory = null;
		
		// The percentage is wrapped as it is, and its sign is expressed through the narration type
		// and subcategory instead.
		GenericDouble numVal = new GenericDouble(lastDateChangePct);
		// Only a strictly negative change uses CASE1 with NEGATIVE_NUMBER; zero and positive
		// values fall to CASE2, so a result of -12.5 reads as a decrease and 0 as an increase.
		if(lastDateChangePct < 0) {
			// Both branches format the number as a percentage with two decimal places; only the
			// narration type and subcategory differ.
			PercentFormat pc = new PercentFormat();
			pc.setDecimalPoints(2);
			InsNRNum insNRNum1 = new InsNRNum(pc, numVal, InsightNarrationType.NEGATIVE_NUMBER);
			insNRNums.add(insNRNum1);
			insightSubCategory = "DIAGNOSTIC_INSIGHT_TITLE_CASE1";
		} else {
			PercentFormat pc = new PercentFormat();
			pc.setDecimalPoints(2);
			InsNRNum insNRNum1 = new InsNRNum(pc, numVal, InsightNarrationType.POSITIVE_NUMBER);
			insNRNums.add(insNRNum1);
			insightSubCategory = "DIAGNOSTIC_INSIGHT_TITLE_CASE2";
		}
		
		// The title date is built from the raw last key together with the dimension's function,
		// not from the converted string used in the JSON.
		InsNRDate insNRDate1 = new InsNRDate(percentChangeRecentPeriodInsight.getInsightsOverallConfiguration(), insightDimension.getFunction(), lastDate);
		insNRDates.add(insNRDate1);
		
		// The date preposition follows the dimension's function so that it matches the narrated
		// date.
		InsNRDatePrep insNRDatePrep = new InsNRDatePrep(insightDimension.getFunction());
		insNRDatePreps.add(insNRDatePrep);
		
		// The category and chosen subcategory together select the narration template that the
		// holder's arrays fill.
		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
		insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
		
		insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
		insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
		insightNarrationHolder.setInsNRDatePreps(insNRDatePreps.toArray(new InsNRDatePrep[insNRDatePreps.size()]));

		insightNarrationHolder.setInsightFuns(insNRFuns);
		
		InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);
		
		// The narration is resolved against the insight's group and overall configuration.
		return NarrationVizUtil.getInsight(insightNarratorBuilder, percentChangeRecentPeriodInsight.getInsightGroup(), percentChangeRecentPeriodInsight.getInsightsOverallConfiguration());
	}

}
