/*
 * Serializes a line chart into a JSON object with visual type, series data and metadata, relying
 * on the chart data, metadata and highlighters held by the LineVisualization parent.
 */
package com.zoho.nlp.visualization.pictorialvisualization.chart.line;

import com.zoho.nlp.visualization.pictorialvisualization.chart.chartdata.ChartData;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.Highlighters;
import com.zoho.nlp.visualization.pictorialvisualization.chart.metadata.MetaData;
import com.zoho.nlp.visualization.pictorialvisualization.viztype.VizType;

import org.json.JSONObject;

public class SmoothLineVisualization extends LineVisualization {

	/**
	 * The type written to the JSON is the plain LINE value, so consumers see this chart as an
	 * ordinary line chart.
	 */
	private final VizType vizType = VizType.LINE;
	
	public SmoothLineVisualization(ChartData chartData, MetaData metaData, Highlighters highlighters) {
		super(chartData, metaData, highlighters);
	}
	
	/**
	 * Returns null unless both chart data and metadata are present; highlighters are not written
	 * into this JSON, and the data array sits under seriesdata.chartdata.
	 */
	public JSONObject toPictorialJSON() {
		if (getChartData() != null && getMetaData() != null) {
			JSONObject jsonObject = new JSONObject();
			JSONObject chartJSONObject = new JSONObject();
			chartJSONObject.put("chartdata", getChartData().toJSONArray());
			jsonObject.put("visualType", vizType);
			jsonObject.put("seriesdata", chartJSONObject);
			jsonObject.put("metadata", getMetaData().toJSON());
			return jsonObject;
		}
		return null;
	}
}
