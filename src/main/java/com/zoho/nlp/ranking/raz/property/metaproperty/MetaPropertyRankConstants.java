package com.zoho.nlp.ranking.raz.property.metaproperty;

/**
 * Weights for the two stages in MetaPropertyRankCollector.getRank.
 */
public class MetaPropertyRankConstants {
	
	//sum of these constants should be equal to 1
	public static final double DB_LEVEL_META_PROPERTY_RANK_CONTRIBUTION = 0.85;
	public static final double SERVICE_LEVEL_DATA_PROPERTY_RANK_CONTRIBUTION = 0.15;
}
