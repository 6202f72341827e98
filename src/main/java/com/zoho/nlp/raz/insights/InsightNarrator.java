/*
 * Builds a narration as two parallel texts through one InsightNarratorBuilder: plain text and
 * HTML. Each append method writes the same wording to both, but the HTML side usually wraps values
 * in coloured spans from QueryInterpreterUtil. Callers compose a sentence by calling these methods
 * in order, then read both results from the builder.
 */
package com.zoho.nlp.raz.insights;

import com.zoho.nlp.analytics.narration.QueryInterpreterUtil;
import com.zoho.nlp.linguistic.api.LinguisticAPIUtil;
import com.zoho.nlp.machinetranslation.langdetect.Language;

/**
 * The class is responsible for driving the narrator
 *
 */
public class InsightNarrator {
	
	/**
	 * One builder per narrator, so every append on this instance adds to the same pair of texts.
	 */
	private final InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder();
	
	/**
	 * The HTML side gets a break tag and the plain side a newline, keeping both texts on matching
	 * lines.
	 */
	public void appendLine() {
		insightNarratorBuilder.updateInsightNarrationHtmlBuilder("</br>");
		insightNarratorBuilder.updateInsightNarrationBuilder("\n");
	}
	
	public void appendBulletin() {
		insightNarratorBuilder.updateInsightNarrationHtmlBuilder(InsightNarratorConstants.ARROW_SYMBOL);
		insightNarratorBuilder.updateInsightNarrationBuilder(InsightNarratorConstants.ARROW_SYMBOL);
	}
	
	public void appendWhiteSpace() {
		insightNarratorBuilder.updateInsightNarrationHtmlBuilder(" ");
		insightNarratorBuilder.updateInsightNarrationBuilder(" ");
	}
	
	/**
	 * Lets the caller supply separate plain and HTML forms of the same piece.
	 */
	public void append(String content, String htmlContent) {
		insightNarratorBuilder.updateInsightNarrationHtmlBuilder(htmlContent);
		insightNarratorBuilder.updateInsightNarrationBuilder(content);
	}
	
	/**
	 * Both texts receive the content exactly as given, without span wrapping.
	 */
	public void append(String content, Boolean encode) {
		insightNarratorBuilder.updateInsightNarrationHtmlBuilder(content);
		insightNarratorBuilder.updateInsightNarrationBuilder(content);
	}
	
	public void appendFullStop() {
		insightNarratorBuilder.updateInsightNarrationHtmlBuilder(".");
		insightNarratorBuilder.updateInsightNarrationBuilder(".");
	}
	
	/**
	 * Only the HTML side gets the coloured span; the plain side keeps the raw content.
	 */
	public void append(String content, String color, Boolean encode) {
		insightNarratorBuilder.updateInsightNarrationHtmlBuilder(QueryInterpreterUtil.getHtmlSpan(content, color, encode));
		insightNarratorBuilder.updateInsightNarrationBuilder(content);
	}
	
	/**
	 * Same as the coloured append, but the span also carries the alt text.
	 */
	public void append(String content, String altTag, String color, Boolean encode) {
		insightNarratorBuilder.updateInsightNarrationHtmlBuilder(QueryInterpreterUtil.getHtmlSpanWithAltTag(content, altTag, color, encode));
		insightNarratorBuilder.updateInsightNarrationBuilder(content);
	}
	
	/**
	 * getValueStr returns null once the value count reaches cutOff, so in that case neither text
	 * gets anything.
	 */
	public void append(String[] content, int cutOff, String color, Boolean encode) {
		String valueStrHtml = getValueStr(content, cutOff, color, encode, true);
		String valueStr = getValueStr(content, cutOff, color, encode, false);
		if(valueStrHtml != null) {
			insightNarratorBuilder.updateInsightNarrationHtmlBuilder(valueStrHtml);
		}
		if(valueStr != null) {
			insightNarratorBuilder.updateInsightNarrationBuilder(valueStr);
		}
	}
	
	/**
	 * Phrasing depends on the count. One value gives "Only X". Two give "Both X", " and ", Y. More
	 * give "Each of the N" plus the plural group name when cutOff equals the count, otherwise just
	 * "N" plus the plural. An empty array falls into the default branch.
	 */
	public void append(String[] content, String groupContent, int cutOff, String color, Boolean encode) {
		switch(content.length) {
			case 1 : insightNarratorBuilder.updateInsightNarrationBuilder("Only ");
					 insightNarratorBuilder.updateInsightNarrationBuilder(content[0]);
					 
					 insightNarratorBuilder.updateInsightNarrationHtmlBuilder("Only ");
					 insightNarratorBuilder.updateInsightNarrationHtmlBuilder(QueryInterpreterUtil.getHtmlSpan(content[0], color, encode));
					 break;
			case 2 : insightNarratorBuilder.updateInsightNarrationBuilder("Both ");
				 	 insightNarratorBuilder.updateInsightNarrationBuilder(content[0]);
				 	 insightNarratorBuilder.updateInsightNarrationBuilder(" and ");
				 	 insightNarratorBuilder.updateInsightNarrationBuilder(content[1]);
				 	 
				 	 insightNarratorBuilder.updateInsightNarrationHtmlBuilder("Both ");
					 insightNarratorBuilder.updateInsightNarrationHtmlBuilder(QueryInterpreterUtil.getHtmlSpan(content[0], color, encode));
					 insightNarratorBuilder.updateInsightNarrationHtmlBuilder("and ");
					 insightNarratorBuilder.updateInsightNarrationHtmlBuilder(QueryInterpreterUtil.getHtmlSpan(content[1], color, encode));
					 break;
			default : 
				// For example, 4 values with cutOff 4 give "Each of the 4" and then the plural,
				// while 4 values with cutOff 3 give just "4" and then the plural.
				if(cutOff == content.length) {
					// The group name is pluralized as English, whatever language the values are
					// in.
					String colPlural = LinguisticAPIUtil.pluralize(groupContent, Language.ENGLISH);
					insightNarratorBuilder.updateInsightNarrationBuilder("Each of the " + content.length);
					insightNarratorBuilder.updateInsightNarrationBuilder(colPlural);
					
					insightNarratorBuilder.updateInsightNarrationHtmlBuilder("Each of the " + content.length);
					// The plural group name uses the default content colour rather than the
					// caller's colour.
					insightNarratorBuilder.updateInsightNarrationHtmlBuilder(QueryInterpreterUtil.getHtmlSpan(colPlural, InsightNarratorConstants.CONTENT_COLOR, encode));
				} else {
					String colPlural = LinguisticAPIUtil.pluralize(groupContent, Language.ENGLISH);
					insightNarratorBuilder.updateInsightNarrationBuilder(content.length + "");
					insightNarratorBuilder.updateInsightNarrationBuilder(colPlural);
					
					insightNarratorBuilder.updateInsightNarrationHtmlBuilder(content.length + "");
					insightNarratorBuilder.updateInsightNarrationHtmlBuilder(QueryInterpreterUtil.getHtmlSpan(colPlural, InsightNarratorConstants.CONTENT_COLOR, encode));
				}
		}
	}
	
	/**
	 * Has the same effect as the four-argument append with an alt tag.
	 */
	public void updateSnippet(String content, String altValue, String color, Boolean encode) {
		insightNarratorBuilder.updateInsightNarrationHtmlBuilder(QueryInterpreterUtil.getHtmlSpanWithAltTag(content, altValue, color, encode));
		insightNarratorBuilder.updateInsightNarrationBuilder(content);
	}
	
	public InsightNarratorBuilder getInsightNarratorBuilder() {
		return insightNarratorBuilder;
	}
	
	/**
	 * Joins values as "A, B and C": a comma before each middle item and " and " before the last.
	 * Returns null when values is null or its length is not below cutOff. With cutOff 4,
	 * ["A","B","C"] gives "A, B and C", but with cutOff 3 it gives null. An empty array with a
	 * positive cutOff gives "".
	 */
	public static String getValueStr(String[] values, int cutOff, String color, Boolean encode, Boolean htmlContent) {
		StringBuilder stringBuilder = new StringBuilder("");
		if(values != null && values.length < cutOff) {
			for(int i=0; i<values.length; i++) {
				if(i > 0 && i == values.length -1 ) {
					stringBuilder.append(" and ");
				} else if(i > 0 && i != values.length -1) {
					stringBuilder.append(", ");
				}
				if(htmlContent) {
					stringBuilder.append(QueryInterpreterUtil.getHtmlSpan(values[i], color, encode));
				} else {
					stringBuilder.append(values[i]);
				}
			}
			// The trim strips any leading or trailing spaces in the first or last value.
			return stringBuilder.toString().trim();
		}
		return null;
	}
}
