/*
 * Scores data by comparing its highest frequency with its count of unique values. Merging keeps
 * the argument holder in place of this one.
 */
package com.zoho.nlp.raz.dataholder.ranking;

import com.zoho.nlp.matchfinder.idholder.RankHolder;
import com.zoho.nlp.raz.util.DataModelProcessorUtil;

public class UniqueDataRank extends RankHolder{
    
    Integer uniqueDataCount;
    Integer maxFrequency;
    public UniqueDataRank (Integer uniqueDataCount, Integer maxFrequency) {
        this.uniqueDataCount=uniqueDataCount;
        this.maxFrequency=maxFrequency;
    }
    
    @Override
    public Double getRank() {
        // A zero count returns 0 before normalizer is ever called with it.
        if(uniqueDataCount==0) {
            return 0D;
        }
        return (1-DataModelProcessorUtil.normalizer(maxFrequency.doubleValue(), 0.0, uniqueDataCount.doubleValue()));
    }

    @Override
    public UniqueDataRank updateRank(Object obj) {
        UniqueDataRank uniqueDataRank = (UniqueDataRank) obj;
        // Returns the argument unchanged, so the incoming rank replaces this one.
        return uniqueDataRank;
    }

    @Override
    public UniqueDataRank clone() {
        return new UniqueDataRank(uniqueDataCount, maxFrequency);
    }

}
