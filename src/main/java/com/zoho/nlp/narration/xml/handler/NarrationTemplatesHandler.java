package com.zoho.nlp.narration.xml.handler;

import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.narration.xml.AbsoluteWeekDisplayType;
import com.zoho.nlp.narration.xml.NumericType;
import com.zoho.nlp.narration.xml.SeparatorType;
import com.zoho.nlp.narration.xml.TopBottomType;
import com.zoho.nlp.narration.xml.WeekDays;

import java.util.Map;

/**
 * Looks up the narration words and date templates of a language in a templates holder (the
 * holder of the RAZ narration templates or of the insight narration templates). A language the
 * holder has no entry for is looked up in English instead; a word or template the holder lacks
 * gives null.
 */
public class NarrationTemplatesHandler {

	private NarrationTemplatesHandler() {
	}

	public static String getFunctionNarration(Function function, Language language, NarrationTemplatesHolder holder) {
		return get(holder.getFunctionTemplates(), language, function);
	}

	public static String getWindowFunctionNarration(WindowFunction windowFunction, Language language, NarrationTemplatesHolder holder) {
		return get(holder.getWindowFunctionTemplates(), language, windowFunction);
	}

	/**
	 * The preposition a date of the given function is narrated with, e.g. "in" for a MONTH.
	 */
	public static String getDatePrepNarration(Function function, Language language, NarrationTemplatesHolder holder) {
		return get(holder.getDatePrepositionTemplates(), language, function);
	}

	public static String getSeparatorNarration(SeparatorType separatorType, Language language, NarrationTemplatesHolder holder) {
		return get(holder.getSeparatorTemplates(), language, separatorType);
	}

	public static String getTopBottomNarration(TopBottomType topBottomType, Language language, NarrationTemplatesHolder holder) {
		return get(holder.getTopBotTemplates(), language, topBottomType);
	}

	/**
	 * The template of a relative date kind, e.g. "next $numericvalue$ $format$".
	 */
	public static String getDateTypeNarration(NumericType numericType, Language language, NarrationTemplatesHolder holder) {
		return get(holder.getDateTemplates(), language, numericType);
	}

	/**
	 * The quarter number as text ("2") is the key.
	 */
	public static String getSeasonalQuarterTemplate(String quarterNo, Language language, NarrationTemplatesHolder holder) {
		return get(holder.getSeasonalQuarterTemplates(), language, quarterNo);
	}

	/**
	 * The month number as text ("7") is the key; the template is the month's full name.
	 */
	public static String getSeasonalMonthTemplate(String monthNo, Language language, NarrationTemplatesHolder holder) {
		return get(holder.getSeasonalMonthTemplates(), language, monthNo);
	}

	public static String getSeasonalWeekDayTemplates(WeekDays weekDay, Language language, NarrationTemplatesHolder holder) {
		return get(holder.getSeasonalWeekDayTemplates(), language, weekDay);
	}

	public static String getSeasonalWeekTemplate(Language language, NarrationTemplatesHolder holder) {
		return get(holder.getSeasonalWeekTemplates(), language);
	}

	public static String getSeasonalDayTemplate(Language language, NarrationTemplatesHolder holder) {
		return get(holder.getSeasonalDayTemplates(), language);
	}

	public static String getSeasonalHourTemplate(Language language, NarrationTemplatesHolder holder) {
		return get(holder.getSeasonalHourTemplates(), language);
	}

	public static String getSeasonalMinuteTemplate(Language language, NarrationTemplatesHolder holder) {
		return get(holder.getSeasonalMinuteTemplates(), language);
	}

	public static String getSeasonalSecondTemplate(Language language, NarrationTemplatesHolder holder) {
		return get(holder.getSeasonalSecondTemplates(), language);
	}

	public static String getAbsoulteQuarterTemplate(Language language, NarrationTemplatesHolder holder) {
		return get(holder.getAbsoluteQuarterTemplates(), language);
	}

	public static String getAbsoulteMonthTemplate(Language language, NarrationTemplatesHolder holder) {
		return get(holder.getAbsoluteMonthTemplates(), language);
	}

	public static String getAbsoulteWeekTemplate(Language language, AbsoluteWeekDisplayType displayType, NarrationTemplatesHolder holder) {
		return get(holder.getAbsoluteWeekTemplates(), language, displayType);
	}

	public static String getFullDateTemplate(Language language, NarrationTemplatesHolder holder) {
		return get(holder.getFullDateTemplates(), language);
	}

	private static <T> T forLanguage(Map<Language, T> templates, Language language) {
		if (templates == null) {
			return null;
		}
		T languageTemplates = templates.get(language);
		return languageTemplates != null ? languageTemplates : templates.get(Language.ENGLISH);
	}

	private static String get(Map<Language, String> templates, Language language) {
		return forLanguage(templates, language);
	}

	private static <K> String get(Map<Language, Map<K, String>> templates, Language language, K key) {
		Map<K, String> languageTemplates = forLanguage(templates, language);
		return languageTemplates != null ? languageTemplates.get(key) : null;
	}
}
