/*
 * Finds, for each measure, the pair of category values whose measure series are most strongly
 * positively and most strongly negatively correlated. analyze groups query rows into measure, then
 * category, then a list of values. It builds one matrix per measure with a column for each
 * category, correlates the columns through InsightUtil, and keeps the single best pair past each
 * threshold. Results live in two instance maps keyed by measure alias, so analyze must run before
 * the getters, which map aliases back to the constructor's query columns. indexVSCatVal is shared
 * and rewritten for each measure.
 */
package com.zoho.nlp.insights.correlation;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.insights.InsightConstants;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.dataholder.CellInfo;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.InsightUtil;
import com.zoho.nlp.insights.db.QueryRowData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.math3.linear.RealMatrix;

@Deprecated
public class OneDimCorrelation {

  /**
   * Holds only the current best pair per measure alias: the two category values and their
   * coefficient.
   */
  private Map<String, Pair<String[], Double>> strongPositiveCorrelatedVals = new HashMap<>();
  private Map<String, Pair<String[], Double>> strongNegativeCorrelatedVals = new HashMap<>();
  /**
   * Filled in the constructor. If two columns share an alias, the later one wins.
   */
  private Map<String, QueryColumn> meaDispColVSQueryColumn = new HashMap<>();

  private QueryColumn[] measureColumns;
  private QueryColumn nonDateColumn;
  /**
   * Column index to category value for the measure being processed. Each measure rewrites indexes
   * from 0, and lookups never pass that measure's category count.
   */
  private Map<Integer, String> indexVSCatVal;

  public OneDimCorrelation(QueryColumn[] measureColumns, QueryColumn nonDateColumn) {

    for (QueryColumn queryColumn : measureColumns) {
      meaDispColVSQueryColumn.put(queryColumn.getDBAliasColName(), queryColumn);
    }

    this.indexVSCatVal = new HashMap<>();
    this.measureColumns = measureColumns;
    this.nonDateColumn = nonDateColumn;
  }

  @Deprecated
  public Boolean analyze(QueryData queryData) {
    QueryRowData[] rowDataArr = queryData.getSQLRowData();

    // measure, category, values
    Map<String, Map<String, List<Double>>> meaVScatVSData = new HashMap<>();

    // Becomes the row count of every measure's matrix below. It is the length of the longest
    // list appended to.
    int totalValues = 0;

    for (int i = 0; i < rowDataArr.length; i++) {
      QueryRowData rowData = rowDataArr[i];
      CellInfo[] cellInfoArr = rowData.getCellInfoArr();

      String catVal = null;
      Map<String, String> meaVSVal = new HashMap<>();

      for (int j = 0; j < cellInfoArr.length; j++) {
        CellInfo cellInfo = cellInfoArr[j];
        String colName = cellInfo.getQueryColumn().getDBAliasColName();
        String value = cellInfo.getValue();

        // One null cell in any row aborts the whole analysis. The result maps are untouched, since
        // they are filled only after all rows are read.
        if (value == null) {
          return Boolean.FALSE;
        }

        for (int k = 0; k < measureColumns.length; k++) {

          // If a row has several cells with the same measure alias, the last one's value is kept.
          if (colName.equals(measureColumns[k].getDBAliasColName())) {
            meaVSVal.put(colName, value);
          }
        }

        // With no cell matching the category column, catVal stays null and the values are grouped
        // under a null key.
        if (colName.equals(nonDateColumn.getDBAliasColName())) {
          catVal = value;
        }
      }

      Double cellValDouble = null;

      for (Iterator<Entry<String, String>> meaValIterator = meaVSVal.entrySet().iterator(); meaValIterator
          .hasNext();) {

        Entry<String, String> entry = meaValIterator.next();
        String mea = entry.getKey();
        String meaVal = entry.getValue();

        // only handle values that are not null
        if (meaVal != null) {
          if (meaVScatVSData.containsKey(mea)) {
            Map<String, List<Double>> catVSData = meaVScatVSData.get(mea);

            // Example: rows (A, 5), (A, 7), (B, 3) for one measure give {A: [5, 7], B: [3]} and
            // totalValues 2.
            if (catVSData.containsKey(catVal)) {
              List<Double> tempValues = catVSData.get(catVal);
              // A value that is not numeric throws NumberFormatException out of analyze.
              tempValues.add(Double.valueOf(meaVal));
              totalValues = Math.max(totalValues, tempValues.size());
            } else {
              List<Double> tempVals = new ArrayList<>();
              tempVals.add(Double.valueOf(Double.parseDouble(meaVal)));
              catVSData.put(catVal, tempVals);
              totalValues = Math.max(totalValues, 1);
            }
          } else {
            Map<String, List<Double>> tempCatVSDataMap = new HashMap<>();
            List<Double> tempVals = new ArrayList<>();
            tempVals.add(Double.valueOf(Double.parseDouble(meaVal)));
            tempCatVSDataMap.put(catVal, tempVals);
            meaVScatVSData.put(mea, tempCatVSDataMap);
            totalValues = Math.max(totalValues, 1);
          }
        }
      }
    }

    Iterator<Entry<String, Map<String, List<Double>>>> meaCatValIteartor = meaVScatVSData.entrySet()
        .iterator();

    while (meaCatValIteartor.hasNext()) {

      Entry<String, Map<String, List<Double>>> meaCatValEntry = meaCatValIteartor
          .next();

      String meaDispVal = meaCatValEntry.getKey();
      Map<String, List<Double>> catVSData = meaCatValEntry.getValue();

      Iterator<Entry<String, List<Double>>> iterator = catVSData.entrySet().iterator();
      int index = 0;

      // Rows are totalValues and columns are categories. Cells left unfilled are NaN, not data, so
      // a pair of categories with unequal row counts correlates to NaN and is never kept. No
      // category list is longer than totalValues.
      double[][] meaValArr = new double[totalValues][catVSData.size()];
      for (double[] row : meaValArr) {
        Arrays.fill(row, Double.NaN);
      }

      while (iterator.hasNext()) {
        Entry<String, List<Double>> entry = iterator.next();

        String catVal = entry.getKey();
        List<Double> meaVals = entry.getValue();

        // The column order follows HashMap iteration order, so it is not tied to row order.
        indexVSCatVal.put(index, catVal);

        double[] tempVals = InsightUtil.getPrimitiveDoubleArr(meaVals);

        // Values are written from row 0 down, so a shorter list leaves NaN in its bottom rows.
        for (int i = 0; i < tempVals.length; i++) {
          meaValArr[i][index] = tempVals[i];
        }

        index++;
      }

      RealMatrix corrMatrix = InsightUtil.getCorrelationMatrix(meaValArr);

      int corrColMatrixDim = corrMatrix.getColumnDimension();

      // The correlation matrix is square, so its column count also bounds the rows.
      for (int i = 0; i < corrColMatrixDim; i++) {

        double[] rowMatrix = corrMatrix.getRow(i);
        String firstVal = indexVSCatVal.get(i);

        for (int j = 0; j < rowMatrix.length; j++) {

          // The diagonal is skipped. Strict comparisons below mean an equal coefficient found
          // later, such as the mirrored (j, i) entry of a symmetric matrix, does not replace the
          // stored pair.
          if (i != j) {
            String secondVal = indexVSCatVal.get(j);
            double currCorrVal = rowMatrix[j];
            Pair<String[], Double> currCorrValPair = new Pair<String[], Double>(
                new String[] { firstVal, secondVal }, currCorrVal);

            if (strongPositiveCorrelatedVals.containsKey(meaDispVal)) {

              Pair<String[], Double> prevStrPositiveCorrVals = strongPositiveCorrelatedVals
                  .get(meaDispVal);

              Double prevCorrVal = prevStrPositiveCorrVals.getSecond();

              // A NaN coefficient fails every comparison, so it is never stored.
              if ((currCorrVal > InsightConstants.STRONG_POSITIVE_CORRELATION_THRESHOLD)
                  && (currCorrVal > prevCorrVal)) {
                strongPositiveCorrelatedVals.put(meaDispVal, currCorrValPair);
              }
            } else if (currCorrVal > InsightConstants.STRONG_POSITIVE_CORRELATION_THRESHOLD) {
              strongPositiveCorrelatedVals.put(meaDispVal, currCorrValPair);
            }

            if (strongNegativeCorrelatedVals.containsKey(meaDispVal)) {

              Pair<String[], Double> prevStrNegativeCorrVals = strongNegativeCorrelatedVals
                  .get(meaDispVal);
              Double prevCorrVal = prevStrNegativeCorrVals.getSecond();

              if ((currCorrVal < InsightConstants.STRONG_NEGATIVE_CORRELATION_THRESHOLD)
                  && (currCorrVal < prevCorrVal)) {
                strongNegativeCorrelatedVals.put(meaDispVal, currCorrValPair);
              }
            } else if (currCorrVal < InsightConstants.STRONG_NEGATIVE_CORRELATION_THRESHOLD) {
              strongNegativeCorrelatedVals.put(meaDispVal, currCorrValPair);
            }
          }
        }
      }
    }

    return Boolean.TRUE;

  }

  @Deprecated
  public Map<QueryColumn, Pair<String[], Double>> getStrongPostiveCorrelatedCatVals() {
    // Returns an empty map until analyze has stored a pair.
    return getQryColVSCorrVals(strongPositiveCorrelatedVals);
  }

  @Deprecated
  public Map<QueryColumn, Pair<String[], Double>> getStrongNegativeCorrelatedCatVals() {
    return getQryColVSCorrVals(strongNegativeCorrelatedVals);
  }

  private Map<QueryColumn, Pair<String[], Double>> getQryColVSCorrVals(
      Map<String, Pair<String[], Double>> dispColVSCorrVals) {

    Map<QueryColumn, Pair<String[], Double>> qryColVSCorrVals = new HashMap<>();

    for (Iterator<Entry<String, Pair<String[], Double>>> iterator = dispColVSCorrVals.entrySet()
        .iterator(); iterator.hasNext();) {
      Entry<String, Pair<String[], Double>> entry = iterator
          .next();
      String dispCol = entry.getKey();
      Pair<String[], Double> corrVals = entry.getValue();

      // Keys come only from measure column aliases, so this finds the column given to the
      // constructor.
      QueryColumn qryCol = meaDispColVSQueryColumn.get(dispCol);

      qryColVSCorrVals.put(qryCol, corrVals);
    }

    return qryColVSCorrVals;
  }
}
