package com.zoho.nlp.matchfinder.data;

import com.zoho.nlp.matchfinder.AbstractMisc;
import com.zoho.nlp.matchfinder.DataMatch;
import com.zoho.nlp.matchfinder.DictInfo;
import com.zoho.nlp.matchfinder.MatchCategory;
import com.zoho.nlp.matchfinder.MatchDetails;
import com.zoho.nlp.matchfinder.idholder.data.DataIDHolder;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.TreeInterface;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class DataMatcher implements Serializable
{
	private static final Logger LOGGER = Logger.getLogger(DataMatcher.class.getName());
	/**
	 * Returns an empty array when the preprocessed text is null or empty, or when any step throws;
	 * the exception is logged.
	 */
	public DataMatch[] getDataMatches(String targetData,Boolean queryPreProcessing,DataMatchFinderModel dataMatchFinderModel,TreeDataInterface trieDataImpl)
	{
		try
		{
			TreeInterface tree = dataMatchFinderModel.getTree();
			String preProcessedTargetData = targetData;
			if(queryPreProcessing != null && queryPreProcessing){preProcessedTargetData = TreeUtil.preProcessValue(preProcessedTargetData);}
			if(preProcessedTargetData != null && preProcessedTargetData.length() > 0)
			{
				String[] preProcessedEntityTokens = TreeUtil.splitByWhiteSpace(preProcessedTargetData);
				int entitiesCount = preProcessedEntityTokens.length;
				Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> dataIDVSOccurencesMap = new HashMap<AbstractIDHolder, Map<MatchCategory, MatchDetails>>();
				Map<AbstractIDHolder,Map<String,LinkedHashSet<Byte>>> idHolderVSTokenPositions = new HashMap<AbstractIDHolder,Map<String,LinkedHashSet<Byte>>>();
				// Fills the occurrence map and the token-position map, which
				// updateProbableDictEntries then splits into spans where every token matched and
				// spans where only some did.
				TreeDataUtil.updateMetaMatches(preProcessedEntityTokens, dataIDVSOccurencesMap, Boolean.FALSE, tree,idHolderVSTokenPositions);
				Map<Span, Set<DictInfo>> spanVSAllTokensMatchedData = new HashMap<Span, Set<DictInfo>>();
				Map<Span, Set<DictInfo>> spanVSPartialTokensMatchedData = new HashMap<Span, Set<DictInfo>>();
				AbstractMisc dataMetaImpl = new DataMiscImpl();
				TreeUtil.updateProbableDictEntries(dataIDVSOccurencesMap, spanVSAllTokensMatchedData, spanVSPartialTokensMatchedData, trieDataImpl,entitiesCount,dataMetaImpl,idHolderVSTokenPositions,preProcessedTargetData,null,null);
				return getDataMatches(spanVSAllTokensMatchedData, spanVSPartialTokensMatchedData, entitiesCount);
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception occured while finding data matches", e);
		}
		return new DataMatch[0];
	}
	/**
	 * Complete matches are preferred: partial results are returned only when no ID matched every
	 * query token.
	 */
	private DataMatch[] getDataMatches(Map<Span, Set<DictInfo>> spanVSAllTokensMatchedData,Map<Span, Set<DictInfo>> spanVSPartialTokensMatchedData, int entitiesCount)
	{
		Map<DataIDHolder,DataMatch> idVSDataCompleteMatch = new LinkedHashMap<DataIDHolder,DataMatch>();
		Map<DataIDHolder,DataMatch> idVSDataPartialMatch = new LinkedHashMap<DataIDHolder,DataMatch>();
		
		Iterator it = spanVSAllTokensMatchedData.entrySet().iterator();
		while(it.hasNext()) 
		{
			Map.Entry<Span, Set<DictInfo>> entry = (Map.Entry<Span, Set<DictInfo>>)it.next();
			Set<DictInfo> dictInfoSet = entry.getValue();
			Span span = entry.getKey();
			int actualTokensCount = getTokensCountUsingSpan(span);
			for(DictInfo dictInfo:dictInfoSet)
			{
				// A match counts as complete only when its span covers every query token; for
				// example, Span(0,3) against a three-token query.
				if(actualTokensCount == entitiesCount)
				{
					//complete match
					updateExactDataMatches(dictInfo, idVSDataCompleteMatch, actualTokensCount);
				}
				else
				{
					//parts match
					updatePartialDataMatches(dictInfo, idVSDataPartialMatch, entitiesCount);
				}
			}
		}
		// Spans where only some tokens matched are read only when there is no complete match.
		// Partial entries already added from the all-token spans stay in place.
		if(idVSDataCompleteMatch.isEmpty())
		{
			it = spanVSPartialTokensMatchedData.entrySet().iterator();
			while(it.hasNext()) 
			{
				Map.Entry<Span, Set<DictInfo>> entry = (Map.Entry<Span, Set<DictInfo>>)it.next();
				Set<DictInfo> dictInfoSet = entry.getValue();
				for(DictInfo dictInfo:dictInfoSet)
				{
					updatePartialDataMatches(dictInfo, idVSDataPartialMatch, entitiesCount);
				}
			}
		}
		Collection<DataMatch> geoFullMatches = idVSDataCompleteMatch.values();
		Collection<DataMatch> geoPartialMatches = idVSDataPartialMatch.values();
		if(geoFullMatches.size()>0)
		{
			return geoFullMatches.toArray(new DataMatch[geoFullMatches.size()]);
		}
		else if(geoPartialMatches.size()>0)
		{
			return geoPartialMatches.toArray(new DataMatch[geoPartialMatches.size()]);
		}
		else
		{
			return new DataMatch[0];
		}
	}
	/**
	 * Returns end minus start, so Span(1,4) gives 3.
	 */
	private static int getTokensCountUsingSpan(Span span)
	{
		int start = span.getStart();
		int end = span.getEnd();
		return (end-start);
	}
	/**
	 * The first DictInfo seen for an ID sets its match, and later ones are ignored. The
	 * probability comes from getAggProb with a base of 1.0 and the span's token count.
	 */
	private static void updateExactDataMatches(DictInfo dictMeta, Map<DataIDHolder, DataMatch> idVSDataMatch,int actualTokensCount) 
	{
        DataIDHolder dataIDHolder = (DataIDHolder) dictMeta.getIDHolder();
        if(!idVSDataMatch.containsKey(dataIDHolder))
        {
        	byte[] dataMatchTypes = dictMeta.getMatchDetails().getDictTypes();
        	Double prob = TreeUtil.getAggProb(dictMeta.getMatchDetails(), 1.0, actualTokensCount, null);
        	DataMatch dataMatch = new DataMatch(dataMatchTypes, dataIDHolder.getID(), prob);
        	idVSDataMatch.put(dataIDHolder, dataMatch);
        }
	}
	/**
	 * Keeps the highest-probability match for each ID. A new match with an equal probability does
	 * not replace the existing one.
	 */
	private static void updatePartialDataMatches(DictInfo dictMeta, Map<DataIDHolder, DataMatch> idVSDataMatch, int entitiesCount) 
	{
		Double probability = getPartialDataMatchRank(dictMeta.getMatchDetails(),entitiesCount);
		DataIDHolder dataIDHolder = (DataIDHolder)dictMeta.getIDHolder();
		byte[] dataMatchTypes = dictMeta.getMatchDetails().getDictTypes();
		DataMatch newDataMatch = new DataMatch(dataMatchTypes,dataIDHolder.getID(),probability);
		Double newDataMatchProb = newDataMatch.getProbability();
        if(idVSDataMatch.containsKey(dataIDHolder))
        {
        	DataMatch existingGeoMatch =  idVSDataMatch.get(dataIDHolder);
        	Double existingProb = existingGeoMatch.getProbability();
        	if(existingProb < newDataMatchProb)
        	{
        		idVSDataMatch.put(dataIDHolder, newDataMatch);
        	}
        }
        else
        {
        	idVSDataMatch.put(dataIDHolder, newDataMatch);
        }
	}
	/**
	 * Scores occurrences against the entry's tokens plus the query tokens it missed. For an entry
	 * of 3 tokens, a 4-token query and 2 occurrences: missed = 2, parent = 5, so the score is 2/5
	 * = 0.4. When occurrences equal parent (2 tokens, 2 query tokens, 2 occurrences), the constant
	 * partial-match probability is used. For an entry of 1 token, a 2-token query and 2
	 * occurrences: parent = 1, so the score is 1/2 = 0.5.
	 */
	private static Double getPartialDataMatchRank(MatchDetails matchDetails, int entitiesCount) 
	{
		double tempScore =0.0;
		double colTokensCount = matchDetails.getActualTokensCount();
		double colOccurencesCount = matchDetails.getOccurenceCount();
		double misstedOutEntitiesCount = entitiesCount - colOccurencesCount;
		double parentEntitiesCount = colTokensCount + misstedOutEntitiesCount;
		if(colOccurencesCount == parentEntitiesCount) 
		{
			tempScore = DataMatcherFinderConstants.DATA_PROBABILITY_PARTIAL_MATCH;
		}
		else if(colOccurencesCount < parentEntitiesCount)
		{
			tempScore = colOccurencesCount / parentEntitiesCount;
		}
		else if(colOccurencesCount > parentEntitiesCount)
		{
			tempScore = parentEntitiesCount /colOccurencesCount;
		}
		return tempScore;
	}
}
