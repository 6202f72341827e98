package com.zoho.nlp.stats;

/**
 * What a stat does to the one already recorded under its key: REPLACE it, UPDATE it (add to it
 * and count one more value) or DO_NOTHING, which keeps the first one.
 */
public enum Operation {
    DO_NOTHING,
    UPDATE,
    REPLACE
}
