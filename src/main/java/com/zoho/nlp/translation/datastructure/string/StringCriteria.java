/*
 * Wraps an array of string conditions that is never null: it starts empty and the setter swaps
 * null for an empty array. clone copies each condition, equals compares them in order, and
 * toString prints one per line.
 */
package com.zoho.nlp.translation.datastructure.string;

import com.zoho.nlp.translation.datastructure.StandardCriteria;

import java.util.Arrays;

/**
 * The string conditions of one criterion, such as "region is East" or "name starts with a".
 */
public class StringCriteria extends StandardCriteria {

	private StringIndvCriteria[] stringCriteria = new StringIndvCriteria[0];

	public StringCriteria() {
	}

	public StringIndvCriteria[] getStringCriteria() {
		return stringCriteria;
	}

	public void setStringCriteria(StringIndvCriteria[] stringCriteria) {
		// Turning null into an empty array lets clone, equals and toString loop without null
		// checks.
		this.stringCriteria = stringCriteria == null ? new StringIndvCriteria[0] : stringCriteria;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		StringCriteria cloned = new StringCriteria();
		StringIndvCriteria[] clonedIndv = new StringIndvCriteria[stringCriteria.length];
		for (int i = 0; i < stringCriteria.length; i++) {
			clonedIndv[i] = (StringIndvCriteria) stringCriteria[i].clone();
		}
		cloned.setStringCriteria(clonedIndv);
		return cloned;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof StringCriteria && Arrays.equals(stringCriteria, ((StringCriteria) obj).stringCriteria);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(stringCriteria);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (StringIndvCriteria criteria : stringCriteria) {
			builder.append(criteria).append("\n");
		}
		// With no conditions the result is the empty string.
		return builder.toString().trim();
	}
}
