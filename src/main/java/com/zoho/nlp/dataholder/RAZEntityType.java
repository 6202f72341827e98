package com.zoho.nlp.dataholder;

/**
 * An enum which defines the possible kind of entities can be found in user
 * queries.
 *
 */
public enum RAZEntityType implements EntityType {

    /**
     * Kinds of entity a match can hold, as recorded in ThrashedEntityDetails.
     */
    DIMENSION, MEASURE, DATE_CRITERIA, NUMERIC_CRITERIA, STRING_CRITERIA, TOP_BOTTOM_CRITERIA,;
}
