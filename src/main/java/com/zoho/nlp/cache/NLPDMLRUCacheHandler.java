package com.zoho.nlp.cache;

/**
 * Holds the one in-memory data model store of the process.
 */
public class NLPDMLRUCacheHandler {

	public static final NLPDMLRUCache defaultLRUStorage = new NLPDMLRUCache();

}
