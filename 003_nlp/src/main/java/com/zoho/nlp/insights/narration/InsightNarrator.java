package com.zoho.nlp.insights.narration;

import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.configuration.InsightConfiguration;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.xml.InsightNarrationTemplatesHandler;
import com.zoho.nlp.insights.test.InsightTestUtil;
import com.zoho.nlp.insights.visualization.InsightVisualization;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.narration.xml.MetaSet;
import com.zoho.nlp.narration.xml.TemplateInfo;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;

public class InsightNarrator {

	/**
	 * Maps each short function name to its Function constant. The map is bidirectional, so a
	 * constant can also be looked up to get its name.
	 */
	private static final BidirectionalMap<String, Function> FUNCTION_TYPE_MAP = new BidirectionalMap<String, Function>();
	/**
	 * Display words keyed by the same short names as FUNCTION_TYPE_MAP. Only some names have an
	 * entry here.
	 */
	private static final Map<String, String> FUNCTION_VS_DISPLAYSTRING = new HashMap<>();

	static {

		FUNCTION_TYPE_MAP.put("dimension", Function.DIMENSION);
		FUNCTION_TYPE_MAP.put("measure", Function.MEASURE);
		FUNCTION_TYPE_MAP.put("range", Function.RANGE);

		FUNCTION_TYPE_MAP.put("max", Function.MAXIMUM);
		FUNCTION_TYPE_MAP.put("min", Function.MINIMUM);
		FUNCTION_TYPE_MAP.put("sum", Function.SUM);
		FUNCTION_TYPE_MAP.put("average", Function.AVERAGE);
		FUNCTION_TYPE_MAP.put("count", Function.COUNT);
		FUNCTION_TYPE_MAP.put("dc", Function.DISTINCT_COUNT);
		FUNCTION_TYPE_MAP.put("variance", Function.VARIANCE);
		FUNCTION_TYPE_MAP.put("stddev", Function.STANDARD_DEVIATION);
		FUNCTION_TYPE_MAP.put("median", Function.MEDIAN);
		FUNCTION_TYPE_MAP.put("mode", Function.MODE);
		FUNCTION_TYPE_MAP.put("median", Function.MEDIAN);
		FUNCTION_TYPE_MAP.put("frequency", Function.FREQUENCY);

		FUNCTION_TYPE_MAP.put("absolute", Function.ABSOLUTE);
		FUNCTION_TYPE_MAP.put("acos", Function.ACOS);
		FUNCTION_TYPE_MAP.put("acosh", Function.ACOSH);
		FUNCTION_TYPE_MAP.put("acot", Function.ACOT);
		FUNCTION_TYPE_MAP.put("asin", Function.ASIN);
		FUNCTION_TYPE_MAP.put("asinh", Function.ASINH);
		FUNCTION_TYPE_MAP.put("atan", Function.ATAN);
		FUNCTION_TYPE_MAP.put("atanh", Function.ATANH);

		FUNCTION_TYPE_MAP.put("year", Function.YEAR);
		FUNCTION_TYPE_MAP.put("absquarter", Function.ABS_QUARTER);
		FUNCTION_TYPE_MAP.put("absmonth", Function.ABS_MONTH);
		FUNCTION_TYPE_MAP.put("absweek", Function.ABS_WEEK);
		FUNCTION_TYPE_MAP.put("fulldate", Function.FULLDATE);
		
		FUNCTION_TYPE_MAP.put("quarter", Function.QUARTER);
		FUNCTION_TYPE_MAP.put("month", Function.MONTH);
		FUNCTION_TYPE_MAP.put("week", Function.WEEK);
		FUNCTION_TYPE_MAP.put("weekday", Function.WEEKDAY);
		FUNCTION_TYPE_MAP.put("day", Function.DAY);

		FUNCTION_TYPE_MAP.put("hour", Function.HOUR);
		FUNCTION_TYPE_MAP.put("minute", Function.MINUTE);
		FUNCTION_TYPE_MAP.put("datetime", Function.DATE_TIME);
		
		FUNCTION_TYPE_MAP.put("actual", Function.ACTUAL);
		FUNCTION_TYPE_MAP.put("seasonal", Function.SEASONAL);
		FUNCTION_TYPE_MAP.put("relative", Function.RELATIVE);

		FUNCTION_TYPE_MAP.put("geo", Function.GEO);
		FUNCTION_TYPE_MAP.put("continent", Function.CONTINENT);
		FUNCTION_TYPE_MAP.put("country", Function.COUNTRY);
		FUNCTION_TYPE_MAP.put("state_province", Function.STATE_PROVINCE);
		FUNCTION_TYPE_MAP.put("county", Function.COUNTY);
		FUNCTION_TYPE_MAP.put("city", Function.CITY);
		FUNCTION_TYPE_MAP.put("zipcode", Function.ZIP_CODE);

		FUNCTION_TYPE_MAP.put("ydc", Function.YEAR_DISTINCT_COUNT);
		FUNCTION_TYPE_MAP.put("mdc", Function.MONTH_DISTINCT_COUNT);
		FUNCTION_TYPE_MAP.put("qdc", Function.QUARTER_DISCTINCT_COUNT);
		FUNCTION_TYPE_MAP.put("wdc", Function.WEEK_DISTINCT_COUNT);
		FUNCTION_TYPE_MAP.put("hdc", Function.HOUR_DISTINCT_COUNT);
		FUNCTION_TYPE_MAP.put("wddc", Function.WEEKDAY_DISTINCT_COUNT);
		FUNCTION_TYPE_MAP.put("qydc", Function.QUARTER_YEAR_DISTINCT_COUNT);
		FUNCTION_TYPE_MAP.put("wydc", Function.WEEK_YEAR_DISTINCT_COUNT);
		FUNCTION_TYPE_MAP.put("mydc", Function.MONTH_YEAR_DISCTINCT_COUNT);
		FUNCTION_TYPE_MAP.put("ddc", Function.DATE_DISTINCT_COUNT);
		FUNCTION_TYPE_MAP.put("dtdc", Function.DATE_TIME_DISTINCT_COUNT);
		
		// Some display words differ from the key: "sum" shows as "total", "count" as "number", and
		// "fulldate" as "day".
		FUNCTION_VS_DISPLAYSTRING.put("sum", "total");
		FUNCTION_VS_DISPLAYSTRING.put("max", "maximum");
		FUNCTION_VS_DISPLAYSTRING.put("min", "minimum");
		FUNCTION_VS_DISPLAYSTRING.put("average", "average");
		FUNCTION_VS_DISPLAYSTRING.put("stddev", "standard deviation");
		FUNCTION_VS_DISPLAYSTRING.put("variance", "variance");
		FUNCTION_VS_DISPLAYSTRING.put("median", "median");
		FUNCTION_VS_DISPLAYSTRING.put("mode", "mode");
		FUNCTION_VS_DISPLAYSTRING.put("frequency", "frequency");
		FUNCTION_VS_DISPLAYSTRING.put("absolute", "absolute");
		FUNCTION_VS_DISPLAYSTRING.put("count", "number");
		FUNCTION_VS_DISPLAYSTRING.put("dc", "distinct count");
		FUNCTION_VS_DISPLAYSTRING.put("measure", "measure");
		FUNCTION_VS_DISPLAYSTRING.put("range", "range");
		FUNCTION_VS_DISPLAYSTRING.put("dimension", "dimension");
		FUNCTION_VS_DISPLAYSTRING.put("fulldate", "day");
		FUNCTION_VS_DISPLAYSTRING.put("absmonth", "month");
		FUNCTION_VS_DISPLAYSTRING.put("absquarter", "quarter");
		FUNCTION_VS_DISPLAYSTRING.put("absweek", "week");
	}

	public static void updateInsight(Insight insight, InsightNarratorBuilder insightNarratorBuilder,
			InsightConfiguration insightConfiguration) throws NLPException {
		
		// The test hook runs before any narration text is added to the insight.
		Boolean isDevelopment=isDevolopment();
		
		if(isDevelopment)
			InsightTestUtil.test(insight,insightNarratorBuilder,insightConfiguration.getWorkspaceName(),insightConfiguration.getLanguage(),insightConfiguration.getCountryCode(),insightConfiguration);	
		
		
		// The main narration is built first, then each info holder in order. All of them append to
		// the same insight, so this order is the order of the text.
		InsightNarrationHolder insightNarrationHolder = insightNarratorBuilder.getInsightNarrationHolder();
		buildInsight(insight, insightNarrationHolder, insightConfiguration);
		for (InsightNarrationHolder insightInfo : insightNarratorBuilder.getInsightInfoHolders()) {
			buildInsight(insight, insightInfo, insightConfiguration);
		}
	}

	private static void buildInsight(Insight insight, InsightNarrationHolder insightNarrationHolder,
			InsightConfiguration insightConfiguration) throws NLPException {
		String insightCat = insightNarrationHolder.getInsightCategory();
		String insightSubCat = insightNarrationHolder.getInsightSubCategory();
		String workSpace = insightConfiguration.getWorkspaceName();
		Language lang = insightConfiguration.getLanguage();
		TemplateInfo templateInfo = null;
		// With no workspace, the default template is used and no MetaSet is needed.
		if (workSpace == null) {
			templateInfo = InsightNarrationTemplatesHandler.getDefaultInsightTemplate(lang, insightCat, insightSubCat);
		} else {
			MetaSet metaSet = getMetaSet(workSpace, insightNarrationHolder);
			templateInfo = InsightNarrationTemplatesHandler.getInsightTemplate(workSpace, lang, insightCat, insightSubCat, metaSet);
		}
		if (templateInfo != null) {
			String template = templateInfo.getTemplate();
			Boolean info = templateInfo.getInfo();
			// Every literal and placeholder piece of this template is appended with the same
			// content type.
			InsightContentType insightContentType = info ? InsightContentType.INSIGHT_INFO
					: InsightContentType.INSIGHT_NARRATION;
			// Literal text between placeholders is copied as is; each placeholder is resolved, and
			// narration stops as soon as one cannot be resolved.
			Matcher matcher = InsightNarratorConstants.INSIGHT_TEMPLATE_PLACEHOLDER_REGEX_PATTERN.matcher(template);
			int pointer = 0;
			while (matcher.find()) {
				String group = matcher.group();
				Integer startIndex = matcher.start();
				Integer endIndex = matcher.end();
				// True only when there is non-empty literal text before this placeholder. For
				// example, with "Sales {x} rose", pointer 0 and start 6, "Sales " is appended.
				if (startIndex - 1 >= pointer) {
					String beforeWord = template.substring(pointer, startIndex);
					insight.updateInsight(beforeWord, insightContentType);
				}
				Boolean insightsPlaceHolderUpdate = updateInsightPlaceHolder(insightNarrationHolder, insight, group,
						insightContentType, insightConfiguration);
				// Only an explicit false stops narration; a null result carries on. Text already
				// appended for this template stays, and the trailing literal is not added.
				if (Objects.equals(insightsPlaceHolderUpdate, false)) {
					return;
				}
				// The next literal starts right after this placeholder, so placeholder text itself
				// is never copied.
				pointer = endIndex;
			}
			// Appends any literal text after the last placeholder, or the whole template when it
			// has no placeholders.
			if (pointer < template.length()) {
				String lastPhrase = template.substring(pointer, template.length());
				insight.updateInsight(lastPhrase, insightContentType);
			}
		} else {
			// A missing template is an error, not an empty narration.
			throw new NLPException(InsightExceptions.INSIGHT_TEMPLATE_NOT_FOUND_EXCEPTION);
		}
	}

	public static Insight getInsight(InsightNarratorBuilder insightNarratorBuilder, InsightGroup insightGroup,
			InsightConfiguration insightConfiguration) throws NLPException {
		// Same as the four-argument form, with no visualization.
		return InsightNarrator.getInsight(insightNarratorBuilder, insightGroup, null, insightConfiguration);
	}

	public static Insight getInsight(InsightNarratorBuilder insightNarratorBuilder, InsightGroup insightGroup,
			InsightVisualization insightVisualization, InsightConfiguration insightConfiguration) throws NLPException {
		// A fresh Insight per call, so the narration text is not shared between calls.
		Insight insight = new Insight(insightGroup);
		updateInsight(insight, insightNarratorBuilder, insightConfiguration);
		return insight;
	}

	/**
	 * Returns null only when the workspace is null; buildInsight calls this only with a non-null
	 * workspace.
	 */
	private static MetaSet getMetaSet(String workSpace, InsightNarrationHolder insightNarrationHolder) {
		if (workSpace != null) {
			return insightNarrationHolder.getMetaSet();
		}
		return null;
	}
}
