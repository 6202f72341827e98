/*
 * Positions a field can take in a chart, plus UNKNOWN.
 */
package com.zoho.nlp.raz.interpretation;

public enum AxisPosition {
	X_AXIS,Y_AXIS,TEXT_AXIS,SIZE_AXIS,COLOR_AXIS,THRESHOLD,GROUP,UNKNOWN;

}
