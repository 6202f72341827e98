package com.zoho.nlp.ner;

import com.zoho.nlp.dbdetails.DBDetails;

/**
 * What the entity steps of an NLPCoreAPI (conflict resolution, tag interpretation, confusion
 * resolution) may need beyond the spans: whether partial dictionary matches were used, which
 * decides how confusions between dictionary types are resolved, and the data model the query
 * runs on.
 */
public class NERAdditionalInformation {

    private final Boolean usePartialDictMatches;
    private final DBDetails dbDetails;

    public NERAdditionalInformation(Boolean usePartialDictMatches, DBDetails dbDetails) {
        this.usePartialDictMatches = usePartialDictMatches;
        this.dbDetails = dbDetails;
    }

    public Boolean usePartialDictMatches() {
        return usePartialDictMatches;
    }

    public DBDetails getDBDetails() {
        return dbDetails;
    }
}
