/*
 * Kinds of placeholder a suggested-query template token can name.
 */
package com.zoho.nlp.conversation.SuggestedQueries;

public enum PlaceHolderType {

    MEASURE,
    TABLE_NAME,
    VIEW_NAME;

    private PlaceHolderType() {
    }

}
