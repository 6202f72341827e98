/*
 * Turns a tokenized query into a pattern sentence: each recognized entity span is replaced by its
 * type and every other token by its part-of-speech tag. It records that pattern and the raw tag
 * sequence as tracer stats and as one tab-separated log line. A static block reads a word list
 * once, when the class loads, into a lowercase set.
 */
package com.zoho.nlp.raz.tools;

import com.zoho.nlp.features.CustomPOSFeature;
import com.zoho.nlp.raz.util.DataModelProcessorUtil;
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

    /**
     * Filled once by the static block with one trimmed, lowercased entry per file line; repeated
     * lines collapse into one entry.
     */
    private static final HashSet<String> CORPORA_CONNECTOR_WORDS_ARR;
    /**
     * Set to true only when the path is non-null and the whole file has been read; a missing file
     * or a read error is logged at SEVERE and leaves it false.
     */
    private static Boolean isDataLoaded = Boolean.FALSE;

    private static CustomPOSFeature posFeatureGenerator = new CustomPOSFeature();

    static {
        CORPORA_CONNECTOR_WORDS_ARR = new HashSet<>();

        try {
            String pathToCorporaConnectorWordsFile = RAZUtil.getPathToCorporaConnectorWordsFile();
            if (pathToCorporaConnectorWordsFile != null) {
                try (BufferedReader br = new BufferedReader(new FileReader(pathToCorporaConnectorWordsFile))) {
                String line;
                while ((line = br.readLine()) != null) {
                    line = line.toLowerCase().trim();
                    CORPORA_CONNECTOR_WORDS_ARR.add(line);
                }
                }
                isDataLoaded = Boolean.TRUE;
            }

        } catch (FileNotFoundException ex) {
            Logger.getLogger(LogSentence.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(LogSentence.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void logSentence(String autoSuggestQuery, String[] tokensArr, Span[] nerTagsArr) {
        String loggableSentence = "";
        String posSentence = "";
        
        // When logging is off, both strings stay empty, but the stats and the log line below are
        // still written.
        if(RAZUtil.isSentenceLoggingEnabled())
        {
            try {
                
                String[] posArr = posFeatureGenerator.getPOSTags(tokensArr);
                
                // Sorts the caller's array in place by span start, so index walks the spans in
                // token order.
                Arrays.sort(nerTagsArr);
                
                int index = 0;
                // Example: tokens [show, sales, by, region], tags [VB, NN, IN, NN], one span
                // (1,2,T). At i=0 the start does not match, so VB is written; at i=1 T is written
                // and index becomes 1; i=2 and i=3 find no span left and write IN and NN, giving
                // "VB T IN NN".
                for(int i = 0 ; i < tokensArr.length ; i++) {
                    
                    Span currSpan = null;
                    if(index < nerTagsArr.length) {
                        currSpan = nerTagsArr[index];
                    }
                    
                    if (currSpan != null) {
                        if (i == currSpan.getStart()) {
                            loggableSentence = loggableSentence + currSpan.getType() + " ";
                            // Skips the rest of the span's tokens; the loop's i++ then lands on
                            // the span's end.
                            i = currSpan.getEnd() - 1;
                            index++;
                        } 
                        else if(posArr[i].equals(","))
                        {
                            // A comma tag becomes the word comma in both outputs, but only while
                            // an unconsumed span remains.
                            loggableSentence = loggableSentence + "comma ";
                            posArr[i] = "comma";
                        }
                        else 
                        {
                            loggableSentence = loggableSentence + posArr[i] + " ";
                        }
                    }
                    else 
                    {
                        loggableSentence = loggableSentence + posArr[i] + " ";
                    }

                }
                
                loggableSentence = loggableSentence.trim();
                posSentence = DataModelProcessorUtil.arrayToString(posArr);
            }
            catch(Exception ex)
            {
                // Any failure, such as a tag array shorter than the tokens, blanks the pattern;
                // posSentence is still empty here because it is assigned only after the loop.
                loggableSentence = "";
            }
        }
        
        NLPTracer.updateStats("SENTENCE", new StringStats(loggableSentence));
        NLPTracer.updateStats("POS_SENTENCE", new StringStats(posSentence));
        // Four tab-separated fields: raw query, joined tokens, pattern sentence, POS sequence.
        RAZUtil.logSentence(autoSuggestQuery + "\t" + DataModelProcessorUtil.arrayToString(tokensArr) + "\t" + loggableSentence + "\t" + posSentence);
    }
}
