/*
 * Turns a sequence of words describing a report or chart type into a VisualizationType. The static
 * initializer builds two shared lookup structures once: a regex name finder and a dictionary trie,
 * both keyed by type labels such as "chart_pie". The constructor joins and lowercases the tokens
 * and passes the text with both structures to EntityFunction.getDictionarySpans. It then takes the
 * type label of the longest matching span and converts it with AnalyticsInterpretationUtil. Input
 * that is null, empty or unmatched leaves the result at UNKNOWN.
 */
package com.zoho.nlp.raz.interpretation;

import static com.zoho.nlp.analytics.AnalyticsPatternConstants.*;
import static com.zoho.nlp.analytics.AnalyticsTrieConstants.*;

import com.zoho.nlp.analytics.interpretation.AnalyticsInterpretationUtil;
import com.zoho.nlp.analytics.interpretation.VisualizationType;
import com.zoho.nlp.datamodel.dict.NLPConstantDictionaryUtil;
import com.zoho.nlp.datamodel.dict.constant.NLPConstantsDictionaryDataHolder;
import com.zoho.nlp.raz.function.EntityFunction;

import java.util.HashMap;
import java.util.regex.Pattern;

import opennlp.tools.namefind.RegexNameFinder;
import opennlp.tools.util.Span;

public class RAZVisualization
{
	/**
	 * Built once in the static initializer and shared read-only by every instance; each pattern
	 * array is registered under a type label, and that label is what a matching span reports as
	 * its type.
	 */
	@SuppressWarnings("rawtypes")
	private static final RegexNameFinder REPORTS_TYPE_FINDER;
	/**
	 * Assigned only by the static initializer, from the trie map built there, and passed alongside
	 * the regex finder on every constructor call.
	 */
	private static NLPConstantsDictionaryDataHolder reportsTypeFinderTrie;
	
	/**
	 * Stays UNKNOWN unless the constructor finds a span and gets a label for it, so callers always
	 * receive a non-null value.
	 */
	private VisualizationType visualizationType = VisualizationType.UNKNOWN;
	
	static
	{
		// Each key is the span type label handed later to
		// AnalyticsInterpretationUtil.getVisualizationType, so a key changed here must still be a
		// label that method accepts. As a HashMap, a repeated key would silently replace the
		// earlier pattern array.
		HashMap<String, Pattern[]> reportTypePatternMap = new HashMap<>();
		reportTypePatternMap.put("summary_", SUMMARY_PATTERNARR);
		reportTypePatternMap.put("pivot_", PIVOT_PATTERNARR);
		reportTypePatternMap.put("widget_", WIDGET_PATTERNARR);
		reportTypePatternMap.put("chart_table chart", CHART_TABLE_PATTERNARR);
		reportTypePatternMap.put("chart_pie", CHART_PIE_PATTERNARR);
		reportTypePatternMap.put("chart_ring", CHART_RING_PATTERNARR);
		reportTypePatternMap.put("chart_bar", CHART_BAR_PATTERNARR);
		reportTypePatternMap.put("chart_stacked bar", CHART_STACKEDBAR_PATTERNS);
		reportTypePatternMap.put("chart_stacked area", CHART_STACKED_AREA_PATTERNS);
		reportTypePatternMap.put("chart_stacked area with points", CHART_STACKED_AREA_WITH_POINTS_PATTERNS);
		reportTypePatternMap.put("chart_stacked smooth area", CHART_STACKED_SMOOTH_AREA_PATTERNS);
		reportTypePatternMap.put("chart_stacked smooth area with points", CHART_STACKED_SMOOTH_AREA_WITH_POINTS_PATTERNS);
		reportTypePatternMap.put("chart_line", CHART_LINE_PATTERNS);
		reportTypePatternMap.put("chart_line with points", CHART_LINE_WITH_POINTS_PATTERNS);
		reportTypePatternMap.put("chart_smooth line", CHART_SMOOTH_LINE_PATTERNS);
		reportTypePatternMap.put("chart_smooth line with points", CHART_SMOOTH_LINE_WITH_POINTS_PATTERNS);
		reportTypePatternMap.put("chart_step", CHART_STEP_PATTERNS);
		reportTypePatternMap.put("chart_scatter", CHART_SCATTER_PATTERNS);
		reportTypePatternMap.put("chart_area", CHART_AREA_PATTERNS);
		reportTypePatternMap.put("chart_area with points", CHART_AREA_WITH_POINTS_PATTERNS);
		reportTypePatternMap.put("chart_smooth area", CHART_SMOOTH_AREA_PATTERNS);
		reportTypePatternMap.put("chart_smooth area with points", CHART_SMOOTH_AREA_WITH_POINTS_PATTERNS);
		reportTypePatternMap.put("chart_funnel", CHART_FUNNEL_PATTERNARR);
		reportTypePatternMap.put("chart_web", CHART_WEB_PATTERNARR);
		reportTypePatternMap.put("chart_web without fill", CHART_WEB_WITHOUT_FILL_PATTERNS);
		reportTypePatternMap.put("chart_combo", CHART_COMBO_PATTERNARR);
		reportTypePatternMap.put("chart_combo stacked bar", CHART_COMBO_STACKED_BAR_PATTERNS);
		reportTypePatternMap.put("chart_combo bar with smooth line", CHART_COMBO_BAR_WITH_SMOOTH_LINE_PATTERNS);
		reportTypePatternMap.put("chart_combo bar with scatter", CHART_COMBO_BAR_WITH_SCATTER_PATTERNS);
		reportTypePatternMap.put("chart_combo bar with bubble", CHART_COMBO_BAR_WITH_BUBBLE_PATTERNS);
		reportTypePatternMap.put("chart_combo bar with area", CHART_COMBO_BAR_WITH_AREA_PATTERNS);
		reportTypePatternMap.put("chart_combo area with bubble", CHART_COMBO_AREA_WITH_BUBBLE_PATTERNS);
		reportTypePatternMap.put("chart_combo line with bubble", CHART_COMBO_LINE_WITH_BUBBLE_PATTERNS);
		reportTypePatternMap.put("chart_combo stacked bar with smooth line", CHART_COMBO_STACKED_BAR_WITH_SMOOTH_LINE_PATTERNS);
		reportTypePatternMap.put("chart_map scatter", CHART_MAPSCATTER_PATTERNS);
		reportTypePatternMap.put("chart_map bubble", CHART_MAPBUBBLE_PATTERNS);
		reportTypePatternMap.put("chart_map filled", CHART_MAPFILLED_PATTERNS);
		reportTypePatternMap.put("chart_map pie", CHART_MAP_PIE_PATTERNS);
		reportTypePatternMap.put("chart_map bubble pie", CHART_MAP_BUBBLE_PIE_PATTERNS);
		reportTypePatternMap.put("chart_geo heat map", CHART_MAP_GEO_HEAT_MAP_PATTERNS);
		reportTypePatternMap.put("chart_bubble", CHART_BUBBLE_PATTERNS);
		reportTypePatternMap.put("chart_packed bubble", CHART_PACKED_BUBBLE_PATTERNS);
		reportTypePatternMap.put("chart_butterfly", CHART_BUTTERFLY_PATTERNS);
		reportTypePatternMap.put("chart_heat map", CHART_HEATMAP_PATTERNS);
		reportTypePatternMap.put("chart_pyramid", CHART_PYRAMID_PATTERNS);
		reportTypePatternMap.put("chart_semi pie", CHART_SEMIPIE_PATTERNS);
		reportTypePatternMap.put("chart_semi ring", CHART_SEMIRING_PATTERNS);
		reportTypePatternMap.put("list", LIST_PATTERNARR);
		reportTypePatternMap.put("chart_vertical bar", CHART_VERTICALBAR_PATTERNS);
		reportTypePatternMap.put("chart_horizontal bar", CHART_HORIZONTALBAR_PATTERNS);
		reportTypePatternMap.put("chart_histogram", CHART_HISTOGRAM_PATTERNS);
		reportTypePatternMap.put("chart_word cloud", CHART_WORDCLOUD_PATTERNS);
		reportTypePatternMap.put("chart_vertical stacked bar", CHART_VERTICAL_STACKED_BAR);
		reportTypePatternMap.put("chart_horizontal stacked bar", CHART_HORIZONTAL_STACKED_BAR);
		reportTypePatternMap.put("chart_sankey", CHART_SANKEY);
		reportTypePatternMap.put("chart_alluvial", CHART_ALLUVIAL);
		reportTypePatternMap.put("chart_sun burst", CHART_SUNBURST);
		reportTypePatternMap.put("chart_race chart", CHART_RACECHART);
		reportTypePatternMap.put("chart_race bar", CHART_RACEBAR);
		reportTypePatternMap.put("chart_race line", CHART_RACELINE);
		reportTypePatternMap.put("chart_race bubble", CHART_RACEBUBBLE);
		reportTypePatternMap.put("chart_tree map", TREEMAP_PATTERNARR);
		reportTypePatternMap.put("chart_conversion bar", CHART_CONVERSION_BAR_PATTERNS);
		reportTypePatternMap.put("chart_100% vertical stacked bar", CHART_100PERCENT_VERTICAL_STACKED_BAR_PATTERNS);
		reportTypePatternMap.put("chart_100% horizontal stacked bar", CHART_100PERCENT_HORIZONTAL_STACKED_BAR_PATTERNS);
		reportTypePatternMap.put("chart_gantt", GANTT_PATTERNS);
		// OpenNLP's map-based RegexNameFinder tags every match with the map key it came from, so
		// the span type is one of the labels above.
		REPORTS_TYPE_FINDER = new RegexNameFinder(reportTypePatternMap);
		
		// Pairs labels with plain phrase arrays for the trie. Labels from "chart_vertical bar"
		// onward, and the combo labels for scatter, bubble and area, have no entry here, so only
		// the regex finder can produce them.
		HashMap<String, String[]> reportTypePatternTrieMap = new HashMap<>();
		reportTypePatternTrieMap.put("summary_", SUMMARY_TRIE_PATTERNARR);
		reportTypePatternTrieMap.put("pivot_", PIVOT_TRIE_PATTERNARR);
		reportTypePatternTrieMap.put("widget_", WIDGET_TRIE_PATTERNARR);
		reportTypePatternTrieMap.put("chart_table chart", CHART_TABLE_TRIE_PATTERNARR);
		reportTypePatternTrieMap.put("chart_pie", CHART_PIE_TRIE_PATTERNARR);
		reportTypePatternTrieMap.put("chart_ring", CHART_RING_TRIE_PATTERNARR);
		reportTypePatternTrieMap.put("chart_bar", CHART_BAR_TRIE_PATTERNARR);
		reportTypePatternTrieMap.put("chart_stacked bar", CHART_STACKEDBAR_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_stacked area", CHART_STACKED_AREA_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_stacked area with points", CHART_STACKED_AREA_WITH_POINTS_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_stacked smooth area", CHART_STACKED_SMOOTH_AREA_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_stacked smooth area with points", CHART_STACKED_SMOOTH_AREA_WITH_POINTS_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_line", CHART_LINE_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_line with points", CHART_LINE_WITH_POINTS_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_smooth line", CHART_SMOOTH_LINE_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_smooth line with points", CHART_SMOOTH_LINE_WITH_POINTS_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_step", CHART_STEP_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_scatter", CHART_SCATTER_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_area", CHART_AREA_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_area with points", CHART_AREA_WITH_POINTS_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_smooth area", CHART_SMOOTH_AREA_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_smooth area with points", CHART_SMOOTH_AREA_WITH_POINTS_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_funnel", CHART_FUNNEL_TRIE_PATTERNARR);
		reportTypePatternTrieMap.put("chart_web", CHART_WEB_TRIE_PATTERNARR);
		reportTypePatternTrieMap.put("chart_web without fill", CHART_WEB_WITHOUT_FILL_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_combo", CHART_COMBO_TRIE_PATTERNARR);
		reportTypePatternTrieMap.put("chart_combo stacked bar", CHART_COMBO_STACKED_BAR_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_combo bar with smooth line", CHART_COMBO_BAR_WITH_SMOOTH_LINE_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_combo stacked bar with smooth line", CHART_COMBO_STACKED_BAR_WITH_SMOOTH_LINE_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_map scatter", CHART_MAPSCATTER_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_map bubble", CHART_MAPBUBBLE_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_map filled", CHART_MAPFILLED_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_map pie", CHART_MAP_PIE_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_map bubble pie", CHART_MAP_BUBBLE_PIE_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_geo heat map", CHART_MAP_GEO_HEAT_MAP_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_bubble", CHART_BUBBLE_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_packed bubble", CHART_PACKED_BUBBLE_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_butterfly", CHART_BUTTERFLY_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_heat map", CHART_HEATMAP_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_pyramid", CHART_PYRAMID_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_semi pie", CHART_SEMIPIE_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("chart_semi ring", CHART_SEMIRING_TRIE_PATTERNS);
		reportTypePatternTrieMap.put("list", LIST_TRIE_PATTERNARR);
		
		// The map and the name string are passed to the utility, which builds the holder used for
		// phrase lookup.
		reportsTypeFinderTrie = NLPConstantDictionaryUtil.getDictionaryTrieHolder(reportTypePatternTrieMap, "trie_key_reporttype");
	}
	
	/**
	 * Joins the tokens into one lowercase phrase and keeps only the single best-matching label. A
	 * token array that yields no span, or a label the util cannot map, does not throw here.
	 */
	public RAZVisualization(String[] rawTypeTokens)
	{
		if(rawTypeTokens != null)
		{
			String visulaziationType = null;
			StringBuilder stringBuilder = new StringBuilder();
			for(String rawTypeToken : rawTypeTokens)
			{
				// Each token gets a leading space, so ["Stacked", "Bar"] becomes " Stacked Bar";
				// the substring(1) below drops the first space, giving "stacked bar" after
				// lowercasing.
				stringBuilder.append(" ").append(rawTypeToken);
			}
			// The builder is empty only when the array has no elements; without this check
			// substring(1) on an empty string would throw StringIndexOutOfBoundsException. A
			// single empty token still passes, since " " has length 1, and searches the empty
			// string.
			if(stringBuilder.length() != 0)
			{
				// Lowercasing makes the search case-insensitive, provided the patterns and trie
				// phrases are written in lowercase.
				@SuppressWarnings("unchecked")
				Span[] visulaziationSpan = EntityFunction.getDictionarySpans(stringBuilder.toString().substring(1).toLowerCase(), REPORTS_TYPE_FINDER, reportsTypeFinderTrie);
				visulaziationType = getBestSpanType(visulaziationSpan);
			}
			// Null here means no token was given or no span matched, so the default UNKNOWN is
			// kept.
			if(visulaziationType != null)
			{
				visualizationType = AnalyticsInterpretationUtil.getVisualizationType(visulaziationType);
			}
		}
	}
	
	/**
	 * Returns the type label of the span chosen by getBestSpan, or null when that method finds
	 * none (null or empty array).
	 */
	public static String getBestSpanType(Span[] spans)
	{
		Span bestSpan = getBestSpan(spans);
		if(bestSpan != null)
		{
			return bestSpan.getType();
		}
		return null;
	}
	
	/**
	 * Picks the widest span by end minus start. The comparison uses >=, so on a tie the span later
	 * in the array wins. For example, with [0,3) "chart_bar" and [4,7) "chart_line", the result is
	 * the chart_line span.
	 */
	public static Span getBestSpan(Span[] spans)
	{
		Span bestSpan = null;
		// Starting at 0 with >= means even a zero-width span is accepted when it is the only one.
		// The first element therefore always becomes the initial best of a non-empty array.
		int spanDiff = 0;
		if(spans != null)
		{
			for(int i=0;i<spans.length;i++)
			{
				Span tempSpan = spans[i];
				// A span whose end precedes its start gives a negative width and is never chosen.
				int tempSpanDiff = tempSpan.getEnd() - tempSpan.getStart();
				if(tempSpanDiff >= spanDiff)
				{
					bestSpan = tempSpan;
					spanDiff = tempSpanDiff;
				}
			}
		}
		return bestSpan;
	}
	
	/**
	 * Fixed once the constructor returns; the class offers no way to change it afterwards.
	 */
	public VisualizationType getVisualizationType() {
		return visualizationType;
	}
}
