/*
 * Checks that DateTimeUtil.toDate reads "3/4/25" day first, as April 3, and takes the two-digit
 * year 25 as 2025.
 */
package com.zoho.nlp.translation.translator.date.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

/**
 * Written dates read into a calendar.
 */
public class DateTimeUtilTest {

	@Test
	public void aTwoDigitYearIsOfItsCentury() {
		Calendar date = DateTimeUtil.toDate("3/4/25");
		assertEquals(2025, date.get(Calendar.YEAR));
		// Calendar months count from zero, so April is compared through Calendar.APRIL.
		assertEquals(Calendar.APRIL, date.get(Calendar.MONTH));
		assertEquals(3, date.get(Calendar.DAY_OF_MONTH));
	}
}
