package com.zoho.nlp.engine.unstructured;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.matchfinder.DBMetaDictSpanCategory;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaDictSpan;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import opennlp.tools.util.Span;

/**
 * Refine Sentence Util is to host the helper functions that facilitate User Query Refinement.
 */
public class RefineSentenceUtil {
    
    /**
     * Generates a Map of Start End token Index Pair to their corresponding List of NER Recognized Span.
     * Note that only those Start End Index Pairs will be retained that are covered by a single Span.
     * Pairs recognized by more than one Span are ambiguous and are removed from the Map.
     * 
     * @param dictSpanArr array of NER Spans refering to Dictionary / Auto Suggest matches.
     * @return Map of Start End Token Index Pair to the Corresponding List of NER Dictionary Span.
     */
    public static Map<Pair<Integer, Integer>, List<Span>> getStartEndIndexSpans(Span[] dictSpanArr) {
        // LinkedHashMap keeps the pairs in the order their first span appears in dictSpanArr, so
        // callers iterate in input order.
        Map<Pair<Integer, Integer>, List<Span>> startEndIndexSpansMap = new LinkedHashMap<>();
        // Removal is deferred until the scan ends. Removing a pair on its second sighting would
        // let a third span with the same pair re-add it as unambiguous.
        Set<Pair<Integer, Integer>> ambiguousIndeces = new HashSet<>();
        for(Span dictSpan : dictSpanArr) {
            Pair<Integer, Integer> startEndIndexPair = new Pair<>(dictSpan.getStart(), dictSpan.getEnd());
            // Second and later spans with the same start and end are appended to the existing
            // list, and the pair is marked for removal.
            if(startEndIndexSpansMap.containsKey(startEndIndexPair)) {
                ambiguousIndeces.add(startEndIndexPair);
                startEndIndexSpansMap.get(startEndIndexPair).add(dictSpan);
            }
            else {
                List<Span> spanList = new ArrayList<>();
                spanList.add(dictSpan);
                startEndIndexSpansMap.put(startEndIndexPair, spanList);
            }
        }
        // Every list left holds exactly one span. Example: spans (0,2,dimension), (0,2,measure),
        // (3,4,criteria) leave only key (3,4). An empty array gives an empty map.
        for(Pair<Integer, Integer> ambiguousIndex : ambiguousIndeces) {
            if(startEndIndexSpansMap.containsKey(ambiguousIndex)) {
                startEndIndexSpansMap.remove(ambiguousIndex);
            }
        }
        return startEndIndexSpansMap;
    }
    
    
    /**
     * Updates the Structured Token VS Preprocessed Tokens Index Map. <br><br>
     * 
     * <i>WARNING : This is Dictionary and Autosuggest Specific Util. </i>. <br><br>
     * 
     * Each preprocessed token index from startIndex (inclusive) to endIndex (exclusive) is mapped to the
     * current structuredQueryCounter, which is incremented after every added mapping.
     * @param structuredTokenVSPreProcessedTokensIndexMap the current structured token vs preprocessed indices Bidirectional Map
     * @param startIndex the start of the token index pair 
     * @param endIndex the end index of the token index pair
     * @param structuredQueryCounter the current counter which keeps track of structured Query indexing.
     * @return the counter after the addition of the mappings for these tokens
     */
    public static Integer updateStructuredTokenVSPreProcessedTokensIndexMap(BidirectionalMap<Integer, Integer> structuredTokenVSPreProcessedTokensIndexMap,
                                                                Integer startIndex, Integer endIndex,
                                                                Integer structuredQueryCounter) {
        // Example: startIndex 3, endIndex 5, counter 7 puts 7->3 and 8->4 and returns 9. If
        // endIndex <= startIndex, nothing is added and the counter comes back unchanged.
        for(int i = startIndex ; i < endIndex ; i++ ) {
            structuredTokenVSPreProcessedTokensIndexMap.put(structuredQueryCounter++, i);
        }
        // The Integer argument is a local copy, so the caller must keep this returned value to
        // continue numbering.
        return structuredQueryCounter;
    }
    
    /**
     * Determines whether both the first set of spans and the second set of spans are Column Entities in the Database or not.
     * @param firstSpanList the first set of spans.
     * @param secondSpanList the second set of spans.
     * @return whether both the first set of spans and the second set of spans should be considered as Column Entities in the Database or not.
     */
    public static Boolean areFirstSecondSpansAreColumnEntities(List<Span> firstSpanList, List<Span> secondSpanList) {
        // Both lists are always checked and must be non-null. An empty list counts as not a column
        // entity.
        Boolean firstSpanColumnEntity = RefineSentenceUtil.isColumnEntity(firstSpanList);
        Boolean secondSpanColumnEntity = RefineSentenceUtil.isColumnEntity(secondSpanList);
        if(firstSpanColumnEntity && secondSpanColumnEntity) {
            return Boolean.TRUE;
        }
        else {
            return Boolean.FALSE;
        }
    }
    
    /**
     * Determines if a set of Spans is a Column Entity in the Database or not.
     * @param spanList the set of spans.
     * @return Whether the given spans is a Column Entity or not.
     */
    public static Boolean isColumnEntity(List<Span> spanList) {
        // One span typed "dimension" or "measure" is enough. The match is case-sensitive, and a
        // span with a null type throws.
        for(Span span : spanList) {
            String spanType = span.getType();
            if(spanType.equals("dimension") ||
                    spanType.equals("measure")) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }
    
    /**
     * Determines whether the given DB Meta Dict Span fully matches the given token range.
     * It is considered to be a Full Match if any category of the given DBMetaDictSpan has a span
     * whose start and end are both identical to the given indeces.
     * @param dbMetaDictSpan the DB Meta Dict Span whose categories are to be checked.
     * @param startIndex the start index of the token range.
     * @param endIndex the end index of the token range.
     * @return Whether any category span exactly covers the given token range.
     */
    public static Boolean isFullMatch(DBMetaDictSpan dbMetaDictSpan, Integer startIndex, Integer endIndex) {
        // With no categories, this returns false.
        DBMetaDictSpanCategory[] dbMetaDictSpanCategories = dbMetaDictSpan.getDictSpanCategories();
        for(DBMetaDictSpanCategory dbMetaDictSpanCategory : dbMetaDictSpanCategories) {
            Span span = dbMetaDictSpanCategory.getSpan();
            // startIndex and endIndex are unboxed against the int positions, so this compares
            // values, not references. A null argument throws.
            if(span.getStart() == startIndex && span.getEnd() == endIndex) {
                return Boolean.TRUE;
            }    
        }
        return Boolean.FALSE;
    }
    
    /**
     * Updates the Structured Token VS Preprocessed Token Index Map for Comma by simply adding a null entry.
     * @param structuredTokenVSPreProcessedTokensIndexMap the current token index map.
     * @param structuredQueryCounter the current structured query token index.
     * @return the structured query token index incremented by one.
     */
    public static Integer updateStructuredTokenVSPreProcessedTokensIndexMapForComma(BidirectionalMap<Integer, Integer> structuredTokenVSPreProcessedTokensIndexMap,
            Integer structuredQueryCounter) {
        // The null value holds a structured-query slot that has no preprocessed token. The counter
        // still advances, so later structured indices stay aligned.
        structuredTokenVSPreProcessedTokensIndexMap.put(structuredQueryCounter++, null);
        return structuredQueryCounter;
    }
    
    /**
     * Determines whether both the first set of spans and the second set of spans are Criteria Entities in the Database or not.
     * @param firstSpanList the first set of spans.
     * @param secondSpanList the second set of spans.
     * @return whether both the first set of spans and the second set of spans should be considered as Criteria Entities in the Database or not.
     */
    public static Boolean areFirstSecondSpansAreCriteria(List<Span> firstSpanList, List<Span> secondSpanList) {
        // Both lists are always checked and must be non-null.
        Boolean firstSpanCriteriaEntity = RefineSentenceUtil.isCriteriaEntity(firstSpanList);
        Boolean secondSpanCriteriaEntity = RefineSentenceUtil.isCriteriaEntity(secondSpanList);
        if(firstSpanCriteriaEntity && secondSpanCriteriaEntity) {
            return Boolean.TRUE;
        }
        else {
            return Boolean.FALSE;
        }
    }
    
    /**
     * Determines if a set of Spans is a Criteria Entity in the Database or not.
     * @param spanList the set of spans.
     * @return Whether the given spans is a Criteria Entity or not.
     */
    public static Boolean isCriteriaEntity(List<Span> spanList) {
        // One span of any of the three criteria types is enough. The match is case-sensitive.
        for(Span span : spanList) {
            String spanType = span.getType();
            if(spanType.equals("criteria") ||
                    spanType.equals("datecriteria") ||
                    spanType.equals("numericcriteria")) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }
    
    
    /**
     * Determines if a set of Spans contains any entity of the requested type or not.
     * @param spanList the set of spans.
     * @param targetEntity the target entity requested
     * @return Whether any of the given spans is of the requested type or not.
     */
    public static Boolean isTargetEntityPresent(List<Span> spanList, String targetEntity) {
        for(Span span : spanList) {
            String spanType = span.getType();
            // A null targetEntity never matches. A span with a null type throws.
            if(spanType.equals(targetEntity)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }
    
    /**
     * Determines whether both the first set of spans and the second set of spans are Function Entities or not.
     * @param firstSpanList the first set of spans.
     * @param secondSpanList the second set of spans.
     * @return whether both the first set of spans and the second set of spans should be considered as Function Entities or not.
     */
    public static Boolean areFirstSecondSpansAreFunctions(List<Span> firstSpanList, List<Span> secondSpanList) {
        Boolean firstSpanFunctionEntity = RefineSentenceUtil.isTargetEntityPresent(firstSpanList, "function");
        Boolean secondSpanFunctionEntity = RefineSentenceUtil.isTargetEntityPresent(secondSpanList, "function");
        if(firstSpanFunctionEntity && secondSpanFunctionEntity) {
            return Boolean.TRUE;
        }
        else {
            return Boolean.FALSE;
        }
    }
    
}
