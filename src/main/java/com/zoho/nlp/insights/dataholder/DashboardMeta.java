/*
 * Collects visualization metadata for a dashboard into four separate lists, one for each of the
 * widget, chart, pivot view and summary view subclasses. Callers add entries one at a time and
 * later read each kind back as an array in insertion order. The lists start empty and only grow.
 */
package com.zoho.nlp.insights.dataholder;

import java.util.ArrayList;
import java.util.List;

public class DashboardMeta {

    private List<VisualizationMeta> widgetVisulaizationMetaList = new ArrayList<>();
    private List<VisualizationMeta> chartVisulaizationMetaList = new ArrayList<>();
    private List<VisualizationMeta> pivotViewVisulaizationMetaList = new ArrayList<>();
    private List<VisualizationMeta> summaryViewVisualizationList = new ArrayList<>();

    /**
     * Sorts the entry by runtime class; a null entry, or a VisualizationMeta subclass other than
     * the four checked, is dropped without any error.
     */
    public void addVisualizationMeta(VisualizationMeta visualizationMeta) {
        if (visualizationMeta != null) {

            // Each branch tests a sibling subclass, so an entry lands in at most one list and the
            // order of the checks does not change the result.
            if (visualizationMeta instanceof WidgetMeta) {
                widgetVisulaizationMetaList.add(visualizationMeta);
            } else if (visualizationMeta instanceof ChartMeta) {
                chartVisulaizationMetaList.add(visualizationMeta);
            } else if (visualizationMeta instanceof PivotViewMeta) {
                pivotViewVisulaizationMetaList.add(visualizationMeta);
            } else if (visualizationMeta instanceof SummaryViewMeta) {
                summaryViewVisualizationList.add(visualizationMeta);
            }
        }
    }

    public VisualizationMeta[] getWidgetVisualizationMeta() {
        // Builds a new array on each call, so changing it does not touch the stored list; with no
        // widgets added the array is empty, never null.
        return widgetVisulaizationMetaList.toArray(new VisualizationMeta[widgetVisulaizationMetaList.size()]);
    }

    public VisualizationMeta[] getChartVisualizationMeta() {
        return chartVisulaizationMetaList.toArray(new VisualizationMeta[chartVisulaizationMetaList.size()]);

    }

    public VisualizationMeta[] getPivotViewVisualizationMeta() {
        return pivotViewVisulaizationMetaList.toArray(new VisualizationMeta[pivotViewVisulaizationMetaList.size()]);
    }

    public VisualizationMeta[] getSummaryViewVisualizationMeta() {
        return summaryViewVisualizationList
                .toArray(new VisualizationMeta[summaryViewVisualizationList.size()]);
    }
}
