package com.zoho.nlp.datamodel.meta;

/**
 * The host's data model metadata source, named by the property NLP_DM_META_CLASS.
 */
public interface NLPDMMeta {

	/**
	 * The ids of the clusters (groups of related tables) of the database.
	 */
	public Long[] getNLPClusterIDs(Long dbID);
}
