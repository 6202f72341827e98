/*
 * Builds a pattern of a query for logging, in which tokens covered by entity spans are replaced by
 * the span type and every other token by its POS tag. Besides the pattern, it records SENTENCE and
 * POS_SENTENCE trace stats and writes one tab-separated log line. A static block reads a
 * connector-word file into a lowercased set when a path is configured.
 */
package com.zoho.nlp.raz.tools;

import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.features.CustomPOSFeature;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.stats.StringStats;
import com.zoho.nlp.trace.NLPTracer;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class LogSentence {

    private static final HashSet<String> CORPORA_CONNECTOR_WORDS_ARR;
 
    /**
     * Becomes true only after the connector-word file has been read to the end; a read error
     * leaves it false.
     */
    private static Boolean isDataLoaded = false;
    
    private static CustomPOSFeature posFeatureGenerator = new CustomPOSFeature();
    
    static {
        CORPORA_CONNECTOR_WORDS_ARR = new HashSet();
        
        try {
            String pathToCorporaConnectorWordsFile = RAZUtil.getPathToCorporaConnectorWordsFile();
            // With no configured path the set stays empty and nothing is logged.
            if (pathToCorporaConnectorWordsFile != null) {
                try (BufferedReader br = new BufferedReader(new FileReader(pathToCorporaConnectorWordsFile))) {
                String line;
                while((line = br.readLine()) != null){
                    line = line.toLowerCase().trim();
                    CORPORA_CONNECTOR_WORDS_ARR.add(line);
                }
                }
                isDataLoaded = Boolean.TRUE;
            }
        }catch (FileNotFoundException ex) {
            Logger.getLogger(LogSentence.class.getName()).log(Level.SEVERE, null, ex);
        }catch (IOException ex) {
            Logger.getLogger(LogSentence.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    public static void logSentence(String autoSuggestQuery, String tokensArr[], Span[] nerTagsArr){
        String loggableSentence = "";
        String posSentence = "";
        // When logging is disabled, or tagging or pattern building throws, empty strings are still
        // recorded and logged, so the stats and the log line are written on every call.
        if(RAZUtil.isSentenceLoggingEnabled()){
            try{
                String[] posArr = posFeatureGenerator.getPOSTags(tokensArr);
                loggableSentence = getLoggableSentence(tokensArr, nerTagsArr, posArr);
                posSentence = DataModelUtil.arrayToString(posArr);
            }catch (Exception ex){
                loggableSentence = "";
            }
        }
        
        NLPTracer.updateStats("SENTENCE", new StringStats(loggableSentence));
        NLPTracer.updateStats("POS_SENTENCE", new StringStats(posSentence));
        // Log line layout: raw query, tokens, pattern and POS tags, separated by tabs.
        RAZUtil.logSentence(autoSuggestQuery + "\t" + DataModelUtil.arrayToString(tokensArr) + "\t" + loggableSentence + "\t" + posSentence);
    }
    
    /**
     * Sorts the span array in place, so the caller's array is reordered. posArr needs at least as
     * many entries as tokensArr. Example: tokens [top, 5, deals], span [1,2) of type number, tags
     * [JJ, CD, NNS] give "JJ number NNS".
     */
    public static String getLoggableSentence(String tokensArr[], Span[] nerTagsArr, String[] posArr){
        String loggableSentence = "";
        
        Arrays.sort(nerTagsArr);
        
        int index = 0;
        for(int i = 0; i < tokensArr.length; i++) {
            Span currSpan = null;
            // A span whose start has already been passed, e.g. an overlapping one, never matches,
            // so it and every later span are left unused.
            if(index < nerTagsArr.length){
                currSpan = nerTagsArr[index];
            }
            
            if(currSpan != null){
                if (i == currSpan.getStart()){
                    loggableSentence += currSpan.getType() + " ";
                    // Skips the remaining tokens of the span; the loop's increment then lands on
                    // the span's end.
                    i = currSpan.getEnd() - 1;
                    index++;
                }else{
                    // Only while a span is still pending is a "," tag written as "comma", and
                    // posArr itself is overwritten. Once every span has been used, commas fall to
                    // the branch below and stay ",".
                    if(posArr[i].equals(",")){
                        loggableSentence += "comma ";
                        posArr[i] = "comma";
                    }else{               
                        loggableSentence += posArr[i] + " ";
                    }
                }
            }else{
                loggableSentence += posArr[i] + " ";
            }
            
        }
        
        loggableSentence = loggableSentence.trim();
        
        return loggableSentence;

    }
}
