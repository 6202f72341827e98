package com.zoho.nlp.datamodel.dict;

/**
 * The kind of place a geo dictionary match names.
 */
public enum GeoDictType {
	COUNTRY
}
