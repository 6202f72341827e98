/*
 * Holds the analysed form of one query. The raw and standardized text and the NER and chunker
 * spans are fixed at construction. The lists of untagged tokens and criteria start empty and are
 * filled either one by one or all at once.
 */
package com.zoho.nlp.criteriaengine.dataholder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import opennlp.tools.util.Span;

/**
 * Holds all the details of user query and standardized query
 *
 */
public class Query {

  private String userQuery;
  private String standardizedQuery;
  private Span[] nerSpans;
  private Span[] chunkerSpans;
  private List<UntaggedToken> untaggedTokenList;
  private List<Criteria> criteriaList;

  public Query(String userQuery, String standardizedQuery, Span[] nerSpans, Span[] chunkerSpans) {
    this.userQuery = userQuery;
    this.standardizedQuery = standardizedQuery;
    this.nerSpans = nerSpans;
    this.chunkerSpans = chunkerSpans;
    untaggedTokenList = new ArrayList<>();
    criteriaList = new ArrayList<>();
  }

  public void addUntaggedToken(UntaggedToken unTaggedToken) {
    untaggedTokenList.add(unTaggedToken);
  }

  /**
   * Replaces the list with a fixed-size view of the array, so after this call addUntaggedToken
   * throws UnsupportedOperationException. The same holds for setCriteria followed by addCriteria.
   */
  public void setUntaggedTokens(UntaggedToken[] untaggedTokenArr) {
    untaggedTokenList = Arrays.asList(untaggedTokenArr);
  }

  public void addCriteria(Criteria criteria) {
    criteriaList.add(criteria);
  }

  public void setCriteria(Criteria[] criteriaArr) {
    criteriaList = Arrays.asList(criteriaArr);
  }

  /**
   * Returns a fresh array on each call, so changing it does not alter this Query.
   */
  public UntaggedToken[] getUntaggedTokens() {
    return untaggedTokenList.toArray(new UntaggedToken[untaggedTokenList.size()]);
  }

  public Criteria[] getCriteria() {
    return criteriaList.toArray(new Criteria[criteriaList.size()]);
  }
}
