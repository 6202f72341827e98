/*
 * Measure column for a chart, extended with the axis role it plays.
 */
package com.zoho.nlp.insights.visualization;

import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

public class InsightChartMeasureColumn extends InsightColumn
{

	/**
	 * Stays null until setChartAxisType is called.
	 */
	private ChartAxisType chartAxisType;

	public InsightChartMeasureColumn(Long clusterID, Long tableID, Long columnID, String tableName, String columnName, ColumnType columnType, Function function) {
		super(clusterID, tableID, columnID, tableName, columnName, columnType, function);
	}

	public void setChartAxisType(ChartAxisType chartAxisType) {
		this.chartAxisType = chartAxisType;
	}

	public ChartAxisType getChartAxisType() {
		return chartAxisType;
	}

	/**
	 * Cloning always fails with an unchecked UnsupportedOperationException, never with the
	 * declared CloneNotSupportedException.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
