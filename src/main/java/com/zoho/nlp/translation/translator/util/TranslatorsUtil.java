package com.zoho.nlp.translation.translator.util;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.threadlocal.TranslationThreadLocal;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.datastructure.date.DateCriteria;
import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria;
import com.zoho.nlp.translation.datastructure.date.DateRangeCriteria;
import com.zoho.nlp.translation.translator.date.handler.DateTimeHandlerConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import opennlp.tools.util.Span;

/**
 * Helpers shared by the translators: number and month words, span merging and dictionary
 * standardisation, range splitting and the request's service and language.
 */
public class TranslatorsUtil {

	private static final Logger LOGGER = Logger.getLogger(TranslatorsUtil.class.getName());

	private static final String[] MONTHS = {"january", "february", "march", "april", "may", "june", "july", "august", "september",
			"october", "november", "december"};

	private static final Map<String, Integer> NUMBER_WORDS = new HashMap<>();
	private static final Map<String, String> FORMAT_WORDS = new HashMap<>();
	private static final Pattern EMAIL_PATTERN = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	static {
		String[] units = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten", "eleven", "twelve",
				"thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen"};
		String[] ordinals = {"zeroth", "first", "second", "third", "fourth", "fifth", "sixth", "seventh", "eighth", "ninth", "tenth",
				"eleventh", "twelfth", "thirteenth", "fourteenth", "fifteenth", "sixteenth", "seventeenth", "eighteenth", "nineteenth"};
		for (int i = 0; i < units.length; i++) {
			NUMBER_WORDS.put(units[i], i);
			NUMBER_WORDS.put(ordinals[i], i);
		}
		String[] tens = {"twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety"};
		String[] tensOrdinals = {"twentieth", "thirtieth", "fortieth", "fiftieth", "sixtieth", "seventieth", "eightieth", "ninetieth"};
		for (int i = 0; i < tens.length; i++) {
			NUMBER_WORDS.put(tens[i], (i + 2) * 10);
			NUMBER_WORDS.put(tensOrdinals[i], (i + 2) * 10);
		}
		NUMBER_WORDS.put("a", 1);
		NUMBER_WORDS.put("an", 1);
		NUMBER_WORDS.put("couple", 2);
		NUMBER_WORDS.put("dozen", 12);
		NUMBER_WORDS.put("hundred", 100);
		NUMBER_WORDS.put("thousand", 1000);

		String[][] formats = {{"year", "years", "yr", "yrs", "yearly", "annual"}, {"quarter", "quarters", "qtr", "qtrs", "quarterly"},
				{"month", "months", "mon", "mnth", "monthly"}, {"week", "weeks", "wk", "wks", "weekly"},
				{"day", "days", "daily"}, {"hour", "hours", "hr", "hrs", "hourly"}, {"minute", "minutes", "min", "mins"},
				{"second", "seconds", "sec", "secs"}};
		for (String[] format : formats) {
			for (String word : format) {
				FORMAT_WORDS.put(word, format[0]);
			}
		}
	}

	public static String getServiceName() {
		return TranslationThreadLocal.getServiceName();
	}

	public static Language getQueryLanguage() {
		Language language = TranslationThreadLocal.getQueryLanguage();
		return language == null ? Language.ENGLISH : language;
	}

	/**
	 * The value of a number written in digits or words: "3", "three", "3rd", "twenty first",
	 * "2.5". Null when the text is no number.
	 */
	public static Double convertWordToInteger(String word) {
		if (word == null) {
			return null;
		}
		String text = word.trim().toLowerCase().replaceAll(",", "");
		String digits = text.replaceAll("(?<=\\d)(st|nd|rd|th)$", "");
		try {
			return Double.parseDouble(digits);
		} catch (NumberFormatException e) {
			// not in digits: read the words below
		}
		double total = 0;
		double current = 0;
		boolean found = false;
		for (String part : text.split("[\\s-]+")) {
			if (part.isEmpty() || part.equals("and")) {
				continue;
			}
			Integer value = NUMBER_WORDS.get(part);
			if (value == null) {
				return null;
			}
			found = true;
			if (part.equals("dozen") || part.equals("couple")) {
				current = (current == 0 ? 1 : current) * value;
			} else if (value == 100) {
				current = (current == 0 ? 1 : current) * 100;
			} else if (value == 1000) {
				total += (current == 0 ? 1 : current) * 1000;
				current = 0;
			} else {
				current += value;
			}
		}
		return found ? total + current : null;
	}

	/**
	 * The whole number in a text like "1990s", "the 90s" or "2024". Zero when there is none; a
	 * two-digit value is read as a year of the last century ("90s" gives 1990).
	 */
	public static Integer getIntegerValueFromString(String text) {
		String digits = text == null ? "" : text.replaceAll("[^0-9]", "");
		if (digits.isEmpty()) {
			Double value = convertWordToInteger(text);
			return value == null ? 0 : value.intValue();
		}
		int value = Integer.parseInt(digits);
		if (digits.length() == 2) {
			value += 1900;
		}
		return value;
	}

	/**
	 * 1 to 12 for a month name, its first three letters ("sept" too) or a number 1..12; -1
	 * otherwise.
	 */
	public static int getNumericValueOfMonth(String month) {
		if (month == null) {
			return -1;
		}
		String text = month.trim().toLowerCase().replaceAll("\\.$", "");
		if (text.matches("\\d{1,2}")) {
			int value = Integer.parseInt(text);
			return value >= 1 && value <= 12 ? value : -1;
		}
		if (text.length() < 3) {
			return -1;
		}
		for (int i = 0; i < MONTHS.length; i++) {
			if (MONTHS[i].equals(text) || (MONTHS[i].startsWith(text) && text.length() <= 4)) {
				return i + 1;
			}
		}
		return -1;
	}

	public static int getMonthInNo(String month) {
		return getNumericValueOfMonth(month);
	}

	/**
	 * The date unit a word names ("months" gives "month", "yrs" gives "year"); null for others.
	 */
	public static String getStandardizedFormat(String format) {
		if (format == null) {
			return null;
		}
		return FORMAT_WORDS.get(format.trim().toLowerCase());
	}

	public static String[] addTwoArrays(String[] first, String[] second) {
		String[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	/**
	 * Sorts the spans by start and, of spans that overlap, keeps the longer one (the earlier on a
	 * tie).
	 */
	public static Span[] mergeSpans(Span[] spans) {
		if (spans == null) {
			return new Span[0];
		}
		Span[] sorted = spans.clone();
		Arrays.sort(sorted, (a, b) -> a.getStart() != b.getStart() ? Integer.compare(a.getStart(), b.getStart())
				: Integer.compare(b.length(), a.length()));
		List<Span> merged = new ArrayList<>();
		for (Span span : sorted) {
			if (!merged.isEmpty() && merged.get(merged.size() - 1).intersects(span)) {
				Span last = merged.get(merged.size() - 1);
				if (span.length() > last.length()) {
					merged.set(merged.size() - 1, span);
				}
				continue;
			}
			merged.add(span);
		}
		return merged.toArray(new Span[merged.size()]);
	}

	/**
	 * Keeps the character spans that cover whole words of the text: no letter or digit right
	 * before or after them.
	 */
	public static Span[] getRefinedSpans(Span[] spans, String text) {
		List<Span> refined = new ArrayList<>();
		for (Span span : spans) {
			boolean startsWord = span.getStart() == 0 || !Character.isLetterOrDigit(text.charAt(span.getStart() - 1));
			boolean endsWord = span.getEnd() >= text.length() || !Character.isLetterOrDigit(text.charAt(span.getEnd()));
			if (startsWord && endsWord) {
				refined.add(span);
			}
		}
		return refined.toArray(new Span[refined.size()]);
	}

	/**
	 * Replaces the text of each character span by the span's type, the standard value of the
	 * dictionary entry it matched. The spans must be sorted and must not overlap.
	 */
	public static String getRefinedValueUsingDictionarySpans(Span[] spans, String text) {
		StringBuilder builder = new StringBuilder();
		int previousEnd = 0;
		for (Span span : spans) {
			builder.append(text, previousEnd, span.getStart());
			builder.append(span.getType());
			previousEnd = span.getEnd();
		}
		builder.append(text.substring(previousEnd));
		return builder.toString();
	}

	/**
	 * The longest span, the first of equal length; null for none.
	 */
	public static Span getBestSpan(Span[] spans) {
		Span best = null;
		if (spans != null) {
			for (Span span : spans) {
				if (best == null || span.length() > best.length()) {
					best = span;
				}
			}
		}
		return best;
	}

	public static Boolean isEmailID(String text) {
		return text != null && EMAIL_PATTERN.matcher(text.trim()).matches();
	}

	/**
	 * True for an English country name or a two- or three-letter ISO country code.
	 */
	public static Boolean isCountry(String text) {
		if (text == null || text.trim().isEmpty()) {
			return false;
		}
		String value = text.trim();
		for (String code : Locale.getISOCountries()) {
			Locale locale = new Locale("", code);
			if (value.equalsIgnoreCase(code) || value.equalsIgnoreCase(locale.getDisplayCountry(Locale.ENGLISH))) {
				return true;
			}
			try {
				if (value.equalsIgnoreCase(locale.getISO3Country())) {
					return true;
				}
			} catch (Exception e) {
				// no three-letter code for this country
			}
		}
		return false;
	}

	/**
	 * Splits the entities of a range group at its keywords: the entities after a start keyword
	 * ("from") go to "start", those after an end keyword ("to") to "end", those before any keyword
	 * to "commongroup", or to "start" when the first keyword is an end keyword ("october 1 to
	 * september 30", as the refiner reads it). The keyword spans themselves open each side.
	 */
	public static HashMap<String, ArrayList<Span>> getRangeSpans(Span[] spans) {
		HashMap<String, ArrayList<Span>> rangeSpans = new HashMap<>();
		Span[] sorted = spans.clone();
		Arrays.sort(sorted);
		String side = "commongroup";
		for (Span span : sorted) {
			String type = span.getType();
			if (Arrays.asList(DateTimeHandlerConstants.RANGE_NER).contains(type)) {
				side = type.startsWith("start") ? "start" : "end";
				if (side.equals("end") && !rangeSpans.containsKey("start") && rangeSpans.containsKey("commongroup")) {
					rangeSpans.put("start", rangeSpans.remove("commongroup"));
				}
			}
			rangeSpans.computeIfAbsent(side, key -> new ArrayList<>()).add(span);
		}
		return rangeSpans;
	}

	/**
	 * Fills the year of each date that lacks it with the calendar's year ("march" becomes March of
	 * this year). Other criteria are returned as they are.
	 */
	public static StandardCriteria translateDateCriteriaUsingDefaults(StandardCriteria criteria, Calendar calendar) {
		if (!(criteria instanceof DateCriteria)) {
			return criteria;
		}
		try {
			DateCriteria dateCriteria = (DateCriteria) ((DateCriteria) criteria).clone();
			for (DateIndvCriteria indvCriteria : dateCriteria.getIndvDateCriteria()) {
				fillDefaults(indvCriteria, calendar);
			}
			for (DateRangeCriteria rangeCriteria : dateCriteria.getDateRangeCriteria()) {
				fillDefaults(rangeCriteria.getStartDate(), calendar);
				fillDefaults(rangeCriteria.getEndDate(), calendar);
			}
			return dateCriteria;
		} catch (CloneNotSupportedException e) {
			LOGGER.log(Level.SEVERE, "Exception occured while applying the date defaults", e);
			return criteria;
		}
	}

	private static void fillDefaults(DateIndvCriteria criteria, Calendar calendar) {
		if (criteria != null && criteria.getYear() == -1 && (criteria.getMonth() != -1 || criteria.getDay() != -1)) {
			criteria.setYear(calendar.get(Calendar.YEAR));
		}
	}
}
