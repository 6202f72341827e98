package com.zoho.nlp.raz.narration;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.narration.xml.RelativeDateFormat;
import com.zoho.nlp.narration.xml.handler.DateNarrationHandler;

/**
 * Date narration with the RAZ narration templates.
 */
public class DateNarrationUtil {

	/**
	 * The relative date in words in the given language, e.g. "last 5 years".
	 */
	public static String getRelativeDateValue(RelativeDateFormat relativeDate, Language language) {
		return DateNarrationHandler.getRelativeDateNarration(relativeDate, language, RAZNarrationTemplatesHandler.getNarrationTemplatesHolder());
	}
}
