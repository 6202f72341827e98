/*
 * Collects the measure, dimension, formula and criteria parts of a chart through add methods, each
 * appending in call order.
 */
package com.zoho.nlp.insights.visualization;

import com.zoho.nlp.insights.dataholder.InsightCriteria;

import java.util.ArrayList;
import java.util.List;

public class InsightChart extends InsightVisualization
{

	private List<InsightChartMeasureColumn> insightChartMeasureColumns;
	/**
	 * Unlike the other lists, which the constructor creates, this one is created at its
	 * declaration; every list starts empty either way.
	 */
	private List<InsightChartDimensionColumn> insightChartDimensionColumns = new ArrayList<>();
	private List<InsightFormulaColumn> insightFormulaColumns;
	private List<InsightCriteria> insightCriteria;

	public InsightChart() {
		insightChartMeasureColumns = new ArrayList<>();
		insightFormulaColumns = new ArrayList<>();
		insightCriteria = new ArrayList<>();
	}

	public void addInsightChartMeasureColumn(InsightChartMeasureColumn insightChartMeasureColumn) {
		insightChartMeasureColumns.add(insightChartMeasureColumn);
	}

	public void addInsightChartDimensionColumn(InsightChartDimensionColumn insightChartDimensionColumn) {
		insightChartDimensionColumns.add(insightChartDimensionColumn);
	}

	public void addInsightCriteria(InsightCriteria insightCriteria) {
		this.insightCriteria.add(insightCriteria);
	}

	public void addInsightFormulaColumn(InsightFormulaColumn insightFormulaColumn) {
		insightFormulaColumns.add(insightFormulaColumn);
	}

	/**
	 * The array getters return fresh snapshots, so changing a returned array does not alter the
	 * chart.
	 */
	public InsightChartMeasureColumn[] getInsightChartMeasureColumns() {
		return insightChartMeasureColumns.toArray(new InsightChartMeasureColumn[insightChartMeasureColumns.size()]);
	}

	public InsightChartDimensionColumn[] getInsightChartDimensionColumns() {
		return insightChartDimensionColumns.toArray(new InsightChartDimensionColumn[insightChartDimensionColumns.size()]);
	}

	/**
	 * Returns the live list itself rather than a copy, so callers who change it change the chart's
	 * criteria.
	 */
	public List<InsightCriteria> getInsightCriteria() {
		return insightCriteria;
	}

	public InsightFormulaColumn[] getInsightFormulaColumns() {
		return insightFormulaColumns.toArray(new InsightFormulaColumn[insightFormulaColumns.size()]);
	}

}
