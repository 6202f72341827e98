/*
 * Groups suggestion sets by a category worked out from their template's tokens, and orders
 * category names by weight. getCategoryWiseSuggestions sends each template key through
 * getSuggestionCategory and merges the sets that land in the same category.
 * categoryWeightComparator ranks those category names using CATEGORY_WISE_WEIGHT, a public static
 * map filled once by the static block.
 */
package com.zoho.nlp.raz.autosuggestion.ranking;

import com.zoho.nlp.autosuggestion.datastructure.Suggestion;
import com.zoho.nlp.raz.autosuggestion.phrasepredictor.PhrasePredictorUtil;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SuggestionRankingEngine {
	
	/**
	 * A lower weight ranks first. "column" and "windowfunction", which getSuggestionCategory can
	 * return, have no entry here and sort after "misc".
	 */
	public static final Map<String, Integer> CATEGORY_WISE_WEIGHT = new HashMap<>();
	
	static {
		// The three criteria kinds share weight 1, so the comparator returns 0 between them and
		// their relative order is left to whatever sort uses it.
		CATEGORY_WISE_WEIGHT.put("datecriteria", 1);
		CATEGORY_WISE_WEIGHT.put("criteria", 1);
		CATEGORY_WISE_WEIGHT.put("numericcriteria", 1);
		
		CATEGORY_WISE_WEIGHT.put("measure", 2);
		CATEGORY_WISE_WEIGHT.put("dimension", 3);
		
		CATEGORY_WISE_WEIGHT.put("filter", 4);
		
		CATEGORY_WISE_WEIGHT.put("reporttype", 5);
		
		CATEGORY_WISE_WEIGHT.put("function", 6);
		CATEGORY_WISE_WEIGHT.put("datefunction", 6);
		
		CATEGORY_WISE_WEIGHT.put("sort", 7);
		
		CATEGORY_WISE_WEIGHT.put("misc", 8);
	}
	
	// Categories without a configured weight are ranked last
	public static Comparator<String> categoryWeightComparator = new Comparator<String>() {
        @Override
        public int compare(String category1, String category2) {
            Integer category1Weight = CATEGORY_WISE_WEIGHT.get(category1);
            Integer category2Weight = CATEGORY_WISE_WEIGHT.get(category2);
            if(category1Weight == null) {
            	// 10 is above the largest configured weight of 8, so comparing "column" with
            	// "misc" gives 10 against 8 and "column" sorts after it.
            	category1Weight = 10;
            }
            if(category2Weight == null) {
            	category2Weight = 10;
            }
           return category1Weight.compareTo(category2Weight);
        }
    };
    
    public static Map<String, Set<Suggestion>> getCategoryWiseSuggestions(Map<String, Set<Suggestion>> templateWiseSuggestions) {
    	Map<String, Set<Suggestion>> categoryWiseSuggestions = new HashMap<>();
    	
    	for(Map.Entry<String, Set<Suggestion>> entry : templateWiseSuggestions.entrySet()) {
    		
    		String template = entry.getKey();
    		Set<Suggestion> suggestions = entry.getValue();
    		
    		String category = getSuggestionCategory(template);
    		
    		// Two templates that map to the same category, such as "measure by dimension" and
    		// "dimension", share one merged set, and duplicates collapse according to Suggestion's
    		// equals.
    		if(categoryWiseSuggestions.containsKey(category)) {
    			categoryWiseSuggestions.get(category).addAll(suggestions);
    		} else {
    			// The caller's set is stored as is, so a later addAll for the same category grows
    			// that set inside the input map. Input sets must be mutable.
    			categoryWiseSuggestions.put(category, suggestions);
    		}
    	}
    	
    	return categoryWiseSuggestions;
    }
    
    public static String getSuggestionCategory(String template) {
    	
    	// Splitting on a single space means that doubled spaces produce empty tokens, which match
    	// no check. Tokens are matched whole, so a "measuresort" token does not count as
    	// "measure".
    	String[] templateTokens = template.split(" ");
    	Set<String> templateTokensSet = new HashSet<>(Arrays.asList(templateTokens));
    	
    	// The first match wins, so the order sets precedence: a template holding both "dimension"
    	// and "dimensionsort" is categorised as "dimension".
    	if(templateTokensSet.contains("column")) {
    		return "column";
    	} else if(templateTokensSet.contains("dimension")) {
    		return "dimension";
    	} else if(templateTokensSet.contains("measure")) {
    		return "measure";
    	} else if(templateTokensSet.contains("dimensionfunction") || templateTokensSet.contains("measurefunction")) { 
    		return "function";
    	} else if(templateTokensSet.contains("datefunction") || templateTokensSet.contains("datefunctiontype2")) {
    		return "datefunction";
    	} else if(templateTokensSet.contains("windowfunction")) {
    		return "windowfunction";
    	} else if(templateTokensSet.removeAll(PhrasePredictorUtil.getDateCriteriaTypesSet())) {
    		return "datecriteria";
    	} else if(templateTokensSet.contains("criteria") || templateTokensSet.contains("in_criteria") || 
    				templateTokensSet.contains("on_criteria") || templateTokensSet.contains("by_criteria") ||
    				templateTokensSet.contains("for_criteria") || templateTokensSet.contains("criteria_withparent")) {
    		return "criteria";
    	} else if(templateTokensSet.removeAll(PhrasePredictorUtil.getNumericCriteriaTypesSet())) {
    		return "numericcriteria";
    	} else if(templateTokensSet.contains("criteriaKey") || templateTokensSet.contains("datecriteriakey") ||
    				templateTokensSet.contains("numericcriteriakey") || templateTokensSet.contains("stringcriteriakey")) {
    		return "filter";
    	} else if(template.contains("reporttype")) {
        	return "reporttype";
        } else if(template.contains("dimensionsort") || template.contains("measuresort")) {
        	return "sort";
    	}
    	
    	return "misc";
    }
    
}
