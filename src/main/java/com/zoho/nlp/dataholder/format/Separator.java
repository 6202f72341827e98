package com.zoho.nlp.dataholder.format;

/**
 * A character that separates digit groups or the decimal part of a number.
 */
public enum Separator {
    COMMA, DOT;
}
