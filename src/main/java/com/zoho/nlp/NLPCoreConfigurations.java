package com.zoho.nlp;

import java.util.Set;

/**
 * How an NLPCoreAPI implementation wants its text matched: stemming, fuzzy matching of the
 * metadata, the data values and the constant dictionary, whether fuzzy and partial matches are
 * filtered out, and the longest question it accepts.
 */
public class NLPCoreConfigurations {

    private boolean useMetaFuzzy;
    private boolean useDataFuzzy;
    private boolean useStemmer;
    private boolean useConstDictFuzzy;
    private boolean filterFuzzyAndPartialMatches;
    private boolean usePartialDictionaryMatches;
    private Set<String> allowedEntitiesRestrictions;
    private int maxCharectersAllowedInQuery = NLPConstants.MAX_CHARACTERS_ALLOWED_IN_QUERY;

    /**
     * Stemmed, with fuzzy matching of the metadata and the data values.
     */
    public NLPCoreConfigurations() {
        this(true, true, true);
    }

    public NLPCoreConfigurations(boolean useMetaFuzzy, boolean useDataFuzzy, boolean useStemmer) {
        this.useMetaFuzzy = useMetaFuzzy;
        this.useDataFuzzy = useDataFuzzy;
        this.useStemmer = useStemmer;
    }

    public boolean isUseMetaFuzzy() {
        return useMetaFuzzy;
    }

    public void setUseMetaFuzzy(boolean useMetaFuzzy) {
        this.useMetaFuzzy = useMetaFuzzy;
    }

    public boolean isUseDataFuzzy() {
        return useDataFuzzy;
    }

    public void setUseDataFuzzy(boolean useDataFuzzy) {
        this.useDataFuzzy = useDataFuzzy;
    }

    public boolean isUseStemmer() {
        return useStemmer;
    }

    public boolean isUseConstDictFuzzy() {
        return useConstDictFuzzy;
    }

    public void setUseConstDictFuzzy(boolean useConstDictFuzzy) {
        this.useConstDictFuzzy = useConstDictFuzzy;
    }

    public boolean isFilterFuzzyAndPartialMatches() {
        return filterFuzzyAndPartialMatches;
    }

    public void setFilterFuzzyAndPartialMatches(boolean filterFuzzyAndPartialMatches) {
        this.filterFuzzyAndPartialMatches = filterFuzzyAndPartialMatches;
    }

    public void setUsePartialDictionaryMatches(boolean usePartialDictionaryMatches) {
        this.usePartialDictionaryMatches = usePartialDictionaryMatches;
    }

    public void setAllowedEntitiesRestrictions(Set<String> allowedEntitiesRestrictions) {
        this.allowedEntitiesRestrictions = allowedEntitiesRestrictions;
    }

    public int getMaxCharectersAllowedInQuery() {
        return maxCharectersAllowedInQuery;
    }
}
