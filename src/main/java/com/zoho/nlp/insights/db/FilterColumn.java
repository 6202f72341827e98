package com.zoho.nlp.insights.db;

import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.dataholder.InsightColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * A condition on an insight column, read through the given SQL functions: equal to one of the
 * values, not null, or at least the value.
 */
public class FilterColumn<T> extends QueryColumn {

	private final FilterType filterType;
	private final List<T> filterData = new ArrayList<>();

	public FilterColumn(InsightColumn insightCol, FilterType filterType, QueryFunction sqlFunction) {
		super(insightCol, sqlFunction);
		this.filterType = filterType;
	}

	public FilterColumn(InsightColumn insightCol, FilterType filterType, QueryFunction[] sqlFunctions) {
		super(insightCol, sqlFunctions);
		this.filterType = filterType;
	}

	public FilterType getFilterType() {
		return filterType;
	}

	public void addFilterData(T data) {
		filterData.add(data);
	}

	public List<T> getFilterData() {
		return filterData;
	}

}
