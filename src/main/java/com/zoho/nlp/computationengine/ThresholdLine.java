/*
 * Holds three maps from string keys to pairs of a string and a double, kept under the names
 * exceeded, equal and receded. They sit next to the meta and date details of ComputationResult.
 * Both toJSON overloads return null, so the data is read through the three getters.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.util.Map;

import org.json.JSONObject;

public class ThresholdLine extends ComputationResult {

  private final Map<String, Pair<String, Double>> exceededList;
  private final Map<String, Pair<String, Double>> equalList;
  private final Map<String, Pair<String, Double>> recededList;

  /**
   * The maps are stored by reference, not copied. Later changes made through the caller's maps or
   * the getters' results show up here.
   */
  public ThresholdLine(Meta meta, OngoingDateDetails ongoingDateDetails, Map<String, Pair<String, Double>> exceededList, Map<String, Pair<String, Double>> equalList, Map<String, Pair<String, Double>> recededList) {
    super(meta, ongoingDateDetails);
    this.exceededList = exceededList;
    this.equalList = equalList;
    this.recededList = recededList;
  }

  public Map<String, Pair<String, Double>> getExceededList() {
    return exceededList;
  }

  public Map<String, Pair<String, Double>> getEqualList() {
    return equalList;
  }

  public Map<String, Pair<String, Double>> getRecededList() {
    return recededList;
  }

  @Override
  public JSONObject toJSON(final Integer limit) {
    return null;
  }

  @Override
  public JSONObject toJSON(final Integer limit, final Sort sort) {
    return null;
  }


}
