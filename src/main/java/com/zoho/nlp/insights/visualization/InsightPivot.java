/*
 * Describes a pivot as three ordered column lists: column headers, row headers and data cells.
 */
package com.zoho.nlp.insights.visualization;

import com.zoho.nlp.insights.dataholder.InsightColumn;

import java.util.ArrayList;
import java.util.List;

public class InsightPivot extends InsightVisualization
{

	private List<InsightColumn> pivotColumns = new ArrayList<>();
	private List<InsightColumn> pivotRows = new ArrayList<>();
	private List<InsightColumn> pivotData = new ArrayList<>();

	/**
	 * Each add method appends in call order, and each getter returns an array copy in that same
	 * order.
	 */
	public void addColumn(InsightColumn insightColumn) {
		pivotColumns.add(insightColumn);
	}

	public void addRow(InsightColumn insightColumn) {
		pivotRows.add(insightColumn);
	}

	public void addData(InsightColumn insightColumn) {
		pivotData.add(insightColumn);
	}

	public InsightColumn[] getPivotColumns() {
		return pivotColumns.toArray(new InsightColumn[pivotColumns.size()]);
	}

	public InsightColumn[] getPivotRows() {
		return pivotRows.toArray(new InsightColumn[pivotRows.size()]);
	}

	public InsightColumn[] getPivotData() {
		return pivotData.toArray(new InsightColumn[pivotData.size()]);
	}
}
