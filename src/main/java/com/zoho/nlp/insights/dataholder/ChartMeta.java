/*
 * Chart kind of visualization metadata, which DashboardMeta sorts into its chart list by its
 * runtime type.
 */
package com.zoho.nlp.insights.dataholder;

public class ChartMeta extends VisualizationMeta {

  public ChartMeta(InsightDimension[] insightDimension, InsightMeasure[] insightMeasure,
      InsightCriteria[] insightCriteria) {
    super(insightDimension, insightMeasure, insightCriteria);
  }

}
