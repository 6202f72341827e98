/*
 * Ranks a database-data match by its match stage and its probability. compareTo orders holders by
 * stage first and probability second. updateRank uses that order to keep the earlier-ordered of
 * two holders. getRank blends the stage's position among all stages with the probability into one
 * cached score.
 */
package com.zoho.nlp.ranking.raz.demodatamatch;

import com.zoho.nlp.matchfinder.dbdata.DBDataConstants;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchStage;
import com.zoho.nlp.matchfinder.ranking.FinderRankHolderInterface;
import com.zoho.nlp.ranking.util.RankingUtil;

public class DBDataMatchRankHolder implements FinderRankHolderInterface<DBDataMatchRankHolder> {

	private final DBDataMatchStage dbDataMatchStage;
	private Double probability;
	private Double rank;

	public DBDataMatchRankHolder(DBDataMatchStage dbDataMatchStage, Double probability) {
		this.dbDataMatchStage = dbDataMatchStage;
		this.probability = probability;
	}

	public Double getProbability() {
		return probability;
	}

	public DBDataMatchStage getDataMatchStage() {
		return dbDataMatchStage;
	}

	public void setProbability(Double prob) {
		this.probability = prob;
	}

	public int compareTo(DBDataMatchRankHolder dmRankHolder) {
		Integer stageComparison = this.dbDataMatchStage.compareTo(dmRankHolder.dbDataMatchStage);
		// Both bounds hold only when the stage comparison is zero, so probability breaks ties only
		// between holders of the same stage.
		if(stageComparison<=0 && stageComparison>=0)
		{
			Integer probabilityComparison = this.probability.compareTo(dmRankHolder.probability);
			return probabilityComparison;
		}
		return stageComparison;
	}
	
	@Override
	public DBDataMatchRankHolder updateRank(Object dmRankObj) {
		if (dmRankObj != null) {
			DBDataMatchRankHolder dmRank = (DBDataMatchRankHolder)dmRankObj;
			Integer comparison = this.compareTo(dmRank);
			DBDataMatchRankHolder tempDataMatchRank = null;
			// A positive comparison means the other holder orders earlier (a lower stage ordinal,
			// or the same stage with a lower probability), so it is kept; ties keep this holder.
			if (comparison > 0) {
				tempDataMatchRank = dmRank;
			} else {
				tempDataMatchRank= this;
			}
			return tempDataMatchRank;
		} else {
			return this;
		}
	}

	@Override
	public DBDataMatchRankHolder clone() {
		return new DBDataMatchRankHolder(this.dbDataMatchStage, this.probability);
	}

    /**
     * Returns the rank combining the normalized match stage and the probability of the data.
     */
    @Override
	public Double getRank() {
		// Computed on the first call only: the stage ordinal is normalized against bounds 0 and
		// the number of stages, then weighted with the probability by the two contribution
		// constants, and later calls return the stored value.
		if (rank == null) {
			Integer stage = dbDataMatchStage.ordinal();
			Double normalizedStage = RankingUtil.normalizer(0.0, Double.valueOf(DBDataMatchStage.values().length), Double.valueOf(stage));
			Double value = DBDataConstants.DATA_STAGE_CONTRIBUTION*normalizedStage+DBDataConstants.DATA_PROBABILITY_CONTRIBUTION*probability;
			rank = value;
		}
		return rank;
	}
}
