package com.zoho.nlp.insights.db.inmemory.sqlite;

import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.genericnumber.GenericLong;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.computationengine.datahandler.SQLiteUtil;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.configuration.WeekConfiguration;
import com.zoho.nlp.insights.dataholder.CellInfo;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.FilterColumn;
import com.zoho.nlp.insights.kpi.KPIFunction;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SQLite helpers of the insight tables: column types, the SQL functions registered on each
 * connection, the pieces of the queries, values bound to them and read back from them, and the
 * anonymised query text that is logged.
 * <p>
 * The table stores dates as epoch milliseconds already shifted to the request's time zone, so
 * the date functions read them as UTC. In a select list the absolute periods (YEAR,
 * ABS_QUARTER, ABS_MONTH, ABS_WEEK, DATE) give the first millisecond of the period; the column
 * phrases of getColFunPhrase give keys (2024, 20242, 202403, 20240305; see InsightDateUtil).
 * The seasonal ones give their number; a column that already holds that number keeps it.
 */
public class InsightSQLiteUtil {

	private static final Logger LOGGER = Logger.getLogger(InsightSQLiteUtil.class.getName());

	/**
	 * Date columns are stored as datetime (epoch millis), whole-number columns as big int, other
	 * number columns as double, multi-line text as text and every other type as varchar(100).
	 */
	public static SQLiteDataType getSQLiteDataType(ColumnType columnType) {
		if (columnType == null) {
			return SQLiteDataType.VARCHAR_100;
		}
		switch (columnType) {
			case DATE:
				return SQLiteDataType.DATETIME;
			case NUMBER:
			case POSITIVE_NUMBER:
				return SQLiteDataType.BIG_INT_20;
			case DECIMAL_NUMBER:
			case CURRENCY:
			case PERCENT:
			case DURATION:
				return SQLiteDataType.DOUBLE;
			case MULTI_LINE:
				return SQLiteDataType.TEXT;
			default:
				return SQLiteDataType.VARCHAR_100;
		}
	}

	/**
	 * Registers the aggregate STANDARD_DEVIATION (sample standard deviation) on the connection.
	 */
	public static void addUserDefinedFunctions(Connection connection) throws SQLException {
		SQLiteUtil.addUserDefinedFunctions(connection);
	}

	/**
	 * The value as a number of the column's type: a long for whole-number columns whose value has
	 * no fraction, a double otherwise. Null, empty or non-numeric text gives null.
	 */
	public static Numeric getNumericVal(ColumnType columnType, String value) {
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		try {
			double doubleValue = Double.parseDouble(value.trim());
			if (getSQLiteDataType(columnType) == SQLiteDataType.BIG_INT_20 && doubleValue == Math.rint(doubleValue) && !Double.isInfinite(doubleValue)) {
				return new GenericLong((long) doubleValue);
			}
			return new GenericDouble(doubleValue);
		} catch (NumberFormatException e) {
			LOGGER.log(Level.FINE, "Not a number: {0}", value);
			return null;
		}
	}

	/**
	 * The value read as a number of the query column's type.
	 */
	public static Numeric getNumericVal(QueryColumn queryColumn, String value) {
		return getNumericVal(queryColumn.getInsightCol().getColumnType(), value);
	}

	/**
	 * A KPI value: an average is a fraction even for a whole-number column.
	 */
	public static Numeric getNumericVal(QueryColumn queryColumn, KPIFunction kpiFunction, String value) {
		if (kpiFunction == KPIFunction.AVG) {
			return getNumericVal(ColumnType.DECIMAL_NUMBER, value);
		}
		return getNumericVal(queryColumn, value);
	}

	/**
	 * The SQL aggregate of a KPI function.
	 */
	public static String getKPIFunStr(KPIFunction kpiFunction) {
		return kpiFunction.name().toLowerCase();
	}

	public static String getAggFunOnColWithDispName(String columnName, String aliasName, QueryFunction function) {
		return applyFunction(function, columnName, null, true) + " as " + aliasName;
	}

	/**
	 * The select list "expression as alias, ...". Null when there are no columns.
	 */
	public static String getDispColVSActualCol(QueryColumn[] queryColumns, InsightsOverallConfiguration configuration) {
		if (queryColumns == null || queryColumns.length == 0) {
			return null;
		}
		StringBuilder clause = new StringBuilder();
		for (QueryColumn queryColumn : queryColumns) {
			if (clause.length() > 0) {
				clause.append(", ");
			}
			clause.append(getSelectColClause(queryColumn, configuration));
		}
		return clause.toString();
	}

	/**
	 * "expression as alias" of one column; date periods as their first millisecond.
	 */
	public static String getSelectColClause(QueryColumn queryColumn, InsightsOverallConfiguration configuration) {
		return getColPhrase(queryColumn, configuration) + " as " + queryColumn.getDBAliasColName();
	}

	/**
	 * The column under its functions, date periods as their first millisecond.
	 */
	public static String getColPhrase(QueryColumn queryColumn, InsightsOverallConfiguration configuration) {
		return getColPhrase(queryColumn.getSQLFunction(), queryColumn.getDBColName(), configuration, false);
	}

	/**
	 * The column under its functions, date periods as keys (e.g. 202403 for ABS_MONTH).
	 */
	public static String getColFunPhrase(QueryFunction[] functions, String columnName, InsightsOverallConfiguration configuration) {
		return getColPhrase(functions, columnName, configuration, true);
	}

	private static String getColPhrase(QueryFunction[] functions, String columnName, InsightsOverallConfiguration configuration, boolean dateKey) {
		String phrase = columnName;
		if (functions != null) {
			for (QueryFunction function : functions) {
				phrase = applyFunction(function, phrase, configuration, dateKey);
			}
		}
		return phrase;
	}

	private static String applyFunction(QueryFunction function, String expr, InsightsOverallConfiguration configuration, boolean dateKey) {
		if (function == null) {
			return expr;
		}
		switch (function) {
			case YEAR:
			case ABS_QUARTER:
			case ABS_MONTH:
			case ABS_WEEK:
			case DATE:
			case DATE_TIME:
				return SQLiteUtil.getDatePhrase(function, expr, 0, getFirstWeekday(configuration), dateKey);
			case QUARTER:
			case MONTH:
			case WEEK:
			case DAY:
			case HOUR:
			case MINUTE:
			case SECOND:
			case WEEKDAY:
				// A small number is already the seasonal value
				return "(case when abs(" + expr + ") < 100000 then " + expr + " else " + SQLiteUtil.getDatePhrase(function, expr, 0, getFirstWeekday(configuration), false) + " end)";
			default:
				return SQLiteUtil.getAggPhrase(function, expr);
		}
	}

	/**
	 * SQLite weekday number (0 Sunday) of the first day of the week; Sunday by default.
	 */
	private static int getFirstWeekday(InsightsOverallConfiguration configuration) {
		WeekConfiguration weekConfiguration = configuration != null ? configuration.getWeekConfiguration() : null;
		if (weekConfiguration == null || weekConfiguration.getFirstDayOfWeek() == null) {
			return 0;
		}
		return weekConfiguration.getFirstDayOfWeek().getWeekday() - 1;
	}

	/**
	 * "group by alias, ..." over the given columns; null when there are none.
	 */
	public static String getGroupByClause(QueryColumn[] groupByColumns, InsightsOverallConfiguration configuration) {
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
	 * Orders the values of the column by their count (as getMostCommonValue selects it).
	 */
	public static String getOrderColClause(InsightColumn column) {
		return "order by " + new QueryColumn(column, QueryFunction.COUNT).getDBAliasColName();
	}

	/**
	 * Binds the filter's values from startIndex on. Values of measures, dates, numbers and of
	 * column functions are bound as numbers when they are numbers, so they compare with the
	 * stored numbers.
	 */
	public static void updatePreparedStatement(FilterColumn filterColumn, PreparedStatement preparedStatement, int startIndex) throws SQLException {
		SQLiteUtil.bindValues(filterColumn.getFilterData(), isNumericColumn(filterColumn), preparedStatement, startIndex);
	}

	private static boolean isNumericColumn(QueryColumn queryColumn) {
		if (queryColumn.getInsightCol() instanceof InsightMeasure) {
			return true;
		}
		QueryFunction[] functions = queryColumn.getSQLFunction();
		if (functions != null) {
			for (QueryFunction function : functions) {
				if (function != null && function != QueryFunction.ACTUAL && function != QueryFunction.DISTINCT) {
					return true;
				}
			}
		}
		SQLiteDataType dataType = getSQLiteDataType(queryColumn.getInsightCol().getColumnType());
		return dataType != SQLiteDataType.VARCHAR_100 && dataType != SQLiteDataType.TEXT;
	}

	/**
	 * The cell of a query column, read under the given result label.
	 */
	public static CellInfo getCellData(ResultSet rs, QueryColumn queryColumn, String label, InsightsOverallConfiguration configuration) throws SQLException {
		return new CellInfo<>(queryColumn, getCellValue(rs, queryColumn, label, configuration));
	}

	/**
	 * The text of the cell under the given result label.
	 */
	public static String getCellValue(ResultSet rs, QueryColumn queryColumn, String label, InsightsOverallConfiguration configuration) throws SQLException {
		return rs.getString(label);
	}

	/**
	 * Adds the table column names of the columns to the data to hide and their aliases to the
	 * aliases to hide.
	 */
	public static void updateMetaData(Set<String> dataToBeAnonymized, Set<String> aliasToBeAnonymized, QueryColumn[] queryColumns) {
		if (queryColumns != null) {
			for (QueryColumn queryColumn : queryColumns) {
				updateMetaData(dataToBeAnonymized, aliasToBeAnonymized, queryColumn);
			}
		}
	}

	public static void updateMetaData(Set<String> dataToBeAnonymized, Set<String> aliasToBeAnonymized, QueryColumn queryColumn) {
		if (queryColumn == null) {
			return;
		}
		updateMetaData(dataToBeAnonymized, queryColumn.getInsightCol());
		if (aliasToBeAnonymized != null) {
			aliasToBeAnonymized.add(queryColumn.getDBAliasColName());
		}
	}

	/**
	 * Adds the filtered columns' names and the filter values to the data to hide.
	 */
	public static void updateMetaData(Set<String> dataToBeAnonymized, FilterColumn[] filterColumns) {
		if (filterColumns != null) {
			for (FilterColumn<?> filterColumn : filterColumns) {
				updateMetaData(dataToBeAnonymized, filterColumn.getInsightCol());
				for (Object value : filterColumn.getFilterData()) {
					if (value != null) {
						dataToBeAnonymized.add(value.toString());
					}
				}
			}
		}
	}

	public static void updateMetaData(Set<String> dataToBeAnonymized, InsightColumn column) {
		if (column != null && column.getDBColumnName() != null) {
			dataToBeAnonymized.add(column.getDBColumnName());
		}
	}

	/**
	 * The query with every alias replaced by ALIAS_n and then every piece of data by DATA_n, n
	 * counting from 1 in the order of the sets (give them longest-first when one name holds
	 * another, e.g. a reverse-ordered TreeSet).
	 */
	public static String getAnonymizedSQliteQuery(String query, Set<String> dataToBeAnonymized, Set<String> aliasToBeAnonymized) {
		if (query == null) {
			return null;
		}
		String anonymized = query;
		int count = 1;
		if (aliasToBeAnonymized != null) {
			for (String alias : aliasToBeAnonymized) {
				anonymized = anonymized.replace(alias, "ALIAS_" + count++);
			}
		}
		count = 1;
		if (dataToBeAnonymized != null) {
			for (String data : dataToBeAnonymized) {
				if (!data.isEmpty()) {
					anonymized = anonymized.replace(data, "DATA_" + count++);
				}
			}
		}
		return anonymized;
	}

}
