/*
 * Turns the tokens of a query template into per-token suggestion values. getValuesForEachEntity
 * walks the tokens in order and sends each to a matching helper: column metadata arrays for
 * column-like tokens, FunctionSuggester for function tokens, the date, numeric and string criteria
 * suggesters, and the sort, chart-type, top/bottom and starter helpers. Each result is wrapped
 * with a parent category in a TemplateSuggestions and kept in a LinkedHashMap in token order. If
 * any token yields nothing, the whole template is rejected and an empty map is returned, so
 * callers get either values for every token or none.
 */
package com.zoho.nlp.raz.autosuggestion.suggester;

import com.zoho.nlp.raz.RAZDetails;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.datastructure.GroupInfo;
import com.zoho.nlp.raz.autosuggestion.phrasepredictor.PhrasePredictorUtil;
import com.zoho.nlp.raz.autosuggestion.suggester.criteria.DateCriteriaSuggester;
import com.zoho.nlp.raz.autosuggestion.suggester.criteria.NumericCriteriaSuggester;
import com.zoho.nlp.raz.autosuggestion.suggester.criteria.StringCriteriaSuggester;
import com.zoho.nlp.raz.autosuggestion.suggester.criteria.TopBottomCriteriaSuggester;
import com.zoho.nlp.raz.autosuggestion.suggester.function.FunctionSuggester;
import com.zoho.nlp.raz.autosuggestion.suggester.reportstype.ReportsTypeFinder;
import com.zoho.nlp.raz.autosuggestion.suggester.sort.SortTypeFinder;
import com.zoho.nlp.raz.autosuggestion.suggester.starters.StartersSuggester;
import com.zoho.nlp.MetaDataInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public class EntityValuesFinder {
	
public static final Logger LOGGER = Logger.getLogger(EntityValuesFinder.class.getName());


    /**
     * Returns a map keyed by template token in first-insertion order; column-like tokens collapse
     * to the key "column". For tokens ["measurefunction","measure"], with functions found and a
     * non-empty column array, the map holds "measurefunction" with parent "function", then
     * "column" with parent "column". A rejected template, or any exception inside the loop, gives
     * an empty map.
     */
    public Map<String, TemplateSuggestions> getValuesForEachEntity(MetaDataInfo[] colEntityMetaDataInformation
    		, Map<String, MetaDataInfo[]> nextColumnEntityMetaDataInformation
    		, String[] templateTokens, Set<String> existingFunctions, 
    		Map<String, List<GroupInfo>> templateWiseGroupInfoList, ASSpan[] asSpans,
    		Map<Span, List<MetaDataInfo>> spanWiseMetaDataInformation, String partialEnteredQuery,
    		RAZDetails[] razDetailsArr, Integer startIndex, Integer endIndex, Long dbID, Long clusterID, HttpServletRequest request)throws Exception{
        
    	LinkedHashMap<String, TemplateSuggestions> templateWiseValues = new LinkedHashMap<>();
        String parentTemplateToken = null;
        boolean illegalTemplate = false;
        MetaDataInfo topMostMetaDataInformation = null;
        if(colEntityMetaDataInformation.length > 0) {
        	topMostMetaDataInformation = colEntityMetaDataInformation[0];
        }
        
        try{
        	
        	// Counts tokens that no branch recognises, so that a template made only of such tokens
        	// can be rejected.
        	int otherEntitiesCounter = 0;
        	
        	for (String templateToken : templateTokens) {
            
            	Object values = null;
            	parentTemplateToken = null;
            	
                // Column-like tokens all reuse the same colEntityMetaDataInformation array; an
                // empty array stops the loop at once, since no column could be suggested.
                if(templateToken.equals("column")) {
                	
            	values = colEntityMetaDataInformation;
            	parentTemplateToken = templateToken;
                if(colEntityMetaDataInformation.length == 0) {
                	illegalTemplate = true;
                	break;
                }
                
                } else if(templateToken.equals("measure") || templateToken.equals("dimension")) {
                	
                	values = colEntityMetaDataInformation;
                	parentTemplateToken = "column";
                	// Renaming the key to "column" makes measure, dimension and criteria-key
                	// tokens share one map entry. LinkedHashMap.put replaces the value but keeps
                	// the first insertion's position, so ["dimension","measure"] yields a single
                	// "column" entry.
                	templateToken = "column";
                	
                	if(colEntityMetaDataInformation.length == 0) {
                		illegalTemplate = true;
                    	break;
                	}
                	
                } else if(templateToken.equals("stringcriteriakey") || templateToken.equals("datecriteriakey") || templateToken.equals("numericcriteriakey")) {
                	
                	// These exact-name checks run before the PhrasePredictorUtil set lookups
                	// below, so a criteria-key token is always handled as a column slot and never
                	// reaches the criteria suggesters.
                	values = colEntityMetaDataInformation;
                	parentTemplateToken = "column";
                	templateToken = "column";
                	
                	// A criteria key cannot form a template on its own: a single-token template is
                	// rejected even when columns exist.
                	if(colEntityMetaDataInformation.length == 0 || templateTokens.length == 1) {
                		illegalTemplate = true;
                    	break;
                	}
                	
                } else if(templateToken.equals("measurefunction")) {
                	
                	// Function helpers read the group info stored under the token's own name. If
                	// the whole map is null, the lookup throws, and the catch below turns that
                	// into an empty result.
                	String[] functions =  FunctionSuggester.getDeDuplicatedMeasureFunctions(templateWiseGroupInfoList.get(templateToken), asSpans, existingFunctions, partialEnteredQuery);
                	// A null or empty array leaves values null. That marks the template illegal
                	// after this branch, but the loop does not stop.
                	if(functions != null && functions.length > 0) {
                		values = functions;
                	}
                	
                	parentTemplateToken = "function";
                	
                } else if(templateToken.equals("dimensionfunction")) {
                
                	String[] dimensionFunctions =  FunctionSuggester.getDeDuplicatedDimensionFunctions(templateWiseGroupInfoList.get(templateToken), asSpans, existingFunctions);
                	if(dimensionFunctions != null && dimensionFunctions.length > 0) {
                		values = dimensionFunctions;
                	}
                	parentTemplateToken = "function";
                	
                } else if(templateToken.equals("datefunction")) {
                
                	// Date function suggestions are keyed by column and drawn from
                	// nextColumnEntityMetaDataInformation with a preferred function list from
                	// ASUtil. The type2 branch differs only in that list, and both report under
                	// the parent "datefunction".
                	Map<MetaDataInfo, SuggestionValueHolder> colWiseDateFunctions =  FunctionSuggester.getDeDuplicatedDateFunctionType(templateWiseGroupInfoList.get(templateToken), asSpans, existingFunctions, nextColumnEntityMetaDataInformation, ASUtil.getBestDateFunctions(), partialEnteredQuery);
                	if(colWiseDateFunctions != null && colWiseDateFunctions.size() > 0) {
                		values = colWiseDateFunctions;
                	}
                	parentTemplateToken = "datefunction";
                	
                } else if(templateToken.equals("datefunctiontype2")) {
                    
                	Map<MetaDataInfo, SuggestionValueHolder> colWiseDateType2Functions =  FunctionSuggester.getDeDuplicatedDateFunctionType(templateWiseGroupInfoList.get(templateToken), asSpans, existingFunctions, nextColumnEntityMetaDataInformation, ASUtil.getBestDateType2Functions(), partialEnteredQuery);
                	if(colWiseDateType2Functions != null && colWiseDateType2Functions.size() > 0) {
                		values = colWiseDateType2Functions;
                	}
                	parentTemplateToken = "datefunction";
                	
                } else if(templateToken.equals("windowfunction")) {
                	
                	String[] functions =  FunctionSuggester.getDeDuplicatedWindowFunctions(templateWiseGroupInfoList.get(templateToken), asSpans, existingFunctions, partialEnteredQuery);
                	if(functions != null && functions.length > 0) {
                		values = functions;
                	}
                	parentTemplateToken = "windowfunction";
                	
                } else if(PhrasePredictorUtil.isEntityPresentInDateCriteriaSet(templateToken)) {
                	
                	DateCriteriaSuggester dateCriteriaSuggester = new DateCriteriaSuggester();
                	Map<MetaDataInfo, SuggestionValueHolder> colWiseDateCriteria = null;
                	List<GroupInfo> groupInfoList = new ArrayList<>();
                	
                	// Group info for the exact token is preferred; when it is absent or empty, the
                	// generic "datecriteria" group is used. The numeric and string branches fall
                	// back the same way to "numericcriteria" and "criteria".
                	groupInfoList = templateWiseGroupInfoList.get(templateToken);
                	if(groupInfoList == null || groupInfoList.isEmpty()) {
                		groupInfoList = templateWiseGroupInfoList.get("datecriteria");
                	}
                	
                	colWiseDateCriteria = dateCriteriaSuggester.getDeDuplicatedDateCriteria(groupInfoList, 
                						colEntityMetaDataInformation, nextColumnEntityMetaDataInformation,
                						asSpans, null, templateToken, spanWiseMetaDataInformation, partialEnteredQuery, Boolean.FALSE, dbID, clusterID, request);
                	if(colWiseDateCriteria != null && colWiseDateCriteria.size() > 0) {
                		values = colWiseDateCriteria;
                	}
                	parentTemplateToken = "datecriteria";
                	
                } else if(PhrasePredictorUtil.isEntityPresentInNumericCriteriaSet(templateToken)) {
                	
                	NumericCriteriaSuggester numericCriteriaSuggester = new NumericCriteriaSuggester();
                	Map<MetaDataInfo, SuggestionValueHolder> colWiseNumericCriteria = null;
                	List<GroupInfo> groupInfoList = new ArrayList<>();
                	
                	groupInfoList = templateWiseGroupInfoList.get(templateToken);
                	if(groupInfoList == null || groupInfoList.isEmpty()) {
                		groupInfoList = templateWiseGroupInfoList.get("numericcriteria");
                	}
                	
                	colWiseNumericCriteria = numericCriteriaSuggester.getDeDuplicatedNumericCriteria(groupInfoList, 
        					colEntityMetaDataInformation , asSpans, templateToken, spanWiseMetaDataInformation, dbID, clusterID, request);
                	if(colWiseNumericCriteria != null && colWiseNumericCriteria.size() > 0) {
                		values = colWiseNumericCriteria;
                	}
                	parentTemplateToken = "numericcriteria";
                	
                } else if(PhrasePredictorUtil.isEntityPresentInStringCriteriaSet(templateToken)) {
                	
                	StringCriteriaSuggester stringCriteriaSuggester = new StringCriteriaSuggester();
                	Map<MetaDataInfo, SuggestionValueHolder> colWiseStringCriteria = null;
                	List<GroupInfo> groupInfoList = new ArrayList<>();
                	
                	groupInfoList = templateWiseGroupInfoList.get(templateToken);
                	if(groupInfoList == null || groupInfoList.isEmpty()) {
                		groupInfoList = templateWiseGroupInfoList.get("criteria");
                	}
                	
                	// Only the string criteria suggester also receives razDetailsArr and the
                	// startIndex and endIndex range along with the partial query.
                	colWiseStringCriteria = stringCriteriaSuggester.getDeDuplicatedStringCriteria(groupInfoList, 
        							colEntityMetaDataInformation , asSpans, templateToken, spanWiseMetaDataInformation, partialEnteredQuery, 
        							razDetailsArr, startIndex, endIndex, dbID, clusterID,request);
                	if(colWiseStringCriteria != null && colWiseStringCriteria.size() > 0) {
                		values = colWiseStringCriteria;
                	}
                	
                	parentTemplateToken = "criteria";
                	
                } else if(templateToken.equals("topbottom")) {
                	
                	// Top/bottom options take no argument, so they do not depend on spans, group
                	// info or the typed query.
                	String[] topBotCriteria = TopBottomCriteriaSuggester.getTopBotCriteria();
                	if(topBotCriteria != null && topBotCriteria.length > 0) {
                		values = topBotCriteria;
                	}
                	
                	parentTemplateToken = "topbottom";
                	
                } else if(templateToken.equals("reporttype")) {
                	
                	// Chart types depend only on the spans already recognised in the query.
                	String[] chartTypes = ReportsTypeFinder.getChartType(asSpans);
                	
                	if(chartTypes != null && chartTypes.length > 0) {
                		values = chartTypes;
                	}
                	
                	parentTemplateToken = "reporttype";
                	
                } else if(templateToken.equals("measuresort") || templateToken.equals("dimensionsort")) {
                	
                	// Measure and dimension sort tokens share the parent "sort", but each reads
                	// group info under its own token name.
                	String[] sortTypes = SortTypeFinder.getSortyTypes(templateWiseGroupInfoList.get(templateToken), asSpans);
                	
                	if(sortTypes != null && sortTypes.length > 0) {
                		values = sortTypes;
                	}
                	
                	parentTemplateToken = "sort";
                	
                } else if(templateToken.equals("initialStarters")) {
                	
                	// Starters are derived from the partial query alone.
                	String[] starters = StartersSuggester.getInitialStarters(partialEnteredQuery);
                	
                	if(starters != null && starters.length > 0) {
                		values = starters;
                	}
                	
                	parentTemplateToken = "initialStarters";
                	
                } else {
                	
                	// An unrecognised token keeps its own text as its value under the parent
                	// "other", so it appears in the result as a fixed word and never makes values
                	// null.
                	otherEntitiesCounter++;
                	values = templateToken;
                	parentTemplateToken = "other";
                	
                }
                
                // The wrapper is built for every token but stored only when values exist.
                TemplateSuggestions entityValuesCallableResult = new TemplateSuggestions(parentTemplateToken, values);
                
                if(values != null) {
                	templateWiseValues.put(templateToken, entityValuesCallableResult);
                } else {                
                	// Unlike the column branches, a missing value does not break the loop; the
                	// remaining tokens are still processed, yet the filled map is discarded at the
                	// end.
                	illegalTemplate = true;
                }
                
            }
        	
        	// A template made only of plain tokens has nothing to suggest
        	if(otherEntitiesCounter == templateTokens.length) {
        		// With an empty token array both counts are zero, so an empty template is rejected
        		// the same way.
        		illegalTemplate = true;
        	}
        
        
        }catch(Exception e){
        	// The exception itself is not passed to the logger, and any failure in a helper gives
        	// the same empty map as a rejected template.
        	LOGGER.log(Level.WARNING, "Some unexpected error occured while finding values for each entity");
        	return new LinkedHashMap<>();
        }
             
        // The flag is checked after the try, so a template rejected either by a break or by a null
        // value returns a fresh empty map rather than the partly filled one.
        if(illegalTemplate) {
        	return new LinkedHashMap<>();
        }
        
      return templateWiseValues;
    }

 
 
}
