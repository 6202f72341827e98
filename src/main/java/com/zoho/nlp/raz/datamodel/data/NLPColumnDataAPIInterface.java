/*
 * Defines the operations for getting column data for a database. These are cached holders for a
 * whole database or one cluster, and a check whether enum data of a cluster has changed. Callers
 * can also get the data of one column, find which columns contain a given value, with or without a
 * limiting set of columns, and fetch data that starts with a prefix in one table. Match search
 * returns DBDataMatch arrays, optionally capped in count. Every operation takes the database id
 * and the servlet request.
 */
package com.zoho.nlp.raz.datamodel.data;

import com.zoho.nlp.datamodel.data.ColumnData;
import com.zoho.nlp.datamodel.data.ColumnDataHolder;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public interface NLPColumnDataAPIInterface {

	ColumnDataHolder getColumnDataHolder(Long dbID,HttpServletRequest request);

	ColumnDataHolder getColumnDataHolder(Long dbID,Long clusterID,HttpServletRequest request);

	Boolean isEnumDataModified(Long dbID,Long clusterID,HttpServletRequest request);

	ColumnData getColumnData(IDHolder idHolder,Boolean eligibleForCache,Long dbID,HttpServletRequest request);
	
	Map<IDHolder, Set<String>> getColumnData(String data,Boolean eligibleForCache,Long dbID,HttpServletRequest request);

	Map<IDHolder, Set<String>> getColumnData(String data,Boolean eligibleForCache ,Set<IDHolder> idHolders,Long dbID,HttpServletRequest request);
	
	ColumnData getDataThatStartsWith(String prefix,Long dbID,Long clusterId,Long tablId,HttpServletRequest request);

	DBDataMatch[] getDataMatches(String searchText, Boolean eligibleForCache, Set<IDHolder> idHolders,Long dbID,HttpServletRequest request);

	DBDataMatch[] getDataMatches(String searchText, Boolean eligibleForCache, Set<IDHolder> idHolders,Long dbID,Long maxMatches,HttpServletRequest request);
	
}
