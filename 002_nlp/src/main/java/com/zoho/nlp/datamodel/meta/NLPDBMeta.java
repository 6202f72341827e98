package com.zoho.nlp.datamodel.meta;

import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaDictType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchCategory;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchUtil;

import java.util.Locale;

/**
 * Meta dictionary of the program's own data model. An entry of the match-finder tree carries
 * its dictionary type as a byte: "dimension" is 0 and "measure" is 1 (DBMetaDictType codes).
 */
public class NLPDBMeta implements DBMetaInterface {

	/**
	 * The dictionary type name of a tree entry. Table names are dimensions. For a column, a default
	 * dimension function wins over a default measure function, and both over the column itself:
	 * lookup and primary columns, text and date columns are dimensions, number and percent
	 * columns are measures, and every other or missing type is a dimension.
	 */
	public String getMetaDictType(DBMetaMatchCategory matchCategory, ColumnType columnType, ColumnProperty columnProperty,
			Function defaultDimensionFunction, Function defaultMeasureFunction) {
		DBMetaDictType dictType = DBMetaDictType.DIMENSION;
		if (matchCategory != null && matchCategory.name().startsWith("TABLE_")) {
			dictType = DBMetaDictType.DIMENSION;
		} else if (defaultDimensionFunction != null) {
			dictType = DBMetaDictType.DIMENSION;
		} else if (defaultMeasureFunction != null) {
			dictType = DBMetaDictType.MEASURE;
		} else if (columnType != null && columnProperty != null && columnProperty != ColumnProperty.LOOKUP
				&& columnProperty != ColumnProperty.PRIMARY && !DataModelUtil.isEntityTypeText(columnType)
				&& !DataModelUtil.isEntityTypeDate(columnType)
				&& (DataModelUtil.isEntityTypeNumeric(columnType) || DataModelUtil.isEntityTypePercent(columnType))) {
			dictType = DBMetaDictType.MEASURE;
		}
		return dictType.name().toLowerCase(Locale.ROOT);
	}

	/**
	 * The byte of a dictionary type name ("dimension" or "measure", any case).
	 */
	public byte getMetaDictVal(String metaDictType) {
		return (byte) DBMetaDictType.valueOf(metaDictType.toUpperCase(Locale.ROOT)).getDictType();
	}

	/**
	 * The dictionary type name of a byte; null for an unknown byte.
	 */
	@Override
	public String getDictType(byte byteVal) {
		for (DBMetaDictType dictType : DBMetaDictType.values()) {
			if (dictType.getDictType() == byteVal) {
				return dictType.name().toLowerCase(Locale.ROOT);
			}
		}
		return null;
	}

	/**
	 * The stemmed match category of a match category byte (a stemmed one gives itself); -1 when
	 * there is none.
	 */
	@Override
	public byte getStemmedMatchCategory(byte byteCategory) {
		DBMetaMatchCategory dbMetaMatchCategory = DBMetaMatchUtil.getDBMetaMatchCategory(byteCategory);
		if (dbMetaMatchCategory != null) {
			DBMetaMatchCategory stemmedCategory = DBMetaMatchUtil.getStemmedType(dbMetaMatchCategory);
			if (stemmedCategory != null) {
				return DBMetaMatchUtil.getDBMetaMatchCategory(stemmedCategory);
			}
		}
		return -1;
	}
}
