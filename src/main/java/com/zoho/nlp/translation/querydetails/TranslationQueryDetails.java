package com.zoho.nlp.translation.querydetails;

import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.plugin.PluginFilter;

import java.util.Arrays;

import opennlp.tools.util.Span;

/**
 * What one translation produced: the text at each stage, its tokens, the NER and chunk spans over
 * those tokens, the translated criteria and the filters a plugin made from it.
 */
public class TranslationQueryDetails {

    private final String userQuery;
    private final String standardizedQuery;
    private final String query;
    private final String[] tokens;
    private final Span[] nerTags;
    private final Span[] chunkTags;
    private StandardCriteria criteria;
    private PluginFilter[] pluginFilters;

    public TranslationQueryDetails(String userQuery, String standardizedQuery, String query, String[] tokens, Span[] nerTags, Span[] chunkTags, StandardCriteria criteria) {
        this.userQuery = userQuery;
        this.standardizedQuery = standardizedQuery;
        this.query = query;
        this.tokens = tokens;
        this.nerTags = nerTags;
        this.chunkTags = chunkTags;
        this.criteria = criteria;
    }

    public String getUserQuery() {
        return userQuery;
    }

    public String getStandardizedQuery() {
        return standardizedQuery;
    }

    public String getQuery() {
        return query;
    }

    public String[] getTokens() {
        return tokens;
    }

    public Span[] getNERTags() {
        return nerTags;
    }

    public Span[] getChunkTags() {
        return chunkTags;
    }

    public StandardCriteria getCriteria() {
        return criteria;
    }

    public void setCriteria(StandardCriteria criteria) {
        this.criteria = criteria;
    }

    /**
     * Callers cast the result to the plugin's own filter array (ReportsFilter[] for reports), so
     * the first array added is kept as it is; later ones are appended into an array of the same
     * runtime type.
     */
    public PluginFilter[] getPluginFilters() {
        return pluginFilters;
    }

    public void addPluginFilters(PluginFilter[] filters) {
        if (filters == null) {
            return;
        }
        if (pluginFilters == null) {
            pluginFilters = filters;
        } else {
            PluginFilter[] merged = Arrays.copyOf(pluginFilters, pluginFilters.length + filters.length);
            System.arraycopy(filters, 0, merged, pluginFilters.length, filters.length);
            pluginFilters = merged;
        }
    }

    @Override
    public String toString() {
        return "query=" + query + ", criteria=" + criteria + ", pluginFilters=" + Arrays.toString(pluginFilters);
    }
}
