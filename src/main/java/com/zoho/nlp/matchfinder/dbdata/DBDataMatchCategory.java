/*
 * Defines sixteen data match kinds, one for each combination of the four modifiers, and exposes
 * each kind's int code through the MatchCategory interface.
 */
package com.zoho.nlp.matchfinder.dbdata;

import com.zoho.nlp.matchfinder.MatchCategory;

import java.io.Serializable;

/**
 * Codes act as bit flags: 1 stemmed, 2 synonym, 4 split, 8 fuzzy. For example, DATA_SYNONYM_SPLIT_STEMMED
 * is 1+2+4 = 7.
 */
public enum DBDataMatchCategory implements Serializable,MatchCategory
{
	DATA(0),
	DATA_STEMMED(1),
	DATA_SYNONYM(2),
	DATA_SYNONYM_STEMMED(3),
	DATA_SPLIT(4),
	DATA_SPLIT_STEMMED(5),
	DATA_SYNONYM_SPLIT(6),
	DATA_SYNONYM_SPLIT_STEMMED(7),
	DATA_FUZZY(8),
	DATA_STEMMED_FUZZY(9),
	DATA_SYNONYM_FUZZY(10),
	DATA_SYNONYM_STEMMED_FUZZY(11),
	DATA_SPLIT_FUZZY(12),
	DATA_SPLIT_STEMMED_FUZZY(13),
	DATA_SYNONYM_SPLIT_FUZZY(14),
	DATA_SYNONYM_SPLIT_STEMMED_FUZZY(15);

	/**
	 * Each code currently equals the constant's ordinal, but callers should read it from
	 * getMatchCategory rather than from ordinal.
	 */
	private int dbDataMatchCategory;
	
	private DBDataMatchCategory(int metaTypeVal)
	{
		this.dbDataMatchCategory = metaTypeVal;
	}
	
	/**
	 * For example, DATA_SPLIT_FUZZY gives 4+8 = 12.
	 */
	@Override
	public int getMatchCategory()
	{
		return dbDataMatchCategory;
	}
}
