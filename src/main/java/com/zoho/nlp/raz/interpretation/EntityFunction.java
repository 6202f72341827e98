/*
 * Turns a user's function words, such as the tokens before a column name in a question, into one
 * canonical function name for a column, and ranks how firmly that name was chosen. The static
 * block builds every regex finder and name set once at class load, and nothing assigns them
 * afterwards. The dimension, measure and criteria entry points join the tokens and choose an
 * allowed-function list and a fallback name from the column's property and type. They then hand
 * off to getEntityFunction, which takes the explicit path when text was given and the implicit
 * path when it was not. On both paths the text goes through the longest-match finder, and the
 * first candidate that appears in the allowed list wins. Otherwise the user default, then the
 * predicted default, then the hard-coded fallback is used. Date columns take a separate path whose
 * fallback is "year", and the remaining public helpers classify function names or match window,
 * total and auto-suggest phrases.
 */
package com.zoho.nlp.raz.interpretation;

import com.zoho.nlp.analytics.interpretation.AnalyticsInterpretationUtil;
import com.zoho.nlp.analytics.interpretation.InterpretationEngineConstants;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.function.RankedFunction;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.translation.plugin.reports.ReportsPluginConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.namefind.RegexNameFinder;
import opennlp.tools.util.Span;

public class EntityFunction {
	
	/**
	 * Span types are the date-part names plus "count" and "dc"; translateDateFunction returns one
	 * of these keys.
	 */
	private static RegexNameFinder dateFuntionReportsFormat= null;

       	/**
       	 * Main vocabulary: its span types are the canonical names that getValidFunction looks for
       	 * in the allowed lists. User and predicted defaults are also passed back through it as
       	 * text, so they must be text these patterns recognize.
       	 */
       	private static RegexNameFinder functionReportsFormat = null;

	/**
	 * Has a single type, "total"; isFunctionTotal only checks whether anything matched.
	 */
	private static RegexNameFinder totalFunctionReportsFormat = null;

	/**
	 * Shares pattern arrays with functionReportsFormat but keys them by display labels ("total",
	 * "maximum", "distinct count"). Text that yields "sum" there therefore yields "total" here.
	 */
	private static RegexNameFinder functionAutoSuggestReportsFormat = null;

	/**
	 * Keys contain spaces and symbols and are returned as-is; getTranslatedWindowFunction
	 * lower-cases the input before matching.
	 */
	private static RegexNameFinder windowFuntionReportsFormat= null;
	
	/**
	 * Any match marks a measure function as "measureFunctionType1" in getMeasureFunctionType.
	 */
	private static RegexNameFinder entityFunctionSubType = null;
	
	/**
	 * getFunctionType returns one of this finder's four keys, or null when nothing matches.
	 */
	private static RegexNameFinder entityFunctionType = null;
	
	/**
	 * Only the "datefunction" key exists, so getDateFunctionType can return that key or its own
	 * fallback.
	 */
	private static RegexNameFinder entityDateFunctionType = null;
	
	/**
	 * This finder and entityNumericColMeaFunctions both use the key "textcolmeasurefunction".
	 * Their callers only test whether any span exists, so the key never reaches a result.
	 */
	private static RegexNameFinder entityTextColMeaFunctions = null;
	
	private static RegexNameFinder entityTotalFunctions = null;
	
	private static RegexNameFinder entityNumericColMeaFunctions = null;
	
	/**
	 * These three sets share no name, so the order of checks in getEntityFunctionType does not
	 * change its answer.
	 */
	private static Set<String> measureNumericFunctions = new HashSet<>();
	private static Set<String> dimensionTextFunctions = new HashSet<>();
        private static Set<String> dimensionDateFunctions = new HashSet<>();
	
	private static final Logger LOGGER = Logger.getLogger(EntityFunction.class.getName());
	
	
	static{
		
		// Each key becomes the type of the spans that the finder reports, so the keys are the
		// exact strings returned to callers.
		HashMap<String, Pattern[]> dateFunctionHashMap= new HashMap<>();
		dateFunctionHashMap.put("year",ReportsPluginConstants.ABSYEAR_PATTERNS);
                dateFunctionHashMap.put("absquarter",ReportsPluginConstants.ABSQUARTER_PATTERNS);
                dateFunctionHashMap.put("absmonth",ReportsPluginConstants.ABSMONTH_PATTERNS);
                dateFunctionHashMap.put("absweek",ReportsPluginConstants.ABSWEEK_PATTERNS);
                dateFunctionHashMap.put("fulldate",ReportsPluginConstants.FULLDATE_PATTERNS);
                dateFunctionHashMap.put("datetime",ReportsPluginConstants.DATETIME_PATTERNS);
		dateFunctionHashMap.put("week",ReportsPluginConstants.SEASONALWEEK_PATTERNS);
		dateFunctionHashMap.put("weekday",ReportsPluginConstants.WEEKDAY_PATTERNS);
		dateFunctionHashMap.put("minute",ReportsPluginConstants.SEASONALMINUTE_PATTERNS);
		dateFunctionHashMap.put("hour",ReportsPluginConstants.SEASONALHOUR_PATTERNS);
		dateFunctionHashMap.put("day",ReportsPluginConstants.SEASONAL_DAY_PATTERNS);
		dateFunctionHashMap.put("month",ReportsPluginConstants.SEASONALMONTH_PATTERNS);
		dateFunctionHashMap.put("quarter", ReportsPluginConstants.SEASONALQUARTER_PATTERNS);
		// count and distinct count are also recognised for dates
		dateFunctionHashMap.put("count",ReportsPluginConstants.COUNT_PATTERNS);
		dateFunctionHashMap.put("dc",ReportsPluginConstants.DC_PATTERNS);

		// Built once here and only read afterwards by translateDateFunction.
		dateFuntionReportsFormat= new RegexNameFinder(dateFunctionHashMap);

		HashMap<String, Pattern[]> windowFuntionsHashMap = new HashMap<>();
                windowFuntionsHashMap.put("normal", ReportsPluginConstants.NORMAL_PATTERNS);
                windowFuntionsHashMap.put("running total", ReportsPluginConstants.RUNNING_TOTAL_PATTERNS);
                windowFuntionsHashMap.put("total percentage", ReportsPluginConstants.PERCENTAGE_OF_TOTAL_PATTERNS);
                windowFuntionsHashMap.put("difference", ReportsPluginConstants.DIFFERENCE_PATTERNS);
                windowFuntionsHashMap.put("difference percentage", ReportsPluginConstants.PERCENTAGE_OF_DIFFERENCE_PATTERNS);
                windowFuntionsHashMap.put("previous value percentage", ReportsPluginConstants.PERCENTAGE_OF_PREVIOUS_VALUE_PATTERNS);
		windowFuntionsHashMap.put("100% group", ReportsPluginConstants.PERCENT_100_GROUP_PATTERNS);
		windowFuntionsHashMap.put("moving total", ReportsPluginConstants.MOVING_SUM_PATTERNS);
		windowFuntionsHashMap.put("moving average", ReportsPluginConstants.MOVING_AVG_PATTERNS);
		windowFuntionsHashMap.put("moving maximum", ReportsPluginConstants.MOVING_MAX_PATTERNS);
		windowFuntionsHashMap.put("moving minimum", ReportsPluginConstants.MOVING_MIN_PATTERNS);

                windowFuntionReportsFormat = new RegexNameFinder(windowFuntionsHashMap);

		// Every key here lands in exactly one of measureNumericFunctions or
		// dimensionTextFunctions. Keep the two in step when adding a name. "count" and "dc" reuse
		// the same pattern arrays as the date map, so the same text gives the same name in both
		// finders.
		HashMap<String, Pattern[]> functionHashMap = new HashMap<>();
		functionHashMap.put("sum",ReportsPluginConstants.SUM_PATTERNS);
		functionHashMap.put("max",ReportsPluginConstants.MAX_PATTERNS);
		functionHashMap.put("min", ReportsPluginConstants.MIN_PATTERNS);
		functionHashMap.put("average", ReportsPluginConstants.AVG_PATTERNS);
		functionHashMap.put("stddev", ReportsPluginConstants.STD_DEV_PATTERNS);
		functionHashMap.put("variance", ReportsPluginConstants.VARIANCE_PATTERNS);
		functionHashMap.put("count", ReportsPluginConstants.COUNT_PATTERNS);
		functionHashMap.put("dc", ReportsPluginConstants.DC_PATTERNS);
		functionHashMap.put("measure", ReportsPluginConstants.MEASURE_PATTERNS);
                functionHashMap.put("dimension", ReportsPluginConstants.DIMENSION_PATTERNS);
                functionHashMap.put("range", ReportsPluginConstants.RANGE_PATTERNS);
                functionHashMap.put("actual", ReportsPluginConstants.ACTUAL_PATTERNS);
		functionHashMap.put("median", ReportsPluginConstants.MEDIAN_PATTERNS);	
		functionHashMap.put("mode", ReportsPluginConstants.MODE_PATTERNS);
		functionHashMap.put("frequency", ReportsPluginConstants.FREQUENCY_PATTERNS);
		functionHashMap.put("absolute", ReportsPluginConstants.ABS_PATTERNS);
        functionHashMap.put("acos", ReportsPluginConstants.ACOS_PATTERNS);
        functionHashMap.put("acosh", ReportsPluginConstants.ACOSH_PATTERNS);
        functionHashMap.put("acot", ReportsPluginConstants.ACOT_PATTERNS);
        functionHashMap.put("asin", ReportsPluginConstants.ASIN_PATTERNS);
        functionHashMap.put("asinh", ReportsPluginConstants.ASINH_PATTERNS);
        functionHashMap.put("atan", ReportsPluginConstants.ATAN_PATTERNS);
        functionHashMap.put("atanh", ReportsPluginConstants.ATANH_PATTERNS);
		functionHashMap.put("geo", ReportsPluginConstants.GEO_PATTERNS);
	    functionHashMap.put("continent", ReportsPluginConstants.GEO_CONTINENT_PATTERNS);
        functionHashMap.put("country", ReportsPluginConstants.GEO_COUNTRY_PATTERNS);
        functionHashMap.put("state_province", ReportsPluginConstants.GEO_STATE_PROVINCE_PATTERNS);
        functionHashMap.put("county", ReportsPluginConstants.GEO_COUNTY_PATTERNS);
        functionHashMap.put("city", ReportsPluginConstants.GEO_CITY_PATTERNS);
        functionHashMap.put("zipcode", ReportsPluginConstants.GEO_ZIPCODE_PATTERNS);
		functionReportsFormat = new RegexNameFinder(functionHashMap);

		// Only the twelve entries needed for suggestions are present, so math and geo words
		// produce no auto-suggest label.
		HashMap<String, Pattern[]> autoSuggestFunctionHashMap = new HashMap<>();
		autoSuggestFunctionHashMap.put("total", ReportsPluginConstants.SUM_PATTERNS);
		autoSuggestFunctionHashMap.put("maximum", ReportsPluginConstants.MAX_PATTERNS);
		autoSuggestFunctionHashMap.put("minimum", ReportsPluginConstants.MIN_PATTERNS);
		autoSuggestFunctionHashMap.put("average", ReportsPluginConstants.AVG_PATTERNS);
		autoSuggestFunctionHashMap.put("standard deviation", ReportsPluginConstants.STD_DEV_PATTERNS);
		autoSuggestFunctionHashMap.put("variance", ReportsPluginConstants.VARIANCE_PATTERNS);
		autoSuggestFunctionHashMap.put("count", ReportsPluginConstants.COUNT_PATTERNS);
		autoSuggestFunctionHashMap.put("distinct count", ReportsPluginConstants.DC_PATTERNS);
		autoSuggestFunctionHashMap.put("measure", ReportsPluginConstants.MEASURE_PATTERNS);
		autoSuggestFunctionHashMap.put("dimension", ReportsPluginConstants.DIMENSION_PATTERNS);
		autoSuggestFunctionHashMap.put("range", ReportsPluginConstants.RANGE_PATTERNS);
		autoSuggestFunctionHashMap.put("actual", ReportsPluginConstants.ACTUAL_PATTERNS);
		functionAutoSuggestReportsFormat = new RegexNameFinder(autoSuggestFunctionHashMap);

		HashMap<String, Pattern[]> totalFunctionPatterns = new HashMap<>();
		totalFunctionPatterns.put("total", ReportsPluginConstants.TOTAL_PATTERNS);
		totalFunctionReportsFormat = new RegexNameFinder(totalFunctionPatterns);
		
		// Subtype finder with one key; a miss is treated as the second subtype by
		// getMeasureFunctionType.
		HashMap<String, Pattern[]> functionSubTypes = new HashMap<>();
		functionSubTypes.put("measureFunctionType1", ReportsPluginConstants.MEASUREFUNCTION_TYPE1_PATTERNS);
		entityFunctionSubType = new RegexNameFinder(functionSubTypes);
		
		// Four types share one finder, so when several patterns hit, getBestSpan's longest match
		// decides the type.
		HashMap<String, Pattern[]> functionTypes = new HashMap<>();
		functionTypes.put("measurefunction", ReportsPluginConstants.MEASURE_FUNCTION_PATTERNS);
		functionTypes.put("dimensionfunction", ReportsPluginConstants.DIMENSION_FUNCTION_PATTERNS);
		functionTypes.put("datefunction", ReportsPluginConstants.DATE_FUNCTION_PATTERNS);
		functionTypes.put("datefunctiontype2", ReportsPluginConstants.DATE_FUNCTION_TYPE2_PATTERNS);
		entityFunctionType = new RegexNameFinder(functionTypes);
		
		HashMap<String, Pattern[]> dateFunctionTypes = new HashMap<>();
		dateFunctionTypes.put("datefunction", ReportsPluginConstants.DATE_FUNCTION_PATTERNS);
		entityDateFunctionType = new RegexNameFinder(dateFunctionTypes);
		
		HashMap<String, Pattern[]> textColMeasureFunctions = new HashMap<>();
		textColMeasureFunctions.put("textcolmeasurefunction", ReportsPluginConstants.TEXT_COLUMN_MEASURE_FUNCTIONS);
		entityTextColMeaFunctions = new RegexNameFinder(textColMeasureFunctions);

		HashMap<String, Pattern[]> numericColMeasureFunctions = new HashMap<>();
		numericColMeasureFunctions.put("textcolmeasurefunction", ReportsPluginConstants.NUMERIC_COLUMN_MEASURE_FUNCTIONS);
		entityNumericColMeaFunctions = new RegexNameFinder(numericColMeasureFunctions);
		
		HashMap<String, Pattern[]> totalFunctions = new HashMap<>();
		totalFunctions.put("totalfunction", ReportsPluginConstants.TOTAL_FUNCTION_PATTERNS);
		entityTotalFunctions = new RegexNameFinder(totalFunctions);
		
		// The numeric entries of functionHashMap's keys.
		measureNumericFunctions.add("sum");
                measureNumericFunctions.add("max");
                measureNumericFunctions.add("min");
                measureNumericFunctions.add("average");
                measureNumericFunctions.add("stddev");
                measureNumericFunctions.add("variance");
                measureNumericFunctions.add("count");
                measureNumericFunctions.add("dc");
		measureNumericFunctions.add("median");
		measureNumericFunctions.add("mode");
		measureNumericFunctions.add("frequency");
		measureNumericFunctions.add("absolute");
        measureNumericFunctions.add("acos");
        measureNumericFunctions.add("acosh");
        measureNumericFunctions.add("acot");
        measureNumericFunctions.add("asin");
        measureNumericFunctions.add("asinh");
        measureNumericFunctions.add("atan");
        measureNumericFunctions.add("atanh");

		// The remaining keys of functionHashMap, from "measure" to "zipcode".
		dimensionTextFunctions.add("measure");
		dimensionTextFunctions.add("dimension");
		dimensionTextFunctions.add("range");
		dimensionTextFunctions.add("actual");
		dimensionTextFunctions.add("geo");
	    dimensionTextFunctions.add("continent");
        dimensionTextFunctions.add("country");
        dimensionTextFunctions.add("state_province");
        dimensionTextFunctions.add("county");
        dimensionTextFunctions.add("city");
        dimensionTextFunctions.add("zipcode");

		// Contains the date map's keys except "minute", "count" and "dc". getEntityFunctionType
		// therefore reports "minute" as UNKNOWN_FUNCTION, while "count" and "dc" resolve through
		// the numeric set.
		dimensionDateFunctions.add("year");
                dimensionDateFunctions.add("absquarter");
                dimensionDateFunctions.add("absmonth");
                dimensionDateFunctions.add("absweek");
                dimensionDateFunctions.add("fulldate");
                dimensionDateFunctions.add("datetime");
		dimensionDateFunctions.add("quarter");
		dimensionDateFunctions.add("month");
		dimensionDateFunctions.add("week");
		dimensionDateFunctions.add("weekday");
		dimensionDateFunctions.add("day");
		dimensionDateFunctions.add("hour");
	}
	public enum EntityFunctionType {
		DIMENSION_TEXT_FUNCTION, DIMENSION_DATE_FUNCTION, MEASURE_NUMERIC_FUNCTION, UNKNOWN_FUNCTION
	}

	/**
	 * Exact, case-sensitive set lookup with no regex matching. For example, "sum" gives
	 * MEASURE_NUMERIC_FUNCTION, but "Sum" or null gives UNKNOWN_FUNCTION.
	 */
	public static EntityFunctionType getEntityFunctionType(String function) {
		if (measureNumericFunctions.contains(function)) {
			return EntityFunctionType.MEASURE_NUMERIC_FUNCTION;
		} else if(dimensionTextFunctions.contains(function)) {
			return EntityFunctionType.DIMENSION_TEXT_FUNCTION;
		} else if (dimensionDateFunctions.contains(function)) {
			return EntityFunctionType.DIMENSION_DATE_FUNCTION;
		}
		return EntityFunctionType.UNKNOWN_FUNCTION;
	}  
	


	/**
	 * Chooses the function for a column used as a dimension. A null column ID means a table-level
	 * entity, which uses the table list with "actual" as the fallback. Otherwise the switch on the
	 * column property picks the allowed list and fallback. The result is null when no type branch
	 * matches.
	 */
	public static RankedFunction getDimensionFunction(MetaDataInfo columnDetails,String[] rawFunctionTokens,Span functionSpan,Long dbID,HttpServletRequest request){
		Long startTime = System.nanoTime();
		Long columnID = columnDetails.getColumnID();
		// Handling Function
		RankedFunction rankedFunction = null;
		// Null tokens give a null string, which sends getEntityFunction down the implicit path.
		String rawFunction = concatStrValues(rawFunctionTokens);

		if(columnID != null) 
		{
			ColumnType columnType =  columnDetails.getColumnType();
			ColumnProperty locationColumnProperty = columnDetails.getColumnProperty(); // the type of column to which the columnType belongs to
	                Datatype datatype = columnDetails.getScalarBaseDataType();
	                // The scalar default and the user default are turned into strings only when
	                // present; a null stays null and its step is skipped in the cascade.
	                Function defaultDimensionFunction = columnDetails.getScalarDimensionFunction();
	                String defaultDimensionFunctionString = null;
			
			Function defaultUserDimensionFunction = columnDetails.getDefaultUserDimensionFunction();
			String defaultUserDimensionFunctionString = null;
			
			if(defaultDimensionFunction != null){
	                       defaultDimensionFunctionString = AnalyticsInterpretationUtil.getFunctionTypeInString(defaultDimensionFunction);
	                    }
			
			if(defaultUserDimensionFunction != null){
					defaultUserDimensionFunctionString = AnalyticsInterpretationUtil.getFunctionTypeInString(defaultUserDimensionFunction);
			}
			// Formula columns pass null text, so they always get "actual" at NO_EXPLICIT_FUNCTION
			// rank, whatever the user typed.
			switch(locationColumnProperty)
			{
				case FORMULA_COLUMN:
					rankedFunction = getEntityFunction(null,null,ReportsPluginConstants.ALLOWED_FORMULACOLUMNFUNCTIONS,"actual");
					break;

				case LOOKUP:
				case PRIMARY:	
					// For lookup and primary columns the fallback depends on type: "actual" for
					// text or percent, "dimension" for others. Branches are tried in the order
					// measure, text, date.
					String defaultFunction = getDimensionTaggedDefaultLookupFunction(columnType);
					if(RAZUtil.isEntityTypeMeasure(columnType)) {
						rankedFunction = getEntityFunction(rawFunction,functionSpan, ReportsPluginConstants.ALLOWED_DIMENSIONTAGGED_NUMERIC_LOOKUPCOLUMNFUNCTIONS,defaultDimensionFunctionString,defaultUserDimensionFunctionString,defaultFunction);
					}
					else if(RAZUtil.isEntityTypeText(columnType)){
						rankedFunction = getEntityFunction(rawFunction,functionSpan,ReportsPluginConstants.ALLOWED_DIMENSIONTAGGED_TEXT_LOOKUPCOLUMNFUNCTIONS,defaultDimensionFunctionString,defaultUserDimensionFunctionString,defaultFunction);
					}
					else if(RAZUtil.isEntityTypeDate(columnType)) {
						rankedFunction = getDateColumnFunction(rawFunction,functionSpan, columnDetails,dbID,request);
					}
					break;

				// Branches are tried in the order date, numeric, text, percent. The percent branch
				// is also taken when the scalar base datatype is PERCENT, even if the column type
				// is not percent.
				default:
					if(RAZUtil.isEntityTypeDate(columnType)) {
						rankedFunction = getDateColumnFunction(rawFunction,functionSpan, columnDetails,dbID,request);
					}
					else if(RAZUtil.isEntityTypeNumeric(columnType)) {
						rankedFunction = getEntityFunction(rawFunction,functionSpan,ReportsPluginConstants.ALLOWED_DIMENSIONTAGGED_NUMERICCOLUMNFUNCTIONS,defaultDimensionFunctionString,defaultUserDimensionFunctionString,"dimension");
					}
					else if(RAZUtil.isEntityTypeText(columnType)) {
						rankedFunction = getEntityFunction(rawFunction,functionSpan,ReportsPluginConstants.ALLOWED_DIMENSIONTAGGED_TEXTCOLUMNFUNCTIONS,defaultDimensionFunctionString,defaultUserDimensionFunctionString,"actual");
					}
					else if(RAZUtil.isEntityTypePercent(columnType) || datatype.equals(Datatype.PERCENT)) {
						rankedFunction = getEntityFunction(rawFunction,functionSpan,ReportsPluginConstants.ALLOWED_DIMENSIONTAGGED_PERCENTOLUMNFUNCTIONS,defaultDimensionFunctionString,defaultUserDimensionFunctionString,"dimension");
					}
					break;
			}
		}
		else {
			rankedFunction = getEntityFunction(rawFunction,functionSpan,ReportsPluginConstants.ALLOWED_DIMENSIONTAGGED_TABLE,"actual");
		}
		
		// Time is recorded in nanoseconds on every return, including a null result.
		Long endTime = System.nanoTime();
		NLPTracer.updatedModuleTimeLog("Finding Dimension Function", endTime-startTime);

		return rankedFunction;
	}


	/**
	 * Mirrors getDimensionFunction but uses the measure-tagged lists and measure defaults.
	 * Fallbacks are "sum" for numeric, "count" for text, "dimension" for percent and "count" for
	 * tables.
	 */
	public static RankedFunction getMeasureFunction(MetaDataInfo columnDetails,String[] rawFunctionTokens,Span functionSpan,Long dbID,HttpServletRequest request){
		Long startTime = System.nanoTime();
		Long columnID = columnDetails.getColumnID();
		// Handling Function
		RankedFunction rankedFunction = null;
		String rawFunction = concatStrValues(rawFunctionTokens);

		if(columnID != null) 
		{
			ColumnType columnType =  columnDetails.getColumnType();
			ColumnProperty locationColumnProperty = columnDetails.getColumnProperty(); // the type of column to which the columnType belongs to
			Datatype datatype = columnDetails.getScalarBaseDataType();
			Function defaultMeasureFunction = columnDetails.getScalarMeasureFunction();
			String defaultMeasureFunctionString = null;
			
			Function defaultUserMeasureFunction= columnDetails.getDefaultUserMeasureFunction();
			String defaultUserMeasureFunctionInString = null;
			
			if(defaultMeasureFunction != null){
	                       defaultMeasureFunctionString = AnalyticsInterpretationUtil.getFunctionTypeInString(defaultMeasureFunction);
	                    }
			if(defaultUserMeasureFunction != null){
	                	defaultUserMeasureFunctionInString = AnalyticsInterpretationUtil.getFunctionTypeInString(defaultUserMeasureFunction);
	            		}
			switch(locationColumnProperty)
			{
				case FORMULA_COLUMN:
					rankedFunction = getEntityFunction(null,null, ReportsPluginConstants.ALLOWED_FORMULACOLUMNFUNCTIONS,"actual");
					break;

				case LOOKUP:
				case PRIMARY:	
					// Text or percent lookup columns fall back to "actual"; all others fall back
					// to "count".
					String defaultFunction = getMeasureTaggedDefaultLookupFunction(columnType);
					if(RAZUtil.isEntityTypeMeasure(columnType)) {
						rankedFunction = getEntityFunction(rawFunction,functionSpan, ReportsPluginConstants.ALLOWED_MEASURETAGGED_NUMERIC_LOOKUPCOLUMNFUNCTIONS,defaultMeasureFunctionString,defaultUserMeasureFunctionInString, defaultFunction);
					}
					else if(RAZUtil.isEntityTypeText(columnType)){
						rankedFunction = getEntityFunction(rawFunction,functionSpan,ReportsPluginConstants.ALLOWED_MEASURETAGGED_TEXT_LOOKUPCOLUMNFUNCTION,defaultMeasureFunctionString,defaultUserMeasureFunctionInString, defaultFunction);
					}
					else if(RAZUtil.isEntityTypeDate(columnType)) {
						rankedFunction = getDateColumnFunction(rawFunction,functionSpan,columnDetails,dbID,request);
					}
					break;

				default:
					if(RAZUtil.isEntityTypeDate(columnType)) {
						rankedFunction = getDateColumnFunction(rawFunction,functionSpan,columnDetails,dbID,request);
					}
					else if(RAZUtil.isEntityTypeNumeric(columnType)) {
						rankedFunction = getEntityFunction(rawFunction,functionSpan,ReportsPluginConstants.ALLOWED_MEASURETAGGED_NUMERICCOLUMNFUNCTIONS,defaultMeasureFunctionString,defaultUserMeasureFunctionInString,"sum");
					}
					else if(RAZUtil.isEntityTypeText(columnType)) {
						rankedFunction = getEntityFunction(rawFunction,functionSpan,ReportsPluginConstants.ALLOWED_MEASURETAGGED_TEXTCOLUMNFUNCTIONS,defaultMeasureFunctionString,defaultUserMeasureFunctionInString,"count");
					}
					else if(RAZUtil.isEntityTypePercent(columnType) || datatype.equals(Datatype.PERCENT)) {
						rankedFunction = getEntityFunction(rawFunction,functionSpan,ReportsPluginConstants.ALLOWED_MEASURETAGGED_PERCENTCOLUMNFUNCTIONS,defaultMeasureFunctionString,defaultUserMeasureFunctionInString,"dimension");
					}
					break;
			}
		}
		else {
			rankedFunction = getEntityFunction(rawFunction, functionSpan, ReportsPluginConstants.ALLOWED_MEASURETAGGED_TABLE, "count");
		}
		
		Long endTime = System.nanoTime();
		NLPTracer.updatedModuleTimeLog("Finding Measure Function", endTime-startTime);

		return rankedFunction;
	}

	/**
	 * A given criteria type wins unless it is null or UNKNOWN_CRITERIA. Otherwise the type is
	 * inferred from the column: date, then numeric, then percent or text, both of which become
	 * STRING_CRITERIA. Null is returned when no column type fits.
	 */
	private static QDCriteriaType getCriteriaType(QDCriteriaType qdCriteriaType,ColumnType columnType)
	{
		if(qdCriteriaType != null && qdCriteriaType != QDCriteriaType.UNKNOWN_CRITERIA) 
			return qdCriteriaType;

		if(RAZUtil.isEntityTypeDate(columnType)){
			return QDCriteriaType.DATE_CRITERIA;
		}
		else if(RAZUtil.isEntityTypeNumeric(columnType)) {
			return QDCriteriaType.NUMERIC_CRITERIA;
		}
		else if(RAZUtil.isEntityTypePercent(columnType) || RAZUtil.isEntityTypeText(columnType)){
			return QDCriteriaType.STRING_CRITERIA;
		}

		return null;	
	}

	/**
	 * Chooses the function for a column used in a condition. Formula columns return early with
	 * "actual". The criteria type, given or inferred, then selects the branch, and a null type
	 * leaves the result null. Only the top/bottom numeric branch consults the user and predicted
	 * defaults.
	 */
	public static RankedFunction getCriteriaFunction(MetaDataInfo metaDataInformation,String[] rawFunctionTokens,Span functionSpan,QDCriteriaType qdCriteriaType,Long dbID,HttpServletRequest request) 
	{
		Long startTime = System.nanoTime();
		Long columnID = metaDataInformation.getColumnID();

		// Handling Function
		RankedFunction rankedFunction = null;
		String rawFunction = concatStrValues(rawFunctionTokens);

		if(columnID != null) 
		{
			ColumnType columnType =  metaDataInformation.getColumnType();
			ColumnProperty locationColumnProperty = metaDataInformation.getColumnProperty(); // the type of column to which the columnType belongs to
			Function defaultMeasureFunction = metaDataInformation.getScalarMeasureFunction();
			String predictedMeasureFunctionString = AnalyticsInterpretationUtil.getFunctionTypeInString(defaultMeasureFunction);
			
			Function defaultUserMeasureFunction= metaDataInformation.getDefaultUserMeasureFunction();
			String defaultUserMeasureFunctionInString = AnalyticsInterpretationUtil.getFunctionTypeInString(defaultUserMeasureFunction);
			// This early exit logs its own timing so that both return points record time.
			if(locationColumnProperty == ColumnProperty.FORMULA_COLUMN) {
				RankedFunction tempRankedFunction =  getEntityFunction(null,null,ReportsPluginConstants.ALLOWED_FORMULACOLUMNFUNCTIONS,"actual");
				Long endTime = System.nanoTime();
				NLPTracer.updatedModuleTimeLog("Finding Criteria Function", endTime-startTime);
				return tempRankedFunction;
			}
			// The caller's criteria type may be replaced here by one inferred from the column.
			qdCriteriaType = getCriteriaType(qdCriteriaType,metaDataInformation.getColumnType());

			if(qdCriteriaType != null) 
			{
				switch(qdCriteriaType)
				{
					// String and date criteria share one branch. Lookup and primary columns are
					// checked first; a date column outside them always gets "year" from
					// getCriteriaTaggedDateColumnFunction.
					case STRING_CRITERIA:
					case DATE_CRITERIA:
						if(locationColumnProperty == ColumnProperty.LOOKUP || locationColumnProperty == ColumnProperty.PRIMARY)
						{
							String defaultFunction = getCriteriaTaggedDefaultLookupFunction(columnType);
							rankedFunction = getEntityFunction(rawFunction,functionSpan,ReportsPluginConstants.ALLOWED_CRITERIAKEYTAGGED_LOOKUPCOLUMNFUNCTIONS, defaultFunction);
						}
						else if(RAZUtil.isEntityTypeDate(columnType)) {
							rankedFunction = getCriteriaTaggedDateColumnFunction(rawFunction,functionSpan);
						}
						else if(RAZUtil.isEntityTypeNumeric(columnType)) {
							rankedFunction = getEntityFunction(rawFunction,functionSpan,ReportsPluginConstants.ALLOWED_CRITERIATAGGED_NUMERICCOLUMNFUNCTIONS,"actual");
						}
						else if(RAZUtil.isEntityTypeText(columnType)) {
							rankedFunction = getEntityFunction(rawFunction,functionSpan,ReportsPluginConstants.ALLOWED_CRITERIATAGGED_TEXTCOLUMNFUNCTIONS,"actual");
						}
						else if(RAZUtil.isEntityTypePercent(columnType)) {
							rankedFunction = getEntityFunction(rawFunction,functionSpan,ReportsPluginConstants.ALLOWED_NUMERICCRITERIATAGGED_PERCENTCOLUMNFUNCTIONS,"actual");
						}
						break;

					// This branch has no date case, so a non-lookup date column under a numeric
					// criterion leaves the result null.
					case NUMERIC_CRITERIA:
						if(locationColumnProperty == ColumnProperty.LOOKUP || locationColumnProperty == ColumnProperty.PRIMARY)
						{
							String defaultFunction = getCriteriaTaggedDefaultLookupFunction(columnType);
							rankedFunction = getEntityFunction(rawFunction,functionSpan,ReportsPluginConstants.ALLOWED_CRITERIAKEYTAGGED_LOOKUPCOLUMNFUNCTIONS, defaultFunction);
						}
						else if(RAZUtil.isEntityTypeNumeric(columnType)) {
							rankedFunction = getEntityFunction(rawFunction,functionSpan,ReportsPluginConstants.ALLOWED_NUMERICCRITERIATAGGED_NUMERICCOLUMNFUNCTIONS,"actual");
						}
						else if(RAZUtil.isEntityTypeText(columnType)) {
							rankedFunction = getEntityFunction(rawFunction,functionSpan,ReportsPluginConstants.ALLOWED_NUMERICCRITERIATAGGED_TEXTCOLUMNFUNCTIONS,"actual");
						}
						else if(RAZUtil.isEntityTypePercent(columnType)) {
							rankedFunction = getEntityFunction(rawFunction,functionSpan,ReportsPluginConstants.ALLOWED_NUMERICCRITERIATAGGED_PERCENTCOLUMNFUNCTIONS,"actual");
						}
						break;

					// For example, a numeric column with no usable text, a user default that isn't
					// allowed and a predicted "average" that is allowed ends with "average"; if
					// neither is allowed, it ends with "sum".
					case TOP_BOTTOM_CRITERIA:	
						if(locationColumnProperty == ColumnProperty.LOOKUP || locationColumnProperty == ColumnProperty.PRIMARY)
						{
							String defaultFunction = getCriteriaTaggedDefaultLookupFunction(columnType);
							rankedFunction = getEntityFunction(rawFunction,functionSpan,ReportsPluginConstants.ALLOWED_CRITERIAKEYTAGGED_LOOKUPCOLUMNFUNCTIONS, defaultFunction);
						}
						else if(RAZUtil.isEntityTypeNumeric(columnType)) {
							rankedFunction = getEntityFunction(rawFunction,functionSpan,ReportsPluginConstants.ALLOWED_TOPBOTCRITERIATAGGED_NUMERICCOLUMNFUNCTIONS,predictedMeasureFunctionString,defaultUserMeasureFunctionInString,"sum");
						}
						else if(RAZUtil.isEntityTypeText(columnType)) {
							rankedFunction = getEntityFunction(rawFunction,functionSpan,ReportsPluginConstants.ALLOWED_TOPBOTCRITERIATAGGED_TEXTCOLUMNFUNCTIONS,"count");
						}
						else if(RAZUtil.isEntityTypePercent(columnType)) {
							rankedFunction = getEntityFunction(rawFunction,functionSpan,ReportsPluginConstants.ALLOWED_TOPBOTCRITERIATAGGED_PERCENTCOLUMNFUNCTIONS,"actual");
						}
						break;	
					// Any other criteria type leaves the result null.
					default:
						break;
				}
			}
		}
		else {
			rankedFunction = getEntityFunction(rawFunction, functionSpan, ReportsPluginConstants.ALLOWED_CRITERIAKEYTAGGED_TABLE, "actual");
		}
		
		Long endTime = System.nanoTime();
		NLPTracer.updatedModuleTimeLog("Finding Criteria Function", endTime-startTime);

		return rankedFunction;	
	}

	/**
	 * The lookup fallback is "actual" for text or percent columns and "dimension" otherwise;
	 * getCriteriaTaggedDefaultLookupFunction gives the same answers.
	 */
	private static String getDimensionTaggedDefaultLookupFunction(ColumnType locationColumnType) {
		if(RAZUtil.isEntityTypeText(locationColumnType) || RAZUtil.isEntityTypePercent(locationColumnType)){
			return "actual";
		}
		return "dimension";
	}
	
	private static String getMeasureTaggedDefaultLookupFunction(ColumnType locationColumnType) {
		if(RAZUtil.isEntityTypeText(locationColumnType) || RAZUtil.isEntityTypePercent(locationColumnType)){
			return "actual";
		}
		return "count";
	}

	private static String getCriteriaTaggedDefaultLookupFunction(ColumnType locationColumnType) {
		if(RAZUtil.isEntityTypeText(locationColumnType) || RAZUtil.isEntityTypePercent(locationColumnType)) {
			return "actual";
		}
		return "dimension";
	}

	/**
	 * Non-null text goes to the explicit date path. Otherwise the column details, dbID and request
	 * are forwarded to the implicit path, which does not read them.
	 */
	public static RankedFunction getDateColumnFunction(String rawFunction,Span functionSpan,MetaDataInfo columnDetails,Long dbID,HttpServletRequest request){	
		if(rawFunction != null) {
			LOGGER.log(Level.FINER,"detecting the function for Date Column Entity with the external function ( "+rawFunction+" )");
			return getExplicitDateColumnFunction(rawFunction,functionSpan);
		}
		LOGGER.log(Level.FINER,"detecting the function for Date Column Entity without any external function");
		return getImplicitDateColumnFunction( columnDetails,dbID,request);
	}

	/**
	 * When the date finder recognizes nothing, the result is "year" at NO_EXPLICIT_FUNCTION rank
	 * with the last constructor flag false. A recognized name, such as "month", gets
	 * EXACT_EXPLICIT_FUNCTION with the flag true.
	 */
	private static RankedFunction getExplicitDateColumnFunction(String rawFunction, Span functionSpan) {
		String function = translateDateFunction(rawFunction);
		Double functionRank;
		RankedFunction rankedFunction;
		if(function == null)
		{
			function = "year"; 
			functionRank = InterpretationEngineConstants.NO_EXPLICIT_FUNCTION;
			rankedFunction = new RankedFunction(function, functionSpan, functionRank,false);
		}
		else
		{	
			functionRank = InterpretationEngineConstants.EXACT_EXPLICIT_FUNCTION;
			rankedFunction = new RankedFunction(function, functionSpan, functionRank,true);
		}

		return rankedFunction;
	}

	/**
	 * Always "year" with a null span at NO_EXPLICIT_FUNCTION rank.
	 */
	private static RankedFunction getImplicitDateColumnFunction(MetaDataInfo columnDetails,Long dbID,HttpServletRequest request) {
		String function = "year";
		Double functionRank = InterpretationEngineConstants.NO_EXPLICIT_FUNCTION;
		RankedFunction rankedFunction = new RankedFunction(function, null,functionRank, true);
		return rankedFunction;
	}

	/**
	 * Passing null user and predicted defaults leaves only the hard-coded fallback behind the
	 * text.
	 */
	private static RankedFunction getEntityFunction(String rawFunction,Span functionSpan, String[] possibleFunctions, String defaultFunction){
		return getEntityFunction(rawFunction, functionSpan, possibleFunctions,null,null, defaultFunction);	
	}
	/**
	 * The path depends only on whether the joined text is null. Non-null text takes the explicit
	 * path even when none of its words match.
	 */
	private static RankedFunction getEntityFunction(String rawFunction,Span functionSpan, String[] possibleFunctions, String predictedDefaultFunction,String defaultUserFunction, String defaultFunction) {
		if(rawFunction != null){	
			LOGGER.log(Level.FINER,"detecting the function for Entity with the external function ( "+rawFunction+" )");
			return getExplicitFunction(rawFunction,functionSpan,possibleFunctions,predictedDefaultFunction,defaultUserFunction,defaultFunction);
		}
		else{
			return getImplicitFunction(possibleFunctions,predictedDefaultFunction,defaultUserFunction,defaultFunction);
		}
	}
	/**
	 * The raw text is ignored: the result is always "year" at EXACT_EXPLICIT_FUNCTION rank,
	 * keeping the given span.
	 */
	private static RankedFunction getCriteriaTaggedDateColumnFunction(String rawFunction, Span functionSpan) {
		String function = "year";
		Double functionRank = InterpretationEngineConstants.EXACT_EXPLICIT_FUNCTION;
		RankedFunction rankedFunction = new RankedFunction(function, functionSpan, functionRank, false);
		return rankedFunction;	
	}
	
	/**
	 * Returns the type of the first longest span, or null when nothing matches. When spans tie,
	 * the first in the finder's output order wins.
	 */
	public static String translateDateFunction(String rawDateFunction) {
		
		Span[] dateFunctionSpan = dateFuntionReportsFormat.find(rawDateFunction);
		List<Span> bestSpans = getBestSpan(dateFunctionSpan);

		if (bestSpans.isEmpty()) {
			LOGGER.log(Level.FINER, "RegexNameFinder failed to identify the type of function");
			return null;
		}

		LOGGER.log(Level.FINER, "RegexNameFinder identified the function as {0}", dateFunctionSpan[0].getType());
		return bestSpans.get(0).getType();
	}
	
	// Returns all spans sharing the greatest length
	private static List<Span> getBestSpan(Span[] spans) {

		List<Span> bestSpans = new ArrayList<>();
		// The reversed comparator makes the first entry the greatest length. Each list keeps spans
		// in input order, so ties come back in the order the finder produced them.
		Map<Integer, List<Span>> spanLengthWiseSpans = new TreeMap<>(Collections.reverseOrder());
		// For example, spans [0,3), [0,9) and [4,13) give lengths 3, 9 and 9, and the two length-9
		// spans are returned. An empty array returns an empty list.
		for (Span span : spans) {
			int tempSpanDiff = span.getEnd() - span.getStart();
			if (spanLengthWiseSpans.containsKey(tempSpanDiff)) {
				spanLengthWiseSpans.get(tempSpanDiff).add(span);
			} else {
				List<Span> tempSpanList = new ArrayList<>();
				tempSpanList.add(span);
				spanLengthWiseSpans.put(tempSpanDiff, tempSpanList);
			}
		}

		// Only the first, longest entry is taken before the loop breaks.
		for (Iterator iterator = spanLengthWiseSpans.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<Integer, List<Span>> entry = (Map.Entry<Integer, List<Span>>) iterator.next();
			bestSpans.addAll(entry.getValue());
			break;
		}
		return bestSpans;
	}
	
	/**
	 * True when any pattern of the main vocabulary matches. No allowed list is checked, so a
	 * function can count as valid here and still be rejected for a column.
	 */
	public static Boolean isValidFunction(String rawFunction) {

		Boolean isValid = Boolean.FALSE;
		Span[] functionSpans = functionReportsFormat.find(rawFunction);

		if (functionSpans != null && functionSpans.length > 0) {
			isValid = Boolean.TRUE;
		}
		return isValid;
	}
	
	/**
	 * Collects the types of all longest spans into a HashSet, which has no order. The choice among
	 * several candidates is therefore made later by the order of the allowed list in
	 * getValidFunction. No match gives an empty set.
	 */
	public static Set<String> getTranslatedFunctions(String rawFunction){

		Span[] functionSpans = functionReportsFormat.find(rawFunction);
		Set<String> translatedFunctions = new HashSet<>();
		if(functionSpans != null && functionSpans.length > 0) {
			
			List<Span> bestSpans = getBestSpan(functionSpans);

			for(int i =0; i< bestSpans.size(); i++) {
				translatedFunctions.add(bestSpans.get(i).getType());
			}
		}
		return translatedFunctions;
	}
	
	/**
	 * Null text gives false without calling the finder.
	 */
	public static Boolean isFunctionTotal(String rawFunction) {

		if (rawFunction != null) {
			
			Span[] functionSpans = totalFunctionReportsFormat.find(rawFunction);
			if (functionSpans != null && functionSpans.length > 0) {
				return Boolean.TRUE;			
			}
		}
		return Boolean.FALSE;
	}
	
	/**
	 * Returns a display label such as "distinct count" rather than "dc", or null when nothing
	 * matches.
	 */
	public static String translateAutoSuggestFunction(String rawFunction){

		Span[] functionSpans = functionAutoSuggestReportsFormat.find(rawFunction);
		if(functionSpans != null){

			List<Span> bestSpans = getBestSpan(functionSpans);
			if(bestSpans.size() > 0) {
				return bestSpans.get(0).getType();
			}
		}
		return null;
	}
	
	/**
	 * Tries four sources in turn: the raw text, the user default, the predicted default, then the
	 * fallback. Only a hit on the raw text earns EXACT_EXPLICIT_FUNCTION; the others get
	 * CONVERTED_EXPLICIT_FUNCTION. For example, with allowed list {count, dc} and text that
	 * translates to {average}, a user default of "count" yields "count" at the converted rank.
	 */
	private static RankedFunction getExplicitFunction(String rawFunction, Span functionSpan, String[] validFunctions, String predictedDefaultFunction,String defaultUserFunction, String defaultFunction) {
		LOGGER.log(Level.FINER,"handling explicit function");
		String function = null;
		Double functionRank = null;
		RankedFunction rankedFunction;
		if(rawFunction != null)
		{
			Set<String> translatedFunctions = getTranslatedFunctions(rawFunction);
			String refinedExplicitFunction = getValidFunction(translatedFunctions,validFunctions);
			if(refinedExplicitFunction != null) {
				LOGGER.log(Level.FINER,"explict function can be applied on this column");
				LOGGER.log(Level.FINER,"translated explicit function ="+translatedFunctions);
				function = refinedExplicitFunction;
				functionRank = InterpretationEngineConstants.EXACT_EXPLICIT_FUNCTION;
			}
		}
		if(function == null && defaultUserFunction != null) {
			LOGGER.log(Level.FINER,"explicit function can't be applied on this column so user default function ( "+defaultUserFunction+" ) is tried");
			Set<String> translatedFunctions = getTranslatedFunctions(defaultUserFunction);
			String refinedExplicitFunction  = getValidFunction(translatedFunctions,validFunctions);
			if(refinedExplicitFunction != null) {
				LOGGER.log(Level.FINER,"explict function can be applied on this column");
				LOGGER.log(Level.FINER,"translated explicit function ="+translatedFunctions);
				function = refinedExplicitFunction;
				functionRank = InterpretationEngineConstants.CONVERTED_EXPLICIT_FUNCTION;
			}
		}
		if(function == null && predictedDefaultFunction != null) {
			LOGGER.log(Level.FINER,"explicit function can't be applied on this column so predicted default function ( "+predictedDefaultFunction+" ) is tried");
			Set<String> translatedFunctions = getTranslatedFunctions(predictedDefaultFunction);
			String refinedExplicitFunction  = getValidFunction(translatedFunctions,validFunctions);
			if(refinedExplicitFunction != null) {
				LOGGER.log(Level.FINER,"Predicted default function can be applied on this column");
				LOGGER.log(Level.FINER,"Predicted Default function ="+translatedFunctions);
				function = refinedExplicitFunction;
				functionRank = InterpretationEngineConstants.CONVERTED_EXPLICIT_FUNCTION;
			}
		}
		// The fallback is used without being checked against validFunctions. A null fallback
		// leaves function null, and the method returns null.
		if(function == null) { 
			LOGGER.log(Level.FINER,"Default function is applied on this column : "+defaultFunction);
			function = defaultFunction;
			functionRank = InterpretationEngineConstants.CONVERTED_EXPLICIT_FUNCTION;
		}
		
		if(function != null && functionRank != null) { 
			rankedFunction = new RankedFunction(function, functionSpan, functionRank, false); 
			LOGGER.log(Level.FINER,"function ="+function+", functionRank="+functionRank); 
			return rankedFunction;
		}
		
		return null;
	}

	/**
	 * Lower-cases first because the window keys and matching are done on lower-case text. Returns
	 * the first longest span's type or null.
	 */
	public static String getTranslatedWindowFunction(String rawWindowFunction) {
		if(rawWindowFunction != null){
			String lowerCasedRawWindowFunction = ASUtil.convertToLowerCase(rawWindowFunction);
			Span[] spans = windowFuntionReportsFormat.find(lowerCasedRawWindowFunction);
			if(spans != null && spans.length > 0 ){
				List<Span> bestSpans =  getBestSpan(spans);
				if(bestSpans.size() > 0){
					return bestSpans.get(0).getType();
				}	
			}
		}

		return null;

	}
	
	/**
	 * Same order as the explicit path minus the raw text. Every outcome gets NO_EXPLICIT_FUNCTION,
	 * a null span and the last constructor flag true.
	 */
	private static RankedFunction getImplicitFunction(String[] validFunctions, String predictedDefaultFunction, String defaultUserFunction, String defaultFunction) {
		LOGGER.log(Level.FINER,"handling implicit function");
		String function = null;
		Double functionRank = null;
		
		if(defaultUserFunction != null) {
			Set<String> translatedFunctions = getTranslatedFunctions(defaultUserFunction);
			String refinedExplicitFunction  = getValidFunction(translatedFunctions,validFunctions);
			if(refinedExplicitFunction != null) {
				LOGGER.log(Level.FINER,"User default function can be applied on this column");
				LOGGER.log(Level.FINER,"User Default function ="+translatedFunctions);
				
				function = refinedExplicitFunction;
				functionRank = InterpretationEngineConstants.NO_EXPLICIT_FUNCTION;	
			}
		}
		if(function == null && predictedDefaultFunction != null ) {
			Set<String> translatedFunctions = getTranslatedFunctions(predictedDefaultFunction);
			String refinedExplicitFunction  = getValidFunction(translatedFunctions,validFunctions);
			if(refinedExplicitFunction != null) {
				LOGGER.log(Level.FINER,"Predicted default function can be applied on this column");
				LOGGER.log(Level.FINER,"Predicted Default function ="+translatedFunctions);
				
				function = refinedExplicitFunction;
				functionRank = InterpretationEngineConstants.NO_EXPLICIT_FUNCTION;	
			}
		}
		if(function == null) { 
			LOGGER.log(Level.FINER,"Default function is applied on this column : "+defaultFunction);
			function = defaultFunction;
			functionRank = InterpretationEngineConstants.NO_EXPLICIT_FUNCTION; 	
		}
		
		if(function != null && functionRank != null) {
			RankedFunction rankedFunction = new RankedFunction(function, null, functionRank, true);
			LOGGER.log(Level.FINER,"default function ="+function+", functionRank="+functionRank);
			return rankedFunction;	
		}
		return null;
	}

	/**
	 * Joins tokens with single spaces and trims the trailing one; for example, ["sum", "of"]
	 * becomes "sum of". A null array returns null, which callers read as "no explicit function".
	 * StringBuilder appends a null element as the text "null".
	 */
	public static String concatStrValues(String[] values){
		if(values != null){
			StringBuilder builder  = new StringBuilder ();
			for (String str : values) {
				builder.append(str);
				builder.append(" ");
			}
			return builder.toString().trim(); 
		}
		return null;
	}
	
	/**
	 * Walks the allowed list in order, so the list's order sets priority. For example, candidates
	 * {max, sum} with allowed list [sum, max] give "sum". A null list returns null.
	 */
	private static String getValidFunction(Set<String> functionCandidates,String[] validFunctions) {
		if(validFunctions != null) {
			for(int i=0; i<validFunctions.length; i++) {
				if(functionCandidates.contains(validFunctions[i])) {
					return validFunctions[i];
				}
			}	
		}

		return null;
	}
	
	/**
	 * Lower-cases the input and returns the longest match among the four function-type keys, or
	 * null when the input is null or nothing matches.
	 */
	public static String getFunctionType(String function)
	{	
		if(function != null) {
			String lowerCasedFunction = ASUtil.convertToLowerCase(function);
			Span []functionSpan = entityFunctionType.find(lowerCasedFunction);
			List<Span> bestSpans = getBestSpan(functionSpan);

			if (bestSpans.isEmpty()) {
				LOGGER.log(Level.FINER, "RegexNameFinder failed to identify the type of function");
				return null;
			}

			LOGGER.log(Level.FINER, "RegexNameFinder identified the function as {0}",bestSpans.get(0).getType());

			return bestSpans.get(0).getType();	
		}
		return null;
	}
	
	/**
	 * True when any pattern matches. Unlike getFunctionType, the input is not lower-cased first.
	 */
	public static boolean isMeasureFunOfTextCol(String function) {
		Span []functionSpan = entityTextColMeaFunctions.find(function);
		if(functionSpan.length != 0) {
			return true;
		}
		return false;
	}
	
	public static boolean isTotalFunction(String function) {
		Span []functionSpan = entityTotalFunctions.find(function);
		if(functionSpan.length != 0) {
			return true;
		}
		return false;
	}
	
	public static boolean isMeasureFunOfNumCol(String function) {
		Span []functionSpan = entityNumericColMeaFunctions.find(function);
		if(functionSpan.length != 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * The result starts as "datefunctiontype2" and becomes the first span's type, which can only
	 * be "datefunction", when any pattern matches.
	 */
	public static String getDateFunctionType(String function) {
		String functionType = "datefunctiontype2";
		Span []functionSpan = entityDateFunctionType.find(function);
		if(functionSpan.length != 0) {
			functionType = functionSpan[0].getType();
		}
		return functionType;
	}

	/**
	 * Any match gives "measureFunctionType1"; no match gives "measureFunctionType2".
	 */
	public static String getMeasureFunctionType(String measureFunction) {
		String functionType = null;
		Span []functionSpan = entityFunctionSubType.find(measureFunction);
		if(functionSpan.length != 0) {
			return "measureFunctionType1";
		}
		else{
			return "measureFunctionType2";
		}
	}
	
	
	/**
	 * Ranks an already translated name by comparing string forms. A match with the user default
	 * gives DEFAULT_USER_FUNCTION and is checked first. A match with the scalar function gives
	 * SCALAR_DEFAULT_FUNCTION, and anything else gives NO_DEFAULT_FUNCTION. For example, if both
	 * defaults equal "sum", the user rank wins.
	 */
	public static RankedFunction getRankedFunction(String translatedFunction, String translatedWindowFunction, Function defaultFunction, Function scalarFunction){
		RankedFunction rankedFunction;
		if(defaultFunction != null && AnalyticsInterpretationUtil.getFunctionTypeInString(defaultFunction).equals(translatedFunction)){	
			rankedFunction = new RankedFunction(translatedFunction,null,InterpretationEngineConstants.DEFAULT_USER_FUNCTION,false);
		}
		else if(scalarFunction != null  && AnalyticsInterpretationUtil.getFunctionTypeInString(scalarFunction).equals(translatedFunction)){
			rankedFunction = new RankedFunction(translatedFunction,null,InterpretationEngineConstants.SCALAR_DEFAULT_FUNCTION,false);
		}
		else{
			rankedFunction = new RankedFunction(translatedFunction,null,InterpretationEngineConstants.NO_DEFAULT_FUNCTION,false);
		}
		// The window function, which may be null, is attached in every case.
		rankedFunction.setWindowFunction(translatedWindowFunction, null);
		return rankedFunction;
	}
}
