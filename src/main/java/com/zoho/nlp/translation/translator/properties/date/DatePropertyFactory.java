/*
 * Picks each date setting from the first of the given properties, in argument order, that is
 * non-null and has that setting, and returns null when none has it or no properties are given.
 */
package com.zoho.nlp.translation.translator.properties.date;

import com.zoho.nlp.translation.translator.util.Country;

import java.time.temporal.WeekFields;
import java.util.Locale;
import java.util.TimeZone;

abstract class DatePropertyFactory
{
	static Locale getLocale(DateProperty ...dateProperties)
	{
		Locale locale = null;

		for(DateProperty dateProperty : dateProperties)
		{
			// The match comes back as a clone, as in the getters below except getWeekFields, so
			// callers get a separate object from the stored layer.
			if(dateProperty != null && (locale = dateProperty.getLocale()) != null)
				return (Locale)locale.clone();
		}

		return null;
	}

	static TimeZone getTimezone(DateProperty ...dateProperties)
	{
		TimeZone timeZone = null;

		for(DateProperty dateProperty : dateProperties)
		{
			if(dateProperty != null && (timeZone = dateProperty.getTimezone()) != null)
				return (TimeZone)timeZone.clone();
		}

		return null;
	}

	static Country getCountry(DateProperty ...dateProperties)
	{
		Country obj = null;

		for(DateProperty dateProperty : dateProperties)
		{
			if(dateProperty != null && (obj = dateProperty.getCountry()) != null)
				return (Country)obj.clone();
		}

		return null;
	}

	static CalendarFields getCalendarConstants(DateProperty ...dateProperties)
	{
		CalendarFields obj = null;

		for(DateProperty dateProperty : dateProperties)
		{
			if(dateProperty != null && (obj = dateProperty.getCalendarFields()) != null)
				return (CalendarFields)obj.clone();
		}

		return null;
	}

	static WeekFields getWeekFields(DateProperty ...dateProperties)
	{
		WeekFields obj = null;

		for(DateProperty dateProperty : dateProperties)
		{
			// WeekFields is immutable in java.time, so the stored instance is returned without
			// copying.
			if(dateProperty != null && (obj = dateProperty.getWeekFields()) != null)
				return obj;
		}

		return null;
	}
}
