/*
 * Finds the column data holder for a database, or for one cluster of it, by checking sources in
 * order: the current request's attributes, an in-process LRU store, an optional secondary store,
 * and finally the requester service. A hit from the secondary store is copied into the LRU store.
 * A holder that the requester reports as modified since its created time is dropped from both
 * stores and fetched again. Only holders marked eligible for cache are written back. The result,
 * or an empty holder when nothing is found, is kept on the request so later calls in that request
 * skip the lookup, and each lookup is traced with timing, counts, memory figures and fetch mode.
 */
package com.zoho.nlp.raz.datamodel.data;

import com.zoho.nlp.datamodel.data.ColumnDataHolder;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchFinderModel;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.stats.StringStats;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.trace.NLPTracer;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ColumnDataHandler {
	
	/**
	 * Stays null when the default LRU store is disabled or its class cannot be instantiated; in
	 * that case the exception is logged and class loading continues.
	 */
	private static ColumnDataStorageInterface primaryLRUStorage = null; 
	static {		
		if(RAZUtil.isDefaultLRUStorageEnabled()) {
			try {
				primaryLRUStorage = ColumnDataLRUStorage.class.newInstance();
			} catch (InstantiationException | IllegalAccessException ex) {
				Logger.getLogger(ColumnDataHandler.class.getName()).log(Level.SEVERE, null, ex);
			}			
		}
	}
		
	private static final String NLPENUMDATAKEY = "NLPENUMDATAKEY";
	
	/**
	 * A null clusterID always takes the database-level path; otherwise the request flag decides
	 * between the database-level and cluster-level lookups.
	 */
	public static ColumnDataHolder getColumnDataHolder(Long dbID, Long clusterID, HttpServletRequest request) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		if(clusterID == null) {
			return getColumnData(dbID, request);			
		}
		// once the database-level data has been loaded in this request, reuse it instead of the cluster data
		Object obj = request == null ? null : request.getAttribute("is_nlpdbenumdata_accessed");
		// The database-level lookup sets this flag even when it found nothing, so cluster calls in
		// that request then receive the empty placeholder holder it stored.
		if(obj != null && (Boolean) obj)
			return getColumnData(dbID, request);
		return getColumnData(dbID, clusterID, request);
	}
	
	/**
	 * Cluster-level lookup keyed by database and cluster together for the request, LRU and
	 * secondary stores, while the staleness drops below pass only the database ID.
	 */
	private static ColumnDataHolder getColumnData(Long dbID, Long clusterID, HttpServletRequest request) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		if(dbID == null) {
			// The fallback happens before any key is built, so a null dbID and the default ID
			// share the same request attribute and store entries.
			dbID = RAZConstants.DEFAULT_DB_ID;
		}
		if(request != null) {
			// A request-scoped hit ends the call here, skipping the stores, the staleness check
			// and the tracing.
			Object columnDataHolder = request.getAttribute(NLPENUMDATAKEY + ColumnDataUtil.getDBClusterKey(dbID, clusterID));
			if(columnDataHolder != null) {
				return (ColumnDataHolder) columnDataHolder;
			}
		}
		long startTime = System.currentTimeMillis();
		NLPTracer.startMethodAction("Column.getColumnDataHolder", new StringTrace(""), true);
		ColumnDataHolder columnDataHolder = null;
		// These are looked up on every call, unlike the LRU store, which is fixed once when the
		// class loads.
		ColumnDataStorageInterface secondaryStorageImpl = RAZUtil.getColumnDataSecondaryStorageImpl();
		NLPColumnDataAPIInterface requester = RAZUtil.getNLPColumnEnumDataRequester();
		Boolean isDefaultLRUEnabled = RAZUtil.isDefaultLRUStorageEnabled();
		Boolean isSecondaryStorageEnabled = RAZUtil.isDefaultSecondaryStorageEnabled();
		// SERVICE is the starting label, so it is also what gets reported when no source returned
		// a holder.
		String dataFetchMode = "SERVICE";
		if(isDefaultLRUEnabled) {
			columnDataHolder = primaryLRUStorage.getColumnDataHolder(dbID, clusterID, request);
			if(columnDataHolder != null) {
				dataFetchMode = "LRU";
			}
		}
		if(columnDataHolder == null) {
			// The secondary store is used only when its flag is on and an implementation is
			// configured; either alone is not enough.
			if(isSecondaryStorageEnabled && secondaryStorageImpl != null) {
				columnDataHolder = secondaryStorageImpl.getColumnDataHolder(dbID, clusterID, request);
				if(columnDataHolder != null) {
					dataFetchMode = "REDIS";
				}
			}
			// Promotes a secondary-store hit into the LRU store so the next lookup in this process
			// is served from memory.
			if(columnDataHolder != null && isDefaultLRUEnabled) {
				setColumnDataHolder(primaryLRUStorage, columnDataHolder, dbID, clusterID, request);
			}
		}
		// The cached holder's createdTime is sent to the requester. If it reports modification,
		// the holder is removed from both stores and nulled, which forces the service fetch below.
		if(columnDataHolder != null && requester.isEnumDataModified(dbID, columnDataHolder.getCreatedTime(), request)) {
			if(isDefaultLRUEnabled) {
				dropColumnDataHolder(primaryLRUStorage, dbID, request);
			}
			if(isSecondaryStorageEnabled && secondaryStorageImpl != null) {
				dropColumnDataHolder(secondaryStorageImpl, dbID, request);
			}
			columnDataHolder = null;
		}
		if(columnDataHolder == null) {
			columnDataHolder = requester.getColumnDataHolder(dbID, clusterID, request);
			if(columnDataHolder != null) {
				dataFetchMode = "SERVICE";
				// A holder not eligible for cache is still returned and kept on the request, but
				// is never written to either store, so each new request fetches it from the
				// service again.
				if(columnDataHolder.isEligibleForCache()) {
					if(isDefaultLRUEnabled) {
						setColumnDataHolder(primaryLRUStorage, columnDataHolder, dbID, clusterID, request);
					}
					if(isSecondaryStorageEnabled && secondaryStorageImpl != null) {
						setColumnDataHolder(secondaryStorageImpl, columnDataHolder, dbID, clusterID, request);
					} 
				}
			}
		}
		if(request != null) {
			if(columnDataHolder != null) {
				request.setAttribute(NLPENUMDATAKEY + ColumnDataUtil.getDBClusterKey(dbID, clusterID), columnDataHolder);
			} else {
				// On a miss an empty holder is stored, so later calls in the same request return
				// it at the attribute check instead of repeating the store and service lookups;
				// only the first call in a request can return null.
				ColumnDataHolder tempColumnDataHolder = new ColumnDataHolder();
				request.setAttribute(NLPENUMDATAKEY + ColumnDataUtil.getDBClusterKey(dbID, clusterID), tempColumnDataHolder);
				NLPTracer.timeMethodAction("Column.getColumnDataHolder", new StringTrace("SRL not enabled"), startTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND);				
			}
		}
		long endTime = System.currentTimeMillis();
		if(columnDataHolder != null) {
			// Builds one trace line of column counts and memory figures; the trie node, leaf and
			// memory figures are added only when the match model has a tree.
			StringBuilder messageBuilder = new StringBuilder();
			messageBuilder.append("Total memory (LRU Meta cache)").append(ColumnDataLRUStorage.getapproxMemConsumedBySRLData()).append(" ");
			messageBuilder.append("SRLDistinctDataCount=").append(columnDataHolder.getTotalDistinctData()).append(" ")
					.append("SRLStringColumns=").append(columnDataHolder.getTotalSRLStringColumns()).append(" ")
					.append("SRLDateColumns=").append(columnDataHolder.getTotalSRLDateColumns()).append(" ")
					.append("SRLNumericColumns=").append(columnDataHolder.getTotalSRLNumericColumns()).append(" ")
					.append("MaxDistinctDataInAColumn=").append(columnDataHolder.getMaximumDistinctDataInAColumn()).append(" ");
			DBDataMatchFinderModel dbDataMatchFinderModel = columnDataHolder.getEnumDBDataMatchFinderModel();
			if (dbDataMatchFinderModel != null) {
				if (dbDataMatchFinderModel.getTree() != null) {
					Long totalBytes = dbDataMatchFinderModel.getTree().getApproxMemBytes();
					String memInString = RAZUtil.getMemInString(totalBytes);
					messageBuilder.append("total Trie nodes=").append(dbDataMatchFinderModel.getTree().getTotalNodes()).append(" ")
							.append("total Trie leaves=").append(dbDataMatchFinderModel.getTree().getTotalLeaves()).append(" ")
							.append("Trie mem=").append(memInString).append(" ");
					NLPTracer.updateStats("DATA_TRIE_SIZE", new LongStats(totalBytes));
				}
			}
			messageBuilder.append("ColumnDataMap Mem=").append(RAZUtil.getMemInString(columnDataHolder.getApproxIDHolderColDataMapMem())).append(" ")
				.append("Total Memory=").append(RAZUtil.getMemInString(columnDataHolder.getApproxMem())).append(" ");
			NLPTracer.timeMethodAction("ColumnDataUtil.getDataTrie", new StringTrace(messageBuilder.toString()), startTime, endTime, TimeNotation.MILLI_SECOND);
		}
		NLPTracer.updateStats("DATA_FETCH_TYPE", new StringStats(dataFetchMode));
		NLPTracer.endMethodAction("Column.getColumnDataHolder", new StringTrace(""), startTime, endTime, TimeNotation.MILLI_SECOND, true);
		return columnDataHolder;
	}
	
	/**
	 * Database-level lookup with the same source order as the cluster lookup, but keyed by dbID
	 * alone; for example, dbID 5 is kept under the request attribute NLPENUMDATAKEY5.
	 */
	private static ColumnDataHolder getColumnData(Long dbID, HttpServletRequest request) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		if(dbID == null) {
			dbID = RAZConstants.DEFAULT_DB_ID;
		}
		if(request != null) {
			Object columnDataHolder = request.getAttribute(NLPENUMDATAKEY + dbID);
			if(columnDataHolder != null) {
				return (ColumnDataHolder) columnDataHolder;
			}
		}
		ColumnDataHolder columnDataHolder = null;
		ColumnDataStorageInterface secondaryStorageImpl = RAZUtil.getColumnDataSecondaryStorageImpl();
		NLPColumnDataAPIInterface requester = RAZUtil.getNLPColumnEnumDataRequester();
		Boolean isDefaultLRUEnabled = RAZUtil.isDefaultLRUStorageEnabled();
		Boolean isRedisStorageEnabled = RAZUtil.isDefaultSecondaryStorageEnabled();
		long startTime = System.currentTimeMillis();
		NLPTracer.startMethodAction("Column.getColumnDataHolder", new StringTrace(""), true);
		String dataFetchMode = "SERVICE";
		if(isDefaultLRUEnabled) {
			columnDataHolder = primaryLRUStorage.getColumnDataHolder(dbID, request);
			if(columnDataHolder != null) {
				dataFetchMode = "LRU";
			}
		}
		if(columnDataHolder == null) {
			if(isRedisStorageEnabled && secondaryStorageImpl != null) {
				columnDataHolder = secondaryStorageImpl.getColumnDataHolder(dbID, request);
				if(columnDataHolder != null) {
					dataFetchMode = "REDIS";
				}
			}
			if(columnDataHolder != null && isDefaultLRUEnabled) {
				setColumnDataHolder(primaryLRUStorage, columnDataHolder, dbID, request);
			}
		}
		if(columnDataHolder != null && requester.isEnumDataModified(dbID, columnDataHolder.getCreatedTime(), request)) {
			if(isDefaultLRUEnabled) {
				dropColumnDataHolder(primaryLRUStorage, dbID, request);
			}
			if(isRedisStorageEnabled && secondaryStorageImpl != null) {
				dropColumnDataHolder(secondaryStorageImpl, dbID, request);
			}
			columnDataHolder = null;
		}
		if(columnDataHolder == null) {
			columnDataHolder = requester.getColumnDataHolder(dbID, request);
			if(columnDataHolder != null) {
				dataFetchMode = "SERVICE";
				if(columnDataHolder.isEligibleForCache()) {
					if(isDefaultLRUEnabled) {
						setColumnDataHolder(primaryLRUStorage, columnDataHolder, dbID, request);
					}
					if(isRedisStorageEnabled && secondaryStorageImpl != null) {
						setColumnDataHolder(secondaryStorageImpl, columnDataHolder, dbID, request);
					}
				}
			}
		}
		if(request != null) {
			// Set whether or not a holder was found; from then on getColumnDataHolder routes every
			// cluster call in this request to this method.
			request.setAttribute("is_nlpdbenumdata_accessed", true);
			if(columnDataHolder != null) {
				request.setAttribute(NLPENUMDATAKEY + dbID, columnDataHolder);
			} else {
				ColumnDataHolder tempColumnDataHolder = new ColumnDataHolder();
				request.setAttribute(NLPENUMDATAKEY + dbID, tempColumnDataHolder);
				NLPTracer.timeMethodAction("Column.getColumnDataHolder", new StringTrace("SRL not enabled"), startTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND);				
			}
		}
		long endTime = System.currentTimeMillis();
		if(columnDataHolder != null) {
			StringBuilder messageBuilder = new StringBuilder();
			messageBuilder.append("Total memory (LRU Meta cache)").append(ColumnDataLRUStorage.getapproxMemConsumedBySRLData()).append(" ");
			messageBuilder.append("SRLStringColumns=").append(columnDataHolder.getTotalSRLStringColumns()).append(" ")
				.append("SRLDateColumns=").append(columnDataHolder.getTotalSRLDateColumns()).append(" ")
				.append("SRLNumericColumns=").append(columnDataHolder.getTotalSRLNumericColumns()).append(" ");
				DBDataMatchFinderModel dbDataMatchFinderModel = columnDataHolder.getEnumDBDataMatchFinderModel();
				if(dbDataMatchFinderModel != null && dbDataMatchFinderModel.getTree() != null) {
					Long totalBytes = dbDataMatchFinderModel.getTree().getApproxMemBytes();
					String memInString = RAZUtil.getMemInString(totalBytes);
					messageBuilder.append("total Trie nodes=").append(dbDataMatchFinderModel.getTree().getTotalNodes()).append(" ")
						.append("total Trie leaves=").append(dbDataMatchFinderModel.getTree().getTotalLeaves()).append(" ")
						.append("Trie mem=").append(memInString).append(" ");
					NLPTracer.updateStats("DATA_TRIE_SIZE", new LongStats(totalBytes));
				}
			messageBuilder.append("ColumnDataMap Mem=").append(RAZUtil.getMemInString(columnDataHolder.getApproxIDHolderColDataMapMem())).append(" ")
				.append("Total Memory=").append(RAZUtil.getMemInString(columnDataHolder.getApproxMem())).append(" ");
			NLPTracer.timeMethodAction("Column.getColumnDataHolder", new StringTrace(messageBuilder.toString()), startTime, endTime, TimeNotation.MILLI_SECOND);
		}
		NLPTracer.updateStats("DATA_FETCH_TYPE", new StringStats(dataFetchMode));
		NLPTracer.endMethodAction("Column.getColumnDataHolder", new StringTrace(""), startTime, endTime, TimeNotation.MILLI_SECOND, true);
		return columnDataHolder;
	}
	
	/**
	 * These writers and the dropper are static synchronized, so store writes and drops from all
	 * threads are serialized on the class lock, while reads go unlocked.
	 */
	private static synchronized void setColumnDataHolder(ColumnDataStorageInterface columnDataStorageImpl, ColumnDataHolder columnDataHolder, Long dbID, HttpServletRequest request) {
		columnDataStorageImpl.setColumnDataHolder(columnDataHolder, dbID, request);		
	}
	
	private static synchronized void setColumnDataHolder(ColumnDataStorageInterface columnDataStorageImpl, ColumnDataHolder columnDataHolder, Long dbID, Long clusterID, HttpServletRequest request) {
		columnDataStorageImpl.setColumnDataHolder(columnDataHolder, dbID, clusterID, request);		
	}
	
	private static synchronized void dropColumnDataHolder(ColumnDataStorageInterface columnDataStorageImpl, Long dbID, HttpServletRequest request) {
		columnDataStorageImpl.drop(dbID, request); 		
	}
		
	/**
	 * Drops the database from the LRU store and from any configured secondary store, then reloads
	 * it; the secondary drop does not check the secondary-enabled flag. The reload checks the
	 * request attribute first, so if this request already holds a holder for dbID, that holder is
	 * returned and nothing is fetched or re-cached.
	 */
	public static void refreshNLPDatabaseColumnData(Long dbID, HttpServletRequest request) throws ClassNotFoundException, InstantiationException, IllegalAccessException, Exception {		
		Boolean isDefaultLRUEnabled = RAZUtil.isDefaultLRUStorageEnabled();
		if(isDefaultLRUEnabled && primaryLRUStorage != null) {
			primaryLRUStorage.drop(dbID, request);
		}
		ColumnDataStorageInterface secondaryStorage = RAZUtil.getColumnDataSecondaryStorageImpl();
		if(secondaryStorage != null) {
			secondaryStorage.drop(dbID, request);
		}
		getColumnData(dbID, request);
	}
	
	/**
	 * Works like the database refresh, except that the drops pass only dbID while the reload goes
	 * through the lookup for the given cluster.
	 */
	public static void refreshNLPClusterColumnData(Long dbID, Long clusterID, HttpServletRequest request) throws ClassNotFoundException, InstantiationException, IllegalAccessException, Exception {		
		Boolean isDefaultLRUEnabled = RAZUtil.isDefaultLRUStorageEnabled();
		if(isDefaultLRUEnabled && primaryLRUStorage != null) {
			primaryLRUStorage.drop(dbID, request);
		}
		ColumnDataStorageInterface secondaryStorage = RAZUtil.getColumnDataSecondaryStorageImpl();
		if(secondaryStorage != null) {
			secondaryStorage.drop(dbID, request);
		}
		getColumnData(dbID, clusterID, request);
	}
}
