package com.zoho.nlp.insights.category.KeyInfluencer;

import com.zoho.nlp.computationengine.CategoryImpactPctComponents;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.CategoryWiseGrowthForTargetDateParams;
import com.zoho.nlp.computationengine.params.ImpactPctComponents;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightStatsUtil;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.ReportEntities;
import com.zoho.nlp.insights.dataholder.keyinfluencer.KeyInfluencer;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainBy;
import com.zoho.nlp.insights.diagnostic.helper.DiagnosticUtil;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.insightdata.TopContributorsOfKeyInfInsight;
import com.zoho.nlp.trace.StringTrace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Finder that looks inside one category key influencer: for each other category explain-by
 * column, it finds the values whose change between the previous and the target date, within the
 * key influencer's value, ran in the requested direction, and reports the largest of them. It
 * runs as the count-change finder does, with its own rule and insights.
 */
public class TopContributorsOfKeyInfIF extends ChangeInCountOverPreviousDateIF {

  /**
   * How many contributors one insight names.
   */
  private static final int MAX_CONTRIBUTORS = 3;

  public TopContributorsOfKeyInfIF(ReportEntities reportEntities, KeyInfluencer keyInfluencers, DiagnosticEntities diagnosticEntities, DBProp dbProp) {
    super(reportEntities, keyInfluencers, diagnosticEntities, dbProp);
  }

  /**
   * Accepts only a category key influencer (not a measure, not a RANGE) on a report with a
   * non-seasonal date dimension that is not DATE_TIME, two diagnostic criteria (target and
   * previous date), explain-by columns, and no window function other than NORMAL.
   */
  @Override
  public boolean validate(InsightDimension[] reportDimensions, AnalyzeColumn analyzeColumn, KeyInfluencer keyInfluencer, DiagnosticEntities diagnosticEntities) {
    return diagnosticEntities.getExplainByColumns() != null && super.validate(reportDimensions, analyzeColumn, keyInfluencer, diagnosticEntities);
  }

  @Override
  public String getInsightCategoryLabel() {
    return "DIAGNOSTICS_INSIGHT_CATEGORY";
  }

  @Override
  public String getInsightSubCategoryLabel() {
    return "TOP_CONTRIBUTORS";
  }

  @Override
  public String getDescriptiveNameForLog() {
    return "TOP_CONTRIBUTORS_OF_KEY_INFLUENCER";
  }

  @Override
  public String getTimeStatsKey() {
    return "TOP_CONTRIBUTORS_OF_KEY_INF_INSIGHT";
  }

  /**
   * Adds, for each other category explain-by column, the values that changed most within the key
   * influencer's value.
   */
  @Override
  protected void addInsights(AnalyzeColumn analyzeColumn, DiagnosticEntities diagnosticEntities, InsightCriteria[] reportCriteria, KeyInfluencer keyInfluencer,
      InsightDimension dateCol, InsightCriteria[] targetCriteria, List<DiagnosticID> insightData) throws Exception {
    InsightMeasure targetMeasure = DiagnosticUtil.convertToInsightMeasures(analyzeColumn);
    InsightDimension keyInfDim = InsightColumnUtil.getInsightDimension(keyInfluencer.getKeyInfluencerColumn());
    String keyInfValue = keyInfluencer.getKeyInfluencerData().getKeyInfluencerDataString();
    DiagnosticIOConf insightOverallConfiguration = (DiagnosticIOConf) dbProp.getInsightConfiguration();

    // Report criteria, both dates on criterion 0's column, and the key influencer's own value.
    List<InsightCriteria> insightCriteriaList = getCriteriaWithBothDates(reportCriteria, targetCriteria);
    insightCriteriaList.add(InsightColumnUtil.getInsightCriteria(keyInfluencer.getKeyInfluencerColumn(), keyInfValue));

    ComputationCriteria[] computationCriteria = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightCriteriaList.toArray(new InsightCriteria[0]));
    ComputationMeasure targetComputationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(targetMeasure);
    ComputationDimension targetDateDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);

    for (ExplainBy explainBy : diagnosticEntities.getExplainByColumns()) {
      // Only other category columns: not measures, not counts, not the key influencer itself.
      if (InsightFinderUtil.getMeasureColumnTypes().contains(explainBy.getExplainByColumn().getColumnType())
          || explainBy.getExplainByColumn().getFunction() == Function.COUNT || explainBy.getExplainByColumn().getFunction() == Function.DISTINCT_COUNT
          || Objects.equals(explainBy.getExplainByColumn().getColumnName(), keyInfluencer.getKeyInfluencerColumn().getColumnName())) {
        continue;
      }
      InsightDimension contributorDim = DiagnosticUtil.convertToInsightDimension(explainBy.getExplainByColumn());
      CategoryWiseGrowthForTargetDateParams params = new CategoryWiseGrowthForTargetDateParams(targetComputationMeasure, null, null, null,
          ComputationEngineConversion.convertInsightDimToComputationDim(contributorDim), targetDateDimension, computationCriteria,
          insightOverallConfiguration.getcNEngineConfiguration(), null);
      params.setTargetDate(targetCriteria[0].getDateCriteriaValues()[0]);
      params.setPrevDate(targetCriteria[1].getDateCriteriaValues()[0]);
      CategoryImpactPctComponents categoryImpactPctComponents = insightOverallConfiguration.getComputationEngine().getCategoryImpactComponents(params);
      if (categoryImpactPctComponents == null) {
        continue;
      }
      Map<String, Double> topContributors = getTopContributors(categoryImpactPctComponents.getCategoryImpactMap(), diagnosticEntities.getChange());
      insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()),
          new StringTrace(String.format("[ %s ] top contributors by %s : %s", keyInfValue, contributorDim.getColumnName(), topContributors)));
      if (!topContributors.isEmpty()) {
        insightData.add(new TopContributorsOfKeyInfInsight(targetMeasure, dateCol, keyInfDim, keyInfValue, contributorDim, topContributors,
            targetCriteria[0].getDateCriteriaValues()[0], targetCriteria[1].getDateCriteriaValues()[0], insightOverallConfiguration));
      }
    }
  }

  /**
   * The values whose change runs in the requested direction (a value found on one date only counting
   * 0 on the other), largest change first, at most MAX_CONTRIBUTORS of them.
   */
  static Map<String, Double> getTopContributors(Map<String, ImpactPctComponents> categoryImpactMap, DiagnosticEntities.Change change) {
    List<Map.Entry<String, Double>> changes = new ArrayList<>();
    for (Map.Entry<String, ImpactPctComponents> entry : categoryImpactMap.entrySet()) {
      ImpactPctComponents components = entry.getValue();
      // A value found on one date only had 0 on the other.
      double current = components.getCurrentDateVal() == null ? 0 : Double.parseDouble(components.getCurrentDateVal());
      double previous = components.getPrevDateVal() == null ? 0 : Double.parseDouble(components.getPrevDateVal());
      double valueChange = current - previous;
      boolean sameDirection = change == DiagnosticEntities.Change.INCREASE ? valueChange > 0
          : change == DiagnosticEntities.Change.DECREASE && valueChange < 0;
      if (sameDirection) {
        changes.add(Map.entry(entry.getKey(), valueChange));
      }
    }
    changes.sort((first, second) -> Double.compare(Math.abs(second.getValue()), Math.abs(first.getValue())));
    Map<String, Double> topContributors = new LinkedHashMap<>();
    for (Map.Entry<String, Double> entry : changes.subList(0, Math.min(MAX_CONTRIBUTORS, changes.size()))) {
      topContributors.put(entry.getKey(), entry.getValue());
    }
    return topContributors;
  }

}
