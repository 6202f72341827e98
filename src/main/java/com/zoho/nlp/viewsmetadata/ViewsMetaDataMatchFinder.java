package com.zoho.nlp.viewsmetadata;

import com.zoho.nlp.matchfinder.DataMatch;
import com.zoho.nlp.matchfinder.data.TreeDataInterface;

/**
 * Finds the views whose titles a query matches, in the trie of a views metadata model.
 */
public class ViewsMetaDataMatchFinder {

	private final ViewsMetaDataMatchFinderModel viewsMetaDataMatchFinderModel;
	private final TreeDataInterface treeDataImpl;

	public ViewsMetaDataMatchFinder(ViewsMetaDataMatchFinderModel viewsMetaDataMatchFinderModel, TreeDataInterface treeDataImpl) {
		this.viewsMetaDataMatchFinderModel = viewsMetaDataMatchFinderModel;
		this.treeDataImpl = treeDataImpl;
	}

	/**
	 * Complete matches first, then partial ones; null when the query is empty after
	 * pre-processing or the search fails (see ViewsMetaDataMatcher).
	 */
	public DataMatch[] getMatches(String query, Boolean queryPreProcessing) {
		ViewsMetaDataMatcher viewsMetaDataMatcher = new ViewsMetaDataMatcher();
		return viewsMetaDataMatcher.getDataMatches(query, queryPreProcessing, viewsMetaDataMatchFinderModel, treeDataImpl);
	}
}
