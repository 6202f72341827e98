/*
 * Category for measures taken without any dimension, whose finder list grows with the configured
 * insight priority.
 */
package com.zoho.nlp.insights.category.aggregate;

import com.zoho.nlp.insights.InsightCategory;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.group.InsightPriority;

import java.util.ArrayList;
import java.util.List;

public class AggregateInsightCategory extends InsightCategory {
  public static final String INSIGHT_CATEGORY_NAME = "AGGREGATE_INSIGHT_CATEGORY";
  
  public AggregateInsightCategory(
          InsightMeta insightMetaData, DBProp dbProp
  ) {
    super(insightMetaData, dbProp);
  }

  @Override
  public String getCategoryTag() {
    return INSIGHT_CATEGORY_NAME;
  }

  @Override
  public InsightFinder[] getInsightFinders() {
    // The five finders below are always included; any priority other than LOW adds the correlation
    // finder for six, and HIGH, through allowDrillDown, also adds mode and standard deviation for
    // eight.
    InsightPriority insightPriority = getInsightPriority();
    List<InsightFinder> insightFinders = new ArrayList<>();
    insightFinders.add(new SumIF(insightPCMeta,dbProp));
    insightFinders.add(new DimCountIF(insightPCMeta,dbProp));
    insightFinders.add(new MinMaxIF(insightPCMeta,dbProp));
    insightFinders.add(new CorrelatedMeasurePercentageIF(insightPCMeta,dbProp));
    insightFinders.add(new MeaCountIF(insightPCMeta,dbProp));
    // A null priority passes this check too, while allowDrillDown returns false for it, giving six
    // finders.
    if (insightPriority != InsightPriority.LOW) {
      insightFinders.add(new MeasureCorrelationIF(insightPCMeta,dbProp));
    }
    if (allowDrillDown()) {
      insightFinders.add(new ModeIF(insightPCMeta,dbProp));
      insightFinders.add(new MeasuresStandardDeviationIF(insightPCMeta,dbProp));
    }

    return insightFinders.toArray(new InsightFinder[insightFinders.size()]);
  }
}
