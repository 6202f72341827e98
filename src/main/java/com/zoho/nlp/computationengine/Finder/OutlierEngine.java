/*
 * Detects unusual points in a measure's time series and returns them together with chartable data
 * points. Each public method queries the data processor for the measure aggregated per date,
 * reverses the descending rows into oldest-first lists of date labels and values, and then either
 * asks an InsightOutlierAPI for lower and upper anomalies or, for extreme values, scores the
 * points itself with a median and MAD based modified z-score. getAnomaliesMap turns anomaly
 * positions back into date labels, so the date and value lists must stay aligned index by index.
 * The category variants repeat the same flow once per category value under an equality filter, or
 * split rows by a period-based date narration.
 */
package com.zoho.nlp.computationengine.Finder;

import com.zoho.nlp.computationengine.CategoryOutliers;
import com.zoho.nlp.computationengine.ExtremeValues;
import com.zoho.nlp.computationengine.OngoingDateDetails;
import com.zoho.nlp.computationengine.Outliers;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.InmemoryDataProcessorConfig;
import com.zoho.nlp.computationengine.configuration.OutlierConfiguration;
import com.zoho.nlp.computationengine.data.ColumnType;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.datahandler.SQLiteUtil;
import com.zoho.nlp.computationengine.dataoperator.CEDataOperator;
import com.zoho.nlp.computationengine.dataprocessor.CEDataProcessor;
import com.zoho.nlp.computationengine.dataprocessor.CEInmemoryDataProcessor;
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
import com.zoho.nlp.computationengine.helper.ComputationColumnUtil;
import com.zoho.nlp.computationengine.helper.InsightsColumnConversion;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.timeseries.InsightOutlierAPI;
import com.zoho.nlp.insights.timeseries.InsightOutlierMeta;
import com.zoho.nlp.insights.timeseries.InsightTimeSeriesAPIFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OutlierEngine {
	
	/**
	 * Collaborators supplied once through the constructor and shared by every call; meta,
	 * cNEngineConfiguration, cEDataOperator and cEDataCache are passed to
	 * ComputationUtil.getDataProcessorConfig before each query so that dataProcessor receives its
	 * configuration.
	 */
	private final Meta meta;
	private final CEDataProcessor dataProcessor;
	private final Object serviceContext;
	private final CEConfiguration cNEngineConfiguration;
	private final CEDataOperator cEDataOperator;
	private final CEInmemoryDataCache cEDataCache;
	private static final Logger LOGGER =  Logger.getLogger(OutlierEngine.class.getName());
	
	/**
	 * Stores the references as given, with no null checks, so a missing collaborator only shows up
	 * when a method first uses it.
	 */
	public OutlierEngine(Meta meta, CEDataProcessor dataProcessor, Object serviceContext, CEConfiguration cNEngineConfiguration, CEDataOperator cEDataOperator, CEInmemoryDataCache cEDataCache){
		this.meta=meta;
		this.dataProcessor=dataProcessor;
		this.serviceContext=serviceContext;
		this.cNEngineConfiguration=cNEngineConfiguration;
		this.cEDataOperator=cEDataOperator;
		this.cEDataCache=cEDataCache;
	}
	
	/**
	 * Builds one series for the whole data set with no filters, has the insight API find anomalies
	 * when there are at least five points, and attaches a separately queried set of data points;
	 * an empty anomaly result still produces an Outliers object with empty maps.
	 */
	public Outliers getOutlier(ComputationMeasure measure, ComputationDimension dateCol, OutlierConfiguration outlierConfiguration) throws Exception {
		LOGGER.log(Level.INFO, "Outlier Engine : getOutlier() call");
		// The measure's aggregation comes from ComputationColumnUtil.getSQLMeasureFunction,
		// whereas getExtremeValues always uses SUM.
		QueryColumn measQueryColumn = new QueryColumn(measure, ComputationColumnUtil.getSQLMeasureFunction(measure));
		// The raw date column is the grouping key, and the grouped-date column built from
		// SQLiteUtil.getDateGrpFunctions supplies the label that is stored in dateVals and later
		// becomes the anomaly key.
		QueryColumn rawDateQueryColumn = new QueryColumn(dateCol, QueryFunction.ACTUAL);
		QueryFunction [] dateFunctions = SQLiteUtil.getDateGrpFunctions(dateCol, QueryFunction.ACTUAL);
		QueryColumn dateQueryColumn = new QueryColumn(dateCol, dateFunctions);
		SQLiteUtil.getDateGrpFunctions(dateCol, QueryFunction.ACTUAL);
		QueryColumn [] selectColumns = new QueryColumn[] { measQueryColumn, dateQueryColumn, rawDateQueryColumn };
		QueryColumn [] groupByColumns=new QueryColumn[]{rawDateQueryColumn};
		List<FilterColumn> whereFilterColumns = new ArrayList<FilterColumn>();
		// The rows come back in Sort.DESCENDING order, so the reverse loop below is needed to hand
		// the API a series that runs from the earliest date to the latest.
		QueryData queryData = dataProcessor.getQueryData(selectColumns, groupByColumns, 3, Sort.DESCENDING, 
				whereFilterColumns.toArray(new FilterColumn[whereFilterColumns.size()]), null, 1000, ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));
		LOGGER.log(Level.INFO, "Outlier Engine : getOutlier() queryData successful");
		QueryRowData [] qr=queryData.getSQLRowData();
		int i=0;
		ArrayList<String> timeSeriesVals=new  ArrayList<String>();
		ArrayList<String> dateVals=new  ArrayList<String>();
		// Walking from the last index down to zero turns the descending rows into oldest-first
		// order, so index 0 of dateVals and timeSeriesVals holds the earliest date.
		for(i = qr.length-1; i >= 0; i--){
			QueryRowData queryRowData = qr[i];
			String dateCellInfo = queryRowData.getData(dateQueryColumn.getDBAliasColName()).getValue();
			String measCellInfo = queryRowData.getData(measQueryColumn.getDBAliasColName()).getValue();
			// Both cells are required before either is added, which keeps dateVals and
			// timeSeriesVals the same length and index-aligned; getAnomaliesMap relies on this to
			// turn a position into a date.
			if(dateCellInfo!=null && measCellInfo!=null){
				dateVals.add(dateCellInfo);
				timeSeriesVals.add(measCellInfo);
			}
		}
		
		// Data points are fetched by a second query grouped by the formatted date in ascending
		// order; any failure in this block is logged at INFO and leaves the list empty rather than
		// failing the whole outlier call.
		List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPointsList = new ArrayList<>();         
        try {
            QueryColumn[] selectColumns1 = {dateQueryColumn, measQueryColumn};
            QueryColumn[] groupByColumns1 = {dateQueryColumn};
            // The cast to InmemoryDataProcessorConfig throws if the configured processor config is
            // of another type; that exception is caught below, so the result simply has no data
            // points.
            InmemoryDataProcessorConfig dataProcessorConfig = (InmemoryDataProcessorConfig) ComputationUtil.getDataProcessorConfig(meta,
					cNEngineConfiguration, cEDataOperator, cEDataCache);
            // Turns off date formatting for this data-points query only; the anomaly query above
            // used its own config object.
            dataProcessorConfig.setFormatDateColumn(false);
			QueryData allData = dataProcessor.getQueryData(selectColumns1, groupByColumns1, 1, Sort.ASCENDING,
                    whereFilterColumns.toArray(new FilterColumn[0]), null, null, dataProcessorConfig);

            ComputationColumn[] dataPointsCols = {dateCol, measure};
            List<List<Object[]>> dataPointsVals = ComputationUtil.getDataPoints(allData, measQueryColumn, dateQueryColumn,cNEngineConfiguration);
            dataPointsList.add(new Pair<>(dataPointsCols, dataPointsVals));
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "An exception occurred while retrieving values for data points.", e);
        }


		Map<Integer, Map<String, Double>> lowerAnomalies = new LinkedHashMap<>();
		Map<Integer, Map<String, Double>> upperAnomalies = new LinkedHashMap<>();
		InsightOutlierMeta insightOutlierMeta = null;
		// The API is only called with five or more points; with four or fewer the anomaly maps
		// stay empty and the result has no outliers.
		if(timeSeriesVals.size()>4){
			// When no deviation percentage is configured, 0.1 is used as the default.
			Double deviationPercentage = outlierConfiguration.getDeviationPercentage()!=null?outlierConfiguration.getDeviationPercentage().doubleValue(): 0.1;
			InsightOutlierAPI insightOutlierAPI = InsightTimeSeriesAPIFactory.getInsightOutlierAPI(deviationPercentage, serviceContext, outlierConfiguration);
			insightOutlierMeta = getInsightOutlierMeta(measure, dateCol);
			lowerAnomalies=insightOutlierAPI.getLowerAnomalies(timeSeriesVals,insightOutlierMeta);
			upperAnomalies=insightOutlierAPI.getUpperAnomalies(timeSeriesVals,insightOutlierMeta);
		}
		// Anomaly keys are positions in timeSeriesVals, so they are resolved against dateVals,
		// which was filled in the same order.
		Map<String, Map<String, Double>> lowerAnomaliesMap = getAnomaliesMap(lowerAnomalies, dateVals);
		Map<String, Map<String, Double>> upperAnomaliesMap = getAnomaliesMap(upperAnomalies,dateVals);

		if(lowerAnomalies == null && upperAnomalies == null) return null;

		// The ongoing date is reported as not matching the latest date and no ongoing value is
		// set, because this unfiltered path never adds the ongoing-date exclusion filter.
		Outliers outliers = new Outliers(meta, new OngoingDateDetails(false, cNEngineConfiguration.isOngDateExcluded(),null), lowerAnomaliesMap, upperAnomaliesMap);
		outliers.setDataPoints(dataPointsList);

		return  outliers;
	}
	
	/**
	 * Rekeys each anomaly from its integer position to dateValues.get(position), keeping the
	 * anomaly map's iteration order; for example, key 3 with dateValues [Jan, Feb, Mar, Apr, May]
	 * becomes "Apr". An empty input gives an empty map, a key outside the list's range throws
	 * IndexOutOfBoundsException, and two positions with the same date label leave only the later
	 * entry.
	 */
	private Map<String,Map<String,Double>> getAnomaliesMap(Map<Integer,Map<String,Double>> anomalies, List<String> dateValues) {
		Map<String,Map<String,Double>> newAnomaliesMap = new LinkedHashMap <String,Map<String,Double>> ();
		if(anomalies.size()>0){
			newAnomaliesMap = new LinkedHashMap<String,Map<String,Double>> ();
            for (Map.Entry<Integer, Map<String, Double>> entry : anomalies.entrySet()) {
                Integer key = entry.getKey();
                Map<String, Double> value = entry.getValue();

                newAnomaliesMap.put(dateValues.get(key), value);
            }
		}
		return newAnomaliesMap;
	}

	/**
	 * Runs the per-series flow once for each configured category value, filtering rows on the
	 * category dimension; it returns null when no category values are configured or when no
	 * category produced an Outliers entry.
	 */
	public CategoryOutliers getOutlier(ComputationMeasure measure, ComputationDimension dateDimension, ComputationDimension nonDateDimension, CategoryConfiguration categoryConfiguration, OutlierConfiguration outlierConfiguration) throws Exception {
		LOGGER.log(Level.INFO, "Outlier Engine : CategoryOutliers getOutlier() call");
		Map<String,Outliers> categoryOutlierMap = new LinkedHashMap<String,Outliers>();
		ComputationDimension categoryDimension = categoryConfiguration.getCategoryDimension();
		// An explicit category dimension in the configuration wins, and nonDateDimension is used
		// only when none is set.
		if(categoryConfiguration.getCategoryDimension() != null) {
			categoryDimension = categoryConfiguration.getCategoryDimension();
		}
		else{
			categoryDimension= nonDateDimension;
		}
		String[] categoryValues = categoryConfiguration.getCategoryValues();
		if( categoryValues == null ) return null;

		QueryColumn measQueryColumn = new QueryColumn(measure, ComputationColumnUtil.getSQLMeasureFunction(measure));
		QueryColumn rawDateQueryColumn = new QueryColumn(dateDimension, QueryFunction.ACTUAL);
		QueryFunction [] dateFunctions = SQLiteUtil.getDateGrpFunctions(dateDimension, QueryFunction.ACTUAL);
		QueryColumn dateQueryColumn = new QueryColumn(dateDimension, dateFunctions);
		QueryColumn [] selectColumns = new QueryColumn[] { measQueryColumn, dateQueryColumn, rawDateQueryColumn };
		QueryColumn [] groupByColumns=new QueryColumn[]{rawDateQueryColumn};
		boolean ongDateEqualsLatestDT = false;
		String ongoingDateValue = null;

		// Each category gets a fresh filter list, so the filters of one category never carry over
		// into the next one's queries.
		for(String category : categoryValues){
			FilterColumn<String> filterColumn = null;
			filterColumn = new FilterColumn<String>(categoryDimension, FilterType.EQUAL, QueryFunction.ACTUAL);
			filterColumn.addFilterData(category);
			List<FilterColumn> whereFilterColumns = new ArrayList<FilterColumn>();

			// When the ongoing date is excluded, CEdatefunctions adds the exclusion filter to
			// whereFilterColumns and reports whether the ongoing date equals the latest date; only
			// in that case is the current date-time, in the configured time zone, kept as the
			// ongoing value.
			if(cNEngineConfiguration.isOngDateExcluded()){
				ongDateEqualsLatestDT = CEdatefunctions.addFilterInfoForExclOngDate(cNEngineConfiguration, dateDimension, dataProcessor, whereFilterColumns, ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));
				ongoingDateValue = ongDateEqualsLatestDT ? CEdatefunctions.getCurrentDateTime(dateDimension.getFunction(), cNEngineConfiguration.getTimeZone()) : null;
			}

			// The category equality filter is appended after any ongoing-date filter, and the same
			// list is reused for the data-points query so that both queries see the same rows.
			whereFilterColumns.add(filterColumn);
			QueryData queryData = dataProcessor.getQueryData(selectColumns, groupByColumns, 3, Sort.DESCENDING,
					whereFilterColumns.toArray(new FilterColumn[whereFilterColumns.size()]), null, 1000, ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));
			LOGGER.log(Level.INFO, "Outlier Engine : CategoryOutliers getOutlier() queryData successful");
			QueryRowData [] qr=queryData.getSQLRowData();
			int i=0;
			ArrayList<String> timeSeriesVals=new  ArrayList<String>();
			ArrayList<String> dateVals=new  ArrayList<String>();
			for(i = qr.length-1; i >= 0; i--){
				QueryRowData queryRowData = qr[i];
				String dateCellInfo = queryRowData.getData(dateQueryColumn.getDBAliasColName()).getValue();
				String measCellInfo = queryRowData.getData(measQueryColumn.getDBAliasColName()).getValue();
				if(dateCellInfo!=null && measCellInfo!=null){

					dateVals.add(dateCellInfo);
					timeSeriesVals.add(measCellInfo);
				}
			}

			Map<Integer, Map<String, Double>> lowerAnomalies = new LinkedHashMap<>();
			Map<Integer, Map<String, Double>> upperAnomalies = new LinkedHashMap<>();
			InsightOutlierMeta insightOutlierMeta = null;
			// The same five-point minimum applies per category; the meta carries a criterion built
			// from nonDateDimension and the category value.
			if(timeSeriesVals.size()>4){
				Double deviationPercentage = outlierConfiguration.getDeviationPercentage()!=null?outlierConfiguration.getDeviationPercentage().doubleValue(): 0.1;
				InsightOutlierAPI insightOutlierAPI = InsightTimeSeriesAPIFactory.getInsightOutlierAPI(deviationPercentage, serviceContext, outlierConfiguration);
				insightOutlierMeta = getInsightOutlierMeta(measure, dateDimension, nonDateDimension, category);
				lowerAnomalies=insightOutlierAPI.getLowerAnomalies(timeSeriesVals,insightOutlierMeta);
				upperAnomalies=insightOutlierAPI.getUpperAnomalies(timeSeriesVals,insightOutlierMeta);
			}
			Map<String, Map<String, Double>> lowerAnomaliesMap = getAnomaliesMap(lowerAnomalies, dateVals);
			Map<String, Map<String, Double>> upperAnomaliesMap = getAnomaliesMap(upperAnomalies,dateVals);


			List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPointsList = new ArrayList<>();
			try {
				QueryColumn[] selectColumns1 = {dateQueryColumn, measQueryColumn};
				QueryColumn[] groupByColumns1 = {dateQueryColumn};
				// Unlike the single-series method, this config is used without disabling date
				// formatting.
				InmemoryDataProcessorConfig dataProcessorConfig = (InmemoryDataProcessorConfig) ComputationUtil.getDataProcessorConfig(meta,
						cNEngineConfiguration, cEDataOperator, cEDataCache);

				QueryData allData = dataProcessor.getQueryData(selectColumns1, groupByColumns1, 1, Sort.ASCENDING,
						whereFilterColumns.toArray(new FilterColumn[0]), null, null, dataProcessorConfig);

				ComputationColumn[] dataPointsCols = {dateDimension, measure};
				List<List<Object[]>> dataPointsVals = ComputationUtil.getDataPoints(allData, measQueryColumn, dateQueryColumn,cNEngineConfiguration);
				dataPointsList.add(new Pair<>(dataPointsCols, dataPointsVals));
			} catch (Exception e) {
				LOGGER.log(Level.INFO, "An exception occurred while retrieving values for data points.", e);
			}


			// A category is added to the map even when both of its anomaly maps are empty, so long
			// as the API results are not null.
			if(lowerAnomalies != null || upperAnomalies != null){
				OngoingDateDetails ongoingDateDetails = new OngoingDateDetails(ongDateEqualsLatestDT, cNEngineConfiguration.isOngDateExcluded(), ongoingDateValue);
				Outliers outliers = new Outliers(meta,  ongoingDateDetails, lowerAnomaliesMap, upperAnomaliesMap);
				outliers.setDataPoints(dataPointsList);
				categoryOutlierMap.put(category,  outliers);
			}
		}
		// The shared OngoingDateDetails reuses ongDateEqualsLatestDT and ongoingDateValue as left
		// by the last category processed, since each loop pass overwrites them.
		if(categoryOutlierMap.size()>0){
			OngoingDateDetails ongoingDateDetails = new OngoingDateDetails(ongDateEqualsLatestDT, cNEngineConfiguration.isOngDateExcluded(), ongoingDateValue);
			return new CategoryOutliers(meta, ongoingDateDetails, categoryOutlierMap);
		}
		return null;
	}

	/**
	 * Flags extreme values with a local modified z-score test instead of the insight API, using
	 * the threshold 3.5 and no log transform, and returns null when nothing is flagged.
	 */
	public ExtremeValues getExtremeValues(ComputationMeasure measure, ComputationDimension dateCol) throws Exception {
		LOGGER.log(Level.INFO, "Outlier Engine : getOutlier() call");
		// The measure is always aggregated with SUM here, whatever the measure's own function is.
		QueryColumn measQueryColumn = new QueryColumn(measure, QueryFunction.SUM);
		QueryColumn rawDateQueryColumn = new QueryColumn(dateCol, QueryFunction.ACTUAL);
		QueryFunction [] dateFunctions = SQLiteUtil.getDateGrpFunctions(dateCol, QueryFunction.ACTUAL);
		QueryColumn dateQueryColumn = new QueryColumn(dateCol, dateFunctions);
		SQLiteUtil.getDateGrpFunctions(dateCol, QueryFunction.ACTUAL);
		boolean ongDateEqualsLatestDT = false;
		QueryColumn [] selectColumns = new QueryColumn[] { measQueryColumn, dateQueryColumn, rawDateQueryColumn };
		QueryColumn [] groupByColumns=new QueryColumn[]{rawDateQueryColumn};
		List<FilterColumn> whereFilterColumns = new ArrayList<FilterColumn>();
		QueryData queryData = dataProcessor.getQueryData(selectColumns, groupByColumns, 3, Sort.DESCENDING,
				whereFilterColumns.toArray(new FilterColumn[whereFilterColumns.size()]), null, 1000, ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));
		LOGGER.log(Level.INFO, "Outlier Engine : getOutlier() queryData successful");
		QueryRowData [] qr=queryData.getSQLRowData();
		int i=0;
		ArrayList<String> timeSeriesVals=new  ArrayList<String>();
		ArrayList<String> dateVals=new  ArrayList<String>();
		for(i = qr.length-1; i >= 0; i--){
			QueryRowData queryRowData = qr[i];
			String dateCellInfo = queryRowData.getData(dateQueryColumn.getDBAliasColName()).getValue();
			String measCellInfo = queryRowData.getData(measQueryColumn.getDBAliasColName()).getValue();
			if(dateCellInfo!=null && measCellInfo!=null){
				dateVals.add(dateCellInfo);
				timeSeriesVals.add(measCellInfo);
			}
		}

		List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPointsList = new ArrayList<>();
		try {
			QueryColumn[] selectColumns1 = {dateQueryColumn, measQueryColumn};
			QueryColumn[] groupByColumns1 = {dateQueryColumn};
			InmemoryDataProcessorConfig dataProcessorConfig = (InmemoryDataProcessorConfig) ComputationUtil.getDataProcessorConfig(meta,
					cNEngineConfiguration, cEDataOperator, cEDataCache);
			dataProcessorConfig.setFormatDateColumn(false);
			QueryData allData = dataProcessor.getQueryData(selectColumns1, groupByColumns1, 1, Sort.ASCENDING,
					whereFilterColumns.toArray(new FilterColumn[0]), null, null, dataProcessorConfig);

			ComputationColumn[] dataPointsCols = {dateCol, measure};
			List<List<Object[]>> dataPointsVals = ComputationUtil.getDataPoints(allData, measQueryColumn, dateQueryColumn,cNEngineConfiguration);
			dataPointsList.add(new Pair<>(dataPointsCols, dataPointsVals));
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "An exception occurred while retrieving values for data points.", e);
		}

		Map<String, Map<String, Double>> upperExtremes = new HashMap<>();
		Map<String, Map<String, Double>> lowerExtremes = new HashMap<>();
		String expectedValue = "";
		// A modified z-score whose absolute value is above 3.5 counts as extreme;
		// flagExtremeValues applies the same value when it computes the expected value.
		double threshold = 3.5;

		// As with the API path, at least five points are needed; with fewer, both maps stay empty
		// and the method returns null.
		if(timeSeriesVals.size()>4){
			flagExtremeValues(timeSeriesVals,dateVals,lowerExtremes,upperExtremes,threshold,false);
		}

		// A second data-points query, this time without disabling date formatting, appends another
		// pair to dataPointsList, so a successful run carries two pairs.
		try {
			QueryColumn[] selectColumns1 = {dateQueryColumn, measQueryColumn};
			QueryColumn[] groupByColumns1 = {dateQueryColumn};
			InmemoryDataProcessorConfig dataProcessorConfig = (InmemoryDataProcessorConfig) ComputationUtil.getDataProcessorConfig(meta,
					cNEngineConfiguration, cEDataOperator, cEDataCache);

			QueryData allData = dataProcessor.getQueryData(selectColumns1, groupByColumns1, 1, Sort.ASCENDING,
					whereFilterColumns.toArray(new FilterColumn[0]), null, null, dataProcessorConfig);

			ComputationColumn[] dataPointsCols = {dateCol, measure};
			List<List<Object[]>> dataPointsVals = ComputationUtil.getDataPoints(allData, measQueryColumn, dateQueryColumn,cNEngineConfiguration);
			dataPointsList.add(new Pair<>(dataPointsCols, dataPointsVals));
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "An exception occurred while retrieving values for data points.", e);
		}

		// Extremes are only recorded when MAD is non-zero, so a flat or mostly constant series
		// ends here with a null result.
		if(lowerExtremes.isEmpty() && upperExtremes.isEmpty()) return null;

		// ExtremeValues takes the upper map before the lower map, which is the reverse of the
		// argument order used by the Outliers constructor.
		ExtremeValues extremeValues = new ExtremeValues(meta, null, upperExtremes, lowerExtremes);
		extremeValues.setDataPoints(dataPointsList);

		return  extremeValues;
	}

	/**
	 * Returns the absolute gap as a percentage of the expected value; for example, actual 50 and
	 * expected 11.5 give 38.5 / 11.5 * 100 ≈ 334.78. The zero check throws, and because
	 * flagExtremeValues does not catch it, it ends the getExtremeValues call.
	 */
	private double computeDeviationPercentage(double extremeValue, double expectedValue) {
		// Check for potential division by zero
		if (expectedValue == 0) {
			throw new ArithmeticException("Expected value is zero, cannot compute deviation.");
		}

		// Calculate the deviation in absolute terms
		double deviation = Math.abs(extremeValue - expectedValue);

		// Calculate the deviation as a percentage of the expected value
		double deviationPercentage = (deviation / expectedValue) * 100;

		return deviationPercentage;
	}

	/**
	 * Computes a typical value as the mean of the points whose modified z-score lies within the
	 * threshold. For example, with 10, 11, 12, 13, 50 the median is 12 and the MAD is 1, so 50
	 * scores about 25.6 and is dropped, and the mean of the remaining four is 11.5. Any
	 * non-numeric string throws.
	 */
	private double findExpectedValueExcludingOutliers(List<String> data, double threshold) {
		// Convert the list of strings to a list of doubles
		List<Double> values = new ArrayList<>();
		for (String s : data) {
			try {
				values.add(Double.parseDouble(s));  // Convert string to double
			} catch (NumberFormatException e) {
				// Fail on a non-numeric value
				throw new RuntimeException("Invalid number: " + s, e);
			}
		}

		if (values.isEmpty()) {
			return Double.NaN;
		}

		// Calculate median
		double median = calculateMedian(values);

		// Calculate Median Absolute Deviation (MAD)
		double mad = calculateMAD(values, median);

		// If MAD is zero, the modified z-score is undefined, so return the median.
		if (mad == 0) {
			return median;
		}

		// Use the Modified Z-Score method to identify outliers
		List<Double> filtered = new ArrayList<>();
		for (double val : values) {
			// 0.6745 scales the MAD so that the score is comparable to a standard z-score; this is
			// the same formula flagExtremeValues uses, so both methods treat the same points as
			// outliers.
			double mzScore = 0.6745 * (val - median) / mad;
			if (Math.abs(mzScore) <= threshold) {
				filtered.add(val);
			}
		}

		// If all values are considered outliers, return median to avoid empty list
		if (filtered.isEmpty()) {
			return median;
		}

		// Calculate the mean of the filtered list, excluding outliers
		double sum = 0;
		for (double d : filtered) {
			sum += d;
		}
		return sum / filtered.size();
	}


	/**
	 * Returns the middle string, or the lower of the two middle strings for an even count; for
	 * four elements that is index 1. The caller's list is reordered in place by string order, not
	 * numeric order.
	 */
	private String findExpectedValue(List<String> data) {
		if (data == null || data.isEmpty()) {
			throw new IllegalArgumentException("The data cannot be null or empty.");
		}

		// Sort the list in place
		Collections.sort(data);

		int size = data.size();

		// If the size is odd, return the middle element
		if (size % 2 == 1) {
			return data.get(size / 2);
		} else { // If the size is even, return the lower of the two middle elements
			return data.get((size / 2) - 1);
		}
	}

	/**
	 * Converts the values to doubles, finds the median and MAD, and puts every point whose
	 * modified z-score lies beyond plus or minus the threshold into the upper or lower map under
	 * its date label. With applyLogTransform false, index i of magnitudes matches index i of data
	 * and dates. Each entry records the actual value, the expected value, their difference and the
	 * deviation percentage.
	 */
	private void flagExtremeValues(
			List<String> data,
			List<String> dates,
			Map<String, Map<String, Double>> lowerExtremes,
			Map<String, Map<String, Double>> upperExtremes,
			double threshold,
			boolean applyLogTransform) {

		List<Double> magnitudes = new ArrayList<>();

		// Convert data to numeric magnitudes
		for (String s : data) {
			try {
				double value = Double.parseDouble(s);
				if (applyLogTransform) {
					if (value <= 0) {
						// Skip non-positive values when applying log transform
						continue;
					}
					value = Math.log(value);
				}
				magnitudes.add(value);
			} catch (NumberFormatException e) {
				// Throw runtime exception for invalid numeric value
				throw new RuntimeException("Invalid numeric value: " + s, e);
			}
		}

		if (magnitudes.isEmpty()) {
			// Return early if no valid numeric data
			return;
		}

		// MAD is the median of the absolute deviations from the median, which makes the scores
		// robust to the extremes they are meant to find.
		double median = calculateMedian(magnitudes);
		double mad = calculateMAD(magnitudes, median);

		if (mad == 0) {
			// If MAD is zero, the modified z-score is undefined, so no extremes can be detected
			return;
		}

		// The expected value comes from the raw strings in data, and MAD is already known to be
		// non-zero at this point.
		double expectedValue = findExpectedValueExcludingOutliers(data, threshold);

		for (int i = 0; i < magnitudes.size(); i++) {
			double value = magnitudes.get(i);
			// For the series 10, 11, 12, 13, 50 the median is 12 and the MAD is 1, so 50 scores
			// 0.6745 * 38 ≈ 25.63, which is above 3.5 and makes it an upper extreme, while 10
			// scores about -1.35 and is not flagged.
			double mzScore = 0.6745 * (value - median) / mad;

			// With the log transform on, the stored actual value is re-read from the original
			// string so that the reported figures stay in the data's own units.
			double originalValue = applyLogTransform ? Double.parseDouble(data.get(i)) : value;

			if (mzScore > threshold) {
				// Upper extreme detected
				Map<String, Double> upperExtremesValueMap = new LinkedHashMap<>();
				upperExtremesValueMap.put("actualValue", originalValue);
				upperExtremesValueMap.put("expectedValue", expectedValue);
				// The difference is expected minus actual, so it is negative for upper extremes;
				// in the example above, 11.5 - 50 = -38.5.
				upperExtremesValueMap.put("difference", expectedValue - originalValue);
				upperExtremesValueMap.put("deviationPercentage", computeDeviationPercentage(originalValue, expectedValue));

				upperExtremes.put(dates.get(i), upperExtremesValueMap);
			} else if (mzScore < -threshold) {
				// Lower extreme detected
				Map<String, Double> lowerExtremesValueMap = new LinkedHashMap<>();
				lowerExtremesValueMap.put("actualValue", originalValue);
				lowerExtremesValueMap.put("expectedValue", expectedValue);
				lowerExtremesValueMap.put("difference", expectedValue - originalValue);
				lowerExtremesValueMap.put("deviationPercentage", computeDeviationPercentage(originalValue, expectedValue));

				lowerExtremes.put(dates.get(i), lowerExtremesValueMap);
			}
		}
	}

	/**
	 * Sorts a copy so the caller's order, which maps to dates, is kept. An even count averages the
	 * two middle values; for example, 0, 1, 1, 2 gives (1 + 1) / 2 = 1. An empty list throws
	 * IndexOutOfBoundsException.
	 */
	private double calculateMedian(List<Double> values) {
		List<Double> sorted = new ArrayList<>(values);
		Collections.sort(sorted);
		int n = sorted.size();
		if (n % 2 == 0) {
			return (sorted.get(n / 2 - 1) + sorted.get(n / 2)) / 2.0;
		} else {
			return sorted.get(n / 2);
		}
	}

	/**
	 * For the values 10, 11, 12, 13, 50 with median 12, the deviations are 2, 1, 0, 1 and 38,
	 * whose median of 1 is the MAD.
	 */
	private double calculateMAD(List<Double> values, double median) {
		List<Double> deviations = new ArrayList<>();
		for (double val : values) {
			deviations.add(Math.abs(val - median));
		}
		return calculateMedian(deviations);
	}


	/**
	 * Splits one series into groups by the date narration of each row, for example a weekday or a
	 * month name derived from the configured period, and runs the insight outlier API on each
	 * group that has at least five points. At most limit groups are kept, in the order their runs
	 * finish.
	 */
	private Map<String, Outliers> getCategoryOutlierForDateFunction(ComputationMeasure measure, ComputationDimension dateDimension,OutlierConfiguration outlierConfiguration, Integer limit) throws Exception{
		List<QueryColumn> selectCols = new ArrayList<>();
		LinkedHashMap<String, Outliers> categoryOutliersMap = new LinkedHashMap<>();

			// The configured period supplies both the computation date function used in the query
			// and the date function used to narrate each row into a group name.
			OutlierConfiguration.Period period = outlierConfiguration.getPeriod();
			Function computationDateFunction = ComputationUtil.toComputationDateFunction(period);
			com.zoho.nlp.function.Function dateFunction = ComputationUtil.toDateFunction(period);

			QueryColumn dateColumn = new QueryColumn(dateDimension, QueryFunction.ACTUAL);
			QueryColumn measQueryColumn = new QueryColumn(measure, SQLiteUtil.getAggMeasureFunction(measure,QueryFunction.SUM));

			selectCols.add(measQueryColumn);
			// This path needs the in-memory processor; any other processor type fails the cast,
			// and the caller wraps that failure as a calculation error.
			CEInmemoryDataProcessor inmemoryDataProcessor = (CEInmemoryDataProcessor) dataProcessor;

			QueryData queryData = inmemoryDataProcessor.getExplicitDateFunctionForOutlier(selectCols.get(0), dateColumn, ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache), computationDateFunction);

			QueryRowData[] qr = queryData.getSQLRowData();
			ArrayList<String> measureData = new ArrayList<>();
			ArrayList<String> timeData = new ArrayList<>();
			String category = null;

			// Consecutive rows with the same narration form one run. When the narration changes,
			// or the last row is reached, the collected run is scored and the loop either stops or
			// steps back one row so that the row that ended the run starts the next one.
			for (int i=0;i<qr.length;i++) {
				// lastData marks the final row, so the trailing run is closed even though no later
				// row arrives to change the narration.
				Boolean lastData = i==qr.length-1?Boolean.TRUE:Boolean.FALSE;
				QueryRowData queryRowData = qr[i];
				String enumValue = ComputationUtil.getDateNarrationForCategoryCorrelation(queryRowData,dateFunction, computationDateFunction);

				// The first row of a new run sets the group name and is collected unconditionally.
				if(category==null) {
					category = enumValue;
					addMeasureAndTimeData(measureData, timeData, queryRowData, measQueryColumn, dateColumn);
				} else if(category.equals(enumValue) && !lastData) {
					addMeasureAndTimeData(measureData, timeData, queryRowData, measQueryColumn, dateColumn);
				} else if (!categoryOutliersMap.containsKey(enumValue)) {   // Get Outlier for category and add it in CategoryOutliers
					// The last row is added to the current run only when it belongs to it; a last
					// row from a different group is not collected and forms no group of its own.
					if(lastData && category.equals(enumValue)) {
						addMeasureAndTimeData(measureData, timeData, queryRowData, measQueryColumn, dateColumn);
					}
					// Runs of four or fewer points are discarded without being scored, so the same
					// five-point minimum applies as in the other paths.
					if(measureData.size()>4) {
						Double deviationPercentage = outlierConfiguration.getDeviationPercentage()!=null?outlierConfiguration.getDeviationPercentage().doubleValue():0.10;
						InsightOutlierAPI insightOutlierAPI = InsightTimeSeriesAPIFactory.getInsightOutlierAPI(deviationPercentage, serviceContext, outlierConfiguration);
						InsightOutlierMeta insightOutlierMeta = getInsightOutlierMeta(measure, dateDimension, null, category);

						Map<Integer, Map<String, Double>> lowerAnomalies = insightOutlierAPI.getLowerAnomalies(measureData,insightOutlierMeta);
						Map<Integer, Map<String, Double>> upperAnomalies = insightOutlierAPI.getUpperAnomalies(measureData,insightOutlierMeta);
						Map<String, Map<String, Double>> lowerAnomaliesMap = getAnomaliesMap(lowerAnomalies, timeData);
						Map<String, Map<String, Double>> upperAnomaliesMap = getAnomaliesMap(upperAnomalies,timeData);

						Outliers outliers = new Outliers(meta, null, lowerAnomaliesMap, upperAnomaliesMap);

						// Entries stop being added once the map holds limit groups; for example,
						// with limit 3 only the first three qualifying runs are kept.
						if(categoryOutliersMap.size()<limit)
							categoryOutliersMap.put(category, outliers);
					}
					// Stepping i back makes the loop revisit the row that ended this run as the
					// first row of a fresh run, with the lists replaced rather than cleared so the
					// lists already scored are left alone.
					if(!lastData) {
						// Re-read the current row as the first row of the next category
						i--;
						category = null; measureData = new ArrayList<>(); timeData = new ArrayList<>();
					}
				}
			}

		return categoryOutliersMap;
	}

	/**
	 * The measure and time values are added only when the measure value is non-null. The time value is read from the column
	 * aliased by the date dimension's function name.
	 */
	private void addMeasureAndTimeData(ArrayList<String> measureData, ArrayList<String> timeData, QueryRowData queryRowData, QueryColumn measureColumn, QueryColumn dateColumn) {
		if(queryRowData.getData(measureColumn.getDBAliasColName()).getValue() == null) return;
		measureData.add(queryRowData.getData(measureColumn.getDBAliasColName()).getValue());
		if(dateColumn.getComputationColumn().getFunction().name() !=null ) timeData.add(queryRowData.getData(dateColumn.getComputationColumn().getFunction().name()).getValue());
	}

	/**
	 * Chooses between two ways of splitting the data. Explicit category values on a non-date
	 * category dimension each get a filtered series, as in the category getOutlier; otherwise the
	 * series is grouped by date narration. It never returns null, only a CategoryOutliers whose
	 * map may be empty, and any failure that is not an NLPException is wrapped as
	 * COMPUTATION_ENGINE_CALCULATION_FAILED.
	 */
	public CategoryOutliers getCategoryOutliersForComplexQuery(ComputationMeasure measure, ComputationDimension dateDimension, ComputationDimension nonDateDimension, CategoryConfiguration categoryConfiguration, OutlierConfiguration outlierConfiguration) throws Exception {
		LOGGER.log(Level.INFO, "Correlation Engine : getCategoryCorrelation() call");
		CategoryOutliers categoryOutliers = null;
		Map<String, Outliers> categoryOutlierMap = new HashMap<String, Outliers>();
		try {
			String[] categoryValues = categoryConfiguration.getCategoryValues();
			ColumnType columnType =null;
			if(categoryConfiguration.getCategoryDimension() != null) {
				columnType = categoryConfiguration.getCategoryDimension().getColumnType();
			}
			// A null category dimension counts as non-date, so configured values with no dimension
			// fall back to filtering on nonDateDimension.
			if(categoryValues != null && (columnType==null || !columnType.equals(ColumnType.DATE))) {
				ComputationDimension categoryDimension = categoryConfiguration.getCategoryDimension();
				if(categoryConfiguration.getCategoryDimension() != null) {
					categoryDimension = categoryConfiguration.getCategoryDimension();
				}
				else{
					categoryDimension = nonDateDimension;
				}

				// The measure is always summed here, as in getExtremeValues.
				QueryColumn measQueryColumn = new QueryColumn(measure, QueryFunction.SUM);
				QueryColumn rawDateQueryColumn = new QueryColumn(dateDimension, QueryFunction.ACTUAL);
				QueryFunction [] dateFunctions = SQLiteUtil.getDateGrpFunctions(dateDimension, QueryFunction.ACTUAL);
				QueryColumn dateQueryColumn = new QueryColumn(dateDimension, dateFunctions);
				QueryColumn [] selectColumns = new QueryColumn[] { measQueryColumn, dateQueryColumn, rawDateQueryColumn };
				QueryColumn [] groupByColumns=new QueryColumn[]{rawDateQueryColumn};
				boolean ongDateEqualsLatestDT = false;
				String ongoingDateValue = null;

				// Each value gets its own filter list and its own ongoing-date evaluation, the
				// same as in the category getOutlier.
				for(String enumVal : categoryValues) {
					FilterColumn<String> filterColumn = null;
					filterColumn = new FilterColumn<String>(categoryDimension, FilterType.EQUAL, QueryFunction.ACTUAL);
					filterColumn.addFilterData(enumVal);
					List<FilterColumn> whereFilterColumns = new ArrayList<FilterColumn>();

					if(cNEngineConfiguration.isOngDateExcluded()){
						ongDateEqualsLatestDT = CEdatefunctions.addFilterInfoForExclOngDate(cNEngineConfiguration, dateDimension, dataProcessor, whereFilterColumns, ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));
						ongoingDateValue = ongDateEqualsLatestDT ? CEdatefunctions.getCurrentDateTime(dateDimension.getFunction(), cNEngineConfiguration.getTimeZone()) : null;
					}

					whereFilterColumns.add(filterColumn);
					QueryData queryData = dataProcessor.getQueryData(selectColumns, groupByColumns, 3, Sort.DESCENDING,
							whereFilterColumns.toArray(new FilterColumn[whereFilterColumns.size()]), null, 1000, ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));
					LOGGER.log(Level.INFO, "Outlier Engine : CategoryOutliers getOutlier() queryData successful");
					QueryRowData [] qr=queryData.getSQLRowData();
					int i=0;
					ArrayList<String> timeSeriesVals=new  ArrayList<String>();
					ArrayList<String> dateVals=new  ArrayList<String>();
					for(i = qr.length-1; i >= 0; i--){
						QueryRowData queryRowData = qr[i];
						String dateCellInfo = queryRowData.getData(dateQueryColumn.getDBAliasColName()).getValue();
						String measCellInfo = queryRowData.getData(measQueryColumn.getDBAliasColName()).getValue();
						if(dateCellInfo!=null && measCellInfo!=null){
							dateVals.add(dateCellInfo);
							timeSeriesVals.add(measCellInfo);
						}
					}

					Map<Integer, Map<String, Double>> lowerAnomalies = new LinkedHashMap<>();
					Map<Integer, Map<String, Double>> upperAnomalies = new LinkedHashMap<>();
					InsightOutlierMeta insightOutlierMeta = null;
					if(timeSeriesVals.size()>4){
						Double deviationPercentage = outlierConfiguration.getDeviationPercentage()!=null?outlierConfiguration.getDeviationPercentage().doubleValue(): 0.1;
						InsightOutlierAPI insightOutlierAPI = InsightTimeSeriesAPIFactory.getInsightOutlierAPI(deviationPercentage, serviceContext, outlierConfiguration);
						insightOutlierMeta = getInsightOutlierMeta(measure, dateDimension, nonDateDimension, enumVal);
						lowerAnomalies=insightOutlierAPI.getLowerAnomalies(timeSeriesVals,insightOutlierMeta);
						upperAnomalies=insightOutlierAPI.getUpperAnomalies(timeSeriesVals,insightOutlierMeta);
					}
					Map<String, Map<String, Double>> lowerAnomaliesMap = getAnomaliesMap(lowerAnomalies, dateVals);
					Map<String, Map<String, Double>> upperAnomaliesMap = getAnomaliesMap(upperAnomalies,dateVals);


					List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPointsList = new ArrayList<>();
					try {
						QueryColumn[] selectColumns1 = {dateQueryColumn, measQueryColumn};
						QueryColumn[] groupByColumns1 = {dateQueryColumn};
						InmemoryDataProcessorConfig dataProcessorConfig = (InmemoryDataProcessorConfig) ComputationUtil.getDataProcessorConfig(meta,
								cNEngineConfiguration, cEDataOperator, cEDataCache);

						QueryData allData = dataProcessor.getQueryData(selectColumns1, groupByColumns1, 1, Sort.ASCENDING,
								whereFilterColumns.toArray(new FilterColumn[0]), null, null, dataProcessorConfig);

						ComputationColumn[] dataPointsCols = {dateDimension, measure};
						List<List<Object[]>> dataPointsVals = ComputationUtil.getDataPoints(allData, measQueryColumn, dateQueryColumn,cNEngineConfiguration);
						dataPointsList.add(new Pair<>(dataPointsCols, dataPointsVals));
					} catch (Exception e) {
						LOGGER.log(Level.INFO, "An exception occurred while retrieving values for data points.", e);
					}


					// Results land in a HashMap, so the order of categories in the returned object
					// does not follow the order of the configured values.
					if(lowerAnomalies != null || upperAnomalies != null){
						OngoingDateDetails ongoingDateDetails = new OngoingDateDetails(ongDateEqualsLatestDT, cNEngineConfiguration.isOngDateExcluded(), ongoingDateValue);
						Outliers outliers = new Outliers(meta,  ongoingDateDetails, lowerAnomaliesMap, upperAnomaliesMap);
						outliers.setDataPoints(dataPointsList);
						categoryOutlierMap.put(enumVal,  outliers);
					}
				}
			}
			else {
				// A date-typed category dimension, or missing category values, leads to
				// narration-based grouping bounded by the configuration's limit.
				Integer categoryLimit = categoryConfiguration.getLimit();
				categoryOutlierMap = getCategoryOutlierForDateFunction(measure, dateDimension, outlierConfiguration, categoryLimit);
			}
			// The final OngoingDateDetails always reports false and carries no value, even when a
			// per-category Outliers recorded an ongoing date.
			categoryOutliers = new CategoryOutliers(meta, new OngoingDateDetails(false, cNEngineConfiguration.isOngDateExcluded(), null), categoryOutlierMap);
			return categoryOutliers;
		} catch (NLPException ne) {
			throw ne;
		} catch (Exception e) {
			throw new NLPException(ComputationEngineExceptions.COMPUTATION_ENGINE_CALCULATION_FAILED,  e);
		}
	}


	/**
	 * Builds meta for an unfiltered series: the measure and date dimension converted to insight
	 * types, with an empty criteria array.
	 */
	private InsightOutlierMeta getInsightOutlierMeta(ComputationMeasure measure, ComputationDimension dimension) {
		InsightMeasure insightMeasure = InsightsColumnConversion.convertComputationMeasureToInsightMeasure(measure);
		InsightDimension insightDimension = InsightsColumnConversion.convertComputationDimensionToInsightDimension(dimension);
		return new InsightOutlierMeta(insightMeasure, insightDimension, new InsightCriteria[]{});
	}

	/**
	 * Adds a single criterion that pins nonDateDimension to filterValue, so the insight API is
	 * told which category slice the series belongs to.
	 */
	private InsightOutlierMeta getInsightOutlierMeta(ComputationMeasure measure, ComputationDimension dimension, ComputationDimension nonDateDimension, String filterValue) {
		InsightMeasure insightMeasure = InsightsColumnConversion.convertComputationMeasureToInsightMeasure(measure);
		InsightDimension insightDimension = InsightsColumnConversion.convertComputationDimensionToInsightDimension(dimension);
		InsightDimension nonDateDim = InsightsColumnConversion.convertComputationDimensionToInsightDimension(nonDateDimension);
		InsightCriteria insightCriteria = InsightsColumnConversion.constructInsightCriteria(nonDateDim, filterValue);

		return new InsightOutlierMeta(insightMeasure, insightDimension, new InsightCriteria[]{insightCriteria});
	}
}
