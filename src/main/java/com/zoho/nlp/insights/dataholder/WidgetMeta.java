/*
 * Widget kind of visualization metadata, which DashboardMeta keeps in its widget list.
 */
package com.zoho.nlp.insights.dataholder;

public class WidgetMeta extends VisualizationMeta {

    public WidgetMeta(InsightDimension[] insightDimension, InsightMeasure[] insightMeasure,
            InsightCriteria[] insightCriteria) {
        super(insightDimension, insightMeasure, insightCriteria);
    }

}
