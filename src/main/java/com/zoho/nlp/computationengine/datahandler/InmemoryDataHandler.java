/*
 * Builds one in-memory SQLite table per request and fills it with provider rows. The call order is
 * createConnection, then getBProperties to wrap the connection, then createTable, then insertData
 * with the same dimensions and measures. Both createTable and insertData place columns as all
 * dimensions first, then all measures. Each column's storage type comes from its role and
 * function, and each cell is converted to that type before binding.
 */
package com.zoho.nlp.computationengine.datahandler;

import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataprocessor.CEDataProcessor;
import com.zoho.nlp.computationengine.dataprocessor.CEInmemoryDataProcessor;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryColumn;
import com.zoho.nlp.computationengine.exception.ComputationEngineExceptions;
import com.zoho.nlp.data.DataRowWise;
import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.exception.NLPException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates the in-memory SQLite database of a computation engine and its tables: one table per
 * meta, one column per dimension and measure (named as QueryColumn.getDBColName gives it), filled
 * with the rows the data provider returned.
 */
public class InmemoryDataHandler {

    /**
     * Each new connection to this URL opens its own private, empty database, so tables live only
     * as long as their connection.
     */
    private static final String INMEMORY_CONN_URL = "jdbc:sqlite::memory:";

    /**
     * A handler for the in-memory processor; null for any other processor.
     */
    public static InmemoryDataHandler getInstance(CEDataProcessor dataProcessor) {
        return dataProcessor instanceof CEInmemoryDataProcessor ? new InmemoryDataHandler() : null;
    }

    /**
     * A new in-memory database with the engine's SQL functions registered.
     */
    public Connection createConnection() throws NLPException {
        Connection connection = null;
        try {
            // Custom functions have to be registered on every new connection, because the
            // generated SQL calls STANDARD_DEVIATION.
            connection = DriverManager.getConnection(INMEMORY_CONN_URL);
            SQLiteUtil.addUserDefinedFunctions(connection);
            return connection;
        } catch (SQLException e) {
            // If registration fails, the half-set-up connection is closed, and any close error is
            // attached to the original one.
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    e.addSuppressed(ex);
                }
            }
            throw new NLPException(ComputationEngineExceptions.SQLITE_DATA_PROCESSING_EXCEPTION, e);
        }
    }

    /**
     * Wraps the connection so the create and insert methods can reach it.
     */
    public DBProperties getBProperties(Connection connection) {
        return new SQLiteDBProperties(connection);
    }

    /**
     * The dbProperties must be SQLite properties, since they are cast to that type. The table name
     * goes straight into the SQL text.
     */
    public void createTable(DBProperties dbProperties, String tableName, Meta meta) throws NLPException {
        StringBuilder ddl = new StringBuilder("create table ").append(tableName).append(" (");
        List<ComputationColumn> columns = getColumns(meta.getDimensions(), meta.getMeasures());
        // A meta with no dimensions and no measures cannot form a table, so it is reported as
        // having no data.
        if (columns.isEmpty()) {
            throw new NLPException(ComputationEngineExceptions.NO_DATA_EXCEPTION);
        }
        for (int i = 0; i < columns.size(); i++) {
            ComputationColumn column = columns.get(i);
            if (i > 0) {
                ddl.append(", ");
            }
            // Column names come from QueryColumn.getDBColName, and the queries look columns up by
            // those same names.
            ddl.append(QueryColumn.getDBColName(column)).append(' ').append(getDataType(column).getSqlType());
        }
        ddl.append(')');
        try (Statement statement = ((SQLiteDBProperties) dbProperties).getConnection().createStatement()) {
            statement.execute(ddl.toString());
        } catch (SQLException e) {
            throw new NLPException(ComputationEngineExceptions.SQLITE_DATA_PROCESSING_EXCEPTION, e);
        }
    }

    /**
     * Inserts the provider's rows; cell j of a row belongs to the j-th dimension, then the
     * measures, as the columns were created. Empty cells are stored as null.
     */
    public void insertData(DBProperties dbProperties, String tableName, ComputationDimension[] dimensions, ComputationMeasure[] measures, RAZData razData) throws NLPException {
        // Only row-wise data is loaded; any other shape, or null rows, leaves the table empty
        // without error.
        if (!(razData instanceof DataRowWise) || ((DataRowWise) razData).getData() == null) {
            return;
        }
        List<ComputationColumn> columns = getColumns(dimensions, measures);
        StringBuilder insert = new StringBuilder("insert into ").append(tableName).append(" values (");
        for (int i = 0; i < columns.size(); i++) {
            // One placeholder per column, e.g. two dimensions and one measure give values (?,?,?).
            insert.append(i > 0 ? ",?" : "?");
        }
        insert.append(')');
        Connection connection = ((SQLiteDBProperties) dbProperties).getConnection();
        try {
            // Auto-commit is turned off so the whole batch commits once, and the caller's setting
            // is saved for the restore below.
            boolean autoCommit = connection.getAutoCommit();
            connection.setAutoCommit(false);
            try (PreparedStatement statement = connection.prepareStatement(insert.toString())) {
                for (String[] row : ((DataRowWise) razData).getData()) {
                    for (int j = 0; j < columns.size(); j++) {
                        // Short rows are padded with nulls; cells past the last column are
                        // ignored.
                        String cell = j < row.length ? row[j] : null;
                        statement.setObject(j + 1, toStoredValue(cell, getDataType(columns.get(j))));
                    }
                    statement.addBatch();
                }
                statement.executeBatch();
                // Runs only if every row in the batch was inserted.
                connection.commit();
            } finally {
                // Restores the saved auto-commit mode whether the insert worked or failed.
                connection.setAutoCommit(autoCommit);
            }
        } catch (SQLException e) {
            throw new NLPException(ComputationEngineExceptions.SQLITE_DATA_PROCESSING_EXCEPTION, e);
        }
    }

    /**
     * Fixes the column order as dimensions then measures; a null array adds nothing.
     */
    private static List<ComputationColumn> getColumns(ComputationDimension[] dimensions, ComputationMeasure[] measures) {
        List<ComputationColumn> columns = new ArrayList<>();
        if (dimensions != null) {
            for (ComputationDimension dimension : dimensions) {
                columns.add(dimension);
            }
        }
        if (measures != null) {
            for (ComputationMeasure measure : measures) {
                columns.add(measure);
            }
        }
        return columns;
    }

    /**
     * Measures hold numbers whatever the column type: counts and sums of whole numbers are big
     * ints, all others doubles.
     */
    private static SQLiteUtil.SQLiteDataType getDataType(ComputationColumn column) {
        if (column instanceof ComputationMeasure) {
            Function function = column.getFunction();
            // Counts are always whole, whatever the column type.
            if (function == Function.COUNT || function == Function.DISTINCT_COUNT) {
                return SQLiteUtil.SQLiteDataType.BIGINT;
            }
            // Sum, max, min and actual keep whole numbers only for whole-number columns. For
            // example, SUM of a NUMBER column is BIGINT, while SUM of a CURRENCY column or any
            // AVERAGE is DOUBLE.
            if ((function == Function.SUM || function == Function.MAXIMUM || function == Function.MINIMUM || function == Function.ACTUAL)
                    && SQLiteUtil.getSQLiteDataType(column.getColumnType()) == SQLiteUtil.SQLiteDataType.BIGINT) {
                return SQLiteUtil.SQLiteDataType.BIGINT;
            }
            return SQLiteUtil.SQLiteDataType.DOUBLE;
        }
        return SQLiteUtil.getSQLiteDataType(column.getColumnType());
    }

    /**
     * Turns a provider's text cell into the value stored for the given storage type.
     */
    private static Object toStoredValue(String cell, SQLiteUtil.SQLiteDataType dataType) {
        // Null, empty and blank cells become SQL null.
        if (cell == null || cell.trim().isEmpty()) {
            return null;
        }
        if (dataType == SQLiteUtil.SQLiteDataType.TEXT) {
            return cell;
        }
        try {
            if (dataType == SQLiteUtil.SQLiteDataType.BIGINT) {
                // Plain whole numbers are kept exact as longs, even beyond the range a double
                // holds exactly.
                try {
                    return Long.parseLong(cell.trim());
                } catch (NumberFormatException notWhole) {
                    // not a plain whole number; parsed as a double below
                }
            }
            double value = Double.parseDouble(cell.trim());
            // A whole value written with a fraction or exponent, such as "12.0" or "1e3", becomes
            // 12 or 1000 for a BIGINT column. "12.5" stays 12.5.
            if (dataType == SQLiteUtil.SQLiteDataType.BIGINT && value == Math.rint(value)) {
                return (long) value;
            }
            return value;
        } catch (NumberFormatException e) {
            // Text that is not a number is stored as the original text.
            return cell;
        }
    }
}
