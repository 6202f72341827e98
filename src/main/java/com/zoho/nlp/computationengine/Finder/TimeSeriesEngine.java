/*
 * Computes a trend and a forecast for one measure over a date column, either for the whole series
 * or separately for each value of a category dimension. Each method queries the measure aggregated
 * per date period through the data processor, reverses the newest-first result into ascending
 * order, and passes the dates and values to a forecast API chosen by the trend scope. A second
 * query supplies the full ascending series, which is stored as data points. Most trend and
 * forecast failures are logged and leave that part unset rather than failing the call.
 * Ongoing-date exclusion adds filters before querying and is recorded in the details attached to
 * each trend. Helpers classify a trend by its first and last values, compute percentage changes,
 * convert formatted forecast dates back to milliseconds and read the column's overall date span.
 */
package com.zoho.nlp.computationengine.Finder;

import com.zlabs.ml.timeseries.trendline.TrendHandler;
import com.zoho.nlp.computationengine.CategoryForecast;
import com.zoho.nlp.computationengine.CategoryTimeSeries;
import com.zoho.nlp.computationengine.CategoryTrend;
import com.zoho.nlp.computationengine.Date;
import com.zoho.nlp.computationengine.OngoingDateDetails;
import com.zoho.nlp.computationengine.TimeSeries;
import com.zoho.nlp.computationengine.Trend;
import com.zoho.nlp.computationengine.configuration.AbsMonthOperation;
import com.zoho.nlp.computationengine.configuration.AbsQuarterOperation;
import com.zoho.nlp.computationengine.configuration.AbsWeekOperation;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.DateTimeOperation;
import com.zoho.nlp.computationengine.configuration.ForecastConfiguration;
import com.zoho.nlp.computationengine.configuration.InmemoryDataProcessorConfig;
import com.zoho.nlp.computationengine.configuration.TimeSeriesAPIImplementation;
import com.zoho.nlp.computationengine.configuration.TimeSeriesConfiguration;
import com.zoho.nlp.computationengine.configuration.TrendConfiguration;
import com.zoho.nlp.computationengine.configuration.YearOperation;
import com.zoho.nlp.computationengine.data.ColumnType;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.datahandler.SQLiteUtil;
import com.zoho.nlp.computationengine.dataoperator.CEDataOperator;
import com.zoho.nlp.computationengine.dataprocessor.CEDataProcessor;
import com.zoho.nlp.computationengine.dataprocessor.util.CEdatefunctions;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.computationengine.dataprocessor.util.FilterColumn;
import com.zoho.nlp.computationengine.dataprocessor.util.FilterType;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryColumn;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryData;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryRowData;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.computationengine.exception.ComputationEngineExceptions;
import com.zoho.nlp.computationengine.helper.CEInmemoryDataCache;
import com.zoho.nlp.computationengine.helper.InsightsColumnConversion;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.timeseries.ForecastData;
import com.zoho.nlp.insights.timeseries.ForecastResult;
import com.zoho.nlp.insights.timeseries.InsightForecastAPI;
import com.zoho.nlp.insights.timeseries.InsightForecastMeta;
import com.zoho.nlp.insights.timeseries.InsightTimeSeriesAPIFactory;
import com.zoho.nlp.insights.timeseries.ZLabsForecastAPI;
import com.zoho.nlp.insights.trend.TrendType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds only final references set at construction, so one instance can serve repeated calls; the
 * query configuration is requested from ComputationUtil inside each method.
 */
public class TimeSeriesEngine {
    private static final Logger LOGGER = Logger.getLogger(TimeSeriesEngine.class.getName());
    private final Meta meta;
    private final TimeSeriesConfiguration timeSeriesConfiguration;
    private final CEDataProcessor dataProcessor;
    /**
     * Supplies the ongoing-date exclusion flag, the time zone and the settings passed to the
     * date-to-millisecond conversions.
     */
    private final CEConfiguration cNEngineConfiguration;
    private final CEDataOperator cEDataOperator;
    private final CEInmemoryDataCache cEDataCache;
    /**
     * Handed unchanged to every forecast API this class builds.
     */
    private final Object serviceContext;

    /**
     * @param meta - instance of current metadata
     * @param timeSeriesConfiguration - instance of time series configuration
     * @param dataProcessor - instance of Computation data processor
     * @param cNEngineConfiguration - Computation engine configuration
     * @param cEDataOperator - Computation data acquisition API
     * @param cEDataCache - Computation in memory cache
     * @param serviceContext - Service related context for forecast API
     */
    public TimeSeriesEngine(Meta meta, TimeSeriesConfiguration timeSeriesConfiguration, CEDataProcessor dataProcessor,
     CEConfiguration cNEngineConfiguration, CEDataOperator cEDataOperator, CEInmemoryDataCache cEDataCache, Object serviceContext) {
        // References are stored as given and none is checked for null, so a missing collaborator
        // fails only when a method first uses it.
        this.meta = meta;
        this.timeSeriesConfiguration = timeSeriesConfiguration;
        this.dataProcessor = dataProcessor;
        this.cNEngineConfiguration = cNEngineConfiguration;
        this.cEDataOperator = cEDataOperator;
        this.cEDataCache = cEDataCache;
        this.serviceContext = serviceContext;
    }

    /**
     * @param measure - Computation measure
     * @param dateCol - Computation dimension column, which has to be finder on
     * @return - Time-Series instance with Forecast and Trend.
     * @throws Exception - Exception is thrown
     */
    public TimeSeries getTimeSeries(ComputationMeasure measure, ComputationDimension dateCol) throws Exception {

        // Starts with ongoing-date details saying the ongoing date is not the latest; the separate
        // details built below carry the real flags into the trend object only.
        TimeSeries timeSeriesOutput = new TimeSeries(meta, new OngoingDateDetails(false, cNEngineConfiguration.isOngDateExcluded(), null));
        // Missing trend or forecast settings fall back to the ZLABS_INSIGHTS scope and the SERVICE
        // implementation, and these choices then decide which forecast API is built and whether
        // dates are formatted.
        TrendConfiguration trendConfiguration = timeSeriesConfiguration.getTrendConfiguration() != null ? timeSeriesConfiguration.getTrendConfiguration() : new TrendConfiguration(TrendConfiguration.TrendScope.ZLABS_INSIGHTS);
        ForecastConfiguration forecastConfiguration = timeSeriesConfiguration.getForecastConfiguration() != null ? timeSeriesConfiguration.getForecastConfiguration() : new ForecastConfiguration(TimeSeriesAPIImplementation.SERVICE);

        // The measure is aggregated per date group, with QueryFunction.SUM passed to SQLiteUtil
        // when it picks the aggregate. The date column is grouped by its own date functions, so
        // each result row is one period and its total.
        QueryColumn measQueryColumn = new QueryColumn(measure, SQLiteUtil.getAggMeasureFunction(measure, QueryFunction.SUM));
        QueryFunction[] dateFuns = SQLiteUtil.getDateGrpFunctions(dateCol, QueryFunction.ACTUAL);
        QueryColumn dateQueryColumn = new QueryColumn(dateCol, dateFuns);
        QueryColumn[] selectColumns = new QueryColumn[]{measQueryColumn, dateQueryColumn};
        QueryColumn[] groupByCols = new QueryColumn[]{dateQueryColumn};

        List<FilterColumn> whereFilters = new ArrayList<>();
        boolean ongDateEqualsLatestDT = false;
        String ongoingDateValue = null;
        // When the ongoing date is excluded, the helper appends its filters to whereFilters and
        // reports whether the ongoing date equals the latest date. Only in that case is the
        // current date-time in the configured time zone kept as the ongoing value.
        if (cNEngineConfiguration.isOngDateExcluded()) {
            // add ongoing date filter value
            ongDateEqualsLatestDT = CEdatefunctions.addFilterInfoForExclOngDate(cNEngineConfiguration, dateCol, dataProcessor, whereFilters, ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));
            ongoingDateValue = ongDateEqualsLatestDT ? CEdatefunctions.getCurrentDateTime(dateCol.getFunction(), cNEngineConfiguration.getTimeZone()) : null;
        }
        OngoingDateDetails ongoingDateDetails = new OngoingDateDetails(ongDateEqualsLatestDT, cNEngineConfiguration.isOngDateExcluded(), ongoingDateValue);
        // This config object is changed in place twice: formatting is set here for the series
        // query and switched off before the data-points query below. Reordering the two queries
        // would change their date formats.
        InmemoryDataProcessorConfig dataProcessorConfig = (InmemoryDataProcessorConfig) ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache);
        // Dates are formatted when the forecast goes through SERVICE or the trend scope is
        // anything but ZLABS. The default SERVICE setting therefore always formats, while another
        // implementation combined with scope ZLABS keeps raw dates.
        Boolean formatDateColumn = forecastConfiguration.getApiImplementation() == TimeSeriesAPIImplementation.SERVICE || trendConfiguration.getTrendScope() != TrendConfiguration.TrendScope.ZLABS;
        dataProcessorConfig.setFormatDateColumn(formatDateColumn);
        // pass where columns to fetch the data from data processor
        QueryData queryData = dataProcessor.getQueryData(selectColumns, groupByCols, 2, Sort.DESCENDING, whereFilters.toArray(new FilterColumn[whereFilters.size()]), null, 1000, dataProcessorConfig);
        LOGGER.log(Level.INFO, "Time Series Engine : getTimeSeries() queryData successful");
        QueryRowData[] qr = queryData.getSQLRowData();
        ArrayList<Long> dateVals = new ArrayList<>();
        ArrayList<Double> values = new ArrayList<>();
        ArrayList<String> valueString = new ArrayList<>();

        // Walks the rows backwards to turn the descending result into ascending date order. Rows
        // with a null date or measure are dropped. Each date must parse as a long; otherwise the
        // exception leaves the method.
        for (int i = qr.length - 1; i >= 0; i--) {
            QueryRowData queryRowData = qr[i];
            // Cells are looked up by each query column's alias, so these must be the same
            // QueryColumn objects used in the select.
            String dateCellInfo = queryRowData.getData(dateQueryColumn.getDBAliasColName()).getValue();
            String measCellInfo = queryRowData.getData(measQueryColumn.getDBAliasColName()).getValue();
            if (dateCellInfo != null && measCellInfo != null) {
                dateVals.add(new Long(dateCellInfo));
                values.add(Double.parseDouble(measCellInfo));
                valueString.add(measCellInfo);
            }
        }
        InsightForecastAPI forecastAPI = null;
        InsightForecastMeta insightForecastMeta = null;

        // Scope ZLABS uses ZLabsForecastAPI and leaves insightForecastMeta null. Any other scope
        // builds meta for the measure and date and gets the API from the factory with the
        // configured implementation.
        if (trendConfiguration.getTrendScope() == TrendConfiguration.TrendScope.ZLABS) {
            forecastAPI = new ZLabsForecastAPI(forecastConfiguration.getForecastPeriod(), serviceContext);
        } else {
            insightForecastMeta = getInsightForecastMeta(measure, dateCol);
            forecastAPI = InsightTimeSeriesAPIFactory.getInsightForecastAPI(forecastConfiguration.getForecastPeriod(), forecastConfiguration.getApiImplementation(), serviceContext);
        }

        List<Pair<ComputationColumn[], List<List<Object[]>>>> trendDataPointsList = new ArrayList<>();
        List<Pair<ComputationColumn[], List<List<Object[]>>>> forecastDataPointsList = new ArrayList<>();
        Map<ComputationMeasure, double[]> trendPoints = new HashMap<>();

        // Reads all periods without filters or a row limit, with raw dates. Trend and forecast
        // receive separate copies, so the forecast points appended later do not show up in the
        // trend's data points. A failure is only logged, and both lists stay empty.
        try {
            //Data points
            QueryColumn[] selectColumns1 = new QueryColumn[]{dateQueryColumn, measQueryColumn};
            QueryColumn[] groupByColumns = new QueryColumn[]{dateQueryColumn};
            dataProcessorConfig.setFormatDateColumn(false);
            // Sort index 1 here and 2 above both point at the date, because the select order is
            // swapped between the two queries.
            QueryData allData = dataProcessor.getQueryData(selectColumns1, groupByColumns, 1, Sort.ASCENDING, null, null, null, dataProcessorConfig);
            ComputationColumn[] dataPointsCols = new ComputationColumn[]{dateCol, measure};
            List<List<Object[]>> dataPointsVals = ComputationUtil.getDataPoints(allData, measQueryColumn, dateQueryColumn, cNEngineConfiguration);
            List<List<Object[]>> copiedDataPointsVals = ComputationUtil.copyDataPoints(dataPointsVals);
            trendDataPointsList.add(new Pair<>(dataPointsCols, dataPointsVals));
            forecastDataPointsList.add(new Pair<>(dataPointsCols, copiedDataPointsVals));
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "An exception occurred while retrieving values for data points.", e);
        }

        // COMPLEX_QUERIES only classifies direction and strength from the values and builds
        // neither trend points nor a forecast. It is the only path here that throws
        // NO_DATA_EXCEPTION, when no values survived the query.
        if (trendConfiguration.getTrendScope() == TrendConfiguration.TrendScope.COMPLEX_QUERIES) {
            if (values.size() > 0) {
                try {
                    TrendHandler trendHandler = forecastAPI.getTrendDirectionAndStrength(values.stream().mapToDouble(Double::doubleValue).toArray());

                    if (trendHandler != null) {
                        // The sign of the direction decides the type; for example, -0.4 gives
                        // DOWNTREND. A NaN direction fails all three tests and stays UNKNOWN.
                        TrendType trendType = TrendType.UNKNOWN;
                        if (trendHandler.getTrendDirection() > 0.0) {
                            trendType = TrendType.UPTREND;
                        } else if (trendHandler.getTrendDirection() < 0.0) {
                            trendType = TrendType.DOWNTREND;
                        } else if (trendHandler.getTrendDirection() == 0.0) {
                            trendType = TrendType.FLAT;
                        }
                        Trend trendObject = new Trend(meta, ongoingDateDetails, trendType);
                        trendObject.setTrendStrength(trendHandler.getTrendStrength());
                        timeSeriesOutput.setTrend(trendObject);
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "Exception occurred while processing trend", ex);
                }
            } else {
                // Empty means the query returned nothing or every row had a null date or measure
                // cell.
                throw new NLPException(ComputationEngineExceptions.NO_DATA_EXCEPTION);
            }
        } else if (dateVals.size() > forecastAPI.getMinInputDates()) {
            try {
                double[] trend = forecastAPI.getTrendComponent(dateVals, values, insightForecastMeta);
                if (trend != null) {
                    ComputationColumn[] dataPointsCols = new ComputationColumn[]{dateCol, measure};
                    trendPoints.put(measure, trend);

                    // The type and the change compare only the first and last trend values. A
                    // trend running from 50 to 60 gives UPTREND and a change of 20 percent.
                    TrendType trendType = getTrend(trend[0], trend[trend.length - 1]);
                    if (trendType != null) {
                        Trend trendObj = new Trend(meta, ongoingDateDetails, trendType);
                        trendObj.setChangeInPct(getChangeInPct(trend[0], trend[trend.length - 1]));
                        // The range spans the oldest and newest dates of the filtered series,
                        // which has at most 1000 rows. It can therefore be narrower than the
                        // unfiltered data points.
                        trendObj.setCategoryDateRange(new Pair<>(dateVals.get(0), dateVals.get(dateVals.size() - 1)));
                        trendObj.setDataPoints(trendDataPointsList);
                        // This pairs each data point with the trend value at the same index. The
                        // points beyond the length of the trend array are left out. If the data
                        // point query failed, the list is empty and get(0) throws; the catch below
                        // then leaves the trend unset.
                        trendObj.setTrendPoints(new Pair<>(dataPointsCols, getTrendDataPoints(trendDataPointsList.get(0).getSecond().get(0), trend, measure.getFunction())));
                        timeSeriesOutput.setTrend(trendObj);
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occurred while computing Trend", e);
            }

            try {
                ForecastResult forecastResult = forecastAPI.getForecastComponent(dateVals, values, insightForecastMeta);
                if (forecastResult != null) {
                    // If the data-points query failed, this list is empty and get(0) throws, so
                    // the catch leaves the forecast unset.
                    List<List<Object[]>> dataPointsVals = forecastDataPointsList.get(0).getSecond();
                    // The last displayed value skips the points the API reports as ignored. With
                    // 10 values and 1 ignored it is values[8], and the forecast's change
                    // percentage is measured against it.
                    Double lastValue = getLastDisplayedValue(values, forecastAPI.getNoPointsIgnored());
                    forecastResult.computeChangePct(lastValue);
                    // Dates are in milliseconds only when the query left them raw, so this flag is
                    // the inverse of formatDateColumn.
                    forecastResult.setIsDateInMS(!formatDateColumn);

                    // Each forecast point is appended to the first series of the forecast copy.
                    // Formatted dates are converted back to milliseconds using the date column's
                    // function; a function with no conversion yields null, and that point is
                    // skipped.
                    for (ForecastData forecastData: forecastResult.getResultSet()) {
                        Object timeInMs = formatDateColumn ? getTimeInMs(forecastData.getDate(), dateQueryColumn.getFunction()) : forecastData.getDate();
                        if (timeInMs != null) {
                            Object[] objects = {timeInMs, forecastData.getPredictedValue()};
                            dataPointsVals.get(0).add(objects);
                        }
                    }

                    forecastResult.setDataPoints(forecastDataPointsList);
                    timeSeriesOutput.setForecastResult(forecastResult);
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occurred while computing Forecast", e);
            }
        }

        // Returned even when nothing was computed. Callers see a missing trend or forecast rather
        // than an error, except for the no-data case and query or parse failures outside the try
        // blocks.
        return timeSeriesOutput;
    }

    /**
     * @param measure - Computation measure
     * @param dateCol - Computation dimension column, which has to be finder on
     * @param groupDimension - Category context
     * @param categoryConfiguration - Category configuration
     * @return - Category time-series instance with Forecast and Trend.
     * @throws Exception - Exception is thrown
     */
    public CategoryTimeSeries getCategoryTimeSeries(ComputationMeasure measure, ComputationDimension dateCol, ComputationDimension groupDimension, CategoryConfiguration categoryConfiguration) throws Exception {

        // Trend and forecast defaults match getTimeSeries. Only the forecast implementation is
        // read below, for date formatting; every category's forecast API is built with period 3,
        // and the factory is always called with SERVICE.
        CategoryTimeSeries categoryTimeSeries = new CategoryTimeSeries(meta, new OngoingDateDetails(false, cNEngineConfiguration.isOngDateExcluded(), null));
        TrendConfiguration trendConfiguration = timeSeriesConfiguration.getTrendConfiguration() != null ? timeSeriesConfiguration.getTrendConfiguration() : new TrendConfiguration(TrendConfiguration.TrendScope.ZLABS_INSIGHTS);
        ForecastConfiguration forecastConfiguration = timeSeriesConfiguration.getForecastConfiguration() != null ? timeSeriesConfiguration.getForecastConfiguration() : new ForecastConfiguration(TimeSeriesAPIImplementation.SERVICE);
        QueryColumn measQueryColumn = new QueryColumn(measure, SQLiteUtil.getAggMeasureFunction(measure, QueryFunction.SUM));
        QueryFunction[] dateFuns = SQLiteUtil.getDateGrpFunctions(dateCol, QueryFunction.ACTUAL);
        boolean ongDateEqualsLatestDT = false;
        String ongoingDateValue = null;

        QueryColumn dateQueryColumn = new QueryColumn(dateCol, dateFuns);
        QueryColumn[] selectColumns = new QueryColumn[]{measQueryColumn, dateQueryColumn};
        QueryColumn[] groupByCols = new QueryColumn[]{dateQueryColumn};

        String[] categoryValues = categoryConfiguration.getCategoryValues();
        // With no category values the method returns null rather than an empty result, so callers
        // must check for null.
        if (categoryValues == null) {
            return null;
        }

        ComputationDimension categoryDimension = null;
        // A category dimension set in the configuration overrides groupDimension. If both are
        // null, the first filter built below throws.
        if (categoryConfiguration.getCategoryDimension() != null) {
            categoryDimension = categoryConfiguration.getCategoryDimension();
        } else {
            categoryDimension = groupDimension;
        }

        List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPointsList = new ArrayList<>();
        // Reads the whole series across all categories, ascending and unfiltered, to attach to the
        // combined trend. The config is used with whatever date formatting it comes with. A
        // failure leaves dataPointsList empty.
        try {
            QueryColumn[] selectColumns1 = new QueryColumn[]{dateQueryColumn, measQueryColumn};
            QueryColumn[] groupByColumns = new QueryColumn[]{dateQueryColumn};
            InmemoryDataProcessorConfig dataProcessorConfig = (InmemoryDataProcessorConfig) ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache);
            QueryData allData = dataProcessor.getQueryData(selectColumns1, groupByColumns, 1, Sort.ASCENDING, null, null, null, dataProcessorConfig);
            ComputationColumn[] dataPointsCols = new ComputationColumn[]{dateCol, measure};
            List<List<Object[]>> dataPointsVals = ComputationUtil.getDataPoints(allData, measQueryColumn, dateQueryColumn, cNEngineConfiguration);
            dataPointsList.add(new Pair<>(dataPointsCols, dataPointsVals));
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "An exception occurred while retrieving values for data points.", e);
        }

        Map<String, Trend> categoryTrendMap = new LinkedHashMap<>();
        Map<String, ForecastResult> categoryForecastMap = new LinkedHashMap<>();
        // Dates are formatted unless the implementation is SERVICE and the scope is ZLABS. For
        // example, the defaults SERVICE and ZLABS_INSIGHTS give true.
        boolean formatDateColumn = forecastConfiguration.getApiImplementation() != TimeSeriesAPIImplementation.SERVICE || trendConfiguration.getTrendScope() != TrendConfiguration.TrendScope.ZLABS;

        for (String enumVal : categoryValues) {
            FilterColumn<String> filterColumn = null;
            // A date-typed category dimension is compared after its own date grouping functions,
            // so enumVal must be in that grouped form. Other types compare the raw value for
            // equality.
            if (categoryDimension.getColumnType() == ColumnType.DATE) {
                QueryFunction[] dateFunctions = SQLiteUtil.getDateGrpFunctions(categoryDimension, QueryFunction.ACTUAL);
                filterColumn = new FilterColumn(categoryDimension, FilterType.EQUAL, dateFunctions);
            } else {
                filterColumn = new FilterColumn(categoryDimension, FilterType.EQUAL, QueryFunction.ACTUAL);
            }
            filterColumn.addFilterData(enumVal);

            List<FilterColumn> whereFilterColumns = new ArrayList<>();
            // The ongoing-date filters are rebuilt for each category and placed before the
            // category filter. The two outer variables are overwritten on each pass, so the
            // details built after the loop reflect only the last category.
            if (cNEngineConfiguration.isOngDateExcluded()) {
                ongDateEqualsLatestDT = CEdatefunctions.addFilterInfoForExclOngDate(cNEngineConfiguration, dateCol, dataProcessor, whereFilterColumns, ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));
                ongoingDateValue = ongDateEqualsLatestDT ? CEdatefunctions.getCurrentDateTime(dateCol.getFunction(), cNEngineConfiguration.getTimeZone()) : null;
            }
            OngoingDateDetails ongoingDateDetails = new OngoingDateDetails(ongDateEqualsLatestDT, cNEngineConfiguration.isOngDateExcluded(), ongoingDateValue);

            whereFilterColumns.add(filterColumn);

            List<Pair<ComputationColumn[], List<List<Object[]>>>> enumTrendDataPoints = new ArrayList<>();
            List<Pair<ComputationColumn[], List<List<Object[]>>>> enumForecastDataPoints = new ArrayList<>();
            Long startDate = null;
            Long endDate = null;
            // The column's overall first and last dates, as strings, are later compared with this
            // category's own span. A null pair leaves both sides null, so that check fails.
            Pair<String, String> startEndDates = getStartEndDates(dateCol);
            String actualStartDate = startEndDates != null ? startEndDates.getFirst() : null;
            String actualEndDate = startEndDates != null ? startEndDates.getSecond() : null;

            // Reads this category's full series in ascending order with raw dates and takes its
            // first and last dates as startDate and endDate. An empty result makes get(0) throw;
            // the catch then leaves both dates null and the point lists empty.
            try {
                QueryColumn[] selectColumns1 = new QueryColumn[]{dateQueryColumn, measQueryColumn};
                QueryColumn[] groupByColumns = new QueryColumn[]{dateQueryColumn};
                InmemoryDataProcessorConfig dataProcessorConfig = (InmemoryDataProcessorConfig) ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache);
                dataProcessorConfig.setFormatDateColumn(false);
                QueryData allData = dataProcessor.getQueryData(selectColumns1, groupByColumns, 1, Sort.ASCENDING, whereFilterColumns.toArray(new FilterColumn[0]), null, null, dataProcessorConfig);
                ComputationColumn[] dataPointsCols = new ComputationColumn[]{dateCol, measure};
                List<List<Object[]>> dataPointsVals = ComputationUtil.getDataPoints(allData, measQueryColumn, dateQueryColumn, cNEngineConfiguration);

                List<List<Object[]>> copiedDataPointsVals = ComputationUtil.copyDataPoints(dataPointsVals);

                enumTrendDataPoints.add(new Pair<>(dataPointsCols, dataPointsVals));
                enumForecastDataPoints.add(new Pair<>(dataPointsCols, copiedDataPointsVals));

                startDate = Long.parseLong(String.valueOf(dataPointsVals.get(0).get(0)[0]));
                endDate = Long.parseLong(String.valueOf(dataPointsVals.get(0).get(dataPointsVals.get(0).size() - 1)[0]));
            } catch (Exception e) {
                LOGGER.log(Level.INFO, "An exception occurred while retrieving values for data points.", e);
            }
            // The series query reuses the same filters, applies formatDateColumn to a newly
            // requested config, sorts dates descending and keeps 1000 rows. It sits outside any
            // try block, so its failure propagates from the method.
            InmemoryDataProcessorConfig dataProcessorConfig = (InmemoryDataProcessorConfig) ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache);
            dataProcessorConfig.setFormatDateColumn(formatDateColumn);
            // pass where columns to fetch the data from data processor
            QueryData queryData = dataProcessor.getQueryData(selectColumns, groupByCols, 2, Sort.DESCENDING, whereFilterColumns.toArray(new FilterColumn[whereFilterColumns.size()]), null, 1000, dataProcessorConfig);
            LOGGER.log(Level.INFO, "Trend Engine : CategoryTrend getTrend() queryData successful");

            QueryRowData[] qr = queryData.getSQLRowData();
            ArrayList<Long> dateVals = new ArrayList<>();
            ArrayList<Double> values = new ArrayList<>();
            ArrayList<String> valueString = new ArrayList<>();

            // Reversed into ascending order with null cells dropped, as in getTimeSeries.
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
            InsightForecastAPI forecastAPI = null;
            InsightForecastMeta insightForecastMeta = null;

            // Forecasts here are always three periods ahead. Outside ZLABS, the meta adds one
            // criterion tied to this category value.
            if (trendConfiguration.getTrendScope() == TrendConfiguration.TrendScope.ZLABS) {
                forecastAPI = new ZLabsForecastAPI(3, serviceContext);
            } else {
                insightForecastMeta = getInsightForecastMeta(measure, dateCol, categoryDimension, enumVal);
                forecastAPI = InsightTimeSeriesAPIFactory.getInsightForecastAPI(3, TimeSeriesAPIImplementation.SERVICE, serviceContext);
            }

            if (trendConfiguration.getTrendScope() == TrendConfiguration.TrendScope.COMPLEX_QUERIES) {
                // Classification needs at least three values; with fewer, this category simply
                // gets no trend.
                if (values.size() > 2) {
                    try {
                        TrendHandler trendHandler = forecastAPI.getTrendDirectionAndStrength(values.stream().mapToDouble(Double::doubleValue).toArray());

                        if (trendHandler != null) {
                            TrendType trendType = TrendType.UNKNOWN;
                            // UPTREND and DOWNTREND require the handler to report a detected
                            // trend, while FLAT needs only a zero direction. A nonzero direction
                            // with no detected trend stays UNKNOWN.
                            if (trendHandler.isTrendDetected() && trendHandler.getTrendDirection() > 0.0) {
                                trendType = TrendType.UPTREND;
                            } else if (trendHandler.isTrendDetected() && trendHandler.getTrendDirection() < 0.0) {
                                trendType = TrendType.DOWNTREND;
                            } else if (trendHandler.getTrendDirection() == 0.0) {
                                trendType = TrendType.FLAT;
                            }
                            Trend trendObject = new Trend(meta, ongoingDateDetails, trendType);
                            trendObject.setTrendStrength(trendHandler.getTrendStrength());
                            trendObject.setDataPoints(enumTrendDataPoints);
                            categoryTrendMap.put(enumVal, trendObject);
                        }
                    } catch (Exception ex) {
                        LOGGER.log(Level.WARNING, "Exception occured while processing trend", ex);
                    }
                }
            } else {
                // With enough dates, both a trend and a forecast are attempted, each guarded by
                // its own try block.
                if (dateVals.size() > forecastAPI.getMinInputDates()) {
                    try {
                        double[] trend = forecastAPI.getTrendComponent(dateVals, values, insightForecastMeta);

                        // Show the trend only if the complete data is used for the calculation.
                        boolean showTrend = startDate != null && endDate != null && Objects.equals(String.valueOf(startDate), actualStartDate) && Objects.equals(String.valueOf(endDate), actualEndDate);
                        if (trend != null && showTrend) {
                            TrendType trendType = getTrend(trend[0], trend[trend.length - 1]);
                            if (trendType != null) {
                                Trend trendObject = new Trend(meta, ongoingDateDetails, trendType);
                                // The change percentage here uses the first and last raw values,
                                // not the trend values. Values 200 and 150 give -25.
                                trendObject.setChangeInPct(getChangeInPct(values.get(0), values.get(values.size() - 1)));
                                // This is the category's own data-point span, which the check
                                // above requires to equal the overall span.
                                trendObject.setCategoryDateRange(new Pair<>(startDate, endDate));
                                trendObject.setDataPoints(enumTrendDataPoints);
                                categoryTrendMap.put(enumVal, trendObject);
                            }
                        }
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception occurred while computing Trend", e);
                    }
                    try {
                        ForecastResult forecastResult = forecastAPI.getForecastComponent(dateVals, values, insightForecastMeta);
                        if (forecastResult != null) {
                            Double lastValue = getLastDisplayedValue(values, forecastAPI.getNoPointsIgnored());
                            forecastResult.computeChangePct(lastValue);
                            forecastResult.setIsDateInMS(!formatDateColumn);
                            // Forecasts are keyed by category value in iteration order; unlike
                            // getTimeSeries, no forecast points are appended to data points.
                            categoryForecastMap.put(enumVal, forecastResult);
                        }
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception occurred while computing Forecast", e);
                    }
                } else {
                    // With too few dates the trend component is still requested, outside a try
                    // block, so its exception propagates from the method; no forecast is made. A
                    // trend with one value or none adds no entry.
                    double[] trend = forecastAPI.getTrendComponent(dateVals, values, insightForecastMeta);
                    if (trend != null && trend.length > 1) {
                        double firstValue = trend[0];
                        double lastValue = trend[trend.length - 1];
                        TrendType trendType = getTrend(firstValue, lastValue);
                        if (trendType != null) {
                            Trend trendObject = new Trend(meta, ongoingDateDetails, trendType);
                            trendObject.setChangeInPct(getChangeInPct(trend[0], trend[trend.length - 1]));
                            // startDate and endDate are null here when the data-points query
                            // failed or found no rows.
                            trendObject.setCategoryDateRange(new Pair<>(startDate, endDate));
                            trendObject.setDataPoints(enumTrendDataPoints);
                            categoryTrendMap.put(enumVal, trendObject);
                        }
                    }
                }
            }
        }
        // Built from the last iteration's ongoing-date values, or false and null when exclusion is
        // off.
        OngoingDateDetails ongoingDateDetails = new OngoingDateDetails(ongDateEqualsLatestDT, cNEngineConfiguration.isOngDateExcluded(), ongoingDateValue);
        // Combined results are attached only when at least one category produced an entry;
        // otherwise the returned object holds neither, but is not null.
        if (categoryTrendMap.size() > 0) {
            CategoryTrend categoryTrend = new CategoryTrend(meta, ongoingDateDetails, categoryTrendMap);
            // Recomputes the overall date range, which is null when the date engine finds no start
            // or end.
            categoryTrend.setDateRange(getStartEndDates(dateCol));
            categoryTrend.setDataPoints(dataPointsList);
            // The date range comes from getStartEndDates in milliseconds, whatever the trend query's formatting.
            categoryTrend.setDateInMs(true);

            categoryTimeSeries.setCategoryTrend(categoryTrend);
        }

        if (categoryForecastMap.size() > 0) {
            CategoryForecast categoryForecast = new CategoryForecast(meta, ongoingDateDetails, categoryForecastMap);
            categoryTimeSeries.setCategoryForecast(categoryForecast);
        }

        return categoryTimeSeries;
    }

    /**
     * Each data point's date, as a String, is paired with the trend value at the same index.
     * Data points beyond the length of trendValues are left out.
     */
    private List<List<Object[]>> getTrendDataPoints(List<Object[]> dataPointsList, double[] trendValues, Function function) throws NLPException {
        // The single inner list gives the result the same nested shape as the data points passed
        // to Trend.
        List<List<Object[]>> listOflistOfObjectArray = new ArrayList<>();
        List<Object[]> listOfObjectArray = new ArrayList<>();

        for (int i = 0; i < Math.min(dataPointsList.size(), trendValues.length); i++) {
            Object[] points = {String.valueOf(dataPointsList.get(i)[0]), trendValues[i]};
            listOfObjectArray.add(points);
        }

        listOflistOfObjectArray.add(listOfObjectArray);
        return listOflistOfObjectArray;
    }

    /**
     * Only the endpoints are compared, so 3 to 7 is UPTREND even if the values dip in between.
     * Null arises only from a NaN argument, since every comparison with NaN is false; callers then
     * add no trend.
     */
    private TrendType getTrend(double firstVal, double lastval) {
        if (firstVal < lastval) {
            return TrendType.UPTREND;
        } else if (firstVal == lastval) {
            return TrendType.FLAT;
        } else if (firstVal > lastval) {
            return TrendType.DOWNTREND;
        } else {
            return null;
        }
    }

    private Double getChangeInPct(double firstVal, double secondVal) {
        // Percentage change relative to firstVal: 80 to 100 gives 25.0. Because this is double
        // division, a zero first value gives infinity, or NaN when both values are zero.
        return ((secondVal - firstVal) / firstVal) * 100;
    }

    private InsightForecastMeta getInsightForecastMeta(ComputationMeasure measure, ComputationDimension dimension) {
        // Meta for the whole series carries an empty criteria array.
        InsightMeasure insightMeasure = InsightsColumnConversion.convertComputationMeasureToInsightMeasure(measure);
        InsightDimension insightDimension = InsightsColumnConversion.convertComputationDimensionToInsightDimension(dimension);
        return new InsightForecastMeta(insightMeasure, insightDimension, new InsightCriteria[0]);
    }

    private InsightForecastMeta getInsightForecastMeta(ComputationMeasure measure, ComputationDimension dimension, ComputationDimension nonDateDimension, String filterValue) {
        InsightMeasure insightMeasure = InsightsColumnConversion.convertComputationMeasureToInsightMeasure(measure);
        InsightDimension insightDimension = InsightsColumnConversion.convertComputationDimensionToInsightDimension(dimension);
        InsightDimension nonDateDim = InsightsColumnConversion.convertComputationDimensionToInsightDimension(nonDateDimension);
        // The single criterion pairs the category dimension with the value being processed, so the
        // meta carries one filter for that category.
        InsightCriteria insightCriteria = InsightsColumnConversion.constructInsightCriteria(nonDateDim, filterValue);
        return new InsightForecastMeta(insightMeasure, insightDimension, new InsightCriteria[] { insightCriteria });
    }

    private Double getLastDisplayedValue(ArrayList<Double> values, int noPointsIgnored) {
        // The index counts back past the ignored trailing points: 6 values with 2 ignored give
        // values[3]. An ignored count equal to or above the list size gives a negative index and
        // throws; the callers' catch blocks absorb this.
        return values.get(values.size() - (noPointsIgnored + 1));
    }

    private Object getTimeInMs(String date, Function function) throws NLPException {
        // A null function makes the switch throw NullPointerException. Any function not listed
        // returns null, which the forecast loop treats as a point to skip. FULLDATE and DATE_TIME
        // share a conversion that takes no configuration.
        switch(function){
            case YEAR:
                YearOperation yearOperation = new YearOperation();
                return yearOperation.convertToMS(date, cNEngineConfiguration);
            case ABS_QUARTER:
                AbsQuarterOperation absQuarterOperation = new AbsQuarterOperation();
                return absQuarterOperation.convertAbsQuarterToMS(date, cNEngineConfiguration);
            case ABS_MONTH:
                AbsMonthOperation absMonthOperation = new AbsMonthOperation();
                return absMonthOperation.convertToMS(date, cNEngineConfiguration);
            case ABS_WEEK:
                AbsWeekOperation absWeekOperation = new AbsWeekOperation();
                return absWeekOperation.convertAbsWeekToMS(date, cNEngineConfiguration);
            case FULLDATE: 
            case DATE_TIME:
                DateTimeOperation dateTimeOperation = new DateTimeOperation();
                return dateTimeOperation.convertToMS(date);
            default:
                return null;
        }
    }

    private Pair<String, String> getStartEndDates(ComputationDimension dateColumn) throws Exception {
        // A new DateEngine is built on every call, and nothing is cached here between calls.
        DateEngine dateEngine = new DateEngine(meta, this.dataProcessor, cEDataOperator, cEDataCache, cNEngineConfiguration);
        Date date = dateEngine.getStartEndDates(dateColumn);
        if (date != null && date.getStartDate() != null && date.getEndDate() != null) {
            // Both dates become strings so they can be compared with String.valueOf of a long in
            // the category trend check. A missing start or end makes the whole pair null.
            return new Pair<>(String.valueOf(date.getStartDate()), String.valueOf(date.getEndDate()));
        }
        return null;
    }
}
