/*
 * Declares the ranking operations: ordering mapper combinations and RAZDetails, and returning
 * ranked metadata suggestions or columns. Every suggestion and column method takes a database ID,
 * a cluster ID and the servlet request, the same three values RankingEngineCallable passes on to
 * RankingEngineUtil.updatePropertyRank.
 */
package com.zoho.nlp.ranking.raz;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.raz.RAZDetails;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombination;
import com.zoho.nlp.MetaDataInfo;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface RankingEngineInterface {

	MapperCombination[] getSortedMapperCombinations(MapperCombination[] mapperCombinations, Integer noOfMatchMapperCombinations, Integer numberOfEntities, Boolean isAddNA, Boolean isRemoveAdeviationMapper);

	/**
	 * Unlike the mapper combination ordering, this returns a List rather than an array.
	 */
	List<RAZDetails> getSortedRAZDetails(RAZDetails[] razDetails, Integer noOfMatchRAZDetails);

	MetaDataInfo[] getRankedSuggestions(Pair<MapperCombination, MetaDataInfo[]>[] mapperCombinationArr, String moduleName, Integer topMatchMapperCombinationsRequired, Long dbID, Long clusterID, HttpServletRequest request);

	MetaDataInfo[] getRankedSuggestions(MetaDataInfo[] metaDataInfoArr, Long dbID, Long clusterID, HttpServletRequest request);

	MetaDataInfo[] getRankedMetaDataInfoForASFilterSuggestions(ASSpan[] ASSpanArr, MetaDataInfo[] metaDataInfoList, Long dbID, Long clusterID, HttpServletRequest request);
        
        /**
         * These two overloads differ only in whether a module name is supplied.
         */
        public List<MetaDataInfo> getRankedColumnsForAutoSuggest(List<MetaDataInfo> metaDataInfoList,String moduleName,Long dbID,Long clusterID, HttpServletRequest request);
        
        public List<MetaDataInfo> getRankedColumnsForAutoSuggest(List<MetaDataInfo> metaDataInfoList,Long dbID,Long clusterID, HttpServletRequest request);

        /**
         * This getRankedSuggestions overload takes the combinations as trailing varargs after the
         * request and module name, rather than as a leading array.
         */
        public MetaDataInfo[] getRankedSuggestions(Long dbID, Long clusterID, HttpServletRequest request,String moduleName, Pair<MapperCombination, MetaDataInfo[]> ... mapperCombinations);
}
