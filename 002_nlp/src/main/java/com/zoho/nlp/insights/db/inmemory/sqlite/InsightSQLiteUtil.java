package com.zoho.nlp.insights.db.inmemory.sqlite;

import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.genericnumber.GenericLong;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.db.inmemory.sqlite.function.StandardDeviation;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.sqlite.Function;

/**
 * SQLite helpers of the insight tables: column types, the SQL functions registered on each
 * connection, and numbers read back from query results.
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
		Function.create(connection, "STANDARD_DEVIATION", new StandardDeviation());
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

}
