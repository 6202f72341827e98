/*
 * Turns a percent-change-over-time insight into diagnostic JSON: the change between the first and
 * last dates in the insight's growth map that carry a value, with both endpoint values and a
 * narrated title. getDiagnosticInfoJSON builds the analyse column, date criteria, date range and
 * value blocks, then calls getDiagnosticTitleQuestion for the title. That method repeats the same
 * endpoint selection and percent computation on its own and feeds the raw date keys into a
 * narration holder. Neither method keeps state between calls; both read only the passed insight
 * and its overall configuration.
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
import com.zoho.nlp.insights.insightdata.PercentChangeOverTimeInsight;
import com.zoho.nlp.insights.narration.DateNarrationUtil;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRDate;
import com.zoho.nlp.insights.narration.InsNRDatePrep;
import com.zoho.nlp.insights.narration.InsNRFun;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.narration.xml.AbsoluteWeekDisplayType;
import com.zoho.nlp.visualization.diagnostics.info.DiagnosticInfo;
import com.zoho.nlp.visualization.diagnostics.info.util.AbsoluteValue;
import com.zoho.nlp.visualization.diagnostics.info.util.DiagnosticInfoUtil;
import com.zoho.nlp.visualization.diagnostics.info.util.PercentageValue;
import com.zoho.nlp.visualization.narration.InsightData;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields, so each call works only from the InsightData it is given, which must be a
 * PercentChangeOverTimeInsight or the cast in either method throws ClassCastException.
 */
public class PercentChangeOverTimeInfo implements DiagnosticInfo {

	/**
	 * Returns null when the insight group is labelled as a no-change start/end comparison or when
	 * the computed change is exactly zero; otherwise returns a one-element array holding the full
	 * date-range diagnostic object.
	 */
	@Override
	public JSONArray getDiagnosticInfoJSON(InsightData insightData) throws NLPException {

		JSONArray finalDiagnosticInfoArray = new JSONArray();

		PercentChangeOverTimeInsight percentChangeOverTimeInsight = (PercentChangeOverTimeInsight) insightData;

		// This label check runs before any map access, so a no-change insight never reaches the
		// parsing below.
		if (percentChangeOverTimeInsight.getInsightGroup().getInsightLabel()
				.equals("INSIGHT_START_END_COMP_NO_CHANGE_SC")) {
			return null;
		}

		InsightMeasure insightMeasure = percentChangeOverTimeInsight.getMeasure();
		InsightDimension insightDimension = percentChangeOverTimeInsight.getDateDimension();

		// The analyse block identifies the measure column by table ID, column ID and aggregate
		// function; the criteria block identifies the date dimension the same way.
		JSONObject analyseJSON = (DiagnosticInfoUtil.getAnalyseColumnJSON(
				String.valueOf(insightMeasure.getTableID()), String.valueOf(insightMeasure.getColumnID()),
				insightMeasure.getFunction()));

		JSONObject criteriaDateJSON = (DiagnosticInfoUtil.getDiagnosticCriteriaJSON(
				String.valueOf(insightDimension.getTableID()), String.valueOf(insightDimension.getColumnID()),
				insightDimension.getFunction()));

		// The first element of each pair is parsed below as the number for that date key, and
		// entries whose first element is null are skipped; the second element is not read here.
		Map<String, Pair<String, String>> categoryGrowthMap = percentChangeOverTimeInsight
				.getTimeOverTimeGrowth().getCategoryGrowthMap();

		String[] keys = categoryGrowthMap.keySet().toArray(new String[] {});

		// first date that has a value is the start of the comparison
		String lastBeforeDate = null;
		// The start and end both depend on the map's iteration order; a null first value is
		// skipped for both, and a null key only when looking for the start.
		for (String key : categoryGrowthMap.keySet()) {
			// Example: entries Jan→("100",…), Feb→(null,…), Mar→("150",…) in iteration order give
			// Jan as the start here and Mar as the end below. With a single valued entry, start
			// and end are the same key. If no entry has a first value, the start stays null and
			// the stream's Optional.get() below throws NoSuchElementException.
			if (key != null && categoryGrowthMap.get(key).getFirst() != null) {
				lastBeforeDate = key;
				break;
			}
		}

		// last entry of the map that has a value is the end of the comparison
		String lastDate = categoryGrowthMap.entrySet().stream().filter(e -> e.getValue().getFirst() != null)
				.reduce((one, two) -> two).get().getKey();

		// Keys are first converted by MSDateConversion using the date dimension's function, then
		// rendered as display text with medium week labels and short month names; these strings
		// are used in the JSON date range and absolute values.
		String prev = InsightDateUtil.MSDateConversion((DescriptiveIOConf) insightData.getInsightsOverallConfiguration(),
				lastBeforeDate, percentChangeOverTimeInsight.getDateDimension().getFunction());
		String actual = InsightDateUtil.MSDateConversion((DescriptiveIOConf) insightData.getInsightsOverallConfiguration(),
				lastDate, percentChangeOverTimeInsight.getDateDimension().getFunction());

		WeekConfiguration weekConfiguration = insightData.getInsightsOverallConfiguration().getWeekConfiguration();

		prev = DateNarrationUtil.getDateNarration(prev,
				percentChangeOverTimeInsight.getDateDimension().getFunction(),
				insightData.getInsightsOverallConfiguration().getLanguage(),
				insightData.getInsightsOverallConfiguration().getFiscalYear(),
				new WeekConfiguration(weekConfiguration.getWeekMode(), weekConfiguration.getFirstDayOfWeek(),
						AbsoluteWeekDisplayType.MEDIUM),
				new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));

		actual = DateNarrationUtil.getDateNarration(actual,
				percentChangeOverTimeInsight.getDateDimension().getFunction(),
				insightData.getInsightsOverallConfiguration().getLanguage(),
				insightData.getInsightsOverallConfiguration().getFiscalYear(),
				new WeekConfiguration(weekConfiguration.getWeekMode(), weekConfiguration.getFirstDayOfWeek(),
						AbsoluteWeekDisplayType.MEDIUM),
				new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));

		// Parsing to Double and back with String.valueOf normalises the text, so "150" becomes
		// "150.0", both for getNumericVal and for the absolute values in the output; a non-numeric
		// value throws NumberFormatException.
		Double lastDateMeaValue = Double.parseDouble(categoryGrowthMap.get(lastDate).getFirst());
		Double lastDateBeforeMeaValue = Double.parseDouble(categoryGrowthMap.get(lastBeforeDate).getFirst());

		// getNumericVal turns the text into a Numeric matching the measure column's type before
		// changeInPercent compares the start and end values.
		Numeric startValue = InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(),
				String.valueOf(lastDateBeforeMeaValue));
		Numeric endValue = InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(),
				String.valueOf(lastDateMeaValue));
		
		Double lastDateChangePct = GenericArithmeticUtil.changeInPercent(startValue, endValue);

		String change = null;

		// A positive change is labelled increase; an exact zero ends the diagnostic with null;
		// anything else, including NaN because it fails both tests, is labelled decrease.
		if (lastDateChangePct > 0) {

			change = "increase";

		} else {

			if (lastDateChangePct.equals(0d)) {
				return null;
			}

			change = "decrease";

		}

		String prefix = "NONE";
		String suffix = "NONE";
		Language lang = insightData.getInsightsOverallConfiguration().getLanguage();

		JSONArray dateRangeJSON = DiagnosticInfoUtil.getDateRangeJSON(prev, actual);
		// The absolute array holds start then end, each pairing the narrated date with its
		// normalised value, and is stored under the "absoulte" key.
		JSONObject absValueFrom = new AbsoluteValue(prev, String.valueOf(lastDateBeforeMeaValue)).toJSON();
		JSONObject absValueTo = new AbsoluteValue(actual, String.valueOf(lastDateMeaValue)).toJSON();

		// The percentage is passed as the raw Double text, without formatting, with the increase
		// or decrease label alongside.
		JSONObject percentageJSON = new PercentageValue(String.valueOf(lastDateChangePct), change).toJSON();
		JSONObject valueJSON = new JSONObject();
		JSONArray absJSONArray = new JSONArray();
		absJSONArray.put(absValueFrom);
		absJSONArray.put(absValueTo);
		valueJSON.put("percentage", percentageJSON);
		valueJSON.put("absoulte", absJSONArray);

		// getFullDateRangeJSON merges the four blocks; title and insightCategory are added
		// afterwards, which means getDiagnosticTitleQuestion makes a second full pass over the
		// same map.
		JSONObject finalJson = DiagnosticInfoUtil.getFullDateRangeJSON(analyseJSON, criteriaDateJSON, dateRangeJSON,
				valueJSON);

		// The title is the narrated insight text; any NLPException raised while building it
		// propagates out of this method.
		finalJson.put("title", (getDiagnosticTitleQuestion(insightData)).getInsight());
		finalJson.put("insightCategory", DiagnosticInfoUtil.getInsightCategory(insightData));

		finalDiagnosticInfoArray.put(finalJson);

		return finalDiagnosticInfoArray;
	}

	/**
	 * Builds the narrated title from the measure column, the percent change as a two-decimal
	 * percent, the end date then the start date each followed by a date preposition, and the
	 * measure's function unless its axis label was modified. Unlike the JSON method, it does not
	 * stop on a zero change or on the no-change label.
	 */
	@Override
	public NarrationInsightData getDiagnosticTitleQuestion(InsightData insightData) throws NLPException {

		PercentChangeOverTimeInsight percentChangeOverTimeInsight = (PercentChangeOverTimeInsight) insightData;

		InsightMeasure insightMeasure = percentChangeOverTimeInsight.getMeasure();
		InsightDimension insightDimension = percentChangeOverTimeInsight.getDateDimension();

		JSONObject analyseJSON = (DiagnosticInfoUtil.getAnalyseColumnJSON(String.valueOf(insightMeasure.getTableID()),
				String.valueOf(insightMeasure.getColumnID()), insightMeasure.getFunction()));

		JSONObject criteriaDateJSON = (DiagnosticInfoUtil.getDiagnosticCriteriaJSON(
				String.valueOf(insightDimension.getTableID()), String.valueOf(insightDimension.getColumnID()),
				insightDimension.getFunction()));

		Map<String, Pair<String, String>> categoryGrowthMap = percentChangeOverTimeInsight
				.getTimeOverTimeGrowth().getCategoryGrowthMap();

		String[] keys = categoryGrowthMap.keySet().toArray(new String[] {});

		// first date that has a value is the start of the comparison
		String lastBeforeDate = null;
		for (String key : categoryGrowthMap.keySet()) {
			if (key != null && categoryGrowthMap.get(key).getFirst() != null) {
				lastBeforeDate = key;
				break;
			}
		}

		// last entry of the map that has a value is the end of the comparison
		String lastDate = categoryGrowthMap.entrySet().stream().filter(e -> e.getValue().getFirst() != null)
				.reduce((one, two) -> two).get().getKey();

		String prev = InsightDateUtil.MSDateConversion((DescriptiveIOConf) insightData.getInsightsOverallConfiguration(),
				lastBeforeDate, percentChangeOverTimeInsight.getDateDimension().getFunction());
		String actual = InsightDateUtil.MSDateConversion((DescriptiveIOConf) insightData.getInsightsOverallConfiguration(),
				lastDate, percentChangeOverTimeInsight.getDateDimension().getFunction());

		// Same parse-and-normalise sequence as the JSON method, so both report the same percent
		// for the same map.
		Double lastDateMeaValue = Double.parseDouble(categoryGrowthMap.get(lastDate).getFirst());
		Double lastDateBeforeMeaValue = Double.parseDouble(categoryGrowthMap.get(lastBeforeDate).getFirst());

		Numeric startValue = InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(),
				String.valueOf(lastDateBeforeMeaValue));
		Numeric endValue = InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(),
				String.valueOf(lastDateMeaValue));
		
		Double lastDateChangePct =GenericArithmeticUtil.changeInPercent(startValue, endValue);

		// The category is fixed; only the sub-category varies with the sign of the change.
		String insightCategory = "INSIGHT_START_END_COMP_CAT";
		String insightSubCategory = null;
		GenericDouble numVal = new GenericDouble(lastDateChangePct);


		List<InsNRCol> insNRCols = new ArrayList<>();
		List<InsNRDatePrep> insNRDatePreps = new ArrayList<>();
		List<InsNRNum> insNRNums = new ArrayList<>();
		List<InsNRDate> insNRDates = new ArrayList<>();

		InsNRCol insNRCol1 = new InsNRCol(percentChangeOverTimeInsight.getMeasure());
		insNRCols.add(insNRCol1);

		// A negative change selects CASE1 with NEGATIVE_NUMBER; zero or positive selects CASE2
		// with POSITIVE_NUMBER, so a zero change still gets a title here. Both paths format the
		// value with two decimal places.
		if (lastDateChangePct < 0) {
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

		// Dates and prepositions are added alternately, end date first and start date second, and
		// each date is built from the raw map key plus the overall configuration rather than from
		// the narrated strings.
		InsNRDate insNRDate1 = new InsNRDate(insightData.getInsightsOverallConfiguration(),
				insightDimension.getFunction(), lastDate);
		insNRDates.add(insNRDate1);

		InsNRDatePrep insNRDatePrep = new InsNRDatePrep(insightDimension.getFunction());
		insNRDatePreps.add(insNRDatePrep);

		InsNRDate insNRDate2 = new InsNRDate(insightData.getInsightsOverallConfiguration(),
				insightDimension.getFunction(), lastBeforeDate);
		insNRDates.add(insNRDate2);

		InsNRDatePrep insNRDatePrep1 = new InsNRDatePrep(insightDimension.getFunction());
		insNRDatePreps.add(insNRDatePrep1);

		// When the measure's axis label is modified, the function slot is still an array of length
		// one, holding null rather than being empty.
		InsNRFun insNRFun = !InsightColumnUtil.isAxisLabelModified(percentChangeOverTimeInsight.getMeasure())
				? new InsNRFun(percentChangeOverTimeInsight.getMeasure().getFunction())
				: null;
		InsNRFun[] insNRFuns = { insNRFun };

		// The holder is filled with arrays copied from the lists, then wrapped in a builder that
		// NarrationVizUtil renders using the insight group and overall configuration.
		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);

		insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
		insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
		insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
		insightNarrationHolder.setInsNRDatePreps(insNRDatePreps.toArray(new InsNRDatePrep[insNRDatePreps.size()]));
		insightNarrationHolder.setInsightFuns(insNRFuns);

		InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);

		return NarrationVizUtil.getInsight(insightNarratorBuilder, insightData.getInsightGroup(),
				insightData.getInsightsOverallConfiguration());
	}

}
