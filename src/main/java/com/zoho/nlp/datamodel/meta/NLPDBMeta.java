package com.zoho.nlp.datamodel.meta;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaDictType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchCategory;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchUtil;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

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

	@Override
	public String getColumnName(Long dbID, Long clusterID, Long tableID, Long columnID, HttpServletRequest request) {
		MetaDataInfo metaDataInfo = getColumn(dbID, clusterID, tableID, columnID);
		return metaDataInfo == null ? null : metaDataInfo.getColumnName();
	}

	@Override
	public ColumnType getColumnType(Long dbID, Long clusterID, Long tableID, Long columnID, HttpServletRequest request) {
		MetaDataInfo metaDataInfo = getColumn(dbID, clusterID, tableID, columnID);
		return metaDataInfo == null ? null : metaDataInfo.getColumnType();
	}

	/**
	 * The name of the table; columnID may be null.
	 */
	@Override
	public String getTableName(Long dbID, Long clusterID, Long tableID, Long columnID, HttpServletRequest request) {
		MetaDataInfo metaDataInfo = DataModelAPI.getMetaDataInfoWithoutPermission(new DBDetails<Long>(dbID), clusterID, tableID, columnID);
		return metaDataInfo == null ? null : metaDataInfo.getTableName();
	}

	/**
	 * The synonyms of the column; an empty array for a table or a column not found.
	 */
	@Override
	public String[] getSynonyms(Long dbID, Long clusterID, Long tableID, Long columnID, HttpServletRequest request) {
		MetaDataInfo metaDataInfo = getColumn(dbID, clusterID, tableID, columnID);
		if (metaDataInfo == null || metaDataInfo.getSynonyms() == null) {
			return new String[0];
		}
		return metaDataInfo.getSynonyms();
	}

	/**
	 * The column of the data model held for the database; null without a column ID or when it is
	 * not found.
	 */
	private MetaDataInfo getColumn(Long dbID, Long clusterID, Long tableID, Long columnID) {
		if (columnID == null) {
			return null;
		}
		return DataModelAPI.getMetaDataInfoWithoutPermission(new DBDetails<Long>(dbID), clusterID, tableID, columnID);
	}
}
