/*
 * Static helpers for DB data matches. updateDataOccurencesMap groups incoming MatchDetails by ID
 * holder and then by decoded DBDataMatchCategory; it creates an entry the first time a pair is
 * seen and appends a word position on repeats. The two rank methods turn a MatchDetails into a
 * pair of sub-stage and rank. Direct matches are scored through TreeUtil.getAggProb with a base
 * probability chosen per category, and partial matches through TreeUtil.getPartiallyMatchedRank.
 * convertToStemmedMatchCategory rewrites leaf categories to their stemmed form and drops leaves
 * that have none.
 */
package com.zoho.nlp.matchfinder.dbdata;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.matchfinder.MatchCategory;
import com.zoho.nlp.matchfinder.MatchDetails;
import com.zoho.nlp.matchfinder.MatchType;
import com.zoho.nlp.matchfinder.idholder.dbdata.AbstractDBDataIDHolder;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBDataUtil 
{
	private static final Logger LOGGER = Logger.getLogger(DBDataUtil.class.getName());
	
	/**
	 * The map is filled across calls. For example, if one ID holder matches in category DATA at
	 * word 3 and again at word 5, the first call creates its inner map and a MatchDetails with
	 * position 3, and the second call finds that entry and calls addWordPos with 5 on it.
	 */
	public static void updateDataOccurencesMap(MatchDetails[] matchDetails, Set<Long> allowedClusters, Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> dataIDOccurencesMap, int wordPos)
    {
		// A null array leaves the map untouched.
		if(matchDetails != null)
		{
			for (MatchDetails parentMatchDetails : matchDetails)
	        {
	            byte currMatchCategory = parentMatchDetails.getMatchCategory();
	            AbstractDBDataIDHolder idHolder = (AbstractDBDataIDHolder) parentMatchDetails.getID();
	            // A null allowedClusters means no cluster filter; otherwise matches from clusters
	            // outside the set are skipped.
	            if (allowedClusters == null || allowedClusters.contains(idHolder.getClusterID()))
	            {
		            DBDataMatchCategory dbDataMatchCategory = DBDataMatchUtil.getDBDataMatchCategory(currMatchCategory);
	                if(dataIDOccurencesMap.containsKey(idHolder))
	                {
	                	Map<MatchCategory, MatchDetails> prevMetaTypeVSMetaInfoMap = dataIDOccurencesMap.get(idHolder);
	                	// The lookup uses the decoded DBDataMatchCategory, the same key that both
	                	// helpers below store under.
	                	MatchDetails prevMatchDetails = prevMetaTypeVSMetaInfoMap.get(dbDataMatchCategory);
	                	if(prevMatchDetails != null)
	                	{
	                		// When the holder and category were already seen, only the new word
	                		// position is recorded on the existing entry; no second MatchDetails
	                		// is created.
	                		prevMatchDetails.addWordPos(parentMatchDetails.getTargetTokenPos(), wordPos);
	                	}
	                	else 
	                	{
	                		putIDHolderOccurenceMap(parentMatchDetails, wordPos, prevMetaTypeVSMetaInfoMap);
						}
	                }
	                else
	                {
	                	updateIDHolderOccurenceMap(parentMatchDetails,wordPos,idHolder,dataIDOccurencesMap);
	                }
	            }
	        }
		}
        
    }

	/**
	 * Stores a new MatchDetails for the parent's category in an existing inner map, replacing any
	 * entry already under that key.
	 */
	private static void putIDHolderOccurenceMap(MatchDetails parentMatchDetails, int wordPos, Map<MatchCategory, MatchDetails> prevMetaTypeVSMetaInfoMap) 
	{
		// Builds a new DBDataLeaf from the parent's ID, token count, target position, category and
		// dictionary types, so the stored MatchDetails does not hold the parent's own leaf object.
		// The query category is carried over as well.
		Leaf tempMatchInfo = new DBDataLeaf(parentMatchDetails.getID(), parentMatchDetails.getActualTokensCount(), parentMatchDetails.getTargetTokenPos(), parentMatchDetails.getMatchCategory(), parentMatchDetails.getDictTypes());
		MatchDetails matchDetails = new MatchDetails(tempMatchInfo,parentMatchDetails.getQueryCategory());
		matchDetails.addWordPos(parentMatchDetails.getTargetTokenPos(),wordPos);
		DBDataMatchCategory dbMetaMatchCategory = DBDataMatchUtil.getDBDataMatchCategory(parentMatchDetails.getMatchCategory());
		prevMetaTypeVSMetaInfoMap.put(dbMetaMatchCategory, matchDetails);
	}

	/**
	 * Builds the entry the same way as putIDHolderOccurenceMap, then wraps it in a new HashMap
	 * stored under the ID holder, replacing any inner map already there.
	 */
	private static void updateIDHolderOccurenceMap(MatchDetails parentMatchDetails, int wordPos, AbstractIDHolder idHolder, Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> idHolderOccurenceMap) 
	{
		Leaf tempMatchInfo = new DBDataLeaf(parentMatchDetails.getID(), parentMatchDetails.getActualTokensCount(), parentMatchDetails.getTargetTokenPos(), parentMatchDetails.getMatchCategory(), parentMatchDetails.getDictTypes());
		MatchDetails matchDetails = new MatchDetails(tempMatchInfo,parentMatchDetails.getQueryCategory());
		matchDetails.addWordPos(parentMatchDetails.getTargetTokenPos(),wordPos);
		Map<MatchCategory, MatchDetails> metaTypeVSMatchInfo = new HashMap<>();
		DBDataMatchCategory dbMetaMatchCategory = DBDataMatchUtil.getDBDataMatchCategory(parentMatchDetails.getMatchCategory());
		metaTypeVSMatchInfo.put(dbMetaMatchCategory, matchDetails);
		idHolderOccurenceMap.put(idHolder, metaTypeVSMatchInfo);
		
	}
	
    /**
     * Passes false, so categories are used as decoded, without merging the direct and stemmed
     * kinds.
     */
    public static Pair<DBDataMatchSubStage, DBDataMatchRank> getDirectlyMatchedDataStageRank(MatchDetails matchDetails, int entitiesCount)
    {
    	return getDirectlyMatchedDataStageRank(matchDetails, entitiesCount, false);
    }
    	
    /**
     * Scores a fully matched leaf. The decoded category picks a base probability, token order
     * picks its ordered or unordered constant, and TreeUtil.getAggProb combines that probability
     * with the match and entitiesCount into the rank score.
     */
    public static Pair<DBDataMatchSubStage, DBDataMatchRank> getDirectlyMatchedDataStageRank(MatchDetails matchDetails, int entitiesCount, boolean combineDirectAndStemmedMatches)
    {
    	Leaf trieLeaf = matchDetails.getTrieLeaf();
    	DBDataMatchSubStage dbDataMatchStage = null;
    	DBDataMatchRank dbDataMatchRank = null;
    	double tempScore = 0;
        Double parentProb = 0D;
        
    	// A leaf that is not a DBDataLeaf skips the switch and yields a pair holding two nulls.
    	if(trieLeaf instanceof DBDataLeaf)
    	{
    		byte matchCategoryByteValue = trieLeaf.getMatchCategory();
    		DBDataMatchCategory dbDataMatchCategory = DBDataMatchUtil.getDBDataMatchCategory(matchCategoryByteValue);
    		dbDataMatchCategory = combineDirectAndStemmedMatches ? DBDataMatchUtil.getCombinedDirectAndStemmedType(dbDataMatchCategory):dbDataMatchCategory;
    		// The four exact-text families use their plain constant when isOrdered returns true
    		// and their _UNORDERED constant when it returns false.
    		Boolean unordered = TreeUtil.isOrdered(matchDetails.getOrgMetaTokenPosList());
    		
    		switch (dbDataMatchCategory) {
				
				case DATA : 
				case DATA_SPLIT :  
					parentProb = DBDataConstants.DATA_PROBABILITY_DIRECT_DATA;
					if(!unordered)
					{
						parentProb = DBDataConstants.DATA_PROBABILITY_DIRECT_DATA_UNORDERED;
					}
					tempScore = TreeUtil.getAggProb(matchDetails, parentProb, entitiesCount, null);
					dbDataMatchStage = DBDataMatchSubStage.DATA_ACTUAL_DIRECT;
					dbDataMatchRank = new DBDataMatchRank(DBDataMatchStage.DATA_ACTUAL_DIRECT, tempScore);
					break;
				
				case DATA_STEMMED :
				case DATA_SPLIT_STEMMED :  
					parentProb = DBDataConstants.DATA_PROBABILITY_STEMMED_DATA;
					if(!unordered)
					{
						parentProb = DBDataConstants.DATA_PROBABILITY_STEMMED_DATA_UNORDERED;
					}
					tempScore = TreeUtil.getAggProb(matchDetails, parentProb, entitiesCount, null);
					dbDataMatchStage = DBDataMatchSubStage.DATA_ACTUAL_STEMMED;
					dbDataMatchRank = new DBDataMatchRank(DBDataMatchStage.DATA_ACTUAL_STEMMED, tempScore);
					break;
					
				case DATA_SYNONYM : 
				case DATA_SYNONYM_SPLIT :  
					parentProb = DBDataConstants.DATA_PROBABILITY_SYNONYM_DATA;
					if(!unordered)
					{
						parentProb = DBDataConstants.DATA_PROBABILITY_SYNONYM_DATA_UNORDERED;
					}
					tempScore = TreeUtil.getAggProb(matchDetails, parentProb, entitiesCount, null);
					dbDataMatchStage = DBDataMatchSubStage.DATA_SYNONYM_DIRECT;
					// The sub-stage marks the synonym, while the rank stage is DATA_ACTUAL_DIRECT,
					// the same stage that direct data matches rank under.
					dbDataMatchRank = new DBDataMatchRank(DBDataMatchStage.DATA_ACTUAL_DIRECT, tempScore);
					break;
					
				case DATA_SYNONYM_STEMMED : 
				case DATA_SYNONYM_SPLIT_STEMMED :
					parentProb = DBDataConstants.DATA_PROBABILITY_SYNONYM_STEMMED_DATA;
					if(!unordered)
					{
						parentProb = DBDataConstants.DATA_PROBABILITY_SYNONYM_STEMMED_DATA_UNORDERED;
					}
					tempScore = TreeUtil.getAggProb(matchDetails, parentProb, entitiesCount, null);
					// Synonym-stemmed matches share both the DATA_ACTUAL_STEMMED sub-stage and the
					// rank stage with plain stemmed matches; only the base probability differs.
					dbDataMatchStage = DBDataMatchSubStage.DATA_ACTUAL_STEMMED;
					dbDataMatchRank = new DBDataMatchRank(DBDataMatchStage.DATA_ACTUAL_STEMMED, tempScore);
					break;

				// All fuzzy variants share one probability, with no ordered or unordered split.
				case DATA_FUZZY : 
				case DATA_SPLIT_FUZZY :
				case DATA_SYNONYM_FUZZY : 
				case DATA_SYNONYM_SPLIT_FUZZY :
					parentProb = DBDataConstants.DATA_PROBABILITY_FUZZY_DATA; 
					tempScore = TreeUtil.getAggProb(matchDetails, parentProb, entitiesCount, null);
					dbDataMatchStage = DBDataMatchSubStage.DATA_FUZZY;
					dbDataMatchRank = new DBDataMatchRank(DBDataMatchStage.DATA_ACTUAL_FUZZY, tempScore);
					break;
					
				// Unlisted categories return null itself rather than a pair, so callers must
				// handle both a null result and null pair members.
				default : return null;
			}
    	}
    	
    	Pair<DBDataMatchSubStage, DBDataMatchRank> dataMatchStageDataModelRank = new Pair<DBDataMatchSubStage, DBDataMatchRank>(dbDataMatchStage, dbDataMatchRank);               
        return dataMatchStageDataModelRank;
    	
    }

    /**
     * Scores a partial match from its actual token count, occurrence count and entitiesCount. The
     * rank stage is always DATA_ACTUAL_PARTIAL; only the sub-stage depends on the category.
     */
    public static Pair<DBDataMatchSubStage, DBDataMatchRank> getPartialMatchedDataStageRank(MatchDetails matchDetails, int entitiesCount)
    {
        double tempScore =TreeUtil.getPartiallyMatchedRank(matchDetails.getActualTokensCount(), matchDetails.getOccurenceCount(), entitiesCount);
        Pair<DBDataMatchSubStage, DBDataMatchRank> metaMatchStageDataModelRank = new Pair<DBDataMatchSubStage, DBDataMatchRank>(getDBDataMatchSubStageForPartialMatch(matchDetails.getMatchCategory()), new DBDataMatchRank(DBDataMatchStage.DATA_ACTUAL_PARTIAL, tempScore));
        return metaMatchStageDataModelRank;
    }
    
    /**
     * Synonym categories, whether plain, split, stemmed or both, map to DATA_SYNOYM_PARTIAL. Every
     * other category, fuzzy included, and any exception map to DATA_ACTUAL_PARTIAL.
     */
    private static DBDataMatchSubStage getDBDataMatchSubStageForPartialMatch (byte metaMatchCategory)
    {
    	try
        {
    		DBDataMatchCategory dbMetaMatchCategory = DBDataMatchUtil.getDBDataMatchCategory(metaMatchCategory);
        	
        	switch (dbMetaMatchCategory) {
				
				case DATA : return DBDataMatchSubStage.DATA_ACTUAL_PARTIAL;
				case DATA_SPLIT : return DBDataMatchSubStage.DATA_ACTUAL_PARTIAL;
				case DATA_STEMMED : return DBDataMatchSubStage.DATA_ACTUAL_PARTIAL;
				case DATA_SPLIT_STEMMED : return DBDataMatchSubStage.DATA_ACTUAL_PARTIAL;
					
				case DATA_SYNONYM : return DBDataMatchSubStage.DATA_SYNOYM_PARTIAL; 
				case DATA_SYNONYM_SPLIT : return DBDataMatchSubStage.DATA_SYNOYM_PARTIAL;
				case DATA_SYNONYM_STEMMED : return DBDataMatchSubStage.DATA_SYNOYM_PARTIAL;
				case DATA_SYNONYM_SPLIT_STEMMED : return DBDataMatchSubStage.DATA_SYNOYM_PARTIAL;
					
				default : return DBDataMatchSubStage.DATA_ACTUAL_PARTIAL;
			}   
        }
        catch (Exception exe)
        {
            // If decoding yields null, the switch throws NullPointerException, which lands here
            // and falls through to the DATA_ACTUAL_PARTIAL default.
            LOGGER.log(Level.SEVERE, "Exception occured while finding the DBDataMatchSubStage", exe);
        }
    	return DBDataMatchSubStage.DATA_ACTUAL_PARTIAL;
    }
    

	/**
	 * Keeps key order and leaf order through LinkedHashMap and LinkedHashSet. The input map is not
	 * re-keyed, but its DBDataLeaf objects get their category changed in place.
	 */
	public static Map<MatchType, Set<Leaf>> convertToStemmedMatchCategory(Map<MatchType, Set<Leaf>> matchTypeVSLeaves)
    {
        Map<MatchType, Set<Leaf>> refinedMatchTypeVSLeaves = new LinkedHashMap<MatchType, Set<Leaf>>();
        for(Map.Entry<MatchType, Set<Leaf>> entry :matchTypeVSLeaves.entrySet())
        {  
            MatchType matchType = entry.getKey();
            Set<Leaf> leaves = entry.getValue();
            Set<Leaf> refinedLeaves = new LinkedHashSet<Leaf>();
            for(Leaf leaf : leaves)
            {
                // Null leaves, leaves of other types, and categories with no stemmed form
                // (getStemmedType returns null) are left out of the result.
                if(leaf != null && leaf instanceof DBDataLeaf)
                {
                    DBDataLeaf trieDBMetaLeaf = (DBDataLeaf) leaf;
                    byte matchCategory = trieDBMetaLeaf.getMatchCategory();
                    DBDataMatchCategory dbDataMatchCategory = DBDataMatchUtil.getDBDataMatchCategory(matchCategory);
                    DBDataMatchCategory refinedDBDataMatchCategory = DBDataMatchUtil.getStemmedType(dbDataMatchCategory);
                    if(refinedDBDataMatchCategory != null)
                    {
                        trieDBMetaLeaf.setMatchCategory(DBDataMatchUtil.getDBDataMatchCategory(refinedDBDataMatchCategory));
                        refinedLeaves.add(leaf);
                    }
                }
            }
            
            // Every input key is kept; when all its leaves were dropped, it maps to an empty set.
            refinedMatchTypeVSLeaves.put(matchType, refinedLeaves);
        }
        return refinedMatchTypeVSLeaves;
    }

}
