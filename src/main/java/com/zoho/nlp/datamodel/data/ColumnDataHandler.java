/*
 * Returns the column data holder for a database and keeps it in layered caches. It looks first in
 * a thread-local slot, then in the primary LRU storage, then in secondary storage. If nothing is
 * found, or the cached copy is stale, it builds the holder through NLPColumnDataCreator. A holder
 * that covers only some clusters is extended and resealed when a request needs more. Every new or
 * changed holder is written back to each enabled cache, and the timing and memory figures are
 * traced. The refresh methods first drop the database from the caches and then run the same
 * lookup.
 */
package com.zoho.nlp.datamodel.data;

import com.zoho.nlp.cache.NLPDMCache;
import com.zoho.nlp.cache.NLPDMLRUCache;
import com.zoho.nlp.cache.NLPDMLRUCacheHandler;
import com.zoho.nlp.cache.NLPDMSecondaryCache;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.datamodel.SealMode;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchFinderModel;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.stats.StringStats;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.util.NLPUtil;

public class ColumnDataHandler {

	/**
	 * The thread-local key is this prefix plus the database id and the seal mode name. For
	 * example, id 7 in HEAVY_WEIGHT mode gives "NLPENUMDATAKEY7_HEAVY_WEIGHT", so each seal mode
	 * has its own slot.
	 */
	private static final String NLPENUMDATAKEY = "NLPENUMDATAKEY";

	

	public static ColumnDataHolder getColumnDataHolder(DBDetails dbDetails)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		return getColumnData(dbDetails.getDbId(), dbDetails.getClusterIds());
	}

	/**
	 * Lookup order is thread-local, then LRU, then secondary storage, then a fresh build. A null
	 * or empty clusterIDs means the whole database is wanted.
	 */
	private static ColumnDataHolder getColumnData(Object dbID, Long[] clusterIDs)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException {

		SealMode sealMode = NLPUtil.getSealMode();

		String columnDataKey = NLPENUMDATAKEY + dbID + "_" + sealMode.name();

		Object cachedColDataHolder = NLPThreadLocal.getAttribute(columnDataKey);

		ColumnDataHolder columnDataHolder = null;

		Boolean isFetchedFromThreadLocal = false;

		// A holder from the thread-local slot is returned at once only if it covers the entire
		// database. A partial holder is kept so the cluster and seal checks below can still extend
		// it.
		if (cachedColDataHolder != null && cachedColDataHolder instanceof ColumnDataHolder) {
			columnDataHolder = (ColumnDataHolder) cachedColDataHolder;
			if (columnDataHolder.isEntireDBLoaded()) {
				return columnDataHolder;
			}
			// This flag makes a thread-local holder skip the staleness check below, which applies
			// only to holders read from the caches.
			isFetchedFromThreadLocal = true;
		}

		NLPDMCache razSecondaryCache = new NLPDMSecondaryCache();

		NLPDMData nlpDMData = NLPUtil.getNLPDMDataImpl();

		Boolean isDefaultLRUEnabled = DataModelUtil.isPrimaryLRUStorageEnabled();

		Boolean isRedisStorageEnabled = DataModelUtil.isSecondaryStorageEnabled();

		long startTime = System.currentTimeMillis();

		NLPTracer.startMethodAction("Column.getColumnDataHolder", new StringTrace(""), true);

		// Records which layer supplied the holder. It is reported as the DATA_FETCH_TYPE stat near
		// the end.
		String dataFetchMode = "SERVICE";

		if (columnDataHolder == null) {
			if (isDefaultLRUEnabled) {
				columnDataHolder = NLPDMLRUCacheHandler.defaultLRUStorage.getColumnDataHolder(dbID);
				if (columnDataHolder != null) {
					dataFetchMode = "LRU";
				}
			}
		}

		if (columnDataHolder == null) {
			if (isRedisStorageEnabled) {
				if (razSecondaryCache != null) {
					columnDataHolder = razSecondaryCache.getColumnDataHolder(dbID);
					if (columnDataHolder != null) {
						dataFetchMode = "REDIS";
					}
				}
			}
			// A holder found in secondary storage is copied into the LRU storage, so the next
			// lookup is served from there.
			if (columnDataHolder != null && isDefaultLRUEnabled) {
				setColumnDataHolder(NLPDMLRUCacheHandler.defaultLRUStorage, columnDataHolder, dbID);
			}
		}

		// If the SRL data or the data synonyms changed after the holder's recorded creation times,
		// the holder is dropped from both caches. Setting it to null then forces the rebuild
		// below.
		if (columnDataHolder != null && !isFetchedFromThreadLocal && nlpDMData != null) {

			if (nlpDMData.isSRLDataModified(columnDataHolder.getCreatedTime(), dbID)
					|| nlpDMData.isdataSynonymModified(columnDataHolder.getSynonymsCreatedTime(), dbID)) {

				if (isDefaultLRUEnabled) {
					dropColumnDataHolder(NLPDMLRUCacheHandler.defaultLRUStorage, dbID);
				}

				if (isRedisStorageEnabled) {
					if (razSecondaryCache != null) {
						dropColumnDataHolder(razSecondaryCache, dbID);
					}
				}

				columnDataHolder = null;

			}

		}

		if (columnDataHolder == null && nlpDMData != null) {

			// A non-empty cluster list builds only those clusters. Otherwise the whole database is
			// built.
			if (clusterIDs != null && clusterIDs.length > 0) {
				columnDataHolder = NLPColumnDataCreator.getColumnData(dbID, clusterIDs);
			} else {
				columnDataHolder = NLPColumnDataCreator.getColumnData(dbID);
			}

			// The holder is sealed in the requested mode before it is cached, so the cached copies
			// carry that seal status.
			columnDataHolder.sealColumnData(dbID, sealMode);

			if (columnDataHolder != null) {

				dataFetchMode = "SERVICE";

				if (isDefaultLRUEnabled) {
					setColumnDataHolder(NLPDMLRUCacheHandler.defaultLRUStorage, columnDataHolder, dbID);
				}
				if (isRedisStorageEnabled) {
					if (razSecondaryCache != null) {
						setColumnDataHolder(razSecondaryCache, columnDataHolder, dbID);
					}
				}
			}

		} else if (columnDataHolder != null) {
			Boolean isColumnDataUpdateNeeded = false;
			Boolean isSealingUpdateNeeded = false;
			// An update is needed when any requested cluster is missing, or when no clusters are
			// given but the holder is only partial. For example, a holder with clusters 1 and 2
			// that is asked for [2, 3] lacks 3, so it is updated.
			if (!columnDataHolder.isEntireDBLoaded()) {
				if (clusterIDs != null && clusterIDs.length > 0) {
					for (Long clusterID : clusterIDs) {
						if (!columnDataHolder.hasCluster(clusterID)) {
							isColumnDataUpdateNeeded = true;
						}
					}
				} else {
					isColumnDataUpdateNeeded = true;
				}
			}
			SealMode databaseSealStatus = columnDataHolder.getSealStatus();
			// Resealing is needed when the holder is unsealed or partial, when its columns are
			// being updated, or when it is light-weight but heavy-weight is requested. A
			// heavy-weight holder asked for light-weight is left as it is.
			if (databaseSealStatus == SealMode.NOT_SEALED || databaseSealStatus == SealMode.PARTIAL
					|| isColumnDataUpdateNeeded
					|| (databaseSealStatus == SealMode.LIGHT_WEIGHT && sealMode == SealMode.HEAVY_WEIGHT)) {
				isSealingUpdateNeeded = true;
			}
			if (isColumnDataUpdateNeeded || isSealingUpdateNeeded) {
				if (isDefaultLRUEnabled) {
					// The old entry is dropped from each enabled cache before the holder is
					// updated and resealed. The updated holder is then written back below.
					NLPDMLRUCacheHandler.defaultLRUStorage.dropIndividualData(dbID, null);

				}
				if (isRedisStorageEnabled) {
					if (razSecondaryCache != null) {
						razSecondaryCache.dropIndividualData(dbID, null);
					}
				}
				if (isColumnDataUpdateNeeded) {
					columnDataHolder = NLPColumnDataCreator.updateColumnData(columnDataHolder, dbID, clusterIDs);
				}
				if (isSealingUpdateNeeded) {
					columnDataHolder.sealColumnData(dbID, sealMode);
				}
				if (isDefaultLRUEnabled) {
					setColumnDataHolder(NLPDMLRUCacheHandler.defaultLRUStorage, columnDataHolder, dbID);
				}
				if (isRedisStorageEnabled) {
					if (razSecondaryCache != null) {
						setColumnDataHolder(razSecondaryCache, columnDataHolder, dbID);
					}
				}
			}
		}

		// The result is saved for the rest of this thread's work. A later call returns it directly
		// only once it covers the entire database.
		NLPThreadLocal.setAttribute(columnDataKey, columnDataHolder);

		long endTime = System.currentTimeMillis();

		if (columnDataHolder != null) {

			// The message combines the SRL cache memory total, the counts of string, date and
			// numeric SRL columns, and the holder's memory figures.
			StringBuilder messageBuilder = new StringBuilder();
			messageBuilder.append("Total memory (LRU Meta cache)").append(NLPDMLRUCache.getapproxMemConsumedBySRLData())
					.append(" ");
			messageBuilder.append("SRLStringColumns=").append(columnDataHolder.getTotalSRLStringColumns()).append(" ")
					.append("SRLDateColumns=").append(columnDataHolder.getTotalSRLDateColumns()).append(" ")
					.append("SRLNumericColumns=").append(columnDataHolder.getTotalSRLNumericColumns()).append(" ");

			DBDataMatchFinderModel dbDataMatchFinderModel = columnDataHolder.getEnumDBDataMatchFinderModel();

			// Trie statistics and the DATA_TRIE_SIZE stat are added only when the match finder
			// model and its tree both exist.
			if (dbDataMatchFinderModel != null && dbDataMatchFinderModel.getTree() != null) {

				Long totalBytes = dbDataMatchFinderModel.getTree().getApproxMemBytes();
				String memInString = DataModelUtil.getMemInString(totalBytes);

				messageBuilder.append("total Trie nodes=").append(dbDataMatchFinderModel.getTree().getTotalNodes())
						.append(" ").append("total Trie leaves=")
						.append(dbDataMatchFinderModel.getTree().getTotalLeaves()).append(" ").append("Trie mem=")
						.append(memInString).append(" ");
				NLPTracer.updateStats("DATA_TRIE_SIZE", new LongStats(totalBytes));

			}

			messageBuilder.append("ColumnDataMap Mem=")
					.append(DataModelUtil.getMemInString(columnDataHolder.getApproxIDHolderColDataMapMem())).append(" ")
					.append("Total Memory=").append(DataModelUtil.getMemInString(columnDataHolder.getApproxMem()))
					.append(" ");

			NLPTracer.timeMethodAction("Column.getColumnDataHolder", new StringTrace(messageBuilder.toString()),
					startTime, endTime, TimeNotation.MILLI_SECOND);
		}

		NLPTracer.updateStats("DATA_FETCH_TYPE", new StringStats(dataFetchMode));

		NLPTracer.endMethodAction("Column.getColumnDataHolder", new StringTrace(""), startTime, endTime,
				TimeNotation.MILLI_SECOND, true);

		return columnDataHolder;
	}

	/**
	 * All three helpers are static synchronized, so they lock on the class. As a result, writes
	 * and drops made through this class never run at the same time, whichever cache they target.
	 */
	private static synchronized void setColumnDataHolder(NLPDMCache columnDataStorageImpl,
			ColumnDataHolder columnDataHolder, Object dbID) {

		columnDataStorageImpl.setColumnDataHolder(columnDataHolder, dbID);
	}

	/**
	 * This overload also passes the cluster ids, so the cache can store the holder against those
	 * clusters.
	 */
	private static synchronized void setColumnDataHolder(NLPDMCache columnDataStorageImpl,
			ColumnDataHolder columnDataHolder, Object dbID, Long[] clusterIdsArr) {

		columnDataStorageImpl.setColumnDataHolder(columnDataHolder, dbID, clusterIdsArr);
	}

	private static synchronized void dropColumnDataHolder(NLPDMCache columnDataStorageImpl, Object dbID) {

		columnDataStorageImpl.dropData(dbID);
	}

	/**
	 * Drops the database from the LRU storage if it is enabled and present, and from secondary
	 * storage whatever its enable flag. It then reloads the whole database through getColumnData
	 * with no cluster list.
	 */
	public static void refreshNLPDatabaseColumnData(Object dbID)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException, Exception {

		Boolean isDefaultLRUEnabled = DataModelUtil.isPrimaryLRUStorageEnabled();

		if (isDefaultLRUEnabled) {
			if (NLPDMLRUCacheHandler.defaultLRUStorage != null) {
				NLPDMLRUCacheHandler.defaultLRUStorage.dropData(dbID);
			}
		}

		NLPDMCache razSecondaryCache = new NLPDMSecondaryCache();

		if (razSecondaryCache != null) {
			razSecondaryCache.dropData(dbID);
		}

		getColumnData(dbID, null);
	}

	/**
	 * Does the same drop as the whole-database refresh, then reloads only the given clusters.
	 */
	public static void refreshNLPClusterColumnData(Object dbID, Long[] clusterIdsArr)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException, Exception {

		Boolean isDefaultLRUEnabled = DataModelUtil.isPrimaryLRUStorageEnabled();

		if (isDefaultLRUEnabled) {
			if (NLPDMLRUCacheHandler.defaultLRUStorage != null) {
				NLPDMLRUCacheHandler.defaultLRUStorage.dropData(dbID);
			}
		}

		NLPDMCache razSecondaryCache = new NLPDMSecondaryCache();

		if (razSecondaryCache != null) {
			razSecondaryCache.dropData(dbID);
		}

		getColumnData(dbID, clusterIdsArr);
	}

}
