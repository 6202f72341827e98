/*
 * Concrete DiagnosticColumn that adds a distinct data count and its own clone; both constructors
 * hand everything else to the base class.
 */
package com.zoho.nlp.insights.diagnostic.dataholder;

import com.zoho.nlp.function.Function;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DateColumn extends DiagnosticColumn {
	
	private static final Logger LOGGER = Logger.getLogger(AnalyzeColumn.class.getName());
	
	/**
	 * Set only through setDistinctDataCount and left out of clone.
	 */
	private int distinctDataCount;

	public DateColumn(Long clusterID, Long tableID, Long columnID, String tableName, String columnName,
			com.zoho.nlp.matchfinder.dbmeta.ColumnType columnType, Function function) {
		// The shorter constructor passes false for both the formula and PII flags.
		this(clusterID, tableID, columnID, tableName, columnName, columnType, function, false, false);
	}

	public DateColumn(Long clusterID, Long tableID, Long columnID, String tableName, String columnName,
			com.zoho.nlp.matchfinder.dbmeta.ColumnType columnType, Function function, boolean isFormulaColumn, boolean isPIIColumn) {
		super(clusterID, tableID, columnID, tableName, columnName, columnType, function, isFormulaColumn, isPIIColumn);
		LOGGER.log(Level.INFO,"AnalyzeColumn created: {0} ",columnName);
	}

	public void setDistinctDataCount(int distinctDataCount) {
		this.distinctDataCount = distinctDataCount;
	}

	/**
	 * The copy is built from IDs, names, type, function and the formula and PII flags only. A failure during construction
	 * returns null instead of throwing, so callers must null-check the result.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		try {
			// The copy is a new object, so predicted type, window function holder, key influencer
			// data and distinct count start at their defaults rather than being copied.
			DateColumn clonedAnalyzeColumn = new DateColumn(this.clusterID, this.tableID, this.columnID, this.tableName,
					this.columnName, this.columnType, this.function, this.isFormulaColumn, this.isPIIColumn);
			return clonedAnalyzeColumn;
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Error while cloning AnalyzeColumn: {0}",e.getMessage());
			return null;
		}
	}
}
