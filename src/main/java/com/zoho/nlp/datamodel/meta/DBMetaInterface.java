package com.zoho.nlp.datamodel.meta;

import com.zoho.nlp.matchfinder.DictInterface;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import javax.servlet.http.HttpServletRequest;

/**
 * The data model's side of the meta (table and column name) dictionary, as the match finders
 * use it: names, type and synonyms of a column or table by its database, cluster, table and
 * column IDs. DBMetaFactory gives the implementation.
 */
public interface DBMetaInterface extends DictInterface {
	public String getColumnName(Long dbID, Long clusterID, Long tableID, Long columnID, HttpServletRequest request);

	public ColumnType getColumnType(Long dbID, Long clusterID, Long tableID, Long columnID, HttpServletRequest request);

	public String getTableName(Long dbID, Long clusterID, Long tableID, Long columnID, HttpServletRequest request);

	public String[] getSynonyms(Long dbID, Long clusterID, Long tableID, Long columnID, HttpServletRequest request);
}
