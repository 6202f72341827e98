/*
 * Wraps the InsightThreadLocal attribute store with typed helpers: cached query results under
 * prefixed keys, a caching flag, and two accumulators. An InsightStats holds timings and data
 * sizes, and an ErrorLog holds errors and per-category finder counts. Every logging method follows
 * one get-or-create pattern: it fetches the accumulator by its key and creates and stores it on
 * first use, otherwise it mutates the fetched object and stores it back. Readers get null until
 * something has been logged.
 */
package com.zoho.nlp.insights.threadlocal;

import com.zoho.nlp.insights.exception.ErrorLog;
import com.zoho.nlp.insights.InsightStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InsightThreadLocalUtil {
    
   private static final String INSIGHT_DB_TABLENAME="INSIGHT_DB_TABLENAME";
   private static final String INSIGHT_DB_CONNURL="INSIGHT_DB_CONNURL";
   private static final String INSIGHT_DB_NAME="INSIGHT_DB_NAME";
   private static final String INSIGHT_DB_QUERY_RESULTSET = "INSIGHT_DB_QUERY_RESULTSET";
   private static final String INSIGHT_LOGS_KEY = "INSIGHT_LOGS";
   private static final String INSIGHT_ERROR_LOG_KEY = "INSIGHT_ERRORS";
    
    
   /**
    * Returns what cacheDataSet stored for the same query text, or null on a miss. Lookup is by
    * exact string, so queries that differ only in whitespace are separate entries.
    */
   public static Object getCachedDataSet(String query){
       Object resultSet = InsightThreadLocal.getAttribute(getQueryResultSetKey(query));
       if(resultSet!=null){
            return resultSet;
       }
       return null;
   }
   
   public static void cacheDataSet(String query,Object data){
        InsightThreadLocal.setAttribute(getQueryResultSetKey(query), data); 
   }
   
   
    public static void setAttribute(String key, Object value) {
        InsightThreadLocal.setAttribute(key, value);
    }
    
    /**
     * An absent flag means caching is off. A stored value that is not a Boolean throws
     * ClassCastException.
     */
    public static boolean isCachingEnabled(){
       Boolean isCachingEnabled = (Boolean) InsightThreadLocal.getAttribute(InsightThreadLocalConstats.INSIGHT_CACHE_KEY);
       if(isCachingEnabled!=null){
           return isCachingEnabled;
       }
       return Boolean.FALSE;
   }
   
    public static Object getAttribute(String query){
       return InsightThreadLocal.getAttribute(query);
    }
    
    /**
     * The prefix keeps query keys apart from the fixed keys above; for example, query SELECT 1 is
     * stored under DBQuery:SELECT 1.
     */
    private static String getQueryResultSetKey(String query){
        StringBuilder sb = new StringBuilder();
        sb.append("DBQuery:").append(query);
        return sb.toString();
    }
    
   /**
    * Appends time to the list kept for this query, so repeated calls accumulate: two calls with
    * times 5 and 7 leave the list [5, 7].
    */
   public static void setAnonymizedQuery(String query,Long time){
       Object insightLogsObj = InsightThreadLocal.getAttribute(INSIGHT_LOGS_KEY);
        if(insightLogsObj == null)
        {
            InsightStats anonymizedQryTime = new InsightStats();
            List<Long> timeList = new ArrayList<Long>();
            timeList.add(time);
            anonymizedQryTime.getAnonymizedQueryTime().put(query,timeList);
            InsightThreadLocal.setAttribute(INSIGHT_LOGS_KEY, anonymizedQryTime);
        }
        else
        {
            // Anything stored under the logs key is assumed to be an InsightStats; another type
            // throws ClassCastException here.
            InsightStats insightLogs = (InsightStats) insightLogsObj;
            Map<String, List<Long>> anonymizedQryTime = insightLogs.getAnonymizedQueryTime();
            if(anonymizedQryTime.containsKey(query))
            {
                anonymizedQryTime.get(query).add(time);
            }
            else
            {
                List<Long> timeList = new ArrayList<Long>();
                timeList.add(time);
                anonymizedQryTime.put(query, timeList);
            }
            // This stores back the same reference fetched above, which already holds the change.
            InsightThreadLocal.setAttribute(INSIGHT_LOGS_KEY, insightLogs);
        }  
   }
   
   /**
    * Adds a module timing to the shared InsightStats, creating it if this is the first log entry
    * for the context.
    */
   public static void addModuleWiseTimeLog(String moduleName, Long time)
   {
        Object insightLogsObj = InsightThreadLocal.getAttribute(INSIGHT_LOGS_KEY);
        if(insightLogsObj == null)
        {
            InsightStats  stats = new InsightStats();
            stats.addModuleTimeLog(moduleName, time);
            InsightThreadLocal.setAttribute(INSIGHT_LOGS_KEY, stats);
        }
        else
        {
            InsightStats insightLogs = (InsightStats) insightLogsObj;
            insightLogs.addModuleTimeLog(moduleName, time);
            InsightThreadLocal.setAttribute(INSIGHT_LOGS_KEY, insightLogs);
        }
   }
   
   /**
    * Category counts go into the same ErrorLog as errors, under the errors key, so
    * getInsightsErrorLog returns both kinds of entry.
    */
   public static void addInsightCategoryVsFinderCount(String category, int finders)
   {
        Object errorLogObj = InsightThreadLocal.getAttribute(INSIGHT_ERROR_LOG_KEY);
        if(errorLogObj == null)
        {
            ErrorLog errorLog  = new ErrorLog();
            errorLog.addCategory(category, finders);
            InsightThreadLocal.setAttribute(INSIGHT_ERROR_LOG_KEY, errorLog);
        }
        else
        {
            ErrorLog errorLog = (ErrorLog) errorLogObj;
            errorLog.addCategory(category, finders);
            InsightThreadLocal.setAttribute(INSIGHT_ERROR_LOG_KEY, errorLog);
        }
   }
   
   public static void logError(String insightName, String exception)
   {
        Object errorLogObj = InsightThreadLocal.getAttribute(INSIGHT_ERROR_LOG_KEY);
        if(errorLogObj == null)
        {
            ErrorLog errorLog  = new ErrorLog();
            errorLog.addError(insightName, exception);
            InsightThreadLocal.setAttribute(INSIGHT_ERROR_LOG_KEY, errorLog);
        }
        else
        {
            ErrorLog errorLog = (ErrorLog) errorLogObj;
            errorLog.addError(insightName, exception);
            InsightThreadLocal.setAttribute(INSIGHT_ERROR_LOG_KEY, errorLog);
        }
   }
   
   /**
    * Records the row and column counts with the time for one anonymized query in the shared
    * InsightStats, creating it on first use.
    */
   public static void logDataStats(String anonymizedQuery, int rows, int columns, Long time)
   {
        Object insightLogsObj = InsightThreadLocal.getAttribute(INSIGHT_LOGS_KEY);
        if(insightLogsObj == null)
        {
            InsightStats  stats = new InsightStats();
            stats.addDataStat(anonymizedQuery, rows, columns, time);
            InsightThreadLocal.setAttribute(INSIGHT_LOGS_KEY, stats);
        }
        else
        {
            InsightStats insightLogs = (InsightStats) insightLogsObj;
            insightLogs.addDataStat(anonymizedQuery, rows, columns, time);
            InsightThreadLocal.setAttribute(INSIGHT_LOGS_KEY, insightLogs);
        }
   }
   
    
   /**
    * Returns null, not an empty InsightStats, when nothing has been logged yet, so callers must
    * check before use.
    */
   public static InsightStats getInsightStats(){
       Object insightLogsObj = InsightThreadLocal.getAttribute(INSIGHT_LOGS_KEY);
       if(insightLogsObj != null)
       {
           return (InsightStats) insightLogsObj;
       }
       return null;
   }
   
   public static ErrorLog getInsightsErrorLog(){
       Object errorLogObj = InsightThreadLocal.getAttribute(INSIGHT_ERROR_LOG_KEY);
       if(errorLogObj != null)
       {
           return (ErrorLog) errorLogObj;
       }
       return null;
   }
   
   
   
   public static void addFinderTimeLog( String finderName, Long time)
   {
        Object insightLogsObj = InsightThreadLocal.getAttribute(INSIGHT_LOGS_KEY);
        if(insightLogsObj == null)
        {
            InsightStats  stats = new InsightStats();
            stats.addFinderStat(finderName, time);
            InsightThreadLocal.setAttribute(INSIGHT_LOGS_KEY, stats);
        }
        else
        {
            InsightStats insightLogs = (InsightStats) insightLogsObj;
            insightLogs.addFinderStat(finderName, time);
            InsightThreadLocal.setAttribute(INSIGHT_LOGS_KEY, insightLogs);
        }
   }
   
  
}
