/*
 * Represents one candidate combination of measure, dimension and criteria entities, together with
 * a relational distance and a count of involved tables. The entity arrays, distance and table
 * count are fixed at construction, and the entity count is derived from them at that point. Score
 * and combination index start as null and are filled in later through setters. toString renders
 * the three groups and the two numbers on a single line.
 */
package com.zoho.nlp.raz.dataholder.mapper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class MapperCombination {

    private final EntityInformation[] dimensionEntityInformationArr;

    private final EntityInformation[] measureEntityInformationArr;

    private final EntityInformation[] criteriaEntityInformationArr;

    private final Double relationalDistance;

    private final int involvedTblsCount;

    private final int numberOfEntities;

    /**
     * Null until setScore is called; getScore returns whatever was set last.
     */
    private Double score;

    /**
     * Null until setMapperCombIndex is called.
     */
    private Integer mapperCombIndex;

    private static final Logger LOGGER = Logger.getLogger(MapperCombination.class.getName());

    /**
     * All three arrays must be non-null, since the constructor reads their lengths through
     * computeNumberOfEntities; the arrays are stored by reference, not copied.
     */
    public MapperCombination(EntityInformation[] dimensionEntityInformationArr, EntityInformation[] measureEntityInformationArr, EntityInformation[] criteriaColumnDetailsArr, Double relationalDistance, int involvedTblsCount) {
        this.dimensionEntityInformationArr = dimensionEntityInformationArr;
        this.measureEntityInformationArr = measureEntityInformationArr;
        this.criteriaEntityInformationArr = criteriaColumnDetailsArr;
        this.relationalDistance = relationalDistance;
        this.involvedTblsCount = involvedTblsCount;
        // Computed once here; later changes to the criteria spans of the stored entities are not
        // reflected in this count.
        this.numberOfEntities = computeNumberOfEntities();
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public void setMapperCombIndex(Integer mapperCombIndex) {
        this.mapperCombIndex = mapperCombIndex;
    }

    public EntityInformation[] getDimensionEntityInformation() {
        return this.dimensionEntityInformationArr;
    }

    public EntityInformation[] getMeasureEntityInformation() {
        return this.measureEntityInformationArr;
    }

    public EntityInformation[] getCriteriaEntityInformation() {
        return this.criteriaEntityInformationArr;
    }

    public Double getScore() {
        return this.score;
    }

    public Double getDistance() {
        return this.relationalDistance;
    }

    public int getInvolvedTblsCount() {
        return this.involvedTblsCount;
    }

    public int getNumberOfEntities() {
        return this.numberOfEntities;
    }

    public Integer getMapperCombIndex() {
        return mapperCombIndex;
    }

    @Override
    public String toString() {
        System.getProperty("line.separator");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Measures ");
        // Each entry is labelled by its group letter and 1-based position, so two measures give M1
        // followed by the first entry's own toString, then M2 followed by the second's.
        for(int i = 0; i < measureEntityInformationArr.length; i++) {
            stringBuilder.append("M").append(i+1).append(measureEntityInformationArr[i].toString()).append(" ");
        }
        // An empty group prints the word empty after its heading, so the output always shows all
        // three groups.
        if(measureEntityInformationArr.length == 0){
            stringBuilder.append("empty");
        }
        stringBuilder.append(" --- Dimensions ");
        for(int i = 0; i < dimensionEntityInformationArr.length; i++) {
            stringBuilder.append("D").append(i+1).append(dimensionEntityInformationArr[i].toString()).append(" ");
        }
        if(dimensionEntityInformationArr.length == 0){
            stringBuilder.append("empty");
        }
        stringBuilder.append(" --- Criteira ");
        for (int i = 0; i < criteriaEntityInformationArr.length; i++) {
            stringBuilder.append("C").append(i+1).append(criteriaEntityInformationArr[i].toString()).append(" ");
        }
        if(criteriaEntityInformationArr.length == 0){
            stringBuilder.append("empty");
        }
        stringBuilder.append(" --- RelationalDistance: "+relationalDistance);
        stringBuilder.append(" --- InvolvedTablesCount: "+involvedTblsCount);
        if(stringBuilder.length() > 0){
            return stringBuilder.toString();
        }
        return "";
    }

    /**
     * Example: two measures, one dimension, one criteria with three value spans and one with null
     * spans gives 2 + 1 + 3 + 1 = 7. A criteria whose span array is empty adds 0, unlike a null
     * array, which adds 1.
     */
    private Integer computeNumberOfEntities() {
        Integer numberOfEntities = measureEntityInformationArr.length+dimensionEntityInformationArr.length;
        // each criteria counts once per value span, or once if it has no value spans
        for(EntityInformation entityInformation: criteriaEntityInformationArr) {
            Span[] criteriaValueSpan = entityInformation.getCriteriaValueSpans();
            numberOfEntities += (criteriaValueSpan != null ? criteriaValueSpan.length : 1);
        }
        return numberOfEntities;
    }

    private Boolean compareEntityInfoArr(EntityInformation[] firstEntityInfoArrr, EntityInformation[] secondEntityInfoArr) {
        try {
            if(firstEntityInfoArrr == null || secondEntityInfoArr == null) {
                return false;
            }
            Set<EntityInformation> firstEntityInfoSet = new HashSet<>(Arrays.asList(firstEntityInfoArrr));
            Set<EntityInformation> secondEntityInfoSet = new HashSet<>(Arrays.asList(secondEntityInfoArr));
            if(firstEntityInfoSet.containsAll(secondEntityInfoSet)) {
                return true;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while comparing EntityInformationArr", e);
        }
        return false;
    }

    /**
     * True only when all three arrays have length zero; distance and table count are ignored.
     */
    public Boolean isEmpty(){
        if(dimensionEntityInformationArr.length == 0 && measureEntityInformationArr.length == 0 && criteriaEntityInformationArr.length == 0){
            return true;
        }
        return false;
    }
}
