/*
 * Works out which chart or report type a question asks for from its raw type tokens. The
 * constructor joins the tokens with single spaces and runs the shared regex finder over the
 * result. getBestSpan then keeps the longest match, and the type name of that match is mapped to a
 * VisualizationType through AnalyticsInterpretationUtil. The type stays UNKNOWN when there are no
 * tokens, nothing matches, or no match is found. Both static helpers are public and do not depend
 * on instance state.
 */
package com.zoho.nlp.raz.interpretation;

import com.zoho.nlp.analytics.interpretation.AnalyticsInterpretationUtil;
import com.zoho.nlp.translation.plugin.reports.ReportsPluginConstants;

import java.util.HashMap;
import java.util.regex.Pattern;

import opennlp.tools.namefind.RegexNameFinder;
import opennlp.tools.util.Span;

public class RAZVisualization {
	
	 /**
	  * Built once when the class loads and shared by all instances. Each map key becomes the type
	  * of the spans its patterns match, and that type is later passed to
	  * AnalyticsInterpretationUtil.getVisualizationType, so keys must stay in step with the names it maps.
	  */
	 private static final RegexNameFinder REPORTS_TYPE_FINDER;
     static {
         // HashMap keeps no fixed key order. When two types match spans of equal length, the one
         // getBestSpan keeps (the later in the array) may therefore depend on that order.
         HashMap<String, Pattern[]> reportTypePatternMap = new HashMap<>();
         reportTypePatternMap.put("summary_", ReportsPluginConstants.SUMMARY_PATTERNARR);
         reportTypePatternMap.put("pivot_", ReportsPluginConstants.PIVOT_PATTERNARR);
         reportTypePatternMap.put("widget_", ReportsPluginConstants.WIDGET_PATTERNARR);
         reportTypePatternMap.put("chart_table chart", ReportsPluginConstants.CHART_TABLE_PATTERNARR);
         reportTypePatternMap.put("chart_pie", ReportsPluginConstants.CHART_PIE_PATTERNARR);
         reportTypePatternMap.put("chart_ring", ReportsPluginConstants.CHART_RING_PATTERNARR);
         reportTypePatternMap.put("chart_bar", ReportsPluginConstants.CHART_BAR_PATTERNARR);
         reportTypePatternMap.put("chart_stacked bar", ReportsPluginConstants.CHART_STACKEDBAR_PATTERNS);
         reportTypePatternMap.put("chart_stacked area", ReportsPluginConstants.CHART_STACKED_AREA_PATTERNS); 
     	 // Several keys extend shorter ones, such as "chart_stacked area with points" over
     	 // "chart_stacked area". When a longer variant's patterns cover more text, its span is
     	 // longer and wins in getBestSpan.
     	 reportTypePatternMap.put("chart_stacked area with points", ReportsPluginConstants.CHART_STACKED_AREA_WITH_POINTS_PATTERNS); 
     	 reportTypePatternMap.put("chart_stacked smooth area", ReportsPluginConstants.CHART_STACKED_SMOOTH_AREA_PATTERNS); 
         reportTypePatternMap.put("chart_stacked smooth area with points", ReportsPluginConstants.CHART_STACKED_SMOOTH_AREA_WITH_POINTS_PATTERNS); 
         reportTypePatternMap.put("chart_line", ReportsPluginConstants.CHART_LINE_PATTERNS);
         reportTypePatternMap.put("chart_line with points", ReportsPluginConstants.CHART_LINE_WITH_POINTS_PATTERNS);
         reportTypePatternMap.put("chart_smooth line", ReportsPluginConstants.CHART_SMOOTH_LINE_PATTERNS);
         reportTypePatternMap.put("chart_smooth line with points", ReportsPluginConstants.CHART_SMOOTH_LINE_WITH_POINTS_PATTERNS);
         reportTypePatternMap.put("chart_step", ReportsPluginConstants.CHART_STEP_PATTERNS);
         reportTypePatternMap.put("chart_scatter", ReportsPluginConstants.CHART_SCATTER_PATTERNS);
         reportTypePatternMap.put("chart_area", ReportsPluginConstants.CHART_AREA_PATTERNS);
         reportTypePatternMap.put("chart_area with points", ReportsPluginConstants.CHART_AREA_WITH_POINTS_PATTERNS);
         reportTypePatternMap.put("chart_smooth area", ReportsPluginConstants.CHART_SMOOTH_AREA_PATTERNS);
         reportTypePatternMap.put("chart_smooth area with points", ReportsPluginConstants.CHART_SMOOTH_AREA_WITH_POINTS_PATTERNS);
         reportTypePatternMap.put("chart_funnel", ReportsPluginConstants.CHART_FUNNEL_PATTERNARR);
         reportTypePatternMap.put("chart_web", ReportsPluginConstants.CHART_WEB_PATTERNARR);
         reportTypePatternMap.put("chart_web without fill", ReportsPluginConstants.CHART_WEB_WITHOUT_FILL_PATTERNS);
         reportTypePatternMap.put("chart_combo", ReportsPluginConstants.CHART_COMBO_PATTERNARR);
         reportTypePatternMap.put("chart_combo stacked bar", ReportsPluginConstants.CHART_COMBO_STACKED_BAR_PATTERNS);
         reportTypePatternMap.put("chart_combo bar with smooth line", ReportsPluginConstants.CHART_COMBO_BAR_WITH_SMOOTH_LINE_PATTERNS);
         reportTypePatternMap.put("chart_combo stacked bar with smooth line", ReportsPluginConstants.CHART_COMBO_STACKED_BAR_WITH_SMOOTH_LINE_PATTERNS);
         reportTypePatternMap.put("chart_map scatter", ReportsPluginConstants.CHART_MAPSCATTER_PATTERNS);
         reportTypePatternMap.put("chart_map bubble", ReportsPluginConstants.CHART_MAPBUBBLE_PATTERNS);
         reportTypePatternMap.put("chart_map filled", ReportsPluginConstants.CHART_MAPFILLED_PATTERNS);
         reportTypePatternMap.put("chart_bubble", ReportsPluginConstants.CHART_BUBBLE_PATTERNS);
         reportTypePatternMap.put("chart_packed bubble", ReportsPluginConstants.CHART_PACKED_BUBBLE_PATTERNS);
         REPORTS_TYPE_FINDER = new RegexNameFinder(reportTypePatternMap);
     }


    /**
     * Stays UNKNOWN unless the constructor finds a matching span.
     */
    private VisualizationType visualizationType = VisualizationType.UNKNOWN;
	
	
	/**
	 * A null array leaves the type UNKNOWN without touching the finder.
	 */
	public RAZVisualization(String[] rawTypeTokens) {
        if(rawTypeTokens != null) {
            String visulaziationType = null;
            StringBuilder stringBuilder = new StringBuilder();
            for(String rawTypeToken : rawTypeTokens) {
                // A space goes before every token, so the joined text always starts with one extra
                // space, which substring(1) strips below. For example, tokens ["stacked", "bar"]
                // build " stacked bar", and "stacked bar" is searched.
                stringBuilder.append(" ").append(rawTypeToken);
            }
            // This is false only for an empty array. It guards substring(1), which would throw on
            // an empty string.
            if(stringBuilder.length() != 0) {
                // Spans come back as character offsets into the joined text, each typed with the
                // map key whose pattern matched.
                Span[] visulaziationSpan = REPORTS_TYPE_FINDER.find(stringBuilder.toString().substring(1));
                visulaziationType = getBestSpanType(visulaziationSpan);
            }
            // Null here means no pattern matched, so the default UNKNOWN is kept.
            if(visulaziationType != null) {
                visualizationType = AnalyticsInterpretationUtil.getVisualizationType(visulaziationType);
            }
        }
	}
	
	/**
	 * Returns the map key of the longest span, or null when spans is null or empty.
	 */
	public static String getBestSpanType(Span[] spans) {
        Span bestSpan = getBestSpan(spans);
        if(bestSpan != null) {
            return bestSpan.getType();
        }
        return null;
    }
    
    
    public static Span getBestSpan(Span[] spans) {
        Span bestSpan = null;
        // Starts at 0 and the comparison below uses >=, so even a zero-length span is taken when
        // it is the only one.
        int spanDiff = 0;
        if(spans != null) {
            for(int i=0; i<spans.length; i++) {
                Span tempSpan = spans[i];
                int tempSpanDiff = tempSpan.getEnd() - tempSpan.getStart();
                // Uses >= so that on equal lengths the later span replaces the earlier one. For
                // example, [0,3) typed "chart_pie" and [4,7) typed "chart_bar" both have length 3,
                // so "chart_bar" is returned.
                if(tempSpanDiff >= spanDiff) {
                    bestSpan = tempSpan;
                    spanDiff = tempSpanDiff;
                }
            }
        }
        // Null when spans is null or empty. Otherwise the longest span, or the last of the
        // longest.
        return bestSpan;
    }

    /**
     * To get the user intended visualization type.
     * @return User intended visualization type.
     * @see com.zoho.nlp.raz.interpretation.VisualizationType
     */

    public VisualizationType getVisualizationType() {
        return visualizationType;
    }
	
}
