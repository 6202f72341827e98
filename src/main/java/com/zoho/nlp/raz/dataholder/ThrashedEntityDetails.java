/*
 * Records an entity word from the query, its entity type and the metadata locations where it was
 * matched.
 */
package com.zoho.nlp.raz.dataholder;

import com.zoho.nlp.dataholder.RAZEntityType;
import com.zoho.nlp.MetaDataInfo;

/**
 * Salient information of matched *THRASHED* entity's information..
 *
 */
public class ThrashedEntityDetails {

    private String entity;
    private RAZEntityType entityType;
    private MetaDataInfo[] locations;

    public ThrashedEntityDetails(String entity, RAZEntityType entityType) {
        this.entity = entity;
        this.entityType = entityType;
        // Locations stay null until setLocations runs, so readers of getLocations must allow for
        // null.
        this.locations = null;
    }

    public void setLocations(MetaDataInfo[] locations) {
        this.locations = locations;
    }

    public String getEntity() {
        return entity;
    }

    public RAZEntityType getEntityType() {
        return entityType;
    }

    public MetaDataInfo[] getLocations() {
        return locations;
    }
}
