/*
 * Collects one usage-history rank holder per stage in rankMap and merges collectors stage by
 * stage. setRankHolder stores whichever holder the existing one's updateRank prefers. updateRank
 * builds a new collector from both maps, and getRank averages the ranks of the held holders.
 */
package com.zoho.nlp.ranking.raz.history;

import com.zoho.nlp.ranking.datamodel.AbstractRankCollector;
import com.zoho.nlp.ranking.datamodel.RankHolderInterface;
import com.zoho.nlp.ranking.raz.history.usageFrequency.UsageFrequencyRankHolder;

import java.util.HashMap;
import java.util.Map;

public class UserHistoryBasedRankCollector extends AbstractRankCollector<UsageHistoryRankHolderInterface, UsageHistoryRankStage> implements RankHolderInterface<UserHistoryBasedRankCollector> {

	
	public UserHistoryBasedRankCollector() {
		rankMap = new HashMap<>();
	}

	@Override
	public UsageHistoryRankHolderInterface getRankHolder(UsageHistoryRankStage rankStage){
		// A missing USAGE_FREQUENCY stage yields a fresh holder with frequency 0 and maximum
		// Integer.MAX_VALUE, which is returned but not stored in rankMap; other missing stages
		// yield null.
		if(rankMap.containsKey(rankStage)){
			return rankMap.get(rankStage);
		}
		switch(rankStage){
		   case USAGE_FREQUENCY:
			   return new UsageFrequencyRankHolder(0, Integer.MAX_VALUE);
		}
		return null;
	}
	
	@Override
	public void setRankHolder(UsageHistoryRankHolderInterface rankHolder, UsageHistoryRankStage rankStage) {
		UsageHistoryRankHolderInterface finalRankHolder = rankHolder;
		// When a holder already exists for the stage, the stored value is the one chosen by that
		// holder's updateRank, not a plain overwrite.
		if(rankMap.containsKey(rankStage)){
			finalRankHolder = (UsageHistoryRankHolderInterface) rankMap.get(rankStage).updateRank(rankHolder);
		}
		rankMap.put(rankStage, finalRankHolder);
	}

	@Override
	public UserHistoryBasedRankCollector updateRank(Object rankObj) {

		 UserHistoryBasedRankCollector tempUserHistoryBasedRankCollector = new UserHistoryBasedRankCollector();
	 	try{
		   
		   UserHistoryBasedRankCollector userHistoryBasedRankCollector = (UserHistoryBasedRankCollector)rankObj;
		   
           for(Map.Entry<UsageHistoryRankStage,UsageHistoryRankHolderInterface> rankHolderMap : rankMap.entrySet()){
            	UsageHistoryRankHolderInterface rankHolder = rankHolderMap.getValue();
            	UsageHistoryRankStage rankStage = rankHolderMap.getKey();
            	// A stage absent from the other collector passes null here, and
            	// UsageFrequencyRankHolder returns itself on null.
            	rankHolder = (UsageHistoryRankHolderInterface) rankHolder.updateRank(userHistoryBasedRankCollector.rankMap.get(rankStage));
            	tempUserHistoryBasedRankCollector.setRankHolder(rankHolder, rankStage);
            }
           
           // add the remaining rank holders of the other collector
           for(Map.Entry<UsageHistoryRankStage,UsageHistoryRankHolderInterface> rankHolderMap : userHistoryBasedRankCollector.rankMap.entrySet()){
           	   UsageHistoryRankHolderInterface rankHolder = rankHolderMap.getValue();
           	   UsageHistoryRankStage rankStage = rankHolderMap.getKey();
           	   // Stages already merged in the first loop are skipped, so only stages unique to the
           	   // other collector are copied.
           	   if(!tempUserHistoryBasedRankCollector.rankMap.containsKey(rankStage)){
           		 tempUserHistoryBasedRankCollector.setRankHolder(rankHolder, rankStage);
           	   }
           }
	   		
	   }catch(Exception e){
   		  // Reached when a null or differently typed argument makes the cast or the rankMap access
   		  // throw; this collector is then returned unmerged.
   		  tempUserHistoryBasedRankCollector = this;
	   }
		
	   return tempUserHistoryBasedRankCollector;
		
	   }

	@Override
	public Double getRank() {
		// Plain mean of the held ranks: holders ranked 0.4 and 0.8 give 0.6, and an empty map
		// returns 0.0 instead of dividing by zero.
		double rank=0;
		int count = 0;
		
		for(Map.Entry<UsageHistoryRankStage, UsageHistoryRankHolderInterface> rankStageVSHolder : rankMap.entrySet())
		{
			rank+=rankStageVSHolder.getValue().getRank();
			count++;
		}
		if(count==0){
			return 0.0;
		}else{
		return rank/count;
		}
	}
}
