package com.zoho.nlp.insights.db;

import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers for writing SQL text.
 */
public class SQLUtil {

	/**
	 * Doubles every single quote, as SQL string literals require. Null stays null. Example:
	 * O'Brien gives O''Brien.
	 */
	public static String escapeStringForSQL(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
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
	 * "where (condition) and (condition) ...". With withData false each value is a placeholder
	 * (bound by InsightSQLiteUtil.updatePreparedStatement); with withData true the values are
	 * written into the text, which serves only as a cache key. Null when there are no filters.
	 */
	public static String getWhereEqualClause(FilterColumn[] filters, boolean withData, InsightsOverallConfiguration configuration) {
		return getFilterClause("where", filters, withData, configuration);
	}

	public static String getHavingEqualClause(FilterColumn[] filters, boolean withData, InsightsOverallConfiguration configuration) {
		return getFilterClause("having", filters, withData, configuration);
	}

	private static String getFilterClause(String keyword, FilterColumn[] filters, boolean withData, InsightsOverallConfiguration configuration) {
		if (filters == null || filters.length == 0) {
			return null;
		}
		StringBuilder clause = new StringBuilder(keyword).append(' ');
		for (int i = 0; i < filters.length; i++) {
			FilterColumn<?> filter = filters[i];
			if (i > 0) {
				clause.append(" and ");
			}
			clause.append('(').append(InsightSQLiteUtil.getColPhrase(filter, configuration));
			List<?> values = filter.getFilterData();
			if (filter.getFilterType() == FilterType.NOT_NULL) {
				clause.append(" is not null");
			} else if (filter.getFilterType() == FilterType.GREATER_THAN_OR_EQUAL) {
				// One value; a filter with several values keeps the rows at least as large as each
				for (int j = 0; j < values.size(); j++) {
					if (j > 0) {
						clause.append(" and ").append(InsightSQLiteUtil.getColPhrase(filter, configuration));
					}
					clause.append(" >= ").append(withData ? quote(values.get(j)) : "?");
				}
			} else {
				clause.append(" in (");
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
		return value == null ? "null" : "'" + escapeStringForSQL(value.toString()) + "'";
	}

}
