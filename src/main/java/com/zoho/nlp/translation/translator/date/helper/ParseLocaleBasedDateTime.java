package com.zoho.nlp.translation.translator.date.helper;

import com.zoho.nlp.translation.translator.date.util.YearUtil;
import com.zoho.nlp.translation.translator.util.TranslatorsUtil;

/**
 * Reads the fields of one written date or time: "12/03/2024" (day first, as DateCriteriaRefiner
 * writes it), "3rd of march 2024", "10:30 pm". A field not found stays -1.
 */
public class ParseLocaleBasedDateTime {

	private int day = -1;
	private int month = -1;
	private int year = -1;
	private int hours = -1;
	private int minutes = -1;
	private int seconds = -1;

	/**
	 * Numeric dates split on "/", "-", "." or spaces. A four-digit first part means year, month,
	 * day; otherwise day, month, year, unless only the other order gives a month. A word month
	 * may stand in any place.
	 */
	public void processDateTokens(String dateTokens) {
		String[] parts = dateTokens.trim().toLowerCase().split("[/\\-.\\s,]+");
		if (parts.length < 2) {
			processInformalDateTokens(dateTokens);
			return;
		}
		int wordMonthIndex = -1;
		for (int i = 0; i < parts.length; i++) {
			if (!parts[i].matches("\\d+") && TranslatorsUtil.getNumericValueOfMonth(parts[i]) != -1) {
				wordMonthIndex = i;
			}
		}
		if (wordMonthIndex != -1) {
			processInformalDateTokens(dateTokens.replaceAll("[/\\-.,]", " "));
			return;
		}
		if (parts[0].length() == 4) {
			year = parseInt(parts[0]);
			month = parseInt(parts[1]);
			day = parts.length > 2 ? parseInt(parts[2]) : -1;
			return;
		}
		day = parseInt(parts[0]);
		month = parseInt(parts[1]);
		// A part above 12 can only be the day: "03/15/2024" is still March 15.
		if (month > 12 && day >= 1 && day <= 12) {
			int value = month;
			month = day;
			day = value;
		}
		if (parts.length > 2) {
			year = getFullYear(parts[2]);
		}
	}

	/**
	 * Dates with words: "3rd of march 2024", "march 3 2024", "march 2024". The month word gives
	 * the month, a four-digit number the year, any other number up to 31 the day.
	 */
	public void processInformalDateTokens(String dateTokens) {
		for (String token : dateTokens.trim().toLowerCase().split("[\\s,]+")) {
			String number = token.replaceAll("(st|nd|rd|th)$", "");
			if (number.matches("\\d{4}")) {
				year = parseInt(number);
			} else if (number.matches("\\d{1,2}")) {
				int value = parseInt(number);
				if (value >= 1 && value <= 31 && day == -1) {
					day = value;
				} else if (token.startsWith("'")) {
					year = getFullYear(number);
				}
			} else if (token.matches("'\\d{2}")) {
				year = getFullYear(token.substring(1));
			} else {
				int monthValue = TranslatorsUtil.getNumericValueOfMonth(token);
				if (monthValue != -1) {
					month = monthValue;
				}
			}
		}
	}

	/**
	 * "10:30", "10:30:15", "10 pm", "10.30 am": hour, then minute and second; "pm" adds twelve
	 * hours below 12, "am" turns 12 into 0.
	 */
	public void processTimeTokens(String timeTokens) {
		String text = timeTokens.trim().toLowerCase();
		boolean pm = text.matches(".*\\bp\\.?m\\.?$") || text.endsWith("pm");
		boolean am = text.matches(".*\\ba\\.?m\\.?$") || text.endsWith("am");
		text = text.replaceAll("[ap]\\.?m\\.?", "").replaceAll("(hours|hour|hrs|hr)", "").trim();
		String[] parts = text.split("[:.\\s]+");
		if (parts.length > 0 && parts[0].matches("\\d{1,2}")) {
			hours = parseInt(parts[0]);
			minutes = parts.length > 1 && parts[1].matches("\\d{1,2}") ? parseInt(parts[1]) : 0;
			seconds = parts.length > 2 && parts[2].matches("\\d{1,2}") ? parseInt(parts[2]) : 0;
			if (pm && hours < 12) {
				hours += 12;
			} else if (am && hours == 12) {
				hours = 0;
			}
		}
	}

	private static int getFullYear(String yearStr) {
		if (yearStr.matches("\\d{1,2}")) {
			return parseInt(YearUtil.getYear(yearStr));
		}
		return parseInt(yearStr);
	}

	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public int getDay() {
		return day;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	public int getHours() {
		return hours;
	}

	public int getMinutes() {
		return minutes;
	}

	public int getSeconds() {
		return seconds;
	}
}
