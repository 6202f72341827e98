package com.zoho.nlp.insights.db.date;

import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.InsightsOverallConf;

/**
 * One date grouping of the insights: turns epoch milliseconds into the grouping's key, and gives
 * the SQLite expression that computes that key from a column.
 */
public abstract class DateOperation {

	public abstract String convert(String val, InsightsOverallConf insightConfiguration);

	public abstract String getSqliteFunction(String columnName, DescriptiveIOConf insightConfiguration);
}
