/*
 * Carries one criterion of a question along with the query strings, tokens and spans that go with
 * it. The constructor sets every field, and the getters only read them back, since the class has
 * no setters.
 */
package com.zoho.nlp.criteriaengine.dataholder;

import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.translation.datastructure.StandardCriteria;

import opennlp.tools.util.Span;

/**
 * Holds all the details regarding Criteria
 *
 */
public class Criteria {

  /**
   * The three query strings are kept separately, and each getter returns its value as given, with
   * no null check on any of them.
   */
  private String userQuery;
  private String standardizedQuery;
  private String query;
  private String[] tokens;
  private Span[] nerSpans;
  private Span[] chunkerSpans;
  private StandardCriteria criteria;
  private QDCriteriaType qdCriteriaType;

  /**
   * Arrays are stored and returned by reference, not copied, so later changes by a caller show
   * through. qdCriteriaType records which translation type produced this criterion.
   */
  public Criteria(String userQuery, String standardizedQuery, String query, String[] tokens, Span[] nerSpans, Span[] chunkSpans, StandardCriteria criteria, QDCriteriaType qdCriteriaType) {
    this.userQuery = userQuery;
    this.standardizedQuery = standardizedQuery;
    this.query = query;
    this.tokens = tokens;
    this.nerSpans = nerSpans;
    // The constructor parameter is named chunkSpans, but it is stored here and read back through
    // getChunkerSpans.
    this.chunkerSpans = chunkSpans;
    this.criteria = criteria;
    this.qdCriteriaType = qdCriteriaType;
  }

  public String getUserQuery() {
    return userQuery;
  }

  public String getQuery() {
    return query;
  }

  public String getStandardizedQuery() {
    return standardizedQuery;
  }

  public String[] getTokens() {
    return tokens;
  }

  public Span[] getNERSpans() {
    return nerSpans;
  }

  public Span[] getChunkerSpans() {
    return chunkerSpans;
  }

  public StandardCriteria getCriteria() {
    return criteria;
  }

  /**
   * Null when the constructor received null, because nothing checks this value on the way in.
   */
  public QDCriteriaType getQDCriteriaType() {
    return qdCriteriaType;
  }
}
