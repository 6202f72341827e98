package com.zoho.nlp.matchfinder.dbmeta;

import javax.servlet.http.HttpServletRequest;

/**
 * Name, type and synonym lookups keyed by column, table, database and cluster IDs, with the
 * servlet request passed along. The same interface as the data model's
 * com.zoho.nlp.datamodel.meta.DBMetaInterface, which the match finders take.
 */
public interface DBMetaInterface extends com.zoho.nlp.datamodel.meta.DBMetaInterface {
    public String getColumnName(Long columnID, Long tableID,Long dbID,Long clusterID,HttpServletRequest request);
    public ColumnType getColumnType(Long columnID, Long tableID,Long dbID,Long clusterID,HttpServletRequest request);
    public String getTableName(Long columnID, Long tableID,Long dbID,Long clusterID,HttpServletRequest request);
    public String[] getSynonyms(Long columnID, Long tableID,Long dbID,Long clusterID,HttpServletRequest request);
}
