/*
 * XPath expression strings for reading a date properties XML document: absolute paths select one
 * country element or the calendarConstants relative and calendar sections, and the shorter paths
 * are relative and are evaluated against those selected nodes. The country path embeds a
 * placeholder token equal to XPATH_EXPR_DYNAMIC_COUNTRY_CODE, so replacing that token with a code
 * picks a single country.
 */
package com.zoho.nlp.translation.translator.properties.date;

public class DateXMLPropertiesConstants {

	//================= Countries Properties Related =======================//
	public static final String XPATH_EXPR_DYNAMIC_COUNTRY_CODE = "${countryCode}";
	
	public static final String XPATH_EXPR_COUNTRY_NODE = "/properties/default/countries/country[@code='${countryCode}']";
	
	/**
	 * Attribute paths, evaluated relative to the country element selected above.
	 */
	public static final String XPATH_EXPR_COUNTRY_NAME = "@name";
	public static final String XPATH_EXPR_COUNTRY_CODE = "@code";
	public static final String XPATH_EXPR_COUNTRY_HEMISPHERE = "@hemisphere";
	
	/**
	 * Element paths below the same country element; start and end of the fiscal year are each read
	 * as a separate day and month node.
	 */
	public static final String XPATH_EXPR_COUNTRY_FINANCIAL_YEAR_START_DAY = "fiscalyear/start/day";
	public static final String XPATH_EXPR_COUNTRY_FINANCIAL_YEAR_START_MONTH = "fiscalyear/start/month";
	public static final String XPATH_EXPR_COUNTRY_FINANCIAL_YEAR_END_DAY = "fiscalyear/end/day";
	public static final String XPATH_EXPR_COUNTRY_FINANCIAL_YEAR_END_MONTH = "fiscalyear/end/month";
	
	/**
	 * These paths can match several dayofweek nodes, one per listed day.
	 */
	public static final String XPATH_EXPR_COUNTRY_WEEKDAY = "weekday/dayofweek";
	public static final String XPATH_EXPR_COUNTRY_WEEKEND = "weekend/dayofweek";
	
	//================= Calendar Constants Related =======================//
	public static final String XPATH_EXPR_CALCONST_RELATIVE = "/properties/default/calendarConstants/relative";
	/**
	 * Relative to the node selected by XPATH_EXPR_CALCONST_RELATIVE.
	 */
	public static final String XPATH_EXPR_CALCONST_RELATIVE_THIS = "this/incompleted";
	public static final String XPATH_EXPR_CALCONST_RELATIVE_THIS_COMPLETED = "this/completed";
	
	public static final String XPATH_EXPR_CALCONST_CALENDAR = "/properties/default/calendarConstants/calendar";
	/**
	 * Relative to the node selected by XPATH_EXPR_CALCONST_CALENDAR.
	 */
	public static final String XPATH_EXPR_CALCONST_ZONE_ID = "timezone/id";
	public static final String XPATH_EXPR_CALCONST_LOCALE_LANG = "locale/lang";
	public static final String XPATH_EXPR_CALCONST_LOCALE_COUNTRY = "locale/country";
	
	public static final String XPATH_EXPR_CALCONST_FIRST_DAYOFWEEK = "firstDayOfWeek";
	public static final String XPATH_EXPR_CALCONST_MIN_DAYS_IN_FIRST_WEEK = "minimalDaysInFirstWeek";
}
