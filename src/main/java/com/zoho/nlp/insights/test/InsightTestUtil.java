/*
 * Checks, for one insight, whether every placeholder in its narration template can be filled for a
 * given language and country, and records the outcome in the insight's test-result JSON. The
 * public entry takes the narration holder from the builder. It looks up the template for the
 * holder's category, subcategory and meta set, then scans the template with the placeholder
 * pattern. Each match is split into a type and a one-digit position and resolved against the
 * matching value array of the holder. It is then run through the narration helpers, and any
 * missing piece or exception counts as false. One JSON entry per template is appended to the
 * result's narrationList, holding the subcategory, template, placeholder count and the ordered
 * booleans.
 */
package com.zoho.nlp.insights.test;

import com.zoho.nlp.dataholder.format.Format;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightService;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.narration.DateNarrationUtil;
import com.zoho.nlp.insights.narration.DateVal;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRDate;
import com.zoho.nlp.insights.narration.InsNRDateFun;
import com.zoho.nlp.insights.narration.InsNRDatePrep;
import com.zoho.nlp.insights.narration.InsNRFun;
import com.zoho.nlp.insights.narration.InsNRMultiTxt;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.InsNRSingleTxt;
import com.zoho.nlp.insights.narration.InsNRTopBot;
import com.zoho.nlp.insights.narration.InsNRTxt;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.insights.narration.InsightNarratorConstants;
import com.zoho.nlp.insights.narration.InsightNarratorUtil;
import com.zoho.nlp.insights.narration.xml.InsightNarrationTemplatesHandler;
import com.zoho.nlp.linguistic.api.LinguisticAPIUtil;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.insights.narration.xml.MetaSet;
import com.zoho.nlp.narration.xml.SeparatorType;
import com.zoho.nlp.insights.narration.xml.TemplateInfo;
import com.zoho.nlp.narration.xml.TopBottomType;

import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;

public class InsightTestUtil {

	/**
	 * This method tests the narration template built based on the Insight's Test
	 * Request and Insight Service
	 */
	public static void test(Insight insight, InsightNarratorBuilder insightNarratorBuilder,
			InsightService insightService, Language lang, String countryCode, DescriptiveIOConf insightConfiguration) {
		InsightNarrationHolder insightNarrationHolder = insightNarratorBuilder.getInsightNarrationHolder();
		test(insight, insightNarrationHolder, insightService, lang, countryCode, insightConfiguration);
	}

	private static void test(Insight insight, InsightNarrationHolder insightNarrationHolder, InsightService insightService,
			Language lang, String countryCode, DescriptiveIOConf insightConfiguration) {
		String insightCat = insightNarrationHolder.getInsightCategory();
		String insightSubCat = insightNarrationHolder.getInsightSubCategory();

		MetaSet metaSet = getMetaSet(insightService, insightNarrationHolder);
		TemplateInfo templateInfo = InsightNarrationTemplatesHandler.getInsightTemplate(insightService, lang, insightCat,
				insightSubCat, metaSet);
		
		String insightGroupType = insight.getGroup().getInsightRootType().name();
		
		JSONObject testResult = insight.getTestResult();
		// group, category and lang are written only while the key is absent, so later templates
		// tested for the same insight keep the first values instead of overwriting them.
		if(!testResult.has("group")) {
			testResult.put("group", insightGroupType);
		}
		if(!testResult.has("category")) {
			testResult.put("category", insightCat);
		}
		if(!testResult.has("lang")) {
			testResult.put("lang", lang);
		}
		
		// The caller must have put a narrationList array into the test result beforehand:
		// org.json's getJSONArray throws if the key is missing or not an array, and this runs
		// outside the try, so the exception reaches the caller.
		JSONArray narrationList = testResult.getJSONArray("narrationList");
		
		JSONObject narrationObj = new JSONObject();
		
		narrationObj.put("subCategory", insightSubCat);
		String template = templateInfo.getTemplate();
		narrationObj.put("template", template);
		
		int noPlaceholders = 0;
		
		JSONArray resultArray = new JSONArray();
		
		try {
			// Each find() yields the next placeholder in template order, so the i-th boolean in
			// resultArray belongs to the i-th placeholder; a template with none records
			// placeholders 0 and an empty result array.
			Matcher matcher = InsightNarratorConstants.INSIGHT_TEMPLATE_PLACEHOLDER_REGEX_PATTERN.matcher(template);
			while (matcher.find()) {
				noPlaceholders++;
				String group = matcher.group();
				
				// testNarration catches its own exceptions and returns false, so this catch only
				// covers failures of the scan itself, such as a null template.
				Boolean test = testNarration(group, insightNarrationHolder, lang, countryCode, insightConfiguration);
				
				resultArray.put(test);
			}
		}catch(Exception e) {
			// Returning here still runs the finally block, so a failed scan still appends an entry
			// with the placeholders counted so far and their partial results.
			return;
		} finally {
			narrationObj.put("placeholders", noPlaceholders);
			
			narrationObj.put("result", resultArray);
			
			narrationList.put(narrationObj);
		}
	}
	
	private static Boolean testNarration(String placeHolder, InsightNarrationHolder insightNarrationHolder, Language lang, String countryCode, DescriptiveIOConf insightConfiguration) {
		
		Boolean test = Boolean.TRUE;
		
		try {
			
			// The first character and the last two are dropped to get the type, and only the
			// single character before the final one is parsed as the index; e.g. a match whose
			// inner text is num2 gives type num and index 2. A non-digit there throws
			// NumberFormatException, caught below as false.
			String placeHolderType = placeHolder.substring(1, placeHolder.length()-2);
			Integer placeHolderIndex = Integer.parseInt(placeHolder.substring(placeHolder.length() - 2,
					placeHolder.length() - 1));

			InsNRNum[] insightNumValArr = insightNarrationHolder.getInsightNumVals();
			InsNRTxt[] insightTextValArr = insightNarrationHolder.getInsightTextVals();
			InsNRCol[] insightCols = insightNarrationHolder.getInsightCols();
			InsNRDate[] insightDates = insightNarrationHolder.getInsightDates();
			InsNRDatePrep[] insightDatePreps = insightNarrationHolder.getInsNRDatePreps();
			InsNRDateFun[] insightDateFuns = insightNarrationHolder.getInsightDateFuns();
			InsNRFun[] insightFuns = insightNarrationHolder.getInsightFuns();
			InsNRTopBot[] insightTopBots = insightNarrationHolder.getInsNRTopBots();

			// Template positions are 1-based while the holder arrays are 0-based, so position 2
			// reads element 1; a position past the array end throws and is reported as false.
			placeHolderIndex -= 1;

			switch (placeHolderType) {
			case "fun": {
				InsNRFun insNRFun = insightFuns[placeHolderIndex];
				Boolean capitalizeFirstLetterOfFun = insNRFun.doCaptializeFirstLetter();
				String funStr = null;
				if (insNRFun != null) {
					funStr = InsightNarrationTemplatesHandler.getFunctionNarration(insNRFun.getFunction(), lang);
					if (capitalizeFirstLetterOfFun != null && capitalizeFirstLetterOfFun && funStr != null) {
						funStr = LinguisticAPIUtil.capitalizeFirstLetter(funStr);
					}
				}
				
				// Passes only when a function narration was found for the language.
				test = (funStr != null) ? Boolean.TRUE : Boolean.FALSE;
				break;
			}
			case "datefun": {
				InsNRDateFun insNRDateFun = insightDateFuns[placeHolderIndex];
				if (insNRDateFun != null) {
					if (insNRDateFun.getFunction() != null) {
						String funStr = InsightNarrationTemplatesHandler.getFunctionNarration(insNRDateFun.getFunction(), lang);
						test = (funStr != null) ? Boolean.TRUE : Boolean.FALSE;
					} else {
						test = Boolean.FALSE;
					}
				} else {
					test = Boolean.FALSE;
				}
				break;
			}
			case "num": {
				InsNRNum insightNumVal = insightNumValArr[placeHolderIndex];
				
				// A value with its own format is narrated through the format-aware overload,
				// otherwise through the one taking just language and country; either way only a
				// non-null narration passes.
				Format format = insightNumVal.getFormat();

				if (format != null) {
					test = (InsightNarrator.getNumValNarration(insightNumVal.getVal(), format, lang, countryCode) != null)? Boolean.TRUE: Boolean.FALSE;
				} else {
					test = (InsightNarrator.getNumValNarration(insightNumVal.getVal(), lang, countryCode) != null)? Boolean.TRUE: Boolean.FALSE;
				}
				
				break;
			}
			case "text": {
				InsNRTxt insNRTxt = insightTextValArr[placeHolderIndex];
				if (insNRTxt != null) {
					// A null entry, or a text of neither subclass, leaves test at its initial
					// TRUE.
					if (insNRTxt instanceof InsNRSingleTxt) {
						InsNRSingleTxt insNRSingleText = (InsNRSingleTxt) insNRTxt;

						Boolean capitalizeFirstLetterVal = insNRSingleText.doCapitalizeFirstLetter();
						String val = insNRSingleText.getVal();
						if (capitalizeFirstLetterVal != null && capitalizeFirstLetterVal && val != null) {
							val = LinguisticAPIUtil.capitalizeFirstLetter(val);
						}
						test = (val != null) ? Boolean.TRUE : Boolean.FALSE;
					} else if (insNRTxt instanceof InsNRMultiTxt) {
						InsNRMultiTxt insNRMultiTxt = (InsNRMultiTxt) insNRTxt;
						String[] vals = insNRMultiTxt.getAltToken().getValues();
						String parentVal = insNRMultiTxt.getParentVal();

						// A multi-value text passes when both the alternative values and the
						// parent value are present; the array is not checked for emptiness.
						test = (vals != null && parentVal != null) ? Boolean.TRUE : Boolean.FALSE;
					}
				}
				break;
			}
			case "col": {
				InsNRCol insNRCol = insightCols[placeHolderIndex];

				InsightColumn insightColumn = insNRCol.getInsightColumn();
				Boolean capitalizeFirstLetter = insNRCol.doCapitalizeFirstLetter();

				String colName = insightColumn.getDisplayColumnName();
				
				if (capitalizeFirstLetter != null && capitalizeFirstLetter && colName != null) {
					colName = LinguisticAPIUtil.capitalizeFirstLetter(colName);
				}

				// Passes when the column has a display name.
				test = (colName != null) ? Boolean.TRUE : Boolean.FALSE;
				break;
			}

			case "dateprep": {
				InsNRDatePrep insNRDatePrep = insightDatePreps[placeHolderIndex];
				if(insNRDatePrep != null) {
					Function function = insNRDatePrep.getFunction();
					if(function != null) {
						String datePreposition = InsightNarrationTemplatesHandler.getDatePrepNarration(function, lang);
						test = (datePreposition != null) ? Boolean.TRUE : Boolean.FALSE;
					} else {
						test = Boolean.FALSE;
					}
				} else {
					test = Boolean.FALSE;
				}
				break;
			}
			case "date": {
				InsNRDate insNRDate = insightDates[placeHolderIndex];
				if (insNRDate != null) {
					DateVal[] dates = insNRDate.getDates();					
					Function function = insNRDate.getFunction();
					// Both separator narrations must exist for the language, along with a function
					// and a date array, before any date is tried with the configuration's fiscal
					// year and week settings.
					String lastElement = InsightNarrationTemplatesHandler.getSeparatorNarration(SeparatorType.LAST_ELEMENT, lang);
					String lastBeforeElement = InsightNarrationTemplatesHandler.getSeparatorNarration(SeparatorType.LAST_BEFORE_ELEMENT, lang);
					Boolean sepTest = (lastElement != null && lastBeforeElement != null);
					if (sepTest && function != null && dates != null) {
						for (int i = 0; i < dates.length; i++) {
							DateVal date = dates[i];
							String dateNarration = DateNarrationUtil.getDateNarration(date.getDateTimeStr(), function, lang, insightConfiguration.getFiscalYear(), insightConfiguration.getWeekConfiguration(), null);
							// The first date that cannot be narrated ends the check with false; if
							// every date succeeds, or the array is empty, test stays TRUE.
							if (dateNarration == null) {
								return Boolean.FALSE;
							}
						}
					}
					else {
						test = Boolean.FALSE;
					}					
				} else {
					test = Boolean.FALSE;
				}
				break;
			}
			case "topbot": {
				InsNRTopBot insNRTopBot = insightTopBots[placeHolderIndex];
				TopBottomType type = insNRTopBot.getTopBottom();
				Integer number = insNRTopBot.getNumber();
				String[] values = insNRTopBot.getValues();
				// Top/bottom needs a type and a count; the values array and percentage are passed
				// on without being checked here.
				if(type != null && number != null) {
					String topBotNarration = InsightNarratorUtil.getTopBotNarration(type, number, insNRTopBot.getPercentage(), values, lang);
					test = (topBotNarration != null) ? Boolean.TRUE : Boolean.FALSE;
				} else {
					test = Boolean.FALSE;
				}
				break;
			}
			// Any unrecognised placeholder type fails.
			default: {
				test = Boolean.FALSE;
			}
			}
		}catch(Exception e) {
			test = Boolean.FALSE;
		}
		return test;
	}

	/**
	 * Non-default services use the holder's meta set for the template lookup; DEFAULT gets null.
	 */
	private static MetaSet getMetaSet(InsightService insightService, InsightNarrationHolder insightNarrationHolder) {
		return (insightService != InsightService.DEFAULT) ? insightNarrationHolder.getMetaSet() : null;
	}
}
