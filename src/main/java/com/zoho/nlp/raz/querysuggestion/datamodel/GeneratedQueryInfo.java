package com.zoho.nlp.raz.querysuggestion.datamodel;

import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Stores the given map and set by reference, without copying. The LinkedHashMap type keeps
 * generated queries in insertion order. It is a querysuggestion.GeneratedQueryInfo, so the query
 * caches' SuggestedQueryWrapper holds it as it is.
 */
public class GeneratedQueryInfo extends com.zoho.nlp.querysuggestion.GeneratedQueryInfo implements Serializable {

    private final LinkedHashMap<String,String> generatedQueries;
    private final Set<IDHolder> selectedIDHolders;

    public GeneratedQueryInfo(LinkedHashMap<String, String> generatedQueries, Set<IDHolder> selectedIDHolders) {
        super(null, selectedIDHolders, null);
        this.generatedQueries = generatedQueries;
        this.selectedIDHolders = selectedIDHolders;
    }

    public LinkedHashMap<String,String> getGeneratedQueries() {
        return generatedQueries;
    }

    public Set<IDHolder> getSelectedIDHolders() {
        return selectedIDHolders;
    }
}
