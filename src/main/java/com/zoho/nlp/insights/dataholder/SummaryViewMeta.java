/*
 * Summary view kind of visualization metadata, which DashboardMeta keeps in its summary view list.
 */
package com.zoho.nlp.insights.dataholder;

public class SummaryViewMeta extends VisualizationMeta {

  public SummaryViewMeta(InsightDimension[] insightDimension, InsightMeasure[] insightMeasure,
      InsightCriteria[] insightCriteria) {
    super(insightDimension, insightMeasure, insightCriteria);

  }

}
