/*
 * Holds a single shared double constant, 0.6, named for partial data matches.
 */
package com.zoho.nlp.matchfinder.data;

public class DataMatcherFinderConstants 
{
	public static final double DATA_PROBABILITY_PARTIAL_MATCH = 0.6;
}
