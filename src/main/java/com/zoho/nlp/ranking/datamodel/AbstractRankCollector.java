/*
 * Base for collectors that keep one rank holder per rank stage in rankMap, which subclasses must
 * create.
 */
package com.zoho.nlp.ranking.datamodel;

import java.util.Map;

public abstract class AbstractRankCollector<RH extends RankHolderInterface, RS extends RankStageInterface> {

    protected Map<RS, RH> rankMap;
    
    public abstract RH getRankHolder(RS rankStage);

    public abstract void setRankHolder(RH rankHolder, RS rankStage);
}
