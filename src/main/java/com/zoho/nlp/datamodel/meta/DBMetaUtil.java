/*
 * Maps each DBMetaType to its byte code through one BidirectionalMap filled once when the class
 * loads; one overload turns a byte into its type and the other turns a type into its byte.
 */
package com.zoho.nlp.datamodel.meta;

import com.zoho.nlp.datastructure.BidirectionalMap;

public class DBMetaUtil {
	private static final BidirectionalMap<DBMetaType, Byte> DBMETATYPE_VALUE = new BidirectionalMap<DBMetaType, Byte>();
	
	static {
		DBMETATYPE_VALUE.put(DBMetaType.ACTUAL_META, (byte)0);
		DBMETATYPE_VALUE.put(DBMetaType.SYNONYM, (byte)1);
		DBMETATYPE_VALUE.put(DBMetaType.META_SPLIT, (byte)2);
		DBMETATYPE_VALUE.put(DBMetaType.SYNONYM_SPLIT, (byte)3);
	}
	
	public static DBMetaType getDBMetaType(Byte value) {
		return DBMETATYPE_VALUE.getKey(value);
	}
	
	public static Byte getDBMetaType(DBMetaType dbMetaType) {
		return DBMETATYPE_VALUE.getVal(dbMetaType);
	}
}
