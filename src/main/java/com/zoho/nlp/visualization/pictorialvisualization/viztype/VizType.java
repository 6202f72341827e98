package com.zoho.nlp.visualization.pictorialvisualization.viztype;

/**
 * The kind of chart a pictorial visualization draws, reported as its "visualType".
 */
public enum VizType {
	LINE, BAR, BULLET, TABLE
}
