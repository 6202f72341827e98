/*
 * Value holder for regression fit metrics: ate, edge weight, R-squared and adjusted R-squared,
 * AIC, BIC, F-statistic, a list of confidence intervals, and p-values kept as a String.
 */
package com.zoho.nlp.insights.diagnostic;

import java.util.ArrayList;
import java.util.List;

public class RegressionEvaluationMetrics {

  private double ate;
  private double edgeWeightValue;
  private double adjRSquared;
  private double aic;
  private double bic;
  private List<Double> confIntervals;
  private double fStatistic;
  private String pValues;
  private double rSquared;

  /**
   * Defaults set every number to 0, the interval list to a new empty ArrayList and pValues to the
   * string 0.0, so no getter returns null.
   */
  public RegressionEvaluationMetrics() {
    this.ate = 0;
    this.edgeWeightValue = 0;
    this.adjRSquared = 0;
    this.aic = 0;
    this.bic = 0;
    this.confIntervals = new ArrayList<Double>();
    this.fStatistic = 0;
    this.pValues = "0.0";
    this.rSquared = 0;
  }

  public RegressionEvaluationMetrics(double ate, double edgeWeightValue, double adjRSquared, double aic, double bic,
      List<Double> confIntervals, double fStatistic, String pValues, double rSquared) {
    this.ate = ate;
    this.edgeWeightValue = edgeWeightValue;
    this.adjRSquared = adjRSquared;
    this.aic = aic;
    this.bic = bic;
    // The list is stored by reference, not copied, so later changes by the caller show up through
    // getConfIntervals.
    this.confIntervals = confIntervals;
    this.fStatistic = fStatistic;
    this.pValues = pValues;
    this.rSquared = rSquared;
  }

  public double getAdjRSquared() {
    return this.adjRSquared;
  }

  public double getAic() {
    return this.aic;
  }

  public double getBic() {
    return this.bic;
  }

  public List<Double> getConfIntervals() {
    return this.confIntervals;
  }

  public double getFStatistic() {
    return this.fStatistic;
  }

  public String getPValues() {
    return this.pValues;
  }

  public double getRSquared() {
    return this.rSquared;
  }

  public double getAte() {
    return this.ate;
  }

  /**
   * Returns the edgeWeightValue field, which this shorter getter name refers to.
   */
  public double getEdgeValue() {
    return this.edgeWeightValue;
  }
}
