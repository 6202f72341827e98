/*
 * Lists 36 ways a query token can match table or column metadata, each with a fixed integer code
 * from 0 to 35 that getMatchCategory returns.
 */
package com.zoho.nlp.matchfinder.dbmeta;

import com.zoho.nlp.matchfinder.MatchCategory;

import java.io.Serializable;

/**
 * These are used in TrieLeaf to specify the MatchCategory of the table or column
 *
 */
public enum DBMetaMatchCategory implements Serializable,MatchCategory {
	
	/**
	 * Codes 0–7 cover names and synonyms, whole or split, and 8–15 repeat them stemmed. Codes
	 * 16–17 are table-column names, 18–26 are fuzzy forms of the unstemmed kinds and 27–35 are
	 * fuzzy forms of the stemmed kinds.
	 */
	COLUMN_NAME(0),
	COLUMN_SYNONYM(1),
	COLUMN_NAME_SPLIT(2),
	COLUMN_SYNONYM_SPLIT(3),
	TABLE_NAME(4),
	TABLE_SYNONYM(5),
	TABLE_NAME_SPLIT(6),
	TABLE_SYNONYM_SPLIT(7),
	COLUMN_NAME_STEMMED(8),
	COLUMN_SYNONYM_STEMMED(9),
	COLUMN_NAME_SPLIT_STEMMED(10),
	COLUMN_SYNONYM_SPLIT_STEMMED(11),
	TABLE_NAME_STEMMED(12),
	TABLE_SYNONYM_STEMMED(13),
	TABLE_NAME_SPLIT_STEMMED(14),
	TABLE_SYNONYM_SPLIT_STEMMED(15),
	TABLE_COLUMN_NAME(16),
	TABLE_COLUMN_NAME_STEMMED(17),
	COLUMN_NAME_FUZZY(18),
	COLUMN_SYNONYM_FUZZY(19),
	COLUMN_NAME_SPLIT_FUZZY(20),
	COLUMN_SYNONYM_SPLIT_FUZZY(21),
	TABLE_NAME_FUZZY(22),
	TABLE_SYNONYM_FUZZY(23),
	TABLE_NAME_SPLIT_FUZZY(24),
	TABLE_SYNONYM_SPLIT_FUZZY(25),
	TABLE_COLUMN_NAME_FUZZY(26),
	COLUMN_NAME_STEMMED_FUZZY(27),
	COLUMN_SYNONYM_STEMMED_FUZZY(28),
	COLUMN_NAME_SPLIT_STEMMED_FUZZY(29),
	COLUMN_SYNONYM_SPLIT_STEMMED_FUZZY(30),
	TABLE_NAME_STEMMED_FUZZY(31),
	TABLE_SYNONYM_STEMMED_FUZZY(32),
	TABLE_NAME_SPLIT_STEMMED_FUZZY(33),
	TABLE_SYNONYM_SPLIT_STEMMED_FUZZY(34),
	TABLE_COLUMN_NAME_STEMMED_FUZZY(35),
	;

	/**
	 * Each code equals the constant's zero-based declaration position; for example, TABLE_NAME is
	 * fifth and carries 4.
	 */
	private int dbDataMatchCategory;
	
	private DBMetaMatchCategory(int dbDataMatchCategory){
		this.dbDataMatchCategory = dbDataMatchCategory;
	}

	@Override
	public int getMatchCategory() {
		return dbDataMatchCategory;
	}
	
	@Override
	public String toString(){
		// Prints the numeric code rather than the constant name, so TABLE_NAME shows as
		// DBMetaMatchCategory:4.
		return "DBMetaMatchCategory:"+dbDataMatchCategory;
	}
}
