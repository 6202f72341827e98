/*
 * Holds narration templates in mutable maps, one field per kind of template, and most are keyed
 * first by Language. The exceptions are narrationTemplates, keyed first by a string, and
 * monthMappingMap, keyed only by a string. Every map field starts as an empty HashMap, so a getter
 * returns an empty map rather than null until a setter stores something else. Getters return the
 * stored map itself and setters keep the given reference, so entries added through a returned map
 * are seen by every later reader. DateNarrationHandler receives a holder as an argument and passes
 * it to NarrationTemplatesHandler for each lookup.
 */
package com.zoho.nlp.narration.xml.handler;

import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.insights.narration.xml.InsightNarrationTemplates;
import com.zoho.nlp.insights.narration.xml.MetaSets;
import com.zoho.nlp.insights.narration.xml.TemplateInfo;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.narration.xml.AbsoluteWeekDisplayType;
import com.zoho.nlp.narration.xml.NumericType;
import com.zoho.nlp.narration.xml.Representation;
import com.zoho.nlp.narration.xml.SeparatorType;
import com.zoho.nlp.narration.xml.TopBottomType;
import com.zoho.nlp.narration.xml.WeekDays;

import java.util.HashMap;
import java.util.Map;

public class NarrationTemplatesHolder
{
	/**
	 * Nested five levels: string, Language, string, string, then MetaSets to TemplateInfo. A
	 * lookup must pass through each level, and Map.get returns null wherever a level is missing.
	 */
	private Map<String, Map<Language, Map<String, Map<String, Map<MetaSets, TemplateInfo>>>>> narrationTemplates = new HashMap<String, Map<Language, Map<String, Map<String, Map<MetaSets, TemplateInfo>>>>>();
	/**
	 * Quarter and month templates have an extra string-keyed level inside each language, unlike
	 * the week, day, hour, minute and second fields below.
	 */
	private Map<Language, Map<String, String>> seasonalQuarterTemplates = new HashMap<Language, Map<String, String>>();
	private Map<Language, Map<String, String>> seasonalMonthTemplates = new HashMap<Language, Map<String,String>>();
	/**
	 * One string per language, with no further key.
	 */
	private Map<Language, String> seasonalWeekTemplates = new HashMap<Language, String>();
	private Map<Language, String> seasonalDayTemplates = new HashMap<Language, String>();
	private Map<Language, String> seasonalHourTemplates = new HashMap<Language, String>();
	private Map<Language, String> seasonalMinuteTemplates = new HashMap<Language, String>();
	private Map<Language, String> seasonalSecondTemplates = new HashMap<Language, String>();
	/**
	 * Keyed by WeekDays constant inside each language.
	 */
	private Map<Language, Map<WeekDays, String>> seasonalWeekDayTemplates = new HashMap<Language, Map<WeekDays, String>>();
	private Map<Language, String> absoluteQuarterTemplates = new HashMap<Language, String>();
	private Map<Language, String> absoluteMonthTemplates = new HashMap<Language, String>();
	/**
	 * Absolute week templates vary by AbsoluteWeekDisplayType within a language, while the
	 * absolute quarter and month templates hold one string per language.
	 */
	private Map<Language, Map<AbsoluteWeekDisplayType, String>> absoluteWeekTemplates = new HashMap<Language, Map<AbsoluteWeekDisplayType,String>>();
	private Map<Language, String> fullDateTemplates = new HashMap<Language, String>();
	private Map<Language, String> fullDateTimeTemplates = new HashMap<Language, String>();
	/**
	 * Function and date-preposition templates use the same key types, Language then Function, but
	 * are kept in separate maps, so the same Function can have different text in each.
	 */
	private Map<Language, Map<Function, String>> functionTemplates = new HashMap<Language, Map<Function,String>>();
	private Map<Language, Map<Function, String>> datePrepositionTemplates = new HashMap<Language, Map<Function,String>>();
	private Map<Language, Map<SeparatorType, String>> separatorTemplates = new HashMap<Language, Map<SeparatorType,String>>();
	private Map<Language, Map<TopBottomType, String>> topBotTemplates = new HashMap<Language, Map<TopBottomType,String>>();
	/**
	 * numericTemplates and dateTemplates both map NumericType to a string per language, so one
	 * constant can carry distinct text in each map.
	 */
	private Map<Language, Map<NumericType, String>> numericTemplates = new HashMap<Language, Map<NumericType, String>>();
	private Map<Language, Map<NumericType, String>> dateTemplates = new HashMap<Language, Map<NumericType, String>>();
	/**
	 * Window functions are keyed by their own WindowFunction type rather than Function.
	 */
	private Map<Language, Map<WindowFunction, String>> windowFunctionTemplates = new HashMap<Language, Map<WindowFunction,String>>();
	/**
	 * The only map not keyed by Language; its values are Representation objects rather than
	 * strings.
	 */
	private Map<String, Representation> monthMappingMap = new HashMap<String, Representation>();
					
	/**
	 * The only field that is not a map. It starts as null and stays null until
	 * setNarrationTemplatesObj is called.
	 */
	private InsightNarrationTemplates narrationTemplatesObj;
	
	/**
	 * Returns the live nested map, so writes through it change this holder.
	 */
	public Map<String, Map<Language, Map<String, Map<String, Map<MetaSets, TemplateInfo>>>>> getNarrationTemplates()
	{
		return narrationTemplates;
	}
	
	/**
	 * Replaces the whole map. If null is passed, this getter returns null from then on.
	 */
	public void setNarrationTemplates(Map<String, Map<Language, Map<String, Map<String, Map<MetaSets, TemplateInfo>>>>> narrationTemplates)
	{
		this.narrationTemplates = narrationTemplates;
	}
	
	public Map<Language, Map<String, String>> getSeasonalQuarterTemplates()
	{
		return seasonalQuarterTemplates;
	}
	public void setSeasonalQuarterTemplates(Map<Language, Map<String, String>> seasonalQuarterTemplates)
	{
		this.seasonalQuarterTemplates = seasonalQuarterTemplates;
	}
	public Map<Language, Map<String, String>> getSeasonalMonthTemplates() {
		return seasonalMonthTemplates;
	}
	public void setSeasonalMonthTemplates(Map<Language, Map<String, String>> seasonalMonthTemplates) {
		this.seasonalMonthTemplates = seasonalMonthTemplates;
	}
	public Map<Language, String> getSeasonalWeekTemplates() {
		return seasonalWeekTemplates;
	}
	public void setSeasonalWeekTemplates(Map<Language, String> seasonalWeekTemplates) {
		this.seasonalWeekTemplates = seasonalWeekTemplates;
	}
	public Map<Language, String> getSeasonalDayTemplates() {
		return seasonalDayTemplates;
	}
	public void setSeasonalDayTemplates(Map<Language, String> seasonalDayTemplates) {
		this.seasonalDayTemplates = seasonalDayTemplates;
	}
	public Map<Language, String> getSeasonalHourTemplates() {
		return seasonalHourTemplates;
	}
	public void setSeasonalHourTemplates(Map<Language, String> seasonalHourTemplates) {
		this.seasonalHourTemplates = seasonalHourTemplates;
	}
	public Map<Language, String> getSeasonalMinuteTemplates() {
		return seasonalMinuteTemplates;
	}
	public void setSeasonalMinuteTemplates(Map<Language, String> seasonalMinuteTemplates) {
		this.seasonalMinuteTemplates = seasonalMinuteTemplates;
	}
	public Map<Language, String> getSeasonalSecondTemplates() {
		return seasonalSecondTemplates;
	}
	public void setSeasonalSecondTemplates(Map<Language, String> seasonalSecondTemplates) {
		this.seasonalSecondTemplates = seasonalSecondTemplates;
	}
	public Map<Language, String> getAbsoluteQuarterTemplates()
	{
		return absoluteQuarterTemplates;
	}
	
	/**
	 * Stores the caller's map itself, so later changes the caller makes to it show through
	 * getAbsoluteQuarterTemplates.
	 */
	public void setAbsoluteQuarterTemplates(
			Map<Language, String> absoluteQuarterTemplates)
	{
		this.absoluteQuarterTemplates = absoluteQuarterTemplates;
	}


	public Map<Language, String> getAbsoluteMonthTemplates() {
		return absoluteMonthTemplates;
	}
	public void setAbsoluteMonthTemplates(Map<Language, String> absoluteMonthTemplates) {
		this.absoluteMonthTemplates = absoluteMonthTemplates;
	}
	public Map<Language, Map<AbsoluteWeekDisplayType, String>> getAbsoluteWeekTemplates() {
		return absoluteWeekTemplates;
	}
	/**
	 * Replaces the templates for every language at once; entries in the previous map are not
	 * merged in.
	 */
	public void setAbsoluteWeekTemplates(Map<Language, Map<AbsoluteWeekDisplayType, String>> absoluteWeekTemplates) {
		this.absoluteWeekTemplates = absoluteWeekTemplates;
	}
	public Map<Language, String> getFullDateTemplates() {
		return fullDateTemplates;
	}
	public void setFullDateTemplates(Map<Language, String> fullDateTemplates) {
		this.fullDateTemplates = fullDateTemplates;
	}
	
	public Map<Language, String> getFullDateTimeTemplates() {
		return fullDateTimeTemplates;
	}
	public void setFullDateTimeTemplates(Map<Language, String> fullDateTimeTemplates) {
		this.fullDateTimeTemplates = fullDateTimeTemplates;
	}
		
	
	public Map<Language, Map<Function, String>> getFunctionTemplates() {
		return functionTemplates;
	}

	/**
	 * Replacing this map does not affect datePrepositionTemplates, even though both share key
	 * types.
	 */
	public void setFunctionTemplates(Map<Language, Map<Function, String>> functionTemplates) {
		this.functionTemplates = functionTemplates;
	}

	public Map<Language, Map<Function, String>> getDatePrepositionTemplates() {
		return datePrepositionTemplates;
	}

	public void setDatePrepositionTemplates(Map<Language, Map<Function, String>> datePrepositionTemplates) {
		this.datePrepositionTemplates = datePrepositionTemplates;
	}

	public Map<Language, Map<SeparatorType, String>> getSeparatorTemplates() {
		return separatorTemplates;
	}

	public void setSeparatorTemplates(Map<Language, Map<SeparatorType, String>> separatorTemplates) {
		this.separatorTemplates = separatorTemplates;
	}

	public Map<Language, Map<TopBottomType, String>> getTopBotTemplates() {
		return topBotTemplates;
	}

	public void setTopBotTemplates(Map<Language, Map<TopBottomType, String>> topBotTemplates) {
		this.topBotTemplates = topBotTemplates;
	}
	
	
	/**
	 * Returns null until setNarrationTemplatesObj has stored an object.
	 */
	public InsightNarrationTemplates getNarrationTemplatesObj() {
		return narrationTemplatesObj;
	}

	public void setNarrationTemplatesObj(InsightNarrationTemplates narrationTemplatesObj) {
		this.narrationTemplatesObj = narrationTemplatesObj;
	}

	
	public Map<Language, Map<NumericType, String>> getNumericTemplates() {
		return numericTemplates;
	}

	public void setNumericTemplates(Map<Language, Map<NumericType, String>> numericTemplates) {
		this.numericTemplates = numericTemplates;
	}

	/**
	 * Unlike most setters here, this one comes before its getter in the class, but it behaves the
	 * same way: the given reference replaces the field.
	 */
	public void setWindowFunctionTemplates(
			Map<Language, Map<WindowFunction, String>> windowFunctionTemplates) {
		this.windowFunctionTemplates = windowFunctionTemplates;
	}

	public Map<Language, Map<WindowFunction, String>> getWindowFunctionTemplates() {
		return windowFunctionTemplates;
	}

	public Map<Language, Map<WeekDays, String>> getSeasonalWeekDayTemplates() {
		return seasonalWeekDayTemplates;
	}

	/**
	 * Stores the caller's map, keyed by Language and then WeekDays, in place of the current one.
	 */
	public void setSeasonalWeekDayTemplates(
			Map<Language, Map<WeekDays, String>> seasonalWeekDayTemplates) {
		this.seasonalWeekDayTemplates = seasonalWeekDayTemplates;
	}

	/**
	 * Returns dateTemplates, a separate NumericType mapping from numericTemplates.
	 */
	public Map<Language, Map<NumericType, String>> getDateTemplates() {
		return dateTemplates;
	}

	public void setDateTemplates(Map<Language, Map<NumericType, String>> dateTemplates) {
		this.dateTemplates = dateTemplates;
	}

	public Map<String, Representation> getMonthMappingMap() {
		return monthMappingMap;
	}

	/**
	 * Stores the caller's map itself, so later changes the caller makes to it show through
	 * getMonthMappingMap.
	 */
	public void setMonthMappingMap(Map<String, Representation> monthMappingMap) {
		this.monthMappingMap = monthMappingMap;
	}

}
