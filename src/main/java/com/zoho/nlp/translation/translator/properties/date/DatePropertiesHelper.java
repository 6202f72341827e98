/*
 * Builds a DateProperty from a date properties XML file. loadDateProperty reads time zone, locale
 * and week rules under the calendar node, and getDateProperties then adds the country for the
 * locale's country code and the relative calendar constants. A missing or invalid setting falls
 * back to a JVM default or the locale's rules, while a failure to read the file yields null.
 */
package com.zoho.nlp.translation.translator.properties.date;

import com.zoho.nlp.util.XMLUtil;
import com.zoho.nlp.translation.translator.date.helper.CalendarUtil;
import com.zoho.nlp.translation.translator.date.util.DayOfWeekUtil;
import com.zoho.nlp.translation.translator.util.Country;
import com.zoho.nlp.translation.translator.util.CountryHelper;

import java.time.DayOfWeek;
import java.time.temporal.WeekFields;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Node;

public class DatePropertiesHelper
{
	public static DateProperty getDateProperties(String propsFilePath)
	{
		DateProperty dateProperty = null;

		// A null or empty path yields null without touching any file.
		if(propsFilePath != null && !propsFilePath.isEmpty())
		{
			dateProperty = loadDateProperty(propsFilePath);

			if(dateProperty != null)
			{
				Country country = CountryHelper.getCountry(dateProperty.getLocale().getCountry(), propsFilePath);
				CalendarFields calendarConstants = CalendarConstantsHelper.getCalendarConstants(propsFilePath);

				dateProperty.setCountry(country);
				dateProperty.setCalendarFields(calendarConstants);
			}
		}

		return dateProperty;
	}

	public static DateProperty loadDateProperty(String propsFilePath)
	{
		try
		{
			TimeZone timeZone = null;
			Locale locale = null;
			WeekFields weekFields = null;

			String calendarExp = "/properties/default/calendarConstants/calendar";
			Node calendarNode = XMLUtil.getXMLNode(calendarExp, propsFilePath);

			String zoneId = (String)XMLUtil.getXMLNodeValue("timezone/id", calendarNode, XPathConstants.STRING);
			// Falls back to the JVM default zone's id when the id is missing or invalid.
			zoneId = zoneId != null && !zoneId.isEmpty() && CalendarUtil.isValidZoneId(zoneId) ? zoneId : TimeZone.getDefault().getID();

			String localeLang = (String)XMLUtil.getXMLNodeValue("locale/lang", calendarNode, XPathConstants.STRING);
			localeLang = localeLang != null && !localeLang.isEmpty() ? localeLang : Locale.getDefault().getLanguage();

			String localeCountry = (String)XMLUtil.getXMLNodeValue("locale/country", calendarNode, XPathConstants.STRING);
			localeCountry = localeCountry != null && !localeCountry.isEmpty() ? localeCountry : Locale.getDefault().getCountry();

			String firstDayOfWeek = (String)XMLUtil.getXMLNodeValue("firstDayOfWeek", calendarNode, XPathConstants.STRING);
			// An empty or invalid first day becomes null, which turns off the custom week rule
			// below.
			firstDayOfWeek = firstDayOfWeek != null && !firstDayOfWeek.isEmpty() && DayOfWeekUtil.isValid(firstDayOfWeek) ? firstDayOfWeek : null;

			Double minimalDaysInFirstWeek = (Double)XMLUtil.getXMLNodeValue("minimalDaysInFirstWeek", calendarNode, XPathConstants.NUMBER);
			// Reading a missing node as a number gives NaN, which, like any value outside 1 to 7,
			// becomes null. An in-range fraction is truncated later, so 3.5 gives 3.
			minimalDaysInFirstWeek = minimalDaysInFirstWeek != null && !minimalDaysInFirstWeek.isNaN() && !(minimalDaysInFirstWeek < 1) && !(minimalDaysInFirstWeek > 7) ? minimalDaysInFirstWeek : null;

			// An exception in this block is swallowed: what was already set is kept and the rest
			// stays null in the returned property.
			try
			{
				timeZone = TimeZone.getTimeZone(zoneId);
				locale = new Locale(localeLang, localeCountry);
				// Week rules start from the locale and are replaced only when both the first day
				// and the minimal days passed their checks; MONDAY with 4 gives
				// WeekFields.of(MONDAY, 4).
				weekFields = WeekFields.of(locale);

				if(firstDayOfWeek != null && minimalDaysInFirstWeek != null)
					weekFields = WeekFields.of(DayOfWeek.valueOf(firstDayOfWeek), minimalDaysInFirstWeek.intValue() );
			}
			catch(Exception ex){}

			// Country and calendar constants start as null and are filled in by getDateProperties.
			return new DateProperty(timeZone, locale, weekFields, null, null);
		}
		catch(Exception ex)
		{
			Logger.getLogger(DatePropertiesHelper.class.getName()).log(Level.WARNING, "Failed To Load Date Properties");
		}

		return null;
	}
}
