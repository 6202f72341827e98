package com.zoho.nlp.datamodel.configurations;

import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Column values not to match as they are, each with the synonyms to match instead: per column
 * (IDHolder) or for the whole workspace. Values are keyed trimmed and lower-cased.
 */
public class IgnoreData implements Configuration {

	private final Map<IDHolder, Map<String, Set<String>>> idHolderVsIgnoredDataVsSynonyms;

	private final Map<String, Set<String>> workspaceIgnoredDataVsSynonyms;

	public IgnoreData(Map<IDHolder, Map<String, Set<String>>> idHolderVsIgnoredDataVsSynonyms, Map<String, Set<String>> workspaceIgnoredDataVsSynonyms) {
		this.idHolderVsIgnoredDataVsSynonyms = new HashMap<IDHolder, Map<String, Set<String>>>(idHolderVsIgnoredDataVsSynonyms);
		this.workspaceIgnoredDataVsSynonyms = new HashMap<String, Set<String>>(workspaceIgnoredDataVsSynonyms);
	}

	/**
	 * The ignored values of the column with their synonyms; an empty map when none.
	 */
	public Map<String, Set<String>> getIgnoredDataVsSynonyms(IDHolder idHolder) {
		Map<String, Set<String>> ignoredDataVsSynonyms = idHolderVsIgnoredDataVsSynonyms.get(idHolder);
		return ignoredDataVsSynonyms != null ? ignoredDataVsSynonyms : new HashMap<String, Set<String>>();
	}

	public Boolean isDataIgnored(String orgData, IDHolder idHolder) {
		return getIgnoredDataVsSynonyms(idHolder).containsKey(orgData);
	}

	public Boolean isDataIgnored(String orgData) {
		return workspaceIgnoredDataVsSynonyms.containsKey(orgData);
	}

	/**
	 * Null when the value is not ignored for the column.
	 */
	public Set<String> getTableColumnLevelSynonyms(String orgData, IDHolder idHolder) {
		return getIgnoredDataVsSynonyms(idHolder).get(orgData);
	}

	/**
	 * Null when the value is not ignored for the workspace.
	 */
	public Set<String> getWorkspaceLevelSynonyms(String orgData) {
		return workspaceIgnoredDataVsSynonyms.get(orgData);
	}
}
