/*
 * Fixed set of categories a database-metadata match can fall into, each carrying an integer code;
 * the constructor stores it and getMatchCategory returns it, with codes running 0 to 17 in
 * declaration order.
 */
package com.zoho.nlp.matchfinder.dbmeta;

import com.zoho.nlp.matchfinder.MatchCategory;

import java.io.Serializable;

public enum DBMetaMatchCategory implements Serializable, MatchCategory
{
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
	TABLE_COLUMN_NAME_STEMMED(17);
	
	private int dbDataMatchCategory;
	
	DBMetaMatchCategory(int dbDataMatchCategory){
		this.dbDataMatchCategory=dbDataMatchCategory;
	}
	
	public int getMatchCategory(){
		return dbDataMatchCategory;
	}
	
	/**
	 * Prints only the code, so COLUMN_SYNONYM shows as "DBMetaMatchCategory:1" rather than the
	 * constant's name.
	 */
	public String toString(){
		return "DBMetaMatchCategory:"+dbDataMatchCategory+"";
	}
}
