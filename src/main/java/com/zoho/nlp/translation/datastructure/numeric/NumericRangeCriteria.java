/*
 * A numeric range filled through add methods, where the type picks which bounds are read: ABOVE
 * prints the start, BELOW the end, BETWEEN both. Each bound is a NumericIndvCriteria carrying its
 * own interval flag, so "more than 500" and "at least 500" differ only in the start bound's
 * interval.
 */
package com.zoho.nlp.translation.datastructure.numeric;

import com.zoho.nlp.translation.datastructure.IndvCriteria;

import java.util.Objects;

/**
 * A numeric range: above a start value, below an end value, or between both.
 */
public class NumericRangeCriteria implements Cloneable {

	public enum RangeType {
		ABOVE, BELOW, BETWEEN;
	}

	private NumericIndvCriteria startValue;
	private NumericIndvCriteria endValue;
	private RangeType rangeType;
	/**
	 * Include or exclude for the whole range, kept apart from the flags each bound carries;
	 * defaults to INCLUDE.
	 */
	private IndvCriteria.RelCondition relCondition = IndvCriteria.RelCondition.INCLUDE;

	public NumericRangeCriteria() {
	}

	public void addStartValue(NumericIndvCriteria startValue) {
		this.startValue = startValue;
	}

	public void addEndValue(NumericIndvCriteria endValue) {
		this.endValue = endValue;
	}

	public void addRangeType(RangeType rangeType) {
		this.rangeType = rangeType;
	}

	public NumericIndvCriteria getStartValue() {
		return startValue;
	}

	public NumericIndvCriteria getEndValue() {
		return endValue;
	}

	public RangeType getRangeType() {
		return rangeType;
	}

	public IndvCriteria.RelCondition getRelCondition() {
		return relCondition;
	}

	public void setRelCondition(IndvCriteria.RelCondition relCondition) {
		this.relCondition = relCondition;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		NumericRangeCriteria cloned = new NumericRangeCriteria();
		// Missing bounds stay null; present ones are cloned, so changing a bound of the copy
		// leaves the original untouched.
		cloned.startValue = startValue == null ? null : (NumericIndvCriteria) startValue.clone();
		cloned.endValue = endValue == null ? null : (NumericIndvCriteria) endValue.clone();
		cloned.rangeType = rangeType;
		cloned.relCondition = relCondition;
		return cloned;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof NumericRangeCriteria)) {
			return false;
		}
		NumericRangeCriteria other = (NumericRangeCriteria) obj;
		return Objects.equals(startValue, other.startValue) && Objects.equals(endValue, other.endValue) && rangeType == other.rangeType
				&& relCondition == other.relCondition;
	}

	@Override
	public int hashCode() {
		return Objects.hash(startValue, endValue, rangeType, relCondition);
	}

	/**
	 * "ABOVE 500.0", "BELOW 10.0" or "BETWEEN 10.0 AND 50.0".
	 */
	@Override
	public String toString() {
		if (rangeType == RangeType.ABOVE) {
			return rangeType + " " + startValue;
		}
		if (rangeType == RangeType.BELOW) {
			return rangeType + " " + endValue;
		}
		// Any type other than ABOVE or BELOW lands here, including a null type, which prints as
		// "null 10.0 AND 50.0".
		return rangeType + " " + startValue + " AND " + endValue;
	}
}
