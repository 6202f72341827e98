/*
 * Collects the individual dates, date ranges, one field map per individual date and a standard
 * JSON object of one date criterion. Dates enter through varargs add methods into lists, and the
 * getters hand back new arrays over the same element objects. removeDuplicatesIfAny prunes repeats
 * while keeping field maps aligned with their dates. getJSON and toString turn each date into a
 * first and last moment through CalendarUtil, resolved against one calendar from DatePropertyAPI
 * and formatted in its time zone. Equality and hashing look only at the two date lists.
 */
package com.zoho.nlp.translation.datastructure.date;

import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.translator.date.helper.CalendarUtil;
import com.zoho.nlp.translation.translator.properties.date.DatePropertyAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The dates found in one criterion: individual dates ("January 2024"), ranges ("from march to
 * june", "last 3 months"), the field map each individual date was built from (its plugin format)
 * and the standard JSON that describes the criterion.
 */
public class DateCriteria extends StandardCriteria {

	/**
	 * Which kinds of dates a criteria holds.
	 */
	public enum TranslationValueType {
		INDIVIDUAL, RANGE, INDIVIDUAL_AND_RANGE;
	}

	/**
	 * 24-hour pattern shared by getJSON and toString; the time zone is set on each formatter in
	 * getFormat, not here.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private List<DateIndvCriteria> indvDateCriteria = new ArrayList<>();
	private List<DateRangeCriteria> dateRangeCriteria = new ArrayList<>();
	/**
	 * Index i of this list pairs with index i of indvDateCriteria; removeDuplicatesIfAny keeps
	 * that pairing and prunes only when the sizes match.
	 */
	private List<HashMap> pluginFormat = new ArrayList<>();
	/**
	 * Starts as an empty object with no setter; getStdDateCriteria returns this same instance, so
	 * changes made through it show up in getJSON and clone.
	 */
	private JSONObject stdDateCriteria = new JSONObject();
	/**
	 * Copied by clone but left out of equals and hashCode, so two criteria differing only in this
	 * value compare equal.
	 */
	private TranslationValueType transValueType;

	public DateCriteria() {
	}

	/**
	 * Each call builds a new array, but the criteria inside are the held objects, so changing one
	 * changes this holder too.
	 */
	public DateIndvCriteria[] getIndvDateCriteria() {
		return indvDateCriteria.toArray(new DateIndvCriteria[indvDateCriteria.size()]);
	}

	public DateRangeCriteria[] getDateRangeCriteria() {
		return dateRangeCriteria.toArray(new DateRangeCriteria[dateRangeCriteria.size()]);
	}

	/**
	 * One field map per individual date, in the same order.
	 */
	public HashMap[] getPluginFormat() {
		return pluginFormat.toArray(new HashMap[pluginFormat.size()]);
	}

	/**
	 * Appends in argument order with no duplicate check; repeats stay until removeDuplicatesIfAny
	 * runs.
	 */
	public void addDateIndvCriteria(DateIndvCriteria... dateIndvCriteria) {
		for (DateIndvCriteria criteria : dateIndvCriteria) {
			indvDateCriteria.add(criteria);
		}
	}

	public void addDateRangeCriteria(DateRangeCriteria... dateRangeCriteria) {
		for (DateRangeCriteria criteria : dateRangeCriteria) {
			this.dateRangeCriteria.add(criteria);
		}
	}

	public void addPluginFormat(HashMap... pluginFormat) {
		for (HashMap format : pluginFormat) {
			this.pluginFormat.add(format);
		}
	}

	public void setTransValueType(TranslationValueType transValueType) {
		this.transValueType = transValueType;
	}

	public JSONObject getStdDateCriteria() {
		return stdDateCriteria;
	}

	/**
	 * Drops repeated ranges, and repeated individual dates together with their field maps. The
	 * first occurrence is kept.
	 */
	public void removeDuplicatesIfAny() {
		// Example: dates [A, B, A] with maps [f0, f1, f2] end as [A, B] and [f0, f1]; contains
		// uses DateIndvCriteria.equals, so dates match field by field.
		List<DateIndvCriteria> uniqueIndv = new ArrayList<>();
		List<HashMap> uniqueFormats = new ArrayList<>();
		for (int i = 0; i < indvDateCriteria.size(); i++) {
			DateIndvCriteria criteria = indvDateCriteria.get(i);
			if (!uniqueIndv.contains(criteria)) {
				uniqueIndv.add(criteria);
				// Keeps a shorter field-map list from throwing; such a list is then left unpruned
				// by the size check below.
				if (i < pluginFormat.size()) {
					uniqueFormats.add(pluginFormat.get(i));
				}
			}
		}
		// Field maps are only pruned when they pair one to one with the individual dates.
		if (pluginFormat.size() == indvDateCriteria.size()) {
			pluginFormat = uniqueFormats;
		}
		indvDateCriteria = uniqueIndv;
		// LinkedHashSet keeps the first occurrence of each range in its original order, relying on
		// DateRangeCriteria's equals and hashCode.
		dateRangeCriteria = new ArrayList<>(new LinkedHashSet<>(dateRangeCriteria));
	}

	/**
	 * Each date with the first and last moment it covers: {"individual":[{"criteria":{...},
	 * "start":..., "end":...}], "range":[{"type":..., "start":..., "end":...}], "criteria":{std}}.
	 */
	public JSONObject getJSON() {
		// One calendar serves every date in this call, so all relative dates resolve against the
		// same moment.
		Calendar now = DatePropertyAPI.getCalendar();
		SimpleDateFormat format = getFormat(now);
		JSONObject json = new JSONObject();
		JSONArray indvArr = new JSONArray();
		for (DateIndvCriteria criteria : indvDateCriteria) {
			JSONObject indvJSON = new JSONObject();
			indvJSON.put("criteria", criteria.getJSON());
			indvJSON.put("start", format.format(CalendarUtil.getStartCalendar(criteria, now).getTime()));
			indvJSON.put("end", format.format(CalendarUtil.getEndCalendar(criteria, now).getTime()));
			indvArr.put(indvJSON);
		}
		JSONArray rangeArr = new JSONArray();
		for (DateRangeCriteria range : dateRangeCriteria) {
			JSONObject rangeJSON = new JSONObject();
			rangeJSON.put("type", String.valueOf(range.getRangeType()));
			// A range with no start or no end gets no "start" or "end" key at all rather than a
			// null value.
			if (range.getStartDate() != null) {
				rangeJSON.put("start", format.format(CalendarUtil.getStartCalendar(range.getStartDate(), now).getTime()));
			}
			if (range.getEndDate() != null) {
				rangeJSON.put("end", format.format(CalendarUtil.getEndCalendar(range.getEndDate(), now).getTime()));
			}
			rangeArr.put(rangeJSON);
		}
		json.put("individual", indvArr);
		json.put("range", rangeArr);
		// The held object itself is placed, not a copy.
		json.put("criteria", stdDateCriteria);
		return json;
	}

	/**
	 * SimpleDateFormat keeps internal state and is not thread-safe, so each call builds its own;
	 * the zone follows the calendar so printed times match it.
	 */
	private static SimpleDateFormat getFormat(Calendar now) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		format.setTimeZone(now.getTimeZone());
		return format;
	}

	/**
	 * One line per date: "<start> to <end>", a range's missing side written as "...".
	 */
	@Override
	public String toString() {
		Calendar now = DatePropertyAPI.getCalendar();
		SimpleDateFormat format = getFormat(now);
		StringBuilder builder = new StringBuilder();
		for (DateIndvCriteria criteria : indvDateCriteria) {
			builder.append(format.format(CalendarUtil.getStartCalendar(criteria, now).getTime())).append(" to ")
					.append(format.format(CalendarUtil.getEndCalendar(criteria, now).getTime())).append("\n");
		}
		for (DateRangeCriteria range : dateRangeCriteria) {
			builder.append(range.getStartDate() == null ? "..." : format.format(CalendarUtil.getStartCalendar(range.getStartDate(), now).getTime()));
			builder.append(" to ");
			builder.append(range.getEndDate() == null ? "..." : format.format(CalendarUtil.getEndCalendar(range.getEndDate(), now).getTime()));
			builder.append("\n");
		}
		// Trim drops the last newline; with no dates at all the result is the empty string.
		return builder.toString().trim();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Deep copy: dates and ranges are cloned one by one, field maps by HashMap.clone (which
		// shares their values), and the standard JSON by a string round trip.
		DateCriteria cloned = new DateCriteria();
		for (DateIndvCriteria criteria : indvDateCriteria) {
			cloned.indvDateCriteria.add((DateIndvCriteria) criteria.clone());
		}
		for (DateRangeCriteria range : dateRangeCriteria) {
			cloned.dateRangeCriteria.add((DateRangeCriteria) range.clone());
		}
		for (HashMap format : pluginFormat) {
			cloned.pluginFormat.add((HashMap) format.clone());
		}
		cloned.stdDateCriteria = new JSONObject(stdDateCriteria.toString());
		cloned.transValueType = transValueType;
		return cloned;
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof also rejects null, returning false.
		if (!(obj instanceof DateCriteria)) {
			return false;
		}
		DateCriteria other = (DateCriteria) obj;
		return indvDateCriteria.equals(other.indvDateCriteria) && dateRangeCriteria.equals(other.dateRangeCriteria);
	}

	@Override
	public int hashCode() {
		return Objects.hash(indvDateCriteria, dateRangeCriteria);
	}
}
