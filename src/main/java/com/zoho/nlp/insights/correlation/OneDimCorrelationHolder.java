/*
 * Declares an empty class with no fields or methods.
 */
package com.zoho.nlp.insights.correlation;

public class OneDimCorrelationHolder {}
