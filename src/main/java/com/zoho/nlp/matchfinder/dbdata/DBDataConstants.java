/*
 * Holds the fixed probability weights for each kind of data match. Ordered and _UNORDERED variants
 * are separate values for the same match kinds. The two contribution weights add up to 1.0.
 */
package com.zoho.nlp.matchfinder.dbdata;

public class DBDataConstants 
{
	public static final Double DATA_PROBABILITY_DIRECT_DATA = 1.0d;
	public static final Double DATA_PROBABILITY_STEMMED_DATA = 0.9d;
	public static final Double DATA_PROBABILITY_SYNONYM_DATA = 0.95d;
	public static final Double DATA_PROBABILITY_SYNONYM_STEMMED_DATA = 0.8d;
	
	public static final Double DATA_PROBABILITY_DIRECT_DATA_UNORDERED = 0.95d;
	public static final Double DATA_PROBABILITY_STEMMED_DATA_UNORDERED = 0.85d;
	public static final Double DATA_PROBABILITY_SYNONYM_DATA_UNORDERED = 0.90d;
	public static final Double DATA_PROBABILITY_SYNONYM_STEMMED_DATA_UNORDERED = 0.85d;
	
	/**
	 * Fuzzy matches take one weight whatever the token order, as in DataDictionary.
	 */
	public static final Double DATA_PROBABILITY_FUZZY_DATA = 0.6d;
	
	/**
	 * Split evenly, 0.5 and 0.5, between the stage and the probability.
	 */
	public static final Double DATA_STAGE_CONTRIBUTION = 0.5d;
	public static final Double DATA_PROBABILITY_CONTRIBUTION = 0.5d;
}
