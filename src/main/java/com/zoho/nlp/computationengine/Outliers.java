/*
 * Turns two maps of anomalies, one for values below expectation and one above, into a JSON object
 * with "lower_outliers" and "upper_outliers" arrays. Each anomaly key becomes a formatted date,
 * using the date function of the first dimension column in dataPoints. If that fails, the key is
 * kept raw under "date_in_ms". Only an ascending sort re-orders entries, by deviation percentage;
 * limit caps each array separately.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.Finder.ComputationUtil;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class Outliers extends ComputationResult {

  /**
   * Each map goes from an anomaly key to an inner map read through the keys "Expected", "Actual",
   * "Difference" and "DeviationPercentage".
   */
  private final Map<String, Map<String, Double>> lowerAnomalies;
  private final Map<String, Map<String, Double>> upperAnomalies;

  /**
   * Read only by getFunction, which uses the column array of the first pair. If this is left unset
   * or empty, every entry falls back to the raw key under "date_in_ms".
   */
  private List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPoints;

  public List<Pair<ComputationColumn[], List<List<Object[]>>>> getDataPoints() {
    return dataPoints;
  }

  public void setDataPoints(List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPoints) {
    this.dataPoints = dataPoints;
  }

  public Outliers(Meta meta, OngoingDateDetails ongoingDateDetails, Map<String, Map<String, Double>> lowerAnomalies,
      Map<String, Map<String, Double>> upperAnomalies) {
    super(meta, ongoingDateDetails);
    this.lowerAnomalies = lowerAnomalies;
    this.upperAnomalies = upperAnomalies;
  }

  public Map<String, Map<String, Double>> getLowerAnomalies() {
    return lowerAnomalies;
  }

  public Map<String, Map<String, Double>> getUpperAnomalies() {
    return upperAnomalies;
  }

  /**
   * Descending leaves both maps in the order they were built in, since only Sort.ASCENDING
   * triggers a re-sort.
   */
  @Override
  public JSONObject toJSON(final Integer limit) {
    return toJSON(limit, Sort.DESCENDING);
  }


  /**
   * This method return this result as a json
   * 
   * @param limit - null For no Limit
   * @param sort - Default Descending, as it is originally descending
   */
  @Override
  public JSONObject toJSON(final Integer limit, final Sort sort) {
    JSONObject outliers = new JSONObject();

    JSONArray lowerOutliers = new JSONArray();
    JSONArray upperOutliers = new JSONArray();

    // A null sort, like DESCENDING, skips sorting. sortByDeviationPctAscending builds a new
    // LinkedHashMap and leaves the fields untouched.
    Map<String, Map<String, Double>> sortedLowerAnomalies = sort == Sort.ASCENDING ? sortByDeviationPctAscending(lowerAnomalies) : lowerAnomalies;
    Map<String, Map<String, Double>> sortedUpperAnomalies = sort == Sort.ASCENDING ? sortByDeviationPctAscending(upperAnomalies) : upperAnomalies;

    // The counter starts at 1 and the loop breaks once it passes limit. So limit 3 emits the first
    // three entries, while limit 0 or a negative limit emits none. A null limit emits them all.
    int lowerAnomalySafeCount = 1;
    for (Entry<String, Map<String, Double>> lowerOutlier : sortedLowerAnomalies.entrySet()) {
      if (limit != null && lowerAnomalySafeCount > limit)
        break;

      JSONObject lowerOutlierValues = new JSONObject();
      lowerOutlierValues.put("expected_value", ComputationUtil.formatToPrecision(lowerOutlier.getValue().get("Expected"), 2));
      lowerOutlierValues.put("actual_value", ComputationUtil.formatToPrecision(lowerOutlier.getValue().get("Actual"), 2));
      // Lower entries have difference and deviation multiplied by -1 after formatting, so a value
      // formatted as -12.5 is written as the string "12.5". Expected and actual keep their sign.
      lowerOutlierValues.put("difference", String.valueOf(ComputationUtil.formatToPrecisionAsDouble(lowerOutlier.getValue().get("Difference"), 2) * -1));
      lowerOutlierValues.put("deviation_in_percentage", String.valueOf(ComputationUtil.formatToPrecisionAsDouble(lowerOutlier.getValue().get("DeviationPercentage"), 2) * -1));

      JSONObject lowerOutlierJSON = new JSONObject();
      // Any exception here, including from getFunction when dataPoints is null or empty, is caught
      // and the raw key is written under "date_in_ms". An "abs_date" already put before a later
      // failure stays in place.
      try {
        lowerOutlierJSON.put("abs_date", ComputationUtil.getFormattedDateFromMillisecond(lowerOutlier.getKey(), getFunction()));
        lowerOutlierJSON.put("date_function", getFunction().toString());
      } catch (Exception e) {
        // ignore if not date
        lowerOutlierJSON.put("date_in_ms", lowerOutlier.getKey());
      }
      lowerOutlierJSON.put("outlier_details", lowerOutlierValues);
      lowerOutliers.put(lowerOutlierJSON);

      lowerAnomalySafeCount++;
    }

    int upperAnomalySafeCount = 1;
    for (Entry<String, Map<String, Double>> upperOutlier : sortedUpperAnomalies.entrySet()) {
      if (limit != null && upperAnomalySafeCount > limit)
        break;

      JSONObject upperOutlierValues = new JSONObject();

      upperOutlierValues.put("expected_value", ComputationUtil.formatToPrecision(upperOutlier.getValue().get("Expected"), 2));
      upperOutlierValues.put("actual_value", ComputationUtil.formatToPrecision(upperOutlier.getValue().get("Actual"), 2));
      // Upper entries keep the stored sign for difference and deviation, unlike the lower loop.
      upperOutlierValues.put("difference", ComputationUtil.formatToPrecision(upperOutlier.getValue().get("Difference"), 2));
      upperOutlierValues.put("deviation_in_percentage", ComputationUtil.formatToPrecision(upperOutlier.getValue().get("DeviationPercentage"), 2));

      JSONObject upperOutlierJSON = new JSONObject();
      try {
        upperOutlierJSON.put("abs_date", ComputationUtil.getFormattedDateFromMillisecond(upperOutlier.getKey(), getFunction()));
        upperOutlierJSON.put("date_function", getFunction().toString());
      } catch (Exception e) {
        // ignore if not date
        upperOutlierJSON.put("date_in_ms", upperOutlier.getKey());
      }
      upperOutlierJSON.put("outlier_details", upperOutlierValues);
      upperOutliers.put(upperOutlierJSON);

      upperAnomalySafeCount++;
    }

    outliers.put("lower_outliers", lowerOutliers);
    outliers.put("upper_outliers", upperOutliers);

    return outliers;
  }

  /**
   * Returns the Function present in the Outliers
   * 
   * @return Function
   */
  private Function getFunction() {
    // Only the first pair's column array is inspected. The first ComputationDimension found
    // supplies the function, and ABS_MONTH is used when there is none.
    for (ComputationColumn computationColumn : dataPoints.get(0).getFirst()) {
      if (computationColumn instanceof ComputationDimension)
        return computationColumn.getFunction();
    }
    return Function.ABS_MONTH;
  }

  /**
   * Sorts the Outliers Map by Deviation Percentage Ascending order
   * 
   * @param anomalies
   * @return Map Sorted
   */
  private Map<String, Map<String, Double>> sortByDeviationPctAscending(Map<String, Map<String, Double>> anomalies) {
    try {
      Comparator<Entry<String, Map<String, Double>>> deviationComparator = new Comparator<Map.Entry<String, Map<String, Double>>>() {

        @Override
        public int compare(Entry<String, Map<String, Double>> o1, Entry<String, Map<String, Double>> o2) {
          Double deviation1 = o1.getValue().get("DeviationPercentage");
          Double deviation2 = o2.getValue().get("DeviationPercentage");
          // A missing "DeviationPercentage" yields null here, and the comparison throws. The outer
          // catch then returns the map unsorted. Example: deviations 5.0, -3.0 and 12.0 come out
          // ordered -3.0, 5.0, 12.0.
          return deviation1.compareTo(deviation2);
        }
      };

      // Collecting into a LinkedHashMap keeps the sorted order. The merge function never runs,
      // because the keys come from one map and are unique.
      return anomalies.entrySet().stream().sorted(deviationComparator).collect(Collectors.toMap(Entry::getKey, Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));
    } catch (Exception e) {
      return anomalies;
    }
  }

}
