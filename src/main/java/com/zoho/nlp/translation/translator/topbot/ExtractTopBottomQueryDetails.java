/*
 * Turns token spans from a sentence into a top/bottom criteria object. For each group span, the
 * named-entity spans belonging to it are picked out, their token text is gathered into a map keyed
 * by entity type, and that map is handed to IndvTopBotTranslator to build the criteria. The work
 * is wrapped in NLPTracer start and end calls, and any exception ends in a trace, a warning and a
 * null result.
 */
package com.zoho.nlp.translation.translator.topbot;

import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.translation.datastructure.topbot.TopBottomCriteria;
import com.zoho.nlp.translation.translator.AbstractTranslator;
import com.zoho.nlp.translation.translator.topbot.types.IndvTopBotTranslator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class ExtractTopBottomQueryDetails extends AbstractTranslator{

    private static final Logger LOGGER = Logger.getLogger(ExtractTopBottomQueryDetails.class.getName());
    
    public TopBottomCriteria extractTopBottomCriteria(Span[] namedEntitySpans,Span[] groupSpans,String[] tokens) {
        try
        {
            NLPTracer.startMethodAction("TopBottomCriteria.extract",new StringTrace(Arrays.toString(tokens)));
            
            TopBottomCriteria topBotCriteria = null;

            LOGGER.log(Level.FINER, "exatracting top bottom criteria");
            // Each group overwrites the previous result, so only the last group's criteria is
            // returned; with no group spans it stays null, the end trace call below throws on
            // toString, and the catch returns null.
            for(int i = 0; i < groupSpans.length; i++){
                //get corresponding spans to groupSpans and then apply group operation
                Span[] nerSpans = getNERSpansForGroupSpan(namedEntitySpans, groupSpans[i]);

                HashMap<String,ArrayList<String>> nerKeyValues = getTopBotEntitiesHashMap(nerSpans,tokens);
                LOGGER.log(Level.FINEST, "topbottom criteria nerKeyValues=" + nerKeyValues);

                topBotCriteria = doTopBotOperation(nerKeyValues);
            }
            
            NLPTracer.endMethodAction("TopBottomCriteria.extract",new StringTrace(topBotCriteria.toString()));
            return topBotCriteria;
            
        }
        catch(Exception e)
        {
            // Any failure in span lookup, text gathering or the translator is traced and logged
            // with the tokens, then falls through to return null.
            NLPTracer.exceptionEndMethodAction("TopBottomCriteria.extract",new StringTrace("Failed to translated TopBottom Criteria "));
            LOGGER.log(Level.WARNING,"Failed to translated TopBottom Criteria "+Arrays.toString(tokens));
        }
        return null;
    }
    
    /**
     * Groups span text by span type, keeping spans in input order; two spans both typed X give one
     * key X mapped to a two-element list, and repeated text is kept, not merged.
     */
    private HashMap<String,ArrayList<String>> getTopBotEntitiesHashMap(Span[] namedEntitySpans,String[] tokens)
    {
        HashMap<String,ArrayList<String>> namedNumericEntitiesMap = new HashMap<>();
        for(Span namedEntitySpan:namedEntitySpans)
        {
            if(namedNumericEntitiesMap.containsKey(namedEntitySpan.getType()))
            {
                namedNumericEntitiesMap.get(namedEntitySpan.getType()).add(getTokensCorrespondingToSpan(namedEntitySpan, tokens));
            }
            else
            {
                ArrayList<String> tempNamedEntitiesSpan = new ArrayList<>();
                tempNamedEntitiesSpan.add(getTokensCorrespondingToSpan(namedEntitySpan,tokens));
                namedNumericEntitiesMap.put(namedEntitySpan.getType(),tempNamedEntitiesSpan);
            }
        }
        return namedNumericEntitiesMap;
    }
    
    private TopBottomCriteria doTopBotOperation(HashMap<String,ArrayList<String>> namedNumericEntitiesMap)
    {
        return IndvTopBotTranslator.doIndvTopBotOperation(namedNumericEntitiesMap);
    }
}
