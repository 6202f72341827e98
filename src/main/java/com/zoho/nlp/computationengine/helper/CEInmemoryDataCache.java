/*
 * Holds three per-instance in-memory lookups: a table name for each Meta, query data keyed by
 * query string, and computation results keyed by ComputationParams. Callers register an entry,
 * then check it with hasTable or isResultComputed and read it back. All lookups depend on the
 * equals and hashCode of the key types.
 */
package com.zoho.nlp.computationengine.helper;

import com.zoho.nlp.computationengine.ComputationResult;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryData;
import com.zoho.nlp.computationengine.params.ComputationParams;

import java.util.HashMap;
import java.util.Map;

public class CEInmemoryDataCache {

	/**
	 * A second put with an equal Meta replaces the earlier table name, so each distinct Meta maps
	 * to at most one table.
	 */
	private final Map<Meta, String> metaTableMap = new HashMap<>();
	private final Map<String, QueryData> ceInmemoryQueryCacheMap = new HashMap<>();

	private final Map<ComputationParams, ComputationResult> computationResultCacheMap = new HashMap<>();

	public void addDataInMetaTableMap(Meta meta, String tableName) {
		metaTableMap.put(meta, tableName);
	}

	/**
	 * Returns null when no table has been registered for this meta.
	 */
	public String getTableName(Meta meta) {
		String tableName = null;
		if (metaTableMap.containsKey(meta)) {
			tableName = metaTableMap.get(meta);
		}
		return tableName;
	}

	public boolean hasTable(Meta meta) {
		boolean hasTable = false;
		hasTable = metaTableMap.containsKey(meta);
		return hasTable;
	}

	/**
	 * Returns the field itself, so changes a caller makes to this map change the cache.
	 */
	public Map<Meta, String> getMetaTableMap() {
		return metaTableMap;
	}

	// Query data caching is currently disabled
	public void cacheQueryData(String query,QueryData queryData){
	}

	public QueryData getQueryData(String query) {
		QueryData queryData = null;
		if (ceInmemoryQueryCacheMap.containsKey(query)) {
			queryData = ceInmemoryQueryCacheMap.get(query);
		}
		return queryData;
	}

	public boolean hasQueryData(String query) {
		boolean hasQueryData = false;
		hasQueryData = ceInmemoryQueryCacheMap.containsKey(query);
		return hasQueryData;
	}

	public void cacheComputedResult(ComputationParams computationParams, ComputationResult result) {
		computationResultCacheMap.put(computationParams, result);
	}

	public boolean isResultComputed(ComputationParams computationParams) {
		boolean isResultComputed = false;
		if (computationResultCacheMap.containsKey(computationParams)) {
			isResultComputed = true;
		}
		return isResultComputed;
	}

	/**
	 * Returns null both when nothing was cached for these params and when null itself was cached;
	 * isResultComputed tells the two apart.
	 */
	public ComputationResult getComputedResult(ComputationParams computationParams) {
		ComputationResult result = null;
		if (isResultComputed(computationParams)) {
			result = computationResultCacheMap.get(computationParams);
		}

		return result;
	}
}
