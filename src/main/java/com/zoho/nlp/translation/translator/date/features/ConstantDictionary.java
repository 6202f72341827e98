package com.zoho.nlp.translation.translator.date.features;

import com.zoho.nlp.translation.translator.datedetector.features.ConstantDictionaryHandler;
import com.zoho.nlp.translation.translator.util.TranslatorsUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.namefind.DictionaryNameFinder;

/**
 * Fixed date vocabulary: the written date and time patterns (each with the named groups day,
 * month, year, hour, minute and second, or hour, minute, second and meridiem), the range keywords,
 * and the constant dictionary of the date features.
 */
public class ConstantDictionary {

	private static final Logger LOGGER = Logger.getLogger(ConstantDictionary.class.getName());

	private static final String DAY = "(?<day>0?[1-9]|[12][0-9]|3[01])(st|nd|rd|th)?";
	private static final String MONTH_NUMBER = "(?<month>0?[1-9]|1[0-2])";
	private static final String MONTH_WORD = "(?<month>jan(uary)?|feb(ruary)?|mar(ch)?|apr(il)?|may|june?|july?|aug(ust)?|sept?(ember)?|oct(ober)?|nov(ember)?|dec(ember)?)";
	private static final String YEAR = "(?<year>[12][0-9]{3}|[0-9]{2})";
	private static final String TIME = "(\\s+(at\\s+)?(?<hour>[01]?[0-9]|2[0-3])(:(?<minute>[0-5][0-9]))?(:(?<second>[0-5][0-9]))?)?";

	/** Whole-text date patterns, day first, month first and year first. */
	public static final String[] allDatePattern = {
		DAY + "[/\\-.]" + MONTH_NUMBER + "[/\\-.]" + YEAR + TIME,
		YEAR.replace("|[0-9]{2}", "") + "[/\\-.]" + MONTH_NUMBER + "[/\\-.]" + DAY + TIME,
		DAY + "(\\s+of)?\\s+" + MONTH_WORD + "(,?\\s+" + YEAR + ")?" + TIME,
		MONTH_WORD + "\\s+" + DAY + "(,?\\s+" + YEAR + ")?" + TIME
	};

	/** Whole-text time patterns: "10:30", "10:30:15 pm", "10 am". */
	public static final String[] allTimePattern = {
		"(?<hour>[01]?[0-9]|2[0-3]):(?<minute>[0-5][0-9])(:(?<second>[0-5][0-9]))?(\\s*(?<meridiem>am|pm))?",
		"(?<hour>1[0-2]|0?[1-9])\\s*(?<meridiem>am|pm)"
	};

	/** Range keywords; the first of each list is the one written back into refined sentences. */
	public static final String[] startInclude = {"from", "since", "starting", "beginning"};
	public static final String[] endInclude = {"to", "till", "until", "through", "upto"};
	public static final String[] startDontInclude = {"after"};
	public static final String[] endDontInclude = {"before"};

	/**
	 * The custom dictionary of the date detector's constant dictionary file, for the current
	 * service and language; empty when it cannot be loaded.
	 */
	public static HashMap<DictionaryNameFinder, Double> getConstantDictionaryMap() {
		try {
			return ConstantDictionaryHandler.getConstantDictionary(ConstantDictionaryHandler.DICTIONARY_TYPE_CUSTOM_DICTIONARY,
					TranslatorsUtil.getServiceName(), TranslatorsUtil.getQueryLanguage());
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Unable to load the date constant dictionary", e);
			return new HashMap<>();
		}
	}
}
