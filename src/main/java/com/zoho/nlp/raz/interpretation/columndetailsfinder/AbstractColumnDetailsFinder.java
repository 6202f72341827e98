package com.zoho.nlp.raz.interpretation.columndetailsfinder;

import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.matchfinder.DBMetaDictSpanCategory;
import com.zoho.nlp.matchfinder.dbdata.DBDataDictSpan;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaDictSpan;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.dataholder.core.QueryDetails;
import com.zoho.nlp.raz.datamodel.data.ColumnDataAPI;
import com.zoho.nlp.datamodel.meta.MetaDataCollection;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.finder.dbdata.DBDataDictionaryUtil;
import com.zoho.nlp.raz.util.DataModelProcessorUtil;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.raz.util.RAZUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public abstract class AbstractColumnDetailsFinder{
	
	protected int uniqueID;
	
	/**
	 * Returns the current value and then advances it, so IDs are handed out in increasing order
	 * per instance. The first call returns 0 unless uniqueID was set beforehand. After
	 * Integer.MAX_VALUE the next value wraps to Integer.MIN_VALUE.
	 */
	protected int getUniqueID(){
		int tempVacantID = this.uniqueID;
		++this.uniqueID;
		return tempVacantID;
	}
	
	/*
	 * Logger of this class
	 */
	private static final Logger LOGGER = Logger.getLogger(AbstractColumnDetailsFinder.class.getName());
	
	/**
	 * This function is to remove the entity span.
	 * 
	 * @param queryDetails
	 *            Object of QueryDetails.
	 * @param span
	 *            Span which is initially recognized as entity, Eg:
	 *            <dimension>Agent Name</dimension>.
	 * @param targetIndex
	 *            dimension/measure/criteria index which will be removed.
	 */
	private void removeEntity(QueryDetails queryDetails, Span span, Integer targetIndex) {
		// A null span, or a span with a null type, removes nothing.
		if (span != null) {
			String spanType = span.getType();
			if (spanType != null) {
				if (spanType.equals("dimension")) {
					queryDetails.removeDimension(targetIndex);
				} else if (spanType.equals("measure")) {
					queryDetails.removeMeasure(targetIndex);
				} else {
					queryDetails.removeCriteria(targetIndex);
				}
			}
		}
	}

	/**
	 * This function is to find whether span probability is above provided threshold.
	 * 
	 * @param span
	 *           Span.
	 * @return Boolean
	 */
	private Boolean isCreamySpan(Span span) {
		// The threshold is inclusive, so a span whose probability equals it counts as an exact
		// match.
		if (span.getProb() >= RAZConstants.THRESHOLD_PROBABILITY_FOR_DICT_MATCH) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}

	/**
	 * This function will return exactly matched Spans from the Dictionary.
	 * 
	 * @param metaDictSpan
	 *           DBMetaDictSpan.
	 * @param dataDictSpan
	 *           DBDataDictSpan.
	 * @return Exactly matched spans.
	 */
	private Span[] getExactlyMatchesSpans(DBMetaDictSpan metaDictSpan, DBDataDictSpan dataDictSpan) {
		// Meta spans are added first, then data spans, and each group keeps its source order.
		// Spans below the threshold are dropped from both groups.
		List<Span> spanList = new ArrayList<Span>();
		DBMetaDictSpanCategory[] metaSpanCategories = metaDictSpan.getDictSpanCategories();
		for (DBMetaDictSpanCategory metaSpanCategory : metaSpanCategories) {
			Span span = metaSpanCategory.getSpan();
			if (isCreamySpan(span)) {
				spanList.add(span);
			}
		}
		Span[] criteriaSpans = DBDataDictionaryUtil.getDataSpans(dataDictSpan.getSpanVSDataDictSpanCategoryMap(),
				Boolean.TRUE);
		for (Span span : criteriaSpans) {
			if (isCreamySpan(span)) {
				spanList.add(span);
			}
		}
		return spanList.toArray(new Span[spanList.size()]);
	}

	/**
	 * This function is to find the exact dictionary match and add up the
	 * entities.
	 * 
	 * @param tokens
	 *            tokens.
	 * @param index
	 *            Particular entity index in the query.
	 * @param initialSpan
	 *            Span for the entity.
	 * @param newQDDimensions
	 *            QueryDetails dimensions.
	 * @param newQDMeasures
	 *            QueryDetails measures.
	 * @param newQDCriteria
	 *            QueryDetails criterias.
	 * @param eMetaDataInformation
	 *            Entity Meta Data Information List.
	 * @param queryDetails
	 *            QueryDetails for current query.
	 * @param dbID
	 *            Database ID.
	 * @param clusterID
	 *            Cluster ID.
	 * @param request
	 *            HttpServletRequest.
	 */
	protected void addEntitiesUsingDictionaryMatch(String tokens[], Integer index, Span initialSpan,
			List<QDDimension> newQDDimensions, List<QDMeasure> newQDMeasures, List<QDCriteria> newQDCriteria,
			MetaDataCollection eMetaDataInformation, QueryDetails queryDetails, Long dbID, Long clusterID,
			HttpServletRequest request) {
		// A null initial span leaves the query details and all the lists untouched.
		if (initialSpan != null) {
			// The start of the original entity is passed to getRefinedSpan for every matched span.
			Integer baseIndex = initialSpan.getStart();
			DBMetaDictSpan metaDictSpan = DataModelAPI.getDictionarySpans(tokens, dbID, clusterID, request);
			DBDataDictSpan dataDictSpan = ColumnDataAPI.getDictSpans(tokens, Boolean.TRUE, Boolean.TRUE, dbID,
					clusterID, request);
			Span[] dictSpanArr = getExactlyMatchesSpans(metaDictSpan, dataDictSpan);
			boolean entityRemoved = false;
			for (Span span : dictSpanArr) {
				// A span with a null type throws here. Types other than dimension, measure and
				// criteria are skipped.
				if (span.getType().equals("dimension")) {
					// Span end is exclusive while this call takes an inclusive end, hence the -1.
					// For example, span [2,4) is passed as tokens 2 to 3.
					String dimensionToken = RAZUtil.getTokenUsingStartAndEndIndex(span.getStart(), (span.getEnd() - 1),
							tokens);
					Span newDimensionSpan = RAZUtil.getRefinedSpan(span, span.getType(), baseIndex);
					String colTokens[] = RAZUtil.splitByWhiteSpace(dimensionToken);
					QDEntityInfo qdEntityInfo = new QDEntityInfo();
					qdEntityInfo.setTokens(colTokens);
					String searchString = DataModelProcessorUtil.arrayToString(colTokens);
					Span entitySpan = qdEntityInfo.getSpan();
					MetaDataInfo metaDataInfoArr[] = DataModelAPI.getMetaCandidatesByEntity(searchString,
							Boolean.TRUE, (entitySpan != null) ? entitySpan.getType() : null, dbID, clusterID, request)
							.getRankedMatches();
					qdEntityInfo.setMetaDataInformation(metaDataInfoArr);
					appendNewDimension(qdEntityInfo.getMetaDataInformation(), colTokens, newQDDimensions,
							eMetaDataInformation, queryDetails, newDimensionSpan);
					// The original entity is removed only once per call, on the first matched
					// span.
					if (!entityRemoved) {
						removeEntity(queryDetails, initialSpan, index);
						eMetaDataInformation.remove(index);
						entityRemoved = true;
					}
				} else if (span.getType().equals("measure")) {
					String measureToken = RAZUtil.getTokenUsingStartAndEndIndex(span.getStart(), (span.getEnd() - 1),
							tokens);
					String colTokens[] = RAZUtil.splitByWhiteSpace(measureToken);
					Span newMeasureSpan = RAZUtil.getRefinedSpan(span, span.getType(), baseIndex);
					QDEntityInfo qdEntityInfo = new QDEntityInfo();
					qdEntityInfo.setTokens(colTokens);
					String searchString = DataModelProcessorUtil.arrayToString(colTokens);
					Span entitySpan = qdEntityInfo.getSpan();
					MetaDataInfo metaDataInfoArr[] = DataModelAPI.getMetaCandidatesByEntity(searchString,
							Boolean.TRUE, (entitySpan != null) ? entitySpan.getType() : null, dbID, clusterID, request)
							.getRankedMatches();
					qdEntityInfo.setMetaDataInformation(metaDataInfoArr);
					appendNewMeasure(qdEntityInfo.getMetaDataInformation(), colTokens, newQDMeasures,
							eMetaDataInformation, queryDetails, newMeasureSpan);
					if (!entityRemoved) {
						removeEntity(queryDetails, initialSpan, index);
						eMetaDataInformation.remove(index);
						entityRemoved = true;
					}
				} else if (span.getType().equals("criteria")) {
					String criteriaValOrginalToken = RAZUtil.getTokenUsingStartAndEndIndex(span.getStart(),
							(span.getEnd() - 1), tokens);
					String valTokens[] = RAZUtil.splitByWhiteSpace(criteriaValOrginalToken);
					Span newCriteriaValSpan = RAZUtil.getRefinedSpan(span, span.getType(), baseIndex);
					DBDataMatch[] totalDataMatches = ColumnDataAPI
							.getDataMatches(criteriaValOrginalToken, dbID, clusterID, request);
					// Only exact data matches are used to look up the criteria columns.
					DBDataMatch exactDataMatches[] = RAZUtil.getExactlyMatchedDataMatches(totalDataMatches);
					MetaDataInfo columnDetails[] = RAZUtil.getMetaInfoForDataMatches(exactDataMatches, dbID,
							request);
					// The same value tokens are passed as both the raw tokens and the standard
					// tokens.
					appendNewCriteria(columnDetails, newQDCriteria, eMetaDataInformation, queryDetails, valTokens,
							valTokens, newCriteriaValSpan, QDCriteriaType.STRING_CRITERIA);
					if (!entityRemoved) {
						removeEntity(queryDetails, initialSpan, index);
						eMetaDataInformation.remove(index);
						entityRemoved = true;
					}
				}
			}
		}
	}

	/**
	 * This function is to add up the Dimensions to the Query Details.
	 * 
	 * @param columnDetails
	 *            Meta Data Information.
	 * @param tokens
	 *            tokens.
	 * @param qdDimensionList
	 *            QDDimension list.
	 * @param metaDataCollection
	 *            metaDataCollection for concerned dimension.
	 * @param queryDetails
	 *            Query Details.
	 * @param dimensionspan
	 *	           Span.
	 */
	protected void appendNewDimension(MetaDataInfo[] columnDetails, String tokens[], List<QDDimension> qdDimensionList,
			MetaDataCollection metaDataCollection, QueryDetails queryDetails, Span dimensionspan) {
		// Passes null function tokens and span, so no function tokens are set on the dimension.
		appendNewDimension(columnDetails, tokens, null, null, qdDimensionList, metaDataCollection, queryDetails,
				dimensionspan);
	}

	/**
	 * This function is to add up the Dimensions to the QueryDetails.
	 * 
	 * @param columnDetails
	 *            Meta Data Information.
	 * @param tokens
	 *            tokens.
	 * @param functionTokens
	 *            Tokens of a function.
	 * @param functionSpan
	 *            Span of a function.
	 * @param qdDimensionList
	 *            QDDimension list.
	 * @param metaDataCollection
	 *            metaDataCollection for concerned dimension.
	 * @param queryDetails
	 *            Query Details.
	 * @param dimensionspan
	 *	           Span.
	 */
	protected void appendNewDimension(MetaDataInfo[] columnDetails, String tokens[], String functionTokens[],
			Span functionSpan, List<QDDimension> qdDimensionList, MetaDataCollection metaDataCollection,
			QueryDetails queryDetails, Span dimensionspan) {
		// The same ID is given to the dimension and passed to populateID, which ties the meta data
		// entries to this dimension.
		Integer id = getUniqueID();
		QDDimension qdDimension = new QDDimension(id);
		qdDimension.setMetaDataInformation(columnDetails);
		RAZUtil.populateID(id, qdDimension.getMetaDataInformation(), metaDataCollection);
		if (functionTokens != null) {
			qdDimension.setFunctionTokens(functionTokens, "dimension", functionSpan);
		}
		// The list holds the same object, so the tokens and span set below are visible through the
		// list.
		qdDimensionList.add(qdDimension);
		qdDimension.setTokens(tokens);
		qdDimension.setSpan(dimensionspan);
	}

	/**
	 * This function is to add up the Measures to the QueryDetails.
	 * 
	 *@param columnDetails
	 *            Meta Data Information.
	 * @param tokens
	 *            tokens.
	 * @param qdMeasureList
	 *            QDMeasure list.
	 * @param metaDataCollection
	 *            metaDataCollection for concerned measure.
	 * @param queryDetails
	 *            Query Details.
	 * @param measureSpan
	 *            Span.
	 */
	protected void appendNewMeasure(MetaDataInfo[] columnDetails, String tokens[], List<QDMeasure> qdMeasureList,
			MetaDataCollection metaDataCollection, QueryDetails queryDetails, Span measureSpan) {
		// Passes null function tokens and spans, so no function tokens are set on the measure.
		appendNewMeasure(columnDetails, tokens, (String[][]) null, null, qdMeasureList, metaDataCollection,
				queryDetails, measureSpan);
	}

	/**
	 * This function is to add up the Measures to the QueryDetails.
	 * 
	 *@param columnDetails
	 *            Meta Data Information.
	 * @param tokens
	 *            tokens.
	 * @param functionsTokens
	 *            Tokens of a function.
	 * @param functionSpans
	 *            Spans of a function.
	 * @param qdMeasureList
	 *            QDMeasure list.
	 * @param metaDataCollection
	 *            metaDataCollection for concerned measure.
	 * @param queryDetails
	 *            Query Details.
	 * @param measureSpan
	 *            Span.
	 */
	protected void appendNewMeasure(MetaDataInfo[] columnDetails, String tokens[], String functionsTokens[][],
			Span functionSpans[], List<QDMeasure> qdMeasureList, MetaDataCollection metaDataCollection,
			QueryDetails queryDetails, Span measureSpan) {
		// The same ID is given to the measure and passed to populateID, which ties the meta data
		// entries to this measure.
		Integer id = getUniqueID();
		QDMeasure qdMeasure = new QDMeasure(id);
		qdMeasure.setMetaDataInformation(columnDetails);
		RAZUtil.populateID(id, qdMeasure.getMetaDataInformation(), metaDataCollection);
		if (functionsTokens != null) {
			qdMeasure.setFunctionTokens(functionsTokens, functionSpans);
		}
		// The list holds the same object, so the tokens and span set below are visible through the
		// list.
		qdMeasureList.add(qdMeasure);
		qdMeasure.setTokens(tokens);
		qdMeasure.setSpan(measureSpan);
	}

	/**
	 * This function is to add up the Criterias to the Query Details.
	 * 
	 *@param columnDetails
	 *            Meta Data Information.
	 * @param qdCriteriaList
	 *            QDCriteria List.
	 * @param eMetaDataInformation
	 *            Entity meta data information list.
	 * @param queryDetails
	 *            Query details.
	 * @param criteriaValTokens
	 *            Criteria value tokens.
	 * @param criteriaValStdTokens
	 *            Criteria value standared tokens.
	 * @param criteriaValSpan
	 *            Criteria value span.
	 * @param qdCriteriaType
	 *            QDCriteriaType.
	 */
	protected void appendNewCriteria(MetaDataInfo[] columnDetails, List<QDCriteria> qdCriteriaList,
			MetaDataCollection eMetaDataInformation, QueryDetails queryDetails, String[] criteriaValTokens,
			String[] criteriaValStdTokens, Span criteriaValSpan, QDCriteriaType qdCriteriaType) {
		// The same ID is given to the criteria and passed to populateID, which ties the meta data
		// entries to this criteria.
		Integer id = getUniqueID();
		QDCriteria qdCriteria = new QDCriteria();
		qdCriteria.setId(id);
		qdCriteria.setMetaDataInformation(columnDetails);
		RAZUtil.populateID(id, qdCriteria.getMetaDataInformation(), eMetaDataInformation);
		// The constructor takes the standard tokens before the raw tokens, which is the reverse of
		// this method's parameter order.
		QDCriteriaSubHolder qdCriteriaSubHolder = new QDCriteriaSubHolder(criteriaValStdTokens, criteriaValTokens,
				criteriaValSpan);
		// Each new criteria starts with exactly one sub holder.
		List<QDCriteriaSubHolder> qdCriteriaSubHolderList = new ArrayList<QDCriteriaSubHolder>();
		qdCriteriaSubHolderList.add(qdCriteriaSubHolder);
		qdCriteria.setQDCriteriaSubHolderList(qdCriteriaSubHolderList);
		qdCriteria.setQDCriteriaType(qdCriteriaType);
		qdCriteriaList.add(qdCriteria);
	}

	/**
	 * This function is to convert the Meta Data information list into map with
	 * key as Column ID.
	 * 
	 * @param columnDetails
	 *            Meta Data Information.
	 * @return Map of Meta Data information.
	 */
	protected static Map<IDHolder, MetaDataInfo> getColumnIDWiseMetaDataInformationMap(
			MetaDataInfo[] columnDetails) {
		// LinkedHashMap keeps the input order. When an IDHolder repeats, the later entry replaces
		// the value but keeps the first entry's position.
		Map<IDHolder, MetaDataInfo> columnIDWiseMetaDataInformationMap = new LinkedHashMap<IDHolder, MetaDataInfo>();
		// A null array gives an empty map. Its elements must be non-null.
		if (columnDetails != null) {
			for (int i = 0; i < columnDetails.length; ++i) {
				columnIDWiseMetaDataInformationMap.put(columnDetails[i].getIDHolder(), columnDetails[i]);
			}
		}
		return columnIDWiseMetaDataInformationMap;
	}

	/**
	 * This function will set the columns as selected by user.
	 * 
	 * @param multiMetaDataInformation
	 *            metaData column information.
	 */
	protected static void setSelectedColumnsStatusForMetaDataInformation(
			MetaDataInfo[] multiMetaDataInformation) {
		// Null entries are skipped, but the array itself must not be null.
		for (MetaDataInfo columnDetails : multiMetaDataInformation) {
			if (columnDetails != null) {
				columnDetails.markColumnAsSelectedByUser(Boolean.TRUE);
			}
		}
	}

	/**
	 * This is to set meta data information to both Data meta data information
	 * and meta data information in the QDCriteria.
	 * 
	 * @param qdCriteria
	 *            Criteria.
	 * @param columnDetails
	 *            meta data column information.
	 */
	protected static void setMetaDataInformation(QDCriteria qdCriteria, MetaDataInfo[] columnDetails) {
		// Both fields receive the same array reference, not separate copies.
		qdCriteria.setDataMetaDataInformation(columnDetails);
		qdCriteria.setMetaDataInformation(columnDetails);
	}

	/**
	 * Logging hook for the entity meta data information; currently does nothing.
	 * 
	 * @param entityMetaDataInformationList
	 *           meta data column information.
	 */
	protected static void logIndvEntityMetaDataInformation(List<MetaDataInfo> entityMetaDataInformationList) {
	}

	/**
	 * Logging hook for the entity meta data information; currently does nothing.
	 * 
	 * @param columnDetailsArr
	 *            meta data column information.
	 */
	protected static void logIndvEntityMetaDataInformation(MetaDataInfo[] columnDetailsArr) {
	}

	/**
	 * This will convert the list to simple object MetaDataInformation Array.
	 * 
	 * @param columnDetailsArrList
	 *           MetaDataInformation list.
	 * @return MetaDataInformation array.
	 */
	protected static MetaDataInfo[][] getMetaDataInformationArr(
			ArrayList<MetaDataInfo[]> columnDetailsArrList) {
		// Only the references to the inner arrays are copied. The inner arrays are shared with the
		// list.
		MetaDataInfo columnDetailsArr[][] = new MetaDataInfo[columnDetailsArrList.size()][];
		for (int i = 0; i < columnDetailsArrList.size(); ++i) {
			columnDetailsArr[i] = columnDetailsArrList.get(i);
		}
		return columnDetailsArr;
	}

	/**
	 * This will get filtered MetaDataInformation, where column type matches the provide columnType. 
	 * 
	 * @param columnDetailsArr
	 *           MetaDataInformation array.
	 * @param columnType
	 * 				ColumnType.	
	 * @return ArrayList of Filtered MetaDataInformation.
	 */
	protected static ArrayList<MetaDataInfo> getMetaDataInformationFilteredByColumnType(
			MetaDataInfo[] columnDetailsArr, ColumnType columnType) {
		// Matches keep their input order. An empty input gives an empty list. The array and its
		// elements must be non-null.
		ArrayList<MetaDataInfo> filteredMetaDataInformation = new ArrayList<>();
		for (MetaDataInfo columnDetails : columnDetailsArr) {
			if (columnDetails.getColumnType() == columnType) {
				filteredMetaDataInformation.add(columnDetails);
			}
		}
		return filteredMetaDataInformation;
	}

	/**
	 * This function will convert MetaDataInformation array into string format.
	 * 
	 * @param columnDetailsArr
	 *           MetaDataInformation array.
	 * @return MetaDataInformation array converted into string.
	 */
	protected static String convertMetaDataInformationToString(MetaDataInfo[] columnDetailsArr) {
		// Uses the platform line separator. One separator follows every entry, including the last,
		// and an empty array gives an empty string.
		String newLine = System.getProperty("line.separator");
		StringBuilder stringBuilder = new StringBuilder();
		for (MetaDataInfo columnDetails : columnDetailsArr) {
			stringBuilder.append(columnDetails.toString());
			stringBuilder.append(newLine);
		}
		return stringBuilder.toString();
	}

}
