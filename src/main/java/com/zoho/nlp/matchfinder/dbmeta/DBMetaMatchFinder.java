/*
 * Entry point for matching query text against one database's metadata. It keeps the model,
 * metadata access, database ID, cluster ID and request, and each call builds a fresh DBMetaMatcher
 * or DBMetaDictionary and hands these along, so no match state is kept between calls.
 */
package com.zoho.nlp.matchfinder.dbmeta;

import com.zoho.nlp.datamodel.meta.DBMetaInterface;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.ColumnWrapper;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;

public class DBMetaMatchFinder {

	private static final Logger LOGGER = Logger.getLogger(DBMetaMatchFinder.class.getName());
	
	private DBMetaMatchFinderModel dbMetaMatchFinderModel;
	private DBMetaInterface dbDataImpl;
	private Long dbID;
	private Long clusterID;
	private HttpServletRequest request;
	
	/**
	 * When built from DBDetails, the request is null.
	 */
	public DBMetaMatchFinder(DBMetaMatchFinderModel dbMetaMatchFinderModel,DBMetaInterface dbMetaImpl,Long dbID,Long clusterID,HttpServletRequest request){
		this.dbMetaMatchFinderModel=dbMetaMatchFinderModel;
		dbDataImpl=dbMetaImpl;
		this.dbID=dbID;
		this.clusterID=clusterID;
		this.request=request;
	}

	/**
	 * For the database of dbDetails; the cluster is set only when dbDetails names exactly one.
	 */
	public DBMetaMatchFinder(DBMetaMatchFinderModel dbMetaMatchFinderModel, DBMetaInterface dbMetaImpl, DBDetails dbDetails) {
		this(dbMetaMatchFinderModel, dbMetaImpl, (Long) dbDetails.getDbId(), DBMetaDictionary.getSingleClusterID(dbDetails), null);
	}
	
	/**
	 * Any exception from matching, a JSONException included, is logged at SEVERE and turned into a
	 * null result, so callers must check for null.
	 */
	public MetaMatch getMatches(String query,String nerType, Set<ColumnType> restrictToColumnType, Set<Long> allowedClusters, Boolean canBePreProcessed, int editDistanceFuzzyMatch) throws JSONException{
			
		try
		{
			DBMetaMatcher columnsMatcher=new DBMetaMatcher();  
			return columnsMatcher.getMatchedColumns(query,nerType,restrictToColumnType,dbMetaMatchFinderModel,allowedClusters,canBePreProcessed,dbDataImpl,editDistanceFuzzyMatch,dbID,clusterID,request);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception occured", e);
			return null;
		}
	}

	/**
	 * Unlike getMatches, exceptions here reach the caller, and the matcher gets only the allowed
	 * clusters, not the stored cluster ID.
	 */
	public Map<ColumnType,List<ColumnWrapper>> getColumnsThatStartWith(String query, Set<Long> allowedCluster) throws Exception {

		DBMetaMatcher columnMatcher = new DBMetaMatcher(); 
		return columnMatcher.getColumnsThatStartWith(query, dbMetaMatchFinderModel, allowedCluster, dbDataImpl,dbID,request);
	}
	
	/**
	 * Overload for text that is already pre-processed: it has no canBePreProcessed flag and calls
	 * the matcher's matching overload, again logging and returning null on failure.
	 */
	public MetaMatch getMatches(String preProcessedEntity, String nerType, Set<ColumnType> restrictToTypes,Set<Long> allowedClusters, int editDistanceFuzzyMatch)
	{
		try
		{
			DBMetaMatcher columnMatcher=new DBMetaMatcher(); 
			return columnMatcher.getMatchedColumns(preProcessedEntity,nerType,restrictToTypes,dbMetaMatchFinderModel,allowedClusters,dbDataImpl,editDistanceFuzzyMatch,dbID,clusterID,request);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception occured", e);
			return null;
		}
	}
	
	/**
	 * Builds a new DBMetaDictionary over the tokens on each call and returns its span; the
	 * stemming flag and edit limit are passed to it unchanged.
	 */
	public DBMetaDictSpan findDict(String[] tokens, Set<Long> allowedClusters, Boolean tokensStemming, int maxEdits)
	{	
		DBMetaDictionary dmMetaDictionary=new DBMetaDictionary(tokens,dbMetaMatchFinderModel,allowedClusters,dbDataImpl, tokensStemming, maxEdits, dbID, clusterID, request);
		return dmMetaDictionary.getDictSpan();
	}

}
