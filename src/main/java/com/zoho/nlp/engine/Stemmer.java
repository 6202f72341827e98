package com.zoho.nlp.engine;

import com.zoho.nlp.trace.NLPTracer;

import java.util.ArrayList;

import opennlp.tools.stemmer.snowball.SnowballStemmer;

/*
 * Stemmer module to perform stemming on List of Tokens 
 */

public class Stemmer {
	/*
	 * Perform stemming on the given Token, then return the stemmed token 
	 */
	public String stem(String token) {
		// A new stemmer is built on every call, so stemTokens pays this cost once per token.
		SnowballStemmer snowballStemmer = new SnowballStemmer(SnowballStemmer.ALGORITHM.ENGLISH);
		// The stemmer returns a CharSequence, hence the cast.
		return (String) snowballStemmer.stem(token);
	}

	/*
	 * Perform stemming on the given List of Tokens, then return the list of stemmed tokens
	 */
	public String[] stemTokens(String []tokenArr) {
		return stemTokens(tokenArr, Boolean.FALSE);
	}
	/*
	 * Perform stemming on the given List of Tokens, then return the list of stemmed tokens.
	 * The time taken is always recorded in the PERF LOG; logCheck is not used.
	 */
	public String[] stemTokens(String []tokenArr, Boolean logCheck) {
		/* PERF LOG START*/
		Long startTime = 0L;
		startTime = System.nanoTime();
		/* PERF LOG END*/
		
		ArrayList<String> stemmedTokenList = new ArrayList<String>();
		// A null array throws here; an empty one gives an empty result, and the time is still
		// logged.
		for(String token : tokenArr) {
			String stemmedToken = stem(token);
			stemmedTokenList.add(stemmedToken);
		}
		// The output has the same length and order as the input, one stemmed token per slot.
		String[] stemmedTokens = stemmedTokenList.toArray(new String[stemmedTokenList.size()]);
		 /* PERF LOG START*/
		Long endTime = System.nanoTime();
		NLPTracer.updatedModuleTimeLog("Stemmer.stemTokens", (endTime - startTime));
		/* PERF LOG END*/
		return stemmedTokens;
	}
}
