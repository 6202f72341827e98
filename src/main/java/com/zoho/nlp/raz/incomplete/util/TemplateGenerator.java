package com.zoho.nlp.raz.incomplete.util;

import com.zoho.nlp.engine.unstructured.Connectors;
import com.zoho.nlp.raz.autosuggestion.RAZASTemplateGenerator;
import com.zoho.nlp.raz.incomplete.ModifiedDictSpan;
import com.zoho.nlp.raz.incomplete.UnstructuredConstants;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.translation.translator.date.util.DateTimeUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class TemplateGenerator {
    private static final Logger LOGGER = Logger.getLogger(TemplateGenerator.class.getName());

    /**
     * Keeps the tokens outside the dictionary spans as they are and replaces each span with its
     * template token. Spans must be sorted, must not overlap and must lie within tokens. For
     * example, tokens [show, sales, by, region] with measure [1,2) and dimension [3,4) give "show
     * measure by dimension".
     */
    public static String getRawASTemplateFromDictSpans(Span[] dictSpans, String[] tokens) {
        if(dictSpans != null && dictSpans.length > 0) {
            StringBuilder templateBuilder = new StringBuilder("");
            // Copies the tokens that come before the first span.
            int start = 0, end = dictSpans[0].getStart(), mid;
            for(mid = start; mid < end; mid++){
                templateBuilder.append(tokens[mid]).append(Connectors.getWHITESPACE());
            }
            Span prevSpan = null, firstSpan = null, secondSpan = null;
            String templateToken = null;
            for(int i=0; i<dictSpans.length-1; i++) {
                prevSpan = (i==0)? null : dictSpans[i-1];
                firstSpan = dictSpans[i];
                secondSpan = dictSpans[i+1];
                templateToken = getASTemplateToken(prevSpan, firstSpan, secondSpan, tokens);
                // Both branches append the span token. Gap tokens are copied only when the two
                // spans are not adjacent.
                if(firstSpan.getEnd() == secondSpan.getStart()) {
                    templateBuilder.append(templateToken).append(" ");
                }
                else {
                    templateBuilder.append(templateToken).append(" ");
                    for(mid = firstSpan.getEnd(); mid < secondSpan.getStart(); mid++)
                        templateBuilder.append(tokens[mid]).append(" ");
                }
            }
            // The loop stops before the last span, so the last span is handled here with no next
            // neighbour. Its previous neighbour is null when there is only one span.
            templateToken = getASTemplateToken((dictSpans.length == 1)? null : dictSpans[dictSpans.length -2], 
            			dictSpans[dictSpans.length -1], null, tokens);
        	templateBuilder.append(templateToken).append(" ");

            start = dictSpans[dictSpans.length - 1].getEnd();
            end = tokens.length;
            for(mid = start; mid < end; mid++){
                templateBuilder.append(tokens[mid]).append(Connectors.getWHITESPACE());
            }
            // Trim removes the trailing separator.
            return templateBuilder.toString().trim();
        }else{
			/*
			 * No dictionary spans were extracted, so the raw tokens
			 * are joined and used as the template.
			 */
            return String.join(" ", tokens);
        }
    }

	private static String getASTemplateToken(Span prevDictSpan, Span dictSpan, Span nextDictsSpan, String[] tokens) {
		/*
		 * Maps a dictionary span to its template token; datecriteria, datefunction, function,
		 * sort and criteriaKey spans get a more specific token, others keep their span type
		 */

		String spanType = dictSpan.getType();
		// Span end is exclusive, so end-1 is the last token index of the span.
		String spanValue = RAZUtil.getTokenUsingStartAndEndIndex(dictSpan.getStart(), dictSpan.getEnd()-1, tokens);
		String templateToken = spanType;

		// If a lookup throws, the exception is logged and the plain span type is used as the
		// token.
		try {
			switch(spanType) {
				case "datecriteria":
					templateToken = RAZASTemplateGenerator.getDateCriteriaTemplate(spanValue);
					break;
				case "datefunction":
					/* More descriptive token for the datefunction chunk */
					templateToken = getDateFunctionType(spanType, spanValue);
					break;
				case "function":
					templateToken = getFunctionType(prevDictSpan, nextDictsSpan);
					break;
				case "sort":
					/* More granular sort token */
					templateToken = getSortType(nextDictsSpan);
					break;
				case "criteriaKey":
					/* More granular criteriaKey token */
					templateToken = getCriteriaKeyType(prevDictSpan, dictSpan, nextDictsSpan);
					break;
				default:
					break;
			}
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception While Generating AS Template using Dictionary Spans", e);
		}
		return templateToken;
	}

	/**
	 * The next neighbour decides before the previous one. A ModifiedDictSpan whose previous span
	 * type is "measure" is the last check. Otherwise the result is "dimension".
	 */
	private static String getCriteriaKeyType(Span prevDictSpan, Span dictSpan, Span nextDictSpan) {
		/* Gets a more granular criteriaKey type token from dict span 
		 * 'criteriaKey', by looking at neighbours of the span */
		
		String nextSpantype;
		String prevSpantype;
		
		/* First, look at nextDictSpan, and then at prevDictSpan, 
		 * If the span type is criteria or datecriteria or numericcriteria; 
		 * directly return the corresponding criteriaKey token  
		*/
		if(nextDictSpan != null) {
			nextSpantype = nextDictSpan.getType();
			if(nextSpantype.equals("criteria")) {
				return "stringcriteriakey";
			} else if(nextSpantype.equals("numericcriteria")) {
				return "numericcriteriakey";
			} else if(nextSpantype.equals("datecriteria")){
				return "datecriteriakey";
			}
		}

		if(prevDictSpan != null) {
			prevSpantype = prevDictSpan.getType();
			if(prevSpantype.equals("criteria")) {
				return "stringcriteriakey";
			} else if(prevSpantype.equals("numericcriteria")) {
				return "numericcriteriakey";
			} else if(prevSpantype.equals("datecriteria")){
				return "datecriteriakey";
			}
		}

		/* If neither neighbour decides the type,
		 * check whether dictSpan is of type ModifiedDictSpan;
		 * if so and its previous span type is measure, return numericcriteriakey  
		 */
		
		if(dictSpan instanceof ModifiedDictSpan) {
			ModifiedDictSpan mds = (ModifiedDictSpan)dictSpan;
			String previousSpanType = mds.getPreviousSpanType();
			if(previousSpanType != null && previousSpanType.equals("measure")) {
				return "numericcriteriakey";
				
			}
		}

		return "dimension";
	}

	/**
	 * The next neighbour decides before the previous one. Any other neighbour type, or no
	 * neighbours at all, gives "measurefunction".
	 */
	private static String getFunctionType(Span prevDictSpan, Span nextDictSpan) {
		/* Gets a more granular function type token from dictionary span 
		 * function, by looking at neighbours of the span
		*/
		String nextSpanType, prevSpanType;

		/* First, look at nextDictSpan; 
		 * If next span type is dimension  or measure, directly return the corresponding function token  
		 */
		if(nextDictSpan != null) {
			nextSpanType = nextDictSpan.getType();
			if(nextSpanType.equals("dimension")) {
				return "dimensionfunction";
			} else if(nextSpanType.equals("measure")) {
				return "measurefunction";
			}
		}

		/* Otherwise look at prevDictSpan; 
		 * If prev span type is dimension  or measure, directly return the corresponding function token  
		 */
		if(prevDictSpan != null) {
			prevSpanType = prevDictSpan.getType();
			if(prevSpanType.equals("dimension")) {
				return "dimensionfunction";
			} else if(prevSpanType.equals("measure")) {
				return "measurefunction";
			}	
		}

		/* Neither neighbour decides the type;
		 * Return default function Token "measurefunction" 
		 */
		return "measurefunction";
	}
	
	/**
	 * Returns the first key whose set holds the exact span value. If the value is in several sets,
	 * the map's key order decides. When no set holds it, the span type is kept.
	 */
	private static String getDateFunctionType(String spanType, String spanValue) {
		
		Map<String, Set<String>> dateFunctionMap = UnstructuredConstants.DATE_FUNCTION_TYPE_MAP;
		for(String dft: dateFunctionMap.keySet()) {
			if(dateFunctionMap.get(dft).contains(spanValue)) {
				return dft;
			}
		}
		return spanType;
	}

	/**
	 * Uses the type of the first date span found in the value, or keeps spanType when none is
	 * found.
	 */
	private static String getGranularDateType(String spanType, String spanValue) {
		
		List<Span> dateSpans = DateTimeUtil.getDateFormat(spanValue);
		if(!dateSpans.isEmpty()) {
			return dateSpans.get(0).getType();
		}
		return spanType;
	}

	/**
	 * Only a following "measure" span gives "measurefunction". The previous span is not looked at.
	 */
	private static String getSortType(Span nextDictsSpan) {
		/* Makes more sense out of token 'sort' 
		 * By looking at next span / 
		 * If Next Span is measure return 'measurefunction'
		 * else 'dimensionfunction'
		 */

		if(nextDictsSpan != null) {
			String nextSpanType = nextDictsSpan.getType();
			if(nextSpanType.equals("measure")) {
				return "measurefunction";
			}
		}
		return "dimensionfunction";
	}
}
