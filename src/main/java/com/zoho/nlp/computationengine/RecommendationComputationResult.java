/*
 * Holds a recommendation as a ready-made JSONObject, next to the meta and date details of
 * ComputationResult. Both toJSON overloads return null, so callers read it through
 * getRecommendation.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import org.json.JSONObject;

public class RecommendationComputationResult extends ComputationResult {

  /**
   * Not final: setRecommendation can replace it after construction, unlike the other results'
   * data.
   */
  private JSONObject recommendation;

  public RecommendationComputationResult(Meta meta, OngoingDateDetails ongoingDateDetails, JSONObject recommendation) {
    super(meta, ongoingDateDetails);
    this.recommendation = recommendation;
  }

  public JSONObject getRecommendation() {
    return recommendation;
  }

  public void setRecommendation(JSONObject recommendation) {
    this.recommendation = recommendation;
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
