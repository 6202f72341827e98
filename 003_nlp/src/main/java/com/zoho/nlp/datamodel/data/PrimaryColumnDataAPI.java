package com.zoho.nlp.datamodel.data;

import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.threadlocal.NLPThreadLocalUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Column data from the program's own store (the column data holder of ColumnDataHandler), the
 * primary source of column values.
 */
public class PrimaryColumnDataAPI {

	public static final Logger LOGGER = Logger.getLogger(PrimaryColumnDataAPI.class.getName());

	/**
	 * The stored data of the column, or null when the column is not permitted, not stored or the
	 * lookup fails. srlDataAlone restricts the permission check to the request's clusters and
	 * leaves out blacklisted columns.
	 */
	public static ColumnData getColumnData(IDHolder columnID, Boolean srlDataAlone, DBDetails dbDetails) {
		try {
			if (DataModelUtil.getPermittedOperationsForColumn(columnID, srlDataAlone, srlDataAlone, dbDetails) == null) {
				return null;
			}
			ColumnDataHolder columnDataHolder = ColumnDataHandler.getColumnDataHolder(dbDetails);
			if (columnDataHolder != null) {
				return columnDataHolder.getIDHolderVSColumnData().get(columnID);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while getting column data", e);
		}
		return null;
	}

	/**
	 * The number of distinct values stored for the column; 0 when there are none.
	 */
	public static int getDistinctDataCount(DBDetails dbDetails, IDHolder columnID, boolean srlDataAlone) {
		ColumnData columnData = getColumnData(columnID, srlDataAlone, dbDetails);
		if (columnData == null || columnData.getDistinctData() == null) {
			return 0;
		}
		return columnData.getDistinctData().length;
	}

	/**
	 * The NLPThreadLocal key under which the data dictionary spans of these tokens, flags and
	 * database are kept.
	 */
	public static String getDBDataDictKey(String[] tokens, Boolean doFuzzyMatch, Boolean doStemming, DBDetails dbDetails) {
		String tokensInStr = DataModelUtil.concatStrValues(tokens);
		return NLPThreadLocalUtil.getDBDataDictThreadLocalKey("dataDict token" + tokensInStr + " doFuzzyMatch" + doFuzzyMatch + " doStemming" + doStemming + dbDetails.getThreadLocalKey());
	}

	/**
	 * Drops the stored column data and loads it again: of the request's clusters when it names
	 * any, else of the whole database.
	 */
	public static void setColumnDataModified(DBDetails dbDetails) throws Exception {
		Long[] clusterIDs = dbDetails.getClusterIds();
		if (clusterIDs != null && clusterIDs.length > 0) {
			ColumnDataHandler.refreshNLPClusterColumnData(dbDetails.getDbId(), clusterIDs);
		} else {
			ColumnDataHandler.refreshNLPDatabaseColumnData(dbDetails.getDbId());
		}
	}
}
