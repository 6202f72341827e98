/*
 * Static helpers for the computation engine that turn dimensions and measures into query columns
 * and filters, run them through a CEDataProcessor, and reshape the returned rows into series,
 * value arrays or data points. getDataProcessorConfig builds the configuration each query helper
 * passes to the processor, filling in-memory configurations with meta, engine configuration, cache
 * and operator. The numeric helpers compute mean, sample standard deviation, median and percentile
 * over the arrays those queries produce. The date helpers step an instant back one period, map
 * period settings to date functions and format epoch-millisecond values as English narrations. No
 * state is held beyond the logger.
 */
package com.zoho.nlp.computationengine.Finder;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CorrelationConfiguration;
import com.zoho.nlp.computationengine.configuration.DataProcessorConfig;
import com.zoho.nlp.computationengine.configuration.DataProcessorConfigFactory;
import com.zoho.nlp.computationengine.configuration.InmemoryDataProcessorConfig;
import com.zoho.nlp.computationengine.configuration.OutlierConfiguration;
import com.zoho.nlp.computationengine.data.ColumnType;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataoperator.CEDataOperator;
import com.zoho.nlp.computationengine.dataoperator.InmemoryCEDataOperator;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.computationengine.datahandler.SQLiteUtil;
import com.zoho.nlp.computationengine.dataprocessor.CEDataProcessor;
import com.zoho.nlp.computationengine.dataprocessor.util.FilterColumn;
import com.zoho.nlp.computationengine.dataprocessor.util.FilterType;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryColumn;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryData;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryRowData;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.computationengine.helper.CEInmemoryDataCache;
import com.zoho.nlp.computationengine.helper.ComputationColumnUtil;
import com.zoho.nlp.computationengine.helper.InsightsColumnConversion;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.configuration.WeekConfiguration;
import com.zoho.nlp.insights.db.InsightDateUtil;
import com.zoho.nlp.insights.narration.DateNarrationUtil;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.threadlocal.NLPThreadLocal;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ComputationUtil {
	
	 private static final Logger LOGGER = Logger.getLogger(ComputationUtil.class.getName());
	
	 /**
	  * Splits dimensions by column type into one date and one non-date dimension; when several
	  * fall on the same side the last one in the array wins, dimensions with a null type are
	  * skipped, and a null array gives a pair of two nulls.
	  */
	 public static Pair<ComputationDimension, ComputationDimension> getDateAndNonDateDimIndeces(ComputationDimension[] dimensions){
		 ComputationDimension dateDimension= null;
		 ComputationDimension nonDateDimension= null;
		 if(dimensions != null){
	    		for(ComputationDimension dimension : dimensions) {
	    			ColumnType columnType = dimension.getColumnType();
	    			if(columnType != null) {
	    				if(columnType == ColumnType.DATE){
	    					dateDimension= dimension;
	    				}else{
	    					nonDateDimension= dimension;
	    				}
	    			}
	    		}
	    	}	 
		 return new Pair<ComputationDimension, ComputationDimension>(dateDimension, nonDateDimension);
	 }
	 
	 /**
	  * Same split as above but keeps every dimension, in input order; a null array gives two empty
	  * arrays, never null.
	  */
	 public static Pair<ComputationDimension[], ComputationDimension[]> getDateAndNonDateDims(ComputationDimension[] dimensions){
		 
		 List<ComputationDimension> dateDimension= new ArrayList<ComputationDimension>();
		 List<ComputationDimension> nonDateDimension= new ArrayList<ComputationDimension>();
		 if(dimensions != null){
	    		for(ComputationDimension dimension : dimensions) {
	    			ColumnType columnType = dimension.getColumnType();
	    			if(columnType != null) {
	    				if(columnType == ColumnType.DATE){
	    					dateDimension.add(dimension);
	    				}else{
	    					nonDateDimension.add(dimension);
	    				}
	    			}
	    		}
	    	}	 
		 return new Pair<ComputationDimension[], ComputationDimension[]>(dateDimension.toArray(new ComputationDimension[]{}), nonDateDimension.toArray(new ComputationDimension[]{}));
	 }
	 
	 /**
	  * Dimensions come first, then measures, each in array order; a null array adds nothing, so
	  * the result may be empty but is never null.
	  */
	 public static List<ComputationColumn> getColumns(ComputationDimension[] dimensions,  ComputationMeasure[] measures) {
		 List<ComputationColumn> columns = new ArrayList<>();
		 if(dimensions != null) {
			 columns.addAll(Arrays.asList(dimensions));
		 }
		 if(measures != null) {
			 columns.addAll(Arrays.asList(measures));
		 }
		 return columns;
	 }
	 
	 /**
	  * Collects (dimension value, measure) rows into a single inner list, wrapped in an outer list
	  * so callers get a list of series; null query data yields null. The dimension column's
	  * function decides whether sort reorders the rows by calendar order.
	  */
	 public static List<List<Object[]>> getDataPoints(QueryData allData, QueryColumn measureQueryCol, QueryColumn dimensionQueryCol, CEConfiguration ceConfiguration) {
		 List<List<Object[]>> dataPointsVals = null;
		 if (allData != null) {
			 dataPointsVals = new LinkedList<>();
			 List<Object[]> dataArray = new LinkedList<>();
			 QueryRowData[] sqlRowDataArr = allData.getSQLRowData();
			 for (QueryRowData sqlRowData : sqlRowDataArr) {

				 // Each value is looked up by the column's database alias, so these must be the
				 // same QueryColumns the query was built with.
				 String measureVal = (sqlRowData.getData(measureQueryCol.getDBAliasColName())).getValue();
				 String dimensionVal = (sqlRowData.getData(dimensionQueryCol.getDBAliasColName())).getValue();

				 // Rows missing either value are dropped rather than stored with nulls.
				 if ((measureVal != null) && (dimensionVal != null)) {
					 BigDecimal measureValue = new BigDecimal(measureVal);
					 // Measures are rounded to two places, half up, so "12.345" becomes 12.35; a
					 // non-numeric measure string makes the BigDecimal constructor throw.
					 measureValue = measureValue.setScale(2, RoundingMode.HALF_UP);
					 Object[] strArray = {dimensionVal, measureValue};
					 dataArray.add(strArray);
				 }
			 }
			 dataPointsVals.add(dataArray);
		 }
		 return sort(dataPointsVals, dimensionQueryCol.getFunction());
	 }
	 
	 /**
	  * Builds new outer and inner lists and new row arrays, so rows can be replaced or reordered
	  * without touching the source; the objects inside each row are the same instances.
	  */
	 public static List<List<Object[]>> copyDataPoints(List<List<Object[]>> dataPointsVals) {
		 List<List<Object[]>> copiedDataPointsVals = new LinkedList<>();
		 
		 for (List<Object[]> dataPoints : dataPointsVals) {
			 List<Object[]> copiedDataPoints = new LinkedList<>();
			 for (Object[] dataPointArray : dataPoints) {
		         // Create a new array and copy the contents of the original array
		         Object[] copiedDataPointArray = Arrays.copyOf(dataPointArray, dataPointArray.length);
		         copiedDataPoints.add(copiedDataPointArray);
		     }
			 copiedDataPointsVals.add(copiedDataPoints);
		 }
		 return copiedDataPointsVals;
	 }
	 
	 /**
	  * Takes a configuration from the factory; when it is the in-memory kind it gets meta, the
	  * engine configuration and the cache, and gets the operator only if that is an in-memory
	  * operator. Reflection failures while creating the configuration are logged and give null.
	  */
	 public static DataProcessorConfig getDataProcessorConfig(Meta meta, CEConfiguration ceConfiguration, CEDataOperator ceDataOperator, CEInmemoryDataCache ceDataCache) {
		 DataProcessorConfig dataProcessorConfig;
		 try {
			 dataProcessorConfig = DataProcessorConfigFactory.getDataProcessorConfig();
			 
			 if(dataProcessorConfig instanceof InmemoryDataProcessorConfig) {
					InmemoryDataProcessorConfig inmemoryDataProcessorConfig = (InmemoryDataProcessorConfig)dataProcessorConfig;
					if (ceDataOperator instanceof InmemoryCEDataOperator) {
						inmemoryDataProcessorConfig.setInmemoryCEDataOperator((InmemoryCEDataOperator) ceDataOperator);
					}
	  		  inmemoryDataProcessorConfig.setMeta(meta);
	  		  inmemoryDataProcessorConfig.setcNEngineConfiguration(ceConfiguration);
	  		  inmemoryDataProcessorConfig.setcEDataCache(ceDataCache);
	  		  return inmemoryDataProcessorConfig;
		 	}
			 return dataProcessorConfig;
 	}
 	catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
	     LOGGER.log(Level.SEVERE, "Exception occurred while getting data processor configurations", ex);
	 }
	 return null;
	}
	 
	 /**
	  * For MONTH or WEEKDAY dimensions the points are put in calendar order; any other function,
	  * or null input, returns the list unchanged.
	  */
	 private static List<List<Object[]>> sort(List<List<Object[]>> dataPointsVals,Function function) {
	
		if (dataPointsVals != null && (function.equals(Function.MONTH) || function.equals(Function.WEEKDAY))) {
			List<List<Object[]>> sortedDataPointsVal = new LinkedList<>();
			// Only the first inner list is read, matching the single list getDataPoints builds.
			List<Object[]> dataPoints = dataPointsVals.get(0);
			Map<Object, Object> dataPointsMap = new HashMap<>();
			for (Object[] dataPoint : dataPoints) {
				// Keyed by dimension value, so when a value repeats only its last measure
				// survives.
				dataPointsMap.put(dataPoint[0], dataPoint[1]);
			}
			Object keys[] = getSortedKeys(function);
			List<Object[]> dataArray = new LinkedList<>();
			// Walking the fixed key order rebuilds the list in calendar order, so points Mar, Jan
			// come out as Jan, Mar; a point whose value is not one of these abbreviations is
			// dropped.
			for (Object key : keys) {
				if (dataPointsMap.containsKey(key)) {
					Object[] strArray = {key, dataPointsMap.get(key)};
					dataArray.add(strArray);
				}
			}
			sortedDataPointsVal.add(dataArray);
			
			return sortedDataPointsVal;
		}
		return dataPointsVals;
	}
	
	/**
	 * Three-letter month or weekday names in calendar order, weeks starting on Sunday; any other
	 * function gives null.
	 */
	private static Object[] getSortedKeys(Function function) {
		if (function.equals(Function.MONTH)) {
			return new Object[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
		} else if (function.equals(Function.WEEKDAY)) {
			return new Object[] { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
		}
		return null;
	}

	/**
	 * The measure, aggregated by its function, per value of the dimension, in ascending dimension
	 * order: date dimensions are grouped by their date function and come as epoch milliseconds
	 * (strings). Rows with a null dimension value or a null measure are left out.
	 */
	public static List<Pair<String, Double>> getMeasureSeries(Meta meta, CEDataProcessor dataProcessor, ComputationMeasure measure, ComputationDimension dimension, FilterColumn[] whereFilters,
			CEConfiguration ceConfiguration, CEDataOperator ceDataOperator, CEInmemoryDataCache ceDataCache) throws Exception {
		// The measure is aggregated with its own SQL function while the dimension is grouped,
		// giving one row per dimension value.
		QueryColumn measQueryColumn = new QueryColumn(measure, ComputationColumnUtil.getSQLMeasureFunction(measure));
		QueryColumn dimQueryColumn = getDimensionQueryColumn(dimension);
		DataProcessorConfig dataProcessorConfig = getDataProcessorConfig(meta, ceConfiguration, ceDataOperator, ceDataCache);
		// Date formatting is switched off only for the in-memory configuration; other
		// configurations are used as the factory returned them.
		if (dataProcessorConfig instanceof InmemoryDataProcessorConfig) {
			((InmemoryDataProcessorConfig) dataProcessorConfig).setFormatDateColumn(false);
		}
		QueryData queryData = dataProcessor.getQueryData(new QueryColumn[]{dimQueryColumn, measQueryColumn}, new QueryColumn[]{dimQueryColumn}, 1, Sort.ASCENDING, whereFilters, null, null, dataProcessorConfig);
		List<Pair<String, Double>> series = new ArrayList<>();
		for (QueryRowData queryRowData : queryData.getSQLRowData()) {
			String dimensionVal = queryRowData.getData(dimQueryColumn.getDBAliasColName()).getValue();
			String measureVal = queryRowData.getData(measQueryColumn.getDBAliasColName()).getValue();
			if (dimensionVal != null && measureVal != null) {
				// parseDouble throws on a non-numeric measure, and the exception leaves the
				// method.
				series.add(new Pair<>(dimensionVal, Double.parseDouble(measureVal)));
			}
		}
		return series;
	}

	/**
	 * The measure values of the rows (not aggregated), nulls left out.
	 */
	public static double[] getMeasureValues(Meta meta, CEDataProcessor dataProcessor, ComputationMeasure measure, FilterColumn[] whereFilters, CEConfiguration ceConfiguration,
			CEDataOperator ceDataOperator, CEInmemoryDataCache ceDataCache) throws Exception {
		// ACTUAL reads each row's raw value with no grouping, so the array has one entry per
		// non-null row; unlike getMeasureSeries, the configuration is used as the factory returned
		// it.
		QueryColumn measQueryColumn = new QueryColumn(measure, QueryFunction.ACTUAL);
		QueryData queryData = dataProcessor.getQueryData(new QueryColumn[]{measQueryColumn}, null, null, null, whereFilters, null, null, getDataProcessorConfig(meta, ceConfiguration, ceDataOperator, ceDataCache));
		List<Double> values = new ArrayList<>();
		for (QueryRowData queryRowData : queryData.getSQLRowData()) {
			String measureVal = queryRowData.getData(measQueryColumn.getDBAliasColName()).getValue();
			if (measureVal != null) {
				values.add(Double.parseDouble(measureVal));
			}
		}
		return values.stream().mapToDouble(Double::doubleValue).toArray();
	}

	/**
	 * A date dimension is grouped by its date functions, any other dimension is taken as it is.
	 */
	public static QueryColumn getDimensionQueryColumn(ComputationDimension dimension) {
		if (dimension.getColumnType() == ColumnType.DATE) {
			return new QueryColumn(dimension, SQLiteUtil.getDateGrpFunctions(dimension, QueryFunction.ACTUAL));
		}
		return new QueryColumn(dimension, QueryFunction.ACTUAL);
	}

	/**
	 * A filter keeping the rows whose dimension (grouped like getDimensionQueryColumn) equals
	 * value.
	 */
	public static FilterColumn<String> getEqualFilter(ComputationDimension dimension, String value) {
		FilterColumn<String> filterColumn;
		if (dimension.getColumnType() == ColumnType.DATE) {
			filterColumn = new FilterColumn<String>(dimension, FilterType.EQUAL, SQLiteUtil.getDateGrpFunctions(dimension, QueryFunction.ACTUAL));
		} else {
			filterColumn = new FilterColumn<String>(dimension, FilterType.EQUAL, QueryFunction.ACTUAL);
		}
		filterColumn.addFilterData(value);
		return filterColumn;
	}

	/**
	 * The second elements of the pairs.
	 */
	public static double[] getValues(List<Pair<String, Double>> series) {
		// Unboxes each pair's second element in list order; a null second value throws
		// NullPointerException.
		double[] values = new double[series.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = series.get(i).getSecond();
		}
		return values;
	}

	/**
	 * An empty array divides 0.0 by 0, giving NaN rather than an exception.
	 */
	public static double calculateMean(double[] data) {
	    double sum = 0.0;
	    for (double value : data) {
	        sum += value;
	    }
	    return sum / data.length;
	}

	/**
	 * Sample standard deviation, dividing by n − 1: for 2, 4, 4, 4, 5, 5, 7, 9 the mean is 5, the
	 * squared differences sum to 32, and the result is sqrt(32 / 7) ≈ 2.14. A single value divides
	 * 0 by 0 and gives NaN.
	 */
	public static double calculateStandardDeviation(double[] data) {
	    double mean = calculateMean(data);
	    double sumSquaredDiff = 0.0;
	    for (double value : data) {
	        double diff = value - mean;
	        sumSquaredDiff += diff * diff;
	    }
	    return Math.sqrt(sumSquaredDiff / (data.length - 1));
	}

	/**
	 * Same n − 1 formula using a mean the caller already has, saving a pass; a mean taken from
	 * other data gives a wrong spread with no error.
	 */
	public static double calculateStandardDeviation(double[] data, double mean) {
	    double sumSquaredDiff = 0.0;
	    for (double value : data) {
	        double diff = value - mean;
	        sumSquaredDiff += diff * diff;
	    }
	    return Math.sqrt(sumSquaredDiff / (data.length - 1));
	}


	/**
	 * Sorts the caller's array in place, so its order has changed after the call. Even lengths
	 * average the two middle values: 1, 3, 5, 8 gives (3 + 5) / 2 = 4. An empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static double calculateMedian(double[] data) {
	    Arrays.sort(data);
	    int middle = data.length / 2;
	    return (data.length % 2 == 0) ? (data[middle - 1] + data[middle]) / 2.0 : data[middle];
	}


	/**
	 * Nearest-rank percentile over the array, which is sorted in place: for five values and
	 * percentile 50, ceil(0.5 × 5) = 3 picks the third smallest. The data must be non-empty and
	 * the percentile from 1 to 100; a percentile of 0 gives index −1 and throws.
	 */
	public static double calculatePercentile(double[] data, int percentile) {
	    Arrays.sort(data);
	    int index = (int) Math.ceil((percentile / 100.0) * data.length);
	    return data[index - 1];
	}
	
	/**
	 * Moves an epoch-millisecond instant back by one period of the date function, in the JVM's
	 * default time zone, and returns it as a millisecond string; a function not in the switch
	 * leaves the time unchanged, and a non-numeric string makes parseLong throw.
	 */
	public static String getPreviousPeriodInMs(String timeInMs, Function dateFun) {
		
		Date date = new Date(Long.parseLong(timeInMs));
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		
		switch (dateFun) {
		  case YEAR:
		    calendar.add(Calendar.YEAR, -1);
		    break;
		  // A quarter is three calendar months back, so 15 May becomes 15 February.
		  case ABS_QUARTER:
		    calendar.add(Calendar.MONTH, -3);
		    break;
		  // Calendar clamps the day when the earlier month is shorter, so 31 March steps back to
		  // the last day of February.
		  case ABS_MONTH:
		    calendar.add(Calendar.MONTH, -1);
		    break;
		  case ABS_WEEK:
		    calendar.add(Calendar.WEEK_OF_YEAR, -1);
		    break;
		  case FULLDATE:
		    calendar.add(Calendar.DATE, -1);
		}
		Date previousPeriodDate = calendar.getTime();
	    return String.valueOf(previousPeriodDate.getTime());
	}
	
	
	/**
	 * Reads the row's date value from the column named after the computation date function,
	 * converts it from milliseconds and narrates it in English with no week configuration.
	 */
	public static String getDateNarrationForCategoryCorrelation(QueryRowData queryRowData, com.zoho.nlp.function.Function dateFunction,
			Function computationDateFunction) throws NLPException {
		return DateNarrationUtil.getDateNarration(InsightDateUtil.MSDateConversion(null,
				queryRowData.getData(computationDateFunction.name()).getValue(), dateFunction), dateFunction, Language.ENGLISH, null, null, null);
	}
	
	/**
	 * Maps the engine date function to its insights counterpart and formats with that.
	 */
	public static String getFormattedDateFromMillisecond (String timeInMs, Function dateFunction) {
		com.zoho.nlp.function.Function insightDateFunction = InsightsColumnConversion.getInsightColumnFunction(dateFunction);
		return getFormattedDateFromMillisecond( timeInMs, insightDateFunction);
	}
	
	public static String getFormattedDateFromMillisecond (String timeInMs, com.zoho.nlp.function.Function dateFunction) {
		try {
			// A week is numbered and written (W24 2025) from the request's first day of the week: the
			// one the thread names, from which the data provider grouped the weeks, else the host's.
			Object firstDayOfWeek = NLPThreadLocal.getAttribute("THREADLOCAL_KEY_FIRST_DAY_OF_WEEK");
			WeekConfiguration weekConfiguration = new WeekConfiguration(WeekConfiguration.WeekMode.ISO_8601, WeekConfiguration.FirstDayOfWeek.of((firstDayOfWeek instanceof com.zoho.nlp.computationengine.configuration.WeekConfiguration.FirstDayOfWeek
					? (com.zoho.nlp.computationengine.configuration.WeekConfiguration.FirstDayOfWeek) firstDayOfWeek : CEConfiguration.getFirstDayOfWeek()).getWeekday()));
			return DateNarrationUtil.getDateNarration(InsightDateUtil.MillisecondDateConversion(null, weekConfiguration, timeInMs, dateFunction),
							dateFunction, Language.ENGLISH, null, weekConfiguration, null);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception occurred while formatting date from millisecond", e);
		}
		// Any failure reading the thread setting or narrating the date is logged, and the input
		// millisecond string is returned as it was.
		return timeInMs;
	}
	
	/**
	 * A value that does not parse as a double is logged and returned unchanged.
	 */
	public static String formatToPrecision(String value, int decimalPlaces) {
		try {
			return formatToPrecision(Double.parseDouble(value), decimalPlaces);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while formatting value to precision", e);
		}
		return value;
	}
	
	public static String formatToPrecision(double value, int decimalPlaces) {
        // The pattern is "0." followed by one zero per decimal place, so 2 places give "0.00" and
        // 3.14159 formats as "3.14"; DecimalFormat rounds half-even and uses the default locale's
        // decimal separator.
        String pattern = "0.";
        for (int i = 0; i < decimalPlaces; i++) {
            pattern += "0";
        }
        DecimalFormat decimalFormat = new DecimalFormat(pattern);
        return decimalFormat.format(value);
    }

	public static Double formatToPrecisionAsDouble(double value, int decimalPlaces) {
		String pattern = "0.";
		for (int i = 0; i < decimalPlaces; i++) {
			pattern += "0";
		}
		// Locale.ROOT fixes the separator as a dot, which Double.valueOf needs; a locale with a
		// comma separator would make the parse throw.
		DecimalFormat decimalFormat = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ROOT));
		return Double.valueOf(decimalFormat.format(value));
	}

	/**
	 * Maps a correlation period to the engine's date function, DAILY becoming FULLDATE; a constant
	 * not in the switch gives null.
	 */
	public static Function toComputationDateFunction(CorrelationConfiguration.Period period) {
		switch (period) {
			case ABS_QUARTER:
				return Function.ABS_QUARTER;
			case ABS_WEEK:
				return Function.ABS_WEEK;
			case ABS_MONTH:
				return Function.ABS_MONTH;
			case YEAR:
				return Function.YEAR;
			case DAILY:
				return Function.FULLDATE;
		}
		return null;
	}

	/**
	 * Same mapping for outlier periods, with the same null result for a constant not in the
	 * switch.
	 */
	public static Function toComputationDateFunction(OutlierConfiguration.Period period) {
		switch (period) {
			case ABS_QUARTER:
				return Function.ABS_QUARTER;
			case ABS_WEEK:
				return Function.ABS_WEEK;
			case ABS_MONTH:
				return Function.ABS_MONTH;
			case YEAR:
				return Function.YEAR;
			case DAILY:
				return Function.FULLDATE;
		}
		return null;
	}

	/**
	 * Same period mapping onto the insights date functions used by the narration helpers.
	 */
	public static com.zoho.nlp.function.Function toDateFunction(CorrelationConfiguration.Period period) {
		switch (period) {
			case ABS_QUARTER:
				return com.zoho.nlp.function.Function.ABS_QUARTER;
			case ABS_WEEK:
				return com.zoho.nlp.function.Function.ABS_WEEK;
			case ABS_MONTH:
				return com.zoho.nlp.function.Function.ABS_MONTH;
			case YEAR:
				return com.zoho.nlp.function.Function.YEAR;
			case DAILY:
				return com.zoho.nlp.function.Function.FULLDATE;
		}
		return null;
	}

	/**
	 * Outlier-period counterpart of the insights mapping above.
	 */
	public static com.zoho.nlp.function.Function toDateFunction(OutlierConfiguration.Period period) {
		switch (period) {
			case ABS_QUARTER:
				return com.zoho.nlp.function.Function.ABS_QUARTER;
			case ABS_WEEK:
				return com.zoho.nlp.function.Function.ABS_WEEK;
			case ABS_MONTH:
				return com.zoho.nlp.function.Function.ABS_MONTH;
			case YEAR:
				return com.zoho.nlp.function.Function.YEAR;
			case DAILY:
				return com.zoho.nlp.function.Function.FULLDATE;
		}
		return null;
	}

	/**
	 * Returns the function of the first date dimension in meta, or null when meta is null, has no
	 * date dimension or the lookup throws; the exception is logged, not rethrown.
	 */
	public static Function getDateFunction(Meta meta) {
		try {
			if (meta == null) {
				return null;
			}

			Pair<ComputationDimension[], ComputationDimension[]> dateAndNonDateDimensions = ComputationColumnUtil.getDateAndNonDateDimensions(meta.getDimensions());
			ComputationDimension[] dateDimensions = dateAndNonDateDimensions.getFirst();
			if (dateDimensions != null && dateDimensions.length > 0) {
				return dateDimensions[0].getFunction();
			}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception occurred while getting date function from meta", ex);
		}
		return null;
	}
}
