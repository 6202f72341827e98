/*
 * Passes a column's identifiers, type and function to its superclass, and clone builds a new
 * instance from those same inherited fields rather than calling Object.clone.
 */
package com.zoho.nlp.insights.diagnostic.dataholder;

import com.zoho.nlp.function.Function;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The measure a categorical diagnostic factor ranks the values of a column by.
 */
public class DiagnosticMeasure extends DiagnosticColumn {

	private static final Logger LOGGER = Logger.getLogger(DiagnosticMeasure.class.getName());

	public DiagnosticMeasure(Long clusterID, Long tableID, Long columnID, String tableName, String columnName,
			ColumnType columnType, Function function) {
		super(clusterID, tableID, columnID, tableName, columnName, columnType, function);
	}

	/**
	 * The copy holds the same field references as this one; any exception while constructing it is
	 * logged at INFO and null is returned instead, so callers must check for null.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		try {
			return new DiagnosticMeasure(this.clusterID, this.tableID, this.columnID, this.tableName, this.columnName,
					this.columnType, this.function);
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Error while cloning DiagnosticMeasure: {0}", e.getMessage());
			return null;
		}
	}
}
