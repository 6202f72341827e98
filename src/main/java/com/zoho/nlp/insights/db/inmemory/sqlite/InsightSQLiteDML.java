/*
 * Loads insight rows into a SQLite table through prepared, batched inserts on the SQLiteDBProp
 * connection. insertData dispatches on the concrete RAZData type. Row-wise string arrays go
 * through a transactional path that also writes the INSIGHT_FORECASTED_HEADER flag for each row,
 * while result-set data is copied column by column without that flag or explicit transaction
 * control. Both paths map each InsightColumn's ColumnType to a SQLiteDataType to decide how a cell
 * is bound, turning date-time cells into epoch-millis strings shifted by the time zone given at
 * construction unless the column's function is seasonal. The order of the passed column list must
 * match the data's column order.
 */
package com.zoho.nlp.insights.db.inmemory.sqlite;

import com.zoho.nlp.data.DataResultSet;
import com.zoho.nlp.data.DataRowWise;
import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.db.InsightDML;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.threadlocal.InsightThreadLocalUtil;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InsightSQLiteDML extends InsightDML {

    private static final Logger LOGGER = Logger.getLogger(InsightSQLiteDML.class.getName());
    /**
     * Rows are sent to SQLite in executeBatch calls of at most this many rows, bounding how much
     * is queued at once.
     */
    private static final int INSERT_BATCH_SIZE = 1000;
    /**
     * Zone whose offset getModifiedDateTime adds to non-seasonal date-time cells.
     */
    private TimeZone timeZone = null;

    public InsightSQLiteDML( SQLiteDBProp sQLiteDBProp, TimeZone timeZone) {
        super(sQLiteDBProp);
        this.timeZone = timeZone;
    }

    @Override
    public Boolean insertData(String tableName, List<InsightColumn> columns, RAZData insightData) throws NLPException {
        return insertDataUsingStmt(tableName, columns, insightData);
    }  
    
    /**
     * Null data, or a RAZData that is neither DataRowWise nor DataResultSet, inserts nothing and
     * returns false.
     */
    private Boolean insertDataUsingStmt(String tableName, List<InsightColumn> columns, RAZData dbData) throws NLPException {
        if(dbData != null){
            if(dbData instanceof DataRowWise){
                return insertDataUsingStmt(tableName,columns, (DataRowWise)dbData);
            }
            if(dbData instanceof DataResultSet ){
                return insertDataUsingStmt(tableName, columns, (DataResultSet)dbData);
            }
        }
        return false;
    }

    /**
     * Runs all rows of one call in a single transaction. Auto-commit is switched off, batches are
     * executed as they fill, and finally commits when every row went through or rolls back
     * otherwise, then restores the caller's auto-commit setting. SQL errors give false, while
     * failures during commit, rollback or close are rethrown as NLPException.
     */
    private Boolean insertDataUsingStmt(String tableName, List<InsightColumn> columns, DataRowWise dataRowWise) throws NLPException {
        PreparedStatement preparedStatement = null;
        Boolean oldAutoCommit = null;
        boolean inserted = false;
        SQLiteDBProp sqLiteDBProp = (SQLiteDBProp)getDBProp();
        try {
            if (dataRowWise != null) {
        	    // Row i, cell j is bound to columns.get(j), so each row needs at least
        	    // columns.size() cells; extra cells are ignored.
        	    String[][] rowDataArr = dataRowWise.getData();
                // Row indices whose flag column is set to 1; every other row gets 0.
                Set<Integer> forecastedDataIndeces = dataRowWise.getForecastedDataIndeces();
                int colLength = columns.size();
                StringBuilder colBuilder = new StringBuilder( "" );
                int counter = 0;
        	    colBuilder.append( "(" );
                for ( int i = 0; i < columns.size(); i++ ){
                    String colName = columns.get(i).getDBColumnName();
        			colBuilder.append( colName ).append( "," );
                }
                // Example: columns a and b give (a,b,INSIGHT_FORECASTED_HEADER) with values
                // (?,?,?), the last placeholder being index colLength + 1 = 3.
                colBuilder.append("INSIGHT_FORECASTED_HEADER");
                colBuilder.append(")");
                if ( colBuilder.length() > 0 ){
                    // one extra placeholder for the forecasted flag column
                    String emptyValues = getEmptyValuesString( colLength + 1 ); 
                    String insertQuery = "insert into " + tableName + colBuilder.toString() + " values " + emptyValues;
                    // The current setting is saved so that finally can put it back once the
                    // transaction ends.
                    oldAutoCommit = sqLiteDBProp.getConnection().getAutoCommit();
                    sqLiteDBProp.getConnection().setAutoCommit(false);
                	preparedStatement = sqLiteDBProp.getConnection().prepareStatement(insertQuery);
                    for ( int i = 0;i < rowDataArr.length; i++ ) {
                        for (int j = 0; j < columns.size(); j++) {
                            String cellValue = rowDataArr[i][j];
                            InsightColumn dbCol = columns.get(j);
                            ColumnType columnType = dbCol.getColumnType();
                            SQLiteDataType dbDataType = InsightSQLiteUtil.getSQLiteDataType(columnType);
                            // A null cell is bound as SQL NULL whatever the column type.
                            if ( dbCol != null && cellValue != null ) {
                                // For text columns the literal unknown, in any letter case, is
                                // stored as NULL.
                                if (dbDataType == SQLiteDataType.TEXT || dbDataType == SQLiteDataType.VARCHAR_100 ) {
                                    if ( cellValue == null || cellValue.equalsIgnoreCase("unknown") ) {
                                        cellValue = null;
                                    }
                                    preparedStatement.setString( j + 1, cellValue );
                                }
                                else if (dbDataType == SQLiteDataType.DATETIME) {
                                    // Date-time cells must be epoch millis as text, and unknown
                                    // becomes NULL. A non-numeric value throws
                                    // NumberFormatException from getModifiedDateTime, which the
                                    // SQLException handler does not catch, but finally still rolls
                                    // the transaction back because inserted is false.
                                    if(cellValue != null && !cellValue.equalsIgnoreCase("unknown")) {
                                        String modifiedDateTime = cellValue;
                                        // Seasonal date functions keep the raw value; only other
                                        // functions get the time zone shift.
                                        if(!InsightFinderUtil.isSeasonalDateFunction(dbCol.getFunction())){
                                            modifiedDateTime = getModifiedDateTime(cellValue, timeZone);
                                        }
                                        preparedStatement.setString(j + 1, modifiedDateTime);
                                    }
                                    else {
                                        cellValue = null;
                                        preparedStatement.setString(j + 1, cellValue);
                                    }
                                } else {
                                    // Other types are bound as strings too, leaving conversion to
                                    // SQLite's column affinity, again with unknown stored as NULL.
                                    if ( cellValue == null || cellValue.equalsIgnoreCase("unknown") ) {
                                        cellValue = null;
                                    }
                                    preparedStatement.setString( j + 1, cellValue );
                                }
                            } else {
                                preparedStatement.setString( j + 1, null );
                            }
                        }
                        // The flag placeholder sits after the data columns, at index colLength +
                        // 1.
                        if( forecastedDataIndeces.contains(i) ) {
                            preparedStatement.setString(colLength + 1, "1");
                        }
                        else {
                            preparedStatement.setString(colLength + 1, "0");
                        }
                        preparedStatement.addBatch();
        			    // Executes whenever 1000 rows are queued and once more at the last row;
        			    // for 2500 rows that is after rows 1000, 2000 and 2500. An empty array
        			    // queues nothing and runs no batch.
        			    if ( (i + 1) % INSERT_BATCH_SIZE == 0 || (i + 1) == rowDataArr.length ) {
        			      	preparedStatement.executeBatch();
        			    }
                    }
                }
            }
            // Set only after every batch has run, so finally commits exactly when no exception
            // escaped the loop.
            inserted = true;
        } catch (SQLException e) {
            // The error is recorded in the thread-local log as well as the class logger.
            InsightThreadLocalUtil.logError(InsightSQLiteDML.class.getName(), e.toString());                        
            LOGGER.log(Level.SEVERE, "SQlite Error",e);
            try {
                // Rolling back here means nothing from this call is kept, and false is returned.
                sqLiteDBProp.getConnection().rollback();
                sqLiteDBProp.getConnection().setAutoCommit(oldAutoCommit);
            } catch(SQLException ex){
        	    throw new NLPException(InsightExceptions.INSIGHTS_SQLITEINSERTTABLE_EXCEPTION,ex);               
            }
            return false;
        } finally {
            try {
        		// Runs after the catch as well, so a failed insert is rolled back once more here
        		// before auto-commit is restored.
        		if (inserted) {
        		    sqLiteDBProp.getConnection().commit();
        		} else {
        		    sqLiteDBProp.getConnection().rollback();
        		}
        		sqLiteDBProp.getConnection().setAutoCommit(oldAutoCommit);
        	} catch(SQLException ex){
            	throw new NLPException(InsightExceptions.INSIGHTS_SQLITEINSERTTABLE_EXCEPTION,ex);    
            }
        	if(preparedStatement != null) {
                try {
        		    preparedStatement.close();
        	    } catch(SQLException ex){
        	        throw new NLPException(InsightExceptions.INSIGHTS_SQLITEINSERTTABLE_EXCEPTION,ex);
                }
            }
        }
        return true;
    }
    
    /**
     * Copies rows straight from the source ResultSet, reading column j + 1 for columns.get(j), so
     * the query must select columns in the same order. No forecast flag is written, and no
     * rollback is done on an SQLException, which is only logged before false is returned.
     */
    private Boolean insertDataUsingStmt(String tableName, List<InsightColumn> columns, DataResultSet dataResultSet) {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
	        if( dataResultSet != null ) {
                resultSet = dataResultSet.getResultSet();
                SQLiteDBProp sQLiteDBProp = (SQLiteDBProp)getDBProp();
                int colLength = columns.size();
                StringBuilder colBuilder = new StringBuilder( "" );
                int counter = 0;
        	    colBuilder.append( "(" );
                for ( int i = 0; i < columns.size(); i++ ){
                    String colName = columns.get(i).getDBColumnName();
        			colBuilder.append( colName );
                    if ( i != columns.size() - 1 ){
        			  colBuilder.append( "," );
                    }
                }
                colBuilder.append( ")" );
                if ( colBuilder.length() > 0 ){
                    String emptyValueString = getEmptyValuesString( colLength ); 
                    String insertQuery = "insert into " + tableName + colBuilder.toString() + " values " + emptyValueString;
                    preparedStatement = sQLiteDBProp.getConnection().prepareStatement(insertQuery);
                    int i = 0;
                    // i counts the rows read so far, starting at 1 for the first row.
                    while (resultSet.next()) {
                        i++;
                        for ( int j = 0; j < columns.size(); j++ ){
                            String cellValue = resultSet.getString(j + 1);
                            InsightColumn dbCol = columns.get(j);
                            ColumnType columnType = dbCol.getColumnType();
                            SQLiteDataType dbDataType = InsightSQLiteUtil.getSQLiteDataType(columnType);
                            if ( dbCol != null && cellValue != null ) {
                                if ( dbDataType == SQLiteDataType.TEXT || dbDataType == SQLiteDataType.VARCHAR_100 ) {
                                    // Unlike the row-wise path, "unknown" text is kept, not
                                    // stored as NULL.
                                    preparedStatement.setString(j + 1, cellValue);
                                }
                                else if(dbDataType == SQLiteDataType.DATETIME) {
                                    // Same date-time handling as the row-wise path; a non-numeric
                                    // value throws NumberFormatException, which is not caught by
                                    // the SQLException handler.
                                    if(cellValue != null && !cellValue.equalsIgnoreCase("unknown")) {
                                        String modifiedDateTime = cellValue;
                                        if(!InsightFinderUtil.isSeasonalDateFunction(dbCol.getFunction())){
                                            modifiedDateTime = getModifiedDateTime(cellValue, timeZone);
                                        }
                                        preparedStatement.setString(j + 1, modifiedDateTime);
                                    }
                                    else {
                                        cellValue = null;
                                        preparedStatement.setString(j + 1, cellValue);
                                    }
                                }
                                else {
                                    preparedStatement.setString(j + 1, cellValue);
                                }
        			            if ( i % INSERT_BATCH_SIZE == 0 ) {
        			              	preparedStatement.executeBatch();
                                }
                            } else {
                                preparedStatement.setString(j + 1, null);
                            }
                        }
                        // Queues the row once all of its placeholders are bound.
                        preparedStatement.addBatch();
                    }
                    // Sends whatever is still queued after the last row; with no rows this
                    // executes an empty batch.
                    preparedStatement.executeBatch();
                }
            }
    	} catch (SQLException e){
    	    LOGGER.log(Level.SEVERE, "Exception occured while inserting values to table", e);
            return false;
        } finally {
            // The ResultSet taken from dataResultSet is closed here, so the caller cannot read it
            // after this call.
            if(preparedStatement != null || resultSet != null) {
                try {
                    if(resultSet != null) {
                        resultSet.close();
                    }
                    if(preparedStatement != null) {
                        preparedStatement.close();
                    }
                } catch(SQLException ex){
                    LOGGER.log(Level.SEVERE, "Exception occured while closing SQlite connection", ex);
                }
            }
        }
        return true;
    }

    // shifts the epoch millis by the time zone's offset at that instant
    private String getModifiedDateTime(String dateTimeMillis, TimeZone timeZone) {
        // Example: 0 in a zone at UTC+05:30 gets an offset of 19800000 ms and returns 19800000;
        // getOffset accounts for daylight saving at that instant.
        long epoch = Long.parseLong(dateTimeMillis);
        int offsetMillis = timeZone.getOffset(epoch);
        long modifiedDateEpoch = epoch + offsetMillis;
        return String.valueOf(modifiedDateEpoch);
    }

    /**
     * Builds the placeholder list for a prepared insert: 3 gives (?,?,?), 1 gives (?), and 0 gives
     * ().
     */
    private String getEmptyValuesString( int size ) {
        StringBuilder sb = new StringBuilder( "(" );
        for(int i = 0; i < size; i++) {
            sb.append( "?" );
            if ( i != size - 1 ) {
                sb.append( "," );
            }
        }
        sb.append( ")" );
        return sb.toString();
    }

}
