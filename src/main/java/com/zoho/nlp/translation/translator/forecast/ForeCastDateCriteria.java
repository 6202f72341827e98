/*
 * Turns a date phrase into a forecast horizon. processDateInput translates the text into a
 * DateCriteria and picks one target date. It then counts the whole units of the detected DateType
 * from now to that date. reProcessDateCriteria instead reads a bare "N unit" phrase directly and
 * builds criteria JSON of the same shape. Both methods write the shared fields type, duration and
 * criteriaDetails and then call updateForecastDateTypeAndDuration. That call must come last
 * because it reads criteriaDetails and duration to set forecastDateType and subCriteriaDetails.
 * The static helpers count units between two instants and turn a timestamp into a period label.
 */
package com.zoho.nlp.translation.translator.forecast;

import com.zoho.nlp.function.Function;
import com.zoho.nlp.threadlocal.TranslationThreadLocal;
import com.zoho.nlp.translation.TranslationEngine;
import com.zoho.nlp.translation.datastructure.date.DateCriteria;
import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria;
import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria.DateType;
import com.zoho.nlp.translation.datastructure.date.DateRangeCriteria;
import com.zoho.nlp.translation.plugin.TranslationPlugin;
import com.zoho.nlp.translation.querydetails.TranslationQueryDetails;
import com.zoho.nlp.translation.translator.date.types.relative.RelativeType;
import com.zoho.nlp.translation.translator.properties.date.DateProperty;
import com.zoho.nlp.translation.translator.properties.date.DatePropertyAPI;
import com.zoho.nlp.translation.translator.properties.date.constants.RelativeConstants;
import com.zoho.nlp.util.NLPUtil;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ForeCastDateCriteria {
  private static final Logger LOGGER = Logger.getLogger(ForeCastDateCriteria.class.getName());

  public enum ForecastDateType {
    INDIVIDUAL_ACTUAL,
    INDIVIDUAL_RELATIVE,
    RANGE,
    SEASONAL,
    OTHER
  };
  /**
   * Target date chosen by processDateInput; it stays null until that method reaches it.
   */
  private Calendar endDate;
  private DateType type;
  private ForecastDateType forecastDateType = ForecastDateType.OTHER;
  /**
   * Whole units from now to endDate in the unit of type. Long.MIN_VALUE marks it as not computed,
   * and because it fails the duration >= 0 test, the open-range +5 is never applied to it.
   */
  private long duration;
  private JSONObject criteriaDetails;
  /**
   * The object nested under the branch that set forecastDateType. It stays an empty object when no
   * branch matches.
   */
  private JSONObject subCriteriaDetails;
  
  private Boolean isReprocessed = Boolean.FALSE;
  private String reprocessedStr;
  
  public ForeCastDateCriteria() {
    duration = Long.MIN_VALUE;
    subCriteriaDetails = new JSONObject();
  }

  /**
   * Sets NEXT as the default relative type before translating, so the engine uses NEXT wherever
   * the phrase names no direction.
   */
  public void processDateInput(String input) {
    DateProperty dateProperty = new DateProperty(NLPUtil.getTimeZone(), NLPUtil.getLocale());
    RelativeConstants relativeConstants = new RelativeConstants();
    relativeConstants.setDefaultRelativeType(RelativeType.NEXT);
    dateProperty.setRelativeConstants(relativeConstants);
    TranslationEngine translationEngine = new TranslationEngine(TranslationPlugin.ZohoPlugin.ZOHO_REPORTS, dateProperty);
    TranslationQueryDetails tqd = translationEngine.translate(input, TranslationEngine.TranslationType.DATE_CRITERIA, NLPUtil.getServiceName(), NLPUtil.getQueryLanguage());
    DateCriteria dc = (DateCriteria) tqd.getCriteria();
    // The thread-local date property must be set before any DatePropertyAPI.getCalendar call
    // below, and finally clears it again. Any exception ends the loop with the fields as the last
    // finished step left them.
    try{
      TranslationThreadLocal.init(dateProperty);
      // Each entry overwrites every field, so only the last entry's result remains.
      // getDateIndvCriteria reads dc, not the entry, so endDate is the same on each pass and only
      // type changes.
      for(HashMap<String, Object> pluginFormat : dc.getPluginFormat()){
        type = getInputType(pluginFormat);
        DateIndvCriteria ic = getDateIndvCriteria(dc);
        Calendar startDate = DatePropertyAPI.getCalendar();
        endDate = getCalendar(ic);
        duration = getDuration(startDate, endDate, type);
        // Reset here so that a sub-object from an earlier entry does not survive when no branch
        // matches this time.
        subCriteriaDetails = new JSONObject();
        criteriaDetails = dc.getStdDateCriteria();
        updateForecastDateTypeAndDuration();
      }
    }catch(Exception e){}
    finally{
      TranslationThreadLocal.cleanAll();
    }
  }
  
  /**
   * Accepts only two-word phrases of the form "N unit", where N is digits or a key of
   * wordToInteger and unit is the singular or plural of year, quarter, month, week, day or hour.
   * For "12 months" it sets type MONTH, duration 12, reprocessedStr "12 month" and criteriaDetails
   * {"individual":{"relative":{"number":12,"format":"month"}}}. The update step then sets
   * INDIVIDUAL_RELATIVE.
   */
  private void reProcessDateCriteria(String input){
    try{
      if(input!=null){
        // Leading whitespace yields an empty first token. " 12 months" therefore splits into three
        // parts and is left unchanged.
        String[] tokensArr = input.split("\\s+");
        if(tokensArr.length==2){
          String numberToken = tokensArr[0].trim();
          String dateTypeToken = tokensArr[1].trim(); 

          int processedNumber = -1;
          try{
            processedNumber = Integer.parseInt(numberToken);
          }catch(Exception e){
            Map wordToIntegerMap = ForecastDateCriteriaConstants.wordToInteger;
            if(wordToIntegerMap.containsKey(numberToken))
              processedNumber = (Integer) wordToIntegerMap.get(numberToken);
          }

          // A result of 0, a negative number such as "-3", or an unknown word (still -1) leaves
          // all state unchanged.
          if(processedNumber>0){
            try{
              DateType processedDateType = null;
              String dateTypeStr = null;
              // Matching is case-sensitive, so "Months" falls to default and nothing changes.
              switch (dateTypeToken) {
                case "year":
                case "years":
                  processedDateType = DateType.YEAR;
                  dateTypeStr = "year";
                  break;
                case "quarter":
                case "quarters":
                  processedDateType = DateType.QUARTER;
                  dateTypeStr = "quarter";
                  break;
                case "month":
                case "months":
                  processedDateType = DateType.MONTH;
                  dateTypeStr = "month";
                  break;
                case "week":
                case "weeks":
                  processedDateType = DateType.WEEK;
                  dateTypeStr = "week";
                  break;
                case "day":
                case "days":
                  processedDateType = DateType.DAY;
                  dateTypeStr = "day";
                  break;
                case "hour":
                case "hours":
                  processedDateType = DateType.HOUR;
                  dateTypeStr = "hour";
                  break;
                  
                default:
                  break;
              }

              if(processedDateType!=null){
                this.type = processedDateType;
                this.duration = processedNumber;
                this.isReprocessed = Boolean.TRUE;
                this.criteriaDetails = getReprocessedJSONObject(processedNumber, dateTypeStr);
                this.reprocessedStr = processedNumber + " " + dateTypeStr;
                updateForecastDateTypeAndDuration();
              }
            }catch(Exception e){
              LOGGER.log(Level.INFO, "Exception occured in Reprocessing Forecast Date Type");
            }   
          }
        }
      }
      
    }catch(Exception e){
      LOGGER.log(Level.INFO, "Exception occured in Reprocessing Forecast Date");
    }
  }
  
/**
 * Builds the individual/relative shape so that updateForecastDateTypeAndDuration sorts the result
 * as INDIVIDUAL_RELATIVE. A null dateTypeStr gives an empty object, which matches no branch.
 */
private JSONObject getReprocessedJSONObject(int val, String dateTypeStr){
    JSONObject mainJsonObj = new JSONObject();
    if(dateTypeStr!=null){
      JSONObject jSONObject = new JSONObject();
      jSONObject.put("number", val);
      jSONObject.put("format", dateTypeStr);
      
      JSONObject subJsonObj = new JSONObject();       // for individual 
      
      subJsonObj.put("relative", jSONObject);
      
      mainJsonObj.put("individual", subJsonObj);
    }
    
    return mainJsonObj;
  }
/**
 * Checks "individual" before "range". Inside "individual" the order is actual, then relative, then
 * seasonal. If nothing matches, forecastDateType keeps its earlier value, OTHER at first. A null
 * criteriaDetails throws, and the catch below logs it with an empty detail string.
 */
private void updateForecastDateTypeAndDuration(){
    try{
        if(criteriaDetails.has("individual")){
            JSONObject subJson = criteriaDetails.getJSONObject("individual");
            if(subJson.has("actual")){
                forecastDateType = ForecastDateType.INDIVIDUAL_ACTUAL;
                subCriteriaDetails = subJson.getJSONObject("actual");
            }
            else if(subJson.has("relative")){
                forecastDateType = ForecastDateType.INDIVIDUAL_RELATIVE;
                subCriteriaDetails = subJson.getJSONObject("relative");
            }
            else if(subJson.has("seasonal")){
                forecastDateType = ForecastDateType.SEASONAL;
                subCriteriaDetails = subJson.getJSONObject("seasonal");
            }
            
        }
        else if(criteriaDetails.has("range")){
            JSONObject subJson = criteriaDetails.getJSONObject("range");
            forecastDateType = ForecastDateType.RANGE;
            subCriteriaDetails = subJson;
            
            // An open-ended range, meaning "from" without "to" or any "after", adds 5 to a
            // computed duration; 3 becomes 8.
            if( (subJson.has("from") && !subJson.has("to")) || subJson.has("after") ){
                if(duration>=0)
                    duration +=5;
            }
            
            JSONObject rangeSubJson = null;
            if(subJson.has("from"))
                rangeSubJson = subJson.getJSONObject("from");
            else if(subJson.has("to"))
                rangeSubJson = subJson.getJSONObject("to");
            
            // If the "from" object (or "to" when there is no "from") holds only a "seasonal" key,
            // the type becomes SEASONAL. subCriteriaDetails still holds the whole range object.
            if( rangeSubJson!=null && rangeSubJson.has("seasonal") && rangeSubJson.keySet().size()==1){
                forecastDateType = ForecastDateType.SEASONAL;
            }
        }
    }catch(Exception e){
        String msgInfo = "";
        if(criteriaDetails != null){
            msgInfo = criteriaDetails.toString();
        }
        LOGGER.log(Level.SEVERE, "Unable to extract Forecast Date Type {0}", msgInfo); 
    }    
    
}

  public JSONObject getCriteriaDetails() {
    return criteriaDetails;
  }

  public JSONObject getSubCriteriaDetails() {
    return subCriteriaDetails;
  }

  /**
   * Starts from the current thread-local calendar and replaces each field that ic sets. A null ic
   * returns the current time. Milliseconds are never set, so they keep the current value.
   */
  private Calendar getCalendar(DateIndvCriteria ic){
    Calendar cal = DatePropertyAPI.getCalendar();
    if(ic == null)
      return cal;
    
    int year = getValidValue(ic.getYear(), cal.get(Calendar.YEAR));
    // An unset month such as -1 becomes -2 and falls back to the current month. Month 3 becomes
    // Calendar index 2.
    int month = getValidValue(ic.getMonth() - 1, cal.get(Calendar.MONTH)); // Calendar months are zero-based
    int day = getValidValue(ic.getDay(), cal.get(Calendar.DAY_OF_MONTH));
    int hour = getValidValue(ic.getHour(), cal.get(Calendar.HOUR_OF_DAY));
    int minute = getValidValue(ic.getMinute(), cal.get(Calendar.MINUTE));
    int second = getValidValue(ic.getSecond(), cal.get(Calendar.SECOND));
    cal.set(year, month, day, hour, minute, second);
    return cal;
  }
  
  /**
   * Negative means unset; 0 counts as a real value and is kept.
   */
  private int getValidValue(int orig, int opt){
    return orig >= 0 ? orig : opt;
  }
  
  /**
   * Ranges take priority over individual criteria, and only the first element of either is used.
   * If now lies strictly between start and end, the end is returned. If now is after start, the
   * start is returned, which covers a range that is entirely past. Otherwise the end is returned,
   * or the start when the end is null. A null end resolves to the current time, so the between
   * test fails for it.
   */
  private DateIndvCriteria getDateIndvCriteria(DateCriteria dc){
    if(dc != null){
      DateRangeCriteria[] ranges = dc.getDateRangeCriteria();
      DateIndvCriteria[] indvCriterias = dc.getIndvDateCriteria();
      if(ranges!=null && ranges.length > 0){
        DateIndvCriteria sDate = ranges[0].getStartDate();
        DateIndvCriteria eDate = ranges[0].getEndDate();
        long currTime = DatePropertyAPI.getCalendar().getTimeInMillis();
        long startTime = getCalendar(sDate).getTimeInMillis();
        long endTime = getCalendar(eDate).getTimeInMillis();
        if(currTime > startTime && currTime < endTime){
          //Curent time in beetween start time and end time
          return eDate;
        }
        return currTime > startTime ? sDate : (eDate != null ? eDate : sDate);
      }
      else if(indvCriterias != null && indvCriterias.length > 0){
        return indvCriterias[0];
      }
    }
    return null;
  }
  
  /**
   * An explicit "format" value is uppercased and passed to DateType.valueOf, which throws for
   * unknown names. Without one, DateType constants are tried in declaration order and the first
   * one with a value other than -1 wins. WEEK and QUARTER hold a single Integer; every other type
   * holds a list whose first element is checked.
   */
  private DateType getInputType(HashMap<String , Object> pluginFormat){
    if(pluginFormat != null){
      if(pluginFormat.containsKey("format")){
        String s = ((String) pluginFormat.get("format")).toUpperCase();
        return DateType.valueOf(s);
      }
      else{ //If format is not there then get format by properties
        for(DateType s : DateType.values()){
          String t = s.toString().toLowerCase();
          if(s == DateType.WEEK || s == DateType.QUARTER){
            Integer val = (Integer) pluginFormat.get(t);
            if(val != null && val != -1){
              return s;
            }
            continue;
          }
          ArrayList<Integer> vals = (ArrayList<Integer>) pluginFormat.get(t);
          if(vals != null && vals.get(0) != -1){
            return s;
          }
        }
      }
    }
    return null;
  }
  
  /**
   * Places both millisecond values on thread-local calendars and counts units with the Calendar
   * overload.
   */
  public static long getDuration(long startDateMilliseconds, long endDateMilliseconds, DateType type){
    Calendar startDateCalendar = DatePropertyAPI.getCalendar();
    startDateCalendar.setTimeInMillis(startDateMilliseconds);
    Calendar endDateCalendar = DatePropertyAPI.getCalendar();
    endDateCalendar.setTimeInMillis(endDateMilliseconds);
    return getDuration(startDateCalendar, endDateCalendar, type);
  }
  
  /**
   * Function codes 31 and 38 add the quarter and then fall through to 30, which adds the year,
   * giving for example "Q3 <year>" for an August timestamp. Code 34 adds the day of the month and
   * falls into 32/40, giving "<day> <Mon> <year>". Any other code returns "".
   */
  public static String getStringFromMilliseconds(long milliseconds, Function function) {
    Calendar startDateCalendar = DatePropertyAPI.getCalendar();
    startDateCalendar.setTimeInMillis(milliseconds);
    String output = "";
    switch (function.getFunction()) {
      case 31:
      case 38:
        int month = startDateCalendar.get(Calendar.MONTH);
        String currVal;
        if (month >= Calendar.JANUARY && month <= Calendar.MARCH) {
          currVal = "Q1";
        }
        else if (month >= Calendar.APRIL && month <= Calendar.JUNE) {
          currVal = "Q2";
        }
        else if (month >= Calendar.JULY && month <= Calendar.SEPTEMBER) {
          currVal = "Q3";
        }
        else {
          currVal = "Q4";
        }
        output += currVal + " ";
      case 30:
        output += startDateCalendar.get(Calendar.YEAR) + " ";
        break;
      case 34:
        output += startDateCalendar.get(Calendar.DAY_OF_MONTH) + " ";
      case 32:
      case 40:
        output += new SimpleDateFormat("MMM").format(startDateCalendar.getTime()) + " ";
        output += startDateCalendar.get(Calendar.YEAR) + " ";
        break;
      default:
    }
    return output.trim();
  }
  
  /**
   * Converts both calendars to LocalDateTime in NLPUtil's time zone and counts whole units,
   * truncating partial ones. The count is negative when end is before start. For a span of 3 days
   * 9 hours, DAY gives 3 and HOUR gives 81. Any other type throws UnsupportedOperationException.
   */
  public static long getDuration(Calendar startDate, Calendar endDate, DateType type){
    endDate.getTimeInMillis();
    LocalDateTime end = LocalDateTime.ofInstant(endDate.toInstant(), NLPUtil.getTimeZone().toZoneId());
    LocalDateTime start = LocalDateTime.ofInstant(startDate.toInstant(), NLPUtil.getTimeZone().toZoneId());
    switch(type){
      case YEAR:
        return ChronoUnit.YEARS.between(start, end);
      case QUARTER:
        return IsoFields.QUARTER_YEARS.between(start, end);
      case MONTH:
        return ChronoUnit.MONTHS.between(start, end);
      case WEEK:
        return ChronoUnit.WEEKS.between(start, end);
      case DAY:
        return ChronoUnit.DAYS.between(start, end);
      case HOUR:
        return ChronoUnit.HOURS.between(start, end);

      default: throw new UnsupportedOperationException(type + " Not Supported");
    }
  }
  
  @Override
  public String toString() {
    return "ForeCastDateCriteria{" + "type=" + type + ", duration=" + duration + '}';
  }

  /**
   * Returns the field's own Calendar, so a caller that changes it changes this object's state.
   */
  public Calendar getEndDate() {
    return endDate;
  } 
  
  public DateType getType() {
    return type;
  }

  /**
   * Long.MIN_VALUE until a date has been processed.
   */
  public long getDuration() {
    return duration;
  }

  /**
   * OTHER until updateForecastDateTypeAndDuration finds a known key.
   */
  public ForecastDateType getForecastDateType() {
    return forecastDateType;
  }

  /**
   * TRUE only after reProcessDateCriteria has recognised a phrase.
   */
  public Boolean getIsReprocessed() {
    return isReprocessed;
  }

  /**
   * Null unless reprocessing succeeded; otherwise it holds the number and singular unit, such as
   * "12 month".
   */
  public String getReprocessedStr() {
    return reprocessedStr;
  }
  
}
