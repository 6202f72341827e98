package com.zoho.nlp.matchfinder.ranking;

import com.zoho.nlp.ranking.datamodel.RankHolderInterface;

/**
 * Names the rank holder type that a finder collector keeps for each stage.
 */
public interface FinderRankHolderInterface<RH extends RankHolderInterface> extends RankHolderInterface<RH> {

}
