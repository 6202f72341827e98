package com.zoho.nlp.viewsmetadata;

import com.zoho.nlp.conversation.skills.action.ActionSkillMatchesHandler;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.querydetails.QueryDetails;

import java.util.HashMap;

/**
 * Where the views (reports, tables, dashboards) an action names are looked up: the in-memory trie
 * (TrieServiceHandler) or the host's search service (ZASearchAPIServiceHandler), chosen by the
 * workspace property ZA_ZIA_CONV_ACTION_MATCH_REQUEST_TYPE.
 */
public interface ViewsMetaDataProcessor {

	/**
	 * Loads the views metadata of the workspace for later searches.
	 */
	public ViewsMetaDataHolder loadData(DBDetails dbDetails);

	/**
	 * Finds the views matching the searched entities; the result maps a module to its matched
	 * keys and values.
	 */
	public HashMap<String, HashMap<String, String>> searchData(ActionSkillMatchesHandler actionSkillMatchesHandler, QueryDetails queryDetails, DBDetails dbDetails, DBDetails actionSkillDBDetails, SearchableViewsMetaData searchableViewsMetaData);
}
