/*
 * Finds the lowest and highest aggregated value of one summed, window-function measure over the
 * date buckets of its only date dimension, and narrates the pair as one insight. getInsights skips
 * blacklisted meta, calls validate, and keeps only metas with exactly one date dimension before
 * handing off to getHLInsightForDateCol. That method takes one of two paths, chosen by a boolean
 * user property: a computation-engine peak/valley lookup, or two direct queries for the 1st lowest
 * and 1st highest value. validate writes its three window-function checks into instance fields on
 * every call. Any failure other than NLPException is wrapped as INSIGHT_FAILED.
 */
package com.zoho.nlp.insights.category.windowfunction;

import com.zoho.nlp.computationengine.CategoryPeakValley;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.CategoryPeakValleyParams;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.List;

public class HIghestLowestWFInsight extends InsightFinder {
  /**
   * Written on every validate call, which also combines them into its result.
   */
  boolean isTotalPercentage = false;
  boolean isDifference = false;
  boolean isPercentageDifference = false;

  /**
   * InsightFinder constructor with the InsightMeta the finder should use and a
   * DB API interface to do queries for finding insights.
   * 
   * @param insightPCMeta
   * @param insightDBAPIImpl
   * @param dbProp
   */
  public HIghestLowestWFInsight(InsightMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
    super(insightPCMeta, insightDBAPIImpl, dbProp);
  }

  /**
   * InsightFinder constructor with the InsightMeta the finder should use and a
   * DB API interface to do queries for finding insights.
   * 
   * @param insightPCMeta
   * @param insightConfiguration
   * @param insightDBAPIImpl
   * @param dbProp
   */
  public HIghestLowestWFInsight(InsightMeta insightPCMeta, InsightConfiguration insightConfiguration,
      InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
    super(insightPCMeta, insightConfiguration, insightDBAPIImpl, dbProp);
  }

  /**
   * The three window-function checks run first and their results are stored in the fields. The
   * meta is accepted only if at least one check passes and the first measure's function is SUM.
   * With null or empty measures, isFunctionSum stays false, so the result is false.
   */
  public boolean validate(InsightMeasure[] measureCols, InsightDimension[] dimensionCols) {
    isTotalPercentage = WindowFunctionValidator.validateTotalPercentageWF(measureCols, dimensionCols);
    isDifference = WindowFunctionValidator.validateDifferencelWF(measureCols, dimensionCols);
    isPercentageDifference = WindowFunctionValidator.validatePercentDifferencelWF(measureCols, dimensionCols);
    boolean isFunctionSum = false;
    if ((measureCols != null) && (measureCols.length > 0)) {
      isFunctionSum = measureCols[0].getFunction() == Function.SUM;
    }
    return (isTotalPercentage || isDifference || isPercentageDifference) && isFunctionSum;
  }

  @Override
  public Insight[] getInsights() throws NLPException {
    List<Insight> insights = new ArrayList<>();
    try {
      InsightMeta insightParentMeta = insightPCMeta;

      // A blacklisted meta produces an empty array, not an error.
      if (!insightParentMeta.isMetaBlackListed()) {
        InsightMeasure[] measures = insightParentMeta.getMeasures();
        InsightDimension[] dimensions = insightParentMeta.getDimensions();
        if (validate(measures, dimensions)) {
          InsightMeasure measure = measures[0];
          // The first half of the returned pair holds the date dimensions. Zero or several date
          // dimensions yield no insight.
          InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensions)
              .getFirst();
          if (dateCols.length == 1) {
            InsightDimension dateCol = dateCols[0];
            getHLInsightForDateCol(measure, dateCol, insightParentMeta, insights);
          }
        }
      }

    }
    catch (NLPException ne) {
      // Rethrown as is so its own code is kept, instead of being wrapped by the generic catch
      // below.
      throw ne;
    }
    catch (Exception e) {
      throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
    }

    // May be empty, and holds at most one insight.
    return insights.toArray(new Insight[insights.size()]);
  }

  @Override
  public Boolean isThreadSafe() {
    return Boolean.TRUE;
  }

  private void getHLInsightForDateCol(InsightMeasure measureCol, InsightDimension dateCol, InsightMeta insightMeta,
      List<Insight> insights) throws Exception {
    // Only dateFuns[0] reaches the narrator, as the function the dates were grouped by.
    QueryFunction[] dateFuns = InsightFinderUtil.getDateGrpFunctions(dateCol, null, dbProp, insightMeta);

    InsightsOverallConfiguration insightConfiguration = dbProp.getInsightConfiguration();

    // The property defaults to false, so the direct-query path in the else branch runs unless it
    // is set.
    if (NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false)) {
      ComputationEngine computationEngine = insightConfiguration.getComputationEngine();
      ComputationMeasure computationMeasure = null;
      ComputationDimension computationDimension = null;
      ComputationCriteria[] computationCriterias = null;
      computationMeasure = ComputationEngineConversion
          .convertInsightMeasureToComputatoinMeasure(measureCol);
      computationDimension = ComputationEngineConversion
          .convertInsightDimToComputationDim(dateCol);
      computationCriterias = ComputationEngineConversion
          .convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());

      CategoryPeakValleyParams categoryPeakValleyParams = new CategoryPeakValleyParams(computationMeasure,
          computationDimension, null, computationCriterias, insightConfiguration.getcNEngineConfiguration());
      CategoryPeakValley peakValley = computationEngine.getPeakValley(categoryPeakValleyParams);
      String minValue = peakValley.getMinValue();
      String maxValue = peakValley.getMaxValue();
      // The engine gives a single min and max category, so each list holds one entry. The query
      // path below can collect several dates.
      List<String> minCategoryList = new ArrayList<>();
      List<String> maxCategoryList = new ArrayList<>();
      minCategoryList.add(peakValley.getMinCategory());
      maxCategoryList.add(peakValley.getMaxCategory());
      // Values are compared as doubles, so "10" and "10.0" count as equal and a flat series
      // produces no insight on this path.
      if (!isMinMaxSame(minValue, maxValue)) {
        // need to do narration
        InsightGroup insightGroup = new InsightsNarrationEngine()
            .getMeasureInsightGroup(measureCol, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(),
                getInsightSubCategoryLabel(), this.dbProp);
        // This path converts values using the measure's column type. The query path converts them
        // using the query column instead.
        Insight insight = InsightNarrator.getMinMaxValWithDateWF(measureCol, dateCol,
            InsightSQLiteUtil.getNumericVal(measureCol.getColumnType(), minValue),
            InsightSQLiteUtil.getNumericVal(measureCol.getColumnType(), maxValue),
            minCategoryList.toArray(new String[minCategoryList.size()]),
            maxCategoryList.toArray(new String[maxCategoryList.size()]),
            measureCol.getWindowFunction().getWindowFunctionType(), InsightFinderUtil.getFunction(dateFuns[0]),
            insightGroup, this.dbProp.getInsightConfiguration());
        insights.add(insight);
      }
    }
    else {
      // The alias of this column is the key used to read the measure value back out of each result
      // row.
      QueryColumn minMeaCol = new QueryColumn(measureCol,
          InsightFinderUtil.getAggMeasureFunction(measureCol, QueryFunction.SUM));
      QueryColumn minDateCol = new QueryColumn(dateCol, dateFuns);
      // A local implementation chosen by whether the measure is a formula column, used for both
      // queries below.
      InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory
          .getInsightDBAPIInterface(measureCol.isFormulaColumn());

      String minValue = null;
      List<String> minValTime = new ArrayList<>();
      // Asks for the 1st lowest value grouped by the date functions.
      QueryData minQueryData = insightDBAPIImpl.getMinValueNth(minMeaCol, minDateCol, true, 1, this.dbProp, insightMeta,
          Boolean.valueOf(false));
      // A null result leaves minValue null and the date list empty.
      if (minQueryData != null) {
        QueryRowData[] sqlRowDataArr = minQueryData.getSQLRowData();
        // Each row appends its date, while minValue ends as the value of the last row read.
        for (QueryRowData sqlRowData : sqlRowDataArr) {
          minValue = sqlRowData.getData(minMeaCol.getDBAliasColName()).getValue();
          minValTime.add(sqlRowData.getData(minDateCol.getDBAliasColName()).getValue());
        }
      }

      // Built separately from minMeaCol so that the max rows are read through this column's own
      // alias.
      QueryColumn maxMeaCol = new QueryColumn(measureCol,
          InsightFinderUtil.getAggMeasureFunction(measureCol, QueryFunction.SUM));
      QueryColumn maxDateCol = new QueryColumn(dateCol, dateFuns);
      String maxValue = null;
      List<String> maxValTime = new ArrayList<>();
      // Mirrors the min query, asking for the 1st highest value.
      QueryData maxQueryData = insightDBAPIImpl.getMaxValueNth(maxMeaCol, maxDateCol, true, 1, this.dbProp, insightMeta,
          Boolean.valueOf(false));

      if (maxQueryData != null) {
        QueryRowData[] sqlRowDataArr = maxQueryData.getSQLRowData();
        for (QueryRowData sqlRowData : sqlRowDataArr) {
          maxValue = sqlRowData.getData(maxMeaCol.getDBAliasColName()).getValue();
          maxValTime.add(sqlRowData.getData(maxDateCol.getDBAliasColName()).getValue());
        }
      }

      // Unlike the engine path, there is no min/max equality check here, so an insight is added
      // even for a flat series.
      InsightGroup insightGroup = new InsightsNarrationEngine()
          .getMeasureInsightGroup(measureCol, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(),
              getInsightSubCategoryLabel(), this.dbProp);
      Insight insight = InsightNarrator.getMinMaxValWithDateWF(measureCol, dateCol,
          InsightSQLiteUtil.getNumericVal(minMeaCol, minValue), InsightSQLiteUtil.getNumericVal(maxMeaCol, maxValue),
          minValTime.toArray(new String[minValTime.size()]),
          maxValTime.toArray(new String[maxValTime.size()]),
          measureCol.getWindowFunction().getWindowFunctionType(), InsightFinderUtil.getFunction(dateFuns[0]),
          insightGroup, this.dbProp.getInsightConfiguration());
      insights.add(insight);
    }
  }

  private boolean isMinMaxSame(String minValue, String maxValue) {
    // Both strings must parse as doubles. A non-numeric value throws NumberFormatException.
    Double min = Double.parseDouble(minValue);
    Double max = Double.parseDouble(maxValue);
    // Double.equals compares bit patterns, so NaN equals NaN but 0.0 and -0.0 differ.
    return (min).equals(max);
  }

  /**
   * These two labels are passed to getMeasureInsightGroup when each insight is built.
   */
  @Override
  public String getInsightCategoryLabel() {
    return "WINDOWFUNCTION_INSIGHT_CATEGORY";
  }

  @Override
  public String getInsightSubCategoryLabel() {
    return "MINMAX";
  }

  @Override
  public String getDescriptiveNameForLog() {
    return "WINDOW_MIN_MAX";
  }

}
