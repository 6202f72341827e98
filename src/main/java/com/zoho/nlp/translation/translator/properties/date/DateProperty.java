/*
 * Holds one layer's date settings: time zone, locale, week rules, country, calendar constants and
 * relative constants. The shorter constructors each delegate down to the five-argument one,
 * passing null for what they omit, and setters let a loader attach country and calendar fields
 * after construction, as DatePropertiesHelper does.
 */
package com.zoho.nlp.translation.translator.properties.date;

import com.zoho.nlp.translation.translator.properties.date.constants.RelativeConstants;
import com.zoho.nlp.translation.translator.util.Country;

import java.time.temporal.WeekFields;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date settings for one layer: user, service or default. Any field may be null, and
 * DatePropertyFactory lookups skip null fields and move on to the next layer.
 */
public class DateProperty {

	private TimeZone timezone;
	private Locale locale;
	private WeekFields weekFields;

	/**
	 * Country and calendar fields come from separate reads, so loadDateProperty passes null for
	 * them and getDateProperties sets them afterwards.
	 */
	private Country country;
	private CalendarFields calendarFields;
	/**
	 * No constructor sets this field, so it stays null until setRelativeConstants is called.
	 */
	private RelativeConstants relativeConstants;

	public RelativeConstants getRelativeConstants() {
		return relativeConstants;
	}

	public void setRelativeConstants(RelativeConstants relativeConstants) {
		this.relativeConstants = relativeConstants;
	}

	public CalendarFields getCalendarFields() {
		return calendarFields;
	}

	public void setCalendarFields(CalendarFields calendarFields) {
		this.calendarFields = calendarFields;
	}

	public TimeZone getTimezone() {
		return timezone;
	}

	public void setTimezone(TimeZone timezone) {
		this.timezone = timezone;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public WeekFields getWeekFields() {
		return weekFields;
	}

	public void setWeekFields(WeekFields weekFields) {
		this.weekFields = weekFields;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	/**
	 * All fields are null, so every lookup falls through to the next layer.
	 */
	public DateProperty() {
		this(null,null);
	}

	public DateProperty(TimeZone timezone,Locale locale) {
		this(timezone,locale,null);
	}

	public DateProperty(TimeZone timezone,Locale locale, WeekFields weekFields) {
		this(timezone,locale,weekFields,null,null);

	}

	/**
	 * Fields are stored as given with no null checks; for example, loadDateProperty may pass a
	 * null locale when building it fails.
	 */
	public DateProperty(TimeZone timezone,Locale locale, WeekFields weekFields,Country country, CalendarFields calendarFields) {
		this.timezone=timezone;
		this.locale=locale;
		this.weekFields=weekFields;
		this.country=country;
		this.calendarFields=calendarFields;
	}


}
