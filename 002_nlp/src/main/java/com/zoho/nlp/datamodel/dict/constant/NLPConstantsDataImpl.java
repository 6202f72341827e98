package com.zoho.nlp.datamodel.dict.constant;

import com.zoho.nlp.datamodel.dict.NLPConstantDictionaryUtil;
import com.zoho.nlp.matchfinder.data.TreeDataInterface;

import java.util.Map;

/**
 * Tree data source for the constant dictionaries: each id maps to the original text held in the
 * map given to the constructor, which is kept by reference.
 */
public class NLPConstantsDataImpl<T> implements TreeDataInterface<T> {

	private final Map<T, String> idVSOrgData;

	public NLPConstantsDataImpl(Map<T, String> idVSOrgData) {
		this.idVSOrgData = idVSOrgData;
	}

	@Override
	public String getDictType(byte dictType) {
		return NLPConstantDictionaryUtil.getConstantType(dictType);
	}

	@Override
	public String getData(T dataId, short synonymIndex) {
		return idVSOrgData.get(dataId);
	}

	@Override
	public byte getStemmedMatchCategory(byte matchCategory) {
		return matchCategory;
	}
}
