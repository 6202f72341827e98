/*
 * Keeps column data holders in a process-wide in-memory cache keyed by db id or by db id plus
 * cluster id, and evicts the least recently accessed entries when the cache is full. All state is
 * static (the holder map, a bidirectional map from key to last access time, and a running memory
 * total), so every instance shares one cache. Reads stamp the access time. Writes check a size
 * threshold, then replace an existing key, fit within the configured count or memory limit, or
 * evict the oldest entries first. Reads, drops and stores each hold the class lock.
 */
package com.zoho.nlp.raz.datamodel.data;

import com.zoho.nlp.datamodel.data.ColumnDataHolder;
import com.zoho.nlp.datastructure.BidirectionalMap;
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

public class ColumnDataLRUStorage implements ColumnDataStorageInterface {

    private static final Logger LOGGER = Logger.getLogger(ColumnDataLRUStorage.class.getName());

    /**
     * Maps each cache key to its holder; its key set is kept in step with the keys of the
     * access-time map.
     */
    private static HashMap<String, ColumnDataHolder> dbIDNLPDataMap = new HashMap<>();
    /**
     * Maps each key to its last access time in milliseconds; eviction sorts the values ascending
     * and uses removeVal to map a timestamp back to its key.
     */
    private static BidirectionalMap<String,Long> dbIDVSLastAccessSRLMap = new BidirectionalMap<>();

    /**
     * Running sum of getApproxMem over cached holders. It rises on every store and falls on
     * eviction, drop or replacement.
     */
    private static long approxMemConsumedBySRLData = 0;

    @Override
    public ColumnDataHolder getColumnDataHolder(Long dbID, HttpServletRequest request) {
        // Uses the plain db id as the key, distinct from the cluster key form used by the
        // overloads that take a cluster id.
        String key = dbID.toString();
        return getColumnDataHolder(key);
    }
    
    @Override
    public void drop(Long dbID, HttpServletRequest request) {
        
        synchronized (ColumnDataLRUStorage.class) {
        String dbIDStr = dbID.toString();
        
        // Matches are collected first so the map is not modified while its key set is being
        // iterated.
        Set<String> removeList = new HashSet<>();
        
        // Keys are either the db id alone or the db id followed by "_" and the cluster id
        for(String key : dbIDNLPDataMap.keySet()) {
            // A key of "12_7" gives "12" as token 0, and a plain "12" gives itself, so both forms
            // of a db's keys are dropped together.
            String [] keyTokens = key.split("_");
            String targetDBID = keyTokens[0];
            
            if(dbIDStr.equals(targetDBID)) {
                removeList.add(key);
            }
        }
        
        for(String key : removeList) {
            ColumnDataHolder columnDataHolder = dbIDNLPDataMap.get(key);
            // Subtracted before removal so the running memory total falls by this holder's size.
            subColumnDataMem(columnDataHolder);
            dbIDNLPDataMap.remove(key);
            dbIDVSLastAccessSRLMap.removeKey(key);
        }
        }
    }

    @Override
    public void setColumnDataHolder(ColumnDataHolder columnDataHolder, Long dbID, HttpServletRequest request) {
        String key = dbID.toString();
        setColumnDataHolder(key, columnDataHolder);
    }

    @Override
    public Boolean containsEnumData(Long dbID, HttpServletRequest request) {
        String key = dbID.toString();
        // Checks only the plain db-id key, so entries stored under a cluster key are not seen
        // here.
        return dbIDNLPDataMap.containsKey(key);
    }

    @Override
    public void setColumnDataHolder(ColumnDataHolder columnDataHolder, Long dbID, Long clusterID, HttpServletRequest request) {
        String key = ColumnDataUtil.getDBClusterKey(dbID, clusterID);
        setColumnDataHolder(key, columnDataHolder);
    }

    @Override
    public ColumnDataHolder getColumnDataHolder(Long dbID, Long clusterID, HttpServletRequest request) {
        String key = ColumnDataUtil.getDBClusterKey(dbID, clusterID);
        return getColumnDataHolder(key);
    }
    
    public static String getapproxMemConsumedBySRLData(){
        return RAZUtil.getMemInString(approxMemConsumedBySRLData);
    }

    public ColumnDataHolder getColumnDataHolder(String key) {
        synchronized (ColumnDataLRUStorage.class) {
        if (dbIDNLPDataMap.containsKey(key)) {
            ColumnDataHolder columnDataHolder = dbIDNLPDataMap.get(key);
            
            Long curTime = System.currentTimeMillis();
            // Refreshing the time moves this key to the back of the eviction order.
            dbIDVSLastAccessSRLMap.put(key, curTime);
            
            return columnDataHolder;
        }
        
        LOGGER.log(Level.WARNING, "Requested enum data is not available in LRUCache");

        return null;
        }
    }

    /**
     * Holders whose approximate size reaches the threshold are not stored and nothing is logged.
     * On a store, any old holder under the same key is subtracted before the new size is added, so
     * replacing a 30-unit holder with a 50-unit one moves the total from T to T-30+50.
     */
    private synchronized static void setColumnDataHolder(String key, ColumnDataHolder columnDataHolder) {
        long approxSizeOfColumnDataHolder = columnDataHolder.getApproxMem();

        if (approxSizeOfColumnDataHolder < RAZUtil.getThresholdMemForDataLRUCache()) {
            // An existing key is replaced with no capacity check or eviction; otherwise a plain
            // fit is tried first, and eviction only if that fails.
            if (dbIDNLPDataMap.containsKey(key) || canBeCached(approxSizeOfColumnDataHolder) || removeLeastUsedMeta(approxSizeOfColumnDataHolder)) {
                // For a new key, get returns null and subColumnDataMem skips it.
                subColumnDataMem(dbIDNLPDataMap.get(key));
                updateDBIDNLPDataMap(key, columnDataHolder);
                addLRUConsumedMem(approxSizeOfColumnDataHolder);
            } else {
                LOGGER.log(Level.SEVERE, "No Space to Store, LRU removal failed!");
                return;
            }

            // Reached only after a successful store, so a failed store leaves no access entry.
            updateDBIDLastAccessMap(key, System.currentTimeMillis());
        }
    }

    synchronized private static void updateDBIDLastAccessMap(String key, Long time) {
        dbIDVSLastAccessSRLMap.put(key, time);
    }
    
    synchronized private static void updateDBIDNLPDataMap(String key, ColumnDataHolder columnDataHolder){
        dbIDNLPDataMap.put(key, columnDataHolder);
    }

    synchronized private static void addLRUConsumedMem(long memToBeAdded) {
        approxMemConsumedBySRLData += memToBeAdded;
    }

    synchronized private static void subLRUConsumedMem(long memToBeSubracted) {
        approxMemConsumedBySRLData -= memToBeSubracted;
    }

    /**
     * In count mode the holder fits while the map holds fewer entries than getENUMDataLRULimit. In
     * memory mode it fits while the total plus the new size stays strictly below
     * getMaxMemForLRUSRLData. Any other mechanism string never fits.
     */
    private static Boolean canBeCached(long columnDataHolderObjMem) {

        String lruMech = RAZUtil.getLRUMechanismForSRL();

        if (lruMech.equals("count")) {

            if (dbIDNLPDataMap.size() < RAZUtil.getENUMDataLRULimit()) {
                return true;
            } else {
                return false;
            }

        } else if (lruMech.equals("memory")) {

            if ((approxMemConsumedBySRLData + columnDataHolderObjMem) < RAZUtil.getMaxMemForLRUSRLData()) {
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Evicts in ascending access time. Count mode drops up to RAZConstants.LRU_LIMIT of the oldest
     * entries and reports success whatever room that frees. Memory mode drops the oldest entries
     * one at a time until the total plus currDataSize is below the maximum: with a max of 100, a
     * total of 90 and a new size of 20, evicting a 15-unit entry gives 75+20=95 and returns true.
     */
    synchronized private static Boolean removeLeastUsedMeta(long currDataSize) {

        String lruMech = RAZUtil.getLRUMechanismForSRL();

        if (lruMech.equals("count")) {

            try {
                // The values are copied so that removeVal can change the map during the loop.
                List<Long> timeStampList = new ArrayList<>(dbIDVSLastAccessSRLMap.getValSet());
                Collections.sort(timeStampList);

                for (int i = 0; (i < RAZConstants.LRU_LIMIT && i < timeStampList.size()); i++) {
                    
                    String id = dbIDVSLastAccessSRLMap.removeVal(timeStampList.get(i));
                    ColumnDataHolder columnDataHolder = dbIDNLPDataMap.get(id);
                    subColumnDataMem(columnDataHolder);
                    dbIDNLPDataMap.remove(id);
                }
                return true;
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Unable to remove least recently used db", e);
                return false;
            }
        } else if (lruMech.equals("memory")) {
            List<Long> timeStampList = new ArrayList<>(dbIDVSLastAccessSRLMap.getValSet());
            Collections.sort(timeStampList);

            for (int i = 0; i < timeStampList.size(); i++) {
                String id = dbIDVSLastAccessSRLMap.removeVal(timeStampList.get(i));
                ColumnDataHolder columnDataHolder = dbIDNLPDataMap.get(id);
                subColumnDataMem(columnDataHolder);
                dbIDNLPDataMap.remove(id);

                // Rechecked after each eviction so no more entries are dropped than needed.
                long newMemReq = approxMemConsumedBySRLData + currDataSize;
                if (newMemReq < RAZUtil.getMaxMemForLRUSRLData()) {
                    return true;
                }
            }

            //oops! still there is no enough memory for storing
            return false;
        } else {
            // An unknown mechanism evicts nothing, so the store fails.
            return false;
        }
    }
    
    /**
     * Null-safe, so callers can pass the result of a lookup for an absent key.
     */
    synchronized private static void subColumnDataMem(ColumnDataHolder columnDataHolder) {
        if(columnDataHolder != null )
            subLRUConsumedMem(columnDataHolder.getApproxMem());
    }
}
