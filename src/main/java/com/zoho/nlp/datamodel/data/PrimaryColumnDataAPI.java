package com.zoho.nlp.datamodel.data;

import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.dbdata.DBDataDictSpan;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchCategory;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchFinder;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchStage;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.threadlocal.NLPThreadLocalUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Column data from the program's own store (the column data holder of ColumnDataHandler), the
 * primary source of column values: as the ColumnDataAPIInterface named by
 * NLP_DM_DATA_MATCHFINDER_CLASS it matches words against the holder's data tree.
 */
public class PrimaryColumnDataAPI implements ColumnDataAPIInterface {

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

	/**
	 * The matcher over the holder's data tree, or null when the database has no column data.
	 */
	private static DBDataMatchFinder getDataMatchFinder(DBDetails dbDetails) throws Exception {
		ColumnDataHolder columnDataHolder = ColumnDataHandler.getColumnDataHolder(dbDetails);
		if (columnDataHolder == null) {
			return null;
		}
		return new DBDataMatchFinder(columnDataHolder.getEnumDBDataMatchFinderModel(), DBDataFactory.getDBDataImpl(), (Long) dbDetails.getDbId(), null);
	}

	@Override
	public DBDataMatch[] getDataMatches(DBDetails dbDetails, String data) {
		return getDataMatches(dbDetails, null, data, null);
	}

	@Override
	public DBDataMatch[] getDataMatches(DBDetails dbDetails, Set<IDHolder> allowedIDHolders, String data) {
		return getDataMatches(dbDetails, allowedIDHolders, data, null);
	}

	/**
	 * Exact, stemmed and partial matches of the data tree. ColumnDataAPIHandler hands this source
	 * the match categories already turned into DBDataMatchStages.
	 */
	@Override
	public DBDataMatch[] getDataMatches(DBDetails dbDetails, Set<IDHolder> allowedIDHolders, String data, Set<DBDataMatchCategory> allowedMatchCategories) {
		try {
			DBDataMatchFinder dbDataMatchFinder = getDataMatchFinder(dbDetails);
			if (dbDataMatchFinder != null) {
				return dbDataMatchFinder.getMatches(data, Boolean.TRUE, (Set) allowedMatchCategories, allowedIDHolders, DataModelUtil.getEditDistanceForFuzzyMatch());
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while getting data matches", e);
		}
		return new DBDataMatch[0];
	}

	/**
	 * Whole values are compared, so a value equal to the word is kept (the data tree's
	 * getDataThatStartWith leaves it out, and gives preprocessed forms in place of the values).
	 */
	@Override
	public DBDataMatch[] getDataMatchesForStartsWith(DBDetails dbDetails, Set<IDHolder> allowedIDHolders, String word, int limit, Set<DBDataMatchCategory> allowedMatchCategories) {
		String lowerCasedWord = DataModelUtil.getLowerCasedValue(word);
		return getDataMatchesOfValues(dbDetails, allowedIDHolders, limit, value -> DataModelUtil.getLowerCasedValue(value).startsWith(lowerCasedWord));
	}

	@Override
	public DBDataMatch[] getDataMatchesForEndsWith(DBDetails dbDetails, Set<IDHolder> allowedIDHolders, String word, int limit, Set<DBDataMatchCategory> allowedMatchCategories) {
		String lowerCasedWord = DataModelUtil.getLowerCasedValue(word);
		return getDataMatchesOfValues(dbDetails, allowedIDHolders, limit, value -> DataModelUtil.getLowerCasedValue(value).endsWith(lowerCasedWord));
	}

	@Override
	public DBDataMatch[] getDataMatchesForContains(DBDetails dbDetails, Set<IDHolder> allowedIDHolders, String word, int limit, Set<DBDataMatchCategory> allowedMatchCategories) {
		String lowerCasedWord = DataModelUtil.getLowerCasedValue(word);
		return getDataMatchesOfValues(dbDetails, allowedIDHolders, limit, value -> DataModelUtil.getLowerCasedValue(value).contains(lowerCasedWord));
	}

	/**
	 * At most limit stored values of the permitted (and allowed, when given) columns that the
	 * test accepts, as partial matches.
	 */
	private static DBDataMatch[] getDataMatchesOfValues(DBDetails dbDetails, Set<IDHolder> allowedIDHolders, int limit, Predicate<String> test) {
		List<DBDataMatch> dataMatches = new ArrayList<>();
		try {
			ColumnDataHolder columnDataHolder = ColumnDataHandler.getColumnDataHolder(dbDetails);
			if (columnDataHolder != null) {
				for (IDHolder idHolder : columnDataHolder.getIDHolderVSColumnData().keySet()) {
					ColumnData columnData = allowedIDHolders == null || allowedIDHolders.contains(idHolder) ? getColumnData(idHolder, Boolean.FALSE, dbDetails) : null;
					if (columnData instanceof StringColumnData && columnData.getDistinctData() != null) {
						for (String value : columnData.getDistinctData()) {
							if (dataMatches.size() < limit && test.test(value)) {
								dataMatches.add(new DBDataMatch(value, idHolder, DBDataMatchStage.DATA_ACTUAL_PARTIAL, 1.0, null));
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while getting data matches", e);
		}
		return dataMatches.toArray(new DBDataMatch[dataMatches.size()]);
	}

	/**
	 * Kept in NLPThreadLocal under getDBDataDictKey, where ColumnDataAPIHandler reads them.
	 */
	@Override
	public DBDataDictSpan getDictSpans(String[] tokens, Boolean doFuzzyMatching, Boolean stemming, DBDetails dbDetails) {
		String dataDictKey = getDBDataDictKey(tokens, doFuzzyMatching, stemming, dbDetails);
		Object cachedDataDict = NLPThreadLocal.getAttribute(dataDictKey);
		if (cachedDataDict instanceof DBDataDictSpan) {
			return (DBDataDictSpan) cachedDataDict;
		}
		DBDataDictSpan dataDictSpan = new DBDataDictSpan();
		try {
			DBDataMatchFinder dbDataMatchFinder = getDataMatchFinder(dbDetails);
			if (dbDataMatchFinder != null) {
				dataDictSpan = dbDataMatchFinder.findDict(tokens, stemming, Boolean.TRUE.equals(doFuzzyMatching) ? DataModelUtil.getEditDistanceForFuzzyMatch() : 0);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while getting dict spans", e);
		}
		NLPThreadLocal.setAttribute(dataDictKey, dataDictSpan);
		return dataDictSpan;
	}

	@Override
	public String[] getDistinctData(DBDetails dbDetails, IDHolder columnIDHolder) {
		ColumnData columnData = getColumnData(columnIDHolder, Boolean.FALSE, dbDetails);
		if (columnData == null || columnData.getDistinctData() == null) {
			return new String[0];
		}
		return columnData.getDistinctData();
	}

	@Override
	public int getDistinctDataCount(DBDetails dbDetails, IDHolder columnIDHolder) {
		return getDistinctDataCount(dbDetails, columnIDHolder, true);
	}
}
