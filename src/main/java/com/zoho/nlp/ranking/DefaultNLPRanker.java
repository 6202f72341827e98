package com.zoho.nlp.ranking;

/**
 * The ranker used when NLP_RANKER_CLASS is unset: ranks a column by its match finder stage.
 */
public class DefaultNLPRanker implements NLPRanker {

    @Override
    public RankCollector getRankCollector() {
        return new NLPRankCollector();
    }
}
