/*
 * Works like the in-memory store, backed by a remote string cache. Each getter asks NLPDMCacheUtil
 * for a key pair (hash key and member), reads the string and turns it back into an object. Each
 * store turns the object into a string and writes it under the same pair. Every drop goes through
 * dropCachedInfo, which removes the whole hash key. The only field is the converter; the host
 * cache is looked up again on every call, so a cache set later is picked up.
 */
package com.zoho.nlp.cache;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datamodel.data.ColumnDataHolder;
import com.zoho.nlp.datamodel.meta.NLPCluster;
import com.zoho.nlp.datamodel.meta.NLPDataBase;
import com.zoho.nlp.querysuggestion.SuggestedQueryWrapper;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.viewsmetadata.ViewsMetaDataHolder;

/**
 * Keeps the data model objects in the host's shared cache (NLPUtil.getNLPCache), serialized by
 * NLPDMCacheUtil under the keys it builds. Without a host cache every read misses and every write
 * is skipped.
 */
public class NLPDMSecondaryCache implements NLPDMCache {

	/**
	 * Converts the meta and the suggested queries; column data and views meta use the static
	 * Base64 methods of NLPDMCacheUtil instead.
	 */
	private final NLPDMCacheUtil cacheUtil = new NLPDMCacheUtil();

	/**
	 * The pair's first element is the hash key and the second is the member inside it.
	 */
	private String getCachedInfo(Object dbID, Pair<String, String> keyPair) {
		NLPCache nlpCache = NLPUtil.getNLPCache();
		if (nlpCache == null) {
			return null;
		}
		return nlpCache.getCachedInfo(dbID, keyPair.getFirst(), keyPair.getSecond());
	}

	private Boolean cacheInfo(Object dbID, Pair<String, String> keyPair, String value) {
		NLPCache nlpCache = NLPUtil.getNLPCache();
		// A null serialized value is not written and gives FALSE, the same as having no host
		// cache.
		if (nlpCache == null || value == null) {
			return Boolean.FALSE;
		}
		return nlpCache.cacheInfo(dbID, keyPair.getFirst(), keyPair.getSecond(), value);
	}

	private void dropCachedInfo(Object dbID, Pair<String, String> keyPair) {
		NLPCache nlpCache = NLPUtil.getNLPCache();
		if (nlpCache != null) {
			// Only the hash key is passed, so every member stored under it is removed, not just
			// the pair's second element.
			nlpCache.dropCachedInfo(dbID, keyPair.getFirst());
		}
	}

	@Override
	public NLPDataBase getNLPDataBase(Object dbID) {
		String cachedInfo = getCachedInfo(dbID, NLPDMCacheUtil.getMetaSecondaryCacheKey(dbID));
		return cachedInfo != null ? cacheUtil.getCachedNLPDataBase(cachedInfo) : null;
	}

	@Override
	public NLPCluster getNLPCluster(Object dbID, Long clusterID) {
		// The cluster key is built from a one-element array by the same builder that handles
		// several clusters.
		String cachedInfo = getCachedInfo(dbID, NLPDMCacheUtil.getMetaSecondaryCacheKey(dbID, new Long[] { clusterID }));
		return cachedInfo != null ? cacheUtil.getCachedNLPCluster(cachedInfo) : null;
	}

	@Override
	public void storeNLPDataBase(NLPDataBase nlpDataBase, Object dbID) {
		cacheInfo(dbID, NLPDMCacheUtil.getMetaSecondaryCacheKey(dbID), cacheUtil.nlpDataBaseToString(nlpDataBase));
	}

	/**
	 * The database, its clusters and its suggested queries share one key, so all go together.
	 */
	@Override
	public void drop(Object dbID) {
		dropCachedInfo(dbID, NLPDMCacheUtil.getMetaSecondaryCacheKey(dbID));
	}

	@Override
	public SuggestedQueryWrapper getGeneratedQueries(Object dbID, Long[] clusterIdsArr, Boolean isAllViewAccessible) {
		String cachedInfo = getCachedInfo(dbID, NLPDMCacheUtil.getSuggestedQueriesSecondaryCacheKey(dbID, clusterIdsArr, isAllViewAccessible));
		return cachedInfo != null ? cacheUtil.getCachedSuggestedQueryWrapper(cachedInfo) : null;
	}

	@Override
	public Boolean storeGeneratedQueries(SuggestedQueryWrapper generatedQueries, Object dbID, Long[] clusterIdsArr, Boolean isAllViewAccessible) {
		// Returns the host cache's answer, or FALSE when the write was skipped.
		return cacheInfo(dbID, NLPDMCacheUtil.getSuggestedQueriesSecondaryCacheKey(dbID, clusterIdsArr, isAllViewAccessible),
				cacheUtil.suggesedQueryWrapperToString(generatedQueries));
	}

	@Override
	public ColumnDataHolder getColumnDataHolder(Object dbID) {
		String cachedInfo = getCachedInfo(dbID, NLPDMCacheUtil.getRAZEnumDataSecondaryCacheKey(dbID));
		// A value that deserializes to some other type is treated as a miss and gives null.
		Object obj = cachedInfo != null ? NLPDMCacheUtil.base64StringToObject(cachedInfo) : null;
		return obj instanceof ColumnDataHolder ? (ColumnDataHolder) obj : null;
	}

	@Override
	public void setColumnDataHolder(ColumnDataHolder columnDataHolder, Object dbID) {
		// The result of cacheInfo is discarded, so a failed or skipped write goes unnoticed here.
		cacheInfo(dbID, NLPDMCacheUtil.getRAZEnumDataSecondaryCacheKey(dbID), NLPDMCacheUtil.objectToBase64String(columnDataHolder));
	}

	/**
	 * Stored under the database like the holder it is read back as.
	 */
	@Override
	public void setColumnDataHolder(ColumnDataHolder columnDataHolder, Object dbID, Long[] clusterIdsArr) {
		// The clusters are ignored; the holder always goes under the database key that
		// getColumnDataHolder reads.
		setColumnDataHolder(columnDataHolder, dbID);
	}

	@Override
	public void dropData(Object dbID) {
		dropCachedInfo(dbID, NLPDMCacheUtil.getRAZEnumDataSecondaryCacheKey(dbID));
	}

	@Override
	public void dropIndividualData(Object dbID, Long[] clusterIdsArr) {
		// The clusters are ignored here too, so the whole database's column data entry is removed.
		dropData(dbID);
	}

	@Override
	public ViewsMetaDataHolder getViewsMetaDatabase(Object dbID) {
		String cachedInfo = getCachedInfo(dbID, NLPDMCacheUtil.getViewsMetaSecondaryCacheKey(dbID));
		Object obj = cachedInfo != null ? NLPDMCacheUtil.base64StringToObject(cachedInfo) : null;
		return obj instanceof ViewsMetaDataHolder ? (ViewsMetaDataHolder) obj : null;
	}

	@Override
	public void storeViewsMetaDatabase(ViewsMetaDataHolder viewsMetaHolder, Object dbID) {
		cacheInfo(dbID, NLPDMCacheUtil.getViewsMetaSecondaryCacheKey(dbID), NLPDMCacheUtil.objectToBase64String(viewsMetaHolder));
	}

	@Override
	public void dropViewsMeta(Object dbID) {
		dropCachedInfo(dbID, NLPDMCacheUtil.getViewsMetaSecondaryCacheKey(dbID));
	}
}
