/*
 * Names the two meta-property ranking stages, database level and service level, each carrying a
 * code that getRankStage hands back as a byte.
 */
package com.zoho.nlp.ranking.raz.property.metaproperty;

import com.zoho.nlp.ranking.datamodel.RankStageInterface;

public enum MetaPropertyBasedRankStage implements RankStageInterface {
	
	DB_LEVEL_PROPERTY(0),
	SERVICE_LEVEL_PROPERTY(1);
	
	private int metaPropertyBasedRankStage;
	
	MetaPropertyBasedRankStage(int metaPropertyBasedRankStage) {
		this.metaPropertyBasedRankStage = metaPropertyBasedRankStage;
	}
	
	@Override
	public Byte getRankStage() {
		return (byte) metaPropertyBasedRankStage;
	}
}
