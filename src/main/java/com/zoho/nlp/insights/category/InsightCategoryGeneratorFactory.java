/*
 * Always returns a new default generator built from the given meta and DB properties, whatever
 * their contents.
 */
package com.zoho.nlp.insights.category;

import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;

public class InsightCategoryGeneratorFactory {
  public static InsightCategoryGenerator getInsightCategoryGenerator(
          InsightMeta insightPCMeta,
          DBProp dbProp
  ) {
    return new DefaultInsightCategoryGenerator(insightPCMeta, dbProp);
  }
}
