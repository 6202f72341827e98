package com.zoho.nlp;

import java.util.logging.Logger;

/**
 * Holds only the shared logger for this class.
 */
public class DictionaryHandler {
    public static final Logger LOGGER = Logger.getLogger(DictionaryHandler.class.getName());
}
