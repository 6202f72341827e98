package com.zoho.nlp.datamodel.dict.geodict;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The geo dictionary's entries by id: each entry holds the names of one place (its synonyms and
 * its name) by synonym index.
 */
public class GeoDictionaryMap<T> implements Serializable {

	private final Map<T, Map<Short, String>> idVSGeoData = new HashMap<T, Map<Short, String>>();

	/**
	 * The number of entries, which is also the next free id.
	 */
	public Long getSize() {
		return Long.valueOf(idVSGeoData.size());
	}

	public void setData(T id, Map<Short, String> synonymIndexVSData) {
		idVSGeoData.put(id, synonymIndexVSData);
	}

	/**
	 * The name stored at the synonym index of the entry; null when there is none.
	 */
	public String getData(T id, short synonymIndex) {
		Map<Short, String> synonymIndexVSData = idVSGeoData.get(id);
		return synonymIndexVSData != null ? synonymIndexVSData.get(synonymIndex) : null;
	}

	/**
	 * Every name of the entry the synonym belongs to, in synonym index order; empty when the
	 * entry is unknown.
	 */
	public String[] getRelatedDataArr(T id, short synonymIndex) {
		Map<Short, String> synonymIndexVSData = idVSGeoData.get(id);
		if (synonymIndexVSData == null) {
			return new String[0];
		}
		String[] relatedData = new String[synonymIndexVSData.size()];
		for (short i = 0; i < relatedData.length; i++) {
			relatedData[i] = synonymIndexVSData.get(i);
		}
		return relatedData;
	}
}
