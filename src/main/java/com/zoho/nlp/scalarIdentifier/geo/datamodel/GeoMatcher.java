package com.zoho.nlp.scalarIdentifier.geo.datamodel;

import com.zoho.nlp.treedatastructure.TreeInterface;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the process-wide geo tree loaded from a saved model, and the words left out of geo names
 * when they are put on a tree.
 */
public class GeoMatcher {

    /**
     * Lowercased joining words of place names ("United States of America", "Rio de Janeiro"). They
     * get no leaf, so a query word such as "of" does not partly match every name holding it.
     */
    public static final Set<String> geoStopWords = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "the", "of", "and", "de", "la", "le", "el", "del", "des", "du", "da", "do", "dos", "das")));

    /**
     * Null until loadGeoModel runs and again after dropGeoModel.
     */
    private static TreeInterface geoModel = null;

    public static void loadGeoModel(TreeInterface treeInterface) {
        geoModel = treeInterface;
    }

    public static TreeInterface getGeoModel() {
        return geoModel;
    }

    public static void dropGeoModel() {
        geoModel = null;
    }
}
