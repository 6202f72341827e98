/*
 * Finds threshold insights for a query with exactly one non-date dimension on the X axis, listing
 * the dimension values whose aggregated measure reaches a threshold. getInsights skips blacklisted
 * meta and runs validate on each measure, doThresholdAnalysis chooses how each threshold value is
 * obtained, and getStaticThrsholdInsight turns that value into exceeded and equal lists for the
 * narrator. Threshold values come from a static setting, a ThresholdCalculator, or the analytics
 * data provider. The user property ZIA_INSIGHTS_CE_ENGINE_ENABLE, read afresh at each check,
 * switches between the computation-engine path and the grouped-query path.
 */
package com.zoho.nlp.insights.category.singlenondatecolumn;

import com.zoho.nlp.analytics.data.AnalyticsDataProvider;
import com.zoho.nlp.analytics.data.AnalyticsDataProviderFactory;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.ThresholdLine;
import com.zoho.nlp.computationengine.configuration.ThresholdConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.ThresholdParams;
import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.ChartAxis;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.FilterColumn;
import com.zoho.nlp.insights.db.FilterType;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.insights.db.InsightUtil;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.insights.threshold.Threshold;
import com.zoho.nlp.insights.threshold.ThresholdCalculator;
import com.zoho.nlp.insights.threshold.ThresholdMeasure;
import com.zoho.nlp.insights.threshold.ThresholdResult;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Insight finder for the single-dimension category, threshold subcategory; it relies on the
 * inherited insightPCMeta, insightDBAPIImpl and dbProp.
 */
public class ThresholdForSingleDimEnum extends InsightFinder {
    public ThresholdForSingleDimEnum(InsightMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
        super(insightPCMeta, insightDBAPIImpl, dbProp);
    }

    /**
     * Returns an empty array when the meta is blacklisted; otherwise the array holds one insight
     * per processed threshold, in measure order and then threshold order.
     */
    @Override
    public Insight[] getInsights() throws NLPException {
        List<Insight> insights = new ArrayList<>();
        InsightMeta insightParentMeta = insightPCMeta;
        if (!insightParentMeta.isMetaBlackListed()) {
            getInsights(insightParentMeta, insights);
        }
        return insights.toArray(new Insight[insights.size()]);
    }

    /**
     * Accepts a measure only when the axis layout and aggregation suit a threshold chart. For
     * example, a SUM measure with no window function, one non-date dimension on the X axis and no
     * date column passes, while a MAX measure, a percent measure or a second non-date dimension
     * fails.
     */
    private boolean validate(InsightMeasure insightMeasure, InsightDimension[] datecols, InsightDimension[] nonDateCols, InsightMeta insightMeta) {
        QueryFunction meaFun = InsightFinderUtil.getSQLFunction(insightMeasure.getFunction());
        QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(insightMeasure, meaFun);
        WindowFunction wf = insightMeasure.getWindowFunction() != null ? insightMeasure.getWindowFunction().getWindowFunctionType() : null;
        boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL);
        boolean notPercent = insightMeasure.getScalarDatatype() != Datatype.PERCENT;
        // Exactly one non-date dimension is allowed, and it must sit on the X axis; getInsights
        // relies on this when it reads index 0.
        boolean thresholdDimensionAllowed = nonDateCols.length == 1 && nonDateCols[0].getChartAxis() == ChartAxis.X_AXIS && nonDateCols[0].getColumnType() != ColumnType.DATE;
        // Only the first date column is checked: its chart axis must be UNSET, so a date column
        // that is plotted disqualifies the measure.
        boolean datecolCheck = datecols.length == 0 ? true : datecols[0].getChartAxis() == ChartAxis.UNSET;
        // grpMeaFun being null is rejected before the list of allowed aggregations is compared.
        return thresholdDimensionAllowed && datecolCheck && notPercent && noWindow && grpMeaFun != null && (grpMeaFun == QueryFunction.SUM
                || grpMeaFun == QueryFunction.COUNT || grpMeaFun == QueryFunction.DISTINCT_COUNT || grpMeaFun == QueryFunction.FORMULA || grpMeaFun == QueryFunction.AVG);
    }

    /**
     * Splits the dimensions once, then checks each measure in turn; a failure on any measure stops
     * the remaining ones.
     */
    private void getInsights(InsightMeta insightMeta, List<Insight> insights) throws NLPException {
        InsightMeasure[] insightMeasures = insightMeta.getMeasures();
        Pair<InsightDimension[], InsightDimension[]> dateNonDateColumns = InsightFinderUtil.getDateAndNonDateDimIndeces(insightMeta.getDimensions());
        InsightDimension[] datecols = dateNonDateColumns.getFirst();
        InsightDimension[] nonDateCols = dateNonDateColumns.getSecond();
        for (InsightMeasure insightMeasure : insightMeasures) {
            if (validate(insightMeasure, datecols, nonDateCols, insightMeta)) {
                try {
                    // nonDateCols[0] exists here because validate passed only with exactly one
                    // non-date column.
                    doThresholdAnalysis(insightMeasure, nonDateCols[0], insights, insightMeta);
                } catch (NLPException ne) {
                    // NLPException is rethrown unchanged so its own code is kept; any other
                    // exception is wrapped as INSIGHT_FAILED.
                    throw ne;
                } catch (Exception e) {
                    NLPException nLPException = new NLPException(InsightExceptions.INSIGHT_FAILED, e);
                    throw nLPException;
                }
            }
        }
    }

    /**
     * A measure with no thresholds adds nothing. Each threshold is matched against the rules in
     * order, so a CONSTANT function with ENTIRE_TABLE scope is handled by the static branch. A
     * threshold that matches no branch adds no insight.
     */
    private void doThresholdAnalysis(InsightMeasure insightMeasure, InsightDimension xAxisDimension, List<Insight> insights, InsightMeta insightMeta) throws Exception {
        Threshold[] thresholds = insightMeasure.getThresholds();
        if (thresholds != null) {
            for (Threshold threshold : thresholds) {
                Function thresholdFunction = threshold.getFunction();
                Threshold.Scope thresholdScope = threshold.getScope();
                boolean rule1 = thresholdFunction == Function.CONSTANT;
                boolean rule2 = thresholdFunction != null && thresholdScope == Threshold.Scope.ENTIRE_TABLE;
                boolean rule3 = thresholdFunction == null && threshold.getThresholdMeasure() != null && thresholdScope == Threshold.Scope.ENTIRE_TABLE;
                boolean rule4 = thresholdFunction == null && threshold.getThresholdMeasure() != null && thresholdScope == Threshold.Scope.PER_CELL;

                // A null value left here makes getStaticThrsholdInsight add nothing for this
                // threshold.
                Double thresholdValue = null;
                if (rule1) {
                    thresholdValue = threshold.getThesholdStaticValue();
                    getStaticThrsholdInsight(thresholdValue, threshold, insightMeasure, xAxisDimension, insightMeta, insights);
                } else if (rule2) {
                    // With the computation engine enabled, the threshold's static value is used
                    // instead of computing the function over the data.
                    if (NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false)) {
                        thresholdValue = threshold.getThesholdStaticValue();
                    } else {
                        thresholdValue = getThresholdValueForFunction(thresholdFunction, insightMeasure, xAxisDimension, insightMeta);
                    }
                    getStaticThrsholdInsight(thresholdValue, threshold, insightMeasure, xAxisDimension, insightMeta, insights);
                } else if (rule3) {
                    ThresholdMeasure thresholdMeasure = threshold.getThresholdMeasure();
                    if (NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false)) {
                        thresholdValue = threshold.getThesholdStaticValue();
                    } else {
                        // Without the engine, the threshold measure is aggregated over the whole
                        // table, restricted only by the meta's criteria.
                        thresholdValue = getValueFromAnalyticsAPI(thresholdMeasure, insightMeta.getCriteria());
                    }
                    getStaticThrsholdInsight(thresholdValue, threshold, insightMeasure, xAxisDimension, insightMeta, insights);
                }
            }
        }
    }

    /**
     * Does nothing for a null threshold value. Otherwise it builds one insight through either the
     * computation engine or a grouped query; both paths end by splitting results into exceeded and
     * equal lists.
     */
    private void getStaticThrsholdInsight(Double thresholdValue, Threshold threshold, InsightMeasure insightMeasure, InsightDimension xAxisDimension, InsightMeta insightMeta, List<Insight> insights) throws Exception {
        if (thresholdValue != null) {
            InsightsOverallConfiguration insightConfiguration = dbProp.getInsightConfiguration();

            if (NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false)) {
                ComputationEngine computationEngine = insightConfiguration.getComputationEngine();
                ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(insightMeasure);
                ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(xAxisDimension);
                ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
                // The threshold value is the only setting passed to the engine here.
                ThresholdConfiguration thresholdConfiguration = new ThresholdConfiguration(thresholdValue, null);
                ThresholdParams thresholdParams = new ThresholdParams(computationMeasure, computationDimension, computationCriterias, insightConfiguration.getcNEngineConfiguration(), thresholdConfiguration);

                ThresholdLine thresholdLine = computationEngine.getThreshold(thresholdParams);

                // Both maps are keyed by dimension value; each pair holds the actual value as text
                // first and the percent change second, converted below using the measure's column
                // type.
                Map<String, Pair<String, Double>> exceedListMap = thresholdLine.getExceededList();
                Map<String, Pair<String, Double>> equalListMap = thresholdLine.getEqualList();

                ArrayList<ThresholdResult> exceededValues1 = new ArrayList<>();
                ArrayList<ThresholdResult> equalValues1 = new ArrayList<>();
                // Results follow the maps' key iteration order.
                for (String key : exceedListMap.keySet()) {
                    ThresholdResult thresholdResult = new ThresholdResult(key);
                    thresholdResult.setThresholdValue(thresholdValue);
                    thresholdResult.setActualValue(InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(), exceedListMap.get(key).getFirst()));
                    thresholdResult.setPctIncrease(InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(), String.valueOf(exceedListMap.get(key).getSecond())));
                    exceededValues1.add(thresholdResult);
                }
                for (String key : equalListMap.keySet()) {
                    ThresholdResult thresholdResult = new ThresholdResult(key);
                    thresholdResult.setThresholdValue(thresholdValue);
                    thresholdResult.setActualValue(InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(), equalListMap.get(key).getFirst()));
                    thresholdResult.setPctIncrease(InsightSQLiteUtil.getNumericVal(insightMeasure.getColumnType(), String.valueOf(equalListMap.get(key).getSecond())));
                    equalValues1.add(thresholdResult);
                }

                //adding the insight group
                InsightGroup insightGroup1 = new InsightsNarrationEngine().getMeasureInsightGroup(insightMeasure, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
                // The insight is added even when both lists are empty, so each non-null threshold
                // yields exactly one insight on this path.
                Insight thresholdInsight1 = InsightNarrator.getThresholdForXAxisDimInsight(insightMeasure.getFunction(), insightMeasure, xAxisDimension, exceededValues1, equalValues1, threshold, thresholdValue, insightGroup1, dbProp.getInsightConfiguration());
                insights.add(thresholdInsight1);

            } else {
                // The rows hold values already aggregated per dimension values: an average
                // measure is averaged, every other one (counts too) summed.
                QueryFunction meaFun = InsightFinderUtil.getSQLFunction(insightMeasure.getFunction()) == QueryFunction.AVG ? QueryFunction.AVG : QueryFunction.SUM;
                // getAggMeasureFunction may change the chosen function for this measure, so the
                // HAVING filter and the select column both use its result, keeping them
                // consistent.
                QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(insightMeasure, meaFun);
                QueryColumn measureQueryColumn = new QueryColumn(insightMeasure, grpMeaFun);
                QueryColumn dimensionQueryColumn = new QueryColumn(xAxisDimension, QueryFunction.ACTUAL);

                // Only groups whose aggregate is at or above the threshold come back, so every row's
                // change is zero or positive. Rows with null dimension values are dropped before
                // grouping.
                FilterColumn<Double> thresholdFilter = new FilterColumn(insightMeasure, FilterType.GREATER_THAN_OR_EQUAL, grpMeaFun);
                thresholdFilter.addFilterData(thresholdValue);
                FilterColumn<String> criteriaNotNull = new FilterColumn(xAxisDimension, FilterType.NOT_NULL, QueryFunction.ACTUAL);
                QueryColumn[] selectCols = new QueryColumn[]{measureQueryColumn, dimensionQueryColumn};
                QueryColumn[] groupByCols = new QueryColumn[]{dimensionQueryColumn};
                FilterColumn[] whereColumns = new FilterColumn[]{criteriaNotNull};
                FilterColumn[] havingColumns = new FilterColumn[]{thresholdFilter};

                // Groups by the dimension, drops null dimension values through the WHERE filter,
                // and keeps only groups that meet the threshold through the HAVING filter, with a
                // descending sort requested.
                QueryData queryData = insightDBAPIImpl.getQueryData(selectCols, groupByCols, 1, Sort.DESCENDING, whereColumns, havingColumns, null, dbProp, insightMeta, Boolean.FALSE);
                QueryRowData[] queryRowDatas = queryData.getSQLRowData();

                ArrayList<ThresholdResult> exceededValues = new ArrayList<>();
                ArrayList<ThresholdResult> equalValues = new ArrayList<>();
                for (QueryRowData queryRowData : queryRowDatas) {
                    // Values are read by each column's database alias, so the same QueryColumn
                    // objects used to build the query must be used here.
                    String textVal = queryRowData.getData(dimensionQueryColumn.getDBAliasColName()).getValue();
                    String actualValue = queryRowData.getData(measureQueryColumn.getDBAliasColName()).getValue();
                    // Both the aggregate and the threshold are converted through the measure
                    // column, so they are compared as the same numeric type.
                    Numeric actualValueNumeric = InsightSQLiteUtil.getNumericVal(measureQueryColumn, actualValue);
                    // The change is measured from the threshold to the group's aggregate. It is positive
                    // when the aggregate exceeds the threshold and zero when they match.
                    Double chgPct = GenericArithmeticUtil.changeInPercent(InsightSQLiteUtil.getNumericVal(measureQueryColumn, String.valueOf(thresholdValue)), actualValueNumeric);

                    ThresholdResult thresholdResult = new ThresholdResult(textVal);
                    thresholdResult.setActualValue(actualValueNumeric);
                    thresholdResult.setPctIncrease(InsightSQLiteUtil.getNumericVal(measureQueryColumn, String.valueOf(chgPct)));

                    // For example, an aggregate equal to the threshold gives zero and goes to the
                    // equal list, while one above it goes to the exceeded list.
                    if (chgPct > 0) {
                        exceededValues.add(thresholdResult);
                    } else if (chgPct == 0) {
                        equalValues.add(thresholdResult);
                    } else {
                        // A negative change cannot pass the HAVING filter, so it is reported as an
                        // engine error, and the exception ends the finder for every measure.
                        throw new NLPException(InsightExceptions.INSIGHTS_EXECUTION_EXCEPTION, null, "There is an error in SQLite Engine");
                    }
                }

                //adding the insight group
                InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(insightMeasure, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
                // As with the engine path, one insight is added per threshold even when no group
                // qualified.
                Insight thresholdInsight = InsightNarrator.getThresholdForXAxisDimInsight(insightMeasure.getFunction(), insightMeasure, xAxisDimension, exceededValues, equalValues, threshold, thresholdValue, insightGroup, dbProp.getInsightConfiguration());
                insights.add(thresholdInsight);
            }
        }
    }

    /**
     * A new calculator is created on each call, sharing only dbProp with this finder.
     */
    private Double getThresholdValueForFunction(Function thresholdFunction, InsightMeasure insightMeasure, InsightDimension xAxisDimension, InsightMeta insightMeta) throws Exception {
        return new ThresholdCalculator(dbProp).getThresholdValue(thresholdFunction, insightMeasure, xAxisDimension, insightMeta);
    }

    /**
     * The methods here keep their working state in local variables and parameters rather than in
     * fields of this class.
     */
    @Override
    public Boolean isThreadSafe() {
        return Boolean.TRUE;
    }

    @Override
    public String getInsightCategoryLabel() {
        // Passed with the subcategory label when each insight group is built.
        return "SINGLE_DIMENSION_INSIGHT_CATEGORY";
    }

    @Override
    public String getInsightSubCategoryLabel() {
        return "THRESHOLD";
    }

    @Override
    public String getDescriptiveNameForLog() {
        // Name under which this finder appears in logs.
        return "THRESHOLD_FOR_X_AXIS_DIM";
    }

    /**
     * Queries with no dimensions, so the result is one aggregate row for the whole table under the
     * given criteria. A missing row, a null value or text that is not a number throws here, and
     * getInsights reports that as INSIGHT_FAILED.
     */
    private Double getValueFromAnalyticsAPI(ThresholdMeasure insightMeasure, InsightCriteria[] criteria) throws Exception {
        AnalyticsDataProvider razDataProvider = AnalyticsDataProviderFactory.getRAZDataProvider();
        RAZData razData = razDataProvider.getData(new Dimension[0], InsightColumnUtil.getRAZMeasures(new InsightMeasure[]{insightMeasure}, dbProp.getdBDetails()), InsightColumnUtil.getRAZCriteria(criteria, dbProp.getdBDetails()), dbProp.getdBDetails(), dbProp.getServiceContext());
        QueryData queryData = InsightUtil.convertRAZDataToQueryData(new InsightDimension[0], new InsightMeasure[]{insightMeasure}, criteria, razData);
        // The value is read by the measure's display column name, which convertRAZDataToQueryData
        // is expected to use as the row key.
        Double value = Double.parseDouble(queryData.getSQLRowData()[0].getData(insightMeasure.getDisplayColumnName()).getValue());
        return value;
    }
}
