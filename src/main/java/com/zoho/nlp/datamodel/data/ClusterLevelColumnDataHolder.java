/*
 * Keeps one cluster's ColumnData per column IDHolder in one map, which addColumnData fills and the
 * getter returns directly.
 */
package com.zoho.nlp.datamodel.data;

import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The column data of one cluster, per column.
 */
public class ClusterLevelColumnDataHolder implements Serializable {

	private final Map<IDHolder, ColumnData> idHolderVSColumnData = new HashMap<>();

	public Map<IDHolder, ColumnData> getIdHolderVSColumnData() {
		return idHolderVSColumnData;
	}

	/**
	 * A repeated IDHolder replaces the earlier ColumnData.
	 */
	public void addColumnData(IDHolder idHolder, ColumnData columnData) {
		idHolderVSColumnData.put(idHolder, columnData);
	}
}
