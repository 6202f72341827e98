/*
 * Implements TreeDataInterface with constant answers: every dict type is reported as "data", data
 * lookups give null, and the stemmed category is always -1, whatever the arguments.
 */
package com.zoho.nlp.matchfinder.dbdata;

import com.zoho.nlp.matchfinder.data.TreeDataInterface;

/**
 * A placeholder TreeDataInterface that returns fixed values.
 */
public class DataDummyImpl<T> implements TreeDataInterface<T> {

    @Override
    public String getDictType(byte dictType) {
        return "data";
    }

    @Override
    public String getData(T dataID, short synonymIndex) {
        return null;
    }

    @Override
    public byte getStemmedMatchCategory(byte matchCategory) {
        return -1;
    }

}
