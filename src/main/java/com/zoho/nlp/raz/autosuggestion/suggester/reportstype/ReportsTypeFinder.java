package com.zoho.nlp.raz.autosuggestion.suggester.reportstype;

import com.zoho.nlp.analytics.interpretation.VisualizationType;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Suggests report types for the "reporttype" template token from those ReportsTypeLoader read.
 */
public class ReportsTypeFinder {

    /**
     * Report type names (as in the report types file) to the visualization they stand for.
     */
    private static final Map<String, VisualizationType> REPORTSTYPE_VS_VISUALIZATION = new HashMap<String, VisualizationType>();

    static {
        REPORTSTYPE_VS_VISUALIZATION.put("table view", VisualizationType.CHART__TABLE);
        REPORTSTYPE_VS_VISUALIZATION.put("pivot view", VisualizationType.PIVOT);
        REPORTSTYPE_VS_VISUALIZATION.put("summary view", VisualizationType.SUMMARY);
        REPORTSTYPE_VS_VISUALIZATION.put("bar chart", VisualizationType.CHART__BAR);
        REPORTSTYPE_VS_VISUALIZATION.put("stacked bar chart", VisualizationType.CHART__STACKED_BAR);
        REPORTSTYPE_VS_VISUALIZATION.put("line chart", VisualizationType.CHART__LINE);
        REPORTSTYPE_VS_VISUALIZATION.put("area chart", VisualizationType.CHART__AREA);
        REPORTSTYPE_VS_VISUALIZATION.put("pie chart", VisualizationType.CHART__PIE);
        REPORTSTYPE_VS_VISUALIZATION.put("scatter chart", VisualizationType.CHART__SCATTER);
    }

    /**
     * The loaded report types in file order, less those already written in the query as a
     * "reporttype" span (compared in lower case).
     */
    public static String[] getChartType(ASSpan[] asSpans) {
        Set<String> chartTypes = new LinkedHashSet<String>(ReportsTypeLoader.reportsTypes);
        if (asSpans != null) {
            for (ASSpan asSpan : asSpans) {
                if ("reporttype".equals(asSpan.getSpanType()) && asSpan.getSpanValue() != null) {
                    chartTypes.remove(asSpan.getSpanValue().trim().toLowerCase());
                }
            }
        }
        return chartTypes.toArray(new String[chartTypes.size()]);
    }

    /**
     * Report types that fit the columns, best first: a table without measures, scatter for
     * measures alone, line (then area, bar) over a date dimension, bar (then pie) for one
     * dimension and one measure, stacked bar for two dimensions, a pivot for more.
     */
    public static String[] getVisualizationType(Dimension[] dimensions, Measure[] measures) {
        int dimensionCount = dimensions == null ? 0 : dimensions.length;
        int measureCount = measures == null ? 0 : measures.length;
        if (measureCount == 0) {
            return new String[]{"table view"};
        }
        if (dimensionCount == 0) {
            return measureCount > 1 ? new String[]{"scatter chart", "table view"} : new String[]{"summary view"};
        }
        if (dimensionCount == 1) {
            if (dimensions[0].getColumnType() == ColumnType.DATE) {
                return new String[]{"line chart", "area chart", "bar chart"};
            }
            return measureCount == 1 ? new String[]{"bar chart", "pie chart"} : new String[]{"bar chart", "line chart"};
        }
        if (dimensionCount == 2) {
            return new String[]{"stacked bar chart", "pivot view"};
        }
        return new String[]{"pivot view"};
    }

    /**
     * The visualization of a report type name, in any case; null for a name not known.
     */
    public static VisualizationType getVisualizationType(String reportsType) {
        if (reportsType == null) {
            return null;
        }
        return REPORTSTYPE_VS_VISUALIZATION.get(reportsType.trim().toLowerCase(Locale.ROOT));
    }
}
