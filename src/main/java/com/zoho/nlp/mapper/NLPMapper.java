package com.zoho.nlp.mapper;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.querydetails.QDEntityInfo;

import java.util.List;

/**
 * Maps the entities of a question to columns, named by the property NLP_MAPPER_CLASS
 * (DefaultMapperImpl when unset): each combination picks one candidate column per entity.
 */
public interface NLPMapper {

	/**
	 * The possible combinations of the entities' candidate columns (their MetaDataInfo), within
	 * the given clusters.
	 */
	public List<MapperCombination> getMapperCombinations(QDEntityInfo[] qdEntityInfoArr, Boolean isAutoSuggestFlow, DBDetails dBDetails, Long[] clusterIDs);
}
