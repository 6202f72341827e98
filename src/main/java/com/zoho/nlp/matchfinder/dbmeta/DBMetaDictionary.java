/*
 * Finds the spans of a tokenized query that name database columns and tables, and records each one
 * as a ranked span category in a DBMetaDictSpan. The constructor runs the whole pipeline at once.
 * A tree lookup gives per-token leaf matches, which are grouped into probable phrases. Each
 * phrase's matches are split into column and table occurrence maps and then into full-token and
 * partial-token span maps. A final pass ranks columns alone, tables alone, and column-plus-table
 * pairs. Results build up only in dictSpan, through updateTableColumnDictSpans, and are read back
 * with getDictSpan.
 */
package com.zoho.nlp.matchfinder.dbmeta;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datamodel.meta.DBMetaInterface;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.AbstractMisc;
import com.zoho.nlp.matchfinder.AbstractTreeDictionary;
import com.zoho.nlp.matchfinder.DBMetaDictSpanCategory;
import com.zoho.nlp.matchfinder.DictInfo;
import com.zoho.nlp.matchfinder.DictInterface;
import com.zoho.nlp.matchfinder.MatchCategory;
import com.zoho.nlp.matchfinder.MatchDetails;
import com.zoho.nlp.matchfinder.MatchFinderType;
import com.zoho.nlp.matchfinder.QueryCategory;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public class DBMetaDictionary extends AbstractTreeDictionary{
    private static final Logger LOGGER = Logger.getLogger(DBMetaDictionary.class.getName());
    /**
     * Receives every ranked span category found for the query; it is filled during construction
     * and only added to afterwards.
     */
    private DBMetaDictSpan dictSpan;
    
    /**
     * Metadata trie used for the tree lookup, for finding left-out token spans and for turning a
     * match's dict type code into the type name stored on each span.
     */
    private DictInterface trieDBMetaImpl;

    public DBMetaDictSpan getDictSpan() {
        return dictSpan;
    }
    
    /**
     * Runs the full matching pipeline in the constructor; the tokens are not kept, so a new
     * instance is needed for each query.
     */
    public DBMetaDictionary(String[] tokens, DBMetaMatchFinderModel dbMetaMatchFinderModel, Set<Long> allowedClusters, DBMetaInterface trieMetaImpl, Boolean doStemMatch, int maxEdits, Long dbID, Long clusterID, HttpServletRequest request){
        this.trieDBMetaImpl = trieMetaImpl;
        this.dictSpan = new DBMetaDictSpan();
        
        // Any exception is logged rather than thrown, so the caller always gets an object, whose
        // dictSpan may be empty or hold only the spans added before the failure.
        try{
            updateDictSpans(tokens, dbMetaMatchFinderModel, allowedClusters, doStemMatch, maxEdits, dbID, request);
        }catch(Exception e){
        	LOGGER.log(Level.SEVERE, "Exception occured while getting spans using column dictionary", e);
        }
    }
    
    /**
     * For the database of dbDetails; the cluster is set only when dbDetails names exactly one.
     */
    public DBMetaDictionary(String[] tokens, DBMetaMatchFinderModel dbMetaMatchFinderModel, Set<Long> allowedClusters, DBMetaInterface trieMetaImpl, Boolean doStemMatch, int maxEdits, DBDetails dbDetails){
        // This form passes a null request down the pipeline.
        this(tokens, dbMetaMatchFinderModel, allowedClusters, trieMetaImpl, doStemMatch, maxEdits, (Long) dbDetails.getDbId(), getSingleClusterID(dbDetails), null);
    }

    /**
     * For example, IDs {5} give 5, while {5, 9}, an empty array or a null array all give null.
     */
    static Long getSingleClusterID(DBDetails dbDetails) {
        Long[] clusterIDs = dbDetails.getClusterIds();
        return (clusterIDs != null && clusterIDs.length == 1) ? clusterIDs[0] : null;
    }
    
    /**
     * First stage: look up each token, group the matched indices into candidate phrases, then
     * process each phrase on its own.
     */
    private void updateDictSpans(String[] tokens, DBMetaMatchFinderModel dbMetaMatchFinderModel, Set<Long> allowedClusters, Boolean doStemMatch, int maxEdits, Long dbID, HttpServletRequest request) throws Exception{
        // Result is keyed by token index; each index maps query categories to the leaves matched
        // for that token, allowing stemming and up to maxEdits edits.
        Map<Integer,Map<QueryCategory, Set<Leaf>>> tokenWiseMatches = getIndexWiseMatches(tokens, dbMetaMatchFinderModel.getTree(), getRequestKey(), MatchFinderType.DB_META, trieDBMetaImpl, doStemMatch, maxEdits, new DBDetails<Long>(dbID));
        
        // Each row holds the token indices of one candidate phrase, and its length is the phrase's
        // token count.
        Integer[][] indeces = getProbablePhraseIndeces(tokenWiseMatches);
        
        for(int i=0; i<indeces.length;i++){
            int phraseTokensCount=indeces[i].length;
            Integer phraseStartIndexCount = getMinIndex(indeces[i]);
            
            // Rows whose start index comes back null are skipped.
            if(phraseStartIndexCount!=null){
                updateDictSpans(indeces[i], tokenWiseMatches, allowedClusters, phraseTokensCount, phraseStartIndexCount, tokens, dbID, request);
            }
        }        
    }
    
    /**
     * Second stage for one phrase: turn the leaf matches of its tokens into column and table
     * occurrences, then into full and partial span maps.
     */
    private void updateDictSpans(Integer[] probablePhraseIndeces, Map<Integer, Map<QueryCategory, Set<Leaf>>> indexWiseMatchDetails, Set<Long> allowedClusters, int phraseTokensCount, int phraseStartIndex, String[] tokens, Long dbID, HttpServletRequest request)throws IOException,Exception{
        Map<AbstractIDHolder, Map<String,LinkedHashSet<Integer>>> idHolderVSTokenPositions = new HashMap<>();
        Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> columnIDOccurencesMap = new HashMap<>();
        Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> tableIDOccurencesMap = new HashMap<>();
        
        // The token is lowercased and stemmed before leaf matching, and idHolderVSTokenPositions
        // builds up the positions where each ID holder matched, for use further down the pipeline.
        for(int i=0;i<probablePhraseIndeces.length;i++){
            Integer index = probablePhraseIndeces[i];
            Map<QueryCategory,Set<Leaf>> queryCategoryVSLeaves = indexWiseMatchDetails.get(index);
            String lowerCasedToken = tokens[index].toLowerCase();
            String stemmedEntityToken=TreeUtil.getStemmedValue(lowerCasedToken);
            Set<MatchDetails> matchDetails= TreeUtil.getMatchDetails(stemmedEntityToken, queryCategoryVSLeaves, idHolderVSTokenPositions);
            // Sorts the token's matches into the column map or the table map, passing
            // allowedClusters along and tagging them with this token's index.
            DBMetaUtil.updateColumnTableOccurencesMap(matchDetails.toArray(new MatchDetails[matchDetails.size()]), allowedClusters, columnIDOccurencesMap, tableIDOccurencesMap, index);
        }
        
        Map<Span,Set<DictInfo>> spanVSAllTokensMatchedColIDS = new HashMap<>();
        Map<Span,Set<DictInfo>> spanVSAllTokensMatchedTableIDS = new HashMap<>();
        Map<Span,Set<DictInfo>> spanVSPartialTokensMatchedColIDs = new HashMap<>();
        Map<Span,Set<DictInfo>> spanVSPartialTokensMatchedTableIDs = new HashMap<>();
        AbstractMisc dbMetaMiscImpl = new DBMetaMiscImpl();
        
                
        // Columns and tables go through the same builder, each into its own pair of maps: spans
        // whose tokens all matched, and spans that matched partially.
        TreeUtil.updateProbableDictEntries(columnIDOccurencesMap, spanVSAllTokensMatchedColIDS, spanVSPartialTokensMatchedColIDs, trieDBMetaImpl, phraseTokensCount, dbMetaMiscImpl, idHolderVSTokenPositions, null, new DBDetails<Long>(dbID));
        TreeUtil.updateProbableDictEntries(tableIDOccurencesMap, spanVSAllTokensMatchedTableIDS, spanVSPartialTokensMatchedTableIDs, trieDBMetaImpl, phraseTokensCount, dbMetaMiscImpl, idHolderVSTokenPositions, null, new DBDetails<Long>(dbID));
        updateDictSpans(spanVSAllTokensMatchedColIDS, spanVSAllTokensMatchedTableIDS, spanVSPartialTokensMatchedColIDs, spanVSPartialTokensMatchedTableIDs, phraseTokensCount,  phraseStartIndex, dbID, request);
    }

    /**
     * Third stage, in a fixed order: full-token columns (alone, then paired with a table in the
     * left-out tokens), full-token tables, partial columns (alone, and paired with a full-token
     * table), then partial tables.
     */
    private void updateDictSpans(Map<Span, Set<DictInfo>> spanVSAllTokensMatchedColIDS, Map<Span, Set<DictInfo>> spanVSAllTokensMatchedTableIDS, Map<Span, Set<DictInfo>> spanVSPartialTokensMatchedColIDs, Map<Span, Set<DictInfo>> spanVSPartialTokensMatchedTableIDs, int phraseTokensCount, int phraseStartIndex, Long dbID, HttpServletRequest request) throws Exception{
        // Table spans are indexed by a (start, end) pair so that a left-out span, which is a
        // different Span object, can be matched to a table span by position alone.
        Map<Pair<Integer, Integer>, Span> startEndIndexVSTableSpanMap = TreeUtil.getStartEndIndexVSTableSpanMap(spanVSAllTokensMatchedTableIDS);
        Map<Pair<Integer, Integer>, Span> startEndIndexVSPartialTableSpanMap = TreeUtil.getStartEndIndexVSTableSpanMap(spanVSPartialTokensMatchedTableIDs);
        
        Iterator allTokensMatchedIterator = spanVSAllTokensMatchedColIDS.entrySet().iterator();
        while(allTokensMatchedIterator.hasNext()){
            Map.Entry<Span,Set<DictInfo>> entry = (Map.Entry<Span,Set<DictInfo>>)allTokensMatchedIterator.next();
            Span span = entry.getKey();
            Set<DictInfo> dictMetaSet = entry.getValue();
                        
            for(DictInfo columnDictInfo : dictMetaSet){
                // Occurrence count is how many query tokens matched this entry, and actual tokens
                // count is how many tokens its stored name has.
                int enteredTokensMatchCount = columnDictInfo.getMatchDetails().getOccurenceCount();
                int metaTokensCount = columnDictInfo.getMatchDetails().getActualTokensCount();

                // For example, the column name "order date" with both tokens matched gives 2 == 2,
                // so it is ranked as an exact match on its own span.
                if(enteredTokensMatchCount == metaTokensCount){
                    updateExactMetaMatches(columnDictInfo, enteredTokensMatchCount, span);
                }
                // When the column does not cover the whole phrase, the remaining tokens may name
                // its table; for example, in the three-token phrase "sales order date", a
                // two-token column leaves "sales" as a left-out span.
                if(phraseTokensCount!=metaTokensCount){
                    Set<Span> leftOutSpanSet = TreeUtil.getLeftOutTokensSpan(span, phraseTokensCount, phraseStartIndex, columnDictInfo.getMatchDetails().getDictTypes(), trieDBMetaImpl);
                    // Partial-token tables are tried only if no full-token table pairing was
                    // ranked for this column.
                    Boolean fullMatchTableFullColumnMatchFound = Boolean.FALSE;
                    for(Span leftOutSpan : leftOutSpanSet){
                        Pair tempPair = new Pair(leftOutSpan.getStart(), leftOutSpan.getEnd());
                        if(startEndIndexVSTableSpanMap.containsKey(tempPair)){
                            Span tableSpan = startEndIndexVSTableSpanMap.get(tempPair);
                            Set<DictInfo> tableIDDictMetaSet = spanVSAllTokensMatchedTableIDS.get(tableSpan);
                            for(DictInfo tableDictInfo : tableIDDictMetaSet){
                                // Reset for each table, because the count is the sum of column and
                                // table occurrences; for example, 2 + 1 gives 3.
                                enteredTokensMatchCount = columnDictInfo.getMatchDetails().getOccurenceCount();
                                enteredTokensMatchCount += tableDictInfo.getMatchDetails().getOccurenceCount();

                                Boolean status = updateExactTableColumnMetaMatches(columnDictInfo, tableDictInfo, enteredTokensMatchCount, DBMetaUtil.getTableColumnSpan(span, leftOutSpan, span.getType()));
                                if(Objects.equals(status,Boolean.TRUE)){
                                    fullMatchTableFullColumnMatchFound = Boolean.TRUE;
                                }
                            }
                        }
                    }
           
                    if(!fullMatchTableFullColumnMatchFound)
                    {
                        for(Span leftOutSpan : leftOutSpanSet){
                            Pair tempPair = new Pair(leftOutSpan.getStart(), leftOutSpan.getEnd());
                            if(startEndIndexVSPartialTableSpanMap.containsKey(tempPair)){
                                Span tableSpan = startEndIndexVSPartialTableSpanMap.get(tempPair);
                                Set<DictInfo> tableIDDictMetaSet = spanVSPartialTokensMatchedTableIDs.get(tableSpan);
                                for(DictInfo tableDictInfo : tableIDDictMetaSet){
                                    enteredTokensMatchCount = tableDictInfo.getMatchDetails().getOccurenceCount();
                                    enteredTokensMatchCount += columnDictInfo.getMatchDetails().getOccurenceCount();
                                    updatePartialTableExactColumnMatches(columnDictInfo, tableDictInfo, enteredTokensMatchCount, DBMetaUtil.getTableColumnSpan(span, leftOutSpan, span.getType()));
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // Tables are ranked alone; an equal count takes the exact path and anything else takes the
        // partial path.
        Iterator iterator2 = spanVSAllTokensMatchedTableIDS.entrySet().iterator();
        while(iterator2.hasNext()){
            Map.Entry<Span, Set<DictInfo>> entry = (Map.Entry<Span, Set<DictInfo>>) iterator2.next();
            Set<DictInfo> dictMetaSet = entry.getValue();
            Span span = entry.getKey();
            
            for(DictInfo tableDictInfo : dictMetaSet){
                int enteredTokensMatchCount = tableDictInfo.getMatchDetails().getOccurenceCount();
                int metaTokensCount = tableDictInfo.getMatchDetails().getActualTokensCount();
                if(enteredTokensMatchCount == metaTokensCount){
                    updateExactMetaMatches(tableDictInfo, enteredTokensMatchCount, span);
                }
                else{
                    updatePartialMetaMetaMatches(tableDictInfo, enteredTokensMatchCount, span);
                }
            }
        }
        
                
        // For a partial column that is not exact, a pairing with a full-token table is tried
        // first, and the partial column is then also ranked alone.
        Iterator iterator3 = spanVSPartialTokensMatchedColIDs.entrySet().iterator();
        while(iterator3.hasNext()){
            Map.Entry<Span, Set<DictInfo>> entry = (Map.Entry<Span, Set<DictInfo>>) iterator3.next();
            Set<DictInfo> dictMetaSet = entry.getValue();
            Span span = entry.getKey();

            for(DictInfo colDictInfo : dictMetaSet){
                int enteredTokensMatchCount = colDictInfo.getMatchDetails().getOccurenceCount();
                int metaTokensCount = colDictInfo.getMatchDetails().getActualTokensCount();
                if(enteredTokensMatchCount == metaTokensCount){
                    updateExactMetaMatches(colDictInfo, enteredTokensMatchCount, span);
                }
                else{
                    Set<Span> leftOutSpanSet = TreeUtil.getLeftOutTokensSpan(span, phraseTokensCount, phraseStartIndex, colDictInfo.getMatchDetails().getDictTypes(), trieDBMetaImpl);
                    for(Span leftOutSpan : leftOutSpanSet){
                        int tempTotalTokensUsed = DBMetaUtil.getTotalTokensUsed(span, leftOutSpan);
                        // Pairs are tried only when the column span and the left-out span together
                        // use every token of the phrase; for example, a 2-token column plus a
                        // 1-token table in a 3-token phrase qualifies.
                        if(tempTotalTokensUsed == phraseTokensCount){
                            Pair tempPair = new Pair(leftOutSpan.getStart(), leftOutSpan.getEnd());
                            if(startEndIndexVSTableSpanMap.containsKey(tempPair)){
                                Span tableSpan = startEndIndexVSTableSpanMap.get(tempPair);

                                Set<DictInfo> tableIDDictMetaSet = spanVSAllTokensMatchedTableIDS.get(tableSpan);

                                for(DictInfo tableDictInfo : tableIDDictMetaSet){
                                    enteredTokensMatchCount = colDictInfo.getMatchDetails().getOccurenceCount();
                                    enteredTokensMatchCount += tableDictInfo.getMatchDetails().getOccurenceCount();

                                    updateExactTablePartialColumnMetaMatches(colDictInfo, tableDictInfo, enteredTokensMatchCount, DBMetaUtil.getTableColumnSpan(span, leftOutSpan, span.getType()));
                                }
                            }
                        }
                    }
                    // Restored to the column's own count, because the pairing loop overwrote it
                    // with column-plus-table sums.
                    enteredTokensMatchCount = colDictInfo.getMatchDetails().getOccurenceCount();
                    updatePartialMetaMetaMatches(colDictInfo, enteredTokensMatchCount, span);
                }
            }
        }
        
        Iterator iterator4 = spanVSPartialTokensMatchedTableIDs.entrySet().iterator();
        while(iterator4.hasNext()){
            Map.Entry<Span, Set<DictInfo>> entry = (Map.Entry<Span, Set<DictInfo>>) iterator4.next();
            Set<DictInfo> dictMetaSet = entry.getValue();
            Span span = entry.getKey();

            for(DictInfo tableDictMeta : dictMetaSet){
                int enteredTokensMatchCount = tableDictMeta.getMatchDetails().getOccurenceCount();
                int metaTokensCount = tableDictMeta.getMatchDetails().getActualTokensCount();
                if(enteredTokensMatchCount==metaTokensCount){
                    updateExactMetaMatches(tableDictMeta, enteredTokensMatchCount,span);
                }
                else{
                    updatePartialMetaMetaMatches(tableDictMeta, enteredTokensMatchCount, span);
                }
            }
        }
    }
    
    /**
     * Adds a span only when the joined column and table positions are adjacent and DBMetaUtil
     * returns a non-null rank; the Boolean result reports whether a span was added.
     */
    private Boolean updateExactTablePartialColumnMetaMatches(DictInfo columMeta, DictInfo tableMeta, int entityTokensCount, Span tableColumnSpan){
        // The position list is cloned so that adding the table's positions does not change the
        // list held by the column's match details.
        ArrayList<Integer> userTokenPostList = (ArrayList<Integer>) columMeta.getMatchDetails().getUserTokenPosList().clone();
        userTokenPostList.addAll((ArrayList<Integer>) tableMeta.getMatchDetails().getUserTokenPosList().clone());
                
        if(allTokensPresentAdjacentToEach(userTokenPostList)){
            Pair<DBMetaMatchSubStage,DBMetaMatchRank> metaMatchStageDateModelRankPair = DBMetaUtil.getExactTablePartialColumnMetaMatches(columMeta, tableMeta, entityTokensCount);
            if(metaMatchStageDateModelRankPair!=null){
                updateTableColumnDictSpans(columMeta, tableColumnSpan, metaMatchStageDateModelRankPair);
                return Boolean.TRUE;
            }
        }
        
        return Boolean.FALSE;
    }
    
    /**
     * Ranks a single entry as a partial match on its own span, provided its matched positions are
     * adjacent.
     */
    private void updatePartialMetaMetaMatches(DictInfo dictInfo, int entityTokensCount, Span span ){
        ArrayList<Integer> userTokenPostList = (ArrayList<Integer>) dictInfo.getMatchDetails().getUserTokenPosList().clone();
        
        if(allTokensPresentAdjacentToEach(userTokenPostList)){
            Pair<DBMetaMatchSubStage,DBMetaMatchRank> colMetaMatchStageDateModelRankPair = TreeUtil.getPartiallyMatchedDataModelRank(dictInfo.getMatchDetails(), entityTokensCount);
            updateTableColumnDictSpans(dictInfo, span, colMetaMatchStageDateModelRankPair);
        }
       
    }
    
    /**
     * Ranks a column paired with a full-token table against the total stored name length; for
     * example, a 1-token table and a 2-token column give actualTokensCount 3.
     */
    private Boolean updateExactTableColumnMetaMatches(DictInfo columnDictInfo, DictInfo tableMeta, int matchedTokesCount, Span tableColumnSpan){
        ArrayList<Integer> userTokenPostList = (ArrayList<Integer>)columnDictInfo.getMatchDetails().getUserTokenPosList().clone();
        userTokenPostList.addAll((ArrayList<Integer>) tableMeta.getMatchDetails().getUserTokenPosList().clone());
        
        if(allTokensPresentAdjacentToEach(userTokenPostList))
        {
            int actualColumnTokensCount=columnDictInfo.getMatchDetails().getActualTokensCount();
            int actualTableTokensCount=tableMeta.getMatchDetails().getActualTokensCount();
            int actualTokensCount=actualTableTokensCount+actualColumnTokensCount;
            Pair<DBMetaMatchSubStage,DBMetaMatchRank> dbMetaMatchSubStageVSDBMetaMatchRank=DBMetaUtil.getExactTableColumnMetaMatches(columnDictInfo, tableMeta, actualTokensCount, matchedTokesCount);
            if(dbMetaMatchSubStageVSDBMetaMatchRank!=null)
            {
                updateTableColumnDictSpans(columnDictInfo, tableColumnSpan, dbMetaMatchSubStageVSDBMetaMatchRank);
                return Boolean.TRUE;
            }
        }
        
        return Boolean.FALSE;
    }
    
    /**
     * Ranks a single entry whose tokens all matched, with no parent and a parent probability of 0.
     */
    private void updateExactMetaMatches(DictInfo dictInfo, int entityTokensCount, Span columnSpan){
        ArrayList<Integer> userTokenPostList = (ArrayList<Integer>) dictInfo.getMatchDetails().getUserTokenPosList().clone();
        
        if(allTokensPresentAdjacentToEach(userTokenPostList))
        {
            MatchDetails matchDetails = dictInfo.getMatchDetails();
            dictInfo.getIDHolder();
            Double parentProb = 0d;
            Pair<DBMetaMatchSubStage,DBMetaMatchRank> metaMatchStageDateModelRankPair = TreeUtil.getDirectlyMatchedDataModelRank(matchDetails, null, parentProb, entityTokensCount);
            updateTableColumnDictSpans(dictInfo, columnSpan, metaMatchStageDateModelRankPair);
        }
    }
    
    /**
     * Like the other pairing methods, this adds a span only on adjacency and a non-null rank from
     * DBMetaUtil, returning TRUE when it does.
     */
    private Boolean updatePartialTableExactColumnMatches(DictInfo columnDictInfo, DictInfo tableDictInfo, int entityTokensCount, Span tableColumnSpan){
        ArrayList<Integer> userTokenPostList = (ArrayList<Integer>) columnDictInfo.getMatchDetails().getUserTokenPosList().clone();
        userTokenPostList.addAll((ArrayList<Integer>) tableDictInfo.getMatchDetails().getUserTokenPosList().clone());
        
        if(allTokensPresentAdjacentToEach(userTokenPostList))
        {
            Pair<DBMetaMatchSubStage,DBMetaMatchRank> dbMetaMatchSubStageVSDBMetaMatchRank = DBMetaUtil.getPartialTableExactColumnMatches(columnDictInfo, tableDictInfo, entityTokensCount);
            if(dbMetaMatchSubStageVSDBMetaMatchRank!=null)
            {
                updateTableColumnDictSpans(columnDictInfo, tableColumnSpan, dbMetaMatchSubStageVSDBMetaMatchRank);
                return Boolean.TRUE;
            }
        }
        
        return Boolean.FALSE;
    }
    
    /**
     * Single sink for results: it rechecks adjacency on this entry's own positions, then builds a
     * span typed by the entry's first dict type code and carrying the rank as its probability.
     */
    private void updateTableColumnDictSpans(DictInfo dictInfo, Span tableColumnSpan, Pair<DBMetaMatchSubStage,DBMetaMatchRank> metaMatchStageDateModelRankPair){
        ArrayList<Integer> userTokenPostList = (ArrayList<Integer>) dictInfo.getMatchDetails().getUserTokenPosList().clone();
        if(allTokensPresentAdjacentToEach(userTokenPostList))
        {
            MatchDetails columnMatchDetails = dictInfo.getMatchDetails();

            String dictType = trieDBMetaImpl.getDictType(columnMatchDetails.getDictTypes()[0]);
            int spanStart = tableColumnSpan.getStart();
            int spanEnd = tableColumnSpan.getEnd();

            // Expects a non-null pair, since both of its parts are read here.
            DBMetaMatchRank dbMetaMatchRank = metaMatchStageDateModelRankPair.getSecond();
            DBMetaMatchSubStage metaMatchStage = metaMatchStageDateModelRankPair.getFirst();
            Span newSpan = new Span(spanStart, spanEnd, dictType,dbMetaMatchRank.getRank());
            
            DBMetaDictSpanCategory dictSpanCategory = new DBMetaDictSpanCategory(metaMatchStage, dictType, newSpan, dbMetaMatchRank.isOrdered());
            // Only the column's or single entry's ID holder is attached, even when the span covers
            // a table and a column.
            dictSpanCategory.addID(dictInfo.getIDHolder());
            
            dictSpan.addDictSpanCategory(newSpan, dictSpanCategory);
        }
    }
    /**
     * Fixed key passed to the tree lookup in updateDictSpans.
     */
    public static String getRequestKey(){
        return "dbmetatrie";
    }
}
