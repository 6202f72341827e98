/*
 * Builds time-series forecasts for one measure over a date column, either for all rows or
 * separately for each value of a grouping dimension. Each forecast method queries the data
 * processor for the measure aggregated by date and turns the rows into parallel lists of dates and
 * doubles. It then asks a forecast API from InsightTimeSeriesAPIFactory for a trend and a
 * forecast, and sets the change percentage against the last displayed actual value. The
 * single-series method also appends the predicted points to the actual data points so both can be
 * shown together. The collaborators passed to the constructor are shared by every call.
 */
package com.zoho.nlp.computationengine.Finder;

import com.zoho.nlp.computationengine.CategoryForecast;
import com.zoho.nlp.computationengine.OngoingDateDetails;
import com.zoho.nlp.computationengine.configuration.AbsMonthOperation;
import com.zoho.nlp.computationengine.configuration.AbsQuarterOperation;
import com.zoho.nlp.computationengine.configuration.AbsWeekOperation;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.DateTimeOperation;
import com.zoho.nlp.computationengine.configuration.ForecastConfiguration;
import com.zoho.nlp.computationengine.configuration.InmemoryDataProcessorConfig;
import com.zoho.nlp.computationengine.configuration.TimeSeriesAPIImplementation;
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
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.computationengine.dataprocessor.util.FilterColumn;
import com.zoho.nlp.computationengine.dataprocessor.util.FilterType;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryColumn;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryData;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryRowData;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.computationengine.helper.CEInmemoryDataCache;
import com.zoho.nlp.computationengine.helper.ComputationColumnUtil;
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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ForeCastEngine
{
	private final Meta meta;
	private final CEDataProcessor dataProcessor;
	/**
	 * Passed only to InsightTimeSeriesAPIFactory when a forecast API is chosen.
	 */
	private final Object serviceContext;
	private final CEConfiguration cNEngineConfiguration;
	private final CEDataOperator cEDataOperator;
	private final CEInmemoryDataCache cEDataCache;

	private static final Logger LOGGER = Logger.getLogger(ForeCastEngine.class.getName());

	public ForeCastEngine(Meta meta, CEDataProcessor dataProcessor, Object serviceContext, CEConfiguration cNEngineConfiguration, CEDataOperator cEDataOperator, CEInmemoryDataCache cEDataCache)
	{
		this.meta = meta;
		this.dataProcessor = dataProcessor;
		this.serviceContext = serviceContext;
		this.cNEngineConfiguration = cNEngineConfiguration;
		this.cEDataOperator = cEDataOperator;
		this.cEDataCache = cEDataCache;
	}

	/**
	 * Forecasts the whole data set, returning null when too few dated rows exist or the API yields
	 * no result. The date column is formatted only for the SERVICE implementation, and the flag is
	 * inverted into setIsDateInMS. A failure while building data points is logged and leaves the
	 * result without data points instead of failing the call.
	 */
	@SuppressWarnings(
	{ "unchecked", "rawtypes" })
	public ForecastResult getForecast(ComputationMeasure measure, ComputationDimension dateCol, ForecastConfiguration forecastConfiguration) throws Exception
	{
		LOGGER.log(Level.INFO, "Forecast Engine : getForecast() call");
		QueryColumn measQueryColumn = new QueryColumn(measure, ComputationColumnUtil.getSQLMeasureFunction(measure));
		QueryFunction[] dateFuns = SQLiteUtil.getDateGrpFunctions(dateCol, QueryFunction.ACTUAL);
		QueryColumn dateQueryColumn = new QueryColumn(dateCol, dateFuns);

		QueryColumn[] selectColumns =
				{ measQueryColumn, dateQueryColumn };
		QueryColumn[] groupByCols =
				{ dateQueryColumn };

		// A fresh config is fetched per call; its format flag is set here and changed again before
		// the second query.
		InmemoryDataProcessorConfig dataProcessorConfig = (InmemoryDataProcessorConfig) ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache);
		boolean formatDateColumn = forecastConfiguration.getApiImplementation() == TimeSeriesAPIImplementation.SERVICE;
		dataProcessorConfig.setFormatDateColumn(formatDateColumn);
		// The query asks for a descending sort with the measure and date selected, and no filters.
		QueryData queryData = dataProcessor.getQueryData(selectColumns, groupByCols, 2, Sort.DESCENDING, null, null, 1000, dataProcessorConfig);
		LOGGER.log(Level.INFO, "Forecast Engine : getForecast() queryData successful");
		QueryRowData[] qr = queryData.getSQLRowData();

		ArrayList<Long> dateVals = new ArrayList<>();
		ArrayList<Double> values = new ArrayList<>();
		ArrayList<String> valueString = new ArrayList<>();
		// Walks the rows from last to first, so the series lists are built in the reverse of the
		// returned order. Rows missing either the date or the measure are skipped, which keeps
		// dateVals and values the same length.
		for (int i = qr.length - 1; i >= 0; i--)
		{
			QueryRowData queryRowData = qr[i];
			String dateCellInfo = queryRowData.getData(dateQueryColumn.getDBAliasColName()).getValue();
			String measCellInfo = queryRowData.getData(measQueryColumn.getDBAliasColName()).getValue();
			if (dateCellInfo != null && measCellInfo != null)
			{
				// Throws NumberFormatException if the date cell is not a whole number, which
				// aborts the whole forecast.
				dateVals.add(new Long(dateCellInfo));
				values.add(Double.parseDouble(measCellInfo));
				valueString.add(measCellInfo);
			}
		}
		InsightForecastAPI forecastAPI = null;
		InsightForecastMeta insightForecastMeta = null;
		insightForecastMeta = getInsightForecastMeta(measure, dateCol);
		forecastAPI = InsightTimeSeriesAPIFactory.getInsightForecastAPI(forecastConfiguration.getForecastPeriod(), forecastConfiguration.getApiImplementation(), serviceContext);
		// The count must be strictly greater than the API minimum; equal to it is not enough and
		// gives null.
		if (dateVals.size() > forecastAPI.getMinInputDates())
		{
			// The trend result is discarded here; only the forecast component's return value is
			// used.
			forecastAPI.getTrendComponent(dateVals, values, insightForecastMeta);
			ForecastResult forecastResult = forecastAPI.getForecastComponent(dateVals, values, insightForecastMeta);
			// Computed before the null check, so an empty or too-short values list would throw
			// here even when no result follows.
			Double lastValue = getLastDisplayedValue(values, forecastAPI.getNoPointsIgnored());

			if (forecastResult != null)
			{
				forecastResult.computeChangePct(lastValue);
				forecastResult.setIsDateInMS(!formatDateColumn);
				ForecastData[] foreCastDatingValueList = forecastResult.getResultSet();
				try
				{
					// Getting values for data points.
					QueryColumn[] selectColumns1 =
							{ dateQueryColumn, measQueryColumn };
					QueryColumn[] groupByColumns =
							{ dateQueryColumn };
					// Dates are left unformatted for this query, so actual points carry
					// millisecond values. Forecast dates are converted to match when the service
					// path formatted them.
					dataProcessorConfig.setFormatDateColumn(false);
					// Sorted ascending on the date column with no row limit, so the data points
					// cover every grouped date.
					QueryData allData = dataProcessor.getQueryData(selectColumns1, groupByColumns, 1, Sort.ASCENDING, null, null, null, dataProcessorConfig);

					ComputationColumn[] dataPointsCols =
							{ dateCol, measure };
					List<List<Object[]>> dataPointsVals = ComputationUtil.getDataPoints(allData, measQueryColumn, dateQueryColumn, cNEngineConfiguration);

					// Appending predicted values of forecast data to the data points.
					for (ForecastData forecastData : foreCastDatingValueList)
					{
						// With unformatted dates the forecast date is used as returned. Otherwise
						// it is parsed through the date grouping function, and a null result drops
						// that point.
						Object timeInMs = formatDateColumn ? getTimeInMs(forecastData.getDate(), dateQueryColumn.getFunction()) : forecastData.getDate();
						if (timeInMs != null)
						{
							Object actualValue = forecastData.getPredictedValue();
							Object[] objects =
									{ timeInMs, actualValue };
							// Predicted points are appended to the first series only, after the
							// actual points, so the list holds actuals then forecasts.
							dataPointsVals.get(0).add(objects);
						}
					}

					List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPointsList = new ArrayList<>();
					dataPointsList.add(new Pair<>(dataPointsCols, dataPointsVals));
					forecastResult.setDataPoints(dataPointsList);
				}
				catch (Exception e)
				{
					LOGGER.log(Level.INFO, "An exception occurred while retrieving values for data points.", e);
				}

				return forecastResult;
			}
		}
		return null;
	}

	/**
	 * Converts a formatted date label back to milliseconds using the operation that matches the
	 * grouping function. FULLDATE and DATE_TIME share one parser that needs no configuration.
	 * Other functions give null, and a null function makes the switch throw NullPointerException.
	 */
	private Object getTimeInMs(String date, Function function) throws NLPException
	{
		switch (function)
		{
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

	/**
	 * Wraps the measure and date dimension for the forecast API with an empty criteria array,
	 * meaning the series is unfiltered.
	 */
	private InsightForecastMeta getInsightForecastMeta(ComputationMeasure measure, ComputationDimension dimension)
	{
		InsightMeasure insightMeasure = InsightsColumnConversion.convertComputationMeasureToInsightMeasure(measure);
		InsightDimension insightDimension = InsightsColumnConversion.convertComputationDimensionToInsightDimension(dimension);
		return new InsightForecastMeta(insightMeasure, insightDimension, new InsightCriteria[0]);
	}

	/**
	 * Same as the unfiltered form but adds one criterion built from the non-date dimension and its
	 * value. This describes the category slice the series was drawn from.
	 */
	private InsightForecastMeta getInsightForecastMeta(ComputationMeasure measure, ComputationDimension dimension, ComputationDimension nonDateDimension, String filterValue)
	{
		InsightMeasure insightMeasure = InsightsColumnConversion.convertComputationMeasureToInsightMeasure(measure);
		InsightDimension insightDimension = InsightsColumnConversion.convertComputationDimensionToInsightDimension(dimension);
		InsightDimension nonDateDim = InsightsColumnConversion.convertComputationDimensionToInsightDimension(nonDateDimension);
		InsightCriteria insightCriteria = InsightsColumnConversion.constructInsightCriteria(nonDateDim, filterValue);
		return new InsightForecastMeta(insightMeasure, insightDimension, new InsightCriteria[]
		{ insightCriteria });
	}

	/**
	 * Picks the value that sits noPointsIgnored places before the last one. For example, ten
	 * values with two ignored read index 10 - 3 = 7. Requires noPointsIgnored to be less than
	 * values.size(), or get throws IndexOutOfBoundsException.
	 */
	private Double getLastDisplayedValue(ArrayList<Double> values, int noPointsIgnored)
	{
		return values.get(values.size() - (noPointsIgnored + 1));
	}

	/**
	 * Forecasts each category value separately by filtering the group dimension to that value, and
	 * collects the results into a CategoryForecast. A null category list, or no category producing
	 * a result, returns null. Unlike the single-series method, no data points are attached.
	 */
	@SuppressWarnings(
	{ "rawtypes", "unchecked" })
	public CategoryForecast getForecast(ComputationMeasure measure, ComputationDimension dateCol, ComputationDimension groupDimension, CategoryConfiguration categoryConfiguration,
			ForecastConfiguration forecastConfiguration) throws Exception
	{
		LOGGER.log(Level.INFO, "Forecast Engine : CategoryForecast getForecast() call");
		// LinkedHashMap keeps categories in the order given by the configuration; a repeated
		// category value replaces its earlier result.
		Map<String, ForecastResult> categoryForecastMap = new LinkedHashMap<>();
		QueryColumn measQueryColumn = new QueryColumn(measure, ComputationColumnUtil.getSQLMeasureFunction(measure));
		QueryFunction[] dateFuns = SQLiteUtil.getDateGrpFunctions(dateCol, QueryFunction.ACTUAL);
		QueryColumn dateQueryColumn = new QueryColumn(dateCol, dateFuns);

		QueryColumn[] selectColumns =
				{ measQueryColumn, dateQueryColumn };
		QueryColumn[] groupByCols =
				{ dateQueryColumn };
		String[] categoryVals = categoryConfiguration.getCategoryValues();
		if (categoryVals == null)
		{
			return null;
		}
		for (String enumVal : categoryVals)
		{
			FilterColumn<String> filterColumn = null;
			// A date-typed group dimension is filtered through its date grouping functions, and
			// any other type through ACTUAL, with an EQUAL match on the category value.
			if (groupDimension.getColumnType() == ColumnType.DATE)
			{
				QueryFunction[] dateFunctions = SQLiteUtil.getDateGrpFunctions(groupDimension, QueryFunction.ACTUAL);

				filterColumn = new FilterColumn<String>(groupDimension, FilterType.EQUAL, dateFunctions);
			}
			else
			{
				filterColumn = new FilterColumn<String>(groupDimension, FilterType.EQUAL, QueryFunction.ACTUAL);
			}
			filterColumn.addFilterData(enumVal);
			List<FilterColumn> whereFilterColumns = new ArrayList<>();
			whereFilterColumns.add(filterColumn);

			// Fetched anew for every category, so the format flag set here applies only to this
			// category's query.
			InmemoryDataProcessorConfig dataProcessorConfig = (InmemoryDataProcessorConfig) ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache);
			boolean formatDateColumn = forecastConfiguration.getApiImplementation() == TimeSeriesAPIImplementation.SERVICE;
			dataProcessorConfig.setFormatDateColumn(formatDateColumn);
			QueryData queryData = dataProcessor.getQueryData(selectColumns, groupByCols, 2, Sort.DESCENDING, whereFilterColumns.toArray(new FilterColumn[whereFilterColumns.size()]), null, 1000,
					dataProcessorConfig);
			LOGGER.log(Level.INFO, "Forecast Engine : CategoryForecast getForecast() queryData successful");
			QueryRowData[] qr = queryData.getSQLRowData();

			ArrayList<Long> dateVals = new ArrayList<>();
			ArrayList<Double> values = new ArrayList<>();
			ArrayList<String> valueString = new ArrayList<>();
			// Same reverse walk and null skipping as the single-series method, so each category
			// gets its own parallel date and value lists.
			for (int i = qr.length - 1; i >= 0; i--)
			{
				QueryRowData queryRowData = qr[i];
				String dateCellInfo = queryRowData.getData(dateQueryColumn.getDBAliasColName()).getValue();
				String measCellInfo = queryRowData.getData(measQueryColumn.getDBAliasColName()).getValue();
				if (dateCellInfo != null && measCellInfo != null)
				{
					dateVals.add(new Long(dateCellInfo));
					values.add(Double.parseDouble(measCellInfo));
					valueString.add(measCellInfo);
				}
			}
			InsightForecastAPI forecastAPI = null;
			InsightForecastMeta insightForecastMeta = null;
			insightForecastMeta = getInsightForecastMeta(measure, dateCol, groupDimension, enumVal);
			forecastAPI = InsightTimeSeriesAPIFactory.getInsightForecastAPI(forecastConfiguration.getForecastPeriod(), forecastConfiguration.getApiImplementation(), serviceContext);
			// Categories at or below the API minimum are silently left out of the map instead of
			// failing the whole call.
			if (dateVals.size() > forecastAPI.getMinInputDates())
			{
				forecastAPI.getTrendComponent(dateVals, values, insightForecastMeta);
				ForecastResult forecastResult = forecastAPI.getForecastComponent(dateVals, values, insightForecastMeta);
				if (forecastResult != null)
				{
					// Evaluated only after a non-null result, unlike the single-series method.
					Double lastValue = getLastDisplayedValue(values, forecastAPI.getNoPointsIgnored());
					forecastResult.computeChangePct(lastValue);
					forecastResult.setIsDateInMS(!formatDateColumn);
					categoryForecastMap.put(enumVal, forecastResult);
				}
			}
		}

		if (categoryForecastMap.size() > 0)
		{
			// The ongoing-date details take their exclusion flag from the engine configuration;
			// the other arguments are fixed.
			return new CategoryForecast(meta, new OngoingDateDetails(false, cNEngineConfiguration.isOngDateExcluded(), null), categoryForecastMap);
		}
		return null;
	}
}
