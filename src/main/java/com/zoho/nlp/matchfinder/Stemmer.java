/*
 * Reduces English words to stems with OpenNLP's Snowball English stemmer, singly or over an array.
 */
package com.zoho.nlp.matchfinder;

import java.util.ArrayList;

import opennlp.tools.stemmer.snowball.SnowballStemmer;

public class Stemmer {
	public String stem(String token){
		// A new stemmer is built on every call, so calls share no state.
		SnowballStemmer snowballStemmer = new SnowballStemmer(SnowballStemmer.ALGORITHM.ENGLISH);
		return (String)snowballStemmer.stem(token);
	}
	
	public String[] stemTokens(String[] tokenArr)
	{
		return stemTokens(tokenArr,Boolean.FALSE);
	}
	public String[] stemTokens(String[] tokenArr, Boolean logCheck)
	{
		ArrayList<String> stemmedTokenList = new ArrayList<String>();
		String stemmedToken = null;
		// One stem per token, in input order.
		for(String token : tokenArr)
		{
			stemmedToken = stem(token);
			stemmedTokenList.add(stemmedToken);
		}
		String[] stemmedTokens = stemmedTokenList.toArray(new String[stemmedTokenList.size()]);
		return stemmedTokens;
	}
}
