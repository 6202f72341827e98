/*
 * For the parent meta and each child meta that is not blacklisted, this finder builds one category
 * trend insight per qualifying measure, comparing the earliest date with the latest. The public
 * getInsights passes a shared list down to the private overload. That overload checks each measure
 * with validate and hands the first date and first non-date dimension to
 * handleCategoryStartFinalDateInsights. That method queries the minimum and maximum of the date
 * column and feeds both dates to TwoDatesTrend. It then narrates the best and worst categories and
 * the up, down and no-change lists into one Insight.
 */
package com.zoho.nlp.insights.category.singledate.singlenondate;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.dataholder.CellInfo;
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
import com.zoho.nlp.insights.db.meta.InsightPCMeta;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.insights.trend.TwoDatesTrend;
import com.zoho.nlp.machinetranslation.langdetect.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * {@link CategoryStartFinalDateInsight} tries to provide insights that compares best category against worst category between start date & end date.
 */
@Deprecated
public class CategoryStartFinalDateInsight extends InsightFinder {

    private static final Logger LOGGER = Logger.getLogger( CategoryStartFinalDateInsight.class.getName() );
    public CategoryStartFinalDateInsight ( InsightPCMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp, String specificWorkSpace, String lang, String countryCode, TimeZone tZ) {
        super( insightPCMeta, insightDBAPIImpl, dbProp, specificWorkSpace, lang, countryCode, tZ );
    }

    /**
     * Computes a {@link CategoryStartFinalDateInsight} insight for parent meta and child's meta and returns the same.
     *
     * @return   computed {@link CategoryStartFinalDateInsight} insight
     * @throws NLPException
     * @see insightPCMeta
     * @see InsightDBAPIInterface
     * @see DBProp
     */
    @Override
    public Insight[] getInsights() throws NLPException{
        // The list is shared by every private getInsights call, so insights appear with the
        // parent's first, then each child's in the order getInsightChildrentMeta returns them.
        List<Insight> insights = new ArrayList<>();
        InsightMeta insightParentMeta = insightPCMeta.getInsightParentMeta();
        // A blacklisted meta adds nothing, and the loop still moves on to the children.
        if ( !insightParentMeta.isMetaBlackListed() ) {
            getInsights( insightParentMeta, insights);
        }
        /* Childs meta insights */
        for ( InsightMeta insightChildMeta : insightPCMeta.getInsightChildrentMeta() ) {
            if ( !insightChildMeta.isMetaBlackListed() ) {
                getInsights( insightChildMeta, insights );
            }
        }
        // An empty array is returned when no meta or measure qualifies.
        return insights.toArray( new Insight[insights.size()] );
    }

    /*
     *  Generates {@link CategoryStartFinalDateInsight} insights for every measures and dimensions.
     *  Adds them to the given list of insights.
     */
    private void getInsights( InsightMeta insightMeta, List<Insight> insights)throws NLPException {
        InsightMeasure[] measureCols = insightMeta.getMeasures();
        InsightDimension[] dimensionCols = insightMeta.getDimensions();
        // Measures are handled independently, and only those that pass validate add an insight.
        for (int i = 0; i < measureCols.length; i++) {
            InsightMeasure measureCol = measureCols[i];
            if( validate( measureCol, dimensionCols ) ) {
                // The split is computed again here, and validate has already required both arrays
                // to be non-empty, so index 0 cannot be out of range. Only the first date and the
                // first non-date dimension are used, and any others are ignored.
                Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces( dimensionCols );
                InsightDimension[] dateCols = dimIndeces.getFirst();
                InsightDimension[] nonDateCols = dimIndeces.getSecond();
                InsightDimension dateCol = dateCols[0];
                InsightDimension nonDateCol = nonDateCols[0];
                handleCategoryStartFinalDateInsights( measureCol, dateCol, nonDateCol, insights, dbProp, insightMeta, lang, countryCode);
            }
        }
    }

    /**
     * Validates if the comination of measure and dimensions qualify for scenario for generating {@link CategoryStartFinalDateInsight} insights.
     * @param measureCol
     * @param dimensionCols
     * @return
     * @see InsightMeasure
     * @see InsightDimension
     */
    public boolean validate( InsightMeasure measureCol, InsightDimension[] dimensionCols ) {
        Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
        InsightDimension[] dateColIndeces = dimIndeces.getFirst();
        InsightDimension[] nonDateColIndeces = dimIndeces.getSecond();
        // The measure's function is mapped to a query function and then to its grouped aggregate.
        // Only SUM qualifies, so an aggregate of null or any other function makes testMesure
        // false.
        QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
        QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction( measureCol, meaFun );
        boolean testMesure = grpMeaFun != null && ( grpMeaFun == QueryFunction.SUM );
        // A measure with a window present is rejected, whatever its aggregate.
        boolean window = InsightFinderUtil.isWindowPresent(measureCol);
        // All four conditions must hold. For example, a SUM measure with only date dimensions
        // fails because nonDateColIndeces is empty.
        return !window && dateColIndeces.length > 0 && nonDateColIndeces.length > 0 && testMesure;
    }

    //Computes category insights for last date vs. first date
    private void handleCategoryStartFinalDateInsights( InsightMeasure measureCol, InsightDimension dateColumn, InsightDimension nonDateColumn, List<Insight> insights, DBProp dbProp, InsightMeta insightMeta, Language lang, String countryCode ) throws NLPException{
        try {
            InsightSQLiteUtilAPI insightSQLiteUtilAPI = new InsightSQLiteUtilAPI();	
            QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
            // If the measure's function has no query mapping, nothing is added for this measure
            // and no error is raised.
            if ( meaFun != null ) {
                List<QueryColumn> dateQuerySelectCols = new ArrayList<>();
                // The refined date function is used only by the narration, to describe the two
                // dates at the chosen grouping.
                Function refinedDateFun = insightSQLiteUtilAPI.getBestGrpByDateFun(dateColumn, dbProp, insightMeta );
                QueryFunction refinedDateSQLFun = InsightFinderUtil.getSQLFunction(refinedDateFun);
                // Two select columns are built on the same date dimension, one wrapped with the
                // MIN grouping functions and one with MAX. A single query therefore returns both
                // the earliest and the latest date.
                QueryFunction[] maxFun = InsightFinderUtil.getDateGrpFunctions(dateColumn, QueryFunction.MAX, dbProp, insightMeta );
                QueryFunction[] minFun = InsightFinderUtil.getDateGrpFunctions(dateColumn, QueryFunction.MIN, dbProp, insightMeta );
                QueryColumn startDateQueryCol = new QueryColumn( dateColumn, minFun );
                QueryColumn endDateQueryCol = new QueryColumn( dateColumn, maxFun );
                dateQuerySelectCols.add(startDateQueryCol);
                dateQuerySelectCols.add(endDateQueryCol);
                // The query implementation is picked by whether the measure is a formula column.
                InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measureCol.isFormulaColumn());
                // Only the two select columns are given, and every other query argument is null.
                QueryData minMaxDate = insightDBAPIImpl.getQueryData( dateQuerySelectCols.toArray( new QueryColumn[ dateQuerySelectCols.size() ] ), null, null, null, null, null, null, dbProp, insightMeta, false);
                String startDate = null, endDate = null;
                QueryRowData[] minMaxQryData = minMaxDate.getSQLRowData();
                // The dates are read only when exactly one row comes back. Otherwise startDate and
                // endDate stay null and reach TwoDatesTrend and the narration as null.
                if (minMaxQryData != null && minMaxQryData.length == 1) {
                    CellInfo[] cellInfoArr = minMaxQryData[0].getCellInfoArr();
                    for (int i = 0; i < cellInfoArr.length; i++) {
                        CellInfo cellInfo = cellInfoArr[i];
                        QueryColumn qryCol = cellInfo.getQueryColumn();
                        // Cells are matched by DB alias name rather than by position, so the order
                        // of the result cells does not matter.
                        if (qryCol.getDBAliasColName().equals(startDateQueryCol.getDBAliasColName())) {
                            startDate = cellInfo.getValue();
                        } else if (qryCol.getDBAliasColName().equals(endDateQueryCol.getDBAliasColName())) {
                            endDate = cellInfo.getValue();
                        }
                    }
                }
                // These date grouping functions, taken with no extra aggregate, are passed to
                // TwoDatesTrend along with the two date values.
                QueryFunction[] dateFilterFuns = InsightFinderUtil.getDateGrpFunctions(dateColumn, null, dbProp, insightMeta);
                // This computes the same aggregate that validate checked, so it is SUM for any
                // measure that reached here.
                QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction( measureCol, meaFun );
                TwoDatesTrend twoDatesTrend = new TwoDatesTrend( measureCol, dateColumn, nonDateColumn, startDate, endDate, dateFilterFuns, grpMeaFun, dbProp, insightMeta);
                // findInsights must run before the getters below, because they read the results it
                // computes.
                twoDatesTrend.findInsights();
                InsightGroup insightGroup = (new InsightsNarrationEngine()).getMeasureInsightGroup(measureCol, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
                // The narration receives the per-category comparison data and the best and worst
                // categories with their percentages. It also takes the three trend lists, the date
                // range and the refined date function.
                Insight insight = InsightNarrator.getDateGrpCategoryInsightsNarration( nonDateColumn, twoDatesTrend.getCatVSAnalysisData(), twoDatesTrend.getBestCat(), twoDatesTrend.getBestCatPct(), twoDatesTrend.getWorstCat(), twoDatesTrend.getWorstCatPct(), twoDatesTrend.getUpTrendList(), twoDatesTrend.getDownTrendList(), twoDatesTrend.getNoChangeTrendList(), dateColumn, startDate, endDate, refinedDateSQLFun, insightGroup, specificWorkSpace, lang, countryCode);
                insights.add( insight );
            }
        } catch( NLPException ne ) {
            throw ne;
        } catch( Exception e ) {
            throw new NLPException ( InsightExceptions.INSIGHT_FAILED, e, "Exception occured while handling date group insights " ); //NO I18N
        }
    }

    @Override
    public Boolean isThreadSafe() {
        return true;
    }

    @Override
    public String getInsightCategoryLabel() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getInsightSubCategoryLabel() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    
}
