package com.zoho.nlp.datamodel.dict.constant;

import com.zoho.nlp.datamodel.dict.NLPConstantDictionaryUtil;
import com.zoho.nlp.raz.trie.dictionary.constants.RAZConstantsDataImpl;

import java.util.Map;

/**
 * Tree data source for the constant dictionaries: the older RAZConstantsDataImpl, with the
 * dictionary types of NLPConstantDictionaryUtil.
 */
public class NLPConstantsDataImpl<T> extends RAZConstantsDataImpl<T> {

	public NLPConstantsDataImpl(Map<T, String> idVSOrgData) {
		super(idVSOrgData);
	}

	@Override
	public String getDictType(byte dictType) {
		return NLPConstantDictionaryUtil.getConstantType(dictType);
	}
}
