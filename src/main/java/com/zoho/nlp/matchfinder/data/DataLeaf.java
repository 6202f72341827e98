/*
 * A Leaf for data-trie entries that adds its own memory estimate and a deep-copying clone.
 */
package com.zoho.nlp.matchfinder.data;

import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;

import java.io.Serializable;

public class DataLeaf extends Leaf implements Serializable {

    public DataLeaf(AbstractIDHolder idHolder, int actualTokensCount, int targetTokenPos, byte matchCategory, byte[] dictTypes) {
        super(idHolder, actualTokensCount, targetTokenPos, matchCategory, dictTypes);
    }

    @Override
    public int getMem() {
        return 37 + getID().getMem();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The id holder and dictionary-type array are copied, so the clone shares neither with
        // this leaf; the counts and category are passed by value.
        AbstractIDHolder clonedAbstractIDHolder = (AbstractIDHolder) idHolder.clone();
        byte[] clonedDictTypes = dictTypes.clone();
        
        return new DataLeaf(clonedAbstractIDHolder, actualTokensCount, targetTokenPos, matchCategory, clonedDictTypes);
    }
}
