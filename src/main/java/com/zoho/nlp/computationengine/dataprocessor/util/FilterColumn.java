package com.zoho.nlp.computationengine.dataprocessor.util;

import com.zoho.nlp.computationengine.data.ComputationColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * A where or having condition: the column under the given SQL functions compared with the filter
 * values. Each value takes one parameter placeholder in the SQL.
 */
public class FilterColumn<T> extends QueryColumn {

    private final FilterType filterType;
    private final List<T> filterData = new ArrayList<>();

    public FilterColumn(ComputationColumn computationColumn, FilterType filterType, QueryFunction sqlFunction) {
        super(computationColumn, sqlFunction);
        this.filterType = filterType;
    }

    public FilterColumn(ComputationColumn computationColumn, FilterType filterType, QueryFunction[] sqlFunctions) {
        super(computationColumn, sqlFunctions);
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
