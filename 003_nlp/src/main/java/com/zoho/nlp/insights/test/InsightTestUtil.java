/*
 * Checks whether every placeholder in an insight's narration template can be filled, and records
 * the outcome in the insight's test-result JSON. The public test takes the narration holder from
 * the builder. The private test picks the default template when no workspace is given, or else the
 * workspace template together with its meta set. It then writes group, category and lang into the
 * result only where they are absent, and appends one entry to narrationList holding the
 * subcategory, the template, the placeholder count and an array of per-placeholder booleans.
 * testNarration decides each boolean by switching on the placeholder type and calling the
 * narration helpers for that type; any exception becomes false.
 */
package com.zoho.nlp.insights.test;

import com.zoho.nlp.dataholder.format.Format;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.configuration.InsightConfiguration;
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

public class InsightTestUtil
{
	public static void test(Insight insight, InsightNarratorBuilder insightNarratorBuilder, String specificWorkSpace, Language lang, String countryCode, InsightConfiguration insightConfiguration)
	{
		InsightNarrationHolder insightNarrationHolder = insightNarratorBuilder.getInsightNarrationHolder();
		test(insight, insightNarrationHolder, specificWorkSpace, lang, countryCode, insightConfiguration);
	}
	
	private static void test(Insight insight, InsightNarrationHolder insightNarrationHolder, String specificWorkSpace, Language lang, String countryCode, InsightConfiguration insightConfiguration)
	{
		String insightCat = insightNarrationHolder.getInsightCategory();
		String insightSubCat = insightNarrationHolder.getInsightSubCategory();
		
		TemplateInfo templateInfo;
		// With no workspace the meta set is not needed, and the language default template is used.
		if(specificWorkSpace == null)
		{
			templateInfo = InsightNarrationTemplatesHandler.getDefaultInsightTemplate(lang, insightCat, insightSubCat);
		}
		else
		{
			MetaSet metaSet = getMetaSet(specificWorkSpace, insightNarrationHolder);
			templateInfo = InsightNarrationTemplatesHandler.getInsightTemplate(specificWorkSpace, lang, insightCat, insightSubCat, metaSet);
		}
		
		String insightGroupType = insight.getGroup().getInsightRootType().name();
		
		JSONObject testResult = insight.getTestResult();
		// Existing keys are kept, so repeated calls for different narrations of the same insight
		// share one header and only add entries to narrationList.
		if(!testResult.has("group"))
		{
			testResult.put("group", insightGroupType);
		}
		
		if(!testResult.has("category"))
		{
			testResult.put("category", insightCat);
		}
		
		if(!testResult.has("lang"))
		{
			testResult.put("lang", lang);
		}
		
		// getJSONArray throws JSONException when the key is missing or not an array, so the caller
		// must have created narrationList beforehand; this happens before the try, so that
		// exception propagates.
		JSONArray narrationList = testResult.getJSONArray("narrationList");
		
		JSONObject narrationObj = new JSONObject();
		narrationObj.put("subCategory", insightSubCat);
		
		String template = templateInfo.getTemplate();
		narrationObj.put("template", template);
		
		int noPlaceholders = 0;
		JSONArray resultArray = new JSONArray();
		
		// The finally block also runs after the return in the catch, so even if matching fails
		// partway, an entry is still appended with the count and results gathered so far.
		try 
		{
			Matcher matcher = InsightNarratorConstants.INSIGHT_TEMPLATE_PLACEHOLDER_REGEX_PATTERN.matcher(template);
			while(matcher.find())
			{
				noPlaceholders++;
				String group = matcher.group();
				Boolean test = testNarration(group, insightNarrationHolder, lang, countryCode, insightConfiguration);
				resultArray.put(test);
			}
		}
		catch(Exception e)
		{
			return;
		}
		finally
		{
			narrationObj.put("placeholders", noPlaceholders);
			narrationObj.put("result", resultArray);
			narrationList.put(narrationObj);
		}
	}
	
	/**
	 * The placeholder type is the text between the first character and the last two; the
	 * second-to-last character is read as a 1-based index. For example, a placeholder made of one
	 * opening character, then num, then 2, then one closing character yields type num and array
	 * slot 1.
	 */
	private static Boolean testNarration(String placeHolder, InsightNarrationHolder insightNarrationHolder, Language lang, String countryCode, InsightConfiguration insightConfiguration)
	{
		Boolean test = Boolean.TRUE;
		try
		{
			String placeHolderType = placeHolder.substring(1, placeHolder.length() - 2);
			Integer placeHolderIndex = Integer.parseInt(placeHolder.substring((placeHolder.length() - 2), placeHolder.length()-1));;
			
			InsNRNum[] insightNumValArr = insightNarrationHolder.getInsightNumVals();
			InsNRTxt[] insightTextValArr = insightNarrationHolder.getInsightTextVals();
			InsNRCol[] insightCols = insightNarrationHolder.getInsightCols();
			InsNRDate[] insightDates = insightNarrationHolder.getInsightDates();
			InsNRDatePrep[] insightDatePreps = insightNarrationHolder.getInsNRDatePreps(); 
			InsNRDateFun[] insightDateFuns = insightNarrationHolder.getInsightDateFuns(); 
			InsNRFun[] insightFuns = insightNarrationHolder.getInsightFuns(); 
			InsNRTopBot[] insightTopBots = insightNarrationHolder.getInsNRTopBots(); 
			
			// Converts the 1-based template index to a 0-based array index; an index of 0 becomes
			// -1, which throws and is reported as false.
			placeHolderIndex--;
			switch (placeHolderType)
			{
				case "num":
				{
					InsNRNum insightNumVal = insightNumValArr[placeHolderIndex];
					Format format = insightNumVal.getFormat();
					
					// A placeholder with a format is checked through the format-aware narration;
					// otherwise the plain number narration for the language and country is
					// checked.
					if(format != null)
					{
						test = InsightNarrator.getNumValNarration(insightNumVal.getVal(), format, lang, countryCode) != null;
						break;
					}

					test = InsightNarrator.getNumValNarration(insightNumVal.getVal(), lang, countryCode) != null; 
					break;
				}
				case "fun":
				{
					InsNRFun insNRFun = insightFuns[placeHolderIndex];
					Boolean capitalizeFirstLetterOfFun = insNRFun.doCaptializeFirstLetter(); 

					if(insNRFun != null)
					{
						String funStr = InsightNarrationTemplatesHandler.getFunctionNarration(insNRFun.getFunction(), lang);
						
						if(capitalizeFirstLetterOfFun != null && capitalizeFirstLetterOfFun && funStr != null) 
						{ 
							funStr = LinguisticAPIUtil.capitalizeFirstLetter(funStr); 
						}
						
						test = funStr != null;
						break;
					} 
					test = Boolean.FALSE;
					
					break;
				}
				
				case "datefun":
				{
					// The result is false when the entry is null or has no function; otherwise it
					// depends on whether a narration exists for that function in the language.
					InsNRDateFun insNRDateFun = insightDateFuns[placeHolderIndex];
					test = insNRDateFun != null;
					if(insNRDateFun != null)
					{
						if(insNRDateFun.getFunction() != null)
						{
							String funStr = InsightNarrationTemplatesHandler.getFunctionNarration(insNRDateFun.getFunction(), lang);
							test = funStr != null;
								break;
						} 
								test = Boolean.FALSE;
				  	}
						
					break;
				}
				
				case "date":
				{
					InsNRDate insNRDate = insightDates[placeHolderIndex];
					if(insNRDate != null)
					{
						DateVal[] dates = insNRDate.getDates();
						Function function = insNRDate.getFunction();
						
						// A date placeholder also requires both separator narrations for the
						// language, plus a function and a date array, before any date is tried.
						String lastElement = InsightNarrationTemplatesHandler.getSeparatorNarration(SeparatorType.LAST_ELEMENT, lang);
						String lastBeforeElement = InsightNarrationTemplatesHandler.getSeparatorNarration(SeparatorType.LAST_BEFORE_ELEMENT, lang);
						
						Boolean sepTest = (lastElement != null && lastBeforeElement != null);
						if(!sepTest || function == null || dates == null)
						{
							test = Boolean.FALSE;
							break;
						}
						
						// This inner break leaves only the for loop, and the break after it leaves
						// the switch; a single date without a narration makes the result false.
						for(int i=0; i<dates.length; i++)
						{
							DateVal date = dates[i];
							String dateNarration = DateNarrationUtil.getDateNarration(date.getDateTimeStr(), function, lang, insightConfiguration);
							if(dateNarration == null)
							{
								test = Boolean.FALSE;
								break;
							}
						}
						
						break;
					}
					test = Boolean.FALSE;
					
					break;
				}
				
				case "text":
				{
					// A single text needs a non-null value, and a multi text needs both its
					// alternative values and its parent value. A null entry, or any other InsNRTxt
					// subtype, leaves test at its initial TRUE.
					InsNRTxt insNRTxt = insightTextValArr[placeHolderIndex];
					if(insNRTxt != null)
					{
						if(insNRTxt instanceof InsNRSingleTxt)
						{
							InsNRSingleTxt insNRSingleText = (InsNRSingleTxt)insNRTxt;
							
							Boolean capitalizeFirstLetterVal = insNRSingleText.doCapitalizeFirstLetter();
							String val = insNRSingleText.getVal();
							
							if(capitalizeFirstLetterVal != null && capitalizeFirstLetterVal && val != null) { val = LinguisticAPIUtil.capitalizeFirstLetter(val); }
							
							test = val != null;
							
							break;
						}
						else if(insNRTxt instanceof InsNRMultiTxt)
						{
							InsNRMultiTxt insNRMultiTxt = (InsNRMultiTxt)insNRTxt;
							
							String[] vals = insNRMultiTxt.getAltToken().getValues();
							String parentVal = insNRMultiTxt.getParentVal();
							
							test = (vals != null && parentVal != null);
							
							break;
						}
					}
					
					break;
				}
				
				case "col":
				{
					// There is no null check here; a null entry or column throws and is reported
					// as false by the catch below.
					InsNRCol insNRCol = insightCols[placeHolderIndex];
					
					InsightColumn insightColumn = insNRCol.getInsightColumn();
					Boolean capitalizeFirstLetter = insNRCol.doCapitalizeFirstLetter();
					
					String colName = insightColumn.getDisplayColumnName();
					if(capitalizeFirstLetter != null && capitalizeFirstLetter && colName != null) { colName = LinguisticAPIUtil.capitalizeFirstLetter(colName); }
					
					test = colName != null;
					
					break;
				}
				
				case "dateprep":
				{
					InsNRDatePrep insNRDatePrep = insightDatePreps[placeHolderIndex];
					
					if(insNRDatePrep != null)
					{
						Function function = insNRDatePrep.getFunction();
						if(function != null)
						{
							String datePreposition = InsightNarrationTemplatesHandler.getDatePrepNarration(function, lang);
							test = (datePreposition != null);
							break;
						}
						test = Boolean.FALSE;
						break;
					}
					test = Boolean.FALSE;
					break;
				}
				
				case "topbot":
				{
					InsNRTopBot insNRTopBot = insightTopBots[placeHolderIndex];
					TopBottomType type = insNRTopBot.getTopBottom();
					Integer number = insNRTopBot.getNumber();
					String[] values = insNRTopBot.getValues();
					
					// Type and number are required, while the percentage and values are passed
					// through as they are; the result depends on whether a narration comes back.
					if(type != null && number != null)
					{
						String topBotNarration = InsightNarratorUtil.getTopBotNarration(type, number, insNRTopBot.getPercentage(), values, lang);
						test = topBotNarration != null;
						break;
					}
					
					test = Boolean.FALSE;
					break;
				}	
					
				// An unrecognised placeholder type counts as unfillable.
				default:
					test = Boolean.FALSE;
			}
		}
		catch(Exception e)
		{
			// Any exception, such as an index out of range or a non-digit index character, is
			// reported as false instead of stopping the check of later placeholders.
			test = Boolean.FALSE;
		}
		
		return test;
	}
	
	/**
	 * Returns the holder's meta set for a non-null workspace and null otherwise; it is called only
	 * from the workspace branch.
	 */
	private static MetaSet getMetaSet(String workSpace, InsightNarrationHolder insightNarrationHolder)
	{
		if(workSpace != null)
		{
			return insightNarrationHolder.getMetaSet();
		}
		
		return null;
	}
}
