package com.zoho.nlp.datamodel.meta;

/**
 * How a column's type fits the NER tag of the words that named it: MATCH when the type suits
 * the tag, MISMATCH when it does not, NOT_APPLICABLE when the tag says nothing about types.
 */
public enum ColumnTypeNERRelation {
	MATCH, MISMATCH, NOT_APPLICABLE
}
