/*
 * Resolves the views-metadata holder for a database and the current user through a chain of stores
 * before building it. It tries a per-thread attribute first, then the in-process LRU store keyed
 * by database id and user ZUID (or PUBLIC). Next comes the secondary store, keyed by database id
 * alone, and last ViewsMetaDataProcessor.loadData. A hit lower in the chain is written back to
 * each enabled store above it. dropViewsMetaAndRefresh evicts the same two store entries that the
 * lookup reads.
 */
package com.zoho.nlp.viewsmetadata;

import com.zoho.nlp.cache.NLPDMCache;
import com.zoho.nlp.cache.NLPDMLRUCache;
import com.zoho.nlp.cache.NLPDMLRUCacheHandler;
import com.zoho.nlp.cache.NLPDMSecondaryCache;
import com.zoho.nlp.conversation.skills.ExtractReportsInfoAPIInterface;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.stats.StringStats;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.util.NLPUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ViewsMetaDataModelAPI {

	private static final Logger LOGGER = Logger.getLogger(ViewsMetaDataModelAPI.class.getName());

	/**
	 * Prefix for the per-thread attribute name only; the LRU and secondary stores use keys without
	 * it.
	 */
	private static final String NLPVIEWSMETAKEY = "NLPVIEWSMETAKEY";

	/**
	 * Returns null when no store has the holder and loadData also returns null.
	 */
	public static ViewsMetaDataHolder getViewsMetaDatabase(DBDetails dbDetails) {
		String viewsMetaKey = NLPVIEWSMETAKEY + dbDetails.getDbId() + "_"
				+ (DataModelUtil.getUserZUID() != null ? DataModelUtil.getUserZUID() : "PUBLIC");
		// A per-thread hit returns at once, before any tracing, statistics or modification check.
		Object cachedViewsMetaHolder = NLPThreadLocal.getAttribute(viewsMetaKey);
		ViewsMetaDataHolder viewsMetaHolder = null;
		if (cachedViewsMetaHolder != null && cachedViewsMetaHolder instanceof ViewsMetaDataHolder) {
			viewsMetaHolder = (ViewsMetaDataHolder) cachedViewsMetaHolder;
			return viewsMetaHolder;
		}

		NLPDMCache razSecondaryCache = new NLPDMSecondaryCache();

		ExtractReportsInfoAPIInterface extractReportsInfoAPIInterface = NLPUtil.getProcessorInstance();
		Boolean isDefaultLRUEnabled = DataModelUtil.isPrimaryLRUStorageEnabled();
		Boolean isRedisStorageEnabled = DataModelUtil.isSecondaryStorageEnabled();

		long startTime = System.currentTimeMillis();
		NLPTracer.startMethodAction("ViewsDataModelAPI.getViewsMetaDatabase", new StringTrace(""), Boolean.TRUE);

		// Records where the holder came from, for the log and the DATA_FETCH_TYPE statistic. It
		// stays SERVICE when nothing is found, and stays LRU or REDIS if a stale holder is dropped
		// and the reload returns null.
		String viewsMetaFetchMode = "SERVICE";
		if (viewsMetaHolder == null && isDefaultLRUEnabled) {
			viewsMetaHolder = NLPDMLRUCacheHandler.defaultLRUStorage
					.getViewsMetaDatabase(dbDetails.getDbId() + "_" + (DataModelUtil.getUserZUID() != null
							? DataModelUtil.getUserZUID() : "PUBLIC"));
			if (viewsMetaHolder != null) {
				viewsMetaFetchMode = "LRU";
			}
		}

		if (viewsMetaHolder == null) {
			// This store is keyed by database id only, so one copy serves every user of that
			// database, unlike the LRU key.
			if (isRedisStorageEnabled && razSecondaryCache != null) {
				viewsMetaHolder = razSecondaryCache.getViewsMetaDatabase(dbDetails.getDbId());
				if (viewsMetaHolder != null) {
					viewsMetaFetchMode = "REDIS";
				}
			}
			// A secondary hit is copied into the LRU store so that later requests from this user
			// stop there.
			if (viewsMetaHolder != null && isDefaultLRUEnabled) {
				storeViewsMetaDatabase(NLPDMLRUCacheHandler.defaultLRUStorage, viewsMetaHolder, dbDetails.getDbId() + "_"
						+ (DataModelUtil.getUserZUID() != null ? DataModelUtil.getUserZUID() : "PUBLIC"));
			}
		}

		// Drop the cached copies if the views meta was modified since it was first accessed.
		if (viewsMetaHolder != null && (extractReportsInfoAPIInterface.isDBViewsMetaModified(
				NLPThreadLocal.getAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT"),
				NLPDMLRUCacheHandler.defaultLRUStorage
						.getFirstViewsMetaAccessForDbID(dbDetails.getDbId() + "_" + (DataModelUtil.getUserZUID() != null ? DataModelUtil.getUserZUID() : "PUBLIC")),
				(Long) dbDetails.getDbId())
				|| extractReportsInfoAPIInterface.isDBViewsMetaModified(
						NLPThreadLocal.getAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT"),
						NLPDMLRUCacheHandler.defaultLRUStorage.getFirstViewsMetaAccessForDbID(
								dbDetails.getDbId() + "_" + (DataModelUtil.getUserZUID() != null ? DataModelUtil.getUserZUID() : "PUBLIC"), dbDetails.getClusterIds()),
						(Long) dbDetails.getDbId()))) {
			// The holder counts as stale if isDBViewsMetaModified reports a change since the first
			// recorded access for this key. That is checked once with the database-level access
			// time and once with the access time for the database's cluster ids. Either result
			// evicts the holder from both enabled stores and forces the reload below.
			if (isDefaultLRUEnabled) {
				dropViewsMetaHolder(NLPDMLRUCacheHandler.defaultLRUStorage,
						dbDetails.getDbId() + "_" + (DataModelUtil.getUserZUID() != null ? DataModelUtil.getUserZUID() : "PUBLIC"));
			}
			if (isRedisStorageEnabled && razSecondaryCache != null) {
				dropViewsMetaHolder(razSecondaryCache, dbDetails.getDbId());
			}
			viewsMetaHolder = null;
		}

		// Reached on a full miss or after a stale holder was dropped; a loaded holder is written
		// to each enabled store under that store's own key shape.
		if (viewsMetaHolder == null) {
			ViewsMetaDataProcessor viewsMetaDataProcessor = NLPUtil.getViewsMetaDataProcessorInstance(dbDetails);
			viewsMetaHolder = viewsMetaDataProcessor.loadData(dbDetails);
			if (viewsMetaHolder != null) {
				viewsMetaFetchMode = "SERVICE";
				if (isDefaultLRUEnabled) {
					storeViewsMetaDatabase(NLPDMLRUCacheHandler.defaultLRUStorage, viewsMetaHolder, dbDetails.getDbId() + "_"
							+ (DataModelUtil.getUserZUID() != null ? DataModelUtil.getUserZUID() : "PUBLIC"));
				}
				if (isRedisStorageEnabled && razSecondaryCache != null) {
					storeViewsMetaDatabase(razSecondaryCache, viewsMetaHolder, dbDetails.getDbId());
				}
			}
		}
		
		// Stored even when null. A null fails the instanceof test above, so the next call in this
		// thread repeats the full lookup.
		NLPThreadLocal.setAttribute(viewsMetaKey, viewsMetaHolder);

		long endTime = System.currentTimeMillis();
		// The detailed trace and INFO log are written only when a holder exists. Trie node, leaf
		// and memory figures, and the DATA_TRIE_SIZE statistic, are added only when the model has
		// a tree.
		if (viewsMetaHolder != null) {
			StringBuilder messageBuilder = new StringBuilder();	
			messageBuilder.append("DBID=").append(dbDetails.getDbId().toString());
			if (dbDetails.getClusterIds() != null && dbDetails.getClusterIds().length > 0) {
				messageBuilder.append("Clusters Count=").append(dbDetails.getClusterIds().length);
			}
			messageBuilder.append("Total memory (LRU Data cache)").append(NLPDMLRUCache.getapproxMemConsumedBySViewsMeta()).append(" ");
			messageBuilder.append("Data Fetch Type=").append(viewsMetaFetchMode);
			ViewsMetaDataMatchFinderModel viewsMetaDataMatchFinderModel = viewsMetaHolder.getViewsMetaDataMatchFinderModel();
			if (viewsMetaDataMatchFinderModel != null && viewsMetaDataMatchFinderModel.getTree() != null) {

				Long totalBytes = viewsMetaDataMatchFinderModel.getTree().getApproxMemBytes();
				String memInString = DataModelUtil.getMemInString(totalBytes);

				messageBuilder.append("total Trie nodes=").append(viewsMetaDataMatchFinderModel.getTree().getTotalNodes()).append(" ");
				messageBuilder.append("total Trie leaves=").append(viewsMetaDataMatchFinderModel.getTree().getTotalLeaves()).append(" ");
				messageBuilder.append("Trie mem=").append(memInString).append(" ");
				
				NLPTracer.updateStats("DATA_TRIE_SIZE", new LongStats(totalBytes));
			}
			messageBuilder.append("Total Memory=").append(DataModelUtil.getMemInString(viewsMetaHolder.getApproxMem())).append(" ");
			messageBuilder.append("Total Time Taken=").append(endTime - startTime);
			
			NLPTracer.timeMethodAction("ViewsMetaDataModelAPI.getViewsMetaDatabase",
					new StringTrace(messageBuilder.toString()), startTime, endTime, TimeNotation.MILLI_SECOND);

			LOGGER.log(Level.INFO, messageBuilder.toString());
		}

		// Recorded on every path that gets past the per-thread check, including a null result.
		NLPTracer.updateStats("DATA_FETCH_TYPE", new StringStats(viewsMetaFetchMode));

		NLPTracer.endMethodAction("ViewsMetaDataModelAPI.getViewsMetaDatabase", new StringTrace(""),
				startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);
		LOGGER.log(Level.INFO, "Module Time taken for fetching ViewsMetaHolder: {0} ms, Data Fetch Type: {1}",
				new Object[] { (endTime - startTime), viewsMetaFetchMode });

		return viewsMetaHolder;
	}

	private static void dropViewsMetaHolder(NLPDMCache viewsMetaDataImpl, Object dbId) {
		(viewsMetaDataImpl).dropViewsMeta(dbId);
	}

	private static void storeViewsMetaDatabase(NLPDMCache viewsMetaDataImpl, ViewsMetaDataHolder viewsMetaHolder,
			Object dbId) {
		(viewsMetaDataImpl).storeViewsMetaDatabase(viewsMetaHolder, dbId);
	}

	/**
	 * Evicts this database's holder from the LRU store (user-scoped key) and from the secondary
	 * store (database-id key), each only if that store is enabled. It does not reload the holder
	 * or clear a per-thread copy already set in this thread.
	 */
	public static void dropViewsMetaAndRefresh(DBDetails dbDetails) {
		Boolean isDefaultLRUEnabled = DataModelUtil.isPrimaryLRUStorageEnabled();
		Boolean isRedisStorageEnabled = DataModelUtil.isSecondaryStorageEnabled();

		NLPDMCache razSecondaryCache = new NLPDMSecondaryCache();
		if (isDefaultLRUEnabled) {
			dropViewsMetaHolder(NLPDMLRUCacheHandler.defaultLRUStorage,
					dbDetails.getDbId() + "_" + (DataModelUtil.getUserZUID() != null ? DataModelUtil.getUserZUID() : "PUBLIC"));
		}
		if (isRedisStorageEnabled && razSecondaryCache != null) {
			dropViewsMetaHolder(razSecondaryCache, dbDetails.getDbId());
		}
	}

}
