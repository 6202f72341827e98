/*
 * Ranks a metadata match by its stage and a probability; updateRank picks the better of two ranks,
 * and getRank folds both values into one cached score.
 */
package com.zoho.nlp.matchfinder.dbmeta;

import com.zoho.nlp.datamodel.DataModelConstants;
import com.zoho.nlp.matchfinder.MatchFinderUtil;
import com.zoho.nlp.matchfinder.idholder.RankHolder;

public class DBMetaRank extends RankHolder{
	private final DBMetaMatchStage metaMatchStage;
    private Double probability;
    private Double rank;

    public DBMetaRank(DBMetaMatchStage metaMatchStage,Double probability){
        this.metaMatchStage = metaMatchStage;
        this.probability = probability;
    }

    public Double getProbability() {
        return probability;
    }

    public DBMetaMatchStage getMetaMatchStage(){
        return metaMatchStage;
    }
    
    public void setProbability(Double prob){
    	probability = prob;
    }

    /**
     * Returns whichever rank is better, not a merged one: the earlier stage in DBMetaMatchStage
     * order wins, e.g. DIRECT beats PARTIAL; on equal stages the higher probability wins, and an
     * exact tie returns the argument. The argument must be a DBMetaRank or the cast throws.
     */
    public DBMetaRank updateRank(Object dmRankObj) {
    	DBMetaRank dmRank = (DBMetaRank) dmRankObj;
        Integer val=this.metaMatchStage.compareTo(dmRank.metaMatchStage);
        DBMetaRank tempDataModelRank = null;
        if( val > 0){
        	tempDataModelRank = dmRank;
        }else if(val == 0){
            if(this.probability > dmRank.probability){
            	tempDataModelRank = this;
            }else{
            	tempDataModelRank = dmRank;
            }
        }else{
        	tempDataModelRank = this;
        }
        return tempDataModelRank;
    }
    
    @Override
    public DBMetaRank clone(){
    	return new DBMetaRank(metaMatchStage, probability);
    }

	/**
	 * Computed on the first call from the stage ordinal normalized over the six stages, combined
	 * with the probability using DataModelConstants weights, then cached; setProbability does not
	 * clear the cache.
	 */
	public Double getRank(){
        if(this.rank == null){
            Integer stage = this.metaMatchStage.ordinal();
            Double normalizedStage = MatchFinderUtil.normalizer(0.0,(double)DBMetaMatchStage.values().length,(double)stage);
            Double value = DataModelConstants.DBMETA_STAGE_CONTRIBUTION * normalizedStage
                    + DataModelConstants.DBMETA_PROBABILITY_CONTRIBUTION * this.probability;
            this.rank = value;
        }
        return this.rank;
	}
    
}
