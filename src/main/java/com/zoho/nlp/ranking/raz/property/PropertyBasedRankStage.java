/*
 * Stages of property-based ranking, each carrying a numeric code that getRankStage returns
 * narrowed to a Byte; the codes 0 and 1 match declaration order.
 */
package com.zoho.nlp.ranking.raz.property;

import com.zoho.nlp.ranking.datamodel.RankStageInterface;

public enum PropertyBasedRankStage implements RankStageInterface {
    META_PROPERTY(0), DATA_PROPERTY(1);


    private int propertyBasedRankStage;

    PropertyBasedRankStage(int propertyBasedRankStage) {
        this.propertyBasedRankStage = propertyBasedRankStage;
    }

    @Override
    public Byte getRankStage() {
        return (byte) propertyBasedRankStage;
    }

}
