/*
 * Ranks by usage count, passing the count and a maximum frequency to the shared normalizer.
 */
package com.zoho.nlp.matchfinder.dbmeta;

import com.zoho.nlp.matchfinder.MatchFinderUtil;
import com.zoho.nlp.matchfinder.idholder.RankHolder;

public class UsageFrequencyRank extends RankHolder {
	Integer usageFrequency;
    Integer maxFrequency;

	public UsageFrequencyRank(Integer usageFrequency, Integer maxFrequency) {
		this.usageFrequency = usageFrequency;
		this.maxFrequency = maxFrequency;
	}
    
    @Deprecated
    public UsageFrequencyRank(Integer usageFrequency) {	// Max frequency is assumed.
        // Uses 10,000,000 as the maximum when none is given.
        this(usageFrequency, 10_000_000);
    }

	@Override
	public Double getRank() {
        //TODO add validation for usageFrquency less than max freqeuncy.
		return MatchFinderUtil.normalizer((double)(this.maxFrequency), 0D, (double)(this.usageFrequency));
	}

	@Override
	public UsageFrequencyRank updateRank(Object obj) {
		// Returns the argument cast to this type, so it replaces this rank, and any other type
		// throws ClassCastException.
		return (UsageFrequencyRank) obj;
	}
    
    @Override
    public UsageFrequencyRank clone() {
        return new UsageFrequencyRank(this.usageFrequency, this.maxFrequency);
    }
}
