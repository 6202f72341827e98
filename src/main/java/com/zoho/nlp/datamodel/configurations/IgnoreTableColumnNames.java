package com.zoho.nlp.datamodel.configurations;

import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Table and column names not to match as they are, by id or by name, each with the alias names to
 * match instead. Names are keyed trimmed and lower-cased.
 */
public class IgnoreTableColumnNames implements Configuration {

	private final Map<IDHolder, Set<String>> ignoredTableIdVsAliasNames;

	private final Map<String, Set<String>> ignoredTableNames;

	private final Map<IDHolder, Set<String>> ignoredColumnIdVsAliasNames;

	private final Map<String, Set<String>> ignoredColumnNames;

	public IgnoreTableColumnNames(Map<IDHolder, Set<String>> ignoredTableIdVsAliasNames, Map<String, Set<String>> ignoredTableNames,
			Map<IDHolder, Set<String>> ignoredColumnIdVsAliasNames, Map<String, Set<String>> ignoredColumnNames) {
		this.ignoredTableIdVsAliasNames = new HashMap<IDHolder, Set<String>>(ignoredTableIdVsAliasNames);
		this.ignoredTableNames = new HashMap<String, Set<String>>(ignoredTableNames);
		this.ignoredColumnIdVsAliasNames = new HashMap<IDHolder, Set<String>>(ignoredColumnIdVsAliasNames);
		this.ignoredColumnNames = new HashMap<String, Set<String>>(ignoredColumnNames);
	}

	public Set<IDHolder> getIgnoredTableIds() {
		return ignoredTableIdVsAliasNames.keySet();
	}

	/**
	 * Ignored table name vs its alias names.
	 */
	public Map<String, Set<String>> getIgnoredTableNames() {
		return ignoredTableNames;
	}

	public Set<IDHolder> getIgnoredColumnIds() {
		return ignoredColumnIdVsAliasNames.keySet();
	}

	/**
	 * Ignored column name vs its alias names.
	 */
	public Map<String, Set<String>> getIgnoredColumnNames() {
		return ignoredColumnNames;
	}

	/**
	 * The alias names of an ignored table or column id; null when the id is not ignored.
	 */
	public Set<String> getAliasName(IDHolder idHolder) {
		Set<String> aliasNames = ignoredColumnIdVsAliasNames.get(idHolder);
		return aliasNames != null ? aliasNames : ignoredTableIdVsAliasNames.get(idHolder);
	}
}
