/*
 * Categories that key the default-type IDHolder map in DataModelPreprocessedIndex.
 */
package com.zoho.nlp.datamodel.meta;

public enum DefaultType {
	DIMENSION,MEASURE,DATE,NIL;
}
