/*
 * Declares lookups of column data, dictionary spans, data matches and distinct-value maps for a
 * database, each offered with and without a cluster ID.
 */
package com.zoho.nlp.raz.datamodel.data;

import com.zoho.nlp.datamodel.data.ColumnData;
import com.zoho.nlp.datamodel.data.StringColumnData;
import com.zoho.nlp.matchfinder.dbdata.DBDataDictSpan;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public interface ColumnDataInterface {
	/**
	 * Only the four getColumnData overloads declare a checked exception, so the other lookups have
	 * to report failure through their return values.
	 */
	public ColumnData getColumnData(IDHolder colID, Long dbID, HttpServletRequest request) throws Exception;
	public ColumnData getColumnData(IDHolder colID, Long dbID, Long clusterID, HttpServletRequest request) throws Exception;
	public ColumnData getColumnData(IDHolder colID, String colName, Long dbID, HttpServletRequest request) throws Exception;
	public ColumnData getColumnData(IDHolder colID, String colName, Long dbID, Long clusterID, HttpServletRequest request) throws Exception;
	public DBDataDictSpan[] getDictSpans(String[] words, Long dbID, HttpServletRequest request);
	public DBDataDictSpan[] getDictSpans(String[] words, Long dbID, Long clusterID, HttpServletRequest request);
	public DBDataMatch[] getDataMatches(String term, Long dbID, HttpServletRequest request);
	public DBDataMatch[] getDataMatches(String term, Long dbID, Long clusterID, HttpServletRequest request);
	public HashMap<IDHolder, StringColumnData> getColumnDistinctDataMap(Long dbID, HttpServletRequest request);
	public HashMap<IDHolder, StringColumnData> getColumnDistinctDataMap(Long dbID, Long clusterID, HttpServletRequest request);
	/**
	 * The only lookup without a cluster variant; it names the column by columnID and tableID
	 * rather than by an IDHolder.
	 */
	public ColumnData getDataThatStartsWith(String word, Long columnID, Long tableID, Long dbID, HttpServletRequest request);
}
