/*
 * Space-padded connector words that the sentence refiners insert between span texts, padded so the
 * rebuilt sentence splits back into separate tokens on whitespace.
 */
package com.zoho.nlp.engine.unstructured;

public class Connectors {

    public static final String WHITESPACE = " ";
    public static final String COMMA = " , ";
    public static final String ON = " on ";
    public static final String IN = " in ";
    public static final String IS = " is ";
    public static final String AS = " as ";
    public static final String AND = " and ";
    public static final String OF = " of ";

}
