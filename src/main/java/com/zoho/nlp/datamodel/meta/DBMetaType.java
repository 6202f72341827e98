package com.zoho.nlp.datamodel.meta;

/**
 * DBMetaUtil maps each constant to a byte code; keep both in step.
 */
public enum DBMetaType {
	/**
	 * Regular DBMeta
	 */
	ACTUAL_META,
	/**
	 * Synonym
	 */
	SYNONYM,
	/**
	 * Split column names
	 */
	META_SPLIT,
	/**
	 * Split column synonyms
	 */
	SYNONYM_SPLIT;
}
