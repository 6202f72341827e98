package com.zoho.nlp.visualization.pictorialvisualization.chart.bullet;

import com.zoho.nlp.visualization.pictorialvisualization.chart.chartdata.ChartData;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.BulletHighlighters;
import com.zoho.nlp.visualization.pictorialvisualization.chart.metadata.MetaData;
import com.zoho.nlp.visualization.pictorialvisualization.viztype.VizType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A bullet chart comparing a value with the one it is measured against, laid out like the line
 * chart JSON: {"visualType": BULLET, "seriesdata": {"chartdata": [...]}, "metadata", "highlighters"}.
 */
public class DefaultBulletVisualization {

	private final VizType vizType = VizType.BULLET;
	private final ChartData[] chartData;
	private final MetaData metaData;
	private final BulletHighlighters highlighters;

	public DefaultBulletVisualization(ChartData[] chartData, MetaData metaData, BulletHighlighters highlighters) {
		this.chartData = chartData;
		this.metaData = metaData;
		this.highlighters = highlighters;
	}

	/**
	 * Null unless both chart data and metadata are set.
	 */
	public JSONObject toPictorialJSON() {
		if (chartData == null || metaData == null) {
			return null;
		}
		JSONArray chartArray = new JSONArray();
		for (ChartData series : chartData) {
			chartArray.put(series.toJSON());
		}
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("visualType", vizType);
		jsonObject.put("seriesdata", new JSONObject().put("chartdata", chartArray));
		jsonObject.put("metadata", metaData.toJSON());
		if (highlighters != null) {
			jsonObject.put("highlighters", highlighters.toJSON());
		}
		return jsonObject;
	}

}
