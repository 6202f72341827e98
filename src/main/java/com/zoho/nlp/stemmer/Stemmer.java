package com.zoho.nlp.stemmer;

/**
 * Stems a query or a token for the NLPCoreAPI implementations.
 */
public interface Stemmer {

	String stem(String query);
}
