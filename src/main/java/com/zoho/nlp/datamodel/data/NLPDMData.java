package com.zoho.nlp.datamodel.data;

/**
 * The host's column data source, named by the property NLP_DM_DATA_CLASS: tells whether the
 * stored column values (SRL data) or their synonyms changed since a cached copy was made.
 */
public interface NLPDMData {

	/**
	 * TRUE when the column values of the database changed after createdTime (epoch ms).
	 */
	public Boolean isSRLDataModified(Long createdTime, Object dbID);

	/**
	 * TRUE when the data synonyms of the database changed after createdTime (epoch ms).
	 */
	public Boolean isdataSynonymModified(Long createdTime, Object dbID);
}
