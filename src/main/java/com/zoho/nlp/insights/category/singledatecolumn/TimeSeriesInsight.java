/*
 * Builds trend, seasonality and forecast insights for each measure of an insight meta that is
 * grouped by exactly one date dimension. The private getInsights walks the measures and lets
 * validate screen each one. When the ZIA_INSIGHTS_CE_ENGINE_ENABLE user property is true it asks a
 * ComputationEngine for the three results; otherwise it queries the aggregated series itself and
 * passes parallel date and value lists to a forecast API from InsightTimeSeriesAPIFactory. Each
 * result is narrated through InsightsNarrationEngine and InsightNarrator into one shared list,
 * which the public getInsights returns as an array.
 */
package com.zoho.nlp.insights.category.singledatecolumn;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.Seasonality;
import com.zoho.nlp.computationengine.Trend;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.TrendConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.SeasonalityParams;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightConstants;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.TimeSeriesInsightConfig;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.insights.timeseries.ForecastResult;
import com.zoho.nlp.insights.timeseries.InsightForecastAPI;
import com.zoho.nlp.insights.timeseries.InsightForecastMeta;
import com.zoho.nlp.insights.timeseries.InsightTimeSeriesAPIFactory;
import com.zoho.nlp.insights.timeseries.TimeSeriesUtil;
import com.zoho.nlp.insights.trend.TrendType;
import com.zoho.nlp.insights.timeseries.ZLabsForecastAPI;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads insightPCMeta, insightConfiguration, insightDBAPIImpl and dbProp from InsightFinder; the
 * constructors only pass them up to it.
 */
public class TimeSeriesInsight extends InsightFinder {

    private static final Logger LOGGER = Logger.getLogger(TimeSeriesInsight.class.getName());

    /**
     * Row cap given to every getQueryData call below. The rows are sorted descending before the
     * cap applies, so at most 1000 series points are read back and passed on to the forecast API.
     */
    private static final Integer DATE_POINT_LIMIT = 1000;
    /**
     * Point count handed to the forecast API factory for the trend, seasonality and forecast
     * calls; useDefaultAPI asks with 0 instead because it only checks which implementation comes
     * back.
     */
    private static final int FORECAST_POINTS = 3;

    public TimeSeriesInsight(InsightMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
        super(insightPCMeta, insightDBAPIImpl, dbProp);
    }

    /**
     * With a TimeSeriesInsightConfig as configuration, getInsights can swap in that config's meta
     * and force the date column by its index.
     */
    public TimeSeriesInsight(InsightMeta insightPCMeta, InsightConfiguration insightConfiguration,InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
        super(insightPCMeta, insightConfiguration,insightDBAPIImpl, dbProp);
    }

    /**
     * Returns true only for a single measure whose series can be trended over time: exactly one
     * date dimension, no window function other than NORMAL, a non-seasonal date function, a
     * non-percent datatype and one of five accepted aggregates. Only measureCols[0] is read;
     * getInsights always passes a one-element array, and an empty array would throw
     * ArrayIndexOutOfBoundsException.
     */
    public boolean validate(InsightMeasure[] measureCols, InsightDimension[] dimensionCols) {

        // The first element of the pair holds the date dimensions; the non-date ones are ignored
        // here.
        Pair<InsightDimension[], InsightDimension[]> dimensionCategory = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);

        InsightDimension[] dateColIndeces = dimensionCategory.getFirst();

        // Zero date dimensions or two or more of them fall through to false, so a two-date-column
        // chart never reaches the forecast code.
        if (dateColIndeces.length == 1) {
            InsightMeasure measureCol = measureCols[0];

            // The measure's own function is mapped to a SQL function, then to the aggregate it
            // takes when rows are grouped. A null aggregate fails the check at the return.
            QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
            QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);

            // A measure without a window function counts the same as one with type NORMAL.
            WindowFunction wf = (measureCol.getWindowFunction() != null) ? measureCol.getWindowFunction().getWindowFunctionType() : null;

            boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL);
            // A seasonal date function on the date column is refused, because
            // isSeasonalDateFunction marks it as such; only non-seasonal date groupings are
            // trended here.
            boolean notSeasonal = !InsightFinderUtil.isSeasonalDateFunction(dateColIndeces[0].getFunction());
            boolean notPercent = measureCol.getScalarDatatype() != Datatype.PERCENT;
            // For example, a SUM measure on a plain date column with no window function passes,
            // while a SUM measure of PERCENT datatype fails on notPercent even though its
            // aggregate is accepted.
            return notPercent && noWindow && notSeasonal && grpMeaFun != null &&
                    (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.COUNT || grpMeaFun == QueryFunction.DISTINCT_COUNT || grpMeaFun == QueryFunction.FORMULA || grpMeaFun == QueryFunction.AVG);
        }

        return false;
    }

    /**
     * Starts from insightPCMeta and the inherited configuration. The private overload may replace
     * the meta. Returns an empty array when the meta is blacklisted or no measure yields a result.
     */
    @Override
    public Insight[] getInsights() throws NLPException {
        List<Insight> insights = new ArrayList<>();
        InsightMeta insightParentMeta = insightPCMeta;
        getInsights(insightParentMeta,insightConfiguration, insights);
        return insights.toArray(new Insight[insights.size()]);
    }

    /**
     * Appends to insights in place, in the order trend, seasonality, forecast for each measure. An
     * exception on any measure leaves this method, so the public caller returns nothing for the
     * earlier measures either.
     */
    private void getInsights(InsightMeta insightMeta,InsightConfiguration insightConfiguration, List<Insight> insights) throws NLPException {
        Integer targetDateColIndex = null;
        // Only a TimeSeriesInsightConfig changes anything. Any other configuration, or null, keeps
        // the passed meta and leaves targetDateColIndex null.
        if(insightConfiguration !=null && insightConfiguration instanceof TimeSeriesInsightConfig){
            TimeSeriesInsightConfig timeSeriesInsightConfig=(TimeSeriesInsightConfig) insightConfiguration;
            if(timeSeriesInsightConfig.getInsightMeta()!=null){
                // The replacement meta supplies the measures, dimensions, criteria and blacklist
                // flag used from here on, and it is also passed to every query.
                insightMeta=timeSeriesInsightConfig.getInsightMeta();
            }
            targetDateColIndex=timeSeriesInsightConfig.getTargetDateColIndex();
        }
        // A blacklisted meta produces no insights and no queries.
        if (!insightMeta.isMetaBlackListed()) {
            InsightMeasure[] measureCols = insightMeta.getMeasures();
            InsightDimension[] dimensionCols = insightMeta.getDimensions();
            for (InsightMeasure measure : measureCols) {
                // Each measure is checked against every dimension of the meta, so one unsuitable
                // measure is skipped while the others still run.
                if (validate(new InsightMeasure[]{measure}, dimensionCols)) {
                    try {
                        InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getFirst();
                        // validate has just confirmed exactly one date dimension, so index 0
                        // exists.
                        InsightDimension dateCol = dateCols[0];
                        if(targetDateColIndex!=null){
                            // The forced index counts all dimensions, date or not, and the chosen
                            // column is not re-validated. An index outside the array throws and is
                            // wrapped below as INSIGHT_FAILED.
                            dateCol=dimensionCols[targetDateColIndex];
                        }

                        // An average measure is averaged, every other one summed. validate has
                        // already limited the aggregate to SUM, COUNT, DISTINCT_COUNT, FORMULA or
                        // AVG.
                        QueryColumn measQueryColumn = new QueryColumn(measure, InsightFinderUtil.getAggMeasureFunction(measure, InsightFinderUtil.getSQLFunction(measure.getFunction()) == QueryFunction.AVG ? QueryFunction.AVG : QueryFunction.SUM));
                        // Date grouping functions for dateCol; they are used only when
                        // useDefaultAPI is false, otherwise the raw date value is queried.
                        QueryFunction[] dateFuns = InsightFinderUtil.getDateGrpFunctions(dateCol, null, dbProp, insightMeta);
                        boolean useDefaultAPI = useDefaultAPI();
                        InsightsOverallConfiguration insightOverallConfiguration=dbProp.getInsightConfiguration();
                        // The property is read again before each of the three sections below, so
                        // each section picks the engine or the query path from its own read.
                        if(NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false))
                        {
                            // computation engine path
                            ComputationEngine computationEngine =insightOverallConfiguration.getComputationEngine();
                            // Measure, date dimension and criteria are converted once here and
                            // shared by the engine's trend, seasonality and forecast calls.
                            ComputationMeasure computationMeasure= ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measure);
                            ComputationDimension computationDimension=ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);

                            com.zoho.nlp.computationengine.configuration.TrendConfiguration trendConfiguration =
                                    new com.zoho.nlp.computationengine.configuration.TrendConfiguration(com.zoho.nlp.computationengine.configuration.TrendConfiguration.TrendScope.ZLABS_INSIGHTS);
                            // Stays null when the meta has no criteria, so the engine gets null
                            // rather than an empty array.
                            ComputationCriteria[] computationCriterias=null;
                            InsightCriteria[] insightCriterias=insightMeta.getCriteria();
                            if(insightCriterias!=null && insightCriterias.length>0){
                                List<ComputationCriteria> criteriaList=new ArrayList<>();
                                for(InsightCriteria criteria:insightCriterias){
                                    criteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));
                                }
                                computationCriterias=criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
                            }
                            if (NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false)){
                                // The engine returns the trend for the converted measure over the
                                // date dimension, filtered by the criteria. A null result only
                                // logs a warning and adds no trend insight.
                                Trend trendObj=computationEngine.getTrend(computationMeasure,computationDimension,
                                        computationCriterias,trendConfiguration,insightOverallConfiguration.getcNEngineConfiguration());
                                if(trendObj!=null){
                                    // The engine's trend type is mapped to the insight TrendType
                                    // before narration.
                                    TrendType trendType= ComputationEngineConversion.getTrendType(trendObj.getTrendType());
                                    // The group is built from the category and subcategory labels
                                    // of this finder, so trend, seasonality and forecast insights
                                    // all carry DATE_INSIGHT_CATEGORY and TREND.
                                    InsightGroup insightGroup=new InsightsNarrationEngine().getMeasureInsightGroup(measure,insightMeta.getCriteria(),insightMeta,getInsightCategoryLabel(),getInsightSubCategoryLabel(),this.dbProp);
                                    Insight trendInsight=InsightNarrator.getTrendInsight(measure, trendType, insightGroup,this.dbProp.getInsightConfiguration());
                                    insights.add(trendInsight);
                                }
                                else
                                {
                                    LOGGER.log(Level.WARNING, "Trend Component is not deduced from ZLabs API");
                                }

                            }
                            else {
                                // With the default API the date is selected as stored (ACTUAL);
                                // otherwise it is wrapped in the date grouping functions, so each
                                // row is one bucket.
                                QueryColumn dateQueryColumn = useDefaultAPI ? new QueryColumn(dateCol, QueryFunction.ACTUAL) : new QueryColumn(dateCol, dateFuns);
                                QueryColumn[] selectColumns = {measQueryColumn, dateQueryColumn};
                                QueryColumn[] groupByCols = {dateQueryColumn};
                                // Formula measures get a separate DB API implementation from the
                                // factory; the inherited insightDBAPIImpl field is not used here.
                                InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measure.isFormulaColumn());
                                // Selects the aggregated measure and the date, groups by the date,
                                // sorts on the second select column (the date) in descending order
                                // and caps the rows at DATE_POINT_LIMIT.
                                QueryData queryData = insightDBAPIImpl.getQueryData(selectColumns, groupByCols, 2, Sort.DESCENDING, null, null, DATE_POINT_LIMIT, this.dbProp, insightMeta,Boolean.FALSE);
                                QueryRowData[] qr = queryData.getSQLRowData();
                                ArrayList<Long> dateVals = new ArrayList<>();
                                ArrayList<Double> values = new ArrayList<>();
                                ArrayList<String> valueString = new ArrayList<>();
                                // qr.length-1 is used to get values in ASC order
                                for (int i = qr.length - 1; i >= 0; i--) {
                                    QueryRowData queryRowData = qr[i];
                                    String dateCellInfo = queryRowData.getData(dateQueryColumn.getDBAliasColName()).getValue();
                                    String measCellInfo = queryRowData.getData(measQueryColumn.getDBAliasColName()).getValue();
                                    // Rows with a null date or null measure are dropped from both
                                    // lists together, keeping dateVals and values aligned index by
                                    // index.
                                    if (dateCellInfo != null && measCellInfo != null) {
                                        // The date cell must be a numeric string; anything else
                                        // throws NumberFormatException, which is wrapped as
                                        // INSIGHT_FAILED.
                                        dateVals.add(new Long(dateCellInfo));
                                        values.add(Double.parseDouble(measCellInfo));
                                        valueString.add(measCellInfo);
                                    }
                                }
                                // The forecast meta carries an empty criteria array, whatever the
                                // insight meta holds.
                                InsightForecastMeta insightForecastMeta = getInsightForecastMeta(measure, dateCol);
                                InsightForecastAPI insightForecastAPI = InsightTimeSeriesAPIFactory.getInsightForecastAPI(FORECAST_POINTS, this.dbProp.getServiceContext());
                                // only proceed when there are more dates than the API's minimum input
                                if (dateVals.size() > insightForecastAPI.getMinInputDates()) {
                                    double[] trend = insightForecastAPI.getTrendComponent(dateVals, values, insightForecastMeta);
                                    if (trend != null) {
                                        // Only the first and last values of the trend component
                                        // decide the type; the points in between are not compared.
                                        TrendType trendType = TimeSeriesUtil.getTrend(trend[0], trend[trend.length - 1]);
                                        InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measure, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), this.dbProp);
                                        Insight trendInsight = InsightNarrator.getTrendInsight(measure, trendType, insightGroup, this.dbProp.getInsightConfiguration());
                                        insights.add(trendInsight);
                                    }
                                }
                            }
                            if(NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false))
                            {
                                //seasonality category
                                CategoryConfiguration categoryConfiguration= new CategoryConfiguration(InsightConstants.MAX_CATEGORY_INSIGHTS, false);
                                // Seasonality uses the same converted measure, dimension and
                                // criteria as the engine's trend call.
                                SeasonalityParams seasonalityParams= new SeasonalityParams(computationMeasure,computationDimension,computationCriterias,
                                        insightOverallConfiguration.getcNEngineConfiguration());
                                Seasonality seasonality= computationEngine.getSeasonality(seasonalityParams);
                                if(seasonality!=null){
                                    Function dateFunction=dateCol.getFunction();
                                    InsightGroup insightGroup=new InsightsNarrationEngine().getMeasureInsightGroup(measure,insightMeta.getCriteria(),insightMeta,getInsightCategoryLabel(),getInsightSubCategoryLabel(),this.dbProp);
                                    // High and low periods are passed on as the engine returns
                                    // them, whereas the query path adds one to its zero-based
                                    // indices.
                                    Insight seasonalityInsight=InsightNarrator.getSeasonalityInsight(measure,dateFunction,seasonality.getSeasonFrequency(),seasonality.getHighPeriod(),seasonality.getLowPeriod(),insightGroup,this.dbProp.getInsightConfiguration());
                                    insights.add(seasonalityInsight);
                                }
                            }
                            else {
                                // The seasonality query path repeats the trend query and parsing;
                                // only the API calls after the loop differ.
                                QueryColumn dateQueryColumn = useDefaultAPI ? new QueryColumn(dateCol, QueryFunction.ACTUAL) : new QueryColumn(dateCol, dateFuns);
                                QueryColumn[] selectColumns = {measQueryColumn, dateQueryColumn};
                                QueryColumn[] groupByCols = {dateQueryColumn};
                                InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measure.isFormulaColumn());
                                QueryData queryData = insightDBAPIImpl.getQueryData(selectColumns, groupByCols, 2, Sort.DESCENDING, null, null, DATE_POINT_LIMIT, this.dbProp, insightMeta,Boolean.FALSE);
                                QueryRowData[] qr = queryData.getSQLRowData();
                                ArrayList<Long> dateVals = new ArrayList<>();
                                ArrayList<Double> values = new ArrayList<>();
                                ArrayList<String> valueString = new ArrayList<>();
                                // qr.length-1 is used to get values in ASC order
                                for (int i = qr.length - 1; i >= 0; i--) {
                                    QueryRowData queryRowData = qr[i];
                                    String dateCellInfo = queryRowData.getData(dateQueryColumn.getDBAliasColName()).getValue();
                                    String measCellInfo = queryRowData.getData(measQueryColumn.getDBAliasColName()).getValue();
                                    if (dateCellInfo != null && measCellInfo != null) {
                                        dateVals.add(new Long(dateCellInfo));
                                        values.add(Double.parseDouble(measCellInfo));
                                        valueString.add(measCellInfo);
                                    }
                                }
                                InsightForecastMeta insightForecastMeta = getInsightForecastMeta(measure, dateCol);
                                InsightForecastAPI insightForecastAPI = InsightTimeSeriesAPIFactory.getInsightForecastAPI(FORECAST_POINTS, this.dbProp.getServiceContext());
                                // The seasonal component and its frequency come from two separate
                                // calls; both must be non-null for an insight.
                                double[] season = insightForecastAPI.getSeasonalityComponent(dateVals, values, insightForecastMeta);
                                Integer seasonFrequecy = insightForecastAPI.getSeasonality(dateVals, values, insightForecastMeta);
                                if (season != null && seasonFrequecy != null) {
                                    // Keeps the first full season. With a frequency of 12 this
                                    // copies indices 0 to 11; if the component were shorter,
                                    // Arrays.copyOfRange would pad the copy with zeros.
                                    double[] singleSeason = Arrays.copyOfRange(season, 0, seasonFrequecy);
                                    // Returns the zero-based indices of the highest and lowest
                                    // points within that season, or null, which only logs a
                                    // warning.
                                    Pair<Integer, Integer> maxAndMinofSeason = TimeSeriesUtil.getSeasonHighAndLow(singleSeason, seasonFrequecy);
                                    if (maxAndMinofSeason != null) {
                                        int maxIndex = maxAndMinofSeason.getFirst();
                                        int minIndex = maxAndMinofSeason.getSecond();
                                        Function dateFunction = dateCol.getFunction();
                                        InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measure, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), this.dbProp);
                                        // Indices become one-based periods: a maximum at index 0
                                        // and a minimum at index 5 narrate as periods 1 and 6.
                                        Insight seasonalityInsight = InsightNarrator.getSeasonalityInsight(measure, dateFunction, seasonFrequecy, maxIndex + 1, minIndex + 1, insightGroup, this.dbProp.getInsightConfiguration());
                                        insights.add(seasonalityInsight);
                                    } else {
                                        LOGGER.log(Level.WARNING, "Seasonal Frequency Doesn't match with Seasonality");
                                    }
                                } else {
                                    LOGGER.log(Level.WARNING, "Seasonality Component is not deduced from ZLabs API");
                                }

                            }
                            if(NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false))
                            {
                                // forecast
                                ForecastResult forecastResult=computationEngine.getForecast(computationMeasure,computationDimension,computationCriterias,
                                        insightOverallConfiguration.getcNEngineConfiguration(),null);
                                if(forecastResult!=null){
                                    InsightGroup insightGroup=new InsightsNarrationEngine().getMeasureInsightGroup(measure,insightMeta.getCriteria(),insightMeta,getInsightCategoryLabel(),getInsightSubCategoryLabel(),this.dbProp);
                                    Function dateFunction=dateCol.getFunction();
                                    // The last measure value comes from the engine result itself,
                                    // unlike the query path, which reads it from the series.
                                    Insight forecastInsight=InsightNarrator.getForecastInsight(measure,dateFunction,forecastResult.getLastMeasureValue(),forecastResult,useDefaultAPI,insightGroup,this.dbProp.getInsightConfiguration());
                                    insights.add(forecastInsight);
                                }
                            }
                            else {
                                QueryColumn dateQueryColumn = useDefaultAPI ? new QueryColumn(dateCol, QueryFunction.ACTUAL) : new QueryColumn(dateCol, dateFuns);
                                QueryColumn[] selectColumns = {measQueryColumn, dateQueryColumn};
                                QueryColumn[] groupByCols = {dateQueryColumn};
                                InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measure.isFormulaColumn());
                                QueryData queryData = insightDBAPIImpl.getQueryData(selectColumns, groupByCols, 2, Sort.DESCENDING, null, null, DATE_POINT_LIMIT, this.dbProp, insightMeta,Boolean.FALSE);
                                QueryRowData[] qr = queryData.getSQLRowData();
                                ArrayList<Long> dateVals = new ArrayList<>();
                                ArrayList<Double> values = new ArrayList<>();
                                ArrayList<String> valueString = new ArrayList<>();
                                // qr.length-1 is used to get values in ASC order
                                for (int i = qr.length - 1; i >= 0; i--) {
                                    QueryRowData queryRowData = qr[i];
                                    String dateCellInfo = queryRowData.getData(dateQueryColumn.getDBAliasColName()).getValue();
                                    String measCellInfo = queryRowData.getData(measQueryColumn.getDBAliasColName()).getValue();
                                    if (dateCellInfo != null && measCellInfo != null) {
                                        dateVals.add(new Long(dateCellInfo));
                                        values.add(Double.parseDouble(measCellInfo));
                                        valueString.add(measCellInfo);
                                    }
                                }
                                InsightForecastMeta insightForecastMeta = getInsightForecastMeta(measure, dateCol);
                                InsightForecastAPI insightForecastAPI = InsightTimeSeriesAPIFactory.getInsightForecastAPI(FORECAST_POINTS, this.dbProp.getServiceContext());
                                // The forecast query path repeats the series query; unlike the
                                // trend section, it has no minimum-date check before calling the
                                // API.
                                ForecastResult forecastResult = insightForecastAPI.getForecastComponent(dateVals, values, insightForecastMeta);
                                // A non-null result that reports no forecast points produces no
                                // insight.
                                if (forecastResult != null && forecastResult.hasResult()) {
                                    InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measure, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), this.dbProp);
                                    Function dateFunction = dateCol.getFunction();
                                    // Skips the trailing points the API ignored, so the change is
                                    // measured from the last value shown to the user.
                                    Double lastValue = getLastDisplayedValue(values, insightForecastAPI.getNoPointsIgnored());
                                    // The change percentage must be set on the result before
                                    // narration, because getForecastInsight receives the same
                                    // result object.
                                    forecastResult.computeChangePct(lastValue);
                                    Insight forecastInsight = InsightNarrator.getForecastInsight(measure, dateFunction, lastValue, forecastResult, useDefaultAPI, insightGroup, this.dbProp.getInsightConfiguration());
                                    insights.add(forecastInsight);
                                }
                            }
                        }
                        else {
                            // With the engine disabled, one query feeds trend, seasonality and
                            // forecast, and all three wait on the minimum-date check below.
                            QueryColumn dateQueryColumn = useDefaultAPI ? new QueryColumn(dateCol, QueryFunction.ACTUAL) : new QueryColumn(dateCol, dateFuns);
                            QueryColumn[] selectColumns = {measQueryColumn, dateQueryColumn};
                            QueryColumn[] groupByCols = {dateQueryColumn};
                            InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measure.isFormulaColumn());
                            QueryData queryData = insightDBAPIImpl.getQueryData(selectColumns, groupByCols, 2, Sort.DESCENDING, null, null, DATE_POINT_LIMIT, this.dbProp, insightMeta,Boolean.FALSE);
                            QueryRowData[] qr = queryData.getSQLRowData();
                            ArrayList<Long> dateVals = new ArrayList<>();
                            ArrayList<Double> values = new ArrayList<>();
                            ArrayList<String> valueString = new ArrayList<>();
                            // qr.length-1 is used to get values in ASC order
                            for (int i = qr.length - 1; i >= 0; i--) {
                                QueryRowData queryRowData = qr[i];
                                String dateCellInfo = queryRowData.getData(dateQueryColumn.getDBAliasColName()).getValue();
                                String measCellInfo = queryRowData.getData(measQueryColumn.getDBAliasColName()).getValue();
                                if (dateCellInfo != null && measCellInfo != null) {
                                    dateVals.add(new Long(dateCellInfo));
                                    values.add(Double.parseDouble(measCellInfo));
                                    valueString.add(measCellInfo);
                                }
                            }
                            InsightForecastMeta insightForecastMeta = getInsightForecastMeta(measure, dateCol);
                            InsightForecastAPI insightForecastAPI = InsightTimeSeriesAPIFactory.getInsightForecastAPI(FORECAST_POINTS, this.dbProp.getServiceContext());
                            // only proceed when there are more dates than the API's minimum input
                            if (dateVals.size() > insightForecastAPI.getMinInputDates()) {
                                double[] trend = insightForecastAPI.getTrendComponent(dateVals, values, insightForecastMeta);
                                if (trend != null) {
                                    TrendType trendType = TimeSeriesUtil.getTrend(trend[0], trend[trend.length - 1]);
                                    InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measure, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), this.dbProp);
                                    Insight trendInsight = InsightNarrator.getTrendInsight(measure, trendType, insightGroup, this.dbProp.getInsightConfiguration());
                                    insights.add(trendInsight);
                                }
                                // Seasonality is tried even when the trend component came back
                                // null; each of the three results is independent.
                                double[] season = insightForecastAPI.getSeasonalityComponent(dateVals, values, insightForecastMeta);
                                Integer seasonFrequecy = insightForecastAPI.getSeasonality(dateVals, values, insightForecastMeta);
                                if (season != null && seasonFrequecy != null) {
                                    // Same one-season cut as in the engine-disabled seasonality
                                    // section above, e.g. frequency 7 keeps indices 0 to 6.
                                    double[] singleSeason = Arrays.copyOfRange(season, 0, seasonFrequecy);
                                    Pair<Integer, Integer> maxAndMinofSeason = TimeSeriesUtil.getSeasonHighAndLow(singleSeason, seasonFrequecy);
                                    if (maxAndMinofSeason != null) {
                                        int maxIndex = maxAndMinofSeason.getFirst();
                                        int minIndex = maxAndMinofSeason.getSecond();
                                        Function dateFunction = dateCol.getFunction();
                                        InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measure, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), this.dbProp);
                                        Insight seasonalityInsight = InsightNarrator.getSeasonalityInsight(measure, dateFunction, seasonFrequecy, maxIndex + 1, minIndex + 1, insightGroup, this.dbProp.getInsightConfiguration());
                                        insights.add(seasonalityInsight);
                                    } else {
                                        LOGGER.log(Level.WARNING, "Seasonal Frequency Doesn't match with Seasonality");
                                    }
                                } else {
                                    LOGGER.log(Level.WARNING, "Seasonality Component is not deduced from ZLabs API");
                                }
                                // The forecast uses the same dateVals and values as the trend and
                                // seasonality calls above.
                                ForecastResult forecastResult = insightForecastAPI.getForecastComponent(dateVals, values, insightForecastMeta);
                                if (forecastResult != null && forecastResult.hasResult()) {
                                    InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measure, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), this.dbProp);
                                    Function dateFunction = dateCol.getFunction();
                                    Double lastValue = getLastDisplayedValue(values, insightForecastAPI.getNoPointsIgnored());
                                    forecastResult.computeChangePct(lastValue);
                                    Insight forecastInsight = InsightNarrator.getForecastInsight(measure, dateFunction, lastValue, forecastResult, useDefaultAPI, insightGroup, this.dbProp.getInsightConfiguration());
                                    insights.add(forecastInsight);
                                }
                            }
                        }
                    } catch (NLPException ne) {
                        // NLPExceptions pass through unchanged so their own error codes reach the
                        // caller.
                        throw ne;
                    } catch (Exception e) {
                        // Any other failure, such as a bad number in a cell or an index past the
                        // series end, becomes INSIGHT_FAILED with the original cause attached.
                        throw new NLPException(InsightExceptions.INSIGHT_FAILED, e, e.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public Boolean isThreadSafe() {
        // A fixed answer; the per-call meta, date column and lists live in locals of getInsights.
        return Boolean.TRUE;
    }

    @Override
    public String getInsightCategoryLabel() {
        // Category label given to every insight group built here.
        return "DATE_INSIGHT_CATEGORY";
    }

    @Override
    public String getInsightSubCategoryLabel() {
        // Subcategory label given to every insight group built here, seasonality and forecast
        // insights included.
        return "TREND";
    }

    /**
     * Bundles the measure and chosen date column for the forecast API, always with no criteria.
     */
    private InsightForecastMeta getInsightForecastMeta(InsightMeasure measure, InsightDimension dateCol) {
        return new InsightForecastMeta(measure, dateCol, new InsightCriteria[0]);
    }

    /**
     * True when the factory, asked with zero forecast points, returns a ZLabsForecastAPI. The
     * answer picks raw dates for the queries and is passed to forecast narration.
     */
    private boolean useDefaultAPI() {
        InsightForecastAPI insightForecastAPI = InsightTimeSeriesAPIFactory.getInsightForecastAPI(0, this.dbProp.getServiceContext());
        return insightForecastAPI instanceof ZLabsForecastAPI;
    }

    @Override
    public String getDescriptiveNameForLog() {
        return "TIMESERIES";
    }

    //To get the point which means to be displayed for the user
    private Double getLastDisplayedValue(ArrayList<Double> values,int noPointsIgnored){
        return values.get(values.size()-(noPointsIgnored+1));
    }

}
