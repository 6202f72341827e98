/*
 * Answers questions about one column by fetching its MetaDataInfo candidate from DataModelAPI and
 * reading one property from it. The candidate is keyed by database, cluster, table and column IDs
 * plus the servlet request. Lookup exceptions are logged and become null, or an empty array for
 * synonyms, so callers never see them. The byte-coded methods do no lookup: dictionary-type bytes
 * go through RAZMetaDictionaryUtil and match-category bytes go through DBMetaMatchUtil.
 */
package com.zoho.nlp.raz.trie.dictionary.dbmeta;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaDictType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaInterface;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchCategory;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchUtil;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class RAZDBMetaImpl implements DBMetaInterface {
	private static final Logger LOGGER = Logger.getLogger(RAZDBMetaImpl.class.getName());
	private static final Map<DBMetaDictType, String> DBMETATYPE_DBMETAENUMTYPE = new HashMap<>();

	static {
		DBMETATYPE_DBMETAENUMTYPE.put(DBMetaDictType.MEASURE, "measure");
		DBMETATYPE_DBMETAENUMTYPE.put(DBMetaDictType.DIMENSION, "dimension");
	}

	@Override
	public String getColumnName(Long dbID, Long clusterID, Long tableID, Long columnID, HttpServletRequest request) {
		// A null columnID returns before DataModelAPI is called, and a null candidate also gives
		// null.
		try {
			if (columnID == null) {
				return null;
			}
			MetaDataInfo metaDataInfo = DataModelAPI.getMetaCandidate(dbID, clusterID, tableID, columnID,
					request);
			if (metaDataInfo == null) {
				return null;
			}
			return metaDataInfo.getColumnName();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while getting the column name", e);
			return null;
		}
	}

	@Override
	public String getTableName(Long dbID, Long clusterID, Long tableID, Long columnID, HttpServletRequest request) {
		// columnID is passed through unchecked; any exception from the lookup or from reading the
		// candidate is logged and turns into null.
		try {
			return DataModelAPI.getMetaCandidate(dbID, clusterID, tableID, columnID, request).getTableName();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while getting the table name", e);
			return null;
		}
	}

	@Override
	public String[] getSynonyms(Long dbID, Long clusterID, Long tableID, Long columnID, HttpServletRequest request) {
		// A null columnID and a failed lookup both end at the empty array below.
		try {
			if (columnID != null) {
				return DataModelAPI.getMetaCandidate(dbID, clusterID, tableID, columnID, request).getSynonyms();
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while getting the column synonyms", e);
		}
		return new String[] {};
	}

	@Override
	public String getDictType(byte dictType) {
		// Translates the stored byte through the shared name map: 0 gives "dimension" and 1 gives
		// "measure".
		return RAZMetaDictionaryUtil.getMetaType(dictType);
	}

	@Override
	public byte getStemmedMatchCategory(byte matchCategory) {
		// Round-trips through the enum: the byte becomes a DBMetaMatchCategory, then its stemmed
		// counterpart, then a byte again. The result is -1 when the byte is unknown or the
		// category has no stemmed form.
		DBMetaMatchCategory dbMetaMatchCategory = DBMetaMatchUtil.getDBMetaMatchCategory(matchCategory);
		if (dbMetaMatchCategory != null) {
			DBMetaMatchCategory refinedDBMetaMatchCategory = DBMetaMatchUtil.getStemmedType(dbMetaMatchCategory);
			if (refinedDBMetaMatchCategory != null) {
				return DBMetaMatchUtil.getDBMetaMatchCategory(refinedDBMetaMatchCategory);
			}
		}
		return -1;
	}

	@Override
	public ColumnType getColumnType(Long dbID, Long clusterID, Long tableID, Long columnID,
			HttpServletRequest request) {
		// Same guard order as getColumnName: null columnID, then null candidate, with exceptions
		// logged.
		try {
			if (columnID == null) {
				return null;
			}
			MetaDataInfo metaDataInfo = DataModelAPI.getMetaCandidate(dbID, clusterID, tableID, columnID,
					request);
			if (metaDataInfo == null) {
				return null;
			}
			return metaDataInfo.getColumnType();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while getting the column name", e);
			return null;
		}
	}
}
