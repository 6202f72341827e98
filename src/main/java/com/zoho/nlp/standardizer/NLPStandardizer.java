package com.zoho.nlp.standardizer;

/**
 * Standardizes a user query before tokenizing: the query is trimmed and lowercased with the
 * default locale, as the older engine's standardizeQuery did. A null query throws.
 */
public class NLPStandardizer {

	public static String standardize(String query) {
		return query.trim().toLowerCase();
	}
}
