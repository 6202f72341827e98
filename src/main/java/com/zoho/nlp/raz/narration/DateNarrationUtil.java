package com.zoho.nlp.raz.narration;

import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.dataholder.ICriteria;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.narration.xml.RelativeDateFormat;
import com.zoho.nlp.narration.xml.handler.DateNarrationHandler;
import com.zoho.nlp.narration.xml.handler.NarrationTemplatesHolder;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.datastructure.date.DateCriteria;
import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria;
import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria.DateType;
import com.zoho.nlp.translation.datastructure.date.DateRangeCriteria;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Date narration with the RAZ narration templates.
 */
public class DateNarrationUtil {

	/**
	 * The relative date in words in the given language, e.g. "last 5 years".
	 */
	public static String getRelativeDateValue(RelativeDateFormat relativeDate, Language language) {
		return DateNarrationHandler.getRelativeDateNarration(relativeDate, language, RAZNarrationTemplatesHandler.getNarrationTemplatesHolder());
	}

	/**
	 * The date of the criteria in words, as the base date of a forecast: a relative date ("last 3
	 * months", "next year", "today") from the relative details the translation gave it, by the
	 * relative date templates; any other date as getDateCriteriaValues.
	 */
	public static String getRelativeDateValue(ICriteria criteria, Language language) {
		RelativeDateFormat relativeDate = getRelativeDateFormat(criteria.getStandardCriteria());
		return relativeDate != null ? getRelativeDateValue(relativeDate, language) : getDateCriteriaValues(criteria, language);
	}

	/**
	 * The date function of a date type (YEAR, QUARTER, MONTH ... SECOND): the function of the same
	 * name; null for none.
	 */
	public static Function getFunctionForDateCriteriaType(DateType dateType) {
		return dateType != null ? Function.valueOf(dateType.name()) : null;
	}

	/**
	 * The function whose date preposition leads the criteria ("in 2024", "on Monday"): the column's
	 * date function (YEAR, ABS_MONTH, RELATIVE...); for an actual or seasonal column the date unit
	 * the criteria type names, else ACTUAL.
	 */
	public static Function getFunctionForDatePrep(ICriteria criteria, Language language) {
		Function function = criteria.getFunction();
		CriteriaType type = criteria.getCriteriaType();
		if (function != null && function != Function.ACTUAL && function != Function.SEASONAL) {
			return function;
		}
		if (type == null || type == CriteriaType.RANGE) {
			return Function.ACTUAL;
		}
		try {
			return Function.valueOf(type.name());
		} catch (IllegalArgumentException e) {
			// DATE, DATE_RANGE and the value kinds name no date unit
			return Function.ACTUAL;
		}
	}

	/**
	 * The dates of the criteria in words, joined by the language's separator, e.g. "2023, 2024".
	 */
	public static String getDateCriteriaValues(ICriteria criteria, Language language) {
		return RAZNarrationTemplatesHandler.mergeStringArrToString(getDateIndCriteria(criteria, language), language);
	}

	/**
	 * Each date of the criteria in words. A relative criteria, or one without standard dates, keeps
	 * its values as written ("last 3 months"). Otherwise each individual date is narrated by the
	 * fields it sets ("2024", "January 2024", "January 5, 2024") and each range as "start - end",
	 * an open side left empty ("2020 -").
	 */
	public static String[] getDateIndCriteria(ICriteria criteria, Language language) {
		if (Function.RELATIVE.equals(criteria.getFunction()) || !(criteria.getStandardCriteria() instanceof DateCriteria)) {
			return criteria.getCriteriaValues();
		}
		NarrationTemplatesHolder holder = RAZNarrationTemplatesHandler.getNarrationTemplatesHolder();
		DateCriteria dateCriteria = (DateCriteria) criteria.getStandardCriteria();
		List<String> dates = new ArrayList<>();
		for (DateIndvCriteria date : dateCriteria.getIndvDateCriteria()) {
			dates.add(getDateNarration(date, language, holder));
		}
		for (DateRangeCriteria range : dateCriteria.getDateRangeCriteria()) {
			dates.add((getDateNarration(range.getStartDate(), language, holder) + " - "
					+ getDateNarration(range.getEndDate(), language, holder)).trim());
		}
		return dates.toArray(new String[dates.size()]);
	}

	/**
	 * The seasonal values of a MONTH, QUARTER, WEEK or WEEKDAY criteria in words, joined: a number
	 * is narrated by the type's template ("7" as "July", "2" as "Q2", "5" as "week 5"), a weekday
	 * name by the weekday templates; a value with no template stays as written ("Sep").
	 */
	public static String getSeasonalDateValues(ICriteria criteria, Language language) {
		NarrationTemplatesHolder holder = RAZNarrationTemplatesHandler.getNarrationTemplatesHolder();
		String[] values = criteria.getCriteriaValues();
		String[] narrated = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			String value = values[i].trim();
			String narration = null;
			if (value.matches("\\d+")) {
				int number = Integer.parseInt(value);
				switch (criteria.getCriteriaType()) {
				case MONTH:
					narration = DateNarrationHandler.getSeasonalMonthNarration(number, language, holder);
					break;
				case QUARTER:
					narration = DateNarrationHandler.getSeasonalQuarterNarration(number, language, holder);
					break;
				case WEEK:
					narration = DateNarrationHandler.getSeasonalWeekNarration(number, language, holder);
					break;
				default:
					break;
				}
			} else if (criteria.getCriteriaType() == CriteriaType.WEEKDAY) {
				narration = DateNarrationHandler.getSeasonalWeekDayNarration(value, language, holder);
			}
			narrated[i] = narration != null ? narration : value;
		}
		return RAZNarrationTemplatesHandler.mergeStringArrToString(narrated, language);
	}

	/**
	 * A date by the fields it sets: year, month and day as a full date, year and month as a month,
	 * a year alone as the year, a month and a day as both ("May 2"), a month or a day alone by its
	 * seasonal template, else as its fields print; "" for an open range side.
	 */
	private static String getDateNarration(DateIndvCriteria date, Language language, NarrationTemplatesHolder holder) {
		if (date == null) {
			return "";
		}
		boolean year = isSet(date.getYear());
		boolean month = isSet(date.getMonth());
		boolean day = isSet(date.getDay());
		if (year && month && day) {
			return DateNarrationHandler.getFullDateNarration(date.getYear(), date.getMonth(), date.getDay(), language, holder, null);
		} else if (year && month) {
			return DateNarrationHandler.getABSMonthNarration(date.getYear(), date.getMonth(), language, holder, null);
		} else if (year) {
			return String.valueOf(date.getYear());
		} else if (month && day) {
			return DateNarrationHandler.getSeasonalMonthNarration(date.getMonth(), language, holder) + " " + date.getDay();
		} else if (month) {
			return DateNarrationHandler.getSeasonalMonthNarration(date.getMonth(), language, holder);
		} else if (day) {
			return DateNarrationHandler.getSeasonalDayNarration(date.getDay(), language, holder);
		}
		return date.toString();
	}

	/**
	 * The relative date of a date criteria, read from its standard form
	 * {"individual":{"relative":{"relative":"last","number":3,"format":"month"}}}: the relative word
	 * names the type (LAST, PREVIOUS, NEXT, THIS, TODAY, TOMORROW, YESTERDAY, DAY_AFTER_TOMORROW; none
	 * is LAST, as in a forecast's history), a missing count is 1 and the format is the date unit.
	 * null when the criteria is no relative date, or has a word or unit with no template.
	 */
	private static RelativeDateFormat getRelativeDateFormat(StandardCriteria standardCriteria) {
		if (!(standardCriteria instanceof DateCriteria) || ((DateCriteria) standardCriteria).getStdDateCriteria() == null) {
			return null;
		}
		JSONObject individual = ((DateCriteria) standardCriteria).getStdDateCriteria().optJSONObject("individual");
		JSONObject relative = individual != null ? individual.optJSONObject("relative") : null;
		if (relative == null || !relative.has("format")) {
			return null;
		}
		try {
			RelativeDateFormat.Type type = RelativeDateFormat.Type.valueOf(relative.optString("relative", "last").trim().toUpperCase().replace(' ', '_'));
			RelativeDateFormat relativeDate = new RelativeDateFormat(relative.optString("number", "1"),
					Function.valueOf(relative.getString("format").trim().toUpperCase()), type);
			relativeDate.setImplicitRelative(type.ordinal() >= RelativeDateFormat.Type.TODAY.ordinal());
			return relativeDate;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static boolean isSet(Integer field) {
		return field != null && field != -1;
	}
}
