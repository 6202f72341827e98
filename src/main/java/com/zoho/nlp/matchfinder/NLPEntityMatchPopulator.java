/*
 * Extends EntityMatchPopulator with overrides for entity ranking and ordering, implicit-entity
 * lookup, cluster ids, combination limits and entity matches, each of which does nothing but throw
 * UnsupportedOperationException with the message "Not supported yet.". The class keeps no state
 * and the overrides do not call one another, so there is no call order to respect. Code holding an
 * EntityMatchPopulator that is this subclass gets that unchecked exception from any of these
 * members, and nothing here catches it.
 */
package com.zoho.nlp.matchfinder;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;

import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import opennlp.tools.util.Span;

import org.json.JSONObject;

public class NLPEntityMatchPopulator extends EntityMatchPopulator {

    @Override
    public boolean rankEntities() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    
    @Override
    public Comparator<QDEntityInfo> getEntityOrder()
    {
         throw new UnsupportedOperationException("Not supported yet.");
    }
    

    /**
     * No count is derived from mapperCombinations: the throw comes first, so an empty or null
     * array behaves the same.
     */
    @Override
    public int getNumberofImplicitColumns(MapperCombination[] mapperCombinations) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    @Override
    public Integer getMaxNumberOfCombinationsAllowed()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    } 
    /**
     * Whatever limitColumns, clusterID and span arrays are passed, the call ends in the exception
     * before any list is built.
     */
    @Override
    public List<EntityInfo[]> getRelatedImplicitEntities(MapperCombination mapperCombination, QDEntityInfo targetEntityInfo, Map<Integer, QDEntityInfo> clonedIdQDEntityMap, Span[] nerSpanArr, Span[] chunkSpanArr, int limitColumns,DBDetails dbDetails,Long clusterID)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Integer[] getImplicitEntityIDs(List<QDEntityInfo> qDEntityInfos,DBDetails dBDetails)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    @Override
    public MetaDataInfo[] getEntityMatches(QDEntityInfo qdEntityInfo, Boolean limitNoOfEntities, HashMap<Integer, MetaDataInfo[]> idVSMetadataInfoStore, Deque<QDEntityInfo> qdEntityInfoStack, DBDetails dBDetails, JSONObject llmResponse) 
    {
       throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public MetaDataInfo[] getRankedEntityMatches(MetaDataInfo[] entityMatches, DBDetails dBDetails) {
       throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Long getClusterIdForImplicitEntity(EntityInfo[] entityInfoArr, Long clusterID ) {
         throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Map<Integer, QDEntityInfo> getIdVsQDEntityInfo(QueryDetails queryDetails) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Long[] getClusterIds(QueryDetails queryDetails, DBDetails dBDetails) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
