package com.zoho.nlp.translation.plugin.reports;

import com.zoho.nlp.translation.plugin.PluginFilter;

/**
 * A report filter made from a translated criteria: the column function it applies to (null for
 * the column itself), the filter type ("individualvalues", "range", ...), the value text and
 * whether matching rows are included.
 */
public class ReportsFilter implements PluginFilter {

	private final String function;
	private final String filterType;
	private final String value;
	private final Boolean include;

	public ReportsFilter(String function, String filterType, String value, Boolean include) {
		this.function = function;
		this.filterType = filterType;
		this.value = value;
		this.include = include;
	}

	public String getFunction() {
		return function;
	}

	public String getFilterType() {
		return filterType;
	}

	public String getValue() {
		return value;
	}

	public Boolean isInclude() {
		return include;
	}

	@Override
	public String toString() {
		return (Boolean.FALSE.equals(include) ? "exclude " : "include ") + filterType + (function == null ? "" : " of " + function) + ": " + value;
	}
}
