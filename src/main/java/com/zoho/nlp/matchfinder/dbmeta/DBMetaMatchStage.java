/*
 * DBMetaRank compares these by declaration order and uses their ordinal in its score.
 */
package com.zoho.nlp.matchfinder.dbmeta;

public enum DBMetaMatchStage {
	DIRECT,
	STEMMED,
	DEFAULT,
	PARTIAL,
	BACKUP,
	MISC;
}
