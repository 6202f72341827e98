/*
 * Rank stages identify themselves by a Byte code and serve as collector map keys.
 */
package com.zoho.nlp.ranking.datamodel;

public interface RankStageInterface {

    public Byte getRankStage();
}
