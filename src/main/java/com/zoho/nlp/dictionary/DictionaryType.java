package com.zoho.nlp.dictionary;

/**
 * A kind of synonym dictionary that DictionaryHandler loads and keeps per service and language.
 */
public interface DictionaryType {

	/**
	 * @return the key of the loader property that names the dictionary's XML file
	 */
	String getFilePathProperty();
}
