/*
 * Keeps a one-to-one mapping between keys and values: a forward map from keys to values and a
 * reverse map from values to keys, which every mutator updates together.
 */
package com.zoho.nlp.datastructure;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

public class BidirectionalMap<KEY, VALUE> implements Serializable{

	private HashMap<KEY, VALUE> map1 = new HashMap<>();
	private HashMap<VALUE, KEY> map2 = new HashMap<>();

	/**
	 * Drops any pair already holding this key or this value first, so after put(a,1) then
	 * put(b,1), a is gone.
	 */
	public void put(KEY key, VALUE val) {
		if(map1.containsKey(key)) {
			map2.remove(map1.get(key));
		}
		if(map2.containsKey(val)) {
			map1.remove(map2.get(val));
		}
		this.map1.put(key, val);
		this.map2.put(val, key);
	}

	public VALUE getVal(KEY key) {
		return this.map1.get(key);
	}

	public KEY getKey(VALUE val) {
		return this.map2.get(val);
	}

	public VALUE removeKey(KEY key) {
		VALUE valueForKey = this.map1.remove(key);
		this.map2.remove(valueForKey);
		return valueForKey;
	}

	public KEY removeVal(VALUE val) {
		KEY keyForValue = this.map2.remove(val);
		this.map1.remove(keyForValue);
		return keyForValue;
	}

	/**
	 * Live key view of the forward map, not a copy.
	 */
	public Set<KEY> getKeySet() {
		return this.map1.keySet();
	}

	public Set<VALUE> getValSet() {
		return this.map2.keySet();
	}

	public Integer size() {
		return this.map1.size();
	}

	public boolean containsKey(KEY key) {
		return this.map1.containsKey(key);
	}

	public boolean containsValue(VALUE value) {
		return this.map2.containsKey(value);
	}

}
