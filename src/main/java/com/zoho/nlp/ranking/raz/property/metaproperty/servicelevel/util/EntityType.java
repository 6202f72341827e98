package com.zoho.nlp.ranking.raz.property.metaproperty.servicelevel.util;

/**
 * EntityType - it specifies the entity type of the entity object
 *
 */
enum EntityType {
    /**
     * Tells which entity hierarchy an EntityHolderObject's map holds.
     */
    DIMENSION,
    MEASURE,
    DIM_CRITERIA,
    MEAS_CRITERIA,
}
