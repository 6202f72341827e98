package com.zoho.nlp.translation.datastructure;

/**
 * Base of every criterion the translation engines produce (date, numeric, top/bottom, string).
 */
public abstract class StandardCriteria implements Cloneable {

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
