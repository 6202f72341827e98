/*
 * Checks that SnowballStemmer stems every word of a query in the language it was built with, and
 * that Language.OTHER stems as English.
 */
package com.zoho.nlp.stemmer;

import static org.junit.Assert.assertEquals;

import com.zoho.nlp.machinetranslation.langdetect.Language;

import org.junit.Test;

public class SnowballStemmerTest {

	@Test
	public void stemsEachWordInTheQueryLanguage() {
		assertEquals("total sale by region", new SnowballStemmer(Language.ENGLISH).stem("total sales by regions"));
		assertEquals("vent", new SnowballStemmer(Language.SPANISH).stem("ventas"));
	}

	@Test
	public void unsupportedLanguageStemsAsEnglish() {
		assertEquals("product", new SnowballStemmer(Language.OTHER).stem("products"));
	}
}
