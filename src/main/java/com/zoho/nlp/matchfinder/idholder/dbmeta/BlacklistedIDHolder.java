package com.zoho.nlp.matchfinder.idholder.dbmeta;

/**
 * A table left out of matching (blacklisted): an IDHolder of the table with no column. It equals and
 * hashes like IDHolder(clusterID, tableID, null), so lookups of that table in a blacklist set
 * find it.
 */
public class BlacklistedIDHolder extends IDHolder {

    public BlacklistedIDHolder(Long clusterID, Long tableID) {
        super(clusterID, tableID, null);
    }
}
