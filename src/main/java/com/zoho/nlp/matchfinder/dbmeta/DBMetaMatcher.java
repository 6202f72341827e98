/*
 * Finds database columns and tables whose names or synonyms match a user's phrase, along two
 * paths. getColumnsThatStartWith serves prefix lookups: it gathers tree leaves for each
 * query-token index and keeps the ID holders whose name tokens line up with every query token,
 * either alone or after their table's name. It then turns those holders into display names grouped
 * by column type. getMatchedColumns tokenizes and stems the phrase, searches the tree per token
 * (reusing leaf maps cached on the request), retries with word splits when few columns hit, and
 * groups hits into fully and partly matched spans. It then ranks column, table and
 * table-plus-column readings into the idHolderVSMetaDataInfo field, which the private getMatches
 * turns into an ordered MetaMatch.
 */
package com.zoho.nlp.matchfinder.dbmeta;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datamodel.meta.ColumnTypeNERRelation;
import com.zoho.nlp.datamodel.meta.DBMetaInterface;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.AbstractMisc;
import com.zoho.nlp.matchfinder.ColumnWrapper;
import com.zoho.nlp.matchfinder.DictInfo;
import com.zoho.nlp.matchfinder.MatchCategory;
import com.zoho.nlp.matchfinder.MatchDetails;
import com.zoho.nlp.matchfinder.MatchFinderUtil;
import com.zoho.nlp.matchfinder.MatchType;
import com.zoho.nlp.matchfinder.QueryCategory;
import com.zoho.nlp.matchfinder.TreeMatcher;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.matchfinder.ranking.FinderRankStage;
import com.zoho.nlp.matchfinder.ranking.dbmeta.DBMetaMatchRankHolder;
import com.zoho.nlp.matchfinder.wordsplitter.WordSplitHolder;
import com.zoho.nlp.matchfinder.wordsplitter.WordSplitterUtil;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;
import com.zoho.nlp.treedatastructure.TreeInterface;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

import org.json.JSONException;

/**
 * An instance carries ranking state in idHolderVSMetaDataInfo from the update helpers to the final
 * getMatches; nothing in this class removes entries, so a later getMatchedColumns or getMatches
 * call on the same object also reports holders ranked by earlier calls.
 */
public class DBMetaMatcher extends TreeMatcher {

	private static final Logger LOGGER = Logger.getLogger(DBMetaMatcher.class.getName());

	/**
	 * Best-ranked match details per ID holder, filled only through
	 * updateMetaMatches(AbstractIDHolder, ...), which replaces an entry only when the new rank is
	 * strictly higher. Insertion order is kept, and getMatches relies on it to order holders that
	 * share a rank.
	 */
	private Map<DBMetaIDHolder, DBMetaMatchDetails> idHolderVSMetaDataInfo = new LinkedHashMap<>();

	/**
	 * Returns columns whose name or synonym starts with the query, grouped by column type, or an
	 * empty map when the query preprocesses to null. Work runs in three steps: per-index leaves
	 * are sorted into categories, holders hit at every query index are picked, and display names
	 * are built for them.
	 */
	public Map<ColumnType, List<ColumnWrapper>> getColumnsThatStartWith(String query,DBMetaMatchFinderModel dbMetaMatchFinderModel, Set<Long> allowedClusters,
			DBMetaInterface dbMetaImpl,Long dbID,HttpServletRequest request)  throws Exception {
		Map<Integer, Map<MatchCategory, Set<Pair<Boolean, DBMetaIDHolder>>>> indexVSIDHolders = new LinkedHashMap<>();
		Map<ColumnType, List<ColumnWrapper>> columnsThatStartsWith = new HashMap<>();
		Map<DBMetaMatchSubStage, Set<DBMetaIDHolder>> metaMatchStageVSTargetIDS = new HashMap<>();
		// Leaves are keyed by query-token index; each index's set is classified on its own by
		// getIDHoldersForIndex, which compares that index with the leaf's token position.
		Map<Integer, Set<Leaf>> indexVSMetaInfoSet = getIndexWiseMetaInfoForStartsWith(query,dbMetaMatchFinderModel.getTree(),dbID,request);
		Iterator iterator = indexVSMetaInfoSet.entrySet().iterator();
		String preProcessedEntity = TreeUtil.preProcessValue(query);
		// A null preprocessed query skips all work, so the method returns the empty map made above
		// rather than failing.
		if (preProcessedEntity != null) {
			String[] preProcessedEntityTokens = MatchFinderUtil.splitByWhiteSpace(preProcessedEntity);
			// The token count of the preprocessed query is the target every candidate must reach
			// in getTargetedColumns; a holder hit at fewer indices than this is dropped.
			int queryTokensCount = preProcessedEntityTokens.length;
			while (iterator.hasNext()) {
				Map.Entry<Integer, Set<Leaf>> entry = (Map.Entry<Integer, Set<Leaf>>) iterator.next();
				Integer key = entry.getKey();
				Set<Leaf> aggregateMetaInfoSet = entry.getValue();
				// Each index yields category to (flag, holder) pairs, where the flag says whether
				// the query token matched the column or table name by itself (true) or matched a
				// column name that follows its table's tokens (false).
				Map<MatchCategory, Set<Pair<Boolean, DBMetaIDHolder>>> indexIDHolders = getIDHoldersForIndex(aggregateMetaInfoSet, key, allowedClusters,dbMetaImpl,dbID,request);
				indexVSIDHolders.put(key, indexIDHolders);
			}
			// Must run after every index is classified, since counts per holder are summed across
			// all indices before any holder is compared against queryTokensCount.
			metaMatchStageVSTargetIDS = getTargetedColumns(indexVSIDHolders,queryTokensCount);
			// The raw query, not the preprocessed one, is passed on; getColumnDisplayValues
			// lowercases it itself for its prefix tests.
			columnsThatStartsWith = getColumnDisplayValues(metaMatchStageVSTargetIDS,query,dbMetaImpl,dbID,request);
		}
		return columnsThatStartsWith;
	}

	 /**
	  * Builds display entries only for the COLUMN_ACTUAL_DIRECT and COLUMN_SYNONYM_DIRECT stages;
	  * table and table-plus-column stages reach the default branch and add nothing. A column
	  * reaches the result at most once per call, because updatedMetaDataInfoList records each
	  * (cluster, table, column) in visitedIDHolders.
	  */
	 private Map<ColumnType, List<ColumnWrapper>> getColumnDisplayValues(Map<DBMetaMatchSubStage, 
				Set<DBMetaIDHolder>> indexIDHolders,String query,DBMetaInterface dbMetaImpl,
				Long dbID,HttpServletRequest request) throws Exception {
			 Map<ColumnType, List<ColumnWrapper>> columnTypeVSMetaDataInfoList = new HashMap<>();  
		// Shared by both stages, so if a column qualifies through its name and through a synonym,
		// whichever stage the HashMap iteration reaches first supplies its display name.
		Set<IDHolder> visitedIDHolders = new HashSet<>();
		Iterator iterator = indexIDHolders.entrySet().iterator();
		 // Lowercased but not trimmed, while the column name it is compared with is trimmed; a
		 // query with trailing spaces therefore never equals a name.
		 String lowerCasedQuery = MatchFinderUtil.getLowerCasedValue(query);
			while(iterator.hasNext()) {
				Map.Entry<DBMetaMatchSubStage, Set<DBMetaIDHolder>> entry = (Map.Entry<DBMetaMatchSubStage, Set<DBMetaIDHolder>>)iterator.next();
				DBMetaMatchSubStage metaMatchStage = entry.getKey();
				Set<DBMetaIDHolder> idHoldersSet = entry.getValue();
				for(DBMetaIDHolder idHolder:idHoldersSet) {
					if(null != metaMatchStage) {
					switch (metaMatchStage) {
					// Column name, type and wrapper are looked up per holder; a null column name
					// skips the holder without adding anything.
					case COLUMN_ACTUAL_DIRECT: {
						String colName = dbMetaImpl.getColumnName(dbID, idHolder.getClusterID(), idHolder.getTableID(),
								idHolder.getColumnID(), request);
						ColumnType columnType = dbMetaImpl.getColumnType(dbID, idHolder.getClusterID(),
								idHolder.getTableID(), idHolder.getColumnID(), request);
						ColumnWrapper colWrapper = new ColumnWrapper(idHolder, columnType);
						if(colName != null) {
						String lowerCasedColName = MatchFinderUtil.getLowerCasedValue(colName);
						String trimmedLowerCasedColName =	lowerCasedColName.trim();
                        String preProcessedColName = TreeUtil.preProcessValue(colName);
                      // A name that already equals the typed query, such as query "revenue"
                      // against column "Revenue ", is left out, since there is nothing left to
                      // complete.
                      if(!trimmedLowerCasedColName.equals(lowerCasedQuery)) {
                    	  updatedMetaDataInfoList(lowerCasedQuery, lowerCasedColName, preProcessedColName, colName,
									colWrapper, columnTypeVSMetaDataInfoList, visitedIDHolders);
                      }
						}
						
						break;
					}
					// The holder's index picks which synonym matched; for example index 2 with
					// synonyms [a, b, c] selects "c".
					case COLUMN_SYNONYM_DIRECT: {
						String[] synonyms = dbMetaImpl.getSynonyms(dbID, idHolder.getClusterID(),
								idHolder.getTableID(), idHolder.getColumnID(), request);
						ColumnType columnType = dbMetaImpl.getColumnType(dbID, idHolder.getClusterID(),
								idHolder.getTableID(), idHolder.getColumnID(), request);
						ColumnWrapper columnWrapper = new ColumnWrapper(idHolder, columnType);
						if(synonyms != null) {
							Integer synonymIndex = (int)idHolder.getIndex();
							// Negative or too-large indices, possible because the byte index is
							// widened to int, skip the holder instead of throwing.
							if((synonymIndex >= 0) && (synonymIndex < synonyms.length)) {
							String synonym = synonyms[synonymIndex];
							String lowerCasedColSynonym = MatchFinderUtil.getLowerCasedValue(synonym);
							String preProcessedColName = TreeUtil.preProcessValue(synonym);
							String trimmedLowerCasedColName =	lowerCasedColSynonym.trim();
							if(!trimmedLowerCasedColName.equals(lowerCasedQuery)) {
								updatedMetaDataInfoList(lowerCasedQuery, lowerCasedColSynonym, preProcessedColName, synonym,
										columnWrapper, columnTypeVSMetaDataInfoList, visitedIDHolders);
							}
							
						}
						}
						break;
					}
					// TABLE_ACTUAL_DIRECT and TABLE_COLUMN_ACTUAL_DIRECT holders end up here and
					// produce no display entry.
					default:
						break;
					}
				}
				}
			}
			return columnTypeVSMetaDataInfoList;
	}
	
	private void handleTableColumnName(DBMetaIDHolder idHolder,String lowerCasedQuery,
			Map<ColumnType, List<ColumnWrapper>> columnTypeVSColumns,Set<IDHolder> visitedIDHolders,
			DBMetaInterface dbMetaImpl,Long dbID,HttpServletRequest request) throws Exception {
		String colName = dbMetaImpl.getColumnName(dbID, idHolder.getClusterID(), idHolder.getTableID(),
				idHolder.getColumnID(), request);
		String tableName = dbMetaImpl.getTableName(dbID, idHolder.getClusterID(), idHolder.getTableID(),
				idHolder.getColumnID(), request);
		ColumnType columnType = dbMetaImpl.getColumnType(dbID, idHolder.getClusterID(), idHolder.getTableID(),
				idHolder.getColumnID(), request);
		ColumnWrapper columnWrapper = new ColumnWrapper(idHolder, columnType);
		if(colName != null && tableName != null) {
			String orgName = tableName+" "+colName;
			String lowerCasedDispName = MatchFinderUtil.getLowerCasedValue(orgName);
			String preProcessedDispName = TreeUtil.preProcessValue(orgName);
			columnWrapper.setTableNameInUI(Boolean.FALSE);
			updatedMetaDataInfoList(lowerCasedQuery, lowerCasedDispName, preProcessedDispName, orgName,
					columnWrapper, columnTypeVSColumns, visitedIDHolders);
		}
		
	}
	
	private void handleTableColumnTopSynoym(DBMetaIDHolder dbMetaIDHolder,String lowerCasedQuery,
			Map<ColumnType, List<ColumnWrapper>> columnTypeVSMetaDataInfoList,
			Set<IDHolder> visitedIDHolders,DBMetaInterface dbMetaImpl,Long dbID,HttpServletRequest request) throws Exception {
		String[] synonyms = dbMetaImpl.getSynonyms(dbID, dbMetaIDHolder.getClusterID(), dbMetaIDHolder.getTableID(),
				dbMetaIDHolder.getColumnID(), request);
		String orgTableName = dbMetaImpl.getTableName(dbID, dbMetaIDHolder.getClusterID(),
				dbMetaIDHolder.getTableID(), dbMetaIDHolder.getColumnID(), request);
		ColumnType columnType = dbMetaImpl.getColumnType(dbID, dbMetaIDHolder.getClusterID(),
				dbMetaIDHolder.getTableID(), dbMetaIDHolder.getColumnID(), request);
		if (synonyms != null && orgTableName != null) {
			for (String synonym : synonyms) {
				String orgDispValue = orgTableName + " " + synonym;
				String lowerCasedDispValue = MatchFinderUtil.getLowerCasedValue(orgDispValue);
				String preProcessedDispValue = TreeUtil.preProcessValue(orgDispValue);
				ColumnWrapper columnWrapper = new ColumnWrapper(dbMetaIDHolder, columnType);
				columnWrapper.setTableNameInUI(Boolean.FALSE);
				updatedMetaDataInfoList(lowerCasedQuery, lowerCasedDispValue, preProcessedDispValue, orgDispValue,
						columnWrapper, columnTypeVSMetaDataInfoList, visitedIDHolders);
				break;
			}
		}
	}

	private void handleTableColumnSynoyms(DBMetaIDHolder dbMetaIDHolder,String lowerCasedQuery,
			Map<ColumnType, List<ColumnWrapper>> columnTypeVSColumns,
			Set<IDHolder> visitedIDHolders,DBMetaInterface dbMetaImpl,Long dbID,HttpServletRequest request) throws Exception {
		String[] synonyms = dbMetaImpl.getSynonyms(dbID, dbMetaIDHolder.getClusterID(), dbMetaIDHolder.getTableID(),
				dbMetaIDHolder.getColumnID(), request);
		String orgTableName = dbMetaImpl.getTableName(dbID, dbMetaIDHolder.getClusterID(),
				dbMetaIDHolder.getTableID(), dbMetaIDHolder.getColumnID(), request);
		ColumnType columnType = dbMetaImpl.getColumnType(dbID, dbMetaIDHolder.getClusterID(),
				dbMetaIDHolder.getTableID(), dbMetaIDHolder.getColumnID(), request);
		if (synonyms != null && orgTableName != null) {
			for (String synonym : synonyms) {
				String orgDispValue = orgTableName + " " + synonym;
				String lowerCasedDispValue = MatchFinderUtil.getLowerCasedValue(orgDispValue);
				String preProcessedDispValue = TreeUtil.preProcessValue(orgDispValue);
				ColumnWrapper columnWrapper = new ColumnWrapper(dbMetaIDHolder, columnType);
				columnWrapper.setTableNameInUI(Boolean.FALSE);
				updatedMetaDataInfoList(lowerCasedQuery, lowerCasedDispValue, preProcessedDispValue, orgTableName,
						columnWrapper, columnTypeVSColumns, visitedIDHolders);
			}
		}
	}

	
	/**
	 * Rebuilds a display name that reads like the typed query: for each query token but the last,
	 * it keeps the column's lowercase token when the two are equal and otherwise the column's
	 * stemmed token, then appends the column's lowercase tokens from the last query token's
	 * position on. Example: column tokens [orders, placed, date], stemmed [order, place, date],
	 * query [order, pl]; position 0 differs so "order" is used, then "placed" and "date" follow,
	 * and [order, placed, date] is merged.
	 */
	private String getDispValue(String[] lowerCasedTokens,String[] stemmedTokens,String[] targetTokens) {
	  try {
		  List<String> refinedValues = new ArrayList<>();
		  // Stops before the last query token, because that token may be only a prefix and would
		  // not equal any full column token.
		  for(int i=0;i<targetTokens.length-1;i++) {
			  String targetToken = targetTokens[i];
			  String lowerCasedToken = lowerCasedTokens[i];
			  String stemmedToken = stemmedTokens[i];
			  if(targetToken.equals(lowerCasedToken)) {
				  refinedValues.add(lowerCasedToken);
			  }else {
				  refinedValues.add(stemmedToken);
			  }
		  }
		  int targetIndex = targetTokens.length-1;
		  // Starts at the last query token's position, so the partly typed word is shown in its
		  // full lowercase form.
		  for(int i=targetIndex;i<lowerCasedTokens.length;i++) {
				  refinedValues.add(lowerCasedTokens[i]);
		  }
		  return MatchFinderUtil.mergeStringArrToString(refinedValues.toArray(new String[refinedValues.size()]));
	  }catch(Exception e) {
		  LOGGER.log(Level.SEVERE, "Exception occured while finding display value",e);
		  return MatchFinderUtil.mergeStringArrToString(stemmedTokens);
	  }
	}
	
	/**
	 * Chooses a display name by trying four prefix tests in order and stops at the first that
	 * passes: lowercase name, preprocessed name, stemmed name, then preprocessed stemmed name. The
	 * original-case name is shown only when the first test passes. If none passes, nothing is
	 * added; otherwise the wrapper is added under its column type unless its (cluster, table,
	 * column) was already added.
	 */
	private void updatedMetaDataInfoList(String lowerCasedQuery,String lowerCasedColName,String preProcessedColName,
			String orgColName, ColumnWrapper columnWrapper,Map<ColumnType, List<ColumnWrapper>> columnTypeVSColumnWrappers,
			Set<IDHolder> visitedIDHolders) {
		String displayColName = null;
		if (lowerCasedColName.startsWith(lowerCasedQuery)) {
				displayColName = orgColName;
		}else if (preProcessedColName != null && preProcessedColName.startsWith(lowerCasedQuery)) {
				displayColName = preProcessedColName;
		} else {
			// Stemmed forms are tried last so that a query typed in a stemmed form, such as
			// "order" against "Orders", can still find the column.
			String[] lowerCasedStemmedColNameTokens = MatchFinderUtil.getStemmedTokens(lowerCasedColName);
			String stemmedDispName = MatchFinderUtil.mergeStringArrToString(lowerCasedStemmedColNameTokens);
			String preProcessedStemmedDispvalue = TreeUtil.preProcessValue(stemmedDispName);
			// Only this branch calls getDispValue, which mixes exact and stemmed tokens; the later
			// branch shows the preprocessed stemmed string as is.
			if (stemmedDispName.startsWith(lowerCasedQuery)) {
				displayColName = getDispValue(MatchFinderUtil.splitByWhiteSpace(lowerCasedColName),
						lowerCasedStemmedColNameTokens,
						MatchFinderUtil.splitByWhiteSpace(lowerCasedQuery));
			}else if (preProcessedStemmedDispvalue != null && preProcessedStemmedDispvalue.startsWith(lowerCasedQuery)) {
				displayColName = preProcessedStemmedDispvalue;
			} 
		}
		// The visited key holds only cluster, table and column, so two holders of one column that
		// differ in other fields still count as one.
		if(displayColName != null) {
			IDHolder idHolder = new IDHolder(columnWrapper.getDBMetaIDHolder().getClusterID(),
					columnWrapper.getDBMetaIDHolder().getTableID(),columnWrapper.getDBMetaIDHolder().getColumnID()); 
			
			if(!visitedIDHolders.contains(idHolder)) {
				visitedIDHolders.add(idHolder);
				columnWrapper.setDispName(displayColName);
				ColumnType columnType = columnWrapper.getColumnType();
				// Groups wrappers by column type, creating the list on first use; order in each
				// list follows the order in which holders pass the tests.
				if(columnTypeVSColumnWrappers.containsKey(columnType)) {
					columnTypeVSColumnWrappers.get(columnType).add(columnWrapper);
				}else {
					List<ColumnWrapper> tempColumns = new ArrayList<>();
					tempColumns.add(columnWrapper);
					columnTypeVSColumnWrappers.put(columnType, tempColumns);
				}
			}
		}
		
	}
	
	/**
	 * Counts, for each holder, how many query indices hit it and returns the holders whose count
	 * reaches exactly queryTokensCount, keyed by sub-stage. Table hits are counted in a first full
	 * pass so that column hits in the second pass can add the tokens of their table typed before
	 * them.
	 */
	private Map<DBMetaMatchSubStage, Set<DBMetaIDHolder>> getTargetedColumns(
			Map<Integer, Map<MatchCategory, Set<Pair<Boolean, DBMetaIDHolder>>>> indexVSIDHolders,
			int queryTokensCount) {
		Map<DBMetaIDHolder, Integer> columnVSCount = new LinkedHashMap<>();
		Map<DBMetaIDHolder, Integer> columnSynonymVSCount = new LinkedHashMap<>();
		Map<DBMetaIDHolder, Integer> tableVSCount = new LinkedHashMap<>();
		Map<DBMetaIDHolder, Integer> tableColumnVSCount = new LinkedHashMap<>();
		Map<DBMetaMatchSubStage, Set<DBMetaIDHolder>> targetIDHolders = new HashMap<>();
		// This pass must finish before the column pass, because updateIDHolderCountMap reads
		// tableVSCount for table-plus-column pairs.
		Iterator tableiIterator = indexVSIDHolders.entrySet().iterator();
		while (tableiIterator.hasNext()) {
			Map.Entry<Integer, Map<MatchCategory, Set<Pair<Boolean, DBMetaIDHolder>>>> entry = (Map.Entry<Integer, Map<MatchCategory, Set<Pair<Boolean, DBMetaIDHolder>>>>) tableiIterator
					.next();
			Map<MatchCategory, Set<Pair<Boolean, DBMetaIDHolder>>> metaTypeVSIDHolders = entry.getValue();
			if (metaTypeVSIDHolders.containsKey(DBMetaMatchCategory.TABLE_NAME)) {
				Set<Pair<Boolean, DBMetaIDHolder>> tableIDHolderPairSet = metaTypeVSIDHolders
						.get(DBMetaMatchCategory.TABLE_NAME);
				// tableVSCount is passed both as the holder's own count map and as the table map,
				// so table hits are counted once and reach TABLE_ACTUAL_DIRECT when every query
				// token hit the table.
				updateIDHolderCountMap(tableVSCount, tableVSCount, tableColumnVSCount, tableIDHolderPairSet, targetIDHolders,
						DBMetaMatchSubStage.TABLE_ACTUAL_DIRECT, queryTokensCount);
			}
		}
		// Column names and synonyms are counted in separate maps, so a column hit once by name and
		// once by synonym does not reach a count of 2 for either.
		Iterator iterator = indexVSIDHolders.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, Map<MatchCategory, Set<Pair<Boolean, DBMetaIDHolder>>>> entry = (Map.Entry<Integer, Map<MatchCategory, Set<Pair<Boolean, DBMetaIDHolder>>>>) iterator
					.next();
			Map<MatchCategory, Set<Pair<Boolean, DBMetaIDHolder>>> metaTypeVSIDHolders = entry.getValue();
			if (metaTypeVSIDHolders.containsKey(DBMetaMatchCategory.COLUMN_NAME)) {
				Set<Pair<Boolean, DBMetaIDHolder>> columnNameIDHolderPairSet = metaTypeVSIDHolders
						.get(DBMetaMatchCategory.COLUMN_NAME);
				updateIDHolderCountMap(columnVSCount, tableVSCount, tableColumnVSCount, columnNameIDHolderPairSet, targetIDHolders,
						DBMetaMatchSubStage.COLUMN_ACTUAL_DIRECT, queryTokensCount);
			}
			if (metaTypeVSIDHolders.containsKey(DBMetaMatchCategory.COLUMN_SYNONYM)) {
				Set<Pair<Boolean, DBMetaIDHolder>> columnSynonymIDHolderPairSet = metaTypeVSIDHolders
						.get(DBMetaMatchCategory.COLUMN_SYNONYM);
				updateIDHolderCountMap(columnSynonymVSCount, tableVSCount, tableColumnVSCount,
						columnSynonymIDHolderPairSet, targetIDHolders, DBMetaMatchSubStage.COLUMN_SYNONYM_DIRECT,
						queryTokensCount);
			}
		}
		// Stages with no qualifying holder have no key, so a caller sees an empty map when nothing
		// matched every token.
		return targetIDHolders; 
	}

	/**
	 * Adds one hit per (flag, holder) pair and targets a holder the moment its running count
	 * equals queryTokensCount. Pairs flagged true are counted in columnHolderCountMap and use
	 * metaMatchStage; pairs flagged false are counted in tableColumnVSCount, have the tokens
	 * already counted for their table added, and use the table-plus-column stage.
	 */
	private void updateIDHolderCountMap(Map<DBMetaIDHolder, Integer> columnHolderCountMap,
			Map<DBMetaIDHolder, Integer> tableVSCount, 
			Map<DBMetaIDHolder, Integer> tableColumnVSCount,
			Set<Pair<Boolean, DBMetaIDHolder>> idHolderSet,
			Map<DBMetaMatchSubStage, Set<DBMetaIDHolder>> targetIDHolders, DBMetaMatchSubStage metaMatchStage,
			int queryTokensCount) {

		for (Pair<Boolean, DBMetaIDHolder> idHolderPair : idHolderSet) {
			Boolean userTypedJustColumnName = idHolderPair.getFirst();
			DBMetaIDHolder idHolder = idHolderPair.getSecond();
			// Unboxed directly, so the pairs built by getIDHoldersForIndex always carry true or
			// false here.
			if (userTypedJustColumnName) {
				Integer count = 1;
				if (columnHolderCountMap.containsKey(idHolder)) {
					count = columnHolderCountMap.get(idHolder) + 1;
					columnHolderCountMap.put(idHolder, count);
				} else {
					columnHolderCountMap.put(idHolder, count);
				}
				// Exact equality: with a two-token query, a holder hit at indices 0 and 1 reaches
				// 2 and is targeted; a third hit makes 3 and adds nothing more, and the set
				// ignores repeats anyway.
				if (queryTokensCount == count) {
					updateTargetIDHolders(targetIDHolders, metaMatchStage, idHolder);
				}
			} else { // table column
				// Stays 0 for synonym pairs, so a synonym typed after a table name is counted but,
				// with no table-plus-column stage, never targeted.
				int typedTableTokensCount = 0;
				DBMetaMatchSubStage tableColumnMetaMatchStage = null;
				if (metaMatchStage == DBMetaMatchSubStage.COLUMN_ACTUAL_DIRECT) {
					tableColumnMetaMatchStage = DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_DIRECT;
				} else if (metaMatchStage == DBMetaMatchSubStage.COLUMN_ACTUAL_STEMMED) {
					tableColumnMetaMatchStage = DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_STEMMED;
				}

				if (metaMatchStage == DBMetaMatchSubStage.COLUMN_ACTUAL_DIRECT
						|| metaMatchStage == DBMetaMatchSubStage.COLUMN_ACTUAL_STEMMED) {
					// The table key leaves the column ID null, so the count read here is the one
					// gathered for the whole table in the table pass.
					IDHolder tableIDHolder = new IDHolder(idHolder.getClusterID(), idHolder.getTableID(), null);
					if (tableVSCount.containsKey(tableIDHolder)) {
						typedTableTokensCount = tableVSCount.get(tableIDHolder);
					}
				}
				Integer count = 1;
				if (tableColumnVSCount.containsKey(idHolder)) {
					count = tableColumnVSCount.get(idHolder) + 1;
					tableColumnVSCount.put(idHolder, count);
				} else {
					tableColumnVSCount.put(idHolder, count);
				}
				// Example: query "sales order amount" (3 tokens), table "Sales Order" counted 2,
				// and column "amount" hit once with flag false gives 1 + 2 = 3, which targets
				// TABLE_COLUMN_ACTUAL_DIRECT.
				int refinedCount = count+typedTableTokensCount;
				if (queryTokensCount == refinedCount && tableColumnMetaMatchStage != null) {
					updateTargetIDHolders(targetIDHolders, tableColumnMetaMatchStage, idHolder);
				}
			}
		}

	}

	/**
	 * Adds the holder to the set for the stage, creating an insertion-ordered set on first use;
	 * adding the same holder twice leaves one entry.
	 */
	private void updateTargetIDHolders(Map<DBMetaMatchSubStage, Set<DBMetaIDHolder>> targetIDHolders,
			DBMetaMatchSubStage metaMatchStage, DBMetaIDHolder idHolder) {
		if (targetIDHolders.containsKey(metaMatchStage)) {
			targetIDHolders.get(metaMatchStage).add(idHolder);
		} else {
			Set<DBMetaIDHolder> tempTargetIDHolder = new LinkedHashSet<>();
			tempTargetIDHolder.add(idHolder);
			targetIDHolders.put(metaMatchStage, tempTargetIDHolder);
		}
	}

	/**
	 * Sorts one index's leaves into COLUMN_NAME, COLUMN_SYNONYM and TABLE_NAME buckets, folding
	 * each stemmed category into its base one, and keeps only holders whose cluster is in
	 * allowedClusters. Each kept leaf is paired with a flag from its token positions; a leaf whose
	 * positions do not match the index is dropped.
	 */
	private Map<MatchCategory, Set<Pair<Boolean, DBMetaIDHolder>>> getIDHoldersForIndex(Set<Leaf> metaInfoSet,
			Integer targetIndex, Set<Long> allowedClusters,DBMetaInterface dbMetaImpl,
			Long dbID,HttpServletRequest request) throws Exception {
		Map<MatchCategory, Set<Pair<Boolean, DBMetaIDHolder>>> metaTypeVSIDHolderList = new HashMap<>();
		// A null leaf set for an index gives an empty map, which adds no hits to any count.
		if (metaInfoSet != null) {
			for (Leaf metaInfo : metaInfoSet) {
				Integer tableORColumnPosition = metaInfo.getTargetTokenPos();
				Integer tableAndColumnPosition = getTableAndColumnPosition(metaInfo,dbMetaImpl,dbID,request);
				Boolean userTypedJustColumnName = null;
				// Example: a column leaf at token position 0 in a table whose name has 2 tokens is
				// flagged true at index 0, false at index 2, and dropped at index 1. The true test
				// runs first, so table leaves, whose two positions are equal, are always flagged
				// true.
				if (tableORColumnPosition.equals(targetIndex)) {
					userTypedJustColumnName = true;
				} else if (tableAndColumnPosition.equals(targetIndex)) {
					userTypedJustColumnName = false;
				}

				if (userTypedJustColumnName != null) {
					DBMetaIDHolder idHolder = null;
					AbstractIDHolder abstractIDHolder = metaInfo.getID();
					if (abstractIDHolder != null && abstractIDHolder instanceof DBMetaIDHolder) {
						idHolder = (DBMetaIDHolder) abstractIDHolder;
					}
					if (allowedClusters.contains(idHolder.getClusterID())) {
						byte matchCategory = metaInfo.getMatchCategory();
						DBMetaMatchCategory dbMetaMatchCategory = DBMetaMatchUtil.getDBMetaMatchCategory(matchCategory);
						// Categories outside the six handled ones fall to default and are dropped,
						// so getTargetedColumns only ever sees the three base categories.
						switch (dbMetaMatchCategory) {
						case COLUMN_NAME:
						case COLUMN_NAME_STEMMED:
							updateMetaTypeIDGoldersMap(DBMetaMatchCategory.COLUMN_NAME, idHolder, userTypedJustColumnName,
									metaTypeVSIDHolderList);
							break;
						case COLUMN_SYNONYM:
						case COLUMN_SYNONYM_STEMMED:
							updateMetaTypeIDGoldersMap(DBMetaMatchCategory.COLUMN_SYNONYM, idHolder, userTypedJustColumnName,
									metaTypeVSIDHolderList);
							break;
						case TABLE_NAME:
						case TABLE_NAME_STEMMED:
							updateMetaTypeIDGoldersMap(DBMetaMatchCategory.TABLE_NAME, idHolder, userTypedJustColumnName,
									metaTypeVSIDHolderList);
							break;
						default:
							break;

						}
					}

				}
			}
		}
		return metaTypeVSIDHolderList;
	}

	/**
	 * Gives the query index at which a column's token would sit if the whole table name were typed
	 * before it: for column and synonym categories, table token count plus the leaf's target
	 * position. Example: table "Sales Order" (2 tokens) and column token position 1 give 3. For
	 * tables, or when the table token count is unknown, it returns the target position alone.
	 */
	private int getTableAndColumnPosition(Leaf metaInfo,DBMetaInterface dbMetaImpl,
			Long dbID,HttpServletRequest request) throws Exception {
		DBMetaMatchCategory metaType = DBMetaMatchUtil.getDBMetaMatchCategory(metaInfo.getMatchCategory());
		DBMetaIDHolder idHolder = null;
		AbstractIDHolder abstractIDHolder = metaInfo.getID();
		if (abstractIDHolder != null && abstractIDHolder instanceof DBMetaIDHolder) {
			idHolder = (DBMetaIDHolder) abstractIDHolder;
		}
		if (metaType == DBMetaMatchCategory.COLUMN_NAME || metaType == DBMetaMatchCategory.COLUMN_NAME_STEMMED
				|| metaType == DBMetaMatchCategory.COLUMN_SYNONYM
				|| metaType == DBMetaMatchCategory.COLUMN_SYNONYM_STEMMED) {
			Integer tableTokensCount = getTableNameTokensCount(idHolder,dbMetaImpl,dbID,request);
			if (tableTokensCount != null) {
				return tableTokensCount + metaInfo.getTargetTokenPos();
			}
		}
		// Table categories and lookups that returned null both end here, which makes the two
		// positions equal in getIDHoldersForIndex.
		return metaInfo.getTargetTokenPos();
	}

	/**
	 * Returns how many whitespace tokens the preprocessed table name has, or null when the table
	 * name is null or any lookup or split throws; callers treat null as having no table prefix.
	 */
	private Integer getTableNameTokensCount(DBMetaIDHolder idHolder,DBMetaInterface dbMetaImpl,
			Long dbID,HttpServletRequest request) throws Exception {
		try {
			String tableName = dbMetaImpl.getTableName(dbID, idHolder.getClusterID(), idHolder.getTableID(),
					idHolder.getColumnID(), request);
			ColumnType columnType = dbMetaImpl.getColumnType(dbID, idHolder.getClusterID(), idHolder.getTableID(),
					idHolder.getColumnID(), request);
			new ColumnWrapper(idHolder, columnType);
			if (tableName == null) {
				return null;
			}
			String preProcessedTableName = TreeUtil.preProcessValue(tableName);
			return MatchFinderUtil.splitByWhiteSpace(preProcessedTableName).length;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Adds the (flag, holder) pair to the set for its category, creating a HashSet on first use;
	 * the same holder can appear twice in one set when it carries both flags.
	 */
	private void updateMetaTypeIDGoldersMap(MatchCategory metaType, DBMetaIDHolder idHolder,
			Boolean userTypedJustColumnName, Map<MatchCategory, Set<Pair<Boolean, DBMetaIDHolder>>> metaTypeVSIDHolderList) {
		if (metaTypeVSIDHolderList.containsKey(metaType)) {
			Pair<Boolean, DBMetaIDHolder> columnTableIDHolderPair = new Pair<>(userTypedJustColumnName, idHolder);
			metaTypeVSIDHolderList.get(metaType).add(columnTableIDHolderPair);
		} else {
			Set<Pair<Boolean, DBMetaIDHolder>> idHolderList = new HashSet<>();
			Pair<Boolean, DBMetaIDHolder> columnTableIDHolderPair = new Pair<>(userTypedJustColumnName, idHolder);
			idHolderList.add(columnTableIDHolderPair);
			metaTypeVSIDHolderList.put(metaType, idHolderList);
		}
	}

	/**
	 * Preprocesses the entity only when canBePreProcessed is true, then hands it to the
	 * ten-argument overload; with false, the caller's string is split and stemmed exactly as
	 * given.
	 */
	public MetaMatch getMatchedColumns(String entity, String nerType, Set<ColumnType> restrictToTypes,
			DBMetaMatchFinderModel dbMetaMatchFinderModel, Set<Long> allowedClusters, Boolean canBePreProcessed,
			DBMetaInterface dbMetaImpl,int editDistanceFuzzyMatch,Long dbID,Long clusterId,HttpServletRequest request) throws InterruptedException, JSONException, Exception {
		String preProcessedString = entity;
		if (canBePreProcessed) {
			preProcessedString = TreeUtil.preProcessValue(entity);
		}
		MetaMatch metaMatch = getMatchedColumns(preProcessedString, nerType, restrictToTypes, dbMetaMatchFinderModel, allowedClusters,
				dbMetaImpl,editDistanceFuzzyMatch,dbID,clusterId,request);
		return metaMatch;
	}

	/**
	 * Picks the leaves that stand for one token under one query category. Exact leaves are always
	 * used; starts-with leaves and fuzzy-accepted partial leaves are added only when partial
	 * matching and starts-with are both on, no exact leaf was found, and the token has at least 3
	 * characters. The resulting set, possibly empty, always replaces any earlier entry for the
	 * category.
	 */
	private void updateTrieLeaves(Map<MatchType, Set<Leaf>> matchTypeVSTrieLeaves,
	      Map<QueryCategory, Set<Leaf>> queryCategoryVSTrieLeavesMap, QueryCategory queryCategory, String token,
	      DBMetaInterface trieColumnImpl, Boolean usePartialMatches, Boolean useStartsWith,
	      int editDistanceFuzzyMatch, Long dbID, HttpServletRequest request) {
		Set<Leaf> trieLeafSet = new LinkedHashSet<>();
		if (matchTypeVSTrieLeaves.containsKey(MatchType.EXACT)) {
			trieLeafSet.addAll(matchTypeVSTrieLeaves.get(MatchType.EXACT));
		}
		// Example: token "reve" with no exact leaf collects starts-with leaves and typo
		// candidates; token "re" collects nothing here. The stemmed call passes false for
		// useStartsWith, so stemmed tokens only ever contribute exact leaves.
		if (usePartialMatches && trieLeafSet.isEmpty() && useStartsWith && token != null && (token.length() >= 3)) {
			if (matchTypeVSTrieLeaves.containsKey(MatchType.STARTS_WITH)) {
				trieLeafSet.addAll(matchTypeVSTrieLeaves.get(MatchType.STARTS_WITH));
			}
			if (matchTypeVSTrieLeaves.containsKey(MatchType.PARTIAL)) {
				Set<Leaf> probableTypoCandidates = matchTypeVSTrieLeaves.get(MatchType.PARTIAL);
				// Partial candidates are kept only if TreeUtil's fuzzy check accepts them within
				// editDistanceFuzzyMatch edits of the token.
				Set<Leaf> typoCandidates = TreeUtil.getFuzzyMatchedDBMetaInfo(probableTypoCandidates, token, false,
				      trieColumnImpl, editDistanceFuzzyMatch, new DBDetails<Long>(dbID));
				if (typoCandidates.size() > 0) {
					trieLeafSet.addAll(typoCandidates);
				}
			}
		}
		queryCategoryVSTrieLeavesMap.put(queryCategory, trieLeafSet);
	}
	
	/**
	 * Builds the request-attribute key under which one token's leaf map may already be stored; the
	 * same token always gives the same key, so both the plain and stemmed lookups can find it.
	 */
	private String getMetaMatchKey(String preProcessedEntityToken){
		return "trieDBMetaMatcher "+preProcessedEntityToken;
	}

	/**
	 * For each token position i, gets leaf maps for the plain and stemmed token, picks leaves per
	 * query category, turns them into match details and records column and table occurrences at
	 * position i. Token positions seen for each holder accumulate in idHolderVSTokenPositions,
	 * which the caller shares between the full query and every split word.
	 */
	private void updateMetaMatches(String[] preProcessedEntityTokens, String[] stemmedEntityTokens,
			Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> columnIDOccurencesMap,
			Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> tableIDOccurencesMap,
			Set<Long> allowedClusters, DBMetaInterface trieColumnImpl,
			DBMetaMatchFinderModel dbMetaMatchFinderModel, Boolean usePartialMatches,
			Map<AbstractIDHolder, Map<String, LinkedHashSet<Integer>>> idHolderVSTokenPositions, Boolean isSplittedQuery,
			int editDistanceFuzzyMatch, Long dbID, HttpServletRequest request) {
		TreeInterface tree = dbMetaMatchFinderModel.getTree();
		// Stemmed tokens are matched by position; when the stemmed array is shorter, the remaining
		// positions run with the plain token alone.
		for (int i = 0; i < preProcessedEntityTokens.length; i++) {
			String preProcessedEntityToken = preProcessedEntityTokens[i];
			String stemmedEntityToken = null;
			if (i < stemmedEntityTokens.length) {
				stemmedEntityToken = stemmedEntityTokens[i];
			}
			 String preProcessedEntityTokeMetaMatchKey = getMetaMatchKey(preProcessedEntityToken);
			 String stemmedEntityTokeMetaMatchKey = null;
			 if(stemmedEntityToken != null){
				 stemmedEntityTokeMetaMatchKey = getMetaMatchKey(stemmedEntityToken);
			 }
			 Map<MatchType, Set<Leaf>> matchTypeVSMetaInfoSetForOrgToken = null;
			 Map<MatchType, Set<Leaf>> matchTypeVSMetaInfoSetForStemmedToken = null;
			 // A leaf map found on the request is used instead of searching the tree, so repeated
			 // tokens within one request cost one lookup; a read or cast failure is logged and the
			 // tree search below runs instead.
			 if(request != null){
				 try{
					 Object preProcessedTokenMetaMatches = request.getAttribute(preProcessedEntityTokeMetaMatchKey);
					 if(preProcessedTokenMetaMatches != null){
						 matchTypeVSMetaInfoSetForOrgToken = (Map<MatchType, Set<Leaf>>)preProcessedTokenMetaMatches;
					 }
					 if(stemmedEntityTokeMetaMatchKey != null){
						 Object stemmedTokenMetaMatches = request.getAttribute(stemmedEntityTokeMetaMatchKey);
						 if(stemmedTokenMetaMatches != null){
							 matchTypeVSMetaInfoSetForStemmedToken = (Map<MatchType, Set<Leaf>>)stemmedTokenMetaMatches;
						 }
					 }
				 }catch(Exception e){
					 LOGGER.log(Level.SEVERE,"Exception occured while reading the meta matches from request object",e);
				 }
				 
			 }
			 if(matchTypeVSMetaInfoSetForOrgToken == null){
				 matchTypeVSMetaInfoSetForOrgToken = tree.search(preProcessedEntityToken);
			 }
			 // Leaves found by a fresh stemmed search are relabelled into stemmed match
			 // categories, so they stay apart from leaves found by the plain token.
			 if((matchTypeVSMetaInfoSetForStemmedToken == null) && (stemmedEntityToken != null)){
				 matchTypeVSMetaInfoSetForStemmedToken = tree.search(stemmedEntityToken);
				 matchTypeVSMetaInfoSetForStemmedToken = DBMetaUtil.convertToStemmedMatchCategory(matchTypeVSMetaInfoSetForStemmedToken);
			 }
			Map<QueryCategory, Set<Leaf>> queryCategoryVSTrieLeafSet = new LinkedHashMap<>();
			// The plain token goes first with starts-with enabled; the stemmed token's exact
			// leaves are added under their own category afterwards.
			updateTrieLeaves(matchTypeVSMetaInfoSetForOrgToken, queryCategoryVSTrieLeafSet, getQueryCategory(QueryCategory.ACTUAL, isSplittedQuery), preProcessedEntityToken, trieColumnImpl, usePartialMatches, true, editDistanceFuzzyMatch, dbID, request);
			 if (stemmedEntityToken != null) {
				updateTrieLeaves(matchTypeVSMetaInfoSetForStemmedToken, queryCategoryVSTrieLeafSet, getQueryCategory(QueryCategory.STEMMED, isSplittedQuery), stemmedEntityToken, trieColumnImpl, usePartialMatches, false, editDistanceFuzzyMatch, dbID, request);
			 }
			 if (stemmedEntityToken == null) { // Should compare with the same stemmed token
				 stemmedEntityToken = preProcessedEntityToken;
			 }
			Set<MatchDetails> matchDetails = TreeUtil.getMatchDetails(stemmedEntityToken, queryCategoryVSTrieLeafSet,
					idHolderVSTokenPositions);
			// Position i is passed so occurrences keep the token index that the later span
			// building reads.
			DBMetaUtil.updateColumnTableOccurencesMap(matchDetails.toArray(new MatchDetails[matchDetails.size()]),
					allowedClusters, columnIDOccurencesMap, tableIDOccurencesMap, i);
		}
	}

	/**
	 * Maps a base category and split flag to the category used for leaves: not split gives the
	 * base category unchanged; split (or a null flag) gives ACTUAL_SPLITTED for ACTUAL and
	 * STEMMED_SPLITTED for any other base.
	 */
	private QueryCategory getQueryCategory(QueryCategory baseQueryCategory, Boolean isSplitted) {
		if (Objects.equals(isSplitted, false)) {
			return baseQueryCategory;
		} else {
			if (baseQueryCategory == QueryCategory.ACTUAL) {
				return QueryCategory.ACTUAL_SPLITTED;
			}
		}
		return QueryCategory.STEMMED_SPLITTED;
	}
	
	/**
	 * Returns an empty MetaMatch when the entity or model is null. Otherwise it records
	 * occurrences for the whole phrase, and for its word splits when few columns hit. It then
	 * turns every keyed occurrence map into fully and partly matched spans for columns and tables
	 * and ranks them through getMatches with a phrase start of 0.
	 */
	public MetaMatch getMatchedColumns(String preProcessedEntity, String nerType, Set<ColumnType> restrictToTypes,
			DBMetaMatchFinderModel dbMetaMatchFinderModel, Set<Long> allowedClusters,
			DBMetaInterface dbMetaImpl,int editDistanceFuzzyMatch,Long dbID,Long clusterId,HttpServletRequest request) throws InterruptedException, JSONException, Exception {
		MetaMatch metaMatch = new MetaMatch();
		if (preProcessedEntity != null) {
			Long startTime = System.currentTimeMillis();
			// Outer maps are keyed by the phrase they came from, either the whole entity or one
			// split word, so each can later be measured in its own token count.
			Map<String, Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>>> columnIDOccurencesMap = new HashMap<>();
			Map<String, Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>>> tableIDOccurencesMap = new HashMap<>();
			if (dbMetaMatchFinderModel != null) {
				String[] preProcessedEntityTokens = MatchFinderUtil.splitByWhiteSpace(preProcessedEntity);
				// Stemmed accent-folded, as the dictionary step stems: "dépôts" finds Depot, "filiais" filial.
				String[] stemmedEntityTokens = TreeUtil.getStemmedTokens(preProcessedEntity);
				Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> actualColumnIDOccurencesMap = new LinkedHashMap<>();
				Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> actualTableIDOccurencesMap = new LinkedHashMap<>();
				Map<AbstractIDHolder, Map<String, LinkedHashSet<Integer>>> idHolderVSTokenPositions = new HashMap<>();
				// The whole phrase runs with partial matching on and unsplit query categories;
				// split words below run with partial matching off and split categories.
				updateMetaMatches(preProcessedEntityTokens, stemmedEntityTokens, actualColumnIDOccurencesMap,
						actualTableIDOccurencesMap, allowedClusters, dbMetaImpl,
						dbMetaMatchFinderModel, true, idHolderVSTokenPositions, false, editDistanceFuzzyMatch,
						dbID, request);
				columnIDOccurencesMap.put(preProcessedEntity, actualColumnIDOccurencesMap);
				tableIDOccurencesMap.put(preProcessedEntity, actualTableIDOccurencesMap);
				// Word splitting is tried only when at most 3 distinct column holders were hit,
				// for example 2 hits lead to a split pass while 4 skip it.
				if (actualColumnIDOccurencesMap.size() <= 3) {
					WordSplitHolder wordSplitHolder = WordSplitterUtil.getWordSplit(preProcessedEntity, false);
					Set<Pair<String, String>> splitWordStemmedSplitWordSet = wordSplitHolder
							.getSplitWordStemmedSplitWord();
					for (Pair<String, String> splitWordStemmedSplitWord : splitWordStemmedSplitWordSet) {
						String splitWord = splitWordStemmedSplitWord.getFirst();
						String stemmedSplitWord = splitWordStemmedSplitWord.getSecond();
						String[] splittedEntityTokens = MatchFinderUtil.splitByWhiteSpace(splitWord);
						// Defaults to an empty array so a split word with no stemmed form is
						// matched by its plain tokens only.
						String[] splittedEntityStemmedTokens = new String[0];
						if (stemmedSplitWord != null) {
							splittedEntityStemmedTokens = MatchFinderUtil.getStemmedTokens(stemmedSplitWord);
						}
						Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> splitColumnIDOccurencesMap = new HashMap<>();
						Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> splitTableIDOccurencesMap = new HashMap<>();
						updateMetaMatches(splittedEntityTokens, splittedEntityStemmedTokens,
								splitColumnIDOccurencesMap, splitTableIDOccurencesMap, allowedClusters, dbMetaImpl,
								dbMetaMatchFinderModel, false, idHolderVSTokenPositions, true, editDistanceFuzzyMatch,
								dbID, request);
						columnIDOccurencesMap.put(splitWord, splitColumnIDOccurencesMap);
						tableIDOccurencesMap.put(splitWord, splitTableIDOccurencesMap);
					}
				}

				Map<Span, Set<DictInfo>> spanVSAllTokensMatchedColIDS = new HashMap<>();
				Map<Span, Set<DictInfo>> spanVSAllTokensMatchedTableIDS = new HashMap<>();
				Map<Span, Set<DictInfo>> spanVSPartialTokensMatchedColIDs = new HashMap<>();
				Map<Span, Set<DictInfo>> spanVSPartialTokensMatchedTableIDs = new HashMap<>();

				// Columns and tables are turned into spans in separate passes with separate
				// outputs, so getMatches can later pair a column span with a table span covering
				// the tokens it left out.
				Iterator colIterator = columnIDOccurencesMap.entrySet().iterator();
				while (colIterator.hasNext()) {
					Map.Entry<String, Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>>> entry = (Map.Entry<String, Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>>>) colIterator
							.next();
					String preProcessedSplitColName = entry.getKey();
					Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> tempColIDOccurencesMap = entry.getValue();
					String[] preProcessedSplitColTokens = MatchFinderUtil.splitByWhiteSpace(preProcessedSplitColName);
					// The token count of the key phrase is what spans are measured against; for
					// key "sales order" it is 2, even when the whole entity is longer.
					int tempEntityTokensCount = preProcessedSplitColTokens.length;
					AbstractMisc dbMetaMiscImpl = new DBMetaMiscImpl();
					TreeUtil.updateProbableDictEntries(tempColIDOccurencesMap, spanVSAllTokensMatchedColIDS,
							spanVSPartialTokensMatchedColIDs, dbMetaImpl, tempEntityTokensCount, dbMetaMiscImpl,
							idHolderVSTokenPositions, preProcessedSplitColName, new DBDetails<Long>(dbID));
				}
				Iterator tableIterator = tableIDOccurencesMap.entrySet().iterator();
				while (tableIterator.hasNext()) {
					Map.Entry<String, Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>>> entry = (Map.Entry<String, Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>>>) tableIterator
							.next();
					String preProcessedSplitTableName = entry.getKey();
					Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> tempTableIDOccurencesMap = entry.getValue();
					String[] preProcessedSplitTableTokens = MatchFinderUtil
							.splitByWhiteSpace(preProcessedSplitTableName);
					int tempEntityTokensCount = preProcessedSplitTableTokens.length;
					AbstractMisc dbMetaMiscImpl = new DBMetaMiscImpl();
					TreeUtil.updateProbableDictEntries(tempTableIDOccurencesMap, spanVSAllTokensMatchedTableIDS,
							spanVSPartialTokensMatchedTableIDs, dbMetaImpl, tempEntityTokensCount, dbMetaMiscImpl,
							idHolderVSTokenPositions, preProcessedSplitTableName, new DBDetails<Long>(dbID));
				}
				// The spans are handed to the public getMatches, which ranks them into the shared
				// field and returns the combined result.
				metaMatch = getMatches(spanVSAllTokensMatchedColIDS, spanVSAllTokensMatchedTableIDS,
						spanVSPartialTokensMatchedColIDs, spanVSPartialTokensMatchedTableIDs, 0, dbMetaImpl,dbID,request);
			}
		}
		return metaMatch;
	}

	/**
	 * Ranks every span candidate into idHolderVSMetaDataInfo in four passes: fully matched
	 * columns, fully matched tables, partly matched columns, partly matched tables. Column
	 * candidates that cover only part of the phrase are also tried with a table that covers the
	 * tokens they left out. Any exception stops the remaining passes and is logged, and the result
	 * is built from whatever was ranked by then.
	 */
	public MetaMatch getMatches(Map<Span, Set<DictInfo>> spanVSAllTokensMatchedColIDS,
			Map<Span, Set<DictInfo>> spanVSAllTokensMatchedTableIDS,
			Map<Span, Set<DictInfo>> spanVSPartialTokensMatchedColIDs,
			Map<Span, Set<DictInfo>> spanVSPartialTokensMatchedTableIDs, int phraseStartIndex,
			DBMetaInterface dbMetaImpl, Long dbID, HttpServletRequest request) throws Exception{
		Long starttime1 = System.currentTimeMillis();
		// Lookup from (start, end) to a table span, so a left-out span can be matched to a table
		// span at the same positions.
		Map<Pair<Integer, Integer>, Span> startEndIndexVSTableSpanMap = TreeUtil
				.getStartEndIndexVSTableSpanMap(spanVSAllTokensMatchedTableIDS);
		Map<Pair<Integer, Integer>, Span> startEndIndexVSPartialTableSpanMap = TreeUtil
				.getStartEndIndexVSTableSpanMap(spanVSPartialTokensMatchedTableIDs);
		try {
			Iterator iterator = spanVSAllTokensMatchedColIDS.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Span, Set<DictInfo>> entry = (Map.Entry<Span, Set<DictInfo>>) iterator.next();
				Span span = entry.getKey();
				Set<DictInfo> dictMetaSet = entry.getValue();
				for (DictInfo colDictMeta : dictMetaSet) {
					int phraseTokensCount = colDictMeta.getUserPhraseTokensCount();
					int enteredTokensMatchCount = colDictMeta.getMatchDetails().getOccurenceCount();
					int metaTokensCount = colDictMeta.getMatchDetails().getActualTokensCount();
					String query = colDictMeta.getQuery();
					// A candidate is exact only when all phrase tokens matched and the column name
					// has exactly that many tokens; for a 2-token phrase, counts of 2 and 2
					// qualify, while 1 and 2 go down the table-plus-column path.
					if ((enteredTokensMatchCount == phraseTokensCount) && (metaTokensCount == phraseTokensCount)) {
						updateExactMetaMatches(colDictMeta, phraseTokensCount, ColumnTypeNERRelation.MATCH, span,query);
						continue;
					} else {
						Boolean fullMatchTableFullColumnMatchFound = false;
						// approach 2 start
						Set<Span> leftOutSpanSet = TreeUtil.getLeftOutTokensSpan(span, phraseTokensCount,phraseStartIndex, colDictMeta.getMatchDetails().getDictTypes(), dbMetaImpl);
						// Example: phrase "order amount" where column "amount" matched only
						// position 1; the left-out span covers position 0, the two spans use 2
						// tokens, and if a table fully matched at exactly those positions the pair
						// is ranked as a table-plus-column match.
						for (Span leftOutSpan : leftOutSpanSet) {
							int tempTotalTokensUsed = DBMetaUtil.getTotalTokensUsed(span, leftOutSpan);
							if (tempTotalTokensUsed == phraseTokensCount) {
								Pair tempPair = new Pair<>(leftOutSpan.getStart(), leftOutSpan.getEnd());
								if (startEndIndexVSTableSpanMap.containsKey(tempPair)) {
									Span tableSpan = startEndIndexVSTableSpanMap.get(tempPair);
									Set<DictInfo> tableIDDictMetaSet = spanVSAllTokensMatchedTableIDS.get(tableSpan);
									for (DictInfo tableDictMeta : tableIDDictMetaSet) {
										Boolean status = updateExactTableColumnMetaMatches(colDictMeta, tableDictMeta, phraseTokensCount, ColumnTypeNERRelation.MATCH,DBMetaUtil.getTableColumnSpan(span, leftOutSpan , span.getType()), span, leftOutSpan , query);
										// One accepted table is enough to skip the partly matched
										// tables below; later tables in the set are still tried.
										if(Objects.equals(status, true)) {
											fullMatchTableFullColumnMatchFound = status = true;
										}
										
									}
								}
							}
						}
						// Tables that only partly match are consulted only when no fully matched
						// table produced a ranking for this column.
						if(!fullMatchTableFullColumnMatchFound) {
							for (Span leftOutSpan : leftOutSpanSet) {
								int tempTotalTokensUsed = DBMetaUtil.getTotalTokensUsed(span, leftOutSpan);
								if (tempTotalTokensUsed == phraseTokensCount) {
									Pair tempPair = new Pair<>(leftOutSpan.getStart(), leftOutSpan.getEnd());
									if (startEndIndexVSPartialTableSpanMap.containsKey(tempPair)) {
									Span tableSpan = startEndIndexVSPartialTableSpanMap.get(tempPair);
									Set<DictInfo> tableIDDictMetaSet = spanVSPartialTokensMatchedTableIDs.get(tableSpan);
										for (DictInfo tableDictMeta : tableIDDictMetaSet) {
											updatePartialTableExactColumnMatches(colDictMeta, tableDictMeta, phraseTokensCount, ColumnTypeNERRelation.MATCH,DBMetaUtil.getTableColumnSpan(span, leftOutSpan , span.getType()), span, leftOutSpan , query);
										}
									}
								}
							}
						}
						// A partial column ranking is always offered as well; updateMetaMatches
						// keeps it only if it ranks above what the holder already has.
						updatePartialMetaMetaMatches(colDictMeta, phraseTokensCount, ColumnTypeNERRelation.MATCH,span,query);
					}
				}
			}
			// Tables stand alone here; they are not paired with columns in this pass.
			Iterator iterator2 = spanVSAllTokensMatchedTableIDS.entrySet().iterator();
			while (iterator2.hasNext()) {
				Map.Entry<Span, Set<DictInfo>> entry = (Map.Entry<Span, Set<DictInfo>>) iterator2.next();
				Set<DictInfo> dictMetaSet = entry.getValue();
				Span span = entry.getKey();
				for (DictInfo tableDictMeta : dictMetaSet) {
					int phraseTokensCount = tableDictMeta.getUserPhraseTokensCount();
					int enteredTokensMatchCount = tableDictMeta.getMatchDetails().getOccurenceCount();
					int metaTokensCount = tableDictMeta.getMatchDetails().getActualTokensCount();
					String query = tableDictMeta.getQuery();
					if ((enteredTokensMatchCount == phraseTokensCount) && (metaTokensCount == phraseTokensCount)) {
						updateExactMetaMatches(tableDictMeta, phraseTokensCount, ColumnTypeNERRelation.MATCH,span,query);
					} else {
						updatePartialMetaMetaMatches(tableDictMeta, phraseTokensCount, ColumnTypeNERRelation.MATCH,span,query);
					}
				}
			}
			// Partly matched columns are paired only with fully matched tables, through
			// updateExactTablePartialColumnMetaMatches, and have no fallback to partly matched
			// tables.
			Iterator iterator3 = spanVSPartialTokensMatchedColIDs.entrySet().iterator();
			while (iterator3.hasNext()) {
				Map.Entry<Span, Set<DictInfo>> entry = (Map.Entry<Span, Set<DictInfo>>) iterator3.next();
				Set<DictInfo> dictMetaSet = entry.getValue();
				Span span = entry.getKey();
				for (DictInfo colDictMeta : dictMetaSet) {

					int phraseTokensCount = colDictMeta.getUserPhraseTokensCount();
					int enteredTokensMatchCount = colDictMeta.getMatchDetails().getOccurenceCount();
					int metaTokensCount = colDictMeta.getMatchDetails().getActualTokensCount();
					String query = colDictMeta.getQuery();
					if ((enteredTokensMatchCount == phraseTokensCount) && (metaTokensCount == phraseTokensCount)) {
						updateExactMetaMatches(colDictMeta, phraseTokensCount, ColumnTypeNERRelation.MATCH,span,query);
						continue;
					} else {
						// approach 2 start
						Set<Span> leftOutSpanSet = TreeUtil.getLeftOutTokensSpan(span, phraseTokensCount,
								phraseStartIndex, colDictMeta.getMatchDetails().getDictTypes(), dbMetaImpl);
						for (Span leftOutSpan : leftOutSpanSet) {
							int tempTotalTokensUsed = DBMetaUtil.getTotalTokensUsed(span, leftOutSpan);
							if (tempTotalTokensUsed == phraseTokensCount) {
								Pair tempPair = new Pair<>(leftOutSpan.getStart(), leftOutSpan.getEnd());
								if (startEndIndexVSTableSpanMap.containsKey(tempPair)) {
									Span tableSpan = startEndIndexVSTableSpanMap.get(tempPair);

									Set<DictInfo> tableIDDictMetaSet = spanVSAllTokensMatchedTableIDS.get(tableSpan);
									for (DictInfo tableDictMeta : tableIDDictMetaSet) {
										updateExactTablePartialColumnMetaMatches(colDictMeta, tableDictMeta,
												phraseTokensCount, ColumnTypeNERRelation.MATCH,DBMetaUtil.getTableColumnSpan(span, leftOutSpan , span.getType()), span,
												leftOutSpan , query);
									}
								}
							}
						}
						// As in the first pass, the partial ranking is offered whether or not a
						// table pairing was accepted.
						updatePartialMetaMetaMatches(colDictMeta, phraseTokensCount, ColumnTypeNERRelation.MATCH,span,query);
					}
				}
			}
			// Partly matched tables are ranked on their own, exactly or partly, like the fully
			// matched tables above.
			Iterator iterator4 = spanVSPartialTokensMatchedTableIDs.entrySet().iterator();
			while (iterator4.hasNext()) {
				Map.Entry<Span, Set<DictInfo>> entry = (Map.Entry<Span, Set<DictInfo>>) iterator4.next();
				Set<DictInfo> dictMetaSet = entry.getValue();
				Span span = entry.getKey();
				for (DictInfo tableDictMeta : dictMetaSet) {
					int phraseTokensCount = tableDictMeta.getUserPhraseTokensCount();
					int enteredTokensMatchCount = tableDictMeta.getMatchDetails().getOccurenceCount();
					int metaTokensCount = tableDictMeta.getMatchDetails().getActualTokensCount();
					String query = tableDictMeta.getQuery();
					if ((enteredTokensMatchCount == phraseTokensCount) && (metaTokensCount == phraseTokensCount)) {
						updateExactMetaMatches(tableDictMeta, phraseTokensCount, ColumnTypeNERRelation.MATCH,span,query);
					} else {
						updatePartialMetaMetaMatches(tableDictMeta, phraseTokensCount, ColumnTypeNERRelation.MATCH,span,query);
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured whlie finding matches using approach 2",e);
		}
		// Reads back the whole shared map, including holders ranked before this call on the same
		// instance.
		return getMatches(dbMetaImpl, dbID, request);
	}

	/**
	 * Turns the stored best details into wrappers ordered by rank, highest first, and also groups
	 * them by sub-stage. Holders whose table name lookup returns null are left out of both.
	 * Holders that share a rank keep the insertion order of idHolderVSMetaDataInfo; for ranks A
	 * 0.9, B 0.5, C 0.9 the order is A, C, B.
	 */
	private MetaMatch getMatches(DBMetaInterface dbMetaImpl,Long dbID,HttpServletRequest request) throws Exception {
		MetaMatch metaMatch = new MetaMatch();
		Map<DBMetaMatchSubStage, List<ColumnWrapper>> metaMatchStageVSColumnWrappers = new HashMap<>();
		// Reverse ordering makes iteration run from the highest Double rank to the lowest.
		TreeMap<Double, LinkedList<ColumnWrapper>> sortedMetaDataInformation = new TreeMap(
				Collections.reverseOrder());
		Iterator iterator = idHolderVSMetaDataInfo.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<DBMetaIDHolder, DBMetaMatchDetails> entry = (Map.Entry<DBMetaIDHolder, DBMetaMatchDetails>) iterator
					.next();
			DBMetaIDHolder idHolder = entry.getKey();
			DBMetaMatchDetails metaMatchDetails = entry.getValue();
			DBMetaMatchSubStage metaMatchStage = metaMatchDetails.getDBMetaMatchSubStage();
			DBMetaRank dataModelRank = metaMatchDetails.getMetaRank();
			DBMetaMatchRankHolder dbMetaMatchRankHolder = new DBMetaMatchRankHolder(dataModelRank.getMetaMatchStage(),
					dataModelRank.getProbability());
			// The stored index is narrowed to a byte for the wrapper.
			byte matchIndex = (byte) metaMatchDetails.getIndex();
			String query = metaMatchDetails.getQuery();
			Span span = metaMatchDetails.getMatchSpan();
			String colName = dbMetaImpl.getColumnName(dbID, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID(), request);
			String tableName = dbMetaImpl.getTableName(dbID, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID(), request);
			ColumnType columnType = dbMetaImpl.getColumnType(dbID, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID(), request);
			
			// Column name and type may be null here; only a null table name causes the holder to
			// be dropped.
			if (tableName != null) {
				ColumnWrapper columnWrapper = new ColumnWrapper(idHolder, columnType);
				columnWrapper.updateRank(RankStage.DataModel, dataModelRank);
				columnWrapper.updateRank(FinderRankStage.DBMETARANK, dbMetaMatchRankHolder);
				columnWrapper.setQuery(query);
				columnWrapper.setMatchSpan(span);
				columnWrapper.setMatchIndex(matchIndex);
				if (metaMatchStageVSColumnWrappers.containsKey(metaMatchStage)) {
					metaMatchStageVSColumnWrappers.get(metaMatchStage).add(columnWrapper);
				} else {
					List<ColumnWrapper> tempColumnWrapper = new ArrayList<>();
					tempColumnWrapper.add(columnWrapper);
					metaMatchStageVSColumnWrappers.put(metaMatchStage, tempColumnWrapper);
				}
				// Wrappers sharing exactly the same rank value share one list, appended in map
				// order.
				if (sortedMetaDataInformation.containsKey(dataModelRank.getRank())) {
					sortedMetaDataInformation.get(dataModelRank.getRank()).add(columnWrapper);
				} else {
					LinkedList<ColumnWrapper> tempColumnWrapperList = new LinkedList<>();
					tempColumnWrapperList.add(columnWrapper);
					sortedMetaDataInformation.put(dataModelRank.getRank(), tempColumnWrapperList);
				}
			}
		}
		List<ColumnWrapper> columnWrappers = new ArrayList<>();
		// Flattening in key order gives one array sorted by descending rank.
		Iterator metaDataInfoIterator = sortedMetaDataInformation.entrySet().iterator();
		while (metaDataInfoIterator.hasNext()) {
			Map.Entry<Double, LinkedList<ColumnWrapper>> entry = (Map.Entry<Double, LinkedList<ColumnWrapper>>) metaDataInfoIterator
					.next();
			columnWrappers.addAll(entry.getValue());
		}
		metaMatch.setMetaStageVSMetaDataInformationList(metaMatchStageVSColumnWrappers);
		// Both views hold the same wrapper objects, so a change to a wrapper through one view also
		// shows in the other.
		metaMatch.setRankedMatches(columnWrappers.toArray(new ColumnWrapper[columnWrappers.size()]));
		return metaMatch;
	}

	/**
	 * Ranks a candidate whose every phrase token matched a name of the same length, using a parent
	 * probability of 0.0 and no second match details, then stores it if it beats the holder's
	 * current rank.
	 */
	private void updateExactMetaMatches(DictInfo dictMeta, int entityTokensCount, ColumnTypeNERRelation relation,
	      Span span, String query) {
		MatchDetails matchDetails = dictMeta.getMatchDetails();
		AbstractIDHolder idHolder = dictMeta.getIDHolder();
		Double parentProb = 0.0;
		Pair<DBMetaMatchSubStage, DBMetaMatchRank> metaMatchStageDateModelRankPair = TreeUtil
		      .getDirectlyMatchedDataModelRank(matchDetails, null, parentProb, entityTokensCount);
		updateMetaMatches(idHolder, metaMatchStageDateModelRankPair, span, query);
	}

	/**
	 * Ranks a candidate that covers only part of the phrase from its own match details and the
	 * phrase token count, then stores it under the same keep-highest rule.
	 */
	private void updatePartialMetaMetaMatches(DictInfo colDictMeta, int entityTokensCount,
			ColumnTypeNERRelation relation,Span span,String query) {

		Pair<DBMetaMatchSubStage, DBMetaMatchRank> colMetaMatchStageDateModelRankPair = TreeUtil
				.getPartiallyMatchedDataModelRank(colDictMeta.getMatchDetails(), entityTokensCount);
		updateMetaMatches(colDictMeta.getIDHolder(), colMetaMatchStageDateModelRankPair, span, query);

	}

	/**
	 * Asks DBMetaUtil to rank a partly matched column together with a fully matched table. When a
	 * ranking comes back, it is stored against the column's holder with the span covering both
	 * table and column, and true is returned. A null ranking returns false and stores nothing.
	 */
	private Boolean updateExactTablePartialColumnMetaMatches(DictInfo columMeta, DictInfo tableMeta,
			int entityTokensCount, ColumnTypeNERRelation relation,Span tableColumnSpan,Span columnSpan,Span tableSpan,String query) {
		Pair<DBMetaMatchSubStage, DBMetaMatchRank> metaMatchStageDateModelRankPair = DBMetaUtil
				.getExactTablePartialColumnMetaMatches(columMeta, tableMeta, entityTokensCount);
		if (metaMatchStageDateModelRankPair != null) {
			updateMetaMatches(columMeta.getIDHolder(), metaMatchStageDateModelRankPair, tableColumnSpan, query);
			return true;
		}
		return false;
	}

	/**
	 * Same as the exact-table case, but DBMetaUtil ranks a fully matched column with a partly
	 * matched table; true means a ranking was stored for the column's holder.
	 */
	private Boolean updatePartialTableExactColumnMatches(DictInfo columMeta, DictInfo tableMeta, int entityTokensCount,
			ColumnTypeNERRelation relation, Span tableColumnSpan, Span columnSpan, Span tableSpan, String query) {
		Pair<DBMetaMatchSubStage, DBMetaMatchRank> dbMetaMatchSubStageVSDBMetaMatchRank = DBMetaUtil
				.getPartialTableExactColumnMatches(columMeta, tableMeta, entityTokensCount);
		if (dbMetaMatchSubStageVSDBMetaMatchRank != null) {
			updateMetaMatches(columMeta.getIDHolder(), dbMetaMatchSubStageVSDBMetaMatchRank, tableColumnSpan, query);
			return true;
		}
		return false;
	}

	/**
	 * Ranks a column and table pair from their combined matched token count; for example, a column
	 * matching 1 token and a table matching 1 give 2, which DBMetaUtil weighs against the phrase's
	 * token count. True means a ranking was stored under the table-plus-column span.
	 */
	private Boolean updateExactTableColumnMetaMatches(DictInfo columMeta, DictInfo tableMeta, int actualTokensCount,
			ColumnTypeNERRelation relation, Span tableColumnSpan, Span columnSpan, Span tableSpan, String query) {
		int matchedColumnTokensCount = columMeta.getMatchDetails().getOccurenceCount();
		int matchedTableTokensCount = tableMeta.getMatchDetails().getOccurenceCount();
		int matchedTokensCount = matchedColumnTokensCount + matchedTableTokensCount;
		Pair<DBMetaMatchSubStage, DBMetaMatchRank> metaMatchStageDateModelRankPair = DBMetaUtil
				.getExactTableColumnMetaMatches(columMeta, tableMeta, actualTokensCount, matchedTokensCount);
		if (metaMatchStageDateModelRankPair != null) {
			updateMetaMatches(columMeta.getIDHolder(), metaMatchStageDateModelRankPair, tableColumnSpan, query);
			return true;
		}
		return false;
	}

	/**
	 * Central store for every ranking: builds match details from the stage and rank pair, span,
	 * query and the holder's index, and keeps them only if the holder is new or the new rank is
	 * strictly higher. Any failure while building or comparing is logged, and the holder's earlier
	 * entry stays as it was.
	 */
	private void updateMetaMatches(AbstractIDHolder abstractIDHolder,
			Pair<DBMetaMatchSubStage, DBMetaMatchRank> metaMatchStageDateModelRankPair, Span span, String query) {
		DBMetaIDHolder dbMetaidHolder = (DBMetaIDHolder) abstractIDHolder;
		IDHolder idHolder = new IDHolder(dbMetaidHolder.getClusterID(), dbMetaidHolder.getTableID(),
				dbMetaidHolder.getColumnID());
		byte index = dbMetaidHolder.getIndex();
		try {
			DBMetaMatchDetails newMetaMatchDetails = DBMetaUtil
					.getMetaMatchSubStageVSDataModeRank(metaMatchStageDateModelRankPair, span, query, index);
			if (idHolderVSMetaDataInfo.containsKey(dbMetaidHolder)) {
				DBMetaMatchDetails existingMetaMatchDetails = idHolderVSMetaDataInfo.get(dbMetaidHolder);
				DBMetaRank newDataModelRank = newMetaMatchDetails.getMetaRank();
				DBMetaRank exisitingDataModelRank = existingMetaMatchDetails.getMetaRank();
				// Strict comparison means ties keep the first stored details; an existing 0.6 is
				// not replaced by a new 0.6, but is replaced by 0.7.
				if (newDataModelRank.getRank() > exisitingDataModelRank.getRank()) {
					idHolderVSMetaDataInfo.put(dbMetaidHolder, newMetaMatchDetails);
				}
			} else {
				idHolderVSMetaDataInfo.put(dbMetaidHolder, newMetaMatchDetails);
			}
		} catch (Exception e) {
			// A failed ranking leaves the map unchanged, so one bad candidate does not stop the
			// other candidates from being ranked.
			LOGGER.log(Level.SEVERE, "Exception occured while updating the rank",e);
		}

	}
}
