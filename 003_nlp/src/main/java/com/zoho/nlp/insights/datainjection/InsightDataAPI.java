/*
 * Moves analytics data into a SQLite-backed store that insight finding reads from. Each public
 * method builds a new DDL or DML helper from the shared SQLite properties, so no connection or
 * helper object is kept between calls. createTable and insertData walk the same three groups in
 * the same order: the parent meta, then the children metas, then the formula metas. insertData
 * fetches each group's rows through the analytics provider, checks them in DataPreprocessor and
 * inserts them into that group's table. A group that has no data or fails its check is blacklisted
 * and logged, and the run goes on to the next group. Fetch time and insert time are summed and
 * recorded in the thread-local time log.
 */
package com.zoho.nlp.insights.datainjection;

import com.zoho.nlp.analytics.data.AnalyticsDataProvider;
import com.zoho.nlp.analytics.data.AnalyticsDataProviderFactory;
import com.zoho.nlp.data.DataResultSet;
import com.zoho.nlp.data.DataRowWise;
import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.InsightUtil;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteDDL;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteDML;
import com.zoho.nlp.insights.db.inmemory.sqlite.SQLiteDBProp;
import com.zoho.nlp.insights.db.meta.InsightFormulaMeta;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.db.meta.InsightPCMeta;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.insights.threadlocal.InsightThreadLocalUtil;

import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InsightDataAPI {

	/**
	 * Shared by every DDL and DML helper this class creates, and also used by logDataStats to
	 * build the anonymized query text.
	 */
	private SQLiteDBProp sqLiteDBProp;
        private static final Logger LOGGER = Logger.getLogger(InsightDataAPI.class.getName());


	public InsightDataAPI(SQLiteDBProp sqLiteDBProp) {
            this.sqLiteDBProp = sqLiteDBProp;
	}

	/**
	 * Any exception is logged and turned into FALSE, so callers must check the result instead of
	 * catching.
	 */
	public Boolean createDatabase() {

		try {
			InsightSQLiteDDL insightDDL = new InsightSQLiteDDL(this.sqLiteDBProp);
			insightDDL.createDatabase();
		} catch (Exception e) {

			LOGGER.log(Level.SEVERE, "Exception occured while creating the database",e);

			return Boolean.FALSE;
		}

		return Boolean.TRUE;
	}

	/**
	 * A table is only created for a meta whose table name is non-null, and every table is created
	 * with the same TRUE flag. The first exception stops the walk and is wrapped in an
	 * NLPException, so tables created before it are left in place. A null parent meta leads to a
	 * NullPointerException, which is wrapped the same way.
	 */
	public Boolean createTable(InsightPCMeta insightPCMeta) throws NLPException {

		try {

			InsightMeta insightParentMeta = insightPCMeta.getInsightParentMeta();
			InsightMeta[] insighChildrenMeta = insightPCMeta.getInsightChildrentMeta();

			InsightSQLiteDDL insightDDL = new InsightSQLiteDDL(this.sqLiteDBProp);

                        InsightDimension[] insightParentDims = insightParentMeta.getDimensions();
                        InsightMeasure[] insightParentMeas = insightParentMeta.getMeasures();
                        String parentTableName = insightParentMeta.getTableName();
                        if (parentTableName != null) {
                            insightDDL.createTable(parentTableName,insightParentDims, insightParentMeas, Boolean.TRUE);
                        }
                        // Children and formula arrays may be null, which means there are no tables
                        // of that kind.
                        if (insighChildrenMeta != null) {
                            for (InsightMeta insightChildMeta : insighChildrenMeta) {
                                InsightMeasure[] childMeasures = insightChildMeta.getMeasures();
                                InsightDimension[] childDimensions = insightChildMeta.getDimensions();
                                String childTableName = insightChildMeta.getTableName();
                                if (childTableName != null) {
                                    insightDDL.createTable(childTableName, childDimensions, childMeasures, Boolean.TRUE);
                                }
                            }
                        }
                        InsightFormulaMeta[] insightFormulaMetas = insightPCMeta.getInsightFormulaMetas();
                        if (insightFormulaMetas != null) {
                            for(InsightFormulaMeta insightFormulaMeta : insightFormulaMetas){
                                InsightMeasure[] formulaMeasures = insightFormulaMeta.getMeasures();
                                InsightDimension[] formulaDimensions = insightFormulaMeta.getDimensions();
                                String formulaTableName = insightFormulaMeta.getTableName();
                                if (formulaTableName != null) {
                                    insightDDL.createTable(formulaTableName, formulaDimensions, formulaMeasures, Boolean.TRUE);
                                }
                            }
                        }

		} catch (Exception e) {

			throw new NLPException(InsightExceptions.INSIGHTS_SQLITECREATETABLE_EXCEPTION, e);
		}

		return Boolean.TRUE;
	}


        /**
         * Runs the same pipeline for the parent meta, then each child, then each formula meta:
         * convert the insight columns to analytics columns, fetch, log stats, preprocess, insert.
         * Problems with one group's data do not stop the run; they blacklist that meta instead.
         * The method returns TRUE unless an exception escapes.
         */
        public Boolean insertData(InsightPCMeta insightPCMeta, DBDetails dbDetails,TimeZone timeZone, Object nlpServiceContext) throws NLPException {

            try {
                
                // Millisecond totals. formulaQueryInsertTime also collects the child insert times,
                // and both insert totals are added together when logged.
                Long parentQueryInsertTime = 0L;
                Long formulaQueryInsertTime = 0L;
                Long dataFetchTime = 0L;

                // One DML helper, built with the caller's time zone, serves every insert in this
                // call.
                InsightSQLiteDML insightSQLiteDQL = new InsightSQLiteDML(this.sqLiteDBProp, timeZone);

                InsightMeta insightParentMeta = insightPCMeta.getInsightParentMeta();
                InsightMeta[] insightChildrenMeta = insightPCMeta.getInsightChildrentMeta();
                
                InsightDimension[] parentDimensions = insightParentMeta.getDimensions();
                InsightMeasure[] parentMeasures = insightParentMeta.getMeasures();
                InsightCriteria[] parentCriteria = insightParentMeta.getCriteria();
                
                Dimension[] razDimensions = InsightColumnUtil.getRAZDimensions(parentDimensions, dbDetails);
                Measure[] razMeasures = InsightColumnUtil.getRAZMeasures(parentMeasures, dbDetails);
                Criteria[] razCriteria = InsightColumnUtil.getRAZCriteria(parentCriteria, dbDetails);
                
                String parentTableName = insightParentMeta.getTableName();
                // If no provider is available, nothing is fetched and every meta falls into its
                // no-data branch and is blacklisted.
                AnalyticsDataProvider razDataProvider = AnalyticsDataProviderFactory.getRAZDataProvider();
                
                RAZData insightParentData = null;
                
                if (razDataProvider != null) {
                    // Only the getData call is timed. logDataStats runs after end is taken, so its
                    // cost is not counted in the fetch time.
                    Long start = System.currentTimeMillis();
                    insightParentData = razDataProvider.getData(
                    razDimensions, razMeasures, razCriteria, dbDetails, nlpServiceContext);
                    Long end = System.currentTimeMillis();
                    logDataStats(insightParentData,razDimensions, razMeasures, razCriteria,(end - start));
                    dataFetchTime += (end - start);
                }
                
                List<InsightColumn> parentColumns = InsightUtil.getColumns(parentDimensions, parentMeasures);
                
                // A meta needs both a table name and fetched data to be inserted. For example, a
                // parent with dimensions that returns one row fails in the preprocessor with an
                // insufficient-data error. That error is caught here, the table name is added to
                // its message, it is logged to the thread-local error log and the parent is
                // blacklisted. The children are still processed.
                if (parentTableName != null && insightParentData != null) {
                    try {
                        // The same catch also covers NLPExceptions thrown by insertData, so a
                        // failed insert blacklists the meta in the same way.
                        insightParentData = DataPreprocessor.preprocessData(insightParentMeta, insightParentData);
                        Long start = System.currentTimeMillis();
                        insightSQLiteDQL.insertData(parentTableName, parentColumns, insightParentData);
                        Long end = System.currentTimeMillis();
                        parentQueryInsertTime = (end - start);
                    } catch(NLPException dataPreprocessException) {
                        LOGGER.log(Level.WARNING, null, dataPreprocessException);
                        dataPreprocessException.AddAdditionalMessage(insightParentMeta.getTableName());
                        InsightThreadLocalUtil.logError(InsightDataAPI.class.getName(), dataPreprocessException.getMessage());
                        insightParentMeta.blackListMeta();
                    }
                } else {
                    insightParentMeta.blackListMeta();
                    NLPException exception = new NLPException(InsightExceptions.INSIGHTS_NO_DATA_EXCEPTION);
                    InsightThreadLocalUtil.logError(InsightDataAPI.class.getName(), exception.getMessage());
                    LOGGER.log(Level.SEVERE, "no user data", exception);
                }
                
                // Children go through the same steps as the parent, each with its own dimensions,
                // measures and criteria.
                if (insightChildrenMeta != null) {
                    for (InsightMeta insightChildMeta : insightChildrenMeta) {
                        InsightDimension[] childDimensions = insightChildMeta.getDimensions();
                        InsightMeasure[] childMeasures = insightChildMeta.getMeasures();
                        InsightCriteria[] childCriteria = insightChildMeta.getCriteria();
                        
                        Dimension[] razChildDimensions = InsightColumnUtil.getRAZDimensions(childDimensions, dbDetails);
                        Measure[] razChildMeasures = InsightColumnUtil.getRAZMeasures(childMeasures, dbDetails);
                        Criteria[] razChildCriteria = InsightColumnUtil.getRAZCriteria(childCriteria, dbDetails);
                        
                        String childTableName = insightChildMeta.getTableName();
                        
                        RAZData insightChildData = null;
                        if (razDataProvider != null) {
                            Long start = System.currentTimeMillis();
                            insightChildData = razDataProvider.getData(
                            razChildDimensions, razChildMeasures, razChildCriteria, dbDetails, nlpServiceContext);
                            Long end = System.currentTimeMillis();
                            logDataStats(insightChildData,razChildDimensions, razChildMeasures, razChildCriteria,(end - start));
                            dataFetchTime += (end - start);
                        }
                        
                        List<InsightColumn> childColumns = InsightUtil.getColumns(childDimensions, childMeasures);
                        
                        if (childTableName != null && insightChildData != null) {
                            try {
                                insightChildData = DataPreprocessor.preprocessData(insightChildMeta, insightChildData);
                                Long start = System.currentTimeMillis();
                                insightSQLiteDQL.insertData(childTableName, childColumns, insightChildData);
                                Long end = System.currentTimeMillis();
                                // Child insert time goes into the formula total, not into the
                                // parent total.
                                formulaQueryInsertTime += (end - start);
                            } catch(NLPException dataPreProcessException) {
                                LOGGER.log(Level.WARNING, null, dataPreProcessException);
                                dataPreProcessException.AddAdditionalMessage(insightChildMeta.getTableName());
                                InsightThreadLocalUtil.logError(InsightDataAPI.class.getName(), dataPreProcessException.getMessage());
                                insightChildMeta.blackListMeta();
                            }
                        } else {
                            insightChildMeta.blackListMeta();
                            NLPException exception = new NLPException(InsightExceptions.INSIGHTS_NO_DATA_EXCEPTION);
                            InsightThreadLocalUtil.logError(InsightDataAPI.class.getName(), exception.getMessage());
                            LOGGER.log(Level.SEVERE, "no user data", exception);
                        }
                    }
                }
                
                // Formula metas are handled last, with the same fetch, check and blacklist rules.
                InsightFormulaMeta[] insightFormulaMetas = insightPCMeta.getInsightFormulaMetas();
                if (insightFormulaMetas != null) {
                    for (InsightFormulaMeta insightFormulaMeta : insightFormulaMetas) {
                        InsightDimension[] formulaDimensions = insightFormulaMeta.getDimensions();
                        InsightMeasure[] formulaMeasures = insightFormulaMeta.getMeasures();
                        InsightCriteria[] formulaCriteria = insightFormulaMeta.getCriteria();
                        
                        Dimension[] razFormulaDimensions = InsightColumnUtil.getRAZDimensions(formulaDimensions, dbDetails);
                        Measure[] razFormulaMeasures = InsightColumnUtil.getRAZMeasures(formulaMeasures, dbDetails);
                        Criteria[] razFormulaCriteria = InsightColumnUtil.getRAZCriteria(formulaCriteria, dbDetails);
                        
                        String formulaTableName = insightFormulaMeta.getTableName();
                        RAZData insightFormulaData = null;
                        if (razDataProvider != null) {
                            Long start = System.currentTimeMillis();
                            insightFormulaData = razDataProvider.getData(
                            razFormulaDimensions, razFormulaMeasures, razFormulaCriteria, dbDetails, nlpServiceContext);
                            Long end = System.currentTimeMillis(); 
                            logDataStats(insightFormulaData,razFormulaDimensions, razFormulaMeasures, razFormulaCriteria,(end - start));
                            dataFetchTime += (end - start);
                        }
                        
                        List<InsightColumn> formulaColumns = InsightUtil.getColumns(formulaDimensions, formulaMeasures);
                        
                        if (formulaTableName != null && insightFormulaData != null) {
                            try {
                                insightFormulaData = DataPreprocessor.preprocessData(insightFormulaMeta, insightFormulaData);
                                Long start = System.currentTimeMillis();
                                insightSQLiteDQL.insertData(formulaTableName, formulaColumns, insightFormulaData);
                                Long end = System.currentTimeMillis();
                                formulaQueryInsertTime += (end - start);
                            } catch (NLPException dataPreProcessException) {
                                LOGGER.log(Level.WARNING, null, dataPreProcessException);
                                dataPreProcessException.AddAdditionalMessage(insightFormulaMeta.getTableName());
                                InsightThreadLocalUtil.logError(InsightDataAPI.class.getName(), dataPreProcessException.getMessage());
                                insightFormulaMeta.blackListMeta();
                            }
                        } else {
                            insightFormulaMeta.blackListMeta();
                            NLPException exception = new NLPException(InsightExceptions.INSIGHTS_NO_DATA_EXCEPTION);
                            InsightThreadLocalUtil.logError(InsightDataAPI.class.getName(), exception.getMessage());
                            LOGGER.log(Level.SEVERE, "no user data", exception);
                        }
                    }
                }
                // These totals are only recorded when no exception escaped the steps above.
                InsightThreadLocalUtil.addModuleWiseTimeLog("FETCH_DATA", dataFetchTime);
                InsightThreadLocalUtil.addModuleWiseTimeLog("INSERT_TABLE", parentQueryInsertTime + formulaQueryInsertTime);
            } catch(NLPException ne) {
                throw ne;
            } catch(Exception e) {
                throw new NLPException(InsightExceptions.INSIGHTS_SQLITEINSERTTABLE_EXCEPTION, e);
            }
            
            return Boolean.TRUE;
	}

	/**
	 * Like createDatabase, failures are logged and reported as FALSE instead of being thrown.
	 */
	public Boolean dropTable(String tableName) {

		try {
			InsightSQLiteDDL insightDDL = new InsightSQLiteDDL(this.sqLiteDBProp);
			insightDDL.dropTable(tableName);

		} catch (Exception e) {

			LOGGER.log(Level.SEVERE, "Exception occured while inserting data for finding insights", e);

			return Boolean.FALSE;
		}

		return Boolean.TRUE;
	}

	
	/**
	 * Drops the whole store through the DDL helper and returns FALSE if that fails.
	 */
	public Boolean deleteDatabase() {

		try {
			InsightSQLiteDDL insightDDL = new InsightSQLiteDDL(this.sqLiteDBProp);
			insightDDL.dropDatabase();

		} catch (Exception e) {

			LOGGER.log(Level.SEVERE, "Exception occured while inserting data for finding insights", e);

			return Boolean.FALSE;
		}

		return Boolean.TRUE;
	}
        
        // Records the anonymized query together with the fetched row/column counts and fetch time
        private void logDataStats(RAZData insightData,Dimension[] razDimensions, Measure[] razMeasures, Criteria[] razCriteria,Long time){
        
            // Only row-wise data is measured. Other data types, including null, are not logged at
            // all.
            if (insightData instanceof DataRowWise) {
                DataRowWise data = (DataRowWise) insightData;
                InsightsNarrationEngine insightsNarrationEngine = new InsightsNarrationEngine();
                // The query is logged as anonymized narration text built from the analytics
                // columns, not from the raw values.
                String anonymizedQuery = insightsNarrationEngine.getAnonymizedNarration(razDimensions, razMeasures, razCriteria, sqLiteDBProp);
                String dataArr[][] = data.getData();
                int rows = dataArr.length;
                // The column count is read from the first row, and zero rows gives zero columns so
                // that no index is out of bounds. For example, 5 rows of 3 values logs rows 5 and
                // cols 3.
                int cols = rows > 0 ? dataArr[0].length : 0;
                InsightThreadLocalUtil.logDataStats(anonymizedQuery,rows,cols,time);
            }
            
        }
        
        
        // Rejects row-wise data that has dimensions but fewer than two rows
        private static class DataPreprocessor {
                /**
                 * The casts choose the private overloads at compile time. Null data, or a type
                 * that is neither row-wise nor a result set, returns null.
                 */
                static RAZData preprocessData(InsightMeta insightMeta, RAZData data) throws NLPException {
                        if (data != null) {
                                if (data instanceof DataRowWise) {
                                        return preprocessData(insightMeta, (DataRowWise) data);
                                } else if (data instanceof DataResultSet) {
                                        return preprocessData(insightMeta, (DataResultSet) data);
                                }
                        }
                        return null;
                }
                
                /**
                 * The checks only apply when the meta has at least one dimension. With dimensions,
                 * 0 rows throws no-data and 1 row throws insufficient-data, while 2 or more rows
                 * pass. A meta with only measures passes even with 0 or 1 rows.
                 */
                private static DataRowWise preprocessData(InsightMeta insightMeta, DataRowWise data) throws NLPException {
                        boolean isDimensionPresent = insightMeta.getDimensions().length > 0;
                        if (isDimensionPresent && data.getData().length == 0) {
                            throw new NLPException(InsightExceptions.INSIGHTS_NO_DATA_EXCEPTION, null, "No user data available");
                        }if (isDimensionPresent && data.getData().length == 1) {
                            throw new NLPException(InsightExceptions.INSIGHTS_DATA_INSUFFICIENT_EXCEPTION, null, "insufficient data");
                        }
                        return data;
                }
                
                /**
                 * Result-set data is not inspected and is returned as it is.
                 */
                private static DataResultSet preprocessData(InsightMeta insightMeta, DataResultSet data) throws NLPException {
                        return data;
                }
        }
}
