/*
 * Serializes NLP data-model objects into URL-safe Base64 strings for caching, reads them back, and
 * builds the (key, member) pairs under which cached entries are stored. Each key joins the "RAZ"
 * prefix, an underscore, a section tag and the dbID. Each member starts with "DM" or "GQ", then
 * adds each cluster id in array order, and some sections also add the user and the language from
 * DataModelAPI. The typed getCached methods wrap base64StringToObject and return null on a decode
 * failure or a type mismatch, so each getter must be paired with its matching toString method.
 */
package com.zoho.nlp.cache;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.datamodel.meta.NLPCluster;
import com.zoho.nlp.datamodel.meta.NLPDataBase;
import com.zoho.nlp.querysuggestion.SuggestedQueryWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Base64;

public class NLPDMCacheUtil 
{
	private static final Logger LOGGER = Logger.getLogger(NLPDMCacheUtil.class.getName());
	
	/**
	 * Shared prefix of every cache key built here. The dbID follows the section tag with no
	 * separator, so dbID 42 under DM gives "RAZ_DM42".
	 */
	private static final String NLP_REDIS_KEY = "RAZ";
	
	private static final String DATAMODEL_KEY = "DM";
	
	private static final String GENERATED_QUERIES = "GQ";
	
	private static final String OWNERORADMIN_KEY = "OWNER_OR_ADMIN";
	
	private static final String COMMON_KEY = "COMMON";
	
	private static final String VIEWSMETA_KEY = "VM";
	
	private static final String ENUMDATA_KEY = "ENUM";
	
	private static final String CHARTARCHIVE_KEY = "CHARTARCHIVE";
	
	/**
	 * Returns null when the string fails to decode or holds an object of another type, so a caller
	 * cannot tell those two cases apart.
	 */
	public NLPDataBase getCachedNLPDataBase(String cachedInfo)
	{
		Object obj = base64StringToObject(cachedInfo);
		if(obj != null && obj instanceof NLPDataBase)
		{
			return (NLPDataBase)obj;
		}
		return null;
	}
	
	public NLPCluster getCachedNLPCluster(String cachedInfo)
	{
		Object obj = base64StringToObject(cachedInfo);
		if(obj != null && obj instanceof NLPCluster)
		{
			return (NLPCluster)obj;
		}
		return null;
	}
	
	public String nlpDataBaseToString(NLPDataBase nlpDataBase)
	{
		return objectToBase64String(nlpDataBase);
	}
	
	public String nlpClusterToString(NLPCluster nlpCluster)
	{
		return objectToBase64String(nlpCluster);
	}

	public SuggestedQueryWrapper getCachedSuggestedQueryWrapper(String cachedInfo)
	{
		Object obj = base64StringToObject(cachedInfo);
		if(obj != null && obj instanceof SuggestedQueryWrapper)
		{
			return (SuggestedQueryWrapper)obj;
		}
		return null;
	}
	
	public String suggesedQueryWrapperToString(SuggestedQueryWrapper suggestedQueryWrapper)
	{
		return objectToBase64String(suggestedQueryWrapper);
	}
	
	/**
	 * Java-serializes obj and closes the stream first so that its buffered block data reaches
	 * baos. It then encodes with the URL-safe alphabet and no padding. Any failure, such as a
	 * field that is not Serializable, is logged and gives null.
	 */
	public static String objectToBase64String(Object obj) {
        ByteArrayOutputStream baos = null;
        try {
        	baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            try {
                oos.writeObject(obj);
            } finally {
                oos.close();
            }
            return Base64.encodeBase64URLSafeString(baos.toByteArray());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, " Could not convert object to Byte Array ", e);
        }
        return null;
    }
	
	/**
	 * Reverses objectToBase64String, and the commons-codec decoder accepts both URL-safe and
	 * standard Base64 characters. Failures while reading, such as a corrupt stream or a class not
	 * on the classpath, are logged and give null.
	 */
	public static Object base64StringToObject(String str) {
        byte[] data = Base64.decodeBase64(str);
        Object obj = null;
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                obj = ois.readObject();
            } finally {
                ois.close();
            }
            return obj;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, " Could not convert the object from byte array ", e);
        }
        return null;
    }
	
	public static Pair<String, String> getMetaSecondaryCacheKey(Object dbID) {
		return getMetaSecondaryCacheKey(dbID, null);
	}

	/**
	 * Example: dbID 42 with clusters {7, 9} gives key "RAZ_DM42" and member "DM_7_9_<language
	 * value>", and a null array gives "DM_<language value>". Cluster order is part of the member,
	 * so {9, 7} is a separate entry.
	 */
	public static Pair getMetaSecondaryCacheKey(Object dbID, Long[] clusterIdsArr) {
		String key = NLP_REDIS_KEY + "_" + DATAMODEL_KEY + dbID;
		String member = "";
		member = DATAMODEL_KEY;
		if (clusterIdsArr != null) {
			for (Long clusterID : clusterIdsArr) {
				member = member + "_" + clusterID.toString();
			}
		}
		member = member + "_" + DataModelAPI.getLanguageForDB().getValue();
		return new Pair<>(key, member);
	}
	
	public static Pair<String, String> getViewsMetaSecondaryCacheKey(Object dbID) {
		return getViewsMetaSecondaryCacheKey(dbID, null);
	}

	/**
	 * Same key shape under the VM tag, but the member adds the current user's ZUID, or "PUBLIC"
	 * when none is set, before the language. Example: dbID 42, clusters {7} and no user give
	 * "RAZ_VM42" / "DM_7_PUBLIC_<language value>".
	 */
	public static Pair getViewsMetaSecondaryCacheKey(Object dbID, Long[] clusterIdsArr) {
		String key = NLP_REDIS_KEY + "_" + VIEWSMETA_KEY + dbID;
		String member = "";
		member = DATAMODEL_KEY;
		if (clusterIdsArr != null) {
			for (Long clusterID : clusterIdsArr) {
				member = member + "_" + clusterID.toString();
			}
		}
		member = member + "_" + (DataModelUtil.getUserZUID() != null ? DataModelUtil.getUserZUID() : "PUBLIC");
		member = member + "_" + DataModelAPI.getLanguageForDB().getValue();
		return new Pair<>(key, member);
	}
	
	public static Pair<String, String> getSuggestedQueriesSecondaryCacheKey(Object dbID, Boolean isAllViewAccessible)
	{
		return getSuggestedQueriesSecondaryCacheKey(dbID, null, isAllViewAccessible);
	}
	
	/**
	 * Uses the same key as getMetaSecondaryCacheKey with a GQ-prefixed member, so suggested
	 * queries sit beside the data model under one key. Boolean.TRUE gives one shared
	 * OWNER_OR_ADMIN entry. Null or false scopes the entry to the current ZUID, or to COMMON when
	 * there is none. Example: dbID 42, no clusters, false and ZUID 1001 give member "GQ_<language
	 * value>_1001".
	 */
	public static Pair<String, String> getSuggestedQueriesSecondaryCacheKey(Object dbID, Long[] clusterIdsArr, Boolean isAllViewAccessible)
	{
		String key = NLP_REDIS_KEY+"_"+DATAMODEL_KEY+dbID;
		String member = "";
		member = GENERATED_QUERIES;
		if(clusterIdsArr != null)
		{
			for(Long clusterID : clusterIdsArr)
			{
				member += "_"+clusterID.toString();
			}
		}
		member += "_"+DataModelAPI.getLanguageForDB().getValue();
		if(isAllViewAccessible != null && isAllViewAccessible)
		{
			member += "_"+OWNERORADMIN_KEY;
		}
		else
		{
			if(DataModelUtil.getUserZUID() != null)
			{
				member += "_"+DataModelUtil.getUserZUID();
			}
			else
			{
				member += "_"+COMMON_KEY;
			}
		}
		return new Pair<>(key, member);
	}
	
	public static Pair<String, String> getRAZEnumDataSecondaryCacheKey(Object dbID) {
		return getRAZEnumDataSecondaryCacheKey(dbID, null);
	}

	/**
	 * This member carries no language or user part, so one entry per cluster set is shared across
	 * users. Example: dbID 42 with {7} gives "RAZ_ENUM42" / "DM_7".
	 */
	public static Pair<String, String> getRAZEnumDataSecondaryCacheKey(Object dbID, Long[] clusterIdsArr) {
		String key = NLP_REDIS_KEY + "_" + ENUMDATA_KEY + dbID;
		String member = "";
		member = DATAMODEL_KEY;
		if (clusterIdsArr != null) {
			for (Long clusterID : clusterIdsArr) {
				member = member + "_" + clusterID.toString();
			}
		}
		return new Pair<>(key, member);
	}
	
	public static Pair<String, String> getChartArchiveSecondaryCacheKey(Object dbID) {
		return getChartArchiveSecondaryCacheKey(dbID, null);
	}

	/**
	 * Built like the enum key with no language or user part. Example: dbID 42 and no clusters give
	 * "RAZ_CHARTARCHIVE42" / "DM".
	 */
	public static Pair<String, String> getChartArchiveSecondaryCacheKey(Object dbID, Long[] clusterIdsArr) {
		String key = NLP_REDIS_KEY + "_" + CHARTARCHIVE_KEY + dbID;
		String member = "";
		member = DATAMODEL_KEY;
		if (clusterIdsArr != null) {
			for (Long clusterID : clusterIdsArr) {
				member = member + "_" + clusterID.toString();
			}
		}
		return new Pair<>(key, member);
	}
}
