package com.zoho.nlp.matchfinder.dbmeta;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Type of a data model column as the host stores it. Text types (PLAIN, MULTI_LINE, EMAIL, URL,
 * AUTO, BOOLEAN, GEO, GEOMETRY, PERSON, ORG, ENUM) act as dimensions; number types (NUMBER,
 * POSITIVE_NUMBER, DECIMAL_NUMBER, CURRENCY, PERCENT, DURATION) as measures; NO_TYPE marks a type
 * that is not known. Serialised data models store the ordinal and read it back through values(),
 * so the order must stay; the values equal the ordinals.
 */
public enum ColumnType {

    PLAIN(0), MULTI_LINE(1), EMAIL(2), URL(3), AUTO(4), NUMBER(5), POSITIVE_NUMBER(6), DECIMAL_NUMBER(7),
    CURRENCY(8), PERCENT(9), DATE(10), BOOLEAN(11), GEO(12), PERSON(13), ORG(14), ENUM(15), GEOMETRY(16),
    DURATION(17), NO_TYPE(18);

    private static final Map<ColumnType, Integer> COLUMNTYPE_VS_NUMBER;
    private static final Map<Integer, ColumnType> NUMBER_VS_COLUMNTYPE;

    static {
        Map<ColumnType, Integer> columnTypeVsNumber = new LinkedHashMap<>();
        Map<Integer, ColumnType> numberVsColumnType = new LinkedHashMap<>();
        for (ColumnType columnType : values()) {
            columnTypeVsNumber.put(columnType, columnType.columnTypeVal);
            numberVsColumnType.put(columnType.columnTypeVal, columnType);
        }
        COLUMNTYPE_VS_NUMBER = Collections.unmodifiableMap(columnTypeVsNumber);
        NUMBER_VS_COLUMNTYPE = Collections.unmodifiableMap(numberVsColumnType);
    }

    private final int columnTypeVal;

    ColumnType(int columnTypeVal) {
        this.columnTypeVal = columnTypeVal;
    }

    public int getColumnTypeVal() {
        return this.columnTypeVal;
    }

    /**
     * Number of each type, as getColumnTypeVal gives it; getNumbeVsColumnTypeMap maps it back.
     */
    public static Map<ColumnType, Integer> getColumnTypeNumberMap() {
        return COLUMNTYPE_VS_NUMBER;
    }

    public static Map<Integer, ColumnType> getNumbeVsColumnTypeMap() {
        return NUMBER_VS_COLUMNTYPE;
    }
}
