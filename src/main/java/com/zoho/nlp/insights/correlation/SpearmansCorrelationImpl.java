/*
 * Wraps the Apache Commons Math Spearman rank correlation behind the AbstractCorrelationAlgorithm
 * contract. Each constructor hands the data to the superclass and builds one SpearmansCorrelation,
 * which ranks every column and keeps the resulting correlation matrix. The compute and correlation
 * methods delegate straight to that instance.
 */
package com.zoho.nlp.insights.correlation;

import org.apache.commons.math3.linear.BlockRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.stat.correlation.SpearmansCorrelation;
import org.apache.commons.math3.stat.ranking.RankingAlgorithm;

public class SpearmansCorrelationImpl extends AbstractCorrelationAlgorithm {

  private final SpearmansCorrelation spearmansCorrelation;

  public SpearmansCorrelationImpl(double[][] data) {
    super(data);
    // BlockRealMatrix treats rows as observations and columns as variables, and rejects ragged
    // rows, so every row must have the same length.
    RealMatrix dataMatrix = new BlockRealMatrix(data);
    spearmansCorrelation = new SpearmansCorrelation(dataMatrix);
  }

  public SpearmansCorrelationImpl(RealMatrix matrix) {
    super(matrix);
    spearmansCorrelation = new SpearmansCorrelation(matrix);
  }

  /**
   * Lets callers choose how values are ranked, for example how ties are handled, instead of the
   * library default.
   */
  public SpearmansCorrelationImpl(RealMatrix dataMatrix, RankingAlgorithm rankingAlgorithm) {
    super(dataMatrix);

    spearmansCorrelation = new SpearmansCorrelation(dataMatrix, rankingAlgorithm);
  }

  @Override
  public RealMatrix getCorrelationMatrix() {
    // Returns the matrix computed from the constructor's data; entry (i, j) is the rank
    // correlation of column i with column j.
    return spearmansCorrelation.getCorrelationMatrix();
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
    // Computes a fresh matrix for the given data without replacing the one held from construction.
    return spearmansCorrelation.computeCorrelationMatrix(matrix);
  }

  @Override
  public RealMatrix computeCorrelationMatrix(double[][] data) {
    return spearmansCorrelation.computeCorrelationMatrix(data);
  }

  @Override
  public double correlation(double[] xArray, double[] yArray) {
    // Ranks both arrays and takes the Pearson correlation of the ranks, so x = [1,2,3], y =
    // [10,30,20] gives ranks [1,2,3] and [1,3,2] and a result of 0.5; the arrays must have equal
    // length.
    return spearmansCorrelation.correlation(xArray, yArray);
  }

  @Override
  public RealMatrix covarianceToCorrelation(RealMatrix covarianceMatrix) {
    return null;
  }

}
