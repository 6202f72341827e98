package com.zoho.nlp.translation.plugin.reports;

/**
 * Filters for search: the same string, numeric, ranking and date filters as reports.
 */
public class SearchPlugin extends ReportsPlugin {
}
