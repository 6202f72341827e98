/*
 * Declares lookups of distinct values, single values and their synonyms, each addressed by
 * database, table, column, distinct-data and data IDs within the current request.
 */
package com.zoho.nlp.datamodel.data;

import com.zoho.nlp.matchfinder.DictInterface;

import javax.servlet.http.HttpServletRequest;

public interface DBDataInterface extends DictInterface
{
	String[] getDistinctData(Long dbID, Long tableID, Long colID, Long distinctDataID, HttpServletRequest request);
	String getData(Long dbID, Long tableID, Long colID, Long distinctDataID, Integer dataID, HttpServletRequest request);
	String[] getDataSynonyms(Long dbID, Long tableID, Long colID, Long distinctDataID, Integer dataID, HttpServletRequest request);
}
