package com.zoho.nlp.translation.translator.date.handler;

import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.translation.datastructure.date.DateCriteria;
import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria;
import com.zoho.nlp.translation.datastructure.date.DateRangeCriteria;
import com.zoho.nlp.translation.translator.date.AbstractDateTimeTranslator;
import com.zoho.nlp.translation.translator.properties.date.DatePropertyAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import opennlp.tools.util.Span;

import org.json.JSONObject;

/**
 * Turns a date group with range keywords into a range: "from january to march 2024" (BETWEEN),
 * "since 2020" (FROM), "till june" (TO). Entities before any keyword ("2024" in "2024 from jan to
 * mar") fill the fields both ends lack; "after" and "before" leave the named date itself out.
 */
public class GroupRangeHandler extends AbstractDateTimeTranslator {

	public DateCriteria extractRangeDate(Span[] startSpans, Span[] endSpans, String[] tokens, Span[] commonSpans, TreeMap namedEntitiesMap) {
		NLPTracer.addMessageAction("GroupRangeHandler.extractRangeDate", new StringTrace("processing range"));
		SimpleGroupHandler simpleGroupHandler = new SimpleGroupHandler();
		DateCriteria dateCriteria = new DateCriteria();

		DateIndvCriteria common = getFirstDate(simpleGroupHandler.getDateCriteria(commonSpans, tokens), true);
		DateCriteria startCriteria = simpleGroupHandler.getDateCriteria(withoutKeywords(startSpans), tokens);
		DateCriteria endCriteria = simpleGroupHandler.getDateCriteria(withoutKeywords(endSpans), tokens);
		// "after" starts past the end of a range ("after q3"), "before" ends ahead of its start.
		DateIndvCriteria start = getFirstDate(startCriteria, !hasKeyword(startSpans, "startdontinclude"));
		DateIndvCriteria end = getFirstDate(endCriteria, hasKeyword(endSpans, "enddontinclude"));
		if (start == null && end == null) {
			return dateCriteria;
		}
		fillMissing(start, common);
		fillMissing(end, common);
		fillMissing(start, end);
		boolean endYearFromStart = end != null && end.getYear() == -1 && start != null && start.getYear() != -1;
		fillMissing(end, start);
		crossYearEnd(start, end);
		if (endYearFromStart && start.getYear() < end.getYear()) {
			start.setYear(end.getYear());
			end.setYear(end.getYear() + 1);
		}

		if (start != null && hasKeyword(startSpans, "startdontinclude")) {
			start = shift(start, 1);
		}
		if (end != null && hasKeyword(endSpans, "enddontinclude")) {
			end = shift(end, -1);
		}

		DateRangeCriteria range = new DateRangeCriteria();
		range.setStartDate(start);
		range.setEndDate(end);
		range.setRangeType(start != null && end != null ? DateRangeCriteria.RangeType.BETWEEN
				: start != null ? DateRangeCriteria.RangeType.FROM : DateRangeCriteria.RangeType.TO);
		dateCriteria.addDateRangeCriteria(range);

		HashMap<String, Object> pluginFormat = new HashMap<>();
		pluginFormat.put("range", range.getRangeType().toString().toLowerCase());
		dateCriteria.addPluginFormat(pluginFormat);

		JSONObject rangeJSON = new JSONObject();
		if (start != null) {
			rangeJSON.put("from", start.getJSON());
		}
		if (end != null) {
			rangeJSON.put("to", end.getJSON());
		}
		dateCriteria.getStdDateCriteria().put("range", rangeJSON);
		return dateCriteria;
	}

	/**
	 * The first individual date, or the start (end) of the first range; null for none. A copy,
	 * so filling it does not change the source.
	 */
	private static DateIndvCriteria getFirstDate(DateCriteria dateCriteria, boolean rangeStart) {
		DateIndvCriteria[] indv = dateCriteria.getIndvDateCriteria();
		if (indv.length > 0) {
			return new DateIndvCriteria(indv[0]);
		}
		DateRangeCriteria[] ranges = dateCriteria.getDateRangeCriteria();
		if (ranges.length > 0) {
			DateIndvCriteria date = rangeStart ? ranges[0].getStartDate() : ranges[0].getEndDate();
			return date == null ? null : new DateIndvCriteria(date);
		}
		return null;
	}

	private static Span[] withoutKeywords(Span[] spans) {
		List<Span> result = new ArrayList<>();
		for (Span span : spans) {
			if (!Arrays.asList(DateTimeHandlerConstants.RANGE_NER).contains(span.getType())) {
				result.add(span);
			}
		}
		return result.toArray(new Span[result.size()]);
	}

	private static boolean hasKeyword(Span[] spans, String keyword) {
		for (Span span : spans) {
			if (span.getType().equals(keyword)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies into target the fields coarser than its coarsest given field, e.g. the year of "march
	 * 2024" into "january". Finer fields are not copied.
	 */
	private static void fillMissing(DateIndvCriteria target, DateIndvCriteria source) {
		if (target == null || source == null) {
			return;
		}
		if (target.getYear() == -1) {
			target.setYear(source.getYear());
			if (target.getMonth() == -1 && target.getDay() != -1) {
				target.setMonth(source.getMonth());
			}
		}
	}

	/**
	 * A range whose end falls before its start in the same year runs over a year end ("october 1
	 * to september 30 2025", "from december to february"): the start goes to the year before the
	 * end; with no year given, the range is the one that holds today.
	 */
	private static void crossYearEnd(DateIndvCriteria start, DateIndvCriteria end) {
		if (start == null || end == null || !start.getYear().equals(end.getYear()) || start.getMonth() == -1 || end.getMonth() == -1
				|| start.getMonth() * 100 + start.getDay() <= end.getMonth() * 100 + end.getDay()) {
			return;
		}
		if (end.getYear() != -1) {
			start.setYear(end.getYear() - 1);
			return;
		}
		Calendar now = DatePropertyAPI.getCalendar();
		boolean startPassed = (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) >= start.getMonth() * 100 + Math.max(start.getDay(), 1);
		start.setYear(now.get(Calendar.YEAR) - (startPassed ? 0 : 1));
		end.setYear(start.getYear() + 1);
	}

	/**
	 * The date one unit of its finest given field later (1) or earlier (-1).
	 */
	private static DateIndvCriteria shift(DateIndvCriteria date, int amount) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		int year = date.getYear() == -1 ? Calendar.getInstance().get(Calendar.YEAR) : date.getYear();
		calendar.set(year, Math.max(date.getMonth(), 1) - 1, Math.max(date.getDay(), 1));
		if (date.getDay() != -1) {
			calendar.add(Calendar.DAY_OF_MONTH, amount);
		} else if (date.getMonth() != -1) {
			calendar.add(Calendar.MONTH, amount);
		} else {
			calendar.add(Calendar.YEAR, amount);
		}
		DateIndvCriteria shifted = new DateIndvCriteria(date);
		if (date.getYear() != -1 || date.getMonth() == -1) {
			shifted.setYear(calendar.get(Calendar.YEAR));
		}
		if (date.getMonth() != -1) {
			shifted.setMonth(calendar.get(Calendar.MONTH) + 1);
		}
		if (date.getDay() != -1) {
			shifted.setDay(calendar.get(Calendar.DAY_OF_MONTH));
		}
		return shifted;
	}
}
