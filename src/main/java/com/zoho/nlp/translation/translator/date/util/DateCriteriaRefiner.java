/*
 * Turns a batch of phrases into plain date phrases, one per resolved date or date range. All
 * inputs are tokenized and tagged into one shared token list, and their spans are shifted onto it.
 * Preprocessing then rewrites spans and tokens in place: it inserts format and range-start words
 * and splits date and time strings into parts, so spans and tokens must stay aligned through every
 * insert. Tagged spans are grouped into criteria, each with a 13-bit field mask in which bits
 * without a value block a field. Criteria then borrow missing fields from one another and are
 * expanded into one ordered map per combination of listed values. The maps are written out as
 * text, with the start and end criteria of a range joined into one sentence.
 */
package com.zoho.nlp.translation.translator.date.util;

import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.translation.TemporalEngine;
import com.zoho.nlp.translation.TranslationEngine;
import com.zoho.nlp.translation.core.AggregateNamedEntityRecognizer;
import com.zoho.nlp.translation.core.DictionaryHandler;
import com.zoho.nlp.translation.model.ModelHandler;
import com.zoho.nlp.translation.translator.date.features.ConstantDictionary;
import com.zoho.nlp.translation.translator.date.handler.DateTimeHandlerConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.namefind.DictionaryNameFinder;
import opennlp.tools.util.Span;

public class DateCriteriaRefiner {
    
    /**
     * One slot per field position 0 to 12 of NER_TYPE_FIELD_VALUES; every criterion array built
     * here has this length.
     */
    private static final int FIELD_SIZE = 13;
    
    /**
     * Maps a tag type to a bit position, with lower positions for finer units. Types that share a
     * position (month and relativemonth, or the four range words at 12) exclude one another within
     * one criterion. The positions, highest first, also set the key order of the expanded
     * criterion maps.
     */
    public static final Map<String,Integer> NER_TYPE_FIELD_VALUES = new HashMap();
    
    /**
     * Pairs each range word with the opposite end of the same inclusiveness; preprocessRangeSpans
     * uses it to invent a missing start word for an end word.
     */
    public static final Map<String,String> EQUIVALENT_OPPOSITE_FIELDS = new HashMap();
    /**
     * The keyword list for each range type; only its first entry is used, as the token text of an
     * invented range word.
     */
    public static final Map<String,String[]> RANGE_KEYWORDS = new HashMap();
    
    static{
        
        NER_TYPE_FIELD_VALUES.put("meridiem", 0);
        NER_TYPE_FIELD_VALUES.put("second", 1);
        NER_TYPE_FIELD_VALUES.put("minute", 2);
        NER_TYPE_FIELD_VALUES.put("hour", 3);
        NER_TYPE_FIELD_VALUES.put("partsoftheday", 3);
        
        NER_TYPE_FIELD_VALUES.put("day", 4);
        NER_TYPE_FIELD_VALUES.put("implicit", 4);
        NER_TYPE_FIELD_VALUES.put("weekname", 4);
        NER_TYPE_FIELD_VALUES.put("weekend", 4);
        NER_TYPE_FIELD_VALUES.put("weekday", 4);
        
        NER_TYPE_FIELD_VALUES.put("week", 5);
        NER_TYPE_FIELD_VALUES.put("relativemonth", 6);
        NER_TYPE_FIELD_VALUES.put("month", 6);
        NER_TYPE_FIELD_VALUES.put("quarter", 7);
        NER_TYPE_FIELD_VALUES.put("year", 8);
        NER_TYPE_FIELD_VALUES.put("decade", 8);
        NER_TYPE_FIELD_VALUES.put("format", 9);
        NER_TYPE_FIELD_VALUES.put("number", 10);
        NER_TYPE_FIELD_VALUES.put("relative", 11);
        NER_TYPE_FIELD_VALUES.put("startinclude", 12);
        NER_TYPE_FIELD_VALUES.put("startdontinclude", 12);
        NER_TYPE_FIELD_VALUES.put("endinclude", 12);
        NER_TYPE_FIELD_VALUES.put("enddontinclude", 12);
        
        RANGE_KEYWORDS.put("startinclude", ConstantDictionary.startInclude);
        RANGE_KEYWORDS.put("endinclude", ConstantDictionary.endInclude);
        RANGE_KEYWORDS.put("startdontinclude", ConstantDictionary.startDontInclude);
        RANGE_KEYWORDS.put("enddontinclude", ConstantDictionary.endDontInclude);
        
        EQUIVALENT_OPPOSITE_FIELDS.put("startinclude","endinclude");
        EQUIVALENT_OPPOSITE_FIELDS.put("endinclude","startinclude");
        EQUIVALENT_OPPOSITE_FIELDS.put("startdontinclude","enddontinclude");
        EQUIVALENT_OPPOSITE_FIELDS.put("enddontinclude","startdontinclude");
    }
    
    /**
     * Returns the bit position of a tag type, or -1 for a type with none (such as date or time),
     * which then never sets or tests a mask bit.
     */
    private static int getEquivalentStandardDateFieldValue(String nerType){
        
        int val = -1;
        
        if(NER_TYPE_FIELD_VALUES.get(nerType)!=null){
            val = NER_TYPE_FIELD_VALUES.get(nerType);
        }
        
        return val;
    }
    
    /**
     * Gives the first keyword listed for a range type, or an empty string for any other type.
     */
    private static String getKeyWord(String type){
        return RANGE_KEYWORDS.containsKey(type)? RANGE_KEYWORDS.get(type)[0] : new String();
    }
    
    /**
     * Adds bits for fields the current criterion must not take on. A later span of a blocked type
     * opens a new criterion unless it repeats the previous span's type, and copyMissingFields
     * never fills a blocked field. Each rule tests the sum built so far, so a rule such as the
     * day-plus-month one fires whichever type completed the pair.
     */
    private static int blockSpecialRelativeType(String type, String tokenStr, int sum){
        
        // Bit masks, for example year is 1 << 8 = 256 and relative is 1 << 11 = 2048.
        int year = 1 << NER_TYPE_FIELD_VALUES.get("year");
        int month = 1 << NER_TYPE_FIELD_VALUES.get("month");
        int day = 1 << NER_TYPE_FIELD_VALUES.get("day");
        int relative = 1 << NER_TYPE_FIELD_VALUES.get("relative");
        int number = 1 << NER_TYPE_FIELD_VALUES.get("number");
        int format = 1 << NER_TYPE_FIELD_VALUES.get("format");
        int quarter = 1 << NER_TYPE_FIELD_VALUES.get("quarter");
        int week = 1 << NER_TYPE_FIELD_VALUES.get("week");
        
        // Trace: month jan gives 64, plus quarter 128 from the month rule, for 192. Year 2024 adds
        // 256, then relative, number and format (3584), then month and day because quarter is set
        // (80), then week 32 from the day-plus-month rule, for a total of 4080.
        if(type.equals("year")){
            sum = sum | relative | number | format;
            
            if((sum & quarter) != 0 || (sum & week) != 0){
                sum = sum | month | day;
            }
        }
        
        if((sum & day) != 0 && (sum & month) != 0){
            sum = sum | quarter | week;
        }
        
        if(type.equals("quarter")){
            sum = sum | week | month;
        }
        
        // A month fixes its quarter: "from march 2024 to q2 2025" gives march no quarter, and a
        // quarter takes no month: "from december 2023 to q1" ends with q1.
        if(type.equals("month")){
            sum = sum | quarter;
        }
        
        if(type.equals("week")){
            sum = sum | quarter;
        }
        
        // A format token's text decides what it rules out; the "year" token that
        // preprocessRelativeSpans inserts before a month therefore blocks the year.
        if(type.equals("format")){
            
            if(tokenStr.contains("year")){
                sum = sum | year;
            }
            
            if(tokenStr.contains("quarter")){
                sum = sum | year | quarter | month | week | day;
            }
            
            if(tokenStr.contains("week")){
                sum = sum | year | quarter | month | week;
            }
            
            if(tokenStr.contains("month")){
               sum = sum | year | quarter | month; 
            }
        }
        
        // A week name after a relative word takes no format, year, quarter, month or week from
        // elsewhere.
        if((sum & relative) != 0 && type.equals("weekname")){
            sum = sum | format | year | quarter | month | week;
        }
        
        if(type.equals("implicit")){
            sum = sum | year | quarter | month | week;
        }
        
        // With a relative word, a month takes no year, quarter or further format, so "last march"
        // inherits no year from any other date.
        if((sum & relative) != 0 && (type.equals("relativemonth") || type.equals("month"))){
            sum = sum | format | year | quarter;
        }
        
        return sum;
    }
    
    /**
     * Turns one criterion into a 13-slot array of value lists indexed by field position, and
     * records in typeMapper which tag filled each slot. Keys without a position are dropped. Keys
     * that share a position overwrite one another, and the last in the map's iteration order wins.
     * Each list is a new copy, so the arrays can share lists later without touching the criterion
     * maps.
     */
    private static Object[] createDateCriteriaProcessor(Map<String, List<String>> criterias , Map<Integer, String> typeMapper){
        
        Object[] processor = new Object[FIELD_SIZE];
        
        for (String key : criterias.keySet()) {
            int val = getEquivalentStandardDateFieldValue(key);
    
            if(val != -1){                
                processor[val] = new ArrayList(criterias.get(key));
                typeMapper.put(val, key);
            }
        }
        
        return processor;
    }
    
    /**
     * Tags all inputs against one combined token list, then groups, completes and writes out the
     * dates. Any exception is logged, and an empty array is returned because outputs is only
     * assigned at the end.
     */
    public static String[] getRefinedSentences(String[] inputArr){
        List<String> outputs = new ArrayList();
        try {      
            TranslationEngine transEngine = new TranslationEngine();
            
            HashMap<DictionaryNameFinder, Double> dictionary = DictionaryHandler.getDateCriteriaDictionary(null);
            AggregateNamedEntityRecognizer namedEntityRecognizer = new AggregateNamedEntityRecognizer();
            
            List<Span> dateCriteriaNERSpans = new ArrayList();
            List<String> tokenList = new ArrayList();
            
            // Number of tokens already in tokenList, so spans found in each input, which start at
            // 0, can be shifted onto the combined list.
            int prevTokens = 0;
            for (int i = 0; i < inputArr.length; i++) {
                // An input ending in a range word is read with the next: the detector cuts "from
                // fy 2023 to" "fy 2025" and "between" "fy 2025 and fy 2027" apart.
                String input = inputArr[i];
                while (input.matches(".*\\b(from|between|to|and|till|until)") && i + 1 < inputArr.length) input += " " + inputArr[++i];
                // Standardized before tokenizing, so tags and token positions refer to the
                // standardized text, not the raw input.
                input = transEngine.getStandardizedCriteria(new TemporalEngine(), input);
                String[] tokens = transEngine.getTokens(input);
                
                tokenList.addAll(Arrays.asList(tokens));
                
                Span[] namedEntitySpans = namedEntityRecognizer.find(ModelHandler.getNERModel("date_criteria"), dictionary, tokens);
                
                List<Span> currSpans = Arrays.asList(namedEntitySpans);
                
                for (Span temp : currSpans) {
                    // Example: if the first input gave 3 tokens plus the separator, prevTokens is
                    // 4, and a span [0,2) of the second input becomes [4,6).
                    int start = temp.getStart()+prevTokens;
                    int end = temp.getEnd()+prevTokens;
                    String nerType = temp.getType();
                    dateCriteriaNERSpans.add(new Span(start, end, nerType));
                }
                
                // An untagged token ends each input, so a range's start is not looked for in the
                // date before it ("fy 2023" "fy 2024").
                tokenList.add(",");
                prevTokens = tokenList.size();
            }
            
            // Later steps treat spans without a type as separators, such as list words and the
            // input-ending comma. insertSpansAtPosition relays spans end to end, which matches the
            // tokens only while the spans cover them without gaps.
            List<Span> missingSpans = RAZUtil.getMissingSpans(dateCriteriaNERSpans, tokenList.toArray(new String[tokenList.size()]));
            
            List<Span> mergedSpans = new ArrayList(dateCriteriaNERSpans);            
            mergedSpans.addAll(missingSpans);            
            // Sorted by position, so grouping walks the tokens from left to right.
            Collections.sort(mergedSpans);
            
            // This call rewrites mergedSpans and tokenList in place during preprocessing, so the
            // range check below sees the preprocessed spans, including end words turned into plain
            // spans.
            List<Map<String , String>> refinedDateCriterias = getRefinedDateCriterias(mergedSpans, tokenList);
            
            outputs = getRefinedSentences(refinedDateCriterias, mergedSpans, tokenList);
            
        } catch (Exception ex) {
            Logger.getLogger(DateCriteriaRefiner.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return outputs.toArray(new String[outputs.size()]);        
    }
    
    /**
     * Without any range word, each expanded criterion becomes a sentence of its own; with one,
     * start and end criteria are paired.
     */
    private static List<String> getRefinedSentences(List<Map<String, String>> refinedDateCriterias, List<Span> mergedSpans, List<String> tokenList){
        
        if(!areRangeSpansPresent(mergedSpans)){
            List<String> results = new ArrayList();
            
            for (int i = 0; i < refinedDateCriterias.size(); i++) {
                results.add(getCriteriaValuesAsString(refinedDateCriterias.get(i)));
            }            
            
            return results;
        }
        
        return getRangeDateCriteriaSentences(refinedDateCriterias, mergedSpans, tokenList);        
    }
    
    /**
     * Moves two cursors: start goes to each criterion holding a start word, and end to the next
     * one holding an end word, and both parts are written into one sentence. Trace for
     * [{startinclude:from, month:jan}, {endinclude:to, month:march}]: start 0 appends "from jan "
     * and becomes 1. End walks from 0 to 1, which is not start-1, so "to march " follows. End then
     * reaches 2 and the loop stops.
     */
    private static List<String> getRangeDateCriteriaSentences(List<Map<String, String>> refinedDateCriterias, List<Span> mergedSpans, List<String> tokenList){
        
        List<String> refinedSentences = new ArrayList();
        
        int totalDateCriteria = refinedDateCriterias.size();
        int start = 0,end = 0;
        
        while(start < totalDateCriteria && end < totalDateCriteria){
            String currSentence = new String();
            
            Map<String, String> refinedDateCriteria = refinedDateCriterias.get(start);
            
            // A date of the list without a range word stands alone ("march 2024" of "march 2024
            // and winter 2025").
            if(refinedDateCriteria.keySet().stream().noneMatch(key -> isRange(key))){
                refinedSentences.add(getCriteriaValuesAsString(refinedDateCriteria));
                // Keeps end from lagging behind an emitted criterion, so its next search begins
                // past it.
                end = Math.max(end, ++start);
                continue;
            }
            
            // The bound keeps start inside the list: if no later criterion has a start word, the
            // last criterion is written as the start.
            while(start+1 < totalDateCriteria && (!refinedDateCriteria.containsKey("startinclude") && !refinedDateCriteria.containsKey("startdontinclude"))){
                start++;
                refinedDateCriteria = refinedDateCriterias.get(start);
            }                
            
            currSentence += getRangeString(refinedDateCriterias, start);
            
            start++;
                        
            // The end search resumes where the previous one stopped, so each end criterion is used
            // only once.
            refinedDateCriteria = refinedDateCriterias.get(end);
            
            while(end+1 < totalDateCriteria && (!refinedDateCriteria.containsKey("endinclude") && !refinedDateCriteria.containsKey("enddontinclude"))){
                end++;
                refinedDateCriteria = refinedDateCriterias.get(end);
            }
            
            // A criterion holding both a start and an end word is reached by both cursors, at
            // start-1 and at end, and is written only once.
            if(end != start-1){
                currSentence += getRangeString(refinedDateCriterias, end);
            }
            
            end++;
            
            refinedSentences.add(currSentence.trim());
            
        }
        
        return refinedSentences;
    }
    
    /**
     * Prefixes the criterion's text with its range word, taken from the first range key in the
     * map, which comes first in key order. A trailing space leaves room for the next part, and any
     * exception yields an empty string, which drops that part.
     */
    private static String getRangeString(List<Map<String, String>> refinedDateCriterias, int index){
        String result = new String();        
        
        try{
            String prefix = new String();
            for (String key : refinedDateCriterias.get(index).keySet()) {
               if(isRange(key)){
                   prefix = refinedDateCriterias.get(index).get(key);                    
                   break;
               }
            }            
            result = prefix + " " + getCriteriaValuesAsString(refinedDateCriterias.get(index)) + " ";
        }catch(Exception e){}
        
        return result;
    }
    
    /**
     * Writes one criterion map as a phrase and depends on the key order from
     * getIndividualRefinedCriteria, with higher positions first. Year is seen before quarter,
     * month and day, so it can be held back for them; month comes before day, and hour before
     * minute and second, so those join with colons. Range keys are skipped here because
     * getRangeString adds them.
     */
    private static String getCriteriaValuesAsString(Map<String, String> refinedDateCriteria){
        StringBuilder currSentence = new StringBuilder();
        
        String year = null, month = null;
        Boolean isHourPresent = Boolean.FALSE, isMinutePresent = Boolean.FALSE;
        
        Iterator<Map.Entry<String, String>> itr = refinedDateCriteria.entrySet().iterator();
        
        // Decides the order of a held month and a day below: "march 5" when relative, "5 march"
        // otherwise.
        boolean isRelative = refinedDateCriteria.keySet().contains("relative");
        
        while(itr.hasNext()){
            Map.Entry<String, String> entry = itr.next();

            String key = entry.getKey();
            String value = entry.getValue();

            if(!isRange(key)){
                String space = " ", number2DPattern = "\\d{1,2}";
                // Ordinals such as "3rd" and numbers of one or two digits are written with their
                // field name, as in "month 3".
                boolean isOrderVal = value.matches("\\d*(st|nd|rd|th)"), is2dNumber = value.matches(number2DPattern); 

                switch(key){
                    
                    case "quarter":
                        // A quarter's year is written after it, as the model reads a range of
                        // quarters ("from quarter 2 2023 to quarter 4 2024").
                        currSentence.append(space).append(key).append(space).append(value).append(year != null ? space + year : "");
                        break;

                    case "week":
                        currSentence.append(space).append(key).append(space).append(value);
                        break;
                    
                    case "year":

                        // A year of one or two digits is passed through YearUtil.getYear before
                        // use.
                        if(is2dNumber){
                            value = YearUtil.getYear(value);
                        }

                        // The year is held back to be joined to the quarter, month or day written
                        // later.
                        if(refinedDateCriteria.containsKey("month") || refinedDateCriteria.containsKey("day") || refinedDateCriteria.containsKey("quarter")){
                            year = value;
                        }else{
                            currSentence.append(space).append(value);
                        }

                        break;

                    case "relativemonth":
                    case "month":

                        // Day follows month in key order, so when a day is present the month is
                        // held for it and hasNext is then true.
                        if(itr.hasNext() && refinedDateCriteria.containsKey("day")){
                            month = value;
                        }else{
                            // Example: month "3" with year 2024 becomes "month 3 2024", while
                            // "march" with year 2024 becomes "march 2024".
                            value = (is2dNumber || isOrderVal)? (key + space + value) : value;
                            value = (year != null)? (value+space+year) : value;
                            currSentence.append(space).append(value);
                        }

                        break;

                    case "day":
                        
                        // With year and month held, a numeric month gives a slash form and a named
                        // one gives spaced words: day 5, month 03, year 2024 gives "5/03/2024",
                        // and day 5, month march gives "5 march 2024".
                        if(year != null && month != null){
                            String sep = space;
                            if(month.matches(number2DPattern)){
                                sep = "/";
                                value = value + sep + month + sep + year;                                
                            }else{                                
                                value = value + sep + month + sep + year;
                            }
                            
                        }else{
                            // Otherwise the day keeps its field name unless only a month is held;
                            // with a year alone it reads "day 5 of 2024".
                            String temp = key + space + value;
                            if(year != null){
                                value = temp + " of " + year;
                            }else if(month != null){
                                value = isRelative ? (month + space + value) : (value + space + month);
                            }else{
                                value = temp;
                            }
                        }
                        currSentence.append(space).append(value);
                        break;
                                        
                    case "hour":
                        
                        // An hour with a minute, second or meridiem is written bare, after "at"
                        // when a year or month has been held; an hour alone reads "hour 5".
                        if(refinedDateCriteria.containsKey("minute") || 
                        refinedDateCriteria.containsKey("second") || 
                        refinedDateCriteria.containsKey("meridiem")){
                            currSentence.append(year == null && month == null ? space : " at ").append(value);
                        }else{
                            currSentence.append(space).append(key).append(space).append(value);
                        }
                        isHourPresent = true;
                        break;
                        
                    case "minute":
                        // Example: hour 5 and minute 30 give "5:30"; without an hour, the minute
                        // is written after a space.
                        currSentence.append(isHourPresent? ":"+value : space+value);
                        isMinutePresent = true;
                        break;

                    case "second":
                        currSentence.append(isMinutePresent? ":"+value : space+value);
                        break;

                    // Other keys, such as relative, number, format, weekname and meridiem, print
                    // only their value.
                    default:
                        currSentence.append(space).append(value);
                        break;
                }
            }
        }
        
        return currSentence.toString().trim();        
    }
    
    /**
     * Groups the spans in token order into criteria: each tagged span either joins the current
     * criterion or closes it and opens a new one, and each criterion is paired with its mask of
     * set and blocked fields. Trace for "jan 2024 and feb": jan and 2024 join with sum 4080, and
     * "and" is untagged. Feb's month is already present and the previous type was year, so feb
     * opens a second criterion with sum 192.
     */
    private static List<Map<String , String>> getRefinedDateCriterias(List<Span> nerSpans, List<String> tokens){
        
        List<Map<String , List<String>>> dateCriteriaList = new ArrayList();
        List<Integer> dateCriteriaValues = new ArrayList();
        Map<String , List<String>> currCriteria = new HashMap();
        
        String expectedType = new String();
        // Set once a list word (and, or, vs, versus) appears among the untagged spans since the
        // last tagged one.
        boolean afterList = false;
        
        int sum = 0;
        
        // Special Preprocessing - Start
        
        preprocessNERSpans(nerSpans, tokens);
        
        // Special Preprocessing - End
        
        for(Span ele : nerSpans){
            String type = ele.getType();
            String tokenStr = getString(tokens, ele.getStart(), ele.getEnd(), " ");
            
            int curTypeVal = -1;
            
            // Field bit of the type, for example month 1 << 6 = 64, or -1 for a type without a
            // position.
            if((curTypeVal = getEquivalentStandardDateFieldValue(type)) != -1){
                curTypeVal = 1 << curTypeVal;
            }
            
            if(isValidNERType(type)){
                
                // A range's start word after a list word opens a date of its own: "march 2024 and
                // winter 2025" are two dates, "2023 from march to june" is one.
                boolean isStart = type.equals("startinclude") || type.equals("startdontinclude");
                // A span joins when it repeats the previous tagged type, as in a list like "jan
                // and feb", when it is the first tagged span, or when its key is new and its bit
                // is neither set nor blocked. A start word after a list word always opens a new
                // criterion.
                if(!(isStart && afterList && !currCriteria.isEmpty()) && (expectedType.equals(type) || expectedType.length() == 0 || (currCriteria.get(type) == null && isValidDateCriteria(curTypeVal, sum)))){
                    if(currCriteria.get(type) == null){
                        currCriteria.put(type, new ArrayList());
                    }
                    currCriteria.get(type).add(tokenStr);
                }else{
                    // The finished criterion and its sum are stored at the same index, so both
                    // lists stay parallel.
                    dateCriteriaValues.add(sum);
                    dateCriteriaList.add(currCriteria);
                    
                    currCriteria = new HashMap();                    
                    sum = 0;
                    
                    currCriteria.put(type, new ArrayList());
                    currCriteria.get(type).add(tokenStr);                    
                }

                expectedType = type;

                if(curTypeVal != -1){ 
                    // Only types with a position set and block bits; any other type leaves sum
                    // unchanged.
                    sum |= curTypeVal;
                    sum = blockSpecialRelativeType(type, tokenStr, sum);
                }            
            }
            // Cleared by any tagged span, and kept through further untagged ones.
            afterList = !isValidNERType(type) && (afterList || tokenStr.matches("and|or|vs|versus"));
        }
        
        // Stores the last open criterion as well. Input with no tagged span leaves one empty
        // criterion with sum 0, which expands to nothing.
        dateCriteriaValues.add(sum);
        dateCriteriaList.add(currCriteria);
        
        return balanceDateCriteria(dateCriteriaList, dateCriteriaValues.toArray(new Integer[dateCriteriaValues.size()]));
    }
    
    /**
     * Completes criteria from one another on their slot arrays, updating dateCriteriaValues in
     * place as fields are copied, then expands each criterion into maps.
     */
    private static List<Map<String , String>> balanceDateCriteria(List<Map<String , List<String>>> dateCriteriaList, Integer[] dateCriteriaValues){
        
        int total = dateCriteriaList.size();
        
        List<Object[]> dateCriterias = new ArrayList();
        List<Map<Integer, String>> typeMappers = new ArrayList();
        List<Map<String , String>> results = new ArrayList();
        
        for(Map<String , List<String>> dateCriteria : dateCriteriaList){
            Map<Integer, String> typeMapper = new HashMap();
            dateCriterias.add(createDateCriteriaProcessor(dateCriteria,typeMapper));
            typeMappers.add(typeMapper);
        }
        
        // A range's start takes what it lacks from its end first, not from an earlier date:
        // "june 1 to august 31 2024" names its start's year after the end only.
        for(int i=0; i+1<total; i++){
            if(dateCriteriaList.get(i).containsKey("startinclude") || dateCriteriaList.get(i).containsKey("startdontinclude")){
                // Fields this start lacks that the next criterion holds are copied in; fields it
                // already has or blocks stay as they are.
                dateCriteriaValues[i] = copyMissingFields(dateCriterias.get(i), dateCriteriaValues[i], typeMappers.get(i), dateCriterias.get(i+1), dateCriteriaValues[i+1], typeMappers.get(i+1));
            }
        }
        
        // Each pair i < j is completed both ways, j from i and then i from the updated j, so later
        // pairs see those copies.
        for(int i=0; i<total; i++){
            for(int j=i+1; j<total; j++){
                Object[] base = dateCriterias.get(i);
                Object[] curr = dateCriterias.get(j);
                
                // A date with a range word and a date without one share nothing: "q3 2025" beside
                // "summer 2024" is no range, "march 2024" beside "winter 2025" no day.
                int range = 1 << NER_TYPE_FIELD_VALUES.get("startinclude");
                // The range bit (1 << 12) must match on both sides for any copying between them.
                if(base.length > 0 && curr.length > 0 && (dateCriteriaValues[i] & range) == (dateCriteriaValues[j] & range)){
                    // A range's end takes no year from its start: the range handler gives it the
                    // start's year, or the next one when it comes first ("from november 2024 to february").
                    int baseVal = dateCriteriaValues[i];
                    if(j == i+1 && (dateCriteriaList.get(i).containsKey("startinclude") || dateCriteriaList.get(i).containsKey("startdontinclude"))){
                        baseVal &= ~(1 << NER_TYPE_FIELD_VALUES.get("year"));
                    }
                    dateCriteriaValues[j] = copyMissingFields(curr, dateCriteriaValues[j], typeMappers.get(j), base, baseVal, typeMappers.get(i));
                    // Uses j's updated sum, so a field j just took from i is already present in i
                    // and is not copied back.
                    dateCriteriaValues[i] = copyMissingFields(base, dateCriteriaValues[i], typeMappers.get(i), curr, dateCriteriaValues[j], typeMappers.get(j));
                }
                
                // Criteria whose slots are identical after copying are duplicates; lists are
                // compared by content. Emptying j's array makes its sum expand to no map, so such
                // a date is written only once.
                if(Arrays.equals(base, curr)){
                    dateCriterias.set(j, new Object[FIELD_SIZE]);
                }
            }
        }
                
        for(int i=0; i<total; i++){
            Map<String , String> temp = new HashMap<>();
            // Each criterion expands from an empty map into one map per combination of its listed
            // values.
            results.addAll(getIndividualRefinedCriteria(temp, dateCriterias.get(i), dateCriteriaValues[i], typeMappers.get(i)));
        }
        
        return results;
    }
    
    /**
     * Walks the set bits of sourceVal from highest to lowest, finding each bit position with log
     * base 2, and copies every slot the destination neither has nor blocks, sharing the list
     * object and its tag. Source bits with an empty slot, which are blocks, are passed over.
     * Example: destination sum 192 and source 4080 holding a year copy only the year, returning
     * 448.
     */
    private static int copyMissingFields(Object[] destination, int destinationVal, Map<Integer, String> detinationTypeMapper, Object[] source, int sourceVal, Map<Integer, String> sourceTypeMapper){
        
        while(sourceVal!=0){          
            int val = (int)(Math.log(sourceVal)/ Math.log(2));
            int temp = 1<<val;
            
            if((destinationVal & temp) == 0 && source[val] != null){
                destination[val] = source[val];
                destinationVal |= temp;
                detinationTypeMapper.put(val, sourceTypeMapper.get(val));
            }
            
            sourceVal -= temp;
        }
        return destinationVal;        
    }
    
    /**
     * Recursively expands a criterion, highest field first. For each value of the top field, a
     * copy of the map built so far gets that value, and the remaining fields expand beneath it,
     * giving the full product in LinkedHashMaps ordered from range word down to meridiem. Example:
     * year [2024] and month [jan, feb] give {year:2024, month:jan} and {year:2024, month:feb}. A
     * zero sum returns an empty list.
     */
    private static List<Map<String , String>> getIndividualRefinedCriteria(Map<String , String> refinedDateCriteria, Object[] dateCriteria, int sum, Map<Integer, String> typeMapper){
        
        List<Map<String , String>> result = new ArrayList();
        
        if(sum != 0){
            int type = (int)(Math.log(sum)/ Math.log(2));
            if(type >= 0 && dateCriteria[type] != null){
                
                for(String ele : (ArrayList<String>)dateCriteria[type]){
                    
                    Map<String , String> currCriteria = new LinkedHashMap();

                    for (String key : refinedDateCriteria.keySet()) {
                        currCriteria.put(key, refinedDateCriteria.get(key));
                    }

                    currCriteria.put(typeMapper.get(type), ele);

                    List<Map<String , String>> temp = getIndividualRefinedCriteria(currCriteria, dateCriteria, sum - (1<<type), typeMapper);

                    // An empty result from below means no field is left, so this map is complete.
                    if(temp.size() > 0){
                        result.addAll(temp);
                    }else{                    
                        result.add(currCriteria);
                    }
                }                
            }else{
                // Blocked bits with empty slots are stripped from the top. When sum reaches 0,
                // Math.log(0) is negative infinity, which casts to Integer.MIN_VALUE and ends the
                // loop without a map.
                while(type>=0 && dateCriteria[type] == null){
                    sum -= (1 << type);
                    type = (int)(Math.log(sum)/ Math.log(2));
                }                
                
                if(type >= 0){
                    result = getIndividualRefinedCriteria(refinedDateCriteria, dateCriteria, sum, typeMapper);
                }
            }
        }
        
        return result;
    }
    
    /**
     * Rewrites spans and tokens before grouping in a fixed order: relative words first, then range
     * words, then date and time spans split into parts. Each step can insert spans and tokens, so
     * later steps read the updated lists.
     */
    private static void preprocessNERSpans(List<Span> nerSpans, List<String> tokens){
                
        if(areRelativeSpansPresent(nerSpans)){
            preprocessRelativeSpans(nerSpans, tokens);
        }
        
        if(areRangeSpansPresent(nerSpans)){
            preprocessRangeSpans(nerSpans, tokens);
        }
        
        for(int i=0; i<nerSpans.size(); i++){
            String type = nerSpans.get(i).getType();
            int start = nerSpans.get(i).getStart();
            int end = nerSpans.get(i).getEnd();
            
            if(!isValidNERType(type) || !(type.equals("date") || type.equals("time"))){
                continue;
            }
            
            List<Span> spans = new ArrayList();
            
            // Tokens joined with no separator; the part spans found in this string give character
            // offsets into it.
            String dateTime = getString(tokens, start, end, "");
            
            if(type.equals("date")){
                spans = DateTimeUtil.getDateFormat(dateTime);
            }else{
                spans = DateTimeUtil.getTimeFormat(dateTime);
                
                if(spans.isEmpty()){
                    spans = DateTimeUtil.getDateFormat(dateTime);
                }
            }
            
            // An unrecognized date or time keeps its extent but loses its type, so grouping
            // ignores it.
            if(spans.isEmpty()){
                nerSpans.remove(i);
                nerSpans.add(i, new Span(start, end));
            }else{
                // The original tokens are replaced by one token per part found in the string.
                tokens.subList(start, end).clear();
                insertTokensAtPosition(tokens, spans, start, dateTime);
                
                
                for(int j=0; j<spans.size(); j++){
                    String spanType = spans.get(j).getType();
                    spanType = isValidNERType(spanType) ? spanType : spanType;
                    // Each part becomes a one-token span at start+j, matching the tokens just
                    // inserted.
                    spans.set(j, new Span(start+j, start+j+1, spanType));
                }
                
                nerSpans.remove(i);
                insertSpansAtPosition(nerSpans, spans, i);
                // Skips over the inserted parts so they are not examined again.
                i = i + spans.size() - 1;
            }            
        }
    }
    
    /**
     * Pairs start and end words by toggling one flag per kind. An end word found with no open
     * start either gets an invented start word placed before the tagged spans leading up to it,
     * or, when those spans begin with a range word, is turned into a plain span.
     */
    private static void preprocessRangeSpans(List<Span> nerSpans, List<String> tokens){
        
        Boolean startFound = false, endFound = false;
        
        for(int i=0; i<nerSpans.size(); i++){
            Span ele = nerSpans.get(i);
            String type = ele.getType();
            if(isRange(type)){
                
                startFound = (type.equals("startinclude") || type.equals("startdontinclude")) ? !startFound : startFound;
                endFound = (type.equals("endinclude") || type.equals("enddontinclude")) ? !endFound : endFound;
                
                // A start and its end close a range: the next end word looks for its own start
                // ("from jan 2024 to march 2024 vs jan 2025 to march 2025").
                if(startFound && endFound){
                    startFound = endFound = false;
                }
                
                if(!startFound && endFound){
                    int index = i-1;
                    
                    // Walks back over the unbroken run of tagged spans to its first span. When the
                    // span just before the end word is untagged, index returns to i and nothing
                    // changes.
                    while(index>=0 && nerSpans.get(index).getType() != null){
                        index--;
                    }
                    
                    index++;
                    
                    Span prevSpan = nerSpans.get(index);
                    
                    if(!isRange(prevSpan.getType())){                        
                        String equivOppositeSpanType = EQUIVALENT_OPPOSITE_FIELDS.get(type);                        
                        // Example: an endinclude word after "jan 2024" gets a startinclude span
                        // and the first startInclude keyword inserted before jan, which shifts
                        // later spans and tokens by one. The i++ keeps i on the shifted end word.
                        insertSpanAtPosition(nerSpans, new Span(prevSpan.getStart(), prevSpan.getStart()+1, equivOppositeSpanType), index);
                        tokens.add(prevSpan.getStart(), getKeyWord(equivOppositeSpanType));
                        i++;
                        
                        startFound = endFound = false;
                    }else if(index < i && endFound){
                        // An end word after a range with no date of its own before it joins two
                        // dates ("june 1 to august 31 2025 vs june 1 to august 31 2026", the "to"
                        // of "from fy 2023 to fy 2025"): it is no range end.
                        nerSpans.set(i, new Span(ele.getStart(), ele.getEnd()));
                        startFound = endFound = false;
                    }
                }
            }
        }        
    }
    
    /**
     * Before a month, relative month or week name that directly follows a relative or number span,
     * inserts a format span with the token "year" (for months) or "week" (for week names). The
     * inserted span sits at i and pushes the month to i+1, where the previous type is format, so
     * the month is not handled twice.
     */
    private static void preprocessRelativeSpans(List<Span> nerSpans, List<String> tokens){
        
        for(int i=0; i<nerSpans.size(); i++){            
            String prevSpanType = null;
            
            if(i>0){
                prevSpanType = nerSpans.get(i-1).getType();
            }
            
            String type = nerSpans.get(i).getType();
            
            if(type != null && prevSpanType != null && prevSpanType.matches("relative|number")){
                int start = nerSpans.get(i).getStart();
                
                if(type.equals("relativemonth") || type.equals("month")){
                    insertSpanAtPosition(nerSpans, new Span(start, start+1, "format"), i);
                    tokens.add(start, "year");
                }
                
                if(type.equals("weekname")){
                    insertSpanAtPosition(nerSpans, new Span(start, start+1, "format"), i);
                    tokens.add(start, "week");
                }
            }
        }
    }
    
    /**
     * Wraps a single span for insertSpansAtPosition.
     */
    private static List<Span> insertSpanAtPosition(List<Span> destination, Span source, int index){
        List<Span> sourceSpans = new ArrayList();
        sourceSpans.add(source);
        return insertSpansAtPosition(destination, sourceSpans, index);
    }
    
    /**
     * Inserts spans at index, keeping a type only if it is a valid tag, then moves every following
     * span to start where the one before it ends, keeping its length. This keeps spans matched to
     * tokens after insertions or removals only while the spans cover the tokens back to back.
     * Example: parts [1,2), [2,3), [3,4) replacing a removed [1,3) move the old next span [3,4) to
     * [4,5).
     */
    private static List<Span> insertSpansAtPosition(List<Span> destination, List<Span> source, int index){
        
        for(Span ele : source){
            int start = ele.getStart();
            int end = ele.getEnd();
            Span temp = new Span(start, end);
            
            if(isValidNERType(ele.getType())){
                temp = new Span(start, end, ele.getType(), ele.getProb());
            }
            
            destination.add(index, temp);
            index++;
        }
        
        // Source must hold at least one span, since relaying starts from the last one inserted.
        int prevEnd = destination.get(index-1).getEnd();
        int size = destination.size();
        
        for(int i=index; i<size; i++){
            int start = destination.get(i).getStart();
            int end = destination.get(i).getEnd();
            
            Span temp = new Span(prevEnd, prevEnd+(end-start), destination.get(i).getType(), destination.get(i).getProb());            
            destination.set(i, temp);
            prevEnd = temp.getEnd();
        }
        
        return destination;
    }
    
    /**
     * Inserts the characters each span covers in originalString as separate tokens, in order,
     * starting at index.
     */
    private static void insertTokensAtPosition(List<String> destination, List<Span> source, int index, String originalString){
        
        for(Span ele : source){
            destination.add(index, originalString.substring(ele.getStart(), ele.getEnd()));
            index++;
        }
    }
    
    /**
     * A tag is valid when it is listed among the range, simple, relative, exact or special date
     * tags of DateTimeHandlerConstants; untyped spans and other tags are skipped during grouping.
     */
    private static boolean isValidNERType(String type){
        return isRange(type) || Arrays.asList(DateTimeHandlerConstants.SIMPLE_DATE_NER_ALL).contains(type) || isRelative(type) || Arrays.asList(DateTimeHandlerConstants.EXACT_DATE_NER_ALL).contains(type) || Arrays.asList(DateTimeHandlerConstants.SIMPLE_DATE_SPECIAL_NER_CASES).contains(type);
    }
    
    private static boolean areRangeSpansPresent(List<Span> nerSpans){
        return nerSpans.stream().anyMatch(ele -> isRange(ele.getType()));
    }
    
    private static boolean areRelativeSpansPresent(List<Span> nerSpans){
        return nerSpans.stream().anyMatch(ele -> isRelative(ele.getType()));
    }
    
    private static boolean isRange(String type){
        return Arrays.asList(DateTimeHandlerConstants.RANGE_NER).contains(type);
    }
    
    private static boolean isRelative(String type){
        return Arrays.asList(DateTimeHandlerConstants.RELATIVE_DATE_NER_ALL).contains(type);
    }
    
    /**
     * A type without a position (-1) never conflicts; otherwise its bit must be neither set nor
     * blocked in sum.
     */
    private static boolean isValidDateCriteria(int val, int sum){
        return val == -1 || (sum & val) == 0;
    }
    
    /**
     * Joins the tokens from start up to but not including end with conj. The start token is always
     * included, so end must be greater than start.
     */
    public static String getString(List<String> tokens , int start, int end, String conj){
        
        String tokenStr = tokens.get(start);
        
        for(String str : tokens.subList(start+1, end)){
            tokenStr += (conj+str);
        }
        
        return tokenStr;
    }        
}
