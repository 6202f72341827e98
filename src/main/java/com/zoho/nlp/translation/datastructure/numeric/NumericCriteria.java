/*
 * Holds arrays of single numbers and of numeric ranges plus a type naming which kinds are present.
 * The arrays are set whole, start as null and are returned as held, without copying. clone copies
 * each element, equals compares both arrays element by element and the type, and toString prints
 * values first, then ranges.
 */
package com.zoho.nlp.translation.datastructure.numeric;

import com.zoho.nlp.translation.datastructure.StandardCriteria;

import java.util.Arrays;
import java.util.Objects;

/**
 * The numbers and numeric ranges of one criterion, and which of the two kinds it holds.
 */
public class NumericCriteria extends StandardCriteria {

	public enum NumericCriteriaType {
		INDIVIDUAL, RANGE, INDIVIDUAL_AND_RANGE;
	}

	/**
	 * Null until set; clone and toString skip a null array, and Arrays.equals treats two null
	 * arrays as equal.
	 */
	private NumericIndvCriteria[] numericIndvCriteria;
	private NumericRangeCriteria[] numericRangeCriteria;
	private NumericCriteriaType numericCriteriaType;

	public NumericCriteria() {
	}

	public NumericIndvCriteria[] getNumericIndvCriteria() {
		return numericIndvCriteria;
	}

	public void setNumericIndvCriteria(NumericIndvCriteria[] numericIndvCriteria) {
		this.numericIndvCriteria = numericIndvCriteria;
	}

	public NumericRangeCriteria[] getNumericRangeCriteria() {
		return numericRangeCriteria;
	}

	public void setNumericRangeCriteria(NumericRangeCriteria[] numericRangeCriteria) {
		this.numericRangeCriteria = numericRangeCriteria;
	}

	public NumericCriteriaType getNumericCriteriaType() {
		return numericCriteriaType;
	}

	public void setNumericCriteriaType(NumericCriteriaType numericCriteriaType) {
		this.numericCriteriaType = numericCriteriaType;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		NumericCriteria cloned = new NumericCriteria();
		if (numericIndvCriteria != null) {
			NumericIndvCriteria[] indv = new NumericIndvCriteria[numericIndvCriteria.length];
			for (int i = 0; i < indv.length; i++) {
				indv[i] = (NumericIndvCriteria) numericIndvCriteria[i].clone();
			}
			cloned.numericIndvCriteria = indv;
		}
		if (numericRangeCriteria != null) {
			NumericRangeCriteria[] range = new NumericRangeCriteria[numericRangeCriteria.length];
			for (int i = 0; i < range.length; i++) {
				range[i] = (NumericRangeCriteria) numericRangeCriteria[i].clone();
			}
			cloned.numericRangeCriteria = range;
		}
		cloned.numericCriteriaType = numericCriteriaType;
		return cloned;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof NumericCriteria)) {
			return false;
		}
		NumericCriteria other = (NumericCriteria) obj;
		// Order counts: values [5.0, 10.0] and [10.0, 5.0] compare unequal.
		return Arrays.equals(numericIndvCriteria, other.numericIndvCriteria) && Arrays.equals(numericRangeCriteria, other.numericRangeCriteria)
				&& numericCriteriaType == other.numericCriteriaType;
	}

	@Override
	public int hashCode() {
		// Arrays.hashCode hashes by content to agree with Arrays.equals; passing the arrays
		// straight to Objects.hash would hash by identity.
		return Objects.hash(Arrays.hashCode(numericIndvCriteria), Arrays.hashCode(numericRangeCriteria), numericCriteriaType);
	}

	/**
	 * The values and ranges, one per line, e.g. "500.0" or "ABOVE 500.0".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (numericIndvCriteria != null) {
			for (NumericIndvCriteria criteria : numericIndvCriteria) {
				builder.append(criteria).append("\n");
			}
		}
		if (numericRangeCriteria != null) {
			for (NumericRangeCriteria criteria : numericRangeCriteria) {
				builder.append(criteria).append("\n");
			}
		}
		// Trim drops the last newline; null or empty arrays give the empty string.
		return builder.toString().trim();
	}
}
