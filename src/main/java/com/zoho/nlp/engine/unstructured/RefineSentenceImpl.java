/*
 * Rebuilds a pre-processed token sequence into a structured sentence by walking adjacent
 * dictionary span groups, choosing a connector for each touching pair from its entity types.
 * Besides comma, " in " and space, it uses " on " before a date holding a day, " in " before a
 * sort, " as " before a report type, and " and " between a dimension and a following function.
 * Before a criterion it uses " in " or " of ", chosen from the scalar type of the column the
 * criterion text matches. isDay and getCriteriaConnector make those two choices. A bidirectional
 * map from rebuilt token positions to original token indices is filled alongside the text.
 */
package com.zoho.nlp.engine.unstructured;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.engine.AggregateNamedEntityRecognizer;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaDictSpan;
import com.zoho.nlp.raz.datamodel.data.ColumnDataAPI;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.translation.translator.date.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public class RefineSentenceImpl implements RefineSentenceInterface {
    private static final Logger LOGGER = Logger.getLogger(AggregateNamedEntityRecognizer.class.getName());

    @Override
    public Pair<String[], BidirectionalMap<Integer, Integer>> getPreProcessedTokensAndStructuredPreProcessedTokensIndexMapPair(Span dictSpanArr[], String[] preProcessedTokens, Long dbID, Long clusterID,HttpServletRequest request) {
        BidirectionalMap<Integer, Integer> structuredTokenVSPreProcessedTokenIndexMap = new BidirectionalMap<>();
        String structuredQueryTokens[] = new String[0];
        try {
            // Consecutive keys are treated as neighbouring spans, so the walk follows the order in
            // which the map yields them.
            Map<Pair<Integer, Integer>, List<Span>> startEndIndexSpansMap = RefineSentenceUtil.getStartEndIndexSpans(dictSpanArr);

            StringBuilder stringBuilder = new StringBuilder("");
            Map<Integer,String> tokensMap = new HashMap<>();
            for(int i=0;i< preProcessedTokens.length;i++)
                tokensMap.put(i,preProcessedTokens[i]);
            Integer start = 0;
            Integer end = null;
            List<Pair<Integer,Integer>> startEndIndexPairs = new ArrayList<>(startEndIndexSpansMap.keySet());
            int structuredTokensIndexCounter=0;
            // Each pass pairs a span group with the next, so the last group's tokens come out only
            // through the trailing copy loop. With one or no group this loop does not run and all
            // tokens are copied unchanged.
            for (int i=0;i<startEndIndexPairs.size()-1;i++ ) {
                Pair<Integer, Integer> firstStartEndIndexPair = startEndIndexPairs.get(i);
                Pair<Integer,Integer> secondStartEndIndexPair    = startEndIndexPairs.get(i+1);

                end = firstStartEndIndexPair.getFirst();
                List<Span> firstSpanList  = startEndIndexSpansMap.get(firstStartEndIndexPair);
                List<Span> secondSpanList = startEndIndexSpansMap.get(secondStartEndIndexPair);
                // Copies the plain tokens between the previous span and this one, one map entry
                // each.
                for(int intermediate=start;intermediate < end.intValue();intermediate++){
                    structuredTokenVSPreProcessedTokenIndexMap.put(structuredTokensIndexCounter,intermediate);
                    structuredTokensIndexCounter++;
                    stringBuilder.append(tokensMap.get(intermediate)).append(Connectors.WHITESPACE);
                }
                Integer firstSpanStartIndex = firstStartEndIndexPair.getFirst();
                Integer firstSpanEndIndex   = firstStartEndIndexPair.getSecond();
                Integer secondSpanStartIndex = secondStartEndIndexPair.getFirst();
                Integer secondSpanEndIndex   = secondStartEndIndexPair.getSecond();

                String firstSpanToken = RAZUtil.getTokenUsingStartAndEndIndex(firstSpanStartIndex,firstSpanEndIndex.intValue() - 1,preProcessedTokens);
                RAZUtil.getTokenUsingStartAndEndIndex(secondSpanStartIndex,secondSpanEndIndex.intValue() - 1,preProcessedTokens);

                // Records the first span's positions and takes back the advanced counter.
                structuredTokensIndexCounter = RefineSentenceUtil.updateStructuredTokenVSPreProcessedTokensIndexMap(structuredTokenVSPreProcessedTokenIndexMap,
                                                                                                                    firstSpanStartIndex,firstSpanEndIndex,
                                                                                                                    structuredTokensIndexCounter);
                // Only touching spans, where the first's end equals the second's start, get a
                // connector; any gap or overlap gets a space.
                if(Objects.equals(firstSpanEndIndex, secondSpanStartIndex))
                {
                    // Branches are tested in order and the first match decides the connector, so a
                    // pair accepted by the criteria-pair test never reaches the single-criterion
                    // test further down.
                    if(RefineSentenceUtil.areFirstSecondSpansAreColumnEntities(firstSpanList, secondSpanList))
                    {
                        String targetToken = RAZUtil.getTokenUsingStartAndEndIndex(firstSpanStartIndex,secondSpanEndIndex.intValue() - 1,preProcessedTokens);
                        DBMetaDictSpan dbMetaDictSpan = DataModelAPI.getDictionarySpans(RAZUtil.splitByWhiteSpace(targetToken),Boolean.FALSE,Boolean.TRUE,dbID,clusterID,request);

                        Integer refinedStartIndex = 0;
                        // The joined phrase is checked over 0 to the combined length; spans (2,4)
                        // and (4,5) give 0 to 3.
                        Integer refinedEndIndex   = secondSpanEndIndex.intValue() - firstSpanStartIndex.intValue();

                        // Without a full match for the joined phrase, a comma keeps the columns
                        // apart.
                        if(!RefineSentenceUtil.isFullMatch(dbMetaDictSpan,refinedStartIndex,refinedEndIndex))
                        {
                            stringBuilder.append(firstSpanToken).append(Connectors.COMMA);
                            // Any connector that becomes its own token after the split is counted
                            // through this helper; plain spaces are not.
                            structuredTokensIndexCounter =  RefineSentenceUtil.updateStructuredTokenVSPreProcessedTokensIndexMapForComma(structuredTokenVSPreProcessedTokenIndexMap,
                                                                                                                                        structuredTokensIndexCounter);
                        }
                        else
                        {
                            stringBuilder.append(firstSpanToken).append(Connectors.WHITESPACE);
                        }
                    }
                    else if(RefineSentenceUtil.areFirstSecondSpansAreCriteria(firstSpanList,secondSpanList))
                    {
                        stringBuilder.append(firstSpanToken).append(Connectors.COMMA);
                        structuredTokensIndexCounter = RefineSentenceUtil.updateStructuredTokenVSPreProcessedTokensIndexMapForComma(structuredTokenVSPreProcessedTokenIndexMap,
                                                                                                                                    structuredTokensIndexCounter);
                    }
                    else if(RefineSentenceUtil.isTargetEntityPresent(secondSpanList,"datecriteria"))
                    {
                        // Only the first span in the second group decides between " on " for a day
                        // and " in " otherwise.
                        if (isDay(secondSpanList.get(0), preProcessedTokens))
                        {
                            stringBuilder.append(firstSpanToken).append(Connectors.ON);
                        }
                        else
                        {
                            stringBuilder.append(firstSpanToken).append(Connectors.IN);
                        }
                        // Called after either connector, since each adds one token.
                        structuredTokensIndexCounter = RefineSentenceUtil.updateStructuredTokenVSPreProcessedTokensIndexMapForComma(structuredTokenVSPreProcessedTokenIndexMap,
                                                                                                                                    structuredTokensIndexCounter);
                    }
                    else if(RefineSentenceUtil.isTargetEntityPresent(secondSpanList, "datefunction"))
                    {
                        stringBuilder.append(firstSpanToken).append(Connectors.COMMA);
                        structuredTokensIndexCounter = RefineSentenceUtil.updateStructuredTokenVSPreProcessedTokensIndexMapForComma(structuredTokenVSPreProcessedTokenIndexMap,
                                                                                                                                    structuredTokensIndexCounter);
                    }
                    else if(RefineSentenceUtil.areFirstSecondSpansAreFunctions(firstSpanList,secondSpanList))
                    {
                        stringBuilder.append(firstSpanToken).append(Connectors.COMMA);
                        structuredTokensIndexCounter = RefineSentenceUtil.updateStructuredTokenVSPreProcessedTokensIndexMapForComma(structuredTokenVSPreProcessedTokenIndexMap,
                                                                                                                                    structuredTokensIndexCounter);
                    }
                    else if(RefineSentenceUtil.isTargetEntityPresent(secondSpanList, "sort"))
                    {
                        stringBuilder.append(firstSpanToken).append(Connectors.IN);
                        structuredTokensIndexCounter = RefineSentenceUtil.updateStructuredTokenVSPreProcessedTokensIndexMapForComma(structuredTokenVSPreProcessedTokenIndexMap,
                                                                                                                                    structuredTokensIndexCounter);
                    }
                    else if(RefineSentenceUtil.isTargetEntityPresent(secondSpanList, "reporttype"))
                    {
                        stringBuilder.append(firstSpanToken).append(Connectors.AS);
                        structuredTokensIndexCounter = RefineSentenceUtil.updateStructuredTokenVSPreProcessedTokensIndexMapForComma(structuredTokenVSPreProcessedTokenIndexMap,
                                                                                                                                    structuredTokensIndexCounter);
                    }
                    else if(RefineSentenceUtil.isTargetEntityPresent(secondSpanList, "criteria"))
                    {
                        // The column lookup uses only the text of the first criteria span.
                        String data = RAZUtil.getTokenUsingStartAndEndIndex(secondSpanList.get(0).getStart(),secondSpanList.get(0).getEnd() - 1,preProcessedTokens);
                        String connector = getCriteriaConnector(data,dbID,clusterID,request);
                        // A null connector means no type rule applied: the pair falls back to a
                        // space and the counter is not advanced.
                        if(connector != null)
                        {
                            stringBuilder.append(firstSpanToken).append(connector);
                            structuredTokensIndexCounter = RefineSentenceUtil.updateStructuredTokenVSPreProcessedTokensIndexMapForComma(structuredTokenVSPreProcessedTokenIndexMap,
                                                                                                                                        structuredTokensIndexCounter);
                        }
                        else
                            stringBuilder.append(firstSpanToken).append(Connectors.WHITESPACE);
                    }
                    else
                    {
                        // Within the remaining touching pairs, only a dimension followed by a
                        // function gets " and "; all others get a space.
                        if(RefineSentenceUtil.isTargetEntityPresent(firstSpanList, "dimension") && RefineSentenceUtil.isTargetEntityPresent(secondSpanList, "function"))
                        {
                            stringBuilder.append(firstSpanToken).append(Connectors.AND);
                            structuredTokensIndexCounter = RefineSentenceUtil.updateStructuredTokenVSPreProcessedTokensIndexMapForComma(structuredTokenVSPreProcessedTokenIndexMap,
                                                                                                                                        structuredTokensIndexCounter);
                        }
                        else
                        {
                            stringBuilder.append(firstSpanToken).append(Connectors.WHITESPACE);
                        }
                    }
                }
                else
                {
                    stringBuilder.append(firstSpanToken).append(Connectors.WHITESPACE);
                }
                start = firstStartEndIndexPair.getSecond();
            }

            // Copies everything after the last written span, including the final group's own
            // tokens.
            for(int intermediate=start;intermediate < preProcessedTokens.length;intermediate++)
            {
                structuredTokenVSPreProcessedTokenIndexMap.put(structuredTokensIndexCounter,intermediate);
                structuredTokensIndexCounter++;
                stringBuilder.append(tokensMap.get(intermediate)).append(Connectors.WHITESPACE);
            }

            // Trimming drops the trailing space, and each connector word becomes its own token in
            // the split.
            structuredQueryTokens  = RAZUtil.splitByWhiteSpace(stringBuilder.toString().trim());
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception occured while getting the refined base query",e);
        }

        Pair<String[],BidirectionalMap<Integer, Integer>> preProcessedTokensAndStructuredPreProcessedTokensIndexMapPair = new Pair<>(structuredQueryTokens, structuredTokenVSPreProcessedTokenIndexMap);
        return preProcessedTokensAndStructuredPreProcessedTokensIndexMapPair;
    }

    /**
     * Parses the span's text with the date utility and returns true if any returned part has type
     * day; no parts, or none of type day, gives false.
     */
    private Boolean isDay(Span dateSpan, String[] tokens)
    {
        String input = RAZUtil.getTokenUsingStartAndEndIndex(dateSpan.getStart(), dateSpan.getEnd() - 1, tokens);
        List<Span> dateSpans = DateTimeUtil.getDateFormat(input);
        for (Span sp: dateSpans)
        {
            if (sp.getType().equals("day"))
                return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Matches the criteria text against column data and chooses a connector from the scalar type
     * of the top match's column. Types in the where set get " in ". Names get " of ". Any other
     * type gives null. Null is also returned when no matches come back or any step throws.
     */
    private String getCriteriaConnector(String data, Long dbId, Long clusterId, HttpServletRequest request)
    {
        DBDataMatch dataMatches[] = ColumnDataAPI.getDataMatches(data, dbId, clusterId,request);

        if(dataMatches != null)
        {
            try
            {
                // The queue orders matches by DBDataMatch's natural ordering, so peek yields the
                // least element. An empty match array makes peek return null, and the exception
                // that follows is caught below and gives null.
                PriorityQueue<DBDataMatch> dataMatchesQueue = new PriorityQueue<>();
                Arrays.stream(dataMatches).forEach(dm -> dataMatchesQueue.add(dm));
                MetaDataInfo metadata = DataModelAPI.getMetaDataInformationFromIDHolder(dataMatchesQueue.peek().getIDHolder(), dbId, clusterId,request);
                Datatype dt = metadata.getScalarType();
                // The where set is checked first, so a type in it gets " in " even if it is also
                // the name type.
                if (RAZConstants.WHERE_SCALAR_TYPE_SET.contains(dt)) {
                    return Connectors.IN;
                } else if (dt.equals(Datatype.NAME)) {
                    return Connectors.OF;
                } else
                    return null;
            }
            catch (Exception e)
            {
                LOGGER.log(Level.SEVERE,"Exception occured while picking connector based on type of String Criteria",e);
                return null;
            }
        }
        return null;
    }

}
