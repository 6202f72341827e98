/*
 * Six data match kinds, each carrying a fixed integer code from 1 to 6.
 */
package com.zoho.nlp.matchfinder.data;

import com.zoho.nlp.matchfinder.MatchCategory;

import java.io.Serializable;

public enum DataMatchCategory implements Serializable, MatchCategory {

	DATA(1),
	DATA_STEMMED(2),
	DATA_SYNONYM(3),
	DATA_SYNONYM_STEMMED(4),
	DATA_FUZZY(5),
	DATA_SYNONYM_FUZZY(6);

	private int dataMatchCategory;

	DataMatchCategory(int metaTypeVal) {
		this.dataMatchCategory = metaTypeVal;
	}
	
	/**
	 * Returns the code given in the constant's declaration, for example 5 for DATA_FUZZY.
	 */
	public int getMatchCategory() {
		return dataMatchCategory;
	}
}
