/*
 * Holds two static lookup tables that are filled once when the class loads. One is a two-way
 * mapping between each data match category and its byte code, and the other maps each non-fuzzy
 * category to its stemmed counterpart. The three static methods only read these tables, so they
 * need no instance and never change the mappings.
 */
package com.zoho.nlp.matchfinder.data;

import com.zoho.nlp.datastructure.BidirectionalMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps each match category to the byte code stored in leaves and back again; the codes 0 to 5 must
 * stay distinct for the reverse lookup to work.
 */
public class DataMatchUtil
{
	private static final BidirectionalMap<DataMatchCategory, Byte> DATAMATCHCATEGORY_VALUE_MAP = new BidirectionalMap<DataMatchCategory, Byte>();
	private static final Map<DataMatchCategory, DataMatchCategory> DATAMATCHCATEGORY_ORG_VS_STEMMED_MAP = new HashMap<DataMatchCategory, DataMatchCategory>();
	static
	{
		DATAMATCHCATEGORY_VALUE_MAP.put(DataMatchCategory.DATA, (byte)0);
		// Non-stemmed categories point to their stemmed form and stemmed ones point to themselves,
		// so DATA gives DATA_STEMMED and DATA_STEMMED gives DATA_STEMMED again.
		DATAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DataMatchCategory.DATA, DataMatchCategory.DATA_STEMMED);
		
		DATAMATCHCATEGORY_VALUE_MAP.put(DataMatchCategory.DATA_STEMMED, (byte)1);
		DATAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DataMatchCategory.DATA_STEMMED, DataMatchCategory.DATA_STEMMED);
		
		DATAMATCHCATEGORY_VALUE_MAP.put(DataMatchCategory.DATA_SYNONYM, (byte)2);
		DATAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DataMatchCategory.DATA_SYNONYM, DataMatchCategory.DATA_SYNONYM_STEMMED);
		
		DATAMATCHCATEGORY_VALUE_MAP.put(DataMatchCategory.DATA_SYNONYM_STEMMED, (byte)3);
		DATAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DataMatchCategory.DATA_SYNONYM_STEMMED, DataMatchCategory.DATA_SYNONYM_STEMMED);
		
		// Fuzzy categories have no stemmed form.
		DATAMATCHCATEGORY_VALUE_MAP.put(DataMatchCategory.DATA_FUZZY, (byte)4);
		DATAMATCHCATEGORY_VALUE_MAP.put(DataMatchCategory.DATA_SYNONYM_FUZZY, (byte)5);
	}
	public static DataMatchCategory getDataMatchCategory(byte dbMatchCategoryByteValue)
	{
		return DATAMATCHCATEGORY_VALUE_MAP.getKey(dbMatchCategoryByteValue);
	}
	public static byte getDataMatchCategory(DataMatchCategory dbMatchCategoryEnumValue)
	{
		return DATAMATCHCATEGORY_VALUE_MAP.getVal(dbMatchCategoryEnumValue);
	}
	/**
	 * Fuzzy categories were never added to the stemmed map, so HashMap.get returns null for them.
	 */
	public static DataMatchCategory getStemmedType(DataMatchCategory targetDDMetaMatchCategory)
	{
		return DATAMATCHCATEGORY_ORG_VS_STEMMED_MAP.get(targetDDMetaMatchCategory);
	}
}
