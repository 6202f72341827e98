/*
 * Shared narration constants: hex colours for HTML spans, the bullet arrow, and a value-count
 * threshold.
 */
package com.zoho.nlp.raz.insights;

public class InsightNarratorConstants {
	
	public static final String CONTENT_COLOR = "#000000"; // BLACK
	public static final String CONTENT_GREEN_COLOR = "#009933";
	public static final String CONTENT_RED_COLOR = "#ff3300";
	public static final String CONTENT_BLUE_COLOR = "#3333ff";

	public static final String ARROW_SYMBOL = "→";
	public static final Integer SHOW_VALUE_THRESHOLD = 3;

}
