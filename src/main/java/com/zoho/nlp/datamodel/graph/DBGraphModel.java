package com.zoho.nlp.datamodel.graph;

import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The tables of a data model as a graph: each table with the tables it is related to, parent or
 * child. Filled cluster by cluster while the data model is sealed.
 */
public class DBGraphModel implements Serializable {

	private final Map<IDHolder, Set<IDHolder>> tableVsRelatedTables = new HashMap<IDHolder, Set<IDHolder>>();

	/**
	 * Adds the cluster's tables as nodes and its relations as edges both ways.
	 */
	public void updateRelMetaData(Set<DBRelMetaData> relMetaData, LinkedHashSet<IDHolder> tableIDs) {
		for (IDHolder tableID : tableIDs) {
			tableVsRelatedTables.computeIfAbsent(tableID, k -> new LinkedHashSet<IDHolder>());
		}
		if (relMetaData != null) {
			for (DBRelMetaData relation : relMetaData) {
				tableVsRelatedTables.computeIfAbsent(relation.getParentTableID(), k -> new LinkedHashSet<IDHolder>()).add(relation.getChildTableID());
				tableVsRelatedTables.computeIfAbsent(relation.getChildTableID(), k -> new LinkedHashSet<IDHolder>()).add(relation.getParentTableID());
			}
		}
	}
}
