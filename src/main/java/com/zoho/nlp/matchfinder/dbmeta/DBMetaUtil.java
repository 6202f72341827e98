/*
 * Collects and scores table and column name matches of a question; the class keeps no state, and
 * the caller owns the maps it fills. updateColumnTableOccurencesMap files each trie match under
 * its ID holder and then its meta match category, merging repeat hits into one MatchDetails that
 * gathers word positions. The three pairing methods accept a column match and a table match only
 * when both point to the same table, ask TreeUtil for a sub-stage and rank, and otherwise return
 * null. getMetaMatchSubStageVSDataModeRank turns such a pair into DBMetaMatchDetails.
 */
package com.zoho.nlp.matchfinder.dbmeta;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.matchfinder.DictInfo;
import com.zoho.nlp.matchfinder.MatchCategory;
import com.zoho.nlp.matchfinder.MatchDetails;
import com.zoho.nlp.matchfinder.MatchType;
import com.zoho.nlp.matchfinder.QueryCategory;
import com.zoho.nlp.matchfinder.dbdata.DBDataLeaf;
import com.zoho.nlp.matchfinder.idholder.AbstractDBIDHolder;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import opennlp.tools.util.Span;

public class DBMetaUtil {
	
	/**
	 * Both maps are changed in place and must be non-null once a match passes the filter; a null
	 * matchDetails array changes nothing. Matches outside allowedClusters (null allows all) or
	 * whose leaf is neither a DBMetaLeaf nor a DBDataLeaf are skipped.
	 */
	public static void updateColumnTableOccurencesMap(MatchDetails[] matchDetails, Set<Long> allowedClusters, Map<AbstractIDHolder, Map<MatchCategory,MatchDetails>> columnIDOccurencesMap, Map<AbstractIDHolder, Map<MatchCategory,MatchDetails>> tableIDOccurencesMap, int wordPos) {
		if(matchDetails != null) {
			for(MatchDetails parentMatchDetails : matchDetails) {
				byte currMatchCategory = parentMatchDetails.getMatchCategory();
				Leaf trieLeaf = parentMatchDetails.getTrieLeaf();
				// The cast runs before the cluster filter, so every match's ID must be an
				// AbstractDBIDHolder, even one that is then skipped.
				AbstractDBIDHolder idHolder = (AbstractDBIDHolder) parentMatchDetails.getID();
				
				QueryCategory queryCategory = parentMatchDetails.getQueryCategory();
				if((allowedClusters == null || allowedClusters.contains(idHolder.getClusterID())) && (trieLeaf instanceof DBMetaLeaf || trieLeaf instanceof DBDataLeaf)) {
					DBMetaMatchCategory dbMetaMatchCategory = DBMetaMatchUtil.getDBMetaMatchCategory(currMatchCategory);
					// The eight table name and synonym categories (plain, stemmed, split and split
					// stemmed) go to the table map; every other category goes to the column map.
					if(dbMetaMatchCategory == DBMetaMatchCategory.TABLE_NAME || dbMetaMatchCategory == DBMetaMatchCategory.TABLE_NAME_STEMMED 
							|| dbMetaMatchCategory == DBMetaMatchCategory.TABLE_SYNONYM || dbMetaMatchCategory == DBMetaMatchCategory.TABLE_SYNONYM_STEMMED
							|| dbMetaMatchCategory == DBMetaMatchCategory.TABLE_NAME_SPLIT || dbMetaMatchCategory == DBMetaMatchCategory.TABLE_NAME_SPLIT_STEMMED
							|| dbMetaMatchCategory == DBMetaMatchCategory.TABLE_SYNONYM_SPLIT || dbMetaMatchCategory == DBMetaMatchCategory.TABLE_SYNONYM_SPLIT_STEMMED) {
						
						// A holder already seen gains a new category entry or, for a repeated
						// category, one more word position, so each holder keeps at most one
						// MatchDetails per category.
						if(tableIDOccurencesMap.containsKey(idHolder)) {
							Map<MatchCategory, MatchDetails> prevMetaTypeVSMetaInfoMap = tableIDOccurencesMap.get(idHolder);
							MatchDetails prevMatchDetails = prevMetaTypeVSMetaInfoMap.get(dbMetaMatchCategory);
							
							if(prevMatchDetails != null) {
								// wordPos is narrowed to a byte, so positions above 127 wrap: 130
								// is stored as -126.
								prevMatchDetails.addWordPos(parentMatchDetails.getTargetTokenPos(), (byte)wordPos);
							} else {
								putIDHolderOccurenceMap(parentMatchDetails, queryCategory, wordPos, prevMetaTypeVSMetaInfoMap);
							}
						} else {
							updateIDHolderOccurenceMap(parentMatchDetails, queryCategory, wordPos, idHolder, tableIDOccurencesMap);
						}
					} else {
						if(columnIDOccurencesMap.containsKey(idHolder)) {
							Map<MatchCategory, MatchDetails> prevMetaTypeVSMetaInfoMap = columnIDOccurencesMap.get(idHolder);
							MatchDetails prevMatchDetails = prevMetaTypeVSMetaInfoMap.get(dbMetaMatchCategory);
							
							if(prevMatchDetails != null) {
								prevMatchDetails.addWordPos(parentMatchDetails.getTargetTokenPos(), (byte)wordPos);
							} else {
								putIDHolderOccurenceMap(parentMatchDetails, queryCategory, wordPos, prevMetaTypeVSMetaInfoMap);
							}
						} else {
							updateIDHolderOccurenceMap(parentMatchDetails, queryCategory, wordPos, idHolder, columnIDOccurencesMap);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Adds a MatchDetails for a category not yet in an existing holder's map. The leaf is rebuilt
	 * from the parent's ID, token count, position, category and dict types, so the stored entry
	 * holds its own leaf rather than the trie's; a leaf of any other kind adds nothing.
	 */
	private static void putIDHolderOccurenceMap(MatchDetails parentMatchDetails, QueryCategory parentQueryCateogry, int wordPos, Map<MatchCategory, MatchDetails> prevMetaTypeVSMetaInfoMap) {
		Leaf tempMatchInfo = null;
		Leaf parentTrieLeaf = parentMatchDetails.getTrieLeaf();
		if(parentTrieLeaf instanceof DBDataLeaf) {
			tempMatchInfo = new DBDataLeaf(parentMatchDetails.getID(), parentMatchDetails.getActualTokensCount(), parentMatchDetails.getTargetTokenPos(), parentMatchDetails.getMatchCategory(), parentMatchDetails.getDictTypes());
		} else if(parentTrieLeaf instanceof DBMetaLeaf) {
			tempMatchInfo = new DBMetaLeaf(parentMatchDetails.getID(), parentMatchDetails.getActualTokensCount(), parentMatchDetails.getTargetTokenPos(), parentMatchDetails.getMatchCategory(), parentMatchDetails.getDictTypes());
		}		
		if(tempMatchInfo != null) {
			MatchDetails matchDetails = new MatchDetails(tempMatchInfo, parentQueryCateogry);
			matchDetails.addWordPos(parentMatchDetails.getTargetTokenPos(), (byte)wordPos);
			DBMetaMatchCategory dbMetaMatchCategory = DBMetaMatchUtil.getDBMetaMatchCategory(parentMatchDetails.getMatchCategory());
			// Keyed by the decoded DBMetaMatchCategory, the same key the caller looks up, so the
			// next hit of this category finds this entry.
			prevMetaTypeVSMetaInfoMap.put(dbMetaMatchCategory, matchDetails);
		}
	}
	
	/**
	 * Same build as putIDHolderOccurenceMap, but the entry goes into a new HashMap stored under
	 * the holder, which the caller has checked is absent.
	 */
	private static void updateIDHolderOccurenceMap(MatchDetails parentMatchDetails, QueryCategory queryCategory, int wordPos, AbstractIDHolder idHolder, Map<AbstractIDHolder, Map<MatchCategory,MatchDetails>> idHolderOccurenceMap) {
		Leaf tempMatchInfo = null;
		Leaf parentTrieLeaf = parentMatchDetails.getTrieLeaf();
		if(parentTrieLeaf instanceof DBMetaLeaf) {
			tempMatchInfo = new DBMetaLeaf(parentMatchDetails.getID(), parentMatchDetails.getActualTokensCount(), parentMatchDetails.getTargetTokenPos(), parentMatchDetails.getMatchCategory(), parentMatchDetails.getDictTypes());
		} else if(parentTrieLeaf instanceof DBDataLeaf) {
			tempMatchInfo = new DBDataLeaf(parentMatchDetails.getID(), parentMatchDetails.getActualTokensCount(), parentMatchDetails.getTargetTokenPos(), parentMatchDetails.getMatchCategory(), parentMatchDetails.getDictTypes());
		}
		if(tempMatchInfo != null) {
			MatchDetails matchDetails = new MatchDetails(tempMatchInfo, queryCategory);
			matchDetails.addWordPos(parentMatchDetails.getTargetTokenPos(), (byte)wordPos);
			Map<MatchCategory, MatchDetails> metaTypeVSMatchInfo = new HashMap<MatchCategory, MatchDetails>();
			DBMetaMatchCategory dbMetaMatchCategory = DBMetaMatchUtil.getDBMetaMatchCategory(parentMatchDetails.getMatchCategory());
			metaTypeVSMatchInfo.put(dbMetaMatchCategory, matchDetails);
			idHolderOccurenceMap.put(idHolder, metaTypeVSMatchInfo);
		}
	}
	
	
	/**
	 * Returns null unless the column's table equals the table match and all actualTokensCount
	 * tokens were matched; then TreeUtil.getDirectlyMatchedDataModelRank gives the sub-stage and
	 * rank, starting from a probability of 0.0. Both IDs must be DBMetaIDHolders. Example: 3
	 * actual tokens with 2 matched returns null.
	 */
	public static Pair<DBMetaMatchSubStage, DBMetaMatchRank> getExactTableColumnMetaMatches(DictInfo columMeta, DictInfo tableMeta, int actualTokensCount, int matchedTokensCount) {		
		DBMetaIDHolder columnDBMetaIDHolder = (DBMetaIDHolder) columMeta.getIDHolder();
		DBMetaIDHolder tableBMetaIDHolder = (DBMetaIDHolder) tableMeta.getIDHolder();
		 
		// Both holders are built from only the cluster and table IDs, with null in the third slot,
		// so the column holder stands for the column's table and can be compared with the table
		// holder through IDHolder.equals.
		IDHolder columnMetaTableIDHolder = new IDHolder(columnDBMetaIDHolder.getClusterID(), columnDBMetaIDHolder.getTableID(), null);
		IDHolder tableMetaTableIDHolder = new IDHolder(tableBMetaIDHolder.getClusterID(), tableBMetaIDHolder.getTableID(), null);
		Double parentProb = 0.0d;
		
		if(columnMetaTableIDHolder.equals(tableMetaTableIDHolder) && actualTokensCount == matchedTokensCount) {
			Pair<DBMetaMatchSubStage, DBMetaMatchRank> metaMatchStageDateModelRankPair = TreeUtil.getDirectlyMatchedDataModelRank(columMeta.getMatchDetails(), tableMeta.getMatchDetails(), parentProb, matchedTokensCount);
			return metaMatchStageDateModelRankPair;
		}
		return null;
	}
	
	
	/**
	 * Needs the same table on both sides and a table phrase whose token count equals
	 * entityTokensCount; the column's match details go first to
	 * TreeUtil.getPartiallyMatchedDataModelRank. Returns null otherwise.
	 */
	public static Pair<DBMetaMatchSubStage, DBMetaMatchRank> getPartialTableExactColumnMatches(DictInfo columMeta, DictInfo tableMeta, int entityTokensCount) {
		DBMetaIDHolder columnDBMetaIDHolder = (DBMetaIDHolder) columMeta.getIDHolder();
		DBMetaIDHolder tableBMetaIDHolder = (DBMetaIDHolder) tableMeta.getIDHolder();
		int tableUserQueryTokensCount = tableMeta.getUserPhraseTokensCount();
		 
		IDHolder columnMetaTableIDHolder = new IDHolder(columnDBMetaIDHolder.getClusterID(), columnDBMetaIDHolder.getTableID(), null);
		IDHolder tableMetaTableIDHolder = new IDHolder(tableBMetaIDHolder.getClusterID(), tableBMetaIDHolder.getTableID(), null);
    	//Both column and table token must matches
    	if(columnMetaTableIDHolder.equals(tableMetaTableIDHolder) && tableUserQueryTokensCount == entityTokensCount) { 
    		Pair<DBMetaMatchSubStage, DBMetaMatchRank> metaMatchStageDateModelRankPair = TreeUtil.getPartiallyMatchedDataModelRank(columMeta.getMatchDetails(), tableMeta.getMatchDetails(), entityTokensCount);
			return metaMatchStageDateModelRankPair;
    	}
    	return null;

	}
	
	
	public static Pair<DBMetaMatchSubStage, DBMetaMatchRank> getExactTablePartialColumnMetaMatches(DictInfo columMeta, DictInfo tableMeta, int entityTokensCount) {
		DBMetaIDHolder columnDBMetaIDHolder = (DBMetaIDHolder) columMeta.getIDHolder();
		DBMetaIDHolder tableBMetaIDHolder = (DBMetaIDHolder) tableMeta.getIDHolder();
		 
		IDHolder columnMetaTableIDHolder = new IDHolder(columnDBMetaIDHolder.getClusterID(), columnDBMetaIDHolder.getTableID(), null);
		IDHolder tableMetaTableIDHolder = new IDHolder(tableBMetaIDHolder.getClusterID(), tableBMetaIDHolder.getTableID(), null);
		if(columnMetaTableIDHolder.equals(tableMetaTableIDHolder)) {
			// Only the same-table check applies here, with no token count test; the table's
			// details go first and the column's second, the reverse of
			// getPartialTableExactColumnMatches.
			Pair<DBMetaMatchSubStage, DBMetaMatchRank> metaMatchStageDateModelRankPair = TreeUtil.getPartiallyMatchedDataModelRank(tableMeta.getMatchDetails(), columMeta.getMatchDetails(), entityTokensCount);
			return metaMatchStageDateModelRankPair;
		}
		return null;
	}
	
	/**
	 * Adds the lengths of both spans, a null span counting zero; overlap is counted twice.
	 * Example: Span(2,4) and Span(5,6) give 2 + 1 = 3, while Span(1,3) and Span(2,4) give 4.
	 */
	public static int getTotalTokensUsed(Span parentSpan, Span childSpan) {
		int totalTokens = 0;
		if(parentSpan != null) {
			totalTokens += parentSpan.getEnd() - parentSpan.getStart();
		}
		if(childSpan != null) {
			totalTokens += childSpan.getEnd() - childSpan.getStart();
		}
		return totalTokens;
	}
	
	/**
	 * The pair must be non-null, so a null from the three pairing methods has to be checked first.
	 * The DBMetaMatchRank's stage and rank are copied into a DBMetaRank, and the pair's sub-stage,
	 * matchIndex, span and query complete the details.
	 */
	public static DBMetaMatchDetails getMetaMatchSubStageVSDataModeRank(Pair<DBMetaMatchSubStage, DBMetaMatchRank> metaMatchStageDateModelRankPair, Span span, String query, byte matchIndex) {
		DBMetaMatchRank metaMatchRank = metaMatchStageDateModelRankPair.getSecond();
		DBMetaRank dataModelRank = new DBMetaRank(metaMatchRank.getMetaMatchStage(), metaMatchRank.getRank());
		DBMetaMatchDetails metaMatchDetails =  new DBMetaMatchDetails(metaMatchStageDateModelRankPair.getFirst(), dataModelRank, matchIndex, span, query);
		return  metaMatchDetails;
	}	

    /**
     * Smallest span covering both, tagged with the given type; null if either is missing. Tokens
     * between the two are included: column Span(3,5) and table Span(1,2) give Span(1,5).
     */
    public static Span getTableColumnSpan(Span columnSpan, Span tableSpan, String type) {
	    if(columnSpan != null && tableSpan != null) {
	        Integer columnStartIndex = columnSpan.getStart();
	        Integer columnEndIndex = columnSpan.getEnd();
	        Integer tableSpanStartIndex = tableSpan.getStart();
	        Integer tableSpanEndIndex = tableSpan.getEnd();
	        Integer startIndex = null;
	        Integer endIndex = null;
	        if(columnStartIndex < tableSpanStartIndex) {
	            startIndex = columnStartIndex;
	        } else {
	            startIndex = tableSpanStartIndex;
	        }
	        if(columnEndIndex > tableSpanEndIndex) {
	            endIndex = columnEndIndex;
	        } else {
	            endIndex = tableSpanEndIndex;
	        }
	        return new Span(startIndex, endIndex, type);
	    }
	    return null;
	}

    
    /**
     * For each match type, keeps only the DBMetaLeaf leaves whose category has a stemmed
     * counterpart under DBMetaMatchUtil.getStemmedType, switched to that counterpart; null leaves,
     * other leaf kinds and categories without a counterpart are dropped. Match type and leaf order
     * are kept, and a type whose leaves are all dropped stays with an empty set.
     */
    public static Map<MatchType, Set<Leaf>> convertToStemmedMatchCategory(Map<MatchType, Set<Leaf>> matchTypeVSLeaves) {
        Map<MatchType, Set<Leaf>> refinedMatchTypeVSLeaves = new LinkedHashMap<MatchType, Set<Leaf>>();
        Iterator iterator = matchTypeVSLeaves.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<MatchType, Set<Leaf>> entry = (Map.Entry<MatchType, Set<Leaf>>) iterator.next();
            MatchType matchType = entry.getKey();
            Set<Leaf> leaves = entry.getValue();
            Set<Leaf> refinedLeaves = new LinkedHashSet<Leaf>();
            for(Leaf leaf : leaves) {
                if(leaf != null && leaf instanceof DBMetaLeaf) {
                    DBMetaLeaf trieDBMetaLeaf = (DBMetaLeaf) leaf;
                    byte matchCategory = trieDBMetaLeaf.getMatchCategory();
                    DBMetaMatchCategory dbMetaMatchCategory = DBMetaMatchUtil.getDBMetaMatchCategory(matchCategory);
                    DBMetaMatchCategory refinedDBMetaMatchCategory = DBMetaMatchUtil.getStemmedType(dbMetaMatchCategory);

                    if(refinedDBMetaMatchCategory != null) {
                        // The leaf is changed in place, so the input map and anything else holding
                        // this leaf see the stemmed category too.
                        trieDBMetaLeaf.setMatchCategory(DBMetaMatchUtil.getDBMetaMatchCategory(refinedDBMetaMatchCategory));			
                        refinedLeaves.add(leaf);
                    }
                }
            }
            refinedMatchTypeVSLeaves.put(matchType, refinedLeaves);
        }
        return refinedMatchTypeVSLeaves;
    }
}
