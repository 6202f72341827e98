/*
 * Weights for the database-level rank; the holder weighs its priority score by 0.9 and its
 * column-property score by 0.1.
 */
package com.zoho.nlp.ranking.raz.property.metaproperty.dblevel;

public class DBLevelMetaPropertyRankConstants {
	
	public static final double METAPROPERTYRANK_TABLEPRIORITY_CONTRIBUTION = 0.25;
	public static final double METAPROPERTYRANK_COLUMNPRIORITY_CONTRIBUTION = 0.5;
	public static final double METAPROPERTYRANK_PRIORITY_CONTRIBUTION = 0.9;
	public static final double METAPROPERTYRANK_COLUMNPROPERTY_CONTRIBUTION = 0.1;
}
