package com.zoho.nlp.raz.complexqueries;

/**
 * The form of answer a complex query asks for: yes or no, the items themselves, or their count.
 */
public enum OutputType {
    BOOLEAN,
    WHAT,
    HOW_MANY
}
