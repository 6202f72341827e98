/*
 * Turns a time-over-time growth insight into diagnostic JSON entries for its highest-growth and
 * lowest-growth periods. getDiagnosticInfoJSON reads both periods and the period before each from
 * the growth object, looks up their measure values and growth figures in the category growth map,
 * and only then turns the raw dates into narration text. Each entry holds a date range from the
 * previous period to the target period, a percentage with a direction label, and from/to absolute
 * values. It also carries a title built by getDiagnosticTitleQuestion or
 * getDiagnosticTitleQuestionForLow, which both pick the narration category through
 * getInsightCategory from the date function.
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
import com.zoho.nlp.insights.insightdata.TimeOverTimeInsight;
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

public class TimeOverTimeInfo implements DiagnosticInfo{

	@Override
	public JSONArray getDiagnosticInfoJSON(InsightData insightData)throws NLPException{
		
		JSONArray finalDiagnosticInfoArray=new JSONArray();
		
		TimeOverTimeInsight timeOverTimeInsight=(TimeOverTimeInsight) insightData;
		
		// No-change and steady growth or decline label cases get no diagnostics; for them the
		// method returns null rather than an empty array.
		List<String> excludedLabels = Arrays.asList("INSIGHT_MINMAX_NO_CHANGE_CASE_SC", "INSIGHT_MINMAX_STEADY_GR_CASE_SC", "INSIGHT_MINMAX_STEADY_IMP_GR_CASE_SC"
		        , "INSIGHT_MINMAX_STEADY_DFN_CASE_SC", "INSIGHT_MINMAX_STEADY_SUBST_DFN_CASE_SC");
		
		if(!excludedLabels.contains(timeOverTimeInsight.getInsightGroup().getInsightLabel())) {
			
			TimeOverTimeGrowth timeOverTimeGrowth=timeOverTimeInsight.getTimeOverTimeGrowth();
			
			InsightMeasure insightMeasure=timeOverTimeInsight.getInsightMeasure();
			
			InsightDimension insightDimension=timeOverTimeInsight.getDateDimension();
			
			JSONObject analyseJSON = DiagnosticInfoUtil.getAnalyseColumnJSON(String.valueOf(insightMeasure.getTableID()), String.valueOf(insightMeasure.getColumnID()), insightMeasure.getFunction());
			
			JSONObject criteriaDateJSON = DiagnosticInfoUtil.getDiagnosticCriteriaJSON(String.valueOf(insightDimension.getTableID()), String.valueOf(insightDimension.getColumnID()), insightDimension.getFunction());
			
			// Keyed by the raw date category; the pair's first string is the measure value for
			// that period and the second its growth. Both are read with Double.parseDouble, so a
			// non-numeric string throws NumberFormatException.
			Map<String,Pair<String, String>> categoryGrowthMap=timeOverTimeInsight.getTimeOverTimeGrowth().getCategoryGrowthMap();
			
			String lowDate=timeOverTimeGrowth.getLowestGrowthCategory(false);
			
			String highDate=timeOverTimeGrowth.getHighestGrowthCategory(false);
			
			// The previous periods are the "from" ends of each range; they and the extremes must
			// be looked up in the map before the date conversion below, because the map keys are
			// the unconverted values.
			String prevlowDate=timeOverTimeGrowth.getPrevDateValue(lowDate);
			
			String prevHighDate=timeOverTimeGrowth.getPrevDateValue(highDate);
			
			Double prevLowDateValue=Double.parseDouble(categoryGrowthMap.get(prevlowDate).getFirst());
			
			Double prevHighDateValue=Double.parseDouble(categoryGrowthMap.get(prevHighDate).getFirst());
			
			Double highDateMeaValue=Double.parseDouble(categoryGrowthMap.get(highDate).getFirst());
			
			// This holds the measure value of the lowest-growth period itself.
			// It is reported as the "to" value of every low entry.
			Double lowDateMeaValue=Double.parseDouble(categoryGrowthMap.get(lowDate).getFirst());
			
			Numeric startValue = InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(),String.valueOf(lowDateMeaValue));
			
            Numeric endValue = InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(),String.valueOf(highDateMeaValue));
            
            GenericArithmeticUtil.changeInPercent(startValue,endValue);
			
			Double lowGrowthValue1=null;
			if(lowDate!=null) {
			 lowGrowthValue1=Double.parseDouble(categoryGrowthMap.get(lowDate).getSecond());
			}
			
			Double highGrowthValue1=null;
			if(highDate!=null) {
			 highGrowthValue1=Double.parseDouble(categoryGrowthMap.get(highDate).getSecond());
			}
			
			// All four dates are converted only after every map lookup is done; a converted string
			// would no longer match a map key.
			lowDate=InsightDateUtil.MSDateConversion(((DescriptiveIOConf) insightData.getInsightsOverallConfiguration()), lowDate, timeOverTimeInsight.getDateFunction());
			
			highDate=InsightDateUtil.MSDateConversion(((DescriptiveIOConf) insightData.getInsightsOverallConfiguration()), highDate, timeOverTimeInsight.getDateFunction());
			
			prevlowDate=InsightDateUtil.MSDateConversion(((DescriptiveIOConf) insightData.getInsightsOverallConfiguration()), prevlowDate, timeOverTimeInsight.getDateFunction());
			
			prevHighDate=InsightDateUtil.MSDateConversion(((DescriptiveIOConf) insightData.getInsightsOverallConfiguration()), prevHighDate, timeOverTimeInsight.getDateFunction());
			
			WeekConfiguration weekConfiguration=insightData.getInsightsOverallConfiguration().getWeekConfiguration();
			
			// Each call builds a fresh WeekConfiguration that keeps the configured week mode and
			// first day of week but forces the MEDIUM week display, and uses SHORT month names, so
			// week and month labels here can differ from the rest of the narration.
			lowDate=DateNarrationUtil.getDateNarration(lowDate, timeOverTimeInsight.getDateFunction(), insightData.getInsightsOverallConfiguration().getLanguage(), insightData.getInsightsOverallConfiguration().getFiscalYear(), new WeekConfiguration(weekConfiguration.getWeekMode(),weekConfiguration.getFirstDayOfWeek(),AbsoluteWeekDisplayType.MEDIUM), new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));
			
			highDate=DateNarrationUtil.getDateNarration(highDate, timeOverTimeInsight.getDateFunction(), insightData.getInsightsOverallConfiguration().getLanguage(), insightData.getInsightsOverallConfiguration().getFiscalYear(), new WeekConfiguration(weekConfiguration.getWeekMode(),weekConfiguration.getFirstDayOfWeek(),AbsoluteWeekDisplayType.MEDIUM), new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));

			prevlowDate=DateNarrationUtil.getDateNarration(prevlowDate, timeOverTimeInsight.getDateFunction(), insightData.getInsightsOverallConfiguration().getLanguage(), insightData.getInsightsOverallConfiguration().getFiscalYear(), new WeekConfiguration(weekConfiguration.getWeekMode(),weekConfiguration.getFirstDayOfWeek(),AbsoluteWeekDisplayType.MEDIUM), new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));
			
			prevHighDate=DateNarrationUtil.getDateNarration(prevHighDate, timeOverTimeInsight.getDateFunction(), insightData.getInsightsOverallConfiguration().getLanguage(), insightData.getInsightsOverallConfiguration().getFiscalYear(), new WeekConfiguration(weekConfiguration.getWeekMode(),weekConfiguration.getFirstDayOfWeek(),AbsoluteWeekDisplayType.MEDIUM), new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));

			
			// Direction label passed to PercentageValue; it is reassigned before each entry is
			// built, so it must be set before the matching PercentageValue is created.
			String change=null;
			
			JSONObject finalHighJson=new JSONObject();
			JSONObject finalLowJson=new JSONObject();
			
			JSONArray absJSONArray=new JSONArray();
			
			JSONObject finalLowHighJson=new JSONObject();
			
			//if the highest growth is an increase
			if(highGrowthValue1>0) {
			
			change = "increase";
			
			// The increase entry pairs the previous period's measure value with the highest-growth
			// period's value.
			JSONObject absValueFrom=(new AbsoluteValue(prevHighDate, String.valueOf(prevHighDateValue))).toJSON();
			
			JSONObject absValueTo=(new AbsoluteValue(highDate, String.valueOf(highDateMeaValue))).toJSON();
			
			absJSONArray.put(absValueFrom);
			
			absJSONArray.put(absValueTo);
			
			// The range runs from the previous period to the highest-growth period, both as
			// narrated text.
			JSONArray highDateRangeJSON=DiagnosticInfoUtil.getDateRangeJSON(prevHighDate, highDate);
			
			JSONObject highPercentageJSON=(new PercentageValue(String.valueOf(highGrowthValue1),change)).toJSON();
			
			JSONObject valueJSON=new JSONObject();
			
			valueJSON.put("percentage", highPercentageJSON);
			// This key string is the one written into the output JSON, so changing it changes what
			// readers of this entry must look up.
			valueJSON.put("absoulte", absJSONArray);
			
			
			// getFullDateRangeJSON combines the measure column, the date criteria, the range and
			// the values; the title and category are added to its result afterwards.
			finalHighJson = DiagnosticInfoUtil.getFullDateRangeJSON(analyseJSON, criteriaDateJSON, highDateRangeJSON, valueJSON);
			
			// The title narrates the highest-growth date with the CASE1 subcategory.
			finalHighJson.put("title", getDiagnosticTitleQuestion(insightData).getInsight());

			finalHighJson.put("insightCategory",DiagnosticInfoUtil.getInsightCategory(insightData));
	
			finalDiagnosticInfoArray.put(finalHighJson);
			
			// the low growth is added as well, unless it is zero
			
			if(lowGrowthValue1!=0) {
				
				//a negative low growth is reported as a decrease
				
				if(lowGrowthValue1<0) {
					
					// Same layout as the high entry, but built from the lowest-growth period and
					// its predecessor.
					JSONArray absLowJSONArray=new JSONArray();
					
					change = "decrease";
					
					JSONObject absLowValueFrom=(new AbsoluteValue(prevlowDate, String.valueOf(prevLowDateValue))).toJSON();
					
					JSONObject absLowValueTo=(new AbsoluteValue(lowDate, String.valueOf(lowDateMeaValue))).toJSON();
					
					absLowJSONArray.put(absLowValueFrom);
					
					absLowJSONArray.put(absLowValueTo);
					
					JSONArray lowDateRangeJSON=DiagnosticInfoUtil.getDateRangeJSON(prevlowDate, lowDate);
					
					JSONObject lowPercentageJSON=(new PercentageValue(String.valueOf(lowGrowthValue1),change)).toJSON();
					
					JSONObject valueJSON1=new JSONObject();
					
					valueJSON1.put("percentage", lowPercentageJSON);
					valueJSON1.put("absoulte", absLowJSONArray);
					
					finalLowJson = DiagnosticInfoUtil.getFullDateRangeJSON(analyseJSON, criteriaDateJSON, lowDateRangeJSON, valueJSON1);
			
					// Low entries, whether decrease or increase, take their title from the CASE2
					// narration of the lowest-growth date.
					finalLowJson.put("title", getDiagnosticTitleQuestionForLow(insightData).getInsight());
			
					finalLowJson.put("insightCategory",DiagnosticInfoUtil.getInsightCategory(insightData));
			
					finalDiagnosticInfoArray.put(finalLowJson);
				}else {
					
					// a positive low growth is reported as an increase
					
					JSONArray absLowHighJSONArray=new JSONArray();
					
					change = "increase";
					
					JSONObject absValueIncFrom=(new AbsoluteValue(prevlowDate, String.valueOf(prevLowDateValue))).toJSON();
					
					JSONObject absValueIncTo=(new AbsoluteValue(lowDate, String.valueOf(lowDateMeaValue))).toJSON();
					
					absLowHighJSONArray.put(absValueIncFrom);
					
					absLowHighJSONArray.put(absValueIncTo);
					
					// Despite the high-style names, this range and percentage come from the
					// lowest-growth period.
					JSONArray highDateRangeJSONInc=DiagnosticInfoUtil.getDateRangeJSON(prevlowDate, lowDate);
					
					JSONObject highPercentageJSONInc=(new PercentageValue(String.valueOf(lowGrowthValue1),change)).toJSON();
					
					JSONObject valueJSONInc=new JSONObject();
					
					valueJSONInc.put("percentage", highPercentageJSONInc);
					valueJSONInc.put("absoulte", absLowHighJSONArray);
					
					finalLowHighJson = DiagnosticInfoUtil.getFullDateRangeJSON(analyseJSON, criteriaDateJSON, highDateRangeJSONInc, valueJSONInc);
					
					finalLowHighJson.put("title", getDiagnosticTitleQuestionForLow(insightData).getInsight());

					finalLowHighJson.put("insightCategory",DiagnosticInfoUtil.getInsightCategory(insightData));
			
					finalDiagnosticInfoArray.put(finalLowHighJson);
					
				}
			}
			
		}else {
			
			//otherwise only the low growth is reported, as a decrease
		
			JSONArray absLowJSONArray=new JSONArray();
			
			// Reached when the highest growth is zero or negative. Example: high -2 and low -10
			// give a single decrease entry of -10 spanning the period before the low date to the
			// low date. The label is decrease even when the lowest growth is zero.
			change = "decrease";
			
			JSONObject absValueFrom=(new AbsoluteValue(prevlowDate, String.valueOf(prevLowDateValue))).toJSON();
			
			JSONObject absValueTo=(new AbsoluteValue(lowDate, String.valueOf(lowDateMeaValue))).toJSON();
			
			absLowJSONArray.put(absValueFrom);
			
			absLowJSONArray.put(absValueTo);
			
			JSONArray lowDateRangeJSON=DiagnosticInfoUtil.getDateRangeJSON(prevlowDate, lowDate);
			
			JSONObject lowPercentageJSON=(new PercentageValue(String.valueOf(lowGrowthValue1),change)).toJSON();
			
			JSONObject valueJSON=new JSONObject();
			
			valueJSON.put("percentage", lowPercentageJSON);
			valueJSON.put("absoulte", absLowJSONArray);
			
			finalLowJson = DiagnosticInfoUtil.getFullDateRangeJSON(analyseJSON, criteriaDateJSON, lowDateRangeJSON, valueJSON);
			
			finalLowJson.put("title", getDiagnosticTitleQuestionForLow(insightData).getInsight());

			finalLowJson.put("insightCategory",DiagnosticInfoUtil.getInsightCategory(insightData));
	
			finalDiagnosticInfoArray.put(finalLowJson);
		}
		
		}else {
			// Only the excluded labels reach here.
			return null;
		}
		
		return finalDiagnosticInfoArray;
	}
	 @Override
	public NarrationInsightData getDiagnosticTitleQuestion(InsightData insightData) throws NLPException{

	        String insightSubCat = "DIAGNOSTIC_INSIGHT_TITLE_CASE1";

	        TimeOverTimeInsight timeOverTimeInsight=(TimeOverTimeInsight) insightData;

		 	InsightMeasure measureColumn=timeOverTimeInsight.getInsightMeasure();
		 	
		 	Function dateFunction=timeOverTimeInsight.getDateFunction();
		 	
		 	String insightCat=getInsightCategory(dateFunction);

		 	InsNRCol meaCol=new InsNRCol(measureColumn);

		 	InsNRCol[] insNRCols={meaCol};
		 	
		 	// The date handed to InsNRDate is the raw category, not the narrated text used in the
		 	// JSON entries.
		 	String highDate=timeOverTimeInsight.getHighestGrowthCategory(false);
		 	
		 	
		 	final InsNRDate targetInsNRDate = new InsNRDate(insightData.getInsightsOverallConfiguration(), dateFunction,
	            	highDate);

		 	InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCat, insightSubCat);
		 	
		 	insightNarrationHolder.setInsightCols(insNRCols);
		 	
		 	insightNarrationHolder.setInsightDates(new InsNRDate[]{ targetInsNRDate });

	        InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);

	        return NarrationVizUtil.getInsight(insightNarratorBuilder, insightData.getInsightGroup(),
	                insightData.getInsightsOverallConfiguration());
	    }

	     /**
	      * Mirrors getDiagnosticTitleQuestion with the CASE2 subcategory and the lowest-growth
	      * category; getDiagnosticInfoJSON uses it for every low entry, whatever its direction.
	      */
	     public NarrationInsightData getDiagnosticTitleQuestionForLow(InsightData insightData) throws NLPException{


	    	 String insightSubCat = "DIAGNOSTIC_INSIGHT_TITLE_CASE2";

	        TimeOverTimeInsight timeOverTimeInsight=(TimeOverTimeInsight) insightData;

	        InsightMeasure measureColumn=timeOverTimeInsight.getInsightMeasure();
		 	
	        Function dateFunction=timeOverTimeInsight.getDateFunction();
		 	
		 	String insightCat=getInsightCategory(dateFunction);
		 	
		 	InsNRCol meaCol=new InsNRCol(measureColumn);

		 	InsNRCol[] insNRCols={meaCol};
		 	
		 	String lowDate=timeOverTimeInsight.getLowestGrowthCategory(false);
		 	
		 	final InsNRDate targetInsNRDate = new InsNRDate(insightData.getInsightsOverallConfiguration(), dateFunction,
	            	lowDate);

		 	InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCat, insightSubCat);
		 	
		 	insightNarrationHolder.setInsightCols(insNRCols);
		 	
		 	insightNarrationHolder.setInsightDates(new InsNRDate[]{ targetInsNRDate });

	        InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);

	        return NarrationVizUtil.getInsight(insightNarratorBuilder, insightData.getInsightGroup(),
	                insightData.getInsightsOverallConfiguration());
	    }
	    
	 
	 /**
	  * Maps the date granularity to a narration category, for example ABS_MONTH to the
	  * month-over-month category. Any other function throws IllegalArgumentException, which
	  * propagates through both title methods and so through getDiagnosticInfoJSON.
	  */
	 private String getInsightCategory(Function dateFunction) {
		 String insightCat=null;
		 
		 switch (dateFunction) {
		case YEAR:
			insightCat="INSIGHT_MINMAX_YOY_CAT";
			break;
		case ABS_QUARTER:
			insightCat="INSIGHT_MINMAX_QOQ_CAT";
			break;
		case ABS_MONTH:
			insightCat="INSIGHT_MINMAX_MOM_CAT";
			break;
			
		case ABS_WEEK:
			insightCat="INSIGHT_MINMAX_WOW_CAT";
			break;
		case FULLDATE:
			insightCat="INSIGHT_MINMAX_DOD_CAT";
			break;

		default:
			throw new IllegalArgumentException("Unsupported date function: " + dateFunction);
		}
		 
		return insightCat;
		 
	 }

}
