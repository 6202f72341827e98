package com.zoho.nlp.datamodel.dict.constant;

/**
 * The host's constants dictionary plug-in, named by the property NLP_DICT_CONST_CLASS. The first
 * commit calls no member of it; NLPUtil.getNLPDictConstImpl only builds the configured class.
 */
public interface NLPDictConstant {
}
