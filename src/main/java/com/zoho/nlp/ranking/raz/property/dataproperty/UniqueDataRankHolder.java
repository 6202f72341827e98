/*
 * Turns a count of distinct values and their highest frequency into a rank of one minus
 * RankingUtil.normalizer of those numbers; merging through updateRank keeps the holder with the
 * larger uniqueDataCount.
 */
package com.zoho.nlp.ranking.raz.property.dataproperty;

import com.zoho.nlp.ranking.raz.property.PropertyBasedRankHolderInterface;
import com.zoho.nlp.ranking.util.RankingUtil;

public class UniqueDataRankHolder implements PropertyBasedRankHolderInterface<UniqueDataRankHolder>{
	Integer uniqueDataCount;
	Integer maxFrequency;
	
	public UniqueDataRankHolder(Integer uniqueDataCount, Integer maxFrequency) {
		this.uniqueDataCount = uniqueDataCount;
		this.maxFrequency = maxFrequency;
	}

	@Override
	public UniqueDataRankHolder updateRank(Object obj) {
		if(obj != null) {
			UniqueDataRankHolder udRankHolder = (UniqueDataRankHolder)obj;
			int val = udRankHolder.compareTo(this);
			UniqueDataRankHolder temp;
			// A tie keeps this holder, so only a strictly larger count in the argument replaces
			// it.
			if(val > 0) {
				temp = udRankHolder;
			} else {
				temp = this;
			}
			return temp;
		}
		return this;
	}

	@Override
	public Double getRank() {
		// No distinct values gives rank 0 without calling the normalizer with an upper bound of 0.
		if(uniqueDataCount == 0) {
			return 0.0;
		}
		
		// here we don't consider minimum value
		return 1-RankingUtil.normalizer(maxFrequency, 0, uniqueDataCount);
	}
	/**
	 * compares the unique data counts of two holders.
	 * 
	 * @param rankHolder
	 * @return
	 */
	public int compareTo(UniqueDataRankHolder rankHolder) {
		return uniqueDataCount.compareTo(rankHolder.uniqueDataCount);
	}
	
}
