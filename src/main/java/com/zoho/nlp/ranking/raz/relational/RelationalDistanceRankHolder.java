/*
 * Holds one relational distance and turns it into a rank score, where a smaller distance gives a
 * higher score. When two holders are merged, updateRank keeps whichever holder has the larger
 * distance.
 */
package com.zoho.nlp.ranking.raz.relational;

import com.zoho.nlp.ranking.datamodel.RankHolderInterface;

/**
 * RelationalDistanceRankHolder - It contains relational distance score data
 *
 */
public class RelationalDistanceRankHolder implements RankHolderInterface<RelationalDistanceRankHolder> {

    private final Double relationalDistance;

    public RelationalDistanceRankHolder(Double relationalDistance) {
        this.relationalDistance = relationalDistance;
    }

    @Override
    public RelationalDistanceRankHolder updateRank(Object Obj) {
        if (Obj != null) {
            RelationalDistanceRankHolder rdRankHolder = ((RelationalDistanceRankHolder) Obj);
            int val = rdRankHolder.compareTo(this);

            RelationalDistanceRankHolder temp;
            if (val > 0) {
                temp = rdRankHolder;
            } else {
                temp = this;
            }
            return temp;
        }
        return this;
    }

    @Override
    public Double getRank() {
        return 1 / (1 + relationalDistance);
    }

    private int compareTo(RelationalDistanceRankHolder rankHolder) {
        return relationalDistance.compareTo(rankHolder.relationalDistance);
    }

}
