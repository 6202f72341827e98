/*
 * Groups, as constants, the lower-case English phrases that name each report kind, with one string
 * array per kind and no methods or shared state. Many longer phrases contain the phrases of a
 * plainer kind. For example, "stacked bar chart" holds "bar" and "bar chart", so a text that names
 * one chart type can also hold phrases of several other arrays.
 */
package com.zoho.nlp.analytics;

/**
 * The words that name each kind of report (summary, pivot, widget, list and each chart type), as
 * phrases for the dictionary trie that reads the report type of a question. The regex patterns
 * of AnalyticsPatternConstants are built from the same phrases.
 */
public class AnalyticsTrieConstants {

	public static final String[] SUMMARY_TRIE_PATTERNARR = {"summary", "summary view", "summary report"};
	/**
	 * Besides its own name, the pivot kind also answers to "matrix". Its phrase "pivot table"
	 * contains "table", which is a phrase of CHART_TABLE_TRIE_PATTERNARR.
	 */
	public static final String[] PIVOT_TRIE_PATTERNARR = {"pivot", "pivot table", "matrix"};
	/**
	 * "kpi" is a widget phrase, alongside "widget" and "number widget".
	 */
	public static final String[] WIDGET_TRIE_PATTERNARR = {"widget", "kpi", "number widget"};
	/**
	 * "tabular" names the table chart too, and "table" also appears inside the pivot phrase "pivot
	 * table".
	 */
	public static final String[] CHART_TABLE_TRIE_PATTERNARR = {"table", "table chart", "tabular"};
	public static final String[] CHART_PIE_TRIE_PATTERNARR = {"pie", "pie chart"};
	/**
	 * Both spellings, "donut" and "doughnut", are listed. The semi ring phrases "half donut" and
	 * "half ring" contain "donut" and "ring".
	 */
	public static final String[] CHART_RING_TRIE_PATTERNARR = {"ring", "ring chart", "donut", "doughnut"};
	/**
	 * "column chart" counts as a bar chart, while "stacked column" belongs to the stacked bar
	 * kind.
	 */
	public static final String[] CHART_BAR_TRIE_PATTERNARR = {"bar", "bar chart", "bar graph", "column chart"};
	public static final String[] CHART_STACKEDBAR_TRIE_PATTERNS = {"stacked bar", "stacked bar chart", "stacked column"};
	public static final String[] CHART_STACKED_AREA_TRIE_PATTERNS = {"stacked area", "stacked area chart"};
	/**
	 * "stacked area with points" contains "stacked area", "area with points" and "area", which are
	 * phrases of three other arrays.
	 */
	public static final String[] CHART_STACKED_AREA_WITH_POINTS_TRIE_PATTERNS = {"stacked area with points"};
	public static final String[] CHART_STACKED_SMOOTH_AREA_TRIE_PATTERNS = {"stacked smooth area"};
	/**
	 * "stacked smooth area with points" does not contain "stacked area" as one run of words, but
	 * it does contain "smooth area", "smooth area with points" and "area".
	 */
	public static final String[] CHART_STACKED_SMOOTH_AREA_WITH_POINTS_TRIE_PATTERNS = {"stacked smooth area with points"};
	public static final String[] CHART_LINE_TRIE_PATTERNS = {"line", "line chart", "line graph"};
	public static final String[] CHART_LINE_WITH_POINTS_TRIE_PATTERNS = {"line with points"};
	/**
	 * "spline" is listed as a smooth line phrase.
	 */
	public static final String[] CHART_SMOOTH_LINE_TRIE_PATTERNS = {"smooth line", "smooth line chart", "spline"};
	public static final String[] CHART_SMOOTH_LINE_WITH_POINTS_TRIE_PATTERNS = {"smooth line with points"};
	/**
	 * "step line" also contains the line phrase "line".
	 */
	public static final String[] CHART_STEP_TRIE_PATTERNS = {"step", "step chart", "step line"};
	public static final String[] CHART_SCATTER_TRIE_PATTERNS = {"scatter", "scatter chart", "scatter plot"};
	public static final String[] CHART_AREA_TRIE_PATTERNS = {"area", "area chart"};
	public static final String[] CHART_AREA_WITH_POINTS_TRIE_PATTERNS = {"area with points"};
	public static final String[] CHART_SMOOTH_AREA_TRIE_PATTERNS = {"smooth area", "smooth area chart"};
	public static final String[] CHART_SMOOTH_AREA_WITH_POINTS_TRIE_PATTERNS = {"smooth area with points"};
	public static final String[] CHART_FUNNEL_TRIE_PATTERNARR = {"funnel", "funnel chart"};
	/**
	 * "radar" and "spider chart" name the web chart. The phrases of
	 * CHART_WEB_WITHOUT_FILL_TRIE_PATTERNS begin with "web" and "radar".
	 */
	public static final String[] CHART_WEB_TRIE_PATTERNARR = {"web", "web chart", "radar", "spider chart"};
	public static final String[] CHART_WEB_WITHOUT_FILL_TRIE_PATTERNS = {"web without fill", "radar without fill"};
	public static final String[] CHART_COMBO_TRIE_PATTERNARR = {"combo", "combo chart", "combination chart"};
	public static final String[] CHART_COMBO_STACKED_BAR_TRIE_PATTERNS = {"combo stacked bar"};
	public static final String[] CHART_COMBO_BAR_WITH_SMOOTH_LINE_TRIE_PATTERNS = {"combo bar with smooth line"};
	/**
	 * This single phrase holds "combo stacked bar", "stacked bar", "smooth line", "bar" and
	 * "line".
	 */
	public static final String[] CHART_COMBO_STACKED_BAR_WITH_SMOOTH_LINE_TRIE_PATTERNS = {"combo stacked bar with smooth line"};
	public static final String[] CHART_MAPSCATTER_TRIE_PATTERNS = {"map scatter", "scatter map"};
	public static final String[] CHART_MAPBUBBLE_TRIE_PATTERNS = {"map bubble", "bubble map"};
	public static final String[] CHART_MAPFILLED_TRIE_PATTERNS = {"map filled", "filled map", "choropleth"};
	public static final String[] CHART_MAP_PIE_TRIE_PATTERNS = {"map pie", "pie map"};
	/**
	 * "map bubble pie" begins with "map bubble", and "bubble pie map" ends with "pie map", both
	 * phrases of other map arrays.
	 */
	public static final String[] CHART_MAP_BUBBLE_PIE_TRIE_PATTERNS = {"map bubble pie", "bubble pie map"};
	/**
	 * Both phrases contain a heat map phrase of CHART_HEATMAP_TRIE_PATTERNS.
	 */
	public static final String[] CHART_MAP_GEO_HEAT_MAP_TRIE_PATTERNS = {"geo heat map", "geo heatmap"};
	public static final String[] CHART_BUBBLE_TRIE_PATTERNS = {"bubble", "bubble chart"};
	public static final String[] CHART_PACKED_BUBBLE_TRIE_PATTERNS = {"packed bubble", "packed bubble chart"};
	public static final String[] CHART_BUTTERFLY_TRIE_PATTERNS = {"butterfly", "butterfly chart", "tornado chart"};
	public static final String[] CHART_HEATMAP_TRIE_PATTERNS = {"heat map", "heatmap", "heat map chart"};
	public static final String[] CHART_PYRAMID_TRIE_PATTERNS = {"pyramid", "pyramid chart"};
	/**
	 * "semi pie" and "half pie" both contain "pie".
	 */
	public static final String[] CHART_SEMIPIE_TRIE_PATTERNS = {"semi pie", "half pie"};
	public static final String[] CHART_SEMIRING_TRIE_PATTERNS = {"semi ring", "half donut", "half ring"};
	/**
	 * "as a list" is the only phrase here that is a whole prepositional phrase rather than a name.
	 */
	public static final String[] LIST_TRIE_PATTERNARR = {"list", "list view", "as a list"};

}
