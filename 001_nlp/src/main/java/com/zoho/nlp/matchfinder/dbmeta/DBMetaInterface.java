package com.zoho.nlp.matchfinder.dbmeta;

import com.zoho.nlp.matchfinder.DictInterface;

import javax.servlet.http.HttpServletRequest;

/**
 * Name, type and synonym lookups keyed by column, table, database and cluster IDs, with the
 * servlet request passed along.
 */
public interface DBMetaInterface extends DictInterface {
    public String getColumnName(Long columnID, Long tableID,Long dbID,Long clusterID,HttpServletRequest request);
    public ColumnType getColumnType(Long columnID, Long tableID,Long dbID,Long clusterID,HttpServletRequest request);
    public String getTableName(Long columnID, Long tableID,Long dbID,Long clusterID,HttpServletRequest request);
    public String[] getSynonyms(Long columnID, Long tableID,Long dbID,Long clusterID,HttpServletRequest request);
}
