/*
 * Lists the chart slots a value can occupy, plus UNKNOWN.
 */
package com.zoho.nlp.interpretation;

import java.io.Serializable;

public enum AxisPosition implements Serializable {
	
	X_AXIS, Y_AXIS, TOOL_TIP, TEXT_AXIS, SIZE_AXIS, COLOR_AXIS, THRESHOLD, GROUP, UNKNOWN;
}
