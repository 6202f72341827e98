/*
 * Caches one database's data-model lookups: column details by ID, tables per cluster, relation
 * nodes, default columns, date columns and OpenNLP dictionaries for dimensions, measures and
 * tables. The first constructor derives every structure from DMTable objects through
 * NLPConsumableDataGeneratorAlternate, and the second takes them prebuilt. Getters hand out the
 * cached maps themselves, except the two column-details accessors, which return clone() copies.
 * createdTime is stamped when the object is built, can be overwritten, and is read back through
 * getCreateTime.
 */
package com.zoho.nlp.raz.datamodelprocessor;

import com.zoho.nlp.datamodel.meta.ColumnDetails;
import com.zoho.nlp.datamodel.meta.DMTable;
import com.zoho.nlp.datamodel.meta.RelNode;
import com.zoho.nlp.datamodel.meta.TableDefaultColumns;
import com.zoho.nlp.datamodel.meta.TableDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import opennlp.tools.dictionary.Dictionary;
import opennlp.tools.namefind.DictionaryNameFinder;

import org.json.JSONException;

/**
 * Data Model Processor caches the data model information for effective retrieval
 *
 */
@Deprecated
public class DataModelProcessor {
	private final Long dbId;
	
	/**
	 * Two-level map keyed by two strings, holding lists of column IDs.
	 */
	private final HashMap<String, HashMap<String, ArrayList<Long>>> tableNameColumnNameColumnIDMap;
	private final HashMap<Long, ColumnDetails> columnDetailsColumnIDMap;
	private final HashMap<Long, TableDefaultColumns> tableIDDefaultColumnsMap;
	private final HashMap<Long, List<Long>> clusterIDTableIDListMap;
	private final HashMap<Long, RelNode> tableIDRelNodeMap;
	private final HashMap<Long, TableDetails> tableIDTableDetailsMap;
	private final HashMap<Long, List<ColumnDetails>> tableIDColumnDetailsMap;
	
	private final ColumnDetails[] dateColumns;
	private final Dictionary dimensionDictionary;
	private final Dictionary measureDictionary;
	private final Dictionary tableDictionary;
	/**
	 * Not final: it is built from tableDictionary on the first getTableNameFinder call.
	 */
	private DictionaryNameFinder tableNameFinder;
	
	/**
	 * Defaults to construction time in epoch milliseconds; setCreatedTime can replace it.
	 */
	private Long createdTime = System.currentTimeMillis();

	/**
	 * Constructs a DataModelProcessor from a given DMTable input
	 * @param dbId
	 * @param tables
	 * @throws JSONException 
	 */
	public DataModelProcessor(Long dbId, DMTable[] tables) throws JSONException {
		this.dbId = dbId;

		// The generator computes every structure once, and this constructor only copies its
		// results into the final fields.
		NLPConsumableDataGeneratorAlternate dataGenerator = new NLPConsumableDataGeneratorAlternate(tables);

		tableNameColumnNameColumnIDMap = dataGenerator.getTableNameColumnNameColumnIDMap();
		columnDetailsColumnIDMap = dataGenerator.getColumnDetailsColumnIDMap();
		dateColumns = dataGenerator.getDateColumns();
		dimensionDictionary = dataGenerator.getDimensionDictionary();
		measureDictionary = dataGenerator.getMeasureDictionary();
		tableDictionary = dataGenerator.getTableDictionary();
		tableIDDefaultColumnsMap = dataGenerator.getTableIDDefaultColumnsMap();

		clusterIDTableIDListMap = dataGenerator.getClusterIDTableIDListMap();

		tableIDRelNodeMap = dataGenerator.getTableIDRelNodeMap();

		tableIDTableDetailsMap = dataGenerator.getTableIDTableDetailsMap();
		tableIDColumnDetailsMap = dataGenerator.getTableIDColumnDetailsMap();
	}

	/**
	 * Constructs a DataModelProcessor with the given inputs
	 * @param dbId
	 * @param tableNameColumnNameColumnIDMap
	 * @param columnDetailsColumnIDMap
	 * @param tableIDTableDetailsMap
	 * @param columnIdUserSynonymMap
	 * @param tableIDDefaultColumnsMap
	 * @param tableNameTableDetailsMap
	 * @param tableIDColumnDetailsMap
	 * @param clusterIDTableIDListMap
	 * @param tableIDRelNodeMap
	 * @param dateColumns
	 * @param dimensionDictionary
	 * @param measureDictionary
	 * @param tableDictionary
	 */
	public DataModelProcessor(Long dbId, HashMap<String, HashMap<String, ArrayList<Long>>> tableNameColumnNameColumnIDMap, HashMap<Long, ColumnDetails> columnDetailsColumnIDMap,
			HashMap<Long, TableDetails> tableIDTableDetailsMap, HashMap<Long, String[]> columnIdUserSynonymMap, HashMap<Long, TableDefaultColumns> tableIDDefaultColumnsMap,
			HashMap<String, TableDetails> tableNameTableDetailsMap, HashMap<Long, List<ColumnDetails>> tableIDColumnDetailsMap, HashMap<Long, List<Long>> clusterIDTableIDListMap,
			HashMap<Long, RelNode> tableIDRelNodeMap, ColumnDetails[] dateColumns, Dictionary dimensionDictionary, Dictionary measureDictionary, Dictionary tableDictionary) {
		// Stores the given maps by reference, so later changes the caller makes to them show
		// through this object's getters.
		this.dbId = dbId;

		this.tableNameColumnNameColumnIDMap = tableNameColumnNameColumnIDMap;
		this.columnDetailsColumnIDMap = columnDetailsColumnIDMap;
		this.dateColumns = dateColumns;
		this.dimensionDictionary = dimensionDictionary;
		this.measureDictionary = measureDictionary;
		this.tableDictionary = tableDictionary;
		this.tableIDDefaultColumnsMap = tableIDDefaultColumnsMap;

		this.clusterIDTableIDListMap = clusterIDTableIDListMap;

		this.tableIDRelNodeMap = tableIDRelNodeMap;

		this.tableIDTableDetailsMap = tableIDTableDetailsMap;
		this.tableIDColumnDetailsMap = tableIDColumnDetailsMap;
	}

	public Long getDbId() {
		return dbId;
	}
	
	public void setCreatedTime(Long time) {
		createdTime = time;
	}
	
	public Long getCreateTime() {
		return createdTime;
	}

	public Dictionary getDimensionDictionary() {
		return dimensionDictionary;
	}

	public Dictionary getMeasureDictionary() {
		return measureDictionary;
	}

	public Dictionary getTableDictionary() {
		return tableDictionary;
	}

	public DictionaryNameFinder getTableNameFinder() {
		// Created once and reused afterwards; the string "table" is the type label given to every
		// span this finder reports.
		if (tableNameFinder == null) {
			tableNameFinder = new DictionaryNameFinder(tableDictionary, "table");
		}

		return tableNameFinder;
	}

	public ColumnDetails[] getDateColumns() {
		return dateColumns;
	}

	/**
	 * Builds a new map with each value replaced by its clone(), so callers can change the returned
	 * entries without touching the cache.
	 */
	public Map<Long, ColumnDetails> getColumnDetailsColIDMap() throws JSONException {
		Map<Long, ColumnDetails> clonedMap = new HashMap<>();

		for (Long id : columnDetailsColumnIDMap.keySet()) {
			clonedMap.put(id, columnDetailsColumnIDMap.get(id).clone());
		}
		return clonedMap;
	}
	
	public ColumnDetails getColumnDetails(Long colID) {
		// Returns a clone for a known ID and null for an unknown one.
		if(columnDetailsColumnIDMap.containsKey(colID)){
			return columnDetailsColumnIDMap.get(colID).clone();
		}
		return null;
	}

	/**
	 * Returns the cached map itself, typed as Map, so changes made by callers alter this
	 * processor's state.
	 */
	public Map<Long, List<Long>> getClusterIDTableIDListMap() {
		return clusterIDTableIDListMap;
	}

	public HashMap<Long, RelNode> getTableIDRelNodeMap() {
		return tableIDRelNodeMap;
	}

	public HashMap<String, HashMap<String, ArrayList<Long>>> getTableNameColumnNameColumnIDMap() {
		return tableNameColumnNameColumnIDMap;
	}

	public HashMap<Long, TableDetails> getTableIDTableDetailsMap() {
		return tableIDTableDetailsMap;
	}

	public HashMap<Long, TableDefaultColumns> getTableIDDefaultColumnsMap() {
		return tableIDDefaultColumnsMap;
	}

	/**
	 * Returns the cached list itself, or null when the table ID has no entry.
	 */
	public List<ColumnDetails> getColumnDetailsForTable(Long tableID) {
		return tableIDColumnDetailsMap.get(tableID);
	}
}
