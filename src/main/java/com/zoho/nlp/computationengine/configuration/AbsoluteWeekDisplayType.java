package com.zoho.nlp.computationengine.configuration;

/**
 * How long a narrated absolute week is written.
 */
public enum AbsoluteWeekDisplayType {
    SHORT, MEDIUM, LONG;
}
