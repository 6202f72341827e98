/*
 * Ranks an item by how often it has been used relative to a maximum frequency. updateRank keeps
 * whichever of two holders has the higher usage frequency. getRank passes the maximum, 0 and the
 * frequency to the shared normalizer.
 */
package com.zoho.nlp.ranking.raz.history.usageFrequency;

import com.zoho.nlp.ranking.raz.history.UsageHistoryRankHolderInterface;
import com.zoho.nlp.ranking.util.RankingUtil;

public class UsageFrequencyRankHolder implements UsageHistoryRankHolderInterface<UsageFrequencyRankHolder>{

	Integer usageFrequency;
	Integer maxFrequency;
	public UsageFrequencyRankHolder(Integer usageFrequency, Integer maxFrequency) {
		this.usageFrequency = usageFrequency;
		this.maxFrequency = maxFrequency;
	}
	
	@Override
	public UsageFrequencyRankHolder updateRank(Object rankObj) {
		 if (rankObj != null) {
			 	UsageFrequencyRankHolder ufRankHolder = (UsageFrequencyRankHolder) rankObj;
	            int comparison = ufRankHolder.compareTo(this);
	            // Only a strictly higher frequency in the other holder replaces this one; equal
	            // frequencies keep this holder.
	            UsageFrequencyRankHolder temp = comparison > 0 ? ufRankHolder : this;
	            return temp;
	        } else {
	            return this;
	        }
	}

	@Override
	public Double getRank() {
		return RankingUtil.normalizer(maxFrequency.doubleValue(), 0.0, usageFrequency.doubleValue());
	}

	public int compareTo(UsageFrequencyRankHolder rankHolder)
	{
		return usageFrequency.compareTo(rankHolder.usageFrequency);
	}
}
