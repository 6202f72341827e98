package com.zoho.nlp.insights.diagnostic.dataholder;

import com.zoho.nlp.function.Function;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A column a diagnostic request may explain the analysed measure by. Its function may be changed
 * once the column's data is known (RANGE buckets a measure, ACTUAL keeps its values).
 */
public class ExplainByColumn extends DiagnosticColumn {

	private static final Logger LOGGER = Logger.getLogger(ExplainByColumn.class.getName());

	public ExplainByColumn(Long clusterID, Long tableID, Long columnID, String tableName, String columnName,
			ColumnType columnType, Function function) {
		this(clusterID, tableID, columnID, tableName, columnName, columnType, function, false);
	}

	public ExplainByColumn(Long clusterID, Long tableID, Long columnID, String tableName, String columnName,
			ColumnType columnType, Function function, boolean isFormulaColumn) {
		super(clusterID, tableID, columnID, tableName, columnName, columnType, function, isFormulaColumn, false);
	}

	public void setFunction(Function function) {
		this.function = function;
	}

	/**
	 * The copy keeps the IDs, names, type, function and formula flag; null if it cannot be built.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		try {
			ExplainByColumn clonedColumn = new ExplainByColumn(this.clusterID, this.tableID, this.columnID, this.tableName,
					this.columnName, this.columnType, this.function, this.isFormulaColumn);
			clonedColumn.setPredictedType(this.predictedType);
			clonedColumn.setScalarDatatype(this.scalarDatatype);
			return clonedColumn;
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Error while cloning ExplainByColumn: {0}", e.getMessage());
			return null;
		}
	}

	@Override
	public String toString() {
		return columnName + "(" + function + ")";
	}
}
