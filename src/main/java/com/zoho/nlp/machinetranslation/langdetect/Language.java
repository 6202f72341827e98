package com.zoho.nlp.machinetranslation.langdetect;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * To determine language being used in the search text. <br>
 * Languages supported: <b>English, Spanish, French, Portuguese and Other</b>
 * 
 *
 */
public enum Language {
 
	/**
	 * This denotes that, English language is being used in the search text
	 */
	ENGLISH("EN"), 
	/**
	 * This denotes that, Spanish language is being used in the search text
	 */	
	SPANISH("ES"), 
	/**
	 * This denotes that, French language is being used in the search text
	 */	
	FRENCH("FR"), 
	/**
	 * This denotes that, Portuguese language is being used in the search text
	 */		
	PORTUGUESE("PT_BR"), 
	/**
	 * This denotes that, language being used in the search text is none of the
	 * languages supported by the system
	 */		
	OTHER("DEV");
	/** stores the language code **/
	private String name;

	private static final Logger LOGGER = Logger.getLogger(Language.class.getName());

	/**
	 * Denotes the enum's constructor which will be used to store the user input language
	 * 
	 * @param name
	 *            represents the language code of the user input language
	 */
	Language(String name) {
		this.name = name;
	}

	/** 
	 * gives the language code
	 */
	public String getValue() {
		return this.name;
	}

	/**
	 * 
	 * Returns the {@link Language} matching the given language code or enum name,
	 * falling back to {@link Language#ENGLISH}
	 * 
	 * @param value
	 *            represents the code of the language being used in the search
	 *            text
	 *            @return appropriate {@link Language} object for the query
	 */
	public static Language toLanguage(String value) {

		try {
			value = value.toUpperCase();
			// The first constant in declaration order wins, so reordering constants changes
			// results. contains() also accepts partial codes: "PT" gives PORTUGUESE and "E" gives
			// ENGLISH.
			for (Language l : values()) {
				if (l.getValue().equalsIgnoreCase(value) || l.getValue().contains(value)
						|| l.name().equalsIgnoreCase(value)) {
					return l;
				}
			}
		} catch (Exception e) {
			// Null input throws on toUpperCase. That is caught here and ends in the ENGLISH
			// fallback, like any unmatched value.
			LOGGER.log(Level.SEVERE, "Exception occurred while modifying toLanguage for languageCode ", e);
		}
		return Language.ENGLISH;
	}
}
