/*
 * Builds grand-total insights: each measure of the insight meta that passes validate is reduced to
 * one summed value, which is then narrated into an Insight. When the ZIA_INSIGHTS_CE_ENGINE_ENABLE
 * user property is on, the total comes from the computation engine's getSum. Otherwise it comes
 * from a one-row query through a DB API, or from the analytics data provider when the measure is a
 * formula column or child tables are involved. Both paths pick a display dimension the same way,
 * and they add results to one ordered set. Any failure other than NLPException is rethrown as
 * INSIGHT_FAILED.
 */
package com.zoho.nlp.insights.category.aggregate;

import com.zoho.nlp.analytics.data.AnalyticsDataProvider;
import com.zoho.nlp.analytics.data.AnalyticsDataProviderFactory;
import com.zoho.nlp.computationengine.Aggregate;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.AggregateParams;
import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.CellInfo;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.datamodelapi.InsightsDataModelAPIFactory;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.insights.db.InsightUtil;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.SQLUtil;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.SumInsightConfig;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Insight finder for the aggregate category, GRAND_TOTAL subcategory; its labels are passed to the
 * narration engine when each insight group is built.
 */
public class SumInsight extends InsightFinder {
    
    public SumInsight(InsightMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
        super(insightPCMeta, insightDBAPIImpl, dbProp);
    }

    public SumInsight(InsightMeta insightPCMeta, InsightConfiguration insightConfiguration, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
        super(insightPCMeta, insightConfiguration, insightDBAPIImpl, dbProp);
    }

    /**
     * Only measureCols[0] is examined, so callers pass a one-element array; dimensionCols must be
     * non-null. The measure qualifies only if all of these hold: its datatype is not PERCENT; it
     * has no window function, or a NORMAL one; there is at least one dimension, or its SQL
     * function is non-null and not SUM; and its aggregated function is SUM or FORMULA. For
     * example, a SUM measure with no dimensions fails, because length is 0 and the SQL function
     * equals SUM.
     */
    public boolean validate(InsightMeasure[] measureCols, InsightDimension[] dimensionCols) {
        InsightMeasure measureCol = measureCols[0];
        Function function = measureCol.getFunction();
        WindowFunction wf = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;
        boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL);
        QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(function);
        QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol, sqlMeaFun);
        boolean notPercent = measureCol.getScalarDatatype() != Datatype.PERCENT;
        return (notPercent && noWindow && (dimensionCols.length > 0 || (sqlMeaFun != null && sqlMeaFun != QueryFunction.SUM)) 
                && (sqlMeaAggFun == QueryFunction.SUM || sqlMeaAggFun == QueryFunction.FORMULA));
    }    

    @Override
    public Insight[] getInsights() throws NLPException {

        // The LinkedHashSet keeps insights in measure order and drops any insight equal to one
        // already added.
        Set<Insight> insights = new LinkedHashSet<>();
        InsightMeta insightMeta = insightPCMeta;
        getInsights(insightMeta, insightConfiguration, insights);
        return insights.toArray(new Insight[insights.size()]);
    }

    private void getInsights(InsightMeta insightMeta, InsightConfiguration insightConfiguration, Set<Insight> insights) throws NLPException {
        try {
            // A SumInsightConfig that carries its own meta replaces the meta given to the
            // constructor; every other configuration keeps it.
            if(insightConfiguration != null && insightConfiguration instanceof SumInsightConfig) {
                SumInsightConfig sumInsightConfig = (SumInsightConfig) insightConfiguration;
                if( sumInsightConfig.getInsightMeta() != null) {
                    insightMeta = sumInsightConfig.getInsightMeta();
                }
            }
            // A blacklisted meta produces no insights and no queries.
            if(!insightMeta.isMetaBlackListed()) {
                InsightMeasure[] measures = insightMeta.getMeasures();
                InsightDimension[] dimensions = insightMeta.getDimensions();
                // The child-table check is done once per call; it decides the data source for
                // every measure below.
                boolean isChildTableInvolved = insightMeta.hasChildTables( InsightsDataModelAPIFactory.getAnalyticsDataModelImpl(), dbProp.getdBDetails());
                for(InsightMeasure measureCol:measures) {
                    // Each measure is validated alone, against the full dimension list of the
                    // meta.
                    if(validate(InsightFinderUtil.getInsightMetaArr(measureCol), dimensions)) {
                        InsightsOverallConfiguration insightIOverallConfiguration = dbProp.getInsightConfiguration();
                        // the computation engine path is used only when the user property enables it
                        if (NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false)) {
                            // The first array of the pair holds the date dimensions and the second
                            // the non-date ones; the display dimension is chosen from their sizes
                            // further down.
                            Pair<InsightDimension[], InsightDimension[]> dateAndNonDateDimensions = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensions);
                            InsightDimension[] dateDimensions = dateAndNonDateDimensions.getFirst();
                            InsightDimension[] nonDateDimensions = dateAndNonDateDimensions.getSecond();
                            ComputationEngine computationEngine = insightIOverallConfiguration.getComputationEngine();
                            ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure( measureCol );
                            // Left null when the meta has no criteria, so the engine gets no
                            // filter rather than an empty array.
                            ComputationCriteria[] computationCriterias = null;
                            if( insightMeta.getCriteria() != null && insightMeta.getCriteria().length > 0 ) {
                                List<ComputationCriteria> criteriaList = new ArrayList<>();
                                for( InsightCriteria criteria : insightMeta.getCriteria() ) {
                                    criteriaList.add( ComputationEngineConversion.convertInsightCriteriaToComputationCriteria( criteria ) );
                                }
                                computationCriterias = criteriaList.toArray( new ComputationCriteria[criteriaList.size()] );
                            }
                            List<ComputationMeasure> computationMeasureList = new ArrayList<>();
                            List<ComputationDimension> computationDimensionList = new ArrayList<>();
                            CEConfiguration cNEngineConfiguration = new CEConfiguration();
                            // A plain measure without child tables gets every measure and every
                            // dimension converted. Otherwise every measure is still converted, but
                            // only a single date dimension is kept, and only when there is exactly
                            // one. The child-table flag on the configuration follows the same
                            // split.
                            if( ! measureCol.isFormulaColumn() && ! isChildTableInvolved ) {
                                for( InsightMeasure measure : insightMeta.getMeasures() ) {
                                    ComputationMeasure computationMeasure1 = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure( measure );
                                    computationMeasureList.add( computationMeasure1 );
                                }

                                for( InsightDimension dimension : insightMeta.getDimensions() ) {
                                    ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim( dimension );
                                    computationDimensionList.add( computationDimension );
                                }
                                cNEngineConfiguration.setChildTableInvolved( false );
                            } else {
                                for( InsightMeasure measure : insightMeta.getMeasures() ) {
                                    ComputationMeasure computationMeasure1 = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure( measure );
                                    computationMeasureList.add( computationMeasure1 );
                                }
                                if( dateDimensions.length == 1 ) {
                                    ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim( dateDimensions[0] );
                                    computationDimensionList.add( computationDimension );
                                }
                                cNEngineConfiguration.setChildTableInvolved( true );
                            }
                            ComputationMeasure computationMeasureArray[] = computationMeasureList.toArray( new ComputationMeasure[computationMeasureList.size()] );
                            ComputationDimension computationDimensionArray[] = computationDimensionList.toArray( new ComputationDimension[computationDimensionList.size()] );
                            // The fiscal year from the overall configuration is copied onto the
                            // engine configuration.
                            cNEngineConfiguration.setComputationFiscalYear( insightIOverallConfiguration.getFiscalYear() );

                            ComputationDimension dimension = null;
                            InsightDimension displayDimension = null;
                            Function dateFunction = null;
                            // The narrated function is FORMULA for formula columns and SUM for
                            // everything else, whatever function the measure itself carries.
                            Function measureFunction = measureCol.isFormulaColumn() ? Function.FORMULA : Function.SUM;
                            // Exactly one date dimension wins: it becomes the display dimension,
                            // supplies the date function and is passed to the engine. Otherwise
                            // exactly one non-date dimension is used for display only. For
                            // example, dimensions [OrderDate, Region] pick OrderDate, while
                            // [Region, Product] leave displayDimension null.
                            if( dateDimensions.length == 1 ) {
                                displayDimension = dateDimensions[0];
                                dateFunction = displayDimension.getFunction();
                                dimension = ComputationEngineConversion.convertInsightDimToComputationDim( dateDimensions[0] );
                            } else if( nonDateDimensions.length == 1 ) {
                                displayDimension = nonDateDimensions[0];
                            }
                            AggregateParams aggParams = new AggregateParams(computationMeasure, dimension, computationCriterias, cNEngineConfiguration);
                            Aggregate aggregate = computationEngine.getSum(aggParams);
                            // A null aggregate yields no insight for this measure, and the loop
                            // moves on.
                            if( null != aggregate ) {
                                // The engine's sum is turned into a string and parsed back into a
                                // Numeric of the measure's column type.
                                Numeric val = InsightSQLiteUtil.getNumericVal( measureCol.getColumnType(), String.valueOf(aggregate.getSum() ));
                                Pair<String, String> startAndEndDates = null;
                                // The aggregate's range, when present, supplies the start and end
                                // dates, so no extra date queries run on this path.
                                if( aggregate.getRange() != null ) {
                                    startAndEndDates = new Pair<>( aggregate.getRange().getFirst(), aggregate.getRange().getSecond() );
                                }
                                QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction( measureCol, InsightFinderUtil.getSQLFunction( measureCol.getFunction() ) );
                                QueryColumn queryCol = new QueryColumn( measureCol, sqlMeaAggFun );
                                InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup((InsightMeasure) queryCol.getInsightCol(), insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
                                Insight insight = InsightNarrator.getSumInsightNarration( queryCol, displayDimension, val, measureFunction, startAndEndDates, dateFunction, insightGroup, dbProp.getInsightConfiguration() );
                                insights.add(insight);
                            }
                        } else {
                            // Only one select column is built, so the query and the map below each
                            // hold a single entry.
                            List<QueryColumn> queryColList = new ArrayList<>();
                            QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol, InsightFinderUtil.getSQLFunction(measureCol.getFunction()));
                            QueryColumn queryColAvg = new QueryColumn(measureCol, sqlMeaAggFun);
                            queryColList.add(queryColAvg);
                            QueryColumn[] selectColumns = queryColList.toArray(new QueryColumn[queryColList.size()]);
                            // Display column names are the keys used to read cells from the
                            // returned row.
                            Map<String, QueryColumn> dispColVSQueryColumn = SQLUtil.getDispColVSQueryCol(selectColumns);
                            // This local DB API is chosen by the formula flag and hides the field
                            // passed to the constructor for the rest of this branch.
                            InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measureCol.isFormulaColumn());
                            QueryData queryData = null;
                            if( ! measureCol.isFormulaColumn() && ! isChildTableInvolved ) {
                                // No dimensions, filters, sorting or limits are passed, so the
                                // query should return one total row.
                                queryData = insightDBAPIImpl.getQueryData(selectColumns, null, null, null, null, null, null, dbProp, insightMeta, Boolean.FALSE);
                            } else {
                                // Formula columns and child-table metas take their grand total
                                // from the analytics data, converted into the same QueryData
                                // shape.
                                queryData = getGrandTotalFromAnalyticsData(measureCol, insightMeta.getCriteria(), dbProp);
                            }

                            // there will be only one row for the aggregate insight
                            QueryRowData[] rowDataArr = queryData.getSQLRowData();
                            // A null row array, or any count other than exactly one row, produces
                            // no insight.
                            if(rowDataArr != null && rowDataArr.length == 1) {
                                QueryRowData rowData = rowDataArr[0];
                                Iterator<Map.Entry<String, QueryColumn>> iterator = dispColVSQueryColumn.entrySet().iterator();
                                while(iterator.hasNext()) {
                                    Map.Entry<String, QueryColumn> entry = iterator.next();
                                    String dispCol = entry.getKey();
                                    QueryColumn queryCol = entry.getValue();
                                    CellInfo cellInfo = rowData.getData(dispCol);
                                    String aggValStr = cellInfo.getValue();
                                    // The cell text is parsed against the select column; a null
                                    // result skips narration for that column.
                                    Numeric aggVal = InsightSQLiteUtil.getNumericVal(queryColAvg, aggValStr);
                                    if(aggVal != null) {
                                        InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup((InsightMeasure) queryCol.getInsightCol(), insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
                                        Function measureFunction = measureCol.isFormulaColumn() ? Function.FORMULA : Function.SUM;
                                        Function dateFunction = null;
                                        // The date and non-date split is repeated here because the
                                        // engine branch's variables are out of scope; the display
                                        // dimension rule is the same.
                                        Pair<InsightDimension[], InsightDimension[]> dateAndNonDateDimensions = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensions);
                                        InsightDimension[] dateDimensions = dateAndNonDateDimensions.getFirst();
                                        InsightDimension[] nonDateDimensions = dateAndNonDateDimensions.getSecond();
                                        InsightDimension displayDimension = null;
                                        Pair<String, String> startAndEndDates = null;
                                        if (dateDimensions.length == 1) {
                                            displayDimension = dateDimensions[0];
                                            dateFunction = displayDimension.getFunction();
                                            // On this path the dates come from separate min and
                                            // max queries, and they may stay null.
                                            startAndEndDates = getStartAndEndDates(measureCol, displayDimension, insightDBAPIImpl, dbProp, insightMeta);
                                        } else if (nonDateDimensions.length == 1) {
                                            displayDimension = nonDateDimensions[0];
                                        }
                                        Insight insight = InsightNarrator.getSumInsightNarration(queryCol, displayDimension, aggVal, measureFunction, startAndEndDates, dateFunction, insightGroup, dbProp.getInsightConfiguration());
                                        insights.add(insight);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (NLPException ne) {
            // An NLPException is rethrown as is, so its own error code survives instead of being
            // wrapped again.
            throw ne;
        }
        catch (Exception e) {
            // Every other exception, including runtime ones, becomes INSIGHT_FAILED with the
            // original exception as cause.
            throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
        }
    }
    
    @Override
    public Boolean isThreadSafe() {
        // SumInsight adds no fields of its own, and getInsights keeps its working state in locals
        // and the set it creates.
        return true;
    }

    @Override
    public String getInsightCategoryLabel() {
        // Passed as the category label when each measure's insight group is built.
        return "AGGREGATE_INSIGHT_CATEGORY";
    }

    @Override
    public String getInsightSubCategoryLabel() {
        // Passed as the subcategory label alongside the category label.
        return "GRAND_TOTAL";
    }

    /**
     * Requests the measure from the analytics data provider with an empty dimension array, so the
     * result is one ungrouped total filtered by the converted criteria. It is converted back to
     * QueryData so the caller can read it like the SQL result.
     */
    private QueryData getGrandTotalFromAnalyticsData( InsightMeasure measureCol, InsightCriteria[] criteria, DBProp dbProp ) throws Exception {
        AnalyticsDataProvider razDataProvider = AnalyticsDataProviderFactory.getRAZDataProvider();
        RAZData razData = razDataProvider.getData( new Dimension[0], InsightColumnUtil.getRAZMeasures( new InsightMeasure[] { measureCol }, dbProp.getdBDetails() ), InsightColumnUtil.getRAZCriteria( criteria, dbProp.getdBDetails() ),
                                                    dbProp.getdBDetails(), dbProp.getServiceContext() );
        QueryData queryData = InsightUtil.convertRAZDataToQueryData( new InsightDimension[0], new InsightMeasure[] { measureCol }, criteria, razData );
        return queryData;
    }

    /**
     * Runs getMinValueNth and then getMaxValueNth with n set to 1 on the measure summed per date
     * group, where the grouping functions come from the date column and meta. The date read from
     * the first query becomes the start and the date from the second becomes the end. If either
     * date is null, the whole pair is null and the narration gets no range.
     */
    private Pair<String, String> getStartAndEndDates(InsightMeasure measureCol, InsightDimension dateCol, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp, InsightMeta insightMeta) throws Exception {
        Pair<String, String> startAndEndDates = null;
        QueryFunction[] dateFuns = InsightFinderUtil.getDateGrpFunctions(dateCol, null, dbProp, insightMeta);
        QueryColumn measQryCol = new QueryColumn(measureCol, InsightFinderUtil.getAggMeasureFunction(measureCol, QueryFunction.SUM));
        QueryColumn dateQryCol = new QueryColumn(dateCol, dateFuns);
        QueryData minQueryData = insightDBAPIImpl.getMinValueNth(measQryCol, dateQryCol, false, 1, dbProp, insightMeta, Boolean.FALSE);
        String startDate = getDate(minQueryData, dateQryCol);
        QueryData maxQueryData = insightDBAPIImpl.getMaxValueNth(measQryCol, dateQryCol, false, 1, dbProp, insightMeta, Boolean.FALSE);
        String enDate = getDate(maxQueryData, dateQryCol);
        if(startDate != null && enDate != null) {
            startAndEndDates = new Pair<>(startDate, enDate);
        }
        return startAndEndDates;
    }

    /**
     * Returns null when the data is null or does not hold exactly one row; otherwise it reads the
     * cell stored under the date column's DB alias name.
     */
    private String getDate(QueryData dateData, QueryColumn dateQueryColumn) {
        String date = null;
        if(dateData != null) {
            QueryRowData[] dateRowData = dateData.getSQLRowData();
            if(dateRowData != null && dateRowData.length == 1) {
                date = dateRowData[0].getData(dateQueryColumn.getDBAliasColName()).getValue();
            }
        }
        return date;
    }

    @Override
    public String getDescriptiveNameForLog() {
        // Fixed name that identifies this finder in log output.
        return "AGGREGATE_SUM";
    }
}
