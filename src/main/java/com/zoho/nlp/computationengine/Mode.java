/*
 * Carries a map of string keys to string values from a mode computation, next to the meta and date
 * details kept by ComputationResult. Both toJSON overloads return null, so the map is read through
 * getModeMap.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.util.Map;

import org.json.JSONObject;

public class Mode extends ComputationResult {

  private final Map<String, String> modeMap;

  public Mode(Meta meta, OngoingDateDetails ongoingDateDetails, Map<String, String> modeMap) {
    super(meta, ongoingDateDetails);
    this.modeMap = modeMap;
  }

  public Map<String, String> getModeMap() {
    return modeMap;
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
