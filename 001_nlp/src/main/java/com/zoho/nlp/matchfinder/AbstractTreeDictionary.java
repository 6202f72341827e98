/*
 * Indexes query tokens against a search tree and turns the hits into per-position match sets and
 * phrase groupings. For each token, getIndexWiseMatches runs an actual pass and, when stemming is
 * on, a stemmed pass. Each pass searches the tree, or reuses a result cached on the request. Exact
 * leaves are taken as they are; when a pass finds none, starts-with and partial leaves go through
 * the fuzzy matcher chosen by requestKey. The resulting map, keyed by ascending token index, feeds
 * getProbablePhraseIndeces, which splits the matched indices into runs of consecutive positions.
 */
package com.zoho.nlp.matchfinder;

import com.zoho.nlp.matchfinder.data.DataDictionary;
import com.zoho.nlp.matchfinder.dbdata.DBDataDictionary;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaDictionary;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;
import com.zoho.nlp.treedatastructure.TreeInterface;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class AbstractTreeDictionary {

  private static final Logger LOGGER = Logger.getLogger(AbstractTreeDictionary.class.getName());

  /**
   * Returns token index mapped to category mapped to leaves, with keys in ascending order. Indices
   * where neither pass found a leaf get no entry, so keys can skip. A null tree gives an empty
   * map.
   */
  protected Map<Integer, Map<QueryCategory, Set<Leaf>>> getIndexWiseMatches(String[] tokens, TreeInterface tree, String requestKey, DictInterface trieDictImpl, Boolean doStemmedSearch, int maxEdits, Long dbID, HttpServletRequest request) throws Exception {
    Map<Integer, Map<QueryCategory, Set<Leaf>>> indexWiseMatchInfo = new LinkedHashMap<>();

    if (tree != null) {
      for (int i = 0; i < tokens.length; i++) {
        Map<QueryCategory, Set<Leaf>> queryCategoryVSLeaves = new LinkedHashMap<>();
        // The token is used exactly as given; no case folding happens here.
        String lowerCasedToken = tokens[i];
        String[] multiTokens = new String[]{};
        // With stemming on, pass 0 searches the token under ACTUAL and pass 1 searches its stem
        // under STEMMED; otherwise only pass 0 runs.
        if (doStemmedSearch) {
          String stemmedToken = TreeUtil.getStemmedValue(lowerCasedToken);
          multiTokens = new String[]{lowerCasedToken, stemmedToken};
        } else {
          multiTokens = new String[]{lowerCasedToken};
        }
        QueryCategory tempQueryCategory = QueryCategory.ACTUAL;
        // Declared outside the pass loop and renewed for the stemmed pass, so each category keeps
        // its own leaves.
        Set<Leaf> tempLeafSet = new LinkedHashSet<>();
        Set<Leaf> typoCandidates;

        for (int j = 0; j < multiTokens.length; j++) {
          String token = multiTokens[j];
          if (j == 1) {
            tempQueryCategory = QueryCategory.STEMMED;
            tempLeafSet = new LinkedHashSet<>();
          }
          Map<MatchType, Set<Leaf>> matchTypeVSMetaInfoSet = null;

          // Tree results are cached on the request under requestKey + "_" + token, so a token
          // searched again in the same request, or a stem equal to an earlier token, reuses the
          // stored map. If reading the cache throws, the error is logged and the tree is searched
          // afresh.
          try {
            if (request != null) {
              Object tempMatchTypeVSMetaInfoSet = request.getAttribute(requestKey + "_" + token);
              if (tempMatchTypeVSMetaInfoSet != null) {
                matchTypeVSMetaInfoSet = (Map<MatchType, Set<Leaf>>) tempMatchTypeVSMetaInfoSet;
              }
            }
          } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured for getIndexWiseMatches", e);
          }

          if (matchTypeVSMetaInfoSet == null) {
            matchTypeVSMetaInfoSet = tree.search(token);

            if (request != null) {
              request.setAttribute(requestKey + "_" + token, matchTypeVSMetaInfoSet);
            }
          }

          // exact match
          if (matchTypeVSMetaInfoSet.containsKey(MatchType.EXACT)) {
            tempLeafSet.addAll(matchTypeVSMetaInfoSet.get(MatchType.EXACT));
          }

          // The fallback runs only when this pass found no exact leaves. Starts-with and partial
          // leaves are never used directly; they only supply candidates for the fuzzy filter,
          // which uses maxEdits.
          if (tempLeafSet != null && tempLeafSet.isEmpty()) {
            Set<Leaf> probableTypoCandidates = new LinkedHashSet<>();
            // starts with match
            if (matchTypeVSMetaInfoSet.containsKey(MatchType.STARTS_WITH)) {
              probableTypoCandidates.addAll(matchTypeVSMetaInfoSet.get(MatchType.STARTS_WITH));
            }
            // partial match
            if (matchTypeVSMetaInfoSet.containsKey(MatchType.PARTIAL)) {
              probableTypoCandidates.addAll(matchTypeVSMetaInfoSet.get(MatchType.PARTIAL));
            }

            // fuzzy match
            if (probableTypoCandidates.size() > 0) {
              typoCandidates = new LinkedHashSet<>();
              // The fuzzy filter is chosen by comparing requestKey with the three dictionaries'
              // keys. Any other key leaves typoCandidates empty, so only exact matches count.
              if (DBMetaDictionary.getRequestKey().equals(requestKey)) {
                typoCandidates = TreeUtil.getFuzzyMatchedDBMetaInfo(probableTypoCandidates, token, Boolean.FALSE, trieDictImpl, maxEdits, dbID, request);
              } else if (DBDataDictionary.getRequestKey().equals(requestKey)) {
                typoCandidates = TreeUtil.getFuzzyMatchedDBDataInfo(probableTypoCandidates, token, Boolean.FALSE, trieDictImpl, maxEdits, dbID, request);
              } else if (DataDictionary.getRequestKey().equals(requestKey)) {
                typoCandidates = TreeUtil.getFuzzyMatchedDataInfo(probableTypoCandidates, token, Boolean.FALSE, trieDictImpl, maxEdits, dbID, request);
              }
              if (typoCandidates.size() > 0) {
                tempLeafSet.addAll(typoCandidates);
              }
            }
          }

          if (tempLeafSet != null && tempLeafSet.size() > 0) {
            // In the stemmed pass, leaves whose category has no stemmed counterpart are dropped.
            // If every leaf is dropped, an empty set is still stored under STEMMED.
            if (j == 1) { // stemmed
              tempLeafSet = getStemmedMatchCategory(tempLeafSet, trieDictImpl);
            }
            queryCategoryVSLeaves.put(tempQueryCategory, tempLeafSet);
          }
        }
        if (queryCategoryVSLeaves != null && queryCategoryVSLeaves.size() > 0) {
          indexWiseMatchInfo.put(i, queryCategoryVSLeaves);
        }
      }
    }
    return indexWiseMatchInfo;
  }

  /**
   * Keeps a leaf only when trieDictImpl maps its match category to a non-negative stemmed
   * category. The leaf objects are kept unchanged; only their category is checked.
   */
  private Set<Leaf> getStemmedMatchCategory(Set<Leaf> leaves, DictInterface trieDictImpl) {
    Set<Leaf> refinedLeaves = new LinkedHashSet<>();

    for (Leaf leaf : leaves) {
      byte actualMatchCategory = leaf.getMatchCategory();
      byte refinedMatchCategory = trieDictImpl.getStemmedMatchCategory(actualMatchCategory);

      if (refinedMatchCategory >= 0) {
        refinedLeaves.add(leaf);
      }
    }
    return refinedLeaves;
  }

  /**
   * Builds a map from ID holder to token to the target positions its leaves hold. The inner map
   * and set are created the first time an ID or token is seen, and repeated positions collapse
   * because they are kept in a set.
   */
  private void updateIDHolderVSTokenPositions(String token, Map<AbstractIDHolder, Map<String, LinkedHashSet<Byte>>> idHolderVSTokenPositions, Leaf[] trieLeafArr) {
    for (Leaf trieLeaf : trieLeafArr) {
      Byte targetTokenPos = trieLeaf.getTargetTokenPos();
      AbstractIDHolder abstractIDHolder = trieLeaf.getID();

      if (idHolderVSTokenPositions.containsKey(abstractIDHolder)) {
        Map<String, LinkedHashSet<Byte>> tokenVSIndeces = idHolderVSTokenPositions.get(abstractIDHolder);

        if (!tokenVSIndeces.containsKey(token)) {
          LinkedHashSet<Byte> tempIndeces = new LinkedHashSet<>();
          tempIndeces.add(targetTokenPos);
          tokenVSIndeces.put(token, tempIndeces);
        } else {
          tokenVSIndeces.get(token).add(targetTokenPos);
        }
      } else {
        Map<String, LinkedHashSet<Byte>> tokenVSIndeces = new HashMap<>();
        LinkedHashSet<Byte> tempIndeces = new LinkedHashSet<>();
        tempIndeces.add(targetTokenPos);
        tokenVSIndeces.put(token, tempIndeces);

        idHolderVSTokenPositions.put(abstractIDHolder, tokenVSIndeces);
      }
    }
  }

  /**
   * Splits the matched indices into runs of consecutive values. For keys 0, 1, 3: index 0 opens a
   * run, 1 extends it, 3 closes [0,1] and opens a new run, and the last entry closes [3], giving
   * [[0,1],[3]]. This relies on the keys iterating in ascending order, as getIndexWiseMatches
   * inserts them. An empty map gives an empty array.
   */
  protected Integer[][] getProbablePhraseIndeces(Map<Integer, Map<QueryCategory, Set<Leaf>>> indexWiseMatchInfo) {
    Iterator iterator = indexWiseMatchInfo.entrySet().iterator();

    int totalPhrases = indexWiseMatchInfo.size();
    Integer startPhraseIndex = -1;
    Integer endPhraseIndex = -1;
    Integer prevIndex = -1;

    List<Integer[]> phraseIndeces = new ArrayList<>();
    int phraseCounter = 0;

    while (iterator.hasNext()) {
      phraseCounter++;
      Map.Entry<Integer, Map<QueryCategory, Set<Leaf>>> entry = (Map.Entry) iterator.next();
      Integer index = entry.getKey();

      if (startPhraseIndex == -1) {
        startPhraseIndex = index;
        endPhraseIndex = index;
      } else if (index == prevIndex + 1) {
        endPhraseIndex = index;
      } else {
        Integer[] tempPhraseIndeces = getPhraseIndeces(startPhraseIndex, endPhraseIndex);
        if (tempPhraseIndeces.length > 0) {
          phraseIndeces.add(tempPhraseIndeces);
        }

        startPhraseIndex = index;
        endPhraseIndex = index;
      }
      prevIndex = index;

      // No later key can close the last run, so the final entry closes it here.
      if (totalPhrases == phraseCounter) {
        Integer[] tempPhraseIndeces = getPhraseIndeces(startPhraseIndex, endPhraseIndex);
        if (tempPhraseIndeces.length > 0) {
          phraseIndeces.add(tempPhraseIndeces);
        }
      }
    }
    return phraseIndeces.toArray(new Integer[phraseIndeces.size()][]);
  }

  /**
   * Returns the inclusive range from start to end, so (2,4) gives [2,3,4]. A start of -1 gives an
   * empty array; an end of -1 with a valid start gives just [start].
   */
  protected Integer[] getPhraseIndeces(Integer startIndex, Integer endIndex) {
    List<Integer> indeces = new ArrayList<>();

    if (startIndex != -1 && endIndex != -1) {
      for (int i = startIndex; i <= endIndex; i++) {
        indeces.add(i);
      }
    } else if (startIndex != -1) {
      indeces.add(startIndex);
    }
    return indeces.toArray(new Integer[indeces.size()]);
  }

  /**
   * Returns null for an empty array, and also when the smallest value is Integer.MAX_VALUE itself.
   */
  protected Integer getMinIndex(Integer[] indeces) {
    Integer minValue = Integer.MAX_VALUE;

    for (int i = 0; i < indeces.length; i++) {
      if (indeces[i] < minValue) {
        minValue = indeces[i];
      }
    }

    if (minValue.equals(Integer.MAX_VALUE)) {
      return null;
    }
    return minValue;
  }

  /**
   * Removes duplicate positions, sorts them, and checks that there are no gaps between neighbours.
   * [2,3,3,4] gives true and [1,3] gives false. An empty list or a single distinct position also
   * gives true.
   */
  protected Boolean allTokensPresentAdjacentToEach(ArrayList<Byte> userTokenPostList) {
    Set<Integer> indeces = new TreeSet<>();

    for (Byte index : userTokenPostList) {
      indeces.add((int) index);
    }
    if (indeces.size() == 1) {
      return Boolean.TRUE;
    }

    List<Integer> indecesList = new ArrayList<>(indeces);

    for (int i = 0; i < indecesList.size() - 1; i++) {
      int firstValue = indecesList.get(i);
      int secondValue = indecesList.get(i + 1);

      if (firstValue + 1 != secondValue) {
        return Boolean.FALSE;
      }
    }
    return Boolean.TRUE;
  }
}
