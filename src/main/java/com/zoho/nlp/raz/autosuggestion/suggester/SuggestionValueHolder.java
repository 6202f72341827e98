package com.zoho.nlp.raz.autosuggestion.suggester;

import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * The values suggested for one column (criteria values, date functions...), in the order they
 * were added, each once.
 */
public class SuggestionValueHolder {

	private LinkedHashSet<String> values;

	public SuggestionValueHolder() {
		this.values = new LinkedHashSet<>();
	}

	public SuggestionValueHolder(String[] values) {
		this.values = values == null ? new LinkedHashSet<>() : new LinkedHashSet<>(Arrays.asList(values));
	}

	public SuggestionValueHolder(LinkedHashSet<String> values) {
		this.values = values == null ? new LinkedHashSet<>() : new LinkedHashSet<>(values);
	}

	public void addValue(String value) {
		values.add(value);
	}

	public void setValues(LinkedHashSet<String> values) {
		this.values = values;
	}

	/**
	 * Returns the set itself, so a caller's changes show here.
	 */
	public LinkedHashSet<String> getValues() {
		return values;
	}
}
