/*
 * Translates match categories between the enum form and the single-byte form stored on leaves, and
 * maps each category to its stemmed variant. The byte map is a two-way lookup filled once in
 * static initialisers, so both directions agree. DBDataUtil and DBDataMiscImpl use it to decode
 * leaf bytes before switching on the category.
 */
package com.zoho.nlp.matchfinder.dbdata;

import com.zoho.nlp.datastructure.BidirectionalMap;

import java.util.HashMap;
import java.util.Map;

public class DBDataMatchUtil {

    /**
     * Codes run from 0 to 7, one per category. In these assignments each stemmed category's code
     * is its unstemmed code plus one, e.g. DATA_SPLIT is 4 and DATA_SPLIT_STEMMED is 5. Changing a
     * code changes how stored leaf bytes are read.
     */
    private static final BidirectionalMap<DBDataMatchCategory, Byte> DBDATAMATCHCATEGORY_VALUE_MAP = new BidirectionalMap<>();

    static {
        DBDATAMATCHCATEGORY_VALUE_MAP.put(DBDataMatchCategory.DATA, (byte) 0);
        DBDATAMATCHCATEGORY_VALUE_MAP.put(DBDataMatchCategory.DATA_STEMMED, (byte) 1);
        DBDATAMATCHCATEGORY_VALUE_MAP.put(DBDataMatchCategory.DATA_SYNONYM, (byte) 2);
        DBDATAMATCHCATEGORY_VALUE_MAP.put(DBDataMatchCategory.DATA_SYNONYM_STEMMED, (byte) 3);
        DBDATAMATCHCATEGORY_VALUE_MAP.put(DBDataMatchCategory.DATA_SPLIT, (byte) 4);
        DBDATAMATCHCATEGORY_VALUE_MAP.put(DBDataMatchCategory.DATA_SPLIT_STEMMED, (byte) 5);
        DBDATAMATCHCATEGORY_VALUE_MAP.put(DBDataMatchCategory.DATA_SYNONYM_SPLIT, (byte) 6);
        DBDATAMATCHCATEGORY_VALUE_MAP.put(DBDataMatchCategory.DATA_SYNONYM_SPLIT_STEMMED, (byte) 7);
    }

    /**
     * Stemmed categories map to themselves, so applying getStemmedType twice gives the same result
     * as applying it once: DATA_SYNONYM becomes DATA_SYNONYM_STEMMED, which then stays
     * DATA_SYNONYM_STEMMED.
     */
    private static final Map<DBDataMatchCategory, DBDataMatchCategory> DBMDATAMATCHCATEGORY_ORG_VS_STEMMED_MAP = new HashMap<>();

    static {
        DBMDATAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBDataMatchCategory.DATA, DBDataMatchCategory.DATA_STEMMED);
        DBMDATAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBDataMatchCategory.DATA_STEMMED, DBDataMatchCategory.DATA_STEMMED);
        DBMDATAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBDataMatchCategory.DATA_SYNONYM, DBDataMatchCategory.DATA_SYNONYM_STEMMED);
        DBMDATAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBDataMatchCategory.DATA_SYNONYM_STEMMED, DBDataMatchCategory.DATA_SYNONYM_STEMMED);
        DBMDATAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBDataMatchCategory.DATA_SPLIT, DBDataMatchCategory.DATA_SPLIT_STEMMED);
        DBMDATAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBDataMatchCategory.DATA_SPLIT_STEMMED, DBDataMatchCategory.DATA_SPLIT_STEMMED);
        DBMDATAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBDataMatchCategory.DATA_SYNONYM_SPLIT, DBDataMatchCategory.DATA_SYNONYM_SPLIT_STEMMED);
        DBMDATAMATCHCATEGORY_ORG_VS_STEMMED_MAP.put(DBDataMatchCategory.DATA_SYNONYM_SPLIT_STEMMED, DBDataMatchCategory.DATA_SYNONYM_SPLIT_STEMMED);
    }

    public static DBDataMatchCategory getDBDataMatchCategory(byte dbMatchCategoryByteValue) {
        return DBDATAMATCHCATEGORY_VALUE_MAP.getKey(dbMatchCategoryByteValue);
    }

    /**
     * Reverse lookup: the map holds a Byte, which is unboxed to the primitive return value.
     */
    public static byte getDBDataMatchCategory(DBDataMatchCategory dbMatchCategoryEnumValue) {
        return DBDATAMATCHCATEGORY_VALUE_MAP.getVal(dbMatchCategoryEnumValue);
    }

    public static DBDataMatchCategory getStemmedType(DBDataMatchCategory targetDDMetaMatchCategory) {
        return DBMDATAMATCHCATEGORY_ORG_VS_STEMMED_MAP.get(targetDDMetaMatchCategory);
    }
}
