package com.zoho.nlp.cache;

/**
 * The host's shared key-value cache (a hash of members under a key, as in Redis), named by the
 * property NLP_CACHE_CLASS. Values are strings; NLPDMCacheUtil turns objects into them.
 */
public interface NLPCache {

	/**
	 * The value stored under key and member, or null when there is none.
	 */
	public String getCachedInfo(Object dbId, String key, String member);

	/**
	 * Stores the value under key and member; TRUE when stored.
	 */
	public Boolean cacheInfo(Object dbId, String key, String member, String value);

	/**
	 * Removes every member stored under key; TRUE when removed.
	 */
	public Boolean dropCachedInfo(Object dbId, String key);
}
