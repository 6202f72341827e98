package com.zoho.nlp.datamodel;

/**
 * How far a data model (database, cluster or column data) has been prepared for matching.
 * NOT_SEALED: nothing computed yet; PARTIAL: some clusters only; LIGHT_WEIGHT: the index
 * without the heavier structures; HEAVY_WEIGHT: everything computed.
 */
public enum SealMode {
	NOT_SEALED,
	PARTIAL,
	LIGHT_WEIGHT,
	HEAVY_WEIGHT
}
