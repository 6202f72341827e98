/*
 * Turns a year-over-year growth insight into a JSON array of diagnostic entries, or null when its
 * label is one of the listed steady or no-change cases. It takes the highest- and lowest-growth
 * periods from the insight's growth data, along with the period before each. It reads each
 * period's measure value and growth, and converts the four period keys into short narrated date
 * labels. Each entry pairs a from/to value range with a signed percentage and a narrated title.
 * getDiagnosticTitleQuestion and getDiagnosticTitleQuestionForLow build those titles for the high
 * and the low entry.
 */
package com.zoho.nlp.visualization.diagnostics.info.finder;

import com.zoho.nlp.computationengine.TimeOverTimeGrowth;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.MonthConfiguration;
import com.zoho.nlp.insights.configuration.WeekConfiguration;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.InsightDateUtil;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.insightdata.YearOverYearInsight;
import com.zoho.nlp.insights.narration.DateNarrationUtil;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRDate;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.narration.xml.AbsoluteWeekDisplayType;
import com.zoho.nlp.visualization.diagnostics.info.DiagnosticInfo;
import com.zoho.nlp.visualization.diagnostics.info.util.AbsoluteValue;
import com.zoho.nlp.visualization.diagnostics.info.util.DiagnosticInfoUtil;
import com.zoho.nlp.visualization.diagnostics.info.util.PercentageValue;
import com.zoho.nlp.visualization.narration.InsightData;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no fields, so each call works only from the InsightData passed in, which must be a
 * YearOverYearInsight or the cast fails.
 */
public class YearOverYearInfo implements DiagnosticInfo{

	/**
	 * Produces one or two entries. If the highest growth is above zero, the high entry comes
	 * first, followed by a low entry unless the lowest growth is exactly zero. Otherwise the array
	 * holds only a single "decrease" entry for the lowest period.
	 */
	@Override
	public JSONArray getDiagnosticInfoJSON(InsightData insightData) throws NLPException {

		JSONArray finalDiagnosticInfoArray = new JSONArray();
		YearOverYearInsight yearOverYearInsight = (YearOverYearInsight) insightData;
		// Insights whose group label is in this list get null rather than an empty array, so
		// callers must check for null.
		List<String> excludedLabels = Arrays.asList("INSIGHT_MINMAX_NO_CHANGE_CASE_SC",
                "INSIGHT_MINMAX_STEADY_GR_CASE_SC",
                "INSIGHT_MINMAX_STEADY_IMP_GR_CASE_SC",
                "INSIGHT_MINMAX_STEADY_DFN_CASE_SC",
                "INSIGHT_MINMAX_STEADY_SUBST_DFN_CASE_SC");

		if(!excludedLabels.contains(yearOverYearInsight.getInsightGroup().getInsightLabel())){
			TimeOverTimeGrowth timeOverTimeGrowth = yearOverYearInsight.getTimeOverTimeGrowth();
			InsightMeasure insightMeasure = yearOverYearInsight.getMeasure();
			InsightDimension insightDimension = yearOverYearInsight.getDateDimension();
			// The analyse-column JSON and the date-criteria JSON are built once and reused
			// unchanged in every entry this call adds.
			JSONObject analyseJSON = DiagnosticInfoUtil.getAnalyseColumnJSON(String.valueOf(insightMeasure.getTableID()),String.valueOf(insightMeasure.getColumnID()),insightMeasure.getFunction());
			JSONObject criteriaDateJSON = DiagnosticInfoUtil.getDiagnosticCriteriaJSON(String.valueOf(insightDimension.getTableID()),String.valueOf(insightDimension.getColumnID()),insightDimension.getFunction());
			// Each value pairs the period's measure value (first) with its growth (second), both
			// as strings, and both are parsed as Double below. A period key missing from the map
			// or holding non-numeric text fails at the parse.
			Map<String, Pair<String, String>> categoryGrowthMap = yearOverYearInsight.getTimeOverTimeGrowth().getCategoryGrowthMap();  

			// These are raw category keys that index categoryGrowthMap, not display labels.
			String lowDate = timeOverTimeGrowth.getLowestGrowthCategory(false);
			String highDate = timeOverTimeGrowth.getHighestGrowthCategory(false);	

			// The previous-period keys are looked up while all keys are still raw, because the map
			// lookups just below need raw keys.
			String prevlowDate = timeOverTimeGrowth.getPrevDateValue(lowDate);
			String prevHighDate = timeOverTimeGrowth.getPrevDateValue(highDate);

			// Every value lookup happens here, before the keys are overwritten with converted and
			// narrated text from the conversion step onward.
			Double prevLowDateValue = Double.parseDouble(categoryGrowthMap.get(prevlowDate).getFirst());
			Double prevHighDateValue = Double.parseDouble(categoryGrowthMap.get(prevHighDate).getFirst());
			Double highDateMeaValue = Double.parseDouble(categoryGrowthMap.get(highDate).getFirst());
			Double lowDateMeaValue = Double.parseDouble(categoryGrowthMap.get(lowDate).getFirst());

			Numeric numeric = InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(),String.valueOf(lowDateMeaValue));
			Numeric yearOverYearNumeric = InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(),String.valueOf(highDateMeaValue));

			GenericArithmeticUtil.changeInPercent(numeric,yearOverYearNumeric);

			String change = null;
			Double lowGrowthValue1 = null;
			// The lowest-period growth is read only when a lowest category exists; otherwise
			// lowGrowthValue1 stays null.
			if (lowDate != null) {
				lowGrowthValue1 =Double.parseDouble(categoryGrowthMap.get(lowDate).getSecond());	
			}
			Double highGrowthValue1 = Double.parseDouble(categoryGrowthMap.get(highDate).getSecond());			

			// Converts each raw key through MSDateConversion using the overall configuration and
			// the insight's date function. This reassigns the same variables, so no map lookup may
			// follow this point.
			lowDate = InsightDateUtil.MSDateConversion((DescriptiveIOConf)insightData.getInsightsOverallConfiguration(), lowDate, yearOverYearInsight.getDateFunction());
			highDate = InsightDateUtil.MSDateConversion((DescriptiveIOConf)insightData.getInsightsOverallConfiguration(), highDate, yearOverYearInsight.getDateFunction());

			prevlowDate = InsightDateUtil.MSDateConversion((DescriptiveIOConf)insightData.getInsightsOverallConfiguration(), prevlowDate, yearOverYearInsight.getDateFunction());
			prevHighDate = InsightDateUtil.MSDateConversion((DescriptiveIOConf)insightData.getInsightsOverallConfiguration(), prevHighDate, yearOverYearInsight.getDateFunction());

			// Each narration call gets a new WeekConfiguration that keeps this week mode and first
			// day but forces MEDIUM week display, plus SHORT month names. As a result, all four
			// labels share one format.
			WeekConfiguration weekConfiguration = insightData.getInsightsOverallConfiguration().getWeekConfiguration();

			lowDate = DateNarrationUtil.getDateNarration(lowDate, yearOverYearInsight.getDateFunction(),insightData.getInsightsOverallConfiguration().getLanguage(), 
					insightData.getInsightsOverallConfiguration().getFiscalYear(), 
					new WeekConfiguration(weekConfiguration.getWeekMode(), weekConfiguration.getFirstDayOfWeek(), AbsoluteWeekDisplayType.MEDIUM),new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));
			highDate = DateNarrationUtil.getDateNarration(highDate, yearOverYearInsight.getDateFunction(), insightData.getInsightsOverallConfiguration().getLanguage(), 
					insightData.getInsightsOverallConfiguration().getFiscalYear(), 
					new WeekConfiguration(weekConfiguration.getWeekMode(), weekConfiguration.getFirstDayOfWeek(), AbsoluteWeekDisplayType.MEDIUM),new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));

			prevlowDate = DateNarrationUtil.getDateNarration(prevlowDate, yearOverYearInsight.getDateFunction(),insightData.getInsightsOverallConfiguration().getLanguage(), 
					insightData.getInsightsOverallConfiguration().getFiscalYear(), 
					new WeekConfiguration(weekConfiguration.getWeekMode(), weekConfiguration.getFirstDayOfWeek(), AbsoluteWeekDisplayType.MEDIUM),new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));
			prevHighDate = DateNarrationUtil.getDateNarration(prevHighDate, yearOverYearInsight.getDateFunction(), insightData.getInsightsOverallConfiguration().getLanguage(), 
					insightData.getInsightsOverallConfiguration().getFiscalYear(), 
					new WeekConfiguration(weekConfiguration.getWeekMode(), weekConfiguration.getFirstDayOfWeek(), AbsoluteWeekDisplayType.MEDIUM),new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));						

			// These start empty and are replaced by the result of getFullDateRangeJSON only on the
			// branch that uses them.
			JSONObject finalHighJson = new JSONObject();
			JSONObject finalLowJson = new JSONObject();
			JSONObject finalLowIncJson = new JSONObject();
			JSONArray absJSONArray = new JSONArray();
			JSONArray absJSONIncArray = new JSONArray();


			// For example, a highest growth of 12.5 produces an "increase" entry running from
			// prevHighDate to highDate. A highest growth of 0.0 or below skips to the else branch,
			// and only the lowest period is reported.
			if (highGrowthValue1 > 0.0) {
				change = "increase";
				// The previous period comes first and the current period second, the same order
				// given to getDateRangeJSON.
				JSONObject absValueFrom = new AbsoluteValue(prevHighDate,String.valueOf(prevHighDateValue)).toJSON();
				JSONObject absValueTo = new AbsoluteValue(highDate,String.valueOf(highDateMeaValue)).toJSON();

				absJSONArray.put(absValueFrom);
				absJSONArray.put(absValueTo);					

				JSONArray highDateRangeJSON = DiagnosticInfoUtil.getDateRangeJSON(prevHighDate,highDate);
				JSONObject highPercentageJSON = new PercentageValue(String.valueOf(highGrowthValue1),change).toJSON();
				JSONObject valueJSON = new JSONObject();
				valueJSON.put("percentage", highPercentageJSON);
				// The key is written exactly as "absoulte" in every entry, so readers of this JSON
				// must use that spelling.
				valueJSON.put("absoulte", absJSONArray);

				finalHighJson = DiagnosticInfoUtil.getFullDateRangeJSON(analyseJSON, criteriaDateJSON, highDateRangeJSON, valueJSON);
				// The title narrates the highest-growth period, using the raw key held by the
				// insight rather than the converted label.
				finalHighJson.put("title", getDiagnosticTitleQuestion(insightData).getInsight());
				finalHighJson.put("insightCategory",DiagnosticInfoUtil.getInsightCategory(insightData));


				finalDiagnosticInfoArray.put(finalHighJson);

				// A second entry is added for the lowest growth unless it is exactly zero
				if(lowGrowthValue1 != 0.00)
				{   

					// For example, a lowest growth of -4.0 gives a "decrease" entry, while a
					// lowest growth of 3.0 gives the "increase" entry below. Both use the low
					// title.
					if(lowGrowthValue1<0) {
						change = "decrease";
						JSONObject absLowValueFrom = new AbsoluteValue(prevlowDate,String.valueOf(prevLowDateValue)).toJSON();
						JSONObject absLowValueTo = new AbsoluteValue(lowDate,String.valueOf(lowDateMeaValue)).toJSON();

						JSONArray absLowJSONArray = new JSONArray();
						absLowJSONArray.put(absLowValueFrom);
						absLowJSONArray.put(absLowValueTo);

						JSONArray lowDateRangeJSON = DiagnosticInfoUtil.getDateRangeJSON(prevlowDate,lowDate);
						JSONObject lowPercentageJSON = new PercentageValue(String.valueOf(lowGrowthValue1),change).toJSON();
						JSONObject valueLowJSON = new JSONObject();
						valueLowJSON.put("percentage", lowPercentageJSON);
						valueLowJSON.put("absoulte", absLowJSONArray );

						finalLowJson = DiagnosticInfoUtil.getFullDateRangeJSON(analyseJSON, criteriaDateJSON, lowDateRangeJSON, valueLowJSON);
						finalLowJson.put("title", getDiagnosticTitleQuestionForLow(insightData).getInsight());
						finalLowJson.put("insightCategory",DiagnosticInfoUtil.getInsightCategory(insightData));					
						finalDiagnosticInfoArray.put(finalLowJson);


					}
					else
					{
						// This branch is reached when even the lowest growth is positive, so both
						// entries describe increases over different periods.
						change = "increase";
						JSONObject absValueIncFrom = new AbsoluteValue(prevlowDate,String.valueOf(prevLowDateValue)).toJSON();
						JSONObject absValueIncTo = new AbsoluteValue(lowDate,String.valueOf(lowDateMeaValue)).toJSON();

						absJSONIncArray.put(absValueIncFrom);
						absJSONIncArray.put(absValueIncTo);

						JSONArray highDateRangeIncJSON = DiagnosticInfoUtil.getDateRangeJSON(prevlowDate,lowDate);
						JSONObject highPercentageIncJSON = new PercentageValue(String.valueOf(lowGrowthValue1),change).toJSON();
						JSONObject valueIncJSON = new JSONObject();
						valueIncJSON.put("percentage", highPercentageIncJSON);
						valueIncJSON.put("absoulte", absJSONIncArray);

						// The variable named highDateRangeIncJSON holds the range from prevlowDate
						// to lowDate, so this entry is about the lowest period.
						finalLowIncJson = DiagnosticInfoUtil.getFullDateRangeJSON(analyseJSON, criteriaDateJSON, highDateRangeIncJSON, valueIncJSON);
						finalLowIncJson.put("title", getDiagnosticTitleQuestionForLow(insightData).getInsight());
						finalLowIncJson.put("insightCategory",DiagnosticInfoUtil.getInsightCategory(insightData));					
						finalDiagnosticInfoArray.put(finalLowIncJson);						
					}

				}			
			} 
			else	
			{					   

				// Only the lowest period is reported here, and it is labelled "decrease" whatever
				// sign lowGrowthValue1 has. For example, a lowest growth of 0.0 still yields a
				// "decrease" entry with percentage 0.0.
				change = "decrease";
				JSONObject absValueFrom = new AbsoluteValue(prevlowDate,String.valueOf(prevLowDateValue)).toJSON();
				JSONObject absValueTo = new AbsoluteValue(lowDate,String.valueOf(lowDateMeaValue)).toJSON();

				absJSONArray.put(absValueFrom);
				absJSONArray.put(absValueTo);

				JSONArray lowDateRangeJSON = DiagnosticInfoUtil.getDateRangeJSON(prevlowDate,lowDate);
				JSONObject lowPercentageJSON = new PercentageValue(String.valueOf(lowGrowthValue1),change).toJSON();
				JSONObject valueJSON = new JSONObject();
				valueJSON.put("percentage", lowPercentageJSON);
				valueJSON.put("absoulte", absJSONArray);

				finalLowJson = DiagnosticInfoUtil.getFullDateRangeJSON(analyseJSON, criteriaDateJSON, lowDateRangeJSON, valueJSON);
				finalLowJson.put("title", getDiagnosticTitleQuestionForLow(insightData).getInsight());
				finalLowJson.put("insightCategory",DiagnosticInfoUtil.getInsightCategory(insightData));
				finalDiagnosticInfoArray.put(finalLowJson);

			}

			// By this point the array holds one entry or two, in the order they were appended
			// above.
			return finalDiagnosticInfoArray;
		} else {
			return null;
		}

	}

	/**
	 * Builds a narration holder under the year-over-year category with title subcategory CASE1.
	 * The measure is its only column and the highest-growth category is its only date.
	 * NarrationVizUtil then narrates the holder against the insight group and the overall
	 * configuration.
	 */
	@Override
	public NarrationInsightData getDiagnosticTitleQuestion(InsightData insightData) throws NLPException {

		String insightSubCat = "DIAGNOSTIC_INSIGHT_TITLE_CASE1";
		YearOverYearInsight yearOverYearInsight = (YearOverYearInsight) insightData;
		InsightMeasure measureColumn = yearOverYearInsight.getMeasure();
		Function dateFunction = yearOverYearInsight.getDateFunction();
		String insightCat = "INSIGHT_MINMAX_YOY_CAT";


		InsNRCol meaCol = new InsNRCol(measureColumn);
		InsNRCol[] insNRCols = new InsNRCol[] {
				meaCol

		};
		// The raw category key is passed straight to InsNRDate together with the configuration,
		// which handles its date formatting.
		String highDate = yearOverYearInsight.getHighestGrowthCategory(false);
		InsNRDate targetInsNRDate = new InsNRDate(insightData.getInsightsOverallConfiguration(), dateFunction,highDate);

		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCat, insightSubCat);
		insightNarrationHolder.setInsightCols(insNRCols);
		insightNarrationHolder.setInsightDates(new InsNRDate[]{ targetInsNRDate });

		InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);

		return NarrationVizUtil.getInsight(insightNarratorBuilder, insightData.getInsightGroup(), insightData.getInsightsOverallConfiguration());

	}	



	/**
	 * Mirrors getDiagnosticTitleQuestion but uses subcategory CASE2 and the lowest-growth
	 * category. It titles both the low entries and the single entry of the decrease-only path.
	 */
	public NarrationInsightData getDiagnosticTitleQuestionForLow(InsightData insightData) throws NLPException {

		String insightSubCat = "DIAGNOSTIC_INSIGHT_TITLE_CASE2";
		YearOverYearInsight yearOverYearInsight = (YearOverYearInsight) insightData;
		InsightMeasure measureColumn = yearOverYearInsight.getMeasure();
		Function dateFunction = yearOverYearInsight.getDateFunction();
		String insightCat = "INSIGHT_MINMAX_YOY_CAT";


		InsNRCol meaCol = new InsNRCol(measureColumn);
		InsNRCol[] insNRCols = new InsNRCol[] {
				meaCol

		};
		// This re-reads the lowest category from the insight itself, so it does not depend on the
		// lowDate variable already rewritten in getDiagnosticInfoJSON.
		String lowDate = yearOverYearInsight.getLowestGrowthCategory(false);
		InsNRDate targetInsNRDate = new InsNRDate(insightData.getInsightsOverallConfiguration(), dateFunction,lowDate);

		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCat, insightSubCat);
		insightNarrationHolder.setInsightCols(insNRCols);
		insightNarrationHolder.setInsightDates(new InsNRDate[]{ targetInsNRDate });

		InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);

		return NarrationVizUtil.getInsight(insightNarratorBuilder, insightData.getInsightGroup(), insightData.getInsightsOverallConfiguration());

	}	


	/**
	 * Maps a date function to its period-over-period category key: YEAR, ABS_QUARTER, ABS_MONTH,
	 * ABS_WEEK and FULLDATE each have one. The two title methods in this class write the YEAR key
	 * directly instead of calling this.
	 */
	private String getInsightCategory(Function dateFunction) {
		String insightCat = null;
		switch (dateFunction) {
		case YEAR:
			insightCat = "INSIGHT_MINMAX_YOY_CAT";
			break;
		case ABS_QUARTER:
			insightCat = "INSIGHT_MINMAX_QOQ_CAT";
			break;
		case ABS_MONTH:
			insightCat = "INSIGHT_MINMAX_MOM_CAT";
			break;
		case ABS_WEEK:
			insightCat = "INSIGHT_MINMAX_WOW_CAT";
			break;
		case FULLDATE:
			insightCat = "INSIGHT_MINMAX_DOD_CAT";
			break;
		// Any other date function, such as a relative one, throws IllegalArgumentException, so it
		// never returns null.
		default:
			throw new IllegalArgumentException("Unsupported date function: " + dateFunction);
		}
		return insightCat;
	}

}
