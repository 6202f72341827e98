/*
 * Pairs a list of filters with a column token. Both are set once in the constructor and only read
 * afterwards, and the list is kept as passed, not copied.
 */
package com.zoho.nlp.conversation.skills.action;

import com.zoho.nlp.dataholder.core.QDFilter;

import java.util.List;

public class FilteredEntitiesInformation {
	
	private List<QDFilter> filters;
	private String columnToken;
	
	public FilteredEntitiesInformation(List<QDFilter> filters, String columnToken) {
		this.filters = filters;
		this.columnToken = columnToken;
	}

	public List<QDFilter> getFilters() {
		return filters;
	}

	public String getColumnToken() {
		return columnToken;
	}
}
