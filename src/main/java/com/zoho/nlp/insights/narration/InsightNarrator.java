/*
 * Turns computed insight results into narrated text. Each public builder packs its values into an
 * InsightNarrationHolder under a category and a sub category, and getInsight or updateInsight
 * renders that holder into an Insight through a language template. Rendering copies the template's
 * literal text and resolves each placeholder by its type (number, function, date function, date,
 * text, column, date preposition or top/bottom) and its index into the holder's matching array, so
 * the order in which a builder fills each array must match the template's indexes. Sub categories
 * are picked from thresholds on the data, such as changes beyond ±10 percent or correlation bands,
 * and in many builders a null sub category makes the builder return null. Several builders add
 * further sentences or info holders to the same Insight in call order, and a last group adds
 * insight data objects to a caller's list instead of narrating.
 */
package com.zoho.nlp.insights.narration;

import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.computationengine.CategoryGrowth;
import com.zoho.nlp.computationengine.Aggregate;
import com.zoho.nlp.computationengine.CategoryAggregate;
import com.zoho.nlp.computationengine.CategoryPeakValley;
import com.zoho.nlp.computationengine.PeakValley;
import com.zoho.nlp.insights.insightdata.CriteriaMinMaxInsight;
import com.zoho.nlp.insights.insightdata.CriteriaSumInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import java.util.LinkedHashSet;
import com.zoho.nlp.insights.insightdata.MeasureCategoryValCorrelationInsight;
import com.zoho.nlp.visualization.narration.InsightData;
import com.zoho.nlp.computationengine.OngoingDateDetails;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.InsightConfiguration;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.xml.InsightNarrationTemplatesHandler;
import com.zoho.nlp.insights.test.InsightTestUtil;
import com.zoho.nlp.insights.visualization.InsightVisualization;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.insights.narration.xml.MetaSet;
import com.zoho.nlp.insights.narration.xml.TemplateInfo;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dataholder.format.Format;
import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.concentration.ConcentrationValue;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.threadlocal.InsightThreadLocalUtil;
import com.zoho.nlp.insights.visualization.InsightWidgetType2;
import com.zoho.nlp.insights.visualization.WidgetFunction;
import com.zoho.nlp.insights.visualization.WidgetValue;
import com.zoho.nlp.linguistic.api.LinguisticAPI;
import com.zoho.nlp.linguistic.api.LinguisticAPIFactory;
import com.zoho.nlp.narration.xml.SeparatorType;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.narration.xml.TopBottomType;
import java.util.TreeMap;
import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.insights.correlation.CorrelatedEntity;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.visualization.InsightChart;
import com.zoho.nlp.insights.visualization.InsightChartDimensionColumn;
import com.zoho.nlp.insights.visualization.InsightChartMeasureColumn;
import com.zoho.nlp.translation.datastructure.topbot.TopBottomCriteria;
import java.util.ArrayList;
import java.util.List;
import com.zoho.nlp.dataholder.format.NumberFormat;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtilAPI;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.nondatecol.OnlyOneNonDateColByDateAggInsightHolder;
import com.zoho.nlp.insights.trend.GrowthByCategoryDate;
import com.zoho.nlp.insights.trend.GrowthByDate;
import com.zoho.nlp.insights.visualization.InsightWidgetType3;
import java.util.Iterator;
import java.util.Set;
import java.util.Arrays;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.GenericInt;
import com.zoho.nlp.insights.trend.TrendType;
import com.zoho.nlp.insights.db.InsightDateUtil;
import com.zoho.nlp.insights.threshold.Threshold;
import com.zoho.nlp.insights.threshold.ThresholdResult;
import com.zoho.nlp.insights.timeseries.ForecastData;
import com.zoho.nlp.insights.timeseries.ForecastResult;
import com.zoho.nlp.insights.timeseries.Outlier;
import com.zoho.nlp.dataholder.format.ColumnFormatUtil;
import com.zoho.nlp.dataholder.format.CurrencyFormat;
import com.zoho.nlp.dataholder.format.SeparatorUtil;
import java.math.BigDecimal;
import java.util.HashSet;

public class InsightNarrator {

	/**
	 * Two-way map between lowercase function keys and Function values. getFunctionTypeInString
	 * reads it backwards, from a Function to its key, and FUNCTION_VS_DISPLAYSTRING then turns
	 * that key into display words.
	 */
	private static final BidirectionalMap<String, Function> FUNCTION_TYPE_MAP = new BidirectionalMap<String, Function>();
	/**
	 * Display words per function key, read by the private getFunctionDisplayName. A key without an
	 * entry is shown as the key itself: "sum" shows as "total" and "count" as "number", but "year"
	 * stays "year" and "stddev" becomes "standard deviation".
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
		
		// The date keys fulldate, absmonth, absquarter and absweek are shown by their unit alone,
		// e.g. absmonth as "month" and fulldate as "day". Keys such as "year", "quarter" or
		// "weekday" are not listed and display unchanged.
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

	/**
	 * Renders the builder's main holder first and then each info holder, in the builder's order,
	 * all into the same Insight. The info text therefore follows the main narration. Each holder
	 * picks its own template, so one holder with a missing template stops the call with an
	 * exception after the earlier holders have already been written.
	 */
	public static void updateInsight(Insight insight, InsightNarratorBuilder insightNarratorBuilder,
			InsightConfiguration insightConfiguration) throws NLPException {
		
		Boolean isDevelopment=isDevolopment();
		
		// Only a DescriptiveIOConf carries the insight service that the test hook needs, which is
		// why the development-mode check also tests the configuration's type before casting it.
		if(isDevelopment && insightConfiguration instanceof DescriptiveIOConf)
			InsightTestUtil.test(insight,insightNarratorBuilder,((DescriptiveIOConf) insightConfiguration).getInsightService(),insightConfiguration.getLanguage(),insightConfiguration.getCountryCode(),(DescriptiveIOConf) insightConfiguration);	
		
		
		InsightNarrationHolder insightNarrationHolder = insightNarratorBuilder.getInsightNarrationHolder();
		buildInsight(insight, insightNarrationHolder, insightConfiguration);
		for (InsightNarrationHolder insightInfo : insightNarratorBuilder.getInsightInfoHolders()) {
			buildInsight(insight, insightInfo, insightConfiguration);
		}
	}

	/**
	 * Finds the template for the holder's category and sub category in the configured language,
	 * then writes it into the insight piece by piece. Without a workspace name the default
	 * template is used. With one, the workspace template is looked up with the holder's meta set.
	 * A missing template throws INSIGHT_TEMPLATE_NOT_FOUND_EXCEPTION, so every category and sub
	 * category pair a builder sets needs a template in each language it runs in.
	 */
	private static void buildInsight(Insight insight, InsightNarrationHolder insightNarrationHolder,
			InsightConfiguration insightConfiguration) throws NLPException {
		String insightCat = insightNarrationHolder.getInsightCategory();
		String insightSubCat = insightNarrationHolder.getInsightSubCategory();
		String workSpace = insightConfiguration.getWorkspaceName();
		Language lang = insightConfiguration.getLanguage();
		TemplateInfo templateInfo = null;
		if (workSpace == null) {
			templateInfo = InsightNarrationTemplatesHandler.getDefaultInsightTemplate(lang, insightCat, insightSubCat);
		} else {
			MetaSet metaSet = getMetaSet(workSpace, insightNarrationHolder);
			templateInfo = InsightNarrationTemplatesHandler.getInsightTemplate(workSpace, lang, insightCat, insightSubCat, metaSet);
		}
		if (templateInfo != null) {
			String template = templateInfo.getTemplate();
			Boolean info = templateInfo.getInfo();
			// The template's info flag decides whether every piece of this holder goes to the info
			// part or to the narration part of the insight.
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
				// This is true only when at least one literal character lies between the previous
				// placeholder and this one. For example, with pointer 0 and a match from 10 to 16,
				// characters 0 to 9 are written and pointer becomes 16. A placeholder that starts
				// right at 16 then writes no literal before itself.
				if (startIndex - 1 >= pointer) {
					String beforeWord = template.substring(pointer, startIndex);
					insight.updateInsight(beforeWord, insightContentType);
				}
				Boolean insightsPlaceHolderUpdate = updateInsightPlaceHolder(insightNarrationHolder, insight, group,
						insightContentType, insightConfiguration);
				if (Objects.equals(insightsPlaceHolderUpdate, false)) {
					return;
				}
				pointer = endIndex;
			}
			// Text after the last placeholder is written as is. When the template has no
			// placeholder at all, this writes the whole template.
			if (pointer < template.length()) {
				String lastPhrase = template.substring(pointer, template.length());
				insight.updateInsight(lastPhrase, insightContentType);
			}
		} else {
			throw new NLPException(InsightExceptions.INSIGHT_TEMPLATE_NOT_FOUND_EXCEPTION);
		}
	}

	/**
	 * Same as the four-argument form, with no visualization given.
	 */
	public static Insight getInsight(InsightNarratorBuilder insightNarratorBuilder, InsightGroup insightGroup,
			InsightConfiguration insightConfiguration) throws NLPException {
		return InsightNarrator.getInsight(insightNarratorBuilder, insightGroup, null, insightConfiguration);
	}

	/**
	 * Creates a fresh Insight for the group and renders the builder into it. Builders in this
	 * class that need several sentences in one insight create the Insight themselves and call
	 * updateInsight on it repeatedly instead.
	 */
	public static Insight getInsight(InsightNarratorBuilder insightNarratorBuilder, InsightGroup insightGroup,
			InsightVisualization insightVisualization, InsightConfiguration insightConfiguration) throws NLPException {
		Insight insight = new Insight(insightGroup);
		updateInsight(insight, insightNarratorBuilder, insightConfiguration);
		return insight;
	}

	/**
	 * Returns the holder's meta set only when a workspace is named, and null otherwise.
	 * buildInsight calls it only in the workspace case.
	 */
	private static MetaSet getMetaSet(String workSpace, InsightNarrationHolder insightNarrationHolder) {
		if (workSpace != null) {
			return insightNarrationHolder.getMetaSet();
		}
		return null;
	}


    /**
     * Writes the value of one placeholder into the insight. Each type reads its own holder array
     * at the given index. A template index past the array's end, an array the builder never set,
     * or an index character that is not a digit raises a runtime exception, which the catch below
     * wraps into INSIGHT_NARRATION_EXCEPTION. An NLPException from a callee passes through
     * unchanged, and an unknown type throws INSIGHT_NARRATION_EXCEPTION directly. The method
     * returns true whenever it does not throw.
     */
    private static Boolean updateInsightPlaceHolder(InsightNarrationHolder insightNarrationHolder, Insight insight, String placeHolder, InsightContentType insightContentType, InsightConfiguration insightConfiguration) throws NLPException {
       try { 
           Language lang = insightConfiguration.getLanguage();
            String countryCode = insightConfiguration.getCountryCode();
            // The placeholder holds a type name and a one-digit, 1-based index between its first and last characters
            String placeHolderType = placeHolder.substring(1, placeHolder.length()-2);
            Integer placeHolderIndex = Integer.parseInt(placeHolder.substring(placeHolder.length()-2, placeHolder.length()-1));
            InsNRNum[] insightNumValArr = insightNarrationHolder.getInsightNumVals();
            InsNRTxt[] insightTextValArr = insightNarrationHolder.getInsightTextVals();
            InsNRCol[] insightCols = insightNarrationHolder.getInsightCols();
            InsNRDate[] insightDates = insightNarrationHolder.getInsightDates();
            InsNRDatePrep[] insightDatePreps = insightNarrationHolder.getInsNRDatePreps();
            InsNRDateFun[] insightDateFuns = insightNarrationHolder.getInsightDateFuns();
            InsNRFun[] insightFuns = insightNarrationHolder.getInsightFuns();
            InsNRTopBot[] insightTopBots = insightNarrationHolder.getInsNRTopBots();
            
            // Template indexes count from 1 and the arrays count from 0. For example, a
            // placeholder whose inner text is num3 reads insightNumValArr[2].
            placeHolderIndex = placeHolderIndex-1;
            
            switch(placeHolderType) {
                case "num":
                    InsNRNum insightNumVal = insightNumValArr[placeHolderIndex];
                    Format format = insightNumVal.getFormat();
                    // A number with its own format goes through the format-aware
                    // getNumValNarration, which handles currency, percent and number formats.
                    // Without a format, the plain form is used, which rounds unformatted decimals.
                    // The entry's narration type goes along for styling, e.g. POSITIVE_NUMBER or
                    // NEGATIVE_NUMBER.
                    if(format != null) {
                        insight.updateInsight(getNumValNarration(insightNumVal.getVal(), format, lang, countryCode), insightNumVal.getNarrationType(), insightContentType);
                    }
                    else {
                        insight.updateInsight(getNumValNarration(insightNumVal.getVal(), lang, countryCode), insightNumVal.getNarrationType(), insightContentType);
                    }
                    break;
                    
                case "fun":
                    InsNRFun insNRFun = insightFuns[placeHolderIndex];
                    Boolean capitalizeFirstLetterOfFun = insNRFun.doCaptializeFirstLetter();
                    if(insNRFun != null) {
                        // The function's word comes from the language templates. Capitalizing is
                        // applied only when the entry asks for it and the word is non-empty, and
                        // it uses the language's linguistic API.
                        String funStr = InsightNarrationTemplatesHandler.getFunctionNarration(insNRFun.getFunction(), lang);
                        if(capitalizeFirstLetterOfFun != null && capitalizeFirstLetterOfFun && funStr != null && !funStr.isEmpty()) {
                            LinguisticAPI linguisticAPI = LinguisticAPIFactory.getInstance(lang);
                            funStr = linguisticAPI.capitalizeFirstLetter(funStr);
                        }
                        insight.updateInsight(funStr, insightContentType);
                    }
                    break;
                case "datefun":
                    InsNRDateFun insNRDateFun = insightDateFuns[placeHolderIndex];
                    if(insNRDateFun != null && insNRDateFun.getFunction() != null) {
                        Function dateFunction = insNRDateFun.getFunction();
                        // In English, a full-date function flagged to display as a day is narrated
                        // with the DAY function's word instead of the full-date one.
                        if(dateFunction == Function.FULLDATE && lang == Language.ENGLISH && insNRDateFun.doDisplayDateAsDay()) {
                            dateFunction = Function.DAY;
                        }
                        String funStr = InsightNarrationTemplatesHandler.getFunctionNarration(dateFunction, lang);
                        // When the entry asks for it, the function word is pluralized through the
                        // language's linguistic API before it is written.
                        if(insNRDateFun.doPluralize()) {
                            LinguisticAPI linguisticAPI = LinguisticAPIFactory.getInstance(lang);
                            funStr = linguisticAPI.pluralize(funStr);
                        }
                        if(funStr != null) {
                            insight.updateInsight(funStr, insightContentType);
                        }
                    }
                    break;
                case "date":
                    InsNRDate insNRDate = insightDates[placeHolderIndex];
                    if(insNRDate != null) {
                        DateVal[] dates = insNRDate.getDates();
                        String separator = null;
                        Function function = insNRDate.getFunction();
                        // The dates are joined as a list. From the second date on, each date is
                        // preceded by a separator: LAST_ELEMENT before the final date and
                        // LAST_BEFORE_ELEMENT before any other. Three dates d1, d2 and d3 give d1,
                        // separator, d2, last separator, d3, and two dates give d1, last
                        // separator, d2. An entry without a function or without dates writes
                        // nothing.
                        if(function != null && dates != null) {
                            for(int i =0; i< dates.length; i++) {
                                DateVal date = dates[i];
                               
                                // Each date string is narrated by DateNarrationUtil at the entry's
                                // date-function granularity, using the configuration for its
                                // conversion.
                                String dateNarration = DateNarrationUtil.getDateNarration(date.getDateTimeStr(), function, lang, insightConfiguration);
                                if(i>0 && i == dates.length-1) {
                                    separator = InsightNarrationTemplatesHandler.getSeparatorNarration(SeparatorType.LAST_ELEMENT, lang);
                                    insight.updateInsight(separator, insightContentType);
                                }
                                else if(i>0 && i != dates.length-1) {
                                    separator = InsightNarrationTemplatesHandler.getSeparatorNarration(SeparatorType.LAST_BEFORE_ELEMENT, lang);
                                    insight.updateInsight(separator, insightContentType);
                                }
                                // A date carrying additional info, such as an outlier's details
                                // from getOutlierInsight or a threshold result's info from
                                // getContentForDateThreshold, gets that info as an unordered-list
                                // alt token. The date text itself is written with encoding off.
                                AltToken altToken = null;
                                if(date.getAdditionalInfo() != null) {
                                    altToken = new AltToken(AltToken.Style.UNORDERED_LIST, date.getAdditionalInfo());
                                }
                                insight.updateInsight(dateNarration, altToken, insNRDate.getNarrationType(), insightContentType, Boolean.FALSE);
                                }
                            }
                        }
                    break;
                case "text":
                    InsNRTxt insNRTxt = insightTextValArr[placeHolderIndex];
                    if(insNRTxt != null) {
                        if(insNRTxt instanceof InsNRSingleTxt) {
                            InsNRSingleTxt insNRSingleText = (InsNRSingleTxt)insNRTxt;
                            Boolean captializeFirstLetterVal = insNRSingleText.doCapitalizeFirstLetter();
                            String val = insNRSingleText.getVal();
                           // A value that already equals its upper-case form is left as is even
                           // when title case is asked for. This covers acronyms such as USA as
                           // well as values without letters, such as 2023. A null value is written
                           // as null without casing.
                           boolean isValUpperCase=val != null && val.equals(val.toUpperCase());
                            if(captializeFirstLetterVal != null && captializeFirstLetterVal && val != null && !isValUpperCase) {
                                LinguisticAPI linguisticAPI = LinguisticAPIFactory.getInstance(lang);
                                val = linguisticAPI.toTitleCase(val);
                            }
                            insight.updateInsight(val, insNRSingleText.getAltToken(), insNRTxt.getNarrationType(), insightContentType, insNRSingleText.doEncode());
                        }
                        else if(insNRTxt instanceof InsNRMultiTxt) {
                            // A multi text goes to the insight as one piece that carries the
                            // separate values, the entry's alt token, the joined reading and the
                            // encode flag together. When content is null, the entry's parent value
                            // is used as the reading instead of a joined list.
                            InsNRMultiTxt insNRMultiTxt = (InsNRMultiTxt)insNRTxt;
                            String[] content = insNRMultiTxt.getContent();
                            AltToken metaAltToken = insNRMultiTxt.getAltToken();
                            // The list reads as its values joined by the separators, e.g. "East, North and West"; the column stays in the alt token.
                            String parentVal = content == null ? insNRMultiTxt.getParentVal() : NLPUtil.joinStrings(InsightNarrationTemplatesHandler.getSeparatorNarration(SeparatorType.LAST_BEFORE_ELEMENT, lang),
                                    InsightNarrationTemplatesHandler.getSeparatorNarration(SeparatorType.LAST_ELEMENT, lang), content);
                            Boolean encode = insNRMultiTxt.doEncode();
                            InsightNarrationType insightNarrationType = insNRMultiTxt.getNarrationType();
                            insight.updateInsight(content, metaAltToken, parentVal, insightNarrationType, insightContentType, encode);
                        }
                    }
                    break;
                case "col":
                    // Column names are written with the COLUMN_NAME type and encoding on, after
                    // getColName applies the entry's capitalizing and pluralizing.
                    InsNRCol insNRCol = insightCols[placeHolderIndex];
                    String colName = getColName(insNRCol, lang);
                    insight.updateInsight(colName, InsightNarrationType.COLUMN_NAME, insightContentType, Boolean.TRUE);
                    break;
                case "dateprep":
                    InsNRDatePrep insNRDatePrep = insightDatePreps[placeHolderIndex];
                    if(insNRDatePrep != null) {
                        Function function = insNRDatePrep.getFunction();
                        if(function != null) {
                            // Writes the date preposition that the language templates give for the
                            // function. A null entry or a null function writes nothing.
                            insight.updateInsight(InsightNarrationTemplatesHandler.getDatePrepNarration(function, lang), insightContentType);
                        }
                    }
                    break;
                case "topbot":
                    InsNRTopBot insNRTopBot = insightTopBots[placeHolderIndex];
                    TopBottomType type = insNRTopBot.getTopBottom();
                    Integer number = insNRTopBot.getNumber();
                    Double percent = insNRTopBot.getPercentage();
                    String[] values = insNRTopBot.getValues();
                    // Narrated only when both the top/bottom type and the count are set. The text
                    // comes from InsightNarratorUtil. When values are present, they also travel as
                    // an ordered-list alt token in the order given. Without values, only the text
                    // is written, still as a key text value.
                    if(type != null && number != null) {
                       String topBotNarration = InsightNarratorUtil.getTopBotNarration(type, number, percent, values, lang);
                        if(topBotNarration != null && values != null) {
                            AltToken altToken = new AltToken(AltToken.Style.ORDERED_LIST, values);
                            insight.updateInsight(topBotNarration, altToken, InsightNarrationType.KEY_TEXT_VALUE, insightContentType, Boolean.TRUE);
                        }
                        else if(topBotNarration != null){
                            insight.updateInsight(topBotNarration, InsightNarrationType.KEY_TEXT_VALUE, insightContentType);
                        }
                    }
                    break;
                default:
                    throw new NLPException(InsightExceptions.INSIGHT_NARRATION_EXCEPTION);
            	}
       }
       catch(NLPException ne) {
           throw ne;
       }
       catch(Exception e) {
           throw new NLPException(InsightExceptions.INSIGHT_NARRATION_EXCEPTION, e, "Exception occured while updating the insights placeholder with value"); 
       }
        return true;
    }
    
    /**
     * The info note that the ongoing (not yet complete) period of the date column, e.g. the
     * current month, was left out of the analysis; null unless the configuration excludes the
     * ongoing date and the computation did leave it out.
     */
    public static InsightNarrationHolder addInfoForExclOngDate(boolean ongDateExcluded, boolean ongDateNeglected,
            InsightDimension dateCol, String currentDateTime) {
        if (!ongDateExcluded || !ongDateNeglected || currentDateTime == null) {
            return null;
        }
        InsightNarrationHolder info = new InsightNarrationHolder("INSIGHT_ONGOING_DATE_CAT", "INFO_ONGOING_DATE_EXCLUDED");
        // The date function and the date are built from the same function of the date column, so
        // the note's period unit and the ongoing period's value share one granularity.
        info.setInsightDateFuns(new InsNRDateFun[] { new InsNRDateFun(dateCol.getFunction()) });
        info.setInsightDates(new InsNRDate[] { new InsNRDate(dateCol.getFunction(), currentDateTime) });
        return info;
    }

    /**
     * As the form above, for a result that carries its ongoing date details.
     */
    public static InsightNarrationHolder addInfoForExclOngDate(boolean ongDateExcluded,
            OngoingDateDetails ongoingDateDetails, InsightDimension dateCol) {
        // Without ongoing-date details there is nothing to note, so the result is null.
        if (ongoingDateDetails == null) {
            return null;
        }
        return addInfoForExclOngDate(ongDateExcluded, ongoingDateDetails.isOngDateExcluded(), dateCol,
                ongoingDateDetails.getOngoingDateValue());
    }

    /**
     * The display name of the column of a narration entry, title-cased and pluralized as the entry
     * asks.
     */
    public static String getColName(InsNRCol insNRCol, Language lang) {
        InsightColumn insightColumn = insNRCol.getInsightColumn();
        Boolean capitalizeFirstLetter = insNRCol.doCapitalizeFirstLetter();
        String colName = insightColumn.getDisplayColumnName();
        // A name that already equals its upper-case form, e.g. an acronym, keeps its case, because
        // title casing would change it.
        boolean isValueUpperCase=colName.equals(colName.toUpperCase());
        LinguisticAPI linguisticAPI = LinguisticAPIFactory.getInstance(lang);
        if(capitalizeFirstLetter != null && capitalizeFirstLetter && colName != null && !isValueUpperCase) {
            colName = linguisticAPI.toTitleCase(colName);
        }
        // Pluralizing runs after title casing, on the name as already cased.
        Boolean pluralize = insNRCol.doPluralize(); 
        if(pluralize != null && pluralize && colName != null) {
            colName = linguisticAPI.pluralize(colName);
        }
        return colName;
    }

    private static boolean isDevolopment() {
    	// True only when the thread-local attribute is the string "true" in any letter case. A
    	// Boolean attribute, or any other type, does not count.
    	Object devMode = InsightThreadLocalUtil.getAttribute("INSIGHT_DEVELOPMENT_MODE");
    	return devMode != null && (devMode instanceof String) && ((String)devMode).equalsIgnoreCase("true");
    }
    
    /**
     * Narrates the spread of a single measure: its minimum, its maximum and the difference between
     * them. The widget is a two-value widget over the measure, with MAXIMUM as the primary value
     * and MINIMUM as the secondary one.
     */
    public static Insight getSingleMeaDistributionNarration(InsightColumn meaCol, Numeric minVal, Numeric maxVal, InsightGroup insightGroup, InsightConfiguration insightConfiguration) throws NLPException{
    		String insightCategory="INSIGHT_SINGLE_MEASURE_DISTRIBUTION_CAT";
    		String insightSubCategory="INSIGHT_SUB_CATEGORY_DEFAULT";
    		// Both ends are needed. Without either of them there is no insight, and null is
    		// returned.
    		if(minVal!=null&&maxVal!=null) {
    			// The spread is max minus min. For example, min 10 and max 250 give 240. The
    			// template sees number 1 as the min, number 2 as the max and number 3 as the
    			// spread, all in the measure column's format.
    			Numeric diffVal=GenericArithmeticUtil.subtract(maxVal, minVal);
    			InsNRNum insightNumVal1=new InsNRNum(meaCol.getFormat(), minVal, InsightNarrationType.NUMBER);
    			InsNRNum insightNumVal2=new InsNRNum(meaCol.getFormat(), maxVal, InsightNarrationType.NUMBER);
    			InsNRNum insightNumVal3=new InsNRNum(meaCol.getFormat(), diffVal,InsightNarrationType.NUMBER);
    			InsNRNum[] insightNumVals = {insightNumVal1, insightNumVal2, insightNumVal3};
    			InsightNarrationHolder  insightNarrationHolder=new InsightNarrationHolder(insightCategory, insightSubCategory);
			    insightNarrationHolder.setInsightNumVals(insightNumVals);	
			    InsightWidgetType2 insightWidget = null;
			    // Any failure while building the widget is rethrown as
			    // INSIGHT_VISUALIZATION_EXCEPTION, without its cause attached.
			    try {
				insightWidget = new InsightWidgetType2();
				insightWidget.setDataColumn(meaCol);
				WidgetValue widgetValue1 = new WidgetValue();
				widgetValue1.setWidgetFunction(WidgetFunction.MAXIMUM);
			        WidgetValue widgetValue2 = new WidgetValue();
				widgetValue2.setWidgetFunction(WidgetFunction.MINIMUM);
				insightWidget.setPrimaryValue(widgetValue1);
				insightWidget.setSecondaryValue(widgetValue2);
			    }
			    catch(Exception e) {
				   throw new NLPException(InsightExceptions.INSIGHT_VISUALIZATION_EXCEPTION); 
			    }
			    return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup,
						  insightWidget, insightConfiguration);
    		}
    		return null;
    }
    
    
    /**
     * Narrates one aggregate value of a measure: function 1 is the capitalized function word,
     * column 1 is the measure and number 1 is the value in the column's format. The widget's
     * primary value is SUM whatever function was passed. A null value gives null.
     */
    public static Insight getAggInsightForSingleMeaNarration(InsightColumn firstMeaCol, Numeric aggVal, Function function, InsightGroup insightGroup, InsightConfiguration insightConfiguration) throws NLPException {
    	String insightCategory="INSIGHT_AGG_SINGLE_MEASURE_DISTRIBUTION_CAT";
    	String insightSubCategory="INSIGHT_SUB_CATEGORY_DEFAULT";
    	if(aggVal!=null) {
    		InsNRFun insNRFun1=new InsNRFun(function, true);
    		InsNRCol insNRCol1=new InsNRCol(firstMeaCol);
    		InsNRNum insightNumVal1=new InsNRNum(firstMeaCol.getFormat(), aggVal, InsightNarrationType.NUMBER);
    		InsNRCol[] insNRCols= {insNRCol1};
    		InsNRFun insNRFun[] = {insNRFun1};
    		InsNRNum insightNumVals[] = {insightNumVal1};
    		InsightNarrationHolder  insightNarrationHolder=new InsightNarrationHolder(insightCategory, insightSubCategory);
    		insightNarrationHolder.setInsightCols(insNRCols);
    		insightNarrationHolder.setInsightNumVals(insightNumVals);
    		insightNarrationHolder.setInsightFuns(insNRFun);
    		InsightWidgetType2 insightWidget = null;
    		try {
		    insightWidget = new InsightWidgetType2();
		    insightWidget.setDataColumn(firstMeaCol);
		    WidgetValue widgetValue1 = new WidgetValue();
	            widgetValue1.setWidgetFunction(WidgetFunction.SUM);
		    insightWidget.setPrimaryValue(widgetValue1);
    		}
    		catch(Exception e) {
    			throw new NLPException(InsightExceptions.INSIGHT_VISUALIZATION_EXCEPTION); 
    		}
		    return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup,
				  insightWidget, insightConfiguration);
}
    	return null;
 }
    

/**
 * Narrates two measure columns when both standard deviations are known. The holder carries only
 * the two columns and the fixed text "total" as text 1. With either deviation null, the result is
 * null.
 */
public static Insight getStdDevInsightNarration(InsightColumn firstMeaCol, Double firstMeaStdDev, InsightColumn secondMeaCol, Double secondMeaStdDev, InsightGroup insightGroup, InsightConfiguration insightConfiguration) throws NLPException{
	String insightCategory="INSIGHT_STDDEV_CAT";
	String insightSubCategory="INSIGHT_SUB_CATEGORY_DEFAULT";
	if(firstMeaStdDev!=null && secondMeaStdDev!=null) {
		InsNRCol insNRCol1=new InsNRCol(firstMeaCol);
		InsNRCol insNRCol2=new InsNRCol(secondMeaCol);
		InsNRSingleTxt insightTextVal1=new InsNRSingleTxt("total");
		InsNRCol[] insightCols = {insNRCol1, insNRCol2};
		InsNRSingleTxt[]  insightTextVals={insightTextVal1};
		InsightNarrationHolder  insightNarrationHolder=new InsightNarrationHolder(insightCategory, insightSubCategory);
		insightNarrationHolder.setInsightCols(insightCols);
		insightNarrationHolder.setInsightTextVals(insightTextVals);
		return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightConfiguration);
	}
	return null;
}

	/**
	 * Adds the next concentration bucket to an insight that already holds the previous bucket's
	 * sentence. It writes the LAST_ELEMENT separator first and then renders this bucket with the
	 * same column entries. The expected concentration (50 or 75) is compared with the bucket's
	 * actual share through changeInPercent, and a variation above 5 switches to the default sub
	 * category. This limit is tighter than the 10 allowed for the leading bucket.
	 */
	private static void addNextConcentrationNarration(Insight paretoInsight, Pair<Double,TreeMap<Double,ConcentrationValue>> contributors, Double concentration, Integer totalcontributingVals, String insghtNarrationSubCategory, InsNRCol[] insightCols, InsightConfiguration insightConfiguration) throws NLPException {
		Language lang = insightConfiguration.getLanguage();
        String countryCode = insightConfiguration.getCountryCode();
	    String insightNarrationCategory="INSIGHT_BEST_BUCKET_CONCENTRATION_CAT";
	    paretoInsight.updateInsight(InsightNarrationTemplatesHandler.getSeparatorNarration(SeparatorType.LAST_ELEMENT, lang), InsightContentType.INSIGHT_NARRATION);
	    TreeMap<Double, ConcentrationValue> contributorsMap=contributors.getSecond();
	    Integer contributorsCount=contributorsMap.size();
		String[] firstNVals=InsightNarratorUtil.getDescOrderedConcentrationValues(contributorsMap, lang, countryCode);
		// The top/bottom entry takes the number of category values in this bucket's map, its
		// values in the order getDescOrderedConcentrationValues returns them, and the total count
		// of contributing values.
		InsNRTopBot insNRTopBot1=new InsNRTopBot(TopBottomType.TOP, contributorsCount, Double.valueOf(totalcontributingVals), firstNVals);
		InsNRTopBot[] insNRTopBots={insNRTopBot1};
		GenericDouble num2= new GenericDouble(contributors.getFirst().doubleValue());
		// The bucket's actual share is narrated as a percent with two decimal places.
		PercentFormat pc=new PercentFormat();
		pc.setDecimalPoints(2);
		InsNRNum insightPct1=new InsNRNum(pc, num2, InsightNarrationType.NUMBER);
		InsNRNum[] insightPctVals={insightPct1};
		Double variation=GenericArithmeticUtil.changeInPercent(new GenericDouble(concentration), num2);
		// The caller's bucket-specific sub category is kept unless the variation exceeds 5.
		insghtNarrationSubCategory=variation.doubleValue() > 5 ? "INSIGHT_SUB_CATEGORY_DEFAULT" : insghtNarrationSubCategory;
		if(insightNarrationCategory!=null && insghtNarrationSubCategory!=null) {
			InsightNarrationHolder  insightNarrationHolder=new InsightNarrationHolder(insightNarrationCategory, insghtNarrationSubCategory);
			insightNarrationHolder.setInsightCols(insightCols);
			insightNarrationHolder.setInsightNumVals(insightPctVals);
			insightNarrationHolder.setInsNRTopBots(insNRTopBots);
			updateInsight(paretoInsight, new InsightNarratorBuilder(insightNarrationHolder), insightConfiguration);
		}
	}
	

    
    /**
     * Builds one concentration insight from up to three buckets of top contributors, compared with
     * targets of 25, 50 and 75 percent. Only the smallest bucket present leads, followed by at
     * most the next one: 25 then 50, or 50 then 75, or 75 alone. With no bucket, the returned
     * insight holds no narration. Each leading sentence uses its bucket-specific sub category
     * unless changeInPercent shows the actual share straying more than 10 from the target.
     */
    public static Insight getBestBucketConcentrationInsightNarration(InsightColumn meaCol,
            InsightColumn nonDateCol, Pair<Double, TreeMap<Double, ConcentrationValue>> firstTwentyFivePctContributors,
            Pair<Double, TreeMap<Double, ConcentrationValue>> firstFiftyPctContributors,
            Pair<Double, TreeMap<Double, ConcentrationValue>> firstSeventyFivePctContributors, Long totalCatVals,
            Integer totalcontributingVals, InsightGroup insightGroup, InsightConfiguration insightConfiguration)
            throws NLPException {
        
        Language lang = insightConfiguration.getLanguage();
        String countryCode = insightConfiguration.getCountryCode();
        Double allowedVariation = 10.00;
        String insightNarrationCategory = "INSIGHT_BEST_BUCKET_CONCENTRATION_CAT";
        String insghtNarrationSubCategory = null;
        Insight paretoInsight = new Insight(insightGroup);
        PercentFormat pc = new PercentFormat();
        pc.setDecimalPoints(2);
        // 25 percent path: this bucket's sentence, then the 50 percent bucket appended when it is
        // present. The 75 percent bucket is not narrated on this path.
        if (firstTwentyFivePctContributors != null) {
            TreeMap<Double, ConcentrationValue> firstTwentyFivePctContributorsMap = firstTwentyFivePctContributors.getSecond();
            Integer twentyFivePctContributorsCount = firstTwentyFivePctContributorsMap.size();
            String firstTwentyFiveVals[] = InsightNarratorUtil.getDescOrderedConcentrationValues(
                    firstTwentyFivePctContributorsMap, lang, countryCode);
            InsNRTopBot insNRTopBot1 = new InsNRTopBot(TopBottomType.TOP, twentyFivePctContributorsCount,
                    Double.valueOf(totalcontributingVals), firstTwentyFiveVals);
            GenericDouble num1 = new GenericDouble(firstTwentyFivePctContributors.getFirst());
            InsNRNum insightPct1 = new InsNRNum(pc, num1, InsightNarrationType.NUMBER);
            // Column 1 is the category column, built with both of its flags set, and column 2 is
            // the measure. The appended bucket sentence reuses this array, so its template sees
            // the same column indexes.
            InsNRCol insNRCol1 = new InsNRCol(nonDateCol, true, true);
            InsNRCol insNRCol2 = new InsNRCol(meaCol);
            InsNRCol insightCols[] = new InsNRCol[] { insNRCol1, insNRCol2 };
            InsNRTopBot[] insNRTopBots = { insNRTopBot1 };
            InsNRNum[] insightPctVals = { insightPct1 };
            // Fall back to the default sub category when the actual share strays too far from 25%
            Double variation = GenericArithmeticUtil.changeInPercent(new GenericDouble(25.00), num1);
            insghtNarrationSubCategory = variation > allowedVariation
                    ? "INSIGHT_SUB_CATEGORY_DEFAULT" : "INSIGHT_BEST_BUCKET_CONC_25_SC";
            if (insightNarrationCategory != null && insghtNarrationSubCategory != null) {
                InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(
                        insightNarrationCategory, insghtNarrationSubCategory);
                insightNarrationHolder.setInsightCols(insightCols);
                insightNarrationHolder.setInsightNumVals(insightPctVals);
                insightNarrationHolder.setInsNRTopBots(insNRTopBots);
                updateInsight(paretoInsight, new InsightNarratorBuilder(insightNarrationHolder), insightConfiguration);
            }
            // The follow-up sentence gets its own bucket-specific sub category, which
            // addNextConcentrationNarration may still replace with the default.
            if (firstFiftyPctContributors != null) {
                addNextConcentrationNarration(paretoInsight, firstFiftyPctContributors, 50.0, totalcontributingVals,
                        "INSIGHT_BEST_BUCKET_CONC_50_SC", insightCols, insightConfiguration);
            }
        } else if (firstFiftyPctContributors != null) {
            // Without a 25 percent bucket, the 50 percent one leads and the 75 percent one may
            // follow.
            TreeMap<Double, ConcentrationValue> firstFiftyPctContributorsMap = firstFiftyPctContributors.getSecond();
            Integer fiftyPctContributorsCount = firstFiftyPctContributorsMap.size();
            String firtstFiftyVals[] = InsightNarratorUtil.getDescOrderedConcentrationValues(firstFiftyPctContributorsMap,
                    lang, countryCode);
            InsNRTopBot insNRTopBot1 = new InsNRTopBot(TopBottomType.TOP, fiftyPctContributorsCount,
                    Double.valueOf(totalcontributingVals), firtstFiftyVals);
            GenericDouble num1 = new GenericDouble(firstFiftyPctContributors.getFirst());
            InsNRNum insightPct1 = new InsNRNum(pc, num1, InsightNarrationType.NUMBER);
            InsNRCol insNRCol1 = new InsNRCol(nonDateCol, true, true);
            InsNRCol insNRCol2 = new InsNRCol(meaCol);
            InsNRCol[] insightCols = { insNRCol1, insNRCol2 };
            InsNRTopBot[] insNRTopBots = { insNRTopBot1 };
            Double variation = GenericArithmeticUtil.changeInPercent(new GenericDouble(50.00), num1);
            insghtNarrationSubCategory = variation > allowedVariation
                    ? "INSIGHT_SUB_CATEGORY_DEFAULT" : "INSIGHT_BEST_BUCKET_CONC_50_SC";
            InsNRNum[] insightPctVals = { insightPct1 };
            if (insightNarrationCategory != null && insghtNarrationSubCategory != null) {
                InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(
                        insightNarrationCategory, insghtNarrationSubCategory);
                insightNarrationHolder.setInsightCols(insightCols);
                insightNarrationHolder.setInsightNumVals(insightPctVals);
                insightNarrationHolder.setInsNRTopBots(insNRTopBots);
                updateInsight(paretoInsight, new InsightNarratorBuilder(insightNarrationHolder), insightConfiguration);
            }
            
            if (firstSeventyFivePctContributors != null) {
                addNextConcentrationNarration(paretoInsight, firstSeventyFivePctContributors, 75.0, totalcontributingVals,
                        "INSIGHT_BEST_BUCKET_CONC_75_SC", insightCols, insightConfiguration);
            }
        } else if (firstSeventyFivePctContributors != null) {
            // Only the 75 percent bucket is present, which gives a single sentence with nothing
            // appended.
            TreeMap<Double, ConcentrationValue> firstseventyFivePctContributorsMap = firstSeventyFivePctContributors
                    .getSecond();
            Integer seventyFivePctContributorsCount = firstseventyFivePctContributorsMap.size();
            String firstseventyFiveVals[] = InsightNarratorUtil.getDescOrderedConcentrationValues(
                    firstseventyFivePctContributorsMap, lang, countryCode);
            InsNRTopBot insNRTopBot2 = new InsNRTopBot(TopBottomType.TOP, seventyFivePctContributorsCount,
                    Double.valueOf(totalcontributingVals), firstseventyFiveVals);
            InsNRTopBot[] insNRTopBots = { insNRTopBot2 };
            GenericDouble num2 = new GenericDouble(firstSeventyFivePctContributors.getFirst());
            InsNRNum insightPct2 = new InsNRNum(pc, num2, InsightNarrationType.NUMBER);
            InsNRNum[] insightPctVals = { insightPct2 };
            InsNRCol insNRCol1 = new InsNRCol(nonDateCol, true, true);
            InsNRCol insNRCol2 = new InsNRCol(meaCol);
            InsNRCol[] insightCols = { insNRCol1, insNRCol2 };
            Double variation = GenericArithmeticUtil.changeInPercent(new GenericDouble(75.00), num2);
            insghtNarrationSubCategory = variation > allowedVariation
                    ? "INSIGHT_SUB_CATEGORY_DEFAULT" : "INSIGHT_BEST_BUCKET_CONC_75_SC";
            if (insightNarrationCategory != null && insghtNarrationSubCategory != null) {
                InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(
                        insightNarrationCategory, insghtNarrationSubCategory);
                insightNarrationHolder.setInsightCols(insightCols);
                insightNarrationHolder.setInsightNumVals(insightPctVals);
                insightNarrationHolder.setInsNRTopBots(insNRTopBots);
                updateInsight(paretoInsight, new InsightNarratorBuilder(insightNarrationHolder), insightConfiguration);
            }
        }
        return paretoInsight;
    }
    
    /**
     * Narrates the single largest contributor. Text 1 is its category value, with the dimension's
     * meta as alt token. Text 2 is the number of category values, and number 1 is its share as a
     * two-decimal percent. Column 1 is the measure and column 2 the dimension. The chart pairs the
     * dimension and the measure with a ranking criterion on the dimension whose numeric value is
     * 1.
     */
    public static Insight getHighestConcentrationInsightNarration(InsightColumn meaCol,
            InsightColumn nonDateCol, ConcentrationValue bestContributor, Long totalCatVals,
            InsightGroup insightGroup, InsightConfiguration insightConfiguration) throws NLPException {
        
        InsightChart insightVisualization = null;
        String insightNarrationCategory = "INSIGHT_HIGHEST_CONC_CAT";
        String insightNarrationSubCategory = "INSIGHT_SUB_CATEGORY_DEFAULT";
        String highestContributor = bestContributor.getCatVal();
        Double highestContributorPct = bestContributor.getConcentrationPct();
        // The + "" turns the value into a string, so a null category value becomes the text
        // "null".
        InsNRSingleTxt insightTextVal1 = new InsNRSingleTxt(highestContributor + "",
                InsightNarrationType.KEY_TEXT_VALUE, false, Boolean.TRUE);
        insightTextVal1.setAltToken(nonDateCol.getMetaAsAltToken());
        InsNRSingleTxt insightTextVal2 = new InsNRSingleTxt(totalCatVals + "");
        GenericDouble num1 = new GenericDouble(highestContributorPct);
        PercentFormat pc = new PercentFormat();
        pc.setDecimalPoints(2);
        InsNRNum insightPct1 = new InsNRNum(pc, num1, InsightNarrationType.NUMBER);
        InsNRCol insightCol1 = new InsNRCol(meaCol);
        InsNRCol insightCol2 = new InsNRCol(nonDateCol, true);
        InsNRCol[] insightCols = { insightCol1, insightCol2 };
        InsNRSingleTxt[] insightTextVals = { insightTextVal1, insightTextVal2 };
        InsNRNum[] insightPctVals = { insightPct1 };
        InsightChartDimensionColumn insightChartDimensionColumn = null;
        InsightChartMeasureColumn insightChartMeasureColumn = null;
        InsightCriteria insightCriteria = null;
        TopBottomCriteria topBotCriteria = null;
        try {
            insightVisualization = new InsightChart();
            insightChartDimensionColumn = new InsightChartDimensionColumn(nonDateCol.getClusterID(),
                    nonDateCol.getTableID(), nonDateCol.getColumnID(), nonDateCol.getTableName(),
                    nonDateCol.getColumnName(), nonDateCol.getColumnType(), nonDateCol.getFunction());
            insightVisualization.addInsightChartDimensionColumn(insightChartDimensionColumn);
            insightChartMeasureColumn = new InsightChartMeasureColumn(meaCol.getClusterID(), meaCol.getTableID(),
                    meaCol.getColumnID(), meaCol.getTableName(), meaCol.getColumnName(), meaCol.getColumnType(),
                    meaCol.getFunction());
            insightVisualization.addInsightChartMeasureColumn(insightChartMeasureColumn);
            // Rank the dimension values and keep only the top one
            topBotCriteria = new TopBottomCriteria();
            topBotCriteria.setTypeOfValue(TopBottomCriteria.TopBottomValueType.VALUE);
            topBotCriteria.setNumericValue(1);
            insightCriteria = new InsightCriteria(nonDateCol.getClusterID(),
                    nonDateCol.getTableID(), nonDateCol.getColumnID(), nonDateCol.getTableName(),
                    nonDateCol.getColumnName(), nonDateCol.getColumnType(), nonDateCol.getFunction(),
                    CriteriaType.RANKING, topBotCriteria, true);
            insightVisualization.addInsightCriteria(insightCriteria);
        } catch (Exception e) {
            throw new NLPException(InsightExceptions.INSIGHT_VISUALIZATION_EXCEPTION);
        }
        InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightNarrationCategory,
                insightNarrationSubCategory);
        insightNarrationHolder.setInsightCols(insightCols);
        insightNarrationHolder.setInsightNumVals(insightPctVals);
        insightNarrationHolder.setInsightTextVals(insightTextVals);
        return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup,
                insightVisualization, insightConfiguration);
    }
    
    public static Insight getModeInsightNarration(Numeric targetVal, Long occurences,
            InsightColumn meaCol, InsightGroup insightGroup, InsightConfiguration insightConfiguration)
            throws NLPException {
        
        String insightNarrationCategory = "INSIGHT_MODE_CAT";
        String insightNarrationSubCategory = "INSIGHT_SUB_CATEGORY_DEFAULT";
        InsNRNum insNRNum1 = new InsNRNum(meaCol.getFormat(), targetVal, InsightNarrationType.NUMBER);
        // The count of occurrences is passed as a text typed NUMBER rather than as a formatted
        // number, so it is written as the Long's plain digits.
        InsNRSingleTxt insNRTxt1 = new InsNRSingleTxt(occurences + "", InsightNarrationType.NUMBER);
        InsNRCol insNRCol = new InsNRCol(meaCol);
        InsNRCol[] insNRCols = { insNRCol };
        InsNRNum[] insNRNum = { insNRNum1 };
        InsNRSingleTxt[] insNRTxt = { insNRTxt1 };
        InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightNarrationCategory,
                insightNarrationSubCategory);
        insightNarrationHolder.setInsightCols(insNRCols);
        insightNarrationHolder.setInsightNumVals(insNRNum);
        insightNarrationHolder.setInsightTextVals(insNRTxt);
        return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup,
                insightConfiguration);
    }

    /**
     * Narrates the lowest and highest aggregated values across the categories of one dimension and
     * the percent difference between them. The numbers are the min (negative style), the max
     * (positive style) and the difference as a two-decimal percent. Texts 1 and 2 are the min and
     * max categories, each with the dimension's meta as alt token. The given info holders are
     * rendered after the narration.
     */
    public static Insight getOnlyOneNonDateColAggInsightNarration1(String minCat, Numeric minCatVal, String maxCat,
            Numeric maxCatVal, Numeric diffValPct, InsightColumn meaCol, InsightColumn dimColumn, InsightGroup insightGroup,
            List<InsightNarrationHolder> infoHolders,InsightConfiguration insightConfiguration) throws NLPException {
        
        InsightChart insightVisualization = null;
        String insightNarrationCategory = "INSIGHT_ONLY_ONE_NONDATE_CAT";
        String insightNarrationSubCategory = "INSIGHT_SUB_CATEGORY_DEFAULT";
        InsNRFun insNRFun = new InsNRFun(meaCol.getFunction(), false);
        InsNRCol insNRCol = new InsNRCol(meaCol, true);
        InsNRCol insNRCol2 = new InsNRCol(dimColumn);
        InsNRNum insNRNum1 = new InsNRNum(meaCol.getFormat(), minCatVal, InsightNarrationType.NEGATIVE_NUMBER);
        InsNRNum insNRNum2 = new InsNRNum(meaCol.getFormat(), maxCatVal, InsightNarrationType.POSITIVE_NUMBER);
        PercentFormat pc = new PercentFormat();
        pc.setDecimalPoints(2);
        InsNRNum insNRNum3 = new InsNRNum(pc, diffValPct, InsightNarrationType.NUMBER);
        InsNRSingleTxt insNRTxt1 = new InsNRSingleTxt(minCat + "", InsightNarrationType.KEY_TEXT_VALUE, false, true);
        insNRTxt1.setAltToken(dimColumn.getMetaAsAltToken());
        InsNRSingleTxt insNRTxt2 = new InsNRSingleTxt(maxCat + "", InsightNarrationType.KEY_TEXT_VALUE, false, true);
        insNRTxt2.setAltToken(dimColumn.getMetaAsAltToken());
        InsNRFun[] insFuns = { insNRFun };
        InsNRCol[] insNRCols = { insNRCol, insNRCol2 };
        InsNRNum[] insNRNum = { insNRNum1, insNRNum2, insNRNum3 };
        InsNRSingleTxt[] insNRTxt = { insNRTxt1, insNRTxt2 };
        InsightWidgetType2 insightWidget = null;
        WidgetValue widgetValue1 = null;
        WidgetValue widgetValue2 = null;
        try {
            insightWidget = new InsightWidgetType2();
            insightWidget.setDataColumn(meaCol);
            widgetValue1 = new WidgetValue();
            widgetValue1.setWidgetFunction(WidgetFunction.MAXIMUM);
            widgetValue2 = new WidgetValue();
            widgetValue2.setWidgetFunction(WidgetFunction.MINIMUM);
            insightWidget.setPrimaryValue(widgetValue1);
            insightWidget.setSecondaryValue(widgetValue2);
        } catch (Exception e) {
            throw new NLPException(InsightExceptions.INSIGHT_VISUALIZATION_EXCEPTION);
        }
        InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightNarrationCategory,
                insightNarrationSubCategory);
        insightNarrationHolder.setInsightCols(insNRCols);
        insightNarrationHolder.setInsightFuns(insFuns);
        insightNarrationHolder.setInsightNumVals(insNRNum);
        insightNarrationHolder.setInsightTextVals(insNRTxt);
        InsightNarratorBuilder insightNarratorBuilder=new InsightNarratorBuilder(insightNarrationHolder);
        insightNarratorBuilder.addAllInfoHolders(infoHolders);
        return getInsight(insightNarratorBuilder, insightGroup,insightConfiguration);    
    }

    /**
     * Returns one correlation insight per measure: the strong positive ones first, then the strong
     * negative ones, each in its map's iteration order. Each insight gets a measure insight group
     * built from the meta's criteria and the given labels. An entry whose correlated entity is
     * null adds nothing to the list.
     */
    public static List<Insight> getOnlyOneNonDateColCorrelationInsightNarration(
            Map<InsightMeasure, CorrelatedEntity> meaVSStrongPosCorrCatVals,
            Map<InsightMeasure, CorrelatedEntity> meaVSStrongNegCorrCatVals, InsightDimension nonDateDimension,
            InsightMeta insightMeta, String insightCategoryLabel, String insightSubCategoryLabel,
            DBProp dbProp) throws NLPException {
        List<Insight> insightList = new ArrayList<Insight>();

        for (Map.Entry<InsightMeasure, CorrelatedEntity> entry : meaVSStrongPosCorrCatVals.entrySet()) {
            InsightMeasure key = entry.getKey();
            InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(key, insightMeta.getCriteria(),insightMeta, insightCategoryLabel, insightSubCategoryLabel, dbProp);
            CorrelatedEntity value = entry.getValue();
            Insight correlationInsight = getCriteriaCorrelationInsight(value, nonDateDimension, insightGroup, dbProp.getInsightConfiguration());
            if (correlationInsight != null) {
                insightList.add(correlationInsight);                
            }
        }

        for (Map.Entry<InsightMeasure, CorrelatedEntity> entry : meaVSStrongNegCorrCatVals.entrySet()) {
            InsightMeasure key = entry.getKey();
            CorrelatedEntity value = entry.getValue();
            InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(key, insightMeta.getCriteria(),insightMeta, insightCategoryLabel, insightSubCategoryLabel, dbProp);
            Insight correlationInsight = getCriteriaCorrelationInsight(value, nonDateDimension, insightGroup, dbProp.getInsightConfiguration());
            if (correlationInsight != null) {
                insightList.add(correlationInsight);                
            }
        }
        return insightList;
    }    
	
    /**
     * The insight data of the same correlations, for the visualization: one
     * MeasureCategoryValCorrelationInsight per strong positive entry, then per strong negative
     * one, added to insightData. Entries without a correlated entity are skipped.
     */
    public static void getOnlyOneNonDateColCorrelationInsightNarrationViz(
            Map<InsightMeasure, CorrelatedEntity> meaVSStrongPosCorrCatVals,
            Map<InsightMeasure, CorrelatedEntity> meaVSStrongNegCorrCatVals, InsightDimension nonDateDimension,
            DBProp dbProp, List<InsightData> insightData) {
        for (Map<InsightMeasure, CorrelatedEntity> meaVSCorrCatVals : Arrays.asList(meaVSStrongPosCorrCatVals, meaVSStrongNegCorrCatVals)) {
            for (Map.Entry<InsightMeasure, CorrelatedEntity> entry : meaVSCorrCatVals.entrySet()) {
                if (entry.getValue() != null) {
                    insightData.add(new MeasureCategoryValCorrelationInsight(entry.getKey(), nonDateDimension, entry.getValue(),
                            dbProp.getInsightConfiguration()));
                }
            }
        }
    }

	/**
	 * Narrates the correlation between two category values of one dimension for a measure. Column
	 * 1 is the measure, texts 1 and 2 are the two category values, and number 1 is the coefficient
	 * with two decimal places. A null entity gives null.
	 */
	private static Insight getCriteriaCorrelationInsight(CorrelatedEntity correlatedEntity, InsightDimension nonDateDimension, InsightGroup insightGroup, InsightConfiguration insightConfiguration) throws NLPException
	{
		Insight correlationInsight = null;
		
		if(correlatedEntity != null)
		{
			String insightCategory = "INSIGHT_ONLY_ONE_NONDATE_CORRELATION_CAT";
			String insightSubCategory = null;
			Double correlation = correlatedEntity.getCorrelation();
			correlatedEntity.getpValue();
			
			InsightNarrationType insightNarrType = null;
			// A positive coefficient picks the INC sub category with positive styling. A
			// coefficient of zero or below picks DEC with negative styling.
			if(correlation > 0)
			{
				insightSubCategory = "INSIGHT_ONLY_ONE_NONDATE_CORRELATION_INC_SC";
				insightNarrType = InsightNarrationType.POSITIVE_NUMBER;
			}
			else
			{
				insightSubCategory = "INSIGHT_ONLY_ONE_NONDATE_CORRELATION_DEC_SC";
				insightNarrType = InsightNarrationType.NEGATIVE_NUMBER;
			}
			
			InsNRCol insNRCol = new InsNRCol(correlatedEntity.getInsightMeasure(), Boolean.TRUE);
			Pair<String, String> criteriaValues = correlatedEntity.getCorrelatedEntites();
			
			String firstCatVal = criteriaValues.getFirst();
			String secondCatVal = criteriaValues.getSecond();
			
			InsNRSingleTxt insNRTxt1 = new InsNRSingleTxt(firstCatVal, InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
			insNRTxt1.setAltToken(nonDateDimension.getMetaAsAltToken());
			InsNRSingleTxt insNRTxt2 = new InsNRSingleTxt(secondCatVal, InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
			insNRTxt2.setAltToken(nonDateDimension.getMetaAsAltToken());
			 
			InsNRCol insiNRCols [] = new InsNRCol [] {insNRCol}; 
			InsNRSingleTxt finalInsNRTextVals [] = new InsNRSingleTxt[] {insNRTxt1, insNRTxt2};
			
			
			NumberFormat nf = new NumberFormat();
			nf.setDecimalPoints(2);
			InsNRNum insNRNum = new InsNRNum(nf, new GenericDouble(correlation), insightNarrType);
			InsNRNum insiNRNums [] = new InsNRNum [] {insNRNum}; 
			
			if(insightCategory != null && insightSubCategory != null)
			{
				InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
				insightNarrationHolder.setInsightCols(insiNRCols);
				insightNarrationHolder.setInsightTextVals(finalInsNRTextVals);
				insightNarrationHolder.setInsightNumVals(insiNRNums);
				
				InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);
				correlationInsight = getInsight(insightNarratorBuilder, insightGroup, insightConfiguration);
			}
		}
		
		return correlationInsight;
	}
	
	/**
	 * A null growth gives an empty map, so callers can iterate the result without a null check.
	 */
	public static Map<String, Insight> getOnlyOneNonDateColTrendInsightNarration (InsightMeasure measure, InsightDimension nonDateColumn, GrowthByCategoryDate growthByCategoryDate,
			Set<String> allowedCriteria, QueryFunction sqlDateFun, InsightMeta insightMeta, String insightCategoryLabel, String insightSubCategoryLabel, DBProp dbProp) throws NLPException
	{
		if(growthByCategoryDate == null)
		{
			return new HashMap<String, Insight>();
		}
		return getOnlyOneNonDateColTrendInsightNarration(measure, nonDateColumn, growthByCategoryDate.getLargestPostiveChangePctCatMap(),
				growthByCategoryDate.getLargestNegativeChangePctCatMap(), allowedCriteria, sqlDateFun, insightMeta, insightCategoryLabel,
				insightSubCategoryLabel, dbProp);
	}

	/**
	 * The same narration from the computation engine's growth by category and date. A null
	 * allowedCriteria narrates every category of the growth.
	 */
	public static Map<String, Insight> getOnlyOneNonDateColTrendInsightNarration1 (InsightMeasure measure, InsightDimension nonDateColumn, CategoryGrowth growthByCategoryDate,
			Set<String> allowedCriteria, QueryFunction sqlDateFun, InsightMeta insightMeta, String insightCategoryLabel, String insightSubCategoryLabel, DBProp dbProp) throws NLPException
	{
		if(growthByCategoryDate == null)
		{
			return new HashMap<String, Insight>();
		}
		return getOnlyOneNonDateColTrendInsightNarration(measure, nonDateColumn, growthByCategoryDate.getLargestPostiveChangePctCatMap(),
				growthByCategoryDate.getLargestNegativeChangePctCatMap(), allowedCriteria, sqlDateFun, insightMeta, insightCategoryLabel,
				insightSubCategoryLabel, dbProp);
	}

	/**
	 * Builds at most one trend insight per category value, keyed by that value, from the largest
	 * positive and the largest negative percent change of each category with their dates. Only
	 * categories present in both maps are narrated, found by iterating the positive map, and a
	 * non-null allowedCriteria further limits them. Changes within ±10 percent are left out. Both
	 * changes beyond gives CASE1 with the fall then the rise, only the fall gives CASE2, only the
	 * rise gives CASE3, and neither gives no insight. For example, +25.0 and -4.0 give CASE3 with
	 * the rise alone.
	 */
	private static Map<String, Insight> getOnlyOneNonDateColTrendInsightNarration (InsightMeasure measure, InsightDimension nonDateColumn,
			Map<String, Pair<Double,String>> largetstPositiveChangePctCatMap, Map<String, Pair<Double,String>> largetstNegativeChangePctCatMap,
			Set<String> allowedCriteria, QueryFunction sqlDateFun, InsightMeta insightMeta, String insightCategoryLabel, String insightSubCategoryLabel, DBProp dbProp) throws NLPException
	{
		Map<String, Insight> catValVSInsightNarratorHolder = new HashMap<String, Insight>();
		
		{
			InsNRCol insNRCol = new InsNRCol(measure);
			InsNRCol insiNRCols [] = new InsNRCol [] {insNRCol};

			 // One signed, two-decimal percent format is shared by every number of every category
			 // in this map.
			 PercentFormat pf = new PercentFormat();
			 
			 pf.setDecimalPoints(2);
			 pf.setShowSign(true);
			 
			 for (Iterator<Map.Entry<String, Pair<Double,String>>> iterator = largetstPositiveChangePctCatMap.entrySet().iterator(); iterator.hasNext(); )
			 {
				 String catVal = null;
				 Pair<Double, String> postiveLargestPctChg = null;
				 Pair<Double, String> negativeLargestPctChg = null;
				 
				 Map.Entry<String, Pair<Double,String>> entry = iterator.next();
				 
				 catVal = entry.getKey();
				 postiveLargestPctChg = entry.getValue();
				 
				 // The fall is looked up by the same category value. A category missing from the
				 // negative map is skipped below.
				 if(largetstNegativeChangePctCatMap.containsKey(catVal))
				 {
					 negativeLargestPctChg = largetstNegativeChangePctCatMap.get(catVal);
				 }

				 // A null allowedCriteria allows every category.
				 if(postiveLargestPctChg != null && negativeLargestPctChg != null && (allowedCriteria == null || allowedCriteria.contains(catVal)))
				 {
					 Double posLargestPctChg = postiveLargestPctChg.getFirst();
					 String posLargestPctChgDate = postiveLargestPctChg.getSecond();
					 
					 Double negLargetstPctChg = negativeLargestPctChg.getFirst();
					 String negLargetstPctChgDate = negativeLargestPctChg.getSecond();
					 
					 List<InsNRDateFun> insNRDateFuns = new ArrayList<InsNRDateFun>();
					 List<InsNRDate> insNRDates = new ArrayList<InsNRDate>();
					 List<InsNRNum> insNRNums = new ArrayList<InsNRNum>();
					 
					 String insightCategory = "INSIGHT_ONLY_ONE_DATE_COL_TREND_CAT";
					 String insightSubCategory = null;
					 
					 
					 // Any missing change or date leaves the sub category null, and the category
					 // then gets no insight.
					 if(posLargestPctChg != null && posLargestPctChgDate != null && negLargetstPctChg != null && negLargetstPctChgDate != null)
					 {
						 // only changes of more than 10 percent either way are narrated
						 if(negLargetstPctChg < -10.0D)
						 {
							 InsNRDateFun insNRDateFun = new InsNRDateFun(InsightFinderUtil.getFunction(sqlDateFun));
							 insNRDateFuns.add(insNRDateFun);
							 
							 InsNRDate insNRDate = new InsNRDate(InsightFinderUtil.getFunction(sqlDateFun), negLargetstPctChgDate);
							 insNRDates.add(insNRDate);
							 
							 GenericDouble insNRDbl = new GenericDouble(negLargetstPctChg);
							 InsNRNum insNRNum = new InsNRNum(pf, insNRDbl, InsightNarrationType.NEGATIVE_NUMBER);
							 insNRNums.add(insNRNum);
							 
							 // In CASE1 the dates and numbers are listed fall first and rise
							 // second, so date 1 and number 1 are the fall.
							 if(posLargestPctChg > 10.0D)
							 {
								InsNRDate insNRDate1 = new InsNRDate(InsightFinderUtil.getFunction(sqlDateFun), posLargestPctChgDate);
								insNRDates.add(insNRDate1);
								
								GenericDouble insNRDb = new GenericDouble(posLargestPctChg);
								InsNRNum insNRNum1 = new InsNRNum(pf, insNRDb, InsightNarrationType.POSITIVE_NUMBER);
								insNRNums.add(insNRNum1);
								
								insightSubCategory = "INSIGHT_ONLY_ONE_DATE_COL_TREND_CASE1_SC";
							 }
							 else
							 {
								 insightSubCategory = "INSIGHT_ONLY_ONE_DATE_COL_TREND_CASE2_SC";
							 }
						 }
						 else if(posLargestPctChg > 10.0D)
						 {
							 // CASE3 narrates the rise alone, as date 1 and number 1.
							 InsNRDateFun insNRDateFun = new InsNRDateFun(InsightFinderUtil.getFunction(sqlDateFun));
							 insNRDateFuns.add(insNRDateFun);
							 
							 InsNRDate insNRDate = new InsNRDate(InsightFinderUtil.getFunction(sqlDateFun), posLargestPctChgDate);
							 insNRDates.add(insNRDate);
							 
							 GenericDouble insNRDbl = new GenericDouble(posLargestPctChg);
							 InsNRNum insNRNum = new InsNRNum(pf, insNRDbl, InsightNarrationType.POSITIVE_NUMBER);
							 insNRNums.add(insNRNum);
							 
							 insightSubCategory = "INSIGHT_ONLY_ONE_DATE_COL_TREND_CASE3_SC";
						 }
					 }
					 
					 if(insightCategory != null && insightSubCategory != null)
					 {
						 InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
						 insightNarrationHolder.setInsightCols(insiNRCols);
						 insightNarrationHolder.setInsightDateFuns(insNRDateFuns.toArray(new InsNRDateFun[insNRDateFuns.size()]));
						 insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
						 insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
						 
						 InsightsNarrationEngine insightsNarrationEngine = new InsightsNarrationEngine();
						 // The criteria group is built only for a category that gets an insight,
						 // from the category value, the measure and the non-date column.
						 InsightGroup insightGroup = insightsNarrationEngine.getCriteriaInsightGroup(catVal, measure, nonDateColumn, insightMeta, insightCategoryLabel, insightSubCategoryLabel,
								 dbProp);
						 
						 InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);
						 Insight insight = getInsight(insightNarratorBuilder, insightGroup, dbProp.getInsightConfiguration());
						 
						 catValVSInsightNarratorHolder.put(catVal, insight);
					 }
				 }
			 }
		}
		
		return catValVSInsightNarratorHolder;
	}
	
	/**
	 * For each measure and each of its per-category holders, builds up to two insights for that
	 * category. The first is a total when the measure's only SQL function is SUM. The second is a
	 * min/max insight when the min and max values and their dates are all known. Results are keyed
	 * by category value. A category seen again, for another measure or holder, replaces the
	 * earlier list, and a category with neither insight maps to an empty list.
	 */
	public static Map<String, List<Insight>> getOnlyOneNonDateColAggInsightNarration (Map<QueryColumn, OnlyOneNonDateColByDateAggInsightHolder[]> measureColVSOnlyOneNonDateColByDateAggInsightHolder, InsightDimension nonDateColumn,  
			QueryFunction sqlDateFun, String insightCategoryLabel, String insightSubCategoryLabel, DBProp dbProp, InsightMeta insightMeta) throws NLPException
	{
		Map<String, List<Insight>> catValVSInsightNarratorHolder = new HashMap<String, List<Insight>>();
		
		for (Iterator<Map.Entry<QueryColumn, OnlyOneNonDateColByDateAggInsightHolder[]>> iteratorMeasureCol = measureColVSOnlyOneNonDateColByDateAggInsightHolder.entrySet().iterator(); iteratorMeasureCol.hasNext(); )
		{
			Map.Entry<QueryColumn, OnlyOneNonDateColByDateAggInsightHolder[]> entry = iteratorMeasureCol.next();
			QueryColumn meaQueryColumn = entry.getKey();
			QueryFunction[] meaSQLFun = meaQueryColumn.getSQLFunction();
			OnlyOneNonDateColByDateAggInsightHolder onlyOneNonDateColByDateAggInsightHolderArr [] = entry.getValue();
			
			List<Insight> insights = null;
			for(int i = 0 ; i < onlyOneNonDateColByDateAggInsightHolderArr.length ; i++)
			{
				// A new list for each holder. At the end of this iteration it is put into the map
				// under the holder's category value.
				insights = new ArrayList<Insight>();
				OnlyOneNonDateColByDateAggInsightHolder onlyOneNonDateColByDateAggInsightHolder = onlyOneNonDateColByDateAggInsightHolderArr[i];
				Numeric minVal = onlyOneNonDateColByDateAggInsightHolder.getMinVal();
				String minValDate = onlyOneNonDateColByDateAggInsightHolder.getMinValDate();
				Numeric maxVal = onlyOneNonDateColByDateAggInsightHolder.getMaxVal();
				String maxValDate = onlyOneNonDateColByDateAggInsightHolder.getMaxValDate();
				Numeric sumVal = onlyOneNonDateColByDateAggInsightHolder.getTotalVal();
				Numeric avgVal = onlyOneNonDateColByDateAggInsightHolder.getAvgVal();
				String catVal = onlyOneNonDateColByDateAggInsightHolder.getCatValue();
				
				String insightCategory = "INSIGHT_ONLY_ONE_NONDATE_AGG_CAT"; 
				String insightSubCategory = null;
				
				InsNRFun insNRFuns [] = null;
				InsNRCol insNRCols [] = null;
				InsNRNum insNRNums [] = null;
				InsNRDate insNRDates [] = null;
				InsightWidgetType3 insightWidget = null;
				
				InsightsNarrationEngine insightsNarrationEngine = new InsightsNarrationEngine();
				// The criteria group is built for every holder, before knowing whether any insight
				// results from it.
				InsightGroup insightGroup = insightsNarrationEngine.getCriteriaInsightGroup(catVal, (InsightMeasure)meaQueryColumn.getInsightCol(), nonDateColumn, insightMeta, insightCategoryLabel,
						insightSubCategoryLabel, dbProp);
				
				// CASE1 narrates the capitalized function word, the column and the total in the
				// column's format.
				if(meaSQLFun.length == 1 && meaSQLFun[0] == QueryFunction.SUM)
				{
					insightSubCategory = "INSIGHT_ONLY_ONE_NONDATE_AGG_CASE1_SC";
					
					InsNRFun insNRFun = new InsNRFun(InsightFinderUtil.getFunction(meaSQLFun[0]), Boolean.TRUE);
					InsNRCol insNRCol = new InsNRCol(meaQueryColumn.getInsightCol());
					InsNRNum insNRNum = new InsNRNum(meaQueryColumn.getInsightCol().getFormat(), sumVal, InsightNarrationType.NUMBER);
					
					insNRFuns = new InsNRFun [] {insNRFun};
					insNRCols = new InsNRCol [] {insNRCol};
					insNRNums = new InsNRNum [] {insNRNum};
					
					InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
					insightNarrationHolder.setInsightFuns(insNRFuns);
					insightNarrationHolder.setInsightCols(insNRCols);
					insightNarrationHolder.setInsightNumVals(insNRNums);
					
					InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);
					Insight sumInsight = InsightNarrator.getInsight(insightNarratorBuilder, insightGroup, dbProp.getInsightConfiguration());
					
					insights.add(sumInsight);
				}
				
				// CASE2 narrates the min (negative style) and the max (positive style), each with
				// its date in the same order. For a single SUM with a known average, CASE3 adds
				// the average as number 3. The three-value widget (average, minimum, maximum) is
				// set on the holder itself.
				if(minVal != null && maxVal != null && minValDate != null && maxValDate != null)
				{
					insightSubCategory = "INSIGHT_ONLY_ONE_NONDATE_AGG_CASE2_SC"; 
					
					InsNRNum insNRNum = new InsNRNum(meaQueryColumn.getInsightCol().getFormat(), minVal, InsightNarrationType.NEGATIVE_NUMBER);
					InsNRNum insNRNum1 = new InsNRNum(meaQueryColumn.getInsightCol().getFormat(), maxVal, InsightNarrationType.POSITIVE_NUMBER);
					
					InsNRCol insNRCol = new InsNRCol(meaQueryColumn.getInsightCol());
					
					InsNRDate minDate = new InsNRDate(InsightFinderUtil.getFunction(sqlDateFun), minValDate);
					InsNRDate maxDate = new InsNRDate(InsightFinderUtil.getFunction(sqlDateFun), maxValDate);
					
					insNRCols = new InsNRCol [] {insNRCol};
					insNRDates = new InsNRDate[] {minDate, maxDate};
					insNRNums = new InsNRNum [] {insNRNum, insNRNum1};
					
					if(meaSQLFun.length == 1 && meaSQLFun[0] == QueryFunction.SUM && avgVal != null)
					{
						insightSubCategory = "INSIGHT_ONLY_ONE_NONDATE_AGG_CASE3_SC"; 
						
						InsNRNum insNRNum2 = new InsNRNum(meaQueryColumn.getInsightCol().getFormat(), avgVal, InsightNarrationType.NUMBER);
						insNRNums = new InsNRNum [] {insNRNum, insNRNum1, insNRNum2};
					}
					
					try
					{
						insightWidget = new InsightWidgetType3();
						
						insightWidget.setDataColumn(meaQueryColumn.getInsightCol());
						WidgetValue widgetValue1 = new WidgetValue();
						widgetValue1.setWidgetFunction(WidgetFunction.AVERAGE);
						
						WidgetValue widgetValue2 = new WidgetValue();
						widgetValue2.setWidgetFunction(WidgetFunction.MINIMUM);
						
						WidgetValue widgetValue3 = new WidgetValue();
						widgetValue3.setWidgetFunction(WidgetFunction.MAXIMUM);
						
						insightWidget.setPrimaryValue(widgetValue1);
						insightWidget.setSecondaryValue(widgetValue2);
						insightWidget.setTernaryValue(widgetValue3);
					}
					catch(Exception ex)
					{
						throw new NLPException(InsightExceptions.INSIGHT_VISUALIZATION_EXCEPTION);
					}
					
					InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
					insightNarrationHolder.setInsightCols(insNRCols);
					insightNarrationHolder.setInsightDates(insNRDates);
					insightNarrationHolder.setInsightNumVals(insNRNums);
					insightNarrationHolder.setInsightVisualization(insightWidget);
	
					InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);
					Insight minMaInsight = getInsight(insightNarratorBuilder, insightGroup, dbProp.getInsightConfiguration());
					
					insights.add(minMaInsight);
				}
				
				// put replaces any earlier list for the same category value, such as one from
				// another measure of this map.
				catValVSInsightNarratorHolder.put(catVal, insights);
			}
		}
		
		return catValVSInsightNarratorHolder;
	}
	
	public static ArrayList<Insight> getGrowthInsightNarration(GrowthByDate growthByDate, GrowthByCategoryDate growthByCategoryDate, QueryFunction sqlDateFun, InsightDimension nonDateCol, InsightGroup insightGroup,
			InsightConfiguration insightConfiguration) throws NLPException
	{
		new InsightSQLiteUtilAPI();
		// Unpacks the largest changes by date into the shared builder. A null category growth
		// means there is no per-category narration.
		return getGrowthInsightNarration(growthByDate.getMeasureColumn().getInsightCol(),
				growthByDate.getLargestNegativeChangeInPct(), growthByDate.getLargestNegativeChangeInPctDate(),
				growthByDate.getLargestNegativeChangeInValue(), growthByDate.getLargestNegativeChangeInValueDate(),
				growthByDate.getLargestPositiveChangeInPct(), growthByDate.getLargestPositiveChangeInPctDate(),
				growthByDate.getLargestPositiveChangeInValue(), growthByDate.getLargestPositiveChangeInValueDate(),
				growthByCategoryDate != null ? growthByCategoryDate.getDateVSCatVSGrowth() : null,
				sqlDateFun, nonDateCol, insightGroup, insightConfiguration);
	}

	/**
	 * The same narration from the computation engine's growth of the measure by date and by
	 * category and date. Without a date growth there is none.
	 */
	public static ArrayList<Insight> getGrowthInsightNarration1(com.zoho.nlp.computationengine.Growth growthByDate,
			CategoryGrowth growthByCategoryDate, QueryFunction sqlDateFun, InsightMeasure measure, InsightDimension nonDateCol,
			InsightGroup insightGroup, InsightConfiguration insightConfiguration) throws NLPException
	{
		if(growthByDate == null)
		{
			return new ArrayList<Insight>();
		}
		return getGrowthInsightNarration(measure,
				growthByDate.getLargestNegativeChangeInPct(), toDateArray(growthByDate.getLargestNegativeChangeInPctDate()),
				growthByDate.getLargestNegativeChangeInValue(), toDateArray(growthByDate.getLargestNegativeChangeInValueDate()),
				growthByDate.getLargestPositiveChangeInPct(), toDateArray(growthByDate.getLargestPositiveChangeInPctDate()),
				growthByDate.getLargestPositiveChangeInValue(), toDateArray(growthByDate.getLargestPositiveChangeInValueDate()),
				growthByCategoryDate != null ? growthByCategoryDate.getDateVSCatVSGrowth() : null,
				sqlDateFun, nonDateCol, insightGroup, insightConfiguration);
	}

	/**
	 * The array follows the set's iteration order, and a null set stays null.
	 */
	private static String[] toDateArray(Set<String> dates)
	{
		return dates != null ? dates.toArray(new String[dates.size()]) : null;
	}

	/**
	 * growthByCatDate is null when there is no growth by category.
	 */
	private static ArrayList<Insight> getGrowthInsightNarration(InsightColumn meaCol,
			Double largestNegativePctChg, String[] largetNegativePctChgDates, Numeric largetstNegativeValChg, String[] largestNegativeValChgDates,
			Double largestPositivePctChg, String[] largetPositivePctChgDates, Numeric largetstPositiveValChg, String[] largestPositiveValChgDates,
			Map<String, Map<String, Pair<Numeric, Double>>> growthByCatDate, QueryFunction sqlDateFun, InsightDimension nonDateCol,
			InsightGroup insightGroup, InsightConfiguration insightConfiguration) throws NLPException
	{
		ArrayList<Insight> insights = new ArrayList<Insight>();
		
		// Without category growth there are at most two insights: the rise first when above +10
		// percent, then the fall when below -10 percent. For example, +15.2 and -8.0 give only the
		// rise. A null change is skipped.
		if(growthByCatDate == null)
		{
			if(largestPositivePctChg != null && largestPositivePctChg > 10.0)
			{
				Insight insight = handleGrowthByDateNarration(largetPositivePctChgDates, largestPositiveValChgDates, sqlDateFun, largetstPositiveValChg, largestPositivePctChg,
						meaCol, insightGroup, insightConfiguration);
				
				if(insight != null)
				{
					insights.add(insight);
				}
			}
			
			if(largestNegativePctChg != null && largestNegativePctChg < -10.0D)
			{
				Insight insight = handleGrowthByDateNarration(largetNegativePctChgDates, largestNegativeValChgDates, sqlDateFun, largetstNegativeValChg, largestNegativePctChg, meaCol,
						insightGroup, insightConfiguration);
				
				if(insight != null)
				{
					insights.add(insight);
				}
			}
		}
		else
		{
			 
			// With category growth, each qualifying change may yield several insights, and the
			// rise's insights are listed before the fall's.
			if(largestPositivePctChg != null && largestPositivePctChg > 10.0D)
			{	
				ArrayList<Insight> positiveChangeInsights = handleGrowthByDateNarration(largetPositivePctChgDates, largestPositiveValChgDates, sqlDateFun, nonDateCol, largetstPositiveValChg,
						largestPositivePctChg, meaCol, growthByCatDate, insightGroup, insightConfiguration);
				
				insights.addAll(positiveChangeInsights);
			}
			
			if(largestNegativePctChg != null && largestNegativePctChg < -10.0D)
			{
				ArrayList<Insight> negativeChangeInsights = handleGrowthByDateNarration(largetNegativePctChgDates, largestNegativeValChgDates, sqlDateFun, nonDateCol, largetstNegativeValChg,
						largestNegativePctChg, meaCol, growthByCatDate, insightGroup, insightConfiguration);
				
				insights.addAll(negativeChangeInsights);
			}
		}
		
		return insights; 
	}


	/**
	 * Narrates one change of the measure over dates, without categories. When the percent change
	 * and the value change share their dates, one date entry is narrated with CASE7 for a rise or
	 * CASE8 for a fall. Otherwise the value-change dates come first and the percent-change dates
	 * second, with CASE9 or CASE10. The numbers are always the value change in the column's format
	 * and then the signed percent with two format digits. A change within ±10 gives null.
	 */
	private static Insight handleGrowthByDateNarration(String[] largetPctChgDates, String[] largestValChgDates, QueryFunction sqlDateFun, Numeric largetstValChg, Double largestPctChg,InsightColumn meaCol, InsightGroup insightGroup,InsightConfiguration insightConfiguration) throws NLPException {
		Boolean isPositive=null;
		if(largestPctChg>10)
		{
			isPositive=Boolean.TRUE;
		}
		else if (largestPctChg < -10) {
			isPositive=Boolean.FALSE;
		}
		
		List<InsNRDatePrep> insNRDatePreps = new ArrayList<>();
		List<InsNRDate> insNRDates = new ArrayList<>();
		List<InsNRNum> insNRNums = new ArrayList<>();
		String insightCategory = "INSIGHT_DATE_GROWT_CAT";
		String insightSubCategory = null;
		PercentFormat pf = new PercentFormat();
		pf.setDecimalPoints(2);
		pf.setShowSign(true);
		if(isPositive!=null)
		{
			// Arrays.equals is true only for the same dates in the same order, or when both arrays
			// are null.
			if(Arrays.equals(largetPctChgDates,largestValChgDates))
			{
				InsightNarrationType insightNarrationType=InsightNarrationType.NUMBER;
				if(isPositive)
				{
					insightSubCategory = "INSIGHT_DATE_GROWTH_CASE7_SC";
					insightNarrationType = InsightNarrationType.POSITIVE_NUMBER;
				}
				else {
					insightSubCategory = "INSIGHT_DATE_GROWTH_CASE8_SC";
					insightNarrationType = InsightNarrationType.NEGATIVE_NUMBER;
				}
				Function fun=InsightFinderUtil.getFunction(sqlDateFun);
				InsNRDatePrep insNRDatePrep1 = new InsNRDatePrep(fun);
				insNRDatePreps.add(insNRDatePrep1);
				InsNRDate insNRDate1 = new InsNRDate(fun,largetPctChgDates);
				insNRDates.add(insNRDate1);
				InsNRNum insNRNum1 = new InsNRNum(meaCol.getFormat(),largetstValChg,insightNarrationType);
				insNRNums.add(insNRNum1);
				GenericDouble num2 = new GenericDouble(largestPctChg);
				num2.setFormatDigits(2);
				InsNRNum insNRNum2 = new InsNRNum(pf,num2,insightNarrationType);
				insNRNums.add(insNRNum2);
			}
			else {
				InsightNarrationType insightNarrationType=InsightNarrationType.NUMBER;
				if(isPositive)
				{
					insightSubCategory = "INSIGHT_DATE_GROWTH_CASE9_SC";
					insightNarrationType = InsightNarrationType.POSITIVE_NUMBER;
				}
				else {
					insightSubCategory = "INSIGHT_DATE_GROWTH_CASE10_SC";
					insightNarrationType = InsightNarrationType.NEGATIVE_NUMBER;
				}
				Function fun=InsightFinderUtil.getFunction(sqlDateFun);
				InsNRDatePrep insNRDatePrep1 = new InsNRDatePrep(fun);
				insNRDatePreps.add(insNRDatePrep1);
				InsNRDate insNRDate1 = new InsNRDate(fun,largestValChgDates);
				insNRDates.add(insNRDate1);
				InsNRDate insNRDate2 = new InsNRDate(fun,largetPctChgDates);
				insNRDates.add(insNRDate2);
				InsNRNum insNRNum1 = new InsNRNum(meaCol.getFormat(),largetstValChg,insightNarrationType);
				insNRNums.add(insNRNum1);
				GenericDouble num2 = new GenericDouble(largestPctChg);
				num2.setFormatDigits(2);
				InsNRNum insNRNum2 = new InsNRNum(pf,num2,insightNarrationType);
				insNRNums.add(insNRNum2);
			}
			if(insightCategory!=null && insightSubCategory!=null)
			{
				InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory,insightSubCategory);
				insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
				insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
				insightNarrationHolder.setInsNRDatePreps(insNRDatePreps.toArray(new InsNRDatePrep[insNRDatePreps.size()]));
				return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightConfiguration);
			}
		}
		return null;
	}
	
	/**
	 * Narrates one change of the measure together with the categories that drove it most, from the
	 * per-date category growth. Callers pass only changes beyond ±10 percent, so isPositive is
	 * set. Each date array needs at least one date, because the category growth is looked up by
	 * its first date. Date function 1 is the measure's date function in every sentence built here.
	 */
	private static ArrayList<Insight> handleGrowthByDateNarration(String[] largetPctChgDates, String[] largestValChgDates, QueryFunction sqlDateFun, InsightDimension nonDateCol,Numeric largetstValChg, Double largestPctChg,InsightColumn meaCol,Map<String, Map<String, Pair<Numeric,Double>>> growthByCatDate, InsightGroup insightGroup,InsightConfiguration insightConfiguration) throws NLPException {
		ArrayList<Insight> insights = new ArrayList<>();
		Boolean isPositive=null;
		if(largestPctChg>10)
		{
			isPositive=Boolean.TRUE;
		}
		else if (largestPctChg < -10) {
			isPositive=Boolean.FALSE;
		}
		PercentFormat pf = new PercentFormat();
		pf.setDecimalPoints(2);
		pf.setShowSign(true);
		
		InsNRCol insNRCol =new InsNRCol(meaCol);
		InsNRCol[] insNRCols = new InsNRCol[] {insNRCol};
		List<InsNRDateFun> insNRDateFuns = new ArrayList<>();
		Function sqlFun1=InsightFinderUtil.getFunction(sqlDateFun);
		InsNRDateFun insNRDateFun1 = new InsNRDateFun(sqlFun1);
		insNRDateFuns.add(insNRDateFun1);
		String insightCategory = "INSIGHT_DATE_GROWT_CAT";
		// Same dates for both changes: one insight with two sentences. The first, CASE1 for a rise
		// or CASE2 for a fall, states the value and percent change. The second, added after
		// updateWhiteSpace, names the leading category by value and by percent. It uses one name
		// when they agree (CASE3 or CASE11), and two names with their value and percent when they
		// differ (CASE4 or CASE12).
		if(Arrays.equals(largetPctChgDates,largestValChgDates))
		{
			List<InsNRDate> insNRDates = new ArrayList<>();
			List<InsNRNum> insNRNums = new ArrayList<>();
			List<InsNRSingleTxt> insTxtNums = new ArrayList<>();
			String insightSubCategory = null;
			Insight insight = new Insight(insightGroup);
			InsNRDate insNRDate1 = new InsNRDate(sqlFun1,largetPctChgDates);
			insNRDates.add(insNRDate1);
			InsightNarrationType insightNarrationType=null;
			if(isPositive)
			{
				insightSubCategory = "INSIGHT_DATE_GROWTH_CASE1_SC";
				insightNarrationType = InsightNarrationType.POSITIVE_NUMBER;
			}
			else {
				insightSubCategory = "INSIGHT_DATE_GROWTH_CASE2_SC";
				insightNarrationType = InsightNarrationType.NEGATIVE_NUMBER;
			}
			InsNRNum insNRNum1 = new InsNRNum(meaCol.getFormat(),largetstValChg,insightNarrationType);
			insNRNums.add(insNRNum1);
			GenericDouble num2 = new GenericDouble(largestPctChg);
			InsNRNum insNRNum2 = new InsNRNum(pf,num2,insightNarrationType);
			insNRNums.add(insNRNum2);
			if(insightCategory!=null && insightSubCategory!=null)
			{
				InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory,insightSubCategory);
				insightNarrationHolder.setInsightCols(insNRCols);
				insightNarrationHolder.setInsightDateFuns(insNRDateFuns.toArray(new InsNRDateFun[insNRDateFuns.size()]));
				insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
				insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
				insightNarrationHolder.setInsightTextVals(insTxtNums.toArray(new InsNRSingleTxt[insTxtNums.size()]));
				updateInsight(insight, new InsightNarratorBuilder(insightNarrationHolder), insightConfiguration);
				// The lists are emptied so that the second sentence's holder carries only the
				// column and what the category step adds. It has no dates or date functions of its
				// own.
				insNRDateFuns = new ArrayList<>();
				insNRDates = new ArrayList<>();
				insNRNums = new ArrayList<>();
				insTxtNums = new ArrayList<>();
			}
			Map<String, Pair<Numeric,Double>> catVSGrowth = growthByCatDate.get(largetPctChgDates[0]);
			if(catVSGrowth!=null)
			{
				// For a rise, "leading" means the highest growth, and for a fall the lowest. For
				// example, a rise with A at (5, 10%) and B at (8, 4%) has B as value leader and A
				// as percent leader, so both are named under CASE4.
				Pair<String, Numeric> bestORworstCatByVal = isPositive?getBestCatBasedOnVal(catVSGrowth):getWorstCatBasedOnVal(catVSGrowth);
				Pair<String, Double> bestOrWorstCatByPct = isPositive?getBestCatBasedOnPct(catVSGrowth):getWorstCatBasedOnPct(catVSGrowth);
				if(bestORworstCatByVal.getFirst().equals(bestOrWorstCatByPct.getFirst()))
				{
					InsNRSingleTxt insNRTxt = new InsNRSingleTxt(bestORworstCatByVal.getFirst(),InsightNarrationType.KEY_TEXT_VALUE,Boolean.TRUE,Boolean.TRUE);
					insNRTxt.setAltToken(nonDateCol.getMetaAsAltToken());
					insTxtNums.add(insNRTxt);
					insightSubCategory = isPositive?"INSIGHT_DATE_GROWTH_CASE3_SC":"INSIGHT_DATE_GROWTH_CASE11_SC";
				}
				else {
					InsNRSingleTxt insNRTxt = new InsNRSingleTxt(bestORworstCatByVal.getFirst(),InsightNarrationType.KEY_TEXT_VALUE,Boolean.TRUE,Boolean.TRUE);
					insNRTxt.setAltToken(nonDateCol.getMetaAsAltToken());
					insTxtNums.add(insNRTxt);
					InsNRSingleTxt insNRTxt2 = new InsNRSingleTxt(bestOrWorstCatByPct.getFirst(),InsightNarrationType.KEY_TEXT_VALUE,Boolean.TRUE,Boolean.TRUE);
					insNRTxt2.setAltToken(nonDateCol.getMetaAsAltToken());
					insTxtNums.add(insNRTxt2);
					InsNRNum insNRSubNum1 = new InsNRNum(meaCol.getFormat(),bestORworstCatByVal.getSecond(),insightNarrationType);
					insNRNums.add(insNRSubNum1);
					GenericDouble subNum2 = new GenericDouble(bestOrWorstCatByPct.getSecond());
					InsNRNum insNRSubNum2 = new InsNRNum(pf,subNum2,insightNarrationType);
					insNRNums.add(insNRSubNum2);
					insightSubCategory = isPositive?"INSIGHT_DATE_GROWTH_CASE4_SC":"INSIGHT_DATE_GROWTH_CASE12_SC";
				}
				if(insightCategory!=null && insightSubCategory!=null)
				{
					InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory,insightSubCategory);
					insightNarrationHolder.setInsightCols(insNRCols);
					insightNarrationHolder.setInsightDateFuns(insNRDateFuns.toArray(new InsNRDateFun[insNRDateFuns.size()]));
					insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
					insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
					insightNarrationHolder.setInsightTextVals(insTxtNums.toArray(new InsNRSingleTxt[insTxtNums.size()]));
					// updateWhiteSpace separates the category sentence from the first one inside
					// the same insight.
					insight.updateWhiteSpace(InsightContentType.INSIGHT_NARRATION);
					updateInsight(insight, new InsightNarratorBuilder(insightNarrationHolder), insightConfiguration);
					insNRDateFuns = new ArrayList<>();
					insNRDates = new ArrayList<>();
					insNRNums = new ArrayList<>();
					insTxtNums = new ArrayList<>();
				}
				
			}
			// The insight is kept only when its JSON holds at least one insightval entry.
			boolean isEmpty = insight.getInsight().getJSONArray("insightval").length() == 0;
			if (!isEmpty) {
				insights.add(insight);
			}
		}
		else {
			// Different dates: two separate insights. One is for the absolute change with its
			// leading category by value (CASE5_1 or CASE6_1), the other for the percent change
			// with its leading category by percent (CASE5_2 or CASE6_2). Each is made only when
			// the category growth has an entry for its own first date.
			String insightSubCategoryAbsoulute = null;
			String insightSubCategoryPercentage = null;
			InsightNarrationType insightNarrationType=null;
			if(isPositive)
			{
				insightSubCategoryAbsoulute = "INSIGHT_DATE_GROWTH_CASE5_1_SC";
				insightSubCategoryPercentage ="INSIGHT_DATE_GROWTH_CASE5_2_SC";
				insightNarrationType = InsightNarrationType.POSITIVE_NUMBER;
			}
			else {
				insightSubCategoryAbsoulute = "INSIGHT_DATE_GROWTH_CASE6_1_SC";
				insightSubCategoryPercentage = "INSIGHT_DATE_GROWTH_CASE6_2_SC";
				insightNarrationType = InsightNarrationType.NEGATIVE_NUMBER;
			}
			
			ArrayList<InsNRDate> absDates = new ArrayList<>();
			InsNRDate absDate = new InsNRDate(sqlFun1,largestValChgDates);
			absDates.add(absDate);
			
			ArrayList<InsNRNum> absNums = new ArrayList<>();
			InsNRNum absChange = new InsNRNum(meaCol.getFormat(),largetstValChg,insightNarrationType);
			absNums.add(absChange);
			
			// The absolute sentence looks up categories on the value-change date, and the percent
			// sentence further down uses the percent-change date.
			Map<String, Pair<Numeric,Double>> catVSGrowth = growthByCatDate.get(largestValChgDates[0]);
			if(catVSGrowth!=null)
			{
			Pair<String, Numeric> bestOrWorstCatByVal = isPositive?getBestCatBasedOnVal(catVSGrowth):getWorstCatBasedOnVal(catVSGrowth) ;
			InsNRNum absCatContribution = new InsNRNum(meaCol.getFormat(),bestOrWorstCatByVal.getSecond(),insightNarrationType);
			absNums.add(absCatContribution);
			
			ArrayList<InsNRTxt> absTxts = new ArrayList<>();
			InsNRSingleTxt absCat = new InsNRSingleTxt(bestOrWorstCatByVal.getFirst(),InsightNarrationType.KEY_TEXT_VALUE,Boolean.TRUE,Boolean.TRUE);
			absCat.setAltToken(nonDateCol.getMetaAsAltToken());
			absTxts.add(absCat);
			
			InsightNarrationHolder absInsightNarrationHolder = new InsightNarrationHolder(insightCategory,insightSubCategoryAbsoulute);
			absInsightNarrationHolder.setInsightCols(insNRCols);
			absInsightNarrationHolder.setInsightDateFuns(insNRDateFuns.toArray(new InsNRDateFun[insNRDateFuns.size()]));
			absInsightNarrationHolder.setInsightDates(absDates.toArray(new InsNRDate[absDates.size()]));
			absInsightNarrationHolder.setInsightNumVals(absNums.toArray(new InsNRNum[absNums.size()]));
			absInsightNarrationHolder.setInsightTextVals(absTxts.toArray(new InsNRTxt[absTxts.size()]));
			Insight absInsight = getInsight(new InsightNarratorBuilder(absInsightNarrationHolder), insightGroup, insightConfiguration);
			if(absInsight!=null)
			{
				insights.add(absInsight);
			}
			}
			
			ArrayList<InsNRDate> pctDates = new ArrayList<>();
			InsNRDate pctDate = new InsNRDate(sqlFun1,largetPctChgDates);
			pctDates.add(pctDate);
			
			ArrayList<InsNRNum> pctNums = new ArrayList<>();
			InsNRNum pctChange = new InsNRNum(pf,new GenericDouble(largestPctChg),insightNarrationType);
			pctNums.add(pctChange);
			
			Map<String, Pair<Numeric,Double>> catVSGrowthPct = growthByCatDate.get(largetPctChgDates[0]);
			if(catVSGrowthPct!=null)
			{
			Pair<String, Double> bestOrWorstCatByPct = isPositive?getBestCatBasedOnPct(catVSGrowthPct):getWorstCatBasedOnPct(catVSGrowthPct);
			InsNRNum pctCatContribution = new InsNRNum(pf,new GenericDouble(bestOrWorstCatByPct.getSecond()),insightNarrationType);
			pctNums.add(pctCatContribution);
			
			ArrayList<InsNRTxt> pctTxts = new ArrayList<>();
			InsNRSingleTxt pctCat = new InsNRSingleTxt(bestOrWorstCatByPct.getFirst(),InsightNarrationType.KEY_TEXT_VALUE,Boolean.TRUE,Boolean.TRUE);
			pctCat.setAltToken(nonDateCol.getMetaAsAltToken());
			pctTxts.add(pctCat);
			
			InsightNarrationHolder pctInsightNarrationHolder = new InsightNarrationHolder(insightCategory,insightSubCategoryPercentage);
			pctInsightNarrationHolder.setInsightCols(insNRCols);
			pctInsightNarrationHolder.setInsightDateFuns(insNRDateFuns.toArray(new InsNRDateFun[insNRDateFuns.size()]));
			pctInsightNarrationHolder.setInsightDates(pctDates.toArray(new InsNRDate[pctDates.size()]));
			pctInsightNarrationHolder.setInsightNumVals(pctNums.toArray(new InsNRNum[pctNums.size()]));
			pctInsightNarrationHolder.setInsightTextVals(pctTxts.toArray(new InsNRTxt[pctTxts.size()]));
			Insight pctInsight = getInsight(new InsightNarratorBuilder(pctInsightNarrationHolder), insightGroup, insightConfiguration);
			if(pctInsight!=null)
			{
				insights.add(pctInsight);
			}
			}
		}
		return insights;
	}
	
	/**
	 * Returns the category with the highest value change and that change. On a tie, the first in
	 * the map's iteration order wins, since only a strictly greater value replaces it. An empty
	 * map gives a pair of nulls.
	 */
	private static Pair<String,Numeric> getBestCatBasedOnVal(Map<String, Pair<Numeric,Double>> catVSGrowth)
	{
		String bestCategory = null;
		Numeric bestVal = null;
		Iterator iterator = catVSGrowth.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Pair<Numeric,Double>> entry = (Map.Entry<String, Pair<Numeric,Double>>) iterator.next();
	        String category=entry.getKey();
	        Pair<Numeric,Double> growthVal=entry.getValue();
	        Numeric val = growthVal.getFirst();
	        if(bestCategory==null || GenericArithmeticUtil.compareTo(val, bestVal)>0)
	        {
	        	bestCategory=category;
	        	bestVal=val;
	        }
		}
		return new Pair<String,Numeric>(bestCategory, bestVal);
	}
	
	/**
	 * Returns the category with the lowest value change, with the same tie and empty-map rules as
	 * the highest.
	 */
	private static Pair<String,Numeric> getWorstCatBasedOnVal(Map<String, Pair<Numeric,Double>> catVSGrowth)
	{
		String worstCategory = null;
		Numeric worstVal = null;
		Iterator iterator = catVSGrowth.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Pair<Numeric,Double>> entry = (Map.Entry<String, Pair<Numeric,Double>>) iterator.next();
	        String category=entry.getKey();
	        Pair<Numeric,Double> growthVal=entry.getValue();
	        Numeric val = growthVal.getFirst();
	        if(worstCategory==null || GenericArithmeticUtil.compareTo(val, worstVal)<0)
	        {
	        	worstCategory=category;
	        	worstVal=val;
	        }
		}
		return new Pair<String,Numeric>(worstCategory, worstVal);
	}
	
	/**
	 * Returns the category with the highest percent change, compared with Double.compareTo, with
	 * the same tie and empty-map rules.
	 */
	private static Pair<String,Double> getBestCatBasedOnPct(Map<String, Pair<Numeric,Double>> catVSGrowth)
	{
		String bestCategory = null;
		Double bestPct = null;
		Iterator iterator = catVSGrowth.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Pair<Numeric,Double>> entry = (Map.Entry<String, Pair<Numeric,Double>>) iterator.next();
	        String category=entry.getKey();
			Pair<Numeric,Double> growthVal=entry.getValue();
			Double pct=growthVal.getSecond();
			if(bestCategory==null || pct.compareTo(bestPct)>0)
	        {
	        	bestCategory=category;
	        	bestPct=pct;
	        }
		}
		return new Pair<String,Double>(bestCategory, bestPct);
	}


	
	
	/**
	 * Returns the category with the lowest percent change, compared with Double.compareTo, with
	 * the same tie and empty-map rules.
	 */
	private static Pair<String,Double> getWorstCatBasedOnPct(Map<String, Pair<Numeric, Double>> catVSGrowth)
	{
		Double pct = null;
		String category = null;
		
		Iterator entries = catVSGrowth.entrySet().iterator();
	    while (entries.hasNext()) {
	        Map.Entry<String, Pair<Numeric,Double>> entry = (Map.Entry<String, Pair<Numeric,Double>>) entries.next();
	        String cat = entry.getKey();
	        Pair<Numeric,Double> growthVal = entry.getValue();
	        
	        Double temp = growthVal.getSecond();
	        
	        if(category == null || temp.compareTo(pct) < 0)
	        {
	        	// Most hit category
	        	category = cat;
	        	// percentage change 
	        	pct = temp;
	        }
	    }
	    
	    return new Pair<String,Double> (category,pct);
	}
	
	
	/**
	 * Narrates how the categories moved between the last two dates. Date 1 is always the end date
	 * and column 1 the measure. The sub category follows which trend lists are non-empty: rises
	 * only, falls only, both, or neither. A single category with rises only, falls only or no
	 * change at all, and no category at all, yield no sub category and so null.
	 */
	public static Insight getLastTwoDatesGrpCategoryInsightsNarration(InsightColumn catDBCol, InsightMeasure measureCol,Map<String, String[]> catVSAnalysisData,
			List<String> bestCat,Double bestCatPct, List<String> worstCat, Double worstCatPct, List<String> upTrendList, List<String> downTrendList, List<String> noChangeTrendList, QueryFunction sqlDateFun,String startDateTimeStamp, String endDateTimeStamp, InsightGroup insightGroup, InsightConfiguration insightConfiguration) throws NLPException {
		String insightCategory = "INSIGHT_LAST_TWO_DATES_CAT";
		String insightSubCategory = null;
		
		// totalCat counts the categories across the three lists. For example, 2 up, 0 down and 1
		// unchanged give 3.
		int totalCat = upTrendList.size()+downTrendList.size()+noChangeTrendList.size();
		
		// Get all top categories
		List<String> allCategories = new ArrayList<>();
		// allCategories keeps the up, down, no-change order, so text 1 lists the rising categories
		// first where it is used.
		allCategories.addAll(upTrendList);
		allCategories.addAll(downTrendList);
		allCategories.addAll(noChangeTrendList);
		
		// List of all category trendings identified
		String[] allTrendedCategories = allCategories.toArray(new String[allCategories.size()]);
		
		//List of top dates relation
		InsNRDate lastDate = new InsNRDate(InsightFinderUtil.getFunction(sqlDateFun),endDateTimeStamp);
		
		InsNRDate[] insNRDates = new InsNRDate[] {lastDate};

		//List of top cols
		List<InsNRCol> insNRCols = new ArrayList<>();
		//List of dateFuns
		List<InsNRDateFun> insNRDateFuns = new ArrayList<>();
		
		//List of top numbers
		List<InsNRNum> insNRNums = new ArrayList<>();
		//List of top texts
		List<InsNRTxt> insNRTxts = new ArrayList<>();
		
		InsNRCol insNRCol = new InsNRCol(measureCol);
		insNRCols.add(insNRCol);
		
		//Case1:UpTre
		if(upTrendList.size() > 0 && downTrendList.isEmpty())
		{
			
			// Rises only: text 1 is every category, text 2 the best categories, and number 1 the
			// best percent with positive styling. CASE1 applies with more than one category, and
			// unchanged categories, if any, become text 3 under CASE2.
			InsNRMultiTxt insNRMultiTxt1 = new InsNRMultiTxt(allTrendedCategories,catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
			insNRMultiTxt1.setAltToken(catDBCol.getMetaAsAltToken());
			insNRTxts.add(insNRMultiTxt1);
			InsNRDateFun insNRDateFun1 = new InsNRDateFun(InsightFinderUtil.getFunction(sqlDateFun));
			insNRDateFuns.add(insNRDateFun1);

			GenericDouble num2 = new GenericDouble(bestCatPct);
			PercentFormat pc = new PercentFormat();
			pc.setDecimalPoints(2);
			InsNRNum insNRNum2 = new InsNRNum(pc, num2, InsightNarrationType.POSITIVE_NUMBER);
			insNRNums.add(insNRNum2);
			
			InsNRMultiTxt insNRTxt2 = new InsNRMultiTxt(bestCat.toArray(new String[bestCat.size()]), catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
			insNRTxt2.setAltToken(catDBCol.getMetaAsAltToken());
			insNRTxts.add(insNRTxt2);
			
			if(totalCat  > 1)
			{
				insightSubCategory = "INSIGHT_LAST_TWO_DATES_CASE1_SC";
				
				// If there are nochange categories
				if(noChangeTrendList.size() > 0 && noChangeTrendList.size() > 0)
				{
					insightSubCategory = "INSIGHT_LAST_TWO_DATES_CASE2_SC";
					InsNRMultiTxt insNRTxt3 = new InsNRMultiTxt(noChangeTrendList.toArray(new String[noChangeTrendList.size()]),catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
					insNRTxt3.setAltToken(catDBCol.getMetaAsAltToken());
					insNRTxts.add(insNRTxt3);
				}
			}
		}
		//Case2:DownTre
		else if(downTrendList.size() > 0 && upTrendList.isEmpty())
		{
			
			// Falls only, and only with more than one category. Text 1 is every category, text 2
			// the worst categories, and number 1 the worst percent, with negative styling on both.
			if(totalCat>1)
			{
				//Ex: % Growth on OrderData
				InsNRDateFun insNRDateFun1 = new InsNRDateFun(InsightFinderUtil.getFunction(sqlDateFun));
				insNRDateFuns.add(insNRDateFun1);
				
				//Ex: Credit card,Transaction,Gift card are the top categories
				InsNRMultiTxt insNRMultiTxt1 = new InsNRMultiTxt(allTrendedCategories,catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
				insNRMultiTxt1.setAltToken(catDBCol.getMetaAsAltToken());
				insNRTxts.add(insNRMultiTxt1);

				GenericDouble num2 = new GenericDouble(worstCatPct);
				PercentFormat pc = new PercentFormat();
				pc.setDecimalPoints(2);
				//Ex: -50%
				InsNRNum insNRNum2 = new InsNRNum(pc, num2, InsightNarrationType.NEGATIVE_NUMBER);
				insNRNums.add(insNRNum2);
				
				//Ex: Transaction
				InsNRMultiTxt insNRTxt2 = new InsNRMultiTxt(worstCat.toArray(new String[worstCat.size()]), catDBCol.getDisplayColumnName(), InsightNarrationType.NEGATIVE_NUMBER, Boolean.FALSE, Boolean.TRUE);
				insNRTxt2.setAltToken(catDBCol.getMetaAsAltToken());
				insNRTxts.add(insNRTxt2);
				
				// Unchanged categories, if any, become text 3 under CASE4.
				insightSubCategory = "INSIGHT_LAST_TWO_DATES_CASE3_SC";
				if(noChangeTrendList.size() > 0 && noChangeTrendList.size() > 0)
				{
					insightSubCategory = "INSIGHT_LAST_TWO_DATES_CASE4_SC";
					InsNRMultiTxt insNRTxt3 = new InsNRMultiTxt(noChangeTrendList.toArray(new String[noChangeTrendList.size()]),catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
					insNRTxt3.setAltToken(catDBCol.getMetaAsAltToken());
					insNRTxts.add(insNRTxt3);
				}
			}
		}
		//Case3: UpTre and DownTre
		else if(upTrendList.size() > 0 && downTrendList.size() > 0)
		{
			// Rises and falls: text 1 is the best categories and text 2 the worst ones. Number 1
			// is the best percent and number 2 the worst percent.
			insightSubCategory = "INSIGHT_LAST_TWO_DATES_CASE5_SC";
			// Ex:Dairy,Household are the top and bottom Subcategories
			InsNRMultiTxt insNRTxt1 = new InsNRMultiTxt(bestCat.toArray(new String[bestCat.size()]),catDBCol.getDisplayColumnName(), InsightNarrationType.POSITIVE_NUMBER, Boolean.FALSE, Boolean.TRUE);
			insNRTxt1.setAltToken(catDBCol.getMetaAsAltToken());
			insNRTxts.add(insNRTxt1);
			
			//Ex: % Growth on OrderData
			InsNRDateFun insNRDateFun1 = new InsNRDateFun(InsightFinderUtil.getFunction(sqlDateFun));
			insNRDateFuns.add(insNRDateFun1);
			
			//Ex: Transaction
			InsNRMultiTxt insNRTxt2 = new InsNRMultiTxt(worstCat.toArray(new String[worstCat.size()]), catDBCol.getDisplayColumnName(), InsightNarrationType.NEGATIVE_NUMBER, Boolean.FALSE, Boolean.TRUE);
			insNRTxt2.setAltToken(catDBCol.getMetaAsAltToken());
			insNRTxts.add(insNRTxt2);

			GenericDouble num1 = new GenericDouble(bestCatPct);
			PercentFormat pc = new PercentFormat();
			pc.setDecimalPoints(2);
			InsNRNum insNRNum1 = new InsNRNum(pc, num1, InsightNarrationType.POSITIVE_NUMBER);
			insNRNums.add(insNRNum1);

			GenericDouble num2 = new GenericDouble(worstCatPct);
			PercentFormat pc2 = new PercentFormat();
			pc2.setDecimalPoints(2);
			InsNRNum insNRNum2 = new InsNRNum(pc2, num2, InsightNarrationType.NEGATIVE_NUMBER);
			insNRNums.add(insNRNum2);
			
		}
		//Case4:NoChange and no upTre,downTre
		else if(totalCat>1)
		{
			// Neither rises nor falls, with more than one category: text 1 lists the unchanged
			// categories.
			insightSubCategory = "INSIGHT_LAST_TWO_DATES_CASE6_SC";
			InsNRMultiTxt insNRMultiTxt1 = new InsNRMultiTxt(noChangeTrendList.toArray(new String[noChangeTrendList.size()]),catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
			insNRMultiTxt1.setAltToken(catDBCol.getMetaAsAltToken());
			insNRTxts.add(insNRMultiTxt1);
			
			//Ex: % Growth on OrderData
			InsNRDateFun insNRDateFun1 = new InsNRDateFun(InsightFinderUtil.getFunction(sqlDateFun));
			insNRDateFuns.add(insNRDateFun1);
		}
		// A null sub category means no case applied, so there is no insight.
		if(insightCategory == null || insightSubCategory == null)
		{
			return null;
		}
		
		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
		insightNarrationHolder.setInsightDateFuns(insNRDateFuns.toArray(new InsNRDateFun[insNRDateFuns.size()]));
		insightNarrationHolder.setInsightDates(insNRDates);
		insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
		insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
		insightNarrationHolder.setInsightTextVals(insNRTxts.toArray(new InsNRTxt[insNRTxts.size()]));

		//Integration with NLG
		return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightConfiguration);
		
	}


	/**
	 * Narrates the category trends between a start and an end date. Dates 1 and 2 are always the
	 * start and end dates, column 1 is the measure, and every number uses NUMBER styling. Nine sub
	 * categories cover rises only, falls only, both and neither, each split by whether more than
	 * one category is involved. A missing best or worst percent where one is needed, or an empty
	 * set of categories, gives null.
	 */
	public static Insight getDateGrpCategoryInsightsNarration(InsightColumn catDBCol, InsightMeasure measurecol, Map<String,String[]> catVSAnalysisData,List<String> bestCat,Double bestCatPct,List<String> worstCat,Double worstCatPct,List<String> upTrendList,List<String> downTrendList,List<String> noChangeTrendList, InsightColumn insightDateCol, String startDateVal,String endDateVal ,QueryFunction dateFun,InsightGroup insightGroup,InsightConfiguration insightConfiguration) throws NLPException{
		
		
		int totalCat = (upTrendList.size())+(downTrendList.size())+(noChangeTrendList.size());
		
//		<--------These are our NLP Narration holders --------->
		
		List<String> allCategories = new ArrayList<String>();
		allCategories.addAll(upTrendList);allCategories.addAll(downTrendList);allCategories.addAll(noChangeTrendList); //allCategories
		String[] allTrendedCategories= allCategories.toArray(new String[allCategories.size()]);
		List<InsNRCol> insNRCols = new ArrayList<InsNRCol>();
		List<InsNRNum> insNRNums = new ArrayList<InsNRNum>();
		List<InsNRTxt> insNRTxts = new ArrayList<InsNRTxt>();
		List<InsNRDate> insNRDates = new ArrayList<InsNRDate>();
		InsNRCol insNRCol = new InsNRCol(measurecol); insNRCols.add(insNRCol);
		
		//<---------Category Name -------->
		
		String insightCategory = "INSIGHT_DATE_GRP_CAT";
		String insightSubCategory = null;

		if(totalCat >0)
		{
			//				<---Possible UpTrend Cases------->//
			
			if(upTrendList.size()>0 && downTrendList.isEmpty()){
				// Rises only with several categories (CASE1): text 1 is all categories, text 2 the
				// best ones, and number 1 the best percent. CASE2 adds the unchanged categories as
				// text 3.
				if(totalCat > 1){
					if(bestCatPct != null){
						InsNRMultiTxt insNRMultiTxt1 = new InsNRMultiTxt(allTrendedCategories, catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
						insNRMultiTxt1.setAltToken(catDBCol.getMetaAsAltToken());
						insNRTxts.add(insNRMultiTxt1);
						InsNRDate insNRDate1 = new InsNRDate(InsightFinderUtil.getFunction(dateFun),startDateVal);insNRDates.add(insNRDate1);
						InsNRDate insNRDate2 = new InsNRDate(InsightFinderUtil.getFunction(dateFun),endDateVal);insNRDates.add(insNRDate2);
						GenericDouble num2 = new GenericDouble(bestCatPct);
						PercentFormat pc = new PercentFormat();
						pc.setDecimalPoints(2);
						InsNRNum insNRNum2 = new InsNRNum(pc,num2,InsightNarrationType.NUMBER); insNRNums.add(insNRNum2);
						InsNRMultiTxt insNRTxt2 = new InsNRMultiTxt(bestCat.toArray(new String[bestCat.size()]), catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
						insNRTxt2.setAltToken(catDBCol.getMetaAsAltToken());
						insNRTxts.add(insNRTxt2);
						insightSubCategory = "INSIGHT_DATE_GRP_CASE1_SC";
						//<----!!Case 2 Possible Scenario------!!>
						if(noChangeTrendList.size() > 0 && noChangeTrendList.size() >0){
							insightSubCategory = "INSIGHT_DATE_GRP_CASE2_SC";
							InsNRMultiTxt insNRTxt3 = new InsNRMultiTxt(noChangeTrendList.toArray(new String[noChangeTrendList.size()]), catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
							insNRTxt3.setAltToken(catDBCol.getMetaAsAltToken());
							insNRTxts.add(insNRTxt3);
						}
					}
				}
				else{
					// A single rising category (CASE3) is named alone, and the category column is
					// added as column 2.
					if(bestCatPct != null){
						InsNRSingleTxt insNRTxt1 = new InsNRSingleTxt(upTrendList.get(0),InsightNarrationType.KEY_TEXT_VALUE, Boolean.TRUE, Boolean.TRUE);insNRTxt1.setAltToken(catDBCol.getMetaAsAltToken()); insNRTxts.add(insNRTxt1);
						InsNRCol insNRCol2 = new InsNRCol(catDBCol, Boolean.TRUE);insNRCols.add(insNRCol2);
						GenericDouble num1 = new GenericDouble(bestCatPct);
						PercentFormat pc = new PercentFormat();
						pc.setDecimalPoints(2);
						InsNRNum insNRNum1 = new InsNRNum(pc,num1,InsightNarrationType.NUMBER); insNRNums.add(insNRNum1);
						InsNRDate insNRDate1 = new InsNRDate(InsightFinderUtil.getFunction(dateFun),startDateVal);insNRDates.add(insNRDate1);
						InsNRDate insNRDate2 = new InsNRDate(InsightFinderUtil.getFunction(dateFun),endDateVal);insNRDates.add(insNRDate2);
						insightSubCategory = "INSIGHT_DATE_GRP_CASE3_SC";
						}
					}
					
				
				}
			
//			<---------Possible DownTrend Cases -------->//
			
			else if(downTrendList.size()>0 && upTrendList.isEmpty()){
				// Falls only with several categories (CASE4): text 1 is all categories, text 2 the
				// worst ones, and number 1 the worst percent.
				if(totalCat > 1){
					if(worstCatPct != null){
						InsNRMultiTxt insNRMultiTxt1 = new	InsNRMultiTxt(allTrendedCategories, catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
						insNRMultiTxt1.setAltToken(catDBCol.getMetaAsAltToken());
						insNRTxts.add(insNRMultiTxt1);
						InsNRDate insNRDate1 = new InsNRDate(InsightFinderUtil.getFunction(dateFun),startDateVal);insNRDates.add(insNRDate1);
						InsNRDate insNRDate2 = new InsNRDate(InsightFinderUtil.getFunction(dateFun),endDateVal);insNRDates.add(insNRDate2);
						GenericDouble num2 = new GenericDouble(worstCatPct);
						PercentFormat pc = new PercentFormat();
						pc.setDecimalPoints(2);
						InsNRNum insNRNum2 = new InsNRNum(pc,num2,InsightNarrationType.NUMBER); insNRNums.add(insNRNum2);
						InsNRMultiTxt insNRTxt2 = new InsNRMultiTxt(worstCat.toArray(new String[worstCat.size()]), catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
						insNRTxt2.setAltToken(catDBCol.getMetaAsAltToken());
						insNRTxts.add(insNRTxt2);
						insightSubCategory = "INSIGHT_DATE_GRP_CASE4_SC";
						// No-change categories switch to case 5, which names them apart.
						if(noChangeTrendList.size() > 0){
							InsNRMultiTxt insNRTxt3 = new InsNRMultiTxt(noChangeTrendList.toArray(new String[noChangeTrendList.size()]), catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
							insNRTxt3.setAltToken(catDBCol.getMetaAsAltToken());
							insNRTxts.add(insNRTxt3);insightSubCategory = "INSIGHT_DATE_GRP_CASE5_SC";
						}
						
					}
				}
				else if(worstCatPct != null){
					// A single falling category (CASE6) is named alone, with the category column
					// as column 2.
					InsNRSingleTxt insNRTxt1 = new InsNRSingleTxt(downTrendList.get(0),InsightNarrationType.KEY_TEXT_VALUE, Boolean.TRUE, Boolean.TRUE);insNRTxt1.setAltToken(catDBCol.getMetaAsAltToken()); insNRTxts.add(insNRTxt1);
					InsNRCol insNRCol2 = new InsNRCol(catDBCol, Boolean.TRUE);insNRCols.add(insNRCol2);
					GenericDouble num1 = new GenericDouble(worstCatPct);
					PercentFormat pc = new PercentFormat();
					pc.setDecimalPoints(2);
					InsNRNum insNRNum1 = new InsNRNum(pc,num1,InsightNarrationType.NUMBER); insNRNums.add(insNRNum1);
					InsNRDate insNRDate1 = new InsNRDate(InsightFinderUtil.getFunction(dateFun),startDateVal);insNRDates.add(insNRDate1);
					InsNRDate insNRDate2 = new InsNRDate(InsightFinderUtil.getFunction(dateFun),endDateVal);insNRDates.add(insNRDate2);
					insightSubCategory = "INSIGHT_DATE_GRP_CASE6_SC";					
				}
			}
			
//			<---Possibility of Both (Up and Down Trends)--->//
			
			else if(upTrendList.size()>0 && downTrendList.size()>0){
				
				// Both rises and falls (CASE7): texts are the rising list, the falling list, the
				// best and the worst categories, in that order. Numbers are the best and then the
				// worst percent.
				if (bestCatPct != null && worstCatPct != null ){
					
					InsNRMultiTxt insNRMultiTxt1 = new InsNRMultiTxt(upTrendList.toArray(new String[upTrendList.size()]), catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);insNRMultiTxt1.setAltToken(catDBCol.getMetaAsAltToken()); insNRTxts.add(insNRMultiTxt1);
					InsNRMultiTxt insNRMultiTxt2 = new InsNRMultiTxt(downTrendList.toArray(new String[downTrendList.size()]), catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);	insNRMultiTxt2.setAltToken(catDBCol.getMetaAsAltToken()); insNRTxts.add(insNRMultiTxt2);
					InsNRDate insNRDate1 = new InsNRDate(InsightFinderUtil.getFunction(dateFun),startDateVal);insNRDates.add(insNRDate1);
					InsNRDate insNRDate2 = new InsNRDate(InsightFinderUtil.getFunction(dateFun),endDateVal);insNRDates.add(insNRDate2);
					InsNRMultiTxt insNRTxt3 = new InsNRMultiTxt(bestCat.toArray(new String[bestCat.size()]), catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);insNRTxt3.setAltToken(catDBCol.getMetaAsAltToken()); 
					insNRTxts.add(insNRTxt3);
					GenericDouble num3 = new GenericDouble(bestCatPct); 
					PercentFormat pc = new PercentFormat();
					pc.setDecimalPoints(2);
					InsNRNum insNRNum1 = new InsNRNum(pc,num3,InsightNarrationType.NUMBER); insNRNums.add(insNRNum1);
					InsNRMultiTxt insNRTxt4 = new InsNRMultiTxt(worstCat.toArray(new String[worstCat.size()]), catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE); insNRTxt4.setAltToken(catDBCol.getMetaAsAltToken());
					insNRTxts.add(insNRTxt4);
					GenericDouble num4 = new GenericDouble(worstCatPct); 
					PercentFormat pc2 = new PercentFormat();
					pc2.setDecimalPoints(2);
					InsNRNum insNRNum2 = new InsNRNum(pc2,num4,InsightNarrationType.NUMBER); 
					insNRNums.add(insNRNum2);
					insightSubCategory = "INSIGHT_DATE_GRP_CASE7_SC";
				}
			}
			
//			<----------- Possible No Change Cases------->
			 else{	// upTrendList is empty and down trend list is Empty ---> only NoChange is left
				// Only unchanged categories: several are listed together under CASE8.
				if(totalCat >1){	
					InsNRMultiTxt insNRMultiTxt = new	InsNRMultiTxt(noChangeTrendList.toArray(new String[noChangeTrendList.size()]), catDBCol.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);insNRMultiTxt.setAltToken(catDBCol.getMetaAsAltToken()); insNRTxts.add(insNRMultiTxt);
					InsNRDate insNRDate1 = new InsNRDate(InsightFinderUtil.getFunction(dateFun),startDateVal);insNRDates.add(insNRDate1);
					InsNRDate insNRDate2 = new InsNRDate(InsightFinderUtil.getFunction(dateFun),endDateVal);insNRDates.add(insNRDate2);
					insightSubCategory = "INSIGHT_DATE_GRP_CASE8_SC";
				}
				else{
					// A single unchanged category (CASE9) is named alone, with the category column
					// as column 2.
					InsNRSingleTxt insNRTxt1 = new InsNRSingleTxt(noChangeTrendList.get(0), Boolean.TRUE);insNRTxt1.setAltToken(catDBCol.getMetaAsAltToken()); insNRTxts.add(insNRTxt1);
					InsNRCol insNRCol2 = new InsNRCol(catDBCol, Boolean.TRUE); insNRCols.add(insNRCol2);
					InsNRDate insNRDate1 = new InsNRDate(InsightFinderUtil.getFunction(dateFun),startDateVal);insNRDates.add(insNRDate1);
					InsNRDate insNRDate2 = new InsNRDate(InsightFinderUtil.getFunction(dateFun),endDateVal);insNRDates.add(insNRDate2);
					insightSubCategory = "INSIGHT_DATE_GRP_CASE9_SC";
				}
			}
			
			if(insightCategory != null && insightSubCategory != null){
				InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory,insightSubCategory);
				insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
				insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
				insightNarrationHolder.setInsightTextVals(insNRTxts.toArray(new InsNRTxt[insNRTxts.size()]));
				insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
				return getInsight(new InsightNarratorBuilder(insightNarrationHolder),insightGroup,insightConfiguration);
			}
		}
		return null;
	}
	/**
	 * Narrates the correlation between two measures, given by name. Bands of the coefficient pick
	 * the sub category: [0.40, 0.60) is CASE1, [0.60, 0.80) CASE2 and 0.80 or more CASE3, mirrored
	 * for negative values as CASE4 to CASE6. For example, 0.72 gives CASE2 with positive styling.
	 * A value strictly between -0.40 and 0.40, zero or null gives null.
	 */
	public static Insight getCorrelationInsightNarration(String firstMeaCol, String secondMeaCol,Double correlationVal,InsightGroup insightGroup,InsightConfiguration insightConfiguration) throws NLPException{

		String insightCategory = "INSIGHT_CORRELATION_CAT";
		String insightSubCategory = null;
		InsightNarrationType insightNarrationType = InsightNarrationType.NUMBER;
		if(correlationVal != null && correlationVal != 0){

			if(correlationVal >= 0.40 && correlationVal < 0.60){
				insightSubCategory = "INSIGHT_CORRELATION_INSIGHT_CASE1_SC";
				insightNarrationType = InsightNarrationType.POSITIVE_NUMBER;
			}
			else if(correlationVal >= 0.60 && correlationVal < 0.80){
				insightSubCategory = "INSIGHT_CORRELATION_INSIGHT_CASE2_SC";
				insightNarrationType = InsightNarrationType.POSITIVE_NUMBER;

			}
			else if(correlationVal >= 0.80){
				insightSubCategory = "INSIGHT_CORRELATION_INSIGHT_CASE3_SC";
				insightNarrationType = InsightNarrationType.POSITIVE_NUMBER;

			}
			else if(correlationVal <= -0.40 && correlationVal > -0.60){
				insightSubCategory = "INSIGHT_CORRELATION_INSIGHT_CASE4_SC";
				insightNarrationType = InsightNarrationType.NEGATIVE_NUMBER;

			}
			else if(correlationVal <= -0.60 && correlationVal > -0.80){
				insightSubCategory = "INSIGHT_CORRELATION_INSIGHT_CASE5_SC";
				insightNarrationType = InsightNarrationType.NEGATIVE_NUMBER;

			}
			else if(correlationVal <= -0.80){
				insightSubCategory = "INSIGHT_CORRELATION_INSIGHT_CASE6_SC";
				insightNarrationType = InsightNarrationType.NEGATIVE_NUMBER;
			}
			// The two measure names are passed as key text values, texts 1 and 2, rather than as
			// column entries.
			InsNRSingleTxt insNRCol1 = new InsNRSingleTxt(firstMeaCol,InsightNarrationType.KEY_TEXT_VALUE,Boolean.TRUE,Boolean.TRUE);
			InsNRSingleTxt insNRCol2 = new InsNRSingleTxt(secondMeaCol,InsightNarrationType.KEY_TEXT_VALUE,Boolean.FALSE,Boolean.TRUE);
			// The coefficient keeps three format digits, e.g. for values such as 0.724.
			GenericDouble correNumVal = new GenericDouble(correlationVal); correNumVal.setFormatDigits(3);
			InsNRNum insNRNum1 = new InsNRNum(correNumVal,insightNarrationType);
			InsNRSingleTxt[] insNRTxts = {insNRCol1 ,insNRCol2};
			InsNRNum[] insNRNums = {insNRNum1};

			InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory,insightSubCategory);
			insightNarrationHolder.setInsightTextVals(insNRTxts);
			insightNarrationHolder.setInsightNumVals(insNRNums);

			if(insightCategory != null && insightSubCategory != null){
				return getInsight(new InsightNarratorBuilder(insightNarrationHolder),insightGroup,insightConfiguration);
			}
		}
		return null;
	}



	


	/**
	 * Compares two measure values and narrates what share one accounts for of the other. The
	 * smaller measure is listed first, as column 1 and function 1 capitalized, and the percent
	 * comes from compositionPercent with the larger value passed first. Both unequal orders use
	 * CASE2. Equal values give CASE3 with no number, and both functions are left uncapitalized.
	 */
	public static Insight getTotalAccountedInsightNarration(InsightColumn firstMeasureCol, Numeric firstMeasureVal, InsightColumn secondMeasureCol, Numeric secondMeasureVal, InsightGroup insightGroup, InsightConfiguration insightConfiguration) throws NLPException
	{
		int compare = GenericArithmeticUtil.compareTo(firstMeasureVal, secondMeasureVal);
		String insightCategory = "INSIGHT_TOTAL_ACCOUNTED_CAT";
		String insightSubCategory = null;
		List<InsNRCol> insNRCols = new ArrayList<>();
		List<InsNRFun> insNRFuns = new ArrayList<>();
		List<InsNRNum> insNRNums = new ArrayList<>();
		if(compare < 0)
		{
			Double diffVal = GenericArithmeticUtil.compositionPercent(secondMeasureVal, firstMeasureVal);
			InsNRFun insNRFun1 = new InsNRFun(firstMeasureCol.getFunction(), Boolean.TRUE);
			insNRFuns.add(insNRFun1);
			InsNRFun insNRFun2 = new InsNRFun(secondMeasureCol.getFunction());
			insNRFuns.add(insNRFun2);
			InsNRCol insNRCol1 = new InsNRCol(firstMeasureCol);
			insNRCols.add(insNRCol1);
			InsNRCol insNRCol2 = new InsNRCol(secondMeasureCol);
			insNRCols.add(insNRCol2);
			GenericDouble numVal1 = new GenericDouble(diffVal);
			PercentFormat pc = new PercentFormat();
			pc.setDecimalPoints(2);
			InsNRNum insNRNum1 = new InsNRNum(pc, numVal1, InsightNarrationType.NUMBER);
			insNRNums.add(insNRNum1);
			insightSubCategory = "INSIGHT_TOTAL_ACCOUNTED_CASE2_SC";
		}
		else if(compare > 0)
		{
			Double diffVal = GenericArithmeticUtil.compositionPercent(firstMeasureVal, secondMeasureVal);
			InsNRFun insNRFun1 = new InsNRFun(secondMeasureCol.getFunction(), Boolean.TRUE);
			insNRFuns.add(insNRFun1);
			InsNRFun insNRFun2 = new InsNRFun(firstMeasureCol.getFunction());
			insNRFuns.add(insNRFun2);
			InsNRCol insNRCol1 = new InsNRCol(secondMeasureCol);
			insNRCols.add(insNRCol1);
			InsNRCol insNRCol2 = new InsNRCol(firstMeasureCol);
			insNRCols.add(insNRCol2);
			GenericDouble numVal1 = new GenericDouble(diffVal);
			PercentFormat pc = new PercentFormat();
			pc.setDecimalPoints(2);
			InsNRNum insNRNum1 = new InsNRNum(pc, numVal1, InsightNarrationType.NUMBER);
			insNRNums.add(insNRNum1);
			insightSubCategory = "INSIGHT_TOTAL_ACCOUNTED_CASE2_SC";
		}
		else
		{
			InsNRFun insNRFun1 = new InsNRFun(firstMeasureCol.getFunction());
			insNRFuns.add(insNRFun1);
			InsNRFun insNRFun2 = new InsNRFun(secondMeasureCol.getFunction());
			insNRFuns.add(insNRFun2);
			InsNRCol insNRCol1 = new InsNRCol(firstMeasureCol);
			insNRCols.add(insNRCol1);
			InsNRCol insNRCol2 = new InsNRCol(secondMeasureCol);
			insNRCols.add(insNRCol2);
			insightSubCategory = "INSIGHT_TOTAL_ACCOUNTED_CASE3_SC";
		}
		if(insightCategory != null && insightSubCategory != null)
		{
			InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
			insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
			insightNarrationHolder.setInsightFuns(insNRFuns.toArray(new InsNRFun[insNRFuns.size()]));
			insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
			return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightConfiguration);
		}
		return null;
	}

	/**
	 * Narrates the count over the query column's column, delegating to getCountInsightNarration1.
	 */
	public static Insight getCountInsightNarration(QueryColumn queryCol, InsightColumn dimensionCol, Numeric totalVal, InsightGroup insightGroup, InsightConfiguration insightConfiguration) throws NLPException
	{
		return getCountInsightNarration1(queryCol.getInsightCol(), dimensionCol, totalVal, insightGroup, insightConfiguration);
	}

	/**
	 * The count narration of a column (the column counted, not a query column over it).
	 */
	public static Insight getCountInsightNarration1(InsightColumn countCol, InsightColumn dimensionCol, Numeric totalVal, InsightGroup insightGroup, InsightConfiguration insightConfiguration) throws NLPException
	{
		List<InsNRCol> insNRCols = new ArrayList<>();
		List<InsNRNum> insNRNums = new ArrayList<>();
		// The last flag is true only for counts above one: a count of 5 sets it and a count of 1
		// does not. totalVal must not be null.
		InsNRCol insNRCol1 = new InsNRCol(countCol, Boolean.TRUE, (totalVal.toLong() > 1) ? Boolean.TRUE : Boolean.FALSE);
		insNRCols.add(insNRCol1);

		InsNRNum insNRNum1 = new InsNRNum(totalVal, InsightNarrationType.NUMBER);
		insNRNums.add(insNRNum1);

		String insightCat = "INSIGHT_COUNT_CAT";
		String insightSubCat = "INSIGHT_COUNT_CASE1_SC";
		// A dimension with both a table and a column name is added as column 2 and switches the
		// sub category to CASE2.
		if(dimensionCol != null && dimensionCol.getTableName() != null && dimensionCol.getColumnName() != null)
		{
			InsNRCol insNRCol2 = new InsNRCol(dimensionCol);
			insNRCols.add(insNRCol2);
			insightSubCat = "INSIGHT_COUNT_CASE2_SC";
		}

		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCat, insightSubCat);
		insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
		insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
		return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightConfiguration);
	}

	/**
	 * Narrates a total, only for SUM or FORMULA measures; any other function gives null. Function
	 * 1 is the capitalized function word, column 1 the measure and number 1 the total in the
	 * column's format.
	 */
	public static Insight getSumInsightNarration(QueryColumn queryCol, InsightColumn dimCol, Numeric totalVal, Function measureFunction, Pair<String, String> startAndEndDates, Function dateFunction, InsightGroup insightGroup, InsightConfiguration insightConfiguration) throws NLPException
	{
		if(measureFunction != null && (measureFunction == Function.SUM || measureFunction == Function.FORMULA))
		{
			List<InsNRCol> insNRCols = new ArrayList<>();
			List<InsNRNum> insNRNums = new ArrayList<>();
			List<InsNRFun> insNRFuns = new ArrayList<>();
			List<InsNRDate> insNRDates = new ArrayList<>();
			InsNRFun insNRFun = new InsNRFun(measureFunction, Boolean.TRUE);
			insNRFuns.add(insNRFun);
			InsNRCol insNRCol1 = new InsNRCol(queryCol.getInsightCol());
			insNRCols.add(insNRCol1);
			InsNRNum insNRNum1 = new InsNRNum(queryCol.getInsightCol().getFormat(), totalVal, InsightNarrationType.NUMBER);
			insNRNums.add(insNRNum1);
			
			String insightCat = "INSIGHT_SUM_CAT";
			String insightSubCat = "INSIGHT_SUM_CASE1_SC";
			// A non-date dimension is added as column 2 (CASE2). A date dimension adds its start
			// and end as dates 1 and 2 (CASE3), but only when they differ. Equal start and end
			// dates fall back to CASE1, the total alone.
			if(dimCol != null && dimCol.getTableName() != null && dimCol.getColumnName() != null && dimCol.getColumnType() != ColumnType.DATE)
			{
				InsNRCol insNRCol2 = new InsNRCol(dimCol);
				insNRCols.add(insNRCol2);
				insightSubCat = "INSIGHT_SUM_CASE2_SC";
			}
			else if(dimCol != null && dimCol.getColumnType() == ColumnType.DATE && startAndEndDates != null && !startAndEndDates.getFirst().equals(startAndEndDates.getSecond()))
	        {
				InsNRDate insNRDate1 = new InsNRDate(dateFunction, startAndEndDates.getFirst());
				insNRDates.add(insNRDate1);
				InsNRDate insNRDate2 = new InsNRDate(dateFunction, startAndEndDates.getSecond());
				insNRDates.add(insNRDate2);
				insightSubCat = "INSIGHT_SUM_CASE3_SC";
	        }

			InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCat, insightSubCat);
			insightNarrationHolder.setInsightFuns(insNRFuns.toArray(new InsNRFun[insNRFuns.size()]));
			insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
			insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
			insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
			return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightConfiguration);
		}
		return null;
	}

	/**
	 * Narrates an average value of a column grouped by a date column. Date function 1 is taken
	 * from the date column itself, and the value uses the column's format.
	 */
	public static Insight getAvgValGroupByDateColAlone(InsightColumn column, InsightColumn dateColumn, Numeric aggValue, InsightGroup insightGroup, InsightConfiguration insightConfiguration) throws NLPException
	{
		String insightCategory = "INSIGHT_AVG_CAT";
		String insightsubCategory = "INSIGHT_SUB_CATEGORY_DEFAULT";
		Function dateFunction = dateColumn.getFunction();
		List<InsNRCol> insNRCols = new ArrayList<>();
		List<InsNRNum> insNRNums = new ArrayList<>();
		List<InsNRDateFun> insNRDateFuns = new ArrayList<>();
		InsNRCol insNRCol1 = new InsNRCol(column);
		insNRCols.add(insNRCol1);	
		InsNRNum insNRNum = new InsNRNum(column.getFormat(), aggValue, InsightNarrationType.NUMBER);
		insNRNums.add(insNRNum);
		InsNRDateFun insNRDateFun1 = new InsNRDateFun(dateFunction);
		insNRDateFuns.add(insNRDateFun1);
		
		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightsubCategory);
	    insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
	    insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
	    insightNarrationHolder.setInsightDateFuns(insNRDateFuns.toArray(new InsNRDateFun[insNRDateFuns.size()]));
	    return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightConfiguration);
	}

	/**
	 * Narrates the measure's change into the last date, for SUM or AVERAGE measures only. A change
	 * of exactly 0 gives CASE3 with the last date and its preposition and no number. Otherwise,
	 * only year and ABS quarter, month or week date functions are narrated: infinite change gives
	 * CASE4, positive gives CASE1, and any other value gives CASE2. The info holders are added
	 * only on that second path. chgInPct must not be null.
	 */
	public static Insight getFinalDateInsightNarration(InsightColumn measureCol, InsightColumn dateColumn, Double chgInPct, Numeric endValue, String lastDate, Function dateFunction, Function measureFunction, InsightGroup insightGroup, List<InsightNarrationHolder> infoHolders, InsightConfiguration insightConfiguration) throws NLPException 
	{
		if(measureCol != null && dateColumn != null && (measureFunction == Function.SUM || measureFunction == Function.AVERAGE))
		{
			if(chgInPct == 0D)
			{
				String insightCategory = "INSIGHT_FINAL_DATE_CAT";
				String insightSubCategory = "INSIGHT_FINAL_DATE_CASE3_SC";
				List<InsNRCol> insNRCols = new ArrayList<>();
				InsNRCol insNRCol1 = new InsNRCol(measureCol);
				insNRCols.add(insNRCol1);

				List<InsNRFun> insNRFuns = new ArrayList<>();
				InsNRFun insNRFun1 = new InsNRFun(measureFunction);
				insNRFuns.add(insNRFun1);

				List<InsNRDateFun> insNRDateFuns = new ArrayList<>();
				InsNRDateFun insNRDateFun1 = new InsNRDateFun(dateFunction);
				insNRDateFuns.add(insNRDateFun1);

				List<InsNRDate> insNRDates = new ArrayList<>();
				InsNRDate insNRDate1 = new InsNRDate(dateFunction, lastDate);
				insNRDates.add(insNRDate1);
				
				List<InsNRDatePrep> insNRDatePreps = new ArrayList<>();
				InsNRDatePrep datePrep = new InsNRDatePrep(dateFunction);
				insNRDatePreps.add(datePrep);
				
				InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
				insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
				insightNarrationHolder.setInsightDateFuns(insNRDateFuns.toArray(new InsNRDateFun[insNRDateFuns.size()]));
				insightNarrationHolder.setInsightFuns(insNRFuns.toArray(new InsNRFun[insNRFuns.size()]));
				insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
				insightNarrationHolder.setInsNRDatePreps(insNRDatePreps.toArray(new InsNRDatePrep[insNRDatePreps.size()]));
				return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightConfiguration);
			}
			else if((dateFunction == Function.YEAR || dateFunction == Function.ABS_QUARTER || dateFunction == Function.ABS_MONTH || dateFunction == Function.ABS_WEEK) && dateFunction != null && measureFunction != null)
			{
				// Column 1 is the measure. Date 1 is the last date, at the given date function.
				String insightCategory = "INSIGHT_FINAL_DATE_CAT";
				String insightSubCategory = null;
				List<InsNRCol> insNRCols = new ArrayList<>();
				List<InsNRFun> insNRFuns = new ArrayList<>();
				List<InsNRDateFun> insNRDateFuns = new ArrayList<>();
				List<InsNRNum> insNRNums = new ArrayList<>();
				List<InsNRDate> insNRDates = new ArrayList<>();

				InsNRDateFun insNRDateFun1 = new InsNRDateFun(dateFunction);
				insNRDateFuns.add(insNRDateFun1);
				InsNRDate insNRDate1 = new InsNRDate(dateFunction, lastDate);
				insNRDates.add(insNRDate1);
				InsNRFun insNRFun1 = new InsNRFun(measureFunction);
				insNRFuns.add(insNRFun1);
				InsNRCol insNRCol1 = new InsNRCol(measureCol, Boolean.TRUE);
				insNRCols.add(insNRCol1);
				
				GenericDouble numVal = new GenericDouble(chgInPct);
				// An infinite change narrates the end value instead of a percent and adds the
				// measure a second time as column 2.
				if(chgInPct.isInfinite())
				{
					InsNRNum insNRNum1 = new InsNRNum(endValue, InsightNarrationType.POSITIVE_NUMBER);
					insNRNums.add(insNRNum1);
					InsNRCol pluralizedCol = new InsNRCol(measureCol, Boolean.TRUE);
					insNRCols.add(pluralizedCol);
					insightSubCategory = "INSIGHT_FINAL_DATE_CASE4_SC";
				}
				else if(chgInPct > 0D)
				{
					// The percent change has two decimal places, e.g. for 12.5 or -8.25.
					PercentFormat pc = new PercentFormat();
					pc.setDecimalPoints(2);
					InsNRNum insNRNum1 = new InsNRNum(pc, numVal, InsightNarrationType.POSITIVE_NUMBER);
					insNRNums.add(insNRNum1);
					insightSubCategory = "INSIGHT_FINAL_DATE_CASE1_SC";
				}
				else
				{
					PercentFormat pc = new PercentFormat();
					pc.setDecimalPoints(2);
					InsNRNum insNRNum1 = new InsNRNum(pc, numVal, InsightNarrationType.NEGATIVE_NUMBER);
					insNRNums.add(insNRNum1);
					insightSubCategory = "INSIGHT_FINAL_DATE_CASE2_SC";
				}
				InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
				insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
				insightNarrationHolder.setInsightFuns(insNRFuns.toArray(new InsNRFun[insNRFuns.size()]));
				insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
				insightNarrationHolder.setInsightDateFuns(insNRDateFuns.toArray(new InsNRDateFun[insNRDateFuns.size()]));
				insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
				InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);
				insightNarratorBuilder.addAllInfoHolders(infoHolders);
				return getInsight(insightNarratorBuilder, insightGroup, insightConfiguration);
            }
        }
		return null;
	}

	// Narrates the highest and lowest values of a measure with the dates they occurred on
	public static Insight getMinMaxValWithDate(InsightColumn measureColumn, InsightColumn dateColumn, Numeric minAvgValue, Numeric maxAvgValue, String[] minAvgValYears, String[] maxAvgValYears, Function measureFunction, Function dateFunction, InsightGroup insightGroup, List<InsightNarrationHolder> infoHolders, InsightConfiguration insightConfiguration) throws NLPException
	{
		String insightCat = "INSIGHT_PEAK_VALLEY_CAT";
		String insightSubCat = "INSIGHT_SUB_CATEGORY_DEFAULT";

		List<InsNRFun> insNRFuns = new ArrayList<>();
		InsNRFun insMeasureFunSmall = new InsNRFun(measureFunction, Boolean.FALSE);
		insNRFuns.add(insMeasureFunSmall);

		List<InsNRCol> insNRCols = new ArrayList<>();
		InsNRCol measureNRCol = new InsNRCol(measureColumn);
		insNRCols.add(measureNRCol);
		InsNRCol dateNRCol = new InsNRCol(dateColumn);
		insNRCols.add(dateNRCol);

		List<InsNRNum> insNRNums = new ArrayList<>();
		
		List<InsNRDate> insNRDates = new ArrayList<>();
		// The max is number 1 and date 1, and the min is number 2 and date 2. Both values use the
		// measure column's format.
		InsNRNum maxNRNum = new InsNRNum(measureColumn.getFormat(), maxAvgValue, InsightNarrationType.NUMBER);
		InsNRDate maxNRDate = new InsNRDate(dateFunction, maxAvgValYears);
		insNRNums.add(maxNRNum);
		insNRDates.add(maxNRDate);
		InsNRNum minNRNum = new InsNRNum(measureColumn.getFormat(), minAvgValue, InsightNarrationType.NUMBER);
		InsNRDate minNRDate = new InsNRDate(dateFunction, minAvgValYears);
		insNRNums.add(minNRNum);
		insNRDates.add(minNRDate);

		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCat, insightSubCat);
		insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
		insightNarrationHolder.setInsightFuns(insNRFuns.toArray(new InsNRFun[insNRFuns.size()]));
		insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
		insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
		InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);
		insightNarratorBuilder.addAllInfoHolders(infoHolders);
		return getInsight(insightNarratorBuilder, insightGroup, insightConfiguration);
	}

	private static Insight getAvgTotAggDateInsight(InsightColumn measureCol, Function dateFunction, Numeric targetValue, String[] targetYears, String functionType, Function measureFunction, InsightGroup insightGroup, Language lang, String countryCode)
	{
		return null;
	}



	/**
	 * Narrates the highest and lowest values of a window-function result with their dates. The max
	 * is number 1 and date 1, the min number 2 and date 2. Each value gets positive styling when
	 * above zero and negative styling otherwise. A null sub category gives null.
	 */
	public static Insight getMinMaxValWithDateWF(InsightMeasure m1, InsightDimension d1,
			Numeric minAvgVal, Numeric maxAvgVal,
			String[] minAvgValYears, String[] maxAvgValYears, WindowFunction winF, Function dateFun, InsightGroup group, InsightConfiguration config) throws NLPException {
		String insightCat = "INSIGHT_MINMAX_WINDOWFUNCTION_CAT";
		String insightSubCat = getTemplateSubCategoryForMinMaxWF(winF, minAvgVal, maxAvgVal);
		// The three percentage window functions use a two-decimal percent format. Other window
		// functions use the measure's own format.
		Format insFormat = (winF == WindowFunction.DIFFERENCE_PERCENTAGE || winF == WindowFunction.GROUP_100_PERCENTAGE || winF == WindowFunction.TOTAL_PERCENTAGE) ? new PercentFormat() : m1.getFormat();

		if (insFormat instanceof PercentFormat) {
			((PercentFormat) insFormat).setDecimalPoints(2);
		}

		if (insightSubCat != null) {
			List<InsNRCol> insNRCols = new ArrayList<>();
			InsNRCol measNRCol = new InsNRCol(m1);

			insNRCols.add(measNRCol);

			List<InsNRNum> insNRNums = new ArrayList<>();
			List<InsNRDate> insNRDates = new ArrayList<>();

			// The sign test is on toDouble(), so a value of 0 is narrated as NEGATIVE_NUMBER. It
			// cannot reach here under DIFFERENCE or DIFFERENCE_PERCENTAGE, because the sub
			// category would be null.
			InsightNarrationType narrationTypeMax = (maxAvgVal.toDouble() > 0) ? InsightNarrationType.POSITIVE_NUMBER : InsightNarrationType.NEGATIVE_NUMBER;

			InsNRNum maxNRNum = new InsNRNum(insFormat, maxAvgVal, narrationTypeMax);

			insNRNums.add(maxNRNum);

			InsNRDate maxNRDate = new InsNRDate(dateFun, maxAvgValYears);

			insNRDates.add(maxNRDate);

			InsightNarrationType narrationTypeMin = (minAvgVal.toDouble() > 0) ? InsightNarrationType.POSITIVE_NUMBER : InsightNarrationType.NEGATIVE_NUMBER;

			InsNRNum minNRNum = new InsNRNum(insFormat, minAvgVal, narrationTypeMin);

			insNRNums.add(minNRNum);

			InsNRDate minNRDate = new InsNRDate(dateFun, minAvgValYears);

			insNRDates.add(minNRDate);

			InsightNarrationHolder infoHolder = new InsightNarrationHolder(insightCat, insightSubCat);

			infoHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));

			infoHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));

			infoHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));

			return getInsight(new InsightNarratorBuilder(infoHolder), group, config);
		}

		return null;
	}

	/**
	 * Picks the sub category from the window function and the signs of both values. For DIFFERENCE
	 * and DIFFERENCE_PERCENTAGE, a max or min whose value is exactly 0 matches no case and
	 * yields null. TOTAL_PERCENTAGE and GROUP_100_PERCENTAGE ignore the signs. Any other window
	 * function yields null, and the caller then returns null.
	 */
	private static String getTemplateSubCategoryForMinMaxWF(WindowFunction winF, Numeric minAvgVal, Numeric maxAvgVal) {
		// For example, DIFFERENCE with a max of 30 and a min of -5 gives CASE2, while
		// DIFFERENCE_PERCENTAGE with both values negative gives CASE8.
		if (winF.equals(WindowFunction.DIFFERENCE)) {
			if (maxAvgVal.toDouble() > 0 && minAvgVal.toDouble() > 0) {
				return "INSIGHT_MINMAX_WINDOWFUNCTION_CASE1_SC";
			} else if (maxAvgVal.toDouble() > 0 && minAvgVal.toDouble() < 0) {
				return "INSIGHT_MINMAX_WINDOWFUNCTION_CASE2_SC";
			} else if (maxAvgVal.toDouble() < 0 && minAvgVal.toDouble() > 0) {
				return "INSIGHT_MINMAX_WINDOWFUNCTION_CASE3_SC";
			} else if (maxAvgVal.toDouble() < 0 && minAvgVal.toDouble() < 0) {
				return "INSIGHT_MINMAX_WINDOWFUNCTION_CASE4_SC";
			}
		} else if (winF.equals(WindowFunction.DIFFERENCE_PERCENTAGE)) {
			if (maxAvgVal.toDouble() > 0 && minAvgVal.toDouble() > 0) {
				return "INSIGHT_MINMAX_WINDOWFUNCTION_CASE5_SC";
			} else if (maxAvgVal.toDouble() > 0 && minAvgVal.toDouble() < 0) {
				return "INSIGHT_MINMAX_WINDOWFUNCTION_CASE6_SC";
			} else if (maxAvgVal.toDouble() < 0 && minAvgVal.toDouble() > 0) {
				return "INSIGHT_MINMAX_WINDOWFUNCTION_CASE7_SC";
			} else if (maxAvgVal.toDouble() < 0 && minAvgVal.toDouble() < 0) {
				return "INSIGHT_MINMAX_WINDOWFUNCTION_CASE8_SC";
			}
		} else if (winF.equals(WindowFunction.TOTAL_PERCENTAGE) || winF.equals(WindowFunction.GROUP_100_PERCENTAGE)) {
			return "INSIGHT_MINMAX_WINDOWFUNCTION_CASE9_SC";
		}

		return null;
	}

	private static Insight getAvgTotAggDateInsightWF(InsightColumn m1, Function dateFun,
			Numeric avgTotAggVal,
			String[] years, String type, WindowFunction winF, InsightGroup group, Language lang, String countryCode) {

		return null;
	}


	/**
	 * Narrates a comparison between two dates' values of a column. Dates 1 and 2 are always the
	 * two dates in order, and any null date, date function or change gives null. The sub category
	 * follows the change: 0 is CASE1 with no numbers, above 0 up to 300 is CASE2, above 300 is
	 * CASE3, below 0 down to -300 is CASE4, below -300 is CASE5, and infinite is CASE6. The
	 * timeline info holders are rendered after the narration.
	 */
	public static Insight getStartEndCompInsightNarration(QueryColumn column, Numeric yearOneValue, Numeric yearTwoValue,
			String yearOne, Function yearOneDateFun, String yearTwo, Function yearTwoDateFun, Double changePct, InsightGroup group, List<InsightNarrationHolder> timeInfoArr, InsightConfiguration config) throws NLPException {
		if (yearOne != null && yearTwo != null && yearOneDateFun != null && yearTwoDateFun != null && changePct != null) {
			String insightCategory = "INSIGHT_START_END_COMP_CAT";
			String insightSubCategory = null;

			List<InsNRCol> insNRCols = new ArrayList<>();
			List<InsNRDate> insNRDates = new ArrayList<>();
			List<InsNRFun> insNRFuns = new ArrayList<>();
			List<InsNRNum> insNRNums = new ArrayList<>();

			if (changePct != null && !changePct.isInfinite()) {
				if (changePct.equals(0d)) {
					// Change Percent = 0

					InsNRCol insNRCol1 = new InsNRCol(column.getInsightCol());

					insNRCols.add(insNRCol1);

					InsNRDate insNRDate1 = new InsNRDate(yearOneDateFun, yearOne);

					insNRDates.add(insNRDate1);

					InsNRDate insNRDate2 = new InsNRDate(yearTwoDateFun, yearTwo);

					insNRDates.add(insNRDate2);

					insightSubCategory = "INSIGHT_START_END_COMP_CASE1_SC";
				} else {
					// Change Percent != 0 && Finite

					InsNRFun insNRFun1 = new InsNRFun(column.getFunction(), Boolean.TRUE);
					insNRFuns.add(insNRFun1);

					InsNRCol insNRCol1 = new InsNRCol(column.getInsightCol());

					insNRCols.add(insNRCol1);

					if (changePct > 0d) {
						// Change Percent > 0 && Finite

						InsNRDate insNRDate1 = new InsNRDate(yearOneDateFun, yearOne);

						insNRDates.add(insNRDate1);

						InsNRDate insNRDate2 = new InsNRDate(yearTwoDateFun, yearTwo);

						insNRDates.add(insNRDate2);

						InsNRNum insNRNum1 = new InsNRNum(column.getInsightCol().getFormat(), yearOneValue, InsightNarrationType.NUMBER);

						insNRNums.add(insNRNum1);

						InsNRNum insNRNum2 = new InsNRNum(column.getInsightCol().getFormat(), yearTwoValue, InsightNarrationType.NUMBER);

						insNRNums.add(insNRNum2);

						// Up to 300 the change is a two-decimal percent. For example, 180 is
						// written as a percent.
						if (changePct <= 300) {
							// Change Percent > 0 && Finite && Change Percent <= 300

							GenericDouble chgPCTDbl = new GenericDouble(changePct);
							PercentFormat pc = new PercentFormat();
							pc.setDecimalPoints(2);

							InsNRNum insNRNum3 = new InsNRNum(pc, chgPCTDbl, InsightNarrationType.POSITIVE_NUMBER);

							insNRNums.add(insNRNum3);

							insightSubCategory = "INSIGHT_START_END_COMP_CASE2_SC";
						} else {
							// Change Percent > 0 && Finite && Change Percent > 300

							GenericDouble chgPCTDbl = new GenericDouble(changePct / 100);

							// Above 300 the change is narrated as a plain ratio. For example, 450
							// becomes 4.5.
							InsNRNum insNRNum3 = new InsNRNum(chgPCTDbl, InsightNarrationType.POSITIVE_NUMBER);

							insNRNums.add(insNRNum3);

							insightSubCategory = "INSIGHT_START_END_COMP_CASE3_SC";
						}
					} else {
						// Change Percent < 0 && Finite

						InsNRDate insNRDate1 = new InsNRDate(yearOneDateFun, yearOne);

						insNRDates.add(insNRDate1);

						InsNRDate insNRDate2 = new InsNRDate(yearTwoDateFun, yearTwo);

						insNRDates.add(insNRDate2);

						InsNRNum insNRNum1 = new InsNRNum(column.getInsightCol().getFormat(), yearOneValue, InsightNarrationType.NUMBER);

						insNRNums.add(insNRNum1);

						InsNRNum insNRNum2 = new InsNRNum(column.getInsightCol().getFormat(), yearTwoValue, InsightNarrationType.NUMBER);

						insNRNums.add(insNRNum2);

						if (changePct >= -300) {
							// Change Percent < 0 && Finite && Change Percent >= -300

							GenericDouble chgPCTDbl = new GenericDouble(changePct);
							PercentFormat pc = new PercentFormat();
							pc.setDecimalPoints(2);

							InsNRNum insNRNum3 = new InsNRNum(pc, chgPCTDbl, InsightNarrationType.NEGATIVE_NUMBER);

							insNRNums.add(insNRNum3);

							insightSubCategory = "INSIGHT_START_END_COMP_CASE4_SC";
						} else {
							// Change Percent < 0 && Finite && Change Percent < -300

							GenericDouble chgPCTDbl = new GenericDouble(changePct / 100);

							// Below -300 the change is narrated as a plain ratio. For example,
							// -350 becomes -3.5.
							InsNRNum insNRNum3 = new InsNRNum(chgPCTDbl, InsightNarrationType.NEGATIVE_NUMBER);

							insNRNums.add(insNRNum3);

							insightSubCategory = "INSIGHT_START_END_COMP_CASE5_SC";
						}
					}
				}
			} else {
				// Change Percent is infinite

				InsNRFun insNRFun1 = new InsNRFun(column.getFunction(), Boolean.TRUE);
				insNRFuns.add(insNRFun1);

				InsNRCol insNRCol1 = new InsNRCol(column.getInsightCol(), Boolean.TRUE);
				// The column appears twice, as columns 1 and 2, so the infinite case's template
				// can refer to it twice.
				InsNRCol pluralisedCol = new InsNRCol(column.getInsightCol(), Boolean.TRUE);

				insNRCols.add(insNRCol1);
				insNRCols.add(pluralisedCol);

				InsNRDate insNRDate1 = new InsNRDate(yearOneDateFun, yearOne);

				insNRDates.add(insNRDate1);

				InsNRDate insNRDate2 = new InsNRDate(yearTwoDateFun, yearTwo);

				insNRDates.add(insNRDate2);

				InsNRNum insNRNum1 = new InsNRNum(column.getInsightCol().getFormat(), yearOneValue, InsightNarrationType.NUMBER);

				insNRNums.add(insNRNum1);

				InsNRNum insNRNum2 = new InsNRNum(column.getInsightCol().getFormat(), yearTwoValue, InsightNarrationType.NUMBER);

				insNRNums.add(insNRNum2);

				// The infinite case repeats the second value as number 3, unformatted and with
				// positive styling, after the two formatted values.
				InsNRNum insNRNum3 = new InsNRNum(yearTwoValue, InsightNarrationType.POSITIVE_NUMBER);

				insNRNums.add(insNRNum3);

				insightSubCategory = "INSIGHT_START_END_COMP_CASE6_SC";
			}

			if (insightCategory != null && insightSubCategory != null) {
				InsightNarrationHolder infoHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);

				infoHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
				infoHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
				infoHolder.setInsightFuns(insNRFuns.toArray(new InsNRFun[insNRFuns.size()]));
				infoHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));

				InsightNarratorBuilder builder = new InsightNarratorBuilder(infoHolder);

				builder.addAllInfoHolders(timeInfoArr);

				return getInsight(builder, group, config);
			}
		}

		return null;
	}

	/**
	 * Narrates the direction of a time series trend for a measure, given as column 1. UPTREND
	 * gives CASE1, FLAT CASE2, and DOWNTREND CASE3. A null trend also gives CASE3.
	 */
	public static Insight getTrendInsight(InsightMeasure m1, TrendType trend, InsightGroup group, InsightConfiguration config) throws NLPException{

		List<InsNRCol> insNRCols = new ArrayList<>();

		InsNRCol measureInsNRCol = new InsNRCol(m1,Boolean.TRUE);

		insNRCols.add(measureInsNRCol);

		String insightCat = "INSIGHT_TIMESERIES_TREND_CAT";

		String insightSubCat = null;

		// Any trend value outside the three cases leaves the sub category null.
		if (trend != null) {
			switch (trend) {
			case UPTREND:
				insightSubCat = "INSIGHT_TIMESERIES_TREND_CASE1_SC";

				break;
			case FLAT:
				insightSubCat = "INSIGHT_TIMESERIES_TREND_CASE2_SC";

				break;
			case DOWNTREND:
				insightSubCat = "INSIGHT_TIMESERIES_TREND_CASE3_SC";

				break;

			default:
				break;
			}
		} else {
			insightSubCat = "INSIGHT_TIMESERIES_TREND_CASE3_SC";
		}

		InsightNarrationHolder infoHolder = new InsightNarrationHolder(insightCat,insightSubCat);

		infoHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));

		return getInsight(new InsightNarratorBuilder(infoHolder), group, config);
	}

	/**
	 * Narrates the seasonality of a measure. Column 1 is the measure, there are two date function
	 * entries, and the date preposition is the first date preposition.
	 */
	public static Insight getSeasonalityInsight(InsightMeasure m1,Function dateFun,int freq,int highVal,int lowVal,InsightGroup group,InsightConfiguration config) throws NLPException{
		String insightCategory = "INSIGHT_TS_SEASONALITY_CAT";

		String insightSubCategory = null;

		List<InsNRCol> insNRCols = new ArrayList<InsNRCol>();

		InsNRCol insNRMeasure = new InsNRCol(m1,Boolean.TRUE);

		insNRCols.add(insNRMeasure);


		List<InsNRDateFun> insNRDateFuns = new ArrayList<InsNRDateFun>();

		// Date function 1 gets the plural flag only for a frequency above one: freq 3 sets it,
		// freq 1 does not. Date function 2 is always the singular form.
		InsNRDateFun insDateFunctionPlural = freq > 1 ? new InsNRDateFun(dateFun, true) : new InsNRDateFun(dateFun);
		InsNRDateFun insDateFunctionSingular = new InsNRDateFun(dateFun);

		insNRDateFuns.add(insDateFunctionPlural);
		insNRDateFuns.add(insDateFunctionSingular);

		InsNRDatePrep insNRDatePrep =new InsNRDatePrep(dateFun);
		InsNRDatePrep[] insNRDatePreps = {insNRDatePrep};

		List<InsNRNum> insNRNums = null;

		// The numbers are the frequency, then the smaller of high and low, then the larger. High 3
		// and low 9 give CASE1 with freq, 3, 9, and high 9 and low 3 give CASE2 with freq, 3, 9.
		// The sub category tells which of the two is the high value.
		if(highVal < lowVal){
			insightSubCategory = "INSIGHT_TS_SEASONALITY_CASE1_SC";
			insNRNums = new ArrayList<InsNRNum>();

			InsNRNum frequencyNum = new InsNRNum(new GenericInt(freq),InsightNarrationType.NUMBER);
			insNRNums.add(frequencyNum);

			InsNRNum maxNum = new InsNRNum(new GenericInt(highVal),InsightNarrationType.NUMBER);
			insNRNums.add(maxNum);

			InsNRNum minNum = new InsNRNum(new GenericInt(lowVal),InsightNarrationType.NUMBER);
			insNRNums.add(minNum);
		}else{
			insightSubCategory = "INSIGHT_TS_SEASONALITY_CASE2_SC";
			insNRNums = new ArrayList<InsNRNum>();

			InsNRNum frequencyNum = new InsNRNum(new GenericInt(freq),InsightNarrationType.NUMBER);
			insNRNums.add(frequencyNum);

			InsNRNum minNum = new InsNRNum(new GenericInt(lowVal),InsightNarrationType.NUMBER);
			insNRNums.add(minNum);

			InsNRNum maxNum = new InsNRNum(new GenericInt(highVal),InsightNarrationType.NUMBER);
			insNRNums.add(maxNum);
		}

		InsightNarrationHolder infoHolder = new InsightNarrationHolder(insightCategory,insightSubCategory);

		infoHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
		infoHolder.setInsightDateFuns(insNRDateFuns.toArray(new InsNRDateFun[insNRDateFuns.size()]));
		infoHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
		infoHolder.setInsNRDatePreps(insNRDatePreps);

		return getInsight(new InsightNarratorBuilder(infoHolder), group, config);
	}


   /**
    * Narrates a forecast for a measure. With one forecast point, a single sentence gives the
    * change from the last value and the predicted value. With several points, a count sentence
    * comes first and one sentence per point follows in the same insight. Dates are converted from
    * the points' timestamps when convertDate is set, and otherwise their date strings are used.
    */
   public static Insight getForecastInsight
            (InsightMeasure measure, Function dateFunction,
             Double lastValue, ForecastResult forecastResult,
             boolean convertDate, InsightGroup insightGroup,InsightConfiguration insightConfiguration) throws NLPException {

      Insight forecastInsight = new Insight(insightGroup);

      // Setting up the insight metadata for categorization
      final String INSIGHT_CATEGORY = "INSIGHT_TS_FORECAST_CAT";
      String INSIGHT_SUBCATEGORY = null;

      InsNRCol insNRCol = new InsNRCol(measure, true);
      InsNRCol[] insNRCols = {insNRCol};

      InsNRDatePrep insNRDatePrep = new InsNRDatePrep(dateFunction);
      InsNRDatePrep[] insNRDatePreps = {insNRDatePrep};

      InsNRNum[] insNRNums = null;
      InsNRDate[] insNRDates = null;

      ForecastData[] forecastData = forecastResult.getResultSet();

      // Several points pluralize the date function. Zero points also take the count branch below,
      // narrating a count of 0 with no point sentences.
      InsNRDateFun insNRDateFun =
               (forecastData.length > 1) ? new InsNRDateFun(dateFunction, true) :
                                           new InsNRDateFun(dateFunction);

      InsNRDateFun[] insNRDateFuns = {insNRDateFun};

      if (forecastData.length == 1) {

         ForecastData fd = forecastData[0];
         Double predictedDouble = fd.getPredictedValue();

         // A prediction equal to the last value also goes to CASE2, with NEGATIVE_NUMBER styling.
         if (predictedDouble > lastValue) {

            INSIGHT_SUBCATEGORY = "INSIGHT_TS_FORECAST_CASE1_SC";

            GenericDouble predictedValue = new GenericDouble(predictedDouble);
            Double pctChange = GenericArithmeticUtil.changeInPercent(new GenericDouble(lastValue), predictedValue);

            // This PercentFormat has no decimal points set, so getNumValNarration writes it with
            // two.
            InsNRNum pctIncrease = new InsNRNum(new PercentFormat(), new GenericDouble(pctChange.doubleValue()), InsightNarrationType.POSITIVE_NUMBER);
            InsNRNum actVaue = new InsNRNum(measure.getFormat(), predictedValue, InsightNarrationType.NUMBER);
            insNRNums = new InsNRNum[] {pctIncrease, actVaue};

            String date = (convertDate) ? InsightDateUtil.getConvertedDate(fd.getTimestamp().longValue(), dateFunction, insightConfiguration) : fd.getDate();
            InsNRDate insNRDate = new InsNRDate(dateFunction, date);
            insNRDates = new InsNRDate[] {insNRDate};
         }

         else {

            INSIGHT_SUBCATEGORY = "INSIGHT_TS_FORECAST_CASE2_SC";

            GenericDouble predictedValue = new GenericDouble(predictedDouble);
            Double pctChange = GenericArithmeticUtil.changeInPercent(new GenericDouble(lastValue), predictedValue);

            InsNRNum pctDecrease = new InsNRNum(new PercentFormat(), new GenericDouble(pctChange.doubleValue()), InsightNarrationType.NEGATIVE_NUMBER);
            InsNRNum actVaue = new InsNRNum(measure.getFormat(), predictedValue, InsightNarrationType.NUMBER);
            insNRNums = new InsNRNum[] {pctDecrease, actVaue};

            String date = (convertDate) ? InsightDateUtil.getConvertedDate(fd.getTimestamp().longValue(), dateFunction, insightConfiguration) : fd.getDate();
            InsNRDate insNRDate = new InsNRDate(dateFunction, date);
            insNRDates = new InsNRDate[] {insNRDate};

         }

         InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(INSIGHT_CATEGORY, INSIGHT_SUBCATEGORY);
         insightNarrationHolder.setInsightCols(insNRCols);
         insightNarrationHolder.setInsNRDatePreps(insNRDatePreps);
         insightNarrationHolder.setInsightDateFuns(insNRDateFuns);
         insightNarrationHolder.setInsightNumVals(insNRNums);
         insightNarrationHolder.setInsightDates(insNRDates);

         InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);

         updateInsight(forecastInsight, insightNarratorBuilder, insightConfiguration);

      }

      else {

         // CASE3 narrates only the number of forecast points and the measure. The per-point
         // sentences follow from updateForecastInsightFragments.
         INSIGHT_SUBCATEGORY = "INSIGHT_TS_FORECAST_CASE3_SC";

         InsNRNum insNRNum = new InsNRNum(new GenericInt(forecastData.length), InsightNarrationType.NUMBER);
         insNRNums = new InsNRNum[] {insNRNum};

         InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(INSIGHT_CATEGORY, INSIGHT_SUBCATEGORY);
         insightNarrationHolder.setInsightCols(insNRCols);
         insightNarrationHolder.setInsightNumVals(insNRNums);
         insightNarrationHolder.setInsightDateFuns(insNRDateFuns);

         InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);

         updateInsight(forecastInsight, insightNarratorBuilder, insightConfiguration);

         updateForecastInsightFragments(measure, INSIGHT_CATEGORY, forecastInsight, forecastData, dateFunction, convertDate, insightConfiguration);
      }

      return forecastInsight;
   }

   /**
    * Adds one CASE4 sentence per forecast point to the insight. Each point's predicted value and
    * signed change are numbers 1 and 2, and its date is date 1. A space comes before each sentence
    * and a comma between points, with none after the last. Three points therefore read as space,
    * p1, comma, space, p2, comma, space, p3.
    */
   private static void updateForecastInsightFragments(InsightMeasure measure,
                                                      String insightCategory, Insight forecastInsight,
                                                      ForecastData[] forecastDataArr, Function dateFunction,
                                                      boolean convertDate, InsightConfiguration insightConfiguration) throws NLPException {

      String insightSubCategory = "INSIGHT_TS_FORECAST_CASE4_SC";

      InsNRDatePrep insNRDatePrep = new InsNRDatePrep(dateFunction);
      InsNRDatePrep[] insNRDatePreps = {insNRDatePrep};

      PercentFormat pcf = new PercentFormat();
      pcf.setShowSign(true);

      for (int i = 0; i < forecastDataArr.length; i++) {

         ForecastData forecastData = forecastDataArr[i];

         InsNRNum predictedValue = new InsNRNum(measure.getFormat(), new GenericDouble(forecastData.getPredictedValue().doubleValue()), InsightNarrationType.NUMBER);
         GenericDouble changePctDouble = new GenericDouble(forecastData.getAbsouluteChangePct());

         InsightNarrationType insightNarrationType = InsightNarrationType.NUMBER;
         // The styling follows the change's sign: negative for -1, positive for 1, and plain
         // NUMBER for exactly zero.
         if (changePctDouble.signum() == -1) {
            insightNarrationType = InsightNarrationType.NEGATIVE_NUMBER;
         }

         else if (changePctDouble.signum() == 1) {
          insightNarrationType = InsightNarrationType.POSITIVE_NUMBER;
         }

         InsNRNum changePct = new InsNRNum(pcf, changePctDouble, insightNarrationType);

         InsNRNum[] insNRNums = {predictedValue, changePct};

         String date = (convertDate) ? InsightDateUtil.getConvertedDate(forecastData.getTimestamp().longValue(), dateFunction, insightConfiguration) : forecastData.getDate();
         InsNRDate insNRDate = new InsNRDate(dateFunction, date);
         InsNRDate[] insNRDates = {insNRDate};

         InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
         insightNarrationHolder.setInsightNumVals(insNRNums);
         insightNarrationHolder.setInsNRDatePreps(insNRDatePreps);
         insightNarrationHolder.setInsightDates(insNRDates);

         forecastInsight.updateWhiteSpace(InsightContentType.INSIGHT_NARRATION);
         updateInsight(forecastInsight, new InsightNarratorBuilder(insightNarrationHolder), insightConfiguration);

         // The comma is written as raw narration text, outside any template.
         if (i != forecastDataArr.length -1) {
            forecastInsight.updateInsight(",", InsightContentType.INSIGHT_NARRATION);
         }

      }
   }

   /**
    * Narrates the dates of a measure's outliers. Only lower outliers give CASE1, only upper
    * outliers CASE2, and both give CASE3 with the lower dates as date 1 and the upper dates as
    * date 2. No outliers on either side gives null.
    */
   public static Insight getOutlierInsight (InsightMeasure measure, Function dateFunction,
                                                  Outlier[] lowerAnomalies, Outlier[] uppperAnomalies,
                                                  InsightGroup insightGroup,InsightConfiguration insightConfiguration) throws NLPException {

      final String INSIGHT_CATEGORY = "INSIGHT_OUTLIER_CAT";
      String INSIGHT_SUBCATEGORY = null;

      List<InsNRCol> insNRCols = new ArrayList<>();
      InsNRCol insNRMeasure = new InsNRCol(measure, true);
      insNRCols.add(insNRMeasure);

      List<InsNRFun> insNRFuns = new ArrayList<>();
      InsNRFun insNRFun = new InsNRFun(measure.getFunction(), true);
      insNRFuns.add(insNRFun);

      List<InsNRDate> insNRDates = null;

      // lower outliers only
      if ((lowerAnomalies.length > 0) && (uppperAnomalies.length == 0)) {

         // set sub-category
         INSIGHT_SUBCATEGORY = "INSIGHT_OUTLIER_CASE1_SC";

         // prepare the date val
         List<DateVal> dates = new ArrayList<>();
         // Each outlier's info travels with its date, so the date placeholder shows it as an
         // unordered-list alt token.
         Arrays.stream(lowerAnomalies).forEach(outlier -> dates.add(new DateVal(outlier.getDateTime(), outlier.getOutlierInfo())));

         InsNRDate insNRDate = new InsNRDate(dateFunction, dates.toArray(new DateVal[dates.size()]));

         insNRDates = new ArrayList<>();
         insNRDates.add(insNRDate);


      } // upper outliers only
      else if ((uppperAnomalies.length > 0) && (lowerAnomalies.length == 0)) {

         // set sub-category
         INSIGHT_SUBCATEGORY = "INSIGHT_OUTLIER_CASE2_SC";

         // prepare the date val
         List<DateVal> dates = new ArrayList<>();
         Arrays.stream(uppperAnomalies).forEach(outlier -> dates.add(new DateVal(outlier.getDateTime(), outlier.getOutlierInfo())));

         InsNRDate insNRDate = new InsNRDate(dateFunction, dates.toArray(new DateVal[dates.size()]));

         insNRDates = new ArrayList<>();
         insNRDates.add(insNRDate);

      } // both upper and lower outliers
      else if ((lowerAnomalies.length > 0) && (uppperAnomalies.length > 0)) {

         // The lower dates are added first, so in CASE3 date 1 always holds the low outliers.
         insNRDates = new ArrayList<>();

         // set sub-category
         INSIGHT_SUBCATEGORY = "INSIGHT_OUTLIER_CASE3_SC";

         // prepare the date val
         List<DateVal> datesLow = new ArrayList<>();
         Arrays.stream(lowerAnomalies).forEach(outlier -> datesLow.add(new DateVal(outlier.getDateTime(), outlier.getOutlierInfo())));

         InsNRDate insNRDateLow = new InsNRDate(dateFunction, datesLow.toArray(new DateVal[datesLow.size()]));

         insNRDates.add(insNRDateLow);

         List<DateVal> datesHigh = new ArrayList<>();
         Arrays.stream(uppperAnomalies).forEach(outlier -> datesHigh.add(new DateVal(outlier.getDateTime(), outlier.getOutlierInfo())));

         InsNRDate insNRDateHigh = new InsNRDate(dateFunction, datesHigh.toArray(new DateVal[datesHigh.size()]));

         insNRDates.add(insNRDateHigh);

      } // no output for the insight
      else {
         return null;
      }

      InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(INSIGHT_CATEGORY, INSIGHT_SUBCATEGORY);

      insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
      insightNarrationHolder.setInsightFuns(insNRFuns.toArray(new InsNRFun[insNRFuns.size()]));
      insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));

      return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightConfiguration);
   }

   /**
    * Narrates which values of a text dimension reach a threshold. Function 1 is the capitalized
    * measure function, column 1 the measure and column 2 the dimension. One exceeding value alone
    * gives CASE1, only equal values give CASE3, two or more values combined give CASE2, and none
    * at all gives CASE4.
    */
   public static Insight getThresholdForXAxisDimInsight(Function measureFunction, InsightMeasure insightMeasure,
                                                        InsightDimension textDimension,
                                                        ArrayList<ThresholdResult> exceededValues,
                                                        ArrayList<ThresholdResult> equalValues, Threshold threshold,
                                                        Double thresholdValue, InsightGroup insightGroup,
                                                        InsightConfiguration insightConfiguration) throws NLPException {

      String insightsCategory = "INSIGHT_THRESHOLD_FOR_DIM_CAT";
      String insightSubCategory;

      InsNRFun[] insNRFuns = {new InsNRFun(measureFunction, true)};
      InsNRCol[] insNRCols = {new InsNRCol(insightMeasure), new InsNRCol(textDimension, false, true)};

      ArrayList<InsNRTxt> insNRTxts = new ArrayList<>();
      ArrayList<InsNRNum> insNRNums = new ArrayList<>();

      //case 1 : only one ex
      if (exceededValues.size() == 1 && equalValues.isEmpty()) {

         // The single exceeding value is text 1, with the dimension's meta as alt token. Number 1
         // is its signed percent over the threshold.
         insightSubCategory = "INSIGHT_THRESHOLD_FOR_DIM_CASE1_SC";
         ThresholdResult value = exceededValues.get(0);

         InsNRSingleTxt valueString = new InsNRSingleTxt(value.getPassedValue(), InsightNarrationType.KEY_TEXT_VALUE, false, true);
         valueString.setAltToken(textDimension.getMetaAsAltToken());
         insNRTxts.add(valueString);

         PercentFormat pct = new PercentFormat();
         pct.setShowSign(true);
         InsNRNum increase = new InsNRNum(pct, value.getPctIncrease(), InsightNarrationType.POSITIVE_NUMBER);
         insNRNums.add(increase);

      }

      //case 3:  Has only values equal to threshold
      else if (exceededValues.isEmpty() && (equalValues.size() > 0)) {

         // Equal values are listed without percentages, since they do not exceed the threshold.
         insightSubCategory = "INSIGHT_THRESHOLD_FOR_DIM_CASE3_SC";

         String[] content = getContentForThreshold(equalValues, false, insightConfiguration);

         InsNRMultiTxt insNRMultiTxt = new InsNRMultiTxt(content, textDimension.getDisplayColumnName(),
                                                         InsightNarrationType.KEY_TEXT_VALUE, false, true);

         insNRMultiTxt.setAltToken(textDimension.getMetaAsAltToken());
         insNRMultiTxt.setMaxExpansion(1);

         insNRTxts.add(insNRMultiTxt);

      }

      // case 2: several values exceed or equal the threshold
      else if (((exceededValues.size()) + (equalValues.size()) > 1)) {

         // In the combined list, exceeding values come before equal ones, and each entry carries
         // its signed percent in parentheses.
         insightSubCategory = "INSIGHT_THRESHOLD_FOR_DIM_CASE2_SC";
         ArrayList<ThresholdResult> allValues = new ArrayList<>();
         allValues.addAll(exceededValues);
         allValues.addAll(equalValues);

         String[] content = getContentForThreshold(allValues, true, insightConfiguration);

         InsNRMultiTxt insNRMultiTxt = new InsNRMultiTxt(content, textDimension.getDisplayColumnName(),
                                                         InsightNarrationType.KEY_TEXT_VALUE, false, true);
         insNRMultiTxt.setAltToken(textDimension.getMetaAsAltToken());
         insNRMultiTxt.setMaxExpansion(1);

         insNRTxts.add(insNRMultiTxt);

      }

      // case 4: Nothing matched
      else {

         insightSubCategory = "INSIGHT_THRESHOLD_FOR_DIM_CASE4_SC";
      }

      // The threshold name is always the last text: text 2 after the value or list in cases 1 to
      // 3, and text 1 in case 4. Its value, when known, is attached as a text alt token.
      InsNRSingleTxt thresholdString = new InsNRSingleTxt(threshold.getThresholdName(), InsightNarrationType.KEY_TEXT_VALUE);
      if (thresholdValue != null) {
         thresholdString.setAltToken(new AltToken(AltToken.Style.TEXT, String.valueOf(thresholdValue)));
      }
      insNRTxts.add(thresholdString);

      InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightsCategory, insightSubCategory);

      insightNarrationHolder.setInsightFuns(insNRFuns);
      insightNarrationHolder.setInsightFuns(insNRFuns);
      insightNarrationHolder.setInsightCols(insNRCols);
      insightNarrationHolder.setInsightTextVals(insNRTxts.toArray(new InsNRTxt[insNRTxts.size()]));
      insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));

      return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightConfiguration);
   }

   /**
    * Builds one display string per threshold result, in list order: the passed value, a space and,
    * when showPct is set, its signed percent in parentheses, formatted for the configured language
    * and country.
    */
   private static String[] getContentForThreshold(ArrayList<ThresholdResult> values, boolean showPct, InsightConfiguration insightConfiguration) {

      ArrayList<String> content = new ArrayList<>();

      PercentFormat pc = new PercentFormat();
      pc.setShowSign(true);

      values.forEach(value -> {
         StringBuilder sb = new StringBuilder();
         sb.append(value.getPassedValue()).append(" ");

         if (showPct) {

            // This PercentFormat has no decimal points set, so getNumValNarration writes it with
            // two.
            sb.append("(").
               append(getNumValNarration(value.getPctIncrease(), pc, insightConfiguration.getLanguage(), insightConfiguration.getCountryCode())).
               append(")");
         }

         content.add(sb.toString());
      });

      return content.toArray(new String[content.size()]);
   }

   /**
    * Narrates which dates of a date dimension reach a threshold, with the same four cases as the
    * dimension form. The values are date entries here, so date 1 holds the single date or the
    * list, and number 1 the single case's percent. The date function is pluralized, and its
    * preposition is given.
    */
   public static Insight getThresholdForXAxisDateInsight(Function measureFunction, InsightMeasure insightMeasure,
                                                         InsightDimension dateDimension,
                                                         ArrayList<ThresholdResult> exceededValues,
                                                         ArrayList<ThresholdResult> equalValues, Threshold threshold,
                                                         Double thresholdValue, InsightGroup insightGroup,
                                                         InsightConfiguration insightConfiguration) throws NLPException {

      String insightsCategory = "INSIGHT_THRESHOLD_FOR_DATE_CAT";
      String insightSubCategory;

      InsNRFun[] insNRFuns = {new InsNRFun(measureFunction, true)};
      InsNRCol[] insNRCols = {new InsNRCol(insightMeasure)};
      InsNRDatePrep[] insNRDatePreps = {new InsNRDatePrep(dateDimension.getFunction())};
      InsNRDateFun[] insNRDateFuns = {new InsNRDateFun(dateDimension.getFunction(),true)};


      // narration components
      ArrayList<InsNRTxt> insNRTxts = new ArrayList<>();
      ArrayList<InsNRDate> insNRDates = new ArrayList<>();
      ArrayList<InsNRNum> insNRNums = new ArrayList<>();

      //case 1 : only one ex
      if (exceededValues.size() == 1 && equalValues.isEmpty()) {

         insightSubCategory = "INSIGHT_THRESHOLD_FOR_DATE_CASE1_SC";
         ThresholdResult thresholdResult = exceededValues.get(0);

         // The single exceeding date carries no threshold info, unlike the dates in the combined
         // list.
         DateVal dateVal = new DateVal(thresholdResult.getPassedValue());
         InsNRDate insNRDate = new InsNRDate(dateDimension.getFunction(), dateVal);
         insNRDates.add(insNRDate);

         PercentFormat pct = new PercentFormat();
         pct.setShowSign(true);
         InsNRNum increase = new InsNRNum(pct, thresholdResult.getPctIncrease(), InsightNarrationType.POSITIVE_NUMBER);
         insNRNums.add(increase);

      }

      //case 3: Has only values equal to threshold
      else if (exceededValues.isEmpty() && (equalValues.size() > 0)) {

         insightSubCategory = "INSIGHT_THRESHOLD_FOR_DATE_CASE3_SC";

         DateVal[] dateVals = getContentForDateThreshold(equalValues, false, insightConfiguration);
         InsNRDate insNRDate = new InsNRDate(dateDimension.getFunction(), dateVals);
         insNRDates.add(insNRDate);

      }

      // case 2: several values exceed or equal the threshold
      else if (((exceededValues.size()) + (equalValues.size()) > 1)) {

         insightSubCategory = "INSIGHT_THRESHOLD_FOR_DATE_CASE2_SC";

         ArrayList<ThresholdResult> allValues = new ArrayList<>();
         allValues.addAll(exceededValues);
         allValues.addAll(equalValues);

         // In the combined list, exceeding results come before equal ones, and each date carries
         // its threshold info for the alt token.
         DateVal[] dateVals = getContentForDateThreshold(allValues, true, insightConfiguration);

         InsNRDate insNRDate = new InsNRDate(dateDimension.getFunction(), dateVals);
         insNRDates.add(insNRDate);

      }

      // case 4: Nothing matched
      else {

         insightSubCategory = "INSIGHT_THRESHOLD_FOR_DATE_CASE4_SC";
      }
      
      // Here the threshold name is the only text, so it is always text 1.
      InsNRSingleTxt thresholdString = new InsNRSingleTxt(threshold.getThresholdName(), InsightNarrationType.KEY_TEXT_VALUE);
      if (thresholdValue != null) {
         thresholdString.setAltToken(new AltToken(AltToken.Style.TEXT, String.valueOf(thresholdValue)));
      }
      insNRTxts.add(thresholdString);

      InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightsCategory, insightSubCategory);

      insightNarrationHolder.setInsightFuns(insNRFuns);
      insightNarrationHolder.setInsightDateFuns(insNRDateFuns);
      insightNarrationHolder.setInsightCols(insNRCols);
      insightNarrationHolder.setInsNRDatePreps(insNRDatePreps);

      insightNarrationHolder.setInsightTextVals(insNRTxts.toArray(new InsNRTxt[insNRTxts.size()]));
      insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
      insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
      
      return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightConfiguration);
   }



  private static DateVal[] getContentForDateThreshold(ArrayList<ThresholdResult> values, boolean showPct, InsightConfiguration config) {
    ArrayList<DateVal> dateVals = new ArrayList<DateVal>();
    PercentFormat pc = new PercentFormat();
    pc.setShowSign(true);
    values.forEach(value -> {
      // With showPct, each date carries the result's threshold info, which the date placeholder
      // shows as an unordered-list alt token. Without it, only the passed value is kept.
      if (showPct) {
        DateVal dateVal = new DateVal(value.getPassedValue(), value.getThresholdInfo(config));
        dateVals.add(dateVal);
      } else {
        DateVal dateVal = new DateVal(value.getPassedValue());
        dateVals.add(dateVal);
      }
    });
    return dateVals.toArray(new DateVal[dateVals.size()]);
  }

  /**
   * Returns true when every distinct string of the second array also appears in the first; order
   * and duplicates do not matter. For example, ["a","b"] against ["b"] gives true, and ["a"]
   * against ["a","b"] gives false. Either array being null gives false.
   */
  public static Boolean areStringsEqual(String[] firstStringArr, String[] secondStringArr) {
    Set<String> firstStr = new HashSet();
    Set<String> secondStr = new HashSet();
    if (firstStringArr != null && secondStringArr != null) {
      firstStr = new HashSet<String>(Arrays.asList(firstStringArr));
      secondStr = new HashSet<String>(Arrays.asList(secondStringArr));
      return firstStr.containsAll(secondStr);
    } else
      return false;
  }

  /**
   * Narrates a measure's low variation across a dimension. Column 1 is the measure and column 2
   * the dimension, and number 1 is the coefficient of variation as a two-decimal percent.
   */
  public static Insight getLowVarianceInsight(InsightMeasure measureCol, InsightDimension dimensionCol,
                                              Numeric coefficeintOfVariation, InsightGroup insightGroup, InsightConfiguration insightConfiguration)
      throws NLPException {

    final String insightCat = "INSIGHT_LOW_VARIANCE_CAT";
    final String insightSubCat = "INSIGHT_LOW_VARIANCE_CASE1_SC";

    List<InsNRFun> insNRFuns = new ArrayList<>();
    InsNRFun fun = new InsNRFun(measureCol.getFunction());
    insNRFuns.add(fun);

    List<InsNRCol> insNRCols = new ArrayList<>();
    InsNRCol measureNRCol = new InsNRCol(measureCol);
    insNRCols.add(measureNRCol);
    InsNRCol dimensionNRCol = new InsNRCol(dimensionCol);
    insNRCols.add(dimensionNRCol);

    List<InsNRNum> insNRNums = new ArrayList<>();
    PercentFormat pc = new PercentFormat();
    pc.setDecimalPoints(2);
    InsNRNum numNR = new InsNRNum(pc, coefficeintOfVariation, InsightNarrationType.NUMBER);
    insNRNums.add(numNR);

    InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCat, insightSubCat);
    insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
    insightNarrationHolder.setInsightFuns(insNRFuns.toArray(new InsNRFun[insNRFuns.size()]));
    insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
    return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightConfiguration);

  }

  /**
   * Narrates the categories whose share stays steady. Text 1 lists them under the dimension's name
   * with its meta as alt token, and number 1 is the steady share as a two-decimal percent.
   * steadyPercent must not be null.
   */
  public static Insight getSteadyStateInsight(String[] steadyValue, Double steadyPercent, InsightMeasure measureCol,
                                              InsightDimension insightDimension, InsightGroup insightGroup, InsightConfiguration insightConfiguration)
      throws NLPException {

    final String insightCat = "INSIGHT_LOW_VARIANCE_CAT";
    final String insightSubCat = "INSIGHT_LOW_VARIANCE_STEADY_SHARE_SC";

    List<InsNRMultiTxt> insNRMultiTxts = new ArrayList<>();
    InsNRMultiTxt catNRMultiTxt = new InsNRMultiTxt(steadyValue, insightDimension.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.TRUE, Boolean.TRUE);
    catNRMultiTxt.setAltToken(insightDimension.getMetaAsAltToken());
    insNRMultiTxts.add(catNRMultiTxt);

    List<InsNRCol> insNRCols = new ArrayList<>();
    InsNRCol measureNRCol = new InsNRCol(measureCol);
    insNRCols.add(measureNRCol);

    List<InsNRFun> insNRFuns = new ArrayList<>();
    InsNRFun fun = new InsNRFun(measureCol.getFunction());
    insNRFuns.add(fun);

    PercentFormat pc = new PercentFormat();
    pc.setDecimalPoints(2);

    InsNRNum insNRNum = new InsNRNum(pc, new GenericDouble(steadyPercent.doubleValue()), InsightNarrationType.NUMBER);
    InsNRNum[] insNRNums = {insNRNum};
    InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCat, insightSubCat);
    insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
    insightNarrationHolder.setInsightFuns(insNRFuns.toArray(new InsNRFun[insNRFuns.size()]));
    insightNarrationHolder.setInsightNumVals(insNRNums);
    insightNarrationHolder.setInsightTextVals(insNRMultiTxts.toArray(new InsNRMultiTxt[insNRMultiTxts.size()]));
    return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightConfiguration);

  }

  /**
   * Narrates low variation of a measure across colurDimension for the given criteria of the
   * primary dimension. The criteria become text 1, and the variation percentage becomes number 1
   * with two decimals.
   */
  public static Insight getLowVarianceInsightMultiDimension(InsightMeasure measureCol, InsightDimension colurDimension,
                                                            InsightDimension primaryDimension, String[] criteria, Numeric variationPercentage, InsightGroup insightGroup, InsightConfiguration insightConfiguration)
      throws NLPException {
    final String insightCat = "INSIGHT_LOW_VARIANCE_CAT";
    final String insightSubCat = "INSIGHT_LOW_VARIANCE_CASE2_SC";

    List<InsNRFun> insNRFuns = new ArrayList<>();
    InsNRFun fun = new InsNRFun(measureCol.getFunction());
    insNRFuns.add(fun);

    List<InsNRCol> insNRCols = new ArrayList<>();
    InsNRCol measureNRCol = new InsNRCol(measureCol);
    insNRCols.add(measureNRCol);
    InsNRCol dimensionNRCol = new InsNRCol(colurDimension);
    insNRCols.add(dimensionNRCol);

    List<InsNRMultiTxt> insNRMultiTxts = new ArrayList<>();
    InsNRMultiTxt catNRMultiTxt = new InsNRMultiTxt(criteria, primaryDimension.getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.TRUE, Boolean.TRUE);
    catNRMultiTxt.setAltToken(primaryDimension.getMetaAsAltToken());
    insNRMultiTxts.add(catNRMultiTxt);

    List<InsNRNum> insNRNums = new ArrayList<>();
    PercentFormat pc = new PercentFormat();
    pc.setDecimalPoints(2);
    InsNRNum numNR = new InsNRNum(pc, variationPercentage, InsightNarrationType.NUMBER);
    insNRNums.add(numNR);

    InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCat, insightSubCat);
    insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
    insightNarrationHolder.setInsightFuns(insNRFuns.toArray(new InsNRFun[insNRFuns.size()]));
    insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
    insightNarrationHolder.setInsightTextVals(insNRMultiTxts.toArray(new InsNRMultiTxt[insNRMultiTxts.size()]));

    return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightConfiguration);

  }

  /**
   * Narrates the highest and lowest growth between consecutive periods, with their dates. The max
   * growth is number 1 and date 1, the min growth number 2 and date 2. Column 1 is the measure and
   * column 2 the date column. Info holders, when given, are rendered after the narration.
   */
  public static Insight getTimeOverTimeInsight(InsightMeasure measureColumn, InsightDimension dateColumn,
                                               Numeric maxGrowth, Numeric minGrowth, String highGrowthDate, String lowGrowthDate, Function measureFunction,
                                               Function dateFunction, InsightGroup insightGroup, List<InsightNarrationHolder> infoHolders, InsightConfiguration insightConfiguration) throws NLPException {
    String insightCat = null;
    String insightSubCat = null;
    Double minGrowthDouble = minGrowth.toDouble();
    // Only YEAR, ABS_MONTH, ABS_QUARTER, ABS_WEEK and FULLDATE pick a category. Any other date
    // function leaves both category and sub category null.
    if (dateColumn.getFunction().equals(Function.YEAR)) {
      insightCat = "INSIGHT_MINMAX_YOY_CAT";
      // CASE1 when the min growth is above zero. CASE2 otherwise, including exactly zero.
      if (minGrowthDouble > 0.0) {
        insightSubCat = "INSIGHT_MINMAX_YOY_CASE1_SC";
      } else {
        insightSubCat = "INSIGHT_MINMAX_YOY_CASE2_SC";
      }
    } else if (dateColumn.getFunction().equals(Function.ABS_MONTH)) {
      insightCat = "INSIGHT_MINMAX_MOM_CAT";
      if (minGrowthDouble > 0.0) {
        insightSubCat = "INSIGHT_MINMAX_MOM_CASE1_SC";
      } else {
        insightSubCat = "INSIGHT_MINMAX_MOM_CASE2_SC";
      }
    } else if (dateColumn.getFunction().equals(Function.ABS_QUARTER)) {
      insightCat = "INSIGHT_MINMAX_QOQ_CAT";
      if (minGrowthDouble > 0.0) {
        insightSubCat = "INSIGHT_MINMAX_QOQ_CASE1_SC";
      } else {
        insightSubCat = "INSIGHT_MINMAX_QOQ_CASE2_SC";
      }
    } else if (dateColumn.getFunction().equals(Function.ABS_WEEK)) {
      insightCat = "INSIGHT_MINMAX_WOW_CAT";
      if (minGrowthDouble > 0.0) {
        insightSubCat = "INSIGHT_MINMAX_WOW_CASE1_SC";
      } else {
        insightSubCat = "INSIGHT_MINMAX_WOW_CASE2_SC";
      }
    } else if (dateColumn.getFunction().equals(Function.FULLDATE)) {
      insightCat = "INSIGHT_MINMAX_DOD_CAT";
      if (minGrowthDouble > 0.0) {
        insightSubCat = "INSIGHT_MINMAX_DOD_CASE1_SC";
      } else {
        insightSubCat = "INSIGHT_MINMAX_DOD_CASE2_SC";
      }
    }

    List<InsNRFun> insNRFuns = new ArrayList<>();
    InsNRFun insMeasureFunSmall = new InsNRFun(measureFunction, Boolean.FALSE);
    insNRFuns.add(insMeasureFunSmall);

    List<InsNRCol> insNRCols = new ArrayList<>();
    InsNRCol measureNRCol = new InsNRCol(measureColumn);
    insNRCols.add(measureNRCol);
    InsNRCol dateNRCol = new InsNRCol(dateColumn);
    insNRCols.add(dateNRCol);

    List<InsNRNum> insNRNums = new ArrayList<>();
    List<InsNRDate> insNRDates = new ArrayList<>();

    PercentFormat pc = new PercentFormat();
    pc.setDecimalPoints(2);
    InsNRNum maxNRNum = new InsNRNum(pc, maxGrowth, InsightNarrationType.NUMBER);
    InsNRDate maxNRDate = new InsNRDate(dateFunction, highGrowthDate);
    insNRNums.add(maxNRNum);
    insNRDates.add(maxNRDate);

    pc.setShowSign(true);
    InsNRNum minNRNum = new InsNRNum(pc, minGrowth, InsightNarrationType.NUMBER);
    InsNRDate minNRDate = new InsNRDate(dateFunction, lowGrowthDate);
    insNRNums.add(minNRNum);
    insNRDates.add(minNRDate);

    InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCat, insightSubCat);
    insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
    insightNarrationHolder.setInsightFuns(insNRFuns.toArray(new InsNRFun[insNRFuns.size()]));
    insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
    insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));

    InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);
    if (infoHolders != null) {
      insightNarratorBuilder.addAllInfoHolders(infoHolders);
    }
    return getInsight(insightNarratorBuilder, insightGroup, insightConfiguration);
  }

  /**
   * Year-over-year form of getTimeOverTimeInsight, with the same numbers, dates and columns. The
   * category is always YOY, and the sub category depends only on whether the min growth is above
   * zero.
   */
  public static Insight getYearOverYearInsight(InsightMeasure measureColumn, InsightDimension dateColumn,
                                               Numeric maxYoYGrowth, Numeric minYoYGrowth, String highYearOverYearGrowth,
                                               String lowYearOverYearGrowth, Function measureFunction, Function dateFunction, InsightGroup insightGroup, List<InsightNarrationHolder> infoHolders, InsightConfiguration insightConfiguration) throws NLPException {
    String insightCat = "INSIGHT_MINMAX_YOY_CAT";
    String insightSubCat = null;
    Double minYoYGrowthDouble = minYoYGrowth.toDouble();
    if (minYoYGrowthDouble > 0.0) {
      insightSubCat = "INSIGHT_MINMAX_YOY_CASE1_SC";
    } else {
      insightSubCat = "INSIGHT_MINMAX_YOY_CASE2_SC";
    }

    List<InsNRFun> insNRFuns = new ArrayList<>();
    InsNRFun insMeasureFunSmall = new InsNRFun(measureFunction, Boolean.FALSE);
    insNRFuns.add(insMeasureFunSmall);

    List<InsNRCol> insNRCols = new ArrayList<>();
    InsNRCol measureNRCol = new InsNRCol(measureColumn);
    insNRCols.add(measureNRCol);
    InsNRCol dateNRCol = new InsNRCol(dateColumn);
    insNRCols.add(dateNRCol);

    List<InsNRNum> insNRNums = new ArrayList<>();
    List<InsNRDate> insNRDates = new ArrayList<>();

    PercentFormat pc = new PercentFormat();
    pc.setDecimalPoints(2);
    InsNRNum maxNRNum = new InsNRNum(pc, maxYoYGrowth, InsightNarrationType.NUMBER);
    InsNRDate maxNRDate = new InsNRDate(dateFunction, highYearOverYearGrowth);
    insNRNums.add(maxNRNum);
    insNRDates.add(maxNRDate);

    pc.setShowSign(true);
    InsNRNum minNRNum = new InsNRNum(pc, minYoYGrowth, InsightNarrationType.NUMBER);
    InsNRDate minNRDate = new InsNRDate(dateFunction, lowYearOverYearGrowth);
    insNRNums.add(minNRNum);
    insNRDates.add(minNRDate);

    InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCat, insightSubCat);
    insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
    insightNarrationHolder.setInsightFuns(insNRFuns.toArray(new InsNRFun[insNRFuns.size()]));
    insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
    insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));

    InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);
    insightNarratorBuilder.addAllInfoHolders(infoHolders);
    return getInsight(insightNarratorBuilder, insightGroup, insightConfiguration);
  }

  /**
   * Formats a value by its size. Below 100 in absolute value it keeps two decimals, e.g. 12.5
   * gives "12.50". Otherwise it keeps none, e.g. 1234.4 gives "1234" and -250.6 gives "-251".
   * String.format uses the JVM's default locale, so the decimal mark may not be a point. Null
   * gives an empty string.
   */
  public static String doubleToString(Double value)

  {
    if (value != null) {
      final Double modValue = Math.abs(value);
      if (modValue < 0.0) {
        return String.format("%.4f", value);
      } else if (modValue < 100.0) {
        return String.format("%.2f", value);
      } else {
        return String.format("%.0f", value);
      }
    }
    return "";
  }

  /**
   * Returns the display words of a function, e.g. SUM as "total". A function without a key in
   * FUNCTION_TYPE_MAP gives null.
   */
  public static String getFunctionDisplayName(Function function) {
    String functionString = getFunctionTypeInString(function);
    if (functionString != null)
      return getFunctionDisplayName(functionString);

    return null;
  }

  /**
   * A key without a display entry is returned as the key itself.
   */
  private static String getFunctionDisplayName(String function) {
    if (FUNCTION_VS_DISPLAYSTRING.containsKey(function)) {
      return FUNCTION_VS_DISPLAYSTRING.get(function);
    }
    return function;
  }

  /**
   * Reverse lookup through the bidirectional map, from a Function value to its key.
   */
  private static String getFunctionTypeInString(Function function) {
    return FUNCTION_TYPE_MAP.getKey(function);
  }


  /**
   * Plain form without a format. A GenericDouble that already has format digits, or any other
   * Numeric, is written by its own toString. Null gives null. The language and country are not
   * read here.
   */
  public static String getNumValNarration(Numeric numVal, Language lang, String countryCode) {

    // A decimal with no format and no digits of its own is rounded to two places, as the narrations round theirs.
    if (numVal instanceof GenericDouble && ((GenericDouble) numVal).getFormatDigits() == null && numVal.toDouble() != null) {
      GenericDouble rounded = new GenericDouble(numVal.toDouble());
      rounded.setFormatDigits(2);
      return rounded.toString();
    }
    if (numVal != null) {
      return numVal.toString();
    }
    return null;
  }

  /**
   * Any minus sign in the string counts, e.g. "-1200.5" is negative.
   */
  private static Boolean isNegativeNumber(String value) {
    if (value != null && value.contains("-"))
      return true;
    return false;
  }

  /**
   * Formats a number through ColumnFormatUtil according to the format's type: currency, percent or
   * number. The separators, decimal places and other settings come from the format, and the
   * language and country are passed through. The number must not be null.
   */
  public static String getNumValNarration(Numeric numVal, Format format, Language lang, String countryCode) {
    if (format != null) {
      if (format instanceof CurrencyFormat) {
        CurrencyFormat currencyFormat = (CurrencyFormat) format;
        // The currency value is handed over as a BigDecimal, with the sign detected separately
        // from the string form of the number.
        Number value = new BigDecimal(numVal.toDouble().doubleValue());
        char thouSep = SeparatorUtil.getSeparatorChar(currencyFormat.getThousandSeparator());
        char deciSep = SeparatorUtil.getSeparatorChar(currencyFormat.getDecimalSeparator());
        Integer deciPlaces = currencyFormat.getDecimalPoints();
        String currencySymbol = currencyFormat.getCurrentySymbol();
        String currencyRep = currencyFormat.getCurrencyRep();
        final Boolean negativeValue = isNegativeNumber(numVal.toString());
        return ColumnFormatUtil.getFormattedCurrencyVal(currencySymbol, value, thouSep, deciSep, Boolean.FALSE, deciPlaces, Boolean.TRUE, negativeValue, lang, countryCode, currencyRep);

      } else if (format instanceof PercentFormat) {
        PercentFormat percentFormat = (PercentFormat) format;
        // BigDecimal.valueOf keeps the double's shortest decimal form, e.g. 0.1 stays 0.1.
        Number value = BigDecimal.valueOf(numVal.toDouble().doubleValue());
        char thouSep = SeparatorUtil.getSeparatorChar(percentFormat.getThousandSeparator());
        char deciSep = SeparatorUtil.getSeparatorChar(percentFormat.getDecimalSeparator());
        // A percent without configured decimal places is written with two, like the narrations' own percent formats.
        Integer deciPlaces = percentFormat.getDecimalPoints() != null ? percentFormat.getDecimalPoints() : 2;

        return ColumnFormatUtil.getFormattedPercentVal(value, thouSep, deciSep, percentFormat.isShowSign(), Boolean.FALSE, deciPlaces, lang, countryCode);

      } else if (format instanceof NumberFormat) {
        NumberFormat numberFormat = (NumberFormat) format;
        Number numValue = new BigDecimal(numVal.toDouble().doubleValue());
        char numThouSep = SeparatorUtil.getSeparatorChar(numberFormat.getThousandSeparator());
        char numDeciSep = SeparatorUtil.getSeparatorChar(numberFormat.getDecimalSeparator());
        Integer numDeciPlaces = numberFormat.getDecimalPoints();

        // The number format supplies its own rounding mode, decimal places and separators.
        return ColumnFormatUtil.getFormattedDecmialVal(numValue, numberFormat.getRoundingMode(), numThouSep, numDeciSep, Boolean.FALSE, numDeciPlaces, lang, countryCode);

      }
    }

    // A null format, or a format of another type, falls back to the number's own string form.
    return numVal.toString();
  }

  /**
   * Adds one criteria sum insight per category value of the engine's category sums, in the map's
   * order. A category without a sum adds nothing.
   */
  public static void getCriteriaSumInsightNarration(InsightMeasure measureCol, InsightDimension nonDateColumn, InsightDimension dateColumn,
      CategoryAggregate categoryAggregate, DBProp dbProp, InsightMeta insightMeta, List<? super DescriptiveID> insightData) {
    // A map that was never filled adds nothing.
    Map<String, Aggregate> categoryAggregateMap = categoryAggregate.getCategoryAggregateMap();
    if (categoryAggregateMap == null) {
      return;
    }
    for (Map.Entry<String, Aggregate> entry : categoryAggregateMap.entrySet()) {
      Aggregate aggregate = entry.getValue();
      if (aggregate != null && aggregate.getSum() != null) {
        insightData.add(new CriteriaSumInsight(insightMeta, measureCol, nonDateColumn, dateColumn, entry.getKey(), aggregate,
            dbProp.getInsightConfiguration()));
      }
    }
  }

  /**
   * Adds one criteria min/max insight per category value of the engine's peaks and valleys, in the
   * map's order. As in getOnlyOneNonDateColAggInsightNarration, the min value, max value, min date
   * and max date are all required: a category missing any of them adds nothing.
   */
  public static void getCriteriaMinMaxInsightNarration(InsightMeasure measureCol, InsightDimension nonDateColumn, InsightDimension dateColumn,
      Function dateFunction, CategoryPeakValley categoryPeakValley, DBProp dbProp, InsightMeta insightMeta, List<? super DescriptiveID> insightData) {
    // A map that was never filled adds nothing.
    Map<String, PeakValley> categoryPeakValleyMap = categoryPeakValley.getCategoryPeakValleyMap();
    if (categoryPeakValleyMap == null) {
      return;
    }
    for (Map.Entry<String, PeakValley> entry : categoryPeakValleyMap.entrySet()) {
      if (hasMinMax(entry.getValue())) {
        insightData.add(new CriteriaMinMaxInsight(insightMeta, measureCol, nonDateColumn, dateColumn, dateFunction, entry.getKey(),
            categoryPeakValley, dbProp.getInsightConfiguration()));
      }
    }
  }

  /**
   * The current form of getOnlyOneNonDateColAggInsightNarration: for each category value, the sum
   * insight and then the min/max insight, in that order; either one may be absent. The sum is
   * added only when the measure's aggregate is a plain SUM, as in the older form.
   */
  public static void getOnlyOneNonDateColAggInsightNarration2(InsightMeasure measureCol, InsightDimension nonDateColumn, InsightDimension dateColumn,
      Function dateFunction, CategoryAggregate categoryAggregate, CategoryPeakValley categoryPeakValley, DBProp dbProp, InsightMeta insightMeta,
      List<? super DescriptiveID> insightData) {
    // A missing map of either kind is treated as empty, so the other one is still narrated.
    Map<String, Aggregate> categoryAggregateMap = categoryAggregate.getCategoryAggregateMap() == null ? new HashMap<String, Aggregate>()
        : categoryAggregate.getCategoryAggregateMap();
    Map<String, PeakValley> categoryPeakValleyMap = categoryPeakValley.getCategoryPeakValleyMap() == null ? new HashMap<String, PeakValley>()
        : categoryPeakValley.getCategoryPeakValleyMap();
    // The order is the aggregate map's categories first, then any categories only in the
    // peak/valley map, kept by LinkedHashSet.
    Set<String> categoryValues = new LinkedHashSet<String>(categoryAggregateMap.keySet());
    categoryValues.addAll(categoryPeakValleyMap.keySet());
    // The measure's function is mapped to its SQL form and then to the aggregate query function
    // that decides whether a sum is narrated.
    QueryFunction aggFunction = InsightFinderUtil.getAggMeasureFunction(measureCol, InsightFinderUtil.getSQLFunction(measureCol.getFunction()));
    for (String categoryValue : categoryValues) {
      Aggregate aggregate = categoryAggregateMap.get(categoryValue);
      if (aggFunction == QueryFunction.SUM && aggregate != null && aggregate.getSum() != null) {
        insightData.add(new CriteriaSumInsight(insightMeta, measureCol, nonDateColumn, dateColumn, categoryValue, aggregate,
            dbProp.getInsightConfiguration()));
      }
      if (hasMinMax(categoryPeakValleyMap.get(categoryValue))) {
        insightData.add(new CriteriaMinMaxInsight(insightMeta, measureCol, nonDateColumn, dateColumn, dateFunction, categoryValue,
            categoryPeakValley, dbProp.getInsightConfiguration()));
      }
    }
  }

  /**
   * True only when the min and max values and both their dates are all present. A null peak/valley
   * gives false.
   */
  private static boolean hasMinMax(PeakValley peakValley) {
    return peakValley != null && peakValley.getMinValue() != null && peakValley.getMaxValue() != null && peakValley.getMinDate() != null
        && peakValley.getMaxDate() != null;
  }

}
