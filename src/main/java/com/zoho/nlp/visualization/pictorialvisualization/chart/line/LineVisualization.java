/*
 * Holds a line chart's series data, axis metadata and highlighters behind getters, and leaves
 * subclasses to turn them into the pictorial JSON through toPictorialJSON.
 */
package com.zoho.nlp.visualization.pictorialvisualization.chart.line;

import com.zoho.nlp.visualization.pictorialvisualization.chart.chartdata.ChartData;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.Highlighters;
import com.zoho.nlp.visualization.pictorialvisualization.chart.metadata.MetaData;

import org.json.JSONObject;

/**
 * A line chart: its series data, what its axes show, and what it marks.
 */
public abstract class LineVisualization {

	private final ChartData chartData;
	private final MetaData metaData;
	private final Highlighters highlighters;

	public LineVisualization(ChartData chartData, MetaData metaData, Highlighters highlighters) {
		this.chartData = chartData;
		this.metaData = metaData;
		this.highlighters = highlighters;
	}

	public ChartData getChartData() {
		return chartData;
	}

	public MetaData getMetaData() {
		return metaData;
	}

	public Highlighters getHighlighters() {
		return highlighters;
	}

	/**
	 * Subclasses build the output from the getters, and they must handle null parts because the
	 * constructor does not check them.
	 */
	public abstract JSONObject toPictorialJSON();

}
