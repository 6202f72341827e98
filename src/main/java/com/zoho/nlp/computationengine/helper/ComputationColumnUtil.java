/*
 * Converts the computation engine's column descriptors (dimensions, measures and criteria) into
 * the NLP layer's Dimension, Measure and Criteria objects, and builds the query-side structures
 * used around them. The four static lookup maps are filled once, when the class loads, and every
 * converter reads them to translate computation-engine enum constants into the same-named
 * constants of the NLP enums. Each array converter calls its single-item converter once per
 * element and keeps element positions. A single-item converter that hits any exception logs it and
 * returns null, so a returned array can hold null entries. The remaining helpers split dimensions
 * into date and non-date groups, build a positional QueryColumn array and pair result rows with
 * those columns, and pick the query function for a measure.
 */
package com.zoho.nlp.computationengine.helper;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.computationengine.data.ColumnType;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.CriteriaType;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.computationengine.data.WindowFunction;
import com.zoho.nlp.computationengine.data.WindowFunctionHolder;
import com.zoho.nlp.computationengine.datahandler.SQLiteUtil;
import com.zoho.nlp.computationengine.dataprocessor.util.CellInfo;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryColumn;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryData;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryRowData;
import com.zoho.nlp.data.DataRowWise;
import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.datamodel.data.PrimaryColumnDataAPI;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.translation.datastructure.StandardCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Holds no instance state: every member is static, and the maps are shared by all callers once the
 * static initializer has run.
 */
public class ComputationColumnUtil {

	/**
	 * Functions for which getSQLMeasureFunction returns a real aggregate; a measure whose function
	 * is not in this array gets QueryFunction.ACTUAL.
	 */
	public static final Function[] LINEAR_FUNCTIONS = {Function.SUM, Function.COUNT, Function.MAXIMUM, Function.MINIMUM};
	/**
	 * Keyed by the computation-engine Function, valued by the NLP Function of the same constant
	 * name. A key that was never put here makes get return null, and the converters pass that null
	 * straight to setFunction without a check.
	 */
	public static final Map<Function, com.zoho.nlp.function.Function> NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP = new HashMap<>();
	/**
	 * Read only by getRAZMeasure to translate the window function type held in a measure's
	 * WindowFunctionHolder.
	 */
	public static final Map<WindowFunction, com.zoho.nlp.function.WindowFunction> NLP_VS_COMPUTATION_COLUMN_WINDOWFUNCTION_MAP = new HashMap<>();
	/**
	 * Read by all three single-item converters. A null or unmapped ColumnType yields a null NLP
	 * column type.
	 */
	public static final Map<ColumnType, com.zoho.nlp.matchfinder.dbmeta.ColumnType> NLP_VS_COMPUTATION_COLUMN_TYPE_MAP  = new HashMap<>();
	/**
	 * Read only by getRAZCriteria. A criteria type missing from this map, for example one added to
	 * the enum later without a matching put, reaches the NLP Criteria as null.
	 */
	public static final Map<CriteriaType, com.zoho.nlp.criteria.CriteriaType> NLP_VS_COMPUTATION_COLUMN_CRITERIA_TYPE_MAP  = new HashMap<>();
	
	static {
		// Each entry pairs constants with identical names in the two enums. A new constant in the
		// computation-engine Function enum needs a put here, or every converter silently maps it
		// to null.
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.SUM, com.zoho.nlp.function.Function.SUM);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.MAXIMUM, com.zoho.nlp.function.Function.MAXIMUM);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.MINIMUM, com.zoho.nlp.function.Function.MINIMUM);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.AVERAGE, com.zoho.nlp.function.Function.AVERAGE);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.STANDARD_DEVIATION, com.zoho.nlp.function.Function.STANDARD_DEVIATION);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.VARIANCE, com.zoho.nlp.function.Function.VARIANCE);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.COUNT, com.zoho.nlp.function.Function.COUNT);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.DISTINCT_COUNT, com.zoho.nlp.function.Function.DISTINCT_COUNT);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.MEDIAN, com.zoho.nlp.function.Function.MEDIAN);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.MODE, com.zoho.nlp.function.Function.MODE);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.FREQUENCY, com.zoho.nlp.function.Function.FREQUENCY);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.ABSOLUTE, com.zoho.nlp.function.Function.ABSOLUTE);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.ACOS, com.zoho.nlp.function.Function.ACOS);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.ACOSH, com.zoho.nlp.function.Function.ACOSH);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.ACOT, com.zoho.nlp.function.Function.ACOT);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.ASIN, com.zoho.nlp.function.Function.ASIN);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.ASINH, com.zoho.nlp.function.Function.ASINH);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.ATAN, com.zoho.nlp.function.Function.ATAN);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.ATANH, com.zoho.nlp.function.Function.ATANH);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.MEASURE, com.zoho.nlp.function.Function.MEASURE);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.DIMENSION, com.zoho.nlp.function.Function.DIMENSION);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.RANGE, com.zoho.nlp.function.Function.RANGE);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.ACTUAL, com.zoho.nlp.function.Function.ACTUAL);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.GEO, com.zoho.nlp.function.Function.GEO);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.CONTINENT, com.zoho.nlp.function.Function.CONTINENT);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.COUNTRY, com.zoho.nlp.function.Function.COUNTRY);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.STATE_PROVINCE, com.zoho.nlp.function.Function.STATE_PROVINCE);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.COUNTY, com.zoho.nlp.function.Function.COUNTY);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.CITY, com.zoho.nlp.function.Function.CITY);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.ZIP_CODE, com.zoho.nlp.function.Function.ZIP_CODE);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.YEAR, com.zoho.nlp.function.Function.YEAR);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.QUARTER, com.zoho.nlp.function.Function.QUARTER);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.MONTH, com.zoho.nlp.function.Function.MONTH);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.WEEK, com.zoho.nlp.function.Function.WEEK);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.DAY, com.zoho.nlp.function.Function.DAY);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.MINUTE, com.zoho.nlp.function.Function.MINUTE);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.HOUR, com.zoho.nlp.function.Function.HOUR);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.WEEKDAY, com.zoho.nlp.function.Function.WEEKDAY);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.ABS_QUARTER, com.zoho.nlp.function.Function.ABS_QUARTER);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.ABS_WEEK, com.zoho.nlp.function.Function.ABS_WEEK);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.ABS_MONTH, com.zoho.nlp.function.Function.ABS_MONTH);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.FULLDATE, com.zoho.nlp.function.Function.FULLDATE);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.DATE_TIME, com.zoho.nlp.function.Function.DATE_TIME);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.YEAR_DISTINCT_COUNT, com.zoho.nlp.function.Function.YEAR_DISTINCT_COUNT);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.MONTH_DISTINCT_COUNT, com.zoho.nlp.function.Function.MONTH_DISTINCT_COUNT);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.QUARTER_DISCTINCT_COUNT, com.zoho.nlp.function.Function.QUARTER_DISCTINCT_COUNT);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.WEEK_DISTINCT_COUNT, com.zoho.nlp.function.Function.WEEK_DISTINCT_COUNT);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.HOUR_DISTINCT_COUNT, com.zoho.nlp.function.Function.HOUR_DISTINCT_COUNT);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.WEEKDAY_DISTINCT_COUNT, com.zoho.nlp.function.Function.WEEKDAY_DISTINCT_COUNT);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.QUARTER_YEAR_DISTINCT_COUNT, com.zoho.nlp.function.Function.QUARTER_YEAR_DISTINCT_COUNT);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.WEEK_YEAR_DISTINCT_COUNT, com.zoho.nlp.function.Function.WEEK_YEAR_DISTINCT_COUNT);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.MONTH_YEAR_DISCTINCT_COUNT, com.zoho.nlp.function.Function.MONTH_YEAR_DISCTINCT_COUNT);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.DATE_DISTINCT_COUNT, com.zoho.nlp.function.Function.DATE_DISTINCT_COUNT);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.DATE_TIME_DISTINCT_COUNT, com.zoho.nlp.function.Function.DATE_TIME_DISTINCT_COUNT);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.SEASONAL, com.zoho.nlp.function.Function.SEASONAL);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.FORMULA, com.zoho.nlp.function.Function.FORMULA);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.PERCENTILE, com.zoho.nlp.function.Function.PERCENTILE);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.CONSTANT, com.zoho.nlp.function.Function.CONSTANT);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.SECOND, com.zoho.nlp.function.Function.SECOND);
		NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.put(Function.RELATIVE, com.zoho.nlp.function.Function.RELATIVE);
		
		
		// Window function pairs. An unmapped type becomes a NLP WindowFunctionHolder whose
		// function is null, not a missing holder.
		NLP_VS_COMPUTATION_COLUMN_WINDOWFUNCTION_MAP.put(WindowFunction.NORMAL, com.zoho.nlp.function.WindowFunction.NORMAL);
		NLP_VS_COMPUTATION_COLUMN_WINDOWFUNCTION_MAP.put(WindowFunction.RUNNING_TOTAL, com.zoho.nlp.function.WindowFunction.RUNNING_TOTAL);
		NLP_VS_COMPUTATION_COLUMN_WINDOWFUNCTION_MAP.put(WindowFunction.TOTAL_PERCENTAGE, com.zoho.nlp.function.WindowFunction.TOTAL_PERCENTAGE);
		NLP_VS_COMPUTATION_COLUMN_WINDOWFUNCTION_MAP.put(WindowFunction.DIFFERENCE, com.zoho.nlp.function.WindowFunction.DIFFERENCE);
		NLP_VS_COMPUTATION_COLUMN_WINDOWFUNCTION_MAP.put(WindowFunction.DIFFERENCE_PERCENTAGE, com.zoho.nlp.function.WindowFunction.DIFFERENCE_PERCENTAGE);
		NLP_VS_COMPUTATION_COLUMN_WINDOWFUNCTION_MAP.put(WindowFunction.GROUP_100_PERCENTAGE, com.zoho.nlp.function.WindowFunction.GROUP_100_PERCENTAGE);
		NLP_VS_COMPUTATION_COLUMN_WINDOWFUNCTION_MAP.put(WindowFunction.MOVING_SUM, com.zoho.nlp.function.WindowFunction.MOVING_SUM);
		NLP_VS_COMPUTATION_COLUMN_WINDOWFUNCTION_MAP.put(WindowFunction.MOVING_AVERAGE, com.zoho.nlp.function.WindowFunction.MOVING_AVERAGE);
		NLP_VS_COMPUTATION_COLUMN_WINDOWFUNCTION_MAP.put(WindowFunction.MOVING_MINIMUM, com.zoho.nlp.function.WindowFunction.MOVING_MINIMUM);
		NLP_VS_COMPUTATION_COLUMN_WINDOWFUNCTION_MAP.put(WindowFunction.MOVING_MAXIMUM, com.zoho.nlp.function.WindowFunction.MOVING_MAXIMUM);
		NLP_VS_COMPUTATION_COLUMN_WINDOWFUNCTION_MAP.put(WindowFunction.PREVIOUS_PERCENTAGE, com.zoho.nlp.function.WindowFunction.PREVIOUS_PERCENTAGE);
		
		
		// Column type pairs, shared by the dimension, measure and criteria conversions.
		NLP_VS_COMPUTATION_COLUMN_TYPE_MAP.put(ColumnType.PLAIN, com.zoho.nlp.matchfinder.dbmeta.ColumnType.PLAIN);
		NLP_VS_COMPUTATION_COLUMN_TYPE_MAP.put(ColumnType.MULTI_LINE, com.zoho.nlp.matchfinder.dbmeta.ColumnType.MULTI_LINE);
		NLP_VS_COMPUTATION_COLUMN_TYPE_MAP.put(ColumnType.EMAIL, com.zoho.nlp.matchfinder.dbmeta.ColumnType.EMAIL);
		NLP_VS_COMPUTATION_COLUMN_TYPE_MAP.put(ColumnType.URL, com.zoho.nlp.matchfinder.dbmeta.ColumnType.URL);
		NLP_VS_COMPUTATION_COLUMN_TYPE_MAP.put(ColumnType.AUTO, com.zoho.nlp.matchfinder.dbmeta.ColumnType.AUTO);
		NLP_VS_COMPUTATION_COLUMN_TYPE_MAP.put(ColumnType.NUMBER, com.zoho.nlp.matchfinder.dbmeta.ColumnType.NUMBER);
		NLP_VS_COMPUTATION_COLUMN_TYPE_MAP.put(ColumnType.POSITIVE_NUMBER, com.zoho.nlp.matchfinder.dbmeta.ColumnType.POSITIVE_NUMBER);
		NLP_VS_COMPUTATION_COLUMN_TYPE_MAP.put(ColumnType.DECIMAL_NUMBER, com.zoho.nlp.matchfinder.dbmeta.ColumnType.DECIMAL_NUMBER);
		NLP_VS_COMPUTATION_COLUMN_TYPE_MAP.put(ColumnType.CURRENCY, com.zoho.nlp.matchfinder.dbmeta.ColumnType.CURRENCY);
		NLP_VS_COMPUTATION_COLUMN_TYPE_MAP.put(ColumnType.PERCENT, com.zoho.nlp.matchfinder.dbmeta.ColumnType.PERCENT);
		NLP_VS_COMPUTATION_COLUMN_TYPE_MAP.put(ColumnType.GEO, com.zoho.nlp.matchfinder.dbmeta.ColumnType.GEO);
		NLP_VS_COMPUTATION_COLUMN_TYPE_MAP.put(ColumnType.DATE, com.zoho.nlp.matchfinder.dbmeta.ColumnType.DATE);
		NLP_VS_COMPUTATION_COLUMN_TYPE_MAP.put(ColumnType.BOOLEAN, com.zoho.nlp.matchfinder.dbmeta.ColumnType.BOOLEAN);
		NLP_VS_COMPUTATION_COLUMN_TYPE_MAP.put(ColumnType.PERSON, com.zoho.nlp.matchfinder.dbmeta.ColumnType.PERSON);
		NLP_VS_COMPUTATION_COLUMN_TYPE_MAP.put(ColumnType.ORG, com.zoho.nlp.matchfinder.dbmeta.ColumnType.ORG);
		NLP_VS_COMPUTATION_COLUMN_TYPE_MAP.put(ColumnType.ENUM, com.zoho.nlp.matchfinder.dbmeta.ColumnType.ENUM);
		NLP_VS_COMPUTATION_COLUMN_TYPE_MAP.put(ColumnType.NO_TYPE, com.zoho.nlp.matchfinder.dbmeta.ColumnType.NO_TYPE);
		
		// Criteria type pairs. Only the types put here survive getRAZCriteria; every other
		// CriteriaType maps to null.
		NLP_VS_COMPUTATION_COLUMN_CRITERIA_TYPE_MAP.put(CriteriaType.INDIVIDUAL_VALUES, com.zoho.nlp.criteria.CriteriaType.INDIVIDUAL_VALUES);
		NLP_VS_COMPUTATION_COLUMN_CRITERIA_TYPE_MAP.put(CriteriaType.RANGE, com.zoho.nlp.criteria.CriteriaType.RANGE);
		NLP_VS_COMPUTATION_COLUMN_CRITERIA_TYPE_MAP.put(CriteriaType.RANKING, com.zoho.nlp.criteria.CriteriaType.RANKING);
		NLP_VS_COMPUTATION_COLUMN_CRITERIA_TYPE_MAP.put(CriteriaType.RANKING_PCT, com.zoho.nlp.criteria.CriteriaType.RANKING_PCT);
		NLP_VS_COMPUTATION_COLUMN_CRITERIA_TYPE_MAP.put(CriteriaType.YEAR, com.zoho.nlp.criteria.CriteriaType.YEAR);
		NLP_VS_COMPUTATION_COLUMN_CRITERIA_TYPE_MAP.put(CriteriaType.QUARTER, com.zoho.nlp.criteria.CriteriaType.QUARTER);
		NLP_VS_COMPUTATION_COLUMN_CRITERIA_TYPE_MAP.put(CriteriaType.MONTH, com.zoho.nlp.criteria.CriteriaType.MONTH);
		NLP_VS_COMPUTATION_COLUMN_CRITERIA_TYPE_MAP.put(CriteriaType.WEEK, com.zoho.nlp.criteria.CriteriaType.WEEK);
		NLP_VS_COMPUTATION_COLUMN_CRITERIA_TYPE_MAP.put(CriteriaType.DAY, com.zoho.nlp.criteria.CriteriaType.DAY);
		NLP_VS_COMPUTATION_COLUMN_CRITERIA_TYPE_MAP.put(CriteriaType.HOUR, com.zoho.nlp.criteria.CriteriaType.HOUR);
		NLP_VS_COMPUTATION_COLUMN_CRITERIA_TYPE_MAP.put(CriteriaType.WEEKDAY, com.zoho.nlp.criteria.CriteriaType.WEEKDAY);
		NLP_VS_COMPUTATION_COLUMN_CRITERIA_TYPE_MAP.put(CriteriaType.ABS_QUARTER, com.zoho.nlp.criteria.CriteriaType.ABS_QUARTER);
		NLP_VS_COMPUTATION_COLUMN_CRITERIA_TYPE_MAP.put(CriteriaType.ABS_WEEK, com.zoho.nlp.criteria.CriteriaType.ABS_WEEK);
		NLP_VS_COMPUTATION_COLUMN_CRITERIA_TYPE_MAP.put(CriteriaType.FULLDATE, com.zoho.nlp.criteria.CriteriaType.FULLDATE);
		NLP_VS_COMPUTATION_COLUMN_CRITERIA_TYPE_MAP.put(CriteriaType.DATE, com.zoho.nlp.criteria.CriteriaType.DATE);
		NLP_VS_COMPUTATION_COLUMN_CRITERIA_TYPE_MAP.put(CriteriaType.DATE_TIME, com.zoho.nlp.criteria.CriteriaType.DATE_TIME);
		NLP_VS_COMPUTATION_COLUMN_CRITERIA_TYPE_MAP.put(CriteriaType.DATE_RANGE, com.zoho.nlp.criteria.CriteriaType.DATE_RANGE);
		NLP_VS_COMPUTATION_COLUMN_CRITERIA_TYPE_MAP.put(CriteriaType.ABS_MONTH, com.zoho.nlp.criteria.CriteriaType.ABS_MONTH);
				
	}
	
	/**
	 * A null input gives an empty array, never null. Otherwise the result has the same length and
	 * order as the input, and position i holds null if dimension i failed to convert.
	 */
	public static Dimension[] getRAZDimensions(ComputationDimension[] dimensions, DBDetails dbDetails) {
		if (dimensions != null) {
			Dimension[] razDimensions = new Dimension[dimensions.length];
			for (int i=0 ; i<dimensions.length ; i++) razDimensions[i] = getRAZDimension(dimensions[i], dbDetails);
			return razDimensions;
		}
		return new Dimension[0];
	}
	
	/**
	 * Looks up the column's metadata through DataModelAPI using the cluster, table and column IDs.
	 * It falls back to a locally built MetaDataInfo when none is found, stamps the dimension's
	 * instance ID on it, and copies the names and the mapped column type and function onto a new
	 * Dimension. A null dimension or any failure, such as an exception from the metadata lookup,
	 * is logged and turns into a null result.
	 */
	public static Dimension getRAZDimension(ComputationDimension dimension, DBDetails dbDetails) {
		try {
			Long clusterID = dimension.getClusterID();
			Long tableID = dimension.getTableID();
			Long columnID = dimension.getColumnID();
			String tableName = dimension.getTableName();
			String columnName = dimension.getColumnName();
			ColumnType columnType = dimension.getColumnType();
			Function function = dimension.getFunction();
			
			Dimension razDimension = new Dimension();
			// The lookup needs all three IDs. The fallback below uses only the column and cluster
			// IDs, so the table ID is dropped when no metadata is found.
			MetaDataInfo metaDataInfo = DataModelAPI.getMetaDataInfo(dbDetails, clusterID, tableID, columnID);
			if (metaDataInfo == null) metaDataInfo = new MetaDataInfo(null, columnID, clusterID, Boolean.TRUE);
			// The instance ID is set after the fallback check so that both the fetched and the
			// locally built MetaDataInfo carry it.
			metaDataInfo.setInstanceID(dimension.getInstanceID());
			
			razDimension.setMetaDataInformation(metaDataInfo);
			razDimension.setTableName(tableName);
			razDimension.setColumnName(columnName);
			// Column type and function are translated through the static maps, so a constant
			// missing from a map gives null here rather than an exception.
			razDimension.setColumnType(NLP_VS_COMPUTATION_COLUMN_TYPE_MAP.get(columnType));
			razDimension.setFunction(NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.get(function));
			
			return razDimension;
		}
		catch(Exception e) {
			// Any exception, including a NullPointerException from a null dimension, ends up here:
			// it is logged at SEVERE and the caller receives null.
			PrimaryColumnDataAPI.LOGGER.log(Level.SEVERE, "Exception occured while converting InsightDimension to Dimension", e);
			return null;
		}
	}
	
	/**
	 * Same contract as getRAZDimensions. A null input array gives an empty array, and failed
	 * elements stay in place as nulls.
	 */
	public static Measure[] getRAZMeasures(ComputationMeasure[] computationMeasure, DBDetails dbDetails) {
		if (computationMeasure != null) {
			Measure[] measures = new Measure[computationMeasure.length];
			for (int i=0 ; i<measures.length ; i++) measures[i] = getRAZMeasure(computationMeasure[i], dbDetails);
			return measures;
		}
		return new Measure[0];
	}
	
	/**
	 * Builds a Measure in the same way getRAZMeasure's dimension counterpart does, using metadata
	 * lookup, fallback, instance ID and mapped type and function. It also translates the optional
	 * window function and clears the threshold. Any exception is logged and null is returned.
	 */
	public static Measure getRAZMeasure(ComputationMeasure computationMeasure, DBDetails dbDetails) {
		try {
			Long clusterID = computationMeasure.getClusterID();
			Long tableID = computationMeasure.getTableID();
			Long columnID = computationMeasure.getColumnID();
			String tableName = computationMeasure.getTableName();
			String columnName = computationMeasure.getColumnName();
			ColumnType columnType = computationMeasure.getColumnType();
			Function function = computationMeasure.getFunction();
			WindowFunctionHolder windowFunctionHolder = computationMeasure.getWindowFunction();
			
			Measure measure = new Measure();
			MetaDataInfo metaDataInfo = DataModelAPI.getMetaDataInfo(dbDetails, clusterID, tableID, columnID);
			if (metaDataInfo == null) metaDataInfo = new MetaDataInfo(null, columnID, clusterID, Boolean.TRUE);
			metaDataInfo.setInstanceID(computationMeasure.getInstanceID());
			measure.setMetaDataInformation(metaDataInfo);
			measure.setTableName(tableName);
			measure.setColumnName(columnName);
			measure.setColumnType(NLP_VS_COMPUTATION_COLUMN_TYPE_MAP.get(columnType));
			measure.setFunction(NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.get(function));
			
			// Stays null when the measure has no window function, so the Measure explicitly gets a
			// null holder rather than keeping a default value.
			com.zoho.nlp.function.WindowFunctionHolder wfHolder=null;
			if (windowFunctionHolder != null) {
				// The window function type goes through the static map, so an unmapped type
				// produces a holder whose function is null.
				com.zoho.nlp.function.WindowFunction windowFunction = NLP_VS_COMPUTATION_COLUMN_WINDOWFUNCTION_MAP.get(windowFunctionHolder.getWindowFunctionType());
				
				// The base dimension index is passed through unchanged, including null, as the
				// second constructor argument.
				Integer baseIndex = windowFunctionHolder.getBaseDimension();
				wfHolder = new com.zoho.nlp.function.WindowFunctionHolder(windowFunction, baseIndex);
			}
			measure.setWindowFunction(wfHolder);
			// The threshold is always cleared. Nothing from the ComputationMeasure is carried into
			// it.
			measure.setThreshold(null);
			
			return measure;
		}
		catch(Exception e) {
			PrimaryColumnDataAPI.LOGGER.log(Level.SEVERE, "Exception occured while converting InsightMeasure to Measure", e);
			return null;
		}
	}
	
	/**
	 * Same contract as the other array converters. Null input gives an empty array, and a failed
	 * element leaves null at its index.
	 */
	public static Criteria[] getRAZCriteria(ComputationCriteria[] computationCriteria, DBDetails dbDetails) {
		if (computationCriteria != null) {
			Criteria[] criteria = new Criteria[computationCriteria.length];
			for (int i = 0 ; i< computationCriteria.length; i++)  criteria[i] = getRAZCriteria(computationCriteria[i], dbDetails);
			return criteria;
		}
		return new Criteria[0];
	}
	
	/**
	 * Besides the shared steps (metadata lookup with fallback, instance ID, names, mapped column
	 * type and function), it maps the criteria type. It then passes the standard criteria, the
	 * inclusion flag, the criteria values and the Zia flag through unmapped. Any exception is
	 * logged and null is returned.
	 */
	public static Criteria getRAZCriteria(ComputationCriteria computationCriteria, DBDetails dbDetails) {
		try {
			Long clusterID = computationCriteria.getClusterID();
			Long tableID = computationCriteria.getTableID();
			Long columnID = computationCriteria.getColumnID();
			String tableName = computationCriteria.getTableName();
			String columnName = computationCriteria.getColumnName();
			ColumnType columnType = computationCriteria.getColumnType();
			Function function = computationCriteria.getFunction();
			CriteriaType criteriaType = computationCriteria.getCriteriaType();
			// These three values are not translated. They are set on the Criteria exactly as the
			// getters return them, including nulls.
			StandardCriteria stdCriteria = computationCriteria.getStdCriteria();
			Boolean isCriteriaIncluded = computationCriteria.isCriteriaIncluded();
			Boolean isZiaCriteria = computationCriteria.getZiaCriteria();
			
			Criteria criteria = new Criteria();
			MetaDataInfo metaDataInfo = DataModelAPI.getMetaDataInfo(dbDetails, clusterID, tableID, columnID);
			// The fallback MetaDataInfo is built exactly as in the dimension and measure
			// converters.
			if (metaDataInfo == null) metaDataInfo = new MetaDataInfo(null, columnID, clusterID, Boolean.TRUE); 
			metaDataInfo.setInstanceID(computationCriteria.getInstanceID());
			criteria.setMetaDataInformation(metaDataInfo);
			criteria.setTableName(tableName);
			criteria.setColumnName(columnName);
			criteria.setColumnType(NLP_VS_COMPUTATION_COLUMN_TYPE_MAP.get(columnType));
			criteria.setFunction(NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.get(function));
			// This is the only map not used by the other converters. A criteria type outside the
			// map gives null.
			criteria.setCriteriaType(NLP_VS_COMPUTATION_COLUMN_CRITERIA_TYPE_MAP.get(criteriaType));
			criteria.setStandardCriteria(stdCriteria);
			criteria.setCriteriaInclusion(isCriteriaIncluded);
			// The criteria values are handed over as the getter returns them, with no conversion
			// step.
			criteria.setCriteriaValue(computationCriteria.getCriteriaValues());
			criteria.setZiaCriteria(isZiaCriteria);
			
			return criteria;
		}
		catch(Exception e) {
			PrimaryColumnDataAPI.LOGGER.log(Level.SEVERE, "Exception occured while converting InsightCriteria to Criteria", e);
			return null;
		}
	}

	/**
	 * Splits on an exact ColumnType.DATE match and keeps input order within each group. For
	 * example, [a(DATE), b(NUMBER), c(DATE)] gives first = [a, c] and second = [b]. A null array
	 * gives two empty arrays. A null element is not caught and throws a NullPointerException.
	 */
	public static Pair<ComputationDimension[], ComputationDimension[]> getDateAndNonDateDimensions(ComputationDimension[] dimensions) {
		List<ComputationDimension> dateDimensions = new ArrayList<>();
		List<ComputationDimension> nonDateDimensions = new ArrayList<>();
		
		if (dimensions != null) {
			for (ComputationDimension dimension : dimensions) {
				if (dimension.getColumnType() == ColumnType.DATE) dateDimensions.add(dimension);
				else nonDateDimensions.add(dimension);
			}
		}
		
		// The first element of the Pair is the date group and the second is everything else.
		return new Pair<>(dateDimensions.toArray(new ComputationDimension[dateDimensions.size()]), nonDateDimensions.toArray(new ComputationDimension[nonDateDimensions.size()]));
	}
	
	/**
	 * Pairs every cell of a row-wise result with the QueryColumn at the same index. For example,
	 * columns [region, sales] and row ["East", "120"] give the cells (region, "East") and (sales,
	 * "120"). Any RAZData that is not DataRowWise, or a null argument, yields an empty QueryData.
	 */
	public static QueryData convertRAZDataToQueryData(QueryColumn[] queryColumns, RAZData razData) {
		QueryData queryData = new QueryData();
		if (queryColumns != null && razData != null && razData instanceof DataRowWise) {
			DataRowWise dataRowWise = (DataRowWise) razData;
			// The loop assumes getData returns a non-null array; this method does not catch
			// exceptions.
			String[][] dataArr = dataRowWise.getData();
			
			for (String[] singleRowData : dataArr) {
				QueryRowData queryRowData = new QueryRowData();
				// Each row may be no longer than queryColumns, because cell j reads
				// queryColumns[j]. A longer row throws an ArrayIndexOutOfBoundsException, while a
				// shorter row leaves the trailing columns without cells.
				for (int j=0 ; j<singleRowData.length ; j++) {
					String cellData = singleRowData[j];
					// CellInfo is built as a raw type, so the column and cell value are not
					// type-checked against each other here.
					CellInfo cellInfo = new CellInfo<>(queryColumns[j], cellData);
					queryRowData.addData(cellInfo);
				}
				
				// Rows are appended in the order they appear in the result data.
				queryData.addRowData(queryRowData);
			}
		}
		
		
		return queryData;
	}

	
	/**
	 * Puts all dimensions first and then all measures, each in input order, and a null array
	 * contributes nothing. When the result feeds convertRAZDataToQueryData the pairing is by
	 * position, so the result data's columns must come in this same order.
	 */
	public static QueryColumn[] getQueryColumn(ComputationDimension[] dimensions, ComputationMeasure[] measures){
		List<QueryColumn> queryColumns = new ArrayList<>();
		if(dimensions != null) {
			for(ComputationDimension dim: dimensions) {
				// Each column carries the SQL function that SQLiteUtil returns for its
				// computation-engine function.
				QueryColumn queryColumn = new QueryColumn(dim, SQLiteUtil.getSQLFunction(dim.getFunction()));
				queryColumns.add(queryColumn);
			}
		}
		
		if(measures != null) {
			for(ComputationMeasure measure: measures) {
				QueryColumn queryColumn = new QueryColumn(measure, SQLiteUtil.getSQLFunction(measure.getFunction()));
				queryColumns.add(queryColumn);
			}
		}
		
		return queryColumns.toArray(new QueryColumn[queryColumns.size()]);
	}

	/**
	 * Chooses the query function for a measure. Any function outside LINEAR_FUNCTIONS, such as
	 * AVERAGE, gives QueryFunction.ACTUAL, and SUM and COUNT both give QueryFunction.SUM. MAXIMUM
	 * and MINIMUM use whatever SQLiteUtil.getSQLFunction returns for them. A null measure throws a
	 * NullPointerException.
	 */
	public static QueryFunction getSQLMeasureFunction(ComputationMeasure measure) {
		if (!Arrays.asList(LINEAR_FUNCTIONS).contains(measure.getFunction())) return QueryFunction.ACTUAL;
		// COUNT is given QueryFunction.SUM, the same as SUM, instead of the function SQLiteUtil
		// would return for COUNT.
		if (measure.getFunction() == Function.SUM || measure.getFunction() == Function.COUNT) return QueryFunction.SUM;
		else if (measure.getFunction() == Function.MAXIMUM || measure.getFunction() == Function.MINIMUM) return SQLiteUtil.getSQLFunction(measure.getFunction());
		else return SQLiteUtil.getSQLFunction(measure.getFunction());
	}
}
