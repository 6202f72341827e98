package com.zoho.nlp.threadlocal;

/**
 * Builds the NLPThreadLocal keys of per-request caches and hands out ids unique within a request.
 */
public class NLPThreadLocalUtil {

    public static String getDBMetaDictThreadLocalKey(String key) {
        return NLPThreadLocalConstants.THREADLOCAL_KEY_DBMETADICT + "_" + key;
    }

    public static String getDBDataDictThreadLocalKey(String key) {
        return NLPThreadLocalConstants.THREADLOCAL_KEY_DBDATADICT + "_" + key;
    }

    public static String getNLPDataModelThreadLocalKey(String key) {
        return NLPThreadLocalConstants.THREADLOCAL_KEY_NLPDATAMODEL + "_" + key;
    }

    /**
     * Counts up from 1 within the current request; init or close starts the count again.
     */
    public static Integer getUniqueID() {
        Object lastID = NLPThreadLocal.getAttribute(NLPThreadLocalConstants.THREADLOCAL_KEY_UNIQUEID);
        Integer uniqueID = (lastID instanceof Integer) ? (Integer) lastID + 1 : 1;
        NLPThreadLocal.setAttribute(NLPThreadLocalConstants.THREADLOCAL_KEY_UNIQUEID, uniqueID);
        return uniqueID;
    }
}
