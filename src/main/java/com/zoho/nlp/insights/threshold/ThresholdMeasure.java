/*
 * Marks a measure column, with the function that aggregates it, as the source of a threshold
 * value; beyond InsightMeasure it adds only a clone that keeps this type.
 */
package com.zoho.nlp.insights.threshold;

import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

/**
 * The measure whose aggregated value over the filtered table is a threshold's value.
 */
public class ThresholdMeasure extends InsightMeasure {

	public ThresholdMeasure(Long clusterID, Long tableID, Long columnID, String tableName, String columnName,
			ColumnType columnType, Function function) {
		super(clusterID, tableID, columnID, tableName, columnName, columnType, function);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a fresh instance from the inherited fields instead of calling super.clone, so the
		// copy is a ThresholdMeasure.
		return new ThresholdMeasure(clusterID, tableID, columnID, tableName, columnName, columnType, function);
	}
}
