package com.zoho.nlp.cache;

import com.zoho.nlp.datamodel.DataModelConstants;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.datamodel.data.ColumnDataHolder;
import com.zoho.nlp.datamodel.meta.NLPCluster;
import com.zoho.nlp.datamodel.meta.NLPDataBase;
import com.zoho.nlp.querysuggestion.SuggestedQueryWrapper;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.viewsmetadata.ViewsMetaDataHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The in-memory store of data model objects, least recently used first out. The meta map is keyed
 * "dbID" for a whole database and "dbID_clusterID" for a cluster; column data by "dbID"; views
 * meta by the caller's key (dbID with the user). Each map is bounded by count or by approximate
 * memory (property LRU_MECHANISM_FOR_META, "count" or "memory").
 */
public class NLPDMLRUCache implements NLPDMCache {

	private static final Logger LOGGER = Logger.getLogger(NLPDMLRUCache.class.getName());

	private static final String OWNERORADMIN_KEY = "OWNERORADMIN";

	private static final String PUBLIC_KEY = "PUBLIC";

	/**
	 * Access-ordered: iteration starts at the least recently used entry.
	 */
	private final LinkedHashMap<String, Object> metaMap = new LinkedHashMap<String, Object>(16, 0.75f, true);

	private final HashMap<String, HashMap<String, SuggestedQueryWrapper>> generatedQueryMap = new HashMap<String, HashMap<String, SuggestedQueryWrapper>>();

	private final LinkedHashMap<String, ColumnDataHolder> columnDataMap = new LinkedHashMap<String, ColumnDataHolder>(16, 0.75f, true);

	private final LinkedHashMap<String, ViewsMetaDataHolder> viewsMetaMap = new LinkedHashMap<String, ViewsMetaDataHolder>(16, 0.75f, true);

	/**
	 * When the views meta of a key was stored; compared with the host's modification time.
	 */
	private final HashMap<String, Long> viewsMetaFirstAccessMap = new HashMap<String, Long>();

	private static long approxMemConsumedByMeta = 0;

	private static long approxMemConsumedBySRLData = 0;

	private static long approxMemConsumedByViewsMeta = 0;

	@Override
	public synchronized NLPDataBase getNLPDataBase(Object dbID) {
		Object obj = metaMap.get(dbID.toString());
		if (obj instanceof NLPDataBase) {
			return (NLPDataBase) obj;
		}
		return null;
	}

	@Override
	public synchronized NLPCluster getNLPCluster(Object dbID, Long clusterID) {
		Object obj = metaMap.get(dbID + "_" + clusterID);
		if (obj instanceof NLPCluster) {
			return (NLPCluster) obj;
		}
		return null;
	}

	@Override
	public synchronized void storeNLPDataBase(NLPDataBase nlpDataBase, Object dbID) {
		storeMeta(dbID.toString(), nlpDataBase, nlpDataBase.getApproxMem());
	}

	public synchronized void storeNLPCluster(NLPCluster nlpCluster, Object dbID) {
		storeMeta(dbID + "_" + nlpCluster.getClusterID(), nlpCluster, nlpCluster.getApproxMem());
	}

	private void storeMeta(String key, Object metaObj, long approxMem) {
		Object oldObj = metaMap.remove(key);
		approxMemConsumedByMeta -= getApproxMem(oldObj);
		// An object at or above the threshold is never cached; the entry it replaces leaves with
		// its queries.
		if (approxMem >= getLongProperty(DataModelConstants.APPPROPERTY_THRESHOLD_MEM_FOR_LRU_META, DataModelConstants.DEFAULT_THRESHOLD_MEM_FOR_META)) {
			LOGGER.log(Level.INFO, "Data model {0} is too big for the LRU cache", key);
			removeGeneratedQueries(key);
			return;
		}
		int limit = getIntProperty(DataModelConstants.APPPROPERTY_METADATA_LRU_LIMIT, DataModelConstants.LRU_LIMIT);
		long maxMem = getLongProperty(DataModelConstants.APPPROPERTY_MAX_MEM_FOR_META, DataModelConstants.DEFAULT_MEM_ALLOCATED_FOR_META);
		Boolean byMemory = DataModelConstants.LRU_MECHANISM_MEMORY.equalsIgnoreCase(getProperty(DataModelConstants.APPPROPERTY_LRU_MECHANISM_FOR_META));
		Iterator<Map.Entry<String, Object>> iterator = metaMap.entrySet().iterator();
		while (iterator.hasNext() && (byMemory ? approxMemConsumedByMeta + approxMem >= maxMem : metaMap.size() >= limit)) {
			Map.Entry<String, Object> leastUsed = iterator.next();
			approxMemConsumedByMeta -= getApproxMem(leastUsed.getValue());
			removeGeneratedQueries(leastUsed.getKey());
			iterator.remove();
		}
		metaMap.put(key, metaObj);
		approxMemConsumedByMeta += approxMem;
	}

	private static long getApproxMem(Object metaObj) {
		if (metaObj instanceof NLPDataBase) {
			return ((NLPDataBase) metaObj).getApproxMem();
		} else if (metaObj instanceof NLPCluster) {
			return ((NLPCluster) metaObj).getApproxMem();
		}
		return 0;
	}

	/**
	 * Keys are "dbID" and "dbID_..." so that dbID 12 drops "12" and "12_4" but not "123".
	 */
	@Override
	public synchronized void drop(Object dbID) {
		String dbIDStr = dbID.toString();
		List<String> removeList = new ArrayList<String>();
		for (String key : metaMap.keySet()) {
			if (key.equals(dbIDStr) || key.startsWith(dbIDStr + "_")) {
				removeList.add(key);
			}
		}
		for (String key : removeList) {
			approxMemConsumedByMeta -= getApproxMem(metaMap.remove(key));
		}
		removeGeneratedQueries(dbIDStr);
	}

	/**
	 * Removes the queries stored under the key and under its clusters ("key_...").
	 */
	private void removeGeneratedQueries(String key) {
		generatedQueryMap.keySet().removeIf(queryKey -> queryKey.equals(key) || queryKey.startsWith(key + "_"));
	}

	private static String getMetaKey(Object dbID, Long[] clusterIdsArr) {
		StringBuilder key = new StringBuilder(dbID.toString());
		if (clusterIdsArr != null) {
			for (Long clusterID : clusterIdsArr) {
				key.append("_").append(clusterID);
			}
		}
		return key.toString();
	}

	/**
	 * Owners and admins share one entry; other users get one per user.
	 */
	private static String getUserKey(Boolean isAllViewAccessible) {
		if (isAllViewAccessible != null && isAllViewAccessible) {
			return OWNERORADMIN_KEY;
		}
		Object userZUID = DataModelUtil.getUserZUID();
		return userZUID != null ? userZUID.toString() : PUBLIC_KEY;
	}

	@Override
	public synchronized SuggestedQueryWrapper getGeneratedQueries(Object dbID, Long[] clusterIdsArr, Boolean isAllViewAccessible) {
		HashMap<String, SuggestedQueryWrapper> userVsQueries = generatedQueryMap.get(getMetaKey(dbID, clusterIdsArr));
		if (userVsQueries != null) {
			return userVsQueries.get(getUserKey(isAllViewAccessible));
		}
		return null;
	}

	/**
	 * Queries are kept only while their data model (the database or the clusters) is in the
	 * store, so they leave with it.
	 */
	@Override
	public synchronized Boolean storeGeneratedQueries(SuggestedQueryWrapper generatedQueries, Object dbID, Long[] clusterIdsArr, Boolean isAllViewAccessible) {
		String key = getMetaKey(dbID, clusterIdsArr);
		if (!metaMap.containsKey(key) && !metaMap.containsKey(dbID.toString())) {
			LOGGER.log(Level.WARNING, "Queries not stored as the data model {0} is not in the LRU cache", key);
			return Boolean.FALSE;
		}
		HashMap<String, SuggestedQueryWrapper> userVsQueries = generatedQueryMap.get(key);
		if (userVsQueries == null) {
			userVsQueries = new HashMap<String, SuggestedQueryWrapper>();
			generatedQueryMap.put(key, userVsQueries);
		}
		userVsQueries.put(getUserKey(isAllViewAccessible), generatedQueries);
		return Boolean.TRUE;
	}

	@Override
	public synchronized ColumnDataHolder getColumnDataHolder(Object dbID) {
		return columnDataMap.get(dbID.toString());
	}

	@Override
	public synchronized void setColumnDataHolder(ColumnDataHolder columnDataHolder, Object dbID) {
		setColumnDataHolder(columnDataHolder, dbID, null);
	}

	/**
	 * A holder carries its own clusters, so it is stored under the database whichever clusters it
	 * holds.
	 */
	@Override
	public synchronized void setColumnDataHolder(ColumnDataHolder columnDataHolder, Object dbID, Long[] clusterIdsArr) {
		if (columnDataHolder == null) {
			return;
		}
		String key = dbID.toString();
		long approxMem = columnDataHolder.getApproxMem();
		dropData(dbID);
		if (approxMem >= getLongProperty(DataModelConstants.APPPROPERTY_THRESHOLD_MEM_FOR_LRU_DATA, DataModelConstants.DEFAULT_THRESHOLD_MEM_FOR_DATA)) {
			LOGGER.log(Level.INFO, "Column data of {0} is too big for the LRU cache", key);
			return;
		}
		int limit = getIntProperty(DataModelConstants.APPPROPERTY_ENUMDATA_LRU_LIMIT, DataModelConstants.DEFAULT_ENUMDATAMAP_SIZE_LIMIT);
		long maxMem = getLongProperty(DataModelConstants.APPPROPERTY_MAX_MEM_FOR_LRU_DATA, DataModelConstants.DEFAULT_MEM_ALLOCATED_FOR_SRL_DATA);
		Boolean byMemory = DataModelConstants.LRU_MECHANISM_MEMORY.equalsIgnoreCase(getProperty(DataModelConstants.APPPROPERTY_LRU_MECHANISM_FOR_SRL_DATA));
		Iterator<Map.Entry<String, ColumnDataHolder>> iterator = columnDataMap.entrySet().iterator();
		while (iterator.hasNext() && (byMemory ? approxMemConsumedBySRLData + approxMem >= maxMem : columnDataMap.size() >= limit)) {
			approxMemConsumedBySRLData -= iterator.next().getValue().getApproxMem();
			iterator.remove();
		}
		columnDataMap.put(key, columnDataHolder);
		approxMemConsumedBySRLData += approxMem;
	}

	@Override
	public synchronized void dropData(Object dbID) {
		ColumnDataHolder oldHolder = columnDataMap.remove(dbID.toString());
		if (oldHolder != null) {
			approxMemConsumedBySRLData -= oldHolder.getApproxMem();
		}
	}

	/**
	 * The holder of a database is one object, so dropping some of its clusters drops it whole; the
	 * caller stores the updated holder again.
	 */
	@Override
	public synchronized void dropIndividualData(Object dbID, Long[] clusterIdsArr) {
		dropData(dbID);
	}

	@Override
	public synchronized ViewsMetaDataHolder getViewsMetaDatabase(Object dbID) {
		return viewsMetaMap.get(dbID.toString());
	}

	@Override
	public synchronized void storeViewsMetaDatabase(ViewsMetaDataHolder viewsMetaHolder, Object dbID) {
		String key = dbID.toString();
		dropViewsMeta(dbID);
		int limit = getIntProperty(DataModelConstants.APPPROPERTY_METADATA_LRU_LIMIT, DataModelConstants.LRU_LIMIT);
		Iterator<Map.Entry<String, ViewsMetaDataHolder>> iterator = viewsMetaMap.entrySet().iterator();
		while (iterator.hasNext() && viewsMetaMap.size() >= limit) {
			Map.Entry<String, ViewsMetaDataHolder> leastUsed = iterator.next();
			approxMemConsumedByViewsMeta -= leastUsed.getValue().getApproxMem();
			viewsMetaFirstAccessMap.remove(leastUsed.getKey());
			iterator.remove();
		}
		viewsMetaMap.put(key, viewsMetaHolder);
		viewsMetaFirstAccessMap.put(key, System.currentTimeMillis());
		approxMemConsumedByViewsMeta += viewsMetaHolder.getApproxMem();
	}

	@Override
	public synchronized void dropViewsMeta(Object dbID) {
		String key = dbID.toString();
		ViewsMetaDataHolder oldHolder = viewsMetaMap.remove(key);
		if (oldHolder != null) {
			approxMemConsumedByViewsMeta -= oldHolder.getApproxMem();
		}
		viewsMetaFirstAccessMap.remove(key);
	}

	/**
	 * When the views meta of the key was stored; the current time when it is not stored, so that
	 * only later changes count as modifications.
	 */
	public synchronized Long getFirstViewsMetaAccessForDbID(String key) {
		Long firstAccess = viewsMetaFirstAccessMap.get(key);
		return firstAccess != null ? firstAccess : System.currentTimeMillis();
	}

	/**
	 * Views meta is stored per database and user, so the clusters do not narrow the key.
	 */
	public synchronized Long getFirstViewsMetaAccessForDbID(String key, Long[] clusterIdsArr) {
		return getFirstViewsMetaAccessForDbID(key);
	}

	public static String getapproxMemConsumedByMeta() {
		return DataModelUtil.getMemInString(approxMemConsumedByMeta);
	}

	public static String getapproxMemConsumedBySRLData() {
		return DataModelUtil.getMemInString(approxMemConsumedBySRLData);
	}

	public static String getapproxMemConsumedBySViewsMeta() {
		return DataModelUtil.getMemInString(approxMemConsumedByViewsMeta);
	}

	/**
	 * A missing or unparsable value gives the default.
	 */
	private static long getLongProperty(String propName, long defaultValue) {
		String value = getProperty(propName);
		try {
			if (value != null) {
				return Long.parseLong(value.trim());
			}
		} catch (NumberFormatException e) {
			LOGGER.log(Level.SEVERE, "Invalid value " + value + " for " + propName + ". So, using the default value", e);
		}
		return defaultValue;
	}

	/**
	 * Null when the property is unset or cannot be read.
	 */
	private static String getProperty(String propName) {
		try {
			return NLPUtil.getPropertyValue(propName);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while reading " + propName, e);
		}
		return null;
	}

	private static int getIntProperty(String propName, int defaultValue) {
		return (int) getLongProperty(propName, defaultValue);
	}
}
