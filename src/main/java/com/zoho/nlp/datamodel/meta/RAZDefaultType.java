package com.zoho.nlp.datamodel.meta;

/**
 * The kind of column to look for when a question needs one it did not name: the best related
 * dimension or the best related date column (getBestRelatedColumn of the complex-query and
 * insight engines). The same names as in DefaultType.
 */
public enum RAZDefaultType {
	DIMENSION, DATE
}
