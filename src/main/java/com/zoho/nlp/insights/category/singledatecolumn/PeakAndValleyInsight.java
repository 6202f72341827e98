/*
 * Finds, for each measure of the meta, the date periods where the aggregated measure is lowest and
 * highest, and turns them into min/max narration insights. The public getInsights collects results
 * from a private pass that checks each measure with validate, picks the date column and its
 * grouping functions, then takes one of two paths chosen by a user property. One path requests
 * minimum and maximum ranks one at a time through the insight DB API; the other makes a single
 * call to the configured computation engine. Periods whose date is missing, and a current period
 * with incomplete data, are skipped and reported as info holders attached to the insight. The
 * helpers getData, noOfDates, isMinMaxSame and the two info builders serve only this pass.
 */
package com.zoho.nlp.insights.category.singledatecolumn;

import com.zoho.nlp.computationengine.CategoryPeakValley;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.CategoryPeakValleyParams;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.GenericDouble;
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
import com.zoho.nlp.insights.finder.PeakAndValleyInsightConfig;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRDate;
import com.zoho.nlp.insights.narration.InsNRDateFun;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides Peak and Valley of values in concerned colum
 */
public class PeakAndValleyInsight extends InsightFinder {

    public PeakAndValleyInsight(InsightMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
        super(insightPCMeta, insightDBAPIImpl, dbProp);
    }

    /**
     * When the configuration is a PeakAndValleyInsightConfig, the search later takes its meta (if
     * non-null) and its target date column index in place of insightPCMeta and the first date
     * dimension.
     */
    public PeakAndValleyInsight(InsightMeta insightPCMeta, InsightConfiguration insightConfiguration, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
        super(insightPCMeta, insightConfiguration, insightDBAPIImpl, dbProp);
    }

    @Override
    public Insight[] getInsights() throws NLPException {
        List<Insight> insights = new ArrayList<>();
        // The private overload appends to this list, so an empty result gives an empty array, not
        // null.
        getInsights(insightPCMeta, insightConfiguration, insights);
        return insights.toArray(new Insight[insights.size()]);
    }

    /**
     * Does the whole search for one meta and appends at most one insight per validated measure; a
     * blacklisted meta yields nothing.
     */
    private void getInsights(InsightMeta insightMeta, InsightConfiguration insightConfiguration, List<Insight> insights)
            throws NLPException {
        Integer targetDateColIndex = null;
        // A PeakAndValleyInsightConfig may redirect the search to another meta and fix which
        // dimension is the date column; other configuration types change nothing here.
        if (insightConfiguration != null && insightConfiguration instanceof PeakAndValleyInsightConfig) {
            PeakAndValleyInsightConfig peakAndValleyInsightConfig = (PeakAndValleyInsightConfig) insightConfiguration;
            if (peakAndValleyInsightConfig.getInsightMeta() != null) {
                insightMeta = peakAndValleyInsightConfig.getInsightMeta();
            }
            targetDateColIndex = peakAndValleyInsightConfig.getTargetDateColIndex();
        }
        if (!insightMeta.isMetaBlackListed()) {
            try {
                InsightMeasure[] measureCols = insightMeta.getMeasures();
                InsightDimension[] dimensionCols = insightMeta.getDimensions();
                for (int i = 0; i < measureCols.length; i++) {
                    InsightMeasure measure = measureCols[i];
                    // validate is given only this measure and returns true only when there is
                    // exactly one date dimension, so dateCols below is never empty when reached.
                    if (validate(InsightFinderUtil.getInsightMetaArr(measure), dimensionCols)) {
                        InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getFirst();
                        InsightDimension dateCol = dateCols[0];
                        // The target index points into the full dimension array, not into the
                        // date-only array, so it selects whichever dimension the configuration
                        // names.
                        if (targetDateColIndex != null) {
                            dateCol = dimensionCols[targetDateColIndex];
                        }
                        // The whole array groups the date query column, while dateFuns[0] alone
                        // names the period function handed to the narrator.
                        QueryFunction[] dateFuns = InsightFinderUtil.getDateGrpFunctions(dateCol, null, dbProp, insightMeta);
                        List<InsightNarrationHolder> infoHolders = new ArrayList<>();
                        InsightsOverallConfiguration insightOverallConfiguration = dbProp.getInsightConfiguration();
                        // query-based path unless the computation engine is enabled
                        if (!NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false)) {
                            // Formula measures may get a different DB API implementation from the
                            // factory; noOfDates below always asks for the non-formula one.
                            InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measure.isFormulaColumn());
                            int noOfDates = noOfDates(dateCol, insightMeta);
                            // A peak and a valley need at least two distinct raw date values; with
                            // fewer the method returns outright, so measures later in the loop are
                            // not examined either.
                            if (noOfDates < 2) {
                                return;
                            }
                            // The rows hold values already aggregated per dimension values: an
                            // average measure is averaged, every other one (counts too) summed.
                            QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measure.getFunction()) == QueryFunction.AVG ? QueryFunction.AVG : QueryFunction.SUM;
                            QueryColumn measQryCol = new QueryColumn(measure, InsightFinderUtil.getAggMeasureFunction(measure, meaFun));
                            QueryColumn dateQryCol = new QueryColumn(dateCol, dateFuns);
                            // find nth min
                            int k = 1;
                            int safeCounter = noOfDates;
                            String date = null;
                            QueryData minQueryData = null;
                            //validate nth min
                            while (date == null) {
                                // From the second pass on, the previous rank came back without a
                                // usable date; if it still carried a single measure value, that
                                // value is recorded as unaccounted so the narration can mention
                                // it.
                                if (date == null && minQueryData != null) {
                                    String measValue = getData(minQueryData, measQryCol);
                                    if (measValue != null) {
                                        InsightNarrationHolder info = getUnaccountedInfo(measQryCol.getInsightCol(), dateQryCol.getInsightCol(), measValue);
                                        infoHolders.add(info);
                                    }
                                }
                                // The result is read through getData, which yields a date only
                                // when exactly one row came back, so an empty result or several
                                // rows also move the loop on to the next rank.
                                minQueryData = insightDBAPIImpl.getMinValueNth(measQryCol, dateQryCol, true, k, dbProp, insightMeta, Boolean.FALSE);
                                date = getData(minQueryData, dateQryCol);
                                k++;
                                //TODO currently using a safe counter to avoid any infinte check. Have to handle it ideally.
                                if (--safeCounter == 0) {
                                    break;
                                }
                            }
                            //check data availability for latest date time
                            if (!isFullDataAvailableForLatestDT(minQueryData, dateQryCol, insightMeta, dbProp)) {
                                String neglectedDate = getData(minQueryData, dateQryCol);
                                if (neglectedDate != null) {
                                    InsightNarrationHolder info = getNeglectedDateInfo(dateQryCol.getInsightCol(), neglectedDate);
                                    infoHolders.add(info);
                                }
                                minQueryData = insightDBAPIImpl.getMinValueNth(measQryCol, dateQryCol, true, k, dbProp, insightMeta, Boolean.FALSE);
                            }
                            // fetch value of measure and date corresponding to nth min
                            String minValue = null;
                            List<String> minValTime = new ArrayList<>();
                            // minValue ends holding the measure of the last row and minValTime
                            // every row's date; both stay null or empty when no result came back.
                            if (minQueryData != null) {
                                QueryRowData[] sqlRowDataArr = minQueryData.getSQLRowData();
                                for (QueryRowData sqlRowData : sqlRowDataArr) {
                                    minValue = sqlRowData.getData(measQryCol.getDBAliasColName()).getValue();
                                    minValTime.add(sqlRowData.getData(dateQryCol.getDBAliasColName()).getValue());
                                }
                            }
                            // find nth max
                            String maxValue = null;
                            List<String> maxValTime = new ArrayList<>();
                            // The maximum search repeats the minimum loop with fresh state, but
                            // without the current-period completeness check.
                            k = 1;
                            safeCounter = noOfDates;
                            date = null;
                            QueryData maxQueryData = null;

                            //validate nth max
                            while (date == null) {
                                if (date == null && maxQueryData != null) {
                                    String measValue = getData(maxQueryData, measQryCol);
                                    if (measValue != null) {
                                        InsightNarrationHolder info = getUnaccountedInfo(measQryCol.getInsightCol(), dateQryCol.getInsightCol(), measValue);
                                        infoHolders.add(info);
                                    }
                                }
                                maxQueryData = insightDBAPIImpl.getMaxValueNth(measQryCol, dateQryCol, true, k, dbProp, insightMeta, Boolean.FALSE);
                                date = getData(maxQueryData, dateQryCol);
                                k++;
                                //TODO currently using a safe counter to avoid any infinte check. Have to handle it ideally.
                                if (--safeCounter == 0) {
                                    break;
                                }
                            }
                            // fetch value of measure and date corresponding to nth max
                            if (maxQueryData != null) {
                                QueryRowData[] sqlRowDataArr = maxQueryData.getSQLRowData();
                                for (QueryRowData sqlRowData : sqlRowDataArr) {
                                    maxValue = sqlRowData.getData(measQryCol.getDBAliasColName()).getValue();
                                    maxValTime.add(sqlRowData.getData(dateQryCol.getDBAliasColName()).getValue());
                                }
                            }
                            // Values are compared as numbers, so a series whose min and max are
                            // equal produces no insight; a null value makes Double.parseDouble
                            // throw, which the outer catch wraps as INSIGHT_FAILED.
                            if (!isMinMaxSame(minValue, maxValue)) {
                                // The group ties the insight to this measure, the meta's criteria
                                // and this finder's category and sub-category labels.
                                InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measure, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
                                // The string results are converted to numbers according to the
                                // measure query column, and every info holder gathered above
                                // travels with the insight.
                                Insight insight = InsightNarrator.getMinMaxValWithDate(measure, dateCol, InsightSQLiteUtil.getNumericVal(measQryCol, minValue), InsightSQLiteUtil.getNumericVal(measQryCol, maxValue), minValTime.toArray(new String[minValTime.size()]), maxValTime.toArray(new String[maxValTime.size()]), measure.getFunction(), InsightFinderUtil.getFunction(dateFuns[0]), insightGroup, infoHolders, dbProp.getInsightConfiguration());
                                insights.add(insight);
                            }
                        } else {
                            // Computation-engine path: the measure, date column and any meta
                            // criteria are converted to the engine's types, and the engine returns
                            // the min and max with one category each; no distinct-date count or
                            // current-period check is done here.
                            ComputationEngine computationEngine = insightOverallConfiguration.getComputationEngine();
                            ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measure);
                            ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
                            ComputationCriteria[] computationCriterias = null;
                            InsightCriteria[] insightCriterias = insightMeta.getCriteria();
                            // Criteria stay null when the meta has none or an empty array.
                            if (insightCriterias != null && insightCriterias.length > 0) {
                                List<ComputationCriteria> criteriaList = new ArrayList<>();
                                for (InsightCriteria criteria : insightCriterias) {
                                    criteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));
                                }
                                computationCriterias = criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
                            }
                            CategoryPeakValleyParams categoryPeakValleyParams = new CategoryPeakValleyParams(computationMeasure, computationDimension, null, computationCriterias, insightOverallConfiguration.getcNEngineConfiguration());
                            CategoryPeakValley peakValley = computationEngine.getPeakValley(categoryPeakValleyParams);
                            String minValue = peakValley.getMinValue();
                            String maxValue = peakValley.getMaxValue();
                            List<String> minCategoryList = new ArrayList<>();
                            List<String> maxCategoryList = new ArrayList<>();
                            minCategoryList.add(peakValley.getMinCategory());
                            maxCategoryList.add(peakValley.getMaxCategory());
                            // Values the engine could not assign to a category are reported the
                            // same way the query path reports dateless ranks.
                            if (peakValley.getUnAccountedMeasureValues() != null) {
                                for (String value : peakValley.getUnAccountedMeasureValues()) {
                                    InsightNarrationHolder info = getUnaccountedInfo(measure, dateCol, value);
                                    infoHolders.add(info);
                                }
                            }
                            if (!isMinMaxSame(minValue, maxValue)) {
                                InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measure, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
                                // Here numbers are parsed by the measure's column type rather than
                                // by a query column.
                                Insight insight = InsightNarrator.getMinMaxValWithDate(measure, dateCol, InsightSQLiteUtil.getNumericVal(measure.getColumnType(), minValue), InsightSQLiteUtil.getNumericVal(measure.getColumnType(), maxValue), minCategoryList.toArray(new String[minCategoryList.size()]), maxCategoryList.toArray(new String[maxCategoryList.size()]), measure.getFunction(), InsightFinderUtil.getFunction(dateFuns[0]), insightGroup, infoHolders, dbProp.getInsightConfiguration());
                                insights.add(insight);
                            }
                        }
                    }
                }
            } catch (NLPException ne) {
                // NLPExceptions keep their own code; anything else, including runtime errors from
                // parsing, becomes INSIGHT_FAILED with the cause attached.
                throw ne;
            } catch (Exception e) {
                throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
            }
        }
    }

    /**
     * Accepts a measure only when the dimensions hold exactly one date column, the measure has no
     * window function other than NORMAL, and its mapped aggregate function is SUM, COUNT,
     * DISTINCT_COUNT, FORMULA or AVG. Only measures[0] is looked at.
     */
    public boolean validate(InsightMeasure[] measures, InsightDimension[] dimensions) {
        InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensions).getFirst();
        if (dateCols.length == 1) {
            InsightMeasure measureCol = measures[0];
            QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
            // The SQL function is mapped again by getAggMeasureFunction, and that mapped result is
            // what must be in the allowed set; a null mapping rejects the measure.
            QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
            // A missing window function counts the same as NORMAL.
            WindowFunction wf = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;
            boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL);
            return noWindow && grpMeaFun != null && (grpMeaFun == QueryFunction.SUM
                    || grpMeaFun == QueryFunction.COUNT
                    || grpMeaFun == QueryFunction.DISTINCT_COUNT
                    || grpMeaFun == QueryFunction.FORMULA
                    || grpMeaFun == QueryFunction.AVG);
        }
        return false;
    }

    @Override
    public String getInsightCategoryLabel() {
        return "DATE_INSIGHT_CATEGORY";
    }

    @Override
    public String getInsightSubCategoryLabel() {
        return "MINMAX";
    }

    @Override
    public String getDescriptiveNameForLog() {
        return "DATE_MIN_MAX";
    }

    /**
     * The search keeps its working state in locals and only reads the fields set at construction.
     */
    @Override
    public Boolean isThreadSafe() {
        return true;
    }

    /**
     * Returns false only when the result's single date equals the current date-time for the
     * column's function in the configured time zone and InsightDataUtil reports that period lacks
     * full data. Every other case, including a missing date or a lookup failure that is logged as
     * SEVERE, counts as fully available, so the result is kept.
     */
    private boolean isFullDataAvailableForLatestDT(QueryData maxQueryData, QueryColumn dateQueryColumn, InsightMeta insightMeta, DBProp dbProp) {
        dbProp.getInsightConfiguration().getLanguage();
        TimeZone timeZone = dbProp.getInsightConfiguration().getTimeZone();
        String finalDT = getData(maxQueryData, dateQueryColumn);
        String currentDateTime = InsightDateUtil.getCurrentDateTime(dateQueryColumn.getFunction(), timeZone);
        if (currentDateTime != null && finalDT != null && currentDateTime.equals(finalDT)) {
            try {
                return InsightDataUtil.isFullDataAvailableForPeriod(finalDT, (InsightDimension) dateQueryColumn.getInsightCol(), insightMeta, dbProp);
            } catch (NLPException ex) {
                Logger.getLogger(PeakAndValleyInsight.class.getName()).log(Level.SEVERE, null, ex);
                return true;
            }
        }
        return true;
    }

    /**
     * Reads one column's value only from a single-row result; null data, null rows, zero rows or
     * several rows all give null, which the rank loops treat as no usable date.
     */
    private String getData(QueryData data, QueryColumn queryColumn) {
        String date = null;
        if (data != null) {
            QueryRowData[] dateRowData = data.getSQLRowData();
            if (dateRowData != null && dateRowData.length == 1) {
                date = dateRowData[0].getData(queryColumn.getDBAliasColName()).getValue();
            }
        }
        return date;
    }

    /**
     * Counts distinct raw date values by grouping on the date column with the ACTUAL function and
     * returning the number of rows, e.g. rows dated A, A, B form two groups and give 2; no data
     * gives 0.
     */
    private int noOfDates(InsightColumn dateColumn, InsightMeta insightMeta) throws Exception {
        QueryColumn dateQueryColumn = new QueryColumn(dateColumn, QueryFunction.ACTUAL);
        List<QueryColumn> selectColumns = new ArrayList<>();
        selectColumns.add(dateQueryColumn);
        List<QueryColumn> groupByColumns = new ArrayList<>();
        groupByColumns.add(dateQueryColumn);
        InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(false);
        QueryData countQueryData = insightDBAPIImpl.getQueryData(selectColumns.toArray(new QueryColumn[selectColumns.size()]), groupByColumns.toArray(new QueryColumn[groupByColumns.size()]), null, null, null, null, null, dbProp, insightMeta, Boolean.FALSE);
        if (countQueryData != null) {
            QueryRowData[] rowData = countQueryData.getSQLRowData();
            if (rowData != null) {
                return rowData.length;
            }
        }
        return 0;
    }

    /**
     * Compares after parsing both strings as doubles, so "5" and "5.00" are the same; non-numeric
     * text throws NumberFormatException.
     */
    private boolean isMinMaxSame(String minValue, String maxValue) {
        Double min = Double.parseDouble(minValue);
        Double max = Double.parseDouble(maxValue);
        return min.equals(max);
    }

    /**
     * Builds the info holder for a measure value that had no date: the measure column, the date
     * column's function, and the value formatted with the measure's own format. The value must
     * parse as a double.
     */
    private InsightNarrationHolder getUnaccountedInfo(InsightColumn measureColumn, InsightColumn dateColumn, String measValue) {
        InsightNarrationHolder info = new InsightNarrationHolder("INSIGHT_PEAK_VALLEY_CAT", "INFO_PEAK_VALLEY_UNACCOUNTED");
        InsNRCol insNRCol = new InsNRCol(measureColumn, true);
        InsNRDateFun insNRDateFun = new InsNRDateFun(dateColumn.getFunction());
        Double measDouble = Double.parseDouble(measValue);
        InsNRNum insNRNum = new InsNRNum(measureColumn.getFormat(), new GenericDouble(measDouble.doubleValue()), InsightNarrationType.NUMBER);
        info.setInsightCols(new InsNRCol[]{insNRCol});
        info.setInsightDateFuns(new InsNRDateFun[]{insNRDateFun});
        info.setInsightNumVals(new InsNRNum[]{insNRNum});
        return info;
    }

    /**
     * Builds the info holder naming a current period that was skipped because its data was
     * incomplete, keyed by the date column's function and the period's date string.
     */
    private InsightNarrationHolder getNeglectedDateInfo(InsightColumn dateCol, String neglectedDate) {
        InsightNarrationHolder info = new InsightNarrationHolder("INSIGHT_PEAK_VALLEY_CAT", "INFO_PEAK_VALLEY_NEGLECTED");
        InsNRDate insNRDate = new InsNRDate(dateCol.getFunction(), neglectedDate);
        info.setInsightDates(new InsNRDate[]{insNRDate});
        return info;
    }
}
