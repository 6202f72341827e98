package com.zoho.nlp.analytics.datamatchfinder;

/**
 * Keys of the data matches that the analytics column data matcher keeps per request.
 */
public class AnalyticsColumnDataAPI {

	/**
	 * The NLPThreadLocal key of one token's data matches with the given stemming and fuzzy flags,
	 * e.g. "analyticsDBDataMatcher york stem:true fuzzy:false".
	 */
	public static String getDBDataMatchKey(String preProcessedEntityToken, Boolean doStemMatch, Boolean doFuzzyMatch) {
		return "analyticsDBDataMatcher " + preProcessedEntityToken + " stem:" + doStemMatch + " fuzzy:" + doFuzzyMatch;
	}
}
