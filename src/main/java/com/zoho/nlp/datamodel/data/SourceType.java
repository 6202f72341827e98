package com.zoho.nlp.datamodel.data;

/**
 * Where column data is matched: the program's own trie over the data (PRIMARY) or the host's
 * data source (SECONDARY).
 */
public enum SourceType {
	PRIMARY,
	SECONDARY
}
