/*
 * Fixed score for a metadata match, computed once in the constructor and never changed by merging.
 */
package com.zoho.nlp.raz.dataholder.ranking;

import com.zoho.nlp.matchfinder.idholder.RankHolder;

@Deprecated
public class MetaDataRank extends RankHolder {

    private final double score;

    public MetaDataRank(int colUsageCount, int tblUsageCount, boolean isDefaultColumn,boolean hasSynonym ) {
        double usageScore = colUsageCount + 1;
        // For colUsageCount 3, a default column and no synonym, the score is 4 + 0.25 = 4.25.
        double settingScore = (isDefaultColumn ? 0.25 : 0) + (hasSynonym ? 0.5 : 0);
        score = usageScore + settingScore;
    }
    
    private MetaDataRank(double score){
        this.score = score;
    }

    @Override
    public RankHolder updateRank(Object obj) {
        // Keeps this score and ignores the argument.
        return this;
    }

    @Override
    public RankHolder clone() {
        return new MetaDataRank(score);
    }

    public double getMetaDataScore() {
        return score;
    }

    @Override
    public Double getRank() {
        return score;
    }

}
