/*
 * Rebuilds a pre-processed token sequence into a more structured sentence by walking its
 * dictionary spans pairwise and putting a connector after the first span of each touching pair.
 * Spans are grouped by start and end index. Plain tokens between groups are copied as they are.
 * Each pair's first span is written with a comma, " in " or a plain space, depending on what the
 * two groups hold. Meanwhile a bidirectional map records, for each position in the rebuilt token
 * array, the original token index it came from.
 */
package com.zoho.nlp.engine.unstructured;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.engine.AggregateNamedEntityRecognizer;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaDictSpan;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.util.RAZUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public class RefineSentenceDefaultImpl implements RefineSentenceInterface {
    private static final Logger LOGGER = Logger.getLogger(AggregateNamedEntityRecognizer.class.getName());

    /**
     * Span ends are exclusive, so text lookups pass end - 1 and the next gap starts at the
     * previous span's end. Exceptions are logged, not thrown: the caller then gets an empty token
     * array and a map holding only the entries recorded before the failure.
     */
    @Override
    public Pair<String[], BidirectionalMap<Integer, Integer>> getPreProcessedTokensAndStructuredPreProcessedTokensIndexMapPair(Span dictSpanArr[], String[] preProcessedTokens, Long dbID, Long clusterID,HttpServletRequest request) {
        BidirectionalMap<Integer, Integer> structuredTokenVSPreProcessedTokenIndexMap = new BidirectionalMap<>();
        String structuredQueryTokens[] = new String[0];
        try {
            // Consecutive keys of this grouping are treated as neighbouring spans, so the walk
            // depends on the order in which the map yields its keys.
            Map<Pair<Integer, Integer>, List<Span>> startEndIndexSpansMap = RefineSentenceUtil.getStartEndIndexSpans(dictSpanArr);

            StringBuilder stringBuilder = new StringBuilder("");
            Map<Integer,String> tokensMap = new HashMap<>();
            for(int i=0;i< preProcessedTokens.length;i++)
                tokensMap.put(i,preProcessedTokens[i]);
            Integer start = 0;
            Integer end = null;
            List<Pair<Integer,Integer>> startEndIndexPairs = new ArrayList<>(startEndIndexSpansMap.keySet());
            int structuredTokensIndexCounter=0;
            // Stops one short of the last key so each pass sees a span and its successor; the last
            // group is never written as a span and its tokens leave through the trailing copy
            // loop. With zero or one key nothing runs here, start stays 0 and every token is
            // copied unchanged. Example: keys (0,1), (1,2), (2,3) over three tokens write tokens 0
            // and 1 here and copy token 2 at the end.
            for (int i=0;i<startEndIndexPairs.size()-1;i++ ) {
                Pair<Integer, Integer> firstStartEndIndexPair = startEndIndexPairs.get(i);
                Pair<Integer,Integer> secondStartEndIndexPair    = startEndIndexPairs.get(i+1);

                end = firstStartEndIndexPair.getFirst();
                List<Span> firstSpanList  = startEndIndexSpansMap.get(firstStartEndIndexPair);
                List<Span> secondSpanList = startEndIndexSpansMap.get(secondStartEndIndexPair);
                // Copies the tokens lying between the previous span and this one, one map entry
                // each; if this span starts at or before start, nothing is copied.
                for(int intermediate=start;intermediate<end.intValue();intermediate++){
                    structuredTokenVSPreProcessedTokenIndexMap.put(structuredTokensIndexCounter,intermediate);
                    structuredTokensIndexCounter++;
                    stringBuilder.append(tokensMap.get(intermediate)).append(Connectors.WHITESPACE);
                }
                Integer firstSpanStartIndex = firstStartEndIndexPair.getFirst();
                Integer firstSpanEndIndex   = firstStartEndIndexPair.getSecond();
                Integer secondSpanStartIndex = secondStartEndIndexPair.getFirst();
                Integer secondSpanEndIndex   = secondStartEndIndexPair.getSecond();

                String firstSpanToken = RAZUtil.getTokenUsingStartAndEndIndex(firstSpanStartIndex,firstSpanEndIndex.intValue() - 1,preProcessedTokens);

                // The counter returned after mapping the first span's positions replaces the local
                // one, keeping later positions in step.
                structuredTokensIndexCounter = RefineSentenceUtil.updateStructuredTokenVSPreProcessedTokensIndexMap(structuredTokenVSPreProcessedTokenIndexMap,
                                                                                                                    firstSpanStartIndex,
                                                                                                                    firstSpanEndIndex,
                                                                                                                    structuredTokensIndexCounter);
                // A connector is chosen only when the second span begins exactly where the first
                // ends.
                if(Objects.equals(firstSpanEndIndex, secondSpanStartIndex))
                {
                    if(RefineSentenceUtil.areFirstSecondSpansAreColumnEntities(firstSpanList, secondSpanList))         {
                        String targetToken = RAZUtil.getTokenUsingStartAndEndIndex(firstSpanStartIndex,secondSpanEndIndex.intValue() - 1,preProcessedTokens);
                        DBMetaDictSpan dbMetaDictSpan = DataModelAPI.getDictionarySpans(RAZUtil.splitByWhiteSpace(targetToken),Boolean.FALSE,Boolean.TRUE,dbID,clusterID,request);

                        Integer refinedStartIndex = 0;
                        // The lookup runs on the joined tokens alone, so the checked range starts
                        // at 0 and covers both spans: spans (3,5) and (5,6) give 0 to 3.
                        Integer refinedEndIndex   = secondSpanEndIndex.intValue() - firstSpanStartIndex.intValue();

                        // Without a full match over the joined phrase, a comma keeps the two
                        // columns apart; otherwise they stay side by side.
                        if(!RefineSentenceUtil.isFullMatch(dbMetaDictSpan,refinedStartIndex,refinedEndIndex))
                        {
                            stringBuilder.append(firstSpanToken).append(Connectors.COMMA);
                            // The comma becomes its own token after the final split, so this
                            // helper advances the counter; space connectors add no token and skip
                            // it.
                            structuredTokensIndexCounter =  RefineSentenceUtil.updateStructuredTokenVSPreProcessedTokensIndexMapForComma(structuredTokenVSPreProcessedTokenIndexMap,
                                                                                                                                        structuredTokensIndexCounter);
                        }
                        else
                            stringBuilder.append(firstSpanToken).append(Connectors.WHITESPACE);
                    }
                    else if(RefineSentenceUtil.areFirstSecondSpansAreCriteria(firstSpanList,secondSpanList))
                    {
                        stringBuilder.append(firstSpanToken).append(Connectors.COMMA);
                        structuredTokensIndexCounter = RefineSentenceUtil.updateStructuredTokenVSPreProcessedTokensIndexMapForComma(structuredTokenVSPreProcessedTokenIndexMap,
                                                                                                                                    structuredTokensIndexCounter);
                    }
                    else if(RefineSentenceUtil.isTargetEntityPresent(secondSpanList,"datecriteria"))
                    {
                        // " in " is also one extra token, so the same helper accounts for it.
                        stringBuilder.append(firstSpanToken).append(Connectors.IN);
                        structuredTokensIndexCounter = RefineSentenceUtil.updateStructuredTokenVSPreProcessedTokensIndexMapForComma(structuredTokenVSPreProcessedTokenIndexMap,
                                                                                                                                    structuredTokensIndexCounter);
                    }
                    else if(RefineSentenceUtil.isTargetEntityPresent(secondSpanList, "datefunction"))
                    {
                        stringBuilder.append(firstSpanToken).append(Connectors.COMMA);
                        structuredTokensIndexCounter = RefineSentenceUtil.updateStructuredTokenVSPreProcessedTokensIndexMapForComma(structuredTokenVSPreProcessedTokenIndexMap,
                                                                                                                                    structuredTokensIndexCounter);
                    }
                    else
                    {
                        stringBuilder.append(firstSpanToken).append(Connectors.WHITESPACE);
                    }

                }
                else
                {
                    stringBuilder.append(firstSpanToken).append(Connectors.WHITESPACE);
                }
                // The next gap copy begins right after the span just written.
                start = firstStartEndIndexPair.getSecond();
            }

            for(int intermediate=start;intermediate< preProcessedTokens.length;intermediate++){
                structuredTokenVSPreProcessedTokenIndexMap.put(structuredTokensIndexCounter,intermediate);
                structuredTokensIndexCounter++;
                stringBuilder.append(tokensMap.get(intermediate)).append(Connectors.WHITESPACE);
            }

            // Trimming drops the trailing space before splitting; each connector word becomes a
            // separate token here.
            structuredQueryTokens  = RAZUtil.splitByWhiteSpace(stringBuilder.toString().trim());
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception occured while getting the refined base query",e);
        }

        Pair<String[],BidirectionalMap<Integer, Integer>> preProcessedTokensAndStructuredPreProcessedTokensIndexMapPair = new Pair<>(structuredQueryTokens, structuredTokenVSPreProcessedTokenIndexMap);
        return preProcessedTokensAndStructuredPreProcessedTokensIndexMapPair;
    }
}
