package com.zoho.nlp.insights.threadlocal;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-thread attributes of one insights request (cache, stats, error log, flags). init opens a
 * fresh scope and cleanAll drops it; getAttribute gives null for a key never set.
 */
public class InsightThreadLocal {

	private static final ThreadLocal<Map<String, Object>> attributes = ThreadLocal.withInitial(HashMap::new);

	public static void init() {
		cleanAll();
		attributes.get();
	}

	public static Object getAttribute(String key) {
		return attributes.get().get(key);
	}

	public static void setAttribute(String key, Object value) {
		attributes.get().put(key, value);
	}

	public static void cleanAll() {
		attributes.remove();
	}

}
