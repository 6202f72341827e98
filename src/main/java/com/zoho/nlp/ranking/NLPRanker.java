package com.zoho.nlp.ranking;

/**
 * The host's ranking plug-in, named by the property NLP_RANKER_CLASS (DefaultNLPRanker when
 * unset): it hands each matched column a fresh collector for its stage ranks.
 */
public interface NLPRanker {

    public RankCollector getRankCollector();
}
