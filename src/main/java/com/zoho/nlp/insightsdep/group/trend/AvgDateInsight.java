/*
 * Declares an empty class with no fields or methods.
 */
package com.zoho.nlp.insightsdep.group.trend;

public class AvgDateInsight {
}
