package com.zoho.nlp.raz.insights;

/**
 * One insight asked of a query: the data column and function it is computed on, the column it is
 * grouped by and the filters it runs under (both optional), and up to three values to show, each
 * naming the InsightFunction that yields it.
 */
public class InsightDep {

	private InsightDataColumn insightDataColumn;
	private InsightGroupByColumn insightGroupByColumn;
	private InsightFilterColumn[] insightFilterColumns;
	private InsightValue primaryValue;
	private InsightValue secondaryValue;
	private InsightValue ternaryValue;

	public InsightDep(InsightDataColumn insightDataColumn) {
		this.insightDataColumn = insightDataColumn;
	}

	public void setInsightGroupByColumn(InsightGroupByColumn insightGroupByColumn) {
		this.insightGroupByColumn = insightGroupByColumn;
	}

	public void setInsightFilterColumns(InsightFilterColumn[] insightFilterColumns) {
		this.insightFilterColumns = insightFilterColumns;
	}

	public void setPrimaryValue(InsightValue primaryValue) {
		this.primaryValue = primaryValue;
	}

	public void setSecondaryValue(InsightValue secondaryValue) {
		this.secondaryValue = secondaryValue;
	}

	public void setTernaryValue(InsightValue ternaryValue) {
		this.ternaryValue = ternaryValue;
	}
}
