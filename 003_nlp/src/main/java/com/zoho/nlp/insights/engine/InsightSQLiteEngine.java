/*
 * Answers an insight request by building a throwaway SQLite database for it. The engine opens a
 * fresh connection, fills the thread-local request state and preprocesses the inputs into a
 * parent/child meta. It then creates the table, inserts the data, generates and ranks insights,
 * and adds an anonymized narration of the query. A finally block copies the timing stats and error
 * log into the result, clears the thread locals and closes the connection. After that, a result
 * with no insights is turned into a specific NLPException chosen from the error log. Each call
 * owns its own connection and thread-local state.
 */
package com.zoho.nlp.insights.engine;

import com.zoho.nlp.datamodel.SealMode;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.ErrorLog;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.InsightGenerator;
import com.zoho.nlp.insights.QueryInsights;
import com.zoho.nlp.insights.configuration.InsightConfiguration;
import com.zoho.nlp.insights.dataholder.DashboardMeta;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.datainjection.InsightDataAPI;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteDBAPI;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.db.inmemory.sqlite.SQLiteDBProp;
import com.zoho.nlp.insights.db.meta.InsightPCMeta;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.insights.threadlocal.InsightThreadLocal;
import com.zoho.nlp.insights.threadlocal.InsightThreadLocalUtil;
import com.zoho.nlp.threadlocal.NLPThreadLocal;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteOpenMode;

public class InsightSQLiteEngine extends InsightAbstractEngine{
        
    public static final String INSIGHT_CONN_URL_INMEMORY="jdbc:sqlite::memory:";
    /**
     * With no file name after the prefix, SQLite opens a private temporary database rather than an
     * in-memory one; getConnection uses this URL.
     */
    public static final String INSIGHT_CONN_URL_TEMPDB="jdbc:sqlite:";
    private static final Logger LOGGER = Logger.getLogger(InsightSQLiteEngine.class.getName());

    /**
     * When true, each request marks the thread-local state with INSIGHT_DEVELOPMENT_MODE;
     * enableTesting sets it and nothing resets it.
     */
    Boolean testMode=false;
    /**
     * Copied into thread-local state under INSIGHT_CACHE_KEY on every request; setChaching changes
     * it.
     */
    Boolean enableCaching=true;
    
    /**
     * Every constructor installs a new InsightSQLiteDBAPI as the data API, so callers cannot
     * choose another implementation for this engine.
     */
    public InsightSQLiteEngine (DBDetails dbDetails,InsightConfiguration insightConfiguration, Object serviceContext){
      super(dbDetails,new InsightSQLiteDBAPI(),insightConfiguration, serviceContext);
    }
    
    public InsightSQLiteEngine (DBDetails dbDetails,InsightConfiguration insightConfiguration){
      super(dbDetails,new InsightSQLiteDBAPI(),insightConfiguration, null);
    }    

    public InsightSQLiteEngine (InsightConfiguration insightConfiguration){
      super(null,new InsightSQLiteDBAPI(),insightConfiguration);
    }    

    public InsightSQLiteEngine(InsightConfiguration insightConfiguration, Object serviceContext){
    super(null, new InsightSQLiteDBAPI(), insightConfiguration , serviceContext);
    }
    
    /**
     * Runs the full pipeline on one new SQLite connection and returns the ranked insights. Each
     * step reads what the step before it produced: the refined meta drives table creation, the
     * loaded table feeds generation, and ranking must come before getQueryInsights.
     */
    @Override
    public QueryInsights getInsights(InsightDimension[] insightDimension, InsightMeasure insightMeasure[], InsightCriteria[] insightCriteria) throws NLPException {
        QueryInsights queryInsights=null;
        // getConnection either returns an open connection or throws, so the fallback throw at the
        // end of the method is reached only if a null slips through.
        Connection connection = getConnection();
        if(connection!=null){
        InsightDataAPI insightDataAPI=null;
        SQLiteDBProp dbProp=null;        
            try{
                // Both thread locals are initialized before any attribute is set and are released
                // in the finally block, so state from one request does not carry into the next
                // request on the same thread.
                NLPThreadLocal.init();
                InsightThreadLocal.init();                 
                // Stored even when the context is null, which happens with the constructors that
                // take no context.
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT", serviceContext);
                if(serviceName != null)
                {
                    NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME", serviceName.toUpperCase());
                }
                // Every request made through this engine uses the light-weight seal mode.
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_NLP_DATABASE_SEAL_MODE", SealMode.LIGHT_WEIGHT);
                if(testMode){
                    InsightThreadLocal.setAttribute("INSIGHT_DEVELOPMENT_MODE", testMode.toString());
                }
                InsightThreadLocal.setAttribute("INSIGHT_CACHE_KEY", enableCaching);
                insightConfiguration.getInsightPriority();
                // Expands the raw inputs into a parent meta with child and formula metas, using
                // the engine's database details.
                InsightPCMeta insightPCMeta = getRefindePCMeta(insightDimension, insightMeasure, insightCriteria, insightConfiguration);
                // A single property object wraps the connection and is shared by the data loader,
                // the generator and the narration engine, so they all work on the same temporary
                // table.
                dbProp=new SQLiteDBProp(connection,dbDetails,insightConfiguration,serviceContext);
                insightDataAPI=new InsightDataAPI(dbProp);
                // CREATE_TABLE covers table creation only; EXECUTION_TIME runs from the end of the
                // insert through ranking, so the insert itself is not timed here.
                Long startCreateTable = System.currentTimeMillis();
                insightDataAPI.createTable(insightPCMeta);
                Long endCreateTable = System.currentTimeMillis();
                InsightThreadLocalUtil.addModuleWiseTimeLog("CREATE_TABLE",(endCreateTable-startCreateTable));
                // Data must be loaded before generation, because the generator queries this table
                // through dbProp.
                insightDataAPI.insertData(insightPCMeta,dbDetails,insightConfiguration.getTimeZone(),serviceContext);
                Long endInsertData = System.currentTimeMillis();
                InsightGenerator insightGenerator = new InsightGenerator(dbProp);
                insightGenerator.generateInsights(insightPCMeta, insightDataAPIImpl);
                insightGenerator.rankInsights();
                queryInsights = insightGenerator.getQueryInsights();
                Long endInsightsFinder = System.currentTimeMillis();
                InsightThreadLocalUtil.addModuleWiseTimeLog("EXECUTION_TIME",(endInsightsFinder-endInsertData));
                InsightsNarrationEngine insightsNarrationEngine=new InsightsNarrationEngine();
                // Builds an anonymized narration of the original, unrefined inputs and attaches it
                // to the result.
                String anonymizedQuery = insightsNarrationEngine.getAnonymizedNarration(insightDimension,insightMeasure, insightCriteria, dbProp);
                queryInsights.setAnonymizedInputQuery(anonymizedQuery);
            }catch(NLPException e){
                throw e;
            }finally{
                // Stats and error log are read before InsightThreadLocal.cleanAll runs, since
                // cleaning first would lose them; if generation failed there is no result to
                // attach them to.
                if(queryInsights!=null){
                    queryInsights.setTimeStats(InsightThreadLocalUtil.getInsightStats());
                    queryInsights.setErrorLog(InsightThreadLocalUtil.getInsightsErrorLog());
                    queryInsights.setInsightConfiguration(insightConfiguration);
                }
                NLPThreadLocal.close();
                InsightThreadLocal.cleanAll();  
                // Closing the connection ends the temporary database; a failure here is logged,
                // not thrown, so it cannot hide the request's outcome.
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (SQLException ex) {
                        LOGGER.log(Level.SEVERE,null,ex);
                    }
                }
            }
            // After finally, a result with zero insights becomes an exception on a normal return.
            checkAndThrowException(queryInsights);
            return queryInsights;
        }
        // Reached only when getConnection returned null.
        throw new NLPException(InsightExceptions.INSIGHTS_SQLITECONNECTION_EXCEPTION);
    }
    
    /**
     * Opens a temporary SQLite database set to delete on close, with a 4096-byte page size and a
     * cache of 500 pages, then registers the custom SQL functions the insight queries rely on. Any
     * failure closes a connection that is already open and rethrows it as the SQLite connection
     * NLPException with the cause attached.
     */
    private Connection getConnection() throws NLPException{
        Connection c = null;
        try {
            SQLiteConfig sQLiteConfig = new SQLiteConfig();
            sQLiteConfig.setOpenMode(SQLiteOpenMode.DELETEONCLOSE);
            sQLiteConfig.setPageSize(4096); //Default Page Size For SQLite 
            sQLiteConfig.setCacheSize(500);
            // Loads the SQLite JDBC driver so that DriverManager can resolve the sqlite URL.
            Class.forName("org.sqlite.JDBC");
            c = DriverManager.getConnection(INSIGHT_CONN_URL_TEMPDB, sQLiteConfig.toProperties());
            // Functions are registered per connection, so this must run on each new connection
            // before any query uses them.
            InsightSQLiteUtil.addUserDefinedFunctions(c);
        } catch (Exception e) {
            if (c != null) {
                try {
                    c.close();
                } catch (SQLException ex) {
                    LOGGER.log(Level.SEVERE,null,ex);
                }
            }
            throw new NLPException(InsightExceptions.INSIGHTS_SQLITECONNECTION_EXCEPTION, e);
        } 
        return c;
        }
    
    /**
     * Delegates to InsightMetaPreprocessor, built with this engine's database details, to turn the
     * input arrays into the parent/child meta.
     */
    private InsightPCMeta getRefindePCMeta(InsightDimension[] insightDimensions, InsightMeasure[] insightMeasures, InsightCriteria[] insightCriteria , InsightConfiguration insightConfiguration) throws NLPException{
    InsightMetaPreprocessor pcs=new InsightMetaPreprocessor(dbDetails);
    return pcs.getInsightParentChildrenMeta(insightDimensions, insightMeasures, insightCriteria, insightConfiguration);
    }
    
    public void enableTesting() {
        testMode = true;
    }
    
    public void setChaching(Boolean enableCaching) {
        this.enableCaching = enableCaching;
    }

    /**
     * Dashboard insights are not produced by this engine; the method always returns null.
     */
    @Override
    public QueryInsights getDashboardInsights(DashboardMeta dashboardMeta) throws NLPException {
        return null;
    }
    
    /**
     * Acts only when a result exists and has zero insights: it logs the error log as JSON and then
     * always throws. When the map has an entry keyed by the InsightDataAPI class name, its strings
     * are parsed as JSON in order. The first ERROR_CODE of 921 yields the no-data exception, and
     * the first 922 yields the insufficient-data exception. For example,
     * ["{\"ERROR_CODE\":\"922\"}"] gives insufficient data, while a list with neither code gives
     * the general data exception carrying the log.
     */
    private void checkAndThrowException(QueryInsights queryInsights) throws NLPException{         
        if(queryInsights != null && queryInsights.getInsightsLength() == 0)
        {
            ErrorLog errorLog = queryInsights.getErrorLog();               
            JSONObject jSONObject = errorLog.toJSONObject();
            String logMessage = jSONObject.toString();
            LOGGER.log(Level.SEVERE, logMessage);
            if(errorLog.getExceptionsMap().containsKey(InsightDataAPI.class.getName()))
            {
                ArrayList <String> additionalInfoList = (ArrayList) errorLog.getExceptionsMap().get(InsightDataAPI.class.getName());
                for(String info : additionalInfoList)
                {
                    JSONObject infoObject = new JSONObject (info);
                    if(infoObject.getString("ERROR_CODE").equals("921"))
                    {
                        throw new NLPException(InsightExceptions.INSIGHTS_NO_DATA_EXCEPTION, null, "user data not available");
                    }
                    else
                    {
                        if(infoObject.getString("ERROR_CODE").equals("922"))
                        {
                            throw new NLPException(InsightExceptions.INSIGHTS_DATA_INSUFFICIENT_EXCEPTION, null, "insufficeient data");
                        }
                    }
                }
                throw new NLPException(InsightExceptions.INSIGHTS_DATA_EXCEPTION, null, logMessage); 
            }  
            else 
            {
                // With no InsightDataAPI entry, an empty map means there were zero insights and no
                // recorded error, which gives the zero-output exception; any other entry gives the
                // execution exception with the log.
                if(errorLog.getExceptionsMap().size() == 0)
                {
                    throw new NLPException(InsightExceptions.INSIGHT_ZERO_OUTPUT_EXCEPTION, null, "Need To identify the meta");
                }
                else
                {
                    if(errorLog.getExceptionsMap().size() == 0)
                    {
                        throw new NLPException(InsightExceptions.INSIGHT_ZERO_OUTPUT_EXCEPTION, null, "Need To identify the meta");
                    }
                    else
                    {
                        throw new NLPException(InsightExceptions.INSIGHTS_EXECUTION_EXCEPTION, null, logMessage);
                    }
                    
                }
            }
        }
    }
    
}
