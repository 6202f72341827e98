package com.zoho.nlp.raz.util;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.finder.dbmeta.ColumnType;
import com.zoho.nlp.raz.interpretation.Function;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

/**
 * Shared static helpers and constants for RAZ. The state here is created once per class load and
 * shared by every caller.
 */
public class RAZUtil {

	private static final Logger LOGGER = Logger.getLogger(RAZUtil.class.getName());

	private static ExecutorService rankingEngineExecutor;
	private static ExecutorService templateChunkerExecutor;

	private static Set<String> nlpTracerUsers = new HashSet<>();

	private static final Map<com.zoho.nlp.scalarIdentifier.datamodel.Function, com.zoho.nlp.raz.interpretation.Function> SCALARFUNCTION_VS_RAZFUNCTION_MAP = new HashMap<com.zoho.nlp.scalarIdentifier.datamodel.Function, com.zoho.nlp.raz.interpretation.Function>();

	public static final Function[] MEASURE_FUNCTIONS = { Function.SUM, Function.MAXIMUM, Function.MINIMUM,
	        Function.AVERAGE, Function.STANDARD_DEVIATION, Function.MEDIAN, Function.MODE, Function.VARIANCE,
	        Function.COUNT, Function.DISTINCT_COUNT };
	/**
	 * This is the set view of MEASURE_FUNCTIONS for contains() lookups. The array keeps the listed
	 * order; the set does not.
	 */
	public static final Set<Function> MEASURE_FUNCTION_SET = new HashSet<>(Arrays.asList(RAZUtil.MEASURE_FUNCTIONS));
	/**
	 * Groups can overlap, so a type may belong to more than one. GEO is both text and geo, and
	 * CURRENCY is both number and currency.
	 */
	public static final ColumnType[] TEXT_COLUMNTYPES = { ColumnType.PLAIN, ColumnType.MULTI_LINE, ColumnType.EMAIL,
	        ColumnType.URL, ColumnType.GEO, ColumnType.BOOLEAN, ColumnType.AUTO };
	public static final ColumnType[] GEO_COLUMNTYPES = { ColumnType.GEO };
	public static final ColumnType[] DATE_COLUMNTYPES = { ColumnType.DATE };
	public static final ColumnType[] NUMBER_COLUMNTYPES = { ColumnType.NUMBER, ColumnType.POSITIVE_NUMBER,
	        ColumnType.DECIMAL_NUMBER, ColumnType.CURRENCY };
	public static final ColumnType[] CURRENCY_COLUMNTYPES = { ColumnType.CURRENCY };
	public static final ColumnType[] PERCENTAGE_COLUMNTYPES = { ColumnType.PERCENT };
	public static final Datatype[] TEXT_SCALAR_DATATYPES = { Datatype.PLAIN, Datatype.MULTI_LINE, Datatype.EMAIL,
	        Datatype.URL, Datatype.GEO, Datatype.BOOLEAN, Datatype.AUTO, Datatype.ENUM, Datatype.ORG, Datatype.PERSON,
	        Datatype.PHONE, Datatype.PINCODE, Datatype.NAME, Datatype.CONTINENT, Datatype.COUNTRY,
	        Datatype.STATE_PROVINCE, Datatype.COUNTY, Datatype.CITY_TOWN };
	public static final Datatype[] NUMERIC_SCALAR_DATATYPES = { Datatype.NUMBER, Datatype.DECIMAL_NUMBER,
	        Datatype.POSITIVE_NUMBER, Datatype.CURRENCY, Datatype.SEMI_AGGREGATIVE, Datatype.TEMPERATURE };
	public static final Datatype[] PERCENTAGE_SCALAR_DATATYPES = { Datatype.PERCENT };
	public static final Datatype[] DATE_SCALAR_DATATYPES = { Datatype.DATE, Datatype.DAY, Datatype.MONTH,
	        Datatype.MONTH_YEAR, Datatype.MONTH_YEAR, Datatype.QUARTER, Datatype.QUARTER_YEAR, Datatype.WEEK,
	        Datatype.WEEKDAY, Datatype.WEEK_YEAR, Datatype.YEAR };

	static {
		// Both pools are built once when the class loads and are handed out to all callers. Tasks
		// beyond 10 or 40 running threads wait in the pool's queue instead of starting new
		// threads.
		rankingEngineExecutor = Executors.newFixedThreadPool(10);
		templateChunkerExecutor = Executors.newFixedThreadPool(40);

		// Each scalar-identifier function is paired with its RAZ interpretation counterpart.
		// Functions not put here are absent from the map, so a lookup for them returns null.
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.ABSOLUTE,
		        com.zoho.nlp.raz.interpretation.Function.ABSOLUTE);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.ABS_MONTH,
		        com.zoho.nlp.raz.interpretation.Function.ABS_MONTH);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.ABS_QUARTER,
		        com.zoho.nlp.raz.interpretation.Function.ABS_QUARTER);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.ABS_WEEK,
		        com.zoho.nlp.raz.interpretation.Function.ABS_WEEK);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.ACOS,
		        com.zoho.nlp.raz.interpretation.Function.ACOS);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.ACOSH,
		        com.zoho.nlp.raz.interpretation.Function.ACOSH);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.ACOT,
		        com.zoho.nlp.raz.interpretation.Function.ACOT);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.ACTUAL,
		        com.zoho.nlp.raz.interpretation.Function.ACTUAL);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.ASIN,
		        com.zoho.nlp.raz.interpretation.Function.ASIN);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.ASINH,
		        com.zoho.nlp.raz.interpretation.Function.ASINH);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.ATAN,
		        com.zoho.nlp.raz.interpretation.Function.ATAN);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.ATANH,
		        com.zoho.nlp.raz.interpretation.Function.ATANH);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.AVERAGE,
		        com.zoho.nlp.raz.interpretation.Function.AVERAGE);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.COUNT,
		        com.zoho.nlp.raz.interpretation.Function.COUNT);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.DATE_DISTINCT_COUNT,
		        com.zoho.nlp.raz.interpretation.Function.DATE_DISTINCT_COUNNT);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.DATE_TIME,
		        com.zoho.nlp.raz.interpretation.Function.DATE_TIME);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(
		        com.zoho.nlp.scalarIdentifier.datamodel.Function.DATE_TIME_DISTINCT_COUNT,
		        com.zoho.nlp.raz.interpretation.Function.DATE_TIME_DISTINCT_COUNT);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.DAY,
		        com.zoho.nlp.raz.interpretation.Function.DAY);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.DIMENSION,
		        com.zoho.nlp.raz.interpretation.Function.DIMENSION);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.DISTINCT_COUNT,
		        com.zoho.nlp.raz.interpretation.Function.DISTINCT_COUNT);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.FREQUENCY,
		        com.zoho.nlp.raz.interpretation.Function.FREQUENCY);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.FULLDATE,
		        com.zoho.nlp.raz.interpretation.Function.FULLDATE);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.HOUR,
		        com.zoho.nlp.raz.interpretation.Function.HOUR);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.HOUR_DISTINCT_COUNT,
		        com.zoho.nlp.raz.interpretation.Function.HOUR_DISTINCT_COUNT);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.MAXIMUM,
		        com.zoho.nlp.raz.interpretation.Function.MAXIMUM);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.MEASURE,
		        com.zoho.nlp.raz.interpretation.Function.MEASURE);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.MEDIAN,
		        com.zoho.nlp.raz.interpretation.Function.MEDIAN);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.MINIMUM,
		        com.zoho.nlp.raz.interpretation.Function.MINIMUM);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.MONTH,
		        com.zoho.nlp.raz.interpretation.Function.MONTH);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.MONTH_DISTINCT_COUNT,
		        com.zoho.nlp.raz.interpretation.Function.MONTH_DISTINCT_COUNT);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(
		        com.zoho.nlp.scalarIdentifier.datamodel.Function.MONTH_YEAR_DISCTINCT_COUNT,
		        com.zoho.nlp.raz.interpretation.Function.MONTH_YEAR_DISCTINCT_COUNT);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.QUARTER,
		        com.zoho.nlp.raz.interpretation.Function.QUARTER);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.QUARTER_DISCTINCT_COUNT,
		        com.zoho.nlp.raz.interpretation.Function.QUARTER_DISCTINCT_COUNT);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(
		        com.zoho.nlp.scalarIdentifier.datamodel.Function.QUARTER_YEAR_DISTINCT_COUNT,
		        com.zoho.nlp.raz.interpretation.Function.QUARTER_YEAR_DISTINCT_COUNT);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.RANGE,
		        com.zoho.nlp.raz.interpretation.Function.RANGE);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.RELATIVE,
		        com.zoho.nlp.raz.interpretation.Function.RELATIVE);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.SEASONAL,
		        com.zoho.nlp.raz.interpretation.Function.SEASONAL);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.STANDARD_DEVIATION,
		        com.zoho.nlp.raz.interpretation.Function.STANDARD_DEVIATION);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.SUM,
		        com.zoho.nlp.raz.interpretation.Function.SUM);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.VARIANCE,
		        com.zoho.nlp.raz.interpretation.Function.VARIANCE);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.WEEK,
		        com.zoho.nlp.raz.interpretation.Function.WEEK);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.WEEKDAY,
		        com.zoho.nlp.raz.interpretation.Function.WEEKDAY);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.WEEKDAY_DISTINCT_COUNT,
		        com.zoho.nlp.raz.interpretation.Function.WEEKDAY_DISTINCT_COUNT);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.WEEK_DISTINCT_COUNT,
		        com.zoho.nlp.raz.interpretation.Function.WEEK_DISTINCT_COUNT);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(
		        com.zoho.nlp.scalarIdentifier.datamodel.Function.WEEK_YEAR_DISTINCT_COUNT,
		        com.zoho.nlp.raz.interpretation.Function.WEEK_YEAR_DISTINCT_COUNT);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.YEAR,
		        com.zoho.nlp.raz.interpretation.Function.YEAR);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.scalarIdentifier.datamodel.Function.YEAR_DISTINCT_COUNT,
		        com.zoho.nlp.raz.interpretation.Function.YEAR_DISTINCT_COUNT);
	}

	public static ExecutorService getRankingEngineExecutorService() {
		return rankingEngineExecutor;
	}

	public static ExecutorService getTemplateChunkerExecutorService() {
		return templateChunkerExecutor;
	}

	public static Pair<Span, Span> getColumnEntityUsingDictionary(Span originalSpan, String value, Long zdbID,
	        Long clusterID, HttpServletRequest request) {
		Pair<Span, Span> columnEntityAndCriteriaSpans = null;
		if (value != null) {
			String[] tokens = splitByWhiteSpace(value);
		}

		return columnEntityAndCriteriaSpans;
	}

	// one of the span should not be zero or full length
	private static Span getRemainingSpan(Span originalSpan, Span firstSpan) {
		// The start is checked first, so if firstSpan equals originalSpan the result is the empty
		// span [end, end). For example, original [2,7) with first [2,4) gives [4,7), and first
		// [5,7) gives [2,5). When firstSpan touches neither edge, the result is null. The type
		// always comes from originalSpan.
		if (firstSpan.getStart() == originalSpan.getStart()) {
			return new Span(firstSpan.getEnd(), originalSpan.getEnd(), originalSpan.getType());

		}
		else if (firstSpan.getEnd() == originalSpan.getEnd()) {
			return new Span(originalSpan.getStart(), firstSpan.getStart(), originalSpan.getType());
		}
		return null;
	}

	/**
	 * Both indexes are inclusive, and the kept tokens are joined with single spaces. For example,
	 * ["a","b","c","d"] with 1..2 gives "a d". If the range covers every token, or tokens is
	 * empty, the result is "".
	 */
	public static String removeTokensUsingStartAndEndIndex(Integer startIndex, Integer endIndex, String[] tokens) {
		StringBuilder stringBuilder = new StringBuilder("");

		for (int i = 0; i < tokens.length; i++) {
			if (!(i >= startIndex && i <= endIndex)) {
				stringBuilder.append(tokens[i]).append(" ");
			}
		}
		return stringBuilder.toString().trim();
	}

	/**
	 * Both indexes are inclusive, so endIndex must be below tokens.length. For example,
	 * ["a","b","c","d"] with 1..2 gives "b c".
	 */
	public static String getTokenUsingStartAndEndIndex(Integer startIndex, Integer endIndex, String[] tokens) {
		StringBuilder stringBuilder = new StringBuilder("");

		for (int i = startIndex; i <= endIndex; i++) {
			stringBuilder.append(tokens[i]).append(" ");
		}

		return stringBuilder.toString().trim();
	}

	/**
	 * Here endIndex is exclusive, since it is compared with tokens.length. Returned spans are
	 * shifted by baseIndex. For example, start 1, end 3, five tokens and base 10 give [10,11) and
	 * [13,15). With start 0 and end equal to the length, the result is an empty array.
	 */
	public static Span[] getMissingTokenSpans(Integer startIndex, Integer endIndex, String[] tokens,
	        Integer baseIndex, String spanType) {
		List<Span> missingSpans = new ArrayList<Span>();
		if (startIndex != 0) {
			Span leftSpan = new Span(0 + baseIndex, startIndex + baseIndex, spanType);
			missingSpans.add(leftSpan);
		}
		if (endIndex != tokens.length) {
			Span rightSpan = new Span(endIndex + baseIndex, tokens.length + baseIndex, spanType);
			missingSpans.add(rightSpan);
		}
		return missingSpans.toArray(new Span[missingSpans.size()]);
	}

	/**
	 * Offsets are character positions in token. Spans must be sorted and must not overlap. Each
	 * gap's type is set to the gap's own text, not to a category. For example, "show sales by
	 * region" with [0,4) and [14,20) yields [4,14) typed " sales by ". No trailing span is added
	 * because 20 is not below 20.
	 */
	public static List<Span> getMissingSpans(List<Span> inputSpanArr, String token) {
		List<Span> missingSpans = new ArrayList<>();
		Span previousSpan = null;
		// Gaps before the first span are not reported, because this loop only measures between
		// neighbours.
		int start = -1;
		int end = -1;
		for (Span currSpan : inputSpanArr) {
			if (previousSpan != null) {

				start = previousSpan.getEnd();
				end = currSpan.getStart();

				if (previousSpan.getEnd() != currSpan.getStart()) {
					missingSpans.add(new Span(start, end, token.substring(start, end)));
				}
			}

			previousSpan = currSpan;

		}

		// The list must hold at least one span, since this check reads the last one. The
		// assignment reuses start and end for the trailing gap from the last span's end to the end
		// of the text.
		if ((start = previousSpan.getEnd()) < (end = token.length())) {

			missingSpans.add(new Span(start, end, token.substring(start, end)));
		}

		return missingSpans;
	}

	/**
	 * Offsets are token indexes. Each uncovered token gets its own one-token span with no type,
	 * rather than one span per gap. For example, [1,2) and [4,5) over six tokens give [0,1),
	 * [2,3), [3,4) and [5,6). An empty list marks every token.
	 */
	public static List<Span> getMissingSpans(List<Span> inputSpanArr, String[] tokens) {
		List<Span> missingSpans = new ArrayList<>();
		Span previousSpan = null;
		int index = 0;
		for (Span currSpan : inputSpanArr) {
			int start = 0;
			int end = currSpan.getStart();

			if (previousSpan != null) {
				start = previousSpan.getEnd();
			}

			if (start != currSpan.getStart()) {
				for (int i = start; i < end; i++) {
					missingSpans.add(new Span(i, i + 1));
				}
			}
			// index tracks the end of the last span seen, so the loop below covers the tokens
			// after it.
			index = currSpan.getEnd();
			previousSpan = currSpan;
		}

		while (index < tokens.length) {
			missingSpans.add(new Span(index, index + 1));
			index++;
		}

		return missingSpans;
	}

	/**
	 * A null array gives null, and an empty array gives "". The space added before the first token
	 * is removed by trim().
	 */
	public static String mergeStringArrToString(String[] tokens) {
		if (tokens != null) {
			StringBuilder stringBuilder = new StringBuilder("");
			for (int i = 0; i < tokens.length; i++) {
				stringBuilder.append(" ").append(tokens[i]);
			}
			return stringBuilder.toString().trim();
		}
		return null;
	}

}
