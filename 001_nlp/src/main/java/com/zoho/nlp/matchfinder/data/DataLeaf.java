/*
 * A tree leaf for data values, storing its ID holder, token count, position, category and
 * dictionary types. getMem adds a fixed 37 to the ID holder's own estimate.
 */
package com.zoho.nlp.matchfinder.data;

import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;

import java.io.Serializable;

public class DataLeaf extends Leaf implements Serializable {

	public DataLeaf(AbstractIDHolder idHolder, byte actualTokensCount, byte targetTokenPos, byte matchCategory, byte[] dictTypes) {
		super(idHolder, actualTokensCount, targetTokenPos, matchCategory, dictTypes);
		
	}

	@Override
	public int getMem() {
		return 37 + getID().getMem();
	}

	/**
	 * Deep-copies the ID holder and the types array, so the clone shares neither object with this
	 * leaf.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		AbstractIDHolder clonedAbstractIDHolder = (AbstractIDHolder) idHolder.clone();
		byte[] clonedDictTypes = (byte[]) dictTypes.clone();
		
		return new DataLeaf(clonedAbstractIDHolder, actualTokensCount, targetTokenPos, matchCategory, clonedDictTypes);
	}

}
