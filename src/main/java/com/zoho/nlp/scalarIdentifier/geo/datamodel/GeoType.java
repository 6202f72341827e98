/*
 * Enumerates the kinds of place a name can denote, each with the fixed number that getDictType
 * reports.
 */
package com.zoho.nlp.scalarIdentifier.geo.datamodel;

import com.zoho.nlp.matchfinder.DictType;

public enum GeoType implements DictType
{
    CONTINENT(0),
    COUNTRY(1),
    STATE_PROVINCE(2),
    COUNTY(3),
    CITY_TOWN(4),
    COUNTRY_CAPITAL(5),
    COUNTRY_ABB(6);

    /**
     * Holds the same number as the byte code for this type in the lookup tables.
     */
    private final int geoType;

    GeoType(int constantsDictType)
    {
        this.geoType = constantsDictType;
    }

    @Override
    public int
    getDictType()
    {
        return this.geoType;
    }
}
