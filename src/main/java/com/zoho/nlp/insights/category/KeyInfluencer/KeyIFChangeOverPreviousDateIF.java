/*
 * Finds key-influencer insights that explain how a measure moved between a target date and a
 * previous date. getInsightData first runs validate on the report's date dimensions, the analysed
 * measure's aggregate and window function, and the key influencer's function. It then merges the
 * report criteria with the two date values and asks the computation engine for the change between
 * those dates. A key influencer whose column type is a measure type and whose function is not
 * RANGE is sent as a second measure; any other is sent as a dimension filtered to its category
 * value. The matching getKeyIFContributionChangeData overload turns the engine's result into at
 * most one insight, and each step writes progress to insightsTracer under the key from
 * getTimeStatsKey.
 */
package com.zoho.nlp.insights.category.KeyInfluencer;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.configuration.CategoryWiseTargetDateGrowthConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.CategoryWiseGrowthForTargetDateParams;
import com.zoho.nlp.computationengine.params.ImpactPctComponents;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.function.WindowFunctionHolder;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightStatsUtil;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.ReportEntities;
import com.zoho.nlp.insights.dataholder.keyinfluencer.KeyInfluencer;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticCriteria;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.diagnostic.finder.DiagnosticIF;
import com.zoho.nlp.insights.diagnostic.helper.DiagnosticUtil;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.insightdata.KeyIFChangeOverPreviousDateInsight;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.trace.StringTrace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Diagnostic finder whose report, key influencer, diagnostic and database state all live in
 * DiagnosticIF, so every method here reads them through the inherited getters or fields. Each call
 * to getInsightData builds its own result list and passes it down, which leaves no per-run state
 * on the instance.
 */
public class KeyIFChangeOverPreviousDateIF extends DiagnosticIF {

  /**
   * Stores nothing itself: all four arguments go to DiagnosticIF, where getReportEntities,
   * getKeyInfluencers, getDiagnosticEntities and dbProp later hand them back.
   */
  public KeyIFChangeOverPreviousDateIF(ReportEntities reportEntities, KeyInfluencer keyInfluencers, DiagnosticEntities diagnosticEntities, DBProp dbProp) {
    super(reportEntities, keyInfluencers, diagnosticEntities, dbProp);
  }
  
  /**
   * Used for the validation progress messages and for the warnings logged when an exception is
   * swallowed in getKeyIFContributionChangeData.
   */
  private static final Logger LOGGER = Logger.getLogger(KeyIFChangeOverPreviousDateIF.class.getName());
  
  /**
   * Returns true only when the report has a usable non-seasonal date dimension and at least two
   * diagnostic criteria. The analysed column must have no window function or a NORMAL one. The key
   * influencer's function and the grouped measure function must also both fall in the small sets
   * accepted at the return.
   */
  public boolean validate(InsightDimension[] reportDimensions, AnalyzeColumn analyzeColumn, KeyInfluencer keyInfluencer, DiagnosticEntities diagnosticEntities) {
    // Holds true whenever the date-dimension array exists at all; the same split is computed again
    // below to get the array itself.
    Boolean isDateColPresent = (InsightFinderUtil.getDateAndNonDateDimIndeces(reportDimensions)).getFirst() != null;
    DiagnosticCriteria[] diagnosticCriteria = diagnosticEntities.getDiagnosticCriteria();
    
    boolean notSeasonal, notDateTime, noWindow;
    
    // At least two diagnostic criteria are required because getInsightData reads criterion 0 as
    // the target date and criterion 1 as the previous date without any further length check.
    if(isDateColPresent && reportDimensions.length >= 1 && diagnosticCriteria.length >= 2){
      
      InsightDimension[] dateCols = (InsightFinderUtil.getDateAndNonDateDimIndeces(reportDimensions)).getFirst();
      // Takes the first non-seasonal date dimension; getInsightData picks the same one with the
      // same call, so the dimension validated here is the one queried later.
      InsightDimension nonSeasonalDate = (InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateCols)).getSecond()[0];
      
      QueryFunction meaFun = InsightFinderUtil.getSQLFunction(analyzeColumn.getFunction());
      // The grouped measure function is derived from the analysed column together with its plain
      // SQL function, and it is this derived value, not meaFun, that the return tests.
      QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(analyzeColumn, meaFun);
      WindowFunctionHolder wfh = analyzeColumn.getWindowFunctionHolder();
      // A missing holder is treated like a missing window function, so wf stays null and noWindow
      // below becomes true.
      WindowFunction wf = wfh!=null? wfh.getWindowFunctionType():null;
      
      // Reads the key influencer's column with no null check, so validate expects a non-null
      // keyInfluencer.
      Function keyInfFun = keyInfluencer.getKeyInfluencerColumn().getFunction();

      // A null first entry ends validation with false, and no insight is produced.
      if (nonSeasonalDate != null) {
        
        notSeasonal = !InsightFinderUtil.isSeasonalDateFunction(nonSeasonalDate.getFunction());
        // DATE_TIME is rejected alongside the seasonal functions, so only the remaining date
        // granularities pass.
        notDateTime = !nonSeasonalDate.getFunction().equals(Function.DATE_TIME);
        noWindow = wf == null || wf.equals(WindowFunction.NORMAL);
        
        // All conditions must hold at once. For example, a SUM measure with no window function, a
        // yearly-style non-seasonal date and an AVERAGE key influencer passes, while the same
        // setup with a RANGE measure aggregate fails the last group.
        return noWindow && notSeasonal && notDateTime && (keyInfFun == Function.ACTUAL || keyInfFun == Function.RANGE || keyInfFun == Function.SUM || keyInfFun == Function.AVERAGE)
            && (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.ACTUAL || grpMeaFun == QueryFunction.COUNT
                || grpMeaFun == QueryFunction.DISTINCT_COUNT || grpMeaFun == QueryFunction.FORMULA || grpMeaFun == QueryFunction.AVG);
      }
    }
    // Reached when there is no date column, fewer than two diagnostic criteria, or no non-seasonal
    // date dimension.
    return false;
  }

  /**
   * Reports this finder as thread-safe, which matches the fact that each run keeps its results in
   * a local list rather than in instance fields.
   */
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
    return "AVERAGE";
  }

  @Override
  public String getDescriptiveNameForLog() {
    return "THRESHOLD_AVG_PCT_CHANGE";
  }

  /**
   * Every insightsTracer message in this class is filed under this key, through
   * InsightStatsUtil.getDisplayStatsConstants.
   */
  @Override
  public String getTimeStatsKey() {
    return "CHANGE_OVER_PREVIOUS_DATE_KEY_INF_INSIGHT";
  }

  /**
   * Runs the whole search on the entities held by DiagnosticIF and returns the insights found, as
   * an empty array when validation fails or nothing qualifies.
   */
  @Override
  public DiagnosticID[] getInsightData()
      throws NLPException {
    // Filled in place by the private overload, which adds at most one entry per call.
    List<DiagnosticID> insights = new ArrayList<DiagnosticID>();
    getInsightData(getDiagnosticEntities().getAnalyzeColumn(), getReportEntities().getInsightDimensions(), getDiagnosticEntities(), getReportEntities().getInsightCriteria(), getKeyInfluencers(), insights);
    return insights.toArray(new DiagnosticID[insights.size()]);
  }
  
  private void getInsightData(AnalyzeColumn analyzeColumn, InsightDimension[] reportDimensions, DiagnosticEntities diagnosticEntities, InsightCriteria[] reportCriteria, KeyInfluencer keyInfluencer, List<DiagnosticID> insightData) throws NLPException{
    try{
      
      // Uses the same split as validate; validate is evaluated before this array is indexed, so a
      // report without date dimensions returns before it is used.
      InsightDimension[] dateDimensions = InsightFinderUtil.getDateAndNonDateDimIndeces(reportDimensions).getFirst();
      insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace(String.format("Validating")));
      
      LOGGER.log(Level.INFO, "validating...");
      // Everything below runs only on success; otherwise the method ends with insightData left
      // untouched.
      if (validate(reportDimensions, analyzeColumn, keyInfluencer, diagnosticEntities)) {
        LOGGER.log(Level.INFO, "validated");
        insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace(String.format("Validated")));
        // The same first non-seasonal date dimension that validate checked, used as the date axis
        // of the engine query.
        InsightDimension dateCol = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateDimensions).getSecond()[0];
        // Diagnostic criteria become insight criteria in the same order, so indexes 0, 1 and
        // optional 2 keep their roles of target date, previous date and extra filter.
        InsightCriteria[] targetCriteria = DiagnosticUtil.convertDiagnostiCriteriaToInsightCriteria(diagnosticEntities.getDiagnosticCriteria());
        InsightMeasure targetMeasure = DiagnosticUtil.convertToInsightMeasures(analyzeColumn);
        
        if(keyInfluencer != null  ){
          // Criterion 0 supplies the target date and criterion 1 the previous date, as the
          // setTargetDate and setPrevDate calls below show. So two diagnostic criteria are read
          // here, and validate demands both. Both first values go onto one criterion
          // built on criterion 0's column, so the query covers the two dates together.
          String[] crValues = new String[]{targetCriteria[0].getCriteriaValues()[0], targetCriteria[1].getCriteriaValues()[0]};
          
          if (dateCol != null) {
            // The measure branch needs both a measure column type and a function other than RANGE;
            // a RANGE measure or any non-measure column goes to the dimension branch in the else.
            if (InsightFinderUtil.getMeasureColumnTypes().contains(keyInfluencer.getKeyInfluencerColumn().getColumnType()) && keyInfluencer.getKeyInfluencerColumn().getFunction() != Function.RANGE) {
              
              // The cast assumes the database properties carry a DiagnosticIOConf; the
              // configuration is handed on to each insight that gets created.
              DiagnosticIOConf insightOverallConfiguration = (DiagnosticIOConf) dbProp.getInsightConfiguration();
              
              InsightMeasure targetKeyInfMeasure = InsightColumnUtil.getInsightMeasure(keyInfluencer.getKeyInfluencerColumn());
              List<InsightCriteria> insightCriteriaList = new ArrayList<InsightCriteria>();
              // Copies every descriptive field of criterion 0 but starts with null values, so that
              // setCriteriaValues can give it both dates.
              InsightCriteria multiDateCriteria = new InsightCriteria(targetCriteria[0].getClusterID(), targetCriteria[0].getTableID(), targetCriteria[0].getColumnID(), targetCriteria[0].getTableName(),
                  targetCriteria[0].getColumnName(), targetCriteria[0].getColumnType(), targetCriteria[0].getFunction(), targetCriteria[0].getCriteriaType(), null, true);

              multiDateCriteria.setZiaCriteria(true);
              // Both dates are now filters on criterion 0's column, so one query returns rows for
              // the target and the previous date together.
              multiDateCriteria.setCriteriaValues(crValues);

              // Report criteria come first and the combined date criterion is appended, so
              // existing report filters still narrow the comparison.
              insightCriteriaList.addAll(Arrays.asList(reportCriteria));
              insightCriteriaList.add(multiDateCriteria);
              // A third diagnostic criterion is optional; only its first value is kept, as a
              // separate criterion built the same way as the date one.
              if(targetCriteria.length > 2){
                InsightCriteria multiDateCriteria2 = new InsightCriteria(targetCriteria[2].getClusterID(), targetCriteria[2].getTableID(), targetCriteria[2].getColumnID(), targetCriteria[2].getTableName(),
                    targetCriteria[2].getColumnName(), targetCriteria[2].getColumnType(), targetCriteria[2].getFunction(), targetCriteria[2].getCriteriaType(), null, true);
                multiDateCriteria2.setZiaCriteria(true);
                // Reassigning crValues does not change multiDateCriteria, which still holds the
                // earlier two-element array.
                crValues = new String[] { targetCriteria[2].getCriteriaValues()[0] };
                multiDateCriteria2.setCriteriaValues(crValues);
                insightCriteriaList.add(multiDateCriteria2);
              }
              
              ComputationCriteria[] computationCriteria = ComputationEngineConversion
                  .convertInsightCriteriaToComputationCriteria(insightCriteriaList.toArray(new InsightCriteria[0]));
              // Converts the analysed measure, the key influencer measure and the date dimension
              // to the engine's types so that they can fill the parameter object.
              ComputationMeasure targetCompMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(targetMeasure);
              ComputationMeasure targetKeyMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(targetKeyInfMeasure);
              ComputationDimension targetDateDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
              
              // In this branch the key influencer goes in as the second measure and the category
              // dimension slot stays null; the dimension branch does the reverse.
              CategoryWiseGrowthForTargetDateParams categoryWiseGrowthForTargetDateParams = new CategoryWiseGrowthForTargetDateParams(targetCompMeasure, targetKeyMeasure, null, null, null, targetDateDimension,
                  computationCriteria, dbProp.getInsightConfiguration().getcNEngineConfiguration(), new CategoryWiseTargetDateGrowthConfiguration(1, CategoryWiseTargetDateGrowthConfiguration.ORDER.TOP));
              // The engine compares the first date value of criterion 0 (target) against that of
              // criterion 1 (previous), which are the same dates placed in the combined criterion
              // above.
              categoryWiseGrowthForTargetDateParams.setTargetDate(targetCriteria[0].getDateCriteriaValues()[0]);
              categoryWiseGrowthForTargetDateParams.setPrevDate(targetCriteria[1].getDateCriteriaValues()[0]);
              
              ComputationEngine computationEngine = dbProp.getInsightConfiguration().getComputationEngine();
              // The returned components may be null, which the contribution method handles by
              // creating no insight.
              ImpactPctComponents categoryChangeFromPrevDate = computationEngine.getChangeFromPrevDATE(categoryWiseGrowthForTargetDateParams);
              
              DiagnosticEntities.Change insightChange = diagnosticEntities.getChange();
              // Because targetKeyInfMeasure is declared as an InsightMeasure, this call binds to
              // the measure overload, and it passes null for the key influencer criteria.
              getKeyIFContributionChangeData(insightChange, keyInfluencer, Double.valueOf(keyInfluencer.getCausalEffectValue()), targetMeasure, dateCol, targetKeyInfMeasure, targetCriteria, null, categoryChangeFromPrevDate, insightData, insightOverallConfiguration);
            } else {
              
              // The key influencer column is treated as a category here: a dimension to group by
              // and a criterion built from its data string.
              InsightDimension targetKeyInfDim = InsightColumnUtil.getInsightDimension(keyInfluencer.getKeyInfluencerColumn());
              InsightCriteria targetKeyInfCriteria = InsightColumnUtil.getInsightCriteria(keyInfluencer.getKeyInfluencerColumn(), keyInfluencer.getKeyInfluencerData().getKeyInfluencerDataString());
              
              DiagnosticIOConf insightOverallConfiguration = (DiagnosticIOConf) dbProp.getInsightConfiguration();
              List<InsightCriteria> insightCriteriaList = new ArrayList<InsightCriteria>();
              InsightCriteria multiDateCriteria = new InsightCriteria(targetCriteria[0].getClusterID(), targetCriteria[0].getTableID(), targetCriteria[0].getColumnID(), targetCriteria[0].getTableName(),
                  targetCriteria[0].getColumnName(), targetCriteria[0].getColumnType(), targetCriteria[0].getFunction(), targetCriteria[0].getCriteriaType(), null, true);
              multiDateCriteria.setZiaCriteria(true);
              multiDateCriteria.setCriteriaValues(crValues);
              
              insightCriteriaList.addAll(Arrays.asList(reportCriteria));
              insightCriteriaList.add(multiDateCriteria);
              if(targetCriteria.length > 2){
                InsightCriteria multiDateCriteria2 = new InsightCriteria(targetCriteria[2].getClusterID(), targetCriteria[2].getTableID(), targetCriteria[2].getColumnID(), targetCriteria[2].getTableName(),
                    targetCriteria[2].getColumnName(), targetCriteria[2].getColumnType(), targetCriteria[2].getFunction(), targetCriteria[2].getCriteriaType(), null, true);
                multiDateCriteria2.setZiaCriteria(true);
                crValues = new String[] { targetCriteria[2].getCriteriaValues()[0] };
                multiDateCriteria2.setCriteriaValues(crValues);
                insightCriteriaList.add(multiDateCriteria2);
              }
              
              ComputationCriteria[] computationCriteria = ComputationEngineConversion
                  .convertInsightCriteriaToComputationCriteria(insightCriteriaList.toArray(new InsightCriteria[0]));
              ComputationMeasure targetCompMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(targetMeasure);
              ComputationDimension targetDateDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
              // The key influencer dimension fills the category slot of the parameters, while the
              // second-measure slot is left null.
              ComputationDimension targetKeyInfCompDim = ComputationEngineConversion.convertInsightDimToComputationDim(targetKeyInfDim);
              
              CategoryWiseGrowthForTargetDateParams categoryWiseGrowthForTargetDateParams = new CategoryWiseGrowthForTargetDateParams(targetCompMeasure, null, null, null, targetKeyInfCompDim, targetDateDimension,
                  computationCriteria, dbProp.getInsightConfiguration().getcNEngineConfiguration(), new CategoryWiseTargetDateGrowthConfiguration(1, CategoryWiseTargetDateGrowthConfiguration.ORDER.TOP));
              categoryWiseGrowthForTargetDateParams.setTargetDate(targetCriteria[0].getDateCriteriaValues()[0]);
              categoryWiseGrowthForTargetDateParams.setPrevDate(targetCriteria[1].getDateCriteriaValues()[0]);
              // Restricts the engine's category-wise growth to the key influencer's own category
              // value, so the focus values returned belong to that one category.
              categoryWiseGrowthForTargetDateParams.setFilterCatVal(keyInfluencer.getKeyInfluencerData().getKeyInfluencerDataString());
              
              ComputationEngine computationEngine = dbProp.getInsightConfiguration().getComputationEngine();
              ImpactPctComponents categoryChangeFromPrevDate = computationEngine.getChangeFromPrevDATE(categoryWiseGrowthForTargetDateParams);
              
              DiagnosticEntities.Change insightChange = diagnosticEntities.getChange();
              // targetKeyInfDim is an InsightDimension, so this call binds to the dimension
              // overload.
              getKeyIFContributionChangeData(insightChange, keyInfluencer, Double.valueOf(keyInfluencer.getCausalEffectValue()), targetMeasure, dateCol, targetKeyInfDim, targetCriteria, targetKeyInfCriteria, categoryChangeFromPrevDate, insightData, insightOverallConfiguration);
              
            }
          }
        }
      }
    }
    catch(NLPException ne){
      // Engine and conversion failures already typed as NLPException pass through unchanged.
      throw ne;
    }
    catch (Exception e){
      // Any other exception, such as an index error on a criteria array, is wrapped as
      // INSIGHT_FAILED so that callers see only NLPException.
      throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
    }
    
  }
  
  /**
   * Dimension-branch version: it parses the engine's focus and overall values for both dates and
   * emits an insight only when the requested change direction matches the signs of both the
   * category change and the overall change. Exceptions inside are traced and logged, never
   * rethrown, so a bad engine result just yields no insight.
   */
  void getKeyIFContributionChangeData(DiagnosticEntities.Change insightChange, KeyInfluencer keyInfluencer, Double causalVal, InsightMeasure measure, InsightDimension dateCol, InsightDimension targetKeyInfDim, InsightCriteria[] targetCriteria,
      InsightCriteria targetKeyInfCriteria, ImpactPctComponents impactPctComponents, List<DiagnosticID> insightData, DiagnosticIOConf insightOverallConfiguration) throws NLPException {
    try {
      if (impactPctComponents == null) {
        return;
      }
      // The previous date is stored on the insight exactly as criterion 1 holds it.
      String prevDateInMs = targetCriteria[1].getDateCriteriaValues()[0];
      
      // Only the focus values are checked for null; a null overall value instead fails in
      // parseDouble and ends up in the catch below.
      if (impactPctComponents.getCurrentDateVal() == null || impactPctComponents.getPrevDateVal() == null) {
        return;
      }
      
      Double focValueContForPrevYear = Double.parseDouble(impactPctComponents.getPrevDateVal());
      double overallValueContForPrevYear = Double.parseDouble(impactPctComponents.getOvrPrevDateVal());
      Double focValueContForTargetYear = Double.parseDouble(impactPctComponents.getCurrentDateVal());
      double overallValueContForTargetYear = Double.parseDouble(impactPctComponents.getOvrCurrDateVal());
      
      // For example, a category value of 120 on the target date against 100 on the previous date
      // gives a targetChange of 20.
      double targetChange = focValueContForTargetYear - focValueContForPrevYear;
      
      if (targetChange != 0) { // current year is not equal to previous year.
        
        // The overall change comes from the engine directly rather than from the two overall
        // values, and its sign is checked in the conditions below.
        double overallChange = Double.parseDouble(impactPctComponents.getOvrAbsChange());
        Double changePercentage = Double.parseDouble(impactPctComponents.getPctChange());
        
        insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace(String.format("Change percentage : %s", changePercentage)));
        
        // PERCENT measures are compared by the ratio method, whose result is a plain fraction; all
        // other measures use the trend method, which is scaled by 100. Both are tested against the
        // same 0.005 threshold.
        Double impactPercentage = measure.getColumnType() == ColumnType.PERCENT
            ? getTrendRatioImpactPercentage(focValueContForTargetYear, focValueContForPrevYear, overallValueContForTargetYear, overallValueContForPrevYear)
            : getTrendImpactPercentage(focValueContForTargetYear, focValueContForPrevYear, overallValueContForTargetYear, overallValueContForPrevYear);
            
        insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace(String.format("Impact Percentage : %s", impactPercentage)));
        insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace(String.format("Insight Change : %s", insightChange.toString())));
        
        // Requires an INCREASE request, a rising category, a rising overall total and an impact of
        // at least 0.005. With category 100 to 120 and overall 1000 to 1200, the impact is 10 and
        // the insight is created.
        if (insightChange.equals(DiagnosticEntities.Change.INCREASE) && (targetChange > 0) && (overallChange > 0) && (impactPercentage >= 0.005)) {
          KeyIFChangeOverPreviousDateInsight keyIFChangeOverPreviousYearInsight = new KeyIFChangeOverPreviousDateInsight(causalVal, measure, null, dateCol, targetKeyInfDim,
              String.valueOf(focValueContForTargetYear), String.valueOf(focValueContForPrevYear), String.valueOf(targetChange), String.valueOf(overallChange),
              String.valueOf(changePercentage), String.valueOf(impactPercentage), targetCriteria[0].getDateCriteriaValues()[0], prevDateInMs,
              keyInfluencer.getKeyInfluencerData().getKeyInfluencerDataString(), null, insightOverallConfiguration);
          // Each call adds at most one insight, because the branches are exclusive.
          insightData.add(keyIFChangeOverPreviousYearInsight);
        } else if (insightChange.equals(DiagnosticEntities.Change.DECREASE) && (targetChange < 0) && (overallChange < 0) && (impactPercentage >= 0.005)) {
          KeyIFChangeOverPreviousDateInsight keyIFChangeOverPreviousYearInsight = new KeyIFChangeOverPreviousDateInsight(causalVal, measure, null, dateCol, targetKeyInfDim,
              String.valueOf(focValueContForTargetYear), String.valueOf(focValueContForPrevYear), String.valueOf(targetChange), String.valueOf(overallChange),
              String.valueOf(changePercentage), String.valueOf(impactPercentage), targetCriteria[0].getDateCriteriaValues()[0], prevDateInMs,
              keyInfluencer.getKeyInfluencerData().getKeyInfluencerDataString(), null, insightOverallConfiguration);
          insightData.add(keyIFChangeOverPreviousYearInsight);
        } else {
          // Reached when the direction or the signs disagree, or when the impact falls below
          // 0.005, for example an INCREASE request whose category value fell.
          insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace(
              String.format("[ %s ] got invalidated : Insight Change and changePercentage are different.", keyInfluencer.getKeyInfluencerData().getKeyInfluencerDataString())));
        }
      }
    } catch (Exception e) {
      // Parsing and engine-value errors are only traced and logged here, so getInsightData carries
      // on and returns whatever was already collected.
      insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace(String.format("Exception occured in Change Over Previous Date IF - %s", e.getMessage())));
      LOGGER.log(Level.WARNING, "Exception occurred in KeyIFChangeOverPreviousDateIF", e);
    }
  }
  
  /**
   * Measure-branch version: it works like the dimension overload but checks only the sign of the
   * key influencer's own change, not of overallChange. It stores the key influencer measure and
   * labels the insight with its column name instead of a category value.
   */
  void getKeyIFContributionChangeData(DiagnosticEntities.Change insightChange, KeyInfluencer keyInfluencer, Double causalVal, InsightMeasure measure, InsightDimension dateCol, InsightMeasure targetKeyInfMeasure,
      InsightCriteria[] targetCriteria, InsightCriteria targetKeyInfCriteria, ImpactPctComponents impactPctComponents, List<DiagnosticID> insightData, DiagnosticIOConf insightOverallConfiguration) throws NLPException {
    try {
      if (impactPctComponents == null) {
        return;
      }
      String prevDateInMs = targetCriteria[1].getDateCriteriaValues()[0];
      
      if (impactPctComponents.getCurrentDateVal() == null || impactPctComponents.getPrevDateVal() == null) {
        return;
      }
      
      Double focValueContForPrevYear = Double.parseDouble(impactPctComponents.getPrevDateVal());
      double overallValueContForPrevYear = Double.parseDouble(impactPctComponents.getOvrPrevDateVal());
      Double focValueContForTargetYear = Double.parseDouble(impactPctComponents.getCurrentDateVal());
      double overallValueContForTargetYear = Double.parseDouble(impactPctComponents.getOvrCurrDateVal());
      
      double targetChange = focValueContForTargetYear - focValueContForPrevYear;
      
      if (targetChange != 0) { // current year is not equal to previous year.
        
        double overallChange = Double.parseDouble(impactPctComponents.getOvrAbsChange());
        Double changePercentage = Double.parseDouble(impactPctComponents.getPctChange());
        
        insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace(String.format("Change percentage : %s", changePercentage)));
        
        Double impactPercentage = measure.getColumnType() == ColumnType.PERCENT
            ? getTrendRatioImpactPercentage(focValueContForTargetYear, focValueContForPrevYear, overallValueContForTargetYear, overallValueContForPrevYear)
            : getTrendImpactPercentage(focValueContForTargetYear, focValueContForPrevYear, overallValueContForTargetYear, overallValueContForPrevYear);
            
        insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace(String.format("Impact Percentage : %s", impactPercentage)));
        insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace(String.format("Insight Change : %s", insightChange.toString())));
        
        // Unlike the dimension overload, the sign of overallChange is not tested, so a rising key
        // influencer measure qualifies even when the overall total fell.
        if (insightChange.equals(DiagnosticEntities.Change.INCREASE) && (targetChange > 0) && (impactPercentage >= 0.005)) {
          KeyIFChangeOverPreviousDateInsight keyIFChangeOverPreviousYearInsight = new KeyIFChangeOverPreviousDateInsight(causalVal, measure, targetKeyInfMeasure, dateCol, null,
              String.valueOf(focValueContForTargetYear), String.valueOf(focValueContForPrevYear), String.valueOf(targetChange), String.valueOf(overallChange),
              String.valueOf(changePercentage), String.valueOf(impactPercentage), targetCriteria[0].getDateCriteriaValues()[0], prevDateInMs,
              targetKeyInfMeasure.getColumnName(), null, insightOverallConfiguration);
          insightData.add(keyIFChangeOverPreviousYearInsight);
        } else if (insightChange.equals(DiagnosticEntities.Change.DECREASE) && (targetChange < 0) && (impactPercentage >= 0.005)) {
          KeyIFChangeOverPreviousDateInsight keyIFChangeOverPreviousYearInsight = new KeyIFChangeOverPreviousDateInsight(causalVal, measure, targetKeyInfMeasure, dateCol, null,
              String.valueOf(focValueContForTargetYear), String.valueOf(focValueContForPrevYear), String.valueOf(targetChange), String.valueOf(overallChange),
              String.valueOf(changePercentage), String.valueOf(impactPercentage), targetCriteria[0].getDateCriteriaValues()[0], prevDateInMs,
              targetKeyInfMeasure.getColumnName(), null, insightOverallConfiguration);
          insightData.add(keyIFChangeOverPreviousYearInsight);
        } else {
          insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace(
              String.format("[ %s ] got invalidated : Insight Change and changePercentage are different.", keyInfluencer.getKeyInfluencerData().getKeyInfluencerDataString())));
        }
      }
    } catch (Exception e) {
      insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace(String.format("Exception occured in Change Over Previous Date IF - %s", e.getMessage())));
      LOGGER.log(Level.WARNING, "Exception occurred in KeyIFChangeOverPreviousDateIF", e);
    }
  }
  
  /**
   * Gives the category's change as a percentage of the overall change. With 120 versus 100 and
   * 1200 versus 1000, it returns (20 / 200) * 100 = 10. Equal overall values make the divisor
   * zero, and double division then gives Infinity, or NaN when the category change is zero too.
   */
  Double getTrendImpactPercentage(Double catValForTargetYear, Double catValForPrevYear, Double ovrValForTargetYear, Double ovrValForPrevYear) {
    return ((catValForTargetYear - catValForPrevYear) / (ovrValForTargetYear - ovrValForPrevYear)) * 100;
  }
  
  /**
   * Compares the share of the overall value not taken by the category on the two dates, without
   * scaling by 100. With category 20 of 100 before and 30 of 120 now, prevImpact is 0.8 and
   * currImpact is 0.75, so the result is -0.05.
   */
  Double getTrendRatioImpactPercentage(Double catValForTargetYear, Double catValForPrevYear, Double ovrValForTargetYear, Double ovrValForPrevYear) {
    
    Double prevImpact = (ovrValForPrevYear - catValForPrevYear) / ovrValForPrevYear;
    Double currImpact = (ovrValForTargetYear - catValForTargetYear) / ovrValForTargetYear;
    
    // A negative result never reaches the 0.005 threshold, so a PERCENT measure whose category
    // share grew yields no insight from either overload.
    return currImpact - prevImpact;
    
  }
}
