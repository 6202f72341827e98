/*
 * Base for every kind of visualization description, holding the dimensions, measures and criteria
 * it is built from. Subclasses only pass these through, and DashboardMeta groups them by subclass.
 */
package com.zoho.nlp.insights.dataholder;

public abstract class VisualizationMeta {

  private InsightDimension[] insightDimension;
  private InsightMeasure[] insightMeasure;
  private InsightCriteria[] insightCriteria;

  /**
   * The arrays are stored by reference without null checks, and the getters return those same
   * arrays, so later changes by any holder are seen by all.
   */
  public VisualizationMeta(InsightDimension[] insightDimension, InsightMeasure[] insightMeasure,
      InsightCriteria[] insightCriteria) {
    super();
    this.insightDimension = insightDimension;
    this.insightMeasure = insightMeasure;
    this.insightCriteria = insightCriteria;
  }

  public InsightDimension[] getInsightDimension() {
    return insightDimension;
  }

  public InsightMeasure[] getInsightMeasure() {
    return insightMeasure;
  }

  public InsightCriteria[] getInsightCriteria() {
    return insightCriteria;
  }

}
