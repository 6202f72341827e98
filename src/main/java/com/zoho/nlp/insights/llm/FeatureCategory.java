/*
 * Names six LLM-backed insight features as fixed enum constants.
 */
package com.zoho.nlp.insights.llm;

public enum FeatureCategory {
   KDA_AUTO_SUGGEST_COLUMNS,
   KEY_INFLUENCERS,
   ZIA_INSIGHT_SUMMARY,
   TOP_ZIA_INSIGHTS,
   PRESCRIPTIVE_INSIGHTS,
   FOLLOW_UP_QUERY_GENERATION
}
