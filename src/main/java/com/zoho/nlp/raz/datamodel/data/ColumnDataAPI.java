/*
 * Static entry points for looking up column values (distinct data) of a database or one of its
 * clusters. Each lookup fetches the ColumnDataHolder from ColumnDataHandler, searches its enum
 * match-finder model with DBDataMatchFinder or DBDataDictionary, and filters the results through
 * DataModelAPI.isPermissionAvailable. When the in-memory holder yields nothing, getColumnData and
 * the getDataMatches overloads fall back to the requester returned by
 * RAZUtil.getNLPColumnEnumDataRequester. The HttpServletRequest holds per-request state: a count
 * of fallback column fetches, and cached dictionary spans. Most methods log exceptions and return
 * null, an empty result, zero or Integer.MAX_VALUE instead of throwing.
 */
package com.zoho.nlp.raz.datamodel.data;

import com.zoho.nlp.datamodel.data.ColumnData;
import com.zoho.nlp.datamodel.data.ColumnDataHolder;
import com.zoho.nlp.datamodel.DataModelConstants;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.dbdata.DBDataDictSpan;
import com.zoho.nlp.matchfinder.dbdata.DBDataDictionary;
import com.zoho.nlp.datamodel.data.DBDataInterface;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchFinder;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchFinderModel;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchStage;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.finder.dbdata.DBDataImpl;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.trace.NLPTracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ColumnDataAPI {
	
	public static final Logger LOGGER = Logger.getLogger(ColumnDataAPI.class.getName());
	
	/**
	 * Request attribute that holds how many requester fallback fetches getColumnData has made
	 * during the current request; getColumnData compares it with
	 * DataModelConstants.MAX_SQLREQUEST_COUNT.
	 */
	public static final String COLUMNDATAAPISQLREQUESTCOUNTKEY = "COLUMNDATAAPI_SQLREQUEST_COUNTKEY";

	public static ColumnData getColumnData(IDHolder columnID, Long dbid, Long clusterId, HttpServletRequest request){
		// Passes srlDataAlone as FALSE, so a column missing from the holder may still be fetched
		// through the requester.
		return getColumnData(columnID, Boolean.FALSE, dbid, clusterId, request);
	}
	/**
	 * Returns null when permission is denied, the holder is null, the column is absent and no
	 * fallback is allowed, or an exception occurs. srlDataAlone is passed as both boolean flags of
	 * the permission check. When it is TRUE, only data already in the holder is returned.
	 */
	public static ColumnData getColumnData(IDHolder columnID, Boolean srlDataAlone, Long dbid, Long clusterId, HttpServletRequest request){
		long startTime = System.currentTimeMillis();
		long columnDataApproxMemBytes = -1;
		ColumnData columnData = null;
		int columnDataAPISQLCount = 0;
		
		// The permission check runs first, so a denied column neither reads nor changes the
		// request counter.
		if(!DataModelAPI.isPermissionAvailable(columnID, srlDataAlone, srlDataAlone, dbid, clusterId, request)) {
			return null;
		}

		if(request != null) {
			Object columnDataAPISQLCountTemp = request.getAttribute(COLUMNDATAAPISQLREQUESTCOUNTKEY);
			// A missing or non-Integer attribute leaves the count at 0.
			if(columnDataAPISQLCountTemp != null && columnDataAPISQLCountTemp instanceof Integer) {
				columnDataAPISQLCount = (Integer)columnDataAPISQLCountTemp;
			}
		}
		try {

			// get ColumnDataHolder
			ColumnDataHolder columnDataHolder = ColumnDataHandler.getColumnDataHolder(dbid, clusterId, request);

			if(columnDataHolder != null) {
				HashMap<IDHolder,ColumnData> idHolderVSColumnData = columnDataHolder.getIDHolderVSColumnData();

				// True only when the holder's map is non-empty. It is forwarded to the requester
				// on a fallback.
				Boolean srlDataChecked = srlDataChecked(columnDataHolder);

				// A key that is present but mapped to null returns null here and does not fall
				// through to the requester.
				if(idHolderVSColumnData.containsKey(columnID)) {
					columnData = idHolderVSColumnData.get(columnID);
				}
				else if(Objects.equals(srlDataAlone, Boolean.FALSE) && columnDataAPISQLCount < DataModelConstants.MAX_SQLREQUEST_COUNT) {
					NLPTracer.startMethodAction("ColumnDataAPI.getColumnData", new StringTrace(""), Boolean.TRUE);
					NLPColumnDataAPIInterface requester = RAZUtil.getNLPColumnEnumDataRequester();
					columnData = requester.getColumnData(columnID, srlDataChecked, dbid, request);
					
					// Counted even when the requester returns null, so empty fetches also use up
					// the budget. If the requester throws, the count is not increased.
					columnDataAPISQLCount++;
					
					// Stored back so later calls in the same request see the new count. With a
					// null request, the count starts at zero on every call, so the cap never
					// carries across calls.
					if(request != null) {
						request.setAttribute(COLUMNDATAAPISQLREQUESTCOUNTKEY, columnDataAPISQLCount);

					}
					if(columnData != null) {
						// Stays -1 in the end trace when the requester returned null.
						columnDataApproxMemBytes = columnData.getApproxMemBytes();
					}
					NLPTracer.endMethodAction("ColumnDataAPI.getColumnData", new StringTrace("ColumnData in bytes=" + columnDataApproxMemBytes),startTime,System.currentTimeMillis(),TimeNotation.MILLI_SECOND,Boolean.TRUE);
				}
			}
		}
		catch (Exception e){
			LOGGER.log(Level.SEVERE, "Some Exception occured while getting column data ",e);			
		}

		return columnData;
	}
	
	/**
	 * Prefix search over every column in the holder; null is passed as the holder restriction. The
	 * result keeps the matcher's order, and holders outside clusterID or without permission are
	 * dropped.
	 */
	public static Map<IDHolder,Set<String>> getColumnDataThatStartWith(String dataThatStartsWith, Long dbID, Long clusterID, HttpServletRequest request){
		NLPTracer.startMethodAction("ColumnDataAPI.getColumnDataThatStartWith", new StringTrace(""),Boolean.TRUE);
		long startTime = System.currentTimeMillis();
		// Returned as is, empty, when the holder is null or an exception occurs.
		Map<IDHolder,Set<String>> idHolderVSDistinctData = new LinkedHashMap<IDHolder,Set<String>>();
		try {

			ColumnDataHolder columnDataHolder = ColumnDataHandler.getColumnDataHolder(dbID, clusterID, request);

			//SrlData Check
			srlDataChecked(columnDataHolder);
			
			if(columnDataHolder != null) {
				
				DBDataMatchFinderModel columnDataTrie = columnDataHolder.getEnumDBDataMatchFinderModel();
				DBDataInterface dbDataImpl = new DBDataImpl();
				DBDataMatchFinder dbDataMatcher = new DBDataMatchFinder(columnDataTrie,dbDataImpl, dbID, request);
				Map<IDHolder,Set<String>> dataVSMetaDataInformation = dbDataMatcher.getDataThatStartWith(dataThatStartsWith, null);
				idHolderVSDistinctData = getPermittedColumnData(dataVSMetaDataInformation, dbID, clusterID ,request);
			}
			
		}
		catch (Exception e){
			LOGGER.log(Level.SEVERE, "Some Exception occured while getting column data that starts with", e);			
		}
		finally{
			long endtime = System.currentTimeMillis();
			NLPTracer.endMethodAction("ColumnDataAPI.getColumnDataThatStartWith", new StringTrace(""),startTime,endtime,TimeNotation.MILLI_SECOND,Boolean.TRUE);
		}
		
		return idHolderVSDistinctData;
	}

	/**
	 * Keeps an entry only if its IDHolder belongs to clusterId and permission is granted, with
	 * both flags true. A null clusterId accepts any cluster. A null input map gives an empty map,
	 * and the LinkedHashMap keeps the input order.
	 */
	private static Map<IDHolder,Set<String>> getPermittedColumnData(
			Map<IDHolder, Set<String>> dataVSMetaDataInformation, Long dbID, Long clusterId,
			HttpServletRequest request) throws Exception {

		Map<IDHolder,Set<String>> idHolderVSPermittedData = new LinkedHashMap<IDHolder,Set<String>>();
		if(dataVSMetaDataInformation != null) {
			Iterator iterator = dataVSMetaDataInformation.entrySet().iterator();
			while(iterator.hasNext()) {

				Map.Entry<IDHolder, Set<String>> entry = (Map.Entry<IDHolder, Set<String>>) iterator.next();
				IDHolder idHolder = entry.getKey();
				Set<String> values = entry.getValue();
				Long currentClusterId = idHolder.getClusterID();
				// Example: with clusterId 5, an entry whose holder reports cluster 7 or null is
				// dropped before the permission check. With clusterId null, only the permission
				// check decides.
				if(((clusterId == null) || (clusterId != null &&  clusterId.equals(currentClusterId))) && DataModelAPI.isPermissionAvailable(idHolder, true, true, dbID, clusterId, request)) {
					idHolderVSPermittedData.put(idHolder, values);
				}
			}
		}
		return idHolderVSPermittedData;
	}
	/**
	 * Same as the other prefix search, but the matcher only considers the holders in
	 * allowedIDHolders. Cluster and permission filtering still follow.
	 */
	public static Map<IDHolder,Set<String>> getColumnDataThatStartWith(String dataThatStartsWith, Set<IDHolder> allowedIDHolders, Long dbID, Long clusterID, HttpServletRequest request){
		NLPTracer.startMethodAction("ColumnDataAPI.getColumnDataThatStartWith", new StringTrace(""),Boolean.TRUE);
		long startTime = System.currentTimeMillis();
		Map<IDHolder,Set<String>> idHolderVSDistinctData = new LinkedHashMap<IDHolder,Set<String>>();
		try {

			ColumnDataHolder columnDataHolder = ColumnDataHandler.getColumnDataHolder(dbID, clusterID, request);

			//SrlData Check
			srlDataChecked(columnDataHolder);
			
			if(columnDataHolder != null) {
				
				DBDataMatchFinderModel columnDataTrie = columnDataHolder.getEnumDBDataMatchFinderModel();
				DBDataInterface dbDataImpl = new DBDataImpl();
				DBDataMatchFinder dbDataMatcher = new DBDataMatchFinder(columnDataTrie,dbDataImpl,dbID,request);
				Map<IDHolder,Set<String>> dataVSMetaDataInformation = dbDataMatcher.getDataThatStartWith(dataThatStartsWith, allowedIDHolders);
				idHolderVSDistinctData = getPermittedColumnData(dataVSMetaDataInformation, dbID, clusterID, request);
			}
		}
		catch (Exception e){
			LOGGER.log(Level.SEVERE, "Some Exception occured while getting column data that starts with ", e);			
		}
		finally {
			long endtime = System.currentTimeMillis();
			NLPTracer.endMethodAction("ColumnDataAPI.getColumnDataThatStartWith", new StringTrace(""),startTime,endtime,TimeNotation.MILLI_SECOND,Boolean.TRUE);
		}

		return idHolderVSDistinctData;
	}	
	
	/**
	 * Results are cached on the request under a key built from the tokens, both flags and both
	 * ids. A cache hit returns early, and the finally block still closes the trace.
	 */
	public static DBDataDictSpan getDictSpans(String[] queryTokens,Boolean doFuzzyMatch,Boolean doStemming, Long dbID, Long clusterID, HttpServletRequest request){
		NLPTracer.startMethodAction("ColumnDataAPI.getDictSpans", new StringTrace(""),Boolean.TRUE);
		String dataDictKey = getDBDataDictKey(queryTokens,doFuzzyMatch,doStemming,dbID,clusterID);
		long startTime = System.currentTimeMillis();

		DBDataDictSpan dataDictSpan = new DBDataDictSpan();
		try {
			
			if(request != null){
				Object cachedMetaDict = request.getAttribute(dataDictKey);
				
				if(cachedMetaDict != null && cachedMetaDict instanceof DBDataDictSpan) {
					// A cache hit skips the holder lookup entirely.
					return (DBDataDictSpan)cachedMetaDict;
				}
			}
			
			int editDistance = 0;
			// Without fuzzy matching the edit distance stays 0, so only exact or stemmed matches
			// are possible.
			if(doFuzzyMatch) {
				editDistance = RAZUtil.getEditDistanceForFuzzyMatch();
			}
			ColumnDataHolder columnDataHolder = ColumnDataHandler.getColumnDataHolder(dbID, clusterID, request);
			if(columnDataHolder != null) {
				DBDataMatchFinderModel columnDataTrie = columnDataHolder.getEnumDBDataMatchFinderModel();
				DBDataInterface trieDataImpl = new DBDataImpl();
				DBDataDictionary trieDataDictionary = new DBDataDictionary(queryTokens,columnDataTrie, trieDataImpl, doStemming,editDistance,new DBDetails<>(dbID));
				dataDictSpan = trieDataDictionary.getDictSpans();
			}
		}
		catch (Exception e){
			LOGGER.log(Level.SEVERE, "Some Exception occured while getting dict spans ", e);
		}
		finally {
			long endtime = System.currentTimeMillis();
			NLPTracer.endMethodAction("ColumnDataAPI.getDictSpans", new StringTrace(""),startTime,endtime,TimeNotation.MILLI_SECOND,Boolean.TRUE);
		}
		
		if(request != null) {
			// Runs after a null holder or a caught exception too, so an empty span gets cached.
			// Later calls with the same key in this request return it without retrying.
			request.setAttribute(dataDictKey,dataDictSpan);
		}
		
		return dataDictSpan;
	}
	/**
	 * Token arrays that concatenate to the same string share one cache entry for the same flags
	 * and ids.
	 */
	private static String getDBDataDictKey(String[] tokens,Boolean doFuzzyMatch,Boolean doStemming, Long dbId,Long clusterID) {
		String tokensInStr = RAZUtil.concatStrValues(tokens);
		return "dataDict token"+tokensInStr +" doFuzzyMatch"+doFuzzyMatch +" doStemming"+ doStemming+" dbId"+dbId+" clusterID"+clusterID;
	}
	/**
	 * Fuzzy search with the configured edit distance, optionally limited to allowedIDHolders. If
	 * it finds nothing, the requester is asked with the same holder set. Permission filtering runs
	 * inside the try, so any failure there yields an empty array instead of an exception.
	 */
	public static DBDataMatch[] getDataMatches(Set<IDHolder> allowedIDHolders,String query,Long dbID,Long clusterID,HttpServletRequest request){
		NLPTracer.startMethodAction("ColumnDataAPI.getDataMatches", new StringTrace(""), Boolean.TRUE);
		long startTime = System.currentTimeMillis();
		DBDataMatch[] dataMatches = new DBDataMatch[]{};
		try {

			ColumnDataHolder columnDataHolder = ColumnDataHandler.getColumnDataHolder(dbID,clusterID,request);

			Boolean srlDataChecked = srlDataChecked(columnDataHolder);
			if(columnDataHolder != null) {
				DBDataMatchFinderModel columnDataTrie = columnDataHolder.getEnumDBDataMatchFinderModel();
				DBDataInterface dbDataImpl = new DBDataImpl();
				DBDataMatchFinder dbDataMatcher = new DBDataMatchFinder(columnDataTrie,dbDataImpl,dbID,request);
				dataMatches = dbDataMatcher.getMatches(query, Boolean.TRUE, null,allowedIDHolders, RAZUtil.getEditDistanceForFuzzyMatch());
			}
			
			// A null or empty trie result triggers the fallback. A null fallback result keeps the
			// trie result.
			if((dataMatches == null) || (dataMatches != null && dataMatches.length == 0)) {
				NLPColumnDataAPIInterface requester = RAZUtil.getNLPColumnEnumDataRequester();
				DBDataMatch[] tempDataMatches = requester.getDataMatches(query, srlDataChecked, allowedIDHolders, dbID, clusterID,request);
				if(tempDataMatches != null) {
					dataMatches = tempDataMatches;
				}
			}
			
			// Returned from inside the try; the finally block still ends the trace.
			return getPermittedDataMatches(dataMatches,dbID,clusterID,request);
		}
		catch (Exception e){
			LOGGER.log(Level.SEVERE, "Some Exception occured while getting column data using getDataMatches()",e);
		}
		finally {
			long endtime = System.currentTimeMillis();
			NLPTracer.endMethodAction("ColumnDataAPI.getDataMatches", new StringTrace(""), startTime, endtime, TimeNotation.MILLI_SECOND, Boolean.TRUE);
		}
		
		return new DBDataMatch[] {};
	}
	
	/**
	 * Keeps the matches whose IDHolder passes the permission check with both flags true, in their
	 * original order. An empty input gives an empty array.
	 */
	private static DBDataMatch[] getPermittedDataMatches(DBDataMatch[] dataMatchArr,Long dbID,Long clusterId,HttpServletRequest request) throws Exception {

		List<DBDataMatch> permittedDataMatches = new ArrayList<DBDataMatch>();
		
		for(DBDataMatch dataMatch : dataMatchArr) {
			IDHolder idHolder = dataMatch.getIDHolder();

			if(DataModelAPI.isPermissionAvailable(idHolder, true, true, dbID, clusterId, request)) {
				permittedDataMatches.add(dataMatch);
			}
		}
		
		return permittedDataMatches.toArray(new DBDataMatch[permittedDataMatches.size()]);
	}
	public static DBDataMatch[] getDataMatches(String query,Long dbID,Long clusterID,HttpServletRequest request){
		// Null holder set: the trie search and the fallback are not limited to particular columns.
		return getDataMatches(null,query,dbID,clusterID,request);
	}

	/**
	 * Restricts the trie search to allowedDataMatchStages. The fallback receives no stage set and
	 * null for the holders. Permission filtering runs after the finally block, outside the try, so
	 * its exceptions reach the caller.
	 */
	public static DBDataMatch[] getDataMatches(String query,Set<DBDataMatchStage> allowedDataMatchStages,Long dbID,Long clusterID,HttpServletRequest request) throws Exception{
		NLPTracer.startMethodAction("ColumnDataAPI.getDataMatches", new StringTrace(""), Boolean.TRUE);
		long startTime = System.currentTimeMillis();
		DBDataMatch[] dataMatches = new DBDataMatch[]{};

		try {

			ColumnDataHolder columnDataHolder = ColumnDataHandler.getColumnDataHolder(dbID,clusterID,request);
			Boolean srlDataChecked = srlDataChecked(columnDataHolder);
			
			if(columnDataHolder != null) {
				DBDataMatchFinderModel columnDataTrie = columnDataHolder.getEnumDBDataMatchFinderModel();
				DBDataInterface dbDataImpl = new DBDataImpl();
				DBDataMatchFinder dbDataMatcher = new DBDataMatchFinder(columnDataTrie,dbDataImpl,dbID,request);
				dataMatches = dbDataMatcher.getMatches(query, Boolean.TRUE, allowedDataMatchStages, null,RAZUtil.getEditDistanceForFuzzyMatch());
			}
			if((dataMatches == null) || (dataMatches != null && dataMatches.length == 0)) {
				NLPColumnDataAPIInterface requester = RAZUtil.getNLPColumnEnumDataRequester();
				DBDataMatch[] tempDataMatches = requester.getDataMatches(query, srlDataChecked,null, dbID, clusterID, request);
				if(tempDataMatches != null) {
					dataMatches = tempDataMatches;
				}
			}
		}
		catch (Exception e){
			LOGGER.log(Level.SEVERE, "Some Exception occured while getting column data using getDataMatches()",e);
		}
		finally {
			long endtime = System.currentTimeMillis();
			NLPTracer.endMethodAction("ColumnDataAPI.getDataMatches", new StringTrace(""), startTime, endtime, TimeNotation.MILLI_SECOND, Boolean.TRUE);
		}
		
		return getPermittedDataMatches(dataMatches, dbID, clusterID, request);
	}
	/**
	 * Restricts the trie search by both stages and holders. The fallback receives null in place of
	 * allowedIDHolders and no stage set. As in the previous overload, permission-filtering
	 * exceptions propagate to the caller.
	 */
	public static DBDataMatch[] getDataMatches(String query,Set<DBDataMatchStage> allowedDataMatchStages,Set<IDHolder> allowedIDHolders,Long dbID,Long clusterID,HttpServletRequest request) throws Exception{
		NLPTracer.startMethodAction("ColumnDataAPI.getDataMatches", new StringTrace(""), Boolean.TRUE);
		long startTime = System.currentTimeMillis();
		DBDataMatch[] dataMatches = new DBDataMatch[]{};

		try {			
			
			ColumnDataHolder columnDataHolder = ColumnDataHandler.getColumnDataHolder(dbID,clusterID,request);
			
			if(columnDataHolder != null) {
				DBDataMatchFinderModel columnDataTrie = columnDataHolder.getEnumDBDataMatchFinderModel();
				DBDataInterface dbDataImpl = new DBDataImpl();
				DBDataMatchFinder dbDataMatcher = new DBDataMatchFinder(columnDataTrie,dbDataImpl,dbID,request);
				dataMatches = dbDataMatcher.getMatches(query, Boolean.TRUE,allowedDataMatchStages, allowedIDHolders,RAZUtil.getEditDistanceForFuzzyMatch());
			}
			
			// Reads only the holder's map, so computing it after the trie search gives the same
			// value as computing it before.
			Boolean srlDataChecked = srlDataChecked(columnDataHolder);

			if((dataMatches == null) || (dataMatches != null && dataMatches.length == 0)) {
				NLPColumnDataAPIInterface requester = RAZUtil.getNLPColumnEnumDataRequester();
				DBDataMatch[] tempDataMatches = requester.getDataMatches(query, srlDataChecked,null, dbID, clusterID, request);
				if(tempDataMatches != null) {
					dataMatches = tempDataMatches;

				}
			}
		}
		catch (Exception e){
			LOGGER.log(Level.SEVERE, "Some Exception occured while getting column data using getDataMatches()",e);
		}
		finally {
			long endtime = System.currentTimeMillis();
			NLPTracer.endMethodAction("ColumnDataAPI.getDataMatches", new StringTrace(""), startTime, endtime, TimeNotation.MILLI_SECOND, Boolean.TRUE);
		}
		
		return getPermittedDataMatches(dataMatches, dbID, clusterID, request);
	}

	/**
	 * True only when the holder exists and its IDHolder-to-ColumnData map is non-empty. It does
	 * not check any particular column.
	 */
	private static Boolean srlDataChecked(ColumnDataHolder columnDataHolder) {
		
		if(columnDataHolder == null) {
			return false;
		}
		
		HashMap<IDHolder, ColumnData> idHolderVSColumnData = columnDataHolder.getIDHolderVSColumnData();
		if(idHolderVSColumnData.isEmpty()) {

			return false;
		}
		
		return true;
	}
	
	public static int getDistinctDataCount(IDHolder columnID, Long dbID, Long clusterID, HttpServletRequest request){
		// srlDataAlone is TRUE, so only columns already loaded in the holder are counted, and no
		// requester fetch or counter change happens.
		return getDistinctDataCount(columnID,Boolean.TRUE, dbID, clusterID, request);
	}
	/**
	 * The count is the length of the column's distinct-data array. A denied, absent or failing
	 * column counts as 0.
	 */
	private static int getDistinctDataCount(IDHolder columnID, Boolean srlDataAlone, Long dbID, Long clusterID, HttpServletRequest request){
		
		try {
			ColumnData columnData = getColumnData(columnID, srlDataAlone, dbID, clusterID, request);
			if(columnData == null){
				return 0;
			}
			
			return columnData.getDistinctData().length;
		}
		catch (Exception e){
			LOGGER.log(Level.SEVERE, "Some exception occured while getting column distinct data count",e);
		}
		return 0;
	}
	

	/**
	 * Reports the holder's largest per-column distinct-value count. A missing holder or an
	 * exception gives Integer.MAX_VALUE, not 0.
	 */
	public static int getMaximumDistinctDataCountInAColumn(Long dbID, Long clusterID, HttpServletRequest request){
		
		try {
			ColumnDataHolder columnDataHolder = ColumnDataHandler.getColumnDataHolder(dbID,clusterID,request);
			if(columnDataHolder == null) {
				return Integer.MAX_VALUE;
			}
			return columnDataHolder.getMaximumDistinctDataInAColumn();
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Some Exception occured while getting column data max distinct count",e);
		}
		return Integer.MAX_VALUE;
		
	}
	
	/**
	 * Refreshes only one cluster's column data when clusterID is given, otherwise the whole
	 * database's. Exceptions from ColumnDataHandler propagate.
	 */
	public static void setColumnDataModified(Long dbId, Long clusterID, HttpServletRequest request) throws Exception {
		
		if(clusterID != null) {
			ColumnDataHandler.refreshNLPClusterColumnData(dbId, clusterID, request);
		}
		else {
			ColumnDataHandler.refreshNLPDatabaseColumnData(dbId, request);
		}
	}
}
