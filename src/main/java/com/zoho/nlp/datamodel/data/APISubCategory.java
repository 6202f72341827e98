package com.zoho.nlp.datamodel.data;

/**
 * Narrows an APICategory to the caller that made the call.
 */
public enum APISubCategory {
	ENTITY_MATCH_POPULATOR
}
