/*
 * Rank holders merge with another object through updateRank and report a Double rank.
 */
package com.zoho.nlp.ranking.datamodel;

public interface RankHolderInterface<RH extends RankHolderInterface> {

    public RH updateRank(Object obj);

    public Double getRank();
}
