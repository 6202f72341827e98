package com.zoho.nlp.matchfinder.dbmeta;

import com.zoho.nlp.matchfinder.DictType;

/**
 * Kinds of data model names in the meta dictionary: a name used as a dimension (code 0) or as a
 * measure (code 1).
 */
public enum DBMetaDictType implements DictType {

    DIMENSION(0),
    MEASURE(1);

    private final int dbMetaDictType;

    DBMetaDictType(int dbMetaDictType) {
        this.dbMetaDictType = dbMetaDictType;
    }

    @Override
    public int getDictType() {
        return dbMetaDictType;
    }
}
