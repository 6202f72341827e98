/*
 * Holds one analytics query as three insertion-ordered sets of dimensions, measures and criteria,
 * plus visualization type, query type, complex-query output and result, narration, axis positions
 * and insights. A query is built empty from NLPDetails and then filled through the add methods, or
 * built from a JSON object. The JSON-plus-DBDetails constructor runs in a fixed order:
 * futureDateHandler first rewrites the JSON's criteria into forecast concepts, then dimensions,
 * measures and criteria are parsed with metadata lookups, and finally forecastAndTrendHandler
 * attaches forecast and trend settings to every measure. getQueryJSON writes the sets back out in
 * a key layout the parsers read, and equals and hashCode compare the three sets, the visualization
 * type and dbID.
 */
package com.zoho.nlp.raz.dataholder;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.NLPDetails;
import com.zoho.nlp.agents.utils.ToolsUtil;
import com.zoho.nlp.analytics.interpretation.AnalyticsInterpretationUtil;
import com.zoho.nlp.analytics.interpretation.VisualizationType;
import com.zoho.nlp.analytics.narration.dataHolder.NarratedQueryHolder;
import com.zoho.nlp.aql.dataholder.AQLQuery;
import com.zoho.nlp.dataholder.Column;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.dataholder.NLPForecast;
import com.zoho.nlp.dataholder.RAZTrend;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.datamodel.data.ColumnData;
import com.zoho.nlp.datamodel.data.DateColumnData;
import com.zoho.nlp.datamodel.data.PrimaryColumnDataAPI;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.RankedFunction;
import com.zoho.nlp.function.WindowFunctionHolder;
import com.zoho.nlp.interpretation.AxisPosition;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.query.NLPQuery;
import com.zoho.nlp.raz.complexqueries.ComplexQueryType;
import com.zoho.nlp.raz.complexqueries.extraction.ComplexQueryConceptDetails;
import com.zoho.nlp.raz.complexqueries.interpretation.ComplexQueryOutput;
import com.zoho.nlp.raz.complexqueries1.ComplexQueryResult;
import com.zoho.nlp.raz.function.EntityFunction;
import com.zoho.nlp.raz.insights.InsightDep;
import com.zoho.nlp.raz.interpretation.RAZVisualization;
import com.zoho.nlp.raz.mapper.RAZForecastUtil;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria;
import com.zoho.nlp.translation.plugin.reports.ReportsFilter;
import com.zoho.nlp.translation.translator.forecast.ForeCastDateCriteria;
import com.zoho.nlp.translation.translator.properties.date.DateProperty;
import com.zoho.nlp.translation.translator.properties.date.DatePropertyAPI;
import com.zoho.nlp.util.EntityCollection;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains all details of query
 *
 */
public class RAZQuery extends NLPQuery
        implements EntityCollection<Column> {

    /**
     * set of dimensions in the query
     */
    protected LinkedHashSet<Dimension> dimensionSet;

    /**
     * set of measures in the query
     */
    protected LinkedHashSet<Measure> measureSet;

    /**
     * set of criteria in the query
     */
    protected LinkedHashSet<Criteria> criteriaSet;

    /**
     * visualization type of the query
     */
    private VisualizationType visualizationType;

    /**
     * Output details of complex query
     */
    private ComplexQueryOutput complexQueryOutput;

    
     /**
     * Concept details of Complex Query
     */   
     private ComplexQueryConceptDetails complexQueryConceptDetails;
    
    
     /**
     * Result of Complex Query
     */

    private ComplexQueryResult complexQueryResult;

    /**
     * Type of the query
     */
    private RAZQueryType queryType;

    /**
     * Narrated form of the query.
     */
    protected NarratedQueryHolder narratedQueryHolder;

    /**
     * Axis Position of the columns in the query.
     */
    private AxisPosition[] axisPositions = new AxisPosition[]{};
    
    /**
     * Visualization type kept apart from visualizationType; it starts as UNKNOWN, is printed by
     * toString and is not part of equals or hashCode.
     */
    private VisualizationType predictedVisualizationType = VisualizationType.UNKNOWN;

    /**
     * The insights found for the query; none until set.
     */
    private InsightDep[] insights = new InsightDep[0];

    /**
     * Shared by every instance and by the static helpers; all swallowed parse and serialization
     * failures are reported here at SEVERE, and the forecast range steps are logged at INFO.
     */
    private static final Logger LOGGER = Logger.getLogger(RAZQuery.class.getName());

    /**
     * Constructs an RAZQuery Object from the given input tokens
     *
     * @param nlpDetails Input Tokens of query
     */
    public RAZQuery(NLPDetails nlpDetails) {
        super(nlpDetails);
        // The capacities 2, 1 and 2 only size the initial tables; the sets still grow.
        // LinkedHashSet keeps insertion order, which stream, toString, getQueryJSON and the array
        // getters all follow, and it drops an entry equal to one already present.
        dimensionSet = new LinkedHashSet<>(2);
        measureSet = new LinkedHashSet<>(1);
        criteriaSet = new LinkedHashSet<>(2);
        visualizationType = VisualizationType.UNKNOWN;
        queryType = RAZQueryType.NORMAL;
        // A query built this way starts with a NONE complex output and a NORMAL query type;
        // neither JSON constructor assigns these, so there both stay null until their setters are
        // called.
        complexQueryOutput = new ComplexQueryOutput(ComplexQueryType.NONE);
        complexQueryResult = null;
    }

    /**
     * Constructs an RAZQuery Object from the given JSON details of query
     *
     * @param razQueryJSONObj JSON details of query
     */
    public RAZQuery(JSONObject razQueryJSONObj) {
        super(razQueryJSONObj);
        try {
            // With a null JSON object none of the fields here are assigned, so the three sets and
            // visualizationType remain null.
            if (razQueryJSONObj != null) {
                // Uses the variants that take no DBDetails: no metadata lookup, no function
                // ranking, no axis positions and no report-filter translation of criteria values.
                dimensionSet = new LinkedHashSet<>(Arrays.asList(getDimensons(razQueryJSONObj)));
                measureSet = new LinkedHashSet<>(Arrays.asList(getMeasures(razQueryJSONObj)));
                criteriaSet = new LinkedHashSet<>(Arrays.asList(getCriteria(razQueryJSONObj)));
                visualizationType = VisualizationType.UNKNOWN;
                // The type stays UNKNOWN unless the key exists; the string is mapped by
                // AnalyticsInterpretationUtil rather than by RAZVisualization as in the other JSON
                // constructor.
                if (razQueryJSONObj.has("visualizationType")) {
                    String visulaizationTypeString = razQueryJSONObj.getString("visualizationType");
                    visualizationType = AnalyticsInterpretationUtil.getVisualizationType(visulaizationTypeString);
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, so the object may be partly built, for example sets
            // filled but visualizationType still at the UNKNOWN assigned just before the failing
            // read.
            LOGGER.log(Level.SEVERE, "Exception occured while creating RAZQuery from JSONObject", e);
        }
    }
    
    /**
     * Constructs an RAZQuery Object from the given JSON details of query and
     * DBDetails
     *
     * @param razQueryJSONObj JSON details of query
     * @param dbDetails   details of db
     */
    public RAZQuery(JSONObject razQueryJSONObj, DBDetails dbDetails) {
        super(razQueryJSONObj);
        try {
            if (razQueryJSONObj != null) {
                // Must come before the parsers: it mutates the caller's JSON by replacing
                // "criteria" with a filtered array and possibly writing a new "concept" array, and
                // both getCriteria and forecastAndTrendHandler read the result. An exception
                // thrown in it reaches the outer catch and skips all the parsing after it.
                futureDateHandler( razQueryJSONObj);
                dimensionSet = new LinkedHashSet<>(Arrays.asList(getDimensions(razQueryJSONObj, dbDetails)));
                measureSet = new LinkedHashSet<>(Arrays.asList(getMeasures(razQueryJSONObj, dbDetails)));
                criteriaSet = new LinkedHashSet<>(Arrays.asList(getCriteria(razQueryJSONObj, dbDetails)));
                // Runs after the sets are built because it sets a forecast or trend on each parsed
                // measure and looks up the forecast's date dimension by position in dimensionSet.
                forecastAndTrendHandler( measureSet, dimensionSet, razQueryJSONObj,  dbDetails);
                visualizationType = VisualizationType.UNKNOWN;
                if (razQueryJSONObj.has("visualizationType")) {
                    try {
                        String visulaizationTypeString = razQueryJSONObj.getString("visualizationType");
                        // The JSON string goes through RAZVisualization; a failure is logged by
                        // the inner catch so the rest of the constructor's results are kept and
                        // the type stays UNKNOWN.
                        RAZVisualization reportsVisualizationPlugin = new RAZVisualization(new String[]{visulaizationTypeString});
                        visualizationType = reportsVisualizationPlugin.getVisualizationType();
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception occurred while getting visualization type from json", e);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while creating RAZQuery from JSONObject", e);
        }
    }
    
    /**
     * Checks if the given function is a date function
     * @param functionName - function name to check
     * @return true if it is a date function, false otherwise
     */
    public static boolean isDateFunction(String functionName) {
        // Upper-cases the name and resolves it as a Function constant, so "month" becomes MONTH
        // and returns true. A name matching no constant makes valueOf throw
        // IllegalArgumentException, which gives false; the name must be non-null, since
        // toUpperCase on null is not caught.
        try {
            Function fn = Function.valueOf(functionName.toUpperCase());
            return DATE_FUNCTIONS.contains(fn);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
    
    /**
     * The thirteen Function constants counted as date functions by isDateFunction; being static,
     * the set is built when the class initializes, before any call can read it.
     */
    private static final EnumSet<Function> DATE_FUNCTIONS = EnumSet.of(
        Function.WEEK,
        Function.MONTH,
        Function.QUARTER,
        Function.YEAR,
        Function.DATE_TIME,
        Function.DAY,
        Function.ABS_MONTH,
        Function.ABS_WEEK,
        Function.FULLDATE,
        Function.MINUTE,
        Function.SEASONAL_MONTH,
        Function.SEASONAL_WEEK,
        Function.WEEKDAY
    );
    
    /**
     * Calculates the variable forecast range based on the difference between the end date of actual data and the current date.
     * @param dimensionSet - LinkedHashSet of dimensions in the query
     * @param respObj - JSONObject representing the response containing query details
     * @param dbDetails - DBDetails for getting table/column information
     * @return long - the calculated forecast range in units of the dimension's date type
     */
    
    public static long variableForecastRangeFinder (LinkedHashSet<Dimension> dimensionSet, JSONObject respObj, DBDetails dbDetails ) {
        // Finds a date dimension, then measures how many periods separate the end of that column's
        // data from the calendar built here. It returns 0 when no date dimension is found or when
        // the column data is not date data, and forecastAndTrendHandler adds the result only when
        // it is positive.
        Dimension dateDimension=null;
        // "concept" may arrive as a JSON array or as a string holding one; a string that fails to
        // parse is treated as having no concepts.
        if (respObj.has("concept")) {
            Object conceptObj = respObj.get("concept");
            JSONArray conceptArr = null;
            if (conceptObj instanceof JSONArray) {
                conceptArr = (JSONArray) conceptObj;
            } else if (conceptObj instanceof String) {
                try {
                    conceptArr = new JSONArray((String) conceptObj);
                } catch (Exception e) {
                    conceptArr = null;
                }
            }
            
            if (conceptArr != null) {
                // Finding Dimension associated with forecast and trend concept
                for (int i = 0; i < conceptArr.length(); i++) {
                    // A concept element that is not an object makes getJSONObject throw, and
                    // nothing in this method catches it.
                    JSONObject conceptItem = conceptArr.getJSONObject(i);
                    if (conceptItem.has("associatedDimensionIndex")) {
                        int dimIndex = conceptItem.getInt("associatedDimensionIndex");
                        // Only an index inside the set's bounds is used; with two dimensions, an
                        // index of 2 or -1 is skipped and the scan moves on to the next concept.
                        if (dimIndex >= 0 && dimIndex < dimensionSet.size()) {
                        // The set is copied into a list only to reach the entry at a position;
                        // positions follow insertion order.
                        dateDimension = new ArrayList<>(dimensionSet).get(dimIndex);
                        // one concept is enough 
                       
                        break;
                        }
                   }
                }
            }
        
        }
        // a dimension with a date function takes precedence

        for (Dimension dimension : dimensionSet) {
            // Dimensions without a function are passed over, so only one whose function is in
            // DATE_FUNCTIONS can replace the concept's choice.
            Function dimFunction = dimension.getFunction();
            if (dimFunction == null) {
                continue; 
            }

            String functionName = dimFunction.name();
            if (isDateFunction(functionName)) {
                // Overrides whatever the concept picked: if a concept points at dimension 0 with
                // no function and dimension 1 uses MONTH, dimension 1 is used. The first such
                // dimension in insertion order wins.
                dateDimension = dimension;
                break;
            }

        }

        if (dateDimension != null) {
            // Column data is looked up by the dimension's cluster, table and column IDs, so those
            // must already be set on the dimension.
            IDHolder iDHolder = new IDHolder(dateDimension.getClusterID(), dateDimension.getTableID(), dateDimension.getColumnID());

            ColumnData columnData = PrimaryColumnDataAPI.getColumnData(iDHolder, true, dbDetails);
            DateIndvCriteria.DateType outputDateType = null;
            if (dateDimension.getFunction() != null) {
                // The period unit comes from the function's text through RAZForecastUtil; a
                // dimension chosen only through a concept may have no function, and then the
                // fallback below applies.
                outputDateType = RAZForecastUtil.getDateType(dateDimension.getFunction().toString());
            }
            if (outputDateType == null) {
                // Without a usable unit the range is counted in months.
                outputDateType = DateIndvCriteria.DateType.MONTH;
            }
            // Only date column data carries an end date; for any other column type the method
            // falls through and returns 0.
            if (columnData instanceof DateColumnData) {
            DateColumnData dateColumnData = (DateColumnData) columnData;
           
            // Both calendars come from the same DateProperty, built with NLPUtil's time zone and
            // locale, so they are compared in the same zone.
            DateProperty dateProperty = new DateProperty(NLPUtil.getTimeZone(), NLPUtil.getLocale());
            Calendar columnDataDateEndCalendar = DatePropertyAPI.getCalendar(dateProperty);
            // The first calendar is moved to the last instant in the column's data; the second is
            // left as DatePropertyAPI returned it.
            columnDataDateEndCalendar.setTimeInMillis(dateColumnData.getEndDateInMilliSecs());
            Calendar currentDateCalender = DatePropertyAPI.getCalendar(dateProperty);
            LOGGER.log(Level.INFO, "Column Data Calender in milliseconds : {0}", Long.toString(columnDataDateEndCalendar.getTimeInMillis()));
            LOGGER.log(Level.INFO, "Current Date Calender in milliseconds : {0}", Long.toString(currentDateCalender.getTimeInMillis()));
            if(outputDateType != null) {
            LOGGER.log(Level.INFO, "Output Date Type : {0}", outputDateType.name());
            }
            // updateDateColumnValue may change both calendars in place for the chosen unit, which
            // is why they are logged before and after this call.
            RAZForecastUtil.updateDateColumnValue(columnDataDateEndCalendar, currentDateCalender, outputDateType);
            LOGGER.log(Level.INFO, "Column Data Calender after updateDateColumnValue : {0}", Long.toString(columnDataDateEndCalendar.getTimeInMillis()));
            LOGGER.log(Level.INFO, "Current Date Calender after updateDateColumnValue : {0}",Long.toString(currentDateCalender.getTimeInMillis()));
            // The returned value is the span between the two adjusted calendars in units of
            // outputDateType, as computed by ForeCastDateCriteria.
            return ForeCastDateCriteria.getDuration(columnDataDateEndCalendar, currentDateCalender, outputDateType);
            }
    }
    // Reached when no date dimension was found or the column holds no date data.
    return 0L;
    }
    
    /**
     * Handles forecast and trend concepts for measures based on the concept JSON.
     *
     * @param measureSet - LinkedHashSet of measures
     * @param dimensionSet - LinkedHashSet of dimensions
     * @param respObj - JSONObject representing the response containing measure details
     * @param dbDetails - DBDetails for getting table/column information
     */
    public static void forecastAndTrendHandler(LinkedHashSet<Measure> measureSet, LinkedHashSet<Dimension> dimensionSet, JSONObject respObj, DBDetails dbDetails) {
        // Without a "concept" key no forecast or trend is set and no database lookup is made.
        if (respObj.has("concept")) {
            Object conceptObj = respObj.get("concept");
            JSONArray conceptArr = null;
            if (conceptObj instanceof JSONArray) {
                conceptArr = (JSONArray) conceptObj;
            } else if (conceptObj instanceof String) {
                try {
                    conceptArr = new JSONArray((String) conceptObj);
                } catch (Exception e) {
                    // If parsing fails, log error; concept processing is skipped below
                    LOGGER.log(Level.SEVERE, "Failed to parse concept string as JSONArray", e);
                }
            }
            long variableForecastRange=0;
        // The range is computed before the concept array is checked, so the column lookup runs
        // even when the concept string failed to parse; the finder parses "concept" again on its
        // own.
        variableForecastRange = variableForecastRangeFinder (dimensionSet,  respObj,  dbDetails);
            if (conceptArr == null) {
                return;
            }

            // Iterate over the concepts array to extract forecast and trend concept JSONs
            JSONObject forecastObj = null;
            JSONObject trendObj = null;
            // A later forecast or trend entry replaces an earlier one until both kinds have been
            // seen; for [forecast A, forecast B, trend T, forecast C] the scan keeps B and T and
            // never reaches C.
            for (int i = 0; i < conceptArr.length(); i++) {
                JSONObject conceptItem = conceptArr.getJSONObject(i);
                // Entries without "type" are ignored, and the match ignores case, so "Forecast"
                // also counts.
                if (conceptItem.has("type") && "forecast".equalsIgnoreCase(conceptItem.getString("type"))) {
                    forecastObj = conceptItem;
                }
                if (conceptItem.has("type") && "trend".equalsIgnoreCase(conceptItem.getString("type"))) {
                    trendObj = conceptItem;
                }
                if (forecastObj != null && trendObj != null) {
                    break;
                }
            }

            if (forecastObj != null) {
                long forecastRange = 0;
                // One extra period is always added to the requested duration. A duration of "3"
                // gives 4; with "isRangeQuery" set to "true" and a variable range of 5, it gives
                // 9.
                long ignoreLast = 1; // Default ignoreLast value
                if (forecastObj.has("forecastDuration")) {
                    try {
                        // The duration is read through toString, so both 3 and "3" work. A value
                        // that is not an integer is logged and leaves the range at 0; if only the
                        // "isRangeQuery" read fails, the range keeps the duration plus one.
                        forecastRange = Long.parseLong(forecastObj.get("forecastDuration").toString()) + ignoreLast;
                        // The variable range is added only when it is positive and the flag is the
                        // string "true", in any case; a non-string flag makes getString throw into
                        // the catch above.
                        if (variableForecastRange>0 && forecastObj.has("isRangeQuery") && forecastObj.getString("isRangeQuery").equalsIgnoreCase("true")) forecastRange+=variableForecastRange;
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Forecast Range cannot be extracted", e);
                    }
                }
                for (Measure measure : measureSet) {
                    // Every measure gets its own forecast object with the default ignore range and
                    // confidence; a forecast concept without "forecastDuration" still sets a
                    // forecast, with a range of 0.
                    NLPForecast forecast = new NLPForecast(forecastRange, RAZForecastUtil.DEFAULT_IGNORE_RANGE, RAZForecastUtil.DEFAULT_CONFIDENCE_PERCENTAGE);
                    measure.setForecast(forecast);
                }
            }

            // Set trend concept details for all measures if found
            if (trendObj != null) {
                for (Measure measure : measureSet) {
                // Every measure gets a new trend with the default confidence and a null second
                // argument; the trend concept's other keys are not read.
                RAZTrend trend = new RAZTrend(RAZForecastUtil.DEFAULT_CONFIDENCE_PERCENTAGE, null);
                measure.setTrend(trend);
                }
            }
        }
    }
     /**
     * Handles future date logic for queries.
     */
    public void futureDateHandler(JSONObject razQueryJSONObj) {
        // Check if concept array is empty
        boolean isConceptArrayEmpty = true;
        // The concept list counts as empty when the key is absent, when it is an empty array, when
        // it is a string that is empty or does not parse as an array, or when it holds any other
        // type.
        if (razQueryJSONObj.has("concept")) {
            Object conceptObj = razQueryJSONObj.get("concept");
            if (conceptObj instanceof JSONArray) {
                isConceptArrayEmpty = ((JSONArray) conceptObj).length() == 0;
            } else if (conceptObj instanceof String) {
                // If it's a string, try to parse as JSONArray
                try {
                    JSONArray arr = new JSONArray((String) conceptObj);
                    isConceptArrayEmpty = arr.length() == 0;
                } catch (Exception e) {
                 isConceptArrayEmpty = true;
                }
            } else {
                isConceptArrayEmpty = true;
            }
        }
        // Without "criteria" the JSON is left as it is; a "criteria" value that is not an array
        // makes getJSONArray throw to the caller.
        if (!razQueryJSONObj.has("criteria")) return;
        JSONArray criteriaArray = razQueryJSONObj.getJSONArray("criteria");
        JSONArray updatedCriteriaArray = new JSONArray();
        // The year comes from Calendar.getInstance, so it uses the JVM's default time zone and
        // locale, not NLPUtil's.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < criteriaArray.length(); i++) {
            JSONObject criteriaObj = criteriaArray.getJSONObject(i);
            // Criteria without the flag are treated as not future-dated.
            boolean isFutureDate = criteriaObj.optBoolean("isFutureDate", false);
            JSONArray valuesArray = criteriaObj.optJSONArray("criteriaValues");
            // The unit used for year-based durations defaults to "month", and "DATE" in any case
            // is turned into "month"; other values such as "year" pass through unchanged.
            String criteriaType = criteriaObj.optString("criteriaType", "month");
            if (criteriaType.equalsIgnoreCase("DATE")) criteriaType = "month";
            // A handled criterion is left out of the rewritten criteria array, so it no longer
            // reaches getCriteria as a filter.
            boolean handled = false;     
            // Future-dated criterion and no concepts yet: its values are turned into a forecast
            // concept. The inner loop stops at the first value that produces one.
            if (isFutureDate && isConceptArrayEmpty && valuesArray != null) 
            {
                //{ "concept": [{"type": "forecast", "forecastType": "month", "forecastDuration": "3","isRangeQuery": "false"}]}
                for (int j = 0; j < valuesArray.length(); j++) {
                    String value = valuesArray.getString(j);
                        // A value with at least three space-separated words gives the concept:
                        // "next 3 months" yields duration "3" from the second word with non-digits
                        // removed, and type "months" from the lower-cased third word.
                        String[] parts = value.split(" ");
                        if (parts.length >= 3) {
                            String forecastDuration = parts[1].replaceAll("[^\\d]", "");
                            String forecastType = parts[2].toLowerCase();
                            JSONArray conceptArr = new JSONArray();
                            JSONObject forecastObj = new JSONObject();
                            forecastObj.put("type", "forecast");
                            forecastObj.put("forecastType", forecastType);
                            forecastObj.put("forecastDuration", forecastDuration);
                            forecastObj.put("isRangeQuery", "false");
                            conceptArr.put(forecastObj);
                            // The whole "concept" key is replaced by a one-entry array.
                            // isConceptArrayEmpty is not updated, so a later criterion that also
                            // qualifies writes its own concept over this one.
                            razQueryJSONObj.put("concept", conceptArr);
                            handled = true;
                            break;
                        }
                        
                    else if (value.matches("\\d{4}")) {
                            int year = Integer.parseInt(value);
                            if (year > currentYear) {
                                int duration = (year - currentYear) * (criteriaType.equalsIgnoreCase("month") ? 12 : 1);
                                //{ "concept": [{"type": "forecast", "forecastType": "month", "forecastDuration": "31","isRangeQuery": "true"}]}
                                JSONArray conceptArr = new JSONArray();
                                JSONObject forecastObj = new JSONObject();
                                forecastObj.put("type", "forecast");
                                forecastObj.put("forecastType", criteriaType);
                                forecastObj.put("forecastDuration", String.valueOf(duration));
                                forecastObj.put("isRangeQuery", "true");
                                conceptArr.put(forecastObj);
                                razQueryJSONObj.put("concept", conceptArr);
                                handled = true;
                                break;
                            }
                        }
                    }
                } 
                
            else if (!isFutureDate && valuesArray != null) {
                for (int j = 0; j < valuesArray.length(); j++) {
                    String value = valuesArray.getString(j);
                    if (value.matches("\\d{4}")) {
                        int year = Integer.parseInt(value);
                        if (year > currentYear) {
                             handled = true;
                                if (isConceptArrayEmpty) {
                                    int duration = (year - currentYear) * (criteriaType.equalsIgnoreCase("month") ? 12 : 1);
                                    //{ "concept": [{"type": "forecast", "forecastType": "month", "forecastDuration": "155","isRangeQuery": "true"}]}
                                    JSONArray conceptArr = new JSONArray();
                                    JSONObject forecastObj = new JSONObject();
                                    forecastObj.put("type", "forecast");
                                    forecastObj.put("forecastType", criteriaType);
                                    forecastObj.put("forecastDuration", String.valueOf(duration));
                                    forecastObj.put("isRangeQuery", "true");
                                    conceptArr.put(forecastObj);
                                    razQueryJSONObj.put("concept", conceptArr);
                            }
                            // The scan stops at the first future year, whether or not a concept
                            // was written.
                            break;
                        }
                    }
                } 
            }
          
           else if (isFutureDate) {
           // A future-dated criterion with existing concepts or without a values array is dropped
           // without adding any concept.
           handled = true; 
    }
        // Criteria not turned into or covered by a forecast are kept in their original order.
        if (!handled) {
            updatedCriteriaArray.put(criteriaObj);
        }
    
    }
    // The "criteria" key is always replaced with a new array, even when no criterion was dropped.
    razQueryJSONObj.put("criteria", updatedCriteriaArray);
}

    /**
     * Gets dimensions of the query from the JSON details of query
     *
     * @param jsonObject JSON details of query
     * @param dbDetails details of db
     * @return Array of Dimensions
     */
    private Dimension[] getDimensions(JSONObject jsonObject, DBDetails dbDetails) {
        // The try wraps the whole loop, so the first failure ends parsing and returns only the
        // dimensions finished before it.
        List<Dimension> dimensionList = new ArrayList<>();
        try {
            if (jsonObject != null && jsonObject.has("dimension")) {
                JSONArray dimJSONArray = jsonObject.getJSONArray("dimension");
                for (int i = 0; i < dimJSONArray.length(); i++) {
                    Object obj = dimJSONArray.get(i);
                    // Array entries that are not JSON objects are skipped without a log entry.
                    if (obj != null && obj instanceof JSONObject) {
                        JSONObject dimJSON = (JSONObject) obj;

                        String tableName = null;
                        if (dimJSON.has("tableName")) {
                            tableName = dimJSON.getString("tableName");
                        }

                        String columnName = null;
                        if (dimJSON.has("columnName")) {
                            columnName = dimJSON.getString("columnName");
                        }

                        String function = null;
                        if (dimJSON.has("function")) {
                            function = dimJSON.getString("function");
                        }

                        Span colSpan = null;
                        if (dimJSON.has("columnSpan")) {
                            colSpan = getSpan(dimJSON.getJSONObject("columnSpan"));
                        }

                        Span functionSpan = null;
                        if (dimJSON.has("columnFunctionSpan")) {
                            functionSpan = getSpan(dimJSON.getJSONObject("columnFunctionSpan"));
                        }

                        String isFormulaCol = null;
                        if (dimJSON.has("isFormulaColumn")) {
                            isFormulaCol = dimJSON.getString("isFormulaColumn");
                        }
                        
                        String axisPosition = null;
                        if(dimJSON.has("axisPosition")){
                            // optString with a null default leaves the position unset when the
                            // value is JSON null.
                            axisPosition = dimJSON.optString("axisPosition", null);
                            if (jsonObject.has("visualizationType")) {
                                String visType = jsonObject.getString("visualizationType");
                                // SUMMARY, PIVOT and WIDGET visualizations, matched against the
                                // enum names in any case, drop every axis position.
                                if (VisualizationType.SUMMARY.name().equalsIgnoreCase(visType)
                                        || VisualizationType.PIVOT.name().equalsIgnoreCase(visType)
                                        || VisualizationType.WIDGET.name().equalsIgnoreCase(visType)) {
                                    axisPosition = null;
                                }
                            }
                        }

                        Dimension dimension = new Dimension();

                        if (columnName != null) {
                            dimension.setColumnName(columnName);
                        }
                        if (tableName != null) {
                            dimension.setTableName(tableName);
                        }
                        if (tableName != null && columnName != null) {
                            // Only the first metadata entry is used. An empty list throws, which
                            // ends the whole parse and drops this dimension and every dimension
                            // after it.
                            List<MetaDataInfo> columnDetailsList = DataModelAPI.getMetaDataInfo(tableName, columnName, dbDetails);
                            dimension.setMetaDataInformation(columnDetailsList.get(0));
                            dimension.setColumnType(columnDetailsList.get(0).getColumnType());
                        }
                        if (function != null) {

                            // The JSON function is checked against the column's metadata and
                            // replaced by the first ranked function returned; without table and
                            // column names the metadata passed is whatever the new Dimension
                            // holds.
                            RankedFunction[] rankedFunction = EntityFunction.getDimensionFunctions(dimension.getMetaDataInformation(), new String[]{function}, null, dbDetails);
                            function = rankedFunction[0].getFunction();
                            // A function name that maps to no Function leaves the dimension
                            // without a function.
                            Function functionEnum = AnalyticsInterpretationUtil.getFunctionType(function);
                            if (functionEnum != null) {
                                dimension.setFunction(functionEnum);
                            }
                        }
                        if (colSpan != null) {
                            dimension.setColumnSpan(colSpan);
                        }
                        if (functionSpan != null) {
                            dimension.setColumnFunctionSpan(functionSpan);
                        }
                        if (isFormulaCol != null) {
                            // Only "true", in any case, gives true; any other string gives false.
                            Boolean formualColStatus = isFormulaCol.equalsIgnoreCase("true") ? true : false;
                            dimension.setFormulaColumnStatus(formualColStatus);
                        }
                        if(axisPosition !=null){
                            // The text is turned into an AxisPosition by RAZUtil.
                            AxisPosition axisPos = RAZUtil.getAxisPosition(axisPosition);
                            dimension.setAxisPosition(axisPos);
                        }

                        // Each parsed dimension is added whether or not any of its fields were
                        // present.
                        dimensionList.add(dimension);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while converting json to dimensions", e);
        }
        return dimensionList.toArray(new Dimension[dimensionList.size()]);
    }

    /**
     * Gets criteria of the query from the JSON details of query
     *
     * @param jsonObject JSON details of query
     * @param dbDetails details of db
     * @return Array of Criteria
     */
    private Criteria[] getCriteria(JSONObject jsonObject, DBDetails dbDetails) {
        // As with dimensions, one exception ends parsing and returns only the criteria finished
        // before it.
        List<Criteria> criteriaList = new ArrayList<>();
        try {
            if (jsonObject != null && jsonObject.has("criteria")) {
                JSONArray criJSONArray = jsonObject.getJSONArray("criteria");
                for (int i = 0; i < criJSONArray.length(); i++) {
                    Object obj = criJSONArray.get(i);
                    if (obj != null && obj instanceof JSONObject) {
                        JSONObject criteriaJSONObj = (JSONObject) obj;

                        String tableName = null;
                        if (criteriaJSONObj.has("tableName")) {
                            tableName = criteriaJSONObj.getString("tableName");
                        }

                        String columnName = null;
                        if (criteriaJSONObj.has("columnName")) {
                            columnName = criteriaJSONObj.getString("columnName");
                        }
                        String function = null;
                        if (criteriaJSONObj.has("function")) {
                            function = criteriaJSONObj.getString("function");
                        }
                        Span colSpan = null;
                        if (criteriaJSONObj.has("columnSpan")) {
                            colSpan = getSpan(criteriaJSONObj.getJSONObject("columnSpan"));
                        }
                        Span functionSpan = null;
                        if (criteriaJSONObj.has("columnFunctionSpan")) {
                            functionSpan = getSpan(criteriaJSONObj.getJSONObject("columnFunctionSpan"));
                        }

                        String isFormulaCol = null;
                        if (criteriaJSONObj.has("isFormulaColumn")) {
                            isFormulaCol = criteriaJSONObj.getString("isFormulaColumn");
                        }
                        Criteria criteria = new Criteria();
                        if (columnName != null) {
                            criteria.setColumnName(columnName);
                        }
                        if (tableName != null) {
                            criteria.setTableName(tableName);
                        }

                        // A recognised function sets both the function and a criteria type derived
                        // from the function's name.
                        if (function != null) {
                            Function functionEnum = AnalyticsInterpretationUtil.getFunctionType(function);
                            if (functionEnum != null) {
                                criteria.setCriteriaType(AnalyticsInterpretationUtil.getCriteriaType(functionEnum.name()));
                                criteria.setFunction(functionEnum);
                            }
                        }
                        if (colSpan != null) {
                            criteria.setColumnSpan(colSpan);
                        }
                        if (functionSpan != null) {
                            criteria.setColumnFunctionSpan(functionSpan);
                        }
                        if (isFormulaCol != null) {
                            Boolean formualColStatus = isFormulaCol.equalsIgnoreCase("true") ? true : false;
                            criteria.setFormulaColumnStatus(formualColStatus);
                        }

                        // "criteriaType" is optional. A missing key leaves the type unset.
                        String criteriaType = criteriaJSONObj.optString("criteriaType", null);
                        // The JSON type is used only when the function gave none; the raw JSON
                        // string is also passed to the report-filter lookup below.
                        if (criteriaType != null && criteria.getCriteriaType() == null) {
                            criteria.setCriteriaType(AnalyticsInterpretationUtil.getCriteriaType(criteriaType));
                        }
                        List<String> criteriaValues = new ArrayList<>();
                        List<String> translatedCriteriaValues = new ArrayList<>();
                        // "criteriaValues" may be an array of strings or a single string. When
                        // getJSONArray fails, the value is cast to String; a value of any other
                        // type makes the cast throw, which ends the whole parse.
                        if (criteriaJSONObj.has("criteriaValues")) {
                            try {
                                JSONArray jsonArray = criteriaJSONObj.getJSONArray("criteriaValues");
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    String strVal = jsonArray.getString(j);
                                    criteriaValues.add(strVal);
                                }
                            } catch (Exception e) {
                                String strVal = (String) criteriaJSONObj.get("criteriaValues");
                                criteriaValues.add(strVal);
                            }
                            // The raw values and the JSON criteria type are translated into report
                            // filters; a null result keeps the raw values and the types already
                            // set.
                            ReportsFilter[] reportsFilters = ToolsUtil.getReportFilters(criteriaValues, criteriaType);
                            if(reportsFilters != null)
                            {
                                // The first filter decides the filter type and function for the
                                // whole criterion, so the array must hold at least one filter when
                                // it is non-null. Its function and type override those set above.
                                String filterType = reportsFilters[0].getFilterType();
                                String functionUsed = reportsFilters[0].getFunction();
                                if (functionUsed != null) {
                                    Function functionEnum = AnalyticsInterpretationUtil.getFunctionType(functionUsed);
                                    if (functionEnum != null) {
                                        criteria.setFunction(functionEnum);
                                    }
                                }
                                if (filterType != null) 
                                {
                                    criteria.setCriteriaType(AnalyticsInterpretationUtil.getCriteriaType(filterType));
                                }
                                // Every filter contributes its translated value, in the filter
                                // array's order.
                                for (ReportsFilter reportsFilter : reportsFilters) 
                                {
                                   String translatedCriteriaValue = reportsFilter.getValue();
                                   translatedCriteriaValues.add(translatedCriteriaValue);
                                
                                }
                            }
                        }
                        // The translated values replace the raw ones only when at least one was
                        // produced.
                        if(!translatedCriteriaValues.isEmpty()) criteriaValues = translatedCriteriaValues;
                      
                        criteria.setCriteriaValue(criteriaValues.toArray(new String[0]));
                        
                        // The value spans default to an empty array, so the criterion never holds
                        // null value spans.
                        Span[] criteriaValSpan = new Span[]{};
                        if (criteriaJSONObj.has("criteriaValueSpan")) {
                            criteriaValSpan = getSpans(criteriaJSONObj.getJSONArray("criteriaValueSpan"));
                        }
                        criteria.setCriteriaValSpan(criteriaValSpan);

                        Span negSpan = null;
                        if (criteriaJSONObj.has("negationSpan")) {
                            negSpan = getSpan(criteriaJSONObj.getJSONObject("negationSpan"));
                        }
                        // Set even when absent, so a criterion without "negationSpan" holds a null
                        // negation span.
                        criteria.setCriteriaNegationSpan(negSpan);

                        String criteriaInc = null;
                        if (criteriaJSONObj.has("isCriteriaIncluded")) {
                            criteriaInc = criteriaJSONObj.getString("isCriteriaIncluded");
                        }
                        // A criterion is included by default; only an explicit value other than
                        // "true" excludes it.
                        Boolean criteiraIncStatus = true;
                        if (criteriaInc != null) {
                            criteiraIncStatus = criteriaInc.equalsIgnoreCase("true") ? true : false;
                        }
                        criteria.setCriteriaInclusion(criteiraIncStatus);

                        // The metadata lookup comes last here, so an empty result drops this
                        // criterion as well as all later ones, since the add below is never
                        // reached.
                        if (tableName != null && columnName != null) {
                            List<MetaDataInfo> columnDetailsList = DataModelAPI.getMetaDataInfo(tableName, columnName, dbDetails);
                            criteria.setMetaDataInformation(columnDetailsList.get(0));
                            criteria.setColumnType(columnDetailsList.get(0).getColumnType());
                        }

                        criteriaList.add(criteria);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while converting json to criteria", e);
        }
        return criteriaList.toArray(new Criteria[criteriaList.size()]);
    }

    /**
     * Gets measures of the query from the JSON details of query
     *
     * @param jsonObject JSON details of query
     * @param dbDetails details of db
     * @return Array of Measures
     */
    private Measure[] getMeasures(JSONObject jsonObject, DBDetails dbDetails) {
        // As with the other parsers, one exception ends parsing and returns only the measures
        // finished before it.
        List<Measure> measureList = new ArrayList<>();
        try {
            if (jsonObject != null && jsonObject.has("measure")) {
                JSONArray meaJSONArray = jsonObject.getJSONArray("measure");
                for (int i = 0; i < meaJSONArray.length(); i++) {
                    Object obj = meaJSONArray.get(i);
                    if (obj != null && obj instanceof JSONObject) {
                        JSONObject meaJSON = (JSONObject) obj;

                        String tableName = null;
                        if (meaJSON.has("tableName")) {
                            tableName = meaJSON.getString("tableName");
                        }

                        String columnName = null;
                        if (meaJSON.has("columnName")) {
                            columnName = meaJSON.getString("columnName");
                        }
                        String function = null;
                        if (meaJSON.has("function")) {
                            function = meaJSON.getString("function");
                        }
                        Span colSpan = null;
                        if (meaJSON.has("columnSpan")) {
                            colSpan = getSpan(meaJSON.getJSONObject("columnSpan"));
                        }
                        Span functionSpan = null;
                        if (meaJSON.has("columnFunctionSpan")) {
                            functionSpan = getSpan(meaJSON.getJSONObject("columnFunctionSpan"));
                        }

                        Span windowFunctionSpan = null;
                        if (meaJSON.has("windowFunctionSpan")) {
                            windowFunctionSpan = getSpan(meaJSON.getJSONObject("windowFunctionSpan"));
                        }
                        String isFormulaCol = null;
                        if (meaJSON.has("isFormulaColumn")) {
                            isFormulaCol = meaJSON.getString("isFormulaColumn");
                        }

                        String axisPosition = null;
                        if (meaJSON.has("axisPosition")) {
                            // The same rule as for dimensions: a JSON null position is ignored,
                            // and SUMMARY, PIVOT and WIDGET visualizations drop it.
                            axisPosition = meaJSON.optString("axisPosition", null);
                            if (jsonObject.has("visualizationType")) {
                                String visType = jsonObject.getString("visualizationType");
                                if (VisualizationType.SUMMARY.name().equalsIgnoreCase(visType)
                                        || VisualizationType.PIVOT.name().equalsIgnoreCase(visType)
                                        || VisualizationType.WIDGET.name().equalsIgnoreCase(visType)) {
                                    axisPosition = null;
                                }
                            }
                        }

                        Measure measure = new Measure();
                        if (columnName != null) {
                            measure.setColumnName(columnName);
                        }
                        if (tableName != null) {
                            measure.setTableName(tableName);
                        }
                        // Metadata is looked up before the function is ranked, because the ranking
                        // uses it; an empty lookup result ends the parse.
                        if (tableName != null && columnName != null) {
                            List<MetaDataInfo> columnDetailsList = DataModelAPI.getMetaDataInfo(tableName, columnName, dbDetails);
                            measure.setMetaDataInformation(columnDetailsList.get(0));
                            measure.setColumnType(columnDetailsList.get(0).getColumnType());
                        }
                        if (function != null) {

                            // Unlike dimensions, measures get a single ranked function, whose name
                            // then replaces the JSON one.
                            RankedFunction rankedFunction = EntityFunction.getMeasureFunction(measure.getMetaDataInformation(), new String[]{function}, null, dbDetails);
                            function = rankedFunction.getFunction();
                            Function functionEnum = AnalyticsInterpretationUtil.getFunctionType(function);
                            if (functionEnum != null) {
                                measure.setFunction(functionEnum);
                            }
                        }
                        if (colSpan != null) {
                            measure.setColumnSpan(colSpan);
                        }
                        if (functionSpan != null) {
                            measure.setColumnFunctionSpan(functionSpan);
                        }

                        if (axisPosition != null) {
                            AxisPosition axisPos = RAZUtil.getAxisPosition(axisPosition);
                            measure.setAxisPosition(axisPos);
                        }
                        // Two shapes are accepted: an object with "windowFunctionType" and an
                        // integer "windowFunctionBaseCol", or a type string with a sibling
                        // "windowFunctionDimensionIndex" string. For a type string with the index
                        // "1", the holder gets that type and base index 1.
                        if (meaJSON.has("windowFunction")) {
                            Object windowFunctionObj = meaJSON.get("windowFunction");
                            WindowFunctionHolder windowFunction = null;
                            if (windowFunctionObj instanceof JSONObject) {
                                JSONObject windowJSON = (JSONObject) windowFunctionObj;
                                String windowFunctionType = windowJSON.getString("windowFunctionType");
                                Integer windowFunctionBaseIndex = windowJSON.getInt("windowFunctionBaseCol");
                                windowFunction = new WindowFunctionHolder(AnalyticsInterpretationUtil.getWindowFunctionType(windowFunctionType), windowFunctionBaseIndex);
                            } else if (windowFunctionObj instanceof String) {
                                String windowFunctionType = (String) windowFunctionObj;
                                // getString throws when the sibling index key is missing, and
                                // Integer.valueOf throws on non-numeric text; either failure ends
                                // the whole parse.
                                String windowFunctionBaseIndex = meaJSON.getString("windowFunctionDimensionIndex");
                                // The string "NONE" or an empty type string leaves the measure
                                // without a window function.
                                if (windowFunctionBaseIndex != null && !windowFunctionType.equals("NONE") && !windowFunctionType.isEmpty()) {
                                    windowFunction = new WindowFunctionHolder(AnalyticsInterpretationUtil.getWindowFunctionType(windowFunctionType), Integer.valueOf(windowFunctionBaseIndex));
                                }
                            }
                            if (windowFunction != null) {
                                measure.setWindowFunction(windowFunction);
                            }
                        }
                        if (windowFunctionSpan != null) {
                            measure.setWindowFunctionSpan(windowFunctionSpan);
                        }
                        if (isFormulaCol != null) {
                            Boolean formualColStatus = isFormulaCol.equalsIgnoreCase("true") ? true : false;
                            measure.setFormulaColumnStatus(formualColStatus);
                        }
                        // No forecast or trend is read here; forecastAndTrendHandler sets those
                        // after all measures are parsed.
                        measureList.add(measure);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while converting json to measures", e);
        }
        return measureList.toArray(new Measure[measureList.size()]);
    }

    /**
     * Adds dimension details to query
     *
     * @param dimension dimension details
     */
    public void addDimension(Dimension dimension) {
        // A dimension equal to one already held is not added again; the set keeps its first
        // position.
        dimensionSet.add(dimension);
    }

    /**
     * Adds dimensions' details to query
     *
     * @param dimension dimensions' details
     */
    public final void addMultipleDimensions(Dimension[] dimension) {
        // Adds in array order; the array must be non-null, and duplicates collapse as in
        // addDimension.
        dimensionSet.addAll(Arrays.asList(dimension));
    }

    /**
     * Adds measure details to query
     *
     * @param measure measure details
     */
    public void addMeasure(Measure measure) {
        // Duplicates, as decided by Measure's equals, are ignored.
        measureSet.add(measure);
    }

    /**
     * Adds measures' details to query
     *
     * @param measures measures' details
     */
    public final void addMultipleMeasures(Measure[] measures) {
        // Adds in array order; the array must be non-null.
        measureSet.addAll(Arrays.asList(measures));
    }

    /**
     * Adds criteria details to query
     *
     * @param criteria criteria details
     */
    public void addCriteria(Criteria criteria) {
        // Duplicates, as decided by Criteria's equals, are ignored.
        criteriaSet.add(criteria);
    }

    /**
     * Adds criteria's details to query
     *
     * @param criteria criteria's details
     */
    public final void addMultipleCriteria(Criteria[] criteria) {
        // Adds in array order; the array must be non-null.
        criteriaSet.addAll(Arrays.asList(criteria));
    }

    /**
     * Adds aql query to RAZQuery
     *
     * @param aqlQuery aql query
     */
    @Override
    public void setAQLQuery(AQLQuery aqlQuery) {
        // Stores the query in a field declared by NLPQuery; getAQLQuery returns the same
        // reference.
        this.aqlQuery = aqlQuery;
    }

    /**
     * Adds db query to RAZQuery
     *
     * @param dbQuery db query
     */
    @Override
    public void setDBQuery(String dbQuery) {
        // Stores the text in a field declared by NLPQuery; getDBQuery returns it.
        this.dbQuery = dbQuery;
    }

    /**
     * Sorting by axis is not supported in RAZ
     *
     * @param sortAxis axis for sorting
     * @return never returns normally
     * @throws UnsupportedOperationException always
     */
    public Boolean setSortAxis(String sortAxis) {
        // Always throws, so callers must not pass a sort axis to a query of this class;
        // getSortAxis correspondingly returns null.
        throw new UnsupportedOperationException("Query does not support use of sort axis");
    }

    /**
     * @param visualizationType the visualization type to set
     */
    public final void setVisualizationType(VisualizationType visualizationType) {
        // Final, so subclasses cannot change how this field is set; the value takes part in equals
        // and hashCode.
        this.visualizationType = visualizationType;
    }

    /**
     * @param queryType type of the query to set
     */
    public void setQueryType(RAZQueryType queryType) {
        // The query type is printed by toString and written by getQueryJSON, but it is not
        // compared by equals.
        this.queryType = queryType;
    }
    
   /** 
    * @return complex Query output
    *
    */ 
    public ComplexQueryOutput getComplexQueryOutput(){
        // NONE for a query built from NLPDetails; null for a query built from JSON until the
        // setter is called.
        return complexQueryOutput;
    }
    
    /**
     * Never assigned by a constructor, so this returns null until setComplexQueryConceptDetails is
     * called.
     */
    public ComplexQueryConceptDetails getComplexQueryConceptDetails(){
        return complexQueryConceptDetails;
    }
    
    public void setComplexQueryConceptDetails(ComplexQueryConceptDetails complexQueryConceptDetails){
        this.complexQueryConceptDetails = complexQueryConceptDetails;
    }
    
    /**
     * @param complexQueryOutput complex query to set
     */
    public void setComplexQueryOutput(ComplexQueryOutput complexQueryOutput) {
        this.complexQueryOutput = complexQueryOutput;
    }
    
    /**
     * @return  complexQueryResult
     */
    public ComplexQueryResult getComplexQueryResult() {
        // null until setComplexQueryResult is called; every constructor leaves it unset.
        return this.complexQueryResult;
    }
    
    /**
     * @param complexQueryResult Complex Query Result to set
     */ 
    public void setInsights(InsightDep[] insights) {
        // Replaces the stored array reference; the field starts as an empty array, not null.
        this.insights = insights;
    }

    public InsightDep[] getInsights() {
        return insights;
    }

    /**
     * Stores the reference as given; null clears the result.
     */
    public void setComplexQueryResult(ComplexQueryResult complexQueryResult){
        this.complexQueryResult = complexQueryResult;
    }
    
    /**
     * @param dimension dimension information
     */
    public void removeDimension(Dimension dimension) {
        // Removal uses the dimension's equals and hashCode, so a dimension whose hashed fields
        // change after it was added may no longer be found; an absent dimension is ignored.
        dimensionSet.remove(dimension);
    }

    /**
     * @param measure measure information
     */
    public void removeMeasure(Measure measure) {
        // Same lookup rule as removeDimension; an absent measure is ignored.
        measureSet.remove(measure);
    }

    /**
     * Checks whether the RAZQuery object is equal to the given RAZQuery object
     *
     * @param obj RAZQuery object
     * @return true if both are equal, false otherwise
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RAZQuery) {
            // Only these five fields are compared; query type, complex output and result,
            // narration, axis positions and insights are not. Set equality ignores order, so the
            // same entries added in a different order still compare equal, and visualizationType
            // must also be non-null on this query.
            RAZQuery razQuery = (RAZQuery) obj;
            // dbID comes from NLPQuery and must be non-null on this query. Each of this query's
            // sets must hold the same entries as the other query's corresponding set.
            return dbID.equals(razQuery.dbID)
                    && dimensionSet.equals(razQuery.dimensionSet)
                    && measureSet.equals(razQuery.measureSet)
                    && criteriaSet.equals(razQuery.criteriaSet)
                    && visualizationType.equals(razQuery.visualizationType);
        }
        // Any object that is not a RAZQuery, null included, gives false; the Boolean is unboxed to
        // the primitive return type.
        return Boolean.FALSE;
    }

    /**
     * @return hashcode of the RAZ query
     */
    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal queries hash alike;
        // Objects.hashCode maps a null field to 0, and a set's hash does not depend on its order.
        int hash = 5;
        hash = 53 * hash + Objects.hashCode(dimensionSet);
        hash = 53 * hash + Objects.hashCode(measureSet);
        hash = 53 * hash + Objects.hashCode(criteriaSet);
        hash = 53 * hash + Objects.hashCode(visualizationType);
        hash = 53 * hash + Objects.hashCode(dbID);
        return hash;
    }

    /**
     * Gets the Stream of the Entities of the query
     *
     * @return Stream of the Entities in the query
     */
    @Override
    public Stream<Column> stream() {
        // Dimensions come first, then measures, then criteria, each in insertion order; the stream
        // reads the live sets and is not a copy.
        Stream<Column> entities = Stream.concat(dimensionSet.stream(), measureSet.stream());
        entities = Stream.concat(entities, criteriaSet.stream());
        return entities;

    }

    /**
     * Gets the Array of Dimensions from the query
     *
     * @return Array of Dimensions
     */
    public Dimension[] getDimensions() {
        // Returns a new array in insertion order; changing the array does not change the query.
        return dimensionSet.toArray(new Dimension[dimensionSet.size()]);
    }

    /**
     * Gets the Array of Measures from the query
     *
     * @return Array of Measures
     */
    public Measure[] getMeasures() {
        // New array in insertion order; writes to it do not reach measureSet.
        return measureSet.toArray(new Measure[measureSet.size()]);
    }

    /**
     * Gets the Array of Criteria from the query
     *
     * @return Array of Criteria
     */
    public Criteria[] getCriteria() {
        // New array in insertion order; writes to it do not reach criteriaSet.
        return criteriaSet.toArray(new Criteria[criteriaSet.size()]);
    }

    /**
     * @return always null, sort axis is not supported
     */
    public String getSortAxis() {
        return null;
    }

    /**
     * @return the visualizationType
     */
    public VisualizationType getVisualizationType() {
        return visualizationType;
    }

    /**
     * @return the queryType
     */
    public RAZQueryType getQueryType() {
        return queryType;
    }

    /**
     * @return String format of the RAZ Query
     */
    @Override
    public String toString() {
        // The header and per-entity lines use the platform line separator, while the axis-position
        // lines below end with "\n".
        String newLine = System.getProperty("line.separator");
        StringBuilder queryBuilder = new StringBuilder();
        // queryType is null for queries built from JSON, so the line is skipped there.
        if (queryType != null) {
            queryBuilder.append("Query Type: " + queryType);
            queryBuilder.append(newLine);
        }
        if (visualizationType != null) {
            queryBuilder.append("Visualziation type: " + visualizationType);
            queryBuilder.append(newLine);
        }

        int i = 0;
        for (Dimension dimension : dimensionSet) {
            queryBuilder.append("Dimension ");
            queryBuilder.append(i + 1);
            queryBuilder.append(newLine);
            queryBuilder.append(dimension.toString());
            queryBuilder.append(newLine);
            i++;
        }

        i = 0;
        for (Measure measure : measureSet) {
            queryBuilder.append("Measure ");
            queryBuilder.append(i + 1);
            queryBuilder.append(newLine);
            queryBuilder.append(measure.toString());
            queryBuilder.append(newLine);
            i++;
        }

        i = 0;
        for (Criteria criteria : criteriaSet) {
            queryBuilder.append("Criteria ");
            queryBuilder.append(i + 1);
            queryBuilder.append(newLine);
            queryBuilder.append(criteria.toString());
            queryBuilder.append(newLine);
            i++;
        }
        
        i = 0;
        // Lists the entities recorded in trashedEntitiesDetails, which comes from NLPQuery.
        for (ThrashedEntityDetails thrashedEntityDetail : trashedEntitiesDetails) {
            queryBuilder.append("Thrashed Entities ");
            queryBuilder.append(i + 1);
            queryBuilder.append(newLine);
            queryBuilder.append(thrashedEntityDetail.getEntity());
            queryBuilder.append(newLine);
            i++;
        }
        
        i=0;
        // One index runs through all three loops, in the order measures, dimensions, criteria,
        // which differs from stream's order. The array must therefore hold at least one position
        // per entity in the three sets, or the read runs past its end.
        if(axisPositions.length >0){
            for (Measure measure : measureSet) {
                queryBuilder.append("Axis Positions :");
                queryBuilder.append(measure.getColumnName());
                queryBuilder.append(axisPositions[i++].toString());
                queryBuilder.append("\n");
            }
            for (Dimension dimension : dimensionSet) {
                queryBuilder.append("Axis Positions :");
                queryBuilder.append(dimension.getColumnName());
                queryBuilder.append(axisPositions[i++].toString());
                queryBuilder.append("\n");
            }
            for (Criteria criteria : criteriaSet) {
                queryBuilder.append("Axis Positions :");
                queryBuilder.append(criteria.getColumnName());                
                queryBuilder.append(axisPositions[i++].toString());
                queryBuilder.append("\n");
            }
                    
        }
        // Always printed, even while it is still UNKNOWN.
        queryBuilder.append("Predicted Visualization Type:");
        queryBuilder.append(predictedVisualizationType);
        queryBuilder.append(newLine);
        return queryBuilder.toString();
    }

    /**
     * Sets the narrated query details
     *
     * @param narratedQueryHolder details of narrated query
     */
    public void setNarratedQuery(NarratedQueryHolder narratedQueryHolder) {
        this.narratedQueryHolder = narratedQueryHolder;
    }

    /**
     * Gets the narrated query details
     *
     * @return details of narrated query
     */
    public NarratedQueryHolder getNarratedQuery() {
        return narratedQueryHolder;
    }

    /**
     * Gets the interpreted Query
     *
     * @return interpreted Query
     */
    public String getInterpretedQuery() {
        // Needs setNarratedQuery to have been called with a non-null holder; otherwise this call
        // fails.
        return narratedQueryHolder.getNarratedQueryHtmlInString();
    }

    /**
     * Gets the JSON details of query
     *
     * @return JSON details of query
     * @throws JSONException if the details cannot be converted to JSONObject
     */
    public JSONObject getQueryJSON() throws JSONException {
        // The keys written here are the ones the JSON constructors read, apart from "queryType"
        // and each measure's "forecast", which neither constructor's parsers read back.
        JSONObject queryJSON = new JSONObject();
        try {
            JSONArray dimensionJSONArray = new JSONArray();
            JSONArray measureJSONArray = new JSONArray();
            JSONArray criteriaJSONArray = new JSONArray();

            for (Dimension dimension : dimensionSet) {
                String function = null;
                if (dimension.getFunction() != null) {
                    // org.json drops a key whose value is null, so an entity without a function
                    // gets no "function" key, which the parsers read as no function.
                    function = dimension.getFunction().toString();
                }
                JSONObject jsonObject = getColumnJSON(dimension.getTableName(), dimension.getColumnName(), function, dimension.isFormulaColumn(), dimension.getColumnSpan(), dimension.getColumnFunctionSpan());
                dimensionJSONArray.put(jsonObject);
            }

            for (Measure measure : measureSet) {
                String function = null;
                if (measure.getFunction() != null) {
                    function = measure.getFunction().toString();
                }
                // Measures use the longer overload, which also writes the window function in its
                // object form, the window function span and the forecast.
                JSONObject jsonObject = getColumnJSON(measure.getTableName(), measure.getColumnName(), function, measure.isFormulaColumn(), measure.getWindowFunction(), measure.getColumnSpan(), measure.getColumnFunctionSpan(), measure.getWindowFunctionSpan(), measure.getForecast());
                measureJSONArray.put(jsonObject);
            }

            for (Criteria criteria : criteriaSet) {
                String function = null;
                if (criteria.getFunction() != null) {
                    function = criteria.getFunction().toString();
                }
                JSONObject jsonObject = getColumnJSON(criteria.getTableName(), criteria.getColumnName(), function, criteria.isFormulaColumn(), criteria.getColumnSpan(), criteria.getColumnFunctionSpan());
                String criteriaType = null;
                if (criteria.getCriteriaType() != null) {
                    criteriaType = criteria.getCriteriaType().toString();
                }
                // The column JSON is extended in place with the criteria type, values, value
                // spans, negation span and inclusion flag.
                jsonObject = getCriteriaJSON(jsonObject, criteriaType, criteria.getCriteriaValues(), criteria.isCriteriaIncluded(), criteria.getCriteriaValSpan(), criteria.getCriteriaNegationSpan());
                criteriaJSONArray.put(jsonObject);
            }
            queryJSON.put("dimension", dimensionJSONArray);
            queryJSON.put("measure", measureJSONArray);
            queryJSON.put("criteria", criteriaJSONArray);
            queryJSON.put("visualizationType", visualizationType);
            queryJSON.put("queryType", queryType);
        } catch (Exception e) {
            // Despite the declared JSONException, a failure is only logged and whatever keys were
            // added so far are returned.
            LOGGER.log(Level.SEVERE, "Exception occured while convering RAZQuery to json", e);
        }
        return queryJSON;
    }

    /**
     * Gets criteria of the query from the JSON details of query
     *
     * @param jsonObject JSON details of query
     * @return Array of Criteria
     */
    private Criteria[] getCriteria(JSONObject jsonObject) {
        // Variant without DBDetails: one exception ends parsing and returns only the criteria
        // finished before it.
        List<Criteria> criteriaList = new ArrayList<>();
        try {
            if (jsonObject != null && jsonObject.has("criteria")) {
                JSONArray criJSONArray = jsonObject.getJSONArray("criteria");
                for (int i = 0; i < criJSONArray.length(); i++) {
                    Object obj = criJSONArray.get(i);
                    if (obj != null && obj instanceof JSONObject) {
                        JSONObject criteriaJSONObj = (JSONObject) obj;

                        String tableName = null;
                        if (criteriaJSONObj.has("tableName")) {
                            tableName = criteriaJSONObj.getString("tableName");
                        }

                        String columnName = null;
                        if (criteriaJSONObj.has("columnName")) {
                            columnName = criteriaJSONObj.getString("columnName");
                        }
                        String function = null;
                        if (criteriaJSONObj.has("function")) {
                            function = criteriaJSONObj.getString("function");
                        }
                        Span colSpan = null;
                        if (criteriaJSONObj.has("columnSpan")) {
                            colSpan = getSpan(criteriaJSONObj.getJSONObject("columnSpan"));
                        }
                        Span functionSpan = null;
                        if (criteriaJSONObj.has("columnFunctionSpan")) {
                            functionSpan = getSpan(criteriaJSONObj.getJSONObject("columnFunctionSpan"));
                        }

                        String isFormulaCol = null;
                        if (criteriaJSONObj.has("isFormulaColumn")) {
                            isFormulaCol = criteriaJSONObj.getString("isFormulaColumn");
                        }
                        Criteria criteria = new Criteria();
                        if (columnName != null) {
                            criteria.setColumnName(columnName);
                        }
                        if (tableName != null) {
                            criteria.setTableName(tableName);
                        }

                        if (function != null) {
                            Function functionEnum = AnalyticsInterpretationUtil.getFunctionType(function);
                            if (functionEnum != null) {
                                criteria.setFunction(functionEnum);
                            }
                        }
                        if (colSpan != null) {
                            criteria.setColumnSpan(colSpan);
                        }
                        if (functionSpan != null) {
                            criteria.setColumnFunctionSpan(functionSpan);
                        }
                        if (isFormulaCol != null) {
                            Boolean formualColStatus = isFormulaCol.equalsIgnoreCase("true") ? true : false;
                            criteria.setFormulaColumnStatus(formualColStatus);
                        }

                        // In this variant a JSON criteria type always replaces one set from the
                        // function. There is no report-filter translation and no metadata lookup.
                        String criteriaType = criteriaJSONObj.optString("criteriaType", null);
                        if (criteriaType != null) {
                            criteria.setCriteriaType(AnalyticsInterpretationUtil.getCriteriaType(criteriaType));
                        }
                        List<String> criteriaValues = new ArrayList<>();
                        if (criteriaJSONObj.has("criteriaValues")) {
                            // Here "criteriaValues" must be an array of strings; a single string
                            // makes getJSONArray throw and ends the whole parse.
                            JSONArray jsonArray = criteriaJSONObj.getJSONArray("criteriaValues");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                String strVal = jsonArray.getString(j);
                                criteriaValues.add(strVal);
                            }
                        }
                        // Values are stored exactly as given in the JSON, with no report-filter
                        // translation.
                        criteria.setCriteriaValue(criteriaValues.toArray(new String[criteriaValues.size()]));

                        Span[] criteriaValSpan = new Span[]{};
                        if (criteriaJSONObj.has("criteriaValueSpan")) {
                            criteriaValSpan = getSpans(criteriaJSONObj.getJSONArray("criteriaValueSpan"));
                        }
                        criteria.setCriteriaValSpan(criteriaValSpan);

                        Span negSpan = null;
                        if (criteriaJSONObj.has("negationSpan")) {
                            negSpan = getSpan(criteriaJSONObj.getJSONObject("negationSpan"));
                        }
                        criteria.setCriteriaNegationSpan(negSpan);

                        String criteriaInc = null;
                        if (criteriaJSONObj.has("isCriteriaIncluded")) {
                            criteriaInc = criteriaJSONObj.getString("isCriteriaIncluded");
                        }
                        // Inclusion defaults to true, as in the metadata-based variant.
                        Boolean criteiraIncStatus = true;
                        if (criteriaInc != null) {
                            criteiraIncStatus = criteriaInc.equalsIgnoreCase("true") ? true : false;
                        }
                        criteria.setCriteriaInclusion(criteiraIncStatus);

                        criteriaList.add(criteria);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while converting json to criteria", e);
        }
        return criteriaList.toArray(new Criteria[criteriaList.size()]);
    }

    /**
     * Gets measures of the query from the JSON details of query
     *
     * @param jsonObject JSON details of query
     * @return Array of Measures
     */
    private Measure[] getMeasures(JSONObject jsonObject) {
        // Variant without DBDetails: no metadata lookup, no function ranking and no axis
        // positions.
        List<Measure> measureList = new ArrayList<>();
        try {
            if (jsonObject != null && jsonObject.has("measure")) {
                JSONArray meaJSONArray = jsonObject.getJSONArray("measure");
                for (int i = 0; i < meaJSONArray.length(); i++) {
                    Object obj = meaJSONArray.get(i);
                    if (obj != null && obj instanceof JSONObject) {
                        JSONObject meaJSON = (JSONObject) obj;

                        String tableName = null;
                        if (meaJSON.has("tableName")) {
                            tableName = meaJSON.getString("tableName");
                        }

                        String columnName = null;
                        if (meaJSON.has("columnName")) {
                            columnName = meaJSON.getString("columnName");
                        }
                        String function = null;
                        if (meaJSON.has("function")) {
                            function = meaJSON.getString("function");
                        }
                        Span colSpan = null;
                        if (meaJSON.has("columnSpan")) {
                            colSpan = getSpan(meaJSON.getJSONObject("columnSpan"));
                        }
                        Span functionSpan = null;
                        if (meaJSON.has("columnFunctionSpan")) {
                            functionSpan = getSpan(meaJSON.getJSONObject("columnFunctionSpan"));
                        }

                        Span windowFunctionSpan = null;
                        if (meaJSON.has("windowFunctionSpan")) {
                            windowFunctionSpan = getSpan(meaJSON.getJSONObject("windowFunctionSpan"));
                        }

                        String isFormulaCol = null;
                        if (meaJSON.has("isFormulaColumn")) {
                            isFormulaCol = meaJSON.getString("isFormulaColumn");
                        }

                        Measure measure = new Measure();
                        if (columnName != null) {
                            measure.setColumnName(columnName);
                        }
                        if (tableName != null) {
                            measure.setTableName(tableName);
                        }
                        if (function != null) {
                            // The JSON function name is mapped directly; an unknown name leaves
                            // the measure without a function.
                            Function functionEnum = AnalyticsInterpretationUtil.getFunctionType(function);
                            if (functionEnum != null) {
                                measure.setFunction(functionEnum);
                            }
                        }
                        if (colSpan != null) {
                            measure.setColumnSpan(colSpan);
                        }
                        if (functionSpan != null) {
                            measure.setColumnFunctionSpan(functionSpan);
                        }
                        // Only the object form of "windowFunction" is accepted here; a string
                        // value makes getJSONObject throw and ends the whole parse.
                        if (meaJSON.has("windowFunction")) {
                            JSONObject windowJSON = meaJSON.getJSONObject("windowFunction");
                            String windowFunctionType = windowJSON.getString("windowFunctionType");
                            Integer windowFunctionBaseIndex = windowJSON.getInt("windowFunctionBaseCol");
                            WindowFunctionHolder windowFunction = new WindowFunctionHolder(AnalyticsInterpretationUtil.getWindowFunctionType(windowFunctionType), windowFunctionBaseIndex);
                            measure.setWindowFunction(windowFunction);
                        }
                        if (windowFunctionSpan != null) {
                            measure.setWindowFunctionSpan(windowFunctionSpan);
                        }
                        if (isFormulaCol != null) {
                            Boolean formualColStatus = isFormulaCol.equalsIgnoreCase("true") ? true : false;
                            measure.setFormulaColumnStatus(formualColStatus);
                        }
                        measureList.add(measure);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while converting json to measures", e);
        }
        return measureList.toArray(new Measure[measureList.size()]);
    }

    /**
     * Gets dimensions of the query from the JSON details of query
     *
     * @param jsonObject JSON details of query
     * @return Array of Dimensions
     */
    private Dimension[] getDimensons(JSONObject jsonObject) {
        // Variant without DBDetails: no metadata, no axis position, and the function is mapped
        // directly without ranking.
        List<Dimension> dimensionList = new ArrayList<>();
        try {
            if (jsonObject != null && jsonObject.has("dimension")) {
                JSONArray dimJSONArray = jsonObject.getJSONArray("dimension");
                for (int i = 0; i < dimJSONArray.length(); i++) {
                    Object obj = dimJSONArray.get(i);
                    if (obj != null && obj instanceof JSONObject) {
                        JSONObject dimJSON = (JSONObject) obj;

                        String tableName = null;
                        if (dimJSON.has("tableName")) {
                            tableName = dimJSON.getString("tableName");
                        }

                        String columnName = null;
                        if (dimJSON.has("columnName")) {
                            columnName = dimJSON.getString("columnName");
                        }
                        String function = null;
                        if (dimJSON.has("function")) {
                            function = dimJSON.getString("function");
                        }
                        Span colSpan = null;
                        if (dimJSON.has("columnSpan")) {
                            colSpan = getSpan(dimJSON.getJSONObject("columnSpan"));
                        }
                        Span functionSpan = null;
                        if (dimJSON.has("columnFunctionSpan")) {
                            functionSpan = getSpan(dimJSON.getJSONObject("columnFunctionSpan"));
                        }
                        String isFormulaCol = null;
                        if (dimJSON.has("isFormulaColumn")) {
                            isFormulaCol = dimJSON.getString("isFormulaColumn");
                        }

                        Dimension dimension = new Dimension();
                        if (columnName != null) {
                            dimension.setColumnName(columnName);
                        }
                        if (tableName != null) {
                            dimension.setTableName(tableName);
                        }
                        if (function != null) {
                            // An unknown function name leaves the dimension without a function
                            // rather than failing.
                            Function functionEnum = AnalyticsInterpretationUtil.getFunctionType(function);
                            if (functionEnum != null) {
                                dimension.setFunction(functionEnum);
                            }
                        }
                        if (colSpan != null) {
                            dimension.setColumnSpan(colSpan);
                        }
                        if (functionSpan != null) {
                            dimension.setColumnFunctionSpan(functionSpan);
                        }
                        if (isFormulaCol != null) {
                            Boolean formualColStatus = isFormulaCol.equalsIgnoreCase("true") ? true : false;
                            dimension.setFormulaColumnStatus(formualColStatus);
                        }
                        // Added even if the JSON held no recognised keys, giving an empty
                        // dimension.
                        dimensionList.add(dimension);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while converting json to dimensions", e);
        }
        return dimensionList.toArray(new Dimension[dimensionList.size()]);
    }

    /**
     * Gets Array of span from the JSON details of span
     *
     * @param jsonArray JSON details of span
     * @return Array of span
     * @throws JSONException if JSON details cannot be converted to JSONObject
     */
    private Span[] getSpans(JSONArray jsonArray) throws JSONException {
        // Entries that are not objects are skipped, so the result can be shorter than the input
        // array.
        List<Span> spanList = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                Object obj = jsonArray.get(i);
                if (obj != null && obj instanceof JSONObject) {
                    Span span = getSpan((JSONObject) obj);
                    spanList.add(span);
                }
            }
        }
        return spanList.toArray(new Span[spanList.size()]);
    }

    /**
     * Gets span from the JSON details of span
     *
     * @param jsonObj JSON details of span
     * @return span
     * @throws JSONException if JSON details cannot be converted to JSONObject
     */
    private Span getSpan(JSONObject jsonObj) throws JSONException {
        // A null object gives a null span; otherwise "startIndex", "endIndex" and "spanType" must
        // all be present, or getInt or getString throws JSONException to the caller.
        if (jsonObj != null && jsonObj instanceof JSONObject) {
            Integer startIndex = jsonObj.getInt("startIndex");
            Integer endIndex = jsonObj.getInt("endIndex");
            String spanType = jsonObj.getString("spanType");
            Span span = new Span(startIndex, endIndex, spanType);
            return span;
        }
        return null;
    }

    /**
     * Gets column JSON details from the given details
     *
     * @param tableName name of the table
     * @param columnName name of the column
     * @param function function name
     * @param isFormulaColumn is formual column
     * @param columnSpan span of the column
     * @param functionSpan span of the function span
     * @return columns details in JSON Object
     * @throws JSONException if details cannot be converted to JSON object
     */
    private JSONObject getColumnJSON(String tableName, String columnName, String function, Boolean isFormulaColumn, Span columnSpan, Span functionSpan) throws JSONException {
        // org.json drops keys whose value is null, so a missing table name, column name or
        // function leaves that key out.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("tableName", tableName);
        jsonObject.put("columnName", columnName);
        jsonObject.put("function", function);
        JSONObject colSpanJSON = getSpanJSON(columnSpan);
        JSONObject functionSpanJSON = getSpanJSON(functionSpan);
        if (colSpanJSON != null) {
            jsonObject.put("columnSpan", colSpanJSON);
        }
        if (functionSpanJSON != null) {
            jsonObject.put("columnFunctionSpan", functionSpanJSON);
        }
        // true and false are written as the strings "true" and "false", which the parsers compare
        // in any case.
        if (isFormulaColumn != null) {
            if (isFormulaColumn == true) {
                jsonObject.put("isFormulaColumn", "true");
            } else {
                jsonObject.put("isFormulaColumn", "false");
            }
        } else {
            // Putting null removes the key, so an unknown formula status is left out and the
            // parsers then leave that status unset.
            jsonObject.put("isFormulaColumn", isFormulaColumn);
        }
        return jsonObject;
    }

    /**
     * Gets column JSON details from the given details
     *
     * @param tableName name of the table
     * @param columnName name of the column
     * @param function function name
     * @param isFormulaColumn true if the column is formula column
     * @param windowFunction window function
     * @param columnSpan span of the column
     * @param functionSpan span of the function
     * @param windowFunctionSpan span of the window function
     * @param forecast forecast details
     * @return columns details in JSON Object
     * @throws JSONException if details cannot be converted to JSON Object
     */
    private JSONObject getColumnJSON(String tableName, String columnName, String function, Boolean isFormulaColumn, WindowFunctionHolder windowFunction, Span columnSpan, Span functionSpan, Span windowFunctionSpan, NLPForecast forecast) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("tableName", tableName);
        jsonObject.put("columnName", columnName);
        jsonObject.put("function", function);
        // The flag is unboxed here, so unlike the shorter overload it must be non-null.
        if (isFormulaColumn == true) {
            jsonObject.put("isFormulaColumn", "true");
        } else {
            jsonObject.put("isFormulaColumn", "false");
        }
        JSONObject colSpanJSON = getSpanJSON(columnSpan);
        JSONObject functionSpanJSON = getSpanJSON(functionSpan);
        if (colSpanJSON != null) {
            jsonObject.put("columnSpan", colSpanJSON);
        }
        if (functionSpanJSON != null) {
            jsonObject.put("columnFunctionSpan", functionSpanJSON);
        }
        if (windowFunction != null) {
            JSONObject windowFunctionJSON = new JSONObject();
            // The window function is always written in object form with its base column, which
            // matches the first shape read by getMeasures.
            windowFunctionJSON.put("windowFunctionType", windowFunction.getWindowFunctionType());
            windowFunctionJSON.put("windowFunctionBaseCol", windowFunction.getBaseDimension());
            jsonObject.put("windowFunction", windowFunctionJSON);
        }
        if (windowFunctionSpan != null) {
            jsonObject.put("windowFunctionSpan", getSpanJSON(windowFunctionSpan));
        }
        // The four forecast fields are written under "length", "actualLength", "ignoreLast" and
        // "confidencePercent".
        if (forecast != null) {
            JSONObject forecastJSON = new JSONObject();
            forecastJSON.put("length", forecast.getForecastRange());
            forecastJSON.put("actualLength", forecast.getActualRange());
            forecastJSON.put("ignoreLast", forecast.getIgnoreLastRange());
            forecastJSON.put("confidencePercent", forecast.getConfidence());

            jsonObject.put("forecast", forecastJSON);
        }
        return jsonObject;
    }

    /**
     * Get criteria JSON Object from the given details
     *
     * @param jsonObject JSONObject of the details of criteria
     * @param criteriaType type of the criteria
     * @param criteriaValues values for the criteria
     * @param isCriteriaIncluded true if the criteria is included
     * @param criteriaValSpan spans of the criteria values
     * @param negationSpan span of the negation
     * @return JSONObject of the criteria details
     * @throws JSONException if details cannot be converted to JSONObject
     */
    private JSONObject getCriteriaJSON(JSONObject jsonObject, String criteriaType, String[] criteriaValues, Boolean isCriteriaIncluded, Span[] criteriaValSpan, Span negationSpan) throws JSONException {
        // A null type removes the key, so a criterion without a type has no "criteriaType" entry.
        jsonObject.put("criteriaType", criteriaType);
        JSONArray jsonArray = new JSONArray();
        // The values array must be non-null; an empty array still writes an empty
        // "criteriaValues".
        for (int i = 0; i < criteriaValues.length; i++) {
            jsonArray.put(criteriaValues[i]);
        }
        JSONArray criteriaValSpanJSONArr = new JSONArray();
        for (Span span : criteriaValSpan) {
            JSONObject criteriaValSpanJSON = getSpanJSON(span);
            criteriaValSpanJSONArr.put(criteriaValSpanJSON);
        }
        JSONObject negationSpanJSON = getSpanJSON(negationSpan);
        // Value spans are written only when there is at least one.
        if (criteriaValSpanJSONArr.length() > 0) {
            jsonObject.put("criteriaValueSpan", criteriaValSpanJSONArr);
        }
        if (negationSpanJSON != null) {
            jsonObject.put("negationSpan", negationSpanJSON);
        }
        jsonObject.put("criteriaValues", jsonArray);
        // The flag is unboxed, so it must be non-null; it is written as "true" or "false".
        if (isCriteriaIncluded) {
            jsonObject.put("isCriteriaIncluded", "true");
        } else {
            jsonObject.put("isCriteriaIncluded", "false");
        }
        return jsonObject;
    }

    /**
     * Gets span of input tokens to JSON format
     *
     * @param span span of the input tokens
     * @return span of the input tokens in JSON format
     */
    private JSONObject getSpanJSON(Span span) {
        // Any failure while building the JSON gives null, which callers treat the same as a
        // missing span.
        try {
            if (span == null) {
                return null;
            }
            int startIndex = span.getStart();
            int endIndex = span.getEnd();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("startIndex", startIndex);
            jsonObject.put("endIndex", endIndex);
            jsonObject.put("spanType", span.getType());
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The details the query was built from, under the name the older callers use.
     *
     * @return details of the query
     */
    public NLPDetails getRAZDetails() {
        // Returns nlpDetails, which is declared by NLPQuery.
        return nlpDetails;
    }

    /**
     * Gets database query in string format
     *
     * @return db query
     */
    public String getDBQuery() {
        // Returns the text stored by setDBQuery, or whatever NLPQuery holds if that setter was
        // never called.
        return dbQuery;
    }

    /**
     * Gets AQL query object
     *
     * @return AQLQuery object
     */
    public AQLQuery getAQLQuery() {
        // Returns the reference stored by setAQLQuery.
        return aqlQuery;
    }

    /**
     * Check whether the RAZQuery object contains any information
     *
     * @return true if the RAZQuery object contains no information, false
     * otherwise
     */
    public Boolean isEmpty() {
        // True only when all three sets are empty. Each getter builds a new array, so this call
        // copies the sets up to twice each.
        return (getMeasures() == null || getMeasures().length == 0)
                && (getDimensions() == null || getDimensions().length == 0)
                && (getCriteria() == null || getCriteria().length == 0);
    }

    /**
     * @param axisPositions the axisPositions to set
     */
    public void setAxisPosition(AxisPosition[] axisPositions) {
        // Stored by reference; toString expects the order measures, then dimensions, then
        // criteria, with at least one entry per entity.
        this.axisPositions = axisPositions;
    }

    /**
     * @param predictedVisualizationType the predictedVisualizationType to set
     */
    public void setPredictedVisualizationType(VisualizationType predictedVisualizationType) {
        // Only shown by toString and this class's getter; equals ignores it.
        this.predictedVisualizationType = predictedVisualizationType;
    }

    /**
     * @return the axisPositions
     */
    public AxisPosition[] getAxisPositions() {
        // Returns the stored array itself, so changes made to it affect what toString prints.
        return axisPositions;
    }

    /**
     * @return the predictedVisualizationType
     */
    public VisualizationType getPredictedVisualizationType() {
        // UNKNOWN unless set.
        return predictedVisualizationType;
    }

}
