/*
 * Builds and runs SQLite schema statements for insight tables over the connection held by the
 * SQLiteDBProp given at construction. createTable turns dimension and measure columns into a
 * create-table string through getCreateClause, always appending an INSIGHT_FORECASTED_HEADER flag
 * column that the row-wise insert path fills. truncateTable and dropTable send fixed delete or
 * drop statements. Each statement-running method opens its own Statement, closes it in finally,
 * and reports failure by logging and returning false rather than throwing. Database-level creation
 * and dropping are not done here and return false.
 */
package com.zoho.nlp.insights.db.inmemory.sqlite;

import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.InsightDDL;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InsightSQLiteDDL extends InsightDDL {

    private static final Logger LOGGER = Logger.getLogger(InsightSQLiteDDL.class.getName());
    
    /**
     * Only a SQLiteDBProp is accepted, which the getDBProp() casts in the methods below rely on.
     */
    public InsightSQLiteDDL(SQLiteDBProp sQLiteDBProp) {
        super(sQLiteDBProp);
    }
    
    @Override
    public Boolean createDatabase(){
        return false;
    }
    
    @Override
    public Boolean createTable(String tableName, InsightDimension[] dimensions, InsightMeasure[] measures, Boolean dontCreateIfExists) {
        Statement stmt = null;
        try {
            SQLiteDBProp sQLiteDBProp = (SQLiteDBProp) getDBProp();
            String createClause = getCreateClause(tableName, dimensions, measures, dontCreateIfExists);
            if (createClause != null){
                stmt = sQLiteDBProp.getConnection().createStatement();
                stmt.executeUpdate(createClause);
                return true;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while creating a table", e);
        } finally {
            if(stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    LOGGER.log(Level.SEVERE, "Exception occured while closing SQlite connection", ex);
                }
            }
        }
        return false;
    }
    
    @Override
    public Boolean truncateTable(String tableName) {
        Statement stmt = null;
        try {
            SQLiteDBProp sQLiteDBProp = (SQLiteDBProp) getDBProp();
            // SQLite has no TRUNCATE statement, so a delete without a where clause is used, which
            // removes every row but keeps the table.
            String truncateClause = getTruncateClause(tableName);
            if (truncateClause != null){
                stmt = sQLiteDBProp.getConnection().createStatement();
                stmt.executeUpdate(truncateClause);
                return true;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while truncating a table", e);
        } finally {
            if(stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    LOGGER.log(Level.SEVERE, "Exception occured while closing SQlite connection", ex);
                }
            }
        }
        return false;
    }
    
    @Override
    public Boolean dropTable(String tableName) {
        Statement stmt = null;
        try {
            SQLiteDBProp sQLiteDBProp = (SQLiteDBProp) getDBProp();
            if ( tableName != null ){
                String dropQuery = "drop table " + tableName;
                stmt = sQLiteDBProp.getConnection().createStatement();
                stmt.executeUpdate(dropQuery);
                return true;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while dropping a table", e);
        } finally {
            if(stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    LOGGER.log(Level.SEVERE, "Exception occured while closing SQlite connection", ex);
                }
            }
        }
        return false;
    }
    
    /**
     * Columns are emitted in order: all dimensions, then all measures, then the forecast flag
     * column. Null arrays are skipped, so two nulls still yield a table with only the flag column.
     * Example: if region maps to VARCHAR_100 and sales to DOUBLE, with table T and
     * dontCreateIfExists true, the result is create table if not exists T ('region' varchar(100) ,
     * 'sales' double , 'INSIGHT_FORECASTED_HEADER' tinyint(1)).
     */
    private static String getCreateClause(String table, InsightDimension[] dimensions, InsightMeasure[] measures, Boolean dontCreateIfExists) {
        StringBuilder createClauseBuilder = new StringBuilder("");
        StringBuilder colBuilder = new StringBuilder("");
        List<InsightColumn> columns = new ArrayList<InsightColumn>();
        if(dimensions != null) {
            columns.addAll(Arrays.asList(dimensions));
        }
        if(measures != null) {
            columns.addAll(Arrays.asList(measures));
        }
        for(int i = 0; i < columns.size(); i++){
            InsightColumn column = columns.get(i);
            String colName = column.getDBColumnName();
            ColumnType columnType = column.getColumnType();
            SQLiteDataType dataType = InsightSQLiteUtil.getSQLiteDataType(columnType);
            Boolean isPrimaryKey = false;
            Boolean nullValueAllowed = true;
            Boolean uniqueValue = false;
            // A column without a database name aborts the whole clause, so createTable executes
            // nothing and returns false.
            if ( colName == null ){
                return null;
            }
            colBuilder.append("'");
  		    colBuilder.append(colName);
            colBuilder.append("'");
            colBuilder.append(" ");
            colBuilder.append(getSQLiteDataType(dataType));
            colBuilder.append(" ");
            if ( isPrimaryKey ){
                colBuilder.append("primary key");
                colBuilder.append(" ");
            }
            if ( !nullValueAllowed ){
                colBuilder.append("not null");
                colBuilder.append(" ");
            }
            if( uniqueValue ){
                colBuilder.append("unique");
                colBuilder.append(" ");
            }
            // Every column ends with a comma, which is valid only because the forecast flag column
            // is always appended after the loop.
            colBuilder.append(",");
            colBuilder.append(" ");
        }
        colBuilder.append("'").append("INSIGHT_FORECASTED_HEADER").append("'").append(" ").append("tinyint(1)");
        if ( colBuilder.length() > 0 ){
            // Boolean.TRUE.equals treats a null flag as false, giving a plain create table that
            // fails if the table already exists.
            createClauseBuilder.append(Boolean.TRUE.equals(dontCreateIfExists) ? "create table if not exists " : "create table ");
            createClauseBuilder.append(table);
            createClauseBuilder.append(" (");
            createClauseBuilder.append(colBuilder.toString());
            createClauseBuilder.append(")");
            return createClauseBuilder.toString();
        }
        return null;
    }
    
    /**
     * Null and any unlisted value fall back to varchar(100). SQLite derives storage affinity from
     * the type name, so BIG_INT_20 written as big int still gets integer affinity.
     */
    private static String getSQLiteDataType(SQLiteDataType dataType) {
        if(dataType != null) {
            switch (dataType) {
                case VARCHAR_100:
                    return "varchar(100)";
                case TEXT:
                    return "text";
                case TINY_INT_1:
                    return "tinyint(1)";
                case BIG_INT_20:
                    return "big int";
                case DOUBLE:
                    return "double";
                case DATETIME:
                    return "datetime";
                default:
                    return "varchar(100)";
            }
        }
        return "varchar(100)";
    }

    public String getTruncateClause(String tableName) {
       return "delete from " + tableName;
    }

    @Override
    public Boolean dropDatabase() {
        return false;
    }
    
}
