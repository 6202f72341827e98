package com.zoho.nlp.insights.diagnostic.dataholder;

import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.dataholder.keyinfluencer.KeyInfluencerData;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A diagnostic column with HIGH priority that is set through DiagnosticColumn.
 */
public class CausalColumns extends DiagnosticColumn {
	
	private static final Logger LOGGER = Logger.getLogger(AnalyzeColumn.class.getName());
	
	private KeyInfluencerData keyInfluencerData; 

	public CausalColumns(Long clusterID, Long tableID, Long columnID, String tableName, String columnName,
			com.zoho.nlp.matchfinder.dbmeta.ColumnType columnType, Function function) {
		// The short form leaves both the formula and PII flags false.
		this(clusterID, tableID, columnID, tableName, columnName, columnType, function, false, false);
	}
	
	public CausalColumns(Long clusterID, Long tableID, Long columnID, String tableName, String columnName,
			com.zoho.nlp.matchfinder.dbmeta.ColumnType columnType, Function function, boolean isFormulaColumn, boolean isPIIColumn) {
		super(clusterID, tableID, columnID, tableName, columnName, columnType, function, isFormulaColumn, isPIIColumn);
		LOGGER.log(Level.INFO,"CausalColumns created: {0} ",columnName);
	}

	/**
	 * The copy is built from IDs, names, type, function, the formula and PII flags and key influencer data only. A failure during construction
	 * returns null instead of throwing, so callers must null-check the result before use.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		try {
			CausalColumns clonedCausalColumn = new CausalColumns(this.clusterID, this.tableID, this.columnID, this.tableName,
					this.columnName, this.columnType, this.function, this.isFormulaColumn, this.isPIIColumn);
			clonedCausalColumn.keyInfluencerData = this.keyInfluencerData;
			return clonedCausalColumn;
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Error while cloning CausalColumns: {0}",e.getMessage());
			return null;
		}
	}
}
