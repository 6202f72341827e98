package com.zoho.nlp.raz.autosuggestion.suggester.column;

import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.datastructure.Suggestion;

import java.util.Map;
import java.util.Set;

/**
 * Holds the result of an other-columns lookup. Fields are set once in the constructor with no
 * setters, but getters return the same array and map given, so changes made through them are
 * shared with the creator.
 */
public class OtherPossibleColumnsDataHolder {
	
		/** The refined AS spans. */
		private ASSpan[] refinedASSpans;
		
		/** The category wise suggestions. */
		private Map<String, Set<Suggestion>> categoryWiseSuggestions;
		
		/** The suggestions after. */
		private String suggestionsAfter;
		
		/**
		 * Instantiates a new other possible columns data holder.
		 *
		 * @param refinedASSpans the refined AS spans
		 * @param categoryWiseSuggestions the category wise suggestions
		 * @param suggestionsAfter the suggestions after
		 */
	public OtherPossibleColumnsDataHolder(ASSpan[] refinedASSpans, Map<String, Set<Suggestion>> categoryWiseSuggestions, String suggestionsAfter) {
			
			this.refinedASSpans = refinedASSpans;
			this.categoryWiseSuggestions = categoryWiseSuggestions;
			this.suggestionsAfter = suggestionsAfter;
		}
		
		/**
		 * Gets the suggestions after.
		 *
		 * @return the suggestions after
		 */
		public String getSuggestionsAfter() {
			return suggestionsAfter;
		}
		
		/**
		 * Gets the category wise suggestions.
		 *
		 * @return the category wise suggestions
		 */
		public Map<String, Set<Suggestion>> getCategoryWiseSuggestions() {
			return categoryWiseSuggestions;
		}
		
		/**
		 * Gets the refined AS spans.
		 *
		 * @return the refined AS spans
		 */
		public ASSpan[] getRefinedASSpans() {
			return refinedASSpans;
		}

}
