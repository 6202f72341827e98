/*
 * One string condition: a value, a match type defaulting to EQUALS, and an inclusion flag
 * defaulting to TRUE. Equality and hashing use all three fields. The flag is a boxed Boolean, so
 * it can be null, and toString treats null like included because only Boolean.FALSE adds "NOT ".
 */
package com.zoho.nlp.translation.datastructure.string;

import java.util.Objects;

/**
 * One string condition: a value, how a cell must match it, and whether matching cells are kept
 * (included) or left out.
 */
public class StringIndvCriteria implements Cloneable {

	public enum StringIndvCriteriaType {
		EQUALS, STARTS_WITH, ENDS_WITH, CONTAINS;
	}

	private String stringValue;
	private StringIndvCriteriaType stringIndvCriteriaType = StringIndvCriteriaType.EQUALS;
	/**
	 * Boxed and nullable; only Boolean.FALSE marks exclusion in toString, so null prints as an
	 * included condition.
	 */
	private Boolean criteriaIncluded = Boolean.TRUE;

	public StringIndvCriteria() {
	}

	public String getStringValue() {
		return stringValue;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}

	public StringIndvCriteriaType getStringIndvCriteriaType() {
		return stringIndvCriteriaType;
	}

	public void setStringIndvCriteriaType(StringIndvCriteriaType stringIndvCriteriaType) {
		this.stringIndvCriteriaType = stringIndvCriteriaType;
	}

	public Boolean isCriteriaIncluded() {
		return criteriaIncluded;
	}

	public void setCriteriaIncluded(Boolean criteriaIncluded) {
		this.criteriaIncluded = criteriaIncluded;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// A shallow copy is enough here because String, the enum and Boolean are all immutable.
		return super.clone();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof StringIndvCriteria)) {
			return false;
		}
		StringIndvCriteria other = (StringIndvCriteria) obj;
		return Objects.equals(stringValue, other.stringValue) && stringIndvCriteriaType == other.stringIndvCriteriaType
				&& Objects.equals(criteriaIncluded, other.criteriaIncluded);
	}

	@Override
	public int hashCode() {
		return Objects.hash(stringValue, stringIndvCriteriaType, criteriaIncluded);
	}

	/**
	 * For example "EQUALS East" or "NOT CONTAINS west".
	 */
	@Override
	public String toString() {
		return (Boolean.FALSE.equals(criteriaIncluded) ? "NOT " : "") + stringIndvCriteriaType + " " + stringValue;
	}
}
