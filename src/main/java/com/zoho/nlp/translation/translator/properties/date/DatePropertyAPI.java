/*
 * Resolves date settings through three layers: the per-thread user property from
 * TranslationThreadLocal, a service-wide property, then a default property. loadDateProperties
 * fills the two static layers from configured files, building a US default when the default file
 * gives nothing, and must run before the combined getters can fall back past the user layer.
 * Combined getters take each setting from the first layer that has it, one setting at a time,
 * while the User, Service and Default getters read a single layer. getCalendar and
 * getZonedDateTime build time objects from the resolved settings.
 */
package com.zoho.nlp.translation.translator.properties.date;

import com.zoho.nlp.threadlocal.TranslationThreadLocal;
import com.zoho.nlp.translation.model.TranslationModelUtil;
import com.zoho.nlp.translation.translator.util.Country;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.WeekFields;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DatePropertyAPI
{
	/**
	 * Stays null when no service file loads, so lookups pass straight from the user layer to the
	 * default.
	 */
	private static DateProperty serviceDateProperty;
	private static volatile DateProperty defaultDateProperty;

	public static Locale getLocale()
	{
		return DatePropertyFactory.getLocale(TranslationThreadLocal.getUserDateProperty(), serviceDateProperty, defaultDateProperty);
	}

	public static TimeZone getTimezone()
	{
		return DatePropertyFactory.getTimezone(TranslationThreadLocal.getUserDateProperty(), serviceDateProperty, defaultDateProperty);
	}

	public static WeekFields getWeekFields()
	{
		return DatePropertyFactory.getWeekFields(TranslationThreadLocal.getUserDateProperty(), serviceDateProperty, defaultDateProperty);	
	}
	
	/**
	 * Starts from the JVM default calendar and keeps it if building the configured one throws.
	 */
	public static Calendar getCalendar()
	{
		Calendar calendar = Calendar.getInstance();
		
		try
		{
			TimeZone timeZone = getTimezone();
			Locale locale = getLocale();
			WeekFields weekFields = getWeekFields();
			
			calendar = Calendar.getInstance(timeZone, locale);
			if(weekFields != null)
			{
				// DayOfWeek runs MONDAY(1)..SUNDAY(7), Calendar runs SUNDAY(1)..SATURDAY(7)
				int firstDayOfWeek = weekFields.getFirstDayOfWeek().getValue();
				// Maps SUNDAY (7) to 1, MONDAY (1) to 2 and SATURDAY (6) to 7, matching Calendar's
				// constants.
				firstDayOfWeek = firstDayOfWeek == 7 ? 1 : firstDayOfWeek + 1;
				int min = weekFields.getMinimalDaysInFirstWeek();
				
				calendar.setFirstDayOfWeek(firstDayOfWeek);
				calendar.setMinimalDaysInFirstWeek(min);
			}
		}
		catch(Exception ex){}
		return calendar;
	}
	
	/**
	 * A calendar of the given property's time zone, locale and week rules; settings the property
	 * lacks come from the service and default layers, as in getCalendar().
	 */
	public static Calendar getCalendar(DateProperty dateProperty)
	{
		Calendar calendar = Calendar.getInstance();
		try
		{
			TimeZone timeZone = DatePropertyFactory.getTimezone(dateProperty, serviceDateProperty, defaultDateProperty);
			Locale locale = DatePropertyFactory.getLocale(dateProperty, serviceDateProperty, defaultDateProperty);
			WeekFields weekFields = DatePropertyFactory.getWeekFields(dateProperty, serviceDateProperty, defaultDateProperty);
			calendar = Calendar.getInstance(timeZone, locale);
			if(weekFields != null)
			{
				int firstDayOfWeek = weekFields.getFirstDayOfWeek().getValue();
				calendar.setFirstDayOfWeek(firstDayOfWeek == 7 ? 1 : firstDayOfWeek + 1);
				calendar.setMinimalDaysInFirstWeek(weekFields.getMinimalDaysInFirstWeek());
			}
		}
		catch(Exception ex){}
		return calendar;
	}

	public static ZonedDateTime getZonedDateTime()
	{
		// Uses the same layered zone as getTimezone, so a user zone overrides the service and
		// default zones.
		ZoneId zoneId = getTimezone().toZoneId();
		
		return ZonedDateTime.now(zoneId);
	}
	
	public static Country getCountry()
	{
		// Unlike the other combined getters, this reads only the default layer; user and service
		// countries come from getUserSpecficCountry and getServiceSpecficCountry.
		return DatePropertyFactory.getCountry(defaultDateProperty);
	}

	public static CalendarFields getCalendarConstants()
	{
		return DatePropertyFactory.getCalendarConstants(TranslationThreadLocal.getUserDateProperty(), serviceDateProperty, defaultDateProperty);
	}


	/**
	 * Each single-layer getter returns null when its layer or that setting is absent, with no
	 * fallback.
	 */
	public static TimeZone getUserSpecficTimezone()
	{
		return DatePropertyFactory.getTimezone(TranslationThreadLocal.getUserDateProperty());
	}

	public static Locale getUserSpecficLocale()
	{
		return DatePropertyFactory.getLocale(TranslationThreadLocal.getUserDateProperty());
	}

	public static Country getUserSpecficCountry()
	{
		return DatePropertyFactory.getCountry(TranslationThreadLocal.getUserDateProperty());
	}

	public static WeekFields getUserSpecificWeekFields()
	{
		return DatePropertyFactory.getWeekFields(TranslationThreadLocal.getUserDateProperty());
	}

	public static CalendarFields getUserSpecificCalendarConstants()
	{
		return DatePropertyFactory.getCalendarConstants(TranslationThreadLocal.getUserDateProperty());
	}

	public static TimeZone getServiceSpecficTimezone()
	{
		return DatePropertyFactory.getTimezone(serviceDateProperty);
	}

	public static Locale getServiceSpecficLocale()
	{
		return DatePropertyFactory.getLocale(serviceDateProperty);
	}

	public static Country getServiceSpecficCountry()
	{
		return DatePropertyFactory.getCountry(serviceDateProperty);
	}

	public static WeekFields getServiceSpecificWeekFields()
	{
		return DatePropertyFactory.getWeekFields(serviceDateProperty);
	}

	public static CalendarFields getServiceSpecificCalendarConstants()
	{
		return DatePropertyFactory.getCalendarConstants(serviceDateProperty);
	}

	public static TimeZone getDefaultTimezone()
	{
		return DatePropertyFactory.getTimezone(defaultDateProperty);
	}

	public static Locale getDefaultLocale()
	{
		return DatePropertyFactory.getLocale(defaultDateProperty);
	}

	public static Country getDefaultCountry()
	{
		return DatePropertyFactory.getCountry(defaultDateProperty);
	}

	public static WeekFields getDefaultSpecificWeekFields()
	{
		return DatePropertyFactory.getWeekFields(defaultDateProperty);
	}

	public static CalendarFields getDefaultCalendarConstants()
	{
		return DatePropertyFactory.getCalendarConstants(defaultDateProperty);
	}

	/**
	 * Synchronized so concurrent first calls load each layer once. A layer already set is kept, so
	 * repeat calls only retry the service layer while it is still null.
	 */
	public static synchronized void loadDateProperties() throws IOException
	{
		if(defaultDateProperty == null)
		{
			String defaultPropsFilePath = TranslationModelUtil.getPathForProperty("TRANSLATION_DATE_DEFAULT_PROPERTIES");
			defaultDateProperty = DatePropertiesHelper.getDateProperties(defaultPropsFilePath);
		}

		/*setting up default US properties*/
		if(defaultDateProperty == null)
		{
			// The fallback default uses the US locale, weeks starting Sunday with the US
			// calendar's minimal days, the JVM default time zone, a no-argument Country and zeroed
			// CalendarFields. After this the default layer is never null.
			Country country = new Country();
			Locale locale = Locale.US;
			Calendar cal = Calendar.getInstance(locale);

			DateProperty dateProperty = new DateProperty();
			dateProperty.setLocale(locale);
			dateProperty.setWeekFields(WeekFields.of(DayOfWeek.SUNDAY, cal.getMinimalDaysInFirstWeek()));
			dateProperty.setTimezone(cal.getTimeZone());
			dateProperty.setCountry(country);
			dateProperty.setCalendarFields(new CalendarFields());
			defaultDateProperty = dateProperty;
		}

		if(serviceDateProperty == null)
		{
			String servicePropsFilePath = TranslationModelUtil.getPathForProperty("TRANSLATION_DATE_SERVICE_PROPERTIES");
			serviceDateProperty = DatePropertiesHelper.getDateProperties(servicePropsFilePath);
		}
	}
}
