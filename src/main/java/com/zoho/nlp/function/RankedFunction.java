package com.zoho.nlp.function;

import java.util.Locale;
import java.util.Objects;

import opennlp.tools.util.Span;

/**
 * The RankedFunction class holds a function and an optional window function, each with
 * its span, along with the rank associated with the function.
 */
public class RankedFunction {

  /** The function within the ranked function. */
  private String function;
  /**
   * Span of the function text within the input.
   */
  private Span functionSpan;

  /** The window function within the ranked function. */
  private String windowFunction;
  /**
   * Span of the window function text; null unless one was given.
   */
  private Span windowFunctionSpan;

  /** The rank of the function within the ranked function pair. */
  private Double functionRank;

  /**
   * Boxed, so it may be null.
   */
  private Boolean defaultFunction;

  public RankedFunction(String function, Span functionSpan, String windowFunction, Span windowFunctionSpan, Double functionRank, Boolean defaultFunction) {
    this.function = function;
    this.functionSpan = functionSpan;
    this.windowFunction = windowFunction;
    this.windowFunctionSpan = windowFunctionSpan;
    this.functionRank = functionRank;
    this.defaultFunction = defaultFunction;
  }

  /**
   * The window function and its span stay null until setWindowFunction is called.
   */
  public RankedFunction(String function, Span functionSpan, Double functionRank, Boolean defaultFunction) {
    this.function = function;
    this.functionSpan = functionSpan;
    this.functionRank = functionRank;
    this.defaultFunction = defaultFunction;
  }

  public void setWindowFunction(String windowFunction, Span windowFunctionSpan) {
    this.windowFunction = windowFunction;
    this.windowFunctionSpan = windowFunctionSpan;
  }

  public void setFunction(String function, Span functionSpan) {
    this.function = function;
    this.functionSpan = functionSpan;
  }

  public String getFunction() {
    return function;
  }

  public String getWindowFunction() {
    return windowFunction;
  }

  public Double getFunctionRank() {
    return functionRank;
  }

  public Span getFunctionSpan() {
    return functionSpan;
  }

  public Span getWindowFunctionSpan() {
    return windowFunctionSpan;
  }

  public Boolean isDefaultFunction() {
    return defaultFunction;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof RankedFunction) {
      RankedFunction functionPair = (RankedFunction) obj;
      // Names compare ignoring case and ranks compare by value, with two null ranks counting as
      // equal; spans, the window function and the default flag play no part.
      return functionPair.function.equalsIgnoreCase(this.function)
          && Objects.equals(functionPair.functionRank, this.functionRank);
    }
    return false;
  }

  @Override
  public int hashCode() {
    int hash = 7;
    // Uses the same two fields as equals.
    hash = 97 * hash + Objects.hashCode(this.function == null ? null : this.function.toLowerCase(Locale.ROOT));
    hash = 97 * hash + Objects.hashCode(this.functionRank);
    return hash;
  }

  @Override
  public RankedFunction clone() {
    // The copy keeps the window function and its span.
    return new RankedFunction(function, functionSpan, windowFunction, windowFunctionSpan, functionRank, defaultFunction);
  }
}
