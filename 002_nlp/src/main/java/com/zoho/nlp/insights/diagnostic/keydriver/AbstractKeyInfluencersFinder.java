package com.zoho.nlp.insights.diagnostic.keydriver;

import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.insights.dataholder.keyinfluencer.KeyInfluencer;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainBy;

/**
 * Finds the key drivers of a measure in the rows of one period.
 */
public abstract class AbstractKeyInfluencersFinder {

	/**
	 * The rows hold the dimensions of the request first (the report's date dimension, when there
	 * is one, then the explain-by dimensions), then the analysed measure and the explain-by
	 * measures. Never null; empty when no driver is found.
	 *
	 * @param parallel true to examine the explain-by columns in parallel (large data)
	 */
	public abstract KeyInfluencer[] getKeyDrivers(AnalyzeColumn analyzeColumn, ExplainBy[] explainBy, RAZData razData, boolean parallel);
}
