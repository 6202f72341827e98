package com.zoho.nlp.dataholder.format;

/**
 * Maps a separator to the character written in a formatted number.
 */
public class SeparatorUtil {

    private SeparatorUtil() {
    }

    public static char getSeparatorChar(Separator separator) {
        switch (separator) {
            case COMMA:
                return ',';
            case DOT:
            default:
                return '.';
        }
    }
}
