package com.zoho.nlp.raz.ScalarIdentifier;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ScalarIdentifierUtil {
	/**
	 * Maps detailed datatypes to the coarser ones used here. For example, WEEKDAY becomes DATE,
	 * PHONE becomes PLAIN and AGE becomes SEMI_AGGREGATIVE.
	 */
	private static final HashMap<Datatype, Datatype> DATATYPES_NOT_IN_RAZ = new HashMap<>();
	static {
		DATATYPES_NOT_IN_RAZ.put(Datatype.AGE, Datatype.SEMI_AGGREGATIVE);
		DATATYPES_NOT_IN_RAZ.put(Datatype.DAY, Datatype.DATE);
		DATATYPES_NOT_IN_RAZ.put(Datatype.MONTH, Datatype.DATE);
		DATATYPES_NOT_IN_RAZ.put(Datatype.MONTH_YEAR, Datatype.DATE);
		DATATYPES_NOT_IN_RAZ.put(Datatype.PHONE, Datatype.PLAIN);
		DATATYPES_NOT_IN_RAZ.put(Datatype.PINCODE, Datatype.PLAIN);
		DATATYPES_NOT_IN_RAZ.put(Datatype.QUARTER, Datatype.DATE);
		DATATYPES_NOT_IN_RAZ.put(Datatype.QUARTER_YEAR, Datatype.DATE);
		DATATYPES_NOT_IN_RAZ.put(Datatype.TEMPERATURE, Datatype.SEMI_AGGREGATIVE);
		DATATYPES_NOT_IN_RAZ.put(Datatype.WEEK, Datatype.DATE);
		DATATYPES_NOT_IN_RAZ.put(Datatype.WEEKDAY, Datatype.DATE);
		DATATYPES_NOT_IN_RAZ.put(Datatype.WEEK_YEAR, Datatype.DATE);
		DATATYPES_NOT_IN_RAZ.put(Datatype.YEAR, Datatype.DATE);
		DATATYPES_NOT_IN_RAZ.put(Datatype.NAME, Datatype.PLAIN);
		DATATYPES_NOT_IN_RAZ.put(Datatype.CONTINENT, Datatype.PLAIN);
		DATATYPES_NOT_IN_RAZ.put(Datatype.COUNTRY, Datatype.PLAIN);
		DATATYPES_NOT_IN_RAZ.put(Datatype.STATE_PROVINCE, Datatype.PLAIN);
		DATATYPES_NOT_IN_RAZ.put(Datatype.COUNTY, Datatype.PLAIN);
		DATATYPES_NOT_IN_RAZ.put(Datatype.CITY_TOWN, Datatype.PLAIN);
	}
	
	/**
	 * Datatypes not in the map are returned unchanged. A null input is not a key, so null is
	 * returned.
	 */
	public static Datatype getDataType(Datatype datatype) {
		if (DATATYPES_NOT_IN_RAZ.containsKey(datatype)) {
			return DATATYPES_NOT_IN_RAZ.get(datatype);
		} else {
			return datatype;
		}
	}
	
	/**
	 * Column types listed here skip scalar identification and get an UNIDENTIFIED result. A null
	 * column type is not in the list, so it is not ignored.
	 */
	private static final ColumnType [] IGNORED_COLUMNTYPES_FOR_SCALARIDENTIFICATION = { ColumnType.EMAIL, ColumnType.ENUM, ColumnType.GEO, ColumnType.URL, ColumnType.PERCENT, ColumnType.DATE, ColumnType.BOOLEAN, ColumnType.ORG, ColumnType.PERSON};
	private static final List<ColumnType> IGNORED_COLUMNTYPES_FOR_SCALARIDENTIFICATION_LIST = Arrays.asList(IGNORED_COLUMNTYPES_FOR_SCALARIDENTIFICATION);
	
	public static Boolean isColumnTypeIgnoredForScalarIdentification(ColumnType columnType) { 
		if(IGNORED_COLUMNTYPES_FOR_SCALARIDENTIFICATION_LIST.contains(columnType)) {
			return true;
		}
		return false;
	}
}
