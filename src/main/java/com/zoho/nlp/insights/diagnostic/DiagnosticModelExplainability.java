/*
 * Carries a diagnostic run's explainability data, the filtered key influencers grouped under
 * string keys, and lets the map be replaced after construction. The map is stored and returned by
 * reference, so changes made through it show up for every holder.
 */
package com.zoho.nlp.insights.diagnostic;

import com.zoho.nlp.insights.ModelExplainability;
import com.zoho.nlp.insights.dataholder.keyinfluencer.KeyInfluencer;

import java.util.Map;

public class DiagnosticModelExplainability extends ModelExplainability {
  private Map<String, KeyInfluencer[]> filteredCategorizedKeyInf;
  
  public DiagnosticModelExplainability(Map<String, KeyInfluencer[]> filteredCategorizedKeyInf) {
    this.filteredCategorizedKeyInf = filteredCategorizedKeyInf;
  }

  public Map<String, KeyInfluencer[]> getFilteredCategorizedKeyInf() {
    return filteredCategorizedKeyInf;
  }

  public void setFilteredCategorizedKeyInf(
      Map<String, KeyInfluencer[]> filteredCategorizedKeyInf) {
    this.filteredCategorizedKeyInf = filteredCategorizedKeyInf;
  }
}
