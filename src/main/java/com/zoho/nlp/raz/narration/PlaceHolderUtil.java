/*
 * Resolves the placeholder names in a narration template into display tokens for conversational
 * narration. getPlaceHolders pulls each name out of the template with the shared template regex.
 * The two map builders then turn each name into a TokenWithProp that holds the narrated text and a
 * colour. For column-bound placeholders the token also holds a table.column alt token and a
 * one-element JSON description. getUpdatedPlaceHolder rebuilds a template from plain string
 * values. The narrated text comes from the RAZ template holder and from the date, numeric and
 * top/bottom helpers, chosen by placeholder name.
 */
package com.zoho.nlp.raz.narration;

import com.zoho.nlp.analytics.narration.QueryInterpreterUtil;
import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.dataholder.IColumn;
import com.zoho.nlp.dataholder.ICriteria;
import com.zoho.nlp.dataholder.IDimension;
import com.zoho.nlp.dataholder.IMeasure;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.narration.AltToken;
import com.zoho.nlp.linguistic.api.LinguisticAPIUtil;
import com.zoho.nlp.machinetranslation.TranslatorType;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.narration.NarrationXMLConstants;
import com.zoho.nlp.insights.narration.xml.TemplateInfo;
import com.zoho.nlp.narration.xml.core.NarratorTokenProperty;
import com.zoho.nlp.narration.xml.core.TokenWithProp;
import com.zoho.nlp.narration.xml.core.XMLNarrationEngine;
import com.zoho.nlp.narration.xml.handler.NarrationTemplatesHandler;
import com.zoho.nlp.raz.conversation.narration.rules.TopOrBottomMostMeasureRule;
import com.zoho.nlp.raz.conversation.narration.rules.WidgetResponseRule;
import com.zoho.nlp.raz.machinetranslation.reverse.ReverseTranslatorUtil;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONArray;

/**
 * Class for replacing placeholder with narration values
 * for conversational narration
 */
public class PlaceHolderUtil {

	/**
	 * Builds one token per placeholder found in the template, keyed by placeholder name, so a name
	 * that appears twice yields a single entry. The column must fit the placeholders: dateprep and
	 * topbottom cast it to ICriteria without a check, while most other cases test its type first.
	 * pluralize applies to dimension text only when isOnlyDateDimension is false, and to
	 * datefunction text only when it is true. capitalizeFunction affects only function,
	 * windowfunction and topbottom text.
	 */
	public static Map<String, TokenWithProp> getUpdatedPlaceHolderValuesMap(String template,IColumn column,
			Language language,boolean pluralize,boolean isOnlyDateDimension, boolean capitalizeFunction) {

		// content is declared outside the loop, so a placeholder whose case assigns nothing keeps
		// the text of the placeholder handled before it. This covers an unknown name, or a type
		// check that fails.
		String content = "";
		String contentInHtml = "";
		// Names come back in template order, with duplicates, so later duplicates simply overwrite
		// the same map key.
		String[] placeHolders = getPlaceHolders(template);
		Map<String, TokenWithProp> placeHolderVsValuesMap = new HashMap<>();
		
		for(String placeHolder: placeHolders) {
			NarratorTokenProperty prop = new NarratorTokenProperty();
			JSONArray json = new JSONArray();
			
			switch(placeHolder) {
			
			case "function":
				Function func = column.getFunction();
				content = NarrationTemplatesHandler.getFunctionNarration(func,
						language,RAZNarrationTemplatesHandler.getNarrationTemplatesHolder());
				if(capitalizeFunction) {
					content = LinguisticAPIUtil.capitalizeFirstLetter(content);
				}
				// A criteria column whose function is ACTUAL and has no function narration gets an
				// empty string instead of null.
				final boolean isCKHasActualFn = content == null && (column instanceof ICriteria) && func.equals(Function.ACTUAL);
				content = isCKHasActualFn ? "" : content;
				prop.setColor(QueryInterpreterUtil.getColorType(placeHolder));
				json.put(QueryInterpreterUtil.getFunctionJSON(content));
				break;
				
			case "windowfunction":
				if(column instanceof IMeasure) {
					IMeasure measure = (IMeasure) column;
					content = NarrationTemplatesHandler.getWindowFunctionNarration(measure.getWindowFunction().getWindowFunctionType(),
							language,RAZNarrationTemplatesHandler.getNarrationTemplatesHolder());
					
					if(capitalizeFunction) {
						content = LinguisticAPIUtil.capitalizeFirstLetter(content);
					}
				}
				prop.setColor(QueryInterpreterUtil.getColorType("windowfunction"));
				json.put(QueryInterpreterUtil.getWindowFunctionJSON(content));
				break;
				
			case "measure":
				content = getColumnName(column);
				prop.setColor(QueryInterpreterUtil.getColorType(placeHolder));
				// The alt token joins table and column with a dot, for example Sales.Amount for
				// column Amount of table Sales.
				String altToken = column.getTableName()+"."+column.getColumnName();
				prop.setAltToken(new AltToken(AltToken.Style.TEXT, altToken));
				json.put(QueryInterpreterUtil.getColumnJSON(content, column.getColumnName(), 
						column.getTableName(), placeHolder));
				break;
				
			case "dimension":
				if(column instanceof IDimension) {
					IDimension dimension = (IDimension) column;
					// A table-only dimension is narrated and alt-tokened as the bare table name;
					// any other dimension uses its display name and table.column.
					content = dimension.isTableAlone()?column.getTableName():getColumnName(column);
					altToken = dimension.isTableAlone()?column.getTableName():(column.getTableName()+"."+column.getColumnName());
					content = ((!isOnlyDateDimension) && pluralize)?
							LinguisticAPIUtil.pluralize(content, language):
								content;
				}
				else {
					content = getColumnName(column);
					altToken = column.getTableName()+"."+column.getColumnName();
				}
				prop.setColor(QueryInterpreterUtil.getColorType(placeHolder));
				prop.setAltToken(new AltToken(AltToken.Style.TEXT, altToken));
				json.put(QueryInterpreterUtil.getColumnJSON(content, column.getColumnName(),
						column.getTableName(), placeHolder));
				break;
				
			case "dateprep":
				// The date preposition is picked from a function derived from the criteria, not
				// from the column's own function.
				Function fn = DateNarrationUtil.getFunctionForDatePrep((ICriteria) column,language);
				content = NarrationTemplatesHandler.getDatePrepNarration(fn, language,RAZNarrationTemplatesHandler.getNarrationTemplatesHolder());
				prop.setColor(QueryInterpreterUtil.getColorType(placeHolder));
				json.put(QueryInterpreterUtil.getOthersJSON(content));
				break;
				
			case "stringcriteria":
				if(column instanceof ICriteria) {
					ICriteria criteria = (ICriteria) column;
					content = RAZNarrationTemplatesHandler.mergeStringArrToString(criteria.getCriteriaValues(),
							language);
					
				}
				altToken = column.getTableName()+"." +column.getColumnName();
				// String criteria use the generic criteria colour instead of a colour keyed by the
				// placeholder name.
				prop.setColor(QueryInterpreterUtil.getColorType("criteria"));
				prop.setAltToken(new AltToken(AltToken.Style.TEXT, altToken));
				json.put(QueryInterpreterUtil.getCriteriaJSON(content, column.getColumnName(),
						column.getTableName(), placeHolder));
				break;
				
			case "datecriteria":
				if(column instanceof ICriteria) {
					ICriteria criteria = (ICriteria) column;
					content = DateNarrationUtil.getDateCriteriaValues(criteria,
							language);
				}
				
				altToken = column.getTableName()+"." +column.getColumnName();
				prop.setColor(QueryInterpreterUtil.getColorType(placeHolder));
				prop.setAltToken(new AltToken(AltToken.Style.TEXT, altToken));
				json.put(QueryInterpreterUtil.getDateCriteriaJSON(content, column.getColumnName(),
						column.getTableName()));
				break;
				
			case "numericcriteria":
				if(column instanceof ICriteria) {
					ICriteria criteria = (ICriteria) column;
					content = NumericNarrationUtil.getNumericCriteriaValues(criteria,
							language);
				}
				altToken = column.getTableName()+"." +column.getColumnName();
				prop.setColor(QueryInterpreterUtil.getColorType(placeHolder));
				prop.setAltToken(new AltToken(AltToken.Style.TEXT, altToken));
				json.put(QueryInterpreterUtil.getCriteriaJSON(content, column.getColumnName(),
						column.getTableName(), placeHolder));
				break;
				
			case "topbottom":
				content = TopBottomNarrationUtil.getTopBotNarration((ICriteria) column, language);
				if(capitalizeFunction) {
					content = LinguisticAPIUtil.capitalizeFirstLetter(content);
				}
				altToken = column.getTableName()+"."+column.getColumnName();
				// Top/bottom text is coloured like date criteria.
				prop.setColor(QueryInterpreterUtil.getColorType("datecriteria"));
				prop.setAltToken(new AltToken(AltToken.Style.TEXT, altToken));
				json.put(QueryInterpreterUtil.getCriteriaJSON(content, column.getColumnName(),
						column.getTableName(), placeHolder));
				break;
				
			case "topbotno":
				// The ranking count is already written into the topbottom phrase by getNarration,
				// so topbotno adds empty text, the default colour and an empty JSON array.
				content = "";
				break;
				
			case "datefunction":
				fn = column.getFunction();
				if(column instanceof ICriteria) {
					ICriteria criteria = (ICriteria) column;
					CriteriaType  criteriaType = criteria.getCriteriaType();
					String value =  "";
					
					// Seasonal criteria types (month, week, quarter, weekday) get one seasonal
					// phrase. Every other type is narrated as individual date values merged into
					// one list.
					switch(criteriaType) {
					case MONTH: 
					case WEEK:
					case QUARTER:
					case WEEKDAY: value = DateNarrationUtil.getSeasonalDateValues(criteria,
							language);
						break;
						default:
							String[] vals = DateNarrationUtil.getDateIndCriteria(criteria,
									language);
							value = RAZNarrationTemplatesHandler.mergeStringArrToString(vals, language);
						
						break;
					}
					content = value;
					
				}
				else {
					// A non-criteria column is narrated from its function alone.
					content = NarrationTemplatesHandler.getFunctionNarration(fn, language,RAZNarrationTemplatesHandler.getNarrationTemplatesHolder());
				}
				content = isOnlyDateDimension && pluralize?
						LinguisticAPIUtil.pluralize(content, language):
							content;
				altToken = column.getTableName()+"." +column.getColumnName();
				prop.setColor(QueryInterpreterUtil.getColorType("datecriteria"));//TODO:DateFunction Priority
				prop.setAltToken(new AltToken(AltToken.Style.TEXT, altToken));
				json.put(QueryInterpreterUtil.getDateFunctionJSON(content, column.getColumnName(), 
						column.getTableName()));
				break;
				
			case "negation":
				// Negation carries no alt token; its text is the trimmed NEGATION template for
				// this column's function.
				content = getNegationValue(column, language);
				prop.setColor(QueryInterpreterUtil.getColorType("negation"));
				json.put(QueryInterpreterUtil.getOthersJSON(content));
				break;
				
			case "unit":
				if(column instanceof ICriteria) {
					ICriteria criteria = (ICriteria) column;
					content = criteria.getCriteriaUnit();
					// A unit is translated as a connector entity and then pluralized. The
					// numericcriteria colour is set only here, so a null unit leaves empty text
					// and the default colour.
					if(content != null) {
						content = ReverseTranslatorUtil.translateEntity(content, language, TranslatorType.CONNECTOR_ENTITY);
						content = LinguisticAPIUtil.pluralize(content, language);
						prop.setColor(QueryInterpreterUtil.getColorType("numericcriteria"));
					}
					else {
						content = ""; //TODO: What's the action when unit is null
					}
				}
				
				json.put(QueryInterpreterUtil.getOthersJSON(content));
				break;
				
			}
			
			// Every placeholder gets an entry, including names no case handles; its JSON array
			// holds at most one element.
			TokenWithProp tokenProp1 = new TokenWithProp(content, prop);
			tokenProp1.setTokenJsonProp(json);
			placeHolderVsValuesMap.put(placeHolder, tokenProp1);
			
		}
		return placeHolderVsValuesMap;
	}



	/**
	 * Rebuilds the template by copying the text between matches and replacing each placeholder
	 * with its value from the map. A placeholder missing from the map leaves no text at all.
	 * Example: with matches at characters 5 to 14 and 19 to 30 of a 35-character template, the
	 * output is characters 0 to 4, the first value, characters 14 to 18, the second value, then
	 * characters 30 to 34. language is not read.
	 */
	public static String getUpdatedPlaceHolder(Map<String, String> constantsVsValueMap,
			String template, Language language) {
		final StringBuilder sb = new StringBuilder();
		final Matcher matcher = NarrationXMLConstants.TEMPLATE_PLACEHOLDER_REGEX_PATTERN.matcher(template);

		int pointer = 0;

		while(matcher.find()) {
			final String group = matcher.group();
			final Integer startIndex = matcher.start();
			final Integer endIndex = matcher.end();
			// Copies the gap only when it holds at least one character, that is when startIndex is
			// greater than pointer.
			if(startIndex-1 >= pointer) {
				final String beforeWord = template.substring(pointer, startIndex); 
				update(beforeWord,sb);
			}
			// Drops the first and last character of the match, the delimiters around the name.
			String placeHolder = group.substring(1, group.length()-1);

			if(constantsVsValueMap.containsKey(placeHolder)) {
				// A null map value would be appended by StringBuilder as the text null.
				update(constantsVsValueMap.get(placeHolder),sb);
			};

			pointer = endIndex;
		}
		// Copies any text after the last placeholder; a template with no match is copied whole.
		if(pointer < template.length()) {
			final String lastPhrase = template.substring(pointer, template.length());
			update(lastPhrase,sb);
		}
		return sb.toString();
	}

	/**
	 * Returns placeholder names in order of appearance, duplicates included, each with one
	 * delimiter character removed from both ends. A template with no match gives an empty array.
	 */
	public static String[] getPlaceHolders(String template) {

		List<String> placeHolderList = new ArrayList<>();
		final Matcher matcher = NarrationXMLConstants.TEMPLATE_PLACEHOLDER_REGEX_PATTERN.matcher(template);

		int pointer = 0;

		while(matcher.find()) {
			final String group = matcher.group();
			String placeHolder = group.substring(1, group.length()-1);
			placeHolderList.add(placeHolder);
		}

		return placeHolderList.toArray(new String[placeHolderList.size()]);
	}



	public static void update(String word, StringBuilder sb) {

		sb.append(word);
	}
	
	/**
	 * A SEASONAL function reads as an exclusion and any other function as a plain negation. The
	 * chosen NEGATION template text is trimmed of surrounding spaces. A new engine is built on
	 * every call.
	 */
	private static String getNegationValue(IColumn column,Language language) {
		final XMLNarrationEngine engine = new XMLNarrationEngine(RAZNarrationTemplatesHandler.getNarrationTemplatesHolder(),
				language,NLPUtil.getServiceName());

		RAZNarrationSubCategory sub = (column.getFunction().equals(Function.SEASONAL))?
				RAZNarrationSubCategory.NEGATION_EXCLUDING:
					RAZNarrationSubCategory.NEGATION_NOT;
					
		TemplateInfo template = engine.getTemplate(RAZNarrationCategory.NEGATION.toString(),
				sub.toString());
		return template.getTemplate().trim();
	}
	
	/**
	 * Prefers the display name. If reading it throws or returns null, it falls back to the raw
	 * column name. A null column gives null.
	 */
	private static String getColumnName(IColumn column) {
		
		String columnName = null;
		if(column != null) {
			try {
				columnName = column.getDisplayColumnName();
			}
			catch (Exception e) {
				// display name is optional; fall back to the column name below
			}
			if(columnName == null) {
				columnName = column.getColumnName();
			}
		}
		return columnName;
	}
	
	/**
	 * Variant for answer summaries. value is narrated from the result rows by the widget response
	 * rule, and stringvalue by the single-row top/bottom summary. Unlike the column map, these
	 * tokens carry no JSON, and iCriteria is not read. As in the other builder, content is shared
	 * across iterations.
	 */
	public static Map<String, TokenWithProp> getSimpleNarrationUpdatedPlaceHolderValuesMap(String template,IMeasure[] iMeasures,
			IDimension[] iDimensions,ICriteria[] iCriteria,String [][] resultData,
			Language language) {

		String content = "";
		String[] placeHolders = getPlaceHolders(template);
		Map<String, TokenWithProp> placeHolderVsValuesMap = new HashMap<>();
		
		for(String placeHolder: placeHolders) {
			NarratorTokenProperty prop = new NarratorTokenProperty();
			
			switch(placeHolder) {
			
			case "value":
				content = WidgetResponseRule.getWidgetResponse(resultData, iMeasures, iDimensions, language);
				prop.setColor(QueryInterpreterUtil.getColorType(placeHolder));
				break;
				
			case "stringvalue":
				content = TopOrBottomMostMeasureRule.getSummaryWithSingleRowResponse(resultData,iMeasures,iDimensions, language);
				prop.setColor(QueryInterpreterUtil.getColorType(placeHolder));
				break;
				
			}
			
			TokenWithProp tokenProp1 = new TokenWithProp(content, prop);
			placeHolderVsValuesMap.put(placeHolder, tokenProp1);
			
		}
		return placeHolderVsValuesMap;
	}
	
	
}
