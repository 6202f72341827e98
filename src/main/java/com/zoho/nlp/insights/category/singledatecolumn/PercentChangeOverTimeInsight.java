/*
 * For each measure in the insight metadata that passes validate (a SUM measure with no window
 * function, not a percent type, and exactly one non-seasonal date dimension), finds the measure's
 * value at a start period and an end period and narrates the percentage change between them as an
 * Insight. Which path runs depends on a user property. When it is on, a computation engine growth
 * map keyed by period supplies the first and last values. When it is off, getMinValueNth and
 * getMaxValueNth queries are retried by rank until a row carries a date, and an incomplete current
 * period is swapped for the next rank. Both paths share the skip rules for equal periods and for a
 * null percent change. Insights from every measure collect into one list, which is returned as an
 * array.
 */
package com.zoho.nlp.insights.category.singledatecolumn;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.TimeOverTimeGrowth;
import com.zoho.nlp.computationengine.configuration.GrowthConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.computationengine.params.TimeOverTimeGrowthParams;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDataUtil;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.insights.db.InsightDateUtil;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.PercentChangeOverTimeInsightConfig;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsNRDate;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Insight finder for percent change over time; state it relies on (insightPCMeta,
 * insightConfiguration, dbProp) comes from InsightFinder through the constructors.
 */
public class PercentChangeOverTimeInsight extends InsightFinder {

    public PercentChangeOverTimeInsight(InsightMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
        super(insightPCMeta, insightDBAPIImpl, dbProp);
    }

    /**
     * A PercentChangeOverTimeInsightConfig passed here can later replace the metadata and pick the
     * date dimension in getInsights; other configuration types are ignored for those two choices.
     */
    public PercentChangeOverTimeInsight(InsightMeta insightPCMeta, InsightConfiguration insightConfiguration, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
        super(insightPCMeta, insightConfiguration, insightDBAPIImpl, dbProp);
    }

    @Override
    public Insight[] getInsights() throws NLPException {
        List<Insight> insights = new ArrayList<>();
        
        InsightMeta insightParentMeta = insightPCMeta;
        if (!insightParentMeta.isMetaBlackListed()) {
            getInsights(insightParentMeta, insightConfiguration, insights);
        }
        return insights.toArray(new Insight[insights.size()]);
    }

    /**
     * Appends at most one insight per measure to the caller's list. An NLPException passes through
     * as is; any other exception, such as a NumberFormatException from parsing a period or an
     * out-of-range targetDateColIndex, is wrapped as INSIGHT_FAILED.
     */
    private void getInsights(InsightMeta insightMeta, InsightConfiguration insightConfiguration, List<Insight> insights) throws NLPException {
        try {
            Integer targetDateColIndex = null;
            // The instanceof test alone decides whether the config is used; any other config type
            // leaves insightMeta and targetDateColIndex unchanged.
            if (insightConfiguration != null && insightConfiguration instanceof PercentChangeOverTimeInsightConfig) {
                PercentChangeOverTimeInsightConfig percentChangeOverTimeInsightConfig = (PercentChangeOverTimeInsightConfig) insightConfiguration;

                if (percentChangeOverTimeInsightConfig.getInsightMeta() != null) {
                    insightMeta = percentChangeOverTimeInsightConfig.getInsightMeta();
                }
                // The index refers to the full dimensions array, not to the date-only array built
                // below, so it is not bounds-checked against the date dimensions.
                targetDateColIndex = percentChangeOverTimeInsightConfig.getTargetDateColIndex();
            }

            InsightMeasure[] measures = insightMeta.getMeasures();
            InsightDimension[] dimensions = insightMeta.getDimensions();

            for (int i = 0; i < measures.length; i++) {
                InsightMeasure measureCol = measures[i];
                // The DB API is chosen per measure because formula columns need a different
                // implementation; the fallback path's min and max queries go through this
                // instance.
                InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measureCol.isFormulaColumn());
                // Each measure is validated on its own as a one-element array, because validate
                // only inspects measureCols[0].
                if (this.validate(InsightFinderUtil.getInsightMetaArr(measureCol), dimensions)) {

                    InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensions).getFirst();

                    // Index 0 exists because validate passed only when there is exactly one date
                    // dimension; a configured target index overrides it.
                    InsightDimension dateCol = dateCols[0];
                    if (targetDateColIndex != null) {
                        dateCol = dimensions[targetDateColIndex];
                    }

                    QueryFunction[] dateFuns = InsightFinderUtil.getDateGrpFunctions(dateCol, null, dbProp, insightMeta);

                    // SUM is handed to getAggMeasureFunction, and the resulting aggregate is what
                    // both paths compare.
                    QueryColumn measQryCol = new QueryColumn(measureCol, InsightFinderUtil.getAggMeasureFunction(measureCol,QueryFunction.SUM));
                    QueryColumn dateQryCol = new QueryColumn(dateCol, dateFuns);

                    // Holds extra narration notes for this measure, such as a skipped incomplete
                    // period, and is passed into the narrator with the insight.
                    List<InsightNarrationHolder> infoHolders = new ArrayList<>();

                    /* get the start date and end date and the values */
                    InsightsOverallConfiguration insightOverallConfiguration = dbProp.getInsightConfiguration();
                    
                    // The property defaults to false, so the database query path below runs unless
                    // the computation engine is switched on.
                    if(NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false)){
                        ComputationEngine computationEngine = insightOverallConfiguration.getComputationEngine();
                        ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
                        ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
                        // Stays null when the meta has no criteria or an empty array, and is
                        // passed to the params as null in that case.
                        ComputationCriteria computationCriterias[] = null;
                        InsightCriteria[] insightCriterias = insightMeta.getCriteria();
                        if (insightCriterias != null && insightCriterias.length > 0) {
                            List<ComputationCriteria> criteriaList = new ArrayList();
                            for (InsightCriteria criteria : insightCriterias) {
                                criteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));
                            }
                            computationCriterias = criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
                        }
                        
                        GrowthConfiguration config = null;

                        // Maps the date grouping function to a growth period ordered by dimension;
                        // any other function, such as a seasonal one, leaves config null and it is
                        // passed on as null.
                        if (dateCol.getFunction() == Function.YEAR) {
                            config = new GrowthConfiguration(GrowthConfiguration.Period.YEAR, GrowthConfiguration.OrderBy.DIMENSION);
                        } else if (dateCol.getFunction() == Function.ABS_QUARTER) {
                            config = new GrowthConfiguration(GrowthConfiguration.Period.QUARTER, GrowthConfiguration.OrderBy.DIMENSION);
                        } else if (dateCol.getFunction() == Function.ABS_MONTH) {
                            config = new GrowthConfiguration(GrowthConfiguration.Period.MONTH, GrowthConfiguration.OrderBy.DIMENSION);
                        } else if (dateCol.getFunction() == Function.ABS_WEEK) {
                            config = new GrowthConfiguration(GrowthConfiguration.Period.WEEK, GrowthConfiguration.OrderBy.DIMENSION);
                        } else if (dateCol.getFunction() == Function.FULLDATE) {
                            config = new GrowthConfiguration(GrowthConfiguration.Period.DAY, GrowthConfiguration.OrderBy.DIMENSION);
                        }

                        TimeOverTimeGrowthParams timeOverTimeGrowthParams = new TimeOverTimeGrowthParams(computationMeasure, computationDimension, computationCriterias,insightOverallConfiguration.getcNEngineConfiguration(),config);
                        TimeOverTimeGrowth timeOverTimeGrowth = computationEngine.getTimeOverTimeGrowth(timeOverTimeGrowthParams);
                        // Keys are period values as strings; the first element of each pair is the
                        // measure value that is compared.
                        Map<String, Pair<String, String>> categoryGrowthMap = timeOverTimeGrowth.getCategoryGrowthMap();
                        
                        String firstDate= null;
                        // firstDate is the first key in the map's iteration order with a non-null
                        // key and value, so the result depends on the ordering of the map the
                        // engine returns.
                        for(String key: categoryGrowthMap.keySet()){
                            if(key !=null && categoryGrowthMap.get(key).getFirst()!=null){
                                firstDate=key;
                                break;
                            }
                        }
                        // Reducing with (one, two) -> two keeps the last entry in iteration order.
                        // Its value may be null, in which case the null check on
                        // lastDateMeaValue below skips the measure.
                        String lastDate = categoryGrowthMap.entrySet().stream().reduce((one, two) -> two).map(Map.Entry::getKey).orElse(null);
                        
                        String firstDateMeaValue = firstDate != null ? categoryGrowthMap.get(firstDate).getFirst() : null;
                        String lastDateMeaValue = lastDate != null ? categoryGrowthMap.get(lastDate).getFirst() : null;
                        
                        if (firstDate != null && lastDate != null && firstDateMeaValue != null && lastDateMeaValue != null) {
                            // When start and end are the same period there is nothing to compare,
                            // so the measure is skipped. Dates must parse as longs; a
                            // NumberFormatException is wrapped by the catch (Exception e) at the
                            // end of the method.
                            if (Long.valueOf(firstDate).equals(Long.valueOf(lastDate))) {
                                continue;
                            }

                            // Values are parsed by the measure's column type here, while the
                            // database path parses through the query column.
                            Numeric startValue = InsightSQLiteUtil.getNumericVal(measureCol.getColumnType(), firstDateMeaValue);
                            Numeric endValue  =InsightSQLiteUtil.getNumericVal(measureCol.getColumnType(), lastDateMeaValue);

                            // A null percent change produces no insight for this measure.
                            Double chgPct = GenericArithmeticUtil.changeInPercent(startValue, endValue);
                            if (chgPct != null) {
                                // A new insight group is built for every measure that yields a
                                // change, using this finder's category and subcategory labels.
                                InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measureCol, insightMeta.getCriteria(), insightMeta, this.getInsightCategoryLabel(), this.getInsightSubCategoryLabel(), dbProp);
                                Insight insight = InsightNarrator.getStartEndCompInsightNarration(measQryCol, startValue, endValue, firstDate, dateCol.getFunction(), lastDate, dateCol.getFunction(),
                                        chgPct, insightGroup, infoHolders, dbProp.getInsightConfiguration());
                                insights.add(insight);
                            }
                        }
                    }else{
                        // The number of distinct date values bounds how many ranks each retry loop
                        // tries.
                        int noOfDates = noOfDates(dateCol, insightMeta);
                        
                        // k is the rank asked for. With noOfDates at 3 and no date found, ranks 1,
                        // 2 and 3 are tried and the loop stops. If the date is found at rank 1, k
                        // is left at 2. With noOfDates at 0, safeCounter drops to -1 after one
                        // query, so exactly one attempt is made.
                        int k = 1;
                        int safeCounter = noOfDates;
                        String date = null;
                        QueryData minQueryData = null;
                        // getDate returns null when the result is null or does not hold exactly
                        // one row, so the loop moves to the next rank until one row is returned.
                        while (date == null) {
                            minQueryData = insightDBAPIImpl.getMinValueNth(measQryCol, dateQryCol, false, k, dbProp, insightMeta, Boolean.FALSE);
                            date = getDate(minQueryData, dateQryCol);
                            k++;
                            safeCounter--;
                            if (safeCounter <= 0) {
                            	break;
    						}
                        }
                        
                        // Counters are reset so that the max search gets the same bound as the min
                        // search.
                        k = 1;
                        safeCounter = noOfDates;
                        date = null;
                        QueryData maxQueryData = null;
                        while (date == null) {
                            maxQueryData = insightDBAPIImpl.getMaxValueNth(measQryCol, dateQryCol, false, k, dbProp, insightMeta, Boolean.FALSE);
                            date = getDate(maxQueryData, dateQryCol);
                            k++;
                            safeCounter--;
                            if (safeCounter <= 0) {
                            	break;
    						}
                        }
                        
                        // If the latest period is the current one and its data is incomplete, the
                        // period is recorded as neglected and the row after the one found above
                        // (k, as left by the loop) is used instead.
                        if (!isFullDataAvailableForLatestDT(maxQueryData, dateQryCol, insightMeta, dbProp)) {
                            // The neglected period is only reported when the row carried a date;
                            // the replacement query runs either way.
                            String neglectedDate = getDate(maxQueryData, dateQryCol);
                            if (neglectedDate != null) {
                                InsightNarrationHolder info = getNeglectedDateInfo(dateQryCol.getInsightCol(), neglectedDate);
                                infoHolders.add(info);
                            }
                            // k here is one past the rank that produced a date. For example, if
                            // the date was found at rank 1, rank 2 is fetched. If the loop ended
                            // on safeCounter, k is noOfDates plus one.
                            maxQueryData = insightDBAPIImpl.getMaxValueNth(measQryCol, dateQryCol, false, k, dbProp, insightMeta, Boolean.FALSE);
                        }

                        String startValueStr = null;
                        String endValueStr = null;
                        String startDate = null;
                        String endDate = null;

                        // Start and end values are read only from results with exactly one row;
                        // otherwise they stay null and the measure is skipped.
                        if (minQueryData != null && maxQueryData != null) {
                            QueryRowData minQueryRowData[] = minQueryData.getSQLRowData();
                            if (minQueryRowData != null && minQueryRowData.length == 1) {
                                startDate = minQueryRowData[0].getData(dateQryCol.getDBAliasColName()).getValue();
                                startValueStr = minQueryRowData[0].getData(measQryCol.getDBAliasColName()).getValue();
                            }

                            QueryRowData maxQueryRowData[] = maxQueryData.getSQLRowData();
                            if (maxQueryRowData != null && maxQueryRowData.length == 1) {
                                endDate = maxQueryRowData[0].getData(dateQryCol.getDBAliasColName()).getValue();
                                endValueStr = maxQueryRowData[0].getData(measQryCol.getDBAliasColName()).getValue();
                            }
                        }

                        if (startDate != null && endDate != null && startValueStr != null && endValueStr != null) {
                            // Same rule as the firstDate/lastDate check above: one period only
                            // means no comparison.
                            if (Long.valueOf(startDate).equals(Long.valueOf(endDate))) {
                                continue;
                            }

                            // Both strings are parsed through the measure query column, so the
                            // numeric type follows that column.
                            Numeric startValue = InsightSQLiteUtil.getNumericVal(measQryCol, startValueStr);
                            Numeric endValue = InsightSQLiteUtil.getNumericVal(measQryCol, endValueStr);

                            Double chgPct = GenericArithmeticUtil.changeInPercent(startValue, endValue);
                            if (chgPct != null) {
                                InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measureCol, insightMeta.getCriteria(), insightMeta, this.getInsightCategoryLabel(), this.getInsightSubCategoryLabel(), dbProp);                     
                                Insight insight = InsightNarrator.getStartEndCompInsightNarration(measQryCol, startValue, endValue, startDate, dateCol.getFunction(), endDate, dateCol.getFunction(),
                                        chgPct, insightGroup, infoHolders, dbProp.getInsightConfiguration());
                                insights.add(insight);
                            }
                        }
                    }
                }
            }
        } catch (NLPException ne) {
            // Rethrown unchanged so that callers keep the original error code instead of a wrapped
            // INSIGHT_FAILED.
            throw ne;
        } catch (Exception e) {
            throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
        }
    }

    /**
     * Returns true only when the dimensions hold exactly one date column (two date columns give
     * false) and the first measure is aggregated by SUM, has no window function or a NORMAL one,
     * and is not a PERCENT type. The date function must also not be seasonal.
     */
    public boolean validate(InsightMeasure[] measureCols, InsightDimension[] dimensionCols) {
        InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getFirst();
        if (dateCols.length == 1) { 
            InsightMeasure measure = measureCols[0];
            Function measureFunction = measure.getFunction();
            WindowFunction wf = (measure.getWindowFunction() != null) ? measure.getWindowFunction().getWindowFunctionType() : null;
            boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL);
            boolean notSeasonal = !InsightFinderUtil.isSeasonalDateFunction(dateCols[0].getFunction());
            boolean notPercent = measure.getScalarDatatype() != Datatype.PERCENT;
            return notPercent && noWindow && notSeasonal && (measureFunction != null && measureFunction == Function.SUM); 
        }
        return false;
    }

    /**
     * Returns false only when the latest period equals the current period and the data for that
     * period is not complete. A differing or missing date counts as complete, and an NLPException
     * from the check is logged and also treated as complete.
     */
    private boolean isFullDataAvailableForLatestDT(QueryData maxQueryData, QueryColumn dateQueryColumn, InsightMeta insightMeta, DBProp dbProp) {
        TimeZone timeZone = dbProp.getInsightConfiguration().getTimeZone();
        String finalDT = getDate(maxQueryData, dateQueryColumn);
        // The current period is formatted for the column's date function in the configured time
        // zone and compared by string equality with the queried date.
        String currentDateTime = InsightDateUtil.getCurrentDateTime(dateQueryColumn.getFunction(), timeZone);
        if (currentDateTime != null && finalDT != null && currentDateTime.equals(finalDT)) {
            try {
                return InsightDataUtil.isFullDataAvailableForPeriod(finalDT, (InsightDimension) dateQueryColumn.getInsightCol(), insightMeta, dbProp);
            } catch (NLPException ex) {
                Logger.getLogger(PeakAndValleyInsight.class.getName()).log(Level.SEVERE, null, ex);
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Yields the date column's value only when the result holds exactly one row; null data, a null
     * row array or any other row count give null.
     */
    private String getDate(QueryData dateData, QueryColumn dateQueryColumn) {
        String date = null;
        if (dateData != null) {
            QueryRowData dateRowData[] = dateData.getSQLRowData();
            if (dateRowData != null && dateRowData.length == 1) {
                date = dateRowData[0].getData(dateQueryColumn.getDBAliasColName()).getValue();
            }
        }
        return date;
    }

    /**
     * Counts the distinct values of the date column by grouping on its actual value and counting
     * the returned rows; a null result or a null row array counts as 0. The non-formula DB API is
     * always used here, whatever the measure is.
     */
    private int noOfDates(InsightColumn dateColumn, InsightMeta insightMeta) throws Exception {
        QueryColumn dateQueryColumn = new QueryColumn(dateColumn, QueryFunction.ACTUAL);
        List<QueryColumn> selectColumns = new ArrayList<QueryColumn>();
        selectColumns.add(dateQueryColumn);

        List<QueryColumn> groupByColumns = new ArrayList<QueryColumn>();
        groupByColumns.add(dateQueryColumn);
        
        /** Don't use formula column */
        InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(false);

        QueryData countQueryData = insightDBAPIImpl.getQueryData(selectColumns.toArray(new QueryColumn[selectColumns.size()]), groupByColumns.toArray(new QueryColumn[groupByColumns.size()]), null, null, null, null, null, dbProp, insightMeta,Boolean.FALSE);
        if (countQueryData != null) {
            QueryRowData rowData[] = countQueryData.getSQLRowData();
            if (rowData != null) {
                return rowData.length;
            }
        }
        return 0;
    }

    @Override
    public Boolean isThreadSafe() {
        return Boolean.TRUE;
    }

    /**
     * Builds a narration note under the start/end comparison category and the info subcategory,
     * carrying the one period that was left out, formatted by the column's date function.
     */
    private InsightNarrationHolder getNeglectedDateInfo(InsightColumn dateCol, String neglectedDate) {
        InsightNarrationHolder info = new InsightNarrationHolder("INSIGHT_START_END_COMP_CAT", "INSIGHT_SUB_CATEGORY_INFO");
        InsNRDate insNRDate = new InsNRDate(dateCol.getFunction(), neglectedDate);
        info.setInsightDates(new InsNRDate[]{insNRDate});
        return info;
    }
    
    @Override
    public String getInsightCategoryLabel() {
        return "DATE_INSIGHT_CATEGORY";
    }

    @Override
    public String getInsightSubCategoryLabel() {
        return "MEASURE_COMPARISION";
    }
    @Override
    public String getDescriptiveNameForLog() {
        return "PERCENT_CHANGE_OVER_TIME";
    }
}
