/*
 * Keeps one cluster's ColumnDataSynonyms per column IDHolder; with no adder, entries go in only
 * through the map the getter returns.
 */
package com.zoho.nlp.datamodel.data;

import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The data synonyms of one cluster, per column.
 */
public class ClusterLevelColumnDataSynonymsHolder implements Serializable {

	private final Map<IDHolder, ColumnDataSynonyms> idHolderVSColumnDataSynonyms = new HashMap<>();

	public Map<IDHolder, ColumnDataSynonyms> getIdHolderVSColumnDataSynonyms() {
		return idHolderVSColumnDataSynonyms;
	}
}
