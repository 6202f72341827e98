package com.zoho.nlp.raz.narration;

import com.zoho.nlp.dataholder.ICriteria;
import com.zoho.nlp.machinetranslation.langdetect.Language;

/**
 * Numeric criteria narration with the RAZ narration templates.
 */
public class NumericNarrationUtil {

	/**
	 * The criteria values as the report filters write them ("500.0 and above", "10.0 to 50.0"),
	 * whole numbers without their ".0", joined by the language's separator: "500 and above".
	 */
	public static String getNumericCriteriaValues(ICriteria criteria, Language language) {
		String[] values = criteria.getCriteriaValues().clone();
		for (int i = 0; i < values.length; i++) {
			values[i] = values[i].replaceAll("(\\d)\\.0\\b", "$1");
		}
		return RAZNarrationTemplatesHandler.mergeStringArrToString(values, language);
	}
}
