package com.zoho.nlp.translation.translator.date.types;

import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.translation.plugin.util.Utilities;
import com.zoho.nlp.translation.translator.date.AbstractDateTimeTranslator;
import com.zoho.nlp.translation.translator.date.handler.DateTimeHandlerConstants;
import com.zoho.nlp.translation.translator.date.helper.DateTimeHolder;
import com.zoho.nlp.translation.translator.date.helper.ParseLocaleBasedDateTime;
import com.zoho.nlp.translation.translator.util.TranslatorsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

/**
 * Fills a DateTimeHolder from named-entity spans. Every value lands in the start map only, and
 * only values passing Utilities.isValidInput are kept.
 */
public class SimpleDateTimeTranslator extends AbstractDateTimeTranslator {

	private static final Logger LOGGER = Logger.getLogger(SimpleDateTimeTranslator.class.getName());
	
	/*
	 * This function returns the detailed DateTimeHolder for simple cases based on the spans found
	 * the simple date time translator handles the simple cases and updates the start hash map based on the span results,
	 * then copies the holder contents to the plugin hash map */

	public DateTimeHolder getSimpleDateTimeHolder(HashMap<String,Span[]> nerSpans, DateTimeHolder dateTimeHolder, String[] tokens, HashMap pluginHashMap){
		
		//Iterating the hashmap to find the span and processing it
		for (Map.Entry<String,Span[]> entry : nerSpans.entrySet()){
			String spanType = entry.getKey();
			Span[] individualSpan = entry.getValue();
			for (int i = 0; i < individualSpan.length; i++){
				// The special-case test uses the map key, while the generic branch uses each
				// span's own type, so the two can disagree.
				if(isNERSpecialCase(spanType)){
					NLPTracer.addMessageAction("SimpleDateTimeTranslator.getSimpleDateTimeHolder", new StringTrace("processing simpleDateSpan"));
					// Special cases always write into the start map, never the end map.
					handleSpecialCase(spanType, individualSpan[i], dateTimeHolder.getFullStartHashMap(), tokens);
					
				}else{
					
					int integerTokens = getIntegerTokensCorrespondingToSpan(tokens, individualSpan[i], individualSpan[i].getType());
					handleGenericCase(integerTokens,individualSpan[i].getType(),dateTimeHolder.getFullStartHashMap());	
				}
			}
		}
		// The copy runs once, after all spans are processed, so the plugin map receives the final
		// lists.
		copyToPluginHashMap(dateTimeHolder, pluginHashMap);
		return dateTimeHolder;
	}
	
	/* This function is used to identify the special NER cases
	 * */
	private Boolean isNERSpecialCase(String spanType){
		// Matching ignores case, so "Date" and "DATE" are both special.
		for (int i = 0; i < DateTimeHandlerConstants.SIMPLE_DATE_SPECIAL_NER_CASES.length; i++) {
			if(spanType.equalsIgnoreCase(DateTimeHandlerConstants.SIMPLE_DATE_SPECIAL_NER_CASES[i])){
				return true;
			}
		}
		return false;
	}
	
	/*
	 * This function is used to call the parse locale special cases where the value of each item in the date, informal date, time or decade span can be retrieved individually */

	private void handleSpecialCase(String nerSpanType, Span nerSpan, HashMap<String,ArrayList<Integer>> hashMap, String[] tokens){
		NLPTracer.addMessageAction("SimpleDateTimeTranslator.handleSpecialCase", new StringTrace("handling special Simple Date Cases"));
		String spanContents = getTokensCorrespondingToSpan(nerSpan ,tokens);
		if(nerSpanType.equalsIgnoreCase("date")){
			NLPTracer.addMessageAction("SimpleDateTimeTranslator.handleSpecialCase", new StringTrace("handling special case = Date"));
			ParseLocaleBasedDateTime parseLocaleBasedDate = new ParseLocaleBasedDateTime();
			parseLocaleBasedDate.processDateTokens(spanContents);
			ArrayList<Integer> dateContents = new ArrayList<Integer>();
			dateContents.add(parseLocaleBasedDate.getDay());
			dateContents.add(parseLocaleBasedDate.getMonth());
			dateContents.add(parseLocaleBasedDate.getYear());
			// The list order day, month, year must match the order of SIMPLE_NER_DATE_TYPES,
			// because the two are paired by index.
			handleSpecialCaseContents(dateContents, hashMap, DateTimeHandlerConstants.SIMPLE_NER_DATE_TYPES);
		}else if (nerSpanType.equalsIgnoreCase("informaldate")){
			NLPTracer.addMessageAction("SimpleDateTimeTranslator.handleSpecialCase", new StringTrace("handling special case = InformalDate"));
			ParseLocaleBasedDateTime parseLocaleBasedDate = new ParseLocaleBasedDateTime();
			parseLocaleBasedDate.processInformalDateTokens(spanContents);
			ArrayList<Integer> dateContents = new ArrayList<Integer>();
			dateContents.add(parseLocaleBasedDate.getDay());
			dateContents.add(parseLocaleBasedDate.getMonth());
			dateContents.add(parseLocaleBasedDate.getYear());
			handleSpecialCaseContents(dateContents, hashMap, DateTimeHandlerConstants.SIMPLE_NER_DATE_TYPES);
		}else if (nerSpanType.equalsIgnoreCase("time")){
			NLPTracer.addMessageAction("SimpleDateTimeTranslator.handleSpecialCase", new StringTrace("handling special case = Time"));
			ParseLocaleBasedDateTime parseLocaleBasedDate = new ParseLocaleBasedDateTime();
			parseLocaleBasedDate.processTimeTokens(spanContents);		
			ArrayList<Integer> timeContents = new ArrayList<Integer>();
			timeContents.add(parseLocaleBasedDate.getHours());
			timeContents.add(parseLocaleBasedDate.getMinutes());
			timeContents.add(parseLocaleBasedDate.getSeconds());
			// The list order hours, minutes, seconds must match SIMPLE_NER_TIME_TYPES.
			handleSpecialCaseContents(timeContents, hashMap, DateTimeHandlerConstants.SIMPLE_NER_TIME_TYPES);
		}else if (nerSpanType.equalsIgnoreCase("decade")){
			NLPTracer.addMessageAction("SimpleDateTimeTranslator.handleSpecialCase", new StringTrace("handling special case = decade"));
			Integer decadeStartNo  =  TranslatorsUtil.getIntegerValueFromString(spanContents);
			// A decade start of zero or below adds nothing.
			if(decadeStartNo > 0){
				// every year of the decade is added
				for(int i=(int) (decadeStartNo); i<decadeStartNo+10; i++){
					// For example, "1990" adds 1990 through 1999, each checked separately as a
					// "year".
					handleGenericCase(i, "year", hashMap);
				}
			}
		}
	}
	
	/*
	 * This function is used to add the Integer value of the date or time to the corresponding date and time type, if the value is valid */
	private void handleGenericCase(Integer integerDateToken, String dateTokenType, HashMap<String,ArrayList<Integer>> hashMap){
		
		// Invalid values are dropped silently. Duplicates are appended, not merged.
		if(Utilities.isValidInput(integerDateToken, dateTokenType)){
			if(hashMap.containsKey(dateTokenType)){
				hashMap.get(dateTokenType).add(integerDateToken);
			}else{
				ArrayList<Integer> hashMapSpan = new ArrayList<Integer>();
				hashMapSpan.add(integerDateToken);
				hashMap.put(dateTokenType,hashMapSpan);
			}
		}		
	}
	
	
	/* When the special case of time and date span is encountered the parsed value of each individual item is put into the time or date types*/
	
	private void handleSpecialCaseContents(ArrayList<Integer> integerTokens, HashMap<String,ArrayList<Integer>> hashMap,String[] contentsArray){
		for (int i = 0; i < contentsArray.length; i++){
			// contentsArray must not be longer than integerTokens, or get(i) throws
			// IndexOutOfBoundsException.
			handleGenericCase(integerTokens.get(i), contentsArray[i], hashMap);
		}
	}
	
	
	
	/* This function retrieves the span from the sentence and the spanType informs us the type of values to be retrieved
	 * */
	private int getIntegerTokensCorrespondingToSpan(String[] tokens, Span dateSpan, String spanType){
		
		String stringDateTokens = getTokensCorrespondingToSpan(dateSpan, tokens);
		int integerDateTokens = convertWordTokenToWordInteger(stringDateTokens, spanType);
		
		return integerDateTokens;
	}
	
	
	/* This function copies the values of the datetimeholder  to the pluginhashmap
	 * */
	private void copyToPluginHashMap(DateTimeHolder dateTimeHolder, HashMap pluginHashMap){
		HashMap<String,ArrayList<Integer>> startDateTimeHolder = dateTimeHolder.getFullStartHashMap();
		HashMap<String,ArrayList<Integer>> endDateTimeHolder = dateTimeHolder.getFullEndHashMap();
		if(!startDateTimeHolder.isEmpty()){
			for(Map.Entry<String,ArrayList<Integer>> entry : startDateTimeHolder.entrySet()){
				// Each list is cloned so the plugin map does not share list objects with the
				// holder.
				pluginHashMap.put(entry.getKey(), entry.getValue().clone());
			}
		}
		if(!endDateTimeHolder.isEmpty()){
			for(Map.Entry<String,ArrayList<Integer>> entry : endDateTimeHolder.entrySet()){
				// End entries are written after start entries, so a key present in both ends up
				// with the end values.
				pluginHashMap.put(entry.getKey(), entry.getValue().clone());
			}
		}
	}

}
