package com.zoho.nlp.insights.diagnostic.keydriver;

import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.insights.dataholder.keyinfluencer.KeyInfluencer;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainBy;

/**
 * Finds the key drivers of a measure from the rows of the period diagnosed and of the period it is
 * compared with.
 */
public abstract class AbstractKeyInfluencersFinder {

	/**
	 * The rows of both periods hold the dimensions of the request first (the report's date
	 * dimension, when there is one, then the explain-by dimensions), then the analysed measure and
	 * the explain-by measures. Never null; empty when no driver is found.
	 *
	 * @param razData the rows of the period diagnosed
	 * @param comparatorRazData the rows of the period it is compared with
	 * @param parallel true to examine the explain-by columns in parallel (large data)
	 */
	public abstract KeyInfluencer[] getKeyDrivers(AnalyzeColumn analyzeColumn, ExplainBy[] explainBy, RAZData razData, RAZData comparatorRazData, boolean parallel);
}
