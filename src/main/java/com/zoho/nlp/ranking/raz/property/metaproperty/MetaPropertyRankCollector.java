/*
 * Keeps one rank holder per meta-property stage in the inherited rankMap and combines them into a
 * single meta-property rank. setRankHolder merges a new holder into any existing one for its
 * stage, updateRank merges two whole collectors into a fresh one, and getRank weighs the
 * database-level rank by 0.85 and the service-level rank by 0.15.
 */
package com.zoho.nlp.ranking.raz.property.metaproperty;

import com.zoho.nlp.ranking.datamodel.AbstractRankCollector;

import java.util.HashMap;
import java.util.Map;

public class MetaPropertyRankCollector extends AbstractRankCollector<MetaPropertyRankHolderInterface, MetaPropertyBasedRankStage> implements MetaPropertyRankHolderInterface<MetaPropertyRankCollector> {
	
	public MetaPropertyRankCollector() {
		rankMap = new HashMap<MetaPropertyBasedRankStage, MetaPropertyRankHolderInterface>();
	}
	@Override
	public MetaPropertyRankHolderInterface getRankHolder(MetaPropertyBasedRankStage rankStage) {
		// Every branch of the switch below returns null, so a stage that was never set yields null
		// and callers must treat it as a missing score.
		if(rankMap.containsKey(rankStage)) {
			return rankMap.get(rankStage);
		}
		
		switch (rankStage) {
		case DB_LEVEL_PROPERTY:
			return null;
			
		case SERVICE_LEVEL_PROPERTY:
			return null;
			
		default:
			return null;
		}
	}

	@Override
	public void setRankHolder(MetaPropertyRankHolderInterface rankHolder, MetaPropertyBasedRankStage rankStage) {
		MetaPropertyRankHolderInterface finalRankHolder = rankHolder;
		// The existing holder decides through its own updateRank; the database- and service-level
		// holders let a non-null newcomer replace them.
		if(rankMap.containsKey(rankStage)) {
			finalRankHolder = (MetaPropertyRankHolderInterface) rankMap.get(rankStage).updateRank(rankHolder);
		}	
		rankMap.put(rankStage, finalRankHolder);
	}
	
	// merges the holders of both collectors stage by stage into a new collector
	@Override
	public MetaPropertyRankCollector updateRank(Object obj) {
		MetaPropertyRankCollector tempMetaPropertyBasedRankCollector = new MetaPropertyRankCollector();
		try {
			 MetaPropertyRankCollector propertyBasedRankCollector = (MetaPropertyRankCollector) obj;
			 MetaPropertyBasedRankStage rankStage = null;
			 // Each stage held here is merged with the other collector's holder for that stage,
			 // which may be null; the shown holders return themselves when given null.
			 for(Map.Entry<MetaPropertyBasedRankStage, MetaPropertyRankHolderInterface> rankHolderMap: rankMap.entrySet()) {
				 MetaPropertyRankHolderInterface rankHolder = rankHolderMap.getValue();
				 rankStage = rankHolderMap.getKey();
				 rankHolder = (MetaPropertyRankHolderInterface) rankHolder.updateRank(propertyBasedRankCollector.rankMap.get(rankStage));
				 tempMetaPropertyBasedRankCollector.setRankHolder(rankHolder, rankStage);
			 }
			 
			 // Stages present only in the other collector are copied over unchanged.
			 for(Map.Entry<MetaPropertyBasedRankStage, MetaPropertyRankHolderInterface> rankHolderMap: propertyBasedRankCollector.rankMap.entrySet()) {
				 MetaPropertyRankHolderInterface rankHolder = rankHolderMap.getValue();
				 rankStage = rankHolderMap.getKey();
				 if(!tempMetaPropertyBasedRankCollector.rankMap.containsKey(rankStage)) {
					 tempMetaPropertyBasedRankCollector.setRankHolder(rankHolder, rankStage);
				 }
			 }
		} catch (Exception e) {
			// A null argument or one of another type fails on the cast or on reading its rankMap,
			// and then this collector is returned as is.
			return tempMetaPropertyBasedRankCollector = this;
		}
		return tempMetaPropertyBasedRankCollector;
	}

	@Override
	public Double getRank() {
		Double rank = 0d;
		int count = 0;
		
		MetaPropertyRankHolderInterface rankHolder = getRankHolder(MetaPropertyBasedRankStage.DB_LEVEL_PROPERTY);
		double dbLevelMetaPropertyRank = 0d;
		if(rankHolder != null)
			dbLevelMetaPropertyRank = rankHolder.getRank();
		
		rankHolder = getRankHolder(MetaPropertyBasedRankStage.SERVICE_LEVEL_PROPERTY);
		double serviceLevelMetaPropertyRank = 0d;
		if(rankHolder != null)
			serviceLevelMetaPropertyRank = rankHolder.getRank();
		
		// Example: a database-level rank of 0.8 and a service-level rank of 1.0 give 0.85*0.8 +
		// 0.15*1.0 = 0.83; an unset stage counts as 0.
		rank = MetaPropertyRankConstants.DB_LEVEL_META_PROPERTY_RANK_CONTRIBUTION *
				dbLevelMetaPropertyRank + MetaPropertyRankConstants.SERVICE_LEVEL_DATA_PROPERTY_RANK_CONTRIBUTION *
				serviceLevelMetaPropertyRank;
		
		return rank;
	}
	
}
