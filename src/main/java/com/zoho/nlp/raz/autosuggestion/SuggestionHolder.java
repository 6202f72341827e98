/*
 * Carries one suggestion result as a mutable set of fields, which
 * ASJSONHandlerInterface.getSuggestionJSON takes in to build its JSON reply. It can be built with
 * only an optional message or with all eleven values at once. Each getter and setter simply reads
 * or replaces one field. Nothing is copied: the maps, the arrays and the StringBuilder stay the
 * same objects the caller passed, so later changes on either side are seen by both.
 */
package com.zoho.nlp.raz.autosuggestion;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.datastructure.Suggestion;

import java.util.List;
import java.util.Map;
import java.util.Set;

import opennlp.tools.util.Span;

public class SuggestionHolder {

	/**
	 * Suggestion sets grouped under a string key; this stays null when the message-only
	 * constructor is used.
	 */
	Map<String, Set<Suggestion>> categoryWiseSuggestions = null;
	ASSpan[] asSpans = null;
	/**
	 * Keyed by opennlp Span objects, so lookups depend on how Span defines equality.
	 */
	Map<Span, List<MetaDataInfo>> spanLocationCombinationMap = null;
	
	String suggestionsAfter = null;
	/**
	 * The message-only constructor leaves this false and suggestionStartIndex at 0.
	 */
	boolean extraSpaceRequired;
	int suggestionStartIndex;
	String template = null;
	String stdTemplate = null;
	String[] nextTemplates = null;
	/**
	 * Held as a live builder, so text appended through the getter's result changes what this
	 * holder reports.
	 */
	StringBuilder templatesMessage = null;
	String optionalMessage;

	/**
	 * Leaves every other reference field null, extraSpaceRequired false and suggestionStartIndex
	 * 0, so code reading the holder must allow for those defaults.
	 */
	public SuggestionHolder(String optionalMessage) {
		this.optionalMessage = optionalMessage;
	}

	public SuggestionHolder(Map<String, Set<Suggestion>> categoryWiseSuggestions, ASSpan[] asSpans,
			Map<Span, List<MetaDataInfo>> spanLocationCombinationMap, String suggestionsAfter,
			boolean extraSpaceRequired, int suggestionStartIndex, String template, String stdTemplate,
			String[] nextTemplates, StringBuilder templatesMessage, String optionalMessage) {
		this.categoryWiseSuggestions = categoryWiseSuggestions;
		this.asSpans = asSpans;
		this.spanLocationCombinationMap = spanLocationCombinationMap;
		this.suggestionsAfter = suggestionsAfter;
		this.extraSpaceRequired = extraSpaceRequired;
		this.suggestionStartIndex = suggestionStartIndex;
		this.template = template;
		this.stdTemplate = stdTemplate;
		this.nextTemplates = nextTemplates;
		this.templatesMessage = templatesMessage;
		this.optionalMessage = optionalMessage;
	}

	public Map<String, Set<Suggestion>> getCategoryWiseSuggestions() {
		return categoryWiseSuggestions;
	}

	public void setCategoryWiseSuggestions(Map<String, Set<Suggestion>> categoryWiseSuggestions) {
		this.categoryWiseSuggestions = categoryWiseSuggestions;
	}

	public ASSpan[] getAsSpans() {
		return asSpans;
	}

	public void setAsSpans(ASSpan[] asSpans) {
		this.asSpans = asSpans;
	}

	public Map<Span, List<MetaDataInfo>> getSpanLocationCombinationMap() {
		return spanLocationCombinationMap;
	}

	public void setSpanLocationCombinationMap(Map<Span, List<MetaDataInfo>> spanLocationCombinationMap) {
		this.spanLocationCombinationMap = spanLocationCombinationMap;
	}

	public String getSuggestionsAfter() {
		return suggestionsAfter;
	}

	public void setSuggestionsAfter(String suggestionsAfter) {
		this.suggestionsAfter = suggestionsAfter;
	}

	public boolean isExtraSpaceRequired() {
		return extraSpaceRequired;
	}

	public void setExtraSpaceRequired(boolean extraSpaceRequired) {
		this.extraSpaceRequired = extraSpaceRequired;
	}

	public int getSuggestionStartIndex() {
		return suggestionStartIndex;
	}

	public void setSuggestionStartIndex(int suggestionStartIndex) {
		this.suggestionStartIndex = suggestionStartIndex;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getStdTemplate() {
		return stdTemplate;
	}

	public void setStdTemplate(String stdTemplate) {
		this.stdTemplate = stdTemplate;
	}

	/**
	 * Returns the stored array itself, so writing into it changes this holder's templates.
	 */
	public String[] getNextTemplates() {
		return nextTemplates;
	}

	public void setNextTemplates(String[] nextTemplates) {
		this.nextTemplates = nextTemplates;
	}

	public StringBuilder getTemplatesMessage() {
		return templatesMessage;
	}

	public void setTemplatesMessage(StringBuilder templatesMessage) {
		this.templatesMessage = templatesMessage;
	}

	public String getOptionalMessage() {
		return optionalMessage;
	}

	public void setOptionalMessage(String optionalMessage) {
		this.optionalMessage = optionalMessage;
	}
	
}
