/*
 * Holds one query result row as cells keyed by the DB alias column name of each cell's query
 * column. Adding a cell whose alias is already present replaces the earlier cell. The array and
 * string views follow HashMap iteration order, not insertion order.
 */
package com.zoho.nlp.insights.db;

import com.zoho.nlp.insights.dataholder.CellInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class QueryRowData {
	private Map<String, CellInfo> cellDataMap = new HashMap<>();
	private static final Logger LOGGER = java.util.logging.Logger.getLogger(QueryRowData.class.getName());

	public QueryRowData() {

	}

	public void addData(CellInfo cellData) {
		cellDataMap.put(cellData.getQueryColumn().getDBAliasColName(), cellData);
	}

	public CellInfo getData(String aliasColName) {
		// Lookup is by DB alias.
		return cellDataMap.get(aliasColName);
	}

	/**
	 * Returns the live map, so changes made by a caller alter this row.
	 */
	public Map<String, CellInfo> getCellInfoMap() {
		return cellDataMap;
	}
	
	public CellInfo[] getCellInfoArr() {
		Collection<CellInfo> values = cellDataMap.values();
		return values.toArray(new CellInfo[values.size()]);
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder("");

		// Any failure while formatting, such as a null cell value, is logged, and the text built
		// up to that point is returned.
		try {
			for (Iterator iterator = cellDataMap.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, CellInfo> entry = (Map.Entry<String, CellInfo>) iterator.next();
				String key = entry.getKey();
				CellInfo value = entry.getValue();

				stringBuilder.append("Key: " + key + " Value: " + value.toString());
				stringBuilder.append("\n");
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured", e);
		}

		return stringBuilder.toString();
	}
}
