/*
 * Finds percent-change-over-time insights: for each measure in the insight metadata that passes
 * validate, it picks a date dimension and maps that dimension's date function to a growth period.
 * It then asks the configured computation engine for a time-over-time growth series. From that
 * series it takes the first key with a non-null measure value and the last key in map iteration
 * order. It records an insight only when both values exist, the two keys differ and a change
 * percentage comes back non-null. A PercentChangeOverTimeInsightConfig can override the metadata
 * and the target date column, and any failure other than an NLPException is wrapped in one.
 */
package com.zoho.nlp.insights.category.singledatecolumn;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.TimeOverTimeGrowth;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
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
import com.zoho.nlp.insights.InsightStatsUtil;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.PercentChangeOverTimeInsightConfig;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.PercentChangeOverTimeInsight;
import com.zoho.nlp.insights.narration.InsNRDate;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.trace.StringTrace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Descriptive insight finder whose metadata, configuration, database properties and tracer
 * (insightPCMeta, insightConfig, dbProp, insightsTracer) are inherited fields used by
 * getInsightData.
 */
public class PercentChangeOverTimeIF extends DescriptiveIF {
    private static final Logger LOGGER = Logger.getLogger(PercentChangeOverTimeIF.class.getName());

    public PercentChangeOverTimeIF(InsightMeta insightPCMeta, DBProp dbProp) {
        super(insightPCMeta, dbProp);
    }

    public PercentChangeOverTimeIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp) {
        super(insightPCMeta, insightConfiguration, dbProp);
    }

    /**
     * Returns true only when there is at least one date dimension and the measure passes all
     * checks. The measure must not be a PERCENT column, must have no window function or a NORMAL
     * one, and must use one of the listed aggregate functions. A non-seasonal date dimension must
     * also exist, and the first date dimension must not be DATE_TIME. measureCols must hold at
     * least one element, and only element 0 is inspected.
     */
    public boolean validate(InsightMeasure[] measureCols, InsightDimension[] dimensionCols) {
        // The first half of the returned pair holds the date dimensions; non-date dimensions are
        // ignored here.
        InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getFirst();
        if (dateCols.length > 0) {
            InsightMeasure measure = measureCols[0];
            Function measureFunction = measure.getFunction();
            // wf stays null when the measure has no window function, and noWindow then treats that
            // the same as NORMAL.
            WindowFunction wf  = (measure.getWindowFunction() != null ? measure.getWindowFunction().getWindowFunctionType() : null);
            boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL);
            // True when at least one date dimension is non-seasonal, which the dateCol choice in
            // getInsightData needs before it reads element [0].
            boolean notSeasonal = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateCols).getSecond().length > 0;
            // Only the first date dimension is checked here, while the dateCol choice in
            // getInsightData may pick a different one.
            boolean notDateTime = !dateCols[0].getFunction().equals(Function.DATE_TIME); // DateTime function not handled yet
            boolean notPercent = measure.getColumnType() != ColumnType.PERCENT;
            // measureFunction is null-checked before the equals calls, so a measure without an
            // aggregate function fails validation instead of throwing.
            return notPercent && noWindow && notSeasonal && notDateTime && measureFunction != null && (measureFunction.equals(Function.SUM) || measureFunction.equals(Function.COUNT) || measureFunction.equals(Function.DISTINCT_COUNT)
                    || measureFunction.equals(Function.AVERAGE) || measureFunction.equals(Function.FORMULA) || measureFunction.equals(Function.MEDIAN)
                    || measureFunction.equals(Function.STANDARD_DEVIATION) || measureFunction.equals(Function.MODE) || measureFunction.equals(Function.PERCENTILE) || measureFunction.equals(Function.VARIANCE));
        }
        else {
            return false;
        }
    }

    @Override
    public Boolean isThreadSafe() {
        return true;
    }

    /**
     * Builds a narration holder under fixed narration keys that carries one date, formatted with
     * the date column's function and the overall insight configuration.
     */
    private InsightNarrationHolder getNeglectedDateInfo(InsightColumn dateCol, String neglectedDate) throws NLPException {
        InsightNarrationHolder info = new InsightNarrationHolder("INSIGHT_START_END_COMP_CAT", "INSIGHT_SUB_CATEGORY_INFO");
        InsNRDate insNRDate = new InsNRDate((DescriptiveIOConf) dbProp.getInsightConfiguration(), dateCol.getFunction(), neglectedDate);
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

    @Override
    public String getTimeStatsKey() {
        return "PCT_CHANGE_OVER_TIME_INSIGHT";
    }

    @Override
    public DescriptiveID[] getInsightData() throws NLPException {
        List<DescriptiveID> insights = new ArrayList<>();
        InsightMeta insightMeta = insightPCMeta;
        getInsightData(insightMeta, (DescriptiveIC) insightConfig, insights);
        return insights.toArray(new DescriptiveID[insights.size()]);
    }

    /**
     * Appends one insight per qualifying measure to insightData; the metadata argument may be
     * replaced by the one in the configuration.
     */
    private void getInsightData(InsightMeta insightMeta, DescriptiveIC descriptiveIC, List<DescriptiveID> insightData) throws NLPException{
        try {

            Integer targetDateColIndex = null;

            // For a PercentChangeOverTimeInsightConfig, non-null metadata replaces the passed-in
            // metadata. A non-null target index later overrides the automatically chosen date
            // column.
            if(descriptiveIC != null
                    && descriptiveIC instanceof PercentChangeOverTimeInsightConfig){
                PercentChangeOverTimeInsightConfig percentChangeOverTimeInsightConfig = (PercentChangeOverTimeInsightConfig) descriptiveIC;
                if(percentChangeOverTimeInsightConfig.getInsightMeta() != null){
                    insightMeta = percentChangeOverTimeInsightConfig.getInsightMeta();
                }
                targetDateColIndex = percentChangeOverTimeInsightConfig.getTargetDateColIndex();
            }

            InsightMeasure[] measures = insightMeta.getMeasures();
            InsightDimension[] dimensions = insightMeta.getDimensions();
            for (int i = 0; i < measures.length; i++) {
                InsightMeasure measureCol = measures[i];
                LOGGER.log(Level.INFO, "validating...");
                // Each measure is validated alone by wrapping it in a one-element array, so a
                // failing measure is skipped and the loop continues.
                if (validate(InsightFinderUtil.getInsightMetaArr(measureCol), dimensions)) {
                    insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace("Validated"));
                    LOGGER.log(Level.INFO, "validated");
                    InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensions).getFirst();
                    // The default date column is the first non-seasonal date dimension, whose
                    // existence validate has just checked.
                    InsightDimension dateCol = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateCols).getSecond()[0];

                    if (targetDateColIndex != null) {
                        // The target index is applied to the full dimensions array, not the
                        // date-only subset, and the chosen column is not re-validated.
                        dateCol = dimensions[targetDateColIndex];
                    }
                    QueryFunction[] dateFuns = InsightFinderUtil.getDateGrpFunctions(dateCol, null, dbProp, insightMeta);

                    QueryColumn measureQueryCol = new QueryColumn(measureCol, InsightFinderUtil.getAggMeasureFunction(measureCol, QueryFunction.SUM));
                    QueryColumn dateQueryCol = new QueryColumn(dateCol, dateFuns);
                    DescriptiveIOConf insightOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
                    ComputationEngine computationEngine = insightOverallConfiguration.getComputationEngine();

                    ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
                    ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
                    ComputationCriteria[] computationCriterias = null;

                    InsightCriteria[] insightCriterias = insightMeta.getCriteria();
                    // Criteria are converted only when present; otherwise null is passed to the
                    // growth parameters.
                    if (insightCriterias != null && insightCriterias.length > 0) {
                        List<ComputationCriteria> criteriaList = new ArrayList<>();
                        for (InsightCriteria criteria : insightCriterias) {
                            criteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));
                        }
                        computationCriterias = criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
                    }

                    GrowthConfiguration config = null;
                    // Only Year, Quarter, Month, Week, Day are supported in Time Over Time Grow Function
                    if(((InsightColumn) dateCol).getFunction() == Function.YEAR) {
                        config = new GrowthConfiguration(GrowthConfiguration.Period.YEAR);
                    }else if(((InsightColumn) dateCol).getFunction() == Function.ABS_QUARTER) {
                        config = new GrowthConfiguration(GrowthConfiguration.Period.QUARTER);
                    }else if(((InsightColumn) dateCol).getFunction() == Function.ABS_MONTH) {
                        config = new GrowthConfiguration(GrowthConfiguration.Period.MONTH);
                    }else if(((InsightColumn) dateCol).getFunction() == Function.ABS_WEEK) {
                        config = new GrowthConfiguration(GrowthConfiguration.Period.WEEK);
                    }else if(((InsightColumn) dateCol).getFunction() == Function.FULLDATE) {
                        config = new GrowthConfiguration(GrowthConfiguration.Period.DAY);
                    }

                    TimeOverTimeGrowth timeOverTimeGrowth = null;
                    // For any date function other than the five above, config stays null, the
                    // engine is never called and this measure yields nothing.
                    if(config != null) {
                        CEConfiguration cNEngineConfiguration = insightOverallConfiguration.getcNEngineConfiguration();
                        TimeOverTimeGrowthParams timeOverTimeGrowthParams = new TimeOverTimeGrowthParams(computationMeasure, computationDimension, computationCriterias, cNEngineConfiguration, config);
                        timeOverTimeGrowth = computationEngine.getTimeOverTimeGrowth(
                                timeOverTimeGrowthParams);

                        if (timeOverTimeGrowth != null) {

                            LOGGER.log(Level.INFO, "Computation Output is not null");
                            // Each key is a date string, and the first element of its pair is the
                            // measure value read as that period's value.
                            Map<String, Pair<String, String>> categoryGrowthMap = timeOverTimeGrowth.getCategoryGrowthMap();
                            String firstDate = null;
                            // The start key is the first key in iteration order whose value is
                            // non-null, so leading periods with null values are skipped.
                            for (String key : categoryGrowthMap.keySet()) {
                                if (key != null && categoryGrowthMap.get(key).getFirst() != null) {
                                    firstDate = key;
                                    break;
                                }
                            }
                            // reduce((one, two) -> two) keeps the last entry in iteration order,
                            // giving the end key, or null for an empty map. Unlike the start key,
                            // the end key may have a null value, which the checks below reject.
                            String lastDate = categoryGrowthMap.entrySet().stream().reduce((one, two) -> two).isPresent() ? categoryGrowthMap.entrySet().stream().reduce((one, two) -> two).get().getKey() : null;
                            if (firstDate != null && lastDate != null && categoryGrowthMap.get(firstDate) != null && categoryGrowthMap.get(lastDate) != null) {

                                String firstDateMeaValue = categoryGrowthMap.get(firstDate).getFirst();
                                String lastDateMeaValue = categoryGrowthMap.get(lastDate).getFirst();
                                // Keys are parsed as longs, so a non-numeric key throws and is
                                // wrapped below. Equal start and end keys, as in a one-period
                                // series, give no insight. Example: keys 1, 2, 3 with a null value
                                // at 1 give start 2 and end 3.
                                if(firstDateMeaValue != null && lastDateMeaValue != null && !Long.valueOf(firstDate).equals(Long.valueOf(lastDate)) ) {
                                    // Both strings are turned into numbers of the measure's column
                                    // type so changeInPercent can compare them.
                                    Numeric startValue = InsightSQLiteUtil.getNumericVal(measureCol.getColumnType(), firstDateMeaValue);
                                    Numeric endValue = InsightSQLiteUtil.getNumericVal(measureCol.getColumnType(), lastDateMeaValue);

                                    Double chgPct = GenericArithmeticUtil.changeInPercent(startValue, endValue);
                                    // A null result means no percentage could be derived, and the
                                    // measure is dropped.
                                    if(chgPct != null) {
                                        // The insight receives the whole growth series, not just
                                        // the start and end values.
                                        PercentChangeOverTimeInsight percentChangeOverTimeInsight = new PercentChangeOverTimeInsight(measureCol, dateCol, timeOverTimeGrowth, insightOverallConfiguration, insightMeta);
                                        insightData.add(percentChangeOverTimeInsight);
                                    }
                                }
                            }

                        }

                    }
                }
            }
        }catch (NLPException ne){
            // Rethrown as is so the general catch below does not wrap it a second time.
            throw ne;
        }
        catch (Exception e) {
            // Any other exception, such as a NumberFormatException from the key parsing, is
            // wrapped with INSIGHT_FAILED and stops processing of the remaining measures.
            throw new NLPException(com.zoho.nlp.insights.InsightExceptions.INSIGHT_FAILED, e);
        }
    }

}
