package com.zoho.nlp.matchfinder;

/**
 * 
 * to choose which tree implementation to use for our Tree DataStructure
 * 
 */
public enum FinderDataStructure {
    /**
     * Same constants as FinderTreeType, which is the type MatchFinderModel chooses trees by.
     */
    TRIE,
    TERNARY;
}
