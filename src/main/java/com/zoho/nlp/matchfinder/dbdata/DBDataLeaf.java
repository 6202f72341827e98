/*
 * A tree leaf for DB-data values that reports its memory use and can be cloned. The clone copies
 * the ID holder and the dictTypes array, so the copy shares neither of them with the original.
 */
package com.zoho.nlp.matchfinder.dbdata;

import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;

import java.io.Serializable;

public class DBDataLeaf extends Leaf implements Serializable, Cloneable {

	public DBDataLeaf(final AbstractIDHolder idHolder, final int colTokensCount, final int targetTokenPos, final byte matchCategory, byte[] dictTypes) {
		super(idHolder, colTokensCount, targetTokenPos, matchCategory, dictTypes);
	}

	@Override
	public int getMem() {
		// The memory figure is a fixed 36 plus whatever the ID holder reports for itself.
		return 36 + getID().getMem();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		AbstractIDHolder clonedAbstractIDHolder = (AbstractIDHolder) idHolder.clone();
		byte[] clonedDictTypes = dictTypes.clone();
		return new DBDataLeaf(clonedAbstractIDHolder, actualTokensCount, targetTokenPos, matchCategory, clonedDictTypes);
	}
}
