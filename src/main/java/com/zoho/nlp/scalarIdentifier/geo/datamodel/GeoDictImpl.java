/*
 * Adapts geo lookups to TreeDataInterface, resolving dictionary type bytes through GeoMatcherUtil.
 */
package com.zoho.nlp.scalarIdentifier.geo.datamodel;

import com.zoho.nlp.matchfinder.data.TreeDataInterface;

public class GeoDictImpl<T> implements TreeDataInterface<T> {

    @Override
    public String getDictType(byte dictType) {
        return GeoMatcherUtil.getGeoConstantsValue(dictType);
    }

    @Override
    public String getData(T dataID, short synonymIndex) {
        // No text is looked up here: every ID and synonym index yields null.
        return null;
    }

    @Override
    public byte getStemmedMatchCategory(byte matchCategory) {
        return matchCategory;
    }
}
