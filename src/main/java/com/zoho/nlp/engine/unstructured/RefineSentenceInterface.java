/*
 * Contract for rebuilding tokens around their dictionary spans, returning the new tokens and a map
 * from new positions to original token indices.
 */
package com.zoho.nlp.engine.unstructured;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datastructure.BidirectionalMap;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public interface RefineSentenceInterface {

    public Pair<String[], BidirectionalMap<Integer, Integer>> getPreProcessedTokensAndStructuredPreProcessedTokensIndexMapPair(Span dictSpanArr[],String[] preProcessedTokens,Long dbId,Long clusterId,HttpServletRequest request);
}
