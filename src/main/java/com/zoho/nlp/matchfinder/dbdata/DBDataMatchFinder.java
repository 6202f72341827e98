/*
 * Offers prefix lookup, scored matching and dictionary span finding over one model, data source,
 * database ID and request fixed at construction. Each call creates a fresh DBDataMatcher or
 * DBDataDictionary, so calls share no state beyond those fields. getMatches and findDict log
 * failures and return an empty array or an empty span object. The prefix lookups let their
 * exceptions propagate.
 */
package com.zoho.nlp.matchfinder.dbdata;

import com.zoho.nlp.datamodel.data.DBDataInterface;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DBDataMatchFinder 
{
	private static final Logger LOGGER = Logger.getLogger(DBDataMatchFinder.class.getName());
	
	private DBDataMatchFinderModel dbDataMatchFinderModel; 
	private DBDataInterface dbDataImpl;
	private Long dbID;
	private HttpServletRequest request;
	
	public DBDataMatchFinder(DBDataMatchFinderModel dbDataMatchFinderModel, DBDataInterface dbDataImpl, Long dbID, HttpServletRequest request)
	{
		this.dbDataMatchFinderModel = dbDataMatchFinderModel;
		this.dbDataImpl = dbDataImpl;
		this.dbID = dbID;
		this.request = request;
	}
	
	public Map<IDHolder, Set<String>> getDataThatStartWith(String query) throws Exception
	{
		DBDataMatcher trieDBDataMatcher = new DBDataMatcher();
		// Passes null for the allowed ID holders.
		return trieDBDataMatcher.getDataThatStartWith(query, dbDataMatchFinderModel, null,dbDataImpl,dbID,request);
	}
	
	public Map<IDHolder, Set<String>> getDataThatStartWith(String query, Set<IDHolder> allowedIDHolders)  throws Exception
	{
		DBDataMatcher trieDBDataMatcher = new DBDataMatcher();
		return trieDBDataMatcher.getDataThatStartWith(query, dbDataMatchFinderModel, allowedIDHolders,dbDataImpl,dbID,request);
	}
	
	public DBDataMatch[] getMatches(String query, Boolean queryPreProcessing, Set<DBDataMatchStage> allowedDataMatchStages, Set<IDHolder> allowedIDHolders, int editDistanceFuzzyMatch)
	{
		// Starts as an empty array, so a failure yields no matches rather than null.
		DBDataMatch[] dbDataMatches = new DBDataMatch[0];
		try
		{
			DBDataMatcher trieDBDataMatcher = new DBDataMatcher();
			// The data source is passed twice, once as the data implementation and once in a later
			// parameter slot.
			dbDataMatches = trieDBDataMatcher.getMatchedData(query, dbDataMatchFinderModel, dbDataImpl, queryPreProcessing, allowedDataMatchStages, allowedIDHolders, dbDataImpl, editDistanceFuzzyMatch,dbID,request);
		}
		catch (Exception e)
		{
			DBDataMatchFinder.LOGGER.log(Level.SEVERE, "Exception occured",e);
		}
		return dbDataMatches;
	}

	public DBDataDictSpan findDict(String[] tokens, Boolean tokensStemming, int editDistanceFuzzyMatch)  
	{	
		// Starts empty, so any exception still returns a usable span object with no categories.
		DBDataDictSpan dbDataDictSpan = new DBDataDictSpan();
		try 
		{
			DBDataDictionary dbDataDictionary= new DBDataDictionary(tokens, dbDataMatchFinderModel, dbDataImpl, tokensStemming, editDistanceFuzzyMatch, new DBDetails<Long>(dbID));
			dbDataDictSpan=dbDataDictionary.getDictSpans();
		} 
		catch (Exception e) 
		{
			DBDataMatchFinder.LOGGER.log(Level.SEVERE, "Exception occured",e);
		}
		return dbDataDictSpan;
	}
}
