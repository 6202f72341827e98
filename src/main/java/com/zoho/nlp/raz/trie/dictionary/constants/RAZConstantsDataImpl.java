/*
 * Serves constant-dictionary entries to the match finder: getData looks up text by id in the
 * caller's map, getDictType turns a byte code into a type name through RAZConstantDictionaryUtil,
 * and match categories pass through unchanged.
 */
package com.zoho.nlp.raz.trie.dictionary.constants;

import com.zoho.nlp.matchfinder.data.TreeDataInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Tree data source for constant dictionaries: each id maps to the original text held in the map
 * given to the constructor, which is kept by reference.
 */
public class RAZConstantsDataImpl<T> implements TreeDataInterface<T> {
	private static final Map<ConstantDictType, String> CONSTANTTYPE_CONSTANTENUMTYPE = new HashMap<>();
	private static final Logger LOGGER = Logger.getLogger(RAZConstantsDataImpl.class.getName());

	static {
		CONSTANTTYPE_CONSTANTENUMTYPE.put(ConstantDictType.FUNCTION, "function");
		CONSTANTTYPE_CONSTANTENUMTYPE.put(ConstantDictType.WINDOW_FUNCTION, "windowfunction");
		CONSTANTTYPE_CONSTANTENUMTYPE.put(ConstantDictType.DATE_FUNCTION, "datefunction");
		CONSTANTTYPE_CONSTANTENUMTYPE.put(ConstantDictType.NEGATION, "negation");
		CONSTANTTYPE_CONSTANTENUMTYPE.put(ConstantDictType.REPORTS_TYPE, "reporttype");
		CONSTANTTYPE_CONSTANTENUMTYPE.put(ConstantDictType.SORT, "sort");
		CONSTANTTYPE_CONSTANTENUMTYPE.put(ConstantDictType.DATE_CRITERIA, "datecriteria");
	}

	Map<T, String> idVSOrgData = new HashMap<>();

	public RAZConstantsDataImpl(Map<T, String> idVSOrgData) {
		this.idVSOrgData = idVSOrgData;
	}

	@Override
	public String getDictType(byte dictType) {
		return RAZConstantDictionaryUtil.getRAZConstantsValue(dictType);
	}

	@Override
	public String getData(T dataId, short synonymIndex) {
		// The synonym index is ignored, so every synonym of an id yields the same text; an id
		// absent from the map gives null.
		return idVSOrgData.get(dataId);
	}

	@Override
	public byte getStemmedMatchCategory(byte matchCategory) {
		// Constants have no separate stemmed category, so a stemmed match keeps the category it
		// came in with.
		return matchCategory;
	}
}
