/*
 * Collects a meta-property and a data-property rank holder keyed by stage and merges collectors
 * stage by stage. setRankHolder stores the holder chosen by the existing one's updateRank.
 * updateRank builds a new collector from both maps, and getRank weights the two stage ranks by the
 * constants in PropertyBasedRankConstants.
 */
package com.zoho.nlp.ranking.raz.property;

import com.zoho.nlp.ranking.datamodel.AbstractRankCollector;
import com.zoho.nlp.ranking.datamodel.RankHolderInterface;

import java.util.HashMap;
import java.util.Map;

public class PropertyBasedRankCollector extends AbstractRankCollector<PropertyBasedRankHolderInterface, PropertyBasedRankStage> implements RankHolderInterface<PropertyBasedRankCollector> {

	
	public PropertyBasedRankCollector() {
		rankMap = new HashMap<>();
	}

	@Override
	public PropertyBasedRankHolderInterface getRankHolder(PropertyBasedRankStage rankStage){
		if(rankMap.containsKey(rankStage)){
			return rankMap.get(rankStage);
		}
		// No default holder is created: every stage missing from rankMap yields null, which
		// getRank treats as a rank of 0.
		switch(rankStage){
		   case DATA_PROPERTY:
			   return null;
		   case META_PROPERTY:
			   return null;
		}
		return null;
	}
	
	@Override
	public void setRankHolder(PropertyBasedRankHolderInterface rankHolder, PropertyBasedRankStage rankStage) {
		PropertyBasedRankHolderInterface finalRankHolder = rankHolder;
		if(rankMap.containsKey(rankStage)){
			// Merging an existing holder with a new one stores whichever holder its updateRank
			// returns.
			finalRankHolder = (PropertyBasedRankHolderInterface) rankMap.get(rankStage).updateRank(rankHolder);
		}
		rankMap.put(rankStage, finalRankHolder);
	}

	@Override
	public PropertyBasedRankCollector updateRank(Object rankObj) {

		PropertyBasedRankCollector tempPropertyBasedRankCollector = new PropertyBasedRankCollector();
	 	try{
		   
		   PropertyBasedRankCollector propertyBasedRankCollector = (PropertyBasedRankCollector)rankObj;
		   
           for(Map.Entry<PropertyBasedRankStage,PropertyBasedRankHolderInterface> rankHolderMap : rankMap.entrySet()){
            	PropertyBasedRankHolderInterface rankHolder = rankHolderMap.getValue();
            	PropertyBasedRankStage rankStage = rankHolderMap.getKey();
            	// Stages the other collector lacks pass null to this holder's updateRank.
            	rankHolder = (PropertyBasedRankHolderInterface) rankHolder.updateRank(propertyBasedRankCollector.rankMap.get(rankStage));
            	tempPropertyBasedRankCollector.setRankHolder(rankHolder, rankStage);
            }
           
           // add the remaining rank holders of the other collector
           for(Map.Entry<PropertyBasedRankStage,PropertyBasedRankHolderInterface> rankHolderMap : propertyBasedRankCollector.rankMap.entrySet()){
           	   PropertyBasedRankHolderInterface rankHolder = rankHolderMap.getValue();
           	   PropertyBasedRankStage rankStage = rankHolderMap.getKey();
           	   // Only stages missing from the first loop's result are copied over from the other
           	   // collector.
           	   if(!tempPropertyBasedRankCollector.rankMap.containsKey(rankStage)){
           		 tempPropertyBasedRankCollector.setRankHolder(rankHolder, rankStage);
           	   }
           }
	   		
	   }catch(Exception e){
   		  // A null or differently typed argument makes the cast or the rankMap access throw, so
   		  // this collector is returned unmerged.
   		  tempPropertyBasedRankCollector = this;
	   }
		
	   return tempPropertyBasedRankCollector;
		
	   }

	@Override
	public Double getRank() {
		double rank=0;
		int count = 0;
		PropertyBasedRankHolderInterface rankHolder = getRankHolder(PropertyBasedRankStage.META_PROPERTY);
		double metaPropertyRank = 0;
		if(rankHolder != null){
			metaPropertyRank = rankHolder.getRank();
		}
		
		rankHolder = getRankHolder(PropertyBasedRankStage.DATA_PROPERTY);
		double dataPropertyRank = 0;
		if(rankHolder != null){
			dataPropertyRank = rankHolder.getRank();
		}
		
		// With weights 0.8 and 0.2, a meta rank of 0.5 and a data rank of 1.0 give 0.4 + 0.2 =
		// 0.6; a missing meta holder leaves only 0.2 times the data rank.
		rank = PropertyBasedRankConstants.META_PROPERTY_RANK_CONTRIBUTION*metaPropertyRank + PropertyBasedRankConstants.DATA_PROPERTY_RANK_CONTRIBUTION*dataPropertyRank;
		
		return rank;
	}

}
