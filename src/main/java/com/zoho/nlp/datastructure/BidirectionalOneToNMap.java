package com.zoho.nlp.datastructure;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One key to many values, and each value back to its one key. Both lookups are constant time.
 * A value belongs to one key only: putting it under a second key throws.
 */
public class BidirectionalOneToNMap<KEY, VALUE> implements Serializable {

	private final HashMap<KEY, Set<VALUE>> keyVsValues = new HashMap<>();
	private final HashMap<VALUE, KEY> valueVsKey = new HashMap<>();

	public void put(KEY key, VALUE val) throws Exception {
		KEY existingKey = this.valueVsKey.get(val);
		if (existingKey != null && !existingKey.equals(key)) {
			throw new Exception("Value " + val + " is already mapped to the key " + existingKey);
		}
		this.keyVsValues.computeIfAbsent(key, k -> new LinkedHashSet<VALUE>()).add(val);
		this.valueVsKey.put(val, key);
	}

	/**
	 * The live set of the key's values; null for an unknown key.
	 */
	public Set<VALUE> getVal(KEY key) {
		return this.keyVsValues.get(key);
	}

	public KEY getKey(VALUE val) {
		return this.valueVsKey.get(val);
	}

	public Set<VALUE> getValSet() {
		return this.valueVsKey.keySet();
	}
}
