/*
 * For each qualifying measure, finds the largest growth change across a date column, both overall
 * and split by one non-date category column, and turns the pair of results into narrated insights.
 * The public getInsights creates the result list and hands it to a private overload. That overload
 * may take its meta and target column indices from a LargestSingleInclineDeclineInsightConfig,
 * checks each measure with validate, picks one date and one non-date column, and calls
 * handleGrowthByCategoryDate. That method reads a user property to choose between
 * computation-engine growth objects and direct database queries. On the database path,
 * per-category growth is computed only after a distinct-count check.
 */
package com.zoho.nlp.insights.category.singledate.singlenondate;

import com.zoho.nlp.computationengine.CategoryGrowth;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.Growth;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.CategoryGrowthParams;
import com.zoho.nlp.computationengine.params.GrowthParams;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightConstants;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.CellInfo;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtilAPI;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.LargestSingleInclineDeclineInsightConfig;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.insights.trend.GrowthByCategoryDate;
import com.zoho.nlp.insights.trend.GrowthByDate;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Insight finder for the largest incline or decline; all results accumulate in a caller-supplied
 * list that the public entry point converts to an array.
 */
public class LargestSingleInclineDeclineInsight extends InsightFinder {
    private static final Logger LOGGER = Logger.getLogger(LargestSingleInclineDeclineInsight.class.getName());

    public LargestSingleInclineDeclineInsight(InsightMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
        super(insightPCMeta, insightDBAPIImpl, dbProp);
    }

    /**
     * The configuration passed here is the one the private getInsights may use to replace the meta
     * and fix the date and non-date columns.
     */
    public LargestSingleInclineDeclineInsight(InsightMeta insightPCMeta, InsightConfiguration insightConfiguration, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
        super(insightPCMeta, insightConfiguration, insightDBAPIImpl, dbProp);
    }

    @Override
    public Insight[] getInsights() throws NLPException {
        List<Insight> insights = new ArrayList<>();
        InsightMeta insightMeta = insightPCMeta;
        getInsights(insightMeta, insightConfiguration, insights);
        return insights.toArray(new Insight[insights.size()]);
    }

    /**
     * The insights list is only appended to, once per measure that passes validate.
     */
    private void getInsights(InsightMeta insightMeta, InsightConfiguration insightConfiguration, List<Insight> insights) throws NLPException {
        Integer targetDateColIndex = null;
        Integer targetNonDateColIndex = null;
        // The meta and both target indices are overridden only when the configuration is this
        // specific type and carries a non-null meta; either index may still come back null, which
        // triggers automatic column selection below.
        if(insightConfiguration != null && insightConfiguration instanceof LargestSingleInclineDeclineInsightConfig) {
            LargestSingleInclineDeclineInsightConfig largestSingleInclineDeclineInsightConfig = (LargestSingleInclineDeclineInsightConfig) insightConfiguration;
            if(largestSingleInclineDeclineInsightConfig.getInsightMeta() != null) {
                insightMeta = largestSingleInclineDeclineInsightConfig.getInsightMeta();
                targetDateColIndex = largestSingleInclineDeclineInsightConfig.getTargetDateColIndex();
                targetNonDateColIndex = largestSingleInclineDeclineInsightConfig.getTargetNonDateColIndex();
            }
        }
        // A blacklisted meta produces no insights at all.
        if (!insightMeta.isMetaBlackListed()) {
            InsightMeasure[] measureCols = insightMeta.getMeasures();
            InsightDimension[] dimensionCols = insightMeta.getDimensions();
            for (int i = 0; i < measureCols.length; i++) {
                InsightMeasure measureCol = measureCols[i];
                // Passing validate guarantees at least one date and one non-date dimension, so
                // dateCols[0] below always exists and nonDateCols is non-empty.
                if (validate(measureCol, dimensionCols)) {
                    Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
                    InsightDimension[] dateCols = dimIndeces.getFirst();
                    InsightDimension[] nonDateCols = dimIndeces.getSecond();

                    InsightDimension dateCol = null;
                    InsightDimension nonDateCol = null;
                    // A target index points into the full dimensionCols array, not into dateCols,
                    // e.g. targetDateColIndex 2 selects dimensionCols[2].
                    if (targetDateColIndex != null) {
                        dateCol = dimensionCols[targetDateColIndex];
                    } else {
                        dateCol = dateCols[0];
                    }
                    if (targetNonDateColIndex != null) {
                        nonDateCol = dimensionCols[targetNonDateColIndex];
                    } else {
                        // Without a target, the non-date column is whichever one InsightColumnUtil
                        // ranks best for the current database details.
                        nonDateCol = (InsightDimension) InsightColumnUtil.getBestColumn(nonDateCols, dbProp.getdBDetails());
                    }
                    handleGrowthByCategoryDate(measureCol, dateCol, nonDateCol, insights, dbProp, insightMeta);
                }
            }
        }
    }

    /**
     * A measure qualifies only if its derived aggregate function is SUM, it has no window, its
     * scalar type is not PERCENT, and the dimensions include at least one date and one non-date
     * column. For example, a measure aggregated with AVG is rejected even when both dimension
     * kinds exist.
     */
    public boolean validate(InsightMeasure measureCol, InsightDimension[] dimensionCols) {
        Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
        InsightDimension[] dateColIndeces = dimIndeces.getFirst();
        InsightDimension[] nonDateColIndeces = dimIndeces.getSecond();

        QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
        QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);

        boolean testMesure = grpMeaFun != null && grpMeaFun == QueryFunction.SUM;
        boolean window = InsightFinderUtil.isWindowPresent(measureCol);
        boolean notPercent = measureCol.getScalarDatatype() != Datatype.PERCENT;
        return notPercent && !window && dateColIndeces.length > 0 && nonDateColIndeces.length > 0 && testMesure;
    }

    /**
     * Computes overall date growth and per-category date growth for one measure, then narrates
     * them into insights. Insights are added only when category growth was obtained.
     */
    private void handleGrowthByCategoryDate(InsightMeasure measureCol, InsightDimension dateColumn, InsightDimension nonDateColumn, List<Insight> insights, DBProp dbProp, InsightMeta insightMeta) throws NLPException {
        try {
            InsightSQLiteUtilAPI insightSQLiteUtilAPI = new InsightSQLiteUtilAPI();

            QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
            QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
            // If no aggregate function can be derived for the measure, the method returns without
            // adding anything.
            if(grpMeaFun != null) {
                InsightsOverallConfiguration insightConfiguration = dbProp.getInsightConfiguration();

                // The computation-engine path runs only when this user property is true; it
                // defaults to false, so the database path below is the default.
                if(NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false)){
                    ComputationEngine computationEngine = insightConfiguration.getComputationEngine();

                    ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
                    ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateColumn);
                    ComputationDimension computationDimension2 = ComputationEngineConversion.convertInsightDimToComputationDim(nonDateColumn);
                    ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
                    // Growth over the date dimension alone, with the meta's criteria converted for
                    // the engine.
                    GrowthParams growthParams = new GrowthParams(computationMeasure, computationDimension, computationCriterias, insightConfiguration.getcNEngineConfiguration());
                    Growth growthByDate = computationEngine.getGrowth(growthParams);

                    // Same measure, date and criteria, with the non-date dimension added so growth
                    // is computed per category.
                    CategoryGrowthParams categoryGrowthParams = new CategoryGrowthParams(computationMeasure, computationDimension, computationDimension2, computationCriterias, insightConfiguration.getcNEngineConfiguration(),null);

                    CategoryGrowth growthByCategoryDate = computationEngine.getGrowth(categoryGrowthParams);

                    if(growthByCategoryDate != null) {
                        // The date grouping used for narration is chosen from the date column,
                        // database properties and meta by the SQLite utility.
                        Function refinedDateFun = insightSQLiteUtilAPI.getBestGrpByDateFun(dateColumn, dbProp, insightMeta);
                        QueryFunction refinedDateSQLFun = InsightFinderUtil.getSQLFunction(refinedDateFun);

                        InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measureCol, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
                        // This narration variant also receives the measure column, unlike the
                        // database-path call.
                        ArrayList<Insight> insightsList = InsightNarrator.getGrowthInsightNarration1(growthByDate, growthByCategoryDate, refinedDateSQLFun, measureCol, nonDateColumn, insightGroup, dbProp.getInsightConfiguration());
                        insights.addAll(insightsList);
                    }
                } else {
                    // Database path: the same grouping function drives both the query and the
                    // narration.
                    Function refinedDateFun = insightSQLiteUtilAPI.getBestGrpByDateFun(dateColumn, dbProp, insightMeta);
                    QueryFunction refinedDateSQLFun = InsightFinderUtil.getSQLFunction(refinedDateFun);

                    // Measure aggregated by the derived function, date grouped by the refined
                    // function, category used as raw values.
                    QueryColumn meaQueryCol = new QueryColumn(measureCol, grpMeaFun);
                    QueryColumn dateQueryCol = new QueryColumn(dateColumn, refinedDateSQLFun);
                    QueryColumn nonDateQueryCol = new QueryColumn(nonDateColumn, QueryFunction.ACTUAL);

                    // The DB API is picked per measure by whether it is a formula column; this
                    // local variable hides the field of the same name.
                    InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measureCol.isFormulaColumn());
                    // A null category column makes getLargestChange return growth over dates only,
                    // which is cast to GrowthByDate.
                    GrowthByDate growthByDate = (GrowthByDate) insightDBAPIImpl.getLargestChange(meaQueryCol, dateQueryCol, null, dbProp, insightMeta, Boolean.FALSE);

                    QueryColumn nonDateQryDCCol = new QueryColumn(nonDateColumn, QueryFunction.DISTINCT_COUNT);
                    // A single distinct-count query on the category column, with every other query
                    // option left null.
                    QueryData nonDateQryDCData = insightDBAPIImpl.getQueryData(new QueryColumn[]{nonDateQryDCCol}, null, null, null, null, null, null, dbProp, insightMeta, Boolean.FALSE);

                    // Per-category growth is computed only when the distinct category count is within the threshold
                    GrowthByCategoryDate growthByCategoryDate = null;
                    QueryRowData[] nonDateQryDCRowDataArr = nonDateQryDCData.getSQLRowData();
                    // The count is read only when exactly one row comes back; any other row count
                    // leaves category growth null, so nothing is narrated.
                    if(nonDateQryDCRowDataArr != null && nonDateQryDCRowDataArr.length == 1){
                        CellInfo nonDateQryCellInfo = nonDateQryDCRowDataArr[0].getCellInfoMap().get(nonDateQryDCCol.getDBAliasColName());
                        if(nonDateQryCellInfo != null && nonDateQryCellInfo.getValue() != null){
                            // Non-numeric text makes parseInt throw, and that error is wrapped by
                            // the generic catch below.
                            Integer dc = Integer.parseInt(nonDateQryCellInfo.getValue());
                            // Only a positive count within the threshold proceeds; for example, a
                            // count of 0, or one above GROWTH_CATEGORY_VALUES_COUNT_THRESHOLD,
                            // skips category growth.
                            if(dc > 0 && dc <= InsightConstants.GROWTH_CATEGORY_VALUES_COUNT_THRESHOLD){
                                growthByCategoryDate = (GrowthByCategoryDate) insightDBAPIImpl.getLargestChange(meaQueryCol, dateQueryCol, nonDateQueryCol, dbProp, insightMeta, Boolean.FALSE);
                            }
                        }
                    }
                    if(growthByCategoryDate != null) {
                        // The insight group is built from the measure, criteria and this finder's
                        // category and subcategory labels.
                        InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measureCol, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
                        ArrayList<Insight> insightsList = InsightNarrator.getGrowthInsightNarration(growthByDate, growthByCategoryDate, refinedDateSQLFun, nonDateColumn, insightGroup, dbProp.getInsightConfiguration());
                        insights.addAll(insightsList);
                    }
                }
            }
        } catch (NLPException ne) {
            throw ne;
        } catch (Exception e) {
            // Any other exception, including casts and parsing failures, becomes an INSIGHT_FAILED
            // NLPException with the cause kept.
            throw new NLPException(InsightExceptions.INSIGHT_FAILED, e, "Exception occured while handling growth insights");
        }
    }

    @Override
    public Boolean isThreadSafe() {
        return true;
    }

    @Override
    public String getInsightCategoryLabel() {
        return "CRITERIA_INSIGHT_CATEGORY";
    }

    @Override
    public String getInsightSubCategoryLabel() {
        return "INCLINE_DECLINE";
    }

    @Override
    public String getDescriptiveNameForLog() {
        return "LARGEST_INCLINE_DECLINE";
    }
}
