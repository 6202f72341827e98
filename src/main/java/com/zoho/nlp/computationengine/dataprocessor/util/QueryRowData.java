package com.zoho.nlp.computationengine.dataprocessor.util;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One result row, its cells keyed by alias. A second cell with the same alias replaces the first.
 */
public class QueryRowData {

    private final Map<String, CellInfo> cellDataMap = new LinkedHashMap<>();

    public void addData(CellInfo cellData) {
        cellDataMap.put(cellData.getAliasName(), cellData);
    }

    public CellInfo getData(String aliasName) {
        return cellDataMap.get(aliasName);
    }

    public Map<String, CellInfo> getCellInfoMap() {
        return cellDataMap;
    }

    public CellInfo[] getCellInfoArr() {
        Collection<CellInfo> values = cellDataMap.values();
        return values.toArray(new CellInfo[values.size()]);
    }

    @Override
    public String toString() {
        return cellDataMap.values().toString();
    }
}
