/*
 * Tests how DateNarrationUtil and NumericNarrationUtil turn criteria values into English text:
 * individual dates and ranges, relative dates, seasonal numbers and numeric ranges. It also checks
 * which Function is picked for a date's preposition. The shipped narration templates are loaded
 * once before all tests, and the helper at the end builds each Criteria from a function, a type,
 * optional date criteria and raw value strings.
 */
package com.zoho.nlp.raz.narration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.datastructure.date.DateCriteria;
import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria;
import com.zoho.nlp.translation.datastructure.date.DateRangeCriteria;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class CriteriaValueNarrationTest {

	@BeforeClass
	public static void pointAtTheShippedTemplates() {
		// Reuses the other test class's setup, so both read templates from the same place.
		RAZNarrationTemplatesHandlerTest.pointAtTheShippedTemplates();
	}

	@Test
	public void datesAreNarratedByTheFieldsTheySet() {
		DateCriteria dates = new DateCriteria();
		// -1 marks an unset field. Year alone gives "2024", year and month give "March 2024", all
		// three give "March 5, 2024", and month and day without a year give "May 2".
		dates.addDateIndvCriteria(new DateIndvCriteria(2024, -1, -1), new DateIndvCriteria(2024, 3, -1), new DateIndvCriteria(2024, 3, 5), new DateIndvCriteria(-1, 5, 2));
		DateRangeCriteria from2020 = new DateRangeCriteria();
		// A range with only a start date is narrated as "2020 -".
		from2020.setStartDate(new DateIndvCriteria(2020, -1, -1));
		dates.addDateRangeCriteria(from2020);
		// The raw value string never appears in the expected output; for ABS_MONTH the text comes
		// from the DateCriteria.
		Criteria criteria = criteria(Function.ABS_MONTH, CriteriaType.ABS_MONTH, dates, "2024-03-01 00:00:00 to 2024-03-31 23:59:59");

		assertArrayEquals(new String[] { "2024", "March 2024", "March 5, 2024", "May 2", "2020 -" }, DateNarrationUtil.getDateIndCriteria(criteria, Language.ENGLISH));
		// Individual dates come first in the order added, then ranges, joined with ", ".
		assertEquals("2024, March 2024, March 5, 2024, May 2, 2020 -", DateNarrationUtil.getDateCriteriaValues(criteria, Language.ENGLISH));
		assertEquals(Function.ABS_MONTH, DateNarrationUtil.getFunctionForDatePrep(criteria, Language.ENGLISH));
	}

	@Test
	public void relativeDatesKeepTheirWords() {
		// With RELATIVE and an empty DateCriteria, the raw value is narrated unchanged.
		Criteria criteria = criteria(Function.RELATIVE, CriteriaType.MONTH, new DateCriteria(), "last 3 months");

		assertEquals("last 3 months", DateNarrationUtil.getDateCriteriaValues(criteria, Language.ENGLISH));
		assertEquals(Function.RELATIVE, DateNarrationUtil.getFunctionForDatePrep(criteria, Language.ENGLISH));
	}

	@Test
	public void aRelativeDateIsNarratedFromItsStandardForm() {
		DateCriteria lastMonth = new DateCriteria();
		// The standard form nests the relative word and its format under "individual" and then
		// "relative".
		lastMonth.getStdDateCriteria().put("individual", new JSONObject().put("relative", new JSONObject().put("relative", "last").put("format", "month")));
		DateCriteria thisQuarter = new DateCriteria();
		thisQuarter.getStdDateCriteria().put("individual", new JSONObject().put("relative", new JSONObject().put("relative", "this").put("format", "quarter")));

		assertEquals("last month", DateNarrationUtil.getRelativeDateValue(criteria(Function.RELATIVE, CriteriaType.MONTH, lastMonth, "last month"), Language.ENGLISH));
		// The raw value says "this qtr", but the expected "this quarter" is built from the JSON
		// format field.
		assertEquals("this quarter", DateNarrationUtil.getRelativeDateValue(criteria(Function.RELATIVE, CriteriaType.QUARTER, thisQuarter, "this qtr"), Language.ENGLISH));
		// a date that is not relative is narrated by its dates
		DateCriteria year = new DateCriteria();
		year.addDateIndvCriteria(new DateIndvCriteria(2024, -1, -1));
		// A YEAR criteria is not relative, so its individual date gives "2024".
		assertEquals("2024", DateNarrationUtil.getRelativeDateValue(criteria(Function.YEAR, CriteriaType.YEAR, year, "2024"), Language.ENGLISH));
	}

	@Test
	public void seasonalNumbersAreNarratedAndNamesKept() {
		Criteria months = criteria(Function.SEASONAL, CriteriaType.MONTH, null, "7", "Sep");
		Criteria quarter = criteria(Function.SEASONAL, CriteriaType.QUARTER, null, "2");

		// The numeric month "7" becomes "July", the name "Sep" is kept, and quarter "2" becomes
		// "Q2".
		assertEquals("July, Sep", DateNarrationUtil.getSeasonalDateValues(months, Language.ENGLISH));
		assertEquals("Q2", DateNarrationUtil.getSeasonalDateValues(quarter, Language.ENGLISH));
		// A seasonal quarter picks QUARTER for its preposition, while ACTUAL with no values and no
		// dates stays ACTUAL.
		assertEquals(Function.QUARTER, DateNarrationUtil.getFunctionForDatePrep(quarter, Language.ENGLISH));
		assertEquals(Function.ACTUAL, DateNarrationUtil.getFunctionForDatePrep(criteria(Function.ACTUAL, CriteriaType.DATE_RANGE, null), Language.ENGLISH));
	}

	@Test
	public void numericValuesLoseTheirWholeNumberDecimals() {
		Criteria criteria = criteria(Function.SUM, CriteriaType.RANGE, null, "500.0 and above", "10.0 to 50.5");

		// Whole-number decimals lose ".0", so "500.0" becomes "500" and "10.0" becomes "10", while
		// "50.5" is kept.
		assertEquals("500 and above, 10 to 50.5", NumericNarrationUtil.getNumericCriteriaValues(criteria, Language.ENGLISH));
	}

	/**
	 * Values are varargs, so passing none sets an empty array.
	 */
	private static Criteria criteria(Function function, CriteriaType type, StandardCriteria dates, String... values) {
		Criteria criteria = new Criteria();
		criteria.setFunction(function);
		criteria.setCriteriaType(type);
		criteria.setStandardCriteria(dates);
		criteria.setCriteriaValue(values);
		return criteria;
	}
}
