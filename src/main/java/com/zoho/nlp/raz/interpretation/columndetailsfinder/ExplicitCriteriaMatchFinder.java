/*
 * Works out which data-model columns each criterion (filter) of a parsed query applies to. The
 * public entry walks every criterion in QueryDetails; for each one,
 * setCriterionMetaDataInformation chooses columns from the criterion's parent and data column
 * candidates, from a related entity's columns, or from a lookup of its key tokens and values.
 * Values are looked up through ColumnDataAPI data matches, with exact matches preferred over
 * partial ones. When nothing fits, the fallback is every column of the criterion's type from
 * ColumnDetailsCache. A string criterion whose values match different column sets is split into
 * extra criteria in the caller's list, and a date criterion with no date column can yield a new
 * measure or dimension.
 */
package com.zoho.nlp.raz.interpretation.columndetailsfinder;

import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.dataholder.core.QueryDetails;
import com.zoho.nlp.raz.datamodel.data.ColumnDataAPI;
import com.zoho.nlp.raz.datamodel.data.ColumnDataUtil;
import com.zoho.nlp.datamodel.meta.MetaDataCollection;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.interpretation.EntityFunction;
import com.zoho.nlp.analytics.interpretation.AnalyticsInterpretationUtil;
import com.zoho.nlp.raz.util.DataModelProcessorUtil;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.NLPTracer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public class ExplicitCriteriaMatchFinder extends AbstractColumnDetailsFinder {

	private static final Logger LOGGER = Logger.getLogger(ExplicitCriteriaMatchFinder.class.getName());

	/**
	 * Spans of criteria that are neither date nor numeric and whose key-token lookup found no
	 * columns. It is filled by setCriterionMetaDataInformation and lasts as long as this finder
	 * instance.
	 */
	private Set<Span> spansNotBeTreatedASDisplayData = new HashSet<>();

	/**
	 * Stores the given starting id in the inherited uniqueID field.
	 */
	public ExplicitCriteriaMatchFinder(int uniqueID) {
		this.uniqueID = uniqueID;
	}

	/**
	 * The caller's lists and sets are the outputs. newQDDimension, newQDMeasure and newQDCriteria
	 * receive entities created along the way. implicitColumnEntities receives the ids of criteria
	 * marked implicit. emptyMetaDataInformationSpans receives the spans of criteria, including
	 * split-off ones, that end with no columns. The criteria array itself is updated in place.
	 */
	public void populateMultipleMetaDataInformationForCriteria(final QueryDetails queryDetails,
			List<QDDimension> newQDDimension, List<QDMeasure> newQDMeasure, List<QDCriteria> newQDCriteria,
			MetaDataCollection metaDataCollection, Set<Integer> implicitColumnEntities,
			ColumnDetailsCache columnDetailsCache, Set<Span> emptyMetaDataInformationSpans, Boolean limitNoOfEntities,
			Long dbId, Long clusterID, HttpServletRequest request) {
		Boolean onlyCriteria = Boolean.FALSE;
		QDCriteria qdCriteria[] = queryDetails.getCriteria();
		final Long startTime = System.currentTimeMillis();
		NLPTracer.startMethodAction("InterpretationEngine.getMultipleCriteriaMetaDataInformation",
				new StringTrace("Finding column details for measures"));
		// Each criterion is handled in array order. Criteria split off from one are appended to
		// newQDCriteria, not to this array, so this loop never revisits them.
		for (QDCriteria qdCriterion : qdCriteria) {
			populateMultipleMetaDataInformationForCriterion(qdCriterion, newQDDimension, newQDMeasure, newQDCriteria,
					metaDataCollection, columnDetailsCache, emptyMetaDataInformationSpans, implicitColumnEntities,
					onlyCriteria, queryDetails, limitNoOfEntities, dbId, clusterID, request);
		}
		// Done after the loop so that the stored vacant id accounts for ids taken by every
		// criterion above.
		queryDetails.setVacantID(this.getUniqueID());
		final Long endTime = System.currentTimeMillis();
		NLPTracer.endMethodAction("InterpretationEngine.getMultipleCriteriaMetaDataInformation",
				new StringTrace("Time taken to find all the measure column details =" + (endTime - startTime) + "ms"));
	}

	/**
	 * After the columns are chosen, RAZUtil.populateID links the criterion's id to those columns
	 * in metaDataCollection. If no columns were chosen, the criterion's span is recorded instead,
	 * so the caller can see which parts of the query resolved to nothing.
	 */
	private void populateMultipleMetaDataInformationForCriterion(QDCriteria qdCriteria,
			List<QDDimension> newQDDimension, List<QDMeasure> newQDMeasure, List<QDCriteria> newQDCriteria,
			MetaDataCollection metaDataCollection, ColumnDetailsCache columnDetailsCache,
			Set<Span> emptyMetaDataInformationSpans, Set<Integer> implicitColumnEntities, Boolean onlyCriteria,
			QueryDetails queryDetails, Boolean limitNoOfEntities, Long dbId, Long clusterID,
			HttpServletRequest request) {
		// Marks where newQDCriteria ended before this criterion. The loop below then only touches
		// criteria split off from this one, not those from earlier criteria.
		int newCriteriaStart = newQDCriteria.size();
		setCriterionMetaDataInformation(qdCriteria, newQDDimension, newQDMeasure, newQDCriteria, metaDataCollection,
				implicitColumnEntities, columnDetailsCache, onlyCriteria, queryDetails, limitNoOfEntities, dbId,
				clusterID, request);
		MetaDataInfo[] criteriaMetaDataInformationArr = qdCriteria.getMetaDataInformation();
		if (criteriaMetaDataInformationArr.length > 0) {
			Integer id = qdCriteria.getId();
			RAZUtil.populateID(id, criteriaMetaDataInformationArr, metaDataCollection);
		} else {
			Span span = qdCriteria.getSpan();
			if (span != null) {
				emptyMetaDataInformationSpans.add(span);
			}
		}
		// Each new criterion created for this criterion gets an id here, replacing the one it was
		// given when created, and its columns are populated under that id. An empty one reports
		// the source criterion's span.
		for (QDCriteria tempNewQDCriteria : newQDCriteria.subList(newCriteriaStart, newQDCriteria.size())) {
			int id = getUniqueID();
			tempNewQDCriteria.setId(id);
			MetaDataInfo newCriteriaMetaDataInformationArr[] = tempNewQDCriteria.getMetaDataInformation();
			if (newCriteriaMetaDataInformationArr.length > 0) {
				RAZUtil.populateID(id, newCriteriaMetaDataInformationArr, metaDataCollection);
			} else {
				Span span = qdCriteria.getSpan();
				if (span != null) {
					emptyMetaDataInformationSpans.add(span);
				}
			}
		}
	}

	/**
	 * Copies into the shared refined map those source columns that suit the criterion. Because the
	 * map is a LinkedHashMap shared across calls, re-adding a key keeps the position it got first
	 * and only replaces its value. For a string criterion, each token group of the original
	 * criterion is merged and looked up as data, and the column ids of the matches are collected
	 * in first-seen order.
	 */
	private static void appendColumnIDWiseMetaDataInformation(Map<IDHolder, MetaDataInfo> columnIDWiseMetaDataInformationMap,
			Map<IDHolder, MetaDataInfo> columnIDWiseRefinedMetaDataInformation, QDCriteria qdCriteria,
			Boolean containsCriteria, Long dbId, Long clusterId, HttpServletRequest request) {
		Iterator columnDetailsIteator = columnIDWiseMetaDataInformationMap.entrySet().iterator();
		QDCriteriaType qdCriteriaType = qdCriteria.getCriteriaType();
		if (qdCriteriaType == QDCriteriaType.STRING_CRITERIA) {
			String[][] criteriaTokens = qdCriteria.getOrgCriteriaTokens();
			Set<IDHolder> dataMatchIDHolders = new LinkedHashSet<IDHolder>();
			if (criteriaTokens != null) {
				for (String[] criterionTokens : criteriaTokens) {
					String criteria = RAZUtil.mergeStringArrToString(criterionTokens);
					DBDataMatch[] dataMatchArr = ColumnDataAPI.getDataMatches(criteria, dbId, clusterId, request);
					DBDataMatch[] exactMatches = RAZUtil.getExactlyMatchedDataMatches(dataMatchArr);
					DBDataMatch[] refinedDataMatches = new DBDataMatch[0];
					// Exact data matches win; partial matches are used only when no exact match
					// exists for this token group.
					if (exactMatches.length > 0) {
						refinedDataMatches = exactMatches;
					} else {
						refinedDataMatches = RAZUtil.getPartialMatchedDataMatches(dataMatchArr);
					}
					Set<IDHolder> colIDS = RAZUtil.getIDHolders(refinedDataMatches);
					dataMatchIDHolders.addAll(colIDS);
				}
			}
			Set<IDHolder> matchIDHolderWithParent = new LinkedHashSet<IDHolder>();
			Set<IDHolder> matchIDHoldersWithoutParent = new LinkedHashSet<IDHolder>();
			// Splits matched columns into those already among the source candidates and those
			// found only through the data.
			for (IDHolder idHolder : dataMatchIDHolders) {
				if (columnIDWiseMetaDataInformationMap.containsKey(idHolder)) {
					matchIDHolderWithParent.add(idHolder);
				} else {
					matchIDHoldersWithoutParent.add(idHolder);
				}
			}
			// When no value matched any column at all, every source column is kept. A lookup miss
			// therefore does not discard the existing candidates.
			if ((matchIDHolderWithParent.isEmpty() && matchIDHoldersWithoutParent.isEmpty())
					&& columnIDWiseMetaDataInformationMap.size() > 0) {
				matchIDHolderWithParent.addAll(columnIDWiseMetaDataInformationMap.keySet());
			}
			// Data-matched columns that are also source candidates take priority; the other
			// data-matched columns are used only when there are none. In both cases the metadata
			// is fetched again from DataModelAPI, and a null result is skipped.
			if (matchIDHolderWithParent.size() > 0) {
				for (IDHolder idHolder : matchIDHolderWithParent) {
					MetaDataInfo metaDataInfo = DataModelAPI.getMetaCandidate(dbId, idHolder.getClusterID(),
							idHolder.getTableID(), idHolder.getColumnID(), request);
					if (metaDataInfo != null) {
						columnIDWiseRefinedMetaDataInformation.put(idHolder, metaDataInfo);
					}
				}
			} else if (matchIDHoldersWithoutParent.size() > 0) {
				for (IDHolder idHolder : matchIDHoldersWithoutParent) {
					MetaDataInfo metaDataInfo = DataModelAPI.getMetaCandidate(dbId, idHolder.getClusterID(),
							idHolder.getTableID(), idHolder.getColumnID(), request);
					if (metaDataInfo != null) {
						columnIDWiseRefinedMetaDataInformation.put(idHolder, metaDataInfo);
					}
				}
			} else {
				while (columnDetailsIteator.hasNext()) {
					Entry<IDHolder, MetaDataInfo> entry = (Entry<IDHolder, MetaDataInfo>) columnDetailsIteator
							.next();
					IDHolder idHolder = entry.getKey();
					MetaDataInfo columnDetails = entry.getValue();
					Long columnID = idHolder.getColumnID();
					if (columnID != null) {
						ColumnType columnType = columnDetails.getColumnType();
						if (qdCriteriaType == QDCriteriaType.STRING_CRITERIA && RAZUtil.isEntityTypeText(columnType)) {
							MetaDataInfo metaDataInfo = DataModelAPI.getMetaCandidate(dbId,
									idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID(), request);
							if (metaDataInfo != null) {
								columnIDWiseRefinedMetaDataInformation.put(idHolder, metaDataInfo);
							}
						}
					}

				}
			}

		} else {
			// For date, numeric and other criteria no data lookup is made. The source columns are
			// filtered by type when containsCriteria is true, and copied unchanged otherwise.
			while (columnDetailsIteator.hasNext()) {
				Entry<IDHolder, MetaDataInfo> entry = (Entry<IDHolder, MetaDataInfo>) columnDetailsIteator
						.next();
				IDHolder idHolder = entry.getKey();
				// Entries whose IDHolder has no column id are skipped in both modes.
				Long columnID = idHolder.getColumnID();
				if (columnID != null) {
					MetaDataInfo columnDetails = entry.getValue();
					ColumnType columnType = columnDetails.getColumnType();
					// With criterion tokens present, a date criterion keeps only date columns and
					// a numeric criterion keeps numeric or percent columns. Any other criterion
					// type adds nothing here.
					if (containsCriteria) {
						if (qdCriteriaType == QDCriteriaType.DATE_CRITERIA && RAZUtil.isEntityTypeDate(columnType)) {
							columnIDWiseRefinedMetaDataInformation.put(idHolder, columnDetails);
						} else if (qdCriteriaType == QDCriteriaType.NUMERIC_CRITERIA
								&& (RAZUtil.isEntityTypeNumeric(columnType) || RAZUtil.isEntityTypePercent(columnType))) {
							columnIDWiseRefinedMetaDataInformation.put(idHolder, columnDetails);
						}
					} else {
						columnIDWiseRefinedMetaDataInformation.put(idHolder, columnDetails);
					}

				}

			}
		}
	}

	/**
	 * Returns true only when both arrays are non-null, have the same length, and every data
	 * IDHolder is among the parent IDHolders. For example, parent {A,B} with data {B,A} gives
	 * true; parent {A,B} with data {A,C} gives false; null or unequal lengths give false.
	 */
	private static Boolean bothParentAndDataIDHoldersSame(MetaDataInfo[] parentMetaDataInformation,
			MetaDataInfo[] dataMetaDataInformation) {
		if (parentMetaDataInformation != null && dataMetaDataInformation != null
				&& parentMetaDataInformation.length == dataMetaDataInformation.length) {
			Set<IDHolder> parentIDHolderSet = RAZUtil.getIDHolderSet(parentMetaDataInformation);
			Set<IDHolder> dataIDHolderSet = RAZUtil.getIDHolderSet(dataMetaDataInformation);
			return parentIDHolderSet.containsAll(dataIDHolderSet);
		}
		return Boolean.FALSE;
	}

	/**
	 * When parent and data name the same columns, a clone of the data columns is returned
	 * directly. Otherwise each side is filtered through appendColumnIDWiseMetaDataInformation and
	 * the surviving columns are returned as clones. If none survive, every column of the
	 * criterion's type is taken from the cache.
	 */
	private static MetaDataInfo[] getMergedParentAndDataMetaDataInformation(
			MetaDataInfo[] parentMetaDataInformation, MetaDataInfo[] dataMetaDataInformation,
			QDCriteria qdCriteria, ColumnDetailsCache columnDetailsCache, Boolean containsCriteria, Long dbID,
			Long clusterId, HttpServletRequest request) {
		if (bothParentAndDataIDHoldersSame(parentMetaDataInformation, dataMetaDataInformation)) {
			return RAZUtil.getClonedColumnDetails(dataMetaDataInformation);
		}
		Map<IDHolder, MetaDataInfo> columnIDWiseParentMetaDataInformation = getColumnIDWiseMetaDataInformationMap(
				parentMetaDataInformation);
		Map<IDHolder, MetaDataInfo> columnIDWiseDataMetaDataInformation = getColumnIDWiseMetaDataInformationMap(
				dataMetaDataInformation);
		Map<IDHolder, MetaDataInfo> columnIDWiseRefinedMetaDataInformation = new LinkedHashMap<IDHolder, MetaDataInfo>();
		// The data side goes first, so data-matched columns lead the result order. A column
		// present on both sides keeps the data position, but its value is replaced by the
		// parent-side entry.
		appendColumnIDWiseMetaDataInformation(columnIDWiseDataMetaDataInformation,
				columnIDWiseRefinedMetaDataInformation, qdCriteria, containsCriteria, dbID, clusterId, request);
		appendColumnIDWiseMetaDataInformation(columnIDWiseParentMetaDataInformation,
				columnIDWiseRefinedMetaDataInformation, qdCriteria, containsCriteria, dbID, clusterId, request);
		QDCriteriaType qdCriteriaType = qdCriteria.getCriteriaType();
		if (columnIDWiseRefinedMetaDataInformation.size() > 0) {
			Collection<MetaDataInfo> refinedMetaDataInformationCollection = columnIDWiseRefinedMetaDataInformation
					.values();
			return RAZUtil.getClonedMetaDataInfo(refinedMetaDataInformationCollection, dbID, request);
		}
		// Fallback by type: date criteria take DATE columns, numeric criteria take the five
		// numeric types, and string criteria take the six listed text-like types. A null or other
		// criterion type yields an empty array.
		if (qdCriteriaType != null) {
			switch (qdCriteriaType) {
			case DATE_CRITERIA:
				return getMetaDataInformationForType(columnDetailsCache, ColumnType.DATE, dbID, clusterId, request);

			case NUMERIC_CRITERIA:
				return getMetaDataInformationForTypes(columnDetailsCache, dbID, clusterId, request, ColumnType.CURRENCY,
						ColumnType.DECIMAL_NUMBER, ColumnType.NUMBER, ColumnType.PERCENT, ColumnType.POSITIVE_NUMBER);

			case STRING_CRITERIA:
				return getMetaDataInformationForTypes(columnDetailsCache, dbID, clusterId, request, ColumnType.BOOLEAN,
						ColumnType.PLAIN, ColumnType.EMAIL, ColumnType.GEO, ColumnType.MULTI_LINE, ColumnType.URL);
			default:
				return new MetaDataInfo[0];

			}
		}
		return new MetaDataInfo[0];
	}

	/**
	 * Same filtering and type fallback as the merged case, applied to the parent columns alone.
	 * The if-else chain gives the same results as the switch there, including an empty array for a
	 * null type.
	 */
	private static MetaDataInfo[] getRefinedParentMetaDataInformation(
			MetaDataInfo[] parentMetaDataInformation, QDCriteria qdCriteria,
			ColumnDetailsCache columnDetailsCache, Boolean containsCriteria, Long dbId, Long clusterId,
			HttpServletRequest request) {
		Map<IDHolder, MetaDataInfo> columnIDWiseParentMetaDataInformation = getColumnIDWiseMetaDataInformationMap(
				parentMetaDataInformation);
		Map<IDHolder, MetaDataInfo> columnIDWiseRefinedMetaDataInformation = new LinkedHashMap<IDHolder, MetaDataInfo>();
		appendColumnIDWiseMetaDataInformation(columnIDWiseParentMetaDataInformation,
				columnIDWiseRefinedMetaDataInformation, qdCriteria, containsCriteria, dbId, clusterId, request);
		QDCriteriaType qdCriteriaType = qdCriteria.getCriteriaType();
		if (columnIDWiseRefinedMetaDataInformation.size() > 0) {
			Collection<MetaDataInfo> refinedMetaDataInformationCollection = columnIDWiseRefinedMetaDataInformation
					.values();
			return RAZUtil.getClonedMetaDataInfo(refinedMetaDataInformationCollection, dbId, request);
		}
		if (qdCriteriaType == QDCriteriaType.DATE_CRITERIA) {
			return getMetaDataInformationForType(columnDetailsCache, ColumnType.DATE, dbId, clusterId, request);
		} else if (qdCriteriaType == QDCriteriaType.NUMERIC_CRITERIA) {
			return getMetaDataInformationForTypes(columnDetailsCache, dbId, clusterId, request, ColumnType.CURRENCY,
					ColumnType.DECIMAL_NUMBER, ColumnType.NUMBER, ColumnType.PERCENT, ColumnType.POSITIVE_NUMBER);
		} else if (qdCriteriaType == QDCriteriaType.STRING_CRITERIA) {
			return getMetaDataInformationForTypes(columnDetailsCache, dbId, clusterId, request, ColumnType.BOOLEAN,
					ColumnType.PLAIN, ColumnType.EMAIL, ColumnType.GEO, ColumnType.MULTI_LINE, ColumnType.URL);
		}
		return new MetaDataInfo[0];
	}

	private void addImplicitEntities(QDCriteria qdCriteria, List<QDMeasure> qdMeasureList,
			List<QDDimension> qdDimensionList, MetaDataCollection metaDataCollection, QueryDetails queryDetails,
			Long dbID, Long clusterID, HttpServletRequest request) {
		String[] criteriaKeyTokens = qdCriteria.getTokens();
		if (criteriaKeyTokens != null && criteriaKeyTokens.length > 0) {
			String searchToken = DataModelProcessorUtil.arrayToString(criteriaKeyTokens);
			Span span = qdCriteria.getSpan();
			MetaDataInfo columnDetails[] = DataModelAPI.getMetaCandidatesByEntity(searchToken, Boolean.TRUE,
					span != null ? span.getType() : null, dbID, clusterID, request).getRankedMatches();
			if (columnDetails.length > 0) {
				MetaDataInfo topMostColumnDetails = columnDetails[0];
				ColumnType columnType = topMostColumnDetails.getColumnType();
				if (RAZUtil.isEntityTypeNumeric(columnType)) {
					int id = getUniqueID();
					QDMeasure qdMeasure = new QDMeasure(id);
					qdMeasure.setMetaDataInformation(columnDetails);
					qdMeasure.setTokens(criteriaKeyTokens);
					qdMeasureList.add(qdMeasure);
					RAZUtil.populateID(id, qdMeasure.getMetaDataInformation(), metaDataCollection);
				} else {
					int id = getUniqueID();
					QDDimension qdDimension = new QDDimension(id);
					qdDimension.setMetaDataInformation(columnDetails);
					qdDimension.setTokens(criteriaKeyTokens);
					qdDimensionList.add(qdDimension);
					RAZUtil.populateID(id, qdDimension.getMetaDataInformation(), metaDataCollection);
				}
			}
		} else {
			QDCriteriaSubHolder[] qdCriteriaSubHolders = qdCriteria.getQDCriteriaSubHolders();
			for (QDCriteriaSubHolder qdCriteriaSubHolder : qdCriteriaSubHolders) {
				MetaDataInfo[] dataColumnDetails = qdCriteria.getMetaDataInformation();
				String rawCriteria = RAZUtil.concatStrValues(qdCriteriaSubHolder.getUserTokens());
				if (rawCriteria != null) {
					String stdCriteria = ColumnDataUtil.getStdData(rawCriteria);
					if (dataColumnDetails.length == 0) {
						DBDataMatch[] dataMatches = ColumnDataAPI.getDataMatches(stdCriteria, dbID, clusterID, request);
						DBDataMatch[] exactMatches = RAZUtil.getExactlyMatchedDataMatches(dataMatches);
						Set<IDHolder> columnIDS = RAZUtil.getIDHolders(exactMatches);
						MetaDataInfo columnDetails[] = ASUtil.getMetaDataInformationForIDS(columnIDS, dbID,
								clusterID, request);
						dataColumnDetails = columnDetails;
					}

					if (qdCriteria.getFunctionTokens() != null && qdCriteria.getFunctionTokens().length != 0) {
						MetaDataInfo[] columnDetails = RAZUtil.getClonedColumnDetails(dataColumnDetails);
						if (columnDetails.length > 0) {
							MetaDataInfo topMostDataColumn = columnDetails[0];
							String[] columnTokens = RAZUtil.splitByWhiteSpace(topMostDataColumn.getColumnName());
							MetaDataInfo[] newColumnDetails = { topMostDataColumn };
							Span[] functionSpans = { qdCriteria.getFunctionSpan() };
							String[][] functionTokens = { qdCriteria.getFunctionTokens() };
							appendNewMeasure(newColumnDetails, columnTokens, functionTokens, functionSpans,
									qdMeasureList, metaDataCollection, queryDetails, null);
						}
					} else {
						MetaDataInfo columnDetails[] = RAZUtil.getClonedColumnDetails(dataColumnDetails);
						if (columnDetails.length > 0) {
							MetaDataInfo topMostDataColumn = columnDetails[0];
							String[] columnTokens = RAZUtil.splitByWhiteSpace(topMostDataColumn.getColumnName());
							MetaDataInfo[] newColumnDetails = { topMostDataColumn };
							String functionToken[] = { "count" };
							String[][] functionTokens = { functionToken };
							appendNewMeasure(newColumnDetails, columnTokens, functionTokens, null, qdMeasureList,
									metaDataCollection, queryDetails, null);
						}
					}
				}
			}

		}

	}

	// Resolves the criterion's columns in order of preference: merged parent and data columns, data columns,
	// refined parent columns, columns of the related entity, then columns found from the criterion tokens.
	// A criterion left without columns is marked as an implicit column entity.
	private void setCriterionMetaDataInformation(QDCriteria qdCriteria, List<QDDimension> newQDDimensions,
			List<QDMeasure> newQDMeasures, List<QDCriteria> newQDCriteria, MetaDataCollection metaDataCollection,
			Set<Integer> implicitColumnEntities, ColumnDetailsCache columnDetailsCache, Boolean onlyCriteria,
			QueryDetails queryDetails, Boolean limitNoOfEntities, Long dbId, Long clusterID,
			HttpServletRequest request) {
		MetaDataInfo[] parentMetaDataInformation = qdCriteria.getMetaDataInformation();
		MetaDataInfo[] dataMetaDataInformation = qdCriteria.getDataMetaDataInformation();
		QDCriteriaType qdCriteriaType = qdCriteria.getCriteriaType();
		// containsCriteria is false when the criterion has no original criterion tokens. Without
		// them, the non-string filtering keeps every parent or data column instead of restricting
		// by type.
		Boolean containsCriteria = Boolean.TRUE;
		if (qdCriteria.getOrgCriteriaTokens() == null || qdCriteria.getOrgCriteriaTokens().length == 0) {
			containsCriteria = Boolean.FALSE;
		}
		// Both candidate sets are present and non-empty, so they are reconciled by the merge.
		if (parentMetaDataInformation != null && dataMetaDataInformation != null && parentMetaDataInformation.length > 0
				&& dataMetaDataInformation.length > 0) {
			MetaDataInfo[] mergedMetaDataInformation = getMergedParentAndDataMetaDataInformation(
					parentMetaDataInformation, dataMetaDataInformation, qdCriteria, columnDetailsCache,
					containsCriteria, dbId, clusterID, request);
			setSelectedColumnsStatusForMetaDataInformation(mergedMetaDataInformation);
			setMetaDataInformation(qdCriteria, mergedMetaDataInformation);
		} else if (dataMetaDataInformation != null && dataMetaDataInformation.length > 0) {
			setSelectedColumnsStatusForMetaDataInformation(dataMetaDataInformation);
			setMetaDataInformation(qdCriteria, dataMetaDataInformation);
		} else if (parentMetaDataInformation != null && parentMetaDataInformation.length > 0) {
			MetaDataInfo[] refinedMetaDataInformation = getRefinedParentMetaDataInformation(
					parentMetaDataInformation, qdCriteria, columnDetailsCache, containsCriteria, dbId, clusterID,
					request);
			setSelectedColumnsStatusForMetaDataInformation(refinedMetaDataInformation);
			setMetaDataInformation(qdCriteria, refinedMetaDataInformation);
		} else if (qdCriteria.getMetaDataInformation() != null && qdCriteria.getMetaDataInformation().length > 0) {
			setSelectedColumnsStatusForMetaDataInformation(qdCriteria.getMetaDataInformation());
			setMetaDataInformation(qdCriteria, qdCriteria.getMetaDataInformation());
		} else if (qdCriteria.getRelatedId() != null) {
			setCriteriaMetaDataInformationUsingRelatedID(qdCriteria, metaDataCollection, implicitColumnEntities,
					columnDetailsCache, newQDCriteria, queryDetails, dbId, clusterID, request);
		} else if (qdCriteria.getTokens() != null) {
			if (qdCriteriaType == QDCriteriaType.STRING_CRITERIA) {
				// The columns found from the key tokens are not kept on the criterion directly.
				// They become the parent set against which the criterion's values are matched.
				columnDetailsCache.populateColumnsDetailsForEntity(qdCriteria, limitNoOfEntities, dbId, clusterID,
						request);
				qdCriteria.getSpan();
				MetaDataInfo[] criteriaKeyMetaDataInfoArr = qdCriteria.getMetaDataInformation();
				// Cleared before the value lookup. If the criterion has no value groups, it ends
				// with no columns and the caller records its span as empty.
				qdCriteria.setMetaDataInformation(new MetaDataInfo[0]);
				updateMetaDataInformationUsingDistinctData(qdCriteria, newQDCriteria, criteriaKeyMetaDataInfoArr, dbId,
						clusterID, request);
			} else if (qdCriteriaType == QDCriteriaType.DATE_CRITERIA) {
				// Key-token columns are copied to the data side as well and then narrowed to DATE
				// columns only.
				columnDetailsCache.populateColumnsDetailsForEntity(qdCriteria, limitNoOfEntities, dbId, clusterID,
						request);
				MetaDataInfo tempCriteriaKeyMetaDataInformation[] = qdCriteria.getMetaDataInformation();
				qdCriteria.setMetaDataInformation(tempCriteriaKeyMetaDataInformation);
				qdCriteria.setDataMetaDataInformation(tempCriteriaKeyMetaDataInformation);

				MetaDataInfo[] criteriaKeyMetaDataInfoArr = qdCriteria.getDataMetaDataInformation();
				Set<ColumnType> dateColumnTypes = new HashSet<ColumnType>();
				dateColumnTypes.add(ColumnType.DATE);
				MetaDataInfo[] dateMetaDataInfoArr = RAZUtil.getRestrictedColumns(criteriaKeyMetaDataInfoArr,
						dateColumnTypes);
				// When no date column is found, both column arrays are set to the empty result and
				// the criterion is marked implicit.
				if (dateMetaDataInfoArr.length != 0) {
					qdCriteria.setMetaDataInformation(dateMetaDataInfoArr);
					qdCriteria.setDataMetaDataInformation(dateMetaDataInfoArr);
				} else {
					qdCriteria.setMetaDataInformation(dateMetaDataInfoArr);
					qdCriteria.setDataMetaDataInformation(dateMetaDataInfoArr);
					implicitColumnEntities.add(qdCriteria.getId());
					// Decides whether the key refers to a measure or a dimension, using the
					// function text if present, otherwise the type of the first key column. A null
					// result, meaning the first column has no type, creates nothing.
					Boolean isMeasure = isMeasure(tempCriteriaKeyMetaDataInformation,
							RAZUtil.concatStrValues(qdCriteria.getFunctionTokens()));
					if (isMeasure != null) {
						// The new measure or dimension inherits the criterion's tokens, span,
						// selection state and function tokens. Its columns are resolved by the
						// cache, it gets a fresh id, and it is added to the caller's list.
						if (isMeasure) {
							int id = getUniqueID();
							QDMeasure qdMeasure = new QDMeasure(id);
							qdMeasure.setFunctionTokens(new String[][] { qdCriteria.getFunctionTokens() },
									new Span[] { qdCriteria.getFunctionSpan() });
							qdMeasure.setWindowFunctionTokens(qdMeasure.getWindowFunctionTokens(),
									qdMeasure.getWindowFunctionSpans());
							qdMeasure.setTokens(qdCriteria.getTokens());
							qdMeasure.setSelected(qdCriteria.isSelected());
							qdMeasure.setSpan(qdCriteria.getSpan());
							columnDetailsCache.populateColumnsDetailsForEntity(qdMeasure, limitNoOfEntities, dbId,
									clusterID, request);
							RAZUtil.populateID(id, qdMeasure.getMetaDataInformation(), metaDataCollection);
							newQDMeasures.add(qdMeasure);
						} else {
							int id = getUniqueID();
							QDDimension qdDimension = new QDDimension(id);
							qdDimension.setFunctionTokens(qdCriteria.getFunctionTokens(), "dimension",
									qdCriteria.getFunctionSpan());
							qdDimension.setTokens(qdCriteria.getTokens());
							qdDimension.setSpan(qdCriteria.getSpan());
							qdDimension.setSelected(qdCriteria.isSelected());
							columnDetailsCache.populateColumnsDetailsForEntity(qdDimension, limitNoOfEntities, dbId,
									clusterID, request);
							RAZUtil.populateID(id, qdDimension.getMetaDataInformation(), metaDataCollection);
							newQDDimensions.add(qdDimension);
						}
					}
				}
			} else {
				// Numeric and other types keep the key-token columns on both the parent and data
				// sides.
				columnDetailsCache.populateColumnsDetailsForEntity(qdCriteria, limitNoOfEntities, dbId, clusterID,
						request);
				MetaDataInfo tempCriteriaKeyMetaDataInformation[] = qdCriteria.getMetaDataInformation();
				qdCriteria.setMetaDataInformation(tempCriteriaKeyMetaDataInformation);
				qdCriteria.setDataMetaDataInformation(tempCriteriaKeyMetaDataInformation);
				MetaDataInfo[] dataColumnDetails = qdCriteria.getDataMetaDataInformation();
				// Date and numeric criteria with no columns are marked implicit. Any other type
				// only records its span in spansNotBeTreatedASDisplayData.
				if (dataColumnDetails.length == 0) {
					if (qdCriteriaType == QDCriteriaType.DATE_CRITERIA) {
						implicitColumnEntities.add(qdCriteria.getId());
					} else if (qdCriteriaType == QDCriteriaType.NUMERIC_CRITERIA) {
						implicitColumnEntities.add(qdCriteria.getId());
					} else {
						Span criteriaKeySpan = qdCriteria.getSpan();
						if (criteriaKeySpan != null) {
							spansNotBeTreatedASDisplayData.add(criteriaKeySpan);
						}
					}
				}
			}
		}
		// no data information
		else {
			// Every criterion reaching this branch is marked implicit, whatever its type,
			// including a null type.
			if (qdCriteriaType == QDCriteriaType.DATE_CRITERIA) {
				implicitColumnEntities.add(qdCriteria.getId());
			} else if (qdCriteriaType == QDCriteriaType.NUMERIC_CRITERIA) {
				implicitColumnEntities.add(qdCriteria.getId());
			} else if (qdCriteriaType == QDCriteriaType.TOP_BOTTOM_CRITERIA) {
				implicitColumnEntities.add(qdCriteria.getId());
			} else {
				implicitColumnEntities.add(qdCriteria.getId());
			}
		}
	}

	/**
	 * When function text is given, the result depends on it alone: true exactly when
	 * EntityFunction.isMeasureFunOfNumCol accepts it. Otherwise the first column decides: a null
	 * type gives null, a measure type gives true, and anything else gives false. A null or empty
	 * array also gives false.
	 */
	private Boolean isMeasure(MetaDataInfo[] metaDataInformation, String function) {
		if (function != null) {
			if (EntityFunction.isMeasureFunOfNumCol(function)) {
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		} else if (metaDataInformation != null && metaDataInformation.length > 0) {
			ColumnType columnType = metaDataInformation[0].getColumnType();
			if (columnType == null) {
				return null;
			} else if (RAZUtil.isEntityTypeMeasure(columnType)) {
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}

	/**
	 * Returns a new array of clone() copies, or an empty array for null. Callers can change the
	 * result without touching the array stored in metaDataCollection.
	 */
	private static MetaDataInfo[] getClones(MetaDataInfo[] metaDataInformationArr) {
		if (metaDataInformationArr == null) {
			return new MetaDataInfo[0];
		}
		Integer length = metaDataInformationArr.length;
		MetaDataInfo[] newMetaDataInformationArr = new MetaDataInfo[length];
		for (int i = 0; i < length; i++) {
			newMetaDataInformationArr[i] = metaDataInformationArr[i].clone();
		}
		return newMetaDataInformationArr;
	}

	/**
	 * A null or string criterion type is marked implicit at once, without looking at the related
	 * entity.
	 */
	private void setCriteriaMetaDataInformationUsingRelatedID(QDCriteria qdCriteria,
			MetaDataCollection metaDataCollection, Set<Integer> implicitColumnEntities,
			ColumnDetailsCache columnDetailsCache, List<QDCriteria> newQDCriteria, QueryDetails queryDetails, Long dbId,
			Long clusterID, HttpServletRequest request) {
		QDCriteriaType qdCriteriaType = qdCriteria.getCriteriaType();
		if (qdCriteriaType == null || qdCriteriaType == QDCriteriaType.STRING_CRITERIA) {
			implicitColumnEntities.add(qdCriteria.getId());
			return;
		}
		final Long startTime = System.currentTimeMillis();
		Integer relatedId = qdCriteria.getRelatedId();
		// A related id with no entry in metaDataCollection gives a null array, which getClones
		// turns into an empty one.
		MetaDataInfo[] criteriaPossibleMetaDataInformation = getClones(
				(MetaDataInfo[]) metaDataCollection.get(relatedId));
		String[] functionTokens = qdCriteria.getFunctionTokens();
		List<MetaDataInfo> restrictedMetaDataInformation = getRestrictedMetaDataInformation(qdCriteriaType,
				functionTokens, criteriaPossibleMetaDataInformation);

		// Date and top/bottom criteria are marked implicit and return without columns being stored
		// here.
		if (qdCriteriaType == QDCriteriaType.DATE_CRITERIA || qdCriteriaType == QDCriteriaType.TOP_BOTTOM_CRITERIA) {
			implicitColumnEntities.add(qdCriteria.getId());
			return;
		}

		Long endTime = System.currentTimeMillis();
		NLPTracer.addMessageAction("InterpretationEngine.getMultipleCriteriaMetaDataInformation",
				new StringTrace("column details found for criteria " + Arrays.toString(qdCriteria.getStandardizedTokens())
						+ "Time taken =" + (endTime - startTime) + "ms"));
		// Only numeric and other remaining types get here. An empty restricted list leaves the
		// criterion with no columns, so the caller records its span.
		qdCriteria.setMetaDataInformation(
				restrictedMetaDataInformation.toArray(new MetaDataInfo[restrictedMetaDataInformation.size()]));
	}

	/**
	 * Groups the criterion's value sub-holders by the set of columns each value matched. The first
	 * group stays on this criterion, and each later group becomes a cloned criterion added to
	 * newQDCriteria. For example, with key columns {Color}, the values red and blue matching
	 * {Color} and paris matching {City}, the original criterion gets {Color} with red and blue, a
	 * clone gets {City}, and the method returns true.
	 */
	private Boolean updateMetaDataInformationUsingDistinctData(QDCriteria qdCriteria, List<QDCriteria> newQDCriteria,
			MetaDataInfo[] criteriaKeyColumns, Long dbId, Long clusterId, HttpServletRequest request) {
		LinkedHashMap<IDHolder, MetaDataInfo> criteriaKeyColumnDetailsMap = RAZUtil
				.getExistingMetaDataInfo(criteriaKeyColumns);
		LinkedHashSet<IDHolder> parentColumnIDS = RAZUtil.getColIDSFromColDetails(criteriaKeyColumns);
		Boolean distinctDataPresentInParentColumns = Boolean.FALSE;
		Map<Set<IDHolder>, List<QDCriteriaSubHolder>> colIDSVSQDCriteriaSubHolders = new LinkedHashMap<Set<IDHolder>, List<QDCriteriaSubHolder>>();
		Map<Set<IDHolder>, List<DBDataMatch>> colIDSetVSDataMatches = new HashMap<Set<IDHolder>, List<DBDataMatch>>();
		QDCriteriaSubHolder[] qdCriteriaSubHolders = qdCriteria.getQDCriteriaSubHolders();
		if (qdCriteriaSubHolders != null) {
			for (QDCriteriaSubHolder qdCriteriaSubHolder : qdCriteriaSubHolders) {
				if (qdCriteriaSubHolder != null) {
					// Each sub-holder's user tokens are joined and looked up as data. Exact
					// matches are preferred, with partial matches as the fallback, as elsewhere in
					// this class.
					String rawCriteria = RAZUtil.concatStrValues(qdCriteriaSubHolder.getUserTokens());
					if (rawCriteria != null) {
						DBDataMatch[] dataMatches = ColumnDataAPI.getDataMatches(rawCriteria, dbId, clusterId, request);
						DBDataMatch[] exactMatches = RAZUtil.getExactlyMatchedDataMatches(dataMatches);
						DBDataMatch[] refinedDataMatches = new DBDataMatch[0];
						if (exactMatches.length > 0) {
							refinedDataMatches = exactMatches;
						} else {
							refinedDataMatches = RAZUtil.getPartialMatchedDataMatches(dataMatches);
						}
						Set<IDHolder> colIDS = RAZUtil.getIDHolders(refinedDataMatches);
						if (colIDS != null) {
							if (colIDS.isEmpty()) {
								// A value matching no column falls back to a copy of the key
								// columns, so all such values share the group keyed by that set.
								colIDS = (Set<IDHolder>) parentColumnIDS.clone();
							}
							// Map keys compare by set contents, so sub-holders whose values
							// matched the same columns land in one group, in the order their
							// groups were first seen.
							if (colIDSetVSDataMatches.containsKey(colIDS)) {
								colIDSetVSDataMatches.get(colIDS).addAll(new ArrayList<DBDataMatch>(Arrays.asList(refinedDataMatches)));
							} else {
								colIDSetVSDataMatches.put(colIDS, new ArrayList<DBDataMatch>(Arrays.asList(refinedDataMatches)));
							}
							if (colIDSVSQDCriteriaSubHolders.containsKey(colIDS)) {
								colIDSVSQDCriteriaSubHolders.get(colIDS).add(qdCriteriaSubHolder);
							} else {
								List<QDCriteriaSubHolder> qdCriteriaSubHolderList = new ArrayList<QDCriteriaSubHolder>();
								qdCriteriaSubHolderList.add(qdCriteriaSubHolder);
								colIDSVSQDCriteriaSubHolders.put(colIDS, qdCriteriaSubHolderList);
							}
						}
					}
				}
			}
			Iterator iterator = colIDSVSQDCriteriaSubHolders.entrySet().iterator();
			int qdCriteriaCounter = 0;
			while (iterator.hasNext()) {
				Map.Entry<LinkedHashSet<IDHolder>, List<QDCriteriaSubHolder>> entry = (Map.Entry<LinkedHashSet<IDHolder>, List<QDCriteriaSubHolder>>) iterator
						.next();
				List<MetaDataInfo> columnDetailsList = new ArrayList<MetaDataInfo>();
				LinkedHashSet<IDHolder> colIDS = entry.getKey();
				List<QDCriteriaSubHolder> qdCriteriaSubHolderList = entry.getValue();
				Set<IDHolder> refinedColIDS = new LinkedHashSet<IDHolder>();
				// Within a group, key columns that were matched win. Only when none were matched
				// are the matched columns themselves used.
				Boolean tempDistinctDataPresentInParentColumns = updateRefinedColIDs(parentColumnIDS, colIDS,
						refinedColIDS);
				List<DBDataMatch> dataMatches = colIDSetVSDataMatches.get(colIDS);
				Map<IDHolder, Map<DBDataMatchStage, TreeMap<Double, Set<String>>>> idHolderVSDataSet = RAZUtil
						.getIDHolderVSMatchStageVSProbabilityVSDataSet(
								dataMatches.toArray(new DBDataMatch[dataMatches.size()]));
				// The returned flag becomes true once any group matched a key column, and later
				// groups cannot reset it.
				if (!distinctDataPresentInParentColumns && tempDistinctDataPresentInParentColumns) {
					distinctDataPresentInParentColumns = Boolean.TRUE;
				}
				if (refinedColIDS.size() > 0) {
					MetaDataInfo[] possibleCandidates = getMetaDataInformation(refinedColIDS,
							criteriaKeyColumnDetailsMap, dbId, request);
					// The matched values, grouped by match stage and probability per column, are
					// attached to each candidate column.
					RAZUtil.setDataInMetaDataInfo(idHolderVSDataSet, possibleCandidates);
					columnDetailsList.addAll(Arrays.asList(possibleCandidates));
				}
				// The first group keeps the original criterion and its id. Later groups get a
				// clone with their own sub-holders and columns.
				if (qdCriteriaCounter == 0) {
					qdCriteria.setQDCriteriaSubHolderList(qdCriteriaSubHolderList);
					setMetaDataInformation(qdCriteria,
							columnDetailsList.toArray(new MetaDataInfo[columnDetailsList.size()]));
				} else {
					QDCriteria tempQDCriteria = null;
					try {
						tempQDCriteria = qdCriteria.cloneQDEntityInfo();
					} catch (Exception e) {
						LOGGER.log(Level.SEVERE, "Exception occured for cloneQDEntityInfo ", e);
					}
					if (tempQDCriteria != null) {
						tempQDCriteria.setQDCriteriaSubHolderList(qdCriteriaSubHolderList);
						int id = getUniqueID();
						tempQDCriteria.setId(id);
						setMetaDataInformation(tempQDCriteria,
								columnDetailsList.toArray(new MetaDataInfo[columnDetailsList.size()]));
						newQDCriteria.add(tempQDCriteria);
					}
				}
				qdCriteriaCounter++;
			}
		}
		return distinctDataPresentInParentColumns;
	}

	private static Map<IDHolder, Map<DBDataMatchStage, Set<String>>> getRefinedDataMatchStageForEachIDHolder(
			Map<IDHolder, Map<DBDataMatchStage, Set<String>>> idHolderVSDataSet) {
		Map<IDHolder, Map<DBDataMatchStage, Set<String>>> refinedDataMatchStage = new HashMap<IDHolder, Map<DBDataMatchStage, Set<String>>>();
		for (Entry<IDHolder, Map<DBDataMatchStage, Set<String>>> idholder : idHolderVSDataSet.entrySet()) {
			Map<DBDataMatchStage, Set<String>> dbDataMatchStageVSOrgData = idholder.getValue();
			Map<DBDataMatchStage, Set<String>> temp = new HashMap<DBDataMatchStage, Set<String>>();
			if (dbDataMatchStageVSOrgData.containsKey(DBDataMatchStage.DATA_ACTUAL_DIRECT)) {
				temp.put(DBDataMatchStage.DATA_ACTUAL_DIRECT, dbDataMatchStageVSOrgData.get(DBDataMatchStage.DATA_ACTUAL_DIRECT));
			} else if (dbDataMatchStageVSOrgData.containsKey(DBDataMatchStage.DATA_ACTUAL_STEMMED)) {
				temp.put(DBDataMatchStage.DATA_ACTUAL_STEMMED, dbDataMatchStageVSOrgData.get(DBDataMatchStage.DATA_ACTUAL_STEMMED));
			} else if (dbDataMatchStageVSOrgData.containsKey(DBDataMatchStage.DATA_ACTUAL_PARTIAL)) {
				temp.put(DBDataMatchStage.DATA_ACTUAL_PARTIAL, dbDataMatchStageVSOrgData.get(DBDataMatchStage.DATA_ACTUAL_PARTIAL));
			}
			refinedDataMatchStage.put(idholder.getKey(), temp);
		}
		return refinedDataMatchStage;
	}

	/**
	 * Keeps the order of refinedColIDS. Columns already known from the key columns are reused as
	 * the same objects. Any other column is fetched from DataModelAPI; a failure is logged and
	 * that column is skipped, as is a null result, so the output can be shorter than the input.
	 */
	private static MetaDataInfo[] getMetaDataInformation(Set<IDHolder> refinedColIDS,
			LinkedHashMap<IDHolder, MetaDataInfo> existingIDHolderMap, Long dbID, HttpServletRequest request) {
		List<MetaDataInfo> metaDataInfoList = new ArrayList<MetaDataInfo>();
		for (IDHolder idHolder : refinedColIDS) {
			if (existingIDHolderMap.containsKey(idHolder)) {
				metaDataInfoList.add(existingIDHolderMap.get(idHolder));
			} else {
				MetaDataInfo metaDataInfo = null;
				try {
					metaDataInfo = DataModelAPI.getMetaCandidate(dbID, idHolder.getClusterID(), idHolder.getTableID(),
							idHolder.getColumnID(), request);
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception occured while getting metadatainformation ", e);
				}
				if (metaDataInfo != null) {
					metaDataInfoList.add(metaDataInfo);
				}
			}
		}
		return metaDataInfoList.toArray(new MetaDataInfo[metaDataInfoList.size()]);
	}

	/**
	 * Adds to refinedColIDS, in parent order, each parent column that the values matched. If none
	 * matched, it adds new IDHolder copies of every matched column instead. For example, parent
	 * {A,B} with matched {B,C} gives {B} and true; parent {A} with matched {C,D} gives {C,D} and
	 * false; an empty matched set adds nothing.
	 */
	private static Boolean updateRefinedColIDs(Set<IDHolder> parentColIDS, Set<IDHolder> distinctValueColIDS,
			Set<IDHolder> refinedColIDS) {
		Boolean enumDataFoundInParentColumns = Boolean.FALSE;
		for (IDHolder parentColID : parentColIDS) {
			if (distinctValueColIDS.contains(parentColID)) {
				enumDataFoundInParentColumns = Boolean.TRUE;
				refinedColIDS.add(parentColID);
			}
		}
		if (refinedColIDS.isEmpty() && distinctValueColIDS.size() > 0) {
			for (IDHolder idHolder : distinctValueColIDS) {
				refinedColIDS
						.add(new IDHolder(idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID()));
			}
		}
		return enumDataFoundInParentColumns;
	}

	private static MetaDataInfo[] getMetaDataInformationForType(ColumnDetailsCache columnDetailsCache,
			ColumnType columnType, Long dbId, Long clusterId, HttpServletRequest request) {
		return columnDetailsCache.getMetaDataInformationForType(columnType, dbId, clusterId, request);
	}

	/**
	 * The cache is refreshed for every requested type first, then the lists for each type are
	 * joined in argument order. In the numeric fallback, for example, CURRENCY columns come first
	 * and POSITIVE_NUMBER columns last.
	 */
	private static MetaDataInfo[] getMetaDataInformationForTypes(ColumnDetailsCache columnDetailsCache,
			Long dbId, Long clusterId, HttpServletRequest request, ColumnType... columnTypes) {
		columnDetailsCache.updateColumnTypeWiseMetaDataInformationMap(dbId, clusterId, request, columnTypes);
		List<MetaDataInfo> columnDetailsList = new ArrayList<>();
		for (ColumnType columnType : columnTypes) {
			columnDetailsList.addAll(Arrays
					.asList(columnDetailsCache.getMetaDataInformationForType(columnType, dbId, clusterId, request)));
		}
		return columnDetailsList.toArray(new MetaDataInfo[columnDetailsList.size()]);
	}

	/**
	 * Type sets used by getRestrictedMetaDataInformation to decide which columns each criterion
	 * type may apply to.
	 */
	private static final Set<ColumnType> STRING_TYPE_SET = new HashSet<>(
			Arrays.asList(ColumnType.AUTO, ColumnType.PLAIN, ColumnType.MULTI_LINE, ColumnType.EMAIL, ColumnType.URL,
					ColumnType.BOOLEAN, ColumnType.GEO));

	private static final Set<ColumnType> NUMERIC_TYPE_SET = new HashSet<>(
			Arrays.asList(ColumnType.NUMBER, ColumnType.POSITIVE_NUMBER, ColumnType.DECIMAL_NUMBER,
					ColumnType.CURRENCY, ColumnType.PERCENT));
	private static final Set<ColumnType> DATE_TYPE_SET = new HashSet<>(Arrays.asList(ColumnType.DATE));

	/**
	 * Filters candidates one by one. An entry with no column id is always kept, and an entry with
	 * a column id but no column type is always dropped. A null criterion type returns the whole
	 * input as soon as the first typed column is reached. Date, numeric and string criteria keep
	 * only columns in the matching set. Top/bottom criteria keep numeric columns, plus string
	 * columns when the function tokens hold an aggregate function. Any other criterion type keeps
	 * every typed column, and each dropped column is logged at FINER.
	 */
	private static ArrayList<MetaDataInfo> getRestrictedMetaDataInformation(QDCriteriaType qDCriteriaType,
			String[] functionTokens, MetaDataInfo[] criteriaPossibleMetaDataInformationArr) {
		ArrayList<MetaDataInfo> criteriaMetaDataInformationList = new ArrayList<>();

		for (MetaDataInfo criteriaPossibleMetaDataInformation : criteriaPossibleMetaDataInformationArr) {
			Long columnID = criteriaPossibleMetaDataInformation.getColumnID();

			if (columnID != null) {
				ColumnType columnType = criteriaPossibleMetaDataInformation.getColumnType();

				if (columnType != null) {

					if (qDCriteriaType == null) {
						return new ArrayList<>(Arrays.asList(criteriaPossibleMetaDataInformationArr));
					}

					switch (qDCriteriaType) {
					case DATE_CRITERIA:
						if (DATE_TYPE_SET.contains(columnType)) {
							criteriaMetaDataInformationList.add(criteriaPossibleMetaDataInformation);

						} else {
							LOGGER.log(Level.FINER, "Ignoring MetaDataInformation - "
									+ criteriaPossibleMetaDataInformation.toString()
									+ " since that Column type is not date. Date Criteria can be applied only on date columns");
						}
						break;

					case NUMERIC_CRITERIA:
						if (NUMERIC_TYPE_SET.contains(columnType)) {
							criteriaMetaDataInformationList.add(criteriaPossibleMetaDataInformation);
						} else {
							LOGGER.log(Level.FINER, "Ignoring Column details - "
									+ criteriaPossibleMetaDataInformation.toString()
									+ " since that column type is not numeric. TopBottom and Numeric Criteria can be applied only on numeric columns");
						}
						break;

					case STRING_CRITERIA:
						if (STRING_TYPE_SET.contains(columnType)) {
							criteriaMetaDataInformationList.add(criteriaPossibleMetaDataInformation);
						} else {
							LOGGER.log(Level.FINER, "Ignoring column details - "
									+ criteriaPossibleMetaDataInformation.toString()
									+ " since that column type is not text. String Criteria can be applied only on text columns");
						}
						break;

					case TOP_BOTTOM_CRITERIA:
						Boolean isAggergateFunction = com.zoho.nlp.raz.function.EntityFunction.isAggFunctionPresent(functionTokens);

						if(isAggergateFunction){
							// sample query - top five candidate with max sum(votes)
							if (NUMERIC_TYPE_SET.contains(columnType) || STRING_TYPE_SET.contains(columnType)) {
								criteriaMetaDataInformationList.add(criteriaPossibleMetaDataInformation);
							} else {
								LOGGER.log(Level.FINER, "Ignoring Column details - "
										+ criteriaPossibleMetaDataInformation.toString()
										+ " since that column type is not numeric. TopBottom and Numeric Criteria can be applied only on numeric columns");
							}
						}else {
							//sample query top five candidate with max votes
							if (NUMERIC_TYPE_SET.contains(columnType)) {
								criteriaMetaDataInformationList.add(criteriaPossibleMetaDataInformation);
							} else {
								LOGGER.log(Level.FINER, "Ignoring Column details - "
										+ criteriaPossibleMetaDataInformation.toString()
										+ " since that column type is not numeric. TopBottom and Numeric Criteria can be applied only on numeric columns");
							}
						}

						break;

					default:
						criteriaMetaDataInformationList.add(criteriaPossibleMetaDataInformation);
					}
				}
			} else {
				// Entries without a column id pass through unfiltered, whatever the criterion
				// type.
				criteriaMetaDataInformationList.add(criteriaPossibleMetaDataInformation);
			}
		}
		return criteriaMetaDataInformationList;
	}
}
