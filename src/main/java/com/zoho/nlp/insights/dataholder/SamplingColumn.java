/*
 * Adds no state of its own to InsightColumn: the constructor hands every value to the superclass,
 * and clone rebuilds the column from the inherited fields.
 */
package com.zoho.nlp.insights.dataholder;

import com.zoho.nlp.function.Function;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

/**
 * The dimension a stratified sample of the report's rows is drawn by.
 */
public class SamplingColumn extends InsightColumn {

	public SamplingColumn(Long clusterID, Long tableID, Long columnID, String tableName, String columnName, ColumnType columnType,
			Function function, boolean isFormulaColumn, InsightColumnPriority colPriority, boolean isPIIColumn) {
		super(clusterID, tableID, columnID, tableName, columnName, columnType, function, isFormulaColumn, colPriority, isPIIColumn);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a new SamplingColumn from the inherited fields rather than calling super.clone,
		// so the copy is always a SamplingColumn.
		return new SamplingColumn(clusterID, tableID, columnID, tableName, columnName, columnType, function, isFormulaColumn, colPriority, isPIIColumn);
	}
}
