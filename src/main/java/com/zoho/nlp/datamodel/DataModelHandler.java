package com.zoho.nlp.datamodel;

import com.zoho.nlp.analytics.chartarchive.HistoryChartDataPreprocessor;
import com.zoho.nlp.analytics.chartarchive.dataholder.ChartArchiveDataHolder;
import com.zoho.nlp.cache.NLPDMCache;
import com.zoho.nlp.cache.NLPDMLRUCache;
import com.zoho.nlp.cache.NLPDMLRUCacheHandler;
import com.zoho.nlp.cache.NLPDMSecondaryCache;
import com.zoho.nlp.datamodel.meta.DatabaseInterface;
import com.zoho.nlp.datamodel.meta.NLPCluster;
import com.zoho.nlp.datamodel.meta.NLPDataBase;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.querysuggestion.GeneratedQueriesHolder;
import com.zoho.nlp.querysuggestion.SuggestedQueryWrapper;
import com.zoho.nlp.raz.util.DataModelLoaderUtil;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.stats.StringStats;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.util.NLPUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Objects;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Resolves the data model of a DBDetails through the request thread-local, the LRU store
 * (NLPDMLRUCacheHandler), the secondary store (NLPDMSecondaryCache) and then the data model
 * source: the demo data model XML at RAZConstants.demo_DM_XML_PATH. A model loaded from the source
 * is sealed before it is stored, so every stored copy is sealed.
 */
public class DataModelHandler {

	private static final Logger LOGGER = Logger.getLogger(DataModelHandler.class.getName());

	private static final String NLPDBKEY = "NLPDBKEY";

	/**
	 * The chart archives loaded so far, by database ID.
	 */
	private static final Map<Object, ChartArchiveDataHolder> CHART_ARCHIVES = new ConcurrentHashMap<>();

	/**
	 * Without clusters in dbDetails the whole database is returned. With one cluster the cluster
	 * is returned; with several, a database holding only those clusters.
	 */
	public static DatabaseInterface getNLPDatabase(DBDetails dbDetails) throws Exception {
		Object dbID = dbDetails.getDbId();
		Long[] clusterIDs = dbDetails.getClusterIds();
		String requestKey = NLPDBKEY + dbDetails.getThreadLocalKey();
		Object cached = NLPThreadLocal.getAttribute(requestKey);
		if (cached instanceof DatabaseInterface) {
			return (DatabaseInterface) cached;
		}
		DatabaseInterface nlpDataModel;
		if (clusterIDs == null || clusterIDs.length == 0) {
			nlpDataModel = getNLPDataBase(dbID);
		} else if (clusterIDs.length == 1) {
			nlpDataModel = getNLPCluster(dbID, clusterIDs[0]);
		} else {
			NLPDataBase clustersDataBase = new NLPDataBase((Long) dbID);
			for (Long clusterID : clusterIDs) {
				NLPCluster nlpCluster = getNLPCluster(dbID, clusterID);
				if (nlpCluster != null) {
					clustersDataBase.addCluster(nlpCluster);
				}
			}
			// Its own index (columns by type, the match finder model) covers only these clusters.
			clustersDataBase.sealDataBase();
			nlpDataModel = clustersDataBase;
		}
		if (nlpDataModel != null) {
			NLPThreadLocal.setAttribute(requestKey, nlpDataModel);
		}
		return nlpDataModel;
	}

	/**
	 * LRU first, then the secondary store (a hit is copied into the LRU), then the source.
	 */
	private static NLPDataBase getNLPDataBase(Object dbID) throws Exception {
		Long startTime = System.currentTimeMillis();
		NLPTracer.startMethodAction("DataModelHandler.getNLPDataBase", new StringTrace(""), true);
		Boolean isDefaultLRUEnabled = DataModelUtil.isPrimaryLRUStorageEnabled();
		Boolean isSecondaryStorageEnabled = DataModelUtil.isSecondaryStorageEnabled();
		NLPDMCache secondaryCache = new NLPDMSecondaryCache();
		String metaFetchMode = "SERVICE";
		NLPDataBase nlpDataBase = null;

		if (isDefaultLRUEnabled) {
			nlpDataBase = NLPDMLRUCacheHandler.defaultLRUStorage.getNLPDataBase(dbID);
			if (nlpDataBase != null) {
				metaFetchMode = "LRU";
			}
		}
		if (nlpDataBase == null && isSecondaryStorageEnabled) {
			nlpDataBase = secondaryCache.getNLPDataBase(dbID);
			if (nlpDataBase != null) {
				metaFetchMode = "REDIS";
				if (isDefaultLRUEnabled) {
					NLPDMLRUCacheHandler.defaultLRUStorage.storeNLPDataBase(nlpDataBase, dbID);
				}
			}
		}
		if (nlpDataBase == null) {
			nlpDataBase = loadNLPDataBase(dbID);
			if (nlpDataBase != null) {
				nlpDataBase.sealDataBase();
				if (isDefaultLRUEnabled) {
					NLPDMLRUCacheHandler.defaultLRUStorage.storeNLPDataBase(nlpDataBase, dbID);
				}
				if (isSecondaryStorageEnabled) {
					secondaryCache.storeNLPDataBase(nlpDataBase, dbID);
				}
			}
		}
		Long endTime = System.currentTimeMillis();
		NLPTracer.updateStats("META_FETCH_TYPE", new StringStats(metaFetchMode));
		NLPTracer.endMethodAction("DataModelHandler.getNLPDataBase", new StringTrace("Total memory (LRU Meta cache)"
				+ NLPDMLRUCache.getapproxMemConsumedByMeta()), startTime, endTime, TimeNotation.MILLI_SECOND, true);
		return nlpDataBase;
	}

	/**
	 * LRU first, then the secondary store, then the cluster of the whole database: that one is
	 * sealed (its own index, as the database's seal fills only the database's) and stored.
	 */
	private static NLPCluster getNLPCluster(Object dbID, Long clusterID) throws Exception {
		Boolean isDefaultLRUEnabled = DataModelUtil.isPrimaryLRUStorageEnabled();
		Boolean isSecondaryStorageEnabled = DataModelUtil.isSecondaryStorageEnabled();
		NLPCluster nlpCluster = null;
		if (isDefaultLRUEnabled) {
			nlpCluster = NLPDMLRUCacheHandler.defaultLRUStorage.getNLPCluster(dbID, clusterID);
		}
		if (nlpCluster == null && isSecondaryStorageEnabled) {
			nlpCluster = new NLPDMSecondaryCache().getNLPCluster(dbID, clusterID);
			if (nlpCluster != null && isDefaultLRUEnabled) {
				NLPDMLRUCacheHandler.defaultLRUStorage.storeNLPCluster(nlpCluster, dbID);
			}
		}
		if (nlpCluster == null) {
			NLPDataBase nlpDataBase = getNLPDataBase(dbID);
			if (nlpDataBase != null) {
				nlpCluster = nlpDataBase.getCluster(clusterID);
				if (nlpCluster != null) {
					nlpCluster.sealCluster();
					if (isDefaultLRUEnabled) {
						NLPDMLRUCacheHandler.defaultLRUStorage.storeNLPCluster(nlpCluster, dbID);
					}
				}
			}
		}
		return nlpCluster;
	}

	/**
	 * Reads the demo data model. Null, with the error logged, when no path is set or the file
	 * cannot be read.
	 */
	private static NLPDataBase loadNLPDataBase(Object dbID) {
		String dataModelPath = RAZConstants.demo_DM_XML_PATH;
		if (dataModelPath == null) {
			LOGGER.log(Level.SEVERE, "Demo Data Model Path is not set");
			return null;
		}
		try (InputStream iStream = new FileInputStream(dataModelPath)) {
			return DataModelLoaderUtil.getNLPDatabaseFromXML((Long) dbID, iStream);
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Unable to load the data model from " + dataModelPath, ex);
		}
		return null;
	}

	/**
	 * Drops the data model of the database from both stores; the next getNLPDatabase loads it
	 * again.
	 */
	public static void dropNLPDatabase(DBDetails dbDetails) {
		NLPThreadLocal.removeAttribute(NLPDBKEY + dbDetails.getThreadLocalKey());
		NLPDMLRUCacheHandler.defaultLRUStorage.drop(dbDetails.getDbId());
		if (DataModelUtil.isSecondaryStorageEnabled()) {
			new NLPDMSecondaryCache().drop(dbDetails.getDbId());
		}
	}

	/**
	 * The saved charts of the database, loaded once through the host's chart archive loader
	 * (property NLP_CHART_DATA_CLASS); null when the host names none.
	 */
	public static ChartArchiveDataHolder getChartArchiveDataHolder(DBDetails dbDetails) {
		if (NLPUtil.getChartArchiveLoaderImpl() == null) {
			return null;
		}
		return CHART_ARCHIVES.computeIfAbsent(dbDetails.getDbId(), dbID -> new HistoryChartDataPreprocessor().loadChartData((Long) dbID));
	}

	/**
	 * A table is permitted when the permission plug-in lists it among the allowed tables of its
	 * cluster; a column, when its table is.
	 */
	public static Boolean isPermitted(IDHolder idHolder, DBDetails dbDetails) throws Exception {
		IDHolder[] allowedTables = NLPUtil.getNLPDMPermission().getAllowedTables(dbDetails.getDbId(), idHolder.getClusterID());
		if (allowedTables != null) {
			for (IDHolder allowedTable : allowedTables) {
				if (Objects.equals(allowedTable.getClusterID(), idHolder.getClusterID())
						&& Objects.equals(allowedTable.getTableID(), idHolder.getTableID())) {
					return Boolean.TRUE;
				}
			}
		}
		return Boolean.FALSE;
	}

	/**
	 * TRUE only when every holder is permitted; an empty set gives TRUE.
	 */
	public static Boolean isPermitted(Set<IDHolder> idHolders, DBDetails dbDetails) throws Exception {
		for (IDHolder idHolder : idHolders) {
			if (!isPermitted(idHolder, dbDetails)) {
				return Boolean.FALSE;
			}
		}
		return Boolean.TRUE;
	}

	public static Boolean isTablePermittedWithAllOperations(IDHolder tableIDHolder, DBDetails dbDetails) {
		return NLPUtil.getNLPDMPermission().isTablePermittedWithAllOperations(dbDetails.getDbId(), tableIDHolder);
	}

	/**
	 * The suggested queries stored for this user (or for owners and admins when all views are
	 * accessible); null when none are stored.
	 */
	public static GeneratedQueriesHolder getGeneratedQueries(Object dbID) throws Exception {
		return getGeneratedQueries(dbID, null);
	}

	public static GeneratedQueriesHolder getGeneratedQueries(Object dbID, Long[] clusterIDs) throws Exception {
		Boolean isAllViewAccessible = isAllViewAccessible(dbID);
		SuggestedQueryWrapper sqw = null;
		if (DataModelUtil.isPrimaryLRUStorageEnabled()) {
			sqw = NLPDMLRUCacheHandler.defaultLRUStorage.getGeneratedQueries(dbID, clusterIDs, isAllViewAccessible);
		}
		if (sqw == null && DataModelUtil.isSecondaryStorageEnabled()) {
			sqw = new NLPDMSecondaryCache().getGeneratedQueries(dbID, clusterIDs, isAllViewAccessible);
			if (sqw != null && DataModelUtil.isPrimaryLRUStorageEnabled()) {
				NLPDMLRUCacheHandler.defaultLRUStorage.storeGeneratedQueries(sqw, dbID, clusterIDs, isAllViewAccessible);
			}
		}
		return sqw != null ? sqw.getGeneratedQueriesHolder() : null;
	}

	public static Boolean storeGeneratedQueries(Object dbID, GeneratedQueriesHolder generatedQueryInfo) throws Exception {
		return storeGeneratedQueries(dbID, null, generatedQueryInfo);
	}

	/**
	 * TRUE when every enabled store took the queries.
	 */
	public static Boolean storeGeneratedQueries(Object dbID, Long[] clusterIDs, GeneratedQueriesHolder generatedQueryInfo) throws Exception {
		SuggestedQueryWrapper sqw = new SuggestedQueryWrapper(generatedQueryInfo);
		Boolean isAllViewAccessible = isAllViewAccessible(dbID);
		Boolean result = Boolean.TRUE;
		if (DataModelUtil.isPrimaryLRUStorageEnabled()) {
			result = NLPDMLRUCacheHandler.defaultLRUStorage.storeGeneratedQueries(sqw, dbID, clusterIDs, isAllViewAccessible);
		}
		if (DataModelUtil.isSecondaryStorageEnabled()) {
			result = new NLPDMSecondaryCache().storeGeneratedQueries(sqw, dbID, clusterIDs, isAllViewAccessible) && result;
		}
		return result;
	}

	private static Boolean isAllViewAccessible(Object dbID) throws Exception {
		return NLPUtil.getNLPDMPermission().isAllViewAccessible(dbID);
	}
}
