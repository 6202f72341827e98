package com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters;

import java.util.List;

import org.json.JSONObject;

/**
 * The x axis: the indexes of the points whose tick labels and data labels are shown.
 */
public class XAxis {

	private final boolean showTickLabel;
	private final List<Integer> tickLabels;
	private final boolean showDataLabel;
	private final List<Integer> dataLabels;

	/**
	 * Tick labels at the given points, no data labels.
	 */
	public XAxis(List<Integer> tickLabels) {
		this(true, tickLabels, false, null);
	}

	public XAxis(boolean showTickLabel, List<Integer> tickLabels, boolean showDataLabel, List<Integer> dataLabels) {
		this.showTickLabel = showTickLabel;
		this.tickLabels = tickLabels;
		this.showDataLabel = showDataLabel;
		this.dataLabels = dataLabels;
	}

	public JSONObject toJSON() {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("showticklabel", showTickLabel);
		if (tickLabels != null) {
			jsonObject.put("ticklabels", tickLabels);
		}
		jsonObject.put("showdatalabel", showDataLabel);
		if (dataLabels != null) {
			jsonObject.put("datalabels", dataLabels);
		}
		return jsonObject;
	}

}
