package com.zoho.nlp.matchfinder.ranking.dbmeta;

import com.zoho.nlp.datamodel.DataModelConstants;
import com.zoho.nlp.matchfinder.MatchFinderUtil;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.matchfinder.ranking.FinderRankHolderInterface;

/**
 * The finder rank of a table or column name match: its match stage (an earlier stage is better)
 * and the probability of the match.
 */
public class DBMetaMatchRankHolder implements FinderRankHolderInterface<DBMetaMatchRankHolder> {

	private final DBMetaMatchStage dbMetaMatchStage;
	private final Double probability;

	public DBMetaMatchRankHolder(DBMetaMatchStage dbMetaMatchStage, Double probability) {
		this.dbMetaMatchStage = dbMetaMatchStage;
		this.probability = probability;
	}

	public DBMetaMatchStage getMetaMatchStage() {
		return dbMetaMatchStage;
	}

	public Double getProbability() {
		return probability;
	}

	/**
	 * Keeps the better of the two: the earlier stage, and on the same stage the higher
	 * probability.
	 */
	@Override
	public DBMetaMatchRankHolder updateRank(Object rankObj) {
		if (rankObj instanceof DBMetaMatchRankHolder) {
			DBMetaMatchRankHolder other = (DBMetaMatchRankHolder) rankObj;
			int stageComparison = dbMetaMatchStage.compareTo(other.dbMetaMatchStage);
			if (stageComparison > 0 || (stageComparison == 0 && probability < other.probability)) {
				return other;
			}
		}
		return this;
	}

	/**
	 * The weighted sum of the stage, normalized over the stages, and the probability.
	 */
	@Override
	public Double getRank() {
		Double normalizedStage = MatchFinderUtil.normalizer(0d, (double) DBMetaMatchStage.values().length, (double) dbMetaMatchStage.ordinal());
		return DataModelConstants.DBMETA_STAGE_CONTRIBUTION * normalizedStage + DataModelConstants.DBMETA_PROBABILITY_CONTRIBUTION * probability;
	}
}
