/*
 * Answers a query against a `DataMatchFinderModel` by tokenizing it, collecting per-variant token
 * hits from the tree and grouping them into spans. Spans are split into those where all of a
 * variant's tokens matched and those where only some did. Results are then picked in three tiers.
 * Variants whose full match covers the whole query are returned first. If there are none, the
 * best-scoring partial matches are returned. If nothing matched, or any exception occurs, the
 * result is an empty array.
 */
package com.zoho.nlp.matchfinder.data;

import com.zoho.nlp.matchfinder.AbstractMisc;
import com.zoho.nlp.matchfinder.DataMatch;
import com.zoho.nlp.matchfinder.DictInfo;
import com.zoho.nlp.matchfinder.MatchCategory;
import com.zoho.nlp.matchfinder.MatchDetails;
import com.zoho.nlp.matchfinder.idholder.data.DataIDHolder;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.TreeInterface;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class DataMatcher implements Serializable {

  private static final Logger LOGGER = Logger.getLogger(DataMatcher.class.getName());

  /**
   * Query preprocessing uses the single-argument `preProcessValue` and runs only when
   * `queryPreProcessing` is TRUE. `updateMetaMatches` fills the hit and position maps that
   * `updateProbableDictEntries` reads, so that call order is required.
   */
  public DataMatch[] getDataMatches(String targetData, Boolean queryPreProcessing,
      DataMatchFinderModel dataMatchFinderModel, TreeDataInterface trieDataImpl) {
    try {
      TreeInterface tree = dataMatchFinderModel.getTree();
      String preProcessedTargetData = targetData;
      if (queryPreProcessing != null && queryPreProcessing == true) {
        preProcessedTargetData = TreeUtil.preProcessValue(preProcessedTargetData);
      }
      // A null query, or one left empty by preprocessing, skips matching and falls through to the
      // empty result.
      if (preProcessedTargetData != null && preProcessedTargetData.length() > 0) {
        String[] preProcessedEntityTokens = TreeUtil.splitByWhiteSpace(preProcessedTargetData);
        int entitiesCount = preProcessedEntityTokens.length;
        Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> dataIDVSOccurencesMap = new HashMap<>();
        Map<AbstractIDHolder, Map<String, LinkedHashSet<Integer>>> idHolderVSTokenPositions = new HashMap<>();
        TreeDataUtil.updateMetaMatches(preProcessedEntityTokens, dataIDVSOccurencesMap, Boolean.FALSE, tree,
            idHolderVSTokenPositions);
        Map<Span, Set<DictInfo>> spanVSAllTokensMatchedData = new HashMap<>();
        Map<Span, Set<DictInfo>> spanVSPartialTokensMatchedData = new HashMap<>();
        AbstractMisc dataMetaImpl = new DataMiscImpl();
        TreeUtil.updateProbableDictEntries(dataIDVSOccurencesMap, spanVSAllTokensMatchedData,
            spanVSPartialTokensMatchedData, trieDataImpl, entitiesCount, dataMetaImpl, idHolderVSTokenPositions,
            preProcessedTargetData, null);
        return getDataMatches(spanVSAllTokensMatchedData, spanVSPartialTokensMatchedData, entitiesCount);
      }
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception occured while finding data matches", e);
    }
    // Reached both for empty queries and after a logged exception.
    return new DataMatch[0];
  }

  /**
   * A full-token span counts as exact only when its length equals the query's token count. A
   * full-token span that covers just part of a longer query is scored as partial. Partial-token
   * spans are consulted only when no exact match was found. Both maps are `LinkedHashMap`s, so the
   * returned order follows first insertion.
   */
  private DataMatch[] getDataMatches(Map<Span, Set<DictInfo>> spanVSAllTokensMatchedData,
      Map<Span, Set<DictInfo>> spanVSPartialTokensMatchedData, int entitiesCount) {
    Map<DataIDHolder, DataMatch> idVSDataCompleteMatch = new LinkedHashMap<>();
    Map<DataIDHolder, DataMatch> idVSDataPartialMatch = new LinkedHashMap<>();
    for (Iterator<Map.Entry<Span, Set<DictInfo>>> iterator = spanVSAllTokensMatchedData.entrySet().iterator(); iterator
        .hasNext();) {
      Map.Entry<Span, Set<DictInfo>> entry = iterator.next();
      Set<DictInfo> dictInfoSet = entry.getValue();
      Span span = entry.getKey();
      int actualTokensCount = getTokensCountUsingSpan(span);
      for (DictInfo dictInfo : dictInfoSet) {
        if (actualTokensCount == entitiesCount) {
          updateExactDataMatches(dictInfo, idVSDataCompleteMatch, actualTokensCount);
        } else {
          updatePartialDataMatches(dictInfo, idVSDataPartialMatch, entitiesCount);
        }
      }
    }
    // Partial spans add nothing once an exact match exists, because exact matches win below.
    if (idVSDataCompleteMatch.isEmpty()) {
      for (Iterator<Map.Entry<Span, Set<DictInfo>>> iterator = spanVSPartialTokensMatchedData.entrySet()
          .iterator(); iterator.hasNext();) {
        Map.Entry<Span, Set<DictInfo>> entry = iterator.next();
        Set<DictInfo> dictInfoSet = entry.getValue();
        for (DictInfo dictInfo : dictInfoSet) {
          updatePartialDataMatches(dictInfo, idVSDataPartialMatch, entitiesCount);
        }
      }
    }
    Collection<DataMatch> geoFullMatches = idVSDataCompleteMatch.values();
    Collection<DataMatch> geoPartialMatches = idVSDataPartialMatch.values();
    // Exact matches, when present, replace all partial results.
    if (geoFullMatches.size() > 0) {
      return geoFullMatches.toArray(new DataMatch[geoFullMatches.size()]);
    }
    if (geoPartialMatches.size() > 0) {
      return geoPartialMatches.toArray(new DataMatch[geoPartialMatches.size()]);
    }
    return new DataMatch[0];
  }

  /**
   * OpenNLP spans have an exclusive end, so [1, 3) covers 2 tokens.
   */
  private static int getTokensCountUsingSpan(Span span) {
    int start = span.getStart();
    int end = span.getEnd();
    return end - start;
  }

  /**
   * Only the first `DictInfo` seen for a holder is kept. Its probability comes from `getAggProb`
   * with weight 1.0 over the span's token count.
   */
  private static void updateExactDataMatches(DictInfo dictMeta, Map<DataIDHolder, DataMatch> idVSDataMatch,
      int actualTokensCount) {
    DataIDHolder dataIDHolder = (DataIDHolder) dictMeta.getIDHolder();
    if (!idVSDataMatch.containsKey(dataIDHolder)) {
      byte[] dataMatchTypes = dictMeta.getMatchDetails().getDictTypes();
      Double prob = TreeUtil.getAggProb(dictMeta.getMatchDetails(), 1.0, actualTokensCount, null);
      DataMatch dataMatch = new DataMatch<>(dataMatchTypes, dataIDHolder.getID(), prob);
      idVSDataMatch.put(dataIDHolder, dataMatch);
    }
  }

  /**
   * Keeps the highest-scoring match per holder. A tie keeps the earlier one, because replacement
   * needs a strictly larger probability.
   */
  private static void updatePartialDataMatches(DictInfo dictMeta, Map<DataIDHolder, DataMatch> idVSDataMatch,
      int entitiesCount) {
    Double probability = getPartialDataMatchRank(dictMeta.getMatchDetails(), entitiesCount);
    DataIDHolder dataIDHolder = (DataIDHolder) dictMeta.getIDHolder();
    byte[] dataMatchTypes = dictMeta.getMatchDetails().getDictTypes();
    DataMatch newDataMatch = new DataMatch<>(dataMatchTypes, dataIDHolder.getID(), probability);
    Double newDataMatchProb = newDataMatch.getProbability();
    if (idVSDataMatch.containsKey(dataIDHolder)) {
      DataMatch existingGeoMatch = idVSDataMatch.get(dataIDHolder);
      Double existingProb = existingGeoMatch.getProbability();
      if (existingProb < newDataMatchProb) {
        idVSDataMatch.put(dataIDHolder, newDataMatch);
      }
    } else {
      idVSDataMatch.put(dataIDHolder, newDataMatch);
    }
  }

  // Scores a partial match by the ratio of matched tokens to the combined unmatched data and query tokens
  private static Double getPartialDataMatchRank(MatchDetails matchDetails, int entitiesCount) {
    double tempScore = 0.0d;
    double colTokensCount = matchDetails.getActualTokensCount();
    double colOccurencesCount = matchDetails.getOccurenceCount();
    // Example: the data has 3 tokens, the query has 4, and 2 tokens matched. Missed = 4 − 2 = 2,
    // parent = 3 + 2 = 5, score = 2 / 5 = 0.4.
    double misstedOutEntitiesCount = entitiesCount - colOccurencesCount;
    double parentEntitiesCount = colTokensCount + misstedOutEntitiesCount;
    // Equality happens, for example, when a one-token item matches a one-token query: parent = 1 +
    // 0 = 1. The score is then the fixed partial-match constant.
    if (colOccurencesCount == parentEntitiesCount) {
      tempScore = DataMatcherFinderConstants.DATA_PROBABILITY_PARTIAL_MATCH;
    } else if (colOccurencesCount < parentEntitiesCount) {
      tempScore = colOccurencesCount / parentEntitiesCount;
    } else if (colOccurencesCount > parentEntitiesCount) {
      tempScore = parentEntitiesCount / colOccurencesCount;
    }
    return tempScore;
  }
}
