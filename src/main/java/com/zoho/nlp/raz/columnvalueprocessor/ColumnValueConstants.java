package com.zoho.nlp.raz.columnvalueprocessor;

/**
 * Values a column may store for a true boolean, in the order they are looked up; they are the
 * same words the reports string plugin reads as true.
 */
public class ColumnValueConstants {

    public static final String[] BOOLEAN_POSITIVE_VALUES = new String[] { "true", "yes", "1" };
}
