/*
 * Turns a tokenized query and its entity spans into an autosuggestion template: recognised
 * entities are replaced by type labels such as measure, dimension, relativedate or
 * criteria_withparent, and the other tokens are kept. getASTemplate walks the spans in order,
 * copies the tokens between them and picks each label through the helpers. For sort and string
 * criteria spans, it first finds the chunk span with the same bounds, then checks the entity spans
 * inside that chunk's group. getStandardizedASTemplate rewrites a raw template through the
 * dictionary finder cached by TemplateDictionaryHandler and then through double-quote
 * preprocessing. getOriginalKey and getOriginalNERSpans map template labels back to the coarser
 * entity types.
 */
package com.zoho.nlp.raz.autosuggestion;

import com.zoho.nlp.engine.PreProcessedInfo;
import com.zoho.nlp.engine.PreprocessDoubleQuotes;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.raz.autosuggestion.phrasepredictor.PhrasePredictorUtil;
import com.zoho.nlp.raz.autosuggestion.phrasepredictor.TemplateConstants;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.interpretation.EntityFunction;
import com.zoho.nlp.raz.util.DataModelProcessorUtil;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.translation.AbstractEngine;
import com.zoho.nlp.translation.TranslationEngine;
import com.zoho.nlp.translation.translator.util.TranslatorsUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;

import opennlp.tools.namefind.RegexNameFinder;
import opennlp.tools.util.Span;

import org.xml.sax.SAXException;

public class ASTemplateGenerator 
{
    private static final Logger LOGGER = Logger.getLogger(ASTemplateGenerator.class.getName());
    

    /**
     * This method basically creates a AS Template using template dictionary. It will standardize tokens if it exists in the dictionary and preprocesses the resulting tokens
     * @param template  AS Template to be standardized
     * @param usePartialMatches Whether partial matches are used
     * @param dbID Database id
     * @param clusterID cluster id
     * @param request HttpServletRequest
     * @return  Standardized AS Template
     */
    public static String getStandardizedASTemplate(String template, Boolean usePartialMatches, Long dbID, Long clusterID, HttpServletRequest request)   
    {        
        String standardizedTemplate = null;
        // Seeding with the input means the template comes back unchanged when no dictionary finder
        // exists or an exception is thrown before any reassignment.
        standardizedTemplate  = template;
        try 
        {
            RegexNameFinder templateRegexNameFinder = TemplateDictionaryHandler.getConnectorsRegexNameFinder();    
            if(templateRegexNameFinder != null)
            {
                // The dictionary matches are merged, refined against the template text, and then
                // substituted into it, in that order; the substituted string feeds the
                // preprocessing below.
                Span templateDictionarySpans[] = templateRegexNameFinder.find(template);  
                Span[] refinedSpans = TranslatorsUtil.mergeSpans(templateDictionarySpans);
                refinedSpans = TranslatorsUtil.getRefinedSpans(refinedSpans, template);
                standardizedTemplate = TranslatorsUtil.getRefinedValueUsingDictionarySpans(refinedSpans, template);                 
            }
            PreprocessDoubleQuotes doubleQuotePreprocessor = new PreprocessDoubleQuotes();            
            // Splitting on runs of whitespace turns "sales   by region" into three tokens; a
            // leading space would yield an empty first token.
            PreProcessedInfo preProcessedInfo = doubleQuotePreprocessor.getPreProcessedInfo( standardizedTemplate.split("\\s+"), usePartialMatches, dbID, clusterID, request);
            standardizedTemplate = DataModelProcessorUtil.arrayToString(preProcessedInfo.getPreProcessedTokens());
        } 
        catch (IOException | ParserConfigurationException | SAXException e)
        {
           // After a logged failure, the method returns whatever standardizedTemplate last held:
           // either the raw input or the dictionary-rewritten text.
           LOGGER.log(Level.SEVERE, "Exception occured while standardizing the template " + template);
        }   
        return standardizedTemplate;
    }
    
    /**   
     * This method replaces original values of the query with respective entity types.
     * @param tokens Array of sentence tokens
     * @param spans Array of word spans
     * @param chunkSpans Array of phrase spans
     * @param useWhiteSpace Whether to use white space or not
     * @return Autosuggestion template
     * @throws IOException
     * @throws Exception
     */
    public static String getASTemplate(String[] tokens, Span spans[], Span chunkSpans[], ASSpan[] asSpanArr, Boolean useWhiteSpace, Long zdbid, Long clusterId, HttpServletRequest request) throws IOException, Exception {
        // Spans must come sorted by start and must not overlap, because each gap is copied from
        // the previous span's end up to the next span's start. Example with useWhiteSpace true:
        // tokens show, sales, by, region and spans measure [1,2) and dimension [3,4). The first
        // gap gives "show ", then "measure ", the next gap gives "by ", then "dimension ", and the
        // trim yields "show measure by dimension". With useWhiteSpace false the same input gives
        // "showmeasurebydimension".
        StringBuilder templateBuilder = new StringBuilder(" ");
        // Indexed copy of the tokens; getSpanContent removes the entries it reads, so tokens
        // inside a consumed span are not looked up again.
        HashMap<Integer, String> tokensMap = new HashMap<Integer, String>();
        for (int i = 0; i < tokens.length; i++) {
            tokensMap.put(i, tokens[i]);
        }

        Map<String, ArrayList<Span>> groupWiseSpans = getGroupWiseSpans(chunkSpans);
        Map<String, Span> startEndWiseSpan = getStartEndWiseSpan(spans);

        // start holds the end index of the previous span, which is where the next gap begins.
        Integer start = 0;
        Integer end = null;
        for (Span span : spans) {
            end = span.getStart();
            String spanType = span.getType();
            // If a span starts before the previous one ended, this loop runs zero times and
            // nothing is copied for the gap.
            for (int intermediate = start; intermediate < end; intermediate++) {
                templateBuilder.append(tokensMap.get(intermediate));
                if (useWhiteSpace) {
                    templateBuilder.append(" ");
                }
            }
            // A span whose type is null throws NullPointerException here, since Java's switch on a
            // String rejects null.
            switch (spanType) {
            case "datefunction":
                String dateFunctionValue = getSpanContent(tokensMap, span.getStart(), span.getEnd());
                // The raw date-function words are classified by EntityFunction; that label
                // replaces them.
                templateBuilder.append(getDateFunctionType(dateFunctionValue));
                break;
            case "numericfilterfunction":
                templateBuilder.append("numericfilterfunction");
                break;
            case "reporttype":
                templateBuilder.append("reporttype");
                break;
            // These labels pass through unchanged because the span type already is the template
            // label.
            case "measure":
            case "dimension":
                templateBuilder.append(spanType);
                break;
            case "datecriteria":
                String dateCriteria = getSpanContent(tokensMap, span.getStart(), span.getEnd());
                String dateCriteriaType = getDateCriteriaTemplate(dateCriteria.trim());
                // A criteria with no date in it yet (the preposition alone, "in") keeps its text.
                templateBuilder.append(dateCriteriaType.isEmpty() ? dateCriteria.trim() : dateCriteriaType);
                break;
            case "numericcriteria":
            case "range":
            case "lesser":
            case "greater":
                String numericCriteriaType = getNumericCriteriaTemplate(span);
                templateBuilder.append(numericCriteriaType);
                break;
            case "criteria":
                String stringCriteriaType = getStringCriteriaTemplate(span, chunkSpans, groupWiseSpans, startEndWiseSpan);
                templateBuilder.append(stringCriteriaType);
                break;
            case "datecriteriakey":
            case "numericcriteriakey":
            case "stringcriteriakey":
                templateBuilder.append(spanType);
                break;
            // Camel-case criteriaKey is the unresolved key type; it is resolved to one of the
            // three lowercase labels handled just above.
            case "criteriaKey":
                String criteriaKeyValue = getSpanContent(tokensMap, span.getStart(), span.getEnd());
                // The resolution uses the ASSpan metadata first and falls back to a data-model
                // lookup with zdbid, clusterId and request.
                String criteriaKeyType = getCriteriaKeyType(criteriaKeyValue, span, asSpanArr, zdbid, clusterId, request);
                templateBuilder.append(criteriaKeyType);
                break;
            case "datefunctiontype2":
                templateBuilder.append("datefunctiontype2");
                break;
            case "topbottom":
                String topBotCriteria = getTopBotCriteriaTemplate(span);
                templateBuilder.append(topBotCriteria);
                break;
            case "function":
            case "measurefunction":
                templateBuilder.append(getNumericFunction(span, chunkSpans, groupWiseSpans, startEndWiseSpan));
                break;
            case "windowfunction":
                templateBuilder.append(spanType);
                break;
            case "dimensionfunction":
                templateBuilder.append("dimensionfunction");
                break;
            case "negation":
                templateBuilder.append("negation");
                break;
            case "sort":
                templateBuilder.append(getSortType(span, chunkSpans, groupWiseSpans, startEndWiseSpan));
                break;
            // Unlisted span types keep the query's own words in the template.
            default:
                String spanContent = getSpanContent(tokensMap, span.getStart(), span.getEnd());
                templateBuilder.append(spanContent);
                break;
            }
            start = span.getEnd();
            if (useWhiteSpace) {
                templateBuilder.append(" ");
            }
        }
        // Copies the tokens after the last span; when there are no spans, this copies the whole
        // query.
        for (int intermediate = start; intermediate < tokens.length; intermediate++) {
            templateBuilder.append(tokensMap.get(intermediate));
            if (useWhiteSpace) {
                templateBuilder.append(" ");
            }
        }
        // The trim removes both the seed space and the trailing separator.
        return templateBuilder.toString().trim();
    }
    
    /**
     * This method returns the map which groups all spans into various groups.
     * 
     * @param chunkSpans Array of phrase spans
     * @return      Map which groups all spans into various groups
     */
    private static Map<String, ArrayList<Span>> getGroupWiseSpans(Span chunkSpans[])
    {
        // Buckets chunk spans by type, keeping array order within each bucket. Chunks [0,2) and
        // [2,3) both typed grp give grp mapped to a list of the two spans.
        Map<String, ArrayList<Span>> groupWiseSpans = new HashMap<>();
        for (Span chunkSpan : chunkSpans)
        {
            String spanType = chunkSpan.getType();
            if(groupWiseSpans.containsKey(spanType))
            {
                groupWiseSpans.get(spanType).add(chunkSpan);
            }
            else
            {
                ArrayList<Span> tempSpan = new ArrayList<>();
                tempSpan.add(chunkSpan);
                groupWiseSpans.put(spanType, tempSpan);
            }
        }
        return groupWiseSpans;
    }
    
    /**
     * This method returns start, end of a span as a string
     * @param span
     * @return
     */
    private static String getStartEndSpan(  Span span )
    {
        // A span [2,5) gives the key "2_5"; the type is not part of the key.
        String startEndSpan = span.getStart() + "_" + span.getEnd();
        return startEndSpan;
    }
    
    /**
     * This method returns map which groups spans by start end separator
     * @param nerSpans   Array of NER spans
     * @return  returns map which groups spans by start end separator
     */
    private static Map<String,Span> getStartEndWiseSpan( Span[] nerSpans) 
    {
        // Two spans with the same bounds share one key, so the later one in the array replaces the
        // earlier.
        Map<String,Span> startEndWiseSpan = new HashMap<>();
        for (Span nerSpan : nerSpans)
        {
            startEndWiseSpan.put(getStartEndSpan(nerSpan), nerSpan);
        }
        return startEndWiseSpan;
    }
    
    /**
     * This method returns the sort orde for template
     * @param nerSpan
     * @param groupSpans    Array of group span 
     * @param groupWiseSpans Map Which groups spans by their types
     * @param startEndWiseNERSpan   Map Which groups spans by thier start , end positions
     * @return
     */
    private static String getSortType(Span nerSpan, Span[] groupSpans, Map<String, ArrayList<Span>> groupWiseSpans, Map<String, Span> startEndWiseNERSpan)
    {
        // The chunk span with the same bounds as the sort span names the group to inspect; without
        // one, the sort defaults to dimensionsort.
        String targetGroup = getTargetGroup(nerSpan, groupSpans);

        if(targetGroup == null)
        {
            return "dimensionsort";
        }
        
        
        // The list is non-null because the target group came from the same chunk array that built
        // groupWiseSpans.
        ArrayList<Span> targetSpans = groupWiseSpans.get(targetGroup);
        
        // The first chunk in the group whose bounds match a dimension or measure entity decides
        // the result. Example: group grp holds [0,1) and [1,2), and the entity at [1,2) is
        // measure, so this returns measuresort. If no chunk in the group matches either type,
        // dimensionsort is used.
        for(int i = 0; i < targetSpans.size(); i++)
        {
            Span targetGroupSpan = targetSpans.get(i);
            String startEndNERSpan = getStartEndSpan(targetGroupSpan);   
            String targetSpanType = null;
            if(startEndWiseNERSpan.containsKey(startEndNERSpan))
            {
                targetSpanType = startEndWiseNERSpan.get(startEndNERSpan).getType();
                if(targetSpanType.equals("dimension"))
                {
                    return "dimensionsort";
                }
                else if(targetSpanType.equals("measure"))
                {
                    return "measuresort";
                }
            }
        }
        
        return "dimensionsort";
    }
    
    /**
     * This method validates and retunrs the target group of group spans
     * @param nerSpan
     * @param groupSpans    group spans
     * @return  returns the target group that is formed
     */
    private static String getTargetGroup(Span nerSpan, Span[] groupSpans)
    {
        int nerSpanStart = nerSpan.getStart();
        int nerSpanEnd = nerSpan.getEnd();
        String targetGroup = null;
        // There is no break, so when several chunk spans share the bounds, the last one's type
        // wins; null means none matched.
        for(Span groupSpan : groupSpans)
        {
            if(groupSpan.getStart() == nerSpanStart && groupSpan.getEnd() == nerSpanEnd)
            {
                targetGroup = groupSpan.getType();
            }
        }
        return targetGroup;
    }

    /**
     * This method returns the function type
     * @param span
     * @param groupSpans
     * @param groupWiseSpans
     * @param startEndWiseNERSpan
     * @return
     */
    private static String getNumericFunction(Span span, Span[] groupSpans, Map<String, ArrayList<Span>> groupWiseSpans, Map<String, Span> startEndWiseNERSpan)
    {
        // The arguments are ignored; both function and measurefunction spans become
        // measurefunction.
        return "measurefunction";
    }
    
    /**
     * This method returns the date function
     * @param dateFunction
     * @return
     */
    private static String getDateFunctionType(String dateFunction)
    {
        return EntityFunction.getDateFunctionType(dateFunction);
    }

    /**
     * This method validates and extracts the span tokens from the given tokens array
     * @param tokens
     * @param start
     * @param end
     * @return
     */
    private static String getSpanContent(String[] tokens, int start, int end)
    {
        // Copies the array into a fresh map so the removals done by the overload below never touch
        // the caller's data.
        HashMap<Integer, String> tokensMap = new HashMap<Integer, String>();
        for(int i=0; i<tokens.length; i++)
        {
            tokensMap.put(i, tokens[i]);
        }
        return getSpanContent(tokensMap, start, end);
    }
    
    /**
     * This method validates and extracts the token contents that is between start and end position
     * @param tokensMap
     * @param start
     * @param end
     * @return
     */
    private static String getSpanContent(HashMap<Integer, String> tokensMap, int start, int end)
    {
        // Joins every token whose index lies in [start, end) with single spaces. An empty range
        // gives an empty string, never null. Each matched entry is removed through the iterator,
        // which is the only removal allowed during this iteration.
        StringBuilder spanValueBuilder = new StringBuilder(" ");
        
        Iterator<Map.Entry<Integer, String>> iterator = tokensMap.entrySet().iterator(); 
        while(iterator.hasNext()){
            Map.Entry<Integer, String> entry = iterator.next();
            Integer key = entry.getKey();
            String value = entry.getValue();
            if(key >= start  && key < end ){
                spanValueBuilder.append(value).append(" ");
                iterator.remove(); 
            }
        }
        
        return spanValueBuilder.toString().trim();
    }
    
    /**
     * This method returns the format type for the relative date eg., 'year', 'month' etc
     * @param relativeDate
     * @return
     * @throws Exception
     */
    public static String getFormatTypeForRelativeDate(String relativeDate) throws Exception
    {
        // The date-criteria NER runs on the raw text, while the tokens come from the standardized
        // criteria.
        TranslationEngine translationEngine = new TranslationEngine();
        AbstractEngine abstractTransEngine = translationEngine.getTranslationSubEngine(TranslationEngine.TranslationType.DATE_CRITERIA);
        String standardizedCriteria = translationEngine.getStandardizedCriteria(abstractTransEngine, relativeDate);
        String[] tokens = translationEngine.getTokens(standardizedCriteria);
        Span[] dateSpanArr = translationEngine.getNERSpans(relativeDate, TranslationEngine.TranslationType.DATE_CRITERIA);
        for(Span dateSpan : dateSpanArr)
        {
            if(dateSpan != null)
            {
                String spanType = dateSpan.getType();
                // Only format spans are considered. The first one whose standardized unit is year,
                // quarter, month, week, day or hour returns that unit; other values fall through
                // to the next span.
                if(spanType.equals("format"))
                {
                    String token = getSpanContent(tokens, dateSpan.getStart(), dateSpan.getEnd());
                    if(token != null)
                    {
                        String type = TranslatorsUtil.getStandardizedFormat(token);
                        if(type != null)
                        {
                            switch(type)
                            {
                            case "year":
                                return "year";
                            case "quarter":
                                return "quarter";
                            case "month":
                                return "month";
                            case "week":
                                return "week";
                            case "day":
                                return "day";
                            case "hour":
                                return "hour";
                            default:
                                
                            }
                        }
                    }
                }
                
            }
        }
        // Reached when no span yields one of the six units, including when there are no spans at
        // all.
        return null;
    }
    
    /**
     * This method returns the date criteria template based on the spans
     * @param dateCriteria
     * @return
     * @throws Exception
     */
    public static String getDateCriteriaTemplate(String dateCriteria) throws Exception
    {
        TranslationEngine translationEngine = new TranslationEngine();
        Span[] dateSpanArr = translationEngine.getNERSpans(dateCriteria, TranslationEngine.TranslationType.DATE_CRITERIA);
        // Ordering the spans by the fixed criteria order makes the label sequence built below
        // independent of span order in the text.
        dateSpanArr = getSortedDateCriteriaSpan(dateSpanArr);
        
        StringBuilder dateCriteriaTemplateBuilder = new StringBuilder("");
        HashSet<String> dateCriteriaTemplateSet = new HashSet<>();
        Set<String> uniqueSpanTypes = new HashSet<>();
        for(Span dateSpan : dateSpanArr)
        {
            uniqueSpanTypes.add(dateSpan.getType());
        }
        // A relative span with a format span becomes relativedate; a relative span without one
        // keeps the raw text.
        if(uniqueSpanTypes.contains("relative"))
        {
            if(uniqueSpanTypes.contains("format"))
            { 
                dateCriteriaTemplateBuilder.append("relativedate");
            }
            else
            {
                dateCriteriaTemplateBuilder.append(dateCriteria);
            }
        }
        else if(uniqueSpanTypes.contains("startinclude") || uniqueSpanTypes.contains("startdontinclude") ||
                uniqueSpanTypes.contains("endinclude") || uniqueSpanTypes.contains("enddontinclude"))
        {
            // A start or end boundary with at least one other distinct span type makes a range. A
            // lone boundary type keeps the text, so "from x" becomes "from_x" after the
            // replacement below.
            if(uniqueSpanTypes.size() > 1)
            {
                dateCriteriaTemplateBuilder.append("rangedate");
            }
            else
            {
               dateCriteriaTemplateBuilder.append(dateCriteria);
            }
        }
        else
        {
            // Otherwise the labels are concatenated in sorted order, with date and informaldate
            // both reported as date and each label written once. A space is still appended for a
            // skipped repeat, so date, informaldate, format gives "date__format". No spans at all
            // give an empty string.
            for(Span dateSpan : dateSpanArr)
            {
                dateCriteriaTemplateBuilder.append(" ");
                if(dateSpan.getType().equals("date") || dateSpan.getType().equals("informaldate"))
                {
                    if(!dateCriteriaTemplateSet.contains("date"))
                    {
                        dateCriteriaTemplateBuilder.append("date");
                        dateCriteriaTemplateSet.add("date");
                    }
                }
                else
                {
                    if(!dateCriteriaTemplateSet.contains(dateSpan.getType()))
                    {
                        dateCriteriaTemplateBuilder.append(dateSpan.getType());
                        dateCriteriaTemplateSet.add(dateSpan.getType());
                    }
                }
            }
        }
        
        String trimmedDateCriteria = dateCriteriaTemplateBuilder.toString().trim();
        // Spaces become underscores so the label stays a single template token, for example "date
        // format" becomes "date_format".
        String underScoreSeparatedDateCriteria = trimmedDateCriteria.replace(" ", "_");
        return underScoreSeparatedDateCriteria;
    } 
    
    /**
     * This method returns the numeric criteria template from the spans
     * @param numericCriteriaSpan
     * @return
     * @throws Exception
     */
    public static String getNumericCriteriaTemplate(Span numericCriteriaSpan) throws Exception
    {
        // The label is the span type itself: numericcriteria, range, lesser or greater.
        return numericCriteriaSpan.getType();
    }

    /**
     * This method returns the string criteria which should be placed in template
     * @param nerSpan
     * @param groupSpans
     * @param groupWiseSpans
     * @param startEndWiseNERSpan
     * @return
     */
    public static String getStringCriteriaTemplate(Span nerSpan, Span[] groupSpans, Map<String, ArrayList<Span>> groupWiseSpans, Map<String, Span> startEndWiseNERSpan)
    {
        // With no chunk span of matching bounds, the span's own type is kept as the label.
        String targetGroup = getTargetGroup(nerSpan, groupSpans);
        // Uses the same group lookup as getSortType.
        if(targetGroup == null)
        {
            return nerSpan.getType();
        }
        
        ArrayList<Span> targetGroupSpans = groupWiseSpans.get(targetGroup);
        // A group is marked criteria_withparent when any of its chunks lines up with a criteriaKey
        // or stringcriteriakey entity, meaning the criteria value comes with its key.
        if(targetGroupSpans != null)
        {
            for(int i = 0; i < targetGroupSpans.size(); i++)
            {
                Span targetGroupSpan = targetGroupSpans.get(i);
                String startEndNERSpan = getStartEndSpan(targetGroupSpan);   
                String targetSpanType = null;
                if(startEndWiseNERSpan.containsKey(startEndNERSpan))
                {
                    targetSpanType = startEndWiseNERSpan.get(startEndNERSpan).getType();
                    if(targetSpanType != null && (targetSpanType.equals("criteriaKey") || targetSpanType.equals("stringcriteriakey")))
                    {
                        return "criteria_withparent";
                    }
                }
            }
        }
        return nerSpan.getType();
    }
    
    /**
     * This method returns the topbotcriteria template 
     * @param topBotSpan
     * @return
     */
    public static String getTopBotCriteriaTemplate(Span topBotSpan)
    {
        // The topbottom span type is used as the label as it stands.
        return topBotSpan.getType();
    }
    
    private static Span[] getSortedDateCriteriaSpan(Span[] dateCriteriaSpans)
    {
        // For each type in TemplateConstants.AS_ORDERED_DATECRITERIA, the first span of that type
        // is moved to the output, at most one per listed type. Spans of unlisted types and second
        // spans of a listed type are then appended in their original order. An empty input gives
        // an empty array.
        ArrayList<Span> spanList = new ArrayList<>();
        ArrayList<Span> tempSpanList = new ArrayList<>(Arrays.asList(dateCriteriaSpans));
        for(String orderedCriteria : TemplateConstants.AS_ORDERED_DATECRITERIA)
        {
            for(int j = 0; j < tempSpanList.size(); j++)
            {
                if(orderedCriteria.equals(tempSpanList.get(j).getType()))
                {
                    spanList.add(tempSpanList.get(j));
                    // Removing and then breaking keeps the index valid after the list shifts.
                    tempSpanList.remove(j);
                    break;
                }
            }
        }
        
        for(int i = 0; i < tempSpanList.size(); i++)
        {
            spanList.add(tempSpanList.get(i));
        }
        return  spanList.toArray(new Span[spanList.size()]);
    }

    /**
     * This method returns the criteria key type
     * @param criteriaKeyValue
     * @param span
     * @param asSpanArr
     * @param zdbid
     * @param clusterId
     * @param request
     * @return
     * @throws Exception 
     */
    private static String getCriteriaKeyType(String criteriaKeyValue, Span span, ASSpan[] asSpanArr, Long zdbid, Long clusterId, HttpServletRequest request) throws Exception
    {
        // An empty string means unresolved; getCriteriaKeyTypeBasedOnColType also returns it for
        // column types it does not recognise.
        String criteriaKeyType = "";
        if(asSpanArr == null)
        {
            // Without autosuggestion spans, the type stays criteriaKey.
            return span.getType();
        }
        for(ASSpan asSpan : asSpanArr)
        {
            // Only an ASSpan with exactly the same bounds and at least one metadata entry counts.
            // The first entry's column type decides, and when several ASSpans match, the last one
            // sets the result.
            if((asSpan.getStart() == span.getStart()) && (asSpan.getEnd() == span.getEnd())&& (asSpan.getMetaInfo().length > 0))
            {
                ColumnType locationColumnType = asSpan.getMetaInfo()[0].getColumnType();
                criteriaKeyType = getCriteriaKeyTypeBasedOnColType(locationColumnType);
            }
        }
        
        if(criteriaKeyType.length() == 0)
        {
            // The fallback ranks data-model columns by the key's own words and uses the top match.
            // If that column's type is unrecognised, the result stays empty.
            MetaDataInfo [] columnDetails = DataModelAPI.getMetaCandidatesByEntity(criteriaKeyValue, Boolean.TRUE, zdbid, clusterId, request).getRankedMatches();
            if (columnDetails.length > 0)
            {
                criteriaKeyType = getCriteriaKeyTypeBasedOnColType(columnDetails[0].getColumnType());
            }
            else
            {
                // With no candidate column at all, the key is treated as a string key.
                criteriaKeyType="stringcriteriakey";  // Default Assumed 
            }
        }
        return criteriaKeyType;
    }

    private static String getCriteriaKeyTypeBasedOnColType(ColumnType locationColumnType) {
        // The checks run in order date, then numeric or percent, then text, so a type matching
        // several of them takes the first label.
        if(RAZUtil.isEntityTypeDate(locationColumnType))
        {
            return "datecriteriakey";
        }
        else if(RAZUtil.isEntityTypeNumeric(locationColumnType) || RAZUtil.isEntityTypePercent(locationColumnType))
        {
            return "numericcriteriakey";
        }
        else if(RAZUtil.isEntityTypeText(locationColumnType))
        {
            return "stringcriteriakey";
        }
        return "";
    }
    
    /**
     * This method will return the actual type of query 
     * for eg., stringcriteriakey will be returned as criteriaKey, measurefunction will get retruned as function like that
     * @param key
     * @return
     */
    public static String getOriginalKey(String key)
    {
        // Folds the finer template labels back into entity types. For example, greater becomes
        // numericcriteria, dimensionfunction becomes function, and stringcriteriakey becomes
        // criteriaKey. Labels that match no branch, and are not in the date-criteria set, come
        // back unchanged.
        String orgNERType = key;
        if(key.equals( "dimension") ||
           key.equals( "measure") || 
           key.equals( "group") ||
           key.equals( "criteria") )
        {
            orgNERType = key;
        }   
        else if(key.equals( "numericcriteria") || key.equals( "greater") || key.equals( "lesser") || key.equals( "range"))
        {
            orgNERType = "numericcriteria";
        }   
        else if(key.equals( "measurefunction") || key.equals( "dimensionfunction"))
        {
            orgNERType = "function";
        }
        else if(key.equals( "datefunction") || key.equals( "datefunctiontype2"))
        {
            orgNERType = "datefunction";
        }
        else if(key.equals( "datecriteriakey") || key.equals( "numericcriteriakey") || key.equals( "stringcriteriakey"))
        {
            orgNERType = "criteriaKey";
        }
        else if(PhrasePredictorUtil.isEntityPresentInDateCriteriaSet(key))
        {
            orgNERType = "datecriteria";
        }
        
        return orgNERType;
    }
    
    public static Span[] getOriginalNERSpans( Span[] nerSpans )
    {
        // Builds new Span objects with the same bounds and mapped types; the input array is not
        // modified, and an empty input gives an empty array.
        Span[] orgNERSpans = new Span[nerSpans.length];
        for(int i = 0; i < nerSpans.length ; i++)
        {
            orgNERSpans[i] = new Span(nerSpans[i].getStart(), nerSpans[i].getEnd(), getOriginalKey(nerSpans[i].getType()) );
        }
        
        return orgNERSpans;
    }

}
