/*
 * Static lookup tables for DB-data match categories. One table converts each category to and from
 * the byte stored in tree leaves. The other two give a category's stemmed variant and its fuzzy
 * variant. A further method folds stemmed categories back onto their unstemmed base.
 */
package com.zoho.nlp.matchfinder.dbdata;

import com.zoho.nlp.datastructure.BidirectionalMap;

import java.util.HashMap;
import java.util.Map;

public class DBDataMatchUtil {

	/**
	 * A two-way map between each category and a byte from 0 to 15, so leaves can store a single
	 * byte and readers can recover the category.
	 */
	private static final BidirectionalMap<DBDataMatchCategory, Byte> DBDATAMATCHCATEGORY_VALUE_MAP = new BidirectionalMap<>();
	/**
	 * Only the 8 non-fuzzy categories have entries here. Stemmed categories map to themselves, so
	 * getStemmedType returns null for any fuzzy category.
	 */
	private static final Map<DBDataMatchCategory, DBDataMatchCategory> DBMDATAMATCHCATEGORY_ORG_VS_STEMMED_MAP = new HashMap();
	/**
	 * All 16 categories have entries here. Non-fuzzy categories map to their fuzzy counterparts
	 * and fuzzy categories map to themselves. For example, DATA_SYNONYM_SPLIT_STEMMED maps to
	 * DATA_SYNONYM_SPLIT_STEMMED_FUZZY.
	 */
	private static final Map<DBDataMatchCategory, DBDataMatchCategory> DBMDATAMATCHCATEGORY_ORG_VS_FUZZY_MAP = new HashMap();

	static {
		// Non-fuzzy categories take bytes 0 to 7, with each unstemmed category followed directly
		// by its stemmed form. Fuzzy categories take 8 to 15, with the four unstemmed fuzzy forms
		// first. Changing any of these bytes changes how leaves already built with the old values
		// are read back.
		DBDATAMATCHCATEGORY_VALUE_MAP.put(DBDataMatchCategory.DATA, (byte) 0);
		DBMDATAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBDataMatchCategory.DATA, DBDataMatchCategory.DATA_STEMMED);
		DBMDATAMATCHCATEGORY_ORG_VS_FUZZY_MAP.put(DBDataMatchCategory.DATA, DBDataMatchCategory.DATA_FUZZY);
		DBDATAMATCHCATEGORY_VALUE_MAP.put(DBDataMatchCategory.DATA_STEMMED, (byte) 1);
		DBMDATAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBDataMatchCategory.DATA_STEMMED, DBDataMatchCategory.DATA_STEMMED);
		DBMDATAMATCHCATEGORY_ORG_VS_FUZZY_MAP.put(DBDataMatchCategory.DATA_STEMMED, DBDataMatchCategory.DATA_STEMMED_FUZZY);
		DBDATAMATCHCATEGORY_VALUE_MAP.put(DBDataMatchCategory.DATA_SYNONYM, (byte) 2);
		DBMDATAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBDataMatchCategory.DATA_SYNONYM, DBDataMatchCategory.DATA_SYNONYM_STEMMED);
		DBMDATAMATCHCATEGORY_ORG_VS_FUZZY_MAP.put(DBDataMatchCategory.DATA_SYNONYM, DBDataMatchCategory.DATA_SYNONYM_FUZZY);
		DBDATAMATCHCATEGORY_VALUE_MAP.put(DBDataMatchCategory.DATA_SYNONYM_STEMMED, (byte) 3);
		DBMDATAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBDataMatchCategory.DATA_SYNONYM_STEMMED, DBDataMatchCategory.DATA_SYNONYM_STEMMED);
		DBMDATAMATCHCATEGORY_ORG_VS_FUZZY_MAP.put(DBDataMatchCategory.DATA_SYNONYM_STEMMED, DBDataMatchCategory.DATA_SYNONYM_STEMMED_FUZZY);
		DBDATAMATCHCATEGORY_VALUE_MAP.put(DBDataMatchCategory.DATA_SPLIT, (byte) 4);
		DBMDATAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBDataMatchCategory.DATA_SPLIT, DBDataMatchCategory.DATA_SPLIT_STEMMED);
		DBMDATAMATCHCATEGORY_ORG_VS_FUZZY_MAP.put(DBDataMatchCategory.DATA_SPLIT, DBDataMatchCategory.DATA_SPLIT_FUZZY);
		DBDATAMATCHCATEGORY_VALUE_MAP.put(DBDataMatchCategory.DATA_SPLIT_STEMMED, (byte) 5);
		DBMDATAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBDataMatchCategory.DATA_SPLIT_STEMMED, DBDataMatchCategory.DATA_SPLIT_STEMMED);
		DBMDATAMATCHCATEGORY_ORG_VS_FUZZY_MAP.put(DBDataMatchCategory.DATA_SPLIT_STEMMED, DBDataMatchCategory.DATA_SPLIT_STEMMED_FUZZY);
		DBDATAMATCHCATEGORY_VALUE_MAP.put(DBDataMatchCategory.DATA_SYNONYM_SPLIT, (byte) 6);
		DBMDATAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBDataMatchCategory.DATA_SYNONYM_SPLIT, DBDataMatchCategory.DATA_SYNONYM_SPLIT_STEMMED);
		DBMDATAMATCHCATEGORY_ORG_VS_FUZZY_MAP.put(DBDataMatchCategory.DATA_SYNONYM_SPLIT, DBDataMatchCategory.DATA_SYNONYM_SPLIT_FUZZY);
		DBDATAMATCHCATEGORY_VALUE_MAP.put(DBDataMatchCategory.DATA_SYNONYM_SPLIT_STEMMED, (byte) 7);
		DBMDATAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBDataMatchCategory.DATA_SYNONYM_SPLIT_STEMMED, DBDataMatchCategory.DATA_SYNONYM_SPLIT_STEMMED);
		DBMDATAMATCHCATEGORY_ORG_VS_FUZZY_MAP.put(DBDataMatchCategory.DATA_SYNONYM_SPLIT_STEMMED, DBDataMatchCategory.DATA_SYNONYM_SPLIT_STEMMED_FUZZY);
		// A fuzzy category has no stemmed entry, because stemming is already part of the fuzzy
		// form it maps to.
		DBDATAMATCHCATEGORY_VALUE_MAP.put(DBDataMatchCategory.DATA_FUZZY, (byte) 8);
		DBDATAMATCHCATEGORY_VALUE_MAP.put(DBDataMatchCategory.DATA_SYNONYM_FUZZY, (byte) 9);
		DBDATAMATCHCATEGORY_VALUE_MAP.put(DBDataMatchCategory.DATA_SPLIT_FUZZY, (byte) 10);
		DBDATAMATCHCATEGORY_VALUE_MAP.put(DBDataMatchCategory.DATA_SYNONYM_SPLIT_FUZZY, (byte) 11);
		DBDATAMATCHCATEGORY_VALUE_MAP.put(DBDataMatchCategory.DATA_STEMMED_FUZZY, (byte) 12);
		DBDATAMATCHCATEGORY_VALUE_MAP.put(DBDataMatchCategory.DATA_SYNONYM_STEMMED_FUZZY, (byte) 13);
		DBDATAMATCHCATEGORY_VALUE_MAP.put(DBDataMatchCategory.DATA_SPLIT_STEMMED_FUZZY, (byte) 14);
		DBDATAMATCHCATEGORY_VALUE_MAP.put(DBDataMatchCategory.DATA_SYNONYM_SPLIT_STEMMED_FUZZY, (byte) 15);
		DBMDATAMATCHCATEGORY_ORG_VS_FUZZY_MAP.put(DBDataMatchCategory.DATA_FUZZY, DBDataMatchCategory.DATA_FUZZY);
		DBMDATAMATCHCATEGORY_ORG_VS_FUZZY_MAP.put(DBDataMatchCategory.DATA_SYNONYM_FUZZY, DBDataMatchCategory.DATA_SYNONYM_FUZZY);
		DBMDATAMATCHCATEGORY_ORG_VS_FUZZY_MAP.put(DBDataMatchCategory.DATA_SPLIT_FUZZY, DBDataMatchCategory.DATA_SPLIT_FUZZY);
		DBMDATAMATCHCATEGORY_ORG_VS_FUZZY_MAP.put(DBDataMatchCategory.DATA_SYNONYM_SPLIT_FUZZY, DBDataMatchCategory.DATA_SYNONYM_SPLIT_FUZZY);
		DBMDATAMATCHCATEGORY_ORG_VS_FUZZY_MAP.put(DBDataMatchCategory.DATA_STEMMED_FUZZY, DBDataMatchCategory.DATA_STEMMED_FUZZY);
		DBMDATAMATCHCATEGORY_ORG_VS_FUZZY_MAP.put(DBDataMatchCategory.DATA_SYNONYM_STEMMED_FUZZY, DBDataMatchCategory.DATA_SYNONYM_STEMMED_FUZZY);
		DBMDATAMATCHCATEGORY_ORG_VS_FUZZY_MAP.put(DBDataMatchCategory.DATA_SPLIT_STEMMED_FUZZY, DBDataMatchCategory.DATA_SPLIT_STEMMED_FUZZY);
		DBMDATAMATCHCATEGORY_ORG_VS_FUZZY_MAP.put(DBDataMatchCategory.DATA_SYNONYM_SPLIT_STEMMED_FUZZY, DBDataMatchCategory.DATA_SYNONYM_SPLIT_STEMMED_FUZZY);
	}

	public static DBDataMatchCategory getDBDataMatchCategory(byte dbMatchCategoryByteValue) {
		// The byte is looked up in the reverse direction of the two-way map.
		return DBDATAMATCHCATEGORY_VALUE_MAP.getKey(dbMatchCategoryByteValue);
	}

	public static byte getDBDataMatchCategory(DBDataMatchCategory dbMatchCategoryEnumValue) {
		// The stored Byte is unboxed into the primitive return value.
		return DBDATAMATCHCATEGORY_VALUE_MAP.getVal(dbMatchCategoryEnumValue);
	}

	/**
	 * Returns the stemmed counterpart for an unstemmed category, the same category for a stemmed
	 * one, and null for any fuzzy category.
	 */
	public static DBDataMatchCategory getStemmedType(DBDataMatchCategory targetDDMetaMatchCategory) {
		return DBMDATAMATCHCATEGORY_ORG_VS_STEMMED_MAP.get(targetDDMetaMatchCategory);
	}

	public static DBDataMatchCategory getFuzzyMatchType(DBDataMatchCategory targetDDMetaMatchCategory) {
		return DBMDATAMATCHCATEGORY_ORG_VS_FUZZY_MAP.get(targetDDMetaMatchCategory);
	}

	/**
	 * Maps each of the four stemmed non-fuzzy categories to its unstemmed base, for example
	 * DATA_SPLIT_STEMMED becomes DATA_SPLIT. Every other category, including the fuzzy ones such
	 * as DATA_STEMMED_FUZZY, is returned unchanged. A null argument throws NullPointerException at
	 * the first equals call.
	 */
	public static DBDataMatchCategory getCombinedDirectAndStemmedType(DBDataMatchCategory dbDataMatchCategory) {
		if (dbDataMatchCategory.equals(DBDataMatchCategory.DATA_STEMMED)) {
			dbDataMatchCategory = DBDataMatchCategory.DATA;
		} else if (dbDataMatchCategory.equals(DBDataMatchCategory.DATA_SYNONYM_STEMMED)) {
				dbDataMatchCategory = DBDataMatchCategory.DATA_SYNONYM;
		} else if (dbDataMatchCategory.equals(DBDataMatchCategory.DATA_SPLIT_STEMMED)) {
				dbDataMatchCategory = DBDataMatchCategory.DATA_SPLIT;
		} else if (dbDataMatchCategory.equals(DBDataMatchCategory.DATA_SYNONYM_SPLIT_STEMMED)) {
				dbDataMatchCategory = DBDataMatchCategory.DATA_SYNONYM_SPLIT;
		}
		return dbDataMatchCategory;
	}
}
