package com.zoho.nlp.ranking.raz.property.metaproperty.servicelevel;

/**
 * Decides, how much rank property contributes to total rank.
 */
public class ServiceLevelMetaPropertyRankConstants {
	
	/* Be modest in assigning contribution weights.
	 * Sum of all weights shouldn't go beyond 1.
	 */
	public static final double CONNECTORPRIORITY_RANK_CONTRIBUTION = 1;
	/**
	 * These weights are zero, so only the connector priority affects the service-level rank.
	 */
	public static final double TABLE_CONNECTORPRIORITY_RANK_CONTRIBUTION = 0;
	public static final double COLUMN_CONNECTORPRIORITY_RANK_CONTRIBUTION = 0;
}
