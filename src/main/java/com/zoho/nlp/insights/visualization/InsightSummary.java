/*
 * Describes a summary as the columns to group by and the columns to summarize.
 */
package com.zoho.nlp.insights.visualization;

import com.zoho.nlp.insights.dataholder.InsightColumn;

import java.util.ArrayList;
import java.util.List;

public class InsightSummary extends InsightVisualization
{

	private List<InsightColumn> groupByColumns = new ArrayList<>();
	private List<InsightColumn> summarizeColumns = new ArrayList<>();

	/**
	 * Both lists keep insertion order, and the getters return array copies.
	 */
	public void addGroupByColumn(InsightColumn insightColumn) {
		groupByColumns.add(insightColumn);
	}

	public void addSummarizeColumn(InsightColumn insightColumn) {
		summarizeColumns.add(insightColumn);
	}

	public InsightColumn[] getGroupByColumns() {
		return groupByColumns.toArray(new InsightColumn[groupByColumns.size()]);
	}

	public InsightColumn[] getSummarizeColumns() {
		return summarizeColumns.toArray(new InsightColumn[summarizeColumns.size()]);
	}
}
