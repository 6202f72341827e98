package com.zoho.nlp.trace;

/**
 * Colour a trace entry is shown in; NLPTracerUtil maps each one to its HTML colour code.
 */
public enum LogTextColor {
    AMBER,
    RUBY,
    AZURE,
    BLUE,
    GREEN,
    RED,
    ORANGE,
    PURPLE,
    GREY,
    NONE
}
