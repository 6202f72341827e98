package com.zoho.nlp.computationengine.datahandler;

import com.zoho.nlp.computationengine.configuration.AbsWeekOperation;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.InmemoryDataProcessorConfig;
import com.zoho.nlp.computationengine.configuration.WeekConfiguration;
import com.zoho.nlp.computationengine.data.ColumnType;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.computationengine.dataprocessor.util.CellInfo;
import com.zoho.nlp.computationengine.dataprocessor.util.FilterColumn;
import com.zoho.nlp.computationengine.dataprocessor.util.FilterType;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryColumn;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.genericnumber.GenericLong;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.db.inmemory.sqlite.function.StandardDeviation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the SQL pieces the SQLite data processor runs over the in-memory tables, binds filter
 * values and reads cells back.
 * <p>
 * Dates are stored as epoch milliseconds. A date function turns a date into its period: the
 * absolute periods (YEAR, ABS_QUARTER, ABS_MONTH, ABS_WEEK, DATE) give the first millisecond of
 * the period, or, when dates are formatted, a key such as 2024 (YEAR), 20242 (ABS_QUARTER), 202403
 * (ABS_MONTH), 20240305 (DATE), 20240305143000 (DATE_TIME); the seasonal ones (QUARTER, MONTH, WEEK, DAY, HOUR, MINUTE,
 * SECOND, WEEKDAY) give their number. Periods are taken in the time zone of the request (its
 * offset now).
 */
public class SQLiteUtil {

    private static final Logger LOGGER = Logger.getLogger(SQLiteUtil.class.getName());

    private static final Map<Function, QueryFunction> FUNCTION_VS_SQL_FUNCTION = new EnumMap<>(Function.class);

    static {
        FUNCTION_VS_SQL_FUNCTION.put(Function.SUM, QueryFunction.SUM);
        FUNCTION_VS_SQL_FUNCTION.put(Function.MAXIMUM, QueryFunction.MAX);
        FUNCTION_VS_SQL_FUNCTION.put(Function.MINIMUM, QueryFunction.MIN);
        FUNCTION_VS_SQL_FUNCTION.put(Function.AVERAGE, QueryFunction.AVG);
        FUNCTION_VS_SQL_FUNCTION.put(Function.COUNT, QueryFunction.COUNT);
        FUNCTION_VS_SQL_FUNCTION.put(Function.DISTINCT_COUNT, QueryFunction.DISTINCT_COUNT);
        FUNCTION_VS_SQL_FUNCTION.put(Function.STANDARD_DEVIATION, QueryFunction.STANDARD_DEVIATION);
        FUNCTION_VS_SQL_FUNCTION.put(Function.VARIANCE, QueryFunction.VARIANCE);
        FUNCTION_VS_SQL_FUNCTION.put(Function.MEDIAN, QueryFunction.MEDIAN);
        FUNCTION_VS_SQL_FUNCTION.put(Function.MODE, QueryFunction.MODE);
        FUNCTION_VS_SQL_FUNCTION.put(Function.PERCENTILE, QueryFunction.PERCENTILE);
        FUNCTION_VS_SQL_FUNCTION.put(Function.FORMULA, QueryFunction.FORMULA);
        FUNCTION_VS_SQL_FUNCTION.put(Function.ACTUAL, QueryFunction.ACTUAL);
        FUNCTION_VS_SQL_FUNCTION.put(Function.YEAR, QueryFunction.YEAR);
        FUNCTION_VS_SQL_FUNCTION.put(Function.ABS_QUARTER, QueryFunction.ABS_QUARTER);
        FUNCTION_VS_SQL_FUNCTION.put(Function.QUARTER, QueryFunction.QUARTER);
        FUNCTION_VS_SQL_FUNCTION.put(Function.ABS_MONTH, QueryFunction.ABS_MONTH);
        FUNCTION_VS_SQL_FUNCTION.put(Function.MONTH, QueryFunction.MONTH);
        FUNCTION_VS_SQL_FUNCTION.put(Function.ABS_WEEK, QueryFunction.ABS_WEEK);
        FUNCTION_VS_SQL_FUNCTION.put(Function.WEEK, QueryFunction.WEEK);
        FUNCTION_VS_SQL_FUNCTION.put(Function.FULLDATE, QueryFunction.DATE);
        FUNCTION_VS_SQL_FUNCTION.put(Function.DATE_TIME, QueryFunction.DATE_TIME);
        FUNCTION_VS_SQL_FUNCTION.put(Function.DAY, QueryFunction.DAY);
        FUNCTION_VS_SQL_FUNCTION.put(Function.HOUR, QueryFunction.HOUR);
        FUNCTION_VS_SQL_FUNCTION.put(Function.MINUTE, QueryFunction.MINUTE);
        FUNCTION_VS_SQL_FUNCTION.put(Function.SECOND, QueryFunction.SECOND);
        FUNCTION_VS_SQL_FUNCTION.put(Function.WEEKDAY, QueryFunction.WEEKDAY);
    }

    public static String getSelectClause() {
        return "select";
    }

    public static String getWithClause() {
        return "with";
    }

    public static String getTableClause(String tableName) {
        return "from " + tableName;
    }

    public static String getOrderByClause(Integer columnIndex) {
        return columnIndex == null ? null : "order by " + columnIndex;
    }

    public static String getOrderByClause(String columnName) {
        return "order by " + columnName;
    }

    /**
     * "desc" for DESCENDING, "asc" otherwise.
     */
    public static String getSortClause(Sort sort) {
        return sort == Sort.DESCENDING ? "desc" : "asc";
    }

    public static String getLimitClause(Integer limit) {
        return "limit " + limit;
    }

    /**
     * Value lagValue rows earlier in the order of the dimension.
     */
    public static String getLagClause(Integer lagValue, String measureColumn, String orderColumn) {
        return "lag(" + measureColumn + "," + lagValue + ") over (order by " + orderColumn + ")";
    }

    public static String getLagOverSumClause(Integer lagValue, String measureColumn, String orderColumn) {
        return "lag(sum(" + measureColumn + ")," + lagValue + ") over (order by " + orderColumn + ")";
    }

    public static String getPartitionedLagOverSumClause(Integer lagValue, String measureColumn, String partitionColumn, String orderColumn) {
        return "lag(sum(" + measureColumn + ")," + lagValue + ") over (partition by " + partitionColumn + " order by " + orderColumn + ")";
    }

    public static String getAggFunOnColWithDispName(String columnName, String aliasName, QueryFunction function) {
        return applyFunction(function, columnName, null, false) + " as " + aliasName;
    }

    /**
     * Alias to query column, in the given order.
     */
    public static Map<String, QueryColumn> getDispColVSQueryCol(QueryColumn[] queryColumns) {
        Map<String, QueryColumn> dispColVSQueryCol = new LinkedHashMap<>();
        for (QueryColumn queryColumn : queryColumns) {
            dispColVSQueryCol.put(queryColumn.getDBAliasColName(), queryColumn);
        }
        return dispColVSQueryCol;
    }

    /**
     * Table column name to query column, in the given order.
     */
    public static Map<String, QueryColumn> getDBColVSQueryCol(QueryColumn[] queryColumns) {
        Map<String, QueryColumn> dbColVSQueryCol = new LinkedHashMap<>();
        for (QueryColumn queryColumn : queryColumns) {
            dbColVSQueryCol.put(queryColumn.getDBColName(), queryColumn);
        }
        return dbColVSQueryCol;
    }

    /**
     * The select list "expression as alias, ...". Null when there are no columns.
     */
    public static String getDispColVSActualCol(QueryColumn[] queryColumns, InmemoryDataProcessorConfig dataProcessorConfig) {
        if (queryColumns == null || queryColumns.length == 0) {
            return null;
        }
        StringBuilder clause = new StringBuilder();
        for (QueryColumn queryColumn : queryColumns) {
            if (clause.length() > 0) {
                clause.append(", ");
            }
            clause.append(getSelectColClause(queryColumn, dataProcessorConfig));
        }
        return clause.toString();
    }

    /**
     * "expression as alias" of one column. Date periods are formatted keys when the configuration
     * asks for formatted dates, milliseconds otherwise.
     */
    public static String getSelectColClause(QueryColumn queryColumn, InmemoryDataProcessorConfig dataProcessorConfig) {
        CEConfiguration configuration = dataProcessorConfig != null ? dataProcessorConfig.getcNEngineConfiguration() : null;
        boolean formatDate = dataProcessorConfig != null && dataProcessorConfig.isFormatDateColumn();
        return getColPhrase(queryColumn.getSQLFunction(), queryColumn.getDBColName(), configuration, formatDate) + " as " + queryColumn.getDBAliasColName();
    }

    /**
     * The column under its functions with date periods as formatted keys, e.g. 202403 for
     * ABS_MONTH.
     */
    public static String getColFunPhrase(QueryFunction[] functions, String columnName, CEConfiguration configuration) {
        return getColPhrase(functions, columnName, configuration, true);
    }

    private static String getColPhrase(QueryFunction[] functions, String columnName, CEConfiguration configuration, boolean formatDate) {
        String phrase = columnName;
        if (functions != null) {
            for (QueryFunction function : functions) {
                phrase = applyFunction(function, phrase, configuration, formatDate);
            }
        }
        return phrase;
    }

    private static String applyFunction(QueryFunction function, String expr, CEConfiguration configuration, boolean formatDate) {
        if (function == null) {
            return expr;
        }
        switch (function) {
            case YEAR:
            case ABS_QUARTER:
            case QUARTER:
            case ABS_MONTH:
            case MONTH:
            case ABS_WEEK:
            case WEEK:
            case DATE:
            case DATE_TIME:
            case DAY:
            case HOUR:
            case MINUTE:
            case SECOND:
            case WEEKDAY:
                return getDatePhrase(function, expr, configuration, formatDate);
            default:
                return getAggPhrase(function, expr);
        }
    }

    /**
     * The expression under an aggregate (or distinct); the insight tables' queries write them the
     * same way.
     */
    public static String getAggPhrase(QueryFunction function, String expr) {
        switch (function) {
            case SUM:
                return "sum(" + expr + ")";
            case AVG:
            case MEAN:
                return "avg(" + expr + ")";
            case MIN:
                return "min(" + expr + ")";
            case MAX:
                return "max(" + expr + ")";
            case COUNT:
                return "count(" + expr + ")";
            case DISTINCT_COUNT:
                return "count(distinct " + expr + ")";
            case DISTINCT:
                return "distinct " + expr;
            case STANDARD_DEVIATION:
                return "STANDARD_DEVIATION(" + expr + ")";
            case VARIANCE:
                return "(STANDARD_DEVIATION(" + expr + ")*STANDARD_DEVIATION(" + expr + "))";
            default:
                // ACTUAL, and functions SQLite has no aggregate for (MEDIAN, MODE, PERCENTILE,
                // FORMULA), keep the stored value.
                return expr;
        }
    }

    private static String getDatePhrase(QueryFunction function, String expr, CEConfiguration configuration, boolean formatDate) {
        return getDatePhrase(function, expr, getOffsetSeconds(configuration), getFirstWeekday(configuration), formatDate);
    }

    /**
     * The date function over epoch milliseconds read offset seconds later (0 for dates already
     * shifted to the request's time zone), weeks starting on firstWeekday (SQLite number, 0
     * Sunday); absolute periods as keys when formatDate, else as their first millisecond.
     */
    public static String getDatePhrase(QueryFunction function, String expr, long offset, int firstWeekday, boolean formatDate) {
        String time = "(" + expr + ")/1000" + (offset != 0 ? " + " + offset : "") + ", 'unixepoch'";
        String month = "cast(strftime('%m', " + time + ") as integer)";
        switch (function) {
            case YEAR:
                return formatDate ? "cast(strftime('%Y', " + time + ") as integer)" : toMillis("datetime(" + time + ", 'start of year')", offset);
            case ABS_QUARTER:
                return formatDate ? "(cast(strftime('%Y', " + time + ") as integer)*10 + (" + month + "+2)/3)"
                        : toMillis("datetime(" + time + ", 'start of month', '-'||((" + month + "-1)%3)||' months')", offset);
            case QUARTER:
                return "((" + month + "+2)/3)";
            case ABS_MONTH:
                return formatDate ? "cast(strftime('%Y%m', " + time + ") as integer)" : toMillis("datetime(" + time + ", 'start of month')", offset);
            case MONTH:
                return month;
            case ABS_WEEK:
                // The formatted week key needs the week rules in Java, so SQL gives the week start.
                return toMillis("datetime(" + time + ", 'start of day', '-6 days', 'weekday " + firstWeekday + "')", offset);
            case WEEK:
                return "cast(strftime('%W', " + time + ") as integer)";
            case DATE:
                return formatDate ? "cast(strftime('%Y%m%d', " + time + ") as integer)" : toMillis("datetime(" + time + ", 'start of day')", offset);
            case DATE_TIME:
                return formatDate ? "cast(strftime('%Y%m%d%H%M%S', " + time + ") as integer)" : expr;
            case DAY:
                return "cast(strftime('%d', " + time + ") as integer)";
            case HOUR:
                return "cast(strftime('%H', " + time + ") as integer)";
            case MINUTE:
                return "cast(strftime('%M', " + time + ") as integer)";
            case SECOND:
                return "cast(strftime('%S', " + time + ") as integer)";
            default:
                // WEEKDAY: 1 for Sunday to 7 for Saturday, as java.util.Calendar counts.
                return "(cast(strftime('%w', " + time + ") as integer)+1)";
        }
    }

    private static String toMillis(String localDateTime, long offset) {
        if (offset == 0) {
            return "(cast(strftime('%s', " + localDateTime + ") as integer)*1000)";
        }
        return "((cast(strftime('%s', " + localDateTime + ") as integer) - " + offset + ")*1000)";
    }

    private static long getOffsetSeconds(CEConfiguration configuration) {
        TimeZone timeZone = configuration != null && configuration.getTimeZone() != null ? configuration.getTimeZone() : TimeZone.getDefault();
        return timeZone.getOffset(System.currentTimeMillis()) / 1000L;
    }

    /**
     * SQLite weekday number (0 Sunday) of the first day of the week.
     */
    private static int getFirstWeekday(CEConfiguration configuration) {
        WeekConfiguration weekConfiguration = configuration != null ? configuration.getWeekConfiguration() : null;
        if (weekConfiguration == null || weekConfiguration.getFirstDayOfWeek() == null) {
            return 1;
        }
        return weekConfiguration.getFirstDayOfWeek().getWeekday() - 1;
    }

    /**
     * "group by alias, ..." over the given columns; null when there are none.
     */
    public static String getGroupByClause(QueryColumn[] groupByColumns, CEConfiguration configuration) {
        if (groupByColumns == null || groupByColumns.length == 0) {
            return null;
        }
        StringBuilder clause = new StringBuilder("group by ");
        for (int i = 0; i < groupByColumns.length; i++) {
            if (i > 0) {
                clause.append(", ");
            }
            clause.append(groupByColumns[i].getDBAliasColName());
        }
        return clause.toString();
    }

    /**
     * "where (condition) and (condition) ...". With withData false each value is a placeholder;
     * with withData true the values are written into the text (used only as a cache key). Null
     * when there are no filters.
     */
    public static String getWhereEqualClause(FilterColumn[] filters, boolean withData, CEConfiguration configuration) {
        return getFilterClause("where", filters, withData, configuration);
    }

    public static String getHavingEqualClause(FilterColumn[] filters, boolean withData, CEConfiguration configuration) {
        return getFilterClause("having", filters, withData, configuration);
    }

    private static String getFilterClause(String keyword, FilterColumn[] filters, boolean withData, CEConfiguration configuration) {
        if (filters == null || filters.length == 0) {
            return null;
        }
        StringBuilder clause = new StringBuilder(keyword).append(' ');
        for (int i = 0; i < filters.length; i++) {
            FilterColumn<?> filter = filters[i];
            if (i > 0) {
                clause.append(" and ");
            }
            String phrase = getColPhrase(filter.getSQLFunction(), filter.getDBColName(), configuration, false);
            clause.append('(').append(phrase);
            if (filter.getFilterType() == FilterType.NOT_NULL) {
                clause.append(" is not null");
            } else {
                clause.append(filter.getFilterType() == FilterType.NOT_EQUAL ? " not in (" : " in (");
                List<?> values = filter.getFilterData();
                for (int j = 0; j < values.size(); j++) {
                    if (j > 0) {
                        clause.append(',');
                    }
                    clause.append(withData ? quote(values.get(j)) : "?");
                }
                clause.append(')');
            }
            clause.append(')');
        }
        return clause.toString();
    }

    private static String quote(Object value) {
        return value == null ? "null" : "'" + value.toString().replace("'", "''") + "'";
    }

    /**
     * Binds the filter's values from startIndex on. Values of date and number columns, and of
     * date periods, are bound as numbers so they compare with the stored numbers.
     */
    public static void updatePreparedStatement(FilterColumn filterColumn, PreparedStatement preparedStatement, int startIndex) throws SQLException {
        bindValues(filterColumn.getFilterData(), isNumericColumn(filterColumn), preparedStatement, startIndex);
    }

    /**
     * Binds the values from startIndex on; when numeric, those that are numbers are bound as
     * numbers.
     */
    public static void bindValues(List<?> values, boolean numeric, PreparedStatement preparedStatement, int startIndex) throws SQLException {
        int index = startIndex;
        for (Object value : values) {
            if (value == null) {
                preparedStatement.setObject(index++, null);
            } else if (numeric && getNumber(value.toString()) != null) {
                preparedStatement.setObject(index++, getNumber(value.toString()));
            } else {
                preparedStatement.setString(index++, value.toString());
            }
        }
    }

    private static boolean isNumericColumn(QueryColumn queryColumn) {
        if (queryColumn.getComputationColumn() instanceof ComputationMeasure || queryColumn.getColumnType() == ColumnType.DATE) {
            return true;
        }
        return getSQLiteDataType(queryColumn.getColumnType()) != SQLiteDataType.TEXT;
    }

    /**
     * The text as a long, else as a double; null when it is neither.
     */
    private static Number getNumber(String value) {
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            try {
                return Double.valueOf(value.trim());
            } catch (NumberFormatException e1) {
                return null;
            }
        }
    }

    /**
     * The cell of a query column, read under the given result label and kept under the column's
     * alias. A formatted ABS_WEEK period becomes its year-week key (e.g. 202405).
     */
    public static CellInfo getCellData(ResultSet rs, QueryColumn queryColumn, String label, InmemoryDataProcessorConfig dataProcessorConfig) throws SQLException, NLPException {
        String value = rs.getString(label);
        QueryFunction[] functions = queryColumn.getSQLFunction();
        if (value != null && dataProcessorConfig != null && dataProcessorConfig.isFormatDateColumn() && functions != null && functions.length > 0
                && functions[0] == QueryFunction.ABS_WEEK && dataProcessorConfig.getcNEngineConfiguration() != null) {
            value = new AbsWeekOperation().convert(value, dataProcessorConfig.getcNEngineConfiguration());
        }
        return new CellInfo<>(queryColumn, value);
    }

    /**
     * A computed cell read and kept under its label.
     */
    public static CellInfo getCellData(ResultSet rs, String label, InmemoryDataProcessorConfig dataProcessorConfig) throws SQLException {
        return new CellInfo<>(label, rs.getString(label));
    }

    /**
     * Each column function that has an SQL function, with that function.
     */
    public static Map<Function, QueryFunction> getSQLFunctions() {
        return Collections.unmodifiableMap(FUNCTION_VS_SQL_FUNCTION);
    }

    /**
     * The SQL function of a column function; ACTUAL for functions without one.
     */
    public static QueryFunction getSQLFunction(Function function) {
        QueryFunction sqlFunction = function != null ? FUNCTION_VS_SQL_FUNCTION.get(function) : null;
        return sqlFunction != null ? sqlFunction : QueryFunction.ACTUAL;
    }

    /**
     * The functions that group a date column by its period: its date function, followed by the
     * given function unless that is ACTUAL. A column without a date function gets only the given
     * function.
     */
    public static QueryFunction[] getDateGrpFunctions(ComputationColumn dateColumn, QueryFunction function) {
        QueryFunction dateFunction = getSQLFunction(dateColumn.getFunction());
        if (dateFunction.ordinal() < QueryFunction.YEAR.ordinal() || dateFunction.ordinal() > QueryFunction.WEEKDAY.ordinal()) {
            return new QueryFunction[] {function};
        }
        if (function == null || function == QueryFunction.ACTUAL) {
            return new QueryFunction[] {dateFunction};
        }
        return new QueryFunction[] {dateFunction, function};
    }

    /**
     * The aggregate that combines rows of a measure whose values are already aggregated: maxima
     * by max and minima by min, every other measure by the requested function.
     */
    public static QueryFunction getAggMeasureFunction(ComputationColumn measure, QueryFunction function) {
        if (measure.getFunction() == Function.MAXIMUM) {
            return QueryFunction.MAX;
        }
        if (measure.getFunction() == Function.MINIMUM) {
            return QueryFunction.MIN;
        }
        return function;
    }

    /**
     * True for the date functions that repeat every year (quarter, month, week, day, hour,
     * weekday of the year).
     */
    public static boolean isSeasonalDateFunction(Function function) {
        return function == Function.QUARTER || function == Function.MONTH || function == Function.WEEK || function == Function.DAY
                || function == Function.HOUR || function == Function.WEEKDAY;
    }

    /**
     * The value as a number: a long when it has no fraction, a double otherwise. Null, empty or
     * non-numeric text gives null.
     */
    public static Numeric getNumericVal(QueryColumn queryColumn, String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            double doubleValue = Double.parseDouble(value.trim());
            if (doubleValue == Math.rint(doubleValue) && !Double.isInfinite(doubleValue) && Math.abs(doubleValue) < Long.MAX_VALUE) {
                return new GenericLong((long) doubleValue);
            }
            return new GenericDouble(doubleValue);
        } catch (NumberFormatException e) {
            LOGGER.log(Level.FINE, "Not a number: {0}", value);
            return null;
        }
    }

    /**
     * Storage type of a column of the given type: dates as epoch milliseconds (big int), whole
     * numbers as big int, other numbers as double, everything else as text.
     */
    public static SQLiteDataType getSQLiteDataType(ColumnType columnType) {
        if (columnType == null) {
            return SQLiteDataType.TEXT;
        }
        switch (columnType) {
            case DATE:
            case NUMBER:
            case POSITIVE_NUMBER:
                return SQLiteDataType.BIGINT;
            case DECIMAL_NUMBER:
            case CURRENCY:
            case PERCENT:
                return SQLiteDataType.DOUBLE;
            default:
                return SQLiteDataType.TEXT;
        }
    }

    /**
     * Registers STANDARD_DEVIATION (sample standard deviation) on the connection.
     */
    public static void addUserDefinedFunctions(Connection connection) throws SQLException {
        org.sqlite.Function.create(connection, "STANDARD_DEVIATION", new StandardDeviation());
    }

    /**
     * Column types of the in-memory tables.
     */
    public enum SQLiteDataType {
        BIGINT("bigint"), DOUBLE("double"), TEXT("text");

        private final String sqlType;

        SQLiteDataType(String sqlType) {
            this.sqlType = sqlType;
        }

        public String getSqlType() {
            return sqlType;
        }
    }
}
