/*
 * Wraps a single skewness value and writes it under "skewness", after
 * ComputationUtil.formatToPrecision with precision 2. Limit and sort have no effect on the output.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.Finder.ComputationUtil;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import org.json.JSONObject;

public class Skewness extends ComputationResult {

  private final double skewness;

  public Skewness(Meta meta, OngoingDateDetails ongoingDateDetails, double skewness) {
    super(meta, ongoingDateDetails);
    this.skewness = skewness;
  }

  public double getSkewness() {
    return skewness;
  }

  @Override
  public JSONObject toJSON(final Integer limit) {
    // Delegates with a null sort, which the two-argument overload never reads.
    return toJSON(limit, null);
  }


  @Override
  public JSONObject toJSON(final Integer limit, final Sort sort) {
    JSONObject skewnessJSON = new JSONObject();

    skewnessJSON.put("skewness", ComputationUtil.formatToPrecision(skewness, 2));

    return skewnessJSON;
  }
}
