package com.zoho.nlp.insights.trend;

import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The change of a measure from each date period to the one before it, read from the rows of the
 * largest change query (InsightSQLiteDBAPI.getLargestChange): per row the period (the date
 * column's alias), the change in value and the change in percent against the previous period.
 */
public abstract class Growth {

	/**
	 * The columns of the largest change query holding the change in value and in percent; both are
	 * null for a period without a previous one.
	 */
	public static final String GROWTH_VALUE_LABEL = "ZIA_Growth_Value_Label";
	public static final String GROWTH_PCT_LABEL = "ZIA_Growth_Pct_Label";

	protected final QueryColumn measureColumn;
	protected final QueryColumn dateColumn;

	protected Growth(QueryColumn measureColumn, QueryColumn dateColumn) {
		this.measureColumn = measureColumn;
		this.dateColumn = dateColumn;
	}

	/**
	 * Reads every row of the result set.
	 */
	public abstract void analyzeGrowth(ResultSet rs) throws SQLException;

	public QueryColumn getMeasureColumn() {
		return measureColumn;
	}

	protected Numeric getGrowthValue(ResultSet rs) throws SQLException {
		return InsightSQLiteUtil.getNumericVal(measureColumn.getInsightCol().getColumnType(), rs.getString(GROWTH_VALUE_LABEL));
	}

	/**
	 * Null when the row has no previous period (or the previous value was 0).
	 */
	protected static Double getGrowthPct(ResultSet rs) throws SQLException {
		double pct = rs.getDouble(GROWTH_PCT_LABEL);
		return rs.wasNull() ? null : pct;
	}
}
