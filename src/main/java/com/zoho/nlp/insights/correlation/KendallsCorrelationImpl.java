/*
 * Adapts the Commons Math KendallsCorrelation to AbstractCorrelationAlgorithm by delegating to one
 * instance built from the constructor's data or matrix. Standard errors, p-values and covariance
 * conversion are not offered and return null.
 */
package com.zoho.nlp.insights.correlation;

import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.stat.correlation.KendallsCorrelation;

public class KendallsCorrelationImpl extends AbstractCorrelationAlgorithm {

  private KendallsCorrelation kendallsCorrelation;

  public KendallsCorrelationImpl(double[][] data) {
    super(data);
    kendallsCorrelation = new KendallsCorrelation(data);
  }

  public KendallsCorrelationImpl(RealMatrix matrix) {
    super(matrix);
    kendallsCorrelation = new KendallsCorrelation(matrix);
  }

  @Override
  public RealMatrix getCorrelationMatrix() {
    // The matrix computed from the constructor's input, not from any later
    // computeCorrelationMatrix call.
    return kendallsCorrelation.getCorrelationMatrix();
  }

  @Override
  public RealMatrix getCorrelationStandardErrors() {
    return null;
  }

  @Override
  public RealMatrix getCorrelationPValues() {
    return null;
  }

  @Override
  public RealMatrix computeCorrelationMatrix(RealMatrix matrix) {
    return kendallsCorrelation.computeCorrelationMatrix(matrix);
  }

  @Override
  public RealMatrix computeCorrelationMatrix(double[][] data) {
    return kendallsCorrelation.computeCorrelationMatrix(data);
  }

  @Override
  public double correlation(double[] xArray, double[] yArray) {
    return kendallsCorrelation.correlation(xArray, yArray);
  }

  @Override
  public RealMatrix covarianceToCorrelation(RealMatrix covarianceMatrix) {
    return null;
  }
}
