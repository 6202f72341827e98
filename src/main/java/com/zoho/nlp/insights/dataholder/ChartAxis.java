package com.zoho.nlp.insights.dataholder;

/**
 * The axis of the report's chart a column is drawn on; UNSET until it is known.
 */
public enum ChartAxis {
	X_AXIS, Y_AXIS, COLOR_AXIS, UNSET
}
