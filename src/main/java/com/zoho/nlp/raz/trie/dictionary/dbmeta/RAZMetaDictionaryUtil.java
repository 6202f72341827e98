/*
 * Classifies database columns as dimension or measure dictionaries and turns dictionary match
 * results into scored opennlp Spans. The getDictType overloads decide the type from a column's
 * property and data type, and lookup and primary-key columns count as dimensions.
 * getDimensionSpans and getMeasureSpans share one entry filter, allowPartialEntries, and one
 * probability override, and each keeps only spans of its own type. Two static bidirectional maps,
 * filled once in the static block, translate between the type name, its byte code and the
 * DBMetaDictType enum.
 */
package com.zoho.nlp.raz.trie.dictionary.dbmeta;

import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.matchfinder.DBMetaDictSpanCategory;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaDictType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchSubStage;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public class RAZMetaDictionaryUtil {
	private static final Logger LOGGER = Logger.getLogger(RAZMetaDictionaryUtil.class.getName());
	/**
	 * Both maps use the same byte codes for the same types, 0 for dimension and 1 for measure, so
	 * byte values can move between the name and enum views.
	 */
	private static final BidirectionalMap<String, Byte> METATYPE_VALUES_MAP = new BidirectionalMap<>();
	private static final BidirectionalMap<Byte, DBMetaDictType> METATYPE_ENUM_VALUES_MAP = new BidirectionalMap<>();

	static {
		METATYPE_VALUES_MAP.put("dimension", (byte) 0);
		METATYPE_VALUES_MAP.put("measure", (byte) 1);

		METATYPE_ENUM_VALUES_MAP.put((byte) 0, DBMetaDictType.DIMENSION);
		METATYPE_ENUM_VALUES_MAP.put((byte) 1, DBMetaDictType.MEASURE);

	}

	/**
	 * Any exception while reading idHolder or fetching the candidate is logged at WARNING, and the
	 * result falls back to "dimension", the same default the MetaDataInfo overload uses.
	 */
	public static String getDictType(IDHolder idHolder, Long dbID, HttpServletRequest request) {
		try {
			return getDictType(DataModelAPI.getMetaCandidate(dbID, idHolder.getClusterID(), idHolder.getTableID(),
					idHolder.getColumnID(), request));
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Unable to fetch meta candidate; using dimension as the dictionary type", e);
		}
		return "dimension";
	}

	public static DBMetaDictType getDictType(ColumnType columnType, ColumnProperty columnProperty,
			Function defaultDimensionFunction, Function defaultMeasureFunction) {
		// Default functions outrank column metadata, and a dimension default wins even when a
		// measure default is also given. Otherwise a numeric or percent column with neither LOOKUP
		// nor PRIMARY property becomes MEASURE. The same column marked LOOKUP stays DIMENSION, as
		// does every case with a missing type or property.
		if (defaultDimensionFunction != null) {
			return DBMetaDictType.DIMENSION;
		}
		if (defaultMeasureFunction != null) {
			return DBMetaDictType.MEASURE;
		}
		if (columnType == null || columnProperty == null) {
			return DBMetaDictType.DIMENSION;
		}
		if (columnProperty == ColumnProperty.LOOKUP || columnProperty == ColumnProperty.PRIMARY) {
			return DBMetaDictType.DIMENSION;
		} else {
			if (RAZUtil.isEntityTypeDate(columnType) || RAZUtil.isEntityTypeText(columnType)) {
				return DBMetaDictType.DIMENSION;
			} else if (RAZUtil.isEntityTypeNumeric(columnType) || RAZUtil.isEntityTypePercent(columnType)) {
				return DBMetaDictType.MEASURE;
			} else {
				return DBMetaDictType.DIMENSION;
			}
		}

	}

	/**
	 * String form of the column rule, without default functions. A null info, null columnID, or
	 * missing type or property gives "dimension", and only a non-key numeric or percent column
	 * gives "measure".
	 */
	public static String getDictType(MetaDataInfo metaDataInfo) {
		if (metaDataInfo != null) {
			Long columnID = metaDataInfo.getColumnID();
			if (columnID != null) {
				ColumnType columnType = metaDataInfo.getColumnType();
				ColumnProperty columnProperty = metaDataInfo.getColumnProperty();
				if (columnType == null || columnProperty == null) {
					return "dimension";
				}
				if (columnProperty == ColumnProperty.LOOKUP || columnProperty == ColumnProperty.PRIMARY) {
					return "dimension";
				} else {
					if (RAZUtil.isEntityTypeDate(columnType) || RAZUtil.isEntityTypeText(columnType)) {
						return "dimension";
					} else if (RAZUtil.isEntityTypeNumeric(columnType) || RAZUtil.isEntityTypePercent(columnType)) {
						return "measure";
					}
				}
			}
		}
		return "dimension";
	}

	public static Span[] getDimensionSpans(Map<Span, List<DBMetaDictSpanCategory>> dictSpanCategoryMap,
			Boolean partialDictEntries) {
		// Every dimension span's probability is the per-match probability multiplied by this
		// scale.
		Double prob = RAZUtil.getDimensionDictProb();
		Set<Span> dimensionSpans = new LinkedHashSet<>();
		// Map keys are not read: each category carries its own span. A key can therefore yield
		// several spans, and spans equal under Span.equals collapse in the LinkedHashSet, which
		// keeps first-seen order.
		for (Map.Entry<Span, List<DBMetaDictSpanCategory>> entry : dictSpanCategoryMap.entrySet()) {
			List<DBMetaDictSpanCategory> dictSpanCategories = entry.getValue();
			for (DBMetaDictSpanCategory dictSpanCategory : dictSpanCategories) {
				DBMetaMatchSubStage metaMatchStage = dictSpanCategory.getMetaMatchStage();
				Boolean isOrdered = dictSpanCategory.isOrdered();
				if (allowPartialEntries(metaMatchStage, partialDictEntries)) {
					Double dictProb = dictSpanCategory.getProbability();
					// For these column, table and table-column stages, whether actual or synonym
					// and direct or stemmed, the stored probability is replaced by 1.0 when
					// ordered and 0.99 when not. For example, with a scale of 0.8, an unordered
					// column-synonym match scores 0.99 × 0.8 = 0.792. All other stages keep their
					// own probability.
					if (metaMatchStage == DBMetaMatchSubStage.COLUMN_ACTUAL_DIRECT
							|| metaMatchStage == DBMetaMatchSubStage.COLUMN_ACTUAL_STEMMED
							| metaMatchStage == DBMetaMatchSubStage.COLUMN_SYNONYM_DIRECT
							| metaMatchStage == DBMetaMatchSubStage.COLUMN_SYNONYM_STEMMED
							| metaMatchStage == DBMetaMatchSubStage.TABLE_ACTUAL_DIRECT
							| metaMatchStage == DBMetaMatchSubStage.TABLE_ACTUAL_STEMMED
							| metaMatchStage == DBMetaMatchSubStage.TABLE_SYNONYM_DIRECT
							| metaMatchStage == DBMetaMatchSubStage.TABLE_SYNONYM_STEMMED
							| metaMatchStage == DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_DIRECT
							| metaMatchStage == DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_STEMMED
							| metaMatchStage == DBMetaMatchSubStage.TABLE_COLUMN_SYNONYM_DIRECT
							| metaMatchStage == DBMetaMatchSubStage.TABLE_COLUMN_SYNONYM_STEMMED) {
						if (isOrdered) {
							dictProb = 1.0;
						} else {
							dictProb = 0.99;
						}
					}
					String dictMatchType = dictSpanCategory.getDictMatchType();
					// Only "dimension"-tagged categories become spans here; measure-tagged ones
					// are picked up by getMeasureSpans, so the two methods split the same input by
					// type.
					if (dictMatchType.equals("dimension")) {
						Span span = new Span(dictSpanCategory.getSpan().getStart(), dictSpanCategory.getSpan().getEnd(),
								"dimension", dictProb * prob);
						dimensionSpans.add(span);
					}
				}
			}
		}
		return dimensionSpans.toArray(new Span[dimensionSpans.size()]);
	}

	public static Span[] getMeasureSpans(Map<Span, List<DBMetaDictSpanCategory>> dictSpanCategoryMap,
			Boolean partialDictEntries) {
		// Mirrors getDimensionSpans with the measure scale and the "measure" tag. The filter and
		// probability override are the same, so the two stay consistent only if they are edited
		// together.
		Double prob = RAZUtil.getMeasureDictProb();
		Set<Span> measureSpans = new LinkedHashSet<>();
		for (Map.Entry<Span, List<DBMetaDictSpanCategory>> entry : dictSpanCategoryMap.entrySet()) {
			List<DBMetaDictSpanCategory> dictSpanCategories = entry.getValue();
			for (DBMetaDictSpanCategory dictSpanCategory : dictSpanCategories) {
				DBMetaMatchSubStage metaMatchStage = dictSpanCategory.getMetaMatchStage();
				if (allowPartialEntries(metaMatchStage, partialDictEntries)) {
					String dictMatchType = dictSpanCategory.getDictMatchType();
					Boolean isOrdered = dictSpanCategory.isOrdered();
					Double dictProb = dictSpanCategory.getProbability();
					if (metaMatchStage == DBMetaMatchSubStage.COLUMN_ACTUAL_DIRECT
							|| metaMatchStage == DBMetaMatchSubStage.COLUMN_ACTUAL_STEMMED
							| metaMatchStage == DBMetaMatchSubStage.COLUMN_SYNONYM_DIRECT
							| metaMatchStage == DBMetaMatchSubStage.COLUMN_SYNONYM_STEMMED
							| metaMatchStage == DBMetaMatchSubStage.TABLE_ACTUAL_DIRECT
							| metaMatchStage == DBMetaMatchSubStage.TABLE_ACTUAL_STEMMED
							| metaMatchStage == DBMetaMatchSubStage.TABLE_SYNONYM_DIRECT
							| metaMatchStage == DBMetaMatchSubStage.TABLE_SYNONYM_STEMMED
							| metaMatchStage == DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_DIRECT
							| metaMatchStage == DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_STEMMED
							| metaMatchStage == DBMetaMatchSubStage.TABLE_COLUMN_SYNONYM_DIRECT
							| metaMatchStage == DBMetaMatchSubStage.TABLE_COLUMN_SYNONYM_STEMMED) {
						if (isOrdered) {
							dictProb = 1.0;
						} else {
							dictProb = 0.99;
						}
					}
					if (dictMatchType.equals("measure")) {
						Span span = new Span(dictSpanCategory.getSpan().getStart(), dictSpanCategory.getSpan().getEnd(),
								"measure", dictProb * prob);
						measureSpans.add(span);
					}
				}
			}
		}
		return measureSpans.toArray(new Span[measureSpans.size()]);
	}

	private static Boolean allowPartialEntries(DBMetaMatchSubStage metaMatchStage, Boolean partialDictEntries) {
		// Full-match stages always pass. Partial stages pass only when partialDictEntries is TRUE,
		// and a null flag counts as false because Objects.equals is used rather than unboxing.
		final Boolean fullMatchStatus = TreeUtil.isFullMatch(metaMatchStage);
		if (Objects.equals(fullMatchStatus, Boolean.TRUE)) {
			return Boolean.TRUE;
		}
		if (Objects.equals(partialDictEntries, Boolean.TRUE)) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	public static String getMetaType(byte metaValue) {
		// Byte to name: 0 gives "dimension" and 1 gives "measure"; these are the only registered
		// entries.
		return METATYPE_VALUES_MAP.getKey(metaValue);
	}

	public static byte getMetaType(String metaValue) {
		return METATYPE_VALUES_MAP.getVal(metaValue);
	}

	public static DBMetaDictType getMetaEnumType(byte metaValue) {
		return METATYPE_ENUM_VALUES_MAP.getVal(metaValue);
	}

	public static byte getMetaType(DBMetaDictType metaValue) {
		return METATYPE_ENUM_VALUES_MAP.getKey(metaValue);
	}

	public static DBMetaDictType[] getMetaEnumType(byte[] geoTypeValues) {
		// Converts element by element, keeping length and order, so an empty input gives an empty
		// output.
		DBMetaDictType[] geoTypes = new DBMetaDictType[geoTypeValues.length];
		for (int i = 0; i < geoTypeValues.length; i++) {
			geoTypes[i] = METATYPE_ENUM_VALUES_MAP.getVal(geoTypeValues[i]);
		}
		return geoTypes;
	}

	public static byte[] getMetaTypes(DBMetaDictType[] getoTypes) {
		// Inverse of the method above: each enum becomes its byte code, so converting back and
		// forth returns the same values for the two registered types.
		byte[] geoTypes = new byte[getoTypes.length];
		for (int i = 0; i < getoTypes.length; i++) {
			geoTypes[i] = METATYPE_ENUM_VALUES_MAP.getKey(getoTypes[i]);
		}
		return geoTypes;
	}
}
