package com.zoho.nlp.raz.matchfinder;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.matchfinder.EntityMatchPopulator;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.matchfinder.explicit.ExplicitCriteriaMatchFinder;
import com.zoho.nlp.raz.matchfinder.explicit.ExplicitDimensionMatchFinder;
import com.zoho.nlp.raz.matchfinder.explicit.ExplicitMeasureMatchFinder;
import com.zoho.nlp.raz.util.RAZConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

import org.json.JSONObject;

/**
 * The entity match populator of the question pipeline (RAZ): dimensions and measures are matched
 * through the names of the data model, criteria through their values and the entities they belong
 * to, and implicit dates and numbers through the columns that go with each combination.
 */
public class RAZEntityMatchPopulator extends EntityMatchPopulator {

	private static final Logger LOGGER = Logger.getLogger(RAZEntityMatchPopulator.class.getName());

	private final ExplicitDimensionMatchFinder explicitDimensionMatchFinder = new ExplicitDimensionMatchFinder();
	private final ExplicitMeasureMatchFinder explicitMeasureMatchFinder = new ExplicitMeasureMatchFinder();
	private final ExplicitCriteriaMatchFinder explicitCriteriaMatchFinder = new ExplicitCriteriaMatchFinder();
	private final ImplicitEntityMatchFinder implicitEntityMatchFinder = new ImplicitEntityMatchFinder();

	/**
	 * The lookups already give the columns best first (names of a table before its columns).
	 */
	@Override
	public boolean rankEntities() {
		return false;
	}

	/**
	 * Dimensions, then measures, then criteria, then the rest: a criteria may take the columns of
	 * the dimension or measure it belongs to.
	 */
	@Override
	public Comparator<QDEntityInfo> getEntityOrder() {
		return Comparator.comparingInt(RAZEntityMatchPopulator::getEntityOrderIndex);
	}

	private static int getEntityOrderIndex(QDEntityInfo qdEntityInfo) {
		if (qdEntityInfo instanceof QDDimension) {
			return 0;
		} else if (qdEntityInfo instanceof QDMeasure) {
			return 1;
		} else if (qdEntityInfo instanceof QDCriteria) {
			return 2;
		}
		return 3;
	}

	/**
	 * Several combinations take one column each for an implicit entity; a single one takes up to
	 * RAZConstants.IMPLICIT_COLUMNS_COUNT.
	 */
	@Override
	public int getNumberofImplicitColumns(MapperCombination[] mapperCombinations) {
		if (mapperCombinations.length > 1) {
			return 1;
		}
		return RAZConstants.IMPLICIT_COLUMNS_COUNT;
	}

	@Override
	public Integer getMaxNumberOfCombinationsAllowed() {
		return RAZConstants.MAX_NO_OF_MAPPERCOMBINATIONS;
	}

	@Override
	public List<EntityInfo[]> getRelatedImplicitEntities(MapperCombination mapperCombination, QDEntityInfo targetEntityInfo,
			Map<Integer, QDEntityInfo> clonedIdQDEntityMap, Span[] nerSpanArr, Span[] chunkSpanArr, int limitColumns, DBDetails dbDetails, Long clusterID) {
		return implicitEntityMatchFinder.getRelatedImplicitEntities(mapperCombination, targetEntityInfo, limitColumns, dbDetails);
	}

	/**
	 * The entities the question names without naming a column: a date dimension without tokens,
	 * and a date, numeric or top/bottom criteria without key tokens (as "in 2024", "top 5"). The
	 * date dimension of a date function ("monthly") keeps that span as its function span and loses
	 * it as its own, so that the interpretation engine, which counts the entities without a span,
	 * runs the implicit pass.
	 */
	@Override
	public Integer[] getImplicitEntityIDs(List<QDEntityInfo> qDEntityInfos, DBDetails dBDetails) {
		List<Integer> implicitEntityIDs = new ArrayList<>();
		for (QDEntityInfo qdEntityInfo : qDEntityInfos) {
			boolean hasTokens = qdEntityInfo.getTokens() != null && qdEntityInfo.getTokens().length > 0;
			if (hasTokens) {
				continue;
			}
			if (qdEntityInfo instanceof QDDimension && QDDimension.DATATYPE_DATE.equals(((QDDimension) qdEntityInfo).getDataType())) {
				qdEntityInfo.setSpan(null);
				implicitEntityIDs.add(qdEntityInfo.getId());
			} else if (qdEntityInfo instanceof QDCriteria) {
				QDCriteriaType criteriaType = ((QDCriteria) qdEntityInfo).getCriteriaType();
				if (criteriaType == QDCriteriaType.DATE_CRITERIA || criteriaType == QDCriteriaType.NUMERIC_CRITERIA || criteriaType == QDCriteriaType.TOP_BOTTOM_CRITERIA) {
					implicitEntityIDs.add(qdEntityInfo.getId());
				}
			}
		}
		return implicitEntityIDs.toArray(new Integer[implicitEntityIDs.size()]);
	}

	/**
	 * The columns of one explicit entity, each marked with the entity's ID. Entities other than
	 * dimensions, measures and criteria get none.
	 */
	@Override
	public MetaDataInfo[] getEntityMatches(QDEntityInfo qdEntityInfo, Boolean limitNoOfEntities, HashMap<Integer, MetaDataInfo[]> idVSMetadataInfoStore,
			Deque<QDEntityInfo> qdEntityInfoStack, DBDetails dBDetails, JSONObject llmResponse) {
		MetaDataInfo[] entityMatches = new MetaDataInfo[0];
		if (qdEntityInfo instanceof QDDimension) {
			entityMatches = explicitDimensionMatchFinder.getMetaDataMatchesForDimension((QDDimension) qdEntityInfo, limitNoOfEntities, dBDetails);
		} else if (qdEntityInfo instanceof QDMeasure) {
			entityMatches = explicitMeasureMatchFinder.getMetaDataMatchesForMeasure((QDMeasure) qdEntityInfo, limitNoOfEntities, dBDetails);
		} else if (qdEntityInfo instanceof QDCriteria) {
			entityMatches = explicitCriteriaMatchFinder.getMetaDataMatchesForCriteria((QDCriteria) qdEntityInfo, limitNoOfEntities, idVSMetadataInfoStore, qdEntityInfoStack,
					dBDetails, llmResponse);
		}
		if (entityMatches == null) {
			return new MetaDataInfo[0];
		}
		for (MetaDataInfo entityMatch : entityMatches) {
			if (entityMatch != null) {
				entityMatch.setUniqueID(qdEntityInfo.getId());
			}
		}
		return entityMatches;
	}

	/**
	 * Best data-model match first; equal ranks keep their order.
	 */
	@Override
	public MetaDataInfo[] getRankedEntityMatches(MetaDataInfo[] entityMatches, DBDetails dBDetails) {
		MetaDataInfo[] rankedMatches = entityMatches.clone();
		Arrays.sort(rankedMatches, Comparator.comparingDouble(RAZEntityMatchPopulator::getDataModelRank).reversed());
		return rankedMatches;
	}

	@SuppressWarnings("deprecation")
	private static double getDataModelRank(MetaDataInfo metaDataInfo) {
		return metaDataInfo.getDoubleValueOfDataModelRank();
	}

	/**
	 * The cluster of the combination's first entity with a column; clusterID when there is none.
	 */
	@Override
	public Long getClusterIdForImplicitEntity(EntityInfo[] entityInfoArr, Long clusterID) {
		if (entityInfoArr != null) {
			for (EntityInfo entityInfo : entityInfoArr) {
				if (entityInfo != null && entityInfo.getMetaDataInformation() != null) {
					return entityInfo.getMetaDataInformation().getClusterID();
				}
			}
		}
		return clusterID;
	}

	/**
	 * Copies of the question's entities by ID; an entity that cannot be copied is left out.
	 */
	@Override
	public Map<Integer, QDEntityInfo> getIdVsQDEntityInfo(QueryDetails queryDetails) {
		Map<Integer, QDEntityInfo> clonedIdQDEntityMap = new HashMap<>();
		for (QDEntityInfo qdEntityInfo : queryDetails.getQDEntityInfo()) {
			try {
				clonedIdQDEntityMap.put(qdEntityInfo.getId(), qdEntityInfo.cloneQDEntityInfo());
			} catch (CloneNotSupportedException e) {
				LOGGER.log(Level.SEVERE, "Exception occured while copying the entity " + qdEntityInfo.getId(), e);
			}
		}
		return clonedIdQDEntityMap;
	}

	/**
	 * The clusters of the columns the explicit entities matched, in order; empty (any cluster)
	 * when none matched.
	 */
	@Override
	public Long[] getClusterIds(QueryDetails queryDetails, DBDetails dBDetails) {
		Set<Long> clusterIDs = new LinkedHashSet<>();
		for (QDEntityInfo qdEntityInfo : queryDetails.getQDEntityInfo()) {
			if (qdEntityInfo.getMetaDataInformation() == null) {
				continue;
			}
			for (MetaDataInfo metaDataInfo : qdEntityInfo.getMetaDataInformation()) {
				if (metaDataInfo != null && metaDataInfo.getClusterID() != null) {
					clusterIDs.add(metaDataInfo.getClusterID());
				}
			}
		}
		return clusterIDs.toArray(new Long[clusterIDs.size()]);
	}
}
