/*
 * Abstract base for diagnostic column holders, built on InsightColumn with HIGH priority. Beyond
 * the InsightColumn fields it carries a predicted datatype, a window function holder and key
 * influencer data, each set and read through accessors. Subclasses must supply clone, and toJSON
 * writes the identity fields.
 */
package com.zoho.nlp.insights.diagnostic.dataholder;

import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunctionHolder;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightColumnPriority;
import com.zoho.nlp.insights.dataholder.keyinfluencer.KeyInfluencerData;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;

import java.util.logging.Logger;

import org.json.JSONObject;

public abstract class DiagnosticColumn extends InsightColumn {
	/**
	 * Protected so subclasses can read it directly; other classes use getPredictedType.
	 */
	protected Datatype predictedType;
	private WindowFunctionHolder windowFunctionHolder;

	/**
	 * Private, so subclasses reach this field only through getKeyInfluencerData and
	 * setKeyInfluencerData.
	 */
	private KeyInfluencerData keyInfluencerData;

	public KeyInfluencerData getKeyInfluencerData() {
		return keyInfluencerData;
	}
	public void setKeyInfluencerData(KeyInfluencerData keyInfluencerData) {
		this.keyInfluencerData = keyInfluencerData;
	}

	private static final Logger LOGGER = Logger.getLogger(DiagnosticColumn.class.getName());

	public DiagnosticColumn(Long clusterID, Long tableID, Long columnID, String tableName, String columnName,
			com.zoho.nlp.matchfinder.dbmeta.ColumnType columnType, Function function) {
		this(clusterID, tableID, columnID, tableName, columnName, columnType, function, false, false);
	}

	public DiagnosticColumn(Long clusterID, Long tableID, Long columnID, String tableName, String columnName,
			com.zoho.nlp.matchfinder.dbmeta.ColumnType columnType, Function function, boolean isFormulaColumn, boolean isPIIColumn) {
		// Every DiagnosticColumn gets InsightColumnPriority.HIGH; neither constructor accepts
		// another priority.
		super(clusterID, tableID, columnID, tableName, columnName, columnType, function, isFormulaColumn,
				InsightColumnPriority.HIGH, isPIIColumn);
	}

	public Datatype getPredictedType() {
		return predictedType;
	}

	public void setPredictedType(Datatype predictedType) {
		this.predictedType = predictedType;
	}

	public WindowFunctionHolder getWindowFunctionHolder() {
		return windowFunctionHolder;
	}

	public void setWindowFunctionHolder(WindowFunctionHolder windowFunctionHolder) {
		this.windowFunctionHolder = windowFunctionHolder;
	}

	/**
	 * Abstract here so each concrete column must define its own copy.
	 */
	@Override
	public abstract Object clone() throws CloneNotSupportedException;

	/**
	 * Writes only identity, type, function and formula flag; predicted type, window function
	 * holder, key influencer data and the PII flag are not included. Key casing is mixed
	 * ("clusterId", "columnID", "tableId"), and readers must match it exactly.
	 */
	public JSONObject toJSON() {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("clusterId", this.clusterID);
		jsonObject.put("columnID", this.columnID);
		jsonObject.put("tableId", this.tableID);
		jsonObject.put("tableName", this.tableName);
		jsonObject.put("columnName", this.columnName);
		jsonObject.put("function", this.function);
		jsonObject.put("columnType", this.columnType);
		jsonObject.put("formulaColumn", this.isFormulaColumn);
		return jsonObject;
	}

}
