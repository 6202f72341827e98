package com.zoho.nlp.raz.insights.ranking;

import com.zoho.nlp.ranking.datamodel.RankStageInterface;

/**
 * The stages an InsightsRankCollector ranks insight columns by.
 */
public enum InsightsRankStage implements RankStageInterface {

	ORDER_PRECEDENCE((byte) 0);

	private Byte rankStage;

	InsightsRankStage(Byte rankStage) {
		this.rankStage = rankStage;
	}

	@Override
	public Byte getRankStage() {
		return rankStage;
	}
}
