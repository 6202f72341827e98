/*
 * Turns a free-text query into a Query object. The core engine analyses the sentence, and each
 * date or numeric criterion it finds is sent through the translation engine and wrapped as a
 * Criteria. Every token lying outside the date and numeric criteria spans is collected as an
 * untagged token. getQuery drives the whole flow: getWhiteListedSpans filters the NER spans,
 * getUntaggedTokens walks the token positions around them, and getCriteria copies translation
 * results.
 */
package com.zoho.nlp.criteriaengine;

import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.criteriaengine.dataholder.Criteria;
import com.zoho.nlp.criteriaengine.dataholder.Query;
import com.zoho.nlp.criteriaengine.dataholder.UntaggedToken;
import com.zoho.nlp.raz.NLPCoreEngine;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QueryDetails;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.translation.TranslationEngine;
import com.zoho.nlp.translation.querydetails.TranslationQueryDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

/**
 * Interprets the query by finding out untagged token and criteria.
 *
 */
public class CriteriaEngineInterpretation {

  private static final Logger LOGGER = Logger.getLogger(CriteriaEngineInterpretation.class.getName());

  /**
   * Builds the Query for one sentence and returns null only if building the result itself fails.
   * Failures inside sentence processing are logged and leave the defaults below in place.
   */
  public Query getQuery(String query, TranslationEngine translationEngine) {
    try {
      // These defaults are empty values, so if analysis fails part way the Query is still built
      // from whatever was filled in before the failure, including any criteria already translated.
      String userQuery = "";
      String standardizedQuery = "";
      String standardizedTokens[] = {};
      Span nerSpans[] = {};
      Span chunkerSpans[] = {};
      NLPCoreEngine nlpCoreEngine = new NLPCoreEngine();
      List<Criteria> criteriaList = new ArrayList<>();
      try {
        QueryDetails queryDetails = nlpCoreEngine.processSentence(query, Boolean.FALSE);
        userQuery = queryDetails.getUserQuery();
        standardizedQuery = queryDetails.getStandardizedQuery();
        standardizedTokens = queryDetails.getStandardizedTokens();
        nerSpans = queryDetails.getNERTags();
        chunkerSpans = queryDetails.getChunkTags();
        QDCriteria[] qdCriteria = queryDetails.getCriteria();
        // Only date and numeric criteria are translated; other criteria types are skipped. Each
        // token group of a criterion is joined back into one string and translated separately, so
        // one criterion can add several Criteria.
        for (QDCriteria qdCriterion : qdCriteria) {
          QDCriteriaType qdCriteriaType = qdCriterion.getCriteriaType();
          if (qdCriteriaType == QDCriteriaType.DATE_CRITERIA) {
            String[][] criteriaTokens = qdCriterion.getOrgCriteriaTokens();
            for (String[] criterionTokens : criteriaTokens) {
              TranslationQueryDetails transQueryDetails = translationEngine.translate(RAZUtil.mergeStringArrToString(criterionTokens),
                      TranslationEngine.TranslationType.DATE_CRITERIA);
              criteriaList.add(getCriteria(transQueryDetails, QDCriteriaType.DATE_CRITERIA));
            }
          }
          else if (qdCriteriaType == QDCriteriaType.NUMERIC_CRITERIA) {
            String[][] criteriaTokens = qdCriterion.getOrgCriteriaTokens();
            for (String[] criterionTokens : criteriaTokens) {
              TranslationQueryDetails transQueryDetails = translationEngine.translate(RAZUtil.mergeStringArrToString(criterionTokens),
                      TranslationEngine.TranslationType.NUMERIC_CRITERIA);
              criteriaList.add(getCriteria(transQueryDetails, QDCriteriaType.NUMERIC_CRITERIA));
            }
          }
        }
      }
      catch (Exception e) {
        LOGGER.log(Level.SEVERE, "Exception occured while getting date criteria from query", e);
      }
      // Only criteria spans count as tagged here, so tokens covered by other NER types still end
      // up among the untagged tokens.
      Span[] whiteListedSpans = getWhiteListedSpans(nerSpans);
      UntaggedToken untaggedTokenArr[] = getUntaggedTokens(whiteListedSpans, standardizedTokens);
      Query queryObj = new Query(userQuery, standardizedQuery, nerSpans, chunkerSpans);
      queryObj.setUntaggedTokens(untaggedTokenArr);
      queryObj.setCriteria(criteriaList.toArray(new Criteria[criteriaList.size()]));
      return queryObj;
    }
    catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception occured while determining the query", e);
    }
    return null;
  }

  /**
   * Keeps the spans whose type is exactly datecriteria or numericcriteria, in their input order;
   * an empty input gives an empty array.
   */
  private Span[] getWhiteListedSpans(Span[] spans) {
    List<Span> spanList = new ArrayList<>();
    for (Span span : spans) {
      String spanType = span.getType();
      if (spanType.equals("datecriteria") || spanType.equals("numericcriteria")) {
        spanList.add(span);
      }
    }
    return spanList.toArray(new Span[spanList.size()]);
  }

  /**
   * Copies the translation result field by field. A null result yields null, which getQuery adds
   * to the criteria list as it is.
   */
  private Criteria getCriteria(TranslationQueryDetails translationQueryDetails, QDCriteriaType qdCriteriaType) {
    if (translationQueryDetails != null) {
      Criteria criteria = new Criteria(translationQueryDetails.getUserQuery(), translationQueryDetails.getStandardizedQuery(),
              translationQueryDetails.getQuery(), translationQueryDetails.getTokens(), translationQueryDetails.getNERTags(),
              translationQueryDetails.getChunkTags(), translationQueryDetails.getCriteria(), qdCriteriaType);
      return criteria;
    }
    return null;
  }

  /**
   * Emits one single-token span typed untagged for every token index not covered by a given span.
   * Spans must be in ascending order and non-overlapping, because start jumps to each span's end.
   * Example: five tokens with one span [1,3) give untagged spans [0,1), [3,4) and [4,5). On an
   * exception, the tokens gathered so far are returned.
   */
  private UntaggedToken[] getUntaggedTokens(Span[] nerSpans, String[] standardizedTokens) {
    List<UntaggedToken> untaggedTokenList = new ArrayList<>();
    try {
      HashMap<Integer, String> tokensMap = new HashMap<>();
      for (int i = 0; i < standardizedTokens.length; i++) {
        tokensMap.put(i, standardizedTokens[i]);
      }
      Integer start = 0, end = null;
      for (Span nerSpan : nerSpans) {
        end = nerSpan.getStart();
        // Collects the gap between the previous span's end and this span's start.
        for (int intermediate = start; intermediate < end; intermediate++) {
          String token = tokensMap.get(intermediate);
          if (token != null) {
            UntaggedToken untaggedToken = new UntaggedToken(token, new Span(intermediate, (intermediate + 1), "untagged"));
            untaggedTokenList.add(untaggedToken);
          }
        }
        start = nerSpan.getEnd();
      }
      // Collects the tail after the last span, or every token when there are no spans.
      for (int intermediate = start; intermediate < standardizedTokens.length; intermediate++) {
        String token = tokensMap.get(intermediate);
        if (token != null) {
          UntaggedToken untaggedToken = new UntaggedToken(token, new Span(intermediate, (intermediate + 1), "untagged"));
          untaggedTokenList.add(untaggedToken);
        }
      }
    }
    catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception occured while finding the untagged tokens ", e);
    }
    return untaggedTokenList.toArray(new UntaggedToken[untaggedTokenList.size()]);
  }
}
