package com.zoho.nlp.scalarIdentifier.geo.datamodel;

import java.util.Map;

/**
 * This class is used to construct the Geo data model
 * which is used to construct the trie for geo data.
 *
 * */
public class GeoData {

    /**
     * Names, types and synonyms of one geo entry as grouped from the dump.
     */
    private String geoOrgData;
    private GeoType[] geoOrgDataTypes;
    /**
     * Synonym names mapped to their geo types; the original name is kept separately.
     */
    private Map<String, GeoType[]> geoDataSynonymsPair;
    /**
     * Geo ID parsed from the dump.
     */
    private long dataID;

    public GeoData(String geoOrgData, GeoType[] geoOrgDataTypes, Map<String, GeoType[]> geoDataSynonymsMap, long dataID) {
        this.geoOrgData = geoOrgData;
        this.geoOrgDataTypes = geoOrgDataTypes;
        this.geoDataSynonymsPair = geoDataSynonymsMap;
        this.dataID = dataID;
    }

    public String getGeoData() {
        return geoOrgData;
    }

    public GeoType[] getGeoDataTypes() {
        return geoOrgDataTypes;
    }

    public Map<String, GeoType[]> getGeoDataSynonyms() {
        return geoDataSynonymsPair;
    }

    public long getDataID() {
        return dataID;
    }
}
