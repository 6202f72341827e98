package com.zoho.nlp.resource;

/**
 * Holds the one NLPResource of the process: its base path, its properties and its models.
 */
public class NLPResourceManager {

    private static final NLPResource NLP_RESOURCE = new NLPResourceImpl();

    public static NLPResource getNLPResource() {
        return NLP_RESOURCE;
    }
}
