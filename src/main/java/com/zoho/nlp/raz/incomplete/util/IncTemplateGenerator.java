/*
 * Turns a tokenized query into a template string in which NER-tagged spans are replaced by their
 * type names. getCurrentQueryTemplate supplies the standardized tokens and NER tags of a
 * QueryDetails, with spaces between parts.
 */
package com.zoho.nlp.raz.incomplete.util;

import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.raz.dataholder.core.QueryDetails;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public class IncTemplateGenerator {


    public static String getCurrentQueryTemplate(ASSpan[] modifiedCurrentOrgASSpans, QueryDetails nlpQueryDetails,
            Long zdbid,Long clusterId,
            HttpServletRequest httpServletRequest) throws Exception {
        
        // NER span indices are used as indices into the standardized tokens; the other arguments
        // pass through unchanged.
        String currentQueryTemplate = getIncQueryTemplate(nlpQueryDetails.getStandardizedTokens(),
                nlpQueryDetails.getNERTags(), modifiedCurrentOrgASSpans, true, zdbid, clusterId, httpServletRequest);

        return currentQueryTemplate;
    }

    // Writes the type of each NER span, then the tokens that follow the last span
    public static String getIncQueryTemplate(String[] tokens, Span[] nerSpans, ASSpan[] asSpanArr,
            Boolean useWhiteSpace, Long zdbid,Long clusterId, HttpServletRequest request) {
        
        // The leading space and the final trim together leave no separator at either end.
        StringBuilder templateBuilder = new StringBuilder(" ");
        HashMap<Integer, String> tokensMap = new HashMap<>();
        for(int i=0;i<tokens.length;i++){
            tokensMap.put(i, tokens[i]);
        }
        
        getStartEndWiseSpan(nerSpans);
        Integer start=0 ,end=null;
        for(Span nerSpan: nerSpans){
            end=nerSpan.getStart();
            String spanType = nerSpan.getType(); 
            templateBuilder.append(spanType);
            // After the loop, start is the end of the last span in array order, and tokens before
            // or between spans are never written: tokens sales by region last year with measure
            // [0,1) and dimension [2,3) give measure dimension last year.
            start = nerSpan.getEnd();
            if(useWhiteSpace){
                templateBuilder.append(" ");
            }
        }
        
        // With no spans, start stays 0 and the whole query is copied; with useWhiteSpace false,
        // parts are joined with no separator, as in measuredimensionlastyear.
        for(int intermediate=start;intermediate<tokens.length;intermediate++){
            templateBuilder.append(tokensMap.get(intermediate));
           if(useWhiteSpace){ templateBuilder.append(" ");
           }
        }
        
        return templateBuilder.toString().trim();
    }
    
    private static Map<String, Span> getStartEndWiseSpan(Span[] nerSpans) {
        // Keys spans by start_end, so a span from 2 to 4 becomes 2_4; of spans with equal bounds,
        // the last is kept.
        Map<String, Span> startEndWiseSpan = new HashMap<>();

        for (Span nerSpan: nerSpans){
            startEndWiseSpan.put(getStartEndSpan(nerSpan), nerSpan);
        }
        return startEndWiseSpan;
    }
    
    private static String getStartEndSpan(Span span) {
        return span.getStart()+"_"+span.getEnd();
    }

  
}
