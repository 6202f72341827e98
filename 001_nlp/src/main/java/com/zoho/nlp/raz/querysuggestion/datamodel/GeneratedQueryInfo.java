package com.zoho.nlp.raz.querysuggestion.datamodel;

import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Stores the given map and set by reference, without copying. The LinkedHashMap type keeps
 * generated queries in insertion order.
 */
public class GeneratedQueryInfo implements Serializable {

    private final LinkedHashMap<String,String> generatedQueries;
    private final Set<IDHolder> selectedIDHolders;

    public GeneratedQueryInfo(LinkedHashMap<String, String> generatedQueries, Set<IDHolder> selectedIDHolders) {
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
