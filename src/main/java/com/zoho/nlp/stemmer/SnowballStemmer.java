package com.zoho.nlp.stemmer;

import com.zoho.nlp.machinetranslation.langdetect.Language;

/**
 * Snowball stemming in the query language, through the OpenNLP Snowball stemmer. Each
 * whitespace-separated word is stemmed, and the words are joined again with single spaces, so a
 * single token gives its stem.
 */
public class SnowballStemmer implements Stemmer {

	private final opennlp.tools.stemmer.snowball.SnowballStemmer snowballStemmer;

	/**
	 * A null or unsupported language (OTHER) stems as English, the language the older stemmers
	 * always used.
	 */
	public SnowballStemmer(Language language) {
		snowballStemmer = new opennlp.tools.stemmer.snowball.SnowballStemmer(getAlgorithm(language));
	}

	@Override
	public String stem(String query) {
		if (query == null) {
			return null;
		}
		String[] words = query.trim().split("\\s+");
		StringBuilder stemmedQuery = new StringBuilder();
		for (String word : words) {
			if (stemmedQuery.length() > 0) {
				stemmedQuery.append(" ");
			}
			stemmedQuery.append(snowballStemmer.stem(word));
		}
		return stemmedQuery.toString();
	}

	private static opennlp.tools.stemmer.snowball.SnowballStemmer.ALGORITHM getAlgorithm(Language language) {
		if (language == null) {
			return opennlp.tools.stemmer.snowball.SnowballStemmer.ALGORITHM.ENGLISH;
		}
		switch (language) {
		case SPANISH:
			return opennlp.tools.stemmer.snowball.SnowballStemmer.ALGORITHM.SPANISH;
		case FRENCH:
			return opennlp.tools.stemmer.snowball.SnowballStemmer.ALGORITHM.FRENCH;
		case PORTUGUESE:
			return opennlp.tools.stemmer.snowball.SnowballStemmer.ALGORITHM.PORTUGUESE;
		default:
			return opennlp.tools.stemmer.snowball.SnowballStemmer.ALGORITHM.ENGLISH;
		}
	}
}
