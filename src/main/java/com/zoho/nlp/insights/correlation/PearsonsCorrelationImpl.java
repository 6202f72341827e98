/*
 * Adapts the Commons Math PearsonsCorrelation to AbstractCorrelationAlgorithm, delegating every
 * method to one instance built from the constructor's data or matrix. Unlike the Kendall adapter,
 * it also returns standard errors, p-values and covariance-to-correlation conversions.
 */
package com.zoho.nlp.insights.correlation;

import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;

public class PearsonsCorrelationImpl extends AbstractCorrelationAlgorithm {

  private final PearsonsCorrelation pearsonsCorrelation;


  public PearsonsCorrelationImpl(double[][] data) {
    super(data);
    pearsonsCorrelation = new PearsonsCorrelation(data);
  }

  public PearsonsCorrelationImpl(RealMatrix matrix) {
    super(matrix);
    pearsonsCorrelation = new PearsonsCorrelation(matrix);
  }

  @Override
  public RealMatrix getCorrelationMatrix() {
    return pearsonsCorrelation.getCorrelationMatrix();
  }

  @Override
  public RealMatrix getCorrelationStandardErrors() {
    // Standard errors and p-values describe the matrix computed in the constructor. A later
    // computeCorrelationMatrix call does not change them.
    return pearsonsCorrelation.getCorrelationStandardErrors();
  }

  @Override
  public RealMatrix getCorrelationPValues() {
    return pearsonsCorrelation.getCorrelationPValues();
  }

  @Override
  public RealMatrix computeCorrelationMatrix(RealMatrix matrix) {
    return pearsonsCorrelation.computeCorrelationMatrix(matrix);
  }

  @Override
  public RealMatrix computeCorrelationMatrix(double[][] data) {
    return pearsonsCorrelation.computeCorrelationMatrix(data);
  }

  @Override
  public double correlation(double[] xArray, double[] yArray) {
    return pearsonsCorrelation.correlation(xArray, yArray);
  }

  @Override
  public RealMatrix covarianceToCorrelation(RealMatrix covarianceMatrix) {
    // Works on the given covariance matrix alone and does not depend on the constructor's data.
    return pearsonsCorrelation.covarianceToCorrelation(covarianceMatrix);
  }
}
