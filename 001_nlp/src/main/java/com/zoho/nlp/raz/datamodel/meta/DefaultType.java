package com.zoho.nlp.raz.datamodel.meta;

public enum DefaultType {
	/**
	 * NIL is a real constant, not the same as a null DefaultType.
	 */
	DIMENSION,MEASURE,DATE,NIL;
}
