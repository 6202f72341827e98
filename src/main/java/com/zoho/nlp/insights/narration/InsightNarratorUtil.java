package com.zoho.nlp.insights.narration;

import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.nlp.dataholder.format.ColumnFormatUtil;
import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.dataholder.format.Separator;
import com.zoho.nlp.dataholder.format.SeparatorUtil;
import com.zoho.nlp.insights.concentration.ConcentrationValue;
import com.zoho.nlp.insights.narration.xml.InsightNarrationTemplatesHandler;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.narration.xml.TopBottomType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Colour spans are produced only for the types keyed in INSIGHT_NARRATION_COLOR_PICKER_MAP. Every
 * other type, and a null type, gets a plain or bold span.
 */
public class InsightNarratorUtil {
	
	/**The colour codes of the numbers in insight narration**/
	private static final Map<InsightNarrationType, String> INSIGHT_NARRATION_COLOR_PICKER_MAP = new HashMap<InsightNarrationType, String>();
	static {
		
		// isColorCodeType reads this map's keys, so adding or removing an entry here also changes
		// which branch getHtmlSpan and getHtmlSpanWithAltTag take.
		INSIGHT_NARRATION_COLOR_PICKER_MAP.put(InsightNarrationType.NUMBER, "#a37272");
		INSIGHT_NARRATION_COLOR_PICKER_MAP.put(InsightNarrationType.POSITIVE_NUMBER, "#34a850");
		INSIGHT_NARRATION_COLOR_PICKER_MAP.put(InsightNarrationType.NEGATIVE_NUMBER, "#cc0000");
		INSIGHT_NARRATION_COLOR_PICKER_MAP.put(InsightNarrationType.DATE_HIGHLIGHT, "#525252");
	}
	
	/**
	 * To get formatted Production-Insights string eg.&nbsp;&lt;span&gt; string_content &lt;/span&gt;&nbsp;.
	 * 
	 * @param strVal The string value which needs to be HTML encoded.
	 * @param insightNarrationType The type of the insight narration
	 * @param encode Whether encoding is needed or not.
	 * @return The formatted Production-Insights string.
	 */
	public static String getHtmlSpan(String strVal, InsightNarrationType insightNarrationType, Boolean encode) {
		if(insightNarrationType != null) {
			if(isColorCodeType(insightNarrationType)) {
				String colorCode = getColorCode(insightNarrationType);
				// encode is unboxed here, so a null Boolean throws NullPointerException. When it
				// is false, strVal is inserted as is and any markup in it is kept.
				if(encode) {
					return "<span style=\"color: "+colorCode+";\"> "+IAMEncoder.encodeHTML(strVal)+" </span>";
				}else {
					return "<span style=\"color: "+colorCode+";\"> "+strVal+" </span>";
				}
			}else if (insightNarrationType == InsightNarrationType.KEY_TEXT_VALUE){
				if(encode) {
					return "<span> <strong>"+IAMEncoder.encodeHTML(strVal)+" </strong> </span>";
				}else {
					return "<span> <strong>"+strVal+" </strong> </span>";
				}
			}
			else {
				if(encode) {
					return "<span>"+IAMEncoder.encodeHTML(strVal)+"</span>";
				}else {
					return "<span>"+strVal+" </span>";
				}
			}
		}else {
			if(encode) {
				return "<span>"+IAMEncoder.encodeHTML(strVal)+"</span>";
			}else {
				return "<span>"+strVal+" </span>";
			}
			
		}
	}
	
	/**
	 * To get formatted Production-Insights string with alt Value in span tag eg.&nbsp;&lt;span title = "alt_value"&gt; string_content &lt;/span&gt;&nbsp;.
	 * 
	 * @param displayValue The display value of the span tag to be HTML encoded.
	 * @param altValue The alternative value of the span tag to be HTMLAttribute encoded.
	 * @param insightNarrationType The type of the insight narration
	 * @param encode Whether encoding is needed or not.
	 * @return The formatted Production-Insights string.
	 */
	public static String getHtmlSpanWithAltTag(String displayValue, String altValue, InsightNarrationType insightNarrationType, Boolean encode) {
		if(insightNarrationType != null) {
			if(isColorCodeType(insightNarrationType)) {
				String colorCode = getColorCode(insightNarrationType);
				if(encode) {
					// altValue sits inside an attribute, so it gets attribute encoding, while
					// displayValue gets body encoding.
					return "<span style=\"color: "+colorCode+";\" title=\""+IAMEncoder.encodeHTMLAttribute(altValue)+"\"> "+IAMEncoder.encodeHTML(displayValue)+" </span>";
				}else {
					return "<span style=\"color: "+colorCode+";\" title=\""+altValue+"\"> "+displayValue+" </span>";
				}
			}else if (insightNarrationType == InsightNarrationType.KEY_TEXT_VALUE){
				if(encode) {
					return "<span> <strong>"+IAMEncoder.encodeHTML(displayValue)+" </strong> </span>";
				}else {
					return "<span> <strong>"+displayValue+" </strong> </span>";
				}
			}
			else {
				if(encode) {
					return "<span>"+IAMEncoder.encodeHTML(displayValue)+"</span>";
				}else {
					return "<span>"+displayValue+" </span>";
				}
			}
		}else {
			if(encode) {
				return "<span>"+IAMEncoder.encodeHTML(displayValue)+"</span>";
			}else {
				return "<span>"+displayValue+" </span>";
			}
			
		}
	}
	
	/**
	 * To get the percentage Narration format.
	 * <br/>eg.&nbsp;Double.valueOf("11.125") -> "11.13%".
	 * 
	 * @param dblVal The percentage values in double.
	 * @return The formatted percentage value.
	 */
	public static String getPctNarration(Double dblVal) {
		//"%.2f" -> 2 digits after decimal point.
		return String.format("%.2f", dblVal) + "%";
	}
	
	/**
	 * To capitalize the first character of the string eg. "this is text" -> "This is text".
	 * @param value string content value 
	 * @return The string value with first character capitalized. 
	 */
	public static String convertFirstCharToUpper(String value) {
		if(value != null) {
			if(value.isEmpty()) {
				return value;
			}
			// charAt(0) is one UTF-16 unit, so a leading surrogate pair is not uppercased.
			// toUpperCase follows the default locale.
			String firstChar = value.charAt(0)+"";
			String remChars = value.substring(1);
			firstChar = firstChar.toUpperCase();
			return firstChar+remChars;
		}else {
			return null;
		}
		
	}
	
	/**
	 * Provides the colour code of a narration type.
	 * @param insightNarrationType The Insight Narration type.
	 * @return The colour code in the HTML form.
	 */
	public static String getColorCode(InsightNarrationType insightNarrationType) {
		return INSIGHT_NARRATION_COLOR_PICKER_MAP.get(insightNarrationType);
	}
	
	/**
	 * Checks whether it is of color code type or not.
	 * @param insightNarrationType The Insight Narration type.
	 * @return True or false. 
	 */
	public static Boolean isColorCodeType(InsightNarrationType insightNarrationType) {
		return INSIGHT_NARRATION_COLOR_PICKER_MAP.keySet().contains(insightNarrationType);
	}
	
	/**
	 * To append ordinal numbers at the end of the number.
	 * @param number
	 * @param lang
	 * @return The Ordinal Number indicator. eg. "st" in the case of 1.
	 */
	public static String getOrdinalNumberIndicator(int number, Language lang) {
		
		// units is the last digit and tens the last two digits. So 11, 12 and 13 get "th", while
		// 21 gets "st" and 112 gets "th".
		int units = number%10;
		int tens = number%100;
		
		if(units == 1 && tens != 11) {
			return "st";
		}else if (units == 2 && tens != 12) {
			return "nd";
		}else if (units == 3 && tens != 13) {
			return "rd";
		}else {
			return "th";
		}
		
	}
	
	/**
	 * To provide narration for top/bottom values. A single value is returned as it is,
	 * otherwise the top/bottom template is filled with the percentage or the count.
	 * @param topbot - Top or Bottom
	 * @param n - The number of top/bottom values to be retrieved.
	 * @param percent - The percentage used instead of the count when it is lower.
	 * @param allvalues - All the valid values from column.
	 * @param lang - The required language.
	 * @return The top/bottom narration or null when no template exists.
	 */
	public static String getTopBotNarration(TopBottomType topbot, Integer n, Double percent, String[] allvalues, Language lang) {

		// A single requested value with exactly one candidate is returned bare, without the
		// template. n is unboxed, so it must be non-null.
		if(n == 1 && allvalues.length == n) {
			return allvalues[n-1];
		}
		
		String topBotTemplate = InsightNarrationTemplatesHandler.getTopBottomNarration(topbot, lang);
		if(topBotTemplate != null) {
			String topBotN = null;
			
			// The smaller of percent and n fills the placeholder. For example, n = 10 with percent
			// = 5.0 shows the percentage, formatted with 0 decimal places.
			if(percent < n) {
				PercentFormat pc = new PercentFormat();
				// The double goes through String.valueOf before BigDecimal, so 0.1 stays "0.1"
				// instead of its full binary expansion.
				String percentage = ColumnFormatUtil.getFormattedPercentVal(new BigDecimal(String.valueOf(percent)), SeparatorUtil.getSeparatorChar(pc.getThousandSeparator()), SeparatorUtil.getSeparatorChar(pc.getDecimalSeparator()), false, false, 0, null, null);
				// String.replace matches literally, so the "$" signs in the placeholder are not
				// treated as regex syntax.
				topBotN = topBotTemplate.replace("$topbotno$", percentage);
			}else {
				topBotN = topBotTemplate.replace("$topbotno$", n.toString());
			}
			
			return topBotN;
		}
		
		
		return null;
	}
	
	/**
	 * The result is ordered by map key, highest first. A map with one entry yields only its
	 * category value with no percentage. An empty map yields an empty array.
	 */
	static String[] getDescOrderedConcentrationValues(TreeMap<Double, ConcentrationValue> concentrationMap, Language lang, String countryCode){
		List<String> concentrationValues = new ArrayList<String>();
		int i = 0;
		if(concentrationMap.size() == 1){
			ConcentrationValue concentrationValue = concentrationMap.firstEntry().getValue();
			String catVal = concentrationValue.getCatVal();
			concentrationValues.add(catVal);
		}else{
			for(Map.Entry<Double, ConcentrationValue> entry : concentrationMap.descendingMap().entrySet()) {
				  	   
				  Double key = entry.getKey();
				  ConcentrationValue value = entry.getValue();
				  char thouSep = SeparatorUtil.getSeparatorChar(Separator.COMMA); 
				  char deciSep = SeparatorUtil.getSeparatorChar(Separator.DOT);
				  boolean showSign = false;
				  // Separators are fixed to comma and dot, and 2 decimal places are used. Each
				  // element reads "catVal (pct)".
				  String pct = ColumnFormatUtil.getFormattedPercentVal(value.getConcentrationPct(), thouSep, deciSep, showSign, Boolean.FALSE, 2, lang, countryCode);
				  
				  StringBuilder sb = new StringBuilder();
				  sb.append(value.getCatVal())
					.append(" (")
					.append(pct)
					.append(")");
				  
				  concentrationValues.add(sb.toString());
		    }
		}
		
		return concentrationValues.toArray(new String[concentrationValues.size()]);
	}

}
