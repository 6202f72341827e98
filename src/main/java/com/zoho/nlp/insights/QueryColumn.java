package com.zoho.nlp.insights;

import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.dataholder.InsightColumn;

import java.util.Arrays;
import java.util.Objects;

/**
 * An insight column as a query on the insight table reads it: the column, and the SQL functions
 * applied to it (for a date column, its date level and then an aggregate, such as [ABS_MONTH,
 * MAX]).
 */
public class QueryColumn {

	private final InsightColumn insightCol;
	private final QueryFunction[] sqlFunctions;

	public QueryColumn(InsightColumn insightCol, QueryFunction sqlFunction) {
		this(insightCol, new QueryFunction[] {sqlFunction});
	}

	public QueryColumn(InsightColumn insightCol, QueryFunction[] sqlFunctions) {
		this.insightCol = insightCol;
		this.sqlFunctions = sqlFunctions;
	}

	public InsightColumn getInsightCol() {
		return insightCol;
	}

	/**
	 * The column function of the insight column (for example the date level of a date column).
	 */
	public Function getFunction() {
		return insightCol.getFunction();
	}

	public QueryFunction[] getSQLFunction() {
		return sqlFunctions;
	}

	/**
	 * The column's name in the insight table.
	 */
	public String getDBColName() {
		return insightCol.getDBColumnName();
	}

	/**
	 * The name the query gives the result: the table column's name followed by the SQL functions,
	 * so one column read two ways gets two names. Example: DB1f..._ABS_MONTH_MAX.
	 */
	public String getDBAliasColName() {
		return com.zoho.nlp.computationengine.dataprocessor.util.QueryColumn.getDBAliasColName(getDBColName(), sqlFunctions);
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
		return Objects.equals(insightCol, queryColumn.insightCol) && Arrays.equals(sqlFunctions, queryColumn.sqlFunctions);
	}

	@Override
	public int hashCode() {
		return 31 * Objects.hashCode(insightCol) + Arrays.hashCode(sqlFunctions);
	}

}
