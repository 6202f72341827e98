/*
 * Widget description holding one data column and an optional grouping column.
 */
package com.zoho.nlp.insights.visualization;

import com.zoho.nlp.insights.dataholder.InsightColumn;

public class InsightWidget extends InsightVisualization
{

	private InsightColumn dataColumn;
	/**
	 * A null value means no grouping column has been set.
	 */
	private InsightColumn groupByColumn = null;

	public void setDataColumn(InsightColumn dataColumn) {
		this.dataColumn = dataColumn;
	}

	public void setGroupByColumn(InsightColumn groupByColumn) {
		this.groupByColumn = groupByColumn;
	}

	public InsightColumn getDataColumn() {
		return dataColumn;
	}

	public InsightColumn getGroupByColumn() {
		return groupByColumn;
	}
}
