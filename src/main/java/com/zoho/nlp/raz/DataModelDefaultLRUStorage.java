/*
 * Caches database and cluster metadata, plus generated queries per user, in static maps shared by
 * every instance, and evicts the least recently accessed keys when a count or memory limit would
 * be exceeded. A database is keyed by its ID and a cluster by dbID_clusterID, and that key links
 * the metadata, access-time and query maps. Stores check capacity, evict if needed, then update
 * the entry, the memory total and the access time. Drop and eviction clear a key from all three
 * maps, and every public method holds the class lock.
 */
package com.zoho.nlp.raz;

import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.datamodel.meta.NLPCluster;
import com.zoho.nlp.datamodel.meta.NLPDataBase;
import com.zoho.nlp.querysuggestion.SuggestedQueryWrapper;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.raz.util.RAZUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DataModelDefaultLRUStorage implements DataModelStorageInterface{
	private static final Logger LOGGER = Logger.getLogger(DataModelDefaultLRUStorage.class.getName());
	
	/**
	 * the below structure holds the meta info of the database.
	 * DBID ---> String
	 * NLPDatabaseObject ---> Object
	 * the object is entityModel meta for that specific DBID.
	 * the same hashmap is used to maintain the cluster info as well.
	 * E.g: dbID_clusterID as key.
	 */
	private static HashMap<String,Object> dbIDNLPMetaDataMap = new HashMap<String,Object>();
	/**
	 * Maps each cached key to when it was last stored or, for databases only, last read;
	 * removeLeastUsedMeta sorts these times ascending to pick the keys to evict.
	 */
	private static BidirectionalMap<String,Long> dbIDVSLastAccessMap = new BidirectionalMap<String,Long>();
	/**
	 * the below structure holds the approximate memory consumed by LRU.
	 * Initially set to zero
	 */
	
	private static long approxMemConsumedByMeta = 0;
	@Override
	public NLPDataBase getNLPDataBase(Long dbID,HttpServletRequest request) {
		synchronized (DataModelDefaultLRUStorage.class) {
		String key = dbID.toString();
		// A hit refreshes the key's access time, moving it to the back of the eviction order; a
		// miss logs and returns null.
		if (dbIDNLPMetaDataMap.containsKey(key)) {
			NLPDataBase nlpDataBase = (NLPDataBase)dbIDNLPMetaDataMap.get(key);
			Long curTime = System.currentTimeMillis();
			dbIDVSLastAccessMap.put(dbID.toString(), curTime); //Used for LRU Mech
			return nlpDataBase;
		}
		LOGGER.log(Level.WARNING, "Requested data model is not available in LRUCache");
		return null;
		}
	}

	@Override
	public NLPCluster getNLPCluster(Long dbID,Long clusterID,HttpServletRequest request) {
		synchronized (DataModelDefaultLRUStorage.class) {
		String key = dbID+"_"+clusterID;
		// Cluster reads do not refresh the access time, so a cluster's eviction order follows when
		// it was last stored.
		if (dbIDNLPMetaDataMap.containsKey(key)) {
			NLPCluster nlpCLuster = (NLPCluster)dbIDNLPMetaDataMap.get(key);
			return nlpCLuster;
		}
		LOGGER.log(Level.WARNING, "Requested cluster/data model is not available in LRUCache");
		return null;
		}
	}
	
	
	@Override
	public void drop(Long dbID,HttpServletRequest request) {
		synchronized (DataModelDefaultLRUStorage.class) {
		String dbIDStr = dbID.toString();
		Set<String> removeList = new HashSet<String>();
		// Keys are gathered first and removed in a second loop, because removing from the key set
		// while iterating it would throw ConcurrentModificationException. Matching on the '_'
		// suffix means dropping 12 removes 12_5 but not 123 or 123_5.
		for(String key :dbIDNLPMetaDataMap.keySet()){
			//The DB key is dbID and the Cluster key is dbID_clusterID
			if(key.equals(dbIDStr) || key.startsWith(dbIDStr + "_")) {
				removeList.add(key);
			}
		}
		for(String key:removeList){
			Object metaObj = dbIDNLPMetaDataMap.get(key);
			// The size is subtracted before removal, while the object is still there to report it.
			subMetaObjMem(metaObj);
			dbIDNLPMetaDataMap.remove(key);
			dbIDVSLastAccessMap.removeKey(key); //Used for LRU Mech
			if(dbIDGeneratedQueryMap.containsKey(key)) {
				dbIDGeneratedQueryMap.remove(key);
			}
		}
		}
	}
	
	@Override
	public void dropAll() {
		synchronized (DataModelDefaultLRUStorage.class) {
		empty();
		// The meta, access and generated-query maps are replaced and the memory counter zeroed here.
		approxMemConsumedByMeta = 0;
		}
	}

	private static synchronized void empty() {
		dbIDNLPMetaDataMap = new HashMap<String,Object>();
		dbIDVSLastAccessMap = new BidirectionalMap<String,Long>();
		dbIDGeneratedQueryMap = new HashMap<String,HashMap<String,SuggestedQueryWrapper>>();
	}

	@Override
	public void storeNLPDataBase(Long dbID,HttpServletRequest request, NLPDataBase nlpDataBase) {
		synchronized (DataModelDefaultLRUStorage.class) {
		String key = dbID.toString();
		long approxMemOfNLPDatabase = nlpDataBase.getApproxMem();
		// An object whose size reaches the threshold is not cached, and the call returns without
		// logging.
		if(approxMemOfNLPDatabase<RAZUtil.getThresholdMemForMetaLRUCache()) {
			//Else case we dont cache the NLPDatabase
			if(!dbIDNLPMetaDataMap.containsKey(key)) {
				if(!canBeCached(approxMemOfNLPDatabase) && !removeLeastUsedMeta(approxMemOfNLPDatabase)) {
					LOGGER.log(Level.SEVERE, "No Space to Store, LRU removal failed!");
					return;
				}
			}
			// Subtracts the old entry's size first, which does nothing for a new key because get
			// returns null. Replacing a 300-unit entry with a 500-unit one raises the total by
			// 200.
			subMetaObjMem(dbIDNLPMetaDataMap.get(key));
			updateDBIDNLPMetaDBMap(key, nlpDataBase);
			addLRUConsumedMem(approxMemOfNLPDatabase);
			updateDBIDLastAccessMap(key,System.currentTimeMillis());
		}
		}
	}

	@Override
	public void storeNLPCluster(Long dbID, HttpServletRequest request, NLPCluster nlpCluster) {
		synchronized (DataModelDefaultLRUStorage.class) {
		long approxMemOfNLPCluster = nlpCluster.getApproxMem();
		if(approxMemOfNLPCluster<RAZUtil.getThresholdMemForMetaLRUCache()) {
			//Else case we dont cache the NLPCluster
			String key = dbID+"_"+nlpCluster.getClusterID();
			if(!dbIDNLPMetaDataMap.containsKey(key)) {
				if(!canBeCached(approxMemOfNLPCluster) && !removeLeastUsedMeta(approxMemOfNLPCluster)) {
					LOGGER.log(Level.SEVERE, "No Space to Store, LRU removal failed!");
					return;
				}
			}
			// Same accounting as storeNLPDataBase: the replaced cluster's size is subtracted
			// before the new size is added.
			subMetaObjMem(dbIDNLPMetaDataMap.get(key));
			updateDBIDNLPMetaClusterMap(key, nlpCluster);
			addLRUConsumedMem(approxMemOfNLPCluster);
			updateDBIDLastAccessMap(key,System.currentTimeMillis());
		}
		}
	}
	
	private synchronized void updateDBIDLastAccessMap(String key,Long time) {
		dbIDVSLastAccessMap.put(key, time);
	}
	
	private synchronized void updateDBIDNLPMetaClusterMap(String key,NLPCluster nlpCluster) {
		dbIDNLPMetaDataMap.put(key, nlpCluster);
	}
	
	private synchronized void updateDBIDNLPMetaDBMap(String key,NLPDataBase nlpDatabase) {
		dbIDNLPMetaDataMap.put(key, nlpDatabase);
	}

	@Override
	public Boolean containsNLPDataBase(Long dbID,HttpServletRequest request) {
		synchronized (DataModelDefaultLRUStorage.class) {
		String key = dbID.toString();
		// Only the database key is checked, so cached clusters of the same database do not count.
		return dbIDNLPMetaDataMap.containsKey(key);
		}
	}
	
	/**
	 * the below structure holds the generated queries for respective dbID
	 * DBID ---> String
	 * SuggestedQuery ---> HashMap<String,SuggestedQueryWrapper>
	 * 				ZUID(String) - isOwnerOrAdmin ----> SuggestedQueryWrapper
	 */
		
	private static HashMap<String, HashMap<String, SuggestedQueryWrapper>> dbIDGeneratedQueryMap = new HashMap<String,HashMap<String,SuggestedQueryWrapper>>();
	
	@Override
	public SuggestedQueryWrapper getGeneratedQueries(Long dbID,HttpServletRequest request,Boolean isAllViewAccessible) {
		synchronized (DataModelDefaultLRUStorage.class) {
		String key = dbID.toString();
		if(dbIDGeneratedQueryMap.containsKey(key)){
			String newKey;
			// A null isAllViewAccessible counts as false. Owners and admins share one entry under
			// OWNERORADMIN, and every other user reads only the entry under their own ZUID. Null
			// is returned when either the key or that entry is missing.
			if (isAllViewAccessible!=null && isAllViewAccessible) {
				newKey = "OWNERORADMIN";
			}
			else {
				newKey = RAZUtil.getUserZUID().toString();
			}
			HashMap<String, SuggestedQueryWrapper> dbKeysMap =dbIDGeneratedQueryMap.get(key);
			if(dbKeysMap.containsKey(newKey)) {
				return dbKeysMap.get(newKey);
			}
		}
		LOGGER.log(Level.WARNING, "Requested DB does not have the generated query in LRU!!!");
		return null;
		}
	}
	
	@Override
	public SuggestedQueryWrapper getGeneratedQueries(Long dbID,Long clusterID, HttpServletRequest request,Boolean isAllViewAccessible) {
		synchronized (DataModelDefaultLRUStorage.class) {
		// Same lookup as the database overload, but under dbID_clusterID, so cluster queries stay
		// apart from whole-database queries.
		String key = dbID + "_"+ clusterID;
		if(dbIDGeneratedQueryMap.containsKey(key)){
			String newKey;
			if (isAllViewAccessible!=null && isAllViewAccessible) {
				newKey = "OWNERORADMIN";
			}
			else {
				newKey = RAZUtil.getUserZUID().toString();
			}
			HashMap<String, SuggestedQueryWrapper> dbKeysMap =dbIDGeneratedQueryMap.get(key);
			if(dbKeysMap.containsKey(newKey)) {
				return dbKeysMap.get(newKey);
			}
		}
		LOGGER.log(Level.WARNING, "Requested DB_Cluster does not have the generated query in LRU!!!");
		return null;
		}
	}
	
	@Override
	public Boolean storeGeneratedQueries(Long dbID,HttpServletRequest request,SuggestedQueryWrapper generatedQueries,Boolean isAllViewAccessible) {
		synchronized (DataModelDefaultLRUStorage.class) {
		String key = dbID.toString();
		// Queries are accepted only while this key's metadata is cached; drop and eviction later
		// clear both maps together.
		if(dbIDNLPMetaDataMap.containsKey(key)) {
			String newKey;
			if (isAllViewAccessible!=null && isAllViewAccessible) {
				newKey = "OWNERORADMIN";
			}
			else {
				newKey = RAZUtil.getUserZUID().toString();
			}
			HashMap<String, SuggestedQueryWrapper> dbKeysMap =new HashMap<String, SuggestedQueryWrapper>();
			// The existing inner map is reused, so entries stored under the same key for other
			// users or for OWNERORADMIN are kept. Storing again for the same user replaces only
			// that user's entry.
			if(dbIDGeneratedQueryMap.containsKey(key)) {
				dbKeysMap = dbIDGeneratedQueryMap.get(key);
			}
			dbKeysMap.put(newKey, generatedQueries);
			dbIDGeneratedQueryMap.put(key, dbKeysMap);
			return true;
		}
		LOGGER.log(Level.WARNING, "Sorry, queries not stored as the respective mera information is not available in LRU cache");
		return false;
		}
	}
	
	@Override
	public Boolean storeGeneratedQueries(Long dbID,Long clusterID, HttpServletRequest request,SuggestedQueryWrapper generatedQueries,Boolean isAllViewAccessible) {
		synchronized (DataModelDefaultLRUStorage.class) {
		String key = dbID+"_"+clusterID;
		// Requires the cluster's own dbID_clusterID metadata; a cached database alone is not
		// enough.
		if(dbIDNLPMetaDataMap.containsKey(key)) {
			String newKey;
			if (isAllViewAccessible!=null && isAllViewAccessible) {
				newKey = "OWNERORADMIN";
			}
			else {
				newKey = RAZUtil.getUserZUID().toString();
			}
			HashMap<String, SuggestedQueryWrapper> dbKeysMap =new HashMap<String, SuggestedQueryWrapper>();
			if(dbIDGeneratedQueryMap.containsKey(key)) {
				dbKeysMap = dbIDGeneratedQueryMap.get(key);
			}
			dbKeysMap.put(newKey, generatedQueries);
			dbIDGeneratedQueryMap.put(key, dbKeysMap);
			return true;
		}
		LOGGER.log(Level.WARNING, "Sorry, queries not stored as the respective mera information is not available in LRU cache");
		return false;
		}
	}
	
	public static String getApproxMemOccupiedByMeta(){
		// Reads the counter without taking the class lock.
		return RAZUtil.getMemInString(approxMemConsumedByMeta);
	}
	
	private synchronized Boolean removeLeastUsedMeta(long currMetaObjMemSize) {
		// The mechanism is read from RAZUtil on each call. Any value other than count or memory
		// evicts nothing and returns FALSE, so the store is refused.
		String lruMech = RAZUtil.getLRUMechanismForMeta();
		if(lruMech.equals("count")){
			try {
				List<Long> timeStampList = new ArrayList<Long>(dbIDVSLastAccessMap.getValSet());
				// Sorting the list 
		        Collections.sort(timeStampList);
		        for(int i=0;i<RAZConstants.LRU_LIMIT.intValue();i++){
		        	String id = dbIDVSLastAccessMap.removeVal(timeStampList.get(i));
		        	// Only the exact key is evicted, so evicting a database leaves its
		        	// dbID_clusterID entries cached, unlike drop.
		        	Object metaObj = dbIDNLPMetaDataMap.get(id);
					subMetaObjMem(metaObj);
					dbIDNLPMetaDataMap.remove(id);
					if(dbIDGeneratedQueryMap.containsKey(id)) {
						dbIDGeneratedQueryMap.remove(id);
					}	
		        }
				return Boolean.TRUE;
			}
			catch(Exception e) {
				LOGGER.log(Level.SEVERE, "Unable to remove least recently used db", e);
				return Boolean.FALSE;
			}
		}	
		else if(lruMech.equals("memory")){
			List<Long> timeStampList = new ArrayList<Long>(dbIDVSLastAccessMap.getValSet());
	        // Evicts oldest first, one key at a time, until the new object fits. With a limit of
	        // 1000, 900 used and a 300-unit object, evicting a 250-unit entry gives 650 + 300 =
	        // 950 and returns TRUE. If the object would not fit even in an empty cache, every key
	        // is evicted and FALSE is returned.
	        Collections.sort(timeStampList);	// Sorting the list 
	        for(int i=0;i<timeStampList.size();i++){
	        	String id = dbIDVSLastAccessMap.removeVal(timeStampList.get(i));
	        	Object metaObj = dbIDNLPMetaDataMap.get(id);
				subMetaObjMem(metaObj);
				dbIDNLPMetaDataMap.remove(id);
				if(dbIDGeneratedQueryMap.containsKey(id)) {
					dbIDGeneratedQueryMap.remove(id);
				}
				long newMemReq = approxMemConsumedByMeta+currMetaObjMemSize;
				if(newMemReq<RAZUtil.getMaxMemForLRUMeta()) {
					return Boolean.TRUE;
				}
	        }
	        return Boolean.FALSE;
		}	
		return Boolean.FALSE;
	}
	
	private static Boolean canBeCached(long currMetaObjMem) {
		String lruMech = RAZUtil.getLRUMechanismForMeta();
		if(lruMech.equals("count")) {
			// The count limit covers databases and clusters together, and the cache counts as full
			// once its size reaches getMetaDataLRULimit.
			if(dbIDNLPMetaDataMap.size()<RAZUtil.getMetaDataLRULimit().intValue()) {
				return Boolean.TRUE;
			}
			return Boolean.FALSE;
		}
		else if(lruMech.equals("memory")) {
			// The test is strictly less-than: with 700 used and a 300-unit object against a limit
			// of 1000, the object is refused.
			if((approxMemConsumedByMeta+currMetaObjMem)<RAZUtil.getMaxMemForLRUMeta()) {
				return Boolean.TRUE;
			}
			return Boolean.FALSE;
		}
		return Boolean.FALSE;
	}
	
	/**
	 * This function identifies the memory of the removed metaObj and subtracts from the LRU mem count.
	 * @param metaObj Either NLPDataBase object or NLPCluster Object
	 */
	private void subMetaObjMem(Object metaObj) {
		// Null, which store methods pass for a new key, and objects of any other type leave the
		// total unchanged.
		if(metaObj!=null) {
			if(metaObj instanceof NLPDataBase) {
				NLPDataBase tempNLPDatabase = (NLPDataBase)metaObj;
				long tempApproxMem = tempNLPDatabase.getApproxMem();
				subLRUConsumedMem(tempApproxMem);
			}
			else if(metaObj instanceof NLPCluster) {
				NLPCluster tempNLPCluster = (NLPCluster)metaObj;
				long tempApproxMem = tempNLPCluster.getApproxMem();
				subLRUConsumedMem(tempApproxMem);
			}
		}
	}

	private static synchronized void addLRUConsumedMem(long memToBeAdded){
		approxMemConsumedByMeta+=memToBeAdded;
	}
	
	private static synchronized void subLRUConsumedMem(long memToBeSubracted) {
		approxMemConsumedByMeta-=memToBeSubracted;
	}

}
