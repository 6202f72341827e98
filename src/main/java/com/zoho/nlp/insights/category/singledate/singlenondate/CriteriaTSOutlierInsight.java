/*
 * Finds unusual dates in a measure's time series separately for each value of one non-date
 * dimension, and turns them into narrated outlier insights. The public getInsights call walks
 * every measure of the meta, keeps those that validate accepts, and picks one date column and one
 * non-date column. A boolean user property then chooses one of two routes: a computation engine
 * that returns outliers per category, or database queries. The database route first finds the
 * non-date values with the most date rows, then fetches each value's series on its own pooled
 * thread, runs it through an outlier API and keeps at most two lower and two upper outliers.
 * Results are gathered into one list owned by the calling thread, and failures surface as an
 * NLPException.
 */
package com.zoho.nlp.insights.category.singledate.singlenondate;

import com.zoho.nlp.computationengine.CategoryOutlierParams;
import com.zoho.nlp.computationengine.CategoryOutliers;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.Outliers;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.CellInfo;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.FilterColumn;
import com.zoho.nlp.insights.db.FilterType;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.CriteriaTSOutlierInsightConfig;
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.insights.timeseries.InsightOutlierAPI;
import com.zoho.nlp.insights.timeseries.InsightTimeSeriesAPIFactory;
import com.zoho.nlp.insights.timeseries.Outlier;
import com.zoho.nlp.insights.timeseries.TimeSeriesUtil;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Logger;

/**
 * Insight finder for outliers in a time series split by criteria value; the category, sub-category
 * and log labels at the end of the class name its output.
 */
public class CriteriaTSOutlierInsight extends InsightFinder {

    /**
     * Row cap for each per-value series query; because those rows are sorted by raw date
     * descending, the cap keeps the latest 1000 date points, not the earliest.
     */
    private static final Integer DATE_POINT_LIMIT = 1000;

    /**
     * Delegates to the base finder with no insight configuration argument; whatever the base class
     * leaves in insightConfiguration decides whether target column indexes apply.
     */
    public CriteriaTSOutlierInsight(InsightMeta insightMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp)
    {
        super(insightMeta, insightDBAPIImpl, dbProp);
    }

    /**
     * Variant taking an InsightConfiguration; when it is a CriteriaTSOutlierInsightConfig,
     * getInsights can take a replacement meta and fixed date and non-date column indexes from it.
     */
    public CriteriaTSOutlierInsight(InsightMeta insightMeta, InsightConfiguration insightConfiguration, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp)
    {
        super(insightMeta, insightConfiguration, insightDBAPIImpl, dbProp);
    }

    /**
     * Starts from insightPCMeta inherited from the base finder and the stored configuration, then
     * converts the collected list to an array; an empty array means no measure qualified or no
     * value had an outlier.
     */
    @Override
    public Insight[] getInsights() throws NLPException
    {
        List<Insight> insights = new ArrayList<>();
        InsightMeta insightParentMeta = insightPCMeta;
        getInsights(insightParentMeta, insightConfiguration, insights);
        return insights.toArray(new Insight[insights.size()]);
    }

    /**
     * Fills the given list in place rather than returning one, one pass per measure; a blacklisted
     * meta yields no insights at all, and any failure other than NLPException is wrapped as
     * INSIGHT_FAILED.
     */
    private void getInsights(InsightMeta insightMeta, InsightConfiguration insightConfiguration, List<Insight> insights) throws NLPException
    {
        if(insightMeta.isMetaBlackListed())
            return;
        Integer targetDateColIndex = null;
        Integer targetNonDateColIndex = null;
        // A matching configuration replaces the meta only when it carries one, but its target
        // indexes are always copied, and either index may be null, meaning choose automatically.
        if(insightConfiguration!=null && insightConfiguration instanceof CriteriaTSOutlierInsightConfig)
        {
            CriteriaTSOutlierInsightConfig criteriaTSOutlierInsightConfig=(CriteriaTSOutlierInsightConfig)insightConfiguration;
            if(criteriaTSOutlierInsightConfig.getInsightMeta()!=null)
            {
                insightMeta=criteriaTSOutlierInsightConfig.getInsightMeta();
            }
            targetDateColIndex=criteriaTSOutlierInsightConfig.getTargetDateColIndex();
            targetNonDateColIndex=criteriaTSOutlierInsightConfig.getTargetNonDateColIndex();
        }

        // Measures and dimensions are read after the possible meta swap, so they come from the
        // configuration's meta when it provided one.
        InsightMeasure[] measureCols = insightMeta.getMeasures();
        InsightDimension[] dimensionCols = insightMeta.getDimensions();
        for (int i = 0; i < measureCols.length; i++) {
            InsightMeasure measureCol = measureCols[i];
            // validate guarantees at least one date and one non-date dimension, which is what
            // makes dateCols[0] below safe to read.
            if(validate(measureCol, dimensionCols))
            {

                Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
                InsightDimension[] dateCols = dimIndeces.getFirst();
                InsightDimension[] nonDateCols = dimIndeces.getSecond();
                InsightDimension dateCol=null;
                InsightDimension nonDateCol=null;
                // A target index addresses the full dimensionCols array, not the date-only or
                // non-date-only arrays, so it must point at a dimension of the right kind; its
                // kind is not checked here.
                if(targetDateColIndex!=null)
                {
                    dateCol=dimensionCols[targetDateColIndex];
                }
                else
                {
                    dateCol=dateCols[0];
                }
                if(targetNonDateColIndex!=null)
                {
                    nonDateCol=dimensionCols[targetNonDateColIndex];
                }
                else
                {
                    // Without a target, the non-date column is whatever
                    // InsightColumnUtil.getBestColumn picks from the non-date dimensions using the
                    // database details.
                    nonDateCol = (InsightDimension) InsightColumnUtil.getBestColumn(nonDateCols, dbProp.getdBDetails());
                }
                // With this property on (default false) the engine finds the categories itself, so
                // no value list is queried and null is passed for it.
                if(NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false)) {
                    try
                    {
                        // Any exception from the engine route that is not an NLPException is
                        // rewrapped as INSIGHT_FAILED, so callers see one exception type.
                        handleCriteriaTSOutliersMultiThread(measureCol,dateCol,nonDateCol,null,insights,dbProp,insightMeta);
                    }
                    catch (NLPException ne)
                    {
                        throw ne;
                    }
                    catch (Exception ex)
                    {
                        NLPException nlpException=new NLPException(InsightExceptions.INSIGHT_FAILED,ex);
                        throw nlpException;
                    }
                }
                else
                {
                    Function measureFunction = measureCol.getFunction();
                    QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(measureFunction);
                    InsightFinderUtil.getAggMeasureFunction(measureCol,sqlMeaFun);
                    // The set removes duplicate values from the top-values query; its iteration
                    // order, not the query's count order, decides the order of the value array
                    // built from it.
                    Set<String> nonDateValues=new HashSet<>();
                    //select region, count(order_date)
                    //from sales_rows group by region order by count(order_date) desc
                    QueryColumn nonDateQueryColumn =new QueryColumn(nonDateCol,QueryFunction.ACTUAL);
                    // Counting the date column per non-date value ranks values by how many dated
                    // rows they have; the sort argument 2 below refers to this second select
                    // column, matching the ORDER BY in the comment above.
                    QueryColumn timePoints=new QueryColumn(dateCol,QueryFunction.COUNT);

                    List<QueryColumn> selColumns = new ArrayList<>();
                    selColumns.add(nonDateQueryColumn);
                    selColumns.add(timePoints);

                    List<QueryColumn> groupByCols = new ArrayList<>();
                    groupByCols.add(nonDateQueryColumn);

                    //where region is not null
                    List<FilterColumn> whereFilters = new ArrayList<>();
                    // Excluding nulls keeps a null from becoming one of the values later used in
                    // the per-value EQUAL filters.
                    FilterColumn<String> criteriaNotNull= new FilterColumn<>(nonDateCol,FilterType.NOT_NULL, QueryFunction.ACTUAL);
                    whereFilters.add(criteriaNotNull);

                    //limit
                    Integer criteriaLimit = SingleDateSIngleDimensionCategoryHelper.MAX_CRITERIA_LIMIT;
                    try
                    {
                        // Passes false, while the per-value queries pass the measure's formula
                        // flag; this query selects no measure column.
                        InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(false);
                        QueryData queryData = insightDBAPIImpl.getQueryData(selColumns.toArray(new QueryColumn[selColumns.size()]),
                                groupByCols.toArray(new QueryColumn[groupByCols.size()]),
                                2, Sort.DESCENDING,
                                whereFilters.toArray(new FilterColumn[whereFilters.size()]),
                                null,
                                criteriaLimit,dbProp,insightMeta, Boolean.FALSE);
                        // A null row array is treated like an empty result and leaves the set
                        // empty.
                        QueryRowData[] queryRowData = queryData.getSQLRowData();
                        if (queryRowData != null)
                        {
                            for (QueryRowData row : queryRowData)
                            {
                                CellInfo cellInfo = row.getData(nonDateQueryColumn.getDBAliasColName());
                                nonDateValues.add(cellInfo.getValue());
                            }
                        }
                        // With no values nothing more is queried; this also keeps the thread pool,
                        // which is sized by the value count, from being created with zero threads,
                        // which Executors rejects.
                        if(nonDateValues.size()>0)
                        {
                            handleCriteriaTSOutliersMultiThread(measureCol, dateCol, nonDateCol, nonDateValues.toArray(new String[nonDateValues.size()]), insights, dbProp,insightMeta);
                        }
                    }
                    catch (NLPException ne){
                        throw ne;
                    }
                    catch (Exception ex) {
                        NLPException nlpException=new NLPException(InsightExceptions.INSIGHT_FAILED,ex);
                        throw nlpException;
                    }
                }
            }
        }
    }

    /**
     * Decides whether a measure can be analysed against the given dimensions; it reads only the
     * measure's function, its window flag and the date/non-date split, and runs no query.
     */
    public boolean validate(InsightMeasure measureCol, InsightDimension[] dimensionCols) {
        Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
        InsightDimension[] dateColIndeces = dimIndeces.getFirst();
        InsightDimension[] nonDateColIndeces = dimIndeces.getSecond();

        QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
        QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);

        // Accepts the measure only when its grouped aggregate resolves to SUM, COUNT,
        // DISTINCT_COUNT or FORMULA; a null or any other aggregate rejects it.
        boolean testMesure =(grpMeaFun !=null && (grpMeaFun == QueryFunction.SUM
                || grpMeaFun == QueryFunction.COUNT
                || grpMeaFun == QueryFunction.DISTINCT_COUNT
                || grpMeaFun == QueryFunction.FORMULA ));

        boolean window = InsightFinderUtil.isWindowPresent(measureCol);
        // Window measures are rejected outright, and both dimension kinds must be present: a
        // measure with one date and one region dimension passes, while the same measure with only
        // date dimensions does not.
        return (!window && dateColIndeces.length >0 && nonDateColIndeces.length >0 && testMesure);
    }

    @Override
    public Boolean isThreadSafe() {
        return Boolean.TRUE;
    }

    /**
     * Sequential form of the per-value work: for each value it runs one filtered query, rebuilds
     * the series oldest first and adds an insight when outliers are found. Unlike the pooled
     * method, the measure here is always summed.
     */
    private void handleCriteriaTSOutliers(InsightMeasure measureCol, InsightDimension dateCol,
                                                InsightDimension nonDateCol, String[] nonDateValues,
                                                List<Insight> insights, DBProp dbProp, InsightMeta insightMeta, Language lang, String countryCode) throws NLPException {
        try {
            // per criteria value: sum of the measure grouped by the raw date, latest date points first
            QueryColumn measQueryColumn = new QueryColumn(measureCol,QueryFunction.SUM);

            // The date grouping functions set the grain of each point's label, and the first one
            // also names the period in the narration.
            QueryFunction[] dateFunctions = InsightFinderUtil.getDateGrpFunctions(dateCol,null,dbProp,insightMeta);
            QueryColumn rawDateQueryColumn = new QueryColumn(dateCol,QueryFunction.ACTUAL);
            QueryColumn dateQueryColumn = new QueryColumn(dateCol,dateFunctions);

            QueryColumn[] selectColumns={measQueryColumn, dateQueryColumn, rawDateQueryColumn};
            // Grouping by the raw date gives one row per distinct date, while the grained date
            // column supplies the label stored for that point.
            QueryColumn[] groupByColumns={rawDateQueryColumn};
            for(String filterValue : nonDateValues)
            {
                FilterColumn<String> filterColumn = new FilterColumn<>(nonDateCol, FilterType.EQUAL, QueryFunction.ACTUAL);
                filterColumn.addFilterData(filterValue);
                List<FilterColumn> whereFilterColumns = new ArrayList<>();
                whereFilterColumns.add(filterColumn);

                InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measureCol.isFormulaColumn());

                // Sort argument 3 is the raw date column, so DESCENDING plus the limit returns the
                // latest dates first.
                QueryData queryData = insightDBAPIImpl.getQueryData(selectColumns,groupByColumns, 3,
                        Sort.DESCENDING,
                        whereFilterColumns.toArray(new FilterColumn[whereFilterColumns.size()]),
                        null,DATE_POINT_LIMIT,
                        dbProp,insightMeta,Boolean.FALSE);
                QueryRowData[] qr = queryData.getSQLRowData();
                ArrayList<String> timeSeriesVals = new ArrayList<>();
                ArrayList<String> dateVals = new ArrayList<>();
                // Walks the rows backwards to put the series in ascending date order: rows Mar,
                // Feb, Jan become Jan, Feb, Mar. A row with a null date or measure is skipped, and
                // both lists grow together so index k in one matches index k in the other.
                for (int i = qr.length-1; i >=0; i--) {
                    QueryRowData queryRowData = qr[i];
                    String dateCellInfo = queryRowData.getData(dateQueryColumn.getDBAliasColName()).getValue();
                    String measCellInfo = queryRowData.getData(measQueryColumn.getDBAliasColName()).getValue();
                    if(dateCellInfo!=null && measCellInfo!=null)
                    {
                        dateVals.add(dateCellInfo);
                        timeSeriesVals.add(measCellInfo);
                    }
                }
                // At least five points are needed; with four or fewer no outlier search is made
                // and the value produces nothing.
                if(timeSeriesVals.size()>4)
                {
                    // Lower and upper anomalies are requested separately, and each list is cut to
                    // its top two by selectAnomalies.
                    InsightOutlierAPI insightOutlierAPI = InsightTimeSeriesAPIFactory.getInsightOutlierAPI(0.1,dbProp.getServiceContext());
                    Outlier[] loweOutliers = selectAnomalies(insightOutlierAPI.getLowerAnomalies(timeSeriesVals), dateVals);
                    Outlier[] upperOutliers = selectAnomalies(insightOutlierAPI.getUpperAnomalies(timeSeriesVals), dateVals);
                    // An insight is made when either side has an outlier, so a value with only
                    // upper outliers still yields one insight carrying an empty lower array.
                    if(loweOutliers.length>0 || upperOutliers.length>0)
                    {
                        InsightGroup insightGroup=new InsightsNarrationEngine().getCriteriaInsightGroup(filterValue,
                                measureCol,nonDateCol,insightMeta,getInsightCategoryLabel(),
                                getInsightSubCategoryLabel(),dbProp);
                        Insight outlierInsight = InsightNarrator.getOutlierInsight(measureCol,InsightFinderUtil.getFunction(dateFunctions[0]),loweOutliers, upperOutliers, insightGroup, dbProp.getInsightConfiguration());
                        insights.add(outlierInsight);
                    }

                }
            }
        }
        catch (NLPException ne) {
            throw ne;
        }
        catch (Exception e) {
            throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
        }
    }

    /**
     * Turns anomaly entries keyed by series position into Outlier objects, mapping each key back
     * to its date label through dateValues, so keys must be valid indexes into that list. Each
     * entry's map supplies DeviationPercentage, ContextualSignificance, Expected, Actual and
     * Difference, and any missing one becomes null. The outliers are sorted with the deviation
     * comparator and only the first two are returned: five anomalies give two, one gives one, none
     * give an empty array.
     */
    private Outlier[] selectAnomalies(Map<Integer, Map<String, Double>> anomalies, List<String> dateValues) {

        List<Outlier> selectedAnomalies = new ArrayList<>();
        List<Outlier> outliers = new ArrayList<>();
        for (Map.Entry<Integer, Map<String, Double>> entry : anomalies.entrySet()) {
            Integer key = entry.getKey();
            Map<String, Double> value = entry.getValue();
            Double dp = value.get("DeviationPercentage");
            Double cs = value.get("ContextualSignificance");
            Double expected = value.get("Expected");
            Double actual = value.get("Actual");
            Double difference = value.get("Difference");
            Outlier outlier = new Outlier(dateValues.get(key), expected, actual, difference, dp, cs,dbProp.getInsightConfiguration());
            outliers.add(outlier);
        }
        Comparator<Outlier> deviationComparator = TimeSeriesUtil.getDeviationComparator();
        Collections.sort(outliers, deviationComparator);
        if (outliers.size() > 0) {
            selectedAnomalies.add(outliers.get(0));
            if(outliers.size()>1)
            {
                selectedAnomalies.add(outliers.get(1));
            }
        }
        return selectedAnomalies.toArray(new Outlier[selectedAnomalies.size()]);
    }

    /**
     * Same per-value outlier search as the sequential method, but handed to the computation engine
     * or spread across a thread pool. The insights list is appended to only on the calling thread
     * after all tasks finish, so workers never touch it.
     */
    private void handleCriteriaTSOutliersMultiThread(InsightMeasure measureCol, InsightDimension dateCol,
                                           InsightDimension nonDateCol, String[] nonDateValues,
                                           List<Insight> insights, DBProp dbProp, InsightMeta insightMeta) throws NLPException
    {
        try
        {
            // per criteria value: aggregated measure grouped by the raw date, latest date points first
            QueryColumn measQueryColumn = new QueryColumn(measureCol,InsightFinderUtil.getAggMeasureFunction(measureCol,QueryFunction.SUM));
            QueryFunction[] dateFunctions = InsightFinderUtil.getDateGrpFunctions(dateCol,null,dbProp,insightMeta);
            QueryColumn rawDateQueryColumn = new QueryColumn(dateCol,QueryFunction.ACTUAL);
            QueryColumn dateQueryColumn = new QueryColumn(dateCol,dateFunctions);
            InsightsOverallConfiguration insightConfiguration = dbProp.getInsightConfiguration();
            // On the engine branch nonDateValues is never read, which is why getInsights can pass
            // null for it.
            if(NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false)) {
                ComputationEngine computationEngine = insightConfiguration.getComputationEngine();
                ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
                ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
                ComputationDimension computationDimension1 = ComputationEngineConversion.convertInsightDimToComputationDim(nonDateCol);
                // The meta's criteria are converted and passed together with the measure, the date
                // dimension and the non-date dimension in one parameter object.
                ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
                CategoryOutlierParams categoryOutlierParams = new CategoryOutlierParams(computationMeasure,
                        computationDimension, computationDimension1, computationCriterias, insightConfiguration.getcNEngineConfiguration());
                CategoryOutliers categoryOutliers = computationEngine.getOutlier(categoryOutlierParams);
                Map<String, Outliers> categoryOutliersMap = categoryOutliers.getCategoryOutliersZlabsMap();
                // Categories are taken from the map obtained with argument 5, while each
                // category's outliers are read from the map obtained without it; the same
                // two-per-side selection then applies.
                Map<String, Outliers> categoryOutliersMap1 = categoryOutliers.getCategoryOutliersZlabsMap(5);

                for (String val : categoryOutliersMap1.keySet()) {
                    Outliers outliers = categoryOutliersMap.get(val);
                    // Uses the overload keyed by date labels, because engine results carry no
                    // series positions.
                    Outlier[] loweOutliers = selectAnomalies(outliers.getLowerAnomalies());
                    Outlier[] upperOutliers = selectAnomalies(outliers.getUpperAnomalies());

                    if (loweOutliers.length > 0 || upperOutliers.length > 0) {
                        InsightGroup insightGroup = new InsightsNarrationEngine().getCriteriaInsightGroup(val,
                                (InsightMeasure) measQueryColumn.getInsightCol(), nonDateCol, insightMeta, getInsightCategoryLabel(),
                                getInsightSubCategoryLabel(), dbProp);
                        Insight outlierInsight = InsightNarrator.getOutlierInsight(measureCol, InsightFinderUtil.getFunction(dateFunctions[0]), loweOutliers, upperOutliers, insightGroup, dbProp.getInsightConfiguration());
                        insights.add(outlierInsight);
                    }
                }

            }
            else
            {
                InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measureCol.isFormulaColumn());
                // One task per value, all sharing the same DB API instance and query column
                // objects; only the filter value differs.
                ArrayList taskList = new ArrayList();
                List taskResults = null;
                for (String filterValue : nonDateValues) {

                    Callable callable = new CTSOCallable(insightDBAPIImpl, measQueryColumn, dateQueryColumn, rawDateQueryColumn, nonDateCol, filterValue, DATE_POINT_LIMIT,
                            dbProp, insightMeta);
                    taskList.add(callable);
                }
                ExecutorService executor = null;

                try {
                    // One thread per value lets every value's query run at once; invokeAll waits
                    // until every task has finished or thrown, and the finally block shuts the
                    // pool down on both paths.
                    executor = Executors.newFixedThreadPool(nonDateValues.length);
                    taskResults = executor.invokeAll(taskList);
                } catch (Exception e) {
                    if (e instanceof NLPException) {
                        throw e;
                    }
                    throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
                } finally {
                    if (executor != null) {
                        executor.shutdown();
                    }
                }
                // Futures come back in task order, so insights follow the order of nonDateValues,
                // and a null result (too few points or no outliers) adds nothing. If a task threw,
                // future.get throws ExecutionException, which the outer catch wraps as
                // INSIGHT_FAILED; insights from earlier futures stay in the list, and later
                // futures are not read.
                if (taskResults != null) {
                    for (Object taskResult : taskResults) {
                        if (taskResult != null) {
                            Future future = (Future) taskResult;
                            if (future != null) {
                                Insight outlierInsight = (Insight) future.get();
                                if (outlierInsight != null) {
                                    insights.add(outlierInsight);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (NLPException ne)
        {
            throw ne;
        }
        catch (Exception e)
        {
            throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
        }
    }

    /**
     * Overload for engine results, whose keys are already date labels, so no index lookup is
     * needed; otherwise it builds, sorts and keeps at most two outliers exactly like the
     * index-keyed version.
     */
    private Outlier[] selectAnomalies(Map<String, Map<String, Double>> anomalies) {

        List<Outlier> selectedAnomalies = new ArrayList<>();
        List<Outlier> outliers = new ArrayList<>();
        for (Map.Entry<String, Map<String, Double>> entry : anomalies.entrySet()) {
            String key = entry.getKey();
            Map<String, Double> value = entry.getValue();
            Double dp = value.get("DeviationPercentage");
            Double cs = value.get("ContextualSignificance");
            Double expected = value.get("Expected");
            Double actual = value.get("Actual");
            Double difference = value.get("Difference");
            Outlier outlier = new Outlier(key, expected, actual, difference, dp, cs,dbProp.getInsightConfiguration());
            outliers.add(outlier);
        }
        Comparator<Outlier> deviationComparator = TimeSeriesUtil.getDeviationComparator();
        Collections.sort(outliers, deviationComparator);
        if (outliers.size() > 0) {
            selectedAnomalies.add(outliers.get(0));
            if(outliers.size()>1)
            {
                selectedAnomalies.add(outliers.get(1));
            }
        }
        return selectedAnomalies.toArray(new Outlier[selectedAnomalies.size()]);
    }

    /**
     * Runs one non-date value's query and outlier search on a pool thread and returns its Insight,
     * or null when there is none. As an inner class it calls the enclosing finder's
     * selectAnomalies and label methods.
     */
    private class CTSOCallable implements Callable {
        private Logger logger = null;
        private String specificWorkSpace;
        private Language lang;
        private String countryCode;
        private InsightDBAPIInterface insightDBAPIImpl;
        private QueryColumn measQueryColumn;
        private QueryColumn dateQueryColumn;
        private QueryColumn rawDateQueryColumn;
        private InsightDimension nonDateCol;
        private String filterValue;
        private Integer dataPointLimit;
        private DBProp dbProp;
        private InsightMeta insightMeta;
        /**
         * Takes the shared DB API and the query columns the caller prepared once, plus the single
         * value this task filters on.
         */
        public CTSOCallable(InsightDBAPIInterface insightDBAPIImpl, QueryColumn measQueryColumn, QueryColumn dateQueryColumn, QueryColumn rawDateQueryColumn,
                            InsightDimension nonDateCol, String filterValue, Integer dataPointLimit, DBProp dbProp, InsightMeta insightMeta) {
            this.insightDBAPIImpl = insightDBAPIImpl;
            this.measQueryColumn = measQueryColumn;
            this.dateQueryColumn = dateQueryColumn;
            this.rawDateQueryColumn = rawDateQueryColumn;
            this.nonDateCol = nonDateCol;
            this.filterValue = filterValue;
            this.dataPointLimit = dataPointLimit;
            this.dbProp = dbProp;
            this.insightMeta = insightMeta;
            logger = Logger.getLogger(CTSOCallable.class.getName());
        }

        /**
         * Builds a fresh EQUAL filter for this value, so tasks share no filter state. It then
         * follows the sequential method's steps: fetch the latest dataPointLimit dates, rebuild
         * the series oldest first, skip null cells, and search for outliers only when more than
         * four points remain.
         */
        @Override
        public Object call() throws Exception {
            QueryColumn[] selectColumns = {measQueryColumn, dateQueryColumn, rawDateQueryColumn};
            QueryColumn[] groupByColumns = {rawDateQueryColumn};
            FilterColumn<String> filterColumn = new FilterColumn<>(nonDateCol, FilterType.EQUAL, QueryFunction.ACTUAL);
            filterColumn.addFilterData(filterValue);
            List<FilterColumn> whereFilterColumns = new ArrayList<>();
            whereFilterColumns.add(filterColumn);
            QueryData queryData = insightDBAPIImpl.getQueryData(selectColumns, groupByColumns, 3,
                Sort.DESCENDING,
                whereFilterColumns.toArray(new FilterColumn[whereFilterColumns.size()]),
                null, dataPointLimit,
                dbProp, insightMeta, Boolean.FALSE);
            QueryRowData[] qr = queryData.getSQLRowData();
            ArrayList<String> timeSeriesVals = new ArrayList<>();
            ArrayList<String> dateVals = new ArrayList<>();
            // The reverse walk restores ascending date order; dateVals and timeSeriesVals stay
            // index-aligned because each row is added to both or to neither.
            for(int i=qr.length-1; i >=0; i--) {
                QueryRowData queryRowData = qr[i];
                String dateCellInfo = queryRowData.getData(dateQueryColumn.getDBAliasColName()).getValue();
                String measCellInfo = queryRowData.getData(measQueryColumn.getDBAliasColName()).getValue();
                if(dateCellInfo!=null && measCellInfo!=null) {
                    dateVals.add(dateCellInfo);
                    timeSeriesVals.add(measCellInfo);
                }
            }
            if(timeSeriesVals.size()>4) {
                InsightOutlierAPI insightOutlierAPI = InsightTimeSeriesAPIFactory.getInsightOutlierAPI(0.1, dbProp.getServiceContext());
                Outlier[] loweOutliers = selectAnomalies(insightOutlierAPI.getLowerAnomalies(timeSeriesVals), dateVals);
                Outlier[] upperOutliers = selectAnomalies(insightOutlierAPI.getUpperAnomalies(timeSeriesVals), dateVals);
                // Date grouping functions are recomputed from the date column held by
                // dateQueryColumn, since the task is not given the array the caller built; the
                // first entry sets the period wording.
                QueryFunction[] dateFunctions = InsightFinderUtil.getDateGrpFunctions((InsightDimension) dateQueryColumn.getInsightCol(),null,dbProp,insightMeta);
                if (loweOutliers.length > 0 || upperOutliers.length > 0) {
                    InsightGroup insightGroup = new InsightsNarrationEngine().getCriteriaInsightGroup(filterValue,
                            (InsightMeasure) measQueryColumn.getInsightCol(),
                            nonDateCol, insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
                    Insight outlierInsight = InsightNarrator.getOutlierInsight((InsightMeasure) measQueryColumn.getInsightCol(),
                            InsightFinderUtil.getFunction(dateFunctions[0]), loweOutliers, upperOutliers, insightGroup,
                            dbProp.getInsightConfiguration());
                    return outlierInsight;
                }
            }
            // Null means no insight for this value, and the caller skips it.
            return null;
        }
    }

    /**
     * Category and sub-category labels are passed to every InsightGroup this finder builds, on
     * both the engine and the database routes.
     */
    @Override
    public String getInsightCategoryLabel()
    {
        return "CRITERIA_INSIGHT_CATEGORY";
    }

    @Override
    public String getInsightSubCategoryLabel()
    {
        return "OUTLIER";
    }

    @Override
    public String getDescriptiveNameForLog()
    {
        return "OUTLIER_FOR_CRITERIA";
    }

}
