/*
 * Orders mapper combinations by their measure entities first, then dimensions, then criteria,
 * moving to the next group only when the previous one compares equal. Within a group a shorter
 * array sorts first, and arrays of matching length are compared position by position on column ID.
 * Any exception is logged and the pair is reported as equal.
 */
package com.zoho.nlp.raz.dataholder.mapper;

import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MapperCombinationComparator implements Comparator<MapperCombination> {

    private static final Logger LOGGER = Logger.getLogger(MapperCombinationComparator.class.getName());

    private int compareColumnDetails(EntityInformation[] entityInformationArr1, EntityInformation[] entityInformationArr2){
        int value = 0;
        Integer baseArrlength = entityInformationArr1.length;
        Integer comparingArrLength = entityInformationArr2.length;
        if(baseArrlength == comparingArrLength){
            for(int i = 0; i < entityInformationArr1.length; i++) {
                Long columnID1 = entityInformationArr1[i].getMetaDataInformation().getColumnID();
                Long columnID2 = entityInformationArr2[i].getMetaDataInformation().getColumnID();
                // A pair where either column ID is null is skipped rather than ordered, so [null,
                // 5] and [3, 5] compare equal. Positions matter: [5, 9] against [9, 5] gives a
                // negative result at the first slot.
                if(columnID1 != null && columnID2 != null) {
                    value = columnID1.compareTo(columnID2);
                    if(value != 0) {
                        return value;
                    }
                }
            }
            return value;
        } else {
            return baseArrlength.compareTo(comparingArrLength);
        }
    }

    @Override
    public int compare(MapperCombination m1, MapperCombination m2) {
        int comparedValue = 0;
        try {
            // A null combination on either side yields 0, the same result as two equal
            // combinations.
            if(m1!= null && m2 != null) {
                comparedValue = compareColumnDetails(m1.getMeasureEntityInformation(), m2.getMeasureEntityInformation());
                if(comparedValue == 0) {
                    comparedValue = compareColumnDetails(m1.getDimensionEntityInformation(), m2.getDimensionEntityInformation());
                }
                if(comparedValue == 0) {
                    comparedValue = compareColumnDetails(m1.getCriteriaEntityInformation(), m2.getCriteriaEntityInformation());
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while doing compare operation for 2 mapper combinations", e);
        }
        return comparedValue;
    }
}
