/*
 * Turns user query tokens into scored spans that point at entries of a data trie. The constructor
 * runs the public updateDictSpans, which looks up per-token matches, splits them into probable
 * phrases, and for each phrase collects MatchDetails per entry id, sorts entries into fully and
 * partially matched sets keyed by Span, and then scores them. Every accepted span is added, with
 * its match stage and entry id, to the one DataDictSpan that getDictSpans returns.
 */
package com.zoho.nlp.matchfinder.data;

import com.zoho.nlp.matchfinder.AbstractMisc;
import com.zoho.nlp.matchfinder.AbstractTreeDictionary;
import com.zoho.nlp.matchfinder.DataDictSpanCategory;
import com.zoho.nlp.matchfinder.DataMatchStage;
import com.zoho.nlp.matchfinder.DictInfo;
import com.zoho.nlp.matchfinder.DictInterface;
import com.zoho.nlp.matchfinder.MatchCategory;
import com.zoho.nlp.matchfinder.MatchDetails;
import com.zoho.nlp.matchfinder.MatchFinderType;
import com.zoho.nlp.matchfinder.QueryCategory;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;
import com.zoho.nlp.treedatastructure.TreeInterface;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public class DataDictionary extends AbstractTreeDictionary {

    private static final Logger LOGGER = Logger.getLogger(DataDictionary.class.getName());
    private DataDictSpan dictSpan;
    private DictInterface trieDataImpl;
    private HttpServletRequest request;

    /**
     * If building the spans throws, the error is logged and the object is still created, holding
     * whatever spans were added before the failure.
     */
    public DataDictionary(String[] tokens, DataMatchFinderModel dataMatchFinderModel, TreeDataInterface trieDataImpl, Boolean doStemSearch, int maxEdits) throws Exception {
        this.request = request;
        this.trieDataImpl = trieDataImpl;
        dictSpan = new DataDictSpan();
        try {
            updateDictSpans(tokens, dataMatchFinderModel.getTree(),dataMatchFinderModel.getModelKey(), doStemSearch, maxEdits);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting spans using column dictionary", e);
        }
    }

    public DataDictSpan getDictSpans() {
        return dictSpan;
    }

    public void updateDictSpans(String[] tokens, TreeInterface dataTrie,String modelKey, Boolean doStemSearch, int maxEdits) throws Exception {
        // Matches for each token index, grouped by query category, found by the superclass lookup
        // in DATA mode with the given stemming and edit limit.
        Map<Integer, Map<QueryCategory, Set<Leaf>>> tokenWiseMatches = getIndexWiseMatches(tokens, dataTrie, modelKey,MatchFinderType.DATA, trieDataImpl, doStemSearch, maxEdits, null);
        Integer[][] indeces = getProbablePhraseIndeces(tokenWiseMatches);

        // Each row of indeces is one probable phrase; its length is the phrase token count and its
        // smallest index its start, and rows for which getMinIndex returns null are skipped.
        for (int i = 0; i < indeces.length; i++) {
            int phraseTokensCount = indeces[i].length;
            Integer phraseStartIndexCount = getMinIndex(indeces[i]);
            if (phraseStartIndexCount != null) {
                updateDictSpans(indeces[i], tokenWiseMatches, phraseTokensCount, phraseStartIndexCount,tokens);
            }
        }

    }

    public void updateDictSpans(Integer[] probablePhraseIndeces, Map<Integer, Map<QueryCategory, Set<Leaf>>> indexWiseMatchInfo, int phraseTokensCount, int phraseStartIndex,String[] tokens) throws IOException, Exception {

        Map<AbstractIDHolder, Map<String, LinkedHashSet<Integer>>> idHolderVSTokenPositions = new HashMap<>();
        Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> idHolderMatchInfo = new HashMap<>();

        Set<MatchDetails> matchDetails;

        for (int i = 0; i < probablePhraseIndeces.length; i++) {
            // The token index is narrowed to short for the position handed to
            // updateDataOccurencesMap, which holds for indices up to 32767.
            short wordPos = probablePhraseIndeces[i].shortValue();
            Integer index = probablePhraseIndeces[i];
            Map<QueryCategory, Set<Leaf>> queryCategoryVSLeaves = indexWiseMatchInfo.get(index);

            // The token is lower-cased and passed through TreeUtil.getStemmedValue, and that
            // value, not the raw token, is matched against the leaves.
            String lowerCasedToken = tokens[index].toLowerCase();
            String stemmedEntityToken = TreeUtil.getStemmedValue(lowerCasedToken);


            // Receives idHolderVSTokenPositions, the map shared across the whole phrase and later
            // passed to updateProbableDictEntries.
            matchDetails = TreeUtil.getMatchDetails(stemmedEntityToken, queryCategoryVSLeaves, idHolderVSTokenPositions);

            // Merges this token's matches into idHolderMatchInfo, keyed by entry id and match
            // category, together with the token's position.
            TreeDataUtil.updateDataOccurencesMap(matchDetails.toArray(new MatchDetails[matchDetails.size()]), idHolderMatchInfo, wordPos);
        }

        Map<Span, Set<DictInfo>> exactlyMatchedData = new HashMap<>();
        Map<Span, Set<DictInfo>> partiallyMatchedData = new HashMap<>();

        AbstractMisc dataMiscImpl = new DataMiscImpl();
        // collecting exactly and partially matched data entries
        TreeUtil.updateProbableDictEntries(idHolderMatchInfo, exactlyMatchedData,partiallyMatchedData, trieDataImpl, phraseTokensCount, dataMiscImpl, idHolderVSTokenPositions, null,null);
   
        // Runs after the loop so that both maps reflect every token of the phrase.
        updateDictSpans(exactlyMatchedData, partiallyMatchedData, phraseTokensCount, phraseStartIndex);
    }

    private void updateDictSpans(Map<Span, Set<DictInfo>> exactlyMatchedData, Map<Span, Set<DictInfo>> partiallyMatchedData, int phraseTokensCount, int phraseStartIndex) throws Exception {

        // iterating exactly matched data
        Iterator allTokensMatchedIterator = exactlyMatchedData.entrySet().iterator();
        Map.Entry<Span, Set<DictInfo>> entry;
        while (allTokensMatchedIterator.hasNext()) {
            entry = (Map.Entry<Span, Set<DictInfo>>) allTokensMatchedIterator.next();
            Span span = entry.getKey();
            Set<DictInfo> dictMetaSet = entry.getValue();

            // Only entries whose occurrence count equals the size of their user position list are
            // scored as full matches; others in this set add no span.
            for (DictInfo dictMeta : dictMetaSet) {
                int enteredTokensMatchCount = dictMeta.getMatchDetails().getOccurenceCount();
                int subPhraseTokensCount = dictMeta.getMatchDetails().getUserTokenPosList().size();
                if (enteredTokensMatchCount == subPhraseTokensCount) {
                    updateAllTokensMatchedDictSpans(dictMeta, span, dictMeta.getIDHolder());
                }
            }
        }
        // iterating partially matched data
        Iterator partialColIterator = partiallyMatchedData.entrySet().iterator();
        while (partialColIterator.hasNext()) {
            entry = (Map.Entry<Span, Set<DictInfo>>) partialColIterator.next();
            Span span = entry.getKey();
            Set<DictInfo> dictMetaSet = entry.getValue();

            // Every partially matched entry is passed on; the adjacency check inside decides
            // whether it yields a span.
            for (DictInfo dictMeta : dictMetaSet) {
                updatePartialTokensMatchedDictSpans(dictMeta, span);
            }
        }
    }

    private void updateAllTokensMatchedDictSpans(DictInfo dictInfo, Span span, AbstractIDHolder dataIDHolder) throws Exception {

        // The check receives a copy of the user positions, so whatever it does with its list
        // leaves the MatchDetails untouched.
        ArrayList<Integer> userTokenPostList = (ArrayList<Integer>) dictInfo.getMatchDetails().getUserTokenPosList().clone();
        if (allTokensPresentAdjacentToEach(userTokenPostList)) {

            MatchDetails matchDetails = dictInfo.getMatchDetails();

            byte matchCategoryByteValue = matchDetails.getMatchCategory();
            DataMatchCategory dataMatchCategory = DataMatchUtil.getDataMatchCategory(matchCategoryByteValue);

            switch (dataMatchCategory) {
                case DATA:
                case DATA_STEMMED:
                case DATA_SYNONYM:
                case DATA_SYNONYM_STEMMED: {
                    // Direct, stemmed and synonym matches score 1.0, lowered to 0.95 when
                    // TreeUtil.isOrdered rejects the entry-side positions.
                    Double probability = 1.0;
                    Boolean isOrdered = TreeUtil.isOrdered(dictInfo.getMatchDetails().getOrgMetaTokenPosList());
                    if (!isOrdered) {
                        probability = 0.95;
                    }
                    // Span carries its probability, so a new Span with the same start, end and
                    // type replaces the local one before it is stored.
                    span = new Span(span.getStart(), span.getEnd(), span.getType(), probability.doubleValue());
                    DataDictSpanCategory dictSpanCategory = new DataDictSpanCategory(DataMatchStage.DATA_ACTUAL_DIRECT, span);
                    dictSpanCategory.addID(dataIDHolder);
                    dictSpan.addDictSpanCategory(span, dictSpanCategory);
                    break;
                }
                // Fuzzy matches get a fixed 0.6 and the DATA_FUZZY stage; categories outside these
                // six add no span.
                case DATA_FUZZY:
                case DATA_SYNONYM_FUZZY: {
                    Double fuzzyProbability = 0.6;
                    span = new Span(span.getStart(), span.getEnd(), span.getType(), fuzzyProbability);
                    DataDictSpanCategory fuzzyDictSpanCategory = new DataDictSpanCategory(DataMatchStage.DATA_FUZZY, span);
                    fuzzyDictSpanCategory.addID(dataIDHolder);
                    dictSpan.addDictSpanCategory(span, fuzzyDictSpanCategory);
                    break;
                }
                default:
                    break;
            }
        }

    }

    private void updatePartialTokensMatchedDictSpans(DictInfo dictInfo, Span span) throws Exception {

        ArrayList<Integer> userTokenPostList = (ArrayList<Integer>) dictInfo.getMatchDetails().getUserTokenPosList().clone();
        if (allTokensPresentAdjacentToEach(userTokenPostList)) {
            MatchDetails matchInfo = dictInfo.getMatchDetails();
            dictInfo.getIDHolder();
            int userTokensLength = matchInfo.getUserTokenPosList().size();
            int metaTokensLength = matchInfo.getActualTokensCount();
            Double probability = 1.0;
            // Probability is the smaller token count over the larger: 2 user tokens matching a
            // 3-token entry gives 2/3 ≈ 0.667, 4 against 3 gives 0.75, and equal counts give 1.0.
            if (userTokensLength < metaTokensLength) {
                probability = (double) userTokensLength / metaTokensLength;
            } else {
                probability = (double) metaTokensLength / userTokensLength;
            }
            span = new Span(span.getStart(), span.getEnd(), span.getType(), probability);
            DataDictSpanCategory dictSpanCategory = new DataDictSpanCategory(DataMatchStage.DATA_ACTUAL_PARTIAL, span);
            dictSpanCategory.addID(dictInfo.getIDHolder());
            dictSpan.addDictSpanCategory(span, dictSpanCategory);
        }
    }

}
