/*
 * Adds one Double value to the interval and include/exclude flags inherited from IndvCriteria.
 * Equality and hashing cover the value and both flags, yet toString shows only the value, so open
 * and closed 500.0 both print "500.0".
 */
package com.zoho.nlp.translation.datastructure.numeric;

import com.zoho.nlp.translation.datastructure.IndvCriteria;

import java.util.Objects;

/**
 * One number of a numeric criterion, such as the 500 of "sales greater than 500".
 */
public class NumericIndvCriteria extends IndvCriteria {

	private Double numValue;

	public NumericIndvCriteria() {
	}

	/**
	 * Replaces any earlier value rather than adding to it.
	 */
	public void addNumValue(Double numValue) {
		this.numValue = numValue;
	}

	public Double getNumValue() {
		return numValue;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof NumericIndvCriteria)) {
			return false;
		}
		NumericIndvCriteria other = (NumericIndvCriteria) obj;
		return Objects.equals(numValue, other.numValue) && getInterval() == other.getInterval() && getRelCondition() == other.getRelCondition();
	}

	@Override
	public int hashCode() {
		return Objects.hash(numValue, getInterval(), getRelCondition());
	}

	@Override
	public String toString() {
		return String.valueOf(numValue);
	}
}
