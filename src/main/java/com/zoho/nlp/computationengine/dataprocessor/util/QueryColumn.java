package com.zoho.nlp.computationengine.dataprocessor.util;

import com.zoho.nlp.computationengine.data.ColumnType;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.Function;

import java.util.Arrays;
import java.util.Objects;

/**
 * A computation column with the SQL functions applied to it in a query, innermost first (e.g. a
 * date column grouped by ABS_MONTH). The DB column name identifies the column in the in-memory
 * table; the alias also names the functions, so one column can be selected under several
 * functions in one query.
 */
public class QueryColumn {

    private final ComputationColumn computationColumn;
    private final QueryFunction[] sqlFunctions;

    public QueryColumn(ComputationColumn computationColumn, QueryFunction sqlFunction) {
        this(computationColumn, new QueryFunction[] {sqlFunction});
    }

    public QueryColumn(ComputationColumn computationColumn, QueryFunction[] sqlFunctions) {
        this.computationColumn = computationColumn;
        this.sqlFunctions = sqlFunctions;
    }

    public ComputationColumn getComputationColumn() {
        return computationColumn;
    }

    public ColumnType getColumnType() {
        return computationColumn.getColumnType();
    }

    /**
     * The function of the underlying column, not the SQL functions of this query column.
     */
    public Function getFunction() {
        return computationColumn.getFunction();
    }

    public QueryFunction[] getSQLFunction() {
        return sqlFunctions;
    }

    /**
     * Name of the column in the in-memory table, e.g. C_12_SUM for the sum of column 12.
     */
    public String getDBColName() {
        return getDBColName(computationColumn);
    }

    public static String getDBColName(ComputationColumn column) {
        StringBuilder name = new StringBuilder("C_").append(column.getColumnID()).append('_').append(column.getFunction());
        if (column instanceof ComputationMeasure && ((ComputationMeasure) column).getWindowFunction() != null) {
            name.append('_').append(((ComputationMeasure) column).getWindowFunction().getWindowFunctionType());
        }
        return name.toString();
    }

    /**
     * The DB column name followed by the SQL functions, e.g. C_5_FULLDATE_ABS_MONTH.
     */
    public String getDBAliasColName() {
        return getDBAliasColName(getDBColName(), sqlFunctions);
    }

    /**
     * The column name followed by the SQL functions (insight query columns name their results
     * the same way).
     */
    public static String getDBAliasColName(String dbColName, QueryFunction[] sqlFunctions) {
        StringBuilder alias = new StringBuilder(dbColName);
        if (sqlFunctions != null) {
            for (QueryFunction sqlFunction : sqlFunctions) {
                alias.append('_').append(sqlFunction);
            }
        }
        return alias.toString();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        QueryColumn queryColumn = (QueryColumn) object;
        return Objects.equals(computationColumn, queryColumn.computationColumn) && Arrays.equals(sqlFunctions, queryColumn.sqlFunctions);
    }

    @Override
    public int hashCode() {
        return 31 * Objects.hashCode(computationColumn) + Arrays.hashCode(sqlFunctions);
    }

    @Override
    public String toString() {
        return getDBAliasColName();
    }
}
