/*
 * Finds stored database column values that match a user phrase by looking up each phrase token in
 * the tree of indexed values held by a DBDataMatchFinderModel, then reading the actual value
 * through DBDataInterface.getDistinctData at the data index carried by each DBDataIDHolder.
 * getMatchedData and getMatchedData2 take the phrase through per-token tree searches, TreeUtil
 * span grouping, exact-or-partial ranking with the best rank kept per holder, and a final filter
 * by allowed columns. getDataThatStartWith instead returns completions: stored values that begin
 * with the typed query. Intermediate results move between the private methods as maps the caller
 * creates and the callee fills, and the HttpServletRequest is passed down both as a cache of tree
 * search results and to every data lookup.
 */
package com.zoho.nlp.matchfinder.dbdata;

import com.zoho.nlp.datamodel.data.DBDataInterface;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.matchfinder.AbstractMisc;
import com.zoho.nlp.matchfinder.DictInfo;
import com.zoho.nlp.matchfinder.MatchCategory;
import com.zoho.nlp.matchfinder.MatchDetails;
import com.zoho.nlp.matchfinder.MatchFinderUtil;
import com.zoho.nlp.matchfinder.MatchType;
import com.zoho.nlp.matchfinder.QueryCategory;
import com.zoho.nlp.matchfinder.fuzzystring.FuzzyStringMatcherUtil;
import com.zoho.nlp.translation.translator.util.Season;
import com.zoho.nlp.translation.translator.util.TranslatorsUtil;
import com.zoho.nlp.matchfinder.TreeMatcher;
import com.zoho.nlp.matchfinder.idholder.dbdata.AbstractDBDataIDHolder;
import com.zoho.nlp.matchfinder.idholder.dbdata.DBDataIDHolder;
import com.zoho.nlp.matchfinder.idholder.dbdata.DBDataRank;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.trie.dictionary.constants.RAZConstantDictionaryUtil;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;
import com.zoho.nlp.treedatastructure.TreeInterface;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

import org.apache.commons.lang3.EnumUtils;

import org.json.JSONException;

/**
 * Per-token tree searching for starts-with completions comes from the TreeMatcher hierarchy; the
 * only state the class holds is its logger, so each call works only on the maps it builds.
 */
public class DBDataMatcher extends TreeMatcher {
    private static final Logger LOGGER = Logger.getLogger(DBDataMatcher.class.getName());

    /**
     * Returns, for each column (IDHolder), the stored values that begin with the query, leaving
     * out a value equal to the whole query. A value is kept only if its holder was hit at every
     * token position, so "new yo" (two tokens) needs hits at both positions before "new york" is
     * offered. A null allowedIDHolders admits every column and an empty one admits none.
     */
    public Map<IDHolder, Set<String>> getDataThatStartWith(String query, DBDataMatchFinderModel dbDataMatchFinderModel, Set<IDHolder> allowedIDHolders, DBDataInterface dbDataImpl, Long dbID, HttpServletRequest request) throws Exception {
        // Each map entry pairs a token position with the tree leaves found there for a starts-with
        // search, so the map holds one entry per searched position.
        Map<Integer, Set<Leaf>> indexVSMetaInfoSet = getIndexWiseMetaInfoForStartsWith(query, dbDataMatchFinderModel.getTree(), dbID, request);
        Iterator iterator = indexVSMetaInfoSet.entrySet().iterator();

        // Counts, per data holder, how many leaves across all positions point at it;
        // getDataVSMetaDataInfo later compares this count with the token count.
        Map<DBDataIDHolder, Integer> dataIDHolderVSCount = new HashMap<DBDataIDHolder, Integer>();
        String lowerCasedQuery = MatchFinderUtil.getLowerCasedValue(query);
        String preProcessedQuery = TreeUtil.preProcessValue(lowerCasedQuery);
        String[] preProcessedEntityTokens = MatchFinderUtil.splitByWhiteSpace(preProcessedQuery);

        // The whitespace split of the preprocessed lowercased query fixes the number of positions
        // a holder must be hit at to count as a full match.
        int queryTokensCount = preProcessedEntityTokens.length;
        while (iterator.hasNext()) {
            Map.Entry<Integer, Set<Leaf>> entry = (Map.Entry) iterator.next();
            Integer key = entry.getKey();
            Set<Leaf> aggregateMetaInfoSet = entry.getValue();

            // The position key is not needed here, because only the total number of hits per
            // holder matters.
            updateIDHolderVSData(aggregateMetaInfoSet, dataIDHolderVSCount, allowedIDHolders);
        }
        // Both the lowercased query and its preprocessed form are passed on, but
        // getDataVSMetaDataInfo compares stored values against the lowercased query.
        return getDataVSMetaDataInfo(dataIDHolderVSCount, queryTokensCount, lowerCasedQuery, preProcessedQuery, dbDataImpl, dbID, request);
    }

    /**
     * Matches a phrase against stored values and returns them both as one flat array and grouped
     * by match sub-stage. With canBePreProcessed false the entity is used exactly as given, so it
     * must already be in the form the tree was built from. Results hold at most one match per data
     * holder, the one with the highest rank.
     */
    public DBDataMatchHolder getMatchedData2(String entity, DBDataMatchFinderModel dbDataMatchFinderModel, DBDataInterface dbDataImpl,
                                             Boolean canBePreProcessed, Set<DBDataMatchStage> allowedDataMatchStages, Set<IDHolder> allowedIDHolders, int editDistanceFuzzyMatch, Long dbID, HttpServletRequest request) throws InterruptedException, JSONException, Exception {
        Map<AbstractIDHolder, DBDataMatchDetails> idHolderVSMetaDataInfo = new LinkedHashMap<AbstractIDHolder, DBDataMatchDetails>();
        long startTime = System.currentTimeMillis();
        String preProcessedString = entity;
        if (canBePreProcessed) {
            preProcessedString = TreeUtil.preProcessValue(entity);
        }
        DBDataMatch[] dataMatchArr = new DBDataMatch[]{};
        // Fills idHolderVSMetaDataInfo in place; it stays empty when the model has no tree, which
        // leads to an empty holder being returned.
        updateIDHolderVSDBDataMatchDetails(preProcessedString, dbDataMatchFinderModel, dbDataImpl, allowedIDHolders, idHolderVSMetaDataInfo, editDistanceFuzzyMatch, dbID, request);

        // The column filter is applied after ranking, so a disallowed column can still take part
        // in span grouping before it is dropped here.
        return getRestrictedDBDataMatches(idHolderVSMetaDataInfo, allowedIDHolders);
    }

    /**
     * Turns the per-holder best matches into a DBDataMatchHolder. The flat array keeps the
     * LinkedHashMap insertion order, and the grouping uses a HashMap, so the order of sub-stages
     * is not fixed. Here a null or empty allowedIDHolders admits every column. If anything throws
     * part way, the error is logged and the matches gathered so far are still returned.
     */
    private DBDataMatchHolder getRestrictedDBDataMatches(Map<AbstractIDHolder, DBDataMatchDetails> idHolderVSMetaDataInfo, Set<IDHolder> allowedIDHolders) {
        Map<DBDataMatchSubStage, List<DBDataMatch>> dbDataMatchSubStageVSDBMatchList = new HashMap<>();
        List<DBDataMatch> dbDataMatchList = new ArrayList<>();
        try {
            Iterator iterator = idHolderVSMetaDataInfo.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<AbstractIDHolder, DBDataMatchDetails> entry = (Map.Entry) iterator.next();
                AbstractIDHolder abstractIDHolder = entry.getKey();
                DBDataMatchDetails dbDataMatchDetails = entry.getValue();
                DBDataMatch dbDataMatch = dbDataMatchDetails.getDBDataMatch();
                DBDataMatchSubStage dbDataMatchSubStage = dbDataMatchDetails.getDBDataMatchStage();
                // Keys that are not DBDataIDHolder instances carry no column or data index, so
                // they are left out of both the array and the grouping.
                if (abstractIDHolder != null && abstractIDHolder instanceof DBDataIDHolder) {
                    DBDataIDHolder dbDataIDHolder = (DBDataIDHolder) abstractIDHolder;
                    IDHolder idHolder = dbDataIDHolder.getIDHolder();
                    // The filter compares the column-level IDHolder, not the data holder, so every
                    // value of an allowed column passes.
                    if (allowedIDHolders != null && !allowedIDHolders.isEmpty() && !allowedIDHolders.contains(idHolder)) {
                        continue;
                    }
                    // Adds the match to the list for its sub-stage, creating that list on the
                    // first match of the stage.
                    if (dbDataMatchSubStageVSDBMatchList.containsKey(dbDataMatchSubStage)) {
                        dbDataMatchSubStageVSDBMatchList.get(dbDataMatchSubStage).add(dbDataMatch);
                    } else {
                        List<DBDataMatch> tempDBataMatchList = new ArrayList<>();
                        tempDBataMatchList.add(dbDataMatch);
                        dbDataMatchSubStageVSDBMatchList.put(dbDataMatchSubStage, tempDBataMatchList);
                    }
                    dbDataMatchList.add(dbDataMatch);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting the data matches", e);
        }
        // The array and the grouped lists hold the same DBDataMatch objects, so a change to one
        // match is seen through both views.
        DBDataMatchHolder dbDataMatchHolder = new DBDataMatchHolder(dbDataMatchSubStageVSDBMatchList, dbDataMatchList.toArray(new DBDataMatch[dbDataMatchList.size()]));
        return dbDataMatchHolder;
    }

    /**
     * Builds per-holder match details for one preprocessed phrase and turns them into ranked
     * DBDataMatchDetails in idHolderVSMetaDataInfo. It runs three steps in order: token lookups
     * (updateDataMatches), span grouping by TreeUtil.updateProbableDictEntries, and ranking
     * (updateDBDataMatches). Nothing is written when the model has no tree.
     */
    private void updateIDHolderVSDBDataMatchDetails(String preProcessedEntity, DBDataMatchFinderModel dbDataMatchFinderModel, DBDataInterface dbDataImpl, Set<IDHolder> allowedIDHolders,
                                                    Map<AbstractIDHolder, DBDataMatchDetails> idHolderVSMetaDataInfo, int editDistanceFuzzyMatch, Long dbID, HttpServletRequest request) {
        Map<String, Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>>> dataVSIDHolderIndexMatchDetailsMap = new HashMap<String, Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>>>();
        TreeInterface tree = dbDataMatchFinderModel.getTree();
        // Without a tree there is nothing to search, so the output map is left untouched rather
        // than cleared.
        if (tree != null) {
            String[] preProcessedEntityTokens = MatchFinderUtil.splitByWhiteSpace(preProcessedEntity);
            String[] stemmedEntityTokens = MatchFinderUtil.getStemmedTokens(preProcessedEntity);
            Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> dataIDHolderVSMatchDetailsMap = new LinkedHashMap<AbstractIDHolder, Map<MatchCategory, MatchDetails>>();
            Map<AbstractIDHolder, Map<String, LinkedHashSet<Integer>>> idHolderVSTokenPositions = new HashMap<AbstractIDHolder, Map<String, LinkedHashSet<Integer>>>();

            // The true argument lets starts-with and fuzzy leaves be used for the original tokens;
            // idHolderVSTokenPositions is filled along the way and later tells TreeUtil where each
            // holder's tokens sat in the phrase.
            updateDataMatches(preProcessedEntityTokens, stemmedEntityTokens, dataIDHolderVSMatchDetailsMap, allowedIDHolders, dbDataImpl, tree, true, idHolderVSTokenPositions, editDistanceFuzzyMatch, dbID, request);
            // The map is keyed by the phrase it was built from, so it holds exactly one entry and
            // the loop below runs once.
            dataVSIDHolderIndexMatchDetailsMap.put(preProcessedEntity, dataIDHolderVSMatchDetailsMap);

            Map<Span, Set<DictInfo>> spanVSAllTokensMatchedDataIDS = new HashMap<Span, Set<DictInfo>>();
            Map<Span, Set<DictInfo>> spanVSPartialTokensMatchedDataIDS = new HashMap<Span, Set<DictInfo>>();
            // Spans whose tokens all matched and spans that matched only in part are gathered
            // separately, because updateDBDataMatches ranks the two groups differently.
            Iterator dataIterator = dataVSIDHolderIndexMatchDetailsMap.entrySet().iterator();

            while (dataIterator.hasNext()) {
                Map.Entry<String, Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>>> entry = (Map.Entry) dataIterator.next();
                String preProcessedSplitColName = entry.getKey();
                Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> tempColIDOccurencesMap = entry.getValue();
                String[] preProcessedSplitColTokens = MatchFinderUtil.splitByWhiteSpace(preProcessedSplitColName);
                int tempEntityTokensCount = preProcessedSplitColTokens.length;
                AbstractMisc dbMetaMiscImpl = new DBDataMiscImpl();
                // The token count is taken from the key phrase itself, so it equals the number of
                // tokens searched in updateDataMatches.
                TreeUtil.updateProbableDictEntries(tempColIDOccurencesMap, spanVSAllTokensMatchedDataIDS, spanVSPartialTokensMatchedDataIDS, dbDataImpl, tempEntityTokensCount, dbMetaMiscImpl, idHolderVSTokenPositions, preProcessedSplitColName, new DBDetails<Long>(dbID));
            }
            // Both span maps are fully built before ranking starts, so every candidate for a
            // holder is seen before the best one is chosen.
            updateDBDataMatches(spanVSAllTokensMatchedDataIDS, spanVSPartialTokensMatchedDataIDS, 0, idHolderVSMetaDataInfo, dbDataImpl, dbID, request);

        }
    }

    /**
     * Ranks each span candidate and records the best match per data holder. The all-tokens map is
     * processed first, its candidates being exact or partial, then the partial map, whose
     * candidates are always partial. Because updateMetaMatches replaces an entry only on a
     * strictly higher rank, an equal-ranked candidate from the second pass never displaces one
     * from the first.
     */
    private void updateDBDataMatches(Map<Span, Set<DictInfo>> spanVSAllTokensMatchedDataIDS, Map<Span, Set<DictInfo>> spanVSPartialTokensMatchedDataIDS, int phraseStartIndex,
                                     Map<AbstractIDHolder, DBDataMatchDetails> idHolderVSMetaDataInfo, DBDataInterface dbDataImpl, Long dbID, HttpServletRequest request) {
        Iterator iterator = spanVSAllTokensMatchedDataIDS.entrySet().iterator();

        while (iterator.hasNext()) {
            String targetData = null;
            Map.Entry<Span, Set<DictInfo>> entry = (Map.Entry) iterator.next();
            Set<DictInfo> dictMetaSet = entry.getValue();
            Span matchSpan = entry.getKey();
            // Each DictInfo records how many tokens the user phrase had, how many of them hit this
            // holder, and how many tokens the stored value has.
            for (DictInfo dataDictMeta : dictMetaSet) {
                int phraseTokensCount = dataDictMeta.getUserPhraseTokensCount();
                int enteredTokensMatchCount = dataDictMeta.getMatchDetails().getOccurenceCount();
                int metaTokensCount = dataDictMeta.getMatchDetails().getActualTokensCount();
                String query = dataDictMeta.getQuery();
                AbstractIDHolder abstractIDHolder = dataDictMeta.getIDHolder();
                if (abstractIDHolder != null && abstractIDHolder instanceof DBDataIDHolder) {
                    DBDataIDHolder dbDataIDHolder = (DBDataIDHolder) abstractIDHolder;
                    // The stored values are fetched per candidate from the holder's cluster, table
                    // and column, and the holder's data index selects one of them.
                    String[] distinctData = dbDataImpl.getDistinctData(dbID, dbDataIDHolder.getClusterID(), dbDataIDHolder.getTableID(), dbDataIDHolder.getColumnID(), request);
                    if (distinctData != null) {
                        int targetDataIndex = dbDataIDHolder.getDataIndex();
                        // An index past the end of the fetched array means the value cannot be
                        // resolved, so the candidate is dropped without a match.
                        if (targetDataIndex < distinctData.length) {
                            targetData = distinctData[targetDataIndex];
                            // Exact only when all three counts agree: for the phrase "new york"
                            // against the stored value "new york" they are 2, 2 and 2, while
                            // against "new york city" the value count is 3, so that candidate is
                            // ranked as partial even though every phrase token matched.
                            if (enteredTokensMatchCount == phraseTokensCount && metaTokensCount == phraseTokensCount) {
                                updateExactDataMatches(targetData, abstractIDHolder, DBDataUtil.getDirectlyMatchedDataStageRank(dataDictMeta.getMatchDetails(), phraseTokensCount), matchSpan, query, idHolderVSMetaDataInfo);
                            } else {
                                updatePartialDataMatches(targetData, abstractIDHolder, DBDataUtil.getPartialMatchedDataStageRank(dataDictMeta.getMatchDetails(), metaTokensCount), matchSpan, query, idHolderVSMetaDataInfo);
                            }
                        }
                    }

                }
            }
        }
        // Candidates from partially matched spans skip the count test and always get a partial
        // rank from the value's token count.
        Iterator iterator2 = spanVSPartialTokensMatchedDataIDS.entrySet().iterator();
        while (iterator2.hasNext()) {
            String targetData = null;
            Map.Entry<Span, Set<DictInfo>> entry = (Map.Entry) iterator2.next();
            Set<DictInfo> dictMetaSet = entry.getValue();
            Span matchSpan = entry.getKey();
            for (DictInfo dataDictMeta : dictMetaSet) {
                int metaTokensCount = dataDictMeta.getMatchDetails().getActualTokensCount();
                String query = dataDictMeta.getQuery();
                AbstractIDHolder abstractIDHolder = dataDictMeta.getIDHolder();
                if (abstractIDHolder != null && abstractIDHolder instanceof DBDataIDHolder) {
                    DBDataIDHolder dbDataIDHolder = (DBDataIDHolder) abstractIDHolder;
                    String[] distinctData = dbDataImpl.getDistinctData(dbID, dbDataIDHolder.getClusterID(), dbDataIDHolder.getTableID(), dbDataIDHolder.getColumnID(), request);
                    if (distinctData != null) {
                        int targetDataIndex = dbDataIDHolder.getDataIndex();
                        if (targetDataIndex < distinctData.length) {
                            targetData = distinctData[targetDataIndex];
                            // Goes through the same updateMetaMatches rule, so a partial rank
                            // replaces an earlier entry only if it is strictly higher.
                            updatePartialDataMatches(targetData, abstractIDHolder, DBDataUtil.getPartialMatchedDataStageRank(dataDictMeta.getMatchDetails(), metaTokensCount), matchSpan, query, idHolderVSMetaDataInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps the stored value in a DATA_ACTUAL_DIRECT match for the holder's column and hands it to
     * updateMetaMatches with its sub-stage and rank.
     */
    private void updateExactDataMatches(String targetData, AbstractIDHolder abstractIDHolder, Pair<DBDataMatchSubStage, DBDataMatchRank> dbDataMatchSubStageVSDBDataMatchRankMap, Span matchSpan, String query, Map<AbstractIDHolder, DBDataMatchDetails> idHolderVSMetaDataInfo) {
        if (abstractIDHolder != null && abstractIDHolder instanceof DBDataIDHolder) {
            DBDataIDHolder dbDataIDHolder = (DBDataIDHolder) abstractIDHolder;
            // The 1.0 probability is only a starting value; updateMetaMatches overwrites it with
            // the rank whenever the match is stored.
            DBDataMatch dbDataMatch = new DBDataMatch(targetData, dbDataIDHolder.getIDHolder(), DBDataMatchStage.DATA_ACTUAL_DIRECT, 1.0, matchSpan);
            updateMetaMatches(abstractIDHolder, dbDataMatchSubStageVSDBDataMatchRankMap, dbDataMatch, matchSpan, query, idHolderVSMetaDataInfo);
        }
    }

    /**
     * Same as updateExactDataMatches but tags the match DATA_ACTUAL_PARTIAL; the rank passed in
     * comes from getPartialMatchedDataStageRank.
     */
    private void updatePartialDataMatches(String targetData, AbstractIDHolder abstractIDHolder, Pair<DBDataMatchSubStage, DBDataMatchRank> dbDataMatchSubStageVSDBDataMatchRankMap, Span matchSpan, String query, Map<AbstractIDHolder, DBDataMatchDetails> idHolderVSMetaDataInfo) {
        if (abstractIDHolder != null && abstractIDHolder instanceof DBDataIDHolder) {
            DBDataIDHolder dbDataIDHolder = (DBDataIDHolder) abstractIDHolder;
            DBDataMatch dbDataMatch = new DBDataMatch(targetData, dbDataIDHolder.getIDHolder(), DBDataMatchStage.DATA_ACTUAL_PARTIAL, 1.0, matchSpan);
            updateMetaMatches(abstractIDHolder, dbDataMatchSubStageVSDBDataMatchRankMap, dbDataMatch, matchSpan, query, idHolderVSMetaDataInfo);
        }
    }

    /**
     * Keeps one DBDataMatchDetails per data holder, the one with the highest rank seen so far.
     * When a match is stored, its probability is set to its rank, so callers read the rank through
     * the match. A failure is logged and the map keeps whatever it held before.
     */
    private void updateMetaMatches(AbstractIDHolder abstractIDHolder, Pair<DBDataMatchSubStage, DBDataMatchRank> dataMatchStageRankMap, DBDataMatch dbDataMatch,
                                   Span matchSpan, String query, Map<AbstractIDHolder, DBDataMatchDetails> idHolderVSMetaDataInfo) {
        try {
            DBDataMatchDetails newMetaMatchDetails = getDataMatchSubStageVSDataModeRank(dataMatchStageRankMap, dbDataMatch, matchSpan, query);
            // For example, an existing rank of 3 is replaced by a new rank of 5, but a new rank of
            // 3 or 2 leaves the existing entry and its probability as they were.
            if (idHolderVSMetaDataInfo.containsKey(abstractIDHolder)) {
                DBDataMatchDetails existingMetaMatchDetails = idHolderVSMetaDataInfo.get(abstractIDHolder);
                DBDataRank newDBDataRank = newMetaMatchDetails.getDBDataRank();
                DBDataRank exisitingDBDataRank = existingMetaMatchDetails.getDBDataRank();
                if (newDBDataRank.getRank() > exisitingDBDataRank.getRank()) {
                    newMetaMatchDetails.getDBDataMatch().setProbability(newDBDataRank.getRank());
                    idHolderVSMetaDataInfo.put(abstractIDHolder, newMetaMatchDetails);
                }
            } else {
                // The first candidate for a holder is stored as it is, whatever its rank.
                newMetaMatchDetails.getDBDataMatch().setProbability(newMetaMatchDetails.getDBDataRank().getRank());
                idHolderVSMetaDataInfo.put(abstractIDHolder, newMetaMatchDetails);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while updating the rank", e);
        }
    }

    /**
     * Unpacks the pair: the first element becomes the sub-stage of the details, and the second
     * supplies both the stage and the numeric rank of the DBDataRank.
     */
    private DBDataMatchDetails getDataMatchSubStageVSDataModeRank(Pair<DBDataMatchSubStage, DBDataMatchRank> dataMatchStageDateModelRankPair, DBDataMatch dbDataMatch, Span span, String query) {
        DBDataMatchRank dataMatchRank = dataMatchStageDateModelRankPair.getSecond();
        DBDataRank dbDataRank = new DBDataRank(dataMatchRank.getDBDataMatchStage(), dataMatchRank.getRank());
        DBDataMatchDetails metaMatchDetails = new DBDataMatchDetails(dataMatchStageDateModelRankPair.getFirst(), dbDataMatch, dbDataRank, span, query);
        return metaMatchDetails;
    }

    /**
     * Builds the request attribute name under which tree search results for a token are read in
     * updateDataMatches; the same string is used for original and stemmed tokens, so results for
     * equal tokens are shared.
     */
    private String getMetaMatchKey(String preProcessedEntityToken) {
        return "trieDBDataMatcher " + preProcessedEntityToken;
    }

    /**
     * Looks up every phrase token in the tree and records, per data holder, the match details
     * found at each token position. Token i's original form and, when present, its stemmed form at
     * the same index are searched, and their leaves are put into separate ACTUAL and STEMMED
     * categories before TreeUtil turns them into MatchDetails. The loop index is passed on as the
     * token position, so positions follow the whitespace split.
     */
    private void updateDataMatches(String[] preProcessedEntityTokens, String[] stemmedEntityTokens, Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> dataIDHolderVSMatchDetailsMap,
                                   Set<IDHolder> allowedIDHolders, DBDataInterface dbDataImpl, TreeInterface tree, Boolean usePartialMatches, Map<AbstractIDHolder, Map<String, LinkedHashSet<Integer>>> idHolderVSTokenPositions, int editDistanceFuzzyMatch, Long dbID, HttpServletRequest request) {
        for (int i = 0; i < preProcessedEntityTokens.length; i++) {
            String preProcessedEntityToken = preProcessedEntityTokens[i];
            String stemmedEntityToken = null;
            // The stemmed array may be shorter than the token array; tokens past its end then have
            // no stemmed lookup.
            if (i < stemmedEntityTokens.length) {

                stemmedEntityToken = stemmedEntityTokens[i];
            }
            String preProcessedEntityTokeMetaMatchKey = getMetaMatchKey(preProcessedEntityToken);
            String stemmedEntityTokeMetaMatchKey = null;
            if (stemmedEntityToken != null) {
                stemmedEntityTokeMetaMatchKey = getMetaMatchKey(stemmedEntityToken);
            }
            Map<MatchType, Set<Leaf>> matchTypeVSDataInfoSetForOrgToken = null;
            Map<MatchType, Set<Leaf>> matchTypeVSDataInfoSetForStemmedToken = null;

            // Reuse tree matches already cached on the request, if any
            if (request != null) {
                try {
                    Object preProcessedTokenMetaMatches = request.getAttribute(preProcessedEntityTokeMetaMatchKey);
                    if (preProcessedTokenMetaMatches != null) {
                        // A cached value must be a Map, or the cast throws and is caught below, in
                        // which case the token is searched in the tree instead.
                        matchTypeVSDataInfoSetForOrgToken = (Map<MatchType, Set<Leaf>>) preProcessedTokenMetaMatches;
                    }
                    if (stemmedEntityTokeMetaMatchKey != null) {
                        Object stemmedTokenMetaMatches = request.getAttribute(stemmedEntityTokeMetaMatchKey);
                        if (stemmedTokenMetaMatches != null) {
                            matchTypeVSDataInfoSetForStemmedToken = (Map<MatchType, Set<Leaf>>) stemmedTokenMetaMatches;
                        }
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception occured while reading the meta matches from request object", e);
                }
            }

            // Only a token without a cached result is searched, so a cached entry fully replaces a
            // fresh search for that token.
            if (matchTypeVSDataInfoSetForOrgToken == null) {
                matchTypeVSDataInfoSetForOrgToken = tree.search(preProcessedEntityToken);
            }

            if (matchTypeVSDataInfoSetForStemmedToken == null && stemmedEntityToken != null) {
                matchTypeVSDataInfoSetForStemmedToken = tree.search(stemmedEntityToken);
                // The category conversion is applied only to a fresh stemmed search; a stemmed
                // result read from the request is used as it was stored.
                matchTypeVSDataInfoSetForStemmedToken = DBDataUtil.convertToStemmedMatchCategory(matchTypeVSDataInfoSetForStemmedToken);
            }

            Map<QueryCategory, Set<Leaf>> queryCategoryVSTrieLeafSet = new LinkedHashMap<QueryCategory, Set<Leaf>>();
            // Only the original token may add starts-with leaves (Boolean.TRUE); for the stemmed
            // token the flag is false, so it contributes exact leaves only.
            updateTrieLeaves(matchTypeVSDataInfoSetForOrgToken, queryCategoryVSTrieLeafSet, QueryCategory.ACTUAL, preProcessedEntityToken, dbDataImpl, usePartialMatches, Boolean.TRUE, editDistanceFuzzyMatch, dbID, request);
            if (stemmedEntityToken != null) {
                updateTrieLeaves(matchTypeVSDataInfoSetForStemmedToken, queryCategoryVSTrieLeafSet, QueryCategory.STEMMED, stemmedEntityToken, dbDataImpl, usePartialMatches, Boolean.FALSE, editDistanceFuzzyMatch, dbID, request);
            }

            // TreeUtil.getMatchDetails always needs a stemmed token, so one is derived from the
            // original token when the stemmed array had none at this index.
            if (stemmedEntityToken == null) {
                stemmedEntityToken = TreeUtil.getStemmedValue(preProcessedEntityToken);
            }

            Set<MatchDetails> matchDetails = TreeUtil.getMatchDetails(stemmedEntityToken, queryCategoryVSTrieLeafSet, idHolderVSTokenPositions);
            // The null argument and the position i go to DBDataUtil, which merges this token's
            // details into the per-holder map that span grouping reads later.
            DBDataUtil.updateDataOccurencesMap(matchDetails.toArray(new MatchDetails[matchDetails.size()]), null, dataIDHolderVSMatchDetailsMap, i);

        }
    }

    /**
     * Picks the leaves to keep for one token and stores them under the given query category,
     * replacing any set already there. The LinkedHashSet keeps the order exact, then starts-with,
     * then fuzzy.
     */
    private void updateTrieLeaves(Map<MatchType, Set<Leaf>> matchTypeVSTrieLeaves, Map<QueryCategory, Set<Leaf>> queryCategoryVSTrieLeavesMap, QueryCategory queryCategory, String token, DBDataInterface trieDataImpl, Boolean usePartialMatches, Boolean useStartsWith, int editDistanceFuzzyMatch, Long dbID, HttpServletRequest request) {
        Set<Leaf> trieLeafSet = new LinkedHashSet<Leaf>();
        // Exact leaves take priority. Starts-with and fuzzy partial leaves are added only when
        // there is no exact leaf and both flags are true; a starts-with leaf only for a token of
        // at least MIN_FUZZY_WORD_LENGTH letters, so "so", "we", "the" are not South, West, Thea,
        // and not for a month or season name, so "march" and "spring" are dates, not Marchmont
        // and Springfield, nor a report type, so "table" is not Tablet.
        if (matchTypeVSTrieLeaves.containsKey(MatchType.EXACT)) {
            trieLeafSet.addAll(matchTypeVSTrieLeaves.get(MatchType.EXACT));
        }
        if (usePartialMatches && trieLeafSet.isEmpty() && useStartsWith) {
            if (matchTypeVSTrieLeaves.containsKey(MatchType.STARTS_WITH) && token.length() >= FuzzyStringMatcherUtil.MIN_FUZZY_WORD_LENGTH && TranslatorsUtil.getNumericValueOfMonth(token) < 0 && !EnumUtils.isValidEnumIgnoreCase(Season.SeasonName.class, token) && !RAZConstantDictionaryUtil.isReportType(token)) {
                trieLeafSet.addAll(matchTypeVSTrieLeaves.get(MatchType.STARTS_WITH));
            }
            // Fuzzy leaves are not subject to the length, month, season or report-type checks;
            // each PARTIAL candidate stays only if TreeUtil finds it within editDistanceFuzzyMatch
            // of the token.
            if (matchTypeVSTrieLeaves.containsKey(MatchType.PARTIAL)) {
                Set<Leaf> probableTypoCandidates = matchTypeVSTrieLeaves.get(MatchType.PARTIAL);
                Set<Leaf> typoCandidates = TreeUtil.getFuzzyMatchedDBDataInfo(probableTypoCandidates, token, Boolean.FALSE, trieDataImpl, editDistanceFuzzyMatch, new DBDetails<Long>(dbID));
                if (typoCandidates.size() > 0) {
                    trieLeafSet.addAll(typoCandidates);
                }
            }
        }
        // The category is stored even when no leaf was kept, so later steps see an empty set
        // rather than a missing key.
        queryCategoryVSTrieLeavesMap.put(queryCategory, trieLeafSet);

    }

    /**
     * Runs getMatchedData2 and returns only its flat array, dropping the grouping by sub-stage.
     */
    public DBDataMatch[] getMatchedData(String entity, DBDataMatchFinderModel dbDataMatchFinderModel, DBDataInterface dbDataImpl, Boolean canBePreProcessed, Set<DBDataMatchStage> allowedDataMatchStages, Set<IDHolder> allowedIDHolders, DBDataInterface trieDataImpl, int editDistanceFuzzyMatch, Long dbID, HttpServletRequest request) throws InterruptedException, JSONException, Exception {
        return getMatchedData2(entity, dbDataMatchFinderModel, dbDataImpl, canBePreProcessed, allowedDataMatchStages, allowedIDHolders, editDistanceFuzzyMatch, dbID, request).getDataMatches();
    }

    /**
     * Finds matches for a phrase by its own route: exact leaves of both the original and the
     * stemmed token, else fuzzy-filtered starts-with and partial leaves of the original token,
     * then one leaf per holder per position and counting in getDataMatches. The stemmed array is
     * indexed directly, so it must have at least as many tokens as the whitespace split.
     */
    private DBDataMatch[] getMatchedData(String preProcessedEntity, DBDataMatchFinderModel dbDataMatchFinderModel, Set<DBDataMatchStage> allowedDataMatchStages, Set<IDHolder> allowedIDHolders, int userEntitiesCount, DBDataInterface dbDataImpl, int editDistanceForFuzzyMatch, Long dbID, HttpServletRequest request) throws InterruptedException, JSONException, Exception {
        long startTime = System.currentTimeMillis();
        Map<Integer, Leaf[]> indexWiseMetaInfoArr = new HashMap<Integer, Leaf[]>();
        TreeInterface tree = dbDataMatchFinderModel.getTree();
        if (tree != null) {
            String[] preProcessedEntityTokens = MatchFinderUtil.splitByWhiteSpace(preProcessedEntity);
            String[] stemmedEntityTokens = MatchFinderUtil.getStemmedTokens(preProcessedEntity);
            for (int i = 0; i < preProcessedEntityTokens.length; i++) {
                String preProcessedEntityToken = preProcessedEntityTokens[i];
                String stemmedEntityToken = stemmedEntityTokens[i];
                Set<Leaf> metaInfoSet = new LinkedHashSet<Leaf>();

                Map<MatchType, Set<Leaf>> matchTypeVSMetaInfoSetForOrgToken = tree.search(preProcessedEntityToken);
                Map<MatchType, Set<Leaf>> matchTypeVSMetaInfoSetForStemmedToken = tree.search(stemmedEntityToken);

                if (matchTypeVSMetaInfoSetForOrgToken.containsKey(MatchType.EXACT)) {
                    metaInfoSet.addAll(matchTypeVSMetaInfoSetForOrgToken.get(MatchType.EXACT));
                }
                if (matchTypeVSMetaInfoSetForStemmedToken.containsKey(MatchType.EXACT)) {
                    metaInfoSet.addAll(matchTypeVSMetaInfoSetForStemmedToken.get(MatchType.EXACT));
                }

                // The fallback runs only when neither form of the token had an exact leaf, and
                // here starts-with leaves also go through the edit-distance filter.
                if (metaInfoSet.isEmpty()) {
                    if (matchTypeVSMetaInfoSetForOrgToken.containsKey(MatchType.STARTS_WITH)) {
                        Set<Leaf> probableTypoCandidates = matchTypeVSMetaInfoSetForOrgToken.get(MatchType.STARTS_WITH);
                        Set<Leaf> typoCandidates = TreeUtil.getFuzzyMatchedDBDataInfo(probableTypoCandidates, preProcessedEntityToken, Boolean.FALSE, dbDataImpl, editDistanceForFuzzyMatch, new DBDetails<Long>(dbID));
                        if (typoCandidates.size() > 0) {
                            metaInfoSet.addAll(typoCandidates);
                        }
                    }

                    if (matchTypeVSMetaInfoSetForOrgToken.containsKey(MatchType.PARTIAL)) {
                        Set<Leaf> probableTypoCandidates = matchTypeVSMetaInfoSetForOrgToken.get(MatchType.PARTIAL);
                        Set<Leaf> typoCandidates = TreeUtil.getFuzzyMatchedDBDataInfo(probableTypoCandidates, preProcessedEntityToken, Boolean.FALSE, dbDataImpl, editDistanceForFuzzyMatch, new DBDetails<Long>(dbID));
                        if (typoCandidates.size() > 0) {
                            metaInfoSet.addAll(typoCandidates);
                        }
                    }

                }
                // Deduplicating per position makes each holder count at most once per token, which
                // getDataMatches relies on when comparing hit counts with token counts.
                Leaf[] deDuplicatedMetaInfoArr = getDeDuplicatedMetaInfoArr(metaInfoSet, allowedIDHolders);
                indexWiseMetaInfoArr.put(i, deDuplicatedMetaInfoArr);
            }
        }
        DBDataMatch[] dataMatches = getDataMatches(indexWiseMetaInfoArr, allowedDataMatchStages, userEntitiesCount, dbDataImpl, dbID, request);
        return dataMatches;
    }

    /**
     * Turns per-position leaves into matches by counting, for each data holder, the positions it
     * was hit at and comparing that with the stored value's token count and the user's token
     * count. A null allowedDataMatchStages allows both stages. Each match carries the column-level
     * IDHolder and a null span.
     */
    private DBDataMatch[] getDataMatches(Map<Integer, Leaf[]> indexWiseMetaInfoArr, Set<DBDataMatchStage> allowedDataMatchStages, int userEntitiesCount, DBDataInterface dbDataImpl, Long dbID, HttpServletRequest request) throws Exception {
        Map<AbstractIDHolder, Byte> idHolderDataIndexVSDataTokensCount = new HashMap<AbstractIDHolder, Byte>();
        Map<AbstractIDHolder, Integer> idHolderDataIndexVSOccurences = new HashMap<AbstractIDHolder, Integer>();
        Iterator iterator = indexWiseMetaInfoArr.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Leaf[]> entry = (Map.Entry) iterator.next();
            Leaf[] metaInfoArr = entry.getValue();
            for (Leaf metaInfo : metaInfoArr) {
                // Every leaf must be a DBDataLeaf, because the stored value's token count is read
                // from it.
                DBDataLeaf trieDBDataLeaf = (DBDataLeaf) metaInfo;
                AbstractIDHolder abstractIDHolder = metaInfo.getID();
                DBDataIDHolder tempIDHolder = null;

                if (abstractIDHolder != null && abstractIDHolder instanceof DBDataIDHolder) {
                    tempIDHolder = (DBDataIDHolder) abstractIDHolder;
                }

                // The token count is narrowed to a byte, so counts above 127 do not survive
                // unchanged; the last leaf seen for a holder sets its value.
                Byte dataTokensCount = (byte) trieDBDataLeaf.getActualTokensCount();
                idHolderDataIndexVSDataTokensCount.put(tempIDHolder, dataTokensCount);
                // Counts the positions the holder was hit at, starting at 1 on its first hit.
                if (idHolderDataIndexVSOccurences.containsKey(tempIDHolder)) {
                    Integer existingCount = idHolderDataIndexVSOccurences.get(tempIDHolder);
                    idHolderDataIndexVSOccurences.put(tempIDHolder, existingCount + 1);
                } else {
                    idHolderDataIndexVSOccurences.put(tempIDHolder, 1);
                }
            }
        }

        List<DBDataMatch> dataMatchList = new ArrayList<DBDataMatch>();
        Iterator dataIterator = idHolderDataIndexVSOccurences.entrySet().iterator();
        while (dataIterator.hasNext()) {
            Map.Entry<AbstractIDHolder, Integer> entry = (Map.Entry) dataIterator.next();
            AbstractIDHolder abstractIDHolder = entry.getKey();
            // Keys reach this point only as DBDataIDHolder instances or null, and the cast needs
            // AbstractDBDataIDHolder to read the column and data index.
            AbstractDBDataIDHolder abstractDBDataIDHolder = (AbstractDBDataIDHolder) abstractIDHolder;
            Integer occurencesCount = entry.getValue();
            int targetDataIndex = abstractDBDataIDHolder.getDataIndex();
            // The match is tied to the column, built from cluster, table and column, so the data
            // index is not part of the returned IDHolder.
            IDHolder idHolder = new IDHolder(abstractDBDataIDHolder.getClusterID(), abstractDBDataIDHolder.getTableID(), abstractDBDataIDHolder.getColumnID());
            if (idHolderDataIndexVSDataTokensCount.containsKey(abstractIDHolder)) {
                String[] distinctData = dbDataImpl.getDistinctData(dbID, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID(), request);
                if (distinctData != null && targetDataIndex < distinctData.length) {
                    String targetData = distinctData[targetDataIndex];
                    int actualTokensCount = idHolderDataIndexVSDataTokensCount.get(abstractIDHolder).byteValue();
                    // Direct when hits, value tokens and user tokens all agree: "new york" against
                    // the value "new york" gives 2, 2 and 2 with probability 1.0. If
                    // DATA_ACTUAL_DIRECT is not allowed, such a match is dropped rather than
                    // reported as partial.
                    if ((occurencesCount == actualTokensCount) && (actualTokensCount == userEntitiesCount)) {
                        if (allowedDataMatchStages == null || allowedDataMatchStages.contains(DBDataMatchStage.DATA_ACTUAL_DIRECT)) {
                            DBDataMatch dataMatch = new DBDataMatch(targetData, idHolder, DBDataMatchStage.DATA_ACTUAL_DIRECT, 1.0, null);
                            dataMatchList.add(dataMatch);
                        }
                    } else if ((allowedDataMatchStages == null || allowedDataMatchStages.contains(DBDataMatchStage.DATA_ACTUAL_PARTIAL)) &&
                            (allowedDataMatchStages == null || allowedDataMatchStages.contains(DBDataMatchStage.DATA_ACTUAL_PARTIAL))) {
                        // For "new york" against "new york city" the call is
                        // getPartiallyMatchedRank(3, 2, 2): three value tokens, two hits, two user
                        // tokens.
                        Double probability = TreeUtil.getPartiallyMatchedRank(actualTokensCount, occurencesCount, userEntitiesCount);
                        DBDataMatch dataMatch = new DBDataMatch(targetData, idHolder, DBDataMatchStage.DATA_ACTUAL_PARTIAL, probability, null);
                        dataMatchList.add(dataMatch);
                    }

                }
            }
        }
        return dataMatchList.toArray(new DBDataMatch[dataMatchList.size()]);
    }

    /**
     * Keeps the first leaf for each data holder, in set order, so a leaf added earlier wins over a
     * later one for the same holder. A null allowedIDHolders admits every column; an empty one
     * admits none, unlike the filter in getRestrictedDBDataMatches.
     */
    private Leaf[] getDeDuplicatedMetaInfoArr(Set<Leaf> metaInfoSet, Set<IDHolder> allowedIDHolders) {
        List<Leaf> deDuplicatedMetaInfoList = new ArrayList<Leaf>();
        Set<AbstractIDHolder> visitedIDHolderSet = new HashSet<AbstractIDHolder>();
        for (Leaf metaInfo : metaInfoSet) {
            AbstractIDHolder abstractIDHolder = metaInfo.getID();
            DBDataIDHolder dbDataIDHolder = (DBDataIDHolder) abstractIDHolder;
            IDHolder idHolder = dbDataIDHolder.getIDHolder();
            // Duplicates are judged by DBDataIDHolder equality, so two leaves for different values
            // in the same column are both kept if their holders differ.
            if ((allowedIDHolders == null || allowedIDHolders.contains(idHolder)) && !visitedIDHolderSet.contains(dbDataIDHolder)) {
                deDuplicatedMetaInfoList.add(metaInfo);
                visitedIDHolderSet.add(dbDataIDHolder);
            }
        }
        return deDuplicatedMetaInfoList.toArray(new Leaf[deDuplicatedMetaInfoList.size()]);
    }

    /**
     * Maps each matching display string to the columns it came from. Only the first entry of
     * idHolderVSDataIndexVSCount is read, so all results belong to that one column; its data
     * indexes hit once per query token are resolved and checked against the query.
     */
    private Map<String, Set<IDHolder>> getTargetDataVSIDHolders(Map<IDHolder, Map<Integer, Integer>> idHolderVSDataIndexVSCount, String lowerCasedQuery, int queryTokensCount, DBDataInterface dbDataImpl, Long dbID, HttpServletRequest request) throws Exception {
        Map<String, Set<IDHolder>> dataVSIDHolders = new LinkedHashMap<String, Set<IDHolder>>();
        Iterator iterator = idHolderVSDataIndexVSCount.entrySet().iterator();

        Map.Entry<IDHolder, Map<Integer, Integer>> entry = (Map.Entry) iterator.next();
        IDHolder idHolder = entry.getKey();
        Map<Integer, Integer> dataIndexVSCount = entry.getValue();
        Integer targetDataIndex, count;

        Iterator dataIndexIterator = dataIndexVSCount.entrySet().iterator();
        while (dataIndexIterator.hasNext()) {
            Map.Entry<Integer, Integer> dataIndexEntry = (Map.Entry) dataIndexIterator.next();
            targetDataIndex = dataIndexEntry.getKey();
            count = dataIndexEntry.getValue();

            // A data index qualifies only when its hit count equals the query's token count, so a
            // value missing any query token is left out.
            if (queryTokensCount == count) {
                updateDataVSIDHolders(dataVSIDHolders, idHolder, targetDataIndex, lowerCasedQuery, dbDataImpl, dbID, request);
            }
        }
        return dataVSIDHolders;
    }

    /**
     * Reads the stored value at the data index and passes its stemmed form and the preprocessed
     * form of that stem to updateDataInfoList; an index outside the fetched array adds nothing.
     */
    private void updateDataVSIDHolders(Map<String, Set<IDHolder>> dataVSIDHolders, IDHolder idHolder, int targetDataIndex, String lowerCasedQuery, DBDataInterface dbDataImpl, Long dbID, HttpServletRequest request) throws Exception {
        String[] distinctData = dbDataImpl.getDistinctData(dbID, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID(), request);
        if (distinctData != null && targetDataIndex < distinctData.length) {
            String targetData = distinctData[targetDataIndex];
            String lowerCasedData = MatchFinderUtil.getStemmedValue(targetData);
            String preProcessedData = TreeUtil.preProcessValue(lowerCasedData);

            updateDataInfoList(lowerCasedQuery, lowerCasedData, preProcessedData, targetData, idHolder, dataVSIDHolders);
        }
    }

    /**
     * Records one display string for a value that begins with the query. The stemmed form is tried
     * first and yields the original stored value as the display string; otherwise the preprocessed
     * form is tried and is itself used as the display string. Columns sharing a display string are
     * collected in one set.
     */
    private void updateDataInfoList(String lowerCasedQuery, String lowerCasedData, String preProcessedData, String orgData, IDHolder idHolder, Map<String, Set<IDHolder>> dataVSIDHolders) {
        String displayColName = null;

        if (lowerCasedData.startsWith(lowerCasedQuery)) {
            displayColName = orgData;
        } else if (preProcessedData.startsWith(lowerCasedQuery)) {
            displayColName = preProcessedData;
        }
        if (displayColName != null) {
            if (dataVSIDHolders.containsKey(displayColName)) {
                dataVSIDHolders.get(displayColName).add(idHolder);
            } else {
                Set<IDHolder> idHolderSet = new HashSet<IDHolder>();
                idHolderSet.add(idHolder);
                dataVSIDHolders.put(displayColName, idHolderSet);
            }
        }
    }

    /**
     * Counts hits per data holder from one position's leaves, starting at 1 on a holder's first
     * hit. A null allowedIDHolders admits every column, and an empty one admits none.
     */
    private void updateIDHolderVSData(Set<Leaf> metaInfoSet, Map<DBDataIDHolder, Integer> idHolderVSDataPosCount, Set<IDHolder> allowedIDHolders) {
        for (Leaf metaInfo : metaInfoSet) {
            AbstractIDHolder abstractIDHolder = metaInfo.getID();
            DBDataIDHolder dbDataIDHolder = (DBDataIDHolder) abstractIDHolder;
            IDHolder idHolder = dbDataIDHolder.getIDHolder();
            if (allowedIDHolders == null || allowedIDHolders.contains(idHolder)) {
                long targetDataIndex = dbDataIDHolder.getDataIndex();
                // A data index of -1 marks a leaf with no stored value to point at, so it adds no
                // count.
                if (targetDataIndex != -1) {
                    if (idHolderVSDataPosCount.containsKey(dbDataIDHolder)) {
                        int existingCount = idHolderVSDataPosCount.get(dbDataIDHolder);
                        idHolderVSDataPosCount.put(dbDataIDHolder, existingCount + 1);
                    } else {
                        idHolderVSDataPosCount.put(dbDataIDHolder, 1);
                    }
                }
            }
        }
    }

    /**
     * Turns hit counts into completions per column. A value is kept only if its holder was hit
     * once per query token, it differs from the trimmed query, and it or its preprocessed form
     * begins with the query. The returned string is the stored value when the stored value itself
     * matches, otherwise its preprocessed form.
     */
    private Map<IDHolder, Set<String>> getDataVSMetaDataInfo(Map<DBDataIDHolder, Integer> dbDataIDHolderVSCount, int queryTokensCount, String lowerCasedUserQueryData, String preProcessedData, DBDataInterface dbDataImpl, Long dbID, HttpServletRequest request) throws Exception {
        String trimmedLowerCasedData = lowerCasedUserQueryData.trim();
        Map<IDHolder, Set<String>> idHolderVSTargetData = new LinkedHashMap<IDHolder, Set<String>>();
        Iterator iterator = dbDataIDHolderVSCount.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<DBDataIDHolder, Integer> entry = (Map.Entry) iterator.next();
            DBDataIDHolder dbDataIDHolder = entry.getKey();
            IDHolder idHolder = dbDataIDHolder.getIDHolder();
            Integer occurenceCount = entry.getValue();
            Integer dataIndex = dbDataIDHolder.getDataIndex();
            // Integer is compared with int, so the count is unboxed and compared by value.
            if (occurenceCount == queryTokensCount) {
                String[] distinctData = dbDataImpl.getDistinctData(dbID, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID(), request);
                if (distinctData != null && dataIndex < distinctData.length) {
                    String targetData = distinctData[dataIndex];
                    String lowerCasedTargetData = MatchFinderUtil.getLowerCasedValue(targetData);

                    // A stored value equal to the query is already complete, so it is not offered
                    // as a completion; the test uses the trimmed query while the prefix tests
                    // below use it untrimmed.
                    if (!trimmedLowerCasedData.equals(lowerCasedTargetData)) {
                        // The prefix test uses the lowercased value, but the original stored value
                        // is what is recorded, so the user sees the value as it is stored.
                        if (lowerCasedTargetData.startsWith(lowerCasedUserQueryData)) {
                            updateTargetDataMap(targetData, idHolder, idHolderVSTargetData);
                        } else {
                            // When the lowercased value does not begin with the query, its
                            // preprocessed form is tried, and that form is recorded only if it is
                            // not just the query itself.
                            String preProcessedTargetData = TreeUtil.preProcessValue(lowerCasedTargetData);
                            if (!preProcessedTargetData.equals(lowerCasedUserQueryData) && preProcessedTargetData.startsWith(lowerCasedUserQueryData)) {
                                updateTargetDataMap(preProcessedTargetData, idHolder, idHolderVSTargetData);
                            }
                        }
                    }
                }
            }
        }
        return idHolderVSTargetData;
    }

    /**
     * The LinkedHashSet keeps completions in the order they were found and drops a repeated string
     * within the same column.
     */
    private void updateTargetDataMap(String data, IDHolder idHolder, Map<IDHolder, Set<String>> idHolderVSTargetData) {
        if (idHolderVSTargetData.containsKey(idHolder)) {
            idHolderVSTargetData.get(idHolder).add(data);
        } else {
            Set<String> tempDataList = new LinkedHashSet<String>();
            tempDataList.add(data);
            idHolderVSTargetData.put(idHolder, tempDataList);
        }
    }
}
