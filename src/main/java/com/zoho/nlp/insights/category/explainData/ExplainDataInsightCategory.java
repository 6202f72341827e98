/*
 * Explain-data category, produced only in the flow where a focused criteria exists, whose finder
 * list depends on whether the configured target criteria is on a date column. Four finders run in
 * every case; the rest are chosen by the target's column type, and a few of them are added in both
 * branches.
 */
package com.zoho.nlp.insights.category.explainData;

import com.zoho.nlp.insights.InsightCategory;
import com.zoho.nlp.insights.category.singledatecolumn.ThresholdForSingleDimDateIF;
import com.zoho.nlp.insights.category.singledatecolumn.TimeSeriesOutliersIF;
import com.zoho.nlp.insights.category.singlenondatecolumn.ThresholdForSingleDimEnumIF;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.ArrayList;
import java.util.List;

public class ExplainDataInsightCategory extends InsightCategory {
  public static final String INSIGHT_CATEGORY_NAME = "EXPLAINDATA_INSIGHT_CATEGORY";
  
  public ExplainDataInsightCategory(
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
    getInsightPriority();
    List<InsightFinder> insightFinders = new ArrayList<>();
    insightPCMeta.getFocusedCriteria();

    // These four finders are added for date and non-date targets alike and always come first in
    // the returned array.
    InsightFinder explainDataSumIF = new ExplainDataSumIF(insightPCMeta, dbProp);
    insightFinders.add(explainDataSumIF);
    insightFinders.add(new ExplainDataCategoryRankIF(insightPCMeta,dbProp));
    InsightFinder drivingContributionIF = new DrivingColumnContributionIF(insightPCMeta, dbProp);
    insightFinders.add(drivingContributionIF);
    InsightFinder insightOutlierIF = new ExplainDataOutlierIF(insightPCMeta, dbProp);
    insightFinders.add(insightOutlierIF);

    // The target criteria comes from the DB configuration rather than the meta's focused criteria;
    // any column type other than DATE, null included, takes the non-date branch.
    InsightCriteria targetCriteria = dbProp.getInsightConfiguration().getTargetCriteria();
    boolean is_FocusedValue_NonDateCriteria = targetCriteria.getColumnType() != ColumnType.DATE;
    // Non-date target: nine more finders, thirteen in all, including the enum threshold finder and
    // peer-specific correlation.
    if (is_FocusedValue_NonDateCriteria){
      insightFinders.add(new ComparativeMinMaxIF(insightPCMeta,dbProp));
      insightFinders.add(new ExplainDataInclineDeclineIF(insightPCMeta,dbProp));
      insightFinders.add(new PeerSpecificCorrelationIF(insightPCMeta,dbProp));
      insightFinders.add(new ExplainDataSteadyShareIF(insightPCMeta,dbProp));
      insightFinders.add(new ExplainDataTimeSeriesIF(insightPCMeta, dbProp));
      insightFinders.add(new ThresholdForSingleDimEnumIF(insightPCMeta, dbProp));
      insightFinders.add(new ExplainDataTimeOverTimeIF(insightPCMeta, dbProp));
      insightFinders.add(new ExplainDataPercentChangeOverTimeIF(insightPCMeta,dbProp));
      insightFinders.add(new ExplainDataPercentChangeOverRecentPeriodIF(insightPCMeta,dbProp));
    }else {
      insightFinders.add(new TimeSeriesOutliersIF(insightPCMeta, dbProp));

      insightFinders.add(new ThresholdAveragePercentChangeIF(insightPCMeta,dbProp));
      insightFinders.add(new ThresholdForSingleDimDateIF(insightPCMeta, dbProp));
      insightFinders.add(new ExplainDataTimeOverTimeIF(insightPCMeta, dbProp));
      insightFinders.add(new ExplainDataPeakandValleyIF(insightPCMeta, dbProp));
      insightFinders.add(new ExplainDataPercentChangeOverTimeIF(insightPCMeta,dbProp));
      insightFinders.add(new ExplainDataPercentChangeOverRecentPeriodIF(insightPCMeta,dbProp));
  }
    return insightFinders.toArray(new InsightFinder[insightFinders.size()]);
  }
}
