/*
 * Collects entity information into three separate lists, one each for dimensions, measures and
 * criteria. Entries are appended through the add methods. The getters return the live lists, so
 * callers that modify them change the holder itself. clone rebuilds all three lists by cloning
 * each entry, giving a holder whose entries carry their own metadata copies.
 */
package com.zoho.nlp.raz.dataholder.mapper;

import java.util.ArrayList;
import java.util.List;

public class EntityInformationHolder {

    private List<EntityInformation> dimensionEntityInformationList;

    private List<EntityInformation> measureEntityInformationArr;

    private List<EntityInformation>criteriaEntityInformationArr;

    public EntityInformationHolder() {
        this.dimensionEntityInformationList = new ArrayList<>();
        this.measureEntityInformationArr = new ArrayList<>();
        this.criteriaEntityInformationArr = new ArrayList<>();
    }

    /**
     * Stores the given lists as they are, without copying; a null list here makes the matching add
     * method and clone throw NullPointerException.
     */
    public EntityInformationHolder(List<EntityInformation> dimensionEntityInformationList, List<EntityInformation> measureEntityInformationArr, List<EntityInformation> criteriaEntityInformationArr) {
        this.dimensionEntityInformationList = dimensionEntityInformationList;
        this.measureEntityInformationArr = measureEntityInformationArr;
        this.criteriaEntityInformationArr = criteriaEntityInformationArr;
    }

    public void addDimensionEntity(EntityInformation dimensionEntityInfo) {
        this.dimensionEntityInformationList.add(dimensionEntityInfo);
    }

    public void addMeasureEntity(EntityInformation measureEntityInfo) {
        this.measureEntityInformationArr.add(measureEntityInfo);
    }
    
    public void addCriteriaEntity(EntityInformation criteriaEntityInfo) {
        this.criteriaEntityInformationArr.add(criteriaEntityInfo);
    }

    public List<EntityInformation> getDimensionEntityInfo() {
        return this.dimensionEntityInformationList;
    }

    public List<EntityInformation> getMeasureEntityInfo() {
        return measureEntityInformationArr;
    }

    public List<EntityInformation> getCriteriaEntityInfo() {
        return criteriaEntityInformationArr;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Each of the three lists is cloned independently, in dimension, measure, criteria order.
        List<EntityInformation> clonedDimensionEntityInformationList = getClonedEntityInfoList(dimensionEntityInformationList);
        List<EntityInformation> clonedMeaureEntityInformationList = getClonedEntityInfoList(measureEntityInformationArr); 
        List<EntityInformation> clonedCriteriaEntityInformationList = getClonedEntityInfoList(criteriaEntityInformationArr);
        return new EntityInformationHolder(clonedDimensionEntityInformationList, clonedMeaureEntityInformationList, clonedCriteriaEntityInformationList);
    }

    /**
     * Builds a new list in the same order as the input, each element produced by
     * EntityInformation.clone; an empty input gives an empty list, and a
     * CloneNotSupportedException from any entry propagates out of clone.
     */
    private List<EntityInformation> getClonedEntityInfoList(List<EntityInformation> entityInfoList) throws CloneNotSupportedException {
        List<EntityInformation> entityInformationList = new ArrayList<>();
        for(EntityInformation entityInfo: entityInfoList) {
            entityInformationList.add((EntityInformation) entityInfo.clone());
        }
        return entityInformationList;
    }
}
