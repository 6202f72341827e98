package com.zoho.nlp.mapper;

import java.util.Arrays;

/**
 * One way of mapping the entities of a question to columns: the entities, the mean relational
 * distance between their tables and the number of tables involved. The ranking gives it a score
 * and its position.
 */
public class MapperCombination {

    private final EntityInfo[] entityInfoArr;
    private final Double relationalDistance;
    private final int involvedTblsCount;
    private Double score;
    private Integer mapperCombIndex;

    public MapperCombination(EntityInfo[] entityInfoArr, Double relationalDistance, int involvedTblsCount) {
        this.entityInfoArr = entityInfoArr;
        this.relationalDistance = relationalDistance;
        this.involvedTblsCount = involvedTblsCount;
    }

    public EntityInfo[] getEntityInfoArr() {
        return entityInfoArr;
    }

    public Double getDistance() {
        return relationalDistance;
    }

    public int getInvolvedTblsCount() {
        return involvedTblsCount;
    }

    public int getNumberOfEntities() {
        return entityInfoArr.length;
    }

    /**
     * Null until the ranking sets it.
     */
    public Double getScore() {
        return score;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    /**
     * The combination's position among the combinations refined with implicit entities; null
     * when not set.
     */
    public Integer getMapperCombIndex() {
        return mapperCombIndex;
    }

    public void setMapperCombIndex(Integer mapperCombIndex) {
        this.mapperCombIndex = mapperCombIndex;
    }

    @Override
    public String toString() {
        return "entities: " + Arrays.toString(entityInfoArr) + ", distance: " + relationalDistance + ", tables: " + involvedTblsCount + ", score: " + score;
    }
}
