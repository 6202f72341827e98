/*
 * Groups data-match results by ID holder and category, then turns them into a sub-stage plus a
 * ranked score. updateDataOccurencesMap builds one MatchDetails per DBDataMatchCategory for every
 * ID holder, recording which query word positions hit which target token positions. New entries
 * are fresh copies built by the two private helpers. getDirectlyMatchedDataStageRank and
 * getPartialMatchedDataStageRank then score a MatchDetails through TreeUtil with category-specific
 * base probabilities. convertToStemmedMatchCategory rewrites leaf categories to their stemmed form
 * via DBDataMatchUtil.
 */
package com.zoho.nlp.matchfinder.dbdata;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.matchfinder.MatchCategory;
import com.zoho.nlp.matchfinder.MatchDetails;
import com.zoho.nlp.matchfinder.MatchType;
import com.zoho.nlp.matchfinder.idholder.dbdata.AbstractDBDataIDHolder;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBDataUtil {

    private static final Logger LOGGER = Logger.getLogger(DBDataUtil.class.getName());

    /**
     * Merges one word's matches into dataIDOccurencesMap. A null array is a no-op, and a null
     * allowedClusters turns off cluster filtering. Suppose a holder is hit at word 0 and at word 2
     * in the same category: it ends with one MatchDetails carrying both positions. A hit in
     * another category gets its own entry under the same holder.
     */
    public static void updateDataOccurencesMap(MatchDetails[] matchDetails, Set<Long> allowedClusters, Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> dataIDOccurencesMap, int wordPos) {
        if (matchDetails != null) {
            for (MatchDetails parentMatchDetails : matchDetails) {
                byte currMatchCategory = parentMatchDetails.getMatchCategory();
                // Every match ID must be an AbstractDBDataIDHolder, because the cast throws
                // ClassCastException for any other holder type. The cluster ID used for filtering
                // is read from it.
                AbstractDBDataIDHolder idHolder = (AbstractDBDataIDHolder) parentMatchDetails.getID();
                if (allowedClusters == null || allowedClusters.contains(idHolder.getClusterID())) {
                    DBDataMatchCategory dbDataMatchCategory = DBDataMatchUtil.getDBDataMatchCategory(currMatchCategory);
                    // The inner map is keyed by MatchCategory, and the decoded enum is used as the
                    // key here and in both helpers. That keeps one entry per holder and category.
                    if (dataIDOccurencesMap.containsKey(idHolder)) {
                        Map<MatchCategory, MatchDetails> prevMetaTypeVSMetaInfoMap = dataIDOccurencesMap.get(idHolder);
                        MatchDetails prevMatchDetails = prevMetaTypeVSMetaInfoMap.get(dbDataMatchCategory);
                        if (prevMatchDetails != null) {
                            // wordPos is narrowed to a byte, so it must lie in 0..127; a position
                            // of 128 would be recorded as -128.
                            prevMatchDetails.addWordPos(parentMatchDetails.getTargetTokenPos(), (byte) wordPos);
                        } else {
                            putIDHolderOccurenceMap(parentMatchDetails, wordPos, prevMetaTypeVSMetaInfoMap);
                        }
                    } else {
                        updateIDHolderOccurenceMap(parentMatchDetails, wordPos, idHolder, dataIDOccurencesMap);
                    }
                }
            }
        }
    }

    /**
     * Adds a new category entry to an existing holder's map. The leaf and MatchDetails are copied
     * rather than reused, so positions added later for this holder land on the copy and never on
     * the caller's MatchDetails.
     */
    private static void putIDHolderOccurenceMap(MatchDetails parentMatchDetails, int wordPos, Map<MatchCategory, MatchDetails> prevMetaTypeVSMetaInfoMap) {
        Leaf tempMatchInfo = new DBDataLeaf(
                parentMatchDetails.getID(), parentMatchDetails.getActualTokensCount(),
                parentMatchDetails.getTargetTokenPos(), parentMatchDetails.getMatchCategory(),
                parentMatchDetails.getDictTypes());
        MatchDetails matchDetails = new MatchDetails(tempMatchInfo, parentMatchDetails.getQueryCategory());
        matchDetails.addWordPos(parentMatchDetails.getTargetTokenPos(), (byte) wordPos);
        DBDataMatchCategory dbMetaMatchCategory = DBDataMatchUtil.getDBDataMatchCategory(parentMatchDetails.getMatchCategory());
        prevMetaTypeVSMetaInfoMap.put(dbMetaMatchCategory, matchDetails);
    }

    /**
     * Copies the same way as putIDHolderOccurenceMap, but creates the holder's first category map.
     * It is a HashMap, so category order is not preserved.
     */
    private static void updateIDHolderOccurenceMap(MatchDetails parentMatchDetails, int wordPos, AbstractIDHolder idHolder, Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> idHolderOccurenceMap) {
        Leaf tempMatchInfo = new DBDataLeaf(
                parentMatchDetails.getID(), parentMatchDetails.getActualTokensCount(),
                parentMatchDetails.getTargetTokenPos(), parentMatchDetails.getMatchCategory(),
                parentMatchDetails.getDictTypes());
        MatchDetails matchDetails = new MatchDetails(tempMatchInfo, parentMatchDetails.getQueryCategory());
        matchDetails.addWordPos(parentMatchDetails.getTargetTokenPos(), (byte) wordPos);
        Map<MatchCategory, MatchDetails> metaTypeVSMatchInfo = new HashMap<>();
        DBDataMatchCategory dbMetaMatchCategory = DBDataMatchUtil.getDBDataMatchCategory(parentMatchDetails.getMatchCategory());
        metaTypeVSMatchInfo.put(dbMetaMatchCategory, matchDetails);
        idHolderOccurenceMap.put(idHolder, metaTypeVSMatchInfo);
    }

    /**
     * Scores a full match. Only DBDataLeaf tries are handled: any other leaf, or an unmatched
     * category, yields a pair of two nulls that callers must handle. Split categories share the
     * stage and probabilities of their non-split counterparts. TreeUtil.getAggProb combines the
     * chosen base probability with the match details and entitiesCount.
     */
    public static Pair<DBDataMatchSubStage, DBDataMatchRank> getDirectlyMatchedDataStageRank(MatchDetails matchDetails, int entitiesCount) {
        Leaf trieLeaf = matchDetails.getTrieLeaf();
        DBDataMatchSubStage dbDataMatchStage = null;
        DBDataMatchRank dbDataMatchRank = null;
        double tempScore = 0.0d;
        Double parentProb = 0d;
        if (trieLeaf instanceof DBDataLeaf) {
            byte matchCategoryByteValue = trieLeaf.getMatchCategory();
            DBDataMatchCategory dbDataMatchCategory = DBDataMatchUtil.getDBDataMatchCategory(matchCategoryByteValue);
            // When isOrdered returns false, each branch swaps in the _UNORDERED constant. For
            // example, a DATA leaf then uses DATA_PROBABILITY_DIRECT_DATA_UNORDERED instead of
            // DATA_PROBABILITY_DIRECT_DATA.
            Boolean unordered = TreeUtil.isOrdered(matchDetails.getOrgMetaTokenPosList());
            switch (dbDataMatchCategory) {
                case DATA:
                case DATA_SPLIT:
                    parentProb = DBDataConstants.DATA_PROBABILITY_DIRECT_DATA;
                    if (!unordered) {
                        parentProb = DBDataConstants.DATA_PROBABILITY_DIRECT_DATA_UNORDERED;
                    }
                    tempScore = TreeUtil.getAggProb(matchDetails, parentProb, entitiesCount, null);
                    dbDataMatchStage = DBDataMatchSubStage.DATA_ACTUAL_DIRECT;
                    dbDataMatchRank = new DBDataMatchRank(DBDataMatchStage.DATA_ACTUAL_DIRECT, tempScore);
                    break;
                case DATA_STEMMED:
                case DATA_SPLIT_STEMMED:
                    parentProb = DBDataConstants.DATA_PROBABILITY_STEMMED_DATA;
                    if (!unordered) {
                        parentProb = DBDataConstants.DATA_PROBABILITY_STEMMED_DATA_UNORDERED;
                    }
                    tempScore = TreeUtil.getAggProb(matchDetails, parentProb, entitiesCount, null);
                    dbDataMatchStage = DBDataMatchSubStage.DATA_ACTUAL_STEMMED;
                    dbDataMatchRank = new DBDataMatchRank(DBDataMatchStage.DATA_ACTUAL_STEMMED, tempScore);
                    break;
                case DATA_SYNONYM:
                case DATA_SYNONYM_SPLIT:
                    parentProb = DBDataConstants.DATA_PROBABILITY_SYNONYM_DATA;
                    if (!unordered) {
                        parentProb = DBDataConstants.DATA_PROBABILITY_SYNONYM_DATA_UNORDERED;
                    }
                    tempScore = TreeUtil.getAggProb(matchDetails, parentProb, entitiesCount, null);
                    // Synonym matches keep their own sub-stage for grouping but share the
                    // DATA_ACTUAL_DIRECT rank stage with exact data matches.
                    dbDataMatchStage = DBDataMatchSubStage.DATA_SYNONYM_DIRECT;
                    dbDataMatchRank = new DBDataMatchRank(DBDataMatchStage.DATA_ACTUAL_DIRECT, tempScore);
                    break;
                case DATA_SYNONYM_STEMMED:
                case DATA_SYNONYM_SPLIT_STEMMED:
                    parentProb = DBDataConstants.DATA_PROBABILITY_SYNONYM_STEMMED_DATA;
                    if (!unordered) {
                        parentProb = DBDataConstants.DATA_PROBABILITY_SYNONYM_STEMMED_DATA_UNORDERED;
                    }
                    tempScore = TreeUtil.getAggProb(matchDetails, parentProb, entitiesCount, null);
                    dbDataMatchStage = DBDataMatchSubStage.DATA_ACTUAL_STEMMED;
                    dbDataMatchRank = new DBDataMatchRank(DBDataMatchStage.DATA_ACTUAL_STEMMED, tempScore);
                    break;
                default:
                    break;
            }
        }
        Pair<DBDataMatchSubStage, DBDataMatchRank> dataMatchStageDataModelRank = new Pair<>(dbDataMatchStage, dbDataMatchRank);
        return dataMatchStageDataModelRank;
    }

    /**
     * Scores a partial match from the leaf's actual token count, how many of its tokens occurred,
     * and entitiesCount. The rank stage is always DATA_ACTUAL_PARTIAL, while the sub-stage
     * separates synonym matches from non-synonym ones.
     */
    public static Pair<DBDataMatchSubStage, DBDataMatchRank> getPartialMatchedDataStageRank(MatchDetails matchDetails, int entitiesCount) {
        double tempScore = TreeUtil.getPartiallyMatchedRank(matchDetails.getActualTokensCount(), matchDetails.getOccurenceCount(), entitiesCount);
        Pair<DBDataMatchSubStage, DBDataMatchRank> metaMatchStageDataModelRank = new Pair<>(getDBDataMatchSubStageForPartialMatch(matchDetails.getMatchCategory()), new DBDataMatchRank(DBDataMatchStage.DATA_ACTUAL_PARTIAL, tempScore));
        return metaMatchStageDataModelRank;
    }

    /**
     * The four synonym categories give DATA_SYNOYM_PARTIAL and the four others give
     * DATA_ACTUAL_PARTIAL. An exception during decoding is logged and also falls back to
     * DATA_ACTUAL_PARTIAL, so this never returns null.
     */
    private static DBDataMatchSubStage getDBDataMatchSubStageForPartialMatch(byte metaMatchCategory) {
        try {
            DBDataMatchCategory dbMetaMatchCategory = DBDataMatchUtil.getDBDataMatchCategory(metaMatchCategory);
            switch (dbMetaMatchCategory) {
                case DATA:
                    return DBDataMatchSubStage.DATA_ACTUAL_PARTIAL;
                case DATA_SPLIT:
                    return DBDataMatchSubStage.DATA_ACTUAL_PARTIAL;
                case DATA_STEMMED:
                    return DBDataMatchSubStage.DATA_ACTUAL_PARTIAL;
                case DATA_SPLIT_STEMMED:
                    return DBDataMatchSubStage.DATA_ACTUAL_PARTIAL;
                case DATA_SYNONYM:
                    return DBDataMatchSubStage.DATA_SYNOYM_PARTIAL;
                case DATA_SYNONYM_SPLIT:
                    return DBDataMatchSubStage.DATA_SYNOYM_PARTIAL;
                case DATA_SYNONYM_STEMMED:
                    return DBDataMatchSubStage.DATA_SYNOYM_PARTIAL;
                case DATA_SYNONYM_SPLIT_STEMMED:
                    DBDataMatchSubStage stage = DBDataMatchSubStage.DATA_SYNOYM_PARTIAL;
                    return stage;
                default:
                    break;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding the DBDataMatchSubStage", e);
        }
        return DBDataMatchSubStage.DATA_ACTUAL_PARTIAL;
    }

    /**
     * Sets each DBDataLeaf's match category to its stemmed counterpart in place;
     * leaves without a stemmed counterpart are left out of the result.
     *
     * @param matchTypeVSLeaves
     * @return
     */
    public static Map<MatchType, Set<Leaf>> convertToStemmedMatchCategory(Map<MatchType, Set<Leaf>> matchTypeVSLeaves) {
        // LinkedHashMap keeps the input's key order, and every input key appears in the result
        // even when its refined set ends up empty.
        Map<MatchType, Set<Leaf>> refinedMatchTypeVSLeaves = new LinkedHashMap<>();
        Iterator iterator = matchTypeVSLeaves.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<MatchType, Set<Leaf>> entry = (Map.Entry<MatchType, Set<Leaf>>) iterator.next();
            MatchType matchType = entry.getKey();
            Set<Leaf> leaves = entry.getValue();
            Set<Leaf> refinedLeaves = new LinkedHashSet<>();
            for (Leaf leaf : leaves) {
                // Null leaves and leaves of other types are dropped as well.
                if (leaf != null && leaf instanceof DBDataLeaf) {
                    DBDataLeaf trieDBMetaLeaf = (DBDataLeaf) leaf;
                    byte matchCategory = trieDBMetaLeaf.getMatchCategory();
                    DBDataMatchCategory dbDataMatchCategory = DBDataMatchUtil.getDBDataMatchCategory(matchCategory);
                    DBDataMatchCategory refinedDBDataMatchCategory = DBDataMatchUtil.getStemmedType(dbDataMatchCategory);
                    if (refinedDBDataMatchCategory != null) {
                        // Mutates the shared leaf, so the input map's sets see the new category
                        // too. A DATA_SPLIT leaf (code 4) becomes DATA_SPLIT_STEMMED (code 5), and
                        // an already stemmed leaf keeps its code.
                        trieDBMetaLeaf.setMatchCategory(DBDataMatchUtil.getDBDataMatchCategory(refinedDBDataMatchCategory));
                        refinedLeaves.add(leaf);
                    }
                }
            }
            refinedMatchTypeVSLeaves.put(matchType, refinedLeaves);
        }
        return refinedMatchTypeVSLeaves;
    }
}
