package com.zoho.nlp.raz.matchfinder;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.analytics.mapper.AnalyticsEntityInfo;
import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.dataholder.RAZEntityType;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.datamodel.data.ColumnDataAPIHandler;
import com.zoho.nlp.datamodel.data.ColumnDataAPIInterface;
import com.zoho.nlp.datamodel.data.SourceType;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.RankedFunction;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;
import com.zoho.nlp.raz.datamodelapi.RAZDataModelAPI;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.function.EntityFunction;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.translation.TranslationEngine.TranslationType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

/**
 * Finds the columns for the implicit entities of a question, the ones it implies without naming
 * a column: a date dimension or date criteria takes a date column, a numeric or top/bottom
 * criteria a numeric one, a string criteria the column of the entity it belongs to or else the
 * columns whose data holds its values.
 */
public class ImplicitEntityMatchFinder {

	private static final Logger LOGGER = Logger.getLogger(ImplicitEntityMatchFinder.class.getName());

	/**
	 * The translation that reads the values of a criteria of the given type; null for none.
	 */
	public static TranslationType getTranslationType(QDCriteriaType qdCriteriaType) {
		if (qdCriteriaType == null) {
			return null;
		}
		switch (qdCriteriaType) {
			case DATE_CRITERIA:
				return TranslationType.DATE_CRITERIA;
			case NUMERIC_CRITERIA:
				return TranslationType.NUMERIC_CRITERIA;
			case TOP_BOTTOM_CRITERIA:
				return TranslationType.TOP_BOTTOM_CRITERIA;
			case STRING_CRITERIA:
				return TranslationType.STRING_CRITERIA;
			default:
				return null;
		}
	}

	/**
	 * One alternative per candidate column of the implicit entity, each the single entity it adds
	 * to the combination; empty when the entity implies no column or none is found. At most
	 * limitColumns candidates are offered.
	 */
	public List<EntityInfo[]> getRelatedImplicitEntities(MapperCombination mapperCombination, QDEntityInfo targetEntityInfo, int limitColumns, DBDetails dbDetails) {
		List<EntityInfo[]> relatedEntities = new ArrayList<>();
		try {
			if (targetEntityInfo instanceof QDDimension) {
				QDDimension qdDimension = (QDDimension) targetEntityInfo;
				if (QDDimension.DATATYPE_DATE.equals(qdDimension.getDataType())) {
					for (MetaDataInfo dateColumn : getBestDateColumns(mapperCombination, limitColumns, dbDetails)) {
						relatedEntities.add(new EntityInfo[] { getEntityInfo(qdDimension, null, dateColumn, RAZQDEntityType.DIMENSION, Boolean.FALSE) });
					}
				}
			} else if (targetEntityInfo instanceof QDCriteria && ((QDCriteria) targetEntityInfo).getCriteriaType() != null) {
				QDCriteria qdCriteria = (QDCriteria) targetEntityInfo;
				List<MetaDataInfo> criteriaColumns = new ArrayList<>();
				switch (qdCriteria.getCriteriaType()) {
					case DATE_CRITERIA:
						criteriaColumns = getBestDateColumns(mapperCombination, limitColumns, dbDetails);
						break;
					case NUMERIC_CRITERIA:
					case TOP_BOTTOM_CRITERIA:
						// A criterion named with its measure ("where quantity above 10") takes that
						// measure's column, as a string criterion takes its key's; a measure named by
						// its table stands for the table's default measure.
						MetaDataInfo measureColumn = getColumnOfEntity(mapperCombination, qdCriteria.getRelatedId());
						if (measureColumn != null && measureColumn.getColumnID() == null) {
							measureColumn = RAZDataModelAPI.getDefaultMeasureMetaCandidates(dbDetails, measureColumn.getClusterID(), measureColumn.getTableID());
						}
						if (measureColumn != null && RAZConstants.NUMERIC_TYPE_SET.contains(measureColumn.getColumnType())) {
							criteriaColumns.add(measureColumn);
						} else {
							criteriaColumns = getBestNumericColumns(mapperCombination, limitColumns, dbDetails);
						}
						break;
					case STRING_CRITERIA:
						MetaDataInfo parentColumn = getColumnOfEntity(mapperCombination, qdCriteria.getRelatedId());
						if (parentColumn != null && DataModelUtil.isEntityTypeText(parentColumn.getColumnType())) {
							criteriaColumns.add(parentColumn);
						} else {
							criteriaColumns = getDataColumns(qdCriteria, limitColumns, dbDetails);
						}
						break;
					default:
						break;
				}
				for (MetaDataInfo criteriaColumn : criteriaColumns) {
					relatedEntities.add(new EntityInfo[] { getEntityInfo(qdCriteria, qdCriteria.getCriteriaValSpan(), criteriaColumn, RAZQDEntityType.CRITERIA, qdCriteria.isDataSelected()) });
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding the columns of an implicit entity", e);
		}
		return relatedEntities;
	}

	/**
	 * The date column the combination already uses (dimensions, then criteria, then measures), or
	 * else the date columns that go best with it, or else the default date of a table joined to
	 * one of its tables.
	 */
	private List<MetaDataInfo> getBestDateColumns(MapperCombination mapperCombination, int limitColumns, DBDetails dbDetails) throws Exception {
		List<MetaDataInfo> dateColumns = new ArrayList<>();
		for (RAZQDEntityType entityType : new RAZQDEntityType[] { RAZQDEntityType.DIMENSION, RAZQDEntityType.CRITERIA, RAZQDEntityType.MEASURE }) {
			for (EntityInfo entityInfo : mapperCombination.getEntityInfoArr()) {
				MetaDataInfo metaDataInfo = entityInfo.getMetaDataInformation();
				if (entityInfo.getEntityType() == entityType && metaDataInfo != null && metaDataInfo.getColumnID() != null
						&& DataModelUtil.isEntityTypeDate(metaDataInfo.getColumnType())) {
					dateColumns.add(metaDataInfo);
					return dateColumns;
				}
			}
		}
		dateColumns = getBestAssociatedColumns(mapperCombination, RAZConstants.DATE_TYPE_SET, RAZEntityType.DATE_CRITERIA, limitColumns, dbDetails);
		// The associated columns come from the measure's table and its parents only, so a table
		// without date columns (Customers) takes the default date of a table joined to it (Sales).
		return dateColumns.isEmpty() ? getDefaultOfAJoinedTable(mapperCombination, true, dbDetails) : dateColumns;
	}

	/**
	 * The numeric columns the combination already measures, or else the numeric columns that go
	 * best with it, or else the default measure of a table joined to one of its tables.
	 */
	private List<MetaDataInfo> getBestNumericColumns(MapperCombination mapperCombination, int limitColumns, DBDetails dbDetails) throws Exception {
		List<MetaDataInfo> numericColumns = new ArrayList<>();
		for (EntityInfo entityInfo : mapperCombination.getEntityInfoArr()) {
			MetaDataInfo metaDataInfo = entityInfo.getMetaDataInformation();
			if (entityInfo.getEntityType() == RAZQDEntityType.MEASURE && metaDataInfo != null && metaDataInfo.getColumnID() != null
					&& RAZConstants.NUMERIC_TYPE_SET.contains(metaDataInfo.getColumnType()) && numericColumns.size() < limitColumns) {
				numericColumns.add(metaDataInfo);
			}
		}
		if (!numericColumns.isEmpty()) {
			return numericColumns;
		}
		numericColumns = getBestAssociatedColumns(mapperCombination, RAZConstants.BEST_MEASURE_TYPE_SET, RAZEntityType.NUMERIC_CRITERIA, limitColumns, dbDetails);
		// A column of a table without numeric columns (City of Customers) takes the default
		// measure of a table joined to its table (Sales).
		return numericColumns.isEmpty() ? getDefaultOfAJoinedTable(mapperCombination, false, dbDetails) : numericColumns;
	}

	/**
	 * The default date (or measure) of the first table joined to a table of the combination that
	 * has one, or none.
	 */
	private static List<MetaDataInfo> getDefaultOfAJoinedTable(MapperCombination mapperCombination, boolean date, DBDetails dbDetails) throws Exception {
		List<MetaDataInfo> defaults = new ArrayList<>();
		for (EntityInfo entityInfo : mapperCombination.getEntityInfoArr()) {
			MetaDataInfo metaDataInfo = entityInfo.getMetaDataInformation();
			if (metaDataInfo != null) {
				for (MetaDataInfo joinedTable : DataModelAPI.getAllowedParentAndChildMetaDataInfo(dbDetails, metaDataInfo.getClusterID(), metaDataInfo.getTableID())) {
					MetaDataInfo defaultColumn = date ? RAZDataModelAPI.getDefaultDateMetaCandidates(dbDetails, joinedTable.getClusterID(), joinedTable.getTableID())
							: RAZDataModelAPI.getDefaultMeasureMetaCandidates(dbDetails, joinedTable.getClusterID(), joinedTable.getTableID());
					if (defaultColumn != null) {
						defaults.add(defaultColumn);
						return defaults;
					}
				}
			}
		}
		return defaults;
	}

	private List<MetaDataInfo> getBestAssociatedColumns(MapperCombination mapperCombination, Set<ColumnType> columnTypes, RAZEntityType entityType, int limitColumns,
			DBDetails dbDetails) throws Exception {
		List<MetaDataInfo> associatedColumns = RAZDataModelAPI.getBestAssociatedColumns(mapperCombination, columnTypes, entityType, dbDetails);
		if (associatedColumns == null) {
			return new ArrayList<>();
		}
		return new ArrayList<>(associatedColumns.subList(0, Math.min(limitColumns, associatedColumns.size())));
	}

	/**
	 * The columns whose data holds the values of the criteria, exact matches preferred over
	 * partial ones, in the order the data matches give them. Each column carries the values
	 * matched in it (the column's data, not the words typed), as the criteria's values.
	 */
	private List<MetaDataInfo> getDataColumns(QDCriteria qdCriteria, int limitColumns, DBDetails dbDetails) throws Exception {
		ColumnDataAPIInterface columnDataAPI = ColumnDataAPIHandler.getColumnDataAPIImpl(dbDetails, SourceType.PRIMARY);
		Set<IDHolder> dataColumnIDs = new LinkedHashSet<>();
		List<Map<IDHolder, Map<DBDataMatchStage, TreeMap<Double, Set<String>>>>> matchedData = new ArrayList<>();
		for (QDCriteriaSubHolder qdCriteriaSubHolder : qdCriteria.getQDCriteriaSubHolders()) {
			String rawCriteria = DataModelUtil.concatStrValues(qdCriteriaSubHolder.getUserTokens());
			if (rawCriteria != null) {
				DBDataMatch[] dataMatches = columnDataAPI.getDataMatches(dbDetails, rawCriteria);
				DBDataMatch[] exactMatches = RAZUtil.getExactlyMatchedDataMatches(dataMatches);
				DBDataMatch[] refinedMatches = exactMatches.length > 0 ? exactMatches : RAZUtil.getPartialMatchedDataMatches(dataMatches);
				dataColumnIDs.addAll(RAZUtil.getIDHolders(refinedMatches));
				matchedData.add(RAZUtil.getIDHolderVSMatchStageVSProbabilityVSDataSet(refinedMatches));
			}
		}
		List<MetaDataInfo> dataColumns = new ArrayList<>();
		for (IDHolder idHolder : dataColumnIDs) {
			MetaDataInfo metaDataInfo = DataModelAPI.getMetaDataInfo(dbDetails, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID());
			if (metaDataInfo != null && dataColumns.size() < limitColumns) {
				for (Map<IDHolder, Map<DBDataMatchStage, TreeMap<Double, Set<String>>>> data : matchedData) {
					RAZUtil.setDataInMetaDataInfo(data, metaDataInfo);
				}
				dataColumns.add(metaDataInfo);
			}
		}
		return dataColumns;
	}

	/**
	 * The column the combination chose for the entity of the given ID; null when it has none.
	 */
	private MetaDataInfo getColumnOfEntity(MapperCombination mapperCombination, Integer entityID) {
		if (entityID == null) {
			return null;
		}
		for (EntityInfo entityInfo : mapperCombination.getEntityInfoArr()) {
			MetaDataInfo metaDataInfo = entityInfo.getMetaDataInformation();
			if (metaDataInfo != null && Objects.equals(metaDataInfo.getUniqueID(), entityID)) {
				return metaDataInfo;
			}
		}
		return null;
	}

	/**
	 * The entity for one candidate column. The column is cloned, so each alternative carries its
	 * own copy marked with the entity's ID and the column data matched in it.
	 */
	private EntityInfo getEntityInfo(QDEntityInfo qdEntityInfo, Span[] criteriaValSpans, MetaDataInfo column, RAZQDEntityType entityType,
			Boolean isDataSelected) {
		MetaDataInfo clonedColumn = column.clone();
		clonedColumn.setUniqueID(qdEntityInfo.getId());
		clonedColumn.setColumnDataUsed(new LinkedHashSet<>(Arrays.asList(column.getColumnDataUsed())));
		return new AnalyticsEntityInfo(qdEntityInfo.getTokens(), qdEntityInfo.getSpan(), criteriaValSpans, clonedColumn, entityType, qdEntityInfo.isSelected(), isDataSelected);
	}

	/**
	 * Returns the first span typed "measure" or "dimension", or null when the array is null or
	 * none matches.
	 */
	public static Span getRelatedColumnSpan(Span[] relatedNERSpans) {
		if (relatedNERSpans != null) {
			for (Span relatedSpan : relatedNERSpans) {
				String type = relatedSpan.getType();
				if (type.equals("measure") || type.equals("dimension")) {
					return relatedSpan;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first non-criteria entity whose span equals the given one, or null when none
	 * does.
	 */
	public static QDEntityInfo getQDEntityInfo(Span span, Map<Integer, QDEntityInfo> idQDEntityMap) {
		for (QDEntityInfo entityInfo : idQDEntityMap.values()) {
			if (!(entityInfo instanceof QDCriteria) && Objects.equals(entityInfo.getSpan(), span)) {
				return entityInfo;
			}
		}
		return null;
	}

	/**
	 * The measure, else the dimension, of the combination whose column carries the entity's id.
	 * Criteria are not searched. Null with no combination or no match.
	 */
	public static EntityInfo getEntityinformation(QDEntityInfo qdEntityInfo, MapperCombination mapperCombination) {
		Integer id = qdEntityInfo.getId();
		if (mapperCombination != null) {
			for (RAZQDEntityType entityType : new RAZQDEntityType[] { RAZQDEntityType.MEASURE, RAZQDEntityType.DIMENSION }) {
				for (EntityInfo entityInfo : mapperCombination.getEntityInfoArr()) {
					MetaDataInfo metaDataInfo = entityInfo.getMetaDataInformation();
					if (entityInfo.getEntityType() == entityType && metaDataInfo != null && Objects.equals(metaDataInfo.getUniqueID(), id)) {
						return entityInfo;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The ranked date function of the given name on the date column, as the column's dimension
	 * functions read it; null when the column takes no date function.
	 */
	public static RankedFunction getBestDateFunction(String function, MetaDataInfo dateColumn, DBDetails dbDetails) {
		return EntityFunction.getDimensionFunction(dateColumn, new String[] { function }, null, dbDetails);
	}
}
