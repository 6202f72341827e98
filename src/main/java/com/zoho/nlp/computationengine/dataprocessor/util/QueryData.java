package com.zoho.nlp.computationengine.dataprocessor.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Result rows in the order the query returned them.
 */
public class QueryData {

    private final List<QueryRowData> rowDataList = new ArrayList<>();

    public void addRowData(QueryRowData rowData) {
        rowDataList.add(rowData);
    }

    /**
     * A new array on each call.
     */
    public QueryRowData[] getSQLRowData() {
        return rowDataList.toArray(new QueryRowData[rowDataList.size()]);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (QueryRowData rowData : rowDataList) {
            builder.append(rowData).append('\n');
        }
        return builder.toString();
    }
}
