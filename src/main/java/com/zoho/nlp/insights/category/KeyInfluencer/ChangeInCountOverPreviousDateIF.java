/*
 * Finds, for one category key influencer value, how its record count changed between a target date
 * and the previous date, and turns that change into a diagnostic insight. The public
 * getInsightData validates, then picks the first non-seasonal date dimension and converts the
 * diagnostic criteria. addInsights builds a COUNT measure on the analysed column, merges both
 * dates into one criterion, and asks the computation engine for the filtered value's counts and
 * the overall counts on both dates. addCountChangeInsight keeps the result only when both changes
 * go the requested way. Insights are appended to a list that getInsightData owns, and progress
 * goes to the insights tracer under the time stats key.
 */
package com.zoho.nlp.insights.category.KeyInfluencer;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.configuration.CategoryWiseTargetDateGrowthConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.CategoryWiseGrowthForTargetDateParams;
import com.zoho.nlp.computationengine.params.ImpactPctComponents;
import com.zoho.nlp.dataholder.format.NumberFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.function.WindowFunctionHolder;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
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
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticCriteria;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.diagnostic.finder.DiagnosticIF;
import com.zoho.nlp.insights.diagnostic.helper.DiagnosticUtil;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.insightdata.ChangeInCountOverPreviousDateInsight;
import com.zoho.nlp.insights.unit.UnitType;
import com.zoho.nlp.trace.StringTrace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Finder that compares the number of records of one key influencer value between a target date and
 * the date before it. It emits an insight when that count moved in the requested direction, as the
 * overall count did.
 */
public class ChangeInCountOverPreviousDateIF extends DiagnosticIF {

  private static final Logger LOGGER = Logger.getLogger(ChangeInCountOverPreviousDateIF.class.getName());

  public ChangeInCountOverPreviousDateIF(ReportEntities reportEntities, KeyInfluencer keyInfluencers, DiagnosticEntities diagnosticEntities, DBProp dbProp) {
    super(reportEntities, keyInfluencers, diagnosticEntities, dbProp);
  }

  /**
   * Accepts only a category key influencer (not a measure, not a RANGE) on a report with a
   * non-seasonal date dimension that is not DATE_TIME, two diagnostic criteria (target and
   * previous date) and no window function other than NORMAL.
   */
  public boolean validate(InsightDimension[] reportDimensions, AnalyzeColumn analyzeColumn, KeyInfluencer keyInfluencer, DiagnosticEntities diagnosticEntities) {
    // Only null-ness is tested here; the date dimensions are fetched again below once the cheaper
    // guards have passed.
    Boolean isDateColPresent = InsightFinderUtil.getDateAndNonDateDimIndeces(reportDimensions).getFirst() != null;
    DiagnosticCriteria[] diagnosticCriteria = diagnosticEntities.getDiagnosticCriteria();
    // A null key influencer is rejected before it is dereferenced further down. Fewer than two
    // criteria are rejected because addInsights reads index 0 as the target date and index 1 as
    // the previous date.
    if (keyInfluencer == null || !isDateColPresent || diagnosticCriteria == null || diagnosticCriteria.length < 2) {
      return false;
    }
    InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(reportDimensions).getFirst();
    InsightDimension[] nonSeasonalDates = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateCols).getSecond();
    // This keeps index 0 valid both here and at the identical selection in getInsightData, which
    // relies on this check.
    if (nonSeasonalDates.length == 0) {
      return false;
    }
    InsightDimension nonSeasonalDate = nonSeasonalDates[0];
    WindowFunctionHolder wfh = analyzeColumn.getWindowFunctionHolder();
    WindowFunction wf = wfh != null ? wfh.getWindowFunctionType() : null;
    // A null holder and a holder with a null type both count as having no window.
    boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL);
    // Calling equals on the constant keeps a null dimension function from throwing and counts it
    // as not DATE_TIME.
    boolean notDateTime = !Function.DATE_TIME.equals(nonSeasonalDate.getFunction());
    // A RANGE column is rejected whatever its column type, so only plain dimension-like columns
    // pass.
    boolean isCategory = !InsightFinderUtil.getMeasureColumnTypes().contains(keyInfluencer.getKeyInfluencerColumn().getColumnType())
        && keyInfluencer.getKeyInfluencerColumn().getFunction() != Function.RANGE;
    return noWindow && notDateTime && isCategory;
  }

  @Override
  public Boolean isThreadSafe() {
    return Boolean.TRUE;
  }

  @Override
  public String getInsightCategoryLabel() {
    return "EXPLAINDATA_INSIGHT_CATEGORY";
  }

  @Override
  public String getInsightSubCategoryLabel() {
    return "COUNT";
  }

  @Override
  public String getDescriptiveNameForLog() {
    return "CHANGE_IN_COUNT_OVER_PREVIOUS_DATE";
  }

  @Override
  public String getTimeStatsKey() {
    // Also the key under which every tracer message of this finder is filed.
    return "CHANGE_IN_COUNT_OVER_PREVIOUS_DATE_KEY_INF_INSIGHT";
  }

  @Override
  public DiagnosticID[] getInsightData() throws NLPException {
    // Yields an empty array when validation fails or the change does not qualify.
    List<DiagnosticID> insights = new ArrayList<>();
    getInsightData(getDiagnosticEntities().getAnalyzeColumn(), getReportEntities().getInsightDimensions(), getDiagnosticEntities(),
        getReportEntities().getInsightCriteria(), getKeyInfluencers(), insights);
    // With no qualifying change, or on failed validation, this yields an empty array rather than
    // null.
    return insights.toArray(new DiagnosticID[0]);
  }

  private void getInsightData(AnalyzeColumn analyzeColumn, InsightDimension[] reportDimensions, DiagnosticEntities diagnosticEntities,
      InsightCriteria[] reportCriteria, KeyInfluencer keyInfluencer, List<DiagnosticID> insightData) throws NLPException {
    try {
      insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace("Validating"));
      LOGGER.log(Level.INFO, "validating...");
      // A failed validation returns without a "Validated" trace and adds nothing.
      if (!validate(reportDimensions, analyzeColumn, keyInfluencer, diagnosticEntities)) {
        return;
      }
      LOGGER.log(Level.INFO, "validated");
      insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace("Validated"));

      InsightDimension[] dateDimensions = InsightFinderUtil.getDateAndNonDateDimIndeces(reportDimensions).getFirst();
      // Safe to index because validate has just confirmed at least one non-seasonal date.
      InsightDimension dateCol = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateDimensions).getSecond()[0];
      InsightCriteria[] targetCriteria = DiagnosticUtil.convertDiagnostiCriteriaToInsightCriteria(diagnosticEntities.getDiagnosticCriteria());
      addInsights(analyzeColumn, diagnosticEntities, reportCriteria, keyInfluencer, dateCol, targetCriteria, insightData);
    } catch (NLPException ne) {
      throw ne;
    } catch (Exception e) {
      throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
    }
  }

  /**
   * Adds the insights of a validated key influencer, given the report's non-seasonal date column
   * and the target and previous date criteria.
   */
  protected void addInsights(AnalyzeColumn analyzeColumn, DiagnosticEntities diagnosticEntities, InsightCriteria[] reportCriteria, KeyInfluencer keyInfluencer,
      InsightDimension dateCol, InsightCriteria[] targetCriteria, List<DiagnosticID> insightData) throws Exception {
    // The count of the analysed column's records, on the same column.
    InsightMeasure countMeasure = (InsightMeasure) DiagnosticUtil.convertToInsightMeasures(analyzeColumn).clone();
    // COUNT makes the engine count the analysed column's records instead of aggregating its
    // values.
    countMeasure.setFunction(Function.COUNT);
    // A count is a plain whole number (1,234), not in the measure's format (a currency).
    countMeasure.setFormat(new NumberFormat(0, UnitType.NONE));
    // The key influencer column becomes the grouping dimension for the engine.
    InsightDimension targetKeyInfDim = InsightColumnUtil.getInsightDimension(keyInfluencer.getKeyInfluencerColumn());
    String keyInfValue = keyInfluencer.getKeyInfluencerData().getKeyInfluencerDataString();

    // Report criteria come first, followed by a single criterion carrying both dates.
    List<InsightCriteria> insightCriteriaList = getCriteriaWithBothDates(reportCriteria, targetCriteria);

    ComputationCriteria[] computationCriteria = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightCriteriaList.toArray(new InsightCriteria[0]));
    ComputationMeasure countCompMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(countMeasure);
    ComputationDimension targetDateDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
    ComputationDimension targetKeyInfCompDim = ComputationEngineConversion.convertInsightDimToComputationDim(targetKeyInfDim);

    DiagnosticIOConf insightOverallConfiguration = (DiagnosticIOConf) dbProp.getInsightConfiguration();
    // Unlike the measure path in KeyIFChangeOverPreviousDateIF, the second measure slot is null
    // and the key influencer dimension is passed instead.
    CategoryWiseGrowthForTargetDateParams params = new CategoryWiseGrowthForTargetDateParams(countCompMeasure, null, null, null, targetKeyInfCompDim,
        targetDateDimension, computationCriteria, insightOverallConfiguration.getcNEngineConfiguration(),
        new CategoryWiseTargetDateGrowthConfiguration(1, CategoryWiseTargetDateGrowthConfiguration.ORDER.TOP));
    // Only the first date value of each criterion is used: criterion 0 gives the target date and
    // criterion 1 the previous one.
    params.setTargetDate(targetCriteria[0].getDateCriteriaValues()[0]);
    params.setPrevDate(targetCriteria[1].getDateCriteriaValues()[0]);
    // Restricts the engine's focus values to this key influencer value, while the overall values
    // cover all records.
    params.setFilterCatVal(keyInfValue);

    ComputationEngine computationEngine = insightOverallConfiguration.getComputationEngine();
    // May be null; addCountChangeInsight returns early in that case.
    ImpactPctComponents countChange = computationEngine.getChangeFromPrevDATE(params);
    addCountChangeInsight(diagnosticEntities.getChange(), keyInfluencer, countMeasure, dateCol, targetKeyInfDim, targetCriteria, countChange,
        insightData, insightOverallConfiguration);
  }

  /**
   * The report criteria and one criterion on the target criterion's column that holds both dates
   * (target and previous), so one query covers them.
   */
  static List<InsightCriteria> getCriteriaWithBothDates(InsightCriteria[] reportCriteria, InsightCriteria[] targetCriteria) {
    // The column details come only from criterion 0; criterion 1 contributes just its first value.
    InsightCriteria multiDateCriteria = new InsightCriteria(targetCriteria[0].getClusterID(), targetCriteria[0].getTableID(), targetCriteria[0].getColumnID(),
        targetCriteria[0].getTableName(), targetCriteria[0].getColumnName(), targetCriteria[0].getColumnType(), targetCriteria[0].getFunction(),
        targetCriteria[0].getCriteriaType(), null, true);
    multiDateCriteria.setZiaCriteria(true);
    multiDateCriteria.setCriteriaValues(new String[] { targetCriteria[0].getCriteriaValues()[0], targetCriteria[1].getCriteriaValues()[0] });
    // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before the add
    // below. The caller's array is left unchanged.
    List<InsightCriteria> insightCriteriaList = new ArrayList<>(Arrays.asList(reportCriteria));
    insightCriteriaList.add(multiDateCriteria);
    return insightCriteriaList;
  }

  /**
   * Adds the insight when the key influencer's count and the overall count both moved in the
   * requested direction and the key influencer accounts for at least 0.005 percent of the overall
   * change.
   */
  void addCountChangeInsight(DiagnosticEntities.Change insightChange, KeyInfluencer keyInfluencer, InsightMeasure countMeasure, InsightDimension dateCol,
      InsightDimension targetKeyInfDim, InsightCriteria[] targetCriteria, ImpactPctComponents countChange, List<DiagnosticID> insightData,
      DiagnosticIOConf insightOverallConfiguration) {
    // Only the focus values are checked for null. A null overall value makes parseDouble throw,
    // and that error reaches getInsightData.
    if (countChange == null || countChange.getCurrentDateVal() == null || countChange.getPrevDateVal() == null) {
      return;
    }
    double countForPrevDate = Double.parseDouble(countChange.getPrevDateVal());
    double countForTargetDate = Double.parseDouble(countChange.getCurrentDateVal());
    double overallForPrevDate = Double.parseDouble(countChange.getOvrPrevDateVal());
    double overallForTargetDate = Double.parseDouble(countChange.getOvrCurrDateVal());
    double targetChange = countForTargetDate - countForPrevDate;
    double overallChange = overallForTargetDate - overallForPrevDate;
    // Returning on a zero overall change also keeps the division below from producing an infinite
    // or NaN impact.
    if (targetChange == 0 || overallChange == 0) {
      return;
    }
    // Example: the value's count goes from 40 to 50 while the overall count goes from 200 to 250,
    // which gives 10 / 50 * 100 = 20.0.
    double impactPercentage = (targetChange / overallChange) * 100;
    // The percentage change is taken from the engine as computed, not derived from the counts
    // here.
    double changePercentage = Double.parseDouble(countChange.getPctChange());
    insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()),
        new StringTrace(String.format("Count change : %s, impact percentage : %s", targetChange, impactPercentage)));

    // Example: DECREASE with a value change of -5 and an overall change of -20 is the same
    // direction. An INCREASE request with a negative overall change is not. Any Change other than
    // INCREASE or DECREASE gives false.
    boolean sameDirection = insightChange == DiagnosticEntities.Change.INCREASE ? targetChange > 0 && overallChange > 0
        : insightChange == DiagnosticEntities.Change.DECREASE && targetChange < 0 && overallChange < 0;
    // When both changes share a sign the impact is positive, so the floor drops only tiny shares:
    // a change of 1 against an overall change of 50000 gives 0.002 and is rejected.
    if (sameDirection && impactPercentage >= 0.005) {
      // The numbers are passed as String.valueOf of doubles, so a count of 50 reaches the insight
      // as "50.0".
      insightData.add(new ChangeInCountOverPreviousDateInsight(keyInfluencer.getCausalEffectValue(), countMeasure, dateCol, targetKeyInfDim,
          String.valueOf(countForTargetDate), String.valueOf(countForPrevDate), String.valueOf(targetChange), String.valueOf(overallChange),
          String.valueOf(changePercentage), String.valueOf(impactPercentage), targetCriteria[0].getDateCriteriaValues()[0],
          targetCriteria[1].getDateCriteriaValues()[0], keyInfluencer.getKeyInfluencerData().getKeyInfluencerDataString(), insightOverallConfiguration));
    } else {
      // Also reached when the direction matches but the impact is under the floor, even though the
      // message speaks only of direction.
      insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace(
          String.format("[ %s ] got invalidated : count change is not in the requested direction.", keyInfluencer.getKeyInfluencerData().getKeyInfluencerDataString())));
    }
  }

}
