package com.zoho.nlp.matchfinder;

/**
 * Status of a lookup.
 * 
 */
public enum LookupStatus {
    
    /**
     * Signals that the lookup found a match.
     */
    MATCH,
    
    /**
     * Signals that the lookup found entires starting with the prefix entry.
     */
    STARTS_WITH,
    
    /**
     * Signals that the lookup did not find anything to match
     */
    MIS_MATCH
}
