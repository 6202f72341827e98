/*
 * Groups the insight finders that work over a single date dimension under one category tag, and
 * picks which finders run from the category's priority. Every finder is built with the same
 * parent-child meta, database API and database properties that this category was built with, so
 * they all query the same data.
 */
package com.zoho.nlp.insights.category.singledatecolumn;

import com.zoho.nlp.insights.InsightCategory;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.insights.db.meta.InsightPCMeta;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.group.InsightPriority;

import java.util.ArrayList;
import java.util.List;

public class SingleDateInsightCategory extends InsightCategory {

  public static final String INSIGHT_CATEGORY_NAME = "DATE_INSIGHT_CATEGORY";

  public SingleDateInsightCategory(InsightPCMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
    super(insightPCMeta, insightDBAPIImpl, dbProp);
  }

  @Override
  public String getCategoryTag() {
    return INSIGHT_CATEGORY_NAME;
  }

  @Override
  public InsightFinder[] getInsightFinders() {
    List<InsightFinder> insightList = new ArrayList<>();

    insightList.add(new PeakAndValleyInsight(insightPCMeta, insightDBAPIImpl, dbProp));
    insightList.add(new PercentChangeRecentPeriodInsight(insightPCMeta, insightDBAPIImpl, dbProp)); 
    insightList.add(new PercentChangeOverTimeInsight(insightPCMeta, insightDBAPIImpl, dbProp));
    insightList.add(new TimeOverTimeInsight(insightPCMeta, insightDBAPIImpl, dbProp));
    insightList.add(new ThresholdForSingleDimDate(insightPCMeta, insightDBAPIImpl, dbProp));
    // Five finders always run. A priority other than LOW adds the two time-series finders, and
    // only HIGH adds the year-over-year finder. So LOW yields five finders, HIGH eight and any
    // other priority seven, in the order they are added.
    InsightPriority insightPriority = getInsightPriority();
    if (insightPriority != InsightPriority.LOW) {
      insightList.add(new TimeSeriesInsight(insightPCMeta, insightDBAPIImpl, dbProp));
      insightList.add(new TimeSeriesOutliers(insightPCMeta, insightDBAPIImpl, dbProp));
    }
    if (insightPriority == InsightPriority.HIGH){
      insightList.add(new YearOverYearInsight(insightPCMeta, insightDBAPIImpl, dbProp));
    }

    return insightList.toArray(new InsightFinder[insightList.size()]);
  }
}
