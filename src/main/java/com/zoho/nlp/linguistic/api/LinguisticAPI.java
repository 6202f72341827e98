package com.zoho.nlp.linguistic.api;

/**
 * Word forms of a language, used when narrations are built. This base class serves languages
 * without rules of their own: words keep their form, and there is no article. Language classes
 * (EnglishLinguisticAPI) override the forms they know.
 */
public class LinguisticAPI {

	public String pluralize(String word) {
		return word;
	}

	public String singularize(String word) {
		return word;
	}

	/**
	 * The article a word takes, or null when the language puts none.
	 */
	public String getArticle(String word) {
		return null;
	}

	/**
	 * Whether a word with the given part-of-speech tag is in its plural form.
	 */
	public boolean isPlural(String posTag, String entity) {
		return false;
	}

	/**
	 * The word with its first letter in upper case; the other letters are kept. Null and empty
	 * words are returned as they are.
	 */
	public String capitalizeFirstLetter(String word) {
		if (word == null || word.isEmpty()) {
			return word;
		}
		return word.substring(0, 1).toUpperCase() + word.substring(1);
	}

	/**
	 * Each word of the text (split at white space) with its first letter in upper case, e.g.
	 * "sales amount" gives "Sales Amount". The white space is kept.
	 */
	public String toTitleCase(String text) {
		if (text == null || text.isEmpty()) {
			return text;
		}
		StringBuilder titleCase = new StringBuilder(text.length());
		boolean wordStart = true;
		for (char ch : text.toCharArray()) {
			if (Character.isWhitespace(ch)) {
				wordStart = true;
				titleCase.append(ch);
			} else {
				titleCase.append(wordStart ? Character.toUpperCase(ch) : ch);
				wordStart = false;
			}
		}
		return titleCase.toString();
	}
}
