/*
 * Pairs a top-or-bottom type with an Integer count. The type is set only through the two-argument
 * constructor, while the count can change later. Equality and hashing use both fields.
 */
package com.zoho.nlp.translation.datastructure.topbot;

import java.util.Objects;

/**
 * One top or bottom count of a criterion, such as the "top 5" of "top 5 and bottom 3 products".
 */
public class TopBottomIndvCriteria implements Cloneable {

	private TopBottomCriteria.TopBottomType topBottomType;
	private Integer numericValue;

	public TopBottomIndvCriteria() {
	}

	public TopBottomIndvCriteria(TopBottomCriteria.TopBottomType topBottomType, Integer numericValue) {
		this.topBottomType = topBottomType;
		this.numericValue = numericValue;
	}

	public TopBottomCriteria.TopBottomType getTopBottomType() {
		return topBottomType;
	}

	public Integer getNumericValue() {
		return numericValue;
	}

	public void setNumericValue(Integer numericValue) {
		this.numericValue = numericValue;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// A shallow copy suffices since the enum and the Integer are immutable.
		return super.clone();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TopBottomIndvCriteria)) {
			return false;
		}
		TopBottomIndvCriteria other = (TopBottomIndvCriteria) obj;
		return topBottomType == other.topBottomType && Objects.equals(numericValue, other.numericValue);
	}

	@Override
	public int hashCode() {
		return Objects.hash(topBottomType, numericValue);
	}

	@Override
	public String toString() {
		// Unset fields print as "null", so a no-argument instance gives "null null".
		return topBottomType + " " + numericValue;
	}
}
