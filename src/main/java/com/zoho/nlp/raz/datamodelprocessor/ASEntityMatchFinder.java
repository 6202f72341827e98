/*
 * Looks up data-model columns in two ways: by building a QDEntityInfo from space-split tokens and
 * reading its metadata, or by fetching one candidate by ID from DataModelAPI. setMatchingColumns
 * trims an existing QDEntityInfo in place. The table-and-column lookup picks one result from the
 * token-based match list.
 */
package com.zoho.nlp.raz.datamodelprocessor;

import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaRank;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.matchfinder.idholder.RankHolder;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Represents entity match finder for Analytical sql
 *
 */
@Deprecated
public class ASEntityMatchFinder {
	
	/**
	 * Sets matching columns to the given entityInfo
	 * 
	 * @param entityInfo
	 * @param maxNoOfEntities
	 * @param dbId
	 * @param request
	 * @throws Exception
	 */
	public static void setMatchingColumns(QDEntityInfo entityInfo, int maxNoOfEntities, Long dbId, HttpServletRequest request) throws Exception {
		// Keeps the first maxNoOfEntities entries in their existing order, and a zero or negative
		// limit leaves an empty array. Example: five matches with a limit of 3 keep matches 0 to
		// 2.
		List<MetaDataInfo> columnDetailsList = Arrays.asList(entityInfo.getMetaDataInformation());
		List<MetaDataInfo> limitedColDetails = new ArrayList<>();
		for (int i = 0; i < columnDetailsList.size() && i < maxNoOfEntities; i++) {
			limitedColDetails.add(columnDetailsList.get(i));
		}

		MetaDataInfo[] columnsDetailsArr = limitedColDetails.toArray(new MetaDataInfo[limitedColDetails.size()]);

		entityInfo.setMetaDataInformation(columnsDetailsArr);
	}

	public static MetaDataInfo getMetaDataInformationForColId(Long dbId, Long clusterID, Long tableID, Long columnID, HttpServletRequest request) throws Exception {
		MetaDataInfo columnDetails = DataModelAPI.getMetaCandidate(dbId, clusterID, tableID, columnID, request);
		if (columnDetails != null) {
			// A column fetched by ID is stamped with a DataModel rank of stage DIRECT and
			// probability 1.0, the two values that removeDuplicatesAndApplyFilters compares.
			RankHolder rankHolder = new DBMetaRank(DBMetaMatchStage.DIRECT, 1.0);
			columnDetails.updateRank(RankStage.DataModel, rankHolder);
			return columnDetails;
		}

		return null;
	}

	public static MetaDataInfo[] getMetaDataInformation(String[] rawToken, Long dbId, HttpServletRequest request) throws Exception {
		QDEntityInfo qdEntityInfo = new QDEntityInfo(rawToken);
		return qdEntityInfo.getMetaDataInformation();
	}

	public static MetaDataInfo[] getMetaDataInformation(String rawToken, Long dbId, HttpServletRequest request) throws Exception {
		// Splits on single spaces, so a double space yields an empty token between words.
		return getMetaDataInformation(rawToken.split(" "), dbId, request);
	}

	public static MetaDataInfo[] getMetaDataInformation(String rawToken, DBMetaMatchStage dmStage, Long dbId, HttpServletRequest request) throws Exception {
		QDEntityInfo qdEntityInfo = new QDEntityInfo(rawToken.split(" "));
		return qdEntityInfo.getMetaDataInformation();
	}

	/**
	 * Returns the matching field for the given table name and columnName. If only one field matches, it is returned;
	 * otherwise the field with the exact <table, column> pair is returned if it exists. Might return null if no
	 * corresponding exact pair is found
	 */
	public static MetaDataInfo getMetaDataInformation(String tableName, String columnName, Long dbId, HttpServletRequest request) throws Exception {
		// Table and column names are joined and split into one token list, so multi-word names
		// become several tokens.
		QDEntityInfo qdEntityInfo = new QDEntityInfo((tableName + " " + columnName).split(" "));
		List<MetaDataInfo> columnDetailsList = Arrays.asList(qdEntityInfo.getMetaDataInformation());

		Integer size = columnDetailsList.size();
		// A single match is returned without checking its names. With several, the first whose
		// table and column equal the inputs, ignoring case, wins; otherwise the result is null.
		// Example: input orders/amount with matches [orders.total, orders.amount] returns the
		// second.
		if (size == 1) {
			MetaDataInfo columnDetails = columnDetailsList.get(0);
			return columnDetails;
		} else {
			for (int i = 0; i < size; i++) {
				MetaDataInfo columnDetails = columnDetailsList.get(i);
				String curTableName = columnDetails.getTableName();
				String curColumnName = columnDetails.getColumnName();

				if (tableName.equalsIgnoreCase(curTableName) && columnName.equalsIgnoreCase(curColumnName)) {
					return columnDetails;
				}
			}
		}

		return null;
	}
	
}
