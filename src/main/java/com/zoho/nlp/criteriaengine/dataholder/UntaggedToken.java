/*
 * Pairs one token string with its span, which getUntaggedTokens makes one token wide and typed
 * untagged.
 */
package com.zoho.nlp.criteriaengine.dataholder;

import opennlp.tools.util.Span;

/**
 * Holds all the details of Token
 *
 */
public class UntaggedToken {

  private String token;
  private Span span;

  public UntaggedToken(String token, Span span) {
    this.token = token;
    this.span = span;
  }

  public String getToken() {
    return token;
  }

  public Span getSpan() {
    return span;
  }
}
