package com.zoho.nlp.translation.datastructure.date;

import java.util.Objects;

import org.json.JSONObject;

/**
 * One point or period in time given by its fields. A field holds -1 when the text did not give
 * it, so "January 2024" is year 2024, month 1 and -1 for the rest. Months are 1-based.
 */
public class DateIndvCriteria implements Cloneable {

	/**
	 * Date units, coarsest first. The value orders them by size: a smaller value is a finer unit.
	 */
	public enum DateType {
		YEAR(8), QUARTER(7), MONTH(6), WEEK(5), DAY(4), HOUR(3), MINUTE(2), SECOND(1);

		private final int dateTypeValue;

		DateType(int dateTypeValue) {
			this.dateTypeValue = dateTypeValue;
		}

		public int getDateTypeValue() {
			return dateTypeValue;
		}
	}

	private Integer year = -1;
	private Integer month = -1;
	private Integer day = -1;
	private Integer hour = -1;
	private Integer minute = -1;
	private Integer second = -1;

	public DateIndvCriteria() {
	}

	public DateIndvCriteria(DateIndvCriteria dateIndvCriteria) {
		this.year = dateIndvCriteria.year;
		this.month = dateIndvCriteria.month;
		this.day = dateIndvCriteria.day;
		this.hour = dateIndvCriteria.hour;
		this.minute = dateIndvCriteria.minute;
		this.second = dateIndvCriteria.second;
	}

	public DateIndvCriteria(Integer year, Integer month, Integer day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public Integer getYear() {
		return year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}

	public Integer getMonth() {
		return month;
	}

	public void setMonth(Integer month) {
		this.month = month;
	}

	public Integer getDay() {
		return day;
	}

	public void setDay(Integer day) {
		this.day = day;
	}

	public Integer getHour() {
		return hour;
	}

	public void setHour(Integer hour) {
		this.hour = hour;
	}

	public Integer getMinute() {
		return minute;
	}

	public void setMinute(Integer minute) {
		this.minute = minute;
	}

	public Integer getSecond() {
		return second;
	}

	public void setSecond(Integer second) {
		this.second = second;
	}

	/**
	 * The fields that are set, keyed by name; unset fields are left out.
	 */
	public JSONObject getJSON() {
		JSONObject json = new JSONObject();
		putIfSet(json, "year", year);
		putIfSet(json, "month", month);
		putIfSet(json, "day", day);
		putIfSet(json, "hour", hour);
		putIfSet(json, "minute", minute);
		putIfSet(json, "second", second);
		return json;
	}

	private static void putIfSet(JSONObject json, String key, Integer value) {
		if (value != null && value != -1) {
			json.put(key, value);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return new DateIndvCriteria(this);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DateIndvCriteria)) {
			return false;
		}
		DateIndvCriteria other = (DateIndvCriteria) obj;
		return Objects.equals(year, other.year) && Objects.equals(month, other.month) && Objects.equals(day, other.day)
				&& Objects.equals(hour, other.hour) && Objects.equals(minute, other.minute) && Objects.equals(second, other.second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(year, month, day, hour, minute, second);
	}

	/**
	 * year-month-day hour:minute:second with "*" for an unset field, e.g. "2024-01-* *:*:*".
	 */
	@Override
	public String toString() {
		return field(year) + "-" + field(month) + "-" + field(day) + " " + field(hour) + ":" + field(minute) + ":" + field(second);
	}

	private static String field(Integer value) {
		return (value == null || value == -1) ? "*" : String.valueOf(value);
	}
}
