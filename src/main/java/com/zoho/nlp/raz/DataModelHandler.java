/*
 * Loads NLP database and cluster metadata through a chain of sources: a request attribute, an
 * in-process LRU store, a secondary store and finally the data-model requester service. Each
 * fetched copy is written back into the sources in front of it. A cached copy is checked against
 * the requester's modification test using its created time and is dropped from both stores when
 * stale. Generated query suggestions are cached through the same two stores, and the permission
 * checks reuse permission details held on the request for each database. The static LRU store is
 * shared by all callers, while request attributes hold per-request copies, so repeated lookups
 * within one request skip the stores entirely.
 */
package com.zoho.nlp.raz;

import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchFinderModel;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.datamodel.meta.DatabaseInterface;
import com.zoho.nlp.datamodel.meta.NLPCluster;
import com.zoho.nlp.datamodel.meta.NLPDataBase;
import com.zoho.nlp.querysuggestion.SuggestedQueryWrapper;
import com.zoho.nlp.raz.permissions.PermissionsInterface;
import com.zoho.nlp.raz.querysuggestion.datamodel.GeneratedQueryInfo;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.stats.StringStats;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.trace.NLPTracer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DataModelHandler {

	/**
	 * Created once at class load and shared by every call; it stays null if the LRU flag was off
	 * at that moment or if reflective instantiation failed.
	 */
	private static DataModelStorageInterface defaultLRUStorage = null;

	/**
	 * Prefixes for request attribute names; the database with dbID 7 is held under NLPDBKEY7 and
	 * its cluster 3 under NLPCLUSTERKEY7_3.
	 */
	private static final String NLPDBKEY = "NLPDBKEY";
	private static final String NLPCLUSTERKEY = "NLPCLUSTERKEY";

	private static final String PERMISSIONS_DB = "P_DB";
	private static final String PERMISSIONS_CLUSTER = "P_CLUSTER";

	static {
		if (RAZUtil.isDefaultLRUStorageEnabled()) {
			try {
				// Class.newInstance needs an accessible no-argument constructor; its two checked
				// exceptions are logged at SEVERE instead of propagating out of the static
				// initializer.
				defaultLRUStorage = DataModelDefaultLRUStorage.class.newInstance();
			} catch (InstantiationException | IllegalAccessException ex) {
				Logger.getLogger(DataModelHandler.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	/**
	 * Returns either a whole database or one cluster behind the common DatabaseInterface type. A
	 * null clusterID loads the whole database. Otherwise, if an earlier getNLPDataBase call in the
	 * same request set is_nlpdb_accessed to true, the whole database is returned again, since it
	 * was already placed on the request; only when that flag is absent or false is the single
	 * cluster loaded.
	 */
	public static DatabaseInterface getNLPDatabase(Long dbID, Long clusterID, HttpServletRequest request)
			throws Exception {
		Object nlpDatabase = null, nlpCluster = null;
		// With a null request there is no per-request state, and the flag is treated as absent.
		Object obj = request == null ? null : request.getAttribute("is_nlpdb_accessed");
		if (clusterID == null) {
			nlpDatabase = getNLPDataBase(dbID, request);
			return (NLPDataBase) nlpDatabase;
		}
		/* whole DB already loaded in this request */
		if (obj != null && (Boolean) obj) {
			nlpDatabase = getNLPDataBase(dbID, request);
			return (NLPDataBase) nlpDatabase;
		} else {
			nlpCluster = getNLPCluster(dbID, clusterID, request);
		}
		// Reached only on the single-cluster path; the value comes from getNLPCluster and may be
		// null.
		return (NLPCluster) nlpCluster;
	}

	/*
	 * Gets the cluster from the request, the LRU storage, the secondary storage or
	 * the service, in that order.
	 */
	private static NLPCluster getNLPCluster(Long dbID, Long clusterID, HttpServletRequest request)
			throws InstantiationException, IllegalAccessException, ClassNotFoundException, Exception {

		// A cluster already placed on this request is returned at once, before any tracing starts,
		// so repeated lookups in one request touch neither store nor the service.
		if (request != null) {
			Object nlpCluster = request.getAttribute(NLPCLUSTERKEY + dbID + "_" + clusterID);
			if (nlpCluster != null) {
				return (NLPCluster) nlpCluster;
			}
		}
		// Every path past this point reaches the endMethodAction call below, which pairs with this
		// start call.
		NLPTracer.startMethodAction("DataModelHander.getNLPCluster", new StringTrace(""), true);
		Long startTime = System.currentTimeMillis();
		NLPCluster nlpCluster = null;
		// The secondary store, the requester and both storage flags are fetched from RAZUtil on
		// every call rather than kept in this class.
		DataModelStorageInterface secondaryStorageImpl = RAZUtil.getMetaSecondaryStorageImpl();
		NLPDataModelRequester requester = RAZUtil.getNLPDataModelRequester();
		Boolean isDefaultLRUEnabled = RAZUtil.isDefaultLRUStorageEnabled();
		Boolean isDefaultRedisEnabled = RAZUtil.isDefaultSecondaryStorageEnabled();
		// Records which source supplied the cluster: LRU, REDIS or SERVICE. It keeps the SERVICE
		// default when nothing is found anywhere and is reported as the META_FETCH_TYPE stat at
		// the end.
		String metaFetchMode = "SERVICE";

		/* drop all if meta store is disabled */
		if (!isDefaultLRUEnabled && defaultLRUStorage != null) {
			defaultLRUStorage.dropAll();
		}

		if (!isDefaultRedisEnabled && secondaryStorageImpl != null) {
			secondaryStorageImpl.dropAll();
		}

		/* checking if cluster available in LRU */
		if (isDefaultLRUEnabled) {
			nlpCluster = defaultLRUStorage.getNLPCluster(dbID, clusterID, request);

			// if LRU gives data then meta fetch mode is LRU
			if (nlpCluster != null) {
				metaFetchMode = "LRU";
			}
		}

		/* checking for cluster in redis */
		if (nlpCluster == null) {

			// The timer starts before the enabled check, but its result is recorded only when the
			// secondary store actually returned a cluster.
			Long startRedisTime = System.currentTimeMillis();

			if (isDefaultRedisEnabled && secondaryStorageImpl != null) {
				nlpCluster = secondaryStorageImpl.getNLPCluster(dbID, clusterID, request);

				if (nlpCluster != null) {
					metaFetchMode = "REDIS";
				}
			}

			// A hit in the secondary store is copied into the LRU so that later lookups, including
			// those from other requests, are served in process. The trace and stat for the
			// secondary read are recorded only in this case.
			if (nlpCluster != null && isDefaultLRUEnabled) {
				Long endRedisTime = System.currentTimeMillis();
				NLPTracer.timeMethodAction("DataModelHander.getNLPCluster", new StringTrace("Loaded from Redis"),
						startRedisTime, endRedisTime, TimeNotation.MILLI_SECOND);
				NLPTracer.updateStats("DataModelHander.getNLPClusterFromRedis", new LongStats(
						Long.valueOf(endRedisTime - startRedisTime), true));
				/* Storing in LRU */
				defaultLRUStorage.storeNLPCluster(dbID, request, nlpCluster);
			}
		}

		/* checking if DB is modified */
		if (nlpCluster != null) {
			// The requester judges staleness from the cached copy's created time. On a stale copy,
			// the entries for the whole dbID are dropped from both stores, not just this cluster,
			// and the local is cleared so the fetch below runs.
			if (requester.isDBModified(dbID, nlpCluster.getCreatedTime(), request)) {
				if (isDefaultLRUEnabled && defaultLRUStorage != null) {
					defaultLRUStorage.drop(dbID, request);
				}

				if (isDefaultRedisEnabled && secondaryStorageImpl != null) {
					secondaryStorageImpl.drop(dbID, request);
				}
				nlpCluster = null;
			}
		}

		/* fetching using service if cluster is not found */
		if (nlpCluster == null) {
			// A whole database already held in the LRU can supply the cluster by id without a
			// service call; if getCluster returns null, the code falls through to the service.
			if (isDefaultLRUEnabled && defaultLRUStorage.containsNLPDataBase(dbID, request)) {
				NLPDataBase nlpDataBase = defaultLRUStorage.getNLPDataBase(dbID, request);
				nlpCluster = nlpDataBase.getCluster(clusterID);
			}

			if (nlpCluster == null) {

				Long startDataModelDBTime = System.currentTimeMillis();
				// The service call is timed on its own and recorded as the
				// getNLPClusterFromService stat, whether or not it returns a cluster.
				nlpCluster = requester.getCluster(dbID, clusterID, request);
				if (nlpCluster != null) {
					metaFetchMode = "SERVICE";
				}

				Long endDataModelDBTime = System.currentTimeMillis();

				NLPTracer.timeMethodAction("DataModelHander.getNLPCluster", new StringTrace("Loaded from DB"),
						startDataModelDBTime, endDataModelDBTime, TimeNotation.MILLI_SECOND);
				NLPTracer.updateStats("DataModelHander.getNLPClusterFromService",
						new LongStats(Long.valueOf(endDataModelDBTime - startDataModelDBTime), true));

			}

			// Sealing happens before both stores are written, so every stored copy is sealed.
			// Nothing is sealed or stored when no cluster is found.
			if (nlpCluster != null) {
				nlpCluster.sealCluster();

				/* storing it in LRU */
				if (isDefaultLRUEnabled) {
					defaultLRUStorage.storeNLPCluster(dbID, request, nlpCluster);
				}

				/* storing it in redis */
				if (isDefaultRedisEnabled && secondaryStorageImpl != null) {
					secondaryStorageImpl.storeNLPCluster(dbID, request, nlpCluster);
				}
			}
		}

		/* setting the cluster in request */
		if (request != null) {
			// The attribute is written even when no cluster was found; under the servlet API,
			// setting a null value removes the attribute, so a later call in this request searches
			// the sources again.
			request.setAttribute(NLPCLUSTERKEY + dbID + "_" + clusterID, nlpCluster);
		}

		Long endtime = System.currentTimeMillis();
		if (nlpCluster != null) {
			// The summary message and the META_TRIE_SIZE stat are produced only for a found
			// cluster, and the trie figures are added only when the cluster has a match finder
			// model.
			StringBuilder messageBuilder = new StringBuilder("");
			messageBuilder.append("Total memory (LRU Meta cache)")
					.append(DataModelDefaultLRUStorage.getApproxMemOccupiedByMeta()).append(" ");

			messageBuilder.append("Total tables=").append(nlpCluster.getAllTables().size()).append(" ")

					.append("Total columns=").append(nlpCluster.getAllColumnIDs().size()).append(" ");

			DBMetaMatchFinderModel dbMetaMatchFinderModel = nlpCluster.getTableColumnMatchFinderModel();
			if (dbMetaMatchFinderModel != null) {
				Long totalBytes = dbMetaMatchFinderModel.getTree().getApproxMemBytes();
				String memInString = RAZUtil.getMemInString(totalBytes);

				messageBuilder.append("total Trie nodes=").append(dbMetaMatchFinderModel.getTree().getTotalNodes())
						.append(" ").append("total Trie leaves=").append(dbMetaMatchFinderModel.getTree().getTotalLeaves())
						.append(" ").append("Trie mem=").append(memInString).append(" ");

				NLPTracer.updateStats("META_TRIE_SIZE", new LongStats(totalBytes));
			}

			messageBuilder.append("Total Mem=")
					.append(RAZUtil.getMemInString(nlpCluster.getApproxMem())).append(" ");

			NLPTracer.timeMethodAction("DataModelHander.getNLPCluster", new StringTrace(messageBuilder.toString()), startTime, endtime,
					TimeNotation.MICRO_SECOND);
		}
		// These end trace and stat calls run on every path past the request check, including a
		// null result, and use the same startTime and endtime as the summary.
		NLPTracer.endMethodAction("DataModelHander.getNLPCluster", new StringTrace(""), startTime, endtime,
				TimeNotation.MICRO_SECOND, true);
		NLPTracer.updateStats("META_FETCH_TYPE", new StringStats(metaFetchMode));
		NLPTracer.updateStats("DataModelHander.getNLPCluster",
				new LongStats(Long.valueOf(endtime - startTime), true));
		return nlpCluster;
	}

	/**
	 * Loads a whole database through the same chain as getNLPCluster: request attribute, LRU,
	 * secondary store, then the requester's getNLPDataModel, with the same flag handling,
	 * staleness check and write-back. Unlike the cluster path, it has no intermediate source
	 * before the service. It also marks the request with is_nlpdb_accessed, so getNLPDatabase then
	 * serves cluster lookups from this database.
	 */
	private static NLPDataBase getNLPDataBase(Long dbID, HttpServletRequest request)
			throws InstantiationException, IllegalAccessException, ClassNotFoundException, Exception {

		// get from request
		if (request != null) {
			// Keyed by dbID alone, for example NLPDBKEY7; a hit skips tracing and all stores.
			Object nlpDB = request.getAttribute(NLPDBKEY + dbID);
			if (nlpDB != null) {
				return (NLPDataBase) nlpDB;
			}
		}
		NLPTracer.startMethodAction("DataModelHander.getNLPDataBase", new StringTrace(""), true);
		Long startTime = System.currentTimeMillis();
		NLPDataBase nlpDataBase = null;
		DataModelStorageInterface secondaryStorageImpl = RAZUtil.getMetaSecondaryStorageImpl();
		NLPDataModelRequester requester = RAZUtil.getNLPDataModelRequester();
		Boolean isDefaultLRUEnabled = RAZUtil.isDefaultLRUStorageEnabled();
		Boolean isDefaultRedisEnabled = RAZUtil.isDefaultSecondaryStorageEnabled();
		String metaFetchMode = "SERVICE";

		/* drop all if meta store is disabled */
		if (!isDefaultLRUEnabled && defaultLRUStorage != null) {
			defaultLRUStorage.dropAll();
		}

		if (!isDefaultRedisEnabled && secondaryStorageImpl != null) {
			secondaryStorageImpl.dropAll();
		}

		/* checking if DB available in LRU */
		if (isDefaultLRUEnabled) {
			nlpDataBase = defaultLRUStorage.getNLPDataBase(dbID, request);

			// if LRU gives data then meta fetch mode is LRU
			if (nlpDataBase != null) {
				metaFetchMode = "LRU";
			}

		}

		/* checking for DB in redis */
		if (nlpDataBase == null) {

			Long startRedisTime = System.currentTimeMillis();

			if (isDefaultRedisEnabled && secondaryStorageImpl != null) {
				nlpDataBase = secondaryStorageImpl.getNLPDataBase(dbID, request);

				if (nlpDataBase != null) {
					metaFetchMode = "REDIS";
				}
			}

			// As in the cluster path, a secondary hit is copied into the LRU only when that store
			// is enabled.
			if (nlpDataBase != null && isDefaultLRUEnabled) {
				Long endRedisTime = System.currentTimeMillis();
				NLPTracer.timeMethodAction("DataModelHander.getNLPDataBase", new StringTrace("Loaded from Redis"),
						startRedisTime, endRedisTime, TimeNotation.MILLI_SECOND);
				NLPTracer.updateStats("DataModelHander.getNLPDataBaseFromRedis", new LongStats(
						Long.valueOf(endRedisTime - startRedisTime), true));
				/* Storing in LRU */
				defaultLRUStorage.storeNLPDataBase(dbID, request, nlpDataBase);
			}
		}

		/* checking if DB is modified */
		if (nlpDataBase != null) {
			// A stale copy drops this dbID from both enabled stores and clears the local, so the
			// service is asked for a fresh copy.
			if (requester.isDBModified(dbID, nlpDataBase.getCreatedTime(), request)) {
				if (isDefaultLRUEnabled && defaultLRUStorage != null) {
					defaultLRUStorage.drop(dbID, request);
				}

				if (isDefaultRedisEnabled && secondaryStorageImpl != null) {
					secondaryStorageImpl.drop(dbID, request);
				}
				nlpDataBase = null;
			}
		}

		/* fetching using service if DB is not found */
		if (nlpDataBase == null) {

			Long startDataModelDBTime = System.currentTimeMillis();
			// The requester returns the full data model; its time goes to the
			// getNLPDataBaseFromService stat even when it returns null.
			nlpDataBase = requester.getNLPDataModel(dbID, request);
			if (nlpDataBase != null) {
				metaFetchMode = "SERVICE";
			}

			Long endDataModelDBTime = System.currentTimeMillis();

			NLPTracer.timeMethodAction("DataModelHander.getNLPDataBase", new StringTrace("Loaded from DB"),
					startDataModelDBTime, endDataModelDBTime, TimeNotation.MILLI_SECOND);
			NLPTracer.updateStats("DataModelHander.getNLPDataBaseFromService",
					new LongStats(Long.valueOf(endDataModelDBTime - startDataModelDBTime), true));
			// Sealing happens before both stores are written, so every stored copy is sealed.
			// Nothing is sealed or stored when the requester returns no database.
			if (nlpDataBase != null) {
				nlpDataBase.sealDataBase();

				/* storing it in LRU */
				if (isDefaultLRUEnabled) {
					defaultLRUStorage.storeNLPDataBase(dbID, request, nlpDataBase);
				}

				/* storing it in redis */
				if (isDefaultRedisEnabled && secondaryStorageImpl != null) {
					secondaryStorageImpl.storeNLPDataBase(dbID, request, nlpDataBase);
				}
			}
		}

		/* setting the DB in request */
		if (request != null) {
			// The flag is set to true whether or not a database was found, so later getNLPDatabase
			// calls in this request that pass a cluster id come back to this method instead of
			// loading a single cluster.
			request.setAttribute("is_nlpdb_accessed", true);
			request.setAttribute(NLPDBKEY + dbID, nlpDataBase);
		}

		Long endtime = System.currentTimeMillis();
		if (nlpDataBase != null) {
			StringBuilder messageBuilder = new StringBuilder("");
			messageBuilder.append("Total memory (LRU Meta cache)")
					.append(DataModelDefaultLRUStorage.getApproxMemOccupiedByMeta()).append(" ");

			// Table counts are summed across clusters by getTotalTablesCount, while the column
			// count comes from the database's own column id set.
			messageBuilder.append("Total clusters=")
					.append(nlpDataBase.getAllClusters().size())
					.append(" ")

					.append("Total tables=")
					.append(getTotalTablesCount(nlpDataBase.getAllClusters()))
					.append(" ")

					.append("Total columns=")
					.append(nlpDataBase.getAllColumnIDs().size())
					.append(" ");

			DBMetaMatchFinderModel dbMetaMatchFinderModel = nlpDataBase.getTableColumnMatchFinderModel();
			if (dbMetaMatchFinderModel != null) {
				Long totalBytes = dbMetaMatchFinderModel.getTree().getApproxMemBytes();
				String memInString = RAZUtil.getMemInString(totalBytes);

				messageBuilder.append("total Trie nodes=")
						.append(dbMetaMatchFinderModel.getTree().getTotalNodes())
						.append(" ")
						.append("total Trie leaves=")
						.append(dbMetaMatchFinderModel.getTree().getTotalLeaves())
						.append(" ").append("Trie mem=").append(memInString).append(" ");

				NLPTracer.updateStats("META_TRIE_SIZE", new LongStats(totalBytes));
			}

			messageBuilder.append("Total Mem=")
					.append(RAZUtil.getMemInString(nlpDataBase.getApproxMem()))
					.append(" ");

			NLPTracer.timeMethodAction("DataModelHander.getNLPDataBase", new StringTrace(messageBuilder.toString()),
					startTime, endtime, TimeNotation.MICRO_SECOND);
		}
		NLPTracer.updateStats("META_FETCH_TYPE", new StringStats(metaFetchMode));
		NLPTracer.endMethodAction("DataModelHander.getNLPDataBase", new StringTrace(""), true, startTime, endtime,
				TimeNotation.MICRO_SECOND, true);

		NLPTracer.updateStats("DataModelHander.getNLPDataBase",
				new LongStats(Long.valueOf(endtime - startTime), true));
		return nlpDataBase;
	}

	/**
	 * Forces a reload of one database. Its dbID entries are dropped from the LRU when that store
	 * is enabled, and from the secondary store whenever one is configured, regardless of the
	 * secondary flag. getNLPDataBase then refills both stores from the service. That call checks
	 * the request attribute first, so a copy already placed on this request answers it.
	 */
	public static void refreshNLPDatabase(Long dbID, HttpServletRequest request) throws ClassNotFoundException,
			InstantiationException, IllegalAccessException, Exception {

		/* dropping it from LRU and secondary storage */
		Boolean isDefaultLRUEnabled = RAZUtil.isDefaultLRUStorageEnabled();
		if (isDefaultLRUEnabled && defaultLRUStorage != null) {
			defaultLRUStorage.drop(dbID, request);
		}

		DataModelStorageInterface secondaryStorage = RAZUtil.getMetaSecondaryStorageImpl();
		if (secondaryStorage != null) {
			secondaryStorage.drop(dbID, request);
		}

		getNLPDataBase(dbID, request);

	}

	/**
	 * Does the same for one cluster, but the drop is by dbID, so every cached entry for that
	 * database is removed before only the requested cluster is reloaded.
	 */
	public static void refreshNLPCluster(Long dbID, Long clusterID, HttpServletRequest request)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException, Exception {

		/* dropping it from LRU and secondary storage */
		Boolean isDefaultLRUEnabled = RAZUtil.isDefaultLRUStorageEnabled();
		if (isDefaultLRUEnabled && defaultLRUStorage != null) {
			defaultLRUStorage.drop(dbID, request);
		}

		DataModelStorageInterface secondaryStorage = RAZUtil.getMetaSecondaryStorageImpl();
		if (secondaryStorage != null) {
			secondaryStorage.drop(dbID, request);
		}

		getNLPCluster(dbID, clusterID, request);

	}

	/*
	 * First checks in LRU. its null then checks in other storages. if available,
	 * then storage in LRU. Then it checks for DB's modification. After that,
	 * returns value.
	 */
	public static GeneratedQueryInfo getGeneratedQueries(Long dbID, HttpServletRequest request)
			throws InstantiationException, IllegalAccessException, ClassNotFoundException, Exception {

		// Here the secondary store is used whenever it exists, without checking the
		// secondary-storage flag that governs the data-model lookups.
		Boolean isDefaultLRUEnabled = RAZUtil.isDefaultLRUStorageEnabled();
		DataModelStorageInterface secondaryStorage = RAZUtil.getMetaSecondaryStorageImpl();
		NLPDataModelRequester requester = RAZUtil.getNLPDataModelRequester();

		SuggestedQueryWrapper sqw = null;
		// Reading the all-view flag may call the requester and caches the permission details on
		// the request; the flag is then passed to every store call along with the ids.
		Boolean isAllViewAccessible = isAllViewAccessible(dbID, request);

		/* getting from LRU */
		if (isDefaultLRUEnabled) {
			sqw = defaultLRUStorage.getGeneratedQueries(dbID, request, isAllViewAccessible);
		}

		/*
		 * Getting it from other storages if not found in LRU.Then storing it to LRU.
		 */
		if (sqw == null) {
			if (secondaryStorage != null) {
				sqw = secondaryStorage.getGeneratedQueries(dbID, request, isAllViewAccessible);
			}

			if (sqw != null && isDefaultLRUEnabled) {
				defaultLRUStorage.storeGeneratedQueries(dbID, request, sqw, isAllViewAccessible);
			}
		}

		/* checking the DB is modified */
		if (sqw != null) {
			// A stale entry makes the method return null, which callers see the same way as a
			// miss.
			if (requester.isDBModified(dbID, sqw.getCreatedTime(), request)) {
				return null;
			} else {
				// The wrapper's payload is cast back to GeneratedQueryInfo, the type that
				// storeGeneratedQueries wraps.
				return (GeneratedQueryInfo) sqw.getGeneratedQueryInfo();
			}
		} else {
			return null;
		}

	}

	/*
	 * First checks in LRU. its null then checks in other storages. if available,
	 * then storage in LRU. Then it checks for DB's modification. After that,
	 * returns value.
	 */
	public static GeneratedQueryInfo getGeneratedQueries(Long dbID, Long clusterID, HttpServletRequest request)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException, Exception {

		Boolean isDefaultLRUEnabled = RAZUtil.isDefaultLRUStorageEnabled();
		DataModelStorageInterface secondaryStorage = RAZUtil.getMetaSecondaryStorageImpl();
		NLPDataModelRequester requester = RAZUtil.getNLPDataModelRequester();

		SuggestedQueryWrapper sqw = null;
		Boolean isAllViewAccessible = isAllViewAccessible(dbID, request);

		/* getting from LRU */
		if (isDefaultLRUEnabled) {
			// Same lookup as the database-level overload, with clusterID added to every store
			// call.
			sqw = defaultLRUStorage.getGeneratedQueries(dbID, clusterID, request, isAllViewAccessible);
		}

		/*
		 * Getting it from other storages if not found in LRU.Then storing it to LRU.
		 */
		if (sqw == null) {
			if (secondaryStorage != null) {
				sqw = secondaryStorage.getGeneratedQueries(dbID, clusterID, request, isAllViewAccessible);
			}

			if (sqw != null && isDefaultLRUEnabled) {
				defaultLRUStorage.storeGeneratedQueries(dbID, clusterID, request, sqw, isAllViewAccessible);
			}
		}

		/* checking the DB is modified */
		if (sqw != null) {
			if (requester.isDBModified(dbID, sqw.getCreatedTime(), request)) {
				return null;
			} else {
				return (GeneratedQueryInfo) sqw.getGeneratedQueryInfo();
			}
		} else {
			return null;
		}

	}

	/**
	 * Wraps the info once and writes the same wrapper to each store. result starts true; with the
	 * LRU enabled it takes the LRU's answer, and because && short-circuits, a false there skips
	 * the secondary write and false is returned. With neither store present, the method returns
	 * true without storing anything.
	 */
	public static Boolean storeGeneratedQueries(Long dbID, HttpServletRequest request,
			GeneratedQueryInfo generatedQueryInfo) throws ClassNotFoundException, InstantiationException,
			IllegalAccessException, Exception {

		Boolean isDefaultLRUEnabled = RAZUtil.isDefaultLRUStorageEnabled();
		DataModelStorageInterface secondaryStorage = RAZUtil.getMetaSecondaryStorageImpl();
		Boolean result = true;

		SuggestedQueryWrapper sqw = new SuggestedQueryWrapper(generatedQueryInfo);
		Boolean isAllViewAccessible = isAllViewAccessible(dbID, request);

		if (isDefaultLRUEnabled) {
			result = defaultLRUStorage.storeGeneratedQueries(dbID, request, sqw, isAllViewAccessible);
		}

		if (secondaryStorage != null) {
			result = result && secondaryStorage.storeGeneratedQueries(dbID, request, sqw, isAllViewAccessible);
		}

		return result;
	}

	/**
	 * Cluster-level counterpart with the same result rule: an LRU true followed by a secondary
	 * false gives false, while an LRU false gives false without calling the secondary store.
	 */
	public static Boolean storeGeneratedQueries(Long dbID, Long clusterID, HttpServletRequest request,
			GeneratedQueryInfo generatedQueryInfo) throws ClassNotFoundException, InstantiationException,
			IllegalAccessException, Exception {

		Boolean isDefaultLRUEnabled = RAZUtil.isDefaultLRUStorageEnabled();
		DataModelStorageInterface secondaryStorage = RAZUtil.getMetaSecondaryStorageImpl();
		Boolean result = true;

		SuggestedQueryWrapper sqw = new SuggestedQueryWrapper(generatedQueryInfo);

		Boolean isAllViewAccessible = isAllViewAccessible(dbID, request);
		if (isDefaultLRUEnabled) {
			result = defaultLRUStorage.storeGeneratedQueries(dbID, clusterID, request, sqw, isAllViewAccessible);
		}

		if (secondaryStorage != null) {
			result = result
					&& secondaryStorage.storeGeneratedQueries(dbID, clusterID, request, sqw, isAllViewAccessible);
		}

		return result;
	}

	/**
	 * Returns the permission details' answer for one id holder unchanged, so it may be null; the
	 * set overload instead treats null as denied.
	 */
	public static Boolean isPermitted(IDHolder idh, Long dbID, Long clusterId, HttpServletRequest request)
			throws Exception {
		PermissionsInterface permissionsInterface = null;
		if (request != null) {
			// The permission details are cached in the request per dbID, so a later call for the
			// same database reuses them.
			Object permissionInterfaceObj = request.getAttribute("NLP_Permission_Details" + dbID);
			// The instanceof test also rules out a null value; any other object under this name is
			// ignored and replaced by a fresh fetch.
			if (permissionInterfaceObj != null && permissionInterfaceObj instanceof PermissionsInterface) {
				permissionsInterface = (PermissionsInterface) permissionInterfaceObj;
			}
		}

		if (permissionsInterface == null) {
			NLPDataModelRequester nlpDataModelRequester = RAZUtil.getNLPDataModelRequester();
			permissionsInterface = nlpDataModelRequester.getPermissionDetails(dbID, request);
			if (request != null) {
				request.setAttribute("NLP_Permission_Details" + dbID, permissionsInterface);
			}
		}
		return permissionsInterface.isPermitted(idh);
	}

	/**
	 * Grants only if every holder is permitted: the first null or false answer returns FALSE at
	 * once, and an empty set returns TRUE once the permission details are loaded, without asking
	 * them anything.
	 */
	public static Boolean isPermitted(Set<IDHolder> idhs, Long dbID, HttpServletRequest request) throws Exception {
		PermissionsInterface permissionsInterface = null;
		if (request != null) {
			Object permissionInterfaceObj = request.getAttribute("NLP_Permission_Details" + dbID);
			if (permissionInterfaceObj != null && permissionInterfaceObj instanceof PermissionsInterface) {
				permissionsInterface = (PermissionsInterface) permissionInterfaceObj;
			}
		}

		if (permissionsInterface == null) {
			NLPDataModelRequester nlpDataModelRequester = RAZUtil.getNLPDataModelRequester();
			permissionsInterface = nlpDataModelRequester.getPermissionDetails(dbID, request);
			if (request != null) {
				request.setAttribute("NLP_Permission_Details" + dbID, permissionsInterface);
			}
		}
		for (IDHolder idh : idhs) {
			Boolean isPermitted = permissionsInterface.isPermitted(idh);
			if (isPermitted == null || !isPermitted) {
				return Boolean.FALSE;
			}
		}
		return Boolean.TRUE;
	}

	/**
	 * Shares the per-request permission cache with isPermitted, so only the first call for a
	 * database in a request fetches details.
	 */
	private static Boolean isAllViewAccessible(Long dbID, HttpServletRequest request) throws Exception {
		PermissionsInterface permissionsInterface = null;
		if (request != null) {
			Object permissionInterfaceObj = request.getAttribute("NLP_Permission_Details" + dbID);
			if (permissionInterfaceObj != null && permissionInterfaceObj instanceof PermissionsInterface) {
				permissionsInterface = (PermissionsInterface) permissionInterfaceObj;
			}
		}

		if (permissionsInterface == null) {
			NLPDataModelRequester nlpDataModelRequester = RAZUtil.getNLPDataModelRequester();
			permissionsInterface = nlpDataModelRequester.getPermissionDetails(dbID, request);
			if (request != null) {
				request.setAttribute("NLP_Permission_Details" + dbID, permissionsInterface);
			}
		}
		// The answer comes straight from the shared permission details, so every generated-query
		// call in one request sees the same value for a given dbID.
		return permissionsInterface.isAllViewAccessible();
	}

	/**
	 * Sums table counts over all clusters; two clusters holding 4 and 6 tables give 10, and an
	 * empty map gives 0.
	 */
	private static int getTotalTablesCount(HashMap<Long, NLPCluster> nlpClusters) {
		int totalTablesCount = 0;

		Iterator iterator = nlpClusters.entrySet().iterator();
		while (iterator.hasNext()) {
			// The raw Iterator needs this unchecked cast back to the entry type.
			Map.Entry<Long, NLPCluster> entry = (Map.Entry<Long, NLPCluster>) iterator.next();

			NLPCluster nlpCluster = entry.getValue();
			totalTablesCount += nlpCluster.getAllTables().size();
		}
		return totalTablesCount;
	}
	
}
