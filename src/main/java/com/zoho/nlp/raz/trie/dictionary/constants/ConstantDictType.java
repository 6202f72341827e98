/*
 * Enumerates seven constant-dictionary categories, each carrying a fixed integer code from 0 to 6
 * that getDictType returns through the DictType interface.
 */
package com.zoho.nlp.raz.trie.dictionary.constants;

import com.zoho.nlp.matchfinder.DictType;

public enum ConstantDictType implements DictType {
    FUNCTION(0),
    WINDOW_FUNCTION(1),
    DATE_FUNCTION(2),
    NEGATION(3),
    REPORTS_TYPE(4),
    SORT(5),
    DATE_CRITERIA(6);

    private final int constantsDictType;

    ConstantDictType(int geoEntityType) {
        this.constantsDictType = geoEntityType;
    }

    @Override
    public int getDictType() {
        return constantsDictType;
    }

}
