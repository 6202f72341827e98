package com.zoho.nlp.insights.correlation;

import org.apache.commons.math3.linear.RealMatrix;

/**
 * Common base over commons-math correlation classes, so Pearson and Kendall can be swapped.
 * Operations a subclass cannot support return null.
 */
public abstract class AbstractCorrelationAlgorithm {

  /**
   * Both constructors ignore their argument. Subclasses pass it on and build their own engine from
   * it.
   */
  public AbstractCorrelationAlgorithm(double[][] data) {
  }

  public AbstractCorrelationAlgorithm(RealMatrix matrix) {
  }

  /**
   * Returns the correlation matrix.
   * 
   * @return correlation matrix
   */
  public abstract RealMatrix getCorrelationMatrix();

  /**
   * Returns a matrix of standard errors associated with the estimates in the
   * correlation matrix.
   *
   * @return matrix of correlation standard errors, or null if not supported
   */
  public abstract RealMatrix getCorrelationStandardErrors();

  /**
   * Returns a matrix of p-values associated with the correlation coefficients.
   *
   * @return matrix of p-values, or null if not supported
   */
  public abstract RealMatrix getCorrelationPValues();

  /**
   * Computes the correlation matrix for the columns of the
   * input matrix.
   *
   * @param matrix matrix with columns representing variables to correlate
   * @return correlation matrix
   */
  public abstract RealMatrix computeCorrelationMatrix(RealMatrix matrix);

  /**
   * Computes the correlation matrix for the columns of the
   * input data matrix.
   *
   * @param data matrix with columns representing variables to correlate
   * @return correlation matrix
   */
  public abstract RealMatrix computeCorrelationMatrix(double[][] data);

  /**
   * Computes the correlation coefficient between two arrays.
   * @param xArray first data array
   * @param yArray second data array
   * @return correlation coefficient for the two arrays
   */
  public abstract double correlation(double[] xArray, double[] yArray);

  /**
   * Derives a correlation matrix from a covariance matrix.
   *
   * @param covarianceMatrix covariance matrix
   * @return correlation matrix, or null if not supported
   */
  public abstract RealMatrix covarianceToCorrelation(RealMatrix covarianceMatrix);
}
