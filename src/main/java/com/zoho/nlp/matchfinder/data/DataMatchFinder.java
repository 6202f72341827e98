/*
 * Pairs a model with a tree data source. getMatches hands a query to a new DataMatcher, and
 * findDict builds a DataDictionary from the tokens and returns its spans.
 */
package com.zoho.nlp.matchfinder.data;

import com.zoho.nlp.matchfinder.DataMatch;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DataMatchFinder {

	private static final Logger LOGGER = Logger.getLogger(DataMatchFinder.class.getName());

	private DataMatchFinderModel dataMatchFinderModel;
	private TreeDataInterface treeDataImpl;

	public DataMatchFinder(DataMatchFinderModel dataMatchFinderModel, TreeDataInterface treeDataImpl) {
		this.dataMatchFinderModel = dataMatchFinderModel;
		this.treeDataImpl = treeDataImpl;
	}

	public DataMatch[] getMatches(String query, Boolean queryPreProcessing){
		DataMatcher dataMatcher = new DataMatcher();
		return dataMatcher.getDataMatches(query, queryPreProcessing, dataMatchFinderModel, treeDataImpl);
	}
	public DataDictSpan findDict(String[] tokens, Boolean tokensStemming, int maxEdits) {
		// Starts with an empty span set, so any exception from building the dictionary is logged
		// and an empty, non-null result is returned.
		DataDictSpan dataDictSpan = new DataDictSpan();
		try{
			DataDictionary dataDictionary = new DataDictionary(tokens, dataMatchFinderModel, treeDataImpl, tokensStemming, maxEdits);
			dataDictSpan = dataDictionary.getDictSpans();
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured", e);
		}
		return dataDictSpan;
	}

}
