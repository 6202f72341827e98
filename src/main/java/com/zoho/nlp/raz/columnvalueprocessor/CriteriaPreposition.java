/*
 * Enumerates IN, AT, ON, BY and FOR as named preposition constants.
 */
package com.zoho.nlp.raz.columnvalueprocessor;

public enum CriteriaPreposition {
    IN, AT, ON, BY, FOR;
}
