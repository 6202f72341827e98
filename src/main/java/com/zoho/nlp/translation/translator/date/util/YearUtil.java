/*
 * Expands a one- or two-digit year string to four digits, taking the century from the calendar
 * supplied by DatePropertyAPI.
 */
package com.zoho.nlp.translation.translator.date.util;

import com.zoho.nlp.translation.translator.properties.date.DatePropertyAPI;

import java.util.Calendar;

public class YearUtil 
{
	public static String getYear(String yearStr)
	{
		String result = new String();
		Calendar cal = DatePropertyAPI.getCalendar();

		int currYear = cal.get(Calendar.YEAR);
		int year = currYear % 100;
		int century = currYear / 100;

		int inputYear = year;
		yearStr = yearStr.length() == 1 ? "0" + yearStr : yearStr;

		try 
		{
		    inputYear = Integer.parseInt(yearStr);
		}
		catch(NumberFormatException e)
		{
		    // Not a number: keep the two-digit current year for the comparison
		}
		
		// Values below 70 use the current century and the rest use the previous one: with century
		// 20, "5" pads to "05" and gives "2005", while "85" gives "1985".
		if(inputYear < 70)
		{
			result = (century) + yearStr;
		}
		else
		{
			result = (century-1) + yearStr;
		}
		return result;
	}
}
