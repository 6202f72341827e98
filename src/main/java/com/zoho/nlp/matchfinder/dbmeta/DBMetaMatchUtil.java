/*
 * Translates match categories to and from compact byte codes and maps each category to its stemmed
 * form. Both tables are filled once in the static block and only read afterwards. The byte codes
 * equal each constant's getMatchCategory value, which lets a tree leaf store a category as one
 * byte and have it turned back into the enum later.
 */
package com.zoho.nlp.matchfinder.dbmeta;

import com.zoho.nlp.datastructure.BidirectionalMap;

import java.util.HashMap;
import java.util.Map;

public class DBMetaMatchUtil 
{
	/**
	 * Two-way table between each of the 18 categories and its byte code, 0 to 17; the enum-taking
	 * getDBMetaMatchCategory reads it forward and the byte-taking one reads it backward.
	 */
	private static final BidirectionalMap<DBMetaMatchCategory, Byte> DBMETAMATCHCATEGORY_VALUE_MAP = new BidirectionalMap<>();
	/**
	 * Maps a category to its stemmed counterpart; stemmed categories map to themselves, so
	 * applying the lookup twice gives the same result as once.
	 */
	private static final Map<DBMetaMatchCategory,DBMetaMatchCategory> DBMETAMATCHCATEGORY_ORG_VS_STEMMED_MAP=new HashMap<DBMetaMatchCategory,DBMetaMatchCategory>();
	/**
	 * Entries come in pairs, code then stemmed form. For each unstemmed category the stemmed code
	 * is its code plus 8, e.g. COLUMN_SYNONYM_SPLIT 3 maps to COLUMN_SYNONYM_SPLIT_STEMMED 11,
	 * except TABLE_COLUMN_NAME 16, whose stemmed form is 17. A new constant in DBMetaMatchCategory
	 * needs entries in both maps here.
	 */
	static
	{
		DBMETAMATCHCATEGORY_VALUE_MAP.put(DBMetaMatchCategory.COLUMN_NAME, (byte) 0);
		DBMETAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBMetaMatchCategory.COLUMN_NAME,DBMetaMatchCategory.COLUMN_NAME_STEMMED);
		DBMETAMATCHCATEGORY_VALUE_MAP.put(DBMetaMatchCategory.COLUMN_SYNONYM, (byte) 1);
		DBMETAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBMetaMatchCategory.COLUMN_SYNONYM,DBMetaMatchCategory.COLUMN_SYNONYM_STEMMED);
		DBMETAMATCHCATEGORY_VALUE_MAP.put(DBMetaMatchCategory.COLUMN_NAME_SPLIT, (byte) 2);
		DBMETAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBMetaMatchCategory.COLUMN_NAME_SPLIT,DBMetaMatchCategory.COLUMN_NAME_SPLIT_STEMMED);
		DBMETAMATCHCATEGORY_VALUE_MAP.put(DBMetaMatchCategory.COLUMN_SYNONYM_SPLIT, (byte) 3);
		DBMETAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBMetaMatchCategory.COLUMN_SYNONYM_SPLIT,DBMetaMatchCategory.COLUMN_SYNONYM_SPLIT_STEMMED);
		DBMETAMATCHCATEGORY_VALUE_MAP.put(DBMetaMatchCategory.TABLE_NAME, (byte) 4);
		DBMETAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBMetaMatchCategory.TABLE_NAME,DBMetaMatchCategory.TABLE_NAME_STEMMED);
		DBMETAMATCHCATEGORY_VALUE_MAP.put(DBMetaMatchCategory.TABLE_SYNONYM, (byte) 5);
		DBMETAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBMetaMatchCategory.TABLE_SYNONYM,DBMetaMatchCategory.TABLE_SYNONYM_STEMMED);
		DBMETAMATCHCATEGORY_VALUE_MAP.put(DBMetaMatchCategory.TABLE_NAME_SPLIT, (byte) 6);
		DBMETAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBMetaMatchCategory.TABLE_NAME_SPLIT,DBMetaMatchCategory.TABLE_NAME_SPLIT_STEMMED);
		DBMETAMATCHCATEGORY_VALUE_MAP.put(DBMetaMatchCategory.TABLE_SYNONYM_SPLIT, (byte) 7);
		DBMETAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBMetaMatchCategory.TABLE_SYNONYM_SPLIT,DBMetaMatchCategory.TABLE_SYNONYM_SPLIT_STEMMED);
		DBMETAMATCHCATEGORY_VALUE_MAP.put(DBMetaMatchCategory.COLUMN_NAME_STEMMED, (byte) 8);
		DBMETAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBMetaMatchCategory.COLUMN_NAME_STEMMED,DBMetaMatchCategory.COLUMN_NAME_STEMMED);
		DBMETAMATCHCATEGORY_VALUE_MAP.put(DBMetaMatchCategory.COLUMN_SYNONYM_STEMMED, (byte) 9);
		DBMETAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBMetaMatchCategory.COLUMN_SYNONYM_STEMMED,DBMetaMatchCategory.COLUMN_SYNONYM_STEMMED);
		DBMETAMATCHCATEGORY_VALUE_MAP.put(DBMetaMatchCategory.COLUMN_NAME_SPLIT_STEMMED, (byte) 10);
		DBMETAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBMetaMatchCategory.COLUMN_NAME_SPLIT_STEMMED,DBMetaMatchCategory.COLUMN_NAME_SPLIT_STEMMED);
		DBMETAMATCHCATEGORY_VALUE_MAP.put(DBMetaMatchCategory.COLUMN_SYNONYM_SPLIT_STEMMED, (byte) 11);
		DBMETAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBMetaMatchCategory.COLUMN_SYNONYM_SPLIT_STEMMED,DBMetaMatchCategory.COLUMN_SYNONYM_SPLIT_STEMMED);
		DBMETAMATCHCATEGORY_VALUE_MAP.put(DBMetaMatchCategory.TABLE_NAME_STEMMED, (byte) 12);
		DBMETAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBMetaMatchCategory.TABLE_NAME_STEMMED,DBMetaMatchCategory.TABLE_NAME_STEMMED);
		DBMETAMATCHCATEGORY_VALUE_MAP.put(DBMetaMatchCategory.TABLE_SYNONYM_STEMMED, (byte) 13);
		DBMETAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBMetaMatchCategory.TABLE_SYNONYM_STEMMED,DBMetaMatchCategory.TABLE_SYNONYM_STEMMED);
		DBMETAMATCHCATEGORY_VALUE_MAP.put(DBMetaMatchCategory.TABLE_NAME_SPLIT_STEMMED, (byte) 14);
		DBMETAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBMetaMatchCategory.TABLE_NAME_SPLIT_STEMMED,DBMetaMatchCategory.TABLE_NAME_SPLIT_STEMMED);
		DBMETAMATCHCATEGORY_VALUE_MAP.put(DBMetaMatchCategory.TABLE_SYNONYM_SPLIT_STEMMED, (byte) 15);
		DBMETAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBMetaMatchCategory.TABLE_SYNONYM_SPLIT_STEMMED,DBMetaMatchCategory.TABLE_SYNONYM_SPLIT_STEMMED);
		DBMETAMATCHCATEGORY_VALUE_MAP.put(DBMetaMatchCategory.TABLE_COLUMN_NAME, (byte) 16);
		DBMETAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBMetaMatchCategory.TABLE_COLUMN_NAME,DBMetaMatchCategory.TABLE_COLUMN_NAME_STEMMED);
		DBMETAMATCHCATEGORY_VALUE_MAP.put(DBMetaMatchCategory.TABLE_COLUMN_NAME_STEMMED, (byte) 17);
		DBMETAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBMetaMatchCategory.TABLE_COLUMN_NAME_STEMMED,DBMetaMatchCategory.TABLE_COLUMN_NAME_STEMMED);
	}


	/**
	 * Reverse lookup from a stored byte code, e.g. 9 gives COLUMN_SYNONYM_STEMMED.
	 */
	public static DBMetaMatchCategory getDBMetaMatchCategory(byte dbMatchCategoryByteValue)
	{
		return DBMETAMATCHCATEGORY_VALUE_MAP.getKey(dbMatchCategoryByteValue);
	}


	/**
	 * Forward lookup; the stored Byte is unboxed to byte, and every constant has an entry, e.g.
	 * TABLE_NAME gives 4.
	 */
	public static byte getDBMetaMatchCategory(DBMetaMatchCategory dbMatchCategoryEnumValue)
	{
		return DBMETAMATCHCATEGORY_VALUE_MAP.getVal(dbMatchCategoryEnumValue);
	}
	
	/**
	 * E.g. TABLE_NAME gives TABLE_NAME_STEMMED and TABLE_NAME_STEMMED gives itself; a null
	 * argument yields null, since HashMap allows a null-key lookup.
	 */
	public static DBMetaMatchCategory getStemmedType(DBMetaMatchCategory targetDDMetaMatchCategory)
	{
		return DBMETAMATCHCATEGORY_ORG_VS_STEMMED_MAP.get(targetDDMetaMatchCategory);
	}
}
