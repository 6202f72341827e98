/*
 * Loads analytics data into an in-memory SQLite store so that insights can be found in it, and
 * manages that store's database and table. Each public method builds a fresh SQLite DDL or DML
 * helper from the one SQLiteDBProp held by the instance. insertData fetches rows from the
 * analytics data provider and preprocesses them. It checks whether there is only a single data
 * point, and may re-fetch with a finer date function before inserting the rows. It uses the same
 * fixed table name as createTable. Data problems blacklist the meta instead of failing the call,
 * and fetch and insert times are recorded in thread-local logs.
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
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.InsightUtil;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteDDL;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteDML;
import com.zoho.nlp.insights.db.inmemory.sqlite.SQLiteDBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.group.InsightPriority;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.insights.threadlocal.InsightThreadLocalUtil;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InsightDataAPI {
	/**
	 * Connection properties shared by every helper this class creates; set once in the
	 * constructor.
	 */
	private SQLiteDBProp sqLiteDBProp;
	private static final Logger LOGGER = java.util.logging.Logger.getLogger(InsightDataAPI.class.getName());
	
	public InsightDataAPI(SQLiteDBProp sqLiteDBProp) {
		
		this.sqLiteDBProp = sqLiteDBProp;
	}

	/**
	 * Failures are logged at SEVERE and reported as FALSE rather than thrown.
	 */
	public Boolean createDatabase() {

		try {
			InsightSQLiteDDL insightDDL = new InsightSQLiteDDL(sqLiteDBProp);
			insightDDL.createDatabase();
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while creating the database",e);
			return Boolean.FALSE;
		}
		
		return Boolean.TRUE;
	}

	/**
	 * Parent table will be created
	 * @param insightParentMeta
	 * @throws NLPException 
	 */
	public Boolean createTable(InsightMeta insightParentMeta) throws NLPException {
		
		try {
			
			InsightSQLiteDDL insightDDL = new InsightSQLiteDDL(sqLiteDBProp);
			
			//Parent Meta Table Creation
			InsightDimension[] insightParentDims = insightParentMeta.getDimensions();
			InsightMeasure[] insightParentMeas = insightParentMeta.getMeasures();
			
			// Fixed literal that insertData also uses, so both methods address the same table.
			String parentTableName = "INSIGHTS_SQLITE_TABLE_NAME";
			
			if(parentTableName != null) {
				// The final TRUE marks this as the parent table for the DDL helper.
				insightDDL.createTable(parentTableName, insightParentDims, insightParentMeas, Boolean.TRUE);
			}
			
		}
		catch (Exception e) {
			// Any failure, including a null meta, reaches callers only as an NLPException with the
			// create-table code.
			throw new NLPException(InsightExceptions.INSIGHTS_SQLITECREATETABLE_EXCEPTION, e);
		}
		return Boolean.TRUE;
	}

	/**
	 * Parent table will be populated
	 * @param insightParentMeta
	 * @param dbDetails
	 * @param insightConfiguration
	 * @param nlpServiceContext 
	 * @throws NLPException
	 */
	public Boolean insertData(InsightMeta insightParentMeta, DBDetails dbDetails, InsightsOverallConfiguration insightConfiguration, Object nlpServiceContext) throws NLPException{
		try {
			
			// Per-call timing accumulators; the total fetch and insert times are pushed to the
			// thread-local log at the end.
			Long parentQueryInsertTime = 0L;
			Long formulaQueryInsertTime = 0L;
			Long dataFetchTime = 0L;
			
			// The configured time zone is handed to the DML helper for the insert.
			TimeZone timeZone = insightConfiguration.getTimeZone();
			
			InsightSQLiteDML insightSQLiteDML = new InsightSQLiteDML(sqLiteDBProp, timeZone);
			
			//Get data and insert in parent table
			InsightDimension[] parentDimensions = insightParentMeta.getDimensions();
			InsightMeasure[] parentMeasures = insightParentMeta.getMeasures();
			InsightCriteria[] parentCriteria = insightParentMeta.getCriteria();
			
			// Insight columns are translated into the analytics layer's own dimension, measure and
			// criteria types, resolved against dbDetails.
			Dimension[] razDimensions = InsightColumnUtil.getRAZDimensions(parentDimensions, dbDetails);
			Measure[] razMeasures = InsightColumnUtil.getRAZMeasures(parentMeasures, dbDetails);
			Criteria[] razCriteria = InsightColumnUtil.getRAZCriteria(parentCriteria, dbDetails);
			
			String parentTableName = "INSIGHTS_SQLITE_TABLE_NAME";

			Long start = 0l, end = 0l;
			RAZData insightParentData = null;
			
			// When no provider is available, insightParentData stays null and control falls to the
			// no-data branch below.
			AnalyticsDataProvider razDataProvider = AnalyticsDataProviderFactory.getRAZDataProvider();
			if(razDataProvider != null) {
				start = System.currentTimeMillis();
				insightParentData = razDataProvider.getData(razDimensions, razMeasures, razCriteria, dbDetails, nlpServiceContext);
				end = System.currentTimeMillis();
				// Stats are logged only for the first fetch; a later re-fetch is not logged here.
				logDataStats(insightParentData, razDimensions, razMeasures, razCriteria,end - start);
				dataFetchTime = dataFetchTime + (end - start);
			}
			

			List<InsightColumn> parentColumns = InsightUtil.getColumns(parentDimensions, parentMeasures);
			if(parentTableName != null && insightParentData != null) {
				//Data Preprocessing
				try {
					// Throws NLPException when the meta has dimensions but zero rows were
					// returned, which the catch below turns into a blacklist.
					insightParentData = DataPreprocessor.preprocessData(insightParentMeta, insightParentData);
					if(insightParentData instanceof DataRowWise) {
						// Exactly one row counts as a single data point: 1 row gives true and 5
						// rows give false; for non-row-wise data the flag keeps its earlier value.
						boolean isSingleDataPoint = ((DataRowWise)insightParentData).getData().length == 1;
						insightConfiguration.setSingleDataPoint(isSingleDataPoint);
					}
					List<InsightDimension> newInsightDimensions = new ArrayList<>();
					// One row with no dimension to split it by cannot yield insights, so it is
					// rejected outright.
					if (insightConfiguration.isSingleDataPoint() && parentDimensions.length == 0) {
						throw new NLPException(InsightExceptions.INSIGHTS_DATA_INSUFFICIENT_EXCEPTION, null, "insufficient data");
					}
					boolean addSingleDataPoint = false;
					// Scans dimensions in order; under LOW priority a non-date dimension met
					// before any usable date dimension aborts with insufficient data.
					if (insightConfiguration.isSingleDataPoint()) {
						for (InsightDimension dateDim: parentDimensions) {
							newInsightDimensions.addAll(Arrays.asList(parentDimensions));
							if (dateDim.getColumnType() == ColumnType.DATE) {
								// The finer date function is derived only from the first
								// criterion's type; with no criteria there is none, and the date
								// dimension is left as is.
								Function descendantDateFunction = parentCriteria.length > 0 ? InsightFinderUtil.getDescendantDateFunction(parentCriteria[0].getCriteriaType()) : null;
								if (descendantDateFunction != null) {
									newInsightDimensions.remove(dateDim);
									// dateDim is the same object held in parentDimensions, so this
									// change is also seen by the recomputation of razDimensions
									// below.
									dateDim.setFunction(descendantDateFunction);
									newInsightDimensions.add(dateDim);
									addSingleDataPoint = true;
									break;
								}
							} else if (dateDim.getColumnType() != ColumnType.DATE && insightConfiguration.getInsightPriority() == InsightPriority.LOW) {
								throw new NLPException(InsightExceptions.INSIGHTS_DATA_INSUFFICIENT_EXCEPTION, null, "insufficient data");
							}
						}
					} 
					if (addSingleDataPoint) {
						InsightMeta newParentMeta = new InsightMeta();
						newParentMeta.setDimensions(newInsightDimensions.toArray(new InsightDimension[newInsightDimensions.size()]));
						newParentMeta.getDimensions();
						// Recomputed from parentDimensions, which now carry the finer date
						// function, so the re-fetch returns more granular rows.
						razDimensions = InsightColumnUtil.getRAZDimensions(parentDimensions, dbDetails);
						// This re-fetched data is inserted directly, without going through the
						// preprocessor or stats logging.
						insightParentData = razDataProvider.getData(razDimensions, razMeasures, razCriteria, dbDetails, nlpServiceContext); 
						parentColumns = InsightUtil.getColumns(parentDimensions, parentMeasures);
					}
					// Only the insert itself is timed as parent insert time.
					start = System.currentTimeMillis();
					insightSQLiteDML.insertData(parentTableName, parentColumns, insightParentData);
					end = System.currentTimeMillis();
					parentQueryInsertTime = end - start;
				} catch (NLPException dataPreprocessException) {
					LOGGER.log(Level.WARNING, null, dataPreprocessException);
					dataPreprocessException.AddAdditionalMessage("INSIGHTS_SQLITE_TABLE_NAME");
					InsightThreadLocalUtil.logError(InsightDataAPI.class.getName(), dataPreprocessException.getMessage());
					insightParentMeta.blackListMeta();
				}
			} else {
					// No data, whether from no provider or from a null fetch result, blacklists
					// the meta and logs without throwing.
					insightParentMeta.blackListMeta();
					NLPException exception = new NLPException(InsightExceptions.INSIGHTS_NO_DATA_EXCEPTION);
					InsightThreadLocalUtil.logError(InsightDataAPI.class.getName(), exception.getMessage());	
					LOGGER.log(Level.SEVERE, "no user data", exception);
			}
			
			// Times are recorded even when the meta was blacklisted; the fetch time is 0 if no
			// provider was present.
			InsightThreadLocalUtil.addModuleWiseTimeLog("FETCH_DATA", dataFetchTime);
			InsightThreadLocalUtil.addModuleWiseTimeLog("INSERT_TABLE", parentQueryInsertTime + formulaQueryInsertTime);
			
		}catch(NLPException ne) {
			// Rethrown unchanged, so NLPExceptions are not wrapped a second time by the generic
			// handler below.
			throw ne;
		}		
		catch(Exception e) {
			throw new NLPException(InsightExceptions.INSIGHTS_SQLITEINSERTTABLE_EXCEPTION, e);
		}
		
		return Boolean.TRUE;
	}

	/**
	 * Like the other DDL wrappers, this logs failures and returns FALSE instead of throwing.
	 */
	public Boolean dropTable(String tableName) {
		try {
			InsightSQLiteDDL insightDDL = new InsightSQLiteDDL(sqLiteDBProp);
			insightDDL.dropTable(tableName);
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while inserting data for finding insights",e);
			return Boolean.FALSE;
		}
		
		return Boolean.TRUE;
	}

	/**
	 * Drop the database
	 */
	public Boolean deleteDatabase() {

		try {
			InsightSQLiteDDL insightDDL = new InsightSQLiteDDL(sqLiteDBProp);
			insightDDL.dropDatabase();
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while inserting data for finding insights",e);
			return Boolean.FALSE;
		}
		
		return Boolean.TRUE;
	}
	
	/**
	 * Records an anonymized narration of the query along with the result size; for example, 5 rows
	 * of 3 values gives rows=5 and cols=3.
	 */
	private void logDataStats(RAZData insightData, Dimension[] razDimensions, Measure[] razMeasures, Criteria[] razCriteria, Long time) {
		if(insightData instanceof DataRowWise) {
			DataRowWise data = (DataRowWise) insightData;
			InsightsNarrationEngine insightsNarrationEngine = new InsightsNarrationEngine();
			String anonymizedQuery = insightsNarrationEngine.getAnonymizedNarration(razDimensions, razMeasures, razCriteria, sqLiteDBProp);
			String[][] dataArr = data.getData();
			int rows = dataArr.length;
			// Column count comes from the first row, and is 0 when there are no rows, which avoids
			// indexing an empty array.
			int cols = rows > 0 ? dataArr[0].length : 0;
			InsightThreadLocalUtil.logDataStats(anonymizedQuery, rows, cols, time);
		}
	}
	
	/**
	 * Dispatches on the runtime data type; null data, or any type other than the two handled,
	 * yields null.
	 */
	private static class DataPreprocessor {
		static RAZData preprocessData(InsightMeta insightMeta, RAZData data) throws NLPException {
			if(data != null) {
				if(data instanceof DataRowWise) {
					return preprocessData(insightMeta, (DataRowWise)data);
				} else if (data instanceof DataResultSet) {
					return preprocessData(insightMeta, (DataResultSet)data);
				}
			}
			return null;
		}
		
		private static DataRowWise preprocessData(InsightMeta insightMeta, DataRowWise data) throws NLPException {
			// Empty results are tolerated only when the meta has no dimensions.
			boolean isDimensionPresent = insightMeta.getDimensions().length > 0;
			if(isDimensionPresent && data.getData().length == 0) {
				throw new NLPException(InsightExceptions.INSIGHTS_NO_DATA_EXCEPTION,null, "No user data available");
			}
			return data;
		}
		
		private static DataResultSet preprocessData(InsightMeta insightMeta, DataResultSet data) throws NLPException {
			// Result-set data passes through unchanged.
			return data;
		}
	}
}
