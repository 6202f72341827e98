/*
 * Finds the date groups whose aggregated measure is at or above each of the measure's thresholds,
 * and narrates one insight per usable threshold. getInsights walks the parent meta, then each
 * child meta, then each formula meta, skipping blacklisted ones. For each meta it splits the
 * dimensions into date and non-date columns, and validate decides which measures qualify. For each
 * qualifying measure, doThresholdAnalysis resolves a value per threshold: either the stored
 * constant or one computed by ThresholdCalculator over the entire table. It then runs one grouped
 * query with a HAVING filter and sorts the returned rows into exceeded and equal lists for the
 * narrator.
 */
package com.zoho.nlp.insights.category.singledatecolumn;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.dataholder.ChartAxis;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.FilterColumn;
import com.zoho.nlp.insights.db.FilterType;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.db.meta.InsightChildMeta;
import com.zoho.nlp.insights.db.meta.InsightFormulaMeta;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.db.meta.InsightPCMeta;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.insights.threshold.Threshold;
import com.zoho.nlp.insights.threshold.ThresholdCalculator;
import com.zoho.nlp.insights.threshold.ThresholdResult;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.util.ArrayList;
import java.util.List;

/**
 * For each threshold set on a measure, lists the date groups whose aggregated measure reaches the
 * threshold, and builds one narrated insight per threshold.
 */
public class ThresholdForSingleDimDate extends InsightFinder {

  public ThresholdForSingleDimDate(InsightPCMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
    super(insightPCMeta, insightDBAPIImpl, dbProp);
  }

  @Override
  public Insight[] getInsights() throws NLPException {
    // Insights are appended in a fixed order: parent first, then children, then formula metas. An
    // exception from any meta ends the whole run, and insights already gathered are not returned.
    List<Insight> insights = new ArrayList<>();

    InsightMeta insightParentMeta = insightPCMeta.getInsightParentMeta();
    if(!insightParentMeta.isMetaBlackListed()) {
      getInsights(insightParentMeta, insights);
    }
    
    InsightChildMeta[] insightChildrentMeta = insightPCMeta.getInsightChildrentMeta();
    for (InsightMeta insightChildMeta : insightChildrentMeta) {
      if(!insightChildMeta.isMetaBlackListed()) {
        getInsights(insightChildMeta, insights);
      }
    }
    
    for (InsightFormulaMeta insightFormulaMeta : insightPCMeta.getInsightFormulaMetas()) {
      if(!insightFormulaMeta.isMetaBlackListed()) {
        getInsights(insightFormulaMeta, insights);
      }
    }

    return insights.toArray(new Insight[insights.size()]);
  }

  /**
   * Accepts a measure only when exactly one date dimension exists and sits on the X axis, and the
   * first non-date dimension, if any, has an UNSET axis. The measure must not be a percent and may
   * have no window function other than NORMAL. The grouping aggregate must be SUM, COUNT or
   * DISTINCT_COUNT; FORMULA and AVG qualify only under an InsightFormulaMeta. For example, an AVG
   * measure on the parent meta is rejected, while the same measure under a formula meta passes.
   */
  @SuppressWarnings("rawtypes")
  private boolean validate(InsightMeasure insightMeasure, InsightDimension[] datecols, InsightDimension[] nonDateCols, InsightMeta insightMeta) {
    QueryFunction meaFun = InsightFinderUtil.getSQLFunction(insightMeasure.getFunction());
    QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(insightMeasure, meaFun);
    WindowFunction wf = insightMeasure.getWindowFunction () != null ? insightMeasure.getWindowFunction().getWindowFunctionType() : null;
    boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL);
    boolean notPercent = insightMeasure.getScalarDatatype() != Datatype.PERCENT;
    boolean thresholdDateAllowed = datecols.length == 1 && datecols[0].getChartAxis() == ChartAxis.X_AXIS;
    // Only index 0 of the non-date columns is checked; with no non-date columns this check passes.
    boolean textColCheck = nonDateCols.length == 0 ? true : nonDateCols[0].getChartAxis() == ChartAxis.UNSET;
    return 
      thresholdDateAllowed
      && textColCheck                                     // TODO currently no non numerical columns allowed in xaxis
      && notPercent
      && noWindow &&
      (
        grpMeaFun != null &&
        (
          grpMeaFun == QueryFunction.SUM || 
          grpMeaFun == QueryFunction.COUNT || 
          grpMeaFun == QueryFunction.DISTINCT_COUNT || 
          (grpMeaFun == QueryFunction.FORMULA && insightMeta instanceof InsightFormulaMeta) || 
          (grpMeaFun == QueryFunction.AVG && insightMeta instanceof InsightFormulaMeta)
        )
      )
    ;
  }

  @SuppressWarnings("unchecked")
  private void getInsights(InsightMeta insightMeta, List<Insight> insights) throws NLPException {
    InsightMeasure[] insightMeasures = insightMeta.getMeasures();
    
    Pair<InsightDimension[], InsightDimension[]> dateNonDateColumns = InsightFinderUtil.getDateAndNonDateDimIndeces(insightMeta.getDimensions());
    
    InsightDimension[] datecols  = dateNonDateColumns.getFirst();   //TODO : CURRENTLY THRESHOLD FOR X-AXIS STRING IS UNSUPPORTED
    InsightDimension[] nonDateCols  = dateNonDateColumns.getSecond();
    for (InsightMeasure insightMeasure : insightMeasures) {
      if(validate(insightMeasure, datecols, nonDateCols, insightMeta)) {
        try {
          // validate guarantees exactly one date column, so index 0 is the X-axis date dimension.
          doThresholdAnalysis(insightMeasure, datecols[0], insights, insightMeta);
        }
        catch(NLPException ne) {
          throw ne;
        }
        catch(Exception e) {
          NLPException nLPException = new NLPException (InsightExceptions.INSIGHT_FAILED, e);
          throw nLPException;
        }
      } 
    }
  }

  /**
   * A null threshold array adds nothing. Otherwise each threshold that resolves to a non-null
   * value adds exactly one insight, even when no date group reaches it; in that case both result
   * lists handed to the narrator are empty.
   */
  private void doThresholdAnalysis(InsightMeasure insightMeasure, InsightDimension xAxisDimension, List<Insight> insights, InsightMeta insightMeta) throws Exception {
    Threshold[] thresholds = insightMeasure.getThresholds();
    if (thresholds != null) {
      for (Threshold threshold : thresholds) {
        
        Function thresholdFunction = threshold.getFunction();
        Threshold.Scope thresholdScope = threshold.getScope();
        // CONSTANT is tested first, so a constant threshold is static whatever its scope. A
        // non-constant function counts as dynamic only with ENTIRE_TABLE scope, and a null
        // function falls to the skip branch.
        boolean isStaticThreshold = thresholdFunction == Function.CONSTANT;
        boolean isDynamicThreshold = thresholdFunction != null && thresholdScope == Threshold.Scope.ENTIRE_TABLE;
        Double thresholdValue = null;

        if(isStaticThreshold) {
          thresholdValue = threshold.getThesholdStaticValue();
        }
        else if(isDynamicThreshold) {
          // A new ThresholdCalculator computes the value for each dynamic threshold, so several
          // dynamic thresholds on one measure mean one calculation each.
          thresholdValue = getThresholdValueForFunction(thresholdFunction, insightMeasure, xAxisDimension, insightMeta);
        }
        else {
          // A threshold that is neither static nor dynamic is skipped; later thresholds on this
          // measure are still processed.
          continue;
        }

        if(thresholdValue != null) {
          
          // An average measure is averaged per date group, every other one summed, and the HAVING
          // filter below uses the same aggregate.
          QueryFunction grpMeaFun = InsightFinderUtil.getSQLFunction(insightMeasure.getFunction()) == QueryFunction.AVG ? QueryFunction.AVG : QueryFunction.SUM;
          QueryColumn measureQueryColumn = new QueryColumn(insightMeasure, grpMeaFun);
          // The same date grouping functions are used for the select, the group-by and the
          // NOT_NULL filter, so all three refer to the same date bucket.
          QueryFunction[] dateFuns = InsightFinderUtil.getDateGrpFunctions(xAxisDimension, null, dbProp, insightMeta);
          QueryColumn dateQueryColumn = new QueryColumn(xAxisDimension, dateFuns); 
          
          // The HAVING filter keeps only groups whose aggregate is greater than or equal to the
          // threshold, so a result at or above it is expected for every row.
          FilterColumn<Double> thresholdFilter = new FilterColumn<>(insightMeasure, FilterType.GREATER_THAN_OR_EQUAL, grpMeaFun);
          thresholdFilter.addFilterData(thresholdValue);

          // Rows whose date bucket is null are dropped in WHERE, before grouping, so they never
          // form a group of their own.
          FilterColumn<String> criteriaNotNull = new FilterColumn<>(xAxisDimension, FilterType.NOT_NULL, dateFuns) ;

          QueryColumn[] selectCols = { measureQueryColumn, dateQueryColumn };
          QueryColumn[] groupByCols = { dateQueryColumn };
          FilterColumn[] whereColumns = { criteriaNotNull };
          FilterColumn[] havingColumns = { thresholdFilter };

          QueryData queryData = insightDBAPIImpl.getQueryData(selectCols, groupByCols, 2, Sort.ASCENDING, whereColumns, havingColumns, null, dbProp, insightMeta, Boolean.FALSE);
          QueryRowData[] queryRowDatas = queryData.getSQLRowData();
          ArrayList<ThresholdResult> exceededValues = new ArrayList<>();
          ArrayList<ThresholdResult> equalValues = new ArrayList<>();
          for(QueryRowData queryRowData : queryRowDatas ) {
            // Values are read back from each row by the DB alias names of the two select columns.
            String dateString = queryRowData.getData(dateQueryColumn.getDBAliasColName()).getValue();
            String actualValue = queryRowData.getData(measureQueryColumn.getDBAliasColName()).getValue();
            Numeric actualValueNumeric = InsightSQLiteUtil.getNumericVal(measureQueryColumn, actualValue);
            // The threshold is converted through the measure column, so both operands of the
            // percent change share the measure's numeric type. With threshold 100, a group
            // totalling 120 gives a positive change and goes to exceededValues, and one totalling
            // exactly 100 gives zero and goes to equalValues.
            Double chgPct = GenericArithmeticUtil.changeInPercent(InsightSQLiteUtil.getNumericVal(measureQueryColumn, String.valueOf(thresholdValue)), actualValueNumeric);
            ThresholdResult thresholdResult = new ThresholdResult(dateString);
            thresholdResult.setThresholdValue(thresholdValue);
            thresholdResult.setActualValue(actualValueNumeric);
            thresholdResult.setPctIncrease(InsightSQLiteUtil.getNumericVal(measureQueryColumn, String.valueOf(chgPct)));
            if (chgPct > 0) {
              exceededValues.add(thresholdResult);
            } else if (chgPct == 0) {
              equalValues.add(thresholdResult);
            } else {
              // A negative change means a row below the threshold came back despite the HAVING
              // filter. That is reported as an execution error, not narrated.
              throw new NLPException(InsightExceptions.INSIGHTS_EXECUTION_EXCEPTION, null,
                  "There is an error in SQLite Engine");
            }
          }

          // The insight group is built anew for each threshold from the measure, the meta's
          // criteria and this finder's category and sub-category labels.
          InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(insightMeasure, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
          Insight thresholdInsight = InsightNarrator.getThresholdForXAxisDateInsight(insightMeasure.getFunction(), insightMeasure, xAxisDimension, exceededValues, equalValues, threshold, thresholdValue, insightGroup, dbProp.getInsightConfiguration());
          insights.add(thresholdInsight);
        }
      }
    }
  }

  private Double getThresholdValueForFunction(Function thresholdFunction, InsightMeasure insightMeasure, InsightDimension xAxisDimension, InsightMeta insightMeta) throws Exception {
    return new ThresholdCalculator(dbProp).getThresholdValue(thresholdFunction, insightMeasure, xAxisDimension, insightMeta);
  }

  /**
   * The class declares no fields of its own and gathers results in lists local to each call.
   */
  @Override
  public Boolean isThreadSafe() {
    return Boolean.TRUE;
  }

  @Override
  public String getInsightCategoryLabel() {
    return SingleDateInsightCategory.INSIGHT_CATEGORY_NAME;
  }

  @Override
  public String getInsightSubCategoryLabel() {
    return "THRESHOLD";
  }

  @Override
  public String getDescriptiveNameForLog() {
    return "THRESHOLD_FOR_X_AXIS_DATE";
  }
}
