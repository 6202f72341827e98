package com.zoho.nlp.raz.chunker;

/**
 * Helpers of the RAZ chunkers.
 */
public class RAZChunkerUtil {

	/**
	 * True for the entity text "how many" or "how much".
	 */
	public static boolean isHowManyOrHowMuch(String token) {
		return "how many".equals(token) || "how much".equals(token);
	}
}
