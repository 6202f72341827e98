/*
 * Wraps a single standard deviation and writes it under "standard_deviation", after
 * ComputationUtil.formatToPrecision with precision 2. Limit and sort have no effect on the output.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.Finder.ComputationUtil;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import org.json.JSONObject;

public class StandardDeviation extends ComputationResult {

  /**
   * Boxed, so a null passed to the constructor reaches formatToPrecision unchanged.
   */
  private final Double stdev;

  public StandardDeviation(Meta meta, OngoingDateDetails ongoingDateDetails, Double stdev) {
    super(meta, ongoingDateDetails);
    this.stdev = stdev;
  }

  public Double getStDev() {
    return stdev;
  }

  @Override
  public JSONObject toJSON(final Integer limit) {
    return toJSON(limit, null);
  }

  @Override
  public JSONObject toJSON(final Integer limit, final Sort sort) {
    JSONObject stdDevJSON = new JSONObject();

    stdDevJSON.put("standard_deviation", ComputationUtil.formatToPrecision(stdev, 2));

    return stdDevJSON;
  }
}
