package com.zoho.nlp.translation.datastructure;

/**
 * Base of the range criteria: a start and an end bound of one kind of value.
 */
public abstract class RangeCriteria implements Cloneable {

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
