/*
 * Declares an empty public class with no fields or methods.
 */
package com.zoho.nlp.insights.db;

public class AnalyticsInterface {
}
