/*
 * Translates a Meta holding measures, dimensions and criteria into a query-details JSON object
 * and, from that, into a RAZQueryDetails. convertToQDJson builds one JSON section for each
 * non-empty group (aggregate, group_by, filter) and turns each Function into its text label
 * through getFunctionName and functionMap. convertToQD then feeds that JSON through
 * QDEntityInfoDeserializer, so the entity info list comes from the same parsing path that other
 * JSON input takes.
 */
package com.zoho.nlp.raz.complexqueries1.util;

import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.dataholder.Meta;
import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.raz.conversation.util.QDEntityInfoDeserializer;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonQDConverter {

	private static final Logger LOGGER = Logger.getLogger(JsonQDConverter.class.getName());

	/**
	 * Public, mutable and shared by every caller; the labels here are the exact strings written
	 * into the JSON, so changing one changes what the deserializer receives.
	 */
	public static BidirectionalMap<Function, String> functionMap = new BidirectionalMap<>();
	static {
		// ACTUAL is stored with a null label; whatever getVal returns for it flows out of
		// getFunctionName, and a null there means no function key is written.
		functionMap.put(Function.ACTUAL, null);
		functionMap.put(Function.YEAR, "year");
		functionMap.put(Function.QUARTER, "quarter");
		functionMap.put(Function.ABS_QUARTER, "absquarter");
		functionMap.put(Function.MONTH, "month");
		functionMap.put(Function.ABS_MONTH, "absmonth");
		functionMap.put(Function.WEEK, "week");
		functionMap.put(Function.ABS_WEEK, "absweek");
		functionMap.put(Function.FULLDATE, "date");
		functionMap.put(Function.DATE_TIME, "datetime");
		functionMap.put(Function.WEEKDAY, "weekday");
		functionMap.put(Function.DAY, "day");
		functionMap.put(Function.HOUR, "hour");
		functionMap.put(Function.SUM, "total");
		functionMap.put(Function.AVERAGE, "average");
		functionMap.put(Function.MAXIMUM, "maximum");
		functionMap.put(Function.MINIMUM, "minimum");
		functionMap.put(Function.COUNT, "count");
		functionMap.put(Function.DISTINCT_COUNT, "distinct count");
		functionMap.put(Function.RANGE, "range");
		functionMap.put(Function.MEDIAN, "median");
		functionMap.put(Function.PERCENTILE, "percentile");
		functionMap.put(Function.STANDARD_DEVIATION, "standard deviation");
		functionMap.put(Function.VARIANCE, "variance");
		functionMap.put(Function.MODE, "mode");
	}

	/**
	 * Builds the JSON first, then lets QDEntityInfoDeserializer parse it into entity info. Only the
	 * entity info list is set on a new RAZQueryDetails.
	 */
	public static QueryDetails convertToQD(Meta meta) throws Exception {

		JSONObject qdJSON = convertToQDJson(meta);

		QueryDetails queryDetails = new RAZQueryDetails();
		// The deserializer is invoked directly with a Jackson parser over the serialized JSON and
		// a null DeserializationContext, rather than through ObjectMapper.readValue.
		List<QDEntityInfo> entityInfoList = new QDEntityInfoDeserializer().deserialize(new ObjectMapper().createParser(qdJSON.toString()), null);
		queryDetails.setQdEntityInfoList(entityInfoList);

		return queryDetails;
	}

	/**
	 * Each section is added only when its array is non-null and non-empty, so an empty Meta yields
	 * {}. Example: one SUM measure on column amount of table orders gives
	 * {"aggregate":[{"column":"amount","table":"orders","function":["total"]}]}.
	 */
	public static JSONObject convertToQDJson(Meta meta) {
		JSONObject qdJSON = new JSONObject();
		if (meta.getMeasures() != null && meta.getMeasures().length > 0) {
			JSONArray aggregates = new JSONArray();
			for (Measure measure : meta.getMeasures()) {
				String column = measure.getColumnName();
				String table = measure.getTableName();
				String function = getFunctionName(measure.getFunction());
				JSONObject aggregate = new JSONObject();
				// org.json drops a key whose value is null, so a measure with no column or table
				// name simply lacks that key.
				aggregate.put("column", column);
				aggregate.put("table", table);
				if (function != null) {
					JSONArray functions = new JSONArray();
					// The label is wrapped in a one-element array, so the function key holds a
					// list whenever it is present.
					functions.put(function);
					aggregate.put("function", functions);
				}
				aggregates.put(aggregate);
			}
			qdJSON.put("aggregate", aggregates);
		}
		if (meta.getDimensions() != null && meta.getDimensions().length > 0) {
			JSONArray groupBy = new JSONArray();
			for (Dimension dimension : meta.getDimensions()) {
				String column = dimension.getColumnName();
				String table = dimension.getTableName();
				String function = getFunctionName(dimension.getFunction());
				JSONObject dim = new JSONObject();
				dim.put("column", column);
				dim.put("table", table);
				// A date function is written only for DATE columns; a function on a dimension of
				// any other column type is dropped.
				if (function != null && dimension.getColumnType() == ColumnType.DATE) {
					dim.put("datefunction", function);
				}
				groupBy.put(dim);
			}
			qdJSON.put("group_by", groupBy);
		}
		if (meta.getCriteria() != null && meta.getCriteria().length > 0) {
			JSONArray filters = new JSONArray();
			for (Criteria criteria : meta.getCriteria()) {
				String column = criteria.getColumnName();
				String table = criteria.getTableName();
				String[] values = criteria.getCriteriaValues();
				// The column type picks the filter type: DATE gives date, the four numeric kinds
				// give numeric, and anything else, including a null type, stays text.
				String type = "text";
				if (criteria.getColumnType() == ColumnType.DATE) {
					type = "date";
				} else if (criteria.getColumnType() == ColumnType.NUMBER || criteria
						.getColumnType() == ColumnType.POSITIVE_NUMBER || criteria.getColumnType() == ColumnType.DECIMAL_NUMBER
						|| criteria.getColumnType() == ColumnType.CURRENCY) {
					type = "numeric";
				}
				JSONObject filter = new JSONObject();
				filter.put("column", column);
				filter.put("table", table);
				filter.put("type", type);
				// Filters with null or empty values still appear, just without a values key.
				if (values != null && values.length > 0) {
					JSONArray filterValues = new JSONArray();
					for (String value : values) {
						filterValues.put(value);
					}
					filter.put("values", filterValues);
				}
				filters.put(filter);
			}
			qdJSON.put("filter", filters);
		}
		return qdJSON;
	}

	/**
	 * A null Function returns null without touching the map.
	 */
	private static String getFunctionName(Function function) {
		String functionName = null;
		if (function != null) {
			functionName = functionMap.getVal(function);
		}
		return functionName;
	}

}
