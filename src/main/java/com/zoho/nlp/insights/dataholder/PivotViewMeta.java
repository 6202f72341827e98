/*
 * Pivot view kind of visualization metadata, which DashboardMeta keeps in its pivot view list.
 */
package com.zoho.nlp.insights.dataholder;

public class PivotViewMeta extends VisualizationMeta {

  public PivotViewMeta(InsightDimension[] insightDimension, InsightMeasure[] insightMeasure,
      InsightCriteria[] insightCriteria) {
    super(insightDimension, insightMeasure, insightCriteria);
  }

}
