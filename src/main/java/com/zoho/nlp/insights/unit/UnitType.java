package com.zoho.nlp.insights.unit;

/**
 * The unit a number is shown in. NONE shows the number itself; THOUSANDS_MILLIONS_BILLIONS and
 * AUTO show it in thousands (K), millions (M) or billions (B), whichever its size calls for.
 * getValue is the name that formats and widgets carry.
 */
public enum UnitType {
	NONE, AUTO, THOUSANDS_MILLIONS_BILLIONS;

	public String getValue() {
		return name();
	}
}
