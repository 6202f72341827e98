/*
 * Empty class with no fields or methods, so it holds no state.
 */
package com.zoho.nlp.insights.db.meta;

public class InsightPCMeta {
}
