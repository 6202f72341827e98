/*
 * Weights for combining meta-property and data-property ranks; together they sum to 1.0.
 */
package com.zoho.nlp.ranking.raz.property;

public class PropertyBasedRankConstants {
	
		 public final static double META_PROPERTY_RANK_CONTRIBUTION = 0.8; 
		 public final static double DATA_PROPERTY_RANK_CONTRIBUTION = 0.2;
         
		 
}
