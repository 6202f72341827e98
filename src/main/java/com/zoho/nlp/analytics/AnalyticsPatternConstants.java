/*
 * Turns lists of report phrases into arrays of compiled regular expressions, one array per report
 * or chart kind, all built once when the class loads. Most arrays take their phrases from the
 * matching AnalyticsTrieConstants array, so a phrase edited there changes both the trie and these
 * patterns. The rest spell their phrases inline. A query can then be tested against any array to
 * see whether it names that kind.
 */
package com.zoho.nlp.analytics;

import java.util.regex.Pattern;

/**
 * The words that name each kind of report, as case-insensitive whole-word patterns. Report kinds
 * that the dictionary trie also reads take the phrases of AnalyticsTrieConstants.
 */
public class AnalyticsPatternConstants {

	/**
	 * Compiles each phrase into its own pattern and keeps the input order, so result[i] comes from
	 * words[i]. No phrases give an empty array.
	 */
	private static Pattern[] patterns(String... words) {
		Pattern[] result = new Pattern[words.length];
		for (int i = 0; i < words.length; i++) {
			// Pattern.quote makes every character literal, so the % and the spaces are matched as
			// written: "word cloud" does not match "wordcloud" or "word  cloud". The \b at each
			// end needs a word boundary, so "bar" is found in "bar chart" but not in "crowbar".
			// CASE_INSENSITIVE without UNICODE_CASE folds ASCII letters only.
			result[i] = Pattern.compile("\\b" + Pattern.quote(words[i]) + "\\b", Pattern.CASE_INSENSITIVE);
		}
		return result;
	}

	/**
	 * Each array that passes an AnalyticsTrieConstants field gets one pattern per trie phrase, in
	 * the trie's order.
	 */
	public static final Pattern[] SUMMARY_PATTERNARR = patterns(AnalyticsTrieConstants.SUMMARY_TRIE_PATTERNARR);
	public static final Pattern[] PIVOT_PATTERNARR = patterns(AnalyticsTrieConstants.PIVOT_TRIE_PATTERNARR);
	public static final Pattern[] WIDGET_PATTERNARR = patterns(AnalyticsTrieConstants.WIDGET_TRIE_PATTERNARR);
	public static final Pattern[] CHART_TABLE_PATTERNARR = patterns(AnalyticsTrieConstants.CHART_TABLE_TRIE_PATTERNARR);
	public static final Pattern[] CHART_PIE_PATTERNARR = patterns(AnalyticsTrieConstants.CHART_PIE_TRIE_PATTERNARR);
	public static final Pattern[] CHART_RING_PATTERNARR = patterns(AnalyticsTrieConstants.CHART_RING_TRIE_PATTERNARR);
	public static final Pattern[] CHART_BAR_PATTERNARR = patterns(AnalyticsTrieConstants.CHART_BAR_TRIE_PATTERNARR);
	public static final Pattern[] CHART_STACKEDBAR_PATTERNS = patterns(AnalyticsTrieConstants.CHART_STACKEDBAR_TRIE_PATTERNS);
	public static final Pattern[] CHART_STACKED_AREA_PATTERNS = patterns(AnalyticsTrieConstants.CHART_STACKED_AREA_TRIE_PATTERNS);
	public static final Pattern[] CHART_STACKED_AREA_WITH_POINTS_PATTERNS = patterns(AnalyticsTrieConstants.CHART_STACKED_AREA_WITH_POINTS_TRIE_PATTERNS);
	public static final Pattern[] CHART_STACKED_SMOOTH_AREA_PATTERNS = patterns(AnalyticsTrieConstants.CHART_STACKED_SMOOTH_AREA_TRIE_PATTERNS);
	public static final Pattern[] CHART_STACKED_SMOOTH_AREA_WITH_POINTS_PATTERNS = patterns(AnalyticsTrieConstants.CHART_STACKED_SMOOTH_AREA_WITH_POINTS_TRIE_PATTERNS);
	public static final Pattern[] CHART_LINE_PATTERNS = patterns(AnalyticsTrieConstants.CHART_LINE_TRIE_PATTERNS);
	public static final Pattern[] CHART_LINE_WITH_POINTS_PATTERNS = patterns(AnalyticsTrieConstants.CHART_LINE_WITH_POINTS_TRIE_PATTERNS);
	public static final Pattern[] CHART_SMOOTH_LINE_PATTERNS = patterns(AnalyticsTrieConstants.CHART_SMOOTH_LINE_TRIE_PATTERNS);
	public static final Pattern[] CHART_SMOOTH_LINE_WITH_POINTS_PATTERNS = patterns(AnalyticsTrieConstants.CHART_SMOOTH_LINE_WITH_POINTS_TRIE_PATTERNS);
	public static final Pattern[] CHART_STEP_PATTERNS = patterns(AnalyticsTrieConstants.CHART_STEP_TRIE_PATTERNS);
	public static final Pattern[] CHART_SCATTER_PATTERNS = patterns(AnalyticsTrieConstants.CHART_SCATTER_TRIE_PATTERNS);
	public static final Pattern[] CHART_AREA_PATTERNS = patterns(AnalyticsTrieConstants.CHART_AREA_TRIE_PATTERNS);
	public static final Pattern[] CHART_AREA_WITH_POINTS_PATTERNS = patterns(AnalyticsTrieConstants.CHART_AREA_WITH_POINTS_TRIE_PATTERNS);
	public static final Pattern[] CHART_SMOOTH_AREA_PATTERNS = patterns(AnalyticsTrieConstants.CHART_SMOOTH_AREA_TRIE_PATTERNS);
	public static final Pattern[] CHART_SMOOTH_AREA_WITH_POINTS_PATTERNS = patterns(AnalyticsTrieConstants.CHART_SMOOTH_AREA_WITH_POINTS_TRIE_PATTERNS);
	public static final Pattern[] CHART_FUNNEL_PATTERNARR = patterns(AnalyticsTrieConstants.CHART_FUNNEL_TRIE_PATTERNARR);
	public static final Pattern[] CHART_WEB_PATTERNARR = patterns(AnalyticsTrieConstants.CHART_WEB_TRIE_PATTERNARR);
	public static final Pattern[] CHART_WEB_WITHOUT_FILL_PATTERNS = patterns(AnalyticsTrieConstants.CHART_WEB_WITHOUT_FILL_TRIE_PATTERNS);
	public static final Pattern[] CHART_COMBO_PATTERNARR = patterns(AnalyticsTrieConstants.CHART_COMBO_TRIE_PATTERNARR);
	public static final Pattern[] CHART_COMBO_STACKED_BAR_PATTERNS = patterns(AnalyticsTrieConstants.CHART_COMBO_STACKED_BAR_TRIE_PATTERNS);
	public static final Pattern[] CHART_COMBO_BAR_WITH_SMOOTH_LINE_PATTERNS = patterns(AnalyticsTrieConstants.CHART_COMBO_BAR_WITH_SMOOTH_LINE_TRIE_PATTERNS);
	/**
	 * Inline phrases pair a short form with the same words plus "chart". A query holding "combo
	 * bar with scatter chart" matches both patterns, because the short form is followed there by a
	 * space, which is a word boundary.
	 */
	public static final Pattern[] CHART_COMBO_BAR_WITH_SCATTER_PATTERNS = patterns("combo bar with scatter", "combo bar with scatter chart");
	public static final Pattern[] CHART_COMBO_BAR_WITH_BUBBLE_PATTERNS = patterns("combo bar with bubble", "combo bar with bubble chart");
	public static final Pattern[] CHART_COMBO_BAR_WITH_AREA_PATTERNS = patterns("combo bar with area", "combo bar with area chart");
	public static final Pattern[] CHART_COMBO_AREA_WITH_BUBBLE_PATTERNS = patterns("combo area with bubble", "combo area with bubble chart");
	public static final Pattern[] CHART_COMBO_LINE_WITH_BUBBLE_PATTERNS = patterns("combo line with bubble", "combo line with bubble chart");
	public static final Pattern[] CHART_COMBO_STACKED_BAR_WITH_SMOOTH_LINE_PATTERNS = patterns(AnalyticsTrieConstants.CHART_COMBO_STACKED_BAR_WITH_SMOOTH_LINE_TRIE_PATTERNS);
	public static final Pattern[] CHART_MAPSCATTER_PATTERNS = patterns(AnalyticsTrieConstants.CHART_MAPSCATTER_TRIE_PATTERNS);
	public static final Pattern[] CHART_MAPBUBBLE_PATTERNS = patterns(AnalyticsTrieConstants.CHART_MAPBUBBLE_TRIE_PATTERNS);
	public static final Pattern[] CHART_MAPFILLED_PATTERNS = patterns(AnalyticsTrieConstants.CHART_MAPFILLED_TRIE_PATTERNS);
	public static final Pattern[] CHART_MAP_PIE_PATTERNS = patterns(AnalyticsTrieConstants.CHART_MAP_PIE_TRIE_PATTERNS);
	public static final Pattern[] CHART_MAP_BUBBLE_PIE_PATTERNS = patterns(AnalyticsTrieConstants.CHART_MAP_BUBBLE_PIE_TRIE_PATTERNS);
	public static final Pattern[] CHART_MAP_GEO_HEAT_MAP_PATTERNS = patterns(AnalyticsTrieConstants.CHART_MAP_GEO_HEAT_MAP_TRIE_PATTERNS);
	public static final Pattern[] CHART_BUBBLE_PATTERNS = patterns(AnalyticsTrieConstants.CHART_BUBBLE_TRIE_PATTERNS);
	public static final Pattern[] CHART_PACKED_BUBBLE_PATTERNS = patterns(AnalyticsTrieConstants.CHART_PACKED_BUBBLE_TRIE_PATTERNS);
	public static final Pattern[] CHART_BUTTERFLY_PATTERNS = patterns(AnalyticsTrieConstants.CHART_BUTTERFLY_TRIE_PATTERNS);
	public static final Pattern[] CHART_HEATMAP_PATTERNS = patterns(AnalyticsTrieConstants.CHART_HEATMAP_TRIE_PATTERNS);
	public static final Pattern[] CHART_PYRAMID_PATTERNS = patterns(AnalyticsTrieConstants.CHART_PYRAMID_TRIE_PATTERNS);
	public static final Pattern[] CHART_SEMIPIE_PATTERNS = patterns(AnalyticsTrieConstants.CHART_SEMIPIE_TRIE_PATTERNS);
	public static final Pattern[] CHART_SEMIRING_PATTERNS = patterns(AnalyticsTrieConstants.CHART_SEMIRING_TRIE_PATTERNS);
	public static final Pattern[] LIST_PATTERNARR = patterns(AnalyticsTrieConstants.LIST_TRIE_PATTERNARR);
	public static final Pattern[] CHART_VERTICALBAR_PATTERNS = patterns("vertical bar", "vertical bar chart", "column chart");
	public static final Pattern[] CHART_HORIZONTALBAR_PATTERNS = patterns("horizontal bar", "horizontal bar chart");
	public static final Pattern[] CHART_HISTOGRAM_PATTERNS = patterns("histogram");
	public static final Pattern[] CHART_WORDCLOUD_PATTERNS = patterns("word cloud", "tag cloud");
	public static final Pattern[] CHART_VERTICAL_STACKED_BAR = patterns("vertical stacked bar", "stacked column chart");
	public static final Pattern[] CHART_HORIZONTAL_STACKED_BAR = patterns("horizontal stacked bar", "horizontal stacked bar chart");
	/**
	 * A query with "sankey diagram" matches the first and third patterns, since "sankey" ends at
	 * the space before "diagram".
	 */
	public static final Pattern[] CHART_SANKEY = patterns("sankey", "sankey chart", "sankey diagram");
	public static final Pattern[] CHART_ALLUVIAL = patterns("alluvial", "alluvial chart", "alluvial diagram");
	/**
	 * The spaced and the joined spellings are both listed because spaces are matched literally.
	 */
	public static final Pattern[] CHART_SUNBURST = patterns("sun burst", "sunburst", "sunburst chart");
	/**
	 * Word order counts: "bar chart race" does not contain "race chart", so it matches
	 * CHART_RACEBAR below but not this array.
	 */
	public static final Pattern[] CHART_RACECHART = patterns("race chart", "racing chart");
	public static final Pattern[] CHART_RACEBAR = patterns("race bar", "bar chart race");
	public static final Pattern[] CHART_RACELINE = patterns("race line", "line chart race");
	public static final Pattern[] CHART_RACEBUBBLE = patterns("race bubble", "bubble chart race");
	public static final Pattern[] TREEMAP_PATTERNARR = patterns("tree map", "treemap");
	public static final Pattern[] CHART_CONVERSION_BAR_PATTERNS = patterns("conversion bar", "conversion bar chart");
	/**
	 * The text "100% horizontal stacked bar" matches none of these phrases. It does match both the
	 * array below and CHART_HORIZONTAL_STACKED_BAR, whose phrase sits inside it between
	 * boundaries. These arrays do not rank such overlaps.
	 */
	public static final Pattern[] CHART_100PERCENT_VERTICAL_STACKED_BAR_PATTERNS = patterns("100% vertical stacked bar", "percent stacked bar", "100% stacked bar");
	public static final Pattern[] CHART_100PERCENT_HORIZONTAL_STACKED_BAR_PATTERNS = patterns("100% horizontal stacked bar");
	/**
	 * Case folding lets "Gantt Chart" match both entries. "gantts" matches neither, because the
	 * trailing s removes the boundary after "gantt".
	 */
	public static final Pattern[] GANTT_PATTERNS = patterns("gantt", "gantt chart");

}
